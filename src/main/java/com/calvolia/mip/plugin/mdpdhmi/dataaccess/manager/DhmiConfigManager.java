/*
 * Data access for the dhmi_config entity, adding one HQL query that returns every row whose appid
 * equals the given value.
 */
package com.calvolia.mip.plugin.mdpdhmi.dataaccess.manager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.plugin.mdpdhmi.dataaccess.vo.DhmiConfig;

import java.util.List;

public class DhmiConfigManager extends
		BaseHibernateDao<DhmiConfig> {


	public List<DhmiConfig> getConfigByAppid(String appid) throws DaoException {
		return find("from DhmiConfig as DhmiConfig where DhmiConfig.appid = ?", new Object[]{appid});
	}

}
