/*
 * Checked exception with an optional detail message that callers must declare or catch.
 */
package com.calvolia.mip.service.exception;

public class IllegalOldPasswordException extends Exception {

	private static final long serialVersionUID = 4102634009133849778L;
	
	public IllegalOldPasswordException() {
		super();
	}
	
	public IllegalOldPasswordException(String message) {
		super(message);
	}

}
