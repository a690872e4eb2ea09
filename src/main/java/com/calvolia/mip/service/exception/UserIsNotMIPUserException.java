/*
 * Checked exception that accepts a message, a cause, both or neither.
 */
package com.calvolia.mip.service.exception;

public class UserIsNotMIPUserException extends Exception {

	private static final long serialVersionUID = -775264906872765022L;
	
	public UserIsNotMIPUserException() {
		super();
	}
	
	public UserIsNotMIPUserException(String message) {
		super(message);
	}
	
	/**
	 * The cause's toString becomes the message, or null if the cause is null.
	 */
	public UserIsNotMIPUserException(Throwable rootCause) {
		super(rootCause);
	}

	public UserIsNotMIPUserException(String message, Throwable rootCause) {
		super(message,rootCause);
	}
}
