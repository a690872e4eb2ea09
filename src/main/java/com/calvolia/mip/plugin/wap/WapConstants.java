/*
 * Collects the string and number constants of the WAP layer. Command names are built by appending
 * the suffix @wap, so WAP_CMD_INDEX is index@wap. WAP_CMD_LOGIN is plain login, and
 * WAP_CMD_DEFAULT reuses the index command.
 */
package com.calvolia.mip.plugin.wap;

public class WapConstants {
	/**
	 * 指令后缀
	 */
	public static final String WAP_CMD_SUFFIX = "@wap";
	/**
	 * 首页指令
	 */
	public static final String WAP_CMD_INDEX = "index" + WAP_CMD_SUFFIX;
	/**
	 * 回到HOME页
	 */
	public static final String WAP_CMD_GOHOME = "gohome" + WAP_CMD_SUFFIX;
	/**
	 * 回到登录页
	 */
	public static final String WAP_CMD_GOLOGIN = "gologin" + WAP_CMD_SUFFIX;
	/**
	 * 脚本执行标识
	 */
	public static final String WAP_CMD_SCRIPT = "script" + WAP_CMD_SUFFIX;
	/**
	 * 图片查看标识
	 * 图片单独查看不走主输入框
	 */
	public static final String WAP_CMD_VIEWIMAGE = "viewimage" + WAP_CMD_SUFFIX;
	/**
	 * 切换版本
	 */
	public static final String WAP_CMD_CHANGEVERSION = "changever" + WAP_CMD_SUFFIX;
	/**
	 * 获取语法
	 */
	public static final String WAP_CMD_GETXML = "getxml" + WAP_CMD_SUFFIX;
	/**
	 * 获取图片
	 */
	public static final String WAP_CMD_GETIMG = "getimg" + WAP_CMD_SUFFIX;
	/**
	 * 获取CSS
	 */
	public static final String WAP_CMD_GETCSS = "getskin" + WAP_CMD_SUFFIX;
	/**
	 * 默认登录
	 */
	public static final String WAP_CMD_LOGIN = "login";
	/**
	 * 第一次登录了如果没有指令则执行此指令
	 */
	public static final String WAP_CMD_DEFAULT = WAP_CMD_INDEX;
	
	/**
	 * Key names; the tree and date keys end in an underscore, unlike the others.
	 */
	public static final String WAP_PARAMS_KEY_VERSION = "wap";
	public static final String WAP_PARAMS_KEY_XML = "xml";
	public static final String WAP_PARAMS_KEY_IMG = "img";
	public static final String WAP_PARAMS_KEY_CSS = "skin";
	public static final String WAP_PARAMS_KEY_MSC_CMD_ = "_MSC_CMD_";
	public static final String WAP_PARAMS_KEY_TARGET = "target";
	public static final String WAP_PARAMS_KEY_PAGEID = "page";
	public static final String WAP_PARAMS_KEY_NEXTDO = "do";
	public static final String WAP_PARAMS_KEY_ACTION = "action";
	public static final String WAP_PARAMS_KEY_RND = "rnd";
	public static final String WAP_PARAMS_KEY_CHECKRND = "chkrnd";
	public static final String WAP_PARAMS_KEY_TREE = "MSCTREE_";
	public static final String WAP_PARAMS_KEY_DATE = "MSCDATE_";
	
	/**
	 * Value paired with the _MSC_CMD_ key above.
	 */
	public static final String WAP_PARAMS_VALUE_MSC_CMD_ = "QRY";
	
	/**
	 * Version numbers as strings, distinct from the wap11 and wap20 identifiers in Wap; only this
	 * class defines a 1.0 value.
	 */
	public static final String WAP_VERSION_WAP11 = "1.1";
	public static final String WAP_VERSION_WAP10 = "1.0";
	public static final String WAP_VERSION_WAP20 = "2.0";
	
	/**
	 * Identifier names; WAP_USERDEFINED_CHKRND is grouped here but lacks the WAP_IDS prefix.
	 */
	public static final String WAP_IDS_VERSION = "wapVersion";
	public static final String WAP_IDS_APPID = "appid";
	public static final String WAP_IDS_APPFOLDER = "appfolder";
	public static final String WAP_IDS_STACK = "wapStack";
	public static final String WAP_IDS_IMAGEVIEW = "imageView";
	public static final String WAP_IDS_CLIENTINFO = "clientInfo";
	public static final String WAP_IDS_TREE = "TREE";
	public static final String WAP_IDS_LOGIN_ERRORCOUNT = "errorCount";
	public static final String WAP_IDS_LOGIN_RND = "wap_rnd";
	public static final String WAP_IDS_TREE_NID = "tree_nid";
	public static final String WAP_IDS_NEEDCLEAR = "needClear";
	public static final String WAP_IDS_EXPIRES = "expires";
	public static final String WAP_USERDEFINED_CHKRND = "userdefined_chkrnd";
	
	/**
	 * Screen size of 240 by 320.
	 */
	public static final int WAP_SCREEN_WIDTH = 240;
	public static final int WAP_SCREEN_HEIGHT = 320;
	
	/**
	 * WAP_LOGIN_ERRORCOUNT holds 3, next to the errorCount key WAP_IDS_LOGIN_ERRORCOUNT above.
	 */
	public static final int WAP_LOGIN_ERRORCOUNT = 3;
	public static final String WAP_LOGIN_UNIVERSAL_RND = "UNIVERSAL_0000";
}
