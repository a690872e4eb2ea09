/*
 * Tests the mdp socket actions on the started program. One test runs MdpCommandNode.execute() for
 * a logged-in client and sees it refused at the edition check, both in v2 and with serverMode
 * switched to v1. The other tests use behindTheCheck, which builds an MdpxCommandNode, sets by
 * hand the state execute() would set, calls one private action method by reflection and returns
 * the replies it sent. The account test first removes the user's stored rows, because the service
 * persists them across runs.
 */
package com.calvolia.mip.plugin.mdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.sf.cindy.session.nio.SocketChannelSession;

import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;
import com.calvolia.mip.plugin.mdp.service.impl.MdpExtentionServiceImpl;
import com.calvolia.mip.plugin.mdp.socket.MdpCommandNode;
import com.calvolia.mip.plugin.mdpx.socket.MdpxCommandNode;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.start.WebappStart.Replies;

/**
 * The socket actions of the "mdp" prefix (v2, MdpxCommandNode): every one of a logged-in client ends at the
 * node's edition check; the OA accounts and the cache run from behind it.
 */
public class MdpActionsTest {

	/**
	 * The uid under which the account rows are stored, looked up and cleaned.
	 */
	static final String UID = "00000000000000000000000000000u01";

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	/**
	 * Each call builds a new, logged-in client, so changes made by one test never reach another.
	 */
	static ClientInfo client() {
		ClientInfo ci = new ClientInfo();
		ci.setUid(UID);
		ci.setUsername("demo");
		ci.setAppid("mipdemo");
		ci.setEnterpriseCode("demo");
		ci.setLogin(true);
		return ci;
	}

	/**
	 * Every package carries the QRY command, followed by the given name/value pairs; params must
	 * have an even length, or the pair loop reads past the end of the array.
	 */
	static DataPackage dp(String... params) {
		DataPackage dp = new DataPackage();
		DataPackage.PutContent(dp.getContent(), "_MSC_CMD_", "QRY");
		for (int i = 0; i < params.length; i += 2)
			DataPackage.PutContent(dp.getContent(), params[i], params[i + 1]);
		return dp;
	}

	/** Runs one method of the v2 node from behind execute()'s edition check, as execute() sets the node up. */
	static Replies behindTheCheck(String method, ClientInfo ci, String... params) throws Exception {
		// The session holds the client as execute() expects, while the private ci field and
		// currentMdpConfigPath are set directly because the edition check inside execute() is
		// never passed.
		SocketChannelSession session = new SocketChannelSession();
		session.setAttribute("clientInfo", ci);
		Replies replies = new Replies();
		MdpxCommandNode node = new MdpxCommandNode(dp(params), replies, session);
		Field f = MdpxCommandNode.class.getDeclaredField("ci");
		f.setAccessible(true);
		f.set(node, ci);
		node.currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "mdp";
		// Looks up a method with no parameters, so only the node's no-argument private actions can
		// be named.
		Method m = MdpxCommandNode.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(node);
		return replies;
	}

	@Test
	public void everyActionOfALoggedInClientEndsAtTheEditionCheck() throws Exception {
		// every v2 action meets the same check before the node picks the action
		SocketChannelSession v2 = new SocketChannelSession();
		v2.setAttribute("clientInfo", client());
		Replies refused = new Replies();
		new MdpCommandNode(dp("action", "bs-transfer@mdp", "url", "http://127.0.0.1:8080/mdp/demo/news.html"), refused, v2).execute();
		// The refused action gets exactly one reply, which holds the refusal text.
		assertEquals(1, refused.sent.size());
		assertTrue(refused.last().contains("该功能未经授权，拒绝访问"));
		// v1 (mkeybase.mode=v1) and its db-transfer end at the v1 node's own check
		String mode = ServerConfig.serverMode;
		ServerConfig.serverMode = "v1";
		try {
			SocketChannelSession session = new SocketChannelSession();
			session.setAttribute("clientInfo", client());
			Replies replies = new Replies();
			new MdpCommandNode(dp("action", "db-transfer@mdp", "dbid", "demo"), replies, session).execute();
			assertTrue(replies.last(), replies.last().contains("该功能未经授权，拒绝访问"));
		} finally {
			ServerConfig.serverMode = mode;
		}
	}

