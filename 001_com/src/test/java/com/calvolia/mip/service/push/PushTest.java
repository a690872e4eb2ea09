package com.calvolia.mip.service.push;

import static com.calvolia.mip.wireless.Gateways.UID;
import static com.calvolia.mip.wireless.Gateways.db;
import static com.calvolia.mip.wireless.Gateways.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.ServerSocketChannel;

import net.sf.cindy.session.nio.SocketChannelSession;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.mip.aps.util.DHAPSUtils;
import com.calvolia.mip.scheduling.ALTPushJob;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.MSCMessageDecoder;
import com.calvolia.mip.socket.MSCMessageEncoder;
import com.calvolia.mip.socket.MSCNetworkHandle;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.socket.interpreter.mscobject.MSCPushObject;
import com.calvolia.mip.wireless.Gateways;

/**
 * P1: pushes to a client on its MSC socket session, the ALTPushJob resends, the client's pushresp. The login itself is refused by the licence hook, so the
 * server side of the client's connection is made logged in as USRCommandNode leaves it.
 */
public class PushTest {

	private static ServerPushServiceImpl push;
	private static MipMainSocketServerLoader loader;
	private static SocketChannelSession session;
	private static Socket client;
	private static InputStream in;

	@BeforeClass
	public static void start() throws Exception {
		Gateways.start();
		push = Gateways.bean("serverPushServiceImpl");
		loader = Gateways.bean("mipMainSocketServerLoader");
		// a client connection, taken by the server side the way the socket server takes one
		ServerSocketChannel server = ServerSocketChannel.open();
		server.socket().bind(new InetSocketAddress("127.0.0.1", 0));
		client = new Socket("127.0.0.1", server.socket().getLocalPort());
		client.setSoTimeout(10000);
		session = new SocketChannelSession(server.accept());
		server.close();
		session.setPacketDecoder(new MSCMessageDecoder());
		session.setPacketEncoder(new MSCMessageEncoder());
		session.setSessionHandler(new MSCNetworkHandle(loader));
		session.start();
		in = client.getInputStream();
		readUntil("ready OK.");
		// the server sets the session's ClientInfo right after the banner
		while (session.getAttribute("clientInfo") == null)
			Thread.sleep(10);
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
		ci.setUid(UID);
		ci.setUsername("demo");
		ci.setLogin(true);
		ci.getAttributes().put("outputType", "MSC");
	}

	@Before
	public void online() {
		loader.putSession(UID, session);
	}

	@AfterClass
	public static void stop() throws Exception {
		loader.getSessions().remove(UID);
		client.close();
	}

	private static String ipPush(String text) {
		MSCPushObject p = new MSCPushObject(0, 1, null, null);
		p.set_msg(text);
		return push.submitPushContent(UID, p);
	}

	@Test
	public void anIpPushReachesTheClientIsResentAndEndsWithItsAnswer() throws Exception {
		String id = ipPush("Meeting at 3");
		assertNotNull(id);
		readUntil("?action=pushresp&id=" + id);
		assertEquals(1, DHAPSUtils.pushMap.get(id).getPushCount());

		new ALTPushJob().execute(null);
		readUntil("?action=pushresp&id=" + id);
		assertEquals(2, DHAPSUtils.pushMap.get(id).getPushCount());

		push.pushResp(id);
		assertFalse(DHAPSUtils.pushMap.containsKey(id));
		assertEquals(Boolean.TRUE, row("select isread from mip_message where id=?", id).get("isread"));
		assertNotNull(row("select completetime from mip_message where id=?", id).get("completetime"));
	}

	@Test
	public void aPushNeverAnsweredDropsTheClientAfterThreeTries() throws Exception {
		String id = ipPush("Unanswered");
		readUntil(id);
		for (int i = 0; i < 3; i++)
			new ALTPushJob().execute(null);
		assertNull("the session is dropped", loader.getSession(UID));
		assertFalse(DHAPSUtils.pushMap.containsKey(id));
	}

	@Test
	public void aUserNotAtWorkGetsNoPush() throws Exception {
		db.update("update mip_sysuser set iswork=0 where id=?", UID);
		try {
			assertNull(ipPush("Not for you"));
		} finally {
			db.update("update mip_sysuser set iswork=1 where id=?", UID);
		}
	}

	private static String readUntil(String end) throws Exception {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!new String(got.toByteArray(), "utf-8").contains(end)) {
			int n;
			try {
				n = in.read(buf);
			} catch (SocketTimeoutException e) {
				throw new AssertionError("no \"" + end + "\" in: " + new String(got.toByteArray(), "utf-8"));
			}
			if (n < 0)
				throw new AssertionError("closed before \"" + end + "\"");
			got.write(buf, 0, n);
		}
		return new String(got.toByteArray(), "utf-8");
	}
}
