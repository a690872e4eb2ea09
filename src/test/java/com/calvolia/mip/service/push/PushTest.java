/*
 * Starts the gateway test environment and seeds, with plain SQL, a second user who is never
 * connected. It then opens a demo client whose server-side session is built like an accepted
 * socket connection and marked logged in. Pushes are submitted through ServerPushServiceImpl. A
 * push to a connected user is written to the session and kept in DHAPSUtils.pushMap for ALTPushJob
 * to resend, until its pushresp arrives. A push to a user without a session stays in mip_message
 * and is handed over on that user's NOOP. Before each test the demo session is registered again,
 * because one test has it dropped. One test also moves the JVM's default time zone and restores
 * it.
 */
package com.calvolia.mip.service.push;

import static com.calvolia.mip.wireless.Gateways.UID;
import static com.calvolia.mip.wireless.Gateways.db;
import static com.calvolia.mip.wireless.Gateways.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import net.sf.cindy.session.nio.SocketChannelSession;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.calvolia.mip.aps.util.DHAPSUtils;
import com.calvolia.mip.scheduling.ALTPushJob;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.MSCMessageDecoder;
import com.calvolia.mip.socket.MSCMessageEncoder;
import com.calvolia.mip.socket.MSCNetworkHandle;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.socket.interpreter.mscobject.MSCPushObject;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.wireless.Gateways;

/**
 * Pushes to a client on its MSC socket session, the ALTPushJob resends, the client's pushresp, and the pushes kept
 * for a user who was away, handed to him by pushRemains when his client's NOOP comes in. The login itself is refused
 * by the licence hook, so the server side of a client's connection is made logged in as USRCommandNode leaves it.
 */
public class PushTest {

	/** a second user of the enterprise (MSC 2 client), away when pushed to: the ALTPushJob has nothing of his */
	static final String AWAY = "0000000000000000000000000000pu02";

	/**
	 * These are shared by all tests and set once in start. Client reads loader, so loader must be
	 * set before any Client is built.
	 */
	private static ServerPushServiceImpl push;
	private static MipMainSocketServerLoader loader;
	private static Client demo;

	/** A client connection, taken by the server side the way the socket server takes one, logged in with the app mipdemo. */
	static class Client {
		/**
		 * The key under which the session is registered, and the key that close removes.
		 */
		final String uid;
		final SocketChannelSession session;
		final Socket socket;
		final InputStream in;

		Client(String uid, String username) throws Exception {
			this.uid = uid;
			// A listener on a free loopback port is used only to get a connected socket pair. It
			// is closed right after accept.
			ServerSocketChannel server = ServerSocketChannel.open();
			server.socket().bind(new InetSocketAddress("127.0.0.1", 0));
			socket = new Socket("127.0.0.1", server.socket().getLocalPort());
			socket.setSoTimeout(10000);
			session = new SocketChannelSession(server.accept());
			server.close();
			// The same decoder, encoder and handler the socket server puts on an accepted session.
			// With them, the server side runs its usual code.
			session.setPacketDecoder(new MSCMessageDecoder());
			session.setPacketEncoder(new MSCMessageEncoder());
			session.setSessionHandler(new MSCNetworkHandle(loader));
			session.start();
			in = socket.getInputStream();
			// The banner is read before ClientInfo is touched.
			readUntil("ready OK.");
			// the server sets the session's ClientInfo right after the banner
			while (session.getAttribute("clientInfo") == null)
				Thread.sleep(10);
			ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
			// These fields make the server treat the session as that user's logged-in client,
			// using app mipdemo and MSC output.
			ci.setUid(uid);
			ci.setUsername(username);
			ci.setLogin(true);
			ci.setAppid("mipdemo");
			ci.getAttributes().put("outputType", "MSC");
		}

		void send(String line) throws Exception {
			// The bytes are written as given, with no framing, so the caller includes the CRLF.
			socket.getOutputStream().write(line.getBytes("utf-8"));
		}

		String readUntil(String end) throws Exception {
			return WebappStart.readUntil(in, end);
		}

