package com.calvolia.mip.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Cookies of the HTTP clients (the CLIENTID cookie that carries the session id in cloud mode).
 */
public class CookieUtil {

	/**
	 * The request's cookie of that name, or null when it sent none.
	 */
	public static Cookie getCookie(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return null;
		}
		for (int i = 0; i < cookies.length; i++) {
			if (name.equals(cookies[i].getName())) {
				return cookies[i];
			}
		}
		return null;
	}

	/**
	 * Sends a cookie valid for the given number of minutes on the whole web application.
	 */
	public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name,
			String value, int minutes) {
		Cookie cookie = new Cookie(name, value);
		cookie.setMaxAge(minutes * 60);
		String path = request.getContextPath();
		cookie.setPath(StringUtils.isEmpty(path) ? "/" : path);
		response.addCookie(cookie);
	}
}
