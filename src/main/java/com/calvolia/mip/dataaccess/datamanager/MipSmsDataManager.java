/*
 * Serves MipSmsData records in three forms. Paged lists split on stateFlag, where 2 selects
 * stateFlag 2 and any other flag selects the rest; they are filtered by a requestTime window or a
 * substring of mobile or content and ordered newest first. Counts are built from the same split.
 * Single-record lookups by cmppId or requestId return the first match or null.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipSmsData;

import java.util.Calendar;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipSmsDataManager extends BaseHibernateDao<MipSmsData> {

	public HqlPage getSmsListByType(int type, int pageNo, int pageSize) {
		if(type == 2){
			// Only the exact value 2 selects stateFlag=2; every other type, including 0 and 1,
			// lists the rows whose stateFlag is not 2.
			return pagedQuery("from MipSmsData as MipSmsData where MipSmsData.stateFlag=2 order by MipSmsData.requestTime desc",pageNo,pageSize);
		}else{
			return pagedQuery("from MipSmsData as MipSmsData where MipSmsData.stateFlag!=2 order by MipSmsData.requestTime desc",pageNo,pageSize);
		}
	}

	public HqlPage getSmsListByQuery(int flag, Calendar start, Calendar end, int pageNo,
			int pageSize) {
		if(flag == 2){
			// The window is half open, requestTime >= start and < end, so back-to-back windows
			// share no records. Both bounds are bound as CALENDAR.
			return pagedQuery("from MipSmsData as MipSmsData where MipSmsData.stateFlag=2 and MipSmsData.requestTime>=? and MipSmsData.requestTime<? order by MipSmsData.requestTime desc", new Calendar[]{start,end}, new Type[]{Hibernate.CALENDAR,Hibernate.CALENDAR},pageNo,pageSize);
		}else{
			return pagedQuery("from MipSmsData as MipSmsData where MipSmsData.stateFlag!=2 and MipSmsData.requestTime>=? and MipSmsData.requestTime<? order by MipSmsData.requestTime desc", new Calendar[]{start,end}, new Type[]{Hibernate.CALENDAR,Hibernate.CALENDAR},pageNo,pageSize);
		}
	}

	public HqlPage getSmsListByQueryMobile(int type, String mobile, int pageNo,
			int pageSize) {
		if(type == 2){
			// mobile is wrapped in %, so "139" matches any number containing 139.
			return pagedQuery("from MipSmsData as MipSmsData where MipSmsData.stateFlag=2 and MipSmsData.mobile like ? order by MipSmsData.requestTime desc",new String[]{"%"+mobile+"%"},new Type[]{Hibernate.STRING},pageNo,pageSize);
		}else{
			return pagedQuery("from MipSmsData as MipSmsData where MipSmsData.stateFlag!=2 and MipSmsData.mobile like ? order by MipSmsData.requestTime desc",new String[]{"%"+mobile+"%"},new Type[]{Hibernate.STRING},pageNo,pageSize);
		}
	}

	public HqlPage getSmsListByQueryContent(int type, String content,
			int pageNo, int pageSize) {
		if(type == 2){
			// content uses the same pattern: "hello" matches any message text containing hello.
			return pagedQuery("from MipSmsData as MipSmsData where MipSmsData.stateFlag=2 and MipSmsData.content like ? order by MipSmsData.requestTime desc",new String[]{"%"+content+"%"},new Type[]{Hibernate.STRING},pageNo,pageSize);
		}else{
			return pagedQuery("from MipSmsData as MipSmsData where MipSmsData.stateFlag!=2 and MipSmsData.content like ? order by MipSmsData.requestTime desc",new String[]{"%"+content+"%"},new Type[]{Hibernate.STRING},pageNo,pageSize);
		}
	}

	/**
	 * 根据smsid，返回sms info
	 * @param cmppId smsid
	 * @return sms info
	 * @throws DaoException 数据库操作异常
	 */
	public MipSmsData getMipSmsDataByCmppId(String cmppId) throws DaoException {
		// Only the first row with this cmppId is returned, or null when there is none; getByCmppId
		// runs the same query.
		List list = find("from MipSmsData as MipSmsData where MipSmsData.cmppId=?",cmppId);
		return list == null || list.isEmpty() ? null : (MipSmsData)list.get(0);
	}

    /**
     * 用于获取全部未处理的上行信息的数量
     * @return int 全部未处理数量
     */
    public int getSumOfNoDeal() {
        // count(*) yields one row with a numeric value. Converting it through toString and
        // parseInt works whether Hibernate returns a Long or an Integer, but a count above
        // Integer.MAX_VALUE makes parseInt throw NumberFormatException.
        List list = find(
                "select count(*) from MipSmsData as MipSmsData where MipSmsData.stateFlag=2");
        if (list != null && !list.isEmpty()) {
            return Integer.parseInt(list.get(0).toString());
        } else {
            // Zero is returned when find gives null or no rows.
            return 0;
        }
    }
    /**
     * 从数据表中查询某一时间段的下行数量
     * @param startTime Calendar 开始时间
     * @param endTime Calendar 结束时间
     * @throws DaoException 数据库操作异常
     * @return int 下行数量
     */
    public int getMTCountByTimePeriod(Calendar startTime, Calendar endTime) throws
            DaoException {
        List list = find(
                "select count(*) from MipSmsData as MipSmsData where MipSmsData.stateFlag != ? and MipSmsData.requestTime >= ? and MipSmsData.requestTime < ?",
                new Object[] {2, startTime, endTime});
        if (list != null && !list.isEmpty()) {
            return Integer.parseInt(list.get(0).toString());
        } else {
            return 0;
        }
    }
	public MipSmsData getByRequestId(String requestId) throws DaoException {
		// requestId is matched exactly. If several rows share it only the first is returned, and
		// null is returned when none match.
		List<MipSmsData> list = find("from MipSmsData as MipSmsData where MipSmsData.requestId = ? ", new Object[]{requestId});
		return list == null || list.isEmpty() ? null : list.get(0);
	}
	public MipSmsData getByCmppId(String cmppId) throws DaoException {
		List<MipSmsData> list = find("from MipSmsData as MipSmsData where MipSmsData.cmppId = ? ", new Object[]{cmppId});
		return list == null || list.isEmpty() ? null : list.get(0);
	}
}
