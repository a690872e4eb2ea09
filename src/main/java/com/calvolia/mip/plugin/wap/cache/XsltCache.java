/*
 * Keeps XsltObject entries, keyed by stylesheet path, in a static map and starts one CacheManager
 * thread when the class is loaded. Lookups and changes synchronize on the class, the same lock the
 * manager holds while copying the map. An entry is expired once its age in milliseconds reaches
 * its timeout. An entry whose stored timeout is XSLT_NOCACHE always counts as expired, and one
 * whose stored timeout is XSLT_CACHE never does.
 */
package com.calvolia.mip.plugin.wap.cache;

import java.util.HashMap;

/**
 * XSLT静态引擎缓存对象
 */
public class XsltCache {

	private static HashMap<String, XsltObject> _transferformerCache = null;

	static {
		init();
	}

	/**
	 * Returns the live map, not a copy, so callers must hold the class lock while reading it, as
	 * CacheManager does.
	 */
	protected static HashMap<String, XsltObject> managerCache() {
		return _transferformerCache;
	}

	/**
	 * 从缓存中移除KEY为key的XsltObject
	 * 
	 * @param key
	 */
	public static synchronized void removeCache(String key) {
		if (_transferformerCache.containsKey(key)) {
			_transferformerCache.remove(key);
		}
	}

	private static void init() {
		if (_transferformerCache == null) {
			_transferformerCache = new HashMap<String, XsltObject>();
		}
		// The cm field declared below has no initializer, so this assignment survives static
		// initialization.
		cm = new CacheManager();
		cm.start();
	}

	/**
	 * 判断缓存中是否存在KEY为key的XsltObject
	 * 
	 * @param key
	 * @return
	 */
	public static synchronized boolean containsKey(String key) {
		return _transferformerCache.containsKey(key);
	}

	/**
	 * 获取缓存中KEY为key的XsltObject
	 * 
	 * @param key
	 * @return
	 */
	public static synchronized XsltObject get(String key) {
		if (!containsKey(key))
			return null;
		// An expired entry is not removed here. It is still returned, with timeout 0, so every
		// later check finds it expired and the manager drops it on its next pass.
		if (isExpired(_transferformerCache.get(key))) {
			_transferformerCache.get(key).setTimeout(XsltObject.XSLT_NOCACHE);
		}
		return _transferformerCache.get(key);
	}

	/**
	 * 把XsltObject对象加入xslt对象Cache
	 * 
	 * @param key
	 * @param obj
	 */
	public static synchronized void put(String key, XsltObject obj) {
		_transferformerCache.put(key, obj);
	}

	/**
	 * 新建一个XsltObject对象,并加入xslt对象Cache
	 * 
	 * @param key
	 * @param time
	 */
	public static void put(String key, long time) {
		// The time is in minutes: put(key, 5) stores a timeout of 300,000 ms.
		put(key, XsltObject.newInstance(key, time));
	}

	/**
	 * 加入XsltObject对象,并加入xslt对象Cache
	 * 
	 * @param xslObj
	 */
	public static void put(XsltObject xslObj) {
		put(xslObj.getKey(), xslObj);
	}

	/**
	 * 新建一个XsltObject对象,并加入xslt对象Cache
	 * 
	 * @param key
	 */
	public static void put(String key) {
		put(key, XsltObject.newInstance(key));
	}

	/**
	 * 清空Xslt对象Cache
	 */
	public static synchronized void clear() {
		if (_transferformerCache != null)
			_transferformerCache.clear();

		// Installs a fresh map. The manager calls managerCache on each pass, so it follows the
		// replacement.
		_transferformerCache = new HashMap<String, XsltObject>();
	}

	/**
	 * 判断XsltObject对象是否失效
	 * 
	 * @param obj
	 * @return
	 */
	protected static boolean isExpired(XsltObject obj) {
		// Example: with a 60-minute timeout of 3,600,000 ms, the entry is live at 3,599,999 ms of
		// age and expired at 3,600,000.
		if (obj.getTimeout() != XsltObject.XSLT_CACHE) {
			if (((SystemTime() - obj.getCreatetime()) < obj.getTimeout())
					&& (obj.getTimeout() != XsltObject.XSLT_NOCACHE)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	private static long SystemTime() {
		return System.currentTimeMillis();
	}

	private static CacheManager cm;

}
