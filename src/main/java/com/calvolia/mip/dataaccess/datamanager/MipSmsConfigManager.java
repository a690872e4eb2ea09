/*
 * Fetches the SMS configuration for one operator and enterprise pair through the inherited
 * Hibernate DAO, returning the first row found or null.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipSmsConfig;

import java.util.List;

public class MipSmsConfigManager extends BaseHibernateDao<MipSmsConfig> {
	/**
	 * 根据运营商和企业取短信配置，没有时返回null
	 */
	public MipSmsConfig getMipSmsConfigByOperators(int operators,String enterpriseid) throws DaoException {
		// The autoboxed operator and the enterprise id fill the two ? placeholders in that order;
		// both must match. Any rows after the first are discarded.
		List<MipSmsConfig> list = this.find("from MipSmsConfig sms where sms.operators=? and sms.enterpriseid=?", new Object[] { operators,enterpriseid });
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

}
