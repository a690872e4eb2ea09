/*
 * Lets a connected client view and change the user's work-mode flag, iswork, through a two-step
 * form exchange. The workmodelreqform action reads the user record and sends a form with two radio
 * buttons, valued 1 and 0, with the one matching the stored flag checked. Submitting it returns
 * with the workmodelchangeuserworkmodel action, which sets the flag from the chosen value and
 * saves the record. Every outcome is answered with one server message that carries the request's
 * transaction id and command type and a success or failure flag. This covers an unknown user, an
 * unrecognised value and each declared failure of the save.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.exception.InvalidUsernamePasswordException;
import com.calvolia.mip.service.exception.UserAlreadyExistException;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsgFactory;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.Constants;

import net.sf.cindy.Session;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class WorkModelCommandNode extends CommandNode {

	public WorkModelCommandNode(DataPackage dp, INetworkHandle handle,
			Session session) {
		super(dp, handle, session);
	}

		@Override
		public void execute() {
			// The uid in the session's client info selects the user that both branches read and
			// update.
			ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
			
			String action = dp.getContentString("action");
			
			// The service is fetched for each request and passed into whichever branch runs,
			// rather than kept in a field.
			MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
			
			// Actions are compared in lower case; any other action sends nothing back.
			if (action.toLowerCase().equals("workmodelreqform")) {
				getUserWorkModel(mipSysuserServiceImpl,ci);
			} else if (action.toLowerCase().equals("workmodelchangeuserworkmodel")) {
				changeUserWorkModel(mipSysuserServiceImpl,ci);
			}
			
		}
		
	 /**
	  * Renders the current flag as a form. The user is read fresh from the service each time, so
	  * the checked radio reflects the stored value.
	  */
	 public void getUserWorkModel(MipSysuserServiceImpl mipSysuserServiceImpl, ClientInfo ci){
		MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(ci.getUid());
		
		// With no user for the uid, a failure message is sent and no form is built.
		if (user == null){
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
			returnMsg.set_show_msg(true);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_msg(MipUi.get("miplib_WorkModelCommandNode_1"));
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
				
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		
		// The form object comes from the factory for this node's output type. Title and status bar
		// are set only when that type equals MSC, ignoring case.
		MSCFormMsg form = MSCFormMsgFactory.CreateMSCFormMsg(outputType);
		
		if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)) {
			form.setTitle(MipUi.get("miplib_WorkModelCommandNode_2"));					
			form.setStatusbar_caption(MipUi.get("miplib_WorkModelCommandNode_3"));			
		}
		
		// Submission is routed to changeUserWorkModel with target _self.
		form.setAction("?action=workmodelchangeuserworkmodel");
		form.setTarget("_self"); 
		
		
		String ps = MipUi.get("miplib_WorkModelCommandNode_4");
		Element elembody = DocumentHelper.createElement("body");
		
		elembody.addText(ps);
		elembody.addElement("br");
		
		// Both radios share the name iswork, so only the chosen value, 1 or 0, is submitted.
		// Exactly one of them carries checked; for example, a user whose iswork is true gets
		// checked on the 1 button.
		Element eleminput1 = elembody.addElement("input").addAttribute("type", "radio")
			.addAttribute("name", "iswork").addAttribute("value", "1").addAttribute("caption", MipUi.get("miplib_WorkModelCommandNode_5"));
		if (user.isIswork())
			eleminput1.addAttribute("checked", "true");
		elembody.addElement("br");
		
		Element eleminput2 = elembody.addElement("input").addAttribute("type", "radio")
			.addAttribute("name", "iswork").addAttribute("value", "0").addAttribute("caption", MipUi.get("miplib_WorkModelCommandNode_6"));
		if (!user.isIswork())
			eleminput2.addAttribute("checked", "true");
		
		form.setBody(elembody);
		
		Element elemfoot = DocumentHelper.createElement("foot");
		
		// Unlike the body, the submit control is placed in a separate foot element with primary
		// alignment.
		elemfoot.addElement("input").addAttribute("name", "submit").addAttribute("type", "submit")
			.addAttribute("align", "primary").addAttribute("caption", MipUi.get("miplib_WorkModelCommandNode_7"));
		form.setFoot(elemfoot);
		
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}
	
	/**
	 * Reads the user again rather than relying on the earlier form, changes only the iswork flag
	 * and writes the whole record back.
	 */
	public void changeUserWorkModel(MipSysuserServiceImpl mipSysuserServiceImpl, ClientInfo ci){
			MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(ci.getUid());
			
			if (user == null){
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
				returnMsg.set_show_msg(true);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_msg(MipUi.get("miplib_WorkModelCommandNode_8"));
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			
			// Only the exact strings 1 and 0 are accepted. Any other value, such as true or an
			// empty string, falls to the failure reply and the record is not saved.
			if (dp.getContentString("iswork").equals("1")){
				user.setIswork(true);
			}else{
				if (dp.getContentString("iswork").equals("0")){
					user.setIswork(false);
				}else{
					DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
					dpo.setCommandType(dp.getCommandType());
					MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
					returnMsg.set_show_msg(true);
					returnMsg.set_isactionsucces(false);
					returnMsg.set_msg(MipUi.get("miplib_WorkModelCommandNode_9"));
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
					return;
				}
			}
		
			// The success reply is built only after updateMipSysuser returns, so a success message
			// means the save completed.
			try {
				mipSysuserServiceImpl.updateMipSysuser(user);
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
				returnMsg.set_show_msg(true);
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(MipUi.get("miplib_WorkModelCommandNode_10"));
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
			} catch (IllegalArgumentException e) {
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
				returnMsg.set_show_msg(true);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_msg(MipUi.get("miplib_WorkModelCommandNode_11"));
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
			} catch (InvalidUsernamePasswordException e) {
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
				returnMsg.set_show_msg(true);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_msg(MipUi.get("miplib_WorkModelCommandNode_12"));
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
			} catch (DaoException e) {
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
				returnMsg.set_show_msg(true);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_msg(MipUi.get("miplib_WorkModelCommandNode_13"));
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
			} catch (UserAlreadyExistException e) {
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
				returnMsg.set_show_msg(true);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_msg(MipUi.get("miplib_WorkModelCommandNode_14"));
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
			}
			
	}
}
