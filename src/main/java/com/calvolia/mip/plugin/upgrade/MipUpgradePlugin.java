/*
 * Plugin enabled for any positive permission value; its lifecycle, login and deletion callbacks
 * all do nothing or return null.
 */
package com.calvolia.mip.plugin.upgrade;

import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.socket.ClientInfo;

import org.dom4j.Document;

public class MipUpgradePlugin implements IPlugin {

	public void deleteMipBranch(String branchid) {
		
	}

	public void deleteMipSysuser(String uid) {
		
	}

	public boolean enable(int permission) {
		// Zero or a negative permission disables it and any positive value enables it; no bit is
		// tested.
		if(permission > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void endjob() {
		
	}

	public void startjob() {
		
	}

	public Document userLoginByClient(String uid) {
		return null;
	}

	public Document userLoginByWeb(String uid) {
		return null;
	}

	public void respAps(String msgId) {
		
	}

	public void respGps(ClientInfo paramClientInfo) {
		
	}

}
