/*
 * Serves a fixed HTML page from a JDK HttpServer on a free local port, fetches it over HTTP and
 * converts it to an MSC document with MSCTransfer. The page mixes relative links, a script link, a
 * hidden div, a form, an image and an unclosed table, so one conversion covers link resolution,
 * form fields and tolerant parsing. serve, fetch, stop and base are package-visible so
 * MSC3TransferTest can reuse the same page.
 */
package com.calvolia.mip.mkey.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** A web page fetched over HTTP and converted to MSC (MSC2) by MSCTransfer. */
public class MSCTransferTest {

	/**
	 * Links and the image source are relative, so the converted output is expected to carry them
	 * resolved against base.
	 */
	static final String PAGE = "<html><head><title>Tasks</title></head><body><h1>Todo</h1><p>Two <b>open</b> tasks</p>"
			+ "<a href='view.do?id=1'>First task</a><br><a href='view.do?id=2'>Second task</a>"
			+ "<a href='javascript:void(0)'>Script link</a><div style='display:none'>hidden text</div>"
			+ "<form action='save.do'><input type='text' name='q' value='abc'><select name='s'><option value='1'>One<option value='2'>Two</select>"
			+ "<input type='submit' value='Go'></form><img src='img/x.png'>"
			// a harmless mistake: an unclosed cell and table
			+ "<table><tr><td>a<td>b</body></html>";

	private static HttpServer server;
	static String base;

	@BeforeClass
	public static void serve() throws Exception {
		// Port 0 lets the system pick a free port. base is built only after start(), from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Every request under /app/ gets the same page, whatever its path.
				byte[] body = PAGE.getBytes("utf-8");
				ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
				// The body length is known, so the response is sent with a fixed Content-Length
				// rather than chunked.
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		// The page URL ends in list.do, so view.do?id=2 resolves to /app/view.do?id=2 and
		// img/x.png to /app/img/x.png.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/list.do";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * Reads the whole page as UTF-8, matching the charset the handler declares, and closes the
	 * stream even if reading fails.
	 */
	static String fetch() throws Exception {
		InputStream in = new URL(base).openStream();
		try {
			return IOUtils.toString(in, "utf-8");
		} finally {
			in.close();
		}
	}

	@Test
	public void aPageBecomesMscWithAbsoluteLinksAndFormFields() throws Exception {
		Document msc = new MSCTransfer(new HTMLDataSource(fetch(), "utf-8", base)).Transfer();
		Element root = msc.getRootElement();
		assertEquals("msc", root.getName());
		String port = String.valueOf(server.getAddress().getPort());
		// Only two a elements remain, because the script link is reduced to its text.
		assertEquals(2, root.selectNodes("a").size());
		assertEquals("http://127.0.0.1:" + port + "/app/view.do?id=2", ((Element) root.selectNodes("a").get(1)).attributeValue("href"));
		// The first font element that has a size attribute carries the size large.
		assertEquals("large", ((Element) root.selectSingleNode("font[@size]")).attributeValue("size"));
		assertEquals("http://127.0.0.1:" + port + "/app/img/x.png", ((Element) root.selectSingleNode("img")).attributeValue("src"));
		assertNotNull(root.selectSingleNode("input[@name='q' and @value='abc']"));
		assertEquals(2, root.selectNodes("select/option").size());
		assertEquals("Go", ((Element) root.selectSingleNode("input[@type='submit']")).attributeValue("caption"));
		String text = root.getStringValue();
		// a script link keeps only its text, a hidden div is left out, the unclosed table still gives its cells
		assertTrue(text, text.contains("Script link"));
		assertFalse(text, text.contains("hidden text"));
		// The two cells of the unclosed table are the last text in the document, so the string
		// value ends in "ab".
		assertTrue(text, text.endsWith("ab"));
	}

	@Test
	public void aWmlSourceGivesAnEmptyMscDocument() {
		// A WMLDataSource built with no arguments converts to a root element with no children at
		// all.
		Document msc = new MSCTransfer(new WMLDataSource()).Transfer();
		assertEquals(0, msc.getRootElement().nodeCount());
	}
}
