/*
 * Maps one license-usage entry per login to mip_emalicenselog. The annotations sit on the getters,
 * so Hibernate reads and writes each property through its accessor pair, and every get/set pair
 * added here becomes a column.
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
 * 用户登录占用许可的记录：登录时 state 为 0，注销后记下注销时间并置为 1。
 */
@Entity
@Table(name="mip_emalicenselog")
public class EmaLicenseLog implements Serializable {

	/**
	 * The fixed serial version keeps serialized instances readable after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String uid;
	private String username;
	private Calendar loginTime;
	private Calendar logoutTime;
	/**
	 * state is a primitive int, so a new instance starts at 0, and a row whose column is NULL
	 * cannot be loaded into it.
	 */
	private int state;

	/**
	 * With the uuid strategy, Hibernate assigns a 32-character hex string on save, so id needs no
	 * value before the first save.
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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Calendar getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Calendar loginTime) {
		this.loginTime = loginTime;
	}

	public Calendar getLogoutTime() {
		return logoutTime;
	}

	public void setLogoutTime(Calendar logoutTime) {
		this.logoutTime = logoutTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
