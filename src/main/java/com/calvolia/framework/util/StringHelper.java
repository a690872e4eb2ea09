package com.calvolia.framework.util;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringHelper {
	private static final Pattern EMAIL = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 把text中所有的from按字面替换为to
	 */
	public static String replace(String text, String from, String to) {
		// Returns text unchanged when any argument is null or from is empty, since String.replace
		// with an empty target would insert to between every character.
		if (text == null || from == null || from.length() == 0 || to == null) {
			return text;
		}
		return text.replace(from, to);
	}

	/**
	 * 32位十六进制UUID(不含"-")
	 */
	public static String UUIDHexGenerator() {
		// The 36-character UUID form minus its four dashes leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 是否为Email地址
	 */
	public static boolean isEmail(String email) {
		if (email == null) {
			return false;
		}
		// Surrounding whitespace is ignored; the pattern needs a dot in the part after @, so a
		// domain without a dot fails.
		return EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 是否为手机号码：去掉首尾空白及"+86"或"86"前缀后为以1开头的11位数字
	 */
	public static boolean isMobile(String mobile) {
		if (mobile == null) {
			return false;
		}
		mobile = mobile.trim();
		if (mobile.startsWith("+86")) {
			mobile = mobile.substring(3);
		}
		// Stripping 86 never harms a bare number, because the remaining text must start with 1;
		// "+86" followed by an 11-digit mobile number reduces to those 11 digits.
		if (mobile.startsWith("86")) {
			mobile = mobile.substring(2);
		}
		return MOBILE.matcher(mobile).matches();
	}

	/**
	 * 字节数组转为小写十六进制字符串
	 */
	public static String toHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// The shift sign-extends negative bytes, so the mask keeps only the high nibble; byte
			// -1 gives "ff".
			sb.append(HEX[(bytes[i] >> 4) & 0x0f]);
			sb.append(HEX[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 把 \\uXXXX 形式的转义还原为字符，其余内容不变
	 */
	public static String ascii2native(String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = UNICODE.matcher(text);
		StringBuffer sb = new StringBuffer(text.length());
		while (matcher.find()) {
			// Four hex digits become one UTF-16 char; quoteReplacement keeps a resulting $ or
			// backslash from being read as a group reference.
			char c = (char) Integer.parseInt(matcher.group(1), 16);
			matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
