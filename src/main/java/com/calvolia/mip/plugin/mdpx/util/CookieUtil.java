/*
 * Keeps an HTTP cookie store as a HashMap from a domain string to a list of commons-httpclient
 * Cookie objects. ParseCookie turns text of the form name=value; path=...; domain=...;
 * expires=...; secure into a Cookie, using getKeyFromSetCookie and getValueFromSetCookie.
 * AddUserDefinedCookie parses such text and inserts it into its domain's list, replacing any
 * cookie with the same name and path. processUserDefinedCookies routes prefixed request parameters
 * into the store, while getCookiesByDomain, getCookieByName and ValidateCookie choose which stored
 * cookies apply to a URL.
 */
package com.calvolia.mip.plugin.mdpx.util;

import com.calvolia.mip.plugin.mdp.util.DateUtils;

import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.lang.StringUtils;

/**
 * 用于处理HttpClient中的Cookie信息
 */
public class CookieUtil {
    /**
     * 根据域名提取cookie
     *
     * @param domain HTTP请求中请求域名
     * @param cookies
     * @return 相应的cookies
     */
    public static List<Cookie> getCookiesByDomain(String domain, HashMap<String, List<Cookie>> cookies) {
        if (cookies == null) {
            return null;
        }
        List<Cookie> cookie = new ArrayList<Cookie>();
        for (String key : cookies.keySet()) {
            if (domain.equals(key) || domain.endsWith(key.startsWith(".") ? key : "." + key)) {
                // Matches are copied into a new list, so changing that list leaves the store
                // alone, though the Cookie objects themselves are shared.
                cookie.addAll(cookies.get(key));
            }
        }
        return cookie;
    }

    /**
     * 提取cookie，提供对client中cookieMap修改
     *
     * @param domain
     * @param cookies
     * @return
     */
    public static List<Cookie> getCookiesByDomainForUpdate(String domain, HashMap<String, List<Cookie>> cookies) {
        if (cookies == null || domain == null) {
            return null;
        }
        for (String key : cookies.keySet()) {
            // 在存放cookie时使用domain为key，因此在获取时可以直接比较key值获得所需值
            if (domain.equals(key)) {
                // Unlike getCookiesByDomain, only an exact key counts, and the stored list itself
                // is returned, so adding to or removing from it changes the store.
                return cookies.get(key);
            }
        }
        return null;
    }

    /**
     * 根据名称提取cookie
     *
     * @param key
     * @param currDomainCookies
     * @return
     */
    public static Cookie getCookieByName(String key, List<Cookie> currDomainCookies) {
        if (currDomainCookies == null) {
            return null;
        }
        for (Cookie cookie : currDomainCookies) {
            // The name comparison is case-sensitive and the first match wins, so of two same-named
            // cookies on different paths the earlier one in the list is returned.
            if (cookie.getName().equals(key)) {
                return cookie;
            }
        }
        return null;
    }

    /**
     * 提取出key相同且path相同的cookie
     *
     * @param key
     * @param path
     * @param currDomainCookies
     * @return
     */
    public static Cookie getCookieByNameAndPath(String key, String path, List<Cookie> currDomainCookies) {
        for (Cookie cookie : currDomainCookies) {
            // Name and path must both match exactly, which lets AddUserDefinedCookie keep separate
            // cookies of one name for different paths.
            if (cookie.getName().equals(key) && cookie.getPath().equals(path)) {
                return cookie;
            }
        }
        return null;
    }

    /**
     * 验证Cookie有效性
     *
     * @param cookie
     * @param url    用于验证Cookie的作用范围，防止出现越权
     * @return
     */
    public static boolean ValidateCookie(Cookie cookie, URL url) {
        // A cookie with no expiry skips the expiry check; the path and secure checks still
        // apply. An expired cookie is rejected before its path is looked at.
        boolean result = true;
        Date dtNow = new Date();
        // cookie 已经过期
        if (cookie.getExpiryDate() != null && dtNow.compareTo(cookie.getExpiryDate()) > 0) {
            return false;
        }
        // Path 判断
        String path = cookie.getPath();
        // path为/或为空时，cookie直接有效
        if (StringUtils.isNotEmpty(path) && !path.equals("/")) {
            String urlPath = url.getPath();
            // A plain string prefix test, so the cookie path /app accepts the URL paths /app/x and
            // also /application.
            if (!urlPath.startsWith(path)) {
                return false;
            }
        }
        // Secure
        if (cookie.getSecure()) // 必须为https
        {
            if (!url.getProtocol().equalsIgnoreCase("https")) {
                return false;
            }
        }

        return result;
    }


    /**
     * 从setCookie返回信息中提取Cookie的属性值（提参代码）
     *
     * @param content setCookie中的信息
     * @param key     属性名
     * @return
     */
    public static String getValueFromSetCookie(String content, String key) {
        String[] arrKeyValue = content.split(";");
        for (String str : arrKeyValue) {
            // indexOf above zero needs at least one character before the equals sign, so a segment
            // like =x, or one with no equals sign at all, goes to the else branch.
            if (StringUtils.isNotEmpty(str) && str.indexOf("=") > 0) {
                String cookieKey = str.substring(0, str.indexOf("="));
                // Trimming and lower-casing the attribute name, and lower-casing the wanted key,
                // let Path and path both match a request for path.
                cookieKey = cookieKey.toLowerCase().trim();
                key = key.toLowerCase();
                if (cookieKey.equals(key)) {
                    // Everything after the first equals sign is returned trimmed, so asking for a
                    // in a=b=c gives b=c.
                    return str.substring(str.indexOf("=") + 1).trim();
                }
            } else {
                // Only the secure flag, which has no equals sign, is looked for here; the segment
                // comes back untrimmed, with its leading space, and callers only test it for being
                // non-empty.
                if (key.equalsIgnoreCase("secure")) {
                    if (key.equalsIgnoreCase(str.trim())) {
                        return str;
                    }
                }
            }
        }
        return "";
    }

