/*
 * Stands up a JDK HttpServer at the host, port and path of serviceaddress, so the portal sync has
 * a receiver before the webapp starts. Every POST it receives is recorded, in arrival order, as
 * its Content-Type, a newline and the UTF-8 body. The test then writes three MDP logs and inspects
 * what arrived.
 */
package com.calvolia.mip.plugin.portalifs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.start.WebappStart;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The portal interface plugin's init class (InitPortalIF, run at the start from plugin.xml's initClassName)
 * registers UserLogsSyncImpl with the MDP log; each MDP log the program writes is then posted as &lt;ecity&gt; XML
 * to serviceaddress of service.properties, where a receiver on this machine takes it.
 */
public class PortalLogSyncTest {

	private static HttpServer portal;
	/**
	 * Filled by the server's handler thread and read by the test thread, so every access is
	 * synchronized on the list itself.
	 */
	private static final List<String> received = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		Properties service = new Properties();
		InputStream in = PortalLogSyncTest.class.getClassLoader().getResourceAsStream("service.properties");
		service.load(in);
		in.close();
		URL address = new URL(service.getProperty("serviceaddress"));
		// A backlog of 0 lets the system choose its default.
		portal = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
		portal.createContext(address.getPath(), new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					synchronized (received) {
						received.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
								+ IOUtils.toString(exchange.getRequestBody(), "utf-8"));
					}
					// A length of -1 sends the 200 status with no response body.
					exchange.sendResponseHeaders(200, -1);
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					exchange.close();
				}
			}
		});
		portal.start();
		// Started after the receiver, so anything the plugin posts from the moment it is
		// registered has somewhere to go.
		WebappStart.start();
	}

	@AfterClass
	public static void stop() {
		portal.stop(0);
	}

	@Test
	public void eachMdpLogReachesThePortal() throws Exception {
		synchronized (received) {
			// Cleared first so that only the posts of this test are counted.
			received.clear();
		}
		Calendar now = Calendar.getInstance();
		MdpLogsUtil.Log("00000000000000000000000000000u01", "mipdemo", "demo", "", "demo", "Demo", 0,
				"http://127.0.0.1/oa/list.jsp", "", "", 0.2, 200, now, "", 1);
		MdpLogsUtil.Log("00000000000000000000000000000u01", "mipdemo", "demo", "", "demo", "Demo", 0,
				"http://127.0.0.1/oa/down.jsp", "", "", 0.0, 500, now, MdpLogsUtil.NOTE_CONN_ERROR, 0);
		// no user: the log is not written, nor sent
		MdpLogsUtil.Log("", "mipdemo", "demo", "", "demo", "Demo", 0, "http://127.0.0.1/oa/x.jsp", "", "", 0.0, 200, now, "", 1);

		// The posts are counted straight after the Log calls without waiting, so the test relies
		// on each post arriving before Log returns.
		assertEquals(received.toString(), 2, received.size());
		String ok = received.get(0), failed = received.get(1);
		assertTrue(ok, ok.startsWith("text/xml"));
		assertTrue(ok, ok.contains("<ecity><msgname>NodeAlarm</msgname><msgversion>1.0</msgversion><transactionid>0</transactionid>"
				+ "<msgsender>mip</msgsender><svccont><node><timestamp>"));
		assertTrue(ok, ok.contains("</timestamp><nodeid>mip</nodeid><loglevel>0</loglevel><errortype>1</errortype><errordesc></errordesc></node>"));
		// The failed log (status 500, note NOTE_CONN_ERROR, last argument 0) is sent with loglevel
		// 1 and its note as errordesc. The successful one has loglevel 0 and an empty errordesc.
		assertTrue(failed, failed.contains("<loglevel>1</loglevel><errortype>1</errortype><errordesc>连接失败</errordesc>"));
	}
}
