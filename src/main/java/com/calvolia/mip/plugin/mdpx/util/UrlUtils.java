/*
 * Small helpers for checking and building URLs.
 */
package com.calvolia.mip.plugin.mdpx.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL工具
 */
public class UrlUtils {

	/**
	 * 是否为http或https地址(不区分大小写)，如 "HTTP://a.b/c"。不带协议的 "a.b:8080" 不算。
	 * 
	 * @param url 地址
	 * @return 是否http地址
	 */
	public static boolean isHttpUrl(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.trim().toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * 构造URL，调用方已确认地址合法；地址不合法时抛出运行时异常，不返回null。
	 * 
	 * @param url 地址
	 * @return URL对象
	 */
	public static URL toUrlSafe(String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			// The checked MalformedURLException is wrapped so callers need no try block, but
			// invalid input still fails at the call.
			throw new IllegalArgumentException("非法的URL: " + url, e);
		}
	}
}
