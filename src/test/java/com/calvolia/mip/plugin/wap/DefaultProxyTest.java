/*
 * These tests drive the WAP proxy at /wap/default.do through WapTestSupport and check what it
 * posts onward. A JDK HttpServer on a loopback port answers each POST to its /http.do context by
 * running the real servlet, so the proxy's outbound login reaches the application's own refusal.
 * The fields http and httpDo are set once in start() and shared by every test. Each test proxies a
 * first visit, which fills the session's "defaulturl", and only then replaces that attribute with
 * the test server's URL. /remote is added per test and removed in finally.
 */
package com.calvolia.mip.plugin.wap;

import static com.calvolia.mip.plugin.wap.WapTestSupport.request;
import static com.calvolia.mip.plugin.wap.WapTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.mip.start.WebappStart;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The legacy proxy /wap/default.do?action=... (Spring dispatcher), posting to this program's /http.do. The
 * test serves /http.do over HTTP on a free port by handing each POST to the servlet web.xml maps there, and
 * points the session's "defaulturl" (wap.properties defaulturl) at it.
 */
public class DefaultProxyTest {

	/**
	 * The one server shared by all tests; binding port 0 lets the system pick a free port, and
	 * stop() shuts it down after the class.
	 */
	private static HttpServer http;
	private static String httpDo;

