/*
 * A single scan that stops at the first null or empty element; an empty array gives false.
 */
package com.calvolia.framework.util;

/**
 * 字符串数组检查
 */
public class CustomStringUtils {

	/**
	 * 数组中任意一个为null或""时返回true
	 */
	public static boolean isEmptyWhenAnyOneInArray(String[] array) {
		// A null array throws a NullPointerException here.
		for (int i = 0; i < array.length; i++) {
			if (array[i] == null || array[i].length() == 0) {
				return true;
			}
		}
		return false;
	}
}
