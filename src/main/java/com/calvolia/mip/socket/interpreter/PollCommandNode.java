/*
 * Handles a client poll by pushing any queued messages for the logged-in user, and holds helpers
 * that follow server-driven redirects in returned msc documents. HandleRedirect reads the next
 * action of a hidden or low-priority message and turns it into a URL, method, charset, cookies and
 * parameters. It runs them through a BsSpider loaded by reflection and recurses on the returned
 * document up to five times. The cookie helpers keep a map from domain to cookie list that is
 * passed into the spider and read back from it. TransferPushContent upgrades older msc push
 * content to the MSC3 form.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.HttpHelper;
import com.calvolia.mip.util.TransferUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.cindy.Session;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.BeansException;

public class PollCommandNode extends CommandNode {

	public PollCommandNode(DataPackage dp ,INetworkHandle handle,Session session){
		super(dp,handle,session);
	}
	@Override
	public void execute() {
        // ClientInfo is read without a null check, so the session must already carry it.
        ClientInfo ci = (ClientInfo)session.getAttribute("clientInfo");
        String uid = ci.getUid();	
        //poll的时候推送剩余消息
        if (!StringUtils.isEmpty(uid)){
			// An empty uid means the user has not logged in yet, so nothing is pushed; pushes here
			// use MSC3 output regardless of the node's outputType.
			ServerPushServiceImpl serverPushServiceImpl = (ServerPushServiceImpl)ServerConfig.beanFacotry.getBean("serverPushServiceImpl");
			serverPushServiceImpl.pushRemains(ci.getUid(),Constants.OUTPUT_TYPE_MSC3, handle, session);
		}
	}

	public void HandleRedirect(Element doc,String charset,HashMap<String,List<Cookie>> cookie,
			String userid,String currentMdpConfigPath){
		HandleRedirect(doc,charset,cookie,userid,0,currentMdpConfigPath);
	}
	
	
	/**
	 * 处理bs重定向
	 * 
	 * @param doc
	 * @param charset
	 * @param cookie
	 * @param userid
	 * @param redirectCount
	 * @param currentMdpConfigPath
	 */
	public void HandleRedirect(Element doc,String charset,HashMap<String,List<Cookie>> cookie,
			String userid,int redirectCount,String currentMdpConfigPath){		
		
		// 屏蔽死循环的转向||||防止server_msg和return_msg替换循环
		if(++redirectCount > 5){
			// The count is incremented before the check and passed by value into each recursion,
			// so calls entering with counts 0 to 4 proceed and the sixth nested call returns,
			// giving at most five passes.
			return ;
		}
		
		String strShow = "true";
		// 控制 过于频繁的 重定向 循环
		// 如果收到的是 returnmsg 则继续循环
		// 如果收到的是 servermsg 则继续循环
		boolean handleRedirect = false;
		String redirectUrl = "";
		
		// Only msc roots whose type is servermsg or returnmsg are considered; any other document
		// ends the chain.
		if(doc!=null&&doc.getName().equals("msc")&&doc.attributeValue("type")!=null
				&&("servermsg".equals(doc.attributeValue("type"))
				||"returnmsg".equals(doc.attributeValue("type")))){
			    if(doc.element("msg")!=null){
			    	// A msg element without a SHOW value counts as shown.
			    	strShow = getValue(doc,"//msg[1]","SHOW","attribute");
			    	if(strShow==null){
			    		strShow = "true";
			    	}
			    }
				String priority = "high";
				
				priority = getValue(doc,"/msc","priority","attribute");
				// By operator precedence this reads (shown and low priority) or show is false or
				// show is 0. For MSC output getValue returns null for priority, so there only
				// hidden messages redirect. Example: in MSC3, show true with priority low
				// redirects, while show true with priority high does not.
				if (strShow.equals("true")&&priority!=null&&"low".equals(priority)||
					strShow.equals("false")||strShow.equals("0")) {
					String nextaction = null;
					
					nextaction = getValue(doc,"//msg[1]","nextaction","attribute");
					if(nextaction!=null&&!"".equals(nextaction)){
						if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
							if(nextaction.startsWith("redirect(")){
								nextaction = nextaction.substring(nextaction.indexOf("redirect(")+9);				
								if (nextaction != null&&!"".equals(nextaction)) {
									if(nextaction.startsWith("?action=bs-transfer@mdp")){
										handleRedirect = true;
										// For a bs-transfer action the target is the text after
										// the first "url=", minus the trailing character.
										redirectUrl = nextaction.substring(nextaction.indexOf("url=") + 4, nextaction
												.length() - 1);
									}else if(nextaction.startsWith("http")){
										handleRedirect = true;
										redirectUrl = nextaction.substring(0, nextaction
												.length() - 1);
									}
								}
							}
						}else if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
							if(nextaction.startsWith("application.getActiveWindow().location.href")){
								// 使用正则的方式去掉无用的字符串
					        	nextaction = getContentByRegex(nextaction,"location\\.href=[\"|\'](.*)[\"|\']",1);
								if (nextaction != null) {
									if(nextaction.startsWith("?action=bs-transfer@mdp")){
										handleRedirect = true;
										redirectUrl = nextaction.substring(nextaction.indexOf("url=") + 4);
									}else if(nextaction.startsWith("http")){
										handleRedirect = true;
										redirectUrl = nextaction;
									}
								}
							}
						}

						if(handleRedirect){
							// 处理需要重定向的url
							String method = "GET";
							String postData = "";
							if(redirectUrl.indexOf("&")>-1){
								postData = redirectUrl.substring(redirectUrl.indexOf("&")+1);
								redirectUrl = redirectUrl.substring(0,redirectUrl.indexOf("&"));
							}                                                              
						    
//							在进行拼装
							String temp[] = postData.split("&");
							StringBuffer sb = new StringBuffer();
							String key = "";
							String value = "";
							
							// The domain is taken from the URL before decoding, and dh_cookie_
							// parameters are filed under it.
							String domain = getDomainFormUrl(redirectUrl);
							for (int i = 0; i < temp.length; i++) {
								if(temp[i] != null && !temp[i].equals("")){
									key = "";
									value = "";
									if (temp[i].indexOf("=") > -1) {
										key = temp[i].substring(0, temp[i]
												.indexOf("="));
										value = temp[i].substring(temp[i]
												.indexOf("=") + 1);
									} else {
										// A parameter without "=" gets a positional key such as
										// dh_nokey_2 and is forwarded whole as the value.
										key = "dh_nokey_" +i ;									
										value = temp[i];
									}
									
									// Continuing the example, dh_cookie_s=x adds cookie s=x for
									// domain h, method=post switches to POST, and a=1 is the only
									// part left in the rebuilt parameters.
									if (key.startsWith("dh_cookie_")) {
										// 添加所有带有dh_cookie标记的cookie.
										AddUserDefinedCookie(domain, new StringBuilder(key
												.replace("dh_cookie_", "")).append(
												"=").append(value).toString(),
												cookie);
									} else if ("method".equals(key.toLowerCase())) {
										// 获取method.设置hash
										if (value != null&& "post".equals(value.toLowerCase())) {
											method = "POST";
										}
									} else if("encoding".equals(key.toLowerCase())){
										// 获取encoding.设置hash
										if (value != null) {
											charset = value;
										}										
									}else{
										sb.append(key).append("=").append(value).append("&");
									}
								}
							}
							postData =sb.toString();
							//去除最后一个多余的&
							if(postData.endsWith("&"))
								postData = postData.substring(0,postData.length()-1);
							redirectUrl = HttpHelper.decode(redirectUrl);
							// For GET, the remaining parameters move into the query string, joined
							// with "&" if a "?" already exists, and postData becomes null; POST
							// keeps them as the body.
							if(method.toLowerCase().equals("get")&&StringUtils.isNotEmpty(postData)){
								if(redirectUrl.indexOf("?")>-1)
									redirectUrl = redirectUrl + "&" + postData;
								else
									redirectUrl = redirectUrl + "?" + postData;
								postData = null;
							}
							Document docReturn = null;
							try {
								// BsSpider is looked up by name at run time. Any reflection
								// failure is printed, docReturn stays null, and the method returns
								// at the null check below.
								Class bsSpiderClass = Class
										.forName("com.calvolia.mip.plugin.mdp.bs.BsSpider");
								Constructor declaredConstructor = bsSpiderClass
										.getDeclaredConstructor(String.class,
												String.class, String.class,
												String.class,
												HashMap.class, HttpState.class
														,String.class,String.class);
								// Slots 5 and 6 stay null, so the HttpState and the seventh String
								// argument are not supplied.
								Object[] constructorArgs = new Object[8];
								constructorArgs[0] = redirectUrl;
								constructorArgs[1] = postData;
								constructorArgs[2] = method;
								constructorArgs[3] = charset;
								constructorArgs[4] = cookie;
								//HttpState可以不传值
								constructorArgs[7] = currentMdpConfigPath;
								Object bsSpider = declaredConstructor
										.newInstance(constructorArgs);
								Method mSetUserid = bsSpiderClass.getDeclaredMethod("setUserid", new Class[]{String.class});
								mSetUserid.invoke(bsSpider, new Object[]{userid});
								Method mSetOutPutType = bsSpiderClass.getDeclaredMethod("setOutputType", new Class[]{String.class});
								mSetOutPutType.invoke(bsSpider, new Object[]{outputType});
								ClientInfo ci = (ClientInfo)session.getAttribute("clientInfo");
								Element elemUserDefined = null;
								
								//获取UserDefinedParams参数，传给bsSpider
								if(ci.getAttributes().get("UserDefined")!=null){
									elemUserDefined = (Element)ci.getAttributes().get("UserDefined");
									Method mSetUserDefined = bsSpiderClass.getDeclaredMethod("setUserDefinedParams", new Class[]{Element.class});
									mSetUserDefined.invoke(bsSpider, new Object[]{elemUserDefined});
								}
								Method mTransfer = bsSpiderClass.getDeclaredMethod("Transfer");
								Method mCookie = bsSpiderClass.getDeclaredMethod("getCookie");
								
								// getCookie is read after Transfer, and its map replaces the local
								// one for the next recursive hop.
								docReturn = (Document) mTransfer.invoke(bsSpider);
								cookie = (HashMap<String,List<Cookie>>) mCookie.invoke(bsSpider);
								
								//获取UserDefinedParams参数，获得成功并存于session中
								Method mUserDefined = bsSpiderClass.getDeclaredMethod("getUserDefinedParams");
								Element UserDefinedParams = (Element)mUserDefined.invoke(bsSpider);
								// The spider's user-defined parameters are written back, so the
								// next redirect in this chain passes them on again.
								ci.getAttributes().put("UserDefined", UserDefinedParams);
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
							} catch (InstantiationException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}

							if(docReturn == null || docReturn.getRootElement() == null)
								return;
							String type = docReturn.getRootElement().attributeValue("type");
							// Only a returned servermsg or returnmsg continues the chain, reusing
							// the possibly updated charset and cookies.
							if((type!=null)&&(type.equals("returnmsg")||type.equals("servermsg")))
								HandleRedirect(docReturn.getRootElement(),charset,cookie,userid,redirectCount,currentMdpConfigPath);	
						}	
					}					
				}
			}
	}

	/**
	 * 获取编码对应的代码
	 * 
	 * @param strEncoding
	 * @return
	 */
	public int getEncodingCode(String strEncoding) {
		// Checks run in this order on the lowercased name: utf gives 2, big 3, gb2312 1, gb18030
		// 5, gbk 6 and iso 4. An empty name gives -1 and anything else gives 2. Example: "Big5"
		// gives 3 and "ISO-8859-1" gives 4.
		if (StringUtils.isEmpty(strEncoding))
			return -1;
		else if (strEncoding.toLowerCase().indexOf("utf") > -1)
			return 2;
		else if (strEncoding.toLowerCase().indexOf("big") > -1)
			return 3;
		else if (strEncoding.toLowerCase().indexOf("gb2312") > -1)
			return 1;
		else if (strEncoding.toLowerCase().indexOf("gb18030") > -1)
			return 5;
		else if (strEncoding.toLowerCase().indexOf("gbk") > -1)
			return 6;
		else if (strEncoding.toLowerCase().indexOf("iso") > -1)
			return 4;
		else
			return 2;
	}

	public static String getContentByRegex(String content, String pattern, int groupIndex) {
        // Matching ignores case and lets dot span newlines. If the pattern has fewer groups than
        // groupIndex, the whole match is returned, and no match returns an empty string.
        Pattern p = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
        Matcher matcher = p.matcher(content);
        if (matcher.find()) {
        	if(matcher.groupCount()>=groupIndex)
        		return matcher.group(groupIndex);
        	else
        		return matcher.group(0);
        } else {
            return "";
        }
    }
	
	 /**
	  * 从url中获取 domain 信息
	  * @param url
	  * @return
	  */
	 public static String getDomainFormUrl(String url) {
		String domain = "";
		try {
			URI uri = new URI(url);			
			domain = uri.getHost();
		} catch (URIException e1) {
			e1.printStackTrace();
		}
		if(StringUtils.isEmpty(domain)){
			domain = getContentByRegex(url,"(http|https|ftp|sftp|socket|file|tcp|udp|mail|domino|db)://([^/]+)(/)?", 2);
		}
        
		return domain;  
	 }
	 
	 /**
	  * 解析cookie字符串并加入到cookie集合中.
	  * @param domain
	  * @param strCookie
	  * @param cookies
	  * @return
	  */
	public static HashMap<String, List<Cookie>> AddUserDefinedCookie(
			String domain, String strCookie, HashMap<String,List<Cookie>> cookies) {

		// A null map is replaced by a new one, which the caller only sees through the return
		// value.
		if (cookies == null)
			cookies = new HashMap<String, List<Cookie>>();

		Cookie cookie = ParseCookie(strCookie, domain);
		
		// A string without "=" has no cookie name and leaves the map unchanged.
		if(cookie == null)
			return cookies;
		
		if (cookie.getDomain() == null)
			cookie.setDomain(domain);

		// Lookup is by exact domain, so ".a.com" and "a.com" are kept as separate lists.
		List<Cookie> currDomainCookies = getCookiesByDomainForUpdate(
				cookie.getDomain(), cookies);

		if (currDomainCookies == null)
			currDomainCookies = new ArrayList<Cookie>();

		// 如果过期事件为空,设置过期时间为当前时间+1天
		if (cookie.getExpiryDate() == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			cookie.setExpiryDate(cal.getTime());
		}

		// A cookie with the same name and path replaces the old one; otherwise it is appended.
		Cookie oldCookie = getCookieByNameAndPath(cookie.getName(), cookie
				.getPath(), currDomainCookies);
		if (oldCookie != null) {
			currDomainCookies.remove(oldCookie);
			currDomainCookies.add(cookie);
		} else
			currDomainCookies.add(cookie);

		cookies.put(cookie.getDomain(), currDomainCookies);
		return cookies;
	}
	
	/**
	 * 根据指定的domain，从 domain/list<cookie>中获取相关的cookie
	 * 
	 * @param domain
	 * @param cookies
	 * @return
	 */
	public static List<Cookie> getCookiesByDomain(String domain,
			HashMap<String, List<Cookie>> cookies) {

		if (cookies == null)
			return null;

		List<Cookie> cookie = new ArrayList<Cookie>();
		for (String key : cookies.keySet()) {
			if (domain.equals(key) || domain.endsWith(key.startsWith(".") ? key : "." + key)) {
				cookie.addAll(cookies.get(key));
			}
		}
		// Returns an empty list when nothing matches, but null when the map itself is null.
		return cookie;
	}
	/**
	 * 根据指定的domain，从 domain/list<cookie>中获取相关的cookie,用于update
	 * 
	 * @param domain
	 * @param cookies
	 * @return
	 */
	public static List<Cookie> getCookiesByDomainForUpdate(String domain,
			HashMap<String, List<Cookie>> cookies) {

		if (cookies == null)
			return null;

		List<Cookie> cookie;
		for (String key : cookies.keySet()) {
			// Returns the map's own list rather than a new one, so the caller's changes update the
			// map directly.
			if (domain.equals(key)) {
				cookie = cookies.get(key);
				return cookie;
			}
		}
		return null;
	}
	
	/**
	 * 从一个已存在的cookie中,用cookie的name,path来获取本cookie
	 * 
	 * @param name
	 * @param path
	 * @param cookies
	 * @return
	 */
	public static Cookie getCookieByNameAndPath(String name, String path,
			List<Cookie> cookies) {

		// Stops at the first cookie whose name and path both equal the given ones, and returns
		// null when none does.
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(name) && cookie.getPath().equals(path))
				return cookie;
		}
		return null;
	}

	/**
	 * 解析略带set-cookie字样的cookiestr
	 * 
	 * @param strCookie
	 * @param defaultDomain
	 * @return
	 */
	public static Cookie ParseCookie(String strCookie, String defaultDomain) {

		Cookie cookie = new Cookie();

		// The name is the text before the first "=". Example: "sid=abc; path=/x" gives name sid,
		// value abc and path /x, with the domain taken from defaultDomain and the expiry set one
		// day ahead.
		String key = getKeyFromSetCookie(strCookie);
		
		if(StringUtils.isEmpty(key)){
			return null;
		}
		
		String value = getValueFromSetCookie(strCookie, key);
		String path = getValueFromSetCookie(strCookie, "path");
		String domain = getValueFromSetCookie(strCookie, "domain");
		String expires = getValueFromSetCookie(strCookie, "expires");
		String secure = getValueFromSetCookie(strCookie, "secure");

		cookie.setName(key);
		cookie.setValue(value);

		// A missing path defaults to "/" and a missing or empty domain defaults to defaultDomain.
		if (path != null) {
			cookie.setPath(path);
		} else {
			cookie.setPath("/");
		}

		if (StringUtils.isNotEmpty(domain)) {
			cookie.setDomain(domain);
		} else {
			cookie.setDomain(defaultDomain);
		}
		SimpleDateFormat sdf = null;
		if (StringUtils.isNotEmpty(expires)) {
			// An expires value containing GMT is parsed with the "EEE, d-MMM-yyyy HH:mm:ss z"
			// pattern in English; otherwise the "yyyy-MM-dd HH:mm:ss" pattern is used. An
			// unparsable value leaves the expiry at the current time.
			if (expires.indexOf("GMT") > -1) {
				sdf = new SimpleDateFormat("EEE, d-MMM-yyyy HH:mm:ss z",
						Locale.ENGLISH);
			}
			else
			{
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}
			Date date = new Date();
			try {
				date = sdf.parse(expires);

			} catch (ParseException e) {
				e.printStackTrace();
			}
			cookie.setExpiryDate(date);
		} else {
			// 如果过期事件为空,设置过期时间为当前时间+1天
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);
			cookie.setExpiryDate(cal.getTime());
		}
		if(StringUtils.isNotEmpty(secure)){
			cookie.setSecure(true);
		}
		return cookie;
	}
	
	/**
	 * 获取set-cookie中的key
	 * 
	 * @param value
	 * @return
	 */
	public static String getKeyFromSetCookie(String value){
		String key;
		
		// Returns null when there is no "=", which ParseCookie treats as no cookie.
		if (value.indexOf("=") > -1) {
			key = value.substring(0, value.indexOf("="));
		} else {
			return null;
		}
		
		return key;
	}
	
	/**
	 * 获取set-cookie中的value
	 * 
	 * @param value
	 * @param key
	 * @return
	 */
	public static String getValueFromSetCookie(String value, String key) {
		// Splits on ";" and returns the value from the first segment whose trimmed name equals
		// key; the value itself is not trimmed. A segment without "=" that equals key exactly
		// returns the key itself.
		String[] arrKeyValue = value.split(";");
		for (String str : arrKeyValue) {
			if (str.indexOf("=") > -1) {
				String k = str.substring(0, str.indexOf("=")).trim();
				String v = str.substring(str.indexOf("=") + 1);
				if (k.equals(key))
					return v;
			} else if (str.equals(key))
				return str;
		}
		return null;
	}
	
	private String getValue(Element doc,String xPath, String attribute,String type) {
		// Maps the requested attribute to the output format. In MSC, SHOW reads isshow and
		// priority always returns null. In MSC3, nextaction reads the trimmed text of the first
		// script element.
		String key = attribute.toLowerCase();
		if(attribute!=null){
			if(attribute.equalsIgnoreCase("show")){
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
					key = "isshow";
				}
			}else if(attribute.equalsIgnoreCase("priority")){
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
					return null;
				}
			}else if(attribute.equalsIgnoreCase("nextaction")){
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
					xPath="//script[1]";
					type = "textTrim";
				}
			}
		}
		
		Element elemNode = null;
		if (doc != null) {

			elemNode = (Element) doc.selectSingleNode(xPath);

			if (elemNode != null) {

				String value = null;

				if (type.equals("attribute")) {

					value = elemNode.attributeValue(key);

				} else if (type.equals("textTrim")) {

					value = elemNode.getTextTrim();

				}

				elemNode = null;

				// Empty attribute or text values are returned as null, the same as a missing node.
				if (value != null && !"".equals(value)) {

					return value;

				} else {

					return null;

				}

			} else {

				return null;
			}

		} else {

			return null;

		}
	}
	
	/**
	 * 调用转换
	 * @param pushContent
	 * @return
	 */
	public  static String TransferPushContent(String pushContent){
		
		try {
			Document doc = DocumentHelper.parseText(pushContent);
			// Only documents whose msc version equals the MSC constant are converted. On any parse
			// or conversion exception, the original string is returned unchanged.
			if (TransferUtil.getMscVersion(doc).equals(Constants.OUTPUT_TYPE_MSC)){
				doc = TransferUtil.TransferMsc2ToMsc3(doc);
				pushContent = doc.asXML();
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pushContent;
		
	}
}
