/*
 * Hibernate data access for EmaLicenseLog records, with every operation inherited from the generic
 * base DAO.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.mip.dataaccess.vo.EmaLicenseLog;

public class EmaLicenseLogManager extends BaseHibernateDao<EmaLicenseLog> {

}