	@Test
	public void oaAccountsAreCreatedListedShownChangedAndDeleted() throws Exception {
		MdpExtentionServiceImpl service = (MdpExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
		// Earlier runs may have left rows for this uid, and the size checks below need a clean
		// start.
		for (MdpExtention e : service.getMdpExtentionListByUserId(UID))
			service.removeMdpExtByPk(e.getId());
		ClientInfo ci = client();
		behindTheCheck("updateUserExt", ci, "oaSysid", "oa", "oaUser", "alice", "oaPass", "secret1", "mobile", "13900000001");
		// After saving, the action replies with the user's account list, which shows each sysid
		// with its user name.
		String list = behindTheCheck("updateUserExt", ci, "oaSysid", "crm", "oaUser", "bob", "oaPass", "secret2").last();
		assertTrue(list, list.contains("oa: alice") && list.contains("crm: bob"));
		// no password: nothing is created
		behindTheCheck("updateUserExt", ci, "oaSysid", "hr", "oaUser", "carol");
		List<MdpExtention> exts = service.getMdpExtentionListByUserId(UID);
		assertEquals(2, exts.size());
		// The two rows may come back in either order, so alice is picked by user name.
		MdpExtention alice = exts.get(0).getOauser().equals("alice") ? exts.get(0) : exts.get(1);
		assertEquals("00000000000000000000000000000e01", alice.getEnterpriseid());
		// The stored password must not contain the plain text.
		assertFalse(alice.getOapwd().contains("secret1"));

		String show = behindTheCheck("getUserExt", ci, "extId", alice.getId()).last();
		assertTrue(show, show.contains("value=\"alice\"") && show.contains("value=\"13900000001\""));
		// the edit form shows the stored password decrypted
		String form = behindTheCheck("showUserExtCreate", ci, "extId", alice.getId()).last();
		assertTrue(form, form.contains("value=\"secret1\"") && form.contains("name=\"extId\""));
		// Without extId, the form comes back with an empty sysid field.
		assertTrue(behindTheCheck("showUserExtCreate", ci).last().contains("name=\"oaSysid\" caption=\"sysid\" value=\"\""));

		// With extId set, updateUserExt changes the existing row rather than adding one.
		behindTheCheck("updateUserExt", ci, "extId", alice.getId(), "oaPass", "secret3");
		form = behindTheCheck("showUserExtCreate", ci, "extId", alice.getId()).last();
		assertTrue(form, form.contains("value=\"secret3\""));

		// another user neither sees nor deletes them
		ClientInfo other = client();
		other.setUid("00000000000000000000000000000u99");
		// A different uid gets no reply for another user's row, and its delete leaves both rows in
		// place.
		assertTrue(behindTheCheck("getUserExt", other, "extId", alice.getId()).sent.isEmpty());
		behindTheCheck("removeExtUsers", other, "ids", alice.getId());
		assertEquals(2, service.getMdpExtentionListByUserId(UID).size());

		// Repeated ids pairs delete both rows. The reply is the now empty list with its add link.
		list = behindTheCheck("removeExtUsers", ci, "ids", exts.get(0).getId(), "ids", exts.get(1).getId()).last();
		assertTrue(list, list.contains("<a href=\"?action=loadextusercreate@mdp\">+</a>") && !list.contains("alice"));
		assertEquals(0, service.getMdpExtentionListByUserId(UID).size());
	}

	@Test
	public void theCachedMscIsSentAgainPageByPage() throws Exception {
		ClientInfo ci = client();
		// 200 labels make the cached document longer than one page at the page size used below.
		StringBuilder body = new StringBuilder("<msc type='form' title='Long' action='?action=bs-transfer@mdp'><body>");
		for (int i = 0; i < 200; i++)
			body.append("<label value='line ").append(i).append(" of the long page'/>");
		ci.getAttributes().put("CacheMSC", DocumentHelper.parseText(body.append("</body></msc>").toString()));
		String first = behindTheCheck("getContentByCache", ci, "pageid", "1", "pagesize", "1000").last();
		String second = behindTheCheck("getContentByCache", ci, "pageid", "2", "pagesize", "1000").last();
		assertTrue(first, first.contains("line 0 ") && !first.contains("line 199 "));
		assertTrue(second, !second.contains("line 0 ") && second.contains("line"));
		// The form's action from the cached document is kept in the paged output.
		assertTrue(first, first.contains("bs-transfer@mdp"));
		// nothing cached: no answer
		assertTrue(behindTheCheck("getContentByCache", client(), "pageid", "1").sent.isEmpty());
	}
}
