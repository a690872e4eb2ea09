/*
 * MMS record service built on the manager inherited from BaseService. Each list method normalises
 * paging before it queries. getMMsListByQuery picks one of the narrower list methods based on
 * which filters are present. create checks the record before saving it, update merges it, and
 * delMmsData deletes a batch of ids separated by commas.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipMmsData;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;

import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

public class MipMmsDataServiceImpl extends BaseService
{
	//////////////////////////////method/////////////////////////////
	public void create(MipMmsData mipMmsData)throws DaoException
		{
			if(StringUtils.isEmpty(mipMmsData.getContent())||
			StringUtils.isEmpty(mipMmsData.getRequestTime().toString())||
			StringUtils.isEmpty(mipMmsData.getMmsCount()+"")||
			StringUtils.isEmpty(mipMmsData.getStateFlag()+"")||
			StringUtils.isEmpty(mipMmsData.getMmsServerState()+""))
			{
				throw new IllegalArgumentException(MipUi.get("miplib_MipMmsDataServiceImpl_1"));
			}			
			
			this.mipMmsDataManager.create(mipMmsData);
		}
	
public HqlPage getMmsListByQueryAppname(int type,String appname,int pageNo,int pageSize){
		
		if(StringUtils.isEmpty(appname))throw new IllegalArgumentException();
		// Paging defaults: a pageNo of 0 or less becomes 1, a pageSize of 0 or less becomes 50,
		// and positive values pass through unchanged. The other list methods follow the same rule.
		if(pageNo<=0)
			pageNo=1;
		if(pageSize<=0)
			pageSize=50;
		return mipMmsDataManager.getMmsListByQueryAppname(type,appname, pageNo, pageSize);
	}
	
public void update(MipMmsData mipMmsData)throws DaoException
	{
		
		this.mipMmsDataManager.merge(mipMmsData);
	}
	
	public HqlPage getMmsListByType(int type,int pageNo,int pageSize){
		if(pageNo<=0)
			pageNo=1;
		if(pageSize<=0)
			pageSize=50;
		return mipMmsDataManager.getMmsListByType(type, pageNo, pageSize);
	}
	
	public HqlPage getMmsListByQuery(int type,Calendar startDate,Calendar endDate,int pageNo,int pageSize){
		// If the start is later than the end, the two are swapped, so the manager always receives
		// start first. A reversed range still returns rows and is never empty only because of the
		// order.
		if(startDate.after(endDate)){
			
			Calendar tmpDate=startDate;
			startDate=endDate;
			endDate=tmpDate;
		}
		if(pageNo<=0)
			pageNo=1;
		if(pageSize<=0)
			pageSize=50;
		return mipMmsDataManager.getMmsListByQuery(type, startDate, endDate, pageNo, pageSize);
	}
	
	public HqlPage getMmsListByQuery(int type,String mobile,int pageNo,int pageSize){
		
		// A mobile number is required here; an empty or null one is rejected before any query
		// runs.
		if(StringUtils.isEmpty(mobile))throw new IllegalArgumentException();
		if(pageNo<=0)
			pageNo=1;
		if(pageSize<=0)
			pageSize=50;
		return mipMmsDataManager.getMmsListByQuery(type, mobile, pageNo, pageSize);
	}
	
	public HqlPage getMMsListByQuery(int type,String mobile,Calendar startDay,Calendar endDay,int pageNo,int pageSize){
		
		// Dispatch order: with no mobile, the query is by date only, or by type only when both
		// dates are null too. With both dates null, it is
		// by mobile only. Otherwise it combines mobile and dates.
		if(StringUtils.isEmpty(mobile)){
			
			if(startDay==null&&endDay==null)
				return this.getMmsListByType(type, pageNo, pageSize);
			return this.getMmsListByQuery(type, startDay, endDay, pageNo, pageSize);
		}
		
		if(startDay==null&&endDay==null){
			
			return this.getMmsListByQuery(type, mobile, pageNo, pageSize);
		}
		
		return mipMmsDataManager.getMmsListByQuery(type, mobile, startDay, endDay, pageNo, pageSize);
		
	}
	/**
	 * 通过短信ID获得短信
	 * @param messageId
	 * @return
	 */
	public MipMmsData getMipMmsDataByMessageId(String messageId){
		
		// Looks the record up by its messageId property, not by primary key; getMipMmsDataById
		// below uses the primary key.
		return (MipMmsData) this.mipMmsDataManager.loadByKey("messageId", messageId);
	}
	
	/**
	 * 通过短信代码获得短信
	 * 
	 */
	public MipMmsData getMipMmsDataById(String id){
		return this.mipMmsDataManager.getByPk(id);
	}
	/**
	 * 删除短信
	 * 
	 */
	public void delMmsData(String id)throws DaoException{

		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException();
		}
		// Each id causes one lookup and one delete. For example, "a,b" deletes two records, and
		// "a,b," also yields two because String.split drops trailing empty parts.
		String[] ids = id.split(",");
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				MipMmsData mms=mipMmsDataManager.getByPk(ids[i]);
				mipMmsDataManager.delete(mms);
			}
		}
	}

	
}
