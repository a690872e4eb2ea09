/*
 * Checked exception with four constructors, so callers can wrap a caught failure as the cause with
 * or without a message.
 */
package com.calvolia.mip.service.exception;

public class SSOException extends Exception {

	private static final long serialVersionUID = -6573488523986116423L;

	public SSOException() {
		super();
	}
	
	public SSOException(String message) {
		super(message);
	}
	
	public SSOException(Throwable rootCause) {
		super(rootCause);
	}

	public SSOException(String message, Throwable rootCause) {
		super(message,rootCause);
	}
}
