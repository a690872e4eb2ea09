/*
 * Gives web handlers debug-gated logging, reversible string encryption and role checks. The
 * logging helpers write only when WebUtil._webDebug is set. Base64Encrypt and Base64Decrypt pair
 * AES under MDP_PWD_PRIVATE_KEY with Base64, so a string encrypted by one decrypts with the other.
 * The static checks read the integer in the session's "loginport" attribute and map it to roles,
 * with 0 as the fallback.
 */
package com.calvolia.mip.mkey.web;

import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.mkey.web.util.WebUtil;
import com.calvolia.mip.service.impl.MipClientAppServiceImpl;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.util.DhServerNameUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Services {
	
	/**
	 * Both cipher helpers use these raw bytes as the AES key. Changing it means this class can no
	 * longer decrypt earlier ciphertext.
	 */
	public static final String MDP_PWD_PRIVATE_KEY = "PLACEHOLDER_KEY_";
	
	private static Logger log = Logger.getLogger(Services.class);
	
	protected void debug(String _content) {
		if (WebUtil._webDebug)
			log.debug(_content);
	}

	protected void info(String _content) {
		if (WebUtil._webDebug)
			log.info(_content);
	}

	protected void error(String _content) {
		if (WebUtil._webDebug)
			log.error(_content);
	}

	protected String Base64Encrypt(String content) {
		try {
			// Key and content are turned into bytes with the platform default charset. Any cipher
			// exception yields null rather than a thrown exception.
			return Base64Helper.base64Encode(AESCrypto.encrypt(MDP_PWD_PRIVATE_KEY.getBytes(), content.getBytes() ));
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
		
		return null;
	}

	protected String Base64Decrypt(String content) {
		
		// An empty string returns null without decrypting, and a null content throws here.
		if(content.length() > 0){
			try {
				// The Base64-decoded bytes are decrypted, read as UTF-8 and trimmed of surrounding
				// whitespace.
				content = new String(AESCrypto.decrypt(MDP_PWD_PRIVATE_KEY.getBytes(), Base64Helper.base64Decode(content)), "utf-8").trim();
				return content.trim();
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
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		return null;
	}
	
	public static boolean isAdmin(HttpSession session) {
		// True for types 1, 2 and 3, so the fallback 0 from getAdminType is never an admin.
		return !isUser(getAdminType(session));
	}

	public static boolean isEnterpriseAdmin(HttpSession session) {
		int adminType = getAdminType(session);
		return isEnterpriseAdmin(adminType);
	}

	/**
	 * Title: validateApp  <br>
	 * Description: 验证应用APPID是否合法：企业管理员只能使用本企业应用列表中的应用，其余登录类型均视为合法 <br>
	 * @param appid
	 * @param enterpriseid
	 * @param adminType
	 * @return
	 */
	public static boolean validateApp(String appid, String enterpriseid, int adminType) {
		// Only type 1 is restricted; every other type passes without a lookup.
		if (isEnterpriseAdmin(adminType)) {
			boolean validateAppid = Boolean.FALSE;
			MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl)ServerConfig.beanFacotry.getBean("mipClientAppServiceImpl");
			// The list comes from the bean named mipClientAppServiceImpl, called with arguments 1
			// and 100. Only apps in the returned page are checked.
			HqlPage page = mipClientAppServiceImpl.getClientAppListPage(enterpriseid, 1, 100);
			if(page != null && page.getResult() != null && page.getTotalSize() > 0){
				@SuppressWarnings("unchecked")
				List<MipClientApp> list = (List<MipClientApp>) page.getResult();	
				if(list != null && list.size() > 0){
					for (MipClientApp app : list) {
						// Appids match ignoring case. A null appid matches nothing, so the check
						// fails.
						if(app.getAppid().equalsIgnoreCase(appid)){
							validateAppid = Boolean.TRUE;
							break;
						}	
					}
				}
			}
			
			return validateAppid;
			
		}else{//  二级管理员，用户权限均可查看所有应用列表
			return true;
		}
	}
	
	/**
	 * Title: getAdminType  <br>
	 * Description: 获取当前登录类型，如获取失败 则默认为 0 <br>
	 * @param session
	 * @return
	 */
	public static int getAdminType(HttpSession session) {
		if(session != null){
			// String.valueOf turns a missing attribute into "null". That passes the empty check
			// but fails parsing, so it also ends at 0 with a printed stack trace.
			String loginPort = String.valueOf(session.getAttribute("loginport")  ) ;
			if(StringUtils.isNotEmpty(loginPort)){
				int loginport = 0;
				try {
					loginport = Integer.parseInt(loginPort);
					return loginport ;
				}catch(Exception e){
					e.printStackTrace() ;
				}
				
			}
		}
		
		return 0 ;
	}
	
	/**
	 * Title: isUser  <br>
	 * Description: 判断当前登录用户是否为普通用户（登录类型不是 1、2、3） <br>
	 * @param userType
	 * @return
	 */
	public static boolean isUser(int userType){
		if(userType == 1 
			|| userType == 3
			|| userType == 2){
			return false ;
		}else{
			return true ;
		}
	}
	/**
	 * Title: isEnterpriseAdmin  <br>
	 * Description: 判断当前用户是否为企业管理员（一级管理员） <br>
	 * @param userType
	 * @return
	 */
	public static boolean isEnterpriseAdmin(int userType){
		if(userType == 1){
			return true ;
		}else{
			return false ;
		}
	}
	
	/**
	 * Title: isPlatformAdmin  <br>
	 * Description: 判断当前用户是否为平台管理员（二级管理员） <br>
	 * @param userType
	 * @return
	 */
	public static boolean isPlatformAdmin(int userType){
		// Type 2 counts as platform admin only when DhServerNameUtils.isCloud is set; otherwise
		// the result is false.
		if(DhServerNameUtils.isCloud && userType == 2){
			return true ;
		}else{
			return false ;
		}
	}
	
	
}
