/*
 * Checks the cron trigger the start registered, then seeds an enterprise with a unique name,
 * holding one app, three users and three logins made yesterday. The job is run directly twice,
 * bypassing the scheduler, and the month's statistics row for that enterprise and app is read
 * back. The unique name keeps rows from earlier runs out of the counts.
 */
package com.calvolia.mip.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calvolia.mip.start.WebappStart.bean;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserLogin;
import com.calvolia.mip.dataaccess.vo.MipUserStatistics;
import com.calvolia.mip.service.impl.MipUserStatisticsServiceImpl;
import com.calvolia.mip.start.WebappStart;

/** The daily user statistics, scheduled at the start (user_statistics.properties) and run on an enterprise of its own. */
public class SchedulingTest {

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void theDailyStatisticsCountYesterdaysUsersAndLoginsPerApp() throws Exception {
		// A StdSchedulerFactory with default settings returns the scheduler already created under
		// the same name, so the trigger set up at the start can be found.
		CronTrigger trigger = (CronTrigger) new StdSchedulerFactory().getScheduler().getTrigger("deviceTrigger", Scheduler.DEFAULT_GROUP);
		// Fires daily at 03:00:00.
		assertEquals("00 00 03 * * ?", trigger.getCronExpression());
		assertEquals("deviceJob1", trigger.getJobName());

		// The current time in milliseconds makes the enterprise id unique, so earlier runs' users
		// and logins are not counted.
		String ent = "stat" + System.currentTimeMillis();
		Calendar twoDaysAgo = Calendar.getInstance();
		twoDaysAgo.add(Calendar.DATE, -2);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// Ten o'clock yesterday keeps the logins inside yesterday whatever the time of the test
		// run.
		yesterday.set(Calendar.HOUR_OF_DAY, 10);
		MipClientApp app = new MipClientApp();
		app.setEnterpriseid(ent);
		// The appid is the timestamp's last four digits; the logins refer to the app's generated
		// id instead.
		app.setAppid(ent.substring(ent.length() - 4));
		((BaseHibernateDao) bean("mipClientAppManager")).create(app);
		BaseHibernateDao users = (BaseHibernateDao) bean("mipSysuserManager");
		BaseHibernateDao logins = (BaseHibernateDao) bean("mipUserLoginManager");
		for (int i = 0; i < 3; i++) {
			MipSysuser user = new MipSysuser();
			user.setUsername(ent + i);
			user.setEnterpriseid(ent);
			user.setEnable(true);
			user.setCreatetime(twoDaysAgo);
			users.create(user);
			// the first user logs in twice, the second once, the third not at all
			for (int n = 0; n < 2 - i; n++) {
				MipUserLogin login = new MipUserLogin();
				login.setUserid(user.getId());
				login.setEnterpriseid(ent);
				login.setAppid(app.getId());
				login.setLogintime(yesterday);
				logins.create(login);
			}
		}
		// Running the job twice checks that a repeated run on the same day does not add the day's
		// logins a second time.
		new UserStatisticsJobRunner().execute(null);
		new UserStatisticsJobRunner().execute(null);

		MipUserStatisticsServiceImpl stats = (MipUserStatisticsServiceImpl) bean("mipUserStatisticsServiceImpl");
		String month = new SimpleDateFormat("yyyy-MM").format(yesterday.getTime());
		String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
		MipUserStatistics row = stats.findMipUserStatisticsByEnterpriseidAndAppidAndStatisticstime(ent, app.getId(), month);
		// The row holds three registered users, two active users and three logins yesterday, all
		// stored as Strings.
		assertEquals("3", row.getMonthregisterusers());
		assertEquals("2", row.getMonthlivelyusers());
		assertEquals("3", row.getDayuserslogintimes());
		// a second run of the same day replaces the day's entry
		assertEquals(day + ":2", row.getDayofmonthusers());
		assertEquals(day, row.getDayofmonthusersmastlogin());
		assertTrue(row.getMonthprobability().length() > 0);
		// An appid with no logins has no statistics row for the month.
		assertNull(stats.findMipUserStatisticsByEnterpriseidAndAppidAndStatisticstime(ent, "other", month));
	}
}
