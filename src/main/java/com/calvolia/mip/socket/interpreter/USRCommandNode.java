/*
 * Handles the login command for a mobile client connection. execute reads the request fields from
 * dp, runs a chain of gate checks (transaction id, quota, maintenance, app registration,
 * credentials, user and enterprise status, app expiry), then fills the connection's ClientInfo and
 * gathers extension documents on one shared reply message. That reply is sent only after the
 * version-update, link-scheme, certificate and device-code checks pass. Almost every rejection
 * sets the reply fields, sends through handle.SocketSend and returns at once, which also skips the
 * temp-file cleanup and screen-size parsing at the end of execute. pushUnBindPhone queues a
 * bind-phone reminder, and HandleRedirect calls an MDP spider utility by reflection.
 */
package com.calvolia.mip.socket.interpreter;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.framework.util.MD5Helper;
import com.calvolia.framework.util.SystemUtils;
import com.calvolia.mip.adapter.sso.contact.AbstractContact;
import com.calvolia.mip.adapter.sso.contact.ContactImplFactory;
import com.calvolia.mip.adapter.sso.contact.CtccContactImpl;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.datamanager.MipClientAppManager;
import com.calvolia.mip.dataaccess.vo.CheckConfig;
import com.calvolia.mip.dataaccess.vo.EmaLicenseLog;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.dataaccess.vo.MipMobileType;
import com.calvolia.mip.dataaccess.vo.MipMsg;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipSysuserExtention;
import com.calvolia.mip.ldap.LdapException;
import com.calvolia.mip.plugin.sus.service.MipMTypeServiceImpl;
import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.service.exception.InvalidEnterpriseConfigException;
import com.calvolia.mip.service.exception.InvalidUsernamePasswordException;
import com.calvolia.mip.service.exception.KeyCannotBeNullException;
import com.calvolia.mip.service.exception.ObjectNotFoundException;
import com.calvolia.mip.service.exception.SSOException;
import com.calvolia.mip.service.exception.UserAlreadyExistException;
import com.calvolia.mip.service.exception.UserIsNotMIPUserException;
import com.calvolia.mip.service.impl.EmaLicenseLogServiceImpl;
import com.calvolia.mip.service.impl.MipAppPeriodServiceImpl;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipEnterpriseConfigServiceImpl;
import com.calvolia.mip.service.impl.MipMapDataServiceImpl;
import com.calvolia.mip.service.impl.MipMobileTypeServiceImpl;
import com.calvolia.mip.service.impl.MipMsgServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserExtentionServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.impl.MipUserCtrlServiceImpl;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.MSC3HttpNetworkHandle;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCPushObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.socket.interpreter.mscobject.MSCXmlMsg;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.ui.MipWebMoreUi;
import com.calvolia.mip.util.CertUtils;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.InterfaceUtils;
import com.calvolia.mip.web.MSC3HttpInteface;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.cindy.Session;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.BeansException;

/**
 * Command node for the login request; all of its work runs through the dp, handle, session,
 * outputType and log members inherited from CommandNode, and no state is kept between calls except
 * isMkey.
 */
public class USRCommandNode extends CommandNode{
	
	/**
	 * Copied from DhServerNameUtils.isMKEY when the node is built. It decides how contact versions
	 * are hashed, which user types WAP login accepts, whether the applist, inner/outer contact,
	 * licence log and plugin blocks run, and whether HandleRedirect does anything.
	 */
	private boolean isMkey=DhServerNameUtils.isMKEY;

	/**
	 * Only passes the parsed package, the network handle and the cindy session to CommandNode; all
	 * login work starts in execute.
	 */
	public USRCommandNode(DataPackage dp, INetworkHandle handle, Session session) {
		super(dp,handle,session);
	}

