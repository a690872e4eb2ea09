/*
 * Manages the rows that link contacts to groups: it counts a group's contacts, lists a contact's
 * groups, lists a group's rows and moves a contact between groups. Each list lookup returns null
 * instead of an empty list when nothing matches, so callers must check for null before iterating.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipGroupContact;
import com.calvolia.mip.ui.MipUi;

import java.util.List;

public class MipGroupContactManager extends BaseHibernateDao<MipGroupContact> {
	@SuppressWarnings("unchecked")
	public long getCountOfContactByGroupId(String groupId) throws DaoException {
		String hql="select count(*) from MipGroupContact where groupid=?";
		List list=find(hql,groupId); 
		if (null != list && !list.isEmpty()) {
			// count(*) returns a numeric object. Parsing it through toString works whether it
			// arrives as Long or Integer.
			return Long.parseLong(list.get(0).toString());
		}
		return 0;
	}
	@SuppressWarnings("unchecked")
	public List<MipGroupContact> isThisContactInAnyGroup(String contactid) throws DaoException {
		String hql="from MipGroupContact as MipGroupContact where MipGroupContact.contactid = ?";
		List list=find(hql, contactid);
		if(list!=null&&list.size()>0)
			return list;
		else
			return null;
	}
	
	@SuppressWarnings("unchecked")
	public MipGroupContact getMipGroupContact(String groupid, String contactid)throws DaoException {
		String hql = "from MipGroupContact where groupid=? and contactid=? ";
		List list=find(hql,new String[]{groupid,contactid});
		if (null != list && !list.isEmpty()) {
			return (MipGroupContact)list.get(0);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public List findGroupListByContactid(String contactid)throws DaoException {
		// Returns only the groupid values, not MipGroupContact entities.
		String hql="select groupid from MipGroupContact as MipGroupContact where MipGroupContact.contactid = ?";
		List list=find(hql, contactid);
		if(list!=null&&list.size()>0)
			return list;
		else
			return null;
	}
	@SuppressWarnings("unchecked")
	public List getUserListByGroup(String groupId)throws DaoException {
		String hql = "from MipGroupContact where groupid=?";
		List list=find(hql,groupId);
		if (null != list && !list.isEmpty()) {
			return list;
		}
		return null;
	}
	
	/**
	 * Order matters here. The duplicate check and the insert into newgroupid run first, and only
	 * then is the old membership in now_branchid found and deleted. A missing old row raises after
	 * the insert, so the caller's transaction decides whether that insert is kept.
	 */
	public void traPersonalUser(String contactid,String newgroupid,String now_branchid,String userid)throws DaoException{
		MipGroupContact mipGroupContact1 =null;
		mipGroupContact1=getMipGroupContact(newgroupid,contactid);
		// A contact already in the target group is rejected with a localized message instead of
		// gaining a second row.
		if(mipGroupContact1!=null)
			throw new  IllegalArgumentException(MipUi.get("miplib_MipGroupContactManager_1"));
		else
		{
			// The new row carries the contact, target group and user IDs, and its other fields are
			// left unset.
			MipGroupContact mgc=new MipGroupContact();
			mgc.setContactid(contactid);
			mgc.setGroupid(newgroupid);
			mgc.setUserid(userid);
			this.create(mgc);
		}
		MipGroupContact mipGroupContact=null;
		mipGroupContact=getMipGroupContact(now_branchid,contactid);
		if(mipGroupContact==null)
			throw new  IllegalArgumentException(MipUi.get("miplib_MipGroupContactManager_2"));
		else
			this.delete(mipGroupContact);
	}
}
