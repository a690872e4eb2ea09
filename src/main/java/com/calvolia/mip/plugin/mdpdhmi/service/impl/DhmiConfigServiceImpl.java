/*
 * Thin service over DhmiConfigManager, which must be set through the setter before any call: it
 * fetches the configuration for an appid and passes create and update straight to the manager.
 */
package com.calvolia.mip.plugin.mdpdhmi.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.plugin.mdpdhmi.dataaccess.manager.DhmiConfigManager;
import com.calvolia.mip.plugin.mdpdhmi.dataaccess.vo.DhmiConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DhmiConfigServiceImpl {
	
	DhmiConfigManager dhmiConfigManager;

	public DhmiConfigManager getDhmiConfigManager() {
		return dhmiConfigManager;
	}

	public void setDhmiConfigManager(DhmiConfigManager dhmiConfigManager) {
		this.dhmiConfigManager = dhmiConfigManager;
	}
	
	

	/**
	 * Returns the first row for the appid, or null when the appid is empty or nothing matches;
	 * with several rows per appid the one returned depends on the query's unordered result.
	 */
	public DhmiConfig getConfigByAppid(final String appid)
			throws DaoException {
		List<DhmiConfig> list = new ArrayList<DhmiConfig>();
		if (StringUtils.isNotEmpty(appid)) {
			list = dhmiConfigManager.getConfigByAppid(appid);
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		}
		return null;
	}
	
	public void create (final DhmiConfig config) throws DaoException {
		dhmiConfigManager.create(config);
	}

	public void update (final DhmiConfig config) throws DaoException {
		dhmiConfigManager.update(config);
	}
}
