/*
 * Reads and updates the single MipConfig record through the config manager, rejecting updates that
 * leave required fields empty.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipConfig;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;

import org.apache.commons.lang.StringUtils;

public class MipConfigServiceImpl extends BaseService {


	public MipConfig getInstance(){
		return mipConfigManager.getMipConfig();
	}
	
	public void updateMipConfig(MipConfig mipConfig) throws DaoException {
		// Each of these nine string fields must be non-null and non-empty; otherwise
		// IllegalArgumentException carries a localized message and nothing is merged.
		if(StringUtils.isEmpty(mipConfig.getProjectname())
				|| StringUtils.isEmpty(mipConfig.getProjectversion())
				|| StringUtils.isEmpty(mipConfig.getId())
				|| StringUtils.isEmpty(mipConfig.getName())
				|| StringUtils.isEmpty(mipConfig.getClientversion())
				|| StringUtils.isEmpty(mipConfig.getInstalldir())
				|| StringUtils.isEmpty(mipConfig.getSocketconfig())
				|| StringUtils.isEmpty(mipConfig.getDpconfig())
				|| StringUtils.isEmpty(mipConfig.getAdminmailconfig())){
			throw new IllegalArgumentException(MipUi.get("miplib_MipConfigServiceImpl_1"));//请检查相关配置信息！
		}
		mipConfigManager.merge(mipConfig);
	}
}
