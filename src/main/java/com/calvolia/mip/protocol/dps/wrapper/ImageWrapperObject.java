/*
 * Holds only the path of a JPG that has already been written; the file itself is made and read
 * elsewhere.
 */
package com.calvolia.mip.protocol.dps.wrapper;

/**
 * An image made ready for the client, stored as a JPG file at location.
 */
public class ImageWrapperObject extends SFPWrapperObject {

	private String location;

	public ImageWrapperObject(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
}
