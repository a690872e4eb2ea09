/*
 * Keeps key/value records keyed by mapKey, with an optional maxValue, and offers read,
 * get-or-create, upsert and pattern-delete operations. Several lookups create and save a row with
 * a default value when the key is missing, so a read can also write. The upserts load the stored
 * row, copy the value and any non-empty maxValue onto it and merge it; otherwise they insert the
 * given object as a new row.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipMapData;
import com.calvolia.mip.service.exception.KeyCannotBeNullException;
import com.calvolia.mip.util.Constants;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

public class MipMapDataManager extends BaseHibernateDao<MipMapData> {
	@SuppressWarnings("unchecked")
	public MipMapData updateOrFindMipMapDataByKey(String key) throws DaoException {
		MipMapData masData;
		List<MipMapData> list = find(" from MipMapData mmd where mmd.mapKey=?",key);
		if (null != list && list.size() > 0) {
			masData=list.get(0);
			return masData;
		}
	
		masData=new MipMapData();
		masData.setMapKey(key);
		masData.setValue("");
		create(masData);
		return masData;
	}
	
	@SuppressWarnings("unchecked")
	public void updateMipMapData(MipMapData mmd) throws DaoException,KeyCannotBeNullException {
		// Blank keys, including whitespace-only ones, are rejected before any query runs.
		if(StringUtils.isBlank(mmd.getMapKey())){
			throw new KeyCannotBeNullException();
		}else{
			List<MipMapData> list = find("from MipMapData mmd where mmd.mapKey=?",mmd.getMapKey());
			if (null != list && list.size() > 0) {
				MipMapData oldmmd=list.get(0);
				// A null or empty incoming maxValue keeps the stored one. The value is always
				// overwritten, even with null.
				if(!StringUtils.isEmpty(mmd.getMaxValue()))
					oldmmd.setMaxValue(mmd.getMaxValue());
				oldmmd.setValue(mmd.getValue());
				this.merge(oldmmd);
			} else {
				// Clearing the id makes create insert the object as a new row even if it carried
				// an id.
				mmd.setId(null);
				this.create(mmd);
			}
		}
	}
	
	/**
	 * 根据key和maxvalue定位到唯一的元素，然后修改
	 * @param mmd
	 * @throws DaoException
	 * @throws KeyCannotBeNullException
	 */
	@SuppressWarnings("unchecked")
	public void updateMipMapDataByKeyAndMaxvalue(MipMapData mmd) throws DaoException,KeyCannotBeNullException {
		if(StringUtils.isBlank(mmd.getMapKey())){
			throw new KeyCannotBeNullException();
		}else{
			// Matches on both key and maxValue, so one key can hold several rows that differ by
			// maxValue. With no match, a new row is inserted.
			List<MipMapData> list = find("from MipMapData mmd where mmd.mapKey=? and mmd.maxValue=?",
					new Object[] {mmd.getMapKey(), mmd.getMaxValue()});
			if (null != list && list.size() > 0) {
				MipMapData oldmmd=list.get(0);
				// When a row is found, its maxValue already equals the one in the query, so this
				// copy leaves it unchanged.
				if (!StringUtils.isEmpty(mmd.getMaxValue())) {
					oldmmd.setMaxValue(mmd.getMaxValue());
				}
				oldmmd.setValue(mmd.getValue());
				this.merge(oldmmd);
			} else {
				mmd.setId(null);
				this.create(mmd);
			}
		}
	}
	
	public Object deleteMipMapDataByLike(final String key) throws DaoException {
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				String hql = "delete from MipMapData where mapKey like ?";
				// The key is bound exactly as given, so the caller must supply any % or _
				// wildcards. The Integer row count is returned.
				return session.createQuery(hql).setString(0,key).executeUpdate();
			}
		});
	}	
	
	@SuppressWarnings("unchecked")
	public String selectValueByMapkey(String key) throws DaoException {
		MipMapData masData;
		List<MipMapData> list = find(" from MipMapData mmd where mmd.mapKey=?",key);
		if (null != list && list.size() > 0) {
			masData=list.get(0);
			// Returns null both when the key is missing and when the stored value is null.
			return masData.getValue();
		}
		return null;
	}
	
	public MipMapData selectValueByMapkeyForPeriod(String key,String type) throws DaoException{
		MipMapData masData;
		List<MipMapData> list = find(" from MipMapData mmd where mmd.mapKey=?",key);
		if (null != list && list.size() > 0) {
			masData=list.get(0);
			return masData;
		}else{
			MipMapData mipMapData=new MipMapData();
			// Type '1' seeds the user name constant and '2' the password constant. Any other type
			// saves a row with neither key nor value set.
			if ("1".equals(type)) {
				mipMapData.setMapKey(key);
				mipMapData.setValue(Constants.PERIODUSERNAME);
			} else if ("2".equals(type)) {
				mipMapData.setMapKey(key);
				mipMapData.setValue(Constants.PERIODPASSWORD);
			}
			this.create(mipMapData);
			return mipMapData;
		}
	}	
	
	public MipMapData selectDefautPeriodByKey(String key) throws DaoException {
		MipMapData masData;
		List<MipMapData> list = find(" from MipMapData mmd where mmd.mapKey=?",key);
		if (null != list && list.size() > 0) {
			masData=list.get(0);
			return masData;
		}else{
			MipMapData mipMapData=new MipMapData();
			mipMapData.setMapKey(key);
			// A missing key is saved with the default period days constant as its value and then
			// returned.
			mipMapData.setValue(Constants.DEFPERIODDAYS);
			this.create(mipMapData);
			return mipMapData;
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<MipMapData> findMipMapDataByMapkey(String key) throws DaoException{
		// Returns every row for the key rather than the first, which matters where rows share a
		// key and differ by maxValue.
		return find(" from MipMapData mmd where mmd.mapKey=?",key);
	}
	
}
