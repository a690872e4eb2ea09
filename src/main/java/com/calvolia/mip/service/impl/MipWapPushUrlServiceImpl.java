/*
 * Validates and forwards create, update, lookup and delete calls for push-URL records to an
 * injected MipWapPushUrlManager, stamping the time on create; rejection messages come from MipUi
 * resource keys.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.datamanager.MipWapPushUrlManager;
import com.calvolia.mip.dataaccess.vo.MipWapPushUrl;
import com.calvolia.mip.ui.MipUi;

import java.util.Date;

/**
 * Title: 云短信Url服务@数据持久层调用
 */
public class MipWapPushUrlServiceImpl {

	/**
	 * 云短信Url数据持久层
	 */
	protected MipWapPushUrlManager mipWapPushUrlManager;
	
	public MipWapPushUrlManager getMipWapPushUrlManager() {
		return mipWapPushUrlManager;
	}
	
	/**
	 * The manager must be set before any other method is called, because every operation
	 * dereferences it.
	 */
	public void setMipWapPushUrlManager(MipWapPushUrlManager mipWapPushUrlManager) {
		this.mipWapPushUrlManager = mipWapPushUrlManager;
	}
	
	/**
	 * 创建短信Url
	 * @param mipurl
	 * @throws DaoException
	 */
	public void create(MipWapPushUrl mipurl) throws DaoException {
		if (mipurl == null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipWapPushUrlServiceImpl_1"));
		// Only an empty URL string is rejected here.
		if (mipurl.getUrl().equals(""))
		throw new IllegalArgumentException(MipUi.get("miplib_MipWapPushUrlServiceImpl_2"));
	    // vdatetime is overwritten with the current time, so any value the caller set is
	    // discarded.
	    mipurl.setVdatetime(new Date());
		mipWapPushUrlManager.create(mipurl);
	}
	
	/**
	 * 更新短信Url
	 * @param mipurl
	 * @throws DaoException
	 */
	public void update(MipWapPushUrl mipurl) throws DaoException{
		if (mipurl == null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipWapPushUrlServiceImpl_1"));
		if (mipurl.getUrl().equals(""))
			throw new IllegalArgumentException(MipUi.get("miplib_MipWapPushUrlServiceImpl_2"));
		// update leaves vdatetime untouched, so the stamp written by create is kept.
		mipWapPushUrlManager.update(mipurl);
	}

	
	/**
	 * 获取短信Url
	 * @param id
	 * @return
	 * @throws DaoException
	 */
	public MipWapPushUrl getModel(String id) throws DaoException{
		
		return mipWapPushUrlManager.getByPk(id);
	}
	
	/**
	 * 删除短信Url
	 * @param mipurl
	 * @throws DaoException
	 */
	public void Delete(MipWapPushUrl mipurl)throws DaoException{
		
		if (mipurl == null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipWapPushUrlServiceImpl_1"));
		mipWapPushUrlManager.delete(mipurl);
	}

	/**
	 * 删除短信Url
	 * @param id
	 * @throws DaoException
	 */
	public void Delete(String id) throws DaoException{
		// When getModel returns null, nothing is deleted and no error is raised.
		MipWapPushUrl model=getModel(id);
		if(model != null)
			mipWapPushUrlManager.delete(model);
	}
}
