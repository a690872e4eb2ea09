/*
 * Stores one set of settings as plain strings (an address, smtp and pop ports, a homepoint, a key,
 * a cid and a gef value), each behind a getter and setter that do no checks, so null or blank
 * values pass straight through.
 */
package com.calvolia.mip.config.wireless;

public class GegwConfig {
	public static final String GEGWGEF = "212p1";
	private String gegwurl;
	private String smtpport;
	private String homepoint;
	private String popport;
	private String key;
	/**
	 * Each new instance starts with GEGWGEF; setGef changes the value for that instance only.
	 */
	private String gef = GEGWGEF;
	private String cid;
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getGef() {
		return gef;
	}
	public void setGef(String gef) {
		this.gef = gef;
	}
	public String getGegwurl() {
		return gegwurl;
	}
	public void setGegwurl(String gegwurl) {
		this.gegwurl = gegwurl;
	}
	public String getHomepoint() {
		return homepoint;
	}
	public void setHomepoint(String homepoint) {
		this.homepoint = homepoint;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getPopport() {
		return popport;
	}
	public void setPopport(String popport) {
		this.popport = popport;
	}
	public String getSmtpport() {
		return smtpport;
	}
	public void setSmtpport(String smtpport) {
		this.smtpport = smtpport;
	}
}
