/*
 * Builds the settings for one outgoing request by loading the XML configuration, choosing the
 * bs-config whose source matches the address, and layering every matching bs-page over it. The
 * constructor runs init, which decodes the address, loads and may cache the configuration
 * document, checks the request policy, then calls readBsConfig. readBsConfig applies config-level
 * values first and then walks the bs-page elements in document order. Each matched page resets its
 * page-only state and re-applies the shared attributes, so later matches override earlier ones.
 * The request code reads the results through the getters, calling getURL before reventURL.
 */
package com.calvolia.mip.plugin.mdpx.bs;

import com.calvolia.framework.util.AESUtils;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdp.Config;
import com.calvolia.mip.plugin.mdp.bs.Frame;
import com.calvolia.mip.plugin.mdp.bs.SpiderImportRule;
import com.calvolia.mip.plugin.mdp.bs.SpiderJavaRule;
import com.calvolia.mip.plugin.mdp.bs.SpiderJavaScriptRule;
import com.calvolia.mip.plugin.mdp.bs.SpiderRegexRule;
import com.calvolia.mip.plugin.mdp.bs.SpiderRule;
import com.calvolia.mip.plugin.mdp.bs.SpiderTagRule;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.URLEscape;
import com.calvolia.mip.plugin.mdpx.bs.object.FormDataFilePart;
import com.calvolia.mip.plugin.mdpx.util.Constant;
import com.calvolia.mip.plugin.mdpx.util.NameValuePair;
import com.calvolia.mip.plugin.mdpx.util.SpiderUtil;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 一次请求的转换配置(v2)：请求地址、参数和提交方式，以及 mdp-config.xml 中与地址匹配的
 * mdp:bs-config(按 host:port 匹配 source)和其下 mdp:bs-page(url 为正则，按文档顺序逐个匹配，
 * 后匹配的覆盖先匹配的)的设置：编码、代理、SSL、HTTP头、认证、框架页、截取规则、请求/响应模板等。
 * <p>
 * bs-config 和 bs-page 共有的属性：method、ua、encoding、responseEncoding、encodeUrlPath、
 * encodeUrlQuery、encodeRequestBody、cacheTime、scriptEnabled、htmlToXmlProvider、timeout、
 * retryCount、parseType(auto/download/transfer)、encodeXpath、iWebOfficeKey、iWebOfficeSkip、skipUrl，
 * 以及 cookiePolicy、doAuthentication、authenticationPreemptive、followRedirects、strictMode、
 * singleCookieHeader 和子节点 mdp:httpHeader/mdp:header@key@value。
 * bs-config 另有 header、footer、proxyIp、proxyPort、proxyUsername、proxyPassword 和 mdp:ssl；
 * bs-page 另有 redirectUrl、rewriteUrl、assertExp、action、target、enctype、title、responseTemplate、
 * requestTemplate、isMultiPage、decodeRedirectUrl、boundary 及 form-data/filepart、mdp:auth、
 * mdp:bs-frame(url、regex、encoding、mdp:regex)和 mdp:bs-rule。
 * </p>
 * 找不到配置文件、地址被 authorization 拒绝或没有匹配的 bs-config 时，getErrorMsg() 不为空。
 */
public class TransferConfig extends Config {

	private static final long serialVersionUID = 1L;

	static Logger log = Logger.getLogger(TransferConfig.class);

	/**
	 * 解析过的 mdp-config.xml，按配置目录缓存(调试模式和云环境下不缓存)
	 */
	private static HashMap<String, Document> hmConfig = new HashMap<String, Document>();

	/**
	 * Used by readProxyConfig when proxyIp is set but proxyPort is missing or empty.
	 */
	public static final int DEFAULT_PROXY_PORT = 10000;

	/**
	 * Starting value of parseType; the three constants are the values getParseType documents.
	 */
	public static final String PARSETYPE_AUTO = "auto";

	public static final String PARSETYPE_DOWNLOAD = "download";

	public static final String PARSETYPE_TRANSFER = "transfer";

	/**
	 * Starting value of defaultUserAgent; a non-empty ua attribute on the bs-config or on any
	 * matched bs-page replaces it, and the last one read wins.
	 */
	public static final String DEFAULT_USER_AGENT = "Mozilla/4.0 (compatible; MSIE 4.01; Windows CE; PPC)";

	/** 请求地址(bs-page的rewriteUrl会改写它) */
	private String url = "";

	/** 请求地址对应的URL对象 */
	private URL requestUrl;

	/**
	 * Never null: init keeps the caller's own list object when one is given, otherwise this empty
	 * list; getRequestBody returns null while it is empty.
	 */
	private List<NameValuePair> requestParameters = new ArrayList<NameValuePair>();

	/**
	 * Empty means not set. getHttpMethod turns empty or DEFAULT into GET. Any other caller value
	 * that is neither GET nor POST, e.g. PUT, stays as given, because handleSameAttribute only
	 * replaces it for GET, POST, empty or DEFAULT.
	 */
	private String httpMethod = "";

	/**
	 * Set only from the bs-config's header attribute (footer likewise), so no bs-page can change
	 * it; null when not configured.
	 */
	private String header;

	private String footer;

	/**
	 * Reset to "" by every matched bs-page before that page's own redirectUrl is read, so only the
	 * last matched page's value survives.
	 */
	private String redirecturl;

	private String action;

	private String target;

	private String title;

	/**
	 * A matched page's enctype replaces this; readBsPage compares it case-insensitively with
	 * "multipart" before reading boundary and file parts.
	 */
	private String enctype = "www";

	/**
	 * readBsPage only ever switches this to true; a later matched page without isMultiPage="true"
	 * does not turn it back off.
	 */
	private boolean isMultiPage = false;

	/**
	 * Null until a bs-page supplies at least one bs-rule. Each matched page clears it again in
	 * readBsPage, and any later page that has rules replaces it.
	 */
	private List<SpiderRule> spiderRule;

	/**
	 * Follows the same reset pattern as spiderRule, but is filled by readFrames and only when a
	 * page has bs-frame children.
	 */
	private List<Frame> frames;

