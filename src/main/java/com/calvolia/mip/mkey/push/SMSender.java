/*
 * Sends a push notification carrying a message and a follow-up action to one user through the
 * server push service, either directly via MDPPush or on another thread via run. It reads the
 * user's live socket session to choose the output format, then builds an MSCPushObject and submits
 * it for that userid.
 */
package com.calvolia.mip.mkey.push;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.socket.interpreter.mscobject.MSCPushObject;

import net.sf.cindy.Session;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SMSender implements Runnable {
	Logger log = Logger.getLogger(SMSender.class);
	String mobile;
	String message;
	String userid;
	String action;
	String wappushurl;
	String appid;

	public SMSender(String userid, String appid, String mobile, String message,
			String action, String wappushurl) {
		this.mobile = mobile;
		this.message = message;
		this.userid = userid;
		this.appid = appid;
		this.action = action;
		this.wappushurl = wappushurl;
	}

	public void run() {
		MDPPush(userid, appid, mobile, message, action, wappushurl);
	}

	public void MDPPush(String userid, String appid, String mobile,
			String message, String action, String wappushurl) {
		// Stays MSC when the user has no session or the session has no clientInfo; if clientInfo
		// exists but has no outputType attribute, the value becomes null.
		String outputType = "MSC";
		ServerPushServiceImpl serverPushServiceImpl = (ServerPushServiceImpl) ServerConfig.beanFacotry
				.getBean("serverPushServiceImpl");
		MipMainSocketServerLoader serviceLoader = (MipMainSocketServerLoader) ServerConfig.beanFacotry
				.getBean("mipMainSocketServerLoader");
		Session session = serviceLoader.getSession(userid);
		if (session != null) {
			ClientInfo clientInfo = (ClientInfo) session
					.getAttribute("clientInfo");
			if (clientInfo != null) {
				outputType = (String) clientInfo.getAttributes().get(
						"outputType");
			}
		}
		MSCPushObject repO = new MSCPushObject(17, 8, wappushurl, message,
				outputType);
		// Actions beginning with ?action=sso@mdp are wrapped, e.g. ?action=sso@mdp&x=1 becomes a
		// script assigning it to the active window's location plus a redirect(...) call; any other
		// action, including null, goes unchanged into both fields.
		if (StringUtils.isNotEmpty(action)
				&& action.startsWith("?action=sso@mdp")) {

			repO.setMsc3_next_action("application.getActiveWindow().location.href='"
					+ action + "';");
			repO.set_next_action("redirect(" + action + ")");
		} else {
			repO.setMsc3_next_action(action);
			repO.set_next_action(action);
		}
		repO.set_show_msg(true);
		repO.setButtonStyle("OKCancel");
		repO.set_msg(message);
		repO.setAppid(appid);
		repO.setPluginid("mipmdp");
		// Delivery goes through the push service keyed by userid, not directly to the session
		// looked up above.
		serverPushServiceImpl.submitPushCommand(userid, repO);
	}
}
