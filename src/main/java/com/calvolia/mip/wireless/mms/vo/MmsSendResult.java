/*
 * Holds the outcome of one MMS send, which ApsRouter.sendMms returns from the route worker: error
 * text, server and user state codes, two timestamps and the message id. Each field is a plain
 * getter and setter pair with no validation or defaults. Fields that are never set stay null, or
 * zero for the two int states, so callers must not read a zero state as a reported code.
 */
package com.calvolia.mip.wireless.mms.vo;

import java.util.Calendar;

public class MmsSendResult {
	private String errDesc;//错误描述
	private int mmsServerState;//彩信服务器状态
	private int mmsUserState;//用户状态	
	private Calendar sendTime;//提交时间
	private Calendar submitTime;//提交到MMSC时间
	private String messageId;//消息ID
	
	public String getErrDesc() {
		return errDesc;
	}
	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}
	public int getMmsServerState() {
		return mmsServerState;
	}
	public void setMmsServerState(int mmsServerState) {
		this.mmsServerState = mmsServerState;
	}
	public int getMmsUserState() {
		return mmsUserState;
	}
	public void setMmsUserState(int mmsUserState) {
		this.mmsUserState = mmsUserState;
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
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}	
	
	

}
