package com.calvolia.mip.mkey.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL转换的小工具
 */
public class URLUtil {

	/**
	 * @param baseURL
	 * @param relativePath
	 *            取相对路径
	 * @return
	 */
	public static String getAbsoluteURL(String baseURL, String relativePath) {
		if (relativePath.startsWith("?action")
				|| relativePath.startsWith("script:")) {
			return relativePath;

		} else if (relativePath.toLowerCase().startsWith("http://")
				|| relativePath.toLowerCase().startsWith("https://")) {
			return relativePath;

		} else {
			String abURL = null;
			try {
				URI base = new URI(baseURL);
				URI abs = base.resolve(new URI(relativePath));
				URL absURL = abs.toURL();
				abURL = absURL.toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			return abURL;
		}
	}


	/**
	 * 解析一些URL特殊符
	 * @param url
	 * @return
	 */
	public static String EncodeUrlSpecialChar(String url){
		// Only these two characters are escaped, so "a=1&b=2" becomes "a%3d1%26b%3d2".
		url = url.replace("&", "%26") ;
		url = url.replace("=", "%3d") ;
		return url ;
	}
	
	/**
	 * Title: transferUrl  <br>
	 * Description: 把相对URL转换为绝对URL <br>
	 * @param url
	 * @param baseUrl
	 * @param decode
	 * @param encoding
	 * @return
	 */
	public static String TransferUrl(String url, String baseUrl, boolean decode, String encoding) {
		if (url.startsWith("?action") || url.startsWith("script:") || url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
			return url;
		}

		if (decode) {
			try {
				// Any decoding failure, including an unknown encoding, is swallowed and the
				// undecoded url is kept.
				url = URLDecoder.decode(url, encoding);
			} catch (Throwable e) {
			}
		}
		
		if (url.startsWith("../")) {
			// 判断base URL 去掉协议后是否还带有路径
			if (baseUrl.replaceAll("http://", "").replaceAll("https://", "").indexOf("/") > -1) {
				
				// base URL 以 / 结尾时直接拼接
				if (baseUrl.endsWith("/")) {
					url = baseUrl + url;
				} else {
					URL returnUrl = null;

					try {
						returnUrl = new URL(new URL(baseUrl), url);

						String path = returnUrl.getPath();

						if (path.startsWith("/../") || path.startsWith("../")) {
							// The leading run of dots and slashes becomes one slash, so
							// "/../c.html" turns into "/c.html".
							path = path.replaceAll("^(/)?([../]{1,})", "/");
						}

						// 保留查询参数
						String query = returnUrl.getQuery();

						if (query != null) {

							path += "?" + query;
						}

						returnUrl = new URL(new URL(baseUrl), path);

						return returnUrl.toString();
					} catch (MalformedURLException e) {
						// If URL parsing fails, control falls through and the method returns url
						// unresolved.
						e.printStackTrace();
					}
				}
			} else {
				url = baseUrl + "/" + url;
			}

		} else if (url.startsWith("/")) {
			if (baseUrl.toLowerCase().replaceAll("http://", "").replaceAll("https://", "").indexOf("/") > -1) {
				url = baseUrl.substring(0, baseUrl.indexOf("/", 10)) + url;
			} else {
				URI uri = null;
				try {
					uri = new URI(baseUrl);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				if (uri != null) {
					String scheme = uri.getScheme();
					String host = uri.getHost();
					int port =  uri.getPort();
					if(port > -1){
						url = scheme + "://" + host + ":" + port + url;
					}else{
						url = scheme + "://" + host  + url;
					}

				}
			}
		} else if (!url.startsWith("http://") && !url.startsWith("https://")) {
			if (baseUrl.replaceAll("http://", "").replaceAll("https://", "").indexOf("/") > -1) {
				String lastpath = baseUrl.substring(baseUrl.lastIndexOf("/"));
				// 是否有文件或者参数
				if (lastpath.indexOf(".") > -1 || lastpath.indexOf("=") > -1 || lastpath.indexOf("&") > -1) {
					url = baseUrl.substring(0, baseUrl.lastIndexOf("/")) + "/" + url;
				} else {
					if (lastpath.endsWith("/")) {
						url = baseUrl + url;
					} else {
						url = baseUrl + "/" + url;
					}
				}
			} else {
				url = baseUrl + "/" + url;
			}

		}
		return url;

	}
	/**
	 * Title: transferUrl  <br>
	 * Description: 把相对URL转换为绝对URL <br>
	 * @param url
	 * @param baseUrl
	 * @return
	 */
	public static String TransferUrl(String url, String baseUrl) {
		return TransferUrl(url, baseUrl, false, "utf-8");
	}
	/**
	 * Title: transferUrl  <br>
	 * Description: 把相对URL转换为绝对URL <br>
	 * @param url
	 * @param baseUrl
	 * @param decode
	 * @return
	 */
	public static String TransferUrl(String url, String baseUrl, boolean decode) {
		return TransferUrl(url, baseUrl, decode, "utf-8");
	}
	
	/**
	 * 进行URL编码 UTF-8
	 * @param url
	 * @return
	 */
	public static String encodeUrl(String url){
		return encodeUrl(url, "UTF-8") ;
	}
	/**
	 * 按指定编码进行URL编码
	 * @param url
	 * @param charset
	 * @return
	 */
	public static String encodeUrl(String url, String charset){
		try {
			// This is form encoding, so a space becomes "+". An unsupported charset returns url
			// unchanged.
			return URLEncoder.encode(url, charset) ;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace() ;
		}
		return url ;
	}
}
