/*
 * Plugin whose only behavior is gating: enable reports bit 1 of the permission value through
 * PermissionHelper, and every other IPlugin callback does nothing or returns null.
 */
package com.calvolia.mip.plugin.mipcontact;

import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.util.PermissionHelper;

import org.dom4j.Document;

public class MipContactPlugin implements IPlugin {

	public boolean enable(int permission) {
		return PermissionHelper.getPermissionBit(permission, 1);
	}

	public void deleteMipBranch(String branchid) {
		
	}

	public void deleteMipSysuser(String uid) {
		
	}

	public Document userLoginByClient(String uid) {
		return null;
	}

	public Document userLoginByWeb(String uid) {
		return null;
	}

	public void startjob() {
	}

	public void endjob() {
	}

	public void respAps(String msgId) {
		
	}

	public void respGps(ClientInfo paramClientInfo) {
		
	}

}
