/*
 * Relies wholly on inherited doc serialization; in ignores its input.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

public class MSCEscapeBinaryObject extends MSCObject {
		
	@Override
	public void in(String pContent) {
		
	}
}
