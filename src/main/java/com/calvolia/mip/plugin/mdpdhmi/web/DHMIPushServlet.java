/*
 * Accepts an XML push request, resolves its target user and queues a push message for that user,
 * replying with a dhmi pushresponse document. doGet parses the body and requires username, userid
 * and title. It looks the user up by SSO id, then by name, and reads nextaction and appid. It
 * picks the MSC3 or older message form from the user's live socket session, builds an
 * MSCPushObject and hands it to the server push service. Every exit writes the reply through
 * outPrint: respno 404 with a localized message on failure, or 0 on success.
 */
package com.calvolia.mip.plugin.mdpdhmi.web;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.socket.interpreter.mscobject.MSCPushObject;
import com.calvolia.mip.util.Constants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.cindy.Session;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 * DHMIPushServlet 供DHMI使用
 * 
 * Servlet implementation class for Servlet: DHMIPushServlet
 *  
 */
public class DHMIPushServlet extends HttpServlet {
	private static final long serialVersionUID = -5458481355428890807L;

	protected static Logger log = Logger.getLogger(DHMIPushServlet.class);
	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#HttpServlet()
	 */
	public DHMIPushServlet() {
		super();
	}   	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#destroy()
	 */
	public void destroy() {
		super.destroy();
	}  	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		ServerPushServiceImpl serverPushServiceImpl = (ServerPushServiceImpl)ServerConfig.beanFacotry.getBean("serverPushServiceImpl");
		
		Document requestDocument = null;
		// Reply template; each exit path fills respno, and respmsg on failure, then writes it.
		String respxmlstr = "<dhmi type='pushresponse'><respno/><respmsg/></dhmi>";
		Document respxml = null;
		try {
			respxml = DocumentHelper.parseText(respxmlstr);
		} catch (DocumentException e1) {
			e1.printStackTrace();
		}
		try {
			// Any failure while reading or parsing the body is answered with 404 rather than
			// thrown.
			requestDocument = XmlHelper.openXmlDocument(request.getInputStream());
			log.debug("------------------receive XML------------------");
			log.debug(requestDocument.asXML());
		} catch (Exception e) {
			respxml.selectSingleNode("/dhmi/respno").setText("404");
			respxml.selectSingleNode("/dhmi/respmsg").setText(LocaleUtils.mdp_Resources_153);
			outPrint(respxml,response);
			return;
		}			
		
		Node usernameNode = requestDocument.selectSingleNode("/dhmi/username");
		// Blank or whitespace-only values count as missing; checks run in the order username,
		// userid, title, so the first missing field decides the message.
		if(usernameNode==null || usernameNode.getText().trim().length()==0){
			respxml.selectSingleNode("/dhmi/respno").setText("404");
			respxml.selectSingleNode("/dhmi/respmsg").setText(LocaleUtils.mdp_Resources_154);
			outPrint(respxml,response);
			return;
		}
		
		Node useridNode = requestDocument.selectSingleNode("/dhmi/userid");
		if(useridNode==null || useridNode.getText().trim().length()==0){
			respxml.selectSingleNode("/dhmi/respno").setText("404");
			respxml.selectSingleNode("/dhmi/respmsg").setText(LocaleUtils.mdp_Resources_155);
			outPrint(respxml,response);
			return;
		}
		
		Node titleNode = requestDocument.selectSingleNode("/dhmi/title");
		if(titleNode==null || titleNode.getText().trim().length()==0){
			respxml.selectSingleNode("/dhmi/respno").setText("404");
			respxml.selectSingleNode("/dhmi/respmsg").setText(LocaleUtils.mdp_Resources_156);
			outPrint(respxml,response);
			return;
		}
		
		MipSysuser user = null;
		String userid = "";
		
