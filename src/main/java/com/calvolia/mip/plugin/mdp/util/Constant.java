/*
 * Central store of string keys, prefixes, folder names and precompiled regular expressions shared
 * by the MDP plugin, plus a load-time check of the install directory. Most members are
 * compile-time constants. The status flag and the upload path both read ServerConfig.installdir:
 * the flag once during class initialization, the path on every call. The Pattern fields are
 * compiled once and can be shared across threads, each caller creating its own Matcher.
 */
package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.mip.config.ServerConfig;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 
 * @Description: 常量类
 *
 */
public class Constant {
	/**
	 * Set in the static block below only when ServerConfig.installdir is non-null and non-empty at
	 * the moment this class initializes; a later change to installdir does not update it.
	 */
	private static boolean initStatus = false;
	
	static {
		if (ServerConfig.installdir != null && !ServerConfig.installdir.equals("")) {
			initStatus = true;
		}
	}
	
	/**
	 * Reports the load-time flag; getMdpUploadPath does not consult it and builds a path even when
	 * it is false.
	 */
	public static boolean getStatus() {
		return initStatus;
	}
	
	/**
	 * Its value 'calvoliaRequestTemplate' differs from MDP_CONFIG_COMMITED_PARAM_FORMAT_XSLT
	 * ('requestTemplate'), so the two names never match each other in a string comparison.
	 */
	public static final String CALVOLIA_PARAM_FORMAT_XSLT_HIDDEN = "calvoliaRequestTemplate";
	public static final String CALVOLIA_PARAM_XSLT_CACHE = "dh_xslt_cacheTime";
	
	/**
	 * The hidden parameter 'calvoliaAppendParentDPHidden' and the config key
	 * 'isAppendParentDataPackage' below are separate strings; a value stored under one is not
	 * found under the other.
	 */
	public static final String CALVOLIA_APPEND_PARENT_DP_HIDDEN = "calvoliaAppendParentDPHidden";	
	//用于控制html首次解析之后是否在其中加入操作返回表的xpath的隐含参数
	public static final String CALVOLIA_PARAM_OPERATE_XPATH = "dh_operate_xpath";
	
	//自定义展示的标识
	public static final String CALVOLIA_MDP_USERDEFINED = "userdefined";
	
	public static final String MDP_CONFIG_IS_APPEND_PARENT_DATA_PACKAGE = "isAppendParentDataPackage";

	public static final String MDP_CONFIG_COMMITED_PARAM_FORMAT_XSLT = "requestTemplate";	
	/**
	 * This, CALVOLIA_PARAM_CURRENT_URL and MDP_DATAPACKAGE_SYS_PARAM_URL all hold "url", so a
	 * lookup by value cannot tell them apart.
	 */
	public static final String CALVOLIA_PARAM_PARENT_URL_HIDDEN = "url";
	public static final String CALVOLIA_PARAM_CURRENT_URL = "url";
	
