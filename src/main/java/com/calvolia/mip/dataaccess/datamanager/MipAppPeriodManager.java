/*
 * Stores and reads each application's time-period setting, keyed by appid, and keeps the period
 * text Base64-encoded in storage. Merging encodes the text and then updates the existing row or
 * creates a new one. Reads return the stored, encoded form, and deletion removes every row for an
 * appid.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipAppPeriod;

import java.util.List;

import org.apache.log4j.Logger;

import java.util.Base64;

public class MipAppPeriodManager extends BaseHibernateDao<MipAppPeriod> { 
	public static final Logger log = Logger
			.getLogger(MipAppPeriod.class);
	/**
	 * 更新或添加一个时间段记录.Base64编码
	 * @param mipAppPeriod
	 * @throws DaoException
	 */
	
	public void mergeMipAppPeriod(MipAppPeriod mipAppPeriod) throws DaoException {
		// The period is encoded from the platform default charset bytes, so "a" is stored as
		// "YQ==". A null period throws before any query runs.
		Base64.Encoder base64Enc = Base64.getEncoder();
		String period = mipAppPeriod.getPeriod();
		period = base64Enc.encodeToString(period.getBytes());
		List<MipAppPeriod> list= find("from MipAppPeriod as MipAppPeriod where MipAppPeriod.appid=?",mipAppPeriod.getAppid());
		// When a row exists, only the first row's period is changed and the other fields of the
		// argument are ignored. Otherwise the argument itself gets the encoded period and is
		// created, so the caller's object is changed in both cases.
		if (list != null && list.size()>0){
			MipAppPeriod mipAppPeriodUp = list.get(0);
			mipAppPeriodUp.setPeriod(period);
			update(mipAppPeriodUp);
		}else {
			mipAppPeriod.setPeriod(period);
			create(mipAppPeriod);
		} 
	} 

	

	/**
	 * 删除一个应用的时间段设置
	 * @param appid
	 */
	public Object delMipAppPeriodByAppid(final String appid){
		return this.getHibernateTemplate().execute(new org.springframework.orm.hibernate3.HibernateCallback(){
			public Object doInHibernate(org.hibernate.Session session)throws org.hibernate.HibernateException,java.sql.SQLException {
				// A bulk HQL delete, so the callback returns the Integer count of rows removed,
				// which may be zero.
				int delResult = session.createQuery("delete from MipAppPeriod as MipAppPeriod where MipAppPeriod.appid=:appid")
						 .setString("appid", appid)
						 .executeUpdate();
				return delResult;
			}
		});
	}



	/**
	 * 查询一个应用的时间段设置数据，base64编码的
	 * @param appid
	 * @return
	 * @throws DaoException
	 */
	public MipAppPeriod findMipAppPeriodByAppid(String appid) throws DaoException {
		List<MipAppPeriod> list= find("from MipAppPeriod as MipAppPeriod where MipAppPeriod.appid=?",appid);
		if (list != null && list.size()>0){
			// The period is returned as stored, still Base64-encoded; a caller must decode it.
			return list.get(0);
		}else{
			return null;
		}
	}

	
}
