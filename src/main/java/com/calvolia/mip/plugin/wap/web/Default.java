/*
 * Serves WAP pages by building or fetching msc XML documents, rewriting them and turning them into
 * WML or XHTML through XSLT stylesheets under the web app's wap folder. index must run first in a
 * session: through BeforeRequest it sets wapRoot and the session attributes defaulturl, appid,
 * appfolder and xhtml that the other actions read. getXml, submit, login and the Load* actions
 * load a document from the app folder or post to the backend through postDataAndGetResponseXml,
 * then hand it to parserXml. parserXml rewrites dates, links, radios, checkboxes and selects
 * before transforming and writing the page. State shared between requests lives in the HTTP
 * session (cookie map, urlStack, cached documents such as objXml, xml, contact, imageview), while
 * wapRoot and appfolder are plain fields on the controller instance.
 */
package com.calvolia.mip.plugin.wap.web;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.framework.web.BaseActionController;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipWapPushUrl;
import com.calvolia.mip.plugin.wap.util.LocaleUtils;
import com.calvolia.mip.plugin.wap.util.URLEscape;
import com.calvolia.mip.plugin.wap.util.WapUtils;
import com.calvolia.mip.service.impl.MipWapPushUrlServiceImpl;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.HttpHelper;
import com.calvolia.mip.util.TransferUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.springframework.beans.BeansException;

public class Default extends BaseActionController {

	/**
	 * Relative app path such as "app" + separator + appid, or "" when the app list is shown; index
	 * copies it into the session attribute appfolder, which the other methods read instead of this
	 * field.
	 */
	public String appfolder = "";
	/**
	 * Absolute real path of the web app's wap folder plus a trailing separator; BeforeRequest sets
	 * it, so it stays "" until index has run at least once on this controller instance.
	 */
	public String wapRoot = "";
	public Document transferReturnXml = DocumentHelper.createDocument();

