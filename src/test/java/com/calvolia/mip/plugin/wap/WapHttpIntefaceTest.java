/*
 * These tests drive the WAP front controller /wap/m.do through WapTestSupport, with each
 * MockHttpSession standing for one phone. The session attributes clientInfo, errorCount, wap_rnd
 * and wapVersion carry state from call to call. Real logins stop at the licence check, so
 * loggedIn() sets the session's ClientInfo to logged in directly to reach the pages behind it.
 * Tests that need a special page write it into the mipdemo app directory under
 * ServerConfig.installdir and delete it in finally. The cookie test calls sendMessage itself,
 * handing it a SocketChannelSession that holds the request, response and client info.
 */
package com.calvolia.mip.plugin.wap;

import static com.calvolia.mip.plugin.wap.WapTestSupport.send;
import static com.calvolia.mip.plugin.wap.WapTestSupport.request;
import static com.calvolia.mip.plugin.wap.WapTestSupport.wap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.servlet.http.Cookie;

import net.sf.cindy.session.nio.SocketChannelSession;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.wap.web.WapHttpInteface;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.WapHttpNetworkHandle;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.start.WebappStart;

/** The WAP front controller /wap/m.do on the app "mipdemo" that the plugin's start put in <installdir>/wap. */
public class WapHttpIntefaceTest {

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void theLoginThroughWapIsRefusedByTheLicenceCheck() throws Exception {
		MockHttpSession phone = new MockHttpSession();
		// A first visit with only appid puts a ClientInfo in the session and answers the login
		// form, whose hidden action is "login".
		String page = wap(phone, "appid", "mipdemo");
		assertTrue(page, page.contains("Demo app login"));
		assertTrue(page, page.contains("name=\"action\" value=\"login\""));

		page = wap(phone, "action", "login", "_MSC_CMD_", "USR", "appid", "mipdemo", "enterprisecode", "demo",
				"username", "demo", "password", "demo123");
		// the MSC3 server message of USRCommandNode, through the servermsg template of msc3wap2.0.xsl
		assertTrue(page, page.contains("<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.0//EN\""));
		assertTrue(page, page.contains("该服务器签名信息不匹配，请联系管理员"));
		// A refused login leaves the ClientInfo logged out and sets errorCount to the string "1".
		assertFalse(((ClientInfo) phone.getAttribute("clientInfo")).isLogin());
		assertEquals("1", phone.getAttribute("errorCount"));
	}

	@Test
	public void anIssuedCodeIsCheckedWhetherOrNotTheLoginSaysChkrnd() throws Exception {
		MockHttpSession phone = new MockHttpSession();
		wap(phone, "appid", "mipdemo");
		// Stores the issued code by hand. The login below sends no chkrnd, yet a different rnd is
		// still refused with WAP_RND_ERROR, while the matching "1234" gets through to the licence
		// check.
		phone.setAttribute("wap_rnd", "1234");
		String page = wap(phone, "action", "login", "_MSC_CMD_", "USR", "appid", "mipdemo", "rnd", "9999",
				"enterprisecode", "demo", "username", "demo", "password", "demo123");
		assertTrue(page, page.contains(WapError.WAP_RND_ERROR));
		page = wap(phone, "action", "login", "_MSC_CMD_", "USR", "appid", "mipdemo", "rnd", "1234",
				"enterprisecode", "demo", "username", "demo", "password", "demo123");
		assertTrue(page, page.contains("该服务器签名信息不匹配，请联系管理员"));
	}

	@Test
	public void withoutAnAppTheOnlyAppAndWithoutLoginAQueryGetsTheLoginPage() throws Exception {
		// one app on the server (not cloud): the index is its login page
		String page = wap(new MockHttpSession());
		assertTrue(page, page.contains("Demo app login"));
		// A query command from a phone that is not logged in is answered with the login page, not
		// the query result.
		page = wap(new MockHttpSession(), "appid", "mipdemo", "_MSC_CMD_", "QRY", "action", "getcontact@contact");
		assertTrue(page, page.contains("Demo app login"));
	}

