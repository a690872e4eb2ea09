package com.calvolia.mip.plugin.mdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import java.util.HashMap;

import javax.sql.DataSource;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.sf.cindy.session.nio.SocketChannelSession;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.framework.util.FileUtils;
import com.calvolia.mip.plugin.mdp.config.MdpConfiguration;
import com.calvolia.mip.plugin.mdp.socket.MdpV1CommandNode;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdpx.bs.DownloadProviderImpl;
import com.calvolia.mip.plugin.mdpx.bs.HttpWebResponse;
import com.calvolia.mip.plugin.mdpx.bs.TransferConfig;
import com.calvolia.mip.plugin.mdpx.socket.MdpxCommandNode;
import com.calvolia.mip.plugin.mdpx.util.MdpUtil;
import com.calvolia.mip.plugin.mdpx.util.NameValuePair;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.util.DownloadContent;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.start.WebappStart;

/**
 * More MDP jobs from behind their licence checks: the login extension of 001's login (v2 and v1), db-transfer (v1), the
 * snapshot's image (v2), and the attachment actions viewfileremote, viewimageremote and sendfile (v2).
 */
public class MdpMoreActionsTest {

	static final String UID = MdpActionsTest.UID;

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	static JdbcTemplate db() {
		return new JdbcTemplate((DataSource) ServerConfig.beanFacotry.getBean("dataSource"));
	}

	@Test
	public void theLoginExtensionFetchesTheConfiguredPageWithTheUsersNameUpToTheLicenceCheck() throws Exception {
		// looked up and called as USRCommandNode's server-mode branches do it
		Class<?> c = Class.forName("com.calvolia.mip.plugin.mdp.util.MdpUtil");
		Method v2 = c.getMethod("GetLoginExtentionV2", String.class, String.class, String.class, String.class,
				String.class, String.class, HashMap.class);
		Method v1 = c.getMethod("GetLoginExtention", String.class, String.class, String.class, String.class,
				String.class, String.class, String.class, HashMap.class, Element.class);
		String url = "http://127.0.0.1:8080/mdp/demo/news.html%3Fuser=demo"; // as the log keeps it, path-encoded
		for (Object[] args : new Object[][] { { UID, "oa", "demo", "860000000000001", "460000000000001", "MSC3", null },
				{ UID, "oa", "demo", "mipdemo", "860000000000001", "460000000000001", "MSC3", null, null } }) {
			db().update("delete from mdp_logs where userid = ?", UID);
			Document doc = (Document) (args.length == 7 ? v2 : v1).invoke(c, args);
			assertTrue(args.length + doc.asXML(), doc.asXML().contains("该功能未经授权，拒绝访问"));
			// the refused fetch is logged with the loginext request's url, the user's name put in
			assertEquals(url, db().queryForObject("select url from mdp_logs where userid = ?", String.class, UID));
		}
		// a user the program does not know gets nothing
		assertNull(v2.invoke(c, "nosuchuser", "oa", "demo", "", "", "MSC3", null));
	}

	@Test
	public void dbTransferTurnsTheRowsOfTheConfiguredQueryIntoMsc() throws Exception {
		db().execute("create table if not exists mdp_demo_news (id int primary key, title varchar(100))");
		try {
			db().update("insert into mdp_demo_news values (1, 'Office moves'), (2, 'New expense form'), (3, null)");
			String all = dbTransfer("mdpid", "demo", "tableName", "mdp_demo_news");
			assertTrue(all, all.contains("1. Office moves") && all.contains("2. New expense form"));
			// a row without a title gives an empty one
			assertTrue(all, all.contains("value=\"3. \""));
			// a where that a db-sql's pattern matches picks that query (its template has no position)
			String one = dbTransfer("mdpid", "demo", "tableName", "mdp_demo_news", "where", "id=2");
			assertTrue(one, one.contains("value=\"New expense form\"") && !one.contains("Office moves"));
			// a where that no db-sql allows runs no query
			String none = dbTransfer("mdpid", "demo", "tableName", "mdp_demo_news", "where", "title like '%'");
			assertTrue(none, none.contains(LocaleUtils.mdp_Resources_8) && !none.contains("Office"));
			// nor does an allowed where with a clause more
			none = dbTransfer("mdpid", "demo", "tableName", "mdp_demo_news", "where", "id=2 or id=1");
			assertTrue(none, none.contains(LocaleUtils.mdp_Resources_8) && !none.contains("Office"));
		} finally {
			db().execute("drop table mdp_demo_news");
		}
	}

	@Test
	public void aTableCellKeepsAllItsTextWhenTheTableBecomesMsc3Text() throws Exception {
		Document doc = DocumentHelper.parseText("<msc title=\"News\"><table><tr><td>R&amp;D</td><td>5</td></tr></table></msc>");
		assertEquals("|R&D|5|", MdpUtil.HandleTableForMSC3(doc).valueOf("//table").trim());
	}

	/** db-transfer of the v1 node from behind execute()'s check, the node set up as execute() does it */
	static String dbTransfer(String... params) throws Exception {
		ClientInfo ci = MdpActionsTest.client();
		SocketChannelSession session = new SocketChannelSession();
		session.setAttribute("clientInfo", ci);
		WebappStart.Replies replies = new WebappStart.Replies();
		MdpV1CommandNode node = new MdpV1CommandNode(MdpActionsTest.dp(params), replies, session);
		Method init = MdpV1CommandNode.class.getDeclaredMethod("InitParameter");
		init.setAccessible(true);
		init.invoke(node);
		node.DbTransfer();
		return replies.last();
	}

