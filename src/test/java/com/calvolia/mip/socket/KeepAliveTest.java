/*
 * Builds the server side of a loopback connection the way the socket acceptor does, marks it
 * logged in and registers it with the loader. The test then runs the loader's ActiveTimerTask by
 * hand, each time after back-dating the session's lastActivity by 61 seconds. Each such run must
 * write "NOOP 0 0" to the client. The client's own NOOP is echoed and clears timeoutCount. After
 * four unanswered NOOPs, the fifth run closes the connection.
 */
package com.calvolia.mip.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.util.Calendar;

import net.sf.cindy.session.nio.SocketChannelSession;

import org.junit.Test;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.start.WebappStart;

/** The session checker of the socket server sends NOOP to a logged-in client silent for 60 s, and closes it when four went unanswered. */
public class KeepAliveTest {

	@Test
	public void aSilentClientGetsNoopAndIsClosedAfterThreeMore() throws Exception {
		WebappStart.start();
		MipMainSocketServerLoader loader = (MipMainSocketServerLoader) ServerConfig.beanFacotry.getBean("mipMainSocketServerLoader");
		// A listener on a free loopback port, used only to get a connected socket pair.
		ServerSocketChannel server = ServerSocketChannel.open();
		server.socket().bind(new InetSocketAddress("127.0.0.1", 0));
		Socket client = new Socket("127.0.0.1", server.socket().getLocalPort());
		client.setSoTimeout(10000);
		// the server side of the connection as the acceptor makes it
		SocketChannelSession session = new SocketChannelSession(server.accept());
		session.setPacketDecoder(new MSCMessageDecoder());
		session.setPacketEncoder(new MSCMessageEncoder());
		session.setSessionHandler(new MSCNetworkHandle(loader));
		session.start();
		InputStream in = client.getInputStream();
		// Compared byte for byte, with read taking exactly the banner's length.
		String banner = "Digital Heaven MSC/MIP Enterprise Proxy v1.0 ready OK.\r\n";
		assertEquals(banner, read(in, banner.length()));
		// Waits up to 5 seconds (50 x 100 ms) for the handler to set the session's ClientInfo.
		for (int i = 0; i < 50 && session.getAttribute("clientInfo") == null; i++)
			Thread.sleep(100);
		// logged in, as USRCommandNode leaves the session
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
		ci.setUid("00000000000000000000000000000u01");
		ci.setLogin(true);
		// The checker only looks at registered sessions, so without this call it would never send
		// a NOOP.
		loader.putSession(ci.getUid(), session);
		try {
			silentCheck(loader, session);
			// "NOOP 0 0\r\n" is exactly 10 bytes, so read takes one whole NOOP and nothing more.
			assertEquals("NOOP 0 0\r\n", read(in, 10));
			// the client's own NOOP is echoed and clears the count of unanswered NOOPs
			client.getOutputStream().write("NOOP 5 0\r\n".getBytes("utf-8"));
			assertEquals("NOOP 5 0\r\n", read(in, 10));
			Thread.sleep(1000); // the node clears the count after it has delivered the waiting pushes
			assertNull(session.getAttribute("timeoutCount"));
			// Four checks, each answered by a NOOP the client leaves unanswered.
			for (int i = 0; i < 4; i++) {
				silentCheck(loader, session);
				assertEquals("NOOP 0 0\r\n", read(in, 10));
			}
			silentCheck(loader, session);
			// The fifth check closes the connection, so the client's read returns end of stream
			// (-1).
			assertTrue("closed when four NOOPs went unanswered", in.read() < 0);
		} finally {
			// The session is removed from the loader, so other tests do not see a stale one.
			loader.getSessions().remove(ci.getUid());
			client.close();
			server.close();
		}
	}

	/** One run of the session checker with the client silent for over 60 s. */
	private static void silentCheck(MipMainSocketServerLoader loader, SocketChannelSession session) {
		// 61 seconds is just past the 60-second silence limit, so every run treats the client as
		// silent.
		Calendar silentSince = Calendar.getInstance();
		silentSince.add(Calendar.SECOND, -61);
		session.setAttribute("lastActivity", silentSince);
		// An inner task of this loader, run synchronously so that its writes come before the next
		// read.
		loader.new ActiveTimerTask().run();
	}

	private static String read(InputStream in, int length) throws Exception {
		byte[] bytes = new byte[length];
		for (int n = 0; n < length;)
			n += in.read(bytes, n, length - n);
		return new String(bytes, "utf-8");
	}
}
