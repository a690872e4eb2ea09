/*
 * Holds compiled XSLT entries in one static map keyed by file path, and starts the CacheManager
 * sweeper when the class loads. Lookups through get drop expired entries and return null for them,
 * while the sweeper purges expired entries in the background, so both paths share the rule in
 * isExpired.
 */
package com.calvolia.mip.plugin.mdp.cache;

import java.io.Serializable;
import java.util.HashMap;

public class XsltCache implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private static HashMap<String,XsltObject> _transferformerCache = null;
	private static CacheManager cm = null;
	
	static{
		init();
	}
	
	protected static HashMap<String,XsltObject> managerCache(){
		return _transferformerCache;
	}

	private static void init(){
		if (_transferformerCache == null) {
			_transferformerCache = newMap();
		}
		cm = new CacheManager();
		cm.start();
	}
	
	private static HashMap<String,XsltObject> newMap(){
		// Each single operation, including the clone the sweeper copies, is synchronized on the
		// map, so calls from request threads and from the sweeper do not interleave inside one
		// operation.
		return new HashMap<String,XsltObject>() {
			private static final long serialVersionUID = 1L;
			@Override public synchronized XsltObject put(String k, XsltObject v) { return super.put(k, v); }
			@Override public synchronized XsltObject get(Object k) { return super.get(k); }
			@Override public synchronized XsltObject remove(Object k) { return super.remove(k); }
			@Override public synchronized boolean containsKey(Object k) { return super.containsKey(k); }
			@Override public synchronized void clear() { super.clear(); }
			@Override public synchronized Object clone() { return super.clone(); }
		};
	}
	
	public static void removeCache(String key){
		if(containsKey(key)) {
			_transferformerCache.remove(key);
		}
	}
	
	public static boolean containsKey(String key) {
		return _transferformerCache.containsKey(key);
	}
	
	public static XsltObject get(String key){
		// Absent and expired keys both yield null; an expired entry is removed here before
		// returning.
		if(!containsKey(key)) return null;
		if(isExpired(_transferformerCache.get(key))){
			removeCache(key);
			return null;
		}
		return _transferformerCache.get(key);
	}
	
	public static void put(String key,XsltObject obj){
		_transferformerCache.put(key, obj);
	}
	
	public static void put(String key,long time){
		put(key,XsltObject.newInstance(key, time));
	}
	
	public static void put(XsltObject xslObj){
		put(xslObj.getKey(),xslObj);
	}
	
	public static void put(String key){
		put(key,XsltObject.newInstance(key));
	}
	
	public static void clear(){
		if(_transferformerCache != null)
			_transferformerCache.clear();
		_transferformerCache = newMap();
	}
	
	protected static boolean isExpired(XsltObject obj) {	
		// Timeout -1 (XSLT_CACHE) never expires, and 0 (XSLT_NOCACHE) always counts as expired.
		// Any other value expires once the elapsed milliseconds reach it, e.g. a timeout of
		// 3,600,000 created at t is expired at t+3,600,000.
		if(obj.getTimeout() != XsltObject.XSLT_CACHE) {
			if(!(((SystemTime() -obj.getCreatetime()) < obj.getTimeout()) && obj.getTimeout() != XsltObject.XSLT_NOCACHE)) return true;
		} else {
			return false;
		}
		return false;
	}
	
	private static long SystemTime(){
		return System.currentTimeMillis();
	}
}
