/*
 * Serves one workflow command from a client session. execute looks up the service beans and
 * recovers the OA username and password, replacing them with the user's first bound non-"ema"
 * account when the first enterprise config has SSO off. It then dispatches on the "action" prefix
 * to one of nine handlers. Each handler calls a WorkFlowMdpServiceImpl method with the enterprise
 * code, the SSO id, the "paramlist" element and the credentials kept in this node's fields, and
 * accepts only a reply whose /msc/respheader/respno is "0". It turns /msc/data into an MSCFormMsg,
 * or sends an MSCServerMsg through msgBox on any failure. The "?action=...@mdpfile" links in each
 * form route the client's next request to the next handler, so the credential fields must be set
 * by execute before any handler runs.
 */
package com.calvolia.mip.plugin.mdpdhmi.socket;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;
import com.calvolia.mip.plugin.mdp.service.impl.MdpExtentionServiceImpl;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdpdhmi.service.impl.WorkFlowMdpServiceImpl;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipEnterpriseConfigServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.util.HttpHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.sf.cindy.Session;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * One instance handles one incoming DataPackage, so the two credential fields belong to that
 * single request and are shared by execute and whichever handler it calls.
 */
public class WorkFlowCommandNode extends CommandNode{

	/**
	 * The package, network handle and session go to CommandNode, and every handler here reads them
	 * back as dp, handle and session.
	 */
	public WorkFlowCommandNode(DataPackage dp, INetworkHandle handle,Session session) {
		super(dp, handle,session);
	}
	//临时记录一下OA的登录帐号和密码
	String oausername = "";
	/**
	 * Both fields start empty and are filled only by execute, so a handler called on its own would
	 * send empty credentials to the service.
	 */
	String oapassword = "";
	/**
	 * Resolves the credentials, checks the channel and the account binding, and then runs at most
	 * one handler; any early return sends either a message box or nothing at all.
	 */
	@Override
	public void execute() {
		// All four services are fetched by bean name on every call. Only the workflow service is
		// checked for null, and that check comes after ClientInfo is read because msgBox needs ci.
		WorkFlowMdpServiceImpl workFlowServiceImpl = (WorkFlowMdpServiceImpl)ServerConfig.beanFacotry.getBean("workFlowMdpServiceImpl");
		MipEnterpriseConfigServiceImpl mipEnterpriseConfigServiceImpl = (MipEnterpriseConfigServiceImpl)ServerConfig.beanFacotry.getBean("mipEnterpriseConfigServiceImpl");
		MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl)ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
		MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl)ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
		// ClientInfo is kept in the session under "clientInfo" and supplies the uid, the
		// enterprise code, the SSO id and the "paramlist" attribute used by every handler.
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
		oausername = ci.getUsername();
		oapassword = ci.getPassword();
		try {
			// The stored password is Base64 text holding AES ciphertext: it is Base64-decoded,
			// decrypted with the fixed key bytes, read as UTF-8, and trimmed of leading and
			// trailing characters up to the space. If any of the caught exceptions occurs, the
			// field keeps the Base64 value assigned just above.
			oapassword = new String(AESCrypto.decrypt("PLACEHOLDER_KEY!".getBytes(),Base64Helper.base64Decode(oapassword)),"utf-8").trim();
		} catch (InvalidKeyException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (NoSuchPaddingException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		} catch (UnsupportedEncodingException e) {
			
		} catch (IOException e) {
		}
		// A missing workflow bean means the channel is not enabled. That is the only case before
		// dispatch in which the client gets a message box.
		if(workFlowServiceImpl == null){
			//通道没有启用
			msgBox(handle, session, dp, ci, true,false, LocaleUtils.mdp_Resources_130, null);
			return ;
		}
		// If this StringUtils.endsWith check on the username fails, execute returns without
		// sending any reply.
		if(!StringUtils.endsWith(oausername, "/", 4))
			return ;
		// Both stay null unless a config row and its branch are found; a null in either one skips
		// the bound-account lookup and keeps the session credentials.
		MipEnterpriseConfig mec = null;
		MipBranch branch = null;
		try{
			// Only the first row of the enterprise config list is used; an empty or null list
			// leaves mec null.
			List<MipEnterpriseConfig> list = mipEnterpriseConfigServiceImpl.findAllMipEnterpriseConfigList();
            if(list !=null && list.size() > 0)
            	mec = (MipEnterpriseConfig)list.get(0);
            if(mec!=null)
            	branch = mipBranchServiceImpl.findMipBranchByID(mec.getBranchid());
            // The bound-account lookup runs only when SSO is disabled. With SSO enabled, the
            // session credentials decrypted above are used as they are.
            if(branch !=null && mec !=null && !mec.isEnablesso()){
				// Bindings are looked up by the client's uid, and an empty result is reported with
				// the same message as a list holding only "ema" entries.
				List<MdpExtention> mdpExtention_list = mdpExtentionServiceImpl.getMdpExtentionListByUserId(ci.getUid());
				if (mdpExtention_list == null || mdpExtention_list.isEmpty()) {
					//没有绑定任何OA帐号，进行提示
					msgBox(handle, session, dp, ci, true, false,LocaleUtils.mdp_Resources_131, null);
					return;
				}
				boolean isAppCount = false;
				// Takes the first binding whose sysid is not "ema" and stops. For example, the
				// list [ema, oa1, oa2] selects oa1 and ignores oa2.
				for(MdpExtention mdpExtention : mdpExtention_list){
					if(mdpExtention.getSysid().equals("ema"))
						continue;
					isAppCount = true;
					// A null OA user or password from the binding becomes an empty string before
					// decryption.
					oausername = mdpExtention.getOauser() == null ? "" : mdpExtention.getOauser();
					oapassword = mdpExtention.getOapwd() == null ? "" : mdpExtention.getOapwd();
					try {
						// This decrypts the binding's password the same way as the session
						// password. Here a failure prints a stack trace, and the field keeps the
						// Base64 text of the binding.
						oapassword = new String(AESCrypto.decrypt("PLACEHOLDER_KEY!".getBytes(),Base64Helper.base64Decode(oapassword)),"utf-8").trim();
					} catch (InvalidKeyException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (NoSuchPaddingException e) {
						e.printStackTrace();
					} catch (IllegalBlockSizeException e) {
						e.printStackTrace();
					} catch (BadPaddingException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
				// Set only when a non-"ema" binding was chosen, so a list made up entirely of
				// "ema" entries ends the request here.
				if(!isAppCount){
					msgBox(handle, session, dp, ci, true, false,LocaleUtils.mdp_Resources_131, null);
					return;
				}
            }
		}catch (DaoException e) {
			e.printStackTrace();
		}
		// The action must contain "@", and only the part before it selects the handler. For
		// example, "workflowReqForm@mdpfile" gives "workflowReqForm".
		String action = dp.getContentString("action");
		String pluginaction = action.substring(0, action.indexOf("@"));
		
		// The comparison is done on the lowercase name, so any letter case matches. A name that
		// matches no branch sends no reply.
		if(pluginaction.toLowerCase().equals("workflowreqallunreadfilelist")){
			//查询所有未阅读的公文列表
			workflowReqAllUnreadFileList(workFlowServiceImpl,ci);
		}
		else if(pluginaction.toLowerCase().equals("workflowreqallreadfilelist")){
			//查询所有已阅读的公文列表
			workflowReqAllReadFileList(workFlowServiceImpl,ci);
		}
		else if(pluginaction.toLowerCase().equals("workflowreqform")){
			//请求公文发送表单
			workflowReqForm(workFlowServiceImpl,ci);
		}
		else if(pluginaction.toLowerCase().equals("workflowfilegonextflow")){
			//公文请求下一个节点
			workflowFileGoNextFlow(workFlowServiceImpl,ci);
		}
		else if(pluginaction.toLowerCase().equals("workflowgetworkflowfoldertree")){
			//请求公文文件树
			workflowGetWorkflowFolderTree(workFlowServiceImpl,ci);
		}
		else if(pluginaction.toLowerCase().equals("workflowgetfilenextflowform")){
			//请求下一个公文表单
			workflowGetFileNextFlowForm(workFlowServiceImpl,ci);
		}
		else if(pluginaction.toLowerCase().equals("workflowreqfilelistbyuserfolder")){
			//按照公文流程类别和所在目录，按页记录显示
			workflowReqFileListByUserFolder(workFlowServiceImpl,ci);
		}
		else if(pluginaction.toLowerCase().equals("workflowreqsearchform")){
			//公文请求查询条件表单
			workflowReqSearchForm(workFlowServiceImpl,ci);
		}
		else if(pluginaction.toLowerCase().equals("workflowsearchlist")){
			//公文请求条件查询搜索
			workflowSearchList(workFlowServiceImpl,ci);
		}
	}
	/**
	 * Sends the unread page as a two-line list. The head may hold an unread/read navigation select
	 * and a toolbar, and each file item links to workflowReqForm with from=unread.
	 */
	public void workflowReqAllUnreadFileList(WorkFlowMdpServiceImpl workFlowServiceImpl,ClientInfo ci){
		// Paging values stay strings and are passed to the service as they are. If missing, they
		// default to page "1" and page size "20".
		String pageid = dp.getContentString("pageid");
		if(StringUtils.isEmpty(pageid))
			pageid = "1";
		String pagesize = dp.getContentString("pagesize");
		if(StringUtils.isEmpty(pagesize)){
			pagesize = "20";
		}
		// The client's "paramlist" element is passed through to the service unchanged by every
		// handler.
		Element paramlistElem = (Element)ci.getAttributes().get("paramlist");
		Document doc = null;
		try {
			doc = workFlowServiceImpl.workflowReqAllUnreadFileList(ci.getEnterpriseCode(),"OA",oausername,ci.getSsoid(),oapassword,pagesize,pageid,paramlistElem);
		} catch (Exception e) {
			e.printStackTrace();
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		if(doc==null){
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		// A success reply must have respno equal to "0". Any other code shows the OA's own respmsg
		// text as the message.
		if(!doc.selectSingleNode("/msc/respheader/respno").getText().equals("0")){
			//OA返回失败的响应码和失败原因
			this.msgBox(handle, session, dp, ci,true,false, doc.selectSingleNode("/msc/respheader/respmsg").getText(), null);
			return;	
		}
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		MSCFormMsg form = new MSCFormMsg();
		form.set_type("list");
		form.setTitle("");
		form.setStatusbar_caption(LocaleUtils.mdp_Resources_133);
		form.setLine(2);
		// The reply must contain numeric /msc/data/pageno and /msc/data/maxpageno, which fill the
		// form's paging fields.
		form.setPageid(Integer.parseInt(doc.selectSingleNode("/msc/data/pageno").getText()));
		form.setMaxpage(Integer.parseInt(doc.selectSingleNode("/msc/data/maxpageno").getText()));
		Element headElem = DocumentHelper.createElement("head");
		// The unread/read switch appears only when the OA reports isreadfilelist as "true",
		// compared case-insensitively. This page marks the unread option as selected.
		if(doc.selectSingleNode("/msc/data/isreadfilelist")!=null && doc.selectSingleNode("/msc/data/isreadfilelist").getText().toLowerCase().equals("true")){
			//支持查询已阅读的公文,先体现一下导航切换
			Element objnavigationElemobj1 = headElem.addElement("object");
			objnavigationElemobj1.addAttribute("name", "navigationfilelist").addAttribute("type", "navigation");
			Element filelistypeselElem = objnavigationElemobj1.addElement("select");
			//处理链接地址
			filelistypeselElem.addAttribute("name", "gwlb").addAttribute("caption", LocaleUtils.mdp_Resources_134).addAttribute("style", "menu").addAttribute("align", "right").addAttribute("writeable", "false");
			Element filelisttypeoptElem0 = filelistypeselElem.addElement("option");
			filelisttypeoptElem0.setText(LocaleUtils.mdp_Resources_135);
			filelisttypeoptElem0.addAttribute("value", "unread");
			filelisttypeoptElem0.addAttribute("href", "?action=workflowReqAllUnreadFileList@mdpfile");
			filelisttypeoptElem0.addAttribute("target", "_self");
			filelisttypeoptElem0.addAttribute("selected", "true");
			Element filelisttypeoptElem1 = filelistypeselElem.addElement("option");
			filelisttypeoptElem1.setText(LocaleUtils.mdp_Resources_136);
			filelisttypeoptElem1.addAttribute("value", "read");
			filelisttypeoptElem1.addAttribute("href", "?action=workflowReqAllReadFileList@mdpfile");
			filelisttypeoptElem1.addAttribute("target", "_self");
		}
		//设置工具栏
		Element objElem = headElem.addElement("object");
		objElem.addAttribute("style", "menu").addAttribute("type", "toolbar");
		// The folder-tree button appears only when isfiletree is "true", and it opens
		// workflowGetWorkflowFolderTree in a new view.
		if(doc.selectSingleNode("/msc/data/isfiletree")!=null && doc.selectSingleNode("/msc/data/isfiletree").getText().toLowerCase().equals("true")){
			Element inputElem0 = objElem.addElement("input");
			inputElem0.addAttribute("name", "submittoolbar").addAttribute("icon", "").
				addAttribute("type", "button").addAttribute("target", "_blank").addAttribute("value", "").
				addAttribute("caption",LocaleUtils.mdp_Resources_137).addAttribute("href", "?action=workflowGetWorkflowFolderTree@mdpfile");
		}
		// The search button appears only when issearchfile is "true", and it opens the search form
		// handled by workflowReqSearchForm.
		if(doc.selectSingleNode("/msc/data/issearchfile")!=null && doc.selectSingleNode("/msc/data/issearchfile").getText().toLowerCase().equals("true")){
			Element inputElem1 = objElem.addElement("input");
			inputElem1.addAttribute("name", "submittoolbar").addAttribute("icon", "").
				addAttribute("type", "button").addAttribute("target", "_blank").addAttribute("value", "").
				addAttribute("caption",LocaleUtils.mdp_Resources_138).addAttribute("href", "?action=workflowReqSearchForm@mdpfile");
		}
		form.setHeader(headElem);
		Element bodyElem = DocumentHelper.createElement("body");
		List nodes = doc.selectNodes("/msc/data/file");
		if(nodes!=null && nodes.size() > 0){	
			// Each /msc/data/file element becomes one item, and an empty list gives an empty body.
			// The icon is built from filetype; for example, "doc" becomes "classpath:doc.png".
			for (Iterator<Element> it = nodes.iterator(); it.hasNext();) {
				Element fileElem = it.next();
				if(fileElem!=null){
					Element itemElem = bodyElem.addElement("item");
					if(fileElem.selectSingleNode("filetype")!=null)
						itemElem.addAttribute("icon", "classpath:" + fileElem.selectSingleNode("filetype").getText()+".png");
					if(fileElem.selectSingleNode("caption")!=null)
						itemElem.addAttribute("caption", fileElem.selectSingleNode("caption").getText());
					if(fileElem.selectSingleNode("sndcaption")!=null)
						itemElem.addAttribute("sndcaption", fileElem.selectSingleNode("sndcaption").getText());
					if(fileElem.selectSingleNode("id")!=null)
						itemElem.addAttribute("href", "?action=workflowReqForm@mdpfile&fileid=" + HttpHelper.encode(fileElem.selectSingleNode("id").getText())+"&from=unread");
					itemElem.addAttribute("target", "_blank");
				}
			}
		}
		form.setBody(bodyElem);
		dpo.setMscObject(form);
		// The reply reuses the request's transaction id and command type.
		handle.SocketSend(session, dpo);
	}
	/**
	 * Builds the same kind of list as workflowReqAllUnreadFileList, with two differences: the
	 * navigation select is always present with "read" selected, and item links carry no from
	 * parameter.
	 */
	public void workflowReqAllReadFileList(WorkFlowMdpServiceImpl workFlowServiceImpl,ClientInfo ci){
		String pageid = dp.getContentString("pageid");
		if(StringUtils.isEmpty(pageid))
			pageid = "1";
		String pagesize = dp.getContentString("pagesize");
		if(StringUtils.isEmpty(pagesize)){
			pagesize = "20";
		}
		Element paramlistElem = (Element)ci.getAttributes().get("paramlist");
		Document doc = null;
		try {
			doc = workFlowServiceImpl.workflowReqAllReadFileList(ci.getEnterpriseCode(),"OA",oausername,ci.getSsoid(),oapassword,pagesize,pageid,paramlistElem);
		} catch (Exception e) {
			e.printStackTrace();
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		if(doc==null){
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		if(!doc.selectSingleNode("/msc/respheader/respno").getText().equals("0")){
			//OA返回失败的响应码和失败原因
			this.msgBox(handle, session, dp, ci,true,false, doc.selectSingleNode("/msc/respheader/respmsg").getText(), null);
			return;	
		}
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		MSCFormMsg form = new MSCFormMsg();
		form.set_type("list");
		form.setTitle("");
		form.setStatusbar_caption(LocaleUtils.mdp_Resources_139);
		form.setLine(2);
		form.setPageid(Integer.parseInt(doc.selectSingleNode("/msc/data/pageno").getText()));
		form.setMaxpage(Integer.parseInt(doc.selectSingleNode("/msc/data/maxpageno").getText()));
		Element headElem = DocumentHelper.createElement("head");
		//需要支持查询已阅读的公文,先体现一下导航切换
		Element objnavigationElemobj1 = headElem.addElement("object");
		objnavigationElemobj1.addAttribute("name", "navigationfilelist").addAttribute("type", "navigation");
		Element filelistypeselElem = objnavigationElemobj1.addElement("select");
		//处理链接地址
		filelistypeselElem.addAttribute("name", "gwlb").addAttribute("caption", LocaleUtils.mdp_Resources_134).addAttribute("style", "menu").addAttribute("align", "right").addAttribute("writeable", "false");
		Element filelisttypeoptElem0 = filelistypeselElem.addElement("option");
		filelisttypeoptElem0.setText(LocaleUtils.mdp_Resources_135);
		filelisttypeoptElem0.addAttribute("value", "unread");
		filelisttypeoptElem0.addAttribute("href", "?action=workflowReqAllUnreadFileList@mdpfile");
		filelisttypeoptElem0.addAttribute("target", "_self");
		Element filelisttypeoptElem1 = filelistypeselElem.addElement("option");
		filelisttypeoptElem1.setText(LocaleUtils.mdp_Resources_136);
		filelisttypeoptElem1.addAttribute("value", "read");
		filelisttypeoptElem1.addAttribute("href", "?action=workflowReqAllReadFileList@mdpfile");
		filelisttypeoptElem1.addAttribute("target", "_self");
		// On this page the read option is the selected one, the reverse of the unread page.
		filelisttypeoptElem1.addAttribute("selected", "true");
		//设置工具栏
		Element objElem = headElem.addElement("object");
		objElem.addAttribute("style", "menu").addAttribute("type", "toolbar");
		if(doc.selectSingleNode("/msc/data/isfiletree")!=null && doc.selectSingleNode("/msc/data/isfiletree").getText().toLowerCase().equals("true")){
			Element inputElem0 = objElem.addElement("input");
			inputElem0.addAttribute("name", "submittoolbar").addAttribute("icon", "").
				addAttribute("type", "button").addAttribute("target", "_blank").addAttribute("value", "").
				addAttribute("caption", LocaleUtils.mdp_Resources_137).addAttribute("href", "?action=workflowGetWorkflowFolderTree@mdpfile");
		}
		if(doc.selectSingleNode("/msc/data/issearchfile")!=null && doc.selectSingleNode("/msc/data/issearchfile").getText().toLowerCase().equals("true")){
			Element inputElem1 = objElem.addElement("input");
			inputElem1.addAttribute("name", "submittoolbar").addAttribute("icon", "").
				addAttribute("type", "button").addAttribute("target", "_blank").addAttribute("value", "").
				addAttribute("caption", LocaleUtils.mdp_Resources_138).addAttribute("href", "?action=workflowReqSearchForm@mdpfile");
		}
		form.setHeader(headElem);
		Element bodyElem = DocumentHelper.createElement("body");
		List nodes = doc.selectNodes("/msc/data/file");
		if(nodes!=null && nodes.size() > 0){	
			for (Iterator<Element> it = nodes.iterator(); it.hasNext();) {
				Element fileElem = it.next();
				if(fileElem!=null){
					Element itemElem = bodyElem.addElement("item");
					if(fileElem.selectSingleNode("filetype")!=null)
						itemElem.addAttribute("icon", "classpath:" + fileElem.selectSingleNode("filetype").getText()+".png");
					if(fileElem.selectSingleNode("caption")!=null)
						itemElem.addAttribute("caption", fileElem.selectSingleNode("caption").getText());
					if(fileElem.selectSingleNode("sndcaption")!=null)
						itemElem.addAttribute("sndcaption", fileElem.selectSingleNode("sndcaption").getText());
					if(fileElem.selectSingleNode("id")!=null)
						itemElem.addAttribute("href", "?action=workflowReqForm@mdpfile&fileid=" + HttpHelper.encode(fileElem.selectSingleNode("id").getText()));
					itemElem.addAttribute("target", "_blank");
				}
			}
		}
		form.setBody(bodyElem);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}
	/**
	 * Shows the OA folder tree as a full-body formtree. It takes the reply's /msc/data/object,
	 * rewrites its items with treeParserElement, and puts a copy in the body.
	 */
	public void workflowGetWorkflowFolderTree(WorkFlowMdpServiceImpl workFlowServiceImpl,ClientInfo ci){
		Element paramlistElem = (Element)ci.getAttributes().get("paramlist");
		Document doc = null;
		try {
			doc = workFlowServiceImpl.workflowGetWorkflowFolderTree(ci.getEnterpriseCode(),"OA",oausername,ci.getSsoid(),oapassword,paramlistElem);
		} catch (Exception e) {
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		if(doc==null){
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		if(!doc.selectSingleNode("/msc/respheader/respno").getText().equals("0")){
			//OA提示返回的错误码和错误提示信息
			this.msgBox(handle, session, dp, ci,true,false, doc.selectSingleNode("/msc/respheader/respmsg").getText(), null);
			return;	
		}
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		MSCFormMsg form = new MSCFormMsg();
		form.setTitle("");
		//关注所有公文目录
		form.setStatusbar_caption(LocaleUtils.mdp_Resources_140);
		Element docForm = DocumentHelper.createElement("body");
		//标准树对象设计要求fullbody="true"
		docForm.addAttribute("fullbody", "true");
		//1、先保存树的结构中体现的信息，node信息通过treeParser解析
		Element objectElement = (Element)doc.selectSingleNode("/msc/data/object");
		objectElement.addAttribute("style", "formtree");
		treeParserElement(objectElement);
		// dom4j will not add an element that still has a parent, so a detached copy of the
		// rewritten object goes into the body.
		docForm.add(objectElement.createCopy());
		form.setBody(docForm);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}
	/**
	 * Shows one file's form. Its toolbar has one submit button per next route, and the form posts
	 * to workflowGetFileNextFlowForm.
	 */
	public void workflowReqForm(WorkFlowMdpServiceImpl workFlowServiceImpl,ClientInfo ci){
		Document doc = null;
		Document docroute = null; //流程线路
		String fileid = "";
		// The file id arrives encoded from the list links and is decoded here; it stays empty when
		// not supplied.
		if(!StringUtils.isEmpty(dp.getContentString("fileid")))
			fileid = HttpHelper.decode(dp.getContentString("fileid"));
		//临时记录消息来源表示未经流转，表示是已阅或 未阅
		String from = "";
		if(!StringUtils.isEmpty(dp.getContentString("from")))
			from = dp.getContentString("from");
		Element paramlistElem = (Element)ci.getAttributes().get("paramlist");
		try {
			doc = workFlowServiceImpl.workflowReqFileForm(ci.getEnterpriseCode(),"OA",oausername,ci.getSsoid(),oapassword,fileid,paramlistElem);
		} catch (Exception e) {
			e.printStackTrace();
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_141, null);
			return;	
		}
		try {
			// The route query runs before the form reply is checked, and if it throws, the whole
			// request ends with a message even when the form request itself succeeded.
			docroute = workFlowServiceImpl.workflowReqFileNextRoute(ci.getEnterpriseCode(),"OA",oausername,ci.getSsoid(),oapassword,fileid,paramlistElem);
		} catch (Exception e) {
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_142, null);
			return;	
		}
		if(doc==null){
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		if(!doc.selectSingleNode("/msc/respheader/respno").getText().equals("0")){
			//OA提示返回的错误码和错误提示信息
			this.msgBox(handle, session, dp, ci,true,false, doc.selectSingleNode("/msc/respheader/respmsg").getText(), null);
			return;	
		}
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		MSCFormMsg form = new MSCFormMsg();
		form.setTitle("");
		form.setStatusbar_caption(LocaleUtils.mdp_Resources_143);
		//form对象的action提交地址，对于sync文件的地址，只需要给出所要命令的参数就可以了（或者增设参数就可以了）
		//这里的action已经不是网址，而是提交到通道的动作，可以带入页面中需要的参数
		String action = "?action=workflowGetFileNextFlowForm@mdpfile&fileid=" + HttpHelper.encode(fileid);
		form.setAction(action);
		Element headElem = DocumentHelper.createElement("head");
		form.setHeader(headElem);
		Iterator itroute = null;
		// The route toolbar is added only when the route reply has respno "0" and at least one
		// /msc/data/route. Without it the form has an empty head and cannot be sent on.
		if(docroute!=null && docroute.selectSingleNode("/msc/respheader/respno")!=null && docroute.selectNodes("/msc/data/route")!=null && docroute.selectSingleNode("/msc/respheader/respno").getText().equals("0") && docroute.selectNodes("/msc/data/route").size() > 0){
			//需要发送到下一流程，有支持的流程，则添加发送的工具栏
			Element elemobjToolbar = headElem.addElement("object");
			elemobjToolbar.addAttribute("style", "icontext").addAttribute("type", "toolbar");
			 itroute = (Iterator) docroute.selectNodes("/msc/data/route").iterator();
			while(itroute.hasNext()){
				Element routeElem = (Element) itroute.next();
				if(routeElem!=null){
					// Every route becomes a submit input named "submitroute" with the route id as
					// its value, so the button that is clicked decides which route id the client
					// submits.
					Element Eleminpson = elemobjToolbar.addElement("input");
					//需要发送到下一个节点的按钮
					if(routeElem.selectSingleNode("routeid")!=null)
						Eleminpson.addAttribute("value", routeElem.selectSingleNode("routeid").getText());
					if(routeElem.selectSingleNode("routename")!=null)
						Eleminpson.addAttribute("caption", routeElem.selectSingleNode("routename").getText());
					Eleminpson.addAttribute("icon", "classpath:"+"send.png");
					Eleminpson.addAttribute("name", "submitroute");
					Eleminpson.addAttribute("type", "submit");
					Eleminpson.addAttribute("value", routeElem.selectSingleNode("routeid").getText());					
				}
			}
		}
		Element bodyElem = DocumentHelper.createElement("body");
		// The children of /msc/data, not the data element itself, become the body's content; if
		// the reply has no data element, the body stays empty.
		Element elem = (Element)doc.selectSingleNode("/msc/data");
		if(elem != null){
			bodyElem.appendContent(elem);;
		}
		form.setBody(bodyElem);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}
	/**
	 * Second step of sending a file: it fetches the form for the chosen route and builds a form
	 * that posts to workflowFileGoNextFlow.
	 */
	public void workflowGetFileNextFlowForm(WorkFlowMdpServiceImpl workFlowServiceImpl,ClientInfo ci){
		Document doc = null;
		String fileid = dp.getContentString("fileid");
		fileid = HttpHelper.decode(fileid);
		//获取条路的Id，根据id生成下一个路线的表单
		String routeid = dp.getContentString("submitroute");
		routeid = HttpHelper.decode(routeid);
		Element paramlistElem = (Element)ci.getAttributes().get("paramlist");
		try {
			doc = workFlowServiceImpl.workflowGetFileNextFlowForm(ci.getEnterpriseCode(),"OA",oausername,ci.getSsoid(),oapassword,fileid,routeid,paramlistElem);
		} catch (Exception e) {
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_141, null);
			return;	
		}
		if(doc==null){
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		if(!doc.selectSingleNode("/msc/respheader/respno").getText().equals("0")){
			//OA提示返回的错误码和错误提示信息
			this.msgBox(handle, session, dp, ci,true,false, doc.selectSingleNode("/msc/respheader/respmsg").getText(), null);
			return;	
		}
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		MSCFormMsg form = new MSCFormMsg();
		form.setStatusbar_caption("");
		//form对象的action提交地址，对于sync文件的地址，只需要给出所要命令的参数就可以了（或者增设参数就可以了）
		//这里的action已经不是网址，而是提交到通道的动作，可以带入页面中需要的参数
		String action = "?action=workflowFileGoNextFlow@mdpfile" + "&fileid=" + HttpHelper.encode(fileid) + "&routeid=" +HttpHelper.encode(routeid); 
		form.setAction(action);
		//form对象目标的提交地址
		form.setTarget("_self");
		Element Elemhead = DocumentHelper.createElement("head");
		form.setHeader(Elemhead);
		Element bodyElem = DocumentHelper.createElement("body");
		Element Elem = (Element)doc.selectSingleNode("/msc/data");
		// The fields returned by the OA under /msc/data make up the form body that the user fills
		// in.
		bodyElem.appendContent(Elem);
		form.setBody(bodyElem);
		Element Elemfoot = DocumentHelper.createElement("foot");
		// The name of the "gonext" submit button comes back with the submitted fields, and
		// workflowFileGoNextFlow removes it before building the data element.
		Elemfoot.addElement("input").addAttribute("name", "gonext").addAttribute("type", "submit").addAttribute("align", "primary").addAttribute("caption", LocaleUtils.mdp_Resources_144);
		form.setFoot(Elemfoot);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}

	/**
	 * Final step: every remaining submitted field is sent to the OA as the data for the chosen
	 * route, and the reply is only a success or failure message.
	 */
	public void workflowFileGoNextFlow(WorkFlowMdpServiceImpl workFlowServiceImpl,ClientInfo ci){
		Document doc = null;
		String fileid = dp.getContentString("fileid");
		fileid = HttpHelper.decode(fileid);
		String routeid = dp.getContentString("routeid");
		routeid = HttpHelper.decode(routeid);
		//临时记录消息来源表示未经流转，表示是已阅或 未阅
		String from = "";
		if(!StringUtils.isEmpty(dp.getContentString("from")))
			from = HttpHelper.decode(dp.getContentString("from"));
		Element childdata = DocumentHelper.createElement("data");
		// gonext, fileid, routeid and action are removed from the content map so that only the
		// fields the user filled in stay. The loop then reads each remaining value through
		// getContentString.
		HashMap hm = dp.getContent();
		hm.remove("gonext");
		hm.remove("fileid");
		hm.remove("routeid");
		hm.remove("action");
		Iterator it = hm.keySet().iterator();
		while(it.hasNext()){
			String key  = (String)it.next();
			//需要将请求的内容解码
			childdata.addElement(key).setText(HttpHelper.decode(dp.getContentString(key)));
		}
		Element paramlistElem = (Element)ci.getAttributes().get("paramlist");
		try {
			doc = workFlowServiceImpl.workflowFileGoNextFlow(ci.getEnterpriseCode(),"OA",oausername,ci.getSsoid(),oapassword,fileid,routeid,childdata,paramlistElem);
		} catch (Exception e) {
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_145, null);
			return;	
		}
		if(doc==null){
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		if(!doc.selectSingleNode("/msc/respheader/respno").getText().equals("0")){
			//OA提示返回的错误码和错误提示信息
			this.msgBox(handle, session, dp, ci,true,false, doc.selectSingleNode("/msc/respheader/respmsg").getText(), null);
			return;	
		}
		//直接提示信息就好了
		this.msgBox(handle, session, dp, ci,true,true, LocaleUtils.mdp_Resources_146, "script:closeme|closeme|refresh");
	}
	/**
	 * Lists one page of the files in a folder, using the workflowid and folderid that
	 * treeParserElement put into the tree links. Items link to workflowReqForm with from=unread.
	 */
	public void workflowReqFileListByUserFolder(WorkFlowMdpServiceImpl workFlowServiceImpl,ClientInfo ci){
		String workflowid = "";
		String folderid = "";
		// Both ids are decoded when present. Otherwise they are sent to the service as empty
		// strings.
		if(!StringUtils.isEmpty(dp.getContentString("folderid")))
			folderid = HttpHelper.decode(dp.getContentString("folderid"));
		if(!StringUtils.isEmpty(dp.getContentString("workflowid")))
			workflowid = HttpHelper.decode(dp.getContentString("workflowid"));
		String pageid = dp.getContentString("pageid");
		if(StringUtils.isEmpty(pageid))
			pageid = "1";
		String pagesize = dp.getContentString("pagesize");
		if(StringUtils.isEmpty(pagesize)){
			pagesize = "20";
		}
		Element paramlistElem = (Element)ci.getAttributes().get("paramlist");
		Document doc = null;
		try {
			doc = workFlowServiceImpl.workflowReqFileListByUserFolder(ci.getEnterpriseCode(),"OA",oausername,ci.getSsoid(),oapassword,workflowid,folderid,pagesize,pageid,paramlistElem);
		} catch (Exception e) {
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_147, null);
			return;	
		}
		if(doc==null){
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		if(!doc.selectSingleNode("/msc/respheader/respno").getText().equals("0")){
			//OA提示返回的错误码和错误提示信息
			this.msgBox(handle, session, dp, ci,true,false, doc.selectSingleNode("/msc/respheader/respmsg").getText(), null);
			return;	
		}
		// This list has no head, so there is neither a navigation select nor a toolbar, only
		// paging and items.
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		MSCFormMsg form = new MSCFormMsg();
		form.set_type("list");
		form.setTitle("");
		form.setStatusbar_caption(LocaleUtils.mdp_Resources_148);
		form.setLine(2);
		form.setPageid(Integer.parseInt(doc.selectSingleNode("/msc/data/pageno").getText()));
		form.setMaxpage(Integer.parseInt(doc.selectSingleNode("/msc/data/maxpageno").getText()));
		Element bodyElem = DocumentHelper.createElement("body");
		List nodes = doc.selectNodes("/msc/data/file");
		if(nodes!=null && nodes.size() > 0){	
			for (Iterator<Element> it = nodes.iterator(); it.hasNext();) {
				Element fileElem = it.next();
				if(fileElem!=null){
					Element itemElem = bodyElem.addElement("item");
					if(fileElem.selectSingleNode("filetype")!=null)
						itemElem.addAttribute("icon", "classpath:" + fileElem.selectSingleNode("filetype").getText()+".png");
					if(fileElem.selectSingleNode("caption")!=null)
						itemElem.addAttribute("caption", fileElem.selectSingleNode("caption").getText());
					if(fileElem.selectSingleNode("sndcaption")!=null)
						itemElem.addAttribute("sndcaption", fileElem.selectSingleNode("sndcaption").getText());
					if(fileElem.selectSingleNode("id")!=null)
						itemElem.addAttribute("href", "?action=workflowReqForm@mdpfile&fileid=" + HttpHelper.encode(fileElem.selectSingleNode("id").getText())+"&from=unread");
					itemElem.addAttribute("target", "_blank");
				}
			}
		}
		form.setBody(bodyElem);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}
	/**
	 * Fetches the OA's search criteria form and builds a form that posts to workflowSearchList and
	 * opens its result in a new view.
	 */
	public void workflowReqSearchForm(WorkFlowMdpServiceImpl workFlowServiceImpl,ClientInfo ci){
		Element paramlistElem = (Element)ci.getAttributes().get("paramlist");
		Document doc = null;
		try {
			// This call passes "TZOA" as the system code, while every other service call in this
			// class passes "OA".
			doc = workFlowServiceImpl.workflowReqSearchForm(ci.getEnterpriseCode(),"TZOA",oausername,ci.getSsoid(),oapassword,paramlistElem);
		} catch (Exception e) {
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_147, null);
			return;	
		}
		if(doc==null){
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		if(!doc.selectSingleNode("/msc/respheader/respno").getText().equals("0")){
			//OA返回的响应码和失败的错误信息
			this.msgBox(handle, session, dp, ci,true,false, doc.selectSingleNode("/msc/respheader/respmsg").getText(), null);
			return;	
		}
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		MSCFormMsg form = new MSCFormMsg();
		form.setTitle("");
		form.setStatusbar_caption(LocaleUtils.mdp_Resources_149);
		form.setAction("?action=workflowSearchList@mdpfile");
		form.setTarget("_blank");
		Element bodyElem = DocumentHelper.createElement("body");
		Element elem = (Element)doc.selectSingleNode("/msc/data");
		// The criteria fields under /msc/data become the body of the search form.
		bodyElem.appendContent(elem);
		form.setBody(bodyElem);
		Element footElem = DocumentHelper.createElement("foot");
		// The foot holds a single submit button, named "search", that sends the criteria.
		footElem.addElement("input").addAttribute("name", "search").addAttribute("type", "submit").addAttribute("align", "primary").addAttribute("caption",LocaleUtils.mdp_Resources_150);
		form.setFoot(footElem);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}
	/**
	 * Runs a search using every submitted field as a criterion and returns a single fixed page of
	 * results as a list.
	 */
	public void workflowSearchList(WorkFlowMdpServiceImpl workFlowServiceImpl,ClientInfo ci){
		Document doc = null;
		//只支持20行数据的查询结果
		String pagesize = "20";
		String pageno = "1";
		HashMap hm = dp.getContent();
		// Only "action" is removed. Unlike workflowFileGoNextFlow, every other submitted field,
		// including a button name if one is present, goes into the data element.
		if(hm.containsKey("action"))
			hm.remove("action");
		Element childdata = DocumentHelper.createElement("data");
		Iterator it = hm.keySet().iterator();
		while(it.hasNext()){
			String key  = (String)it.next();
			//需要将请求的内容解码
			childdata.addElement(key).setText(HttpHelper.decode(dp.getContentString(key)));				
		}
		Element paramlistElem = (Element)ci.getAttributes().get("paramlist");
		try {
			doc = workFlowServiceImpl.workflowSearchList(ci.getEnterpriseCode(),"OA",oausername,ci.getSsoid(),oapassword,pagesize,pageno,paramlistElem,childdata);
		} catch (Exception e) {
			e.printStackTrace();
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		if(doc==null){
			//请求OA服务数据失败
			this.msgBox(handle, session, dp, ci,true,false, LocaleUtils.mdp_Resources_132, null);
			return;	
		}
		if(!doc.selectSingleNode("/msc/respheader/respno").getText().equals("0")){
			//OA返回的响应码和失败的错误信息
			this.msgBox(handle, session, dp, ci,true,false, doc.selectSingleNode("/msc/respheader/respmsg").getText(), null);
			return;	
		}
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		MSCFormMsg form = new MSCFormMsg();
		form.set_type("list");
		form.setTitle("");
		form.setStatusbar_caption(LocaleUtils.mdp_Resources_151);
		form.setLine(2);
		// The search reply must also contain numeric pageno and maxpageno values.
		form.setPageid(Integer.parseInt(doc.selectSingleNode("/msc/data/pageno").getText()));
		form.setMaxpage(Integer.parseInt(doc.selectSingleNode("/msc/data/maxpageno").getText()));
		Element bodyElem = DocumentHelper.createElement("body");
		List nodes = doc.selectNodes("/msc/data/file");
		if(nodes!=null && nodes.size() > 0){	
			for (Iterator<Element> iter = nodes.iterator(); iter.hasNext();) {
				Element fileElem = iter.next();
				if(fileElem!=null){
					Element itemElem = bodyElem.addElement("item");
					if(fileElem.selectSingleNode("filetype")!=null)
						itemElem.addAttribute("icon", "classpath:" + fileElem.selectSingleNode("filetype").getText()+".png");
					if(fileElem.selectSingleNode("caption")!=null)
						itemElem.addAttribute("caption", fileElem.selectSingleNode("caption").getText());
					if(fileElem.selectSingleNode("sndcaption")!=null)
						itemElem.addAttribute("sndcaption", fileElem.selectSingleNode("sndcaption").getText());
					if(fileElem.selectSingleNode("id")!=null)
						itemElem.addAttribute("href", "?action=workflowReqForm@mdpfile&fileid=" + HttpHelper.encode(fileElem.selectSingleNode("id").getText())+"&from=unread");
					itemElem.addAttribute("target", "_blank");
				}
			}
		}
		form.setBody(bodyElem);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}
	/**
	 * Rewrites an OA tree in place, depth first. Any href on an item is cleared first. A folder
	 * item then gets a link to workflowReqFileListByUserFolder built from its ids, and those
	 * attributes and isfolder are removed.
	 */
	public void treeParserElement(Element elem){
		// Items that are not folders keep an href attribute, but its value is empty.
		if(elem.getName().equals("item")&& elem.attribute("href")!=null)
			elem.addAttribute("href", "");
		// Matches only when isfolder is exactly "true". An item with isfolder="True" takes the
		// else branch, loses the attribute and gets no link.
		if(elem.getName().equals("item")&& elem.attribute("isfolder")!=null && elem.attributeValue("isfolder").equals("true")){
			//解析特殊属性，不能让它出现在页面中
			String value = "?action=workflowReqFileListByUserFolder@mdpfile";
			// dom4j returns null for an attribute that is absent, so each id is added to the link
			// only when present. For example, an item with only folderid gets
			// "?action=workflowReqFileListByUserFolder@mdpfile&folderid=" followed by the encoded
			// id.
			if(elem.attributeValue("workflowid")!=null){
				value += "&workflowid=" + HttpHelper.encode(elem.attributeValue("workflowid"));
				//再删除将它
				elem.remove(elem.attribute("workflowid"));
			}
			if(elem.attributeValue("folderid")!=null){
				value += "&folderid=" + HttpHelper.encode(elem.attributeValue("folderid"));
				elem.remove(elem.attribute("folderid"));
			}
			// The original ids and the flag are removed after being copied into the link, so only
			// href and target reach the client.
			elem.remove(elem.attribute("isfolder"));
			elem.addAttribute("href", value);
			elem.addAttribute("target", "_self");
		}
		else if(elem.getName().equals("item") && elem.attribute("isfolder")!=null){
			elem.remove(elem.attribute("isfolder"));
		}
		// Recurses into every child element, not only items. Changing attributes leaves the child
		// list untouched, so the iteration is not disturbed.
		for(Iterator it = elem.elementIterator();it.hasNext();){
			Element childItem = (Element)it.next();
			treeParserElement(childItem);
		}
	}
	/**
	 * 发送信息通过这个接口
	 */
	public void msgBox(INetworkHandle handle,Session session,DataPackage dp,ClientInfo ci,boolean isshowMsg,boolean isactionsuccess,String msg,String nextaction)
	{
		// Replies to the same transaction and command type as the request. The inherited
		// outputType chooses which MSCServerMsg the factory creates.
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
		returnMsg.set_show_msg(isshowMsg);
		returnMsg.set_isactionsucces(isactionsuccess);
		// A null or empty message leaves the msg field unset, while a null or empty next action is
		// always sent as "".
		if(!StringUtils.isEmpty(msg))
			returnMsg.set_msg(msg);
		if(!StringUtils.isEmpty(nextaction))
			returnMsg.set_next_action(nextaction);
		else
			returnMsg.set_next_action("");
		dpo.setMscObject(returnMsg);
		handle.SocketSend(session, dpo);
	}
}
