/*
 * Hibernate entity for mip_visit_log. Each row records one page visit: the enterprise, branch and
 * user, the URL and module name, the app id and the visit time. Property access comes from @Id on
 * getId, and the class only holds values.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;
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

@Entity
@Table(name="mip_visit_log")
public class MipVisitLog implements Serializable {

	private static final long serialVersionUID = -1416774679998192623L;
	/**
	 * Starts as "". The uuid generator on getId supplies the real key when the row is saved.
	 */
	private String id="";
	/**
	 * These three ids have no initializer and stay null until set, unlike the "" defaults of the
	 * other string fields.
	 */
	private String enterpriseid;
	private String branchid;
	private String userid;
	private String visit_url="";
	private String modulename="";
	/**
	 * Null until set. Nothing here stamps the current time.
	 */
	private Calendar visit_time;
	private String appid="";
	
	
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		 return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	
	public String getBranchid() {
		return branchid;
	}

	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Kept as a large object with eager fetch, so long URLs are stored in full and loaded with the
	 * row.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "visit_url", nullable = true)
	public String getVisit_url() {
		return visit_url;
	}

	public void setVisit_url(String visit_url) {
		this.visit_url = visit_url;
	}

	public String getModulename() {
		return modulename;
	}

	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public Calendar getVisit_time() {
		return visit_time;
	}

	public void setVisit_time(Calendar visit_time) {
		this.visit_time = visit_time;
	}

	
}
