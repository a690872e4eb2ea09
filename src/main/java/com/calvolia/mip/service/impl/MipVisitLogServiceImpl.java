/*
 * Records visit-log rows and answers counting and listing queries over them through the inherited
 * mipVisitLogManager. Queries filter by enterprise, module ("web" or "wap"), user, app and a
 * visit_time window. Each method builds its own window: callers pass Dates or Calendars, the "last
 * hour/day/month" methods step a Calendar back from now, and the string-based methods parse a day
 * ("yyyy-MM-dd") or a month ("yyyy-MM") into midnight-to-23:59:59 bounds. Count queries read the
 * single count(*) row, while list queries either return rows directly or count grouped ids that
 * are exactly 32 characters long. No state is kept between calls, so the methods can be called in
 * any order.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipVisitLog;
import com.calvolia.mip.service.BaseService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 用于访问日志
 */
public class MipVisitLogServiceImpl extends BaseService {

	/**
	 * 增加用户访问数据
	 * 
	 * @param mipvisitlog
	 * @throws DaoException
	 */
	public void createMipVisitLog(MipVisitLog mipvisitlog) throws DaoException {
		// Persists the row exactly as given; no field, such as visit_time, is filled in here.
		this.mipVisitLogManager.create(mipvisitlog);
	}

	/**
	 * 查询用户访问数据
	 * 
	 * @param enterpriseid
	 * @param startTime
	 * @param entTime
	 * @return
	 * @throws DaoException
	 */
	public List findMipVisitLogByBranchidAndTime(String enterpriseid, Date startTime, Date entTime) throws DaoException {
		// Both bounds are exclusive, so a visit stamped exactly at startTime or entTime is not
		// returned; entTime acts as the upper bound.
		return this.mipVisitLogManager.find(" from MipVisitLog mvl where mvl.enterpriseid=? and mvl.visit_time>? and mvl.visit_time<?", new Object[] { enterpriseid, startTime, entTime });
	}

	/**
	 * 查询用户访问数据
	 * 
	 * @param enterpriseid
	 * @param startTime
	 * @param entTime
	 * @return
	 * @throws DaoException
	 */
	public long getMipVisitLogSizeByBranchidAndTime(String enterpriseid, Date startTime, Date entTime) throws DaoException {
		// count(*) yields one row; reading it through toString lets it parse whether the query
		// layer returns an Integer or a Long.
		List list = this.mipVisitLogManager.find(" select count(*) from MipVisitLog mvl where mvl.enterpriseid=? and mvl.visit_time>? and mvl.visit_time<?", new Object[] { enterpriseid, startTime, entTime });
		// A null or empty result is treated as zero visits rather than as an error.
		if ((list != null) && (!list.isEmpty()))
			return Long.valueOf(list.get(0).toString()).longValue();
		return 0L;
	}

	/**
	 * 得到网银全部访问次数
	 * 
	 * @param enterpriseid
	 * @param startTime
	 * @param entTime
	 * @return
	 * @throws DaoException
	 */
	public long getWebMipVisitLogSizeByBranchidAndTime(String enterpriseid, Date startTime, Date entTime) throws DaoException {

		// Same count as above, narrowed to rows whose modulename is "web"; the client variants
		// below use "wap" instead.
		List list = this.mipVisitLogManager.find(" select count(*) from MipVisitLog mvl where mvl.enterpriseid=? and mvl.modulename=? and mvl.visit_time>? and mvl.visit_time<?", new Object[] { enterpriseid, "web", startTime, entTime });
		if ((list != null) && (!list.isEmpty()))
			return Long.valueOf(list.get(0).toString()).longValue();
		return 0L;

	}

	/**
	 * 得到上一小时的网银访问数据
	 * 
	 * @param enterpriseid
	 * @param productType
	 * @return
	 * @throws DaoException
	 */
	public long getWebMipVisitLogSizeByBranchidAndTimeAtLastHour(String enterpriseid, int productType) throws DaoException {
		// startTime keeps the current instant and entTime gets the shifted one, so entTime is the
		// earlier of the two; the query therefore binds them as (entTime, startTime) to form the
		// window.
		Calendar e = Calendar.getInstance();
		Date startTime = e.getTime();

		// The Calendar is lenient by default, so an hour of -1 rolls back into the previous day:
		// at 00:20 the result is 23:20 of the day before.
		e.set(Calendar.HOUR_OF_DAY, e.get(Calendar.HOUR_OF_DAY) - 1);
		Date entTime = e.getTime();

		// 通过日志表查询访问信息
		List list = this.mipVisitLogManager.find(" select count(*) from MipVisitLog mvl where mvl.enterpriseid=? and mvl.modulename=? and mvl.visit_time>? and mvl.visit_time<?", new Object[] { enterpriseid, "web", entTime, startTime });
		if ((list != null) && (!list.isEmpty()))
			return Long.valueOf(list.get(0).toString()).longValue();
		return 0L;
	}

