/*
 * Collects the string keys this plugin shares: request parameter names, data package system
 * parameter names, name prefixes, session keys and folder names, plus precompiled regular
 * expressions for get-style commands, decimal character references and HTML table tags. The only
 * computed state is initStatus, fixed once when the class loads from ServerConfig.installdir.
 * getMdpUploadPath reads installdir again on every call, so the two can disagree if installdir
 * changes after loading.
 */
package com.calvolia.mip.plugin.mdpx.util;

import com.calvolia.mip.config.ServerConfig;

import java.io.File;
import java.util.regex.Pattern;

public class Constant {

    /**
     * Several related settings use different strings on each side, such as calvoliaRequestTemplate
     * here and requestTemplate for MDP_CONFIG_COMMITED_PARAM_FORMAT_XSLT, so the constants cannot
     * be swapped for one another.
     */
    public static final String CALVOLIA_PARAM_FORMAT_XSLT_HIDDEN = "calvoliaRequestTemplate";

    public static final String CALVOLIA_PARAM_XSLT_CACHE = "dh_xslt_cacheTime";

    public static final String CALVOLIA_APPEND_PARENT_DP_HIDDEN = "calvoliaAppendParentDPHidden";

    public static final String CALVOLIA_PARAM_OPERATE_XPATH = "dh_operate_xpath";

    public static final String CALVOLIA_PARAM_DOCUMENTID = "dh_documentId";

    public static final String CALVOLIA_MDP_USERDEFINED = "userdefined";

    public static final String MDP_CONFIG_IS_APPEND_PARENT_DATA_PACKAGE = "isAppendParentDataPackage";

    public static final String MDP_CONFIG_COMMITED_PARAM_FORMAT_XSLT = "requestTemplate";

    public static final String CALVOLIA_PARAM_PARENT_URL_HIDDEN = "url";

    /**
     * Shares the value "url" with CALVOLIA_PARAM_PARENT_URL_HIDDEN and
     * MDP_DATAPACKAGE_SYS_PARAM_URL, so all three address the same key.
     */
    public static final String CALVOLIA_PARAM_CURRENT_URL = "url";

    public static final String CALVOLIA_PARAM_FILESET_TAG = "dh_fileset_";

    public static final String CALVOLIA_PARAM_SIGN_TAG = "dh_sign_";

    /**
     * Each value is the literal key text, and several are short common words such as do, to, id,
     * all and value, which any other parameter with the same name shares.
     */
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

    // 地址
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

    public static final String MDP_DATAPACKAGE_SYS_PARAM_MAIL_ID = "id";

    public static final String MDP_DATAPACKAGE_SYS_PARAM_MAIL_FROM = "from";

    public static final String MDP_DATAPACKAGE_SYS_PARAM_MAIL_ALL = "all";

    public static final String MDP_DATAPACKAGE_SYS_PARAM_URL_REFERER = "urlreferer";

    public static final String MDP_DATAPACKAGE_SYS_PARAM_CMDTEXT = "cmdText";

    public static final String MDP_DATAPACKAGE_SYS_PARAM_USERNAME = "username";

    public static final String MDP_DATAPACKAGE_SYS_PARAM_PASSWORD = "password";

    /**
     * Differs from MDP_DATAPACKAGE_SYS_PARAM_SERVERACTION only in letter case, so a case-sensitive
     * map or equals check treats ServerAction and serveraction as two separate keys.
     */
    public static final String MDP_DATAPACKAGE_SYS_PARAM_SERVERACTION_FOR_SUBMIT = "ServerAction";

    public static final String MDP_DATAPACKAGE_SYS_PARAM_MAXPAGE = "maxpage";

    public static final String MDP_DATAPACKAGE_SYS_PARAM_IPC = "ipc";

    public static final String MDP_DATAPACKAGE_SYS_PARAM_UID = "uid";

    public static final String DH_MDP_URL_VALUE_PREFIX = "dh_mdp_";

    /**
     * Declared as Object although it holds a String, so code that needs it as a String has to cast
     * it.
     */
    public static final Object DH_MDP_CI_ATT_URL_MAP = "_dh_urlmap_";

    public static final String DH_CONFLICT_PARAM_PREFIX = "dh_param_";

    public static final String DH_CONFLICT_NAME_PREFIX = "dh_name_";

    /**
     * CookieUtil.processUserDefinedCookies strips this prefix: a parameter dh_cookie_sid with
     * value abc becomes the cookie text sid=abc and is left out of the returned parameter list.
     */
    public static final String DH_USER_COOKIE_PREFIX = "dh_cookie_";

    public static final String DH_NOKEY_PREFIX = "dh_nokey_";

    /**
     * Built with File.separatorChar, so it reads /tmp/mdp on Unix-like systems and \tmp\mdp on
     * Windows; a char followed by a String concatenates as text, not as a number.
     */
    private static final String MDP_FILEUPLOAD_TMPPATH = File.separatorChar + "tmp" + File.separatorChar + "mdp";

    public static final String DH_EXTENTION_PACKAGE = "com.calvolia.mdp.extention.";

    /**
     * Written only by the static block below, so it stays false when installdir was null or empty
     * at class load, even if installdir is set later.
     */
    private static boolean initStatus = false;

    static {
        // Runs once, when the class is first initialised, and sees whatever
        // ServerConfig.installdir holds at that moment.
        if (ServerConfig.installdir != null && !ServerConfig.installdir.equals("")) {
            initStatus = true;
        }
    }

