/*
 * Mutable value object for one delivery status report: the report ID, whether delivery succeeded,
 * a text description and a WAP flag. Fields are private and reached only through the accessors.
 */
package com.calvolia.mip.wireless.sms.smsrouter.vo;

public class SmsReport {
	/**
	 * 状态报告ID
	 */
	private String reportId;
	/**
	 * 状态报告结果
	 */
	private boolean status;//、true表示投递成功
	/**
	 * 状态报告结果描述
	 */
	private String statusDesc;
	/**
	 * Defaults to false and is not set by either constructor, only through setWap.
	 */
	private boolean isWap;
	
	public boolean isWap() {
		return isWap;
	}

	public void setWap(boolean isWap) {
		this.isWap = isWap;
	}

	public SmsReport() {}
	
	/**
	 * The messageId argument is stored as reportId, so a report built this way carries the ID of
	 * the message it answers; isWap stays false.
	 */
	public SmsReport(String messageId, boolean status, String statusDesc) {
		super();
		this.reportId = messageId;
		this.status = status;
		this.statusDesc = statusDesc;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	/**
	 * Returns the primitive flag, so a report built with the no-argument constructor reads as
	 * false, the same as a failed delivery.
	 */
	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

}
