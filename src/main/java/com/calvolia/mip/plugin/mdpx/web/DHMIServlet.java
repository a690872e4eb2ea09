/*
 * Answers posted msc XML requests by turning the request's action into a dhmi: address, fetching
 * it through BsSpider with the data children as parameters, and returning the fetched msc document
 * wrapped in a notice response. Client state travels inside the XML: cookies, a serialized
 * DefaultCredentialsProvider and a serialized map of HttpState are read from the request, passed
 * to BsSpider, then written back into the response's paramlist, where a later request can send
 * them again. GET only returns a fixed msc form. SocketWrapper is a separate POST relay that keeps
 * the remote server's cookies in the HTTP session under "cookie".
 */
package com.calvolia.mip.plugin.mdpx.web;

import com.calvolia.framework.util.URLEscape;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
import com.calvolia.mip.plugin.mdpx.bs.BsSpider;
import com.calvolia.mip.plugin.mdpx.bs.DefaultCredentialsProvider;
import com.calvolia.mip.plugin.mdpx.util.CookieUtil;
import com.calvolia.mip.plugin.mdpx.util.NameValuePair;
import com.calvolia.mip.util.HttpHelper;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DHMIServlet extends HttpServlet{
	Logger log = Logger.getLogger(DHMIServlet.class);
	
	/**
	 * Shared by all requests to this servlet instance; doPost replaces it with an instance from
	 * createXStream whenever it reads state, and the later toXML calls use whichever instance the
	 * field holds at that moment.
	 */
	XStream stream = new XStream();
	/**
	 * Constructor of the object.
	 */
	public DHMIServlet() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Writes the same fixed form whatever the request carries.
		response.setContentType("text/xml");
		PrintWriter out = response.getWriter();
		out.println("<msc type=\"form\">");
		out.println("  <body>");
		out.print("    This is DHMI interface of MDP.");
		out.println("  </body>");
		out.println("</msc>");
		out.flush();
		out.close();
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The same format stamps resptime in both the default response and the success response
		// built later.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// Default answer with respno 0; the error paths below reuse this document and set only
		// respno and respmsg, so their action element keeps the text getOAList.
		String respXmlStr = "<msc type=\"notice\"><respheader><enterpriseid>MDP</enterpriseid><serviceid>MDP</serviceid><ver>300</ver><transactionid>1</transactionid><action>getOAList</action><resptime>" + sdf.format(new Date()) + "</resptime><respno>0</respno><respmsg></respmsg></respheader><data></data></msc>";
		
		System.out.println("MDP DHMI ....");
		
		Document docReq = null;
		Document docResp = null;//回话响应XML文档
		
		try {
			docResp = DocumentHelper.parseText(respXmlStr);//回话响应XML文件初始化
		} catch (DocumentException e1) {
			e1.printStackTrace();
		}
		
		try {
			// Any failure while reading or parsing the body is answered with respno 404 and
			// nothing else is processed.
			docReq = XmlHelper.openXmlDocument(request.getInputStream());
		} catch (Exception e) {
			docResp.selectSingleNode("/msc/respheader/respno").setText("404");
			docResp.selectSingleNode("/msc/respheader/respmsg").setText("接受到的XML有误");
			
			ResponseDocument(docResp, response);//回话响应
			return;
		}
		
		
		
		// Only the first reqheader/action element counts; its text names the target, e.g. action
		// foo gives the address dhmi:foo.
		Element element = (Element)docReq.selectSingleNode("/msc/reqheader/action");
		
		if(element == null) {//判断action参数是否存在
			docResp.selectSingleNode("/msc/respheader/respno").setText("1");
			docResp.selectSingleNode("/msc/respheader/respmsg").setText("action参数错误");
			
			ResponseDocument(docResp, response);//回话响应
			return;
		}
		
		String action = element.getText();
		
		String url = new StringBuilder("dhmi:").append(action).toString();
		
		// Each direct child of msc/data becomes one name/value parameter with trimmed text, in
		// document order; e.g. <id> 7 </id> gives id=7, and repeated names are all kept.
		List list = docReq.selectNodes("/msc/data/child::*");
		
		//预处理data参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < list.size(); i++) {
			Element elemChild = (Element)list.get(i);
			
			if (elemChild != null) {
				params.add(new NameValuePair(elemChild.getName(), elemChild.getTextTrim()));
			}
		}
		
		// The // path finds a referer element anywhere in the request; without one an empty
		// referer is passed on.
		String referer = docReq.selectSingleNode("//referer") != null ? docReq.selectSingleNode("//referer").getText() : "";
		
		DefaultCredentialsProvider credentialsProvider = null;//HttpClient的用户认证Provider
		
		//载入返回的DefaultCredentialsProvider
		Element elemCredentialsProvider = (Element)docReq.selectSingleNode("//com.calvolia.mip.plugin.mdpx.bs.DefaultCredentialsProvider");
		
		if (elemCredentialsProvider != null) {
			// The instance from createXStream refuses classes outside its allow lists, so fromXML
			// throws for any other type found in this element.
			stream = createXStream();
			credentialsProvider = (DefaultCredentialsProvider)stream.fromXML(elemCredentialsProvider.asXML());
			
			log.debug("载入CredentialsProvider");
		}
		
		HashMap<String, HttpState> httpState = null;//针对不同域的httpstate状态
		
		// The first HashMap element anywhere in the request is read as the per-domain HttpState
		// map.
		Element elemHttpState = (Element)docReq.selectSingleNode("//java.util.HashMap");
		
		if (elemHttpState != null) {
			stream = createXStream();
			httpState = (HashMap<String, HttpState>)stream.fromXML(elemHttpState.asXML());
			
			log.debug("载入HttpState");
		}
		
		//预处理cookie参数
		HashMap<String, List<Cookie>> cookies = new HashMap<String, List<Cookie>>();
		
		list = docReq.selectNodes("//cookie");
		
		
		
		// Every cookie from the request is filed under the one domain URIUtil derives from the
		// dhmi: address.
		String domain = URIUtil.getDomainFormUrl(url);
		
		
		for (int i = 0; i < list.size(); i++) {
			Element elemChild = (Element)list.get(i);
			
			if (elemChild != null) {
				String key = elemChild.attributeValue("key");
				
				// The key attribute loses its first dh_cookie_ prefix, e.g. key dh_cookie_sid with
				// text 42 is added as sid=42.
				cookies = CookieUtil.AddUserDefinedCookie(domain, key.replaceFirst("dh_cookie_", "") + "=" + elemChild.getText(), cookies);
			}
			
			log.debug(new StringBuilder("载入cookie").append(elemChild.attributeValue("key")).append("=").append(elemChild.getText()).toString());
		}
		
		try {
			//调用BSSpider组建获取原始数据
			BsSpider helper = new BsSpider(url, params, "GET", "gb2312", cookies, credentialsProvider, httpState, referer, null);
			Document docMsc = helper.Transfer();
			
			cookies = (HashMap<String, List<Cookie>>)helper.getCookie();
			credentialsProvider = helper.getCredentialsProvider();
			httpState = helper.getHttpState();
			
			// Provider XML and then HttpState XML are concatenated into paramlist; a failure while
			// serializing one of them only leaves that part out.
			String xmlState = "";
			
			if (credentialsProvider != null) {
				//转换为xml
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					stream.toXML(credentialsProvider, out);
					
					out.close();
			
					xmlState = out.toString();
					
					log.debug("保存CredentialsProvider");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			if (httpState != null) {
				//转换为xml
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					stream.toXML(httpState, out);
					
					out.close();
			
					xmlState += out.toString();
					
					log.debug("保存HttpState");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The success answer echoes the request's action and places the fetched msc root under
			// data after paramlist; it is parsed again so cookie elements can be added to the
			// empty cookies element.
			respXmlStr = "<msc type=\"notice\"><respheader><enterpriseid>MDP</enterpriseid><serviceid>MDP</serviceid><ver>300</ver><transactionid>1</transactionid><action>" + action + "</action><resptime>" + sdf.format(new Date()) + "</resptime><respno>0</respno><respmsg></respmsg></respheader><data><paramlist><cookies/>" + xmlState + "</paramlist>" + docMsc.selectSingleNode("/msc").asXML() + "</data></msc>";
			
			docResp = DocumentHelper.parseText(respXmlStr);
			
			Element elemCookies = (Element)docResp.selectSingleNode("//cookies"); 
			
			List<Cookie> listCookie = null;
			
			URI uri = null;
			// Only cookies for the host of the dhmi: address are returned; if the URI cannot be
			// parsed, listCookie stays null and the cookies element stays empty.
			try {
				uri = new URI(url);
				listCookie = CookieUtil.getCookiesByDomain(uri.getHost(), cookies);
			} catch (URIException e) {
				e.printStackTrace();
			}
			
			if(listCookie != null) {
				for (Cookie cookie : listCookie) {
					// Each cookie becomes one element whose attributes carry its fields; secure is
					// written as true or false and a missing expiry as an empty expire.
					Element cookieElement = elemCookies.addElement("cookie");
					
					// 会话cookie没有过期时间
					cookieElement.addAttribute("key", cookie.getName())
						.addAttribute("value", cookie.getValue())
						.addAttribute("domain", cookie.getDomain())
						.addAttribute("expire", cookie.getExpiryDate() != null ? cookie.getExpiryDate().toString() : "")
						.addAttribute("path", cookie.getPath())
						.addAttribute("comment", cookie.getComment())
						.addAttribute("secure", cookie.getSecure() + "");
				}
			}
			
			
			log.debug("MDP DHMI HTTP ResponseXML---------------------------------------------------------------------");
			log.debug(docResp.asXML());//响应请求的Action的xml
			
			ResponseDocument(docResp, response);//回话响应
			return;
		} catch (Exception e) {
			// Any failure from BsSpider onward ends here with respno 1 and the exception message,
			// written into docResp, which is still the default answer unless the failure came
			// after the success response was parsed.
			e.printStackTrace();
			
			//给出传递过来参数无效提示
			docResp.selectSingleNode("/msc/respheader/respno").setText("1");
			docResp.selectSingleNode("/msc/respheader/respmsg").setText(e.getMessage());
			
			ResponseDocument(docResp, response);//回话响应
			return;
		}
	}
	
	/**
	 * POST方式远程请求一个Url地址
	 * @param serverUrl
	 * @param postData
	 * @param request
	 * @return 响应的msc文档
	 */
	public Document SocketWrapper(String serverUrl,String postData, HttpServletRequest request, HttpServletResponse response){
			
		// Cookies returned by earlier calls in this HTTP session are replayed, and the same map is
		// stored back after a 200 answer.
		HashMap<String, String> cookie = new HashMap<String, String>();
		if(request.getSession().getAttribute("cookie") != null)
			cookie =(HashMap)request.getSession().getAttribute("cookie");
			
			Document docResp = null;
			
			// An empty address returns null without sending anything.
			if (serverUrl.equals(""))
				return null;
			
			// Every action= becomes serveraction=, and a serveraction= that the first line turned
			// into serverserveraction= is restored; e.g. action=list&serveraction=x ends as
			// serveraction=list&serveraction=x.
			postData = postData.replaceAll("action=", "serveraction=");
			postData = postData.replaceAll("serverserveraction=", "serveraction=");
			
			 serverUrl = serverUrl.trim();
			
			 
			 System.out.println("URL:" + serverUrl);
			 System.out.println("POST:" + postData);
			 
			HttpClient httpClient = new HttpClient();
			PostMethod postHC = new PostMethod(serverUrl);
			
			httpClient.getParams().setParameter("http.protocol.content-charset","UTF-8");
			postHC.getParams().setHttpElementCharset("UTF-8");
			
			String clientIP = "0.0.0.0";
			if (request.getRemoteAddr()!=null)
				clientIP = request.getRemoteAddr();
			
			postHC.setRequestHeader("X-WAP-ClientIP",clientIP.toString());
			
			StringBuilder cookieValue = new StringBuilder();
			
			// Builds name=value; pairs with a trailing separator, e.g. a map {sid=42} gives
			// sid=42; .
			for (String key : cookie.keySet()) {
				cookieValue.append(key);
				cookieValue.append("=");
				cookieValue.append(cookie.get(key));
				cookieValue.append("; ");
			}
			System.out.println("SEND COOKIE:" + cookieValue.toString());
			postHC.setRequestHeader("Cookie",cookieValue.toString());
			
			
			// 传递参数
			if (postData != null && !postData.equals("")) {
				// Pairs are split on & and then on the first =; pieces without = are dropped, a
				// repeated name keeps its last value, and HashMap iteration order, not postData
				// order, decides the order in the body.
				HashMap<String, String> argv = new HashMap<String, String>();
				String[] arrParams = postData.split("&");
				for (int i = 0; i < arrParams.length; i++) {
					if (arrParams[i] != null && !arrParams[i].equals("") && arrParams[i].indexOf("=")>-1) {
						String[] nameValue = arrParams[i].split("=", 2);
						if (nameValue.length > 1)
							argv.put(nameValue[0], nameValue[1]);
						else
							argv.put(nameValue[0], "");
					}
				}
				if (argv != null) {
					 // 新建一个NameValuePair数组，存储要传递的参数
					 org.apache.commons.httpclient.NameValuePair[] nameValuePair = new org.apache.commons.httpclient.NameValuePair[argv.size()];
					 int i=0;
					 for (String key : argv.keySet()) {
						 // Each value is URL-encoded, passed through HttpHelper.decode, then
						 // URL-decoded before it goes into the form body.
						 nameValuePair[i] = new org.apache.commons.httpclient.NameValuePair(key,URLEscape.URLDecode(HttpHelper.decode(URLEscape.URLEncode(argv.get(key))))); //key is name ,java.lang.String value is value
						 i++;
					 }
					 
					postHC.setRequestBody(nameValuePair);
					
					
				}
			}
			try {
				// Only a 200 answer updates the session cookies and yields a document; other
				// statuses and HttpException or IOException make the method return null.
				int statusCode = httpClient.executeMethod(postHC); // 打开连接，并接收反馈信息
				if (statusCode == HttpStatus.SC_OK) {
					
					Header[] headers = postHC.getResponseHeaders();
					
					// Headers whose value has more than one element are checked element by
					// element, except Set-Cookie headers, which are checked whole; checkCookie
					// acts only on entries named Set-Cookie.
					for(Header header : headers) {
						HeaderElement[] eles = header.getElements();
						if(eles.length > 1 && !header.getName().equals("Set-Cookie"))
							for(HeaderElement element : header.getElements())
								checkCookie(element,(HashMap)cookie);
						else
							checkCookie(header,(HashMap)cookie);
					}
					request.getSession().setAttribute("cookie", cookie);
					
					InputStream inStream = postHC.getResponseBodyAsStream();
					
					// The body is parsed only when the response has header yesun with value msc;
					// otherwise, or when parsing fails, a returnmsg document with a failure
					// message is returned.
					if(postHC.getResponseHeader("yesun")!=null && postHC.getResponseHeader("yesun").getValue().equals("msc")) {
						try {
							docResp = XmlHelper.openXmlDocument(inStream);
						}catch (Exception e) {
						}
					}
					
					if (docResp == null) {
						docResp = DocumentHelper.createDocument();
						Element elementRoot = docResp.addElement("msc");
						elementRoot.addAttribute("type", "returnmsg");
						Element elementChild = elementRoot.addElement("msg");
						elementChild.setText("请求数据失败！");
					}
					return docResp;
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return docResp;
		}
	private void checkCookie(org.apache.commons.httpclient.NameValuePair entry,HashMap cookie) {
		// Uses the text before the first ; and splits it on every =: a value of deleted or a bare
		// name removes the cookie, otherwise it is stored, e.g. sid=42; Path=/ stores sid as 42
		// and text after a second = is dropped.
		if(entry.getName().equals("Set-Cookie")) {
			String value = entry.getValue();
			if(value.indexOf(";") > 0) value = value.substring(0, value.indexOf(";"));;
			String[] cookieNameValuePair = value.split("=");
			if (cookieNameValuePair.length>1) {
				if (cookieNameValuePair[1].equals("deleted"))
					cookie.remove(cookieNameValuePair[0]);
				else {
					System.out.println(cookieNameValuePair[0] + "===COOKIE===="+cookieNameValuePair[1]);
					cookie.put(cookieNameValuePair[0], cookieNameValuePair[1]);
				}
			}else {
				cookie.remove(cookieNameValuePair[0]);
			}
			
		}
	}
	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}
	
	/**
	 * Denies every type by default, then permits null, primitives, the listed JDK value and
	 * collection classes, classes directly in the two httpclient packages and any package under
	 * com.calvolia; fromXML throws for any other type.
	 */
	private XStream createXStream() {
		XStream xstream = new XStream(new DomDriver());
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] {String.class, Date.class, HashMap.class, LinkedHashMap.class, ArrayList.class, HashSet.class});
		xstream.allowTypesByWildcard(new String[] {"org.apache.commons.httpclient.*", "org.apache.commons.httpclient.auth.*", "com.calvolia.**"});
		return xstream;
	}
	
	/**
	 * The encoding is set before getWriter because a charset set after the writer is obtained does
	 * not apply to it.
	 */
	public static void ResponseDocument(Document doc, HttpServletResponse response) throws IOException
	{
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();
		out.println(doc.asXML());
	}
}
