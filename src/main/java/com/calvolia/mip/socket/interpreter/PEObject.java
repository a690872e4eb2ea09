/*
 * Carries one file part from the package reader to its users as a name, a url or id, a file on
 * disk and a type number. It has no logic beyond getters and setters.
 */
package com.calvolia.mip.socket.interpreter;

import java.io.File;

/**
 * One uploaded file part of a DataPackage, as DataPackage.getContentPE reads it. petype 1: the
 * file came with the package and was written to file; 0: only an id/url of a file uploaded
 * before (or kept elsewhere) was sent; 2: both an id/url and the file's bytes were sent.
 */
public class PEObject {

	private String filename;
	private String url;
	private File file;
	/**
	 * As an int this starts at 0, so an object whose type was never set reads as the id-only case.
	 */
	private int petype;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getPetype() {
		return petype;
	}

	public void setPetype(int petype) {
		this.petype = petype;
	}

}
