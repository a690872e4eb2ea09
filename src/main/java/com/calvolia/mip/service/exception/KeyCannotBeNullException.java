/*
 * Checked exception offering message, cause, both or neither, so a lower-level failure can be
 * wrapped.
 */
package com.calvolia.mip.service.exception;

public class KeyCannotBeNullException extends Exception {

	private static final long serialVersionUID = 1504317071292056802L;

	public KeyCannotBeNullException() {
		super();
	}
	
	public KeyCannotBeNullException(String message) {
		super(message);
	}

	/**
	 * Here the message defaults to the cause's toString, or null for a null cause.
	 */
	public KeyCannotBeNullException(Throwable rootCause) {
		super(rootCause);
	}
	
	public KeyCannotBeNullException(String message, Throwable rootCause) {
		super(message,rootCause);
	}
}
