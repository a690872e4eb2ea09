/*
 * Background thread that, every ten minutes, snapshots the shared XSLT cache map and evicts
 * expired entries. The copy is taken under the XsltCache class lock, which is also held by the
 * cache's synchronized methods. Eviction therefore walks the snapshot, while each removal takes
 * the lock again on the live map.
 */
package com.calvolia.mip.plugin.wap.cache;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CacheManager extends Thread {
	private boolean start = false;
	private static final long sleepTime = 10l;
	private static Logger log = Logger.getLogger(CacheManager.class);
	private HashMap<String, XsltObject> object = null;

	public void pause() {
		this.start = false;
	}

	@Override
	public void run() {
		// The loop checks this flag only after each sleep, so pause takes effect on the next
		// wake-up.
		start = true;
		log.debug("Thread Start...");
		try {
			while (start) {
				Thread.sleep(sleepTime());
				synchronized (XsltCache.class) {
					object = (HashMap<String, XsltObject>) XsltCache.managerCache()
							.clone();
				}
				ManagerCache();
				object = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 管理缓存：移除已失效的对象
	 */
	private void ManagerCache() {
		for (Map.Entry<String, XsltObject> entry : object.entrySet()) {
			if (XsltCache.isExpired(entry.getValue())) {
				XsltCache.removeCache(entry.getKey());
			}
			entry = null;
		}
	}

	private long sleepTime() {
		// 60 * 10 * 1000 = 600,000 ms, which is ten minutes.
		return 60 * 10 * 1000L;
	}

}
