/*
 * Holds one extension number string, which stays null until it is set.
 */
package com.calvolia.mip.dataaccess.vo;

public class WgConfigExt {

	private String extNumber; 
	
	public WgConfigExt() {
	}

	public String getExtNumber() {
		return extNumber;
	}
	
	public void setExtNumber(String extNumber) {
		this.extNumber = extNumber;
	}
}
