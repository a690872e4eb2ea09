/*
 * Runs a background thread that, every ten minutes, copies the shared XSLT cache map and removes
 * each entry that XsltCache reports as expired. run keeps looping until pause clears the flag or
 * the sleep is interrupted.
 */
package com.calvolia.mip.plugin.mdp.cache;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CacheManager extends Thread{
	private boolean start = false;
	private static final long sleepTime = 10;
	private static Logger log = Logger.getLogger(CacheManager.class);
	private HashMap<String,XsltObject> object = null;
	
	public void pause(){
		start = false;
	}
	
	public void run(){
		start = true;
		log.debug("Thread Start...");
		try {
			while(start){
				Thread.sleep(sleepTime());
				// Working on a clone lets entries be removed from the live map without disturbing
				// this iteration.
				object = (HashMap<String,XsltObject>) XsltCache.managerCache().clone();
				ManagerCache();
				object = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void ManagerCache(){
		for(Map.Entry<String,XsltObject> entry : object.entrySet()){
			if(XsltCache.isExpired(entry.getValue())){
				XsltCache.removeCache(entry.getKey());
			}
			entry = null;
		}
	}
	
	private long sleepTime(){
		return 10*60*1000;
	}
}
