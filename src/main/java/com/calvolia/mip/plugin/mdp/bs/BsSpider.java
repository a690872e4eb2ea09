/*
 * Fetches a remote page over HTTP or HTTPS with Commons HttpClient, cuts it down with configured
 * extraction rules, and turns the result into an MSC XML document. The constructors either take a
 * TransferConfig (_tc) or build one, and share a cookie map and an HttpState with the caller.
 * Transfer() is the entry point. It calls HttpRequestURL() to fill _content, which recurses on
 * redirects and frames. It then runs Java or JavaScript hooks, applies the regex, tag and import
 * rules through SpiderContent, decodes entities, parses the page into a dom4j Document, and
 * converts it with either a response template or TransferToMsc. Per-request state lives in
 * instance fields (_content, contentType, statusCode, sbHttp, srcFile, note, isSuc), so one
 * instance serves one logical request at a time. The connection pool, the Tidy instance and the
 * login-state cache are static and shared by all instances.
 */
package com.calvolia.mip.plugin.mdp.bs;

import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdpx.bs.AuthSSLProtocolSocketFactory;
import com.calvolia.mip.plugin.mdpx.bs.SSL;
import com.calvolia.mip.mkey.util.FileUtil;
import com.calvolia.mip.plugin.mdp.Spider;
import com.calvolia.mip.plugin.mdp.bs.html.HtmlToXmlFactory;
import com.calvolia.mip.plugin.mdp.bs.object.FormDataFilePart;
import com.calvolia.mip.plugin.mdp.config.MdpConfiguration;
import com.calvolia.mip.plugin.mdp.socket.KeyAndValue;
import com.calvolia.mip.plugin.mdp.util.CookieUtil;
import com.calvolia.mip.plugin.mdp.util.HTMLPageToImageConverter;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.plugin.mdp.util.MdpUtil;
import com.calvolia.mip.plugin.mdp.util.MscUtil;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
import com.calvolia.mip.plugin.mdp.util.URLEscape;
import com.calvolia.mip.plugin.mdp.util.XmlUtil;
import com.calvolia.mip.plugin.mdp.validate.RequestValidate;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;
import com.calvolia.mip.util.TransferUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.httpclient.util.EncodingUtil;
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
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.springframework.beans.BeansException;
import org.w3c.tidy.Configuration;
import org.w3c.tidy.Report;
import org.w3c.tidy.TagTable;
import org.w3c.tidy.Tidy;
import org.xml.sax.InputSource;

/**
 * 网站爬虫实现类。
 */
public class BsSpider  extends Spider{

	/**
	 * Logger for the Spider category, so it is the same log4j instance that every other user of
	 * that name gets. On cloud servers HttpRequestURL strips and replaces its appenders on every
	 * call.
	 */
	Logger log = Logger.getLogger(Spider.class);
	/**
	 * Scratch positions shared by the tag-rule loops in SpiderContent and SpiderContentByChild,
	 * including their recursive calls. Each loop resets them to 0 before use, so a value only
	 * means something inside the loop that set it.
	 */
	private int startIndex = 0;//起始索引
	private int endIndex = 0;//结束索引
	/**
	 * Config of the page being fetched. Redirect handling replaces it with a fresh config, and
	 * frame fetching swaps it out only for a moment.
	 */
	private TransferConfig _tc;//爬虫配置
	/**
	 * Root msc element of objXml that the built-in conversion writes into. It is created on the
	 * first Transfer while still null, and reselected from the template output when a response
	 * template is used.
	 */
	private Element objElementRoot = null;
	String _align = "left";
	/**
	 * Body text of the most recent response. Every HttpRequestURL call overwrites it, redirect and
	 * frame fetches included, and Transfer then rewrites it step by step before parsing.
	 */
	String _content = "";
	/**
	 * Cookie jar looked up by host through CookieUtil. A map passed in is kept as the same object,
	 * so cookies that MdpUtil.HandleResponseCookie stores from responses are visible to the caller
	 * and to later spiders sharing that map.
	 */
	private HashMap<String,List<Cookie>> cookies;//cookie
	private HttpState state = null;//登录状态
	/**
	 * Login states shared by every instance, keyed by plain concatenation of userid + host + port.
	 * User "u1" on example.org with no explicit port gives the key "u1example.org-1", because
	 * URL.getPort() returns -1 in that case.
	 */
	private static HashMap<String, HttpState> cacheState = new HashMap<String, HttpState>();//用户登录状态缓存
	private String referer = "";
	/**
	 * Raw response text saved by Transfer right after the fetch, before frames, hooks and rules
	 * change _content; getContent returns it.
	 */
	private String cacheContent = "";//缓存页面内容
	/**
	 * Request charset, copied from the config in HttpRequestURL and used for the URI, the headers
	 * and form encoding. Transfer sets it to "utf-8" after each frame fetch, and it is written
	 * into every log record.
	 */
	private String charset = "default";
	/**
	 * Request parameters as built by the constructors; for GET the URL query is appended after
	 * "&". beforeMscConvert lists these as request params, while HttpRequestURL sends a local copy
	 * taken from the config.
	 */
	private String postData = "";
	private String contentType = "text/html";
	/**
	 * Shared formatter for the date element that beforeMscConvert adds to the page metadata:
	 * year-month-day, a space, then 24-hour time with seconds.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
	/**
	 * Admin mail address. The static block replaces this default with the configured system admin
	 * address whenever ServerConfig.adminMailconfig is set.
	 */
	private static String pushMail = "admin@mail.example";
	
	public static int pos = 0;
	
	/**
	 * Decimal numeric character references. Group 1 is the whole reference and group 2 the digits,
	 * so Transfer turns "&#65;" into "A".
	 */
	private static Pattern patternUnicode = Pattern.compile("(&#([\\d]+);)", 106);
	/**
	 * Hex references with exactly four word characters after "&#x". "&#x0041;" becomes "A", while
	 * a short form such as "&#x41;" does not match and stays in the text.
	 */
	private static Pattern patternUnicode16 = Pattern.compile("(&#x(\\w{4});)", 106);
	/**
	 * Pool shared by every HttpClient this class creates. HttpRequestURL releases each method when
	 * it is done, which returns the connection here. The limits are set once in the static block.
	 */
	public static MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();

	/**
	 * Target format: the default "MSC", or Constants.OUTPUT_TYPE_MSC3, which switches Transfer to
	 * MSC3 title handling, CDATA wrapping and toMsc3 conversion.
	 */
	protected String outputType = "MSC";
	private static Report report;
	private static Configuration configuration;
	private static TagTable tt;
	/**
	 * One shared Tidy, configured once in the static block for forced XML output without the tidy
	 * mark and never reconfigured per request.
	 */
	private static Tidy tidy;
	/**
	 * When true, GET parameters are not folded into the query string of the request URL.
	 */
	private boolean useRequestTemplate = false;
	static {    
		// Runs once at class load, so MdpConfiguration must supply the total and per-host
		// connection limits before this class is first used. Later configuration changes do not
		// resize the pool.
		HttpConnectionManagerParams hcp = connectionManager.getParams();
		hcp.setMaxTotalConnections(MdpConfiguration.getConfiguration().getHttpclientMaxTotalConnections());//链接池 
		hcp.setDefaultMaxConnectionsPerHost(MdpConfiguration.getConfiguration().getHttpclientMaxConnectionsPerHost());//host 
		connectionManager.setParams(hcp);
		
		tidy = new Tidy();
		tidy.setErrfile(null);
		tidy.setTidyMark(false);
		tidy.setRepeatedAttributes(1);
		tidy.setEscapeCdata(false);
		tidy.setForceOutput(true);
		tidy.setXmlOut(true);
		if(ServerConfig.adminMailconfig != null){
			pushMail = ServerConfig.adminMailconfig.getSystemAdmin_email();
		}
	}
	/**
	 * User data carried between Transfer calls on this instance. It is injected into the parsed
	 * page before conversion and refilled from any userdefined elements a response template
	 * outputs.
	 */
	private Element UserDefinedParams;//用户自定义信息
	/**
	 * Part of the cacheState key and of every log record. With the empty default, all anonymous
	 * requests to one host and port share a single cache slot.
	 */
	private String userid = "";//用户ID
	private String username = "";//用户名
	/**
	 * Fallback used when a dynamic Windows-auth password placeholder finds no matching request
	 * parameter; username plays the same role for the user name.
	 */
	private String password = "";
	private String branchId = "";
	private String branchName = "";
	private String userTrueName = "";
	private String enterpriseCode = "";	
	
	/**
	 * Number of recursive re-requests made for GET redirects and forced redirect URLs. Once it
	 * reaches RedirectAlarmTimes, those paths stop following and keep the current response.
	 */
	private int redirectCount = 0;//跳转次数

	/**
	 * Base directory for the temp, js and template files. getCurrentMdpConfigPath falls back to
	 * this same default when the path has been set empty.
	 */
	private String currentMdpConfigPath = ServerConfig.installdir+File.separatorChar+"mdp";
	private String logFileName = ServerConfig.installdir+File.separatorChar+"mdp.log";
	
	/**
	 * Text transcript of every request line, header, cookie and body sent, plus each response
	 * status line and its headers, across all fetches of this instance. It is written to a
	 * log-http temp file when a logged request fails.
	 */
	private StringBuffer sbHttp = new StringBuffer();
	/**
	 * Seconds spent in the last executeMethod call, parsed from a "seconds.millis" string built in
	 * HttpRequestURL.
	 */
	private double executeTime = 0.0;
	/**
	 * Status of the last response. It stays -1 until a request completes, and is written into the
	 * page metadata and the logs.
	 */
	private int statusCode = -1;
	private String appid = "";
	private String srcFile = "";
	private String note = "";
	/**
	 * 1 means success. It is set to 0 on error statuses, exceptions, refused URLs, config errors
	 * and failed schema validation, and that value selects the failure branch of the logging at
	 * the end of Transfer.
	 */
	private int isSuc = 1;
	/**
	 * Client environment values that beforeMscConvert copies into the clientData element of the
	 * page metadata.
	 */
	private HashMap<String,Object> mapCI = new HashMap<String,Object>();//请求的客户端环境变量
	
	/**
	 * Upper bound for redirectCount, used by the GET redirect and forced-redirect paths.
	 */
	public static final int RedirectAlarmTimes = 10;
	
	/** 在iframe页面里循环获取子页面次数 */
	public static final int FRAMERANGE = 10;

	/**
	 * 构造函数，初始化传入参数配置。
	 * @param tc 爬虫配置
	 */
	public BsSpider(TransferConfig tc){
		// Every config-based constructor funnels into the four-argument form; null arguments keep
		// the field defaults.
		this(tc,null);
	}

	/**
	 * 构造函数，初始化传入参数配置。
	 * @param tc 爬虫配置
	 * @param cookies 当前cookie
	 */
	public BsSpider(TransferConfig tc, HashMap<String,List<Cookie>> cookies){
		this(tc,cookies,null);
	}
	/**
	 * 构造函数，初始化传入参数配置。
	 * @param tc 爬虫配置
	 * @param cookies 当前cookie
	 * @param state 当前登录状态
	 */
	public BsSpider(TransferConfig tc, HashMap<String,List<Cookie>> cookies, HttpState state){
		this(tc,cookies,state,null);
	}
	
	/**
	 * 构造函数，初始化传入参数配置。
	 * @param tc 爬虫配置
	 * @param cookies 当前cookie
	 * @param state 当前登录状态
	 * @param referer 当前引用站点
	 */
	public BsSpider(TransferConfig tc, HashMap<String,List<Cookie>> cookies, HttpState state , String referer){
		//当前网站爬虫定义
		_tc = tc;
		// A passed map is kept by reference, not copied; only a null argument gets a fresh empty
		// map.
		if(cookies != null) this.cookies = cookies;
		if(this.cookies==null)
			this.cookies = new HashMap<String,List<Cookie>>();
		if(state != null) this.state = state;
		if(referer != null ) this.referer = referer;
		if(isGetMethod(_tc.getPostMethod())){
			if(_tc.getUrl().indexOf("?")>-1)
				postData += ("&"+_tc.getUrl().substring(_tc.getUrl().indexOf("?")+1));
			else
				postData = _tc.getPostData();
		}else{
			postData = _tc.getPostData();
		}
	}

	/**
	 * 构造方法，直接以URL为参数来实现爬虫功能。
	 * @param url 需要采集的网站URL
	 * @throws Exception
	 */
	public BsSpider(String url)throws Exception{
		this(url, null);
	}
	
	/**
	 * 构造方法，直接以URL和POST数据为参数来实现爬虫功能。
	 * @param url 需要采集的网站URL
	 * @param postData 需要发送的POST数据
	 * @throws Exception
	 */
	public BsSpider(String url, String postData)throws Exception{
		this(url, postData, "GET");
	}
	
	/**
	 * 构造方法，直接以URL和POST数据以及POST方法为参数来实现爬虫功能。
	 * @param url 需要采集的网站URL
	 * @param postData 需要发送的POST数据
	 * @param postType POST方法
	 * @throws Exception
	 */
	public BsSpider(String url, String postData, String postType)throws Exception{
		this(url,postData,postType,"default");
	}
	
	/**
	 * 构造方法，直接以URL和POST数据以及POST方法和字符编码为参数来实现爬虫功能。
	 * @param url 需要采集的网站URL
	 * @param postData 需要发送的POST数据
	 * @param postType POST方法
	 * @param encoding 字符编码
	 * @throws Exception
	 */
	public BsSpider(String url, String postData, String postType, String encoding)throws Exception{
		this(url, postData, postType, encoding, null);				
	}
	
	/**
	 * 构造方法，直接以URL和POST数据以及POST方法和字符编码为参数来实现爬虫功能。
	 * @param url 需要采集的网站URL
	 * @param postData 需要发送的POST数据
	 * @param postType POST方法
	 * @param encoding 字符编码
	 * @param cookies 当前cookie
	 * @throws Exception
	 */
	public BsSpider(String url, String postData, String postType, String encoding, HashMap<String,List<Cookie>> cookies)throws Exception{
		this(url,postData, postType, encoding, cookies, null);
	}

	/**
	 * 构造方法，直接以URL和POST数据以及POST方法和字符编码为参数来实现爬虫功能。
	 * @param url 需要采集的网站URL
	 * @param postData 需要发送的POST数据
	 * @param postType POST方法
	 * @param encoding 字符编码
	 * @param cookies 当前cookie
	 * @param state 当前登录状态
	 * @throws Exception
	 */
	public BsSpider(String url, String postData, String postType, String encoding, HashMap<String,List<Cookie>> cookies, HttpState state)throws Exception{
		this(url, postData, postType, encoding, cookies, state, null, null);
	}
	
	/**
	 * 构造方法，直接以URL和POST数据以及POST方法和字符编码为参数来实现爬虫功能。
	 * @param url 需要采集的网站URL
	 * @param postData 需要发送的POST数据
	 * @param postType POST方法
	 * @param encoding 字符编码
	 * @param cookies 当前cookie
	 * @param state 当前登录状态
	 * @param referer 当前引用站点
	 * @param currentMdpConfigPath 当前MDP配置路径
	 */
	public BsSpider(String url, String postData, String postType, String encoding, HashMap<String,List<Cookie>> cookies, HttpState state, String referer , String currentMdpConfigPath){
		// A non-empty path replaces the install-dir default here, before the TransferConfig below
		// is created, because that config is built from getCurrentMdpConfigPath().
		if(StringUtils.isNotEmpty(currentMdpConfigPath)){
			this.currentMdpConfigPath = currentMdpConfigPath;
		}
		if(cookies != null) this.cookies = cookies;
		if(this.cookies==null)		this.cookies = new HashMap<String,List<Cookie>>();
		if(state != null) this.state = state;
		if(referer != null ) this.referer = referer;
		
		if(isGetMethod(postType)){
			if(url.indexOf("?")>-1)
				this.postData = postData+"&"+url.substring(url.indexOf("?")+1);
			else
				this.postData = postData;
		}else{
			this.postData = postData;
		}

		_tc = new TransferConfig(url,postData,postType,encoding, this.getCurrentMdpConfigPath());
	}
	/**
	 * 构造方法，允许直接替换爬虫结果
	 * @param in 被替换的输入流
	 * @throws Exception
	 */
	public BsSpider(InputStream in)throws Exception{
		this(in,"default");
	}

	public BsSpider(InputStream in, String encoding)throws Exception{
		this(in,encoding,"http://localhost/");		
	}
	
	/**
	 * Builds a config for baseurl with the given charset, then reads the whole stream line by line
	 * into _content, ending every line with CRLF, the last one included. Closing the reader also
	 * closes the caller's stream.
	 */
	public BsSpider(InputStream in, String charset,String baseurl)throws Exception{
		_tc = new TransferConfig(baseurl, null, null, charset, this.getCurrentMdpConfigPath());
		InputStreamReader isr = new InputStreamReader(in,charset);
		BufferedReader br=new BufferedReader(isr);
		StringBuffer sb = new StringBuffer();
		String tempbf;
		while((tempbf=br.readLine())!=null){
			sb.append(tempbf);
			sb.append("\r\n");
		}
		_content = sb.toString();
		sb = null;
		isr.close();
		isr = null;
		br.close();
		br = null;
	}

	/**
	 * Installs the default SSL socket factory of HttpsURLConnection from an SSLContext initialised
	 * with null managers, which JSSE replaces with its platform defaults. This affects only
	 * HttpsURLConnection, not the HttpClient connections made in this class.
	 */
	private static void trustAllHttpsCertificates() throws Exception {
		SSLContext sc = SSLContext.getInstance("SSL"); 
		sc.init(null, (TrustManager[]) null, null); 
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}
	
	/**
	 * Platform default hostname verifier, captured once at class load.
	 */
	static HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();	
	
