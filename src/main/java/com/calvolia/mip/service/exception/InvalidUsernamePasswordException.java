/*
 * Checked exception with an optional detail message; without one, getMessage returns null.
 */
package com.calvolia.mip.service.exception;

public class InvalidUsernamePasswordException extends Exception {

	private static final long serialVersionUID = 2562523847095056367L;

	public InvalidUsernamePasswordException() {
		super();
	}
	
	public InvalidUsernamePasswordException(String message) {
		super(message);
	}
}
