/*
 * Checked exception carrying a short message for the user, with the library exception that caused
 * it kept as the cause when there is one.
 */
package com.calvolia.mip.protocol.dps.exception;

/**
 * Thrown by the document preview engine when a file cannot be read, converted or shown. The
 * message is shown to the user after the caller's own prefix.
 */
public class SFPException extends Exception {

	private static final long serialVersionUID = 1L;

	public SFPException(String message) {
		super(message);
	}

	public SFPException(String message, Throwable cause) {
		super(message, cause);
	}
}
