/*
 * Stand-in for com.calvolia.wireless.sms.util.TypeConvert of the carriers' SMS gateway client
 * library: byte/number/hex conversions, big-endian (network order) as the gateway protocols use.
 */
package com.calvolia.wireless.sms.util;

import java.math.BigInteger;

public class TypeConvert {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** Upper-case hex, two characters a byte, no separators. */
	public static String byteArrayToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(HEX[(x >> 4) & 0x0f]).append(HEX[x & 0x0f]);
		}
		return sb.toString();
	}

	/** The bytes of a hex string (two characters a byte). */
	public static byte[] toBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/** The number a big-endian byte id stands for, of any length (SGIP's 12-byte ids included). */
	public static BigInteger byte2long(byte[] b) {
		return new BigInteger(b);
	}

	/** i as 4 bytes. */
	public static byte[] int2byte(int i) {
		return new byte[] { (byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i };
	}

	/** The low 16 bits of i as 2 bytes. */
	public static byte[] int2byte2(int i) {
		return new byte[] { (byte) (i >>> 8), (byte) i };
	}
}
