/*
 * Drives the DHMI settings action through DwrCall on a started webapp. Results are checked both in
 * the DWR reply text and directly in dhmi_config, through a JdbcTemplate on the program's own
 * dataSource bean. Each test logs in through admin, which gives an enterprise admin session for
 * loginport "1" and a bare session otherwise. The @After step deletes the mipdemo row, so every
 * test starts with no saved settings for that app.
 */
package com.calvolia.mip.plugin.mdpdhmi.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.web.DwrCall;

/** The DHMI server settings of an app, saved and read through DWR (DHMIConfigAction) on the table dhmi_config. */
public class DhmiConfigActionTest {

	/**
	 * Shared by all tests and built once in start, after WebappStart has created the Spring beans,
	 * so no query can run before start.
	 */
	private static JdbcTemplate db;

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
		db = new JdbcTemplate((DataSource) ServerConfig.beanFacotry.getBean("dataSource"));
	}

	@After
	public void clean() {
		// Without this delete, the first test's saved row would make the second test read saved
		// values instead of the defaults, and its count of 0 would fail.
		db.update("delete from dhmi_config where appid='mipdemo'");
	}

	private static MockHttpSession admin(String loginport) throws Exception {
		if (loginport.equals("1"))
			return DwrCall.enterpriseAdmin();
		// Any loginport other than "1" gets a session carrying only the loginport and an
		// enterprise id; the second test shows that with "0" saveOrUpdate is refused.
		MockHttpSession session = new MockHttpSession(WebappStart.start());
		session.setAttribute("loginport", loginport);
		session.setAttribute("enterpriseid", "00000000000000000000000000000e01");
		return session;
	}

	@Test
	public void anEnterpriseAdminSavesUpdatesAndReadsTheSettingsOfAnApp() throws Exception {
		MockHttpSession session = admin("1");
		assertTrue(DwrCall.call(session, "DHMIConfigAction", "getAppList", false).contains("appid=\"mipdemo\""));
		String saved = DwrCall.call(session, "DHMIConfigAction", "saveOrUpdate", "mipdemo", "http://127.0.0.1:8080/",
				"http://127.0.0.1:81/dhmi", "http://127.0.0.1:81/dhmi", true, false);
		assertTrue(saved, saved.contains("\"1\""));
		// A second save for the same appid must update the row rather than add one: the count
		// below stays 1, and the read returns the second call's URLs with enableMsc2to3 false.
		DwrCall.call(session, "DHMIConfigAction", "saveOrUpdate", "mipdemo", "http://127.0.0.1:8080/", "http://127.0.0.1:82/dhmi",
				"http://127.0.0.1:83/wf", false, false);
		assertEquals(1, db.queryForInt("select count(*) from dhmi_config where appid='mipdemo'"));
		String read = DwrCall.call(session, "DHMIConfigAction", "getDhmiConfig", "mipdemo", false, false);
		assertTrue(read, read.contains("appServerURL=\"http://127.0.0.1:82/dhmi\"") && read.contains("workflowServerURL=\"http://127.0.0.1:83/wf\"")
				&& read.contains("enableMsc2to3=\"false\""));
		// The stored enterpriseid is checked even though no saveOrUpdate argument carries one.
		assertEquals("00000000000000000000000000000e01", db.queryForObject("select enterpriseid from dhmi_config where appid='mipdemo'", String.class));
	}

	@Test
	public void anAppWithoutSettingsShowsTheDefaultsAndOnlyAnEnterpriseAdminSaves() throws Exception {
		String read = DwrCall.call(admin("1"), "DHMIConfigAction", "getDhmiConfig", "mipdemo", false, false);
		assertTrue(read, read.contains("appServerURL=\"http://localhost:81/dhmi\""));
		String saved = DwrCall.call(admin("0"), "DHMIConfigAction", "saveOrUpdate", "mipdemo", "a", "b", "c", true, false);
		// The refusal comes back as a DWR callback whose first two arguments are '0' and whose
		// result is null; the count then confirms that nothing was written.
		assertTrue(saved, saved.contains("_remoteHandleCallback('0','0',null)"));
		assertEquals(0, db.queryForInt("select count(*) from dhmi_config where appid='mipdemo'"));
	}
}