		void close() throws Exception {
			// Without the registered session, later pushes treat the user as away.
			loader.getSessions().remove(uid);
			socket.close();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		Gateways.start();
		push = Gateways.bean("serverPushServiceImpl");
		loader = Gateways.bean("mipMainSocketServerLoader");
		// INSERT IGNORE lets repeated runs keep the existing row. The values make the user
		// enabled, a contact, at work (iswork 1), offline (isonline 0), and mscVersion 2.
		db.update("INSERT IGNORE INTO mip_sysuser (id, username, password, truename, branchid, enterpriseid, usertype, mobile, enable,"
				+ " ismipuser, iscontact, isonline, iswork, isdelcert, ismipssluser, need_emn, errorcount, logincount, mscVersion, quota,"
				+ " send, sex, orders_) VALUES (?, 'away', 'x', 'Away User', ?, ?, 'CLIENT', '13800000002', 1, 1, 1, 0, 1, 0, 0, 0, 0, 0,"
				+ " 2, 0, 0, 0, 0)", AWAY, Gateways.ENT, Gateways.ENT);
		// The demo client is built only after loader is set, because its constructor reads it.
		demo = new Client(UID, "demo");
	}

	@Before
	public void online() {
		// Registered again before each test, because the three-tries test leaves the demo session
		// dropped.
		loader.putSession(UID, demo.session);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Removes the session from the loader and closes the socket.
		demo.close();
	}

	/** an ip-push as the plugins make theirs: the text given as the message */
	private static String ipPush(String uid, String text) {
		// set_msg puts the text into the message field the client reads.
		MSCPushObject p = new MSCPushObject(17, 1, "", text);
		p.set_msg(text);
		// Returns the stored message's id, or null when no push is made, as happens for a user not
		// at work.
		return push.submitPushContent(uid, p);
	}

	@Test
	public void anIpPushReachesTheClientWithItsTextIsResentAndEndsWithItsAnswer() throws Exception {
		String id = ipPush(UID, "Meeting at 3");
		assertNotNull(id);
		// The pushed frame carries a pushresp link with the message id, which the client uses to
		// answer.
		assertTrue(demo.readUntil(">Meeting at 3</msg>").contains("?action=pushresp&id=" + id));
		// The first send counts as one.
		assertEquals(1, DHAPSUtils.pushMap.get(id).getPushCount());

		// One run of the resend job, with no job context. It sends the unanswered push again,
		// which raises the count to 2.
		new ALTPushJob().execute(null);
		assertTrue(demo.readUntil(">Meeting at 3</msg>").contains("?action=pushresp&id=" + id));
		assertEquals(2, DHAPSUtils.pushMap.get(id).getPushCount());

		// The answer removes the push from pushMap and marks the stored message read, with a
		// completion time.
		push.pushResp(id);
		assertFalse(DHAPSUtils.pushMap.containsKey(id));
		assertEquals(Boolean.TRUE, row("select isread from mip_message where id=?", id).get("isread"));
		assertNotNull(row("select completetime from mip_message where id=?", id).get("completetime"));
	}

	@Test
	public void aPushNeverAnsweredDropsTheClientAfterThreeTries() throws Exception {
		String id = ipPush(UID, "Unanswered");
		// Consumes the first send, so that the job runs that follow start from an empty stream.
		demo.readUntil(id);
		// Three job runs with no pushresp in between.
		for (int i = 0; i < 3; i++)
			new ALTPushJob().execute(null);
		assertNull("the session is dropped", loader.getSession(UID));
		assertFalse(DHAPSUtils.pushMap.containsKey(id));
	}

