/*
 * Handles the terminal-binding command. execute routes on the action field either to a form
 * prefilled with device codes reported at login, or to a save of the submitted codes. Which codes
 * matter, IMEI, IMSI or both, comes from the enterprise's CheckConfig, parsed from XML on each
 * request by getCheckConfig. Both form and save refuse to go on when the config checks neither
 * code. Saving trims the input, requires every checked code, rejects codes the extension service
 * already finds, and refuses to replace a different stored code. It then merges the user's
 * MipSysuserExtention row, and every outcome reaches the user through msgBox.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.CheckConfig;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipSysuserExtention;
import com.calvolia.mip.service.impl.MipEnterpriseConfigServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserExtentionServiceImpl;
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

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * 绑定用户与终端：把手机的IMEI/IMSI写入用户扩展信息(MipSysuserExtention)，
 * 登录时USRCommandNode按企业的CheckConfig校验它们。
 * binduser... 返回绑定界面，bindusersave 保存绑定。
 */
public class BindUserCommandNode extends CommandNode {

	public BindUserCommandNode(DataPackage dp, INetworkHandle handle,
			Session session) {
		super(dp, handle, session);
	}

	@Override
	public void execute() {
		// Assumed present: both branches dereference it through getUid.
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");

		String action = dp.getContentString("action");

		// The match ignores case. Any other value shows the form, and a null action throws
		// NullPointerException.
		if (action.toLowerCase().equals("bindusersave")) {
			// 保存绑定
			bindUser(ci);
		} else {
			// 返回绑定界面
			bindUserForm(ci);
		}
	}

