/*
 * Builds POST requests bound to a given mock session and runs them through the servlet web.xml
 * maps to a pattern, so one phone's session state carries across calls.
 */
package com.calvolia.mip.plugin.wap;

import javax.servlet.http.HttpServlet;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.start.WebappStart.ContainerResponse;

/** Requests to the servlets web.xml maps, one phone browser (its session) at a time. */
class WapTestSupport {

	static MockHttpServletRequest request(MockHttpSession session, String uri, String... params) throws Exception {
		// WebappStart.start() supplies the servlet context the request is created in.
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", uri);
		request.setServletPath(uri);
		request.setSession(session);
		// The requested session id equals the session's own, so the servlet treats the session as
		// the one the phone sent back.
		request.setRequestedSessionId(session.getId());
		// Every request advertises XHTML in its Accept header.
		request.addHeader("Accept", "application/xhtml+xml, */*");
		// Parameters are name/value pairs; an odd trailing name is ignored.
		for (int i = 0; i + 1 < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return request;
	}

	static MockHttpServletResponse send(String servletPattern, MockHttpServletRequest request) throws Exception {
		HttpServlet servlet = WebappStart.servletAt(servletPattern);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, new ContainerResponse(response));
		return response;
	}

	/** POST /wap/m.do with these parameters; the answer as text. */
	static String wap(MockHttpSession session, String... params) throws Exception {
		// The body is decoded as UTF-8 whatever charset the response declares.
		return new String(send("/wap/m.do", request(session, "/wap/m.do", params)).getContentAsByteArray(), "utf-8");
	}
}
