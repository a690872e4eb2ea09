/*
 * Tests three services in the live application against the seeded app "mipdemo": app accounts
 * whose passwords are stored transformed but read back in plain form, app periods that are created
 * on first lookup and expire once their date has passed, and system log rows. The raw stored rows
 * are read through DAO beans to compare them with what the services return.
 */
package com.calvolia.mip.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.calvolia.mip.start.WebappStart.bean;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipAppPeriod;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipSysLog;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserOfApp;
import com.calvolia.mip.dataaccess.vo.UserAppInfo;
import com.calvolia.mip.start.WebappStart;

/** Services of 001 from the running context, on the seeded enterprise "demo" and its app "mipdemo". */
public class ServicesTest {

	/**
	 * The id of the seeded enterprise that the app accounts are saved under.
	 */
	static final String ENTERPRISE = "00000000000000000000000000000e01";

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void anAppAccountIsStoredEncryptedAndReadBackPlain() throws Exception {
		MipUserOfAppServiceImpl accounts = (MipUserOfAppServiceImpl) bean("mipUserOfAppServiceImpl");
		String name = "oa" + System.currentTimeMillis();
		UserAppInfo info = new UserAppInfo();
		info.setAppid("mipdemo");
		info.setAppusername(name);
		info.setApppassword("s3cret-Pwd");
		info.setEnterpriseid(ENTERPRISE);
		accounts.saveUserAppInfo(info);
		// Reads the raw row through the DAO so that the stored password can be compared with the
		// plain one.
		List<?> rows = ((BaseHibernateDao<?>) bean("mipUserOfAppManager")).find("from MipUserOfApp where appusername = ?", name);
		MipUserOfApp stored = (MipUserOfApp) rows.get(0);
		// The stored password differs from the plain text given.
		assertFalse("s3cret-Pwd".equals(stored.getApppassword()));
		// Looked up by the stored row's user id, the account comes back with the plain password.
		UserAppInfo read = accounts.findUserAppInfo(stored.getUserid(), "mipdemo");
		assertEquals(name, read.getAppusername());
		assertEquals("s3cret-Pwd", read.getApppassword());

		// an account synced at an SSO login is read back plain too
		MipSysuser synced = UsersTest.user((MipSysuserServiceImpl) bean("mipSysuserServiceImpl"), "sy" + name, "1350" + name.hashCode());
		MipClientApp app = ((MipClientAppServiceImpl) bean("mipClientAppServiceImpl")).getMipClientAppByAppid("mipdemo");
		// The last argument is the first 16 characters of the app's enterprise id, so substring
		// throws if that id is shorter.
		accounts.syncMipUserOfApp(app, synced, "sy" + name, "s3cret-Pwd", app.getEnterpriseid().substring(0, 16));
		assertEquals("s3cret-Pwd", accounts.findUserAppInfo(synced.getId(), "mipdemo").getApppassword());
	}

	@Test
	public void anAppGetsItsDefaultPeriodOnceAndExpiresWhenItIsOver() throws Exception {
		MipAppPeriodServiceImpl periods = (MipAppPeriodServiceImpl) bean("mipAppPeriodServiceImpl");
		// The global multi-enterprise flag is saved, forced on for this test, and restored in
		// finally.
		boolean multi = ServerConfig.EnableMutiEnterprise;
		String appid = "p" + System.currentTimeMillis();
		try {
			ServerConfig.EnableMutiEnterprise = true;
			// An app with no period yet is not expired.
			assertFalse(periods.checkIsExpired(appid));
			MipAppPeriod period = periods.findMipAppPeriodByAppid(appid);
			assertFalse(periods.checkIsExpired(appid));
			// A second lookup returns the same period, so the default period is created only once.
			assertEquals(period.getPeriod(), periods.findMipAppPeriodByAppid(appid).getPeriod());
			// A date in the past makes the app count as expired after the merge.
			period.setPeriod("2000-01-01");
			periods.mergeMipAppPeriod(period);
			assertTrue(periods.checkIsExpired(appid));
		} finally {
			ServerConfig.EnableMutiEnterprise = multi;
		}
	}

	@Test
	public void aSysLogKeepsItsTypeAndLevel() throws Exception {
		String content = "h7 log " + System.currentTimeMillis();
		// The static writer takes type, level and content; the timestamp in the content makes the
		// row unique so it can be found again.
		MipSysLogServiceImpl.WriteLog(4, 2, content);
		List<?> rows = ((BaseHibernateDao<?>) bean("mipSysLogManager")).find("from MipSysLog where logcontent = ?", content);
		MipSysLog log = (MipSysLog) rows.get(0);
		assertEquals(4, log.getLogtype());
		assertEquals(2, log.getLoglever());
	}
}
