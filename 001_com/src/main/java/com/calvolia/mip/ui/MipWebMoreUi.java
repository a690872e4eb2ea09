package com.calvolia.mip.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/*
 * 显示Mip功能所对应的web文字
 */
public class MipWebMoreUi {
	
	//mipweb_user_admin_changepassword
	public static String mipweb_user_admin_changepassword_1="";
	/**
	 * Each field holds "" until the static block below assigns it. After that it holds the text
	 * for the language chosen in debug.properties. Nothing in this class assigns the fields again,
	 * so a language change only shows up in a new class loader.
	 */
	public static String mipweb_user_admin_changepassword_2="";
	public static String mipweb_user_admin_changepassword_3="";
	public static String mipweb_user_admin_changepassword_4="";
	public static String mipweb_user_admin_changepassword_5="";
	public static String mipweb_user_admin_changepassword_6="";
	public static String mipweb_user_admin_changepassword_7="";
	public static String mipweb_user_admin_changepassword_8="";
	public static String mipweb_user_admin_changepassword_9="";
	public static String mipweb_user_admin_changepassword_10="";
	public static String mipweb_user_admin_changepassword_11="";
	public static String mipweb_user_admin_changepassword_12="";
	public static String mipweb_user_admin_changepassword_13="";
	public static String mipweb_user_admin_changepassword_14="";
	public static String mipweb_user_admin_changepassword_15="";
	public static String mipweb_user_admin_changepassword_16="";
	public static String mipweb_user_admin_changepassword_17="";
	public static String mipweb_user_admin_changepassword_18="";
	public static String mipweb_user_admin_changepassword_19="";
	public static String mipweb_user_admin_changepassword_20="";
	public static String mipweb_user_admin_changepassword_21="";
	public static String mipweb_user_admin_changepassword_22="";
	public static String mipweb_user_admin_changepassword_23="";
	public static String mipweb_user_admin_changepassword_24="";
	public static String mipweb_user_admin_changepassword_25="";
	public static String mipweb_user_admin_changepassword_26="";
	public static String mipweb_user_admin_changepassword_27="";
	
	//mip_user_admin_config
	public static String mip_user_admin_config_1="";
	/**
	 * These fields are filled in the static block from keys of the same name. The field name and
	 * the key string there must be kept identical, or the wrong entry is read.
	 */
	public static String mip_user_admin_config_2="";
	public static String mip_user_admin_config_3="";
	public static String mip_user_admin_config_4="";
	public static String mip_user_admin_config_5="";
	public static String mip_user_admin_config_6="";
	public static String mip_user_admin_config_7="";
	public static String mip_user_admin_config_8="";
	public static String mip_user_admin_config_9="";
	public static String mip_user_admin_config_10="";
	public static String mip_user_admin_config_11="";
	public static String mip_user_admin_config_12="";
	public static String mip_user_admin_config_13="";
	public static String mip_user_admin_config_14="";
	public static String mip_user_admin_config_15="";
	public static String mip_user_admin_config_16="";
	public static String mip_user_admin_config_17="";
	public static String mip_user_admin_config_18="";
	public static String mip_user_admin_config_19="";
	public static String mip_user_admin_config_20="";
	public static String mip_user_admin_config_21="";
	public static String mip_user_admin_config_22="";
	public static String mip_user_admin_config_23="";
	public static String mip_user_admin_config_24="";
	public static String mip_user_admin_config_25="";
	public static String mip_user_admin_config_26="";
	public static String mip_user_admin_config_27="";
	public static String mip_user_admin_config_28="";
	public static String mip_user_admin_config_29="";
	public static String mip_user_admin_config_30="";
	public static String mip_user_admin_config_31="";
	public static String mip_user_admin_config_32="";
	public static String mip_user_admin_config_33="";
	public static String mip_user_admin_config_34="";
	public static String mip_user_admin_config_35="";
	public static String mip_user_admin_config_36="";
	public static String mip_user_admin_config_37="";
	public static String mip_user_admin_config_38="";
	public static String mip_user_admin_config_39="";
	public static String mip_user_admin_config_40="";
	public static String mip_user_admin_config_41="";
	public static String mip_user_admin_config_42="";
	public static String mip_user_admin_config_43="";
	public static String mip_user_admin_config_44="";
	public static String mip_user_admin_config_45="";
	public static String mip_user_admin_config_46="";
	public static String mip_user_admin_config_47="";
	public static String mip_user_admin_config_48="";
	public static String mip_user_admin_config_49="";
	public static String mip_user_admin_config_50="";
	public static String mip_user_admin_config_51="";
	public static String mip_user_admin_config_52="";
	public static String mip_user_admin_config_53="";
	public static String mip_user_admin_config_54="";
	public static String mip_user_admin_config_55="";
	public static String mip_user_admin_config_56="";	
	public static String mip_user_admin_config_57="";
	public static String mip_user_admin_config_58="";
	public static String mip_user_admin_config_59="";
	public static String mip_user_admin_config_60="";
	public static String mip_user_admin_config_61="";
	public static String mip_user_admin_config_62="";
	public static String mip_user_admin_config_63="";
	public static String mip_user_admin_config_64="";
	public static String mip_user_admin_config_65="";
	public static String mip_user_admin_config_66="";
	public static String mip_user_admin_config_67="";
	public static String mip_user_admin_config_68="";
	public static String mip_user_admin_config_69="";
	public static String mip_user_admin_config_70="";
	public static String mip_user_admin_config_71="";
	public static String mip_user_admin_config_72="";
	public static String mip_user_admin_config_73="";
	public static String mip_user_admin_config_74="";
	public static String mip_user_admin_config_75="";
	public static String mip_user_admin_config_76="";
	public static String mip_user_admin_config_77="";
	public static String mip_user_admin_config_78="";
	public static String mip_user_admin_config_79="";
	public static String mip_user_admin_config_80="";
	public static String mip_user_admin_config_81="";
	public static String mip_user_admin_config_82="";
	
