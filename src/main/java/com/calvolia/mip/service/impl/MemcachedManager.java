/*
 * Wraps one memcached client cache for the whole process. A static block starts the cache manager
 * and gets the cache named "mclient0" when the class loads, and getInstance returns a single
 * shared instance. add works as an upsert, and the other methods pass straight through to the
 * cache.
 */
package com.calvolia.mip.service.impl;

import com.alisoft.xplatform.asf.cache.ICacheManager;
import com.alisoft.xplatform.asf.cache.IMemcachedCache;
import com.alisoft.xplatform.asf.cache.memcached.CacheUtil;
import com.alisoft.xplatform.asf.cache.memcached.MemcachedCacheManager;

import java.util.Date;

public class MemcachedManager {

	protected static ICacheManager<IMemcachedCache> manager;
	private static IMemcachedCache cache;
	static{
	    // If the manager cannot be created or started here, class initialization fails and every
	    // later use of the class fails with it.
	    manager = CacheUtil.getCacheManager(IMemcachedCache.class, MemcachedCacheManager.class.getName());   
	    manager.start();
	    cache = manager.getCache("mclient0");
	}
	protected static MemcachedManager memcachedManager= new MemcachedManager();
	
	
	protected MemcachedManager() {
	}

	public static MemcachedManager getInstance() {
		return memcachedManager;
	}
	
	public boolean add(String key, Object value) {
	    // Existing keys are replaced and new keys are added, so add stores the value either way
	    // and returns the cache's result.
	    if (cache.containsKey(key)) {
	        return cache.replace(key, value);
	    } else {
	        return cache.add(key, value);
	    }
	}
	
	public boolean add(String key, Object value, Date expiry) {
	    // Same upsert as add(key, value), also passing the expiry date to the cache.
	    if (cache.containsKey(key)) {
	        return cache.replace(key, value, expiry);
	    } else {
	        return cache.add(key, value, expiry);
	    }
	}

	public boolean replace(String key, Object value) {
	    // Passes straight to the cache's replace, without first checking that the key exists.
	    return cache.replace(key, value);
	}
	
	public boolean replace(String key, Object value, Date expiry) {
	    return cache.replace(key, value, expiry);
	}
	public Object get(String key) {
	    return cache.get(key);
	}
	
	public boolean exsits(String key) {
	    return cache.containsKey(key);
	}
	
	public void clearExpiry() {
		// memcache 的过期数据由服务端清除，客户端无需处理
	}
}
