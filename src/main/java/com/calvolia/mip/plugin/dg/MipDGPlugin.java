/*
 * Implements the IPlugin callbacks as no-ops: enable reports false for every type, both login
 * hooks return null instead of a document, and the job, deletion and device-response callbacks
 * leave all state untouched.
 */
package com.calvolia.mip.plugin.dg;

import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.socket.ClientInfo;

import org.dom4j.Document;

public class MipDGPlugin implements IPlugin {

	@Override
	public boolean enable(int type) {
		return false;
	}

	@Override
	public void startjob() {
		
	}

	@Override
	public void endjob() {
		
	}

	@Override
	public Document userLoginByClient(String uid) {
		return null;
	}

	@Override
	public Document userLoginByWeb(String uid) {
		return null;
	}

	@Override
	public void deleteMipSysuser(String sysUserId) {
	}

	@Override
	public void deleteMipBranch(String branchid) {
	
	}

	@Override
	public void respAps(String devno) {
		
	}
	
	@Override
    public void respGps(ClientInfo clientInfo) {
    }
}
