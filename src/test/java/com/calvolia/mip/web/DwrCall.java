/*
 * Sends one DWR plain call straight to the DWR servlet that WebappStart created and returns the
 * decoded reply. call writes the plaincall body line by line. Each Java argument becomes a DWR
 * typed value, and each String[] becomes an Array of references whose values follow the
 * parameters. It then builds a mock POST carrying the session and its cookie and runs the
 * servlet's service method. enterpriseAdmin uses call to log in and hands back the session, which
 * keeps the login for later calls.
 */
package com.calvolia.mip.web;

import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.junit.Assert;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.mip.start.WebappStart;

/**
 * A DWR call as the admin pages' engine.js makes it: POST /dwr/call/plaincall/Script.method.dwr with DWR's
 * plain-call body, to the DWR servlet web.xml maps at /dwr/*, in the given browser session. Parameters are
 * DWR's typed values ("string:", "number:", "boolean:false" for the HttpSession, request and response that DWR
 * fills itself; a String[] as an Array). The answer is the reply script with its JavaScript escapes undone.
 */
public final class DwrCall {

	private DwrCall() {
	}

	public static String call(HttpSession session, String script, String method, Object... params) throws Exception {
		// The header names call 0 of a batch of one; httpSessionId and the JSESSIONID cookie both
		// carry the session's id, so DWR finds this same session.
		StringBuilder body = new StringBuilder("callCount=1\npage=/permission/index.html\nhttpSessionId=").append(session.getId())
				.append("\nscriptSessionId=TEST\nc0-scriptName=").append(script).append("\nc0-methodName=").append(method)
				.append("\nc0-id=0\n");
		// Array items are written as separate c0-e lines after all parameters, because the
		// parameter line only holds references to them.
		StringBuilder extra = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			body.append("c0-param").append(i).append('=');
			if (params[i] instanceof String[]) {
				String[] items = (String[]) params[i];
				body.append("Array:[");
				for (int j = 0; j < items.length; j++) {
					// For parameter 2 with two items, the body gets
					// c0-param2=Array:[reference:c0-e2x0,reference:c0-e2x1], and the lines
					// c0-e2x0=... and c0-e2x1=... are appended after the last parameter.
					String ref = "c0-e" + i + "x" + j;
					body.append(j > 0 ? "," : "").append("reference:").append(ref);
					extra.append(ref).append("=").append(value(items[j])).append('\n');
				}
				body.append("]\n");
			} else {
				body.append(value(params[i])).append('\n');
			}
		}
		body.append(extra).append("batchId=0\n");
		String path = "/call/plaincall/" + script + "." + method + ".dwr";
		// start returns at once after the first call and makes sure the servlets exist before
		// servletAt is used.
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", "/dwr" + path);
		// Servlet path /dwr plus path info /call/plaincall/Script.method.dwr is where DWR reads
		// the script and method from.
		request.setServletPath("/dwr");
		request.setPathInfo(path);
		request.setSession(session);
		// the browser sends its session cookie, as the container reads it
		request.setRequestedSessionId(session.getId());
		request.setCookies(new Cookie("JSESSIONID", session.getId()));
		request.setContentType("text/plain");
		request.setContent(body.toString().getBytes("utf-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// service is called directly, with no filters in between.
		WebappStart.servletAt("/dwr/*").service(request, response);
		return unescape(response.getContentAsString());
	}

	/** A session of the seeded enterprise's administrator, logged in as /default_ecmanager.jsp does it (type 1). */
	public static MockHttpSession enterpriseAdmin() throws Exception {
		MockHttpSession session = new MockHttpSession(WebappStart.start());
		// The login is kept in the session, so every later call made with this session runs as the
		// enterprise administrator.
		String reply = call(session, "AdminUserLogin", "login", "demo", "demoadmin", "demoadmin123", "", 1, 0, 1, false, false, false);
		// The array [true,""] in the reply marks success; on failure, the whole reply becomes the
		// assertion message.
		Assert.assertTrue(reply, reply.contains("[true,\"\"]"));
		return session;
	}

	private static String value(Object p) throws Exception {
		// Null, Boolean and Number map to their DWR types; anything else must be a String, or the
		// cast throws.
		if (p == null)
			return "null:null";
		if (p instanceof Boolean)
			return "boolean:" + p;
		if (p instanceof Number)
			return "number:" + p;
		// URLEncoder writes a space as +, which is turned into %20; "a b&c" becomes
		// string:a%20b%26c.
		return "string:" + URLEncoder.encode((String) p, "utf-8").replace("+", "%20");
	}

	private static String unescape(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash that is the very last character is copied unchanged.
			if (c != '\\' || i + 1 >= s.length()) {
				out.append(c);
				continue;
			}
			char n = s.charAt(++i);
			if (n == 'u') {
				out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else if (n == 'n') {
				out.append('\n');
			} else if (n == 'r') {
				out.append('\r');
			} else if (n == 't') {
				out.append('\t');
			} else {
				out.append(n);
			}
		}
		return out.toString();
	}
}
