/*
 * Reads MipCustomSysuser rows through the inherited Hibernate DAO. Its one query returns every row
 * whose catalogid equals the given ID, sorted by the orders property, as a raw List.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipCustomSysuser;

import java.util.List;

public class MipCustomSysuserManager extends BaseHibernateDao<MipCustomSysuser> {
	@SuppressWarnings("unchecked")
	public List findMipCustomSysuserListByCustomCatalogID(String customCatalogID) throws DaoException,IllegalArgumentException {
		String hql="from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.catalogid = ? order by MipCustomSysuser.orders";
		return find(hql, customCatalogID);
	}
}
