/*
 * Walks one set of number ranges through SectionsAction by DwrCall. Two adjacent ranges of 100
 * numbers are added, an overlapping third is refused, and the first is given to sms. The rules for
 * changing, deleting and releasing a range in use are then checked against the replies. call opens
 * a fresh session for each call, id pulls a range's generated id out of a list reply by its start
 * number, and addUser adds two service-number holders to see which one loses its number when sms
 * releases the range.
 */
package com.calvolia.mip.plugin.sections.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.web.DwrCall;

/**
 * Number ranges through DWR's SectionsAction (the Spring bean its @RemoteProxy names) on the started
 * program: ranges of one length that must not overlap, given to applications, only grown while in use, and, when
 * the "sms" application lets one go, the users' service numbers in it cleared (001's DelSections).
 */
public class SectionsActionTest {

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	private static String call(String method, Object... params) throws Exception {
		// A new MockHttpSession per call, so nothing is carried between calls through the session.
		return DwrCall.call(new MockHttpSession(WebappStart.start()), "SectionsAction", method, params);
	}

	private static String id(String start, String list) {
		// Only ranges of type 7 whose startnum matches exactly are found; the first match's id is
		// returned, and no match fails the test.
		Matcher m = Pattern.compile("id=\"(\\w+)\" type=\"7\" startnum=\"" + start + "\"").matcher(list);
		assertTrue(start + " in " + list, m.find());
		return m.group(1);
	}

	@Test
	public void rangesTheirApplicationsAndTheUsersNumbers() throws Exception {
		// base runs from 1,000,000 to 8,999,000 in steps of 1000 and follows the clock's seconds,
		// so reruns seldom meet leftover ranges. For example, 1234 seconds mod 8000 gives
		// 1,000,000 + 1,234,000 = 2,234,000.
		int base = 1000000 + (int) (System.currentTimeMillis() / 1000 % 8000) * 1000;
		String a1 = "" + base, a2 = "" + (base + 99), b1 = "" + (base + 100), b2 = "" + (base + 199);
		assertTrue(call("addSection", 7, a1, a2).contains("\"1\""));
		assertTrue(call("addSection", 7, b1, b2).contains("\"1\""));
		// base+50 to base+150 overlaps both ranges; the reply names the first conflict, a1-a2.
		String reply = call("addSection", 7, "" + (base + 50), "" + (base + 150));
		assertTrue(reply, reply.contains("与号段:" + a1 + "-" + a2 + "冲突，请确认！"));
		String list = call("getSectionsByPageid", 7, 1);
		String idA = id(a1, list), idB = id(b1, list);

		assertTrue(call("selSections", "sms", new String[] { idA }).contains("\"1\""));
		// Asking for both ranges for another application is refused because sms holds a1-a2. The
		// remaining list still shows B and not A, so the refused call assigned neither range.
		reply = call("selSections", "other", new String[] { idA, idB });
		assertTrue(reply, reply.contains("sms目前正使用号段" + a1 + "-" + a2));
		reply = call("getRemainSectionsByPageid", 7, 1);
		assertTrue(reply.contains(idB) && !reply.contains(idA));
		assertTrue(call("getAppSectionsByPageid", "sms", 1).contains(idA));
		// Raising the start by one would shrink a range in use, and that is refused.
		reply = call("modSection", idA, "" + (base + 1), a2);
		assertTrue(reply, reply.contains("该号段正在被使用，可扩大不可缩小！"));
		// Cast to Object so the array travels as one argument instead of being spread over the
		// varargs.
		reply = call("delSections", (Object) new String[] { idA, idB });
		assertTrue(reply, reply.contains("正在使用，本次批量删除被拒绝！"));

		// users with a service number inside the range lose it when "sms" lets the range go; others keep theirs
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) ServerConfig.beanFacotry.getBean("dataSource"));
		// base+7 lies inside a1-a2; base+107 lies in b1-b2, which sms never held.
		String inside = "" + (base + 7), outside = "" + (base + 107);
		addUser(jdbc, "s1" + base, inside);
		addUser(jdbc, "s2" + base, outside);
		try {
			assertTrue(call("delAppSections", "sms", new String[] { idA }).contains("\"1\""));
			// The cleared service number reads back as an empty string, not null.
			assertEquals("", jdbc.queryForObject("select servicenum from mip_sysuser where id=?", String.class, "s1" + base));
			assertEquals(outside, jdbc.queryForObject("select servicenum from mip_sysuser where id=?", String.class, "s2" + base));
		} finally {
			jdbc.update("delete from mip_sysuser where id in (?,?)", "s1" + base, "s2" + base);
		}
		// Once sms has released A, neither range is in use and both delete together.
		assertTrue(call("delSections", (Object) new String[] { idA, idB }).contains("\"1\""));
		assertFalse(call("getSectionsByPageid", 7, 1).contains(idA));
	}

	/** A copy of the seeded user under another id, a contact with the given service number. */
	private static void addUser(JdbcTemplate jdbc, final String id, final String servicenum) {
		// Runs on one connection because a temporary table exists only in the connection that made
		// it. The copy keeps every column of the seeded user; only id, username, servicenum and
		// iscontact change.
		jdbc.execute(new ConnectionCallback<Object>() {
			public Object doInConnection(Connection c) throws SQLException {
				Statement st = c.createStatement();
				st.execute("create temporary table sections_user as select * from mip_sysuser where id='00000000000000000000000000000u01'");
				PreparedStatement ps = c.prepareStatement("update sections_user set id=?, username=?, servicenum=?, iscontact=1");
				ps.setString(1, id);
				ps.setString(2, id);
				ps.setString(3, servicenum);
				ps.executeUpdate();
				ps.close();
				st.execute("insert into mip_sysuser select * from sections_user");
				st.execute("drop temporary table sections_user");
				st.close();
				return null;
			}
		});
	}
}