    public static String getKeyFromSetCookie(String value) {
        if (value.indexOf("=") > -1) {
            return value.substring(0, value.indexOf("="));
        }
        return value;
    }

    /**
     * 处理用户自定义Cookie，并自动加入到cookies列表中
     *
     * @param parameters
     * @param domain
     * @param cookies
     * @return
     */
    public static List<NameValuePair> processUserDefinedCookies(List<NameValuePair> parameters, String domain,
                                                                HashMap<String, List<Cookie>> cookies) {
        List<NameValuePair> newParameters = new ArrayList<NameValuePair>();
        for (NameValuePair pair : parameters) {
            if (pair == null) {
                continue;
            }
            if (pair.getName().startsWith(Constant.DH_USER_COOKIE_PREFIX)) {
                // Only the local variable is reassigned: a non-null store passed in is updated in
                // place, but when the caller passes null, the map AddUserDefinedCookie creates
                // does not reach the caller.
                cookies = AddUserDefinedCookie(domain,
                        new StringBuilder(pair.getName().replaceFirst(Constant.DH_USER_COOKIE_PREFIX, "")).append("=")
                                .append(pair.getValue()).toString(),
                        cookies);
            } else {
                newParameters.add(pair);
            }
        }

        return newParameters;
    }

    /**
     * 根据用户自定义参数加入到Cookies
     *
     * @param domain
     * @param strCookie
     * @param cookies
     */
    public static HashMap<String, List<Cookie>> AddUserDefinedCookie(String domain, String strCookie,
                                                                     HashMap<String, List<Cookie>> cookies) {
        if (cookies == null) {
            cookies = new HashMap<String, List<Cookie>>();
        }

        Cookie cookie = ParseCookie(strCookie, domain);
        // ParseCookie gives null for empty text or an empty name, and the store is then returned
        // unchanged.
        if (cookie == null) {
            return cookies;
        }
        if (cookie.getDomain() == null) {
            cookie.setDomain(domain);
        }
        List<Cookie> currDomainCookies = CookieUtil.getCookiesByDomainForUpdate(cookie.getDomain(), cookies);
        if (currDomainCookies == null) {
            currDomainCookies = new ArrayList<Cookie>();
        }

        // 没有Cookie Life Time 的情况下 session级增加一个天数
        if (cookie.getExpiryDate() == null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, +1);
            cookie.setExpiryDate(cal.getTime());
        }
        Cookie oldCookie = CookieUtil.getCookieByNameAndPath(cookie.getName(), cookie.getPath(), currDomainCookies);
        if (oldCookie != null) {
            // A cookie with the same name and path is replaced by removing the old one and adding
            // the new one at the end of the list.
            currDomainCookies.remove(oldCookie);
            currDomainCookies.add(cookie);
        } else {
            currDomainCookies.add(cookie);
        }

        // The put is needed when the list was newly created; for an existing list it stores the
        // same list again.
        cookies.put(cookie.getDomain(), currDomainCookies);

        return cookies;
    }

    /**
     * 把字符串类型的Cookie转换位Cookie类型
     *
     * @param strCookie
     * @param defaultDomain
     * @return
     */
    public static Cookie ParseCookie(String strCookie, String defaultDomain) {
        Cookie cookie = new Cookie();
        if (StringUtils.isEmpty(strCookie)) {
            return null;
        }
        String cookieContent = "";
        // The part before the first semicolon is name=value and the rest holds the attributes:
        // sid=abc; Path=/app; secure splits into sid=abc and Path=/app; secure.
        if (strCookie.contains(";")) {
            cookieContent = strCookie.substring(0, strCookie.indexOf(";"));
            strCookie = strCookie.substring(strCookie.indexOf(";") + 1);
        } else {
            cookieContent = strCookie;
            strCookie = "";
        }
        String key = getKeyFromSetCookie(cookieContent);
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        // The value is found by looking the name up again in the first part, which works for any
        // letter case; a part without an equals sign, such as flag, gets an empty value.
        String value = getValueFromSetCookie(cookieContent, key);
        String path = getValueFromSetCookie(strCookie, "path");
        String domain = getValueFromSetCookie(strCookie, "domain");
        String expires = getValueFromSetCookie(strCookie, "expires");
        String secure = getValueFromSetCookie(strCookie, "secure");
        cookie.setName(key);
        cookie.setValue(value);
        if (StringUtils.isNotEmpty(path)) {
            cookie.setPath(path);
        } else {
            cookie.setPath("/");
        }

        if (StringUtils.isNotEmpty(domain)) {
            cookie.setDomain(domain);
        } else {
            cookie.setDomain(defaultDomain);
        }
        if (StringUtils.isNotEmpty(expires)) {
            Date date = null;
            try {
                date = DateUtils.parseDate(expires);
            } catch (ParseException e) {
                // When the date cannot be parsed the expiry becomes the current time, so
                // ValidateCookie rejects the cookie once that moment has passed.
                date = new Date();
                e.printStackTrace();
            }
            cookie.setExpiryDate(date);

        } else { // 只有一天的信息期限
            // With no expires value the cookie lives one day instead of for the session.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, +1);
            cookie.setExpiryDate(cal.getTime());
        }

        if (StringUtils.isNotEmpty(secure)) {
            cookie.setSecure(true);
        }
        return cookie;

    }

}
