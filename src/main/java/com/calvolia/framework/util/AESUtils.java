/*
 * Reads an encrypted stream fully into memory, decrypts it in one step with AES in ECB mode and
 * PKCS5 padding, and returns the plaintext as an in-memory stream. Any failure is logged and gives
 * null.
 */
package com.calvolia.framework.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * AES(AES/ECB/PKCS5Padding)解密加密过的资源文件
 */
public class AESUtils {
	private static Logger log = Logger.getLogger(AESUtils.class);

	/**
	 * 读完并关闭in，用key(UTF-8字节，16/24/32字节)解密，返回明文流；失败返回null
	 */
	public static InputStream decrypt(InputStream in, String key) {
		try {
			byte[] data;
			try {
				data = IOUtils.toByteArray(in);
			} finally {
				// The input stream is closed even when reading fails, and always before decryption
				// starts.
				in.close();
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 bytes are used directly as the AES key, so a key of any other byte
			// length fails at init and yields null.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
			return new ByteArrayInputStream(cipher.doFinal(data));
		} catch (IOException e) {
			log.error("读取加密文件失败", e);
		} catch (Exception e) {
			log.error("解密失败", e);
		}
		return null;
	}
}
