/*
 * Gives MipLogs the inherited Hibernate DAO operations and adds no queries of its own.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.mip.dataaccess.vo.MipLogs;

public class MipLogsManager extends BaseHibernateDao<MipLogs> {

}
