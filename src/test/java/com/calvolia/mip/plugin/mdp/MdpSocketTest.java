/*
 * Drives the MDP plugin from outside the program. One request goes through the started program's
 * /http.do servlet as a logged-in client's QRY command and must stop at the licence signature
 * check. One TransferConfig is built over the installed mdp folder to see which source URLs its
 * bs-config admits. WebappStart.start() runs once for the class, before either test.
 */
package com.calvolia.mip.plugin.mdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdpx.bs.TransferConfig;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.start.WebappStart;

/** "bs-transfer@mdp" from a logged-in client up to the licence check, and the app's bs-config behind it. */
public class MdpSocketTest {

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void bsTransferOfALoggedInClientEndsAtTheLicenceCheck() throws Exception {
		// The client is marked logged in and stored under the session key "clientInfo", so the
		// request gets past the login step to the QRY command.
		ClientInfo ci = new ClientInfo();
		ci.setUid("00000000000000000000000000000u01");
		ci.setLogin(true);
		// start() is called again for its return value, the servlet context that the mock request
		// is built on.
		MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", "/http.do");
		request.setParameter("_MSC_CMD_", "QRY");
		request.setParameter("action", "bs-transfer@mdp");
		request.setParameter("url", "http://127.0.0.1:8080/mdp/demo/news.html");
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("clientInfo", ci);
		request.setSession(session);
		MockHttpServletResponse response = new MockHttpServletResponse();
		WebappStart.servletAt("/http.do").service(request, new WebappStart.ContainerResponse(response));
		String body = new String(response.getContentAsByteArray(), "utf-8");
		// the QRY's signature check (the licence) refuses before the command reaches MdpCommandNode, whose
		// own edition check (StringUtil.startsWith(action, "http")) would answer "该功能未经授权，拒绝访问"
		assertTrue(body, body.contains("该服务器签名信息不匹配，请联系管理员"));
	}

	@Test
	public void theShippedConfigAllowsTheDemoPageAndDeniesOtherSites() {
		String dir = ServerConfig.installdir + File.separatorChar + "mdp";
		// The demo URL carries a query string, and the shipped config still admits it; an admitted
		// URL leaves the error message empty.
		TransferConfig tc = new TransferConfig("http://127.0.0.1:8080/mdp/demo/news.html?id=1", null, "DEFAULT", "default", dir);
		assertEquals("", tc.getErrorMsg());
		assertEquals("News", tc.getTitle());
		assertEquals("GET", tc.getHttpMethod().toUpperCase());
		assertEquals("utf-8", tc.getEncoding());
		// the deny of every other source
		tc = new TransferConfig("http://127.0.0.2:8080/x.html", null, "DEFAULT", "default", dir);
		// A refused URL gives the error message mdp_Resources_9, then a full-width colon, then the
		// refused URL itself.
		assertEquals(LocaleUtils.mdp_Resources_9 + "：http://127.0.0.2:8080/x.html", tc.getErrorMsg());
	}
}
