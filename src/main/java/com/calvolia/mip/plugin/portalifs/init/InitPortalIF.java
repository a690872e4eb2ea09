/*
 * Each construction creates a new UserLogsSyncImpl and registers it as a log listener through
 * MdpLogsUtil.addLogListener.
 */
package com.calvolia.mip.plugin.portalifs.init;

import com.calvolia.mip.plugin.mdp.util.LogListener;
import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.plugin.portalifs.impl.UserLogsSyncImpl;

public class InitPortalIF {
	
	public InitPortalIF(){
		LogListener logListener = new UserLogsSyncImpl();
		MdpLogsUtil.addLogListener(logListener);
	}
}
