package com.calvolia.framework.util;

/**
 * URL中 &amp; ? = + 及其%编码的替换与还原(与 plugin.mdp.util.URLEscape 相同的记号)
 */
public class URLEscape {
	public static String URLEncode(String url) {
		if (url == null) {
			return "";
		}
		url = url.replace("&", "__aa__");
		url = url.replace("?", "__ww__");
		url = url.replace("=", "__dd__");
		url = url.replace("+", "__jj__");
		url = url.replace("%26", "_aaa_");
		url = url.replace("%3f", "_www_");
		url = url.replace("%3d", "_ddd_");
		url = url.replace("%3F", "_www_");
		url = url.replace("%3D", "_ddd_");
		return url;
	}

	public static String URLDecode(String url) {
		if (url == null) {
			return "";
		}
		url = url.replace("__aa__", "&");
		url = url.replace("__ww__", "?");
		url = url.replace("__dd__", "=");
		url = url.replace("__jj__", "+");
		url = url.replace("_aaa_", "%26");
		url = url.replace("_www_", "%3f");
		url = url.replace("_ddd_", "%3d");
		return url;
	}
}
