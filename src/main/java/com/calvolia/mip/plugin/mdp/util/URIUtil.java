/*
 * Turns raw URL strings into commons-httpclient URI objects by escaping the path and query
 * separately, then retrying with looser settings; it also pulls parts back out of a URI. toURI and
 * parseURI differ only in how an unencoded query treats encoded ampersands and in the charset used
 * for the retry. encodeChinese percent-encodes chars above 255 as the retry step.
 */
package com.calvolia.mip.plugin.mdp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.lang.StringUtils;

/**
 * URI解析类
 */
public class URIUtil {
	static String DefaultCharset = "utf-8";

	
	/**
	 * 使用默认字符集编码中文
	 * 
	 * @param url
	 * @return
	 */
	public static String encodeChinese(String url) {
		return encodeChinese(url, DefaultCharset);
	}

	/**
	 * 编码中文
	 * 
	 * @param url
	 * @param charset
	 * @return
	 */
	public static String encodeChinese(String url, String charset) {
		char[] charUrl = url.toCharArray();
		StringBuffer sb = new StringBuffer();
		// Each char above 255 is URL-encoded on its own, e.g. 中 in utf-8 becomes %E4%B8%AD; an
		// unsupported charset drops that char.
		for (char ch : charUrl) {
			int intChar = (int) ch;
			if (intChar > 255) {
				try {
					sb.append(URLEncoder.encode(String.valueOf(ch), charset));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * 把URL 转为URI，编码中文
	 * 
	 * @param url
	 * @return
	 */
	public static URI toURI(String url, String charset) {
		return toURI(url, charset, true);
	}

	/**
	 * 把URL 转为URI，编码中文
	 * 
	 * @param url
	 * @param charset
	 * @param encodeParameter
	 * @return
	 */
	public static URI toURI(String url, String charset, boolean encodeParameter) {
		URI uri = null;
		if (url != null) {
			try {
				String urlBefore = "";
				String urlAfter = "";
				// 编码路径
				if (url.indexOf("?") > -1) {
					urlBefore = url.substring(0, url.indexOf("?"));
					urlAfter = url.substring(url.indexOf("?") + 1);

					// params编码
					if (encodeParameter) {
						// encodePath escapes '%' too, so a query a=%26 becomes a=%2526; the
						// replaces then take one level of escaping back off.
						urlAfter = org.apache.commons.httpclient.util.URIUtil.encodePath(urlAfter, charset); //两次utf-8
						urlAfter = urlAfter.replace("%2526", "%26"); //再次utf-8后编码不正确，纠正
						urlAfter = urlAfter.replace("%252526", "%2526"); //再次utf-8后编码不正确，纠正
					} else {
						urlAfter = urlAfter.replace("%2526", "%26");//%2526也可以解码，因为它是被两次UTF8编码了
					}

					url = org.apache.commons.httpclient.util.URIUtil.encodePath(urlBefore, charset) + "?" + urlAfter;
				} else {
					// 只有路径，直接编码
					url = org.apache.commons.httpclient.util.URIUtil.encodePath(url, charset);
				}
			} catch (URIException e3) {
				e3.printStackTrace();
			}

			try {
				// Tries the escaped form first, then with chars above 255 encoded, then as
				// unescaped text; uri stays null if every attempt fails.
				uri = new URI(url, true, charset);
			} catch (URIException e) {
				url = encodeChinese(url, charset);
				try {
					uri = new URI(url, true, charset);
				} catch (URIException e1) {
					e1.printStackTrace();
					try {
						uri = new URI(url, false, charset);
					} catch (URIException e2) {
					} catch (NullPointerException e2) {

					}
				} catch (NullPointerException e2) {

				}
			} catch (NullPointerException e) {

			}
		}
		return uri;
	}

	/**
	 * 把URL 转为URI
	 * 
	 * @param url
	 * @return
	 */
	public static URI parseURI(String url, String charset) {
		return parseURI(url, charset, true);
	}

	/**
	 * 把URL 转为URI
	 * 
	 * @param url
	 * @param charset
	 * @param encodeParameter
	 * @return
	 */
	public static URI parseURI(String url, String charset, boolean encodeParameter) {
		URI uri = null;
		if (url != null) {
			try {
				String urlBefore = "";
				String urlAfter = "";
				// 编码路径
				if (url.indexOf("?") > -1) {
					urlBefore = url.substring(0, url.indexOf("?"));
					urlAfter = url.substring(url.indexOf("?") + 1);
					// 编码param
					if (encodeParameter) {
						urlAfter = org.apache.commons.httpclient.util.URIUtil.encodePath(urlAfter, charset);
						urlAfter = urlAfter.replace("%2526", "%26"); //再次utf-8后编码不正确，纠正
						urlAfter = urlAfter.replace("%252526", "%2526"); //再次utf-8后编码不正确，纠正
					} else {
						// Without query encoding, %26 turns into a real & separator first; %2526
						// does not contain %26, so it survives and then drops to %26.
						urlAfter = urlAfter.replace("%26", "&");
						urlAfter = urlAfter.replace("%2526", "%26");//%2526也可以解码，因为它是被两次UTF8编码了
					}

					url = org.apache.commons.httpclient.util.URIUtil.encodePath(urlBefore, charset) + "?" + urlAfter;
				} else {
					url = org.apache.commons.httpclient.util.URIUtil.encodePath(url, charset);
				}
			} catch (URIException e3) {
				e3.printStackTrace();
			}

			try {
				uri = new URI(url, true, charset);
			} catch (URIException e) {
				// Unlike toURI, this retry uses the utf-8 default rather than charset.
				url = encodeChinese(url);
				try {
					uri = new URI(url, true, charset);
				} catch (URIException e1) {
					e1.printStackTrace();
					try {
						uri = new URI(url, false, charset);
					} catch (URIException e2) {
					} catch (NullPointerException e2) {

					}
				} catch (NullPointerException e2) {

				}
			} catch (NullPointerException e) {

			}
		}
		return uri;
	}

	/**
	 * 获得 http://www.host.example/page/list.jsp形式的URI
	 * 
	 * @param uri
	 * @param escape
	 * @return
	 */
	public static String getUrlWithoutQuery(URI uri, boolean escape) {
		String url = "";
		try {
			int port = uri.getPort();
			String path = "";

			if (escape) {
				path = uri.getEscapedPath();
			} else {
				path = uri.getPath();
			}

			if (path == null) {
				path = "";
			}

			if (port > 0) {
				url = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort() + path;
			} else {
				url = uri.getScheme() + "://" + uri.getHost() + path;
			}
		} catch (URIException e) {
			e.printStackTrace();
		}
		// Returns an empty string if reading the URI parts failed.
		return url;
	}

	/**
	 * 获得主机域名
	 * 
	 * @param url
	 * @return
	 */
	public static String getDomainFormUrl(String url) {
		String domain = "";
		try {
			URI uri = new URI(url);
			domain = uri.getHost();
		} catch (URIException e) {
			e.printStackTrace();
		}

		// When the parser gives no host, the regex's second group takes the text after a listed
		// scheme's :// up to the next '/'.
		if (StringUtils.isEmpty(domain)) {
			//正则匹配
			domain = SpiderUtil.getContentByRegex(url, "(http|https|ftp|sftp|socket|file|tcp|udp|mail|domino|db)://([^/]+)(/)?", 2);
		}
		return domain;
	}
}
