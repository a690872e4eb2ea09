/*
 * Static helpers for a WAP request layer. They extract text with regular expressions, write a
 * dom4j Document to a pretty-printed XML file, and read servlet parameters whose names may carry a
 * "__" suffix. They also merge split date and time form fields into a single query string, pick a
 * client IP from proxy headers, choose XHTML from the "wap" parameter, and percent-encode
 * characters above 255 in a URL. The only static state is a logger; getParameters calls
 * getContentByRegex to pull the field base name out of date and time parameter names.
 */
package com.calvolia.mip.plugin.wap.util;

import com.calvolia.mip.plugin.wap.config.WapLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class WapUtils {
	private static Logger log = Logger.getLogger(WapUtils.class);

	public WapUtils() {
	}

	/**
	 * 用正则表达式从指定文本中(srcString)取出所需字符串
	 * 
	 * @param srcString(源字符串)
	 * @param patternString
	 * @param matchnum （正则所在组数）
	 * @return 所需字符串（取自正则所在组的结果）,如果没找到则返回空串
	 */
	public static String getContentByRegex(String srcString, String patternString, int matchnum) {
		// The flags make matching case-insensitive even for non-ASCII letters, let "." cross line
		// ends and let ^ and $ match at each line; only the first match found is used.
		Pattern p = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE
				| Pattern.UNICODE_CASE);
		Matcher matcher = p.matcher(srcString);
		String tmpString = "";

		// With no match the result stays "". If matchnum exceeds the pattern's group count, the
		// whole match (group 0) is returned instead of throwing.
		if (matcher.find()) {
			if (matcher.groupCount() >= matchnum)
				tmpString = matcher.group(matchnum);
			else
				tmpString = matcher.group(0);
		}
		return tmpString;
	}

	/**
	 * 将Document对象存入xml文件
	 * 
	 * @param document
	 * @param outPath
	 * @param encodingCode
	 * @return 成功返回1
	 * @exception IOException
	 */
	public static int saveXml(Document document, String outPath, String encodingCode) throws IOException {

		int returnValue = 0;
		XMLWriter output = null;

		// Pretty printing with a tab indent; the given encoding is both declared in the XML header
		// and used to write the bytes.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setIndent("	");
		format.setEncoding(encodingCode);

		// Any existing file at outPath is replaced; an IOException propagates to the caller, so 1
		// is returned only after the write and close both succeed.
		output = new XMLWriter(new FileOutputStream(new File(outPath)), format);
		output.write(document);
		output.close();
		returnValue = 1;
		return returnValue;
	}

	/**
	 * 用正则表达式从指定文本中(srcString)取出所需字符串
	 * 
	 * @param srcString(源字符串)
	 * @param patternString
	 * @param matchNum （正则所在组数）
	 * @return 所需字符串（取自正则所在组的结果）
	 */
	public static String getValueByRegex(String srcString, String patternString, int matchNum) {
		Pattern p = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE
				| Pattern.UNICODE_CASE);
		Matcher matcher = p.matcher(srcString);
		String tmpString = "";

		// Unlike getContentByRegex, the group number is not checked here, so a number above the
		// group count makes Matcher.group throw IndexOutOfBoundsException.
		if (matcher.find())
			tmpString = matcher.group(matchNum);
		return tmpString;
	}

	/**
	 * 获取超级链接中变量的值
	 * 
	 * @param request
	 * @param key
	 * @return 含有变量的字符串
	 */
	public static String getParameter(HttpServletRequest request, String key) {
		String value = "";
		String para = "";
		// A name such as "city__2" is compared as "city", while names beginning with "__" are
		// compared whole. When several names match the key, the last one enumerated wins; no match
		// returns "".
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String pName = e.nextElement().toString();
			if (pName.indexOf("__") > -1 && !pName.startsWith("__"))
				para = pName.substring(0, pName.indexOf("__"));
			else
				para = pName;
			if (key.equals(para))
				value = request.getParameter(pName);
		}
		return value;
	}

	/**
	 * 获取含有特殊字符的参数的值
	 * 
	 * @param request
	 * @param clearSpecialParam 是否过滤 action,serverurl,cmdText,urlreferer
	 * @return 含有参数的字符串
	 */
	public static String getParameters(HttpServletRequest request, boolean clearSpecialParam) {
		String paras = "";
		String para = "";
		Hashtable<String, String> ht = new Hashtable<String, String>();
		String[] arrPName;

		int j = 0;

		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String pName = e.nextElement().toString();

			j++;
			// Any parameter whose name contains "phonemodel" is left out of the result.
			if (pName.indexOf("phonemodel") > -1)
				continue;
			// Fields named "MSCDATE_<name>_Year", "_Month" and "_Day" are merged into one
			// "yyyy-MM-dd" value under <name>, whatever order the request enumerates them in.
			if (pName.startsWith("MSCDATE") && !pName.startsWith("MSCDATETIME")) { // 单天日期
				if (pName.indexOf("__") > -1 && !pName.startsWith("__"))
					para = pName.substring(0, pName.indexOf("__"));
				else
					para = pName;

				// Group 1 is the middle part, so "MSCDATE_birth_Month" is stored under "birth".
				String realPName = getContentByRegex(pName, "MSCDATE_(.*)_(Year|Month|Day)", 1);
				if (ht.get(realPName) != null) {
					// Year is prepended and Day appended. A Month that arrives after both sits
					// between them. After only one part, a 4-character stored value is taken as
					// the year ("2020" becomes "2020-05"); otherwise it is the day ("15" becomes
					// "05-15").
					if (para.endsWith("Year"))
						ht.put(realPName, request.getParameter(pName) + "-" + ht.get(realPName));
					else if (para.endsWith("Day")) {
						ht.put(realPName, ht.get(realPName) + "-" + request.getParameter(pName));
					} else {
						if (ht.get(realPName).indexOf("-") > -1) {
							String[] arrTmp = ht.get(realPName).split("-");
							ht.put(realPName, arrTmp[0] + "-" + request.getParameter(pName) + "-" + arrTmp[1]);
						} else {
							if (ht.get(realPName).length() == 4)
								ht.put(realPName, ht.get(realPName) + "-" + request.getParameter(pName));
							else
								ht.put(realPName, request.getParameter(pName) + "-" + ht.get(realPName));
						}
					}
				} else
					ht.put(realPName, request.getParameter(pName));
			} else if (pName.startsWith("MSCTIME")) {// 单天时间
				// For "MSCTIME_<name>_Hour|Minute|Second" the name is split on "_", so arrPName[1]
				// is the base name and that name must contain no underscore.
				if (pName.indexOf("__") > -1)
					para = pName.substring(0, pName.indexOf("__"));
				else
					para = pName;

				arrPName = para.split("_");
				// Hour is prepended and Second appended. A Minute placed after one part treats a
				// stored value above 23 as seconds ("45" becomes "30:45") and anything else as the
				// hour ("10" becomes "10:30"). A non-numeric stored value makes parseInt throw
				// NumberFormatException.
				if (ht.get(arrPName[1]) != null) {
					if (para.endsWith("Hour"))
						ht.put(arrPName[1], request.getParameter(pName) + ":" + ht.get(arrPName[1]));
					else if (para.endsWith("Second")) {
						ht.put(arrPName[1], ht.get(arrPName[1]) + ":" + request.getParameter(pName));
					} else {
						if (ht.get(arrPName[1]).indexOf(":") > -1) {
							String[] arrTmp = ht.get(arrPName[1]).split(":");
							ht.put(arrPName[1], arrTmp[0] + ":" + request.getParameter(pName) + ":" + arrTmp[1]);
						} else {
							if (Integer.parseInt(ht.get(arrPName[1])) > 23)
								ht.put(arrPName[1], request.getParameter(pName) + ":" + ht.get(arrPName[1]));
							else
								ht.put(arrPName[1], ht.get(arrPName[1]) + ":" + request.getParameter(pName));
						}
					}
				} else
					ht.put(arrPName[1], request.getParameter(pName));
			} else {
				// para stays "" for names not starting with "MSCDATETIME", which sends them to the
				// plain-parameter branch below.
				para = "";
				if (pName.startsWith("MSCDATETIME"))
					if (pName.indexOf("__") > -1)
						para = pName.substring(0, pName.indexOf("__"));
					else
						para = pName;

				// "MSCDATETIME_<name>_<part>" fields are merged into one "yyyy-MM-dd HH:mm:ss"
				// value under <name>.
				if (para.indexOf("_") > -1) {// 日期、时间组合
					String realPName = getContentByRegex(pName, "MSCDATETIME_(.*)_(Year|Month|Day|Hour|Minute|Second)",
							1);
					if (ht.get(realPName) != null) {
						// The stored value always has a space, two "-" and two ":" because the
						// first part seen seeds the full template in the else branch.
						String[] arrDateTime = ht.get(realPName).split(" ");
						String[] arrDate = arrDateTime[0].split("-");
						String[] arrTime = arrDateTime[1].split(":");
						if (para.endsWith("Year"))
							arrDate[0] = request.getParameter(pName);
						else if (para.endsWith("Month"))
							arrDate[1] = request.getParameter(pName);
						else if (para.endsWith("Day"))
							arrDate[2] = request.getParameter(pName);
						// The time suffixes are tested separately from the date chain; a name ends
						// with only one suffix, so at most one slot changes.
						if (para.endsWith("Hour"))
							arrTime[0] = request.getParameter(pName);
						if (para.endsWith("Minute"))
							arrTime[1] = request.getParameter(pName);
						else if (para.endsWith("Second"))
							arrTime[2] = request.getParameter(pName);

						String sDateTime = arrDate[0] + "-" + arrDate[1] + "-" + arrDate[2] + " " + arrTime[0] + ":"
								+ arrTime[1] + ":" + arrTime[2];
						ht.put(realPName, sDateTime);

					} else {
						// The first part seen fills a zero template; for example, Month "05" gives
						// "0000-05-00 00:00:00".
						String value = request.getParameter(pName);
						if (para.endsWith("Year"))
							value = value + "-00-00 00:00:00";
						else if (para.endsWith("Month"))
							value = "0000-" + value + "-00 00:00:00";
						else if (para.endsWith("Day"))
							value = "0000-00-" + value + " 00:00:00";
						if (para.endsWith("Hour"))
							value = "0000-00-00 " + value + ":00:00";
						if (para.endsWith("Minute"))
							value = "0000-00-00 00:" + value + ":00";
						else if (para.endsWith("Second"))
							value = "0000-00-00 00:00:" + value;
						ht.put(realPName, value);
					}
				} else {
					// Plain values are URL-decoded and each "&" becomes "__a__", so a value cannot
					// split the "&"-joined string built below.
					String pValue = URLEscape.URLDecode(request.getParameter(pName));
					pValue = pValue.replace("&", "__a__");
					// When clearSpecialParam is true, action, serverurl, cmdText and urlreferer
					// are dropped. The rest lose any "__" suffix as in getParameter, and a later
					// duplicate base name overwrites an earlier one.
					if (clearSpecialParam) {
						if (!(pName.equals("action") || pName.equals("serverurl") || pName.equals("cmdText") || pName
								.equals("urlreferer")))
							if (pName.indexOf("__") > -1 && !pName.startsWith("__"))
								ht.put(pName.substring(0, pName.indexOf("__")), pValue);
							else
								ht.put(pName, pValue);
					} else if (pName.indexOf("__") > -1 && !pName.startsWith("__"))
						ht.put(pName.substring(0, pName.indexOf("__")), pValue);
					else
						ht.put(pName, pValue);
				}
			}
		}

		NameValuePair[] argValue = new NameValuePair[ht.size()];
		// Each pair is written as "key=value&" after a leading "&", and the trailing "&" is cut,
		// so {a=1, b=2} gives "&a=1&b=2" in Hashtable iteration order; an empty table gives "".
		paras = "&";
		int i = 0;
		for (String key : ht.keySet()) {
			argValue[i] = new NameValuePair();
			paras += key + "=" + ht.get(key) + "&";
			argValue[i].setName(key);
			argValue[i].setValue(ht.get(key));
			i++;
		}
		if (paras.endsWith("&")) {
			paras = paras.substring(0, paras.length() - 1);
		}
		return paras;
	}

	/**
	 * 获取IP地址
	 * 
	 * @param request
	 * @return IP地址
	 */
	public static String getIpAddr(HttpServletRequest request) {
		long m1 = System.currentTimeMillis();
		// The headers are tried in this order, and the first non-null, non-empty one wins;
		// getRemoteAddr is the fallback.
		String ip = request.getHeader("X-Forwarded-For");
		if (ip == null || ip.length() == 0) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0) {
			ip = request.getHeader("X-WAP-ClientIP");
		}
		if (ip == null || ip.length() == 0) {
			ip = request.getHeader("X-Real-IP");
		}
		if (ip == null || ip.length() == 0) {
			ip = request.getRemoteAddr();
		}
		if (ip != null) {
			// Only the text before the first comma is kept and trimmed, so "a, b, c" gives "a".
			if (ip.indexOf(",") > -1) {
				ip = ip.substring(0, ip.indexOf(",")).trim();
			}
		}
		if (WapLog.isDebug()) {
			WapLog.debug("ip is =======================" + " " + ip);
		}
		return ip;
	}

	/**
	 * 判断wap版本是否是2.0
	 * 
	 * @param request
	 * @return Wap2.0 true/false
	 */
	public static boolean checkWapEnableXhtml(HttpServletRequest request) {
		boolean enableXhtml = Boolean.FALSE;
		String accept = request.getHeader("accept");
		if (accept != null && accept.toLowerCase().indexOf("xhtml") > 0) {
			enableXhtml = true;
		}
		enableXhtml = false;

		// The result depends on the "wap" parameter. A value containing "2" gives true and is
		// checked before "1", so "12" also gives true. A missing parameter, or a value with
		// neither digit, gives false.
		String wapVer = request.getParameter("wap");
		if (wapVer != null) {
			if (wapVer.indexOf("2") > -1) {
				enableXhtml = true;
			} else if (wapVer.indexOf("1") > -1) {
				enableXhtml = false;
			}
		}

		return enableXhtml;
	}

	/**
	 * 
	 * @param url
	 * @param charset
	 * @return encode后的URL
	 */
	public static String encodeChinese(String url, String charset) {
		// Each char above 255 is URL-encoded on its own in charset; for example, "中" in UTF-8
		// becomes "%E4%B8%AD". All other chars, including spaces and "%", are copied unchanged.
		// With an unsupported charset, the char is dropped after printing the stack trace.
		char charUrl[] = url.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (char ch : charUrl) {
			int intChar = ch;
			if (intChar > 255) {
				try {
					sb.append(URLEncoder.encode(String.valueOf(ch), charset));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
