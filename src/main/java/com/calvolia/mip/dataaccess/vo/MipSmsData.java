/*
 * Holds one SMS record in mip_smsdata: the recipient, the chosen base number, the body, the time
 * of each stage from request to status report, and status values. Because @Id is on getId, JPA
 * maps every getter/setter pair as a column, and unlike the MMS record no column here is marked as
 * a large object. The constants list the SMS_STATE codes and the MT, MO and WAP push record kinds;
 * the class only stores them and checks none.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.GenericGenerator;

/**
 * 短信详细信息、短信ID,内容,自增长计数<br/>
 * 短信自增长计数的作用机制
 * <1>发送短信时，自增;
 * <2>CMPP返回短信提交结果(错误消息),自减;
 * <3>CMPP返回短信发送结果,自减(成功或错误);
 * 最后合理应该是0,如果不为0，说明中间有部分短信是异常的,没能正常通知返回.
 */

@Entity
@Table(name = "mip_smsdata")
public class MipSmsData implements Serializable {

	private static final long serialVersionUID = 7561728238828132099L;

	// Mt/Mo
	public static final int MO_TYPE = 2;
	public static final int MT_TYPE = 1;
	public static final int WAPPUSH_TYPE = 3;

	/**
	 * The state codes -1, -2, -3, -4, -5, 0 and 667 are all distinct, so a single int identifies
	 * one state without needing any other field.
	 */
	public static final int SMS_STATE_WAITCMCCRESPON = -1;
	public static final int SMS_STATE_ERRORSUBMIT = -4;
	public static final int SMS_STATE_ERRORDELIVE = 667;
	
	// 短信请求处于等待中的状态
	public static final int SMS_STATE_WAITSIQUEST = -2;

	// 短信发送请求处于返回给系统的状态
	public static final int SMS_STATE_INTOSMSQUEUE = -3;
	/**
	 * SMS_STATE_ERROR (-5) differs from SMS_STATE_ERRORSUBMIT (-4) and SMS_STATE_ERRORDELIVE
	 * (667), so a check for failure must test each code it means to catch.
	 */
	public static final int SMS_STATE_ERROR = -5;

	//短信（彩信）处理成功
	public static final int SMS_STATE_SUCCESS = 0;

	// 短信ID
	private String id = "";
	// 短信内容
	private String content = "";
	// 手机号码
	private String mobile = "";
	// 选择的基础号码
	private String baseNum = "";
	// 请求时间
	private Calendar requestTime = null;
	// 提交时间
	private Calendar submitTime = null;
	// 发送时间
	private Calendar sendTime = null;
	// 提交给CMPP的时间
	private Calendar responseTime = null;
	// 提交给CMPP的时间
	private Calendar reportTime = null;
	// 短信石台状态(-1：正在处理 667:出错)
	private Integer stateFlag = 0;
	// 短信状态
	private Integer smsState = SMS_STATE_INTOSMSQUEUE;
	// 返回时间
	private Calendar returnTime = null;
	// 短信条数
	private Integer smsCount = 0;

	// 应用名称
	private String appName = "";

	// 应用中文名称
	private String appCNName = "";

	// 应用编号
	private String appID = "";
	// 错误描述信息
	private String errDesc = "";
	// 请求ID 系统间
	private String requestId = "";
	
	/**
	 * CMPP平台下传状态返回,
	 * 00初始状态可重发
	 * 01成功,02失败
	 */
	private String cmppId;

	/**
	 * enterpriseid and cmppId have no initial value and read null until set. cmppId holds
	 * two-digit status text such as "01", so compare it as a string, not as a number.
	 */
	private String enterpriseid;
	
	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getCmppId() {
		return cmppId;
	}

	public void setCmppId(String cmppId) {
		this.cmppId = cmppId;
	}

	public String getAppCNName() {
		return appCNName;
	}

	public void setAppCNName(String appCNName) {
		this.appCNName = appCNName;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	/**
	 * Returns "" for both null and empty. Under property access Hibernate saves through this
	 * getter, so a null appName is written as an empty string, while appCNName and appID are
	 * returned exactly as stored.
	 */
	public String getAppName() {
		if(StringUtils.isEmpty(appName))
			return "";
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getErrDesc() {
		return errDesc;
	}

	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}

	/**
	 * Hibernate's uuid strategy assigns the key when the record is first saved; until then the
	 * field holds an empty string.
	 */
	@Id()
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getSmsCount() {
		return smsCount;
	}

	public void setSmsCount(Integer smsCount) {
		this.smsCount = smsCount;
	}

	/**
	 * smsState starts at SMS_STATE_INTOSMSQUEUE (-3), not 0, so a newly built record does not read
	 * as SMS_STATE_SUCCESS.
	 */
	public Integer getSmsState() {
		return smsState;
	}

	public void setSmsState(Integer smsState) {
		this.smsState = smsState;
	}

	/**
	 * stateFlag starts at 0, which is neither of the -1 or 667 codes named in its field note, but
	 * equals SMS_STATE_SUCCESS.
	 */
	public Integer getStateFlag() {
		return stateFlag;
	}

	public void setStateFlag(Integer stateFlag) {
		this.stateFlag = stateFlag;
	}

	public Calendar getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(Calendar requestTime) {
		this.requestTime = requestTime;
	}

	public Calendar getReturnTime() {
		return returnTime;
	}

	public void setReturnTime(Calendar returnTime) {
		this.returnTime = returnTime;
	}

	public Calendar getSendTime() {
		return sendTime;
	}

	public void setSendTime(Calendar sendTime) {
		this.sendTime = sendTime;
	}

	public Calendar getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(Calendar submitTime) {
		this.submitTime = submitTime;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Calendar getReportTime() {
		return reportTime;
	}

	public void setReportTime(Calendar reportTime) {
		this.reportTime = reportTime;
	}

	/**
	 * responseTime and reportTime share the same field note but are separate columns with separate
	 * accessors, and neither is filled from the other.
	 */
	public Calendar getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(Calendar responseTime) {
		this.responseTime = responseTime;
	}

	public String getBaseNum() {
		return baseNum;
	}

	public void setBaseNum(String baseNum) {
		this.baseNum = baseNum;
	}

}
