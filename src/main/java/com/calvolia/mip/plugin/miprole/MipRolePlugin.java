/*
 * Plugin enabled for any positive permission value; all other IPlugin callbacks do nothing or
 * return null.
 */
package com.calvolia.mip.plugin.miprole;

import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.socket.ClientInfo;

import org.dom4j.Document;

public class MipRolePlugin implements IPlugin {

	public boolean enable(int permission) {
		// Only the sign matters: 1 or 8 enable it, while 0 and negative values, including ints
		// with the top bit set, disable it.
		if(permission > 0) {
			return true;
		} else {
			return false;
		}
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
