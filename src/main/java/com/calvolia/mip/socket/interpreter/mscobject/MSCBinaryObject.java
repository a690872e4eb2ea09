/*
 * Sends raw bytes set through setBinary as the message body, bypassing doc; out returns null until
 * then.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

public class MSCBinaryObject extends MSCObject {
	private byte[] binary;

	@Override
	public void in(String pContent) {
		
	}
	
	@Override
	public byte[] out() {
		return binary;
	}

	public void setBinary(byte[] binary) {
		this.binary = binary;
	}
}
