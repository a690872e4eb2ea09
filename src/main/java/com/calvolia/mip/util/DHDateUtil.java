/*
 * Static date helpers over SimpleDateFormat and Calendar. Every call builds its own formatter or
 * calendar, so calls share no formatter state and can run from several threads.
 */
package com.calvolia.mip.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Date helpers.
 */
public class DHDateUtil {

	private static Logger log = Logger.getLogger(DHDateUtil.class);

	public static Date getNow() {
		return new Date();
	}

	/**
	 * The date that the text gives in that pattern, or null when it does not match.
	 */
	public static Date parse(String strDate, String pattern) {
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
			// rolls over into the next year instead of failing.
			return new SimpleDateFormat(pattern).parse(strDate);
		} catch (ParseException e) {
			log.error("cannot parse date " + strDate + " as " + pattern, e);
			return null;
		}
	}

	public static String getDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Now plus the given number of days.
	 */
	public static Date addDays(int days) {
		Calendar cal = Calendar.getInstance();
		// A negative count goes back in time; the time of day of now is kept.
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * Calendar days from the second date to the first, times of day left out: positive when the
	 * first is later, 0 on the same day.
	 */
	public static long diffDays(Date date1, Date date2) {
		// Dividing by a day's milliseconds as a double and rounding absorbs daylight saving days.
		// For example, a 23-hour day gives 0.958, which rounds to 1.
		return Math.round((startOfDay(date1) - startOfDay(date2)) / (24 * 60 * 60 * 1000d));
	}

	private static long startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
