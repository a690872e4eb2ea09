/*
 * Checked exception that takes an optional detail message and has no constructor for a cause.
 */
package com.calvolia.mip.service.exception;

public class ObjectNotFoundException extends Exception{
	
	
	private static final long serialVersionUID = 6283692604628258006L;

	public ObjectNotFoundException(String message){
		super(message);
	}

	public ObjectNotFoundException(){
		super();
	}
}