    /**
     * Reports the load-time check and does not look at installdir again.
     */
    public static boolean getStatus() {
        return initStatus;
    }

    /**
     * Reads installdir on each call and appends the temp path with no separator of its own:
     * installdir /opt/app on Unix gives /opt/app/tmp/mdp. String.valueOf turns a null installdir
     * into the text null, giving null/tmp/mdp, and an installdir ending in a separator gives a
     * doubled one.
     */
    public static String getMdpUploadPath() {
        return new StringBuilder(String.valueOf(ServerConfig.installdir)).append(Constant.MDP_FILEUPLOAD_TMPPATH).toString();
    }

    /**
     * Bare folder names without separators; any path built from them has to supply its own.
     */
    public static final String mdpFolder = "mdp";

    public static final String mdpTempFolder = "temp";

    public static final String mdpJsFolder = "js";

    public static final String mdpUiFolder = "ui";

    public static final String mdpTemplateFolder = "template";

    public static final String mdpConfigFolder = "config";

    public static final String mdpAutoFolder = "auto";

    public static final String mdpUploadFolder = "files";

    public static final String mdpDhmiFolder = "dhmi";

    public static final String mdpLogsFolder = "logs";

    // session保存的cookies
    public static final String MDP_KEY_COOKIES = "COOKIES";

    public static final String MDP_KEY_STATES = "STATES";

    public static final String MDP_KEY_REFERER = "REFERER";

    public static final String MDP_KEY_USERDEFINEDPARAMS = "USERDEFINEDPARAMS";

    // session保存的内容
    public static final String MDP_KEY_CONTENT = "CONTENT";

    // session保存的msc内容
    public static final String MDP_KEY_MSC = "MSCDOCUMENT";

    public static final String MDP_KEY_MULTIPAGE = "MULTIPAGE";

    // 用户名
    public static final String MDP_KEY_USERID = "USERID";

    // session保存的内容类型
    public static final String MDP_KEY_CONTENTTYPE = "CONTENTTYPE";

    // downloadContent
    public static final String MDP_KEY_DOWNLOADCONTENT = "DOWNLOADCONTENT";

    // ftpContent
    public static final String MDP_KEY_FTPCONTENT = "FTPCONTENT";

    public static final String MDP_KEY_FTPUPLOAD = "FTPUPLOAD";

    public static final String MDP_KEY_CREDENTIALS_PROVIDER = "CREDENTIALSPROVIDER";

    public static final String MDP_KEY_HTTPSTATE = "HTTPSTATE";

    public static final String MDPLOGS_UNKNOWNUSER = "未知用户：";

    public static final String MDP_KEY_WEB_ZERO_HTMLDOCUMENT = "WEBZEROHTMLDOCUMETN";

    public static final String MDP_KEY_WEB_ZERO_HTTPWEBRESPONSE = "WEBZEROHTTPWEBRESPONSE";

    public static final String MDP_KEY_JINGHAO = "__dh_yesun_jinghao__";

    /**
     * Matches a percent sign, any run of the digits 2 and 5, then 23: %23 gives an empty group 1,
     * and %2523 gives group 1 as 25, because the greedy run first takes 252 and then gives back
     * one character so 23 can match.
     */
    public static final String MDP_KEY_JINGHAO_REGEX = "%([25]*)23";

    /**
     * Html2Xml的提供者为Jtidy
     */
    public static  final String MDP_HTML2XML_PROVIDER_JTIDY = "JTIDY";

    public static final String MDP_HTML2XML_PROVIDER_NEKOHTML = "NEKOHTML";

    /**
     * Group 1 is the text up to the first closing parenthesis, so get(a(b)) yields a(b. Matching
     * ignores case, so GET(x) also matches, but getencode(x) does not, because get must be
     * followed directly by an opening parenthesis.
     */
    public static Pattern patternGet = Pattern.compile("get\\(([^\\)]+)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    public static Pattern patternGetEncode = Pattern.compile("getencode\\(([^\\)]+)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    public static Pattern patternGetDecode = Pattern.compile("getdecode\\(([^\\)]+)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    /**
     * Group 1 is the command and group 2 its argument, so getdecode(x) gives getdecode and x. For
     * getencode(x) the alternation first tries get, fails at the missing parenthesis and falls
     * back to getencode.
     */
    public static Pattern patternMdpCmd = Pattern.compile("(get|getencode|getdecode)\\(([^\\)]+)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    /**
     * Only decimal references match: "&#65;" gives group 1 "&#65;" and group 2 "65". Hexadecimal
     * forms like "&#x41;" are left alone.
     */
    public static Pattern patternUnicode = Pattern.compile("(&#([\\d]+);)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);

    /**
     * The start-tag patterns stop before the closing bracket, so they match tags with attributes
     * such as <td class=a>, and also longer tag names with the same start, such as <thead for
     * patternTh and <track for patternTr.
     */
    public static Pattern patternTable = Pattern.compile("<table", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    public static Pattern patternTr = Pattern.compile("<tr", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    public static Pattern patternTd = Pattern.compile("<td", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    public static Pattern patternTh = Pattern.compile("<th", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    public static Pattern patternEndTable = Pattern.compile("</table>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    public static Pattern patternEndTr = Pattern.compile("</tr>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    public static Pattern patternEndTd = Pattern.compile("</td>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    public static Pattern patternEndTh = Pattern.compile("</th>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);

}
