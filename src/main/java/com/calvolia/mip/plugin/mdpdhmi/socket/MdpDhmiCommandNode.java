/*
 * Forwards a client's query command over HTTP as XML to an external application server and relays
 * the answer back over the socket. execute loads the client info from the session, init settles
 * the SSO flag and user identity and then picks the configuration directory, and query builds a
 * dhmi request document from the package content, posts it and sends the reply's msc element to
 * the client as UTF-8 bytes. A paramlist element returned by the server is stored in the client
 * info and echoed into the next request, so that state carries across commands of one session.
 * Errors reach the client as message boxes.
 */
package com.calvolia.mip.plugin.mdpdhmi.socket;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.FileUtils;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;
import com.calvolia.mip.plugin.mdp.service.impl.MdpExtentionServiceImpl;
import com.calvolia.mip.plugin.mdp.util.Constant;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.MdpUtil;
import com.calvolia.mip.plugin.mdpdhmi.config.DHMIConfiguration;
import com.calvolia.mip.plugin.mdpdhmi.config.DhmiConfig;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipEnterpriseConfigServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.FileEntity;
import com.calvolia.mip.socket.interpreter.PEObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.TransferUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.cindy.Session;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Command node created per incoming package; the dp, handle, session and outputType it uses come
 * from CommandNode.
 */
public class MdpDhmiCommandNode extends CommandNode {
 
	Logger log = Logger.getLogger(MdpDhmiCommandNode.class);
 
	/**
	 * Filled from the session's clientInfo attribute in execute; every other method reads it, so
	 * it must be set before init or query runs.
	 */
	ClientInfo ci = null;
	/**
	 * Refreshed from the global configuration in init; the debug, info and warn helpers log only
	 * while it is true.
	 */
	private boolean debug = false; 

	public MdpDhmiCommandNode(DataPackage dp,INetworkHandle handle,Session session) {
		super(dp, handle, session);
 
	}

	public void execute() {	
		
		String action=dp.getContentString("action");
		
		// When not in cloud mode and this check on the action fails, the client gets a
		// success-flagged message built from the action, and the node returns before ci is read
		// from the session.
		if(DhServerNameUtils.isCloud==false && !StringUtils.endsWith(action, "/", 5)) {
			DataPackageOut dpo =new DataPackageOut(dp.getTrId(),ci);
	        dpo.setCommandType(dp.getCommandType());
	        MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(this.outputType);
	        returnMsg.set_isactionsucces(true);
	        returnMsg.set_msg(StringUtils.subStringBefore(action, action.length()));
	        returnMsg.set_show_msg(true);
	        dpo.setMscObject(returnMsg);
	        handle.SocketSend(session, dpo);
	        return;
		}
		
		
		ci=(ClientInfo)this.session.getAttribute("clientInfo");
	
		// init must come before query because it sets currentMdpConfigPath, which query uses to
		// load the configuration.
		init();

		// Any other action is accepted without a reply.
		if (action.toLowerCase().startsWith("query")) {
			query();
		}
		action=null;
	}
	
