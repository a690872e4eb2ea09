/*
 * Maps each enterprise's administrator notification settings to mip_adminmailconfig. The SMTP
 * account, server and port sit beside the recipient address and mobile number as plain columns
 * keyed by enterpriseid, each read and written through its annotated getter/setter pair.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 企业管理员的通知设置：发信用的 SMTP 服务器与账号、收信邮箱和手机号。
 */
@Entity
@Table(name="mip_adminmailconfig")
public class MipAdminMailconfig implements Serializable {

	/**
	 * The explicit serial version keeps serialized copies compatible across recompiles while the
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * enterpriseid is a plain string column rather than a mapped association, so Hibernate neither
	 * joins nor checks the enterprise it names.
	 */
	private String enterpriseid;
	private String email;
	private String mobile;
	private String username;
	private String password;
	private String smtpserver;
	/**
	 * The port is a primitive int, so an unset value is 0 rather than null, and a NULL column
	 * value cannot be loaded into it.
	 */
	private int smtpport;

	/**
	 * The uuid generator fills id with a hex string at save time; any value set beforehand is not
	 * relied on.
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSmtpserver() {
		return smtpserver;
	}

	public void setSmtpserver(String smtpserver) {
		this.smtpserver = smtpserver;
	}

	public int getSmtpport() {
		return smtpport;
	}

	public void setSmtpport(int smtpport) {
		this.smtpport = smtpport;
	}
}
