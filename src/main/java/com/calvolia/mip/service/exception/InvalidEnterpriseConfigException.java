/*
 * Checked exception carrying an optional message; the fixed serialVersionUID stops the JVM from
 * computing one from the class shape.
 */
package com.calvolia.mip.service.exception;

public class InvalidEnterpriseConfigException extends Exception {

	private static final long serialVersionUID = 2562523847095056367L;

	public InvalidEnterpriseConfigException() {
		super();
	}
	
	public InvalidEnterpriseConfigException(String message) {
		super(message);
	}
}
