/*
 * Tests the "@mdpfile" workflow command. execute() stops silently at its feature check, and the
 * screens behind it are called directly on WorkFlowCommandNode with the service bean and the
 * client. The shared DhmiServer acts as the workflow server: @BeforeClass adds two OA users and
 * three documents held by wfuser. The node sends the OA account set by node() with each request,
 * and each screen's msc reply is the last entry of the Replies passed in.
 */
package com.calvolia.mip.plugin.mdpdhmi.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.cindy.session.nio.SocketChannelSession;

import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.dhmi.DhmiServer;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdpdhmi.DhmiTestServer;
import com.calvolia.mip.plugin.mdpdhmi.service.impl.WorkFlowMdpServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.start.WebappStart;

/** The workflow screens "action@mdpfile" up to the workflow feature check (4), and the screens behind it. */
public class WorkFlowTest {

	private static DhmiServer server;
	private static WorkFlowMdpServiceImpl service;

	@BeforeClass
	public static void start() throws Exception {
		server = DhmiTestServer.start();
		// The program's Spring bean, passed to every screen method.
		service = (WorkFlowMdpServiceImpl) ServerConfig.beanFacotry.getBean("workFlowMdpServiceImpl");
		server.addUser("wfuser", "secret");
		server.addUser("boss", "boss1");
		// w-1 gets route r1 to boss for the next-flow test. The fifth and sixth arguments are the
		// workflow and folder ids that the folder tree links carry.
		server.addFile("w-1", "Leave request", "alice", "wfuser", "leave", "2024").routes.put("r1", new String[] { "To the boss", "boss" });
		server.addFile("w-2", "Purchase order", "bob", "wfuser", "purchase", "2024");
		server.addFile("w-3", "Travel request", "carol", "wfuser", "leave", "2023");
	}

	/**
	 * username, ssoid and password match the OA user wfuser added above.
	 */
	private static ClientInfo client() {
		ClientInfo ci = new ClientInfo();
		ci.setUid("00000000000000000000000000000u01");
		ci.setUsername("wfuser");
		ci.setSsoid("wfuser");
		ci.setPassword("secret");
		ci.setEnterpriseCode("demo");
		ci.setLogin(true);
		return ci;
	}

	/** A node for the command, with the OA account that execute() resolves before its feature check. */
	private static WorkFlowCommandNode node(WebappStart.Replies replies, ClientInfo ci, String password, String... params) {
		DataPackage dp = new DataPackage();
		for (int i = 0; i < params.length; i += 2)
			DataPackage.PutContent(dp.getContent(), params[i], params[i + 1]);
		SocketChannelSession session = new SocketChannelSession();
		session.setAttribute("clientInfo", ci);
		WorkFlowCommandNode node = new WorkFlowCommandNode(dp, replies, session);
		// Sets the account fields that execute() would resolve. The password argument lets a test
		// send a wrong one.
		node.oausername = ci.getUsername();
		node.oapassword = password;
		return node;
	}

	@Test
	public void aWorkflowCommandEndsSilentlyAtTheFeatureCheck() throws Exception {
		assertEquals(WorkFlowCommandNode.class, ServerConfig.MipPluginSocketDispatch.get("mdpfile"));
		WebappStart.Replies replies = new WebappStart.Replies();
		String before = server.getLastRequest();
		node(replies, client(), "secret", "_MSC_CMD_", "QRY", "action", "workflowReqAllUnreadFileList@mdpfile").execute();
		// No reply at all, unlike the mdpdhmi node, which answers its refusal.
		assertEquals(0, replies.sent.size());
		assertTrue("nothing went to the workflow server", before == server.getLastRequest());
	}

