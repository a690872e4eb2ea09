/*
 * Integration tests that load the DAO Spring context once for the class from the webapp's config
 * file, and close it after all tests. Each test creates its rows under a fresh random id, so runs
 * do not see each other's data. Only the role rows are removed again; the rest stay in the
 * database.
 */
package com.calvolia.mip.dataaccess.datamanager;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipSysLog;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserLogin;
import com.calvolia.mip.dataaccess.vo.MipUserRole;

/** What the jobs rest on in the data layer, through the real managers on MariaDB. */
public class DataLayerTest {

	private static FileSystemXmlApplicationContext context;

	@BeforeClass
	public static void start() {
		context = new FileSystemXmlApplicationContext("file:src/main/webapp/WEB-INF/applicationContext-dao.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	private static String unique() {
		// A UUID without hyphens is 32 hex characters, unique enough to keep each test's rows
		// apart.
		return UUID.randomUUID().toString().replace("-", "");
	}

	@Test
	public void pagedQueryGivesOnePageAndTheTotal() {
		MipSysLogManager manager = (MipSysLogManager) context.getBean("mipSysLogManager");
		String enterpriseid = unique();
		for (int i = 0; i < 3; i++) {
			MipSysLog log = new MipSysLog();
			log.setEnterpriseid(enterpriseid);
			log.setLogtype(MipSysLog.LOG_TYPE_RUN);
			log.setLogcontent("run " + i);
			log.setCreateDate(Calendar.getInstance());
			manager.create(log);
		}
		// The two 2s ask for the second page of two rows. Of the three rows only one is left for
		// that page, while the total still counts all three.
		HqlPage page = manager.getLogListByType(MipSysLog.LOG_TYPE_RUN, enterpriseid, 2, 2);
		assertEquals(3, page.getTotalSize());
		assertEquals(1, ((List<?>) page.getResult()).size());
	}

	@Test
	public void bulkDeleteRemovesEveryRoleOfTheUser() {
		MipUserRoleManager manager = (MipUserRoleManager) context.getBean("mipUserRoleManager");
		String userid = unique();
		for (int i = 0; i < 2; i++) {
			MipUserRole role = new MipUserRole();
			role.setUserid(userid);
			role.setRoleid(unique());
			manager.create(role);
		}
		// The bulk delete reports how many rows it removed, here both of the user's roles.
		assertEquals(2, manager.deleteMipUserRoleByUserID(userid));
		assertEquals(0, manager.findUserRoleByUserID(userid).size());
	}

	@Test
	public void loginsGroupedByUserRunOnMariaDB() {
		MipSysuserManager users = (MipSysuserManager) context.getBean("mipSysuserManager");
		MipUserLoginManager logins = (MipUserLoginManager) context.getBean("mipUserLoginManager");
		String enterpriseid = unique();
		MipSysuser user = new MipSysuser();
		// The first 8 characters of the random id keep the username short yet different on each
		// run.
		user.setUsername("u" + enterpriseid.substring(0, 8));
		user.setEnterpriseid(enterpriseid);
		users.create(user);
		for (int i = 0; i < 2; i++) {
			MipUserLogin login = new MipUserLogin();
			login.setUserid(user.getId());
			login.setEnterpriseid(enterpriseid);
			login.setLogintime(Calendar.getInstance());
			logins.create(login);
		}
		// the query of MipUserLoginServiceImpl.findByEnterpriseidAndLogintime: one row a user, by MySQL's loose GROUP BY
		List<?> rows = logins.find("select mipUserLogin from MipUserLogin mipUserLogin ,MipSysuser user where mipUserLogin.enterpriseid=? and mipUserLogin.userid=user.id  and userid is not null group by mipUserLogin.userid", enterpriseid);
		assertEquals(1, rows.size());
	}
}
