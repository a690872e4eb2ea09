/*
 * encrypt zero-fills and enciphers, while decrypt only deciphers and returns the zero fill
 * untouched. Both build the key through toKey and take a fresh Cipher on each call, so no state is
 * shared between calls.
 */
package com.calvolia.mip.socket.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode with zero padding. The plain text is filled with zero bytes up to a multiple
 * of 32 bytes (the length DataPackageOut announces for encrypted files), so a decrypted text may
 * end in zero bytes, which the callers trim. The session key of the S commands is the 32-byte
 * key made by RSACrypto.keyMix (AES-256); stored passwords use 16-byte keys (AES-128). A key of
 * any other length is filled with zero bytes up to 16, 24 or 32 bytes, or cut to 32.
 */
public class AESCrypto {

	private static final String TRANSFORMATION = "AES/ECB/NoPadding";

	private static final int PAD = 32;

	public static byte[] encrypt(byte[] key, byte[] plainText) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		int length = plainText.length;
		if (length % PAD != 0) {
			// Rounds up to the next multiple of 32: 33 bytes become 64 and 32 stay 32. An empty
			// input stays 0 bytes and encrypts to an empty array.
			length = (length / PAD + 1) * PAD;
		}
		byte[] padded = new byte[length];
		System.arraycopy(plainText, 0, padded, 0, plainText.length);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
		return cipher.doFinal(padded);
	}

	public static byte[] decrypt(byte[] key, byte[] cipherText) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, toKey(key));
		// The input length must be a multiple of the 16-byte AES block, or doFinal throws
		// IllegalBlockSizeException.
		return cipher.doFinal(cipherText);
	}

	private static SecretKeySpec toKey(byte[] key) throws InvalidKeyException {
		if (key == null) {
			throw new InvalidKeyException("no AES key");
		}
		int size;
		// Example: a 20-byte key is copied into 24 bytes followed by four zero bytes, and a
		// 40-byte key keeps only its first 32 bytes.
		if (key.length <= 16) {
			size = 16;
		} else if (key.length <= 24) {
			size = 24;
		} else {
			size = 32;
		}
		byte[] raw = new byte[size];
		System.arraycopy(key, 0, raw, 0, Math.min(key.length, size));
		return new SecretKeySpec(raw, "AES");
	}

}
