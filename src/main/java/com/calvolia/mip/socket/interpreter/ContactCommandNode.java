/*
 * Answers the contacts command sent by a client over a socket session by reading the request's
 * "action" field and sending a reply on the same session. An action of the form "name@suffix" goes
 * to one of four private helpers that build list pages. Any other action is matched against fixed
 * names inside execute. Every path builds its own DataPackageOut from the inherited dp, handle and
 * session, carrying the request's transaction id and command type. Each handled action sends one
 * reply and an unrecognised action sends none; list pages link back here through
 * "?action=...@mipcontact" hrefs, leading from entry page to groups to members to one contact.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.adapter.sso.contact.AbstractContact;
import com.calvolia.mip.adapter.sso.contact.ContactImplFactory;
import com.calvolia.mip.adapter.sso.contact.CtccContactImpl;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipGroup;
import com.calvolia.mip.dataaccess.vo.MipPersonalGroup;
import com.calvolia.mip.dataaccess.vo.MipPersonalUser;
import com.calvolia.mip.dataaccess.vo.MipPersonalUserExtend;
import com.calvolia.mip.dataaccess.vo.MipSysUserExtend;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.UserExtend;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipGroupServiceImpl;
import com.calvolia.mip.service.impl.MipGroupUserServiceImpl;
import com.calvolia.mip.service.impl.MipPersonalGroupServiceImpl;
import com.calvolia.mip.service.impl.MipPersonalUserExtendServiceImpl;
import com.calvolia.mip.service.impl.MipPersonalUserServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserExtendServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCContactsMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.DhServerNameUtils;
import com.thoughtworks.xstream.XStream;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.sf.cindy.Session;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * One instance handles one incoming DataPackage. The two personal-user service fields are fetched
 * from the ServerConfig bean factory while the object is built, so that factory must be ready
 * before any instance is created.
 */
public class ContactCommandNode extends CommandNode {
	/**
	 * Instance fields shared by the edit, search and show paths below; showMipSysuser and
	 * getContactpersonandgroup fetch their own local copies from the factory instead.
	 */
	MipPersonalUserServiceImpl mipPersonalUserServiceImpl=(MipPersonalUserServiceImpl) ServerConfig.beanFacotry.getBean("mipPersonalUserServiceImpl");
	MipPersonalUserExtendServiceImpl mipPersonalUserExtendServiceImpl=(MipPersonalUserExtendServiceImpl) ServerConfig.beanFacotry.getBean("mipPersonalUserExtendServiceImpl");
	//通常情况下我们可以将xstream定义为一个全局工具对象来使用
    private static XStream xstream = new XStream();

	/**
	 * Only forwards to CommandNode; no lookup or reply happens until execute is called.
	 */
	public ContactCommandNode(DataPackage dp, INetworkHandle handle,
			Session session) {
		super(dp, handle, session);
	}

