/*
 * Stand-in for com.alisoft.xplatform.asf.cache.memcached.CacheUtil of alisoft's memcache-client-forjava
 * (not served by Maven Central): makes a cache manager from its class name. Only the members the code
 * calls.
 */
package com.alisoft.xplatform.asf.cache.memcached;

import org.apache.log4j.Logger;

import com.alisoft.xplatform.asf.cache.ICacheManager;

public class CacheUtil {

	private static final Logger logger = Logger.getLogger(CacheUtil.class);

	/**
	 * A new instance of the manager class named, for caches of the given type; null when the class
	 * cannot be loaded or made.
	 */
	@SuppressWarnings("unchecked")
	public static <T> ICacheManager<T> getCacheManager(Class<T> type, String name) {
		try {
			return (ICacheManager<T>) Class.forName(name, true, CacheUtil.class.getClassLoader()).newInstance();
		} catch (Exception e) {
			logger.error("can not create cache manager " + name + " for " + type.getName(), e);
			return null;
		}
	}
}
