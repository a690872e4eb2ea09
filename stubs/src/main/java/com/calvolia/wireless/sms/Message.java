/*
 * Stand-in for com.calvolia.wireless.sms.Message of the carriers' SMS gateway client library: the
 * short message of one protocol (CMPP2, CMPP3, SGIP, SMGP), submitted or received.
 */
package com.calvolia.wireless.sms;

public abstract class Message {

	/** The service-provider side number: the source of a submit, the number a received SMS was sent to. */
	private String baseNum;

	/** The caller's own id for a submit, handed back with the submit's callbacks. */
	private String ssoid;

	public String getBaseNum() {
		return baseNum;
	}

	public void setBaseNum(String baseNum) {
		this.baseNum = baseNum;
	}

	public String getSsoid() {
		return ssoid;
	}

	public void setSsoid(String ssoid) {
		this.ssoid = ssoid;
	}

	public abstract String[] getDest_Terminal_Id();

	public abstract byte[] getMsg_Content();
}
