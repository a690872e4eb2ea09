/*
 * Sends a push message to one user on a background thread. run passes the fields captured by the
 * constructor to MDPPush, which builds an MSCPushObject and hands it to the serverPushServiceImpl
 * bean for that user. The output type comes from the user's live socket session when one exists.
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

public class SMSender implements Runnable{
	
	Logger log = Logger.getLogger(SMSender.class);

	String mobile;
	String message;
	String userid;
	String action;
	String wappushurl;
	String appid;
	
	public SMSender(String userid, String appid, String mobile, String message, String action, String wappushurl) {
		super();
		this.mobile = mobile;
		this.message = message;
		this.userid = userid;
		this.appid = appid;
		this.action = action;
		this.wappushurl = wappushurl;
	}

	@Override
	public void run() {
		MDPPush(userid, appid, mobile, message, action, wappushurl);
	}
	
	public void MDPPush(String userid,String appid,String mobile,String message,String action,String wappushurl){
		// Used only when the user has no session or the session has no clientInfo. Otherwise the
		// clientInfo's outputType attribute replaces it, even when that attribute is absent and
		// yields null.
		String outputType = "MSC";
		ServerPushServiceImpl serverPushServiceImpl = (ServerPushServiceImpl) ServerConfig.beanFacotry.getBean("serverPushServiceImpl");
		MipMainSocketServerLoader serviceLoader = (MipMainSocketServerLoader) ServerConfig.beanFacotry.getBean("mipMainSocketServerLoader");
		Session s = serviceLoader.getSession(userid);
		if(s!=null){
			ClientInfo ci = (ClientInfo) s.getAttribute("clientInfo");
			if(ci!=null){
				outputType = (String) ci.getAttributes().get("outputType");
			}
		}
		MSCPushObject pushObject = new MSCPushObject(17, 8, wappushurl, message, outputType);
		
		// Actions starting with "?action=sso@mdp" are wrapped. For example, "?action=sso@mdp&a=1"
		// becomes "application.getActiveWindow().location.href='?action=sso@mdp&a=1';" as the MSC3
		// next action and "redirect(?action=sso@mdp&a=1)" as the plain next action. Any other
		// action, including null or empty, is set unchanged on both.
		if(StringUtils.isNotEmpty(action) && action.startsWith("?action=sso@mdp")){
			pushObject.setMsc3_next_action(new StringBuilder("application.getActiveWindow().location.href='").append(action).append("';").toString());
			pushObject.set_next_action(new StringBuilder("redirect(").append(action).append(")").toString());
		}else{
			pushObject.setMsc3_next_action(action);
			pushObject.set_next_action(action);
		}
		// The message is shown with OK and Cancel buttons and is tagged with the caller's appid
		// and the mipmdp plugin id.
		pushObject.set_show_msg(true);
		pushObject.setButtonStyle("OKCancel");
		pushObject.set_msg(message);
		pushObject.setAppid(appid);
		pushObject.setPluginid("mipmdp");
		serverPushServiceImpl.submitPushCommand(userid, pushObject);
	}

}
