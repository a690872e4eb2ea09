/*
 * Static helpers for a crawler that fetches web pages and turns them into MSC XML documents. One
 * group scans and rewrites strings, either by literal start and end tags or by case-insensitive
 * regexes. A second resolves relative links against a base URL and strips the dh_param_ prefix
 * from parameter names. getMdpRequest builds an HttpSource from mdp-config.xml. HandleRedirect
 * follows hidden server-message redirects through BsSpider, passing the cookie map, HttpState and
 * user-defined params from hop to hop. The remaining methods post XML, convert HTML to dom4j and
 * turn absolute links into bs-transfer commands; many of them print exceptions and return null
 * instead of throwing.
 */
package com.calvolia.mip.plugin.mdpx.util;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
import com.calvolia.mip.plugin.mdpx.bs.BsSpider;
import com.calvolia.mip.plugin.mdpx.bs.object.HttpSource;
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
import java.io.InputStream;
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
import org.apache.commons.httpclient.HttpState;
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

/**
 * Holds no instance state: every member is static and the logger is the only field.
 */
public class SpiderUtil {
    
	static Logger log = Logger.getLogger(SpiderUtil.class);
	
	public static void writeXml(Document doc, File outFile) {
		if (doc == null) {
			return;
		}
		// Indents with two spaces and drops the XML declaration, so the written file starts
		// directly with the root element.
		OutputFormat format = new OutputFormat("  ");
		format.setNewlines(true);
		format.setSuppressDeclaration(true);
		try {
			XMLWriter writer = new XMLWriter(new FileOutputStream(outFile),
					format); 
			writer.write(doc);
			writer.flush();
			writer.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes the text with the given charset and parses the bytes, returning null when the
	 * charset is unknown or the XML is malformed. A feature the parser rejects is printed and
	 * parsing still goes ahead.
	 */
	public static Document ConvertStringToXml(String xml,String charset){
	    SAXReader saxReader = new SAXReader();
		// do not resolve external entities or DTDs
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			// A null xml throws NullPointerException here, and that exception is not caught.
			document = saxReader.read(new ByteArrayInputStream(xml.getBytes(charset)));
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return document;
	}
	
	/**
	 * Parses from a character stream, so no charset is involved; malformed input is logged at
	 * debug level and gives null.
	 */
	public static Document ConvertStringToXml(String xml){
		Document doc;
		SAXReader saxReader = new SAXReader();
		// do not resolve external entities or DTDs
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			doc = saxReader.read(new InputSource(new StringReader(xml)));
			return doc;
		} catch (DocumentException e) {
			log.debug("", e);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A null or empty content leaves the file untouched; otherwise FileWriter writes it in the
	 * platform default encoding.
	 */
	public static void writeString(String content,File outFile){
		if ( StringUtils.isNotEmpty(content)) {
			try {
				FileWriter writer = new FileWriter(outFile);
				writer.write(content);
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Collects every span from startTag through the first following endTag, both included and
	 * matched case-insensitively, each wrapped in a "<br/>" pair. For example, "<b", "</b>" and
	 * "x<B>a</B>y<b>c</b>" give "<br/><B>a</B><br/><br/><b>c</b><br/>".
	 */
	public static String getContentByTag(String startTag,String endTag,String content){
		StringBuffer sb = new StringBuffer();
		int startIndex = 0;		
		int endIndex = 0;
		String strCurrentSpiderResult;
		int j = 0;
		// The remaining text is lower-cased again on each pass, and the indexes found in that copy
		// are applied to the original text.
		while ((startIndex = content.toLowerCase().indexOf(startTag.toLowerCase())) > -1) {
			j++;
			endIndex = content.toLowerCase().indexOf(endTag.toLowerCase(), startIndex) + endTag.length();
			// With no endTag after the start, indexOf returns -1, so endIndex becomes
			// endTag.length()-1 (3 for "</b>"). That is below endTag.length(), so the scan stops
			// and ignores the unclosed start tag.
			if (startIndex >= endIndex || endIndex < endTag.length())
				break;
			strCurrentSpiderResult = content.substring(startIndex, endIndex);
			sb.append("<br/>");
			sb.append(strCurrentSpiderResult);
			sb.append("<br/>");
			// Only the text after this match is scanned next, so matches never overlap and the
			// text shrinks on every pass.
			content = content.substring(endIndex);
		}
		return sb.toString();
	}
	
	/**
	 * Uses the same scan as getContentByTag but returns the raw spans as a list, which is empty
	 * when startTag never occurs.
	 */
	public static ArrayList<String> getContentByTagForArrayList(String startTag,String endTag,String content){
		ArrayList<String> arr = new ArrayList<String>();
		int startIndex = 0;		
		int endIndex = 0;
		String strCurrentSpiderResult;
		int j = 0;
		while ((startIndex = content.toLowerCase().indexOf(startTag.toLowerCase())) > -1) {
			j++;
			endIndex = content.toLowerCase().indexOf(endTag.toLowerCase(), startIndex) + endTag.length();
			if (startIndex >= endIndex || endIndex < endTag.length())
				break;
			strCurrentSpiderResult = content.substring(startIndex, endIndex);
			arr.add(strCurrentSpiderResult);
			content = content.substring(endIndex);
		}
		return arr;
	}
	
	
	/**
	 * For each match, String.replace removes every literal copy of the matched text from content,
	 * while the matcher keeps running over the original input. For example, "a\\d" on "a1 a1 a2"
	 * removes both "a1" on the first find and leaves "  ".
	 */
	public static String removeByRegex(String regex,String content){
			Pattern p = Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			Matcher m = p.matcher(content);
			while (m.find()) {
				content = content.replace(m.group(0), "");
			}
	        return content;
	}
	
	
	/**
	 * Deletes each span from startTag through endTag inclusive. Only content is lower-cased here,
	 * so the tags must be passed in lower case to match case-insensitively; "<!--", "-->" and
	 * "a<!--x-->b" give "ab".
	 */
	public static String removeByTag(String startTag,String endTag,String content){
		int startIndex = 0;
		int endIndex = 0;
		StringBuffer sbContent = new StringBuffer(content);
		StringBuffer sbLowerCaseContent = new StringBuffer(content.toLowerCase());
		while ((startIndex = sbLowerCaseContent.indexOf(startTag)) > -1) {
			endIndex = sbLowerCaseContent.indexOf(endTag,startIndex);
			// endIndex is -1 when no endTag follows, so the loop stops and the rest of the text is
			// kept as it is.
			if (startIndex>=endIndex||startIndex<0||endIndex<0)
				break;
			// Both buffers lose the same range, which keeps positions in the lower-cased copy
			// aligned with the original.
			sbLowerCaseContent.delete(startIndex, endIndex+endTag.length());
			sbContent.delete(startIndex, endIndex+endTag.length());
		}
		content = null;
		content = sbContent.toString();
		sbContent = null;
		sbLowerCaseContent = null;
		return content;
	}
	
	/**
	 * Delegates to commons-lang, which turns special characters into entities; for example "<a&b>"
	 * becomes "&lt;a&amp;b&gt;".
	 */
	public static String escapeHtml(String html){
		return StringEscapeUtils.escapeHtml(html);
	}
	
	public static String unescapeHtml(String html){
		html = StringEscapeUtils.unescapeHtml(html);
		return html;
	}

	/**
	 * Replaces only the first occurrence, treating strOld as literal text and not as a regex. For
	 * example, ("a.b.c", ".", "-") gives "a-b.c". A null source returns null, and a null or empty
	 * strOld or a null strNew returns source unchanged.
	 */
	public static String replaceFirst(String source,String strOld,String strNew){
		if (source!=null) {
			if (strOld==null||"".equals(strOld))
				return source;
			if (strNew==null)
				return source;			
			if (source.indexOf(strOld) > -1) {
				source = source.substring(0, source.indexOf(strOld)) + strNew + source.substring(source.indexOf(strOld) + strOld.length());
			}
		}
		else
			return null;
		return source;		
	}
	
	/**
	 * Uses the same flags as the other regex helpers; Matcher.replaceAll lets the replacement
	 * refer to groups as $1, $2 and so on.
	 */
	public static String replaceByRegex(String regex, String replacement, String content) {
		Pattern p = Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher m = p.matcher(content);
		content = m.replaceAll(replacement);
		return content;
	}
	
	/**
	 * Removes the dh_param_ prefix from query parameter names, so "p?dh_param_id=1&dh_param_x=2"
	 * becomes "p?id=1&x=2".
	 */
	public static String replaceUrlByRegex(String url){		
		if (StringUtils.isNotEmpty(url)) {
			// The first parameter follows '?' rather than '&', so it needs its own single
			// replacement.
			if (url.indexOf("?dh_param_")>-1)
				url = url.replaceFirst("\\?dh_param_([^=]+)=", "?$1=");
			url = url.replaceAll("&dh_param_([^=]+)=", "&$1=");			
		}
		return url;
	}
	/**
	 * Changes the pairs in place and returns the same list; a null or empty list is returned as it
	 * is. Since startsWith ensures the prefix is at index 0, the substring simply drops its nine
	 * characters.
	 */
	public static List<NameValuePair> RevertConfilictParameter(List<NameValuePair> requestParameters){
		if (requestParameters==null||requestParameters.size()==0)
			return requestParameters;
		for (NameValuePair pair : requestParameters) {
			String name = pair.getName();
			if (name.startsWith("dh_param_")){
				name = name.substring(name.indexOf("dh_param_")+"dh_param_".length());
				pair.setName(name);
			}
		}
		return requestParameters;
	}
	/**
	 * A post body has no separator before its first parameter, so the leading prefix is checked
	 * with startsWith. For example, "dh_param_a=1&dh_param_b=2" becomes "a=1&b=2".
	 */
	public static String replacePostDataByRegex(String postData){
		if (StringUtils.isNotEmpty(postData)){
			if (postData.startsWith("dh_param_")){
				postData = postData.substring(postData.indexOf("dh_param_")+"dh_param_".length());
			}
			postData = postData.replaceAll("&dh_param_([^=]+)=", "&$1=");			
		}
		return postData;

	}
	
	/**
	 * Finds spans like getContentByTag, but the scan runs over a shrinking copy while each span's
	 * exact text is replaced everywhere in outContent. For example, "<i", "</i>", "" and
	 * "x<i>1</i>y" give "xy".
	 */
	public static String replaceByTag(String startTag,String endTag,String replacement,String content){
		String outContent = content;
		int startIndex = 0;		
		int endIndex = 0;
		String strCurrentSpiderResult;
		int j = 0;
		while ((startIndex = content.toLowerCase().indexOf(startTag.toLowerCase())) > -1) {
			j++;
			endIndex = content.toLowerCase().indexOf(endTag.toLowerCase(), startIndex) + endTag.length();
			if (startIndex >= endIndex || endIndex < endTag.length())
				break;
			strCurrentSpiderResult = content.substring(startIndex, endIndex);
			outContent=outContent.replace(strCurrentSpiderResult, replacement);
			content = content.substring(endIndex);
		}
		return outContent;
	}
	
	/**
	 * Looks only at the first match and returns "" when nothing matches. A groupIndex above the
	 * pattern's group count falls back to the whole match; for example, "id=(\\d+)" with group 1
	 * on "ID=42" gives "42" because matching ignores case.
	 */
	public static String getContentByRegex(String content, String pattern, int groupIndex) {
		Pattern p = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher matcher = p.matcher(content);
		if (matcher.find()) {
			if(matcher.groupCount() >= groupIndex)
				return matcher.group(groupIndex);
			else
				return matcher.group(0);
		} else {
			return "";
		}
	}
	
	/**
	 * Returns the chosen group of every match. There is no fallback here, so a groupIndex above
	 * the group count makes Matcher.group throw IndexOutOfBoundsException.
	 */
	public static ArrayList<String> getContentByRegexForArrayList(String content, String pattern, int groupIndex) {
		ArrayList<String> arr = new ArrayList<String>();
		Pattern p = Pattern.compile(pattern, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher matcher = p.matcher(content);
		while (matcher.find()) {
			arr.add(matcher.group(groupIndex));
		}
		return arr;
	}

	
	/**
	 * Decodes url as UTF-8 before resolving it.
	 */
	public static String TransferUrl(String url, String baseUrl) {
		return TransferUrl(url, baseUrl, true,"utf-8");
	}
	
	public static String TransferUrl(String url, String baseUrl, boolean decode) {
		return TransferUrl(url, baseUrl, decode,"utf-8");
	}
	
	/**
	 * Empty urls, urls starting with "?action" or "script:" and absolute http or https urls (in
	 * any case) are returned unchanged. Decoding only runs after that check, and a decoding error
	 * is ignored so the raw url is kept.
	 */
	public static String TransferUrl(String url, String baseUrl, boolean decode,String encoding) {
		if( StringUtils.isEmpty(url) ){
			return url;
		}
		if (url.startsWith("?action") || url.startsWith("script:")) 
			return url;
		if (url.toLowerCase().startsWith("http://") ||url.toLowerCase().startsWith("https://")) {
			return url;
		}
		if (decode) {
			try {
				url = URLDecoder.decode(url, encoding);
			} catch (Throwable e) {}
		}
		if (url.startsWith("../")) {
			if (baseUrl.replaceAll("http://", "").replaceAll("https://", "").indexOf("/")>-1){
				if (baseUrl.endsWith("/"))
					url = baseUrl + url;
				else
					url = baseUrl.substring(0,baseUrl.lastIndexOf("/")) + "/" + url;
			}
			else
				url = baseUrl + "/" + url;
		}
		else if (url.startsWith("/")) {
			if (baseUrl.toLowerCase().replaceAll("http://", "").replaceAll("https://", "").indexOf("/")>-1){
				url = baseUrl.substring(0,baseUrl.indexOf("/",10)) + url;
			}
			else{
				URI uri = null;
				try {
					uri = new URI(baseUrl);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				if (uri!=null){
					String scheme = uri.getScheme();
					String host = uri.getHost();
					int port = uri.getPort();
					if (port>-1){
						url = scheme + "://" + host +":" + port + url;
					}
					else{
						url =scheme + "://" + host + url;
					}
				}
			}
			
		}
		else {
			
			if ( url.startsWith("http://") ||  url.startsWith("https://") ) {
				return url;
			}
			if (baseUrl.replaceAll("http://", "").replaceAll("https://", "").indexOf("/")>-1){
				String lastpath = baseUrl.substring(baseUrl.lastIndexOf("/"));
				if (lastpath.indexOf(".")>-1 || lastpath.indexOf("=")>-1 || lastpath.indexOf("&")>-1)
					url = baseUrl.substring(0,baseUrl.lastIndexOf("/")) + "/" + url;
				else{
					if (lastpath.endsWith("/"))
						url = baseUrl + url;
					else
						url = baseUrl + "/" + url;
				}
			}
				
			else
				url = baseUrl + "/" + url;
		}
		return url;
	}
	
	public static String URLEncoderHref(String href) {
		return URLEncoderHref(href,"utf-8");
	}
	
	/**
	 * A null or empty href gives ""; an unsupported encoding returns href unencoded.
	 */
	private static String URLEncoderHref(String href,String encoding) {
		if (href == null || href.equals("")) {
			return "";
		}
		try {
			href = URLEncoder.encode(href,encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return href;
	}
	
	/**
	 * Uses an empty appid and sysid, which match any configured request, as described on the full
	 * overload.
	 */
	public static HttpSource getMdpRequest() {
		return getMdpRequest("","");
	}
	
	public static HttpSource getMdpRequest(String appid, String sysid) {
		return getMdpRequest(appid, sysid,"", null);
	}
	
	/**
	 * Uses "mdp:sso" as the tag that groups request definitions.
	 */
	public static HttpSource getMdpRequest(String appid, String sysid,String enterpriseCode,String currentMdpConfigPath) {
		return getMdpRequest(appid, sysid, enterpriseCode,"mdp:sso", currentMdpConfigPath);
	}
	
	/**
	 * Reads <path>/config/mdp-config.xml, with the path defaulting to installdir/mdp, and picks
	 * the first tagName element whose enterpriseCode and appid attributes are absent or equal to
	 * the arguments. Inside that element, the last request whose sysid is absent, empty or equal
	 * wins, since the inner loop never breaks. The chosen request is then copied into an
	 * HttpSource, and null is returned when the file or a match is missing.
	 */
	public static HttpSource getMdpRequest(String appid, String sysid,String enterpriseCode,String tagName,String currentMdpConfigPath) {
		if(StringUtils.isEmpty(currentMdpConfigPath)){
			currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "mdp";
		}
		
		log.debug(LocaleUtils.mdp_Resources_124);
		
		HttpSource Request = new HttpSource();
		Document docConfig = null;
		File fileConfig = null;

		if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {
			try {
				fileConfig = HadoopUtils.getFile(currentMdpConfigPath + File.separatorChar + "config"
						+ File.separatorChar + "mdp-config.xml");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			fileConfig = new File(currentMdpConfigPath + File.separatorChar + "config" + File.separatorChar
					+ "mdp-config.xml");
		
		// The decryption key is taken from the config path. An empty key reads the file as plain
		// text, and any other key sends it through AESUtils.decrypt.
		String decryptKey = StringUtils.subStringAfter(currentMdpConfigPath, 0);
		InputStream stream = null;
		if ( StringUtils.isEmpty(decryptKey) ){
			try {
				// When the file is missing, stream stays null; if that leaves docConfig null, the
				// method returns null below.
				stream = new FileInputStream(fileConfig);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			try {
				stream = com.calvolia.framework.util.AESUtils.decrypt(new FileInputStream(fileConfig), decryptKey);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Binds the mdp prefix to a namespace URI so that XPaths such as //mdp:request and mdp:url
		// resolve.
		HashMap xmlMap = new HashMap();
		xmlMap.put("mdp", "http://mdp.d-heaven.com");
		docConfig = XmlHelper.openXmlDocument(stream, xmlMap);
		if ( stream != null ){
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (docConfig == null){
			log.debug("未找到配置文件信息!");
			return null;
		}
		List<Element> listSSO = docConfig.getRootElement().selectNodes("//" + tagName);
		Element elemRequest = null;
		String attEnterpriseCode = null;
		String attAppid = null;
		String attSysid = null;
		if (listSSO!=null && listSSO.size()>0){
			for (Element elemSSO : listSSO) {
				if (elemRequest != null)
					break;
				if (elemSSO == null)
					continue;
				attEnterpriseCode = elemSSO.attributeValue("enterpriseCode");
				attAppid = elemSSO.attributeValue("appid");
				// An element with an enterpriseCode attribute is skipped unless the argument
				// equals it exactly, while an element without the attribute accepts any code. The
				// appid check below follows the same rule.
				if ((!StringUtils.isEmpty(attEnterpriseCode))
						&& (!StringUtils.isNotEmpty(attEnterpriseCode) || !StringUtils.isNotEmpty(enterpriseCode) || !enterpriseCode
								.equals(attEnterpriseCode)))
					continue;
				if ((!StringUtils.isEmpty(attAppid))
						&& (!StringUtils.isNotEmpty(attAppid) || !StringUtils.isNotEmpty(appid) || !appid.equals(attAppid)))
					continue;
				List<Element> listRequest = elemSSO.elements("request");
				if ( listRequest!= null && listRequest.size() > 0) {
					for (Element request : listRequest) {
						if (request == null)
							continue;
						attSysid = request.attributeValue("sysid");
						
						// A request is skipped only when both the argument sysid and its sysid
						// attribute are non-empty and differ. So with requests "a", "" and "b" and
						// sysid "b", the last match "b" is kept.
						if ((!StringUtils.isEmpty(sysid) && !StringUtils.isEmpty(attSysid) ) && ((StringUtils.isNotEmpty(attSysid) && StringUtils.isNotEmpty(sysid) && !sysid
								.equals(attSysid))))
							continue;
						elemRequest = request.createCopy();
					}
				}
			}
		}else{
			log.debug("没有找到单点登录配置信息!");
		}
		if (elemRequest == null){
			log.debug("未找到单点登录配置信息或配置信息不匹配!");
			return null;
		}

		String ref = elemRequest.attributeValue("ref");
		Request.setId(elemRequest.attributeValue("id"));
		Request.setName(elemRequest.attributeValue("name"));
		Request.setAppid(elemRequest.attributeValue("appid"));
		if (StringUtils.isEmpty(ref)) {
			// Missing url, method or encoding children become "", not null.
			Request.setUrl(elemRequest.selectSingleNode("mdp:url")!=null?elemRequest.selectSingleNode("mdp:url").getText():"");
			HttpSource.convertStringToNameValuePairs(Request, elemRequest);
			Request.setMethod(elemRequest.selectSingleNode("mdp:method")!=null?elemRequest.selectSingleNode("mdp:method").getText():"");
			Request.setEncoding(elemRequest.selectSingleNode("mdp:encoding")!=null?elemRequest.selectSingleNode("mdp:encoding").getText():"");
			String denpendentRequest = elemRequest.attributeValue("denpendentRequest");
			if (StringUtils.isNotEmpty(denpendentRequest)) {
				// The dependent request is searched by id across the whole document, not only
				// under the matched element.
				Element elemDenpendent = (Element)docConfig.selectSingleNode("//mdp:request[@id='" + denpendentRequest + "']");
				if (elemDenpendent != null) {
					HttpSource WebChild = new HttpSource();
					WebChild.setId(elemDenpendent.attributeValue("id"));
					WebChild.setSysid(elemDenpendent.attributeValue("sysid"));
					WebChild.setName(elemDenpendent.attributeValue("name"));
					// The child gets the matched group element's appid attribute, which may be
					// null, rather than the dependent element's own appid.
					WebChild.setAppid(attAppid);
					WebChild.setUrl(elemDenpendent.selectSingleNode("mdp:url")!=null?elemDenpendent.selectSingleNode("mdp:url").getText():"");
					HttpSource.convertStringToNameValuePairs(WebChild, elemDenpendent);
					WebChild.setMethod(elemDenpendent.selectSingleNode("mdp:method")!=null?elemDenpendent.selectSingleNode("mdp:method").getText():"");
					WebChild.setEncoding(elemDenpendent.selectSingleNode("mdp:encoding")!=null?elemDenpendent.selectSingleNode("mdp:encoding").getText():"");					
					Request.setDenpendentRequest(WebChild);
				}
			}
		} else{
			// With ref set, the request is taken from the element with that id; id, name and appid
			// from the first match are overwritten only when the referenced element defines them.
			// An unresolved ref returns an HttpSource with just those three fields.
			elemRequest = (Element) docConfig.selectSingleNode("//mdp:request[@id='" + ref + "']");			
			if( elemRequest != null ){
				if (elemRequest.attributeValue("id")!=null)
					Request.setId(elemRequest.attributeValue("id"));
				if (elemRequest.attributeValue("name")!=null)
					Request.setName(elemRequest.attributeValue("name"));
				if (elemRequest.attributeValue("appid")!=null)
					Request.setAppid(elemRequest.attributeValue("appid"));
				Request.setUrl(elemRequest.selectSingleNode("mdp:url")!=null?elemRequest.selectSingleNode("mdp:url").getText():"");
				HttpSource.convertStringToNameValuePairs(Request, elemRequest);
				Request.setMethod(elemRequest.selectSingleNode("mdp:method")!=null?elemRequest.selectSingleNode("mdp:method").getText():"");
				Request.setEncoding(elemRequest.selectSingleNode("mdp:encoding")!=null?elemRequest.selectSingleNode("mdp:encoding").getText():"");
				String denpendentRequest = elemRequest.attributeValue("denpendentRequest");
				if (StringUtils.isNotEmpty(denpendentRequest)) {
					Element elemDenpendent = (Element)docConfig.selectSingleNode("//mdp:request[@id='" + denpendentRequest + "']");
					if (elemDenpendent != null) {
						HttpSource WebChild = new HttpSource();
						WebChild.setId(elemDenpendent.attributeValue("id"));
						WebChild.setSysid(elemDenpendent.attributeValue("sysid"));
						WebChild.setName(elemDenpendent.attributeValue("name"));
						WebChild.setAppid(attAppid);
						WebChild.setUrl(elemDenpendent.selectSingleNode("mdp:url")!=null?elemDenpendent.selectSingleNode("mdp:url").getText():"");
						HttpSource.convertStringToNameValuePairs(WebChild, elemDenpendent);
						WebChild.setMethod(elemDenpendent.selectSingleNode("mdp:method")!=null?elemDenpendent.selectSingleNode("mdp:method").getText():"");
						WebChild.setEncoding(elemDenpendent.selectSingleNode("mdp:encoding")!=null?elemDenpendent.selectSingleNode("mdp:encoding").getText():"");					
						Request.setDenpendentRequest(WebChild);
					}
				}
			}
		}
		return Request;
	}
	
	public static Document HandleRedirect(Element doc, String charset, HashMap<String, List<Cookie>> cookie, HashMap<String, HttpState> state, String userid, Element elemUserDefined, String currentMdpConfigPath) {
		// Starts with MSC output and a redirect count of 0.
		return HandleRedirect(doc, charset, cookie, state, userid, "MSC",elemUserDefined,0,currentMdpConfigPath);
	}
	
	public static Document HandleRedirect(Element doc, String charset, HashMap<String, List<Cookie>> cookie, HashMap<String, HttpState> state, String userid, String outputType, Element elemUserDefined, String currentMdpConfigPath) {
		return HandleRedirect(doc, charset, cookie, state, userid, outputType,elemUserDefined,0,currentMdpConfigPath);
	}
	
	/**
	 * The count is incremented before the check, so incoming counts 0 through 4 each fetch and a
	 * call that receives 5 returns its document unchanged. That limits one chain to five fetches.
	 */
	public static Document HandleRedirect(Element doc, String charset,HashMap<String, List<Cookie>> cookie,HashMap<String,HttpState> state,String userid,String outputType,Element elemUserDefined,int redirectCount,String currentMdpConfigPath)
	{
		redirectCount = redirectCount + 1;
		if (redirectCount > 5)
			return doc.getDocument();
		String appid = "";
		if ( DhServerNameUtils.isCloud ){
			// In cloud mode, appid is the path segment after "/ec/"; for example,
			// "/data/ec/app1/mdp" gives "app1". It is passed only to the spider.
			int ecIndex = currentMdpConfigPath.indexOf("/ec/") + 4;
			appid = currentMdpConfigPath.substring( ecIndex, currentMdpConfigPath.indexOf("/", ecIndex));
			log.debug("反查APPID:" + appid);
		}
		String strShow = "true";
		boolean handleRedirect = false;
		String redirectUrl = "";
		// Only an msc root of type servermsg or returnmsg can trigger a redirect; any other
		// document is returned as it is by the final else branch.
		if (doc != null && doc.getName().equals("msc") && doc.attributeValue("type")!=null && ("servermsg".equals(doc.attributeValue("type")) || "returnmsg".equals(doc.attributeValue("type")))){
			String islogin = "false";
			islogin = getValue(doc, "/msc", "islogin", "attribute",outputType);
			if( islogin == null || !islogin.equals("true")) {
				if( doc.element("msg")!=null )
				{
					strShow = getValue(doc, "//msg[1]", "SHOW", "attribute",outputType);
					if (strShow == null)
						strShow = "true";
				}
				String priority = "high";
				priority = getValue(doc, "/msc", "priority", "attribute",outputType);
				// Redirects only when the message is hidden (SHOW "false" or "0") or shown with
				// low priority. getValue returns null for priority with MSC output, so there only
				// hidden messages redirect.
				if ((strShow.equals("true")&&(priority!=null&& "low".equals(priority))) || (strShow.equals("false")) || (strShow.equals("0")))
				{
					String nextaction = null;
					nextaction = getValue(doc, "//msg[1]", "nextaction", "attribute",outputType);

					if (nextaction != null && !"".equals(nextaction)) {
						if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
							if (nextaction.startsWith("redirect(")) {
								nextaction = nextaction.substring(nextaction.indexOf("redirect(") + "redirect(".length());

								if (nextaction!=null && !"".equals(nextaction)){
									if (nextaction.startsWith("?action=bs-transfer@mdp")) {
										handleRedirect = true;
										redirectUrl = nextaction.substring(nextaction.indexOf("url=") + 4,nextaction.length() - 1);
									}
									else if (nextaction.startsWith("http")) {
										handleRedirect = true;
										redirectUrl = nextaction.substring(0,nextaction.length() - 1);
									}
								}
							}
						}
						else if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
							if (nextaction.startsWith("application.getActiveWindow().location.href")) {
								// The MSC3 form is script text that assigns location.href. Group 1
								// runs greedily to the last quote, and getContentByRegex returns
								// "" when nothing matches, which starts with neither prefix and so
								// causes no redirect.
								nextaction = getContentByRegex(nextaction,"location\\.href=[\"|'](.*)[\"|']",1);

								if (nextaction!=null) {
									if (nextaction.startsWith("?action=bs-transfer@mdp")) {
										handleRedirect = true;
										redirectUrl = nextaction.substring(nextaction.indexOf("url=")+4);
									}
									else if (nextaction.startsWith("http")) {
										handleRedirect = true;
										redirectUrl = nextaction;
									}
								}
							}
						}
					}
				}
			}
		}
		Document docReturn = null;
		if (handleRedirect)
		{
			String method = "";
			String postData = "";
			log.debug(LocaleUtils.mdp_Resources_125+":"+redirectUrl);
			
			// Everything after the first '&' is treated as parameters, including part of a query
			// already in the URL: "p?a=1&b=2" keeps "p?a=1" and moves "b=2" into the parameters.
			if (redirectUrl.indexOf("&")>-1){
				postData = redirectUrl.substring(redirectUrl.indexOf("&") + 1);
				redirectUrl = redirectUrl.substring(0,redirectUrl.indexOf("&"));
			}
			String[] temp = postData.split("&");
			StringBuffer sb = new StringBuffer();			        
			// Gets the domain from the URL before decoding, so that dh_cookie_ parameters can be
			// stored as cookies for the redirect's host.
			String domain = URIUtil.getDomainFormUrl(redirectUrl);
			for (int i = 0; i < temp.length; i++) 
			{
				if (temp[i] == null || temp[i].equals(""))
					continue;
				String key = "";
				String value = "";
				if (temp[i].indexOf("=")>-1){
					key = temp[i].substring(0,temp[i].indexOf("="));
					value = temp[i].substring(temp[i].indexOf("=") + 1);
				}
				else{
					// A piece without '=' gets the key dh_nokey_<i>, so "&flag" at position 2 is
					// sent as "dh_nokey_2=flag".
					key = "dh_nokey_" + i;
					value = temp[i];
				}
				if (key.startsWith("dh_cookie_")) {
					// For example, "dh_cookie_sid=9" adds the cookie "sid=9" for the domain and is
					// not sent as a parameter.
					cookie = CookieUtil.AddUserDefinedCookie(domain,key.replaceFirst("dh_cookie_", "") + "=" + value, cookie);
				} else if ("method".equals(key.toLowerCase())) {
					if (value != null && "post".equals(value.toLowerCase()))
						method = "POST";
					else if (StringUtils.isNotEmpty(value) && "GET".equalsIgnoreCase(value))
						method = "GET";
					else
						method = "";
				} else if ("encoding".equals(key.toLowerCase())) {
					// The encoding parameter replaces charset for this hop and for every later hop
					// in the chain.
					if (value != null)
						charset = value;
				}  else {
					sb.append(key + "=" + value + "&");
				}
			}
			postData = sb.toString();
			if (postData.endsWith("&"))
				postData = postData.substring(0, postData.length() - 1);
			redirectUrl = HttpHelper.decode(redirectUrl);
			// For any method other than GET, the parameters go to BsSpider as a NameValuePair
			// list.
			if (method.toLowerCase().equals("get") && StringUtils.isNotEmpty(postData)){
				if (redirectUrl.indexOf("?")>-1){
					redirectUrl = redirectUrl + "&" + postData;
				}
				else{
					redirectUrl = redirectUrl + "?" + postData;
				}
				postData = null;
			}
			try {
				BsSpider spider = new BsSpider(redirectUrl, NameValuePair.toNameValuePairList(postData), method, charset, cookie, null, state, null, currentMdpConfigPath);
				spider.setOutputType(outputType);
				spider.setUserid(userid);
				spider.setAppid(appid);
				spider.setUserDefinedParams(elemUserDefined);
				// The updated cookie map, user-defined params and HttpState are read back before
				// destory, so the next hop continues the same session.
				Document docMsc = spider.Transfer();
				cookie = (HashMap) spider.getCookie();
				elemUserDefined = spider.getUserDefinedParams();
				state = spider.getHttpState();
				spider.destory();
				spider = null;
				if (docMsc == null)
					return null;
				String type = docMsc.getRootElement().attributeValue("type");
				// Stops and returns the fetched document when its type is missing, grid or list,
				// or when islogin is "true"; these are the same rules isLogin applies.
				if (type==null || 
					(	type != null && (type.equals("grid")||type.equals("list") || 	(docMsc.getRootElement().attributeValue("islogin")!=null && docMsc.getRootElement().attributeValue("islogin").equals("true")))	)
				) {
					return docMsc;
				}
				if (type.equals("servermsg") || type.equals("returnmsg"))
				{
					// Another server or return message passes the current count, and the recursive
					// call increments it.
					docReturn = HandleRedirect(docMsc.getRootElement(), charset, cookie,state,userid,outputType,elemUserDefined, redirectCount,currentMdpConfigPath);
				}
				else {
					return docMsc;
				}
			} catch (Exception e) {
				// An exception during the fetch is printed, and the method returns null because
				// docReturn was never assigned.
				e.printStackTrace();
			}
		} else {
			docReturn = doc.getDocument();
		}
		return docReturn;
	}
	
	/**
	 * A null argument leaves its placeholder in the text.
	 */
	public static String ReplaceLoginParameter(String text,String username,String password,String imsi,String imei)
	{
		if (username != null)
			text = text.replace("{username}", username);
		if (password != null)
			text = text.replace("{password}", password);
		if (imei != null)
			text = text.replace("{imei}", imei);
		if (imsi != null)
			text = text.replace("{imsi}", imsi);
		return text;
	}

	/**
	 * Rewrites each pair's name and value in place when it contains '{'; a null map returns the
	 * list untouched.
	 */
	public static List<NameValuePair> ReplaceLoginParameter(List<NameValuePair> parameters, HashMap<String,Object> hmParams)
	{	
		if (hmParams==null)
			return parameters;
		for (NameValuePair pair : parameters) {
			String name = pair.getName();
			String value = pair.getValue();
			if (StringUtils.isNotEmpty(name)&&name.indexOf("{")>-1){				
				pair.setName(ReplaceLoginParameter(name, hmParams));
			}
			if (StringUtils.isNotEmpty(value)&&value.indexOf("{")>-1){				
				pair.setValue(ReplaceLoginParameter(value, hmParams));
			}
		}
		return parameters;
	}
	
	/**
	 * Replaces every "{key}" with the map's value. A String is used as it is, a byte[] is read as
	 * UTF-8 and then passed through HttpHelper.decode, and from an ArrayList only the first
	 * element counts. Any other type, or null, gives "", so that placeholder is deleted.
	 */
	public static String ReplaceLoginParameter(String text, HashMap<String,Object> hmParams)
	{	
		if (hmParams==null||text.indexOf("{")==-1)
			return text;
		String value ;
		for (String key : hmParams.keySet()) {
			value = "";
			Object object = hmParams.get(key);
			if (object instanceof String)
			{
				value = object.toString();
			}
			else if (object instanceof byte[] )
			{
				byte[] bs = (byte[])object;
				try {
					value = new String(bs,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				value=HttpHelper.decode(value);
			}
			else if (object instanceof ArrayList) 
			{
				List listO = (List)object;
				for (Iterator iterator = listO.iterator(); iterator.hasNext();) 
				{
					Object o = iterator.next();
					if (o instanceof byte[] )
					{
						byte[] bs = (byte[])o;
						try {
							value = new String(bs,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						value=HttpHelper.decode(value);
					}
					else if (o instanceof String)
					{
						value = o.toString();
					}
					// The loop always stops after the first element, so for example ["bob","x"]
					// turns "u={user}" into "u=bob".
					break;
				}
			}
			text = text.replace("{" + key + "}", value);
		}
		return text;
	}
	
	/**
	 * Calling getOutputStream makes HttpURLConnection send a POST whose body is postData in UTF-8.
	 * The response is parsed as XML, and I/O errors are passed on to the caller.
	 */
	public static Document HttpRequest(String url,String postData) throws IOException
	{
		URL server = new URL(url);
		HttpURLConnection hc = (HttpURLConnection)server.openConnection();
		hc.setDoInput(true);
		hc.setDoOutput(true);
		OutputStream os = hc.getOutputStream();
		os.write(postData.getBytes("utf-8"));
		os.close();
		log.debug("----------------------- Post Data -----------------------");
		log.debug(postData);
	    Document docReturn = XmlHelper.openXmlDocument( hc.getInputStream() );
	    hc.disconnect();
	    log.debug("----------------------- Receive Data -----------------------");
	    log.debug(docReturn.asXML());
		return docReturn;
	}
	
	public static void TransferMscUrlToSocketCmd(Document objXml) {		
		List list = objXml.selectNodes("//*[name()='a' or name()='item' or name()='option']/@href");
		if (list.size()>0) {
			Iterator iter = list.iterator(); 
			while(iter.hasNext()){
				Attribute attribute = (Attribute)iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) {
					href = "?action=bs-transfer@mdp&url=" + href.replace("&", "%26").replace("=", "%3d");
				}
				attribute.setValue(href);
			}
		}
		list = objXml.selectNodes("//*[name()='item' or name()='option']/@childurl");
		if (list.size()>0) {
			Iterator iter = list.iterator(); 
			while( iter.hasNext() ){
				Attribute attribute = (Attribute)iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) 
					href = "?action=bs-transfer@mdp&url=" + href.replace("&", "%26").replace("=", "%3d");
				attribute.setValue(href);
			}
		}
		list = objXml.selectNodes("//*[name()='img' or name()='input']/@href");
		if (list.size()>0) {
			Iterator iter = list.iterator(); 
			while(iter.hasNext()){
				Attribute attribute = (Attribute)iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) 
				{
					href = "?action=bs-transfer@mdp&url=" + href.replace("&", "%26").replace("=", "%3d");
				}
				attribute.setValue(href);
			}
		}
		list = objXml.selectNodes("//*[name()='msc']/@action");
		if (list.size()>0) {
			Iterator iter = list.iterator(); 
			while( iter.hasNext() ){
				Attribute attribute = (Attribute)iter.next();
				String href = attribute.getValue();
				if (href.startsWith("http://") || href.startsWith("https://")) 
				{
					if (href.toLowerCase().indexOf("&method=post") > -1) {
						href = href.replace("&method=POST", "").replace("&method=post", "");
						href = href.replace("&", "%26").replace("=", "%3d");
						href = href + "&method=POST";
					}
					else if (href.toLowerCase().indexOf("?method=post") > -1) {
						href = href.replace("?method=POST", "").replace("?method=post", "");
						href = href.replace("&", "%26").replace("=", "%3d");
						href = href + "?method=POST";
					}else
						href = href.replace("&", "%26").replace("=", "%3d");

				}
				attribute.setValue(href);
			}
			return;
		}
	}
	
	/**
	 * Applies the precompiled Constant patterns one after another: patternTable matches become
	 * "<div", patternTr "<p", and patternTd and patternTh "<span"; the end patterns become the
	 * matching closing tags.
	 */
	public static String FilterTableTag(String content){
		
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
	
	/**
	 * Pads or cuts the value to exactly 16 characters. For example, "abc" gets 13 trailing spaces,
	 * since the loop runs for i from 4 to 16.
	 */
	public static String FormatHead(String vString) {
		if (vString.length() > 16) {
			return vString.substring(0, 16);
		} else {
			for (int i = vString.length() + 1; i < 17; i++) {
				vString =vString.concat(" ");
			}
			return vString;
		}
	}

	/**
	 * Returns true for an msc root with islogin="true" or with type grid or list, the same rules
	 * HandleRedirect uses to stop.
	 */
	public static boolean isLogin(Element elemRoot){		
		if (elemRoot!=null && elemRoot.getName().equals("msc")){
			if (elemRoot.attributeValue("islogin")!=null && "true".equals(elemRoot.attributeValue("islogin")))
				return true;
			String type = elemRoot.attributeValue("type");
			if (type!=null && !"".equals(type)&&(type.equals("grid")||type.equals("list"))){
				type = null;
				return true;
			}				
			type = null;
		}				
		return false;
		
	}

	/**
	 * Reads the attribute, or the trimmed text, of the first node at xPath relative to doc; an
	 * empty value is reported as null. With MSC output, "show" is read as "isshow" and "priority"
	 * is always null. With MSC3 output, "nextaction" comes from the text of /msc/script[1]. The
	 * key is lower-cased, so "SHOW" looks up "show" for other output types.
	 */
	private static String getValue(Element doc, String xPath, String attribute, String type,String outputType)
	{
		String key = attribute.toLowerCase();
		if(null != attribute){
			if( attribute.equalsIgnoreCase("show") ){
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
					key = "isshow";
				}
			}else if( attribute.equalsIgnoreCase("priority") ){
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
					return null;
				}
			}else if(attribute.equalsIgnoreCase("nextaction")){
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
					xPath = "/msc/script[1]";
					type = "textTrim";
				}
			}
		} 
		Element elemNode = null;
		if (doc != null){
			elemNode = (Element) doc.selectSingleNode(xPath);
			if( elemNode != null ){
				String value = null;
				if (type.equals("attribute")){
					value = elemNode.attributeValue(key);
				}
				else if (type.equals("textTrim")){
					value = elemNode.getTextTrim();
				}
				elemNode = null;
				if (value != null && !"".equals(value))
					return value;
				return null;
			}
            return null;				
		}
		return null;
	}
	
	/**
	 * Posts the document's XML to the template URL as UTF-8 text/xml and parses the response with
	 * XmlHelper. The connection is released in finally, and any error gives null.
	 */
	public static Document doPostByHttp(String template, Document docXhtml) {
		HttpClient hc = new HttpClient();
		hc.getParams().setContentCharset("utf-8");
		PostMethod postHC = new PostMethod(template);
		postHC.getParams().setHttpElementCharset("utf-8");
		postHC.getParams().setContentCharset("utf-8");
		postHC.setRequestHeader("Content-Type", "text/xml");
		Document objXml = null;
		try {
			postHC.setRequestEntity(new StringRequestEntity(docXhtml.asXML(),"text/xml","utf-8"));
			hc.executeMethod(postHC);
			objXml = XmlHelper.openXmlDocument(postHC.getResponseBodyAsStream());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			postHC.releaseConnection();
			postHC = null;
		}
		return objXml;
	}
	
	/**
	 * Parses HTML with NekoHTML, lower-casing element and attribute names, turning namespaces off
	 * and balancing tags, then converts the W3C DOM to dom4j. A parse or I/O error is printed and
	 * gives null.
	 */
	public static Document TransferHtmlToXml(String html) {
		
		DOMParser domParser = new DOMParser();
		Document doc = null;
		try {
			domParser.setProperty("http://cyberneko.org/html/properties/names/elems", "lower");
			domParser.setProperty("http://cyberneko.org/html/properties/names/attrs", "lower");
			domParser.setProperty("http://cyberneko.org/html/properties/default-encoding", "UTF-8");
			domParser.setFeature("http://xml.org/sax/features/namespaces", false);
			domParser.setFeature("http://cyberneko.org/html/features/balance-tags", true);
			// Comment delimiters inside scripts are kept, not stripped.
			domParser.setFeature("http://cyberneko.org/html/features/scanner/script/strip-comment-delims", false);
			ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
			Writer writer = new Writer(byteOs, "UTF-8");
			XMLDocumentFilter[] domFilter = { writer };
			domParser.setProperty("http://cyberneko.org/html/properties/filters", domFilter);
			InputSource inputsource = new InputSource(new StringReader(html));
			domParser.parse(inputsource);

			org.w3c.dom.Document document = domParser.getDocument();
			DocumentType documentType = document.getDoctype();
			if (documentType != null) {
				// The doctype node is removed before conversion, so the dom4j document has no
				// DOCTYPE.
				document.removeChild(documentType);
			}
			 DOMReader domreader = new DOMReader();
			 doc = domreader.read(document);
			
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
