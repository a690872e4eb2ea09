/*
 * Stand-in for com.calvolia.wireless.sms.exception.InvalidUsernamePasswordException of the carriers'
 * gateway client library: the gateway refused the login (SMS and USSD connections).
 */
package com.calvolia.wireless.sms.exception;

public class InvalidUsernamePasswordException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidUsernamePasswordException(String message) {
		super(message);
	}
}
