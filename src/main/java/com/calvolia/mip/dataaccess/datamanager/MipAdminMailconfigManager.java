/*
 * Looks up an enterprise's administrator mail configuration by enterprise id, using the base DAO's
 * parameterized find.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipAdminMailconfig;

import java.util.List;

public class MipAdminMailconfigManager extends BaseHibernateDao<MipAdminMailconfig>{
	
	/**
	 * 根据企业id得到管理员的邮件配置
	 */
	public MipAdminMailconfig getAdminMailConfig(String enterpriseid)throws DaoException{
		
		List list = find("from MipAdminMailconfig as MipAdminMailconfig where MipAdminMailconfig.enterpriseid = ?",
							new String[] { enterpriseid });
		// When several rows match, only the first is returned; an empty or null result gives null.
		if (list != null && !list.isEmpty()){
			return (MipAdminMailconfig)list.get(0);
		}else {
			return null;
		}
	}
}
