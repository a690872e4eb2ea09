/*
 * Normalizes date and time values in an XML document whose root is msc. Each date_time element
 * gets its value rewritten into a text shape chosen by its mode attribute, and its name prefixed
 * with that mode. handleDateTime walks the elements and passes any explicit value to
 * getValidateDateByCalendar. That method uses parserStringToCalendar to lay the parsed fields over
 * the current time, then formats the result. getValidateDateByRegex reaches the same shapes by
 * pattern matching with the p_ constants, filling missing parts from the clock; the modes time,
 * longtime, datetime, longdatetime and date select the shape, and any other mode is treated like
 * date.
 */
package com.calvolia.mip.plugin.wap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class WapDateTimeUtil {

	/*
	 * 
	 * 处理日期类型
	 * 
	 * 当没有date_time值后当前时间时，mode生效，比如：
	 * 当前时间为2008-01-01 17:06:40
	 * <date_time mode="date" name="startDate" value="2008-01-01"/>
	 * <date_time mode="date" name="endDate" value="now"/>
	 * <date_time mode="time" name="startTime" value="now"/>
	 * <date_time mode="time" name="endTime"/>
	 * <date_time mode="datetime" name="startDateTime" value="now"/>
	 * <date_time mode="datetime" name="endDateTime"/>
	 * 则输出：
	 * <date_time mode="date" name="MSCDATE_date_startDate" value="2008-01-01"/>
	 * <date_time mode="date" name="MSCDATE_date_endDate" value="2008-01-01"/>
	 * <date_time mode="time" name="MSCDATE_time_startTime" value="17:06"/>
	 * <date_time mode="time" name="MSCDATE_time_endTime" value="17:06"/>
	 * <date_time mode="datetime" name="MSCDATE_datetime_startDateTime" value="2008-01-01 17:06"/>
	 * <date_time mode="datetime" name="MSCDATE_datetime_endDateTime" value="2008-01-01 17:06"/>
	 * 
	 * 
	 * 可以赋值，如：
	 * <date_time mode="date" name="startDate" value="2008-02-12"/>
	 * <date_time mode="time" name="startTime" value="17:02"/>
	 * <date_time mode="datetime" name="startDateTime" value="2008-02-12 17:02"/>
	 * 
	 * */
	public static Document handleDateTime(Document docMsc) {
		
		// Null comes back as null, and a document whose root is not named msc comes back
		// unchanged.
		if (docMsc == null)
			return docMsc;
		
		// 如果根节点不是msc，则直接返回
		if (!docMsc.getRootElement().getName().equals("msc"))
			return docMsc;
		
		// The XPath //date_time selects these elements at any depth, not only children of the
		// root, so the cast to Element below holds for every node.
		List<Node> listDateTime = docMsc.selectNodes("//date_time");
		if (listDateTime != null && listDateTime.size() > 0) {
			
			String formatDateTime = "yyyy-MM-dd HH:mm:ss";
			
			SimpleDateFormat sdfDateTime = new SimpleDateFormat(formatDateTime);
			// The clock is read once before the loop, so every element filled from "now" in one
			// call gets the same instant, e.g. 2008-01-01 17:06:40.
			String nowDate = sdfDateTime.format(new Date());
			Element elemDateTime = null;
			String value = null;
			String mode = "date";
			String name = null;
			for (Node node : listDateTime) {
				elemDateTime = (Element)node;
				value = elemDateTime.attributeValue("value");
				mode = elemDateTime.attributeValue("mode");
				name = elemDateTime.attributeValue("name");
				// A missing or empty mode falls back to date, both for the name prefix and for
				// choosing the output shape.
				if (StringUtils.isEmpty(mode)) {
					mode = "date";
				}
				// The prefix uses the mode as written, so mode="foo" with name="x" becomes
				// MSCDATE_foo_x even though its value is shaped like a date.
				if (name != null) {
					name = new StringBuilder("MSCDATE_").append(mode).append("_").append(name).toString();
				}
				
				// An empty value, or the word now in any letter case, takes the current time; each
				// branch slices the shared yyyy-MM-dd HH:mm:ss string instead of formatting again.
				if (StringUtils.isEmpty(value) || value.equalsIgnoreCase("now")) {
					if (mode.equals("time")) {
						// For 2008-01-01 17:06:40 this keeps 17:06:40, then the next line cuts at
						// the last colon to drop the seconds, giving 17:06.
						value = nowDate.substring(nowDate.indexOf(" ")+1);
						value = value.substring(0, value.lastIndexOf(":"));
					}
					else if (mode.equals("longtime")) {
						value = nowDate.substring(nowDate.indexOf(" ")+1);
					}
					else if (mode.equals("datetime")) {
						// Cutting at the last colon drops only the seconds, giving 2008-01-01
						// 17:06.
						value = nowDate.substring(0, nowDate.lastIndexOf(":"));
					}
					else if (mode.equals("longdatetime")) {
						value = nowDate;
					}
					else {
						// Any mode other than the four above keeps the text before the space,
						// giving 2008-01-01.
						value = nowDate.substring(0, nowDate.indexOf(" "));
					}
				}
				else {
					// An explicit value is parsed and reformatted, so 2008-2-5 in date mode comes
					// back zero-padded as 2008-02-05.
					value = getValidateDateByCalendar(mode, value);
				}
				// Existing attributes are overwritten in place on the same document that is
				// returned.
				elemDateTime.addAttribute("value", value);
				elemDateTime.addAttribute("name", name);
				
				node = null;
				elemDateTime = null;
				value = null;
				name = null;
			}
			sdfDateTime = null;
			nowDate = null;
			elemDateTime = null;
			value = null;
			mode = null;
		}
		listDateTime = null;
		return docMsc;
	}
	
	/**
	 * Starts from the current time and overwrites only the fields the text supplies, so anything
	 * missing or unparseable keeps its current value. The first test that holds picks the shape: a
	 * space means date plus time, otherwise a hyphen means date only, otherwise a colon means time
	 * only. Text with none of these returns the current time, and value must be non-null.
	 */
	public static Calendar parserStringToCalendar(String value) {
		Calendar dateNow = Calendar.getInstance();
		
		if (value.indexOf(" ") > -1) {
			// Because a space is present, arr always has at least two entries, e.g. 2008-02-12
			// 17:02 gives 2008-02-12 and 17:02.
			String[] arr = value.split(" ", -1);
			String[] arrDate = arr[0].split("-");
			String[] arrTime = arr[1].split(":");
			
			try {
				// Calendar months count from zero, hence the minus one: 2008-02-12 sets year 2008,
				// month index 1, day 12. The default Calendar is lenient, so 2008-02-30 rolls over
				// to March 1 instead of failing.
				dateNow.set(Integer.parseInt(arrDate[0]), Integer.parseInt(arrDate[1])-1, Integer.parseInt(arrDate[2]));
			} catch (Exception e1) {}
			
			// Date and time sit in separate try blocks, so a bad date part does not stop the time
			// part from applying; within one block, fields set before a parse failure stay set.
			try {
				dateNow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arrTime[0]));
				dateNow.set(Calendar.MINUTE, Integer.parseInt(arrTime[1]));
				// Seconds are set only when three parts are given, so with 17:02 the seconds stay
				// those of the current time.
				if (arrTime.length == 3)
					dateNow.set(Calendar.SECOND, Integer.parseInt(arrTime[2]));
			} catch (Exception e1) {}
			
		}
		else if (value.indexOf("-") > -1) {
			String[] arrDate = value.split("-");
			try {
				dateNow.set(Integer.parseInt(arrDate[0]), Integer.parseInt(arrDate[1])-1, Integer.parseInt(arrDate[2]));
			} catch (Exception e1) {}
		}
		else if (value.indexOf(":") > -1) {
			String[] arrTime = value.split(":");
			try {
				dateNow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arrTime[0]));
				dateNow.set(Calendar.MINUTE, Integer.parseInt(arrTime[1]));
				if (arrTime.length == 3)
					dateNow.set(Calendar.SECOND, Integer.parseInt(arrTime[2]));
			} catch (Exception e1) {}
		}
		
		return dateNow;
	}
	
	/**
	 * Lays value over the current time and formats it in the shape of mode. For example, mode time
	 * with 2008-02-12 17:02 gives 17:02, while mode date with 17:02 gives today's date, because
	 * only the time fields were set.
	 */
	public static String getValidateDateByCalendar(String mode, String value) {
		
		Calendar dateNow = parserStringToCalendar(value);
		
		String p_getDate = "yyyy-MM-dd";
		
		// Unrecognized modes keep the yyyy-MM-dd default.
		if (mode.equals("time"))
			p_getDate = "HH:mm";
		else if (mode.equals("longtime"))
			p_getDate = "HH:mm:ss";
		else if (mode.equals("datetime"))
			p_getDate = "yyyy-MM-dd HH:mm";
		else if (mode.equals("longdatetime")) 
			p_getDate = "yyyy-MM-dd HH:mm:ss";
		
		
		SimpleDateFormat sdfDate = new SimpleDateFormat(p_getDate);
		return sdfDate.format(dateNow.getTime());
		
	}
	
	
	
	/**
	 * Finds a date or time inside value with the p_ patterns and reshapes it to the mode, trying
	 * richer shapes before poorer ones and returning on the first find. Parts the match lacks come
	 * from the current time, and with no match at all the whole result comes from the clock.
	 * Values taken from Calendar fields are joined without zero padding, so 09:05 becomes 9:5;
	 * mode and value must be non-null.
	 */
	public static String getValidateDateByRegex(String mode, String value) {
		String retValue = null;
		
		Calendar dateNow = Calendar.getInstance();
		Pattern pattern = null;
		Matcher m = null;
		
		if (mode.equals("time")) {
			// find searches anywhere in the text rather than matching all of it, so surrounding
			// characters are ignored.
			pattern = Pattern.compile(p_longdatetime, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			
			if (m.find()) {
				retValue = m.group(0);

				//截掉日期和秒
				retValue = retValue.substring(retValue.indexOf(" ")+1);
				retValue = retValue.substring(0, retValue.lastIndexOf(":"));
				return retValue;
			}
			
			pattern = Pattern.compile(p_datetime, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				retValue = retValue.substring(retValue.indexOf(" ")+1);
				return retValue;
			}
			
			pattern = Pattern.compile(p_longtime, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				// A bare 17:02:33 is cut at its last colon to 17:02.
				retValue = retValue.substring(0, retValue.lastIndexOf(":"));
				return retValue;
			}
			
			pattern = Pattern.compile(p_time, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				return retValue;
			}
		}
		else if (mode.equals("longtime")) {
			pattern = Pattern.compile(p_longdatetime, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			
			if (m.find()) {
				retValue = m.group(0);
				//截掉日期
				retValue = retValue.substring(retValue.indexOf(" ")+1);
				return retValue;
			}
			// p_longtime must come before p_time here, because p_time would also find 17:02 inside
			// 17:02:33, and the seconds would then be replaced by the current ones.
			pattern = Pattern.compile(p_longtime, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				return retValue;
			}
			pattern = Pattern.compile(p_time, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				// A match without seconds gets the current second appended unpadded, e.g. 17:02 at
				// second 7 becomes 17:02:7.
				retValue = retValue + ":" + dateNow.get(Calendar.SECOND);
				return retValue;
			}
		}
		else if (mode.equals("datetime")) {
			pattern = Pattern.compile(p_longdatetime, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			
			if (m.find()) {
				retValue = m.group(0);
				retValue = retValue.substring(0, retValue.lastIndexOf(":"));
				return retValue;
			}
			
			pattern = Pattern.compile(p_datetime, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				return retValue;
			}
			
			pattern = Pattern.compile(p_date, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				// A bare date gets the current hour and minute, e.g. 2008-02-12 at 09:05 becomes
				// 2008-02-12 9:5.
				retValue = retValue + " " + dateNow.get(Calendar.HOUR_OF_DAY) + ":" + dateNow.get(Calendar.MINUTE);
				return retValue;
			}
			
			pattern = Pattern.compile(p_time, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				// A bare time gets today's date in front; Calendar months are zero-based, hence
				// the plus one.
				retValue = dateNow.get(Calendar.YEAR) + "-" + (dateNow.get(Calendar.MONTH) + 1) + "-" + dateNow.get(Calendar.DAY_OF_MONTH) + " " + retValue;
				return retValue;
			}
		}
		else if (mode.equals("longdatetime")) {
			pattern = Pattern.compile(p_longdatetime, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				return retValue;
			}
			
			pattern = Pattern.compile(p_longtime, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				retValue = dateNow.get(Calendar.YEAR) + "-" + (dateNow.get(Calendar.MONTH) + 1) + "-" + dateNow.get(Calendar.DAY_OF_MONTH) + " " + retValue;
				return retValue;
			}
			
			pattern = Pattern.compile(p_datetime, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			
			if (m.find()) {
				retValue = m.group(0);
				// A date and time without seconds gets the current second appended, unpadded.
				retValue = retValue + ":" + dateNow.get(Calendar.SECOND);
				return retValue;
			}
			
			pattern = Pattern.compile(p_date, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				retValue = retValue + " " + dateNow.get(Calendar.HOUR_OF_DAY) + ":" + dateNow.get(Calendar.MINUTE) + ":" + dateNow.get(Calendar.SECOND);
				return retValue;
			}
			
			pattern = Pattern.compile(p_time, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				retValue = dateNow.get(Calendar.YEAR) + "-" + (dateNow.get(Calendar.MONTH) + 1) + "-" + dateNow.get(Calendar.DAY_OF_MONTH) + " " + retValue;
				return retValue;
			}
		}
		else {
			pattern = Pattern.compile(p_datetime, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				retValue = retValue.substring(0, retValue.indexOf(" "));
				return retValue;
			}
			
			pattern = Pattern.compile(p_date, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE );
			m = pattern.matcher(value);
			if (m.find()) {
				retValue = m.group(0);
				return retValue;
			}
		}
		
		// Reached only when no pattern was found; the result is the current time in the mode's
		// shape, unpadded.
		if (mode.equals("time")) {
			return dateNow.get(Calendar.HOUR_OF_DAY) + ":" + dateNow.get(Calendar.MINUTE);
		}
		else if (mode.equals("longtime")) {
			return dateNow.get(Calendar.HOUR_OF_DAY) + ":" + dateNow.get(Calendar.MINUTE) + ":" + dateNow.get(Calendar.SECOND);
		}
		else if (mode.equals("datetime")) {
			return dateNow.get(Calendar.YEAR) + "-" +
			(dateNow.get(Calendar.MONTH) + 1) + "-" +
			dateNow.get(Calendar.DAY_OF_MONTH) + " " +
			dateNow.get(Calendar.HOUR_OF_DAY) + ":" + dateNow.get(Calendar.MINUTE);
		}
		else if (mode.equals("longdatetime")) {
			return dateNow.get(Calendar.YEAR) + "-" +
			(dateNow.get(Calendar.MONTH) + 1) + "-" +
			dateNow.get(Calendar.DAY_OF_MONTH) + " " +
			dateNow.get(Calendar.HOUR_OF_DAY) + ":" + dateNow.get(Calendar.MINUTE) + ":" + dateNow.get(Calendar.SECOND);
		}
		else {
			// Date mode and any unrecognized mode fall back to today's date, e.g. 2008-2-5.
			return dateNow.get(Calendar.YEAR) + "-" +
			(dateNow.get(Calendar.MONTH) + 1) + "-" +
			dateNow.get(Calendar.DAY_OF_MONTH);
		}
	}
	
	
	/**
	 * Holds the same five patterns as the named constants below, in the order p_longtime, p_time,
	 * p_datetime, p_longdatetime, p_date.
	 */
	public static final String[] p = {
		"((([0-1]?[0-9])|(2[0-3])):[0-5]?[0-9]:[0-5]?[0-9])",
		"((([0-1]?[0-9])|(2[0-3])):[0-5]?[0-9])",
		"([0-9][0-9][0-9][0-9]-((0?[1-9])|(1[0-2]))-(([0-3][0-9])|[1-9])\\s(([0-1]?[0-9])|(2[0-3])):[0-5]?[0-9])",
		"([0-9][0-9][0-9][0-9]-((0?[1-9])|(1[0-2]))-(([0-3][0-9])|[1-9])\\s(([0-1]?[0-9])|(2[0-3])):[0-5]?[0-9]:[0-5]?[0-9])",
		"([0-9][0-9][0-9][0-9]-((0?[1-9])|(1[0-2]))-(([0-3][0-9])|[1-9]))",
		};
	
	/**
	 * Hours accept 0 to 23 and minutes and seconds 0 to 59, each with an optional leading digit,
	 * so 7:5:9 and 07:05:09 both match.
	 */
	public static final String p_longtime = "((([0-1]?[0-9])|(2[0-3])):[0-5]?[0-9]:[0-5]?[0-9])";
	public static final String p_time = "((([0-1]?[0-9])|(2[0-3])):[0-5]?[0-9])";
	/**
	 * The date and time are separated by one whitespace character, and the date part requires a
	 * four-digit year.
	 */
	public static final String p_datetime = "([0-9][0-9][0-9][0-9]-((0?[1-9])|(1[0-2]))-(([0-3][0-9])|[1-9])\\s(([0-1]?[0-9])|(2[0-3])):[0-5]?[0-9])";
	public static final String p_longdatetime = "([0-9][0-9][0-9][0-9]-((0?[1-9])|(1[0-2]))-(([0-3][0-9])|[1-9])\\s(([0-1]?[0-9])|(2[0-3])):[0-5]?[0-9]:[0-5]?[0-9])";
	/**
	 * Months accept 1 to 12 with an optional leading zero. The day accepts two digits from 00 to
	 * 39 or a single digit 1 to 9, so days are not checked against the month.
	 */
	public static final String p_date = "([0-9][0-9][0-9][0-9]-((0?[1-9])|(1[0-2]))-(([0-3][0-9])|[1-9]))";
	
}
