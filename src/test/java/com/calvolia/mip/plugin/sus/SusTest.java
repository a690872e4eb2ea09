/*
 * Exercises the software update service of the started webapp in three ways: direct downloads
 * through the *.do servlet with download, SUS commands posted to /http.do as form parameters with
 * susResponse and sus, and a raw socket session on the MIP server port. pkg holds the bytes of the
 * package file in installdir/sus and is the reference every download is compared with. Tests that
 * need a logged-in client pass a ClientInfo, which susResponse places in a new session under
 * clientInfo. Files a test writes under installdir are removed in finally.
 */
package com.calvolia.mip.plugin.sus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.calvolia.mip.start.WebappStart.readUntil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuserExtention;
import com.calvolia.mip.plugin.sus.socket.SusCommandNode;
import com.calvolia.mip.plugin.sus.ui.MipSusUi;
import com.calvolia.mip.service.impl.MipSysuserExtentionServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.start.WebappStart.ContainerResponse;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.ui.MipWebMoreUi;
import com.calvolia.mip.util.InterfaceUtils;

/**
 * The software update service against installdir/sus (update.xml, demo.xml, mipdemo-2.0.zip): the HTTP
 * downloads /susupload.do and /sus.do, the SUS actions over /http.do, and "action@sus" over the socket up to the
 * licence's refusal.
 */
public class SusTest {

