/*
 * Hibernate entity for mip_userlogin that records one row per login, giving the user, enterprise,
 * application, time and login method.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户每次登录的记录：登录时间、方式以及所用的应用。
 */
@Entity
@Table(name="mip_userlogin")
public class MipUserLogin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userid;
	private String enterpriseid;
	private String appid;
	/**
	 * A Calendar keeps both the date and the time of day of the login. It stays null until a
	 * caller sets it, because nothing in this class fills it in.
	 */
	private Calendar logintime;
	/**
	 * Free text with no constants defined here, so readers must compare it against whatever
	 * strings the login code writes.
	 */
	private String logintype;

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

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public Calendar getLogintime() {
		return logintime;
	}

	public void setLogintime(Calendar logintime) {
		this.logintime = logintime;
	}

	public String getLogintype() {
		return logintype;
	}

	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}
}
