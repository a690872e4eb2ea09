/*
 * Encrypts and decrypts bytes and strings with DES under one key that is fixed when the class
 * loads, and converts ciphertext to and from lowercase hex text. A static initializer builds one
 * shared encrypt cipher and one shared decrypt cipher from the default key through getKey. The
 * string methods chain these steps: string bytes, then cipher, then hex, and the reverse for
 * decryption. Each shared cipher is locked during use because Cipher objects keep internal state
 * between calls.
 */
package com.calvolia.mip.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil
{

	private static String strDefaultKey = "CHANGEME";

	private static Cipher encryptCipher = null;

	private static Cipher decryptCipher = null;

	/**
	 * If initialization throws one of the caught exceptions, the trace is printed and the ciphers
	 * stay null, so a later encrypt or decrypt call throws when it tries to lock them.
	 */
	static

	{

		try
		{

			Key key = getKey(strDefaultKey.getBytes());

			encryptCipher = Cipher.getInstance("DES");

			encryptCipher.init(Cipher.ENCRYPT_MODE, key);

			decryptCipher = Cipher.getInstance("DES");

			decryptCipher.init(Cipher.DECRYPT_MODE, key);

		}

		catch (InvalidKeyException e)

		{

			e.printStackTrace();

		}

		catch (NoSuchAlgorithmException e)

		{

			e.printStackTrace();

		} catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Each byte becomes exactly two hex digits. A negative byte is lifted into 0..255 and a value
	 * below 16 gets a leading zero, so -1 becomes 255 and then "ff", and 10 becomes "0a".
	 */
	public static String byteArr2HexStr(byte[] byteArr)

	{

		int byteLen = byteArr.length;

		StringBuffer sb = new StringBuffer(byteLen * 2);

		for (int i = 0; i < byteLen; i++)

		{

			int intTem = byteArr[i];

			if (intTem < 0)

			{

				intTem += 256;

			}

			if (intTem < 16)

			{

				sb.append("0");

			}

			sb.append(Integer.toString(intTem, 16));

		}

		return sb.toString();

	}

	/**
	 * Reverses byteArr2HexStr by parsing each pair of characters as one base-16 value, so "ff"
	 * gives 255, which is cast to -1. The input must have an even length, because the
	 * two-character read at the last index would run past the end of an odd-length string.
	 */
	public static byte[] hexStr2ByteArr(String hexStr)

	{

		byte[] byteArr = hexStr.getBytes();

		int byteLen = byteArr.length;

		byte[] arrOut = new byte[byteLen / 2];

		for (int i = 0; i < byteLen; i = i + 2)

		{

			String strTem = new String(byteArr, i, 2);

			arrOut[i / 2] = (byte) Integer.parseInt(strTem, 16);

		}

		return arrOut;

	}

	/**
	 * Always builds an 8-byte DES key: shorter input is padded with zero bytes, and longer input
	 * is cut after its eighth byte.
	 */
	private static Key getKey(byte[] byteArr)

	{

		byte[] byteTmp = new byte[8];

		for (int i = 0; i < byteArr.length && i < byteTmp.length; i++)

		{

			byteTmp[i] = byteArr[i];

		}

		Key key = new SecretKeySpec(byteTmp, "DES");

		return key;

	}

	public static byte[] encrypt(byte[] byteS) throws Exception

	{

		byte[] byteFina;

		// doFinal resets the shared cipher for its next use, so concurrent callers must not
		// interleave on it.
		synchronized (encryptCipher)
		{
			byteFina = encryptCipher.doFinal(byteS);
		}

		return byteFina;

	}

	public static String encrypt(String str) throws Exception

	{
		byte[] byteFina;

		synchronized (encryptCipher)
		{
			byteFina = encryptCipher.doFinal(str.getBytes());
		}

		return byteArr2HexStr(byteFina);

	}

	public static byte[] decrypt(byte[] byteD) throws Exception

	{

		byte[] byteFina;

		synchronized (decryptCipher)
		{
			byteFina = decryptCipher.doFinal(byteD);
		}

		return byteFina;

	}

	public static String decrypt(String str) throws Exception

	{

		// The argument must be the hex form produced by encrypt(String). Both directions use the
		// platform default charset for the text bytes.
		byte[] byteD = hexStr2ByteArr(str);

		byte[] byteFina = decrypt(byteD);

		String strDe = new String(byteFina);

		return strDe;

	}

}
