/*
 * Counts and lists MipMdpLog rows for reporting, building each query as HQL and running it through
 * the inherited find or pagedQuery. Every count method filters vdatetime to the half-open window
 * startTime <= vdatetime < endTime, so back-to-back windows such as midnight-to-midnight days
 * never count a row twice. The counters narrow rows by logtype 1 or 2, by status 1 or 0, by
 * biztype or by appid, and rows with any other status value fall into neither the success nor the
 * failure counts. Most counts return 0 when the query yields nothing, while the two grouped
 * listings return null instead.
 */
package com.calvolia.mip.plugin.mdp.dataaccess.manager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MipMdpLog;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

/**
 * The raw List results from find are used unchecked, and grouped queries return one Object[] per
 * group.
 */
@SuppressWarnings("unchecked")
public class MipMdpLogManager extends BaseHibernateDao<MipMdpLog>  {
	
	public HqlPage getList(int pageid,int pagesize){
		// Pages only rows with isdel 0, newest vdatetime first, binding the single positional
		// parameter with an explicit Hibernate INTEGER type; pageid and pagesize pass through to
		// pagedQuery unchanged.
		return pagedQuery(
				"from MipMdpLog as log where log.isdel = ? order by log.vdatetime desc",
				new Object[]{Integer.valueOf(0)},
				new Type[]{Hibernate.INTEGER},
				pageid,
				pagesize);
	}
	
	public int getMdpDataCountByTimePeriod(Calendar startTime,Calendar endTime) throws DaoException{
		// There is no logtype or status filter, so this counts every log row in the window; the
		// two Calendar values bind in order to the >= and < placeholders.
		List mdpList=find("select count(*) from MipMdpLog as MipMdpLog where MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ?",
				new Object[]{startTime,endTime});
		// A count(*) without group by yields one row, so this branch guards only against a null or
		// empty result from find.
		if(mdpList==null || mdpList.isEmpty()){
			return 0;
		}else{
			// The count comes back as a number object; going through toString and parseInt accepts
			// Integer or Long alike, and a count above Integer.MAX_VALUE would throw
			// NumberFormatException.
			return Integer.parseInt(mdpList.get(0).toString());
		}
	}
	
	/***
	 * 获取传输数据总数
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws DaoException
	 */
	public int getTransferDataCountByTimePeriod(Calendar startTime,Calendar endTime) throws DaoException{
		// Unlike the other counters, this loads every matching logtype 1 entity and counts them in
		// Java, so its cost grows with the number of rows in the window.
		List tranlist=find("from MipMdpLog as MipMdpLog where MipMdpLog.logtype = 1 and MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ?",
				new Object[]{startTime,endTime});
		Iterator tranit = tranlist.iterator();
		int cnt = 0;
		while(tranit.hasNext()){
			MipMdpLog bsdata = (MipMdpLog)tranit.next();
			if(bsdata!=null){
				cnt++;
			}
		}
		return cnt;
	}
	
	/***
	 * 传输成功数据
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws DaoException
	 */
	public int getTransferSessDataCountByTimePeriod(Calendar startTime,Calendar endTime) throws DaoException{
		// Together with the status 0 count below, this splits the logtype 1 rows, and the two add
		// up to getTransferDataCountByTimePeriod only when status holds just 0 or 1.
		List tranlist=find("select count(*)  from MipMdpLog as MipMdpLog where MipMdpLog.logtype = 1 and MipMdpLog.status = 1 and MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ?",
				new Object[]{startTime,endTime});
		if(tranlist==null || tranlist.isEmpty()){
			return 0;
		}else{
			return Integer.parseInt(tranlist.get(0).toString());
		}
	}
	
	/***
	 * 传输失败数据
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws DaoException
	 */
	public int getTransferFailDataCountByTimePeriod(Calendar startTime,Calendar endTime) throws DaoException{
		List tranlist=find("select count(*) from MipMdpLog as MipMdpLog where MipMdpLog.logtype = 1 and MipMdpLog.status = 0 and MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ?",
				new Object[]{startTime,endTime});
		if(tranlist==null || tranlist.isEmpty()){
			return 0;
		}else{
			return Integer.parseInt(tranlist.get(0).toString());
		}
	}
	
	/***
	 * 按类型获取传输失败数量
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws DaoException
	 */
	public int getTransferDataCountByTimeAndAppTypePeriod(String apptype,Calendar startTime,Calendar endTime) throws DaoException{
		// apptype binds to the biztype placeholder, so the argument order is apptype, startTime,
		// endTime, and only status 0 rows are counted.
		List redirectList=find("select count(*) from MipMdpLog as MipMdpLog where MipMdpLog.logtype = 1 and MipMdpLog.biztype = ? and MipMdpLog.status = 0 and MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ?",
				new Object[]{apptype,startTime,endTime});
		if(redirectList==null || redirectList.isEmpty()){
			return 0;
		}else{
			return Integer.parseInt(redirectList.get(0).toString());
		}
	}
	