	/** Behind the licence check: the session of a phone whose login went through. */
	private static MockHttpSession loggedIn() throws Exception {
		MockHttpSession phone = new MockHttpSession();
		// The first visit creates the ClientInfo; marking it logged in skips the licence check for
		// the tests that follow.
		wap(phone, "appid", "mipdemo");
		((ClientInfo) phone.getAttribute("clientInfo")).setLogin(true);
		return phone;
	}

	@Test
	public void aLoginThatWentThroughIsKeptInAValidCookieThatTheNextVisitLogsInWith() throws Exception {
		// behind the licence check: the answer to a login that went through
		MockHttpSession phone = loggedIn();
		ClientInfo ci = (ClientInfo) phone.getAttribute("clientInfo");
		ci.setAppid("mipdemo");
		// Username and password are set so the cookie written below has credentials to carry.
		ci.setUsername("demo");
		ci.setPassword("demo123");
		MockHttpServletResponse answer = new MockHttpServletResponse();
		// The bare socket session carries the attributes sendMessage reads: the client info, the
		// original HTTP request and the response to write into.
		SocketChannelSession s = new SocketChannelSession();
		s.setAttribute("clientInfo", ci);
		s.setAttribute("httpRequest", request(phone, "/wap/m.do", "action", "login", "appid", "mipdemo"));
		s.setAttribute("httpResponse", new WebappStart.ContainerResponse(answer));
		((WapHttpInteface) WebappStart.servletAt("/wap/m.do")).sendMessage(new WapHttpNetworkHandle(), new DataPackage(), ci, s, "ok");
		Cookie cookie = answer.getCookie("WAP_SESSION");
		// only the cookie-octets of RFC 6265, as Tomcat takes a cookie value
		assertTrue(cookie.getValue(), cookie.getValue().matches("[\\x21\\x23-\\x2B\\x2D-\\x3A\\x3C-\\x5B\\x5D-\\x7E]+"));
		// the phone's next visit logs in as the cookie's user (and is refused by the licence check)
		MockHttpServletRequest visit = request(new MockHttpSession(), "/wap/m.do", "appid", "mipdemo");
		// A fresh session carrying only the cookie. Getting the licence refusal shows that a login
		// was tried from the cookie alone.
		visit.setCookies(cookie);
		// The bytes are decoded as UTF-8 here, so the match on the Chinese text does not depend on
		// the response's declared encoding.
		String page = new String(send("/wap/m.do", visit).getContentAsByteArray(), "utf-8");
		assertTrue(page, page.contains("该服务器签名信息不匹配，请联系管理员"));
	}

	@Test
	public void aLoggedInPhoneBrowsesTheAppPagesImagesAndSkin() throws Exception {
		MockHttpSession phone = loggedIn();
		String page = wap(phone, "action", "gohome@wap");
		// The home page links news.xml and offers Logout.
		assertTrue(page, page.contains("xml=news.xml") && page.contains("Logout"));
		page = wap(phone, "action", "getxml@wap", "xml", "news.xml");
		assertTrue(page, page.contains("new office on Monday"));
		// A page named with the "res:" prefix is served as well.
		page = wap(phone, "action", "getxml@wap", "xml", "res:about.xml");
		assertTrue(page, page.contains("MIP WAP gateway"));
		// a script cancelled goes back home
		page = wap(phone, "action", "script@wap", "cmd", "cancel");
		assertTrue(page, page.contains("xml=news.xml"));

		MockHttpServletResponse image = send("/wap/m.do", request(phone, "/wap/m.do", "action", "getimg@wap", "img", "logo.png"));
		// Drops any parameters, so "image/png;charset=x" compares as "image/png".
		assertEquals("image/png", image.getContentType().replaceAll(";.*", ""));
		// The bytes sent must equal the app's file exactly.
		assertArrayEquals(FileUtils.readFileToByteArray(new File(ServerConfig.installdir, "wap/apps/mipdemo/logo.png")), image.getContentAsByteArray());
		MockHttpServletResponse css = send("/wap/m.do", request(phone, "/wap/m.do", "action", "getskin@wap", "skin", "wap.css"));
		assertTrue(css.getContentAsString().contains("body {"));
	}