	/**
	 * 企业的多码校验设置，未设置时返回null
	 */
	private CheckConfig getCheckConfig(MipSysuser user) {
		MipEnterpriseConfigServiceImpl mipEnterpriseConfigServiceImpl = (MipEnterpriseConfigServiceImpl) ServerConfig.beanFacotry
				.getBean("mipEnterpriseConfigServiceImpl");
		MipEnterpriseConfig config = mipEnterpriseConfigServiceImpl
				.findMipEnterpriseConfigByBranchID(user.getEnterpriseid());
		// No config row, or an empty chkconfig string, means the enterprise checks nothing, and
		// both callers then refuse to bind.
		if (config == null || StringUtils.isEmpty(config.getChkconfig())) {
			return null;
		}
		// A new XStream with alias annotations is built on every call. Malformed XML throws from
		// fromXML, which bindUser catches but bindUserForm lets propagate.
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, new Class[] { CheckConfig.class });
		return (CheckConfig) xstream.fromXML(config.getChkconfig());
	}

	public void bindUserForm(ClientInfo ci) {
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
				.getBean("mipSysuserServiceImpl");
		MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(ci.getUid());
		if (user == null) {
			msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindUserCommandNode_5"), null);
			return;
		}
		CheckConfig checkConfig = getCheckConfig(user);
		// With neither code checked there is nothing to bind, so the user gets an error instead of
		// an empty form.
		if (checkConfig == null
				|| (checkConfig.isImei() == false && checkConfig.isImsi() == false)) {
			msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindUserCommandNode_6"), null);
			return;
		}

		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());

		MSCFormMsg form = MSCFormMsgFactory.CreateMSCFormMsg(outputType);
		form.setTitle(MipUi.get("miplib_BindUserCommandNode_1"));
		form.setStatusbar_caption("");
		form.setAction("?action=bindusersave");
		form.setTarget("_self");

		Element bodyElem = DocumentHelper.createElement("body");
		// 预填登录时手机上报的IMEI/IMSI
		if (checkConfig.isImei()) {
			// The cast assumes the login path stored a String. A field is added only for a checked
			// code, so the submitted form carries only those names.
			addInput(bodyElem, "imei", MipUi.get("miplib_BindUserCommandNode_3"),
					(String) ci.getAttributes().get("imei"));
		}
		if (checkConfig.isImsi()) {
			addInput(bodyElem, "imsi", MipUi.get("miplib_BindUserCommandNode_4"),
					(String) ci.getAttributes().get("imsi"));
		}
		form.setBody(bodyElem);

		Element footElem = DocumentHelper.createElement("foot");
		footElem.addElement("input").addAttribute("name", "submit")
				.addAttribute("type", "submit").addAttribute("align", "primary")
				.addAttribute("caption", MipUi.get("miplib_BindUserCommandNode_2"));
		form.setFoot(footElem);

		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
	}

	private void addInput(Element bodyElem, String name, String caption,
			String value) {
		Element tmp = bodyElem.addElement("span");
		tmp.setText(caption);
		tmp = bodyElem.addElement("input");
		tmp.addAttribute("type", "text");
		tmp.addAttribute("caption", caption);
		tmp.addAttribute("name", name);
		// A missing value is written as an empty value attribute.
		tmp.addAttribute("value", value == null ? "" : value);
	}

	public void bindUser(ClientInfo ci) {
		try {
			MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
					.getBean("mipSysuserServiceImpl");
			MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(ci.getUid());
			if (user == null) {
				msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindUserCommandNode_5"), null);
				return;
			}
			CheckConfig checkConfig = getCheckConfig(user);
			if (checkConfig == null
					|| (checkConfig.isImei() == false && checkConfig.isImsi() == false)) {
				msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindUserCommandNode_6"), null);
				return;
			}

			// Missing fields become "" before trimming, so the checks below never see null.
			String imei = StringUtils.defaultString(dp.getContentString("imei")).trim();
			String imsi = StringUtils.defaultString(dp.getContentString("imsi")).trim();
			// A leading "0x" or "0X" is dropped, so "0xABC" and "ABC" bind the same IMEI. The IMSI
			// gets no such stripping.
			if (imei.toLowerCase().startsWith("0x")) {
				imei = imei.substring(2);
			}
			// Only checked codes are required. An unchecked code may be empty and is never saved.
			if ((checkConfig.isImei() && StringUtils.isEmpty(imei))
					|| (checkConfig.isImsi() && StringUtils.isEmpty(imsi))) {
				msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindUserCommandNode_7"), null);
				return;
			}

			MipSysuserExtentionServiceImpl mipSysuserExtentionServiceImpl = (MipSysuserExtentionServiceImpl) ServerConfig.beanFacotry
					.getBean("mipSysuserExtentionServiceImpl");
			// 该终端已绑定其他用户
			if ((checkConfig.isImei() && mipSysuserExtentionServiceImpl
					.findMipSysuserExtentionByImeiAndUserid(imei, user.getId()) != null)
					|| (checkConfig.isImsi() && mipSysuserExtentionServiceImpl
							.findMipSysuserExtentionByImsiAndUserid(imsi, user.getId()) != null)) {
				// A rejected code leaves the user's stored binding untouched.
				msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindUserCommandNode_8"), null);
				return;
			}

			MipSysuserExtention userExt = mipSysuserExtentionServiceImpl
					.findMipSysuserExtentionByUserId(user.getId());
			// With no extension row yet, a new one for this user is handed to the merge below.
			if (userExt == null) {
				userExt = new MipSysuserExtention();
				userExt.setUserid(user.getId());
			}
			// 用户已绑定其他终端，只能由管理员解除
			if ((checkConfig.isImei() && StringUtils.isNotEmpty(userExt.getImei()) && !userExt
					.getImei().equals(imei))
					|| (checkConfig.isImsi() && StringUtils.isNotEmpty(userExt.getImsi()) && !userExt
							.getImsi().equals(imsi))) {
				// Resubmitting the same stored codes passes and rewrites them unchanged, and an
				// empty stored code is simply filled in. Only a different non-empty stored code
				// blocks the save.
				msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindUserCommandNode_9"), null);
				return;
			}

			// Unchecked codes keep whatever the row already held.
			if (checkConfig.isImei()) {
				userExt.setImei(imei);
			}
			if (checkConfig.isImsi()) {
				userExt.setImsi(imsi);
			}
			mipSysuserExtentionServiceImpl.mergeMipSysuserExtention(userExt);
			msgBox(handle, session, dp, ci, true, true, MipUi.get("miplib_BindUserCommandNode_10"), null);
		} catch (Exception e) {
			// Catches XML parse errors from getCheckConfig and service failures alike, and answers
			// them all like a missing user.
			log.error("", e);
			msgBox(handle, session, dp, ci, true, false, MipUi.get("miplib_BindUserCommandNode_5"), null);
		}
	}
}
