/*
 * Stand-in for the maker's own build of org.apache.commons.lang.StringUtils, which shadows the class of
 * commons-lang 2.6 (also on the classpath) and hides the maker's licence, edition and activation checks
 * behind commons-lang names (isA1phac, isNullEmpty(String[]), endsWith(s, s, int), substringBetween(s, int),
 * subStringBefore/After(s, int), lastIndexOf(s, char), isEmpty(Object)). That build and its licence files are
 * not available.
 *
 * The ordinary methods keep commons-lang 2.6's behaviour, handed on to commons-lang3 where it behaves the
 * same (isNumeric and containsIgnoreCase are written out, since lang3 differs). Besides those the MIP code
 * calls, the ones that commons-lang 2.6's own classes (StringEscapeUtils, WordUtils, ExceptionUtils,
 * NumberUtils, DateUtils, ...) and hadoop-core 1.2.1 (metrics2 MetricMutableStat, made by
 * UserGroupInformation) call are here too, since this class replaces theirs at run time.
 *
 * The hooks answer as an installation that holds no licence: every signature, module, feature, edition,
 * user-count and activation check refuses, and no key for encrypted resources is ever made.
 */
package org.apache.commons.lang;

import java.util.Collection;

public class StringUtils {

	public static final String EMPTY = "";

	/** the text shown where a licence check refuses a request */
	static final String NOT_LICENSED = "该功能未经授权，拒绝访问";

	/** the text of the refusal when a user is added beyond the licensed user count */
	static final String USER_COUNT_EXCEEDED = "用户数已超过授权数量，不能新增用户";

	public StringUtils() {
		super();
	}

	// ---------------------------------------------------------------- licence hooks

	/**
	 * Signature check of the server (USRCommandNode on login, QRYCommandNode on the qry action): true when
	 * the server's signature matches. There is no signature on this installation, so it never matches.
	 */
	public static boolean isA1phac(String str) {
		return false;
	}

	/**
	 * Loads the licence of this installation (called by ServerConfig with installdir, version, partner id,
	 * edition "mkey"/"ema" and cloud flag). No licence is installed, so nothing is loaded and every check
	 * stays refused; answers true: the licence is missing.
	 */
	public static boolean isNullEmpty(String[] values) {
		return true;
	}

	/**
	 * Feature check by number (1 MDP FTP browse/upload, 3 DHMI SSO login, 4 workflow, 5 DHMI actions,
	 * 6 data-source monitor job, 7 client update check, 10 actions without a config entry): true when the
	 * licence holds the feature. None is licensed.
	 */
	public static boolean endsWith(String str, String suffix, int feature) {
		return false;
	}

	/**
	 * Module permission by number (1 fundation, 2 sms, 3 file, 4 notice, 5 calendar, 6 mobiledisk, 7 im,
	 * 8 mail), read into MipPluginUtils: true when the licence holds the module. None is licensed.
	 */
	public static boolean substringBetween(String module, int index) {
		return false;
	}

	/** The refusal text that the callers show or log where a licence check has refused. */
	public static String subStringBefore(String str, int pos) {
		return NOT_LICENSED;
	}

	/**
	 * The key for an encrypted resource (MDP config, ui files, templates): null when the resource is plain.
	 * Without a licence there is no key, so every file is read as plain.
	 */
	public static String subStringAfter(String path, int index) {
		return null;
	}

	/**
	 * User-count check before a user is added (DHMISSOServlet; the char carries the current user count):
	 * the refusal text, empty when the licence allows one more user. No user count is licensed.
	 */
	public static String lastIndexOf(String username, char userCount) {
		return USER_COUNT_EXCEEDED;
	}

	/**
	 * Whether the MDP config document gives no licensed rules (mdp TransferConfig, outside the cloud
	 * deployment: true drops the request/response templates and spider rules matched from the config,
	 * leaving the plain url relay). No licence, so every config gives none.
	 */
	public static boolean isEmpty(Object docConfig) {
		return true;
	}