	@Test
	public void theSnapshotCommandOfTheSettingsWritesTheImageOfThePage() throws Exception {
		// what SnapShot does with the page once BsSpider has fetched it (the fetch is behind the licence check): the
		// page saved under mdp/temp, the command of mdp.properties run on it, the image in the snapshot folder
		String temp = ServerConfig.installdir + File.separatorChar + "mdp" + File.separatorChar + "temp";
		String html = FileUtils.readFileToString(new File(ServerConfig.WWWROOT, "mdp/demo/news.html"), "utf-8");
		String htmlPath = temp + MdpUtil.createTempFile(html, "html-snapshot-", ".htm", "utf-8", temp, true);
		MdpConfiguration config = MdpConfiguration.getConfiguration();
		new File(config.getSnapshotSaveTo()).mkdirs();
		String cmd = config.getSnapshotCmd().replace("{HtmlPath}", htmlPath).replace("{Cookies}", "")
				.replace("{mdp.snapshot.saveto}", config.getSnapshotSaveTo()) + File.separatorChar + "News.png";
		File image = new File(config.getSnapshotSaveTo(), "News.png");
		try {
			Runtime.getRuntime().exec(cmd).waitFor();
			assertTrue(cmd, ImageIO.read(image).getWidth() > 0);
		} finally {
			image.delete();
			new File(htmlPath).delete();
		}
	}

	@Test
	public void viewfileViewimageAndSendfileStoreTheFetchedAttachmentAndPreviewIt() throws Exception {
		// the customer's system: a file server on this machine
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] txt = "Minutes of Monday\nItem one\n".getBytes("utf-8"), img = png.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				boolean photo = ex.getRequestURI().getPath().endsWith(".png");
				ex.getResponseHeaders().add("Content-Type", photo ? "image/png" : "application/octet-stream");
				if (!photo)
					ex.getResponseHeaders().add("Content-Disposition", "attachment;filename=\"minutes 1.txt\"");
				ex.sendResponseHeaders(200, photo ? img.length : txt.length);
				ex.getResponseBody().write(photo ? img : txt);
				ex.close();
			}
		});
		server.start();
		FileUtils.deleteDirectory(downloads());
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
		try {
			// viewfileremote: named by its Content-Disposition, stored in the user's folder, previewed as text
			MdpxCommandNode node = node("action", "viewfileremote@mdp", "url", base + "get?id=7", "do", "viewfile");
			DownloadContent dc = download(node, base + "get?id=7");
			assertEquals("minutes1.txt", dc.getFilename());
			assertEquals("Minutes of Monday\nItem one\n", FileUtils.readFileToString(new File(dc.getLocation(), dc.getFilename()), "utf-8"));
			node.processDocumentationContent(dc, "viewfile");
			assertTrue(replies(node).last(), replies(node).last().contains("Item one"));
			// viewimageremote: named by the url's last part, previewed as an image
			node = node("action", "viewimageremote@mdp", "url", base + "photo.png", "do", "viewimage");
			dc = download(node, base + "photo.png");
			assertEquals("photo.png", dc.getFilename());
			node.processDocumentationContent(dc, "viewimage");
			DataPackageOut image = replies(node).sent.get(0);
			assertEquals("image/jpg", image.header.get("Content-Type"));
			assertTrue(image.getStorePositon(), new File(image.getStorePositon()).isFile());
			// sendfile: the client's file name wins; the answer of a missing file is nothing stored
			node = node("action", "sendfile@mdp", "url", base + "get?id=7", "do", "sendfile", "filename", "report.txt");
			assertEquals("report.txt", download(node, base + "get?id=7").getFilename());
			assertNull(download(node, "http://127.0.0.1:" + server.getAddress().getPort() + "/nothing"));
		} finally {
			server.stop(0);
			FileUtils.deleteDirectory(downloads());
		}
	}

	/** the user's download folder of BsTransfer */
	static File downloads() {
		return new File(ServerConfig.installdir, "tmp" + File.separatorChar + UID + File.separatorChar + "d");
	}

	/** a v2 node set up as execute() sets it up, for a logged-in client */
	static MdpxCommandNode node(String... params) throws Exception {
		SocketChannelSession session = new SocketChannelSession();
		ClientInfo ci = MdpActionsTest.client();
		session.setAttribute("clientInfo", ci);
		MdpxCommandNode node = new MdpxCommandNode(MdpActionsTest.dp(params), new WebappStart.Replies(), session);
		Field f = MdpxCommandNode.class.getDeclaredField("ci");
		f.setAccessible(true);
		f.set(node, ci);
		node.currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "mdp";
		return node;
	}

	static WebappStart.Replies replies(MdpxCommandNode node) throws Exception {
		Field f = com.calvolia.mip.socket.interpreter.CommandNode.class.getDeclaredField("handle");
		f.setAccessible(true);
		return (WebappStart.Replies) f.get(node);
	}

	/**
	 * What BsTransfer does with the answer of the attachment's url once BsSpider has fetched it (the fetch is behind
	 * the licence check, so the test fetches it): the answer saved into the user's download folder.
	 */
	static DownloadContent download(MdpxCommandNode node, String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
			if (h.getKey() != null)
				headers.add(new NameValuePair(h.getKey(), h.getValue().get(0)));
		InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : null;
		HttpWebResponse response = new HttpWebResponse(in, headers, c.getResponseCode(), c.getResponseMessage(), 0,
				new TransferConfig(url, null, "GET", "default", node.currentMdpConfigPath));
		return new DownloadProviderImpl(node.getDp(), downloads().getPath() + File.separatorChar).download(response);
	}
}
