/*
 * Holds the system administrator's mail settings: display name, address, mail style, SMTP server
 * and port, mail domain and an admin login. XStream maps an element named mailconfig onto it field
 * by field, and every value, port included, is kept as a string.
 */
package com.calvolia.mip.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("mailconfig")
public class AdminMailconfig {
	/**
	 * Each field starts as an empty string when the object is built with new, so its getter
	 * returns an empty string rather than null until set.
	 */
	private String systemAdmin_name = "";
	private String systemAdmin_email = "";
	private String systemAdmin_emailstyle = "";
	private String systemAdmin_smtpserver = "";
	/**
	 * The port stays a string; any caller that needs a number must parse it and handle a blank or
	 * non-numeric value.
	 */
	private String systemAdmin_smtpport = "";
	private String systemAdmin_maildomain = "";
	private String systemAdmin_adminUsername = "";
	private String systemAdmin_adminPasswd = "";
	
	public String getSystemAdmin_email() {
		return systemAdmin_email;
	}
	public void setSystemAdmin_email(String systemAdmin_email) {
		this.systemAdmin_email = systemAdmin_email;
	}
	public String getSystemAdmin_adminPasswd() {
		return systemAdmin_adminPasswd;
	}
	public void setSystemAdmin_adminPasswd(String systemAdmin_adminPasswd) {
		this.systemAdmin_adminPasswd = systemAdmin_adminPasswd;
	}
	public String getSystemAdmin_adminUsername() {
		return systemAdmin_adminUsername;
	}
	public void setSystemAdmin_adminUsername(String systemAdmin_adminUsername) {
		this.systemAdmin_adminUsername = systemAdmin_adminUsername;
	}
	public String getSystemAdmin_name() {
		return systemAdmin_name;
	}
	public void setSystemAdmin_name(String systemAdmin_name) {
		this.systemAdmin_name = systemAdmin_name;
	}
	public String getSystemAdmin_smtpport() {
		return systemAdmin_smtpport;
	}
	public void setSystemAdmin_smtpport(String systemAdmin_smtpport) {
		this.systemAdmin_smtpport = systemAdmin_smtpport;
	}
	public String getSystemAdmin_smtpserver() {
		return systemAdmin_smtpserver;
	}
	public void setSystemAdmin_smtpserver(String systemAdmin_smtpserver) {
		this.systemAdmin_smtpserver = systemAdmin_smtpserver;
	}
	public String getSystemAdmin_maildomain() {
		return systemAdmin_maildomain;
	}
	public void setSystemAdmin_maildomain(String systemAdmin_maildomain) {
		this.systemAdmin_maildomain = systemAdmin_maildomain;
	}
	public String getSystemAdmin_emailstyle() {
		return systemAdmin_emailstyle;
	}
	public void setSystemAdmin_emailstyle(String systemAdmin_emailstyle) {
		this.systemAdmin_emailstyle = systemAdmin_emailstyle;
	}
}