    static {        	
    	// This block runs once, when the class is first initialised. Java runs static field
    	// initialisers and static blocks in the order they appear in the source. The ""
    	// initialisers above therefore run first, and this block then overwrites them. If the
    	// block were moved above the declarations, those initialisers would reset every loaded
    	// text back to "".
    	InputStream inputStream = null;  
    	// The resource is found through MipLibUi's class loader, not this class's own, so
    	// debug.properties must be visible to that loader. If the resource is not found this
    	// returns null. The load call below then throws NullPointerException, which the
    	// IOException handler does not catch, and class initialisation fails.
    	inputStream = MipLibUi.class.getClassLoader().getResourceAsStream("debug.properties"); 
    	// At first p holds the entries of debug.properties. It is replaced below only when a known
    	// language code is found.
    	Properties p = new Properties(); 
    	try {
			// Properties.load(InputStream) reads bytes as ISO 8859-1, one char per byte. Every
			// text value is re-decoded below for this reason.
			p.load(inputStream);
			// The debug stream is closed here because the variable is about to point to a new
			// stream. After that reassignment this stream could no longer be reached to close it.
			inputStream.close(); 
			// localLanguage picks the text file: "0", "1" or "2". Any other value, or a missing
			// key, matches none of the branches below.
			String lang = p.getProperty("localLanguage"); 
			// StringUtils.equals treats a null lang as unequal, so a missing localLanguage key
			// falls through all three branches. In that case p keeps the debug.properties entries,
			// and every text key below is looked up in that file instead.
			if( StringUtils.equals(lang, "0")){
				// Code "0" loads Locale_zh_CN.properties through the same class loader. That file
				// must be present, or the load below receives null.
				inputStream = MipLibUi.class.getClassLoader().getResourceAsStream("Locale_zh_CN.properties"); 
		    	// A new Properties object is used so that no entry from debug.properties mixes
		    	// into the text lookups. Reusing p would let a debug key with the same name as a
		    	// text key show through.
		    	p = new Properties(); 
		    	p.load(inputStream);
			} else if( StringUtils.equals(lang, "1")){
				// Code "1" loads Locale_US.properties. The same rules apply as for the "0" branch.
				inputStream = MipLibUi.class.getClassLoader().getResourceAsStream("Locale_US.properties"); 
		    	// The new instance keeps the US texts separate from the debug.properties entries.
		    	p = new Properties(); 
		    	p.load(inputStream);
			}else if( StringUtils.equals(lang, "2")){
				// Code "2" loads Locale_Thai.properties. The same rules apply as for the other
				// branches.
				inputStream = MipLibUi.class.getClassLoader().getResourceAsStream("Locale_Thai.properties"); 
		    	// The new instance keeps the Thai texts separate from the debug.properties
		    	// entries.
		    	p = new Properties(); 
		    	p.load(inputStream);
			}
			// After a matching branch, this closes the locale stream that branch opened. When no
			// branch matched, inputStream still refers to the debug.properties stream closed
			// above.
			inputStream.close(); 
		} catch (IOException e1) {
			// The exception is only printed, and execution carries on. The assignments below still
			// run against whatever p holds at this point: the debug entries, or a new Properties
			// that was only partly filled.
			e1.printStackTrace();
		} 
		// The stream reference is dropped here, since nothing below reads from a stream.
		inputStream = null;
		
		try{
			//mipweb_user_admin_changepassword
			mipweb_user_admin_changepassword_1 = new String(p.getProperty("mipweb_user_admin_changepassword_1").getBytes("ISO8859-1"),"utf-8");
			// The change-password keys run from _1 to _27 with no gaps. The file must contain all
			// 27 of them.
			mipweb_user_admin_changepassword_2 = new String(p.getProperty("mipweb_user_admin_changepassword_2").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_3 = new String(p.getProperty("mipweb_user_admin_changepassword_3").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_4 = new String(p.getProperty("mipweb_user_admin_changepassword_4").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_5 = new String(p.getProperty("mipweb_user_admin_changepassword_5").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_6 = new String(p.getProperty("mipweb_user_admin_changepassword_6").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_7 = new String(p.getProperty("mipweb_user_admin_changepassword_7").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_8 = new String(p.getProperty("mipweb_user_admin_changepassword_8").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_9 = new String(p.getProperty("mipweb_user_admin_changepassword_9").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_10 = new String(p.getProperty("mipweb_user_admin_changepassword_10").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_11 = new String(p.getProperty("mipweb_user_admin_changepassword_11").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_12 = new String(p.getProperty("mipweb_user_admin_changepassword_12").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_13 = new String(p.getProperty("mipweb_user_admin_changepassword_13").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_14 = new String(p.getProperty("mipweb_user_admin_changepassword_14").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_15 = new String(p.getProperty("mipweb_user_admin_changepassword_15").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_16 = new String(p.getProperty("mipweb_user_admin_changepassword_16").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_17 = new String(p.getProperty("mipweb_user_admin_changepassword_17").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_18 = new String(p.getProperty("mipweb_user_admin_changepassword_18").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_19 = new String(p.getProperty("mipweb_user_admin_changepassword_19").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_20 = new String(p.getProperty("mipweb_user_admin_changepassword_20").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_21 = new String(p.getProperty("mipweb_user_admin_changepassword_21").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_22 = new String(p.getProperty("mipweb_user_admin_changepassword_22").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_23 = new String(p.getProperty("mipweb_user_admin_changepassword_23").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_24 = new String(p.getProperty("mipweb_user_admin_changepassword_24").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_25 = new String(p.getProperty("mipweb_user_admin_changepassword_25").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_26 = new String(p.getProperty("mipweb_user_admin_changepassword_26").getBytes("ISO8859-1"),"utf-8");
			mipweb_user_admin_changepassword_27 = new String(p.getProperty("mipweb_user_admin_changepassword_27").getBytes("ISO8859-1"),"utf-8");
			
			//mip_user_admin_config
			mip_user_admin_config_1 = new String(p.getProperty("mip_user_admin_config_1").getBytes("ISO8859-1"),"utf-8");
			// The config keys run from _1 to _83, and each one must be present in the chosen file.
			mip_user_admin_config_2 = new String(p.getProperty("mip_user_admin_config_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_3 = new String(p.getProperty("mip_user_admin_config_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_4 = new String(p.getProperty("mip_user_admin_config_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_5 = new String(p.getProperty("mip_user_admin_config_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_6 = new String(p.getProperty("mip_user_admin_config_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_7 = new String(p.getProperty("mip_user_admin_config_7").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_8 = new String(p.getProperty("mip_user_admin_config_8").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_9 = new String(p.getProperty("mip_user_admin_config_9").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_10 = new String(p.getProperty("mip_user_admin_config_10").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_11 = new String(p.getProperty("mip_user_admin_config_11").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_12 = new String(p.getProperty("mip_user_admin_config_12").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_13 = new String(p.getProperty("mip_user_admin_config_13").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_14 = new String(p.getProperty("mip_user_admin_config_14").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_15 = new String(p.getProperty("mip_user_admin_config_15").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_16 = new String(p.getProperty("mip_user_admin_config_16").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_17 = new String(p.getProperty("mip_user_admin_config_17").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_18 = new String(p.getProperty("mip_user_admin_config_18").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_19 = new String(p.getProperty("mip_user_admin_config_19").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_20 = new String(p.getProperty("mip_user_admin_config_20").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_21 = new String(p.getProperty("mip_user_admin_config_21").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_22 = new String(p.getProperty("mip_user_admin_config_22").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_23 = new String(p.getProperty("mip_user_admin_config_23").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_24 = new String(p.getProperty("mip_user_admin_config_24").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_25 = new String(p.getProperty("mip_user_admin_config_25").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_26 = new String(p.getProperty("mip_user_admin_config_26").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_27 = new String(p.getProperty("mip_user_admin_config_27").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_28 = new String(p.getProperty("mip_user_admin_config_28").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_29 = new String(p.getProperty("mip_user_admin_config_29").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_30 = new String(p.getProperty("mip_user_admin_config_30").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_31 = new String(p.getProperty("mip_user_admin_config_31").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_32 = new String(p.getProperty("mip_user_admin_config_32").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_33 = new String(p.getProperty("mip_user_admin_config_33").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_34 = new String(p.getProperty("mip_user_admin_config_34").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_35 = new String(p.getProperty("mip_user_admin_config_35").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_36 = new String(p.getProperty("mip_user_admin_config_36").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_37 = new String(p.getProperty("mip_user_admin_config_37").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_38 = new String(p.getProperty("mip_user_admin_config_38").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_39 = new String(p.getProperty("mip_user_admin_config_39").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_40 = new String(p.getProperty("mip_user_admin_config_40").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_41 = new String(p.getProperty("mip_user_admin_config_41").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_42 = new String(p.getProperty("mip_user_admin_config_42").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_43 = new String(p.getProperty("mip_user_admin_config_43").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_44 = new String(p.getProperty("mip_user_admin_config_44").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_45 = new String(p.getProperty("mip_user_admin_config_45").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_46 = new String(p.getProperty("mip_user_admin_config_46").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_47 = new String(p.getProperty("mip_user_admin_config_47").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_48 = new String(p.getProperty("mip_user_admin_config_48").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_49 = new String(p.getProperty("mip_user_admin_config_49").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_50 = new String(p.getProperty("mip_user_admin_config_50").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_51 = new String(p.getProperty("mip_user_admin_config_51").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_52 = new String(p.getProperty("mip_user_admin_config_52").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_53 = new String(p.getProperty("mip_user_admin_config_53").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_54 = new String(p.getProperty("mip_user_admin_config_54").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_55 = new String(p.getProperty("mip_user_admin_config_55").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_56 = new String(p.getProperty("mip_user_admin_config_56").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_57 = new String(p.getProperty("mip_user_admin_config_57").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_58 = new String(p.getProperty("mip_user_admin_config_58").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_59 = new String(p.getProperty("mip_user_admin_config_59").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_60 = new String(p.getProperty("mip_user_admin_config_60").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_61 = new String(p.getProperty("mip_user_admin_config_61").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_62 = new String(p.getProperty("mip_user_admin_config_62").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_63 = new String(p.getProperty("mip_user_admin_config_63").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_64 = new String(p.getProperty("mip_user_admin_config_64").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_65 = new String(p.getProperty("mip_user_admin_config_65").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_66 = new String(p.getProperty("mip_user_admin_config_66").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_67 = new String(p.getProperty("mip_user_admin_config_67").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_68 = new String(p.getProperty("mip_user_admin_config_68").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_69 = new String(p.getProperty("mip_user_admin_config_69").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_70 = new String(p.getProperty("mip_user_admin_config_70").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_71 = new String(p.getProperty("mip_user_admin_config_71").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_72 = new String(p.getProperty("mip_user_admin_config_72").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_73 = new String(p.getProperty("mip_user_admin_config_73").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_74 = new String(p.getProperty("mip_user_admin_config_74").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_75 = new String(p.getProperty("mip_user_admin_config_75").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_76 = new String(p.getProperty("mip_user_admin_config_76").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_77 = new String(p.getProperty("mip_user_admin_config_77").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_78 = new String(p.getProperty("mip_user_admin_config_78").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_79 = new String(p.getProperty("mip_user_admin_config_79").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_80 = new String(p.getProperty("mip_user_admin_config_80").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_81 = new String(p.getProperty("mip_user_admin_config_81").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_82 = new String(p.getProperty("mip_user_admin_config_82").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_config_83 = new String(p.getProperty("mip_user_admin_config_83").getBytes("ISO8859-1"),"utf-8");
			
			
			//mip_user_admin_contact
			mip_user_admin_contact_1 = new String(p.getProperty("mip_user_admin_contact_1").getBytes("ISO8859-1"),"utf-8");
			// The contact keys run from _1 to _94. This is the largest numbered group, and every
			// key in it is required.
			mip_user_admin_contact_2 = new String(p.getProperty("mip_user_admin_contact_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_3 = new String(p.getProperty("mip_user_admin_contact_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_4 = new String(p.getProperty("mip_user_admin_contact_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_5 = new String(p.getProperty("mip_user_admin_contact_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_6 = new String(p.getProperty("mip_user_admin_contact_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_7 = new String(p.getProperty("mip_user_admin_contact_7").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_8 = new String(p.getProperty("mip_user_admin_contact_8").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_9 = new String(p.getProperty("mip_user_admin_contact_9").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_10 = new String(p.getProperty("mip_user_admin_contact_10").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_11 = new String(p.getProperty("mip_user_admin_contact_11").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_12 = new String(p.getProperty("mip_user_admin_contact_12").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_13 = new String(p.getProperty("mip_user_admin_contact_13").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_14 = new String(p.getProperty("mip_user_admin_contact_14").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_15 = new String(p.getProperty("mip_user_admin_contact_15").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_16 = new String(p.getProperty("mip_user_admin_contact_16").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_17 = new String(p.getProperty("mip_user_admin_contact_17").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_18 = new String(p.getProperty("mip_user_admin_contact_18").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_19 = new String(p.getProperty("mip_user_admin_contact_19").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_20 = new String(p.getProperty("mip_user_admin_contact_20").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_21 = new String(p.getProperty("mip_user_admin_contact_21").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_22 = new String(p.getProperty("mip_user_admin_contact_22").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_23 = new String(p.getProperty("mip_user_admin_contact_23").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_24 = new String(p.getProperty("mip_user_admin_contact_24").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_25 = new String(p.getProperty("mip_user_admin_contact_25").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_26 = new String(p.getProperty("mip_user_admin_contact_26").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_27 = new String(p.getProperty("mip_user_admin_contact_27").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_28 = new String(p.getProperty("mip_user_admin_contact_28").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_29 = new String(p.getProperty("mip_user_admin_contact_29").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_30 = new String(p.getProperty("mip_user_admin_contact_30").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_31 = new String(p.getProperty("mip_user_admin_contact_31").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_32 = new String(p.getProperty("mip_user_admin_contact_32").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_33 = new String(p.getProperty("mip_user_admin_contact_33").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_34 = new String(p.getProperty("mip_user_admin_contact_34").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_35 = new String(p.getProperty("mip_user_admin_contact_35").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_36 = new String(p.getProperty("mip_user_admin_contact_36").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_37 = new String(p.getProperty("mip_user_admin_contact_37").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_38 = new String(p.getProperty("mip_user_admin_contact_38").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_39 = new String(p.getProperty("mip_user_admin_contact_39").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_40 = new String(p.getProperty("mip_user_admin_contact_40").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_41 = new String(p.getProperty("mip_user_admin_contact_41").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_42 = new String(p.getProperty("mip_user_admin_contact_42").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_43 = new String(p.getProperty("mip_user_admin_contact_43").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_44 = new String(p.getProperty("mip_user_admin_contact_44").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_45 = new String(p.getProperty("mip_user_admin_contact_45").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_46 = new String(p.getProperty("mip_user_admin_contact_46").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_47 = new String(p.getProperty("mip_user_admin_contact_47").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_48 = new String(p.getProperty("mip_user_admin_contact_48").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_49 = new String(p.getProperty("mip_user_admin_contact_49").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_50 = new String(p.getProperty("mip_user_admin_contact_50").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_51 = new String(p.getProperty("mip_user_admin_contact_51").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_52 = new String(p.getProperty("mip_user_admin_contact_52").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_53 = new String(p.getProperty("mip_user_admin_contact_53").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_54 = new String(p.getProperty("mip_user_admin_contact_54").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_55 = new String(p.getProperty("mip_user_admin_contact_55").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_56 = new String(p.getProperty("mip_user_admin_contact_56").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_57 = new String(p.getProperty("mip_user_admin_contact_57").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_58 = new String(p.getProperty("mip_user_admin_contact_58").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_59 = new String(p.getProperty("mip_user_admin_contact_59").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_60 = new String(p.getProperty("mip_user_admin_contact_60").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_61 = new String(p.getProperty("mip_user_admin_contact_61").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_62 = new String(p.getProperty("mip_user_admin_contact_62").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_63 = new String(p.getProperty("mip_user_admin_contact_63").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_64 = new String(p.getProperty("mip_user_admin_contact_64").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_65 = new String(p.getProperty("mip_user_admin_contact_65").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_66 = new String(p.getProperty("mip_user_admin_contact_66").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_67 = new String(p.getProperty("mip_user_admin_contact_67").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_68 = new String(p.getProperty("mip_user_admin_contact_68").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_69 = new String(p.getProperty("mip_user_admin_contact_69").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_70 = new String(p.getProperty("mip_user_admin_contact_70").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_71 = new String(p.getProperty("mip_user_admin_contact_71").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_72 = new String(p.getProperty("mip_user_admin_contact_72").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_73 = new String(p.getProperty("mip_user_admin_contact_73").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_74 = new String(p.getProperty("mip_user_admin_contact_74").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_75 = new String(p.getProperty("mip_user_admin_contact_75").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_76 = new String(p.getProperty("mip_user_admin_contact_76").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_77 = new String(p.getProperty("mip_user_admin_contact_77").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_78 = new String(p.getProperty("mip_user_admin_contact_78").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_79 = new String(p.getProperty("mip_user_admin_contact_79").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_80 = new String(p.getProperty("mip_user_admin_contact_80").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_81 = new String(p.getProperty("mip_user_admin_contact_81").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_82 = new String(p.getProperty("mip_user_admin_contact_82").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_83 = new String(p.getProperty("mip_user_admin_contact_83").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_84 = new String(p.getProperty("mip_user_admin_contact_84").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_85 = new String(p.getProperty("mip_user_admin_contact_85").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_86 = new String(p.getProperty("mip_user_admin_contact_86").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_87 = new String(p.getProperty("mip_user_admin_contact_87").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_88 = new String(p.getProperty("mip_user_admin_contact_88").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_89 = new String(p.getProperty("mip_user_admin_contact_89").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_90 = new String(p.getProperty("mip_user_admin_contact_90").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_91 = new String(p.getProperty("mip_user_admin_contact_91").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_92 = new String(p.getProperty("mip_user_admin_contact_92").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_93 = new String(p.getProperty("mip_user_admin_contact_93").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_contact_94 = new String(p.getProperty("mip_user_admin_contact_94").getBytes("ISO8859-1"),"utf-8");
			
			//mip_user_admin_enterpriseconfig
			mip_user_admin_enterpriseconfig_1 = new String(p.getProperty("mip_user_admin_enterpriseconfig_1").getBytes("ISO8859-1"),"utf-8");
			// The enterprise-config keys run from _1 to _21.
			mip_user_admin_enterpriseconfig_2 = new String(p.getProperty("mip_user_admin_enterpriseconfig_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_3 = new String(p.getProperty("mip_user_admin_enterpriseconfig_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_4 = new String(p.getProperty("mip_user_admin_enterpriseconfig_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_5 = new String(p.getProperty("mip_user_admin_enterpriseconfig_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_6 = new String(p.getProperty("mip_user_admin_enterpriseconfig_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_7 = new String(p.getProperty("mip_user_admin_enterpriseconfig_7").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_8 = new String(p.getProperty("mip_user_admin_enterpriseconfig_8").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_9 = new String(p.getProperty("mip_user_admin_enterpriseconfig_9").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_10 = new String(p.getProperty("mip_user_admin_enterpriseconfig_10").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_11 = new String(p.getProperty("mip_user_admin_enterpriseconfig_11").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_12 = new String(p.getProperty("mip_user_admin_enterpriseconfig_12").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_13 = new String(p.getProperty("mip_user_admin_enterpriseconfig_13").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_14 = new String(p.getProperty("mip_user_admin_enterpriseconfig_14").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_15 = new String(p.getProperty("mip_user_admin_enterpriseconfig_15").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_16 = new String(p.getProperty("mip_user_admin_enterpriseconfig_16").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_17 = new String(p.getProperty("mip_user_admin_enterpriseconfig_17").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_18 = new String(p.getProperty("mip_user_admin_enterpriseconfig_18").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_19 = new String(p.getProperty("mip_user_admin_enterpriseconfig_19").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_20 = new String(p.getProperty("mip_user_admin_enterpriseconfig_20").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_enterpriseconfig_21 = new String(p.getProperty("mip_user_admin_enterpriseconfig_21").getBytes("ISO8859-1"),"utf-8");
		
			
			//mip_user_admin_group_select_user
			mip_user_admin_group_select_user_1 = new String(p.getProperty("mip_user_admin_group_select_user_1").getBytes("ISO8859-1"),"utf-8");
			// The group user-selection keys run from _1 to _33.
			mip_user_admin_group_select_user_2 = new String(p.getProperty("mip_user_admin_group_select_user_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_3 = new String(p.getProperty("mip_user_admin_group_select_user_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_4 = new String(p.getProperty("mip_user_admin_group_select_user_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_5 = new String(p.getProperty("mip_user_admin_group_select_user_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_6 = new String(p.getProperty("mip_user_admin_group_select_user_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_7 = new String(p.getProperty("mip_user_admin_group_select_user_7").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_8 = new String(p.getProperty("mip_user_admin_group_select_user_8").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_9 = new String(p.getProperty("mip_user_admin_group_select_user_9").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_10 = new String(p.getProperty("mip_user_admin_group_select_user_10").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_11 = new String(p.getProperty("mip_user_admin_group_select_user_11").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_12 = new String(p.getProperty("mip_user_admin_group_select_user_12").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_13 = new String(p.getProperty("mip_user_admin_group_select_user_13").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_14 = new String(p.getProperty("mip_user_admin_group_select_user_14").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_15 = new String(p.getProperty("mip_user_admin_group_select_user_15").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_16 = new String(p.getProperty("mip_user_admin_group_select_user_16").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_17 = new String(p.getProperty("mip_user_admin_group_select_user_17").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_18 = new String(p.getProperty("mip_user_admin_group_select_user_18").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_19 = new String(p.getProperty("mip_user_admin_group_select_user_19").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_20 = new String(p.getProperty("mip_user_admin_group_select_user_20").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_21 = new String(p.getProperty("mip_user_admin_group_select_user_21").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_22 = new String(p.getProperty("mip_user_admin_group_select_user_22").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_23 = new String(p.getProperty("mip_user_admin_group_select_user_23").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_24 = new String(p.getProperty("mip_user_admin_group_select_user_24").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_25 = new String(p.getProperty("mip_user_admin_group_select_user_25").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_26 = new String(p.getProperty("mip_user_admin_group_select_user_26").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_27 = new String(p.getProperty("mip_user_admin_group_select_user_27").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_28 = new String(p.getProperty("mip_user_admin_group_select_user_28").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_29 = new String(p.getProperty("mip_user_admin_group_select_user_29").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_30 = new String(p.getProperty("mip_user_admin_group_select_user_30").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_31 = new String(p.getProperty("mip_user_admin_group_select_user_31").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_32 = new String(p.getProperty("mip_user_admin_group_select_user_32").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_group_select_user_33 = new String(p.getProperty("mip_user_admin_group_select_user_33").getBytes("ISO8859-1"),"utf-8");
			
			
			//mip_user_admin_import_user
			mip_user_admin_import_user_1 = new String(p.getProperty("mip_user_admin_import_user_1").getBytes("ISO8859-1"),"utf-8");
			// The import-user keys run from _1 to _10.
			mip_user_admin_import_user_2 = new String(p.getProperty("mip_user_admin_import_user_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_import_user_3 = new String(p.getProperty("mip_user_admin_import_user_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_import_user_4 = new String(p.getProperty("mip_user_admin_import_user_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_import_user_5 = new String(p.getProperty("mip_user_admin_import_user_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_import_user_6 = new String(p.getProperty("mip_user_admin_import_user_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_import_user_7 = new String(p.getProperty("mip_user_admin_import_user_7").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_import_user_8 = new String(p.getProperty("mip_user_admin_import_user_8").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_import_user_9 = new String(p.getProperty("mip_user_admin_import_user_9").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_import_user_10 = new String(p.getProperty("mip_user_admin_import_user_10").getBytes("ISO8859-1"),"utf-8");
			
			//mip_user_admin_logs
			mip_user_admin_logs_1 = new String(p.getProperty("mip_user_admin_logs_1").getBytes("ISO8859-1"),"utf-8");
			// The log-page keys run from _1 to _21.
			mip_user_admin_logs_2 = new String(p.getProperty("mip_user_admin_logs_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_3 = new String(p.getProperty("mip_user_admin_logs_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_4 = new String(p.getProperty("mip_user_admin_logs_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_5 = new String(p.getProperty("mip_user_admin_logs_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_6 = new String(p.getProperty("mip_user_admin_logs_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_7 = new String(p.getProperty("mip_user_admin_logs_7").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_8 = new String(p.getProperty("mip_user_admin_logs_8").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_9 = new String(p.getProperty("mip_user_admin_logs_9").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_10 = new String(p.getProperty("mip_user_admin_logs_10").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_11 = new String(p.getProperty("mip_user_admin_logs_11").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_12 = new String(p.getProperty("mip_user_admin_logs_12").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_13 = new String(p.getProperty("mip_user_admin_logs_13").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_14 = new String(p.getProperty("mip_user_admin_logs_14").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_15 = new String(p.getProperty("mip_user_admin_logs_15").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_16 = new String(p.getProperty("mip_user_admin_logs_16").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_17 = new String(p.getProperty("mip_user_admin_logs_17").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_18 = new String(p.getProperty("mip_user_admin_logs_18").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_19 = new String(p.getProperty("mip_user_admin_logs_19").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_20 = new String(p.getProperty("mip_user_admin_logs_20").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_logs_21 = new String(p.getProperty("mip_user_admin_logs_21").getBytes("ISO8859-1"),"utf-8");
			
			//mip_user_admin_mobiletype
			mip_user_admin_mobiletype_1 = new String(p.getProperty("mip_user_admin_mobiletype_1").getBytes("ISO8859-1"),"utf-8");
			// The mobile-type keys run from _1 to _41.
			mip_user_admin_mobiletype_2 = new String(p.getProperty("mip_user_admin_mobiletype_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_3 = new String(p.getProperty("mip_user_admin_mobiletype_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_4 = new String(p.getProperty("mip_user_admin_mobiletype_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_5 = new String(p.getProperty("mip_user_admin_mobiletype_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_6 = new String(p.getProperty("mip_user_admin_mobiletype_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_7 = new String(p.getProperty("mip_user_admin_mobiletype_7").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_8 = new String(p.getProperty("mip_user_admin_mobiletype_8").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_9 = new String(p.getProperty("mip_user_admin_mobiletype_9").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_10 = new String(p.getProperty("mip_user_admin_mobiletype_10").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_11 = new String(p.getProperty("mip_user_admin_mobiletype_11").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_12 = new String(p.getProperty("mip_user_admin_mobiletype_12").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_13 = new String(p.getProperty("mip_user_admin_mobiletype_13").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_14 = new String(p.getProperty("mip_user_admin_mobiletype_14").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_15 = new String(p.getProperty("mip_user_admin_mobiletype_15").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_16 = new String(p.getProperty("mip_user_admin_mobiletype_16").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_17 = new String(p.getProperty("mip_user_admin_mobiletype_17").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_18 = new String(p.getProperty("mip_user_admin_mobiletype_18").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_19 = new String(p.getProperty("mip_user_admin_mobiletype_19").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_20 = new String(p.getProperty("mip_user_admin_mobiletype_20").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_21 = new String(p.getProperty("mip_user_admin_mobiletype_21").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_22 = new String(p.getProperty("mip_user_admin_mobiletype_22").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_23 = new String(p.getProperty("mip_user_admin_mobiletype_23").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_24 = new String(p.getProperty("mip_user_admin_mobiletype_24").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_25 = new String(p.getProperty("mip_user_admin_mobiletype_25").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_26 = new String(p.getProperty("mip_user_admin_mobiletype_26").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_27 = new String(p.getProperty("mip_user_admin_mobiletype_27").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_28 = new String(p.getProperty("mip_user_admin_mobiletype_28").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_29 = new String(p.getProperty("mip_user_admin_mobiletype_29").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_30 = new String(p.getProperty("mip_user_admin_mobiletype_30").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_31 = new String(p.getProperty("mip_user_admin_mobiletype_31").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_32 = new String(p.getProperty("mip_user_admin_mobiletype_32").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_33 = new String(p.getProperty("mip_user_admin_mobiletype_33").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_34 = new String(p.getProperty("mip_user_admin_mobiletype_34").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_35 = new String(p.getProperty("mip_user_admin_mobiletype_35").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_36 = new String(p.getProperty("mip_user_admin_mobiletype_36").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_37 = new String(p.getProperty("mip_user_admin_mobiletype_37").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_38 = new String(p.getProperty("mip_user_admin_mobiletype_38").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_39 = new String(p.getProperty("mip_user_admin_mobiletype_39").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_40 = new String(p.getProperty("mip_user_admin_mobiletype_40").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_mobiletype_41 = new String(p.getProperty("mip_user_admin_mobiletype_41").getBytes("ISO8859-1"),"utf-8");
			
			
			//mip_user_admin_permission
			mip_user_admin_permission_1 = new String(p.getProperty("mip_user_admin_permission_1").getBytes("ISO8859-1"),"utf-8");
			// The permission keys run from _1 to _34.
			mip_user_admin_permission_2 = new String(p.getProperty("mip_user_admin_permission_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_3 = new String(p.getProperty("mip_user_admin_permission_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_4 = new String(p.getProperty("mip_user_admin_permission_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_5 = new String(p.getProperty("mip_user_admin_permission_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_6 = new String(p.getProperty("mip_user_admin_permission_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_7 = new String(p.getProperty("mip_user_admin_permission_7").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_8 = new String(p.getProperty("mip_user_admin_permission_8").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_9 = new String(p.getProperty("mip_user_admin_permission_9").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_10 = new String(p.getProperty("mip_user_admin_permission_10").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_11 = new String(p.getProperty("mip_user_admin_permission_11").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_12 = new String(p.getProperty("mip_user_admin_permission_12").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_13 = new String(p.getProperty("mip_user_admin_permission_13").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_14 = new String(p.getProperty("mip_user_admin_permission_14").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_15 = new String(p.getProperty("mip_user_admin_permission_15").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_16 = new String(p.getProperty("mip_user_admin_permission_16").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_17 = new String(p.getProperty("mip_user_admin_permission_17").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_18 = new String(p.getProperty("mip_user_admin_permission_18").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_19 = new String(p.getProperty("mip_user_admin_permission_19").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_20 = new String(p.getProperty("mip_user_admin_permission_20").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_21 = new String(p.getProperty("mip_user_admin_permission_21").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_22 = new String(p.getProperty("mip_user_admin_permission_22").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_23 = new String(p.getProperty("mip_user_admin_permission_23").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_24 = new String(p.getProperty("mip_user_admin_permission_24").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_25 = new String(p.getProperty("mip_user_admin_permission_25").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_26 = new String(p.getProperty("mip_user_admin_permission_26").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_27 = new String(p.getProperty("mip_user_admin_permission_27").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_28 = new String(p.getProperty("mip_user_admin_permission_28").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_29 = new String(p.getProperty("mip_user_admin_permission_29").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_30 = new String(p.getProperty("mip_user_admin_permission_30").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_31 = new String(p.getProperty("mip_user_admin_permission_31").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_32 = new String(p.getProperty("mip_user_admin_permission_32").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_33 = new String(p.getProperty("mip_user_admin_permission_33").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_permission_34 = new String(p.getProperty("mip_user_admin_permission_34").getBytes("ISO8859-1"),"utf-8");
			
			//mip_user_admin_personal_select_user
			mip_user_admin_personal_select_user_1 = new String(p.getProperty("mip_user_admin_personal_select_user_1").getBytes("ISO8859-1"),"utf-8");
			// The personal user-selection keys run from _1 to _8.
			mip_user_admin_personal_select_user_2 = new String(p.getProperty("mip_user_admin_personal_select_user_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_personal_select_user_3 = new String(p.getProperty("mip_user_admin_personal_select_user_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_personal_select_user_4 = new String(p.getProperty("mip_user_admin_personal_select_user_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_personal_select_user_5 = new String(p.getProperty("mip_user_admin_personal_select_user_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_personal_select_user_6 = new String(p.getProperty("mip_user_admin_personal_select_user_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_personal_select_user_7 = new String(p.getProperty("mip_user_admin_personal_select_user_7").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_personal_select_user_8 = new String(p.getProperty("mip_user_admin_personal_select_user_8").getBytes("ISO8859-1"),"utf-8");
			
			//mip_user_admin_upgrade
			mip_user_admin_upgrade_1 = new String(p.getProperty("mip_user_admin_upgrade_1").getBytes("ISO8859-1"),"utf-8");
			// The upgrade keys run from _1 to _29.
			mip_user_admin_upgrade_2 = new String(p.getProperty("mip_user_admin_upgrade_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_3 = new String(p.getProperty("mip_user_admin_upgrade_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_4 = new String(p.getProperty("mip_user_admin_upgrade_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_5 = new String(p.getProperty("mip_user_admin_upgrade_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_6 = new String(p.getProperty("mip_user_admin_upgrade_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_7 = new String(p.getProperty("mip_user_admin_upgrade_7").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_8 = new String(p.getProperty("mip_user_admin_upgrade_8").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_9 = new String(p.getProperty("mip_user_admin_upgrade_9").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_10 = new String(p.getProperty("mip_user_admin_upgrade_10").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_11 = new String(p.getProperty("mip_user_admin_upgrade_11").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_12 = new String(p.getProperty("mip_user_admin_upgrade_12").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_13 = new String(p.getProperty("mip_user_admin_upgrade_13").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_14 = new String(p.getProperty("mip_user_admin_upgrade_14").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_15 = new String(p.getProperty("mip_user_admin_upgrade_15").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_16 = new String(p.getProperty("mip_user_admin_upgrade_16").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_17 = new String(p.getProperty("mip_user_admin_upgrade_17").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_18 = new String(p.getProperty("mip_user_admin_upgrade_18").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_19 = new String(p.getProperty("mip_user_admin_upgrade_19").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_20 = new String(p.getProperty("mip_user_admin_upgrade_20").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_21 = new String(p.getProperty("mip_user_admin_upgrade_21").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_22 = new String(p.getProperty("mip_user_admin_upgrade_22").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_23 = new String(p.getProperty("mip_user_admin_upgrade_23").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_24 = new String(p.getProperty("mip_user_admin_upgrade_24").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_25 = new String(p.getProperty("mip_user_admin_upgrade_25").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_26 = new String(p.getProperty("mip_user_admin_upgrade_26").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_27 = new String(p.getProperty("mip_user_admin_upgrade_27").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_28 = new String(p.getProperty("mip_user_admin_upgrade_28").getBytes("ISO8859-1"),"utf-8");
			mip_user_admin_upgrade_29 = new String(p.getProperty("mip_user_admin_upgrade_29").getBytes("ISO8859-1"),"utf-8");
			
			//mip_user_importsuccess
			mip_user_importsuccess_1 = new String(p.getProperty("mip_user_importsuccess_1").getBytes("ISO8859-1"),"utf-8");
			// This group has only two keys, _1 and _2.
			mip_user_importsuccess_2 = new String(p.getProperty("mip_user_importsuccess_2").getBytes("ISO8859-1"),"utf-8");

			//mip_user_updatePassValidate
			mip_user_updatePassValidate_1 = new String(p.getProperty("mip_user_updatePassValidate_1").getBytes("ISO8859-1"),"utf-8");
			// The password-validation keys run from _1 to _11. The key names keep the mixed case
			// "updatePassValidate", and Properties keys are case-sensitive.
			mip_user_updatePassValidate_2 = new String(p.getProperty("mip_user_updatePassValidate_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_updatePassValidate_3 = new String(p.getProperty("mip_user_updatePassValidate_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_updatePassValidate_4 = new String(p.getProperty("mip_user_updatePassValidate_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_updatePassValidate_5 = new String(p.getProperty("mip_user_updatePassValidate_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_updatePassValidate_6 = new String(p.getProperty("mip_user_updatePassValidate_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_updatePassValidate_7 = new String(p.getProperty("mip_user_updatePassValidate_7").getBytes("ISO8859-1"),"utf-8");
			mip_user_updatePassValidate_8 = new String(p.getProperty("mip_user_updatePassValidate_8").getBytes("ISO8859-1"),"utf-8");
			mip_user_updatePassValidate_9 = new String(p.getProperty("mip_user_updatePassValidate_9").getBytes("ISO8859-1"),"utf-8");
			mip_user_updatePassValidate_10 = new String(p.getProperty("mip_user_updatePassValidate_10").getBytes("ISO8859-1"),"utf-8");
			mip_user_updatePassValidate_11 = new String(p.getProperty("mip_user_updatePassValidate_11").getBytes("ISO8859-1"),"utf-8");
			
			//mip_user_index_masid
			mip_user_index_masid_1 = new String(p.getProperty("mip_user_index_masid_1").getBytes("ISO8859-1"),"utf-8");
			// The masid keys run from _1 to _13.
			mip_user_index_masid_2 = new String(p.getProperty("mip_user_index_masid_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_index_masid_3 = new String(p.getProperty("mip_user_index_masid_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_index_masid_4 = new String(p.getProperty("mip_user_index_masid_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_index_masid_5 = new String(p.getProperty("mip_user_index_masid_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_index_masid_6 = new String(p.getProperty("mip_user_index_masid_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_index_masid_7 = new String(p.getProperty("mip_user_index_masid_7").getBytes("ISO8859-1"),"utf-8");
			mip_user_index_masid_8 = new String(p.getProperty("mip_user_index_masid_8").getBytes("ISO8859-1"),"utf-8");
			mip_user_index_masid_9 = new String(p.getProperty("mip_user_index_masid_9").getBytes("ISO8859-1"),"utf-8");
			mip_user_index_masid_10 = new String(p.getProperty("mip_user_index_masid_10").getBytes("ISO8859-1"),"utf-8");
			mip_user_index_masid_11 = new String(p.getProperty("mip_user_index_masid_11").getBytes("ISO8859-1"),"utf-8");
			mip_user_index_masid_12 = new String(p.getProperty("mip_user_index_masid_12").getBytes("ISO8859-1"),"utf-8");
			mip_user_index_masid_13 = new String(p.getProperty("mip_user_index_masid_13").getBytes("ISO8859-1"),"utf-8");
					
			//mip_user_trapersonaluser
			mip_user_trapersonaluser_1 = new String(p.getProperty("mip_user_trapersonaluser_1").getBytes("ISO8859-1"),"utf-8");
			// The trapersonaluser keys run from _1 to _7.
			mip_user_trapersonaluser_2 = new String(p.getProperty("mip_user_trapersonaluser_2").getBytes("ISO8859-1"),"utf-8");
			mip_user_trapersonaluser_3 = new String(p.getProperty("mip_user_trapersonaluser_3").getBytes("ISO8859-1"),"utf-8");
			mip_user_trapersonaluser_4 = new String(p.getProperty("mip_user_trapersonaluser_4").getBytes("ISO8859-1"),"utf-8");
			mip_user_trapersonaluser_5 = new String(p.getProperty("mip_user_trapersonaluser_5").getBytes("ISO8859-1"),"utf-8");
			mip_user_trapersonaluser_6 = new String(p.getProperty("mip_user_trapersonaluser_6").getBytes("ISO8859-1"),"utf-8");
			mip_user_trapersonaluser_7 = new String(p.getProperty("mip_user_trapersonaluser_7").getBytes("ISO8859-1"),"utf-8");
			

			//mip_bindphone
			mip_bindphone_1 = new String(p.getProperty("mip_bindphone_1").getBytes("ISO8859-1"),"utf-8");
			// The bind-phone keys run from _1 to _13.
			mip_bindphone_2 = new String(p.getProperty("mip_bindphone_2").getBytes("ISO8859-1"),"utf-8");
			mip_bindphone_3 = new String(p.getProperty("mip_bindphone_3").getBytes("ISO8859-1"),"utf-8");
			mip_bindphone_4 = new String(p.getProperty("mip_bindphone_4").getBytes("ISO8859-1"),"utf-8");
			mip_bindphone_5 = new String(p.getProperty("mip_bindphone_5").getBytes("ISO8859-1"),"utf-8");
			mip_bindphone_6 = new String(p.getProperty("mip_bindphone_6").getBytes("ISO8859-1"),"utf-8");
			mip_bindphone_7 = new String(p.getProperty("mip_bindphone_7").getBytes("ISO8859-1"),"utf-8");
			mip_bindphone_8 = new String(p.getProperty("mip_bindphone_8").getBytes("ISO8859-1"),"utf-8");
			mip_bindphone_9 = new String(p.getProperty("mip_bindphone_9").getBytes("ISO8859-1"),"utf-8");
			mip_bindphone_10 = new String(p.getProperty("mip_bindphone_10").getBytes("ISO8859-1"),"utf-8");
			mip_bindphone_11 = new String(p.getProperty("mip_bindphone_11").getBytes("ISO8859-1"),"utf-8");
			mip_bindphone_12 = new String(p.getProperty("mip_bindphone_12").getBytes("ISO8859-1"),"utf-8");
			mip_bindphone_13 = new String(p.getProperty("mip_bindphone_13").getBytes("ISO8859-1"),"utf-8");
			
			//mip_default_admin
			mip_default_admin_1 = new String(p.getProperty("mip_default_admin_1").getBytes("ISO8859-1"),"utf-8");
			// The default-admin keys run from _1 to _60.
			mip_default_admin_2 = new String(p.getProperty("mip_default_admin_2").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_3 = new String(p.getProperty("mip_default_admin_3").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_4 = new String(p.getProperty("mip_default_admin_4").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_5 = new String(p.getProperty("mip_default_admin_5").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_6 = new String(p.getProperty("mip_default_admin_6").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_7 = new String(p.getProperty("mip_default_admin_7").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_8 = new String(p.getProperty("mip_default_admin_8").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_9 = new String(p.getProperty("mip_default_admin_9").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_10 = new String(p.getProperty("mip_default_admin_10").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_11 = new String(p.getProperty("mip_default_admin_11").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_12 = new String(p.getProperty("mip_default_admin_12").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_13 = new String(p.getProperty("mip_default_admin_13").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_14 = new String(p.getProperty("mip_default_admin_14").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_15 = new String(p.getProperty("mip_default_admin_15").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_16 = new String(p.getProperty("mip_default_admin_16").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_17 = new String(p.getProperty("mip_default_admin_17").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_18 = new String(p.getProperty("mip_default_admin_18").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_19 = new String(p.getProperty("mip_default_admin_19").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_20 = new String(p.getProperty("mip_default_admin_20").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_21 = new String(p.getProperty("mip_default_admin_21").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_22 = new String(p.getProperty("mip_default_admin_22").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_23 = new String(p.getProperty("mip_default_admin_23").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_24 = new String(p.getProperty("mip_default_admin_24").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_25 = new String(p.getProperty("mip_default_admin_25").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_26 = new String(p.getProperty("mip_default_admin_26").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_27 = new String(p.getProperty("mip_default_admin_27").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_28 = new String(p.getProperty("mip_default_admin_28").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_29 = new String(p.getProperty("mip_default_admin_29").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_30 = new String(p.getProperty("mip_default_admin_30").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_31 = new String(p.getProperty("mip_default_admin_31").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_32 = new String(p.getProperty("mip_default_admin_32").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_33 = new String(p.getProperty("mip_default_admin_33").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_34 = new String(p.getProperty("mip_default_admin_34").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_35 = new String(p.getProperty("mip_default_admin_35").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_36 = new String(p.getProperty("mip_default_admin_36").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_37 = new String(p.getProperty("mip_default_admin_37").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_38 = new String(p.getProperty("mip_default_admin_38").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_39 = new String(p.getProperty("mip_default_admin_39").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_40 = new String(p.getProperty("mip_default_admin_40").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_41 = new String(p.getProperty("mip_default_admin_41").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_42 = new String(p.getProperty("mip_default_admin_42").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_43 = new String(p.getProperty("mip_default_admin_43").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_44 = new String(p.getProperty("mip_default_admin_44").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_45 = new String(p.getProperty("mip_default_admin_45").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_46 = new String(p.getProperty("mip_default_admin_46").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_47 = new String(p.getProperty("mip_default_admin_47").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_48 = new String(p.getProperty("mip_default_admin_48").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_49 = new String(p.getProperty("mip_default_admin_49").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_50 = new String(p.getProperty("mip_default_admin_50").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_51 = new String(p.getProperty("mip_default_admin_51").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_52 = new String(p.getProperty("mip_default_admin_52").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_53 = new String(p.getProperty("mip_default_admin_53").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_54 = new String(p.getProperty("mip_default_admin_54").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_55 = new String(p.getProperty("mip_default_admin_55").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_56 = new String(p.getProperty("mip_default_admin_56").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_57 = new String(p.getProperty("mip_default_admin_57").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_58 = new String(p.getProperty("mip_default_admin_58").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_59 = new String(p.getProperty("mip_default_admin_59").getBytes("ISO8859-1"),"utf-8");
			mip_default_admin_60 = new String(p.getProperty("mip_default_admin_60").getBytes("ISO8859-1"),"utf-8");
		
			//mip_default_user
		
			mip_default_user_1 = new String(p.getProperty("mip_default_user_1").getBytes("ISO8859-1"),"utf-8");
			// The default-user keys run from _1 to _59.
			mip_default_user_2 = new String(p.getProperty("mip_default_user_2").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_3 = new String(p.getProperty("mip_default_user_3").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_4 = new String(p.getProperty("mip_default_user_4").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_5 = new String(p.getProperty("mip_default_user_5").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_6 = new String(p.getProperty("mip_default_user_6").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_7 = new String(p.getProperty("mip_default_user_7").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_8 = new String(p.getProperty("mip_default_user_8").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_9 = new String(p.getProperty("mip_default_user_9").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_10 = new String(p.getProperty("mip_default_user_10").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_11 = new String(p.getProperty("mip_default_user_11").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_12 = new String(p.getProperty("mip_default_user_12").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_13 = new String(p.getProperty("mip_default_user_13").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_14 = new String(p.getProperty("mip_default_user_14").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_15 = new String(p.getProperty("mip_default_user_15").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_16 = new String(p.getProperty("mip_default_user_16").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_17 = new String(p.getProperty("mip_default_user_17").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_18 = new String(p.getProperty("mip_default_user_18").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_19 = new String(p.getProperty("mip_default_user_19").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_20 = new String(p.getProperty("mip_default_user_20").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_21 = new String(p.getProperty("mip_default_user_21").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_22 = new String(p.getProperty("mip_default_user_22").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_23 = new String(p.getProperty("mip_default_user_23").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_24 = new String(p.getProperty("mip_default_user_24").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_25 = new String(p.getProperty("mip_default_user_25").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_26 = new String(p.getProperty("mip_default_user_26").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_27 = new String(p.getProperty("mip_default_user_27").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_28 = new String(p.getProperty("mip_default_user_28").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_29 = new String(p.getProperty("mip_default_user_29").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_30 = new String(p.getProperty("mip_default_user_30").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_31 = new String(p.getProperty("mip_default_user_31").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_32 = new String(p.getProperty("mip_default_user_32").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_33 = new String(p.getProperty("mip_default_user_33").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_34 = new String(p.getProperty("mip_default_user_34").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_35 = new String(p.getProperty("mip_default_user_35").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_36 = new String(p.getProperty("mip_default_user_36").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_37 = new String(p.getProperty("mip_default_user_37").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_38 = new String(p.getProperty("mip_default_user_38").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_39 = new String(p.getProperty("mip_default_user_39").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_40 = new String(p.getProperty("mip_default_user_40").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_41 = new String(p.getProperty("mip_default_user_41").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_42 = new String(p.getProperty("mip_default_user_42").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_43 = new String(p.getProperty("mip_default_user_43").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_44 = new String(p.getProperty("mip_default_user_44").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_45 = new String(p.getProperty("mip_default_user_45").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_46 = new String(p.getProperty("mip_default_user_46").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_47 = new String(p.getProperty("mip_default_user_47").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_48 = new String(p.getProperty("mip_default_user_48").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_49 = new String(p.getProperty("mip_default_user_49").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_50 = new String(p.getProperty("mip_default_user_50").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_51 = new String(p.getProperty("mip_default_user_51").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_52 = new String(p.getProperty("mip_default_user_52").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_53 = new String(p.getProperty("mip_default_user_53").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_54 = new String(p.getProperty("mip_default_user_54").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_55 = new String(p.getProperty("mip_default_user_55").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_56 = new String(p.getProperty("mip_default_user_56").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_57 = new String(p.getProperty("mip_default_user_57").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_58 = new String(p.getProperty("mip_default_user_58").getBytes("ISO8859-1"),"utf-8");
			mip_default_user_59 = new String(p.getProperty("mip_default_user_59").getBytes("ISO8859-1"),"utf-8");
			
			
			// From here on, keys are grouped by the class name embedded in them rather than by
			// page. The AdminExcelUtils keys _1 and _2 are read here, and _3 to _25 are read
			// further down.
			mipadd_AdminExcelUtils_1 = new String(p.getProperty("mipadd_AdminExcelUtils_1").getBytes("ISO8859-1"),"utf-8");
			mipadd_AdminExcelUtils_2 = new String(p.getProperty("mipadd_AdminExcelUtils_2").getBytes("ISO8859-1"),"utf-8");
			mipadd_MipPersonalUserServiceImpl_1 = new String(p.getProperty("mipadd_MipPersonalUserServiceImpl_1").getBytes("ISO8859-1"),"utf-8");
			mipadd_MipClientAppServiceImpl_1 = new String(p.getProperty("mipadd_MipClientAppServiceImpl_1").getBytes("ISO8859-1"),"utf-8");
			// The USRCommandNode keys run from _1 to _4.
			mipadd_USRCommandNode_1 = new String(p.getProperty("mipadd_USRCommandNode_1").getBytes("ISO8859-1"),"utf-8");
			mipadd_USRCommandNode_2 = new String(p.getProperty("mipadd_USRCommandNode_2").getBytes("ISO8859-1"),"utf-8");
			mipadd_USRCommandNode_3 = new String(p.getProperty("mipadd_USRCommandNode_3").getBytes("ISO8859-1"),"utf-8");
			mipadd_USRCommandNode_4 = new String(p.getProperty("mipadd_USRCommandNode_4").getBytes("ISO8859-1"),"utf-8");
			mipadd_UpdatePWCommandNode_1 = new String(p.getProperty("mipadd_UpdatePWCommandNode_1").getBytes("ISO8859-1"),"utf-8");
			// The LiveUpdateCommandNode keys run from _1 to _3.
			mipadd_LiveUpdateCommandNode_1 = new String(p.getProperty("mipadd_LiveUpdateCommandNode_1").getBytes("ISO8859-1"),"utf-8");
			mipadd_LiveUpdateCommandNode_2 = new String(p.getProperty("mipadd_LiveUpdateCommandNode_2").getBytes("ISO8859-1"),"utf-8");
			mipadd_LiveUpdateCommandNode_3 = new String(p.getProperty("mipadd_LiveUpdateCommandNode_3").getBytes("ISO8859-1"),"utf-8");
			// The User2 keys run from _1 to _9.
			mipadd_User2_1 = new String(p.getProperty("mipadd_User2_1").getBytes("ISO8859-1"),"utf-8");
			mipadd_User2_2 = new String(p.getProperty("mipadd_User2_2").getBytes("ISO8859-1"),"utf-8");
			mipadd_User2_3 = new String(p.getProperty("mipadd_User2_3").getBytes("ISO8859-1"),"utf-8");
			mipadd_User2_4 = new String(p.getProperty("mipadd_User2_4").getBytes("ISO8859-1"),"utf-8");
			mipadd_User2_5 = new String(p.getProperty("mipadd_User2_5").getBytes("ISO8859-1"),"utf-8");
			mipadd_User2_6 = new String(p.getProperty("mipadd_User2_6").getBytes("ISO8859-1"),"utf-8");
			mipadd_User2_7 = new String(p.getProperty("mipadd_User2_7").getBytes("ISO8859-1"),"utf-8");
			mipadd_User2_8 = new String(p.getProperty("mipadd_User2_8").getBytes("ISO8859-1"),"utf-8");
			mipadd_User2_9 = new String(p.getProperty("mipadd_User2_9").getBytes("ISO8859-1"),"utf-8");
			// The SmsConfig keys run from _1 to _71. This is the largest of the class-named
			// groups.
			mipadd_SmsConfig_1 = new String(p.getProperty("mipadd_SmsConfig_1").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_2 = new String(p.getProperty("mipadd_SmsConfig_2").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_3 = new String(p.getProperty("mipadd_SmsConfig_3").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_4 = new String(p.getProperty("mipadd_SmsConfig_4").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_5 = new String(p.getProperty("mipadd_SmsConfig_5").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_6 = new String(p.getProperty("mipadd_SmsConfig_6").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_7 = new String(p.getProperty("mipadd_SmsConfig_7").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_8 = new String(p.getProperty("mipadd_SmsConfig_8").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_9 = new String(p.getProperty("mipadd_SmsConfig_9").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_10 = new String(p.getProperty("mipadd_SmsConfig_10").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_11 = new String(p.getProperty("mipadd_SmsConfig_11").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_12 = new String(p.getProperty("mipadd_SmsConfig_12").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_13 = new String(p.getProperty("mipadd_SmsConfig_13").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_14 = new String(p.getProperty("mipadd_SmsConfig_14").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_15 = new String(p.getProperty("mipadd_SmsConfig_15").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_16 = new String(p.getProperty("mipadd_SmsConfig_16").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_17 = new String(p.getProperty("mipadd_SmsConfig_17").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_18 = new String(p.getProperty("mipadd_SmsConfig_18").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_19 = new String(p.getProperty("mipadd_SmsConfig_19").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_20 = new String(p.getProperty("mipadd_SmsConfig_20").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_21 = new String(p.getProperty("mipadd_SmsConfig_21").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_22 = new String(p.getProperty("mipadd_SmsConfig_22").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_23 = new String(p.getProperty("mipadd_SmsConfig_23").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_24 = new String(p.getProperty("mipadd_SmsConfig_24").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_25 = new String(p.getProperty("mipadd_SmsConfig_25").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_26 = new String(p.getProperty("mipadd_SmsConfig_26").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_27 = new String(p.getProperty("mipadd_SmsConfig_27").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_28 = new String(p.getProperty("mipadd_SmsConfig_28").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_29 = new String(p.getProperty("mipadd_SmsConfig_29").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_30 = new String(p.getProperty("mipadd_SmsConfig_30").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_31 = new String(p.getProperty("mipadd_SmsConfig_31").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_32 = new String(p.getProperty("mipadd_SmsConfig_32").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_33 = new String(p.getProperty("mipadd_SmsConfig_33").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_34 = new String(p.getProperty("mipadd_SmsConfig_34").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_35 = new String(p.getProperty("mipadd_SmsConfig_35").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_36 = new String(p.getProperty("mipadd_SmsConfig_36").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_37 = new String(p.getProperty("mipadd_SmsConfig_37").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_38 = new String(p.getProperty("mipadd_SmsConfig_38").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_39 = new String(p.getProperty("mipadd_SmsConfig_39").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_40 = new String(p.getProperty("mipadd_SmsConfig_40").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_41 = new String(p.getProperty("mipadd_SmsConfig_41").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_42 = new String(p.getProperty("mipadd_SmsConfig_42").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_43 = new String(p.getProperty("mipadd_SmsConfig_43").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_44 = new String(p.getProperty("mipadd_SmsConfig_44").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_45 = new String(p.getProperty("mipadd_SmsConfig_45").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_46 = new String(p.getProperty("mipadd_SmsConfig_46").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_47 = new String(p.getProperty("mipadd_SmsConfig_47").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_48 = new String(p.getProperty("mipadd_SmsConfig_48").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_49 = new String(p.getProperty("mipadd_SmsConfig_49").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_50 = new String(p.getProperty("mipadd_SmsConfig_50").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_51 = new String(p.getProperty("mipadd_SmsConfig_51").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_52 = new String(p.getProperty("mipadd_SmsConfig_52").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_53 = new String(p.getProperty("mipadd_SmsConfig_53").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_54 = new String(p.getProperty("mipadd_SmsConfig_54").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_55 = new String(p.getProperty("mipadd_SmsConfig_55").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_56 = new String(p.getProperty("mipadd_SmsConfig_56").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_57 = new String(p.getProperty("mipadd_SmsConfig_57").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_58 = new String(p.getProperty("mipadd_SmsConfig_58").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_59 = new String(p.getProperty("mipadd_SmsConfig_59").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_60 = new String(p.getProperty("mipadd_SmsConfig_60").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_61 = new String(p.getProperty("mipadd_SmsConfig_61").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_62 = new String(p.getProperty("mipadd_SmsConfig_62").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_63 = new String(p.getProperty("mipadd_SmsConfig_63").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_64 = new String(p.getProperty("mipadd_SmsConfig_64").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_65 = new String(p.getProperty("mipadd_SmsConfig_65").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_66 = new String(p.getProperty("mipadd_SmsConfig_66").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_67 = new String(p.getProperty("mipadd_SmsConfig_67").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_68 = new String(p.getProperty("mipadd_SmsConfig_68").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_69 = new String(p.getProperty("mipadd_SmsConfig_69").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_70 = new String(p.getProperty("mipadd_SmsConfig_70").getBytes("ISO8859-1"),"utf-8");
			mipadd_SmsConfig_71 = new String(p.getProperty("mipadd_SmsConfig_71").getBytes("ISO8859-1"),"utf-8");
			// The MipEnterpriseAction keys run from _1 to _9.
			mipadd_MipEnterpriseAction_1 = new String(p.getProperty("mipadd_MipEnterpriseAction_1").getBytes("ISO8859-1"),"utf-8");
			mipadd_MipEnterpriseAction_2 = new String(p.getProperty("mipadd_MipEnterpriseAction_2").getBytes("ISO8859-1"),"utf-8");
			mipadd_MipEnterpriseAction_3 = new String(p.getProperty("mipadd_MipEnterpriseAction_3").getBytes("ISO8859-1"),"utf-8");
			mipadd_MipEnterpriseAction_4 = new String(p.getProperty("mipadd_MipEnterpriseAction_4").getBytes("ISO8859-1"),"utf-8");
			mipadd_MipEnterpriseAction_5 = new String(p.getProperty("mipadd_MipEnterpriseAction_5").getBytes("ISO8859-1"),"utf-8");
			mipadd_MipEnterpriseAction_6 = new String(p.getProperty("mipadd_MipEnterpriseAction_6").getBytes("ISO8859-1"),"utf-8");
			mipadd_MipEnterpriseAction_7 = new String(p.getProperty("mipadd_MipEnterpriseAction_7").getBytes("ISO8859-1"),"utf-8");
			mipadd_MipEnterpriseAction_8 = new String(p.getProperty("mipadd_MipEnterpriseAction_8").getBytes("ISO8859-1"),"utf-8");
			mipadd_MipEnterpriseAction_9 = new String(p.getProperty("mipadd_MipEnterpriseAction_9").getBytes("ISO8859-1"),"utf-8");
			mipadd_InitiaServlet_1 = new String(p.getProperty("mipadd_InitiaServlet_1").getBytes("ISO8859-1"),"utf-8");	
			// The ExcelUtil keys run from _1 to _3. This group is separate from the
			// AdminExcelUtils keys.
			mipadd_ExcelUtil_1 = new String(p.getProperty("mipadd_ExcelUtil_1").getBytes("ISO8859-1"),"utf-8");	
			mipadd_ExcelUtil_2 = new String(p.getProperty("mipadd_ExcelUtil_2").getBytes("ISO8859-1"),"utf-8");	
			mipadd_ExcelUtil_3 = new String(p.getProperty("mipadd_ExcelUtil_3").getBytes("ISO8859-1"),"utf-8");	
			// These two keys use the prefix mipadded_, not mipadd_. The chosen file must spell
			// them exactly this way, or getProperty returns null.
			mipadded_AdminExcelUtils_1 = new String(p.getProperty("mipadded_AdminExcelUtils_1").getBytes("ISO8859-1"),"utf-8");	
			mipadded_AdminExcelUtils_2 = new String(p.getProperty("mipadded_AdminExcelUtils_2").getBytes("ISO8859-1"),"utf-8");	
			// This continues the mipadd_AdminExcelUtils numbering after _1 and _2 above and runs
			// to _25. New keys in this group take the next free number.
			mipadd_AdminExcelUtils_3 = new String(p.getProperty("mipadd_AdminExcelUtils_3").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_4 = new String(p.getProperty("mipadd_AdminExcelUtils_4").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_5 = new String(p.getProperty("mipadd_AdminExcelUtils_5").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_6 = new String(p.getProperty("mipadd_AdminExcelUtils_6").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_7 = new String(p.getProperty("mipadd_AdminExcelUtils_7").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_8 = new String(p.getProperty("mipadd_AdminExcelUtils_8").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_9 = new String(p.getProperty("mipadd_AdminExcelUtils_9").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_10 = new String(p.getProperty("mipadd_AdminExcelUtils_10").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_11 = new String(p.getProperty("mipadd_AdminExcelUtils_11").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_12 = new String(p.getProperty("mipadd_AdminExcelUtils_12").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_13 = new String(p.getProperty("mipadd_AdminExcelUtils_13").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_14 = new String(p.getProperty("mipadd_AdminExcelUtils_14").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_15 = new String(p.getProperty("mipadd_AdminExcelUtils_15").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_16 = new String(p.getProperty("mipadd_AdminExcelUtils_16").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_17 = new String(p.getProperty("mipadd_AdminExcelUtils_17").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_18 = new String(p.getProperty("mipadd_AdminExcelUtils_18").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_19 = new String(p.getProperty("mipadd_AdminExcelUtils_19").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_20 = new String(p.getProperty("mipadd_AdminExcelUtils_20").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_21 = new String(p.getProperty("mipadd_AdminExcelUtils_21").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_22 = new String(p.getProperty("mipadd_AdminExcelUtils_22").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_23 = new String(p.getProperty("mipadd_AdminExcelUtils_23").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_24 = new String(p.getProperty("mipadd_AdminExcelUtils_24").getBytes("ISO8859-1"),"utf-8");	
			mipadd_AdminExcelUtils_25 = new String(p.getProperty("mipadd_AdminExcelUtils_25").getBytes("ISO8859-1"),"utf-8");	

			// The period-user keys run from _1 to _17, and this is the last group read.
			mip_period_user_1=new String(p.getProperty("mip_period_user_1").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_2=new String(p.getProperty("mip_period_user_2").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_3=new String(p.getProperty("mip_period_user_3").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_4=new String(p.getProperty("mip_period_user_4").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_5=new String(p.getProperty("mip_period_user_5").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_6=new String(p.getProperty("mip_period_user_6").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_7=new String(p.getProperty("mip_period_user_7").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_8=new String(p.getProperty("mip_period_user_8").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_9=new String(p.getProperty("mip_period_user_9").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_10=new String(p.getProperty("mip_period_user_10").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_11=new String(p.getProperty("mip_period_user_11").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_12=new String(p.getProperty("mip_period_user_12").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_13=new String(p.getProperty("mip_period_user_13").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_14=new String(p.getProperty("mip_period_user_14").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_15=new String(p.getProperty("mip_period_user_15").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_16=new String(p.getProperty("mip_period_user_16").getBytes("ISO8859-1"),"utf-8");	
			mip_period_user_17=new String(p.getProperty("mip_period_user_17").getBytes("ISO8859-1"),"utf-8");	

		}catch(UnsupportedEncodingException e){
			
		}

		
	}
    

}
