/*
 * Servlet that turns an XML request into a spider call. A POST carries an msc document: the
 * reqheader action becomes a dhmi: URL, and the data children become query parameters. An optional
 * serialized HttpState and cookie elements restore a session. BsSpider performs the call, and the
 * reply wraps the returned msc together with the new state and cookies so the client can send them
 * back next time. GET only returns a fixed notice, and SocketWrapper separately posts form data to
 * a URL while keeping its cookies in the HTTP session.
 */
package com.calvolia.mip.plugin.mdp.web;

import com.calvolia.framework.util.URLEscape;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.plugin.mdp.bs.BsSpider;
import com.calvolia.mip.plugin.mdp.util.CookieUtil;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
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
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DHMIServlet extends HttpServlet {
	Logger log = Logger.getLogger(DHMIServlet.class);
	/**
	 * Serialises HttpState for the reply; doPost replaces it with the restricted stream from
	 * createStateStream whenever a request carries state.
	 */
	XStream stream = new XStream();

	/**
	 * Builds an XStream that allows only null, primitives and the listed classes, so state XML
	 * sent by the client can rebuild only HttpState with its cookies and credentials.
	 */
	private static XStream createStateStream() {
		XStream xs = new XStream(new DomDriver());
		xs.addPermission(NoTypePermission.NONE);
		xs.addPermission(NullPermission.NULL);
		xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xs.allowTypes(new Class[] { HttpState.class, Cookie.class,
				String.class, Date.class, ArrayList.class, HashMap.class,
				AuthScope.class, UsernamePasswordCredentials.class,
				NTCredentials.class });
		return xs;
	}
	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy();
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET ignores the request and always returns the same form text.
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
	
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// The fallback reply has respno 0 and action getOAList; the error paths below change
		// respno and respmsg in this document before sending it.
		String respXmlStr = "<msc type=\"notice\">"
			+ "<respheader>"
			+ "<enterpriseid>MDP</enterpriseid>"
			+ "<serviceid>MDP</serviceid>"
			+ "<ver>300</ver>"
			+ "<transactionid>1</transactionid>"
			+ "<action>getOAList</action>"
			+ "<resptime>" + sdf.format(new Date()) + "</resptime>"
			+ "<respno>0</respno>"
			+ "<respmsg></respmsg>"
			+ "</respheader>"
			+ "<data></data>"
			+ "</msc>";
		
		System.out.println("MDP DHMI ....");
		
		Document docReq = null;
		Document docResp = null;
		
		try {
			docResp = DocumentHelper.parseText(respXmlStr);
		} catch (DocumentException e1) {
			
			e1.printStackTrace();
		}
		

		
		try {
			// Unreadable request XML is answered with respno 404.
			docReq = XmlHelper.openXmlDocument(request.getInputStream());

			
		} catch (Exception e) {
			docResp.selectSingleNode("/msc/respheader/respno")
			.setText("404");
			docResp.selectSingleNode("/msc/respheader/respmsg")
					.setText("接受到的XML有误");
			ResponseDocument(docResp,response);
			return;
		}
		

		
		Element element = (Element) docReq
				.selectSingleNode("/msc/reqheader/action");
		// A missing action is answered with respno 1.
		if (element == null) {
			docResp.selectSingleNode("/msc/respheader/respno")
					.setText("1");
			docResp.selectSingleNode("/msc/respheader/respmsg")
					.setText("action参数错误");
			ResponseDocument(docResp,response);
			return;
		}
		String action = element.getText();

		// For example, action getList gives url dhmi:getList, the pseudo URL the spider receives.
		String url = "dhmi:"+action;
			
		List list =docReq.selectNodes("/msc/data/child::*");
		
		String params = "";
		
	
		// Each child of data adds &name=text, so <a>1</a><b>2</b> gives &a=1&b=2. The text is
		// trimmed but not URL-encoded, and the leading & is kept.
		for(int i=0;i<list.size();i++){
			Element elemChild = (Element)list.get(i);
			if(elemChild!=null)
				params+="&"+elemChild.getName()+"="+elemChild.getTextTrim();
			
		}
		
		if(params.endsWith("&"))
			params = params.substring(0,params.length() - 1);
		

		// referer comes from the first referer element anywhere in the request, or is empty if
		// there is none.
		String referer = docReq.selectSingleNode("//referer")!=null?docReq.selectSingleNode("//referer").getText():"";
		HttpState state = null;
		// The state is an XStream serialisation whose root element carries the HttpState class
		// name.
		Element elemState = (Element)docReq.selectSingleNode("//org.apache.commons.httpclient.HttpState");
		if(elemState!=null){
			stream = createStateStream();
			state = (HttpState)stream.fromXML(elemState.asXML());
			log.debug("载入state"+elemState.asXML());
		}
		
		
		HashMap<String,List<Cookie>> cookies = new HashMap<String,List<Cookie>>();	
		list =docReq.selectNodes("//cookie");
		// The cookie domain is derived from the dhmi URL by URIUtil.
		String domain = URIUtil.getDomainFormUrl(url);
	
		
		for(int i=0;i<list.size();i++){
			Element elemChild = (Element)list.get(i);
			if(elemChild!=null){
				String key = elemChild.attributeValue("key");
				// The dh_cookie_ prefix is removed from the key; for example key dh_cookie_sid
				// with text 42 adds the cookie sid=42.
				cookies  = CookieUtil.AddUserDefinedCookie(domain,key.replaceFirst("dh_cookie_","")+"="+elemChild.getText(), cookies);
			}
			log.debug("载入cookie"+elemChild.attributeValue("key"));
		}
		
		
		
		
		BsSpider helper;
		try {
			
			// Always a GET in gb2312 with the restored cookies, state and referer; the config path
			// argument is null.
			helper = new BsSpider(url,params,"GET", "gb2312", cookies,state,referer,null);
			
			Document docMsc  = helper.Transfer();
			// Cookies and state are read back after Transfer, so the reply carries any changes the
			// call made.
			cookies = (HashMap)helper.getCookie();
			state = helper.getState();
			
			String xmlState = "";
			if(state!=null){
				try{	

					ByteArrayOutputStream out = new ByteArrayOutputStream();   	
					// Written with whichever stream the field holds, so the root element is the
					// HttpState class name that the next request is searched for.
					stream.toXML(state, out);	    
					out.close();
					xmlState = out.toString();
					log.debug("保存state");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			

			
			
			
			// Reply layout: a header that echoes the action, then data holding paramlist (the
			// cookies placeholder and the state XML) followed by the msc returned by the spider.
			respXmlStr = "<msc type=\"notice\">"
							+ "<respheader>"
							+ "<enterpriseid>MDP</enterpriseid>"
							+ "<serviceid>MDP</serviceid>"
							+ "<ver>300</ver>"
							+ "<transactionid>1</transactionid>"
							+ "<action>"+action+"</action>"
							+ "<resptime>" + sdf.format(new Date()) + "</resptime>"
							+ "<respno>0</respno>"
							+ "<respmsg></respmsg>"
							+ "</respheader>"
							+ "<data>"
							+ "<paramlist>"
							+ "<cookies/>"
							+ xmlState
							+ "</paramlist>"
							+ docMsc.selectSingleNode("/msc").asXML()
							+ "</data>"
							+ "</msc>";
			
	
			
			docResp = DocumentHelper.parseText(respXmlStr);
			
			
			
			
			
			
			Element elemCookies = (Element)docResp.selectSingleNode("//cookies");
			List<Cookie> listCookie = null;
			URI uri = null;
			try {
				uri = new URI(url);	
				// Only cookies for the URL's host are listed; each becomes a cookie element with
				// key, value, domain, expire, path, comment and secure attributes.
				listCookie = CookieUtil.getCookiesByDomain(uri.getHost(),cookies);
			} catch (URIException e1) {
				e1.printStackTrace();
			}

			
			if(listCookie!=null){					
						for(Cookie cookie:listCookie){
							Element cookieElement = elemCookies.addElement("cookie");
							cookieElement.addAttribute("key", cookie.getName())
							.addAttribute("value", cookie.getValue()).addAttribute("domain", cookie.getDomain())
							.addAttribute("expire", cookie.getExpiryDate()!=null?cookie.getExpiryDate().toString():null).addAttribute("path", cookie.getPath())
							.addAttribute("comment", cookie.getComment())
							.addAttribute("secure", cookie.getSecure()+"");
						}
			}
			
			log.debug("MDP DHMI HTTP ResponseXML---------------------------------------------------------------------");
			log.debug(docResp.asXML());	
			ResponseDocument(docResp,response);
			
		} catch (Exception e) {
			// Any failure after the request was parsed is answered with respno 1 and the exception
			// message.
			e.printStackTrace();
			docResp.selectSingleNode("/msc/respheader/respno")
			.setText("1");
			docResp.selectSingleNode("/msc/respheader/respmsg")
			.setText(e.getMessage());
			ResponseDocument(docResp,response);
			return;
		}
		
	}


	
	/**
	 * Posts form data to serverUrl and returns the msc document it sends back. Cookies persist
	 * between calls in the session attribute cookie, a map of name to value. It returns null for
	 * an empty URL or a non-200 status, and a returnmsg document when the body is not marked as
	 * msc.
	 */
	public Document SocketWrapper(String serverUrl,String postData,HttpServletRequest request,HttpServletResponse response) {
		

		HashMap<String,String> cookie = new HashMap<String,String>();
		
		if(request.getSession().getAttribute("cookie")!=null){
			cookie = (HashMap)request.getSession().getAttribute("cookie");
		}


		Document docResp = null;
		if(serverUrl.equals(""))
			return null;
		

		// Every action= becomes serveraction=, and the second replace undoes the doubled prefix
		// where the input already said serveraction=; for example serveraction=x first becomes
		// serverserveraction=x, then serveraction=x again.
		postData = postData.replaceAll("action=", "serveraction=");
		postData = postData.replaceAll("serverserveraction=", "serveraction=");
		
		serverUrl = serverUrl.trim();
		
		System.out.println("URL:" + serverUrl);
		System.out.println("POST:" + postData);
		
		HttpClient httpClient = new HttpClient();

		PostMethod postHC = new PostMethod(serverUrl);

		// 編碼

		httpClient.getParams().setParameter("http.protocol.content-charset",
				"UTF-8");
		postHC.getParams().setHttpElementCharset("UTF-8");
		
		// 实际客户端IP
		
		String clientIP = "0.0.0.0";
		
		if(request.getRemoteAddr()!=null)
			clientIP = request.getRemoteAddr();
				
		postHC.setRequestHeader("X-WAP-ClientIP", clientIP.toString());

		// Cookie
		
	
		
		StringBuilder cookieValue = new StringBuilder();
		
		// Builds name=value; pairs from the session map, so a map holding a=1 sends "a=1; ".
		for(String key:cookie.keySet()){
			cookieValue.append(key);
			cookieValue.append("=");
			cookieValue.append(cookie.get(key));
			cookieValue.append("; ");
		}
		
		System.out.println("SEND COOKIE:"+cookie.keySet());
		
		postHC.setRequestHeader("Cookie", cookieValue.toString());
		
		

		if (postData != null && !postData.equals("")) {
						

			HashMap<String, String> argv = new HashMap<String, String>();

			

			// Splits on & and then on the first =, so values may contain =. Parts without = are
			// dropped, and a later duplicate name overwrites an earlier one.
			String[] arrParams = postData.split("&");

			for (int i = 0; i < arrParams.length; i++) {
				if (arrParams[i] != null && !arrParams[i].equals("")
						&& arrParams[i].indexOf("=") > -1) {
					String[] nameValue = arrParams[i].split("=", 2);
					if (nameValue.length > 1)
						argv.put(nameValue[0], nameValue[1]);
					else
						argv.put(nameValue[0], "");
				}
			}

			 
			
			
			
			
			if(argv!=null){
				NameValuePair[] nameValuePair = new NameValuePair[argv.size()];
				int i =0;
				for (String key : argv.keySet()) {
					// Each value passes through URLEscape.URLEncode, HttpHelper.decode and
					// URLEscape.URLDecode in that order before it joins the request body.
					nameValuePair[i] = new NameValuePair(key, URLEscape.URLDecode(HttpHelper.decode(URLEscape.URLEncode(argv.get(key)))));
					i++;
				}


				postHC.setRequestBody(nameValuePair);
			
			}
			
		}

		try {
			int statusCode = httpClient.executeMethod(postHC);

			if (statusCode == 200) {
				
				

				

				Header[] headers = postHC.getResponseHeaders();
				
				//取得cookie
				for(Header header:headers){
					
					// Headers other than Set-Cookie that have several elements are checked element
					// by element; all others, Set-Cookie included, are checked whole. checkCookie
					// acts only on entries named Set-Cookie.
					if(header.getElements().length>1&&!header.getName().equals("Set-Cookie")){
						for(HeaderElement element:header.getElements()){
							checkCookie(element,cookie);
							
						}
					}else{
						checkCookie(header,cookie);
					}
					
					
				}
				
				// The updated map is stored back so the next call sends the new cookies.
				request.getSession().setAttribute("cookie", cookie);
				
				

				InputStream inStream = postHC.getResponseBodyAsStream();
				

				// The body is parsed only when the response header yesun equals msc; a parse error
				// is ignored and leads to the fallback document.
				if(postHC.getResponseHeader("yesun")!=null&&postHC.getResponseHeader("yesun").getValue().equals("msc")){
					try {
						docResp = XmlHelper.openXmlDocument(inStream);

					} catch (Exception e) {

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
	
	private void checkCookie(NameValuePair entry,HashMap cookie) {
		// Keeps the text before the first ; and splits it on =. A value of deleted, or no value at
		// all, removes the cookie; otherwise the cookie is stored. For example "sid=abc; path=/"
		// stores sid=abc, and "sid=deleted" removes sid.
		if(entry.getName().equals("Set-Cookie")){
			String value = entry.getValue();
			if(value.indexOf(";")>0)
				value = value.substring(0,value.indexOf(";"));
			String[] cookieNameValuePair = value.split("=");
			if(cookieNameValuePair.length>1){
				if(cookieNameValuePair[1].equals("deleted"))
					cookie.remove(cookieNameValuePair[0]);
				else{
					System.out.println(cookieNameValuePair[0]+"===COOKIE====");
					cookie.put(cookieNameValuePair[0], cookieNameValuePair[1]);
				}
			}
			else{
				cookie.remove(cookieNameValuePair[0]);	
			}
		}
		
	}
	
	/**
	 * Sets UTF-8 and prints the serialised document; the encoding takes effect only if the
	 * response writer has not been obtained before this call.
	 */
	public static void ResponseDocument(Document doc,HttpServletResponse response) throws IOException{
		
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();		
		out.println(doc.asXML());
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
		
	}

}
