/*
 * Loads 163 strings once, when the class is initialized, and exposes them as public static fields.
 * A static initializer reads debug.properties from the classpath and uses its localLanguage value
 * to choose one of three property files. It loads that file, then copies each mdp_Resources_N
 * entry into the field of the same name after re-decoding its bytes as UTF-8. There are no
 * methods: callers read the fields directly, and the first such read triggers the loading. The
 * stream and Properties object are local to the initializer, so after it finishes the fields are
 * the only state left.
 */
package com.calvolia.mip.plugin.mdp.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Never instantiated by the code shown; all use goes through the static fields. The fields are not
 * final, so they are not compile-time constants. Reading any one of them therefore forces class
 * initialization and runs the static block below before the value is returned. The JVM runs that
 * block once, under its class-initialization lock, so every thread sees the loaded values.
 */
public class LocaleUtils {

	/**
	 * Numbered 1 to 163 with no field 0, and each has a matching assignment in the static block.
	 * These "" initializers run before the static block because they come first in the text. After
	 * a successful load, a field holds "" only if its key's value in the file is empty. The fields
	 * are public and non-final, so any code can overwrite them after loading.
	 */
	public static String mdp_Resources_1 = "",		
	mdp_Resources_2 = "",
	mdp_Resources_3 = "",
	mdp_Resources_4 = "",
	mdp_Resources_5 = "",
	mdp_Resources_6 = "",
	mdp_Resources_7 = "",
	mdp_Resources_8 = "",
	mdp_Resources_9 = "",
	
	mdp_Resources_10 = "",
	mdp_Resources_11 = "",
	mdp_Resources_12 = "",
	mdp_Resources_13 = "",
	mdp_Resources_14 = "",
	mdp_Resources_15 = "",
	mdp_Resources_16 = "",
	mdp_Resources_17 = "",
	mdp_Resources_18 = "",
	mdp_Resources_19 = "",
	mdp_Resources_20 = "",
	mdp_Resources_21 = "",
	mdp_Resources_22 = "",
	mdp_Resources_23 = "",
	mdp_Resources_24 = "",
	mdp_Resources_25 = "",
	mdp_Resources_26 = "",
	mdp_Resources_27 = "",
	mdp_Resources_28 = "",
	mdp_Resources_29 = "",
	
	mdp_Resources_30 = "",
	mdp_Resources_31 = "",
	mdp_Resources_32 = "",
	mdp_Resources_33 = "",
	mdp_Resources_34 = "",
	mdp_Resources_35 = "",
	mdp_Resources_36 = "",
	mdp_Resources_37 = "",
	mdp_Resources_38 = "",
	mdp_Resources_39 = "",
	mdp_Resources_40 = "",
	mdp_Resources_41 = "",
	mdp_Resources_42 = "",
	mdp_Resources_43 = "",
	mdp_Resources_44 = "",
	mdp_Resources_45 = "",
	mdp_Resources_46 = "",
	mdp_Resources_47 = "",
	mdp_Resources_48 = "",
	mdp_Resources_49 = "",
	
	mdp_Resources_50 = "",
	mdp_Resources_51 = "",
	mdp_Resources_52 = "",
	mdp_Resources_53 = "",
	mdp_Resources_54 = "",
	mdp_Resources_55 = "",
	mdp_Resources_56 = "",
	mdp_Resources_57 = "",
	mdp_Resources_58 = "",
	mdp_Resources_59 = "",
	
	mdp_Resources_60 = "",
	mdp_Resources_61 = "",
	mdp_Resources_62 = "",
	mdp_Resources_63 = "",
	mdp_Resources_64 = "",
	mdp_Resources_65 = "",
	mdp_Resources_66 = "",
	mdp_Resources_67 = "",
	mdp_Resources_68 = "",
	mdp_Resources_69 = "",
	// 70-89
	mdp_Resources_70 = "",
	mdp_Resources_71 = "",
	mdp_Resources_72 = "",
	mdp_Resources_73 = "",
	mdp_Resources_74 = "",
	mdp_Resources_75 = "",
	mdp_Resources_76 = "",
	mdp_Resources_77 = "",
	mdp_Resources_78 = "",
	mdp_Resources_79 = "",
	mdp_Resources_80 = "",
	mdp_Resources_81 = "",
	mdp_Resources_82 = "",
	mdp_Resources_83 = "",
	mdp_Resources_84 = "",
	mdp_Resources_85 = "",
	mdp_Resources_86 = "",
	mdp_Resources_87 = "",
	mdp_Resources_88 = "",
	mdp_Resources_89 = "",
	
