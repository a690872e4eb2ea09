/*
 * Stand-in for com.alisoft.xplatform.asf.cache.memcached.MemcachedCacheManager of alisoft's
 * memcache-client-forjava (not served by Maven Central). As that library does, start() reads every
 * memcached.xml on the classpath:
 *   <memcached>
 *     <client name="mclient0" compressEnable="true" defaultEncoding="UTF-8" socketpool="pool0"/>
 *     <socketpool name="pool0" failover="true" initConn="5" minConn="5" maxConn="250" maintSleep="0"
 *         nagle="false" socketTO="3000" aliveCheck="true">
 *       <servers>127.0.0.1:11211</servers>
 *       <weights>1</weights>
 *     </socketpool>
 *   </memcached>
 * Each socketpool becomes a com.whalin.MemCached.SockIOPool of that name (Memcached-Java-Client 3.0.2, the
 * client alisoft's library wraps), each client a com.whalin.MemCached.MemCachedClient on its pool, handed
 * out by getCache(name). Only the members the code calls.
 */
package com.alisoft.xplatform.asf.cache.memcached;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.alisoft.xplatform.asf.cache.ICacheManager;
import com.alisoft.xplatform.asf.cache.IMemcachedCache;
import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

public class MemcachedCacheManager implements ICacheManager<IMemcachedCache> {

	private static final Logger logger = Logger.getLogger(MemcachedCacheManager.class);

	private static final String CONFIG_FILE = "memcached.xml";

	private final Map<String, IMemcachedCache> caches = new HashMap<String, IMemcachedCache>();

	public void start() {
		try {
			Enumeration<URL> urls = MemcachedCacheManager.class.getClassLoader().getResources(CONFIG_FILE);
			if (!urls.hasMoreElements()) {
				logger.error("no " + CONFIG_FILE + " on the classpath, no memcached client started");
			}
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				InputStream in = url.openStream();
				try {
					load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			logger.error("can not read " + CONFIG_FILE, e);
		}
	}

	private void load(Document doc) {
		NodeList pools = doc.getDocumentElement().getElementsByTagName("socketpool");
		for (int i = 0; i < pools.getLength(); i++) {
			Element e = (Element) pools.item(i);
			SockIOPool pool = SockIOPool.getInstance(e.getAttribute("name"));
			pool.setServers(text(e, "servers").split(","));
			String weights = text(e, "weights");
			if (weights.length() > 0) {
				String[] arr = weights.split(",");
				Integer[] w = new Integer[arr.length];
				for (int j = 0; j < arr.length; j++) {
					w[j] = Integer.valueOf(arr[j].trim());
				}
				pool.setWeights(w);
			}
			if (e.hasAttribute("initConn")) pool.setInitConn(Integer.parseInt(e.getAttribute("initConn")));
			if (e.hasAttribute("minConn")) pool.setMinConn(Integer.parseInt(e.getAttribute("minConn")));
			if (e.hasAttribute("maxConn")) pool.setMaxConn(Integer.parseInt(e.getAttribute("maxConn")));
			if (e.hasAttribute("maintSleep")) pool.setMaintSleep(Long.parseLong(e.getAttribute("maintSleep")));
			if (e.hasAttribute("nagle")) pool.setNagle(Boolean.parseBoolean(e.getAttribute("nagle")));
			if (e.hasAttribute("socketTO")) pool.setSocketTO(Integer.parseInt(e.getAttribute("socketTO")));
			if (e.hasAttribute("aliveCheck")) pool.setAliveCheck(Boolean.parseBoolean(e.getAttribute("aliveCheck")));
			if (e.hasAttribute("failover")) pool.setFailover(Boolean.parseBoolean(e.getAttribute("failover")));
			pool.initialize();
		}
		NodeList clients = doc.getDocumentElement().getElementsByTagName("client");
		for (int i = 0; i < clients.getLength(); i++) {
			Element e = (Element) clients.item(i);
			MemCachedClient client = new MemCachedClient(e.getAttribute("socketpool"));
			if (e.hasAttribute("compressEnable")) client.setCompressEnable(Boolean.parseBoolean(e.getAttribute("compressEnable")));
			if (e.hasAttribute("defaultEncoding")) client.setDefaultEncoding(e.getAttribute("defaultEncoding"));
			caches.put(e.getAttribute("name"), new MemcachedCache(client));
		}
	}

	private static String text(Element parent, String tag) {
		NodeList l = parent.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	public IMemcachedCache getCache(String name) {
		return caches.get(name);
	}

	/** one configured client; every call goes to the memcached servers of its pool */
	private static class MemcachedCache implements IMemcachedCache {

		private final MemCachedClient client;

		MemcachedCache(MemCachedClient client) {
			this.client = client;
		}

		public boolean containsKey(String key) {
			return client.keyExists(key);
		}

		public boolean add(String key, Object value) {
			return client.add(key, value);
		}

		public boolean add(String key, Object value, Date expiry) {
			return client.add(key, value, expiry);
		}

		public boolean replace(String key, Object value) {
			return client.replace(key, value);
		}

		public boolean replace(String key, Object value, Date expiry) {
			return client.replace(key, value, expiry);
		}

		public Object get(String key) {
			return client.get(key);
		}
	}
}
