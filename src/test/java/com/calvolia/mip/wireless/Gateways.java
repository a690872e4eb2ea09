/*
 * Gives the gateway tests their shared setup. start runs the webapp start, builds a JdbcTemplate
 * on the program's dataSource bean in the static db, and marks the seeded user as at work. The
 * constants name the seeded enterprise, user and mobile, row reads one record through db, and
 * await polls a condition because gateway answers arrive on other threads. db is null until start
 * has run, so row and the tests' direct updates need start first.
 */
package com.calvolia.mip.wireless;

import java.util.Map;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.config.wireless.SMS_HWCMPP2;
import com.calvolia.mip.service.impl.CommunicationAbilityServiceImpl;
import com.calvolia.mip.start.WebappStart;

/** What the gateway tests share: the started program, the seeded enterprise and user, the database. */
public final class Gateways {

	public static final String ENT = "00000000000000000000000000000e01";
	public static final String UID = "00000000000000000000000000000u01";
	/** the seeded user's mobile (a China Mobile number) */
	public static final String MOBILE = "13800000000";

	public static JdbcTemplate db;

	private Gateways() {
	}

	/** Starts the program; the seeded user is put at work, as pushes go only to users at work. */
	public static void start() throws Exception {
		WebappStart.start();
		db = new JdbcTemplate((DataSource) ServerConfig.beanFacotry.getBean("dataSource"));
		// Runs on every call to start, even when the webapp was already started, so each test
		// class sets iswork again.
		db.update("update mip_sysuser set iswork=1 where id=?", UID);
	}

	@SuppressWarnings("unchecked")
	public static <T> T bean(String id) {
		// Same unchecked cast as WebappStart.bean; it needs the program to have been started.
		return (T) ServerConfig.beanFacotry.getBean(id);
	}

	/** The enterprise's China Mobile CMPP2 gateway (stand-in on this machine), saved and started as the console does. */
	public static void startCmpp2() throws Exception {
		SMS_HWCMPP2 c = new SMS_HWCMPP2();
		c.setOperators(0);
		c.setEnterpriseid(ENT);
		c.setEnable(true);
		c.setBaseNumber("10657");
		c.setSPId("901234");
		c.setSPPasswd("secret");
		c.setInfoXServerAddr("127.0.0.1");
		// The gateway is set to connect to port 7890 on this machine, so a test that uses it needs
		// a server listening there.
		c.setInfoXServerPort("7890");
		c.setServiceId("MIP");
		c.setRetryCount(1);
		((CommunicationAbilityServiceImpl) bean("communicationAbilityServiceImpl")).saveAndStartSms(c);
	}

	public static Map<String, Object> row(String sql, Object... args) {
		// queryForMap throws unless the query returns exactly one row.
		return db.queryForMap(sql, args);
	}

	/** Waits up to 10 s for the gateway's asynchronous answers to reach the stores. */
	public static void await(String what, Callable<Boolean> done) throws Exception {
		// Checks done, then sleeps 100 ms, until done returns true or a failed check finds the 10
		// s deadline past; an exception from done ends the wait at once.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for: " + what);
			Thread.sleep(100);
		}
	}
}
