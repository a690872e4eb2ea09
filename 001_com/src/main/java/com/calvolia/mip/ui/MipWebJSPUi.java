package com.calvolia.mip.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/*
 * Texts shared with the web pages' JSPs (change-password texts).
 * Each field's name is its key in the locale file that "localLanguage" in debug.properties
 * selects (0 Locale_zh_CN, 1 Locale_US, 2 Locale_Thai; any other value reads debug.properties
 * itself). The static block below fills the fields once, after their "" initialisers have run.
 */
public class MipWebJSPUi {

	public static String mipweb_user_changepass_3="";
	public static String mipweb_user_changepass_4="";

	static {
		InputStream inputStream = null;
		inputStream = MipWebJSPUi.class.getClassLoader().getResourceAsStream("debug.properties");
		Properties p = new Properties();
		try {
			p.load(inputStream);
			inputStream.close();
			String lang = p.getProperty("localLanguage");
			if (StringUtils.equals(lang, "0")) {
				inputStream = MipWebJSPUi.class.getClassLoader().getResourceAsStream("Locale_zh_CN.properties");
				p = new Properties();
				p.load(inputStream);
			} else if (StringUtils.equals(lang, "1")) {
				inputStream = MipWebJSPUi.class.getClassLoader().getResourceAsStream("Locale_US.properties");
				p = new Properties();
				p.load(inputStream);
			} else if (StringUtils.equals(lang, "2")) {
				inputStream = MipWebJSPUi.class.getClassLoader().getResourceAsStream("Locale_Thai.properties");
				p = new Properties();
				p.load(inputStream);
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		inputStream = null;

		try {
			// The files hold UTF-8 text that Properties.load read as ISO 8859-1.
			mipweb_user_changepass_3 = new String(p.getProperty("mipweb_user_changepass_3").getBytes("ISO8859-1"), "utf-8");
			mipweb_user_changepass_4 = new String(p.getProperty("mipweb_user_changepass_4").getBytes("ISO8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
	}
}
