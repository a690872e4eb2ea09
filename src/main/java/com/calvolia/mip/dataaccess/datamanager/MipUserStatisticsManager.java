package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.mip.dataaccess.vo.MipUserStatistics;

/**
 * 用户统计Manager
 */
public class MipUserStatisticsManager extends BaseHibernateDao<MipUserStatistics>{

}
