/*
 * Builds a pop-up push message for one user and app and hands it to the server push service bean
 * fetched from ServerConfig.beanFacotry. It returns true after calling submitAltPush, without
 * looking at any outcome.
 */
package com.calvolia.mip.plugin.mdpx.util;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.socket.interpreter.mscobject.MSCPushObject;

import org.apache.commons.lang.StringUtils;

public class APSUtils {
	public static boolean pushALT(String userid, String appid, String message, String action) {
		String outputType = "MSC3";
		ServerPushServiceImpl serverPushServiceImpl = (ServerPushServiceImpl)ServerConfig.beanFacotry.getBean("serverPushServiceImpl");
		MSCPushObject pushObject = new MSCPushObject(0x00000011, 0x00000008, "", message, outputType);
		// An action such as ?action=sso@mdp&id=1 becomes
		// application.getActiveWindow().location.href='?action=sso@mdp&id=1'; and
		// redirect(?action=sso@mdp&id=1), while any other action, null included, is stored
		// unchanged in both fields.
		if (StringUtils.isNotEmpty(action) && action.startsWith("?action=sso@mdp")) {
			pushObject.setMsc3_next_action(new StringBuilder("application.getActiveWindow().location.href='").append(action).append("';").toString());
			pushObject.set_next_action(new StringBuilder("redirect(").append(action).append(")").toString());
		} else {
			pushObject.setMsc3_next_action(action);
			pushObject.set_next_action(action);
		}
		pushObject.set_show_msg(true);
		pushObject.setButtonStyle("OK");
		pushObject.set_msg(message);
		pushObject.setAppid(appid);
		pushObject.setPluginid("mipmdp");
		serverPushServiceImpl.submitAltPush(userid, pushObject);
		return true;
	}
}
