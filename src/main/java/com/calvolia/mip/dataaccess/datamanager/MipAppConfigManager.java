/*
 * Finds an enterprise's app-count configuration row through the inherited Hibernate DAO query and
 * hands back the first match or null.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipAppConfig;

import java.util.List;

public class MipAppConfigManager extends BaseHibernateDao<MipAppConfig> {
	/**
	 * 取企业的应用数配置，没有时返回null
	 */
	public MipAppConfig findMipAppConfig(String enterpriseid) throws DaoException {
		// The enterprise id binds to the single positional ? parameter; the HQL has no ordering,
		// so if several rows share the id, whichever comes first in the list is returned.
		List<MipAppConfig> list = find("from MipAppConfig as MipAppConfig where MipAppConfig.enterpriseid=?", enterpriseid);
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}
}
