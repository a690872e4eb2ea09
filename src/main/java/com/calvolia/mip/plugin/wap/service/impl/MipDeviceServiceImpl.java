/*
 * Answers screen-size lookups for a user-agent string by delegating to a MipDeviceManager, which
 * each instance creates itself and the setter can replace.
 */
package com.calvolia.mip.plugin.wap.service.impl;

import com.calvolia.mip.plugin.wap.dataaccess.manager.MipDeviceManager;

public class MipDeviceServiceImpl  {

	MipDeviceManager mipDeviceManager = new MipDeviceManager();

	public MipDeviceManager getMipDeviceManager() {
		return mipDeviceManager;
	}

	public void setMipDeviceManager(MipDeviceManager mipDeviceManager) {
		this.mipDeviceManager = mipDeviceManager;
	}

	/**
	 * Any exception from the manager propagates unchanged to the caller.
	 */
	public String getScreensize(String ua) throws Exception {
		return mipDeviceManager.getScreensize(ua);
	}

}
