/*
 * Fetches the MMS configuration for one operator and enterprise pair through the inherited
 * Hibernate DAO, returning the first row found or null.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipMMsConfig;

import java.util.List;

public class MipMmsConfigManager extends BaseHibernateDao<MipMMsConfig> {
	/**
	 * 根据运营商和企业取彩信配置，没有时返回null
	 */
	public MipMMsConfig getMipMMsConfigByOperators(int operators,String enterpriseid) throws DaoException {
		// The int operator is autoboxed into the Object array, and the two values bind to the ?
		// placeholders in that order; with no ordering in the HQL, any extra matches are ignored.
		List<MipMMsConfig> list = this.find("from MipMMsConfig mms where mms.operators=? and mms.enterpriseid=?", new Object[] { operators,enterpriseid });
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

}
