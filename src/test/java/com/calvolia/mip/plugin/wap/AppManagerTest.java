/*
 * Exercises the WAP app upload by building multipart bodies by hand and running them through the
 * "*.do" servlet, then checking both the answer text and the files left on disk. appZip packs the
 * mipdemo app from src/main/resources with a caller-chosen global.xml, and upload wraps that
 * archive in a three-part form bound to a session. All tests share the single installed mipdemo
 * app and the backup folder under installdir. A test that uploads a broken app therefore uploads
 * the valid one again at its end, so later tests find the app complete.
 */
package com.calvolia.mip.plugin.wap;

import static com.calvolia.mip.plugin.wap.WapTestSupport.request;
import static com.calvolia.mip.plugin.wap.WapTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.web.DwrCall;

/** The WAP app upload, multipart POST /wap/appManager.do?action=appUpload to the Spring dispatcher. */
public class AppManagerTest {

	private static final String BOUNDARY = "----wapapp";

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	/** The session of the seeded enterprise's administrator, logged in. */
	private static MockHttpSession admin() throws Exception {
		return DwrCall.enterpriseAdmin();
	}

	/**
	 * Returns "redirect:" plus the target when the dispatcher redirects (as for a session with no
	 * login), otherwise the body text, so one string covers both outcomes.
	 */
	private static String upload(MockHttpSession session, String appid, String fileName, byte[] zip) throws Exception {
		MockHttpServletRequest request = request(session, "/wap/appManager.do");
		request.setQueryString("action=appUpload");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The fields action and appid come first, then the file part's header carrying the given
		// file name. The zip bytes follow raw, with no transfer encoding.
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nappUpload\r\n"
				+ "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"appid\"\r\n\r\n" + appid + "\r\n"
				+ "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"wapAppFile\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes("utf-8"));
		body.write(zip);
		// The CRLF ends the file part before the closing delimiter, so the zip's last bytes stay
		// apart from the boundary line.
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
		request.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		request.setContent(body.toByteArray());
		MockHttpServletResponse response = send("*.do", request);
		// A redirect leaves the body empty, so the redirect target is checked first.
		return response.getRedirectedUrl() != null ? "redirect:" + response.getRedirectedUrl() : response.getContentAsString();
	}

	/** A zip of the app mipdemo (its pages under mipdemo/, an image under res/images/), global.xml as given. */
	private static byte[] appZip(String globalXml) throws Exception {
		// Entries are the four app files under mipdemo/, the given global.xml, the logo again
		// under res/images/, and other/readme.txt. That last entry lies in neither folder and is
		// expected to be reported as ignored.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		File app = new File("src/main/resources/wap-base/apps/mipdemo");
		for (String name : new String[] { "login.xml", "home.xml", "news.xml", "logo.png" }) {
			zip.putNextEntry(new ZipEntry("mipdemo/" + name));
			zip.write(FileUtils.readFileToByteArray(new File(app, name)));
		}
		zip.putNextEntry(new ZipEntry("mipdemo/global.xml"));
		zip.write(globalXml.getBytes("utf-8"));
		zip.putNextEntry(new ZipEntry("res/images/logo.png"));
		zip.write(FileUtils.readFileToByteArray(new File(app, "logo.png")));
		zip.putNextEntry(new ZipEntry("other/readme.txt"));
		zip.write("not part of the app".getBytes("utf-8"));
		// Closing writes the zip's central directory; bytes taken before this would not form a
		// readable archive.
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * Tests derive broken variants by plain string replacement, so the exact substrings
	 * appid="mipdemo" and appname="Demo app" must stay as written.
	 */
	private static final String GLOBAL = "<msc appid=\"mipdemo\" appname=\"Demo app\" appver=\"1.1\"><login href=\"login.xml\"/><home href=\"home.xml\"/></msc>";

	@Test
	public void anUploadedAppIsUnpackedCheckedAndTheOldOneBackedUp() throws Exception {
		String answer = upload(admin(), "mipdemo", "mipdemo.zip", appZip(GLOBAL));
		assertTrue(answer, answer.contains("上传成功！") && answer.contains("WAP应用校验正常！"));
		assertTrue(answer, answer.contains("忽略文件：other/readme.txt"));
		// The installed global.xml must now carry the uploaded appver, and the res/images/ entry
		// must land in the res folder under mipdemo/images. The uploaded zip must not remain in
		// installdir, and at least one backup must exist.
		assertTrue(FileUtils.readFileToString(new File(Wap.getWapAppsFolder(), "mipdemo/global.xml"), "utf-8").contains("appver=\"1.1\""));
		assertTrue(new File(Wap.getWapResFolder(), "mipdemo/images/logo.png").isFile());
		assertFalse(new File(ServerConfig.installdir, "mipdemo.zip").exists());
		File[] backups = new File(ServerConfig.installdir, "bak/wap").listFiles();
		assertTrue(backups != null && backups.length > 0);
	}

	@Test
	public void aWrongFileNameOrAppidOrAnInvalidGlobalXmlIsReported() throws Exception {
		// The file name must be the appid plus ".zip"; here "demo.zip" differs from "mipdemo.zip".
		String answer = upload(admin(), "mipdemo", "demo.zip", appZip(GLOBAL));
		assertTrue(answer, answer.contains("上传文件名必须为mipdemo.zip"));

		answer = upload(admin(), "mipdemo", "mipdemo.zip", appZip(GLOBAL.replace("appid=\"mipdemo\"", "appid=\"other\"")));
		assertTrue(answer, answer.contains("应用上传失败，原因：global.xml中appid错误！"));
		// the app that failed is removed; the one before it comes back from the backup
		assertTrue(new File(Wap.getWapAppsFolder(), "mipdemo/global.xml").isFile());

		// no appname: uploaded, with the schema's warning
		answer = upload(admin(), "mipdemo", "mipdemo.zip", appZip(GLOBAL.replace(" appname=\"Demo app\"", "")));
		assertTrue(answer, answer.contains("上传成功！") && answer.contains("检查global.xml失败，原因：格式不符合规范！"));
		// Restores the valid app so the other tests find a complete mipdemo, whatever the order
		// they run in.
		upload(admin(), "mipdemo", "mipdemo.zip", appZip(GLOBAL));
	}

	@Test
	public void onlyAnEnterpriseAdministratorMayUploadAndOnlyItsOwnApps() throws Exception {
		// A fresh session has no login, so the upload ends in a redirect to the admin login URL.
		assertEquals("redirect:" + Constants.adminLoginUrl, upload(new MockHttpSession(), "mipdemo", "mipdemo.zip", appZip(GLOBAL)));
		// an app of no enterprise of this administrator: nothing is written
		assertEquals("", upload(admin(), "otherapp", "otherapp.zip", appZip(GLOBAL)));
		assertFalse(new File(Wap.getWapAppsFolder(), "otherapp").exists());
	}
}
