/*
 * Holds process-wide settings as mutable static fields with literal defaults, and overwrites many
 * of them once, during class initialization, from classpath property files and then from database
 * records read through service beans. Because that loading runs the first time the class is
 * touched and calls getBean on it, ServerConfig.beanFacotry must already be set up by then. Most
 * loading steps catch their own read errors and keep the default for that field. It also offers
 * helpers that store a client's screen size in its attribute map and resolve width and height for
 * WAP and non-WAP requests, falling back to fixed sizes.
 */
package com.calvolia.mip.util;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.dataaccess.vo.MipMapData;
import com.calvolia.mip.dataaccess.vo.UserOnlineStatus;
import com.calvolia.mip.service.exception.KeyCannotBeNullException;
import com.calvolia.mip.service.impl.MipEnterpriseConfigServiceImpl;
import com.calvolia.mip.service.impl.MipMapDataServiceImpl;
import com.calvolia.mip.socket.ClientInfo;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class Constants {
	public static int IDENTIFY_USER_MODE_STANDARD = 0; // 标准模式：手机号码+密码
	public static int IDENTIFY_USER_MODE_IMSI = 1; // 用户ID+密码+IMSI五元组校验
	public static int IDENTIFY_USER_MODE_MOBILE = 2; // 标准模式+IMSI五元组校验
	/**
	 * Overwritten at class load from the baseconfig property province; a missing or non-numeric
	 * value keeps this standard mode.
	 */
	public static int IDENTIFY_USER_MODE = IDENTIFY_USER_MODE_STANDARD; // 默认为标准模式；
	public static String CANOFFICIAL = "0";
	public static int APPLIMITBYAUTH = 20;

	public static byte SEQUENCE_BINARY_NUM_HIGHT = 0; // 控件二进制消息序列号高位
	public static byte SEQUENCE_BINARY_NUM_LOW = 0; // 控件二进制消息序列号低位
	public static int SEQUENCE_TEXT_NUM = 0; // 控件文本消息序列号
	public static boolean TELPHONE_BINDING = false; // 用户登录的时候需要把电话号码绑定
	public static String APP_AUTHEN_VALUE = "";
	public static boolean APP_AUTHEN_ENABLE = false; // APP认证配置
	public static boolean APP_LIMIT_ENABLED = false; // APP用户限制配置
	public static boolean LOGIN_TYPE_ENABLE = false;
	public static boolean UPDATE_OAPWD2EMA = false; // 是否同步更新OA密码到EMA系统
	public static String DHMI_SSOURL = "http://localhost:8080/mdp/sso.do";
	public static ConcurrentHashMap<String, Object> enablemap = new ConcurrentHashMap<String, Object>();
	public static ConcurrentHashMap<String, String> ssotypemap = new ConcurrentHashMap<String, String>();
	/**
	 * Replaced at class load by the bs_adduser_type database value, but only when that value is
	 * not blank.
	 */
	public static String BS_ADDUER_TYPE = "0"; // 0分别开户 , 1 同时开户

	public static String EMA_SIGN_STATE = "ema_sign_fail";
	public static boolean alert_service_latestcount = false;
	public static int ema_need_threebind = 0;
	public static boolean ARCHIEVE_FIX_CALENDAR = false;
	public static int CALENDAR_REMINDER_LIMIT = 3;
	public static String mobileOASendURL = "";
	public static String workFlowSendURL = "";
	public static Properties oaProperties = null;
	public static int REC_MAIL_TIME = 24; //个人邮件缓存时间 二维数组时间*数组长度
	public static boolean EXCUTE_UPSTEP = false;  // 是否切换到2.0邮箱归档client账号
	public static boolean serviceStatus = true;
	public static boolean EMA_NEED_ISAG_PROID = false; //是否需要设置本地属性
	/**
	 * Replaced at class load by the passValidate database value when it is not blank.
	 */
	public static String PASSLENGTH = "8";
	public static boolean OPEN_EMA_CHECK_CODE = false; //添加用户，是否需要输入验证码
	public static String SIGN_FOLDER = "dc";
	public static String SIGN_REQ_FILE = "certreq";
	public static String SIGN_RSP_FILE = "certrsp";
	public static String DEFPERIODDAYS = "30";
	public static String PERIODUSERNAME = "ceaH45pwr6eVhV4sfZWR7g==";
	public static String PERIODPASSWORD = "RGf68Xm5vW1Mm9iYL/lv3x==";
	public static String SMS_SIGNEDNAME_CONTENT = "";

	public static boolean FLATFORM_SENDECSING = false; //短彩信平台发送邮件发件人是否需要加前缀
	public static String ENABLE_SIGNED = "3"; //短彩信平台发送邮件发件设备标识 0 邮件签名开启  1
												// 短彩信签名开启
	// 2 邮件签名 短彩信签名都开启  3 邮件签名 短彩信签名都关闭
	public static HashMap<String, HttpSession> ONLINE_USERS = new HashMap();

	public static final String CONNSTATUSIAGW = "connStatusIAGW";

	public static final int CONNSTATUS_LINKDOWN = 0;

	/**
	 * Fallback non-WAP size, returned for both width and height when a client has no stored value.
	 */
	private final static float SCREEN_CLIENT_WIDTH = 200;

	/**
	 * WAP sizes are returned for every WAP request, whatever the client has stored.
	 */
	private final static float SCREEN_WAP_WIDTH = 160;
	private final static float SCREEN_WAP_HEIGHT = 160;

	public static String OUTPUT_TYPE_MSC = "MSC";
	public static String OUTPUT_TYPE_MSC3 = "MSC3";

	/**
	 * Set at class load from the config_guide record, then forced to true in multi-enterprise
	 * mode.
	 */
	public static boolean hasConfigGuide = false;

	/**
	 * Volatile, so a change made by one thread is seen by others; set at class load from the
	 * ALLOW_CLIENT_OPERATING record.
	 */
	public static volatile boolean isClientOperatingAllowed = true;

	/**
	 * Stores sizes as Float values, the type the getters cast back to; a size of zero or less
	 * becomes 200F, so width 0 and height 320 store 200 and 320. A null client is ignored.
	 */
	public static void setScreenWidthAndHeight(ClientInfo _client, float width,
			float height) {

		if (_client != null) {
			if (width > 0) {
				_client.getAttributes().put("screenWidth", width);
			} else {
				_client.getAttributes().put("screenWidth", 200F);
			}

			if (height > 0) {
				_client.getAttributes().put("screenHeight", height);
			} else {
				_client.getAttributes().put("screenHeight", 200F);
			}

		}
	}

	/**
	 * Only a case-insensitive "wap" counts as WAP among non-empty values; null or empty also falls
	 * back to WAP. So "WAP" gives 160, "html" gives the client's stored width or 200, and "" gives
	 * 160.
	 */
	public static float getScreenWidth(ClientInfo _client, String isWap) {

		if (!StringUtils.isEmpty(isWap)) {
			if (isWap.equalsIgnoreCase("wap")) {
				return getScreenWidth(_client, true);
			} else {
				return getScreenWidth(_client, false);
			}
		}

		return getScreenWidth(_client, true);

	}

	/**
	 * The stored screenWidth must be a Float or the cast throws ClassCastException; with no client
	 * or no stored value it returns 200.
	 */
	public static float getScreenWidth(ClientInfo _client, boolean isWap) {

		if (!isWap) {
			if (_client != null) {
				if (_client.getAttributes().get("screenWidth") != null) {
					return (Float) _client.getAttributes().get("screenWidth");
				} else {
					return SCREEN_CLIENT_WIDTH;
				}

			} else {
				return SCREEN_CLIENT_WIDTH;
			}
		} else {
			return SCREEN_WAP_WIDTH;
		}

	}

	/**
	 * Chooses WAP the same way as getScreenWidth(String): blank or a case-insensitive "wap" yields
	 * the WAP height of 160.
	 */
	public static float getScreenHeight(ClientInfo _client, String isWap) {

		if (!StringUtils.isEmpty(isWap)) {
			if (isWap.equalsIgnoreCase("wap")) {
				return getScreenHeight(_client, true);
			} else {
				return getScreenHeight(_client, false);
			}
		}

		return getScreenHeight(_client, true);

	}

	/**
	 * Non-WAP returns the stored screenHeight as a Float, otherwise the 200 fallback.
	 */
	public static float getScreenHeight(ClientInfo _client, boolean isWap) {

		if (!isWap) {
			if (_client != null) {
				if (_client.getAttributes().get("screenHeight") != null) {
					return (Float) _client.getAttributes().get("screenHeight");
				} else {
					return SCREEN_CLIENT_WIDTH;
				}

			} else {
				return SCREEN_CLIENT_WIDTH;
			}
		} else {

			return SCREEN_WAP_HEIGHT;
		}
	}

	/**
	 * phoneType plays no part; the result depends only on the flag, 160 for WAP and 200 otherwise.
	 */
	public static float getClientWidth(String phoneType, boolean bWap) {

		if (bWap) {
			return 160;
		} else {
			return 200;
		}

	}

	/**
	 * Unlike getScreenWidth, this test is case-sensitive: null, empty or exactly "WAP" give 160,
	 * while "wap" or "WEB" give 200.
	 */
	public static float getClientWidth(String phoneType, String loginType) {

		boolean wap = false;
		if (StringUtils.isEmpty(loginType))
			wap = true;

		if (loginType != null && loginType.equals("WAP"))
			wap = true;

		return getClientWidth(phoneType, wap);

	}

	public static final float SCREEN_WIDTH = 200;
	public static final float SCREEN_HEIGHT = 200;

	public static final boolean UPDATABLE = false;

	public static String CLIENTID = "CLIENTID";

	/**
	 * 通用分页组件数据显示 每页最大显示条数
	 */
	public static int PAGESIZE = 10;

	/**
	 * 用户向导是否开启
	 */
	public static final String CONFIG_GUIDE = "config_guide";
	
	/**
	 * 更新CA证书标志
	 */
	public static boolean updateCert = false;
	
	public static final String ISREMINDBINDPHONE_KEY = "isRemindBindPhone";
	
	public static String ISREMINDBINDPHONE_DEFAULT = "1";
	
	/**
	 * 程序全局的版本号
	 */
	public static String PRODUCT_VERION = "";
	
	/**
	 * 删除用户缓存
	 */
	public static HashMap<String,Calendar> SYS_DEL_USER = new HashMap<String,Calendar>();

	/**
	 * oa前缀邮箱开户默认值
	 */
	public static int EMA_OA_USER_COUNT = 0;
	/**
	 * mail前缀邮箱开户默认值
	 */
	public static int EMA_MAIL_USER_COUNT = 0;
	/**
	 * base前缀邮箱开户默认值
	 */
	public static int EMA_BASE_USER_COUNT = 0;
	/**
	 * co前缀邮箱开户默认值
	 */
	public static int EMA_COOPERATE_USER_COUNT = 0;
	/**
	 * inte前缀邮箱开户默认值
	 */
	public static int EMA_INTEGRATE_USER_COUNT = 0;
	/**
	 * other前缀邮箱开户默认值
	 */
	public static int EMA_OTHER_USER_COUNT = 0;
	
	/**
	 * The user, admin and super-admin paths below are replaced at class load by the same-named
	 * keys in baseconfig.properties.
	 */
	public static String userLoginUrl = "/default_user.jsp";
	public static String userHomeUrl = "/minioa/admin_default.jsp";
	public static String adminLoginUrl = "/default_ecmanager.jsp";
	public static String adminHomeUrl = "/mail/admin_enterprise_mailconfig.jsp";
	public static String layoutHomeUrl = "/mas/admin_cmability_sms.jsp";
	public static String superAdminLoginUrl = "/default_admin.jsp";
	public static String superAdminHomeUrl = "/mas/admin_plat_pushmail.jsp";
	public static String enterpirseconfig = "/enterprisemanager/admin_enterprisemanager.jsp";
	public static String singleenterpriseconfing = "/branchmanager/admin_enterprisemanager.jsp";
	public static String  periodAdminUrl = "/period_admin.jsp";
	public static String periodUrl = "/period/updatePeriod.jsp";
	
	public static boolean userstatistics=false;	
	public static boolean canoperateuser=true;	
	public static boolean canoperateapp=true;	
	public static String EDAuthenticationURL="";		    //易登验证地址
	public static boolean hasoss=false;
	public static boolean canopthreebind=true;//这是不是需要开通三合一网关
	
	/**
	 * Filled at class load from aps.properties; once set they are fixed-size lists from
	 * Arrays.asList, so add or remove throws UnsupportedOperationException.
	 */
	public static List<String> textEMNsms = new ArrayList<String>();
	public static List<String> binaryEMNsms = new ArrayList<String>();
	
	/**
	 * Keys are UserOnlineStatus objects, so a lookup with a new instance finds an entry only if
	 * that class defines equals and hashCode by value.
	 */
	public static final Map<UserOnlineStatus, String> UserDefaultAspConfig = new HashMap<UserOnlineStatus, String>();

	/**
	 * Overwritten at class load by the PUSHEXPIRATIONTIME record when it parses as an integer;
	 * otherwise stays 3.
	 */
	public static int PUSH_EXPIRATION_TIME = 3;
	
	static {
		// Only four of the eight flag combinations are filled, each with the second flag false; a
		// status whose second flag is true has no entry and get returns null.
		UserDefaultAspConfig.put(new UserOnlineStatus(true, false, true),
				"ip-push");
		UserDefaultAspConfig.put(new UserOnlineStatus(true, false, false),
				"ip-push");
		UserDefaultAspConfig.put(new UserOnlineStatus(false, false, true),
				"web-push");
		UserDefaultAspConfig.put(new UserOnlineStatus(false, false, false),
				"sms-push");
	}
	
	static{
	
		// One Properties instance is loaded from each file in turn, so keys accumulate and a later
		// file overrides an earlier one with the same key.
		Properties props =new Properties();
		InputStream in = null;
		InputStream fin =null;
		try
		{
			// oa.properties is read first; its read errors are ignored, leaving the URL fields at
			// their defaults.
			fin =  new BufferedInputStream(Constants.class.getClassLoader().getResourceAsStream("oa.properties"));
			props.load(fin);
			Constants.oaProperties = props;
			Constants.mobileOASendURL = props.getProperty("mobileOASendURL");
			Constants.workFlowSendURL = props.getProperty("workFlowSendURL");
		}
		catch ( FileNotFoundException expt )
		{
		
		}
		catch ( IOException expt )
		{
			
		}finally{
			// Closing in finally releases the stream even when load fails.
			try {
				if (fin != null)
					fin.close();
			} catch (IOException e) {
				
			}
		}
	
		try{
			in =  new BufferedInputStream(Constants.class.getClassLoader().getResourceAsStream("baseconfig.properties"));
			props.load(in);		
			Constants.userLoginUrl = props.getProperty("userLoginUrl");
			Constants.userHomeUrl = props.getProperty("userHomeUrl");
			Constants.adminLoginUrl = props.getProperty("adminLoginUrl");
			Constants.adminHomeUrl = props.getProperty("adminHomeUrl");
			Constants.superAdminLoginUrl = props.getProperty("superAdminLoginUrl");
			Constants.superAdminHomeUrl = props.getProperty("superAdminHomeUrl");
			Constants.EDAuthenticationURL = props.getProperty("EDAuthenticationURL");
			Constants.CANOFFICIAL = props.getProperty("canofficial");
			String provincevalue = props.getProperty("province");
			try{
				// parseInt throws on a missing or non-numeric value, and the catch keeps the
				// default mode.
				Constants.IDENTIFY_USER_MODE  = Integer.parseInt(provincevalue);
			}catch(Exception e){				
			}
			String appauthenenable =props.getProperty("appauthen");
			// Flags that default to false turn on only for the exact value "1", and those
			// defaulting to true (canoperateuser, canoperateapp, canopthreebind) turn off only for
			// "0"; any other value or a missing key leaves the default.
			if("1".equals(appauthenenable)){
				Constants.APP_AUTHEN_ENABLE = true;
			}
			String limitenable = props.getProperty("appslimitenabled");
			if("1".equals(limitenable)){
				Constants.APP_LIMIT_ENABLED = true;
			}
			String useroperate = props.getProperty("canoperateuser");
			if("0".equals(useroperate)){
				canoperateuser=false;
			}
			String appoperate = props.getProperty("canoperateapp");
			if("0".equals(appoperate)){
				canoperateapp=false;
			}
			String oss = props.getProperty("hasoss");
			if("1".equals(oss)){
				hasoss=true;
			}
			String canthreebind = props.getProperty("canopthreebind");
			if("0".equals(canthreebind)){
				canopthreebind=false;
			}
		}catch(Exception expt){
			expt.printStackTrace();
		}finally{
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
			
		// user_statistics.properties enables userstatistics only for the exact text "true"; errors
		// are ignored.
		try{
			in =  new BufferedInputStream(Constants.class.getClassLoader().getResourceAsStream("user_statistics.properties"));
			props.load(in);		
			String userstatisticsfile = props.getProperty("userstatistics");
			if("true".equals(userstatisticsfile)){
				userstatistics = true;
			}
		}catch(Exception expt){
		}finally{
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		
		// From here on values come from database records through this bean; each step catches
		// DaoException on its own, so one failed read keeps that field's default and does not stop
		// the rest.
		MipMapDataServiceImpl mipMapDataServiceImpl = (MipMapDataServiceImpl) ServerConfig.beanFacotry.getBean("mipMapDataServiceImpl");
		try {
			MipMapData bsadduser = mipMapDataServiceImpl.showMipMapDataByKey("bs_adduser_type");
			if(bsadduser != null){
				String vbs = bsadduser.getValue();
				if(StringUtils.isNotBlank(vbs)){
					Constants.BS_ADDUER_TYPE = vbs;
				}
			}
		} catch (DaoException eA) {
			eA.printStackTrace();
		}
		
		try {
			String time = mipMapDataServiceImpl.showMipMapDataValueByKey("PUSHEXPIRATIONTIME");
			// A missing record gives parseInt a null, which throws NumberFormatException and is
			// caught, keeping 3.
			Constants.PUSH_EXPIRATION_TIME =  Integer.parseInt(time);
		} catch (NumberFormatException e) {} catch (DaoException e) {}
		
		try {
			MipMapData bsadduser = mipMapDataServiceImpl.showMipMapDataByKey("passValidate");
			if(bsadduser != null){
				String vbs = bsadduser.getValue();
				if(StringUtils.isNotBlank(vbs)){
					Constants.PASSLENGTH = vbs;
				}
			}
		} catch (DaoException eA) {
			eA.printStackTrace();
		}
		try {
			MipMapData bsadduser = mipMapDataServiceImpl.showMipMapDataByKey(Constants.CONFIG_GUIDE);
			if(bsadduser != null){
				if(StringUtils.isNotEmpty(bsadduser.getValue())){
					// Boolean.parseBoolean is true only for "true" in any case; any other
					// non-empty text sets false.
					Constants.hasConfigGuide = Boolean.parseBoolean(bsadduser.getValue());
				}
			}
		} catch (DaoException eA) {
			eA.printStackTrace();
		}
		// Runs after the database read, so multi-enterprise mode turns the guide on whatever the
		// record says.
		if(ServerConfig.EnableMutiEnterprise){
			Constants.hasConfigGuide = true;
		}
		
		try {
			MipMapData bsadduser = mipMapDataServiceImpl.showMipMapDataByKey("ALLOW_CLIENT_OPERATING");
			if(bsadduser != null){
				if(StringUtils.isNotEmpty(bsadduser.getValue())){
					Constants.isClientOperatingAllowed = Boolean.parseBoolean(bsadduser.getValue());
				}
			}
		} catch (DaoException eA) {
			eA.printStackTrace();
		}
		
		// Registers this server only when both SERVER_IP and SERVER_ID are set: the SERVER_IP
		// record gets the IP as value and the server ID as maxValue.
		if(StringUtils.isNotEmpty(ServerConfig.SERVER_IP) && StringUtils.isNotEmpty(ServerConfig.SERVER_ID)){
			try {
				MipMapData idip = new MipMapData();
				idip.setMapKey("SERVER_IP");
				idip.setValue(ServerConfig.SERVER_IP);
				idip.setMaxValue(ServerConfig.SERVER_ID);
				mipMapDataServiceImpl.updateMipMapDataByKeyAndMaxvalue(idip);
			} catch (DaoException e) {
				e.printStackTrace();
			} catch (KeyCannotBeNullException e) {
				e.printStackTrace();
			}
		}
		
		MipEnterpriseConfigServiceImpl mipEnterpriseConfigServiceImpl = (MipEnterpriseConfigServiceImpl) ServerConfig.beanFacotry.getBean("mipEnterpriseConfigServiceImpl");
		try {
			MipEnterpriseConfig mipEnterpriseConfig = mipEnterpriseConfigServiceImpl.getMipEnterpriseConfig();
			// Keeps the default SSO URL unless the enterprise config exists and has a non-blank
			// ssourl.
			if(mipEnterpriseConfig != null && StringUtils.isNotBlank(mipEnterpriseConfig.getSsourl())){
				
				Constants.DHMI_SSOURL = mipEnterpriseConfig.getSsourl();
			}
		} catch (DaoException eA) {
			eA.printStackTrace();
		}
		// Errors reading aps.properties are ignored, leaving both lists empty.
		try{
			in =  new BufferedInputStream(Constants.class.getClassLoader().getResourceAsStream("aps.properties"));
			props.load(in);		
			String temp = props.getProperty("textemnsms");
			if(StringUtils.isNotEmpty(temp))
				textEMNsms = Arrays.asList(temp.replace("，", ",").split(","));
			temp = props.getProperty("binaryemnsms");
			if(StringUtils.isNotEmpty(temp))
				binaryEMNsms = Arrays.asList(temp.replace("，", ",").split(","));
		}catch(Exception expt){
		}finally{
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}
	
	public static final String SYN_ADDRESS = "syn_address";
	
	public static final String EMA_ISAG_FATYPE_SEND = "0";
	public static final String EMA_ISAG_FATYPE_RECE = "1";
	public static final String EMA_ISAG_FATYPE_NO = "2";
	public static final String EMA_ISAG_FATYPE_SELF = "3";
	public static final String EMA_SMS_ESMS_ENABLE = "sms_esms_eble";
	public static final String EMA_SMS_ESMS_ADDRESS = "sms_esms_address";
	public static final String EMA_SMS_ESMS_USERNAME = "sms_esms_username";
	public static final String EMA_SMS_ESMS_PASSWORD = "sms_esms_password";
	public static final String EMA_SMS_ESMS_BASENUM = "sms_esms_base_num";
	public static final String EMA_SMS_ESMS_PORT = "sms_esms_port";
	public static final String EMA_SMS_ESMS_CANEXTENDS = "sms_esms_canextends";
	public static final String APP_PROFESSION_CODE = "professioncode";
	public static final String EMA_SMS_SPLIT = "enablesplit";
	public static final String EMA_SMS_GATETYPE = "type_gate";

}
