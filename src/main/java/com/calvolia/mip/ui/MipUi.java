/*
 * Loads the debug.properties resource once when the class is first used, merges in the locale file
 * that its localLanguage key picks, and re-decodes every value. Lookups are then served by get.
 */
package com.calvolia.mip.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class MipUi {

	private static Properties properties = new Properties();
	static {
		InputStream inputStream = null;
		// 加入初始化多语言代码
		// 读取config里的该类型：
		// localLanguage=0 中文，1 英文，2 泰文
		inputStream = MipUi.class.getClassLoader().getResourceAsStream(
				"debug.properties");
		try {
			// Properties.load(InputStream) reads bytes as ISO-8859-1, which is why the loop below
			// has to re-decode the values.
			properties.load(inputStream);
			inputStream.close();
			String lang = properties.getProperty("localLanguage");
			if (StringUtils.equals(lang, "0")) {
				inputStream = MipUi.class
						.getClassLoader()
						.getResourceAsStream("Locale_zh_CN.properties");
				// The locale file loads into the same Properties object, so its keys override
				// same-named keys from debug.properties. Any other localLanguage value leaves only
				// the debug keys.
				properties.load(inputStream);
			} else if (StringUtils.equals(lang, "1")) {
				inputStream = MipUi.class.getClassLoader()
						.getResourceAsStream("Locale_US.properties");
				properties.load(inputStream);
			} else if (StringUtils.equals(lang, "2")) {
				inputStream = MipUi.class.getClassLoader()
						.getResourceAsStream("Locale_Thai.properties");
				properties.load(inputStream);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally{
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}

		// 将ISO8859-1读入的值按utf-8重新解码
		Enumeration<?> keys = properties.keys();
		String key = "";
		String value = "";
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			value = properties.getProperty(key);

			try {
				// Example: a two-byte UTF-8 character loads as two Latin-1 chars. getBytes turns
				// them back into those two bytes, and the UTF-8 decode turns the bytes back into
				// one char.
				properties.setProperty(key,
						new String(value.getBytes("ISO8859-1"), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns null for a key that neither file defines.
	 */
	public static String get(String key) {
		return properties.getProperty(key);
	}

}