	/**
	 * 实现网站爬虫功能。
	 */
	private void HttpRequestURL(){
		//每次都重置log信息
		if(DhServerNameUtils.isCloud && StringUtils.isNotEmpty(this.logFileName)){
			// On cloud servers the shared logger is rebuilt on each call, redirects and frames
			// included. All appenders are removed before the rolling file appender for logFileName
			// is added, so repeated calls do not stack appenders.
			SimpleLayout layout = new SimpleLayout(); 
			RollingFileAppender appender = null;
			try {
				appender = new RollingFileAppender(layout,logFileName); 
			}catch (Exception e) {
			} 
			log.removeAllAppenders();//每次都移除所有的appender 
			log.addAppender(appender); 
			log.setLevel(Level.ALL);  
		}
		// Local copy that shadows the postData field. A leading "&" left by the constructors is
		// stripped, so "&a=1" becomes "a=1".
		String postData = "";
		if(StringUtils.isNotEmpty(_tc.getPostData())){
			postData = _tc.getPostData();
			if(postData.startsWith("&")) postData = postData.substring(1);
		}
		String postUrl;
		if(StringUtils.isEmpty(_tc.getPostMethod())){//默认Get方式
			_tc.setPostMethod("GET");
		}
		postUrl = _tc.getUrl();
		// No URL means no request: _content is cleared and Transfer carries on with an empty page.
		if(StringUtils.isEmpty(postUrl)){
			if(GlobalConfiguration.getConfiguration().isDebug()){
				log.debug("URL为空");
			}
			_content = "";
			return;
		}
		// Undoes a few escapes so that the URI built below encodes them only once. "%25" is
		// restored last, so "%2524" becomes "%24" and is not decoded further to "$".
		if(this._tc.isEncodeUrl()){
			postUrl = postUrl.replace("%24", "$");
			postUrl = postUrl.replace("%2C", ",");
			postUrl = postUrl.replace("%2D", "-");
			postUrl = postUrl.replace("%3A", ":");
			postUrl = postUrl.replace("%3B", ";");
			postUrl = postUrl.replace("%25", "%");
			postUrl = postUrl.replace("&amp;", "&");
			postUrl = postUrl.replace("&apos;", "'");
			postData = postData.replace("%24", "$");
			postData = postData.replace("%2C", ",");
			postData = postData.replace("%2D", "-");
			postData = postData.replace("%3A", ":");
			postData = postData.replace("%3B", ";");
			postData = postData.replace("%25", "%");
			postData = postData.replace("&amp;", "&");
		}
		postUrl = postUrl.trim();
		postUrl = URLEscape.URLDecode(postUrl);//URL解码
		// On non-cloud servers only URLs starting with "http" are requested. The check uses the
		// config URL, and returning here leaves _content as it was.
		if(!DhServerNameUtils.isCloud && !StringUtil.startsWith(_tc.getUrl(), "http")){
			return;
		}
		if(_tc.getPostMethod().equals("GET")){//Get方式
			if(StringUtils.isNotEmpty(postData) && !useRequestTemplate && StringUtils.isEmpty(_tc.getResponseTemplate())){
				String[] params = postData.split("&");
				if(postUrl.indexOf("?")==-1) postUrl += "?";
				for(String p : params){
					if(postUrl.indexOf(p) != -1) continue;
					p = URLEscape.URLDecode(p);
					if(postUrl.endsWith("?"))
						postUrl += p;
					else
						postUrl += ("&"+p);
				}
				postData="";
			}
		}
		charset = _tc.getEncoding();

		URL uri=null;
		try {
			uri = new URL(postUrl);
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		Protocol myhttps =null;
		// Registers the "https" scheme in HttpClient's global Protocol registry, so the choice
		// made here applies to every later HttpClient in the JVM. Two-way SSL needs authType
		// "double" plus keystore and truststore URLs, and a bare path gets a "file:" prefix, so
		// "/certs/k.jks" becomes "file:/certs/k.jks". Otherwise the plain SSLProtocolSocketFactory
		// on port 443 is used.
		if(postUrl.startsWith("https://")){
			SSL ssl =  _tc.getSsl();
			if(ssl!=null && ssl.getAuthType().equalsIgnoreCase("double") && StringUtils.isNotEmpty(ssl.getKeystoreUrl()) && StringUtils.isNotEmpty(ssl.getTruststoreUrl())){
				try {
					if(!Pattern.matches("^(http|https|ftp|file)://(.*)", ssl.getKeystoreUrl())){
						ssl.setKeystoreUrl("file:"+ssl.getKeystoreUrl());
					}
					if(!Pattern.matches("^(http|https|ftp|file)://(.*)",ssl.getTruststoreUrl())){
						ssl.setTruststoreUrl("file:"+ssl.getTruststoreUrl());
					}
					myhttps= new Protocol("https",new AuthSSLProtocolSocketFactory(
					new URL(ssl.getKeystoreUrl()),ssl.getKeystorePass(), new URL(ssl.getTruststoreUrl()),ssl.getTruststorePass(),ssl.getKeystoreType(),ssl.getTruststoreType())
					,443);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}	
			}else{
				myhttps = new Protocol("https",new SSLProtocolSocketFactory(),443);
			}

			Protocol.registerProtocol("https", myhttps);
		}		
		// A new client per request, drawing its connections from the shared pool.
		HttpClient httpClient = new HttpClient(connectionManager);
		if(!_tc.getProxyip().equals("") && !_tc.getProxyip().equals("0.0.0.0")){
   			String proxyip = _tc.getProxyip();
   			int proxyport = _tc.getProxyport();
   			httpClient.getHostConfiguration().setProxy(proxyip, proxyport);
   			Credentials defaultcreds = new UsernamePasswordCredentials(_tc.getProxyUsername(), _tc.getProxyPassword());//设置代理用户名与密码
   			httpClient.getState().setProxyCredentials(new AuthScope(proxyip, proxyport, null), defaultcreds);//设置代理IP端口
   		}
		// When preemptive, HttpClient sends credentials with the first request instead of waiting
		// for a 401 challenge.
		httpClient.getParams().setAuthenticationPreemptive(_tc.isAuthenticationPreemptive());//设置自动发送认证
		
		if(_tc.isWindowsAuth()){
			StringBuffer sbParams = new StringBuffer(postUrl+postData);
			if(_tc.getAuthUsername().startsWith("{")){//动态用户名
				String paramName = SpiderUtil.getContentByRegex(_tc.getAuthUsername(), "\\{([^\\}]+)\\}", 1);
				if(StringUtils.isNotEmpty(paramName)){
					String _username = SpiderUtil.getContentByRegex(sbParams.toString(), paramName+"=([^&]*)", 1);
					_tc.setAuthUsername(_username);
					postData = SpiderUtil.removeByRegex(paramName+"=([^&]*)", postData);
				}
			
				// If the placeholder finds nothing, the spider's own username is used; the
				// password below falls back to password the same way.
				if(StringUtils.isEmpty(_tc.getAuthUsername())){
					_tc.setAuthUsername(this.username);
				}
			}
			
			if(_tc.getAuthPassword().startsWith("{")){//动态密码
				String paramName = SpiderUtil.getContentByRegex(_tc.getAuthPassword(), "\\{([^\\}]+)\\}", 1);
				if(StringUtils.isNotEmpty(paramName)){
					String _password = SpiderUtil.getContentByRegex(sbParams.toString(), paramName+"=([^&]*)", 1);
					_tc.setAuthPassword(_password);
					
					postData = SpiderUtil.removeByRegex(paramName+"=([^&]*)", postData);
				}
				if(StringUtils.isEmpty(_tc.getAuthPassword())){
					_tc.setAuthPassword(this.password);
				}
			}
			
			if(_tc.getAuthDomain()!=null && _tc.getAuthDomain().startsWith("{")){//动态Domain
				String paramName = SpiderUtil.getContentByRegex(_tc.getAuthDomain(), "\\{([^\\}]+)\\}", 1);
				if(StringUtils.isNotEmpty(paramName)){
					String domain = SpiderUtil.getContentByRegex(sbParams.toString(), paramName+"=([^&]*)", 1);
					_tc.setAuthDomain(domain);
									
					postData = SpiderUtil.removeByRegex(paramName+"=([^&]*)", postData);
				}
			}
			
			if(GlobalConfiguration.getConfiguration().isDebug()){
				log.debug("Windows认证登录"+"[AUTH CODE: "+_tc.getAuthPolicy()+" USERNAME:"+_tc.getAuthUsername()+" PASSWORD:******");
			}
			// Each known policy pins AUTH_SCHEME_PRIORITY to that one scheme, so HttpClient
			// answers only that challenge. It then registers NTCredentials for the URL's host and
			// port and captures the client state so it can be cached below.
			if(_tc.getAuthPolicy()==TransferConfig.AUTHPOLICY_NTLM){//NTML认证
				httpClient.getState().setCredentials(new AuthScope(uri.getHost(),uri.getPort(),AuthScope.ANY_REALM), new NTCredentials(_tc.getAuthUsername(),_tc.getAuthPassword(),uri.getHost(),_tc.getAuthDomain()));
		        List<String> authPrefs = new ArrayList<String>(1);
		        authPrefs.add(AuthPolicy.NTLM);
		        httpClient.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);  
		        state = httpClient.getState();
			}else if(_tc.getAuthPolicy()==TransferConfig.AUTHPOLICY_DIGEST){//摘要认证
				 List<String> authPrefs = new ArrayList<String>(1);
			     authPrefs.add(AuthPolicy.DIGEST);
			     httpClient.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);  
				httpClient.getState().setCredentials(new AuthScope(uri.getHost(),uri.getPort(),null), new NTCredentials(_tc.getAuthUsername(),_tc.getAuthPassword(),uri.getHost(),_tc.getAuthDomain()));
				state = httpClient.getState();
			}else if(_tc.getAuthPolicy()==TransferConfig.AUTHPOLICY_BASIC){//基本认证
				List<String> authPrefs = new ArrayList<String>(1);
			    authPrefs.add(AuthPolicy.BASIC);
			    httpClient.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs); 
				httpClient.getState().setCredentials(new AuthScope(uri.getHost(),uri.getPort(),AuthScope.ANY_REALM), new NTCredentials(_tc.getAuthUsername(),_tc.getAuthPassword(),uri.getHost(),_tc.getAuthDomain()));
				state = httpClient.getState();
			}else{
			   	/** 设置HTTP身份认证情况 */
				if(state!=null)	httpClient.setState(state);
				if(!_tc.getAuthUsername().equals("") && !_tc.getAuthPassword().equals("")){
					state = null;
				}
			}
			
