/*
 * Stand-in for com.cmcc.mm7.vasp.message.MM7VASPRes of China Mobile's MM7 VASP SDK: a VASP's
 * answer to a request of the MMSC: MM7 status code (1000 success) and text.
 */
package com.cmcc.mm7.vasp.message;

public class MM7VASPRes {

	private String transactionID;

	private int statusCode;

	private String statusText;

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusText() {
		return statusText;
	}
}
