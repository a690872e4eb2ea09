/*
 * A holder for one string, read and written only through its getter and setter. Nothing here
 * checks that the value has the offset:length form.
 */
package com.calvolia.mip.socket.interpreter;

/**
 * Marks a DataPackage content entry that holds a file set rather than a plain value. The value is
 * "offset:length" of the file set's bytes in the package's disk store (see
 * DataPackage.getContentPE), where each file is written as name length (2), name, id length (2),
 * id, file length (4), file bytes.
 */
public class FileEntity {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