	private void init(){
		// Sets the debug flag for this node from the global configuration.
		if(GlobalConfiguration.getConfiguration().isDebug()) debug=true;
		else debug=false;
		String oaUser = "";
		oaUser=(String) ci.getAttributes().get("oaUser");
		String tmp = (String) ci.getAttributes().get("enableSSO");
		
		 
		// The first command of a session finds no enableSSO attribute and resolves it here; the
		// stored "true" or "false" spares later commands the lookup.
		if(StringUtils.isEmpty(tmp)){
		MipEnterpriseConfigServiceImpl mipEnterpriseConfigServiceImpl 
		= (MipEnterpriseConfigServiceImpl) ServerConfig.beanFacotry.getBean("mipEnterpriseConfigServiceImpl");
		
			MipEnterpriseConfig mec = null;
			MipBranch branch =null;
			List<MipEnterpriseConfig> list = null;
			try
			{
				list = mipEnterpriseConfigServiceImpl.findAllMipEnterpriseConfigList();
				if(list!=null && list.size()>0){
					 // Only the first enterprise configuration in the list is used.
					 mec=(MipEnterpriseConfig) list.get(0);
				}
				 
				if(mec!=null){
					MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
					branch=mipBranchServiceImpl.findMipBranchByID(mec.getBranchid());
					mipBranchServiceImpl = null;
				}
				
				// SSO counts as enabled unless both the configuration and its branch exist and the
				// configuration has SSO turned off.
				if(branch==null||mec ==null || mec.isEnablesso())
				{
					ci.getAttributes().put("enableSSO", "true");
				}else
				{
					ci.getAttributes().put("enableSSO", "false");
					MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl)ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
					List<MdpExtention> mdpExtention_list = mdpExtentionServiceImpl.getMdpExtentionListByUserId(ci.getUid());
					if(mdpExtention_list != null && mdpExtention_list.size() > 0){
						// The first extension whose sysid is not "ema" decides; its oauser is
						// copied when non-null and the search stops.
						for(MdpExtention mdpExtention : mdpExtention_list){
							if(!mdpExtention.getSysid().equals("ema")){
								if(mdpExtention.getOauser()!=null)
									ci.getAttributes().put("oaUser",mdpExtention.getOauser());
								mdpExtention=null;
									break;
							}
							mdpExtention=null;
						}
					}	
				
					mdpExtentionServiceImpl = null;
					mdpExtention_list = null;
				}
				
			 
				
			}
			catch (DaoException e)
			{
				e.printStackTrace();
			}
			
			mec = null;
			branch = null;
			mipEnterpriseConfigServiceImpl = null;
			list = null;
		}
		else if(tmp.equalsIgnoreCase("false")){
			oaUser=(String) ci.getAttributes().get("oaUser");
			if(StringUtils.isNotEmpty(oaUser)){
				ci.setUsername(oaUser);
				ci.setSsoid(oaUser);
			}
		} 
		tmp=null;
		oaUser=null;
		
