package com.calvolia.mip.plugin.mdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.calvolia.mip.plugin.mdp.MdpWebTest.post;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.bs.TransferToMsc;
import com.calvolia.mip.plugin.mdp.bs.html.HtmlToXmlFactory;
import com.calvolia.mip.plugin.mdp.service.impl.MdpSSOServiceImpl;
import com.calvolia.mip.plugin.mdp.util.SFTP;
import com.calvolia.mip.plugin.mdpx.bs.object.HttpSource;
import com.calvolia.mip.plugin.mdpx.util.FTPBase;
import com.calvolia.mip.plugin.mdpx.util.NameValuePair;
import com.calvolia.mip.plugin.mdpx.util.SpiderUtil;
import com.calvolia.mip.start.WebappStart;

/**
 * The work the MDP licence checks guard, started behind them: the page to MSC, the back-office login
 * request, the FTP/SFTP servers of this machine; and the DHMI servlets up to the check.
 */
public class MdpBehindTheChecksTest {

	/** the FTP (vsftpd) and SSH (sshd) servers of this machine and their account (README, .ci/run) */
	static final String FTP = "ftp://mdpftp:mdp123@127.0.0.1:21/", SFTP = "sftp://mdpftp:mdp123@127.0.0.1:22/";

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void theDemoPageBecomesMscWithItsLinksAsBsTransferCommandsAndItsForm() throws Exception {
		String url = "http://127.0.0.1:8080/mdp/demo/news.html";
		String html = FileUtils.readFileToString(new File(ServerConfig.WWWROOT, "mdp/demo/news.html"), "utf-8");
		Document xhtml = HtmlToXmlFactory.Transfer("JTIDY", html, "utf-8");
		Element body = (Element) xhtml.selectSingleNode("//*[name()='html']/*[name()='body']");
		Document msc = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
		TransferToMsc.toMsc3(body, msc.getRootElement(), "left", url, "default", "");
		String out = msc.asXML();
		assertTrue(out, out.contains("Office moves on Monday") && out.contains("New expense form"));
		// links become bs-transfer commands of the absolute url (its "=" escaped), the form posts back to MDP
		assertTrue(out, out.contains("<a href=\"?action=bs-transfer@mdp&amp;url=" + url + "?id%3d1\">")
				&& out.contains(url + "?id%3d2"));
		assertTrue(out, out.contains("action=\"?action=bs-transfer@mdp&amp;url=" + url + "&amp;method=post\""));
		assertTrue(out, out.contains("username") && out.contains("password"));
	}

	@Test
	public void aPageWithAMultiSelectAnEmptyButtonAndASpacedFontSizeBecomesMsc() throws Exception {
		String html = "<html><body><font style=\"font-size: 14px\">Notice</font>"
				+ "<select name=\"fruit\" multiple=\"multiple\"><option value=\"a\">Apple</option><option value=\"p\">Pear</option></select>"
				+ "<select name=\"size\"><option value=\"s\">Small</option></select><button name=\"go\" value=\"1\"></button></body></html>";
		Document xhtml = HtmlToXmlFactory.Transfer("JTIDY", html, "utf-8");
		Element body = (Element) xhtml.selectSingleNode("//*[name()='html']/*[name()='body']");
		Document msc = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
		TransferToMsc.toMsc3(body, msc.getRootElement(), "left", "http://127.0.0.1:8080/mdp/demo/form.html", "default", "");
		String out = msc.asXML();
		assertEquals(out, "m", msc.valueOf("//font[contains(., 'Notice')]/@size"));
		// the multi-select lists its own two options, once each
		assertEquals(out, 2, msc.selectNodes("//combotree[@name='fruit']/treeitem").size());
		assertEquals(out, 1, msc.selectNodes("//input[@type='button'][@name='go']").size());
	}

