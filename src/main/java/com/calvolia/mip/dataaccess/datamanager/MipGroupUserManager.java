/*
 * Reads the rows that link users to groups: per-group user counts, a user's memberships and a
 * group's member rows. Lists that would be empty come back as null.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipGroupUser;

import java.util.List;

public class MipGroupUserManager extends BaseHibernateDao<MipGroupUser> {
	@SuppressWarnings("unchecked")
	public long getCountOfUserByGroupId(String groupId) throws DaoException {
		// Rows with an empty userid are left out, so a group whose only row has userid '' counts
		// 0.
		String hql="select count(*) from MipGroupUser where groupid=? and userid!=''";
		List list=find(hql,groupId); 
		if (null != list && !list.isEmpty()) {
			// Parsing through toString accepts whichever numeric type count(*) produces.
			return Long.parseLong(list.get(0).toString());
		}
		return 0;
	}
	@SuppressWarnings("unchecked")
	public List<MipGroupUser> isThisUserInAnyGroup(String userid) throws DaoException {
		String hql="from MipGroupUser as MipGroupUser where MipGroupUser.userid = ?";
		List list=find(hql, userid);
		if(list!=null&&list.size()>0)
			return list;
		else
			return null;
	}
	
	@SuppressWarnings("unchecked")
	public MipGroupUser getMipGroupUser(String groupId, String userId)throws DaoException {
		String hql = "from MipGroupUser where groupid=? and userid=? ";
		// Returns the first membership for this group and user pair, or null.
		List list=find(hql,new String[]{groupId,userId});
		if (null != list && !list.isEmpty()) {
			return (MipGroupUser)list.get(0);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public List findGroupListByUserid(String userid)throws DaoException {
		// Projects only groupid, so the list holds ID values rather than entities.
		String hql="select groupid from MipGroupUser as MipGroupUser where MipGroupUser.userid = ?";
		List list=find(hql, userid);
		if(list!=null&&list.size()>0)
			return list;
		else
			return null;
	}
	@SuppressWarnings("unchecked")
	public List getUserListByGroup(String groupId)throws DaoException {
		String hql = "from MipGroupUser where groupid=?";
		List list=find(hql,groupId);
		if (null != list && !list.isEmpty()) {
			return list;
		}
		return null;
	}
}
