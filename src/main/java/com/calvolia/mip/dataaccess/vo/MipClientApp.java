/*
 * Persistent client application record mapped to table mip_client_app. With @Id on getId,
 * Hibernate uses property access, so each getter and setter pair maps to a column named after the
 * property. The exceptions are online and comment, which are eagerly fetched LOB columns online_
 * and comment_. The int fields start at 0, online starts at "0" and comment starts at "", and the
 * remaining fields stay null until set.
 */
package com.calvolia.mip.dataaccess.vo;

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
 * 客户端应用信息
 */
@Entity
@Table(name = "mip_client_app")
public class MipClientApp {
	// 应用信息ID
	private String id;
	// 应用编号
	private String appid;
	// 应用名称
	private String appname;
	// 企业ID
	private String enterpriseid;

	/**
	 * Being unannotated, this maps through getEnterprisecode and setEnterprisecode to a column of
	 * the same name.
	 */
	private String enterprisecode;
	// 企业子账号
	private String subscode;
	// 企业认证
	private Integer enablesso;
	// ssourl
	private String ssourl;

	/**
	 * ssotype, bsaddusertype and accounttype share their names with fields on LoginConfig, but
	 * nothing here copies values between the two.
	 */
	private String ssotype;
	//BS用户类型
	private String bsaddusertype; 
	
	private String accounttype;
	//是否运行
	private String runable;
	//令牌的方式 静态的or动态的
	private String authmethod;
	//终端类型
	private int producttype = 0 ;
	//客户数
	private int tocuserCount = 0;
	//是否在线
	private String online = "0";
	//application的UUID号
	private String serialnumber;
	
	/**
	 * With no default, synenable, bindconfig and nickname persist as null unless a setter is
	 * called.
	 */
	private String synenable;
	
	/**
	 * Starts as an empty string, so a new app writes "" rather than null to comment_ unless
	 * changed.
	 */
	private String comment="";
	
	private String bindconfig;
	
	/**
	 * Being primitive, this is never null in memory. setSmslimit takes a parameter spelled
	 * smslimt, but the property name comes from the getter and setter names.
	 */
	private int smslimit;
	
	private int smsbyday;
	
	private int mmslimit;
	
	private int mmsbyday;
	
	private String nickname;
	
	/**
	 * The class never sets this itself, so unless setCreatetime is called the column is written as
	 * null.
	 */
	private Calendar createtime;
	
	public Calendar getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Calendar createtime) {
		this.createtime = createtime;
	}
	public String getBindconfig() {
		return bindconfig;
	}

	public void setBindconfig(String bindconfig) {
		this.bindconfig = bindconfig;
	}

	public String getSynenable() {
		return synenable;
	}
	
	public void setSynenable(String synenable) {
		this.synenable = synenable;
	}

	public String getAuthmethod() {
		return authmethod;
	}

	public void setAuthmethod(String authmethod) {
		this.authmethod = authmethod;
	}
	
	public String getRunable() {
		return runable;
	}

	public void setRunable(String runable) {
		this.runable = runable;
	}

	/**
	 * @return the bsaddusertype
	 */
	public String getBsaddusertype() {
		return bsaddusertype;
	}

	/**
	 * @param bsaddusertype the BSaddusertype to set
	 */
	public void setBsaddusertype(String bsaddusertype) {
		this.bsaddusertype = bsaddusertype;
	}
	
	/**
	 * Integer rather than int, so it can hold null, unlike the int fields that default to 0.
	 */
	public Integer getEnablesso() {
		return enablesso;
	}

	public void setEnablesso(Integer enablesso) {
		this.enablesso = enablesso;
	}

	/**
	 * @return the ssourl
	 */
	public String getSsourl() {
		return ssourl;
	}

	/**
	 * @param ssourl the ssourl to set
	 */
	public void setSsourl(String ssourl) {
		this.ssourl = ssourl;
	}

	/**
	 * @return the ssotype
	 */
	public String getSsotype() {
		return ssotype;
	}

	/**
	 * @param ssotype the ssotype to set
	 */
	public void setSsotype(String ssotype) {
		this.ssotype = ssotype;
	}
	
	/**
	 * The uuid generator assigns id when the entity is first saved, so a new instance leaves it
	 * null.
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

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getEnterprisecode() {
		return enterprisecode;
	}

	public void setEnterprisecode(String enterprisecode) {
		this.enterprisecode = enterprisecode;
	}

	public String getSubscode() {
		return subscode;
	}

	public void setSubscode(String subscode) {
		this.subscode = subscode;
	}

	public String getAccounttype() {
		return accounttype;
	}

	public void setAccounttype(String accounttype) {
		this.accounttype = accounttype;
	}

	public int getProducttype() {
		return producttype;
	}

	public void setProducttype(int producttype) {
		this.producttype = producttype;
	}

	public int getTocuserCount() {
		return tocuserCount;
	}

	public void setTocuserCount(int tocuserCount) {
		this.tocuserCount = tocuserCount;
	}

	public String getSerialnumber() {
		return serialnumber;
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}
	
	/**
	 * HQL refers to this property as online while SQL must use the column name online_. A new app
	 * writes the default "0" unless it is changed.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
    @Column(name="online_", nullable=true)
	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	@Lob
	@Basic(fetch = FetchType.EAGER)
    @Column(name="comment_", nullable=true)
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getSmslimit() {
		return smslimit;
	}

	public void setSmslimit(int smslimt) {
		this.smslimit = smslimt;
	}

	public int getSmsbyday() {
		return smsbyday;
	}

	public void setSmsbyday(int smsbyday) {
		this.smsbyday = smsbyday;
	}

	public int getMmslimit() {
		return mmslimit;
	}

	/**
	 * As with setSmslimit, the parameter spelling mmslimt has no effect on the mapped property
	 * mmslimit.
	 */
	public void setMmslimit(int mmslimt) {
		this.mmslimit = mmslimt;
	}

	public int getMmsbyday() {
		return mmsbyday;
	}

	public void setMmsbyday(int mmsbyday) {
		this.mmsbyday = mmsbyday;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
}
