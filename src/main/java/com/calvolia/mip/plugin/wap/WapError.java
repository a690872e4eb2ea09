/*
 * Holds the plugin's error message texts as constants, each taken from a localized field in
 * LocaleUtils.
 */
package com.calvolia.mip.plugin.wap;

import com.calvolia.mip.plugin.wap.util.LocaleUtils;

public class WapError {
	
	/**
	 * Each constant copies its LocaleUtils value once, when this class is initialized, and does
	 * not follow later changes to that field.
	 */
	public static final String WAP_SCRIPT_ERROR = LocaleUtils.mdp_Resources_2;

	public static final String WAP_GETXML_ERROR = LocaleUtils.mdp_Resources_3;

	public static final String WAP_RND_NULL = LocaleUtils.mdp_Resources_4;

	public static final String WAP_RND_ERROR = LocaleUtils.mdp_Resources_5;
	
	public static final String wap_Interface_error = LocaleUtils.mdp_Resources_6;
	
	public static final String wap_PleaseLogin = LocaleUtils.mdp_Resources_7;
	
	public static final String wap_Request_Illegal = LocaleUtils.mdp_Resources_8;
	
	public static final String wap_DataError = LocaleUtils.mdp_Resources_9;
	
	public static final String wap_ConfigInitError = LocaleUtils.mdp_Resources_10;
	
	public static final String wap_ContentError = LocaleUtils.mdp_Resources_49;
	
	
	
}
