/*
 * Swaps the URL characters & ? = + and the escaped forms %26, %3f and %3d for underscore tokens,
 * and URLDecode swaps them back.
 */
package com.calvolia.mip.plugin.mdp.util;

/**
 * URL编码解码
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
		//大写也要处理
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
		// Upper-case %3F and %3D come back in lower case, and null gives an empty string in both
		// directions.
		url = url.replace("_www_", "%3f");
		url = url.replace("_ddd_", "%3d");
		return url;
	}
}