	//构建新的文件参数所需的前缀
	public static final String CALVOLIA_PARAM_FILESET_TAG = "dh_fileset_";
	//构建新的签章参数所需的前缀
	public static final String CALVOLIA_PARAM_SIGN_TAG = "dh_sign_";	
	//MDP DataPackage系统参数
	public static final String MDP_DATAPACKAGE_SYS_PARAM_WHERE = "where";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_TABLE_NAME = "tableName";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_MDPID = "mdpid";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_DO = "do";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_REFERER = "referer";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_ENCODING = "encoding";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_ISFILE = "isFile";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_ISDOWNLOAD = "isDownload";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_BASEURL = "baseurl";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_FUNCTION = "function";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_APPID = "appid";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_LOCALURL = "localurl";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_KEY = "key";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_ENCTYPE = "enctype";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_URL = "url";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_ACTION = "action";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_METHOD = "method";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_SERVERACTION = "serveraction";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_TARGET = "target";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_PAGEID = "pageid";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_JSRND = "jsrnd";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_SERVER_URL = "serverurl";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_IS_MULTISELECT = "ismultiselect";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_CAPTIONTYPE = "captiontype";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_OBJECTNAME = "objectname";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_PARENT_NAME = "parentname";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_VALUE = "value";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_TO = "to";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_PAGE = "page";
	/**
	 * The mail constants hold the generic words 'id', 'from' and 'all', so they share their values
	 * with any other parameter of those names.
	 */
	public static final String MDP_DATAPACKAGE_SYS_PARAM_MAIL_ID = "id";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_MAIL_FROM = "from";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_MAIL_ALL = "all";
	/**
	 * 'urlreferer' is a different key from 'referer' (MDP_DATAPACKAGE_SYS_PARAM_REFERER) and from
	 * 'REFERER' (MDP_KEY_REFERER).
	 */
	public static final String MDP_DATAPACKAGE_SYS_PARAM_URL_REFERER = "urlreferer";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_CMDTEXT = "cmdText";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_USERNAME = "username";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_PASSWORD = "password";
	/**
	 * Differs from MDP_DATAPACKAGE_SYS_PARAM_SERVERACTION ('serveraction') only by case, so the
	 * two are equal under equalsIgnoreCase and different under equals.
	 */
	public static final String MDP_DATAPACKAGE_SYS_PARAM_SERVERACTION_FOR_SUBMIT = "ServerAction";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_MAXPAGE = "maxpage";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_IPC = "ipc";
	public static final String MDP_DATAPACKAGE_SYS_PARAM_UID = "uid";

	//用于识别URL的字段名称
	public static final String DH_MDP_URL_VALUE_PREFIX = "dh_mdp_";
	//将本地url暂存于CI中的属性名称
	public static final Object DH_MDP_CI_ATT_URL_MAP = "_dh_urlmap_";
	//返回插件时，只返回name的字段名称前缀
	public static final String DH_CONFLICT_PARAM_PREFIX = "dh_param_";
	//dhName属性在使用NAME属性的TAG没有NAME时使用
	public static final String DH_CONFLICT_NAME_PREFIX = "dh_name_";
	//用户COOKIE信息
	public static final String DH_USER_COOKIE_PREFIX = "dh_cookie_";
	
	/**
	 * Every prefix here starts with 'dh_', so a test for 'dh_' alone cannot tell which kind of
	 * name it has; none of the full prefixes is the start of another, so testing the full prefix
	 * picks exactly one kind.
	 */
	public static final String DH_NOKEY_PREFIX = "dh_nokey_";
	
	/**
	 * Built from File.separatorChar, so it reads '/tmp/mdp' on Unix-like systems and '\tmp\mdp' on
	 * Windows, with a leading separator and no trailing one.
	 */
	private static final String MDP_FILEUPLOAD_TMPPATH = new StringBuilder(String.valueOf(File.separatorChar)).append("tmp").append(File.separatorChar).append("mdp").toString();
	/**
	 * Joins installdir and the fixed suffix on each call: installdir '/opt/mip' yields
	 * '/opt/mip/tmp/mdp'. String.valueOf turns a null installdir into the text 'null', giving
	 * 'null/tmp/mdp' rather than an exception.
	 */
	public static String getMdpUploadPath(){
		return new StringBuilder(String.valueOf(ServerConfig.installdir)).append(MDP_FILEUPLOAD_TMPPATH).toString();
	}
	
	/**
	 * Ends with a dot, so appending a simple class name gives a fully qualified name.
	 */
	public static final String DH_EXTENTION_PACKAGE = "com.calvolia.mdp.extention.";
	
	//定义Mdp内置的参数、cookie
	public final static String MDP_KEY_COOKIES = "COOKIES";
	/*	用于存储程序自行捕捉的特殊参数，如VIEWSTATE等
	 */
	public final static String MDP_KEY_STATES = "STATES";
	/*	用于存储一些特殊的request参数，如referer等
	 */
	public final static String MDP_KEY_REFERER = "REFERER";
	
