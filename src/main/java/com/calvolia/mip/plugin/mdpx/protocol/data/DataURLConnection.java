/*
 * Resolves a data: URL entirely in memory. connect() parses the URL text once, splitting header
 * from data at the first comma, taking the media type and charset from the header, and
 * percent-decoding the data, plus Base64-decoding it when the header ends in ";base64". The result
 * is stored in content. The getters each call connect() first, so they work in any order, and
 * later calls reuse the parsed result.
 */
package com.calvolia.mip.plugin.mdpx.protocol.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import org.apache.commons.codec.binary.Base64;

/**
 * data: 地址(RFC 2397)的连接：data:[&lt;媒体类型&gt;][;charset=...][;base64],&lt;数据&gt;。
 * 如 data:text/plain;charset=utf-8,%E4%BD%A0 或 data:image/png;base64,iVBORw0...
 * 未给媒体类型时为 text/plain;charset=US-ASCII。
 */
public class DataURLConnection extends URLConnection {

	public static final String DATA_PREFIX = "data:";

	private static final String BASE64 = ";base64";

	/**
	 * Defaults stay in place when the header omits them, for example "data:,a%20b" keeps
	 * text/plain and US-ASCII.
	 */
	private String mediaType = "text/plain";

	private String charset = "US-ASCII";

	private byte[] content;

	public DataURLConnection(URL url) {
		super(url);
	}

	/**
	 * 解析地址中的媒体类型和数据，地址不合法时抛出IOException
	 */
	public void connect() throws IOException {
		// The connected flag makes parsing happen once, so repeated getter calls do not re-decode
		// the data.
		if (connected) {
			return;
		}
		String text = url.toExternalForm();
		// The prefix match ignores case, and if no prefix is present the whole external form is
		// parsed as header plus data.
		if (text.regionMatches(true, 0, DATA_PREFIX, 0, DATA_PREFIX.length())) {
			text = text.substring(DATA_PREFIX.length());
		}
		// Only the first comma separates header from data, so the data part may itself contain
		// commas.
		int comma = text.indexOf(',');
		if (comma < 0) {
			throw new IOException("data地址缺少','：" + url);
		}
		String header = text.substring(0, comma);
		String data = text.substring(comma + 1);
		boolean base64 = false;
		// The suffix test ignores case, and the suffix is removed so that it is not taken for a
		// charset or type parameter.
		if (header.toLowerCase().endsWith(BASE64)) {
			base64 = true;
			header = header.substring(0, header.length() - BASE64.length());
		}
		String[] parts = header.split(";");
		// An empty header, or one starting with ';' such as ";charset=utf-8", leaves the default
		// media type in place while still allowing a charset to be read.
		if (parts.length > 0 && parts[0].trim().length() > 0) {
			mediaType = parts[0].trim();
		}
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			// The charset value is taken verbatim after "charset=", and if the parameter appears
			// more than once the last one wins.
			if (part.toLowerCase().startsWith("charset=")) {
				charset = part.substring("charset=".length());
			}
		}
		if (base64) {
			// Percent escapes are undone before Base64 decoding, because Base64 text in a URL may
			// itself be percent-escaped.
			content = Base64.decodeBase64(percentDecode(data));
		} else {
			content = percentDecode(data);
		}
		connected = true;
	}

	/**
	 * %XX 还原为字节，其他字符按ISO-8859-1取字节('+'保持不变)
	 */
	private static byte[] percentDecode(String data) throws IOException {
		try {
			// '+' is rewritten to %2B so URLDecoder keeps it as '+' instead of turning it into a
			// space, since '+' is a valid Base64 character. ISO-8859-1 maps chars 0-255 one to one
			// onto bytes, so decoded bytes come back unchanged, for example "a%20b" yields bytes
			// 0x61 0x20 0x62.
			return URLDecoder.decode(data.replace("+", "%2B"), "ISO-8859-1").getBytes("ISO-8859-1");
		} catch (IllegalArgumentException e) {
			throw new IOException("data地址的内容无法解码", e);
		}
	}

	public InputStream getInputStream() throws IOException {
		// Each call returns a new stream over the same decoded bytes.
		connect();
		return new ByteArrayInputStream(content);
	}

	/**
	 * 媒体类型及字符集，地址不合法时为null
	 */
	public String getContentType() {
		// Exceptions cannot be thrown from this override, so a parse failure is reported as null.
		try {
			connect();
		} catch (IOException e) {
			return null;
		}
		return mediaType + ";charset=" + charset;
	}

	/**
	 * 数据字节数，地址不合法时为-1
	 */
	public int getContentLength() {
		try {
			connect();
		} catch (IOException e) {
			return -1;
		}
		// content is non-null here because connect() either assigns it or throws.
		return content.length;
	}
}
