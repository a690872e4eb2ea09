/*
 * Checked exception taking an optional key as its message and an optional cause.
 */
package com.calvolia.mip.service.exception;

public class RolePermissionNotExistException extends Exception {
	
	private static final long serialVersionUID = 1555789229723769952L;

	public RolePermissionNotExistException() {
		super();
	}
	
	public RolePermissionNotExistException(String key) {
		super(key);
	}
	
	/**
	 * With only a cause given, the message becomes the cause's toString, or null for a null cause.
	 */
	public RolePermissionNotExistException(Throwable rootCause) {
		super(rootCause);
	}
	
	public RolePermissionNotExistException(String key, Throwable rootCause) {
		super(key, rootCause);
	}

}
