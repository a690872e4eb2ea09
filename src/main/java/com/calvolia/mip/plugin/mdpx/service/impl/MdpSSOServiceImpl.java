/*
 * Performs single sign-on into a configured client system and reports the result as an <mdp
 * type='sso'> document. The overloads all funnel into the HashMap form, which checks the user
 * against the database, resolves the appid and config directory, then runs a BsSpider login
 * request using cookies, HTTP state and the credentials provider taken from the ClientInfo
 * attributes. If the first response is not a login but is of type servermsg or returnmsg, a
 * redirect is followed. The updated session state is written back to the ClientInfo, and the reply
 * carries return 1 or 0.
 */
package com.calvolia.mip.plugin.mdpx.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdpx.bs.BsSpider;
import com.calvolia.mip.plugin.mdpx.bs.DefaultCredentialsProvider;
import com.calvolia.mip.plugin.mdpx.bs.object.HttpSource;
import com.calvolia.mip.plugin.mdpx.util.NameValuePair;
import com.calvolia.mip.plugin.mdpx.util.SpiderUtil;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.util.DhServerNameUtils;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.Base64;

public class MdpSSOServiceImpl{
	
	public final static Logger log = Logger.getLogger(MdpSSOServiceImpl.class);

	private static XStream stream = new XStream();

	/**
	 * Delegates with null imsi and imei.
	 */
	public static Document MdpSSO(String username, String password, String enterpriseCode,String sysid) {
		return MdpSSO(username, password, enterpriseCode,sysid,null,null);
	}

	/**
	 * Builds a fresh map so the main overload can add its own keys without touching any
	 * caller-owned map.
	 */
	public static Document MdpSSO(String username, String password, String enterpriseCode,String sysid,String imsi,String imei) {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("imsi", imsi);
		hm.put("imei", imei);
		return MdpSSO(username, password, enterpriseCode, sysid, hm);

	}