	/* 用于存储用户自定义的参数内容，如要提交的参数名称与原文名称不一致，
	 * 或用户自行提交了响应参数的内容
	 */
	public final static String MDP_KEY_USERDEFINEDPARAMS = "USERDEFINEDPARAMS";
	
	/* 用于存储额外的参数
	 */
	public final static String MDP_KEY_CONTENT = "CONTENT";
	
	public final static String MDP_KEY_MSC = "MSCDOCUMENT";
	
	
	/* 用于存储本地文件的内容
	 */
	public final static String MDP_KEY_MULTIPAGE = "MULTIPAGE";
	
	/* 用于存储userid的内容
	 */
	public final static String MDP_KEY_USERID = "USERID";
	
	/**
	 * Like the other MDP_KEY_ constants, an upper-case key; each value differs from the lower-case
	 * request parameter names above, so these keys do not collide with them in a case-sensitive
	 * map.
	 */
	public final static String MDP_KEY_CONTENTTYPE = "CONTENTTYPE";
	
	public final static String MDP_KEY_DOWNLOADCONTENT = "DOWNLOADCONTENT";
	
	public final static String MDP_KEY_FTPCONTENT = "FTPCONTENT";
	
	public final static String MDP_KEY_FTPUPLOAD = "FTPUPLOAD";
	
	/**
	 * Two provider names; only these values are defined here, and nothing in this class records
	 * which one is selected.
	 */
	public final static String MDP_HTML2XML_PROVIDER_JTIDY = "JTIDY";
	public final static String MDP_HTML2XML_PROVIDER_NEKOHTML = "NEKOHTML";
	
	//get(...)中通配符
	public static Pattern patternGet = Pattern.compile("get\\(([^\\)]+)\\)", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);
	//编码
	public static Pattern patternGetEncode = Pattern.compile("getencode\\(([^\\)]+)\\)", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);
	//解码
	public static Pattern patternGetDecode = Pattern.compile("getdecode\\(([^\\)]+)\\)", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);
	//实际Mdp命令
	public static Pattern patternMdpCmd = Pattern.compile("(get|getencode|getdecode)\\(([^\\)]+)\\)", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);
	//Unicode编码
	public static Pattern patternUnicode = Pattern.compile("(&#([\\d]+);)", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);

	//Table
	public static Pattern patternTable = Pattern.compile("<table", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);
	
	//Tr
	public static Pattern patternTr = Pattern.compile("<tr", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);
	
	//Td
	public static Pattern patternTd = Pattern.compile("<td", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);

	//Th
	public static Pattern patternTh = Pattern.compile("<th", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);
	
	/**
	 * The end-tag patterns need the exact closing text, so '</td >' with a space does not match,
	 * while '</TD>' does because of CASE_INSENSITIVE. The start-tag patterns above stop before
	 * '>', so '<th' also matches '<thead'.
	 */
	public static Pattern patternEndTable = Pattern.compile("</table>", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);
	
	public static Pattern patternEndTr = Pattern.compile("</tr>", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);
	
	public static Pattern patternEndTd = Pattern.compile("</td>", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);
	
	public static Pattern patternEndTh = Pattern.compile("</th>", Pattern.CASE_INSENSITIVE| Pattern.DOTALL | Pattern.MULTILINE|Pattern.UNICODE_CASE);
	
	/**
	 * Single path segments without separators. ExcelUtil writes to a literal '/mdp/temp/' instead
	 * of reading mdpFolder and mdpTempFolder, so changing these values does not move its output.
	 */
	public static final String mdpFolder="mdp"; 	
	public static final String mdpTempFolder="temp";
	public static final String mdpJsFolder = "js";
	public static final String mdpUiFolder = "ui";
	public static final String mdpTemplateFolder = "template";
	public static final String mdpConfigFolder = "config";
	public static final String mdpAutoFolder = "auto";
	public static final String mdpUploadFolder = "files";
	public static final String mdpDhmiFolder = "dhmi";
	public static final String mdpLogsFolder = "logs";
}
