/*
 * Points ServerConfig.installdir at opt/mkey3g inside a JUnit temporary folder, so the upgrade
 * plugin's log and update folders land in that temporary opt. The real installdir is restored
 * after every test. get sends a GET through the *.do dispatcher with at most an id parameter; the
 * upload, DWR call and static zip checks are driven directly. The tests expect that no management
 * service and no JMX listener are running on the machine.
 */
package com.calvolia.mip.plugin.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.upgrade.web.UpgradeImportUploadController;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.ui.MipWebMoreUi;
import com.calvolia.mip.web.DwrCall;

/** The upgrade plugin's URLs (upgrade/plugin.xml) through the *.do dispatcher, on an installdir under opt/. */
public class UpgradeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Captured when each test instance is built, before opt() changes the static field. Without
	 * it, later tests would keep reading the temporary folder.
	 */
	private final String installdir = ServerConfig.installdir;

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@After
	public void restore() {
		ServerConfig.installdir = installdir;
	}

	private File opt() {
		File opt = new File(tmp.getRoot(), "opt");
		// Returns the parent of the new installdir: the tests expect updatelogs and update beside
		// mkey3g, not inside it.
		ServerConfig.installdir = new File(opt, "mkey3g").getPath() + "/";
		return opt;
	}

	private MockHttpServletResponse get(String url) throws Exception {
		// Only an id query parameter is understood: the URL is split at ?id=, and the rest becomes
		// the id value.
		String[] parts = url.split("\\?id=");
		MockHttpServletRequest req = new MockHttpServletRequest("GET", parts[0]);
		req.setServletPath(parts[0]);
		if (parts.length > 1)
			req.setParameter("id", parts[1]);
		MockHttpServletResponse resp = new MockHttpServletResponse();
		WebappStart.servletAt("*.do").service(req, resp);
		return resp;
	}

	@Test
	public void theLogsAreListedNewestFirstAndDownloadedByTheirNumber() throws Exception {
		File logs = new File(opt(), "updatelogs");
		// Before any log file exists, the list answers with mip_user_admin_upgrade_24.
		assertTrue(get("/getUpgradeLogs.do").getContentAsString().contains(MipWebMoreUi.mip_user_admin_upgrade_24));
		File older = new File(logs, "update-1.log");
		File newer = new File(logs, "update-2.log");
		FileUtils.writeStringToFile(older, "first upgrade ok", "UTF-8");
		FileUtils.writeStringToFile(newer, "second upgrade failed", "UTF-8");
		// The older file is dated a minute back so the order does not depend on writing speed. The
		// newest gets id 0, so id=0 shows the second file's text, and two files never give an
		// id=2.
		older.setLastModified(System.currentTimeMillis() - 60000);
		String list = get("/getUpgradeLogs.do").getContentAsString();
		assertTrue(list.contains("upgradeLogsShow.do?id=0") && list.contains("upgradeLogsShow.do?id=1"));
		assertFalse(list.contains("id=2"));
		MockHttpServletResponse shown = get("/upgradeLogsShow.do?id=0");
		assertEquals("second upgrade failed", shown.getContentAsString());
		// The log is served with a download content type rather than as text.
		assertEquals("application/x-msdownload", shown.getContentType());
	}

	@Test
	public void theUploadIsRefusedWhileTheManagementServiceIsNotRunning() throws Exception {
		opt();
		MockMultipartHttpServletRequest req = new MockMultipartHttpServletRequest();
		req.setRequestURI("/upgradeImport.do");
		req.setServletPath("/upgradeImport.do");
		req.addFile(new MockMultipartFile("file", "update.zip", "application/zip", new byte[] { 1 }));
		MockHttpServletResponse resp = new MockHttpServletResponse();
		WebappStart.servletAt("*.do").service(req, resp);
		// no process named jmx on this machine: the form comes back with the code's message
		assertEquals("/upgrade/upgrade_import.jsp", resp.getForwardedUrl());
		assertEquals(MipWebMoreUi.mip_user_admin_upgrade_17, req.getAttribute("error"));
		// opt() is called again only for the folder path; it sets installdir to the same value.
		assertFalse(new File(opt(), "update").exists());
	}

	@Test
	public void theUpgradeReachesForTheManagementServiceOverJmxmp() throws Exception {
		// the DWR call prints why the JMX call failed: none listens on 127.0.0.1:9875 here
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// System.err is swapped for an autoflushing buffer so the DWR call's printed error can be
		// read, and it is put back in finally even if the call throws.
		System.setErr(new PrintStream(printed, true));
		try {
			DwrCall.call(new MockHttpSession(WebappStart.start()), "Upgrade", "checkUpgradeFile", false, false);
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString(), printed.toString().contains("Connection refused"));
		// No Unsupported protocol message means the JMXMP protocol itself was found and only the
		// connection failed.
		assertFalse(printed.toString().contains("Unsupported protocol"));
	}

	@Test
	public void anUpgradeTheManagementServiceDidNotRunIsReportedFailedAndItsFilesRemoved() throws Exception {
		File update = new File(opt(), "update");
		// An update folder holding update.sh stands for an upgrade that was unpacked but never
		// run: checkUpgradeFile must report it as not done and remove the folder.
		FileUtils.writeStringToFile(new File(update, "update.sh"), "exit 0", "UTF-8");
		String reply = DwrCall.call(new MockHttpSession(WebappStart.start()), "Upgrade", "checkUpgradeFile", false, false);
		assertFalse(reply, reply.contains("\"1\""));
		assertFalse(update.exists());
	}

	@Test
	public void thePackageMustHoldWwwrootAndShellZipWithTheThreeScripts() throws Exception {
		File update = tmp.newFolder("update");
		// A package holding the wwwroot release.properties and shell.zip passes checkZip once
		// unpacked.
		File pkg = zip(new File(update, "update.zip"), "wwwroot/WEB-INF/classes/release.properties", "shell.zip");
		UpgradeImportUploadController.unzip(pkg.getPath(), update.getPath());
		UpgradeImportUploadController.checkZip(update.getPath());
		// shell.zip holds update.sh, check.sh and rollback.sh. After check.sh is dropped and
		// notes.txt added, checkUpdateShell fails with mip_user_admin_upgrade_23.
		zip(new File(update, "shell.zip"), "update.sh", "check.sh", "rollback.sh");
		UpgradeImportUploadController.unzip(update + "/shell.zip", update.getPath());
		UpgradeImportUploadController.checkUpdateShell(update.getPath());
		new File(update, "check.sh").delete();
		new File(update, "notes.txt").createNewFile();
		try {
			UpgradeImportUploadController.checkUpdateShell(update.getPath());
			fail();
		} catch (Exception e) {
			assertEquals(MipWebMoreUi.mip_user_admin_upgrade_23, e.getMessage());
		}
		// With a folder named extra added, checkZip fails with mip_user_admin_upgrade_22.
		new File(update, "extra").mkdir();
		try {
			UpgradeImportUploadController.checkZip(update.getPath());
			fail();
		} catch (Exception e) {
			assertEquals(MipWebMoreUi.mip_user_admin_upgrade_22, e.getMessage());
		}
	}

	private static File zip(File file, String... entries) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (String name : entries) {
			out.putNextEntry(new ZipEntry(name));
			// Each entry's content is its own name; the checks only look at which entries exist.
			out.write(name.getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		return file;
	}
}
