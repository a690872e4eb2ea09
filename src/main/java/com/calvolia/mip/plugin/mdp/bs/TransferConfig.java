/*
 * Builds the per-request transfer settings for one URL from the bs-config section of an
 * mdp-config.xml document. Every constructor with arguments leads to init. init decodes the URL,
 * loads or reuses the parsed configuration, and picks the bs-config whose source has the same host
 * and port as the URL. That element's attributes fill the fields first; then each bs-page whose
 * url pattern matches overrides them, so the last matching page wins, and its bs-frame and bs-rule
 * children become the frame list and the ordered rule tree built by addRules. Parsed documents are
 * cached in a static map shared by all instances.
 */
package com.calvolia.mip.plugin.mdp.bs;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdpx.bs.SSL;
import com.calvolia.mip.plugin.mdp.Config;
import com.calvolia.mip.plugin.mdp.bs.object.FormDataFilePart;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.plugin.mdp.util.URLEscape;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.URI;
import org.apache.commons.lang.StringUtil;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

/**
 * 存储mdp-config.xml中bs-config的相关配置信息
 */


public class TransferConfig extends Config{

	private static final long serialVersionUID = 1L;
	static Logger log = Logger.getLogger(TransferConfig.class);
	/**
	 * Parsed configuration documents keyed by configuration directory path. The map is static, so
	 * one cache serves every instance; init fills it only outside debug and cloud mode and clears
	 * it otherwise.
	 */
	private static HashMap hmConfig = new HashMap();
	/**
	 * The request URL after URL-decoding and trimming; it is replaced by the rewritten URL when a
	 * matching bs-page has rewriteUrl.
	 */
	private String url = "";
	/**
	 * Stays empty unless a matching bs-page supplies rewriteUrl.
	 */
	private String rewriteUrl = "";
	private String postData;
	/**
	 * GET or POST once set; getPostMethod turns an empty or DEFAULT value into GET.
	 */
	private String postMethod = "";
	private String header;
	private String footer;
	private String redirecturl;
	private String action;
	private String target;
	private String title;
	private String enctype;
	private boolean isMultiPage = false;
	/**
	 * Ordered rules of the last matching bs-page that had usable bs-rule children; null when no
	 * page contributed any.
	 */
	private List<SpiderRule> spiderRule;
	private List<Frame> frames;
	private String page;
	/**
	 * Upper-cased display attribute of a matching bs-page; TEXT when none is configured.
	 */
	private String display = "TEXT";
	private String proxyIp = "";
	private String proxyUsername = "";
	private String proxyPassword = "";
	/**
	 * Used when a bs-config has no proxyPort attribute; init resets it to this same value in that
	 * case.
	 */
	private int proxyPort = 10000;
	/**
	 * Values returned by getAuthPolicy(String) for BASIC, DIGEST and NTLM; any other or missing
	 * name maps to AUTHPOLICY_BASIC.
	 */
	public static final int AUTHPOLICY_BASIC = 1;
	public static final int AUTHPOLICY_DIGEST = 2;
	public static final int AUTHPOLICY_NTLM = 3;
	private int authPolicy = AUTHPOLICY_BASIC;
	private String authUsername = ""; //windows认证
	private String authPassword = ""; //windows认证
	private String authDomain = ""; //windows认证
	/**
	 * Becomes true only when a matching bs-page has an mdp:auth child, even one with no
	 * attributes.
	 */
	private boolean isWindowsAuth = false;
	
	private String assertExp = "";//断言
	/**
	 * Extra request headers from mdp:httpHeader/mdp:header, keyed by the key attribute; null until
	 * some element defines them.
	 */
	private HashMap<String,String> httpHeader;
	private String cookiePolicy = "compatibility";
	private boolean singleCookieHeader = true;
	/**
	 * These flags change in one direction only. ReadHttpHeaderConfig can clear doAuthentication,
	 * authenticationPreemptive, http11 and strictMode and can set followRedirects, but it never
	 * restores the default, so a value set on bs-config cannot be undone by a bs-page.
	 */
	private boolean doAuthentication = true;
	private boolean authenticationPreemptive = true;
	private boolean followRedirects = false;
	private boolean http11 = true;
	private boolean strictMode = true;
	/**
	 * Held in seconds; getTimeout converts to milliseconds.
	 */
	private int timeout = 60;
	private SSL ssl;
	private boolean encodeParameter = true;
	private boolean encodeUrl = true;
	private String ua ="Mozilla/4.0 (compatible; MSIE 4.01; Windows CE; PPC)" ;
	/**
	 * The value default, like an empty value, means no explicit charset: getEncoding then reports
	 * utf-8.
	 */
	private String encoding = "default";
	private String responseEncoding = "default";
	private boolean isAppendParentDataPackage = false;	//是否向子请求传递父请求的数据包
	private boolean isSendClientHeader = true;
	/**
	 * Set again for every matching bs-page: only the exact lowercase string true enables it.
	 */
	private boolean decodeRedirectUrl=false;
	/**
	 * Changed only by an exact true or false in a scriptEnabled attribute; other values leave it
	 * as it was.
	 */
	private boolean scriptEnabled=false;
	
	public boolean isDecodeRedirectUrl() {
		return decodeRedirectUrl;
	}

	public void setDecodeRedirectUrl(boolean decodeRedirectUrl) {
		this.decodeRedirectUrl = decodeRedirectUrl;
	}

	/**
	 * 获得配置信息
	 * @param url 请求的url
	 */
	public TransferConfig(String url){
		// Delegates with no post data and no method, ending in init with default encoding and the
		// installation's config directory.
		this(url,null);
	}
	/**
	 * 解析url
	 * @param url
	 * @param postData 提交数据
	 */
	public TransferConfig(String url,String postData){
		this(url,postData,null);
	}
	/**
	 * 解析url
	 * @param url URL值
	 * @param postData 提交数据
	 * @param postType 提交方式
	 */
	public TransferConfig(String url,String postData,String postType){
		// Passes default as encoding, so configuration decides the charset, and an empty path, so
		// the installation's mdp directory is used.
		this(url,postData,postType,"default","");
	}
	