	@Test
	public void aPageWithAFontSizeWordOrADecimalSizeBecomesMsc() throws Exception {
		String html = "<html><body><font size=\"medium\">Word</font><font style=\"font-size:12.5px\">Decimal</font></body></html>";
		Document xhtml = HtmlToXmlFactory.Transfer("JTIDY", html, "utf-8");
		Element body = (Element) xhtml.selectSingleNode("//*[name()='html']/*[name()='body']");
		Document msc = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
		TransferToMsc.toMsc3(body, msc.getRootElement(), "left", "http://127.0.0.1:8080/mdp/demo/form.html", "default", "");
		assertEquals(msc.asXML(), "m", msc.valueOf("//font[contains(., 'Word')]/@size"));
		assertEquals(msc.asXML(), "m", msc.valueOf("//font[contains(., 'Decimal')]/@size"));
		// the MSC2 form of the same page
		msc = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
		TransferToMsc.toMsc2(body, msc.getRootElement(), "left", "http://127.0.0.1:8080/mdp/demo/form.html");
		assertEquals(msc.asXML(), "normal", msc.valueOf("//font[contains(., 'Word')]/@size"));
	}

	@Test
	public void theSsoRequestOfTheConfigCarriesTheUsersCredentialsAndTheLoginEndsAtTheLicenceCheck() throws Exception {
		HttpSource login = SpiderUtil.getMdpRequest("mipdemo", "oa", "demo", null);
		assertEquals("http://127.0.0.1:8080/mdp/demo/news.html", login.getUrl());
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("username", "alice");
		user.put("password", "s&cret");
		List<NameValuePair> params = SpiderUtil.ReplaceLoginParameter(login.getParameters(), user);
		assertEquals("alice", params.get(0).getValue());
		assertEquals("s&cret", params.get(1).getValue());
		// another app has no login request
		assertEquals(null, SpiderUtil.getMdpRequest("otherapp", "oa", "demo", null));

		// MdpSSO as 001's login calls it: the right password reaches the fetch, which the licence refuses
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("appid", "mipdemo");
		Document r = MdpSSOServiceImpl.MdpSSO("demo", "demo123", "demo", "oa", hm);
		assertEquals("0", r.valueOf("/mdp/return"));
		assertTrue(r.asXML(), r.selectSingleNode("/mdp/msc") == null);
		// no login request for this system: no fetch
		hm.put("appid", "mipdemo");
		r = MdpSSOServiceImpl.MdpSSO("demo", "demo123", "demo", "nosuch", hm);
		assertNotNull(r.asXML(), r.selectSingleNode("/mdp/msc"));
	}

	@Test
	public void ftpAndSftpListUploadAndDownload() throws Exception {
		for (String url : new String[] { FTP, SFTP }) {
			FTPBase ftp = connect(url);
			// the ftp path is absolute, the sftp path is under the login folder
			String dir = url.startsWith("ftp") ? "/tmp/mip-ftp" : "/";
			String name = "m5-" + System.nanoTime() + ".txt";
			assertTrue(url, ftp.upFile(dir, name, new ByteArrayInputStream("first line".getBytes("utf-8"))));
			ftp.upFile(dir, "b-" + name, new ByteArrayInputStream("second".getBytes("utf-8")));
			String list = ftp.listFilesToXml(ftp.getListDocument("MSC3", dir), "MSC3", dir).asXML();
			assertTrue(list, list.contains(name) && list.contains("b-" + name));
			File local = new File(ServerConfig.installdir, "tmp/mdp/m5");
			local.mkdirs();
			assertTrue(ftp.downFile(dir, name, local.getPath()));
			assertEquals("first line", FileUtils.readFileToString(new File(local, name), "utf-8"));
			ftp.destory();
			FileUtils.deleteDirectory(local);
			new File("/tmp/mip-ftp", name).delete();
			new File("/tmp/mip-ftp", "b-" + name).delete();
		}
		// the v1 node's SFTP, with the same encoding
		SFTP v1 = new SFTP("mdpftp", "mdp123", "127.0.0.1", 22, "utf-8");
		assertTrue(v1.connectServer());
		File local = new File(ServerConfig.installdir, "tmp/mdp/m5");
		local.mkdirs();
		String name = "m5-" + System.nanoTime() + ".txt";
		FileUtils.writeStringToFile(new File(local, "up.txt"), "v1 line");
		v1.upLoadFile("", name, new FileInputStream(new File(local, "up.txt")));
		assertTrue(v1.fileList("").toString(), v1.fileList("").toString().contains(name));
		v1.downFile("", name, local.getPath());
		assertEquals("v1 line", FileUtils.readFileToString(new File(local, name), "utf-8"));
		v1.destory();
		FileUtils.deleteDirectory(local);
		new File("/tmp/mip-ftp", name).delete();
		// a wrong password: no connection
		FTPBase ftp = FTPBase.newInstance("ftp://mdpftp:wrong@127.0.0.1:21/");
		ftp.init("mdpftp", "wrong", "127.0.0.1", 21, "utf-8");
		assertFalse(ftp.connectServer());
	}

