/*
 * Holds static permission flags, one per module, and a helper for new users. updateState
 * recomputes all eight flags and then asks the running server, if any, to refresh its module
 * state, so the flags are set before that call. createUserForMiniOaPlugin calls joinUserToAllUser
 * on a class loaded by name, but only when ServerConfig.hasMinioaPlugin is set.
 */
package com.calvolia.mip.util;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;

public class MipPluginUtils {
	
    /**
     * Every flag starts false until updateState runs.
     */
    public static boolean fundationPermit = false; //基础平台控制权限

    public static boolean sms_mms_Permit = false; //SMS_MMS控制权限

    public static boolean mip_oa_file_Permit = false;

    public static boolean mip_oa_notice_Permit = false; //公告模块控制权限

    public static boolean mip_oa_calendar_Permit = false;//日程模块控制权限

    public static boolean mip_oa_mobiledisk_Permit = false;

    public static boolean mip_oa_im_Permit = false;

    public static boolean mip_pushmail_Permit = false;

    
    public static void updateState(){
        fundationPermit = StringUtils.substringBetween("fundation", 1);
        sms_mms_Permit = StringUtils.substringBetween("sms", 2);
        mip_oa_file_Permit = StringUtils.substringBetween("file", 3);
        mip_oa_notice_Permit = StringUtils.substringBetween("notice", 4);
        mip_oa_calendar_Permit = StringUtils.substringBetween("calendar", 5);
        mip_oa_mobiledisk_Permit = StringUtils.substringBetween("mobiledisk", 6);
        mip_oa_im_Permit = StringUtils.substringBetween("im", 7);
        mip_pushmail_Permit = StringUtils.substringBetween("mail", 8);
        // Notifies the server only when an instance exists; otherwise only the flags change.
        if(ServerConfig.server != null){
            ServerConfig.server.updateModuleState();
        }
    }
    

    public static void createUserForMiniOaPlugin(MipSysuser mipSysuser) {
		if (ServerConfig.hasMinioaPlugin) { //存在miniOa模块,需要把该用户加入到群组
			Class cls = null;
			try {
				// The class is loaded by name and built with its no-argument constructor, so this
				// code needs no compile-time link to it. Every reflection failure is printed and
				// swallowed, so the caller continues normally.
				cls = Class.forName("com.calvolia.mip.plugin.minioa.service.MipOaUserRoleServiceImpl");
				Method method = cls.getDeclaredMethod("joinUserToAllUser", new Class[] { MipSysuser.class });
				method.invoke(cls.newInstance(), mipSysuser);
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
    }
    
}
