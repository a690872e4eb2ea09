/*
 * Lets a caller disconnect a user from the main socket channel and read the current online
 * sessions. Sessions are held by the injected MipMainSocketServerLoader in a map keyed by user id.
 * The user is resolved through MipSysuserServiceImpl first, so only ids of stored users can be
 * disconnected.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.ui.MipUi;

import java.util.concurrent.ConcurrentHashMap;

import net.sf.cindy.Session;

import org.apache.log4j.Logger;

public class MipDebugServiceImpl {
	public static final Logger log = Logger.getLogger(MipDebugServiceImpl.class);
/**
 * mip 主通道
 */
	private MipMainSocketServerLoader mipMainSocketServerLoader;
	private MipSysuserServiceImpl mipSysuserServiceImpl;
	/**
	 * 将用户踢出连接
	 */
	public void takeUserOutofMSCConnection(String userid){
		MipSysuser sysuser=null;
		try {
			// A lookup error is printed and treated the same as a missing user.
			sysuser=mipSysuserServiceImpl.findMipSysuserByID(userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(sysuser==null){
			log.debug(userid + MipUi.get("miplib_MipDebugServiceImpl_1"));
			return;
		}
		net.sf.cindy.Session	temp = mipMainSocketServerLoader.getSession(sysuser.getId());
		if(temp==null){
			log.debug(userid + MipUi.get("miplib_MipDebugServiceImpl_2"));
			return;
		}
		// The entry is removed from the shared session map before the session is closed, so
		// getOnlineUser no longer lists the user.
		mipMainSocketServerLoader.getSessions().remove(sysuser.getId());
		temp.close();
		log.debug(userid + MipUi.get("miplib_MipDebugServiceImpl_3"));
	}
	
	public void takeUserOutofMSCConnectionAll(){
		
	}
	
	public ConcurrentHashMap<String, net.sf.cindy.Session> getOnlineUser(){
		return mipMainSocketServerLoader.getSessions();
	}
	public MipMainSocketServerLoader getMipMainSocketServerLoader() {
		return mipMainSocketServerLoader;
	}
	public void setMipMainSocketServerLoader(
			MipMainSocketServerLoader mipServerLoader) {
		this.mipMainSocketServerLoader = mipServerLoader;
	}
	public MipSysuserServiceImpl getMipSysuserServiceImpl() {
		return mipSysuserServiceImpl;
	}
	public void setMipSysuserServiceImpl(MipSysuserServiceImpl mipSysuserServiceImpl) {
		this.mipSysuserServiceImpl = mipSysuserServiceImpl;
	}

	
	
}
