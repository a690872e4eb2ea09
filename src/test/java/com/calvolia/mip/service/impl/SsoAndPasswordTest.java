/*
 * Starts the web application and, beside it, an HTTP server on a free loopback port that plays the
 * enterprise's SSO server, then points the h7sso enterprise's config at that server. The SSO
 * service's verify, list and find-deleted calls therefore go over real HTTP to the stub. The stub
 * reads the posted XML: a request without /msc/data is treated as a list request, and one with it
 * as a verification. The branch and config are created only when absent, but the URL is rewritten
 * on every run because the port changes. The second test changes a client user's password with the
 * OA sync flag on, and restores the flag afterwards.
 */
package com.calvolia.mip.service.impl;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.exception.IllegalOldPasswordException;
import com.calvolia.mip.service.exception.SSOException;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.util.Constants;
import com.sun.net.httpserver.HttpServer;

/** SSO against an SSO server on this machine (the enterprise's ssourl), and changePassword. */
public class SsoAndPasswordTest {

	/**
	 * Shared by both tests. It is bound before them in start and stopped after them in stop.
	 */
	static HttpServer sso;

	@BeforeClass
	public static void start() throws Exception {
		// The application is started before any bean is taken from ServerConfig.beanFacotry below.
		WebappStart.start();
		// the SSO server: users alice/alice123 and bob/bob123
		sso = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sso.createContext("/sso", ex -> {
			String reply;
			try {
				// The body is decoded as UTF-8 and parsed with dom4j. A parse failure goes to the
				// catch and is answered with respno 2 and the exception text.
				Document req = DocumentHelper.parseText(new String(ex.getRequestBody().readAllBytes(), "utf-8"));
				// valueOf gives an empty string for a missing node, so a list request reaches here
				// with empty user and pass.
				String user = req.valueOf("/msc/data/username"), pass = req.valueOf("/msc/data/passwd");
				// A request with no data element is a list request. It is answered with both users
				// in a fixed order, and the test relies on that order by reading the second row as
				// bob's.
				if (req.selectSingleNode("/msc/data") == null)
					reply = "<respheader><respno>0</respno></respheader><data><u><username>alice</username><userid>s-alice</userid></u><u><username>bob</username><userid>s-bob</userid></u></data>";
				else if ((user + "123").equals(pass) && ("alice".equals(user) || "bob".equals(user)))
					reply = "<respheader><respno>0</respno></respheader><data><userid>s-" + user + "</userid><status>0</status></data>";
				else
					reply = "<respheader><respno>1</respno><respmsg>wrong password</respmsg></respheader>";
			} catch (Exception e) {
				reply = "<respheader><respno>2</respno><respmsg>" + e + "</respmsg></respheader>";
			}
			// Every reply, failures included, goes out with HTTP 200 inside an msc element of type
			// SSO. The outcome is carried only by respno.
			byte[] body = ("<msc type='SSO'>" + reply + "</msc>").getBytes("utf-8");
			// The length is given before writing, so the body is sent with a fixed Content-Length.
			// close then ends the exchange.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		sso.start();
		MipBranchServiceImpl branches = (MipBranchServiceImpl) ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
		MipEnterpriseConfigServiceImpl configs = (MipEnterpriseConfigServiceImpl) ServerConfig.beanFacotry.getBean("mipEnterpriseConfigServiceImpl");
		// This is null when no branch has that enterprise code. In that case the branch is created
		// once, and later runs reuse it.
		MipBranch e = branches.findMipBranchsByEnterpriseCodeOrderByOrders("h7sso");
		if (e == null) {
			e = new MipBranch();
			e.setBranchname("H7SSO");
			e.setEnterprisecode("h7sso");
			e.setLogincode("h7sso");
			e.setEnable(true);
			branches.createBranch(e);
		}
		// The config is keyed by the branch id. A missing config is created empty and then filled
		// in below.
		MipEnterpriseConfig config = configs.findMipEnterpriseConfigByBranchID(e.getId());
		if (config == null) {
			config = new MipEnterpriseConfig();
			config.setBranchid(e.getId());
			configs.createMipEnterpriseConfig(config);
		}
		config.setSsotype("dhmi");
		// The stub's port is chosen by the OS on each run, so the stored URL must be updated every
		// time or verification would reach a dead port.
		config.setSsourl("http://127.0.0.1:" + sso.getAddress().getPort() + "/sso");
		configs.updateMipEnterpriseConfig(config);
	}

	@AfterClass
	public static void stop() {
		// A delay of 0 stops the stub at once, without waiting for open exchanges.
		sso.stop(0);
	}

	@Test
	public void usersAreVerifiedAndListedByTheEnterprisesSsoServer() throws Exception {
		SSOActionServiceImpl service = (SSOActionServiceImpl) ServerConfig.beanFacotry.getBean("ssoActionServiceImpl");
		// The userid comes from the stub's verify reply, which is "s-" followed by the user name.
		assertEquals("s-alice", service.ssoVerifyUser("alice", "alice123", "h7sso", "", "3.0").getUserid());
		assertEquals("s-bob", service.ssoVerifyUser("bob", "bob123", "h7sso", "", "3.0").getUserid());
		try {
			service.ssoVerifyUser("alice", "bob123", "h7sso", "", "3.0");
			fail("a wrong password");
		} catch (SSOException expected) {
			// The respmsg of a respno-1 reply becomes the SSOException's message.
			assertEquals("wrong password", expected.getMessage());
		}
		// Each row is a pair of user name and user id, in the order the stub listed them.
		List<String[]> users = service.ssoReqUserList("h7sso", "", "3.0");
		assertEquals(2, users.size());
		assertArrayEquals(new String[] { "bob", "s-bob" }, users.get(1));

		// a local SSO user whom the server no longer lists is to be deleted, the listed ones are not
		MipSysuserServiceImpl locals = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		// A base-36 nanoTime tag makes the user names unique, because users created by earlier
		// runs stay in the database.
		String t = Long.toString(System.nanoTime(), 36);
		// The mobile number is also made unique from the tag's hash. The hash may be negative,
		// which gives a value such as "1360-12345".
		MipSysuser carol = UsersTest.user(locals, "carol" + t, "1360" + t.hashCode());
		String h7sso = ((MipBranchServiceImpl) ServerConfig.beanFacotry.getBean("mipBranchServiceImpl")).findMipBranchsByEnterpriseCodeOrderByOrders("h7sso").getId();
		carol.setEnterpriseid(h7sso);
		carol.setBranchid(h7sso);
		// The stub never lists this ssoid, so the user must appear among the local SSO users to be
		// deleted.
		carol.setSsoid("s-carol" + t);
		locals.updateMipSysuserDirect(carol);
		// Compares the local SSO users of the h7sso enterprise against the list the SSO server
		// returns.
		List<String[]> gone = service.findDeleteSSOUserList("h7sso", "", "3.0");
		for (String[] u : gone)
			assertFalse(u[0], "alice".equals(u[0]) || "bob".equals(u[0]));
		assertTrue(gone.stream().anyMatch(u -> carol.getUsername().equals(u[0]) && carol.getSsoid().equals(u[1])));
	}

	@Test
	public void changePasswordStoresTheNewPasswordWhenSyncFromOaIsOn() throws Exception {
		MipSysuserServiceImpl users = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		String t = Long.toString(System.nanoTime(), 36);
		MipSysuser u = UsersTest.user(users, "cp" + t, "1370" + t.hashCode());
		u.setIscontact(1); // a client user, as changePassword looks them up
		users.updateMipSysuserDirect(u);
		// The two-argument resetPassword sets a password without asking for the old one, which
		// gives the test a known starting password.
		users.resetPassword(u.getId(), "old-pass");
		// queries of the users under the HQL alias "user" (a function name of the MySQL dialect)
		assertEquals(u.getTruename(), users.getMipSysuserTruenameByUserId(u.getId()));
		// A window of one hour on each side of now, so the user just created falls inside it.
		java.util.Calendar from = java.util.Calendar.getInstance(), to = java.util.Calendar.getInstance();
		from.add(java.util.Calendar.HOUR, -1);
		to.add(java.util.Calendar.HOUR, 1);
		assertEquals(u.getId(), users.findSysUserByTime(u.getId(), from, to).getId());
		try {
			// A user name that matches no user is rejected with IllegalArgumentException.
			users.changePassword("nobody" + t, "", "x");
			fail("no such user");
		} catch (IllegalArgumentException expected) {
		}
		// UPDATE_OAPWD2EMA is a static flag shared by the whole JVM. It is saved here and restored
		// in finally, so other tests see its prior value even when the assert fails.
		boolean sync = Constants.UPDATE_OAPWD2EMA;
		try {
			Constants.UPDATE_OAPWD2EMA = true;
			// changePassword returns the user with the given mobile number set.
			assertEquals("13900001111", users.changePassword("cp" + t, "13900001111", "new-pass").getMobile());
		} finally {
			Constants.UPDATE_OAPWD2EMA = sync;
		}
		// The three-argument resetPassword checks the current password. Its success with
		// "new-pass" proves that changePassword stored the new password.
		users.resetPassword(u.getId(), "new-pass", "third-pass");
		try {
			// The password set before changePassword must no longer be accepted.
			users.resetPassword(u.getId(), "old-pass", "x");
			fail("old-pass is gone");
		} catch (IllegalOldPasswordException expected) {
		}
	}
}
