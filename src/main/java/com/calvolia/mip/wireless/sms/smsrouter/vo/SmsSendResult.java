/*
 * Mutable value object for the outcome of submitting one message: the caller's send ID, the
 * gateway's report ID, a status constant, an error code and description, a long-message flag and
 * the content. Most fields are public as well as having accessors, so direct writes and setters
 * change the same value; only operator is private.
 */
package com.calvolia.mip.wireless.sms.smsrouter.vo;

public class SmsSendResult {
	/**
	 * 提交消息id
	 */
	public String sendID;
	
	/**
	 * 短信运营商网关指定的消息ID
	 */
	public String reportId;
	/**
	 * 提交状态
	 */
	public SmsSendStatus status;
	/**
	 * 提交错误码
	 */
	public int errorCode;
	/**
	 * 提交错误描述
	 */
	public String errorDesc;
	/**
	 * 长短信是否有reportId?
	 */
	public boolean hasReportId;
	
	/**
	 * Public like the fields above, so it can be read or replaced without the accessors.
	 */
	public String content;

	/**
	 * The only private field here; it is not set by either constructor and stays 0 unless
	 * setOperator is called.
	 */
	private int operator;
	
	public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public SmsSendResult() {
	}
	
	/**
	 * Leaves hasReportId false and operator 0; status may be passed as null, in which case
	 * getStatus returns null.
	 */
	public SmsSendResult(String sendID, String reportId, SmsSendStatus status,
			int errorCode, String errorDesc,String content) {
		super();
		this.sendID = sendID;
		this.reportId = reportId;
		this.status = status;
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
		this.content = content;
	}

	public String getSendID() {
		return sendID;
	}

	public void setSendID(String sendID) {
		this.sendID = sendID;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public SmsSendStatus getStatus() {
		return status;
	}

	public void setStatus(SmsSendStatus status) {
		this.status = status;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public boolean isHasReportId() {
		return hasReportId;
	}

	public void setHasReportId(boolean hasReportId) {
		this.hasReportId = hasReportId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	
}