	// 90-99
	mdp_Resources_90 = "",
	mdp_Resources_91 = "",
	mdp_Resources_92 = "",
	mdp_Resources_93 = "",
	mdp_Resources_94 = "",
	mdp_Resources_95 = "",
	mdp_Resources_96 = "",
	mdp_Resources_97 = "",
	mdp_Resources_98 = "",
	mdp_Resources_99 = "",
	
	// 100-109
	mdp_Resources_100 = "",
	mdp_Resources_101 = "",
	mdp_Resources_102 = "",
	mdp_Resources_103 = "",
	mdp_Resources_104 = "",
	mdp_Resources_105 = "",
	mdp_Resources_106 = "",
	mdp_Resources_107 = "",
	mdp_Resources_108 = "",
	mdp_Resources_109 = "",
	
	// 110-119
	mdp_Resources_110 = "",
	mdp_Resources_111 = "",
	mdp_Resources_112 = "",
	mdp_Resources_113 = "",
	mdp_Resources_114 = "",
	mdp_Resources_115 = "",
	mdp_Resources_116 = "",
	mdp_Resources_117 = "",
	mdp_Resources_118 = "",
	mdp_Resources_119 = "",
	
	// 120-129
	mdp_Resources_120 = "",
	mdp_Resources_121 = "",
	mdp_Resources_122 = "",
	mdp_Resources_123 = "",
	mdp_Resources_124 = "",
	mdp_Resources_125 = "",
	mdp_Resources_126 = "",
	mdp_Resources_127 = "",
	mdp_Resources_128 = "",
	mdp_Resources_129 = "",
	
	// 130-139
	mdp_Resources_130 = "",
	mdp_Resources_131 = "",
	mdp_Resources_132 = "",
	mdp_Resources_133 = "",
	mdp_Resources_134 = "",
	mdp_Resources_135 = "",
	mdp_Resources_136 = "",
	mdp_Resources_137 = "",
	mdp_Resources_138 = "",
	mdp_Resources_139 = "",
	
	// 140-149
	mdp_Resources_140 = "",
	mdp_Resources_141 = "",
	mdp_Resources_142 = "",
	mdp_Resources_143 = "",
	mdp_Resources_144 = "",
	mdp_Resources_145 = "",
	mdp_Resources_146 = "",
	mdp_Resources_147 = "",
	mdp_Resources_148 = "",
	mdp_Resources_149 = "",
	
	// 150-159
	mdp_Resources_150 = "",
	mdp_Resources_151 = "",
	mdp_Resources_152 = "",
	mdp_Resources_153 = "",
	mdp_Resources_154 = "",
	mdp_Resources_155 = "",
	mdp_Resources_156 = "",
	mdp_Resources_157 = "",
	mdp_Resources_158 = "",
	mdp_Resources_159 = "",
	
