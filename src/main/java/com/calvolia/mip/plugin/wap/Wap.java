/*
 * Holds the folder and file names of the WAP tree and builds absolute folder paths from
 * ServerConfig.installdir. Each getter builds on its parent getter, computes its path once and
 * caches it in a static field, so a later change to installdir is not picked up. Every returned
 * path ends with a separator.
 */
package com.calvolia.mip.plugin.wap;

import com.calvolia.mip.config.ServerConfig;

import java.io.File;

public class Wap {
	
	private static String _wapFolder = null;
	private static String _wapResFolder = null;
	private static String _wapAppsFolder = null;
	private static String _wapDefaultFolder = null;
	private static String _wap_default_xsltFolder = null;
	private static String _wap_default_sysFolder = null;
	private static String _wap_default_imagesFolder = null;
	
	/**
	 * FOLDER_SYS names the folder xml, which the getter below uses for the default description
	 * files.
	 */
	public static final String FOLDER_WAP = "wap";
	public static final String FOLDER_RES = "res";
	public static final String FOLDER_DEFAULTFOLDER = "def";
	public static final String FOLDER_IMAGES = "images";
	public static final String FOLDER_SYS = "xml";
	public static final String FOLDER_APPS = "apps";
	public static final String FOLDER_XSLT = "xslt";
	
	public static final String WAP_ACTION = "/wap/m.do";
	public static final String CONSTANT_GLOBAL_NAME = "global.xml";
	public static final String CONSTANT_WAP20_XSLT_NAME = "msc3wap2.0.xsl";
	public static final String CONSTANT_WAP11_XSLT_NAME = "msc3wap1.1.xsl";
	
	/**
	 * These are identifiers such as wap20, while WapConstants holds the version numbers 1.0, 1.1
	 * and 2.0; DEFAULT_VERSION equals VERSION_WAP20.
	 */
	public static final String VERSION_WAP11 = "wap11";
	public static final String VERSION_WAP20 = "wap20";
	public static final String DEFAULT_VERSION = "wap20";
	
	/**
	 * 获取Wap目录
	 * @return
	 */
	public static String getWapFolder(){
		// For installdir /opt/mip on a Unix system this yields /opt/mip/wap/, and the chain below
		// gives /opt/mip/wap/res/def/xslt/ for the default XSLT folder.
		if(_wapFolder == null){
			_wapFolder = ServerConfig.installdir + File.separatorChar + FOLDER_WAP + File.separatorChar;
		}
		return _wapFolder;
	}
	/**
	 * 获取Wap系统资源目录
	 * @return
	 */
	public static String getWapResFolder(){
		if(_wapResFolder == null){
			_wapResFolder = getWapFolder() + FOLDER_RES + File.separatorChar; 
		}
		return _wapResFolder;
	}
	/**
	 * 获取Wap应用程序目录
	 * @return
	 */
	public static String getWapAppsFolder(){
		if(_wapAppsFolder == null){
			_wapAppsFolder = getWapFolder() + FOLDER_APPS + File.separatorChar;
		}
		return _wapAppsFolder;
	}
	/**
	 * 获取默认资源文件
	 * @return
	 */
	public static String getWapDefaultFolder(){
		if(_wapDefaultFolder == null){
			_wapDefaultFolder = getWapResFolder() + FOLDER_DEFAULTFOLDER + File.separatorChar;
		}
		return _wapDefaultFolder;
	}
	/**
	 * 获取默认应用转换文件目录
	 * @return
	 */
	public static String getWapDefaultXsltFolder(){
		if(_wap_default_xsltFolder == null){
			_wap_default_xsltFolder = getWapDefaultFolder() + FOLDER_XSLT + File.separatorChar;
		}
		return _wap_default_xsltFolder;
	}
	
	/**
	 * 获取默认应用存储图片目录
	 * @return
	 */
	public static String getWapDefaultImagesFolder(){
		if(_wap_default_imagesFolder == null){
			_wap_default_imagesFolder = getWapDefaultFolder() + FOLDER_IMAGES + File.separatorChar;
		}
		return _wap_default_imagesFolder;
	}
	
	/**
	 * 获取默认应用描述文件目录
	 * @return
	 */
	public static String getWapDefaultSystemFolder(){
		if(_wap_default_sysFolder == null){
			_wap_default_sysFolder = getWapDefaultFolder() + FOLDER_SYS + File.separatorChar;
		}
		return _wap_default_sysFolder;
	}
	
}