	/***
	 * 获取转发的数据总数
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws DaoException
	 */
	public int getRedirectDataCountByTimePeriod(Calendar startTime,Calendar endTime) throws DaoException{
		// Counts every logtype 2 row regardless of status, which is the total that the success and
		// failure counts below split.
		List redirectList=find("select count(*) from MipMdpLog as MipMdpLog where MipMdpLog.logtype = 2 and MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ?",
				new Object[]{startTime,endTime});
		if(redirectList==null || redirectList.isEmpty()){
			return 0;
		}else{
			return Integer.parseInt(redirectList.get(0).toString());
		}
	}
	
	/***
	 * 转发成功数据
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws DaoException
	 */
	public int getRedirectSessDataCountByTimePeriod(Calendar startTime,Calendar endTime) throws DaoException{
		List redirectList=find("select count(*) from MipMdpLog as MipMdpLog where MipMdpLog.logtype = 2 and MipMdpLog.status = 1 and MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ?",
				new Object[]{startTime,endTime});
		if(redirectList==null || redirectList.isEmpty()){
			return 0;
		}else{
			return Integer.parseInt(redirectList.get(0).toString());
		}
	}
	
	/***
	 * 转发失败数量
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws DaoException
	 */
	public int getRedirectFailDataCountByTimePeriod(Calendar startTime,Calendar endTime) throws DaoException{
		List redirectList=find("select count(*) from MipMdpLog as MipMdpLog where MipMdpLog.logtype = 2 and MipMdpLog.status = 0 and MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ?",
				new Object[]{startTime,endTime});
		if(redirectList==null || redirectList.isEmpty()){
			return 0;
		}else{
			return Integer.parseInt(redirectList.get(0).toString());
		}
	}
	/***
	 * 按类型获取转发失败数量（logtype = 2，status = 0）
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws DaoException
	 */
	public int getRedirectDataCountByTimeAndAppTypePeriod(String apptype,Calendar startTime,Calendar endTime) throws DaoException{
		// Same query and arguments as getTransferDataCountByTimeAndAppTypePeriod, but over the
		// redirect rows (logtype 2).
		List redirectList=find("select count(*) from MipMdpLog as MipMdpLog where MipMdpLog.logtype = 2 and MipMdpLog.biztype = ? and MipMdpLog.status = 0 and MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ?",
				new Object[]{apptype,startTime,endTime});
		if(redirectList==null || redirectList.isEmpty()){
			return 0;
		}else{
			return Integer.parseInt(redirectList.get(0).toString());
		}
	}
	
	/**
	 * Each returned Object[] holds appid, appname and that appid's row count within the biztype
	 * and window; an empty result comes back as null, so callers must check for null before
	 * iterating.
	 */
	public List getBiztypeAllAppByTimePeriod(String biztype,Calendar startTime,Calendar endTime) throws DaoException{
		List appids =find("select appid, appname, count(*) from MipMdpLog as MipMdpLog  where  MipMdpLog.biztype=? and MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ? group by MipMdpLog.appid",
				new Object[]{biztype,startTime,endTime});
		if(appids==null || appids.isEmpty()){
			return null;
		}else{
			return appids;
		}
	}
	
	/**
	 * Filters by appID and groups by biztype, with each Object[] holding one biztype and its
	 * count; no rows gives null rather than an empty list.
	 */
	public List getMdpListByBiztypeAppTimePeriod(String appID,Calendar startTime,Calendar endTime) throws DaoException{
		List typeList=find("select biztype, count(*) from MipMdpLog as MipMdpLog where MipMdpLog.appid=? and MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ? group by MipMdpLog.biztype",
				new Object[]{appID,startTime,endTime});
		if(typeList==null || typeList.isEmpty()){
			return null;
		}else{
			return typeList;
		}
	}
	
	/**
	 * Counts this app's status 1 rows across every logtype, unlike the logtype-specific counters
	 * above.
	 */
	public int getOkMdpCountByAppMT(String appID,Calendar startTime,Calendar endTime) throws DaoException{
		List okList=find("select count(*) from MipMdpLog as MipMdpLog where MipMdpLog.appid= ? and  MipMdpLog.status = 1  and MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ?",
				new Object[]{appID,startTime,endTime});
		if(okList==null || okList.isEmpty()){
			return 0;
		}else{			
			return Integer.parseInt(okList.get(0).toString());
		}
	}
	
	/**
	 * Status 0 counterpart of getOkMdpCountByAppMT, taken over all logtypes for the given appID.
	 */
	public int getfailMdpCountByAppMT(String appID,Calendar startTime,Calendar endTime) throws DaoException{
		List failList=find("select count(*) from MipMdpLog as MipMdpLog where MipMdpLog.appid= ? and  MipMdpLog.status = 0   and MipMdpLog.vdatetime >= ? and MipMdpLog.vdatetime < ?",
				new Object[]{appID,startTime,endTime});
		if(failList==null || failList.isEmpty()){
			return 0;
		}else{
			return Integer.parseInt(failList.get(0).toString());
		}
	}
	
}
