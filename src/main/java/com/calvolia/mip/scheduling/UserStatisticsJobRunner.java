/*
 * Quartz job that computes the previous day's usage for each enterprise and client app and creates
 * or updates that month's MipUserStatistics row. Each run fetches the four service beans from
 * ServerConfig.beanFacotry and derives the day and month windows from the current time. For each
 * app it then counts users and logins and merges the day into the row's per-day list before
 * saving.
 */
package com.calvolia.mip.scheduling;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipUserStatistics;
import com.calvolia.mip.service.impl.MipClientAppServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.impl.MipUserLoginServiceImpl;
import com.calvolia.mip.service.impl.MipUserStatisticsServiceImpl;
import com.calvolia.mip.util.Constants;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 用户统计定时任务执行器
 * <p>Run daily by UserStatisticsJob (03:00) when user_statistics.properties has userstatistics=true.
 * It counts the day that has just ended: for every enterprise that had users by then and every client
 * app of that enterprise it keeps one MipUserStatistics row per month (statisticstime "yyyy-MM"),
 * created on the month's first run and updated on each later one.</p>
 */
public class UserStatisticsJobRunner implements Job {

	private static Logger log = Logger.getLogger(UserStatisticsJobRunner.class);

	public void execute(JobExecutionContext context) throws JobExecutionException {
		if (!Constants.userstatistics) {
			return;
		}
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl) ServerConfig.beanFacotry.getBean("mipClientAppServiceImpl");
		MipUserLoginServiceImpl mipUserLoginServiceImpl = (MipUserLoginServiceImpl) ServerConfig.beanFacotry.getBean("mipUserLoginServiceImpl");
		MipUserStatisticsServiceImpl mipUserStatisticsServiceImpl = (MipUserStatisticsServiceImpl) ServerConfig.beanFacotry.getBean("mipUserStatisticsServiceImpl");

		// 统计昨天：dayStart 00:00:00.000 至 dayEnd 23:59:59.999，月份从当月1日开始
		Calendar dayStart = Calendar.getInstance();
		// Stepping back one day and zeroing the time gives yesterday at 00:00:00.000 whatever the
		// run time; dayEnd is one day later minus 1 ms, which is 23:59:59.999 of that same day.
		dayStart.add(Calendar.DATE, -1);
		dayStart.set(Calendar.HOUR_OF_DAY, 0);
		dayStart.set(Calendar.MINUTE, 0);
		dayStart.set(Calendar.SECOND, 0);
		dayStart.set(Calendar.MILLISECOND, 0);
		Calendar dayEnd = (Calendar) dayStart.clone();
		dayEnd.add(Calendar.DATE, 1);
		dayEnd.add(Calendar.MILLISECOND, -1);
		Calendar monthStart = (Calendar) dayStart.clone();
		// The month start is taken from yesterday, so the run on the first of a month still
		// completes the previous month.
		monthStart.set(Calendar.DATE, 1);
		// findLoginTimesByEnterpriseid excludes both bounds, so it is given the instants just outside
		Calendar dayBefore = (Calendar) dayStart.clone();
		dayBefore.add(Calendar.MILLISECOND, -1);
		Calendar monthBefore = (Calendar) monthStart.clone();
		monthBefore.add(Calendar.MILLISECOND, -1);
		Calendar dayAfter = (Calendar) dayEnd.clone();
		dayAfter.add(Calendar.MILLISECOND, 1);

		String day = new SimpleDateFormat("yyyy-MM-dd").format(dayStart.getTime());
		// Both labels also come from yesterday, so the row and the day entry belong to the counted
		// day and not to the run day.
		String month = new SimpleDateFormat("yyyy-MM").format(dayStart.getTime());

