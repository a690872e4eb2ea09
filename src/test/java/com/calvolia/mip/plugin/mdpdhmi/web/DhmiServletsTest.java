/*
 * Posts XML bodies straight to the DHMI servlets of the started webapp. It checks both the XML
 * answer (respno and respmsg) and the rows those servlets write into mip_message and mip_sysuser.
 * post wraps a body in a mock POST and hands it to the servlet mapped at the URL. message fetches
 * the one message row whose content contains a title made unique with System.nanoTime, so reruns
 * never collide. The seeded user is set to iswork=1 once in start, and every test that changes
 * that user or the enterprise config puts the old values back in a finally block.
 */
package com.calvolia.mip.plugin.mdpdhmi.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.datamanager.MipEnterpriseConfigManager;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.plugin.mdp.util.Constant;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.start.WebappStart;

/** The DHMI servers' calls into the program: push.do, sso.do, workflow.do and dhmiattachment.do. */
public class DhmiServletsTest {

	/**
	 * The seeded user that every accepted push is expected to reach as msgto.
	 */
	private static final String UID = "00000000000000000000000000000u01";
	private static JdbcTemplate db;

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
		db = new JdbcTemplate((DataSource) ServerConfig.beanFacotry.getBean("dataSource"));
		// pushes reach only a user at work
		db.update("update mip_sysuser set iswork=1 where id=?", UID);
	}

	private static MockHttpServletResponse post(String url, String xml) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", url);
		// The body is sent as UTF-8 bytes; no content type or character encoding is set on the
		// request.
		request.setContent(xml.getBytes("utf-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		WebappStart.servletAt(url).service(request, response);
		return response;
	}

	private static Map<String, Object> message(String content) {
		// queryForMap demands exactly one matching row, so a missing or duplicated push makes the
		// test fail here rather than at an assertion.
		return db.queryForMap("select msgto, msgfrom, appid, pushtype, mscContent from mip_message where content=?", content);
	}

	@Test
	public void aDhmiPushReachesTheUserFoundByItsOaIdOrItsName() throws Exception {
		String title = "DHMI push " + System.nanoTime();
		// The userid x matches no ssoid, so the user is found by the username demo; msgfrom comes
		// back as the plugin name mdpdhmi.
		String answer = post("/dhmi/push.do", "<dhmi><username>demo</username><userid>x</userid><title>" + title
				+ "</title><nextaction>?action=queryTodo@mdpdhmi</nextaction><appid>mipdemo</appid></dhmi>").getContentAsString();
		assertTrue(answer, answer.contains("<respno>0</respno>"));
		Map<String, Object> msg = message(title);
		assertEquals(UID, msg.get("msgto"));
		assertEquals("mdpdhmi", msg.get("msgfrom"));
		assertEquals("mipdemo", msg.get("appid"));

		// the DHMI user id is the MIP user's ssoid, whatever name the DHMI server knows the user by
		db.update("update mip_sysuser set ssoid='oa-7' where id=?", UID);
		try {
			title = "DHMI push " + System.nanoTime();
			answer = post("/dhmi/push.do", "<dhmi><username>someone-else</username><userid>oa-7</userid><title>" + title
					+ "</title><nextaction>script:alert(1)</nextaction></dhmi>").getContentAsString();
			assertTrue(answer, answer.contains("<respno>0</respno>"));
			assertEquals(UID, message(title).get("msgto"));
		} finally {
			// Clearing the ssoid again leaves later tests finding the user by name only.
			db.update("update mip_sysuser set ssoid=null where id=?", UID);
		}
	}

	@Test
	public void aPushWithoutTitleOrForNobodyOrNotXmlIsAnsweredWithTheReason() throws Exception {
		// Each refusal carries its reason as a LocaleUtils text: a missing title gives respno 404
		// with mdp_Resources_156, an unknown username gives mdp_Resources_157, and a body that is
		// not XML gives mdp_Resources_153.
		String answer = post("/dhmi/push.do", "<dhmi><username>demo</username><userid>x</userid></dhmi>").getContentAsString();
		assertTrue(answer, answer.contains("<respno>404</respno><respmsg>" + LocaleUtils.mdp_Resources_156));
		assertTrue(post("/dhmi/push.do", "<dhmi><username>nobody</username><userid>x</userid><title>t</title></dhmi>")
				.getContentAsString().contains(LocaleUtils.mdp_Resources_157));
		assertTrue(post("/dhmi/push.do", "not xml").getContentAsString().contains(LocaleUtils.mdp_Resources_153));
	}

	@Test
	public void aWorkflowFileIsPushedToItsUser() throws Exception {
		String title = "Contract " + System.nanoTime();
		// The servlet builds a fixed message text around filetitle, and builds mscContent with a
		// form action whose fileid is URL-encoded. The space in "w 9" therefore becomes "+", and
		// the & before it is escaped as &amp;.
		String answer = post("/dhmi/workflow.do", "<msc type=\"WorkFlow\"><reqheader><action>pushWorkFlowFile</action></reqheader>"
				+ "<data><username>demo</username><fileid>w 9</fileid><filetitle>" + title + "</filetitle></data></msc>").getContentAsString();
		assertTrue(answer, answer.contains("<respno>0</respno>"));
		Map<String, Object> msg = message("您有题为：《 " + title + "》的公文，请阅办");
		assertEquals(UID, msg.get("msgto"));
		assertTrue((String) msg.get("mscContent"), ((String) msg.get("mscContent")).contains("workflowReqForm@mdpfile&amp;fileid=w+9"));
		// under the plugin's push rules, not left unsent
		assertFalse((String) msg.get("pushtype"), "no-push".equals(msg.get("pushtype")));
		// for an MSC3 user the push carries the MSC3 action
		db.update("update mip_sysuser set mscVersion=3 where id=?", UID);
		try {
			// This msc element has no type attribute and is still handled; with mscVersion 3, the
			// content is a location.href script for the same action.
			post("/dhmi/workflow.do", "<msc><reqheader><action>pushWorkFlowFile</action></reqheader><data><username>demo</username>"
					+ "<fileid>w 10</fileid><filetitle>" + title + " 3</filetitle></data></msc>");
			String msc3 = (String) message("您有题为：《 " + title + " 3》的公文，请阅办").get("mscContent");
			assertTrue(msc3, msc3.contains("location.href='?action=workflowReqForm@mdpfile&amp;fileid=w+10"));
		} finally {
			// Reset in finally because every other test pushes to the same user and expects the
			// non-MSC3 form.
			db.update("update mip_sysuser set mscVersion=0 where id=?", UID);
		}
		// a request without fileid
		assertTrue(post("/dhmi/workflow.do", "<msc><reqheader><action>pushWorkFlowFile</action></reqheader><data><username>demo</username>"
				+ "<filetitle>x</filetitle></data></msc>").getContentAsString().contains(LocaleUtils.mdp_Resources_162));
	}

	@Test
	public void anOaUserIsUpdatedAndANewOneIsRefusedByTheUserCount() throws Exception {
		MipEnterpriseConfigManager configs = (MipEnterpriseConfigManager) ServerConfig.beanFacotry.getBean("mipEnterpriseConfigManager");
		// the servlet reads the first enterprise config: made one of the enterprise with DHMI SSO for the test
		List<MipEnterpriseConfig> all = configs.loadAll();
		// The sso servlet reads only the first enterprise config, so that one is turned into a
		// DHMI SSO config for the e01 branch. was keeps the three changed fields so finally can
		// restore them. If no config existed, one is created and later deleted.
		MipEnterpriseConfig mec = all.isEmpty() ? new MipEnterpriseConfig() : all.get(0);
		String[] was = { mec.getBranchid(), mec.getSsotype(), String.valueOf(mec.isEnablesso()) };
		mec.setBranchid("00000000000000000000000000000e01");
		mec.setEnablesso(true);
		mec.setSsotype("dhmi");
		if (all.isEmpty())
			configs.create(mec);
		else
			configs.update(mec);
		// The OA user copies the seeded user's password, branch, enterprise and user type, so it
		// belongs to the same enterprise. It starts with iswork 1 and another mobile, so the
		// sync's changes are visible afterwards.
		db.update("insert into mip_sysuser (id, username, password, truename, branchid, enterpriseid, usertype, mobile, enable, ismipuser,"
				+ " iscontact, isonline, iswork, isdelcert, ismipssluser, need_emn, errorcount, logincount, mscVersion, quota, send, sex,"
				+ " orders_, createtime, modifytime) select '00000000000000000000000000000u9d', 'oauser', password, 'OA User', branchid,"
				+ " enterpriseid, usertype, '13900000000', 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NOW(), NOW() from mip_sysuser where id=?", UID);
		try {
			String head = "<msc><reqheader><action>ssoSyncUserInfo</action><enterpriseid>demo</enterpriseid></reqheader><data>";
			// An existing username is updated in place: ssoid, mobile and truename come from the
			// request, and isworkmodel false clears iswork.
			String answer = post("/dhmi/sso.do", head + "<username>oauser</username><userid>oa-42</userid><mobile>13911111111</mobile>"
					+ "<truename>Olga</truename><isworkmodel>false</isworkmodel></data></msc>").getContentAsString();
			assertTrue(answer, answer.contains("<respno>0</respno>"));
			Map<String, Object> user = db.queryForMap("select ssoid, mobile, truename, iswork from mip_sysuser where username='oauser'");
			assertEquals("oa-42", user.get("ssoid"));
			assertEquals("13911111111", user.get("mobile"));
			assertEquals("Olga", user.get("truename"));
			assertEquals(Boolean.FALSE, user.get("iswork"));
			// a mobile is needed
			assertTrue(post("/dhmi/sso.do", head + "<username>oauser</username><userid>oa-42</userid><mobile/></data></msc>")
					.getContentAsString().contains(LocaleUtils.mdp_Resources_161));
			try {
				// A username not yet in mip_sysuser would need a new user. With the licensed user
				// count reached, the servlet call itself throws IllegalArgumentException instead
				// of answering with XML, and no row is written.
				post("/dhmi/sso.do", head + "<username>newcomer</username><userid>oa-43</userid><mobile>1390</mobile></data></msc>");
				throw new AssertionError("a new user was let in");
			} catch (IllegalArgumentException e) {
				assertEquals("用户数已超过授权数量，不能新增用户", e.getMessage());
			}
			assertEquals(0, db.queryForInt("select count(*) from mip_sysuser where username='newcomer'"));
		} finally {
			// The copied user is removed first, then the enterprise config is deleted or given
			// back its three saved fields.
			db.update("delete from mip_sysuser where id='00000000000000000000000000000u9d'");
			if (all.isEmpty()) {
				configs.delete(mec);
			} else {
				mec.setBranchid(was[0]);
				mec.setSsotype(was[1]);
				mec.setEnablesso(Boolean.parseBoolean(was[2]));
				configs.update(mec);
			}
		}
	}

	@Test
	public void anUploadedAttachmentIsServedOnlyFromTheUploadFolder() throws Exception {
		// The attachment servlet looks files up under the MDP upload path, then dhmiupload, then
		// the uid. The test file is written where the request's uid and relative filename lead.
		File dir = new File(Constant.getMdpUploadPath() + File.separator + "dhmiupload" + File.separator + UID + File.separator + "1700000000000");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "note.txt"));
		out.write("minutes of the meeting".getBytes("utf-8"));
		out.close();
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "GET", "/dhmiattachment.do");
		request.setParameter("uid", UID);
		request.setParameter("appid", "mipdemo");
		request.setParameter("filename", "1700000000000/note.txt");
		MockHttpServletResponse response = new MockHttpServletResponse();
		WebappStart.servletAt("/dhmiattachment.do").service(request, response);
		assertEquals("minutes of the meeting", response.getContentAsString());
		// A .txt file is served as text/plain.
		assertTrue(response.getContentType(), response.getContentType().startsWith("text/plain"));

		// A filename whose ../ parts climb out of the upload folder gets an empty body back,
		// whatever file it names.
		request.setParameter("filename", "../../../mdp/config/mdp-config.xml");
		response = new MockHttpServletResponse();
		WebappStart.servletAt("/dhmiattachment.do").service(request, response);
		assertEquals("", response.getContentAsString());
	}
}
