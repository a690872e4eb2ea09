/*
 * Reads os.name; the Windows test is a case-insensitive substring match and is false when the
 * property is missing.
 */
package com.calvolia.framework.util;

/**
 * 操作系统信息
 */
public class SystemUtils {

	public static String getOSName() {
		return System.getProperty("os.name");
	}

	public static boolean isWindowsSystem() {
		String osName = getOSName();
		return osName != null && osName.toLowerCase().indexOf("windows") > -1;
	}
}
