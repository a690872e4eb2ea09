/*
 * A plain holder for a downloaded file's details, filled through setters. Only location and
 * filename can be read back here, since contenttype and filetype have setters only.
 */
package com.calvolia.mip.util;

/**
 * A file downloaded to the server: the folder it was saved in, its name there, the content type
 * the server sent and its file type (FiletypeDetector's numbers).
 */
public class DownloadContent {

	private String location;

	private String filename;

	private String contenttype;

	private int filetype;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}
}
