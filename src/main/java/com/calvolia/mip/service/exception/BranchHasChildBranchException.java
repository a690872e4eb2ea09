/*
 * Checked exception with an optional detail message; methods that throw it must declare or catch
 * it.
 */
package com.calvolia.mip.service.exception;

public class BranchHasChildBranchException extends Exception {

	private static final long serialVersionUID = 5846891071653712948L;

	public BranchHasChildBranchException() {
		super();
	}

	public BranchHasChildBranchException(String message) {
		super(message);
	}


}
