/*
 * Lists MipRelationCustomCatalog links either by owner oid and otype or by customcatalogid.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipRelationCustomCatalog;

import java.util.List;

public class MipRelationCustomCatalogManager extends
        BaseHibernateDao<MipRelationCustomCatalog> {
	public List findMipRelationCustomCatalogListByOidAndOType(String oid,int otype) throws DaoException{
		// otype is boxed as an Integer so that find can bind it alongside the String oid; both
		// values must match.
		return find(" from MipRelationCustomCatalog mrcc where mrcc.oid=? and mrcc.otype=?",new Object[]{oid,new Integer(otype)});
	}
	public List findRelationCustomCatalogListByCustomCatalogID(String customCatalogID) throws DaoException{
		return find(" from MipRelationCustomCatalog mrcc where mrcc.customcatalogid=?",customCatalogID);
	}
}
