/*
 * Stand-in for com.cmcc.mm7.vasp.message.MM7DeliveryReportReq of China Mobile's MM7 VASP SDK: the
 * DeliveryReportReq by which the MMSC tells the VASP what became of a message it submitted.
 */
package com.cmcc.mm7.vasp.message;

import java.util.Date;

public class MM7DeliveryReportReq {

	private String transactionID;

	private String messageID;

	private String recipient;

	private Date timeStamp;

	private String mmStatus;

	public MM7DeliveryReportReq(String transactionID, String messageID, String recipient, Date timeStamp,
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

	/** The MM7 MMStatus: Retrieved, Rejected, Expired, Indeterminate, Forwarded, Deferred or Unrecognised. */
	public String getMMStatus() {
		return mmStatus;
	}
}
