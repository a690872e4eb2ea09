/*
 * Serializable carrier for one account that the push monitor polls. It says which platform user
 * the account belongs to, how to log in to the customer system, and which enterprise, application
 * and system it belongs to. The status set at construction tells a timing trial run apart from
 * regular polling.
 */
package com.calvolia.mip.mkey.schedule.object;

import java.io.Serializable;

/**
 * 推送监控轮询的一个账户：MIP用户(userid、sysusername)在客户系统中的账户(username、password)，
 * 所属企业与应用。status 为1表示用来测一次轮询耗时的试跑账户，0为正常轮询。
 */
public class DataSourceMonitorAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 正常轮询 */
	public static final int STATUS_NORMAL = 0;

	/** 试跑 */
	public static final int STATUS_TEST = 1;

	/** 用户与应用关系(MipUserOfApp)的标识 */
	private String id;

	/** MIP用户标识 */
	private String userid;

	/** 客户系统用户名 */
	private String username;

	/** MIP用户名 */
	private String sysusername;

	/** 客户系统密码(加密保存) */
	private String password;

	private String appid;

	/**
	 * enterpriseId and enterpriseCode are separate values, and setting one never fills in the
	 * other.
	 */
	private String enterpriseId;

	private String enterpriseCode;

	private String mobile;

	private String sysid;

	private int status;

	/**
	 * This is the only constructor, so there is no no-argument form and every instance starts with
	 * a mode; pass STATUS_NORMAL or STATUS_TEST.
	 */
	public DataSourceMonitorAccount(int status) {
		this.status = status;
	}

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

	public String getSysusername() {
		return sysusername;
	}

	public void setSysusername(String sysusername) {
		this.sysusername = sysusername;
	}

	/**
	 * Returns the value exactly as stored, still encrypted; the caller must decrypt it before
	 * logging in to the customer system.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public String getEnterpriseCode() {
		return enterpriseCode;
	}

	public void setEnterpriseCode(String enterpriseCode) {
		this.enterpriseCode = enterpriseCode;
	}

	/**
	 * 推送短信的接收号码。轮询任务不填写它，未填写时为null。
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * 账户所属的客户系统；为空时轮询所有数据源。轮询任务不填写它，未填写时为null。
	 */
	public String getSysid() {
		return sysid;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The status can change after construction, so the mode is not fixed for the object's
	 * lifetime.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