	/** The seeded user (WEB-INF/seed.sql). */
	private static final String UID = "00000000000000000000000000000u01";
	/**
	 * Passed unchanged as phonemodel and expected back verbatim in the getInstallPackage URL of
	 * the offer.
	 */
	private static final String ANDROID = "android|4.4|2.0|1.1|demo|d1";
	/**
	 * Read once in start; a download counts as the right package only if its bytes equal these.
	 */
	private static byte[] pkg;

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
		pkg = FileUtils.readFileToByteArray(new File(ServerConfig.installdir, "sus/mipdemo-2.0.zip"));
	}

	@Test
	public void theUploadDownloadSendsTheMatchedPackageAndNothingToAClientThatIsUpToDate() throws Exception {
		// The plugin wiring is checked first: the socket dispatch maps sus to SusCommandNode, and
		// the mipsus plugin reports enable(1) true.
		assertSame(SusCommandNode.class, ServerConfig.MipPluginSocketDispatch.get("sus"));
		assertTrue(InterfaceUtils.getIPlugins("mipsus").enable(1));

		// An iOS client on appver 1.0 with a 640*960 screen receives the whole package, with the
		// Vendor header of its matching model entry.
		MockHttpServletResponse r = download("/susupload.do", "1.0", null, "640*960", "ios|7.0|2.0|1.1|demo|d2");
		assertEquals(200, r.getStatus());
		assertEquals("Sample Vendor", r.getHeader("Vendor"));
		assertArrayEquals(pkg, r.getContentAsByteArray());

		// At appver 2.0 nothing newer exists, so the answer is 404 with miplib_SUSUpload_1 as the
		// error message.
		r = download("/susupload.do", "2.0", null, "480*800", ANDROID);
		assertEquals(404, r.getStatus());
		assertEquals(MipSusUi.miplib_SUSUpload_1, r.getErrorMessage());
	}

	@Test
	public void theDownloadResumesAtBeginIndexAndTheScreenMatchesEitherWayRound() throws Exception {
		// The beginIndex header skips that many bytes: for a package of n bytes, Content-Length is
		// n-100 and the body is bytes 100 to n-1. The screen 800*480 is the reverse of the 480*800
		// used elsewhere and still matches.
		MockHttpServletResponse r = download("/sus.do", "1.0", "100", "800*480", "android");
		assertEquals(200, r.getStatus());
		assertEquals("Digital Heaven", r.getHeader("Vendor"));
		assertEquals(String.valueOf(pkg.length - 100), r.getHeader("Content-Length"));
		assertArrayEquals(Arrays.copyOfRange(pkg, 100, pkg.length), r.getContentAsByteArray());

		// a phone of no model in update.xml
		assertEquals(404, download("/sus.do", "1.0", null, "480*800", "symbian").getStatus());
	}

	@Test
	public void updateOffersThePackageAndUpdateAtSusSendsIt() throws Exception {
		// For mscver 3.0 the offer is a servermsg with an ok button and a getInstallPackage call
		// to update@sus that carries the client's versions and model.
		String offer = sus(null, "action", "update", "appid", "mipdemo", "appver", "1.0", "mscver", "3.0",
				"phonemodel", ANDROID, "screensize", "480*800");
		assertTrue(offer, offer.contains("<msc type='servermsg'") && offer.contains("buttonstyle='ok'"));
		assertTrue(offer, offer.contains("getInstallPackage('?action=update@sus&mscver=3.0&appver=1.0&phonemodel=" + ANDROID));
		// a client of the old protocol (oldmodels, mscver 2.0) is told with a plain alert
		offer = sus(null, "action", "update", "appid", "mipdemo", "appver", "1.0", "mscver", "2.0",
				"phonemodel", ANDROID, "screensize", "480*800");
		assertTrue(offer, offer.contains("alert('发现新应用')") && !offer.contains("getActiveWindow"));
		// the patch style (ynsus false) lets the user decline
		offer = sus(null, "action", "update", "appid", "mipdemo", "appver", "1.0", "mscver", "3.0",
				"phonemodel", "ios|7.0|2.0|1.1|demo|d2", "screensize", "640*960");
		assertTrue(offer, offer.contains("buttonstyle='yesno'") && offer.contains("application.gohome()"));

		// update@sus returns the package itself. Decoding both sides as ISO-8859-1 maps each byte
		// to one char, so contains works as a byte search; the file name comes in
		// Content-Disposition.
		MockHttpServletResponse r = susResponse(null, "action", "update@sus", "appid", "mipdemo", "appver", "1.0",
				"mscver", "3.0", "phonemodel", ANDROID, "screensize", "480*800");
		assertTrue(new String(r.getContentAsByteArray(), "ISO-8859-1").contains(new String(pkg, "ISO-8859-1")));
		assertEquals("Attachment;filename=mipdemo-2.0.zip", r.getHeader("Content-Disposition"));

		String none = sus(null, "action", "update@sus", "appid", "mipdemo", "appver", "2.0", "mscver", "3.0",
				"phonemodel", ANDROID, "screensize", "480*800");
		// With nothing newer than appver 2.0, the reply is the miplib_SusCommandNode_1 text.
		assertTrue(none, none.contains(MipSusUi.miplib_SusCommandNode_1));
	}

	@Test
	public void aDomainListsItsAppsAndOffersAndSendsThemWithoutLogin() throws Exception {
		String list = sus(null, "action", "getAppList", "domain", "Demo");
		// Counting "<span " occurrences gives the number of apps listed: 2 for the domain Demo.
		// The link in the reply carries the domain in lower case.
		assertEquals(list, 2, list.split("<span ").length - 1);
		assertTrue(list, list.contains("appmemo=\"MIP client for iPhones\"") && list.contains("url=\"action=updateForNoLogin@sus&amp;domain=demo\""));
		// Without a domain the reply is miplib_SusCommandNode_3; a domain with ../ parts gets
		// miplib_SusCommandNode_4.
		assertTrue(sus(null, "action", "getAppList").contains(MipSusUi.miplib_SusCommandNode_3));
		assertTrue(sus(null, "action", "getAppList", "domain", "../../src/main/webapp/sus/plugin").contains(MipSusUi.miplib_SusCommandNode_4));

		// updatefornologin works without any ClientInfo, and its offer points at download@sus with
		// an empty mscver because none was sent.
		String offer = sus(null, "action", "updatefornologin@sus", "domain", "demo", "appid", "mipdemo", "appver", "1.0",
				"phonemodel", "ios", "screensize", "960*640");
		assertTrue(offer, offer.contains("buttonstyle='yesno'") && offer.contains("?action=download@sus&mscver=&appver=1.0&phonemodel=ios"));
		String pkgOut = new String(susResponse(null, "action", "download@sus", "domain", "demo", "appid", "mipdemo",
				"appver", "1.0", "phonemodel", "ios", "screensize", "960*640").getContentAsByteArray(), "ISO-8859-1");
		assertTrue(pkgOut.contains(new String(pkg, "ISO-8859-1")));

		// a domain whose model names a package that is not in installdir/sus
		File missing = new File(ServerConfig.installdir, "sus/h10missing.xml");
		// The model names gone.zip, which is not in installdir/sus, so the offer is the
		// mipadd_USRCommandNode_4 text. The file is deleted afterwards so other tests see only the
		// shipped domains.
		FileUtils.writeStringToFile(missing, "<mscsus><models><model pc=\"ios\" appid=\"mipdemo\" screensize=\"640*960\""
				+ " filename=\"gone.zip\" dmscver=\"\" dappvers=\"2.0\" ynsus=\"true\"/></models></mscsus>");
		try {
			offer = sus(null, "action", "updatefornologin@sus", "domain", "h10missing", "appid", "mipdemo", "appver", "1.0",
					"phonemodel", "ios", "screensize", "640*960");
			assertTrue(offer, offer.contains(MipWebMoreUi.mipadd_USRCommandNode_4));
		} finally {
			missing.delete();
		}
	}

	@Test
	public void certificatesAreSentToTheirUserAndThePasswordIsEscaped() throws Exception {
		// A ClientInfo marked as logged in as the seeded user stands in for the login that the
		// certificate actions need.
		ClientInfo ci = new ClientInfo();
		ci.setUid(UID);
		ci.setLogin(true);
		File certDir = new File(ServerConfig.installdir, "cert/" + UID);
		File cert = new File(certDir, "demo.p12");
		// A file in the old subfolder is expected to be gone after downloadcert.
		File oldCert = new File(certDir, "old/demo-1.p12");
		FileUtils.writeStringToFile(cert, "certificate of demo");
		FileUtils.writeStringToFile(oldCert, "old certificate");
		MipSysuserExtentionServiceImpl exts = (MipSysuserExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserExtentionServiceImpl");
		exts.delMipSysuserExtentionByUserId(UID);
		MipSysuserExtention ext = new MipSysuserExtention();
		ext.setUserid(UID);
		// The password holds a double quote and an ampersand, so the getcertpass reply must show
		// them escaped as &quot; and &amp; inside the value attribute.
		ext.setCertpass("p\"w&1");
		exts.createMipSysuserExtention(ext);
		try {
			assertTrue(sus(ci, "action", "updatecert@sus").contains("updateURL='?action=downloadcert@sus'"));
			assertTrue(sus(ci, "action", "updatecacert@sus").contains("updateURL='?action=downloadcacert@sus'"));
			MockHttpServletResponse r = susResponse(ci, "action", "downloadcert@sus");
			assertTrue(new String(r.getContentAsByteArray(), "utf-8").contains("certificate of demo"));
			assertTrue("old certificates are deleted", !oldCert.exists());
			// No CA certificate was written, so downloadcacert answers with
			// miplib_SusCommandNode_6.
			assertTrue(sus(ci, "action", "downloadcacert@sus").contains(MipSusUi.miplib_SusCommandNode_6));
			String pass = sus(ci, "action", "getcertpass@sus");
			assertTrue(pass, pass.contains("type=\"ca_pwd\" value=\"p&quot;w&amp;1\""));
		} finally {
			exts.delMipSysuserExtentionByUserId(UID);
			FileUtils.deleteDirectory(certDir);
			// The cert folder itself is removed last; delete leaves it in place if anything else
			// is still inside.
			new File(ServerConfig.installdir, "cert").delete();
		}
	}

	@Test
	public void atSusOverTheSocketStopsAtTheLicenceCheckOfTheLogin() throws Exception {
		// the login is refused, and a QRY without it is sent to the login before its signature check of the action
		Socket socket = new Socket("127.0.0.1", ServerConfig.socketConfig.getMipserverport());
		try {
			socket.setSoTimeout(15000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			// The server's first line is read before anything is written.
			readUntil(in, "\r\n");
			String values = "demo" + "demo" + "demo123" + "mipdemo";
			// The command line lists each parameter with the length of its value, then the total
			// length; after the line end come the values, joined in the same order. Here 4+4+7+7 =
			// 22.
			out.write(("USR 1 enterprisecode=4&username=4&password=7&appid=7 " + values.length() + "\r\n" + values).getBytes("utf-8"));
			readUntil(in, "该服务器签名信息不匹配，请联系管理员");
			values = "getAppList@sus" + "demo";
			// getAppList@sus has 14 characters and demo has 4, giving the total of 18.
			out.write(("QRY 2 action=14&domain=4 " + values.length() + "\r\n" + values).getBytes("utf-8"));
			// The QRY answer comes back under its own sequence number 2 with the
			// miplib_QRYCommandNode_4 text; readUntil reads up to that text.
			assertTrue(readUntil(in, MipUi.get("miplib_QRYCommandNode_4")).startsWith("QRY 2 "));
		} finally {
			socket.close();
		}
	}

	private static MockHttpServletResponse download(String url, String appver, String beginIndex, String screen, String phone) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "GET", url);
		// The *.do servlet is called directly, so the servlet path a container would fill in is
		// set by hand; beginIndex is sent as a header only when given.
		request.setServletPath(url);
		request.setParameter("appid", "mipdemo");
		request.setParameter("appver", appver);
		request.setParameter("mscver", "3.0");
		request.setParameter("phonemodel", phone);
		request.setParameter("screensize", screen);
		if (beginIndex != null)
			request.addHeader("beginIndex", beginIndex);
		MockHttpServletResponse response = new MockHttpServletResponse();
		WebappStart.servletAt("*.do").service(request, response);
		return response;
	}

	private static String sus(ClientInfo ci, String... params) throws Exception {
		return new String(susResponse(ci, params).getContentAsByteArray(), "utf-8");
	}

	/** _MSC_CMD_=SUS on /http.do; ci: the client of the HTTP session, as a login over /http.do leaves it. */
	private static MockHttpServletResponse susResponse(ClientInfo ci, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", "/http.do");
		request.setParameter("_MSC_CMD_", "SUS");
		// params are name-value pairs, so an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < params.length; i += 2)
			request.setParameter(params[i], params[i + 1]);
		if (ci != null) {
			MockHttpSession session = new MockHttpSession();
			session.setAttribute("clientInfo", ci);
			request.setSession(session);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The servlet writes through the ContainerResponse wrapper, and the plain mock it wraps is
		// returned for the caller to read.
		WebappStart.servletAt("/http.do").service(request, new ContainerResponse(response));
		return response;
	}
}
