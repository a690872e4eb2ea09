/*
 * Helpers that keep HTTP client cookies in a map from domain string to cookie list, and that parse
 * raw cookie strings into Cookie objects. ParseCookie splits a 'name=value; attr=...' string using
 * getKeyFromSetCookie and getValueFromSetCookie, and fills path, domain, expiry and secure with
 * defaults. AddUserDefinedCookie stores the result under its exact domain, replacing any cookie
 * with the same name and path. getCookiesByDomain gathers cookies for a host by suffix, and
 * ValidateCookie filters them by expiry, path and scheme; maps passed in are modified in place.
 */
package com.calvolia.mip.plugin.mdp.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.lang.StringUtils;

/**
 * @Description: COOKIES帮助类
 *
 */
public class CookieUtil {
	/**
	 * Matching is by suffix at a dot, so key "example.com" also matches "a.example.com" but not
	 * "xexample.com".
	 * Returns null for a null map and an empty list when nothing matches.
	 */
	public static List<Cookie> getCookiesByDomain(String domain, HashMap<String, List<Cookie>> cookies){
		if(cookies==null){
			return null;
		}
		List<Cookie> cookie = new ArrayList<Cookie>();
		for(String key:cookies.keySet()){
			// Lists from every matching key are appended in HashMap iteration order, so a cookie
			// stored under both 'example.com' and '.example.com' appears twice for host
			// 'a.example.com'.
			if (domain.equals(key) || domain.endsWith(key.startsWith(".") ? key : "." + key)){
				cookie.addAll(cookies.get(key));
			}
		}
		return cookie;
	}
	
	public static List<Cookie> getCookiesByDomainForUpdate(String domain, HashMap<String, List<Cookie>> cookies){
		if(cookies==null){
			return null;
		}
		for(String key:cookies.keySet()){
			// Exact match only, unlike getCookiesByDomain; returns the list held in the map
			// itself, so changes to it change the map.
			if (domain.equals(key)){
				return cookies.get(key);				
			}
		}
		return null;
	}
	
	public static Cookie getCookieByName(String name, List<Cookie> cookies){
		if(cookies==null)
			return null;
		for(Cookie cookie:cookies){
			if(cookie.getName().equals(name)){
				return cookie;
			}
		}
		return null;
	}
	
	public static Cookie getCookieByNameAndPath(String name, String path, List<Cookie> cookies){
		for(Cookie cookie:cookies){
			if(cookie.getName().equals(name) && cookie.getPath().equals(path)){
				return cookie;
			}
		}
		return null;
	}

	/**
	 * @Description: 验证cookie是否有效(是否过期，path是否有效)
	 * @param cookie
	 * @param uri
	 */
	public static boolean ValidateCookie(Cookie cookie, URI uri) {
		// A cookie without an expiry date skips the expiry check; the path and secure checks
		// still apply.
		boolean result = true;

		// cookie中的expiryDate属性
		// 验证是否过期
		Date dtNow = new Date();
		if (cookie.getExpiryDate() != null && dtNow.compareTo(cookie.getExpiryDate()) > 0)
			return false;

		// 获取path
		String path = cookie.getPath();
		// A root or empty path skips the check. The test is a plain prefix, so path '/app' also
		// accepts '/application'; if getPath throws, the error is printed and the cookie passes
		// this step.
		if (!path.equals("/") && StringUtils.isNotEmpty(path)) {
			try {
				String urlPath = uri.getPath();
				if(!urlPath.startsWith(path))
					return false;
			} catch (URIException e) {
				e.printStackTrace();
			}
			
		}

		if (cookie.getSecure()) {
			if (!uri.getScheme().equalsIgnoreCase("https")) {
				return false;
			}
		}

		return result;
	}

	public static String getValueFromSetCookie(String content, String key) {
		String[] arrKeyValue = content.split(";");
		for (String str : arrKeyValue) {
			// Parts are split on ';' and compared by lower-cased, trimmed name: content ' Path=/a;
			// secure' with key 'path' returns '/a'. A part without '=', or one starting with it,
			// can only match the key 'secure', and is then returned untrimmed.
			if (StringUtils.isNotEmpty(str) && str.indexOf("=") > 0) {
				String cookieKey = str.substring(0, str.indexOf("="));
				cookieKey = cookieKey.toLowerCase().trim();
				key = key.toLowerCase();
				if (cookieKey.equals(key))
					return str.substring(str.indexOf("=") + 1).trim();
			} else {
				if(key.equalsIgnoreCase("secure")&&key.equalsIgnoreCase(str.trim())){
					return str;
				}
			}

		}
		return "";

	}

