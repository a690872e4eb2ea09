/*
 * Drives the servlet mapped at /http.do directly, with no network, after WebappStart.start() has
 * brought the web application up once for the class. Each test builds a mock POST with an
 * _MSC_CMD_ parameter, wraps the mock response in ContainerResponse, calls service and then checks
 * status, body or headers. The two USR tests share usrPost, so the full login answer and its byte
 * range come from the same request.
 */
package com.calvolia.mip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.calvolia.mip.start.WebappStart.ContainerResponse;

/** An MSC3 login over HTTP, POST /http.do with _MSC_CMD_=USR, to the servlet web.xml maps there. */
public class Msc3HttpTest {

	@BeforeClass
	public static void start() throws Exception {
		// The same call also returns the ServletContext on which every mock request below is
		// built.
		WebappStart.start();
	}

	@Test
	public void aUsrPostGetsTheMsc3Answer() throws Exception {
		HttpServlet http = WebappStart.servletAt("/http.do");
		MockHttpServletRequest request = usrPost();
		MockHttpServletResponse response = new MockHttpServletResponse();

		// The servlet is handed the ContainerResponse wrapper, but the assertions read the plain
		// mock underneath it.
		http.service(request, new ContainerResponse(response));

		assertEquals(200, response.getStatus());
		// The body is decoded as UTF-8 because the expected message is in Chinese characters,
		// which a different default charset would garble.
		String body = new String(response.getContentAsByteArray(), "utf-8");
		// an MSC3 server message; the licence stand-in refuses the server's signature
		assertTrue(body, body.contains("servermsg"));
		assertTrue(body, body.contains("该服务器签名信息不匹配，请联系管理员"));
	}

	@Test
	public void aRangeOfTheAnswerGetsJustThoseBytes() throws Exception {
		MockHttpServletRequest request = usrPost();
		request.addHeader("Range", "bytes=0-9");
		MockHttpServletResponse response = new MockHttpServletResponse();

		WebappStart.servletAt("/http.do").service(request, new ContainerResponse(response));

		// The range 0-9 is inclusive, so 10 bytes come back with 206 Partial Content. The total
		// length after the slash is not checked because it depends on the whole answer.
		assertEquals(206, response.getStatus());
		assertEquals(10, response.getContentAsByteArray().length);
		assertTrue(response.getHeader("Content-Range"), response.getHeader("Content-Range").startsWith("bytes 0-9/"));
	}

	@Test
	public void aQryOfAClientNotLoggedInIsToldToLogIn() throws Exception {
		// No USR is sent before this QRY, so the client has no login.
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", "/http.do");
		request.setParameter("_MSC_CMD_", "QRY");
		request.setParameter("action", "getAppList@sus");
		MockHttpServletResponse response = new MockHttpServletResponse();

		WebappStart.servletAt("/http.do").service(request, new ContainerResponse(response));

		// This exact non-standard status and message are compared literally, as the servlet sets
		// them through its error response.
		assertEquals(20403, response.getStatus());
		assertEquals("please login.", response.getErrorMessage());
	}

	/** an MSC3 login of the seeded user, as a phone client posts it */
	private static MockHttpServletRequest usrPost() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", "/http.do");
		request.setParameter("_MSC_CMD_", "USR");
		request.setParameter("enterprisecode", "demo");
		request.setParameter("username", "demo");
		request.setParameter("password", "demo123");
		request.setParameter("appid", "mipdemo");
		return request;
	}
}
