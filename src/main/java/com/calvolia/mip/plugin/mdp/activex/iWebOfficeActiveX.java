/*
 * Turns each parameter value into GBK bytes and then into BASE64 text over a configurable
 * 65-character table whose last character is the pad.
 */
package com.calvolia.mip.plugin.mdp.activex;

import java.io.UnsupportedEncodingException;

/**
 * iWebOffice 文档服务器(DBSTEP 协议)的参数编码：每个参数值按 iWebOffice 的方式做 BASE64 编码，
 * 编码表就是配置的 iWebOfficeKey(64 个字符，可带第 65 个字符作为补位符)；key 为空时使用标准 BASE64 表。
 * 报文头(DBSTEP V3.0 与各段长度)由调用方拼装。
 */
public class iWebOfficeActiveX {
	private static final String DEFAULT_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	/** iWebOffice 服务端使用的字符集 */
	private static final String CHARSET = "GBK";

	private String table;

	public iWebOfficeActiveX(String base64key) {
		// A key of exactly 64 characters gets "=" added as the pad. A longer key uses its own 65th
		// character as the pad, and any characters after that are never read.
		if (base64key == null || base64key.length() < 64)
			table = DEFAULT_TABLE;
		else if (base64key.length() == 64)
			table = base64key + "=";
		else
			table = base64key;
	}

	/**
	 * 用 key 的编码表对参数值做 BASE64 编码
	 */
	public String encode(String value) {
		if (value == null)
			return "";
		byte[] data;
		try {
			data = value.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			data = value.getBytes();
		}
		char pad = table.charAt(64);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i += 3) {
			// Masking with 0xff turns signed bytes into the range 0–255. Without it, a GBK byte
			// such as 0xB0 would read as -80, and the shift would give a negative table index.
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			sb.append(table.charAt(b0 >> 2));
			sb.append(table.charAt(((b0 & 0x03) << 4) | (b1 >> 4)));
			// A short final group is padded. For example, one leftover byte 0x4D gives indexes 19
			// and 16 followed by two pad characters, which is "TQ==" with the default table.
			sb.append(i + 1 < data.length ? table.charAt(((b1 & 0x0f) << 2) | (b2 >> 6)) : pad);
			sb.append(i + 2 < data.length ? table.charAt(b2 & 0x3f) : pad);
		}
		return sb.toString();
	}
}
