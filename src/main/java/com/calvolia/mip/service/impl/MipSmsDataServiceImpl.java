/*
 * Thin service over mipSmsDataManager for SMS records: counting, paged listing, deleting and
 * recording delivery results. Paging methods clamp non-positive page numbers to 1 and sizes to 50
 * before querying. Delivery results are written either by record id or by CMPP message id, each
 * stamping the current time as the return time.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipSmsData;
import com.calvolia.mip.service.BaseService;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MipSmsDataServiceImpl extends BaseService {

	public int getMTCountByTimePeriod(Calendar startTime, Calendar endTime) throws DaoException {
		return mipSmsDataManager.getMTCountByTimePeriod(startTime, endTime);
	}
	
	public void create(MipSmsData mipSmsData) throws DaoException{
		mipSmsDataManager.create(mipSmsData);
	}
	
	public HqlPage getSmsListByType(int type, int pageNo, int pageSize){
		// Clamping example: pageNo 0 and pageSize -5 become 1 and 50; positive values pass through
		// unchanged.
		pageNo = pageNo <= 0 ? 1 : pageNo;
		pageSize = pageSize <= 0 ? 50 : pageSize;
		return mipSmsDataManager.getSmsListByType(type, pageNo, pageSize);
	}
	
	public HqlPage getSmsListByQuery(int type, Calendar startDate, Calendar endDate, int pageNo, int pageSize){
		// A reversed range is swapped so the query always gets the earlier date first; null dates
		// are not handled.
		if(startDate.after(endDate)){
			Calendar tmpDate = startDate;
			startDate = endDate;
			endDate = tmpDate;
		}
		
		pageNo = pageNo <= 0 ? 1 : pageNo;
		pageSize = pageSize <= 0 ? 50 : pageSize;
		return mipSmsDataManager.getSmsListByQuery(type, startDate, endDate, pageNo, pageSize);
	}
	
	public HqlPage getSmsListByQueryMobile(int type, String mobile, int pageNo, int pageSize){
		// A null or empty mobile is rejected, unlike an empty content below, which falls back to
		// the unfiltered list.
		if(StringUtils.isEmpty(mobile)){
			throw new IllegalArgumentException();
		}
		
		pageNo = pageNo <= 0 ? 1 : pageNo;
		pageSize = pageSize <= 0 ? 50 : pageSize;
		return mipSmsDataManager.getSmsListByQueryMobile(type, mobile, pageNo, pageSize);
	}
	
	public HqlPage getSmsListByQueryContent(int type, String content, int pageNo, int pageSize){
		pageNo = pageNo <= 0 ? 1 : pageNo;
		pageSize = pageSize <= 0 ? 50 : pageSize;
		// An empty or null content lists every record of the type instead of matching on content.
		if(StringUtils.isEmpty(content)){
			return mipSmsDataManager.getSmsListByType(type, pageNo, pageSize);
		}
		else{
			return mipSmsDataManager.getSmsListByQueryContent(type, content, pageNo, pageSize);
		}
	}
	
	public void delSmsData(String id) throws DaoException{
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException();
		}
		
		// The argument is a comma-separated id list, e.g. "a,b" deletes two records; parts are not
		// trimmed, so "a, b" looks up " b".
		String[] ids = id.split(",");
		if(ids != null && ids.length > 0){
			MipSmsData sms;
			for (int i = 0; i < ids.length; i++) {
				sms = mipSmsDataManager.getByPk(ids[i]);
				mipSmsDataManager.delete(sms);
			}
		}
	}
	
	public void setSMSStateById(String cmppMsgId, int state,String errdesc,String smsDataId) throws DaoException
	{
		MipSmsData mipSmsData = mipSmsDataManager.getByPk(smsDataId);
		if(mipSmsData != null)
		{
			mipSmsData.setCmppId(cmppMsgId);
			// A stored state of 0 is never overwritten here, while the CMPP id, error text and
			// return time always are.
			if(mipSmsData.getSmsState() != 0){
				mipSmsData.setSmsState(state);
			}
			mipSmsData.setErrDesc(errdesc);
			mipSmsData.setReturnTime(Calendar.getInstance());
			mipSmsDataManager.merge(mipSmsData);
		}	
	}
	
	public MipSmsData getSMSState(long cmppID,String mobile) throws DaoException{
		// Only the first record matching both the CMPP id and the mobile is returned; null when
		// none match.
		List list = mipSmsDataManager.find(" from MipSmsData msd where msd.cmppId=? and msd.mobile=?", new Object[] {new Long(cmppID),mobile});
		if(list==null || list.size() == 0)
		{
			return null;
		}
		else
		{
			return (MipSmsData)list.get(0);
		}
		
	}
	
	public void setSMSState(String cmppMsgId, int state,String errdesc) throws DaoException
	{
		MipSmsData mipSmsData = mipSmsDataManager.getMipSmsDataByCmppId(cmppMsgId);
		if(mipSmsData != null)
		{
			// Unlike setSMSStateById, the state is overwritten whatever its current value.
			mipSmsData.setSmsState(state);
			mipSmsData.setErrDesc(errdesc);
			mipSmsData.setReturnTime(Calendar.getInstance());
			mipSmsDataManager.merge(mipSmsData);
		}
	}
	
	public MipSmsData getByCmppId(String cmppId) throws DaoException {
		return mipSmsDataManager.getByCmppId(cmppId);
	}
    
    public MipSmsData getByRequestId(String requestId) throws DaoException {
		return mipSmsDataManager.getByRequestId(requestId);
	}
	
	public void merge(MipSmsData smsData) throws DaoException{
		mipSmsDataManager.merge(smsData);
	}
	public int getSumOfNoDeal()
	{
		return mipSmsDataManager.getSumOfNoDeal();
	}
}
