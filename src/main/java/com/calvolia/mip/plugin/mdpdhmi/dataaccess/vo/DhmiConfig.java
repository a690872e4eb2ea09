/*
 * Hibernate entity for the dhmi_config table, one row per set of DHMI addresses: portal, single
 * sign-on, MDP data and workflow URLs, plus an appid, an enterprise id and the bridge flag. String
 * fields start as empty strings rather than null and the flag starts at 0.
 */
package com.calvolia.mip.plugin.mdpdhmi.dataaccess.vo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "dhmi_config")
public class DhmiConfig {

	/**
	 * DHMI门户服务器默认访问地址 pturl
	 */
	public final static String DEFAULT_PTURL = "http://localhost:81/dhmi";
	/**
	 * DHMI单点登录服务器默认访问地址 ssourl
	 */
	public final static String DEFAULT_SSOURL = "http://localhost:81/dhmi";

	/**
	 * DHMI流程服务器默认访问地址 workflowurl
	 */
	public final static String DEFAULT_WORKFLOWURL = "http://localhost:81/dhmi";
	
	/**
	 * dhmi mdp数据访问服务地址
	 */
	public final static String DEFAULT_MDPURL = "http://localhost:8080/";
	
	/**
	 * 同步数据到mip  自动生成桥接人员
	 */

	public final static int AUTOMSC2TOMSC3 = 1;
	public final static int NOT_AUTOMSC2TOMSC3 = 0;
	/**
	 * New rows therefore default to no automatic bridge users.
	 */
	public final static int DEFAULT_MSC2TOMSC3 = NOT_AUTOMSC2TOMSC3;
	
	/**
	 * id 表主键
	 */
	private String id = "";//hidden
	
	/**
	 * 公司ID enterpriseid 
	 */
	private String enterpriseid = "";//text | 此处仅用做enterpriseid信息不做关联  数据唯一性

	/**
	 * 部门名称（appid)
	 */
	private String appid = "";//text

	/**
	 * dhmi 门户服务器地址
	 */
	private String pturl = "";//text

	/**
	 * DHMI单点登录服务器地址 ssourl
	 */
	private String ssourl = "";//text
	
	/**
	 * dhmi mdp server 数据同步服务器地址
	 */
	private String mdpurl = "";//text

	/**
	 * DHMI流程服务器地址 workflowurl
	 */
	private String workflowurl = "";//text

	/**
	 * 同步数据到mip  自动生成桥接人员
	 */
	private int isautomsc3 = DEFAULT_MSC2TOMSC3;// 1 is
	

	/**
	 * Placing the mapping annotations on the getter gives property access, so every getter and
	 * setter pair maps to a column; Hibernate's uuid generator fills the id when a row is first
	 * saved.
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

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPturl() {
		return pturl;
	}

	public void setPturl(String pturl) {
		this.pturl = pturl;
	}

	public String getSsourl() {
		return ssourl;
	}

	public void setSsourl(String ssourl) {
		this.ssourl = ssourl;
	}

	public String getMdpurl() {
		return mdpurl;
	}

	public void setMdpurl(String mdpurl) {
		this.mdpurl = mdpurl;
	}

	public String getWorkflowurl() {
		return workflowurl;
	}

	public void setWorkflowurl(String workflowurl) {
		this.workflowurl = workflowurl;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public int getIsautomsc3() {
		return isautomsc3;
	}

	/**
	 * Meant to hold AUTOMSC2TOMSC3 (1) or NOT_AUTOMSC2TOMSC3 (0); any other int is stored as
	 * given.
	 */
	public void setIsautomsc3(int isautomsc3) {
		this.isautomsc3 = isautomsc3;
	}

}
