/*
 * Stand-in for com.cmcc.mm7.vasp.message.MM7SubmitRes of China Mobile's MM7 VASP SDK: the MMSC's
 * SubmitRsp, with the message id it gave an accepted submit.
 */
package com.cmcc.mm7.vasp.message;

public class MM7SubmitRes extends MM7RSRes {

	private String messageID;

	private String statusDetail;

	public MM7SubmitRes(String transactionID, int statusCode, String statusText, String messageID,
			String statusDetail) {
		super(transactionID, statusCode, statusText);
		this.messageID = messageID;
		this.statusDetail = statusDetail;
	}

	/** The MMSC's id of the message; null when the submit was refused. */
	public String getMessageID() {
		return messageID;
	}

	public String getStatusDetail() {
		return statusDetail;
	}
}
