/*
 * Tests the syncFile action of the schedule interface and its two client helpers against the
 * running program started by WebappStart. A JDK HttpServer on a local port forwards every request
 * to the *.do servlet through toProgram, so the helpers' HTTP calls reach this same program, and
 * lastBody records what they sent. The shared folder is created under ServerConfig.installdir with
 * a nanoTime suffix, and after all tests it is removed together with the copies in mdp and wap.
 */
package com.calvolia.mip.plugin.dg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.dg.web.ScheduleInteface;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.util.InterfaceUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * /dg/schedule.do?action=syncFile copies a shared folder into installdir/mdp or installdir/wap, called
 * directly and by the client helpers that MdpInterface uses to tell the other servers, here over HTTP to this
 * program (an HTTP port on this machine that hands each request to the program's *.do dispatcher).
 */
public class ScheduleIntefaceTest {

	private static HttpServer http;
	private static String server;
	/** the last request body that reached the program through the HTTP port */
	private static byte[] lastBody;
	private static File shared;

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
		// Port 0 lets the system pick a free port, which is read back below into server.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				try {
					toProgram(ex);
				} catch (Exception e) {
					// Failures from the program are rethrown as IOException, the only checked type
					// handle may throw.
					throw new java.io.IOException(e);
				}
			}
		});
		http.start();
		server = "127.0.0.1:" + http.getAddress().getPort();
		// The nanoTime suffix keeps this run's folder apart from folders of earlier runs.
		shared = new File(ServerConfig.installdir, "h10-shared-" + System.nanoTime()); // the share is the installdir
		FileUtils.writeStringToFile(new File(shared, "h10-a.xml"), "<mdp>a</mdp>");
		FileUtils.writeStringToFile(new File(shared, "h10-sub/h10-b.xml"), "<mdp>b</mdp>");
	}

	@AfterClass
	public static void stop() throws Exception {
		http.stop(0);
		FileUtils.deleteDirectory(shared);
		for (String dir : new String[] { "mdp", "wap" }) {
			new File(ServerConfig.installdir, dir + "/h10-a.xml").delete();
			new File(ServerConfig.installdir, dir + "/h10-c.xml").delete();
			FileUtils.deleteDirectory(new File(ServerConfig.installdir, dir + "/h10-sub"));
		}
	}

	@Test
	public void syncFileCopiesTheSharedFolderIntoMdp() throws Exception {
		assertTrue(InterfaceUtils.getIPlugins("mipdg") instanceof MipDGPlugin);
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", ScheduleInteface.ACTIONCOMMAND);
		// The servlet path is set explicitly because the mock request does not derive it from the
		// URI.
		request.setServletPath(ScheduleInteface.ACTIONCOMMAND);
		request.setParameter("action", "syncFile");
		request.setParameter("path", shared.getPath());
		request.setParameter("type", "mdp");
		request.setParameter("appid", "mipdemo");
		MockHttpServletResponse response = new MockHttpServletResponse();
		WebappStart.servletAt("*.do").service(request, response);

		// Answer 1 means copied; the file in a subfolder shows that folders are copied
		// recursively.
		assertEquals("1", response.getContentAsString());
		assertEquals("<mdp>b</mdp>", FileUtils.readFileToString(new File(ServerConfig.installdir, "mdp/h10-sub/h10-b.xml"), "utf-8"));
		// a folder outside the shared installdir is refused and nothing is copied
		File outside = new File(System.getProperty("java.io.tmpdir"), "h10-outside-" + System.nanoTime());
		FileUtils.writeStringToFile(new File(outside, "h10-c.xml"), "<mdp>c</mdp>");
		request.setParameter("path", outside.getPath());
		response = new MockHttpServletResponse();
		WebappStart.servletAt("*.do").service(request, response);
		// The outside folder is deleted before the assertions so a failing check does not leave it
		// behind.
		FileUtils.deleteDirectory(outside);
		assertEquals("0", response.getContentAsString());
		assertFalse(new File(ServerConfig.installdir, "mdp/h10-c.xml").exists());
	}

	@Test
	public void theFtpHelperHasTheOtherServerCopyTheSharedFolder() throws Exception {
		assertTrue(ScheduleInteface.syncFileToLocalByFtp("wap", server, shared.getPath(), "mipdemo"));
		assertEquals("<mdp>a</mdp>", FileUtils.readFileToString(new File(ServerConfig.installdir, "wap/h10-a.xml"), "utf-8"));
		// a folder the other server does not have: it copies nothing and still answers 1
		assertTrue(ScheduleInteface.syncFileToLocalByFtp("mdp", "http://" + server + "/dg/schedule.do", shared.getPath() + "-none", "mipdemo"));
		// a server that is not there
		assertFalse(ScheduleInteface.syncFileToLocalByFtp("mdp", "127.0.0.1:" + freePort(), shared.getPath(), "mipdemo"));
	}

	@Test
	public void theHttpHelperUploadsThePackageToTheOtherServer() throws Exception {
		// (the WAP app upload takes it only from an admin's session, and only as <appid>.zip)
		File zip = new File(shared, "h10-sync.zip");
		FileUtils.writeStringToFile(zip, "zip of the app mipdemo");
		try {
			assertTrue(ScheduleInteface.syncFileToLocalByHttp("wap", server, zip.getPath(), "mipdemo"));
			String body = new String(lastBody, "utf-8");
			assertTrue(body, body.contains("name=\"action\"") && body.contains("appUpload") && body.contains("name=\"type\""));
			assertTrue(body, body.contains("name=\"wapAppFile\"; filename=\"h10-sync.zip\"") && body.contains("zip of the app mipdemo"));
			assertFalse(ScheduleInteface.syncFileToLocalByHttp("mdp", "127.0.0.1:" + freePort(), zip.getPath(), "mipdemo"));
		} finally {
			zip.delete();
		}
	}

	/**
	 * Opens and closes a socket on a system-chosen port, giving a port where nothing listens for
	 * the failure cases.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** Hands one HTTP request to the program's *.do dispatcher as a servlet container does, and writes its answer back. */
	private static void toProgram(HttpExchange ex) throws Exception {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read returns 0 or -1; the whole body is kept in lastBody before the
		// dispatch.
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		lastBody = body.toByteArray();
		String path = ex.getRequestURI().getPath();
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), ex.getRequestMethod(), path);
		request.setServletPath(path);
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		request.setContentType(contentType);
		request.setContent(lastBody);
		// Only URL-encoded bodies are split into parameters, as a container would; multipart
		// uploads stay as raw content for the program to parse.
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
			for (String pair : new String(lastBody, "utf-8").split("&")) {
				String[] kv = pair.split("=", 2);
				request.addParameter(URLDecoder.decode(kv[0], "utf-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "utf-8") : "");
			}
		MockHttpServletResponse response = new MockHttpServletResponse();
		WebappStart.servletAt("*.do").service(request, response);
		byte[] answer = response.getContentAsByteArray();
		// A length of -1 tells HttpServer there is no body, since 0 would mean a chunked body of
		// unknown length.
		ex.sendResponseHeaders(response.getStatus(), answer.length == 0 ? -1 : answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}
}
