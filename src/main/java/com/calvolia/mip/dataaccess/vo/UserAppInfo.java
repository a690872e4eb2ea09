/*
 * Plain data holder for a user's account in one business system, the clear-text counterpart of
 * MipUserOfApp with the enterprise and telephone added. It is not a mapped entity, so it never
 * reaches the database directly.
 */
package com.calvolia.mip.dataaccess.vo;

/**
 * 用户在某个业务系统中的账号信息，apppassword 为明文。
 */
public class UserAppInfo {

	private String userid;

	private String username;

	private String appid;

	private String appusername;

	private String apppassword;

	private String enterpriseid;

	private String telphone;

	public void setUserid(String userid) {
		this.userid = userid;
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

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getTelphone() {
		return telphone;
	}
}
