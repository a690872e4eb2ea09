/*
 * JPA entity on table mip_mdplog that records one MDP request. It keeps who made it (user, name,
 * branch), for which app and business type, its kind and outcome codes, the requested URL, a
 * soft-delete flag and the time. Annotations sit on the getters, so Hibernate uses property
 * access.
 */
package com.calvolia.mip.plugin.mdp.dataaccess.vo;

import java.util.Calendar;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * MDP 请求日志：logtype 1 为传输、2 为转发，status 1 成功、0 失败，isdel 1 为已删除。
 */
@Entity
@Table(name="mip_mdplog")
public class MipMdpLog {

	private String id;
	private String userid;
	private String username;
	private String branchid;
	private String appid;
	private String appname;
	private String biztype;
	/**
	 * The int fields default to 0 when never set, so a new log reads as status 0 (failure) and
	 * isdel 0 (not deleted) until set.
	 */
	private int logtype;
	private int status;
	private String requesturl;
	private int isdel;
	private Calendar vdatetime;

	/**
	 * Hibernate generates the id with its uuid strategy on save.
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

	public String getBranchid() {
		return branchid;
	}

	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getBiztype() {
		return biztype;
	}

	public void setBiztype(String biztype) {
		this.biztype = biztype;
	}

	public int getLogtype() {
		return logtype;
	}

	public void setLogtype(int logtype) {
		this.logtype = logtype;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Mapped as a nullable LOB that is fetched eagerly, so a long URL fits and is loaded together
	 * with the row.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "requesturl", nullable = true)
	public String getRequesturl() {
		return requesturl;
	}

	public void setRequesturl(String requesturl) {
		this.requesturl = requesturl;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public Calendar getVdatetime() {
		return vdatetime;
	}

	public void setVdatetime(Calendar vdatetime) {
		this.vdatetime = vdatetime;
	}
}
