/*
 * Stand-in for com.cmcc.mm7.vasp.message.MM7RSRes of China Mobile's MM7 VASP SDK: the MMSC's
 * (relay server's) answer to a VASP request: MM7 status code (1000 success) and text.
 */
package com.cmcc.mm7.vasp.message;

public class MM7RSRes {

	public static final String MM7_VERSION = "5.3.0";

	private String transactionID;

	private int statusCode;

	private String statusText;

	public MM7RSRes(String transactionID, int statusCode, String statusText) {
		this.transactionID = transactionID;
		this.statusCode = statusCode;
		this.statusText = statusText;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getMM7Version() {
		return MM7_VERSION;
	}
}
