/*
 * Authenticates web, client and WAP logins and manages system user records: creation, update,
 * deletion, password encoding and reset, per-branch sort order, and many DAO lookups and paged
 * searches. Persistence goes through the inherited managers such as mipSysuserManager,
 * mipBranchManager and mipUserLoginManager, and through sibling services set by the setters, so
 * those setters must run before a login or any app-scoped query. A login reads the client app's
 * bind XML and picks a path by loginType, account type and SSO type. It then checks the password
 * locally or calls an SSO service, checks device binding and writes a login record. Stored
 * passwords are Base64 text of either AES output or an MD5 digest. The AES key is the first 16
 * characters of the enterprise id or a fixed key literal, and the flags isMkey and
 * DhServerNameUtils.isCloud plus the enterprise login type choose which form is written.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.AppBindConfig;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipGroup;
import com.calvolia.mip.dataaccess.vo.MipSysUserExtend;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipSysuserExtention;
import com.calvolia.mip.dataaccess.vo.MipUserLogin;
import com.calvolia.mip.dataaccess.vo.MipUserOfApp;
import com.calvolia.mip.dataaccess.vo.MipUserRole;
import com.calvolia.mip.dataaccess.vo.SSOVerifyUserStruct;
import com.calvolia.mip.dataaccess.vo.UserExtend;
import com.calvolia.mip.ldap.LdapException;
import com.calvolia.mip.plugin.sections.vo.MipAppSections;
import com.calvolia.mip.plugin.sections.vo.MipSections;
import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.exception.IllegalOldPasswordException;
import com.calvolia.mip.service.exception.InvalidEnterpriseConfigException;
import com.calvolia.mip.service.exception.InvalidUsernamePasswordException;
import com.calvolia.mip.service.exception.ObjectNotFoundException;
import com.calvolia.mip.service.exception.RoleNotExistException;
import com.calvolia.mip.service.exception.RolePermissionNotExistException;
import com.calvolia.mip.service.exception.SSOException;
import com.calvolia.mip.service.exception.UserAlreadyExistException;
import com.calvolia.mip.service.exception.UserIsNotMIPUserException;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.ui.MipWebMoreUi;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.InterfaceUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.type.Type;
import org.springframework.beans.BeansException;
import org.springframework.orm.hibernate3.HibernateCallback;

public class MipSysuserServiceImpl extends BaseService {

	public static final Logger log = Logger.getLogger(MipSysuserServiceImpl.class);
	/**
	 * Shared XStream with the default XML driver. Only SearchUserByOPtion uses it, to read the
	 * enterprise's extension-field definitions; login builds its own DomDriver instance instead.
	 */
	private static XStream xstream = new XStream();
	/* 判断是否为mkey */
	private boolean isMkey = DhServerNameUtils.isMKEY;
	/**
	 * Set by setter injection. Login, getUserListByBranchidAndAppid and the app-scoped
	 * searchSysUser call it directly, so it must be set before those run.
	 */
	private MipClientAppServiceImpl mipClientAppServiceImpl;
	private MipSysuserExtentionServiceImpl mipSysuserExtentionServiceImpl;
	private MipUserOfAppServiceImpl mipUserOfAppServiceImpl;
	private SSOActionServiceImpl ssoActionServiceImpl;
	
	boolean hasMobileDiskPlugin = false;
	
	/**
	 * Login uses this injected reference for the remaining-count check in the standard and bs
	 * paths; the dhmi path fetches its own instance from the bean factory.
	 */
	public void setSsoActionServiceImpl(SSOActionServiceImpl ssoActionServiceImpl) {
		this.ssoActionServiceImpl = ssoActionServiceImpl;
	}

	public void setMipSysuserExtentionServiceImpl(
			MipSysuserExtentionServiceImpl mipSysuserExtentionServiceImpl) {
		this.mipSysuserExtentionServiceImpl = mipSysuserExtentionServiceImpl;
	}

	/**
	 * @param username
	 * @param password
	 * @return if successful returns a MipSysuser object either return cause an
	 *         exception.
	 */
	public MipSysuser login(String username, String password, String loginType)
			throws InvalidUsernamePasswordException,
			IllegalArgumentException, DaoException, UserIsNotMIPUserException,
			HttpException, DocumentException, IOException, SSOException,
			InvalidEnterpriseConfigException, ObjectNotFoundException,
			LdapException, UserAlreadyExistException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		// Delegates with no enterprise code and an empty client IP. The next overload then adds an
		// empty parameter map and an empty appid, so a non-WEB call made this way looks up the
		// client app by an empty appid.
		return this.login(username, password, null, loginType, "");
	}
	
	/**
	 * 添加用户登录信息
	 * @param user
	 */
	public void addUserLoginCount(MipSysuser user, String loginType){
		// Marks activity as now and raises the counter by one, e.g. a logincount of 4 becomes 5.
		// The save goes through updateMipSysuserDirect, which also stamps modifytime.
		user.setLastactivitytime(Calendar.getInstance());
		user.setLogincount(user.getLogincount() + 1);
		user.setLogintype(loginType);
		// Argument and DAO failures are dropped. The caller is not told that the count was not
		// saved, and the in-memory user still holds the new values.
		try {
			this.updateMipSysuserDirect(user);
		} catch (IllegalArgumentException e) {
		} catch (DaoException e) {
		}
	}
	/**
	 * login for client 
	 */
	public MipSysuser login(String username, String password, String enterprisecode, String loginType, String clientIp)
	throws InvalidUsernamePasswordException, IllegalArgumentException,
	DaoException, UserIsNotMIPUserException, HttpException,
	DocumentException, IOException, SSOException, LdapException,
	InvalidEnterpriseConfigException, ObjectNotFoundException,
	UserAlreadyExistException, InvalidKeyException, NoSuchAlgorithmException,
	NoSuchPaddingException, IllegalBlockSizeException,
	BadPaddingException {
		// With an empty map, the later reads of operatingsysuser_login, imei, imsi and mobile all
		// return null.
		HashMap<String, Object> hm = new HashMap<String, Object>();
        return login(username,password,enterprisecode, loginType, clientIp, hm, "");
	}
	
	
	/**
	 * 用户登录
	 * 
	 * @param username
	 * @param password
	 * @param hmParams 客户端传递的所有参数集合
	 * @param loginType CLIENT/WAP/WEB
	 * @return object of MipSysuser
	 * @throws InvalidUsernamePasswordException
	 * @throws IllegalArgumentException
	 * @throws DaoException
	 */
	public MipSysuser login(String username, String password, String enterprisecode, String loginType, String clientIp, HashMap<String, Object> hmParams, String appid)
			throws InvalidUsernamePasswordException, IllegalArgumentException,
			DaoException, UserIsNotMIPUserException, HttpException,
			DocumentException, IOException, SSOException, LdapException,
			InvalidEnterpriseConfigException, ObjectNotFoundException,
			UserAlreadyExistException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		log.debug("checkUsernamePassword() execute...");
		
		// sysid stays empty unless the username carries a '#' suffix. It is passed on to both SSO
		// calls below.
		String sysid = "";
		// A blank username or password fails before any lookup, with a localized message from
		// MipUi.
		if ( StringUtils.isEmpty(username) ) {
			log.debug("username is Empty");
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_1"));
		}
		if ( StringUtils.isEmpty(password) ) {
			log.debug("password is Empty");
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_2"));
		}

		if ( username.indexOf("#") > -1 ) {
			sysid = username.substring(username.lastIndexOf("#")+1);
			// String.replace removes every occurrence of '#' plus sysid, not only the trailing
			// one.
			username = username.replace("#" + sysid, "");
			if ( username.indexOf("#") > -1 ) {
				username = username.replace("#", "@");
			}
			if ( sysid.indexOf(".") > -1 ){
				username = username + "@" + sysid;
				sysid = "";
			}
		}
        
        // WEB logins skip the client app, the binding rules and SSO, and only check local
        // credentials through checkWebLogin.
        if ("WEB".equals(loginType))
        {
            return checkWebLogin(username, password, enterprisecode);
        }
		
		// Non-WEB logins must supply this key, because the iPhone test below calls toLowerCase on
		// its value.
		String operatingsysuser = (String) hmParams.get("operatingsysuser_login");
		log.debug("username:" + username);
		log.debug("sysid:" + sysid);
		log.debug("phonemodel:" + operatingsysuser);
		// Device identifiers and the phone number come only from the client's parameter map, and
		// each may be null. Whether a missing one matters depends on the binding flags and the
		// identification mode.
		String imei = (String)hmParams.get("imei");
		String imsi = (String)hmParams.get("imsi");
		String tel = (String)hmParams.get("mobile");
		MipBranch branchmdp = null;
		MipClientApp mipClientApp = null;
		MipSysuserExtention userExt = null;
		String enterpriseid = "";
		MipSysuser mipSysuser = null;

        boolean edauth = false;
		
		// The app must exist and its runable field must equal "0"; any other value rejects the
		// login before the bind configuration is read.
		mipClientApp = mipClientAppServiceImpl.getMipClientAppByAppid(appid);
		if (mipClientApp == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_125"));
		} else if (!mipClientApp.getRunable().equals("0")) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_126"));
		}
		// The app's bindconfig XML is mapped onto AppBindConfig through its XStream annotations.
		// The six flags read from it drive the force check below and every checkUSSBind call.
		String bindConfig = mipClientApp.getBindconfig();
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, AppBindConfig.class);
		AppBindConfig config = (AppBindConfig)xstream.fromXML(bindConfig);
		boolean enableBind = config.isEnableBind();
		boolean forceCheck = config.isEnableForceMode();
		boolean freeCheck = config.isEnableFreeMode();
		boolean autoCheck = config.isEnableAutoBind();
		boolean enableBindMobileDevice = config.isBindMobileDevice();
		boolean enableBindMobileCard = config.isBindMobileCard();
		// The enterprise id comes from the app, not from the user. The enterprise key used for
		// password checks and for syncing app membership is therefore the app's.
		enterpriseid = mipClientAppServiceImpl.getEnterpirseidByAppid(appid);
		if (StringUtils.isEmpty(enterpriseid)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_127"));
		}
		// The AES key is the first 16 characters of the enterprise id. The id must be at least 16
		// characters long, or substring throws StringIndexOutOfBoundsException.
		String scretKey = enterpriseid.substring(0, 16);
		// The branch whose primary key equals the enterprise id supplies the login code and
		// enterprise code. These feed the remaining-count checks and the dhmi SSO call; a missing
		// branch stops the login.
		branchmdp = mipBranchManager.getByPk(enterpriseid);
		if (branchmdp == null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_128"));
		// Any model string containing "iphone", in any letter case, counts as an iPhone client.
		// Such a client is exempt from the card check and from IMSI identification, and always
		// goes through the standard name lookup.
		boolean isIphone = operatingsysuser.toLowerCase().indexOf("iphone") > -1;

		if (loginType.equals("CLIENT") || loginType.equals("WAP")) {
			// Force mode applies only to CLIENT logins. An IMSI is required when card binding is
			// on (except on iPhone); otherwise an IMEI is required when device binding is on. Only
			// the first failing rule is reported.
			if (loginType.equals("CLIENT") && forceCheck) {
				if (!isIphone && enableBindMobileCard && StringUtils.isEmpty(imsi)) {
					throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_129"));
				} else if (enableBindMobileDevice && StringUtils.isEmpty(imei)) {
					throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_130"));
				}
			}

			// In cloud mode the user can be found by device identity before any password. IMSI
			// mode goes from IMSI to extension row to user in this enterprise; mobile mode goes
			// from phone number to user.
			if ( DhServerNameUtils.isCloud) {
				if (!isIphone && Constants.IDENTIFY_USER_MODE == Constants.IDENTIFY_USER_MODE_IMSI) {////根据imsi 识别用户
					// identifyUserByImsi throws when the IMSI, extension row, user or app
					// membership is missing. The two lookups after it fetch the extension and user
					// that the rest of the login works with.
					this.identifyUserByImsi(mipSysuser, userExt, mipClientApp, enterpriseid, imsi);
					userExt = mipSysuserExtentionServiceImpl.findMipSysuserExtentionByImsi(imsi);
					mipSysuser = this.findUserByIdAndEnterpriseid(userExt.getUserid(), enterpriseid);
				} else if (Constants.IDENTIFY_USER_MODE == Constants.IDENTIFY_USER_MODE_MOBILE) {//根据手机号识别用户
					// identifyUserByMobile does the checks; the user the login keeps is fetched
					// again on the next line with the same finder.
					this.identifyUserByMobile(mipSysuser, mipClientApp, enterpriseid, tel);
					mipSysuser = mipSysuserManager.findMipSysuserByMobileAndEnterpriseIDANDIscontact(tel, enterpriseid);
				}
			}
			// Only apps with account type auth_by_standard are authenticated locally here, and
			// they always return from inside this block. Other apps continue to the SSO branches
			// below, whatever the loginType.
			if ("auth_by_standard".equals(mipClientApp.getAccounttype())) {//只支持认证方式为标准方式的应用走以下流程
				/* 如果是iphone客户端直接走标准接口,不按选择的模式登陆 */
				if (isIphone || Constants.IDENTIFY_USER_MODE == Constants.IDENTIFY_USER_MODE_STANDARD) {//根据登录帐号登录
					// Standard mode finds the user by login name within the enterprise that
					// enterprisecode resolves to, and takes the first match. An unknown code or
					// name gives the same wrong-credentials message, and the user must also be a
					// member of this app.
					List<MipSysuser> listMipSysuser = this
							.findMipSysuserListByUsernameAndEnterpriseCode(
									username, enterprisecode);//根据登录用户与企业编码查询当前用户所有数据

					if (listMipSysuser != null && listMipSysuser.size() != 0) {
						mipSysuser = listMipSysuser.get(0);
					}
					if (mipSysuser == null)
						throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_131"));
					
					MipUserOfApp mipUserOfApp = mipUserOfAppServiceImpl.findMipUserOfAppByAppidAndUserid(mipSysuser.getId(), mipClientApp.getAppid());
					if (mipUserOfApp == null)
						throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_132"));
				}
				// checkPassword only compares passwords in modes other than IMSI and mobile. In
				// those two cloud modes the device identity, followed by the binding checks,
				// admits the user.
				checkPassword(mipSysuser, scretKey, password);
				// Binding runs only for a user who passed the password step. It is delegated with
				// the user id and any extension row found by IMSI; userExt is still null in the
				// other modes.
				this.checkUSSBind(enableBind, autoCheck, freeCheck, forceCheck,
						enableBindMobileCard, enableBindMobileDevice, imsi, imei,
						mipSysuser.getId(), operatingsysuser, userExt);
				
				//检查EDAuth用户数
				if (mipClientApp.getProducttype() == 11) {
					edauth = ssoActionServiceImpl.queryRestCount(tel, "", branchmdp.getLogincode(), branchmdp.getEnterprisecode(), mipClientApp.getSubscode());
					if (! edauth) {
						throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_133"));
					}
				}
				
				mipSysuser.setOperatingSysuser(operatingsysuser);
				/**
				 * 更新MIP_SYSUSER登录更新
				 */
				if (!"1".equals(mipClientApp.getAuthmethod())) {
					this.updateMipSysuserDirect(mipSysuser);
				}
				// Every successful login path writes one MipUserLogin row, keyed by the app's id
				// field and the loginType passed in.
				createUserLoginRecord(mipSysuser, mipClientApp, loginType);
				mipSysuser.setOperatingSysuser(operatingsysuser);
				return mipSysuser;
			}
		}

		// SSO types other than bs and dhmi fall through to the final return. That return gives
		// whatever mipSysuser holds: null, unless cloud identification above set it.
		if (mipClientApp.getSsotype().equals("bs")) {
			log.debug("bs login...........");
			// The external SSO answer is an XML document whose //return element must read "1". A
			// null document, a missing element or any other text counts as failure and ends in
			// InvalidUsernamePasswordException.
			Document docReturn = invokeBSSSO(username, password, enterprisecode, sysid, hmParams);
			boolean returnValue = false;
			if(docReturn != null){
			 Element elemReturn = (Element)docReturn.selectSingleNode("//return");
			 if(elemReturn != null){
			   returnValue = elemReturn.getText().equals("1");
			 }
			}
			// The remaining-count check runs only after the external SSO has accepted the
			// credentials.
			if (returnValue) {
				//检查EDAuth用户数
				if (mipClientApp.getProducttype() == 11) {
					edauth = ssoActionServiceImpl.queryRestCount(tel, "", branchmdp.getLogincode(), branchmdp.getEnterprisecode(), mipClientApp.getSubscode());
					if (! edauth) {
						throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_133"));
					}
				}
				log.debug("MDP BS SSO SUCCESSED!");
                List <MipSysuser> listUser=null;
				// Outside cloud mode checkMUOA maps the SSO account to a local user, and the SSO
				// document's root element is kept on the user as extverify.
				if (!DhServerNameUtils.isCloud){
					mipSysuser = mipUserOfAppServiceImpl.checkMUOA(mipClientApp, username, password, true);
					mipSysuser.setExtverify(docReturn.getRootElement());
					checkUSSBind(enableBind, autoCheck, freeCheck, forceCheck,
							enableBindMobileCard, enableBindMobileDevice, imsi, imei,
							mipSysuser.getId(), operatingsysuser, userExt);
					createUserLoginRecord(mipSysuser, mipClientApp, loginType);
					mipSysuser.setOperatingSysuser(operatingsysuser);
				}else{
					// In cloud mode the local user is found by phone number in mobile mode.
					// Otherwise a single-entry list is built from checkMUOA.
					if (Constants.IDENTIFY_USER_MODE == Constants.IDENTIFY_USER_MODE_MOBILE) {
						listUser = this.findMipSysuserListByTelAndEnterpriseId(tel, enterpriseid);
					}else{
						listUser = new ArrayList<MipSysuser>();
						listUser.add(mipUserOfAppServiceImpl.checkMUOA(mipClientApp, username, password, true));
					}
					// For product types other than 11, an existing local user who is a member of
					// the app is required. For type 11 a missing user is created on the spot and
					// the app membership is then synced.
					if (mipClientApp.getProducttype() != 11){
                        if (listUser != null&&listUser.size()>0){
                            mipSysuser=listUser.get(0);
                        }
						// With no match the user is still null here and the login is refused with
						// a localized message.
						if (mipSysuser == null)
							throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_134"));
						MipUserOfApp mipUserOfApp = mipUserOfAppServiceImpl.findMipUserOfAppByAppidAndUserid(mipSysuser.getId(), mipClientApp.getAppid());
						if (mipUserOfApp == null)
							throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_132"));
					} else {
	                    if (listUser != null&&!listUser.isEmpty()){
	                        mipSysuser=listUser.get(0);
	                    }else{
	                        // The new record sits in the enterprise's root branch, because
	                        // branchid is set to the enterprise id. It is enabled, marked as
	                        // working and as a mip user, typed CLIENT, and uses the login name as
	                        // its real name.
	                        mipSysuser=new MipSysuser();
	                        
	                        mipSysuser.setUsername(username);
	                        mipSysuser.setMobile(tel);
	                        mipSysuser.setEnable(true);
	                        mipSysuser.setIscontact(1);
	                        mipSysuser.setIsmipuser(true);
	                        mipSysuser.setTruename(username);
	                        mipSysuser.setBranchid(enterpriseid);
	                        mipSysuser.setEnterpriseid(enterpriseid);
	                        mipSysuser.setIswork(true);
	                        mipSysuser.setUsertype("CLIENT");
	                        Calendar now = Calendar.getInstance();
	                        mipSysuser.setCreatetime(now);
	                        mipSysuser.setLastactivitytime(now);
	                        mipSysuser.setMscVersion(3);

	                        // The user is saved before syncMipUserOfApp runs, so the membership
	                        // refers to a stored record.
	                        this.mipSysuserManager.create(mipSysuser);
	                    }
						// Membership for this app is synced with the login name, the plain
						// password and the enterprise key.
						mipUserOfAppServiceImpl.syncMipUserOfApp(mipClientApp, mipSysuser, username, password, scretKey);
					}
					// Binding, extverify and the login record follow in the same order as in the
					// non-cloud path.
					checkUSSBind(enableBind, autoCheck, freeCheck, forceCheck,
							enableBindMobileCard, enableBindMobileDevice, imsi, imei,
							mipSysuser.getId(), operatingsysuser, userExt);
					mipSysuser.setExtverify(docReturn.getRootElement());
					createUserLoginRecord(mipSysuser, mipClientApp, loginType);
					mipSysuser.setOperatingSysuser(operatingsysuser);
				}
			} else {
				log.debug("MDP BS SSO FAILED!");
				// Every failed bs answer ends here; nothing is written for the user.
				throw new InvalidUsernamePasswordException(MipUi.get("miplib_MipSysuserServiceImpl_8"));
			}
		} else if (mipClientApp.getSsotype().equals("dhmi")) {
			// dhmi logins return null unless StringUtils.endsWith(username, "/", 3) holds. A null
			// result is not an exception, so callers must treat it as a rejected login.
			if (!StringUtils.endsWith(username, "/", 3))
				return null;
			
			//试用、商用版，需由客户端传密码明文，组织机构的密钥加密后，与服务器保存的密码密文对比。
			String oldpwd = "";
			// For product type 11 the fixed trial password replaces the caller's password in the
			// SSO call, and the caller's value is kept in oldpwd.
			if (mipClientApp.getProducttype() == 11) {
				oldpwd = password;
				password = "00000000";//试用版密码固定为：00000000
			}
			
			// The SSO service is fetched from the bean factory here; this local variable shadows
			// the injected field for the rest of the branch.
			SSOActionServiceImpl ssoActionServiceImpl = (SSOActionServiceImpl) ServerConfig.beanFacotry.getBean("ssoActionServiceImpl");
			// ssoVerifyUser is called with the enterprise code of the app's branch, version string
			// 3.0, the parsed sysid and the full parameter map. Its result supplies the SSO user
			// id and the parameter element stored on the user.
			SSOVerifyUserStruct svu = ssoActionServiceImpl.ssoVerifyUser(username, password, branchmdp.getEnterprisecode(), "", 
					"3.0", sysid, hmParams, appid);
			// Here the remaining-count check depends on IDENTIFY_USER_MODE being 2, not on the
			// product type.
			if (Constants.IDENTIFY_USER_MODE == 2) {
				edauth = ssoActionServiceImpl.queryRestCount(tel, "", branchmdp.getLogincode(), branchmdp.getEnterprisecode(), mipClientApp.getSubscode());
				if (! edauth) {
					throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_133"));
				}
			}
			
			// Encryption failures are only printed and leave oldpwd as it was.
			try {
				oldpwd = Base64Helper.base64Encode((AESCrypto.encrypt(scretKey.getBytes(), oldpwd.getBytes()))); 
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
			// Outside cloud mode checkMUOA yields the local user. The SSO user id becomes ssoid
			// and the SSO parameter element becomes extverify.
			if (!DhServerNameUtils.isCloud){
				mipSysuser = mipUserOfAppServiceImpl.checkMUOA(mipClientApp,
						username, password, true);

				mipSysuser.setExtverify(svu.getParamlistElement());
				mipSysuser.setSsoid(svu.getUserid());
				checkUSSBind(enableBind, autoCheck, freeCheck, forceCheck,
						enableBindMobileCard, enableBindMobileDevice, imsi, imei,
						mipSysuser.getId(), operatingsysuser, userExt);

				createUserLoginRecord(mipSysuser, mipClientApp, loginType);
				mipSysuser.setOperatingSysuser(operatingsysuser);
			}else{
				List <MipSysuser>listUser=null;
				// In cloud mode a lookup by name, rather than by mobile, uses the login name plus
				// the branch's enterprise code.
				if (Constants.IDENTIFY_USER_MODE == Constants.IDENTIFY_USER_MODE_MOBILE) {
					listUser = this.findMipSysuserListByTelAndEnterpriseId(tel, enterpriseid);
				}else{
					listUser = this.findMipSysuserListByUsernameAndEnterpriseCode(username,branchmdp.getEnterprisecode());
				}
				// The same two cases as the bs branch: product type 11 may create the user and
				// sync membership, while any other type requires an existing member of the app.
				if (mipClientApp.getProducttype() != 11){
                    if (listUser != null&&listUser.size()>0){
                        mipSysuser=listUser.get(0);
                    }
					if (mipSysuser == null)
						throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_134"));
					
					MipUserOfApp mipUserOfApp = mipUserOfAppServiceImpl.findMipUserOfAppByAppidAndUserid(mipSysuser.getId(), mipClientApp.getAppid());
					if (mipUserOfApp == null)
						throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_132"));
				} else {
                    if (listUser != null&&!listUser.isEmpty()){
                        mipSysuser=listUser.get(0);
                    }else{
                        // Defaults match the user created in the bs branch: root branch, enabled,
                        // working, CLIENT type, and the login name as real name.
                        mipSysuser=new MipSysuser();

                        mipSysuser.setUsername(username);
                        mipSysuser.setMobile(tel);
                        mipSysuser.setEnable(true);
                        mipSysuser.setIscontact(1);
                        mipSysuser.setIsmipuser(true);
                        mipSysuser.setTruename(username);
                        mipSysuser.setBranchid(enterpriseid);
                        mipSysuser.setEnterpriseid(enterpriseid);
                        mipSysuser.setIswork(true);
                        mipSysuser.setUsertype("CLIENT");
                        Calendar now = Calendar.getInstance();
                        mipSysuser.setCreatetime(now);
                        mipSysuser.setLastactivitytime(now);
                        mipSysuser.setMscVersion(3);

                        this.mipSysuserManager.create(mipSysuser);
                    }
					// The password synced here is the fixed trial value when the product type is
					// 11, because password was replaced above.
					mipUserOfAppServiceImpl.syncMipUserOfApp(mipClientApp, mipSysuser, username, password, scretKey);
				}
				checkUSSBind(enableBind, autoCheck, freeCheck, forceCheck,
						enableBindMobileCard, enableBindMobileDevice, imsi, imei,
						mipSysuser.getId(), operatingsysuser, userExt);
				mipSysuser.setExtverify(svu.getParamlistElement());
				mipSysuser.setSsoid(svu.getUserid());
				createUserLoginRecord(mipSysuser, mipClientApp, loginType);
				mipSysuser.setOperatingSysuser(operatingsysuser);
			}
		}

		// Reached only after the bs or dhmi branches, or when no SSO type matched.
		return mipSysuser;
	}

	
	/**
	 * 添加用户
	 * 
	 * @param pMipSysuser
	 *            添加用户
	 * @throws DaoException
	 * @throws UserAlreadyExistException
	 */
	public void createMipSysuser(MipSysuser pMipSysuser, boolean isSendSmsNotice)
			throws DaoException, UserAlreadyExistException,
			IllegalArgumentException, InvalidUsernamePasswordException {
		// No data is written until every check below has passed; the order only decides which
		// message the caller sees first.
		if (pMipSysuser == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_56"));
		}

		// Records with iscontact 1 need a branch, a login name (unless ServerConfig.UseTruename is
		// set) and a password. Every record needs an enterprise, a real name and a mobile.
		if (pMipSysuser.getIscontact() == 1
				&& StringUtils.isBlank(pMipSysuser.getBranchid())) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_57"));
		}

		if (StringUtils.isBlank(pMipSysuser.getEnterpriseid())) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_58"));
		}

		if (pMipSysuser.getIscontact() == 1 && StringUtils.isBlank(pMipSysuser.getUsername())&&!ServerConfig.UseTruename) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_59"));
		}

		if (StringUtils.isBlank(pMipSysuser.getTruename())) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_60"));
		}

		// 联系人没有密码，所以不用验证
		if (pMipSysuser.getIscontact() == 1
				&& StringUtils.isBlank(pMipSysuser.getPassword())) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_62"));
		}

		if (StringUtils.isEmpty(pMipSysuser.getMobile())) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_61"));
		}

		// A mobile may appear only once per enterprise within each iscontact group: iscontact 1 is
		// checked with findSysUserbyTel and iscontact 0 with findContactBytel. The finder is
		// called a second time to put the existing holder's real name in the message.
		if (pMipSysuser.getIscontact() == 1
				&& mipSysuserManager.findSysUserbyTel(pMipSysuser.getMobile(),
						pMipSysuser.getEnterpriseid()) != null) {
			throw new UserAlreadyExistException(MipUi.get("miplib_MipSysuserServiceImpl_63") + pMipSysuser.getTruename() + MipUi.get("miplib_MipSysuserServiceImpl_64")
					+ mipSysuserManager.findSysUserbyTel(
							pMipSysuser.getMobile(),
							pMipSysuser.getEnterpriseid()).getTruename() + MipUi.get("miplib_MipSysuserServiceImpl_65"));
		}
		
		if (pMipSysuser.getIscontact() == 0
				&& mipSysuserManager.findContactBytel(pMipSysuser.getId(),
						pMipSysuser.getMobile(),
						pMipSysuser.getEnterpriseid()) != null) {
			throw new UserAlreadyExistException(MipUi.get("miplib_MipSysuserServiceImpl_66") + pMipSysuser.getTruename() + MipUi.get("miplib_MipSysuserServiceImpl_67") + mipSysuserManager
					.findContactBytel(pMipSysuser.getId(),
							pMipSysuser.getMobile(), 
							pMipSysuser.getEnterpriseid())
					.getTruename() + MipUi.get("miplib_MipSysuserServiceImpl_68"));
		}
		
		// Login names must be unique within the enterprise, whatever the iscontact value.
		if (null != mipSysuserManager.findMipSysuserByUserNameAndEnterpriseID(
				pMipSysuser.getUsername(), pMipSysuser.getEnterpriseid())) {
			throw new UserAlreadyExistException(MipUi.get("miplib_MipSysuserServiceImpl_69"));
		}
		// The enterprise configuration's login type. The value bs selects the fixed-key AES form
		// when neither cloud mode nor isMkey applies.
		String eltype=mipEnterpriseConfigManager.getMipEnterpriseLoginType();
		
		// Each path encodes the password at most once. Cloud mode always uses AES under the
		// enterprise key. Otherwise, not isMkey with login type bs uses the fixed key, and every
		// other case with a non-empty password uses the enterprise key. The password must be
		// non-null in all modes, because it is read directly.
		if (DhServerNameUtils.isCloud) {
			// 用密钥进行加密存放到后台数据库中.
			String secrtkey = pMipSysuser.getEnterpriseid().substring(0, 16);
			String passwd;
			try {
				// If encryption throws, the failure is printed and the password stays as given.
				passwd = Base64Helper.base64Encode(AESCrypto.encrypt(secrtkey.getBytes(), pMipSysuser.getPassword().getBytes()));
				pMipSysuser.setPassword(passwd);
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
		} else	{
		// Under isMkey, a non-blank SSO id already held by another user is rejected. No encoding
		// happens in this branch; the check after it does that.
		if (isMkey && StringUtils.isNotBlank(pMipSysuser.getSsoid())) {
			MipSysuser user = this.findMipSysuserBySSOID(pMipSysuser.getSsoid());
			if (user != null && !user.getId().equals(pMipSysuser.getId()))
				throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_70"));
		} else if(!isMkey&&!pMipSysuser.getPassword().equals("")&&eltype.equals("bs")){
			String passwd;
			try {
			    //兼容mdp中认证方式的问题
				passwd = Base64Helper.base64Encode(AESCrypto.encrypt("com.calvolia.mdp.".getBytes(), pMipSysuser.getPassword().getBytes()));
				pMipSysuser.setPassword(passwd);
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
		}
		// Reached after the branch above. Under isMkey, or with a login type other than bs, a
		// non-empty password is encrypted with the enterprise key.
		if (!pMipSysuser.getPassword().equals("")&&(isMkey||(!isMkey&&!eltype.equals("bs")))){
			String secrtkey = pMipSysuser.getEnterpriseid().substring(0, 16);
			String passwd;
			try {
				passwd = Base64Helper.base64Encode(AESCrypto.encrypt(secrtkey.getBytes(), pMipSysuser.getPassword().getBytes()));
				pMipSysuser.setPassword(passwd);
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
		}}
		// The create, last-activity and modify times share one Calendar instance set to now.
		Calendar now = Calendar.getInstance();
		now.setTime(new java.util.Date());
		pMipSysuser.setCreatetime(now);
		pMipSysuser.setLastactivitytime(now);
		pMipSysuser.setModifytime(now);

		// New users go after the branch's current highest order, e.g. a highest order of 14 gives
		// 15. An empty branch or a null maximum starts at 10.
		List maxMipSysuserOrders = mipSysuserManager
				.findMaxOrdersByBranchID(pMipSysuser.getBranchid());
		if (maxMipSysuserOrders.size() > 0
				&& maxMipSysuserOrders.get(0) != null) {
			pMipSysuser.setOrders(((Integer) maxMipSysuserOrders.get(0))
					.intValue() + 1);
		} else {
			pMipSysuser.setOrders(10);
		}
		mipSysuserManager.create(pMipSysuser);
	}

	/**
	 * 创建用户 - 通讯录同步时需要直接同步
	 */
	public void createMipSysuserDirect(MipSysuser pMipSysuser)
			throws DaoException, IllegalArgumentException {
		// 系统管理员同步
		if(isMkey){
		  // Under isMkey the record is stored as given, apart from fresh create and modify times.
		  // No duplicate checks and no password encoding take place.
		  Calendar calendar = Calendar.getInstance();
		  pMipSysuser.setCreatetime(calendar);
		  pMipSysuser.setModifytime(calendar);
		}else{
			log.debug(pMipSysuser.getEnterpriseid());
        // 联系人同步
		List listUser = mipSysuserManager.find("from MipSysuser as MipSysuser where MipSysuser.mobile = ? and MipSysuser.iscontact='0' and MipSysuser.enterpriseid=?", new Object[] { pMipSysuser.getMobile(), pMipSysuser.getEnterpriseid()});
		if (listUser != null && listUser.size() > 0) {
			log.warn(pMipSysuser.getMobile() + MipUi.get("miplib_MipSysuserServiceImpl_71"));
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_72") + pMipSysuser.getMobile() + MipUi.get("miplib_MipSysuserServiceImpl_73"));
		}
		}
		mipSysuserManager.create(pMipSysuser);
		
	}

	public boolean createimportUser(MipSysuser mipSysuser) throws DaoException, IllegalArgumentException, InvalidUsernamePasswordException, UserAlreadyExistException{
		// Runs the same mobile check as the non-isMkey path of createMipSysuserDirect, then stores
		// the record as given. It always returns true; failures are thrown instead.
		List listUser = mipSysuserManager.find("from MipSysuser as MipSysuser where MipSysuser.mobile = ? and MipSysuser.iscontact='0' and MipSysuser.enterpriseid= ?", new Object[] { mipSysuser.getMobile(), mipSysuser.getEnterpriseid()});
		if (listUser != null && listUser.size() > 0) {
			log.warn(mipSysuser.getMobile() + MipUi.get("miplib_MipSysuserServiceImpl_74"));
			throw new IllegalArgumentException( mipSysuser.getMobile() + MipUi.get("miplib_MipSysuserServiceImpl_75"));
		}
			mipSysuserManager.create(mipSysuser);
			return true;
	}
	
	public void updateMipSysuser(MipSysuser pMipSysuser)
			throws IllegalArgumentException, InvalidUsernamePasswordException,
			DaoException, UserAlreadyExistException {
		// Under isMkey the incoming object is detached from the session first, so the getByPk
		// below loads a separate copy.
		if(isMkey){
			mipSysuserManager.evict(pMipSysuser);
		}
		
		MipSysuser mipSysuserCurrent;

		if (pMipSysuser == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_76"));
		}

		// Requires the same fields as createMipSysuser except enterprise and password. The
		// uniqueness checks below leave out the user's own id.
		if (pMipSysuser.getIscontact() == 1
				&& StringUtils.isBlank(pMipSysuser.getBranchid())) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_77"));
		}

		if (pMipSysuser.getIscontact() == 1
				&& StringUtils.isBlank(pMipSysuser.getUsername())) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_78"));
		}

		if (StringUtils.isBlank(pMipSysuser.getTruename())) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_79"));
		}

		if (pMipSysuser.getMobile() == null
				|| pMipSysuser.getMobile().length() == 0) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_80"));
		}

		// 检查MobilePhone是否已经存在
		if (pMipSysuser.getIscontact() == 1
				&& isMipSysuserMobileExist(pMipSysuser.getMobile(), pMipSysuser
						.getId(), pMipSysuser.getEnterpriseid() )) {
			throw new UserAlreadyExistException(MipUi.get("miplib_MipSysuserServiceImpl_81") + pMipSysuser.getMobile() + MipUi.get("miplib_MipSysuserServiceImpl_82"));
		}

		// 检查MobilePhone是否已经存在
		if (pMipSysuser.getIscontact() == 0
				&& isMipContactExist(pMipSysuser.getMobile(),
						pMipSysuser.getId(), pMipSysuser.getEnterpriseid() )) {
			throw new UserAlreadyExistException(MipUi.get("miplib_MipSysuserServiceImpl_83") + pMipSysuser.getMobile() + MipUi.get("miplib_MipSysuserServiceImpl_84"));
		}

		// 检查UserName是否已经存在
		if (pMipSysuser.getIscontact() == 1
				&& isMipSysuserNameExist(pMipSysuser.getUsername(),
						pMipSysuser.getId(), pMipSysuser.getEnterpriseid())) {
			throw new UserAlreadyExistException(MipUi.get("miplib_MipSysuserServiceImpl_85"));
		}
		//mkey环境添加SSOID验证，同企业下SSOID唯一
		if(isMkey&&pMipSysuser.getSsoid()!=null&&!pMipSysuser.getSsoid().trim().equals("")){
			MipSysuser user = mipSysuserManager.findMipSysuserBySSOIDAndEnterpriseid(pMipSysuser.getSsoid(),pMipSysuser.getEnterpriseid());
			if (user != null && !user.getId().equals(pMipSysuser.getId()))
				throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_86"));
		}
		// The stored record must exist; otherwise the update is refused with
		// IllegalArgumentException.
		mipSysuserCurrent = mipSysuserManager.getByPk(pMipSysuser
				.getId());
		
		// The stored password is copied onto the incoming object, so this method never changes a
		// password. resetPassword or changePassword do that.
		if (mipSysuserCurrent != null) {
			
			// 保留数据库中原有的密码
			pMipSysuser.setPassword(mipSysuserCurrent.getPassword());
			
			Calendar calendar = Calendar.getInstance();
			pMipSysuser.setModifytime(calendar);
			// The loaded copy is evicted so that the session holds only the incoming instance for
			// this id when update attaches it.
			mipSysuserManager.evict(mipSysuserCurrent);
			mipSysuserManager.update(pMipSysuser);
		} else {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_87"));
		}
	}
	
	/**
	 * 修改手机用户绑定手机号时更新用户电话号码
	 * @param mipSysuser
	 * @throws DaoException
	 */
	public void updateMipSysuserForBindPhone(MipSysuser mipSysuser)
	throws DaoException, IllegalOldPasswordException {
	    // Only the iscontact 0 mobile conflict is checked, and it is reported as
	    // IllegalOldPasswordException. The record is then saved as given, with no modify time
	    // stamped.
	    if (isMipContactExist(mipSysuser.getMobile(),
	    					mipSysuser.getId(), mipSysuser.getEnterpriseid() )) {
			throw new IllegalOldPasswordException(MipUi.get("miplib_MipSysuserServiceImpl_83")  + mipSysuser.getMobile() + MipUi.get("miplib_MipSysuserServiceImpl_84"));
		}
		mipSysuserManager.update(mipSysuser);
	}

	/**
	 * 直接更新人员并设置修改时间
	 * 
	 * @param mipSysuser
	 *            人员
	 * @throws DaoException
	 */
	public void updateMipSysuserDirect(MipSysuser mipSysuser)
			throws DaoException {
		// Stamps modifytime with the current time and saves. There is no validation and no
		// password handling.
		Calendar calendar = Calendar.getInstance();
		mipSysuser.setModifytime(calendar);
		
		mipSysuserManager.update(mipSysuser);
	}
	/**
	 * 更新人员信息
	 * 
	 * @param mipSysuser
	 * @throws DaoException
	 */
	public void updateMipSysuserAfterLogin(MipSysuser mipSysuser)
			throws DaoException {
		// Saves as given and leaves modifytime untouched, unlike updateMipSysuserDirect.
		mipSysuserManager.update(mipSysuser);
	}

	/**
	 * 计算用户数
	 */
	public long getUserPart() {
		return mipSysuserManager.getTotalOfUser();
	}
	
	public long getNumOfUsersByEnterpriseId(String enterpriseId) throws DaoException {
		return mipSysuserManager.getTotalOfUserByEnterpriseId(enterpriseId);
	}
	
	public long getNumOfNewUsersByEnterpriseIdAndTime(String enterpriseId, Calendar starttime, Calendar endtime) throws DaoException {
		return mipSysuserManager.getTotalOfNewUserByEnterpriseIdAndTime(enterpriseId, starttime, endtime);
	}
	
	public long getTotalOfUser() {
		return getUserPart();
	}

	/**
	 * 获取所有用户的手机号
	 */
	public String[] getAllUserMobile() {
		return mipSysuserManager.getAllUserMobile();
	}

	/**
	 * 用户修改密码
	 * 
	 * @param userID
	 *            人员ID
	 * @param oldPassword
	 *            原密码
	 * @param newPassword
	 *            新密码
	 * @throws IllegalOldPasswordException
	 *             原密码错时
	 * @throws DaoException
	 */
	public void resetPassword(String userID, String oldPassword, String newPassword)throws IllegalOldPasswordException, DaoException {
		// Both passwords must be non-blank. A missing user raises IllegalArgumentException instead
		// of IllegalOldPasswordException.
		if (StringUtils.isBlank(newPassword)) {
			throw new IllegalOldPasswordException(MipUi.get("miplib_MipSysuserServiceImpl_88"));
		}
		if (StringUtils.isBlank(oldPassword)) {
			throw new IllegalOldPasswordException(MipUi.get("miplib_MipSysuserServiceImpl_89"));
		}

		MipSysuser oMipSysuser = mipSysuserManager.getByPk(userID);
		
		if (oMipSysuser != null) {
			String sOldPassword = "";
			try {
				// The old password is checked only as Base64 MD5 of its UTF-8 bytes. A user whose
				// stored password is in an AES form cannot pass this comparison.
				MessageDigest md5C = MessageDigest.getInstance("MD5");
				java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
				sOldPassword = base64.encodeToString(md5C.digest(oldPassword.getBytes("utf-8")));
			} catch (NoSuchAlgorithmException nsa) {
			} catch (UnsupportedEncodingException uee) {
			}

			if (oMipSysuser.getPassword().equals(sOldPassword)) {
				
				String sNewPassword="";
				// The new password becomes fixed-key AES when isMkey is off and the login type is
				// bs, and Base64 MD5 in every other case. A crypto failure leaves an empty string,
				// which is then stored.
				String eltype=mipEnterpriseConfigManager.getMipEnterpriseLoginType();
				if (!this.isMkey&&!newPassword.equals("")&&eltype.equals("bs")){
				    try {  
	                    sNewPassword = Base64Helper.base64Encode(AESCrypto.encrypt("com.calvolia.mdp.".getBytes(), newPassword.getBytes()));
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
				}else if (!newPassword.equals("")&&(isMkey||(!eltype.equals("bs")))){
					try{
				       MessageDigest md5C = MessageDigest.getInstance("MD5");
				       java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
				       sNewPassword = base64.encodeToString(md5C.digest(newPassword.getBytes("utf-8")));
				    }catch (NoSuchAlgorithmException nsa){
	                 }catch (UnsupportedEncodingException uee){
	                 }
				}
				oMipSysuser.setPassword(sNewPassword);
				
				// 用户修改在业务层进行了 更改，在这里同步到mdp的ta中去
				if (!this.isMkey && ServerConfig.hasMdp) {
					// 将密码同步到mdp的ta表
					Class cls;
					// When ServerConfig.hasMdp is set and isMkey is off, the plain new password is
					// passed by reflection to ControlUtil.ChangeUsernameAndPassword with the tag
					// EMA. Any reflection failure is only printed, and the local save still
					// follows.
					try {
						cls = Class.forName("com.calvolia.mip.plugin.mdp.util.ControlUtil");
						Method m = cls.getDeclaredMethod("ChangeUsernameAndPassword", 
								String.class, String.class, String.class ,String.class);
							// newInstance uses the class's no-argument constructor. The call's
							// result is cast to Boolean and only logged.
							Object result = m.invoke(cls.newInstance(),oMipSysuser.getId(),"EMA", oMipSysuser.getUsername(), newPassword);
							Boolean res = (Boolean) result;
							if ( res ) {
								log.debug(MipUi.get("miplib_MipSysuserServiceImpl_90"));
							} else {
								log.debug(MipUi.get("miplib_MipSysuserServiceImpl_91"));
							}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
				}
				
				// Here the local save happens after the reflective call.
				mipSysuserManager.update(oMipSysuser);
			} else {
				throw new IllegalOldPasswordException(MipUi.get("miplib_MipSysuserServiceImpl_92"));
			}
		} else {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_93"));
		}
	}

	/**
	 * 更新人员的密码
	 * 
	 * @param userID
	 * @param newPassword
	 * @throws DaoException
	 */
	public void resetPassword(String userID, String newPassword)throws DaoException {
		// Sets a password without checking the old one. A blank password raises DaoException; a
		// missing user raises IllegalArgumentException.
		if (StringUtils.isBlank(newPassword)) {
			throw new DaoException(MipUi.get("miplib_MipSysuserServiceImpl_94"));
		}

		MipSysuser oMipSysuser = mipSysuserManager.getByPk(userID);
		
		if (oMipSysuser != null) {
			String sNewPassword="";
			// Uses the same encoding rule as the three-argument form: fixed-key AES for bs without
			// isMkey, otherwise Base64 MD5.
			String eltype=mipEnterpriseConfigManager.getMipEnterpriseLoginType();
			if (!this.isMkey&&!newPassword.equals("")&&eltype.equals("bs")){
			    try {  
                    sNewPassword = Base64Helper.base64Encode(AESCrypto.encrypt("com.calvolia.mdp.".getBytes(), newPassword.getBytes()));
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
			}else if (!newPassword.equals("")&&(isMkey||(!eltype.equals("bs")))){
				try{
			       MessageDigest md5C = MessageDigest.getInstance("MD5");
			       java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
			       sNewPassword = base64.encodeToString(md5C.digest(newPassword.getBytes("utf-8")));
			    }catch (NoSuchAlgorithmException nsa){
               }catch (UnsupportedEncodingException uee){
               }
			}
			oMipSysuser.setPassword(sNewPassword);
            // Here the record is saved before the reflective sync, so a sync failure cannot hold
            // back the stored change.
            mipSysuserManager.update(oMipSysuser);
            
            // 用户修改在业务层进行了 更改，在这里同步到mdp的ta中去
            if (ServerConfig.hasMdp && !this.isMkey) {
                // 将密码同步到mdp的ta表
                Class cls;
                try {
                    cls = Class.forName("com.calvolia.mip.plugin.mdp.util.ControlUtil");
                    Method m = cls.getDeclaredMethod("ChangeUsernameAndPassword", 
                            String.class, String.class, String.class ,String.class);
                    Object result = m.invoke(cls.newInstance(),oMipSysuser.getId(),"EMA", oMipSysuser.getUsername(), newPassword);
                    Boolean res = (Boolean) result;
                    if ( res ) {
                        log.debug(MipUi.get("miplib_MipSysuserServiceImpl_95"));
                    } else {
                        log.debug(MipUi.get("miplib_MipSysuserServiceImpl_96"));
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
			return;
		} else {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_97"));
		}
	}

	/**
	 * 删除用户
	 * 
	 * @param userID
	 *            用户ID
	 * @throws DaoException
	 */
	public void deleteMipSysuser(String userID) throws DaoException {
		MipSysuser mipSysuser;

		// One reserved user id can never be deleted.
		if (userID.equals("00000000000000000000000000000000")) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_98"));
		}

		// An unknown id is ignored without an error.
		mipSysuser = mipSysuserManager.getByPk(userID);
		
		if (mipSysuser != null) {
			// 通过配置文件，实现相互调用
            for (MipCategory cat : ServerConfig.MipBaseCategoryList) {
                IPlugin iplugin;
                try {
                    // Each base category's plugin class is created by name and asked to delete its
                    // data for this user. A class that cannot be loaded or created is skipped
                    // without a message.
                    iplugin = (IPlugin) Class.forName(cat.getIplugin()).newInstance();
                    iplugin.deleteMipSysuser(userID);
                }catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                } catch (ClassNotFoundException e) {
                } 
            }
            for (MipCategory cat : ServerConfig.MipPluginCategoryList) {
                IPlugin iplugin;
                try {
                    // Plugin categories get the same call after the base categories.
                    iplugin = (IPlugin) Class.forName(cat.getIplugin()).newInstance();
                    iplugin.deleteMipSysuser(userID);
                }catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                } catch (ClassNotFoundException e) {
                } 
            }
            
			// App memberships and extension rows are removed before the user row itself.
			mipUserOfAppManager.delMipUserOfAppByUid(userID);
			mipSysuserExtentionServiceImpl.delMipSysuserExtentionByUserId(userID);
			mipSysuserManager.delete(mipSysuser);
		}
	}

	/**
	 * 上移用户
	 * 
	 * @param ID
	 *            用户ID
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void upSortMipSysuserByID(String ID) throws DaoException,
			IllegalArgumentException {
		MipSysuser mipSysuser = mipSysuserManager.getByPk(ID);

		if (mipSysuser != null) {
			// The neighbour above is the branch user with the largest order below this one, and
			// the two swap orders, e.g. 15 and 12 become 12 and 15. The top user stays where it
			// is.
			List listMipSysuser = mipSysuserManager.find(
					"from MipSysuser as MipSysuser where MipSysuser.branchid = ? and MipSysuser.orders < ? order by MipSysuser.orders desc",
					new Object[] { mipSysuser.getBranchid(),
							new Integer(mipSysuser.getOrders()) });

			if (listMipSysuser.size() > 0 && listMipSysuser.get(0) != null) {
				MipSysuser mipSysuser2 = (MipSysuser) listMipSysuser.get(0);
				int orders = mipSysuser.getOrders();

				mipSysuser.setOrders(mipSysuser2.getOrders());
				mipSysuser2.setOrders(orders);
				mipSysuserManager.update(mipSysuser);
				mipSysuserManager.update(mipSysuser2);
			}
		} else {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_99"));
		}
	}

	/**
	 * 下移用户
	 * 
	 * @param ID
	 *            用户ID
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void downSortMipSysuserById(String ID) throws DaoException,
			IllegalArgumentException {
		MipSysuser mipSysuser = mipSysuserManager.getByPk(ID);

		if (mipSysuser != null) {
			// The neighbour below is the branch user with the smallest order above this one. The
			// bottom user stays where it is.
			List listMipSysuser = mipSysuserManager.find(
					"from MipSysuser as MipSysuser where MipSysuser.branchid = ? and MipSysuser.orders > ? order by MipSysuser.orders",
					new Object[] { mipSysuser.getBranchid(),
							new Integer(mipSysuser.getOrders()) });

			if (listMipSysuser.size() > 0 && listMipSysuser.get(0) != null) {
				MipSysuser mipSysuser2 = (MipSysuser) listMipSysuser.get(0);
				int orders = mipSysuser.getOrders();

				mipSysuser.setOrders(mipSysuser2.getOrders());
				mipSysuser2.setOrders(orders);
				mipSysuserManager.update(mipSysuser);
				mipSysuserManager.update(mipSysuser2);
			}
		} else {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_100"));
		}
	}

	/**
	 * 根据用户名查找用户
	 * 
	 * @param userName
	 *            用户名
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findMipSysuserListByName(String userName) throws DaoException,
			IllegalArgumentException {
		// A blank name is rejected; otherwise the manager runs a like-search on login names.
		if (StringUtils.isBlank(userName)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_101"));
		}

		List listSearchResult = mipSysuserManager
				.findMipSysuserByLikeUserName(userName);

		return listSearchResult;
	}

	/**
	 * 根据身份证号查找用户
	 * 
	 * @param idno
	 *            身份证号
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public MipSysuser findMipSysuserByIdno(String idno) throws DaoException,
			IllegalArgumentException {
		// A blank number is rejected; the manager's single result is returned, or null.
		if (StringUtils.isBlank(idno)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_102"));
		}

		MipSysuser mipSysuser = (MipSysuser) mipSysuserManager
				.findMipSysuserByIdno(idno);

		return mipSysuser;
	}

	/**
	 * 获取最大排序号码
	 * 
	 * @param branchid
	 *            机构ID
	 * @throws DaoException
	 */
	public List findMaxOrdersByBranchID(String branchid) throws DaoException {
		return mipSysuserManager.findMaxOrdersByBranchID(branchid);
	}

	/**
	 * 
	 * Description: 根据用户的登录名和密码获取用户对象
	 * 
	 * @param name
	 * @param password
	 * @return
	 * @throws DaoException
	 */
	public MipSysuser findMipSysusersByUsernameAndPassword(String name,
			String password) throws DaoException {
		// Of the users matching this name and password, returns the first one with a non-blank
		// mobile; null when none qualifies.
		List list = mipSysuserManager.findMipSysusersByUsernameAndPassword(
				name, password);
		if (list == null || list.isEmpty())
			return null;
		for (int i = 0; i < list.size(); i++) {
			MipSysuser user = (MipSysuser) list.get(i);
			if (user != null) {
				if (!StringUtils.isBlank(user.getMobile())) {
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * 根据机构ID,获取机构下的用户
	 * 
	 * @param BranchID
	 *            机构ID
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findMipSysuserListByBranchID(String BranchID, String type)
			throws DaoException, IllegalArgumentException {
		// A blank branch id gives null rather than an empty list. A non-blank type switches to the
		// group lookup with the same id.
		if (StringUtils.isBlank(BranchID)) {
			return null;
		}
		if (StringUtils.isNotBlank(type))
			return mipSysuserManager.findMipSysuserListGroupID(BranchID);

		return mipSysuserManager.findMipSysuserListByBranchID(BranchID);
	}

	public MipSysuser findUserbyUsername(String userName) {
		try {
			// DAO failures are printed and give null, the same result as when no user has this
			// name.
			List list = this.findMipSysuserByUserName(userName);
			if (list != null && list.size() > 0) {
				return (MipSysuser) list.get(0);
			}

		} catch (DaoException e) {

			e.printStackTrace();
		}
		return null;

	}

	public MipSysuser findUserById(String userid) {
		MipSysuser user = null;
		user = mipSysuserManager.getByPk(userid);
		return user;

	}

	public List findMipSysuserListByBranchID(String BranchID)
			throws DaoException, IllegalArgumentException {
		// A blank branch id gives null rather than an empty list.
		if (StringUtils.isBlank(BranchID)) {
			return null;
		}

		return mipSysuserManager.findMipSysuserListByBranchID(BranchID);
	}

	public List findMipSysuserListByBranchIDAndEnterpriseID(String BranchID,
			String enterpriseid) throws DaoException, IllegalArgumentException {
		// A blank branch gives null, but a blank enterprise id is rejected.
		if (StringUtils.isBlank(BranchID)) {
			return null;
		}
		if (StringUtils.isBlank(enterpriseid)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_103"));
		}

		return mipSysuserManager.findMipSysuserListByBranchIDAndEnterpriseID(
				BranchID, enterpriseid);
	}

	/**
	 * 根据用户名查找用户
	 * 
	 * @param userName
	 * @param mobileType
	 * @return
	 * @throws DaoException
	 */
	public List findMipSysuserListByUserNameAndMobileType(String userName,
			String mobileType) throws DaoException {

		// The name must be non-blank; mobileType is passed through unchecked.
		if (StringUtils.isBlank(userName)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_104"));
		}

		return mipSysuserManager.findMipSysuserListByUserNameAndMoibileType(
				userName, mobileType);

	}

	public List findMipSysuserListByUserNameAndMobileType(String enterpriseId,
			String userName, String mobileType) throws DaoException {

		if (StringUtils.isBlank(userName)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_104"));
		}

		return mipSysuserManager.findMipSysuserListByUserNameAndMoibileType(
				enterpriseId, userName, mobileType);

	}
	/**
	 * 根据用户名查找用户
	 * 
	 * @param userName
	 * @param mobileType
	 * @return
	 * @throws DaoException
	 */
	public List findMipSysuserListByUserNameAndMobileTypeAndEnterpriseID(
			String userName, String mobileType, String enterpriseid)
			throws DaoException {

		// Both the name and the enterprise id must be non-blank before the manager query runs.
		if (StringUtils.isBlank(userName)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_104"));
		}
		if (StringUtils.isBlank(enterpriseid)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_105"));
		}
		return mipSysuserManager
				.findMipSysuserListByUserNameAndMoibileTypeAndEnterpriseID(
						userName, mobileType, enterpriseid);

	}
	/**
	 * 根据手机号查找用户
	 * 
	 * @param mobile
	 * @param mobileType
	 * @return
	 * @throws DaoException
	 */
	public List findMipSysuserListByMobileAndMobileType(String mobile,
			String mobileType) throws DaoException {

		// The mobile must be non-blank; mobileType is passed through unchecked.
		if (StringUtils.isBlank(mobile)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_104"));
		}

		return mipSysuserManager.findMipsysuserlistbyMobileAndMobileType(
				mobile, mobileType);

	}

	public List findMipSysuserListByMobileAndMobileType(String enterpriseId,
			String mobile, String mobileType) throws DaoException {

		if (StringUtils.isBlank(mobile)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_104"));
		}

		return mipSysuserManager.findMipsysuserlistbyMobileAndMobileType(
				enterpriseId, mobile, mobileType);

	}


	public HqlPage findMipSysuserHqlPageByUserNameAndMobileTypeAndEnterpriseID(
			String userName, String mobileType, String enterpriseid,
			int pageNum, int pageSize) throws DaoException {

		// The name and enterprise must be non-blank; page values are passed through without
		// correction.
		if (StringUtils.isBlank(userName)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_104"));
		}
		if (StringUtils.isBlank(enterpriseid)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_106"));
		}
		return (HqlPage) mipSysuserManager.findMipSysuserHqlPageByUserNameAndMoibileTypeAndEnterpriseID(
						userName, mobileType, enterpriseid, pageNum, pageSize);

	}
	/**
	 * 根据手机号查找用户
	 * 
	 * @param mobile
	 * @param mobileType
	 * @return
	 * @throws DaoException
	 */
	public HqlPage findMipSysuserHqlPageByMobileAndMobileType(String mobile,
			String mobileType, int pageNum, int pageSize) throws DaoException {

		// The mobile must be non-blank; paging is passed straight to the manager.
		if (StringUtils.isBlank(mobile)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_104"));
		}

		return (HqlPage) mipSysuserManager.findMipsysuserHqlPageByMobileAndMobileType(
				mobile, mobileType, pageNum, pageSize);

	}
	/**
	 * 根据手机号查找用户
	 * 
	 * @param mobile
	 * @param mobileType
	 * @return
	 * @throws DaoException
	 */
	public List findMipSysuserListByMobileAndMobileTypeAndEnterpriseID(String mobile,
			String mobileType, String enterpriseid) throws DaoException {

		// The mobile and enterprise must be non-blank before the manager query runs.
		if (StringUtils.isBlank(mobile)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_104"));
		}
		if (StringUtils.isBlank(enterpriseid)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_107"));
		}
		return mipSysuserManager.findMipsysuserlistbyMobileAndMobileTypeAndEnterpriseID(
				mobile, mobileType ,enterpriseid);

	}

	/**
	 * 根据手机号查找用户
	 * 
	 * @param mobile
	 *            手机号
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findMipSysuserListByMobile(String mobile) throws DaoException {
		// A blank mobile is rejected; the manager does a like-search on mobile numbers in every
		// enterprise.
		if (StringUtils.isBlank(mobile)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_108"));
		}

		List listSearchResult = mipSysuserManager
				.findMipSysuserByLikeMobile(mobile);

		return listSearchResult;
	}

	public List findMipSysuserListByMobileAndEnterpriseID(String mobile,
			String enterpriseid) throws DaoException {
		// Same like-search on mobiles, limited to one enterprise, which must be given.
		if (StringUtils.isBlank(mobile)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_108"));
		}
		if (StringUtils.isBlank(enterpriseid) ) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_107"));
		}

		List listSearchResult = mipSysuserManager
				.findMipSysuserByLikeMobileAndEnterpriseID(mobile, enterpriseid);

		return listSearchResult;
	}

	/**
	 * 根据用户登录名返回用户列表
	 * 
	 * @param userName
	 * @throws DaoException
	 */
	public List findMipSysuserByUserName(String userName) throws DaoException {
		// An empty result is returned as null, not as an empty list.
		List listMipSysuser = mipSysuserManager
				.findMipSysuserByUserName(userName);
		if (listMipSysuser.size() > 0) {
			return listMipSysuser;
		}
		return null;
	}

	/**
	 * 根据SSOID获取人员
	 * 
	 * @param ssoID
	 *            单点登录用户ID
	 * @throws DaoException
	 */
	public MipSysuser findMipSysuserBySSOID(String ssoID) throws DaoException {
		// Returns the first user holding the SSO id, or null.
		List listMipSysuser = mipSysuserManager.findMipSysuserBySSOID(ssoID);

		if (listMipSysuser.size() > 0 && listMipSysuser.get(0) != null) {
			return (MipSysuser) listMipSysuser.get(0);
		}
		return null;
	}

	/**
	 * 根据用户ID获取人员
	 * 
	 * @param ID
	 * @return
	 */
	public MipSysuser findMipSysuserByID(String ID) {
		return mipSysuserManager.getByPk(ID);
	}

	/**
	 * 根据用户ID查询人员
	 * 
	 * @param ID
	 * @return
	 * @throws DaoException
	 */
	public MipSysuser findMipSysuserByCC(String ID) throws DaoException {
		List<MipSysuser> list = mipSysuserManager.find(
				"from MipSysuser as MipSysuser where MipSysuser.id = ?", ID);
		if (list.isEmpty() || list == null)
			return null;
		return (MipSysuser) list.get(0);
	}

	/**
	 * 分页获取机构从属用户列表
	 * 
	 * @param mipBranchID
	 *            机构ID
	 * @param pageNum
	 *            当前显示第几页
	 * @param pageSize
	 *            页面大小
	 * @throws DaoException
	 */
	public HqlPage findMipSysuserHqlPage(String mipBranchID, int pageNum,
			int pageSize) throws DaoException {
		// 参数校正
		if (pageNum < 1) {
			// Page arguments are corrected: a page below 1 becomes 1, a size below 1 becomes 10,
			// and a size above 50 becomes 50.
			pageNum = 1;
		}

		if (pageSize < 1) {
			pageSize = 10;
		}

		if (pageSize > 50) {
			pageSize = 50;
		}

		// Users of the one branch, by order, with the branch id bound as a string.
		HqlPage page = (HqlPage) mipSysuserManager
				.pagedQuery(
						"from MipSysuser as MipSysuser where MipSysuser.branchid=? order by MipSysuser.orders",
						new Object[] { mipBranchID },
						new Type[] { Hibernate.STRING }, pageNum, pageSize);

		return page;
	}
	/**
	 * 分页获取所有用户
	 * @param pageNum
	 * @param pageSize
	 * @return
	 * @throws DaoException
	 */
	public HqlPage findAllUsersHqlPage(int pageNum,
			int pageSize) throws DaoException {
		// No page correction here; the values go straight to pagedQuery.
		HqlPage page=(HqlPage) mipSysuserManager
		.pagedQuery("from MipSysuser",pageNum, pageSize);
		return page;
	}

	/**
	 * 获取所有处于工作中的用户
	 */
	public HqlPage findAllWorkingUserHqlPage(int pageNum,
			int pageSize) throws DaoException {
		// 参数校正
		if (pageNum < 1) {
			pageNum = 1;
		}
		if (pageSize < 1) {
			pageSize = 10;
		}
		if (pageSize > 50) {
			pageSize = 50;
		}
		// Same page correction as findMipSysuserHqlPage, for enabled and working users only, by
		// order.
		HqlPage page = (HqlPage) mipSysuserManager
				.pagedQuery(
						"from MipSysuser as MipSysuser where MipSysuser.enable=1 and  MipSysuser.iswork=1 order by MipSysuser.orders",pageNum, pageSize);
		return page;
	}

	public int countMipSysuserByEnterpriseid(String enterpriseid)
			throws DaoException {
		// Counts by loading every matching entity and taking the list size; no match gives 0.
		List listUser = mipSysuserManager.find("from MipSysuser as MipSysuser where MipSysuser.enterpriseid = ?", new Object[] { enterpriseid });

		if(listUser != null && !listUser.isEmpty()) {
			return listUser.size();
		}

		return 0;
	}

	public int countActiveMipSysuserByEnterpriseid(String enterpriseid) throws DaoException {
		// Active here means a mip user who has logged in at least once in this enterprise.
		List listUser = mipSysuserManager.find("from MipSysuser as mipSysuser where mipSysuser.enterpriseid = ? and mipSysuser.logincount != 0 and mipSysuser.ismipuser = 1", new Object[] { enterpriseid });

		if(listUser != null && !listUser.isEmpty()) {
			return listUser.size();
		}

		return 0;
	}

	/**
	 * 检查UserName是否已经存在
	 * 
	 * @param userName
	 * @param userID
	 * @return not find return false
	 * @throws InvalidUsernamePasswordException
	 * @throws IllegalArgumentException
	 * @throws DaoException
	 */
	public boolean isMipSysuserNameExist(String userName, String userID,
			String enterpriseid) throws InvalidUsernamePasswordException,
			IllegalArgumentException, DaoException {

		// An empty name or id is rejected. The query leaves out the user's own id, so a user keeps
		// their own name.
		if (userName.length() < 1) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_109"));
		}

		if (userID.length() < 1) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_110"));
		}

		List listUser = mipSysuserManager
				.find(
						"from MipSysuser as MipSysuser where MipSysuser.username = ? and MipSysuser.id <> ? and MipSysuser.enterpriseid = ? order by MipSysuser.orders",

						new Object[] { userName, userID, enterpriseid });
		if (listUser != null && listUser.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 检查UserID是否已经存在
	 * 
	 * @param userID
	 * @return
	 * @throws IllegalArgumentException
	 * @throws DaoException
	 */
	public boolean isMipSysuserIDExist(String userID)
			throws IllegalArgumentException, DaoException {

		// True when any row has this id; a blank id is rejected.
		if (StringUtils.isBlank(userID)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_111"));
		}

		List listUser = mipSysuserManager
				.find(
						"from MipSysuser as MipSysuser where MipSysuser.id = ?",
						userID);
		if (listUser != null && listUser.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 检查Mobile是否已经存在
	 * 
	 * @param mobile
	 * @param userID
	 * @return
	 * @throws InvalidUsernamePasswordException
	 * @throws IllegalArgumentException
	 * @throws DaoException
	 */
	public boolean isMipSysuserMobileExist(String mobile, String userID, String enterpriseid )
			throws InvalidUsernamePasswordException, IllegalArgumentException,
			DaoException {
		if (StringUtils.isBlank(mobile)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_112"));
		}

		if (StringUtils.isBlank(userID)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_113"));
		}

		// Looks only at iscontact 1 records in the same enterprise, other than userID.
		List listUser = mipSysuserManager
				.find(
						"from MipSysuser as MipSysuser where MipSysuser.mobile = ? and MipSysuser.id <> ? and enterpriseid=? and iscontact =1",
						new Object[] {mobile, userID, enterpriseid} );
		if (listUser != null && listUser.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 检查MobilePhone是否已经存在
	 * 
	 * @param mobile
	 * @param userID
	 * @return
	 * @throws IllegalArgumentException
	 * @throws DaoException
	 */
	public boolean isMipContactExist(String mobile, String userID, String enterpriseid )
			throws IllegalArgumentException, DaoException {
		if (StringUtils.isBlank(mobile)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_114"));
		}

		if (StringUtils.isBlank(userID)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_115"));
		}

		// Looks only at iscontact 0 records in the same enterprise, other than userID.
		List listUser = mipSysuserManager.find("from MipSysuser as MipSysuser where MipSysuser.mobile = ? and MipSysuser.id <> ? and enterpriseid=? and iscontact =0", new Object[] { mobile, userID, enterpriseid});
		if (listUser != null && listUser.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * 根据roleID
	 * 
	 * @param roleID
	 * @return
	 * @throws DaoException
	 */
	public List findMipSysuserWhenroleIDInMipsysUserRole(String roleID,
			String branchid) throws DaoException, IllegalArgumentException {
		// Users holding the role within the given branch, by order.
		return mipSysuserManager
				.find(
						"from MipSysuser as MipSysuser where MipSysuser.id in (select MipUserRole.userid from MipUserRole as MipUserRole where MipUserRole.roleid = ? and MipUserRole.branchid = ?) order by MipSysuser.orders",
						new String[] { roleID, branchid });
	}

	public HqlPage findMipSysuserWhenroleIDInMipsysUserRole(String roleID,
			String branchid, int pageid, int pagesize) throws DaoException,
			IllegalArgumentException {
		// Paged form of the same role-and-branch query, with both parameters bound as strings.
		return (HqlPage) mipSysuserManager
				.pagedQuery(
						"from MipSysuser as MipSysuser where MipSysuser.id in (select MipUserRole.userid from MipUserRole as MipUserRole where MipUserRole.roleid = ? and MipUserRole.branchid = ?) order by MipSysuser.orders",
						new Object[] { roleID, branchid },
						new Type[] { Hibernate.STRING, Hibernate.STRING },
						pageid, pagesize);
	}

	/**
	 * 查询不属于该角色的用户
	 * 
	 * @param roleID
	 * @return
	 * @throws DaoException
	 */
	public List findMipSysuserWhenroleIDNotInMipsysUserRole(String roleID)
			throws DaoException, IllegalArgumentException {
		// Users who have no MipUserRole row for the role in any branch, by order.
		return mipSysuserManager
				.find(
						"from MipSysuser as MipSysuser where MipSysuser.id not in (select MipUserRole.userid from MipUserRole as MipUserRole where MipUserRole.roleid = ?) order by MipSysuser.orders",
						roleID);
	}

	public String[] getAllUid() {
		return mipSysuserManager.getAllUid();
	}

	/**
	 * 
	 * 获取已有企业mip用户
	 * 
	 */
	public List findMipSysuserListByEnterpriseID(String enterpriseid)
			throws DaoException, IllegalArgumentException {
		return mipSysuserManager.findMipSysuserListByEnterpriseID(enterpriseid);
	}

	/**
	 * 获取没有填充手机号的用户username
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public String findNoPhoneUserByEnterpriseID(String enterpriseid)
	throws DaoException, IllegalArgumentException {
		// Builds a comma-separated list of login names whose mobile is empty, e.g. users a and b
		// give "a,b". The trailing comma is cut, and no match gives an empty string.
		StringBuffer strB = new StringBuffer();
		List<MipSysuser> list = mipSysuserManager.findMipSysuserListByEnterpriseID(enterpriseid);
		if(list != null && list.size() > 0){
			for(MipSysuser mipSysuser : list){
				String mobile = mipSysuser.getMobile();
				if(StringUtils.isEmpty(mobile)){
					strB.append(mipSysuser.getUsername());
					strB.append(",");
				}
			}
		}
		if(strB.length() > 0){
			return strB.substring(0, strB.length()-1);
		}
		return "";
	}
	
	
	/**
	 * 获取需要发群聊信息的用户(所有用户）
	 * 
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findGroupUsersByEnterpriseID(String enterpriseid)
			throws DaoException, IllegalArgumentException {
		return mipSysuserManager.findGroupUsersByEnterpriseID(enterpriseid);
	}

	/**
	 * 查询每个企业一个小时之内创建的所有用户
	 * 
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 */
	public List findCreatedMipSysuserListByEnterpriseidInLastHour(
			String enterpriseid) throws DaoException {
		return this.mipSysuserManager
				.findCreatedMipSysuserListByEnterpriseidInLastHour(enterpriseid);
	}

	/**
	 * 查询每个企业一个小时之内所有修改过的用户
	 * 
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 */
	public List findModifiedMipSysuserListByEnterpriseidInLastHour(
			String enterpriseid) throws DaoException {
		return this.mipSysuserManager
				.findModifiedMipSysuserListByEnterpriseidInLastHour(enterpriseid);
	}

	/**
	 * 统计当前企业下mip用户人数
	 * 
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public long countMipSysuserListByEnterpriseIDAndItisMipUser(
			String enterpriseid) throws DaoException, IllegalArgumentException {

		// count(*) comes back as the first row. toString followed by Long.valueOf converts
		// whatever numeric type the query returns.
		List list = this.mipSysuserManager
				.find(
						" select count(*) from MipSysuser as MipSysuser where MipSysuser.enterpriseid=? and MipSysuser.ismipuser=? order by MipSysuser.orders",
						new Object[] { enterpriseid, true });

		if (list != null && !list.isEmpty()) {
			return Long.valueOf(list.get(0).toString());
		}

		return 0;
	}

	/**
	 * 根据登录名和企业编码查询用户（解决多个企业存在相同登录名的情况）
	 * 
	 * @param username
	 * @param enterpriseCode
	 * @return
	 * @throws DaoException
	 */
	public List findMipSysuserListByUsernameAndEnterpriseCode(String username,
			String enterpriseCode) throws DaoException {
		// The enterprise code resolves to a branch, whose id then serves as the enterprise id for
		// the user search. An unknown code gives null.
		MipBranch mipBranch = mipBranchManager
				.findMipBranchsByEnterpriseCodeOrderByOrders(enterpriseCode);
		if (mipBranch == null)
			return null;
		return mipSysuserManager.findByUsernameAndEnterpriseId(username,
				mipBranch.getId());
	}

	/**
	 * 根据电话号码和企业ID查询用户
	 * 
	 * @param tel
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 */
	public List findMipSysuserListByTelAndEnterpriseId(String tel,
			String enterpriseid) throws DaoException {
		// Returns null when the enterprise has no root branch; the branch is not otherwise used.
		MipBranch mipBranch = findMipBranchByEnterpriseid(enterpriseid);
		if (mipBranch == null)
			return null;
		return mipSysuserManager.findMipSysuserListByTelAndEnterpriseId(tel, enterpriseid);
	}

	/**
	 * 根据企业ID返回根机构
	 * 
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 */
	public MipBranch findMipBranchByEnterpriseid(String enterpriseid)
			throws DaoException {
		return mipBranchManager.findMipBranchsByEnterpriseId(enterpriseid);
	}

	/**
	 * 根据企业ID和用户名返回用户信息
	 * 
	 * @param username
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 */
	public List<MipSysuser> findMipSysuserListByUsernameAndEnterpriseid(
			String username, String enterpriseid) throws DaoException {
		return mipSysuserManager.findByUsernameAndEnterpriseId(username,
				enterpriseid);
	}

	/**
	 * 查询所有人员列表，排除失效用户。
	 * 
	 * @param date
	 *            控制查询的日期，之前的数据
	 * @return
	 * @throws DaoException
	 */
	public int getMipSysuserCountByTime(Date date) throws DaoException {
		// Ids of enabled users created strictly before the date; only their count is returned.
		List list = mipSysuserManager
				.find(
						" select mipSysuser.id from MipSysuser mipSysuser where mipSysuser.createtime < ? "
								+ "and  mipSysuser.enable = 1 ", date);
		return list.size();
	}

	/**
	 * 查询某天及之前创建过用户的企业
	 * 
	 * @param time
	 *            控制查询的日期，之前的数据
	 * @return
	 */
	public List getEnterpriseidListByDate(String time) {
		// time must be in yyyy-MM-dd form and is widened to that day's last second. If parsing
		// fails, the bound falls back to the current moment.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		try {
			start.setTime(sdf.parse(time + " 00:00:00"));
			end.setTime(sdf.parse(time + " 23:59:59"));
		} catch (ParseException e) {
			start = Calendar.getInstance();
			end = Calendar.getInstance();
			e.printStackTrace();
		}
		Date endTime = end.getTime();
		end.setTime(endTime);
		List list = null;
		try {
			// Enterprises that have at least one enabled user created up to the end of that day. A
			// DAO failure gives null.
			list = mipSysuserManager
					.find(
							"select mipSysuser.enterpriseid from MipSysuser mipSysuser where mipSysuser.enable = 1 and mipSysuser.createtime <= ? group by mipSysuser.enterpriseid",
							end);

		} catch (DaoException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 查询createtime前创建的用户
	 * 
	 * @param time
	 *            控制查询的日期，之前的数据
	 * @return
	 */
	public List getUserListByDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		try {
			start.setTime(sdf.parse(time + " 00:00:00"));
			end.setTime(sdf.parse(time + " 23:59:59"));
		} catch (ParseException e) {
			start = Calendar.getInstance();
			end = Calendar.getInstance();
			e.printStackTrace();
		}
		Date endTime = end.getTime();
		end.setTime(endTime);
		List list = null;
		try {
			// Ids of enabled users created up to the end of that day. A DAO failure gives null.
			list = mipSysuserManager
					.find(
							"select mipSysuser.id from MipSysuser mipSysuser where mipSysuser.enable = 1 and mipSysuser.createtime <= ? ",
							end);

		} catch (DaoException e) {
			e.printStackTrace();

		}
		return list;
	}

	/**
	 * 根据roleid返回人员
	 * 
	 * @param roleid
	 *            角色ID
	 * @return
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findMipSysuserListByRoleID(String roleid) throws DaoException,
			IllegalArgumentException {

		// A blank role id gives null.
		if (StringUtils.isBlank(roleid)) {
			return null;
		}
		return mipSysuserManager.findMipSysuserListByRoleID(roleid);
	}

	/**
	 * 根据用户ID获取用户的真实姓名
	 * 
	 * @param userid
	 * @return
	 * @throws DaoException
	 */
	public String getMipSysuserTruenameByUserId(String userid)
			throws DaoException {
		// A null or blank id gives null without a query.
		if (userid == null || StringUtils.isBlank(userid))
			return null;
		return mipSysuserManager.findUserTruenameByUserId(userid);
	}

	/**
	 * Appends each branch id and a comma to the shared treeString, followed by the ids of its
	 * whole subtree, depth first.
	 */
	public void getBranchs(List mipBranchs, StringBuffer treeString) {
		// 加载机构
		MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry
				.getBean("mipBranchServiceImpl");
		for (Object o : mipBranchs) {
			MipBranch m = (MipBranch) o;
			List childBranchs = null;
			try {
				// 根据parentid进行查询 子机构list
				childBranchs = mipBranchServiceImpl.findBranchListByParentID(m
						.getId());
			} catch (DaoException e) {
				e.printStackTrace();
			}
			// 如果该子机构下直接有子机构
			if (childBranchs.size() > 0) {
				treeString.append(m.getId()).append(",");
				// 加载下级node
				getBranchs(childBranchs, treeString);

			} else {
				treeString.append(m.getId()).append(",");
			}
		}
	}

	/**
	 * 获取机构及其所有下级机构中的用户（机构去重），按orders排序
	 */
	public List<MipSysuser> getUserListByBranchid(String branchid) {
		// Expands a comma-separated list of branch ids into those branches plus all their
		// descendants, removes duplicates, and returns the iscontact 1 users in any of them, by
		// order.
		StringBuffer branchs = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry
				.getBean("mipBranchServiceImpl");
		String branch, noBlank;
		String[] branchis = branchid.split(",");
		for (String s : branchis) {
			if (StringUtils.isNotBlank(s) && StringUtils.isNotEmpty(s)) {
				List listSize = null;
				try {
					// A lookup failure leaves listSize null and drops that id from the result.
					listSize = mipBranchServiceImpl.findBranchListByParentID(s);
				} catch (DaoException e) {
					e.printStackTrace();
				}    
				// 存在机构
				if (listSize != null) {
					// 该子机构存在
					if (listSize.size() > 0) {
						// Descendants are appended before the id itself. For example, A with child
						// B and grandchild C yields B,C,A.
						getBranchs(listSize, branchs);
						branchs.append(s).append(",");
					} else {
						branchs.append(s).append(",");
					}
				}
			}
		}
		branch = branchs.toString();
		// Removes duplicates: for each position i, every other position holding an equal value is
		// blanked. For example, A,B,A becomes A,B, and the blanked slot adds nothing.
		String[] branchFilter = branch.split(",");
		// 全局过滤
		String[] branchFilterNew = branch.split(",");
		StringBuffer filted = new StringBuffer();
		for (int i = 0; i < branchFilter.length; i++) {
			// 遍历branchFilterNew
			for (int j = 0; j < branchFilterNew.length; j++) {
				// 如果branchFilter中该元素与branchFilterNew中某个元素相同且不在相同位置，该item变为空
				if (branchFilter[i].equals(branchFilterNew[j]) && (i != j))
					branchFilter[j] = "";
			}
			filted.append(branchFilter[i]);
			if(StringUtils.isNotBlank(branchFilter[i]))
				filted.append(",");
		}

		// 开始去空格
		StringTokenizer st = new StringTokenizer(filted.toString()," ");
		// Spaces are removed and a trailing comma is dropped, so "B,C,A," becomes "B,C,A".
		noBlank = "";
		while(st.hasMoreTokens()) {
			    noBlank +=st.nextToken();
		}
		// 解决尾缀逗号
		if(noBlank.lastIndexOf(",")==noBlank.length()-1)
		{
			noBlank = noBlank.substring(0, noBlank.length() - 1);
		}
		
		// One branchid=? term per id, joined with or and bound by position to the id array.
		String [] allBranch = noBlank.split(",");
		for (int m = 0; m < allBranch.length; m++) {
			sql.append(" branchid=? ");
			if (m < allBranch.length - 1) {
				sql.append(" or ");
			}
		}
		List<MipSysuser> mipSysusers = mipSysuserManager
						.find("from MipSysuser  where (" + sql.toString()
								+ ") "
								+ " and iscontact = 1 order by orders ASC", allBranch);
		return mipSysusers;
	}
	
	
	public HqlPage getUserListByNophone(String branchid,int pageid) {
		// One ? per comma-separated id builds the IN list, all bound as strings, with pages fixed
		// at 10 rows. A missing mobile means null, empty or the literal text null.
		String[] branchis = branchid.split(",");
		String str = "";
		for (int i = 0; i < branchis.length; i++) {
			str += "?";
			if (i != branchis.length - 1)
				str += ",";
		}
		Type[] types = new Type[branchis.length];
		Arrays.fill(types, Hibernate.STRING);
		HqlPage page = mipSysuserManager.pagedQuery(
						"from MipSysuser as ms " + " where branchid in (" + str
								+ ") "
								+ " and iscontact = 1 and (ms.mobile is null or ms.mobile='' or ms.mobile='null') order by orders ASC",
						branchis, types, pageid, 10);
		return page;
	}

	
	public HqlPage getUserListByBranchid(String branchid,int pageid) {
		// Same IN-list construction without the mobile filter.
		String[] branchis = branchid.split(",");
		String str = "";
		for (int i = 0; i < branchis.length; i++) {
			str += "?";
			if (i != branchis.length - 1)
				str += ",";
		}
		Type[] types = new Type[branchis.length];
		Arrays.fill(types, Hibernate.STRING);
		HqlPage page = mipSysuserManager.pagedQuery(
						"from MipSysuser " + " where branchid in (" + str
								+ ") "
								+ " and iscontact = 1 order by orders ASC",
						branchis, types, pageid, 10);
		return page;
	}
	
	public HqlPage getUserListByBranchidAndAppid(String branchid,String appid,int pageid) throws DaoException {
		// The app must exist. Its appid is bound as the last parameter to leave out users who are
		// already members of that app.
		MipClientApp mca=mipClientAppServiceImpl.getMipClientAppByAppid(appid);
		String[] branchis = branchid.split(",");
		String str = "";
		Object[] params = new Object[branchis.length + 1];
		for (int i = 0; i < branchis.length; i++) {
			str += "?";
			if (i != branchis.length - 1)
				str += ",";
			params[i] = branchis[i];
		}
		params[branchis.length] = mca.getAppid();
		Type[] types = new Type[params.length];
		Arrays.fill(types, Hibernate.STRING);
		HqlPage page = mipSysuserManager.pagedQuery(
						"from MipSysuser " + " where branchid in (" + str
								+ ") " +" and "+" id not in (select app.userid from MipUserOfApp as app where app.appid = ? )" 
								+ " and iscontact = 1 order by orders ASC",
						params, types, pageid, 10);
		return page;
	}

	/**
	 * 根据用户名称 或者 手机号 搜索用户
	 * @param enterpriseid
	 * @param searchType
	 * @param searchoption
	 * @param pageid
	 * @return
	 */
	public HqlPage searchUser(String enterpriseid,String searchType,String searchoption,int pageid) {
	// searchType "0" matches on real name and any other value on mobile. Both are substring
	// matches on iscontact 0 records, 10 per page.
	if(searchType.equals("0")){
	return mipSysuserManager.pagedQuery(
					"from MipSysuser as ms where ms.enterpriseid = ? and ms.iscontact=0 and ms.truename like ? ",
					new Object[]{enterpriseid,"%"+searchoption+"%"},new Type[]{Hibernate.STRING,Hibernate.STRING}, pageid, 10);
	}
	else{
	return mipSysuserManager.pagedQuery(
					"from MipSysuser as ms where ms.enterpriseid = ? and ms.iscontact=0 and ms.mobile like ? ",
					new Object[]{enterpriseid,"%"+searchoption+"%"},new Type[]{Hibernate.STRING,Hibernate.STRING}, pageid, 10);
		}
	}
	
	public HqlPage searchSysUser(String enterpriseid,String searchType,String searchoption,int pageid) {
		// For iscontact 1 records: "0" searches by real name, "1" by mobile, and any other type
		// lists users without a mobile and ignores searchoption.
		if(searchType.equals("0")){
			return mipSysuserManager.pagedQuery(
							"from MipSysuser as ms where ms.enterpriseid = ? and ms.iscontact=1 and ms.truename like ?  order by orders ASC",
							new Object[]{enterpriseid,"%"+searchoption+"%"},new Type[]{Hibernate.STRING,Hibernate.STRING}, pageid, 10);
		}else if(searchType.equals("1")){
			return mipSysuserManager.pagedQuery(
							"from MipSysuser as ms where ms.enterpriseid = ? and ms.iscontact=1 and ms.mobile like ?  order by orders ASC",
							new Object[]{enterpriseid,"%"+searchoption+"%"},new Type[]{Hibernate.STRING,Hibernate.STRING}, pageid, 10);
		}else {
			return mipSysuserManager.pagedQuery(
					"from MipSysuser as ms where ms.enterpriseid = ? and ms.iscontact=1 and (ms.mobile is null or ms.mobile='' or ms.mobile='null')  order by orders ASC",
					new Object[]{enterpriseid},new Type[]{Hibernate.STRING}, pageid, 10);	
		}
	}
	
	public HqlPage searchSysUser(String enterpriseid,String searchType,String searchoption,String appid,int pageid) throws DaoException {
		// Same as searchSysUser but leaves out members of the given app, which must exist.
		MipClientApp mca=mipClientAppServiceImpl.getMipClientAppByAppid(appid);
		if(searchType.equals("0")){
			return mipSysuserManager.pagedQuery(
							"from MipSysuser as ms where ms.enterpriseid = ? and ms.iscontact=1 and ms.truename like ? and " +" ms.id not in (select app.userid from MipUserOfApp as app where app.appid = ? )" +
							 "  order by orders ASC",
							new Object[]{enterpriseid,"%"+searchoption+"%",mca.getAppid()},new Type[]{Hibernate.STRING,Hibernate.STRING,Hibernate.STRING}, pageid, 10);
		}else {
			return mipSysuserManager.pagedQuery(
							"from MipSysuser as ms where ms.enterpriseid = ? and ms.iscontact=1 and ms.mobile like ? and " +" ms.id not in (select app.userid from MipUserOfApp as app where app.appid = ? )" +
							 "  order by orders ASC",
							new Object[]{enterpriseid,"%"+searchoption+"%",mca.getAppid()},new Type[]{Hibernate.STRING,Hibernate.STRING,Hibernate.STRING}, pageid, 10);	
		}
	}
	
	/**
	 * 根据roleid返回人员
	 * 
	 * @param roleid
	 *            角色ID
	 * @param enterpriseid
	 *            企业ID
	 * @return
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findMipSysuserListByRoleIDAndEnterpriseId(String roleid, String enterpriseid) throws DaoException,
			IllegalArgumentException {

		// An empty role id gives null.
		if (StringUtils.isEmpty(roleid)) {
			return null;
		}
		return mipSysuserManager.findMipSysuserListByRoleID(roleid
				, enterpriseid);
	}
	
	/**
	 * 根据企业ID和用户姓名查找用户
	 * 
	 * @param enterpriseid
	 * @param truename
	 * @param pageid
	 * @return
	 */
	public HqlPage getUserByTruename(String enterpriseid, String truename, int pageid) {
		return mipSysuserManager.findUserByTruename(enterpriseid, truename, pageid);
	}

	public String getServiceNum() throws DaoException {
		MipSysuser user = null;
		// Hands out the lowest unused service number from 000 to 500, zero-padded to three digits:
		// 7 becomes 007, 42 becomes 042, 123 stays 123. One query runs per candidate, and an empty
		// string means all 501 are taken.
		for (int i = 0; i <= 500; i++) {
			if (i < 10) {
				user = getUserByServiceNum("00" + i);
				if (user == null)
					return "00" + i;
			} else if (10 <= i && i < 100) {
				user = getUserByServiceNum("0" + i);
				if (user == null)
					return "0" + i;
			} else {
				user = getUserByServiceNum(i + "");
				if (user == null)
					return i + "";
			}
		}
		return "";
	}

	public MipSysuser getUserByServiceNum(String servicenum) throws DaoException {
		// The first user holding this service number, or null.
		List<MipSysuser> list = mipSysuserManager.find("from MipSysuser where servicenum =?", servicenum);
		if (list != null && !list.isEmpty())
			return list.get(0);
		return null;
	}

	public HqlPage getUserByEnterpriseId(String enterpriseid, int pageid) {
		// Uses a page size of 20.
		return mipSysuserManager.getUserByEnterpriseId(enterpriseid, pageid, 20);
	}

	public HqlPage getUserByEnterpriseId(String enterpriseid, int pageid, int pagesize) {
		return mipSysuserManager.getUserByEnterpriseId(enterpriseid, pageid, pagesize);
	}
	/**
	 * 获取激活用户数
	 * 
	 * @return
	 * @throws DaoException
	 */
	public long getTotalOfActiveUser() throws DaoException {
		// Counts iscontact 1 mip users, with the boolean bound as a parameter.
		List list = mipSysuserManager.find("select count(*) from MipSysuser where ismipuser =? and iscontact = 1", new Boolean[] { true });
		if (list != null && !list.isEmpty()) {
			return Long.parseLong(list.get(0).toString());
		}
		return 0L;
	}

	/**
	 * 获取移动客户端用户数
	 * 
	 * @return
	 * @throws DaoException
	 */
	public long getTotalOfClientUser() throws DaoException {
		// Same count, limited to users typed CLIENT.
		List list = mipSysuserManager.find("select count(*) from MipSysuser where ismipuser =? and iscontact = 1 and usertype=?", new Object[] { true, "CLIENT" });
		if (list != null && !list.isEmpty()) {
			return Long.parseLong(list.get(0).toString());
		}
		return 0L;
	}
	/**
	 * 根据通讯录组id 获取用户
	 * @param groupid
	 * @return
	 * @throws DaoException
	 */
	public List<MipSysuser> getUserlistByGroupid(String groupid) throws DaoException {
		List<MipSysuser> list = new ArrayList<MipSysuser>();
		// Collects the group's direct members, skipping null entries, then the members of each
		// child group, recursively and depth first. A user in several groups appears once per
		// group, and the parentid links must not form a cycle or the recursion never ends.
		List<MipSysuser> userlist = mipSysuserManager
				.find(
						"from MipSysuser where id in (select userid from MipGroupUser where groupid = ?)"
						,groupid);
		/* 获取当前组的所有用户 */
		if (userlist != null && !userlist.isEmpty()) {
			for (MipSysuser m : userlist) {
				if (m == null)
					continue;
				list.add(m);
			}
		}
		/* 获取下一级的组用户 */
		List<MipGroup> grouplist = mipGroupManager
				.find("from MipGroup as mipGroup where mipGroup.parentid =?",
						groupid);
		if (grouplist != null && !grouplist.isEmpty()) {
			for (MipGroup g: grouplist) {
				if (g != null) {
				List<MipSysuser> guserlist = getUserlistByGroupid(g.getId());
				list.addAll(guserlist);}
			}
			return list;

		}
		return list;

	}
	
	public List<MipSysuser> getTmpUserlistByGroupid(String groupid) throws DaoException {
		// Direct members only, without child groups.
		List<MipSysuser> userlist = mipSysuserManager
				.find(
						"from MipSysuser where id in (select userid from MipGroupUser where groupid = ?)"
						,groupid);
		return userlist;
	}
	
	/**
	 * 删除用户不需要的userextends,在excle中全部置空,那么置空的userextends在页面不显示
	 * @param c1 当前删除的列名 
	 * @param c2 当前删除的列名 
	 * @param c3 当前删除的列名 
	 * @param c4 当前删除的列名 
	 * @param c5 当前删除的列名 
	 * @param ue
	 */
	public void deleteUserExtends(String c1,String c2,String c3,String c4,String c5, UserExtend ue){
		// A null stored definition means nothing is deleted.
		if(ue==null) return;
		// 保留传递过来的userextends
		String oldc1 = ue.getC1();
		String oldc2 = ue.getC2();
		String oldc3 = ue.getC3();
		String oldc4 = ue.getC4();
		String oldc5 = ue.getC5();
		 // 错开, 如果最新传递过来的userextends与数据库中的不同
		if(StringUtils.isNotBlank(c1) && StringUtils.isNotBlank(oldc1)){
			if(!c1.equals(oldc1))
			c1="";
		}
		if(StringUtils.isNotBlank(c2) && StringUtils.isNotBlank(oldc2)){
			if(!c2.equals(oldc2))
			c2="";
		}
		if(StringUtils.isNotBlank(c3) && StringUtils.isNotBlank(oldc3)){
			if(!c3.equals(oldc3))
			c3="";
		}
		if(StringUtils.isNotBlank(c4) && StringUtils.isNotBlank(oldc4)){
			if(!c4.equals(oldc4))
			c4="";
		}
		if(StringUtils.isNotBlank(c5) && StringUtils.isNotBlank(oldc5)){
			if(!c5.equals(oldc5))
			c5="";
		}
		mipSysuserManager.deleteUserExtends(c1, c2, c3, c4, c5);
	}

	/**
	 * 按手机号或用户名查询用户，并封装企业自定义扩展字段
	 * @param type
	 * @param keyword
	 * @param user
	 * @return
	 * @throws IllegalArgumentException
	 * @throws DaoException
	 */
	public MSCFormMsg SearchUserByOPtion(String type, String keyword,MipSysuser user) throws IllegalArgumentException, DaoException {
		//直接使用mip的body标签。公共号可直接处理。
		MSCFormMsg form = new MSCFormMsg();
		form.set_type("list");
		form.setTitle(MipWebMoreUi.mipadd_AdminExcelUtils_2);
		form.setStatusbar_caption(MipWebMoreUi.mipadd_AdminExcelUtils_2);
		Element bodyElem = DocumentHelper.createElement("body");
		List<MipSysuser> userlist = null;
		
		// type "mobile" searches mobiles and anything else searches login names. A blank keyword
		// is rejected by those finders.
		if (type.equals("mobile")) {
			userlist = this.findMipSysuserListByMobile(keyword);
		} else {
			userlist = this.findMipSysuserListByName(keyword);
		}
		// No match, or more than 20 matches across all enterprises, is refused before the
		// enterprise filter is applied.
		if (userlist == null || userlist.isEmpty()) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_116"));
		}
		if(userlist.size() > 20){
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_117"));
		}
		for (MipSysuser s : userlist) {
			// Users of enterprises other than the requesting user's are skipped.
			if (!s.getEnterpriseid().equals(user.getEnterpriseid())) {
				continue;
			}
			Element contactElem = bodyElem.addElement("item");
			
			// Each hit becomes an item element whose attributes carry the contact fields.
			contactElem.addAttribute("caption", s.getTruename());
			contactElem.addAttribute("mobilephone", s.getMobile());
			contactElem.addAttribute("homephone", s.getHometel());
			contactElem.addAttribute("workphone", s.getCompanytel());
			contactElem.addAttribute("mail", s.getEmail());
			contactElem.addAttribute("city", s.getCity());
			contactElem.addAttribute("comment", s.getComment());

			// 用户自定义扩展字段有值封装，标签为self
			MipSysuserExtendServiceImpl mipSysuserExtendServiceImpl= (MipSysuserExtendServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserExtendServiceImpl");
			MipSysUserExtend mpue=mipSysuserExtendServiceImpl.getUserExtendByEnterpriseid(user.getEnterpriseid());
			if(mpue!=null){
				UserExtend ue = (UserExtend) xstream.fromXML(mpue.getUserextend());
				if(!StringUtils.isEmpty(ue.getC1())){
					Element selfElem=contactElem.addElement("self");
					selfElem.addAttribute("name", ue.getC1());
					selfElem.addAttribute("value", s.getC1());
				}
				if(!StringUtils.isEmpty(ue.getC2())){
					Element selfElem=contactElem.addElement("self");
					selfElem.addAttribute("name", ue.getC2());
					selfElem.addAttribute("value", s.getC2());
				}
				if(!StringUtils.isEmpty(ue.getC3())){
					Element selfElem=contactElem.addElement("self");
					selfElem.addAttribute("name", ue.getC3());
					selfElem.addAttribute("value", s.getC3());
				}
				if(!StringUtils.isEmpty(ue.getC4())){
					Element selfElem=contactElem.addElement("self");
					selfElem.addAttribute("name", ue.getC4());
					selfElem.addAttribute("value", s.getC4());
				}
				if(!StringUtils.isEmpty(ue.getC5())){
					Element selfElem=contactElem.addElement("self");
					selfElem.addAttribute("name", ue.getC5());
					selfElem.addAttribute("value", s.getC5());
				}
			}
		}
		form.setBody(bodyElem);
		
		return form;
	}

	/**
	 * 通过企业ID找到所有非联系人用户
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 */
	public List<MipSysuser> findalluserByeid(String enterpriseid)
			throws DaoException {
		// Every iscontact 1 record of the enterprise.
		List<MipSysuser> userlist = mipSysuserManager
				.find(
						"from MipSysuser where enterpriseid =? and iscontact = 1"
						,enterpriseid);
		return userlist;
	}
	
	public MipSysuser findMipSysuserByMobile(String phone)throws DaoException{
		return this.mipSysuserManager.findMipSysuserByMobile(phone);
	}
	/**
	 * 将所有用户以AES加密存储的密码转换为MD5存储.
	 * 
	 * @return
	 */
	public void updateAllUserpswbase642MD5() {
		// Rewrites every iscontact 1 password from fixed-key AES to Base64 MD5, 25 users per page.
		// pageNum is advanced before the page is processed, and the loop stops after the last
		// reported page or when the total is zero.
		int pageNum = 1;
		int allpage = 1;
		int count = 0;
		int pageSize = 25;
		HqlPage page = null;
		do {
			page = mipSysuserManager.pagedQuery("from MipSysuser where iscontact=1", pageNum, pageSize);
			allpage = page.getTotalPageCount();
			count = page.getTotalSize();
			pageNum++;
			if (page != null && page.getSize() > 0 && page.getTotalSize() > 0) {
				List list = (List) page.getResult();
				// continue in a do-while jumps to the loop condition, so an empty page still moves
				// on.
				if (list == null || list.isEmpty())
					continue;
				for (int i = 0; i < list.size(); i++) {
					MipSysuser user = (MipSysuser) list.get(i);
					if (user == null)
						continue;
					String basepwd = user.getPassword();
					if (StringUtils.isNotBlank(basepwd)) {
						try {
							// The decrypted text is trimmed before hashing. A user whose password
							// cannot be decrypted or hashed is printed and left unchanged.
							String oldpwd = new String(AESCrypto.decrypt("com.calvolia.mdp.".getBytes(), 
									Base64Helper.base64Decode(basepwd)), "utf-8").trim();
							if (StringUtils.isNotBlank(oldpwd)) {
								MessageDigest md5C = MessageDigest.getInstance("MD5");
								java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
								String md5passwd = base64.encodeToString(md5C.digest(oldpwd.getBytes("utf-8")));
								if (StringUtils.isNotBlank(md5passwd)) {
									user.setPassword(md5passwd);
									this.updateMipSysuserDirect(user);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} while (count > 0 && pageNum <= allpage);
	}

	/**
	 * 通过用户帐号、姓名或电话模糊查询用户
	 * @param option
	 * @return
	 * @throws DaoException
	 */
	public List<MipSysuser> findUserlistByUsernameORTruenameORmobile(
			String option) throws DaoException {
		// Substring match on login name, real name or mobile, across all enterprises.
		List<MipSysuser> list = mipSysuserManager
				.find(
						"from MipSysuser where username like ? or truename like ? or mobile like ?"
						,new String []{"%"+option+"%","%"+option+"%","%"+option+"%"});
		return list;
	}

	/**
	 * 提供接口修改用户密码
	 * @param username
	 *            用户名
	 * @param tel
	 *            手机号
	 * @param pwd
	 *            密码
	 * @throws DaoException
	 * @throws InvalidKeyException 
	 * @throws NoSuchAlgorithmException 
	 * @throws NoSuchPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 * @throws UnsupportedEncodingException 
	 */
	public MipSysuser changePassword(String username, String tel, String pwd)
			throws Exception {
		// The password and the username must be non-blank before any lookup.
		if (StringUtils.isBlank(pwd)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_118"));
		}
		if (StringUtils.isBlank(username)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_119"));
			}
		MipSysuser user = null;
		try {
			// The first user with this login name is taken, whatever its enterprise. A DAO failure
			// is rethrown with a localized message.
			List<MipSysuser> list = findMipSysuserByUserName(username);
			if (list != null && !list.isEmpty()) {
				user = list.get(0);
			}
		} catch (DaoException e1) {
			e1.printStackTrace();
			throw new DaoException(MipUi.get("miplib_MipSysuserServiceImpl_120"));
		}
		if (user == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_121"));
		}
		MipEnterpriseConfigServiceImpl mipEnterpriseConfigServiceImpl=(MipEnterpriseConfigServiceImpl) ServerConfig.beanFacotry.getBean("mipEnterpriseConfigServiceImpl");
		String sNewPassword="";
		String eltype=mipEnterpriseConfigServiceImpl.getMipEnterpriseLoginType();
		// Nothing is encoded or saved unless Constants.UPDATE_OAPWD2EMA is true; the user is
		// returned either way.
		if (Constants.UPDATE_OAPWD2EMA){
			// With ServerConfig.hasMdp and login type bs, the fixed-key AES form is stored;
			// otherwise Base64 MD5 is stored. Crypto errors are rethrown as the same exception
			// types with localized messages.
			if (ServerConfig.hasMdp&&eltype.equals("bs"))
			{
				if (!pwd.equals("")&&eltype.equals("bs")){
					try {  
						sNewPassword = Base64Helper.base64Encode(AESCrypto.encrypt("com.calvolia.mdp.".getBytes(), pwd.getBytes()));
					} catch (InvalidKeyException e) {
						e.printStackTrace();
						throw new InvalidKeyException(MipUi.get("miplib_MipSysuserServiceImpl_122"));
					} catch (NoSuchAlgorithmException e) {  
						e.printStackTrace();
						throw new NoSuchAlgorithmException(MipUi.get("miplib_MipSysuserServiceImpl_123"));
					} catch (NoSuchPaddingException e) {  
						e.printStackTrace();
						throw new NoSuchPaddingException(MipUi.get("miplib_MipSysuserServiceImpl_123"));
					} catch (IllegalBlockSizeException e) {  
						throw new IllegalBlockSizeException(MipUi.get("miplib_MipSysuserServiceImpl_123"));
					} catch (BadPaddingException e) {  
						e.printStackTrace();
						throw new BadPaddingException(MipUi.get("miplib_MipSysuserServiceImpl_123"));  
					}
				}
			}
			else
			{
				try{
					MessageDigest md5C = MessageDigest.getInstance("MD5");
					java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
					sNewPassword = base64.encodeToString(md5C.digest(pwd.getBytes("utf-8")));
				}catch (NoSuchAlgorithmException nsa){
					nsa.printStackTrace();
					throw new NoSuchAlgorithmException(MipUi.get("miplib_MipSysuserServiceImpl_123"));
				}catch (UnsupportedEncodingException uee){
					throw new UnsupportedEncodingException(MipUi.get("miplib_MipSysuserServiceImpl_123"));
				}
			}
			user.setPassword(sNewPassword);
			// A non-blank tel also replaces the stored mobile.
			if (StringUtils.isNotBlank(tel)) {
				user.setMobile(tel);
			}
			try {
                this.updateMipSysuserDirect(user);
            } catch (DaoException e) {
                e.printStackTrace();
                throw new DaoException(MipUi.get("miplib_MipSysuserServiceImpl_124"));
            }
		}
		return user;
	}
	
	public MipSysuser existUserByUserName(String id) throws DaoException {
		// Looks the user up by id and returns it, or null.
		List<MipSysuser> list = mipSysuserManager.find("from MipSysuser mip where mip.id = ?", id);
		if(list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 判断要删除的用户是否存在，一部分存在则删除成功
	 * 
	 * @param ids
	 *            要删除的用户的id
	 * @return 是否有不存在的用户
	 * @throws DaoException 
	 */
	public boolean existDelUserInIds(String[] ids) throws DaoException {
		// Counts with one IN query how many of the ids exist. True means at least one id is
		// missing, e.g. three ids with two rows gives 2 < 3; repeated ids in the array also make
		// the result true.
		int num = ((Long)mipSysuserManager.getHibernateTemplate().execute(new HibernateCallback() {
		    public Object doInHibernate(Session session) throws HibernateException, SQLException { 
		        String hql = "select count(*) from MipSysuser  where id   in (:ids)";
		        return session.createQuery(hql).setParameterList("ids",ids).uniqueResult();
		    }
		})).intValue();
		if(num < ids.length) {
			return true;
		}
	    return false;
	}
	
	/**
	 * 用户获取服务器数据。与批量发送配合使用。<br>
	 * 清空所有的发送计数变量。 
	 */
	public void clearAllUserSend() throws DaoException {
		// A bulk HQL update that sets send to 0 on every user row. Entities already loaded in the
		// session keep their old values.
		mipSysuserManager.getHibernateTemplate().execute(new HibernateCallback() {
		    public Object doInHibernate(Session session) throws HibernateException, SQLException { 
		        String hql = "update MipSysuser set send=0";
		        return session.createQuery(hql).executeUpdate();
		    }
		});
	}
	
	/**
	 * 用户获取服务器数据。与批量发送配合使用。当本条信息要发送时，增量加一。<br>
	 */
	public void addUserSend(final String id_temp) throws DaoException {
		mipSysuserManager.getHibernateTemplate().execute(new HibernateCallback() {
		    public Object doInHibernate(Session session) throws HibernateException, SQLException { 
		        // Adds one to send for a single user id, also as a bulk update in the database.
		        String hql = "update MipSysuser set send=send+1 where id =?";
		        return session.createQuery(hql).setParameter(0, id_temp).executeUpdate();
		    }
		});
	}

    public MipSysuser getEnterpriseIdByUserId(String userid) throws Exception{
        return mipSysuserManager.getEnterpriseIdByUserId(userid);
    }
    
    /**
     * 机构内不同排序号的数量
     * @param branchid
     * @return
     * @throws DaoException
     */
	public int getMipSysUserOrdersNum(String branchid,String enterpriseid) throws DaoException{
		int ordersNum=0;
		// Counts the distinct order values in the branch within the enterprise; a null or missing
		// result gives 0.
		List list = mipSysuserManager.find("SELECT COUNT(DISTINCT orders) FROM MipSysuser WHERE branchid=? and enterpriseid=?", new Object[]{branchid,enterpriseid});
		if(list!=null&&list.size()>0&&list.get(0)!=null){
			ordersNum=Integer.parseInt(list.get(0).toString());
		}
		return ordersNum;
	}
	
	/**
	 * 按列表顺序保存用户排序号
	 * @param list
	 * @throws DaoException
	 */
	public void sortUser(List<MipSysuser> list) throws DaoException{
		if(list!=null&&list.size()>0){
			// Orders are rewritten as the list positions 0, 1, 2 and so on, with one update per
			// user.
			for(int i=0;i<list.size();i++){
				MipSysuser mipSysuser = list.get(i);
				mipSysuser.setOrders(i);
				mipSysuserManager.update(mipSysuser);
			}
		}else{
			return;
		}
	}
	
	/**
	 * 用户上移
	 * @param mipSysuser
	 * @throws IllegalArgumentException
	 * @throws DaoException
	 */
	public void sortUserUp(MipSysuser mipSysuser)
			throws IllegalArgumentException, DaoException {
		// Finds the user's position by matching its order in the branch list, in the order the
		// finder returns it, then swaps orders with the previous entry. The first entry, or an
		// order not in the list, changes nothing; when several users share an order, the first one
		// found is used.
		int orders = mipSysuser.getOrders();
		List<MipSysuser> list = findMipSysuserListByBranchIDAndEnterpriseID(
				mipSysuser.getBranchid(), mipSysuser.getEnterpriseid());
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				MipSysuser ms = list.get(i);
				if (orders == ms.getOrders()) {
					if (i == 0)
						return;
					MipSysuser mipSys = list.get(i - 1);
					mipSysuser.setOrders(mipSys.getOrders());
					mipSys.setOrders(orders);
					this.mipSysuserManager.merge(mipSysuser);
					this.mipSysuserManager.merge(mipSys);
					return;
				}
			}
		}
	}
	
	/**
	 * 用户下移
	 * @param mipSysuser
	 * @throws IllegalArgumentException
	 * @throws DaoException
	 */
	public void sortUserDown(MipSysuser mipSysuser) throws IllegalArgumentException,
			DaoException {
		// Same matching as sortUserUp, but swaps with the next entry; the last entry changes
		// nothing.
		int orders = mipSysuser.getOrders();
		List<MipSysuser> list = findMipSysuserListByBranchIDAndEnterpriseID(
				mipSysuser.getBranchid(), mipSysuser.getEnterpriseid());
		if (list != null && list.size() > 0) {
			for (int i=0;i<list.size();i++) {
				MipSysuser ms = list.get(i);
				if(orders==ms.getOrders()){
			    if (i + 1 >= list.size())
			        return;
			    MipSysuser mipSys=list.get(i+1);
			    mipSysuser.setOrders(mipSys.getOrders());
			    mipSys.setOrders(orders);
			    this.mipSysuserManager.merge(mipSysuser);
			    this.mipSysuserManager.merge(mipSys);
			    return;
			    }
			}
		}
	}

	/**
	 * 检查小号的可用性
	 * 
	 * @param userid
	 * @param servicenum
	 *            小号
	 * @return 是否可用，true可用；false不可用
	 */
	public boolean checkServiceNum(String userid, String servicenum) {
		try {
			// A number is usable only if it falls in a section of its own length, that section
			// belongs to the app sms, and no other user already holds it.
			MipSections ms = mipSectionsServiceImpl.searchSectionByNumAndType(servicenum, servicenum.length());
			if (ms == null)
				return false;
			MipAppSections mas = mipAppSectionsServiceImpl.findMipAppSectionsBySectionsid(ms
					.getId());
			if (mas == null)
				return false;
			else if (!mas.getAppid().equals("sms"))
				return false;
			List<MipSysuser> userlist = mipSysuserManager.find("from MipSysuser where id != ? and servicenum =?",
					new Object[] { userid, servicenum });
			if (userlist == null || userlist.isEmpty())
				return true;
		} catch (DaoException e) {
			log.warn("", e);
			return true;
		}
		return false;
	}

	public List<String> getCanUseServiceNum() {
		// Lists every free number in the sms app's sections, padded with leading zeros to the
		// length of the section's start number. A null section list gives null.
		List<String> list = new ArrayList<String>();
		List<MipSections> sectionlist = null;
		try {
			sectionlist = mipAppSectionsServiceImpl.findMipAppSectionsByAppid("sms");
			if (sectionlist == null)
				return null;
			for (MipSections ms : sectionlist) {
				String startnum = ms.getStartnum();
				String endnum = ms.getEndnum();
				int length = startnum.length();
				// Start and end are parsed as integers, which drops leading zeros; the padding
				// below restores them.
				int start = Integer.parseInt(startnum);
				int end = Integer.parseInt(endnum);
				for (int i = start; i <= end; i++) {
					// 按号段长度左补零
					String tmpString = "";
					// Finds the smallest k with i below 10^k and prepends length-k zeros: with
					// length 3, 7 gives 007 and 42 gives 042. A number with more digits than
					// length matches no k and leaves tmpString empty.
					int tmpk = 1;
					int j = 0;
					for (int k = 1; k <= length; k++) {
						tmpk = tmpk * 10;
						if (i < tmpk) {
							for (j = 0; j < length - k; j++) {
								tmpString = tmpString + "0";
							}
							tmpString = tmpString + i;
							break;
						}
					}
					// One query runs per candidate, and numbers that nobody holds are added.
					List<MipSysuser> userlist = mipSysuserManager.find("from MipSysuser where servicenum =?", new Object[] { tmpString });
					if (userlist == null || userlist.isEmpty())
						list.add(tmpString);
				}
			}
		} catch (DaoException e) {
			// A DAO failure returns the numbers gathered so far.
			e.printStackTrace();
			return list;

		}
		return list;
	}
    public MipSysuser findContactById(String id)
    {
        MipSysuser user = null;
        try 
        {
            // Only iscontact 0 records; a DAO failure is printed and gives null.
            List<MipSysuser> list = mipSysuserManager.find("from MipSysuser as mipSysuser where mipSysuser.id = ? and mipSysuser.iscontact = 0",id);
            if ( list == null || list.size() == 0 ) {
                return user;
            }
            user = list.get(0);
        } 
        catch(DaoException e )
        {
            e.printStackTrace();
        }
        return user;
    }
	public MipClientAppServiceImpl getMipClientAppServiceImpl() {
		return mipClientAppServiceImpl;
	}

	/**
	 * Setter injection for the client app service used by login and the app-scoped queries.
	 */
	public void setMipClientAppServiceImpl(
			MipClientAppServiceImpl mipClientAppServiceImpl) {
		this.mipClientAppServiceImpl = mipClientAppServiceImpl;
	}


	public void setMipUserOfAppServiceImpl(
			MipUserOfAppServiceImpl mipUserOfAppServiceImpl) {
		this.mipUserOfAppServiceImpl = mipUserOfAppServiceImpl;
	}

	
	private void createUserForCommonGroup(MipSysuser mipSysuser, String branchid) throws DaoException{
		MipUserRole userRole = new MipUserRole();
		PermissionServiceImpl permissionServiceImpl = (PermissionServiceImpl)ServerConfig.beanFacotry.getBean("permissionServiceImpl");
		String roleid = permissionServiceImpl.findCommonMipRoleByEnterpriseid(mipSysuser.getEnterpriseid()).getId();
		if(StringUtils.isEmpty(roleid)) throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_135"));
		userRole.setRoleid(roleid);
		userRole.setUserid(mipSysuser.getId());
		userRole.setBranchid(branchid);
		
		try {
			permissionServiceImpl.createUserRole(userRole);
		} catch (RoleNotExistException e) {
			e.printStackTrace();
		} catch (RolePermissionNotExistException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Stores the record as given, without validation, encoding or timestamps.
	 */
	public void createUser(MipSysuser msu) throws DaoException{
		mipSysuserManager.create(msu);
	}
	
	public void modUser(MipSysuser msu) throws DaoException{
		// merge copies the given state onto the persistent record, with no validation.
		mipSysuserManager.merge(msu);
	}
	
	public List<MipSysuser> findAllSysUser () {
		// Every iscontact 1 record in every enterprise.
		return mipSysuserManager.find("from MipSysuser as mipSysuser where mipSysuser.iscontact = 1");
	}

	/**
	 * 获取用户的msc版本
	 * @param uid
	 * @return
	 * @throws DaoException
	 */
	public String getMipSysuserMscVersionByUid(String uid)throws DaoException{
		return mipSysuserManager.findMipSysuserMSCByUid(uid);
	}
	
	public void freezeMipSysuser(MipSysuser user) throws DaoException {
        // A null user is rejected; otherwise the record is merged as given.
        if (user == null) {
            throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_143"));
        }
        mipSysuserManager.merge(user);
	} 
	
	/**
	 * 增加用户登录记录
	 * 
	 * @param mipSysuser
	 * @param mipClientApp
	 * @param loginType
	 * @throws DaoException
	 */
	private void createUserLoginRecord(MipSysuser mipSysuser, MipClientApp mipClientApp, String loginType) throws DaoException {
		// appid is set from the app's id field. WEB logins pass no app and leave it unset.
		MipUserLogin mipUserLogin = new MipUserLogin();
		mipUserLogin.setEnterpriseid(mipSysuser.getEnterpriseid());
		mipUserLogin.setUserid(mipSysuser.getId());
		if (mipClientApp != null) {
			mipUserLogin.setAppid(mipClientApp.getId());
		}
		mipUserLogin.setLogintime(Calendar.getInstance());
		mipUserLogin.setLogintype(loginType);
		mipUserLoginManager.create(mipUserLogin);
	}
	
	private void checkUSSBind(boolean isOpen, boolean autoCheck, boolean freeCheck, boolean forceCheck, 
			boolean imsiBind, boolean imeiBind, String imsi, String imei, String userid,
			String operatingsysuser, MipSysuserExtention userExt) throws IllegalArgumentException, DaoException, UserAlreadyExistException, InvalidUsernamePasswordException {
		// Delegates to the user service from InterfaceUtils with the same arguments; that service
		// decides how binding is checked.
		InterfaceUtils.getMipUserService().checkUSSBind(isOpen, autoCheck, freeCheck, forceCheck, 
				imsiBind, imeiBind, imsi, imei, userid, operatingsysuser, userExt);
	}
	
	private Document invokeBSSSO(String username, String password, String enterprisecode, String sysid, HashMap<String, Object> hmParams){
		try{
			// The fully qualified string is split at its last dot into a class name and a static
			// method name.
			String className = "com.calvolia.mip.plugin.mdp.service.impl.MdpSSOServiceImpl.MdpSSO".substring(0, "com.calvolia.mip.plugin.mdp.service.impl.MdpSSOServiceImpl.MdpSSO"
					.lastIndexOf("."));
			String method = "com.calvolia.mip.plugin.mdp.service.impl.MdpSSOServiceImpl.MdpSSO"
					.substring("com.calvolia.mip.plugin.mdp.service.impl.MdpSSOServiceImpl.MdpSSO".lastIndexOf(".") + 1);
			Class c = Class.forName(className);
			Method m = c.getMethod(method, new Class[] { String.class,
					String.class, String.class, String.class, HashMap.class});
			// The Class object is passed as the target, which Method.invoke ignores for a static
			// method, and the result must be a dom4j Document. Any reflection failure is printed
			// and gives null, which login treats as a failed SSO.
			Object obj = m.invoke(c, new Object[] { username, password, enterprisecode, sysid, hmParams });
			return (Document)obj;
		}catch(BeansException e){
			e.printStackTrace();
		}catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	private void identifyUserByImsi(MipSysuser mipSysuser, MipSysuserExtention userExt, MipClientApp mipClientApp, String enterpriseid, String imsi) throws IllegalArgumentException, DaoException {
		// Validation only: throws unless the IMSI is present, maps to an extension row, that row's
		// user is in the enterprise, and the user belongs to the app.
		if (StringUtils.isEmpty(imsi)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_138"));
		}
		userExt = mipSysuserExtentionServiceImpl.findMipSysuserExtentionByImsi(imsi);
		if (userExt == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_139"));
		}
		String userid = userExt.getUserid();
		mipSysuser = this.findUserByIdAndEnterpriseid(userid, enterpriseid);
		if (mipSysuser == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_140"));
		}
		MipUserOfApp mipUserOfApp = mipUserOfAppServiceImpl.findMipUserOfAppByAppidAndUserid(mipSysuser.getId(), mipClientApp.getAppid());
		if (mipUserOfApp == null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_132"));
	}
	
	private void identifyUserByMobile(MipSysuser mipSysuser, MipClientApp mipClientApp, String enterpriseid, String tel) throws IllegalArgumentException, DaoException {
		// Throws unless the phone number is present and matches a user in the enterprise. Product
		// type 10 also requires membership of the app.
		if (StringUtils.isEmpty(tel)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_141"));
		}
		mipSysuser = mipSysuserManager.findMipSysuserByMobileAndEnterpriseIDANDIscontact(tel, enterpriseid);
		if (mipSysuser == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_142"));
		}
		if (mipClientApp.getProducttype() == 10) {
			MipUserOfApp mipUserOfApp = mipUserOfAppServiceImpl.findMipUserOfAppByAppidAndUserid(mipSysuser.getId(), mipClientApp.getAppid());
			if (mipUserOfApp == null) {
				throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_132"));
			}
		}
	}
	
	private void checkPassword(MipSysuser mipSysuser, String scretKey, String password) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		// Runs only when IDENTIFY_USER_MODE is neither IMSI nor mobile; the other modes skip the
		// password comparison.
		if (Constants.IDENTIFY_USER_MODE != Constants.IDENTIFY_USER_MODE_IMSI && Constants.IDENTIFY_USER_MODE != Constants.IDENTIFY_USER_MODE_MOBILE) {
			// 标准登陆方式下，密码以AES或MD5形式存储均可通过验证
			String aespasswd = Base64Helper.base64Encode(AESCrypto.encrypt(
					scretKey.getBytes(), password.getBytes()));
			// The stored value may be AES under the enterprise key or Base64 MD5 of the UTF-8
			// bytes. Both forms are computed and compared, and AES errors reach the caller.
			String md5passwd = "";
			try {
			MessageDigest md5C = MessageDigest.getInstance("MD5");
			java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
			md5passwd = base64.encodeToString(md5C.digest(password
					.getBytes("utf-8")));
			} catch (NoSuchAlgorithmException nsa) {
			} catch (UnsupportedEncodingException uee) {
			}
			
			if (!md5passwd.equals(mipSysuser.getPassword()) && !aespasswd.equals(mipSysuser.getPassword())) {
				throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_131"));
			}
			log.debug("\u670d\u52a1\u5668\u672c\u5730\u9274\u6743\u6210\u529f\uff01");
		}
	}
	/**
	 * 管理员，或普通用户的帐号密码验证
	 */
	private MipSysuser checkWebLogin(String username, String password, String enterprisecode)
    throws InvalidKeyException, NoSuchAlgorithmException,
        NoSuchPaddingException, IllegalBlockSizeException,
        BadPaddingException, DaoException
    {
        MipSysuser mipSysuser = null;
        List<MipSysuser> listMipSysuser = null;
        // With an enterprise code, the user is found by name within that enterprise. Without one,
        // the first user with that name in any enterprise is used.
        if (StringUtils.isNotEmpty(enterprisecode))
        {
            listMipSysuser = findMipSysuserListByUsernameAndEnterpriseCode(username, enterprisecode);
            if (listMipSysuser != null && listMipSysuser.size() != 0)
            {
                mipSysuser = listMipSysuser.get(0);
            }
        }
        else
        { 
        	mipSysuser=this.findUserbyUsername(username);
        }
        if (mipSysuser == null)
            throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_131"));

        // The key comes from the user's own enterprise id, which must be at least 16 characters
        // long.
        String scretKey = mipSysuser.getEnterpriseid().substring(0, 16);
        checkPassword(mipSysuser, scretKey, password);
        
        // WEB logins get no app, binding or remaining-count checks; a login row without an app is
        // written.
        createUserLoginRecord(mipSysuser,null, "WEB");
        return mipSysuser;
    }
	
	/**
	 * 获取用户数
	 * 
	 * @param ismipsysuser 是否为mip用户
	 * @return
	 * @throws DaoException
	 */
	public long getTotalOfSysuserByType(String enterpriseid, boolean ismipsysuser) throws DaoException {
		List list = null;
		// Counts mip users or non-mip users in the enterprise, depending on the flag.
		if (ismipsysuser) {
			list = mipSysuserManager.find("select count(*) from MipSysuser where ismipuser = 1 and enterpriseid=?",enterpriseid);
		} else {
			list = mipSysuserManager.find("select count(*) from MipSysuser where ismipuser = 0 and enterpriseid=?",enterpriseid);
		}
		if (list != null && !list.isEmpty()) {
			return Long.parseLong(list.get(0).toString());
		}
		return 0L;
	}
	

	// 获取指定时间段内的用户信息
	@SuppressWarnings("unchecked")
	public MipSysuser findSysUserByTime(String userid,Calendar starttime,Calendar endtime) throws DaoException {
		// The manager decides what falls in the window; this method returns its single result.
		return mipSysuserManager.findSysUserByTime(userid, starttime, endtime);
	}
	
	/**
	 * 查找做了短信认证且没有删除证书的用户
	 * @return
	 */
	public List<MipSysuser> findSysUserIsMipSSLAndNotDelCert(){
		return mipSysuserManager.findSysUserIsMipSSLAndNotDelCert();
	}

	@SuppressWarnings("unchecked")
	public int findUseridByEnterpriseid(String enterpriseid,Calendar starttime,Calendar endtime)
			throws DaoException {
		// Leaves the time-window test to the manager and counts the rows; null gives 0.
		List userList = mipSysuserManager.findSysUserByTime(starttime,endtime,enterpriseid);
		if (userList != null) {
			return userList.size();
		}
		return 0;
	}
	
	public int findUseridByEnterpriseid(String enterpriseid, Calendar fromtime, Calendar totime, String appid)
			throws DaoException {
		int count = 0;
		// Counts the app's members whose user row passes findSysUserByTime for the window, with
		// one query per member.
		List<MipUserOfApp> maulist = mipUserOfAppServiceImpl.findMipUserOfAppByAppid(appid);
		if (maulist == null || maulist.isEmpty())
			return count;
		for (MipUserOfApp mau : maulist) {
			MipSysuser _user = findSysUserByTime(mau.getUserid(),fromtime,totime);
			if (_user != null) {
				count = count + 1;
			}
		}
		return count;
	}

	public int findUseridByEnterpriseid(String enterpriseid, String appid)
			throws DaoException {
		int count = 0;
		// Uses a bean fetched from the bean factory rather than the injected field, and counts
		// members whose user row still exists.
		MipUserOfAppServiceImpl mipUserOfAppServiceImpl = (MipUserOfAppServiceImpl) ServerConfig.beanFacotry
		.getBean("mipUserOfAppServiceImpl");
		List<MipUserOfApp> maulist = mipUserOfAppServiceImpl.findMipUserOfAppByAppid(appid);
		if (maulist == null || maulist.isEmpty())
			return count;
		for (MipUserOfApp mau : maulist) {
			MipSysuser _user = this.findMipSysuserByID(mau.getUserid());
			if (_user != null) {
				count = count + 1;
			}
		}
		return count;
	}
	
	public MipSysuser findUserByIdAndEnterpriseid(String id, String enterpriseid) throws DaoException
	{
		// The first user with both this id and this enterprise, or null.
		List<MipSysuser> list = mipSysuserManager.find("from MipSysuser where id = ? and enterpriseid = ?", new String[]{id, enterpriseid});
		if (list != null && list.size() != 0) {
			return list.get(0);
		}
		return null;
	}
}
