/*
 * Stores MipWapPushUrl entities using only the inherited generic DAO operations.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.mip.dataaccess.vo.MipWapPushUrl;

public class MipWapPushUrlManager extends BaseHibernateDao<MipWapPushUrl>  {

}
