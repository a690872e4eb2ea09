/*
 * Checked exception whose single-argument constructor stores the given key as its message.
 */
package com.calvolia.mip.service.exception;

public class RoleNotExistException extends Exception {

	private static final long serialVersionUID = 3588443761169732156L;
	
	public RoleNotExistException() {
		super();
	}
	
	public RoleNotExistException(String key) {
		super(key);
	}

}
