/*
 * Checked exception that declares no constructors, so it is created without a message.
 */
package com.calvolia.mip.service.exception;

public class MipGroupNotExistException extends Exception {

	private static final long serialVersionUID = -6405056104157693695L;


}
