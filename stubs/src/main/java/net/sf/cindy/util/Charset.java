/*
 * Stand-in for net.sf.cindy.util.Charset of the Cindy NIO library (not served by Maven Central):
 * the charset ByteArrayBuffer.getString decodes with. The code uses UTF8 only.
 */
package net.sf.cindy.util;

public class Charset {

	public static final Charset UTF8 = new Charset(java.nio.charset.StandardCharsets.UTF_8);

	private final java.nio.charset.Charset charset;

	private Charset(java.nio.charset.Charset charset) {
		this.charset = charset;
	}

	public String decode(byte[] bytes) {
		return new String(bytes, charset);
	}

}
