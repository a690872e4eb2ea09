/*
 * Holds one process-wide memcached client, configured once from memcached.properties when the
 * class loads, and exposes thin add, replace, get, delete and existence calls over it. The static
 * initializer reads the file and, only when enable is true, fills the shared SockIOPool with
 * servers, weights and connection settings and sets compression on the client. Callers reach the
 * operations through getInstance, and every instance works on the same static client.
 */
package com.calvolia.mip.service.impl;

import com.danga.MemCached.MemCachedClient;
import com.danga.MemCached.SockIOPool;
import com.calvolia.mip.util.Constants;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 封装Memcached
 * @ClassName: MemcachedServiceImpl 
 */
public class MemcachedServiceImpl {
	/**
	 * Declared before the static block, so the client already exists when that block sets its
	 * compression options.
	 */
	protected static MemCachedClient mcc = new MemCachedClient();
	protected static MemcachedServiceImpl memcachedServiceImpl = new MemcachedServiceImpl();
	private final static Object object = new Object();
	protected MemcachedServiceImpl(){
	}
	/**
	 * Always returns the single instance created when the class loads; every instance uses the
	 * static client mcc.
	 */
	public static MemcachedServiceImpl getInstance(){
		return memcachedServiceImpl;
	}
	static{
		Properties p = new Properties();
		InputStream in;
		try {
			String strEnableMem;
			in = new BufferedInputStream(Constants.class.getClassLoader().getResourceAsStream("memcached.properties"));
			p.load(in);
			in.close();
			in = null;
			boolean enableMem = false;
			strEnableMem =p.getProperty("enable");
			// Only the text true, in any case, enables the cache; a missing key or any other value
			// leaves the pool unconfigured.
			if(strEnableMem !=null && strEnableMem.equalsIgnoreCase("true")){
				enableMem = true;
			}else{
				enableMem = false;
			}
			if(enableMem){
				String servers = p.getProperty("servers");
				Integer[] weights = null;
				String strWeights = p.getProperty("weights");
				// Weights are parsed as comma-separated integers and stay null when the key is
				// missing or empty.
				if(StringUtils.isNotEmpty(strWeights)){
					String[] arrWeights = strWeights.split(",");
					weights = new Integer[arrWeights.length];
					for(int i=0;i<arrWeights.length;i++){
						weights[i] = Integer.parseInt(arrWeights[i]);
					}
				}
				// Each numeric setting keeps its default unless present and non-empty. A
				// non-numeric value throws NumberFormatException, which no catch here handles, so
				// class initialization fails.
				int initConn = 10;
				String strInitConn = p.getProperty("initConn");
				if(StringUtils.isNotEmpty(strInitConn)){
					initConn = Integer.parseInt(strInitConn);
				}
				int minConn = 5;
				String strMinConn = p.getProperty("minConn");
				if(StringUtils.isNotEmpty(strMinConn)){
					minConn = Integer.parseInt(strMinConn);
				}
				int maxConn = 250;
				String strMaxConn = p.getProperty("maxConn");
				if(StringUtils.isNotEmpty(strMaxConn)){
					maxConn = Integer.parseInt(strMaxConn);
				}
				
				int maxIdle = 6000;
				String strMaxIdle = p.getProperty("maxIdle");
				if(StringUtils.isNotEmpty(strMaxIdle)){
					maxIdle = Integer.parseInt(strMaxIdle);
				}
				
				int maintSleep = 30;
				String strMaintSleep = p.getProperty("maintSleep");
				if(StringUtils.isNotEmpty(strMaintSleep)){
					maintSleep = Integer.parseInt(strMaintSleep);
				}
				
				int socketTO = 3000;
				String strSocketTO =p.getProperty("socketTO");
				if(StringUtils.isNotEmpty(strSocketTO)){
					socketTO = Integer.parseInt(strSocketTO);
				}
				
				int socketConnectTO = 0;
				String strSocketConnectTO =p.getProperty("socketConnectTO");
				if(StringUtils.isNotEmpty(strSocketConnectTO)){
					socketConnectTO = Integer.parseInt(strSocketConnectTO);
				}
				
				// failover, aliveCheck and compressEnable default to true and are turned off only
				// by false; nagle defaults to false and is turned on only by true.
				boolean failover = true;
				String strFailover =p.getProperty("failover");
				if(strFailover !=null && strFailover.equalsIgnoreCase("false")){
					failover = false;
				}else{
					failover = true;
				}
				
				boolean nagle = false;
				String strNagle =p.getProperty("nagle");
				if(strNagle !=null&&strNagle.equalsIgnoreCase("true") ){
					nagle = true;
				}else{
					nagle = false;
				}
				
				boolean aliveCheck = true;
				String strAliveCheck =p.getProperty("aliveCheck");
				if(strAliveCheck !=null&&strAliveCheck.equalsIgnoreCase("false")){
					aliveCheck = false;
				}else{
					aliveCheck = true;
				}
				
				boolean compressEnable = true;
				String strCompressEnable = p.getProperty("compressEnable");
				if(strCompressEnable !=null&&strCompressEnable.equalsIgnoreCase("false")){
					compressEnable = false;
				}else{
					compressEnable = true;
				}
				int compressThreshold = 1024;
				String strCompressThreshold = p.getProperty("compressThreshold");
				if(StringUtils.isNotEmpty(strCompressThreshold)){
					compressThreshold =Integer.parseInt(strCompressThreshold);
				}

				p.clear();
				p = null;
				
				// servers must be set when the cache is enabled, since it is split on commas
				// without a null check; two hosts separated by a comma yield two entries.
				String[] arrServers = servers.split(",");
				SockIOPool pool = SockIOPool.getInstance();
				pool.setServers(arrServers);
				pool.setWeights(weights);
				pool.setInitConn(initConn);
				pool.setMinConn(minConn);
				pool.setMaxConn(maxConn);
				// The configured maxIdle is multiplied by 3600 before reaching the pool, so the
				// default 6000 becomes 21,600,000.
				pool.setMaxIdle(maxIdle*60*60);
				pool.setMaintSleep(maintSleep);
				pool.setNagle(nagle);
				pool.setSocketTO(socketTO);
				pool.setSocketConnectTO(socketConnectTO);
				pool.setFailover(failover);
				pool.setAliveCheck(aliveCheck);
				// Called after every setter so the pool starts with the values above.
				pool.initialize();
				
				mcc.setCompressEnable(compressEnable);
				// The threshold is configured in units of 1024, so the default 1024 becomes
				// 1,048,576.
				mcc.setCompressThreshold(compressThreshold*1024);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores whether or not the key exists: an existing key is overwritten with replace and a new
	 * one is created with add. The existence check adds an extra round trip, and the expiry
	 * overload below makes the same choice.
	 */
	public boolean add(String key,Object value){
	    if(mcc.keyExists(key))
	    {
	      return mcc.replace(key, value);
	    }
	    else
	    {
	      return mcc.add(key, value);
	    }
	}
	public boolean add(String key,Object value,Date expiry){
	    if(mcc.keyExists(key))
	    {
	      return mcc.replace(key, value,expiry);
	    }
	    else
	    {
	      return mcc.add(key, value,expiry);
	    }
	}
	public boolean replace(String key,Object value){
		return mcc.replace(key, value);
	}
	public boolean replace(String key,Object value,Date expiry){
		return mcc.replace(key, value,expiry);
	}
	public Object get(String key){
		return  mcc.get(key);
	}
	public boolean delete(String key){
		return mcc.delete(key);
	}
	public boolean delete(String key,Date expiry){
		return mcc.delete(key,expiry);
	}
	public boolean exsits(String key){
		return mcc.keyExists(key);
	}

}
