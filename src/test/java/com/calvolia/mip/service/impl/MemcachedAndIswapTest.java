/*
 * Tests the shared memcached client for add, replace, get, exists and delete on a session key, and
 * checks the WAP online count kept in map data as WAP sessions end. The session listener is called
 * directly with mock sessions, so no servlet container is involved.
 */
package com.calvolia.mip.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.servlet.http.HttpSessionEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.web.ServerSessionListener;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.start.WebappStart;

/**
 * The memcached cache of the cloud edition (memcached.properties, Debian's memcached at 127.0.0.1:11211) as
 * CommandNode fills it (the client of a session under the session id), and the WAP online count "iswap" that
 * ServerSessionListener (web.xml) lowers when a WAP session ends.
 */
public class MemcachedAndIswapTest {

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void theClientOfASessionIsCachedReplacedAndDropped() {
		MemcachedServiceImpl cache = MemcachedServiceImpl.getInstance();
		String session = "session-" + System.nanoTime();
		ClientInfo first = new ClientInfo();
		first.setUid("u1");
		ClientInfo second = new ClientInfo();
		second.setUid("u2");
		// Stored with an expiry 20 minutes ahead, which is 1,200,000 ms.
		assertTrue(cache.add(session, first, new Date(System.currentTimeMillis() + 20 * 60 * 1000)));
		assertEquals("u1", ((ClientInfo) cache.get(session)).getUid());
		// add on a key that is there replaces it
		assertTrue(cache.add(session, second));
		assertEquals("u2", ((ClientInfo) cache.get(session)).getUid());
		// replace on a missing key returns false and stores nothing.
		assertFalse(cache.replace(session + "-none", first));
		assertTrue(cache.delete(session));
		// After delete, the key is gone for both exsits and get.
		assertFalse(cache.exsits(session));
		assertNull(cache.get(session));
	}

	@Test
	public void theEndOfAWapSessionLowersTheOnlineCountDownToZero() throws Exception {
		MipMapDataServiceImpl data = (MipMapDataServiceImpl) ServerConfig.beanFacotry.getBean("mipMapDataServiceImpl");
		ServerSessionListener listener = new ServerSessionListener();
		data.updateMipMapData("iswap", "2");
		// "ISWAP" in capitals still lowers the count, from 2 to 1, so the logintype is compared
		// without regard to case.
		listener.sessionDestroyed(session("ISWAP"));
		assertEquals("1", data.showMipMapDataValueByKey("iswap"));
		// Any other logintype leaves the count unchanged.
		listener.sessionDestroyed(session("client"));
		assertEquals("1", data.showMipMapDataValueByKey("iswap"));
		listener.sessionDestroyed(session("iswap"));
		// From 1, the first end gives 0 and the second keeps it at 0 rather than -1.
		listener.sessionDestroyed(session("iswap"));
		assertEquals("0", data.showMipMapDataValueByKey("iswap"));
	}

	/**
	 * Builds a destroy event for a mock session that carries only the logintype attribute.
	 */
	private static HttpSessionEvent session(String logintype) {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("logintype", logintype);
		return new HttpSessionEvent(session);
	}
}