	@Test
	public void aPushKeptWhileTheUserWasAwayReachesHimOnHisNoopAndNotAgainOnceAnswered() throws Exception {
		// Clears earlier messages to this user, so only the new push can be delivered on the NOOP.
		db.update("delete from mip_message where msgto=?", AWAY);
		String id = ipPush(AWAY, "While you were away");
		assertNotNull("kept for later", id);
		// The user has no session, so the push is not in pushMap and ALTPushJob never resends it.
		assertFalse("not one for the ALT resends", DHAPSUtils.pushMap.containsKey(id));
		Client away = new Client(AWAY, "away");
		try {
			// The client's NOOP is echoed, and the kept push follows it, so both show up in one
			// read.
			away.send("NOOP 7 0\r\n");
			String got = away.readUntil(">While you were away</msg>");
			assertTrue(got, got.contains("NOOP 7 0") && got.contains("?action=pushresp&id=" + id));
			push.pushResp(id);
			// Two NOOPs are sent. Reading up to the second echo covers any delivery triggered by
			// the first, and the answered push must not be among them.
			away.send("NOOP 8 0\r\n");
			away.send("NOOP 9 0\r\n");
			assertFalse(away.readUntil("NOOP 9 0").contains("While you were away"));
		} finally {
			away.close();
		}
	}

	/** a plugin's push (msgtype 8) as the DHMI server posts one to /dhmi/push.do; gives the stored message's id */
	private static String dhmiPush(String username, String title) throws Exception {
		// The mock request runs on the servlet context that WebappStart.start() returns.
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", "/dhmi/push.do");
		request.setContent(("<dhmi><username>" + username + "</username><userid>x</userid><title>" + title
				+ "</title><nextaction>?action=queryTodo@mdpdhmi</nextaction><appid>mipdemo</appid></dhmi>").getBytes("utf-8"));
		WebappStart.servletAt("/dhmi/push.do").service(request, new MockHttpServletResponse());
		// The row is found by content. Callers put nanoTime in the title, so the content is
		// unique.
		return (String) row("select id from mip_message where content=?", title).get("id");
	}

	@Test
	public void aPluginPushReachesAnOnlineUserAsAnAltAndWaitsForAnAwayUsersNoop() throws Exception {
		// plugin pushes go out on weekdays from 8:00 to 18:00 only: the program's clock is set to a Wednesday noon
		TimeZone zone = TimeZone.getDefault();
		// DAY_OF_WEEK is set within the current week, and the minutes and seconds of now are kept,
		// so the target is Wednesday at 12:mm, inside the 8-18 window.
		Calendar noon = Calendar.getInstance(zone);
		noon.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		// The new zone's offset is the old offset at the target plus the time from now to the
		// target. For example, at Monday 09:00 the difference is 51 h, so the clock reads
		// Wednesday 12:00. A week's worth of milliseconds is about 6.0e8, which still fits the int
		// cast.
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(noon.getTimeInMillis()) + (int) (noon.getTimeInMillis() - System.currentTimeMillis()), "noon"));
		try {
			// nanoTime makes the title unique, because dhmiPush finds the row by content.
			String title = "Two new tasks " + System.nanoTime();
			String id = dhmiPush("demo", title);
			assertTrue(demo.readUntil(">" + title + "</msg>").contains("?action=pushresp&id=" + id));
			push.pushResp(id);

			db.update("delete from mip_message where msgto=?", AWAY);
			title = "Tasks while away " + System.nanoTime();
			final String awayId = dhmiPush("away", title);
			// he is sent an SMS; the push waits for its client once the SMS is done with (its report, or no gateway)
			Gateways.await("the push kept", new Callable<Boolean>() {
				public Boolean call() {
					return Boolean.TRUE.equals(row("select isremind from mip_message where id=?", awayId).get("isremind"));
				}
			});
			Client away = new Client(AWAY, "away");
			try {
				away.send("NOOP 7 0\r\n");
				// The first NOOP of the newly connected client brings the kept plugin push with
				// its pushresp link.
				assertTrue(away.readUntil(">" + title + "</msg>").contains("?action=pushresp&id=" + awayId));
			} finally {
				away.close();
			}
		} finally {
			// The default zone is JVM-wide, so it is restored in finally even when an assert
			// fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aUserNotAtWorkGetsNoPush() throws Exception {
		// While the user is not at work, submitPushContent returns null. iswork is set back to 1
		// in finally for the other tests.
		db.update("update mip_sysuser set iswork=0 where id=?", UID);
		try {
			assertNull(ipPush(UID, "Not for you"));
		} finally {
			db.update("update mip_sysuser set iswork=1 where id=?", UID);
		}
	}
}
