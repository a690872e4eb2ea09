/*
 * Fetches a remote page with Apache Commons HttpClient, or wraps a stream or byte array given to a
 * constructor, and turns the result into an MSC XML document. Transfer() is the entry point: it
 * checks the configured URL and error message, then calls HttpWebRequest, which builds the request
 * through makeHttpMethod, runs it, and hands the reply to createWebResponse; that method stores
 * cookies and follows 3xx or configured redirects by replacing transferConfig and calling
 * HttpWebRequest again. Transfer then sorts the response by content type: it returns a download
 * notice, parses XML directly, or fetches frames and applies rule chains before converting HTML to
 * XHTML. The XHTML goes to an XSL, class or URL template, or to TransferToMsc. State shared across
 * these steps includes the cookie map, mapState keyed by host and port, the sbHttp transcript,
 * _content, _webResponse, and the redirectCount and currentRetryCount counters, which are never
 * reset.
 */
package com.calvolia.mip.plugin.mdpx.bs;

import com.calvolia.framework.util.MD5Helper;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.mkey.util.URLUtil;
import com.calvolia.mip.plugin.mdp.Spider;
import com.calvolia.mip.plugin.mdp.activex.iWebOfficeActiveX;
import com.calvolia.mip.plugin.mdp.bs.Frame;
import com.calvolia.mip.plugin.mdp.bs.MyFilePart;
import com.calvolia.mip.plugin.mdp.bs.SpiderImportRule;
import com.calvolia.mip.plugin.mdp.bs.SpiderJavaRule;
import com.calvolia.mip.plugin.mdp.bs.SpiderJavaScriptRule;
import com.calvolia.mip.plugin.mdp.bs.SpiderRegexRule;
import com.calvolia.mip.plugin.mdp.bs.SpiderRule;
import com.calvolia.mip.plugin.mdp.bs.SpiderTagRule;
import com.calvolia.mip.plugin.mdp.bs.TransferToMsc;
import com.calvolia.mip.plugin.mdp.bs.html.HtmlToXmlFactory;
import com.calvolia.mip.plugin.mdp.config.MdpConfiguration;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.plugin.mdp.util.MscUtil;
import com.calvolia.mip.plugin.mdp.validate.RequestValidate;
import com.calvolia.mip.plugin.mdpx.bs.object.FormDataFilePart;
import com.calvolia.mip.plugin.mdpx.util.CookieUtil;
import com.calvolia.mip.plugin.mdpx.util.EncodingUtils;
import com.calvolia.mip.plugin.mdpx.util.FrameUtils;
import com.calvolia.mip.plugin.mdpx.util.MdpUtil;
import com.calvolia.mip.plugin.mdpx.util.NameValuePair;
import com.calvolia.mip.plugin.mdpx.util.SpiderUtil;
import com.calvolia.mip.plugin.mdpx.util.XmlUtil;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.DownloadContent;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;
import com.calvolia.mip.util.TransferUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.OptionsMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.TraceMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartBase;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.lang.StringUtil;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.SimpleLayout;
import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.springframework.beans.BeansException;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One instance serves one logical request and keeps its intermediate results in fields, so the
 * getters below show the state left by the last Transfer or HttpWebRequest call. The redirect and
 * retry counters live for the whole instance.
 */
public class BsSpider extends Spider {

	/**
	 * The logger is looked up by Spider.class, not BsSpider, so it shares the parent's log4j
	 * logger instance. initLog4jAppender swaps the appenders on that shared logger.
	 */
	Logger log = Logger.getLogger(Spider.class);

	/**
	 * These are scratch cursors reused by the tag-rule loops in SpiderContent and
	 * SpiderContentByChild. Each loop sets them to 0 before scanning, and the recursive child
	 * calls overwrite them, so their values mean nothing outside a single loop.
	 */
	private int startIndex = 0;
	private int endIndex = 0;
	/**
	 * transferConfig 转换配置对象
	 */
	private TransferConfig transferConfig;
	/**
	 * objElementRoot 输出MSC根节点
	 */
	private Element objElementRoot = null;
	String _align = "left";// default horizontal align
	/**
	 * Holds the working page text. It is set by the stream constructors or from the response,
	 * extended with frame content, and then rewritten in place by the rule and cleanup steps in
	 * Transfer. getPageContent returns it.
	 */
	String _content = "";
	/**
	 * Transfer sets this to the MD5 hex of the request URL, and writes it into the XHTML as a
	 * documentId element when scripts are enabled.
	 */
	String documentId = ""; //文档ID。
	
	/**
	 * Maps a domain key to cookies. A map passed to a constructor is stored by reference, so
	 * cookies recorded by MdpUtil.HandleResponseCookie are visible to the caller and to later
	 * spiders built with the same map.
	 */
	private HashMap<String, List<Cookie>> cookies;

	/**
	 * referer 调用referer
	 */
	private String referer = "";

	/**
	 * cacheContent .xml spider 原数据
	 */
	private String cacheContent = "";

	/**
	 * charset 字符集
	 */
	private String charset = "default";

	/**
	 * Shared by all instances; used only by beforeMscConvert to stamp the date element in the
	 * XHTML.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	private static String pushMail = "push@mail.example";
	
	public static int pos = 0;
	/**
	 * Matches decimal character references. Group 1 is the whole reference and group 2 the digits;
	 * for example "&#65;" yields group 2 = "65", which Transfer replaces with 'A'.
	 */
	private static Pattern patternUnicode = Pattern.compile("(&#([\\d]+);)",
			Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE
					| Pattern.DOTALL);
	/**
	 * Matches hexadecimal references with exactly four characters after "&#x". For example
	 * "&#x0041;" gives 0x41, that is 'A'. A short form such as "&#x41;" does not match and is left
	 * as it is.
	 */
	private static Pattern patternUnicode16 = Pattern.compile("(&#x(\\w{4});)",
			Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE
					| Pattern.DOTALL);

	/**
	 * 输出类型(当请求转化到MSC的时候需要输出)
	 */
	protected String outputType = "MSC3";

	/**
	 * Carried from one Transfer to the next. A caller-supplied element is copied into the XHTML
	 * before templating. After a template runs, this field is replaced by the userdefined elements
	 * removed from the template output, so getUserDefinedParams returns them for the next request.
	 */
	private Element UserDefinedParams;

	private String userid = "";
	private String username = "";
	private String password = "";
	private String branchId = "";
	private String branchName = "";
	private String userTrueName = "";
	private String enterpriseCode = "";
	/**
	 * Counts both HTTP 3xx redirects and configured forced redirects against ALLOW_REDIRECT_COUNT.
	 * It is never reset, so the limit of 10 covers the whole instance, including the extra
	 * requests made for frames.
	 */
	private int redirectCount = 0;
	
	/**
	 * Base directory for temp dumps, XSL templates and JavaScript rule files.
	 * getCurrentMdpConfigPath puts the default back if it has been set to an empty string.
	 */
	private String currentMdpConfigPath = ServerConfig.installdir
			+ File.separatorChar + "mdp";
	/**
	 * Read only by initLog4jAppender, and only in cloud mode.
	 */
	private String logFileName = ServerConfig.installdir + File.separatorChar+ "mdp.log";

	// 如果启用mdp客户端日志，则产生http请求内容

	private StringBuffer sbHttp = new StringBuffer();

	private double executeTime = 0;

	/**
	 * Status of the last executeMethod call, or -1 before any request. It is reported in log
	 * entries and in the statuCode element of the XHTML.
	 */
	private int statusCode = -1;

	private String appid = "";

	/**
	 * A semicolon-separated list of temp file paths attached to the next MdpLogsUtil.Log call.
	 * Dumps append to it, and it is cleared after each log entry.
	 */
	private String srcFile = "";

	/**
	 * Failure reason passed to the log. It is paired with isSuc, where 1 means success and 0 means
	 * failure; isSuc 0 selects the branch that dumps every intermediate document.
	 */
	private String note = "";

	private int isSuc = 1;
	
	/**
	 * 是否是输入流
	 */
	private boolean isStream = false;
	
	/**
	 * Client details copied into the clientData element by MdpUtil.copyDataFromClientInfo.
	 * setMapCI stores a shallow clone, so the caller's map itself is not changed by this class.
	 */
	private HashMap<String,Object> mapCI = new HashMap<String,Object>();

	/**
	 * Shortest constructor: no shared cookie map, credentials, HTTP state or referer, so every
	 * request starts with fresh session data.
	 */
	public BsSpider(TransferConfig tc) {
		this(tc, null);
	}

	public BsSpider(TransferConfig tc, HashMap<String, List<Cookie>> cookies) {
		this(tc, cookies, null, null);
	}

	public BsSpider(TransferConfig tc, HashMap<String, List<Cookie>> cookies,
			DefaultCredentialsProvider credentialsProvider,
			HashMap<String, HttpState> mapState) {
		this(tc, cookies, credentialsProvider, mapState, null);
	}
	
	/**
	 * Null arguments keep the defaults. Cookies get a new empty map, while credentials and
	 * mapState keep their field initialisers, and the charset is taken from the given config.
	 */
	public BsSpider(TransferConfig tc, HashMap<String, List<Cookie>> cookies,
			DefaultCredentialsProvider credentialsProvider,
			HashMap<String, HttpState> mapState, String referer) {
		// member setting
		this.transferConfig = tc;

		if (cookies != null) {
			this.cookies = cookies;
		} else {
			this.cookies = new HashMap<String, List<Cookie>>();
		}
		if (credentialsProvider != null) {
			_credentialsProvider = credentialsProvider;
		}
		// An empty mapState is ignored, so the instance keeps its own fresh map instead of writing
		// into the caller's empty one.
		if (mapState != null && mapState.size() > 0) {
			this.mapState = mapState;
		}
		if (referer != null) {
			this.referer = referer;
		}

		this.charset = transferConfig.getEncoding();

	}

	public BsSpider(String url) throws Exception {
		this(url, null);
	}

	public BsSpider(String url, List<NameValuePair> requestParameters)
			throws Exception {
		this(url, requestParameters, "GET");
	}

	public BsSpider(String url, List<NameValuePair> requestParameters,
			String postType) throws Exception {
		this(url, requestParameters, postType, "default");
	}

	public BsSpider(String url, List<NameValuePair> requestParameters,
			String postType, String encoding) {
		this(url, requestParameters, postType, encoding, null);

	}
	
	public BsSpider(String url, List<NameValuePair> requestParameters,
			String postType, String encoding,
			HashMap<String, List<Cookie>> cookies) {
		this(url, requestParameters, postType, encoding, cookies, null,null);

	}
	
	public BsSpider(String url, List<NameValuePair> requestParameters,
			String postType, String encoding,
			HashMap<String, List<Cookie>> cookies,
			DefaultCredentialsProvider credentialsProvider,
			HashMap<String, HttpState> mapState){
		this(url,requestParameters,postType,encoding,cookies,credentialsProvider,mapState,null,null);
	}

	/**
	 * Parses a raw "a=1&b=2" style parameter string into name/value pairs through
	 * NameValuePair.toNameValuePairList and passes no credentials provider.
	 */
	public BsSpider(String url, String strParameters, String postType,
			String encoding, HashMap<String, List<Cookie>> cookies,
			HashMap<String, HttpState> mapState, String referer, String currentMdpConfigPath)
			{
		this(url,NameValuePair.toNameValuePairList(strParameters),postType,encoding,cookies,null,mapState,referer, currentMdpConfigPath);
	}

	
	//构造方法
	
	public BsSpider(String url, List<NameValuePair> requestParameters,
			String postType, String encoding,
			HashMap<String, List<Cookie>> cookies,
			DefaultCredentialsProvider credentialsProvider,
			HashMap<String, HttpState> mapState, String referer, String currentMdpConfigPath) {
		// The config path has to be set before TransferConfig is built, because the path is passed
		// to it through getCurrentMdpConfigPath.
		if(StringUtils.isNotEmpty(currentMdpConfigPath))
		{
			this.currentMdpConfigPath = currentMdpConfigPath;
		}
		if (cookies != null) {
			this.cookies = cookies;
		}
		if (this.cookies == null) {
			this.cookies = new HashMap<String, List<Cookie>>();
		}
		if (credentialsProvider != null) {
			_credentialsProvider = credentialsProvider;
		}
		if (mapState != null && mapState.size() > 0) {
			this.mapState = mapState;
		}
		if (referer != null) {
			this.referer = referer;
		}
		this.transferConfig = new TransferConfig(url, requestParameters,
				postType, encoding, this.getCurrentMdpConfigPath());
		this.charset = transferConfig.getEncoding();
	}

	/**
	 * 接受输入流的构造方法
	 * 
	 * @param stream
	 * @throws Exception
	 */
	public BsSpider(InputStream stream) throws Exception {
		this(stream,
				"default");
	}

	public BsSpider(InputStream in, String encoding)
			throws Exception {
		// The base URL is used only to resolve relative links; no request is ever sent for a
		// stream-built spider.
		this(in, encoding,
				"http://localhost/");
	}

	/**
	 * Marks the instance as stream-based, so Transfer skips HttpWebRequest and works on this
	 * preloaded response. The status is set to -1 and the content is decoded at once into
	 * _content.
	 */
	public BsSpider(InputStream in, String charset, String baseurl)
			throws Exception {
		isStream = true;
		this.transferConfig = new TransferConfig(baseurl, null, null, charset, getCurrentMdpConfigPath());
		this.charset = transferConfig.getEncoding();
		_webResponse = new HttpWebResponse(in, null, -1, "", 0, transferConfig);
		_content = _webResponse.getContentAsString(charset);
	}

	/**
	 * Byte-array version of the stream constructor, with the same stream flag and eager decoding
	 * into _content.
	 */
	public BsSpider(byte[] data, String charset, String baseurl)
			throws Exception {
		isStream = true;
		this.transferConfig = new TransferConfig(baseurl, null, null, charset, getCurrentMdpConfigPath());
		this.charset = transferConfig.getEncoding();
		_webResponse = new HttpWebResponse(data, transferConfig);
		_content = _webResponse.getContentAsString(charset);
	}