	/**
	 * 得到昨天一天的网银访问次数数据
	 * 
	 * @param enterpriseid
	 * @param productType
	 * @return
	 * @throws DaoException
	 */
	public long getWebMipVisitLogSizeByBranchidAndTimeAtLastDay(String enterpriseid, int productType) throws DaoException {
		Calendar e = Calendar.getInstance();
		Date startTime = e.getTime();

		// Stepping DAY_OF_YEAR back by one gives the same clock time yesterday, so the window is
		// the last 24 hours rather than a calendar day; on day 1 the value 0 normalises to the
		// last day of the previous year.
		e.set(Calendar.DAY_OF_YEAR, e.get(Calendar.DAY_OF_YEAR) - 1);
		Date entTime = e.getTime();

		// 通过日志表查询访问信息
		List list = this.mipVisitLogManager.find(" select count(*) from MipVisitLog mvl where mvl.enterpriseid=? and mvl.modulename=? and mvl.visit_time>? and mvl.visit_time<?", new Object[] { enterpriseid, "web", entTime, startTime });
		if ((list != null) && (!list.isEmpty()))
			return Long.valueOf(list.get(0).toString()).longValue();
		return 0L;
	}

	/**
	 * 得到上一个月的网银访问次数
	 * 
	 * @param enterpriseid
	 * @param productType
	 * @return
	 * @throws DaoException
	 */
	public long getWebMipVisitLogSizeByBranchidAndTimeAtLastMonth(String enterpriseid, int productType) throws DaoException {
		Calendar e = Calendar.getInstance();
		Date startTime = e.getTime();

		// Stepping MONTH back keeps the day of month and leniency normalises any overflow: from
		// day 31 of a month whose predecessor has 30 days, the result rolls forward to day 1 of
		// the current month; in January the month becomes December of the previous year.
		e.set(Calendar.MONTH, e.get(Calendar.MONTH) - 1);
		Date entTime = e.getTime();

		// 通过日志表查询访问信息
		List list = this.mipVisitLogManager.find(" select count(*) from MipVisitLog mvl where mvl.enterpriseid=? and mvl.modulename=? and mvl.visit_time>? and mvl.visit_time<?", new Object[] { enterpriseid, "web", entTime, startTime });
		if ((list != null) && (!list.isEmpty()))
			return Long.valueOf(list.get(0).toString()).longValue();
		return 0L;
	}

	/**
	 * 查询客户端用户访问数据
	 * 
	 * @param enterpriseid
	 * @param startTime
	 * @param entTime
	 * @return
	 * @throws DaoException
	 */
	public long getClientMipVisitLogSizeByBranchidAndTime(String enterpriseid, Calendar startTime, Calendar entTime) throws DaoException {
		// Takes Calendars rather than Dates and binds them directly as query parameters; only
		// "wap" rows are counted.
		List list = this.mipVisitLogManager.find(" select count(*) from MipVisitLog mvl where mvl.enterpriseid=? and mvl.modulename=? and mvl.visit_time>? and mvl.visit_time<?", new Object[] { enterpriseid, "wap", startTime, entTime });
		if ((list != null) && (!list.isEmpty()))
			return Long.valueOf(list.get(0).toString()).longValue();
		return 0L;
	}

	/**
	 * 得到客户端上一小时访问次数
	 * 
	 * @param enterpriseid
	 * @param productType
	 * @return
	 * @throws DaoException
	 */
	public long getClientMipVisitLogSizeByBranchidAndTimeAtLastHour(String enterpriseid, int productType) throws DaoException {
		Calendar e = Calendar.getInstance();
		Date startTime = e.getTime();

		// Same one-hour step back as the web variant, including the roll into the previous day
		// just after midnight; only the module filter differs.
		e.set(Calendar.HOUR_OF_DAY, e.get(Calendar.HOUR_OF_DAY) - 1);
		Date entTime = e.getTime();

		// 通过日志表查询访问信息
		List list = this.mipVisitLogManager.find(" select count(*) from MipVisitLog mvl where mvl.enterpriseid=? and mvl.modulename=? and mvl.visit_time>? and mvl.visit_time<?", new Object[] { enterpriseid, "wap", entTime, startTime });
		if ((list != null) && (!list.isEmpty()))
			return Long.valueOf(list.get(0).toString()).longValue();
		return 0L;
	}

