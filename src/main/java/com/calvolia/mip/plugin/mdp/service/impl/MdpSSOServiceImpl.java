/*
 * Signs a mobile user in to a configured business system and returns the outcome as an mdp XML
 * document. The overloads all lead to the HashMap version. In v2 mode it hands off to the mdpx
 * implementation. Otherwise it looks up the user for ids, finds the request configured for the app
 * and system, runs it through BsSpider, and retries through SpiderUtil.HandleRedirect when a
 * message page comes back. It then wraps the result with a return code, the encoding and any
 * user-defined parameters. The spider's cookies are stored in the ClientInfo attribute bscookie,
 * so later calls reuse the session.
 */
package com.calvolia.mip.plugin.mdp.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.plugin.mdp.bs.BsSpider;
import com.calvolia.mip.plugin.mdp.schedule.Web;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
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
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.Base64;

public class MdpSSOServiceImpl {
	public static final Logger log = Logger.getLogger(MdpSSOServiceImpl.class);
	// 声明xml解析需要的变量
	private static XStream stream = new XStream();
	/**
	 * 企业版调用方法
	 * @param username
	 * @param password
	 * @param enterpriseCode
	 * @param sysid
	 * @return
	 */
	public static Document MdpSSO(String username , String password , String enterpriseCode, String sysid) {
		// Passes null imsi and imei, which reach the parameter map as keys with null values.
		return MdpSSO(username, password, enterpriseCode, sysid, null,null);
	}
	/**
	 * 专业版调用方法，额外添加imsi和imei
	 * @param username
	 * @param password
	 * @param enterpriseCode
	 * @param sysid
	 * @param imsi
	 * @param imei
	 * @return
	 */
	public static Document MdpSSO(String username,String password,String enterpriseCode, String sysid, String imsi, String imei){
		// A new mutable map is built here because the main overload writes username and password
		// into the map it receives.
		HashMap<String,Object> hm = new HashMap<String,Object>();
		hm.put("imsi", imsi);
		hm.put("imei", imei);
		return MdpSSO(username,password,enterpriseCode,sysid,hm);
	}
	/**
	 * 标准入口方法
	 * @param username
	 * @param password
	 * @param enterpriseCode
	 * @param sysid
	 * @param hmParams
	 * @return org.dom4j.Document对象
	 */
	public static Document MdpSSO(String username , String password , String enterpriseCode, String sysid, HashMap<String, Object> hmParams) {
		if("v2".equalsIgnoreCase(ServerConfig.serverMode)){
			return com.calvolia.mip.plugin.mdpx.service.impl.MdpSSOServiceImpl.MdpSSO(username, password, enterpriseCode, sysid, hmParams);
		}
		// The credentials go into the caller's map so ReplaceLoginParameter can fill the
		// placeholders in the request url and params; the map must be non-null and writable.
		hmParams.put("username", username);
		hmParams.put("password", password);
		// The output type defaults to MSC unless the caller sets outputType; it is passed both to
		// the spider and to HandleRedirect.
		String outputType = "MSC";
		if (hmParams.get("outputType")!=null) {
			outputType = (String)hmParams.get("outputType");
		}
		// 获取请求参数中的ClientInfo 
		ClientInfo ci  = null;
		if (hmParams.get("clientinfo")!=null) {
			ci = (ClientInfo)hmParams.get("clientinfo");
		}
		// 从ci中获取登陆过后的cookie
		HashMap<String, List<Cookie>> cookie = null;
		// Cookies saved by an earlier call for this client are reused; the attribute is expected
		// to hold the map that this method stores at its end.
		if (ci != null && ci.getAttributes().get("bscookie")!=null) {
			cookie = (HashMap<String, List<Cookie>> )ci.getAttributes().get("bscookie");
		}
		
		String enterpriseid = null;
		// userid stays empty and enterpriseid null unless a user matching the username and
		// enterprise code passes the password check below; the login request is made either way.
		String userid = "";
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		try {
				List<MipSysuser> listUser = mipSysuserServiceImpl.findMipSysuserListByUsernameAndEnterpriseCode(username, enterpriseCode);
				if (listUser != null && listUser.size() > 0) {
					// Only the first matching user is checked.
					MipSysuser user = listUser.get(0);
					boolean isValidate = false;
					// md5
					String md5Password = "";
					try {
						// One accepted stored form is the Base64 of the MD5 digest of the UTF-8
						// password; if the digest fails, md5Password stays empty.
						MessageDigest md5C = MessageDigest.getInstance("MD5");
						Base64.Encoder base64 = Base64.getEncoder();
						md5Password = base64.encodeToString(md5C.digest(password
								.getBytes("utf-8")));
					} catch (NoSuchAlgorithmException e) {
					} catch (UnsupportedEncodingException e) {
					}
					if (md5Password.equals(user.getPassword())) {
						isValidate = true;
					}
					if (!isValidate) {
						// Otherwise the stored value is compared with the Base64 of the password
						// encrypted by AESCrypto, where the password bytes use the platform
						// default charset.
						String AESPassword = "";
						try {
							AESPassword = Base64Helper.base64Encode(AESCrypto
									.encrypt("AES_KEY_16_BYTES".getBytes(),
											password.getBytes()));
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
						if (AESPassword.equals(user.getPassword())) {
							isValidate = true;
						}
					}
					if (isValidate) {
						userid = user.getId();
						enterpriseid = user.getEnterpriseid();
					}

				}
				
			
		}  catch (DaoException e1) {
			e1.printStackTrace();
		}



		log.debug(LocaleUtils.mdp_Resources_64);
		// 如果hmParams的 appid是 List类型或者是ArrayList类型,appid进行转换成字符串
		String appid = "";
		
		Object objAppid = hmParams.get("appid");
		// appid may arrive as a list whose first element is a byte array, as a String, or as a
		// byte array; any other type leaves it empty. The list branch decodes with the default
		// charset, the byte array branch with UTF-8.
		if (objAppid instanceof List<?> || objAppid instanceof ArrayList<?>) {
			List<Object> list = (List) hmParams.get("appid");
			if (list != null && list.size() > 0) {
				appid = new String((byte[])list.get(0));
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

		// 创建log4j所需的Path
		String currentMdpConfigPath = "";
		String logFileName = "";
			// In cloud mode with an app id the config folder belongs to the app,
			// installdir/ec/<appid>/mdp, and a daily log file named from today's date sits in its
			// logs folder. Otherwise the shared installdir/mdp folder is used and logFileName
			// stays empty.
			if (StringUtils.isNotEmpty(appid)&& DhServerNameUtils.isCloud) {
			currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "ec" + File.separatorChar + appid + File.separatorChar + "mdp" ;
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
			logFileName = currentMdpConfigPath + File.separatorChar + "logs" + File.separatorChar + "MKey3G_LOG_"
			+ sdfDate.format(new Date()) 
			+ ".log";
		} else {
			currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "mdp";
		}
		// A null result or an empty url skips the login and produces return code 0.
		Web web = SpiderUtil.getMdpRequest(appid ,sysid, enterpriseCode, currentMdpConfigPath);
		
		
		Element elemUserDefined = null;
		
		//定一个默认的返回值
		String strReturn = "<mdp type='sso'><return>0</return><encoding></encoding><msc/><cookies/><userdefined/></mdp>";
		if (web != null && web.getUrl() != null && !web.getUrl().equals("")) {
			String url = SpiderUtil.ReplaceLoginParameter(web.getUrl(), hmParams);
			String params = SpiderUtil.ReplaceLoginParameter(web.getParams(), hmParams);
			try {
				BsSpider spider = new BsSpider(url, params, web.getMethod(),web.getEncoding(), cookie, null,null, currentMdpConfigPath);
				spider.setLogFileName(logFileName);
				spider.setOutputType(outputType);
				spider.setUserid(userid);
				spider.setAppid(appid);
				spider.setUsername(username);
				spider.setPassword(password);
				spider.setEnterpriseCode(enterpriseCode);
				spider.setBranchId(enterpriseid);
				
				// Transfer performs the request; cookies and user-defined parameters are read
				// after it and before destory releases the spider.
				Document doc = spider.Transfer();
				
				
				cookie = (HashMap<String, List<Cookie>>) spider.getCookie();
				elemUserDefined = spider.getUserDefinedParams();
				
				spider.destory();
				
				enterpriseid = null;
				boolean loginStatus  =false ;
				//判断返回的标签类型为正常返回类型msc
				loginStatus = SpiderUtil.isLogin(doc.getRootElement());
				//判断是否为异常返回类型,判断是否存在缓存的url需要进行转发
				if (!loginStatus) {
					// A servermsg or returnmsg root means the site answered with a message page.
					// HandleRedirect follows it with the same cookies, and doc is replaced only if
					// that second result counts as logged in.
					String type = doc.getRootElement().attributeValue("type");
					if(type != null && (type.equals("servermsg") || type.equals("returnmsg"))){
						Document docReturn = SpiderUtil.HandleRedirect(doc.getRootElement(), web.getEncoding(), cookie, userid,outputType,elemUserDefined,currentMdpConfigPath);
						
						loginStatus = SpiderUtil.isLogin(docReturn.getRootElement()); 
						if (loginStatus) {
							doc = null;
							doc = docReturn;
						}
					}
				}
				
				if(loginStatus){
					log.debug(LocaleUtils.mdp_Resources_65);
					 // On success the whole returned root and the request encoding are embedded;
					 // the cookies element stays empty.
					 strReturn = "<mdp type='sso'><return>1</return><encoding>"+web.getEncoding()+"</encoding>"+(doc.getRootElement().asXML())+"<cookies/><userdefined/></mdp>";			
				}else{
					log.debug(LocaleUtils.mdp_Resources_66);
					strReturn = "<mdp type='sso'><return>0</return><cookies/><userdefined/></mdp>";
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			log.debug(LocaleUtils.mdp_Resources_67);
			strReturn = "<mdp type='sso'><return>0</return><msc/><cookies/><userdefined/></mdp>";
		}
		
		
		//常规部分
		if (cookie != null && ci != null) {
			log.debug("保存cookies到ci");
			ci.getAttributes().put("bscookie", cookie);
		}
		//用户自定义参数部分
		if (elemUserDefined != null) {
			// Every reply template contains the userdefined placeholder, so the spider's element
			// replaces it on all branches.
			strReturn = strReturn.replace("<userdefined/>", elemUserDefined.asXML());
		}
		log.debug("MDP SSO ReturnXml---------------------------------------------");
		log.debug(strReturn);
		Document doc = null;
		try {
			// If the final text does not parse, the error is printed and null is returned.
			doc  = DocumentHelper.parseText(strReturn);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}

}
