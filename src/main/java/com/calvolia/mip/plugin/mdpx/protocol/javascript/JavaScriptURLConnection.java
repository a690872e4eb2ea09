/*
 * Serves a javascript: URL from memory. The script text is captured once in the constructor,
 * connect() has nothing to do, and the stream and content type are built from that stored text.
 */
package com.calvolia.mip.plugin.mdpx.protocol.javascript;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * javascript: 地址的连接，内容为地址中 "javascript:" 之后的脚本文本。
 */
public class JavaScriptURLConnection extends URLConnection {

	public static final String JAVASCRIPT_PREFIX = "javascript:";

	private String content;

	public JavaScriptURLConnection(URL url) {
		super(url);
		// The prefix match ignores case, and the text is used as it appears in the external form,
		// with no percent-decoding.
		String text = url.toExternalForm();
		if (text.regionMatches(true, 0, JAVASCRIPT_PREFIX, 0, JAVASCRIPT_PREFIX.length())) {
			text = text.substring(JAVASCRIPT_PREFIX.length());
		}
		content = text;
	}

	/**
	 * 脚本已在地址中，无需连接
	 */
	public void connect() {
	}

	public InputStream getInputStream() throws IOException {
		// Each call returns a new stream over the UTF-8 bytes of the stored script.
		return new ByteArrayInputStream(content.getBytes("utf-8"));
	}

	public String getContentType() {
		return "text/javascript";
	}
}
