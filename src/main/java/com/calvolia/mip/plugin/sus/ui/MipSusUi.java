/*
 * Loads the localized text for the update screens once, when the class is initialized. The static
 * block reads debug.properties from the classpath and uses its localLanguage value to pick one of
 * three locale bundles. It then copies twelve keys into the public static fields, which other
 * classes read directly, as the upload controller does with the miplib_SUSUpload texts.
 */
package com.calvolia.mip.plugin.sus.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class MipSusUi {
	
	
	/**
	 * Each field holds an empty string until the static block below assigns the translated text.
	 */
	public static String miplib_SusCommandNode_1 ="";
	public static String miplib_SusCommandNode_2 ="";
	public static String miplib_SusCommandNode_3 ="";
	public static String miplib_SusCommandNode_4 ="";
	public static String miplib_SusCommandNode_5 ="";
	public static String miplib_SusCommandNode_6 ="";
	
	public static String miplib_Sus_1 ="";
	public static String miplib_Sus_2 ="";
	public static String miplib_Sus_3 ="";
	
	public static String miplib_SUSUpload_1 ="";
	public static String miplib_SUSUpload_2 ="";
	public static String miplib_SUSUpload_3 ="";
	

	static {
		InputStream inputStream = null;
		inputStream = MipSusUi.class.getClassLoader().getResourceAsStream("debug.properties");
		
		Properties properties = new Properties();
		try {
			
			properties.load(inputStream);
			inputStream.close();
			
			// A localLanguage of "0", "1" or "2" selects the zh_CN, US or Thai bundle; any other
			// value, or none, leaves the keys to be read from debug.properties itself.
			String lang = properties.getProperty("localLanguage");

			if(StringUtils.equals(lang,"0")) {
				inputStream = MipSusUi.class.getClassLoader().getResourceAsStream("Locale_zh_CN.properties");
				// A fresh Properties object drops the debug.properties entries, so later lookups
				// see only the chosen bundle's keys.
				properties = new Properties();
				properties.load(inputStream);
			}else
			if(StringUtils.equals(lang,"1")) {
				inputStream = MipSusUi.class.getClassLoader().getResourceAsStream("Locale_US.properties");
				properties = new Properties();
				properties.load(inputStream);
			}else
			if(StringUtils.equals(lang,"2")) {
				inputStream = MipSusUi.class.getClassLoader().getResourceAsStream("Locale_Thai.properties");
				properties = new Properties();
				properties.load(inputStream);
			}
			
			// Closes whichever stream was opened last: the locale bundle or, when no language
			// matched, debug.properties a second time.
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		inputStream = null;
		
		
		try {
			
			// Properties.load(InputStream) reads bytes as ISO-8859-1, one char per byte. Encoding
			// back to ISO-8859-1 restores the raw bytes, which are then decoded as UTF-8, so a
			// bundle saved in UTF-8 yields its intended characters.
			miplib_SusCommandNode_1 = new String(properties.getProperty("miplib_SusCommandNode_1").getBytes("ISO8859-1"),"utf-8");
			miplib_SusCommandNode_2 = new String(properties.getProperty("miplib_SusCommandNode_2").getBytes("ISO8859-1"),"utf-8");
			miplib_SusCommandNode_3 = new String(properties.getProperty("miplib_SusCommandNode_3").getBytes("ISO8859-1"),"utf-8");
			miplib_SusCommandNode_4 = new String(properties.getProperty("miplib_SusCommandNode_4").getBytes("ISO8859-1"),"utf-8");
			miplib_SusCommandNode_5 = new String(properties.getProperty("miplib_SusCommandNode_5").getBytes("ISO8859-1"),"utf-8");
			miplib_SusCommandNode_6 = new String(properties.getProperty("miplib_SusCommandNode_6").getBytes("ISO8859-1"),"utf-8");
			
			miplib_Sus_1 = new String(properties.getProperty("miplib_Sus_1").getBytes("ISO8859-1"),"utf-8");
			miplib_Sus_2 = new String(properties.getProperty("miplib_Sus_2").getBytes("ISO8859-1"),"utf-8");
			miplib_Sus_3 = new String(properties.getProperty("miplib_Sus_3").getBytes("ISO8859-1"),"utf-8");
			
			miplib_SUSUpload_1 = new String(properties.getProperty("miplib_SUSUpload_1").getBytes("ISO8859-1"),"utf-8");
			miplib_SUSUpload_2 = new String(properties.getProperty("miplib_SUSUpload_2").getBytes("ISO8859-1"),"utf-8");
			miplib_SUSUpload_3 = new String(properties.getProperty("miplib_SUSUpload_3").getBytes("ISO8859-1"),"utf-8");
			
		} catch (UnsupportedEncodingException e) {
			
		}
	}
	
}
