package com.calvolia.mip.plugin.mdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.dataaccess.manager.MipMdpLogManager;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpLogs;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MipMdpLog;
import com.calvolia.mip.plugin.mdp.service.impl.MdpLogsServiceImpl;
import com.calvolia.mip.plugin.mdp.service.impl.MipMdpLogServiceImpl;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.web.DwrCall;

/** The *.do pages, the DWR admin beans and the servlets of the MDP plugin, through the started program. */
public class MdpWebTest {

	private static final String EID = "00000000000000000000000000000e01";

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void uploadUnzipsMdpZipIntoTheInstallDirAndKeepsTheOldConfigAsBackup() throws Exception {
		File mdp = new File(ServerConfig.installdir, "mdp");
		File[] before = new File(ServerConfig.installdir).listFiles();
		String config = FileUtils.readFileToString(new File(mdp, "config/mdp-config.xml"), "utf-8");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("mdp/config/mdp-config.xml"));
		out.write(config.getBytes("utf-8"));
		out.putNextEntry(new ZipEntry("mdp/ui/m7.xml"));
		out.write("<msc type='form'/>".getBytes("utf-8"));
		out.putNextEntry(new ZipEntry("other/evil.txt"));
		out.write("x".getBytes("utf-8"));
		out.close();
		try {
			String answer = upload("mdp.zip", zip.toByteArray());
			assertTrue(answer, answer.contains("检查mdp-config.xml正常") && answer.contains("解压：mdp/ui/m7.xml"));
			assertTrue(answer, answer.contains("忽略文件：other/evil.txt"));
			assertTrue(new File(mdp, "ui/m7.xml").isFile());
			assertFalse(new File(ServerConfig.installdir, "other").exists());
			// a file of another name is refused
			assertTrue(upload("config.zip", zip.toByteArray()).contains("上传文件名必须为mdp.zip"));
		} finally {
			// back to the shipped config
			for (File f : new File(ServerConfig.installdir).listFiles())
				if (f.getName().startsWith("mdp.bak.") || f.getName().equals("mdp.zip")) {
					if (f.isDirectory()) {
						FileUtils.deleteDirectory(mdp);
						f.renameTo(mdp);
					} else
						f.delete();
				}
		}
		assertEquals(before.length, new File(ServerConfig.installdir).listFiles().length);
		assertFalse(new File(mdp, "ui/m7.xml").exists());
	}

	@Test
	public void anEnterpriseAdminGetsTheTempFilesOfItsOwnAppsOnly() throws Exception {
		File temp = new File(ServerConfig.installdir, "mdp/temp/m7-page.xml");
		FileUtils.writeStringToFile(temp, "<msc type='form'/>");
		try {
			MockHttpServletResponse r = get("/mdp.do", admin(), "action", "getMdpTempFile", "appid", "mipdemo", "filename", "m7-page.xml");
			assertEquals("<msc type='form'/>", r.getContentAsString());
			assertEquals("attachment;filename=m7-page.xml", r.getHeader("Content-Disposition"));
			// outside the temp folder, and an app of no enterprise of the admin
			assertTrue(get("/mdp.do", admin(), "action", "getMdpTempFile", "appid", "mipdemo", "filename", "../config/mdp-config.xml")
					.getContentAsString().contains("文件不存在"));
			assertTrue(get("/mdp.do", admin(), "action", "getMdpTempFile", "appid", "otherapp", "filename", "m7-page.xml")
					.getContentAsString().contains("没有权限查看otherapp应用的适配文件"));
			// the config download
			r = get("/mdp.do", admin(), "action", "DownloadMdpConfig", "path", "mdp/config/mdp-config.xml");
			assertTrue(r.getContentAsString().contains("mdp:bs-config"));
		} finally {
			temp.delete();
		}
	}

	@Test
	public void loadAuthorizationAndTheRefusedActivation() throws Exception {
		String xml = get("/mdp/config.do", admin(), "action", "LoadAuthorization").getContentAsString();
		assertTrue(xml, xml.contains("mdp:authorization") && xml.contains("source=\"*\""));
		// the licence activation stays refused: the response is kept, the answer is the hook's
		String answer = get("/mdp/sign.do", admin(), "action", "ActiveMDP", "content",
				"-----BEGIN CERTIFICATE RESPONSE----- abc -----END CERTIFICATE RESPONSE-----").getContentAsString();
		assertEquals(String.valueOf(org.apache.commons.lang.CharUtil.start()), answer.trim());
		assertTrue(FileUtils.readFileToString(new File(ServerConfig.installdir, ServerConfig.SIGN_FOLDER + "/mdp.rsp"), "utf-8")
				.contains("-----BEGIN CERTIFICATE RESPONSE-----+abc+"));
	}

	@Test
	public void paramComparisonShowsWhatTheBrowserSentAndMdpDidNot() throws Exception {
		String ie = "GET /a.jsp?x=1&y=2 HTTP/1.1\r\nHost: h\r\n\r\n";
		String mdp = "GET /a.jsp?x=1 HTTP/1.1\r\nHost: h\r\n\r\n";
		String html = get("/mdp/compare.do", admin(), "action", "ParamComparison", "ieLogs", ie, "mdpLogs", mdp).getContentAsString();
		assertTrue(html, html.contains("<html") || html.contains("<div"));
	}

	@Test
	public void theDwrLogBeansReadTheLogsOfTheDatabase() throws Exception {
		MdpLogs log = new MdpLogs();
		log.setUserid("00000000000000000000000000000u01");
		log.setEnterpriseid(EID);
		log.setUrl("http://127.0.0.1:8080/m8");
		log.setStatusCode(500);
		log.setVdatetime(java.util.Calendar.getInstance());
		MdpLogsServiceImpl service = (MdpLogsServiceImpl) ServerConfig.beanFacotry.getBean("mdpLogsServiceImpl");
		service.writeLog(log);
		String js = dwr("MdpLogsAction", "getLog", "string:" + log.getId());
		assertTrue(js, js.contains(log.getId()) && js.contains("http://127.0.0.1:8080/m8"));
		dwr("MdpLogsAction", "markIsHandle", "string:" + log.getId());
		assertEquals(1, service.getMdpLogsById(log.getId()).getIshandle());
		// the service's paged queries by user bind the enterprise too
		assertTrue(service.getLogsListByUsername(EID, null, 0, log.getUserid(), 1, 15).getTotalSize() >= 1);
		assertEquals(0, service.getLogsListByUsername("other", null, 0, log.getUserid(), 1, 15).getTotalSize());
		assertTrue(service.getLogsListByUrl(EID, "/m8", 1, 15).getTotalSize() >= 1);
		// the other beans answer too
		assertTrue(dwr("GlobalConfigAction", "getGlobalConfig").contains("null"));
		String ext = dwr("MdpExtentionService", "loadExtList", "string:1");
		assertFalse(ext, ext.contains("dwr.engine._remoteHandleException"));
		// the enterprise administrator's own enterprise and apps, and its MDP files
		String ent = dwr("MdpLogsAction", "loadEnterprise", "number:0");
		assertTrue(ent, ent.contains("adminType=\\\"1\\\"") && ent.contains("code=\\\"demo\\\"") && ent.contains("mipdemo"));
		String files = dwr("MdpConfig", "getMdpConfigList", "string:/");
		assertTrue(files, files.contains("config"));
	}

	@Test
	public void theSsoServletChecksTheXmlAndTheUsersPassword() throws Exception {
		String head = "<msc><reqheader><enterpriseid>demo</enterpriseid><serviceid>CA</serviceid><ver>1</ver><action>ssoVerifyUser</action></reqheader>";
		String r = post("/mdp/sso.do", head + "<data><username>demo</username><passwd>wrong</passwd></data></msc>");
		assertTrue(r, r.contains("<respno>302</respno>") && r.contains("<userid>-1</userid>"));
		r = post("/mdp/sso.do", head + "<data><username>demo</username></data></msc>");
		assertTrue(r, r.contains("<respno>301</respno>"));
		r = post("/mdp/sso.do", "<msc><reqheader><enterpriseid>demo</enterpriseid></reqheader></msc>");
		assertTrue(r, r.contains("<respno>404</respno>"));
		// the right password, but the user has no OA account
		r = post("/mdp/sso.do", head + "<data><username>demo</username><passwd>demo123</passwd></data></msc>");
		assertTrue(r, r.contains("<respno>302</respno>"));
	}

	@Test
	public void theStatisticsExportCountsEveryRequestAsFailedWhenNoneSucceeded() throws Exception {
		String xml = get("/mdp/web.do", admin(), "action", "exportMdpLogsStatisticsToXls", "outputType", "xml", "allCount", "5",
				"sucCount", "0", "sucScale", "0%", "enterpriseCode", "demo", "opreatUser", "demo", "requestUrl", "http://127.0.0.1/",
				"responseStatus", "200", "startTime", "2026-01-01", "endTime", "2026-12-31").getContentAsString();
		assertTrue(xml, xml.contains(">5</fail>"));
	}

	@Test
	public void theRedirectCountOfAnAppTypeCountsRedirectRows() throws Exception {
		MipMdpLogManager manager = (MipMdpLogManager) ServerConfig.beanFacotry.getBean("mipMdpLogManager");
		String biztype = "bt" + System.currentTimeMillis();
		for (int logtype : new int[] { 1, 2, 2 }) {
			MipMdpLog log = new MipMdpLog();
			log.setBiztype(biztype);
			log.setLogtype(logtype);
			log.setVdatetime(java.util.Calendar.getInstance());
			manager.create(log);
		}
		java.util.Calendar start = java.util.Calendar.getInstance(), end = java.util.Calendar.getInstance();
		start.add(java.util.Calendar.HOUR, -1);
		end.add(java.util.Calendar.HOUR, 1);
		MipMdpLogServiceImpl service = (MipMdpLogServiceImpl) ServerConfig.beanFacotry.getBean("mipMdpLogServiceImpl");
		assertEquals(1, service.getTransferDataCountByTimeAndApptypePeriod(biztype, start, end));
		assertEquals(2, service.getRedirectDataCountByTimeAndApptypePeriod(biztype, start, end));
	}

	private static MockHttpSession admin() throws Exception {
		return DwrCall.enterpriseAdmin();
	}

	private static MockHttpServletResponse get(String url, MockHttpSession session, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", url);
		request.setServletPath(url);
		request.setSession(session);
		for (int i = 0; i < params.length; i += 2)
			request.setParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("utf-8");
		WebappStart.servletAt("*.do").service(request, response);
		return response;
	}

	private static String upload(String name, byte[] content) throws Exception {
		String boundary = "----m7boundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"appid\"\r\n\r\nmipdemo\r\n").getBytes("utf-8"));
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"mdpconfig\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes("utf-8"));
		body.write(content);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("utf-8"));
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", "/mdp.do");
		request.setServletPath("/mdp.do");
		request.setContentType("multipart/form-data; boundary=" + boundary);
		request.setContent(body.toByteArray());
		request.setQueryString("action=Upload");
		request.setParameter("action", "Upload");
		request.setSession(new MockHttpSession());
		MockHttpServletResponse response = new MockHttpServletResponse();
		WebappStart.servletAt("*.do").service(request, response);
		return new String(response.getContentAsByteArray(), "utf-8");
	}

	private static String dwr(String script, String method, String... params) throws Exception {
		MockHttpSession session = admin();
		StringBuilder body = new StringBuilder("callCount=1\npage=/mdp/admin.html\nhttpSessionId=" + session.getId() + "\nscriptSessionId=\n");
		body.append("c0-scriptName=").append(script).append("\nc0-methodName=").append(method).append("\nc0-id=0\n");
		for (int i = 0; i < params.length; i++)
			body.append("c0-param").append(i).append("=").append(params[i]).append("\n");
		// the slot of the HttpSession that DWR fills in itself, as the generated script sends it
		if (!method.equals("getGlobalConfig"))
			body.append("c0-param").append(params.length).append("=boolean:false\n");
		body.append("batchId=0\n");
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", "/dwr/call/plaincall/" + script + "." + method + ".dwr");
		request.setServletPath("/dwr");
		request.setPathInfo("/call/plaincall/" + script + "." + method + ".dwr");
		request.setContentType("text/plain");
		request.setContent(body.toString().getBytes("utf-8"));
		request.setSession(session);
		request.setCookies(new javax.servlet.http.Cookie("JSESSIONID", session.getId()));
		request.setRequestedSessionId(session.getId());
		MockHttpServletResponse response = new MockHttpServletResponse();
		WebappStart.servletAt("/dwr/*").service(request, response);
		return new String(response.getContentAsByteArray(), "utf-8");
	}

	static String post(String url, String xml) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", url);
		request.setContent(xml.getBytes("utf-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		HttpServlet servlet = WebappStart.servletAt(url);
		servlet.service(request, response);
		return new String(response.getContentAsByteArray(), "utf-8");
	}
}
