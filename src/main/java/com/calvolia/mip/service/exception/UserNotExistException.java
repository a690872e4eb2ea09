/*
 * Checked exception with no declared constructors, so it is created without a message.
 */
package com.calvolia.mip.service.exception;

public class UserNotExistException extends Exception {

	private static final long serialVersionUID = 7665770308618993166L;

}
