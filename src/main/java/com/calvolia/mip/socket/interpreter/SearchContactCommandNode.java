/*
 * Serves the contact-search dialogue over a client socket session, answering each request with an
 * MSC form or a message box. execute caches the caller's enterprise id in the ClientInfo
 * attributes, then dispatches on the lower-cased "action" value. Each form names the next action
 * and carries the id forward, so the flow runs: search form, result list, contact details, edit
 * form, save. The details view and the save both compare against that cached enterprise id or the
 * caller's uid. Every reply reuses the request's transaction id and command type, and failures go
 * through msgBox.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.ui.MipUi;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.cindy.Session;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SearchContactCommandNode extends CommandNode {
	public SearchContactCommandNode(DataPackage dp, INetworkHandle handle,
			Session session) {
		super(dp, handle, session);
	}
	
	/**
	 * Service looked up from the Spring-style bean factory when each node is constructed and cast
	 * to the implementation class; all handlers below use this field.
	 */
	MipSysuserServiceImpl mipSysuserServiceImpl=(MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
	 
	@Override
	public void execute() {
		// The ClientInfo stored on the session under "clientInfo" carries the caller's uid and an
		// attribute map that lives as long as the session does.
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
		// The enterprise id is looked up only once per client: after the first successful lookup
		// the key exists and later commands skip the database call. If no user is found, nothing
		// is stored and the next command tries again.
		if(!ci.getAttributes().containsKey("enterpriseId")){
			MipSysuser user=this.mipSysuserServiceImpl.findMipSysuserByID(ci.getUid());
			if(user!=null){
				ci.getAttributes().put("enterpriseId",user.getEnterpriseid());
			}
		}
		String action = dp.getContentString("action");
		 
		MipSysuserServiceImpl mipSysuserServiceImpl=(MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		
		// Matching lower-cased strings lets mixed-case actions written into the forms, such as
		// "searchcontactReqEditForm" and "searchcontactModify", reach their handlers. An action
		// that matches none of these sends no reply at all.
		if (action.toLowerCase().equals("searchcontactgetfirstform")) {
			searchContactGetFirstForm(ci);
		}else if (action.toLowerCase().equals("searchcontactsearchlist")) {
			searchContactSearchList(ci);
		}else if (action.toLowerCase().equals("searchcontactusershow")) {
			searchContactUserShow(ci);		
		}else if(action.toLowerCase().equals("searchcontactreqeditform")){
			searchcontactReqEditForm(ci);
		}else if(action.toLowerCase().equals("searchcontactmodify")){
			searchcontactmodify(ci);
		}
	}
	//发送表单1 查找联系人
	public void searchContactGetFirstForm(ClientInfo ci){
		// The reply takes the request's transaction id and command type; every handler and msgBox
		// builds its DataPackageOut the same way.
		DataPackageOut dpo=new DataPackageOut(dp.getTrId(),ci);
		dpo.setCommandType(dp.getCommandType());
		MSCFormMsg form=new MSCFormMsg();
		form.setTitle("");
		form.setStatusbar_caption(MipUi.get("miplib_SearchContactCommandNode_1"));
		// Submitting posts the "type" select and "keyword" input to searchContactSearchList, which
		// reads those two field names.
		form.setAction("?action=searchcontactsearchList");
		form.setTarget("_blank");
		Element bodyElem=DocumentHelper.createElement("body");
		Element selectElem=bodyElem.addElement("select");
		Element optionElem;
		// The two option values "name" and "mobile" are the only types searchContactSearchList
		// searches on; "name" is preselected.
		selectElem.addAttribute("name","type")
		.addAttribute("caption", MipUi.get("miplib_SearchContactCommandNode_2"));
		optionElem=selectElem.addElement("option");
		optionElem.addAttribute("value","name")
		.addAttribute("selected", "true")
		.setText(MipUi.get("miplib_SearchContactCommandNode_3"));
		optionElem=selectElem.addElement("option");
		optionElem.addAttribute("value","mobile")
		.setText(MipUi.get("miplib_SearchContactCommandNode_4"));
		bodyElem.addElement("input").addAttribute("type","text")
		.addAttribute("caption",MipUi.get("miplib_SearchContactCommandNode_5"))
		.addAttribute("name", "keyword");
		form.setBody(bodyElem);
		Element footElem=DocumentHelper.createElement("foot");
		footElem.addElement("input").addAttribute("name","search")
		.addAttribute("type","submit")
		.addAttribute("align","primary")
		.addAttribute("target","_blank")
		.addAttribute("caption",MipUi.get("miplib_SearchContactCommandNode_6"));
		form.setFoot(footElem);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}
	public void searchContactSearchList(ClientInfo ci){
		// Both fields are required; an empty or missing type or keyword sends a message box and
		// skips the database query.
		if(StringUtils.isEmpty(dp.getContentString("type"))){
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_7"), null);
			return;
		}
		if(StringUtils.isEmpty(dp.getContentString("keyword"))){
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_8"), null);
			return;
		}
		String type=dp.getContentString("type");
		String keyword=dp.getContentString("keyword");
		// Reads the enterprise id that execute cached, so the search covers only the caller's
		// enterprise.
		String enterpriseId = ci.getAttributes().get("enterpriseId").toString();
		try{
			DataPackageOut dpo=new DataPackageOut(dp.getTrId(),ci);
			dpo.setCommandType(dp.getCommandType());
			MSCFormMsg form=new MSCFormMsg();
			form.set_type("list");
			form.setTitle("");
			form.setStatusbar_caption("");
			// The list is always sent as a single page, page 1 of 1, holding every match the
			// service returns.
			form.setLine(1);
			form.setPageid(1);
			form.setMaxpage(1);
			Element bodyElem=DocumentHelper.createElement("body");
			List <MipSysuser> list=null;
			// Any type other than "name" or "mobile" leaves list null and falls through to the
			// same "nothing found" message as an empty result. The third argument "" is passed as
			// the mobile type on both queries.
			if(type.equals("name")){
				list=mipSysuserServiceImpl.findMipSysuserListByUserNameAndMobileType(enterpriseId, keyword, "");
			}else if(type.equals("mobile")){
				list=mipSysuserServiceImpl.findMipSysuserListByMobileAndMobileType(enterpriseId,keyword,"");
			}
			if(list==null || list.isEmpty()){
				this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_9"), null);
				return;
			}
			// One item per user. Its caption is a prefix string followed by the true name, and its
			// href carries the user id to searchContactUserShow. For id 42 the href is
			// "?action=searchcontactusershow&id=42".
			for(int i=0;i<list.size();i++){
				Element itemElem=DocumentHelper.createElement("item");
				itemElem.addAttribute("icon","classpath:menuicon.png");
				MipSysuser user=list.get(i);
				itemElem.addAttribute("caption",MipUi.get("miplib_SearchContactCommandNode_10") +user.getTruename());
				itemElem.addAttribute("href", "?action=searchcontactusershow&id=" + user.getId());
				itemElem.addAttribute("target","_blank");
				bodyElem.add(itemElem);	
			}
			form.setBody(bodyElem);
			dpo.setMscObject(form);
			handle.SocketSend(session, dpo);	
		}catch(DaoException e){
			e.printStackTrace();
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_11"), null);
			return;
		}
	}
	public void searchContactUserShow(ClientInfo ci){
		String id=dp.getContentString("id");
		MipSysuser user=null;
		try{
			// Any lookup failure is reported with the same message key as the enterprise mismatch
			// below.
			user=mipSysuserServiceImpl.findMipSysuserByID(id);
		}catch(Exception e){
			e.printStackTrace();
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_12"), null);
			return;
		}
		// Both sides are turned into text with String.valueOf before comparing, so ids of
		// different Java types with the same text count as equal. A user from another enterprise
		// is refused.
		if(user!=null && !String.valueOf(user.getEnterpriseid()).equals(String.valueOf(ci.getAttributes().get("enterpriseId")))){
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_12"), null);
			return;
		}
		
		DataPackageOut dpo=new DataPackageOut(dp.getTrId(),ci);
		dpo.setCommandType(dp.getCommandType());
		MSCFormMsg form=new MSCFormMsg();
		form.setTitle(MipUi.get("miplib_SearchContactCommandNode_13"));
		form.setStatusbar_caption(MipUi.get("miplib_SearchContactCommandNode_14"));
		// The id is passed on so the edit form loads the same record.
		form.setAction("?action=searchcontactReqEditForm&id=" + id);
		form.setTarget("_blank");
		// If the id matched no user, user is still null here, so the first getter throws and the
		// generic catch below sends the error box.
		try{
			Element bodyElem=DocumentHelper.createElement("body");		
			// Each field is a blue label followed by the value as plain text and a line break. An
			// empty value leaves only the label, so the layout keeps the same rows.
			bodyElem.addElement("font").addAttribute("align", "left").addAttribute("color", "#0000ff").setText(MipUi.get("miplib_SearchContactCommandNode_15"));
			if(!StringUtils.isEmpty(user.getTruename())){
				bodyElem.addText(user.getTruename());
			}
			bodyElem.addElement("br"); 
			bodyElem.addElement("font").addAttribute("align", "left").addAttribute("color", "#0000ff").setText(MipUi.get("miplib_SearchContactCommandNode_16"));
			if(!StringUtils.isEmpty(user.getUsername())){
				bodyElem.addText(user.getUsername());
			}
			bodyElem.addElement("br"); 
			bodyElem.addElement("font").addAttribute("align","left").addAttribute("color","#0000ff").setText(MipUi.get("miplib_SearchContactCommandNode_17"));
			if(!StringUtils.isEmpty(user.getMobile())){
				bodyElem.addText(user.getMobile());
			}
			bodyElem.addElement("br");
			bodyElem.addElement("font").addAttribute("align","left").addAttribute("color","#0000ff").setText(MipUi.get("miplib_SearchContactCommandNode_18"));
			if(!StringUtils.isEmpty(user.getEmail())){
				bodyElem.addText(user.getEmail());
			}
			bodyElem.addElement("br");
			bodyElem.addElement("font").addAttribute("align", "left").addAttribute("color", "#0000ff").setText(MipUi.get("miplib_SearchContactCommandNode_19"));
			if(!StringUtils.isEmpty(user.getHometel())){
				bodyElem.addText(user.getHometel());
			} 
			bodyElem.addElement("br"); 
			bodyElem.addElement("font").addAttribute("align","left").addAttribute("color", "#0000ff").setText(MipUi.get("miplib_SearchContactCommandNode_20"));
			if(!StringUtils.isEmpty(user.getCompanytel())){
				bodyElem.addText(user.getCompanytel());
			}
			bodyElem.addElement("br"); 
			bodyElem.addElement("font").addAttribute("align","left").addAttribute("color", "#0000ff").setText(MipUi.get("miplib_SearchContactCommandNode_21"));
			if (!StringUtils.isEmpty(user.getCity())){
				bodyElem.addText(user.getCity());
			}
			bodyElem.addElement("br"); 
			bodyElem.addElement("font").addAttribute("align","left").addAttribute("color", "#0000ff").setText(MipUi.get("miplib_SearchContactCommandNode_22"));
			if(!StringUtils.isEmpty(user.getComment())){
				bodyElem.addText(user.getComment());
			}
			bodyElem.addElement("br"); 
			form.setBody(bodyElem);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_23"), null);
			return;
		}catch(Exception e){
			e.printStackTrace();
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_24"), null);
			return;
		}
	 
		// The edit button is shown only when the displayed contact is the caller, so only the
		// caller's own record can be edited from here.
		if(user.getId().equals(ci.getUid())){
			Element footElem=DocumentHelper.createElement("foot");
			footElem.addElement("input").addAttribute("name", "edit")
			.addAttribute("type","submit") 
			.addAttribute("align","primary")
			.addAttribute("caption",MipUi.get("miplib_SearchContactCommandNode_25"));
			form.setFoot(footElem);
		}
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	} 
	public void searchcontactReqEditForm(ClientInfo ci){ 
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String id=dp.getContentString("id"); 
		MipSysuser user=null;
		try{
			// Loads the record again by id rather than reusing state from the details view; each
			// request stands alone.
			user=mipSysuserServiceImpl.findMipSysuserByID(id);
		}catch(Exception e){
			e.printStackTrace();
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_26"), null);
			return;
		}
		DataPackageOut dpo=new DataPackageOut(dp.getTrId(),ci);
		dpo.setCommandType(dp.getCommandType());
		MSCFormMsg form=new MSCFormMsg();
		form.setTitle(MipUi.get("miplib_SearchContactCommandNode_27"));
		form.setStatusbar_caption(MipUi.get("miplib_SearchContactCommandNode_28"));
		// Saving posts every input below, plus the id in the URL, to searchcontactmodify.
		form.setAction("?action=searchcontactModify&id=" + id);
		form.setTarget("_blank");
		try{
			Element bodyElem=DocumentHelper.createElement("body");
			bodyElem.addElement("input").addAttribute("type", "text")
			.addAttribute("caption",MipUi.get("miplib_SearchContactCommandNode_29"))
			.addAttribute("name","truename")
			.addAttribute("value",StringUtils.isEmpty(user.getTruename())?"":user.getTruename());
			bodyElem.addElement("input").addAttribute("type","text")
			.addAttribute("caption", MipUi.get("miplib_SearchContactCommandNode_30"))
			.addAttribute("readonly","true")
			.addAttribute("name", "username")
			.addAttribute("value",StringUtils.isEmpty(user.getUsername())?"":user.getUsername());
			bodyElem.addElement("input").addAttribute("type","text")
			.addAttribute("caption", MipUi.get("miplib_SearchContactCommandNode_31"))
			.addAttribute("name","mobile")
			.addAttribute("value", StringUtils.isEmpty(user.getMobile())?"":user.getMobile());
			bodyElem.addElement("input").addAttribute("type","text")
			.addAttribute("caption", MipUi.get("miplib_SearchContactCommandNode_32"))
			.addAttribute("name", "email")
			.addAttribute("value", StringUtils.isEmpty(user.getEmail())?"":user.getEmail());
			bodyElem.addElement("input").addAttribute("type","text")
			.addAttribute("caption", MipUi.get("miplib_SearchContactCommandNode_33"))
			.addAttribute("name","hometel")
			.addAttribute("value", StringUtils.isEmpty(user.getHometel())?"":user.getHometel());
			bodyElem.addElement("input").addAttribute("type", "text") 
			.addAttribute("caption", MipUi.get("miplib_SearchContactCommandNode_34")) 
			.addAttribute("name", "companytel") 
			.addAttribute("value", StringUtils.isEmpty(user.getCompanytel())?"":user.getCompanytel());
			bodyElem.addElement("input").addAttribute("type", "text")
			.addAttribute("caption", MipUi.get("miplib_SearchContactCommandNode_35"))
			.addAttribute("name","city")
			.addAttribute("value", StringUtils.isEmpty(user.getCity())?"":user.getCity());
			// The comment uses a textarea with its value as element text instead of a value
			// attribute.
			bodyElem.addElement("textarea").addAttribute("caption",MipUi.get("miplib_SearchContactCommandNode_36"))
			.addAttribute("name","comment")
			.setText(StringUtils.isEmpty(user.getComment())?"":user.getComment());
			form.setBody(bodyElem);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_37"), null);
			return;
		}catch(Exception e){
			e.printStackTrace();
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_38"), null);
			return;
		}
		Element footElem=DocumentHelper.createElement("foot");
		footElem.addElement("input").addAttribute("name", "submit")
		.addAttribute("type", "submit")
		.addAttribute("align", "primary")
		.addAttribute("caption",MipUi.get("miplib_SearchContactCommandNode_39"));
		form.setFoot(footElem);
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}
	public void searchcontactmodify(ClientInfo ci){
		String id=dp.getContentString("id");
		MipSysuser user=null;
		try{
			user=mipSysuserServiceImpl.findMipSysuserByID(id);
		}catch(Exception e){
			e.printStackTrace();
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_40"), null);
			return;
		}
		// Only the caller's own record may be modified; another user's id gets the same message as
		// a failed lookup.
		if(user!=null && !user.getId().equals(ci.getUid())){
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_40"), null);
			return;
		}
		// Username, true name and mobile are required; the other fields are optional and checked
		// only when non-empty.
		if(StringUtils.isEmpty(dp.getContentString("username"))){
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_41s"), null);
			return;
		}
		if(StringUtils.isEmpty(dp.getContentString("truename"))){
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_42"), null);
			return;
		}
		if(StringUtils.isEmpty(dp.getContentString("mobile"))){
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_43"), null);
			return;
		}
		// Requires the whole trimmed value to be 5 to 15 characters from the bracketed class. For
		// example "138-0000" (8 characters) passes, while "1234" (4) and "12a45" fail. The same
		// compiled pattern p is reused for hometel and companytel.
		String patternString = "^[\\d|-]{5,15}$";
		Pattern p = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
		Matcher matcher = p.matcher(dp.getContentString("mobile").trim());
		if (!matcher.find())
		{
			this.msgBox(handle, session, dp, ci, true, false,  MipUi.get("miplib_SearchContactCommandNode_44"),
					null);
			return;
		}
		// Accepts a word-character local part with optional "-+." separated segments, then "@",
		// then a domain holding at least one dot. For example "a.b@c-d.com" matches and "a@b" does
		// not.
		String emailpatternString="^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
		Pattern emailp = Pattern.compile(emailpatternString, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
		try{
			// The username in the request must equal the stored one, matching the read-only field
			// in the edit form.
			if(!dp.getContentString("username").trim().equals(user.getUsername())){
				this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_40"), null);
				return;
			}
			// These setters only change the loaded object; updateMipSysuser is reached only after
			// every check below passes.
			user.setUsername(dp.getContentString("username").trim());
			user.setTruename(dp.getContentString("truename").trim());
			user.setMobile(dp.getContentString("mobile").trim());
			// Optional phone fields are validated only when non-blank after trimming; blank values
			// skip the pattern and are stored as "" below.
			if(dp.getContentString("hometel").trim().length()>0){
				Matcher matcher1 = p.matcher(dp.getContentString("hometel").trim());
				if (!matcher1.find())
				{
					this.msgBox(handle, session, dp, ci, true, false,MipUi.get("miplib_SearchContactCommandNode_45"),
							null);
					return;
				}
			}
			if(dp.getContentString("companytel").trim().length()>0){
				Matcher matcher2 = p.matcher(dp.getContentString("companytel").trim());
				if (!matcher2.find())
				{
					this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_46"),
							null);
					return;
				}
			}
			if(dp.getContentString("email").trim().length()>0){
				Matcher matcher2 = emailp.matcher(dp.getContentString("email").trim());
				if (!matcher2.find())
				{
					this.msgBox(handle, session, dp, ci, true, false,
							MipUi.get("miplib_SearchContactCommandNode_47"), null);
					return;
				}
			}
			// Empty optional fields are stored as "" instead of null, and non-empty ones are
			// trimmed.
			user.setComment(StringUtils.isEmpty(dp.getContentString("comment"))?"":dp.getContentString("comment").trim());
			user.setCity(StringUtils.isEmpty(dp.getContentString("city"))?"":dp.getContentString("city").trim());
			user.setCompanytel(StringUtils.isEmpty(dp.getContentString("companytel"))?"":dp.getContentString("companytel").trim());
			user.setHometel(StringUtils.isEmpty(dp.getContentString("hometel"))?"":dp.getContentString("hometel").trim());
			user.setEmail(StringUtils.isEmpty(dp.getContentString("email"))?"":dp.getContentString("email").trim());
			mipSysuserServiceImpl.updateMipSysuser(user);
			// On success the message box is flagged as a successful action and carries
			// "script:closeme|refresh" as its next action.
			this.msgBox(handle, session, dp, ci, true, true, MipUi.get("miplib_SearchContactCommandNode_48"), "script:closeme|refresh");
			return;
		}catch(Exception e){
			e.printStackTrace();
			this.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_SearchContactCommandNode_49"), null);
			return;
		}
	}
	/**
	 * Sends an MSCServerMsg in reply to the current request. The message text and next action are
	 * set only when non-empty, so passing null or "" leaves them unset on the message object.
	 */
	@Override
	public void msgBox(INetworkHandle handle, Session session, DataPackage dp,ClientInfo ci,
			boolean isshowMsg, boolean isactionsuccess, String msg, String nextaction) {
		DataPackageOut dpo=new DataPackageOut(dp.getTrId(),ci);
		dpo.setCommandType(dp.getCommandType());
		MSCServerMsg returnMsg=new MSCServerMsg();
		returnMsg.set_show_msg(isshowMsg);
		returnMsg.set_isactionsucces(isactionsuccess);
		if (!StringUtils.isEmpty(msg)){
			returnMsg.set_msg(msg);
		}
		if (!StringUtils.isEmpty(nextaction)){
			returnMsg.set_next_action(nextaction);
		}
		dpo.setMscObject(returnMsg);
		handle.SocketSend(session, dpo);
	}
}