	/**
	 * Entry action: it settles the WAP version, reads backend URLs once per session, resolves
	 * which app to open, and renders either an app list or the app's login or home page.
	 */
	public void index(HttpServletRequest request, HttpServletResponse response) {
		// BeforeRequest returns false only after it has redirected a request that carried no
		// session id, so nothing more may be written to this response.
		boolean returnValue = BeforeRequest(request, response);
		if(!returnValue) return;
		boolean enableXhtml = false;
	    String accept = request.getHeader("accept");
	    if(accept.toLowerCase().indexOf("xhtml")>0) {
	    	enableXhtml = true;
	    }
	    enableXhtml = false;
	    // Only the wap parameter decides the markup kept in the session: a value containing "2"
	    // selects XHTML, otherwise one containing "1" selects WML. For example wap=12 contains
	    // "2", and that test runs first, so XHTML wins.
	    String wapVer = request.getParameter("wap");
	    if(wapVer!=null) {
	    	if(wapVer.indexOf("2")>-1) {
	    		enableXhtml = true;
	    	}else if(wapVer.indexOf("1")>-1) {
	    		enableXhtml = false;
	    	} 
	    }
	    // Stored as a Boolean; parserMsc2Xml reads it back with toString().trim() and compares it
	    // with "true".
	    request.getSession().setAttribute("xhtml", enableXhtml);
		// wap.properties is read only when the session has no defaulturl yet, so changes to that
		// file affect only sessions that start afterwards.
		if(request.getSession().getAttribute("defaulturl")==null) {
			Properties p = new Properties();
			String defaulturl = "http://localhost/socketwrapper.do";
			String msc3socketurl = "http://localhost/http.do";
			try {
				// The file is loaded from the classpath root through the class loader of
				// Constants. If the resource is absent, the stream wraps null and load fails with
				// an IOException, which leaves the localhost defaults in place.
				InputStream in = new BufferedInputStream(Constants.class.getClassLoader().getResourceAsStream("wap.properties"));
				p.load(in);
				in.close();
				defaulturl = p.getProperty("defaulturl");
				msc3socketurl = p.getProperty("msc3socketurl");
				log.debug("defaulturl: " + defaulturl);
				log.debug("msc3socketurl: " + msc3socketurl);
			} catch (FileNotFoundException e) {
				log.debug(LocaleUtils.mdp_Resources_19);
			} catch (IOException e) {
				log.debug(LocaleUtils.mdp_Resources_20);
			}
			// defaulturl is the backend endpoint that postDataAndGetResponseXml, RequestFile,
			// ImageView and the mail and file actions post to; msc3socketurl is kept alongside it.
			request.getSession().setAttribute("defaulturl", defaulturl);
			request.getSession().setAttribute("msc3socketurl", msc3socketurl);
		}
		// App id resolution order: the session value first, then a non-empty appid request
		// parameter overrides it, and the literal "all" clears both so that the app list is built.
		String appid = "";
		if(request.getSession().getAttribute("appid")!=null) {
			appid = request.getSession().getAttribute("appid").toString();
			appfolder = "app"+File.separatorChar+appid;
		}
		if(StringUtils.isNotEmpty(request.getParameter("appid"))) {
			appid = request.getParameter("appid");
			appfolder = "app"+File.separatorChar+appid;
		}
		if(appid.equals("all")) {
			appid = "";
			appfolder = "";
		}
		// With no app chosen, each subfolder of wap/app whose name contains no dot becomes a list
		// item linking to default.do?appid=<folder>. Its caption is appname, a space and appver,
		// read from that folder's global.xml.
		if(StringUtils.isEmpty(appid)) {
			int appCount = 0;
			Document docApplist =  DocumentHelper.createDocument();
			Element elemMsc = docApplist.addElement("msc");
			elemMsc.addAttribute("type", "list");
			elemMsc.addAttribute("title", LocaleUtils.mdp_Resources_21);
			elemMsc.addAttribute("statusbar_caption", LocaleUtils.mdp_Resources_22);	
			elemMsc.addAttribute("isneedback", "false");		
			Element elmeBody = elemMsc.addElement("body");			
			File dir = new File(wapRoot +"app");
			  File[] files = dir.listFiles();
			  for (File file : files) {
			   if (file.isDirectory() && file.getName().indexOf(".")==-1) {			    
			    appfolder = "app"+File.separatorChar+file.getName();
			    appid = file.getName();
			    String caption = "";
			    Document docGlobal = WapParser.GetXml(wapRoot + appfolder+ File.separatorChar + "global.xml");
			    caption = docGlobal.getRootElement().attributeValue("appname") + " " + docGlobal.getRootElement().attributeValue("appver");
			    elmeBody.addElement("item").addAttribute("caption", caption).addAttribute("href", "default.do?appid="+appid);
			    appCount = appCount + 1;
			   }
			  }
			  // The list is shown only for two or more apps. With exactly one, the loop has left
			  // appid and appfolder pointing at it, so control falls through and opens it
			  // directly. For example folders "crm" and "old.bak" count as one app, and crm opens
			  // at once.
			  if(appCount > 1) {
				  // The session receives the last listed folder, so that parserMsc2Xml finds an
				  // appfolder and does not call index again while rendering the list.
				  request.getSession().setAttribute("appid", appid);
				  request.getSession().setAttribute("appfolder", appfolder);
				  parserXml(docApplist,request,response);
				  return;
			  }
		} else {
			// A chosen app always rebuilds appfolder from the id, whichever source supplied it.
			appfolder ="app"+File.separatorChar+appid;
		}
		request.getSession().setAttribute("appid", appid);		
		request.getSession().setAttribute("appfolder", appfolder);
		// The app's global.xml picks the start page: a /msc/login element wins, then /msc/home,
		// and otherwise a built-in message form assembled from locale strings is shown.
		Document docGlobal = WapParser.GetXml(wapRoot + appfolder+ File.separatorChar + "global.xml");
		if(docGlobal!=null) {
			Element elemHome = (Element)docGlobal.selectSingleNode("/msc/home");
			if(elemHome!=null) {
				// The home href is kept in the session; login reads it back to open the home page
				// after a successful sign-in.
				request.getSession().setAttribute("home", elemHome.attributeValue("href"));	
			}				
			Element elemLogin = (Element)docGlobal.selectSingleNode("/msc/login");
			if(elemLogin!=null) {
				Document objXml = WapParser.GetXml(wapRoot + appfolder+ File.separatorChar + elemLogin.attributeValue("href"));
				parserXml(objXml,request,response);
			} else if(elemHome!=null) {
				Document objXml = WapParser.GetXml(wapRoot + appfolder+ File.separatorChar + elemHome.attributeValue("href"));
				parserXml(objXml,request,response);
			} else {
				try {
					// The fallback page is built by string concatenation of locale resources; a
					// parse failure is only printed and leaves the response empty.
					Document objXml = DocumentHelper.parseText("<msc type='form' title='"+LocaleUtils.mdp_Resources_23+"'><body>"+LocaleUtils.mdp_Resources_24+"</body></msc>");
					parserXml(objXml,request,response);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				Document objXml = DocumentHelper.parseText("<msc type='form' title='"+LocaleUtils.mdp_Resources_23+"'><body>"+LocaleUtils.mdp_Resources_24+"</body></msc>");
				parserXml(objXml,request,response);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
	}
	
   /**
    * When the client sent no session id, this creates a session and redirects to the same URI and
    * query passed through encodeURL, which can add the session id for clients without cookies. It
    * returns false in that case; on an IOException it carries on as if a session existed.
    */
   private boolean BeforeRequest(HttpServletRequest request, HttpServletResponse response) {
	   if(request.getRequestedSessionId()==null) {
		   request.getSession();
		   String encodeUrl="";
		   if(request.getQueryString()!=null) {
			   encodeUrl = response.encodeURL(request.getRequestURI()+"?"+request.getQueryString());
		   } else {
			   encodeUrl = response.encodeURL(request.getRequestURI()); 
		   }		   
		   try {
			   	response.sendRedirect(encodeUrl);
			   	return false;
			} catch (IOException e) {
				e.printStackTrace();
			}
	   }
	   // The stored credentials are cleared on every call, so every visit to index logs the user
	   // out; the mail, file and calendar actions then redirect to default.do until login runs
	   // again.
	   request.getSession().setAttribute("username",null);
	   request.getSession().setAttribute("password",null);
	   // The p parameter is kept for login, which looks it up as a push URL record once the user
	   // has signed in.
	   if(StringUtils.isNotEmpty(request.getParameter("p"))) {
		   request.getSession().setAttribute("p", request.getParameter("p"));
	   }
	   // wapRoot is recomputed on every call from the servlet context's real path of "wap", with a
	   // separator appended so that later code can concatenate relative paths directly.
	   wapRoot = getServletContext().getRealPath("wap")+File.separatorChar;
	   return true;
   }
   
	/**
	 * Single rendering entry point: every action that produces a document calls this, and it
	 * passes the work on to parserMsc2Xml.
	 */
	public void parserXml(Document objXml,HttpServletRequest request,HttpServletResponse response) {
		this.parserMsc2Xml(objXml, request, response);
	}

	
	/**
	 * Rendering pipeline: it annotates the msc root, substitutes the username, rewrites form
	 * content (tables, attachments, image lists, dates, escaped links), and then either transforms
	 * the document with wap2.0.xsl or first converts radios and checkboxes to selects, fills
	 * default option values and transforms it with wap1.1.xsl with randomised field names. Any
	 * exception produces an error page instead.
	 */
	public void parserMsc2Xml(Document objXml,HttpServletRequest request,HttpServletResponse response) {
		List list = null;
		try {
			Element mscElement = (Element)objXml.selectSingleNode("/msc");
			if(mscElement!=null) {
				// Without an appfolder in the session, index runs first; index renders its own
				// page through parserXml, so the document passed in here is dropped.
				if(request.getSession().getAttribute("appfolder")==null) {
					this.index(request, response);
					return;
				}		
				// appfolder is written on the root with forward slashes so the stylesheets see the
				// same separator on every platform.
				mscElement.addAttribute("appfolder", request.getSession().getAttribute("appfolder").toString().replace('\\', '/'));
				String action =mscElement.attributeValue("action");
				// Every msc that has an action gets enableReferer="true", except actions starting
				// with the workflow next-flow prefix.
				if(action!=null && !action.startsWith("?action=workflowFileGoNextFlow@mipfile"))  mscElement.addAttribute("enableReferer", "true");
				if(request.getSession().getAttribute("UA")!=null && !request.getSession().getAttribute("UA").equals("")) {
					mscElement.addAttribute("UA", request.getSession().getAttribute("UA").toString());
				}
			}
			// Xml内容替换
			String stringXml = objXml.asXML();
			// 用户名替换
			if(request.getSession().getAttribute("username")!=null) {				
				// Every %username% placeholder anywhere in the serialized XML is replaced with the
				// session username before the text is parsed again.
				stringXml = stringXml.replaceAll("%username%", request.getSession().getAttribute("username").toString());
			}
						
			// The document is reparsed so that all later XPath queries see the substituted text.
			objXml = DocumentHelper.parseText(stringXml);
			// 元素及其属性设置			
			String stylesheet = "";
			Element objNode = (Element) objXml.selectSingleNode("/msc");
			if (objNode != null) {
				// A root without a type attribute throws a NullPointerException here, and the
				// outer catch turns it into the error page.
				if(objNode.attributeValue("type").equals("login")){					
					objNode.addAttribute("isneedback", "false");
				} else {
					objNode.addAttribute("isneedback", "true");
				}
				// For returnmsg and servermsg, a nextaction containing "redirect" posts the text
				// between the first "?" and the first ")" to defaulturl and renders that reply
				// instead. For example "redirect(?action=list@mail)" posts "action=list@mail",
				// which becomes "serveraction=list@mail" unless defaulturl ends with http.do.
				if (objNode.attributeValue("type").equals("returnmsg") || objNode.attributeValue("type").equals("servermsg")) {
					objNode.addAttribute("title", LocaleUtils.mdp_Resources_28);
					// The path starts with /, so it is evaluated from the document root rather
					// than from objNode.
					Element elemMsg =  (Element)objNode.selectSingleNode("/msc/msg");
					String nextaction ="";
					if(elemMsg.attributeValue("nextaction")!=null) {
						nextaction =	elemMsg.attributeValue("nextaction");
					}	
					if(nextaction.indexOf("redirect")>-1) {
						log.debug("redirect...");
						String url =nextaction.substring(nextaction.indexOf("?")+1, nextaction.indexOf(")"));
						objXml = postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),url,request,response);
						parserXml(objXml,request,response);
						return;
					}
				}
				
				// Each table in a form is rebuilt from pipe-separated text: table tags and CDATA
				// markers are stripped, the remaining text is split into rows on newlines and into
				// cells on "|". For example "|a|b|" splits into "", "a", "b"; the empty first
				// piece is skipped, which gives two td cells.
				if (objNode.attributeValue("type").equals("form")) {
					list = objXml.selectNodes("//*[name()='table']");
					if (list!=null && list.size()>0) {
						for(int i=0;i<list.size();i++){
							Element element = (Element)list.get(i);
							String tableContent = element.asXML();
							tableContent = tableContent.replaceAll("(<table)([^>]*)(>)", "");
							tableContent = tableContent.replaceAll("</table>", "");
							tableContent = tableContent.replaceAll("<!\\[CDATA\\[", "");
							tableContent = tableContent.replaceAll("\\]\\]>", "");
							// An empty table is detached from its parent, but the loop still goes
							// on to clear and rebuild the detached element.
							if( tableContent == null || tableContent.equals("")) {
								element.getParent().remove(element);
							}
							element.setText("");
							List listChild = element.content();
							for(int k=0; k<listChild.size(); k++){								
								 element.remove((Node) listChild.get(k));
							}
							// Rows that are empty or a single tab are skipped, so blank lines left
							// by the removed tags do not produce empty tr elements.
							String[] rows = tableContent.split("\n");
							for(int j=0;j<rows.length;j++) {
								if(!rows[j].equals("") && !rows[j].equals("\t")) {
									Element elementTr = element.addElement("tr");
									String[] cols = rows[j].split("\\|");
									for(int k=0;k<cols.length;k++) {
										if(!cols[k].equals("|") && !cols[k].equals("\t") && !(k==0 && cols[k].equals(""))) {
											// Each cell is parsed as an XML fragment wrapped in
											// td, so markup inside a cell survives. A cell with
											// unbalanced markup throws a DocumentException that
											// reaches the outer catch.
											Document docTd = DocumentHelper.parseText("<td>" + cols[k] + "</td>");												
											elementTr.appendContent(docTd);
										}
									}								
								}								
							}							
						}
					}
				}
				
				// For mail content, the attachment element is replaced by a fileset named
				// attachment with fixed flag attributes, one fileset item per attachment item, so
				// the fileset markup of the stylesheets renders it.
				if (objNode.attributeValue("type").equals("mailcontent")) {
					// 将邮件中的附件转成文件集合
					Element elemAtt = (Element) objXml.selectSingleNode("//*[name()='attachment']");
					if (elemAtt != null) {
						// The expression begins with //, so it is evaluated from the document root
						// and not only beneath the attachment element.
						list = elemAtt.selectNodes("//item");
						Element elemFileset = elemAtt.getParent().addElement("fileset");
						elemFileset.addAttribute("name", "attachment");
						elemFileset.addAttribute("caption", LocaleUtils.mdp_Resources_25);
						elemFileset.addAttribute("ljsc", "true");
						elemFileset.addAttribute("ipc", "false");
						elemFileset.addAttribute("er", "false");
						elemFileset.addAttribute("ed", "false");
						elemFileset.addAttribute("eu", "false");
						elemFileset.addAttribute("ecnf", "false");
						elemFileset.addAttribute("cp", "/");
						for (int i = 0; i < list.size(); i++) {
							Element sourceItem = ((Element) list.get(i));
							Element elemItem = elemFileset.addElement("item");
							elemItem.addAttribute("text", sourceItem.attributeValue("caption"));
							elemItem.addAttribute("href", sourceItem.attributeValue("href"));
							// ft is the text after the last dot when the caption has a dot after
							// its first character, otherwise "file". For example "report.v2.pdf"
							// gives "pdf", while ".profile" has its dot at position 0 and gives
							// "file".
							elemItem.addAttribute("ft", sourceItem.attributeValue("caption").indexOf(".") > 0? sourceItem.attributeValue("caption").substring(sourceItem.attributeValue("caption").lastIndexOf(".")+1):"file");
							// size is in bytes and is shown as whole kilobytes by integer
							// division, so "2047" becomes "1". A missing or non-numeric size
							// throws and reaches the error page.
							elemItem.addAttribute("size", Integer.parseInt(sourceItem.attributeValue("size")) / 1024 + "");
							// lm is the server's current time in the default locale format, not a
							// time taken from the mail.
							elemItem.addAttribute("lm", Calendar.getInstance().getTime().toLocaleString());
						}
						elemAtt.getParent().remove(elemAtt);
					}
				}
				
				// On the first arrival of an image view, with no img already selected, an
				// unmodified clone is stored in the session before the first img is marked.
				// ImageView later steps through that clone by position.
				List imgList = objXml.selectNodes("/msc/body/img[@selected='selected']");
				if (objNode.attributeValue("type").equals("imageview")) {
					if (imgList == null ||  imgList.size() == 0) {
						request.getSession().setAttribute("imageview", objXml.clone());
						Element element = (Element)objXml.selectSingleNode("/msc/body/img[1]");
						if(element!=null) {							
							element.addAttribute("selected", "selected");							
						}
					}
				}
				// These patterns do not pad with zeros, so for example March 5th prints as
				// yyyy-3-5 and five past nine as 9:5:s.
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-M-d");
				SimpleDateFormat sdfTime = new SimpleDateFormat("H:m:s");
				SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-M-d H:m:s");
				
				Element elem = null;
				
				// date, time and date_time objects whose value is missing or empty are filled with
				// the current server time in the matching format.
				list = objXml.selectNodes("//object[@type='date' and (not(@value) or @value='')]");
				Iterator dateIter = list.iterator();
				while(dateIter.hasNext()){
					elem = null;
					elem = (Element)dateIter.next();
					elem.addAttribute("value", sdfDate.format(new Date()));
				}
				
				list = objXml.selectNodes("//object[@type='time' and (not(@value) or @value='')]");
				Iterator timeIter = list.iterator();
				while(timeIter.hasNext()){
					elem = null;
					elem = (Element)timeIter.next();
					elem.addAttribute("value", sdfTime.format(new Date()));
				}
				
				list = objXml.selectNodes("//object[@type='date_time' and (not(@value) or @value='')]");
				Iterator dateTimeIter = list.iterator();
				while(dateTimeIter.hasNext()){
					elem = null;
					elem = (Element)dateTimeIter.next();
					elem.addAttribute("value", sdfDateTime.format(new Date()));
				}
				
				list = null;
				elem = null;
				String dateType = "";
				String dateValue = "";
				String dateTmp = "";
				String dateTmp2 = "";
				// Every date, time and date_time value is normalised by parsing each numeric part
				// as an int and printing it again, which drops leading zeros: yyyy-03-05 becomes
				// yyyy-3-5 and 09:05:00 becomes 9:5:0. A missing value or a missing separator
				// throws and reaches the error page.
				list = objXml.selectNodes("//object[@type = 'date' or @type = 'date_time' or @type = 'time']");
				Iterator dateValueIter = list.iterator();
				while(dateValueIter.hasNext()){
					elem = (Element)dateValueIter.next();
					if(elem!=null){
						dateType =  elem.attributeValue("type");
						dateValue = "";
						dateValue = elem.attributeValue("value");
						if(dateType.equalsIgnoreCase("date")){ 
							dateValue = String.valueOf(
										String.valueOf(Integer.parseInt(dateValue.substring(0,dateValue.indexOf("-")))))
										+ "-"
										+ String.valueOf(Integer.parseInt(dateValue.substring(dateValue.indexOf("-")+1,dateValue.lastIndexOf("-"))))
										+ "-"
										+ String.valueOf(Integer.parseInt(dateValue.substring(dateValue.lastIndexOf("-")+1)))
										;
							elem.addAttribute("value", dateValue);
						}
						
						if(dateType.equalsIgnoreCase("time")) {
							dateValue = String.valueOf(
										String.valueOf(Integer.parseInt(dateValue.substring(0,dateValue.indexOf(":")))))
										+ ":"
										+ String.valueOf(Integer.parseInt(dateValue.substring(dateValue.indexOf(":")+1,dateValue.lastIndexOf(":"))))
										+ ":"
										+ String.valueOf(Integer.parseInt(dateValue.substring(dateValue.lastIndexOf(":")+1)))
										;
							elem.addAttribute("value", dateValue);
						}
						
						// date_time is split at the first space; the date part is then handled
						// like a date and the remainder like a time.
						if(dateType.equalsIgnoreCase("date_time")){ 
							dateTmp = dateValue.substring(0,dateValue.indexOf(" "));
							dateTmp2 = dateValue.substring(dateValue.indexOf(" ")+1);
							
							dateTmp = String.valueOf(
							String.valueOf(Integer.parseInt(dateTmp.substring(0,dateTmp.indexOf("-")))))
							+ "-"
							+ String.valueOf(Integer.parseInt(dateTmp.substring(dateTmp.indexOf("-")+1,dateTmp.lastIndexOf("-"))))
							+ "-"
							+ String.valueOf(Integer.parseInt(dateTmp.substring(dateTmp.lastIndexOf("-")+1)))
							;
							
							dateTmp2 = String.valueOf(
							String.valueOf(Integer.parseInt(dateTmp2.substring(0,dateTmp2.indexOf(":")))))
							+ ":"
							+ String.valueOf(Integer.parseInt(dateTmp2.substring(dateTmp2.indexOf(":")+1,dateTmp2.lastIndexOf(":"))))
							+ ":"
							+ String.valueOf(Integer.parseInt(dateTmp2.substring(dateTmp2.lastIndexOf(":")+1)))
							;
							elem.addAttribute("value", dateTmp + " " + dateTmp2);
						}
					}
				}
				
				list = objXml.selectNodes("//*[name()='a' or name()='go']/@href");
				Iterator linkHrefIter = list.iterator();
				while(linkHrefIter.hasNext()){
					Attribute attribute = (Attribute)linkHrefIter.next();
					String serverurl = attribute.getValue();
					if(!serverurl.startsWith("http://") && !serverurl.startsWith("default.do") && !serverurl.startsWith("tel:") && !serverurl.startsWith("mailto:")){
						String tmp = "";
						if(serverurl.startsWith("file://")){
							tmp = serverurl.substring(0,7);
							serverurl = serverurl.substring(7);   
						}
						if(serverurl.startsWith("file:")){
							tmp = serverurl.substring(0,5);
							serverurl = serverurl.substring(5);   
						}
						serverurl = URLEscape.URLEncode(serverurl);
						attribute.setValue(tmp + serverurl);
					}
				}
				// The same prefix rule is applied to input, img, item and option hrefs and to item
				// childurl values; img src values below are escaped regardless of prefix.
				list = objXml.selectNodes("//*[name()='input']/@href");
				Iterator inputHrefIter = list.iterator();
				while(inputHrefIter.hasNext()){
					Attribute attribute = (Attribute)inputHrefIter.next();
					String serverurl = attribute.getValue();
					if(!serverurl.startsWith("http://") && !serverurl.startsWith("default.do") && !serverurl.startsWith("tel:") && !serverurl.startsWith("mailto:")){
						serverurl = URLEscape.URLEncode(serverurl);
						attribute.setValue(serverurl);
					}
				}
				
				list = objXml.selectNodes("//*[name()='img']/@href");
				Iterator imgHrefIter = list.iterator();
				while(imgHrefIter.hasNext()){
					Attribute attribute = (Attribute)imgHrefIter.next();
					String serverurl = attribute.getValue();
					if(!serverurl.startsWith("http://") && !serverurl.startsWith("default.do") && !serverurl.startsWith("tel:") && !serverurl.startsWith("mailto:")){
						serverurl = URLEscape.URLEncode(serverurl);
						attribute.setValue(serverurl);
					}
				}
				
				list = objXml.selectNodes("//*[name()='item']/@href");
				Iterator itemHrefIter = list.iterator();
				while(itemHrefIter.hasNext()){
					Attribute attribute = (Attribute)itemHrefIter.next();
					String serverurl = attribute.getValue();
					if(!serverurl.startsWith("http://")&& !serverurl.startsWith("default.do") && !serverurl.startsWith("tel:") && !serverurl.startsWith("mailto:")){
						serverurl = URLEscape.URLEncode(serverurl);
						attribute.setValue(serverurl);
					}
				}
				
				list = objXml.selectNodes("//*[name()='img']/@src");
				Iterator imgSrcIter = list.iterator();
				while(imgSrcIter.hasNext()){
					Attribute attribute = (Attribute)imgSrcIter.next();
					String serverurl =attribute.getValue();
					serverurl = URLEscape.URLEncode(serverurl);
					attribute.setValue(serverurl);
				}
				
				list = objXml.selectNodes("//*[name()='option']/@href");
				Iterator optionHrefIter = list.iterator();
				while(optionHrefIter.hasNext()){
					Attribute attribute = (Attribute)optionHrefIter.next();
					String serverurl =attribute.getValue();				
					if(!serverurl.startsWith("http://")&& !serverurl.startsWith("default.do") && !serverurl.startsWith("tel:") && !serverurl.startsWith("mailto:")){
						serverurl = URLEscape.URLEncode(serverurl);
						attribute.setValue(serverurl);
					}
				}
				
				list = objXml.selectNodes("//*[name()='item']/@childurl");
				Iterator itemChildUrlIter = list.iterator();
				while(itemChildUrlIter.hasNext()){
					Attribute attribute = (Attribute)itemChildUrlIter.next();
					String serverurl = attribute.getValue();					
					if(!serverurl.startsWith("http://") && !serverurl.startsWith("default.do") && !serverurl.startsWith("tel:") && !serverurl.startsWith("mailto:")){
						serverurl = URLEscape.URLEncode(serverurl);
						attribute.setValue(serverurl);
					}
				}
				
				list = objXml.selectNodes("//*[name()='msc']/@action");
				Iterator mscActionIter = list.iterator();
				while(mscActionIter.hasNext()){
					Attribute attribute = (Attribute)mscActionIter.next();
					String serverurl = attribute.getValue();
					if(!serverurl.startsWith("default.do") && !serverurl.startsWith("tel:")){
						serverurl = URLEscape.URLEncode(serverurl);
						attribute.setValue(serverurl);
					}
				}
				
				// The union covers hrefs and values of inputs inside objects and of submit and
				// button inputs; each one not starting with default.do or tel: is escaped.
				list = objXml.selectNodes("//object/input/@href | //object/input/@value | //input[@type='submit' or @type='button']/@value | //input[@type='submit' or @type='button']/@href");
				Iterator submitIter = list.iterator();
				while(submitIter.hasNext()){
					Attribute attribute = (Attribute)submitIter.next();
					String serverurl = attribute.getValue();
					if(!serverurl.startsWith("default.do") && !serverurl.startsWith("tel:")){
						serverurl = URLEscape.URLEncode(serverurl);
						attribute.setValue(serverurl);
					}
				}
				// In WML a "$" starts a variable reference and "$$" stands for a literal dollar,
				// so dollars in every input value and in every name attribute are doubled before
				// transformation.
				list = objXml.selectNodes("//*[name()='input']/@value");
				Iterator inputValueIter = list.iterator();
				while(inputValueIter.hasNext()){
					Attribute attribute = (Attribute)inputValueIter.next();
					String serverurl = attribute.getValue();
					serverurl = serverurl.replace("$", "$$");
					attribute.setValue(serverurl);
				}
				
				list = objXml.selectNodes("//@*[name()='name']");
				Iterator nameIter = list.iterator();
				while(nameIter.hasNext()){
					Attribute attribute = (Attribute)nameIter.next();
					String serverurl = attribute.getValue();
					serverurl = serverurl.replace("$", "$$");
					attribute.setValue(serverurl);
				}
				
				boolean isMsc3 = false;
				if(TransferUtil.getMscVersion(objXml).equals(Constants.OUTPUT_TYPE_MSC3)) {
					isMsc3 = true;
				}
				
				// Only the string "true" in the xhtml session attribute selects the XHTML
				// stylesheet; that path skips the radio, checkbox and select conversions and the
				// field renaming done for WML.
				String isXhtml = "false";
				if(request.getSession().getAttribute("xhtml")!=null) {
					isXhtml = request.getSession().getAttribute("xhtml").toString().trim();
				}
				if(isXhtml.equals("true")) {
					stylesheet = wapRoot + "xslt"+File.separatorChar+"wap2.0.xsl";
					Document objXmlOutput = null;
					objXmlOutput = WapParser.ParseXmlByXsltForMSC(objXml, stylesheet);
					// URLs in the transformed output go through encodeURL so that session ids are
					// rewritten into the markup the device finally receives.
					list = objXmlOutput.selectNodes("//*[name()='form']/@action");
					Iterator formActionIter = list.iterator();
					while(formActionIter.hasNext()){
						Attribute attribute = (Attribute)formActionIter.next();
						attribute.setValue(response.encodeURL(attribute.getValue()));
					}
					
					list = objXmlOutput.selectNodes("//*[name()='a' or name()='go']/@href");
					Iterator linkIter = list.iterator();
					while(linkIter.hasNext()){
						Attribute attribute = (Attribute)linkIter.next();
						attribute.setValue(response.encodeURL(attribute.getValue()));
					}
					list = objXmlOutput.selectNodes("//*[name()='option']/@onpick");
					Iterator onpickIter = list.iterator();
					while(onpickIter.hasNext()){
						Attribute attribute = (Attribute)onpickIter.next();
						attribute.setValue(response.encodeURL(attribute.getValue()));
					}
					// 替换img
					list = objXmlOutput.selectNodes("//*[name()='img']/@src");
					Iterator imgSrcOutIter = list.iterator();
					while(imgSrcOutIter.hasNext()){
						Attribute attribute = (Attribute)imgSrcOutIter.next();
						attribute.setValue(attribute.getValue());
					}
					WapParser.OutPrintWAP20(objXmlOutput, response);
					return;
				}
				// 将Radio转成单选下列列表
				Hashtable<String, String> ht = new Hashtable<String, String>();
				List listRadio = objXml.selectNodes("//input[@type='radio']");
				for(int i=0;i<listRadio.size();i++){
					Element elemRadio = (Element)listRadio.get(i);
					String objName = elemRadio.attributeValue("name");
					String value = elemRadio.attributeValue("value");
					String caption = elemRadio.attributeValue("caption");
					if(caption == null) caption = "";
					boolean selected = false;
					// A radio counts as selected when checked is exactly "true" or when it has a
					// selected attribute with any value.
					if("true".equals(elemRadio.attributeValue("checked")) || elemRadio.attributeValue("selected")!=null) {
						selected = true;
					}
					if(!ht.containsKey(objName)){						
						Element elemSelect = DocumentHelper.createElement("select");
						elemSelect.addAttribute("name", objName);
						// The select goes into the first body in the document, or into the root
						// when there is none. If the radio is not a direct child of that element,
						// indexOf gives -1 and the select is never attached; later radios of that
						// name then find no select and are only removed.
						Element elemBbody = (Element)objXml.selectSingleNode("//body");
						if(elemBbody==null) {
							elemBbody = objXml.getRootElement();
						}
						List elements = elemBbody.content();
						// Since "and" binds tighter than "or", this matches every remaining
						// type='radio' input. It still finds the current radio because every radio
						// earlier in document order has already been removed by this loop.
						List listRadioByName = objXml.selectNodes("//input[@type='radio' or @type='Radio' and @name='" + objName + "']");
						int index = elements.indexOf(listRadioByName.get(0));
						if(index>-1) {
							elements.add(index, elemSelect);
							elemBbody.setContent(elements);
						}						
						Element elemOption = elemSelect.addElement("option");
						if(StringUtils.isEmpty(value)) {
							elemOption.addAttribute("value", "1");
						} else {
							elemOption.addAttribute("value", value);
						}
						elemOption.setText(caption);	
						if(selected) {
							elemOption.addAttribute("selected", "true");
						}						
						elemRadio.getParent().remove(elemRadio);
						ht.put(objName, objName);						
					} else {
						
						Element elemSelect = (Element)objXml.selectSingleNode("//select[@name='" + objName + "']");
						if(elemSelect!=null) {
							Element elemOption = elemSelect.addElement("option");
							if(StringUtils.isEmpty(value)) {
								elemOption.addAttribute("value", "1");
							} else {
								elemOption.addAttribute("value", value);
							}
							elemOption.setText(caption);	
							if(selected) {
								elemOption.addAttribute("selected", "true");
							}
						} 
						elemRadio.getParent().remove(elemRadio);
					}
				}
				
				
				// The 36 tokens are a to z followed by 1 to 9 and 0; a generated option value is
				// "default" + token + j/36. For example j=0 gives "defaulta0" and j=37 gives
				// arrChar[1]="b" and 37/36=1, so "defaultb1". The conditional index equals j % 36
				// in both branches.
				String[] arrChar = new String[36];
				String strChar = "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,1,2,3,4,5,6,7,8,9,0";
				arrChar = strChar.split(",");
				// 处理下列列表中value为空的option的状态
				List listSelect = objXml.selectNodes("//select");
				boolean isSetDefaultValue = false;
				if( listSelect!=null ){
					for(int i=0;i<listSelect.size();i++){
						Element element = (Element) listSelect.get(i);
						List listOption = ((Element)element).selectNodes("option");						
						for(int j=0;j<listOption.size();j++)
						{
							Element elemOption = (Element)listOption.get(j);
							if(elemOption.attributeValue("value") == null || elemOption.attributeValue("value").equals("")){
								isSetDefaultValue = true;
								elemOption.addAttribute("value", "default" + arrChar[j < 36 ? j:(j % 36)] + j/36);
								if(elemOption.attributeValue("selected") != null && (elemOption.attributeValue("selected").equals("true") || elemOption.attributeValue("selected").equals("selected")))
								{
									element.addAttribute("value", "default" + arrChar[j < 36 ? j:(j % 36)] + j/36);
								}
							}else
							{
								if(elemOption.attributeValue("selected") != null && (elemOption.attributeValue("selected").equals("true") || elemOption.attributeValue("selected").equals("selected")))
								{
									element.addAttribute("value", elemOption.attributeValue("value"));
								}
							}
						}
						if(isSetDefaultValue && (element.attributeValue("value") == null || element.attributeValue("value").equals("")))
						{
							Element elementTemp = (Element) listOption.get(0);
							element.addAttribute("value", elementTemp != null ? elementTemp.attributeValue("value") : "");
						}
					}
				}
				
				// multiselect objects get the same treatment for their item children, copying the
				// value of the selected item to the object.
				listSelect = objXml.selectNodes("//object[@type='multiselect']");
				isSetDefaultValue = false;
				if( listSelect!=null ){
					for(int i=0;i<listSelect.size();i++){
						Element element = (Element) listSelect.get(i);
						List listOption = ((Element)element).selectNodes("item");						
						for(int j=0;j<listOption.size();j++)
						{
							Element elemOption = (Element)listOption.get(j);
							if(elemOption.attributeValue("value") == null || elemOption.attributeValue("value").equals("")){
								isSetDefaultValue = true;
								elemOption.addAttribute("value", "default" + arrChar[j < 36 ? j:(j % 36)] + j/36);
								if(elemOption.attributeValue("selected") != null && (elemOption.attributeValue("selected").equals("true") || elemOption.attributeValue("selected").equals("selected")))
								{
									element.addAttribute("value", "default" + arrChar[j < 36 ? j:(j % 36)] + j/36);
								}
							}else
							{
								if(elemOption.attributeValue("selected") != null && (elemOption.attributeValue("selected").equals("true") || elemOption.attributeValue("selected").equals("selected")))
								{
									element.addAttribute("value", elemOption.attributeValue("value"));
								}
							}
						}
						if(isSetDefaultValue && element.attributeValue("value") != null)
						{
							element.attributeValue("value").equals("");
						}
					}
				}
				
				stringXml = objXml.asXML();
				// 将checkbox转成多选列表
				ht = new Hashtable<String, String>();
				listRadio = objXml.selectNodes("//input[@type='checkbox']");
				for(int i=0;i<listRadio.size();i++){
					Element elemRadio = (Element)listRadio.get(i);
					String objName = elemRadio.attributeValue("name");
					String value = elemRadio.attributeValue("value");
					String caption = elemRadio.attributeValue("caption");
					if(caption == null) caption = "";
					boolean selected = false;
					if("true".equals(elemRadio.attributeValue("checked")) || elemRadio.attributeValue("selected")!=null) {
						selected = true;
					}
					if(!ht.containsKey(objName)){						
						Element elemSelect = DocumentHelper.createElement("select");
						elemSelect.addAttribute("multiple", "true");
						elemSelect.addAttribute("name", objName);
						elemSelect.addAttribute("caption", caption);
						Element elemBbody = (Element)objXml.selectSingleNode("//body");
						if(elemBbody==null) {
							elemBbody = objXml.getRootElement();
						}
						List elements = elemBbody.content();
						// As with radios, "and" binds tighter than "or", so this picks the first
						// remaining checkbox of any name, which is the current one because earlier
						// checkboxes are already gone.
						List listRadioByName = objXml.selectNodes("//input[@type='checkbox' or @type='Checkbox' and @name='" + objName + "']");
						int index = elements.indexOf(listRadioByName.get(0));
						if(index>-1) {
							elements.add(index, elemSelect);
							elemBbody.setContent(elements);
						}
						Element elemOption = elemSelect.addElement("option");
						elemOption.addAttribute("value", "");
						elemOption.setText(LocaleUtils.mdp_Resources_13);	
						elemOption = elemSelect.addElement("option");
						if(StringUtils.isEmpty(value)) {
							elemOption.addAttribute("value", "1");
						} else {
							elemOption.addAttribute("value", value);
						}
						elemOption.setText(LocaleUtils.mdp_Resources_14);	
						if(selected) {
							elemOption.addAttribute("selected", "selected");
						}		
						elemRadio.getParent().remove(elemRadio);
						ht.put(objName, objName);						
					} else {
						
						Element elemSelect = (Element)objXml.selectSingleNode("//select[@name='" + objName + "']");
						if(elemSelect!=null) {
							Element elemOption = elemSelect.addElement("option");
							if(StringUtils.isEmpty(value)) {
								elemOption.addAttribute("value", "1");
							} else {
								elemOption.addAttribute("value", value);
							}
							elemOption.setText(caption);	
							if(selected) {
								elemOption.addAttribute("selected", "selected");
							}
						} 
						elemRadio.getParent().remove(elemRadio);
					}
				}

				// Second pass after the checkbox conversion: only options with no value attribute
				// at all get generated values, so the empty placeholder option added for
				// checkboxes keeps its "".
				listSelect = objXml.selectNodes("//select");
				isSetDefaultValue = false;
				if( listSelect!=null ){
					for(int i=0;i<listSelect.size();i++){
						Element element = (Element) listSelect.get(i);
						List listOption = ((Element)element).selectNodes("option");
						for(int j=0;j<listOption.size();j++)
						{
							Element elemOption = (Element)listOption.get(j);
							if(elemOption.attributeValue("value") == null){
								isSetDefaultValue = true;
								elemOption.addAttribute("value", "default" + arrChar[j < 36 ? j:(j % 36)] + j/36);
								if(elemOption.attributeValue("selected") != null && (elemOption.attributeValue("selected").equals("true") || elemOption.attributeValue("selected").equals("selected")))
								{
									element.addAttribute("value", "default" + arrChar[j < 36 ? j:(j % 36)] + j/36);
								}
							}else
							{
								if(elemOption.attributeValue("selected") != null && (elemOption.attributeValue("selected").equals("true") || elemOption.attributeValue("selected").equals("selected")))
								{
									element.addAttribute("value", elemOption.attributeValue("value"));
								}
							}
						}
						if(element.attributeValue("value") != null)
						{
							element.attributeValue("value").equals("");
						}
					}
				}
				
				listSelect = objXml.selectNodes("//object[@type='multiselect']");
				isSetDefaultValue = false;
				if( listSelect!=null ){
					for(int i=0;i<listSelect.size();i++){
						Element element = (Element) listSelect.get(i);
						List listOption = ((Element)element).selectNodes("item");						
						for(int j=0;j<listOption.size();j++)
						{
							Element elemOption = (Element)listOption.get(j);
							if(elemOption.attributeValue("value") == null){
								isSetDefaultValue = true;
								elemOption.addAttribute("value", "default" + arrChar[j < 36 ? j:(j % 36)] + j/36);
								if(elemOption.attributeValue("selected") != null && (elemOption.attributeValue("selected").equals("true") || elemOption.attributeValue("selected").equals("selected")))
								{
									element.addAttribute("value", "default" + arrChar[j < 36 ? j:(j % 36)] + j/36);
								}
							}else
							{
								if(elemOption.attributeValue("selected") != null && (elemOption.attributeValue("selected").equals("true") || elemOption.attributeValue("selected").equals("selected")))
								{
									element.addAttribute("value", elemOption.attributeValue("value"));
								}
							}
						}
						if(isSetDefaultValue && (element.attributeValue("value") == null || element.attributeValue("value").equals("")) )
						{
							Element elementTemp = (Element) listOption.get(0);
							element.addAttribute("value", elementTemp != null ? elementTemp.attributeValue("value") : "");
						}
					}
				}
				
				// WML path: the prepared document is transformed with wap1.1.xsl before fields are
				// renamed.
				stylesheet = wapRoot + "xslt" + File.separatorChar + "wap1.1.xsl";
				Document objXmlOutput = WapParser.ParseXmlByXsltForMSC(objXml, stylesheet);
				HashMap<String, String> hm = new HashMap<String, String>();
				// Each text, textarea, password, radio and checkbox input, textarea and select in
				// the WML output gets "__" plus a random number from 0 to 999 appended to its
				// name. For example "subject" with 417 becomes "subject__417". When two fields
				// share a name, the map keeps the last number drawn.
				list = objXmlOutput.selectNodes("//input[@type='text' or @type='textarea' or @type='password' or @type='radio' or @type='checkbox']");
				
				Random rnd = new Random();
				
				for(int i=0;i<list.size();i++){
					Element elemInput = (Element)list.get(i);
					int rndInt = rnd.nextInt(1000);
					hm.put(elemInput.attributeValue("name"), rndInt + "");
					elemInput.addAttribute("name", elemInput.attributeValue("name") + "__" + rndInt );					
				}
				list = objXmlOutput.selectNodes("//textarea");
				for(int i=0;i<list.size();i++){
					Element elemInput = (Element)list.get(i);
					int rndInt = rnd.nextInt(1000);
					hm.put(elemInput.attributeValue("name"), rndInt + "");
					elemInput.addAttribute("name", elemInput.attributeValue("name") + "__" + rndInt );
				}
				list = objXmlOutput.selectNodes("//select");
				for(int i=0;i<list.size();i++){
					Element elemInput = (Element)list.get(i);
					int rndInt = rnd.nextInt(1000);
					hm.put(elemInput.attributeValue("name"), rndInt + "");
					elemInput.addAttribute("name", elemInput.attributeValue("name") + "__" + rndInt );
				}
				// A postfield whose name was renamed gets the same suffix and the value "$" + new
				// name, so the go posts the browser variable: name "subject__417", value
				// "$subject__417". Postfields with no matching field keep their name and value.
				list = objXmlOutput.selectNodes("//postfield");
				for(int i=0;i<list.size();i++){
					Element elemInput = (Element)list.get(i);
					if(hm.get(elemInput.attributeValue("name"))!=null){
						elemInput.addAttribute("name", elemInput.attributeValue("name") + "__" + hm.get(elemInput.attributeValue("name")) );
						elemInput.addAttribute("value", "$"+ elemInput.attributeValue("name"));
					}
				}
				
				list = objXmlOutput.selectNodes("//*[name()='form']/@action");
				Iterator formActionIter = list.iterator();
				while(formActionIter.hasNext()){
					Attribute attribute = (Attribute)formActionIter.next();
					attribute.setValue(response.encodeURL(attribute.getValue()));
				}
				
				list = objXmlOutput.selectNodes("//*[name()='a' or name()='go']/@href");
				Iterator linkIter = list.iterator();
				while(linkIter.hasNext()){
					Attribute attribute = (Attribute)linkIter.next();
					attribute.setValue(response.encodeURL(attribute.getValue()));
				}
				list = objXmlOutput.selectNodes("//*[name()='option']/@onpick");
				Iterator onpickIter = list.iterator();
				while(onpickIter.hasNext()){
					Attribute attribute = (Attribute)onpickIter.next();
					attribute.setValue(response.encodeURL(attribute.getValue()));
				}
				
				// 替换img
				list = objXmlOutput.selectNodes("//*[name()='img']/@src");
				Iterator imgSrcOutIter = list.iterator();
				while(imgSrcOutIter.hasNext()){
					Attribute attribute = (Attribute)imgSrcOutIter.next();
					attribute.setValue(attribute.getValue());
				}
				
				// The WML document is written to the response; the method returns right after.
				WapParser.OutPrintWAP11(objXmlOutput, response);
				
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if(request.getSession().getAttribute("xhtml")==null) {
					WapParser.OutPrintString(request.getSession().getAttribute("appfolder").toString(),LocaleUtils.mdp_Resources_26+ ex.getMessage(), getServletContext().getRealPath("wap") + File.separatorChar + "xslt"+ File.separatorChar+"wap1.1.xsl",response);
				} else {
					WapParser.OutPrintString(request.getSession().getAttribute("appfolder").toString(),LocaleUtils.mdp_Resources_26+ ex.getMessage(), getServletContext().getRealPath("wap") + File.separatorChar + "xslt"+ File.separatorChar+"wap2.0.xsl",response);
				}
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			} catch (TransformerException e) {
			} catch (DocumentException e) {
			}
		}
	}


	/**
	 * Main navigation action: it tracks visited URLs, handles multi-level select clicks from the
	 * session copy of the page, loads the target document from the backend or from files, merges
	 * cached pieces (contacts, filesets, tree nodes), and renders the result.
	 */
	public void getXml(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
		// The session urlStack holds visited serverurl values; targets _blank and _self push onto
		// it, and closeme or plain messages later pop from it to build back links.
		Stack<String> urlStack = new Stack<String>();				
		if(request.getSession().getAttribute("urlStack")!=null) {
			urlStack = (Stack)request.getSession().getAttribute("urlStack");		
		}
		if(request.getSession().getAttribute("appfolder")==null) {
			try {
				this.index(request, response);
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String target ="";
		if(request.getParameter("target")!=null) {
			target = request.getParameter("target");
		}
		// A serverurl not starting with "?" is cut at its first "&" and URL-decoded before being
		// pushed; "?" URLs are pushed unchanged.
		if(target.equals("_blank") || target.equals("_self")) {
			String serverUrl = request.getParameter("serverurl");
			if(!serverUrl.startsWith("?")) {
				if(serverUrl.indexOf("&")>-1) {
					serverUrl = serverUrl.substring(0,serverUrl.indexOf("&"));
				}
				serverUrl = URLEscape.URLDecode(serverUrl);
				urlStack.add(serverUrl);
			} else {
				urlStack.add(serverUrl);
			}	
			request.getSession().setAttribute("urlStack", urlStack);
		}
		// paras holds the request's form parameters, appended to "?" URLs before they are posted.
		String paras = WapUtils.getParameters(request,true);
	    String ismultiselect = request.getParameter("ismultiselect");
	    String captiontype = request.getParameter("captiontype");
	    String objectname = URLDecoder.decode(request.getParameter("objectname") != null ? request.getParameter("objectname") : "","utf-8");
										    
	    String url = "";
	    if (request.getParameter("serverurl") != null) {
	    	url = request.getParameter("serverurl");
	    }	   
	    
	    String xpath = "";
	    String xpath2 = "";
	    // childurl is the raw query text after "serverurl=" (10 characters). For example
	    // "action=getXml&serverurl=abc%2Fd.xml&x=1" gives "abc%2Fd.xml&x=1", which is cut at "&"
	    // and decoded to "abc/d.xml".
	    String childurl = request.getQueryString().substring(request.getQueryString().indexOf("serverurl=")+10);
	    if(!childurl.startsWith("?")) {
			if(childurl.indexOf("&")>-1) {
				childurl = childurl.substring(0,childurl.indexOf("&"));
			}
			childurl = URLEscape.URLDecode(childurl);
			url = URLEscape.URLDecode(url);
		}
	    // 处理多级选择情况
	    if(url != null && url.length() < 5)
	    {
	    	if (ismultiselect != null && ismultiselect.equals("true")) {
		    	Document objXmlParent = (Document)request.getSession().getAttribute("xml");
			    int jishu = 0;
			    try {
			    	// captiontype such as "2_caption" gives level 2; a value that does not parse
			    	// leaves level 0, and the item steps below are then left out.
			    	jishu = Integer.parseInt(captiontype.replaceAll("_caption", ""));
			    } catch(Exception e) {
			    	
			    }
			    xpath = "//object[@name='" + objectname + "']";
			    xpath2 = "//object[@name='" + objectname + "']";
			    if(jishu > 0)
			    {
			    	xpath += "/item";
			    	xpath2 += "/item";
			    }
			    for(int i = 1; i < jishu; i++) {			 
			    	xpath += "/item[@selected='selected' or @selected='true']";
			    }			     
			    for(int i = 1; i < jishu; i++) {			 
			    	xpath2 += "/item[@selected='selected' or @selected='true']";
			    } 						    
			    // Trace for objectname "dept", level 2, url "3": xpath is
			    // //object[@name='dept']/item/item[sel]/item[sel]/item[sel] and xpath2 is
			    // //object[@name='dept']/item/item[sel]/item[sel]/item[3], where sel stands for
			    // the selected predicate. The url text is spliced in as the XPath predicate.
			    xpath += "/item[@selected='selected' or @selected='true']/item[@selected='selected' or @selected='true']";
			    xpath2 += "/item[@selected='selected' or @selected='true']/item[" + url + "]";
			    List list = objXmlParent.selectNodes(xpath);
			    if(list!=null && list.size()>0) {
			    	for(int i=0; i<list.size(); i++) {
			    		Element tmp = (Element)list.get(i);
				    	if(tmp.attribute("selected")!=null) {
				    		tmp.remove(tmp.attribute("selected"));
				    	}
			    	}
			    }
			    Element tmp = (Element)objXmlParent.selectSingleNode(xpath2);
			    if(tmp != null)
			    {		    					    			    	    					    
				    tmp.addAttribute("selected", "selected");
				    
				    // xpath starts with //, so it is evaluated from the document root; of the
				    // items it returns, the first is marked selected and the rest lose their
				    // selected flag, and the modified session document is rendered.
				    list = tmp.selectNodes(xpath + "/item");			    
				    if(list!=null && list.size()>0) {
				    	for(int i=0; i<list.size(); i++) {
				    		tmp = (Element)list.get(i);
				    		if(i==0) {
				    			tmp.addAttribute("selected", "selected");
				    		} else if(tmp.attribute("selected")!=null) {
					    		tmp.remove(tmp.attribute("selected"));
					    	}
				    	}
				    }	
			    }
			    
			    parserXml(objXmlParent,request,response);
	    		return;
		    }
	    }
	    
	    Document objXml = null;	   	    
	    // Absolute http or https URLs are fetched only when isDefaultServer finds the same scheme,
	    // host and port as defaulturl; otherwise objXml stays null and the method returns without
	    // writing anything.
	    if ((url.indexOf("http://") > -1 || url.indexOf("https://") > -1) && !url.startsWith("?")) {
	    	if(isDefaultServer(url, request)) objXml = this.postDataAndGetResponseXml(url,paras,request,response);   	    	
	    } else {
		    if(url.startsWith("?")) {
		    	// A "?" URL drops everything up to the "?", appends paras, and is posted to
		    	// defaulturl.
		    	objXml =this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),url.substring(url.indexOf("?")+1)+paras,request,response);
		    } else { 
		    	try {
		    		// Paths starting with "/" resolve against the context root and other paths
		    		// against wapRoot plus appfolder. A file is read only when isInsideFolder
		    		// accepts it; for example "../../WEB-INF/web.xml" from an app folder resolves
		    		// outside wapRoot and is not read.
		    		if(url.startsWith("/")) {
		    			String contextRoot = getServletContext().getRealPath("");
		    			String filePath = contextRoot +File.separatorChar+ url;
		    			if(isInsideFolder(contextRoot, filePath)) {
		    				objXml = WapParser.GetXml(filePath);
		    			}
		    		} else {
		    			String filePath = wapRoot + (String)request.getSession().getAttribute("appfolder")+File.separatorChar+url;
		    			if(isInsideFolder(wapRoot, filePath)) {
		    				objXml = WapParser.GetXml(filePath);
		    			}
		    		}
				} catch (IllegalStateException e) {
				} catch (Exception e) {
				}		    	
		    }
	    }
	    if(objXml==null) return;
	    Element element = (Element)objXml.selectSingleNode("/msc");
	    // The first contacts page posts contactgetdepart, wraps the returned root in a multiselect
	    // tree object and caches it as the session attribute contact. Later pages replace the
	    // cached list with the users in /msc/item/item, each linking to contactusershow with its
	    // id, and move the selected mark to the item whose href contains the response's
	    // department.
	    if(element!=null && element.attributeValue("type")!=null && element.attributeValue("type").equals("contacts")) {
	    	// contact
	    	if(request.getSession().getAttribute("contact")!=null) {
	    		Document objXmlContact = (Document)request.getSession().getAttribute("contact");
	    		objXmlContact.getRootElement().remove((Element)objXmlContact.selectSingleNode("/msc/list"));
		    	List nodelist = objXml.selectNodes("/msc/item/item");
		    	Element elementUserList = objXmlContact.getRootElement().addElement("list");
		    	String department = "";
		    	for(int i=0; i<nodelist.size(); i++) {
		    		Element tmp = (Element)nodelist.get(i);
		    		elementUserList.addElement("item").addAttribute("caption", tmp.attributeValue("name")).addAttribute("href", "?action=contactusershow&uid=" + tmp.attributeValue("id"));
		    	}
		    	Element ele = (Element)objXml.selectSingleNode("/msc/item");
		    	if(ele!=null) {
		    		department = ele.attributeValue("department");
		    	}
		    	ele = (Element)objXmlContact.selectSingleNode("//item[@selected='selected' or @selected='true']");
		    	if(ele!=null) {
		    		ele.remove(ele.attribute("selected"));
		    	}
		    	ele = (Element)objXmlContact.selectSingleNode("//item[contains(@href,'" + department + "')]");
		    	if(ele!=null) {
		    		ele.addAttribute("selected", "selected");
		    	}
		    	objXml = objXmlContact;
	    	} else {
	    		// Write prints to standard output between marker lines; it is a trace only.
	    		this.Write("Request contacts...");
		    	Document objXmlContact = this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),"serveraction=contactgetdepart",request,response);
		    	objXml = DocumentHelper.createDocument();
		    	Element elementRoot = objXml.addElement("msc").addAttribute("type", "list").addAttribute("title", "通讯录").addAttribute("statusbar_caption", "通讯录");
		    	Element elementObj = elementRoot.addElement("object").addAttribute("type", "multiselect").addAttribute("name", "contact").addAttribute("caption", "通讯录").addAttribute("style", "tree");
		    	elementObj.appendContent(objXmlContact.getRootElement());
		    	elementRoot.addElement("br");
		    	request.getSession().setAttribute("contact", objXml);
	    	}
	    }
	    // A local page whose type is maillist, mailsetting, changepassword or calendar is replaced
	    // entirely by the backend document from the matching fixed serveraction.
	    if(element!=null && element.attributeValue("type").equals("maillist")) {
	    	this.Write("Request maillist...");
	    	objXml = this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),"serveraction=getmaillistform@mail",request,response);
	    }
	    if(element!=null && element.attributeValue("type").equals("mailsetting")) {
	    	this.Write("Request mailsetting...");
	    	objXml = this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),"serveraction=getmailsetting@mail",request,response);
	    }
	    if(element!=null && element.attributeValue("type").equals("changepassword")) {
	    	this.Write("Request changepassword...");
	    	objXml = this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),"serveraction=changepassword@calendar",request,response);
	    }
	    if(element!=null && element.attributeValue("type").equals("calendar")) {
	    	this.Write("Request calendar...");
	    	objXml = this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),"serveraction=monthviewmipcalendar@mipcalendar",request,response);
	    }
	    element = (Element)objXml.selectSingleNode("/msc");
	    // 保存Fileset xml
	    if(element!=null && objXml.selectNodes("//fileset").size()>0) {
	    	request.getSession().setAttribute("objXml", objXml.asXML());
	    } 
	    // 将fileset作为一个Form展示
	    else if(request.getSession().getAttribute("objXml")!=null && element==null) {
		    // xml string replace
		    String rootXmlString = request.getSession().getAttribute("objXml").toString();
		    // The pattern is greedy, so it covers text from the first "<fileset" to the last
		    // "</fileset>"; because "." does not match line breaks, both must lie on the same line
		    // of the serialized text.
		    rootXmlString = rootXmlString.replaceAll("<fileset(.*)</fileset>",objXml.getRootElement().asXML());
		    String status = objXml.getRootElement().attributeValue("statusbar_caption");
		    try {
				objXml = DocumentHelper.parseText(rootXmlString);
				objXml.getRootElement().addAttribute("statusbar_caption", status);
			} catch (DocumentException e) {
				e.printStackTrace();
			}   	
	    }
	    // Pages with items that have a non-empty childurl are kept as objXmlForMutiSelect. A later
	    // treenode reply is grafted under the item whose childurl equals the decoded serverurl
	    // inside the object named parentname, and the saved page is rendered in its place.
	    if(element != null && objXml.selectNodes("//item[@childurl != '']").size() > 0 && !objXml.getRootElement().getName().equals("treenode")) {
	    	// 保存MutiSelect选择的xml字符串以便于当展开树下一级时合并 
	    	request.getSession().setAttribute("objXmlForMutiSelect", objXml);
	    } else if(request.getSession().getAttribute("objXmlForMutiSelect") != null && objXml.getRootElement().getName().equals("treenode")) {
	    	// 是一个树形结构
	    	Document objXmlForMutiSelect = (Document)request.getSession().getAttribute("objXmlForMutiSelect");
	    	String tmpChildUrl = URLEscape.URLDecode(request.getParameter("serverurl"));	    	
	    	// Braces are put back as %7B and %7D so the decoded URL matches the form the stored
	    	// childurl attributes keep.
	    	tmpChildUrl = tmpChildUrl.replaceAll("\\{","%7B").replaceAll("\\}","%7D");
	    	String tmpObjName = "";
	    	if( request.getParameter("parentname") != null ){
	    		tmpObjName = URLEscape.URLDecode(request.getParameter("parentname"));
	    	}	    	
	    	tmpObjName = tmpObjName.replaceAll("\\{","%7B").replaceAll("\\}","%7D");
	    	Element elemMutiSelectObject = (Element)objXmlForMutiSelect.selectSingleNode("//object[@name='" + tmpObjName + "']"+"/descendant::item[@childurl='"+ tmpChildUrl +"']");
	    	if(elemMutiSelectObject != null && elemMutiSelectObject.attribute("childurl")!=null){
	    		List list = ((Element)elemMutiSelectObject.getParent()).content();
	    		for(int i = 0; i < list.size(); i++)
    			{	    			
    				if(list.get(i) instanceof Element)
    				{
    					Element elemTmp = (Element) list.get(i);
    					if(elemTmp.attribute("selected")!=null){
    				    	elemTmp.remove(elemTmp.attribute("selected"));
    				    }
    				}
    			}
		    	// Siblings lose their selected flag, and childurl is removed so the expanded node
		    	// is not fetched again; the node is marked selected and gets the treenode
		    	// appended.
		    	elemMutiSelectObject.remove(elemMutiSelectObject.attribute("childurl"));
		    	elemMutiSelectObject.addAttribute("selected", "true");
		    	elemMutiSelectObject.appendContent(objXml.getRootElement());
	    	}	
	    	objXml = objXmlForMutiSelect;
	    }	    	
	    
	    // A to parameter prefills the input named to. When the mipmail plugin is not configured,
	    // an error page built from mdp_Resources_27 is written first.
	    if(request.getParameter("to")!=null && !request.getParameter("to").equals("")) {
	    	MipCategory cat = ServerConfig.getPluginById("mipmail");
	    	if(cat==null) {
	    		try {
					if(request.getSession().getAttribute("xhtml")==null) {
						WapParser.OutPrintString(request.getSession().getAttribute("appfolder").toString(),LocaleUtils.mdp_Resources_27, getServletContext().getRealPath("wap") + File.separatorChar + "xslt"+ File.separatorChar+"wap1.1.xsl",response);
					} else {
						WapParser.OutPrintString(request.getSession().getAttribute("appfolder").toString(),LocaleUtils.mdp_Resources_27, getServletContext().getRealPath("wap") + File.separatorChar + "xslt"+ File.separatorChar+"wap2.0.xsl",response);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (TransformerException e) {
					e.printStackTrace();
				} catch (DocumentException e) {
					e.printStackTrace();
				}
	    	}
	    	Element elementTo = (Element)objXml.selectSingleNode("//input[@name='to']");
	    	if(elementTo!=null) {
	    		elementTo.addAttribute("value", request.getParameter("to").toString());
	    	}
	    }
	    element = (Element)objXml.selectSingleNode("/msc");
	    // The root records the full request URL with its query string in its url attribute.
	    element.addAttribute("url", request.getRequestURL() + "?" + request.getQueryString());
	    
	    // When a full reply arrives for a multi-level select, each /msc/item of the reply becomes
	    // a caption-only item under the matching node of the session copy, and that copy is
	    // rendered. For example level 1 and childurl "c" give xpath2
	    // /msc/object/item[sel]/item[sel]/item[@childurl='c'].
	    if(ismultiselect!=null && ismultiselect.equals("true")) {
	    	Document objXmlParent = (Document)request.getSession().getAttribute("xml");
		    int jishu = 0;
		    	try {
		    		// Here only "caption" is removed before parsing, so "2caption" gives 2, while
		    		// "2_caption" leaves "2_" and falls back to 0.
		    		jishu = Integer.parseInt(captiontype.replaceAll("caption", ""));
		    	} catch(Exception e) {
		    		
		    	}
		    
		    xpath = "/msc/object[@name='" + objectname + "']";
		    xpath2 = "/msc/object";
		    for(int i = 0; i < jishu; i++) {		 
		    	xpath += "/item[@selected='selected' or @selected='true']";
		    	xpath2 += "/item[@selected='selected' or @selected='true']";
		    } 		
		    xpath += "/item[@selected='selected' or @selected='true']/item[@selected='selected' or @selected='true']";
		    xpath2 += "/item[@selected='selected' or @selected='true']/item[@childurl='"+ childurl +"']";
		    Element tmp = (Element)objXmlParent.selectSingleNode(xpath);
		    if(tmp!=null) {
		    	tmp.remove(tmp.attribute("selected"));
		    }
		    Element listElement = (Element)objXmlParent.selectSingleNode(xpath2);
		    if(listElement!=null) {
		    	listElement.addAttribute("selected", "selected");
		    	List childlist = objXml.selectNodes("/msc/item");
			    for(int i=0; i<childlist.size(); i++) {
			    	tmp = (Element)childlist.get(i);
			    	Element elementUser = listElement.addElement("item");
			    	elementUser.addAttribute("caption", tmp.attributeValue("caption"));
			    }
		    }
		    parserXml(objXmlParent,request,response);
		    return;
	    }
	    
	    // 将多选下列列表的状态设定正确
	    List nodelist = objXml.selectNodes("//object[@type='multiselect' and (@style='multicombox' or @style='formtree')]/item[1]");
	    if(nodelist!=null && nodelist.size()>0) {
	    	for(int i=0; i<nodelist.size(); i++) {
	    		Element tmp = (Element)nodelist.get(i);
	    		tmp.addAttribute("selected", "selected");	    		
	    	}
	    	request.getSession().setAttribute("xml", objXml);
	    }
	    // For server messages, a nextaction containing closeme drops the current stack entry and
	    // turns the next one into a back link opening in _blank. For example with stack [A, B], B
	    // is dropped, A becomes the link, and the stack is left empty.
	    if(element.attributeValue("type").equals("servermsg") || element.attributeValue("type").equals("returnmsg")) {
	    	Element elementMsg = (Element)element.selectSingleNode("msg");
			try {
				if(elementMsg!=null) {
					String msgAttValue = elementMsg.attributeValue("nextaction");
					if (StringUtils.isNotEmpty(msgAttValue) && msgAttValue.indexOf("closeme")>-1) {
						if(urlStack.size()>0) {
							urlStack.pop();
							String href = "";
							if(urlStack.size()>0) {
								href = urlStack.pop();
							}
							
							if(href!=null && !href.equals("")) {
								element.addElement("a").addAttribute("href", href).addAttribute("target", "_blank").setText("点击链接返回");
							}
						}							
					}
				} else {
					if(elementMsg!=null && elementMsg.attributeValue("nextaction").indexOf("redirect")>-1){
						String redirectUrl = "";
						String nextAction = elementMsg.attributeValue("nextaction");						
						redirectUrl = nextAction.substring(nextAction.indexOf("(")+1,nextAction.indexOf(")"));		
						if(redirectUrl.indexOf("|")>-1){
							redirectUrl = redirectUrl.substring(0,redirectUrl.indexOf("|"));
						}
						response.sendRedirect(redirectUrl);
						return;
					} 
					// With no msg element, the top stack entry, if any, becomes a plain back link
					// labelled mdp_Resources_28.
					if(urlStack.size()>0) {
						String href = urlStack.pop();
						if(href!=null && !href.equals("")) {
							element.addElement("a").addAttribute("href", href).setText(LocaleUtils.mdp_Resources_28);
						}
					}		
				}				
			} catch (Exception ex) {
				ex.printStackTrace();
			}		
	    }	   
		parserXml(objXml,request,response);
	}
	
	/**
	 * Convenience overload that starts without a redirect location.
	 */
	@SuppressWarnings("unchecked")
	public Document postDataAndGetResponseXml(String serverUrl,String postData,HttpServletRequest request,HttpServletResponse response) {		
		return this.postDataAndGetResponseXml(serverUrl,postData,request,response,null);		
	}
	
	/**
	 * Relays an ampersand-joined query string to the backend as a UTF-8 form POST, carrying the
	 * session cookie map and the client IP. It updates the cookies from the reply and turns the
	 * reply into an msc document according to its content type, following 301 and 302 responses
	 * recursively.
	 */
	@SuppressWarnings("unchecked")
	public Document postDataAndGetResponseXml(String serverUrl,String postData,HttpServletRequest request,HttpServletResponse response,String redirectLocation) {
		HashMap<String, String> cookie = new HashMap<String, String>();
		if(request.getSession().getAttribute("cookie")!=null) {
			cookie = (HashMap)request.getSession().getAttribute("cookie");
		}	
		Document objXmlReturn = null;		
		// An empty serverUrl returns null without any request being made.
		if (serverUrl.equals("")) return null;
		// 用于向服务器转发相关数据
		String copyServerURL = "?" + postData;
		copyServerURL = URLEscape.URLEncode(copyServerURL);
		// Endpoints ending in http.do get _MSC_CMD_=USR for login posts and QRY otherwise.
		// Elsewhere the first "action=" is renamed; since "serveraction=" itself contains
		// "action=", "serveraction=x&action=y" first becomes "serverserveraction=x&action=y" and
		// the second replace restores "serveraction=x&action=y".
		if(serverUrl.endsWith("http.do")){
			if(postData.indexOf("action=login")>-1) {
				postData += "&_MSC_CMD_=USR";
			} else {
				postData += "&_MSC_CMD_=QRY";
			}
		} else {
			postData = postData.replaceFirst("action=", "serveraction=");
			postData = postData.replaceAll("serverserveraction=", "serveraction=");
		}			
		serverUrl = serverUrl.trim();
		Write("Request ServerUrl : " + serverUrl);
		// password values are masked before logging
		Write("Request PostData : " + postData.replaceAll("(?i)(password[^=&]*=)[^&]*", "$1***"));
		
		HttpClient httpClient = new HttpClient();
		PostMethod postHC = new PostMethod(serverUrl);			
		httpClient.getParams().setParameter("http.protocol.content-charset", "utf-8"); 
		postHC.getParams().setHttpElementCharset("utf-8");
		
		String clientIP = "0.0.0.0";
		if (request.getRemoteAddr() != null) {
			clientIP = request.getRemoteAddr();
		}
		postHC.setRequestHeader("X-WAP-ClientIP", clientIP.toString());
		// The Cookie header lists every stored pair as "name=value; ", including a trailing
		// separator.
		StringBuilder cookieValue = new StringBuilder();
		for(String key:cookie.keySet()){
			cookieValue.append(key);
			cookieValue.append("=");
			cookieValue.append(cookie.get(key));
			cookieValue.append("; ");
		}
	    postHC.setRequestHeader("Cookie", cookieValue.toString());
		// The query is split on "&" and each piece at its first "="; pieces without "=" are
		// dropped, a repeated name keeps its last value, and HashMap order means the parameter
		// order of the original query is not kept.
		if (postData != null && !postData.equals("")) {
			HashMap<String, String> hm = new HashMap<String, String>();				
			String[] arrParams = postData.split("&");
			for (int i = 0; i < arrParams.length; i++) {
				if (arrParams[i] != null && !arrParams[i].equals("") && arrParams[i].indexOf("=") > -1) {
					String[] nameValue = arrParams[i].split("=", 2);
					if (nameValue.length> 1) {
						hm.put(nameValue[0], nameValue[1]);
					} else {
						hm.put(nameValue[0], "");
					}
				}
			}
			if (hm != null) {
				NameValuePair[] nameValuePair = new NameValuePair[hm.size()];
				int i = 0;
				for(String paramName:hm.keySet()){
					nameValuePair[i] = new NameValuePair(paramName, hm.get(paramName));
					i += 1;
				}
				postHC.setRequestBody(nameValuePair);
			}
		}			
		try {
			int statusCode = httpClient.executeMethod(postHC);
			Header[] headers = postHC.getResponseHeaders();
			// checkCookie acts only on entries named Set-Cookie. Set-Cookie headers are passed
			// whole, other headers with several elements are checked element by element, and the
			// session map is stored even when the status is not 200.
			for(Header header:headers) {
				if(header.getElements().length>1&&!header.getName().equals("Set-Cookie")){
					HeaderElement[] elements = header.getElements();
					for(HeaderElement element:elements){
						checkCookie(element, cookie); 
					}
				}else {
					checkCookie(header, cookie);
				}									
			}
			request.getSession().setAttribute("cookie", cookie);
			if (statusCode == HttpStatus.SC_OK) {
				InputStream inStream = postHC.getResponseBodyAsStream();
				String contentType = "";
				if(postHC.getResponseHeader("Content-Type")!=null) {
					contentType = postHC.getResponseHeader("Content-Type").getValue();
				}
				// Because "&&" binds tighter than "||", an octet-stream content type or the
				// parameter do=download streams the body to the client. Execution then reaches the
				// null check below, so a placeholder returnmsg document is still returned.
				if (contentType != null&& contentType.indexOf("application/octet-stream") > -1 || (request.getParameter("do") != null && request.getParameter("do").equals("download"))){
					String filename = null;
					if(postHC.getResponseHeader("Content-Disposition")!=null) {
						filename = postHC.getResponseHeader("Content-Disposition").getValue();
						filename = filename.trim();
						// The filename is the text after the last "=", percent-decoded first when
						// it contains "%": "attachment;filename=a%20b.txt" gives "a b.txt". A
						// disposition without "=" throws an IOException, caught below, and the
						// method returns null.
						if (filename.indexOf("=") > 0) {	
							if( filename.indexOf("%")>=0 ){
								filename = HttpHelper.decode(filename , "utf-8");
							}								
							filename = filename.substring(filename.lastIndexOf("=") + 1);								
						} else {
							throw new IOException(LocaleUtils.mdp_Resources_29);
						}
					}
					// Without a usable disposition, the name is the last path segment of serverUrl
					// before any "?", with characters such as \ / : * " < > | & removed; a URL
					// ending in /files/get.do?id=7 gives "get.do".
					if (filename == null || filename.equals("")) {
						if (serverUrl.lastIndexOf("/") >= 0) {							
							filename = serverUrl.substring(serverUrl.lastIndexOf("/") + 1);
							if (filename.indexOf("?") >= 0) {
								filename = filename.substring(0, filename.indexOf("?"));
							}
							filename = StringHelper.replace(filename,"?","");
							filename = StringHelper.replace(filename,"\\","");
							filename = StringHelper.replace(filename,"/","");
							filename = StringHelper.replace(filename,":","");
							filename = StringHelper.replace(filename,"*","");
							filename = StringHelper.replace(filename,"\"","");
							filename = StringHelper.replace(filename,"<","");
							filename = StringHelper.replace(filename,">","");
							filename = StringHelper.replace(filename,"|","");
							filename = StringHelper.replace(filename,"&","");
						} else {
							filename = "untitled";
						}
					}
					this.Download(inStream,serverUrl,filename,response);

				} else if (contentType != null && contentType.equals("application/vnd.ms-word")) {
					// Word replies get paging links. pageid comes from the pageid parameter (at
					// least 1) or from page= in the posted data, and maxpage is the number after
					// maxpage= in the Content-Disposition text; if that is missing, parseInt
					// throws a NumberFormatException that none of the catches below handle.
					Document objXml = StreamToDocument(inStream);	
					int pageid = 1;
					if (request.getParameter("pageid") != null) {
						pageid = Integer.parseInt(request.getParameter("pageid"));
					}
					if (pageid < 1)
						pageid = 1;
					String disposition = postHC.getResponseHeader(
							"Content-Disposition").toString();
					disposition = disposition.replaceAll("(.*maxpage=)(\\d+)(.*)", "$2");					
					int maxpage = Integer.parseInt(disposition.trim());
					if (postData.indexOf("page=") > -1) {
						String strPageId = postData.replaceAll("(.*page=)(\\d+)(.*)", "$2");
						pageid = Integer.parseInt(strPageId.trim());
					}					
					if (maxpage > 1) {
						Element element = (Element) objXml.selectSingleNode("/msc/body");
						if (element != null) {										
							element.addElement("br");
							copyServerURL = copyServerURL.replaceAll("&maxpage=(\\d+)", "");
							copyServerURL = copyServerURL.replaceAll("&page=(\\d+)", "");
							copyServerURL = "default.do?action=getXml&serverurl="+ copyServerURL;
							// Link choice: page 1 or below gets only page 2, the last page gets
							// maxpage-1, and others get both neighbours. For example maxpage 5 and
							// page 3 give links to pages 2 and 4.
							if (pageid <= 1) {
								element.addElement("a").addAttribute("href", copyServerURL + "&maxpage="+ maxpage + "&page=2").setText("下一页");
							} else if (pageid >= maxpage) {
								element.addElement("a").addAttribute("href", copyServerURL + "&maxpage="+ maxpage + "&page="+ (maxpage - 1)).setText("上一页");
							} else {
								element.addElement("a").addAttribute("href", copyServerURL + "&maxpage="+ maxpage + "&page="+ (pageid - 1)).setText("上一页");
								element.addElement("a").addAttribute("href", copyServerURL + "&maxpage="+ maxpage + "&page="+ (pageid + 1)).setText("下一页");
							}
						}
					}				
					return objXml;
				} else if (contentType.equals("application/vnd.ms-excel")) {
					return XmlHelper.openXmlDocument(inStream);
				} else if (contentType.equals("application/vnd.ms-powerpoint")) {
					Document objXml = XmlHelper.openXmlDocument(inStream);
					objXml.getRootElement().addAttribute("title", LocaleUtils.mdp_Resources_30);
					objXmlReturn =  objXml;			
				} else if(contentType.startsWith("application/vnd.dh-msc") || contentType.equals("")) {							
					objXmlReturn =  XmlHelper.openXmlDocument(inStream);
				} else if(contentType.startsWith("image")) {
					// Image replies become a show page whose img src is the raw serverurl request
					// parameter spliced into the XML text.
					objXmlReturn =  DocumentHelper.parseText("<msc type='show' title='"+LocaleUtils.mdp_Resources_31+"'><body><img src='"+request.getParameter("serverurl")+"' alt=''/></body></msc>");
				} else if(postHC.getResponseHeader("yesun")!=null && postHC.getResponseHeader("yesun").getValue().equals("msc")) {
					try {
						objXmlReturn =  XmlHelper.openXmlDocument(inStream);
					} catch(Exception ex) {
						
					}
				} else {
					// Any other reply is handed to a class loaded by name through reflection,
					// constructed from a fresh response body stream, "utf-8" and serverUrl, whose
					// Transfer method returns the document.
					try {
						Class c = Class.forName("com.calvolia.mip.plugin.mdp.bs.BsSpider");
					    Object o =c.getDeclaredConstructor(new Class[]{InputStream.class,String.class,String.class}).newInstance(new Object[]{postHC.getResponseBodyAsStream(),"utf-8",serverUrl});
					    Method m = c.getDeclaredMethod("Transfer");
					    objXmlReturn = (Document)m.invoke(o);  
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
				} 
				// A null result becomes a returnmsg document with mdp_Resources_32, so a 200 reply
				// never yields null.
				if (objXmlReturn == null) {
					objXmlReturn = DocumentHelper.createDocument();
					Element elementRoot = objXmlReturn.addElement("msc");
					elementRoot.addAttribute("type", "returnmsg");
					Element elementChild = elementRoot.addElement("msg");
					elementChild.setText(LocaleUtils.mdp_Resources_32);
				}
				log.debug(">>>>>>>>>>>Recevie Xml>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				System.out.println(objXmlReturn.asXML());					
				return objXmlReturn;
			} else {
				// On 301 or 302 the Location value is posted to with empty data, so the original
				// parameters are not sent again; without a Location header a show page with
				// mdp_Resources_33 is returned.
				if(statusCode==HttpStatus.SC_MOVED_PERMANENTLY||statusCode==HttpStatus.SC_MOVED_TEMPORARILY) {
					Header locationHeader = postHC.getResponseHeader( "location");
					if( locationHeader != null) {
						redirectLocation = locationHeader.getValue();
						return this.postDataAndGetResponseXml(redirectLocation,"",request,response,redirectLocation);
					} else{
						objXmlReturn = DocumentHelper.parseText("<msc type='show'><body>"+LocaleUtils.mdp_Resources_33+"</body></msc>");
					}						
				}else {
					objXmlReturn = DocumentHelper.parseText("<msc type='show'><body>"+LocaleUtils.mdp_Resources_34+"</body></msc>");
				}				
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} 
		return objXmlReturn;
	}
	/**
	 * Updates the cookie map from one Set-Cookie entry: the value is cut at its first ";" and
	 * split on "=". "SID=abc; Path=/" stores SID=abc, "SID=deleted" and "SID=" both remove SID,
	 * and for "a=b=c" only "b" is kept.
	 */
	@SuppressWarnings("unchecked")
	private void checkCookie(NameValuePair entry,HashMap cookie){
		if(entry.getName().equals("Set-Cookie")){
			String value = entry.getValue();
			if(value.indexOf(";")>0){
				value = value.substring(0,value.indexOf(";"));					
			}
			String[] cookieNameValuePair = value.split("=");
			if(cookieNameValuePair.length>1){
				if(cookieNameValuePair[1].equals("deleted")){
					cookie.remove(cookieNameValuePair[0]);
				}else{
					cookie.put(cookieNameValuePair[0], cookieNameValuePair[1]);
				}
			}else {
				cookie.remove(cookieNameValuePair[0]);
			}
		}
	}
	// 请求下载文件
	@SuppressWarnings("unchecked")
	public void RequestFile(HttpServletRequest request,HttpServletResponse response) throws DocumentException {
		HashMap<String, String> cookie = new HashMap<String, String>();
		if(request.getSession().getAttribute("cookie")!=null) {
			cookie = (HashMap)request.getSession().getAttribute("cookie");
		}	
		String serverurl = "";
		if(request.getParameter("serverurl")!=null) {
			serverurl = request.getParameter("serverurl");
		}
		if(!serverurl.startsWith("?")){			
			if( serverurl.startsWith("http://") || serverurl.length() < 5 ){
				serverurl = URLEscape.URLDecode(serverurl);
			}
			else{
				if(serverurl.indexOf("&")>-1) {
					serverurl = serverurl.substring(0,serverurl.indexOf("&"));
					serverurl = URLEscape.URLDecode(serverurl);
				} else {
					serverurl = URLEscape.URLDecode(serverurl);
				}					
			}
		}
		if(serverurl.startsWith("file://")) serverurl = serverurl.substring(7);
		if(serverurl.startsWith("file:")) serverurl = serverurl.substring(5);
		String copyServerURL =request.getParameter("serverurl");
		String postData = "";
		//如果是网络地址文件
		InputStream inStream = null;
		if (serverurl.toLowerCase().startsWith("http://") || serverurl.startsWith("?")) {
			if(serverurl.startsWith("http://")) {
				postData  = "serveraction=viewfileremote&url="+HttpHelper.encode(serverurl);
			} else {
				postData = GetServerUrl(request);
			}
			String param = WapUtils.getParameters(request,true);
			postData = postData + param;
			// The page parameter, at least 1, replaces the number in any page=N of the post data.
			// For example "...&page=7" with page=2 becomes "...&page=2"; a non-numeric page throws
			// a NumberFormatException before the request is made.
			int pageid = 1;
			if(request.getParameter("page")!=null){
				pageid = Integer.parseInt(request.getParameter("page"));
			}	
			if(pageid<1) pageid = 1;
			postData = postData.replaceAll("(page=)(\\d+)", "$1"+pageid);			
			String url = request.getSession().getAttribute("defaulturl").toString();
			Write("URL : " + url);
			Write("POST : " + postData);

			// 用于向服务器转发相关数据
			try {
				HttpClient httpClient = new HttpClient();
				PostMethod postHC = new PostMethod(url);
				httpClient.getParams().setParameter("http.protocol.content-charset", "utf-8"); 
				postHC.getParams().setHttpElementCharset("utf-8");
				
				String clientIP = "0.0.0.0";
				if (request.getRemoteAddr() != null) {
					clientIP = request.getRemoteAddr();
				}
				postHC.setRequestHeader("X-WAP-ClientIP", clientIP.toString());
				StringBuilder cookieValue = new StringBuilder();
				for(String key:cookie.keySet()){
					cookieValue.append(key);
					cookieValue.append("=");
					cookieValue.append(cookie.get(key));
					cookieValue.append("; ");
				}
			    postHC.setRequestHeader("Cookie", cookieValue.toString());
				if (postData != null && !postData.equals("")) {
					HashMap<String, String> hm = new HashMap<String, String>();				
					String[] arrParams = postData.split("&");
					for (int i = 0; i < arrParams.length; i++) {
						if (arrParams[i] != null && !arrParams[i].equals("") && arrParams[i].indexOf("=") > -1) {
							String[] nameValue = arrParams[i].split("=", 2);
							if (nameValue.length> 1) {
								hm.put(nameValue[0], nameValue[1]);
							} else {
								hm.put(nameValue[0], "");
							}
						}
					}
					if (hm != null) {
						NameValuePair[] nameValuePair = new NameValuePair[hm.size()];
						int i = 0;
						for(String paramName:hm.keySet()){
							nameValuePair[i] = new NameValuePair(paramName, hm.get(paramName));
							i += 1;
						}
						postHC.setRequestBody(nameValuePair);
					}
				}		
				
				try {
					int statusCode = httpClient.executeMethod(postHC);
					Header[] headers = postHC.getResponseHeaders();
					for(Header header:headers) {
						if(header.getElements().length>1&&!header.getName().equals("Set-Cookie")){
							HeaderElement[] elements = header.getElements();
							for(HeaderElement element:elements){
								checkCookie(element, cookie); 
							}
						}else {
							checkCookie(header, cookie);
						}									
					}
					request.getSession().setAttribute("cookie", cookie);
					// inStream stays null unless the status is 200.
					if (statusCode == HttpStatus.SC_OK) {
						inStream = postHC.getResponseBodyAsStream();
					}
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String contentType = "";
				if(postHC.getResponseHeader("Content-Type")!=null) {
					contentType = postHC.getResponseHeader("Content-Type").getValue();
				}		
				String filename = "";
				if(postHC.getResponseHeader("Content-Disposition")!=null) {
					filename = postHC.getResponseHeader("Content-Disposition").getValue();
				}	
				// The disposition is decoded, then the text after "filename=" (9 characters) is
				// used; decoding errors are ignored.
				try {
					filename = HttpHelper.decode(filename);
				}catch(Exception ex){
					
				}
				if(filename!=null && filename.indexOf("filename=")>-1) {
					filename = filename.substring(filename.indexOf("filename=")+9);
				}				
				// Dispatch mirrors postDataAndGetResponseXml, but each document type is rendered
				// here directly; anything not matched is also parsed as XML.
				if(contentType!=null && contentType.indexOf("application/octet-stream")>-1 || (request.getParameter("do")!=null && request.getParameter("do").equals("download"))) {
					this.Download(inStream,url,filename,response);
					return;
				} else if (contentType!=null && contentType.equals("application/vnd.ms-word")) {
					Document objXml = this.StreamToDocument(inStream);
					String disposition ="";
					if(postHC.getResponseHeader("Content-Disposition")!=null) {
						disposition= postHC.getResponseHeader("Content-Disposition").getValue();
					}
					disposition = disposition.replaceAll("(.*maxpage=)(\\d+)(.*)","$2");					
					int maxpage = Integer.parseInt(disposition.trim());
					if(maxpage>1){
						Element element = (Element)objXml.selectSingleNode("/msc/body");						
						if(element!=null){
							element.addElement("br");
							copyServerURL =copyServerURL.replaceAll("&maxpage=(\\d+)","");
							copyServerURL =copyServerURL.replaceAll("&page=(\\d+)", "");
							copyServerURL = "default.do?action=getXml&serverurl=" + copyServerURL;
							if(pageid<=1){
								element.addElement("a").addAttribute("href", copyServerURL+"&maxpage="+maxpage+"&page=2").setText("下一页");
							}else if(pageid>=maxpage){
								element.addElement("a").addAttribute("href", copyServerURL+"&maxpage="+maxpage+"&page="+(maxpage-1)).setText("上一页");
							}else{
								element.addElement("a").addAttribute("href", copyServerURL+"&maxpage="+maxpage+"&page="+(pageid-1)).setText("上一页");
								element.addElement("a").addAttribute("href", copyServerURL+"&maxpage="+maxpage+"&page="+(pageid+1)).setText("下一页");
							}
						}
					}	
					this.parserXml(objXml, request, response);
					return;
				} else if (contentType.equals("application/vnd.ms-excel")) {
					Document objXml = StreamToDocument(inStream);
					this.parserXml(objXml, request, response);
					return;
				} else if (contentType.equals("application/vnd.ms-powerpoint")) {
					Document objXml = StreamToDocument(inStream);
					objXml.getRootElement().addAttribute("title", LocaleUtils.mdp_Resources_30);
					this.parserXml(objXml, request, response);
					return;
				} else if(contentType.startsWith("application/vnd.dh-msc")) {							
					Document objXml =  StreamToDocument(inStream);
					this.parserXml(objXml, request, response);
					return;			
				} else if(contentType.startsWith("image")) {						
					// The image src is "?" plus the post data, with "&" escaped and any doubled
					// escape undone: "a=1&amp;b=2" becomes "a=1&amp;amp;b=2" and then
					// "a=1&amp;b=2".
					Document objXml =  DocumentHelper.parseText("<msc type='show' title='"+LocaleUtils.mdp_Resources_31+"'><body><img src='?"+postData.replaceAll("&","&amp;").replaceAll("&amp;amp;","&amp;")+"' alt=''/></body></msc>");
					this.parserXml(objXml, request, response);
					return;
				} else {
					Document objXml =  StreamToDocument(inStream);
					this.parserXml(objXml, request, response);
					return;
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		} else {
			// Local files are read from wapRoot plus appfolder only when isInsideFolder accepts
			// the resolved path; otherwise View receives null and writes nothing.
			serverurl =wapRoot + (String)request.getSession().getAttribute("appfolder")+File.separatorChar+serverurl;
			try {
				if(isInsideFolder(wapRoot, serverurl)) {
					inStream = new FileInputStream(serverurl);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}	
			this.View(inStream, serverurl,response);
		}
		
	}

	/**
	 * Streams an image, or steps through the cached image view. The method is synchronized on the
	 * controller instance, so image requests through this controller are served one at a time.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void ImageView(HttpServletRequest request, HttpServletResponse response) {
		HashMap<String, String> cookie = new HashMap<String, String>();
		if(request.getSession().getAttribute("cookie")!=null) {
			cookie = (HashMap)request.getSession().getAttribute("cookie");
		}		
		String serverurl = "";
		if(request.getParameter("serverurl")!=null) {
			serverurl = request.getParameter("serverurl");
		}
		if(!serverurl.startsWith("?") && !serverurl.startsWith("http://") && serverurl.length() >= 5){			
			if(serverurl.indexOf("&")>-1) {
				serverurl = serverurl.substring(0,serverurl.indexOf("&"));
				serverurl = URLEscape.URLDecode(serverurl);
			} else {
				serverurl = URLEscape.URLDecode(serverurl);
			}					
		}
		if(serverurl.startsWith("file:")) serverurl = serverurl.substring(5);
		
		InputStream inStream = null;
		// A serverurl of one or two characters, with a cached imageview, is a 1-based image
		// number: "2" marks the second img selected, clears the others, and sets selected="2" on
		// the root. A non-numeric value throws a NumberFormatException.
		if(serverurl.length()<3 && request.getSession().getAttribute("imageview")!=null) {
			Document objXml = (Document)request.getSession().getAttribute("imageview"); 
			List list = objXml.selectNodes("/msc/body/img");
			int currentItem =Integer.parseInt(serverurl);
			for(int i=0; i<list.size(); i++) {
				Element element = (Element)list.get(i);
				if(i==(currentItem-1)){
					element.addAttribute("selected", "selected");
				} else if(element.attribute("selected")!=null) {
					element.remove(element.attribute("selected"));
				}
			}
			objXml.getRootElement().addAttribute("selected", currentItem+ "");
			this.parserXml(objXml, request, response);
			return;
		}
		//如果是网络地址文件
		if (serverurl.toLowerCase().startsWith("http") || serverurl.startsWith("?")) {
			String postData  = "";
			if(serverurl.startsWith("http://")) {				
				// The remote URL is escaped by hand in this order: "&amp;" back to "&", then & to
				// %26, = to %3d, ? to %3f and space to %20. For example "?a=1&b=2" becomes
				// "%3fa%3d1%26b%3d2".
				serverurl = serverurl.replaceAll("&amp;","&");
				serverurl = serverurl.replaceAll("&","%26");
				serverurl = serverurl.replaceAll("=","%3d");
				serverurl = serverurl.replaceAll("\\?","%3f");
				serverurl = serverurl.replaceAll(" ","%20");
				postData = postData.replaceAll("%26do%3ddownload", "&do=download");
				postData = "serveraction=viewimageremote&url="+serverurl;
			} else {
				// "?action" is seven characters, so "?action=img@doc" becomes
				// "serveraction=img@doc".
				if(serverurl.startsWith("?action")){
					serverurl = "serveraction"+serverurl.substring(7);
				}
				postData =  serverurl;
				if(postData.startsWith("?")) {
					postData = postData.substring(1);
				}
			}
			String url ="";
			if(request.getSession().getAttribute("defaulturl")!=null) {
				url = request.getSession().getAttribute("defaulturl").toString();
			}
			// 用于向服务器转发相关数据
			this.Write("url:" + url);
			this.Write("POST:" + postData);
			HttpClient httpClient = new HttpClient();
			PostMethod postHC = new PostMethod(url);
			httpClient.getParams().setParameter("http.protocol.content-charset", "utf-8"); 
			postHC.getParams().setHttpElementCharset("utf-8");
			
			String clientIP = "0.0.0.0";
			if (request.getRemoteAddr() != null) {
				clientIP = request.getRemoteAddr();
			}
			postHC.setRequestHeader("X-WAP-ClientIP", clientIP.toString());
			StringBuilder cookieValue = new StringBuilder();
			for(String key:cookie.keySet()){
				cookieValue.append(key);
				cookieValue.append("=");
				cookieValue.append(cookie.get(key));
				cookieValue.append("; ");
			}
		    postHC.setRequestHeader("Cookie", cookieValue.toString());
			if (postData != null && !postData.equals("")) {
				HashMap<String, String> hm = new HashMap<String, String>();				
				String[] arrParams = postData.split("&");
				for (int i = 0; i < arrParams.length; i++) {
					if (arrParams[i] != null && !arrParams[i].equals("") && arrParams[i].indexOf("=") > -1) {
						String[] nameValue = arrParams[i].split("=", 2);
						if (nameValue.length> 1) {
							hm.put(nameValue[0], nameValue[1]);
						} else {
							hm.put(nameValue[0], "");
						}
					}
				}
				if (hm != null) {
					NameValuePair[] nameValuePair = new NameValuePair[hm.size()];
					int i = 0;
					for(String paramName:hm.keySet()){
						nameValuePair[i] = new NameValuePair(paramName, hm.get(paramName));
						i += 1;
					}
					postHC.setRequestBody(nameValuePair);
				}
			}			
			try {
				int statusCode = httpClient.executeMethod(postHC);
				Header[] headers = postHC.getResponseHeaders();
				for(Header header:headers) {
					if(header.getElements().length>1&&!header.getName().equals("Set-Cookie")){
						HeaderElement[] elements = header.getElements();
						for(HeaderElement element:elements){
							checkCookie(element, cookie); 
						}
					}else {
						checkCookie(header, cookie);
					}									
				}
				request.getSession().setAttribute("cookie", cookie);
				if (statusCode == HttpStatus.SC_OK) {
					inStream = postHC.getResponseBodyAsStream();
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			serverurl =wapRoot + (String)request.getSession().getAttribute("appfolder")+File.separatorChar+serverurl;
			try {
				if(isInsideFolder(wapRoot, serverurl)) {
					inStream = new FileInputStream(serverurl);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}	
		}
		// The body is copied in 10 KB chunks with Content-Type image/jpeg whatever the real image
		// type is, flushing after each chunk.
		if(inStream!=null){			
			byte[] b = new byte[1024 * 10];
			int len = 0;
			try {
				response.setContentType("image/jpeg");
				response.setCharacterEncoding("utf-8");
				while ((len = inStream.read(b)) > 0) {
					response.getOutputStream().write(b, 0, len);
					response.flushBuffer();
				}				
				response.getOutputStream().close();
				inStream.close();								
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Thin wrapper so the document types above share one XML parse call.
	 */
	public Document StreamToDocument(InputStream in) throws IOException, DocumentException {
		return XmlHelper.openXmlDocument(in);
	}

	/**
	 * True for "?" URLs, for relative URLs with neither scheme nor host unless they start with
	 * "//", and for absolute URLs whose host equals the request's server name ignoring case; the
	 * port is not compared, and an unparsable URL gives false.
	 */
	private static boolean isLocalUrl(String url, HttpServletRequest request) {
		if(url.startsWith("?")) return true;
		try {
			URI uri = new URI(url);
			if(uri.getScheme()==null && uri.getHost()==null) {
				return !url.startsWith("//");
			}
			return uri.getHost()!=null && uri.getHost().equalsIgnoreCase(request.getServerName());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	// the same scheme, host and port as the session's defaulturl
	private static boolean isDefaultServer(String url, HttpServletRequest request) {
		try {
			URI uri = new URI(url), server = new URI(request.getSession().getAttribute("defaulturl").toString());
			// getPort is -1 when a URL names no port, so a URL naming port 80 explicitly does not
			// match a defaulturl that names no port.
			return uri.getHost()!=null && uri.getHost().equalsIgnoreCase(server.getHost()) && server.getScheme().equalsIgnoreCase(uri.getScheme()) && uri.getPort()==server.getPort();
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Both paths are made canonical, which resolves ".." and symbolic links. The target must equal
	 * the base or start with the base plus a separator, so a sibling folder such as "wapX" does
	 * not pass for base "wap". An IOException gives false.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 预览
	public void View(InputStream inStream, String url,HttpServletResponse response) {
		// A null content type makes the file extension decide the response type.
		this.View(inStream, url, null,response);
	}

	/**
	 * The filename is taken from the last separator on, including that separator, so "/a/b.doc"
	 * gives "/b.doc". Nothing is written when the stream is null.
	 */
	public void View(InputStream inStream,String url,String contentType,HttpServletResponse response) {
		String filename = "";
		if (url.lastIndexOf(File.separatorChar + "") > -1) {
			filename = url.substring(url.lastIndexOf(File.separatorChar + ""));
		} else {
			filename = url;
		}
		if (inStream != null) {
			byte[] b = new byte[1024];
			int len = 0;
			try {

				// reset drops buffered headers and content, and per the servlet API it throws an
				// IllegalStateException if the response is already committed.
				response.reset();
				response.setCharacterEncoding("utf-8");
				if(contentType!=null && !contentType.equals("")) {
					response.setContentType(contentType);
				} else {
				
					// The extension is the lowercased text after the last dot; a URL without a dot
					// gives the whole lowercased URL, which matches nothing and falls back to
					// octet-stream.
					String extendName = url.toLowerCase().substring(url.lastIndexOf(".")+ 1);
					if (extendName.equals("doc")) {
						response.setContentType("application/msword;charset=utf-8");
					} else if (extendName.equals("ppt")) {
						response.setContentType("application/vnd.ms-powerpoint;charset=utf-8");
					} else if (extendName.equals("xls")) {
						response.setContentType("application/vnd.ms-excel;charset=utf-8");
					} else if (extendName.equals("jpg")) {
						response.setContentType("image/jpeg;charset=utf-8");
					} else if (extendName.equals("gif")) {
						response.setContentType("image/gif;charset=utf-8");
					} else if (extendName.equals("png")) {
						response.setContentType("image/png");
					} else if (extendName.equals("bmp")) {
						response.setContentType("image/bmp;charset=utf-8");
					} else if (extendName.equals("htm") || extendName.equals("html") || extendName.equals("shtml") || extendName.equals("xhtml")) {
						response.setContentType("text/html;charset=utf-8");
						return;
					} else if (extendName.equals("txt")) {
						response.setContentType("text/plain;charset=utf-8");
					} else {
						response.setContentType("application/octet-stream;charset=utf-8");
					}
				}
				// The file is always sent as an attachment, with the name passed through
				// HttpHelper.encode.
				response.setHeader("Content-Disposition", "attachment;filename=" + HttpHelper.encode(filename));
				while ((len = inStream.read(b)) > 0) {
					response.getOutputStream().write(b, 0, len);
					response.flushBuffer();
				}
				response.getOutputStream().close();
				inStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	// 下载
	public void Download(InputStream inStream, String url,HttpServletResponse response) {
		// Overload that derives the filename from url.
		this.Download(inStream, url, null,response);
	}

	/**
	 * Streams a body as an octet-stream attachment. An empty filename falls back to the text from
	 * url's last separator on. The name's GB2312 bytes are reinterpreted as ISO-8859-1, so each
	 * byte becomes one header character, and clients that read the header as GB2312 see the
	 * original name.
	 */
	public void Download(InputStream inStream, String url, String filename,HttpServletResponse response) {
		if (filename == null || filename.equals("")) {
			if (url.lastIndexOf(File.separatorChar + "") > -1) {

				filename = url.substring(url.lastIndexOf(File.separatorChar+ ""));
			} else {
				filename = url;
			}
		}
		byte[] b = new byte[1024 * 10];
		int len = 0;
		try {
			response.setCharacterEncoding("utf-8");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition","attachment;filename="+ new String(filename.getBytes("gb2312"), "ISO-8859-1"));
			while ((len = inStream.read(b)) > 0) {
				response.getOutputStream().write(b, 0, len);
				response.flushBuffer();
			}
			response.getOutputStream().close();
			inStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Characters 0 to 255 are copied as they are; others become their UTF-8 bytes in upper-case
	 * percent hex, for example U+4E2D gives "%E4%B8%AD". Those bytes are all at least 0x80, so
	 * each hex form has two digits.
	 */
	public static String toUtf8String(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 0 && c <= 255) {
				sb.append(c);
			} else {
				byte[] b;
				try {
					b = Character.toString(c).getBytes("utf-8");
				} catch (Exception ex) {
					System.out.println(ex);
					b = new byte[0];
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					if (k < 0)
						k += 256;
					sb.append("%"
							+ Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return sb.toString();
	}
	/**
	 * 写信
	 * @param request
	 * @param response
	 * @throws UnsupportedEncodingException
	 */
	public void LoadCreateMail(HttpServletRequest request,HttpServletResponse response) throws UnsupportedEncodingException {
		// Without a non-empty session username, the client is redirected to default.do before
		// anything else happens.
		if(request.getSession().getAttribute("username")==null || request.getSession().getAttribute("username").equals("")){
			try {				
				response.sendRedirect(response.encodeURL("default.do"));
				Document objXmlRedirect = DocumentHelper
				.parseText("<wml><card title=\""+LocaleUtils.mdp_Resources_35+"\"><p>"+LocaleUtils.mdp_Resources_36+"</p></card></wml>");
				this.parserXml(objXmlRedirect, request, response);						
				return;
			} catch (IOException e) {
			} catch (DocumentException e) {
			}	
		}
		String id = request.getParameter("id");
		// The draft is fetched by id through showmail@mail. Addresses are collected from the angle
		// brackets of each header, so "P <p1>, Q <p2>" gives "p1,p2".
		Document objXmlMail = this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),"serveraction=showmail@mail&id=" + id,request,response);
		String to = "";
		String cc = "";
		String bcc = "";
		String subject = "";
		String action = "?action=postMail@mail";
		if(objXmlMail!=null) {
			Element elmentMail = (Element)objXmlMail.selectSingleNode("/msc/mail");
			subject = elmentMail.attributeValue("subject");
			to = elmentMail.attributeValue("to");				
			String patternString = "<([^>]+)>";
			Pattern pattern = Pattern.compile(patternString);					
			Matcher matcher = pattern.matcher(to);	
			to = "";
			while (matcher.find()) {
	            for (int j = 1; j <= matcher.groupCount(); j++) {
	                to += matcher.group(j) + ",";
	            }
	        }				
			if (to.endsWith(",") && !cc.equals(",")) {
				to = to.substring(0, to.length() - 1);
			}
			cc = elmentMail.attributeValue("cc");
			matcher = pattern.matcher(cc);
			cc = "";
			while (matcher.find()) {
	            for (int j = 1; j <= matcher.groupCount(); j++) {
	                cc += matcher.group(j) + ",";
	            }
	        }	
			if (cc.endsWith(",") && !cc.equals(",")) {
				cc = cc.substring(0, cc.length() - 1);
			}
			bcc = elmentMail.attributeValue("bcc");
			matcher = pattern.matcher(bcc);
			bcc = "";
			while (matcher.find()) {
	            for (int j = 1; j <= matcher.groupCount(); j++) {
	                bcc += matcher.group(j) + ",";
	            }
	        }	
			if (bcc.endsWith(",") && !bcc.equals(",")) {
				bcc = bcc.substring(0, bcc.length() - 1);
			}
			// With a loaded draft, the form action carries from=tempbox and the mail id.
			action +="&from=tempbox&id="+id;
		}
		
		// A to request parameter is appended after a ";".
		if(request.getParameter("to")!=null) {
			to += ";" + request.getParameter("to");
		}
		// The page comes from mdp_Resources_37; every "&" is escaped before parsing, so an "&amp;"
		// already in the resource would become "&amp;amp;".
		String str = LocaleUtils.mdp_Resources_37;
		Document objXml = null;
		try {
			objXml = DocumentHelper.parseText(str.replaceAll("&", "&amp;"));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		this.parserXml(objXml, request, response);
	}
	/**
	 * 邮件回复
	 * @param request
	 * @param response
	 */
	public void LoadMailReply(HttpServletRequest request,HttpServletResponse response) {
		// Same login guard as the other mail and file actions.
		if(request.getSession().getAttribute("username")==null || request.getSession().getAttribute("username").equals("")){
			try {				
				response.sendRedirect(response.encodeURL("default.do"));
				Document objXmlRedirect = DocumentHelper
				.parseText("<wml><card title=\""+LocaleUtils.mdp_Resources_35+"\"><p>"+LocaleUtils.mdp_Resources_36+"</p></card></wml>");
				this.parserXml(objXmlRedirect, request, response);						
				return;
			} catch (IOException e) {
			} catch (DocumentException e) {
			}	
		}
		String id = request.getParameter("id");
		String all = request.getParameter("all");
		// The reply goes to the original sender; all=true adds the original to list. Addresses
		// equal to the mail's mymail attribute are skipped, so the user does not reply to
		// themselves, and the subject gets "Re:" prepended.
		Document objXmlMail = this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),"serveraction=showmail@mail&id=" + id,request,response);
		String to = "";
		String cc = "";
		String bcc = "";
		String subject = "";
		Element elmentMail = (Element)objXmlMail.selectSingleNode("/msc/mail");
		to = elmentMail.attributeValue("from");	
		subject = "Re:"+elmentMail.attributeValue("subject");
		if(all.equals("true") && !elmentMail.attributeValue("to").equals("")) {
			to +=elmentMail.attributeValue("to");		
		}
		String patternString = "<([^>]+)>";
		Pattern pattern = Pattern.compile(patternString);					
		Matcher matcher = pattern.matcher(to);	
		to = "";
		while (matcher.find()) {
            for (int j = 1; j <= matcher.groupCount(); j++) {
            	if(!matcher.group(j).equals(elmentMail.attributeValue("mymail"))) {            		 
            		to += matcher.group(j) + ",";
            	}               
            }
        }				
		if (to.endsWith(",") && !cc.equals(",")) {
			to = to.substring(0, to.length() - 1);
		}
		cc = elmentMail.attributeValue("cc");
		matcher = pattern.matcher(cc);
		cc = "";
		while (matcher.find()) {
            for (int j = 1; j <= matcher.groupCount(); j++) {
                cc += matcher.group(j) + ",";
            }
        }	
		if (cc.endsWith(",") && !cc.equals(",")) {
			cc = cc.substring(0, cc.length() - 1);
		}
		bcc = elmentMail.attributeValue("bcc");
		matcher = pattern.matcher(bcc);
		bcc = "";
		while (matcher.find()) {
            for (int j = 1; j <= matcher.groupCount(); j++) {
                bcc += matcher.group(j) + ",";
            }
        }
		if (bcc.endsWith(",") && !bcc.equals(",")) {
			bcc = bcc.substring(0, bcc.length() - 1);
		}
		
		String str = LocaleUtils.mdp_Resources_38;
		Document objXml = null;
		try {
			objXml = DocumentHelper.parseText(str.replaceAll("&", "&amp;"));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		this.parserXml(objXml, request, response);
	}
	/**
	 * 邮件转发
	 * @param request
	 * @param response
	 */
	public void LoadMailForward(HttpServletRequest request,HttpServletResponse response) {
		// Same login guard as the other mail and file actions.
		if(request.getSession().getAttribute("username")==null || request.getSession().getAttribute("username").equals("")){
			try {				
				response.sendRedirect(response.encodeURL("default.do"));
				Document objXmlRedirect = DocumentHelper
				.parseText("<wml><card title=\""+LocaleUtils.mdp_Resources_35+"\"><p>"+LocaleUtils.mdp_Resources_36+"</p></card></wml>");
				this.parserXml(objXmlRedirect, request, response);						
				return;
			} catch (IOException e) {
			} catch (DocumentException e) {
			}	
		}
		String id = request.getParameter("id");
		// The mail is fetched by id through showmail@mail, as in the reply action.
		Document objXmlMail = this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),"serveraction=showmail@mail&id=" + id,request,response);
		String subject = LocaleUtils.mdp_Resources_39;
		Element elmentMail = (Element)objXmlMail.selectSingleNode("/msc/mail");
		subject = elmentMail.attributeValue("subject");
		String str = "";
		Document objXml = null;
		try {
			objXml = DocumentHelper.parseText(str);
		} catch (DocumentException e) {
		}
		this.parserXml(objXml, request, response);
	}
	/**
	 * 删除选择确认
	 * @param request
	 * @param response
	 * @throws UnsupportedEncodingException
	 */
	public void LoadFileSetDelete(HttpServletRequest request,HttpServletResponse response) throws UnsupportedEncodingException {
		// Builds a confirmation page whose form action and confirm link both call
		// ExecuteQueryAndRedirect with the referer and command URL-encoded; the back link points
		// at the raw referer.
		if(request.getSession().getAttribute("username")==null || request.getSession().getAttribute("username").equals("")){
			try {				
				response.sendRedirect(response.encodeURL("default.do"));
				Document objXmlRedirect = DocumentHelper
				.parseText("<wml><card title=\""+LocaleUtils.mdp_Resources_35+"\"><p>"+LocaleUtils.mdp_Resources_36+"</p></card></wml>");
				this.parserXml(objXmlRedirect, request, response);						
				return;
			} catch (IOException e) {
			} catch (DocumentException e) {
			}	
		}
		
		// cmdText is the decoded serverurl with action renamed to serveraction and any leading "?"
		// dropped.
		String cmdText = GetServerUrl(request);
		String urlreferer = request.getHeader("referer");
		Document objXml = DocumentHelper.createDocument();
		Element elementRoot = objXml.addElement("msc");
		elementRoot.addAttribute("type", "form");		
		elementRoot.addAttribute("title", LocaleUtils.mdp_Resources_48);
		elementRoot.addAttribute("action", "default.do?action=ExecuteQueryAndRedirect&urlreferer=" + HttpHelper.encode(urlreferer) + "&cmdText=" + HttpHelper.encode(cmdText));
		Element elementP = elementRoot.addElement("p");
		elementP.setText(LocaleUtils.mdp_Resources_47);
		Element elementBR = elementRoot.addElement("br");
		Element elementInput = elementRoot.addElement("a");		
		elementInput.addAttribute("href", "default.do?action=ExecuteQueryAndRedirect&urlreferer=" + HttpHelper.encode(urlreferer) + "&cmdText=" + HttpHelper.encode(cmdText));
		elementInput.addText(LocaleUtils.mdp_Resources_43);		
		elementBR = elementRoot.addElement("br");
		Element elementA = elementRoot.addElement("a");
		elementA.addAttribute("href", urlreferer);
		elementA.setText(LocaleUtils.mdp_Resources_28);
		this.parserXml(objXml, request, response);				
	}
	/**
	 * 文件重命名
	 * @param request
	 * @param response
	 * @throws UnsupportedEncodingException
	 */
	public void LoadFileSetRename(HttpServletRequest request,HttpServletResponse response) throws UnsupportedEncodingException {
		// Builds a rename form prefilled with the current file name, taken from the url= value of
		// serverurl. For example "...&url=docs%2Fa.txt" gives "docs%2Fa.txt", decoded to
		// "docs/a.txt", and the last segment "a.txt" is shown.
		if(request.getSession().getAttribute("username")==null || request.getSession().getAttribute("username").equals("")){
			try {				
				response.sendRedirect(response.encodeURL("default.do"));
				Document objXmlRedirect = DocumentHelper
				.parseText("<wml><card title=\""+LocaleUtils.mdp_Resources_35+"\"><p>"+LocaleUtils.mdp_Resources_36+"</p></card></wml>");
				this.parserXml(objXmlRedirect, request, response);						
				return;
			} catch (IOException e) {
			} catch (DocumentException e) {
			}	
		}		
		
		String cmdText = GetServerUrl(request);
		String urlreferer = request.getHeader("referer");
		String serverurl = "";
		if(request.getParameter("serverurl")!=null) {
			serverurl = request.getParameter("serverurl");
		}
		if(!serverurl.startsWith("?")) {
			if(serverurl.indexOf("&")>-1) {
				serverurl = serverurl.substring(0,serverurl.indexOf("&"));
			}
			serverurl = URLEscape.URLDecode(serverurl);
		}
		if(serverurl.startsWith("file:")) serverurl = serverurl.substring(5);
		Document objXml = DocumentHelper.createDocument();
		Element elementRoot = objXml.addElement("msc");
		elementRoot.addAttribute("type", "form");		
		elementRoot.addAttribute("title", LocaleUtils.mdp_Resources_46);
		elementRoot.addAttribute("action", "default.do?action=ExecuteQueryAndRedirect&urlreferer=" + HttpHelper.encode(urlreferer) + "&cmdText=" + HttpHelper.encode(cmdText));
		
		// Without a url= value, getValueByRegex returns "" and the field starts empty.
		String url = getValueByRegex(serverurl, "url=([^&]+)([&]*)", 1);
		
		Element elementInput = elementRoot.addElement("input");
		elementInput.addAttribute("type", "text");
		String filename = HttpHelper.decode(url , "utf-8");
		if(filename.lastIndexOf(File.separatorChar ) > -1){
			filename = filename.substring(filename.lastIndexOf(File.separatorChar)+1);
		}
		if(filename.indexOf( "/" ) > -1){
			filename = filename.substring(filename.lastIndexOf("/")+1);
		}
		elementInput.addAttribute("value", filename);
		elementInput.addAttribute("name", "newname");
		elementInput.addAttribute("caption", LocaleUtils.mdp_Resources_45);
		
		elementInput = elementRoot.addElement("input");
		elementInput.addAttribute("type", "submit");
		elementInput.addAttribute("caption", LocaleUtils.mdp_Resources_43);
		
		Element elementBR = elementRoot.addElement("br");
		Element elementA = elementRoot.addElement("a");
		elementA.addAttribute("href", urlreferer);
		elementA.setText(LocaleUtils.mdp_Resources_28);
		this.parserXml(objXml, request, response);				
	}
	/**
	 * 文件移动
	 * @param request
	 * @param response
	 * @throws UnsupportedEncodingException
	 */
	public void LoadFileSetRemove(HttpServletRequest request,HttpServletResponse response) throws UnsupportedEncodingException {
		// Builds a move form: the backend's directory tree from getdirnode@mobiledisk goes into a
		// multiselect named newpath, and the back link is default.do plus the referer's query
		// part.
		if(request.getSession().getAttribute("username")==null || request.getSession().getAttribute("username").equals("")){
			try {				
				response.sendRedirect(response.encodeURL("default.do"));
				Document objXmlRedirect = DocumentHelper
				.parseText("<wml><card title=\""+LocaleUtils.mdp_Resources_35+"\"><p>"+LocaleUtils.mdp_Resources_36+"</p></card></wml>");
				this.parserXml(objXmlRedirect, request, response);						
				return;
			} catch (IOException e) {
			} catch (DocumentException e) {
			}	
		}
		
		String cmdText = GetServerUrl(request);
		String urlreferer = request.getHeader("referer");
		urlreferer = urlreferer.substring(urlreferer.indexOf("?"));
		
		Document objXml = DocumentHelper.createDocument();
		Element elementRoot = objXml.addElement("msc");
		elementRoot.addAttribute("type", "form");		
		elementRoot.addAttribute("title", LocaleUtils.mdp_Resources_44);
		elementRoot.addAttribute("action", "default.do?action=ExecuteQueryAndRedirect&urlreferer=" + HttpHelper.encode(urlreferer) + "&cmdText=" + HttpHelper.encode(cmdText));
		Document objXmlDirNode =this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),"action=getdirnode@mobiledisk&ipc=",request,response);
		Element elementItem = elementRoot.addElement("object");
		elementItem.addAttribute("type", "multiselect");
		elementItem.addAttribute("name", "newpath");
		elementItem.appendContent(objXmlDirNode);
		
		Element elementInput = elementRoot.addElement("input");
		elementInput.addAttribute("type", "submit");
		elementInput.addAttribute("caption", LocaleUtils.mdp_Resources_43);
		
		Element elementBR = elementRoot.addElement("br");
		Element elementA = elementRoot.addElement("a");
		elementA.addAttribute("href", "default.do"+urlreferer);
		elementA.setText(LocaleUtils.mdp_Resources_28);
		this.parserXml(objXml, request, response);				
	}
	
	/**
	 * Posts cmdText plus the form parameters to defaulturl, discards the reply, and redirects to
	 * the decoded referer; referers starting with "?" get default.do in front.
	 */
	public void ExecuteQueryAndRedirect(HttpServletRequest request,HttpServletResponse response) {
		if(request.getSession().getAttribute("username")==null || request.getSession().getAttribute("username").equals("")){
			try {				
				response.sendRedirect(response.encodeURL("default.do"));
				Document objXmlRedirect = DocumentHelper
				.parseText("<wml><card title=\""+LocaleUtils.mdp_Resources_35+"\"><p>"+LocaleUtils.mdp_Resources_36+"</p></card></wml>");
				this.parserXml(objXmlRedirect, request, response);						
				return;
			} catch (IOException e) {
			} catch (DocumentException e) {
			}	
		}
		
		String urlreferer = request.getParameter("urlreferer");
		String postData = request.getParameter("cmdText");
		if(urlreferer!=null && !urlreferer.equals("")) {
			urlreferer = HttpHelper.decode(urlreferer);
		}else {
			urlreferer = "default.do";
		}
		if(postData!=null && !postData.equals("")) {
			postData = HttpHelper.decode(postData);
		}
		// A referer that isLocalUrl rejects, for example one naming another host, is replaced with
		// default.do.
		if(!isLocalUrl(urlreferer, request)) {
			urlreferer = "default.do";
		}
		String paras = WapUtils.getParameters(request,true);
		postData = postData + paras;
		this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),postData,request,response);
		try {
			if(urlreferer.startsWith("?")) {
				response.sendRedirect("default.do" + urlreferer);
			} else {
				response.sendRedirect(urlreferer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Posts cmdText plus the form parameters and shows the backend's message text, or
	 * mdp_Resources_42 when there is none, with a back link to the referer.
	 */
	public void ExecuteQueryAndAlertAndRedirect(HttpServletRequest request,HttpServletResponse response) {
		if(request.getSession().getAttribute("username")==null || request.getSession().getAttribute("username").equals("")){
			try {				
				response.sendRedirect(response.encodeURL("default.do"));
				Document objXmlRedirect = DocumentHelper
				.parseText("<wml><card title=\""+LocaleUtils.mdp_Resources_35+"\"><p>"+LocaleUtils.mdp_Resources_36+"</p></card></wml>");
				this.parserXml(objXmlRedirect, request, response);						
				return;
			} catch (IOException e) {
			} catch (DocumentException e) {
			}	
		}
		
		String urlreferer = request.getParameter("urlreferer");
		String postData = request.getParameter("cmdText");
		this.Write(postData);
		if(urlreferer!=null && !urlreferer.equals("")) {
			urlreferer = HttpHelper.decode(urlreferer);
		}else {
			urlreferer = "default.do";
		}
		if(postData!=null && !postData.equals("")) {
			postData = HttpHelper.decode(postData);
		}
		Document objXml = DocumentHelper.createDocument();
		Element elementRoot = objXml.addElement("msc");
		elementRoot.addAttribute("type", "show");		
		elementRoot.addAttribute("title", LocaleUtils.mdp_Resources_23);
		
		String paras = WapUtils.getParameters(request,true);
		postData = postData + paras;
		try {
			Document objXmlReturn = this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),postData,request,response);
		    Element element2 = (Element)objXmlReturn.selectSingleNode("/msc");
		    if(element2!=null) {
		    	if(element2.attributeValue("type").equals("servermsg") || element2.attributeValue("type").equals("returnmsg")) {
			    	Element elementMsg = (Element)element2.selectSingleNode("msg");	
		    	    Element elementP = elementRoot.addElement("p");
		    	    elementP.setText(elementMsg.getText()!=null && !elementMsg.getText().equals("")? elementMsg.getText() :LocaleUtils.mdp_Resources_42);
			    }
		    } else {
		    	Element elementP = elementRoot.addElement("p");
	    		elementP.setText(LocaleUtils.mdp_Resources_42);
		    }
		} catch(Exception ex) {
			Element elementP = elementRoot.addElement("p");
    		elementP.setText("操作失败");
		}
	    
	    Element elementBR = elementRoot.addElement("br");
	    Element elementA = elementRoot.addElement("a");
		elementA.addAttribute("href", urlreferer);
		elementA.setText("返回");	   
	    this.parserXml(objXml, request, response);				
	}
	
	/**
	 * Builds a new-calendar-entry form for the date parameter (yyyy-MM-dd), keeping today's date
	 * when the parameter does not parse. The start time is fixed at 9:10:10, the end time is the
	 * current time, and the form submits to updatemipcalendar@mipcalendar; parserMsc2Xml later
	 * strips leading zeros from these values.
	 */
	public void LoadCreateCalendar(HttpServletRequest request,HttpServletResponse response) throws UnsupportedEncodingException {
		if(request.getSession().getAttribute("username")==null || request.getSession().getAttribute("username").equals("")){
			try {				
				response.sendRedirect(response.encodeURL("default.do"));
				Document objXmlRedirect = DocumentHelper
				.parseText("<wml><card title=\""+LocaleUtils.mdp_Resources_35+"\"><p>"+LocaleUtils.mdp_Resources_36+"</p></card></wml>");
				this.parserXml(objXmlRedirect, request, response);						
				return;
			} catch (IOException e) {
			} catch (DocumentException e) {
			}	
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss"); 
		Date date = new Date();
		if(request.getParameter("date")!=null) {
			try {
				date = sdf.parse(request.getParameter("date"));
			} catch (ParseException e) {
			}
		}
		Document objXml = null;
		try {
			objXml = DocumentHelper.parseText("<msc type=\"form\" statusbar_caption=\"创建"+ sdf.format(date) +"日程\" title=\"日程管理-创建"+ sdf.format(date) +"日程\" action=\"?action=updatemipcalendar@mipcalendar\"><body><ul><li><object type=\"date\" caption=\"日期\" name=\"date\" value=\""+ sdf.format(date) +"\"/></li><li><object type=\"time\" caption=\"起始\" name=\"starttime\" value=\"9:10:10\" format=\"hh:mm\"/></li><li><object type=\"time\" caption=\"结束\" name=\"endtime\" value=\""+ sdfTime.format(Calendar.getInstance().getTime()) +"\" format=\"hh:mm\"/></li><li><input type=\"text\" caption=\"主题\" name=\"topic\"/></li><li><input type=\"text\" caption=\"地址\" name=\"address\"/></li><li><textarea caption=\"内容\" name=\"content\"/></li><li><select name=\"ispublic\" caption=\"是否公开\"><option value=\"1\" selected=\"selected\">是</option><option value=\"0\">否</option></select></li><li><select name=\"abo\" caption=\"是否提醒\"><option value=\"-1\">不提醒</option><option value=\"0\">0分钟</option><option value=\"5\">5分钟</option><option value=\"10\">10分钟</option><option value=\"15\">15分钟</option><option value=\"20\">20分钟</option><option value=\"30\">30分钟</option><option value=\"45\">45分钟</option><option value=\"60\">1小时</option></select></li><li><input type=\"submit\" caption=\"确认\"/></li></ul></body></msc>");
			this.parserXml(objXml, request, response);
		} catch (DocumentException e) {
		}
	}
	
	/**
	 * 登录
	 * @param request
	 * @param response
	 */
	public void login(HttpServletRequest request,HttpServletResponse response) {
		// login requires the defaulturl that index stores; without it the client is sent to
		// default.do.
		if(request.getSession().getAttribute("defaulturl")==null) {
			try {
				response.sendRedirect("default.do");
				return;
			} catch (IOException e) {
			}
		}
		Document objXmlReturn = null;
		String params = WapUtils.getParameters(request,false);
		String username = WapUtils.getParameter(request,"username");
		String password = WapUtils.getParameter(request,"password");		
		String rnd = WapUtils.getParameter(request,"rnd");	
		// The rnd parameter must equal the session's wap_rnd, or be the literal "0000", before the
		// credentials are posted; otherwise the page in mdp_Resources_40 is rendered.
		if( (request.getSession().getAttribute("wap_rnd")!=null && request.getSession().getAttribute("wap_rnd").equals(rnd)) || rnd.equals("0000")) {
			objXmlReturn =this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),params,request,response);					
			Element msgElement = (Element)objXmlReturn.selectSingleNode("/msc/msg");		
			if(msgElement!=null) {			
				// Sign-in counts as successful when msg has isshow="0" with nextaction="gohome",
				// or show="false" with a script whose trimmed text is application.gohome(); only
				// then are username and password kept in the session.
				if((msgElement.attributeValue("isshow")!=null && msgElement.attributeValue("isshow").equals("0") && (msgElement.attributeValue("nextaction").equals("gohome"))) ||
						(msgElement.attributeValue("show")!=null && msgElement.attributeValue("show").equals("false") && 
								objXmlReturn.getRootElement().element("script").getTextTrim().equalsIgnoreCase("application.gohome();"))) {
					request.getSession().setAttribute("username", username);
					request.getSession().setAttribute("password", password);
					// 从邮件的链接跳转
					if(request.getSession().getAttribute("p")!=null && !request.getSession().getAttribute("p").equals("")) {
						try {
							MipWapPushUrlServiceImpl mipWapPushUrlServiceImpl =(MipWapPushUrlServiceImpl)ServerConfig.beanFacotry.getBean("mipWapPushUrlServiceImpl");							
							MipWapPushUrl model = mipWapPushUrlServiceImpl.getModel((String)request.getSession().getAttribute("p"));
							request.getSession().setAttribute("p", null);
							if(model!=null) {
								if(model!=null && ((model.getUrl().toLowerCase().startsWith("default.do")) || model.getUrl().toLowerCase().startsWith("http://"))) {
									response.sendRedirect(model.getUrl());
								} else {
									response.sendRedirect("default.do?action=getXml&serverurl="+model.getUrl());
								}	
								mipWapPushUrlServiceImpl.Delete(model);
								return;
							}
						}catch(IOException ex) {
							
						}catch(DaoException ex) {
							
						}
					}					
					try {
						// Otherwise the home page named in index's home attribute is shown,
						// without the item captioned mdp_Resources_41 or linking to notice.xml.
						Document objXml = WapParser.GetXml(wapRoot+ (String)request.getSession().getAttribute("appfolder")+File.separatorChar+(String)request.getSession().getAttribute("home"));
						Element element = (Element)objXml.selectSingleNode("//item[@caption='"+ LocaleUtils.mdp_Resources_41 +"' or  @href='notice.xml']");
						if(element!=null) {
							element.getParent().remove(element);
						}
						this.parserXml(objXml,request,response);
					} catch (IllegalStateException e) {
					} catch (Exception e) {
					}
				} else {
					this.parserXml(objXmlReturn,request,response);
				}
				
			}else{
				this.parserXml(objXmlReturn,request,response);
			}			
		} else {
			try {
				objXmlReturn = DocumentHelper.parseText(LocaleUtils.mdp_Resources_40);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			this.parserXml(objXmlReturn,request,response);
		}
		
	}
	/**
	 * The decoded query string is posted, and when it contains "ServerAction=?" (14 characters)
	 * only the text after that is sent. For example "ServerAction=?action=save@x&a=1" posts
	 * "action=save@x&a=1". The match is case-sensitive.
	 */
	public void submit(HttpServletRequest request,HttpServletResponse response) throws UnsupportedEncodingException {
		String qs = URLDecoder.decode(request.getQueryString(), "utf-8");
		if(qs.indexOf("ServerAction=?")>-1) {
			qs = qs.substring(qs.indexOf("ServerAction=?")+14);
		}
		Document objXmlReturn =this.postDataAndGetResponseXml(request.getSession().getAttribute("defaulturl").toString(),qs,request,response);
		Element element = (Element)objXmlReturn.selectSingleNode("/msc");
	    element.addAttribute("url", request.getRequestURL() + "?" + request.getQueryString());
	    this.parserXml(objXmlReturn,request,response);		
	}
	
	/**
	 * Turns the serverurl parameter into backend post data: it is decoded, any file: prefix is
	 * dropped, action is renamed, and a leading "?" is removed, so "?action=del@disk&id=3" gives
	 * "serveraction=del@disk&id=3".
	 */
	public String GetServerUrl(HttpServletRequest request) {
		String postData = request.getParameter("serverurl");
		postData = URLEscape.URLDecode(postData);	
		if(postData.startsWith("file:")) postData = postData.substring(5);
		postData = postData.replaceFirst("action=", "serveraction=");		
        postData = postData.replaceAll("serverserveraction=", "serveraction=");
		if(postData.startsWith("?")) {
			postData = postData.substring(1);
		} 
		return postData;
	}
	
	
	/**
	 * Matching ignores case and lets "." span lines. The first match's requested group is
	 * returned, the whole match when the pattern has fewer groups, and "" when nothing matches.
	 */
	public static String getContentByRegex( String content, String pattern, int groupIndex ){  
		Pattern p = Pattern.compile(pattern , Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE | Pattern.DOTALL);  
		Matcher matcher = p.matcher(content); 
		if( matcher.find() ){
			if( matcher.groupCount() >= groupIndex ){
				return matcher.group( groupIndex );
			}else{
				return matcher.group(0);
			}
		}else{
			return "";
		}	
	}
	
	/**
	 * Like getContentByRegex but without the group check, so a groupIndex above the pattern's
	 * group count throws an IndexOutOfBoundsException.
	 */
	public String getValueByRegex( String content, String pattern, int groupIndex ){  
		Pattern p = Pattern.compile(pattern , Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE | Pattern.DOTALL);  
		Matcher matcher = p.matcher(content); 
		if( matcher.find() ){
			return matcher.group( groupIndex );
		}else{
			return "";
		}
	}
	
	/**
	 * Prints the content to standard output between two marker lines; it does not go through the
	 * log used elsewhere.
	 */
	public void Write( String content ){
		System.out.println( "==========================================Debug================================================" );
		System.out.println( content );
		System.out.println( "==========================================Debug================================================" );
	}

}
