/*
 * Stand-in for com.danga.MemCached.MemCachedClient of the Memcached-Java-Client 2.x (package
 * com.danga.MemCached, not served by Maven Central under that name). The same client is served as
 * com.whalin:Memcached-Java-Client 3.0.2 under package com.whalin.MemCached; this class hands every call on
 * to a com.whalin.MemCached.MemCachedClient on the "default" pool. Only the members the code calls.
 */
package com.danga.MemCached;

import java.util.Date;

public class MemCachedClient {

	private final com.whalin.MemCached.MemCachedClient client;

	/** a client on the pool named "default" (SockIOPool.getInstance()) */
	public MemCachedClient() {
		client = new com.whalin.MemCached.MemCachedClient();
	}

	/** the 3.x client stores values uncompressed and has no such setting (it throws): nothing to hand on */
	public void setCompressEnable(boolean compressEnable) {
	}

	/** see setCompressEnable */
	public void setCompressThreshold(long compressThreshold) {
	}

	public boolean keyExists(String key) {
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

	public boolean delete(String key) {
		return client.delete(key);
	}

	public boolean delete(String key, Date expiry) {
		return client.delete(key, expiry);
	}
}