	/**
	 * execute 用户登陆
	 */
	@SuppressWarnings("unchecked")
	public void execute() {
		// The session must already carry a ClientInfo under "clientInfo"; it is used by the
		// DataPackageOut constructor and throughout without a null check. dpo is the reply package
		// that nearly every exit reuses, so it gets the request's transaction id and command type,
		// which lets the client match the answer to its request.
		ClientInfo ci=(ClientInfo)session.getAttribute("clientInfo");
		MipMapDataServiceImpl mipMapDataServiceImpl=(MipMapDataServiceImpl)ServerConfig.beanFacotry.getBean("mipMapDataServiceImpl");
		DataPackageOut dpo=new DataPackageOut(dp.getTrId(),ci);
		dpo.setCommandType(dp.getCommandType());
		// When isA1phac rejects the string form of the transaction id, a separate reply asking the
		// client to go back to login is sent. Nothing else runs: ClientInfo is untouched, no
		// counters change and the cleanup at the end is skipped.
		if(!StringUtils.isA1phac(dp.getTrId()+""))
		{
			DataPackageOut dpo1=new DataPackageOut(dp.getTrId(),ci);
			dpo1.setCommandType(dp.getCommandType());
			MSCServerMsg returnMsg=MSCServerMsgFactory.CreateMSCServerMsg(this.outputType);
			returnMsg.set_next_action(returnMsg.ACTION_GOLOGIN);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg("该服务器签名信息不匹配，请联系管理员");
			dpo1.setMscObject(returnMsg);
			handle.SocketSend(session, dpo1);
			return;
		}
		// The version is inferred from the handle type, 2 by default and 3 for
		// MSC3HttpNetworkHandle. Later it picks between session registration with pushRemains (2)
		// and HTTP session exclusivity (any other value), and between the two mail-setting
		// formats. A WAP login overwrites it with the user's stored version.
		int mscVersion=2;
		if(handle instanceof MSC3HttpNetworkHandle)
		{
			mscVersion=3;
		}
		// Each optional field defaults to "", so the later StringUtils checks and string
		// concatenations never see null from these. appid is also copied into ci, but only when
		// the request sends a non-empty value.
		String mscver="";
		String appid="";
		String appver="";
		String phonemodel="";
		String module="";
		String screensize="";
		String devicetoken="";
		MipClientApp mca=null;
		if(dp.getContentString("mscver")!=null)
		{
			mscver=dp.getContentString("mscver");
		}
		if(dp.getContentString("appid")!=null){
			appid=dp.getContentString("appid");
			if(StringUtils.isNotEmpty(appid)){
				ci.getAttributes().put("appid", appid);
				ci.setAppid(appid);
			}			
		}
		if(dp.getContentString("appver")!=null)
		{
			appver=dp.getContentString("appver");
		}
		if(dp.getContentString("phonemodel")!=null)
		{
			phonemodel=dp.getContentString("phonemodel");
		}
		if(dp.getContentString("module")!=null)
		{
			module=dp.getContentString("module");
		}
		if(dp.getContentString("screensize")!=null)
		{
			screensize=dp.getContentString("screensize");
		}
		if(dp.getContentString("devicetoken")!=null)
		{
			devicetoken=dp.getContentString("devicetoken");
		}
		
		// The version-update check needs all three of mscver, appver and phonemodel. For example,
		// mscver "3.0" with appver "1.2" and an empty phonemodel leaves checkUpdate false, and the
		// update block further down is skipped.
		boolean checkUpdate=false;
		if(!StringUtils.isEmpty(mscver) && !StringUtils.isEmpty(appver) && !StringUtils.isEmpty(phonemodel)) 
		{
			checkUpdate=true;
		}
		
		// Only the exact text "true" counts. A relogin skips the version-update check, sets an
		// empty next action instead of ACTION_GOHOME, and copies cached attributes back into ci.
		boolean reloginFlag=false;
		if(dp.getContentString("relogin")!=null && dp.getContentString("relogin").equals("true"))
		{
			reloginFlag=true;
		}
		
		// The quota gate runs only in single-enterprise deployments that have the EMA plugin. The
		// service types are asked in array order, and the first non-"0" answer becomes the shown
		// message with ACTION_UPDATE. A DaoException is only printed and leaves over at "0", so
		// that type passes.
		if(ServerConfig.EnableMutiEnterprise==false && ServerConfig.hasEmaPlugin){
		     MipUserCtrlServiceImpl mipUserCtrlServiceImpl=(MipUserCtrlServiceImpl)ServerConfig.beanFacotry.getBean("mipUserCtrlServiceImpl");
		   //在登录之前的限额判断    
		      String[] servicetypes={"1","2","3","4","5","99"};
			   for(int i=0;i<servicetypes.length;i++)
		      {
			  String over="0";
			  try {
		      over=mipUserCtrlServiceImpl.isuserctrlover_login(servicetypes[i]);
		   }catch (DaoException e) {
			e.printStackTrace();
		   }
		   //如果超出限额
		   if(!over.equals("0"))
		    {
			     // This rejection builds a plain MSCServerMsg rather than using the factory for
			     // outputType, so its format does not follow the client's output type as the other
			     // replies do.
			     MSCServerMsg returnMsg1=new MSCServerMsg();
			     returnMsg1.set_next_action(returnMsg1.ACTION_UPDATE);
			     returnMsg1.set_isactionsucces(false);
			     returnMsg1.set_show_msg(true);
			     returnMsg1.set_msg(over);
			     dpo.setMscObject(returnMsg1);
			     handle.SocketSend(session, dpo);
			     return;
		    }
		  }
		}
		
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
				.getBean("mipSysuserServiceImpl");

		// The one reply object shared by every later rejection and by the final success send.
		// Extension documents from contacts, MDP, plugins and mail are added to it step by step,
		// so all of them reach the client together in the success reply.
		MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(this.outputType);
		// Logins are refused while Constants.serviceStatus is false. This happens before any
		// credential is read or any counter is touched.
		if(!Constants.serviceStatus)
		{
			returnMsg.set_next_action("");
			returnMsg.set_isactionsucces(false);
			returnMsg.set_show_msg(true);
			returnMsg.set_show_msg(true);
			returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_1"));// 系统正处于维护状态，请稍候登录
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			return;
		}
		/**
		 * 开始用户登陆
		 */
		String username = dp.getContentString("username", false);
		String enterprisecode = dp.getContentString("enterprisecode");
		String mobile = dp.getContentString("mobile");
		// When the request has no mobile number, the msisdn attribute already stored on ci is
		// used. Later, a blank result is normalised to "" before it is put into the login map.
		if (StringUtils.isEmpty(mobile)) {
			mobile = (String) ci.getAttributes().get("msisdn");
		}
		String imei = dp.getContentString("imei");
		String imsi = dp.getContentString("imsi");

		log.debug("imsi==========" + imsi);
		if (imsi != null) {
			ci.getAttributes().put("imsi", imsi);
		}
		if (imei != null) {
			// The hex prefix is removed in either case before the IMEI is stored, so "0XABC" and
			// "0xabc" become "ABC" and "abc". Only that form is later compared with the bound
			// IMEI.
			if ((imei.toLowerCase().startsWith("0x"))) {
				imei = imei.substring(2);
			}
			ci.getAttributes().put("imei", imei);
		}
		// With app authentication on, appid must resolve to a MipClientApp. A DaoException is
		// printed and treated like a missing app. On success, the request's enterprisecode is
		// replaced by the app's, so the client-sent value is ignored. mca is assigned only here,
		// so the SSO contact block further down runs only under app authentication.
		if (Constants.APP_AUTHEN_ENABLE) {
			MipClientAppManager mipClientAppManager = (MipClientAppManager) ServerConfig.beanFacotry.getBean("mipClientAppManager");
			try {
		    	mca = mipClientAppManager.findMipClientAppByAppid(appid);
			} catch (DaoException e) {
				e.printStackTrace();
			}
			if (mca == null) {
				log.info("appid:" + appid + " not found in server");
				returnMsg.set_next_action("");
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true);
				returnMsg.set_show_msg(true);
				returnMsg.set_msg(
						new StringBuilder(MipUi.get("miplib_USRCommandNode_43")).append(appid).append(MipUi.get("miplib_USRCommandNode_44"))
								.toString());// 非法的获取，请联系服务商
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			enterprisecode = mca.getEnterprisecode();
		}
		try {
			MipSysuser sysuser = null;
			String operatingSysuser = "";
			// hm is a shallow HashMap clone of the request content, so these puts do not change
			// dp's own map. It adds the output type, OS prefix, protocol version, ci and
			// normalised imei/imsi/mobile values, and passes them to login as extra context.
			HashMap<String, Object> hm = (HashMap<String, Object>) dp
					.getContent().clone();
			hm.put("outputType", this.outputType);
			String phoneinfo = phonemodel;

			operatingSysuser = "";
			if (handle instanceof MSC3HttpNetworkHandle) {
				// Only for MSC3 handles, the OS part is the text of phonemodel before the first
				// "|". For example, "Android|X1" gives "Android". When there is no "|",
				// substringBefore returns the whole string.
				operatingSysuser = StringUtils.substringBefore(phoneinfo, "|");
			}
			hm.put("operatingsysuser_login", operatingSysuser);
			hm.put("mscverion_login", mscVersion);
			hm.put("clientinfo", ci);
			if (imei == null) {
				imei = "";
			}
			hm.put("imei", imei);
			if (imsi == null) {
				imsi = "";
			}
			hm.put("imsi", imsi);
			if (StringUtils.isBlank(mobile)) {
				mobile = "";
			}
			hm.put("mobile", mobile);
			// iswap is true when logintype equals "wap" in any case. The two branches differ in
			// the user types they accept, the usage counter key they increment and the logintype
			// they store on the servlet session.
			boolean iswap = dp.getContentString("logintype") != null && dp.getContentString("logintype").equalsIgnoreCase("wap");
			if (iswap) {
				log.debug("login方法执行了吗！");
				// login returns null for an unknown user and throws the checked exceptions handled
				// in the catch blocks at the end. The client IP passed in comes from casting ci's
				// remote address to InetSocketAddress.
				sysuser = mipSysuserServiceImpl.login(username, dp.getContentString("password", false),
						enterprisecode, "CLIENT", ((InetSocketAddress) ci.getRemoteAddress()).getAddress()
								.getHostAddress(), hm,appid);
				if (sysuser == null) {
					log.debug("返回的sysuser的情况！空了！");
					returnMsg.set_next_action("");
					returnMsg.set_isactionsucces(false);
					returnMsg.set_show_msg(true);
					returnMsg.set_show_msg(true);
					returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_3"));// 用户不存在
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
					return;
				}
				if (sysuser.isEnable() == false) {
					log.debug("返回的sysuser的情况！!sysuser.isEnable()"
							+ !sysuser.isEnable());
					returnMsg.set_next_action("");
					returnMsg.set_isactionsucces(false);
					returnMsg.set_show_msg(true);
					returnMsg.set_show_msg(true);
					returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_4"));// 用户已停用
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
					return;
				}
				if (sysuser.isIsmipuser() == false) {
					returnMsg.set_next_action("");
					returnMsg.set_isactionsucces(false);
					returnMsg.set_show_msg(true);
					returnMsg.set_show_msg(true);
					returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_5"));// 请使用webmail登录
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
				}
				// In MKEY mode a WAP login accepts only users of type WAP or CLIENT; any other
				// type gets ACTION_EXIT. getUsertype must not be null here.
				if (isMkey) {
					if (!sysuser.getUsertype().equals("WAP")
							&& !sysuser.getUsertype().equals("CLIENT")) {
						returnMsg.set_next_action(returnMsg.ACTION_EXIT);
						returnMsg.set_isactionsucces(false);
						returnMsg.set_show_msg(true);
						returnMsg.set_show_msg(true);
						returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_6"));// 用户不是CLIENT用户
						dpo.setMscObject(returnMsg);
						handle.SocketSend(session, dpo);
						return;
					}
				}
				HttpSession httpSession = null;
				if (iswap) {
					httpSession = (HttpSession) ((HttpServletRequest) session
							.getAttribute("httpRequest")).getSession();
				} else {
					httpSession = (HttpSession) session
							.getAttribute("httpSession");
				}
				httpSession = (HttpSession) ((HttpServletRequest) session
						.getAttribute("httpRequest")).getSession();
				// On the WAP path the cindy session must hold the servlet request under
				// "httpRequest", and its session is marked with logintype "iswap".
				httpSession.setAttribute("logintype", "iswap");
				// The usage counter is kept as text in map data under "iswap": it is read, a blank
				// value counts as 0, it is incremented and written back, so "41" becomes "42". A
				// non-numeric value throws NumberFormatException, which is an
				// IllegalArgumentException and so reaches that handler below.
				String value =mipMapDataServiceImpl.showMipMapDataValueByKey("iswap");
				if (StringUtils.isBlank(value)) {
					value = "0";
				}
				int count = Integer.parseInt(value);
				count = count + 1;
				try {
					mipMapDataServiceImpl.updateMipMapData("iswap", new StringBuilder(String.valueOf(count)).toString());
				} catch (KeyCannotBeNullException e) {
					e.printStackTrace();
				}
			}
			else {
				
				// The client path makes the same login call as WAP. It differs only in the user
				// types accepted afterwards, the counter key "isclient" and the session attribute
				// value.
				sysuser = mipSysuserServiceImpl.login(username, dp.getContentString("password", false),
						enterprisecode, "CLIENT", ((InetSocketAddress) ci.getRemoteAddress()).getAddress()
								.getHostAddress(), hm,appid);				
				if (sysuser == null) {
					log.debug("返回的sysuser的情况！空了！");
					returnMsg.set_next_action("");
					returnMsg.set_isactionsucces(false);
					returnMsg.set_show_msg(true);
					returnMsg.set_show_msg(true);
					returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_7"));// 用户不存在
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
					return;
				}
				if (sysuser.isEnable() == false) {
					log.debug("返回的sysuser的情况！!sysuser.isEnable()"
							+ !sysuser.isEnable());
					returnMsg.set_next_action("");
					returnMsg.set_isactionsucces(false);
					returnMsg.set_show_msg(true);
					returnMsg.set_show_msg(true);
					returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_8"));// 用户已停用
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
					return;
				}
				if (sysuser.isIsmipuser() == false) {
					log.debug("返回的sysuser的情况！!sysuser.isIsmipuser()"
							+ !sysuser.isIsmipuser());
					returnMsg.set_next_action("");
					returnMsg.set_isactionsucces(false);
					returnMsg.set_show_msg(true);
					returnMsg.set_show_msg(true);
					returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_9"));// 请使用webmail登录
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
				}

				// Client logins accept users of type CLIENT, SMS or MMS; any other type gets
				// ACTION_EXIT.
				if (!sysuser.getUsertype().equals("CLIENT")
						&& !sysuser.getUsertype()
								.equals("SMS")
						&& !sysuser.getUsertype()
								.equals("MMS")) {
					returnMsg.set_next_action(returnMsg.ACTION_EXIT);
					returnMsg.set_isactionsucces(false);
					returnMsg.set_show_msg(true);
					returnMsg.set_show_msg(true);
					returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_10"));// 用户不是CLIENT用户
					dpo.setMscObject(returnMsg);
					handle.SocketSend(session, dpo);
					return;
				}
				HttpSession httpSession = null;
				if (iswap) {
					httpSession = (HttpSession) ((HttpServletRequest) session
							.getAttribute("httpRequest")).getSession();
				} else {
					httpSession = (HttpSession) session
							.getAttribute("httpSession");
				}
				// The same read-increment-write as the WAP counter, this time under "isclient".
				// This counter is decremented again further down when a newer HTTP session
				// displaces an older one for the same user.
				String value = mipMapDataServiceImpl.showMipMapDataValueByKey("isclient");
				if (StringUtils.isBlank(value)) {
					value = "0";
				}
				int count = Integer.parseInt(value);
				count = count + 1;
				try {
					mipMapDataServiceImpl.updateMipMapData("isclient", new StringBuilder(String.valueOf(count)).toString());
				} catch (KeyCannotBeNullException e) {
					e.printStackTrace();
				}
				// On this path the cindy session must carry an "httpSession" attribute, because
				// setAttribute is called on it without a null check.
				httpSession.setAttribute("logintype", "isclient");
			}
			
			//增加企业账号是否停用的判断
			MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
			// The enterprise is looked up by the user's enterprise id. A disabled enterprise ends
			// the login with ACTION_EXIT, after the usage counter has already been incremented.
			boolean isEnableForEnterprise = mipBranchServiceImpl.checkIsEnableForEnterprise(sysuser.getEnterpriseid());
			if(!isEnableForEnterprise) {
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true);
				returnMsg.set_show_msg(true);
				returnMsg.set_msg(MipUi.get("mipweb_User2_351"));//企业账号已停用，请联系管理员
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			
			//增加应用有效期的判断
			MipAppPeriodServiceImpl mipAppPeriodServiceImpl = (MipAppPeriodServiceImpl) ServerConfig.beanFacotry.getBean("mipAppPeriodServiceImpl");
			// App expiry is checked for the appid taken from the request, even when that is "". An
			// expired app gets ACTION_EXIT.
			boolean isExpired = mipAppPeriodServiceImpl.checkIsExpired(appid);
			if(isExpired) {
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true);
				returnMsg.set_show_msg(true);
				returnMsg.set_msg(MipUi.get("mipweb_User2_350"));//该应用已过期，请联系管理员
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}

			log.debug("将登录时的所有数据保存到ci");
			// The raw request content is kept on ci as LOGINDPCONTENT. This is stored before the
			// MIP-user check, so a rejected non-MIP login also leaves it on the connection.
			ci.getAttributes().put("LOGINDPCONTENT", dp.getContent());
			// Users whose ismipuser flag is false are stopped here with ACTION_EXIT, after the
			// enterprise and expiry gates.
			if (sysuser.isIsmipuser() == false) // 如果改用户不是MIP产品
			{
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true);
				returnMsg.set_show_msg(true);
				returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_11"));// 该用户不是MIP用户
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}

