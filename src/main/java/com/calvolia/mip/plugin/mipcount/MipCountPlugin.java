/*
 * Plugin that is always enabled, with every other IPlugin callback a no-op or returning null.
 */
package com.calvolia.mip.plugin.mipcount;

import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.socket.ClientInfo;

import org.dom4j.Document;

public class MipCountPlugin implements IPlugin {

	public boolean enable(int permission) {
		// The permission argument is ignored, so even 0 enables it.
		return true;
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
