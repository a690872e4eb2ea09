/*
 * Reads MipLdap records through the inherited Hibernate DAO helpers, either as pages across every
 * enterprise or one enterprise, as a full list for one enterprise, or as a url duplicate check
 * within an enterprise. Each method builds one HQL query, binds its arguments positionally and
 * hands it to find or pagedQuery.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipLdap;

import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;
import org.springframework.stereotype.Service;

@Service
public class MipLdapManager extends BaseHibernateDao<MipLdap> {
	
	/**
	 * Unfiltered page across all enterprises.
	 */
	public HqlPage findLdaps(int pageNo,int pageSize)
	{
		String hql="from MipLdap";
		return pagedQuery(hql, pageNo, pageSize);
	}
	
	public HqlPage findLdaps(String enterpriseid,int pageNo,int pageSize)
	{
		String hql="from MipLdap where enterpriseid=?";
		// The one ? is bound to enterpriseid as a string; pageNo and pageSize pass to pagedQuery
		// unchanged.
		return pagedQuery(hql, new Object[]{enterpriseid} , new Type[]{Hibernate.STRING}, pageNo, pageSize);
	}
	
	@SuppressWarnings("unchecked")
	public List<MipLdap> findLdaps(String enterpriseid) throws DaoException {
		String hql="from MipLdap where enterpriseid=?";
		// Same filter as the paged overload, but every matching row comes back in one list.
		return find(hql, new Object[]{enterpriseid});
	}
	
	/**
	 * Duplicate check: true when the enterprise already has a config with exactly this url.
	 */
	@SuppressWarnings("unchecked")
	public boolean isExsitLdap(String url,String enterpriseid) throws DaoException{
		String hql="from MipLdap where url=? and enterpriseid=?";
		List<MipLdap> ldaps=find(hql, new Object[]{url,enterpriseid});
		// One match or several both give true.
		if(ldaps.isEmpty()){
			return false;
		}
		return true;
	}
}
