/*
 * Checked exception carrying an optional detail message; the no-argument constructor leaves the
 * message null.
 */
package com.calvolia.mip.service.exception;

public class BranchHasUserException extends Exception {

	private static final long serialVersionUID = -4981055898551224238L;

	public BranchHasUserException() {
		super();
	}

	public BranchHasUserException(String message) {
		super(message);
	}
}
