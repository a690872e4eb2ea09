/*
 * Fills six public static resource strings once, when the class is first initialised:
 * debug.properties chooses a locale file, and the strings are read from that file. The fields hold
 * "" until then and keep it if the re-decoding throws.
 */
package com.calvolia.mip.mkey.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class LocaleUtils {
	public static String mkeybase_Resources_1 = "";
	public static String mkeybase_Resources_2 = "";
	public static String mkeybase_Resources_3 = "";
	public static String mkeybase_Resources_4 = "";
	public static String mkeybase_Resources_5 = "";
	public static String mkeybase_Resources_6 = "";

	static{
		// 判断语言 属性文件
		InputStream stream = null;
		stream = LocaleUtils.class.getClassLoader().getResourceAsStream("debug.properties");
		Properties p = new Properties();
		try {
			p.load(stream);
			stream.close();

			// "0", "1" and "2" select the Chinese, US and Thai files; any other value leaves p
			// holding debug.properties, so the six keys are read from it.
			String lang = p.getProperty("localLanguage");
			if(StringUtils.equals(lang, "0")){
				stream = LocaleUtils.class.getClassLoader().getResourceAsStream("mkeybaseLocale_zh_CN.properties");
				p = new Properties();
				p.load(stream);
			}
			else if(StringUtils.equals(lang, "1")){
				stream = LocaleUtils.class.getClassLoader().getResourceAsStream("mkeybaseLocale_US.properties");
				p = new Properties();
				p.load(stream);
			}
			else if(StringUtils.equals(lang, "2")){
				stream = LocaleUtils.class.getClassLoader().getResourceAsStream("mkeybaseLocale_Thai.properties");
				p = new Properties();
				p.load(stream);
			}
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		stream = null;
		
		// utf-8存储
		try {
			// Properties.load(InputStream) reads bytes as ISO-8859-1, so turning each value back
			// into those bytes and decoding them as UTF-8 recovers text stored in UTF-8.
			mkeybase_Resources_1 = new String(p.getProperty("mkeybase_Resources_1").getBytes("ISO8859-1"), "utf-8");
			mkeybase_Resources_2 = new String(p.getProperty("mkeybase_Resources_2").getBytes("ISO8859-1"), "utf-8");
			mkeybase_Resources_3 = new String(p.getProperty("mkeybase_Resources_3").getBytes("ISO8859-1"), "utf-8");
			mkeybase_Resources_4 = new String(p.getProperty("mkeybase_Resources_4").getBytes("ISO8859-1"), "utf-8");
			mkeybase_Resources_5 = new String(p.getProperty("mkeybase_Resources_5").getBytes("ISO8859-1"), "utf-8");
			mkeybase_Resources_6 = new String(p.getProperty("mkeybase_Resources_6").getBytes("ISO8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
		}	
	}

}