			// The user is marked online and its login type is set. A WAP login takes the stored
			// mscVersion, while a client login stores the detected one. The write happens before
			// the certificate and device-code checks, so a later rejection returns after the user
			// row already says isonline.
			sysuser.setIsonline(true);
			if ((dp.getContentString("logintype") != null) && dp.getContentString("logintype").equalsIgnoreCase("wap")) {
				sysuser.setLogintype("WAP");
				mscVersion = sysuser.getMscVersion();
			} else {
				sysuser.setLogintype("MIP");
				sysuser.setMscVersion(mscVersion);
			}
			mipSysuserServiceImpl.updateMipSysuserDirect(sysuser);
			
			// The branch is looked up by the enterprise id, not the user's branchid, and its name
			// is what ci records as branchname.
			MipBranch myBranch = mipBranchServiceImpl.findMipBranchByID(sysuser.getEnterpriseid());
			
			// From here ci describes the logged-in user. enterpriseCode is the possibly
			// app-substituted value, and the login time comes from the server clock at this point.
			ci.setTruename(sysuser.getTruename());
			ci.setBranchid(sysuser.getBranchid());
			ci.setBranchname(myBranch.getBranchname());
			ci.setEnterpriseCode(enterprisecode);
			ci.setUid(sysuser.getId());
			ci.setSsoid(sysuser.getSsoid());
			ci.setUsername(sysuser.getUsername());
			ci.setPassword(dp.getContentString("password", false));
			ci.setLoginTime(Calendar.getInstance());
			// For client logins without a phonemodel, the mobile type comes from the user's stored
			// mobile type id, and stays unset if that lookup finds nothing. In every other case
			// the request's phonemodel is used as it is.
			if (iswap == false) {
				if (StringUtils.isEmpty(dp.getContentString("phonemodel"))) {
					MipMobileTypeServiceImpl mipMobileTypeServiceImpl = (MipMobileTypeServiceImpl) ServerConfig.beanFacotry
							.getBean("mipMobileTypeServiceImpl");
					MipMobileType mmt = mipMobileTypeServiceImpl
							.findMipMobileTypeByID(sysuser.getMobiletypeid());
					if (mmt != null) {
						ci.setMobileType(mmt.getMobiletype());
					}
				} else {
					ci.setMobileType(dp.getContentString("phonemodel"));
				}
			} else {
				ci.setMobileType(dp.getContentString("phonemodel"));
			}
			
			ci.setLogin(true);

			// 设置ci中的用户自定义参数
			if (sysuser.getExtverify() != null
					&& sysuser.getExtverify().getQName().getName()
							.equals("paramlist")) {
				// The user's extverify element is exposed to later commands as "paramlist", but
				// only when its root element is itself named paramlist.
				ci.getAttributes().put("paramlist", sysuser.getExtverify());
			}

			// Resetting here means the retry counter in the catch blocks only counts failures
			// since the last successful login on this connection.
			ci.passwordretryCount = 0; // 用户登录成功,失败次数清0;

