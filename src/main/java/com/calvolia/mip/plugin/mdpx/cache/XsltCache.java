/*
 * Keeps compiled XSLT stylesheets in one process-wide static map keyed by file path. Loading the
 * class builds the map and starts a CacheManager. Map access goes through synchronized static
 * methods, and get drops expired entries as it finds them.
 */
package com.calvolia.mip.plugin.mdpx.cache;

import com.calvolia.mip.plugin.mdp.cache.CacheManager;

import java.io.Serializable;
import java.util.HashMap;

public class XsltCache implements Serializable{
	private static final long serialVersionUID = 1L;
	private static HashMap<String, XsltObject> _transferformerCache = null;
	private static CacheManager cacheManager;
	static{
		// Runs once on first use of the class, so the map exists before any static method touches
		// it.
		init();
	}
	protected static HashMap<String, XsltObject> managerCache(){
		return _transferformerCache;
	}
	
	
	private static void init(){
		if (_transferformerCache == null){
			_transferformerCache = new HashMap<String, XsltObject>();
		}
		cacheManager = new CacheManager();
		cacheManager.start();
	}
	
	public static synchronized void removeCache(String key){
		if(containsKey(key)){
			_transferformerCache.remove(key);
		}
	}
	public static synchronized boolean containsKey(String key){
		return _transferformerCache.containsKey(key);
	}
	/**
	 * Returns null both for a missing key and for an expired one, which it removes first, so
	 * callers handle both cases alike by rebuilding the entry.
	 */
	public static synchronized XsltObject get(String key){
		if(!containsKey(key)){
			return null;
		}
		if (isExpired(_transferformerCache.get(key))){
			removeCache(key);
			return null;
		}
		return 	_transferformerCache.get(key);
	}
	
	public static synchronized void put(String key,XsltObject obj){
		_transferformerCache.put(key, obj);
	}
	/**
	 * 
	 * @param key
	 * @param time 时间单位分钟
	 */
	public static void put(String key,long time){
		// The XsltObject is built and compiled before the synchronized put is entered, so
		// compiling does not hold the cache lock.
		put(key,XsltObject.newInstance(key,time));
	}
	
	public static void put(XsltObject xslObj){
		put(xslObj.getKey(), xslObj);
	}
	
	public static void put(String key){
		put(key,XsltObject.newInstance(key));
	}
	
	public static synchronized void clear(){
		if (_transferformerCache != null){
			_transferformerCache.clear();
		}
		_transferformerCache = new HashMap<String, XsltObject>();
	}

	/**
	 * XSLT_CACHE (-1) never expires and 0 always does; otherwise the timeout is in milliseconds,
	 * e.g. 60 minutes is 3,600,000 ms and the entry stays fresh until that much time has passed
	 * since creation.
	 */
	protected static boolean isExpired(XsltObject obj){
		if(obj.getTimeout() != XsltObject.XSLT_CACHE){
			if(SystemTime()-obj.getCreatetime()<obj.getTimeout() && obj.getTimeout()!=0L){
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * 获取系统当前时间
	 */
	private static long SystemTime(){
		return System.currentTimeMillis();
	}
}
