/*
 * Callback interface that receives a ClientInfo to pass on user information.
 */
package com.calvolia.mip.socket;

public interface UserInfoNotify {

	/**
	 * 通知用户信息
	 * @param clientInfo
	 */
	public void notifyUserInfo(ClientInfo clientInfo);
	
}
