/*
 * Stand-in for com.calvolia.wireless.ussd.UssdConnectionRunningException of the carriers' gateway
 * client library: start() was called on a USSD connection that is already running.
 */
package com.calvolia.wireless.ussd;

public class UssdConnectionRunningException extends Exception {

	private static final long serialVersionUID = 1L;

	public UssdConnectionRunningException(String message) {
		super(message);
	}
}
