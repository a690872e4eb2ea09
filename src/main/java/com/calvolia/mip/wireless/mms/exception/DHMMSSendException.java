/*
 * Checked exception with a message text, declared by the MMS send methods.
 */
package com.calvolia.mip.wireless.mms.exception;

public class DHMMSSendException extends Exception {	
	private static final long serialVersionUID = -6059096192261269950L;

	public DHMMSSendException(String msg) {
		super(msg);
	}	
}
