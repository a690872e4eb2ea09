/*
 * Implements IPlugin with no behaviour: every job, delete and response hook does nothing, enable
 * always reports false for any permission, and both login hooks return null instead of a document.
 */
package com.calvolia.mip.plugin.permission;

import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.socket.ClientInfo;

import org.dom4j.Document;

public class MipPermissionPlugin  implements IPlugin
{

    public void deleteMipBranch(String branchid) {
    }

    public void deleteMipSysuser(String uid) {
    }

    public boolean enable(int permission) {
        return false;
    }

    public void endjob() {
        
    }

    public void respAps(String info) {
        
    }

    public void respGps(ClientInfo clientInfo) {
        
    }

    public void startjob() {
        
    }

    public Document userLoginByClient(String uid) {
        return null;
    }

    public Document userLoginByWeb(String uid) {
        return null; 
    }

	
}
