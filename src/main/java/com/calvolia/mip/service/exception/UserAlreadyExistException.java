/*
 * Checked exception with an optional detail message; methods throwing it must declare it.
 */
package com.calvolia.mip.service.exception;

public class UserAlreadyExistException extends Exception {

	private static final long serialVersionUID = -6360708353355580458L;

	public UserAlreadyExistException () {
		super();
	}
	
	public UserAlreadyExistException (String message) {
		super(message);
	}
}