			/** 存储认证信息到STATE中 */
			if(state!=null){
				String key = this.userid+uri.getHost()+uri.getPort();
				if(cacheState.containsKey(key)){
					cacheState.remove(key);//清除
				}
				cacheState.put(key,state);
			}
		}else{
			// Without Windows auth, the cached login for this user, host and port is restored.
			// This replaces any state given to the constructor, leaving null when nothing is
			// cached.
			if(cacheState!=null) state = cacheState.get(this.userid+uri.getHost()+uri.getPort());//取缓存认证状态
			if(state!=null)	httpClient.setState(state);
		}
		   	
		// GET path: build the method, send it, decode the body according to the status, then
		// release the method in every case.
		if(_tc.getPostMethod().toUpperCase().equals("GET")){ 
			GetMethod getHC = new GetMethod();
			try {
				URI reqUri = null;
				// With URL encoding, HttpClient's URI escapes the string in the request charset.
				// Otherwise URIUtil builds the URI and its escaped query is set on the method
				// explicitly.
				if(this._tc.isEncodeUrl()){
					try {
						reqUri = new URI(postUrl,charset);//"UrlEncode"方式构造URI
						getHC.setURI(reqUri);
					} catch (URIException e) {
						e.printStackTrace();
					}
				}else{
					reqUri = URIUtil.toURI(postUrl, charset,_tc.isEncodeParameter());//构造URI
					String query = "";
					try {
						query = reqUri.getEscapedQuery();
						getHC.setURI(reqUri);
					} catch (URIException e) {
						e.printStackTrace();
					}
					if(StringUtils.isNotEmpty(query))	getHC.setQueryString(query);//设置查询参数
				}

			// Socket read timeout from the config. HttpClient follows redirects itself only when
			// the config allows it; the redirect codes it leaves unfollowed are handled below.
			getHC.getParams().setSoTimeout(_tc.getTimeout());//设置连接超时
			getHC.setDoAuthentication(_tc.isDoAuthentication());
			getHC.setFollowRedirects(_tc.isFollowRedirects());//设置自动跳转
			getHC.getParams().setHttpElementCharset(charset);
			getHC.getParams().setCookiePolicy(_tc.getCookiePolicy());
			// Sends all cookies in one Cookie header instead of one header per cookie.
			if(this._tc.isSingleCookieHeader()){
				getHC.getParams().setParameter("http.protocol.single-cookie-header", new Boolean(true));//设置cookie放在同一个Header里面
			}
			// Browser-like default headers go first. The config's custom headers are set
			// afterwards and replace any default with the same name. Host carries the port only
			// when the URL names one.
			getHC.setRequestHeader("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-ms-application, application/x-ms-xbap, application/vnd.ms-xpsdocument, application/xaml+xml, application/x-silverlight-2-b2, application/x-silverlight, */*");
			getHC.setRequestHeader("Accept-Language", "zh-CN");
			getHC.setRequestHeader("UA-CPU", "x86");
			getHC.setRequestHeader("Connection", "Keep-Alive");
			getHC.setRequestHeader("Cache-Control", "no-cache");
			getHC.setRequestHeader("User-Agent",_tc.getUa());
			getHC.setRequestHeader("Accept-Encoding", "gzip, deflate");//开启GZIP压缩
			if(uri.getPort()>-1){//如果是指定端口，则用端口
				getHC.setRequestHeader("Host",uri.getHost()+":"+uri.getPort());
			}else{//否则使用默认端口
				getHC.setRequestHeader("Host",uri.getHost());
			}
			if(StringUtils.isNotEmpty(referer)) getHC.setRequestHeader("Referer",referer);			
			HashMap<String,String> httpHeader = _tc.getHttpHeader();
			if(httpHeader!=null){
				Set<String> keys = httpHeader.keySet();
				for(String key:keys){//自定义HTTP头部
					getHC.setRequestHeader(key, httpHeader.get(key));
				}
			}
			// Called after every header is set, so the transcript in sbHttp shows exactly what is
			// sent.
			PrintRequestHeader(getHC,postUrl);//输入HTTP请求头部
			StringBuffer sbCookie = new StringBuffer();
			if(this._tc.isSingleCookieHeader()) sbCookie.append("Cookie: ");
			if(cookies!=null){
				try {
					// Only cookies stored for this host that pass ValidateCookie against the
					// request URI go into the client state. Their values are logged only in debug
					// mode.
					List<Cookie> currCookies = CookieUtil.getCookiesByDomain(uri.getHost(), cookies);
					if(currCookies != null){					
						for(Cookie cookie:currCookies){
							if(CookieUtil.ValidateCookie(cookie, getHC.getURI())){
								httpClient.getState().addCookie(cookie);//只传递合法的cookie
								if(GlobalConfiguration.getConfiguration().isDebug()){
									if(this._tc.isSingleCookieHeader()){
										sbCookie.append(cookie.getName()+"="+cookie.getValue()+";");
									}else{
										log.debug("Cookie: "+cookie.getName()+"="+cookie.getValue());
									}
								}
							}
						}
					}
				} catch (URIException e1) {
					e1.printStackTrace();
				}
						
			}	
			if(GlobalConfiguration.getConfiguration().isDebug() && this._tc.isSingleCookieHeader()){
				log.debug(sbCookie.toString());//cookie放在同一个字段
			}
			sbHttp.append(sbCookie.toString()+"\r\n");					
			// Elapsed time is written as whole seconds, a dot and the remaining milliseconds, then
			// parsed; 1234 ms gives "1.234".
			long dtStart = System.currentTimeMillis(); // 当前的时间值
			statusCode = httpClient.executeMethod(getHC);
			String timeCount = (System.currentTimeMillis()-dtStart)/1000L+"."+(System.currentTimeMillis()-dtStart)%1000L; // 程序结束执行后当前时间与开始时间的差，既花费时间
			executeTime = Double.parseDouble(timeCount);
			// Response cookies are merged into the shared map at once, so the next redirect or
			// frame fetch sends them.
			MdpUtil.HandleResponseCookie(getHC, cookies);
			printResponseHeader(getHC);

			// An error status marks the request as failed, but the body is still read below so it
			// can be logged.
			if(MdpLogsUtil.isErrorStatus(statusCode)){
				this.note = "状态码异常";
				this.isSuc = 0;
				this.srcFile = "";
			}
			String responseCharset = _tc.getResponseEncoding();
			
			// Success statuses: the body is decoded by Content-Encoding (gzip through
			// GZIPInputStream, deflate through a raw Inflater, anything else read as text) and
			// turned into a string with the configured response charset.
			if(statusCode==200||statusCode==201||statusCode==202||statusCode == 203 || statusCode == 206){//http网页
				String acceptEncoding = "";
				if(getHC.getResponseHeader("Content-Encoding")!=null){
					acceptEncoding = getHC.getResponseHeader("Content-Encoding").getValue();
				}
				StringBuffer sb = new StringBuffer();
				if(acceptEncoding != null && acceptEncoding.toLowerCase().indexOf("gzip")>-1){//检查是否有Gzip标示
					GZIPInputStream gzin=null;
					try {
						gzin = new GZIPInputStream(getHC.getResponseBodyAsStream());
		                ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                byte[] buf = new byte[8192];
		                int k = 0;
		                do {
		                    k = gzin.read(buf);
		                    if (k > -1){
		                        baos.write(buf, 0, k);
		                    }
		                } while (k > -1);
		                _content = new String(baos.toByteArray(),responseCharset);
		                baos.close();baos=null;
		                gzin.close();gzin = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(acceptEncoding != null && acceptEncoding.toLowerCase().indexOf("deflate")>-1){
					InflaterInputStream gzin=null;
					try {
						// The true flag makes the inflater expect raw deflate data with no zlib
						// header or checksum.
						Inflater inflater = new Inflater(true); 
						gzin = new InflaterInputStream(getHC.getResponseBodyAsStream(),inflater);
		                ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                byte[] buf = new byte[8192];
		                int k = 0;
		                do {
		                    k = gzin.read(buf);
		                    if (k > -1){
		                        baos.write(buf, 0, k);
		                    }
		                } while (k > -1);
		                _content = new String(baos.toByteArray(),responseCharset);
		                baos.close();baos=null;
		                gzin.close();
		                gzin = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{//无GZIP压缩
					try {
					   	// Uncompressed bodies are read line by line and rejoined with CRLF, so
					   	// every line ends in CRLF whatever the server sent.
					   	InputStreamReader isr = new InputStreamReader(getHC.getResponseBodyAsStream(),responseCharset);
						BufferedReader br=new BufferedReader(isr);
						String tempbf;
						while((tempbf=br.readLine())!=null){
							sb.append(tempbf);
							sb.append("\r\n");
						}
						_content = sb.toString();      
						isr.close();
						isr = null;
						br.close();
						br = null;
					}catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				// Content-Type is recorded only for success statuses; Transfer uses it to detect
				// MSC, XML and WML responses.
				if(getHC.getResponseHeader("Content-Type")!=null){
					contentType = getHC.getResponseHeader("Content-Type").getValue();
				}

			}else if(statusCode==204 || statusCode == 205){
				// No-content statuses leave an empty page.
				_content = "";
			}else if((statusCode==302 || statusCode == 301 || statusCode == 303 || statusCode == 307) && redirectCount < RedirectAlarmTimes){
				Header locationHeader = getHC.getResponseHeader("location");//强制跳转URL
				String redirectUrl = locationHeader.getValue();//强制跳转的地址
				if(_tc.isDecodeRedirectUrl()){
					redirectUrl = HttpHelper.decode(redirectUrl);
				}
				redirectUrl = SpiderUtil.TransferUrl(redirectUrl, _tc.getUrl(), false);
				if( MdpConfiguration.getConfiguration().isLogdebug()){
					MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName, (_tc.getPostMethod().equalsIgnoreCase("post")?1:0), postUrl, charset, srcFile, executeTime, statusCode, Calendar.getInstance(), "自动跳转",1);
				}
				referer = _tc.getUrl();
				_tc = new TransferConfig(redirectUrl, null, null, "default", this.getCurrentMdpConfigPath());
				
				
				getHC.abort();
				getHC.releaseConnection();
				getHC = null;
				redirectCount++;
				HttpRequestURL();
				return;
			}else{
				// Other statuses: _content is cleared, then replaced by the decoded error body
				// when one can be read, so error pages still reach the conversion.
				_content = "";
				if(GlobalConfiguration.getConfiguration().isDebug()){
					log.error(LocaleUtils.mdp_Resources_14+"：Error statu code ["+statusCode+"]");
				}
				String acceptEncoding = "";
				if(getHC.getResponseHeader("Content-Encoding")!=null){
					acceptEncoding = getHC.getResponseHeader("Content-Encoding").getValue();
				}
				if(acceptEncoding != null && acceptEncoding.toLowerCase().indexOf("gzip")>-1){//检查是否有Gzip标示
					GZIPInputStream gzin=null;
					try {
						gzin = new GZIPInputStream(getHC.getResponseBodyAsStream());
		                ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                byte[] buf = new byte[8192];
		                int k = 0;
		                do {
		                    k = gzin.read(buf);
		                    if (k > -1){
		                        baos.write(buf, 0, k);
		                    }
		                } while (k > -1);
		                _content = new String(baos.toByteArray(),responseCharset);
		                baos.close();baos=null;
		                gzin.close();gzin = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(acceptEncoding != null && acceptEncoding.toLowerCase().indexOf("deflate")>-1){
					InflaterInputStream gzin=null;
					try {
						Inflater inflater = new Inflater(true); 
						gzin = new InflaterInputStream(getHC.getResponseBodyAsStream(),inflater);
		                ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                byte[] buf = new byte[8192];
		                int k = 0;
		                do {
		                    k = gzin.read(buf);
		                    if (k > -1){
		                        baos.write(buf, 0, k);
		                    }
		                } while (k > -1);
		                _content = new String(baos.toByteArray(),responseCharset);
		                baos.close();baos=null;
		                gzin.close();
		                gzin = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{//无GZIP压缩
					try {
					   	InputStreamReader isr = new InputStreamReader(getHC.getResponseBodyAsStream(),responseCharset);
						BufferedReader br=new BufferedReader(isr);
						StringBuffer sb = new StringBuffer();
						String tempbf;
						while((tempbf=br.readLine())!=null){
							sb.append(tempbf);
							sb.append("\r\n");
						}
						_content = sb.toString();
						br.close();
						br = null;
						isr.close();
						isr = null;
					}catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}catch (IOException e2) {
						e2.printStackTrace();
					}
				}					
			}
			} catch (HttpException e) {
				// A failure while sending or reading keeps its message as the log note and marks
				// the request as failed; _content keeps whatever value it had.
				note = e.getMessage();
				isSuc = 0;
			   	e.printStackTrace();
			} catch (IOException e) {
				note = e.getMessage();
				isSuc = 0;
			   	e.printStackTrace();
			} catch(Exception e){
				note = e.getMessage();
				isSuc = 0;
				e.printStackTrace();
			}
		   			
				
			// Reached after success and after caught exceptions alike, so the connection always
			// returns to the shared pool.
			getHC.abort();
			getHC.releaseConnection();
   			getHC=null;
		}else{//Post方式
			// POST path: same shape as GET, plus parameter parsing and one of several body
			// encodings chosen by enctype.
			PostMethod postHC = new PostMethod();
			try {
				URI reqUri = null;
				if(this._tc.isEncodeUrl()){
					try {
						postHC.setURI(new URI(postUrl, charset));
					} catch (URIException e) {
						e.printStackTrace();
					}catch(java.lang.NullPointerException e){
						e.printStackTrace();
					}
				}else{
					reqUri = URIUtil.toURI(postUrl, charset,_tc.isEncodeParameter());
					String query = "";
					try {
						query = reqUri.getEscapedQuery();
						postHC.setURI(reqUri);
					} catch (URIException e) {
						e.printStackTrace();
					}
					if(StringUtils.isNotEmpty(query))	postHC.setQueryString(query);
				}
					
				postHC.getParams().setSoTimeout(_tc.getTimeout());//设置连接超时
		   		postHC.setDoAuthentication(_tc.isDoAuthentication());
		   		// Redirects are handled manually below, where they are requested again as GET.
		   		postHC.setFollowRedirects(false);//不自动跳转
		   		postHC.getParams().setHttpElementCharset(charset);
		   		// The content charset also governs how HttpClient form-encodes the NameValuePair
		   		// body built below.
		   		postHC.getParams().setContentCharset(charset);
		   		postHC.getParams().setCookiePolicy(_tc.getCookiePolicy());
		   		if(this._tc.isSingleCookieHeader()){
		   			postHC.getParams().setParameter("http.protocol.single-cookie-header", Boolean.TRUE);
		   		}
				postHC.setRequestHeader("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-ms-application, application/x-ms-xbap, application/vnd.ms-xpsdocument, application/xaml+xml, application/x-silverlight-2-b2, application/x-silverlight, */*");
				postHC.setRequestHeader("Accept-Language", "zh-cn");
				postHC.setRequestHeader("UA-CPU", "x86");
				postHC.setRequestHeader("Connection", "Keep-Alive");
				postHC.setRequestHeader("Cache-Control", "no-cache");
				postHC.setRequestHeader("User-Agent",_tc.getUa());
				
				if(StringUtils.isNotEmpty(referer) ) postHC.setRequestHeader("Referer",referer);
				if(uri.getPort()>-1){//如果是指定端口，则用端口
					postHC.setRequestHeader("Host",uri.getHost()+":"+uri.getPort());
				}else{//否则使用默认端口
					postHC.setRequestHeader("Host",uri.getHost());
				}
				postHC.setRequestHeader("Accept-Encoding", "gzip, deflate");//开启GZIP压缩
					
				// The default form Content-Type applies when enctype is null or "www". "xml" sets
				// text/xml here, and the other enctypes set their own type when the body is built.
				if( _tc.getEnctype()!=null && !_tc.getEnctype().equals("www") ){
					if(_tc.getEnctype().equals("xml")){
						postHC.setRequestHeader("Content-Type", "text/xml");
					}
				}else{
					postHC.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
				}
				HashMap<String,String> httpHeader = _tc.getHttpHeader();
				if(httpHeader!=null){
					 Set<String> keys = httpHeader.keySet();
					 for(String key:keys){
						 postHC.setRequestHeader(key, httpHeader.get(key));
					 }
				}
				PrintRequestHeader(postHC,postUrl);
				StringBuffer sbCookie = new StringBuffer("Cookie:");
				if(this._tc.isSingleCookieHeader()) sbCookie.append("Cookie: ");
				if(cookies != null){
					try {
						List<Cookie> currCookies = CookieUtil.getCookiesByDomain(uri.getHost(), cookies);
						if(currCookies != null){		
							for(Cookie cookie:currCookies){
								if(CookieUtil.ValidateCookie(cookie, postHC.getURI())){
									httpClient.getState().addCookie(cookie);
									if(GlobalConfiguration.getConfiguration().isDebug()){
										if(this._tc.isSingleCookieHeader()){
											sbCookie.append(cookie.getName()+"="+cookie.getValue()+";");
										}else{
											log.debug("Cookie: "+cookie.getName()+"="+cookie.getValue());
										}
									}
								}
							}
						}
					} catch (URIException e1) {
						e1.printStackTrace();
					}
				}
				if(GlobalConfiguration.getConfiguration().isDebug() && this._tc.isSingleCookieHeader()){
					log.debug(sbCookie.toString());
				}
				sbHttp.append(sbCookie.toString()+"\r\n");
				// Replaces the configured cookie policy set above with the compatibility policy
				// for every POST.
				postHC.getParams().setCookiePolicy("compatibility");
				// Each "&"-separated piece is split at its first "=". The value is URL-decoded,
				// "%26" becomes "&" and "%2526" becomes "%26". arrParams is rewritten in place
				// with the decoded pair, and argv gets the same key and value. A piece without "="
				// gets an empty key, and an empty value keeps its key with "". For example,
				// "a=x%20y&flag" gives ("a","x y") and ("","flag").
				if( postData!=null && !postData.equals("") ){ 
					List<KeyAndValue> argv = new ArrayList<KeyAndValue>();
					String[] arrParams = postData.split("&");//添加POST数据
					for(int i=0,j=0;i<arrParams.length;i++){
						if(arrParams[i]!=null && !arrParams[i].equals("")){
							if(arrParams[i].indexOf("=")>-1 && !arrParams[i].equals("=")){
								String k = arrParams[i].substring(0,arrParams[i].indexOf("="));
								String v = arrParams[i].substring(arrParams[i].indexOf("=")+1);
								if( StringUtils.isNotEmpty(v)){
									String value = URLEscape.URLDecode(v);
									k = k.replace("%26", "&");
									k = k.replace("%2526", "%26");//转义
									value = value.replace("%26", "&");
									value = value.replace("%2526", "%26");//转义
									//ASP.NET的ViewState等参数中的空格还原为+
									if(	k.toUpperCase().indexOf("VIEWSTATE")>-1 ||
										k.toUpperCase().indexOf("EVENTVALIDATION")>-1 ||
										k.toUpperCase().indexOf("EVENTTARGET")>-1 ||
										k.toUpperCase().indexOf("EVENTARGUMENT")>-1 ){
										// For these state fields every space is written back as
										// "+", so a decoded "ab cd" is sent as "ab+cd".
										value = value.replace(" ", "+");
									}
									arrParams[i] = k+"="+value;
									argv.add(new KeyAndValue(k,value));
									j++;
								}else{
									arrParams[i] = k+"=";
									argv.add(new KeyAndValue(k,""));
									j++;
								}
							}else{// 不带=
								arrParams[i] = URLEscape.URLDecode(arrParams[i]);
								argv.add(new KeyAndValue("",arrParams[i]));
								j++;
							}
						}
					}
					// The whole string is decoded too, and the xml, text and string enctypes send
					// this decoded text as the body.
					postData = URLEscape.URLDecode(postData);
					if( GlobalConfiguration.getConfiguration().isDebug() ){
						log.debug("");
					}
					if( !StringUtils.isEmpty(_tc.getEnctype()) && !_tc.getEnctype().equals("www") ){
						// DWR bodies carry one parameter per line. Newlines inside values become
						// "%0D%0A" first, then every "&" becomes CRLF, so "c0-id=1&c0-m=x" is sent
						// as two lines. With parameter encoding on and URL encoding off, the pairs
						// are first form-encoded in the request charset.
						if(_tc.getEnctype().equals("dwr")){//DWR POST方式
							if(argv!=null){
								if( _tc.isEncodeParameter() && !_tc.isEncodeUrl() ){
									postData = "";
									NameValuePair[] nameValuePair = new NameValuePair[argv.size()];
									int i = 0;
									for(KeyAndValue kv : argv) {
										if(kv.getKey().equals("")){
											postData += kv.getValue().toString()+"&";
										}else{
											postData += kv.getKey()+"="+kv.getValue().toString()+"&";
										}
										NameValuePair tmp = new NameValuePair(kv.getKey().toString(), kv.getValue().toString());
										nameValuePair[i] = tmp;
										i++;
									}
									if(postData.endsWith("&")) postData = postData.substring(0,postData.length()-1);
									postData = EncodingUtil.formUrlEncode(nameValuePair, charset);									
								}else{
									postData = "";
									for(int i=0;i<arrParams.length;i++){
										postData += arrParams[i]+"&";
									}
									if(postData.endsWith("&")) postData = postData.substring(0,postData.length()-1);
								}
								postData = postData.replaceAll("\n","%0D%0A");
								postHC.setRequestBody(postData.replace("&", "\r\n"));
								if(GlobalConfiguration.getConfiguration().isDebug() && postData!=null && !"".equals(postData) ) log.debug(postData.replace("&", "\r\n"));
								sbHttp.append(postData.replace("&", "\r\n")+"\r\n");
							}
						}else if(_tc.getEnctype().equals("xml")){//XML POST方式
							postHC.setRequestHeader("Content-Type", "text/xml");
							postHC.setRequestBody(postData);
							if(GlobalConfiguration.getConfiguration().isDebug() && postData!=null && !"".equals(postData) ) log.debug(postData);
							sbHttp.append(postData+"\r\n");
						}else if(_tc.getEnctype().equals("text")){//TEXT POST方式
							postHC.setRequestHeader("Content-Type", "text/plain");
							postHC.setRequestBody(postData);
							if(GlobalConfiguration.getConfiguration().isDebug() && postData!=null && !"".equals(postData) ) log.debug(postData);
							sbHttp.append(postData+"\r\n");
						}else if(_tc.getEnctype().equals("string")){//String POST方式
							postHC.setRequestBody(postData);
							if(GlobalConfiguration.getConfiguration().isDebug() && postData!=null && !"".equals(postData) ) log.debug(postData);
							sbHttp.append(postData+"\r\n");
						}else if(_tc.getEnctype().equals("multipart")){//multipart POST方式
							ArrayList<Part> arrParts = new ArrayList<Part>();
							for(int i=0;i<arrParams.length;i++){
								if(arrParams[i]!=null && !arrParams[i].equals("")){
									if(arrParams[i].indexOf("=")>-1 && !arrParams[i].equals("=")){
										String k = arrParams[i].substring(0,arrParams[i].indexOf("="));
										String v = arrParams[i].substring(arrParams[i].indexOf("=")+1);
										if(!this._tc.isEncodeUrl() && this._tc.isEncodeParameter()){
											k = HttpHelper.encode(k);
											v = HttpHelper.encode(v);
										}
										// "|" separates several files for one field, so
										// "dh_fileset_upload=/a.txt|/b.txt" sends two parts named
										// "upload". A path that fails validateFile or does not
										// exist still sends a part, with an empty filename and no
										// file.
										if(k.startsWith("dh_fileset_")){//如果传递的是文件集合
											String filePath = "";
											String[] pathArray = v.split("\\|");//处理多个文件
											String file = k.substring(k.indexOf("dh_fileset_")+"dh_fileset_".length());
											FormDataFilePart formDataFilePart = null;
											for (String path : pathArray) {
												// Per-field settings for filename style, charset,
												// content type and transfer encoding; a field
												// without settings uses the FormDataFilePart
												// defaults.
												formDataFilePart = _tc.getFilePart(file);
												if(formDataFilePart == null){
													formDataFilePart  = new FormDataFilePart();
												}
												
												File targetFile = null;
												// On Hadoop-backed cloud servers paths resolve
												// through HadoopUtils; elsewhere they are local
												// files.
												if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop){
													targetFile = HadoopUtils.getFile(path);
												}else{
													targetFile = new File(path);
												}
												if(!FormDataFilePart.validateFile(path)){//合法性校验
													log.error(LocaleUtils.mdp_Resources_15+"："+path);
													targetFile = null;
												}
												if(targetFile != null && targetFile.exists()){
													try {
														FilePart p = null;
														// Filename sent in the part: the absolute path, the
														// bare name, or a Windows-style path; any other type
														// sends the absolute path.
														if (formDataFilePart.getFilenameType() == FormDataFilePart.FilenameType.absolute) {
															p= new MyFilePart(file, targetFile.getAbsolutePath(), targetFile, _tc.getEncoding());
														}else if(formDataFilePart.getFilenameType() == FormDataFilePart.FilenameType.relative){
															p= new MyFilePart(file, targetFile.getName(), targetFile, _tc.getEncoding());
														}else if(formDataFilePart.getFilenameType() == FormDataFilePart.FilenameType.windows){
															// Slashes become backslashes, and a drive is added
															// when none sits at index 1, so "/tmp/a.txt" becomes
															// "d:\tmp\a.txt".
															String filename = targetFile.getAbsolutePath().replace("/", "\\");
															if(filename.indexOf(":\\")!=1){
																filename = "d:"+filename;
															}
															p = new MyFilePart(file, filename, targetFile, _tc.getEncoding());
														}else{
															p= new MyFilePart(file, targetFile.getAbsolutePath(),targetFile, _tc.getEncoding());
														}
														
														p.setCharSet(formDataFilePart.getCharset());
														p.setContentType(formDataFilePart.getContentType(targetFile.getName()));
														p.setTransferEncoding(formDataFilePart.getTransferEncoding());
														arrParts.add(p);
														filePath = targetFile.getAbsolutePath();
													} catch (FileNotFoundException e) {
														e.printStackTrace();
													}
												}else{//不存在文件时组织空文件
													try {
														FilePart p = new MyFilePart(file, "", null, _tc.getEncoding());
														
														p.setCharSet(formDataFilePart.getCharset());
														p.setContentType(formDataFilePart.getContentType(""));
														p.setTransferEncoding(formDataFilePart.getTransferEncoding());
														
														arrParts.add(p);
													} catch (FileNotFoundException e) {
														e.printStackTrace();
													}
												}
												if(GlobalConfiguration.getConfiguration().isDebug()){
													if(StringUtils.isNotEmpty(_tc.getBoundary())){
														log.debug(_tc.getBoundary());
													}else{
														log.debug("---------------------------7ddigitheaven");
													}
													// In debug output a relative filename shows only the
													// file's name, and the transcript line below uses
													// filePath as it stands after this step.
													if(formDataFilePart.getFilenameType() == FormDataFilePart.FilenameType.relative){
														if(StringUtils.isNotEmpty(filePath)){
															File f = null;
															if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop){
																f = HadoopUtils.getFile(filePath);
															}else{
																f = new File(filePath);
															}
															if(f!=null && f.exists()){
																filePath = f.getName();
															}
															f = null;
														}else{
															filePath = "";
														}
													}													
													log.debug("Content-Disposition: form-data; name=\""+file+"\"; filename=\""+filePath+"\"");
													log.debug("");
													log.debug("["+LocaleUtils.mdp_Resources_16+"]");
												}
												if(StringUtils.isNotEmpty(_tc.getBoundary())){
													sbHttp.append(_tc.getBoundary());
												}else{
													sbHttp.append("---------------------------7ddigitheaven");
												}
					
												sbHttp.append("\r\nContent-Disposition: form-data; name=\""+file+"\"; filename=\""+filePath+"\"" + "\r\n\r\n" + "["+LocaleUtils.mdp_Resources_16+"]" + "\r\n");
											}
										}else if(k.startsWith("dh_sign_")){//如果传递的是签名信息
											String filePath = "";
											String[] pathArray = v.split("\\|");//处理多个文件
											String file = k.substring(k.indexOf("dh_sign_")+"dh_sign_".length());
											for (String path : pathArray) {
												// Unlike file sets, a signature path that fails
												// validation adds no part at all; a valid path whose
												// file is missing adds an empty part.
												if(!FormDataFilePart.validateFile(path)){//合法性校验
													log.error(LocaleUtils.mdp_Resources_15+"："+path);
												}else{
													File targetFile = null;
													if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop){
														targetFile = HadoopUtils.getFile(path);
													}else{
														targetFile = new File(path);
													}
													if(targetFile.exists()){
														try {
															FilePart p = new MyFilePart(file, targetFile.getAbsolutePath(),targetFile, _tc.getEncoding());
															p.setCharSet(charset);
															p.setTransferEncoding(null);
															arrParts.add(p);
															filePath = targetFile.getAbsolutePath();
														} catch (FileNotFoundException e) {
															e.printStackTrace();
														}
													}else{//不存在文件时组织空文件
														try {
															FilePart p = new MyFilePart(file, "", null, _tc.getEncoding());
															p.setName(file);
															p.setCharSet(charset);
															arrParts.add(p);
														} catch (FileNotFoundException e) {
															e.printStackTrace();
														}
													}
												}
												
											}
											if(GlobalConfiguration.getConfiguration().isDebug()){
												log.debug("---------------------------7ddigitheaven");
												log.debug("Content-Disposition: form-data; name=\""+file+"\"; filename=\""+filePath+"\"");
												log.debug("");
												log.debug("["+LocaleUtils.mdp_Resources_16+"]");
											}
											sbHttp.append("---------------------------7ddigitheaven\r\nContent-Disposition: form-data; name=\""+file+"\"; filename=\""+filePath+"\"" + "\r\n\r\n" + "["+LocaleUtils.mdp_Resources_16+"]" + "\r\n");
										}else{
											// Plain fields become string parts with no content
											// type or transfer encoding, so only the disposition
											// header and the value are sent. Empty values are sent
											// as well.
											if(!v.equals("")){
												StringPart p = new StringPart(k, v);
												p.setCharSet(charset);
												p.setTransferEncoding(null);
												p.setContentType(null);
												arrParts.add(p);
												if(GlobalConfiguration.getConfiguration().isDebug()){
													if(StringUtils.isNotEmpty(_tc.getBoundary())){
														log.debug(_tc.getBoundary());
													}else{
														log.debug("---------------------------7ddigitheaven");
													}
													log.debug("Content-Disposition: form-data; name=\""+k+"\"");
													log.debug("");
													log.debug(v);
												}
												if(StringUtils.isNotEmpty(_tc.getBoundary())){
													sbHttp.append(_tc.getBoundary());
												}else{
													sbHttp.append("---------------------------7ddigitheaven");
												}
												sbHttp.append("\r\nContent-Disposition: form-data; name=\""+k+"\"; \r\n\r\n" + v +"\r\n");
											}else{
												StringPart p = new StringPart(k, "");
												p.setCharSet(charset);
												p.setTransferEncoding(null);
												p.setContentType(null);
												arrParts.add(p);
												if(GlobalConfiguration.getConfiguration().isDebug()){
													if(StringUtils.isNotEmpty(_tc.getBoundary())){
														log.debug(_tc.getBoundary());
													}else{
														log.debug("---------------------------7ddigitheaven");
													}
													log.debug("Content-Disposition: form-data; name=\""+k+"\"");
													log.debug("");
													log.debug("");
												}
												if(StringUtils.isNotEmpty(_tc.getBoundary())){
													sbHttp.append(_tc.getBoundary());
												}else{
													sbHttp.append("---------------------------7ddigitheaven");
												}
												sbHttp.append("\r\nContent-Disposition: form-data; name=\""+k+"\"; \r\n\r\n" + v+"\r\n");
											}
										}
									}
								}
							}
							// Closing boundary lines end with "--"; they are logged at debug level
							// and appended to the transcript.
							if(StringUtils.isNotEmpty(_tc.getBoundary())){
								log.debug(_tc.getBoundary()+"--");
							}else{
								log.debug("---------------------------7ddigitheaven--");
							}
							if(StringUtils.isNotEmpty(_tc.getBoundary())){
								sbHttp.append(_tc.getBoundary()+"--\r\n");
							}else{
								sbHttp.append("---------------------------7ddigitheaven--\r\n");
							}
							 // Create a mulitpart request encity to wrap up the parts and add it to the post request
							Part[] parts = new Part[arrParts.size()];
							arrParts.toArray(parts);
							MultipartRequestEntity entity = new MultipartRequestEntity(parts,postHC.getParams());
							if(StringUtils.isNotEmpty(_tc.getBoundary())){
								postHC.getParams().setParameter("http.method.multipart.boundary",_tc.getBoundary());//修改boundary
							}else{
								postHC.setRequestHeader("Content-Type",entity.getContentType());
							}

							postHC.setRequestEntity(entity);
						}
					}else if(argv != null ){
						if( _tc.isEncodeUrl() || (!_tc.isEncodeUrl() && _tc.isEncodeParameter())){//URL编码时或参数编码时
							postData = "";
							NameValuePair[] nameValuePair = new NameValuePair[argv.size()];
							int i = 0;
							for(KeyAndValue kv : argv) {
								if(kv.getKey().equals("")){
									postData += kv.getValue().toString()+"&";
								}else{
									postData += kv.getKey()+"="+kv.getValue().toString()+"&";
								}
								NameValuePair tmp = new NameValuePair(kv.getKey().toString(), kv.getValue().toString());
								nameValuePair[i] = tmp;
								i++;
							}
							if(postData.endsWith("&")) postData = postData.substring(0,postData.length()-1);
							postHC.setRequestBody(nameValuePair);
							if(GlobalConfiguration.getConfiguration().isDebug()){
								log.debug(EncodingUtil.formUrlEncode(nameValuePair, charset));
							}
							sbHttp.append(EncodingUtil.formUrlEncode(nameValuePair, charset)+"\r\n");
						}else{//一般POST方式
							postData = "";
							for(int i=0;i<arrParams.length;i++){
								postData += arrParams[i]+"&";
							}
							
							if(postData.endsWith("&")) postData = postData.substring(0,postData.length()-1);
							postHC.setRequestBody(postData);
							if(GlobalConfiguration.getConfiguration().isDebug() && postData!=null && !"".equals(postData) ){
								log.debug(postData);
							}
							sbHttp.append(postData+"\r\n");
						}
					}	
				}

				long dtStart = System.currentTimeMillis(); // 当前的时间值
				statusCode = httpClient.executeMethod(postHC);
				String timeCount = (System.currentTimeMillis()-dtStart)/1000L+"."+(System.currentTimeMillis()-dtStart)%1000L; // 程序结束执行后当前时间与开始时间的差，既花费时间
				executeTime = Double.parseDouble(timeCount);
				MdpUtil.HandleResponseCookie(postHC, cookies);

				
				printResponseHeader(postHC);
				// Status handling mirrors the GET path.
				if(MdpLogsUtil.isErrorStatus(statusCode)){
					this.note = "状态码异常";
					this.isSuc = 0;
				}
				String responseCharset = _tc.getResponseEncoding();
				if( statusCode ==200||statusCode==201||statusCode==202 || statusCode == 203 || statusCode == 206 ){//http网页
					String acceptEncoding = "";
					if( postHC.getResponseHeader("Content-Encoding")!=null ){
						acceptEncoding = postHC.getResponseHeader("Content-Encoding").getValue();
					}
					StringBuffer sb = new StringBuffer();
					if(acceptEncoding != null && acceptEncoding.toLowerCase().indexOf("gzip")>-1){//检查是否有Gzip标示
						GZIPInputStream gzin=null;
						try {
							gzin = new GZIPInputStream(postHC.getResponseBodyAsStream());
			                ByteArrayOutputStream baos = new ByteArrayOutputStream();
			                byte[] buf = new byte[8192];
			                int k = 0;
			                do {
			                    k = gzin.read(buf);
			                    if (k > -1){
			                        baos.write(buf, 0, k);
			                    }
			                } while (k > -1);
			                _content = new String(baos.toByteArray(),responseCharset);
			                baos.close();baos=null;
			                gzin.close();
			                gzin = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if(acceptEncoding != null && acceptEncoding.toLowerCase().indexOf("deflate")>-1){
						InflaterInputStream gzin=null;
						try {
							Inflater inflater = new Inflater(true); 
							gzin = new InflaterInputStream(postHC.getResponseBodyAsStream(),inflater);
			                ByteArrayOutputStream baos = new ByteArrayOutputStream();
			                byte[] buf = new byte[8192];
			                int k = 0;
			                do {
			                    k = gzin.read(buf);
			                    if (k > -1){
			                        baos.write(buf, 0, k);
			                    }
			                } while (k > -1);
			                _content = new String(baos.toByteArray(),responseCharset);
			                baos.close();baos=null;
			                gzin.close();
			                gzin = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{//无GZIP压缩
						try {
						   	InputStreamReader isr = new InputStreamReader(postHC.getResponseBodyAsStream(),responseCharset);
							BufferedReader br=new BufferedReader(isr);
							String tempbf;
							while((tempbf=br.readLine())!=null){
								sb.append(tempbf);
								sb.append("\r\n");
							}
							_content = sb.toString();      
							isr.close();
						}catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if(postHC.getResponseHeader("Content-Type")!=null)
						contentType = postHC.getResponseHeader("Content-Type").getValue();

				}else if(statusCode==204 || statusCode==205){							
					_content = "";
				}else if(statusCode ==302 || statusCode==301 || statusCode == 303 || statusCode == 300 || statusCode == 307){
					Header locationHeader = postHC.getResponseHeader("location");//强制跳转URL
					String redirectUrl = locationHeader.getValue();//强制跳转的地址
					if(_tc.isDecodeRedirectUrl()){
						redirectUrl = HttpHelper.decode(redirectUrl);
					}
					if( MdpConfiguration.getConfiguration().isLogdebug() ){
						MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName, (_tc.getPostMethod().equalsIgnoreCase("post")?1:0), postUrl, charset, srcFile, executeTime, statusCode, Calendar.getInstance(), "自动跳转",1);
					}
					srcFile = null;
					redirectUrl = SpiderUtil.TransferUrl(redirectUrl, _tc.getUrl(), false);
					referer = _tc.getUrl();
					_tc = new TransferConfig(redirectUrl, null, null, "default", this.getCurrentMdpConfigPath());
					
					postHC.abort();
					postHC.releaseConnection();
					postHC = null;
					HttpRequestURL();
					return;
				}else{
					// Other statuses: _content is cleared and then replaced by the decoded error
					// body when it can be read.
					_content = "";
					if(GlobalConfiguration.getConfiguration().isDebug()){
						log.debug("Response StatusCode : "+statusCode);
					}
					String acceptEncoding = "";
					if( postHC.getResponseHeader("Content-Encoding")!=null ){
						acceptEncoding = postHC.getResponseHeader("Content-Encoding").getValue();
					}
					StringBuffer sb = new StringBuffer();
					if(acceptEncoding != null && acceptEncoding.toLowerCase().indexOf("gzip")>-1){//检查是否有Gzip标示
						GZIPInputStream gzin=null;
						try {
							gzin = new GZIPInputStream(postHC.getResponseBodyAsStream());
			                ByteArrayOutputStream baos = new ByteArrayOutputStream();
			                byte[] buf = new byte[8192];
			                int k = 0;
			                do {
			                    k = gzin.read(buf);
			                    if (k > -1){
			                        baos.write(buf, 0, k);
			                    }
			                } while (k > -1);
			                _content = new String(baos.toByteArray(),responseCharset);
			                baos.close();baos=null;
			                gzin.close();gzin = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if(acceptEncoding != null && acceptEncoding.toLowerCase().indexOf("deflate")>-1){
						InflaterInputStream gzin=null;
						try {
							Inflater inflater = new Inflater(true); 
							gzin = new InflaterInputStream(postHC.getResponseBodyAsStream(),inflater);
			                ByteArrayOutputStream baos = new ByteArrayOutputStream();
			                byte[] buf = new byte[8192];
			                int k = 0;
			                do {
			                    k = gzin.read(buf);
			                    if (k > -1){
			                        baos.write(buf, 0, k);
			                    }
			                } while (k > -1);
			                _content = new String(baos.toByteArray(),responseCharset);
			                baos.close();baos=null;
			                gzin.close();
			                gzin = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{//无GZIP压缩
						try {
						   	InputStreamReader isr = new InputStreamReader(postHC.getResponseBodyAsStream(),responseCharset);
							BufferedReader br=new BufferedReader(isr);
							String tempbf;
							while((tempbf=br.readLine())!=null){
								sb.append(tempbf);
								sb.append("\r\n");
							}
							isr.close();
							_content = sb.toString();  
						}catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}
			} catch (HttpException e) {
				note = e.getMessage();
				isSuc = 0;
				e.printStackTrace();
			} catch (IOException e) {
				note = e.getMessage();
				isSuc = 0;
				e.printStackTrace();
			}catch (Exception e) {
				note = e.getMessage();
				isSuc = 0;
				e.printStackTrace();
			}
			postHC.abort();
			postHC.releaseConnection();
	   		postHC=null;
		}
		// A forced redirect URL in the config is fetched after the response. The response just
		// received is saved to a temp file and logged, then replaced by the page at that URL.
		// These hops count toward RedirectAlarmTimes together with the GET redirects.
		if( StringUtils.isNotEmpty(_tc.getRedirecturl() ) && redirectCount < RedirectAlarmTimes ){
			redirectCount++;
			if(GlobalConfiguration.getConfiguration().isDebug()){
				log.debug( LocaleUtils.mdp_Resources_17+"："+_tc.getRedirecturl() );
			}
			srcFile += (MdpUtil.createTempFile(_content, "html-response-", ".htm", this.getCurrentMdpConfigPath()+File.separatorChar+"temp")+";");
			
			if( MdpConfiguration.getConfiguration().isLogdebug() ){
				MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName, (_tc.getPostMethod().equalsIgnoreCase("post")?1:0), postUrl, charset, srcFile, executeTime, statusCode, Calendar.getInstance(), "强制跳转",1);
			}
			srcFile = "";
			_tc = new TransferConfig(_tc.getRedirecturl(), null, null, "default", this.getCurrentMdpConfigPath());
			HttpRequestURL();
			return;
		}
		// Temp file names accumulate in srcFile, separated by ";", for the log record.
		srcFile += (MdpUtil.createTempFile(_content, "html-response-", ".htm", this.getCurrentMdpConfigPath()+File.separatorChar+"temp")+";");
	}

	/**
	 * Applies the config's regex, tag and import rules in order, each to the result of the one
	 * before. "add" rules start again from the unmodified input and prepend what earlier rules
	 * produced. "remove" and "replace" rules work on the running result, or on the input when
	 * nothing has been produced yet. For example, rules [add "<div id=a>.*?</div>", remove
	 * "<img[^>]*>"] return the div block without its images. A rule skipped for missing settings
	 * leaves the result untouched.
	 */
	private String SpiderContent(String content){
		String _contentCopy = content;
		StringBuilder sbResult = new StringBuilder();
		//单独处理正则
		List<SpiderRule> spiderRule = _tc.getSpiderRule();

		for(int i=0;i<spiderRule.size();i++){
			if(spiderRule.get(i) instanceof SpiderRegexRule){
				SpiderRegexRule spider = (SpiderRegexRule)spiderRule.get(i);
				if(spider.getRegex() == null || spider.getRegex().trim().equals("")) continue;
				if(GlobalConfiguration.getConfiguration().isDebug()){
					log.debug(LocaleUtils.mdp_Resources_18+" : REGEX："+spider.getRegex()+" MODE："+spider.getMode() + " Template:" + spider.getTemplate());
				}
				if(spider.getMode().toLowerCase().equals("add")){
					content = _contentCopy;
					// Matches may span lines and ignore case, Unicode-aware.
					Pattern p = Pattern.compile(spider.getRegex(),Pattern.MULTILINE + Pattern.DOTALL + Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);
					Matcher m = p.matcher(content);
					StringBuffer sb = new StringBuffer();
					// A caption heads the collected matches as "【caption】<br/>".
					if(spider.getCaption() != null && !spider.getCaption().equals("")){
						sb.append("【"+spider.getCaption()+"】<br/>");
					}
					while(m.find()) {//查找所有符合正则表达式内容
						String currentSpiderContent = "";
						if(spider.getTemplate() != null && !spider.getTemplate().equals("")){
							// With a template, each match is rewritten by
							// SpiderUtil.replaceByRegex using that template. The escape setting
							// "decode" or "encode" then unescapes or escapes HTML in the result.
							currentSpiderContent = SpiderUtil.replaceByRegex(spider.getRegex(), spider.getTemplate(), m.group(0));
						}else{
							currentSpiderContent = m.group(0);
						}
						if(spider.getEscape() != null && spider.getEscape().equals("decode")){
							
							currentSpiderContent = SpiderUtil.unescapeHtml(currentSpiderContent);
						}else if(spider.getEscape() != null && spider.getEscape().equals("encode")){
							currentSpiderContent = SpiderUtil.escapeHtml(currentSpiderContent);
						}
						sb.append("\r\n"+currentSpiderContent+"\r\n");
						currentSpiderContent = "";
					}
					// Each match is wrapped in CRLF; a non-empty collection is then run through
					// the rule's child rules.
					content = sb.toString();
					if( content.length()>0 ){
						content = SpiderContentByChild(content, spider);
					}
					content = sbResult.toString() + content;
				}else if(spider.getMode().toLowerCase().equals("remove")){
					if(sbResult.length() ==0) sbResult.append(content);
					content = sbResult.toString();
					Pattern p = Pattern.compile(spider.getRegex(),Pattern.MULTILINE + Pattern.DOTALL + Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);
					Matcher m = p.matcher(content);
					while(m.find()) {//查找所有符合正则表达式内容
						// The matcher keeps scanning the text it started with, and each match is
						// removed everywhere by literal replace, so repeated identical blocks all
						// go.
						content = content.replace(m.group(0), "");
					}
				}else if(spider.getMode().toLowerCase().equals("replace")){
					if(sbResult.length() ==0) sbResult.append(content);
					content = sbResult.toString();
					Pattern p = Pattern.compile(spider.getRegex(),Pattern.MULTILINE + Pattern.DOTALL + Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);
					Matcher m = p.matcher(content);
					// replaceAll treats the replacement as a pattern replacement, so "$1" refers
					// to a group and a literal "$" must be escaped.
					content = m.replaceAll(spider.getReplacement());
					if( content.length()>0 ){
						content = SpiderContentByChild(content, spider);
					}
				}
			
			}else if(spiderRule.get(i) instanceof SpiderTagRule){
				SpiderTagRule spider = (SpiderTagRule)spiderRule.get(i);
				if(spider.getStartTag() == null || spider.getStartTag().equals("") || spider.getEndTag() == null || spider.getEndTag().equals("")) continue;
				if(GlobalConfiguration.getConfiguration().isDebug()){
					log.debug(LocaleUtils.mdp_Resources_19+" : StartTag："+spider.getStartTag()+" EndTag："+spider.getEndTag()+" MODE："+spider.getMode());					
				}
				if(spider.getMode().toLowerCase().equals("add")){
					content = _contentCopy;
					startIndex = 0;
					endIndex = 0;
					int j = 0;
					StringBuffer sb = new StringBuffer();
					if(spider.getCaption() != null && !spider.getCaption().equals("")){
						sb.append("【"+spider.getCaption()+"】<br/>");
					}
					// Case-insensitive search from a start tag to the next end tag, both tags
					// included, cutting the text after each block. For "x<b>1</b>y<b>2</b>" with
					// "<b>" and "</b>" the blocks are "<b>1</b>" and "<b>2</b>". A missing end tag
					// sets endIndex to the end tag's length minus one, which ends the loop
					// whenever the start tag sits at or past that position.
					while(	(startIndex = content.toLowerCase().indexOf(spider.getStartTag().toLowerCase())) > -1 ){
						j ++;
						endIndex = content.toLowerCase().indexOf(spider.getEndTag().toLowerCase(), startIndex+spider.getStartTag().length())+spider.getEndTag().length();
						if(startIndex >= endIndex) break;
						String strCurrentSpiderResult = content.substring(startIndex,endIndex);
						if(spider.getEscape() != null && spider.getEscape().equals("decode")){
							strCurrentSpiderResult = SpiderUtil.unescapeHtml(strCurrentSpiderResult);
						}else if(spider.getEscape() != null && spider.getEscape().equals("encode")){
							strCurrentSpiderResult = SpiderUtil.escapeHtml(strCurrentSpiderResult);
						}
						sb.append("\r\n"+strCurrentSpiderResult+"\r\n");
						content = content.substring(endIndex);
					}

					content = sb.toString();
					if( content.length()>0 ){
						content = SpiderContentByChild(content, spider);
					}
					// Unlike the regex add, the earlier result is prepended only when non-empty;
					// the resulting text is the same.
					if(sbResult.length()>0) content = sbResult.toString() + content;
				}else if(spider.getMode().toLowerCase().equals("remove")){
					if(sbResult.length() ==0) sbResult.append(content);
					content = sbResult.toString();
					startIndex = 0;
					endIndex = 0;
					int j = 0;
					String contentClone = content;
					while(	(startIndex = content.toLowerCase().indexOf(spider.getStartTag().toLowerCase())) > -1 ){
						j ++;
						endIndex = content.toLowerCase().indexOf(spider.getEndTag().toLowerCase(), startIndex+spider.getStartTag().length())+spider.getEndTag().length();
						if(startIndex >= endIndex) break;
						String strCurrentSpiderResult = content.substring(startIndex,endIndex);
						// Blocks are found in the shrinking copy but removed from contentClone,
						// every literal occurrence at once.
						contentClone = contentClone.replace(strCurrentSpiderResult, "");
						content = content.substring(endIndex);
					}
					content = contentClone;
				}else if(spider.getMode().toLowerCase().equals("replace")){
					if(sbResult.length() ==0) sbResult.append(content);
					content = sbResult.toString();
					startIndex = 0;
					endIndex = 0;
					int j = 0;
					String contentClone = content;
					while(	(startIndex = content.toLowerCase().indexOf(spider.getStartTag().toLowerCase())) > -1 ){
						j ++;
						endIndex = content.toLowerCase().indexOf(spider.getEndTag().toLowerCase(), startIndex+spider.getStartTag().length())+spider.getEndTag().length();
						if(startIndex >= endIndex) break;
						String strCurrentSpiderResult = content.substring(startIndex,endIndex);
						log.debug("contentClone:"+contentClone);
						// The replacement is literal here, unlike in the regex replace.
						contentClone = contentClone.replace(strCurrentSpiderResult, spider.getReplacement());
						log.debug("contentClone:"+contentClone);
						content = content.substring(endIndex);
					}
					content = contentClone;
					if( content.length()>0 ){
						content = SpiderContentByChild(content, spider);
					}
				}
			}else if (spiderRule.get(i) instanceof SpiderImportRule){
				// Import rules insert html right after insertAt: after every occurrence when
				// fromIndex is -1, or after the n-th occurrence for a positive fromIndex. Tracing
				// "<p>x<hr>y<hr>z" with "<hr>" and fromIndex 2: step 1 finds "<hr>" at 4, step 2
				// searches from 8 and finds 9, so html lands after the second one. When that
				// occurrence does not exist, the substring call throws and html is appended at the
				// end. fromIndex 0 inserts nothing.
				if(sbResult.length() ==0) sbResult.append(content);
				content = sbResult.toString();
				SpiderImportRule spider = (SpiderImportRule)spiderRule.get(i);
				if(spider.getInsertAt() == null || spider.getInsertAt().equals("") || spider.getHtml() == null || spider.getHtml().equals(""))	continue;
				if(content.indexOf(spider.getInsertAt()) > -1){
					if(spider.getFromIndex() == -1){
						content = content.replace(spider.getInsertAt(),spider.getInsertAt()+spider.getHtml());
					}else if(spider.getFromIndex() > 0){
						int fromIndex = 0;
						int indexLength = spider.getInsertAt().length();
						for(int index = 1; index <= spider.getFromIndex(); index++){
							if(index == spider.getFromIndex()){
								if(fromIndex <= content.length()){
									try{
										String beforeInsertAt = content.substring(0, content.indexOf(spider.getInsertAt(),fromIndex+indexLength));
										String afterInsertAt = content.substring(content.indexOf(spider.getInsertAt(),fromIndex+indexLength));
										if(afterInsertAt.contains(spider.getInsertAt())){
											// replaceFirst reads insertAt as a regex and html as a
											// replacement string, so characters such as "$" or "("
											// keep their regex meaning.
											afterInsertAt = afterInsertAt.replaceFirst(spider.getInsertAt(),spider.getInsertAt()+spider.getHtml());
											content = beforeInsertAt + afterInsertAt;
										}else{
											content = content + spider.getHtml();
										}
									}catch(Exception ex){
										content = content + spider.getHtml();
									}
								}else{
									content = content + spider.getHtml();
								}
								break;
							}
							int nowIndex = content.indexOf(spider.getInsertAt(), fromIndex+indexLength);
							fromIndex = nowIndex;
						}
					}
					
				}
				if( content.length()>0 ){
					content = SpiderContentByChild(content, spider);
				}
			}
			// Every rule that runs, whatever its type, replaces the running result with its
			// output.
			sbResult = new StringBuilder(content);
		}
		content = sbResult.toString();
		return content;
	}
	
	/**
	 * 返回爬虫规则的内容
	 * @param content 正常文本
	 * @param sp 爬虫规则
	 * @return 处理后的文本
	 */
	private String SpiderContentByChild(String content, SpiderRule sp){
		// Children of a remove rule never run. Otherwise the add, remove, replace and import
		// semantics of SpiderContent apply, recursively to any depth and without captions. The
		// parent's output comes back unchanged when there are no children.
		if(sp.getMode().equals("remove"))	return content;
		String _contentCopy = content;
		if( sp != null && sp.getSpiderRule()!= null && sp.getSpiderRule().size()>0 ){
			StringBuilder sbResult = new StringBuilder();
		 //单独处理正则
			List<SpiderRule> spiderRule = sp.getSpiderRule();
			for(int i=0;i<spiderRule.size();i++){
				if(spiderRule.get(i) instanceof SpiderRegexRule){
					SpiderRegexRule spider = (SpiderRegexRule)spiderRule.get(i);
					if(spider.getRegex() == null || spider.getRegex().trim().equals("")) continue;
					if(GlobalConfiguration.getConfiguration().isDebug())
						log.debug(LocaleUtils.mdp_Resources_18+" : REGEX："+spider.getRegex()+" MODE："+spider.getMode());
					if(spider.getMode().toLowerCase().equals("add")){
						content = _contentCopy;
						Pattern p = Pattern.compile(spider.getRegex(),Pattern.MULTILINE + Pattern.DOTALL + Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);
						Matcher m = p.matcher(content);
						StringBuffer sb = new StringBuffer();
						while(m.find()) {//查找所有符合正则表达式内容
							String currentSpiderContent = "";
							if(spider.getTemplate() != null && !spider.getTemplate().equals("")){
								currentSpiderContent = SpiderUtil.replaceByRegex(spider.getRegex(), spider.getTemplate(), m.group(0));
							}else{
								currentSpiderContent = m.group(0);
							}
							
							if(spider.getEscape() != null && spider.getEscape().equals("decode")){
								currentSpiderContent = SpiderUtil.unescapeHtml(currentSpiderContent);
							}else if(spider.getEscape() != null && spider.getEscape().equals("encode")){
								currentSpiderContent = SpiderUtil.escapeHtml(currentSpiderContent);
							}
							sb.append("\r\n"+currentSpiderContent+"\r\n");
						}
						// Add collects matches from the parent output and always prepends the
						// result so far.
						content = sbResult.toString() + sb.toString();
						if( content.length()>0 ){
							content = SpiderContentByChild(content, spider);
						}
					}else if(spider.getMode().toLowerCase().equals("remove")){
						if(sbResult.length() ==0) sbResult.append(content);
						content = sbResult.toString();
						Pattern p = Pattern.compile(spider.getRegex(),Pattern.MULTILINE + Pattern.DOTALL + Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);
						Matcher m = p.matcher(content);
						while(m.find()) {//查找所有符合正则表达式内容
							content = content.replace(m.group(0), "");
						}
					}else if(spider.getMode().toLowerCase().equals("replace")){
						if(sbResult.length() ==0) sbResult.append(content);
						content = sbResult.toString();
						Pattern p = Pattern.compile(spider.getRegex(),Pattern.MULTILINE + Pattern.DOTALL + Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);
						Matcher m = p.matcher(content);
						content = m.replaceAll(spider.getReplacement());
						if( content.length()>0 ){
							content = SpiderContentByChild(content, spider);
						}
					}
					
				}else if(spiderRule.get(i) instanceof SpiderTagRule){
					SpiderTagRule spider = (SpiderTagRule)spiderRule.get(i);
					if(spider.getStartTag() == null || spider.getStartTag().equals("") || spider.getEndTag() == null || spider.getEndTag().equals("")) continue;
					if(GlobalConfiguration.getConfiguration().isDebug()){
						log.debug(LocaleUtils.mdp_Resources_19+" : StartTag："+spider.getStartTag()+" EndTag："+spider.getEndTag()+" MODE："+spider.getMode());					
					}
					if(spider.getMode().toLowerCase().equals("add")){
						content = _contentCopy;
						startIndex = 0;
						endIndex = 0;
						int j = 0;
						StringBuffer sb = new StringBuffer();
						while(	(startIndex = content.toLowerCase().indexOf(spider.getStartTag().toLowerCase())) > -1 ){
							j ++;
							endIndex = content.toLowerCase().indexOf(spider.getEndTag().toLowerCase(), startIndex+spider.getStartTag().length())+spider.getEndTag().length();
							if(startIndex >= endIndex) break;
							String strCurrentSpiderResult = content.substring(startIndex,endIndex);
							if(spider.getEscape() != null && spider.getEscape().equals("decode")){
								strCurrentSpiderResult = SpiderUtil.unescapeHtml(strCurrentSpiderResult);
							}else if(spider.getEscape() != null && spider.getEscape().equals("encode")){
								strCurrentSpiderResult = SpiderUtil.escapeHtml(strCurrentSpiderResult);
							}
							sb.append("\r\n"+strCurrentSpiderResult+"\r\n");
							content = content.substring(endIndex);
						}
						content = sb.toString();
						if( content.length()>0 ){
							content = SpiderContentByChild(content, spider);
						}
					}else if(spider.getMode().toLowerCase().equals("remove")){
						if(sbResult.length() ==0) sbResult.append(content);
						content = sbResult.toString();
						startIndex = 0;
						endIndex = 0;
						int j = 0;
						String contentClone = content;
						while(	(startIndex = content.toLowerCase().indexOf(spider.getStartTag().toLowerCase())) > -1 ){
							j ++;
							endIndex = content.toLowerCase().indexOf(spider.getEndTag().toLowerCase(), startIndex+spider.getStartTag().length())+spider.getEndTag().length();
							if(startIndex >= endIndex) break;
							String strCurrentSpiderResult = content.substring(startIndex,endIndex);
							contentClone = contentClone.replace(strCurrentSpiderResult, "");
							content = content.substring(endIndex);
						}
						content = contentClone;
					}else if(spider.getMode().toLowerCase().equals("replace")){
						if(sbResult.length() ==0) sbResult.append(content);
						content = sbResult.toString();
						startIndex = 0;
						endIndex = 0;
						int j = 0;
						String contentClone = content;
						while(	(startIndex = content.toLowerCase().indexOf(spider.getStartTag().toLowerCase())) > -1 ){
							j ++;
							endIndex = content.toLowerCase().indexOf(spider.getEndTag().toLowerCase(), startIndex+spider.getStartTag().length())+spider.getEndTag().length();
							if(startIndex >= endIndex) break;
							String strCurrentSpiderResult = content.substring(startIndex,endIndex);
							log.debug("contentClone:"+contentClone);
							contentClone = contentClone.replace(strCurrentSpiderResult, spider.getReplacement());
							log.debug("contentClone:"+contentClone);
							content = content.substring(endIndex);
						}
						content = contentClone;
						if( content.length()>0 ){
							content = SpiderContentByChild(content, spider);
						}
					}
				}else if (spiderRule.get(i) instanceof SpiderImportRule){
					SpiderImportRule spider = (SpiderImportRule)spiderRule.get(i);
					if(spider.getInsertAt() == null || spider.getInsertAt().equals("") || spider.getHtml() == null || spider.getHtml().equals(""))	continue;
					if(content.indexOf(spider.getInsertAt()) > -1){
						if(spider.getFromIndex() == -1){
							content = content.replace(spider.getInsertAt(),spider.getInsertAt()+spider.getHtml());
						}else if(spider.getFromIndex() > 0){
							// A different counting walk than in SpiderContent: it skips
							// fromIndex-1 occurrences, summing their end offsets into intIndex,
							// then inserts after the next one. For "<p>x<hr>y<hr>z" with fromIndex
							// 2, it skips the "<hr>" ending at 8 and inserts after the one at 9.
							int j = 0;
							startIndex = 0;
							endIndex = 0;
							int intIndex = 0;
							String contentClone = content;
							while(((startIndex = content.toLowerCase().indexOf(spider.getInsertAt().toLowerCase())) > -1) && (j!=spider.getFromIndex()-1)){
								endIndex = startIndex + spider.getInsertAt().length();
								if(startIndex >= endIndex) break;
								intIndex = intIndex + endIndex;
								content = content.substring(endIndex);
								j ++;
							}
							content = contentClone;
							String beforeInsertAt = content.substring(0, intIndex);
							String afterInsertAt = content.substring(intIndex);
							afterInsertAt = afterInsertAt.replaceFirst(spider.getInsertAt(),spider.getInsertAt()+spider.getHtml());
							content = beforeInsertAt + afterInsertAt;
						}
					}
					if( content.length()>0 ){
						content = SpiderContentByChild(content, spider);
					}
				}
				sbResult = new StringBuilder(content);
			}
			// An empty result, such as when every rule was skipped, leaves the parent output as it
			// is.
			if( sbResult.length()>0 ){
				content = sbResult.toString();
			}
			return content;
		}
		return content;
	}

	/**
	 * 过滤页面中的表格标签
	 * @param content 页面内容
	 * @return 表格标签替换后的内容
	 */
	private String FilterTableTag(String content){
		// Case-sensitive literal swaps that turn table markup into div, p and span before XML
		// parsing; uppercase tags are left unchanged.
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
	 * 实现spider的Transfer方法。
	 * @see com.calvolia.mip.plugin.mdp.Spider
	 */
	@Override
	public Document Transfer(){	
		// On non-cloud servers a non-http URL is refused without any request. The returned
		// document is a server message, and the attempt is logged as failed.
		if( !DhServerNameUtils.isCloud && !StringUtil.startsWith(_tc.getUrl(), "http")){//禁止访问
			note = "拒绝访问";
			isSuc = 0;
			
			try {			
				objXml = DocumentHelper.parseText(getServerMsg(StringUtils.subStringBefore(_tc.getUrl(), _tc.getUrl().length()),outputType));
			} catch (DocumentException e) {			
				e.printStackTrace();
			}
			MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName, (_tc.getPostMethod().equalsIgnoreCase("post")?1:0), _tc.getUrl(), charset, srcFile, executeTime, statusCode, Calendar.getInstance(), note, 0);
			return objXml;
		}else if(StringUtils.isNotEmpty(_tc.getErrorMsg())){
			// A config that already reports an error is answered with a server message before any
			// request.
			note = "数据源不匹配";
			isSuc = 0;
			
			try {			
				objXml = DocumentHelper.parseText(getServerMsg(_tc.getErrorMsg(),outputType));
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName, (_tc.getPostMethod().equalsIgnoreCase("post")?1:0), _tc.getUrl(), charset, srcFile, executeTime, statusCode, Calendar.getInstance(), note, 0);
			return objXml;
		}
		// Fetch. Redirects can replace _tc, so every later step reads the config of the final
		// page.
		HttpRequestURL();
		// Checked again because configs created while fetching, such as redirect targets, can
		// carry errors.
		if(StringUtils.isNotEmpty(_tc.getErrorMsg())){
			note = "数据源不匹配";
			isSuc = 0;
			
			try {			
				objXml = DocumentHelper.parseText(getServerMsg(_tc.getErrorMsg(),outputType));
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName, (_tc.getPostMethod().equalsIgnoreCase("post")?1:0), _tc.getUrl(), charset, srcFile, executeTime, statusCode, Calendar.getInstance(), note, 0);
			return objXml;
		}
		if(StringUtils.isEmpty(_content)){
			String msg = LocaleUtils.mdp_Resources_20+"：\r\n";

			msg += "\r\n";
			msg += LocaleUtils.mdp_Resources_10+"："+_tc.getUrl();
			msg += "\r\n";
			msg += LocaleUtils.mdp_Resources_11+"："+_tc.getPostMethod();
			if(_tc.getPostMethod() != null && _tc.getPostMethod().toLowerCase().equals("post")){
				msg += "\r\n";
				msg += LocaleUtils.mdp_Resources_21+"："+_tc.getPostData();
			}
			if(msg.length() >500) msg = msg.substring(0,500);
		}
		// objXml is the document held by the Spider base; its msc root is created once and then
		// reused.
		if(objElementRoot == null) objElementRoot = objXml.addElement("msc");
		
		cacheContent = _content;
		
		// A response already in MSC form is parsed as it is, has its links rewritten, and is
		// returned without rules, hooks or conversion.
		if(contentType.indexOf("application/vnd.dh-msc") > -1){
			objXml = SpiderUtil.ConvertStringToXml(_content);
			TransferMscUrlToSocketCmd(objXml);
			return objXml;
		}
		// Takes the title from the first <title> text when the config gives none.
		if(_tc.getTitle() == null || _tc.getTitle().equals("")){
			String title = SpiderUtil.getContentByRegex(_content, "<title>([^<]+)</title>", 1);
			_tc.setTitle(title.trim());
		}
		// Frame configs become a list of URLs. A frame with a regex yields one URL per match in
		// the page, built from its URL template, or its plain URL when nothing matches; a frame
		// without a regex yields its URL. All URLs are resolved against the page URL with the
		// frame's encoding. At most FRAMERANGE of them are fetched, and their bodies are appended
		// to the page.
		if(_tc.getFrames() != null && _tc.getFrames().size() > 0){
			String frameUrl = "";
			String content = _content;
			List frames = new ArrayList();
			Frame frame = null;
			for(int i=0;i<_tc.getFrames().size();i++){
				frame = _tc.getFrames().get(i);
				if(frame.getUrl() != null && !frame.getUrl().equals("")){
					String url = "";
					if(!StringUtils.isEmpty(frame.getRegex())){//如果拥有正则表达式则认为是一个模板
						Pattern p = Pattern.compile(frame.getRegex(),Pattern.MULTILINE + Pattern.DOTALL + Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);
						Matcher m =p.matcher(content);
						boolean find = false;
						while(m.find()) {//查找所有符合正则表达式内容
							find = true;
							Frame frameCopy = (Frame)frame.clone();
							url = m.group(0);
							url = SpiderUtil.replaceByRegex(frame.getRegex(), frame.getUrl() ,url );
							// A template that produces an empty string falls back to the
							// configured frame URL.
							if(url.equals("")) url = frame.getUrl();
							url = SpiderUtil.TransferUrl(url, _tc.getUrl(), false, frame.getEncoding());
							frameCopy.setUrl(url);
							frames.add(((Frame)frameCopy.clone()));
						}
						if(!find){//没有匹配时直接使用配置的URL
							frameUrl = frame.getUrl();
							frameUrl = SpiderUtil.TransferUrl(frameUrl, _tc.getUrl(), false, frame.getEncoding());
							
							frame.setUrl(frameUrl);
							frames.add(((Frame)frame.clone()));
						}
					}else{//只是一个URL地址
						frameUrl = frame.getUrl();
						frameUrl = SpiderUtil.TransferUrl(frameUrl, _tc.getUrl(), false, frame.getEncoding());
						frame.setUrl(frameUrl);
						frames.add(((Frame)frame.clone()));
					}
				}
			}
			int count = 0;
			for(Object obj : frames) {
				frameUrl = ((Frame)obj).getUrl();
				if(StringUtils.isNotEmpty(frameUrl)){
					count ++;
					if(count > FRAMERANGE) break;//循环最多10次，超出循环
					// Each frame is fetched with a temporary config, and _tc is restored
					// afterwards, so rules, template and title still come from the page config.
					// Redirect counts, cookies and the transcript carry over between frames.
					TransferConfig copyTC =_tc;
					_tc = new TransferConfig(frameUrl, null, null, ((Frame)obj).getEncoding(), this.getCurrentMdpConfigPath());
					if(StringUtils.isEmpty(_tc.getErrorMsg())) HttpRequestURL();
					_tc = copyTC;
					content += _content;
					_content = ""; 
					charset = "utf-8";
				}
			}
			_content = content;
			// Existing html start and end tags are stripped so the merged text gets a single root:
			// page "<html>a</html>" plus frame "<html>b</html>" becomes "<html>ab</html>".
			_content = _content.replaceAll("<(/)?html([^>]+)?>", "");//替换跟元素
			_content = "<html>" + _content + "</html>";//添加跟元素
		}
		//自定义处理接口
		List<SpiderRule> spiderRule = _tc.getSpiderRule();
		if(spiderRule != null && spiderRule.size() > 0){
			for(int i=0;i<spiderRule.size();i++){
				// Hooks run when the server is cloud or the rule's type matches. A Java hook is a
				// public method taking (content, url) and returning the new content. It is invoked
				// with the Class object as target, which works only for a static method. A hook
				// that succeeds is removed from the config's rule list.
				if(spiderRule.get(i) instanceof SpiderJavaRule && (DhServerNameUtils.isCloud || StringUtil.equals(spiderRule.get(i).getType(), "java"))){
					SpiderJavaRule spider = (SpiderJavaRule)spiderRule.get(i);
					if(spider.getClassName() == null || spider.getClassName().equals("") || spider.getMethod() == null || spider.getMethod().equals("")) continue;
					if(GlobalConfiguration.getConfiguration().isDebug())
						log.debug(LocaleUtils.mdp_Resources_23+" >>>>> Class:"+spider.getClassName()+" Method:"+spider.getMethod());
					try { 
						Class c = Class.forName(spider.getClassName());
						Method m = c.getMethod(spider.getMethod(), new Class[]{String.class,String.class});
						Object obj = null;
						obj = m.invoke(c , new Object[]{_content,_tc.getUrl()});
						_content = obj.toString();
						obj = null;
						m = null;
						c = null;
						_tc.getSpiderRule().remove(spider);
					}catch(BeansException e)                         {					    
						e.printStackTrace();	
						log.warn(LocaleUtils.mdp_Resources_24+"："+"00203007");	
					}catch ( SecurityException e){
						e.printStackTrace();	
						log.warn(LocaleUtils.mdp_Resources_24+"："+"00203007");
					}catch(NoSuchMethodException e){
						e.printStackTrace();
						log.warn(LocaleUtils.mdp_Resources_24+"："+"00203007");
					}catch(IllegalArgumentException e){
						e.printStackTrace();
						log.warn(LocaleUtils.mdp_Resources_24+"："+"00203007");
					}catch ( IllegalAccessException e){
						e.printStackTrace();
						log.warn(LocaleUtils.mdp_Resources_24+"："+"00203007");
					}catch (InvocationTargetException e){
						e.printStackTrace();	
						log.warn(LocaleUtils.mdp_Resources_24+"："+"00203007");
					}catch(ClassNotFoundException e){
						e.printStackTrace();
						log.warn(LocaleUtils.mdp_Resources_24+"："+"00203007");
					}
				}else if(spiderRule.get(i) instanceof SpiderJavaScriptRule && (DhServerNameUtils.isCloud || StringUtil.equals(spiderRule.get(i).getType(), "javascript"))){
					SpiderJavaScriptRule spider = (SpiderJavaScriptRule)spiderRule.get(i);
					if(spider.getFilePath() == null || spider.getFilePath().equals("") || spider.getMethod() == null || spider.getMethod().equals(""))	continue;
					if(GlobalConfiguration.getConfiguration().isDebug())
						log.debug(LocaleUtils.mdp_Resources_25+" >>>>> filePath:"+spider.getFilePath()+" Method:"+spider.getMethod());
					// A JavaScript hook loads its file from the js folder under the config path
					// into a fresh Rhino scope and calls the named function with (content, url).
					// The result, as a string, becomes the content. Context.exit in finally pairs
					// with Context.enter on every outcome.
					Context cx = Context.enter(); 
					try{
						Scriptable scope = cx.initStandardObjects(); 	
						cx.evaluateReader(
								scope, 
								new FileReader( this.getCurrentMdpConfigPath()+ File.separatorChar +"js"+File.separatorChar+spider.getFilePath() ), 
								"<cmd>", 
								1, 
								null); 
						Object fObj = scope.get(spider.getMethod(), scope); 
						if (!(fObj instanceof Function)) { 
							 log.error(LocaleUtils.mdp_Resources_24+"："+"00203008");
						} else {
							Object[] functionArgs = new Object[]{_content,_tc.getUrl()}; 
							Function f = (Function)fObj; 
							Object result = f.call(cx, scope, scope, functionArgs); 
							_content = Context.toString(result); 
						} 
					}catch(Exception ex){
						 log.error(LocaleUtils.mdp_Resources_24+"："+"00203008");
					}finally { 
						Context.exit(); 
					}
				}
			}
		}
		// Second attempt at the title, after the hooks, when the first found none.
		if(_tc.getTitle() == null || _tc.getTitle().equals("")){
			String title = SpiderUtil.getContentByRegex(_content, "<title>([^<]+)</title>", 1);
			_tc.setTitle(title.trim());
		}
		
		// Without a configured action, the first action attribute in the page becomes the form
		// target, resolved against the page URL. When the request was GET and the first method
		// attribute says POST, that value is appended as a marker: action "/login.do" with method
		// "post" gives ".../login.do?method=post".
		if( StringUtils.isEmpty(_tc.getAction())){//尝试提取Action
			String action = "";
			String method = "";
			action = SpiderUtil.getContentByRegex(_content, "action=([^\"']*)?(\"|')?([^\"^']+)(\"|')", 3);
			if( StringUtils.isNotEmpty(action)){
				action = SpiderUtil.TransferUrl(action , _tc.getUrl());
				if( _tc.getPostMethod() == null || _tc.getPostMethod().equals("") || _tc.getPostMethod().equals("GET")){
					method = SpiderUtil.getContentByRegex(_content, "method=('|\")([^'\"]+)('|\")", 2);
					if(method!=null && method.toUpperCase().equals("POST")){
						if(action.indexOf("?")>-1){
							action += "&method="+method;
						}else{
							action += "?method="+method;
						}
					}
				}
				_tc.setAction(action);
			}
		}
		// hasRule records that extraction rules ran; from then on, an XML or WML content type
		// alone no longer selects the XML parse below.
		boolean hasRule = false;
		if(_tc != null && _tc.getSpiderRule() != null && _tc.getSpiderRule().size()>0){
			_content = SpiderContent(_content);
			hasRule = true;
		}
		// Each decimal reference is replaced by its character everywhere. The matcher runs on the
		// text it started with, so later hits of an already replaced reference change nothing.
		if(_content.indexOf("&#")>-1){
			Matcher matcher=patternUnicode.matcher(_content);//存在Unicode转换JAVA中文
			while(matcher.find()){
				if(matcher.groupCount()==2){
					long tmp=Long.parseLong(matcher.group(2));
					try {
						_content=_content.replaceAll(matcher.group(1), (char)tmp+"");
					} catch (Exception e) {}
				}
			}
		}
		if(_content.indexOf("&#x")>-1){
			Matcher matcher = patternUnicode16.matcher(_content);
			while(matcher.find()){
				if(matcher.groupCount()==2){
					int tmp = Integer.parseInt(matcher.group(2), 16);
					try {
						_content = _content.replace(matcher.group(1), (char)tmp+"");
					} catch (Exception e) {}
				}
			}
		}
		_content = StringHelper.ascii2native(_content);
		// Scripts, html attributes, doctype and xml declarations are dropped before parsing. A
		// page that ends up empty is replaced by a placeholder message in a font element.
		_content = SpiderUtil.removeByTag("<script", "</script>", _content);
		_content = _content.replaceFirst("<html([^>]*)>", "<html>");
		if(_content.indexOf("<!DOCTYPE") > -1 ) _content = _content.replaceAll("<!DOCTYPE([^>]*)>", "");
		if(_content.indexOf("<?xml")>-1 ) _content = _content.replaceAll("<\\?xml([^>]*)>", "");
		if(_content.equals("")) _content = "<font>"+LocaleUtils.mdp_Resources_8+"</font>";
		// Style blocks are captured before conversion and passed to toMsc3.
		String css = SpiderUtil.getContentByTag("<style", "</style>", _content);
		Document docXhtml = null;
		boolean isXml = false;
		// By operator precedence this reads: (the type names xml or wml and no rules ran) or the
		// text starts with "<?xml".
		if(contentType !=null && !hasRule && (contentType.toLowerCase().indexOf("xml")>-1 || contentType.toLowerCase().indexOf("wml")>-1) ||
						_content.startsWith("<?xml")
		){
			// XML path: comments are removed and tables flattened before parsing. If parsing
			// yields nothing, isXml stays false and the HTML converter runs instead.
			_content = SpiderUtil.removeByTag("<!--", "-->", _content);
			_content = FilterTableTag(_content);
			docXhtml = SpiderUtil.ConvertStringToXml(_content);
			if(docXhtml == null){
				isXml = false;
			}else{
				isXml = true;
				if(_tc.getTitle()  == null || _tc.getTitle().equals("") || _tc.getTitle().equals("无标题")){
					// A WML page takes its title from the first card when no title is known yet.
					Element elemCard = (Element)docXhtml.selectSingleNode("/wml/card");
					if(elemCard != null) 	_tc.setTitle(elemCard.attributeValue("title"));
				}
				if( docXhtml != null ){
					// A WML postfield that refers to a variable, for example name "user" with
					// value "$(u)", renames the element named "u" to "user"; the postfield itself
					// is then removed.
					List list = docXhtml.selectNodes("//postfield[starts-with(@value,'$')]");
					for(int i=0;i<list.size();i++){
						Element elemNode = (Element)list.get(i);
						String name = elemNode.attributeValue("name");
						String value = elemNode.attributeValue("value");
						value = value.substring(1);	
						if(value.indexOf("(")>-1) value = value.replace("(", "").replace(")", "");
						Element element = (Element)docXhtml.selectSingleNode("//*[@name='"+value+"']");
						if(element!=null)element.addAttribute("name", name);
						elemNode.getParent().remove(elemNode);
					}
				}
				if(_tc.getAction() == null || _tc.getAction().equals("")){
					// Without an action, the first go element supplies it: its href is resolved
					// when relative, and a POST method is added as a marker, as in the HTML case.
					Element elemGo = (Element)docXhtml.selectSingleNode("//go");
					if(elemGo!= null){
						String action = elemGo.attributeValue("href");
						if(!action.startsWith("http") )	action = SpiderUtil.TransferUrl(action, _tc.getUrl());
						String method = elemGo.attributeValue("method");
						if(method!=null && method.toUpperCase().equals("POST") ){
							method = method.toUpperCase();
							if(action.indexOf("?")>-1){
								action += "&method="+method;
							}else{
								action += "?method="+method;
							}
						}
						_tc.setAction(action);
					}
				}
			}
		}
		// Image display: the page is written to a temp file under tmp/userid and rendered to JPEG,
		// then uploaded when Hadoop is on. The answer is an imageview MSC pointing at the image
		// path relative to that folder. Rendering is tried up to six times: failures 1 to 5 are
		// logged and retried, and the sixth stops the loop.
		if( _tc.getDisplay().equals("IMAGE")){// 把网页输出为图片
			if(_content.indexOf("<html")==-1) _content = "<html><head><title>"+_tc.getTitle()+"</title></head><body>"+_content+"</body></html>";
			String tmpPath = ServerConfig.installdir+File.separator+"tmp"+File.separator+this.userid+File.separator;
			String htmlPath = MdpUtil.createTempFile(_content, "html-image-", ".htm", tmpPath,true);
			String imgPath = tmpPath + htmlPath + ".jpg";
			int i = 0,
				i_length = 5;//循环解析数
			while(true) {
				i++;
				try {
					HTMLPageToImageConverter.SaveHTMLFileToJPEG(tmpPath+htmlPath, imgPath, "utf-8");
					break;
				} catch (Exception e) {
					if(i <= i_length)
						log.debug("第" + i + "次解析失败,继续解析!");
					else {
						e.printStackTrace();
						log.debug("连续" + i_length + "次解析失败,终止!");
						break;
					}
				}			
			}
			if(HadoopUtils.isHadoop){
				try {
					FileUtil.uploadFileToHadoop(imgPath, false, true);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			try {
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
					// The format uses only its second argument; the title is passed but does not
					// appear in the output.
					objXml = DocumentHelper.parseText(	String.format("<msc type='imageview'><image src='?action=viewimage&amp;url=%2$s'/></msc>", _tc.getTitle(), imgPath.replace(tmpPath, "")));
				}else{
					objXml = DocumentHelper.parseText(	String.format("<msc type='imageview'><image src='?action=viewimage&amp;url=%2$s'/></msc>", _tc.getTitle(), imgPath.replace(tmpPath, "")));
				}
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			return objXml;
		}
		// HTML path: a root is added when missing, and the configured provider turns the page into
		// XML with UTF-8 as its encoding.
		if(!isXml){
			if(_content.indexOf("<html")==-1) _content = "<html>"+_content+"</html>";
			docXhtml = HtmlToXmlFactory.Transfer(_tc.getHtmlToXmlProvider(), _content, "utf-8");
		}
		if(docXhtml!=null){

			// An invoker attribute limits injection to the templates it names, separated by ";".
			// "a.xsl;b.xsl" plus a trailing ";" matches template "b.xsl" through "b.xsl;". Without
			// an invoker, the data is always injected.
			if(UserDefinedParams != null){//加入用户自定义参数
				String invoker = UserDefinedParams.attributeValue("invoker");//记录用户自定义参数的调用者
				if(StringUtils.isNotEmpty(invoker)){
					invoker += ";";
					if(invoker.indexOf(_tc.getResponseTemplate()+";")>-1 ){
						docXhtml.getRootElement().add(UserDefinedParams.createCopy());
					}
				}else{//默认加入
					docXhtml.getRootElement().add(UserDefinedParams.createCopy());
				}
			}
			// Adds metadata (URL, status, date, client data, cookies and request params) to the
			// parsed page so the template or converter can read it.
			beforeMscConvert(_tc,docXhtml);
			
			// A response template runs when the server is cloud or the template name starts with
			// "response_".
			if(StringUtils.isNotEmpty(_tc.getResponseTemplate()) && (DhServerNameUtils.isCloud  || (StringUtil.startsWith(_tc.getResponseTemplate(), "response_")))){
				if(GlobalConfiguration.getConfiguration().isDebug()){
					log.debug(LocaleUtils.mdp_Resources_28+":"+_tc.getResponseTemplate());
				}
				String responseTemplate = _tc.getResponseTemplate();
				try{
					if(responseTemplate.toLowerCase().endsWith(".xsl")) {//使用XSL模板转换
						// A ".xsl" name is resolved under the config's template folder and applied
						// with the configured XSL cache time.
						responseTemplate = this.getCurrentMdpConfigPath()+File.separatorChar+"template"+File.separatorChar+responseTemplate;
						objXml = XmlUtil.Dom4jXsltTransferXml(docXhtml, responseTemplate , _tc.getXslCacheTime());
					}else if( (responseTemplate.toLowerCase().startsWith("http://") || responseTemplate.toLowerCase().startsWith("https://")) && StringUtil.equals(responseTemplate,"java")){
						if(GlobalConfiguration.getConfiguration().isDebug()){
							log.debug(LocaleUtils.mdp_Resources_29+"...");
						}
						objXml = SpiderUtil.doPostByHttp( responseTemplate, docXhtml );
					}else if(responseTemplate.toLowerCase().startsWith("com.calvolia.mdp.extention.") && StringUtil.equals(responseTemplate, "java")){
						if(GlobalConfiguration.getConfiguration().isDebug()){
							log.debug(LocaleUtils.mdp_Resources_30+"...");
						}
						Class c;
						try {
							// The class receives the page and a map holding the cookie jar under
							// "COOKIES" and the config under "TRANSFERCONFIG".
							HashMap<String,Object> dataPackage = new HashMap<String,Object>();
							dataPackage.put("COOKIES", cookies);
							dataPackage.put("TRANSFERCONFIG", this._tc);
							c = Class.forName(responseTemplate);
							Object o2 = c.getDeclaredConstructor().newInstance();
							Method m = c.getMethod("Transfer", new Class[]{Document.class,HashMap.class});
							Object obj = null;
							obj = m.invoke(o2 , new Object[]{docXhtml,dataPackage});
							objXml = (Document)obj;
						}catch(BeansException e)                         {					    
							e.printStackTrace();
						}catch ( SecurityException e){
							e.printStackTrace();
						}catch(NoSuchMethodException e){
							e.printStackTrace();
						}catch(IllegalArgumentException e){
							e.printStackTrace();
						}catch ( IllegalAccessException e){
							e.printStackTrace();
						}catch (InvocationTargetException e){
							e.printStackTrace();
						}catch(ClassNotFoundException e){
							e.printStackTrace();
						}catch(InstantiationException e){
							e.printStackTrace();
						}
					}
					// userdefined elements in the template output are moved into UserDefinedParams
					// for the next Transfer. Several are copied into one new wrapper, a single one
					// is copied as it is, and the elements found are removed from the output.
					if(UserDefinedParams  != null) UserDefinedParams = null;
					if(objXml.selectSingleNode("//userdefined") != null){//提取转换结果中的用户自定义信息
						List listUserDefined = objXml.selectNodes("//userdefined");
						if(listUserDefined != null && listUserDefined.size() > 1){
							UserDefinedParams = DocumentHelper.createElement("userdefined");
							for(Object obj : listUserDefined){
								Element elemUserDefined = (Element)obj;
								if(elemUserDefined != null){
									UserDefinedParams.add(elemUserDefined.createCopy());
									if(elemUserDefined.getParent() != null) elemUserDefined.getParent().remove(elemUserDefined);
								}
							}
						}else{
							UserDefinedParams = ((Element)objXml.selectSingleNode("//userdefined")).createCopy();
							Element userdefined = (Element)objXml.getRootElement().selectSingleNode("//userdefined");
							if(userdefined.getParent() != null) userdefined.getParent().remove(userdefined);
						}
					}
					// With auto-conversion on and MSC3 requested, MSC output is reparsed without
					// xmlns attributes and converted to MSC3; if the conversion fails, the
					// reparsed MSC is kept.
					if(GlobalConfiguration.getConfiguration().isEnableMscAutoTransferMsc3()
							&& outputType.equals(Constants.OUTPUT_TYPE_MSC3)
							&& TransferUtil.getMscVersion(objXml).equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
						String tmpXml = objXml.asXML();
						tmpXml = tmpXml.replaceAll("xmlns=\"([^\"]+)\"", "");
						objXml = SpiderUtil.ConvertStringToXml(tmpXml);
						try {
							objXml = TransferUtil.TransferMsc2ToMsc3(objXml);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					//MSC3的处理
					if(outputType.equals(Constants.OUTPUT_TYPE_MSC3) && objXml != null && objXml.getRootElement() != null){
						List listScript = null;
						listScript = objXml.selectNodes("//script");
						if(listScript!=null){
							Element elemScript = null;
							CDATA data = null;
							for(int i=0;i<listScript.size();i++){
								elemScript = (Element)listScript.get(i);
								if(elemScript != null && elemScript.isTextOnly()){
									if(GlobalConfiguration.getConfiguration().isDebug()){
										log.debug(LocaleUtils.mdp_Resources_32+"...");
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
						if(listScript!=null){
							Element elemTextarea = null;
							CDATA data = null;
							for(int i=0;i<listScript.size();i++){
								elemTextarea = (Element)listScript.get(i);
								if(elemTextarea != null && elemTextarea.isTextOnly()){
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
				}catch(TransformerException ex){
					// A failed XSL transform yields an error MSC document with the exception
					// message in its body.
					log.error(LocaleUtils.mdp_Resources_24+"："+"00202005");
					objXml = SpiderUtil.ConvertStringToXml("<msc title='"+LocaleUtils.mdp_Resources_34+"'><body>"+LocaleUtils.mdp_Resources_33+"："+ex.getMessage()+"</body></msc>");
					ex.printStackTrace();
				}
				// Absolute links are then rewritten. Title, action and target are added from the
				// config only where the root lacks them; the title is skipped for MSC3, and action
				// is added only to form roots.
				TransferMscUrlToSocketCmd(objXml);
				objElementRoot = (Element)objXml.selectSingleNode("/msc");
				if(objElementRoot != null){
					String title = objElementRoot.attributeValue("title");
					if(!outputType.equals(Constants.OUTPUT_TYPE_MSC3) && StringUtils.isNotEmpty(_tc.getTitle()) && StringUtils.isEmpty(title)) 	objElementRoot.addAttribute("title", _tc.getTitle());
					String action = objElementRoot.attributeValue("action");
					if(StringUtils.isNotEmpty(_tc.getAction()) && objElementRoot.attributeValue("type").equals("form") && StringUtils.isEmpty(action)) objElementRoot.addAttribute("action", _tc.getAction());
					String target = objElementRoot.attributeValue("target");
					if(StringUtils.isNotEmpty(_tc.getTarget()) && StringUtils.isEmpty(target)) objElementRoot.addAttribute("target",_tc.getTarget());
				}
			}else{
				// Built-in conversion: for MSC3 the title moves from the root attributes into
				// head/title, while for MSC it stays an attribute. Action, target and a default
				// "form" type are added when absent. Then the html body, or the document root when
				// there is no body, is converted into objElementRoot.
				if(!DhServerNameUtils.isCloud && !StringUtil.startsWith(_tc.getResponseTemplate(), "response_")){
					log.error(StringUtils.subStringBefore(_tc.getResponseTemplate(), 0));
				}
				if(GlobalConfiguration.getConfiguration().isDebug()){
					log.debug(LocaleUtils.mdp_Resources_35+"...");
				}
				if(outputType.equals(Constants.OUTPUT_TYPE_MSC3)){
					if(objElementRoot.attributeValue("title") != null){
						objElementRoot.remove(objElementRoot.attribute("title"));
					}
					if(objElementRoot.attributeValue("statusbar_caption") != null){
						objElementRoot.remove(objElementRoot.attribute("statusbar_caption"));
					}
					Element elemHead = null;
					Element elemTitle = null;
					elemHead = objElementRoot.element("head");
					if(elemHead == null) elemHead = objElementRoot.addElement("head");
					elemTitle = elemHead.element("title");
					if(elemTitle == null) elemTitle = elemHead.addElement("title"); 
					
					elemTitle.setText( _tc.getTitle()==null?"":_tc.getTitle() );
					elemHead = null;
					elemTitle = null;
				}else{
					if(StringUtils.isNotEmpty(_tc.getTitle()) && StringUtils.isEmpty(objElementRoot.attributeValue("title"))) objElementRoot.addAttribute("title", _tc.getTitle());
				}
				if(StringUtils.isNotEmpty(_tc.getAction()) && objElementRoot.attributeValue("action")==null ) objElementRoot.addAttribute("action", _tc.getAction());
				if(StringUtils.isNotEmpty(_tc.getTarget()) && objElementRoot.attributeValue("target")==null ) objElementRoot.addAttribute("target", _tc.getTarget());
				if(objElementRoot.attributeValue("type") == null) objElementRoot.addAttribute("type", "form");
				Element root = (Element)docXhtml.selectSingleNode("//*[name()='html']/*[name()='body']");
				if(root  == null) root = docXhtml.getRootElement();
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
					TransferToMsc.toMsc3(root, objElementRoot, "left",_tc.getUrl(),"default",css);
				}else{
					TransferToMsc.toMsc2(root, objElementRoot, "left",_tc.getUrl());
				}
			}
		}
		// A form root gets hidden inputs naming the request template and its cache time, so the
		// next submit carries them.
		appendRequestTemplate(_tc,objXml);
		Document docFrag = null;
		
		// Runs of <br/> shrink because each pass merges pairs: after two passes, three or four
		// become one and five become two. Leading whitespace and a leading <br/> inside the root
		// are also removed.
		if(StringUtils.isNotEmpty(_tc.getResponseTemplate()) || !outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
			String tmpXml = objXml.asXML();
			tmpXml = tmpXml.replaceAll("(\\s*)<br/>(\\s*)<br/>(\\s*)", "<br/>");
			tmpXml = tmpXml.replaceAll("(\\s*)<br/>(\\s*)<br/>(\\s*)", "<br/>");
			tmpXml = tmpXml.replaceFirst("<msc([^>]+)>(\\s*)", "<msc$1>");
			tmpXml = tmpXml.replaceFirst("<msc([^>]+)><br/>", "<msc$1>");
			objXml = SpiderUtil.ConvertStringToXml(tmpXml);
		}
		// A header has its "&" escaped and is parsed as its own msc fragment, then placed first: a
		// copy of the document is emptied and receives the header content followed by the old
		// root's content.
		if(StringUtils.isNotEmpty(_tc.getHeader())){
			docFrag = SpiderUtil.ConvertStringToXml("<msc>" +_tc.getHeader().replaceAll("&", "&amp;")+"<br/></msc>");
			Document docTmp = SpiderUtil.ConvertStringToXml(objXml.asXML());
			docTmp.getRootElement().clearContent();
			docTmp.getRootElement().appendContent(docFrag.getRootElement());
			docTmp.getRootElement().appendContent(objXml.getRootElement());
			objXml = docTmp;
		}
		// A footer fragment is appended after a <br/>.
		if(StringUtils.isNotEmpty(_tc.getFooter())){
			docFrag = SpiderUtil.ConvertStringToXml("<msc><br/>"+_tc.getFooter().replaceAll("&", "&amp;")+"</msc>");
			objXml.getRootElement().appendContent(docFrag.getRootElement());
		}
		// Without a response template, the form action is routed back through bs-transfer.
		if(StringUtils.isNotEmpty(_tc.getAction()) && StringUtils.isEmpty(_tc.getResponseTemplate()) ){
			objXml.getRootElement().addAttribute("action", "?action=bs-transfer@mdp&url="+_tc.getAction());
		}
		// In debug mode the final MSC is saved. With output validation on, it is checked against
		// the schema at WWWROOT/schema/<lowercased version>/<schema file>, and a failure marks the
		// request as unsuccessful.
		if(GlobalConfiguration.getConfiguration().isDebug()){
			srcFile += (MdpUtil.createTempFile(objXml, "msc-response-", ".xml", this.getCurrentMdpConfigPath()+File.separatorChar+"temp")+";");	
			//验证MSC合法性,如果不合法，以后的log上显示失败，方便以后的分析使用
			
			if(GlobalConfiguration.getConfiguration().isOutValidate()){//校验
				String type = objXml.getRootElement().attributeValue("type");
				String mscVersion = TransferUtil.getMscVersion(objXml);
				String schema = getSchemaByMscType(type);
				if( !ValidateXmlWithXsd( objXml, ServerConfig.WWWROOT+File.separatorChar + "schema"+File.separatorChar+mscVersion.toLowerCase()+File.separatorChar+schema ) ){
					if( GlobalConfiguration.getConfiguration().isDebug() ){
						log.debug( LocaleUtils.mdp_Resources_36 );
					}
					isSuc = 0;
					this.note = LocaleUtils.mdp_Resources_36;
				}
			}
		}
		
		//记录日志
		if( MdpConfiguration.getConfiguration().isLogdebug() ){
			// A failed request is logged with four temp files: the raw page, the parsed page with
			// metadata, the final MSC and the HTTP transcript. A successful one is checked against
			// the config's assert expression when there is one, and a failed check is logged the
			// same way with note "校验失败".
			if(isSuc == 0){//当日志不成功时把sbhttp日志log在要记录内的日志内
				this.srcFile = "";
				srcFile += (MdpUtil.createTempFile(_content, "html-response-", ".htm", this.getCurrentMdpConfigPath()+File.separatorChar+"temp",true)+";");
				srcFile += (MdpUtil.createTempFile(docXhtml.asXML(), "metadata-response-", ".xml", this.getCurrentMdpConfigPath()+File.separatorChar+"temp",true)+";");
				srcFile += (MdpUtil.createTempFile(objXml.asXML(), "msc-response-", ".xml", this.getCurrentMdpConfigPath()+File.separatorChar+"temp",true)+";");
				srcFile += (MdpUtil.createTempFile(sbHttp.toString(), "log-http-", ".log", this.getCurrentMdpConfigPath()+File.separatorChar+"temp",true)+";");
				MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName, (_tc.getPostMethod().equalsIgnoreCase("post")?1:0), _tc.getUrl(), charset, srcFile, executeTime, statusCode, Calendar.getInstance(), note,0);
			}else{
				if(StringUtils.isNotEmpty(_tc.getAssertExp())){
					if( !RequestValidate.validateByAssert(objXml, _tc.getAssertExp()) ){//校验失败
						this.srcFile = "";
						srcFile += (MdpUtil.createTempFile(_content, "html-response-", ".htm", this.getCurrentMdpConfigPath()+File.separatorChar+"temp",true)+";");	
						srcFile += (MdpUtil.createTempFile(docXhtml.asXML(), "metadata-response-", ".xml", this.getCurrentMdpConfigPath()+File.separatorChar+"temp",true)+";");
						srcFile += (MdpUtil.createTempFile(objXml.asXML(), "msc-response-", ".xml", this.getCurrentMdpConfigPath()+File.separatorChar+"temp",true)+";");	
						srcFile += (MdpUtil.createTempFile(sbHttp.toString(), "log-http-", ".log", this.getCurrentMdpConfigPath()+File.separatorChar+"temp",true)+";");
						//把配置内要记录日志的文件都记录在Log内
						MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName, (_tc.getPostMethod().equalsIgnoreCase("post")?1:0), _tc.getUrl(), charset, srcFile, executeTime, statusCode, Calendar.getInstance(), "校验失败",0);
						this.srcFile = "";
					}else{	
						MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName, (_tc.getPostMethod().equalsIgnoreCase("post")?1:0), _tc.getUrl(), charset, srcFile, executeTime, statusCode, Calendar.getInstance(), "",1);
					}
				}else{
					MdpLogsUtil.Log(userid, appid, username, branchId, enterpriseCode, branchName, (_tc.getPostMethod().equalsIgnoreCase("post")?1:0), _tc.getUrl(), charset, srcFile, executeTime, statusCode, Calendar.getInstance(), "",1);
				}
			}
			// srcFile is cleared so the next Transfer on this instance starts a fresh file list.
			this.srcFile = "";
		}
		docXhtml = null;
		return objXml;
	}
	/**
	 * 校验XML的合法性
	 * @param objXml
	 * @param xsdPath
	 * @return
	 */
	public boolean ValidateXmlWithXsd(Document objXml,String xsdPath){
		// The document is serialised to UTF-8 bytes and checked through a SAX source. Any failure,
		// including a schema that could not be loaded, returns false after a debug log.
		try{
			Schema schema = loadSchema(xsdPath);
			Validator validator = schema.newValidator();
			InputStream is = new ByteArrayInputStream(objXml.asXML().getBytes("utf-8"));
			SAXSource source = new SAXSource(new InputSource(is));
			validator.validate(source);
			return true;
		}catch(Exception e){
			String msg = LocaleUtils.mdp_Resources_37+"：\r\n";
			msg += ("\r\n"+LocaleUtils.mdp_Resources_10+"："+_tc.getUrl());
			msg += ("\r\n"+LocaleUtils.mdp_Resources_11+"："+_tc.getPostMethod());
			if(_tc.getPostMethod().toLowerCase().equals("post")){
				msg += ("\r\n"+LocaleUtils.mdp_Resources_21+"："+_tc.getPostData());
			}
			msg += ("\r\n"+LocaleUtils.mdp_Resources_38+"："); 
			msg += ("\r\n"+e.getMessage());
			
			if(msg.length() >500) msg = msg.substring(0,500);
			if(GlobalConfiguration.getConfiguration().isDebug()){
				log.debug("XML Schema Validate:"+e.getMessage());
			}
			return false;
		}
	}

	/**
	 * Compiles a W3C XML Schema from a file, read through HadoopUtils on cloud servers that use
	 * Hadoop; returns null when loading fails.
	 */
	private static Schema loadSchema(String name){
		Schema schema = null;
		try {
			String language = XMLConstants.W3C_XML_SCHEMA_NS_URI;
			SchemaFactory factory = SchemaFactory.newInstance(language);
			File f = null;
			if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop){
				f = HadoopUtils.getFile(name);
			}else{
				f = new File(name);
			}
			schema = factory.newSchema(f);
			f = null;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return schema;
	}
	
	/**
	 * Maps an MSC type to its schema file name; an empty or unknown type uses the form schema.
	 */
	private String getSchemaByMscType(String type){
		if(StringUtils.isEmpty(type)){
			return "MSC_form.xsd";
		}
		if(type.equals("list")){
			return "MSC_list.xsd";
		}else if(type.equals("list")){
			return "MSC_grid.xsd";
		}else if(type.equals("returnmsg") || type.equals("servermsg")){
			return "MSC_servermsg.xsd";
		}else if(type.equals("login") ){
			return "MSC_login.xsd";
		}else if(type.equals("imageview") ){
			return "MSC_imageview.xsd";
		}else if(type.equals("loading") ){
			return "MSC_loading.xsd";
		}else if(type.equals("table") ){
			return "MSC_table.xsd";
		}else if(type.equals("treenode") ){
			return "MSC_treenode.xsd";
		}else {
			return "MSC_form.xsd";
		}
	}
	
	/**
	 * 把MSC中以http/https开头的地址转换为bs-transfer请求
	 * @param objXml
	 */
	private void TransferMscUrlToSocketCmd(Document objXml){
		String href = "";
		if(objXml != null && objXml.getRootElement().attributeValue("type") != null && "push".equals(objXml.getRootElement().attributeValue("type"))){
			return;
		}
		List list = objXml.selectNodes("//*[name()='a' or name()='item' or name()='option']/@href");
		if(list.size()>0){
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Attribute attribute = (Attribute) iter.next();
				href = attribute.getValue();
				if(href.startsWith("http://") || href.startsWith("https://")){
					href = "?action=bs-transfer@mdp&url="+href.replace("&","%26").replace("=","%3d");						
				}
				attribute.setValue(href);
			}
		}
		// childurl attributes, used to load child nodes, get the same rewrite.
		list = objXml.selectNodes("//*[name()='item' or name()='treeitem' or name()='option']/@childurl");
		if(list.size()>0){
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Attribute attribute = (Attribute) iter.next();
				href = attribute.getValue();
				if(href.startsWith("http://") || href.startsWith("https://")){
					href = "?action=bs-transfer@mdp&url="+href.replace("&","%26").replace("=","%3d");	
				}
				attribute.setValue(href);
			}
		}
		list = objXml.selectNodes("//*[name()='img' or name()='input' or name()='listitem' or name()='treeitem']/@href");
		if(list.size()>0){
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Attribute attribute = (Attribute) iter.next();
				href = attribute.getValue();
				if	(href.startsWith("http://") || href.startsWith("https://")){
					href = "?action=bs-transfer@mdp&url="+href.replace("&","%26").replace("=","%3d");					
				}
				attribute.setValue(href);
			}
		}
		list = objXml.selectNodes("//*[name()='msc']/@action");
		if(list.size()>0){
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Attribute attribute = (Attribute) iter.next();
				href = attribute.getValue();
				if	(href.startsWith("http://") || href.startsWith("https://")){
					if(href.toLowerCase().indexOf("&method=post")>-1){
						href = href.replace("&method=POST", "").replace("&method=post", "");
						href = href.replace("&","%26").replace("=","%3d");
						href = href + "&method=POST";					
					}else if(href.toLowerCase().indexOf("?method=post")>-1){
						href = href.replace("?method=POST", "").replace("&method=post", "");
						href = href.replace("&","%26").replace("=","%3d");
						href = href + "?method=POST";					
					}else{
						href = href.replace("&","%26").replace("=","%3d");					
					}					
				}
				attribute.setValue(href);
			}
		}
	}
	
	/**
	 * 输出HTTP请求头
	 * @param httpMethod
	 * @param url
	 */
	private void PrintRequestHeader(HttpMethod httpMethod,String url){
		// Writes the request line, the request headers, the encoding and any proxy to sbHttp, and
		// to the log in debug mode. The protocol shown is HTTP/1.1 in strict mode and HTTP/1.0
		// otherwise. The URI is the escaped one the method will send, or the config URL when it
		// cannot be read.
		boolean isdebug = GlobalConfiguration.getConfiguration().isDebug();
		if(isdebug){
			log.debug("");
		}
		String method = _tc.getPostMethod();
		if(StringUtils.isEmpty(method)) method = "GET";
		if(url == null && "".equals(url)) url = _tc.getUrl();
		String realUrl="";
		try {
			realUrl = httpMethod.getURI().getEscapedURI();
		} catch (URIException e) {
			realUrl = _tc.getUrl();
		}
		if(realUrl == null && "".equals(realUrl)) realUrl = _tc.getUrl();
		if(isdebug){
			log.debug(method+" "+ realUrl+ " HTTP/"+(_tc.isStrictMode()?"1.1":"1.0"));
		}
		sbHttp.append(method+" "+ realUrl+ " HTTP/"+(_tc.isStrictMode()?"1.1":"1.0")+"\r\n");
		for(Header header:httpMethod.getRequestHeaders()){
			if(header.getName() != null && !"".equals(header.getName()) ){
				if(isdebug){
					log.debug(header.getName()+": "+header.getValue());
				}
				sbHttp.append(header.getName()+": "+header.getValue()+"\r\n");
			}
		}
		if(isdebug){
			log.debug("Encoding: "+_tc.getEncoding());
		}
		sbHttp.append("Encoding: "+_tc.getEncoding() + "\r\n");
		if(StringUtils.isNotEmpty(_tc.getProxyip())){
			if(isdebug){
				log.debug("Proxy: "+_tc.getProxyip()+" "+_tc.getProxyport());
			}
			sbHttp.append("Proxy: "+_tc.getProxyip()+" "+_tc.getProxyport() + "\r\n");
		}
	}
	
	/**
	 * 输出HTTP响应头
	 * @param httpMethod
	 */
	private void printResponseHeader(HttpMethod httpMethod){
		// Writes the response status line and all response headers to sbHttp, and to the log in
		// debug mode.
		boolean isdebug = GlobalConfiguration.getConfiguration().isDebug();
		if(isdebug){
			log.debug("");
			log.debug("HTTP/"+(_tc.isStrictMode()?"1.1":"1.0")+" "+String.valueOf(httpMethod.getStatusCode())+" "+httpMethod.getStatusText());
		}
		sbHttp.append("\r\nHTTP/"+(_tc.isStrictMode()?"1.1":"1.0")+" "+String.valueOf(httpMethod.getStatusCode())+" "+httpMethod.getStatusText() + "\r\n");
		for(Header header:httpMethod.getResponseHeaders()){
			if(header.getName() != null && !"".equals(header.getName())){
				if(isdebug){
					log.debug(header.getName()+": "+header.getValue());
				}
				sbHttp.append(header.getName()+": "+header.getValue()+"\r\n");
			}
		}
	}
	
	/**
	 * 作MSC化操作前的一些准备
	 */
	private void beforeMscConvert(TransferConfig transferConfig,Document doc){
		// Adds to the page root the URL, statuCode, date, clientData with user values and mapCI,
		// the cookies valid for the URL, and the request params.
		Element elemRoot = doc.getRootElement();
		if(elemRoot == null) return;
		elemRoot.addElement("url").addText(_tc.getUrl());
		elemRoot.addElement("statuCode").addText(String.valueOf(statusCode));
		elemRoot.addElement("date").addText(sdf.format(new Date()));
		Element elemClientData = elemRoot.addElement("clientData");
		elemClientData.addElement("data").addAttribute("key", "userid").addAttribute("value", this.userid);
		elemClientData.addElement("data").addAttribute("key", "truename").addAttribute("value", this.userTrueName);
		elemClientData.addElement("data").addAttribute("key", "appid").addAttribute("value", this.appid);
		elemClientData.addElement("data").addAttribute("key", "username").addAttribute("value", this.username);
		MdpUtil.copyDataFromClientInfo(elemClientData, mapCI);
		elemRoot.addElement("cookies");
		List<Cookie> listCookie = null;
		URI uri = null;
		try {
			uri = new URI(transferConfig.getUrl());
			listCookie = CookieUtil.getCookiesByDomain(uri.getHost(), cookies);
		} catch (URIException e1) {
			e1.printStackTrace();
		}
		if(listCookie != null){
			for(Cookie cookie:listCookie){
				if(CookieUtil.ValidateCookie(cookie, uri)){
					Element cookieElement = elemRoot.element("cookies").addElement("cookie");
					cookieElement
						.addAttribute("key",cookie.getName())
						.addAttribute("value", cookie.getValue())
						.addAttribute("domain", cookie.getDomain())
						.addAttribute("expires", cookie.getExpiryDate() == null ? "" : cookie.getExpiryDate().toString())
						.addAttribute("path", cookie.getPath())
						.addAttribute("comment", cookie.getComment())
						.addAttribute("secure", cookie.getSecure()+"");
				}
			}
			listCookie = null;
		}
		// Params come from the postData field, not from what was actually sent. A leading "&" or
		// "?" is dropped, entries without "=" are skipped, calvoliaRequestTemplate is left out,
		// and "$" becomes "%24": "&a=1&b=$x" gives a="1" and b="%24x".
		String postDataStr = postData;
		if( StringUtils.isNotEmpty(postDataStr) ){
			Element dpElement = elemRoot.addElement("request").addElement("params");
			if(postDataStr.startsWith("&") || postDataStr.startsWith("?")) postDataStr = postDataStr.substring(1);
			String[] postDataAtt = postDataStr.split("&");
			if(postDataAtt != null && postDataAtt.length>0){
				for(int i=0;i<postDataAtt.length;i++){
					String dataEntry = postDataAtt[i];
					int indexEqualSign =  dataEntry.indexOf("=");
					if(indexEqualSign != -1){
						String key = dataEntry.substring(0,indexEqualSign);
						if("calvoliaRequestTemplate".equals(key)) continue;
						String value = dataEntry.substring(indexEqualSign+1, dataEntry.length());
						Element paramElement = dpElement.addElement("param");
						paramElement.addAttribute("key", key);
						value = value.replace("$", "%24");
						value = value.trim();
						paramElement.addAttribute("value", value);
					}
				}
			}
		}
		// In debug mode the enriched page is saved and its file is added to srcFile.
		if(GlobalConfiguration.getConfiguration().isDebug())
			srcFile += (MdpUtil.createTempFile(doc, "metadata-response-", ".xml", this.getCurrentMdpConfigPath()+File.separatorChar+"temp")+";");
	}
	
	/**
	 * 增加模板信息		&calvoliaRequestTemplate=
	 * @param transferConfig
	 * @param doc
	 */
	private void appendRequestTemplate(TransferConfig transferConfig,Document doc){
		// The two hidden inputs are added only when the root is named msc, its type is "form"
		// (compared case-insensitively) and the request template is non-empty; MscUtil places them
		// in the document.
		String commitedParamFormatXslt = transferConfig.getRequestTemplate();
		if( doc != null ){
			Element mscElement = (Element)doc.selectSingleNode("msc");
			if( mscElement != null ){
				Attribute typeAtt = mscElement.attribute("type");
				if( typeAtt != null && typeAtt.getValue().toLowerCase().equals("form")){
					if( StringUtils.isNotEmpty(commitedParamFormatXslt) ){
						Element paramFormatXsltHiddenElement = DocumentHelper.createElement("input");
						paramFormatXsltHiddenElement.addAttribute("type", "hidden");
						paramFormatXsltHiddenElement.addAttribute("name", "calvoliaRequestTemplate");
						paramFormatXsltHiddenElement.addAttribute("value", commitedParamFormatXslt);
						MscUtil.appendElementInMscDoc(doc, paramFormatXsltHiddenElement);
						//设置引用的模板的内存缓存时间
						Element elemCache = DocumentHelper.createElement("input");
						elemCache.addAttribute("type", "hidden").addAttribute("name", "dh_xslt_cacheTime").addAttribute("value", String.valueOf(transferConfig.getXslCacheTime()));
						MscUtil.appendElementInMscDoc(doc, elemCache);
					}
				}
			}
		}
	}
	/**
	 * Returns the live cookie map, not a copy.
	 */
	public Object getCookie(){	
		return cookies;
	}
	
	/**
	 * Raw response text saved before processing; getPageContent returns the processed text.
	 */
	public String getContent(){
		return cacheContent;
	}
	
	public HttpState getState(){
		return state;
	}
	
	public boolean isMutiPage(){
		return _tc.isMultiPage();
	}
	
	/**
	 * Current page URL, which a following spider can use as its referer.
	 */
	public String getReferer(){  
		return _tc.getUrl();
	}
	
	public String getProxy(){
		// Returns "host:port", or "" when no proxy IP is configured.
		if( _tc.getProxyip() != null && !_tc.getProxyip().equals("")){
			return _tc.getProxyip()+":"+_tc.getProxyport();
		}else{
			return "";
		}
	}
	
	public String getPageContent(){
		return _content;
	}
	
	public boolean getDebug(){
		return GlobalConfiguration.getConfiguration().isDebug();
	}
	
	public void setUserRequestTemplate(boolean useRequestTemplate){
		this.useRequestTemplate = useRequestTemplate;
	}
	
	public void setUserDefinedParams(Element userDefinedParams){
		this.UserDefinedParams = userDefinedParams;
	}
	
	public Element getUserDefinedParams(){
		return this.UserDefinedParams;
	}
	/**
	 * Drops the references to the config, cookies, state and page. A later call to Transfer fails
	 * because _tc is null.
	 */
	public void destory(){
		_tc = null;
		objElementRoot = null;
		_content = "";
		cookies = null;
		state = null;
		cacheContent = "";
	}

	public static String getUrlWithoutQuery(URI uri){
		String url ="";
		try {
			int port = uri.getPort();
			String path = "";
			if(uri.getPath()!=null) path = uri.getPath();
			if(port > 0){
				url = uri.getScheme()+"://"+uri.getHost()+":"+uri.getPort()+path;
			}else{
				url = uri.getScheme()+"://" + uri.getHost()+path;
			}
		} catch (URIException e) {
			e.printStackTrace();
		}
		return url;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getOutputType() {
		return outputType;
	}

	public void setOutputType(String outputType) {
		this.outputType = outputType;
	}

	/**
	 * Falls back to installdir/mdp when the path has been set empty, and stores that value.
	 */
	public String getCurrentMdpConfigPath() {
		if(StringUtils.isEmpty(currentMdpConfigPath)){
			currentMdpConfigPath = ServerConfig.installdir+File.separatorChar+"mdp";
		}
		return currentMdpConfigPath;
	}

	public void setCurrentMdpConfigPath(String currentMdpConfigPath) {
		this.currentMdpConfigPath = currentMdpConfigPath;
	}

	public String getLogFileName() {
		return logFileName;
	}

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
	 * Keeps a shallow copy, so later changes to the caller's map do not reach this spider; null
	 * gives an empty map.
	 */
	public void setMapCI(HashMap<String, Object> mapCI) {
		if(mapCI != null){
			this.mapCI = (HashMap<String, Object>) mapCI.clone();
		}else{
			this.mapCI = new HashMap<String, Object>();
		}
	}
}
