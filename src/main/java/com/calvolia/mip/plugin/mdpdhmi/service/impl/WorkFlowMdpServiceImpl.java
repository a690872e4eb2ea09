/*
 * Builds XML requests for a remote workflow server, posts them over HTTP and returns the parsed
 * XML reply, and also sends push notifications that point a user to a workflow document. Every
 * public request method follows one path: getWorkFlowSendTemplateXML creates an msc document with
 * a filled reqheader, the method appends its own child elements under /msc/data, and requestURI
 * posts the document to the workflow server URL from DhmiConfig's default configuration and hands
 * the response stream to openXmlDocument. A static counter shared by all instances numbers each
 * request header. pushWorkFlowFile takes a separate path: it looks up the user's id by name and
 * submits a push object through a push service taken from the bean factory and cached in a static
 * field.
 */
package com.calvolia.mip.plugin.mdpdhmi.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.plugin.mdpdhmi.config.DhmiConfig;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.socket.interpreter.mscobject.MSCPushObject;
import com.calvolia.mip.util.HttpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class WorkFlowMdpServiceImpl extends BaseService
{
	/**
	 * Used by the static helpers requestURI and openXmlDocument, which log the sent and received
	 * XML at debug level and parse failures at warn and error.
	 */
	protected static Logger log = Logger.getLogger(WorkFlowMdpServiceImpl.class);

	/**
	 * Static counter written into every request's transactionid; getWorkFlowSendTemplateXML reads
	 * it and then increments it, so the first request carries 1, the next 2, and so on for the
	 * life of the class.
	 */
	static private int transactionid = 1;
	
	/**
	 * Looked up from ServerConfig.beanFacotry on the first pushWorkFlowFile call and reused by
	 * every later call.
	 */
	static private ServerPushServiceImpl serverPushServiceImpl;
	
	/**
	 * 获取工作流|待办列表
	 * @param enterprisecode
	 * @param serviceid
	 * @param username
	 * @param userid
	 * @param passwd
	 * @param pagesize
	 * @param pageno
	 * @param paramlistElem
	 * @return
	 * @throws DocumentException
	 * @throws HttpException
	 * @throws IOException
	 */
	public Document workflowReqAllUnreadFileList(String enterprisecode
										           , String serviceid
										           , String username
										           , String userid
										           , String passwd
										           , String pagesize
										           , String pageno
									               , Element paramlistElem) throws DocumentException, HttpException, IOException{
		// The template already holds the enterprise id, service id, action and a fresh transaction
		// id; only the data section is filled below.
		Document sendDocument = getWorkFlowSendTemplateXML("WorkFlow",enterprisecode,serviceid,"workflowReqAllUnreadFileList");;
		Element data = (Element)sendDocument.selectSingleNode("/msc/data");
		// StringUtils.isEmpty is true for both null and "", so a missing argument still yields the
		// element with no text; for example pagesize null gives an empty pagesize element rather
		// than leaving it out.
		data.addElement("username").setText(StringUtils.isEmpty(username)?"":username);
		data.addElement("userid").setText(StringUtils.isEmpty(userid)?"":userid);
		data.addElement("passwd").setText(StringUtils.isEmpty(passwd)?"":passwd);
		data.addElement("pagesize").setText(StringUtils.isEmpty(pagesize)?"":pagesize);
		data.addElement("pageno").setText(StringUtils.isEmpty(pageno)?"":pageno);
		if(paramlistElem!=null){
			// createCopy makes a deep copy, so the caller's paramlist element stays in its own
			// tree and can be passed again to another request.
			data.add(paramlistElem.createCopy());
		}
		// The workflow server URL comes from the default configuration; the result is whatever
		// openXmlDocument parsed, or null if the reply was not well-formed XML.
		DhmiConfig dhmiConfig = new DhmiConfig(null);
		return requestURI(sendDocument,dhmiConfig.getDefaultConfiguration("").getWorkflowServerURL());
	}
	
	
	/**
	 * 获取工作流|已办列表
	 * @param enterprisecode
	 * @param serviceid
	 * @param username
	 * @param userid
	 * @param passwd
	 * @param pagesize
	 * @param pageno
	 * @param paramlistElem
	 * @return
	 * @throws DocumentException
	 * @throws HttpException
	 * @throws IOException
	 */
	public Document workflowReqAllReadFileList(String enterprisecode
									           , String serviceid
									           , String username
									           , String userid
									           , String passwd
									           , String pagesize
									           , String pageno
									           , Element paramlistElem) throws DocumentException, HttpException, IOException {
		// Same layout as the unread list request; only the action name in the header differs, so
		// the server tells the two lists apart by that field alone.
		Document sendDocument = getWorkFlowSendTemplateXML("WorkFlow",enterprisecode,serviceid,"workflowReqAllReadFileList");
		Element data = (Element)sendDocument.selectSingleNode("/msc/data");
		data.addElement("username").setText(StringUtils.isEmpty(username)?"":username);
		data.addElement("userid").setText(StringUtils.isEmpty(userid)?"":userid);
		data.addElement("passwd").setText(StringUtils.isEmpty(passwd)?"":passwd);
		data.addElement("pagesize").setText(StringUtils.isEmpty(pagesize)?"":pagesize);
		data.addElement("pageno").setText(StringUtils.isEmpty(pageno)?"":pageno);
		if(paramlistElem!=null){
			data.add(paramlistElem.createCopy());
		}
		DhmiConfig dhmiConfig = new DhmiConfig(null);
		return requestURI(sendDocument,dhmiConfig.getDefaultConfiguration("").getWorkflowServerURL());
	}
	
	/**
	 * 表单信息获取
	 * @param enterprisecode
	 * @param serviceid
	 * @param username
	 * @param userid
	 * @param passwd
	 * @param fileid
	 * @param paramlistElem
	 * @return
	 * @throws DocumentException
	 * @throws HttpException
	 * @throws IOException
	 */
	public Document workflowReqFileForm(String enterprisecode
									       , String serviceid
									       , String username
									       , String userid
									       , String passwd
									       , String fileid
									       , Element paramlistElem) throws DocumentException, HttpException, IOException {
		// Identifies one document by fileid instead of paging fields; request and reply follow the
		// same path as the list calls.
		Document sendDocument = getWorkFlowSendTemplateXML("WorkFlow",enterprisecode,serviceid,"workflowReqFileForm");
		Element data = (Element)sendDocument.selectSingleNode("/msc/data");
		data.addElement("username").setText(StringUtils.isEmpty(username)?"":username);
		data.addElement("userid").setText(StringUtils.isEmpty(userid)?"":userid);
		data.addElement("passwd").setText(StringUtils.isEmpty(passwd)?"":passwd);
		data.addElement("fileid").setText(StringUtils.isEmpty(fileid)?"":fileid);
		if(paramlistElem!=null){
			data.add(paramlistElem.createCopy());
		}
		DhmiConfig dhmiConfig = new DhmiConfig(null);
		return requestURI(sendDocument,dhmiConfig.getDefaultConfiguration("").getWorkflowServerURL());
	}
	
	/**
	 * 获取下一步路由
	 * @param enterprisecode
	 * @param serviceid
	 * @param username
	 * @param userid
	 * @param passwd
	 * @param fileid
	 * @param paramlistElem
	 * @return
	 * @throws DocumentException
	 * @throws HttpException
	 * @throws IOException
	 */
	public Document workflowReqFileNextRoute(String enterprisecode
									       , String serviceid
									       , String username
									       , String userid
									       , String passwd
									       , String fileid
									       , Element paramlistElem) throws DocumentException, HttpException, IOException{
		// Sends the same fields as workflowReqFileForm under a different action.
		Document sendDocument = getWorkFlowSendTemplateXML("WorkFlow",enterprisecode,serviceid,"workflowReqFileNextRoute");
		Element data = (Element)sendDocument.selectSingleNode("/msc/data");
		data.addElement("username").setText(StringUtils.isEmpty(username)?"":username);
		data.addElement("userid").setText(StringUtils.isEmpty(userid)?"":userid);
		data.addElement("passwd").setText(StringUtils.isEmpty(passwd)?"":passwd);
		data.addElement("fileid").setText(StringUtils.isEmpty(fileid)?"":fileid);
		if(paramlistElem!=null){
			data.add(paramlistElem.createCopy());
		}
		DhmiConfig dhmiConfig = new DhmiConfig(null);
		return requestURI(sendDocument,dhmiConfig.getDefaultConfiguration("").getWorkflowServerURL());
	}

	/**
	 * 下一步表单获取
	 * @param enterprisecode
	 * @param serviceid
	 * @param username
	 * @param userid
	 * @param passwd
	 * @param fileid
	 * @param routeid
	 * @param paramlistElem
	 * @return
	 * @throws DocumentException
	 * @throws HttpException
	 * @throws IOException
	 */
	public Document workflowGetFileNextFlowForm(String enterprisecode
									       , String serviceid
									       , String username
									       , String userid
									       , String passwd
									       , String fileid
									       , String routeid
									       , Element paramlistElem) throws DocumentException, HttpException, IOException{
		// Adds routeid after fileid, so the server receives both the document and the chosen
		// route.
		Document sendDocument = getWorkFlowSendTemplateXML("WorkFlow",enterprisecode,serviceid,"workflowGetFileNextFlowForm");
		Element data = (Element)sendDocument.selectSingleNode("/msc/data");
		data.addElement("username").setText(StringUtils.isEmpty(username)?"":username);
		data.addElement("userid").setText(StringUtils.isEmpty(userid)?"":userid);
		data.addElement("passwd").setText(StringUtils.isEmpty(passwd)?"":passwd);
		data.addElement("fileid").setText(StringUtils.isEmpty(fileid)?"":fileid);
		data.addElement("routeid").setText(StringUtils.isEmpty(routeid)?"":routeid);
		if(paramlistElem!=null){
			data.add(paramlistElem.createCopy());
		}
		DhmiConfig dhmiConfig = new DhmiConfig(null);
		return requestURI(sendDocument,dhmiConfig.getDefaultConfiguration("").getWorkflowServerURL());
	}
	
	/**
	 * 公文流转
	 * @param enterprisecode
	 * @param serviceid
	 * @param username
	 * @param userid
	 * @param passwd
	 * @param fileid
	 * @param routeid
	 * @param paramlistElem
	 * @return
	 * @throws DocumentException
	 * @throws HttpException
	 * @throws IOException
	 */
	public Document workflowFileGoNextFlow(String enterprisecode
									       , String serviceid
									       , String username
									       , String userid
									       , String passwd
									       , String fileid
									       , String routeid
									       , Element childdata
									       , Element paramlistElem) throws DocumentException, HttpException, IOException{
		// Carries the same fields as workflowGetFileNextFlowForm plus an optional childdata
		// element.
		Document sendDocument = getWorkFlowSendTemplateXML("WorkFlow",enterprisecode,serviceid,"workflowFileGoNextFlow");
		Element data = (Element)sendDocument.selectSingleNode("/msc/data");
		data.addElement("username").setText(StringUtils.isEmpty(username)?"":username);
		data.addElement("userid").setText(StringUtils.isEmpty(userid)?"":userid);
		data.addElement("passwd").setText(StringUtils.isEmpty(passwd)?"":passwd);
		data.addElement("fileid").setText(StringUtils.isEmpty(fileid)?"":fileid);
		data.addElement("routeid").setText(StringUtils.isEmpty(routeid)?"":routeid);
		if(paramlistElem!=null){
			data.add(paramlistElem.createCopy());
		}
		if(childdata!=null){
			// Unlike paramlistElem, childdata is attached itself rather than copied, so it must
			// not already have a parent; dom4j rejects adding a node that belongs to another
			// element, and after this call it belongs to the sent document. Here it lands after
			// paramlist in the data section.
			data.add(childdata);
		}
		DhmiConfig dhmiConfig = new DhmiConfig(null);
		return requestURI(sendDocument,dhmiConfig.getDefaultConfiguration("").getWorkflowServerURL());
	}
	
	/**
	 * 工作流|分类|
	 * @param enterprisecode
	 * @param serviceid
	 * @param username
	 * @param userid
	 * @param passwd
	 * @param paramlistElem
	 * @return
	 * @throws DocumentException
	 * @throws HttpException
	 * @throws IOException
	 */
	public Document workflowGetWorkflowFolderTree(String enterprisecode
									       , String serviceid
									       , String username
									       , String userid
									       , String passwd
									       , Element paramlistElem) throws DocumentException, HttpException, IOException{
		// Sends only the credentials and the optional paramlist, with no paging or document
		// fields.
		Document sendDocument = getWorkFlowSendTemplateXML("WorkFlow",enterprisecode,serviceid,"workflowGetWorkflowFolderTree");
		Element data = (Element)sendDocument.selectSingleNode("/msc/data");
		data.addElement("username").setText(StringUtils.isEmpty(username)?"":username);
		data.addElement("userid").setText(StringUtils.isEmpty(userid)?"":userid);
		data.addElement("passwd").setText(StringUtils.isEmpty(passwd)?"":passwd);
		if(paramlistElem!=null){
			data.add(paramlistElem.createCopy());
		}
		DhmiConfig dhmiConfig = new DhmiConfig(null);
		return requestURI(sendDocument,dhmiConfig.getDefaultConfiguration("").getWorkflowServerURL());
	}
	
	/**
	 * 工作流|获取文件
	 * @param enterprisecode
	 * @param serviceid
	 * @param username
	 * @param userid
	 * @param passwd
	 * @param workflowid
	 * @param folderid
	 * @param pagesize
	 * @param pageno
	 * @param paramlistElem
	 * @return
	 * @throws DocumentException
	 * @throws HttpException
	 * @throws IOException
	 */
	public Document workflowReqFileListByUserFolder(String enterprisecode
		       , String serviceid
		       , String username
		       , String userid
		       , String passwd
		       , String workflowid
		       , String folderid
		       , String pagesize
		       , String pageno
		       , Element paramlistElem) throws DocumentException, HttpException, IOException{
		
		// Combines folder selection (workflowid, folderid) with paging; the fields appear in data
		// in the order written here.
		Document sendDocument = getWorkFlowSendTemplateXML("WorkFlow",enterprisecode,serviceid,"workflowReqFileListByUserFolder");
		Element data = (Element)sendDocument.selectSingleNode("/msc/data");
		data.addElement("username").setText(StringUtils.isEmpty(username)?"":username);
		data.addElement("userid").setText(StringUtils.isEmpty(userid)?"":userid);
		data.addElement("passwd").setText(StringUtils.isEmpty(passwd)?"":passwd);
		data.addElement("workflowid").setText(StringUtils.isEmpty(workflowid)?"":workflowid);
		data.addElement("folderid").setText(StringUtils.isEmpty(folderid)?"":folderid);
		data.addElement("pagesize").setText(StringUtils.isEmpty(pagesize)?"":pagesize);
		data.addElement("pageno").setText(StringUtils.isEmpty(pageno)?"":pageno);
		if(paramlistElem!=null){
			data.add(paramlistElem.createCopy());
		}
		DhmiConfig dhmiConfig = new DhmiConfig(null);
		return requestURI(sendDocument,dhmiConfig.getDefaultConfiguration("").getWorkflowServerURL());
	}
	
	/**
	 * 查询条件列表
	 * @param enterprisecode
	 * @param serviceid
	 * @param username
	 * @param userid
	 * @param passwd
	 * @param paramlistElem
	 * @return
	 * @throws DocumentException
	 * @throws HttpException
	 * @throws IOException
	 */
	public Document workflowReqSearchForm(String enterprisecode
									       , String serviceid
									       , String username
									       , String userid
									       , String passwd
									       , Element paramlistElem) throws DocumentException, HttpException, IOException{
		// Same payload shape as workflowGetWorkflowFolderTree under a different action.
		Document sendDocument = getWorkFlowSendTemplateXML("WorkFlow",enterprisecode,serviceid,"workflowReqSearchForm");
		Element data = (Element)sendDocument.selectSingleNode("/msc/data");
		data.addElement("username").setText(StringUtils.isEmpty(username)?"":username);
		data.addElement("userid").setText(StringUtils.isEmpty(userid)?"":userid);
		data.addElement("passwd").setText(StringUtils.isEmpty(passwd)?"":passwd);
		if(paramlistElem!=null){
			data.add(paramlistElem.createCopy());
		}
		DhmiConfig dhmiConfig = new DhmiConfig(null);
		return requestURI(sendDocument,dhmiConfig.getDefaultConfiguration("").getWorkflowServerURL());
	}
	
	/**
	 * 工作流查询列表
	 * @param enterprisecode
	 * @param serviceid
	 * @param username
	 * @param userid
	 * @param passwd
	 * @param paramlistElem
	 * @return
	 * @throws DocumentException
	 * @throws HttpException
	 * @throws IOException
	 */
	public Document workflowSearchList(String enterprisecode
			 					       , String serviceid
			 					       , String username
			 					       , String userid
			 					       , String passwd
			 					       , String pagesize
			 					       , String pageno
			 					       , Element paramlistElem
			 					       , Element childdata) throws DocumentException, HttpException, IOException{
		Document sendDocument = getWorkFlowSendTemplateXML("WorkFlow",enterprisecode,serviceid,"workflowSearchList");
		Element data = (Element)sendDocument.selectSingleNode("/msc/data");
		data.addElement("username").setText(StringUtils.isEmpty(username)?"":username);
		data.addElement("userid").setText(StringUtils.isEmpty(userid)?"":userid);
		data.addElement("passwd").setText(StringUtils.isEmpty(passwd)?"":passwd);
		data.addElement("pagesize").setText(StringUtils.isEmpty(pagesize)?"":pagesize);
		data.addElement("pageno").setText(StringUtils.isEmpty(pageno)?"":pageno);
		if(childdata!=null){
			// childdata is appended before paramlist here, the reverse of workflowFileGoNextFlow,
			// and is again attached without copying, so it must be a detached element.
			data.add(childdata);
		}
		if(paramlistElem!=null){
			data.add(paramlistElem.createCopy());
		}
		DhmiConfig dhmiConfig = new DhmiConfig(null);
		return requestURI(sendDocument,dhmiConfig.getDefaultConfiguration("").getWorkflowServerURL());
	}
	
	
	/**
	* 推送流程公文的消息，提醒用户代办公文
	 * @param username 用户名
	 * @param filetitle 公文标题
	 * @param workflowid 工作流类型id
	 * @param folderid 工作流分类id
	 * @param fileid 公文id
	 */	
	public void pushWorkFlowFile(String username,String filetitle,String fileid,String workflowid,String folderid) throws IllegalArgumentException {
		// Link for the push object, pointing the WAP front end at this server's address; fileid is
		// appended as given here, while the action string below passes it through
		// HttpHelper.encode.
		StringBuilder pushwapurl = new StringBuilder();
		pushwapurl.append("http://").append(ServerConfig.serverip).append("/wap/default.do").append("?action=getXml&serverurl=?action=workflowReqForm@mdpfile&fileid=").append(fileid)
				.append("&target=_blank");
		// Lazy lookup of the shared push service; after the first call the static field is reused
		// by every instance.
		if(serverPushServiceImpl==null){
			serverPushServiceImpl = (ServerPushServiceImpl)ServerConfig.beanFacotry.getBean("serverPushServiceImpl");
		}
		// Fetched from the bean factory on every call, unlike the push service.
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		// The numeric arguments are passed through as given; the title becomes the text shown with
		// the link.
		MSCPushObject pushObject = new MSCPushObject(17, 8, pushwapurl.toString(), filetitle);
		
		StringBuilder action = new StringBuilder();
		action.append("?action=workflowReqForm@mdpfile").append("&fileid=").append(HttpHelper.encode(fileid)).append("&workflowid=").append(HttpHelper.encode(workflowid))
		.append("&folderid=").append(HttpHelper.encode(folderid)).append("&from=push");
		// The client runs redirect(...) on the action query, an MSC3 client opens it in its active window;
		// fileid, workflowid and folderid are URL-encoded through HttpHelper, and from=push marks the origin.
		pushObject.set_next_action(new StringBuilder("redirect(").append(action).append(")").toString());
		// Second form of the same action for clients that run script: it sets the active window's
		// location to the action query.
		pushObject.setMsc3_next_action(new StringBuilder("application.getActiveWindow().location.href='").append(action).append("';").toString());
		pushObject.set_show_msg(true);
		// The user-visible message embeds filetitle in book-title marks and asks the user to read
		// and handle the document.
		pushObject.set_msg(new StringBuilder("您有题为：《 ").append(filetitle).append("》的公文，请阅办").toString());
		pushObject.setPluginid("mdpdhmi");
		
		MipSysuser user = null;
		String userid = "";
		try {
			// Only the first matching user is used when several share the name.
			List<MipSysuser> list = mipSysuserServiceImpl.findMipSysuserByUserName(username);
			if(list == null){
				// A null list stops the method before anything is pushed; an empty list does not
				// throw and leaves user null.
				throw new IllegalArgumentException("用户不存在");
			}
			
			if(list != null && !list.isEmpty()){
				user = (MipSysuser)list.get(0);
			}
			if(user !=null){
				// If no user is found, userid stays the empty string and the push is still
				// submitted with it.
				userid = user.getId();
			}
		} catch (DaoException e) {
			// A lookup failure is only printed; the method goes on and submits the push with the
			// empty userid.
			e.printStackTrace();
		}
		
		// Runs whether or not a user was found, so the caller learns of a missing user only
		// through the IllegalArgumentException for a null list.
		serverPushServiceImpl.submitPushCommand(userid, pushObject);	        
	}
	
	
	
	/**
	 * Parses a fixed msc skeleton with an empty reqheader and data section, sets the root's type
	 * attribute and the header fields, and returns the document for the caller to fill under
	 * /msc/data.
	 */
	public static Document getWorkFlowSendTemplateXML(String type,String enterprisecode,String serviceid,String action) throws DocumentException{
		String docstr = "<msc><reqheader><enterpriseid></enterpriseid><serviceid></serviceid><ver></ver><transactionid></transactionid><action></action><reqtime></reqtime></reqheader><data></data></msc>";
		Document sendDocument = DocumentHelper.parseText(docstr);
		sendDocument.getRootElement().addAttribute("type", type);
		sendDocument.selectSingleNode("/msc/reqheader/enterpriseid").setText(enterprisecode);//企业id
		sendDocument.selectSingleNode("/msc/reqheader/serviceid").setText(serviceid);//服务id
		sendDocument.selectSingleNode("/msc/reqheader/ver").setText("300");//版本号
		// Post-increment: the header gets the current value and the counter moves on, e.g. with
		// transactionid at 5 this request carries "5" and the next carries "6".
		sendDocument.selectSingleNode("/msc/reqheader/transactionid").setText(Integer.toString(transactionid++));//事务id
		sendDocument.selectSingleNode("/msc/reqheader/action").setText(action);//动作
		Date date = new Date();
		// A new SimpleDateFormat per call; instances of that class hold mutable state, so none is
		// shared across calls.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sendDocument.selectSingleNode("/msc/reqheader/reqtime").setText(sf.format(date));//时间
		return sendDocument;
	}
	
	
	/**
	 * Posts objDOM as UTF-8 XML to url and returns the parsed reply, or null when the reply is not
	 * well-formed XML; a malformed URL, connection failure or HTTP error surfaces as an exception.
	 */
	public static Document requestURI(Document objDOM,String url) throws HttpException, IOException
	{
		URL server = new URL(url);
		HttpURLConnection hc = (HttpURLConnection)server.openConnection();
		hc.setDoInput(true);
		// Enabling output and then calling getOutputStream makes HttpURLConnection send the
		// request as a POST with the XML as its body.
		hc.setDoOutput(true);
		OutputStream os = hc.getOutputStream();
		os.write(objDOM.asXML().getBytes("utf-8"));
		// The body must be fully written and closed before getInputStream, which sends the request
		// and waits for the response; getInputStream throws IOException for HTTP error statuses,
		// so those never reach the parser.
		os.close();
		log.debug("----------------------- Send XML -----------------------");
		log.debug(objDOM.asXML());
	    // Parsing happens before disconnect so the whole response stream is read while the
	    // connection is still open.
	    Document objReturn = openXmlDocument(hc.getInputStream());
	    hc.disconnect();
		log.debug("----------------------- Receive XML -----------------------");
		// Needed because openXmlDocument returns null on a parse failure.
		if(objReturn != null){
			log.debug(objReturn.asXML());
		}
	    return objReturn;
	}
	
	
	/**
	 * Open messaging Gateway XML Document according to InputStream
	 * 
	 * @param in
	 * 
	 * @return
	 */
	public static Document openXmlDocument(InputStream in)
	{
		// Parses the stream as UTF-8 XML with external entities and external DTD loading switched
		// off; on a parse error it logs up to 4096 further bytes from the stream and returns null
		// instead of throwing.
		Document doc = null;
		SAXReader reader = new SAXReader();
		// no external entities or DTDs in responses
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e)
		{
			// If the parser rejects one of these features, the later setFeature calls in this
			// block are skipped and parsing goes ahead with the features set so far.
			log.warn("", e);
		}
		
		try
		{
			reader.setEncoding("utf-8");
			doc = reader.read(in);
			
		}
		catch (DocumentException e)
		{
			log.warn("", e);
			byte[] bytes = new byte[4096];
			int readlength = -1;
			try
			{
				// A single read returns at most 4096 bytes and possibly fewer; it yields whatever
				// the stream still holds after the parser stopped, which need not be the start of
				// the reply.
				readlength = in.read(bytes);
			}
			catch (IOException e1)
			{
				log.warn("", e1);
			}
			// Math.max turns a read result of -1 (end of stream) or a failed read into 0, so an
			// empty text is logged instead of new String throwing on a negative length; the bytes
			// are decoded with the platform default charset.
			log.error(new StringBuilder("ERROR: GET MESSAGE \r\n").append(new String(bytes, 0, Math.max(readlength, 0))).toString());
			return null;
		}
		
		return doc;
	}
}
