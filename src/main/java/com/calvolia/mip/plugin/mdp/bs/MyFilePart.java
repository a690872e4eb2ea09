/*
 * Writes one file part of a multipart request with commons-httpclient. The constructor hands null
 * content type and charset to FilePart, which lets it fall back to its own defaults for those
 * headers. Only the disposition header is overridden. It writes the field name and the file name
 * through getBytes, so both use the page charset instead of FilePart's own encoding.
 */
package com.calvolia.mip.plugin.mdp.bs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * multipart/form-data 中的文件项。与 FilePart 不同，字段名和文件名按页面编码写出，
 * 中文文件名不会变成问号。file 为 null 时发送一个没有内容的文件项。
 */
public class MyFilePart extends FilePart {

	/**
	 * 写字段名和文件名所用的编码
	 */
	private String nameCharset;

	/**
	 * @param name 字段名
	 * @param fileName 发送给服务器的文件名
	 * @param file 文件，可为null
	 * @param charset 页面编码，用于字段名和文件名
	 * @throws FileNotFoundException 文件不存在或不可读
	 */
	public MyFilePart(String name, String fileName, File file, String charset) throws FileNotFoundException {
		super(name, fileName, file, null, null);
		this.nameCharset = charset;
	}

	/**
	 * 写出 Content-Disposition: form-data; name="..."; filename="..."
	 */
	protected void sendDispositionHeader(OutputStream out) throws IOException {
		out.write(CONTENT_DISPOSITION_BYTES);
		out.write(QUOTE_BYTES);
		out.write(getBytes(getName()));
		out.write(QUOTE_BYTES);
		// The file name comes from the part source that FilePart built, not from this class. When
		// it is null, the filename attribute is left out and the header ends after the quoted
		// name.
		String filename = getSource().getFileName();
		if (filename != null) {
			// FILE_NAME is the fixed attribute text, so it is written as ASCII; only the values
			// that follow it use the page charset.
			out.write(EncodingUtil.getAsciiBytes(FILE_NAME));
			out.write(QUOTE_BYTES);
			out.write(getBytes(filename));
			out.write(QUOTE_BYTES);
		}
	}

	private byte[] getBytes(String text) {
		// For example, a charset of null or "DEFAULT" (any case) gives UTF-8 bytes, while "gbk"
		// gives GBK bytes for the same text.
		if (nameCharset == null || "default".equalsIgnoreCase(nameCharset)) {
			return EncodingUtil.getBytes(text, "utf-8");
		}
		return EncodingUtil.getBytes(text, nameCharset);
	}
}
