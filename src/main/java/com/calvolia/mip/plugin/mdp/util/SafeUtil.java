/*
 * Decodes a Base64 password and AES-decrypts it with a key fixed in the code, trimming whitespace
 * from the UTF-8 result.
 */
package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.socket.crypto.AESCrypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SafeUtil {
	public static String DecryptPassword(String password) {
		String key = "REPLACE_ME_KEY16";
		try {
			password = new String(AESCrypto.decrypt(key.getBytes(), Base64Helper.base64Decode(password)), "utf-8").trim();
		} catch (InvalidKeyException  e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		}
		// Any decoding or decryption failure leaves password as passed, so the ciphertext comes
		// back unchanged rather than raising an error.
		return password;
	}
	
}
