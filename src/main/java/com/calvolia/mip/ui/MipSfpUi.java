/*
 * Holds localized UI message strings as static fields that are filled once, when the class is
 * initialised. The static block reads debug.properties from the classpath and uses its
 * localLanguage value to pick a locale property file. It then reads each listed key from the
 * chosen properties and re-decodes the value from ISO-8859-1 bytes to UTF-8.
 */
package com.calvolia.mip.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class MipSfpUi {
	public static String miplib_MSC3HttpInteface_1 = "";
	public static String miplib_MSC3HttpInteface_2 = "";
	public static String miplib_MSC3HttpInteface_3 = "";
	public static String miplib_MSC3HttpInteface_4 = "";
	public static String miplib_MSC3HttpInteface_5 = "";
	public static String miplib_MSCNetworkHandle_1 = "";
	public static String miplib_MSC3HttpNetworkHandle_1 = "";
	static {
		InputStream isDebug = null;
		isDebug = MipSfpUi.class.getClassLoader().getResourceAsStream(
				"debug.properties");
		Properties propDebug = new Properties();
		try {
			propDebug.load(isDebug);
			isDebug.close();
			String localLanguage = propDebug
					.getProperty("localLanguage");
			// Any other value, or no localLanguage key, leaves propDebug holding debug.properties
			// itself, so the message keys are then read from that file.
			if (StringUtils.equals(localLanguage, "0")) {		// 0-中文；1-英文；2-泰语
				isDebug = MipSfpUi.class.getClassLoader()
						.getResourceAsStream("Locale_zh_CN.properties");
				propDebug = new Properties();
				propDebug.load(isDebug);
			} else if (StringUtils.equals(localLanguage, "1")) {
				isDebug = MipSfpUi.class.getClassLoader()
						.getResourceAsStream("Locale_US.properties");
				propDebug = new Properties();
				propDebug.load(isDebug);
			} else if (StringUtils.equals(localLanguage,"2")) {
				isDebug = MipSfpUi.class.getClassLoader().getResourceAsStream("Locale_Thai.properties");
				propDebug = new Properties();
				propDebug.load(isDebug);
			}
			// This closes the locale stream, or the already-read debug stream again when no locale
			// file was chosen.
			isDebug.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		isDebug = null;
		try {
			// Properties.load reads bytes as ISO-8859-1, so encoding back to ISO-8859-1 restores
			// the file's raw bytes, which are then decoded as UTF-8; for example, an "é" stored as
			// bytes C3 A9 loads as the two characters "Ã©" and comes back as "é".
			miplib_MSC3HttpInteface_1 = new String(propDebug.getProperty("miplib_MSC3HttpInteface_1").getBytes("ISO8859-1"),"utf-8");
			miplib_MSC3HttpInteface_2 = new String(propDebug.getProperty("miplib_MSC3HttpInteface_2").getBytes("ISO8859-1"),"utf-8");
			miplib_MSC3HttpInteface_3 = new String(propDebug.getProperty("miplib_MSC3HttpInteface_3").getBytes("ISO8859-1"),"utf-8");
			miplib_MSC3HttpInteface_4 = new String(propDebug.getProperty("miplib_MSC3HttpInteface_4").getBytes("ISO8859-1"),"utf-8");
			miplib_MSC3HttpInteface_5 = new String(propDebug.getProperty("miplib_MSC3HttpInteface_5").getBytes("ISO8859-1"),"utf-8");
			miplib_MSCNetworkHandle_1 = new String(propDebug.getProperty("miplib_MSCNetworkHandle_1").getBytes("ISO8859-1"),"utf-8");
			miplib_MSC3HttpNetworkHandle_1 = new String(propDebug.getProperty("miplib_MSC3HttpNetworkHandle_1").getBytes("ISO8859-1"),"utf-8");
		} catch (UnsupportedEncodingException e) {
		}
	}
}
