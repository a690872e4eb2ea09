/*
 * Stores the per-enterprise app configuration, whose appidcount is checked against the number of
 * apps the enterprise already has before an existing record is updated. Both managers are injected
 * through setters and must be set before use.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.datamanager.MipAppConfigManager;
import com.calvolia.mip.dataaccess.datamanager.MipClientAppManager;
import com.calvolia.mip.dataaccess.vo.MipAppConfig;
import com.calvolia.mip.ui.MipUi;

public class MipAppConfigServiceImpl {

	private MipAppConfigManager mipAppConfigManager;
	private MipClientAppManager mipClientAppManager;

	/**
	 * @return the mipAppConfigManager
	 */
	public MipAppConfigManager getMipAppConfigManager() {
		return mipAppConfigManager;
	}

	/**
	 * @param mipAppConfigManager the mipAppConfigManager to set
	 */
	public void setMipAppConfigManager(MipAppConfigManager mipAppConfigManager) {
		this.mipAppConfigManager = mipAppConfigManager;
	}

	/**
	 * @param mipClientAppManager the mipClientAppManager to set
	 */
	public void setMipClientAppManager(MipClientAppManager mipClientAppManager) {
		this.mipClientAppManager = mipClientAppManager;
	}

	public void delMipAppConfig(MipAppConfig mac) throws DaoException {
		mipAppConfigManager.delete(mac);

	}

	public void updateMipAppConfig(MipAppConfig mac) throws DaoException {
		long nowcount = mipClientAppManager.getTotalOfNewAppByEnterpriseId(mac.getEnterpriseid());
		MipAppConfig  mip = findMipAppConfig(mac.getEnterpriseid());
		if(mip!= null){
			// A positive appidcount lower than nowcount is rejected. With 5 existing apps, a value
			// of 3 throws, while 0 or 7 pass; zero and negative values skip the check.
			if(mac.getAppidcount().intValue()>0 && mac.getAppidcount().intValue() < nowcount){
				throw new IllegalArgumentException(MipUi.get("miplib_MipAppConfigServiceImpl_1"));
			}
			// Only appidcount is copied onto the stored record; other fields of mac are ignored on
			// update.
			mip.setAppidcount(mac.getAppidcount());
			mipAppConfigManager.update(mip);
		}else{
			// With no stored record, mac is created as given, without the count check.
			mipAppConfigManager.create(mac);
		}
	}
	
	public void mergeMipAppConfig(MipAppConfig mac) throws DaoException{
		mipAppConfigManager.merge(mac);
	}
    public MipAppConfig findMipAppConfig(String enterpriseid) throws DaoException{
    	return mipAppConfigManager.findMipAppConfig(enterpriseid);
    }
}
