/*
 * Reads MipRouter routing rules of one type within one enterprise. They come back as a page, as a
 * full list, or narrowed by an exact regular value or by operator.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipRouter;

import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

/**
 * 路由策略Dao
 */
public class MipRouterManager extends BaseHibernateDao<MipRouter> {

	public HqlPage getPageRouterByType(int type,int pageNo,int pageSize,String enterpriseid) throws DaoException
	{
	    // type is boxed with Integer.valueOf and bound as INTEGER, and enterpriseid is bound as
	    // STRING, in placeholder order.
	    return pagedQuery("from MipRouter as MipRouter where MipRouter.type=? and enterpriseid=?", new Object[]{Integer.valueOf(type),enterpriseid},new Type[]{Hibernate.INTEGER,Hibernate.STRING},pageNo,pageSize);
	}


	public List<MipRouter> getRouterByTypeAndRegular(int type, String regular,String enterpriseid) throws DaoException {
		// regular is compared with =, not like, so only an identical stored value matches.
		return find("from MipRouter as MipRouter where MipRouter.type=? and regular=? and enterpriseid=?",new Object[]{Integer.valueOf(type),regular,enterpriseid});
	}


	public List<MipRouter> getRouterByTypeAndOperator(int type, int operator,String enterpriseid) throws DaoException {
		// operator is bound as a second Integer, and all three conditions must hold.
		return find("from MipRouter as MipRouter where MipRouter.type=? and operator=? and enterpriseid=?",new Object[]{Integer.valueOf(type),Integer.valueOf(operator),enterpriseid});
	}


	public List<MipRouter> getRouterByType(int type,String enterpriseid) throws DaoException {
		return find("from MipRouter as MipRouter where MipRouter.type=? and enterpriseid=?",new Object[]{Integer.valueOf(type),enterpriseid});
	}
}