	/**
	 * 
	 * @param url
	 * @param postData
	 * @param postType
	 * @param encoding
	 * @param currentMdpConfigPath mdp配置目录，为空时使用安装目录下的mdp
	 */
	public TransferConfig(String url,String postData,String postType,String encoding,String currentMdpConfigPath){
		// The object is filled in place; a missing configuration is reported through setErrorMsg
		// and the remaining fields keep their defaults.
		init(url,postData,postType,encoding,currentMdpConfigPath);
	}
	
	
	/**
	 * 给本类初始化
	 * @param url
	 * @param postData
	 * @param postType
	 * @param encoding
	 * @param currentMdpConfigPath
	 */
	private void init(String url,String postData,String postType,String encoding,String currentMdpConfigPath){
		// Namespace prefix mapping handed to the XML loader so XPath steps such as mdp:bs-page
		// resolve.
		HashMap xmlMap = new HashMap();
		xmlMap.put("mdp", "http://mdp.d-heaven.com");
		// The URL arrives escaped; the decoded, trimmed form is what both the host lookup and the
		// bs-page patterns see.
		url = URLEscape.URLDecode(url);
		url = url.trim();
		this.url = url;
		if(DhServerNameUtils.isCloud){
			
		}else{
		// Outside cloud mode the decoded URL must contain http at or after the shared BsSpider.pos
		// offset; the found index is stored back there, and -1 ends init with errorMsg set.
		BsSpider.pos = StringUtil.indexOf(url,"http",BsSpider.pos);
		if (BsSpider.pos==-1) {
			errorMsg = StringUtils.subStringBefore(url, "".length()); 
			return;
		}
		}
		
		// An empty path falls back to <installdir>/mdp; both load branches then read
		// <dir>/config/mdp-config.xml.
		if(StringUtils.isEmpty(currentMdpConfigPath)){
			currentMdpConfigPath = ServerConfig.installdir+File.separatorChar+"mdp";
		}
		
		if(!DhServerNameUtils.isCloud){
			// Reuse the document already parsed for this directory, except in cloud mode.
			if(hmConfig!=null && hmConfig.size()>0){
				docConfig = (Document) hmConfig.get(currentMdpConfigPath);
			}
		}
		// The file is read again in debug mode, on a cache miss, or in cloud mode.
		if(GlobalConfiguration.getConfiguration().isDebug()||docConfig==null || DhServerNameUtils.isCloud)
		{
			File fileConfig = null; 
			// Cloud mode with Hadoop fetches the file through HadoopUtils. In every branch, load
			// failures are only printed, leaving docConfig unchanged.
			if(DhServerNameUtils.isCloud & HadoopUtils.isHadoop){
				 try {
					fileConfig = HadoopUtils.getFile(currentMdpConfigPath+File.separatorChar+"config"+File.separatorChar+"mdp-config.xml");
				} catch (IOException e) {
					e.printStackTrace();
				}
				 if(fileConfig!=null && fileConfig.exists() && fileConfig.isFile()){
					 try {
						docConfig = XmlHelper.openXmlDocument(new FileInputStream(fileConfig),xmlMap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
							 }
			}else{
				try {
					docConfig = XmlHelper.openXmlDocument(new FileInputStream(currentMdpConfigPath+File.separatorChar+"config"+File.separatorChar+"mdp-config.xml"),xmlMap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			// Only normal mode stores the document; debug and cloud clear the whole map, so every
			// later call reads the file again.
			if(!GlobalConfiguration.getConfiguration().isDebug() && !DhServerNameUtils.isCloud){
				hmConfig.put(currentMdpConfigPath, docConfig);
			}else{
				hmConfig.clear();
			}
		}
		// No readable configuration: log, record the error and stop with default fields.
		if (docConfig==null) {
			log.error(LocaleUtils.mdp_Resources_40+": "+url);
	   		setErrorMsg(LocaleUtils.mdp_Resources_40+": "+url);
			return;
		}
		// Processing ends here, with defaults, whenever isInRequestPolicy returns false for the
		// URL.
		if (!isInRequestPolicy(url)) return;
		
		// The query string is dropped for the host lookup only; bs-page patterns are still tested
		// against the full URL.
		String urlWithoutQuery = url;
		if(urlWithoutQuery.indexOf("?")>-1){
			urlWithoutQuery = urlWithoutQuery.substring(0, urlWithoutQuery.indexOf("?"));
		}
		Element elemConfig = null;//用于解析配置文档
		
		// Returns a detached copy of the last bs-config for this host and port, or null; in cloud
		// mode it returns an empty element instead of null.
		elemConfig = getBsConfigByUrl(urlWithoutQuery,docConfig);
		
		if (elemConfig==null) {
			//action以“/”结尾时不报错
			if (!StringUtils.endsWith(action, "/", 10)) {
				log.error(LocaleUtils.mdp_Resources_40+": "+url);
		   		setErrorMsg(LocaleUtils.mdp_Resources_40+": "+url);
				return;
			}
		} else {
			this.url = url;
			this.postData = postData;
			
			// Each bs-config attribute is copied only when non-empty, so field defaults survive
			// when an attribute is absent.
			String footer = elemConfig.attributeValue("footer");
			if (StringUtils.isNotEmpty(footer)) this.footer = footer;
			String header = elemConfig.attributeValue("header");
			if (StringUtils.isNotEmpty(header)) this.header = header;
			
			String proxyIp=elemConfig.attributeValue("proxyIp");
			if (StringUtils.isNotEmpty(proxyIp))
			this.proxyIp=proxyIp;
			
			String proxyUsername=elemConfig.attributeValue("proxyUsername");
			if (StringUtils.isNotEmpty(proxyUsername))
			this.proxyUsername=proxyUsername;
			
			String proxyPassword=elemConfig.attributeValue("proxyPassword");
			if (StringUtils.isNotEmpty(proxyPassword))
			this.proxyPassword=proxyPassword;
			
			// proxyPort must be an integer; a non-numeric value throws NumberFormatException out
			// of the constructor.
			String proxyPort=elemConfig.attributeValue("proxyPort");
			if (StringUtils.isNotEmpty(proxyPort))
			this.proxyPort=Integer.parseInt(proxyPort);
			else
			this.proxyPort=10000;

			//解析bs-config节点，和解析bs-page节点的共有属性，保存在handleSameAttribute中
			handleSameAttribute(postType, encoding, elemConfig);
			
			// SSL settings are read from bs-config only; no bs-page can supply them.
			ReadSSLConfig(elemConfig);
			ReadHttpHeaderConfig(elemConfig);
			// Every bs-page is examined in document order, and a later match overwrites what an
			// earlier match set.
			List nodelist = elemConfig.selectNodes("mdp:bs-page");
			if (nodelist.size()>0) {
				for (int i = 0; i < nodelist.size(); i++) {
					Element elemSpider = (Element)nodelist.get(i);
					// A bs-page without a url attribute skips this block but still reaches the
					// frame and rule parsing below. Its frames and rules therefore apply to every
					// URL of this host.
					if (elemSpider.attributeValue("url")!=null) {
						String strUrl=elemSpider.attributeValue("url");
						if(strUrl==null)
							continue;
						
						// A relative page url is first made absolute against the bs-config source
						// by getUrl, then used as a regular expression.
						strUrl=getUrl(strUrl,elemConfig);
						
						Pattern p=Pattern.compile(strUrl,Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL|Pattern.UNICODE_CASE);
						Matcher m = p.matcher(url);
						if(!m.find())
							continue;
						
						//重置部分属性
						spiderRule = null;
						// A match resets these so that rules, frames, templates and redirect of an
						// earlier matching page do not carry over into this one.
						frames = null;
						responseTemplate = "";
						requestTemplate = "";
						redirecturl = "";
						
						String redirectUrl = elemSpider.attributeValue("redirectUrl");
						if (StringUtils.isNotEmpty(redirectUrl))redirecturl = redirectUrl;
						
						// When rewriteUrl contains $, capture references are filled from the
						// page-pattern match through SpiderUtil.replaceByRegex. Later bs-page
						// patterns are still tested against the local url, not the rewritten one.
						String _rewriteUrl=elemSpider.attributeValue("rewriteUrl");
						if(StringUtils.isNotEmpty(_rewriteUrl))
						{
							_rewriteUrl=getUrl(_rewriteUrl,elemConfig);
							if(_rewriteUrl.indexOf("$")>-1)
							{
								Pattern patternRewrite=Pattern.compile(strUrl,Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL|Pattern.UNICODE_CASE);
								Matcher matcherRewrite=patternRewrite.matcher(this.url);
								while(matcherRewrite.find())
								{
									_rewriteUrl=SpiderUtil.replaceByRegex(strUrl, _rewriteUrl, m.group(0));
								}
							}
							rewriteUrl=_rewriteUrl;
							// From here on, getUrl() returns the rewritten URL, and getUrl(String,
							// Element) takes its scheme from it.
							this.url=rewriteUrl;
						}
						
						String assertExp = elemSpider.attributeValue("assertExp");//断言
						if (StringUtils.isNotEmpty(assertExp))this.assertExp = assertExp;
						
						String action = elemSpider.attributeValue("action");
						if (StringUtils.isNotEmpty(action)) this.action = action;
						
						String target = elemSpider.attributeValue("target");
						if (StringUtils.isNotEmpty(target)) this.target = target;
						
						String enctype = elemSpider.attributeValue("enctype");
						if (StringUtils.isNotEmpty(enctype)) this.enctype = enctype;
						
						String title = elemSpider.attributeValue("title");
						if (StringUtils.isNotEmpty(title)) this.title = title;
						
						String page = elemSpider.attributeValue("page");
						if (StringUtils.isNotEmpty(page)) this.page = page;
						
						//响应模板
						String responseTemplate = elemSpider.attributeValue("responseTemplate");
						if (StringUtils.isNotEmpty(responseTemplate)) this.responseTemplate = responseTemplate;

						//标记当前页面是否为multipage
						String isMultiPage = elemSpider.attributeValue("isMultiPage");
						// This only switches isMultiPage on; a later page without the attribute
						// does not switch it off.
						if (StringUtils.isNotEmpty(isMultiPage)&&isMultiPage.equalsIgnoreCase("true")) this.isMultiPage = true;
						
						// Unlike isMultiPage, this is recomputed for each matching page, and
						// anything but the exact string true yields false.
						String attDecodeRedirectUrl=elemSpider.attributeValue("decodeRedirectUrl");
						if(StringUtils.isNotEmpty(attDecodeRedirectUrl)&&attDecodeRedirectUrl.equals("true"))
							decodeRedirectUrl=true;
						else
							decodeRedirectUrl=false;
						
						//保存响应文档返回的数据是是文本还是二进制等格式，默认为文本 
						String strDisplay = elemSpider.attributeValue("display");
						if (StringUtils.isNotEmpty(strDisplay)) {
							display = strDisplay.toUpperCase();
						}
						
						// The multipart check reads this.enctype, which an earlier matching page
						// may already have set; boundary stays null unless a multipart page
						// supplies one.
						if(StringUtils.isNotEmpty(this.enctype))
						if(this.enctype.equalsIgnoreCase("multipart")){
							String boundary = elemSpider.attributeValue("boundary");
							if (StringUtils.isNotEmpty(boundary)) {
								this.boundary = boundary;
							}
							boundary = null;
							// File part settings accumulate in fileParts across matching pages,
							// and a repeated name replaces the earlier entry.
							readFilePartConfig(elemSpider);
						}
				
						//bs-page下的属性集合，会覆盖bs-config的相同属性
						handleSameAttribute(postType, encoding, elemSpider);
						// Page headers are merged into the map built from bs-config, replacing any
						// entries with the same key.
						ReadHttpHeaderConfig(elemSpider);
						// Windows authentication is read from bs-page elements only.
						ReadWindowsAuthConfig(elemSpider);
						Attribute attRequestTemplate=elemSpider.attribute("requestTemplate");//在子配置节点重写requestTemplate
						if(attRequestTemplate!=null)
						requestTemplate=attRequestTemplate.getValue();
						
						//子请求是否继承父请求的数据包
						Attribute attIsAppendParentDp=elemSpider.attribute("isAppendParentDataPackage");
						// Boolean.valueOf yields true only for true in any letter case, so any
						// other value present sets false; an absent attribute keeps the earlier
						// value.
						if(attIsAppendParentDp!=null)
							isAppendParentDataPackage=Boolean.valueOf(attIsAppendParentDp.getValue());
					}
					
					//frame的encoding属性，未配置时使用页面编码
					String attEncoding = "";
					// The frame list is rebuilt for each page, and this.frames changes only when
					// at least one bs-frame exists.
					List framelist = elemSpider.selectNodes("mdp:bs-frame");
					if (framelist.size()>0) {//支持framesets下的多个frame配置
						List<Frame> frames = new ArrayList<Frame>();
						for (int j = 0; j < framelist.size(); j++) {
							Element element = (Element)framelist.get(j);
							Frame frame = new Frame();
							frame.setUrl(element.attributeValue("url"));
							frame.setRegex(element.attributeValue("regex"));
							
							attEncoding=element.attributeValue("encoding");
							// A frame with no encoding, or with default, inherits this.encoding,
							// which by now already includes this page's own override.
							if(StringUtils.isNotEmpty(attEncoding)&&!"default".equalsIgnoreCase(attEncoding))
							{
								frame.setEncoding(attEncoding);
							}
							else
							{
								frame.setEncoding(this.encoding);
							}
							frames.add(frame);
						}
						if(frames.size()>0)this.frames = frames;
					}
					// Rules are gathered into a fresh list and assigned only if it is non-empty,
					// so a matched page without rules keeps the null set above.
					List<SpiderRule> spiderRule = new ArrayList<SpiderRule>();
					List rulelist = elemSpider.selectNodes("mdp:bs-rule");
					// k is the insertion point for add-mode rules: regex and tag rules whose mode
					// is absent or add go in at k, and other modes are appended. For example, [A
					// replace, B add, C remove, D add] builds [A], [B,A], [B,A,C], [B,D,A,C].
					// Java, javascript and import rules are always appended.
					int k = 0;
					if (rulelist.size()>0) {
						for (int j=0;j<rulelist.size();j++){
							elemSpider = (Element)rulelist.get(j);
							// A rule with ref is swapped for the element found by the XPath
							// //rule[@id=...] evaluated from the bs-config element; if none is
							// found, the rule is skipped by the null check below.
							if (elemSpider.attributeValue("ref")!= null) {
								elemSpider = (Element)elemConfig.selectSingleNode("//rule[@id=\""+elemSpider.attributeValue("ref")+"\"]");							
							}
							if (elemSpider==null) continue;
							// A missing type or a type outside regex, tag, java, javascript and
							// import produces no rule.
							if (elemSpider.attributeValue("type")!=null && elemSpider.attributeValue("type").equals("regex")) {
								SpiderRegexRule spider = new SpiderRegexRule();
								spider.setId(elemSpider.attributeValue("id"));
								spider.setCaption(elemSpider.attributeValue("caption"));
								// parentUrl is the url attribute of the rule element's parent,
								// which for a ref is the parent of the referenced element.
								spider.setParenturl(elemSpider.getParent()!=null?elemSpider.getParent().attributeValue("url"):"");
								spider.setRegex(elemSpider.attributeValue("regex"));
								spider.setMode(elemSpider.attributeValue("mode"));
								spider.setReplacement(elemSpider.attributeValue("replacement"));
								// escape defaults to an empty string when absent, while the other
								// copied attributes stay null.
								spider.setEscape(elemSpider.attributeValue("escape")!=null?elemSpider.attributeValue("escape"):"");
								//仅add模式使用模板
								if (elemSpider.attributeValue("mode")==null || elemSpider.attributeValue("mode").equals("add")) {
									spider.setTemplate(elemSpider.attributeValue("template")!=null?elemSpider.attributeValue("template"):"");
								}
								
								// Nested bs-rule children of this rule become its own sub-rules,
								// built recursively.
								addRules(spider,elemSpider);
								
								//add模式的规则按顺序排在前面
								if(elemSpider.attributeValue("mode")!=null && !elemSpider.attributeValue("mode").equals("add")) {
									spiderRule.add(spider);
								} else {
									spiderRule.add(k, spider);
									k++;
								}
							}else if (elemSpider.attributeValue("type")!=null && elemSpider.attributeValue("type").equals("tag")) {
								SpiderTagRule spider = new SpiderTagRule();
								spider.setId(elemSpider.attributeValue("id"));
								spider.setCaption(elemSpider.attributeValue("caption"));
								spider.setParenturl(elemSpider.getParent()!=null?elemSpider.getParent().attributeValue("url"):"");
								spider.setStartTag(elemSpider.attributeValue("startTag"));
								spider.setEndTag(elemSpider.attributeValue("endTag"));
								spider.setMode(elemSpider.attributeValue("mode"));
								spider.setReplacement(elemSpider.attributeValue("replacement"));
								spider.setEscape(elemSpider.attributeValue("escape")!=null?elemSpider.attributeValue("escape"):"");
								addRules(spider,elemSpider);
								if(elemSpider.attributeValue("mode")!=null && !elemSpider.attributeValue("mode").equals("add")) {
									spiderRule.add(spider);
								} else {
									spiderRule.add(k, spider);
									k++;
								}
							}else if (elemSpider.attributeValue("type")!=null && elemSpider.attributeValue("type").equals("java")) {
								SpiderJavaRule spider = new SpiderJavaRule();
								spider.setId(elemSpider.attributeValue("id"));
								spider.setCaption(elemSpider.attributeValue("caption"));
								spider.setParenturl(elemSpider.getParent()!=null?elemSpider.getParent().attributeValue("url"):"");
								spider.setClassName(elemSpider.attributeValue("className"));
								spider.setMethod(elemSpider.attributeValue("method"));
								spider.setMode(elemSpider.attributeValue("mode"));
								spider.setReplacement(elemSpider.attributeValue("replacement"));
								spider.setEscape(elemSpider.attributeValue("escape")!=null?elemSpider.attributeValue("escape"):"");
								addRules(spider,elemSpider);
								spiderRule.add(spider);
							}else if (elemSpider.attributeValue("type")!=null && elemSpider.attributeValue("type").equals("javascript")) {
								SpiderJavaScriptRule spider = new SpiderJavaScriptRule();
								spider.setId(elemSpider.attributeValue("id"));
								spider.setCaption(elemSpider.attributeValue("caption"));
								spider.setParenturl(elemSpider.getParent()!=null?elemSpider.getParent().attributeValue("url"):"");
								spider.setFilePath(elemSpider.attributeValue("filePath"));
								spider.setMethod(elemSpider.attributeValue("method"));
								spider.setMode(elemSpider.attributeValue("mode"));
								spider.setReplacement(elemSpider.attributeValue("replacement"));
								spider.setEscape(elemSpider.attributeValue("escape")!=null?elemSpider.attributeValue("escape"):"");
								addRules(spider,elemSpider);
								spiderRule.add(spider);
							}
							else if (elemSpider.attributeValue("type")!=null && elemSpider.attributeValue("type").equals("import")) {
								SpiderImportRule spider = new SpiderImportRule();
								spider.setId(elemSpider.attributeValue("id"));
								spider.setCaption(elemSpider.attributeValue("caption"));
								spider.setParenturl(elemSpider.getParent()!=null?elemSpider.getParent().attributeValue("url"):""); 
								// fromIndex defaults to -1 when absent; a non-numeric value throws
								// NumberFormatException.
								spider.setFromIndex((elemSpider.attributeValue("fromIndex")!=null)?Integer.parseInt(elemSpider.attributeValue("fromIndex")):-1);
								spider.setHtml(elemSpider.attributeValue("html"));
								spider.setInsertAt(elemSpider.attributeValue("insertAt"));
								spider.setMode(elemSpider.attributeValue("mode"));
								spider.setEscape(elemSpider.attributeValue("escape")!=null?elemSpider.attributeValue("escape"):"");
								addRules(spider,elemSpider);
								spiderRule.add(spider);
							}
						}
					}
					if (spiderRule.size() > 0) this.spiderRule = spiderRule;
				}
			}
		}
		// Outside cloud mode, if this.url ended up empty or no configuration is present, the
		// caller's values are applied directly and all templates and rules are cleared.
		if(!DhServerNameUtils.isCloud)
		if (StringUtils.isEmpty(this.url) || StringUtils.isEmpty(docConfig)){
			this.encoding = encoding;
			responseEncoding = encoding;
			this.url = url;
			this.postData = postData;
			this.postMethod = postType;
			this.requestTemplate = "";
			this.responseTemplate = "";
			this.spiderRule = null;
		}	
	}
	
	/**
	 * Recursively builds the child rule list of parentSpider from its mdp:bs-rule children, using
	 * the same type switch and add-first ordering as init but without ref resolution. parentSpider
	 * gets a list whenever at least one child element exists, even if none has a known type.
	 */
	private void addRules(SpiderRule parentSpider,Element elemSpider){
		List nodelist = elemSpider.selectNodes("mdp:bs-rule");
		if (nodelist.size()>0) {
			List<SpiderRule> spiderRule = new ArrayList<SpiderRule>();
			int k = 0;
			for (int i = 0; i < nodelist.size(); i++) {			
				// elemSpider is reused as the loop variable; the caller's element is not needed
				// after selectNodes has run.
				elemSpider = (Element)nodelist.get(i);
				if (elemSpider.attributeValue("type")!=null && elemSpider.attributeValue("type").equals("regex")) {
					SpiderRegexRule spider = new SpiderRegexRule();
					spider.setId(elemSpider.attributeValue("id"));
					spider.setCaption(elemSpider.attributeValue("caption"));
					spider.setParenturl(elemSpider.getParent()!=null?elemSpider.getParent().attributeValue("url"):"");
					spider.setRegex(elemSpider.attributeValue("regex"));
					spider.setMode(elemSpider.attributeValue("mode"));
					spider.setReplacement(elemSpider.attributeValue("replacement"));
					spider.setEscape(elemSpider.attributeValue("escape")!=null?elemSpider.attributeValue("escape"):"");
					//仅add模式使用模板
					if (elemSpider.attributeValue("mode")==null || elemSpider.attributeValue("mode").equals("add")) {
						spider.setTemplate(elemSpider.attributeValue("template")!=null?elemSpider.attributeValue("template"):"");
					}
					addRules(spider,elemSpider);
					
					//add模式的规则按顺序排在前面
					if(elemSpider.attributeValue("mode")!=null && !elemSpider.attributeValue("mode").equals("add")) {
						spiderRule.add(spider);
					} else {
						spiderRule.add(k, spider);
						k++;
					}
				}else if (elemSpider.attributeValue("type")!=null && elemSpider.attributeValue("type").equals("tag")) {
					SpiderTagRule spider = new SpiderTagRule();
					spider.setId(elemSpider.attributeValue("id"));
					spider.setCaption(elemSpider.attributeValue("caption"));
					spider.setParenturl(elemSpider.getParent()!=null?elemSpider.getParent().attributeValue("url"):"");
					spider.setStartTag(elemSpider.attributeValue("startTag"));
					spider.setEndTag(elemSpider.attributeValue("endTag"));
					spider.setMode(elemSpider.attributeValue("mode"));
					spider.setReplacement(elemSpider.attributeValue("replacement"));
					spider.setEscape(elemSpider.attributeValue("escape")!=null?elemSpider.attributeValue("escape"):"");
					addRules(spider,elemSpider);
					if(elemSpider.attributeValue("mode")!=null && !elemSpider.attributeValue("mode").equals("add")) {
						spiderRule.add(spider);
					} else {
						spiderRule.add(k, spider);
						k++;
					}
				}else if (elemSpider.attributeValue("type")!=null && elemSpider.attributeValue("type").equals("java")) {
					SpiderJavaRule spider = new SpiderJavaRule();
					spider.setId(elemSpider.attributeValue("id"));
					spider.setCaption(elemSpider.attributeValue("caption"));
					spider.setParenturl(elemSpider.getParent()!=null?elemSpider.getParent().attributeValue("url"):"");
					spider.setClassName(elemSpider.attributeValue("className"));
					spider.setMethod(elemSpider.attributeValue("method"));
					spider.setMode(elemSpider.attributeValue("mode"));
					spider.setReplacement(elemSpider.attributeValue("replacement"));
					spider.setEscape(elemSpider.attributeValue("escape")!=null?elemSpider.attributeValue("escape"):"");
					addRules(spider,elemSpider);
					spiderRule.add(spider);
				}else if (elemSpider.attributeValue("type")!=null && elemSpider.attributeValue("type").equals("javascript")) {
					SpiderJavaScriptRule spider = new SpiderJavaScriptRule();
					spider.setId(elemSpider.attributeValue("id"));
					spider.setCaption(elemSpider.attributeValue("caption"));
					spider.setParenturl(elemSpider.getParent()!=null?elemSpider.getParent().attributeValue("url"):"");
					spider.setFilePath(elemSpider.attributeValue("filePath"));
					spider.setMethod(elemSpider.attributeValue("method"));
					spider.setMode(elemSpider.attributeValue("mode"));
					spider.setReplacement(elemSpider.attributeValue("replacement"));
					spider.setEscape(elemSpider.attributeValue("escape")!=null?elemSpider.attributeValue("escape"):"");
					addRules(spider,elemSpider);
					spiderRule.add(spider);
				}
				else if (elemSpider.attributeValue("type")!=null && elemSpider.attributeValue("type").equals("import")) {
					SpiderImportRule spider = new SpiderImportRule();
					spider.setId(elemSpider.attributeValue("id"));
					spider.setCaption(elemSpider.attributeValue("caption"));
					spider.setParenturl(elemSpider.getParent()!=null?elemSpider.getParent().attributeValue("url"):""); 
					spider.setFromIndex((elemSpider.attributeValue("fromIndex")!=null)?Integer.parseInt(elemSpider.attributeValue("fromIndex")):-1);
					spider.setHtml(elemSpider.attributeValue("html"));
					spider.setMode(elemSpider.attributeValue("mode"));
					spider.setInsertAt(elemSpider.attributeValue("insertAt"));
					spider.setEscape(elemSpider.attributeValue("escape")!=null?elemSpider.attributeValue("escape"):"");
					addRules(spider,elemSpider);
					spiderRule.add(spider);
				}
			}
			parentSpider.setSpiderRule(spiderRule);
		}
	}
	
	/**
	 * 解析HttpHeader配置
	 * @param elemParent
	 */
	private void ReadHttpHeaderConfig(Element elemParent){
		// Called for bs-config and then for each matching bs-page; each attribute overrides only
		// when present.
		String _cookiePolicy=elemParent.attributeValue("cookiePolicy");
		if(StringUtils.isNotEmpty(_cookiePolicy))
		cookiePolicy=_cookiePolicy;
		
		String _doAuthentication=elemParent.attributeValue("doAuthentication");
		if(StringUtils.isNotEmpty(_doAuthentication)&&_doAuthentication.equalsIgnoreCase("false"))
		doAuthentication=false;
		
		String strAuthenticationPreemptive=elemParent.attributeValue("authenticationPreemptive");
		if(StringUtils.isNotEmpty(strAuthenticationPreemptive)&&strAuthenticationPreemptive.equalsIgnoreCase("false"))
		authenticationPreemptive=false;
		
		String _followRedirects=elemParent.attributeValue("followRedirects");
		if(StringUtils.isNotEmpty(_followRedirects)&&_followRedirects.equalsIgnoreCase("true"))
		followRedirects=true;
		
		String _http11=elemParent.attributeValue("http11");
		if(StringUtils.isNotEmpty(_http11)&&_http11.equalsIgnoreCase("false"))
		http11=false;
		
		String _strictMode=elemParent.attributeValue("strictMode");
		if(StringUtils.isNotEmpty(_strictMode)&&_strictMode.equalsIgnoreCase("false"))
		strictMode=false;
		
		// timeout is given in seconds and must be an integer here, because this parse has no
		// catch; handleSameAttribute, which runs first on the same element, silently ignores a bad
		// value.
		String strTimeout=elemParent.attributeValue("timeout");
		if(StringUtils.isNotEmpty(strTimeout))
			timeout=Integer.parseInt(strTimeout);
		
		// Only true or false, in any letter case, change singleCookieHeader; other values leave it
		// untouched.
		String attSingleCookieHeader=elemParent.attributeValue("singleCookieHeader");
		if(StringUtils.isNotEmpty(attSingleCookieHeader))
		{
			if(attSingleCookieHeader.equalsIgnoreCase("false"))
				singleCookieHeader=false;
			else if(attSingleCookieHeader.equalsIgnoreCase("true"))
				singleCookieHeader=true;
		}
		
		
		Element elemHttpHeader=(Element) elemParent.selectSingleNode("mdp:httpHeader");
		if(elemHttpHeader!=null)
		ReadHeaderConfig(elemHttpHeader);
	}

	/**
	 * 解析http header参数
	 * @param elemHttpHeader
	 */
	private void ReadHeaderConfig(Element elemHttpHeader) {
		List<Element> listHeader;
		// Each mdp:header stores key to value; a duplicate key keeps the last value, and a missing
		// key or value is stored as null.
		listHeader = (List<Element>) elemHttpHeader.selectNodes("mdp:header");

		if(listHeader!=null)
		{
			
			if(httpHeader==null)
			httpHeader=new HashMap<String,String>();
			
			for(Element elemHeader:listHeader)
			{
				String key=elemHeader.attributeValue("key");
				String value=elemHeader.attributeValue("value");

				httpHeader.put(key, value);
			}
		}
	}
	
	/**
	 * Replaces ssl with a new SSL object when bs-config has an mdp:ssl child, setting only the
	 * attributes present; without that child, ssl keeps its current value, null by default.
	 */
	private void ReadSSLConfig(Element elemConfig) {
		Element elemSSL = (Element)elemConfig.selectSingleNode("mdp:ssl");
		if(elemSSL!=null)
		{
			SSL ssl=new SSL();
			
			String authType=elemSSL.attributeValue("authType");
			if(StringUtils.isNotEmpty(authType))
			ssl.setAuthType(authType);
			
			String keystoreUrl=elemSSL.attributeValue("keystoreUrl");
			if(StringUtils.isNotEmpty(keystoreUrl))
			ssl.setKeystoreUrl(keystoreUrl);
			
			String keystorePass=elemSSL.attributeValue("keystorePass");
			if(StringUtils.isNotEmpty(keystorePass))
			ssl.setKeystorePass(keystorePass);
			
			String truststoreUrl=elemSSL.attributeValue("truststoreUrl");
			if(StringUtils.isNotEmpty(truststoreUrl))
			ssl.setTruststoreUrl(truststoreUrl);
			
			String truststorePass=elemSSL.attributeValue("truststorePass");
			if(StringUtils.isNotEmpty(truststorePass))
			ssl.setTruststorePass(truststorePass);
			
			String keystoreType=elemSSL.attributeValue("keystoreType");
			if(StringUtils.isNotEmpty(keystoreType))
			ssl.setKeystoreType(keystoreType);
			
			String truststoreType=elemSSL.attributeValue("truststoreType");
			if(StringUtils.isNotEmpty(truststoreType))
			ssl.setTruststoreType(truststoreType);
			
			String sslProtocol=elemSSL.attributeValue("sslProtocol");
			if(StringUtils.isNotEmpty(sslProtocol))
			ssl.setSslProtocol(sslProtocol);
			
			this.ssl=ssl;
		}
	}
	
	/**
	 * 读取配置文件中的windows authentication参数
	 * @param elemParent
	 */
	private void ReadWindowsAuthConfig(Element elemParent){
		// An mdp:auth child marks the request for Windows authentication even if all its
		// attributes are empty; empty attributes leave the earlier values in place.
		Element elemWindowsAuth = (Element)elemParent.selectSingleNode("mdp:auth");
		if (elemWindowsAuth != null) {
			isWindowsAuth = true;
			String authPolicy = elemWindowsAuth.attributeValue("authPolicy");
			// Policy names map through getAuthPolicy(String), so an unknown name becomes
			// AUTHPOLICY_BASIC.
			if (StringUtils.isNotEmpty(authPolicy)) this.authPolicy = getAuthPolicy(authPolicy);
			String authUsername = elemWindowsAuth.attributeValue("username");
			if (StringUtils.isNotEmpty(authUsername)) this.authUsername = authUsername;
			String authPassword = elemWindowsAuth.attributeValue("password");
			if (StringUtils.isNotEmpty(authPassword)) this.authPassword = authPassword;
			String authDomain = elemWindowsAuth.attributeValue("domain");
			if (StringUtils.isNotEmpty(authDomain)) this.authDomain = authDomain;
		}
	}
	
	/**
	 * 解析bs-config和bs-page共有的属性
	 * @param postType
	 * @param encoding
	 * @param element
	 */
	protected void handleSameAttribute(String postType,String encoding,Element element){
		// An explicit GET or POST from the caller wins over configuration; an empty or DEFAULT
		// value falls back to the element's method attribute; any other caller value leaves
		// postMethod unchanged.
		if (StringUtils.isNotEmpty(postType) && ("GET".equalsIgnoreCase(postType) || "POST".equalsIgnoreCase(postType)))
			postMethod = postType;
		else if (StringUtils.isEmpty(postType) || "DEFAULT".equalsIgnoreCase(postType)) {
			String method = element.attributeValue("method");
			if (StringUtils.isNotEmpty(method)) {
				if(method.equalsIgnoreCase("POST"))
					postMethod = "POST";
				else if(method.equalsIgnoreCase("GET"))
					postMethod = "GET";
			}
		}
		
		String UserAgent = element.attributeValue("ua");//user-agent
		if (StringUtils.isNotEmpty(UserAgent))this.ua = UserAgent;
		
		String attEncoding=element.attributeValue("encoding");
		//UI传来的自定义的网页编码，优先取UI传来的，否则取attEncoding
		if(StringUtils.isEmpty(encoding)||"default".equalsIgnoreCase(encoding))
		{
			if(StringUtils.isNotEmpty(attEncoding))
			this.encoding=attEncoding;
		}
		else
		{
			this.encoding=encoding;
		}
		// Without responseEncoding, it follows the page encoding through getEncoding. For example,
		// encoding default gives utf-8, and GBK gives GBK.
		String attResponseEncoding=element.attributeValue("responseEncoding");//post回复信息的字符编码
		if(StringUtils.isNotEmpty(attResponseEncoding))
		responseEncoding=attResponseEncoding;
		else
		responseEncoding=getEncoding();
		
		String attEncodeUrl=element.attributeValue("encodeUrl");
		if(StringUtils.isNotEmpty(attEncodeUrl))
		{
			if("false".equalsIgnoreCase(attEncodeUrl))
			encodeUrl=false;
			else if("true".equalsIgnoreCase(attEncodeUrl))
			encodeUrl=true;
		}
		String attEncodeParameter=element.attributeValue("encodeParameter");
		if(StringUtils.isNotEmpty(attEncodeParameter))
		{
			if("false".equalsIgnoreCase(attEncodeParameter))
			encodeParameter=false;
			else if("true".equalsIgnoreCase(attEncodeParameter))
			encodeParameter=true;
		}
		
		// cacheTime is parsed as a long into xslCacheTime; an unparsable value falls back to 60.
		String _strXslCacheTime = element.attributeValue("cacheTime");
		if(StringUtils.isNotEmpty(_strXslCacheTime))
		{
			try{
				xslCacheTime = Long.parseLong(_strXslCacheTime);
			}
			catch(Exception ex)
			{
				xslCacheTime = 60;
			}
		}
		
		// Only the exact lowercase strings true and false change scriptEnabled.
		String attScriptEnabled = element.attributeValue("scriptEnabled");
		if(StringUtils.isNotEmpty(attScriptEnabled))
		{
			if("true".equals(attScriptEnabled)){
				scriptEnabled=true;
			}
			else if("false".equals(attScriptEnabled)){
				scriptEnabled=false;
			}
		}
		
		//htmlToXmlProvider
		String htmlToXmlProvider = element.attributeValue("htmlToXmlProvider");
		// Stored upper-cased, so jtidy becomes JTIDY, which is also the field's default.
		if(StringUtils.isNotEmpty(htmlToXmlProvider)) {
			htmlToXmlProvider = htmlToXmlProvider.toUpperCase();
			this.htmlToXmlProvider = htmlToXmlProvider;
		}
		
		// A non-numeric timeout is ignored here and leaves the previous value.
		String timeout = element.attributeValue("timeout");
		if(StringUtils.isNotEmpty(timeout)) {
			try {
				int t = Integer.parseInt(timeout);
				this.timeout = t;
			}catch(Exception e) {
				
			}
		}
	}
	
	/**
	 * 根据URL从系统配置文件mdp-config.xml中得到相应的Element
	 * @param url
	 * @return
	 */
	public static Element getBsConfigByUrl(String url,Document docConfig)
	{
		// Result is a copy of the matching bs-config, or null; with an empty url or no document
		// the loop is skipped entirely.
		Element elemReturn=null;
		if(StringUtils.isNotEmpty(url)&&docConfig!=null)
		{
			List<Element> listConfig=null;
			String urlDomain="";

			String configSource="";
			URI uri=null;

			listConfig=docConfig.getRootElement().elements("bs-config");
			if(listConfig!=null&&listConfig.size()>0)
			{
				uri=null;
				//去掉url中的查询参数，按host:port匹配bs-config的source
				if(url.indexOf("?")>-1)
				{
					url=url.substring(0,url.indexOf("?"));
				}
				try {
					uri=new URI(url, false, "utf-8");
					if(uri!=null)
					{
						if(uri.getPort()==-1)
						{
							urlDomain=uri.getHost()+":"+"80";
						}
						else
						{
							urlDomain=uri.getHost()+":"+uri.getPort();
						}
					}
				} catch (Exception e) {
					log.debug("Not HttpUrl!!");
					e.printStackTrace();
					// When url cannot be parsed as a URI, this falls back to the last bs-config
					// whose source is a substring of url, with toXPathLiteral keeping quotes in
					// url from breaking the expression.
					elemReturn=(Element)docConfig.selectSingleNode("/mdp:configuration/mdp:bs-config[contains("+toXPathLiteral(url)+",@source)][last()]");
					return elemReturn;
				}
				uri=null;
				String source="";
				for(Element elemConfig:listConfig)
				{
					source="";
					if(elemConfig!=null&&elemConfig.attributeValue("source")!=null)
					{
						source=elemConfig.attributeValue("source");
						if(StringUtils.isNotEmpty(source))
						{
							if(source.indexOf("?")>-1)
								source=source.substring(0,source.indexOf("?"));
							try {
								uri=new URI(source, false, "utf-8");
								if(uri==null||uri.getHost()==null||uri.getHost().equalsIgnoreCase("null"))
								{
									uri=new URI(("http://"+source), false, "utf-8");
								}
							} catch (Exception e) {
								log.debug("Source Not HttpUrl:"+e.getMessage());
								configSource=source;
							 }
							try {
								
								if(uri!=null)
								{
									if(uri.getPort()==-1)
									{
										configSource=uri.getHost()+":"+"80";
									}
									else
									{
										configSource=uri.getHost()+":"+uri.getPort();
									}
								}
							}catch(Exception e){
								
							}
							// Later matches overwrite earlier ones, so the last bs-config for a
							// host wins. createCopy returns a detached element, so changes to it
							// do not reach the cached document.
							if(urlDomain.equals(configSource))
							{
								elemReturn=null;
								elemReturn=elemConfig.createCopy();
							}
						}
					}
					elemConfig=null;
				}
				uri=null;
				listConfig=null;
				urlDomain=null;
				configSource=null;
			}
			
		}
		if(elemReturn == null && DhServerNameUtils.isCloud){
			// The caller receives an attribute-less element, so init takes its configured branch
			// with only defaults and page rules absent.
			elemReturn = DocumentHelper.createElement("null");//云环境下不返回null
		}
		return elemReturn;
	}
	
	/**
	 * 把字符串转成XPath字符串字面量，避免引号破坏表达式
	 * @param value
	 * @return
	 */
	private static String toXPathLiteral(String value)
	{
		// XPath 1.0 string literals cannot escape quotes, so the delimiter chosen is a quote
		// character the value lacks.
		if(value.indexOf('"')<0)
			return "\""+value+"\"";
		if(value.indexOf('\'')<0)
			return "'"+value+"'";
		// When both quote kinds occur, the value is split on double quotes and joined with concat.
		// For example, a"b'c becomes concat("a",'"',"b'c").
		return "concat(\""+value.replace("\"", "\",'\"',\"")+"\")";
	}
	
	/**
	 * 读取form-data下的filepart配置
	 * --------------------------------------------------------------------
	 * eg: 
	 * 	<form-data>
	 * 		<filepart name="fields" filenameType="absolute"/>
	 * 		<filepart name="files"/>
	 * 	</form-data>
	 * --------------------------------------------------------------------
	 * name属性不能为空，filenameType属性的值应为absolute、relative、windows之一
	 * @param elemSpider
	 */
	public void readFilePartConfig(Element elemSpider) {
		if(elemSpider != null)
		{
			// Only file parts with a non-empty name are stored; fileParts is created if absent and
			// only ever added to.
			Element elemFormData = elemSpider.element("form-data");
			if(elemFormData != null)
			{
				List<Element> listFilePart = elemFormData.elements("filepart");
				if(listFilePart != null && listFilePart.size() > 0)
				{
					if(fileParts == null)
						fileParts = new HashMap<String,FormDataFilePart>();
					
					String filePartKey = "";//保存每个filePart@name的属性值
					FormDataFilePart filePart = null;
					String tmp = "";
					for(Element elemFilePart : listFilePart){
						if(elemFilePart != null){
							tmp = elemFilePart.attributeValue("name");//@name必须为非空
							if(StringUtils.isNotEmpty(tmp)){
								// Configured parts use the boolean constructor, distinct from the
								// no-argument instance that getFilePart returns for unknown names.
								filePart = new FormDataFilePart(true);
								filePartKey = null;
								filePartKey = tmp;
								tmp = null;
								
								tmp = elemFilePart.attributeValue("filenameType");
								// A filenameType outside absolute, relative and windows, in any
								// letter case, leaves the part's filenameType unset.
								if(StringUtils.isNotEmpty(tmp)){
									//值不为absolute、relative、windows其中之一时不设置filenameType
									if(tmp.equalsIgnoreCase(FormDataFilePart.FilenameType.absolute+""))
									{
										filePart.setFilenameType(FormDataFilePart.FilenameType.absolute);
									}
									else if(tmp.equalsIgnoreCase(FormDataFilePart.FilenameType.relative+""))
									{
										filePart.setFilenameType(FormDataFilePart.FilenameType.relative);
									}
									else if(tmp.equalsIgnoreCase(FormDataFilePart.FilenameType.windows+""))
									{
										filePart.setFilenameType(FormDataFilePart.FilenameType.windows);
									}
								}
								tmp = null;
								// contentType, charset and transferEncoding are copied as given,
								// and are null when absent.
								tmp = elemFilePart.attributeValue("contentType");
								if(tmp != null)
									filePart.setContentType(tmp);
								else
									filePart.setContentType(null);
								tmp = null;
								tmp = elemFilePart.attributeValue("charset");
								if(tmp != null)
									filePart.setCharset(tmp);
								else
									filePart.setCharset(null);
								tmp = null;
								tmp = elemFilePart.attributeValue("transferEncoding");
								if(tmp != null)
									filePart.setTransferEncoding(tmp);
								else
									filePart.setTransferEncoding(null);
								tmp = null;
								
								//确保filePartKey的值是非空且FormDataFilePart是非空对象
								if(StringUtils.isNotEmpty(filePartKey) && filePart != null)
									fileParts.put(filePartKey, filePart);
							}
						}
					}
				}
			}
		}
	}

	public String getUrl(String strUrl, Element elemConfig)
	{		
		if(!strUrl.startsWith("^")&&!Pattern.matches("^(http|https)://(.*)", strUrl))//正则/http
		{
			String source=elemConfig.attributeValue("source");
			if(!Pattern.matches("^(http|https)://(.*)", source))//http
				source=url.substring(0,url.indexOf(":"))+"://"+source;
			
			// Slash handling: /x on a source ending in / loses one slash, x on a source not ending
			// in / gains one, and the mixed cases are concatenated directly.
			if(strUrl.startsWith("/")&& source.endsWith("/"))
				strUrl=source+strUrl.substring(1);
			else if(!strUrl.startsWith("/")&& !source.endsWith("/"))
			{
				//以转义的“?”开头时直接拼接查询部分
				if(strUrl.startsWith("\\?"))
					strUrl=source+strUrl;
				else
					strUrl=source+"/"+strUrl;
			}
			else
				strUrl=source+strUrl;
		}
		
		return strUrl;
	}
	
	/**
	 * 获得frames
	 * @return the frames
	 */
	public List<Frame> getFrames() {
		// Null until some bs-page supplies at least one bs-frame.
		return frames;
	}
	/**
	 * 设置frames
	 * @param frames the frames to set
	 */
	public void setFrames(List<Frame> frames) {
		this.frames = frames;
	}
	/**
	 * 获得URL
	 * @return
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * 设置URL
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * 页面编码
	 * @return
	 */

	public String getEncoding() {
		// An empty or default value maps to utf-8, so the result is never empty.
		if(StringUtils.isEmpty(encoding)||"default".equalsIgnoreCase(encoding))
		{
			return "utf-8";
		}
		return encoding;
	}
	/**
	 * 设置页面编码
	 * @param encoding
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	/**
	 * 规则
	 * @return
	 */
	public List<SpiderRule> getSpiderRule() {
		// Null when no matching or url-less bs-page yielded a rule.
		return spiderRule;
	}
	/**
	 * 设置一系列Rule
	 * @param spiderRule
	 */
	public void setSpiderRule(List<SpiderRule> spiderRule) {
		this.spiderRule = spiderRule;
	}
	/**
	 * 获得post数据
	 * @return
	 */
	public String getPostData() {
		return postData;
	}
	/**
	 * 设置post数据
	 * @param postData
	 */
	public void setPostData(String postData) {
		this.postData = postData;
	}
	/**
	 * 获得提交方式
	 * @return
	 */
	public String getPostMethod() {
		//未设置提交方式时，将用get方式
		if (StringUtils.isEmpty(postMethod) || "DEFAULT".equalsIgnoreCase(postMethod))
			postMethod = "GET";
		// The GET fallback above is written back into postMethod, so the first call can change
		// state.
		return postMethod;
	}
	/**
	 * 设置提交方式
	 * @param postMethod
	 */
	public void setPostMethod(String postMethod) {
		this.postMethod = postMethod;
	}
	/**
	 * 获得重定向的URL
	 * @return
	 */
	public String getRedirecturl() {
		return redirecturl;
	}
	/**
	 * 设置重定向的URL
	 * @param redirecturl
	 */
	public void setRedirecturl(String redirecturl) {
		this.redirecturl = redirecturl;
	}
	/**
	 * 获得页尾
	 * @return
	 */
	public String getFooter() {
		return footer;
	}
	/**
	 * 设置页尾信息
	 * @param footer
	 */
	public void setFooter(String footer) {
		this.footer = footer;
	}
	/**
	 * 获得页头
	 * @return
	 */
	public String getHeader() {
		return header;
	}
	/**
	 * 设置页头
	 * @param header
	 */
	public void setHeader(String header) {
		this.header = header;
	}
	/**
	 * 判断是否为多页面
	 * @return
	 */
	public boolean isMultiPage() {
		return isMultiPage;
	}
	/**
	 * 设置是否为多页面
	 * @param isMultiPage
	 */
	public void setMultiPage(boolean isMultiPage) {
		this.isMultiPage = isMultiPage;
	}
	/**
	 * 获得提交数据的URL
	 * @return
	 */
	public String getAction() {
		return action;
	}
	/**
	 * 设置提交数据的URL
	 * @param action
	 */
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * 获得页面标题
	 * @return
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * 设置页面标题
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 获得编码参数信息(可有默认值)
	 * @return
	 */
	public String getEnctype() {
		return enctype;
	}
	/**
	 * 设置编码参数信息(可有默认值)
	 * @param enctype
	 */
	public void setEnctype(String enctype) {
		// An empty enctype is stored as www; init assigns this.enctype directly and does not go
		// through this setter.
		if(StringUtils.isEmpty(enctype))
		enctype="www";
		this.enctype = enctype;
	}
	/**
	 * 获得负责打开窗口所在空间的名称
	 * @return
	 */
	public String getTarget() {
		return target;
	}
	/**
	 * 设置负责打开窗口所在空间的名称信息
	 * @param target
	 */
	public void setTarget(String target) {
		this.target = target;
	}
	/**
	 * 获得页包
	 * @return
	 */
	public String getPage() {
		return page;
	}
	/**
	 * 设置页包的信息
	 * @param page
	 */
	public void setPage(String page) {
		this.page = page;
	}
	/**
	 * 是否向子请求传递父请求的数据包
	 * @return
	 */
	
	public boolean isAppendParentDataPackage() {
		return isAppendParentDataPackage;
	}
	/**
	 * 设置是否向子请求传递父请求的数据包
	 * @param isAppendParentDataPackage
	 */
	public void setAppendParentDataPackage(boolean isAppendParentDataPackage) {
		this.isAppendParentDataPackage = isAppendParentDataPackage;
	}
	/**
	 * 获得代理服务器的ip地址
	 * @return
	 */
	public String getProxyip() {
		return proxyIp;
	}
	/**
	 * 设置代理IP地址
	 * @param proxyip
	 */
	public void setProxyip(String proxyip) {
		this.proxyIp = proxyip;
	}
	/**
	 * 获得该代理服务器的端口
	 * @return
	 */
	public int getProxyport() {
		return proxyPort;
	}
	/**
	 * 设置代理服务器的端口
	 * @param proxyPort
	 */
	public void setProxyport(int proxyPort) {
		this.proxyPort = proxyPort;
	}
	/**
	 * 获得该代理服务器的密码
	 */
	public String getProxyPassword() {
		return proxyPassword;
	}
	/**
	 * 设置该代理服务器的密码
	 * @param proxyPassword
	 */
	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}
	/**
	 * 获得该代理服务器的用户名
	 * @return
	 */
	public String getProxyUsername() {
		return proxyUsername;
	}
	/**
	 * 设置该代理服务器的用户名
	 * @param proxyUsername
	 */
	public void setProxyUsername(String proxyUsername) {
		this.proxyUsername = proxyUsername;
	}

	/**
	 * USER-AGENT
	 * @return
	 */
	public String getUa() {
		return ua;
	}
	/**
	 * 设置USER-AGENT
	 * @param ua
	 */
	public void setUa(String ua) {
		this.ua = ua;
	}
	/**
	 * 是否编码参数
	 */
	public boolean isEncodeParameter() {
		return encodeParameter;
	}
	/**
	 * 设置是否编码参数
	 * @param encodeParameter
	 */
	public void setEncodeParameter(boolean encodeParameter) {
		this.encodeParameter = encodeParameter;
	}

	/**
	 * 是否编码URL
	 * @return
	 */
	public boolean isEncodeUrl() {
		return encodeUrl;
	}
	/**
	 * 设置是否编码URL
	 * @param encodeUrl
	 */
	public void setEncodeUrl(boolean encodeUrl) {
		this.encodeUrl = encodeUrl;
	}
	/**
	 * 获得SSL配置
	 * @return
	 */
	public SSL getSsl() {
		return ssl;
	}
	/**
	 * 设置SSL配置
	 * @param ssl
	 */
	public void setSsl(SSL ssl) {
		this.ssl = ssl;
	}
	
	public String getCookiePolicy() {
		return cookiePolicy;
	}
	public void setCookiePolicy(String cookiePolicy) {
		this.cookiePolicy = cookiePolicy;
	}
	public boolean isDoAuthentication() {
		return doAuthentication;
	}
	public void setDoAuthentication(boolean doAuthentication) {
		this.doAuthentication = doAuthentication;
	}
	public boolean isFollowRedirects() {
		return followRedirects;
	}
	public void setFollowRedirects(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}
	public boolean isHttp11() {
		return http11;
	}
	public void setHttp11(boolean http11) {
		this.http11 = http11;
	}
	public boolean isStrictMode() {
		return strictMode;
	}
	public void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}
	public HashMap<String, String> getHttpHeader() {
		// Null unless some element had an mdp:httpHeader with mdp:header children.
		return httpHeader;
	}
	public void setHttpHeader(HashMap<String, String> httpHeader) {
		this.httpHeader = httpHeader;
	}
	public int getTimeout() {
		// Stored in seconds and returned in milliseconds, so the default 60 gives 60000.
		return timeout*1000;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public boolean isSingleCookieHeader() {
		return singleCookieHeader;
	}
	public void setSingleCookieHeader(boolean singleCookieHeader) {
		this.singleCookieHeader = singleCookieHeader;
	}
	/**
	 * 请求是否发送认证
	 * @return
	 */
	public boolean isAuthenticationPreemptive() {
		return authenticationPreemptive;
	}
	/**
	 * 设置请求是否发送认证
	 * @param authenticationPreemptive
	 */
	public void setAuthenticationPreemptive(boolean authenticationPreemptive) {
		this.authenticationPreemptive = authenticationPreemptive;
	}
	/**
	 * 获取认证策略
	 * @return
	 */
	public int getAuthPolicy() {
		return authPolicy;
	}
	/**
	 * 获得认证策略，默认AUTHPOLICY_BASIC
	 * @param authPolicy
	 * @return 
	 */
	public int getAuthPolicy(String authPolicy) {
		// The match is case-insensitive: ntlm gives AUTHPOLICY_NTLM, while null or any other name
		// gives AUTHPOLICY_BASIC.
		if(authPolicy != null){
			if(authPolicy.equalsIgnoreCase("BASIC")) return AUTHPOLICY_BASIC;
			if(authPolicy.equalsIgnoreCase("DIGEST")) return AUTHPOLICY_DIGEST;
			if(authPolicy.equalsIgnoreCase("NTLM")) return AUTHPOLICY_NTLM;
		}
		return AUTHPOLICY_BASIC;
	}
	/**
	 * 设置认证策略
	 * @param authPolicy
	 */
	public void setAuthPolicy(int authPolicy) {
		this.authPolicy = authPolicy;
	}
	/**
	 * 获取认证账户用户名
	 * @return
	 */
	public String getAuthUsername() {
		return authUsername;
	}
	/**
	 * 设置认证账户用户名
	 * @param authUsername
	 */
	public void setAuthUsername(String authUsername) {
		this.authUsername = authUsername;
	}
	/**
	 * 获取认证、解密时使用的密码
	 * @return 
	 */
	public String getAuthPassword() {
		return authPassword;
	}
	/**
	 * 设置认证、解密时使用的密码
	 * @param authPassword
	 */
	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}
	/**
	 * 获取用户所在windows域
	 * @return
	 */
	public String getAuthDomain() {
		return authDomain;
	}
	/**
	 * 设置用户所在windows域
	 * @param authDomain
	 */
	public void setAuthDomain(String authDomain) {
		this.authDomain = authDomain;
	}
	
	/**
	 * 重写后的URL
	 * @return
	 */
	public String getRewritteUrl() {
		return rewriteUrl; 
	}
	/**
	 * 设置重写后的URL
	 * @param rewritteUrl
	 */
	public void setRewritteUrl(String rewritteUrl) {
		rewriteUrl = rewritteUrl;
	}
	
	public String getResponseEncoding()
	{
		// When unset or default, this falls back to the page encoding, and through getEncoding to
		// utf-8.
		if(StringUtils.isEmpty(responseEncoding)||"default".equalsIgnoreCase(responseEncoding))
		{
			return getEncoding();
		}
		return responseEncoding;
	}
	
//编码网页的编码方式，和回送的头文件中的编码不相同 ，前者为网页文件保存的编码，既页面中的字节编码方式，后者为网页文件数据在网络传输时的编码
	public String getResponseEncoding(String charset)
	{
		// Same rule, but the fallback is the caller's charset, returned as passed, even if it is
		// null.
		if(StringUtils.isEmpty(responseEncoding)||"default".equalsIgnoreCase(responseEncoding))
		{
			return charset;
		}
		return responseEncoding;
	}
	
	
	public void setResponseEncoding(String responseEncoding) {
		this.responseEncoding = responseEncoding;
	}
	public String getAssertExp() {
		return assertExp;
	}
	public void setAssertExp(String assertExp) {
		this.assertExp = assertExp;
	}
	
	public String getDisplay() {
		return display; 
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	/**
	 * Null unless a multipart bs-page sets a boundary attribute.
	 */
	private String boundary = null;
	/**
	 * Public constant for callers; nothing in this class assigns it to boundary.
	 */
	public static final String default_boundary = "---------------------------7ddigitheaven";
	public String getBoundary() {
		return boundary; 
	}
	public void setBoundary(String boundary) {
		this.boundary = boundary;
	}

	/**
	 * 对应form-data元素下的fileparts
	 * 
	 * 通过filepart@name的值获得对应的filepart，
	 * 如果没有则返回空FormDataFilePart
	 * @param key:filePartName
	 */
	public FormDataFilePart getFilePart(String key)
	{
		// Never returns null: an unknown key gets a fresh empty FormDataFilePart, which is not
		// stored in the map.
		if(fileParts != null && fileParts.containsKey(key))
			return fileParts.get(key);
		return new FormDataFilePart();//空对象，filenameType=null;contentType=null;charset=null;transferEncoding=null;
	}
	/**
	 * filepart@name到FormDataFilePart的映射
	 */
	private HashMap<String,FormDataFilePart> fileParts = new HashMap<String, FormDataFilePart>();
	
	public boolean isSendClientHeader() {
		return isSendClientHeader;
	}
	public void setSendClientHeader(boolean isSendClientHeader) {
		this.isSendClientHeader = isSendClientHeader;
	}
	
	public boolean isScriptEnabled() {
		return scriptEnabled;
	}
	public void setScriptEnabled(boolean scriptEnabled) {
		this.scriptEnabled = scriptEnabled;
	}

	/**
	 * Default provider; handleSameAttribute replaces it with the upper-cased htmlToXmlProvider
	 * attribute.
	 */
	private String htmlToXmlProvider="JTIDY";
	
	/**
	 * 返回html转xml的提供者
	 * @return
	 */
	public String getHtmlToXmlProvider() {
		return htmlToXmlProvider;
	}
	/**
	 * 设置html转xml的提供者
	 * @param htmlToXmlProvider
	 */
	public void setHtmlToXmlProvider(String htmlToXmlProvider) {
		this.htmlToXmlProvider = htmlToXmlProvider;
	}
	/**
	 * Reflects whether any matching bs-page had an mdp:auth child.
	 */
	public boolean isWindowsAuth() {
		return isWindowsAuth;
	}
	
	/**
	 * Leaves every field at its declared default without reading any configuration.
	 */
	public TransferConfig(){
		
	}
	
	@Test
	public void getBsConfigByUrlTest(){
		 Document docConfig = XmlHelper.openXmlDocument("D:\\", "mdp-config.xml");
		 Element elem = getBsConfigByUrl("https://192.168.0.158:8080", docConfig);
		 if(elem!=null){
			 System.out.println(elem.asXML());
		 }else{
			 System.out.println(false);
		 }
	}
}
