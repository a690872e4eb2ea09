/*
 * Plugin hooks for the sus module. The plugin is enabled only for a positive permission; every
 * other callback does nothing, and both login hooks return null.
 */
package com.calvolia.mip.plugin.sus;

import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.socket.ClientInfo;

import org.dom4j.Document;

public class MipSusPlugin implements IPlugin {

	@Override
	public boolean enable(int permission) {

		// Zero and negative permissions disable the plugin.
		if (permission > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void deleteMipBranch(String branchid) {

	}

	@Override
	public void deleteMipSysuser(String uid) {

	}

	@Override
	public Document userLoginByWeb(String uid) {
		return null;
	}

	@Override
	public Document userLoginByClient(String uid) {
		return null;
	}

	@Override
	public void startjob() {
	}

	@Override
	public void endjob() {
	}

	@Override
	public void respAps(String msgId) {
	}

	@Override
	public void respGps(ClientInfo client) {
	}
}
