package com.calvolia.mip.plugin.service;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipSysuserExtention;
import com.calvolia.mip.service.exception.InvalidUsernamePasswordException;
import com.calvolia.mip.service.exception.UserAlreadyExistException;

import java.util.Map;

/**
 * A failed bind check is reported by throwing, never by a return value. Returning normally means
 * the device may be bound.
 */
public interface MipUserInterface {
	/**
	 * 用于USS创建绑定用户时的绑定校验
	 * @param isOpen 是否进行校验
	 * @param autoCheck 自动校验
	 * @param freeCheck　　自由
	 * @param forceCheck　　强制
	 * @param imsiBind　　IMSI绑定
	 * @param imeiBind　　IMEI绑定
	 * @param imsi　　IMSI号
	 * @param imei　　IMEI号
	 * @param userid　　用户帐号
	 * @param operatingsysuser 用户操作系统信息
	 * @param userExt 用户扩展信息
	 */
	public void checkUSSBind(boolean isOpen, boolean autoCheck, boolean freeCheck, boolean forceCheck, boolean imsiBind,
				boolean imeiBind, String imsi, String imei, String userid, String operatingsysuser, MipSysuserExtention userExt) 
				throws IllegalArgumentException, DaoException, UserAlreadyExistException, InvalidUsernamePasswordException;
	
	/**
	 * 获得按钮样式map
	 */
	public Map<String, String> getUserButton();
}
