/*
 * Queries and bulk-deletes MipGroup records, which form a tree through parentid and belong to an
 * enterprise. Name checks compare only within one parent, so the same group name can appear under
 * different parents.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipGroup;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

public class MipGroupManager extends BaseHibernateDao<MipGroup> {

	@SuppressWarnings("unchecked")
	public List<MipGroup> getMipGroupListByName(String groupname) throws DaoException {
		// The name is wrapped in % on both sides for a substring match, so 'sales' also finds
		// 'presales team'. An empty result becomes null.
		List list=find("from MipGroup as mipGroup where mipGroup.groupname like ?", new StringBuilder("%").append(groupname).append("%").toString());
		if(list!=null&&list.size()>0)
			return list;
		else
			return null;
	}
	
	@SuppressWarnings("unchecked")
	public boolean isGroupnameExist(String id,String groupname,String parentid)throws DaoException{
		// The id excludes the group being edited, so keeping a group's current name does not count
		// as a clash. To check a new group, pass an id that matches no row.
		List list=find("from MipGroup as mipGroup where mipGroup.id!=? and mipGroup.groupname=? and mipGroup.parentid =?",new String[]{id,groupname,parentid});
		if(list!=null&&!list.isEmpty())
			return true;
		else
			return false;
	}
	@SuppressWarnings("unchecked")
	public MipGroup getMipGroupByName(String groupname,String enterpriseid,String parentid)throws DaoException{
		// Unlike isGroupnameExist, this also filters by enterprise and returns the first match
		// itself, or null.
		List list=find("from MipGroup as mipGroup where mipGroup.groupname=? and mipGroup.enterpriseid=? and parentid=?",new String[]{groupname,enterpriseid,parentid});
		if(list!=null&&!list.isEmpty())
			return (MipGroup)list.get(0);
		else
			return null;
	}
	
	@SuppressWarnings("unchecked")
	public List<MipGroup> getGroupListByParentid(String parentid) throws DaoException {
		// Returns only the direct children of parentid, not deeper descendants.
		String hql="from MipGroup as mipGroup where mipGroup.parentid =?";
		return find(hql,parentid);
	}

	@SuppressWarnings("unchecked")
	public List<MipGroup> getGroupListByEnterpriseid(String enterpriseid) throws DaoException {
		String hql="from MipGroup as mipGroup where mipGroup.enterpriseid =?";
		return find(hql,enterpriseid);
	}
	
	public Object deleteByEnterpriseid(final String enterpriseid) {
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				// Removes every group of the enterprise in one statement without loading the
				// entities, and returns the Integer row count.
				String hql = "delete from MipGroup mipGroup where mipGroup.enterpriseid=?";
				return session.createQuery(hql).setString(0,enterpriseid).executeUpdate();
			}
		});
	}	
}
