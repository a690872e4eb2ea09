/*
 * Stand-in for com.calvolia.wireless.ussd.USSDSession of the carriers' gateway client library: one
 * USSD dialogue with a handset, open from its begin until its end.
 */
package com.calvolia.wireless.ussd;

public class USSDSession {

	private int sessionId;

	private String msisdn;

	private String serviceCode;

	private volatile boolean open = true;

	public USSDSession(int sessionId, String msisdn, String serviceCode) {
		this.sessionId = sessionId;
		this.msisdn = msisdn;
		this.serviceCode = serviceCode;
	}

	public int getSessionId() {
		return sessionId;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public boolean isOpen() {
		return open;
	}

	void close() {
		open = false;
	}
}
