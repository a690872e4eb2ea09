/*
 * These tests call the service beans of the started webapp, fetched with WebappStart.bean, against
 * its live data store. Each test keys its rows on tag() or a number drawn from nanoTime so that
 * earlier runs' rows stay out of the counts, and it dates them with at(minutesAgo). Tests that
 * change shared settings restore them in finally: the system config, the keyword filter and the
 * privacy-list mode. Some checks go straight to the managers, either to insert rows the services
 * do not create or to read back what a service stored.
 */
package com.calvolia.mip.service.impl;

import static org.junit.Assert.*;
import static com.calvolia.mip.start.WebappStart.bean;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.*;
import com.calvolia.mip.service.vo.MipApsStatistics;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.ui.MipUi;

/** Logs, statistics and settings services of 001 from the running context. */
public class LogsAndSettingsTest {

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	/**
	 * The nanosecond clock in base 36, e.g. 1234567890 gives "kf12oi".
	 */
	static String tag() {
		return Long.toString(System.nanoTime(), 36);
	}

	/**
	 * The current time moved back by the given minutes; at(0) is now and at(60) an hour ago.
	 */
	static Calendar at(int minutesAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -minutesAgo);
		return c;
	}

	@Test
	public void logsArePagedNewestFirstAndVisitsCountedByModule() throws Exception {
		MipLogsServiceImpl logs = bean("mipLogsServiceImpl");
		int type = (int) (System.nanoTime() % 100000) + 1000;
		// The rows are inserted out of time order, so the newest-first order below must come from
		// the query.
		for (int ago : new int[] { 30, 10, 20 }) {
			MipLogs l = new MipLogs();
			l.setLogtype(type);
			l.setLogrank(2);
			l.setVdatetime(at(ago));
			logs.createMipLogs(l);
		}
		// With 0, 0 as the first two arguments, all three rows of rank 2 come back.
		HqlPage page = logs.findMipLogsList(0, 0, type, 2);
		List<MipLogs> rows = (List<MipLogs>) page.getResult();
		assertEquals(3, rows.size());
		assertTrue(rows.get(0).getVdatetime().after(rows.get(1).getVdatetime()));
		assertTrue(rows.get(1).getVdatetime().after(rows.get(2).getVdatetime()));
		// No row has rank 3.
		assertEquals(0, ((List<?>) logs.findMipLogsList(1, 200, type, 3).getResult()).size());

		MipVisitLogServiceImpl visits = bean("mipVisitLogServiceImpl");
		String eid = "ve" + tag();
		// Two wap visits and one web visit. The counts below give 2 for client visits, 3 for all
		// visits and 1 for web visits.
		for (String module : new String[] { "wap", "wap", "web" }) {
			MipVisitLog v = new MipVisitLog();
			v.setEnterpriseid(eid);
			v.setModulename(module);
			v.setVisit_time(at(5));
			visits.createMipVisitLog(v);
		}
		assertEquals(2, visits.getClientMipVisitLogSizeByBranchidAndTime(eid, at(60), at(0)));
		assertEquals(3, visits.getMipVisitLogSizeByBranchidAndTime(eid, at(60).getTime(), at(0).getTime()));
		assertEquals(2, visits.getClientMipVisitLogSizeByBranchidAndTimeAtLastHour(eid, 0));
		assertEquals(1, visits.getWebMipVisitLogSizeByBranchidAndTime(eid, at(60).getTime(), at(0).getTime()));
		assertEquals(1, visits.getWebMipVisitLogSizeByBranchidAndTimeAtLastDay(eid, 0));
	}

	@Test
	public void loginsAreCountedPerUserAndLicenceLogsClosedOnce() throws Exception {
		MipSysuserServiceImpl users = bean("mipSysuserServiceImpl");
		MipUserLoginServiceImpl logins = bean("mipUserLoginServiceImpl");
		String t = tag(), eid = "le" + t;
		// The mobile numbers derive from the tag's hashCode so each run uses new ones.
		MipSysuser ann = UsersTest.user(users, "lann" + t, "1391" + t.hashCode());
		MipSysuser ben = UsersTest.user(users, "lben" + t, "1381" + t.hashCode());
		// ann logs in twice and ben once. That gives 2 distinct users, 2 logins for ann and 3
		// logins in all.
		for (MipSysuser u : new MipSysuser[] { ann, ann, ben }) {
			MipUserLogin l = new MipUserLogin();
			l.setUserid(u.getId());
			l.setEnterpriseid(eid);
			l.setAppid("mipdemo");
			l.setLogintime(at(5));
			((com.calvolia.framework.dao.BaseHibernateDao<MipUserLogin>) bean("mipUserLoginManager")).create(l);
		}
		assertEquals(2, logins.findUseridByEnterpriseid(eid, at(60), at(0)));
		assertEquals(2, logins.findUserLoginCountByUserid(ann.getId(), eid, null, null));
		assertEquals(Integer.valueOf(2), logins.findUserCount(eid, at(60), at(0)).get(ann.getId()));
		// one row per user, joined to the users (alias "user")
		assertEquals(2, ((List<?>) logins.findByEnterpriseidAndLogintime(eid, at(60), at(0), 1, 10).getResult()).size());
		assertEquals(3, logins.findLoginTimesByEnterpriseid(eid, at(60), at(0), ""));

		EmaLicenseLogServiceImpl licence = bean("emaLicenseLogServiceImpl");
		EmaLicenseLog log = new EmaLicenseLog();
		log.setUid(ann.getId());
		log.setUsername(ann.getUsername());
		log.setLoginTime(at(1));
		// The 5 is set only to show that createEmaLicenseLog resets the state to 0.
		log.setState(5);
		licence.createEmaLicenseLog(log);
		assertEquals(0, log.getState());
		// Closing the log sets its state to 1 and fills the logout time.
		licence.updateLogoutTime(ann.getId(), ann.getUsername());
		List<EmaLicenseLog> closed = ((com.calvolia.framework.dao.BaseHibernateDao<EmaLicenseLog>) bean("emaLicenseLogManager"))
				.find("from EmaLicenseLog where uid = ?", ann.getId());
		assertEquals(1, closed.get(0).getState());
		assertNotNull(closed.get(0).getLogoutTime());
	}

	@Test
	public void mapDataIsKeptOnePerKeyAndTheConfigRefusesAnEmptySetting() throws Exception {
		MipMapDataServiceImpl map = bean("mipMapDataServiceImpl");
		String key = "h7key" + tag();
		// The second update replaces the value; the key still has one row.
		map.updateMipMapData(key, "1");
		map.updateMipMapData(key, "2");
		assertEquals(1, map.findMipMapDataByMapkey(key).size());
		assertEquals("2", map.showMipMapDataValueByKey(key));

		MipConfigServiceImpl configs = bean("mipConfigServiceImpl");
		MipConfig config = configs.getInstance();
		String mail = config.getAdminmailconfig();
		// Saving the unchanged config must pass before the empty value is tried.
		configs.updateMipConfig(config);
		config.setAdminmailconfig("");
		try {
			configs.updateMipConfig(config);
			fail("an empty admin mail config");
		} catch (IllegalArgumentException expected) {
			assertEquals(MipUi.get("miplib_MipConfigServiceImpl_1"), expected.getMessage());
		} finally {
			// Only the object is restored. The check below proves the refused update never reached
			// storage.
			config.setAdminmailconfig(mail);
		}
		assertEquals(mail, configs.getInstance().getAdminmailconfig());
	}

	@Test
	public void enterpriseAndMailConfigsFollowTheirBranch() throws Exception {
		MipEnterpriseConfigServiceImpl configs = bean("mipEnterpriseConfigServiceImpl");
		String branch = "eb" + tag();
		MipEnterpriseConfig c = new MipEnterpriseConfig();
		c.setBranchid(branch);
		c.setSsourl("http://127.0.0.1:1/a");
		// The update and the delete are mirrored in ServerConfig.MipEnterpriseConfigHashMap, which
		// the asserts read directly.
		configs.createMipEnterpriseConfig(c);
		c.setSsourl("http://127.0.0.1:1/b");
		configs.updateMipEnterpriseConfig(c);
		assertEquals("http://127.0.0.1:1/b", ServerConfig.MipEnterpriseConfigHashMap.get(branch).getSsourl());
		assertEquals("http://127.0.0.1:1/b", configs.findMipEnterpriseConfigByBranchID(branch).getSsourl());
		configs.deleteMipEnterpriseConfig(c.getId());
		assertNull(ServerConfig.MipEnterpriseConfigHashMap.get(branch));
		try {
			configs.deleteMipEnterpriseConfig(c.getId());
			fail("deleted twice");
		} catch (IllegalArgumentException expected) {
			assertEquals(MipUi.get("miplib_MipEnterpriseConfigServiceImpl_6"), expected.getMessage());
		}

		MipEnterpriseMailConfigServiceImpl mails = bean("mipEnterpriseMailConfigServiceImpl");
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			MipEnterpriseMailConfig m = new MipEnterpriseMailConfig();
			m.setBranchid(branch);
			// The first config has the branch as its enterprise and the second has "default".
			// findAll(branch, branch) returns both, while the by-branch lookup returns "mail0".
			m.setEnterpriseid(i == 0 ? branch : "default");
			m.setMailconfigname("mail" + i);
			m.setCreatetime(new java.util.Date());
			mails.createMipEnterpriseMailConfig(m);
			ids[i] = m.getId();
		}
		assertEquals(2, mails.findAllMipEnterpriseMailConfig(branch, branch).size());
		assertEquals("mail0", mails.findMipEnterpriseMailConfigByBranchID(branch, branch).getMailconfigname());
		mails.deleteMailconfigs(ids);
		// Once both are deleted, findAll gives null, not an empty list.
		assertNull(mails.findAllMipEnterpriseMailConfig(branch, branch));

		MipAdminMailconfigServiceImpl admin = bean("mipAdminMailconfigServiceImpl");
		MipAdminMailconfig a = new MipAdminMailconfig();
		a.setEnterpriseid(branch);
		a.setEmail("admin@localhost");
		admin.createAdminMailconfig(a);
		assertEquals("admin@localhost", admin.getAdminMailConfig(branch).getEmail());
		admin.deleteAdminMailconfig(branch);
		assertNull(admin.getAdminMailConfig(branch));
	}

	@Test
	public void blackListRulesMatchExactPrefixRangeAndPattern() throws Exception {
		MipBlackWhiteServiceImpl lists = bean("mipBlackWhiteServiceImpl");
		String eid = "bw" + tag();
		// Each rule's checktype is its index: exact number, prefix, "low:high" range, pattern.
		// "+8613900000001" still matches the exact rule, and "13612345678" fits none of the four.
		String[] rules = { "13900000001", "137", "13500000000:13599999999", "18[0-9]{8}9" };
		for (int i = 0; i < rules.length; i++) {
			MipBlackWhite r = new MipBlackWhite();
			r.setEnterpriseid(eid);
			r.setMobile(rules[i]);
			r.setChecktype(i);
			r.setType(MipBlackWhite.TYPE_BLACK);
			r.setServerCode("");
			r.setStatus("1");
			r.setIsdel("0");
			lists.createBlackWhite(r);
		}
		assertTrue(lists.isMobileInBlackList(eid, "+8613900000001"));
		assertTrue(lists.isMobileInBlackList(eid, "13712345678"));
		assertTrue(lists.isMobileInBlackList(eid, "13512345678"));
		assertTrue(lists.isMobileInBlackList(eid, "18012345679"));
		assertFalse(lists.isMobileInBlackList(eid, "13612345678"));
		// Black rules never count as white, whether asked through the service or the manager.
		assertFalse(lists.isMobileInWhiteList(eid, "13900000001"));
		assertFalse(((com.calvolia.mip.dataaccess.datamanager.MipBlackWhiteManager) bean("mipBlackWhiteManager"))
				.isMobileInWhiteList(eid, "13900000001"));

		MipWhiteAndBlackListServiceImpl privacy = bean("mipWhiteAndBlackListServiceImpl");
		// The mode in force is saved so the finally block can put it back.
		int config = privacy.getWhiteListConfig();
		String listed = "1590" + (System.nanoTime() % 10000000L + 10000000L);
		// Listing one number twice and an empty entry stores one row.
		privacy.setWhiteList(new String[] { listed, listed, "" });
		assertEquals(1, ((List<?>) privacy.getWhiteListByQuery(listed, 1, 10).getResult()).size());
		try {
			// Mode 0 gives the listed number privacy and an unlisted one none; mode 1 takes it
			// away from the listed number.
			privacy.setWhiteAndBlackListConfig(0);
			assertTrue(privacy.hasPrivacy(listed));
			assertFalse(privacy.hasPrivacy("15800000000"));
			privacy.setWhiteAndBlackListConfig(1);
			assertFalse(privacy.hasPrivacy(listed));
		} finally {
			privacy.setWhiteAndBlackListConfig(config);
		}
	}

	@Test
	public void keyFilterMatchesAnyKeywordLiterally() throws Exception {
		MipKeyFilterServiceImpl filters = bean("mipKeyFilterServiceImpl");
		MipKeyFilter f = filters.getFilter();
		// The current keywords are saved for the finally block, and the id is reused so setFilter
		// changes the stored row.
		String before = f == null ? null : f.getKeyword();
		MipKeyFilter set = new MipKeyFilter();
		set.setId(f == null ? null : f.getId());
		String word = "k" + tag();
		// Keywords are comma-separated and matched literally: "a.b" does not match "axb", and
		// "(x)" matches the parentheses.
		set.setKeyword("a.b,(x)," + word);
		filters.setFilter(set);
		filters.setFilter(set); // the second time the stored filter is changed
		try {
			assertTrue(filters.filterIt("say " + word));
			assertTrue(filters.filterIt("say a.b now"));
			assertTrue(filters.filterIt("(x)"));
			assertFalse(filters.filterIt("say axb now"));
			// a trailing comma, a question mark, a message of two lines
			set.setKeyword("what?," + word + ",");
			filters.setFilter(set);
			// "?" is literal, and a keyword on the second line of a message still matches.
			assertTrue(filters.filterIt("so what?"));
			assertTrue(filters.filterIt("line one\nsay " + word));
			assertFalse(filters.filterIt("say what"));
		} finally {
			set.setKeyword(before);
			filters.setFilter(set);
		}
	}

	@Test
	public void appsTypesPacketsAndFilesAreRefusedTwiceAndDeletedWithTheirFiles() throws Exception {
		String t = tag(), eid = "ap" + t;
		MipClientAppServiceImpl apps = bean("mipClientAppServiceImpl");
		MipClientApp app = new MipClientApp();
		app.setAppname("App" + t);
		app.setEnterpriseid(eid);
		// A second app with the same name in the same enterprise is refused with a DaoException.
		apps.saveMipClientApp(app);
		MipClientApp again = new MipClientApp();
		again.setAppname("App" + t);
		again.setEnterpriseid(eid);
		try {
			apps.saveMipClientApp(again);
			fail("a second app of one name");
		} catch (com.calvolia.framework.dao.DaoException expected) {
			assertEquals(MipUi.get("miplib_MipClientAppServiceImpl_04"), expected.getMessage());
		}
		apps.delMipClientAppBy(app.getId());
		assertNull(apps.findMipClientAppById(app.getId()));

		MipMobileTypeServiceImpl types = bean("mipMobileTypeServiceImpl");
		MipMobileType type = new MipMobileType();
		type.setMobiletype("Phone" + t);
		type.setEnterpriseid(eid);
		type.setWidth(640);
		// A width without a height is refused.
		try {
			types.createMipMobileType(type);
			fail("no height");
		} catch (IllegalArgumentException expected) {
			assertEquals(MipUi.get("miplib_MipMobileTypeServiceImpl_3"), expected.getMessage());
		}
		type.setHeight(960);
		type.setUa("UA" + t);
		types.createMipMobileType(type);
		// checkmobiletype returns the id of the type with that name.
		assertEquals(type.getId(), types.checkmobiletype("Phone" + t, eid));

		MipPacketServiceImpl packets = bean("mipPacketServiceImpl");
		// The packet's file sits under installdir/packet under its sourcetruename; deleting the
		// packet removes the file.
		File file = new File(ServerConfig.installdir + "/packet/p" + t + ".zip");
		file.getParentFile().mkdirs();
		file.createNewFile();
		MipPacket p = new MipPacket();
		p.setPacketname("pk" + t);
		p.setEnterpriseid(eid);
		p.setSourcetruename(file.getName());
		packets.createMP(p);
		try {
			MipPacket p2 = new MipPacket();
			// Spaces around the name still count as the same name.
			p2.setPacketname(" pk" + t + " ");
			p2.setEnterpriseid(eid);
			packets.createMP(p2);
			fail("the same packet name");
		} catch (IllegalArgumentException expected) {
		}
		packets.delMp(p.getId());
		assertFalse(file.exists());
		assertNull(packets.getMpbyId(p.getId()));

		MipUploadFileServiceImpl uploads = bean("mipUploadFileServiceImpl");
		File part = File.createTempFile("h7c", ".part");
		MipUploadFile u = new MipUploadFile();
		u.setItemid("it" + t);
		u.setFilepath(part.getPath());
		uploads.createUploadFile(u);
		// Deleting the upload removes both its row and the file at filepath.
		uploads.delete(uploads.getByItemid("it" + t));
		assertFalse(part.exists());
		assertNull(uploads.getByItemid("it" + t));

		MipPluginAppServiceImpl plugins = bean("mipPluginAppServiceImpl");
		// No plugin app yet gives null, not an empty list.
		assertNull(plugins.findMipPluginAppByName("mdp", eid));
		MipPluginApp pa = new MipPluginApp();
		pa.setAppcode("code" + t);
		pa.setPluginname("mdp");
		pa.setEnterpriseid(eid);
		plugins.saveMipPluginApp(pa);
		assertEquals(1, plugins.findMipPluginAppByName("mdp", eid).size());
		assertEquals(eid, plugins.getPluginAppByAppcode("code" + t).getEnterpriseid());
	}

	@Test
	public void apsStatisticsCountSentAndOtherMessages() throws Exception {
		MipApsStatisticsServiceImpl aps = bean("mipApsStatisticsServiceImpl");
		MipApsStatistics before = aps.count();
		// Flags 2, 2, 0: the two 2s raise the MT count by 2 and the 0 raises the MO count by 1.
		for (int flag : new int[] { 2, 2, 0 }) {
			MipSmsData sms = new MipSmsData();
			sms.setStateFlag(flag);
			sms.setMobile("13800000000");
			((com.calvolia.framework.dao.BaseHibernateDao<MipSmsData>) bean("mipSmsDataManager")).create(sms);
		}
		MipApsStatistics after = aps.count();
		assertEquals(before.getSmsMtCount() + 2, after.getSmsMtCount());
		assertEquals(before.getSmsMoCount() + 1, after.getSmsMoCount());
	}

	@Test
	public void debugKickClosesTheUsersConnection() throws Exception {
		com.calvolia.mip.socket.MipMainSocketServerLoader loader = bean("mipMainSocketServerLoader");
		// A real loopback socket pair. The accepted side is wrapped in a SocketChannelSession and
		// registered under uid.
		java.nio.channels.ServerSocketChannel server = java.nio.channels.ServerSocketChannel.open();
		server.socket().bind(new java.net.InetSocketAddress("127.0.0.1", 0));
		java.net.Socket client = new java.net.Socket("127.0.0.1", server.socket().getLocalPort());
		// The timeout makes the final read fail instead of hanging if the connection is not
		// closed.
		client.setSoTimeout(10000);
		net.sf.cindy.session.nio.SocketChannelSession session = new net.sf.cindy.session.nio.SocketChannelSession(server.accept());
		String uid = "00000000000000000000000000000u01";
		loader.putSession(uid, session);
		MipDebugServiceImpl debug = bean("mipDebugServiceImpl");
		// An unknown uid leaves the registered session in place.
		debug.takeUserOutofMSCConnection("nobody");
		assertSame(session, loader.getSession(uid));
		debug.takeUserOutofMSCConnection(uid);
		assertNull(loader.getSession(uid));
		// A read of -1 shows the server side of the connection was closed.
		assertTrue(client.getInputStream().read() < 0);
		client.close();
		server.close();
	}
}
