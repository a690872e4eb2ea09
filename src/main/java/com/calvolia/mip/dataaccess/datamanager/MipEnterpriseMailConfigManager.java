/*
 * Stores and queries mail configuration rows per branch and enterprise, with paged and unpaged
 * keyword searches and bulk deletes by id or by branch. The list and search queries share one
 * filter. A row matches when its branch matches and its enterpriseid is either the caller's or a
 * shared 'default' or empty entry, newest createtime first. Keyword searches add a LIKE test on a
 * property the caller chooses, and that name must pass a property-name pattern before it is joined
 * into the HQL.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.Page;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseMailConfig;
import com.calvolia.mip.service.exception.ObjectNotFoundException;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.HibernateCallback;

public class MipEnterpriseMailConfigManager extends BaseHibernateDao<MipEnterpriseMailConfig>{
	
	/**
	 * Delegates to the inherited merge, so the given object's state is written onto the stored row
	 * with the same identity.
	 */
	public void updateMipEnterpriseMailConfigManager(MipEnterpriseMailConfig memc) throws ObjectNotFoundException,DaoException{
		merge(memc);
	}
	
	@SuppressWarnings("unchecked")
	public MipEnterpriseMailConfig findMipEnterpriseMailConfigByBranchID(String branchid,String enterpriseid) throws DaoException {
		// Unlike the list queries, this lookup matches enterpriseid exactly and does not fall back
		// to 'default' or empty entries. Only the first match is returned.
		List<MipEnterpriseMailConfig> tempList=find("from MipEnterpriseMailConfig mipEnterpriseMailConfig where mipEnterpriseMailConfig.branchid=? and enterpriseid=?",new String[]{branchid,enterpriseid});
		if(tempList!=null&&!tempList.isEmpty())
			return tempList.get(0);
		else
			return null;
	}
	
	public Object deleteMipEnterpriseMailConfigByID(final String id){
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session session) throws HibernateException,SQLException{
				// Uses a named parameter instead of a positional one. The Integer result is the
				// number of rows deleted.
				String hql="delete from MipEnterpriseMailConfig mipEnterpriseMailConfig where mipEnterpriseMailConfig.id=:id";
				return session.createQuery(hql).setString("id",id).executeUpdate();
			}
		});
	}

	public Object deleteMipEnterpriseMailConfigByBranchID(final String branchid){
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session session) throws HibernateException,SQLException{
				// Removes every mail config of the branch, across all enterprise IDs, in one
				// statement.
				String hql="delete from MipEnterpriseMailConfig mipEnterpriseMailConfig where mipEnterpriseMailConfig.branchid=:branchid";
				return session.createQuery(hql).setString("branchid",branchid).executeUpdate();
			}
		});
	}
	
	public Page getGenerallyMailConfig(String keyword,String search_type,String branchid,String enterpriseid,int pageid) throws DaoException
	{
		Page page=null;
		String hql="";
		// A null or empty keyword selects the unfiltered query. Any other value, even whitespace,
		// adds the LIKE clause.
		if(keyword==null||keyword.equals(""))
		{
			hql="from MipEnterpriseMailConfig where branchid =? and (enterpriseid=? or enterpriseid='default' or enterpriseid='') order by createtime desc";
			// Page size is fixed at 10 rows. The two Type entries bind both positional parameters
			// as strings, in the same order as the values array.
			page=this.pagedQuery(hql, new Object[]{branchid,enterpriseid}, new Type[]{Hibernate.STRING,Hibernate.STRING},
					pageid, 10);
		}
		else
		{
			// search_type is placed into the query text, so only a property name is accepted
			if(search_type==null||!search_type.matches("[A-Za-z_][A-Za-z0-9_.]*"))
				throw new IllegalArgumentException("search_type");
			// For a property named status the clause becomes status like ?. Dotted paths such as
			// a.b also pass the pattern, while spaces, quotes and operators do not.
			hql="from MipEnterpriseMailConfig where branchid =? and (enterpriseid=? or enterpriseid='default' or enterpriseid='') and "+search_type+" like ? order by createtime desc";
			// The keyword is wrapped in % on both sides, so 'smtp' matches any value containing
			// smtp. A % or _ inside the keyword itself also acts as a wildcard.
			page=this.pagedQuery(hql, new Object[]{branchid,enterpriseid,"%"+keyword+"%"}, new Type[]{Hibernate.STRING,Hibernate.STRING,Hibernate.STRING},
					pageid, 10);
		}
		return page;
	}
	@SuppressWarnings("unchecked")
	public List <MipEnterpriseMailConfig> getGenerallyMailConfigNopages(String keyword,String search_type,String branchid,String enterpriseid) throws DaoException
	{
		List <MipEnterpriseMailConfig> list=null;
		String hql="";
		if(keyword==null||keyword.equals(""))
		{
			hql="from MipEnterpriseMailConfig where branchid =? and (enterpriseid=? or enterpriseid='default' or enterpriseid='') order by createtime desc";
			// Uses the same filter as getGenerallyMailConfig but returns all matches at once
			// instead of one 10-row page.
			list=find(hql, new String[]{branchid,enterpriseid});
		}
		else
		{
			// search_type is placed into the query text, so only a property name is accepted
			if(search_type==null||!search_type.matches("[A-Za-z_][A-Za-z0-9_.]*"))
				throw new IllegalArgumentException("search_type");
			hql="from MipEnterpriseMailConfig where branchid =? and (enterpriseid=? or enterpriseid='default' or enterpriseid='') and "+search_type+" like ? order by createtime desc";
			// The three strings bind to branchid, enterpriseid and the wrapped keyword in that
			// order.
			list=find(hql, new String[]{branchid,enterpriseid,"%"+keyword+"%"});
		}
		return list;
	}
	@SuppressWarnings("unchecked")
	public List<MipEnterpriseMailConfig> findAllMipEnterpriseMailConfig(String branchid, String enterpriseid) throws DaoException {
		// Same query as the no-keyword case above. The cast only changes the static element type.
		String hql="from MipEnterpriseMailConfig where branchid =? and (enterpriseid=? or enterpriseid='default' or enterpriseid='') order by createtime desc";
		List tempList=find(hql, new String[]{branchid,enterpriseid});
		return (List<MipEnterpriseMailConfig>)tempList;
	}
}
