/*
 * Handles the phone-binding command for a logged-in client. execute takes the ClientInfo from the
 * session and routes on the action field, either sending a one-field form or saving the submitted
 * number. Both paths reload the user by the client's uid through the mipSysuserServiceImpl bean
 * and answer every problem with msgBox instead of throwing. Saving checks, in order, that the user
 * exists, the number is non-empty, it passes StringHelper.isMobile and it is not already used
 * within the enterprise. Only then does it update the user's mobile.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.exception.IllegalOldPasswordException;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsgFactory;
import com.calvolia.mip.ui.MipUi;

import net.sf.cindy.Session;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 绑定手机号：登录时没有手机号的用户收到提醒(USRCommandNode.pushUnBindPhone)，
 * 其 ?action=tobindphone 返回绑定界面，dobindphone 把手机号存入MipSysuser.mobile。
 */
public class BindPhoneCommandNode extends CommandNode {

	public BindPhoneCommandNode(DataPackage dp, INetworkHandle handle,
			Session session) {
		super(dp, handle, session);
	}

	@Override
	public void execute() {
		// Both branches call ci.getUid(), so a session without this attribute fails with
		// NullPointerException.
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");

		String action = dp.getContentString("action");

		// The match ignores case. A null action throws before either branch runs, and any other
		// value, tobindphone included, shows the form.
		if (action.toLowerCase().equals("dobindphone")) {
			// 保存手机号
			bindPhone(ci);
		} else {
			// 返回绑定界面
			bindPhoneForm(ci);
		}
	}

	public void bindPhoneForm(ClientInfo ci) {
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
				.getBean("mipSysuserServiceImpl");
		MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(ci.getUid());
		if (user == null) {
			msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindPhoneCommandNode_5"), null);
			return;
		}

		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());

		MSCFormMsg form = MSCFormMsgFactory.CreateMSCFormMsg(outputType);
		form.setTitle(MipUi.get("miplib_BindPhoneCommandNode_2"));
		form.setStatusbar_caption("");
		// Submitting returns to this command with action dobindphone and a field named mobile,
		// which bindPhone reads.
		form.setAction("?action=dobindphone");
		form.setTarget("_self");

		Element bodyElem = DocumentHelper.createElement("body");
		Element tmp = bodyElem.addElement("span");
		tmp.setText(MipUi.get("miplib_BindPhoneCommandNode_3"));
		tmp = bodyElem.addElement("input");
		tmp.addAttribute("type", "text");
		tmp.addAttribute("caption", MipUi.get("miplib_BindPhoneCommandNode_3"));
		tmp.addAttribute("name", "mobile");
		// Prefills the current number, or an empty value when none is bound, so the same form also
		// changes an existing number.
		tmp.addAttribute("value", StringUtils.defaultString(user.getMobile()));
		form.setBody(bodyElem);

		Element footElem = DocumentHelper.createElement("foot");
		footElem.addElement("input").addAttribute("name", "submit")
				.addAttribute("type", "submit").addAttribute("align", "primary")
				.addAttribute("caption", MipUi.get("miplib_BindPhoneCommandNode_4"));
		form.setFoot(footElem);

		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}

	public void bindPhone(ClientInfo ci) {
		try {
			MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
					.getBean("mipSysuserServiceImpl");
			MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(ci.getUid());
			if (user == null) {
				msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindPhoneCommandNode_5"), null);
				return;
			}
			// A missing field becomes "" and surrounding spaces are dropped, so the number is
			// validated and stored trimmed.
			String mobile = StringUtils.defaultString(dp.getContentString("mobile")).trim();
			if (StringUtils.isEmpty(mobile)) {
				msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindPhoneCommandNode_6"), null);
				return;
			}
			if (!StringHelper.isMobile(mobile)) {
				msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindPhoneCommandNode_7"), null);
				return;
			}
			// 该号码已属于本企业其他用户
			if (mipSysuserServiceImpl.isMipSysuserMobileExist(mobile,
					user.getId(), user.getEnterpriseid())) {
				// The lookup excludes the user's own id, so resubmitting the number already bound
				// to this user passes.
				msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindPhoneCommandNode_8"), null);
				return;
			}
			user.setMobile(mobile);
			mipSysuserServiceImpl.updateMipSysuserForBindPhone(user);
			// Only this success reply passes true as the second msgBox flag. Every error reply
			// passes false.
			msgBox(handle, session, dp, ci, true, true, MipUi.get("miplib_BindPhoneCommandNode_9"), null);
		} catch (IllegalOldPasswordException e) {
			// 号码已是本企业的联系人号码
			msgBox(handle, session, dp, ci, true, false, e.getMessage(), null);
		} catch (Exception e) {
			// Lookup or update failures are logged and answered with the same message as a missing
			// user.
			log.error("", e);
			msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindPhoneCommandNode_5"), null);
		}
	}
}