		try {
			// useridNode was already checked as non-blank, so the SSO lookup always runs first.
			if(useridNode!=null && useridNode.getText().trim().length()!=0){				
				user = mipSysuserServiceImpl.findMipSysuserBySSOID(useridNode.getText());
			}
			
			if(user==null){
				// The name lookup is only a fallback; with several matches the first is taken, and
				// an empty list leaves user null for the 404 below.
				List<MipSysuser> list = mipSysuserServiceImpl.findMipSysuserByUserName(usernameNode.getText());
				if(list==null){
					respxml.selectSingleNode("/dhmi/respno").setText("404");
					respxml.selectSingleNode("/dhmi/respmsg").setText(LocaleUtils.mdp_Resources_157);
					outPrint(respxml,response);
					return;
				}else if(list!=null && !list.isEmpty()){
					user = list.get(0);
				}
			}
		} catch (DaoException e) {
			// A DAO failure is only printed; user is still null at this point, so the request ends
			// with the 404 below.
			e.printStackTrace();
		}
		if(user==null){
			respxml.selectSingleNode("/dhmi/respno").setText("404");
			respxml.selectSingleNode("/dhmi/respmsg").setText(LocaleUtils.mdp_Resources_158);
			outPrint(respxml,response);
			return;
		}else{
			// The internal id, not the userid sent in the request, keys both the socket session
			// lookup and the push.
			userid = user.getId();
		}
		
		String action = "";
		// An absent or blank nextaction leaves action empty; otherwise it is trimmed.
		if(requestDocument.selectSingleNode("/dhmi/nextaction")!=null && requestDocument.selectSingleNode("/dhmi/nextaction").getText().trim().length()!=0){
			action = requestDocument.selectSingleNode("/dhmi/nextaction").getText().trim();
		}
		
		String appid = "";
		// appid is optional; an absent node leaves it empty.
		if(requestDocument.selectSingleNode("/dhmi/appid")!=null){
			appid = requestDocument.selectSingleNode("/dhmi/appid").getText().trim();
		}
		
		// Stays MSC3 when the user has no socket session or no clientInfo; otherwise the client's
		// outputType attribute replaces it.
		String outputType = "MSC3";
		MipMainSocketServerLoader serviceLoader = (MipMainSocketServerLoader)ServerConfig.beanFacotry.getBean("mipMainSocketServerLoader");
		Session s = serviceLoader.getSession(userid);
		if(s != null){
			ClientInfo ci = (ClientInfo)s.getAttribute("clientInfo");
			if(ci!=null){
				outputType = (String)ci.getAttributes().get("outputType");
			}
		}

		MSCPushObject pushObject = new MSCPushObject(17, 8,"",titleNode.getText(),outputType);
		if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
			// A script: prefix sends the rest as raw script, e.g. script:doIt() gives doIt(). Any
			// other action, including an empty one, becomes a location.href assignment on the
			// active window.
			if(action.startsWith("script:")){
				pushObject.setMsc3_next_action(action.substring(7));
			}else{
				pushObject.setMsc3_next_action("application.getActiveWindow().location.href = '" + action + "';");
			}
		}else{	// 默认msc2的
			// For other clients, an action of /a/b becomes redirect(/a/b).
			pushObject.set_next_action("redirect(" + action + ")");
		}
		pushObject.set_show_msg(true);
		pushObject.setButtonStyle("OKCancel");
		pushObject.set_msg(titleNode.getText());
		pushObject.setAppid(appid);
		pushObject.setPluginid("mdpdhmi");
		
		
		// The submission result is not checked here; reaching this point always replies with
		// respno 0.
		serverPushServiceImpl.submitPushCommand(userid,pushObject);
		
		respxml.selectSingleNode("/dhmi/respno").setText("0");
		outPrint(respxml,response);
		return;
	}  	
	
	/**
	 * 输出数据
	 * @param doc
	 * @param response
	 * @throws IOException
	 */
	public static void outPrint(Document doc, HttpServletResponse response) throws IOException{
		// The encoding must be set before getWriter is called, or the writer would not use UTF-8.
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();
		out.println(doc.asXML());
		log.debug("------------------send XML------------------");
		log.debug(doc.asXML());
	}
	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is handled exactly like GET.
		doGet(request,response);
	}   	
	/* (non-Java-doc)
	 * @see javax.servlet.http.HttpServlet#init()
	 */
	public void init() throws ServletException {

	}
}
