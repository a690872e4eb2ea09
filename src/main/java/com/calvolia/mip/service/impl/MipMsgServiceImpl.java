/*
 * Message service over the manager inherited from BaseService. Deleting never removes rows: Delete
 * sets logical_del, FromDelete sets from_del for the sender, and cancel sets both from_del and
 * to_del on unread messages. The paged list, search and push queries filter these flags out.
 * pushRemains returns a user's unread reminders inside an expiry window, after first hiding all
 * but the oldest of one kind of mail notice. getMsgListByQuery builds its HQL and matching
 * parameter arrays from whichever filters are given.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipMsg;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.Constants;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipMsgServiceImpl extends BaseService
{	
	public MipMsg getMsgById(String id){
		
		return this.mipMsgManager.getByPk(id);
	}
	
	public HqlPage getMsgList(String enterpriseid,int pageNo,int pageSize){
		// Paging defaults: a pageNo of 0 or less becomes 1 and a pageSize of 0 or less becomes 50;
		// getMsgListByQuery repeats the same rule.
		if(pageNo<=0)
			pageNo=1;
		if(pageSize<=0)
			pageSize=50;
		return mipMsgManager.getMsgList(enterpriseid, pageNo, pageSize);
	}
	
	/**
	 * 保存短消息
	 * @param mipMsg
	 * @throws DaoException
	 */
	public void Save(MipMsg mipMsg)throws IllegalArgumentException,DaoException
	{
		if(mipMsg==null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipMsgServiceImpl_1"));
		mipMsgManager.create(mipMsg);
	}
	
	/**
	 * 更新信息
	 * @param mipMsg
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void Update(MipMsg mipMsg)throws DaoException,IllegalArgumentException
	{
		if(mipMsg==null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipMsgServiceImpl_2"));
		mipMsgManager.update(mipMsg);
	}
	

	/**
	 * 根据信息id删除记录
	 * @param id
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void Delete(String id)throws DaoException,IllegalArgumentException
	{
		if(id.length()==0){
			throw new IllegalArgumentException(MipUi.get("miplib_MipMsgServiceImpl_3"));
		}
		MipMsg mipMsg = new MipMsg();
		mipMsg = mipMsgManager.getByPk(id);
		if(mipMsg == null){
			throw new IllegalArgumentException(MipUi.get("miplib_MipMsgServiceImpl_4"));
		}else{
			// Soft delete: the row stays and logical_del marks it, so the paged GetList and
			// getMsgListByQuery no longer show it.
			mipMsg.setLogical_del(true);
			mipMsgManager.merge(mipMsg);
		}
	}
	
	/**
	 * 根据relationid更新远端提醒消息
	 * @param relationId
	 * @param isremind
	 * @param isread
	 * @param isEnd
	 * @throws DaoException 
	 */
	public void updateMsgStatusByRelationId(String relationId,boolean isremind,boolean isread,boolean isEnd) throws DaoException{
		
		// When no message matches the relation id, nothing happens and no error is raised. The
		// read and remind flags are overwritten with the arguments. completetime is set to now
		// only when isEnd is true; otherwise it keeps its old value.
		MipMsg msg=mipMsgManager.getMsgByPushtypeAndRelationId(relationId);
		if(msg!=null){
			
			msg.setIsread(isread);
			msg.setIsremind(isremind);
			if(isEnd)
				msg.setCompletetime(Calendar.getInstance());
			mipMsgManager.merge(msg);
		}		
	}
	/**
	 * 根据信息id删除记录
	 * @param id
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void FromDelete(String id,String uid)throws DaoException,IllegalArgumentException
	{
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException(MipUi.get("miplib_MipMsgServiceImpl_5"));
		}
		MipMsg mipMsg = GetInstance(id);
		mipMsg = mipMsgManager.getByPk(id);
		if(mipMsg == null){
			throw new IllegalArgumentException(MipUi.get("miplib_MipMsgServiceImpl_6"));
		}else{
			// Only the sender can hide the message from their side. Any other uid leaves the
			// record unchanged, and no error is raised.
			if (mipMsg.getMsgfrom().equals(uid)) {
				mipMsg.setFrom_del(true);
				mipMsgManager.update(mipMsg);
			}
		}
	}
	
	public void cancel(String id)throws DaoException,IllegalArgumentException
	{
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException(MipUi.get("miplib_MipMsgServiceImpl_5"));
		}
		MipMsg mipMsg= GetInstance(id);
		mipMsg = mipMsgManager.getByPk(id);
		if(mipMsg == null){
			throw new IllegalArgumentException(MipUi.get("miplib_MipMsgServiceImpl_6"));
		}else{
				// Cancelling works only before the recipient reads the message; a message already
				// read keeps its flags.
				if (mipMsg.getIsread()==false) {
				mipMsg.setFrom_del(true);
				mipMsg.setTo_del(true);
				mipMsgManager.update(mipMsg);
			}
		}
	}
	
	
	/**
	 * 根据信息id获取信息
	 * @param id
	 * @return mipMsg
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public MipMsg GetInstance(String id)throws DaoException,IllegalArgumentException
	{
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException(MipUi.get("miplib_MipMsgServiceImpl_7"));
		}
		return mipMsgManager.getByPk(id);
		
	}
	
	/**
	 * 获取所有的信息列表
	 * @return 信息列表
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List GetList()throws DaoException,IllegalArgumentException
	{
		// Unlike the paged GetList, this query has no logical_del filter, so soft-deleted messages
		// are included.
		return mipMsgManager.find("from MipMsg as MipMsg order by MipMsg.vdatetime desc");	
	}
	
	/**
	 * 返回未提醒的新消息集合
	 * @param uid
	 * @return
	 * @throws DaoException
	 */
	public List<MipMsg> pushRemains(String uid)throws DaoException
	{
		if(StringUtils.isEmpty(uid))
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipMsgServiceImpl_7"));
		}
		Calendar cal=Calendar.getInstance();
		// The cutoff is the current time minus Constants.PUSH_EXPIRATION_TIME days. Both queries
		// below only see messages newer than it.
		cal.add(Calendar.DATE,-Constants.PUSH_EXPIRATION_TIME);
		List<MipMsg> list_mail=mipMsgManager.find("from MipMsg as MipMsg where MipMsg.msgto=? and MipMsg.isread=false and MipMsg.from_del=false and MipMsg.to_del=false and MipMsg.logical_del=false  and  MipMsg.vdatetime>? and  MipMsg.msgfrom=? and MipMsg.msgtype=? order by MipMsg.vdatetime",new Object[]{uid,cal,"mipmail",8});
		if(list_mail!=null&&list_mail.size()>0){
			// The results are sorted by vdatetime ascending, so index 0 is the oldest. The loop
			// starts at 1 and marks every later match from_del. For example, with three such mails
			// only the oldest can still appear in the next query, because that query excludes
			// from_del rows.
			for (int i=1; i<list_mail.size(); i++) {
				list_mail.get(i).setFrom_del(true);
				mipMsgManager.update(list_mail.get(i));
			}
		}
		// The returned list holds only unread messages still flagged isremind, oldest first, with
		// none of the three delete flags set.
		return mipMsgManager.find("from MipMsg as MipMsg where MipMsg.vdatetime>? and MipMsg.msgto=? and MipMsg.isread=false and MipMsg.isremind=true and MipMsg.from_del=false and MipMsg.to_del=false and MipMsg.logical_del=false order by MipMsg.vdatetime", new Object[]{cal,uid});	
	}
	/**
	 * 分页获取所有的信息列表
	 * @return 信息列表
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public HqlPage GetList(int pagenum, int pagesize)throws DaoException,IllegalArgumentException
	{

		return mipMsgManager.pagedQuery("from MipMsg as MipMsg where MipMsg.logical_del=false order by MipMsg.vdatetime desc", null, null,pagenum, pagesize);
	}
	
	public HqlPage getMsgListByQuery(String enterpriseid,String enterprisename,String username,String type,Calendar startDate,Calendar endDate,int pageNo,int pageSize){
		if(pageNo<=0)
			pageNo=1;
		if(pageSize<=0)
			pageSize=50;
		// paraCount counts the filters present so that obj and paraType can be sized exactly. Each
		// block below appends its clause and fills slot n in the same order, which keeps
		// placeholders and parameters aligned.
		int paraCount=0;
		if(!StringUtils.isEmpty(enterpriseid))
			paraCount++;
		if(!StringUtils.isEmpty(enterprisename))
			paraCount++;
		if(!StringUtils.isEmpty(username))
			paraCount++;	
		if(!StringUtils.isEmpty(type))
			paraCount++;
		if(startDate!=null)
			paraCount++;
		if(endDate!=null)
			paraCount++;
		// The dates are swapped only when both are given and start is after end; a single date is
		// used as it is.
		if(startDate!=null&&endDate!=null&&startDate.after(endDate)){
			
			Calendar tmpDate=startDate;
			startDate=endDate;
			endDate=tmpDate;
			
		}	
		// Example: enterprisename "abc" plus a startDate gives paraCount 2, HQL ending "and
		// enterprisename like ? and vdatetime>=?", and the parameters {"%abc%", startDate}.
		if(paraCount>0){
			Object[] obj=new Object[paraCount];
			Type[] paraType=new Type[paraCount];
			String hql="from MipMsg as M where M.logical_del=false ";
			int n=0;
			if(!StringUtils.isEmpty(enterpriseid)){
				hql+=" and enterpriseid  = ?";
				obj[n]=enterpriseid;
				paraType[n]=Hibernate.STRING;
				n++;
			}
			if(!StringUtils.isEmpty(enterprisename)){
				hql+=" and enterprisename  like ?";
				// Name filters match substrings: the text is wrapped in % on both sides for the
				// like clause.
				obj[n]="%"+enterprisename+"%";
				paraType[n]=Hibernate.STRING;
				n++;
			}
			if(!StringUtils.isEmpty(username)){
				hql+=" and username  like ?";
				obj[n]="%"+username+"%";
				paraType[n]=Hibernate.STRING;
				n++;
			}
			if(!StringUtils.isEmpty(type)){
				hql+=" and pushtype = ?";
				obj[n]=type;
				paraType[n]=Hibernate.STRING;
				n++;
			}			
			if(startDate!=null){
				
				hql+=" and vdatetime>=?";
				obj[n]=startDate;
				paraType[n]=Hibernate.CALENDAR;
				n++;
			}	
			if(endDate!=null){
				
				// The end bound is exclusive while the start bound at vdatetime>= is inclusive.
				hql+=" and vdatetime<?";
				obj[n]=endDate;
				paraType[n]=Hibernate.CALENDAR;
				n++;
			}			
			return mipMsgManager.pagedQuery(hql+" order by M.vdatetime desc",obj,paraType,pageNo,pageSize);
		}

		// With no filter at all, this falls back to getMsgList and passes enterpriseid through as
		// given.
		return this.getMsgList(enterpriseid, pageNo, pageSize);
	}
}
