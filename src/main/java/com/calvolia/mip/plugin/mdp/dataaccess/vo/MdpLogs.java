/*
 * Maps one row of table mdp_logs as a JPA entity whose columns follow the getter names, because
 * the @Id sits on a getter and so property access applies. Every String field starts as an empty
 * string and the numeric fields at 0 or -1, so an instance saved without setting them stores those
 * values rather than nulls. Three 0/1 flags, issuc, ishandle and issendmail, each have TRUE, FALSE
 * and DEFAULT constants, with DEFAULT equal to FALSE. vdatetime is the only field left null until
 * it is set.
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

@Entity
@Table(name = "mdp_logs")
public class MdpLogs {
	/**
	 * Web请求日志处理状态，1：已处理
	 */
	public final static int ISSUC_TRUE = 1;
	/**
	 * Web请求日志处理状态，0：未处理
	 */
	public final static int ISSUC_FALSE = 0;
	/**
	 * Web请求日志处理状态
	 */
	public final static int ISSUC_DEFAULT = ISSUC_FALSE;
	
	/**
	 * Web请求日志处理状态，1：已处理
	 */
	public final static int ISHANDLE_TRUE = 1;
	/**
	 * Web请求日志处理状态，0：未处理
	 */
	public final static int ISHANDLE_FALSE = 0;
	/**
	 * Web请求日志处理状态
	 */
	public final static int ISHANDLE_DEFAULT = ISHANDLE_FALSE;
	/**
	 * Web请求更新重传通知，1：发送
	 */
	public final static int ISSENDMAIL_TRUE = 1;
	/**
	 * Web请求更新重传通知，0：未发送
	 */
	public final static int ISSENDMAIL_FALSE = 0;
	/**
	 * Web请求更新重传通知
	 */
	public final static int ISSENDMAIL_DEFAULT = ISSENDMAIL_FALSE;
	
	/**
	 * 记录标识
	 */
	private String id="";
	/**
	 * 用户id
	 */
	private String userid="";
	/**
	 * 记录日志时间
	 */
	private Calendar vdatetime;
	/**
	 * 响应时间
	 */
	private double responsetime=-1;
	/**
	 * 链接地址
	 */
	private String url="";
	/**
	 * 请求方式
	 */
	private int method=0;
	/**
	 * 响应代码
	 */
	private int statuscode=-1;
	/**
	 * 处理时间
	 */
	private String handletime="";
	/**
	 * 用户名
	 */
	private String username="";
	/**
	 * 企业代码
	 */
	private String enterprisecode="";
	/**
	 * 企业名称
	 */
	private String branchname="";
	/**
	 * 用户邮件发送时间
	 */
	private String sendmailtime="";
	/**
	 * 备注
	 */
	private String note="";
	/**
	 * 运传主机：处理状态
	 */
	private int issuc=ISSUC_DEFAULT;
	/**
	 * 运传客户端：是否已处理
	 */
	private int ishandle=ISHANDLE_DEFAULT;
	/**
	 * 运传日志记录文件的完整名称，包含文件路径。
	 */
	private String srcFile="";
	/**
	 * appid为mip应用标识。
	 */
	private String appid="";
	/**
	 * 企业编号
	 */
	private String enterpriseid ="";
	/**
	 * 运传客户端：是否已发送邮件
	 */
	private int issendmail = ISSENDMAIL_DEFAULT;
	
	/**
	 * No-argument constructor, which JPA providers need in order to instantiate the entity when
	 * loading rows.
	 */
	public MdpLogs(){}
	
	/**
	 * Hibernate's uuid strategy generates the key as a hex string when the entity is saved,
	 * registered here under the generator name system-uuid.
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
	
	public Calendar getVdatetime() {
		return vdatetime;
	}
	
	public void setVdatetime(Calendar vdatetime) {
		this.vdatetime = vdatetime;
	}
	
	public double getResponsetime() {
		return responsetime;
	}
	public void setResponsetime(double responsetime) {
		this.responsetime = responsetime;
	}
	
	/**
	 * url is mapped as a large object column that is fetched eagerly, so loading a row always
	 * reads it, and it is the one column explicitly declared nullable.
	 */
	@Lob
	@Basic(fetch=FetchType.EAGER)
	@Column(name="url",nullable=true)
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	public int getMethod() {
		return method;
	}
	public void setMethod(int method) {
		this.method = method;
	}
	/**
	 * Property access takes the name statusCode from this getter and setter pair, even though the
	 * backing field is spelled statuscode.
	 */
	public int getStatusCode() {
		return statuscode;
	}
	
	public void setStatusCode(int statusCode) {
		this.statuscode = statusCode;
	}
	public String getSrcFile() {
		return srcFile;
	}
	
	public void setSrcFile(String srcFile) {
		this.srcFile = srcFile;
	}
	
	public String getAppid() {
		return appid;
	}
	
	public void setAppid(String appid) {
		this.appid = appid;
	}
	
	public String getEnterpriseid() {
		return enterpriseid;
	}
	
	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	/**
	 * The setter stores any int, while the class defines only ISSUC_TRUE (1) and ISSUC_FALSE (0)
	 * for this flag.
	 */
	public int getIssuc() {
		return issuc;
	}
	
	public void setIssuc(int issuc) {
		this.issuc = issuc;
	}

	public int getIshandle() {
		return ishandle;
	}

	public void setIshandle(int ishandle) {
		this.ishandle = ishandle;
	}

	/**
	 * Starts at ISSENDMAIL_DEFAULT, which is 0, until it is set.
	 */
	public int getIssendmail() {
		return issendmail;
	}

	public void setIssendmail(int issendmail) {
		this.issendmail = issendmail;
	}

	public String getHandletime() {
		return handletime;
	}

	public void setHandletime(String handletime) {
		this.handletime = handletime;
	}

	public String getSendmailtime() {
		return sendmailtime;
	}

	public void setSendmailtime(String sendmailtime) {
		this.sendmailtime = sendmailtime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEnterprisecode() {
		return enterprisecode;
	}

	public void setEnterprisecode(String enterprisecode) {
		this.enterprisecode = enterprisecode;
	}

	public String getBranchname() {
		return branchname;
	}

	public void setBranchname(String branchname) {
		this.branchname = branchname;
	}
	
}
