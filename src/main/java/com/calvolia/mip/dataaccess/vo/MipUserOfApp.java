/*
 * Hibernate entity for mip_userofapp that maps a platform user to that user's account in one
 * third-party system. UserAppInfo carries the same account fields with the password in clear text,
 * so code converting between the two must encrypt or decrypt apppassword on the way.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户在第三方业务系统中的账号。appid 可为应用的 id、appid 或 serialnumber，
 * apppassword 为加密后的密码。
 */
@Entity
@Table(name="mip_userofapp")
public class MipUserOfApp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userid;
	private String username;
	/**
	 * The value may be an id, an appid or a serialnumber, so a query on only one of these forms
	 * can miss rows stored under another.
	 */
	private String appid;
	private String appusername;
	private String apppassword;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppusername() {
		return appusername;
	}

	public void setAppusername(String appusername) {
		this.appusername = appusername;
	}

	public String getApppassword() {
		return apppassword;
	}

	public void setApppassword(String apppassword) {
		this.apppassword = apppassword;
	}
}
