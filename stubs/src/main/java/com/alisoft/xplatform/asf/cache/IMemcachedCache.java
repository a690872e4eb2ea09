/*
 * Stand-in for com.alisoft.xplatform.asf.cache.IMemcachedCache of alisoft's memcache-client-forjava (not
 * served by Maven Central): one named memcached client. Only the members the code calls; the work is
 * handed on to com.whalin.MemCached.MemCachedClient (see memcached.MemcachedCacheManager).
 */
package com.alisoft.xplatform.asf.cache;

import java.util.Date;

public interface IMemcachedCache {

	/** whether the server holds the key */
	boolean containsKey(String key);

	/** stores the value only when the key is not held yet */
	boolean add(String key, Object value);

	boolean add(String key, Object value, Date expiry);

	/** stores the value only when the key is held already */
	boolean replace(String key, Object value);

	boolean replace(String key, Object value, Date expiry);

	/** the value held under the key, or null */
	Object get(String key);
}
