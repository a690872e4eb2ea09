/*
 * Checks a device's IMSI/IMEI against the binding stored in the user's extension record, in a mode
 * chosen by the flags. With forceCheck and autoCheck together, it creates the record or fills
 * empty values, and throws on a mismatch. With forceCheck alone, an existing match is required.
 * With freeCheck, only a conflicting non-blank stored value is rejected. Failures are
 * IllegalArgumentExceptions carrying localized messages.
 */
package com.calvolia.mip.plugin.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuserExtention;
import com.calvolia.mip.plugin.service.MipUserInterface;
import com.calvolia.mip.service.exception.InvalidUsernamePasswordException;
import com.calvolia.mip.service.exception.UserAlreadyExistException;
import com.calvolia.mip.service.impl.MipSysuserExtentionServiceImpl;
import com.calvolia.mip.ui.MipUi;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MipUserServiceImpl implements MipUserInterface {

	/**
	 * Resolved when the instance is built, so ServerConfig.beanFacotry must already be ready by
	 * then.
	 */
	private MipSysuserExtentionServiceImpl mipSysuserExtentionServiceImpl = (MipSysuserExtentionServiceImpl) ServerConfig.beanFacotry
    				.getBean("mipSysuserExtentionServiceImpl");
    
	public void checkUSSBind(boolean isOpen, boolean autoCheck, boolean freeCheck, boolean forceCheck, boolean imsiBind,
			boolean imeiBind, String imsi, String imei, String userid,
			String operatingsysuser, MipSysuserExtention userExt)
			throws IllegalArgumentException, DaoException, UserAlreadyExistException, 
					InvalidUsernamePasswordException {
		// With checking turned off, no record is loaded or written.
		if(!isOpen) return;
		
		// The match is a case-insensitive substring, so "iPhone OS" turns IMSI binding off; a null
		// OS leaves it unchanged.
		if(operatingsysuser != null) {
			// 操作系统为iphone时取消IMSI绑定
			imsiBind = operatingsysuser.toLowerCase().indexOf("iphone") < 0 ? imsiBind : false;
		}
		
		// A record passed in is used as is; otherwise it is loaded by userid and may still be
		// null.
		if(userExt == null) {
			userExt = mipSysuserExtentionServiceImpl.findMipSysuserExtentionByUserId(userid);
		}
		
		if(forceCheck && autoCheck){
			if(imsiBind || imeiBind) {
				if(userExt == null) {
					// With no record yet, both device values are stored as given, even when only
					// one bind flag is set.
					mipSysuserExtentionServiceImpl.createMipSysuserExtention(imei, imsi, userid);
				} else {					
					if (imsiBind) {
						if (StringUtils.isNotEmpty(userExt.getImsi())) {
							if (!imsi.equals(userExt.getImsi()) && imsiBind) {
								throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_136"));
							}
						} else {
							userExt.setImsi(imsi);
						}
					} 
					
					// A mismatch here throws before the update, so an IMSI filled in just above is
					// not saved.
					if (imeiBind) {
						if (StringUtils.isNotEmpty(userExt.getImei())) {
							if (!imei.equals(userExt.getImei())) {
								throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_137"));
							}
						} else {
							userExt.setImei(imei);
						}
					} 
					
					// 更新用户扩展表
					mipSysuserExtentionServiceImpl.updateMipSysuserExtention(userExt);
				}
			}
		} else {
			if(forceCheck) {
				// A missing record fails, and so does a stored null when a device value is given;
				// this branch never writes the record.
				if(imsiBind && (userExt == null || !imsi.equals(userExt.getImsi()))){
					throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_136"));
				}
	
				if(imeiBind && (userExt == null || !imei.equals(userExt.getImei()))){
					throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_137"));
				}
			} else {
				// With neither forceCheck nor freeCheck set, nothing is checked.
				if(freeCheck) {
					// No record or a blank stored value passes, so only an existing, different
					// binding is rejected.
					if(imsiBind && (userExt != null && StringUtils.isNotBlank(userExt.getImsi()) 
									&& !imsi.equals(userExt.getImsi()))){
						throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_136"));
					}
			
					if(imeiBind && (userExt != null && StringUtils.isNotBlank(userExt.getImei()) 
									&& !imei.equals(userExt.getImei()))){
						throw new IllegalArgumentException(MipUi.get("miplib_MipSysuserServiceImpl_137"));
					}
				}
			}
		}
	}

	public Map<String, String> getUserButton() {
		return null;
	}

}
