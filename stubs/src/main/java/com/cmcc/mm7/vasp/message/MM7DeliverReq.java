/*
 * Stand-in for com.cmcc.mm7.vasp.message.MM7DeliverReq of China Mobile's MM7 VASP SDK: the
 * DeliverReq by which the MMSC hands the VASP an MMS a handset sent to it.
 */
package com.cmcc.mm7.vasp.message;

public class MM7DeliverReq {

	private String transactionID;

	private String sender;

	private String subject;

	public MM7DeliverReq(String transactionID, String sender, String subject) {
		this.transactionID = transactionID;
		this.sender = sender;
		this.subject = subject;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public String getSender() {
		return sender;
	}

	public String getSubject() {
		return subject;
	}
}