		// Runs in every case, including after a failed lookup.
		initConfigPath();
	}
	
	/**
	 * 返回消息框
	 * 
	 * @param handle
	 * @param session
	 * @param dp
	 * @param ci
	 * @param isshowMsg
	 * @param isactionsuccess
	 * @param msg
	 * @param nextaction
	 */
	public void msgBox(INetworkHandle handle, Session session, DataPackage dp,
			ClientInfo ci, boolean isshowMsg, boolean isactionsuccess,
			String msg, String nextaction) {

		// Sends a shown message flagged as failed. An empty nextaction is sent as "" and not left
		// unset.
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		MSCServerMsg returnMsg = MSCServerMsgFactory
				.CreateMSCServerMsg(outputType);
		returnMsg.set_show_msg(true);
		returnMsg.set_isactionsucces(false);
		if (!StringUtils.isEmpty(msg)) {
			returnMsg.set_msg(msg);
		}
		if (!StringUtils.isEmpty(nextaction)) {
			returnMsg.set_next_action(nextaction);
		} else {
			returnMsg.set_next_action("");
		}
		dpo.setMscObject(returnMsg);
		handle.SocketSend(session, dpo);
	}
	
	
	private void query() {
		
		Element elemParamList=null;
		if(ci==null)
			return;
		// Works on a copy, so changes to the request document cannot alter the paramlist kept in
		// the client info.
		if(ci.getAttributes().get("paramlist")!=null)
			elemParamList=((Element)ci.getAttributes().get("paramlist")).createCopy();
		DhmiConfig dhmiConfig = new DhmiConfig(currentMdpConfigPath);	 
		
		String id = dp.getContentString("configid");
		// A configid in the request selects a named configuration over the app's default one. An
		// id that matches nothing yields null and leads to the message below.
		DHMIConfiguration config = dhmiConfig.getDefaultConfiguration(ci.getAppid());
		if(StringUtils.isNotEmpty(id))
			config = dhmiConfig.getConfiguration(id, ci.getAppid());

		if(config == null){
			sendMessage("没有找到透传配置!");
			return;
		}
		Element elemData = DocumentHelper.createElement("data");

		HashMap<String, List<Object>> paramsMap = dp.getContent();
		// Removes the command keys so that only user parameters are turned into data elements.
		paramsMap.remove("action");
		paramsMap.remove("_MSC_CMD_");

		boolean clearStorePath = false;

		Iterator it = paramsMap.keySet().iterator();
		String key = null;
		String value = null;
		File filePath= null;
		String mdpWebServer=null;
		List list=null;
		Element elemFileset=null;
		List<Object> listParam=null;
		while (it.hasNext()) {
			listParam = null;
			elemFileset = null;
			key = (String) it.next();
			if (StringUtils.isNotEmpty(key)) {
				listParam = paramsMap.get(key);
				
			}else
			{
				// An empty key only triggers a message box; listParam stays null, so the key is
				// skipped and the loop goes on.
				msgBox(handle, session, dp, ci, true, false, LocaleUtils.mdp_Resources_126,null);
			}
			if (listParam != null && listParam.size() > 0) {
				int index = 0;
				int indexPe = 0;

				// index counts string values and indexPe counts file values of the current key, so
				// each read gets the right position within that key's list.
				for (Object obj : listParam) {
					if (obj instanceof FileEntity) {

						String storepath="";
						//指定存储在附件目录
						long curM=System.currentTimeMillis();
						// Each file value gets a directory named after the current millisecond
						// under dhmiupload/uid. The download URL below repeats the same number, so
						// the server can find the file again.
						storepath=Constant.getMdpUploadPath() +File.separatorChar+"dhmiupload"+ File.separatorChar+ ci.getUid() +File.separatorChar+curM;
						filePath = new File(storepath);
						// clearStorePath limits the delete of an existing directory to the first
						// file of the request; later files never delete what earlier ones stored.
						if (filePath.exists()&& !clearStorePath) {
							//先删除重新建立
							try {
								FileUtils.deleteDirectory(filePath);
							} catch (IOException e) {
								e.printStackTrace();
							}
							clearStorePath = true;
						}
						if (!filePath.exists() ) {
							filePath.mkdirs();
						}
						
						mdpWebServer = config.getMdpServerURL();
						if(mdpWebServer.endsWith("/")==false)
							mdpWebServer+="/";
						

						// Writes the key's file at position indexPe into storepath and returns the
						// objects it produced.
						list = dp.getContentPE(storepath.toString(), key,indexPe);
						// Created once per key, so all files of a key are listed under that
						// key's element.
						if (elemFileset == null) {
							elemFileset = elemData.addElement(key);
							elemFileset.addAttribute("type", "file");
						}
						PEObject p = null;

						if (list != null && list.size() > 0) {							
							for (int i = 0; i < list.size(); i++) {
								p = (PEObject) list.get(i);
								if (p!=null &&p.getPetype()==1){
									elemFileset.addElement("item").setText(mdpWebServer+"dhmiattachment.do?uid="+ci.getUid()+"&appid="+ci.getAppid()+"&filename="+curM+File.separatorChar+p.getFile().getName());
								}
							}
						}
						p = null;
						list = null;
						indexPe += 1;
					} else if (obj instanceof String || obj instanceof byte[]) {

						value = dp.getContentString(key, false, index);
						// Because "action" was removed above, a client sends a parameter meant to
						// reach the server as "action" under dh_param_action, and it is renamed
						// here.
						if(key.equals("dh_param_action"))
							key="action";
						// Each string value gets its own element, so a key with three values gives
						// three sibling elements of the same name.
						elemData.addElement(key).setText(value==null?"":value);
						index += 1;
					}

				}
			}

		}
		it = null;
		key = null;
		value = null;
		filePath= null;
		mdpWebServer=null;
		list=null;
		elemFileset=null;
		paramsMap=null;
		listParam=null;
		try {
			Document doc = DocumentHelper.createDocument(DocumentHelper.createElement("dhmi"));
			doc.getRootElement().addAttribute("type", "request");

			// The request carries ssoid as userid, then username, the saved paramlist and the data
			// element, in that order, under the dhmi root.
			getRequestXML(elemParamList,ci.getSsoid(), ci.getUsername(), elemData, doc);

			addClientData(doc);
			String sendContent="";

			if (doc != null)
				sendContent = doc.asXML();
			doc=null;
			elemData=null;
			Document receiveDoc = null;

				debug("----------------------- Send XML to "+ config.getAppServerURL() +" -----------------------");
				debug(sendContent);
				// requestURI returns null when the HTTP call fails. The call to getRootElement
				// below then throws, and the outer catch sends message 129.
				receiveDoc = requestURI(config.getAppServerURL(), sendContent, receiveDoc);
				if(debug) {
					debug("----------------------- Receive XML -----------------------");
					debug(receiveDoc.asXML());
				}
				// A paramlist in the reply replaces the stored one and is sent with the next
				// request of this session.
				Element elemTemp=receiveDoc.getRootElement().element("paramlist");
				if(elemTemp!=null){
					ci.getAttributes().remove("paramlist");
					ci.getAttributes().put("paramlist", elemTemp.createCopy());
				}
				elemTemp=null;
				elemTemp=receiveDoc.getRootElement().element("msc");
				// The reply must hold an msc element with a non-empty type attribute; otherwise
				// the client gets message 127 or 128 and nothing else.
				if (elemTemp == null) {
					msgBox(handle, session, dp, ci, true, false, LocaleUtils.mdp_Resources_127,null);
					return;
				}
				if(StringUtils.isEmpty(elemTemp.attributeValue("type"))){
					msgBox(handle, session, dp, ci, true, false, LocaleUtils.mdp_Resources_128,null);
					return;
				}
				
				receiveDoc=null;
				// Conversion happens only when the configuration allows it, the client expects
				// MSC3 and the reply is in the older MSC version. The second if is the body of the
				// first.
				if(config.isEnableMsc2to3() && this.outputType.equals(com.calvolia.mip.util.Constants.OUTPUT_TYPE_MSC3))
				if(TransferUtil.getMscVersion(elemTemp).equalsIgnoreCase(com.calvolia.mip.util.Constants.OUTPUT_TYPE_MSC)){
					try{
						 
						receiveDoc = DocumentHelper.createDocument(elemTemp.createCopy());
						receiveDoc = TransferUtil.TransferMsc2ToMsc3(receiveDoc);
						elemTemp = receiveDoc.getRootElement();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				MSCBinaryObject bins=new MSCBinaryObject();
				
				try {
					// Only the msc element is sent to the client, as UTF-8 bytes in a binary
					// object; the rest of the reply is dropped.
					bins.setBinary(elemTemp.asXML().getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				dpo.setMscObject(bins);
				handle.SocketSend(session, dpo);
				receiveDoc=null;
				elemTemp=null;
				dpo=null;
				bins=null;
				
				return;

		} catch (Exception e) {
			e.printStackTrace();
			
			msgBox(handle, session, dp, ci, true, false, LocaleUtils.mdp_Resources_129,null);
			return ;
			
		}

	}

 
	/**
	 * Sends a shown message flagged as successful; query uses it when no configuration is found.
	 */
	private void sendMessage(String msg) {

		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());

		MSCServerMsg returnMsg = MSCServerMsgFactory
				.CreateMSCServerMsg(outputType);
		returnMsg.set_isactionsucces(true);
		returnMsg.set_msg(msg);
		returnMsg.set_show_msg(true);

		dpo.setMscObject(returnMsg); 
		handle.SocketSend(session, dpo);
		return;
	}
	
	/**
	 * 
	 * @param url 服务URL地址
	 * @param sendContent 发送的XML内容
	 * @param returnDoc  返回值，内容为请求URL后返回的内容。
	 *      	
	 */
	private Document requestURI(String url, String sendContent, Document returnDoc)
			throws IOException {

		log.debug("DHMI Request URL:"+url);				
		
		// Uses the plugin's shared connection manager; releaseConnection in the finally block
		// hands the connection back to it.
		HttpClient hc = new HttpClient(com.calvolia.mip.plugin.mdpdhmi.util.Constant.manager);
		HttpClientParams hcp = hc.getParams();
		hcp.setContentCharset("utf-8"); 
		hc.setParams(hcp);		
		hcp=null;

		PostMethod postHC = new PostMethod(url);
		// 设置post请求的编码为utf-8
		postHC.getParams().setHttpElementCharset("utf-8");
		postHC.getParams().setContentCharset("utf-8");
		postHC.setRequestHeader("Content-Type", "text/xml");
		postHC.setRequestBody(sendContent);
		
		try {
			// The status code is only logged; the body is parsed whatever the status is.
			int statusCode = hc.executeMethod(postHC);
			debug("HTTP STATUS:" + statusCode) ;
			returnDoc = XmlHelper.openXmlDocument(postHC.getResponseBodyAsStream());
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			postHC.releaseConnection();
			postHC = null;
			hc=null;
			
		}
		return returnDoc;
		
	}
	
	private void debug(String _content){
		if(debug) log.debug(_content);
	}
	
	private void info(String _content){
		if(debug) log.info(_content);
	}

	private void warn(String _content){
		if(debug) log.warn(_content);
	}
	
	/**
	 * Adds a clientData element of key/value data entries: userid, truename, appid and username,
	 * then entries that MdpUtil builds from the client attributes.
	 */
	private void addClientData(Document doc){
		if(doc!=null){
			Element elemClientData = doc.getRootElement().addElement("clientData");
			elemClientData.addElement("data").addAttribute("key", "userid").addAttribute("value", this.ci.getUid());
			elemClientData.addElement("data").addAttribute("key", "truename").addAttribute("value", this.ci.getTruename());
			elemClientData.addElement("data").addAttribute("key", "appid").addAttribute("value", this.ci.getAppid());
			elemClientData.addElement("data").addAttribute("key", "username").addAttribute("value", this.ci.getUsername());
			// Passes a shallow clone, so MdpUtil works on its own map and not on the session's
			// attribute map.
			MdpUtil.copyDataFromClientInfo(elemClientData,(HashMap) ci.getAttributes().clone());
		}
	}
	
	/**
	 * Fills returnDoc's root in place instead of returning a value. Null parts are left out, and
	 * copies are added so the caller's elements stay detached.
	 */
	private void getRequestXML(Element elemParamList,String userid, String username,
			Element elemData, Document returnDoc) throws DocumentException {

		if (userid != null)
			returnDoc.getRootElement().addElement("userid").setText(userid);
		if (username != null)
			returnDoc.getRootElement().addElement("username").setText(username);
		if(elemParamList!=null)
			returnDoc.getRootElement().add(elemParamList.createCopy());
		if (elemData != null)
			returnDoc.getRootElement().add(elemData.createCopy());


	}
	
	/**
	 * Directory of the DHMI configuration for this command; initConfigPath sets it and query reads
	 * it.
	 */
	private String currentMdpConfigPath="";
	private void initConfigPath(){
		if(DhServerNameUtils.isCloud==true){
			// In cloud mode the appid in the request wins, but only if it names a direct
			// subdirectory of installdir/ec. Otherwise the client's appid is used, and with
			// neither the shared installdir/mdp.
			String requestAppid = dp.getContentString("appid");
			if(StringUtils.isNotEmpty(requestAppid) && isAppDirName(new File(ServerConfig.installdir+File.separatorChar+"ec"), requestAppid))
				currentMdpConfigPath=ServerConfig.installdir+File.separatorChar+"ec"+File.separatorChar+requestAppid+File.separatorChar+"mdp";
			else if(StringUtils.isNotEmpty(ci.getAppid())){
				currentMdpConfigPath = ServerConfig.installdir+File.separatorChar+"ec"+File.separatorChar+ci.getAppid()+File.separatorChar+"mdp";
				File fileMdp = new File(currentMdpConfigPath);
		
				// A missing per-app directory is filled by copying mdp-base from the web root. If
				// mdp-base is also missing the path is kept anyway, so DhmiConfig reads a
				// directory that does not exist.
				if(!fileMdp.exists()){
					// 从mdp-base目录复制默认配置
					File fileBase=new File(ServerConfig.WWWROOT+File.separatorChar + "mdp" + File.separatorChar+"mdp-base");
					if(fileBase.exists()){
				 
							try {
								FileUtils.copyDirectory(fileBase, fileMdp);
							} catch (FileNotFoundException e) {
								
								e.printStackTrace();
							} catch (IOException e) {
								
								e.printStackTrace();
							}
					 
					}
					fileBase=null;
				}
				fileMdp=null;
			}else
			{
				log.debug("云平台时，APPID不存在，读取默认配置");
				currentMdpConfigPath=ServerConfig.installdir+File.separatorChar+"mdp";
			}
		}else{
			currentMdpConfigPath=ServerConfig.installdir+File.separatorChar+"mdp";
		}
	}

	/**
	 * True only when name resolves to an immediate child of base after canonicalization. For
	 * example "../x" or "a/b" resolve to a different parent and give false, as does any
	 * IOException.
	 */
	private static boolean isAppDirName(File base, String name){
		try {
			File dir = new File(base, name).getCanonicalFile();
			return base.getCanonicalFile().equals(dir.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}
}
