/*
 * Mutable value object for one WAP push request: the content and target URI, the recipient mobile,
 * service and business identifiers, the source number, the request identifier, the report flag,
 * the link ID and the operator. The fields without a modifier are package-private, so code in this
 * package can reach them without the accessors.
 */
package com.calvolia.mip.wireless.wap.vo;

public class WapMessage {
	String content;
	String targetURI;
	String mobile;
	String serviceId;
	String srouceNumber;
	String biztype;
	String requestIdentifier;
	/**
	 * A report is requested by default; the eight-argument constructor replaces this with its
	 * needreport argument.
	 */
	boolean needreport = true;
	/**
	 * Set only through setLinkId; neither constructor touches it, so it starts null.
	 */
	String linkId;
	/**
	 * The only private field; it is not set by either constructor and stays 0 unless setOperator
	 * is called.
	 */
	private int operator;
	
	
	
	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public WapMessage() {
		super();
	}


	/**
	 * Sets every field except linkId and operator, which stay null and 0.
	 */
	public WapMessage(String content, String targetURI, String mobile,
						String serviceId, String srouceNumber, String biztype,
						String requestIdentifier, boolean needreport) {
		super();
		this.content = content;
		this.targetURI = targetURI;
		this.mobile = mobile;
		this.serviceId = serviceId;
		this.srouceNumber = srouceNumber;
		this.biztype = biztype;
		this.requestIdentifier = requestIdentifier;
		this.needreport = needreport;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTargetURI() {
		return targetURI;
	}
	public void setTargetURI(String targetURI) {
		this.targetURI = targetURI;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getSrouceNumber() {
		return srouceNumber;
	}
	public void setSrouceNumber(String srouceNumber) {
		this.srouceNumber = srouceNumber;
	}
	public String getBiztype() {
		return biztype;
	}
	public void setBiztype(String biztype) {
		this.biztype = biztype;
	}
	public String getRequestIdentifier() {
		return requestIdentifier;
	}
	public void setRequestIdentifier(String requestIdentifier) {
		this.requestIdentifier = requestIdentifier;
	}
	public boolean isNeedreport() {
		return needreport;
	}
	public void setNeedreport(boolean needreport) {
		this.needreport = needreport;
	}

}