	/**
	 * 得到客户端一天的访问次数
	 * 
	 * @param enterpriseid
	 * @param productType
	 * @return
	 * @throws DaoException
	 */
	public long getClientMipVisitLogSizeByBranchidAndTimeAtLastDay(String enterpriseid, int productType) throws DaoException {
		Calendar e = Calendar.getInstance();
		Date startTime = e.getTime();

		// Same rolling 24-hour window as the web variant.
		e.set(Calendar.DAY_OF_YEAR, e.get(Calendar.DAY_OF_YEAR) - 1);
		Date entTime = e.getTime();

		// 通过日志表查询访问信息
		List list = this.mipVisitLogManager.find(" select count(*) from MipVisitLog mvl where mvl.enterpriseid=? and mvl.modulename=? and mvl.visit_time>? and mvl.visit_time<?", new Object[] { enterpriseid, "wap", entTime, startTime });
		if ((list != null) && (!list.isEmpty()))
			return Long.valueOf(list.get(0).toString()).longValue();
		return 0L;
	}

	/**
	 * 获得客户端上一个月访问次数
	 * 
	 * @param enterpriseid
	 * @param productType
	 * @return
	 * @throws DaoException
	 */
	public long getClientMipVisitLogSizeByBranchidAndTimeAtLastMonth(String enterpriseid, int productType) throws DaoException {
		Calendar e = Calendar.getInstance();
		Date startTime = e.getTime();

		// Same month step and day-of-month normalisation as the web variant.
		e.set(Calendar.MONTH, e.get(Calendar.MONTH) - 1);
		Date entTime = e.getTime();

		// 通过日志表查询访问信息
		List list = this.mipVisitLogManager.find(" select count(*) from MipVisitLog mvl where mvl.enterpriseid=? and mvl.modulename=? and mvl.visit_time>? and mvl.visit_time<?", new Object[] { enterpriseid, "wap", entTime, startTime });
		if ((list != null) && (!list.isEmpty()))
			return Long.valueOf(list.get(0).toString()).longValue();
		return 0L;
	}

