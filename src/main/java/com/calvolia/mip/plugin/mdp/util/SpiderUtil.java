/*
 * Static helpers for the MDP spider. They cut and rewrite page text by tag pairs or
 * case-insensitive regexes, resolve links against a base URL, read and write dom4j documents, and
 * rewrite absolute links in MSC documents into internal bs-transfer actions. getMdpRequest reads
 * mdp-config.xml, from Hadoop in cloud mode or from the local config directory, and builds a Web
 * request, adding a dependent request when one is named. HandleRedirect follows the redirect
 * instructions in hidden or low-priority server messages: it fetches each target through BsSpider
 * and recurses for up to five hops, handing the cookie map and user-defined parameters from one
 * hop to the next. The only shared state is the logger; most failures are printed and give a null
 * or unchanged result.
 */
package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.bs.BsSpider;
import com.calvolia.mip.plugin.mdp.schedule.Web;
import com.calvolia.mip.plugin.mdp.socket.KeyAndValue;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.cyberneko.html.filters.Writer;
import org.cyberneko.html.parsers.DOMParser;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.DOMReader;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.DocumentType;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class SpiderUtil {
	/**
	 * Shared by every static method; config lookup misses and rejected parser features are
	 * reported at debug level.
	 */
	static Logger log = Logger.getLogger(SpiderUtil.class);

	/**
	 * Every member is static, so an instance carries no state.
	 */
	public SpiderUtil() {
		
	}

	/**
	 * A null document returns before the file is opened, so no empty file is created. Output is
	 * indented with two spaces and has no XML declaration. I/O errors are printed, not thrown, so
	 * the caller cannot tell whether the file was written.
	 */
	public static void writeXml(Document doc, File outFile) {
		if (doc == null)
			return;
		OutputFormat format = new OutputFormat("  ");
		format.setNewlines(true);
		format.setSuppressDeclaration(true);
		XMLWriter writer;
		try {
			FileOutputStream out = new FileOutputStream(outFile);
			try {
				writer = new XMLWriter(out, format);
				writer.write(doc);
				// Flushes the writer's buffer into the stream before the finally block closes the
				// stream; without it, buffered output could be lost.
				writer.flush();
			} finally {
				out.close();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Turns off external general entities, external parameter entities and external DTD loading,
	 * so parsing never fetches outside resources. If the parser rejects one feature, the exception
	 * skips the later setFeature calls, is logged at debug, and the reader is still returned.
	 */
	private static SAXReader createSAXReader() {
		SAXReader saxReader = new SAXReader();
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			log.debug("", e);
		}
		return saxReader;
	}

	public static Document ConvertStringToXml(String xml, String charset) {
		SAXReader saxReader = createSAXReader();
		Document document = null;
		try {
			// The string is encoded with charset and then parsed as bytes, so the parser decodes
			// it by the XML declaration or BOM. For text to survive, charset must agree with the
			// declared encoding. An unknown charset or malformed XML gives null.
			document = saxReader.read(new ByteArrayInputStream(xml.getBytes(charset)));
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return document;
	}

	public static Document ConvertStringToXml(String xml) {
		try {
			// Parses from a character reader, so no byte decoding takes place and a declared
			// encoding has no effect. A parse error gives null.
			return createSAXReader().read(new InputSource(new StringReader(xml)));
		} catch (DocumentException e) {
			log.debug("", e);
			e.printStackTrace();
		}
		return null;
	}

	public static void writeString(String content, File outFile) {
		// Null or empty content writes nothing and leaves an existing file untouched; FileWriter
		// uses the platform default charset.
		if (StringUtils.isNotEmpty(content))
			try {
				FileWriter writer = new FileWriter(outFile);
				try {
					writer.write(content);
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	// 提取标签中间的内容
	public static String getContentByTag(String startTag, String endTag,
			String content) {

		StringBuffer sb = new StringBuffer();
		int startIndex = 0;
		int endIndex = 0;
		int j = 0;
		String strCurrentSpiderResult;

		// Tags are matched case-insensitively. After each hit, content is cut to the text after
		// the end tag, so the next search starts there.
		while ((startIndex = content.toLowerCase().indexOf(
				startTag.toLowerCase())) > -1) {
			j++;
			endIndex = content.toLowerCase().indexOf(endTag.toLowerCase(),
					startIndex)
					+ endTag.length();
			// When the end tag is missing, indexOf returns -1 and endIndex becomes endTag.length()
			// - 1, which ends the loop. Example: "a<b>x</b>c<b>y" with "<b>" and "</b>" gives
			// endIndex 5 + 4 = 9 and the segment "<b>x</b>"; the remaining "c<b>y" gives -1 + 4 =
			// 3 < 4, so the loop stops. The result is "<br/><b>x</b><br/>".
			if (startIndex >= endIndex || endIndex < endTag.length())
				break;
			// The segment keeps both tags. Pairs are not nested: "<div><div>x</div></div>" yields
			// "<div><div>x</div>", and the leftover "</div>" ends the search.
			strCurrentSpiderResult = content.substring(startIndex, endIndex);
			sb.append("<br/>");
			sb.append(strCurrentSpiderResult);
			sb.append("<br/>");
			content = content.substring(endIndex);
		}

		return sb.toString();
	}

	// 提取标签中间的内容
	public static ArrayList<String> getContentByTagForArrayList(String startTag, String endTag,
			String content) {

		// Same scan as getContentByTag, but each segment goes into the list without <br/>
		// wrappers; with no complete pair the list is empty.
		ArrayList<String> arr = new ArrayList<String>();
		int startIndex = 0;
		int endIndex = 0;
		int j = 0;
		String strCurrentSpiderResult;

		while ((startIndex = content.toLowerCase().indexOf(
				startTag.toLowerCase())) > -1) {
			j++;
			endIndex = content.toLowerCase().indexOf(endTag.toLowerCase(),
					startIndex)
					+ endTag.length();
			if (startIndex >= endIndex || endIndex < endTag.length())
				break;
			strCurrentSpiderResult = content.substring(startIndex, endIndex);
			arr.add(strCurrentSpiderResult);
			content = content.substring(endIndex);
		}

		return arr;
	}

	// 剔除正则表达式的内容
	public static String removeByRegex(String regex, String content) {
		// DOTALL lets "." cross newlines, matching ignores case (Unicode-aware), and ^ and $ match
		// at line breaks.
		Pattern p = Pattern.compile(regex, Pattern.DOTALL
				| Pattern.CASE_INSENSITIVE | Pattern.MULTILINE
				| Pattern.UNICODE_CASE);
		Matcher m = p.matcher(content);
		while (m.find()) {
			// Every literal copy of the matched text is removed from the whole string, including
			// copies the regex would not match at that spot. The matcher keeps scanning the
			// original input while content shrinks.
			content = content.replace(m.group(0), "");
		}
		return content;
	}

	// 剔除标签中间的内容
	public static String removeByTag(String startTag, String endTag,
			String content) {

		int startIndex = 0;
		int endIndex = 0;
		// Two buffers are kept in step: the search runs on the lowercased copy, and the same
		// offsets are deleted from both, so original casing survives in the result.
		StringBuffer sbContent = new StringBuffer(content);
		StringBuffer sbLowerCaseContent = new StringBuffer(content.toLowerCase());

		// The tags are not lowercased here, so they must be given in lower case to match anything.
		// Example: "A<!--x-->B" with "<!--" and "-->" finds start 1 and end 6, deletes 1 to 9, and
		// leaves "AB".
		while ((startIndex = sbLowerCaseContent.indexOf(startTag)) > -1) {
			endIndex = sbLowerCaseContent.indexOf(endTag, startIndex);
			// A missing end tag gives -1, so an unmatched start tag and everything after it stays
			// in the result.
			if (startIndex >= endIndex || startIndex < 0 || endIndex < 0)
				break;
			sbLowerCaseContent.delete(startIndex, endIndex + endTag.length());
			sbContent.delete(startIndex, endIndex + endTag.length());
		}
		content = null;
		content = sbContent.toString();
		sbContent = null;
		sbLowerCaseContent = null;
		return content;
	}

	public static String escapeHtml(String html) {
		return StringEscapeUtils.escapeHtml(html);
	}

	/**
	 * Turns HTML entities such as &amp; or &lt; back into characters; the reverse of escapeHtml.
	 */
	public static String unescapeHtml(String html) {
		html = StringEscapeUtils.unescapeHtml(html);
		return html;
	}

	/**
	 * Replaces only the first literal occurrence, without regex syntax, unlike
	 * String.replaceFirst. Example: ("a.b.c", ".", "-") gives "a-b.c".
	 */
	public static String replaceFirst(String source, String strOld, String strNew) {
		if (source == null) {
			return null;
		}
		// A null or empty strOld, a null strNew, or no occurrence returns source unchanged.
		if (strOld == null || "".equals(strOld) || strNew == null || source.indexOf(strOld) <= -1) {
			return source;
		}
		return new StringBuilder(source.substring(0, source.indexOf(strOld)))
				.append(strNew)
				.append(source.substring(source.indexOf(strOld)
						+ strOld.length())).toString();

	}

	// 正则表达式替换
	public static String replaceByRegex(String regex, String replacement,
			String content) {
		// The same flags as removeByRegex apply. replacement uses Matcher syntax, so $1 refers to
		// a group, and a literal $ or backslash must be escaped.
		Pattern p = Pattern.compile(regex, Pattern.DOTALL
				| Pattern.CASE_INSENSITIVE | Pattern.MULTILINE
				| Pattern.UNICODE_CASE);
		Matcher m = p.matcher(content);
		content = m.replaceAll(replacement);
		return content;
	}

	/**
	 * Strips the "dh_param_" prefix from query parameter names. Example:
	 * "x?dh_param_id=3&dh_param_n=4" gives "x?id=3&n=4". A null or empty url is returned as is.
	 */
	public static String replaceUrlByRegex(String url) {
		if (StringUtils.isNotEmpty(url)) {
			if (url.indexOf("?dh_param_") > -1) {
				// Only one parameter can follow "?", so replaceFirst is enough; the later ones are
				// handled after "&".
				url = url.replaceFirst("\\?dh_param_([^=]+)=", "?$1=");
			}
			url = url.replaceAll("&dh_param_([^=]+)=", "&$1=");
		}
		return url;
	}

	public static String replacePostDataByRegex(String postData) {
		if (StringUtils.isNotEmpty(postData)) {
			if (postData.startsWith("dh_param_")) {
				// A form body has no "?", so a leading prefix is cut by position. Example:
				// "dh_param_a=1&dh_param_b=2" gives "a=1&b=2".
				postData = postData.substring(postData.indexOf("dh_param_") + "dh_param_".length());

			}
			postData = postData.replaceAll("&dh_param_([^=]+)=", "&$1=");
		}
		return postData;
	}

	// 替换标签中的内容
	public static String replaceByTag(String startTag, String endTag,
			String replacement, String content) {

		// Segments are found in a working copy that shrinks, but every literal copy of each
		// segment is replaced in outContent. Example: "<i>a</i>-<i>b</i>" with replacement "X"
		// gives "X-X".
		String outContent = content;
		int startIndex = 0;
		int endIndex = 0;
		int j = 0;
		String strCurrentSpiderResult;

		while ((startIndex = content.toLowerCase().indexOf(
				startTag.toLowerCase())) > -1) {
			j++;
			endIndex = content.toLowerCase().indexOf(endTag.toLowerCase(),
					startIndex)
					+ endTag.length();
			if (startIndex >= endIndex || endIndex < endTag.length())
				break;
			strCurrentSpiderResult = content.substring(startIndex, endIndex);
			outContent = outContent.replace(strCurrentSpiderResult, replacement);
			content = content.substring(endIndex);
		}
		return outContent;
	}

	// 从正则表达式匹配结果中取某一部分数据
	public static String getContentByRegex(String content, String pattern,
			int groupIndex) {
		// Uses the same flags as the other regex helpers. Only the first match counts; content
		// must not be null.
		Pattern p = Pattern.compile(pattern, Pattern.DOTALL
				| Pattern.CASE_INSENSITIVE | Pattern.MULTILINE
				| Pattern.UNICODE_CASE);
		Matcher matcher = p.matcher(content);
		if (matcher.find()) {
			// A groupIndex above the pattern's group count falls back to the whole match. Example:
			// "id=(\\d+)" on "id=42" gives "42" for group 1 and "id=42" for group 2. A group that
			// did not take part in the match gives null.
			if (matcher.groupCount() >= groupIndex)
				return matcher.group(groupIndex);
			else
				return matcher.group(0);
		} else {
			// No match gives an empty string, not null.
			return "";
		}
	}

	public static ArrayList<String> getContentByRegexForArrayList(String content, String pattern,
			int groupIndex) {
		ArrayList<String> arr = new ArrayList<String>();
		Pattern p = Pattern.compile(pattern, Pattern.DOTALL
				| Pattern.CASE_INSENSITIVE | Pattern.MULTILINE
				| Pattern.UNICODE_CASE);
		Matcher matcher = p.matcher(content);
		// Collects the chosen group of every match. There is no fallback, so a groupIndex above
		// the group count throws IndexOutOfBoundsException on the first match.
		while (matcher.find()) {
			arr.add(matcher.group(groupIndex));
		}
		return arr;
	}

	/**
	 * 处理URL，使链接可以跳转
	 * 
	 * @param url
	 *            url名称
	 * @param baseUrl
	 *            基础url
	 * @param decode
	 *            是否需要UrlDecode
	 * @param encoding
	 *            UrlDecode使用的编码
	 * @return 正常链接
	 */
	public static String TransferUrl(String url, String baseUrl,
			boolean decode, String encoding) {
		// Null or empty input is returned unchanged. Absolute http/https links skip all rewriting,
		// including decoding. Other links are decoded first and then joined to baseUrl by their
		// form: "../" prefix, leading "/", or plain relative name. baseUrl must be non-null for
		// those branches.
		if (StringUtils.isEmpty(url)) {
			return url;
		}
		// 特殊链接需要保持MDP内部跳转
		if (url.startsWith("?action") || url.startsWith("script:")) {
			// Internal MDP actions and script links are returned untouched, without decoding.
			return url;
		}
		// 本身就是一个完整链接
		if (url.toLowerCase().startsWith("http://")
				|| url.toLowerCase().startsWith("https://")) {

		} else {
			// 对链接进行URL解码
			if (decode)
				try {
					// A decoding failure is swallowed and the link is kept as given. Decoding
					// happens before the prefix checks, so an encoded "%2F" can turn into a
					// leading "/".
					url = URLDecoder.decode(url, encoding);
				} catch (Throwable e) {
				}
			if (url.startsWith("../")) {
				// 看看是否有域名和根路径
				if (baseUrl
						.replaceAll("http://", "")
						.replaceAll("https://", "")
						.indexOf("/") > -1) {
					// 检查是否以/结尾
					if (baseUrl.endsWith("/")) {
						// A base ending in "/" names a directory, so the link is appended
						// directly.
						url = baseUrl + url;
					} else {
						// Drops the last path segment, such as a file name, and keeps the
						// directory.
						url = baseUrl.substring(0, baseUrl.lastIndexOf("/"))
								+ "/" + url;
					}
				} else {
					// 加上一个/
					url = baseUrl + "/" + url;
				}

			} else if (url.startsWith("/")) {
				// 将baseUrl中的path部分去除
				// 如果存在根目录
				if (baseUrl
						.toLowerCase()
						.replaceAll("http://", "")
						.replaceAll("https://", "")
						.indexOf("/") > -1) {

					url = baseUrl.substring(0, baseUrl.indexOf("/", 10)) + url;
				} else {
					// 如果不存在根目录
					URI uri = null;

					try {
						// With no path in the base, the root is rebuilt from the URI parts. A
						// syntax error is printed, and the link then stays relative.
						uri = new URI(baseUrl);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					if (uri != null) {
						String scheme = uri.getScheme();
						String host = uri.getHost();
						int port = uri.getPort();

						if (port > -1) {
							url = scheme + "://" + host + ":" + port + url;
						} else {
							url = scheme + "://" + host + url;
						}
					}
				}
			}
			// 不是http://或者https://开头的自然会在后面拼接
			else if (url.startsWith("http://") || url.startsWith("https://")) {
			} else {
				// 判断有无根目录
				if (baseUrl
						.replaceAll("http://", "")
						.replaceAll("https://", "")
						.indexOf("/") > -1) {
					// 取得最后的path部分
					String lastpath = baseUrl.substring(baseUrl
							.lastIndexOf("/"));
					// 根据最后path中有没有"."或者"="或者"&"来确定，有则可以判定为是文件名；无则可以判定为是一个文件目录名。
					if (lastpath.indexOf(".") > -1
							|| lastpath.indexOf("=") > -1
							|| lastpath.indexOf("&") > -1) {
						// 以最后的/为添加文件名
						url = baseUrl.substring(0, baseUrl.lastIndexOf("/"))
								+ "/" + url;
					} else {
						// 直接加文件名
						if (lastpath.endsWith("/"))
							url = baseUrl + url;
						else
							url = baseUrl + "/" + url;
					}
				} else {
					// 加上一个/拼接成为新的url
					url = baseUrl + "/" + url;
				}
			}
		}
		return url;
	}

	public static String TransferUrl(String url, String baseUrl) {
		// Decodes the link as UTF-8 before joining.
		return TransferUrl(url, baseUrl, true, "utf-8");
	}

	public static String TransferUrl(String url, String baseUrl,
			boolean decode) {
		return TransferUrl(url, baseUrl, decode, "utf-8");
	}

	// 以UTF-8对href进行URLEncode
	public static String URLEncoderHref(String href) {
		// Uses form encoding: spaces become "+", and ":", "/", "?", "&" and "=" are
		// percent-encoded, so a whole URL fits into one parameter value.
		return URLEncoderHref(href, "utf-8");
	}

	private static String URLEncoderHref(String href, String encoding) {
		// Null or empty input gives "" rather than null.
		if (href == null || href.equals("")) {
			return "";
		}
		try {
			href = URLEncoder.encode(href, encoding);
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding is printed, and the href is returned unencoded.
			e.printStackTrace();
		}
		return href;
	}

	public static Web getMdpRequest() {
		// Empty appid and sysid act as wildcards against the request elements' sysid.
		return getMdpRequest("", "");
	}

	public static Web getMdpRequest(String appid, String sysid) {
		return getMdpRequest(appid, sysid, "", null);
	}

	public static Web getMdpRequest(String appid, String sysid, String enterpriseCode,
			String currentMdpConfigPath) {
		// Defaults to the "mdp:sso" tag. A null config path is replaced with the install directory
		// in the overload below.
		return getMdpRequest(appid, sysid, enterpriseCode, "mdp:sso", currentMdpConfigPath);
	}

	public static Web getMdpRequest(String appid, String sysid, String enterpriseCode,
			String tagName, String currentMdpConfigPath) {

		// 未指定配置路径时使用安装目录下的mdp目录
		if (StringUtils.isEmpty(currentMdpConfigPath)) {
			// Default path is <installdir>/mdp; the config file is then read from its config
			// subdirectory.
			currentMdpConfigPath = new StringBuilder(String.valueOf(ServerConfig.installdir))
					.append(File.separatorChar).append("mdp").toString();
		}

		log.debug(LocaleUtils.mdp_Resources_124);
		Web web = new Web();

		// 读取配置文件
		Document docConfig = null;
		// In cloud mode with Hadoop, the file is obtained through HadoopUtils. Otherwise XmlHelper
		// reads mdp-config.xml from the local config directory. Either way, a missing or
		// unreadable file leaves docConfig null.
		if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {

			File fileConfig = null;
			try {
				fileConfig = HadoopUtils.getFile(new StringBuilder(currentMdpConfigPath)
						.append(File.separatorChar).append("config").append(File.separatorChar)
						.append("mdp-config.xml").toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A missing path or one that is not a regular file leaves docConfig null, which ends
			// the lookup below.
			if (fileConfig != null && fileConfig.exists() && fileConfig.isFile()) {

				try {
					docConfig = XmlHelper.openXmlDocument(new FileInputStream(
							fileConfig));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}

		} else {
			docConfig = XmlHelper.openXmlDocument(
					new StringBuilder(currentMdpConfigPath)
							.append(File.separatorChar).append("config").toString(),
					"mdp-config.xml");
		}

		// Without a config document no Web can be built; callers get null.
		if (docConfig == null) {
			log.debug("未找到配置文件信息!");
			return null;
		}

		// 查找tagName指定的节点
		List<Element> listSSO = docConfig.getRootElement().selectNodes(
				new StringBuilder("//").append(tagName).toString());

		// Holds the chosen request element. It is only checked before each SSO element, so once a
		// match is found in one SSO element, later SSO elements are skipped.
		Element elemRequest = null;
		// Keeps the appid attribute of the last SSO element examined, which after the loop is the
		// one holding the match. The dependent request's Web takes its appid from here.
		String attAppid = null;
		// 分别看enterpriseCode和appid是否匹配
		if (listSSO != null && listSSO.size() > 0) {
			for (Element elemSSO : listSSO) {
				if (elemRequest != null)
					break;
				if (elemSSO != null) {
					String attEnterpriseCode = elemSSO
							.attributeValue("enterpriseCode");
					attAppid = elemSSO.attributeValue("appid");

					// An SSO element without an enterpriseCode attribute matches any caller; one
					// with the attribute needs an equal, non-empty enterpriseCode argument.
					if (StringUtils.isEmpty(attEnterpriseCode)
							|| (StringUtils.isNotEmpty(attEnterpriseCode)
									&& StringUtils.isNotEmpty(enterpriseCode) && enterpriseCode
										.equals(attEnterpriseCode))) {
						// A missing appid attribute matches any caller. When present, appid.equals
						// runs, so the appid argument must be non-null; the shorter overloads pass
						// "".
						if (StringUtils.isEmpty(attAppid)
								|| (StringUtils.isNotEmpty(attAppid)
										&& StringUtils.isNotEmpty(attAppid) && appid
											.equals(attAppid))) {

							List<Element> listRequest = elemSSO
									.elements("request");
							if (listRequest != null && listRequest.size() > 0) {
								for (Element Request : listRequest) {
									if (Request != null) {
										String attSysid = Request
												.attributeValue("sysid");
										// An empty sysid argument or a request without sysid
										// matches; otherwise the two must be equal. The inner loop
										// does not stop, so the last matching request in the SSO
										// element wins.
										if (StringUtils.isEmpty(sysid)
												|| StringUtils.isEmpty(attSysid)
												|| (StringUtils
														.isNotEmpty(attSysid)
														&& StringUtils
																.isNotEmpty(attSysid) && sysid
															.equals(attSysid))) {
											// A copy is kept. The later url, params, method and
											// encoding reads go to this copy, while ref and
											// dependent lookups search the whole config document.
											elemRequest = Request
													.createCopy();
										}
									}
								}
							}
						}
					}
				}

			}
		} else {
			log.debug("没有找到单点登录配置信息!");

		}
		if (elemRequest == null) {
			// No SSO tag, or no element passing all three filters, gives null.
			log.debug("未找到单点登录配置信息或配置信息不匹配!");
			return null;
		}

		// A non-empty ref makes the request a pointer: its id, name and appid are set first, and
		// then the element with that id anywhere in the config supplies the details.
		String ref = elemRequest.attributeValue("ref");
		web.setId(elemRequest.attributeValue("id"));
		web.setName(elemRequest.attributeValue("name"));
		web.setAppid(elemRequest.attributeValue("appid"));
		if (StringUtils.isEmpty(ref)) {
			// Each missing child element becomes an empty string rather than null.
			web.setUrl(elemRequest.selectSingleNode("mdp:url") != null ? elemRequest
					.selectSingleNode("mdp:url").getText()
					: "");
			web.setParams(elemRequest.selectSingleNode("mdp:params") != null ? elemRequest
					.selectSingleNode("mdp:params").getText() : "");
			web.setMethod(elemRequest.selectSingleNode("mdp:method") != null ? elemRequest
					.selectSingleNode("mdp:method").getText() : "");
			web.setEncoding(elemRequest.selectSingleNode("mdp:encoding") != null ? elemRequest
					.selectSingleNode("mdp:encoding").getText() : "");

			// 判断是否有依赖项
			String denpendentRequest = elemRequest
					.attributeValue("denpendentRequest");
			// The dependent request is found by id anywhere in the config. If none is found, no
			// dependency is attached and the main request is still returned.
			if (StringUtils.isNotEmpty(denpendentRequest)) {
				Element elemDenpendent = (Element) docConfig
						.selectSingleNode(new StringBuilder(
								"//mdp:request[@id='")
								.append(denpendentRequest).append("']")
								.toString());
				if (elemDenpendent != null) {
					Web webChild = new Web();
					webChild.setId(elemDenpendent.attributeValue("id"));
					webChild.setSysid(elemDenpendent.attributeValue("sysid"));
					webChild.setName(elemDenpendent.attributeValue("name"));
					// Takes the SSO element's appid, not an appid on the dependent request.
					webChild.setAppid(attAppid);
					webChild.setUrl(elemDenpendent.selectSingleNode("mdp:url") != null ? elemDenpendent
							.selectSingleNode("mdp:url").getText()
							: "");
					webChild.setParams(elemDenpendent
							.selectSingleNode("mdp:params") != null ? elemDenpendent
							.selectSingleNode("mdp:params").getText()
							: "");
					webChild.setMethod(elemDenpendent
							.selectSingleNode("mdp:method") != null ? elemDenpendent
							.selectSingleNode("mdp:method").getText()
							: "");
					webChild.setEncoding(elemDenpendent
							.selectSingleNode("mdp:encoding") != null ? elemDenpendent
							.selectSingleNode("mdp:encoding").getText()
							: "");
					web.setDenpendentRequest(webChild);
				}
			}

		} else {

			// From here elemRequest is the referenced element; if no element has that id, web
			// keeps only the id, name and appid set above.
			elemRequest = (Element) docConfig.selectSingleNode(new StringBuilder(
					"//mdp:request[@id='").append(ref).append("']").toString());
			if (elemRequest != null) {
				// Attributes on the referenced element override those of the pointer only when
				// present.
				if (elemRequest.attributeValue("id") != null) {
					web.setId(elemRequest.attributeValue("id"));
				}
				if (elemRequest.attributeValue("name") != null) {
					web.setName(elemRequest.attributeValue("name"));
				}
				if (elemRequest.attributeValue("appid") != null) {
					web.setAppid(elemRequest.attributeValue("appid"));
				}

				web.setUrl(elemRequest.selectSingleNode("mdp:url") != null ? elemRequest
						.selectSingleNode("mdp:url").getText()
						: "");

				web
						.setParams(elemRequest.selectSingleNode("mdp:params") != null ? elemRequest
								.selectSingleNode("mdp:params").getText()
								: "");
				web
						.setMethod(elemRequest.selectSingleNode("mdp:method") != null ? elemRequest
								.selectSingleNode("mdp:method").getText()
								: "");

				web.setEncoding(elemRequest.selectSingleNode("mdp:encoding") != null ? elemRequest
						.selectSingleNode("mdp:encoding").getText()
						: "");

				// 判断是否有依赖项
				String denpendentRequest = elemRequest
						.attributeValue("denpendentRequest");
				if (StringUtils.isNotEmpty(denpendentRequest)) {
					Element elemDenpendent = (Element) docConfig
							.selectSingleNode(new StringBuilder(
									"//mdp:request[@id='").append(
									denpendentRequest).append("']").toString());
					if (elemDenpendent != null) {
						Web webChild = new Web();
						webChild.setId(elemDenpendent.attributeValue("id"));
						webChild.setSysid(elemDenpendent.attributeValue("sysid"));
						webChild.setName(elemDenpendent.attributeValue("name"));
						// As in the non-ref branch, the dependent request gets the SSO element's
						// appid.
						webChild.setAppid(attAppid);
						webChild
								.setUrl(elemDenpendent.selectSingleNode("mdp:url") != null ? elemDenpendent
										.selectSingleNode("mdp:url").getText()
										: "");
						webChild
								.setParams(elemDenpendent
										.selectSingleNode("mdp:params") != null ? elemDenpendent
										.selectSingleNode("mdp:params").getText()
										: "");
						webChild
								.setMethod(elemDenpendent
										.selectSingleNode("mdp:method") != null ? elemDenpendent
										.selectSingleNode("mdp:method").getText()
										: "");
						webChild
								.setEncoding(elemDenpendent
										.selectSingleNode("mdp:encoding") != null ? elemDenpendent
										.selectSingleNode("mdp:encoding").getText()
										: "");
						web.setDenpendentRequest(webChild);
					}
				}
			}
		}
		return web;
	}

	public static List<KeyAndValue> ReadParameters(Element elemParams) {
		// A null element gives null, but an element with neither param children nor text gives an
		// empty list.
		if (elemParams == null)
			return null;

		List<KeyAndValue> list = new ArrayList<KeyAndValue>();

		// 获取mdp:request的下一级参数信息mdp:param
		List<Element> listElem = elemParams.selectNodes("mdp:param");
		if (listElem != null && listElem.size() > 0) {
			for (Element elem : listElem) {
				// Each mdp:param child becomes a pair. A missing key becomes "", while a missing
				// value stays null.
				String key = elem.attributeValue("key");
				String value = elem.attributeValue("value");
				if (key == null) {
					key = "";
				}
				KeyAndValue kv = new KeyAndValue(key, value);
				list.add(kv);
			}
		} else {
			// 没取到，尝试一下直接取内容
			String params = elemParams.getText();
			if (StringUtils.isNotEmpty(params)) {
				// Without param children, the element's text is parsed as a query string such as
				// "a=1&b=2".
				list = StringParamToKeyAndValue(params);
			}
		}

		return list;
	}

	public static List<KeyAndValue> StringParamToKeyAndValue(String params) {
		if (StringUtils.isEmpty(params))
			return null;
		List<KeyAndValue> list = new ArrayList<KeyAndValue>();
		// String.split drops trailing empty pieces, so "a=1&" gives one pair; a leading "&" gives
		// a pair with empty key and value. Values are not URL-decoded.
		String[] arrParams = params.split("&");
		for (String keyValue : arrParams) {
			// 以第一个=号分隔key和value，value中可以再含有=号
			if (keyValue.indexOf("=") > -1) {
				// Example: "a=1&b=x=y&flag" gives (a,1), (b,x=y) and ("",flag).
				String key = keyValue.substring(0, keyValue.indexOf("="));
				String value = keyValue.substring(keyValue.indexOf("=") + 1);
				KeyAndValue kv = new KeyAndValue(key, value);
				list.add(kv);
			} else {
				KeyAndValue kv = new KeyAndValue("", keyValue);
				list.add(kv);
			}

		}
		return list;
	}

	public static Document HandleRedirect(Element doc, String charset,
			HashMap<String, List<Cookie>> cookie, String userid,
			Element elemUserDefined, String currentMdpConfigPath) {

		// Uses the literal output type "MSC" and starts the hop count at 0.
		return HandleRedirect(doc, charset, cookie, userid,
				"MSC", elemUserDefined, 0, currentMdpConfigPath);
	}

	public static Document HandleRedirect(Element doc, String charset,
			HashMap<String, List<Cookie>> cookie, String userid, String outputType,
			Element elemUserDefined, String currentMdpConfigPath) {
		return HandleRedirect(doc, charset, cookie, userid, outputType,
				elemUserDefined, 0, currentMdpConfigPath);
	}

	public static Document HandleRedirect(Element doc, String charset,
			HashMap<String, List<Cookie>> cookie, String userid, String outputType,
			Element elemUserDefined, int redirectCount, String currentMdpConfigPath) {
		// The counter is incremented before the check, so calls with counts 1 to 5 may fetch and
		// the sixth returns the current message unchanged, giving at most five fetches per chain.
		if (++redirectCount > 5)
			// 重定向次数过多
			return doc.getDocument();
		
		String appid = "";
		if( DhServerNameUtils.isCloud){
			//只有云端计算应用的id
			int ecIndex = currentMdpConfigPath.indexOf("/ec/") + 4;
			appid = currentMdpConfigPath.substring(ecIndex, currentMdpConfigPath.indexOf("/",ecIndex));
			log.debug(new StringBuilder("反查APPID:").append(appid).toString());
		}

		String strShow = "true";
		boolean handleRedirect = false;
		String redirectUrl = "";
		// Only an msc root of type servermsg or returnmsg can carry a redirect; anything else
		// falls through to the unchanged document.
		if (doc != null && doc.getName().equals("msc")
				&& doc.attributeValue("type") != null
				&& ("servermsg".equals(doc.attributeValue("type")) || "returnmsg"
						.equals(doc.attributeValue("type")))) {

			String islogin = "false";

			islogin = getValue(doc, "/msc", "islogin", "attribute", outputType);

			// A message already marked as logged in is returned, not followed.
			if (islogin == null || !islogin.equals("true")) {

				if (doc.element("msg") != null) {
					// Reads SHOW from the first msg element, as isshow for MSC output. A missing
					// or empty value counts as shown.
					strShow = getValue(doc, "//msg[1]", "SHOW", "attribute", outputType);

					if (strShow == null)
						strShow = "true";
				}

				String priority = "high";

				// getValue gives null for priority in MSC output, so the low-priority route only
				// exists for other output types.
				priority = getValue(doc, "/msc", "priority", "attribute", outputType);

				// The redirect is followed only when the message is hidden ("false" or "0") or
				// shown with low priority.
				if ((strShow.equals("true") && priority != null
						&& "low".equals(priority))
						|| strShow.equals("false") || strShow.equals("0")) {
					String nextaction = null;
					nextaction = getValue(doc, "//msg[1]", "nextaction",
							"attribute", outputType);

					if (nextaction != null && !"".equals(nextaction)) {
						if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)) {
							// MSC encodes the target as "redirect(<target>)". The prefix is
							// stripped here and the closing parenthesis below.
							if (nextaction.startsWith("redirect(")) {
								nextaction = nextaction.substring(nextaction
										.indexOf("redirect(")
										+ "redirect(".length());
								if (nextaction == null
										|| "".equals(nextaction)) {

								} else if (nextaction
										.startsWith("?action=bs-transfer@mdp")) {
									handleRedirect = true;
									redirectUrl = nextaction
											.substring(
													nextaction
															.indexOf("url=") + 4,
													nextaction.length() - 1);
								} else if (nextaction
										.startsWith("http")) {
									handleRedirect = true;
									// A direct http target only loses its trailing ")".
									redirectUrl = nextaction.substring(0, nextaction
											.length() - 1);
								}
							}
						} else if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
							if (nextaction
									.startsWith("application.getActiveWindow().location.href")) {
								nextaction = getContentByRegex(nextaction,
										"location\\.href=[\"|'](.*)[\"|']", 1);
								if (nextaction == null) {

								} else if (nextaction
										.startsWith("?action=bs-transfer@mdp")) {
									handleRedirect = true;
									// Unlike the MSC form, no trailing character is removed here.
									redirectUrl = nextaction
											.substring(nextaction
													.indexOf("url=") + 4);
								} else if (nextaction.startsWith("http")) {
									handleRedirect = true;
									redirectUrl = nextaction;
								}
							}
						}
					}
				}
			}
		}
		Document docReturn = null;
		if (handleRedirect) {
			String method = "";
			String postData = "";
			log.debug(new StringBuilder(String.valueOf(LocaleUtils.mdp_Resources_125)).append(":").append(
					redirectUrl).toString());
			// Everything after the first "&" is read as MDP-level parameters. When the target was
			// escaped the way TransferMscUrlToSocketCmd does it, its own "&" and "=" arrive as %26
			// and %3d and stay with the URL until the decode below.
			if (redirectUrl.indexOf("&") > -1) {
				postData = redirectUrl.substring(redirectUrl.indexOf("&") + 1);
				redirectUrl = redirectUrl.substring(0, redirectUrl.indexOf("&"));
			}
			String[] temp = postData.split("&");
			StringBuffer sb = new StringBuffer();
			// The domain is taken from the still-encoded URL and scopes any dh_cookie_ values.
			String domain = URIUtil.getDomainFormUrl(redirectUrl);

			for (int i = 0; i < temp.length; i++) {
				if (temp[i] == null || temp[i].equals("")) {
					continue;
				}
				String key = "";
				String value = "";
				if (temp[i].indexOf("=") > -1) {
					key = temp[i].substring(0, temp[i].indexOf("="));
					value = temp[i].substring(temp[i].indexOf("=") + 1);
				} else {
					// A piece without "=" gets a key built from its position, for example
					// "dh_nokey_2", so it is still forwarded.
					key = new StringBuilder("dh_nokey_").append(i).toString();
					value = temp[i];
				}
				if (key.startsWith("dh_cookie_")) {
					// Example: "dh_cookie_sid=9" adds the cookie "sid=9" for the target's domain;
					// the returned map replaces the local one.
					cookie = CookieUtil.AddUserDefinedCookie(
							domain,
							new StringBuilder(key.replaceFirst("dh_cookie_", ""))
									.append("=").append(value).toString(), cookie);

				} else if ("method".equals(key.toLowerCase())) {
					if (value != null && "post".equals(value.toLowerCase())) {
						// Only "post" and "get", in any case, set the method; any other value
						// leaves it empty.
						method = "POST";
					} else if (StringUtils.isNotEmpty(value)
							&& "GET".equalsIgnoreCase(value)) {
						method = "GET";
					} else {
						method = "";
					}
				} else if ("encoding".equals(key.toLowerCase())) {
					if (value != null) {
						// An encoding parameter overrides the charset for this hop and for all
						// later ones.
						charset = value;
					}
				} else {
					// Example: "&method=get&a=1&dh_cookie_sid=9" leaves "a=1&" here; the trailing
					// "&" is trimmed below.
					sb.append(new StringBuilder(key).append("=").append(value).append(
							"&").toString());
				}

			}
			postData = sb.toString();
			if (postData.endsWith("&")) {
				postData = postData.substring(0, postData.length() - 1);
			}
			// The URL is decoded only after the split, so escaped separators become part of the
			// target.
			redirectUrl = HttpHelper.decode(redirectUrl);

			// 对于GET和POST
			if (method.toLowerCase().equals("get")
					&& StringUtils.isNotEmpty(postData)) {
				if (redirectUrl.indexOf("?") > -1) {
					redirectUrl = new StringBuilder(redirectUrl).append("&").append(
							postData).toString();
				} else {
					redirectUrl = new StringBuilder(redirectUrl).append("?").append(
							postData).toString();
				}
				postData = null;
			}
			try {
				BsSpider spider = new BsSpider(redirectUrl, postData, method,
						charset, cookie, null, null, currentMdpConfigPath);

				spider.setOutputType(outputType);
				spider.setUserid(userid);
				spider.setAppid(appid);
				// 设置自定义参数
				spider.setUserDefinedParams(elemUserDefined);

				Document docMsc = spider.Transfer();
				// Cookies and user-defined parameters are read back before destory() so the next
				// hop starts from the state this hop ended with.
				cookie = (HashMap<String, List<Cookie>>) spider.getCookie();
				elemUserDefined = spider.getUserDefinedParams();

				spider.destory();
				spider = null;

				// A failed transfer ends the whole chain with null.
				if (docMsc == null) {
					return null;
				}

				String type = docMsc.getRootElement().attributeValue("type");
				if (type == null)
					return docMsc;

				// Grid or list pages, or a logged-in flag, count as the final result; these are
				// the same conditions isLogin checks.
				if (type != null
						&& (type.equals("grid")
								|| type.equals("list") || (docMsc.getRootElement()
								.attributeValue("islogin") != null && docMsc
								.getRootElement().attributeValue("islogin")
								.equals("true")))) {
					return docMsc;
				}
				// Another server or return message is handled recursively with the current count,
				// so the hop limit applies to the whole chain.
				if (type.equals("servermsg") || type.equals("returnmsg")) {
					docReturn = HandleRedirect(docMsc.getRootElement(), charset,
							cookie, userid, outputType, elemUserDefined, redirectCount, currentMdpConfigPath);
				} else {
					return docMsc;
				}
			} catch (Exception e) {
				// Any exception during a hop is printed and leaves docReturn null, so the method
				// returns null.
				e.printStackTrace();
			}
		} else {
			// When nothing is followed, the input's own document is returned.
			docReturn = doc.getDocument();
		}

		return docReturn;
	}

	public static String ReplaceLoginParameter(String str, String username,
			String password, String imsi, String imei) {
		// A null value leaves its placeholder in the text. Example: "u={username}" with "bob"
		// gives "u=bob".
		if (username != null) {
			str = str.replace("{username}", username);
		}
		if (password != null) {
			str = str.replace("{password}", password);
		}
		if (imei != null) {
			str = str.replace("{imei}", imei);
		}
		if (imsi != null) {
			str = str.replace("{imsi}", imsi);
		}
		return str;
	}

	public static String ReplaceLoginParameter(String str,
			HashMap<String, Object> hmParams) {
		if (hmParams == null) {
			return str;
		}
		// Every key k replaces each "{k}" in str. A value type that is not handled below, or a
		// null value, becomes "", which removes the placeholder.
		for (String key : hmParams.keySet()) {
			String value = "";
			Object object = hmParams.get(key);
			if (object instanceof String) {
				value = object.toString();
			} else if (object instanceof byte[]) {
				byte[] bs = (byte[]) object;
				try {
					// Byte values are read as UTF-8 and then passed through HttpHelper.decode.
					value = new String(bs, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				value = HttpHelper.decode(value);
			} else if (object instanceof ArrayList) {
				List<Object> listO = (List<Object>) object;
				Iterator iterator = listO.iterator();
				if (iterator.hasNext()) {
					Object o = iterator.next();
					if (o instanceof byte[]) {
						byte[] bs = (byte[]) o;
						try {
							value = new String(bs, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						value = HttpHelper.decode(value);
					} else if (o instanceof String) {
						value = o.toString();
					}
				}

			}
			str = str.replace(new StringBuilder("{").append(key).append("}").toString(),
					value);
		}

		return str;
	}

	public static List<KeyAndValue> ReplaceLoginParameter(List<KeyAndValue> params,
			HashMap<String, Object> hmParams) {
		if (params == null)
			return null;
		if (hmParams == null)
			return params;

		// Changes the given KeyAndValue objects in place and returns the same list. toString() is
		// called on every key and value, and only text containing "{" is rewritten.
		for (KeyAndValue kv : params) {
			String key = kv.getKey().toString();
			String value = kv.getValue().toString();
			if (key.indexOf("{") > -1) {
				key = ReplaceLoginParameter(key, hmParams);
				kv.setKey(key);
			}
			if (value.indexOf("{") > -1) {
				value = ReplaceLoginParameter(value, hmParams);
				kv.setValue(value);
			}
		}
		return params;
	}

	public static List<KeyAndValue> ReplaceLoginParameter(List<KeyAndValue> params,
			String username, String password, String imsi, String imei) {
		if (params == null)
			return null;
		// Like the map version, but only the four fixed placeholders are replaced; a null argument
		// leaves its placeholder.
		for (KeyAndValue kv : params) {
			String key = kv.getKey().toString();
			String value = kv.getValue().toString();
			if (key.indexOf("{") > -1) {
				key = ReplaceLoginParameter(key, username, password, imsi, imei);
				kv.setKey(key);
			}
			if (value.indexOf("{") > -1) {
				value = ReplaceLoginParameter(value, username, password, imsi, imei);
				kv.setValue(value);
			}
		}
		return params;
	}

	public static Document HttpRequest(String url, String postData)
			throws IOException {
		URL server = new URL(url);
		HttpURLConnection hc = (HttpURLConnection) server.openConnection();
		hc.setDoInput(true);
		// Writing to the output stream turns the request into a POST. The body is UTF-8 and no
		// Content-Type header is set.
		hc.setDoOutput(true);
		OutputStream os = hc.getOutputStream();
		os.write(postData.getBytes("utf-8"));
		os.close();

		log.debug("----------------------- Post Data -----------------------");
		log.debug(postData);
		// The response body is parsed as XML; the connection is released only after parsing.
		Document docReturn = XmlHelper.openXmlDocument(hc.getInputStream());
		hc.disconnect();
		log.debug("----------------------- Receive Data -----------------------");
		log.debug(docReturn.asXML());

		return docReturn;
	}

	public static void TransferMscUrlToSocketCmd(Document objXml) {
		List list = objXml.selectNodes("//*[name()='a' or name()='item' or name()='option']/@href");
		if (list.size() > 0) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Attribute attribute = (Attribute) iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) {
					// 转换为MDP内部跳转链接，并转义“=”和“&”
					href = new StringBuilder("?action=bs-transfer@mdp&url=").append(
							href.replace("&", "%26").replace("=", "%3d"))
							.toString();
				}
				attribute.setValue(href);
			}
		}

		// childurl attributes of item and option elements get the same rewrite as href.
		list = objXml.selectNodes("//*[name()='item' or name()='option']/@childurl");
		if (list.size() > 0) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Attribute attribute = (Attribute) iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) {
					// 转换为MDP内部跳转链接，并转义“=”和“&”
					href = new StringBuilder("?action=bs-transfer@mdp&url=").append(
							href.replace("&", "%26").replace("=", "%3d"))
							.toString();
				}
				attribute.setValue(href);
			}
		}

		// href attributes on img and input elements get the same rewrite.
		list = objXml.selectNodes("//*[name()='img' or name()='input']/@href");
		if (list.size() > 0) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Attribute attribute = (Attribute) iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) {
					href = new StringBuilder("?action=bs-transfer@mdp&url=").append(
							href.replace("&", "%26").replace("=", "%3d"))
							.toString();

				}
				attribute.setValue(href);
			}
		}

		// msc action attributes are only escaped, not wrapped in the bs-transfer prefix.
		list = objXml.selectNodes("//*[name()='msc']/@action");
		if (list.size() > 0) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Attribute attribute = (Attribute) iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) {
					if (href.toLowerCase().indexOf("&method=post") > -1) {
						// 去掉method参数，转义后再追加到末尾
						href = href.replace("&method=POST", "").replace(
								"&method=post", "");
						href = href.replace("&", "%26").replace("=", "%3d");

						href = new StringBuilder(href).append("&method=POST").toString();
					} else if (href.toLowerCase().indexOf("?method=post") > -1) {
						href = href.replace("?method=POST", "").replace(
								"?method=post", "");
						href = href.replace("&", "%26").replace("=", "%3d");
						href = new StringBuilder(href).append("?method=POST")
								.toString();

					} else {
						href = href.replace("&", "%26").replace("=", "%3d");

					}

				}
				attribute.setValue(href);
			}
		}

	}

	public static String FilterTableTag(String content) {
		// Opening matches become "<div", "<p" and "<span" without a closing ">", so the text after
		// each match, such as attributes and ">", is kept; closing matches become whole tags. The
		// opening replacements run before the closing ones.
		content = Constant.patternTable.matcher(content).replaceAll("<div");
		content = Constant.patternTr.matcher(content).replaceAll("<p");
		content = Constant.patternTd.matcher(content).replaceAll("<span");
		content = Constant.patternTh.matcher(content).replaceAll("<span");

		content = Constant.patternEndTable.matcher(content).replaceAll("</div>");
		content = Constant.patternEndTr.matcher(content).replaceAll("</p>");
		content = Constant.patternEndTd.matcher(content).replaceAll("</span>");
		content = Constant.patternEndTh.matcher(content).replaceAll("</span>");

		return content;
	}

	public static String FormatHead(String vString) {
		// Forces a field of exactly 16 characters: longer text is cut. Shorter text gets 16 -
		// length spaces: "abc" gives "abc" plus 13 spaces, and "" gives 16 spaces. Null input
		// throws.
		if (vString.length() > 16) {
			return vString.substring(0, 16);
		}
		int i;
		for (i = vString.length() + 1; i < 17; i++) {
			vString = vString.concat(" ");
		}
		return vString;
	}

	public static boolean isLogin(Element elemRoot) {
		if (elemRoot == null || !elemRoot.getName().equals("msc")) {
			return false;
		}
		// True when the msc root says islogin="true" or has type grid or list; any other root name
		// is false.
		if (elemRoot.attributeValue("islogin") != null
				&& "true".equals(elemRoot.attributeValue("islogin"))) {
			return true;
		}

		String type = elemRoot.attributeValue("type");
		if (type != null && !"".equals(type)) {
			if (type.equals("grid") || type.equals("list")) {
				type = null;
				return true;
			}
		}
		type = null;
		return false;
	}

	private static String getValue(Element doc, String xPath, String attribute,
			String type, String outputType) {
		// The attribute name is lowercased, so "SHOW" is looked up as "show" except where MSC
		// output maps it to "isshow".
		String key = attribute.toLowerCase();
		if (attribute != null) {
			if (attribute.equalsIgnoreCase("show")) {
				if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)) {
					key = "isshow";
				}
			} else if (attribute.equalsIgnoreCase("priority")) {
				if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)) {
					// MSC output has no priority, so the caller sees null.
					return null;
				}
			} else if (attribute.equalsIgnoreCase("nextaction")) {
				if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
					// In MSC3, nextaction comes from the trimmed text of the first script element,
					// not from an attribute.
					xPath = "/msc/script[1]";
					type = "textTrim";
				}
			}
		}

		Element elemNode = null;
		if (doc != null) {
			// An xPath starting with "/" is evaluated from the document root, not from doc.
			elemNode = (Element) doc.selectSingleNode(xPath);

			if (elemNode != null) {
				String value = null;
				if (type.equals("attribute")) {
					value = elemNode.attributeValue(key);
				} else if (type.equals("textTrim")) {
					value = elemNode.getTextTrim();
				}
				elemNode = null;
				// A missing node, attribute or text, or an empty value, all give null.
				if (value == null || "".equals(value))
					return null;

				return value;

			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static Document doPostByHttp(String template, Document docXhtml) {
		HttpClient hc = new HttpClient();
		hc.getParams().setContentCharset("utf-8");

		// template is the target URL. The document is posted as a UTF-8 text/xml body.
		PostMethod postHC = new PostMethod(template);

		postHC.getParams().setHttpElementCharset("utf-8");
		postHC.getParams().setContentCharset("utf-8");
		postHC.setRequestHeader("Content-Type", "text/xml");

		Document objXml = null;

		try {
			postHC.setRequestEntity(new StringRequestEntity(docXhtml.asXML(),
					"text/xml", "utf-8"));
			hc.executeMethod(postHC);

			// The response body is parsed as XML whatever the HTTP status is; a failure at any
			// step leaves null.
			objXml = XmlHelper.openXmlDocument(postHC.getResponseBodyAsStream());

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection goes back to the client in finally, even after an error.
			postHC.releaseConnection();
			postHC = null;
			hc = null;
		}

		return objXml;

	}

	/**
	 * @param html
	 *            html源代码
	 * @return Document XML文档对象
	 */
	@SuppressWarnings("deprecation")
	public static Document TransferHtmlToXml(String html) {

		// NekoHTML parses the HTML into a W3C DOM with lowercased element and attribute names,
		// balanced tags and namespaces off; dom4j then converts it. Any parser or I/O error gives
		// null.
		DOMParser domParser = new DOMParser();
		Document doc = null;

		try {

			domParser.setProperty(
					"http://cyberneko.org/html/properties/names/elems", "lower");
			domParser.setProperty(
					"http://cyberneko.org/html/properties/names/attrs", "lower");
			domParser.setProperty(
					"http://cyberneko.org/html/properties/default-encoding", "UTF-8");
			domParser.setFeature("http://xml.org/sax/features/namespaces", false);

			domParser.setFeature(
					"http://cyberneko.org/html/features/balance-tags", true);

			// 保留js中的注释分隔符<!-- -->
			domParser
					.setFeature(
							"http://cyberneko.org/html/features/scanner/script/strip-comment-delims",
							false);

			ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
			Writer writer = new Writer(byteOs, "UTF-8");
			XMLDocumentFilter[] domFilter = { writer };
			domParser.setProperty("http://cyberneko.org/html/properties/filters",
					domFilter);

			/* And parse XHTML. */
			InputSource inputsource = new InputSource(new StringReader(html));
			// The input is a character reader, so the default-encoding property does not decode
			// this source.
			domParser.parse(inputsource);

			org.w3c.dom.Document domdocument = domParser.getDocument();

			DocumentType documentType = domdocument.getDoctype();
			if (documentType != null) {
				// The doctype node is removed before conversion, so the dom4j document holds only
				// the element tree.
				domdocument.removeChild(documentType);
			}

			DOMReader domreader = new DOMReader();
			doc = domreader.read(domdocument);

		} catch (SAXNotRecognizedException e) {
			e.printStackTrace();
		} catch (SAXNotSupportedException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return doc;
	}
}