	/**
	 * Built only from the bs-config, never from a bs-page; stays null when no proxy is configured.
	 */
	private Proxy proxy;

	/**
	 * Built from the mdp:auth of a matched bs-page; a later matched page with its own auth
	 * replaces it, while one without auth keeps the earlier value.
	 */
	private MyCredentials credentials;

	private SSL ssl;

	private String assertExp = "";

	private HashMap<String, String> httpHeader = new HashMap<String, String>();

	/**
	 * Replaced by a non-empty cookiePolicy attribute on the bs-config or on any matched bs-page;
	 * the value is not checked here.
	 */
	private String cookiePolicy = "compatibility";

	private boolean singleCookieHeader = true;

	private boolean doAuthentication = true;

	private boolean authenticationPreemptive = true;

	private boolean followRedirects = false;

	private boolean strictMode = true;

	/** 秒，getTimeout 换算为毫秒 */
	private int timeout = 60;

	/** 连接超时后的重试次数 */
	private int retryCount = 0;

	private boolean encodeUrlPath = true;

	private boolean encodeUrlQuery = false;

	private boolean encodeRequestBody = true;

	private String defaultUserAgent = DEFAULT_USER_AGENT;

	/**
	 * The string "default" marks an unset encoding. getEncoding maps it and empty to utf-8, but
	 * readFrames copies this raw field, so a frame can receive "default" itself.
	 */
	private String encoding = "default";

	/**
	 * "default" means fall back: to getEncoding in the no-argument getter, or to the caller's
	 * charset in the one-argument getter.
	 */
	private String responseEncoding = "default";

	/**
	 * Overwritten by every matched bs-page and true only for the exact lower-case "true", so the
	 * last matched page decides and a page without the attribute sets it to false.
	 */
	private boolean decodeRedirectUrl = false;

	private boolean scriptEnabled = false;

	/** 未配置时为null，由BsSpider按有无框架页选择NEKOHTML或JTIDY */
	private String htmlToXmlProvider = null;

	private String encodeXpath = "";

	private String parseType = PARSETYPE_AUTO;

	private String iWebOfficeKey = "";

	/** iWebOffice文档头的字节数 */
	private int iWebOfficeSkip = 16;

	private boolean skipUrl = false;

	/**
	 * Read only when the effective enctype is multipart; null otherwise.
	 */
	private String boundary = null;

	/** form-data 下 filepart@name 到文件项配置的映射 */
	private HashMap<String, FormDataFilePart> fileParts = new HashMap<String, FormDataFilePart>();

	/**
	 * @param url 请求地址
	 * @param requestParameters 请求参数，可为null
	 * @param postType 提交方式：GET、POST 优先于配置；空或 DEFAULT 时取配置的 method，都没有时为GET
	 * @param encoding 页面编码：空或 default 时取配置的 encoding，都没有时为utf-8
	 * @param currentMdpConfigPath mdp配置目录，为空时为安装目录下的mdp
	 */
	public TransferConfig(String url, List<NameValuePair> requestParameters, String postType, String encoding,
			String currentMdpConfigPath) {
		init(url, requestParameters, postType, encoding, currentMdpConfigPath);
	}

	private void init(String url, List<NameValuePair> requestParameters, String postType, String encoding,
			String currentMdpConfigPath) {
		// Decoding and trimming come first, so the policy check, the bs-config lookup and every
		// bs-page regex all see the decoded address; a %20 in the input is matched as a space.
		url = URLEscape.URLDecode(url).trim();
		this.url = url;
		// Null arguments leave the field defaults in place (empty list, empty method, "default"
		// encoding); handleSameAttribute later decides between these caller values and the
		// configuration attributes.
		if (requestParameters != null) {
			this.requestParameters = requestParameters;
		}
		if (postType != null) {
			this.httpMethod = postType;
		}
		if (encoding != null) {
			this.encoding = encoding;
		}

		// With no directory given, the file read is config/mdp-config.xml under the installation
		// directory's mdp folder.
		if (StringUtils.isEmpty(currentMdpConfigPath)) {
			currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "mdp";
		}
		// docConfig is the inherited field that findRule later searches for referenced rules, so
		// it has to be set before any rules are read.
		docConfig = getConfigDocument(currentMdpConfigPath);
		if (docConfig == null) {
			log.error(LocaleUtils.mdp_Resources_40 + ": " + url);
			setErrorMsg(LocaleUtils.mdp_Resources_40 + ": " + url);
			return;
		}
		// isInRequestPolicy is inherited; when it refuses the address, init stops here and every
		// other setting keeps its default.
		if (!isInRequestPolicy(url)) {
			return;
		}
		// The fully qualified name is needed because the class holding the bs-config lookup has
		// the same simple name as this one; it returns null when no bs-config source matches.
		Element elemConfig = com.calvolia.mip.plugin.mdp.bs.TransferConfig.getBsConfigByUrl(url, docConfig);
		if (elemConfig == null) {
			log.error(LocaleUtils.mdp_Resources_40 + ": " + url);
			setErrorMsg(LocaleUtils.mdp_Resources_40 + ": " + url);
			return;
		}
		// postType and encoding are passed as the original caller values, not the fields, so each
		// element read can again decide whether the caller or the attribute wins.
		readBsConfig(elemConfig, url, postType, encoding);
	}

