/*
 * Serves the password-change exchange for a connected client over its socket session. A request
 * with action updatepasswordgetfirstform gets back a form with three password fields. Submitting
 * that form returns with action updatepassword, whose fields oldpw, newpw and newpwagain are
 * checked in order; each failed check sends one message box and returns. On success the old
 * password is matched against the stored value as a Base64 MD5 digest and the new one is saved
 * through the user service. A message then sends the client back to login, and on some server
 * types the user's registered session is closed five seconds later.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.ui.MipWebJSPUi;
import com.calvolia.mip.ui.MipWebMoreUi;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;

import java.security.MessageDigest;

import net.sf.cindy.Session;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.Base64;

public class UpdatePWCommandNode extends CommandNode {

	public UpdatePWCommandNode(DataPackage dp, INetworkHandle handle,
			Session session) {
		super(dp, handle, session);
	}

	/**
	 * Both beans are fetched from the bean factory when the node is constructed, after the
	 * CommandNode constructor has run, so the factory must already be set up when a node is
	 * created.
	 */
	MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
	MipMainSocketServerLoader mipMainSocketServerLoader;
	{
		mipMainSocketServerLoader = (MipMainSocketServerLoader) ServerConfig.beanFacotry.getBean("mipMainSocketServerLoader");
	}
	@Override
	public void execute() {
		// The client info stored on the session supplies the uid that selects whose password is
		// checked and reset, and it is passed to every reply.
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
		
		String action = dp.getContentString("action");
		
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");

		// Matching uses the lower-cased action, so UpdatePassword and updatepassword take the same
		// branch; any other action sends no reply.
		if (action.toLowerCase().equals(
				"updatepasswordgetfirstform" )) {
			//返回修改密码界面
			updatepasswordgetfirstform(ci);
		} else if (action.toLowerCase().equals(
				"updatepassword")) {
			//修改密码
			updatePW(ci);
		}
	}
	
	/**
	 * Builds the entry form. The input names oldpw, newpw and newpwagain are exactly the keys
	 * updatePW reads, and the form action routes the submission back to the second branch of
	 * execute.
	 */
	public void updatepasswordgetfirstform(ClientInfo ci) {
    	// The reply carries the same transaction id and command type as the request it answers.
    	DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		
		MSCFormMsg form = new MSCFormMsg();
		form.setTitle(MipWebMoreUi.mipadd_UpdatePWCommandNode_1);
		form.setStatusbar_caption("");
		form.setAction("?action=updatepassword");
		form.setTarget("_blank");
		
		Element bodyElem = DocumentHelper.createElement("body");
		
		Element tmp = bodyElem.addElement("span");
		tmp.setText(MipUi.get("miplib_UpdatePWCommandNode_1"));
		
		tmp = bodyElem.addElement("input");
		tmp.addAttribute("type", "password");
		tmp.addAttribute("caption", MipUi.get("miplib_UpdatePWCommandNode_1"));
		tmp.addAttribute("name", "oldpw");
		
		tmp = bodyElem.addElement("span");
		tmp.setText(MipUi.get("miplib_UpdatePWCommandNode_2"));
		
		tmp = bodyElem.addElement("input");
		tmp.addAttribute("type", "password");
		tmp.addAttribute("caption", MipUi.get("miplib_UpdatePWCommandNode_2"));
		tmp.addAttribute("name", "newpw");
		
		tmp = bodyElem.addElement("span");
		tmp.setText(MipUi.get("miplib_UpdatePWCommandNode_3"));
		
		tmp = bodyElem.addElement("input");
		tmp.addAttribute("type", "password");
		tmp.addAttribute("caption", MipUi.get("miplib_UpdatePWCommandNode_3"));
		tmp.addAttribute("name", "newpwagain");
		
		form.setBody(bodyElem);
		
		Element footElem = DocumentHelper.createElement("foot");
		Element input1 = footElem.addElement("item");
		input1.addAttribute("name", "submit");
		input1.addAttribute("type", "submit");
		input1.addAttribute("align", "primary");
		input1.addAttribute("target", "_blank");
		input1.addAttribute("caption", MipUi.get("miplib_UpdatePWCommandNode_4"));
		
		form.setFoot(footElem);
		
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
		
    }
    
    /**
     * Every check below sends exactly one message box and returns, so a rejected request gets one
     * reply and the password is reset only after all checks pass.
     */
    public void updatePW(ClientInfo ci) {
    	MipSysuser user = null;
    	// If the lookup throws, the request ends with its own message before any form field is
    	// examined.
    	try {
    		user = mipSysuserServiceImpl.findMipSysuserByID(ci.getUid());
    	} catch (Exception e) {
    		e.printStackTrace();
    		super.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_UpdatePWCommandNode_5"),null);
    		return;
    	}
    	if (StringUtils.isEmpty(dp.getContentString("oldpw", false))) {
    		super.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_UpdatePWCommandNode_6"),null);
    		return;
    	}
    	if (StringUtils.isEmpty(dp.getContentString("newpw", false))) {
    		super.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_UpdatePWCommandNode_7"),null);
    		return;
    	}
    	if (StringUtils.isEmpty(dp.getContentString("newpwagain", false))) {
    		super.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_UpdatePWCommandNode_8"),null);
    		return;
    	}
    	if (!dp.getContentString("newpw", false).equals(dp.getContentString("newpwagain", false))) {
    		super.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_UpdatePWCommandNode_9"),null);
    		return;
    	}
    	
    	// Length is tested only after the two new fields are known to be equal. It must lie
    	// between Constants.PASSLENGTH, parsed as an int, and 20 inclusive, so a 20-character
    	// password passes and a 21-character one is rejected.
    	if (dp.getContentString("newpw", false).length() < Integer.parseInt(Constants.PASSLENGTH)) {
    		// The minimum-length message is assembled from two UI strings placed around the
    		// configured length.
    		super.msgBox(handle, session, dp, ci, true, false, MipWebJSPUi.mipweb_user_changepass_3 + Constants.PASSLENGTH + MipWebJSPUi.mipweb_user_changepass_4, null);
    		return;
    	}
    	
    	if (dp.getContentString("newpw", false).length() > 20) {
    		super.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_UpdatePWCommandNode_11"),null);
    		return;
    	}
    	
    	try {
    		
    		// The old password's UTF-8 bytes are hashed with MD5 to 16 bytes and Base64-encoded to
    		// a 24-character string, which must equal the stored password exactly.
    		MessageDigest md5C = MessageDigest.getInstance("MD5");
			Base64.Encoder base64 = Base64.getEncoder();
			String password = base64.encodeToString(md5C.digest(dp.getContentString("oldpw", false).getBytes("utf-8")));
    		
    		if (!user.getPassword().equals(password)) {
    			super.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_UpdatePWCommandNode_12"),null);
        		return;
    		}
    		
    		// The reset is keyed by the session's uid, not by any field of the form.
    		mipSysuserServiceImpl.resetPassword(ci.getUid(), dp.getContentString("newpw", false));
    		
    		// The follow-up action sends the client back to login; MSC3 output expects it as a
    		// script call instead of a plain action name.
    		String nextaction = "gologin";
    		
    		if (outputType.equals(Constants.OUTPUT_TYPE_MSC3))
    			nextaction = "application.getActiveWindow().gologin();";
    		
    		super.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_UpdatePWCommandNode_13"),nextaction);
    		
    		// The 5000 ms pause sits between sending the success message and closing the session,
    		// so the message goes out first.
    		Thread.sleep(5000);
    		
    		// The registered session for this uid is closed only on EMAS or EMOA servers, and only
    		// if the loader holds a session for that uid.
    		if ((DhServerNameUtils.isEMAS || DhServerNameUtils.isEMOA) 
    				&& mipMainSocketServerLoader.getSession(ci.getUid()) != null) {
				mipMainSocketServerLoader.getSession(ci.getUid()).close();
			}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		super.msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_UpdatePWCommandNode_14"),null);
    		return;
    	}
    	
    }
}
