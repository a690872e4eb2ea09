/*
 * Stand-in for the status report carried by a deliver command of the carriers' SMS gateway client
 * library (CMPP2, CMPP3, SMGP): the gateway message id of the submit and its delivery state.
 */
package com.calvolia.wireless.sms;

public class Report {

	private long msgId;

	private String stat;

	public Report(long msgId, String stat) {
		this.msgId = msgId;
		this.stat = stat;
	}

	public long getMsgId() {
		return msgId;
	}

	/** DELIVRD when the message reached the handset, else the gateway's failure state (UNDELIV). */
	public String getStat() {
		return stat;
	}
}