		List enterpriseids = mipSysuserServiceImpl.getEnterpriseidListByDate(day);
		// A null list means there is nothing to count; an empty list simply skips the loop.
		if (enterpriseids == null) {
			return;
		}
		for (Object o : enterpriseids) {
			String enterpriseid = (String) o;
			try {
				// Registered users are counted per enterprise, not per app, and are the base of
				// both percentages.
				int registerusers = mipSysuserServiceImpl.countMipSysuserByEnterpriseid(enterpriseid);
				List<MipClientApp> apps = mipClientAppServiceImpl.getMipClientAppListByEnterpriseid(enterpriseid);
				if (apps == null) {
					continue;
				}
				for (MipClientApp app : apps) {
					String appid = app.getId();
					int monthusers = mipUserLoginServiceImpl.findUseridByEnterpriseidAndAppid(enterpriseid, monthStart, dayEnd, appid);
					int dayusers = mipUserLoginServiceImpl.findUseridByEnterpriseidAndAppid(enterpriseid, dayStart, dayEnd, appid);
					int monthtimes = mipUserLoginServiceImpl.findLoginTimesByEnterpriseid(enterpriseid, monthBefore, dayAfter, appid);
					int daytimes = mipUserLoginServiceImpl.findLoginTimesByEnterpriseid(enterpriseid, dayBefore, dayAfter, appid);

					MipUserStatistics mus = mipUserStatisticsServiceImpl.findMipUserStatisticsByEnterpriseidAndAppidAndStatisticstime(enterpriseid, appid, month);
					// The row is keyed by enterprise, app and month, so each later day of the
					// month updates the same row and a new month starts a fresh row with an empty
					// day list.
					boolean isNew = mus == null;
					if (isNew) {
						mus = new MipUserStatistics();
						mus.setEnterpriseid(enterpriseid);
						mus.setAppid(appid);
						mus.setStatisticstime(month);
					}
					mus.setMonthregisterusers(String.valueOf(registerusers));
					mus.setMonthlivelyusers(String.valueOf(monthusers));
					mus.setMonthprobability(ratio(monthusers, registerusers));
					mus.setDayprobabilityusers(ratio(dayusers, registerusers));
					mus.setMonthuserslogintimes(String.valueOf(monthtimes));
					mus.setDayuserslogintimes(String.valueOf(daytimes));
					// 当月每天的用户数："yyyy-MM-dd:用户数"，以逗号分隔；同一天重算时替换
					mus.setDayofmonthusers(putDay(mus.getDayofmonthusers(), day, dayusers));
					// putDay always appends the current day, so the list has at least one entry
					// and maxUsers ends at 0 or more; the strict > keeps the first entry in list
					// order when counts tie.
					String maxDay = "";
					int maxUsers = -1;
					for (String entry : mus.getDayofmonthusers().split(",")) {
						int users = Integer.parseInt(entry.substring(entry.indexOf(':') + 1));
						if (users > maxUsers) {
							maxUsers = users;
							maxDay = entry.substring(0, entry.indexOf(':'));
						}
					}
					mus.setDayofmonthusersmastlogin(maxDay);
					mus.setDayofmonthusersmastlogintimes(String.valueOf(maxUsers));
					if (isNew) {
						mipUserStatisticsServiceImpl.createMipUserStatistics(mus);
					} else {
						mipUserStatisticsServiceImpl.updateMipUserStatistics(mus);
					}
				}
			} catch (DaoException e) {
				log.error("user statistics of enterprise " + enterpriseid + " failed", e);
			}
		}
	}

	/** part of whole as a percentage with two decimals, "0.00%" when whole is 0 */
	private static String ratio(int part, int whole) {
		// 25 of 200 gives 0.125, formatted as "12.50%"; a base of 0 gives "0.00%" instead of
		// dividing by zero.
		return new DecimalFormat("0.00%").format(whole == 0 ? 0 : (double) part / whole);
	}

	/** the list of "day:users" entries with the given day's entry set */
	private static String putDay(String dayofmonthusers, String day, int users) {
		// Entries for other days keep their order, and the given day's entry is moved to the end:
		// with days A and B where B is recounted as 9, A's entry stays and B:9 is appended. A null
		// or empty list yields only the new entry.
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotEmpty(dayofmonthusers)) {
			for (String entry : dayofmonthusers.split(",")) {
				if (!entry.startsWith(day + ":")) {
					sb.append(entry).append(',');
				}
			}
		}
		return sb.append(day).append(':').append(users).toString();
	}
}