	@BeforeClass
	public static void start() throws Exception {
		// The webapp must be up before the handler runs, since the handler looks up the servlet at
		// /http.do and asks start() again for the servlet context of each mock request.
		WebappStart.start();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/http.do", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", "/http.do");
					// The form body is split on '&', and each pair on its first '='; both sides
					// are URL-decoded as UTF-8. A pair with no '=' or a leading '=' (indexOf <= 0)
					// is dropped, so "password=a%3Db&x" gives only password = "a=b".
					for (String pair : IOUtils.toString(exchange.getRequestBody(), "utf-8").split("&"))
						if (pair.indexOf('=') > 0)
							request.addParameter(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "utf-8"),
									URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "utf-8"));
					MockHttpServletResponse response = new MockHttpServletResponse();
					WebappStart.servletAt("/http.do").service(request, new WebappStart.ContainerResponse(response));
					// Each header is copied with the first value getHeader gives; String.valueOf
					// turns a missing value into the text "null".
					for (String name : response.getHeaderNames())
						exchange.getResponseHeaders().add(name, String.valueOf(response.getHeader(name)));
					byte[] body = response.getContentAsByteArray();
					// The body is fully buffered first so its exact length can be declared; with
					// length 0 the JDK server falls back to chunked encoding, which close() still
					// ends.
					exchange.sendResponseHeaders(response.getStatus(), body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} catch (Exception e) {
					// handle here declares no checked exceptions, so every failure is rethrown
					// unchecked.
					throw new RuntimeException(e);
				}
			}
		});
		http.start();
		// The port is only known after binding, so the URL is built after start().
		httpDo = "http://127.0.0.1:" + http.getAddress().getPort() + "/http.do";
	}

	@AfterClass
	public static void stop() {
		// A delay of 0 stops at once, without waiting for open exchanges.
		http.stop(0);
	}

	/**
	 * params alternate name, value; the request carries the given session and goes to the servlet
	 * mapped at "*.do".
	 */
	private static MockHttpServletResponse proxy(MockHttpSession session, String... params) throws Exception {
		return send("*.do", request(session, "/wap/default.do", params));
	}

	@Test
	public void theLoginPageThenTheLoginRefusedByTheLicenceCheck() throws Exception {
		MockHttpSession phone = new MockHttpSession();
		// With no action, the first visit renders the WML login page and fills "defaulturl" from
		// configuration, as checked below.
		String page = proxy(phone, "appid", "mipdemo").getContentAsString();
		assertTrue(page, page.contains("<wml>") && page.contains("Demo app login"));
		assertTrue(page, page.contains("default.do?action=login"));
		assertEquals("http://127.0.0.1:8080/http.do", phone.getAttribute("defaulturl"));

		// Overriding must come after the first visit, or that visit would overwrite it with the
		// configured default.
		phone.setAttribute("defaulturl", httpDo);
		page = proxy(phone, "action", "login", "appid", "mipdemo", "rnd", "0000", "enterprisecode", "demo",
				"username", "demo", "password", "demo123").getContentAsString();
		// /http.do's own answer (application/vnd.dh-msc;charset=utf-8): the licence stand-in's login refusal
		assertTrue(page, page.contains("该服务器签名信息不匹配"));
		assertTrue(page, page.contains("<a href=\"default.do\">"));
	}

	@Test
	public void aPhoneWithoutASessionIsRedirectedToTheUrlOfItsNewSession() throws Exception {
		// Built by hand, not with request(...), so the phone arrives with no session at all.
		final MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "GET", "/wap/default.do");
		request.setServletPath("/wap/default.do");
		request.setQueryString("appid=mipdemo");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// the container's URL rewriting: the id of the request's session, when it has one
		WebappStart.servletAt("*.do").service(request, new WebappStart.ContainerResponse(response) {
			// Inserts ";jsessionid=<id>" before the first '?' or at the end, e.g.
			// "/wap/default.do?appid=mipdemo" becomes
			// "/wap/default.do;jsessionid=ABC?appid=mipdemo". getSession(false) keeps the encoding
			// itself from creating a session.
			public String encodeURL(String url) {
				HttpSession session = request.getSession(false);
				return session == null ? url : url.replaceFirst("(\\?|$)", ";jsessionid=" + session.getId() + "$1");
			}
		});
		// By now the servlet has created the session, so getSession() returns that same one, and
		// the redirect must carry its id.
		assertEquals("/wap/default.do;jsessionid=" + request.getSession().getId() + "?appid=mipdemo", response.getRedirectedUrl());
	}

	@Test
	public void aWrongCodeIsNotPostedAndXhtmlIsAskedWithWap2() throws Exception {
		MockHttpSession phone = new MockHttpSession();
		// "wap" set to "2.0" switches the page to XHTML.
		String page = proxy(phone, "appid", "mipdemo", "wap", "2.0").getContentAsString();
		assertTrue(page, page.contains("<html") && page.contains("name=\"username\""));
		phone.setAttribute("defaulturl", httpDo);
		// The code "1234" differs from the "0000" that the first test gets through with. The reply
		// holds none of the refusal text /http.do gives, so nothing was posted.
		MockHttpServletResponse response = proxy(phone, "action", "login", "appid", "mipdemo", "rnd", "1234",
				"username", "demo", "password", "demo123");
		assertTrue(response.getContentAsString(), !response.getContentAsString().contains("签名"));
	}

	/** /remote: a server that remembers the body of the last request it got in body[0] */
	private static void remote(final String[] body) {
		// Added to the shared server; each caller removes it in finally so later tests never see
		// it.
		http.createContext("/remote", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				body[0] = IOUtils.toString(exchange.getRequestBody(), "utf-8");
				exchange.getResponseHeaders().add("Content-Type", "application/vnd.dh-msc;charset=utf-8");
				// A returnmsg document in the same content type /http.do answers with.
				byte[] answer = "<msc type=\"returnmsg\"><msg>ok</msg></msc>".getBytes("utf-8");
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
	}

	@Test
	public void aPasswordWithAnEqualsSignIsPostedWhole() throws Exception {
		// A one-element array lets the anonymous handler hand the received body back to the test.
		final String[] body = new String[1];
		remote(body);
		try {
			MockHttpSession phone = new MockHttpSession();
			proxy(phone, "appid", "mipdemo");
			phone.setAttribute("defaulturl", httpDo.replace("/http.do", "/remote"));
			proxy(phone, "action", "login", "appid", "mipdemo", "rnd", "0000", "username", "demo", "password", "a=b");
			// The '=' inside the value must arrive percent-encoded as %3D. A receiver splitting on
			// the first '=' then still gets "a=b".
			assertTrue(body[0], body[0].contains("password=a%3Db"));
		} finally {
			http.removeContext("/remote");
		}
	}

	@Test
	public void anAbsoluteServerUrlIsPostedToOnlyOnTheServerOfTheSession() throws Exception {
		String[] body = new String[1];
		remote(body);
		try {
			MockHttpSession phone = new MockHttpSession();
			proxy(phone, "appid", "mipdemo");
			phone.setAttribute("defaulturl", httpDo);
			// the same server under another name, then under the session's own address
			for (String host : new String[] { "localhost", "127.0.0.1" }) {
				String url = "http://" + host + ":" + http.getAddress().getPort() + "/remote";
				MockHttpServletRequest request = request(phone, "/wap/default.do", "action", "getXml", "serverurl", url);
				// The same pair is also set as the raw query string of the request.
				request.setQueryString("action=getXml&serverurl=" + url);
				send("*.do", request);
				assertEquals(host, host.equals("localhost"), body[0] == null);
			}
		} finally {
			http.removeContext("/remote");
		}
	}
}
