/*
 * Checked exception relying on the implicit no-argument constructor, so it is created without a
 * message.
 */
package com.calvolia.mip.service.exception;

public class UserPrivacyNotExistException extends Exception {
	private static final long serialVersionUID = -6630626635974725372L;

}
