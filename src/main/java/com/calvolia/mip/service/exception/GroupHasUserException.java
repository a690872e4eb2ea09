/*
 * Checked exception with only the implicit no-argument constructor, so it is created without a
 * message.
 */
package com.calvolia.mip.service.exception;

public class GroupHasUserException extends Exception {

	private static final long serialVersionUID = -2323431439641357836L;

}
