/*
 * Runs SMSender pushes against the started program and reads the stored rows back from
 * mip_message. The reads go through a JdbcTemplate on the program's own dataSource bean. Each test
 * appends System.nanoTime() to its message text, so rows left by earlier runs never match the
 * query.
 */
package com.calvolia.mip.mkey.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.start.WebappStart;

/** SMSender, the push that 009's monitor schedules, handed to serverPushServiceImpl of the started program. */
public class SMSenderTest {

	/** a user of the seeded enterprise who is at work (pushes go only to those) */
	private static final String DEMO = "000000000000000000000000000k2u01";
	private static JdbcTemplate db;

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
		// INSERT IGNORE leaves an existing row in place, so the seed can run on every start. The
		// user is enabled, at work and not online; the sms-push assertion depends on the
		// not-online state.
		db = new JdbcTemplate((DataSource) ServerConfig.beanFacotry.getBean("dataSource"));
		db.update("INSERT IGNORE INTO mip_sysuser (id, username, password, truename, branchid, enterpriseid, usertype, mobile, email,"
				+ " enable, ismipuser, iscontact, isonline, iswork, isdelcert, ismipssluser, need_emn, errorcount, logincount,"
				+ " mscVersion, quota, send, sex, orders_, createtime, modifytime)"
				+ " VALUES (?, 'smspush', '', 'SMS Push', ?, ?, 'CLIENT', '13800000002', '', 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NOW(), NOW())",
				DEMO, "00000000000000000000000000000e01", "00000000000000000000000000000e01");
	}

	private static List<Map<String, Object>> messages(String to, String text) {
		// Matches on recipient and exact content, which the nanoTime suffix makes unique to one
		// push.
		return db.queryForList("select msgfrom, msgtype, appid, pushtype, mscContent from mip_message where msgto=? and content=?", to, text);
	}

	@Test
	public void aPushIsStoredForTheUserAsAnMdpMessage() {
		String text = "k2 two new tasks " + System.nanoTime();
		// run() is called directly on the test thread, not through a started thread, so the query
		// below can read the row straight away.
		new SMSender(DEMO, "mipdemo", "13800000000", text, "?action=sso@mdp&url=todo.do", "http://127.0.0.1/wap/todo").run();
		List<Map<String, Object>> rows = messages(DEMO, text);
		assertEquals(1, rows.size());
		assertEquals("mipmdp", rows.get(0).get("msgfrom"));
		// msgtype is read as a Number because the JDBC driver decides the boxed type of the
		// column.
		assertEquals(8, ((Number) rows.get(0).get("msgtype")).intValue());
		assertEquals("mipdemo", rows.get(0).get("appid"));
		// the MDP plugin's push rules (mdp/plugin.xml) send a user who is not online an SMS
		assertEquals("sms-push", rows.get(0).get("pushtype"));
		// an sso@mdp action becomes redirect(...) for an MSC client
		String msc = (String) rows.get(0).get("mscContent");
		// The content may be stored with the ampersand escaped or raw, so either form is accepted.
		assertTrue(msc, msc.contains("redirect(?action=sso@mdp&amp;url=todo.do)") || msc.contains("redirect(?action=sso@mdp&url=todo.do)"));

		// any other action is passed on as it is
		String text2 = "k2 plain action " + System.nanoTime();
		new SMSender(DEMO, "mipdemo", "13800000000", text2, "open(todo)", "").run();
		String msc2 = (String) messages(DEMO, text2).get(0).get("mscContent");
		// The plain action must appear as given, with no redirect wrapper.
		assertTrue(msc2, msc2.contains("open(todo)") && !msc2.contains("redirect("));
	}

	@Test
	public void aPushToAnUnknownUserIsRefusedAndNotStored() {
		String text = "k2 nobody " + System.nanoTime();
		// This id has no row in mip_sysuser, so the push stores nothing under it.
		new SMSender("00000000000000000000000000000x99", "mipdemo", "", text, "", "").run();
		assertEquals(0, messages("00000000000000000000000000000x99", text).size());
	}
}
