/*
 * Stand-in for com.calvolia.wireless.sms.exception.SMSException of the carriers' SMS gateway client
 * library (not published anywhere). A gateway refusal: the gateway's result code and its text.
 */
package com.calvolia.wireless.sms.exception;

public class SMSException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Code given when the refusal carries no gateway result code: a submit that did not go out. */
	private static final int NO_RESULT_CODE = -4;

	private int code;

	private String innermsg;

	public SMSException(String innermsg) {
		this(NO_RESULT_CODE, innermsg);
	}

	public SMSException(int code, String innermsg) {
		super("SMS gateway error " + code + ": " + innermsg);
		this.code = code;
		this.innermsg = innermsg;
	}

	public int getCode() {
		return code;
	}

	public String getInnermsg() {
		return innermsg;
	}
}