	@Test
	public void ftpListsAnEmptyFolderAndDownloadsNoMissingFile() throws Exception {
		File empty = new File("/tmp/mip-ftp", "m5-empty-" + System.nanoTime());
		empty.mkdirs();
		File local = new File(ServerConfig.installdir, "tmp/mdp/m5e");
		local.mkdirs();
		try {
			FTPBase ftp = connect(FTP);
			// the path under the login folder
			String dir = "/" + empty.getName();
			String list = ftp.listFilesToXml(ftp.getListDocument("MSC3", dir), "MSC3", dir).asXML();
			assertTrue(list, list.contains("<fileset") && !list.contains("<fileitem"));
			assertFalse(ftp.downFile(dir, "missing.txt", local.getPath()));
			assertFalse(new File(local, "missing.txt").exists());
			// an upload of a missing local file tells its caller, in both FTP classes
			String missing = new File(local, "missing.txt").getPath();
			assertFalse(((com.calvolia.mip.plugin.mdpx.util.FTP) ftp).upFile(dir, "up.txt", missing));
			try {
				new com.calvolia.mip.plugin.mdp.util.FTP("mdpftp", "mdp123", "127.0.0.1", 21, "utf-8", false).upFile(dir, "up.txt", missing);
				fail();
			} catch (IOException expected) {
			}
			ftp.destory();
			// a refused login stays refused when the connect is tried again
			ftp = FTPBase.newInstance("ftp://mdpftp:wrong@127.0.0.1:21/");
			ftp.init("mdpftp", "wrong", "127.0.0.1", 21, "utf-8");
			assertFalse(ftp.connectServer());
			assertFalse(ftp.connectServer());
		} finally {
			FileUtils.deleteDirectory(local);
			empty.delete();
		}
	}

	/** as getftpfilelist connects, with the encoding of the pages (TransferConfig: "utf-8" when none is set) */
	private static FTPBase connect(String url) throws Exception {
		FTPBase ftp = FTPBase.newInstance(url);
		String pattern = ftp.getPattern();
		ftp.init(SpiderUtil.getContentByRegex(url, pattern, 2), SpiderUtil.getContentByRegex(url, pattern, 3),
				SpiderUtil.getContentByRegex(url, pattern, 4), Integer.parseInt(SpiderUtil.getContentByRegex(url, pattern, 6)), "utf-8");
		assertTrue(url, ftp.connectServer());
		return ftp;
	}

	@Test
	public void theDhmiServletsFetchTheActionUpToTheLicenceCheckAndCheckTheirXml() throws Exception {
		for (String url : new String[] { "/mdp/dhmi.do", "/mdpx/dhmi.do" }) {
			String r = post(url, "<msc><reqheader><action>getOAList</action></reqheader><data><page>1</page><size>10</size></data></msc>");
			assertTrue(url + r, r.contains("<respno>0</respno>") && r.contains("该功能未经授权，拒绝访问"));
			assertTrue(url + r, post(url, "<msc><reqheader/></msc>").contains("<respno>1</respno>"));
		}
	}
}
