/*
 * Packs ints into big-endian bytes by shifting and truncating casts; 258 gives 00 00 01 02 from
 * int2byte and 01 02 from int2byte2.
 */
package com.calvolia.framework.util;

/**
 * 整数与网络字节序(高位在前)字节数组的转换
 */
public class TypeUtils {

	/**
	 * int转4字节，高位在前
	 */
	public static byte[] int2byte(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/**
	 * int的低16位转2字节，高位在前
	 */
	public static byte[] int2byte2(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}
}