	/**
	 * 联系人
	 */
	@Override
	public void execute() {
		// The client info must already be stored on the session under "clientInfo". The uid and
		// enterprise code used in the ownership checks below come from here, not from the request.
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		MSCContactsMsg contactMsg = new MSCContactsMsg();
		String action = dp.getContentString("action");
		// pluginaction keeps the text before the first "@". For example, "contactgroup@mipcontact"
		// gives "contactgroup". An action without "@" leaves it empty, so none of the four helper
		// branches match and the exact names further down are tried instead.
		String pluginaction = "";//后续要处理的action
		if(action.indexOf("@")>-1){
			pluginaction = action.substring(0,action.indexOf("@"));
		}
		String uid = ci.getUid();
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		MipSysuserExtendServiceImpl mipSysuserExtendServiceImpl = (MipSysuserExtendServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserExtendServiceImpl");
		MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(uid);
		// The user lookup and the default contact implementation happen for every action,
		// including the helper actions that never use them. The ldap branches replace contactImpl
		// with the one the factory builds for type 3.
		AbstractContact contactImpl = ContactImplFactory.generateContactImpl(user, 0, ci);
		//实现4种子action
		if(pluginaction.toLowerCase().equals("getcontact")){
			//联系人入口
			this.getContactList(ci);
			return;
		}else if(pluginaction.toLowerCase().equals("contactgroup")){
			//联系人分组
			this.getContactgroup(ci);
			return;
		}else if(pluginaction.toLowerCase().equals("contactpersonandgroup")){
			//分组联系人
			this.getContactpersonandgroup(ci);
			return;
		}else if(pluginaction.toLowerCase().equals("showsysuser")){
			this.showMipSysuser(ci);
			return ;
		}
		
		// From here on the names are compared exactly and are case-sensitive. The branches that
		// only fill contactMsg fall through to the shared wrapping and send after the chain. Every
		// other branch sends its own reply and returns.
		if (action.equals("contactgetdepart")) {
			/** 1.获取目录列表 */
			contactMsg.setContactsDoc(contactImpl.getContactCatelogTree());
		}else if (action.equals("contactgetinnerdepart")) {
			// The inner directory is built by a CtccContactImpl created directly rather than by
			// the factory, and the reply is sent here with a superDoc titled "innercontact".
			CtccContactImpl ctccContactImpl = new CtccContactImpl(user);
			MSCContactsMsg ctccContactMsg = new MSCContactsMsg();
			try {
				ctccContactMsg.setSuperDoc(DocumentHelper.parseText("<msc type=\"contacts\" title=\"innercontact\"></msc>"));
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			Document contentDoc = null;
			try{
				// If wrapping the tree under a captioned item fails to parse, the tree is fetched
				// a second time and sent unwrapped, so a reply still goes out.
				contentDoc = this.addItem(ctccContactImpl.getInnerContactCatelogTree(user.getEnterpriseid()), MipUi.get("miplib_ContactCommandNode_1"));
			}catch(DocumentException e){
				log.debug(e.getMessage());
				contentDoc = ctccContactImpl.getInnerContactCatelogTree(user.getEnterpriseid());
			}
			ctccContactMsg.setContactsDoc(contentDoc);
			// Logs the XML of the contacts document actually being sent, wrapped or not.
			log.debug(ctccContactMsg.getContactsDoc().asXML());
			dpo.setMscObject(ctccContactMsg);
			handle.SocketSend(session, dpo);
			
			return ;
		}else if (action.equals("contactgetouterdepart")) {
			// Mirrors the inner-directory branch, but uses the outer tree, which takes no
			// enterprise id, and a superDoc titled "outercontact".
			CtccContactImpl ctccContactImpl = new CtccContactImpl(user);
			MSCContactsMsg ctccContactMsg = new MSCContactsMsg();
			try {
				ctccContactMsg.setSuperDoc(DocumentHelper.parseText("<msc type=\"contacts\" title=\"outercontact\"/>"));
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			Document contentDoc = null;
			try{
				// Uses the same fallback as the inner branch: if addItem throws, the outer tree is
				// fetched again and sent without the wrapping item.
				contentDoc = this.addItem(ctccContactImpl.getOuterContactCatelogTree(), MipUi.get("miplib_ContactCommandNode_2"));
			}catch(DocumentException e){
				log.debug(e.getMessage());
				contentDoc = ctccContactImpl.getOuterContactCatelogTree();
			}
			ctccContactMsg.setContactsDoc(contentDoc);
			dpo.setMscObject(ctccContactMsg);
			handle.SocketSend(session, dpo);
			return;
		}else if (action.equals("contactuser")) {
			String department = dp.getContentString("department");//目录id
			// The requested directory id is echoed back as a "department" attribute on the root,
			// so the reply says which directory the user list belongs to.
			Document doc = contactImpl.getUserInCatelog(department);
			doc.getRootElement().addAttribute("department", department);
			contactMsg.setContactsDoc(doc);
		}else if (action.equals("contactctccuser")) {
			MSCContactsMsg ctccContactMsg = new MSCContactsMsg();
			try {
				ctccContactMsg.setSuperDoc(DocumentHelper.parseText("<msc type=\"contacts\" title=\"innercontact\"/>"));
				
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			CtccContactImpl ctccContactImpl = new CtccContactImpl(user);
			String department = dp.getContentString("department");//目录id
			// Same listing as "contactuser", but read through CtccContactImpl and sent directly
			// instead of through the shared tail.
			Document doc = ctccContactImpl.getUserInCatelog(department);
			doc.getRootElement().addAttribute("department", department);
			ctccContactMsg.setContactsDoc(doc);
			dpo.setMscObject(ctccContactMsg);
			handle.SocketSend(session, dpo);
			return;
		}else if (action.equals("contactgetdepartldap")) {
			// This branch and "contactuserldap" both swap in the implementation the factory builds
			// for type 3, then fall through to the shared send like the default branches.
			contactImpl = ContactImplFactory.generateContactImpl(user, 3, ci);
			contactMsg.setContactsDoc(contactImpl.getContactCatelogTree());
		} else if (action.equals("contactuserldap")) {
			contactImpl = ContactImplFactory.generateContactImpl(user, 3, ci);
			String department = dp.getContentString("department");//目录id
			contactMsg.setContactsDoc(contactImpl.getUserInCatelog(department));
		} else if(action.equals("contactgetfulltree")) {
			String catalogid = dp.getContentString("catalogid");
			// A missing catalogid is passed on as the empty string rather than null.
			if (catalogid == null) {
				catalogid = "";
			}
			contactMsg.setContactsDoc(contactImpl.getFullContactCatelogTree(catalogid));
		}else if(action.equals("contactusershow")){
			// Builds a contact card as an XML string, parses it, and sends it as UTF-8 bytes in a
			// separate package with command type 4 and a mail content type. The Resphref header
			// carries the request's mailbox value back to the client.
			String userid = dp.getContentString("uid",false);
			
			try{
				MipSysuser contactUser = mipSysuserServiceImpl.findMipSysuserByID(userid);
				Document doc = DocumentHelper.createDocument();
				StringBuffer sb = new StringBuffer("");
				// Values taken from the user record are passed through escapeXml for text and
				// escapeAttributeEntities inside href attributes, so that the later parseText call
				// accepts the assembled markup.
				sb.append("<msc title='"+MipUi.get("miplib_ContactCommandNode_3")+"' type='show'>");
				sb.append(MipUi.get("miplib_ContactCommandNode_4")+StringEscapeUtils.escapeXml(contactUser.getUsername()));
				sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_5")+StringEscapeUtils.escapeXml(contactUser.getUsername()));
				// When the mobile field is empty, it is appended as plain text. Otherwise the
				// number becomes a tel: link whose href is escaped for an attribute and whose text
				// is escaped for XML.
				if(StringUtils.isEmpty(contactUser.getMobile())){
					sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_6")+contactUser.getMobile());
				}else{
					sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_7")+"<a href='tel:"
							+ XmlHelper.escapeAttributeEntities(contactUser.getMobile())+"'>"
							+StringEscapeUtils.escapeXml(contactUser.getMobile())+"</a>");
				}
				sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_8")+StringEscapeUtils.escapeXml(contactUser.getIdtype()));
				sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_9")+StringEscapeUtils.escapeXml(contactUser.getIdno()));
				if(contactUser.getEmail().equals("")){
					sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_10")+contactUser.getEmail());
				}else{
					// DhServerNameUtils.isMKEY chooses between two mail links. One is a direct
					// relative link to createmail.xml. The other goes through default.do with
					// serverurl and to parameters, where "&amp;" is written out because the string
					// is parsed as XML.
					if(!DhServerNameUtils.isMKEY){
						sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_11")+"<a href=\"wap/xml/createmail.xml\">"+StringEscapeUtils.escapeXml(contactUser.getEmail())+"</a>");
					}else{
						sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_12")+"<a href=\"default.do?action=getXml&amp;serverurl=wap/xml/createmail.xml&amp;to="+XmlHelper.escapeAttributeEntities(contactUser.getEmail())+"\">"+StringEscapeUtils.escapeXml(contactUser.getEmail())+"</a>");
					}
				}
				// The company and home phone numbers follow the same rule as the mobile number:
				// blank values are written as plain text, and anything else becomes an escaped
				// tel: link.
				if(StringUtils.isBlank(contactUser.getCompanytel())){
					sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_13")+contactUser.getCompanytel());
				}else{
					sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_14")+"<a href='tel:"
							+ XmlHelper.escapeAttributeEntities(contactUser.getCompanytel())+"'>"
							+StringEscapeUtils.escapeXml(contactUser.getCompanytel()) +"</a>");
				}
				//判断住宅电话是否存在
				if(StringUtils.isBlank(contactUser.getHometel())){
					sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_15")+contactUser.getHometel());
				}else{
					sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_16") + "<a href='tel:"
							+ XmlHelper.escapeAttributeEntities(contactUser.getHometel())+"'>"
							+StringEscapeUtils.escapeXml(contactUser.getHometel()) +"</a>");
				}
				sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_17")+StringEscapeUtils.escapeXml(contactUser.getCity()));
				sb.append("<br/>"+MipUi.get("miplib_ContactCommandNode_18")+StringEscapeUtils.escapeXml(contactUser.getComment()));
				sb.append("</msc>");
				// Parsing here turns any malformed markup into a DocumentException. That exception
				// is caught below and sent to the client as a status message.
				doc = DocumentHelper.parseText(sb.toString());
				MSCBinaryObject bins = new MSCBinaryObject();
				// getBytes with a named charset declares UnsupportedEncodingException, which is
				// why that exception has its own catch clause.
				bins.setBinary(doc.asXML().getBytes("utf-8"));
				// A second package with the same transaction id carries the card, so dpo stays
				// untouched for the error replies in the catch blocks.
				DataPackageOut dps = new DataPackageOut(dp.getTrId(), ci);
				dps.setCommandType(4);
				dps.header.put("Content-Type", "application/dh-mscmail");
				dps.header.put("Resphref", "?action=getmaillistform@mail&mailbox="+dp.getContentString("mailbox"));
				dps.setMscObject(bins);
				handle.SocketSend(session, dps);
				
			}catch(IllegalArgumentException e){
				
				sendErrorMsg(dpo, e.getMessage());
			} catch (UnsupportedEncodingException e) {
				sendErrorMsg(dpo, e.getMessage());

			} catch (DocumentException e) {

				sendErrorMsg(dpo, e.getMessage());
			}
			return;
		} else if(action.equals("contactloadmodoutuser")){
			/**
			 * 修改外部联系人个人电话录的入口
			 */
			String mobile = dp.getContentString("mobile");
			// The owner id comes from the session, while the record id ("userid" in the request)
			// names the personal contact to edit.
			String userid = ci.getUid();
			//用户手机号和被选中的外部联系人id
			String mpuid = dp.getContentString("userid");
			
			MipPersonalUser mpu = mipPersonalUserServiceImpl.findUserById(mpuid);
			// Ownership check: a personal contact can only be loaded by the user who owns it.
			// Anyone else gets message 56 and no form.
			if(!userid.equals(mpu.getUserid())){
				sendErrorMsg(dpo, MipUi.get("miplib_ContactCommandNode_56"));
				return;
			}
			MipPersonalUserExtend mpue = null;
			UserExtend ue = null;
			try{
				// The extend record is looked up by the session user's id. A DaoException is only
				// printed, which leaves mpue null, so the custom fields are left off the form.
				mpue = mipPersonalUserExtendServiceImpl.getUserExtendByEnterpriseid(userid);
			}catch(DaoException e){
				e.printStackTrace();
			}
			dpo.setCommandType(dp.getCommandType());
			MSCFormMsg form=new MSCFormMsg();
			form.setTitle(MipUi.get("miplib_ContactCommandNode_19"));
			// The form posts back to "contactmodoutuser" below. The hidden "mpuid" input carries
			// the record id to that branch.
			form.setAction("?action=contactmodoutuser");
			form.setTarget("_self");
			
			Element bodyElem=DocumentHelper.createElement("body");
			bodyElem.addElement("input").addAttribute("type", "hidden").addAttribute("name", "mpuid").addAttribute("value", mpuid);
			bodyElem.addElement("br");
			bodyElem.addElement("input").addAttribute("type", "text").addAttribute("name", "mpuname").addAttribute("caption", MipUi.get("miplib_ContactCommandNode_20")).addAttribute("value", mpu.getTruename());
			bodyElem.addElement("br");
			bodyElem.addElement("input").addAttribute("type", "text").addAttribute("name", "companytel").addAttribute("caption", MipUi.get("miplib_ContactCommandNode_21")).addAttribute("value", mpu.getCompanytel());
			bodyElem.addElement("br");
			bodyElem.addElement("input").addAttribute("type", "text").addAttribute("name", "hometel").addAttribute("caption", MipUi.get("miplib_ContactCommandNode_22")).addAttribute("value", mpu.getHometel());
			bodyElem.addElement("br");
			bodyElem.addElement("input").addAttribute("type", "text").addAttribute("name", "mobile").addAttribute("caption", MipUi.get("miplib_ContactCommandNode_23")).addAttribute("value", mpu.getMobile());
			bodyElem.addElement("br");
			bodyElem.addElement("input").addAttribute("type", "text").addAttribute("name", "city").addAttribute("caption", MipUi.get("miplib_ContactCommandNode_24")).addAttribute("value", mpu.getCity());
			bodyElem.addElement("br");
			bodyElem.addElement("input").addAttribute("type", "text").addAttribute("name", "email").addAttribute("caption", MipUi.get("miplib_ContactCommandNode_25")).addAttribute("value", mpu.getEmail());
			bodyElem.addElement("br");
			bodyElem.addElement("input").addAttribute("type", "text").addAttribute("name", "comment").addAttribute("caption", MipUi.get("miplib_ContactCommandNode_26")).addAttribute("value", mpu.getComment());
			if(mpue!=null){
				// For each of c1..c5, the stored extend XML provides the caption. An input is
				// added only when that caption is non-empty, and it is pre-filled with the
				// contact's own value for the same slot.
				ue = (UserExtend)xstream.fromXML(mpue.getUserextend());
				if(!StringUtils.isEmpty(ue.getC1())){
					bodyElem.addElement("br");
					bodyElem.addElement("input").addAttribute("type", "text").addAttribute("name", "c1").addAttribute("caption", ue.getC1()).addAttribute("value", mpu.getC1());
					
				}
				if(!StringUtils.isEmpty(ue.getC2())){
					bodyElem.addElement("br");
					bodyElem.addElement("input").addAttribute("type", "text").addAttribute("name", "c2").addAttribute("caption", ue.getC2()).addAttribute("value", mpu.getC2());
					
				}
				if(!StringUtils.isEmpty(ue.getC3())){
					bodyElem.addElement("br");
					bodyElem.addElement("input").addAttribute("type", "text").addAttribute("name", "c3").addAttribute("caption", ue.getC3()).addAttribute("value", mpu.getC3());
					
				}
				if(!StringUtils.isEmpty(ue.getC4())){
					bodyElem.addElement("br");
					bodyElem.addElement("input").addAttribute("type", "text").addAttribute("name", "c4").addAttribute("caption", ue.getC4()).addAttribute("value", mpu.getC4());
					
				}
				if(!StringUtils.isEmpty(ue.getC5())){
					bodyElem.addElement("br");
					bodyElem.addElement("input").addAttribute("type", "text").addAttribute("name", "c5").addAttribute("caption", ue.getC5()).addAttribute("value", mpu.getC5());
					
				}
			}
			Element elemfoot=DocumentHelper.createElement("foot");
			elemfoot.addElement("input").addAttribute("name", "submit").addAttribute("type", "submit")
			.addAttribute("align", "primary").addAttribute("caption", MipUi.get("miplib_ContactCommandNode_45"));
			form.setFoot(elemfoot);
			form.setBody(bodyElem);
			dpo.setMscObject(form);
			handle.SocketSend(session, dpo);
			return;
		}else if(action.equals("contactloadinneruser")){
			/**
			 * 本地型联系人
			 */
			String userid = ci.getUid();
			
			//被选中的联系人id
			String mpuid = dp.getContentString("userid");
			
			// A read-only view of a system user. Empty action and target and no foot element mean
			// the form has no submit. Each line is "caption:value" text in a font element.
			MipSysuser mpu = mipSysuserServiceImpl.findMipSysuserByID(mpuid);
			MipSysUserExtend msue = null;
			UserExtend ue = null;
			try{
				// Custom-field captions for system users are found through the contact's
				// enterprise id, not through the viewer.
				msue = mipSysuserExtendServiceImpl.getUserExtendByEnterpriseid(mpu.getEnterpriseid());
			}catch(DaoException e){
				e.printStackTrace();
			}
			dpo.setCommandType(dp.getCommandType());
			MSCFormMsg form=new MSCFormMsg();
			form.setTitle(MipUi.get("miplib_ContactCommandNode_19"));
			form.setAction("");
			form.setTarget("");
			
			Element bodyElem=DocumentHelper.createElement("body");
			bodyElem.addElement("font").addAttribute("type", "hidden").addAttribute("name", "mpuid").addAttribute("value", mpuid);
			bodyElem.addElement("font").setText(MipUi.get("miplib_ContactCommandNode_20")+":"+mpu.getTruename());
			bodyElem.addElement("br");
			bodyElem.addElement("font").setText(MipUi.get("miplib_ContactCommandNode_21")+":"+mpu.getCompanytel());
			bodyElem.addElement("br");
			bodyElem.addElement("font").setText(MipUi.get("miplib_ContactCommandNode_22")+":"+mpu.getHometel());
			bodyElem.addElement("br");
			bodyElem.addElement("font").setText(MipUi.get("miplib_ContactCommandNode_23")+":"+mpu.getMobile());
			bodyElem.addElement("br");
			bodyElem.addElement("font").setText(MipUi.get("miplib_ContactCommandNode_24")+":"+mpu.getCity());
			bodyElem.addElement("br");
			bodyElem.addElement("font").setText(MipUi.get("miplib_ContactCommandNode_25")+":"+mpu.getEmail());
			bodyElem.addElement("br");
			bodyElem.addElement("font").setText(MipUi.get("miplib_ContactCommandNode_26")+":"+mpu.getComment());
			if(msue!=null){
				ue = (UserExtend)xstream.fromXML(msue.getUserextend());
				// Here the test is on the contact's own cN value rather than on the caption, so a
				// slot with an empty value is hidden even when a caption is defined. This is the
				// reverse of the external edit form.
				if(!StringUtils.isEmpty(mpu.getC1())){
					bodyElem.addElement("br");
					bodyElem.addElement("font").setText(ue.getC1()+":"+mpu.getC1());
					
				}
				if(!StringUtils.isEmpty(mpu.getC2())){
					bodyElem.addElement("br");
					bodyElem.addElement("font").setText(ue.getC2()+":"+mpu.getC2());
					
				}
				if(!StringUtils.isEmpty(mpu.getC3())){
					bodyElem.addElement("br");
					bodyElem.addElement("font").setText(ue.getC3()+":"+mpu.getC3());
					
				}
				if(!StringUtils.isEmpty(mpu.getC4())){
					bodyElem.addElement("br");
					bodyElem.addElement("font").setText(ue.getC4()+":"+mpu.getC4());
					
				}
				if(!StringUtils.isEmpty(mpu.getC5())){
					bodyElem.addElement("br");
					bodyElem.addElement("font").setText(ue.getC5()+":"+mpu.getC5());
					
				}
			}
			form.setBody(bodyElem);
			dpo.setMscObject(form);
			handle.SocketSend(session, dpo);
			return;
		}else if(action.equals("contactmodoutuser")){
			/**
			 * 提交外部联系人修改请求的入口
			 */
			String userid = ci.getUid();
			// Validation order: a missing mpuid gives message 27, then a missing or empty name
			// gives message 28. Both reply with a status message and stop before any lookup.
			String mpuid = dp.getContentString("mpuid",false);
			if(mpuid==null){
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_27"));
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			if(dp.getContentString("mpuname",false)==null||StringUtils.isEmpty(dp.getContentString("mpuname",false))){
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_28"));
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			
			MipPersonalUser mpu = mipPersonalUserServiceImpl.findUserById(mpuid);
			// The same ownership check as the load branch is repeated on submit, so a posted mpuid
			// belonging to another user is refused with message 56.
			if(!userid.equals(mpu.getUserid())){
				sendErrorMsg(dpo, MipUi.get("miplib_ContactCommandNode_56"));
				return;
			}
			String mpuname = dp.getContentString("mpuname",false);
			mpu.setTruename(mpuname);
			//规范用户输入的格式问题
			String companytel = dp.getContentString("companytel",false);
			// A "+" sent unencoded in a form query decodes to a space, so a leading space is
			// turned back into "+". For example, " 861234" is stored as "+861234". The same rule
			// is applied to the home and mobile numbers.
			if(!StringUtils.isEmpty(companytel)&&companytel.startsWith(" ")){
				mpu.setCompanytel("+"+companytel.substring(1));
			}else{
				mpu.setCompanytel(companytel);
			}
			String hometel = dp.getContentString("hometel",false);
			if(!StringUtils.isEmpty(hometel)&&hometel.startsWith(" ")){
				mpu.setHometel("+"+hometel.substring(1));
			}else{
				mpu.setHometel(hometel);
			}
			String mobile = dp.getContentString("mobile",false);
			if(!StringUtils.isEmpty(mobile)&&mobile.startsWith(" ")){
				mpu.setMobile("+"+mobile.substring(1));
			}else{
				mpu.setMobile(mobile);
			}
			String city = dp.getContentString("city",false);
			// City, email and comment are overwritten from the request without a null test. The
			// c1..c5 fields below keep their stored value when the request lacks them, because the
			// getter returns null in that case.
			mpu.setCity(city);
			String email = dp.getContentString("email",false);
			mpu.setEmail(email);
			String comment = dp.getContentString("comment",false);
			mpu.setComment(comment);
			if(dp.getContentString("c1",false)!=null){
				mpu.setC1(dp.getContentString("c1",false));
			}
			if(dp.getContentString("c2",false)!=null){
				mpu.setC2(dp.getContentString("c2",false));
			}
			if(dp.getContentString("c3",false)!=null){
				mpu.setC3(dp.getContentString("c3",false));
			}
			if(dp.getContentString("c4",false)!=null){
				mpu.setC4(dp.getContentString("c4",false));
			}
			if(dp.getContentString("c5",false)!=null){
				mpu.setC5(dp.getContentString("c5",false));
			}
			
			try{
				// The record is saved first, and the success reply is built only after that. Any
				// exception from the save, or from building the reply, is reported as message 30
				// followed by the exception text.
				mipPersonalUserServiceImpl.modUserById(mpu);
				
				//返回按钮
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_29"));
				returnMsg.set_show_msg(true);
				// The next action chains the outer-directory listing with ACTION_CLOSEME, joined
				// by "|".
				returnMsg.set_next_action("contactgetouterdepart|"+returnMsg.ACTION_CLOSEME);
				dpo.setMscObject(returnMsg);
				log.debug(returnMsg.outXml());
				handle.SocketSend(session, dpo);
			}catch(Exception e){
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_30")+e.getMessage());
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			return ;
		} else if (action.equals("contactsearch")) {
			/**
			 * 联系人搜索入口
			 */
			dpo.setCommandType(dp.getCommandType());
			MSCFormMsg form=new MSCFormMsg();
			form.setTitle(MipUi.get("miplib_ContactCommandNode_31"));
			form.setAction("?action=contactsearchoption");
			form.setTarget("_self");
			
			Element bodyElem=DocumentHelper.createElement("body");
			bodyElem.addElement("input").addAttribute("type", "radio")
			.addAttribute("name", "searchtype").addAttribute("value", "inner")
			.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_32")).addAttribute("checked","true");
			bodyElem.addElement("input").addAttribute("type", "radio")
			.addAttribute("name", "searchtype").addAttribute("value", "outer")
			.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_33"));
			
			Element elemfoot=DocumentHelper.createElement("foot");
			elemfoot.addElement("input").addAttribute("name", "submit").addAttribute("type", "submit")
			.addAttribute("align", "primary").addAttribute("caption", MipUi.get("miplib_ContactCommandNode_34"));
			form.setFoot(elemfoot);
			form.setBody(bodyElem);
			dpo.setMscObject(form);
			handle.SocketSend(session, dpo);
			return;
		} else if (action.equals("contactsearchoption")) {
			/**
			 * 联系人搜索选项
			 */
			dpo.setCommandType(dp.getCommandType());
			MSCFormMsg form=new MSCFormMsg();
			form.setTitle(MipUi.get("miplib_ContactCommandNode_35"));
			form.setAction("?action=contactsearchlast");
			form.setTarget("_self");
			
			Element bodyElem=DocumentHelper.createElement("body");
			// The chosen searchtype is carried forward in a hidden input. The searchstyle radio
			// values "truemame" and "mobile" are passed unchanged to the search services in the
			// last step.
			bodyElem.addElement("input").addAttribute("type", "hidden")
			.addAttribute("name", "searchtype").addAttribute("value", dp.getContentString("searchtype"));
			bodyElem.addElement("input").addAttribute("type", "radio")
			.addAttribute("name", "searchstyle").addAttribute("value", "truemame")
			.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_36")).addAttribute("checked","true");
			bodyElem.addElement("input").addAttribute("type", "radio")
			.addAttribute("name", "searchstyle").addAttribute("value", "mobile")
			.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_37"));
			bodyElem.addElement("br");
			bodyElem.addElement("font").addAttribute("align", "left").setText(MipUi.get("miplib_ContactCommandNode_38"));
			bodyElem.addElement("input").addAttribute("type", "text")
			.addAttribute("caption", "").addAttribute("name", "keyword");
			Element elemfoot=DocumentHelper.createElement("foot");
			elemfoot.addElement("input").addAttribute("name", "submit").addAttribute("type", "submit")
			.addAttribute("align", "primary").addAttribute("caption", MipUi.get("miplib_ContactCommandNode_39"));
			form.setFoot(elemfoot);
			form.setBody(bodyElem);
			dpo.setMscObject(form);
			handle.SocketSend(session, dpo);
			return;
		} else if (action.equals("contactsearchlast")) {
			/**
			 * 联系人搜索，最后阶段，给出页面
			 */
			dpo.setCommandType(dp.getCommandType());
			// Checks run in this order: an empty style gives message 40, an empty keyword gives
			// message 41, and then a mobile search whose keyword is not numeric gives message 42.
			if(StringUtils.isEmpty(dp.getContentString("searchstyle",false))){
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_40"));
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			if(StringUtils.isEmpty(dp.getContentString("keyword",false))){
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_41"));
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			String searchstyle = dp.getContentString("searchstyle");
			String keyword = dp.getContentString("keyword",false);
			//首先判断是否为手机号
			if(searchstyle.equals("mobile")){
				// matches() tests the whole string against an optional "+" followed by digits.
				// "+86123" and "123" pass, while "12-3" fails. The empty string would also match,
				// but it was already rejected above.
				if(!(dp.getContentString("keyword").matches("\\+?\\d*"))){
					dpo.setCommandType(dp.getCommandType());
					MSCServerMsg returnMsg = new MSCServerMsg();
					returnMsg.set_isactionsucces(true);
					returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_42"));
					returnMsg.set_show_msg(true);
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
					return;
				}
			}
			String searchtype = dp.getContentString("searchtype",false);
			MSCFormMsg form= null;
			Document doc = null;
			// "inner" searches system users. Any other value, including "outer", searches the
			// personal contacts. Both services return the finished form that is sent as the reply.
			if(searchtype.equals("inner")){
				
				try{
					form=mipSysuserServiceImpl.SearchUserByOPtion(searchstyle,keyword,user);
				}catch(IllegalArgumentException e){
					dpo.setCommandType(dp.getCommandType());
					MSCServerMsg returnMsg = new MSCServerMsg();
					returnMsg.set_isactionsucces(true);
					returnMsg.set_msg(e.getMessage());
					returnMsg.set_show_msg(true);
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
					return;
				}catch(DaoException e){
					dpo.setCommandType(dp.getCommandType());
					MSCServerMsg returnMsg = new MSCServerMsg();
					returnMsg.set_isactionsucces(true);
					returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_43"));
					returnMsg.set_show_msg(true);
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
					return;
				}
			}else{
				try{
					form=mipPersonalUserServiceImpl.findPersonalUserByOption(searchstyle, keyword, user);
				}catch(IllegalArgumentException e){
					dpo.setCommandType(dp.getCommandType());
					MSCServerMsg returnMsg = new MSCServerMsg();
					returnMsg.set_isactionsucces(true);
					returnMsg.set_msg(e.getMessage());
					returnMsg.set_show_msg(true);
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
					return;
				} catch (DaoException e) {
					dpo.setCommandType(dp.getCommandType());
					MSCServerMsg returnMsg = new MSCServerMsg();
					returnMsg.set_isactionsucces(true);
					returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_44"));
					returnMsg.set_show_msg(true);
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
					return;
				}
			}
			dpo.setCommandType(dp.getCommandType());
			dpo.setMscObject(form);
			handle.SocketSend(session, dpo);
			return;
		}else {
			return;
		}
		// Shared tail for the depart, contactuser, ldap and fulltree branches. contactMsg's
		// contacts document must already be set, or this log call fails.
		log.debug(contactMsg.getContactsDoc().asXML());
		try {
			// Whichever branch led here, the wrapper is always titled "innercontact".
			contactMsg.setSuperDoc(DocumentHelper.parseText("<msc type=\"contacts\" title=\"innercontact\"></msc>"));
			// the contacts set above go into the document only once it is there
			contactMsg.setContactsDoc(contactMsg.getContactsDoc());
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		dpo.setMscObject(contactMsg);
		handle.SocketSend(session, dpo);
	}
	/**
	 * Sends msg as a status message that is set to be shown. isactionsucces is set to true here,
	 * as it is in every status reply in this class, so the flag is the same for errors and
	 * successes.
	 */
	private void sendErrorMsg(DataPackageOut dpo, String msg){
		dpo.setCommandType(dp.getCommandType());
		MSCServerMsg returnMsg = new MSCServerMsg();
		returnMsg.set_isactionsucces(true);
		returnMsg.set_msg(msg);
		returnMsg.set_show_msg(true);
		dpo.setMscObject(returnMsg);
		handle.SocketSend(session, dpo);
	}
	/**
	 * Shows one contact as a one-page list. When isinner is "true", a system user is read through
	 * findContactById; any other value reads a personal contact that the session user must own.
	 * Each non-blank field adds one item, and a mobile number adds two, the second linking to
	 * "loadsmssend@mas" with the number.
	 */
	private void showMipSysuser(ClientInfo ci){
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		Document doc = DocumentHelper.createDocument();
		Element bodyElem = DocumentHelper.createElement("body");
		//标识内部或者外部用户
		String isInner = dp.getContentString("isinner");
		String sysuserid = dp.getContentString("sysuserid");
		// An empty or missing sysuserid gives message 46 before any service is fetched.
		if(StringUtils.isEmpty(sysuserid)){
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = new MSCServerMsg();
			returnMsg.set_isactionsucces(true);
			returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_46"));
			returnMsg.set_show_msg(true);
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
		
		MipSysuserServiceImpl mipSysuserServiceImpl= (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		MipPersonalUserServiceImpl mipPersonalUserServiceImpl = (MipPersonalUserServiceImpl) ServerConfig.beanFacotry.getBean("mipPersonalUserServiceImpl");
		MipSysuser sysuser = null;
		// isinner must be present here, because equals is called on it directly.
		if(isInner.equals("true")){
			sysuser = mipSysuserServiceImpl.findContactById(sysuserid);
			if(sysuser==null){
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_47"));
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			if (StringUtils.isNotBlank(sysuser.getTruename())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("input", "radio").addAttribute("check", "")
				.addAttribute("target", "_blank");
				// 用户姓名
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_48") + sysuser.getTruename());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(sysuser.getBranchid())) {
				MipGroupServiceImpl mipGroupServiceImpl = (MipGroupServiceImpl) ServerConfig.beanFacotry.getBean("mipGroupServiceImpl");
				// The contact's branchid is used as a group id to find the group name shown in the
				// second item.
				MipGroup gourp = mipGroupServiceImpl.getMipGroupById(sysuser.getBranchid());

				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("input", "radio").addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_49")).addAttribute("sndcaption",
						gourp.getGroupname());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(sysuser.getEnterpriseid())) {
				MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
				MipBranch mipbranch =null;
				try {
					// The enterprise id is looked up as a branch. If a DaoException is thrown, it
					// is printed, mipbranch stays null, and the branch item is skipped.
					mipbranch = mipBranchServiceImpl.findMipBranchByID(sysuser.getEnterpriseid());
				} catch (DaoException e) {
					e.printStackTrace();
				}
				if(mipbranch !=null){
					Element Itemelem = DocumentHelper.createElement("item");
					Itemelem.addAttribute("input", "radio").addAttribute("check", "").addAttribute("target", "_blank");
					Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_50")).addAttribute("sndcaption",
							mipbranch.getBranchname());
					bodyElem.add(Itemelem);
				}
			}
			if (StringUtils.isNotBlank(sysuser.getMobile())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio")
				.addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_51"))
				.addAttribute("sndcaption", sysuser.getMobile());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(sysuser.getMobile())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio")
				.addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_52"))
				.addAttribute("sndcaption", sysuser.getMobile())
				.addAttribute("href", "?action=loadsmssend@mas&mobile=" + sysuser.getMobile());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(sysuser.getCompanytel())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio")
				.addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_53"))
				.addAttribute("sndcaption", sysuser.getCompanytel());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(sysuser.getHometel())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio")
				.addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_54"))
				.addAttribute("sndcaption", sysuser.getHometel());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(sysuser.getEmail())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio")
				.addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_55"))
				.addAttribute("sndcaption", sysuser.getEmail());
				bodyElem.add(Itemelem);
			}
			//以下是外部用户
		}else{
			MipPersonalUser mpu = mipPersonalUserServiceImpl.findUserById(sysuserid);
			// A missing record and a record owned by someone else give the same message 56, so the
			// reply does not show which case happened.
			if(mpu==null||!ci.getUid().equals(mpu.getUserid())){
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_56"));
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			if (StringUtils.isNotBlank(mpu.getTruename())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("input", "radio")
				.addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_48") + mpu.getTruename());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(mpu.getCity())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio")
				.addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_24"))
				.addAttribute("sndcaption", mpu.getCity());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(mpu.getMobile())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio")
				.addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_51"))
				.addAttribute("sndcaption", mpu.getMobile());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(mpu.getMobile())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio")
				.addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_52"))
				.addAttribute("sndcaption", mpu.getMobile())
				.addAttribute("href", "?action=loadsmssend@mas&mobile=" + mpu.getMobile());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(mpu.getCompanytel())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio")
				.addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_53"))
				.addAttribute("sndcaption", mpu.getCompanytel());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(mpu.getHometel())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio")
				.addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_54"))
				.addAttribute("sndcaption", mpu.getHometel());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(mpu.getEmail())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio")
				.addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_55"))
				.addAttribute("sndcaption", mpu.getEmail());
				bodyElem.add(Itemelem);
			}
			if (StringUtils.isNotBlank(mpu.getComment())) {
				Element Itemelem = DocumentHelper.createElement("item");
				Itemelem.addAttribute("input", "radio").addAttribute("check", "").addAttribute("target", "_blank");
				Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_26")).addAttribute("sndcaption",
						mpu.getComment());
				bodyElem.add(Itemelem);
			}
			// External contacts always end with an edit item whose link goes to
			// "contactloadmodoutuser" with the record id, which is then checked for ownership
			// again.
			Element Itemelem = DocumentHelper.createElement("item");
			Itemelem.addAttribute("input", "radio").addAttribute("check", "").addAttribute("target", "_blank");
			
			//编辑外部联系人
			Itemelem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_57"))
			.addAttribute("href", "?action=contactloadmodoutuser&userid="+mpu.getId());
			bodyElem.add(Itemelem);
		}
		// doc is never filled, so this logs an empty document. The reply content is bodyElem,
		// placed into the form below.
		log.debug(doc.asXML());
		Element headElem = this.createHeadElem();
		MSCFormMsg form = new MSCFormMsg();
		form.set_type("list");
		form.setTitle(MipUi.get("miplib_ContactCommandNode_58"));
		form.setStatusbar_caption(MipUi.get("miplib_ContactCommandNode_58"));
		form.setLine(2);
		form.setPageid(1);
		form.setMaxpage(1);
		form.setHeader(headElem);
		form.setBody(bodyElem);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}
	/**
	 * 分组联系人
	 * @param ci
	 */
	private void getContactpersonandgroup(ClientInfo ci){
		// Lists one level of the group tree. The inner path shows a back item, the child groups of
		// departmentid within the company branch, and then that group's members. The external path
		// shows a back item, all personal groups only at the root (isson "false"), and then the
		// personal contacts filed under departmentid. Both paths need a session uid and an
		// enterprise code.
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		Document doc = DocumentHelper.createDocument();
		Element bodyElem = DocumentHelper.createElement("body");
		//标识是否需要展开子部门
		String isson = dp.getContentString("isson");
		//标识内部或者外部用户
		String isInner = dp.getContentString("isinner");
		//联系人分组标识
		String parentid = dp.getContentString("departmentid");
		//首先获取当前用户id
		String userid = ci.getUid();
		if(StringUtils.isEmpty(userid)){
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = new MSCServerMsg();
			returnMsg.set_isactionsucces(true);
			returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_46"));
			returnMsg.set_show_msg(true);
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
		String entcode = ci.getEnterpriseCode();
		if(StringUtils.isEmpty(entcode)){
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = new MSCServerMsg();
			returnMsg.set_isactionsucces(true);
			returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_59"));
			returnMsg.set_show_msg(true);
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
		MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
		MipBranch mipBranch =null;
		try {
			// The company branch is found from the enterprise code. A null result, including one
			// left by a caught DaoException, stops the request with message 60.
			mipBranch = mipBranchServiceImpl.findMipBranchsByEnterpriseCodeOrderByOrders(entcode);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		if(mipBranch ==null){
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = new MSCServerMsg();
			returnMsg.set_isactionsucces(true);
			returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_60"));
			returnMsg.set_show_msg(true);
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
		
		// One back item is shared by both paths. Its icon and caption are set in each branch, and
		// its href depends on where the current level sits.
		Element Ielem = DocumentHelper.createElement("item");
		//首先判断是内部用户还是外部用户
		if(!StringUtils.isEmpty(isInner)&&isInner.equals("true")){
			//内部用户，首先添加一个返回按钮
			Ielem.addAttribute("icon", "classpath:left.png").addAttribute("input", "radio").addAttribute("check", "")
			.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_61")).addAttribute("target", "_blank");
			//判断是否为最高级目录
			if(StringUtils.isEmpty(parentid)){
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_62"));
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return ;
			}
			MipGroupServiceImpl mipGroupServiceImpl = (MipGroupServiceImpl) ServerConfig.beanFacotry.getBean("mipGroupServiceImpl");
			MipGroup mg = mipGroupServiceImpl.getMipGroupById(parentid);
			// A group whose parentid is empty or blank is top level, so "back" returns to the
			// contactgroup page. Otherwise "back" opens the parent group with isson=true.
			if(StringUtils.isEmpty(mg.getParentid())||StringUtils.isBlank(mg.getParentid())){
				Ielem.addAttribute("href", "?action=contactgroup@mipcontact&isinner="+isInner);
			}else{
				Ielem.addAttribute("href", "?action=contactpersonandgroup@mipcontact&isinner="+isInner+"&departmentid="
					+mg.getParentid()+"&isson=true");
			}
			bodyElem.add(Ielem);
			//然后在添加出来相同层次的内容
			List grouplist = null;
			try {
				// Child groups are limited to the session company's branch id, so groups of other
				// companies with the same parent are not listed.
				grouplist = mipGroupServiceImpl.getGroupListByParentId(parentid,mipBranch.getId());
			} catch (DaoException e) {
				e.printStackTrace();
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(e.getMessage());
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			if(grouplist!=null&&!grouplist.isEmpty()){
				for (int i = 0; i < grouplist.size(); i++) {
					MipGroup mipgroup = (MipGroup) grouplist.get(i);
					Element Itemelem = DocumentHelper.createElement("item");
					Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio").addAttribute("check", "")
							.addAttribute("target", "_blank");
					Itemelem.addAttribute("caption", mipgroup.getGroupname())
							.addAttribute("href", "?action=contactpersonandgroup@mipcontact&isinner=true&departmentid="+mipgroup.getId()+"&isson=true");
					bodyElem.add(Itemelem);
				}
			}
			//查看这个分组下面的用户
			MipGroupUserServiceImpl mipGroupUserServiceImpl = (MipGroupUserServiceImpl) ServerConfig.beanFacotry.getBean("mipGroupUserServiceImpl");
			List userlist = null;
			try {
				userlist = mipGroupUserServiceImpl.findUserListByGroupId(parentid);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(e.getMessage());
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			} catch (DaoException e) {
				e.printStackTrace();
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(e.getMessage());
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			if(userlist!=null&&!userlist.isEmpty()){
				for (int i = 0; i < userlist.size(); i++) {
					MipSysuser mipSysuser = (MipSysuser) userlist.get(i);
					Element Itemelem = DocumentHelper.createElement("item");
					Itemelem.addAttribute("icon", "classpath:contact.png").addAttribute("input", "radio")
					.addAttribute("check", "").addAttribute("target", "_blank");
					Itemelem.addAttribute("caption", mipSysuser.getTruename())
					.addAttribute("href", "?action=showsysuser@mipcontact&isinner=true&sysuserid="+mipSysuser.getId());
					bodyElem.add(Itemelem);
				}
			}
			//如果为外部用户：
		}else{
			MipPersonalGroupServiceImpl mipPersonalGroupServiceImpl = (MipPersonalGroupServiceImpl) ServerConfig.beanFacotry.getBean("mipPersonalGroupServiceImpl");
			//如果是个人联系人，继续添加出来返回按钮
			Ielem.addAttribute("icon", "classpath:left.png").addAttribute("input", "radio").addAttribute("check", "")
			.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_61")).addAttribute("target", "_blank");
			//先判断是否有子部门，如果有子部门，显示上级部门，如果没有子部门，直接返回首页
			if(isson.equals("true")){
				Ielem.addAttribute("href", "?action=contactpersonandgroup@mipcontact&isinner="+isInner+"&departmentid="
						+""+"&isson=false");
			}else{
				Ielem.addAttribute("href", "?action=contactgroup@mipcontact&isinner="+isInner);
			}
			bodyElem.add(Ielem);
			//如果没有子部门，需要查看父部门目录下有不有其他目录
			if(isson.equals("false")){
				List personalgrouplist = null;
				try {
					personalgrouplist = mipPersonalGroupServiceImpl.getAllGroupList(userid);
				} catch (DaoException e) {
					e.printStackTrace();
					dpo.setCommandType(dp.getCommandType());
					MSCServerMsg returnMsg = new MSCServerMsg();
					returnMsg.set_isactionsucces(true);
					returnMsg.set_msg(e.getMessage());
					returnMsg.set_show_msg(true);
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
					return;
				}
				
				if(personalgrouplist!=null&&!personalgrouplist.isEmpty()){
					for (int i = 0; i < personalgrouplist.size(); i++) {
						MipPersonalGroup mipPersonalGroup = (MipPersonalGroup) personalgrouplist.get(i);
						Element Itemelem = DocumentHelper.createElement("item");
						Itemelem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio")
						.addAttribute("check", "").addAttribute("target", "_blank");
						Itemelem.addAttribute("caption", mipPersonalGroup.getGroupname())
						.addAttribute("href", "?action=contactpersonandgroup@mipcontact&isinner=false&departmentid="+mipPersonalGroup.getId()+"&isson=true");
						bodyElem.add(Itemelem);
					}
				}
			}
			//再查看parentid下面有不有用户
			MipPersonalUserServiceImpl mipPersonalUserServiceImpl = (MipPersonalUserServiceImpl) ServerConfig.beanFacotry.getBean("mipPersonalUserServiceImpl");
			List personlist = null;
			try {
				// At the root, parentid is the empty string written into the links built by
				// getContactgroup and by the back item above, so the root list shows contacts
				// stored with that group id for this user.
				personlist = mipPersonalUserServiceImpl.findUserListByGroupidandUserid(parentid, userid);
			} catch (DaoException e) {
				e.printStackTrace();
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = new MSCServerMsg();
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(e.getMessage());
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			if(personlist!=null&&!personlist.isEmpty()){
				for (int i = 0; i < personlist.size(); i++) {
					MipPersonalUser user = (MipPersonalUser) personlist.get(i);
					Element Itemelem = DocumentHelper.createElement("item");
					Itemelem.addAttribute("icon", "classpath:contact.png").addAttribute("input", "radio")
					.addAttribute("check", "").addAttribute("target", "_blank");
					Itemelem.addAttribute("caption", user.getTruename())
					.addAttribute("href", "?action=showsysuser@mipcontact&isinner=false&sysuserid="+user.getId());
					bodyElem.add(Itemelem);
				}
			}
		}
		
		log.debug(doc.asXML());
		Element headElem = this.createHeadElem();
		MSCFormMsg form = new MSCFormMsg();
		form.set_type("list");
		form.setTitle(MipUi.get("miplib_ContactCommandNode_58"));
		form.setStatusbar_caption(MipUi.get("miplib_ContactCommandNode_58"));
		form.setLine(2);
		form.setPageid(1);
		form.setMaxpage(1);
		form.setHeader(headElem);
		form.setBody(bodyElem);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}
	/**
	 * 联系人组
	 * @param ci
	 */
	private void getContactgroup(ClientInfo ci){
		// Second page of the tree: a back item to the entry page and one more item. When isinner
		// is exactly "false", that item opens the personal root. Otherwise it opens the company
		// branch, with the branch id passed as departmentid and isson=false.
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		//首先需要获取企业的code
		String entcode = ci.getEnterpriseCode();
		if(StringUtils.isEmpty(entcode)){
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = new MSCServerMsg();
			returnMsg.set_isactionsucces(true);
			returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_59"));
			returnMsg.set_show_msg(true);
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
		//通过entcode查找对应的公司信息
		MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
		MipBranch mipBranch =null;
		try {
			// Both the personal and company choices need the branch lookup to succeed, even though
			// only the company item uses its name and id.
			mipBranch = mipBranchServiceImpl.findMipBranchsByEnterpriseCodeOrderByOrders(entcode);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		if(mipBranch ==null){
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = new MSCServerMsg();
			returnMsg.set_isactionsucces(true);
			returnMsg.set_msg(MipUi.get("miplib_ContactCommandNode_60"));
			returnMsg.set_show_msg(true);
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
		
		
		Document doc = DocumentHelper.createDocument();
		Element bodyElem = DocumentHelper.createElement("body");
		
		//添加一个返回按钮
		Element elem = DocumentHelper.createElement("item");
		elem.addAttribute("icon", "classpath:left.png").addAttribute("input", "radio").addAttribute("check", "")
		.addAttribute("target", "_blank");
		elem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_61"))
		.addAttribute("href", "?action=getcontact@mipcontact");
		bodyElem.add(elem);
		
		
		Element Ielem = DocumentHelper.createElement("item");
		Ielem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio").addAttribute("check", "")
				.addAttribute("target", "_blank");
		// getContentString is called twice for the same field. An absent or empty isinner falls to
		// the company item, just as any value other than "false" does.
		if(!StringUtils.isEmpty(dp.getContentString("isinner"))&&dp.getContentString("isinner").equals("false")){
			Ielem.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_63"))
				.addAttribute("href", "?action=contactpersonandgroup@mipcontact&isinner=false&departmentid="+""+"&isson=false");
		}else{
			Ielem.addAttribute("caption", mipBranch.getBranchname())
				.addAttribute("href", "?action=contactpersonandgroup@mipcontact&isinner=true&departmentid="+mipBranch.getId()+"&isson=false");
		}
		bodyElem.add(Ielem);
		
		
		log.debug(doc.asXML());
		Element headElem = this.createHeadElem();
		MSCFormMsg form = new MSCFormMsg();
		form.set_type("list");
		form.setTitle(MipUi.get("miplib_ContactCommandNode_58"));
		form.setStatusbar_caption(MipUi.get("miplib_ContactCommandNode_58"));
		form.setLine(2);
		form.setPageid(1);
		form.setMaxpage(1);
		form.setHeader(headElem);
		form.setBody(bodyElem);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
		
	}
	/**
	 * 联系人入口
	 * @param ci
	 */
	private void getContactList(ClientInfo ci){
		// Entry page with three items in a fixed order: company groups, personal groups, and the
		// search form. It performs no lookups and has no error path.
		Document doc = DocumentHelper.createDocument();
		Element bodyElem = DocumentHelper.createElement("body");
		Element Ielem = DocumentHelper.createElement("item");
		Ielem.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio").addAttribute("check", "")
				.addAttribute("caption",  MipUi.get("miplib_ContactCommandNode_32"))
				.addAttribute("href", "?action=contactgroup@mipcontact&isinner=true")
				.addAttribute("target", "_blank");
		Element Ielem1 = DocumentHelper.createElement("item");
		Ielem1.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio").addAttribute("check", "")
				.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_33"))
				.addAttribute("href", "?action=contactgroup@mipcontact&isinner=false")
				.addAttribute("target", "_blank");
		
		Element Ielem2 = DocumentHelper.createElement("item");
		Ielem2.addAttribute("icon", "classpath:addcontact.png").addAttribute("input", "radio").addAttribute("check", "")
				.addAttribute("caption", MipUi.get("miplib_ContactCommandNode_64"))
				.addAttribute("href", "?action=contactsearch")
				.addAttribute("target", "_blank");
		bodyElem.add(Ielem);
		bodyElem.add(Ielem1);
		bodyElem.add(Ielem2);
		
		log.debug(doc.asXML());
		Element headElem = this.createHeadElem();
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		MSCFormMsg form = new MSCFormMsg();
		form.set_type("list");
		form.setTitle(MipUi.get("miplib_ContactCommandNode_58"));
		form.setStatusbar_caption(MipUi.get("miplib_ContactCommandNode_58"));
		form.setLine(2);
		form.setPageid(1);
		form.setMaxpage(1);
		form.setHeader(headElem);
		form.setBody(bodyElem);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}
	/**
	 * Builds the navigation header shared by every list page: a menu select whose options point to
	 * the entry page (selected), the company groups and the personal groups, all opening in the
	 * same view.
	 */
	private Element createHeadElem() {
		Element headElem = DocumentHelper.createElement("head");
		Element HeadObj = headElem.addElement("object");
		HeadObj.addAttribute("name", "mdng").addAttribute("type", "navigation");
		Element Sel = HeadObj.addElement("select");
		Sel.addAttribute("name", "sel").addAttribute("caption", MipUi.get("miplib_ContactCommandNode_65")).addAttribute("align", "center")
				.addAttribute("style", "menu").addAttribute("writeable", "false");
		Element opt = Sel.addElement("option");
		opt.addAttribute("value", "").addAttribute("href", "?action=getcontact@mipcontact&url=/&ipc=true")
				.addAttribute("target", "_self").addAttribute("selected", "true").setText(MipUi.get("miplib_ContactCommandNode_66"));
		Element opt1 = Sel.addElement("option");
		opt1.addAttribute("value", "").addAttribute("href", "?action=contactgroup@mipcontact&isinner=true")
				.addAttribute("target", "_self").setText(MipUi.get("miplib_ContactCommandNode_32"));
		Element opt2 = Sel.addElement("option");
		opt2.addAttribute("value", "").addAttribute("href", "?action=contactgroup@mipcontact&isinner=false")
				.addAttribute("target", "_self").setText(MipUi.get("miplib_ContactCommandNode_33"));
		return headElem;
	}
	
	/**
	 * Wraps the root of needAdd in a new item element carrying the given caption. The caption is
	 * put into markup that is parsed, so a caption containing a double quote or "<" makes
	 * parseText throw a DocumentException. Callers catch this and send the unwrapped tree instead.
	 */
	protected Document addItem(Document needAdd,String caption) throws DocumentException{
		Document needed = DocumentHelper.parseText("<item caption=\""+caption+"\"/>");
		Element itemElem = needed.getRootElement();
		// dom4j refuses to add an element that already has a parent, so a detached copy of the
		// root is added and needAdd itself is left unchanged.
		itemElem.add(needAdd.getRootElement().createCopy());
		return needed;
	}
}
