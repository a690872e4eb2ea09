/*
 * Stand-in for com.cmcc.mm7.vasp.common.MMContent of China Mobile's MM7 VASP SDK: one part of a
 * multimedia message (its bytes, MIME type, Content-ID, charset), or a multipart holding parts.
 */
package com.cmcc.mm7.vasp.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class MMContent {

	private String contentType;

	private String contentID;

	private String charset;

	private byte[] content = new byte[0];

	private List<MMContent> subContents = new ArrayList<MMContent>();

	/** A part holding the bytes of the file at path. */
	public static MMContent createFromFile(String path) {
		MMContent c = new MMContent();
		try {
			c.content = Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read MMS part " + path, e);
		}
		return c;
	}

	/** A part holding s, UTF-8 coded. */
	public static MMContent createFromString(String s) {
		return createFromBytes(s.getBytes(StandardCharsets.UTF_8));
	}

	public static MMContent createFromBytes(byte[] b) {
		MMContent c = new MMContent();
		c.content = b;
		return c;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public byte[] getContent() {
		return content;
	}

	public List<MMContent> getSubContents() {
		return subContents;
	}

	public void addSubContent(MMContent sub) {
		subContents.add(sub);
	}

	/** The bytes of this part and all its parts. */
	public int getSizeInBytes() {
		int size = content.length;
		for (MMContent sub : subContents) {
			size += sub.getSizeInBytes();
		}
		return size;
	}
}