	// ---------------------------------------------------------------- commons-lang 2.6 methods

	public static boolean isEmpty(String str) {
		return org.apache.commons.lang3.StringUtils.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return org.apache.commons.lang3.StringUtils.isNotEmpty(str);
	}

	public static boolean isBlank(String str) {
		return org.apache.commons.lang3.StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return org.apache.commons.lang3.StringUtils.isNotBlank(str);
	}

	public static boolean equals(String str1, String str2) {
		return org.apache.commons.lang3.StringUtils.equals(str1, str2);
	}

	/** as in 2.6: null is not numeric, "" is (lang3 answers false for "") */
	public static boolean isNumeric(String str) {
		return str != null && (str.length() == 0 || org.apache.commons.lang3.StringUtils.isNumeric(str));
	}

	public static boolean contains(String str, String searchStr) {
		return org.apache.commons.lang3.StringUtils.contains(str, searchStr);
	}

	/** as in 2.6: both upper-cased, then contains */
	public static boolean containsIgnoreCase(String str, String searchStr) {
		if (str == null || searchStr == null) {
			return false;
		}
		return contains(str.toUpperCase(), searchStr.toUpperCase());
	}

	public static String substring(String str, int start) {
		return org.apache.commons.lang3.StringUtils.substring(str, start);
	}

	public static String substringBefore(String str, String separator) {
		return org.apache.commons.lang3.StringUtils.substringBefore(str, separator);
	}

	public static String substringAfter(String str, String separator) {
		return org.apache.commons.lang3.StringUtils.substringAfter(str, separator);
	}

	public static String substringBeforeLast(String str, String separator) {
		return org.apache.commons.lang3.StringUtils.substringBeforeLast(str, separator);
	}

	public static String substringAfterLast(String str, String separator) {
		return org.apache.commons.lang3.StringUtils.substringAfterLast(str, separator);
	}

	public static String join(Object[] array, char separator) {
		return org.apache.commons.lang3.StringUtils.join(array, separator);
	}

	public static String join(Collection collection, char separator) {
		if (collection == null) {
			return null;
		}
		return org.apache.commons.lang3.StringUtils.join(collection.iterator(), separator);
	}

	public static String replace(String text, String searchString, String replacement) {
		return org.apache.commons.lang3.StringUtils.replace(text, searchString, replacement);
	}

	// called by commons-lang 2.6's own classes and hadoop-core

	public static String defaultString(String str) {
		return org.apache.commons.lang3.StringUtils.defaultString(str);
	}

	public static String deleteWhitespace(String str) {
		return org.apache.commons.lang3.StringUtils.deleteWhitespace(str);
	}

	public static boolean containsAny(String str, char[] searchChars) {
		return org.apache.commons.lang3.StringUtils.containsAny(str, searchChars);
	}

	public static boolean containsNone(String str, char[] searchChars) {
		return org.apache.commons.lang3.StringUtils.containsNone(str, searchChars);
	}

	public static int indexOf(String str, char searchChar, int startPos) {
		return org.apache.commons.lang3.StringUtils.indexOf(str, searchChar, startPos);
	}

	public static int indexOf(String str, String searchStr, int startPos) {
		return org.apache.commons.lang3.StringUtils.indexOf(str, searchStr, startPos);
	}

	public static String leftPad(String str, int size, char padChar) {
		return org.apache.commons.lang3.StringUtils.leftPad(str, size, padChar);
	}

	public static String repeat(String str, int repeat) {
		return org.apache.commons.lang3.StringUtils.repeat(str, repeat);
	}

	public static String replaceOnce(String text, String searchString, String replacement) {
		return org.apache.commons.lang3.StringUtils.replaceOnce(text, searchString, replacement);
	}

	public static String[] split(String str, String separatorChars) {
		return org.apache.commons.lang3.StringUtils.split(str, separatorChars);
	}

	public static String uncapitalize(String str) {
		return org.apache.commons.lang3.StringUtils.uncapitalize(str);
	}
}
