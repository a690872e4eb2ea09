/*
 * Computes MD5 digests of UTF-8 text or of a file's bytes and renders the 16-byte result either as
 * Base64 through Base64Helper or as hex through StringHelper.toHexString. A new MessageDigest is
 * taken for every call, because digest instances keep state and must not be shared between
 * threads.
 */
package com.calvolia.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/**
 * MD5摘要。generateMD5/getFileMD5 给出摘要的Base64；generateMD5HexString/getFileMD52 给出小写十六进制。
 * 字符串按UTF-8取字节。
 */
public class MD5Helper {
	private static Logger log = Logger.getLogger(MD5Helper.class);

	/**
	 * 字符串MD5摘要的Base64
	 */
	public static String generateMD5(String text) {
		// The 16 digest bytes give a 24-character Base64 string ending in ==.
		return Base64Helper.base64Encode(digest(text));
	}

	/**
	 * 字符串MD5摘要的小写十六进制(32位)
	 */
	public static String generateMD5HexString(String text) {
		return StringHelper.toHexString(digest(text));
	}

	/**
	 * 文件内容MD5摘要的Base64
	 */
	public static String getFileMD5(File file) throws IOException {
		return Base64Helper.base64Encode(digest(file));
	}

	/**
	 * 文件内容MD5摘要的小写十六进制(32位)
	 */
	public static String getFileMD52(File file) throws IOException {
		return StringHelper.toHexString(digest(file));
	}

	/**
	 * Every Java platform must provide MD5, so this branch only converts the checked exception
	 * into an unchecked one.
	 */
	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			log.error("", e);
			throw new IllegalStateException(e);
		}
	}

	private static byte[] digest(String text) {
		try {
			return newDigest().digest(text.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] digest(File file) throws IOException {
		MessageDigest md5 = newDigest();
		InputStream in = new FileInputStream(file);
		try {
			// Reads the file in 8 KB blocks so large files are not held in memory; the finally
			// block closes the stream even when reading fails.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md5.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return md5.digest();
	}
}