	/**
	 * 读取配置目录下的 config/mdp-config.xml。以 StringUtils.subStringAfter(目录,0) 为密钥的
	 * 配置文件先解密再解析。
	 */
	private static Document getConfigDocument(String currentMdpConfigPath) {
		Document doc = null;
		// Caching is off in debug mode and in cloud mode, so in those modes every request re-reads
		// and re-parses the file and edits take effect at once.
		boolean useCache = !GlobalConfiguration.getConfiguration().isDebug() && !DhServerNameUtils.isCloud;
		if (useCache) {
			// Only access to the map is locked; the file is read and parsed outside the lock, so
			// two threads that miss the cache together may both parse it, and the later put is the
			// one kept.
			synchronized (hmConfig) {
				doc = hmConfig.get(currentMdpConfigPath);
			}
			if (doc != null) {
				return doc;
			}
		}
		String fileName = currentMdpConfigPath + File.separatorChar + "config" + File.separatorChar
				+ "mdp-config.xml";
		InputStream stream = null;
		try {
			File fileConfig = null;
			// In cloud mode with Hadoop enabled the file is fetched through HadoopUtils, otherwise
			// it is a local File. A null or non-file result returns null without caching, so a
			// missing file is looked for again on the next call.
			if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {
				fileConfig = HadoopUtils.getFile(fileName);
			} else {
				fileConfig = new File(fileName);
			}
			if (fileConfig == null || !fileConfig.isFile()) {
				return null;
			}
			// The key is derived from the directory path itself; an empty result means the file is
			// read as plain XML, otherwise AESUtils.decrypt wraps the stream before parsing.
			String decryptKey = StringUtils.subStringAfter(currentMdpConfigPath, 0);
			if (StringUtils.isEmpty(decryptKey)) {
				stream = new FileInputStream(fileConfig);
			} else {
				stream = AESUtils.decrypt(new FileInputStream(fileConfig), decryptKey);
			}
			// The prefix map binds "mdp", the prefix used by the XPath in findRule, to the
			// configuration namespace.
			HashMap<String, String> xmlMap = new HashMap<String, String>();
			xmlMap.put("mdp", "http://mdp.d-heaven.com");
			doc = XmlHelper.openXmlDocument(stream, xmlMap);
		} catch (IOException e) {
			log.error(fileName + " " + e.getMessage());
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		synchronized (hmConfig) {
			// With caching on, only a successfully parsed document is stored. With caching off the
			// whole map is cleared, which drops documents cached before caching was switched off.
			if (useCache) {
				if (doc != null) {
					hmConfig.put(currentMdpConfigPath, doc);
				}
			} else {
				hmConfig.clear();
			}
		}
		return doc;
	}

	/**
	 * 读取匹配的bs-config及其下与地址匹配的bs-page
	 * 
	 * @param elemConfig bs-config(副本)
	 * @param originalUrl 原始请求地址，bs-page 都按它匹配
	 */
	@SuppressWarnings("unchecked")
	private void readBsConfig(Element elemConfig, String originalUrl, String postType, String encoding) {
		// header and footer are taken only here, from the bs-config; empty attributes keep the
		// current null values.
		String footer = elemConfig.attributeValue("footer");
		if (StringUtils.isNotEmpty(footer)) this.footer = footer;
		String header = elemConfig.attributeValue("header");
		if (StringUtils.isNotEmpty(header)) this.header = header;

		// Order matters: bs-config values go in first so that the handleSameAttribute and
		// readHttpHeaderConfig calls for each matched bs-page below can override them, while proxy
		// and SSL are read only here.
		readProxyConfig(elemConfig);
		handleSameAttribute(postType, encoding, elemConfig);
		readSSLConfig(elemConfig);
		readHttpHeaderConfig(elemConfig);

		List<Element> listPage = elemConfig.elements("bs-page");
		// A page with a url whose regex does not match is skipped entirely, frames and rules
		// included. A matching page is reset in readBsPage and then supplies frames and rules. A
		// page without a url always supplies frames and rules, even after an earlier match.
		for (Element elemPage : listPage) {
			// 不带url的bs-page只提供框架页和规则
			String strUrl = elemPage.attributeValue("url");
			if (strUrl != null) {
				// getPageUrl turns a relative page url into an absolute pattern based on the
				// bs-config source. Matching uses find, not matches, so an unanchored pattern
				// matches anywhere in the address.
				strUrl = getPageUrl(strUrl, elemConfig, originalUrl);
				Pattern p = Pattern.compile(strUrl, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL
						| Pattern.UNICODE_CASE);
				Matcher m = p.matcher(originalUrl);
				if (!m.find()) {
					continue;
				}
				// group(0) is the part of the original address that matched; readBsPage uses it to
				// fill the $ references in rewriteUrl.
				readBsPage(elemPage, strUrl, m.group(0), postType, encoding);
			}
			readFrames(elemPage);
			List<SpiderRule> rules = readRules(elemPage);
			// An empty rule list leaves the previous rules in place, so a page without bs-rule
			// does not clear rules set by an earlier url-less page (the reset in a later matched
			// page's readBsPage does).
			if (rules.size() > 0) {
				this.spiderRule = rules;
			}
		}
	}

	/**
	 * 读取一个匹配的bs-page的属性
	 * 
	 * @param strUrl bs-page的url正则(已补全为绝对地址)
	 * @param matched 原始地址中与之匹配的部分
	 */
	private void readBsPage(Element elemPage, String strUrl, String matched, String postType, String encoding) {
		// 每个匹配的页面重新确定这些设置
		spiderRule = null;
		frames = null;
		// responseTemplate and requestTemplate are inherited fields; clearing them here means a
		// matched page without these attributes ends with empty templates, even if an earlier
		// matched page set them.
		responseTemplate = "";
		requestTemplate = "";
		redirecturl = "";

		String redirectUrl = elemPage.attributeValue("redirectUrl");
		if (StringUtils.isNotEmpty(redirectUrl)) this.redirecturl = redirectUrl;

		// rewriteUrl 中的 $1 等引用 url 正则的匹配组
		String rewriteUrl = elemPage.attributeValue("rewriteUrl");
		if (StringUtils.isNotEmpty(rewriteUrl)) {
			// The rewrite target is made absolute against the same bs-config source, taking its
			// scheme from the current url, which may already have been rewritten by an earlier
			// matched page.
			rewriteUrl = getPageUrl(rewriteUrl, elemPage.getParent(), this.url);
			if (rewriteUrl.indexOf("$") > -1) {
				rewriteUrl = SpiderUtil.replaceByRegex(strUrl, rewriteUrl, matched);
			}
			this.url = rewriteUrl;
			// Clearing the cached URL makes the next getURL rebuild it from the rewritten address.
			this.requestUrl = null;
		}

		String assertExp = elemPage.attributeValue("assertExp");
		if (StringUtils.isNotEmpty(assertExp)) this.assertExp = assertExp;
		String action = elemPage.attributeValue("action");
		if (StringUtils.isNotEmpty(action)) this.action = action;
		String target = elemPage.attributeValue("target");
		if (StringUtils.isNotEmpty(target)) this.target = target;
		String enctype = elemPage.attributeValue("enctype");
		if (StringUtils.isNotEmpty(enctype)) this.enctype = enctype;
		String title = elemPage.attributeValue("title");
		if (StringUtils.isNotEmpty(title)) this.title = title;
		String responseTemplate = elemPage.attributeValue("responseTemplate");
		if (StringUtils.isNotEmpty(responseTemplate)) this.responseTemplate = responseTemplate;
		String requestTemplate = elemPage.attributeValue("requestTemplate");
		if (requestTemplate != null) this.requestTemplate = requestTemplate;

		String isMultiPage = elemPage.attributeValue("isMultiPage");
		if ("true".equalsIgnoreCase(isMultiPage)) this.isMultiPage = true;

		decodeRedirectUrl = "true".equals(elemPage.attributeValue("decodeRedirectUrl"));

		// This check runs after enctype was updated, so a multipart enctype set by this page, or
		// kept from an earlier one, enables reading the boundary and file parts.
		if ("multipart".equalsIgnoreCase(this.enctype)) {
			String boundary = elemPage.attributeValue("boundary");
			if (StringUtils.isNotEmpty(boundary)) this.boundary = boundary;
			readFilePartConfig(elemPage);
		}

		// Shared attributes are re-applied after the page-only ones, so this page overrides the
		// bs-config and earlier pages for method, encoding, timeouts and the like.
		handleSameAttribute(postType, encoding, elemPage);
		readHttpHeaderConfig(elemPage);
		readAuthConfig(elemPage);
	}

	/**
	 * bs-page的url不是正则(^开头)也不是http(s)地址时，拼在bs-config的source之后
	 */
	private static String getPageUrl(String strUrl, Element elemConfig, String requestUrl) {
		if (strUrl.startsWith("^") || Pattern.matches("^(http|https)://(.*)", strUrl)) {
			return strUrl;
		}
		// A null element or a bs-config without source leaves the url unchanged.
		String source = elemConfig != null ? elemConfig.attributeValue("source") : null;
		if (source == null) {
			return strUrl;
		}
		if (!Pattern.matches("^(http|https)://(.*)", source) && requestUrl.indexOf(":") > -1) {
			source = requestUrl.substring(0, requestUrl.indexOf(":")) + "://" + source;
		}
		if (strUrl.startsWith("/") && source.endsWith("/")) {
			return source + strUrl.substring(1);
		} else if (!strUrl.startsWith("/") && !source.endsWith("/")) {
			// 以转义的"?"开头时直接拼接查询部分
			if (strUrl.startsWith("\\?")) {
				return source + strUrl;
			}
			return source + "/" + strUrl;
		}
		// Exactly one side carries the slash here, so plain concatenation yields exactly one.
		return source + strUrl;
	}

	/**
	 * 代理：proxyIp 为空或 0.0.0.0 时不用代理，proxyPort 缺省为10000
	 */
	private void readProxyConfig(Element elemConfig) {
		String proxyIp = elemConfig.attributeValue("proxyIp");
		if (StringUtils.isEmpty(proxyIp) || "0.0.0.0".equals(proxyIp)) {
			return;
		}
		String proxyPort = elemConfig.attributeValue("proxyPort");
		// Integer.parseInt throws NumberFormatException for a proxyPort that is not an integer,
		// and it propagates out of the constructor.
		int port = StringUtils.isNotEmpty(proxyPort) ? Integer.parseInt(proxyPort) : DEFAULT_PROXY_PORT;
		String username = elemConfig.attributeValue("proxyUsername");
		String password = elemConfig.attributeValue("proxyPassword");
		// Missing proxy user name or password becomes an empty string, so Proxy receives no nulls.
		proxy = new Proxy(proxyIp, port, username == null ? "" : username, password == null ? "" : password);
	}

	/**
	 * bs-config和bs-page共有的属性，bs-page的覆盖bs-config的
	 */
	private void handleSameAttribute(String postType, String encoding, Element element) {
		// 调用方明确给出GET或POST时优先，否则取method属性
		if ("GET".equalsIgnoreCase(postType) || "POST".equalsIgnoreCase(postType)) {
			httpMethod = postType;
		} else if (StringUtils.isEmpty(postType) || "DEFAULT".equalsIgnoreCase(postType)) {
			String method = element.attributeValue("method");
			if ("POST".equalsIgnoreCase(method)) {
				httpMethod = "POST";
			} else if ("GET".equalsIgnoreCase(method)) {
				httpMethod = "GET";
			}
		}

		String ua = element.attributeValue("ua");
		if (StringUtils.isNotEmpty(ua)) this.defaultUserAgent = ua;

		// 调用方给出的编码优先
		String attEncoding = element.attributeValue("encoding");
		// Example: a caller encoding of gbk beats encoding="utf-8" on the element; a caller
		// "default" with attribute big5 gives big5; if both are absent the earlier value stays.
		if (StringUtils.isEmpty(encoding) || "default".equalsIgnoreCase(encoding)) {
			if (StringUtils.isNotEmpty(attEncoding)) this.encoding = attEncoding;
		} else {
			this.encoding = encoding;
		}
		String attResponseEncoding = element.attributeValue("responseEncoding");
		if (StringUtils.isNotEmpty(attResponseEncoding)) {
			responseEncoding = attResponseEncoding;
		}

		Boolean flag = readBoolean(element, "encodeUrlPath");
		if (flag != null) encodeUrlPath = flag.booleanValue();
		flag = readBoolean(element, "encodeUrlQuery");
		if (flag != null) encodeUrlQuery = flag.booleanValue();
		flag = readBoolean(element, "encodeRequestBody");
		if (flag != null) encodeRequestBody = flag.booleanValue();
		flag = readBoolean(element, "scriptEnabled");
		if (flag != null) scriptEnabled = flag.booleanValue();
		flag = readBoolean(element, "skipUrl");
		if (flag != null) skipUrl = flag.booleanValue();

		// xslCacheTime is inherited; a non-numeric cacheTime sets 60 instead of keeping the
		// earlier value.
		String cacheTime = element.attributeValue("cacheTime");
		if (StringUtils.isNotEmpty(cacheTime)) {
			try {
				xslCacheTime = Long.parseLong(cacheTime);
			} catch (NumberFormatException e) {
				xslCacheTime = 60;
			}
		}

		String htmlToXmlProvider = element.attributeValue("htmlToXmlProvider");
		// Stored upper-case, so nekohtml in the configuration is reported as NEKOHTML.
		if (StringUtils.isNotEmpty(htmlToXmlProvider)) this.htmlToXmlProvider = htmlToXmlProvider.toUpperCase();

		// readInt returns null for missing or non-numeric values, which leaves the previous
		// timeout, retryCount or iWebOfficeSkip untouched.
		Integer number = readInt(element, "timeout");
		if (number != null) timeout = number.intValue();
		number = readInt(element, "retryCount");
		if (number != null) retryCount = number.intValue();
		number = readInt(element, "iWebOfficeSkip");
		if (number != null) iWebOfficeSkip = number.intValue();

		String parseType = element.attributeValue("parseType");
		if (StringUtils.isNotEmpty(parseType)) this.parseType = parseType;
		String encodeXpath = element.attributeValue("encodeXpath");
		if (StringUtils.isNotEmpty(encodeXpath)) this.encodeXpath = encodeXpath;
		String iWebOfficeKey = element.attributeValue("iWebOfficeKey");
		if (StringUtils.isNotEmpty(iWebOfficeKey)) this.iWebOfficeKey = iWebOfficeKey;
	}

	/**
	 * "true"或"false"(不区分大小写)，其他值或未配置时返回null
	 */
	private static Boolean readBoolean(Element element, String name) {
		// Because anything other than true or false gives null, a misspelled value such as yes
		// keeps the earlier setting instead of forcing false.
		String value = element.attributeValue(name);
		if ("true".equalsIgnoreCase(value)) return Boolean.TRUE;
		if ("false".equalsIgnoreCase(value)) return Boolean.FALSE;
		return null;
	}

	/**
	 * 整数属性，非数字或未配置时返回null
	 */
	private static Integer readInt(Element element, String name) {
		String value = element.attributeValue(name);
		if (StringUtils.isEmpty(value)) return null;
		try {
			// Surrounding spaces are trimmed, so " 30 " parses as 30; a value such as 1.5 is
			// logged as a warning and ignored.
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			log.warn("属性" + name + "不是数字：" + value);
			return null;
		}
	}

	/**
	 * HTTP协议相关的属性及自定义HTTP头(同名的头后读的覆盖先读的)
	 */
	@SuppressWarnings("unchecked")
	private void readHttpHeaderConfig(Element elemParent) {
		// Called for the bs-config and then for each matched bs-page, so these flags are
		// overridden in that order, while the header map accumulates entries across all of them.
		String cookiePolicy = elemParent.attributeValue("cookiePolicy");
		if (StringUtils.isNotEmpty(cookiePolicy)) this.cookiePolicy = cookiePolicy;
		Boolean flag = readBoolean(elemParent, "doAuthentication");
		if (flag != null) doAuthentication = flag.booleanValue();
		flag = readBoolean(elemParent, "authenticationPreemptive");
		if (flag != null) authenticationPreemptive = flag.booleanValue();
		flag = readBoolean(elemParent, "followRedirects");
		if (flag != null) followRedirects = flag.booleanValue();
		flag = readBoolean(elemParent, "strictMode");
		if (flag != null) strictMode = flag.booleanValue();
		flag = readBoolean(elemParent, "singleCookieHeader");
		if (flag != null) singleCookieHeader = flag.booleanValue();

		Element elemHttpHeader = elemParent.element("httpHeader");
		if (elemHttpHeader != null) {
			List<Element> listHeader = elemHttpHeader.elements("header");
			for (Element elemHeader : listHeader) {
				String key = elemHeader.attributeValue("key");
				// A header without a key is skipped; a header with a key but no value is stored
				// with a null value.
				if (StringUtils.isNotEmpty(key)) {
					httpHeader.put(key, elemHeader.attributeValue("value"));
				}
			}
		}
	}

	/**
	 * mdp:ssl：authType(single/double)、keystoreUrl、keystorePass、truststoreUrl、truststorePass、
	 * keystoreType、truststoreType、sslProtocol，未配置的保持SSL的缺省值
	 */
	private void readSSLConfig(Element elemConfig) {
		Element elemSSL = elemConfig.element("ssl");
		if (elemSSL == null) {
			return;
		}
		// A fresh SSL object keeps its own defaults for every attribute not given; only the
		// bs-config can carry ssl.
		SSL ssl = new SSL();
		String value = elemSSL.attributeValue("authType");
		if (StringUtils.isNotEmpty(value)) ssl.setAuthType(value);
		value = elemSSL.attributeValue("keystoreUrl");
		if (StringUtils.isNotEmpty(value)) ssl.setKeystoreUrl(value);
		value = elemSSL.attributeValue("keystorePass");
		if (StringUtils.isNotEmpty(value)) ssl.setKeystorePass(value);
		value = elemSSL.attributeValue("truststoreUrl");
		if (StringUtils.isNotEmpty(value)) ssl.setTruststoreUrl(value);
		value = elemSSL.attributeValue("truststorePass");
		if (StringUtils.isNotEmpty(value)) ssl.setTruststorePass(value);
		value = elemSSL.attributeValue("keystoreType");
		if (StringUtils.isNotEmpty(value)) ssl.setKeystoreType(value);
		value = elemSSL.attributeValue("truststoreType");
		if (StringUtils.isNotEmpty(value)) ssl.setTruststoreType(value);
		value = elemSSL.attributeValue("sslProtocol");
		if (StringUtils.isNotEmpty(value)) ssl.setSslProtocol(value);
		this.ssl = ssl;
	}

	/**
	 * mdp:auth：authPolicy(BASIC/DIGEST/NTLM，缺省BASIC)、username、password、domain
	 */
	private void readAuthConfig(Element elemPage) {
		Element elemAuth = elemPage.element("auth");
		if (elemAuth == null) {
			return;
		}
		String authPolicy = elemAuth.attributeValue("authPolicy");
		// Comparison is case-insensitive: a missing, empty or unknown authPolicy becomes BASIC,
		// and digest becomes DIGEST through toUpperCase below.
		if (!"DIGEST".equalsIgnoreCase(authPolicy) && !"NTLM".equalsIgnoreCase(authPolicy)) {
			authPolicy = "BASIC";
		}
		String username = elemAuth.attributeValue("username");
		String password = elemAuth.attributeValue("password");
		String domain = elemAuth.attributeValue("domain");
		// Null attributes become empty strings, so the credentials never hold null.
		credentials = new MyCredentials(authPolicy.toUpperCase(), username == null ? "" : username,
				password == null ? "" : password, domain == null ? "" : domain);
	}

	/**
	 * form-data/filepart：name(必填)、filenameType(absolute/relative/windows)、contentType、charset、
	 * transferEncoding，同名的后读的覆盖先读的
	 */
	@SuppressWarnings("unchecked")
	private void readFilePartConfig(Element elemPage) {
		Element elemFormData = elemPage.element("form-data");
		if (elemFormData == null) {
			return;
		}
		List<Element> listFilePart = elemFormData.elements("filepart");
		for (Element elemFilePart : listFilePart) {
			// A filepart without a name is skipped, because the name is the key getFilePart looks
			// up.
			String name = elemFilePart.attributeValue(FormDataFilePart.ATTRIBUTE_NAME);
			if (StringUtils.isEmpty(name)) {
				continue;
			}
			FormDataFilePart filePart = new FormDataFilePart(true);
			String filenameType = elemFilePart.attributeValue(FormDataFilePart.ATTRIBUTE_FILENAMETYPE);
			// Matching against the enum constant names is case-insensitive; no match keeps the
			// file part's own default.
			for (FormDataFilePart.FilenameType type : FormDataFilePart.FilenameType.values()) {
				if (type.name().equalsIgnoreCase(filenameType)) {
					filePart.setFilenameType(type);
				}
			}
			filePart.setContentType(elemFilePart.attributeValue(FormDataFilePart.ATTRIBUTE_CONTENTTYPE));
			filePart.setCharset(elemFilePart.attributeValue(FormDataFilePart.ATTRIBUTE_CHARSET));
			filePart.setTransferEncoding(elemFilePart.attributeValue(FormDataFilePart.ATTRIBUTE_TRANSFERENCODING));
			fileParts.put(name, filePart);
		}
	}

	/**
	 * mdp:bs-frame：url、regex、encoding(未配置或default时用页面编码)及mdp:regex子节点
	 */
	@SuppressWarnings("unchecked")
	private void readFrames(Element elemPage) {
		List<Element> listFrame = elemPage.elements("bs-frame");
		// With no bs-frame children frames stays unchanged, which for a matched page means null
		// after readBsPage's reset.
		if (listFrame.size() <= 0) {
			return;
		}
		List<Frame> frames = new ArrayList<Frame>();
		for (Element element : listFrame) {
			Frame frame = new Frame();
			frame.setUrl(element.attributeValue("url"));
			frame.setRegex(element.attributeValue("regex"));
			String attEncoding = element.attributeValue("encoding");
			if (StringUtils.isNotEmpty(attEncoding) && !"default".equalsIgnoreCase(attEncoding)) {
				frame.setEncoding(attEncoding);
			} else {
				// Uses the raw encoding field as it stands after this page's shared attributes
				// were applied.
				frame.setEncoding(this.encoding);
			}
			// The mdp:regex child elements are handed over as elements and are not parsed here.
			frame.setListRegex(element.elements("regex"));
			frames.add(frame);
		}
		this.frames = frames;
	}

	/**
	 * 读取节点下的mdp:bs-rule(带ref属性的引用同id的规则)。add模式的regex和tag规则按顺序排在前面，
	 * 其余规则按顺序排在后面；未知类型的规则忽略。
	 */
	@SuppressWarnings("unchecked")
	private List<SpiderRule> readRules(Element elemParent) {
		List<SpiderRule> rules = new ArrayList<SpiderRule>();
		List<Element> listRule = elemParent.elements("bs-rule");
		// k counts the add-mode regex and tag rules inserted so far, so they keep their relative
		// order at the front. Example: java J, regex R1 without mode, tag T with another mode,
		// then regex R2 in add mode give [J], then [R1, J], then [R1, J, T], and finally [R1, R2,
		// J, T].
		int k = 0;
		for (Element elemRule : listRule) {
			String ref = elemRule.attributeValue("ref");
			if (StringUtils.isNotEmpty(ref)) {
				// The referenced definition replaces this element entirely, so its mode and
				// attributes are used rather than those of the referencing element; an unknown ref
				// is skipped.
				elemRule = findRule(ref);
				if (elemRule == null) {
					continue;
				}
			}
			SpiderRule rule = readRule(elemRule);
			if (rule == null) {
				continue;
			}
			String mode = elemRule.attributeValue("mode");
			// A missing mode counts as add, the same rule readRule uses for the template.
			boolean isAddMode = mode == null || SpiderRule.MODE_ADD.equals(mode);
			if (isAddMode && (rule instanceof SpiderRegexRule || rule instanceof SpiderTagRule)) {
				rules.add(k, rule);
				k++;
			} else {
				rules.add(rule);
			}
		}
		return rules;
	}

	private Element findRule(String id) {
		// Only elements carrying an id are scanned, in document order, and the first one with a
		// matching id and no ref of its own is returned, so a reference never resolves to another
		// reference.
		for (Object node : docConfig.selectNodes("//mdp:bs-rule[@id]")) {
			Element element = (Element) node;
			if (id.equals(element.attributeValue("id")) && element.attributeValue("ref") == null) {
				return element;
			}
		}
		return null;
	}

	private SpiderRule readRule(Element elemRule) {
		String type = elemRule.attributeValue("type");
		String mode = elemRule.attributeValue("mode");
		SpiderRule rule = null;
		// An unknown or missing type returns null, which readRules skips.
		if ("regex".equals(type)) {
			SpiderRegexRule regexRule = new SpiderRegexRule();
			regexRule.setRegex(elemRule.attributeValue("regex"));
			// 仅add模式使用模板
			if (mode == null || SpiderRule.MODE_ADD.equals(mode)) {
				regexRule.setTemplate(StringUtils.defaultString(elemRule.attributeValue("template")));
			}
			rule = regexRule;
		} else if ("tag".equals(type)) {
			SpiderTagRule tagRule = new SpiderTagRule();
			tagRule.setStartTag(elemRule.attributeValue("startTag"));
			tagRule.setEndTag(elemRule.attributeValue("endTag"));
			rule = tagRule;
		} else if ("java".equals(type)) {
			SpiderJavaRule javaRule = new SpiderJavaRule();
			javaRule.setClassName(elemRule.attributeValue("className"));
			javaRule.setMethod(elemRule.attributeValue("method"));
			rule = javaRule;
		} else if ("javascript".equals(type)) {
			SpiderJavaScriptRule scriptRule = new SpiderJavaScriptRule();
			scriptRule.setFilePath(elemRule.attributeValue("filePath"));
			scriptRule.setMethod(elemRule.attributeValue("method"));
			rule = scriptRule;
		} else if ("import".equals(type)) {
			SpiderImportRule importRule = new SpiderImportRule();
			String fromIndex = elemRule.attributeValue("fromIndex");
			// A missing fromIndex becomes -1; a non-integer value makes Integer.parseInt throw.
			importRule.setFromIndex(fromIndex != null ? Integer.parseInt(fromIndex) : -1);
			importRule.setHtml(elemRule.attributeValue("html"));
			importRule.setInsertAt(elemRule.attributeValue("insertAt"));
			rule = importRule;
		} else {
			return null;
		}
		rule.setId(elemRule.attributeValue("id"));
		rule.setCaption(elemRule.attributeValue("caption"));
		// For a referenced rule this is the url of the element that holds the definition, not of
		// the page that refers to it.
		rule.setParenturl(elemRule.getParent() != null ? elemRule.getParent().attributeValue("url") : "");
		rule.setMode(mode);
		rule.setReplacement(elemRule.attributeValue("replacement"));
		rule.setEscape(StringUtils.defaultString(elemRule.attributeValue("escape")));
		// Nested bs-rule elements are read recursively with the same reference resolution and
		// ordering, and are attached only when there is at least one.
		List<SpiderRule> children = readRules(elemRule);
		if (children.size() > 0) {
			rule.setSpiderRule(children);
		}
		return rule;
	}

	/**
	 * 请求地址的URL对象；地址中编码过的'#'(%23、%2523…)的'%'换成 Constant.MDP_KEY_JINGHAO，
	 * 使其在路径编码时保持原样，由BsSpider在编码后换回'%'。地址不合法时返回null。
	 */
	public URL getURL() {
		// The result is cached in requestUrl until a rewriteUrl clears it or reventURL replaces
		// it.
		if (requestUrl == null) {
			StringBuffer sb = new StringBuffer();
			Matcher matcher = Pattern.compile(Constant.MDP_KEY_JINGHAO_REGEX).matcher(url);
			while (matcher.find()) {
				// quoteReplacement keeps any '$' or '\' in the marker or the group literal; each
				// match becomes the marker, then capture group 1, then "23".
				matcher.appendReplacement(sb, Matcher.quoteReplacement(Constant.MDP_KEY_JINGHAO + matcher.group(1)
						+ "23"));
			}
			matcher.appendTail(sb);
			// toURL gives null for an empty or malformed address, so callers have to handle a null
			// URL.
			requestUrl = toURL(sb.toString());
		}
		return requestUrl;
	}

	/**
	 * 取出路径和查询串之后调用，把URL对象还原为实际的请求地址
	 */
	public void reventURL() {
		// Builds from the plain url without the marker substitution; since requestUrl is then
		// non-null, later getURL calls return this unmarked URL instead of recomputing.
		requestUrl = toURL(url);
	}

	private static URL toURL(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			log.debug("Not HttpUrl: " + url);
			return null;
		}
	}

