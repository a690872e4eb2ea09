/*
 * Finds the WAP configuration for one operator within one enterprise.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipWapConfig;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MipWapConfigManager extends BaseHibernateDao<MipWapConfig> {
	public MipWapConfig getMipWapConfigByOperators(int operators,String enterpriseid) throws DaoException {
		// The int operators is boxed into the Object array. When several rows match, the first is
		// returned, and null is returned when none does.
		List<MipWapConfig> list = this.find(" from MipWapConfig wap where wap.operators=? and enterpriseid=?", new Object[] { operators,enterpriseid });
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

}
