/*
 * Switches whether clients may operate by storing the flag under the key "ALLOW_CLIENT_OPERATING"
 * and mirroring it in the static Constants.isClientOperatingAllowed, which the getter reads.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.service.exception.KeyCannotBeNullException;
import com.calvolia.mip.util.Constants;

import org.springframework.stereotype.Service;

/**
 * 服务器端的处理能力控制类
 */
@Service
public class MipServerAbilityControlImpl 
{
	private MipMapDataServiceImpl mipMapDataServiceImpl;

	public void setMipMapDataServiceImpl(MipMapDataServiceImpl mipMapDataServiceImpl) 
	{
		this.mipMapDataServiceImpl = mipMapDataServiceImpl;
	}
	
	public void setClientOperatingAbility(boolean isAllowed) throws DaoException
	{
		try {
			// The boolean is stored as the text "true" or "false"; a DaoException propagates
			// before the static flag is changed.
			mipMapDataServiceImpl.updateMipMapData("ALLOW_CLIENT_OPERATING", isAllowed + "");
		} catch (KeyCannotBeNullException e) {
			//不需要抛出
		}
		
		Constants.isClientOperatingAllowed = isAllowed;
	}
	
	public boolean getClientOperatingAbility()
	{
		// Reads only the in-memory flag, never the stored value.
		return Constants.isClientOperatingAllowed;
	}
}