	/**
	 * 
	 * @param username:
	 *            用户名称
	 * @param password:
	 *            用户密码
	 */
	public static Document MdpSSO(String username, String password, String enterpriseCode,String sysid,
			HashMap<String, Object> hmParams) {
		// The caller's map is modified here. The map, now holding username and password, is later
		// given to ReplaceLoginParameter for both the URL and the parameters.
		hmParams.put("username", username);
		hmParams.put("password", password);
		// Output type defaults to "MSC" unless the map holds an "outputType" String.
		String outputType = "MSC";
		if(hmParams.get("outputType")!=null){
			outputType = (String)hmParams.get("outputType");
		}
		ClientInfo ci = null;
		// A missing "clientinfo" entry is allowed, but then no cookies, HTTP state or credentials
		// provider are read or saved.
		if(hmParams.get("clientinfo")!=null){
			ci = (ClientInfo)hmParams.get("clientinfo");
		}
		if (ci == null) {
			log.debug("ERROR: CI = null");
		}
		HashMap<String, List<Cookie>> cookie = null;
		DefaultCredentialsProvider credentialsProvider = null;
		HashMap<String, HttpState> httpState = null;
		// 获取cookies
		if (ci != null) {
			// Each attribute is read only if present. Missing ones stay null and are passed to
			// BsSpider as null.
			if (ci.getAttributes().get("bscookie") != null) {
				cookie = (HashMap<String, List<Cookie>>) ci.getAttributes().get(
						"bscookie");
			}
			if (ci.getAttributes().get("CREDENTIALSPROVIDER") != null) {
				credentialsProvider = (DefaultCredentialsProvider) ci
						.getAttributes().get("CREDENTIALSPROVIDER");
			}
			if (ci.getAttributes().get("HTTPSTATE") != null) {
				httpState = (HashMap<String, HttpState>) ci.getAttributes().get(
						"HTTPSTATE");
			}

		}
		String enterpriseid = null;
		String userid = "";
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		try {
			// Only the first user returned for the username and enterprise code is checked.
			List<MipSysuser> listUser = mipSysuserServiceImpl.findMipSysuserListByUsernameAndEnterpriseCode(username, enterpriseCode);
			if(listUser!=null&&listUser.size()>0){
				MipSysuser user = listUser.get(0);
				boolean isValidate = false;
				//密码MD5加密
				MessageDigest md5C;
				String md5Password = "";
				// The stored password may be the Base64 of the MD5 digest of the UTF-8 password,
				// or the Base64 of its AES encryption. The MD5 form is tried first and the AES
				// form only if it fails.
				try {
					md5C = MessageDigest.getInstance("MD5");
					Base64.Encoder base64 = Base64.getEncoder();
					md5Password = base64.encodeToString(md5C.digest(password.getBytes("utf-8")));
				} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {}
				if(md5Password.equals(user.getPassword())){
					isValidate = true;
				}
				if(!isValidate){
					//密码AES加密
					String AESPassword = "";
					try {
						AESPassword = Base64Helper.base64Encode(AESCrypto.encrypt("com.calvolia.mdp.".getBytes(), password.getBytes()));
					} catch (InvalidKeyException e1) {
						e1.printStackTrace();
					} catch (NoSuchAlgorithmException e1) {
						e1.printStackTrace();
					} catch (NoSuchPaddingException e1) {
						e1.printStackTrace();
					} catch (IllegalBlockSizeException e1) {
						e1.printStackTrace();
					} catch (BadPaddingException e1) {
						e1.printStackTrace();
					}
					if(AESPassword.equals(user.getPassword())){
						isValidate = true;
					}
				} 
				// On success userid and enterpriseid come from the user record. Otherwise userid
				// stays empty and enterpriseid stays null, but the login request below still runs.
				if (isValidate) {
					userid = user.getId();
					enterpriseid = user.getEnterpriseid();
				}
			}
		} catch (DaoException e1) {
			e1.printStackTrace();
		}
		
		log.debug(LocaleUtils.mdp_Resources_64);
		String appid = "";
		Object objAppid = hmParams.get("appid");
		// appid may arrive as a List whose first element must be a byte[] (decoded with the
		// platform charset), as a String, or as a UTF-8 byte[]. Any other type leaves appid empty.
		if(objAppid instanceof ArrayList<?> || objAppid instanceof List<?>){
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) hmParams.get("appid");
			if (list != null && list.size() > 0) {
				appid = new String((byte[]) list.get(0));
			}
		}else if(objAppid instanceof String){
			appid = (String)objAppid;
		}else if(objAppid instanceof byte[]){
			byte[] bs = (byte[])objAppid;
			try {
				appid = new String(bs,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// With no validated user and a known client, userid becomes a label containing the remote
		// address. Without a client it stays empty.
		if( StringUtils.isEmpty(userid) ){
			if(ci!=null){
				userid = "未知用户："+ci.getRemoteAddress().toString();
			}
		}
		String currentMdpConfigPath = "";
		String logFileName = "";
		// In cloud mode with an appid, configuration comes from installdir/ec/<appid>/mdp, and a
		// log file named logs/MKey3G_LOG_<yyyy-MM-dd>.log under that directory is passed to the
		// spider. For example, installdir /opt/mip and appid a1 give /opt/mip/ec/a1/mdp.
		if(StringUtils.isNotEmpty(appid)&&DhServerNameUtils.isCloud){
			currentMdpConfigPath = ServerConfig.installdir+File.separatorChar+"ec"+File.separatorChar+appid+File.separatorChar+"mdp";
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
			logFileName = currentMdpConfigPath+File.separatorChar+"logs"+File.separatorChar+"MKey3G_LOG_"+sdfDate.format(new Date())+".log";
		}else{
			// Outside that case the shared installdir/mdp directory is used and logFileName stays
			// "".
			currentMdpConfigPath = ServerConfig.installdir+File.separatorChar+"mdp";
		}
		
		
		// 获取服务地址
		HttpSource httpSource = SpiderUtil.getMdpRequest(appid, sysid,
				enterpriseCode, currentMdpConfigPath);
		Element elemUserDefined = null;
		// This default reply, with return 0 and empty placeholders, is what remains if the spider
		// throws.
		String strReturn = "<mdp type='sso'><return>0</return><encoding></encoding><msc/><cookies/><CredentialsProvider/><userdefined/></mdp>";
		if (httpSource != null
				&& StringUtils.isNotEmpty(httpSource.getUrl())) {

			// 替换参数
			String url = SpiderUtil.ReplaceLoginParameter(httpSource.getUrl(),
					hmParams);
			List<NameValuePair> parameters = SpiderUtil
					.ReplaceLoginParameter(httpSource.getParameters(),
							hmParams);

			try {
				// The spider receives the session state read from the ClientInfo, so an earlier
				// login's cookies and HTTP state are reused.
				BsSpider spider = new BsSpider(url, parameters,
						httpSource.getMethod(), httpSource.getEncoding(),
						cookie, credentialsProvider, httpState, null,
						currentMdpConfigPath);
				spider.setLogFileName(logFileName);
				spider.setOutputType(outputType);
				spider.setUserid(userid);
				spider.setAppid(appid);
				spider.setUsername(username);
				spider.setPassword(password);
				spider.setEnterpriseCode(enterpriseCode);
				spider.setBranchId(enterpriseid);
				Document doc = spider.Transfer();

				// State is read back after Transfer so that updated cookies and HTTP state are
				// what get saved to the ClientInfo below.
				cookie = (HashMap<String, List<Cookie>>) spider.getCookie();
				credentialsProvider = spider.getCredentialsProvider();
				httpState = spider.getHttpState();
				elemUserDefined = spider.getUserDefinedParams();
				// Called only after every value needed from the spider has been read.
				spider.destory();
				enterpriseid = null;
				
				boolean loginStatus = false;
				loginStatus = SpiderUtil.isLogin(doc.getRootElement());
				if (!loginStatus) {
					// Only responses of type servermsg or returnmsg get a second attempt through
					// HandleRedirect, which uses the cookies and state just returned by the
					// spider.
					String type = doc.getRootElement().attributeValue("type");
					if (type != null
							&& (type.equals("servermsg") || type
									.equals("returnmsg"))) {
						Document docReturn = SpiderUtil.HandleRedirect(
								doc.getRootElement(), httpSource.getEncoding(),
								cookie, httpState, userid, outputType,
								elemUserDefined, currentMdpConfigPath);
						loginStatus = SpiderUtil.isLogin(docReturn
								.getRootElement());

						// The redirect result replaces the original document only when it shows a
						// login. Otherwise the failure reply is built.
						if (loginStatus) {
							doc = null;
							doc = docReturn;
						}
					}
				}
				if (loginStatus) {
					log.debug(LocaleUtils.mdp_Resources_65);
					// The spider's root element takes the place of the <msc/> placeholder, so the
					// success reply has no separate <msc/>.
					strReturn = "<mdp type='sso'><return>1</return><encoding>"
							+ httpSource.getEncoding()
							+ "</encoding>"
							+ doc.getRootElement().asXML()
							+ "<cookies/><CredentialsProvider/><userdefined/></mdp>";
				} else {
					log.debug(LocaleUtils.mdp_Resources_66);
					strReturn = "<mdp type='sso'><return>0</return><cookies/><CredentialsProvider/><userdefined/></mdp>";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			log.debug(LocaleUtils.mdp_Resources_67);
			strReturn = "<mdp type='sso'><return>0</return><msc/><cookies/><CredentialsProvider/><userdefined/></mdp>";
		}
		// Attributes are only ever overwritten, never cleared. A null value leaves whatever the
		// ClientInfo already held.
		if (cookie != null && ci != null) {
			log.debug("保存cookies到ci");
			ci.getAttributes().put("bscookie", cookie);
		}
		if (httpState != null && ci != null) {
			log.debug("保存httpState到ci");
			ci.getAttributes().put("HTTPSTATE", httpState);
		}
		if (credentialsProvider != null && ci != null) {
			log.debug("保存credentialsProvider到ci");
			ci.getAttributes().put("CREDENTIALSPROVIDER", credentialsProvider);
		}
		// Every reply variant contains <userdefined/>, so the spider's element can fill it whether
		// login succeeded or not.
		if (elemUserDefined != null) {
			strReturn = strReturn.replace("<userdefined/>",
					elemUserDefined.asXML());
		}
		log.debug("MDP SSO ReturnXml---------------------------------------------");
		log.debug(strReturn);
		Document doc = null;
		try {
			// If the assembled string is not well-formed XML, the method returns null.
			doc = DocumentHelper.parseText(strReturn);
		} catch (DocumentException e) {
			e.printStackTrace();
		}

		return doc;
	}

	

	

}
