/*
 * Checked exception carrying an optional message; it has no constructor that takes a cause.
 */
package com.calvolia.mip.service.exception;

public class ServerConfigLoadException extends Exception {

	private static final long serialVersionUID = -7545523734073478711L;

	public ServerConfigLoadException() {
		super();
	}
	
	public ServerConfigLoadException(String message) {
		super(message);
	}
	
}