	public static String getKeyFromSetCookie(String value) {
		// Cuts at the first '=': 'a=b=c' gives 'a'; text without '=' is returned whole.
		if (value.indexOf("=") > -1) {
			return value.substring(0, value.indexOf("="));
		} else {
			return value;
		}
	}

	/**
	 * @Description: 将用户自定义的cookie信息加入到cookie列表中
	 * @param domain
	 *            默认的domain
	 * @param strCookie
	 *            用户输入的cookie内容
	 * @param cookies
	 *            原有的cookie列表
	 */
	public static HashMap<String, List<Cookie>> AddUserDefinedCookie(
			String domain, String strCookie,
			HashMap<String, List<Cookie>> cookies) {
		if (cookies == null)
			cookies = new HashMap<String, List<Cookie>>();
		Cookie cookie = ParseCookie(strCookie, domain);
		if (cookie==null)
			return cookies;
		if (cookie.getDomain() == null) {
			cookie.setDomain(domain);
		}
		List<Cookie> currDomainCookies = getCookiesByDomainForUpdate(
				cookie.getDomain(), cookies);

		// A domain not yet in the map gets a new list, which the put below stores.
		if (currDomainCookies == null)
			currDomainCookies = new ArrayList<Cookie>();

		if (cookie.getExpiryDate() == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			cookie.setExpiryDate(cal.getTime());
		}

		Cookie oldCookie = getCookieByNameAndPath(cookie.getName(),
				cookie.getPath(), currDomainCookies);

		// Replacement is by name and path within the one domain list; the new cookie goes to the
		// end either way.
		if (oldCookie != null) {
			currDomainCookies.remove(oldCookie);
			currDomainCookies.add(cookie);
		} else
			currDomainCookies.add(cookie);

		cookies.put(cookie.getDomain(), currDomainCookies);

		return cookies;
	}

	/**
	 * @Description: 将字符串的cookie格式转换为cookie对象
	 * @param strCookie
	 * @param defaultDomain
	 * @return
	 */
	public static Cookie ParseCookie(String strCookie, String defaultDomain) {
		Cookie cookie = new Cookie();
		if (StringUtils.isEmpty(strCookie))
			return null;

		String cookieContent = "";
		// 取cookie主内容
		if (strCookie.contains(";")) {
			// Example: 'sid=abc; Path=/app; Secure' with default 'example.com' gives name sid,
			// value abc, path /app, domain example.com, secure true and an expiry one day ahead.
			cookieContent = strCookie.substring(0, strCookie.indexOf(";"));
			// 移除之后的内容
			strCookie = strCookie.substring(strCookie.indexOf(";") + 1);
		} else {
			cookieContent = strCookie;
			strCookie = "";
		}

		// key value
		String key = getKeyFromSetCookie(cookieContent);
		if (StringUtils.isEmpty(key)) {
			return null;
		}
		String value = getValueFromSetCookie(cookieContent, key);
		// path value
		String path = getValueFromSetCookie(strCookie, "path");
		// domain value
		String domain = getValueFromSetCookie(strCookie, "domain");
		// expireDate value
		String expires = getValueFromSetCookie(strCookie, "expires");
		// Scure value
		String secure = getValueFromSetCookie(strCookie, "secure");

		// 开始构建cookie对象

		// 设置name和value
		cookie.setName(key);
		cookie.setValue(value);

		// 设置path
		if (StringUtils.isNotEmpty(path))
			cookie.setPath(path);
		else
			cookie.setPath("/");

		// 设置domain
		if (StringUtils.isNotEmpty(domain)) {
			cookie.setDomain(domain);
		} else {
			cookie.setDomain(defaultDomain);
		}

		// 设置ExpireDate 默认为1天
		if (StringUtils.isNotEmpty(expires)) {
			Date date = null;
			try {
				date = DateUtils.parseDate(expires);
			} catch (ParseException e) {
				// An unparseable expires value becomes the current time, so ValidateCookie treats
				// the cookie as expired from then on.
				date = new Date();
				e.printStackTrace();
			}
			cookie.setExpiryDate(date);
		} else {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			cookie.setExpiryDate(cal.getTime());
		}
		// 设置Secure
		if (StringUtils.isNotEmpty(secure)) {
			cookie.setSecure(true);
		}

		return cookie;
	}

}
