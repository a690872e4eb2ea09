/*
 * Stores MipVisitLog entities with only the inherited generic DAO operations.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.mip.dataaccess.vo.MipVisitLog;

public class MipVisitLogManager extends BaseHibernateDao<MipVisitLog>{

}
