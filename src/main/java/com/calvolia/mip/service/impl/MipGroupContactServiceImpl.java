/*
 * Maintains MipGroupContact link records that tie a contact to a group for an owning user, using
 * mipGroupContactManager. Adding a contact rejects a duplicate group and contact pair. Removing
 * requires the group to have at least one link and the pair to exist. delContactByUsserid can also
 * delete the contact itself, through mipPersonalUserServiceImpl fetched from
 * ServerConfig.beanFacotry, once its last link is removed. Paged listing joins MipPersonalUser to
 * the links with HQL.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipGroupContact;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipGroupContactServiceImpl extends BaseService {
	
	
	
	/**
	 * 对群组添加联系人
	 * @param groupId
	 * @param contactId
	 * @param userid
	 * @throws DaoException
	 */
  public void addContact(String groupId, String contactId,String userid) throws DaoException {
     // Only contactId is validated; groupId and userid are stored as given.
     if (StringUtils.isEmpty(contactId)) throw new IllegalArgumentException();
     MipGroupContact mipGroupContact = null;
     // The duplicate check looks at the group and contact pair only and ignores userid.
     mipGroupContact = mipGroupContactManager.getMipGroupContact(groupId, contactId);
     if(mipGroupContact != null)throw new IllegalArgumentException(MipUi.get("miplib_MipGroupContactServiceImpl_1"));
     mipGroupContact = new MipGroupContact();
     mipGroupContact.setGroupid(groupId);
     mipGroupContact.setContactid(contactId);
     mipGroupContact.setUserid(userid);
     mipGroupContactManager.create(mipGroupContact);
  }
  
  
  /**
	 * 对群组删除联系人
	 * @param contactId
	 * @param groupid
	 * @param userid
	 * @throws DaoException
	 */
  public void delContact(String contactId,String groupid,String userid) throws DaoException {
    MipGroupContact mipGroupContact = null;
    // The group must have some links, per getUserListByGroup. A null or empty list raises message
    // _2, and a missing pair raises message _3.
    List list=mipGroupContactManager.getUserListByGroup(groupid);
    if(list!=null &&! list.isEmpty()){
     mipGroupContact = mipGroupContactManager.getMipGroupContact(groupid, contactId);
    if (mipGroupContact == null) throw new IllegalArgumentException(MipUi.get("miplib_MipGroupContactServiceImpl_3"));
    mipGroupContactManager.delete(mipGroupContact);
    }else{
    throw new IllegalArgumentException(MipUi.get("miplib_MipGroupContactServiceImpl_2"));
    }
 }
     
  /**
   * 将联系人归类到newgroupid对应的群组
   * @param contactid
   * @param newgroupid
   * @param now_branchid
   * @param userid
   */
  public void traPersonalUser(String contactid,String newgroupid,String now_branchid,String userid) throws DaoException{
	  mipGroupContactManager.traPersonalUser(contactid, newgroupid, now_branchid,userid);
  }

	/**
	 * 根据groupid找出他的归类用户信息
	 * @param groupid
	 * @param userid
	 * @param pageid
	 * @param pagesize
	 * @throws DaoException
	 */
  public HqlPage findContactByGroupId(String groupid,String userid,int pageid,int pagesize)throws DaoException {
       // The positional parameters are bound as strings in order: groupid first, then userid. Each
       // returned row is a MipPersonalUser whose id matches a link's contactid.
       return mipGroupContactManager.pagedQuery("select user from MipPersonalUser user ,MipGroupContact groupcon where groupcon.groupid = ? and groupcon.userid = ? and user.id = groupcon.contactid  ",
    		   new Object[]{groupid,userid},
               new Type[]{
                       Hibernate.STRING,Hibernate.STRING},
               pageid,pagesize);
    }
  
  
  /**
   * 根据userid 和contactid 删除归类信息和联系人
   * @param contactid
   * @param userid
   * @param deltype:0删除联系人的所有归类关系及联系人，1只删除该群组下的归类关系（联系人只属于该群组时同时删除联系人）
   * @param nowgroupid
   */
  public void delContactByUsserid(String contactid ,String userid,String deltype,String nowgroupid)throws DaoException {
	  // This list holds every link of the contact for this user, across all groups.
	  List list = mipGroupContactManager.find("from MipGroupContact where contactid = ? and userid = ?", new String[] {contactid,userid});
	  if(StringUtils.isNotBlank(deltype)){
		  // Mode "0" deletes each link first and then deletes the contact by id.
		  if(deltype.equals("0")){
			  for(int i=0;i<list.size();i++){
				  mipGroupContactManager.delete((MipGroupContact)list.get(i));
			  }
			  MipPersonalUserServiceImpl delUserByid = (MipPersonalUserServiceImpl) ServerConfig.beanFacotry.getBean("mipPersonalUserServiceImpl");
			  delUserByid.delUserByid(contactid);
		  }
		  // Mode "1" example: for a contact linked in groups A and B with nowgroupid A, list has
		  // size 2, so only A's link is deleted and the contact is kept. When list has a single
		  // link, that link is deleted if it matches nowgroupid and the contact is deleted too. A
		  // blank deltype, or any value other than "0" or "1", does nothing.
		  if(deltype.equals("1")){
			  List personList = mipGroupContactManager.find("from MipGroupContact where contactid = ? and userid = ? and groupid=?", new String[] {contactid,userid,nowgroupid});
			  if(list == null || list.isEmpty()) {
				  return;
			  }else{
				  if(list.size() >1){
					  if(personList != null && !personList.isEmpty()){
						  mipGroupContactManager.delete((MipGroupContact)personList.get(0));
					  }
				  }else{
					  if(personList != null && !personList.isEmpty()){
						  mipGroupContactManager.delete((MipGroupContact)personList.get(0));
					  }
					  MipPersonalUserServiceImpl delUserByid = (MipPersonalUserServiceImpl) ServerConfig.beanFacotry.getBean("mipPersonalUserServiceImpl");
					  delUserByid.delUserByid(contactid);
				  }
			  }
		  }
	  }
    }
  /**
   * Returns every link for the contact regardless of user or group.
   */
  public List<MipGroupContact> findByMipGroupContactContactId(String contactid) throws DaoException{
	  return mipGroupContactManager.find("from MipGroupContact where contactid = ?",contactid);
  }
}
