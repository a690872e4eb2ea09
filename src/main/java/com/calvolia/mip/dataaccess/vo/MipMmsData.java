/*
 * Holds one multimedia message record mapped to the mip_mmsdata table. It keeps the recipient
 * number, the body, the time of each stage from request to read receipt, and the status codes
 * reported by the platform, the message engine and the user. Because the @Id annotation sits on
 * getId, JPA uses property access, so every getter/setter pair below becomes a column and the
 * fields themselves carry no mapping. The public constants give the codes for stateFlag and
 * mmsServerState and the text values for priority and delivery status; the class itself never
 * checks a stored value against them.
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
@Table(name = "mip_mmsdata")
public class MipMmsData implements Serializable {
	private static final long serialVersionUID = -7151342921044472700L;

	//Mt/Mo
	public static final int MO_TYPE = 2;
	public static final int MT_TYPE = 1;
	
	/**
	 * This -1 also equals MMS_SERVER_STATUS_FAIL, so a bare -1 read back cannot be told apart
	 * without knowing whether it came from stateFlag or mmsServerState.
	 */
	public static final int MMS_STATE_WAITCMCCRESPON = -1;
	public static final int MMS_STATE_ERRORDELIVE = 667;
	
	//彩信请求处于等待中的状态
	public static final int MMS_STATE_WAITSIQUEST = -2;

	//彩信引擎成功返回
	public static final int MMS_SERVER_STATUS_SUCCESS = 1000;
	//彩信引擎返回失败
	public static final int MMS_SERVER_STATUS_FAIL = -1;
	
	//彩信优先级
	public static final String MMS_PRIORITY_LOW = "Low";
	/**
	 * Priorities are mixed-case text, so any comparison against them must use the same case,
	 * "Normal" rather than "NORMAL".
	 */
	public static final String MMS_PRIORITY_NORMAL = "Normal";
	public static final String MMS_PRIORITY_HIGH = "High";
	
	//彩信回执状态
	public static final String MMS_DELIVER_STATUS_ACCEPT = "ACCEPT";
	/**
	 * Delivery statuses are upper-case text, and "UNKNOW" is spelled as it stands, so matching
	 * code should use the constant rather than retype the string.
	 */
	public static final String MMS_DELIVER_STATUS_REFUSE = "REFUSE";
	public static final String MMS_DELIVER_STATUS_TIMEOUT = "TIMEOUT";
	public static final String MMS_DELIVER_STATUS_UNKNOW = "UNKNOW";
	
	//彩信ID
	private String id = "";
	//彩信内容
	private String content = "";
	//手机号码
	private String mobile = "";
	//请求时间
	private Calendar requestTime = null;
	//提交到彩信观中的时间
	private Calendar submitTime = null;
	//下发到WMG时间
	private Calendar sendTime = null;
	//彩信石台状态(-1：正在处理   667:出错)
	private Integer stateFlag = 0;
	//移动彩信状态
	private Integer mmsServerState = 0;
	//客户状态
	private Integer mmsUserState;
	//客户操作时间
	private Calendar userDealTime = null;
	//(返回/阅读)回执的消息id
	private String messageId = null;
	//HTTP返回时间
	private Calendar returnTime = null;
	//状态报告时间或上行时间
	private Calendar readReplyTime = null;
	//彩信条数
	private Integer mmsCount = 0;
	//英文应用名称
	private String appName =  "";
	//中文应用名称
	private String appCNName =  "";
	//应用编号
	private String appID =  "";
	//错误信息描述
	private String errDesc =  "";
	
	//企业ID
	private String enterpriseid;
	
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
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	/**
	 * The body is mapped as a large object and read along with the row, so long content is not
	 * limited to a normal column length. The column allows null even though the field starts as an
	 * empty string.
	 */
	@Lob()
    @Basic(fetch=FetchType.EAGER)
    @Column(name="content", nullable=true)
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
	 * Hibernate's uuid strategy assigns the key when the entity is first saved; before that the
	 * field holds an empty string.
	 */
	@Id()
	@GeneratedValue(generator="system-uuid")
	@GenericGenerator(name="system-uuid", strategy = "uuid")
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
	/**
	 * The field starts at 0, which none of the state constants above uses, so 0 is the value
	 * before any processing state is set.
	 */
	public Integer getStateFlag() {
		return stateFlag;
	}
	public void setStateFlag(Integer stateFlag) {
		this.stateFlag = stateFlag;
	}
	public Integer getMmsCount() {
		return mmsCount;
	}
	public void setMmsCount(Integer mmsCount) {
		this.mmsCount = mmsCount;
	}
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	/**
	 * The field starts at 0, which matches neither 1000 (success) nor -1 (failure), so 0 means
	 * neither engine result has been recorded.
	 */
	public Integer getMmsServerState() {
		return mmsServerState;
	}
	public void setMmsServerState(Integer mmsServerState) {
		this.mmsServerState = mmsServerState;
	}
	/**
	 * Unlike the other Integer fields, this one has no initial value, so it returns null until
	 * set. Unboxing it to int without a check throws NullPointerException.
	 */
	public Integer getMmsUserState() {
		return mmsUserState;
	}
	public void setMmsUserState(Integer mmsUserState) {
		this.mmsUserState = mmsUserState;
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
	public Calendar getReadReplyTime() {
		return readReplyTime;
	}
	public void setReadReplyTime(Calendar readReplyTime) {
		this.readReplyTime = readReplyTime;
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
	public Calendar getUserDealTime() {
		return userDealTime;
	}
	public void setUserDealTime(Calendar userDealTime) {
		this.userDealTime = userDealTime;
	}
	/**
	 * The enterprise id has no initial value and stays null until set, whereas the three
	 * application name fields start as empty strings.
	 */
	public String getEnterpriseid() {
		return enterpriseid;
	}
	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}
}
