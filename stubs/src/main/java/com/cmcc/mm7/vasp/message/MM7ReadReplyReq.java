/*
 * Stand-in for com.cmcc.mm7.vasp.message.MM7ReadReplyReq of China Mobile's MM7 VASP SDK: the
 * ReadReplyReq by which the MMSC tells the VASP that a recipient read (or deleted) its message.
 */
package com.cmcc.mm7.vasp.message;

import java.util.Date;

public class MM7ReadReplyReq {

	private String transactionID;

	private String messageID;

	private String recipient;

	private Date timeStamp;

	private String mmStatus;

	public MM7ReadReplyReq(String transactionID, String messageID, String recipient, Date timeStamp,
			String mmStatus) {
		this.transactionID = transactionID;
		this.messageID = messageID;
		this.recipient = recipient;
		this.timeStamp = timeStamp;
		this.mmStatus = mmStatus;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public String getMessageID() {
		return messageID;
	}

	public String getRecipient() {
		return recipient;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	/** Read or Deleted. */
	public String getMMStatus() {
		return mmStatus;
	}
}
