/*
 * Static helpers that adjust fetched page documents and outgoing request data.
 * HandleConflictParams prefixes form fields whose name or id clashes with a reserved word with
 * dh_param_. HandleParams later strips that prefix and the dh_name_ and dh_nokey_ markers from
 * submitted parameters, and turns dh_cookie_ parameters into cookies. Other helpers flatten HTML
 * tables into pipe-separated text, merge Set-Cookie headers into a per-domain cookie map, and
 * expand function-style commands in parameter values from a DataPackage. They also move session
 * attributes between ClientInfo and a data-pack map and write debug copies of content into
 * day-named folders.
 */
package com.calvolia.mip.plugin.mdpx.util;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.mkey.util.FileUtil;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class MdpUtil {
	static Logger log = Logger.getLogger(MdpUtil.class);
	
	
	/**
	 * 处理url
	 * 
	 * @param url
	 * @return
	 */

	public static String HandleUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			return url;
		}
		url = url.trim();
		String tmpLowerCase = url.toLowerCase();
		if ((!tmpLowerCase.startsWith("http://")) && (!tmpLowerCase.startsWith("https://")) && (!tmpLowerCase.startsWith("dhmi:"))) {
			url = "http://" + url;
		}
		return url;
	}

	/**
	 * 处理网页中有的和配置文件中一样的参数
	 * 
	 * @param doc
	 */

	public static void HandleConflictParams(Document doc) {
		String action = "action";
		String url = "url";
		String method = "method";
		String encoding = "encoding";
		String isFile = "isFile";
		String isDownload = "isDownload";
		// Matches input, select and object elements whose name or id is one of six reserved words:
		// action, url, method, encoding, isFile, isDownload.
		List<Element> list = doc.selectNodes("//*[name()='input' or name()='select' or name()='object'][@name='action' or @id='action' or @name='url' or @id='url' or @name='encoding' or @id='encoding' or @name='isFile' or @id='isFile' or @name='isDownload' or @id='isDownload' or @name='method' or @id='method']");

		for (Element ele : list) {
			// The name attribute is prefixed whenever present, even when only the id matched:
			// name="q" id="url" gives name="dh_param_q". The id is prefixed only on elements
			// without a name.
			Attribute attName = ele.attribute("name");
			if (attName == null) {
				Attribute attId = ele.attribute("id");
				if (attId != null) {
					attId.setValue("dh_param_" + attId.getValue());
				}
				continue;
			}
			attName.setValue("dh_param_" + attName.getValue());
		}
	}
	
	/**
	 * 还原处理过的参数输参数
	 * 
	 * @param str
	 * @return
	 */
	public static String RestoreConflictParams(String str) {
		// Everything up to and including the first "dh_param_" is dropped, so "dh_param_url" gives
		// "url". A string without the marker is returned as is.
		int index = str.indexOf("dh_param_");
		if (index != -1) {
			str = str.substring(index + "dh_param_".length());
		}
		return str;
	}
	
	
	/**
	 * 还原名称相同在Cookie保存的参数
	 * 
	 * @param key
	 * @return
	 */
	public static String HandleTheSameNameParams(String key) {
		//判断是否有dh_name_值，如果有则判断是否有_值，如果有则截取_前面的值
		key = key.replace("dh_name_", "");
		// "dh_name_user_id_2" becomes "user_id_2" and then "user_id". "dh_name_user" becomes
		// "user", since no underscore is left to cut at.
		if (key.indexOf("_") > -1){
			key = key.substring(0,key.lastIndexOf("_"));
		}
		
		return key;
	}

	/**
	 * 处理参数，把被预处理过的参数还原
	 */
	public static void HandleParams(String baseUrl, List<NameValuePair> params, HashMap<String, List<Cookie>> cookies) {
		if (cookies == null) {
			cookies = new HashMap<String, List<Cookie>>();
		}

		//获取当前URL的DOMAIN
		String domain = URIUtil.getDomainFormUrl(baseUrl);
		if (params != null) {
			Iterator it = params.iterator();
			while (it.hasNext()) {
				NameValuePair kv = (NameValuePair) it.next();
				String key = kv.getName();
				//如果以dh_cookie_开头,则生成Cookie
				if (key.startsWith("dh_cookie_")) {
					// Parameter "dh_cookie_sid" with value "42" becomes cookie "sid=42" for the
					// page's domain. Removing it through the iterator keeps the walk valid. The
					// value must be non-null.
					cookies = CookieUtil.AddUserDefinedCookie(domain, key.replaceFirst("dh_cookie_", "") + "=" + kv.getValue().toString(), cookies);
					it.remove();
				} else {
					// Each prefix check tests the original key, and no prefix starts another, so
					// at most one rename applies to a parameter.
					if (key.startsWith("dh_param_")) {
						kv.setName(MdpUtil.RestoreConflictParams(key));
					}
					//还原名称相同在Cookie保存的参数
					if (key.startsWith("dh_name_")) {
						kv.setName(MdpUtil.HandleTheSameNameParams(key));
					}
					//处理为空白的Key的参数
					if (key.startsWith("dh_nokey_")) {
						kv.setName("");
					}
				}
			}
		}
	}

	/**
	 * 处理Table
	 * 
	 * @param doc
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Document HandleTable(Document doc) {

		// 处理Table
		List list = doc.selectNodes("//*[name()='table']");
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Element elementTable = DocumentHelper.createElement("table");
				Element element = (Element) list.get(i);
				// Only tr and th elements directly under the table are read, and within each only
				// direct td and th children. Rows inside a tbody are not selected.
				List listTr = element.selectNodes("tr|th");
				for (int j = 0; j < listTr.size(); j++) {
					// Each row becomes "|", then each cell followed by "|", then a newline: cells
					// A and B give |<td>A</td>|<td>B</td>| and a line break.
					elementTable.addText("|");
					Element elementTd = (Element) listTr.get(j);
					List listTd = elementTd.selectNodes("td|th");
					for (int k = 0; k < listTd.size(); k++) {
						Element ele = (Element) listTd.get(k);
						try {
							// Parsing the cell's own XML gives a detached copy to read from. A
							// cell that fails to parse is printed and skipped, along with its
							// separator.
							Document docTmp = DocumentHelper.parseText(ele.asXML());
							Element eleTmp = DocumentHelper.createElement("td");
							CopyChildNodes(docTmp.getRootElement(), eleTmp);
							elementTable.appendContent(eleTmp);
							elementTable.addText("|");
						} catch (DocumentException e) {
							e.printStackTrace();
						}
					}
					elementTable.addText("\n");
				}
				//替换成处理完的Table
				String content = doc.asXML();
				// The table is swapped by replacing its serialized text within the serialized
				// document, and the whole document is then reparsed. If reparsing fails, the
				// previous document is kept.
				content = content.replace(element.asXML(), elementTable.asXML());
				try {
					doc = DocumentHelper.parseText(content);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}
		}
		return doc;
	}
	
	/**
	 * 处理Table for MSC3
	 * 
	 * @param doc
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Document HandleTableForMSC3(Document doc) {

		// The root's title attribute is removed before any table is processed.
		if (doc.getRootElement() != null && doc.getRootElement().attribute("title") != null){
			doc.getRootElement().remove(doc.getRootElement().attribute("title"));
		}

		// 处理Table
		List list = doc.selectNodes("//*[name()='table']");
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Element elementTable = DocumentHelper.createElement("table");
				Element element = (Element) list.get(i);
				List listTr = element.selectNodes("tr|th");
				// Unlike HandleTable, the output starts with a newline, and cells whose getText()
				// is empty are left out together with their separator.
				elementTable.addText("\n");
				for (int j = 0; j < listTr.size(); j++) {
					elementTable.addText("|");
					Element elementTd = (Element) listTr.get(j);
					List listTd = elementTd.selectNodes("td|th");
					for (int k = 0; k < listTd.size(); k++) {
						Element ele = (Element) listTd.get(k);
						try {
							Document docTmp = DocumentHelper.parseText(ele.asXML());
							Element eleTmp = DocumentHelper.createElement("td");
							CopyChildNodes(docTmp.getRootElement(), eleTmp);
							if (!eleTmp.getText().equals("")) {
								elementTable.appendContent(eleTmp);
								elementTable.addText("|");
							}
						} catch (DocumentException e) {
							e.printStackTrace();
						}
					}
					elementTable.addText("\n");
				}
				//替换成处理完的Table
				String content = doc.asXML();
				// The table's text is replaced by one CDATA section holding the same text with
				// each \n turned into \r\n. This happens before the swap, so the replacement XML
				// carries the CDATA.
				CDATA data = DocumentHelper.createCDATA(elementTable.getText().replaceAll("\n", "\r\n"));
				elementTable.setText("");
				elementTable.add(data);
				content = content.replace(element.asXML(), elementTable.asXML());
				try {
					doc = DocumentHelper.parseText(content);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}
		}
		return doc;
	}

	/**
	 * 复制childNode
	 * 
	 * @param element
	 * @param elemReturn
	 */
	static public void CopyChildNodes(Element element, Element elemReturn) {
		// Only direct children are walked, and createCopy makes deep copies, so the source element
		// is not changed.
		Iterator iter = element.nodeIterator();
		if (iter.hasNext()) {
			while (iter.hasNext()) {
				Node node = (Node) iter.next();
				// Text nodes that are only whitespace are skipped; the other text and a copy of each
				// element are added in order: "a<b>x</b>c" gives "a", a copy of b, "c".
				if (node.getName() == null && node.getText().trim().equals("")) {
					continue;
				}
				if (node.getName() == null) {
					elemReturn.addText(node.getText());
				} else {
					elemReturn.add(((Element) node).createCopy());
				}
			}
		}
	}

	/**
	 * 将ClientInfo中保存的内容转到DataPackage中
	 * 
	 * @param dataPack
	 * @param ci
	 * @return
	 */
	public static HashMap<String, Object> CopyDataPackageFormClientInfo(HashMap<String, Object> dataPack, ClientInfo ci) {

		// 获得相应数据
		dataPack.put("COOKIES", ci.getAttributes().get("COOKIES"));
		dataPack.put("REFERER", ci.getAttributes().get("REFERER"));
		dataPack.put("STATES", ci.getAttributes().get("STATES"));
		dataPack.put("USERDEFINEDPARAMS", ci.getAttributes().get("USERDEFINEDPARAMS"));
		dataPack.put("USERID", ci.getUid());
		// Keys missing from the client's attributes are stored as null. The passed map itself is
		// filled and returned.
		return dataPack;

	}

	/**
	 * 将DataPackage中的内容保存到ClientInfo中
	 * 
	 * @param dataPack
	 * @param ci
	 * @return
	 */
	public static ClientInfo SaveDataPackageToClientInfo(HashMap<String, Object> dataPack, ClientInfo ci) {
		// 保存相应结果
		if (dataPack.get("COOKIES") != null){
			// COOKIES, CONTENT, REFERER, STATES and MSCDOCUMENT are written only when non-null, so
			// a missing value keeps the client's earlier one.
			ci.getAttributes().put("COOKIES", dataPack.get("COOKIES"));
		}
		if (dataPack.get("CONTENT") != null){
			ci.getAttributes().put("CONTENT", dataPack.get("CONTENT"));
		}
		
		if (dataPack.get("REFERER") != null){
			ci.getAttributes().put("REFERER", dataPack.get("REFERER"));
		}
		
		if (dataPack.get("STATES") != null){
			ci.getAttributes().put("STATES", dataPack.get("STATES"));
		}
		
		// USERDEFINEDPARAMS is always written, so a null here clears the stored value.
		ci.getAttributes().put("USERDEFINEDPARAMS", dataPack.get("USERDEFINEDPARAMS"));
		
		if (dataPack.get("MSCDOCUMENT") != null){
			ci.getAttributes().put("MSCDOCUMENT", dataPack.get("MSCDOCUMENT"));
		}
		return ci;

	}

	/**
	 * 处理MDPx特殊指令
	 * 
	 * @param str
	 * @param dp
	 * @return
	 */
	public static String HandleMdpSpecialCommand(String str, DataPackage dp) {
		// Group 1 of each match is the function name and group 2 its argument text. The matcher
		// keeps scanning the original string while str is rewritten.
		Matcher matcher = Constant.patternMdpCmd.matcher(str);
		while (matcher.find()) {
			if (matcher.groupCount() >= 2) {
				String function = matcher.group(1);
				String body = matcher.group(2);
				String replacement = "";
				String charset = "utf-8";
				String parameterName = "";
				if (function.equalsIgnoreCase("getencode")) {
					// For getencode and getdecode, the argument is "name,charset", split at the
					// first comma, with utf-8 when there is no comma: "getencode(kw,gbk)" looks up
					// kw and encodes it as gbk.
					if (body.indexOf(",") > -1){
						charset = body.substring(body.indexOf(",")+1); 
						parameterName =  body.substring(0, body.indexOf(","));
					}else{
						parameterName =  body;
					}
					replacement = dp.getContentString(parameterName, true, 0);
					// replaceAll swaps every occurrence of the same call in the string, not only
					// the one just found.
					str = str.replaceAll("getencode\\(" + body + "\\)", HttpHelper.encode(replacement,charset));
				}else if (function.equalsIgnoreCase("getdecode")) {
					if (body.indexOf(",") > -1){
						charset = body.substring(body.indexOf(",")+1); 
						parameterName =  body.substring(0, body.indexOf(","));
					}else{
						parameterName =  body;
					}
					replacement = dp.getContentString(parameterName, true, 0);
					str = str.replaceAll("getdecode\\(" + body + "\\)", Matcher.quoteReplacement(HttpHelper.decode(replacement,charset)));
				} else {
					// Any other function name simply inserts the named value, quoted so that $ and
					// \ in it stay literal.
					parameterName =  body;
					replacement = dp.getContentString(parameterName, true, 0);
					
					str = str.replaceAll(function + "\\(" + body + "\\)", Matcher.quoteReplacement(replacement));
				}				
				
				
			}
		}
		return str;
	}

	/**
	 * 处理MDPx特殊指令
	 * 
	 * @param params
	 * @param dp
	 */
	public static void HandleMdpSpecialCommand(List<NameValuePair> params, DataPackage dp) {
		//把params的取值处理
		Iterator it = params.iterator();
		while (it.hasNext()) {
			NameValuePair kv = (NameValuePair) it.next();
			// Values are rewritten in place, and each must be non-null.
			String value = kv.getValue().toString();
			value = HandleMdpSpecialCommand(value, dp);
			kv.setValue(value);
		}
	}

	public static String GetExtLibClassPath() {
		// Collects .jar files under WWWROOT/WEB-INF/extlib and joins their absolute paths, each
		// followed by ";". Jars a and b give "/x/a.jar;/x/b.jar;", and no jars give "".
		File fileExtLib = new File(ServerConfig.WWWROOT + File.separatorChar + "WEB-INF" + File.separatorChar + "extlib");
		List<File> arrFiles = new ArrayList<File>();
		FileUtil.getChildFiles(fileExtLib, arrFiles, ".jar");
		String extlibPath = "";
		if (arrFiles != null && arrFiles.size() > 0) {
			for (File file : arrFiles) {
				extlibPath += file.getAbsolutePath() + ";";
			}
		} else {
			return extlibPath;
		}
		return extlibPath;
	}

	/**
	 * 处理Response的Cookie
	 * 
	 * @param httpMethod
	 * @param cookies
	 */
	public static void HandleResponseCookie(HttpMethod httpMethod,HashMap<String, List<Cookie>> cookies) {

		if (cookies == null) {
			cookies = new HashMap<String, List<Cookie>>();
		}

		List<Cookie> currDomainCookies = null;
		Header[] headers = httpMethod.getResponseHeaders("Set-Cookie");
		Cookie cookie = null;
		Cookie oldCookie = null;
		SimpleDateFormat sdfCookieDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dtExpire = null;
		Date dtNow = null;
		// The request must carry a Host header. Its port is cut off ("h:8080" gives "h"), and the
		// result is passed to CookieUtil.ParseCookie with each header value.
		String host = httpMethod.getRequestHeader("Host").getValue();
		if(host.indexOf(":")>-1){
			host = host.substring(0,host.indexOf(":"));
		}
		
		for (Header header : headers) {
			cookie = null;
			oldCookie = null;
			dtExpire = null;
			dtNow = null;
			currDomainCookies = null;

			String value = header.getValue();
			if (StringUtils.isNotEmpty(value)) {
				cookie = CookieUtil.ParseCookie(value,host);
				if (cookie != null) {
					//根据域名查找对应cookie
					currDomainCookies = CookieUtil.getCookiesByDomainForUpdate(cookie.getDomain(), cookies);
					if (currDomainCookies == null) {
						currDomainCookies = new ArrayList<Cookie>();
					}
					// A cookie with the same name and path in that domain is replaced by the new
					// one.
					oldCookie = CookieUtil.getCookieByNameAndPath(cookie.getName(), cookie.getPath(), currDomainCookies);
					if (oldCookie != null) {
						currDomainCookies.remove(oldCookie);
					}
					// A cookie without an expiry is kept for one day from now.
					if(cookie.getExpiryDate() == null){
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, 1);
						cookie.setExpiryDate(cal.getTime());
					}else{
						dtExpire = cookie.getExpiryDate();
						dtNow = new Date(new Date().toGMTString());
						// An expiry at or before the current time deletes the cookie: the old
						// entry is already removed and the new one is not added.
						if (dtExpire.compareTo(dtNow) <= 0) {
							oldCookie = CookieUtil.getCookieByNameAndPath(
									cookie.getName(), cookie.getPath(), currDomainCookies);
							if (oldCookie != null) {
								currDomainCookies.remove(oldCookie);
							}
							continue;
						}
					}
					currDomainCookies.add(cookie);
					// The list is stored back under the cookie's own domain, so a new domain gets
					// its own entry.
					cookies.put(cookie.getDomain(), currDomainCookies);
				}
			}
		}
	}

	/**
	 * 创建临时页面文件
	 * 
	 * @param objXml
	 *            xml content.
	 * @param filename
	 * @param extName
	 * @param deskPath
	 * @return String
	 */
	public static String createTempFile(Document objXml, String filename,String extName, String deskPath) {
		// Serializes the document and defers to the string overload.
		return createTempFile(objXml.asXML(), filename, extName, deskPath);
	}

	/**
	 * 创建临时页面文件
	 * 
	 * @param tmpContent
	 *            xml string.
	 * @param filename
	 * @param extName
	 * @param deskPath
	 * @return String
	 */
	public static String createTempFile(String tmpContent, String filename,String extName, String deskPath) {
		// Writes only when the global debug setting is on; otherwise nothing is written and "" is
		// returned.
		if (GlobalConfiguration.getConfiguration().isDebug()) {
			return createTempFile(tmpContent, filename, extName, deskPath, true);
		}
		return "";
	}
	
	/**
	 * Writes a sample string with debug forced on and prints the relative path that comes back.
	 */
	public static void main(String[] a){
		String path = MdpUtil.createTempFile("123123123123", "html-response-", ".htm", "D:/sign/",true);
		System.out.println(path);
	}

	/**
	 * 创建临时页面文件
	 * 
	 * @param tmpContent
	 *            xml string.
	 * @param filename
	 * @param extName
	 * @param deskPath
	 *            must use utf-8 format input file.
	 * @return String
	 */
	public static String createTempFile(String tmpContent, String filename,String extName, String deskPath, boolean isDebug) {
		// utf-8 is the charset when none is given.
		return createTempFile(tmpContent, filename, extName, "utf-8", deskPath, isDebug);
	}

	/**
	 * 创建临时页面文件
	 * 
	 * @param tmpContent
	 *            xml string.
	 * @param charsetName
	 *            encoding
	 * @param filename
	 * @param extName
	 * @param deskPath
	 * @param isDebug
	 *            加入是否调试头考虑.
	 * @return String
	 */
	public static String createTempFile(String tmpContent, String filename,String extName, String charsetName, String deskPath, boolean isDebug) {
		if (!isDebug) {
			return "";
		}

		if (StringUtils.isEmpty(tmpContent)) {
			return "";
		}
		// Files are grouped in a folder named by the current day (yyyy-MM-dd) under deskPath,
		// created with its parents when missing.
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		deskPath = deskPath + File.separatorChar + timeStamp;
		File deskFile = new File(deskPath);
		try {
			if (!deskFile.exists()) {
				deskFile.mkdirs();
			}
			
			// createTempFile puts a unique part between prefix and suffix, so repeated calls do
			// not overwrite each other. The prefix must be at least three characters long.
			File tmpOutFile = File.createTempFile(filename, extName, deskFile);

			OutputStream out = new FileOutputStream(tmpOutFile);
			Writer writer = new BufferedWriter(new OutputStreamWriter(out,charsetName));
			writer.write(tmpContent);
			writer.flush();
			writer.close();
			writer = null;
			out.close();
			out = null;
			
			//存入hdfs
			if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop){
				// On a cloud deployment with Hadoop enabled, the file is also saved to HDFS under
				// its local absolute path.
				HadoopUtils.save(new FileInputStream(tmpOutFile), tmpOutFile.getAbsolutePath());
			}
			
			// The returned path is relative to deskPath: separator, day folder, separator, file
			// name. Any IOException yields "".
			String filepath = File.separatorChar + timeStamp + File.separatorChar+tmpOutFile.getName();
			
			deskFile = null;
			tmpOutFile = null;
			return filepath;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}

	public static void copyDataFromClientInfo(Element elem,HashMap<String, Object> mapCI) { 
		
		// Nothing is added when either argument is null. When a BrowserCookie entry is present,
		// elem must have a parent, since the cookie data goes under a sibling element.
		if(elem==null || mapCI==null ){
			return;
		}
		
		String myKey = ""; 
		String myValue = "";
		String appid = "";
		Element elemSaveToCookie = null; 
		// The mark is read in a first pass because HashMap order is not fixed, so it is known
		// before BrowserCookie is reached.
		for (Map.Entry<String, Object> markEntry : mapCI.entrySet()) {
			if (markEntry != null && "BrowserCookieMark".equalsIgnoreCase(markEntry.getKey()) && markEntry.getValue() instanceof String) {
				appid = (String) markEntry.getValue();
			}
		}
		// Keys are limited to those listed in the map field. Its trailing comma yields no empty
		// key, because split drops trailing empty strings.
		String[] arrMap = map.split(",");
		if (arrMap != null && arrMap.length > 0) {
			String mapKey = null;
			Object mapValue = null;
			for (Map.Entry<String, Object> entry : mapCI.entrySet()) {
				mapKey = null ; mapValue = null ;
				if (entry != null) {
					mapKey = entry.getKey();
					mapValue = entry.getValue();
					if (StringUtils.isNotEmpty(mapKey)) {
						for (String key : arrMap) {
							// Exact, case-sensitive key matches add <data key value>, with byte[]
							// values decoded as UTF-8.
							if (StringUtils.isNotEmpty(key) && key.equals(mapKey) && mapValue != null) {
								if (mapValue instanceof String) {
									elem.addElement("data").addAttribute("key", mapKey).addAttribute("value", (String) mapValue);
								}else if (mapValue instanceof byte[]) {
									try {
										elem.addElement("data").addAttribute("key", mapKey).addAttribute("value", new String((byte[])mapValue,"utf-8"));
									}catch(UnsupportedEncodingException e){
										e.printStackTrace(); 
									}
								}
							}
							key = null;
						}
						if(mapValue != null && mapValue instanceof String ){
							
							if(mapKey.equalsIgnoreCase("BrowserCookieMark")){
								appid = (String)mapValue;
							}
							if(mapKey.equalsIgnoreCase("BrowserCookie")){
								// Each ";"-separated piece that starts with the mark becomes a
								// data entry under a new SaveToCookie element. With mark "app1",
								// "app1_token=abc" gives key "token" (the text from after the
								// first "_" up to the first "=") and value "abc".
								String[] allValue = ((String)mapValue).split(";");
								if(allValue != null && allValue.length > 0){
									elemSaveToCookie = elem.getParent().addElement("SaveToCookie");
									for (String perValue : allValue) {
										if(perValue.startsWith(appid)){
											myKey = perValue.substring(perValue.indexOf("_")+1,perValue.indexOf("="));
											myValue = perValue.substring(perValue.indexOf("=")+1);
											elemSaveToCookie.addElement("data").addAttribute("key", myKey).addAttribute("value", myValue);
										}
									}
								}
							}
						}
						
					}
				}
				entry = null;
			}
		}

	}
	
	// 可传递的数据字段
	static public String map = "msisdn,imei,imsi,cellid,lac,phonemodel,";
}
