/*
 * Serves paged lists of MipMmsData records, and every method splits on stateFlag. A type of 2
 * selects rows whose stateFlag is 2, and any other type selects every row whose stateFlag is not
 * 2. The overloads add a half-open requestTime window, a substring match on mobile, both of these,
 * or a substring match on appName. The result is the HqlPage that pagedQuery builds for pageNo and
 * pageSize.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipMmsData;

import java.util.Calendar;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipMmsDataManager extends BaseHibernateDao<MipMmsData> {

	public HqlPage getMmsListByType(int type, int pageNo, int pageSize) {
		// Only the exact value 2 takes the first branch; 0, 1, 3 or negative values all fall to
		// the stateFlag!=2 query.
		if(type == 2){
			return pagedQuery("from MipMmsData as MipMmsData where MipMmsData.stateFlag=2",pageNo,pageSize);
		}else{
			return pagedQuery("from MipMmsData as MipMmsData where MipMmsData.stateFlag!=2",pageNo,pageSize);
		}
	}

	public HqlPage getMmsListByQuery(int type, Calendar requestTime, Calendar requestTime2, int pageNo,
			int pageSize) {
		if(type == 2){
			// requestTime is matched with >= start and < end. A window from one midnight to the
			// next therefore covers one day, and consecutive windows never return a record twice.
			// Both values are bound with the CALENDAR type.
			return pagedQuery("from MipMmsData as MipMmsData where MipMmsData.stateFlag=2 and MipMmsData.requestTime>=? and MipMmsData.requestTime<?", new Calendar[]{requestTime,requestTime2}, new Type[]{Hibernate.CALENDAR,Hibernate.CALENDAR},pageNo,pageSize);
		}else{
			return pagedQuery("from MipMmsData as MipMmsData where MipMmsData.stateFlag!=2 and MipMmsData.requestTime>=? and MipMmsData.requestTime<?", new Calendar[]{requestTime,requestTime2}, new Type[]{Hibernate.CALENDAR,Hibernate.CALENDAR},pageNo,pageSize);
		}
	}

	public HqlPage getMmsListByQuery(int type, String content, int pageNo, int pageSize) {
		if(type == 2){
			// content is wrapped in %, so "138" matches any mobile number containing 138 anywhere.
			return pagedQuery("from MipMmsData as MipMmsData where MipMmsData.stateFlag=2 and MipMmsData.mobile like ?",new String[]{"%"+content+"%"},new Type[]{Hibernate.STRING},pageNo,pageSize);
		}else{
			return pagedQuery("from MipMmsData as MipMmsData where MipMmsData.stateFlag!=2 and MipMmsData.mobile like ?",new String[]{"%"+content+"%"},new Type[]{Hibernate.STRING},pageNo,pageSize);
		}
	}

	public HqlPage getMmsListByQuery(int type, String content,
			Calendar requestTime, Calendar requestTime2, int pageNo, int pageSize) {
		if(type == 2){
			// Values are bound in placeholder order: the mobile pattern as STRING, then the start
			// and end times as CALENDAR.
			return pagedQuery("from MipMmsData as MipMmsData where MipMmsData.stateFlag=2 and MipMmsData.mobile like ? and MipMmsData.requestTime>=? and MipMmsData.requestTime<?",new Object[]{"%"+content+"%",requestTime,requestTime2},new Type[]{Hibernate.STRING,Hibernate.CALENDAR,Hibernate.CALENDAR}, pageNo, pageSize);
		}else{
			return pagedQuery("from MipMmsData as MipMmsData where MipMmsData.stateFlag!=2 and MipMmsData.mobile like ? and MipMmsData.requestTime>=? and MipMmsData.requestTime<?",new Object[]{"%"+content+"%",requestTime,requestTime2},new Type[]{Hibernate.STRING,Hibernate.CALENDAR,Hibernate.CALENDAR}, pageNo, pageSize);
		}
	}

	public HqlPage getMmsListByQueryAppname(int type, String content, int pageNo,
			int pageSize) {
		if(type == 2){
			// Unlike the other lists in this class, this one is ordered by requestTime, newest
			// first.
			return pagedQuery("from MipMmsData as MipMmsData where MipMmsData.stateFlag=2 and MipMmsData.appName like ? order by MipMmsData.requestTime desc", new String[]{"%"+content+"%"}, new Type[]{Hibernate.STRING}, pageNo, pageSize);
		}else{
			return pagedQuery("from MipMmsData as MipMmsData where MipMmsData.stateFlag!=2 and MipMmsData.appName like ? order by MipMmsData.requestTime desc", new String[]{"%"+content+"%"}, new Type[]{Hibernate.STRING}, pageNo, pageSize);
		}
	}

}
