/*
 * Checked exception built from an optional message and an optional cause.
 */
package com.calvolia.mip.service.exception;

public class BranchNotExistException extends Exception {
	private static final long serialVersionUID = 5094182975778929575L;
	

	public BranchNotExistException() {
		super();
	}
	
	public BranchNotExistException(String key) {
		super(key);
	}

	/**
	 * With only a cause, the message becomes the cause's toString text, or null for a null cause.
	 */
	public BranchNotExistException(Throwable rootCause) {
		super(rootCause);
	}
	
	public BranchNotExistException(String key, Throwable rootCause) {
		super(key, rootCause);
	}
	
	
}
