/*
 * Process-wide access point to a memcached client. The static block starts the cache manager once,
 * when the class loads, and takes the client named mclient0. Every instance method then works on
 * that shared static client. getInstance returns the single eagerly created instance.
 */
package com.calvolia.mip.plugin.mdp.service.impl;

import com.alisoft.xplatform.asf.cache.ICacheManager;
import com.alisoft.xplatform.asf.cache.IMemcachedCache;
import com.alisoft.xplatform.asf.cache.memcached.CacheUtil;
import com.alisoft.xplatform.asf.cache.memcached.MemcachedCacheManager;

import java.util.Date;

/**
 * Memcache缓存管理器
 * 
 */
public class MemcachedManager {
	
	/**
	 * 默认memcached缓存管理器
	 */
	protected static ICacheManager<IMemcachedCache> manager;
	/**
	 * 默认memcached客户端
	 */
	private static IMemcachedCache cache;
	
	protected static MemcachedManager memcachedManager = new MemcachedManager();
	
	protected MemcachedManager(){
		
	}
	
	static{
		// If starting the manager or fetching the client throws, class initialization fails, and
		// every later use of the class throws NoClassDefFoundError.
		manager = CacheUtil.getCacheManager(IMemcachedCache.class, MemcachedCacheManager.class.getName());
		manager.start();
		cache = manager.getCache("mclient0");
	}
	
	public static MemcachedManager getInstance(){
		return memcachedManager;
	}

	/**
	 * 向缓存中添加一个对象
	 * 
	 * @param key 对象的键，通常使用对象的toString方法取得
	 * @param value 要缓存的对象
	 * @return 添加成功返回true，否则返回false
	 */
	public boolean add(String key,Object value){
		//检测key是否已经存在，如果存在则替换原有值
		if(cache.containsKey(key)){
			// Add-or-replace: the result is that of whichever call ran, so false means the chosen
			// write itself failed.
			return cache.replace(key, value);
		}else{
			return cache.add(key, value);
		}
	}

	/**
	 * 向缓存中添加一个对象
	 * 
	 * @param key 对象的键，通常使用对象的toString方法取得
	 * @param value 要缓存的对象
	 * @param expiry 缓存项过期时间
	 * @return 添加成功返回true，否则返回false
	 */
	public boolean add(String key,Object value,Date expiry){
		//检测key是否已经存在，如果存在则替换原有值
		if(cache.containsKey(key)){
			// Same branching as the two-argument add, with expiry passed to whichever write runs.
			return cache.replace(key, value,expiry);
		}else{
			return cache.add(key, value,expiry);
		}
	}

	/**
	 * 替换缓存中指定key的对象的值
	 * 
	 * @param key 对象的键，通常使用对象的toString方法取得
	 * @param value 新的值对象
	 * @return 替换成功返回true，key不存在或替换失败返回false
	 */
	public boolean replace(String key,Object value){
		return cache.replace(key, value);
	}

	/**
	 * 替换缓存中指定key的对象的值
	 * 
	 * @param key 对象的键，通常使用对象的toString方法取得
	 * @param value 新的值对象
	 * @param expiry 缓存项过期时间
	 * @return 替换成功返回true，key不存在或替换失败返回false
	 */
	public boolean replace(String key,Object value,Date expiry){
		return cache.replace(key, value,expiry);
	}

	/**
	 * 通过key从缓存中获取对象
	 * 
	 * @param key 对象的键，通常使用对象的toString方法取得
	 * @return key对应的对象，如果key不存在，返回null
	 */
	public Object get(String key){
		return cache.get(key);
	}

	/**
	 * 指定的缓存项是否已经存在
	 * 
	 * @param key 对象的键，通常使用对象的toString方法取得
	 * @return 存在返回true，不存在返回false
	 */
	public boolean exsits(String key){
		return cache.containsKey(key);
	}
	
	public void clearExpiry(){
		
	}
}
