/*
 * Checked exception that can wrap a cause, with or without its own message.
 */
package com.calvolia.mip.service.exception;

public class MMSStreamOutOfBoundsException extends Exception {

	private static final long serialVersionUID = 1256181002906056802L;

	public MMSStreamOutOfBoundsException() {
		super();
	}
	
	public MMSStreamOutOfBoundsException(String message, Throwable rootCause) {
		super(message,rootCause);
	}

	public MMSStreamOutOfBoundsException(String message) {
		super(message);
	}
	
	/**
	 * Here getMessage returns the cause's toString, or null for a null cause.
	 */
	public MMSStreamOutOfBoundsException(Throwable rootCause) {
		super(rootCause);
	}
	
}
