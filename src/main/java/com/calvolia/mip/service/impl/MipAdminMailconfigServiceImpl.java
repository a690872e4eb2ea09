/*
 * Passes admin mail configuration reads and writes for an enterprise straight to
 * mipAdminMailconfigManager, which is inherited from BaseService.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipAdminMailconfig;
import com.calvolia.mip.service.BaseService;

/**
 * @ClassName: MipAdminMailconfigServiceImpl 
 */
public class MipAdminMailconfigServiceImpl extends BaseService {

	public MipAdminMailconfig getAdminMailConfig(String enterpriseid)
			throws DaoException {
		return mipAdminMailconfigManager.getAdminMailConfig(enterpriseid);
	}

	public void updateAdminMailconfig(MipAdminMailconfig adminMailconfig)
			throws DaoException {
		mipAdminMailconfigManager.update(adminMailconfig);
	}

	public void createAdminMailconfig(MipAdminMailconfig adminMailconfig)
			throws DaoException {
		mipAdminMailconfigManager.create(adminMailconfig);
	}

	public void deleteAdminMailconfig(String enterpriseid)
			throws DaoException {
		// Delete first looks the record up by enterprise id and does nothing when none exists, so
		// deleting a missing configuration is not an error.
		MipAdminMailconfig mipAdminMailconfig = getAdminMailConfig(enterpriseid);
		if(mipAdminMailconfig != null){
			mipAdminMailconfigManager.delete(mipAdminMailconfig);
		}
	}
}
