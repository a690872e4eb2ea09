/*
 * Tests the "@mdpdhmi" socket command in two ways. First through the /http.do servlet and
 * MdpDhmiCommandNode.execute(), where the signature and feature checks refuse it. Then past those
 * checks, by calling the node's private init() and query() directly against the shared DhmiServer,
 * which records the last request it got. The ClientInfo carries state from one query to the next:
 * the paramlist of one answer is stored in its attributes and sent with the following request.
 */
package com.calvolia.mip.plugin.mdpdhmi.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.cindy.session.nio.SocketChannelSession;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.dhmi.DhmiServer;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdpdhmi.config.DHMIConfiguration;
import com.calvolia.mip.plugin.mdpdhmi.config.DhmiConfig;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdpdhmi.DhmiTestServer;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.FileEntity;
import com.calvolia.mip.util.InterfaceUtils;
import com.calvolia.mip.start.WebappStart;

/** "query*@mdpdhmi" up to the DHMI feature check (5), and the forwarding to the DHMI server behind it. */
public class MdpDhmiQueryTest {

	private static DhmiServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = DhmiTestServer.start();
	}

	/**
	 * The ssoid, not the username, becomes the userid of the DHMI request, and the truename
	 * travels as a data key.
	 */
	private static ClientInfo client() {
		ClientInfo ci = new ClientInfo();
		ci.setUid("00000000000000000000000000000u01");
		ci.setUsername("demo");
		ci.setSsoid("oa-demo");
		ci.setTruename("Demo User");
		ci.setAppid("mipdemo");
		ci.setLogin(true);
		return ci;
	}

	@Test
	public void aQueryOfALoggedInClientEndsAtTheSignatureAndTheFeatureCheck() throws Exception {
		ClientInfo ci = client();
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", "/http.do");
		request.setParameter("_MSC_CMD_", "QRY");
		request.setParameter("action", "queryTodo@mdpdhmi");
		request.setParameter("dh_param_action", "todo");
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("clientInfo", ci);
		request.setSession(session);
		MockHttpServletResponse response = new MockHttpServletResponse();
		WebappStart.servletAt("/http.do").service(request, new WebappStart.ContainerResponse(response));
		// the plugin was started
		assertTrue(InterfaceUtils.getIPlugins("mdpdhmi") instanceof com.calvolia.mip.plugin.mdpdhmi.MipMdpDhmiPlugin);
		// QRY's signature check of the action refuses first
		String body = new String(response.getContentAsByteArray(), "utf-8");
		assertTrue(body, body.contains("该服务器签名信息不匹配，请联系管理员"));
		// behind it, QRY hands "@mdpdhmi" to the node of the plugin's socket prefix, whose feature check refuses
		assertEquals(MdpDhmiCommandNode.class, ServerConfig.MipPluginSocketDispatch.get("mdpdhmi"));
		DataPackage dp = new DataPackage();
		DataPackage.PutContent(dp.getContent(), "_MSC_CMD_", "QRY");
		DataPackage.PutContent(dp.getContent(), "action", "queryTodo@mdpdhmi");
		SocketChannelSession socket = new SocketChannelSession();
		socket.setAttribute("clientInfo", ci);
		WebappStart.Replies replies = new WebappStart.Replies();
		// getLastRequest() is compared by reference below. The check passes only if the server
		// still returns the very object read here, meaning no new request was recorded.
		String before = server.getLastRequest();
		new MdpDhmiCommandNode(dp, replies, socket).execute();
		assertTrue(replies.last(), replies.last().contains("该功能未经授权，拒绝访问"));
		assertTrue("nothing went to the DHMI server", before == server.getLastRequest());
	}

	/** Runs the node from behind the check: the client read from the session, init() and query(). */
	static WebappStart.Replies query(ClientInfo ci, String... params) throws Exception {
		return query(ci, dp(params));
	}

	static DataPackage dp(String... params) {
		DataPackage dp = new DataPackage();
		for (int i = 0; i < params.length; i += 2)
			DataPackage.PutContent(dp.getContent(), params[i], params[i + 1]);
		return dp;
	}

	/**
	 * Sets ci itself, which execute() would otherwise take from the session. It then invokes
	 * init() before query() by reflection because they are not accessible from here; an exception
	 * in either arrives wrapped in InvocationTargetException.
	 */
	static WebappStart.Replies query(ClientInfo ci, DataPackage dp) throws Exception {
		SocketChannelSession session = new SocketChannelSession();
		session.setAttribute("clientInfo", ci);
		WebappStart.Replies replies = new WebappStart.Replies();
		MdpDhmiCommandNode node = new MdpDhmiCommandNode(dp, replies, session);
		node.ci = ci;
		for (String step : new String[] { "init", "query" }) {
			Method m = MdpDhmiCommandNode.class.getDeclaredMethod(step);
			m.setAccessible(true);
			m.invoke(node);
		}
		return replies;
	}

	@Test
	public void theFieldsGoToTheServerAndItsMscAndParamlistComeBack() throws Exception {
		server.addFile("f-101", "Budget 2024", "alice", "demo", "wf1", "inbox");
		server.addFile("f-102", "Hiring plan", "bob", "demo", "wf1", "inbox");
		ClientInfo ci = client();
		// The echo action makes the fields come back, so title and pages reappear as form items in
		// the msc reply.
		WebappStart.Replies replies = query(ci, "_MSC_CMD_", "QRY", "action", "queryForm@mdpdhmi",
				"dh_param_action", "echo", "title", "weekly report", "pages", "3");
		String sent = server.getLastRequest();
		assertTrue(sent, sent.contains("<dhmi type=\"request\"><userid>oa-demo</userid><username>demo</username><data>"));
		assertTrue(sent, sent.contains("<action>echo</action>") && sent.contains("<title>weekly report</title>"));
		assertTrue(sent, sent.contains("<data key=\"truename\" value=\"Demo User\"/>"));
		String msc = replies.last();
		assertTrue(msc, msc.startsWith("<msc type=\"form\""));
		assertTrue(msc, msc.contains("<item caption=\"title\" value=\"weekly report\"/>") && msc.contains("<item caption=\"pages\" value=\"3\"/>"));
		// The answer's paramlist is kept in the client's attributes, here with seq 1. The next
		// query sends it along and gets seq 2 back.
		assertEquals("1", ((Element) ci.getAttributes().get("paramlist")).elementText("seq"));

		// the next query carries the paramlist of the last answer
		msc = query(ci, "_MSC_CMD_", "QRY", "action", "queryTodo@mdpdhmi", "dh_param_action", "todo").last();
		assertTrue(server.getLastRequest(), server.getLastRequest().contains("<paramlist><seq>1</seq></paramlist>"));
		assertTrue(msc, msc.contains("caption=\"Budget 2024\" value=\"f-101\"") && msc.contains("caption=\"Hiring plan\" value=\"f-102\""));
		assertEquals("2", ((Element) ci.getAttributes().get("paramlist")).elementText("seq"));
		// the settings came from the <dhmi-config> entry of the app's mdp-config.xml
		assertEquals("dhmi", DhmiTestServer.shippedId);
		assertEquals("http://127.0.0.1:81/dhmi", DhmiTestServer.shippedSource);
		assertEquals("http://localhost:81/dhmi", DhmiTestServer.shippedWorkflow);
	}

	@Test
	public void uploadedFilesGoAsLinksThatTheAttachmentServletServes() throws Exception {
		// the fields and two files of a client's upload, in the package's disk store as the socket server writes them
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		DataPackage dp = new DataPackage();
		// Each field value is written to the byte stream, and its content entry holds
		// "offset:length". QRY becomes "0:3", queryUpload@mdpdhmi "3:19" and upload "22:6". The
		// length comes from String.length(), which matches the byte count only because the values
		// are ASCII.
		String[] fields = { "_MSC_CMD_", "QRY", "action", "queryUpload@mdpdhmi", "dh_param_action", "upload" };
		for (int i = 0; i < fields.length; i += 2) {
			DataPackage.PutContent(dp.getContent(), fields[i], out.size() + ":" + fields[i + 1].length());
			out.write(fields[i + 1].getBytes("utf-8"));
		}
		// The file records start right after the 28 field bytes.
		int files = out.size();
		// Each file is a short name length, the name, a short 0, an int content length and the
		// content. a.txt takes 2+5+2+4+10 = 23 bytes and b.txt 24, so the attach entry reads
		// "28:47".
		for (String[] f : new String[][] { { "a.txt", "first file" }, { "b.txt", "second file" } }) {
			out.writeShort(f[0].length());
			out.write(f[0].getBytes("utf-8"));
			out.writeShort(0);
			out.writeInt(f[1].length());
			out.write(f[1].getBytes("utf-8"));
		}
		FileEntity fe = new FileEntity();
		fe.setValue(files + ":" + (out.size() - files));
		DataPackage.PutContent(dp.getContent(), "attach", fe);
		File store = File.createTempFile("dhmi", ".dp");
		store.deleteOnExit();
		FileOutputStream fos = new FileOutputStream(store);
		fos.write(bytes.toByteArray());
		fos.close();
		// With disk storage, the offsets in the content entries refer to this file.
		dp.setStorePositon(store.getPath());
		dp.setStoreType(DataPackage.STORED_IN_DISK);
		String msc = query(client(), dp).last();
		// The links escape & as &amp;. The group captures the stored file name, and find() walks
		// the links in order, so the first link must serve the first file.
		Matcher links = Pattern.compile("href=\"http://127.0.0.1:8080/dhmiattachment.do\\?uid=00000000000000000000000000000u01&amp;appid=mipdemo&amp;filename=([^\"]+)\"").matcher(msc);
		for (String content : new String[] { "first file", "second file" }) {
			assertTrue(msc, links.find());
			// The attachment servlet gets only the uid and the captured name, without appid.
			MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "GET", "/dhmiattachment.do");
			request.setParameter("uid", "00000000000000000000000000000u01");
			request.setParameter("filename", links.group(1));
			MockHttpServletResponse response = new MockHttpServletResponse();
			WebappStart.servletAt("/dhmiattachment.do").service(request, response);
			assertEquals(content, response.getContentAsString());
		}
	}

	@Test
	public void anUnknownConfigAnAnswerWithoutMscAndAServerThatIsDownAreToldToTheClient() throws Exception {
		// An unknown configid answers the missing-configuration message.
		assertTrue(query(client(), "_MSC_CMD_", "QRY", "action", "queryForm@mdpdhmi", "configid", "nosuch", "dh_param_action", "echo")
				.last().contains("没有找到透传配置!"));
		// no business action: the server answers without msc
		assertTrue(query(client(), "_MSC_CMD_", "QRY", "action", "queryForm@mdpdhmi").last().contains(LocaleUtils.mdp_Resources_127));
		// The configuration for configid dhmi and app mipdemo is changed in place and restored in
		// finally, because the other tests share it.
		DHMIConfiguration config = new DhmiConfig(null).getConfiguration("dhmi", "mipdemo");
		String url = config.getAppServerURL();
		// With the app server URL pointed away from the running server, the query fails and
		// answers mdp_Resources_129.
		config.setAppServerURL("http://127.0.0.1:1/dhmi");
		try {
			assertTrue(query(client(), "_MSC_CMD_", "QRY", "action", "queryForm@mdpdhmi", "dh_param_action", "echo").last()
					.contains(LocaleUtils.mdp_Resources_129));
		} finally {
			config.setAppServerURL(url);
		}
	}
}
