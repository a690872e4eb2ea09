/*
 * Exercises the MSC socket side two ways. The first test connects over TCP to the configured port,
 * reads the banner, sends a USR frame and reads up to the server's refusal. The second builds a
 * logged-in user's server-side session by hand, registers it with the loader, creates the user's
 * tmp upload folder and then calls the handler's sessionClosed to check every piece of cleanup.
 */
package com.calvolia.mip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.calvolia.mip.start.WebappStart.readUntil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import net.sf.cindy.session.nio.SocketChannelSession;

import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.MSCNetworkHandle;
import com.calvolia.mip.socket.MipMainSocketServerLoader;

/** An MSC client on the socket port of the seed: banner, USR login frame and the server's answer, disconnect. */
public class SocketSessionTest {

	/**
	 * The server sends this line, ended by CRLF, first on every new connection.
	 */
	private static final String BANNER = "Digital Heaven MSC/MIP Enterprise Proxy v1.0 ready OK.";
	/** The seeded user (WEB-INF/seed.sql). */
	private static final String UID = "00000000000000000000000000000u01";

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void aClientGetsTheBannerAndTheAnswerToItsLogin() throws Exception {
		Socket socket = new Socket("127.0.0.1", ServerConfig.socketConfig.getMipserverport());
		try {
			// A 15-second read timeout makes a silent server fail the test instead of hanging it.
			socket.setSoTimeout(15000);
			InputStream in = socket.getInputStream();
			assertEquals(BANNER + "\r\n", readUntil(in, "\r\n"));

			// values: enterprisecode, username, password, appid of the seed
			String values = "demo" + "demo" + "demo123" + "mipdemo";
			// The frame is the command, the sequence number 1, a header giving each field's byte
			// length, the total length and CRLF, then the values joined with no separators. Here
			// 4+4+7+7 makes 22, so the first line ends in " 22". The values are ASCII, so
			// character and byte counts agree.
			String frame = "USR 1 enterprisecode=4&username=4&password=7&appid=7 " + values.length() + "\r\n" + values;
			OutputStream out = socket.getOutputStream();
			out.write(frame.getBytes("utf-8"));
			out.flush();
			// The licence stand-in refuses the server's signature, so the server answers the USR with that refusal.
			String answer = readUntil(in, "该服务器签名信息不匹配，请联系管理员");
			// The answer echoes the command and the same sequence number 1.
			assertTrue(answer, answer.startsWith("USR 1 "));
		} finally {
			socket.close();
		}
	}

	@Test
	public void aClosedSessionOfALoggedInUserIsCleanedUp() throws Exception {
		MipMainSocketServerLoader loader = (MipMainSocketServerLoader) ServerConfig.beanFacotry.getBean("mipMainSocketServerLoader");
		MipSysuserServiceImpl users = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		MipSysuser user = users.findMipSysuserByID(UID);
		user.setIsonline(true);
		// The online flag is set in storage first, so the test can see sessionClosed clear it.
		users.updateMipSysuserDirect(user);
		// the server side of a logged-in user's session, as USRCommandNode leaves it
		SocketChannelSession session = new SocketChannelSession();
		ClientInfo ci = new ClientInfo();
		ci.setUid(UID);
		ci.setUsername("demo");
		ci.setLogin(true);
		// The handler finds the session's user under the "clientInfo" attribute.
		session.setAttribute("clientInfo", ci);
		MSCNetworkHandle handle = new MSCNetworkHandle(loader);
		session.setSessionHandler(handle);
		loader.putSession(UID, session);
		File tmp = new File(ServerConfig.installdir, "tmp" + File.separator + UID);
		// mkdirs returns false if the folder already exists, so a folder left over from an earlier
		// run fails here.
		assertTrue(new File(tmp, "upload").mkdirs());

		// The close is invoked directly on the handler, and no real channel is ever opened.
		handle.sessionClosed(session);

		assertNull(loader.getSession(UID));
		assertFalse(users.findMipSysuserByID(UID).isIsonline());
		assertFalse(ci.isLogin());
		assertFalse("the user's temporary folder is deleted", tmp.exists());
	}
}