	@Test
	public void aDocumentIsListedOpenedAndSentOnToItsNextHolder() throws Exception {
		ClientInfo ci = client();
		WebappStart.Replies r = new WebappStart.Replies();
		// Each screen sends its own action name to the server, as the last request shows for the
		// unread list.
		node(r, ci, "secret", "pagesize", "2").workflowReqAllUnreadFileList(service, ci);
		String list = r.last();
		assertTrue(server.getLastRequest(), server.getLastRequest().contains("<action>workflowReqAllUnreadFileList</action>"));
		assertTrue(list, list.contains("Leave request") && list.contains("Purchase order") && !list.contains("Travel request"));
		assertTrue(list, list.contains("?action=workflowReqForm@mdpfile&amp;fileid=w-1&amp;from=unread"));
		assertTrue(list, list.contains("?action=workflowGetWorkflowFolderTree@mdpfile"));

		// Opening w-1 shows its routes in a form with a submitroute field. Afterwards the read
		// list holds w-1 but not w-2.
		node(r, ci, "secret", "fileid", "w-1").workflowReqForm(service, ci);
		String form = r.last();
		assertTrue(form, form.contains("Leave request") && form.contains("To the boss") && form.contains("name=\"submitroute\""));
		node(r, ci, "secret").workflowReqAllReadFileList(service, ci);
		assertTrue(r.last(), r.last().contains("Leave request") && !r.last().contains("Purchase order"));

		// The chosen route leads to a form whose submit link carries fileid and routeid and names
		// the next holder.
		node(r, ci, "secret", "fileid", "w-1", "submitroute", "r1").workflowGetFileNextFlowForm(service, ci);
		assertTrue(r.last(), r.last().contains("workflowFileGoNextFlow@mdpfile&amp;fileid=w-1&amp;routeid=r1") && r.last().contains("boss"));
		// gonext and opinion go with the move. The server then holds w-1 for boss and records the
		// opinion under wfuser.
		node(r, ci, "secret", "action", "workflowFileGoNextFlow@mdpfile", "fileid", "w-1", "routeid", "r1", "gonext", "1",
				"opinion", "agreed").workflowFileGoNextFlow(service, ci);
		assertTrue(r.last(), r.last().contains(LocaleUtils.mdp_Resources_146));
		assertEquals("boss", server.getFile("w-1").holder);
		assertEquals("[wfuser: agreed]", server.getFile("w-1").opinions.toString());
	}

	@Test
	public void theFolderTreeLinksToTheFolderListsAndTheSearchFindsByTitle() throws Exception {
		ClientInfo ci = client();
		WebappStart.Replies r = new WebappStart.Replies();
		node(r, ci, "secret").workflowGetWorkflowFolderTree(service, ci);
		String tree = r.last();
		// Folder links carry workflowid and folderid, and the tree text has no isfolder marker.
		assertTrue(tree, tree.contains("?action=workflowReqFileListByUserFolder@mdpfile&amp;workflowid=purchase&amp;folderid=2024"));
		assertTrue(tree, !tree.contains("isfolder"));
		node(r, ci, "secret", "workflowid", "leave", "folderid", "2023").workflowReqFileListByUserFolder(service, ci);
		assertTrue(r.last(), r.last().contains("Travel request") && !r.last().contains("Purchase order"));

		node(r, ci, "secret").workflowReqSearchForm(service, ci);
		assertTrue(r.last(), r.last().contains("workflowSearchList@mdpfile") && r.last().contains("name=\"title\""));
		// The search matches on the title, here on the word "request".
		node(r, ci, "secret", "action", "workflowSearchList@mdpfile", "title", "request").workflowSearchList(service, ci);
		assertTrue(r.last(), r.last().contains("Travel request") && !r.last().contains("Purchase order"));
	}

	@Test
	public void theOaRefusalIsShownAsTheOaWordsIt() throws Exception {
		ClientInfo ci = client();
		WebappStart.Replies r = new WebappStart.Replies();
		// The wrong password goes to the server, and its refusal text reaches the client as the
		// server words it.
		node(r, ci, "wrong").workflowReqAllUnreadFileList(service, ci);
		assertTrue(r.last(), r.last().contains("用户名或密码错误"));
	}
}
