/*
 * Stand-in for org.apache.commons.lang.StringUtil, a class of the maker's own build of commons-lang (no
 * commons-lang release has it): the MDP plugin's licence checks behind string-method names, asked outside
 * the cloud deployment before a request is relayed, a local ui file is opened, a request or response
 * template or a Java/JavaScript spider rule is used, and the MDP control service is started. That build
 * is not available. It answers as an installation that holds no licence: every check refuses.
 */
package org.apache.commons.lang;

public class StringUtil {

	/** whether the licence allows the action or url (callers pass "http" or "response_"): it never does */
	public static boolean startsWith(String str, String prefix) {
		return false;
	}

	/** whether the licence allows the local file or template (callers pass ".xml" or ".xsl"): it never does */
	public static boolean endsWith(String str, String suffix) {
		return false;
	}

	/** whether the licence allows the extension kind ("java", "javascript"): it never does */
	public static boolean equals(String str, String kind) {
		return false;
	}

	/**
	 * The position the callers keep in BsSpider.pos while the licence allows local urls and Java
	 * extensions, -1 once refused: always -1.
	 */
	public static int indexOf(String str, String searchStr, int startPos) {
		return -1;
	}

	/** Starts the licensed MDP control service: there is no licence, so nothing is started. */
	public static void start() {
	}

	/** Ends the MDP control service: none was started. */
	public static void end() {
	}
}
