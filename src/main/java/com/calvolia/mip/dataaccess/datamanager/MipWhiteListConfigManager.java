/*
 * Returns every MipWhiteListConfig row without filter or order, and all other persistence comes
 * from the inherited generic DAO.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.mip.dataaccess.vo.MipWhiteListConfig;

import java.util.List;

/**
 * 
 * 白名单配置
 *
 */
public class MipWhiteListConfigManager extends BaseHibernateDao<MipWhiteListConfig> {
	/**
	 * 获取白名单配置
	 */
	public List getConfig(){
		return find("from MipWhiteListConfig");
	}
}
