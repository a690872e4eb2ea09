/*
 * Loads 52 localized text strings once, when the class is first initialized, and exposes them as
 * public static fields. The static block reads debug.properties from the classpath to get
 * localLanguage, then loads one of three language files chosen by that code. It then copies each
 * mdp_Resources_N key into the field of the same name, re-decoding the value as UTF-8. Callers
 * just read the fields; nothing reloads them, so changing localLanguage does not affect a class
 * that is already initialized.
 */
package com.calvolia.mip.plugin.wap.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class LocaleUtils {


	
	/**
	 * Each field holds the text stored under its own name in the loaded properties. The empty
	 * strings are overwritten by the static block below, which runs after these initializers
	 * because it appears later in the class.
	 */
	public static String mdp_Resources_1="";
	public static String mdp_Resources_2="";
	public static String mdp_Resources_3="";
	public static String mdp_Resources_4="";
	public static String mdp_Resources_5="";
	public static String mdp_Resources_6="";
	public static String mdp_Resources_7="";
	public static String mdp_Resources_8="";
	public static String mdp_Resources_9="";
	public static String mdp_Resources_10="";
	public static String mdp_Resources_11="";
	public static String mdp_Resources_12="";
	public static String mdp_Resources_13="";
	public static String mdp_Resources_14="";
	public static String mdp_Resources_15="";
	public static String mdp_Resources_16="";
	public static String mdp_Resources_17="";
	public static String mdp_Resources_18="";
	public static String mdp_Resources_19="";
	public static String mdp_Resources_20="";
	public static String mdp_Resources_21="";
	public static String mdp_Resources_22="";
	public static String mdp_Resources_23="";
	public static String mdp_Resources_24="";
	public static String mdp_Resources_25="";
	public static String mdp_Resources_26="";
	public static String mdp_Resources_27="";
	public static String mdp_Resources_28="";
	public static String mdp_Resources_29="";
	public static String mdp_Resources_30="";
	public static String mdp_Resources_31="";
	public static String mdp_Resources_32="";
	public static String mdp_Resources_33="";
	public static String mdp_Resources_34="";
	public static String mdp_Resources_35="";
	public static String mdp_Resources_36="";
	public static String mdp_Resources_37="";
	public static String mdp_Resources_38="";
	public static String mdp_Resources_39="";
	public static String mdp_Resources_40="";
	public static String mdp_Resources_41="";
	public static String mdp_Resources_42="";
	public static String mdp_Resources_43="";
	public static String mdp_Resources_44="";
	public static String mdp_Resources_45="";
	public static String mdp_Resources_46="";
	public static String mdp_Resources_47="";
	public static String mdp_Resources_48="";
	public static String mdp_Resources_49="";
	public static String mdp_Resources_50="";
	public static String mdp_Resources_51="";
	public static String mdp_Resources_52="";


	static {
		// The one stream variable is reused for both files. props is replaced by a new Properties
		// for the language file, so keys from debug.properties do not carry over into it.
		InputStream inputStream = null;
		
		// getResourceAsStream returns null for a missing resource, and Properties.load then throws
		// NullPointerException, which this block does not catch, so class initialization fails.
		inputStream = LocaleUtils.class.getClassLoader().getResourceAsStream("debug.properties");
		Properties props = new Properties();
		try {
			props.load(inputStream);
			inputStream.close();
			String lang=props.getProperty("localLanguage");
			// StringUtils.equals is null-safe, so an absent localLanguage just matches no branch.
			// In that case, or for any code other than "0", "1" or "2", props still holds
			// debug.properties and all texts are read from it.
			if(StringUtils.equals(lang, "0")){
				inputStream = LocaleUtils.class.getClassLoader().getResourceAsStream("wapLocale_zh_CN.properties");
				props = new Properties();
				props.load(inputStream);
			}else if(StringUtils.equals(lang, "1")){
				inputStream = LocaleUtils.class.getClassLoader().getResourceAsStream("wapLocale_US.properties");
				props = new Properties();
				props.load(inputStream);
			}else if(StringUtils.equals(lang, "2")){
				inputStream = LocaleUtils.class.getClassLoader().getResourceAsStream("wapLocale_Thai.properties");
				props = new Properties();
				props.load(inputStream);
			}

			// Closes the stream of whichever file was read last.
			inputStream.close();
		} catch (IOException e1) {
			// An IOException from any load or close is printed. Execution then continues with
			// whatever props holds at that moment.
			e1.printStackTrace();
		}
		
		inputStream = null;
		

		// Every key mdp_Resources_1 through mdp_Resources_52 must exist. A missing one makes
		// getProperty return null, and the chained getBytes call throws NullPointerException,
		// which this block does not catch, so class initialization fails.
		try {

			// Properties.load(InputStream) reads bytes as ISO 8859-1, one char per byte, so
			// encoding back with ISO8859-1 recovers the file's raw bytes, which are then decoded
			// as UTF-8. For example, é stored as bytes C3 A9 loads as the two chars Ã and ©,
			// re-encodes to C3 A9, and decodes to é.
			mdp_Resources_1 	=new String(props.getProperty("mdp_Resources_1")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_2 	=new String(props.getProperty("mdp_Resources_2")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_3 	=new String(props.getProperty("mdp_Resources_3")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_4 	=new String(props.getProperty("mdp_Resources_4")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_5 	=new String(props.getProperty("mdp_Resources_5")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_6 	=new String(props.getProperty("mdp_Resources_6")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_7 	=new String(props.getProperty("mdp_Resources_7")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_8 	=new String(props.getProperty("mdp_Resources_8")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_9 	=new String(props.getProperty("mdp_Resources_9")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_10 	=new String(props.getProperty("mdp_Resources_10")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_11 	=new String(props.getProperty("mdp_Resources_11")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_12 	=new String(props.getProperty("mdp_Resources_12")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_13 	=new String(props.getProperty("mdp_Resources_13")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_14 	=new String(props.getProperty("mdp_Resources_14")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_15 	=new String(props.getProperty("mdp_Resources_15")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_16 	=new String(props.getProperty("mdp_Resources_16")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_17 	=new String(props.getProperty("mdp_Resources_17")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_18 	=new String(props.getProperty("mdp_Resources_18")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_19 	=new String(props.getProperty("mdp_Resources_19")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_20 	=new String(props.getProperty("mdp_Resources_20")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_21 	=new String(props.getProperty("mdp_Resources_21")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_22 	=new String(props.getProperty("mdp_Resources_22")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_23 	=new String(props.getProperty("mdp_Resources_23")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_24 	=new String(props.getProperty("mdp_Resources_24")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_25 	=new String(props.getProperty("mdp_Resources_25")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_26 	=new String(props.getProperty("mdp_Resources_26")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_27 	=new String(props.getProperty("mdp_Resources_27")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_28 	=new String(props.getProperty("mdp_Resources_28")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_29 	=new String(props.getProperty("mdp_Resources_29")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_30 	=new String(props.getProperty("mdp_Resources_30")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_31 	=new String(props.getProperty("mdp_Resources_31")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_32 	=new String(props.getProperty("mdp_Resources_32")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_33 	=new String(props.getProperty("mdp_Resources_33")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_34 	=new String(props.getProperty("mdp_Resources_34")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_35 	=new String(props.getProperty("mdp_Resources_35")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_36 	=new String(props.getProperty("mdp_Resources_36")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_37 	=new String(props.getProperty("mdp_Resources_37")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_38 	=new String(props.getProperty("mdp_Resources_38")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_39 	=new String(props.getProperty("mdp_Resources_39")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_40 	=new String(props.getProperty("mdp_Resources_40")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_41 	=new String(props.getProperty("mdp_Resources_41")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_42 	=new String(props.getProperty("mdp_Resources_42")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_43 	=new String(props.getProperty("mdp_Resources_43")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_44 	=new String(props.getProperty("mdp_Resources_44")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_45 	=new String(props.getProperty("mdp_Resources_45")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_46 	=new String(props.getProperty("mdp_Resources_46")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_47 	=new String(props.getProperty("mdp_Resources_47")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_48 	=new String(props.getProperty("mdp_Resources_48")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_49 	=new String(props.getProperty("mdp_Resources_49")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_50 	=new String(props.getProperty("mdp_Resources_50")	.getBytes("ISO8859-1"),"utf-8");
			mdp_Resources_51 	=new String(props.getProperty("mdp_Resources_51")	.getBytes("ISO8859-1"),"utf-8");
			// Both charset names are ones every Java platform must support. If an
			// UnsupportedEncodingException did occur, the failing field and all later ones would
			// keep their empty defaults.
			mdp_Resources_52 	=new String(props.getProperty("mdp_Resources_52")	.getBytes("ISO8859-1"),"utf-8");


			
		} catch (UnsupportedEncodingException e) {
		}
	}

	

	
	
}
