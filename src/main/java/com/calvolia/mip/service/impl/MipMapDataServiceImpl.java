/*
 * Reads and writes key/value records through a MipMapDataManager, which must be set with
 * setMipMapDataManager before any other call. All lookups by key go through the manager's
 * updateOrFindMipMapDataByKey. The key/value writers look the key up first, then change the found
 * record or create a new one, so a key is reused rather than added twice. The "server_state" key
 * is kept as an integer flag: it reads as 0 by default and is written as "1".
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.datamanager.MipMapDataManager;
import com.calvolia.mip.dataaccess.vo.MipMapData;
import com.calvolia.mip.service.exception.KeyCannotBeNullException;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MipMapDataServiceImpl
{
	/*==================================
	 * 			properties
	 *==================================
	 */
	
	private MipMapDataManager mipMapDataManager;
	
	/*==================================
	 * 			Setter and getter
	 *==================================
	 */
	
	public void setMipMapDataManager(MipMapDataManager mipMapDataManager)
	{
		this.mipMapDataManager = mipMapDataManager;
	}
	
	/*==================================
	 * 			Methods of class
	 *==================================
	 */
	
	/**
	 * @throws DaoException 
	 * @procedure	this method is	to get data from map,which have constant key
	 * */
	public MipMapData showMipMapDataByKey(String key) throws DaoException
	{
		return mipMapDataManager.updateOrFindMipMapDataByKey(key);
	}
	
	/**
	 * @throws DaoException 
	 * @procedure	this method is	to get value from map,which have constant key
	 * */
	public String showMipMapDataValueByKey(String key) throws DaoException{
		// A null result here covers two cases: no record for the key, and a record whose value is
		// itself null. Callers cannot tell them apart.
		MipMapData mipmapdata=mipMapDataManager.updateOrFindMipMapDataByKey(key);
		if (mipmapdata != null) {
			return mipmapdata.getValue();
		}
		else return null;
	}
	
	/**
	 * 
	 * @param mmd
	 * @procedure	upate mipMapData by it'key
	 * @throws KeyCannotBeNullException 
	 * @throws DaoException 
	 */
	public void updateMipMapData(MipMapData mmd) throws DaoException, KeyCannotBeNullException
	{
		mipMapDataManager.updateMipMapData(mmd);
	}
	
	/**
	 * Upsert by key: an existing record keeps its identity and only its value changes, while a
	 * missing key gets a new record. For example, calling ("k","v") on an empty store creates
	 * mapKey "k" with value "v", and a later call with ("k","w") updates that same record.
	 */
	public void updateMipMapData(String key,String value) throws DaoException, KeyCannotBeNullException
	{
		MipMapData masData = showMipMapDataByKey(key);
		if(masData != null)
		{
			masData.setValue(value);
			updateMipMapData(masData);
		}
		else
		{
			masData = new MipMapData();

			masData.setMapKey(key);
			masData.setValue(value);
			
			mipMapDataManager.create(masData);
		}
	}
	
	/**
	 * @throws DaoException 
	 * 
	 */
	public int updateOrFindServerState() throws DaoException{
		MipMapData masData=mipMapDataManager.updateOrFindMipMapDataByKey("server_state");
		// A missing record or an empty value reads as 0. Any other value must be an int in decimal
		// text, because Integer.parseInt throws NumberFormatException on input such as "1a".
		if (masData!=null&&!StringUtils.isEmpty(masData.getValue())) {
			return Integer.parseInt(masData.getValue());
		}else return 0;
	}

	/**
	 * @throws DaoException 
	 * @throws KeyCannotBeNullException 
	 * 
	 */
	public void updateServerState() throws DaoException, KeyCannotBeNullException {
		// Leaves "server_state" at "1" on both branches, by updating the existing record or
		// creating it, so a later updateOrFindServerState returns 1.
		MipMapData mapData=showMipMapDataByKey("server_state");
		if (mapData!=null) {
			mapData.setValue("1");
			updateMipMapData(mapData);
		}else {
			mapData =new MipMapData();
			mapData.setMapKey("server_state");
			mapData.setValue("1");
			mipMapDataManager.create(mapData);
		}
	}

	public MipMapData checkMipMasDataByKey(String key) throws DaoException{
		return mipMapDataManager.updateOrFindMipMapDataByKey(key);
	}
	/**
	 * @throws DaoException 
	 * 
	 */
	public void deleteMipMapDataByLike(String  key) throws DaoException{
		mipMapDataManager.deleteMipMapDataByLike(key);
	}
	/**
	 * 查询所默认的频次
	 * @param key
	 * @return
	 * @throws DaoException 
	 */
	public int selectDefautPeriodByKey(String key) throws DaoException {
		int defPeriod = 0;
		MipMapData mipMapData=mipMapDataManager.selectDefautPeriodByKey(key);
		// Integer.parseInt needs the stored value to be a decimal int, and the parsed number is
		// returned without any range check.
		defPeriod = Integer.parseInt(mipMapData.getValue());
		return defPeriod;
	}
	/**
	 * @throws DaoException 
	 * @throws KeyCannotBeNullException 
	 * 
	 */
	public void updateMipMapDataByKeyAndMaxvalue(MipMapData data) throws DaoException, KeyCannotBeNullException
	{
		mipMapDataManager.updateMipMapDataByKeyAndMaxvalue(data);
	}
	public List<MipMapData> findMipMapDataByMapkey(String key) throws DaoException {
		return  mipMapDataManager.findMipMapDataByMapkey(key);
	}
}
