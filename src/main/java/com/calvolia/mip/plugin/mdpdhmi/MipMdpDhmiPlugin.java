/*
 * Implements the plugin hooks with no behaviour beyond enable, which reports the plugin on for any
 * positive state; the job, response and delete hooks are empty and both login hooks return null.
 */
package com.calvolia.mip.plugin.mdpdhmi;

import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.socket.ClientInfo;

public class MipMdpDhmiPlugin implements IPlugin {

	@Override
	public boolean enable(int state) {
		// Zero and negative states both count as disabled.
		if(state>0){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void startjob() {
		
	}

	@Override
	public void endjob() {
		
	}

	@Override
	public void respGps(ClientInfo info) {
		
	}

	@Override
	@SuppressWarnings("unused")
	public void respAps(String orgid) {
		
	}

	@Override
	public void deleteMipSysuser(String suid) {
		
	}

	@Override
	public void deleteMipBranch(String buid) {

	}

	@Override
	public org.dom4j.Document userLoginByWeb(String infor) {
		return null;
	}

	@Override
	public org.dom4j.Document userLoginByClient(String infor) {
		return null;
	}

}
