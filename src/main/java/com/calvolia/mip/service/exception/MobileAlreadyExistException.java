/*
 * Checked exception with only the implicit no-argument constructor, so it is created without a
 * message.
 */
package com.calvolia.mip.service.exception;

public class MobileAlreadyExistException extends Exception {

	private static final long serialVersionUID = 3602320918213728737L;
	
}
