/*
 * Stand-in for com.alisoft.xplatform.asf.cache.ICacheManager of alisoft's memcache-client-forjava (not
 * served by Maven Central): a manager that builds its caches from their configuration and hands them out
 * by name. Only the members the code calls.
 */
package com.alisoft.xplatform.asf.cache;

public interface ICacheManager<T> {

	/** reads the configuration and builds the caches it names */
	void start();

	/** the cache of that name, or null when the configuration names none */
	T getCache(String name);
}
