/*
 * Holds an MMS to send or one received, adding addressing and delivery options to the content
 * fields it inherits from DHMMContent. Priority starts as Normal and requestReport as false.
 * Operator has a setter but no getter in this class.
 */
package com.calvolia.mip.wireless.mms;

import java.util.List;

/**
 * 平台的彩信对象：彩信内容(类型、SMIL、各帧)加上收发信息。
 * id是MipMmsData记录的id，发送时作为CTCC的correlator，发送结果经过滤器链时作为cmccid。
 */
public class DHMMSObject extends DHMMContent {
	/* 彩信记录id */
	private String id;
	/* 接收号码，路由按第一个号码选择 */
	private List<String> to;
	/* 主题 */
	private String subject;
	/* 发送号码，为空时用网关配置的基本号码 */
	private String senderAddress;
	/* 企业id */
	private String enterpriseid;
	/* 运营商，同RouterFactory.CMCC/CTCC/UNIOM */
	private Integer operator;
	/* 优先级：Low、Normal、High */
	private String priority = "Normal";
	/* 是否要状态报告和阅读回复 */
	private boolean requestReport;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getTo() {
		return to;
	}

	/**
	 * The list is stored as given, not copied. DHMMSUtil.valideMobile reads it and drops the
	 * numbers that fail its check.
	 */
	public void setTo(List<String> to) {
		this.to = to;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public void setOperator(Integer operator) {
		this.operator = operator;
	}

	public String getPriority() {
		return priority;
	}

	/**
	 * Any string is kept here; DHMMSUtil.encodePriority treats everything other than Low and High
	 * as Normal.
	 */
	public void setPriority(String priority) {
		this.priority = priority;
	}

	public boolean isRequestReport() {
		return requestReport;
	}

	public void setRequestReport(boolean requestReport) {
		this.requestReport = requestReport;
	}
}
