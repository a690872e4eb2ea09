/*
 * Stand-in for com.calvolia.wireless.sms.exception.SMSConnectionRunningException of the carriers'
 * gateway client library: start() was called on a connection that is already running.
 */
package com.calvolia.wireless.sms.exception;

public class SMSConnectionRunningException extends Exception {

	private static final long serialVersionUID = 1L;

	public SMSConnectionRunningException(String message) {
		super(message);
	}
}