	// 160-163
	mdp_Resources_160 = "",
	mdp_Resources_161 = "",
	mdp_Resources_162 = "",
	mdp_Resources_163 = "";
	
	
	
// localLanguage in debug.properties selects the locale file (0 zh_CN, 1 US, 2 Thai)
	static{
		// One variable is reused for both streams: first debug.properties, then the chosen locale
		// file.
		InputStream in = null;
		in = LocaleUtils.class.getClassLoader().getResourceAsStream("debug.properties");
		// This object first holds debug.properties. If localLanguage matches none of the three
		// codes, it is never replaced, and the key lookups further down run against
		// debug.properties itself.
		Properties localProp = new Properties();
		try {
			// getResourceAsStream returns null when the resource is absent from the classpath, and
			// Properties.load(null) throws NullPointerException. Only IOException is caught here,
			// so a missing debug.properties aborts class initialization with
			// ExceptionInInitializerError.
			localProp.load(in);
			// The first stream is closed before the variable is reassigned below; otherwise its
			// reference would be lost while still open.
			in.close();
			// getProperty returns null when the key is absent, and StringUtils.equals treats null
			// safely, so a missing localLanguage falls through all three branches. Properties.load
			// strips leading whitespace from a value but keeps trailing whitespace. A value
			// written as "1 " (with a trailing space) therefore fails to match "1" and also falls
			// through.
			String languageMdp = localProp.getProperty("localLanguage");
			// An exact string comparison: "00", "01" or "3" select nothing and leave the
			// debug.properties contents in place.
			if (StringUtils.equals(languageMdp,"0")) {
				in = LocaleUtils.class.getClassLoader().getResourceAsStream("mdpLocale_zh_CN.properties");
				// A fresh Properties object keeps debug.properties entries out of the locale
				// table. A key present only in debug.properties therefore cannot fill a gap in the
				// locale file.
				localProp = new Properties();
				// As with debug.properties, a missing locale file gives a null stream, and load
				// throws an uncaught NullPointerException here.
				localProp.load(in);
			} else if (StringUtils.equals(languageMdp,"1")) {
				in = LocaleUtils.class.getClassLoader().getResourceAsStream("mdpLocale_US.properties");
				localProp = new Properties();
				localProp.load(in);
			} else if (StringUtils.equals(languageMdp,"2")) {
				in = LocaleUtils.class.getClassLoader().getResourceAsStream("mdpLocale_Thai.properties");
				localProp = new Properties();
				localProp.load(in);
			}
			// In the branch where no code matched, in still refers to the debug.properties stream
			// already closed above, so this call closes that same stream a second time.
			in.close();
		} catch (IOException e) {
			// An IOException is only printed. Execution then continues into the decoding step with
			// whatever localProp holds: possibly a partly loaded locale file, or the
			// debug.properties contents. Any key that ends up absent then fails there.
			e.printStackTrace();
		} 
 		in = null;
		// Properties are loaded as ISO8859-1; re-decode the values as UTF-8
					try {
	// Properties.load(InputStream) maps each byte to one char in the range 0 to 255.
	// getBytes("ISO8859-1") recovers those exact bytes, and the String constructor reads them as
	// UTF-8. For example, the UTF-8 bytes C3 A9 load as two chars, U+00C3 and U+00A9. They turn
	// back into bytes C3 A9 and decode to the single char U+00E9.
	mdp_Resources_1 = new String(localProp.getProperty("mdp_Resources_1").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_2 = new String(localProp.getProperty("mdp_Resources_2").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_3 = new String(localProp.getProperty("mdp_Resources_3").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_4 = new String(localProp.getProperty("mdp_Resources_4").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_5 = new String(localProp.getProperty("mdp_Resources_5").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_6 = new String(localProp.getProperty("mdp_Resources_6").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_7 = new String(localProp.getProperty("mdp_Resources_7").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_8 = new String(localProp.getProperty("mdp_Resources_8").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_9 = new String(localProp.getProperty("mdp_Resources_9").getBytes("ISO8859-1"),"utf-8");
	
	// getProperty returns null for an absent key, and calling getBytes on null throws
	// NullPointerException. That exception is not caught, so class initialization fails and later
	// reads of any field raise NoClassDefFoundError. Every one of the 163 keys must therefore
	// exist in the file that was loaded.
	mdp_Resources_10 = new String(localProp.getProperty("mdp_Resources_10").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_11 = new String(localProp.getProperty("mdp_Resources_11").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_12 = new String(localProp.getProperty("mdp_Resources_12").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_13 = new String(localProp.getProperty("mdp_Resources_13").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_14 = new String(localProp.getProperty("mdp_Resources_14").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_15 = new String(localProp.getProperty("mdp_Resources_15").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_16 = new String(localProp.getProperty("mdp_Resources_16").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_17 = new String(localProp.getProperty("mdp_Resources_17").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_18 = new String(localProp.getProperty("mdp_Resources_18").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_19 = new String(localProp.getProperty("mdp_Resources_19").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_20 = new String(localProp.getProperty("mdp_Resources_20").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_21 = new String(localProp.getProperty("mdp_Resources_21").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_22 = new String(localProp.getProperty("mdp_Resources_22").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_23 = new String(localProp.getProperty("mdp_Resources_23").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_24 = new String(localProp.getProperty("mdp_Resources_24").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_25 = new String(localProp.getProperty("mdp_Resources_25").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_26 = new String(localProp.getProperty("mdp_Resources_26").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_27 = new String(localProp.getProperty("mdp_Resources_27").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_28 = new String(localProp.getProperty("mdp_Resources_28").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_29 = new String(localProp.getProperty("mdp_Resources_29").getBytes("ISO8859-1"),"utf-8");

	// When localLanguage selected no locale file, these lookups search debug.properties. In that
	// case that file alone would have to define all 163 keys for initialization to succeed.
	mdp_Resources_30 = new String(localProp.getProperty("mdp_Resources_30").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_31 = new String(localProp.getProperty("mdp_Resources_31").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_32 = new String(localProp.getProperty("mdp_Resources_32").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_33 = new String(localProp.getProperty("mdp_Resources_33").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_34 = new String(localProp.getProperty("mdp_Resources_34").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_35 = new String(localProp.getProperty("mdp_Resources_35").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_36 = new String(localProp.getProperty("mdp_Resources_36").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_37 = new String(localProp.getProperty("mdp_Resources_37").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_38 = new String(localProp.getProperty("mdp_Resources_38").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_39 = new String(localProp.getProperty("mdp_Resources_39").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_40 = new String(localProp.getProperty("mdp_Resources_40").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_41 = new String(localProp.getProperty("mdp_Resources_41").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_42 = new String(localProp.getProperty("mdp_Resources_42").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_43 = new String(localProp.getProperty("mdp_Resources_43").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_44 = new String(localProp.getProperty("mdp_Resources_44").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_45 = new String(localProp.getProperty("mdp_Resources_45").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_46 = new String(localProp.getProperty("mdp_Resources_46").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_47 = new String(localProp.getProperty("mdp_Resources_47").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_48 = new String(localProp.getProperty("mdp_Resources_48").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_49 = new String(localProp.getProperty("mdp_Resources_49").getBytes("ISO8859-1"),"utf-8");
	
	// Keys are matched exactly and case-sensitively. "mdp_Resources_5" and "mdp_Resources_50" are
	// separate entries, and no key falls back to a shorter prefix.
	mdp_Resources_50 = new String(localProp.getProperty("mdp_Resources_50").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_51 = new String(localProp.getProperty("mdp_Resources_51").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_52 = new String(localProp.getProperty("mdp_Resources_52").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_53 = new String(localProp.getProperty("mdp_Resources_53").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_54 = new String(localProp.getProperty("mdp_Resources_54").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_55 = new String(localProp.getProperty("mdp_Resources_55").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_56 = new String(localProp.getProperty("mdp_Resources_56").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_57 = new String(localProp.getProperty("mdp_Resources_57").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_58 = new String(localProp.getProperty("mdp_Resources_58").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_59 = new String(localProp.getProperty("mdp_Resources_59").getBytes("ISO8859-1"),"utf-8");
	
	// Each assignment replaces the "" default set in the declaration. Nothing else in this class
	// writes these fields after the block ends.
	mdp_Resources_60 = new String(localProp.getProperty("mdp_Resources_60").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_61 = new String(localProp.getProperty("mdp_Resources_61").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_62 = new String(localProp.getProperty("mdp_Resources_62").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_63 = new String(localProp.getProperty("mdp_Resources_63").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_64 = new String(localProp.getProperty("mdp_Resources_64").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_65 = new String(localProp.getProperty("mdp_Resources_65").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_66 = new String(localProp.getProperty("mdp_Resources_66").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_67 = new String(localProp.getProperty("mdp_Resources_67").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_68 = new String(localProp.getProperty("mdp_Resources_68").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_69 = new String(localProp.getProperty("mdp_Resources_69").getBytes("ISO8859-1"),"utf-8");
	
	// 70 - 89
	mdp_Resources_70 = new String(localProp.getProperty("mdp_Resources_70").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_71 = new String(localProp.getProperty("mdp_Resources_71").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_72 = new String(localProp.getProperty("mdp_Resources_72").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_73 = new String(localProp.getProperty("mdp_Resources_73").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_74 = new String(localProp.getProperty("mdp_Resources_74").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_75 = new String(localProp.getProperty("mdp_Resources_75").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_76 = new String(localProp.getProperty("mdp_Resources_76").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_77 = new String(localProp.getProperty("mdp_Resources_77").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_78 = new String(localProp.getProperty("mdp_Resources_78").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_79 = new String(localProp.getProperty("mdp_Resources_79").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_80 = new String(localProp.getProperty("mdp_Resources_80").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_81 = new String(localProp.getProperty("mdp_Resources_81").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_82 = new String(localProp.getProperty("mdp_Resources_82").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_83 = new String(localProp.getProperty("mdp_Resources_83").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_84 = new String(localProp.getProperty("mdp_Resources_84").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_85 = new String(localProp.getProperty("mdp_Resources_85").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_86 = new String(localProp.getProperty("mdp_Resources_86").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_87 = new String(localProp.getProperty("mdp_Resources_87").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_88 = new String(localProp.getProperty("mdp_Resources_88").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_89 = new String(localProp.getProperty("mdp_Resources_89").getBytes("ISO8859-1"),"utf-8");
	
	// 90 - 99
	mdp_Resources_90 = new String(localProp.getProperty("mdp_Resources_90").getBytes("ISO8859-1"),"utf-8");
	// Plain ASCII values pass through unchanged, because ASCII bytes mean the same in ISO 8859-1
	// and UTF-8. "OK" loads as bytes 4F 4B and decodes back to "OK".
	mdp_Resources_91 = new String(localProp.getProperty("mdp_Resources_91").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_92 = new String(localProp.getProperty("mdp_Resources_92").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_93 = new String(localProp.getProperty("mdp_Resources_93").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_94 = new String(localProp.getProperty("mdp_Resources_94").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_95 = new String(localProp.getProperty("mdp_Resources_95").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_96 = new String(localProp.getProperty("mdp_Resources_96").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_97 = new String(localProp.getProperty("mdp_Resources_97").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_98 = new String(localProp.getProperty("mdp_Resources_98").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_99 = new String(localProp.getProperty("mdp_Resources_99").getBytes("ISO8859-1"),"utf-8");
	
	// 100-109
	mdp_Resources_100 = new String(localProp.getProperty("mdp_Resources_100").getBytes("ISO8859-1"),"utf-8");
	// Backslash-u escapes at or below U+00FF still work, but they are read back as single UTF-8
	// bytes. A lone byte from 80 to FF is not valid UTF-8 on its own, so such escapes do not yield
	// the char they name.
	mdp_Resources_101 = new String(localProp.getProperty("mdp_Resources_101").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_102 = new String(localProp.getProperty("mdp_Resources_102").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_103 = new String(localProp.getProperty("mdp_Resources_103").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_104 = new String(localProp.getProperty("mdp_Resources_104").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_105 = new String(localProp.getProperty("mdp_Resources_105").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_106 = new String(localProp.getProperty("mdp_Resources_106").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_107 = new String(localProp.getProperty("mdp_Resources_107").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_108 = new String(localProp.getProperty("mdp_Resources_108").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_109 = new String(localProp.getProperty("mdp_Resources_109").getBytes("ISO8859-1"),"utf-8");
	
	// 110-119
	mdp_Resources_110 = new String(localProp.getProperty("mdp_Resources_110").getBytes("ISO8859-1"),"utf-8");
	// The decode step changes only character content. Keys, line breaks and the other Properties
	// syntax are already resolved by load before this point.
	mdp_Resources_111 = new String(localProp.getProperty("mdp_Resources_111").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_112 = new String(localProp.getProperty("mdp_Resources_112").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_113 = new String(localProp.getProperty("mdp_Resources_113").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_114 = new String(localProp.getProperty("mdp_Resources_114").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_115 = new String(localProp.getProperty("mdp_Resources_115").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_116 = new String(localProp.getProperty("mdp_Resources_116").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_117 = new String(localProp.getProperty("mdp_Resources_117").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_118 = new String(localProp.getProperty("mdp_Resources_118").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_119 = new String(localProp.getProperty("mdp_Resources_119").getBytes("ISO8859-1"),"utf-8");
	
	// 120-129
	mdp_Resources_120 = new String(localProp.getProperty("mdp_Resources_120").getBytes("ISO8859-1"),"utf-8");
	// Assignments run top to bottom. A failure at any key stops the block there, and class
	// initialization fails as a whole, so callers never see a half-filled table.
	mdp_Resources_121 = new String(localProp.getProperty("mdp_Resources_121").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_122 = new String(localProp.getProperty("mdp_Resources_122").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_123 = new String(localProp.getProperty("mdp_Resources_123").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_124 = new String(localProp.getProperty("mdp_Resources_124").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_125 = new String(localProp.getProperty("mdp_Resources_125").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_126 = new String(localProp.getProperty("mdp_Resources_126").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_127 = new String(localProp.getProperty("mdp_Resources_127").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_128 = new String(localProp.getProperty("mdp_Resources_128").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_129 = new String(localProp.getProperty("mdp_Resources_129").getBytes("ISO8859-1"),"utf-8");
	
	// 130-139
	mdp_Resources_130 = new String(localProp.getProperty("mdp_Resources_130").getBytes("ISO8859-1"),"utf-8");
	// Each lookup is independent of the others. The order of keys in the property file does not
	// matter, and duplicate keys in the file keep only the last value load read.
	mdp_Resources_131 = new String(localProp.getProperty("mdp_Resources_131").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_132 = new String(localProp.getProperty("mdp_Resources_132").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_133 = new String(localProp.getProperty("mdp_Resources_133").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_134 = new String(localProp.getProperty("mdp_Resources_134").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_135 = new String(localProp.getProperty("mdp_Resources_135").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_136 = new String(localProp.getProperty("mdp_Resources_136").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_137 = new String(localProp.getProperty("mdp_Resources_137").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_138 = new String(localProp.getProperty("mdp_Resources_138").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_139 = new String(localProp.getProperty("mdp_Resources_139").getBytes("ISO8859-1"),"utf-8");
	
	// 140-149
	mdp_Resources_140 = new String(localProp.getProperty("mdp_Resources_140").getBytes("ISO8859-1"),"utf-8");
	// A new String is built for every value even when the content is unchanged. Field identity
	// therefore says nothing about whether two fields came from the same entry.
	mdp_Resources_141 = new String(localProp.getProperty("mdp_Resources_141").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_142 = new String(localProp.getProperty("mdp_Resources_142").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_143 = new String(localProp.getProperty("mdp_Resources_143").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_144 = new String(localProp.getProperty("mdp_Resources_144").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_145 = new String(localProp.getProperty("mdp_Resources_145").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_146 = new String(localProp.getProperty("mdp_Resources_146").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_147 = new String(localProp.getProperty("mdp_Resources_147").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_148 = new String(localProp.getProperty("mdp_Resources_148").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_149 = new String(localProp.getProperty("mdp_Resources_149").getBytes("ISO8859-1"),"utf-8");
	
	// 150-159
	mdp_Resources_150 = new String(localProp.getProperty("mdp_Resources_150").getBytes("ISO8859-1"),"utf-8");
	// Each value is decoded as a whole, so a UTF-8 multi-byte sequence that spans a whole entry
	// decodes correctly. Only the bytes of one value are ever passed to a single constructor call.
	mdp_Resources_151 = new String(localProp.getProperty("mdp_Resources_151").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_152 = new String(localProp.getProperty("mdp_Resources_152").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_153 = new String(localProp.getProperty("mdp_Resources_153").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_154 = new String(localProp.getProperty("mdp_Resources_154").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_155 = new String(localProp.getProperty("mdp_Resources_155").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_156 = new String(localProp.getProperty("mdp_Resources_156").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_157 = new String(localProp.getProperty("mdp_Resources_157").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_158 = new String(localProp.getProperty("mdp_Resources_158").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_159 = new String(localProp.getProperty("mdp_Resources_159").getBytes("ISO8859-1"),"utf-8");
	
	// 160-163
	mdp_Resources_160 = new String(localProp.getProperty("mdp_Resources_160").getBytes("ISO8859-1"),"utf-8");
	// Adding a string needs both a field in the declaration list and a matching line here. A field
	// declared without its line stays "", and a line without a field does not compile.
	mdp_Resources_161 = new String(localProp.getProperty("mdp_Resources_161").getBytes("ISO8859-1"),"utf-8");
	mdp_Resources_162 = new String(localProp.getProperty("mdp_Resources_162").getBytes("ISO8859-1"),"utf-8");
	// ISO8859-1 and UTF-8 are standard charsets that every Java platform must support. The empty
	// UnsupportedEncodingException handler after this last assignment is therefore not reached by
	// these calls.
	mdp_Resources_163 = new String(localProp.getProperty("mdp_Resources_163").getBytes("ISO8859-1"),"utf-8");
	} catch (UnsupportedEncodingException e) {
		
	}
	}
}