	/**
	 * 根据日期获取访问过的企业数
	 * 
	 * @param time
	 * @return
	 * @throws DaoException
	 */
	public int getEnterpriseCountByTime(String time) throws DaoException {
		// 取时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// time is expected as "yyyy-MM-dd"; the appended suffixes make the window run from
		// midnight to 23:59:59 of that day.
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		try {
			start.setTime(sdf.parse(time + " 00:00:00"));
			end.setTime(sdf.parse(time + " 23:59:59"));
		} catch (ParseException e) {
			// On a parse failure both bounds fall back to the current instant, so the window is
			// empty or nearly so and the method normally yields 0 instead of throwing.
			start = Calendar.getInstance();
			end = Calendar.getInstance();
			e.printStackTrace();
		}
		Date staTime = start.getTime();
		Date endTime = end.getTime();
		// 通过日志表查询访问信息
		List list = this.mipVisitLogManager.find(" select mvl.enterpriseid from MipVisitLog mvl where mvl.visit_time>? and mvl.visit_time<? group by mvl.enterpriseid ", new Object[] { staTime,
				endTime });
		// group by makes each enterpriseid appear once, so i counts distinct enterprises; only
		// non-null ids exactly 32 characters long are counted.
		int i = 0;
		if ((list != null) && (list.size() != 0)) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				// The cast requires the selected column to map to String; any other type would
				// throw ClassCastException.
				String enterpriseid = (String) iterator.next();
				if ((enterpriseid != null) && (enterpriseid.length() == 32))
					i++;
			}
			return i;
		}
		return i;
	}

	/**
	 * 根据日期获取访问过的用户数
	 * 
	 * @param time
	 * @return
	 * @throws DaoException
	 */
	public int getUserCountByTime(String time) throws DaoException {
		// 取时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		try {
			start.setTime(sdf.parse(time + " 00:00:00"));
			end.setTime(sdf.parse(time + " 23:59:59"));
		} catch (ParseException e) {
			start = Calendar.getInstance();
			end = Calendar.getInstance();
			e.printStackTrace();
		}
		Date staTime = start.getTime();
		Date endTime = end.getTime();

		// Grouped by userid, so each user appears once for the day no matter how many visits they
		// made.
		List list = this.mipVisitLogManager.find(" select mvl.userid from MipVisitLog mvl where mvl.visit_time>? and mvl.visit_time<? group by mvl.userid ", new Object[] { staTime, endTime });
		int i = 0;
		if ((list != null) && (list.size() != 0)) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				// Despite its name this variable holds a userid; the same 32-character filter
				// applies.
				String enterpriseid = (String) iterator.next();
				if ((enterpriseid != null) && (enterpriseid.length() == 32))
					i++;
			}
			return i;
		}
		return i;

	}

	/**
	 * 根据月份获取访问过的企业ID列表
	 * 
	 * @param time
	 * @return
	 * @throws DaoException
	 */
	public List getEnterpriseidListByTime(String time) throws DaoException {
		// month stays 0 when time is null, which matches none of the branches below, so both
		// bounds fall back to the current instant.
		int month = 0;
		if (time != null) {
			// time is expected as "yyyy-MM"; a value without "-" throws
			// ArrayIndexOutOfBoundsException and a non-numeric month throws NumberFormatException,
			// and neither is caught here.
			String arrTime[] = time.split("-");
			month = Integer.parseInt(arrTime[1]);
		}
		
		// 取时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		try {
			
			// The last day comes from a fixed month-length table; a month outside 1 to 12 matches
			// no branch and leaves both bounds at the current instant.
			if(month ==1 || month==3 || month==5 || month==7 || month==8 || month==10 || month ==12){//31天
				start.setTime(sdf.parse(time + "-01 00:00:00"));
				end.setTime(sdf.parse(time + "-31 23:59:59"));
			}else if(month ==4 || month==6 || month==9 || month ==11){//30天
				start.setTime(sdf.parse(time + "-01 00:00:00"));
				end.setTime(sdf.parse(time + "-30 23:59:59"));
				
			}else if(month ==2){//28或29天
				start.setTime(sdf.parse(time + "-01 00:00:00"));
				// February's length is read from start, which is already set to the first of that
				// year's February, so getActualMaximum gives 29 in a leap year and 28 otherwise.
				end.setTime(sdf.parse(time + "-" + start.getActualMaximum(Calendar.DAY_OF_MONTH) + " 23:59:59"));
				
			}
			
		} catch (ParseException e) {
			start = Calendar.getInstance();
			end = Calendar.getInstance();
			e.printStackTrace();
		}
		Date staTime = start.getTime();
		Date endTime = end.getTime();
		// 通过日志表查询访问信息
		List list = this.mipVisitLogManager.find(" select mvl.enterpriseid from MipVisitLog mvl where mvl.visit_time>? and mvl.visit_time<? group by mvl.enterpriseid ", new Object[] { staTime,
				endTime });
		
		// The grouped enterpriseid rows are returned unfiltered, so unlike the count methods, ids
		// of any length are included.
		return list;
	}
	/**
	 * 根据企业和时间查询企业的用户登陆数。
	 * @param time
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 */
	public int getUserCountByEnterpriseidAndTime(String time ,String enterpriseid) throws DaoException {
		// The month is parsed exactly as in getEnterpriseidListByTime, with the same behaviour on
		// null or malformed input.
		int month = 0;
		if (time != null) {
			String arrTime[] = time.split("-");
			month = Integer.parseInt(arrTime[1]);
		}
		// 取时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		try {
			
			if(month ==1 || month==3 || month==5 || month==7 || month==8 || month==10 || month ==12){//31天
				start.setTime(sdf.parse(time + "-01 00:00:00"));
				end.setTime(sdf.parse(time + "-31 23:59:59"));
			}else if(month ==4 || month==6 || month==9 || month ==11){//30天
				start.setTime(sdf.parse(time + "-01 00:00:00"));
				end.setTime(sdf.parse(time + "-30 23:59:59"));
				
			}else if(month ==2){//28或29天
				start.setTime(sdf.parse(time + "-01 00:00:00"));
				end.setTime(sdf.parse(time + "-" + start.getActualMaximum(Calendar.DAY_OF_MONTH) + " 23:59:59"));
				
			}
			
		} catch (ParseException e) {
			start = Calendar.getInstance();
			end = Calendar.getInstance();
			e.printStackTrace();
		}
		Date staTime = start.getTime();
		Date endTime = end.getTime();

		// The result holds one row per distinct userid of that enterprise within the month.
		List list = this.mipVisitLogManager.find(" select mvl.userid from MipVisitLog mvl where mvl.visit_time>? and mvl.visit_time<? and enterpriseid = ? group by mvl.userid ",
				new Object[] { staTime, endTime,enterpriseid });
		// Only non-null userids exactly 32 characters long are counted.
		int i = 0;
		if ((list != null) && (list.size() != 0)) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				String userid = (String) iterator.next();
				if ((userid != null) && (userid.length() == 32))
					i++;
			}
			return i;
		}
		return i;
	}
	/**
	 * 根据时间查询详细的每次查询的点击Url
	 * 
	 * @param time
	 * @return
	 * @throws DaoException
	 */
	public List getClickByTime(String time) throws DaoException {

		// 取时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		try {
			// Same midnight-to-23:59:59 day window and parse fallback as getEnterpriseCountByTime.
			start.setTime(sdf.parse(time + " 00:00:00"));
			end.setTime(sdf.parse(time + " 23:59:59"));
		} catch (ParseException e) {
			start = Calendar.getInstance();
			end = Calendar.getInstance();
			e.printStackTrace();
		}
		Date staTime = start.getTime();
		// The query returns one visit_url per log row, so repeated clicks on the same URL appear
		// repeatedly.
		Date endTime = end.getTime();
		// 通过日志表查询访问信息
		return this.mipVisitLogManager.find(" select mvl.visit_url from MipVisitLog mvl where mvl.visit_time>? and mvl.visit_time<?  ", new Object[] { staTime, endTime });
	}
	
	
	
	/**
	 * 根据时间查询点击次数
	 * 
	 * @param date
	 * @return
	 * @throws DaoException
	 */
	public int getClickCountByTime(Date date) throws DaoException {
		// 取时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		// 只取日期部分，再拼接当天的起止时刻
		String day = date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
		// The Date is first reduced to its yyyy-MM-dd day, so its time of day is ignored and the
		// window covers that whole day.
		try {
			start.setTime(sdf.parse(day + " 00:00:00"));
			end.setTime(sdf.parse(day + " 23:59:59"));
		} catch (ParseException e) {
			start = Calendar.getInstance();
			end = Calendar.getInstance();
			e.printStackTrace();
		}
		Date staTime = start.getTime();
		Date endTime = end.getTime();

		// 通过日志表查询访问信息
		List list = this.mipVisitLogManager.find("from MipVisitLog mvl where mvl.visit_time>? and mvl.visit_time<? ", new Object[] { staTime, endTime });
		// The count is the size of the loaded entity list; a null or empty result gives 0.
		if ((list != null) && (list.size() != 0)) {
			return list.size();
		} else {
			return 0;
		}

	}

	/**
	 * 查询企业的登录次数
	 * 
	 * @param enterpriseid
	 * @param fromtime
	 * @param totime
	 * @param appid
	 * @return
	 */
	public int findLoginTimesByEnterpriseid(String enterpriseid, Calendar fromtime, Calendar totime, String appid) throws DaoException {
		int count = 0;
		List list = null;
		// StringUtils.isEmpty is true for both null and "", and either one leaves appid out of the
		// filter so that all apps are counted.
		if (StringUtils.isEmpty(appid)) {
			// Here the lower bound is inclusive (>=) and the upper exclusive, unlike the other
			// queries in this class where both bounds are exclusive; the Calendars are bound
			// directly.
			list = this.mipVisitLogManager.find("from MipVisitLog mvl where mvl.visit_time>=? and mvl.visit_time<? and mvl.enterpriseid=?", new Object[] { fromtime, totime, enterpriseid });
		} else {
			list = this.mipVisitLogManager.find("from MipVisitLog mvl where mvl.visit_time>=? and mvl.visit_time<? and mvl.enterpriseid=? and mvl.appid=?", new Object[] { fromtime, totime,
					enterpriseid, appid });
		}
		if (list != null && !list.isEmpty()) {
			// The result is the number of matching log rows that were loaded.
			count = list.size();
		}
		return count;
	}
}