	/**
	 * Runs one HTTP exchange for the current transferConfig. On the normal path it leaves the
	 * result in _webResponse; on problems it leaves an error message in the config or timeout HTML
	 * in _content. Retries and redirects re-enter this method recursively, so one call can issue
	 * several requests in a row.
	 */
	private void HttpWebRequest() throws IOException {
		System.currentTimeMillis();


		// 1.添加log4j appender
		initLog4jAppender();

		// 2.交换URL
		URL url = transferConfig.getURL();
		// A missing URL is reported through the config's error message, which Transfer checks
		// after this method returns.
		if (url == null) {
			// 数据异常
			transferConfig.setErrorMsg("请求地址不能为空");
			return;
		}
		if (!DhServerNameUtils.isCloud && !StringUtil.startsWith(transferConfig.getUrl(),"http"))
		{
			transferConfig.setErrorMsg(StringUtils.subStringBefore("",0));
			return;
		}
		// With skipUrl set, no request is made and _webResponse stays as it was. Transfer then
		// builds an empty response object in its place.
		if(transferConfig.isSkipUrl())
		{
			if (GlobalConfiguration.getConfiguration().isDebug())
			{
				log.debug("跳过请求,直接输出!");
			}
			return;
		}
		Protocol myhttps = null;
		// Protocol.registerProtocol sets a global registry for the "https" scheme. The socket
		// factory chosen here therefore also applies to other HttpClient users in the same JVM
		// until it is registered again.
		if (transferConfig.getURL().getProtocol().equalsIgnoreCase("https")) {

			SSL ssl = transferConfig.getSsl();


			// Two-way SSL is used only when the auth type is "double" and both store locations are
			// set. In every other case a plain SSLProtocolSocketFactory on port 443 is used.
			if (ssl != null
					&& ssl.getAuthType().equalsIgnoreCase("double")
					&& StringUtils.isNotEmpty(ssl.getKeystoreUrl())
					&& StringUtils.isNotEmpty(ssl.getTruststoreUrl())) {
				try {
					// A store location without a scheme is treated as a local file. For example
					// "/conf/ks.jks" becomes "file:/conf/ks.jks", so new URL() can open it.
					if(!Pattern.matches("^(http|https|ftp|file)://(.*)", ssl.getKeystoreUrl()))
					{
						ssl.setKeystoreUrl("file:"+ssl.getKeystoreUrl());
					}
					if(!Pattern.matches("^(http|https|ftp|file)://(.*)", ssl.getTruststoreUrl()))
					{
						ssl.setTruststoreUrl("file:"+ssl.getTruststoreUrl());
					}

					myhttps = new Protocol(
							"https",
							new AuthSSLProtocolSocketFactory(new URL(ssl
									.getKeystoreUrl()), ssl.getKeystorePass(),
									new URL(ssl.getTruststoreUrl()), ssl
											.getTruststorePass(), ssl
											.getKeystoreType(), ssl
											.getTruststoreType()), 443);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

			} else {

				myhttps = new Protocol("https", new SSLProtocolSocketFactory(), 443);
			}
			Protocol.registerProtocol("https", myhttps);

		}

		// A new HttpClient is created per request, but all clients share the static
		// connectionManager pool.
		HttpClient httpClient = new HttpClient(connectionManager);
		
		httpClient.getParams().setAuthenticationPreemptive(transferConfig.isAuthenticationPreemptive());
		// Sends the host name without the port as the virtual host.
		httpClient.getParams().setVirtualHost(transferConfig.getURL().getHost());
		// Sets proxy credentials on the client state; createHostConfiguration also sets the proxy
		// on the host configuration used to run the request.
		if (transferConfig.getProxy() != null) {
			String proxyip = transferConfig.getProxy().getProxyHost();
			int proxyport = transferConfig.getProxy().getProxyPort();
			httpClient.getHostConfiguration().setProxy(proxyip, proxyport);

			Credentials defaultcreds = new UsernamePasswordCredentials(
					transferConfig.getProxy().getUsername(), transferConfig.getProxy()
							.getPassword());
			httpClient.getState().setProxyCredentials(
					new AuthScope(proxyip, proxyport, null), defaultcreds);

		}
		// With configured credentials, a fresh state carrying them is built and stored in
		// mapState, replacing any earlier state for the same host and port key.
		if (transferConfig.getCredentials() != null) {
			log.debug("Windows Auth: true");
			MyCredentials credentials = transferConfig.getCredentials();
			String authUsername = credentials.getUsername();
			String authPassword = credentials.getPassword();
			HashMap<String, Object> hmParams = new HashMap<String, Object>();
			hmParams.put("username", username);
			hmParams.put("password", password);
			// Any credential containing "{" goes through SpiderUtil.ReplaceLoginParameter, using
			// this instance's username and password fields as the values.
			if (authUsername.indexOf("{")> -1) {
				authUsername = SpiderUtil.ReplaceLoginParameter(authUsername,
						hmParams);
			}
			if (authPassword.indexOf("{") > -1) {
				authPassword = SpiderUtil.ReplaceLoginParameter(authPassword,
						hmParams);
			}
			// NTLM credentials carry the URL host and the configured domain. The auth scheme
			// priority list is limited to NTLM so HttpClient does not try another scheme first.
			if (credentials.getAuthPolicy().equalsIgnoreCase("NTLM")) {
				httpClient.getState().setCredentials(new AuthScope(transferConfig.getURL().getHost(),transferConfig.getURL().getPort(),AuthScope.ANY_REALM), new NTCredentials(authUsername, authPassword,transferConfig.getURL().getHost(),transferConfig.getCredentials().getDomain()));

				List<String> authPrefs = new ArrayList<String>(1);
				authPrefs.add("NTLM");
				httpClient.getParams().setParameter("http.auth.scheme-priority", authPrefs);
				httpClient.getParams().setParameter("http.auth.scheme-priority", authPrefs);


				if(mapState.containsKey(getHttpStateKey()))
				{
					mapState.remove(getHttpStateKey());
				}
				mapState.put(getHttpStateKey(), httpClient.getState());
			} else {

				// Any policy other than NTLM is sent as plain username/password credentials, with
				// Digest as the only preferred scheme.
				List<String> authPrefs = new ArrayList<String>(1);
				authPrefs.add("Digest");
				httpClient.getParams().setParameter("http.auth.scheme-priority", authPrefs);

				httpClient.getState().setCredentials(new AuthScope(transferConfig.getURL().getHost(),transferConfig.getURL().getPort(),null),new UsernamePasswordCredentials(authUsername,authPassword));
				if(mapState.containsKey(getHttpStateKey()))
				{
					mapState.remove(getHttpStateKey());
				}
				mapState.put(getHttpStateKey(), httpClient.getState());

			}

		} else {
			// Without configured credentials, a state cached in mapState for this host and port is
			// reused, so an authenticated session set up earlier carries over to this request.
			if (mapState!=null && mapState.containsKey(getHttpStateKey()) && mapState.get(getHttpStateKey())!=null) {
				log.debug("找到缓存的Key,并且使用!");
				httpClient.setState(mapState.get(getHttpStateKey()));
			}	
		}

		// The method is built before the try block, so if makeHttpMethod throws, nothing needs
		// releasing. Once inside the try, the finally block releases this method's connection.
		HttpMethodBase httpMethod = makeHttpMethod();
		try {
			
			HostConfiguration hostConfiguration = createHostConfiguration(transferConfig);

			// Only cookies whose domain matches the host and which pass CookieUtil.ValidateCookie
			// against the URL are put on the client state.
			if (cookies != null) {
				List<Cookie> currCookies = CookieUtil.getCookiesByDomain(transferConfig.getURL()
						.getHost(), cookies);
				if (currCookies != null) {
					for (Cookie cookie : currCookies) {
						if (CookieUtil.ValidateCookie(cookie,
								transferConfig.getURL())) {
							httpClient.getState().addCookie(cookie);
						}
					}
				}
			}

			long startTime = System.currentTimeMillis();
			// The host configuration sets the target host and proxy; the method itself carries
			// only the path and query.
			int responseCode = httpClient.executeMethod(hostConfiguration,httpMethod);
			statusCode = responseCode;
			long endTime = System.currentTimeMillis();

			// This may recurse into HttpWebRequest for redirects, so when it returns,
			// transferConfig and _webResponse can belong to a later URL.
			createWebResponse(responseCode, httpMethod, endTime - startTime);

			if (GlobalConfiguration.getConfiguration().isDebug()) {
				System.out.println("\r\n");
			}

			return;
		} catch (HttpException e) {
			// HttpException is caught before the other IOException subclasses and is rethrown
			// unchecked, so it escapes Transfer, whose catch only covers IOException.
			throw new RuntimeException("HTTP Error: " + e.getMessage(), e);
		} catch (ConnectTimeoutException e) {
			// Timeouts and socket errors retry by calling this method again. With a retry count of
			// 2, attempts 1 and 2 fail and retry (counter at 1 and 2), and the third failure makes
			// the counter 3, which exceeds 2 and sets the timeout HTML. That is at most three
			// attempts. The counter is shared by later redirects and frames on the same instance.
			currentRetryCount++;
			if (currentRetryCount > transferConfig.getRetryCount()) {
				_content = "<html><body>连接客户系统超时！</body></html>";
				return;
			}
			HttpWebRequest();
		} catch (SocketException e) {
			currentRetryCount++;
			if (currentRetryCount > transferConfig.getRetryCount()) {
				_content = "<html><body>连接客户系统超时！</body></html>";
				return;
			}
			HttpWebRequest();
		} finally {
			// The finally block runs after any recursive retry returns, so the failed method's
			// connection stays held during the retry.
			onReleaseConnection(httpMethod);
		}

	}

	/**
	 * 当前重试次数
	 */
	private int currentRetryCount = 0;

	/**
	 * Key used by getHttpStateKey when there is no config or URL to build a host and port key
	 * from.
	 */
	public static final String DEFAULT_HTTPSTATE_KEY = "PUBLICKEY";

	/**
	 * 交换释放链接
	 */
	protected void onReleaseConnection(HttpMethodBase httpMethod) {
		// Protected so a subclass can change how connections are released after each exchange.
		httpMethod.releaseConnection();
	}


	/**
	 * 创建 HTTP 方法.
	 * 
	 * <p>
	 * 获取 url 的路径和查询字符串,设置请求头和参数.
	 * </p>
	 * 
	 * @return 返回设置好的 HTTP 方法
	 * @throws IOException
	 *             如果发生了 IO 错误
	 */
	private HttpMethodBase makeHttpMethod() throws IOException {
		// Get the URL to be fetched. Urls can have paths, segments, and query
		// strings. These may need to be translated.
		URL url = transferConfig.getURL();
		// Path and query are taken from the config URL here. They are encoded separately below and
		// passed to the method, while the host comes from createHostConfiguration.
		String path = url.getPath();
		String queryString = url.getQuery();

		if (path.length() == 0) {
			path = "/";
		} else if (path.startsWith("//")) {
			path = "//" + path;
		}

		// Path encoding happens before the marker below is replaced, so the "%" put back
		// afterwards is not escaped by EncodingUtils.codePath.
		if (transferConfig.isEncodeUrlPath()) {
			path = EncodingUtils.codePath(path, "encode", transferConfig.getEncoding());
		}
		// Every occurrence of the "__dh_yesun_jinghao__" marker in the path and query becomes a
		// literal "%".
		path = path.replace("__dh_yesun_jinghao__", "%");
		if (queryString != null) {
			queryString = queryString.replace("__dh_yesun_jinghao__", "%");
		}
		// Create the method, using the method type, encoded URL and parameters.
		transferConfig.reventURL();
		// createHttpMethod throws IllegalStateException for an unknown verb, and that exception
		// propagates out of HttpWebRequest.
		HttpMethodBase httpMethod = createHttpMethod(transferConfig.getHttpMethod(), path);

		// Authentication, redirect following, socket timeout and cookie policy all come from the
		// config. HttpClient's own redirect handling is separate from the manual 3xx handling in
		// createWebResponse.
		httpMethod.setDoAuthentication(transferConfig.isDoAuthentication());
		httpMethod.setFollowRedirects(transferConfig.isFollowRedirects());
		httpMethod.getParams().setHttpElementCharset(charset);
		httpMethod.getParams().setSoTimeout(transferConfig.getTimeout());
		httpMethod.getParams().setCookiePolicy(transferConfig.getCookiePolicy());
		// With this HttpClient parameter set, all cookies go in one Cookie header instead of one
		// header per cookie.
		if(transferConfig.isSingleCookieHeader()) {
			httpMethod.getParams().setParameter("http.protocol.single-cookie-header", new Boolean(true));
		}
		

		// 设置方法的参数

		httpMethod.setRequestHeader("Accept",
				"image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-ms-application, application/x-ms-xbap, application/vnd.ms-xpsdocument, application/xaml+xml, application/x-silverlight-2-b2, application/x-silverlight, */*");
		httpMethod.setRequestHeader("Accept-Language", "zh-CN");
		httpMethod.setRequestHeader("UA-CPU", "x86");
		httpMethod.setRequestHeader("Connection", "Keep-Alive");
		httpMethod.setRequestHeader("Cache-Control", "no-cache");
		httpMethod.setRequestHeader("User-Agent", transferConfig.getDefaultUserAgent());
		httpMethod.setRequestHeader("Accept-Encoding", "gzip, deflate");
		if (transferConfig.getURL().getPort() > -1) {
			httpMethod.setRequestHeader("Host", transferConfig.getURL().getHost() + ":"
					+ transferConfig.getURL().getPort());
		} else {

			httpMethod.setRequestHeader("Host", transferConfig.getURL().getHost());
		}

		if (StringUtils.isNotEmpty(referer)) {
			httpMethod.setRequestHeader("Referer", referer);
		}
		
		// Matched without regard to case. Further down, "WWW" together with a PostMethod selects
		// the form-encoding branch.
		if (transferConfig.getEnctype().equalsIgnoreCase("www")) {
			httpMethod.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
		} 
		// Configured headers are written after the defaults, and setRequestHeader replaces headers
		// of the same name, so the config can override any default above, including Host and
		// User-Agent.
		if(transferConfig.getHttpHeader()!= null){
			writeRequestHeadersToHttpMethod(httpMethod, transferConfig.getHttpHeader());
		}
		// The transcript is written before the body is attached, so Content-Type headers set later
		// in the entity branches are not recorded in sbHttp.
		printRequestHeader(httpMethod);
		if (GlobalConfiguration.getConfiguration().isDebug()) {
			log.debug("Enctype:" + transferConfig.getEnctype());
		}
		// Cookies are only described here, for debug output and the transcript. The real cookies
		// are added to the client state in HttpWebRequest. Names and values are appended only in
		// debug mode with a single Cookie header.
		StringBuffer sbCookie = new StringBuffer();
		if (transferConfig.isSingleCookieHeader()) {
			sbCookie.append("Cookie: ");
		}
		if (cookies != null) {
			List<Cookie> currCookies = CookieUtil.getCookiesByDomain(transferConfig.getURL()
					.getHost(), cookies);
			if (currCookies != null) {

				for (Cookie cookie : currCookies) {
					if (CookieUtil.ValidateCookie(cookie,
							transferConfig.getURL())) {
						if (GlobalConfiguration.getConfiguration().isDebug()) {
							if (transferConfig.isSingleCookieHeader()) {
								sbCookie.append(cookie.getName()).append("=")
										.append(cookie.getValue()).append(";");
							} else {
								log.debug("Cookie: " + cookie.getName() + "="
										+ cookie.getValue());
							}

						}
					}
				}
			}
		}
		if (transferConfig.getCredentials() != null) {
			log.debug("CredentialsProvider: true");
			MyCredentials credentials = transferConfig.getCredentials();
			String authUsername = credentials.getUsername();
			String authPassword = credentials.getPassword();
			HashMap<String, Object> hmParams = new HashMap<String, Object>();
			hmParams.put("username", username);
			hmParams.put("password", password);
			if (authUsername.indexOf("{")> -1) {
				authUsername = SpiderUtil.ReplaceLoginParameter(authUsername,
						hmParams);
			}
			if (authPassword.indexOf("{") > -1) {
				authPassword = SpiderUtil.ReplaceLoginParameter(authPassword,
						hmParams);
			}
		}
		Proxy proxy = transferConfig.getProxy();
		if (GlobalConfiguration.getConfiguration().isDebug() && transferConfig.isSingleCookieHeader()) {

			log.debug(sbCookie.toString() + "\r\n");
		}
		// Appended whether or not debug is on; outside debug it adds only the "Cookie: " prefix,
		// or an empty line.
		sbHttp.append(sbCookie.toString() + "\r\n");
		// 非实体请求把参数放入查询串, 否则放入请求体
		if (!(httpMethod instanceof EntityEnclosingMethod)) {
			// For methods without a body (GET, DELETE, OPTIONS, HEAD, TRACE), a non-empty
			// parameter list replaces the URL's own query string completely. Otherwise the URL
			// query is re-encoded and kept.
			if (transferConfig.getRequestParameters().isEmpty()) {
				if (StringUtils.isNotEmpty(queryString)) {
					if (transferConfig.isEncodeUrlQuery()) {
						queryString = EncodingUtils.doFormUrlEncode(queryString,
								transferConfig.getEncoding());
						httpMethod.setQueryString(queryString);
					} else {
						queryString = EncodingUtils.codeQuery(queryString, "encode",
								transferConfig.getEncoding());
						httpMethod.setQueryString(queryString);
					}

				}
			} else {
				// When the body is not to be encoded, the prepared requestBody string is used as
				// the query after codeQuery, instead of rebuilding it from the pairs.
				if (!transferConfig.isEncodeRequestBody()) {
					// 不需要编码请求参数,直接传入处理后的requestBody
					String requestBody = transferConfig.getRequestBody();
					requestBody = EncodingUtils
							.codeQuery(requestBody, "encode", transferConfig.getEncoding());
					httpMethod.setQueryString(requestBody);

				} else {
					// The pairs are always encoded as UTF-8 here, whatever encoding is configured.
					List<NameValuePair> requestParameters = transferConfig.getRequestParameters();
					httpMethod.setQueryString(NameValuePair.toHttpClient(requestParameters, "UTF-8"));

				}

			}

		} else {
			// Entity methods (POST and PUT) keep the URL's query on the request line and put the
			// parameters in the body, using the configured content charset.
			EntityEnclosingMethod method = (EntityEnclosingMethod) httpMethod;
			method.getParams().setContentCharset(transferConfig.getEncoding());
			
			if (StringUtils.isNotEmpty(queryString)) {
				if (transferConfig.isEncodeUrlQuery()) {
					queryString = EncodingUtils.doFormUrlEncode(queryString,
							transferConfig.getEncoding());
					method.setQueryString(queryString);
				} else {
					queryString = EncodingUtils.codeQuery(queryString, "encode",
							transferConfig.getEncoding());
					method.setQueryString(queryString);
				}
			}
			// These enctypes send requestBody as one string entity. If requestBody is null, no
			// entity is set at all.
			if (transferConfig.getEnctype().equalsIgnoreCase("TEXT")
					|| transferConfig.getEnctype().equalsIgnoreCase("STRING")
					|| transferConfig.getEnctype().equalsIgnoreCase("DWR")
					|| transferConfig.getEnctype().equalsIgnoreCase("XML")
					|| transferConfig.getEnctype().equalsIgnoreCase(
							"IWEBOFFICE")) {
				if (transferConfig.getRequestBody() != null) {
					String body = "";// body content

					String charset = transferConfig.getEncoding();
					// For DWR, the body is rebuilt through getRequestBodyWithOutAnd from the same
					// requestBody.
					if (transferConfig.getEnctype().equalsIgnoreCase("DWR")) {
						// 调用DWR,处理参数传递不同
						body = transferConfig
								.getRequestBodyWithOutAnd(transferConfig
										.getRequestBody());
					} else if (transferConfig.getEnctype().equalsIgnoreCase(
							"iweboffice")) {

						// Each named value is encoded with iWebOfficeActiveX using the configured
						// key. An unnamed pair is appended raw, and every pair is followed by "&".
						String base64key = transferConfig.getiWebOfficeKey();
						StringBuffer sb = new StringBuffer();
						iWebOfficeActiveX iweboffice = new iWebOfficeActiveX(
								base64key);
						for (NameValuePair pair : transferConfig.getRequestParameters()) {

							if (StringUtils.isNotEmpty(pair.getName())) {
								sb.append(pair.getName()).append("=").append(
										iweboffice.encode(pair.getValue()));
							} else {
								sb.append(pair.getValue());
							}
							sb.append("&");
						}
						String params = sb.toString();

						// Every "&" becomes CRLF, including any "&" inside an encoded value or a
						// raw unnamed pair. For example "a=X&" becomes "a=X\r\n".
						params = params.replace("&", "\r\n");

						// The header holds four FormatHead fields: the protocol label, the
						// parameter text length, and two zeros. For "a=X\r\n" the length field is
						// "5", which is a character count, not a byte count.
						String headString = SpiderUtil.FormatHead("DBSTEP V3.0")
								+ SpiderUtil.FormatHead(String.valueOf(params
										.length()))
								+ SpiderUtil.FormatHead("0")
								+ SpiderUtil.FormatHead("0");

						body = headString + params;
					} else {

						body = transferConfig.getRequestBody();
					}
					// Only XML and TEXT get an explicit Content-Type here. STRING, DWR and
					// IWEBOFFICE pass a null content type to the entity.
					if (transferConfig.getEnctype().equalsIgnoreCase("XML")) {
						httpMethod.setRequestHeader("Content-Type",
								"text/xml");
					} else if (transferConfig.getEnctype().equalsIgnoreCase(
							"TEXT")) {
						httpMethod.setRequestHeader("Content-Type",
								"text/plain");
					}
					// The local charset shadows the field and is the configured encoding, not the
					// possibly "default" charset used by the method parameters.
					method.setRequestEntity(new StringRequestEntity(body, null, charset));
					if (GlobalConfiguration.getConfiguration().isDebug()) {
						log.debug(body);
					}
				}
			} else {
				// This branch is taken unless the enctype is WWW and the method is a PostMethod. A
				// PUT with WWW therefore falls into the raw-body path below.
				if (!transferConfig.getEnctype().equalsIgnoreCase("WWW") || !(method instanceof PostMethod)) {
					// The prefix is removed to get the form field name. For example
					// "dh_fileset_attach" gives a file part named "attach", and "dh_sign_seal"
					// gives one named "seal".
					if (transferConfig.getEnctype().equalsIgnoreCase("MULTIPART")) {
						// multipart/form-data 方式,文件参数以 dh_fileset_ 或 dh_sign_ 开头
						List<PartBase> partList = new ArrayList<PartBase>();
						for (NameValuePair pair : transferConfig.getRequestParameters()) {
							PartBase newPart = null;
							String name = pair.getName();
							String value = pair.getValue();
							if (pair.getName().startsWith("dh_fileset_") || pair.getName().startsWith("dh_sign_")) {
								String file = "";
								if (pair.getName().startsWith("dh_fileset_")) {
									file = name.substring(name.indexOf("dh_fileset_") + "dh_fileset_".length());
								} else if (pair.getName().startsWith("dh_sign_")) {
									file = name.substring(name.indexOf("dh_sign_") + "dh_sign_".length());
								}
								String fileAbsolutePath = "";
								// The value may name several paths separated by "|", and each goes
								// through the loop below. FormDataFilePart settings are looked up
								// by the stripped field name, with defaults when none is
								// configured.
								String[] pathArray = value.split("\\|");
								FormDataFilePart formDataFilePart = null;
								for (String filePath : pathArray) {
									formDataFilePart = transferConfig.getFilePart(file);
									if (formDataFilePart == null) {
										formDataFilePart = new FormDataFilePart();
									}
									File targetFile = null;
									// In cloud mode with Hadoop enabled, files are resolved
									// through HadoopUtils instead of the local file system.
									if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {
										targetFile = HadoopUtils.getFile(filePath);
									} else {
										targetFile = new File(filePath);
									}
									// A path rejected by FormDataFilePart.validateFile is logged
									// when it is non-empty and then treated like a missing file.
									if (!FormDataFilePart.validateFile(filePath)) {
										if (StringUtils.isNotEmpty(filePath)) {
											log.error(LocaleUtils.mdp_Resources_15 + "：" + filePath);
										}
										targetFile = null;
									}
									// A missing or rejected file still produces a part, with an
									// empty filename and no file, so the field is always present
									// in the form.
									if (targetFile != null && targetFile.exists()) {
										try {
											// The filename sent depends on the filename type:
											// absolute sends the full path, relative sends just
											// the name, and windows rewrites the path. Any other
											// type falls back to the absolute path.
											if (formDataFilePart.getFilenameType() == FormDataFilePart.FilenameType.absolute) {
												newPart = new MyFilePart(file, targetFile.getAbsolutePath(), targetFile,
														transferConfig.getEncoding());
											} else if (formDataFilePart.getFilenameType() == FormDataFilePart.FilenameType.relative) {
												newPart = new MyFilePart(file, targetFile.getName(), targetFile,
														transferConfig.getEncoding());
											} else if (formDataFilePart.getFilenameType() == FormDataFilePart.FilenameType.windows) {
												// Slashes become backslashes, and "d:" is prepended
												// unless a drive colon already sits at index 1. For
												// example "/tmp/a.txt" becomes "d:\tmp\a.txt", while
												// "C:\a.txt" is kept.
												String filename = targetFile.getAbsolutePath().replace("/", "\\");
												if (filename.indexOf(":\\") != 1) {
													filename = "d:" + filename;
												}
												newPart = new MyFilePart(file, filename, targetFile,
														transferConfig.getEncoding());
											} else {
												newPart = new MyFilePart(file, targetFile.getAbsolutePath(), targetFile,
														transferConfig.getEncoding());
											}
											// Charset, content type (from the file name) and
											// transfer encoding of the part come from the
											// FormDataFilePart settings.
											newPart.setCharSet(formDataFilePart.getCharset());
											newPart.setContentType(formDataFilePart.getContentType(targetFile.getName()));
											newPart.setTransferEncoding(formDataFilePart.getTransferEncoding());
											fileAbsolutePath = targetFile.getAbsolutePath();
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										}
									} else {
										try {
											newPart = new MyFilePart(file, "", null, transferConfig.getEncoding());
											newPart.setCharSet(formDataFilePart.getCharset());
											newPart.setContentType(formDataFilePart.getContentType(""));
											newPart.setTransferEncoding(formDataFilePart.getTransferEncoding());
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										}
									}
									if (GlobalConfiguration.getConfiguration().isDebug()) {
										if (StringUtils.isNotEmpty(transferConfig.getBoundary())) {
											log.debug(transferConfig.getBoundary());
										} else {
											log.debug("---------------------------7ddigitheaven");
										}
										if (formDataFilePart.getFilenameType() == FormDataFilePart.FilenameType.relative) {
											if (StringUtils.isNotEmpty(fileAbsolutePath)) {
												File f = null;
												if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {
													f = HadoopUtils.getFile(fileAbsolutePath);
												} else {
													f = new File(fileAbsolutePath);
												}
												if (f != null && f.exists()) {
													fileAbsolutePath = f.getName();
												}
												f = null;
											} else {
												fileAbsolutePath = "";
											}
										}
										log.debug("Content-Disposition: form-data; name=\"" + file
												+ "\"; filename=\"" + fileAbsolutePath + "\"");
										log.debug("");
										log.debug("[" + LocaleUtils.mdp_Resources_16 + "]");
									}
									// The transcript records a placeholder label instead of the
									// file bytes. It uses the configured boundary, or the fixed
									// default string when none is set.
									if (StringUtils.isNotEmpty(transferConfig.getBoundary())) {
										sbHttp.append(transferConfig.getBoundary());
									} else {
										sbHttp.append("---------------------------7ddigitheaven");
									}
									sbHttp.append("\r\nContent-Disposition: form-data; name=\"" + file
											+ "\"; filename=\"" + fileAbsolutePath + "\"" + "\r\n\r\n"
											+ "[" + LocaleUtils.mdp_Resources_16 + "]" + "\r\n");
								}
							} else {
								// Names and values are encoded only when body encoding is enabled;
								// otherwise they are sent exactly as given.
								if (transferConfig.isEncodeRequestBody()) {
									name = EncodingUtils.codeParameter(name, "encode", transferConfig.getEncoding());
									value = EncodingUtils.codeParameter(value, "encode", transferConfig.getEncoding());
								}
								newPart = new StringPart(name, value, transferConfig.getEncoding());
								// Clearing these fields leaves out the Content-Type and
								// Content-Transfer-Encoding headers of the part, so only the
								// disposition header is sent.
								newPart.setTransferEncoding(null);
								newPart.setContentType(null);
								if (GlobalConfiguration.getConfiguration().isDebug()) {
									if (StringUtils.isNotEmpty(transferConfig.getBoundary())) {
										log.debug(transferConfig.getBoundary());
									} else {
										log.debug("---------------------------7ddigitheaven");
									}
									log.debug("Content-Disposition: form-data; name=\"" + name + "\"");
									log.debug("");
									log.debug(value);
								}
								if (StringUtils.isNotEmpty(transferConfig.getBoundary())) {
									sbHttp.append(transferConfig.getBoundary());
								} else {
									sbHttp.append("---------------------------7ddigitheaven");
								}
								sbHttp.append("\r\nContent-Disposition: form-data; name=\"" + name
										+ "\"; \r\n\r\n" + value + "\r\n");
							}
							if (newPart != null) {
								partList.add(newPart);
							}
						}
						// The list is copied into the array type that MultipartRequestEntity
						// expects.
						Part[] parts = new Part[partList.size()];
						parts = partList.toArray(parts);
						if (StringUtils.isNotEmpty(transferConfig.getBoundary())) {
							log.debug(transferConfig.getBoundary() + "--");
						} else {
							log.debug("---------------------------7ddigitheaven--");
						}
						if (StringUtils.isNotEmpty(transferConfig.getBoundary())) {
							sbHttp.append(transferConfig.getBoundary() + "--\r\n");
						} else {
							sbHttp.append("---------------------------7ddigitheaven--\r\n");
						}
						// The entity reads its parameters from the method's params object. With a
						// custom boundary, the boundary is put into those params and no
						// Content-Type is set here; otherwise the Content-Type header is taken
						// from the entity, including the boundary it generated.
						MultipartRequestEntity entity = new MultipartRequestEntity(parts, method.getParams());
						if (StringUtils.isNotEmpty(transferConfig.getBoundary())) {
							method.getParams().setParameter("http.method.multipart.boundary", transferConfig.getBoundary());
						} else {
							method.setRequestHeader("Content-Type", entity.getContentType());
						}
						method.setRequestEntity(entity);
					} else {
						// For any other enctype, requestBody is sent raw, using the "Content-type"
						// value (exact map key) from the configured headers.
						String body = transferConfig.getRequestBody();
						if (body != null) {
							String contentType = transferConfig
									.getHttpHeader().get("Content-type");
							String charset = transferConfig.getEncoding();
							method.setRequestEntity(new StringRequestEntity(body,
									contentType, charset));
							if (GlobalConfiguration.getConfiguration().isDebug()) {
								log.debug(body);
							}
						}
					}
				} else {
					// POST with the WWW enctype, that is a classic form post.
					PostMethod postMethod = (PostMethod)httpMethod;
					List<NameValuePair> requestParameters = transferConfig.getRequestParameters();
					// When body encoding is off, the prepared requestBody string is sent only if
					// it is non-empty, using this instance's charset.
					if(!transferConfig.isEncodeRequestBody()){
						//不需要编码请求参数,直接传入处理后的requestBody
						if (StringUtils.isNotEmpty(transferConfig.getRequestBody())) {
							postMethod.setRequestEntity(new StringRequestEntity(transferConfig.getRequestBody(), null,this.charset));
						}
					} else {
						// Pairs are form-encoded with the method's request charset and set as the
						// body.
						postMethod.setRequestBody(NameValuePair.toHttpClient(requestParameters, postMethod.getRequestCharSet()));
					}
					
					if (GlobalConfiguration.getConfiguration().isDebug()) {
						log.debug(transferConfig.getRequestBody());
					}
				}

			}

		}

		if (GlobalConfiguration.getConfiguration().isDebug()) {
			System.out.println("");
		}
		return httpMethod;

	}

	/**
	 * 引入请求头信息.
	 * <p>
	 * <CODE>writeRequestHeadersToHttpMethod</CODE> 添加请求头到<CODE>httpMethod</CODE>.
	 * 
	 * @param httpMethod
	 *            在哪添加请求头.
	 * @param requestHeaders
	 *            要添加的请求头.
	 */
	private static void writeRequestHeadersToHttpMethod(
			HttpMethod httpMethod, Map<String, String> requestHeaders) {
	
		// Holds the map's lock while iterating, so the header map is not changed by other code
		// synchronizing on it during the copy.
		synchronized (requestHeaders) {
			for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
				httpMethod.setRequestHeader(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Creates the <CODE>HostConfiguration</CODE> necessary to execute a
	 * method.
	 * 
	 * <p>
	 * This method checks if the proxy is enabled and configure it.
	 * </p>
	 * 
	 * @param transferConfig
	 *            The configuration of the resource which we are requesting.
	 * @return The <CODE>HostConfiguration</CODE> used for this request.
	 * @exception IOException
	 *                if any error occur.
	 */
	private static HostConfiguration createHostConfiguration(
			TransferConfig transferConfig) throws IOException {
		// Builds the target host, and the proxy if configured, that executeMethod uses in place of
		// the host from the method's path.
		HostConfiguration hostConfiguration = new HostConfiguration();

		URL url = transferConfig.getURL();

		URI uri;
		try {
			// The false flag tells HttpClient the string is not yet escaped. A malformed URL is
			// reported as an IOException that carries the URL.
			uri = new URI(url.toExternalForm(), false);
		} catch (URIException e) {
			throw new IOException("Unable to create URI from URL: "
					+ url.toExternalForm());
		}
		hostConfiguration.setHost(uri);
		// Configure to get through the proxy, if required.
		if (transferConfig.getProxy() != null) {
			// Sets the same proxy that HttpWebRequest also puts on the client's own host
			// configuration.
			Proxy proxy = transferConfig.getProxy();
			String proxyHost = proxy.getProxyHost();
			int proxyPort = transferConfig.getProxy().getProxyPort();
			hostConfiguration.setProxy(proxyHost, proxyPort);
		}

		return hostConfiguration;

	}

	/**
	 * 创建相应的 HTTP 方法.
	 * 
	 * @param httpMethod
	 *            HTTP 请求方法 ( "GET" 或 "POST" 等)
	 * @param path
	 *            HTTP 请求的路径.
	 * @throws IllegalStateException
	 *             当 HTTP method 不被支持时.
	 */
	private static HttpMethodBase createHttpMethod(String httpMethod, String path) {
		// Matching ignores case, so "post" gives a PostMethod. A verb such as "PATCH" throws
		// IllegalStateException.
		Object o;
		if (httpMethod.equalsIgnoreCase("GET")) {
			o = new GetMethod(path);
		} else if (httpMethod.equalsIgnoreCase("POST")) {
			o = new PostMethod(path);
		} else if (httpMethod.equalsIgnoreCase("PUT")) {
			o = new PutMethod(path);
		} else if (httpMethod.equalsIgnoreCase("DELETE")) {
			o = new DeleteMethod(path);
		} else if (httpMethod.equalsIgnoreCase("OPTIONS")) {
			o = new OptionsMethod(path);
		} else if (httpMethod.equalsIgnoreCase("HEAD")) {
			o = new HeadMethod(path);
		} else if (httpMethod.equalsIgnoreCase("TRACE")) {
			o = new TraceMethod(path);
		} else {
			throw new IllegalStateException("不支持的请求方法: " + httpMethod);
		}
		return (HttpMethodBase) o;
	}

	/**
	 * 创建 <CODE>WebResponse</CODE> 对象.
	 * <p>
	 * createWebResponse 根据返回码处理 cookie、生成响应,并在需要时跟随跳转.
	 * 
	 * @param statusCode
	 *            HTTP 方法的状态码
	 * @param method
	 *            返回的 HTTP 方法
	 * @param loadTime
	 *            请求耗时
	 * @exception IOException
	 *                如果错误发生
	 */
	private void createWebResponse(int statusCode, HttpMethodBase method,
			long loadTime) throws IOException {

		// The method's own status text is used first, then the standard reason phrase. "Unknown
		// status code" is used only when neither exists.
		String statusMessage = method.getStatusText();
		if (statusMessage == null || statusMessage.length() == 0) {
			statusMessage = HttpStatus.getStatusText(statusCode);
		}
		if (statusMessage == null) {
			statusMessage = "Unknown status code";
		}

		// Cookies are stored before the redirect decision, so cookies set by a 302 response are
		// sent with the follow-up request.
		MdpUtil.HandleResponseCookie(method, cookies);

		if (GlobalConfiguration.getConfiguration().isDebug()) {
			log.debug("HTTP/"
					+ (transferConfig.isStrictMode() ? "1.1" : "1.0") + " "
					+ method.getStatusCode() + " " + method.getStatusText());
		}

		// The HTTP version label depends only on the config's strict mode; it is not read from the
		// actual response.
		sbHttp.append("\r\nHTTP/" + (transferConfig.isStrictMode() ? "1.1" : "1.0") + " "
				+ method.getStatusCode() + " " + method.getStatusText()
				+ "\r\n");

		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		for (Header header : method.getResponseHeaders()) {

			headers.add(new NameValuePair(header.getName(), header.getValue()));

			if (GlobalConfiguration.getConfiguration().isDebug()) {
				log.debug(header.getName() + ": " + header.getValue());
			}
			sbHttp.append(header.getName() + ": " + header.getValue() + "\r\n");

		}

		// Create the webResponse for this request
		_webResponse = new HttpWebResponse(method.getResponseBodyAsStream(),
				headers, statusCode, statusMessage, loadTime, transferConfig);

		// An error status marks the request as failed for logging, but processing goes on and the
		// error page is still converted.
		if (MdpLogsUtil.isErrorStatus(statusCode)) {
			note = "状态码异常";
			isSuc = 0;
		}
		// 3xx 跳转时取出 location 重新发送请求
		if ((statusCode == 302 || statusCode == 301 || statusCode == 303
				|| statusCode == 300 || statusCode == 307)
				&& redirectCount < ALLOW_REDIRECT_COUNT) {
			// A 300, 301, 302, 303 or 307 is followed only while fewer than ALLOW_REDIRECT_COUNT
			// (10) redirects have been made by this instance.
			redirectCount++;
			Header locationHeader = method.getResponseHeader("location");// 取出response Header中的location参数
			// The connection is released before the next request is issued, so the recursive call
			// can reuse a pooled connection.
			method.releaseConnection();
			String redirectUrl = locationHeader.getValue();
			// The Location value is decoded only when the config asks for it.
			if (transferConfig.isDecodeRedirectUrl()) {
				redirectUrl = HttpHelper.decode(redirectUrl);
			}
			if (MdpConfiguration.getConfiguration().isLogdebug()) {
				MdpLogsUtil
						.Log(userid, appid, username, branchId, enterpriseCode,
								branchName,
								(transferConfig.getHttpMethod()
										.equalsIgnoreCase("post") ? 1 : 0),
								transferConfig.getUrl(), charset, srcFile,
								executeTime, statusCode, Calendar
										.getInstance(), "自动跳转", 1);
			}
			// The pending dump list is dropped after the redirect hop has been logged.
			srcFile = null;
			// 替换dh转义后的路径
			redirectUrl = URLUtil
					.TransferUrl(redirectUrl, transferConfig.getUrl());
			// The URL being left becomes the Referer of the next request, and the relative
			// Location is resolved against it.
			referer = transferConfig.getUrl();
			// The new config is built from the URL alone, with no parameters and the default
			// encoding. Parameters, headers and other settings of the original request are not
			// carried over to the redirected request.
			transferConfig = new TransferConfig(redirectUrl, null, null,
					"default", getCurrentMdpConfigPath());
			// If the redirect target is refused by TransferConfig, an error document replaces the
			// output and no request is sent.
			if (StringUtils.isNotEmpty(transferConfig.getErrorMsg())) {
				note = "数据源不匹配";
				isSuc = 0;
				try {
					objXml = DocumentHelper
							.parseText(getServerMsg(transferConfig
									.getErrorMsg(), outputType));
					cacheContent = objXml.asXML();
				} catch (DocumentException e) {
					e.printStackTrace();
				}
				return;
			}

			// need to make a new request
			HttpWebRequest();
		} else {
			// With no redirect, the connection is released here after the response object has been
			// built from its body stream.
			method.releaseConnection();
			
				String contentType = DEFAULT_CONTENTTYPE;
				if (_webResponse.getContentType() != null) {
					contentType = _webResponse.getContentType();
				}
				// Only content that will be parsed is dumped to an html-response temp file;
				// downloads are not dumped.
				if (!isDownloadContentType(contentType,transferConfig.getParseType())) {
					// 下载内容不获取作为源代码
					srcFile = srcFile
							+ MdpUtil.createTempFile(_webResponse
									.getContentAsString(), "html-response-",
									".htm", getCurrentMdpConfigPath()
											+ File.separatorChar + "temp")
							+ ";";
				}


				// 配置强制重定向后根据设定自动跳转
				if (StringUtils.isNotEmpty(transferConfig.getRedirecturl())
						&& redirectCount < ALLOW_REDIRECT_COUNT) {
					// A redirect URL in the config is followed once the page has loaded, and it
					// counts against the same limit as HTTP redirects.
					redirectCount++;

					if (GlobalConfiguration.getConfiguration().isDebug()) {
						log.debug(LocaleUtils.mdp_Resources_17 + "："
								+ transferConfig.getRedirecturl());
					}
					if (MdpConfiguration.getConfiguration().isLogdebug()) {
						MdpLogsUtil
								.Log(userid, appid, username, branchId,
										enterpriseCode, branchName,
										(transferConfig.getHttpMethod()
												.equalsIgnoreCase("post") ? 1
												: 0), transferConfig.getUrl(),
										charset, srcFile, executeTime,
										statusCode, Calendar.getInstance(),
										"强制跳转", 1);
					}
					srcFile = "";
					// As with HTTP redirects, the follow-up config carries only the URL, with no
					// parameters.
					transferConfig = new TransferConfig(transferConfig
							.getRedirecturl(), null, null,
							"default", getCurrentMdpConfigPath());
					HttpWebRequest();
				}
			
		}

	}

	/**
	 * initLog4jAppender(初始化Log4J)
	 */
	private void initLog4jAppender() {
		// Only in cloud mode: each call replaces every appender on the shared logger with a
		// rolling file appender on logFileName and turns on every level.
		if (DhServerNameUtils.isCloud) {
			if (StringUtils.isNotEmpty(logFileName)) {

				SimpleLayout layout = new SimpleLayout();
				RollingFileAppender appender = null;
				try {
					appender = new RollingFileAppender(layout, logFileName);
				} catch (Exception e) {
				}
				log.removeAllAppenders();
				log.addAppender(appender);
				log.setLevel(Level.ALL);
			}
		}
	}

	/**
	 * Runs the full pipeline and returns the MSC document in objXml. Each early return logs a
	 * failure through MdpLogsUtil.Log with isSuc 0 and returns a server message document. After
	 * the request, either a download notice comes back or the content is converted, templated,
	 * decorated with header and footer, and logged.
	 */
	@Override
	public Document Transfer() {
		// 1.初始化环境
		if (!DhServerNameUtils.isCloud && !StringUtil.startsWith(transferConfig.getUrl(),"http"))
		{
			// Outside cloud mode, a URL that does not start with "http" is refused before any
			// request is made.
			note = "拒绝访问";
			isSuc = 0;
			try {
				objXml = DocumentHelper.parseText(getServerMsg(StringUtils.subStringBefore(transferConfig.getUrl(),
						transferConfig.getUrl().length()), outputType));
			} catch (DocumentException e1) {
				e1.printStackTrace();
			}
			MdpLogsUtil
					.Log(
							userid,
							appid,
							username,
							branchId,
							enterpriseCode,
							branchName,
							(transferConfig.getHttpMethod().equalsIgnoreCase(
									"post") ? 1 : 0), transferConfig.getUrl(),
							charset, srcFile, executeTime, statusCode, Calendar
									.getInstance(), note, 0);
			return objXml;
		}
		// An error found while TransferConfig was being built ends processing with a message
		// document, which is also cached for getContent.
		if (StringUtils.isNotEmpty(transferConfig.getErrorMsg())) {
			note = "数据源不匹配";
			isSuc = 0;
			try {
				objXml = DocumentHelper.parseText(getServerMsg(transferConfig
						.getErrorMsg(), outputType));
				cacheContent = objXml.asXML();
			} catch (DocumentException e1) {
				e1.printStackTrace();
			}
			MdpLogsUtil
					.Log(
							userid,
							appid,
							username,
							branchId,
							enterpriseCode,
							branchName,
							(transferConfig.getHttpMethod().equalsIgnoreCase(
									"post") ? 1 : 0), transferConfig.getUrl(),
							charset, srcFile, executeTime, statusCode, Calendar
									.getInstance(), note, 0);
			return objXml;
		}
		// 执行请求，返回结果存放在_content或相关的文件中
		if (!isStream)
		{
			// Stream-based instances skip the network entirely. IOExceptions are printed and
			// processing goes on with whatever response exists.
			try {
				HttpWebRequest();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		System.out.println("请求结束后!!!" + transferConfig.getErrorMsg());
		// HttpWebRequest may have set an error message, for example for an empty URL, and this
		// check turns it into a failure document.
		if (StringUtils.isNotEmpty(transferConfig.getErrorMsg())) {
			note = "数据源不匹配";
			isSuc = 0;
			
			try {
				objXml = DocumentHelper.parseText(getServerMsg(transferConfig
						.getErrorMsg(), outputType));
			} catch (DocumentException e1) {
				e1.printStackTrace();
			}
			MdpLogsUtil
					.Log(
							userid,
							appid,
							username,
							branchId,
							enterpriseCode,
							branchName,
							(transferConfig.getHttpMethod().equalsIgnoreCase(
									"post") ? 1 : 0), transferConfig.getUrl(),
							charset, srcFile, executeTime, statusCode, Calendar
									.getInstance(), note, 0);
			return objXml;
		}

		// If no response was produced (skipped URL or exhausted retries), an empty one is built
		// with the last status code so the code below can still ask for a content type.
		if (_webResponse == null) {
			_webResponse = new HttpWebResponse(null, new ArrayList(),
					this.statusCode, null, 0, transferConfig);
		}
		// The ID comes from the final URL after any redirects, because transferConfig may have
		// been replaced.
		documentId = MD5Helper.generateMD5HexString(transferConfig.getUrl());
		String contentType = _webResponse.getContentType();

		if (StringUtils.isEmpty(contentType)) {
			contentType = DEFAULT_CONTENTTYPE;
		}
		// The type is lowercased before the download check and the XML checks, so "Text/XML"
		// matches like "text/xml".
		contentType = contentType.toLowerCase();
		// 1.下载文件
		if ( isDownloadContentType(contentType,transferConfig.getParseType())) {
			// 下载内容不获取作为源代码
			try {
				// For downloads only a success message is returned; the body stays in _webResponse
				// for getContentAsDownload.
				objXml = DocumentHelper
						.parseText(getServerMsg("下载成功", outputType));
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			return objXml;
		} 

		// 2.处理内容并转化为XHTML
		boolean hasMetaData = false;
		Document docXhtml = null;
		// The msc root is added only the first time; later Transfer calls on the same instance
		// reuse it.
		if (objElementRoot == null) {
			objElementRoot = objXml.addElement("msc");
		}

		// 2.1 处理XML文件直接返回
		if (_webResponse.isXmlContent(contentType)
				&& (transferConfig.getFrames() == null || transferConfig.getFrames().size() <= 0
						|| transferConfig.getSpiderRule() == null || transferConfig
						.getSpiderRule().size() <= 0)) {

			// Direct XML parsing is tried unless the config has both frames and spider rules. A
			// parse failure falls through to the HTML path below.
			Document doc = null;
			try {
				SAXReader saxReader = new SAXReader(false);
				// Every external entity or DTD resolves to an empty stream, so parsing never
				// fetches remote DTDs.
				saxReader.setEntityResolver(new EntityResolver() {

					public InputSource resolveEntity(String publicId,
							String systemId) throws SAXException, IOException {
						return new InputSource(new ByteArrayInputStream(
								"".getBytes()));
					}

				});

				// The reader is non-validating, so the document only needs to be well-formed.
				doc = saxReader.read(_webResponse.getContentAsStream());
				saxReader = null;//GC
			} catch (Exception e) {
				doc = null;
				log.debug("转换Xml错误,使用非Xml方式");
				hasMetaData = false;
			}
			if (doc != null) {
				// Content already in the MSC format is returned as it is, after only the link
				// rewrite.
				if (contentType.indexOf("application/vnd.dh-msc") > -1) {
					objXml = (Document) doc.clone();
					TransferMscUrlToSocketCmd(objXml);
					return objXml;
				}// 转化为xhtml文档
				// The XML is serialized so that character references and escapes can be turned
				// into real characters. It is re-parsed only if something changed.
				docXhtml = (Document) doc.clone();
				this._content = docXhtml.asXML();
				boolean isTransfer = false;
				// The reference text itself is used as the replaceAll pattern, which works because
				// "&#" and digits contain no regex metacharacters. The matcher keeps scanning the
				// earlier text, so every distinct reference is handled.
				if (_content.indexOf("&#") > -1) {

					Matcher matcher = patternUnicode.matcher(_content);
					while (matcher.find()) {
						if (matcher.groupCount() == 2) {
							long tmp = Long.parseLong(matcher.group(2));
							try {
								_content = _content.replaceAll(matcher
										.group(1), String
										.valueOf((char) (int) tmp));
								isTransfer = true;
							} catch (Exception e) {
							}
						}
					}
				}
				// Hex references are replaced as literal text, so each four-digit form seen is
				// replaced everywhere.
				if (_content.indexOf("&#x") > -1) {
					Matcher matcher = patternUnicode16.matcher(_content);
					while (matcher.find()) {
						if (matcher.groupCount() == 2) {
							int tmp = Integer.parseInt(matcher.group(2), 16);

							try {
								_content = _content.replace(
										matcher.group(1), String
												.valueOf((char) tmp));
								isTransfer = true;
							} catch (Exception e) {
							}
						}
					}
				}
				if (_content.indexOf("\\u") > 0) {
					_content = StringHelper.ascii2native(_content);
					isTransfer = true;
				}
				// Re-parse only when some replacement happened; a parse failure leaves docXhtml as
				// the unconverted clone.
				if (isTransfer) {
					try {
						docXhtml = DocumentHelper.parseText(_content);
					} catch (DocumentException e) {
						e.printStackTrace();
					}
				}
				hasMetaData = true;
			}

		}
		String css = "";

		// 2.2 处理HTML文档
		if (!hasMetaData) {
			// html or text content
			_content = _webResponse.getContentAsString();
			// The page title is taken from the first <title> only when the config has none, and it
			// is trimmed.
			if (transferConfig.getTitle() == null
					|| transferConfig.getTitle().equals("")) {
				String title = SpiderUtil.getContentByRegex(this._content,
						"<title>([^<]+)</title>", 1);
				transferConfig.setTitle(title.trim());

			}

				// Frame URLs are worked out first and then fetched, so every pattern is matched
				// against the same outer page.
				if (transferConfig.getFrames() != null
						&& transferConfig.getFrames().size() > 0) {// frame
					List<Frame> frames = new ArrayList<Frame>();
					Frame frame = null;
					for (int i = 0; i < transferConfig.getFrames().size(); i++) {
						frame = transferConfig.getFrames().get(i);
						if (frame.getUrl() != null && !frame.getUrl().equals("")) {
							String frameUrl = "";
							// A frame with a regex makes one copy per match, with the URL built by
							// replaceByRegex from the match. When the result is empty the
							// configured URL is used, and every URL is resolved against the page
							// URL with the frame's encoding.
							if (!StringUtils.isEmpty(frame.getRegex())) {

								Pattern p = Pattern.compile(frame.getRegex(),
										Pattern.UNIX_LINES
												| Pattern.CASE_INSENSITIVE
												| Pattern.DOTALL);
								Matcher matcher = p.matcher(_content);
								boolean find = false;
								while (matcher.find()) {
									find = true;
									// Each match gets its own clone, so several matches give
									// several frames without changing the configured frame.
									Frame frameCopy = (Frame)frame.clone();// 处理多层模式匹配地址
									frameUrl = matcher.group(0);
									frameUrl = SpiderUtil.replaceByRegex(frame.getRegex(),
											frame.getUrl(), frameUrl);
									if (frameUrl.equals("")) {
										frameUrl = frame.getUrl();
									}
									frameUrl = SpiderUtil.TransferUrl(
											frameUrl, transferConfig.getUrl(), false, frame.getEncoding());
									frameCopy.setUrl(frameUrl);
								
									frames.add((Frame) frameCopy.clone());
								}
								// With no match, the configured frame object itself gets the
								// resolved URL, which changes the config's frame list.
								if (!find) {
									frameUrl = frame.getUrl();
									frameUrl = SpiderUtil.TransferUrl(frameUrl,
											transferConfig.getUrl(), false, frame.getEncoding());
									frame.setUrl(frameUrl);
									
									frames.add((Frame) frame.clone());
								}
								continue;
							}

							frameUrl = frame.getUrl();

							// Without a single regex, named groups captured by listRegex from the
							// page fill the placeholders in the frame URL through FrameUtils.
							List<Element> listRegex = frame.getListRegex();
							if (listRegex != null && listRegex.size() > 0) {
								HashMap<String, String> group = new HashMap<String, String>();
								for (Element elemRegex : listRegex) {
									FrameUtils.getGroupByRegex(group, elemRegex,
											_content);
								}

								frameUrl = FrameUtils.transferFrameUrlByRegex(
										frameUrl, group);

							}

							frameUrl = SpiderUtil.TransferUrl(frameUrl,
									transferConfig.getUrl(), false, frame.getEncoding());
							frame.setUrl(frameUrl);
							frames.add((Frame) frame.clone());
						}
					}

					// 将frame地址模拟get方式请求的数据进行合并
					int count = 0;
					// Each frame response is appended after the outer page's text. Only the first
					// ALLOW_FRAME_RANGE (10) non-empty URLs are fetched.
					for (Frame f : frames) {
						String frameUrl = f.getUrl();
						if (!StringUtils.isNotEmpty(frameUrl)) {
							continue;
						}
						if(++count > ALLOW_FRAME_RANGE)
						{
							break;//避免超过10次，造成链接用尽
						}
						// The outer config is saved and put back after each frame request, so a
						// frame's redirects cannot replace it. _webResponse, however, ends up
						// holding the last frame's response.
						TransferConfig copyTC = transferConfig;
						transferConfig = new TransferConfig(frameUrl,
								null, null, f.getEncoding(), getCurrentMdpConfigPath());
						if (StringUtils.isEmpty(transferConfig.getErrorMsg())) {
							try {
								// need to make a new request
								HttpWebRequest();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
						transferConfig = copyTC;
						// Frame text is decoded by the response object itself, so charset is set
						// to utf-8 for the later HTML-to-XML step.
						_content += _webResponse.getContentAsString();
						charset = "utf-8";
					}
					// Every html open and close tag is removed and one wrapper is added around the
					// whole. For example "<html a>X</html>" plus "<html>Y</html>" gives
					// "<html>XY</html>".
					_content = _content.replaceAll("<(/)?html([^>]+)?>", "");
					_content = "<html>" + _content + "</html>";

				}

			Object obj = null;
			// Java and JavaScript rules run on the raw HTML before the regex, tag and import rules
			// in SpiderContent. Outside cloud mode each one needs its matching type string.
			List<SpiderRule> spiderRule = transferConfig.getSpiderRule();
			if(spiderRule != null && spiderRule.size() >0)
			{
				for(int i=0;i< spiderRule.size();i++)
				{
					// The Class object is passed as the invoke target, so the named method must be
					// a static (String content, String url) method. The toString of its result
					// replaces the page content.
					if(spiderRule.get(i) instanceof SpiderJavaRule && (DhServerNameUtils.isCloud || StringUtil.equals(
							spiderRule.get(i).getType(), "java")))
					{
						SpiderJavaRule spider = (SpiderJavaRule)spiderRule.get(i);
						if(spider.getClassName()!= null && !spider.getClassName().equals(""))
						{
							if(spider.getMethod() != null && !spider.getMethod().equals(""))
							{
								if (GlobalConfiguration.getConfiguration().isDebug()) {
									log.debug(LocaleUtils.mdp_Resources_23 + " >>>>> Class:"+spider.getClassName() + " Method:"
											+ spider.getMethod());
								}
								try{
									// Loads the class by name at run time; a missing class or
									// method is only logged, and the content stays unchanged.
									Class c = Class.forName(spider.getClassName());
									Method m = c.getMethod(spider.getMethod(), String.class,String.class);
									obj = m.invoke(c, this._content,transferConfig.getUrl());
									this._content = obj.toString();						
									// After a successful call the rule is removed from the
									// config's rule list, so it runs only once per config.
									transferConfig.getSpiderRule().remove(spider);//仅仅使用一次
								}catch(BeansException e)
								{
									e.printStackTrace();
									log.warn(LocaleUtils.mdp_Resources_24 + "："+ "00203007");
								} catch (SecurityException e) {
									e.printStackTrace();
									log.warn(LocaleUtils.mdp_Resources_24 + "："+ "00203007");
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
									log.warn(LocaleUtils.mdp_Resources_24 + "："+ "00203007");
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
									log.warn(LocaleUtils.mdp_Resources_24 + "："+ "00203007");
								} catch (IllegalAccessException e) {
									e.printStackTrace();
									log.warn(LocaleUtils.mdp_Resources_24 + "："+ "00203007");
								} catch (InvocationTargetException e) {
									e.printStackTrace();
									log.warn(LocaleUtils.mdp_Resources_24 + "："+ "00203007");
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
									log.warn(LocaleUtils.mdp_Resources_24 + "："+ "00203007");
								}
								
							}
						}
					}
					else if(spiderRule.get(i) instanceof SpiderJavaScriptRule && (DhServerNameUtils.isCloud || StringUtil.equals(
							spiderRule.get(i).getType(), "javascript")))
					{
						SpiderJavaScriptRule spider = (SpiderJavaScriptRule)spiderRule.get(i);
						if(spider.getFilePath()!= null && !spider.getFilePath().equals(""))
						{
							if(spider.getMethod() != null && !spider.getMethod().equals(""))
							{
								if (GlobalConfiguration.getConfiguration().isDebug()) {
									log.debug(LocaleUtils.mdp_Resources_25 + " >>>>> filePath:"+spider.getFilePath() + " Method:"
											+ spider.getMethod());
								}
								// Every Context.enter is matched by the Context.exit in finally,
								// so the Rhino context is always left even if the script fails.
								Context cx = Context.enter(); 
								try{
									Scriptable scope = cx.initStandardObjects();
									// Script files are read from the js folder under the config
									// path. The named global function is called with the content
									// and the URL, and its result replaces the content.
									cx.evaluateReader(scope, new FileReader(this.getCurrentMdpConfigPath()+File.separatorChar+"js"+File.separatorChar+spider.getFilePath()),"<cmd>", 1, null);   
									 Object fObj = scope.get(spider.getMethod(), scope); 
									  if (!(fObj instanceof Function)) {
										  	log.error(LocaleUtils.mdp_Resources_24 + "："
													+ "00203008");
										          
										        } else { 
										        	Object[] functionArgs = {this._content,transferConfig.getUrl()}; 
										            Function f = (Function)fObj;   
										            Object result = f.call(cx, scope, scope, functionArgs);
										          
										            this._content = Context.toString(result);
										        } 
								}catch(Exception ex)
								{
									log.error(LocaleUtils.mdp_Resources_24 + "："
											+ "00203008");
								}finally{
									Context.exit();
								}
								
								
							}
						}
					}
				}
			}
			

			
		// When the config has no form action, the first action attribute in the page is used,
		// resolved against the page URL.
		if (StringUtils.isEmpty(transferConfig.getAction())) {
				String action = "";
				String method = "";
				// Group 3 of the regex is the attribute value, with or without quotes around it.
				action = SpiderUtil.getContentByRegex(_content,
						"action=([^\"']*)?(\"|')?([^\"^']+)(\"|')", 3);

				if (StringUtils.isNotEmpty(action)) {
					action = SpiderUtil.TransferUrl(action, transferConfig.getUrl());
					if (transferConfig.getHttpMethod() == null
							|| transferConfig.getHttpMethod().equals("") || transferConfig.getHttpMethod().equals("GET")) {
						method = SpiderUtil.getContentByRegex(_content,
								"method=('|\")([^'\"]+)('|\")", 2);

						if (method != null && method.toUpperCase().equals("POST")) {
							if (action.indexOf("?") > -1) {
								action += "&method=" + method;
							} else {
								action += "?method=" + method;
							}
						}
					}
					transferConfig.setAction(action);
				}
				
			}
			boolean hasRule = false;
			
			// Regex, tag and import rules reshape the page here. Their output, before entity
			// decoding and cleanup, is what getContent returns.
			if (transferConfig != null && transferConfig.getSpiderRule()!= null && transferConfig.getSpiderRule().size()>0)
			{
				_content = SpiderContent(_content);
				hasRule = true;
			}
			// Cached before the decoding below, so getContent shows the rule output with its
			// character references still in place.
			cacheContent = _content;
			
			// Same decimal and hex reference decoding as the XML path, applied here to the HTML
			// text.
			if(_content.indexOf("&#") >-1)
			{
				Matcher matcher = patternUnicode.matcher(_content);
				while(matcher.find())
				{
					if(matcher.groupCount()==2)
					{
						long tmp = Long.parseLong(matcher.group(2));
						
						try{
							_content = _content.replaceAll(matcher.group(1),String.valueOf((char)(int)tmp));
						}catch(Exception e)
						{
							
						}
					}
				}
			}
			if(_content.indexOf("&#x") >-1)
			{
				Matcher matcher = patternUnicode16.matcher(_content);
				while(matcher.find())
				{
					if(matcher.groupCount()==2)
					{
						int tmp = Integer.parseInt(matcher.group(2),16);
						try{
							_content = _content.replace(matcher.group(1),String.valueOf((char)tmp));
						}catch(Exception e)
						{
							
						}
					}
				}
			}
			// Unlike the XML path, this conversion runs on the whole text with no position check.
			_content = StringHelper.ascii2native(_content);
			

			// Scripts are removed and html tag attributes dropped, for example "<html lang=x>"
			// becomes "<html>". DOCTYPE and XML declarations are removed before parsing.
			_content = SpiderUtil.removeByTag("<script", "</script>", _content);

			_content = _content.replaceAll("<(html|HTML)([^>]*)>", "<$1>");
			if (_content.indexOf("<!DOCTYPE") > -1) {
				_content = _content.replaceAll("<!DOCTYPE([^>]*)>", "");
			}
			if (_content.indexOf("<?xml") > -1) {
				_content = _content.replaceAll("<\\?xml([^>]*)>", "");
			}

			// An empty page is replaced by a short message so the converters always get some
			// markup.
			if (_content.equals("")) {
				_content = "<font>"+LocaleUtils.mdp_Resources_8+"</font>";
			}
			// Style blocks are collected before they are removed; the CSS is passed only to
			// TransferToMsc.toMsc3.
			css = SpiderUtil.getContentByTag("<style", "</style>", _content);
			_content = SpiderUtil.removeByTag("<style", "</style>", _content);
			// XML- and WML-typed content is parsed as XML after comment removal and table
			// flattening, instead of going through an HTML cleaner.
			if ((contentType != null && (contentType.indexOf("xml") > -1 || contentType.toLowerCase().indexOf("wml") > -1))
					|| (_content.startsWith("<?xml") && transferConfig.getSpiderRule() != null && transferConfig
							.getSpiderRule().size() > 0)) {// 自行设置spider规则

				// Comments are removed so SpiderUtil.ConvertStringToXml does not have to parse
				// them.
				_content = SpiderUtil.removeByTag("<!--", "-->", _content);
				_content = FilterTableTag(_content);
				try {

					docXhtml = SpiderUtil.ConvertStringToXml(_content);

				} catch (Exception e) {
					log.debug("尝试转换Xml失败");
				}

				if (docXhtml != null) {
					// For WML, the title attribute of /wml/card fills an empty or placeholder
					// title.
					if (transferConfig.getTitle() == null
							|| transferConfig.getTitle().equals("") || transferConfig.getTitle().equals("无标题")) {
						Element elemCard = (Element) docXhtml
								.selectSingleNode("/wml/card");
						if (elemCard != null) {
							transferConfig.setTitle(elemCard
									.attributeValue("title"));
						}
					}
					// For example, postfield name="user" value="$(uid)" gives the value "uid". The
					// element with name="uid" is renamed to "user" and the postfield is removed,
					// so the form submits under the postfield's name.
					@SuppressWarnings("unchecked")
					List list = docXhtml
							.selectNodes("//postfield[starts-with(@value,'$')]");
					// 把 postfield 的 $(name) 引用改名到对应的输入元素上
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							Element elemNode = (Element) list.get(i);
							String name = elemNode.attributeValue("name");
							String value = elemNode.attributeValue("value");
							value = value.substring(1);
							if (value.indexOf("(") > -1) {
								value = value.replace("(", "").replace(")", "");
							}
							Element element = (Element) docXhtml
									.selectSingleNode("//*[@name='" + value
											+ "']");

							if (element != null) {
								element.addAttribute("name", name);
							}
							elemNode.getParent().remove(elemNode);
						}
					}

					// With no action yet, the first go element gives one, resolved if relative,
					// with the same POST marker as above.
					if (transferConfig.getAction() == null
							|| transferConfig.getAction().equals("")) {
						Element elemGo = (Element) docXhtml
								.selectSingleNode("//go");
						if (elemGo != null) {
							String action = elemGo.attributeValue("href");
							if (!action.startsWith("http")) {
								action = SpiderUtil.TransferUrl(action,
										transferConfig.getUrl());
							}
							String method = elemGo.attributeValue("method");
							if (method != null
									&& method.toUpperCase().equals("POST")) {
								method = method.toUpperCase();
								if (action.indexOf("?") > -1) {
									action += "&method=" + method;
								} else {
									action += "?method=" + method;
								}
							}
							transferConfig.setAction(action);
						}
					}

				}
			}
			// When XML parsing did not happen or failed, the text is cleaned into XHTML by an HTML
			// parser.
			if (docXhtml == null) {// 非规则的xml文档

				if (_content.indexOf("<html") == -1) {
					_content = "<html>" + _content + "</html>";
				}

				// Text before the first tag is dropped. For example "abc<html>" becomes "<html>".
				_content = _content.replaceAll("^([^<]+)", "");

				// NEKOHTML is chosen by default for pages with frames and JTIDY otherwise, but
				// only when no provider is configured.
				if (transferConfig.getFrames() != null
						&& transferConfig.getFrames().size() > 0  && transferConfig.getHtmlToXmlProvider() == null) {

					transferConfig.setHtmlToXmlProvider("NEKOHTML");
				} else if(transferConfig.getHtmlToXmlProvider() == null) {
					transferConfig.setHtmlToXmlProvider("JTIDY");
				}

				// The response encoding is resolved from this.charset, which is utf-8 after frames
				// were merged.
				docXhtml = HtmlToXmlFactory.Transfer(transferConfig.getHtmlToXmlProvider(), _content,
						transferConfig.getResponseEncoding(this.charset));

			}
		}

		// 3.xHTML处理，内容默认处理
		

		if (docXhtml != null) {
			
			// Links under the configured XPath are rewritten by HtmlToXmlFactory.codeHref before
			// any template sees them.
			if(StringUtils.isNotEmpty(transferConfig.getEncodeXpath()))
			{
				docXhtml = HtmlToXmlFactory.codeHref(docXhtml, transferConfig.getEncodeXpath());
			}
			// 判断userDefinedParams是否存在
			if ( UserDefinedParams != null) {

				// The invoker list is separated by ";", and the current template name plus ";"
				// must be found in it. For example "a.xsl;b.xsl" becomes "a.xsl;b.xsl;", which
				// contains "b.xsl;".
				String invoker = UserDefinedParams.attributeValue("invoker");
				if (StringUtils.isNotEmpty(invoker)) {
					invoker = invoker + ";";
					if (invoker
							.indexOf(transferConfig.getResponseTemplate() + ";") > -1) {
						docXhtml.getRootElement().add(
								UserDefinedParams.createCopy());
					}
				} else {
					docXhtml.getRootElement().add(
							UserDefinedParams.createCopy());
				}

			}
			
			if(transferConfig.isScriptEnabled())
			{
				docXhtml.getRootElement().addElement("documentId").setText(documentId);
			}

			// 设置关联参数
			beforeMscConvert(transferConfig, docXhtml);

			// A template is used when it is non-empty and either in cloud mode or named with the
			// "response_" prefix. Otherwise the built-in converter in the else branch runs.
			if (StringUtils.isNotEmpty(transferConfig.getResponseTemplate()) && (DhServerNameUtils.isCloud || StringUtil.startsWith(transferConfig.getResponseTemplate(),"response_"))) {

				if (GlobalConfiguration.getConfiguration().isDebug()) {
					log.debug(LocaleUtils.mdp_Resources_28 + ":"
							+ transferConfig.getResponseTemplate());

				}
				String responseTemplate = transferConfig.getResponseTemplate();
				try {
					// A ".xsl" name refers to a file in the template folder under the config path,
					// transformed with the configured XSL cache time.
					if (responseTemplate.toLowerCase().endsWith(".xsl")) {
						responseTemplate = this.getCurrentMdpConfigPath()
								+ File.separatorChar + "template"
								+ File.separatorChar + responseTemplate;// 系统路径
						objXml = XmlUtil.Dom4jXsltTransferXml(docXhtml,
								responseTemplate, transferConfig.getXslCacheTime());
					} else if (!responseTemplate.toLowerCase().startsWith(
							"http://")
							&& !responseTemplate.toLowerCase()
									.startsWith("https://")) {
						// Names that are not URLs are loaded as a class only under this condition.
						// That class gets a fresh instance and a Transfer(Document, HashMap) call
						// with the cookies and config.
						if (responseTemplate.toLowerCase().startsWith(
								"com.calvolia.mdp.extention.")
								&& StringUtil.equals(responseTemplate,
										"java")) {// 模板按照Class的方式进行反射调用;

							if (GlobalConfiguration.getConfiguration().isDebug()) {
								log.debug(LocaleUtils.mdp_Resources_30 + "...");
							}
							try {
								HashMap<String, Object> dataPackage = new HashMap<String, Object>();
								dataPackage.put("COOKIES", cookies);// 传递COOKIES对象
								dataPackage.put("TRANSFERCONFIG", transferConfig);// 传递Config对象
								Class c = Class.forName(responseTemplate);
								Object instance = c.getDeclaredConstructor().newInstance();
								Method m = c
										.getMethod("Transfer", Document.class, HashMap.class);
								Object result = m.invoke(instance, docXhtml,
										dataPackage);
								objXml = (Document) result;
							} catch (BeansException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							} catch (InstantiationException e) {
								e.printStackTrace();
							}
						}
					} else {// 模板按照Url递交进行Post;由URL远程POST方式转换

						if (GlobalConfiguration.getConfiguration().isDebug()) {
							log.debug(LocaleUtils.mdp_Resources_29 + "...");
						}
						// An http or https template receives the XHTML by POST, and its reply
						// becomes the output.
						objXml = SpiderUtil.doPostByHttp(responseTemplate,
								docXhtml);
					}
					
					// The previous user-defined element is dropped before a new one is taken from
					// this template's output.
					if(UserDefinedParams != null)
					{
						UserDefinedParams = null;//清空userdefined处理
					}
					// One userdefined element is copied and removed. Several are each copied into
					// a new wrapper and removed, so the output never keeps them.
					if(objXml.selectSingleNode("//userdefined")!= null)
					{
						@SuppressWarnings("unchecked")
						List<Element> listUserDefined = objXml.selectNodes("//userdefined"); 
						if(listUserDefined!= null && listUserDefined.size()>1)
						{
							UserDefinedParams = DocumentHelper.createElement("userdefined");
							for(Element elemUserDefined : listUserDefined)
							{
								if(elemUserDefined !=null)
								{
									UserDefinedParams.add(elemUserDefined.createCopy());
									if(elemUserDefined.getParent()!= null)
									{
										elemUserDefined.getParent().remove(elemUserDefined);
									}
									
								}
							}
						}else{
							UserDefinedParams = ((Element) objXml.selectSingleNode("//userdefined")).createCopy();
							Element userdefined = (Element) objXml.getRootElement().selectSingleNode("//userdefined");
							if(userdefined.getParent()!= null)
							{
								userdefined.getParent().remove(userdefined);
							}
						}
						
					}
					// MSC2 output is converted to MSC3 only when auto conversion is enabled and
					// MSC3 is the requested type.
					if(GlobalConfiguration.getConfiguration().isEnableMscAutoTransferMsc3() && outputType.equals(Constants.OUTPUT_TYPE_MSC3) &&
							TransferUtil.getMscVersion(objXml).equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC))
					{
						//处理Msc2版本，需要去掉命名空间的情况，自动转化成MSC3结构
						String tmpXml = objXml.asXML();
						// Namespace declarations and element prefixes are removed by regex. For
						// example "<m:form xmlns:m='x'>" becomes "<form >" before
						// TransferMsc2ToMsc3 runs.
						tmpXml = tmpXml.replaceAll("xmlns(:[a-zA-Z]{1,})?=[\"|']([^\"']+)[\"|']","");
						tmpXml = tmpXml.replaceAll("<(/)?[a-zA-Z]{1,}:","<$1");
						objXml = SpiderUtil.ConvertStringToXml(tmpXml);
						try {
							objXml = TransferUtil.TransferMsc2ToMsc3(objXml);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// In MSC3 output, text-only script and textarea content is wrapped in CDATA so
					// markup characters survive serialization.
					if(outputType.equals(Constants.OUTPUT_TYPE_MSC3) && objXml!=null && objXml.getRootElement()!= null)
					{
						List listScript = null;
						listScript = objXml.selectNodes("//script");
						if(listScript != null)
						{
							Element elemScript = null;
							CDATA data = null;
							for(int i=0;i<listScript.size();i++)
							{
								elemScript = (Element)listScript.get(i);
								if(elemScript!= null && elemScript.isTextOnly())
								{
									if (GlobalConfiguration.getConfiguration().isDebug()) {
										log.debug(LocaleUtils.mdp_Resources_32 + "...");
									}
									data = DocumentHelper.createCDATA(elemScript.getText());
									elemScript.clearContent();
									elemScript.add(data);
									data = null;
									elemScript = null;
								}
							}
							listScript = null;
						}
						
						listScript = objXml.selectNodes("//textarea");
						if(listScript != null)
						{
							Element elemTextarea = null;
							CDATA data = null;
							for(int i=0;i<listScript.size();i++)
							{
								elemTextarea = (Element)listScript.get(i);
								if(elemTextarea!= null && elemTextarea.isTextOnly())
								{
									data = DocumentHelper.createCDATA(elemTextarea.getText());
									elemTextarea.clearContent();
									elemTextarea.add(data);
									data = null;
									elemTextarea = null;
								}
							}
							listScript = null;
						}
					}
					
					//MSC 转换结束
				} catch (TransformerException ex) {
					// An XSLT failure gives a minimal msc document containing the error message
					// instead of throwing.
					log.error(LocaleUtils.mdp_Resources_24 + "："
							+ "00202005");
					objXml = SpiderUtil.ConvertStringToXml("<msc title='"+LocaleUtils.mdp_Resources_34+"'><body>" + LocaleUtils.mdp_Resources_33+"："
							+ ex.getMessage() + "</body></msc>");
					ex.printStackTrace();
				}
				// Absolute links are rewritten for every template result before the title, action
				// and target are filled in.
				TransferMscUrlToSocketCmd(objXml);
				objElementRoot = (Element) objXml.selectSingleNode("/msc");

				if (objElementRoot != null) {
					// The title attribute is added only outside MSC3 and only if the template did
					// not set one.
					String title = objElementRoot.attributeValue("title");
					if(!outputType.equals(Constants.OUTPUT_TYPE_MSC3))
					{
						if (StringUtils.isNotEmpty(transferConfig.getTitle())
								&& StringUtils.isEmpty(title)) {
							objElementRoot.addAttribute("title", transferConfig.getTitle());
						}
					}
					
					// The config action is applied only to form-type roots that have no action of
					// their own.
					String action = objElementRoot.attributeValue("action");
					if (StringUtils.isNotEmpty(transferConfig.getAction())
							&& objElementRoot.attributeValue("type").equals(
									"form")
							&& StringUtils.isEmpty(action)) {
						objElementRoot.addAttribute("action", transferConfig.getAction());
					}

					String target = objElementRoot.attributeValue("target");

					if (StringUtils.isNotEmpty(transferConfig.getTarget())
							&& StringUtils.isEmpty(target)) {
						objElementRoot.addAttribute("target", transferConfig.getTarget());
					}

				}

			} else {
				// Without a usable template, the built-in converter builds the MSC from the XHTML
				// body.
				if (!DhServerNameUtils.isCloud && !StringUtil.startsWith(transferConfig.getResponseTemplate(),"response_"))
				{
				
					log.error(StringUtils.subStringBefore(transferConfig.getResponseTemplate(), "".length()));
				}

				if (GlobalConfiguration.getConfiguration().isDebug()) {
					log.debug(LocaleUtils.mdp_Resources_35 + "...");
				}
				// MSC3 keeps the title in head/title, so any title and statusbar_caption
				// attributes on the root are removed.
				if (outputType.equals(Constants.OUTPUT_TYPE_MSC3)) {
					// MSC3 的标题放到 head/title 中
					if (objElementRoot.attributeValue("title") != null) {
						objElementRoot.remove(objElementRoot
								.attribute("title"));
					}
					if (objElementRoot.attributeValue("statusbar_caption") != null) {
						objElementRoot.remove(objElementRoot
								.attribute("statusbar_caption"));
					}
					Element elemHead = null;
					Element elemTitle = null;
					elemHead = objElementRoot.element("head");
					if (elemHead == null) {
						elemHead = objElementRoot.addElement("head");
					}
					elemTitle = elemHead.element("title");
					if (elemTitle == null) {
						elemTitle = elemHead.addElement("title");

					}
					elemTitle
							.setText(this.transferConfig.getTitle() == null ? ""
									: this.transferConfig.getTitle());
					elemHead = null;
					elemTitle = null;

				} else {
					if (StringUtils.isNotEmpty(transferConfig.getTitle())
							&& StringUtils.isEmpty(objElementRoot
									.attributeValue("title"))) {
						objElementRoot.addAttribute("title", transferConfig.getTitle());
					}

				}
				// Action, target and type are filled only when missing; type defaults to "form".
				if (StringUtils.isNotEmpty(transferConfig.getAction())
						&& objElementRoot.attributeValue("action") == null) {
					objElementRoot.addAttribute("action", transferConfig.getAction());
				}

				if (StringUtils.isNotEmpty(transferConfig.getTarget())
						&& objElementRoot.attributeValue("target") == null) {
					objElementRoot.addAttribute("target", transferConfig.getTarget());
				}
				if (objElementRoot.attributeValue("type") == null) {
					objElementRoot.addAttribute("type", "form");
				}

				// name() is used so a namespaced XHTML html/body still matches; without a body,
				// the whole root is converted.
				Element root = (Element) docXhtml
						.selectSingleNode("//*[name()='html']/*[name()='body']");
				if (root == null) {
					root = docXhtml.getRootElement();

				}

				// The conversion always starts with left alignment. MSC3 also gets the collected
				// CSS.
				if(this.outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3))
				{
					TransferToMsc.toMsc3(root, objElementRoot, "left", transferConfig
							.getUrl(),"default", css);
				}else{
					TransferToMsc.toMsc2(root, objElementRoot, "left", transferConfig
						.getUrl());
				}

			}
		}

		// Runs for every non-download result, adding hidden template inputs to form documents.
		this.appendRequestTemplate(transferConfig,objXml);
		
		Document docFrag = null;
		
		// Runs of line breaks are reduced only when client logging is on and a template was used
		// or the output is not MSC3.
		if (MdpConfiguration.getConfiguration().isLogdebug()
				&& (StringUtils.isNotEmpty(transferConfig.getResponseTemplate())
				|| !this.outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3))) {// 当存在转化模板或者不是MSC3时，去除响应时的换行；
			String tmpXml = objXml.asXML();
			// Each pass halves a run of breaks, so runs of up to four collapse to one. Five breaks
			// become three after the first pass and two after the second.
			tmpXml	= tmpXml.replaceAll("(\\s*)<br/>(\\s*)<br/>(\\s*)","<br/>");
			tmpXml	= tmpXml.replaceAll("(\\s*)<br/>(\\s*)<br/>(\\s*)","<br/>");
			// Whitespace and one <br/> directly after an msc start tag with attributes are
			// removed.
			tmpXml = tmpXml.replaceFirst("<msc([^>]+)>(\\s*)","<msc$1>");
			tmpXml = tmpXml.replaceFirst("<msc([^>]+)><br/>","<msc$1>");
			objXml = SpiderUtil.ConvertStringToXml(tmpXml);
		}

		// The header goes before the existing content. The root is copied, emptied, filled with
		// the header, then the original root's children are added back. Ampersands in the header
		// are escaped first so the fragment parses.
		if (StringUtils.isNotEmpty(transferConfig.getHeader())) {
			docFrag = SpiderUtil.ConvertStringToXml("<msc>"+ transferConfig.getHeader().replaceAll("&", "&amp;")+ "<br/></msc>");
			Document docTmp = SpiderUtil.ConvertStringToXml(objXml.asXML());
			docTmp.getRootElement().clearContent();
			docTmp.getRootElement().appendContent(docFrag.getRootElement());
			docTmp.getRootElement().appendContent(objXml.getRootElement());
			objXml = docTmp;
		}
		// The footer is appended after a <br/>, with its ampersands escaped.
		if (StringUtils.isNotEmpty(transferConfig.getFooter())) {
			docFrag = SpiderUtil.ConvertStringToXml("<msc><br/>"+ transferConfig.getFooter().replaceAll("&", "&amp;")+ "</msc>");
			objXml.getRootElement().appendContent(docFrag.getRootElement());
		}

		// internal debug for mdp

		if (GlobalConfiguration.getConfiguration().isDebug()) {

			// In debug mode the final MSC is dumped. If output validation is on, it is checked
			// against the schema folder for its MSC version and the XSD chosen by its type.
			srcFile = srcFile
					+ MdpUtil.createTempFile(objXml, "msc-response-", ".xml",
							getCurrentMdpConfigPath() + File.separatorChar
									+ "temp") + ";";
			// A schema failure only marks the result as failed for logging; the document is still
			// returned.
			if (GlobalConfiguration.getConfiguration().isOutValidate()) {
				String type = objXml.getRootElement().attributeValue(
						"type");
				String mscVersion = TransferUtil.getMscVersion(objXml);
				String schema = getSchemaByMscType(type);
				if (!ValidateXmlWithXsd(objXml, ServerConfig.WWWROOT
						+ File.separatorChar + "schema" + File.separatorChar
						+ mscVersion.toLowerCase() + File.separatorChar
						+ schema)) {

					if (GlobalConfiguration.getConfiguration().isDebug()) {
						log.debug(LocaleUtils.mdp_Resources_36);
					}

					isSuc = 0;
					note = LocaleUtils.mdp_Resources_36;
				}

			}
		}

		// 如果启用mdp客户端日志，则产生http请求内容
		if (MdpConfiguration.getConfiguration().isLogdebug()) {
			// A failed result dumps the page HTML, metadata XML, MSC XML and the HTTP transcript
			// into the log entry.
			if (isSuc == 0) {
				srcFile = "";
				srcFile += MdpUtil.createTempFile(_content,
						"html-response-", ".htm", getCurrentMdpConfigPath()
								+ File.separatorChar + "temp",true)
						+ ";";
			
				srcFile += MdpUtil
						.createTempFile(docXhtml.asXML(),
								"metadata-response-", ".xml",
								getCurrentMdpConfigPath() + File.separatorChar
										+ "temp",true)
						+ ";";
				srcFile += MdpUtil.createTempFile(objXml.asXML(),
						"msc-response-", ".xml", getCurrentMdpConfigPath()
								+ File.separatorChar + "temp",true)
						+ ";";
				srcFile += MdpUtil.createTempFile(sbHttp.toString(),
						"log-http-", ".log", getCurrentMdpConfigPath()
								+ File.separatorChar + "temp",true)
						+ ";";
				MdpLogsUtil
						.Log(
								userid,
								appid,
								username,
								branchId,
								enterpriseCode,
								branchName,
								(transferConfig.getHttpMethod()
										.equalsIgnoreCase("post") ? 1 : 0),
								transferConfig.getUrl(), charset, srcFile,
								executeTime, statusCode, Calendar.getInstance(),
								note, 0);
			} else {
				// An assert expression lets a technically successful result still be logged as
				// failed when RequestValidate rejects the MSC.
				if(StringUtils.isNotEmpty(transferConfig.getAssertExp()))
				{
					//传入断言公式，对objXml进行校验,符合的话进入成功表，
					if(!RequestValidate.validateByAssert(objXml,transferConfig.getAssertExp()))
					{
						//校验失败,进入错误表
						srcFile = "";
						srcFile += MdpUtil.createTempFile(_content,
								"html-response-", ".htm", getCurrentMdpConfigPath()
										+ File.separatorChar + "temp",true)
								+ ";";
					
						srcFile += MdpUtil
								.createTempFile(docXhtml.asXML(),
										"metadata-response-", ".xml",
										getCurrentMdpConfigPath() + File.separatorChar
												+ "temp",true)
								+ ";";
						srcFile += MdpUtil.createTempFile(objXml.asXML(),
								"msc-response-", ".xml", getCurrentMdpConfigPath()
										+ File.separatorChar + "temp",true)
								+ ";";
						srcFile += MdpUtil.createTempFile(sbHttp.toString(),
								"log-http-", ".log", getCurrentMdpConfigPath()
										+ File.separatorChar + "temp",true)
								+ ";";
						MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName, (transferConfig.getHttpMethod().equalsIgnoreCase("post") ? 1 : 0), transferConfig.getUrl(), charset, srcFile, executeTime, statusCode, Calendar
												.getInstance(), "校验失败" , 0);
						srcFile = "";
					}else{
						MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName,
								(transferConfig.getHttpMethod()
										.equalsIgnoreCase("post") ? 1 : 0),
								transferConfig.getUrl(), charset, srcFile,
								executeTime, statusCode, Calendar.getInstance(),
								"", 1);
					}
				}
				else{
					MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName,
							(transferConfig.getHttpMethod()
									.equalsIgnoreCase("post") ? 1 : 0),
							transferConfig.getUrl(), charset, srcFile,
							executeTime, statusCode, Calendar.getInstance(),
							"", 1);
				}
				
			}

			// srcFile is cleared after logging so the next request starts with an empty dump list.
			srcFile = "";
		}
		docXhtml = null;
		
		return objXml;

	}

	/**
	 * Applies the top-level rules in order. "add" rules always read the original page and join
	 * their extracts after earlier output. "remove", "replace" and import rules work on the
	 * previous rule's output. Each rule's children refine its own result through
	 * SpiderContentByChild.
	 */
	private String SpiderContent(String content) {
		
		// The untouched page, which every "add" rule reads from.
		String _contentCopy = content;

		// Holds the previous rule's output. When it is empty, a following remove or replace works
		// on the incoming content again.
		StringBuilder sbResult = new StringBuilder();

		List<SpiderRule> spiderRule = transferConfig.getSpiderRule();
		for (int i=0;i<spiderRule.size();i++) {
			if (spiderRule.get(i) instanceof SpiderRegexRule) {
				SpiderRegexRule spider = (SpiderRegexRule) spiderRule.get(i);
				if (spider.getRegex() == null
						|| spider.getRegex().trim().equals("")) {
					continue;
				}
				if (GlobalConfiguration.getConfiguration().isDebug()) {
					log.debug(LocaleUtils.mdp_Resources_18 + " : REGEX："+ spider.getRegex() + " MODE："+ spider.getMode()+" Template:"+spider.getTemplate());
				}
				// Mode names are compared in lower case, so "ADD" and "add" behave the same.
				if (spider.getMode().toLowerCase().equals(
						"add")) {// 加入抓取
					// Starts again from the original page, so an add rule can extract text that an
					// earlier remove rule had dropped.
					content = _contentCopy;
					Pattern p = Pattern.compile(spider.getRegex(),
							Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE
									| Pattern.DOTALL);
					Matcher m = p.matcher(content);
					String currentSpiderContent = "";
					StringBuffer sb = new StringBuffer();
					if (spider.getCaption() != null
							&& !spider.getCaption().equals("")) {
						sb.append("【" + spider.getCaption() + "】<br/>");
					}
					// Each match is rewritten by the template when one is set, then HTML-escaped
					// or unescaped, then wrapped in CRLF.
					while (m.find()) {
						if (spider.getTemplate() != null
								&& !spider.getTemplate().equals("")) {// 根据模板名称输出模板内容
							currentSpiderContent = SpiderUtil.replaceByRegex(spider.getRegex(), spider.getTemplate(), m.group(0));

						} else {
							currentSpiderContent = m.group(0);
						}
						if (spider.getEscape() != null
								&& spider.getEscape().equals("decode")) {
							currentSpiderContent = SpiderUtil
									.unescapeHtml(currentSpiderContent);
						} else if (spider.getEscape() != null
								&& spider.getEscape().equals("encode")) {
							currentSpiderContent = SpiderUtil
									.escapeHtml(currentSpiderContent);
						}
						sb.append("\r\n" + currentSpiderContent + "\r\n");
					}
					content = sb.toString();
					if (content.length() > 0) {
						content = SpiderContentByChild(content, spider);
					}
					// Adding the earlier output in front lets several add rules build a combined
					// extract in rule order.
					content = sbResult.toString() + content;
				} else if (spider.getMode().toLowerCase().equals(
						"remove")) {// 去除抓取
					// Seeds the accumulated text with the incoming content when no earlier rule
					// produced any.
					if (sbResult.length() == 0) {
						sbResult.append(content);
					}
					content = sbResult.toString();
					Pattern p = Pattern.compile(spider.getRegex(),
							Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE
									| Pattern.DOTALL);
					Matcher m = p.matcher(content);
					// Each match is removed everywhere by literal replacement, so identical text
					// elsewhere in the page also disappears.
					while (m.find()) {
						content = content.replace(m.group(0), "");

					}

				} else if (spider.getMode().toLowerCase().equals("replace")) {
					if (sbResult.length() == 0) {
						sbResult.append(content);
					}
					content = sbResult.toString();
					Pattern p = Pattern.compile(spider.getRegex(),
							Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE
									| Pattern.DOTALL);
					Matcher m = p.matcher(content);

					// Uses Matcher.replaceAll, so the replacement may refer to groups such as $1.
					content = m.replaceAll(spider.getReplacement());
					if (content.length() > 0) {
						content = SpiderContentByChild(content, spider);
					}

				}
			} else if (spiderRule.get(i) instanceof SpiderTagRule) {
				SpiderTagRule spider = (SpiderTagRule) spiderRule.get(i);
				if (spider.getStartTag() == null
						|| spider.getStartTag().equals("")
						|| spider.getEndTag() == null
						|| spider.getEndTag().equals("")) {
					continue;
				}
				if (GlobalConfiguration.getConfiguration().isDebug()) {
					log.debug(LocaleUtils.mdp_Resources_19 + " : StartTag："+ spider.getStartTag() + " EndTag："+ spider.getEndTag() + " MODE："+ spider.getMode());
				}
				// Tag extraction is case-insensitive and not nested: each start tag pairs with the
				// first end tag after it. For example "<div>a<div>b</div>c</div>" yields
				// "<div>a<div>b</div>".
				if (spider.getMode().toLowerCase().equals("add")) {
					content = _contentCopy;
					startIndex = 0;
					endIndex = 0;
					int j = 0;
					StringBuffer sb = new StringBuffer();
					if (spider.getCaption() != null
							&& !spider.getCaption().equals("")) {
						sb.append("【" + spider.getCaption() + "】<br/>");
					}
					// The search restarts on the text after each extracted block, so blocks are
					// taken left to right without overlap.
					while ((startIndex = content.toLowerCase().indexOf(
							spider.getStartTag().toLowerCase())) > -1) {
						j++;

						// A missing end tag gives -1 from indexOf, so endIndex becomes the end tag
						// length minus one. The check below stops the loop whenever the start lies
						// at or beyond that offset.
						endIndex = content.toLowerCase()
								.indexOf(
										spider.getEndTag().toLowerCase(),
										startIndex
												+ spider.getStartTag().length())
								+ spider.getEndTag().length();
						if (startIndex >= endIndex) {
							break;
						}
						String strCurrentSpiderResult = content.substring(
								startIndex, endIndex);
						if (spider.getEscape() != null
								&& spider.getEscape().equals("decode")) {
							strCurrentSpiderResult = SpiderUtil
									.unescapeHtml(strCurrentSpiderResult);
						} else if (spider.getEscape() != null
								&& spider.getEscape().equals("encode")) {
							strCurrentSpiderResult = SpiderUtil
									.escapeHtml(strCurrentSpiderResult);
						}
						sb.append("\r\n" + strCurrentSpiderResult + "\r\n");
						content = content.substring(endIndex);
					}
					content = sb.toString();
					if (content.length() > 0) {
						content = SpiderContentByChild(content, spider);
					}

					// Same joining as regex add, done only when earlier output exists.
					if (sbResult.length() > 0) {
						content = sbResult.toString() + content;
					}
				} else if (spider.getMode().toLowerCase().equals(
						"remove")) {// 去除标签内容
					if (sbResult.length() == 0) {
						sbResult.append(content);
					}
					content = sbResult.toString();
					startIndex = 0;
					endIndex = 0;
					int j = 0;
					// Blocks are found on a shrinking copy but removed from the full clone by
					// literal replacement.
					String contentClone = content;
					while ((startIndex = content.toLowerCase().indexOf(
							spider.getStartTag().toLowerCase())) > -1) {
						j++;

						endIndex = content.toLowerCase()
								.indexOf(
										spider.getEndTag().toLowerCase(),
										startIndex
												+ spider.getStartTag().length())
								+ spider.getEndTag().length();
						if (startIndex >= endIndex) {
							break;
						}
						String strCurrentSpiderResult = content.substring(
								startIndex, endIndex);
						// Removes every identical copy of the block, not just the one found.
						contentClone = contentClone.replace(
								strCurrentSpiderResult, "");
						content = content.substring(endIndex);
					}
					content = contentClone;

					int length = content.length();

				} else if (spider.getMode().toLowerCase().equals(
						"replace")) {// 替换指定标签内容
					if (sbResult.length() == 0) {
						sbResult.append(content);
					}
					content = sbResult.toString();
					startIndex = 0;
					endIndex = 0;
					int j = 0;
					// Same pairing as remove, but each block is replaced with the configured
					// replacement text.
					String contentClone = content;
					while ((startIndex = content.toLowerCase().indexOf(
							spider.getStartTag().toLowerCase())) > -1) {
						j++;

						endIndex = content.toLowerCase()
								.indexOf(
										spider.getEndTag().toLowerCase(),
										startIndex
												+ spider.getStartTag().length())
								+ spider.getEndTag().length();
						if (startIndex >= endIndex) {
							break;
						}
						String strCurrentSpiderResult = content.substring(
								startIndex, endIndex);
						contentClone = contentClone.replace(
								strCurrentSpiderResult, spider
										.getReplacement());
						content = content.substring(endIndex);
					}
					content = contentClone;
					if (content.length() > 0) {
						content = SpiderContentByChild(content, spider);
					}

				}
			} else if (spiderRule.get(i) instanceof SpiderImportRule) {
				// Import rules insert HTML into the accumulated text after a marker string.
				if (sbResult.length() == 0) {
					sbResult.append(content);
				}
				content = sbResult.toString();
				SpiderImportRule spider = (SpiderImportRule) spiderRule.get(i);
				if (spider.getInsertAt() == null
						|| spider.getInsertAt().equals("")
						|| spider.getHtml() == null
						|| spider.getHtml().equals("")) {
					continue;
				}

				// If the marker is absent, the content is left unchanged. With fromIndex -1 the
				// HTML goes after every occurrence, and a fromIndex of 0 inserts nothing.
				if (content.indexOf(spider.getInsertAt()) > -1) {
					if (spider.getFromIndex() == -1) {
						content = content.replace(spider.getInsertAt(), spider
								.getInsertAt()
								+ spider.getHtml());

					} else if (spider.getFromIndex() > 0) {
						// For fromIndex n the HTML goes after the nth occurrence found. For
						// example, in "<p>x</p><p>y</p>" with marker "</p>" and n=2, the search
						// finds 4 and then 12, giving "<p>x</p><p>y</p><hr/>" for html "<hr/>".
						String beforeInsertAt = "";
						String afterInsertAt = "";
						int fromIndex = 0;
						int indexLength = spider.getInsertAt().length();
						int nowIndex = 0;
						// Each pass moves to the next occurrence, searching from one marker length
						// after the previous start.
						for (int index = 1; index <= spider.getFromIndex(); index++) {
							if(index == spider.getFromIndex())
							{
								if(fromIndex<=content.length())
								{
									try{
										// If the nth occurrence is missing, indexOf returns -1 and
										// substring throws; the catch below then appends the HTML
										// at the end instead.
										beforeInsertAt = content.substring(
											0,
											content.indexOf(spider.getInsertAt(),
													fromIndex + indexLength));
									afterInsertAt = content
									.substring(content.indexOf(spider
											.getInsertAt(), fromIndex
											+ indexLength));
									if(afterInsertAt.contains(spider.getInsertAt())){
									// replaceFirst treats the marker as a regex and the HTML as a
									// replacement string, so "$" or "\" in either is interpreted.
									afterInsertAt = afterInsertAt
											.replaceFirst(
													spider
															.getInsertAt(),
													spider
															.getInsertAt()
															+ spider
																	.getHtml());
									content = beforeInsertAt + afterInsertAt;
									break;
									}else{
										content = content + spider.getHtml();
										break;
									}
								}catch(Exception ex)
								{
									// Any failure in locating the occurrence falls back to
									// appending the HTML at the very end.
									content = content + spider.getHtml();
									break;
								}
										
								}else{
									content = content + spider.getHtml();
									break;
								}
								
							}
							// Records where the next occurrence starts, so the next pass searches
							// after it.
							nowIndex = content.indexOf(spider.getInsertAt(),
									fromIndex + indexLength);

							fromIndex = nowIndex;
						}

					}
				}
				if (content.length() > 0) {
					content = SpiderContentByChild(content, spider);
				}

			}
			// The output of this rule becomes the input for the next remove, replace or import
			// rule.
			sbResult = new StringBuilder(content);

		}

		content = sbResult.toString();

		return content;
	}

	/**
	 * Applies a rule's child rules to that rule's output. It works like SpiderContent, except that
	 * regex add rules have no caption, tag add rules do not add earlier output in front, and
	 * nth-occurrence imports use a different occurrence walk.
	 */
	private String SpiderContentByChild(String content, SpiderRule sp) {
		// Compared with case, so only a lowercase "remove" skips the children.
		if (sp.getMode().equals("remove")) // 模式为去除，则直接忽略子规则
		{
			return content;
		}
		String _contentCopy = content;
		if (sp != null && sp.getSpiderRule() != null
				&& sp.getSpiderRule().size() > 0) {
			StringBuilder sbResult = new StringBuilder();

			List<SpiderRule> spiderRule = sp.getSpiderRule();
			// Each child may have children of its own, handled by recursion with the same rules.
			for (int i=0;i<spiderRule.size();i++) {
				if (spiderRule.get(i) instanceof SpiderRegexRule) {
					SpiderRegexRule spider = (SpiderRegexRule) spiderRule.get(i);
					if (spider == null || spider.getRegex() == null
							|| spider.getRegex().trim().equals("")) {
						continue;
					}
					if (GlobalConfiguration.getConfiguration().isDebug()) {
						log.debug(LocaleUtils.mdp_Resources_18 + " : REGEX："
								+ spider.getRegex() + " MODE："
								+ spider.getMode());
					}
					if (spider.getMode().toLowerCase().equals(
							"add")) {// 加入抓取
						content = _contentCopy;
						Pattern p = Pattern.compile(spider.getRegex(),
								Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE
										| Pattern.DOTALL);
						Matcher m = p.matcher(content);
						String currentSpiderContent = "";
						StringBuffer sb = new StringBuffer();

						while (m.find()) {
							if (spider.getTemplate() != null
									&& !spider.getTemplate().equals("")) {// 根据模板名称输出模板内容
								currentSpiderContent = SpiderUtil.replaceByRegex(spider.getRegex(), spider.getTemplate(), m.group(0));
							} else {
								currentSpiderContent = m.group(0);
							}

							if (spider.getEscape() != null && spider.getEscape().equals("decode"))
							{
								currentSpiderContent = SpiderUtil.unescapeHtml(currentSpiderContent);
							} else if (spider.getEscape() != null && spider.getEscape().equals("encode"))
							{
								currentSpiderContent = SpiderUtil.escapeHtml(currentSpiderContent);
							}
							sb
									.append("\r\n" + currentSpiderContent
											+ "\r\n");

						}
						// The earlier sibling output goes before the new matches, as in the
						// top-level regex add.
						content = sbResult.toString() + sb.toString();
						if (content.length() > 0) {
							content = SpiderContentByChild(content, spider);
						}

					} else if (spider.getMode().toLowerCase().equals("remove")) {// 去除抓取
						if (sbResult.length() == 0) {
							sbResult.append(content);
						}
						content = sbResult.toString();
						Pattern p = Pattern.compile(spider.getRegex(),
								Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE
										| Pattern.DOTALL);
						Matcher m = p.matcher(content);
						while (m.find()) {
							content = content.replace(m.group(0), "");
						}

					} else if (spider.getMode().toLowerCase().equals("replace")) {
						if (sbResult.length() == 0) {
							sbResult.append(content);
						}
						content = sbResult.toString();
						Pattern p = Pattern.compile(spider.getRegex(),
								Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE
										| Pattern.DOTALL);
						Matcher m = p.matcher(content);

						content = m.replaceAll(spider.getReplacement());
						if (content.length() > 0) {
							content = SpiderContentByChild(content, spider);
						}

					}
				} else if (spiderRule.get(i) instanceof SpiderTagRule) {
					SpiderTagRule spider = (SpiderTagRule) spiderRule.get(i);
					if (spider.getStartTag() == null
							|| spider.getStartTag().equals("")
							|| spider.getEndTag() == null
							|| spider.getEndTag().equals("")) {
						continue;
					}
					if (GlobalConfiguration.getConfiguration().isDebug()) {
						log.debug(LocaleUtils.mdp_Resources_19 + " : StartTag："
								+ spider.getStartTag() + " EndTag："
								+ spider.getEndTag() + " MODE："
								+ spider.getMode());
					}
					if (spider.getMode().toLowerCase().equals(
							"add")) {
						// Reads the parent's output again, and the result replaces, not extends,
						// earlier sibling output.
						content = _contentCopy;
						startIndex = 0;
						endIndex = 0;
						int j = 0;
						StringBuffer sb = new StringBuffer();

						while ((startIndex = content.toLowerCase().indexOf(
								spider.getStartTag().toLowerCase())) > -1) {
							j++;

							endIndex = content
									.toLowerCase()
									.indexOf(
											spider.getEndTag().toLowerCase(),
											startIndex
													+ spider.getStartTag()
															.length())
									+ spider.getEndTag().length();
							if (startIndex >= endIndex) {
								break;
							}
							String strCurrentSpiderResult = content.substring(
									startIndex, endIndex);
							if (spider.getEscape() != null
									&& spider.getEscape().equals("decode")) {
								strCurrentSpiderResult = SpiderUtil
										.unescapeHtml(strCurrentSpiderResult);
							} else if (spider.getEscape() != null
									&& spider.getEscape().equals("encode")) {
								strCurrentSpiderResult = SpiderUtil
										.escapeHtml(strCurrentSpiderResult);
							}
							sb
									.append("\r\n" + strCurrentSpiderResult
											+ "\r\n");
							content = content.substring(endIndex);
						}
						// No earlier sibling output is added in front here, unlike the regex add
						// branch.
						content = sb.toString();
						if (content.length() > 0) {
							content = SpiderContentByChild(content, spider);
						}

					} else if (spider.getMode().toLowerCase().equals(
							"remove")) {// 去除标签内容
						if (sbResult.length() == 0) {
							sbResult.append(content);
						}
						content = sbResult.toString();
						startIndex = 0;
						endIndex = 0;
						int j = 0;
						String contentClone = content;
						while ((startIndex = content.toLowerCase().indexOf(
								spider.getStartTag().toLowerCase())) > -1) {
							j++;

							endIndex = content
									.toLowerCase()
									.indexOf(
											spider.getEndTag().toLowerCase(),
											startIndex
													+ spider.getStartTag()
															.length())
									+ spider.getEndTag().length();
							if (startIndex >= endIndex) {
								break;
							}
							String strCurrentSpiderResult = content.substring(
									startIndex, endIndex);
							contentClone = contentClone.replace(
									strCurrentSpiderResult, "");
							content = content.substring(endIndex);
						}
						content = contentClone;

					} else if (spider.getMode().toLowerCase().equals(
							"replace")) {// 替换去除标签内容
						if (sbResult.length() == 0) {
							sbResult.append(content);
						}
						content = sbResult.toString();
						startIndex = 0;
						endIndex = 0;
						int j = 0;
						String contentClone = content;
						while ((startIndex = content.toLowerCase().indexOf(
								spider.getStartTag().toLowerCase())) > -1) {
							j++;

							endIndex = content
									.toLowerCase()
									.indexOf(
											spider.getEndTag().toLowerCase(),
											startIndex
													+ spider.getStartTag()
															.length())
									+ spider.getEndTag().length();
							if (startIndex >= endIndex) {
								break;
							}
							String strCurrentSpiderResult = content.substring(
									startIndex, endIndex);
							log.debug("contentClone:" + contentClone);
							contentClone = contentClone.replace(
									strCurrentSpiderResult, spider
											.getReplacement());
							log.debug("contentClone:" + contentClone);
							content = content.substring(endIndex);
						}
						content = contentClone;
						if (content.length() > 0) {
							content = SpiderContentByChild(content, spider);
						}

					}
				} else if (spiderRule.get(i) instanceof SpiderImportRule) {
					SpiderImportRule spider = (SpiderImportRule) spiderRule.get(i);
					if (spider.getInsertAt() == null
							|| spider.getInsertAt().equals("")
							|| spider.getHtml() == null
							|| spider.getHtml().equals("")) {
						continue;
					}
					// Import children work on the current content, which is the previous sibling's
					// output, and need the marker to be present.
					if (content.indexOf(spider.getInsertAt()) > -1) {
						if (spider.getFromIndex() == -1) {
							content = content.replace(spider.getInsertAt(),
									spider.getInsertAt() + spider.getHtml());

						} else if (spider.getFromIndex() > 0) {
							// Walks past the first n-1 occurrences, adding up offsets to find the
							// absolute position after the (n-1)th. The HTML is then inserted after
							// the next occurrence.
							int j = 0;
							startIndex = 0;
							endIndex = 0;
							int intIndex = 0;
							String contentClone = content;
							// Matching is case-insensitive here, while replaceFirst below is
							// case-sensitive.
							while ((startIndex = content.toLowerCase().indexOf(
									spider.getInsertAt().toLowerCase())) > -1
									&& j != spider.getFromIndex() - 1) {

								endIndex = startIndex
										+ spider.getInsertAt().length();
								if (startIndex >= endIndex) {
									break;
								}
								// Adds the offset within the shortened text. For
								// "<p>x</p><p>y</p>", marker "</p>" and n=2, one pass gives 8.
								intIndex = intIndex + endIndex;

								content = content.substring(endIndex);
								j++;
							}
							content = contentClone;
							// Splitting at 8 gives "<p>x</p>" and "<p>y</p>", so the HTML lands
							// after the second "</p>".
							String beforeInsertAt = content
									.substring(0, intIndex);
							String afterInsertAt = content.substring(intIndex);
							afterInsertAt = afterInsertAt.replaceFirst(spider
									.getInsertAt(), spider.getInsertAt()
									+ spider.getHtml());
							content = beforeInsertAt + afterInsertAt;

						}

					}
					if (content.length() > 0) {
						content = SpiderContentByChild(content, spider);
					}

				}
				// Passes this child's output on as the base for the next child.
				sbResult = new StringBuilder(content);
			}

			if (sbResult.length() > 0) {
				content = sbResult.toString();
			}
			return content;
		}
		return content;
	}

	/**
	 * Flattens table markup before XML parsing by plain text replacement. For example
	 * "<table><tr><td>a</td></tr></table>" becomes "<div><p><span>a</span></p></div>".
	 */
	private String FilterTableTag(String content) {
		content = content.replace("<table", "<div");
		content = content.replace("<tr", "<p");
		content = content.replace("<td", "<span");
		content = content.replace("<th", "<span");
		content = content.replace("</table>", "</div>");
		content = content.replace("</tr>", "</p>");
		content = content.replace("</td>", "</span>");
		content = content.replace("</th>", "</span>");
		return content;
	}

	/**
	 * Any failure returns false, including a schema that could not be loaded. The XML is
	 * serialized to UTF-8 bytes before validation.
	 */
	public boolean ValidateXmlWithXsd(Document objXml, String xsdPath) {
		try {
			Schema schema = loadSchema(xsdPath);
			Validator validator = schema.newValidator();
			InputStream is = new ByteArrayInputStream(objXml.asXML().getBytes(
					"utf-8"));
			SAXSource source = new SAXSource(new InputSource(is));
			validator.validate(source);
			return true;
		} catch (Exception e) {
			String msg = LocaleUtils.mdp_Resources_37+"："+"\r\n";
			msg += "\r\n" + LocaleUtils.mdp_Resources_10+"："
					+ this.transferConfig.getUrl();
			msg += "\r\n" + LocaleUtils.mdp_Resources_11+"："
					+ this.transferConfig.getHttpMethod();
			if (this.transferConfig.getHttpMethod().toLowerCase().equals(
					"post")) {
				msg += "\r\n" + LocaleUtils.mdp_Resources_21+"："
						+ this.transferConfig.getRequestBody();
			}
			msg += "\r\n" + LocaleUtils.mdp_Resources_38+"：";
			msg += "\r\n" + e.getMessage();
			// The failure detail is cut to its first 500 characters.
			if (msg.length() > 500) {
				msg = msg.substring(0, 500);
			}
			if (GlobalConfiguration.getConfiguration().isDebug()) {
				log.debug("XML Schema Validate:" + e.getMessage());
			}
			return false;
		}

	}

	/**
	 * Returns null when the schema cannot be read; ValidateXmlWithXsd then fails in its own catch
	 * block.
	 */
	private static Schema loadSchema(String name) {
		Schema schema = null;
		try {
			String language = "http://www.w3.org/2001/XMLSchema";
		
			SchemaFactory factory = SchemaFactory.newInstance(language);
	
			File f = null;
			// In cloud mode with Hadoop, the XSD is read through HadoopUtils.
			if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop )
			{
				f = HadoopUtils.getFile(name);
			}else{
				f = new File(name);
			}
			schema = factory.newSchema(f);
			f = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return schema;
	}

	/**
	 * Maps the root type attribute to an XSD name. A missing or unknown type uses the form schema,
	 * and returnmsg and servermsg share one schema.
	 */
	private String getSchemaByMscType(String type) {
		if (StringUtils.isEmpty(type)) {
			return "MSC_form.xsd";
		} else {
			if (type.equals("list")) {
				return "MSC_list.xsd";
			} else if (type.equals("grid")) {
				return "MSC_grid.xsd";
			} else if (type.equals("returnmsg") || type.equals("servermsg")) {
				return "MSC_servermsg.xsd";
			} else if (type.equals("login")) {
				return "MSC_login.xsd";
			} else if (type.equals("imageview")) {
				return "MSC_imageview.xsd";
			} else if (type.equals("loading")) {
				return "MSC_loading.xsd";
			} else if(type.equals("table")){
				return "MSC_table.xsd";
			}else if(type.equals("treenode")){
				return "MSC_treenode.xsd";
			} else {
				return "MSC_form.xsd";
			}
		}
	}

	public boolean isMutiPage() {
		return transferConfig.isMultiPage();
	}

	/**
	 * Rewrites absolute http and https links so the client sends them back through this server.
	 * Only "&" and "=" are escaped; relative links are left unchanged.
	 */
	private void TransferMscUrlToSocketCmd(Document objXml) {

		// Push documents are returned unchanged.
		if (objXml != null
				&& objXml.getRootElement().attributeValue("type") != null
				&& "push".equals(objXml.getRootElement().attributeValue(
						"type"))) {
			return;// 当前文档是PUSH类型，则不需要做额外操作
		}
		List list = objXml
				.selectNodes("//*[name()='a' or name()='item' or name()='option']/@href");

		/*
		 * 普通传递页面的href <a href=" <item href="
		 */
		if (list.size() > 0) {
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Attribute attribute = (Attribute) iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) {
					// 普通编码后解码输出
					href = "?action=bs-transfer@mdp&url="
							+ href.replace("&", "%26").replace("=", "%3d");
				}
				attribute.setValue(href);
			}
		}
		// Child URLs of tree and list items are rewritten the same way as hrefs.
		list = objXml
				.selectNodes("//*[name()='item' or name()='treeitem' or name()='option']/@childurl");

		/*
		 * 子节点地址 <item childurl=" <treeitem childurl="
		 */
		if (list.size() > 0) {
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Attribute attribute = (Attribute) iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) {
					// 普通编码后解码输出
					href = "?action=bs-transfer@mdp&url="
							+ href.replace("&", "%26").replace("=", "%3d");
				}
				attribute.setValue(href);
			}
		}
		// Remote images go through the viewimageremote action instead of bs-transfer.
		list = objXml.selectNodes("//*[name()='img']/@src");
		if (list.size() > 0) {
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Attribute attribute = (Attribute) iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) {
					// 普通编码后解码输出
					href = "?action=viewimageremote@mdp&url="
							+ href.replace("&", "%26").replace("=", "%3d");

				}
				attribute.setValue(href);
			}
		}
		/*
		 * 自动跳转列表参数 <img href=" <input href=" <listitem href=" <treeitem href="
		 */
		list = objXml
				.selectNodes("//*[name()='img' or name()='input' or name()='listitem' or name()='treeitem']/@href");
		// The href attributes on img, input, listitem and treeitem elements also use bs-transfer.
		if (list.size() > 0) {
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Attribute attribute = (Attribute) iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) {
					// 普通编码后解码输出
					href = "?action=bs-transfer@mdp&url="
							+ href.replace("&", "%26").replace("=", "%3d");
				}
				attribute.setValue(href);
			}
		}
		/*
		 * from的action
		 */
		list = objXml
				.selectNodes("//*[name()='msc']/@action");
		// The form action keeps its raw URL without the action prefix. Only its query separators
		// are escaped.
		if (list.size() > 0) {
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Attribute attribute = (Attribute) iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) {
					// 普通编码后解码输出
					if (href.toLowerCase().indexOf("&method=post") > -1) {
						href = href.replace("&method=POST", "").replace(
								"&method=post", "");
						href = href.replace("&", "%26").replace("=", "%3d");
						href += "&method=POST";
					} else if (href.toLowerCase().indexOf("?method=post") > -1) {
						href = href.replace("?method=POST", "").replace(
								"?method=post", "");
						href = href.replace("&", "%26").replace("=", "%3d");
						href += "?method=POST";
					} else {
						href = href.replace("&", "%26").replace("=", "%3d");
					}
				}
				attribute.setValue(href);
			}
		}

	}

	/**
	 * Appends the request line and headers to sbHttp, a text transcript of every request and
	 * response made by this instance, including redirects and frames. The transcript is written to
	 * a log-http temp file when a failed result is logged.
	 */
	private void printRequestHeader(HttpMethod httpMethod) {
		boolean isdebug = GlobalConfiguration.getConfiguration().isDebug();
		if (isdebug) {
			System.out.println("");
		}
		String method = transferConfig.getHttpMethod();
		if (StringUtils.isEmpty(method)) {
			method = "GET";
		}
		method = method.toUpperCase();
		URL url = transferConfig.getURL();
		// The logged target is the config URL's path and query, not the encoded path that was
		// actually sent.
		String realUrl = url.getPath();
		if (StringUtils.isEmpty(realUrl)) {
			realUrl = "/";
		}
		if (StringUtils.isNotEmpty(url.getQuery())) {
			realUrl +="?"+url.getQuery();
		}
		if (isdebug) {
			log.debug(method + " " + realUrl + " " + "HTTP/"
					+ (transferConfig.isStrictMode() ? "1.1" : "1.0"));
		}
		// The version shown only follows the strict-mode setting; this method does not set the
		// protocol version.
		sbHttp.append(method + " " + realUrl + " "
				+ "HTTP/"
				+ (transferConfig.isStrictMode() ? "1.1" : "1.0") + "\r\n");

		// Headers without a name are skipped in both debug output and the transcript.
		for (Header header : httpMethod.getRequestHeaders()) {
			if (header.getName() == null || "".equals(header.getName())) {
				continue;
			}

			if (isdebug) {
				log.debug(header.getName() + ": " + header.getValue());
			}
			sbHttp.append(header.getName() + ": " + header.getValue() + "\r\n");
		}
		if (isdebug) {
			log.debug("Encoding: " + transferConfig.getEncoding());

		}
		sbHttp.append("Encoding: " + transferConfig.getEncoding() + "\r\n");
		// The proxy line is added only when a proxy host is set.
		if (transferConfig.getProxy() != null
				&& StringUtils.isNotEmpty(transferConfig.getProxy()
						.getProxyHost())) {
			if (isdebug) {
				log.debug("Proxy: " + transferConfig.getProxy().getProxyHost()
						+ " " + transferConfig.getProxy().getProxyPort());
			}
			sbHttp.append("Proxy: " + transferConfig.getProxy().getProxyHost()
					+ " " + transferConfig.getProxy().getProxyPort() + "\r\n");
		}
	}

	/**
	 * Writes the response status and named headers to debug output and the transcript, in the same
	 * format as createWebResponse.
	 */
	private void printResponseHeader(HttpMethod httpMethod) {
		boolean isdebug = GlobalConfiguration.getConfiguration().isDebug();

		if (isdebug) {
			log.debug("HTTP/"
					+ (transferConfig.isStrictMode() ? "1.1" : "1.0") + " "
					+ httpMethod.getStatusCode() + " "
					+ httpMethod.getStatusText());
		}

		sbHttp.append("\r\nHTTP/" + (transferConfig.isStrictMode() ? "1.1" : "1.0") + " "
				+ httpMethod.getStatusCode() + " "
				+ httpMethod.getStatusText() + "\r\n");
		for (Header header : httpMethod.getResponseHeaders()) {
			if (header.getName() == null || "".equals(header.getName())) {
				continue;
			}
			if (isdebug) {
				log.debug(header.getName() + ": " + header.getValue());
			}

			sbHttp.append(header.getName() + ": " + header.getValue() + "\r\n");
		}
	}

	/**
	 * Adds request metadata to the XHTML root before templating, so templates can read the URL,
	 * status, date, client data, matching cookies and request parameters.
	 */
	private void beforeMscConvert(TransferConfig transferConfig, Document doc) {
		Element elemRoot = doc.getRootElement();
		if (elemRoot == null) {
			return;
		}
		// 调用地址
		
		elemRoot.addElement("url").addText(transferConfig.getUrl());
		// The element names are part of the contract with templates, statuCode included, exactly
		// as written.
		elemRoot.addElement("statuCode").addText(String.valueOf(statusCode));
		elemRoot.addElement("date").addText(sdf.format(new Date()));
		//过滤客户关联信息
		Element elemClientData = elemRoot.addElement("clientData");
		// Each client value is a data element with key and value attributes; the mapCI entries are
		// added after these four.
		elemClientData.addElement("data").addAttribute("key", "userid").addAttribute("value", userid);
		elemClientData.addElement("data").addAttribute("key", "truename").addAttribute("value", userTrueName);
		elemClientData.addElement("data").addAttribute("key", "appid").addAttribute("value", appid);
		elemClientData.addElement("data").addAttribute("key", "username").addAttribute("value", username);
		// Copies the entries from mapCI into clientData.
		MdpUtil.copyDataFromClientInfo(elemClientData, mapCI);
		
		// 调用cookies
		elemRoot.addElement("cookies");
		
		List<Cookie> listCookie = null;
		// Only cookies valid for this URL are exposed, each with its domain, path, expiry, comment
		// and secure flag.
		listCookie = CookieUtil.getCookiesByDomain(transferConfig.getURL().getHost(),
				cookies);
		if (listCookie != null) {
			for (Cookie cookie : listCookie) {
				if (CookieUtil.ValidateCookie(cookie, transferConfig.getURL())) {
					Element cookieElement = elemRoot.element("cookies").addElement("cookie");
					cookieElement.addAttribute("key", cookie.getName())
							.addAttribute("value", cookie.getValue())
							.addAttribute("domain", cookie.getDomain())
							.addAttribute("expires", cookie.getExpiryDate() == null ? null : cookie.getExpiryDate().toString())
							.addAttribute("path", cookie.getPath())
							.addAttribute("comment", cookie.getComment())
							.addAttribute("secure",String.valueOf(cookie.getSecure()));
				}
			}
			listCookie = null;
		}

		// 调用参数
		// queryString
		String query = transferConfig.getURL().getQuery();
		// URL query parameters are written first and request parameters after them, all in one
		// params list.
		Element dpElement = elemRoot.addElement("request").addElement("params");
		if (StringUtils.isNotEmpty(query)) {
			// 去掉开头的&或?
			if (query.startsWith("&") || query.startsWith("?")) {
				// A leading "&" or "?" is removed so the first pair is parsed normally.
				query = query.substring(1);
			}
			// Pairs without "=" are skipped. The value is everything after the first "=".
			String[] postDataAtt = query.split("&");
			String dataEntry = null;
			String key = null;
			String value = null;
			if (postDataAtt != null && postDataAtt.length > 0) {
				int indexEqualSign = 0;
				for (int i = 0; i < postDataAtt.length; i++) {
					dataEntry = postDataAtt[i];
					indexEqualSign = dataEntry.indexOf("=");// 确定"="号的位置
					if (indexEqualSign != -1) {
						key = dataEntry.substring(0, indexEqualSign);
						// The hidden template parameter added by appendRequestTemplate is left out
						// here when it comes back in the query.
						if (!"calvoliaRequestTemplate".equals(key)) {// 跳过请求模板参数
							value = dataEntry.substring(indexEqualSign + 1,
									dataEntry.length());
							Element paramElement = dpElement.addElement("param");
							// Only the part after the last underscore is kept. For example
							// "dh_savetocookie_user_id" gives the key "id".
							if (key.startsWith("dh_savetocookie_")) {

								key = key.substring(key.lastIndexOf("_") + 1);

							}
							paramElement.addAttribute("key", key);

							// 把$转义为%24
							value = value.replace("$", "%24");
							
							// A "$" in the value has already become "%24", and surrounding
							// whitespace is trimmed.
							value = value.trim();
							paramElement.addAttribute("value", value);
						}
					}
				}

			}
		}

		// requestParameters
		List<NameValuePair> requestParameters = transferConfig.getRequestParameters();
		// Request parameters get the same prefix stripping but no "$" escaping or trimming.
		if (requestParameters != null && requestParameters.size() > 0) {

			for (NameValuePair pair : requestParameters) {
				Element paramElement = dpElement.addElement("param");
				String key = pair.getName();
				if (key.startsWith("dh_savetocookie_")) {

					key = key.substring(key.lastIndexOf("_") + 1);

				}
				paramElement.addAttribute("key", key);

				paramElement.addAttribute("value", pair.getValue());
			}
		}

		// In debug mode the metadata-enriched XHTML is dumped and its path added to srcFile.
		if (GlobalConfiguration.getConfiguration().isDebug()) {
			srcFile = srcFile
					+ MdpUtil.createTempFile(doc, "metadata-response-",
							".xml", getCurrentMdpConfigPath() + File.separatorChar
									+ "temp") + ";";
		}
	}

	/**
	 * Adds two hidden inputs to form documents when a request template is configured: the template
	 * name and its XSL cache time. Both come back with the next form submission.
	 */
	private void appendRequestTemplate(TransferConfig transferConfig,Document doc)
	{
		String commitedParamFormatXslt = transferConfig.getRequestTemplate();
		if(doc ==null)
		{
			return;
		}
		// The path is relative to the document, so it selects the root element only when that root
		// is msc.
		Element mscElement = (Element)doc.selectSingleNode("msc");
		if(mscElement!= null)
		{
			Attribute typeAtt = mscElement.attribute("type");
			// Type "form" is compared case-insensitively.
			if(typeAtt!= null && typeAtt.getValue().toLowerCase().equals("form") && StringUtils.isNotEmpty(commitedParamFormatXslt))
			{
				Element paramFormatXsltHiddenElement = DocumentHelper.createElement("input");
						
				paramFormatXsltHiddenElement.addAttribute("type","hidden");
				paramFormatXsltHiddenElement.addAttribute("name", "calvoliaRequestTemplate");
				paramFormatXsltHiddenElement.addAttribute("value", commitedParamFormatXslt);
				MscUtil.appendElementInMscDoc(doc, paramFormatXsltHiddenElement);
				
				Element elemCache = DocumentHelper.createElement("input");
				elemCache.addAttribute("type","hidden").addAttribute("name", "dh_xslt_cacheTime").addAttribute("value", String.valueOf(transferConfig.getXslCacheTime()));
				MscUtil.appendElementInMscDoc(doc,elemCache);
			}
		}
		
	}
	
	/**
	 * Returns the live cookie map, including cookies stored from responses.
	 */
	public Object getCookie() {
		
		return cookies;
	}

	/**
	 * Returns the rule output cached by Transfer, or the serialized error document, not the raw
	 * page.
	 */
	public String getContent() {
		
		return cacheContent;
	}

	public String getEncoding() {
		
		return transferConfig.getEncoding();
	}

	/**
	 * The current URL can serve as a referer only after an HTML response; other content gives
	 * null.
	 */
	public String getReferer() {
		
		if ((_webResponse != null && (_webResponse.getContentType()
				.equalsIgnoreCase("text/html") || _webResponse.getContentType()
				.contains("text/html")))) {
			return transferConfig.getUrl();
		} else {
			return null;
		}
	}

	public Proxy getProxy() {
		
		return transferConfig.getProxy();
	}

	/**
	 * Returns the working text, which changes as Transfer processes it.
	 */
	public String getPageContent() {
		
		return _content;
	}

	public void setUserRequestTemplate(boolean useRequestTemplate) {
		
		
	}
	/**
	 * Set before Transfer so the element is copied into the XHTML for templates.
	 */
	public void setUserDefinedParams(Element userDefinedParams)
	{
		this.UserDefinedParams = userDefinedParams;
	}
	
	public Element getUserDefinedParams()
	{
		return UserDefinedParams;
	}

	/**
	 * Drops the config, cookies, response and session state. After this, methods that read
	 * transferConfig or _webResponse cannot be used.
	 */
	public void destory() {
		this.transferConfig = null;
		this.objElementRoot = null;
		_content = "";
		this.cookies = null;
		this.cacheContent = "";
		_webResponse = null;
		_credentialsProvider = null;
		mapState = null;
	}

	public String getUserid() {
		
		return userid;
	}

	/**
	 * @param userid
	 *            The userid to set.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getOutputType() {
		return outputType;
	}

	/**
	 * MSC3 output gets head/title, CDATA-wrapped script and textarea, and toMsc3. Any other value
	 * uses title attributes and toMsc2.
	 */
	public void setOutputType(String outputType) {
		this.outputType = outputType;
	}

	/**
	 * Restores the default path under installdir when the field has been set to an empty string.
	 */
	public String getCurrentMdpConfigPath() {
		if(StringUtils.isEmpty(currentMdpConfigPath))
		{
			currentMdpConfigPath = ServerConfig.installdir+File.separatorChar+"mdp";
		}
		return currentMdpConfigPath;
	}

	public void setCurrentMdpConfigPath(String currentMdpConfigPath) {
		this.currentMdpConfigPath = currentMdpConfigPath;
	}

	/**
	 * 获取的Log文件名称
	 * 
	 * @return
	 */
	public String getLogFileName() {
		return logFileName;
	}

	/**
	 * 设置Log的文件名称
	 * 
	 * @param logFileName
	 */
	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getUserTrueName() {
		return userTrueName;
	}

	public void setUserTrueName(String userTrueName) {
		this.userTrueName = userTrueName;
	}

	public String getEnterpriseCode() {
		return enterpriseCode;
	}

	public void setEnterpriseCode(String enterpriseCode) {
		this.enterpriseCode = enterpriseCode;
	}

	/**
	 * Set by the stream and byte constructors and by createWebResponse. After redirects or frames
	 * it holds the latest response.
	 */
	private HttpWebResponse _webResponse;

	/**
	 * Delegates to the last response and needs a request or stream to have been processed first.
	 */
	public InputStream getContentAsStream() {
		
		return _webResponse.getContentAsStream();
		
	}

	public Document getContentAsDocument() {
		
		return _webResponse.getContentAsDocument();
	}

	public String getContentAsString() {
		
		return _webResponse.getContentAsString();

	}
	
	public byte[] getContentAsBytes() {
		
		return _webResponse.getContentAsBytes();

	}

	public TransferConfig getTransferConfig() {
		
		return transferConfig;
	}

	/**
	 * Gives the raw last response to the caller's download provider.
	 */
	public DownloadContent getContentAsDownload(IDownloadProvider downloadProvider) {
		
		return downloadProvider.download(_webResponse);
	}
	

	private DefaultCredentialsProvider _credentialsProvider = new DefaultCredentialsProvider();

	/**
	 * Returns the media type without parameters. For example "text/html; charset=utf-8" gives
	 * "text/html", a missing header gives "", and no response gives text/html.
	 */
	public String getContentType() {
		if (_webResponse != null) {
			String contentType = _webResponse.getContentType();
			if (contentType == null) {
				return "";
			}
			if (contentType != null && contentType.indexOf(";") > -1) {
				contentType = contentType
						.substring(0, contentType.indexOf(";"));
			}
			return contentType;
		} else {
			return DEFAULT_CONTENTTYPE;
		}

	}

	/**
	 * Returns 200 when no response exists, for example before Transfer.
	 */
	public int getResponseStatusCode() {
		
		if (_webResponse != null) {
			return _webResponse.getStatusCode();
		} else {
			return 200;
		}
	}

	/**
	 * Limits the HTTP and configured redirects followed over the instance's lifetime.
	 */
	public static final int ALLOW_REDIRECT_COUNT = 10;//设定的重定向的次数

	/**
	 * Limits the frame URLs fetched for one page.
	 */
	public static final int ALLOW_FRAME_RANGE = 10;//允许框架的个数
	/**
	 * One static pool serves every instance and every HttpClient created in HttpWebRequest.
	 */
	public static MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();

	/**
	 * Stores a shallow clone, so later changes to the caller's map do not reach this spider.
	 */
	public void setMapCI(HashMap<String,Object> mapCI) {
		if(mapCI != null)
		{
			this.mapCI = (HashMap<String, Object>) mapCI.clone();
		}else{
			this.mapCI = new HashMap<String,Object>();
		}
	}

	public DefaultCredentialsProvider getCredentialsProvider() {
		return _credentialsProvider;
	}

	/**
	 * Holds HttpClient states keyed by host and port, so authenticated sessions carry over between
	 * requests and between spiders that share the map.
	 */
	private HashMap<String, HttpState> mapState = new HashMap<String, HttpState>();

	public HashMap<String, HttpState> getHttpState() {

		return mapState;
	}

	/**
	 * The port is appended without a separator. For example "h" with no port gives "h-1", and
	 * "h:8080" gives "h8080".
	 */
	public String getHttpStateKey() {
		if (transferConfig != null && transferConfig.getURL() != null) {
			return transferConfig.getURL().getHost()
					+ transferConfig.getURL().getPort();
		}
		return DEFAULT_HTTPSTATE_KEY;
	}
	
	/**
	 * Used whenever a response has no content type.
	 */
	public static final String DEFAULT_CONTENTTYPE = "text/html";
	/**
	 * Types that are parsed and converted; every other type counts as a download unless the parse
	 * type overrides it.
	 */
	private static List<String> hasHtmlMetaDataContentType = new ArrayList<String>();
	
	static{
		hasHtmlMetaDataContentType.add("text/html");
		hasHtmlMetaDataContentType.add("text/plain");
		hasHtmlMetaDataContentType.add("text/richtext");
		hasHtmlMetaDataContentType.add("text/x-setext");
		hasHtmlMetaDataContentType.add("text/sgml");
		hasHtmlMetaDataContentType.add("text/tab-separated-values");
		hasHtmlMetaDataContentType.add("text/vnd.wap.wml");
		hasHtmlMetaDataContentType.add("text/vnd.wap.wmlscript");
		hasHtmlMetaDataContentType.add("text/xml");
		hasHtmlMetaDataContentType.add("application/vnd.dh-msc");
		hasHtmlMetaDataContentType.add("application/vnd.wap.xhtml+xml");
		hasHtmlMetaDataContentType.add("text/javascript");
	}
	

	/**
	 * Uses getContentType, which strips parameters before the exact list lookup.
	 */
	public boolean isDownloadContent() {
		
		return isDownloadContentType(getContentType(),transferConfig.getParseType());
	}
	
	
	/**
	 * The parse type decides first: "download" always downloads and "transfer" never does.
	 * Otherwise the lowercased type must match a list entry exactly, so "text/html; charset=utf-8"
	 * is not in the list.
	 */
	public static boolean isDownloadContentType(String contentType,String parseType)
	{
		if(StringUtils.isEmpty(contentType))
		{
			contentType = DEFAULT_CONTENTTYPE;
		}
		if(StringUtils.isNotEmpty(contentType))
		{
			if (parseType.equalsIgnoreCase("download")) {
				return true;
			}
			if(parseType.equalsIgnoreCase("transfer"))
			{
				return false;
			}
			if (!hasHtmlMetaDataContentType.contains(contentType.toLowerCase())) {

				return true;
			}
		}
		return false;
	}

	public boolean isScriptEnabled() {
		
		return transferConfig.isScriptEnabled();
	}
	
	public String getDocumentId()
	{
		return documentId;
	}

	public HttpWebResponse getHttpWebResponse() {
		
		return _webResponse;
	}

}
