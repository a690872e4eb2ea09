/*
 * Parses cookie expiry dates by trying a list of date patterns, and measures the seconds that have
 * passed since a start time.
 */
package com.calvolia.mip.plugin.mdp.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * cookie的expires可能使用的日期格式(RFC 1123、RFC 1036、ANSI C asctime 以及常见的变体)
	 */
	private static final String[] COOKIE_DATE_PATTERNS = new String[] {
		"EEE, dd MMM yyyy HH:mm:ss zzz",
		"EEE, dd-MMM-yyyy HH:mm:ss zzz",
		"EEE, dd-MMM-yy HH:mm:ss zzz",
		"EEEE, dd-MMM-yy HH:mm:ss zzz",
		"EEE MMM d HH:mm:ss yyyy",
		"EEE, dd MMM yyyy HH:mm:ss Z",
		"EEE, dd-MMM-yyyy HH-mm-ss zzz",
		"EEE, dd MMM yy HH:mm:ss zzz",
		"EEE dd-MMM-yyyy HH:mm:ss zzz",
		"EEE dd MMM yyyy HH:mm:ss zzz"
	};

	/**
	 * 解析cookie的expires日期，如 "Wed, 09 Jun 2021 10:18:14 GMT"。
	 * 不带时区的格式按GMT解释。
	 * 
	 * @param dateValue 日期文本，两端可带引号
	 * @return 日期
	 * @throws ParseException 所有格式都解析不了时
	 */
	public static Date parseDate(String dateValue) throws ParseException {
		if (dateValue == null) {
			throw new ParseException("日期为空", 0);
		}
		String text = dateValue.trim();
		// One matching pair of surrounding quotes, single or double, is removed; a lone quote at
		// one end is kept.
		if (text.length() > 1 && text.startsWith("'") && text.endsWith("'")) {
			text = text.substring(1, text.length() - 1);
		} else if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
			text = text.substring(1, text.length() - 1);
		}
		for (String pattern : COOKIE_DATE_PATTERNS) {
			// Locale.US fixes the English day and month names, GMT applies to patterns without a
			// zone, and strict parsing rejects values such as day 32.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(text, pos);
			// A pattern is accepted only if it consumed the whole text, so a pattern that matches
			// just a prefix does not win; patterns are tried in array order.
			if (date != null && pos.getIndex() == text.length()) {
				return date;
			}
		}
		throw new ParseException("无法解析的日期：" + dateValue, 0);
	}

	/**
	 * 从开始时间到现在经过的秒数，精确到毫秒，如 1.005
	 * 
	 * @param start 开始时间(System.currentTimeMillis())
	 * @return 秒数
	 */
	public static double getDateCount(long start) {
		// For example, a start taken 1005 ms ago gives 1.005; dividing by 1000.0 keeps the
		// fraction.
		return (System.currentTimeMillis() - start) / 1000.0;
	}
}
