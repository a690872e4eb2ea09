/*
 * Thin wrappers over java.util.Base64 that turn the decoder's IllegalArgumentException into an
 * IOException.
 */
package com.calvolia.framework.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Base64编码解码，与 java.util.Base64 一致：编码不换行；解码忽略换行等非Base64字符
 */
public class Base64Helper {

	public static String base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * @throws IOException 不是合法的Base64内容
	 */
	public static byte[] base64Decode(String data) throws IOException {
		try {
			// A null string is not caught here and ends in a NullPointerException.
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * 解码后按charset转为字符串
	 */
	public static String base64Decode(String data, Charset charset) throws IOException {
		return new String(base64Decode(data), charset);
	}
}