	/**
	 * 请求体：参数按 名=值 用'&'连接，没有名的参数只有值；没有参数时为null
	 */
	public String getRequestBody() {
		// Example: pairs (a,1), ("",x), (b,null) give a=1&x&b=; names and values are appended
		// without any encoding.
		if (requestParameters.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : requestParameters) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			if (StringUtils.isNotEmpty(pair.getName())) {
				sb.append(pair.getName()).append('=');
			}
			sb.append(StringUtils.defaultString(pair.getValue()));
		}
		return sb.toString();
	}

	/**
	 * DWR方式的请求体：换行写作 %0D%0A，参数之间以换行分隔
	 */
	public String getRequestBodyWithOutAnd(String requestBody) {
		if (requestBody == null) {
			return null;
		}
		// Order matters: newlines already in the body become %0D%0A before each '&' becomes CRLF,
		// otherwise the inserted line breaks would be encoded too. Example: a=1&b=x, a newline,
		// then y gives a=1, CRLF, b=x%0D%0Ay.
		return requestBody.replaceAll("\n", "%0D%0A").replace("&", "\r\n");
	}

	/**
	 * 页面编码，未配置时为utf-8
	 */
	public String getEncoding() {
		if (StringUtils.isEmpty(encoding) || "default".equalsIgnoreCase(encoding)) {
			return "utf-8";
		}
		return encoding;
	}

	/**
	 * 响应编码，未配置时为页面编码
	 */
	public String getResponseEncoding() {
		if (StringUtils.isEmpty(responseEncoding) || "default".equalsIgnoreCase(responseEncoding)) {
			return getEncoding();
		}
		return responseEncoding;
	}

	/**
	 * 响应编码，未配置时为charset
	 */
	public String getResponseEncoding(String charset) {
		// Example: with responseEncoding unset, getResponseEncoding("gbk") returns gbk, and a null
		// charset gives null.
		if (StringUtils.isEmpty(responseEncoding) || "default".equalsIgnoreCase(responseEncoding)) {
			return charset;
		}
		return responseEncoding;
	}

	/**
	 * 提交方式，未指定时为GET
	 */
	public String getHttpMethod() {
		// Any other stored value, including a non-GET/POST value kept from the caller, is returned
		// as is.
		if (StringUtils.isEmpty(httpMethod) || "DEFAULT".equalsIgnoreCase(httpMethod)) {
			return "GET";
		}
		return httpMethod;
	}

	/**
	 * multipart时form-data下filepart@name对应的配置，没有时返回一个空配置，不返回null
	 */
	public FormDataFilePart getFilePart(String key) {
		// A miss returns a new object on every call, so changes made to it are not kept in
		// fileParts.
		if (fileParts.containsKey(key)) {
			return fileParts.get(key);
		}
		return new FormDataFilePart();
	}

	public String getUrl() {
		return url;
	}

	public List<NameValuePair> getRequestParameters() {
		// Returns the live list, possibly the caller's own, so changes through it affect
		// getRequestBody.
		return requestParameters;
	}

	public String getHeader() {
		return header;
	}

	public String getFooter() {
		return footer;
	}

	public String getRedirecturl() {
		return redirecturl;
	}

	public String getAction() {
		return action;
	}

	/**
	 * Overrides the value read from a bs-page when called after construction.
	 */
	public void setAction(String action) {
		this.action = action;
	}

	public String getTarget() {
		return target;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 提交数据的编码类型：www(缺省)、multipart、text、string、xml、dwr、iweboffice
	 */
	public String getEnctype() {
		return enctype;
	}

	public boolean isMultiPage() {
		return isMultiPage;
	}

	public List<SpiderRule> getSpiderRule() {
		return spiderRule;
	}

	public List<Frame> getFrames() {
		return frames;
	}

	/**
	 * 代理，未配置时为null
	 */
	public Proxy getProxy() {
		return proxy;
	}

	/**
	 * HTTP认证账户，未配置mdp:auth时为null
	 */
	public MyCredentials getCredentials() {
		return credentials;
	}

	/**
	 * SSL配置，未配置mdp:ssl时为null
	 */
	public SSL getSsl() {
		return ssl;
	}

	public String getAssertExp() {
		return assertExp;
	}

	/**
	 * 自定义HTTP头，不为null
	 */
	public HashMap<String, String> getHttpHeader() {
		// The live map is returned, so changes through it affect this configuration.
		return httpHeader;
	}

	public String getCookiePolicy() {
		return cookiePolicy;
	}

	public boolean isSingleCookieHeader() {
		return singleCookieHeader;
	}

	public boolean isDoAuthentication() {
		return doAuthentication;
	}

	public boolean isAuthenticationPreemptive() {
		return authenticationPreemptive;
	}

	public boolean isFollowRedirects() {
		return followRedirects;
	}

	/**
	 * true时按HTTP/1.1，false时按HTTP/1.0
	 */
	public boolean isStrictMode() {
		return strictMode;
	}

	/**
	 * 读超时，毫秒
	 */
	public int getTimeout() {
		// Stored in seconds: the default 60 is returned as 60000.
		return timeout * 1000;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * 是否编码路径中不允许出现的字符(缺省true)
	 */
	public boolean isEncodeUrlPath() {
		return encodeUrlPath;
	}

	/**
	 * true时查询串按表单方式整体编码，false(缺省)时只编码不允许出现的字符
	 */
	public boolean isEncodeUrlQuery() {
		return encodeUrlQuery;
	}

	/**
	 * true(缺省)时参数按表单方式编码发送，false时按 getRequestBody() 原样发送
	 */
	public boolean isEncodeRequestBody() {
		return encodeRequestBody;
	}

	public String getDefaultUserAgent() {
		return defaultUserAgent;
	}

	public boolean isDecodeRedirectUrl() {
		return decodeRedirectUrl;
	}

	public boolean isScriptEnabled() {
		return scriptEnabled;
	}

	public String getHtmlToXmlProvider() {
		return htmlToXmlProvider;
	}

	/**
	 * Unlike handleSameAttribute, this stores the value without upper-casing it.
	 */
	public void setHtmlToXmlProvider(String htmlToXmlProvider) {
		this.htmlToXmlProvider = htmlToXmlProvider;
	}

	/**
	 * 需要附加URL编码副本的节点的xpath，未配置时为空串
	 */
	public String getEncodeXpath() {
		return encodeXpath;
	}

	/**
	 * 响应的处理方式：download(作为文件下载)、transfer(转换为MSC)、auto(缺省，按Content-Type判断)
	 */
	public String getParseType() {
		return parseType;
	}

	/**
	 * enctype为iweboffice时iWebOffice参数的加密key
	 */
	public String getiWebOfficeKey() {
		return iWebOfficeKey;
	}

	/**
	 * iWebOffice下载文档时跳过的文档头字节数，缺省16
	 */
	public int getiWebOfficeSkip() {
		return iWebOfficeSkip;
	}

	/**
	 * 是否不发请求，直接用响应模板输出
	 */
	public boolean isSkipUrl() {
		return skipUrl;
	}

	/**
	 * multipart的分隔符，未配置时为null
	 */
	public String getBoundary() {
		return boundary;
	}
}