			returnMsg.set_isactionsucces(true);
			// On relogin, attributes cached for the same user are copied onto ci, overwriting keys
			// that already exist. Cache keys are compared with the lower-cased uid, so a uid "AbC"
			// matches the key "abc".
			if (dp.getContentString("relogin") != null
					&& dp.getContentString("relogin").equals("true")) {
				returnMsg.set_next_action("");
				HashMap<String, ClientInfo> cacheUserCI = ServerConfig.cacheUserCI;
				if (cacheUserCI != null && cacheUserCI.size() > 0) {
					String uid = ci.getUid().toLowerCase();
					Iterator iterator = cacheUserCI.keySet().iterator();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						if (uid.equals(key)) {
							HashMap hm2 = cacheUserCI.get(key).getAttributes();
							if (hm != null) {
								for (Object k : hm2.keySet()) {
									ci.getAttributes().put(k, hm2.get(k));
								}
							}
						}
					}
				}
			} else {
				returnMsg.set_next_action(returnMsg.ACTION_GOHOME);
			}

			// 非MKEY时，发送可用应用列表追加内容
			HashMap<String, List<Cookie>> cookies = null;
			// In non-MKEY mode a request with applist "true" gets an app list instead of the
			// normal reply, but only when applist.xml exists in the classpath root. That path
			// returns early. It skips contacts, certificate and device checks, the success reply,
			// the lastlogin update, the cleanup and sessionSync.
			if (!isMkey) {
				boolean applist = false;
				if (dp.getContentString("applist") != null
						&& "true".equals(dp.getContentString("applist"))) {
					applist = true;
				}
				if (applist) {
					File file = new File(FileUtils.toFile(getClass().getResource("/")),
							"applist.xml");
					if (file.exists()) {
						log.debug(MipUi.get("miplib_USRCommandNode_12"));// 处理applist.xml
						SAXReader xmlReader = new SAXReader();
						Document control = xmlReader.read(file);
						Element root = control.getRootElement();
						List appserverList = root.selectNodes("app");
						// line is set to the number of app elements and startpage is 1, so
						// everything fits on one page. maxpage is size/line, plus 1 when there is
						// a remainder. With 5 apps that is 5%5 = 0, so maxpage is 5/5 = 1.
						int line = appserverList.size();
						int startpage = 1;

						Document out = DocumentHelper.createDocument();
						Element msc = out.addElement("msc");
						msc.addAttribute("type", "list")
								.addAttribute(
										"statusbar_caption",
										MipUi.get("miplib_USRCommandNode_13")) // 提示信息
								.addAttribute("title",
										MipUi.get("miplib_USRCommandNode_14")) // 可用应用
								.addAttribute(
										"line",
										new StringBuilder(String
												.valueOf(appserverList.size()))
												.toString())
								.addAttribute(
										"maxpage",
										new StringBuilder(
												String.valueOf(appserverList
														.size() % line != 0 ? (appserverList
														.size())
														/ line + 1
														: (appserverList.size())
																/ line))
										.toString());
						Element body = msc.addElement("body");
						// With startpage 1 the loop covers indices 0 through line-1, which is
						// every app element in file order.
						for (int i = (startpage - 1) * line; i < (startpage * line); i++) {
							Element appserver = (Element) appserverList.get(i);
							Element item = body.addElement("item");

							// 增加sus白名单参数
							String server = appserver.attributeValue("href");
							// An app without href points at susupload.do on this server's IP. The
							// sus: link then copies the app element's own attributes into the
							// query. A missing attribute is appended as the text "null", because
							// that is how StringBuilder appends a null String.
							if (StringUtils.isBlank(server)) {
								server = new StringBuilder("http://")
										.append(ServerConfig.serverip)
										.append("/susupload.do").toString();
							}
							String href = new StringBuilder("sus:")
									.append(server)
									.append("?appid=")
									.append(appserver.attributeValue("appid"))
									.append("&mscver=")
									.append(appserver.attributeValue("mscver"))
									.append("&appver=")
									.append(appserver.attributeValue("appver"))
									.append("&phonemodel=")
									.append(appserver
											.attributeValue("phonemodel"))
									.append("&screensize=")
									.append(appserver
											.attributeValue("screensize"))
									.append("&imei=")
									.append(appserver.attributeValue("imei"))
									.append("&module=")
									.append(appserver.attributeValue("module"))
									.toString();
							item.addAttribute("icon",
									appserver.attributeValue("icon"))
									.addAttribute("caption",
											appserver.attributeValue("caption"))
									.addAttribute(
											"sndcaption",
											appserver
													.attributeValue("sndcaption"))
									.addAttribute("href", href)
									.addAttribute("target", "_blank");
						}

						// The list document is wrapped in an MSCXmlMsg on the same dpo, replacing
						// returnMsg. Any extension documents gathered so far are not sent.
						MSCXmlMsg msg = new MSCXmlMsg();
						msg.setDoc(out);
						dpo.setMscObject(msg);
						handle.SocketSend(session, dpo);
						return;
					}
				}
			}

			// 处理本地通讯录更新信息
			MipEnterpriseConfigServiceImpl mipEnterpriseConfigServiceImpl = (MipEnterpriseConfigServiceImpl) ServerConfig.beanFacotry
					.getBean("mipEnterpriseConfigServiceImpl");

			// contactImpl is reused for every contact tree below. Each tree found becomes an ext
			// document named groupcontact, whose href is the action that serves that tree and
			// whose version is an MD5 of the tree's XML. The version therefore changes whenever
			// the tree's XML text changes.
			AbstractContact contactImpl = null;
			// The SSO contact trees apply only to app-authenticated logins with account type
			// auth_enable_sso. Every ssotype comparison lower-cases both sides, so for example
			// "LDAP" matches the ldap branch.
			if (mca != null && mca.getAccounttype() != null && mca.getAccounttype().equals("auth_enable_sso")) {
				if (mca.getSsotype().toLowerCase()
						.equals("dhmi".toLowerCase())) // 投行通讯录
				{
					// DHMI uses contact implementation type 1 and is the only branch that checks
					// the factory result for null before using it.
					contactImpl = ContactImplFactory.generateContactImpl(
							sysuser, 1, ci);
					if (contactImpl != null) {
						Document contactDoc = contactImpl
								.getContactCatelogTree();
						if (contactDoc != null) {
							String contactVer = null;
							if (isMkey) {
								contactVer = MD5Helper
										.generateMD5HexString(contactDoc
												.asXML());
							} else {
								contactVer = MD5Helper.generateMD5(contactDoc
										.asXML());
							}
							// Every extension follows this pattern: an <ext/> root gets name, href
							// and version attributes, and is added to returnMsg's extract
							// documents in the order the blocks run.
							Document contactExtraDoc = DocumentHelper
									.parseText("<ext/>");
							Element extEle = contactExtraDoc.getRootElement();
							extEle.addAttribute("name", "groupcontact");
							extEle.addAttribute("href",
									"?action=contactsreqdeptcategory@dc");
							extEle.addAttribute("version", contactVer);
							returnMsg.getExtractDocuments().add(contactExtraDoc);
						}
					}
				} else if (mca.getSsotype().toLowerCase().equals("ldap".toLowerCase())) {
					// LDAP uses contact implementation type 3 and points the client at
					// contactgetdepartldap.
					contactImpl = ContactImplFactory.generateContactImpl(
							sysuser, 3, ci);
					Document contactDoc = contactImpl
							.getContactCatelogTree();
					if (contactDoc != null) {
						String contactVer = null;
						if (isMkey) {
							contactVer = MD5Helper
									.generateMD5HexString(contactDoc
											.asXML());
						} else {
							contactVer = MD5Helper.generateMD5(contactDoc
									.asXML());
						}

						Document contactExtraDoc = DocumentHelper
								.parseText("<ext/>");
						Element extEle = contactExtraDoc.getRootElement();
						extEle.addAttribute("name", "groupcontact");
						extEle.addAttribute("href",
								"?action=contactgetdepartldap");
						extEle.addAttribute("version", contactVer);
						returnMsg.getExtractDocuments().add(contactExtraDoc);
					}
				} else if ((mca.getSsotype().toLowerCase().equals("si".toLowerCase()))
						|| (mca.getSsotype().toLowerCase().equals("sihw".toLowerCase()))
						|| (mca.getSsotype().toLowerCase().equals("simsft".toLowerCase()))) {
					// The si, sihw and simsft SSO types all share implementation type 0 and the
					// contactgetdepart action.
					contactImpl = ContactImplFactory.generateContactImpl(
							sysuser, 0, ci);
					Document contactDoc = contactImpl
							.getContactCatelogTree();
					if (contactDoc != null) {
						String contactVer = null;
						if (isMkey) {
							contactVer = MD5Helper
									.generateMD5HexString(contactDoc
											.asXML());
						} else {
							contactVer = MD5Helper.generateMD5(contactDoc
									.asXML());
						}

						Document contactExtraDoc = DocumentHelper
								.parseText("<ext/>");
						Element extEle = contactExtraDoc.getRootElement();
						extEle.addAttribute("name", "groupcontact");
						extEle.addAttribute("href",
								"?action=contactgetdepart");
						extEle.addAttribute("version", contactVer);
						returnMsg.getExtractDocuments().add(contactExtraDoc);
					}
				} else {
					// Any other SSO type gets a group contact tree only in MKEY mode, always with
					// the hex MD5 form.
					if (isMkey) {
						contactImpl = ContactImplFactory.generateContactImpl(
								sysuser, 0,
								ci);
						Document contactDoc = contactImpl
								.getContactCatelogTree();
						if (contactDoc != null) {
							String contactVer = MD5Helper
									.generateMD5HexString(contactDoc.asXML());
							Document contactExtraDoc = DocumentHelper
									.parseText("<ext/>");
							Element extEle = contactExtraDoc.getRootElement();
							extEle.addAttribute("name", "groupcontact");
							extEle.addAttribute("href",
									"?action=contactgetdepart");
							extEle.addAttribute("version", contactVer);
							returnMsg.getExtractDocuments().add(contactExtraDoc);
						}
					}
				}
				// BS和DHMI类型账号加载MDP节点

				log.debug("mca.getSsotype().toLowerCase()"
						+ mca.getSsotype().toLowerCase());
				// MDP data is loaded only for bs and dhmi SSO types, and only when the user has an
				// extverify element. The "//" XPath lookups search the whole document the element
				// belongs to, not just its children.
				if (mca.getSsotype().toLowerCase().equals("bs".toLowerCase())
						|| mca.getSsotype().toLowerCase()
								.equals("dhmi".toLowerCase())) {
					Element elemMdp = sysuser.getExtverify();
					log.debug("开始加载MDP节点");
					if (elemMdp != null) {
						// Cookies come from ci's bscookie attribute in v2 server mode. Otherwise
						// they are rebuilt with XStream from the first map element. If neither is
						// present, cookies stays null.
						if (ServerConfig.serverMode.equals("v2")) {
							if (ci.getAttributes().get("bscookie") != null) {
								cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");
							}
						} else {
							Element elemCookie = (Element) elemMdp.selectSingleNode("//map");
							if (elemCookie != null) {
								XStream stream = new XStream(new DomDriver());
								cookies = (HashMap<String, List<Cookie>>) stream.fromXML(elemCookie.asXML());
							}
						}
						// The charset defaults to utf-8 and is replaced by the text of an encoding
						// element when one exists. The userdefined element is kept on ci for the
						// later MDP extension call.
						String strEncoding = "utf-8";
						String charset = "utf-8";
						Element elemEncoding = (Element) elemMdp.selectSingleNode("//encoding");
						if (elemEncoding != null) {
							strEncoding = elemEncoding.getText();
							charset = strEncoding;
						}
						Element elemUserDefined = (Element) elemMdp.selectSingleNode("//userdefined");
						if (elemUserDefined != null) {
							ci.getAttributes().put("UserDefined", elemUserDefined);
							log.debug(elemUserDefined.asXML());
						}
						// A redirect runs only for an msc element whose type is returnmsg or
						// servermsg.
						Element elemMsc = (Element) elemMdp.selectSingleNode("//msc");
						if (elemMsc != null) {
							String type = elemMsc.attributeValue("type");
							if (type != null && (type.equals("returnmsg") || type.equals("servermsg"))) {
								String currentMdpConfigPath = "";
								// The MDP config path depends on the deployment. In cloud mode it
								// is installdir/ec/<appid>/mdp/, otherwise installdir/mdp/. With
								// installdir "/srv/mip" and appid "a1", cloud mode gives
								// "/srv/mip/ec/a1/mdp/".
								if (DhServerNameUtils.isCloud) {
									currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "ec"
											+ File.separatorChar + ci.getAppid() + File.separatorChar + "mdp"
											+ File.separatorChar;
								} else {
									currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "mdp"
											+ File.separatorChar;
								}
								HandleRedirect(ci, elemMsc, charset, cookies, ci.getUid(), outputType,
										elemUserDefined, 0, currentMdpConfigPath);
							}
						}
						// HandleRedirect replaces a null cookie map only inside its own parameter.
						// So when cookies was null here, bscookie is stored as null.
						ci.getAttributes().put("bscookie", cookies);
					}
				}
			}

			/* mdp start */
			if (ServerConfig.hasMdp && ServerConfig.hasMdpPlugin) {
				// The MDP extension push is switched on by mdp.loginPushExtentionData in
				// mdp.properties on the classpath. When the file is missing, getResourceAsStream
				// gives null, the first read throws IOException, and that is swallowed, so the
				// flag stays false.
				Properties p = new Properties();
				boolean loginPushExtentionData = false;
				try {
					InputStream in = new BufferedInputStream(
							Constants.class.getClassLoader().getResourceAsStream("mdp.properties"));
					p.load(in);
					in.close();
					in = null;
					String ext = p.getProperty("mdp.loginPushExtentionData");
					if ((ext != null) && ext.toLowerCase().equals("true")) {
						loginPushExtentionData = true;
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}

				if (loginPushExtentionData) {
					Class c = null;
					Method mGetLoginExtention = null;
					Document docReturn = null;
					try {
						Element elemUserDefined = null;
						Object[] args;
						// MdpUtil is called by reflection, so its method signatures must match
						// these Class arrays exactly. v2 mode passes seven arguments. The other
						// mode passes nine, adding the appid and the userdefined element. Any
						// reflection failure is printed and leaves docReturn null, and login goes
						// on without MDP extensions.
						c = Class.forName("com.calvolia.mip.plugin.mdp.util.MdpUtil");
						if (ServerConfig.serverMode.equalsIgnoreCase("v2")) {
							mGetLoginExtention = c.getMethod("GetLoginExtentionV2", new Class[] { String.class,
									String.class, String.class, String.class, String.class, String.class, HashMap.class });
							args = new Object[] { ci.getUid(), dp.getContentString("sysid"), enterprisecode, imei, imsi,
									outputType, cookies };
						} else {
							if (ci.getAttributes().get("UserDefined") != null) {
								elemUserDefined = (Element) ci.getAttributes().get("UserDefined");
							}
							mGetLoginExtention = c.getMethod("GetLoginExtention", new Class[] { String.class,
									String.class, String.class, String.class, String.class, String.class, String.class,
									HashMap.class, Element.class });
							args = new Object[] { ci.getUid(), dp.getContentString("sysid"), enterprisecode,
									ci.getAppid(), imei, imsi, outputType, cookies, elemUserDefined };
						}
						docReturn = (Document) mGetLoginExtention.invoke(c, args);

					
					} catch (BeansException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}

					// Each ext element found anywhere in the returned document is copied into its
					// own document. All of them get the same version, the hex MD5 of the whole
					// returned document, so a change to any one of them changes every version.
					if (docReturn != null) {
						List<Element> list = docReturn.selectNodes("//ext");
						String ver = MD5Helper.generateMD5HexString(docReturn.asXML());
						if ((list != null) && (list.size() > 0)) {
							for (Element elem : list) {
								Document docExt = DocumentHelper.parseText(elem.asXML());
								Element extEle = docExt.getRootElement();
								extEle.addAttribute("version", ver);
								returnMsg.getExtractDocuments().add(docExt);
							}
						}
					}
				}
			} else {
				// Without MDP, non-MKEY deployments that lack the TcCore plugin always get a
				// type-0 group contact tree. This can add a second groupcontact ext when the SSO
				// block above already added one.
				if ((!isMkey) && (!ServerConfig.hasTcCorePlugin)) {
					contactImpl = ContactImplFactory.generateContactImpl(
							sysuser, 0, ci);
					Document contactDoc = contactImpl
							.getContactCatelogTree();
					if (contactDoc != null) {
						String contactVer = MD5Helper.generateMD5(contactDoc
								.asXML());
						Document contactExtraDoc = DocumentHelper
								.parseText("<ext/>");
						Element extEle = contactExtraDoc.getRootElement();
						extEle.addAttribute("name", "groupcontact");
						extEle.addAttribute("href", "?action=contactgetdepart");
						extEle.addAttribute("version", contactVer);
						returnMsg.getExtractDocuments().add(contactExtraDoc);
					}
				}

		
			}
		
			
			if (isMkey == false) {
				// Non-MKEY logins always receive an inner contact tree for the user's enterprise
				// and an outer contact tree. Each is added only when it is non-null, with versions
				// from generateMD5.
				CtccContactImpl ctccContactImpl = new CtccContactImpl(sysuser);

				Document contactDoc = ctccContactImpl
						.getInnerContactCatelogTree(sysuser.getEnterpriseid());
				if (contactDoc != null) {
					String contactVer = MD5Helper
							.generateMD5(contactDoc.asXML());
					Document contactExtraDoc = DocumentHelper
							.parseText("<ext/>");
					Element extEle = contactExtraDoc.getRootElement();
					extEle.addAttribute("name", "innercontact");
					extEle.addAttribute("href",
							"?action=contactgetinnerdepart");
					extEle.addAttribute("version", contactVer);
					returnMsg.getExtractDocuments().add(contactExtraDoc);
				}

				contactDoc = ctccContactImpl.getOuterContactCatelogTree();
				if (contactDoc != null) {
					String contactVer = MD5Helper
							.generateMD5(contactDoc.asXML());
					Document contactExtraDoc = DocumentHelper
							.parseText("<ext/>");
					Element extEle = contactExtraDoc.getRootElement();
					extEle.addAttribute("name", "outercontact");
					extEle.addAttribute("href",
							"?action=contactgetouterdepart");
					extEle.addAttribute("version", contactVer);
					returnMsg.getExtractDocuments().add(contactExtraDoc);
				}

			
				// One licence log row is written per non-MKEY login that gets this far, holding
				// the user's id, username and the current time.
				EmaLicenseLogServiceImpl emaLicenseLogServiceImpl = (EmaLicenseLogServiceImpl) ServerConfig.beanFacotry
						.getBean("emaLicenseLogServiceImpl");
				EmaLicenseLog emaLicenseLog = new EmaLicenseLog();
				emaLicenseLog.setUid(sysuser.getId());
				emaLicenseLog.setUsername(sysuser.getUsername());
				emaLicenseLog.setLoginTime(Calendar.getInstance());
				emaLicenseLogServiceImpl.createEmaLicenseLog(emaLicenseLog);
				
				log.debug("license ctrl check end......");


				// 客户端登录场合添加的用户提醒信息
				for (MipCategory cat : ServerConfig.MipPluginCategoryList) {
					// The MDP and MDP-DHMI plugin classes and the mipwap category are skipped.
					// Every other plugin class is created fresh by reflection on each login.
					// Reflection failures are silently ignored, but runtime exceptions from
					// userLoginByClient reach the outer handlers.
					try {
						if (cat.getIplugin().equals(
								"com.calvolia.mip.plugin.mdp.MipMdpPlugin")
								|| cat.getIplugin().equals(
										"com.calvolia.mip.plugin.mdpdhmi.MipMdpDhmiPlugin")
								|| cat.getId().equals("mipwap"))
							continue;
						IPlugin iplugin = (IPlugin) Class.forName(
								cat.getIplugin()).newInstance();
						Document doc = iplugin
								.userLoginByClient(sysuser.getId());
						if (doc != null) {
							returnMsg.getExtractDocuments().add(doc);
						}
					} catch (InstantiationException e) {
						
					} catch (IllegalAccessException e) {
						
					} catch (ClassNotFoundException e) {
						
					}
				}
			}
			log.debug("user alart check end......");
			
			
			
			// 增加ema版本检测
			if (((checkUpdate) && (!reloginFlag)) && (StringUtils.endsWith(mscver, "0", 7))) {
				String susResult = "";
				try {
					ci.getAttributes().put("mscver", mscver);
					ci.getAttributes().put("appver", appver);
					ci.getAttributes().put("phonemodel", phonemodel);
					ci.getAttributes().put("screensize", screensize);
					ci.getAttributes().put("module", module);
					
					MipMTypeServiceImpl mipMTypeServiceImpl = (MipMTypeServiceImpl) ServerConfig.beanFacotry.getBean("mipMTypeServiceImpl");
					// judgmentPromotion returns "" when there is nothing to offer, or else a
					// comma-separated string. The code reads field 2 as a file name under
					// installdir/sus, field 3 as "0" or "1", and field 4 as "true" or not. For
					// example, "a,b,pkg.zip,1,false" checks installdir/sus/pkg.zip.
					susResult = mipMTypeServiceImpl.judgmentPromotion(mscver,
							 appid, appver,
							 phonemodel,  module,  screensize);
					

					if (!susResult.equals("")) {
						String sus[] = susResult.split(",");

						// 判断sus文件是否存在
						File f = new File(ServerConfig.installdir + "/sus/"
								+ sus[2]);
						log.debug("sus file ==== " + f.getAbsolutePath());
						boolean exists = f.exists();
						// For MSC output, a missing package sends a GOHOME message. Field 3 equal
						// to "0" or "1" sends one of two different update actions. Any other value
						// falls through, and login continues without an update notice.
						if (outputType
								.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)) {
							if (!exists) {
								MSCServerMsg susMsg = MSCServerMsgFactory
										.CreateMSCServerMsg(this.outputType);
								susMsg.set_isactionsucces(false);
								susMsg.set_show_msg(true);
								susMsg.set_msg(MipWebMoreUi.mipadd_USRCommandNode_4);
								susMsg.set_next_action(susMsg.ACTION_GOHOME);
								dpo.setMscObject(susMsg);
								handle.SocketSend(session, dpo);
								return;
							}
							if (sus[3].equals("0")) {
								MSCServerMsg susMsg = MSCServerMsgFactory
										.CreateMSCServerMsg(outputType);
								susMsg.set_isactionsucces(false);
								susMsg.set_show_msg(false);
								susMsg.set_msg(MipUi
										.get("miplib_USRCommandNode_15"));// 有新版本可以更新
								susMsg.set_next_action("update(true|http://"
										+ ServerConfig.serverip
										+ "/susupload.do?action=index)");
								dpo.setMscObject(susMsg);
								handle.SocketSend(session, dpo);
								return;
							} else if (sus[3].equals("1")) {
								MSCServerMsg susMsg = MSCServerMsgFactory
										.CreateMSCServerMsg(outputType);
								susMsg.set_isactionsucces(false);
								susMsg.set_show_msg(false);
								susMsg.set_msg(MipUi
										.get("miplib_USRCommandNode_16"));// 有升级补丁需要更新
								susMsg.set_next_action("update(false|http://"
										+ ServerConfig.serverip
										+ "/susupload.do?action=index)|gohome");
								dpo.setMscObject(susMsg);
								handle.SocketSend(session, dpo);
								return;
							}
						} else if (outputType
								.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
							// For MSC3 output the answer is a script-bearing servermsg XML sent as
							// UTF-8 bytes in a new package. A missing file, "0" and "1" each give
							// a distinct requestresult. Field 4 equal to "true" uses plain
							// alert/confirm, otherwise calls on the active window. Any other field
							// 3 value leaves xml empty, and those empty bytes are still sent
							// before returning.
							String old = sus[4];
							MSCBinaryObject bins = new MSCBinaryObject();
							try {
								String xml = "";
								if (!exists) {
									xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high'><msg show='true' buttonstyle='ok'>"
											+ MipWebMoreUi.mipadd_USRCommandNode_4
											+ "</msg><script><![CDATA[application.gohome()]]></script><requestresult>9909</requestresult></msc>";
								} else if (sus[3].equals("0")) {
									if (old.equals("true")) {
										xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high'><msg show='false' buttonstyle='ok'>"
												+ MipWebMoreUi.mipadd_USRCommandNode_2
												+ "</msg><script><![CDATA[alert('"
												+ MipWebMoreUi.mipadd_USRCommandNode_3
												+ "');getInstallPackage('?action=update@sus&mscver="
												+ mscver
												+ "&appver="
												+ appver
												+ "&phonemodel="
												+ phonemodel
												+ "&screensize="
												+ screensize
												+ "&appid="
												+ appid
												+ "&relogin=false&imei="
												+ imei
												+ "&imsi=" + imsi + "');]]></script><requestresult>9907</requestresult></msc>";
									} else {
										xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high'><msg show='false' buttonstyle='ok'>"
												+ MipWebMoreUi.mipadd_USRCommandNode_2
												+ "</msg><script><![CDATA[application.getActiveWindow().alert('"
												+ MipWebMoreUi.mipadd_USRCommandNode_3
												+ "');getInstallPackage('?action=update@sus&mscver="
												+ mscver
												+ "&appver="
												+ appver
												+ "&phonemodel="
												+ phonemodel
												+ "&screensize="
												+ screensize
												+ "&appid="
												+ appid
												+ "&relogin=false&imei="
												+ imei
												+ "&imsi=" + imsi + "');]]></script><requestresult>9907</requestresult></msc>";
									}
								} else if (sus[3].equals("1")) {
									if (old.equals("true")) {
										xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high'><msg show='false' buttonstyle='yesno'>"
												+ MipWebMoreUi.mipadd_USRCommandNode_2
												+ "</msg><script><![CDATA[var bool =confirm('"
												+ MipWebMoreUi.mipadd_USRCommandNode_3
												+ "');if (bool){getInstallPackage('?action=update@sus&mscver="
												+ mscver
												+ "&appver="
												+ appver
												+ "&phonemodel="
												+ phonemodel
												+ "&screensize="
												+ screensize
												+ "&appid="
												+ appid
												+ "&relogin=false&imei="
												+ imei
												+ "&imsi="
												+ imsi
												+ "');}else{application.gohome();}]]></script><requestresult>9908</requestresult></msc>";
									} else {
										xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high'><msg show='false' buttonstyle='yesno'>"
												+ MipWebMoreUi.mipadd_USRCommandNode_2
												+ "</msg><script><![CDATA[var bool =application.getActiveWindow().confirm('"
												+ MipWebMoreUi.mipadd_USRCommandNode_3
												+ "');if (bool){getInstallPackage('?action=update@sus&mscver="
												+ mscver
												+ "&appver="
												+ appver
												+ "&phonemodel="
												+ phonemodel
												+ "&screensize="
												+ screensize
												+ "&appid="
												+ appid
												+ "&relogin=false&imei="
												+ imei
												+ "&imsi="
												+ imsi
												+ "');}else{application.gohome();}]]></script><requestresult>9908</requestresult></msc>";
									}
									
								}
								bins.setBinary(xml.getBytes("utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							DataPackageOut dps = new DataPackageOut(dp
									.getTrId(), ci);
							dps.setCommandType(dp.getCommandType());
							dps.setMscObject(bins);
							handle.SocketSend(session, dps);

							return;
						}
					}
				} catch (BeansException e) {
					log.debug("", e);
				} catch (SecurityException e) {
					log.debug("", e);
				}
			}
			
			log.debug("ema update check end......");
			// The enterprise config may be null. In that case the link mode and SSL mode are
			// treated as blank, and the device-code flags keep their defaults.
			MipEnterpriseConfig config = mipEnterpriseConfigServiceImpl
					.findMipEnterpriseConfigByBranchID(sysuser.getEnterpriseid());
			if (iswap == false) {
				String linktype = config == null ? null : config.getLinkmode();
				// The link mode must match ci's scheme, and a blank mode means http. With a blank
				// mode and scheme "https", message 50 is sent. With mode "https" and scheme
				// "http", message 51 is sent. With mode "http" and scheme "https", message 50 is
				// sent. A match goes on to the SSL check.
				if ((StringUtils.isBlank(linktype) && (("http").equalsIgnoreCase(
						(String) ci.getAttributes().get("scheme")) == false))
						|| (StringUtils.isNotBlank(linktype) && (linktype
								.equalsIgnoreCase((String) ci.getAttributes()
										.get("scheme")) == false))) {
					if ((StringUtils.isBlank(linktype) || linktype
							.equals("http")) == false) {
						String xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='true' buttonstyle='ok'>"
								+ MipUi.get("miplib_USRCommandNode_51")
								+ "</msg></msc>";
						sendBinary(xml, ci);
						return;
					} else {
						String xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='true' buttonstyle='ok'>"
								+ MipUi.get("miplib_USRCommandNode_50")
								+ "</msg></msc>";
						sendBinary(xml, ci);
						return;
					}
				} else {
					String singlessl = config == null ? null : config.getSslmode();
					log.debug("ssl:" + singlessl);
					log.debug("scheme:" + ci.getAttributes().get("scheme"));
					// ci must carry a scheme attribute, because equals is called on it directly.
					// Certificate checks apply only to https connections whose enterprise uses
					// "double" SSL mode, and only to users marked as SSL users.
					if (((ci.getAttributes().get("scheme"))).equals("https")) {
						if ("double".equals(singlessl)) {
							// A user whose certificate is revoked is refused only when the server
							// has a certificate service, that is when getMipSSLInterface is not
							// null.
							if (sysuser.isIsmipssluser() == true) {
								// 如果服务器有证书服务且该用户证书被吊销则不能登陆
								if (((InterfaceUtils.getMipSSLInterface() == null) == false)
										&& (sysuser.isIsdelcert() == true)) {
									log.debug("证书被吊销，请联系管理员");
									String xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='true' buttonstyle='ok'>"
											+ MipUi.get("miplib_USRCommandNode_53")
											+ "</msg></msc>";
									sendBinary(xml, ci);
									return;
								} else {
									log.debug("证书判断开始了*********************");
									String id = sysuser.getId();
									File dir = new File(
											ServerConfig.installdir + "/cert/"
													+ id + "/");
									File olddir = new File(
											ServerConfig.installdir
													+ "/cert/" + id + "/old/");

									// 判断该用户是否设定了证书口令
									MipSysuserExtentionServiceImpl mipSysuserExtentionServiceImpl = (MipSysuserExtentionServiceImpl) ServerConfig.beanFacotry
											.getBean("mipSysuserExtentionServiceImpl");
									MipSysuserExtention userExt = mipSysuserExtentionServiceImpl
											.findMipSysuserExtentionByUserId(id);
									String certpass = "";
									String certpassold = "";

									if (userExt != null) {
										certpass = userExt.getCertpass();
										certpassold = userExt.getCertpassold();
									}

									// The user's current certificate lives in
									// installdir/cert/<id>/, and the previous one in its old/
									// subfolder, each opened with its own password from the
									// extension record. When a client sends validfrom and the
									// expiry check does not return "1", "-1" sends message 54, and
									// any other result text is sent as the message itself.
									String checkresult = CertUtils
											.checkCertExpired(dir, certpass);

									// 证书有效期提示
									if (StringUtils.isNotBlank(dp
											.getContentString("validfrom"))
											&& (!checkresult.equals("1"))) {
										if (checkresult.equals("-1")) {
											log.debug("证书过期，请联系管理员进行更新");
											String xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='true' buttonstyle='ok'>"
													+ MipUi.get("miplib_USRCommandNode_54")
													+ "</msg></msc>";
											sendBinary(xml, ci);
											return;
										} else {
											log.debug(checkresult);
											String xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='true' buttonstyle='ok'>"
													+ checkresult
													+ "</msg></msc>";
											sendBinary(xml, ci);
											return;
										}
									} else {
										log.debug(dp
												.getContentString("validfrom"));
										log.debug(dp
												.getContentString("validto"));
										log
												.debug(dp
														.getContentString("version"));
										log
												.debug(dp
														.getContentString("subject"));
										log.debug(dp
												.getContentString("issuer"));
										log
												.debug(dp
														.getContentString("serialNumber"));

										// The client's certificate fields are compared with the
										// current certificate first, then with the old one. If
										// neither matches and no validfrom was sent, the client is
										// told to fetch a certificate. If neither matches but
										// validfrom was sent, ACTION_EXIT follows. The else-if
										// runs both checks again.
										if ((CertUtils.checkCert(dir, dp,
												certpass, ci) == false)
												&& (CertUtils.checkCert(olddir,
														dp, certpassold, ci) == false)) {
											// 证书不匹配时，提示下载证书或退出
											if (StringUtils.isBlank(dp
													.getContentString("validfrom"))) {
												log
														.debug("第一次登陆，没有证书，提示下载证书");
												String xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='true' buttonstyle='ok'>"
														+ MipUi.get("miplib_USRCommandNode_46")
														+ "</msg><script><![CDATA[application.findWindowById('home').execute('getPFX()');]]></script><requestresult>9901</requestresult></msc>";
												sendBinary(xml, ci);
												return;
											} else {
												returnMsg
														.set_next_action(returnMsg.ACTION_EXIT);
												returnMsg
														.set_isactionsucces(false);
												returnMsg.set_show_msg(true);
												returnMsg
														.set_msg(MipUi
																.get("miplib_USRCommandNode_45"));
												dpo.setMscObject(returnMsg);
												handle.SocketSend(session, dpo);
												return;
											}
										} else if ((CertUtils.checkCert(dir,
												dp, certpass, ci) == false)
												&& (CertUtils.checkCert(
														olddir, dp,
														certpassold, ci) == true)) {
											// 如果存在但客户端版本较低
											log
													.debug("服务器更新了证书，客户端没有更新，提示下载证书");
											// Only the old certificate matched, so the client
											// holds the previous one and is prompted to download
											// the new one. This differs from the first-download
											// prompt only in its message and in requestresult 0.
											String xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='true' buttonstyle='ok'>"
													+ MipUi.get("miplib_USRCommandNode_49")
													+ "</msg><script><![CDATA[application.findWindowById('home').execute('getPFX()');]]></script><requestresult>0</requestresult></msc>";
											sendBinary(xml, ci);
											return;
										}
									}
								}
							} else {
								log.debug("该用户不是证书用户");
							}
						} else {
							log.debug("企业启用的是单向检验");
						}
					} else {
						log.debug("http连接不进行证书判断");
					}
				}
			}

			if (ServerConfig.hasMailPlugin) {
				// The mail service is reached by reflection on the bean's class, so
				// getMipMailconfigByUserIDXml must be declared on that concrete class with a
				// single String parameter. Reflection failures are printed, and login continues
				// without mail settings.
				Class cls = ServerConfig.beanFacotry.getBean(
						"mipMailconfigServiceImpl").getClass();

				Method m;
				Document mipMailSettingDoc;
				String mipMailSettingVer;
				try {
					m = cls.getDeclaredMethod("getMipMailconfigByUserIDXml",
							new Class[] { String.class });
					mipMailSettingDoc = (Document) m.invoke(ServerConfig.beanFacotry
							.getBean("mipMailconfigServiceImpl"),
							new Object[] { ci.getUid() });
					if (mipMailSettingDoc != null) {
						mipMailSettingVer = MD5Helper
								.generateMD5(mipMailSettingDoc.asXML());
						Document mipMailSettingAddinDoc = DocumentHelper
								.parseText("<ext/>");
						Element extEle = mipMailSettingAddinDoc.getRootElement();
						extEle.addAttribute("name", "mailsetting");
						// Version 2 clients get an href and an MD5 version to fetch the settings
						// later. All other versions get the email and password attributes copied
						// straight from the settings root, plus the uid.
						if (mscVersion == 2) {
							extEle.addAttribute("href", "?action=getmailsetting@mail");
							extEle.addAttribute("version", mipMailSettingVer);
						} else {
							extEle.addAttribute(
									"email",
									mipMailSettingDoc.getRootElement()
											.attribute("email").getValue()
											.toString());
							extEle.addAttribute(
									"password",
									mipMailSettingDoc.getRootElement()
											.attribute("password").getValue()
											.toString());
							extEle.addAttribute("uid", ci.getUid());
						}

						returnMsg.getExtractDocuments().add(mipMailSettingAddinDoc);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			

			// The device-code defaults are: forced checking on, everything else off. IMEI or IMSI
			// in the enterprise's CheckConfig XML turns on its own check and the overall
			// multi-check. forceCheck can only switch forcing off, and autoBanding only on.
			boolean enableMultiCheck = false;
			boolean enableForceCheck = true;
			boolean enableImeiCheck = false;
			boolean enableImsiCheck = false;
			boolean enableAutoBanding = false;

			if (config != null) {
				String xmlChkConfig = config.getChkconfig();
				XStream xstream = new XStream(new DomDriver());
				Annotations.configureAliases(xstream, new Class[]{CheckConfig.class  });
				CheckConfig checkConfig = null;
				if (StringUtils.isNotEmpty(xmlChkConfig)) {
					checkConfig = (CheckConfig) xstream
							.fromXML(xmlChkConfig);
					if (checkConfig != null) {
						if (checkConfig.isImei()) {
							enableMultiCheck = true;
							enableImeiCheck = true;
						}

						if (checkConfig.isImsi()) {
							enableMultiCheck = true;
							enableImsiCheck = true;
						}

						if (checkConfig.isForceCheck() == false) {
							enableForceCheck = false;
						}

						if (checkConfig.isAutoBanding()) {
							enableAutoBanding = true;
						}
					}
				}
			}

			// A missing extension record is replaced by a new one keyed by ci's uid, so the merge
			// below always has something to save. A non-empty device token from the request is
			// stored on it regardless of the checks.
			MipSysuserExtentionServiceImpl mipSysuserExtentionServiceImpl = (MipSysuserExtentionServiceImpl) ServerConfig.beanFacotry
					.getBean("mipSysuserExtentionServiceImpl");
			MipSysuserExtention userExt = mipSysuserExtentionServiceImpl
					.findMipSysuserExtentionByUserId(sysuser.getId());

			String userImei = "";
			String userImsi = "";

			if (userExt != null) {
				userImei = userExt.getImei();
				userImsi = userExt.getImsi();
			} else {
				userExt = new MipSysuserExtention();
				log.debug(ci.getUid());
				userExt.setUserid(ci.getUid());
			}

			if (StringUtils.isNotEmpty(devicetoken)) {
				userExt.setToken(devicetoken);
			}

			if (enableMultiCheck) {

				log.debug(MipUi.get("miplib_USRCommandNode_17"));// 增加多码校验
				// IMEI处理

				if (enableImeiCheck) {
					// IMEI rules. With no stored IMEI and no auto-binding, forced mode rejects,
					// and unforced mode rejects only when the client sent one. With auto-binding,
					// a sent IMEI is bound, and a missing one is rejected only in forced mode.
					// With a stored IMEI, forced mode needs an exact match, and unforced mode
					// rejects only a sent, different value. Stored "A1" with sent "A2" is rejected
					// either way.
					if (StringUtils.isEmpty(userImei)) {
						if (enableAutoBanding == false) {
							if (enableForceCheck) {
								returnMsg.set_next_action("");
								returnMsg.set_isactionsucces(false);
								returnMsg.set_show_msg(true);
								returnMsg.set_show_msg(true);
								returnMsg.set_msg(MipUi
										.get("miplib_USRCommandNode_18"));// IMEI不存在
								dpo.setMscObject(returnMsg);
								handle.SocketSend(session, dpo);
								return;
							} else {
								if (StringUtils.isNotEmpty(imei)) {
									returnMsg.set_next_action("");
									returnMsg.set_isactionsucces(false);
									returnMsg.set_show_msg(true);
									returnMsg.set_show_msg(true);
									returnMsg.set_msg(MipUi
											.get("miplib_USRCommandNode_19"));// IMEI与服务器不匹配
									dpo.setMscObject(returnMsg);
									handle.SocketSend(session, dpo);
									return;
								}
							}
						} else {// 如果是自动绑定,IMEI不空与现有值不同,则是通过,如果是空值,则是看是否是强制校验
							if (StringUtils.isNotEmpty(imei)) {
								userExt.setImei(imei);
							} else {
								if (enableForceCheck) {
									returnMsg.set_next_action("");
									returnMsg.set_isactionsucces(false);
									returnMsg.set_show_msg(true);
									returnMsg.set_show_msg(true);
									returnMsg
											.set_msg(MipUi
													.get("miplib_USRCommandNode_20"));// 需要回写IMEI,但是没传
									dpo.setMscObject(returnMsg);
									handle.SocketSend(session, dpo);
									return;
								}
							}
						}
					} else {
						if (enableForceCheck) {

							if (StringUtils.isEmpty(imei)) {

								returnMsg.set_next_action("");
								returnMsg.set_isactionsucces(false);
								returnMsg.set_show_msg(true);
								returnMsg.set_show_msg(true);
								returnMsg.set_msg(MipUi
										.get("miplib_USRCommandNode_21"));// IMEI不匹配
								dpo.setMscObject(returnMsg);
								handle.SocketSend(session, dpo);
								return;

							} else {
								if (userImei.equals(imei) == false) {

									returnMsg.set_next_action("");
									returnMsg.set_isactionsucces(false);
									returnMsg.set_show_msg(true);
									returnMsg.set_show_msg(true);
									returnMsg.set_msg(MipUi
											.get("miplib_USRCommandNode_22"));// IMEI不匹配
									dpo.setMscObject(returnMsg);
									handle.SocketSend(session, dpo);
									return;
								}
							}

						} else {
							if (StringUtils.isNotEmpty(imei)) {

								if (userImei.equals(imei) == false) {
									returnMsg.set_next_action("");
									returnMsg.set_isactionsucces(false);
									returnMsg.set_show_msg(true);
									returnMsg.set_show_msg(true);
									returnMsg.set_msg(MipUi
											.get("miplib_USRCommandNode_23"));// IMEI不匹配
									dpo.setMscObject(returnMsg);
									handle.SocketSend(session, dpo);
									return;
								}

							}

						}
					}
				}

				// IMSI处理
				if (enableImsiCheck) {
					// IMSI follows exactly the IMEI rules above, using message keys 24 to 29. Both
					// checks must pass before any binding is saved.
					if (StringUtils.isEmpty(userImsi)) {
						if (enableAutoBanding == false) {
							if (enableForceCheck) {
								returnMsg.set_next_action("");
								returnMsg.set_isactionsucces(false);
								returnMsg.set_show_msg(true);
								returnMsg.set_show_msg(true);
								returnMsg.set_msg(MipUi
										.get("miplib_USRCommandNode_24"));// IMSI不存在
								dpo.setMscObject(returnMsg);
								handle.SocketSend(session, dpo);
								return;
							} else {
								if (StringUtils.isNotEmpty(imsi)) {
									returnMsg.set_next_action("");
									returnMsg.set_isactionsucces(false);
									returnMsg.set_show_msg(true);
									returnMsg.set_show_msg(true);
									returnMsg.set_msg(MipUi
											.get("miplib_USRCommandNode_25"));// IMSI与服务器不匹配
									dpo.setMscObject(returnMsg);
									handle.SocketSend(session, dpo);
									return;
								}

							}
						} else {
							if (StringUtils.isNotEmpty(imsi)) {
								userExt.setImsi(imsi);
							} else {
								if (enableForceCheck) {
									returnMsg.set_next_action("");
									returnMsg.set_isactionsucces(false);
									returnMsg.set_show_msg(true);
									returnMsg.set_show_msg(true);
									returnMsg
											.set_msg(MipUi
													.get("miplib_USRCommandNode_26"));// "需要回写IMSI,但是没传"
									dpo.setMscObject(returnMsg);
									handle.SocketSend(session, dpo);
									return;
								}
							}
						}
					} else {
						if (enableForceCheck) {
							if (StringUtils.isEmpty(imsi)) {
								returnMsg.set_next_action("");
								returnMsg.set_isactionsucces(false);
								returnMsg.set_show_msg(true);
								returnMsg.set_show_msg(true);
								returnMsg.set_msg(MipUi
										.get("miplib_USRCommandNode_27"));// IMSI不匹配
								dpo.setMscObject(returnMsg);
								handle.SocketSend(session, dpo);
								return;
							} else {
								if (userImsi.equals(imsi) == false) {

									returnMsg.set_next_action("");
									returnMsg.set_isactionsucces(false);
									returnMsg.set_show_msg(true);
									returnMsg.set_show_msg(true);
									returnMsg.set_msg(MipUi
											.get("miplib_USRCommandNode_28"));// IMSI不匹配
									dpo.setMscObject(returnMsg);
									handle.SocketSend(session, dpo);
									return;
								}
							}

						} else {
							if (StringUtils.isNotEmpty(imsi)) {

								if (userImsi.equals(imsi) == false) {
									returnMsg.set_next_action("");
									returnMsg.set_isactionsucces(false);
									returnMsg.set_show_msg(true);
									returnMsg.set_show_msg(true);
									returnMsg.set_msg(MipUi
											.get("miplib_USRCommandNode_29"));// IMSI不匹配
									dpo.setMscObject(returnMsg);
									handle.SocketSend(session, dpo);
									return;
								}

							}
						}
					}
				}

			}

			// The extension record, with any auto-bound IMEI/IMSI and the device token, is saved
			// only after every device check has passed. A UserAlreadyExistException is logged as a
			// warning and does not stop the login.
			try {
				mipSysuserExtentionServiceImpl
						.mergeMipSysuserExtention(userExt);
			} catch (UserAlreadyExistException e) {
				log.warn(MipUi.get("miplib_USRCommandNode_30"));// 保存用户扩展信息出错
			}
          // The bind-phone reminder is queued only for phone models not containing "iPad", and
          // only when ISREMINDBINDPHONE_DEFAULT is "1".
          if (phonemodel.indexOf("iPad") < 0)
          {
			if (Constants.ISREMINDBINDPHONE_DEFAULT.equals("1"))
			 {
				pushUnBindPhone();
	          }
          }

	
			log.debug("mail config check end......");
			// The success reply, carrying every extension document gathered above, goes out before
			// lastlogin is set to this server's SERVER_ID and the user is saved again.
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
			sysuser.setLastlogin(ServerConfig.SERVER_ID);
			mipSysuserServiceImpl.modUser(sysuser);
			if (mscVersion == 2) {
				String networkmain = dp.getContentString("main");
				// On version 2 connections, a missing main flag or "true" registers this session
				// under the user id and pushes queued messages to it. Any other value skips both.
				if (StringUtils.isEmpty(networkmain) || networkmain.equals("true")) {
					handle.addSession(sysuser.getId(), session);

					ServerPushServiceImpl serverPushServiceImpl = (ServerPushServiceImpl) ServerConfig.beanFacotry
							.getBean("serverPushServiceImpl");
					serverPushServiceImpl.pushRemains(ci.getUid(),
							this.outputType, session);
				}
			} else {
				{// 处理用户http session独占
					// The HTTP session is chosen the same way as during login. getId is called
					// before the null test, so the chosen session must exist.
					HttpSession httpSession = null;
					if (iswap) {
						httpSession = (HttpSession) ((HttpServletRequest) session
								.getAttribute("httpRequest")).getSession();
					} else {
						httpSession = (HttpSession) session
								.getAttribute("httpSession");
					}
					String currentId = httpSession.getId();
					if ((iswap) || (httpSession != null)) {
						// When the monitor holds a different session for this uid, that session is
						// flagged "expires", the isclient counter goes down by one, and the old
						// session is kept in repeatSession. Then this session becomes the
						// monitored one.
						HttpSession lastSession = (HttpSession) MSC3HttpInteface.monitor
								.get(ci.getUid());
						if ((lastSession != null)
								&& !lastSession.getId().equals(currentId)) {
							try {
								// Only an IllegalStateException whose message contains "Session
								// already invalidated" is swallowed. Any other one is rethrown out
								// of execute.
								lastSession.setAttribute("expires", true);
							} catch (IllegalStateException e) {
								if (e.getMessage().indexOf(
										"Session already invalidated") < 0) {
									throw e;
								}
							}
							String value = mipMapDataServiceImpl
									.showMipMapDataValueByKey("isclient");
							if (StringUtils.isBlank(value)) {
								value = "0";
							}
							int count = Integer.parseInt(value);
							count = count - 1;
							try {
								mipMapDataServiceImpl.updateMipMapData("isclient",
										new StringBuilder(String.valueOf(count))
												.toString());
							} catch (KeyCannotBeNullException e) {
								e.printStackTrace();
							}
							MSC3HttpInteface.repeatSession.put(ci.getUid(),
									lastSession);
						}

						MSC3HttpInteface.monitor.put(ci.getUid(), httpSession);
					}
				}

			}
		} catch (IllegalArgumentException e) {
			// Every credential-type handler shares this retry rule. When the count is already 3 or
			// more, next action becomes ACTION_EXIT. Otherwise the count goes up and the next
			// action is left as it was. Starting from 0, failures one to three raise it to 3, and
			// the fourth failure exits. NumberFormatException from the usage counters also lands
			// in this handler.
			if (ci.passwordretryCount >= 3)// 如果失败次数小于3次，返回服务器尝试返回信息，大于3次，断开用户连接
			{
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
			} else {
				ci.passwordretryCount++;
			}
			returnMsg.set_show_msg(true);
			returnMsg.set_isactionsucces(false);
			String msg = e.getMessage();
			// In every branch the text shown is the exception's own message.
			if (isMkey && StringUtils.isNotEmpty(msg)) {
				returnMsg.set_msg(msg);
			} else if(msg.indexOf(MipUi.get("miplib_USRCommandNode_31"))>-1){//数据请求次数超过限额，请联系管理员
				returnMsg.set_msg(msg);
			} else {
				returnMsg.set_msg(e.getMessage());
			}
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
		} catch (InvalidUsernamePasswordException e) {
			// The handlers below repeat the same retry rule and reply send, and differ only in the
			// message key they show.
			if (ci.passwordretryCount >= 3)// 如果失败次数小于3次，返回服务器尝试返回信息，大于3次，断开用户连接
			{
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
			} else {
				ci.passwordretryCount++;
			}
			returnMsg.set_show_msg(true);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_32"));// 用户名或密码不对
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
		} catch (DaoException e) {
			if (ci.passwordretryCount >= 3)// 如果失败次数小于3次，返回服务器尝试返回信息，大于3次，断开用户连接
			{
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
			} else {
				ci.passwordretryCount++;
			}
			returnMsg.set_show_msg(true);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_33"));// 登陆信息无法获取,请联系管理员
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
		} catch (UserIsNotMIPUserException e) {
			if (ci.passwordretryCount >= 3)// 如果失败次数小于3次，返回服务器尝试返回信息，大于3次，断开用户连接
			{
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
			} else {
				ci.passwordretryCount++;
			}
			returnMsg.set_show_msg(true);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_34"));// 用户无邮件服务
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
		} catch (HttpException e) {
			if (ci.passwordretryCount >= 3)// 如果失败次数小于3次，返回服务器尝试返回信息，大于3次，断开用户连接
			{
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
			} else {
				ci.passwordretryCount++;
			}
			returnMsg.set_show_msg(true);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_35"));// Http请求错误
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
		} catch (DocumentException e) {
			if (ci.passwordretryCount >= 3)// 如果失败次数小于3次，返回服务器尝试返回信息，大于3次，断开用户连接
			{
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
			} else {
				ci.passwordretryCount++;
			}
			returnMsg.set_show_msg(true);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_36"));// 无法处理获取到的信息
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
		} catch (IOException e) {
			if (ci.passwordretryCount >= 3)// 如果失败次数小于3次，返回服务器尝试返回信息，大于3次，断开用户连接
			{
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
			} else {
				ci.passwordretryCount++;
			}
			returnMsg.set_show_msg(true);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_37"));// IO读取错误
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
		} catch (SSOException e) {
			if (ci.passwordretryCount >= 3)// 如果失败次数小于3次，返回服务器尝试返回信息，大于3次，断开用户连接
			{
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
			} else {
				ci.passwordretryCount++;
			}
			returnMsg.set_show_msg(true);
			returnMsg.set_isactionsucces(false);
			// An SSOException that has a message shows the configuration error text followed by
			// that detail. Without a message it shows the plain configuration error.
			String msg = e.getMessage();
			if (StringUtils.isNotEmpty(msg)) {
				returnMsg.set_msg(new StringBuilder(MipUi
						.get("miplib_USRCommandNode_38"))// 配置文件不正确，请联系管理员, 详细信息:
						.append(msg).toString());
			} else {
				returnMsg
						.set_msg(MipUi.get("miplib_USRCommandNode_39"));// 配置文件不正确，请联系管理员
			}
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
		} catch (InvalidEnterpriseConfigException e) {
			if (ci.passwordretryCount >= 3)// 如果失败次数小于3次，返回服务器尝试返回信息，大于3次，断开用户连接
			{
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
			} else {
				ci.passwordretryCount++;
			}
			returnMsg.set_show_msg(true);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_40"));// 没有对用户进行正确配置。请联系管理员
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
		} catch (ObjectNotFoundException e) {
			if (ci.passwordretryCount >= 3)// 如果失败次数小于3次，返回服务器尝试返回信息，大于3次，断开用户连接
			{
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
			} else {
				ci.passwordretryCount++;
			}
			returnMsg.set_show_msg(true);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_41"));// 找不到该用户
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
		} catch (LdapException e) {
			if (ci.passwordretryCount >= 3)// 如果失败次数小于3次，返回服务器尝试返回信息，大于3次，断开用户连接
			{
				returnMsg.set_next_action(returnMsg.ACTION_EXIT);
			} else {
				ci.passwordretryCount++;
			}
			returnMsg.set_show_msg(true);
			returnMsg.set_isactionsucces(false);
			returnMsg.set_msg(MipUi.get("miplib_USRCommandNode_42"));// 从目录服务器读取用户信息时发生错误
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo);
		} catch (UserAlreadyExistException e) {
			// This handler and the crypto handlers after it send no reply. Execution continues to
			// the cleanup below.
			returnMsg.set_msg(e.getMessage());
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
		}
		// 判断是否有已存在tmp,wwwroot下存在目录
		if (ci != null && ci.getUid() != null && ci.getUid().length() > 0) {
			// Runs after a success or after any catch handler, but never after an early return. It
			// clears installdir/tmp/<uid>/ and WWWROOT/tmp/<uid> for the user, so with installdir
			// "/srv/mip" and uid "u1" the first path is "/srv/mip/tmp/u1/".
			String strPath = ServerConfig.installdir + File.separatorChar
					+ "tmp" + File.separatorChar + ci.getUid()
					+ File.separatorChar;
			String viewlocal = ServerConfig.WWWROOT + File.separatorChar
					+ "tmp" + File.separatorChar + ci.getUid();
			HadoopUtils.clearLocalAndHadoopAndDpsFiles(strPath);
			HadoopUtils.clearLocalAndHadoopAndDpsFiles(viewlocal);
			// On Windows an external MipService_DeleteCOM command is also started with the tmp
			// path. A failure to start it is ignored and nothing waits for it to finish.
			if (SystemUtils.isWindowsSystem()) {
				String[] cmd = new String[] { "MipService_DeleteCOM", strPath };
				try {
					Runtime.getRuntime().exec(cmd);
				} catch (IOException e) {

				}
			}
		}
		// 添加屏幕密度信息
		String size = dp.getContentString("screensize");
		// screensize is read as width*height. The asterisk is escaped because split takes a
		// regular expression. "480*800" stores width 480 and height 800.
		if (size != null && !"".equals(size)) {
			String[] arr_size = size.split("\\*");
			if (arr_size.length == 2) {
				// An empty side defaults to 200, so "*800" gives width 200. "480*" splits to one
				// element, because split drops trailing empty strings, and then nothing is stored.
				if (arr_size[0] == null || "".equals(arr_size[0])) {
					arr_size[0] = "200";
				}
				if (arr_size[1] == null || "".equals(arr_size[1])) {
					arr_size[1] = "200";
				}
				float screenHeight = 200f;
				float screenWidth = 200f;
				screenHeight = Float.parseFloat(arr_size[1]);
				screenWidth = Float.parseFloat(arr_size[0]);

				ci.getAttributes().put("screenWidth", screenWidth);
				ci.getAttributes().put("screenHeight", screenHeight);
				arr_size = null;
			}
		}
		// sessionSync runs last, after ci has been fully updated, unless an early return ended
		// execute first.
		sessionSync(session);

	}

	/**
	 * Queues a reminder to bind a phone number for the user on this connection. It does nothing
	 * when the user cannot be found by ci's uid or already has a mobile number.
	 */
	public void pushUnBindPhone() {
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");

      MipSysuserServiceImpl mipSysuserServiceImpl=(MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
      MipSysuser mipSysuser=mipSysuserServiceImpl.findUserById(ci.getUid());
      if(mipSysuser!=null)
      {
      String mobile=mipSysuser.getMobile();
      if(!StringUtils.isEmpty(mobile))
      {
    	  return;
      }else
      {
      // The reminder is stored as an unread, remind-flagged message of type 8 addressed to the
      // uid, with ci's enterprise code as its enterprise id.
      MipMsg msg = new MipMsg();
      msg.setAppid(ci.getAppid());
      msg.setIsremind(true);
		msg.setIsread(false);
		msg.setMsgto(ci.getUid());
		msg.setUsername(ci.getUsername());
		msg.setMsgtype(8);
		msg.setMsgfrom("00000000000000000000000000000000");
		MSCPushObject msc2Push = new MSCPushObject(17, 8, "a", "b");
		// The client runs this script when the notice is answered; only event code 1 opens the
		// tobindphone window.
		String nextAction = "if (eventCode == 1) {application.getActiveWindow().showWindow('?action=tobindphone');}";
		msc2Push.set_next_action(nextAction);

		msc2Push.set_msg(MipUi.get("miplib_BindPhoneCommandNode_1"));
		msc2Push.set_show_msg(true);
		
		try {
			// The push object is serialized and stored as UTF-8 text in the message content. Its
			// content type is copied alongside, so the push layer can deliver it later as
			// emn-push.
			msg.setMscContent(new String(msc2Push.out(), "utf-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		msg.setPushtype("emn-push");
		msg.setEnterpriseid(ci.getEnterpriseCode());
		msg.setContenttype(msc2Push.getContentType());
		
		MipMsgServiceImpl mipMsgServiceImpl=(MipMsgServiceImpl)ServerConfig.beanFacotry.getBean("mipMsgServiceImpl");
		try {
			// Save failures are only printed; login has already succeeded and is not affected.
			mipMsgServiceImpl.Save(msg);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
      
      }
      }
	}
	/**
	 * Passes an MDP redirect element, charset, cookies and user context to a SpiderUtil class
	 * loaded by name.
	 */
	private void HandleRedirect(ClientInfo ci, Element elemMsc,
			String charset, HashMap<String, List<Cookie>> cookies, String uid,
			String outputtype, Element elemUserDefined, int i,String currentMdpConfigPath) {

		// Outside MKEY mode no redirect is made at all.
		if (isMkey==false) {
			return;
		}
		// This replaces only the local parameter, so a caller that passed null keeps its null.
		if (cookies == null) {
			cookies = new HashMap<String, List<Cookie>>();
		}
		Class c = null;
		Method mHandleRedirect = null;
		try {
			// v2 server mode uses the mdpx SpiderUtil and also passes the HTTPSTATE map from ci,
			// which may be null. Other modes use the mdp SpiderUtil with one fewer argument. Both
			// are static calls, so the target passed to invoke is ignored.
			if ("v2".equalsIgnoreCase(ServerConfig.serverMode)) {
				HashMap<String, HttpState> httpState = null;
				if (ci.getAttributes().get("HTTPSTATE") != null) {
					httpState = (HashMap<String, HttpState>) ci.getAttributes()
							.get("HTTPSTATE");
				}
				c = Class.forName("com.calvolia.mip.plugin.mdpx.util.SpiderUtil");
				mHandleRedirect = c.getMethod("HandleRedirect", new Class[] {
						Element.class, String.class, HashMap.class,
						HashMap.class, String.class, String.class,
						Element.class, int.class,String.class });
				mHandleRedirect.invoke(c, new Object[] { elemMsc, charset,
						cookies, httpState, ci.getUid(), outputtype,
						elemUserDefined, 0 ,currentMdpConfigPath });
			} else {
				c = Class.forName("com.calvolia.mip.plugin.mdp.util.SpiderUtil");
				mHandleRedirect = c.getMethod("HandleRedirect", new Class[] {
						Element.class, String.class, HashMap.class,
						String.class, String.class, Element.class, int.class,String.class });
				mHandleRedirect.invoke(c, new Object[] { elemMsc, charset,
						cookies, ci.getUid(), outputtype, elemUserDefined, 0 ,currentMdpConfigPath});
			}		
		} catch (ClassNotFoundException e) {
			// Any reflection failure is only printed, so a missing MDP plugin leaves the login
			// running without a redirect.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}


}