	@Test
	public void anImageViewShowsTheImageOfItsPageAtItsZoomedSizeWithThePageLinks() throws Exception {
		File xml = new File(ServerConfig.installdir, "wap/apps/mipdemo/photos.xml");
		// Three images; the third has no size.
		FileUtils.writeStringToFile(xml, "<msc type=\"imageview\"><image src=\"a.png\" width=\"120\" height=\"80\"/>"
				+ "<image src=\"b.png\" width=\"100\" height=\"50\"/><image src=\"c.png\"/></msc>", "utf-8");
		try {
			MockHttpSession phone = loggedIn();
			String page = wap(phone, "action", "getxml@wap", "xml", "photos.xml");
			assertTrue(page, page.contains("<img src=\"a.png\" width=\"120\" height=\"80\""));
			// page 2, zoomed ×2
			page = wap(phone, "action", "viewimage@wap", "page", "2", "do", "1");
			assertTrue(page, page.contains("<img src=\"b.png\" width=\"200\" height=\"100\"") && !page.contains("a.png"));
			assertTrue(page, page.contains("page=1\">Previous") && page.contains("page=3\">Next"));
		} finally {
			xml.delete();
		}
	}

	@Test
	public void theVersionSwitchAnswersWml() throws Exception {
		MockHttpSession phone = loggedIn();
		// The switch stores "wap11" in the session and re-renders home as WML 1.1.
		String page = wap(phone, "action", "changever@wap", "wap", "wap11");
		assertTrue(page, page.contains("<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\""));
		assertTrue(page, page.contains("<card") && page.contains("xml=news.xml"));
		assertEquals("wap11", phone.getAttribute("wapVersion"));
	}

	@Test
	public void onWmlAnUncheckedCheckboxOffersNoFirstAndACheckedOneYes() throws Exception {
		File xml = new File(ServerConfig.installdir, "wap/apps/mipdemo/form.xml");
		FileUtils.writeStringToFile(xml, "<msc type=\"form\"><body>"
				+ "<input type=\"checkbox\" name=\"agree\" value=\"yes\" checked=\"false\" caption=\"Agree\"/>"
				+ "<input type=\"checkbox\" name=\"news\" value=\"yes\" checked=\"true\" caption=\"News\"/></body></msc>", "utf-8");
		try {
			MockHttpSession phone = loggedIn();
			// Switching first makes the form render as WML, where each checkbox becomes a select.
			wap(phone, "action", "changever@wap", "wap", "wap11");
			String page = wap(phone, "action", "getxml@wap", "xml", "form.xml");
			// [^\"]* allows a suffix after the field name. For the unchecked box the first option
			// has an empty value; for the checked box it is value "yes".
			assertTrue(page, page.matches("(?s).*Agree<select name=\"agree[^\"]*\"><option value=\"\">否</option>.*"));
			assertTrue(page, page.matches("(?s).*News<select name=\"news[^\"]*\"><option value=\"yes\">是</option>.*"));
		} finally {
			xml.delete();
		}
	}

	@Test
	public void aMissingPageOrAFileOutsideTheAppIsNotServed() throws Exception {
		MockHttpSession phone = loggedIn();
		// A page that does not exist gives the read-error text, not an exception.
		String page = wap(phone, "action", "getxml@wap", "xml", "nosuchpage.xml");
		assertTrue(page, page.contains("The page could not be read."));
		// An image path that climbs out of the app through ".." gets an empty body.
		MockHttpServletResponse image = send("/wap/m.do", request(phone, "/wap/m.do", "action", "getimg@wap", "img", "../mipdemo/../../res/def/images/plugins.png"));
		assertEquals(0, image.getContentAsByteArray().length);
	}
}
