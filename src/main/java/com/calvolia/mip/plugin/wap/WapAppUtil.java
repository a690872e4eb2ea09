/*
 * Keeps a cache of the WAP applications found under the apps folder, mapping each application's
 * directory name to its directory and to a copy of the root element of its global.xml. Every
 * public getter first calls initWapApps, which rebuilds both maps at most once per ten minutes
 * while either map has entries; the first build runs when the class loads. Only directories that
 * WapUtil.checkApp accepts are kept.
 */
package com.calvolia.mip.plugin.wap;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.plugin.wap.config.WapLog;
import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

public class WapAppUtil {
	
	/*
	 * 用户存储所有APP对应global节点
	 */
	protected static HashMap<String,Object> Globals = new HashMap<String,Object>();
	/*
	 * 用户存储所有APP文件目录数据
	 */
	protected static HashMap<String,File> Apps = new HashMap<String,File>();
	
	/*
	 * 上次加载时间
	 */
	private static long timeStack = -1;
	/*
	 * 重新加载间隔(毫秒)
	 */
	private static long timeFlag = 1000*60*10;
	public static final int CACHETIME = 10;
	
	static {
		initWapApps();
	}
	
	public WapAppUtil(){}
	
	public static synchronized void initWapApps(){
		// With timeFlag at 600000 ms, a call 5 minutes after the last load returns at once; if
		// both maps are empty, every call rescans the folder.
		if(System.currentTimeMillis() - timeStack < timeFlag && (Globals.size() > 0 || Apps.size() > 0)){
			return;
		}
		WapLog.debug("开始加载Wap应用!");
		//重新加载到新集合,完成后再替换
		HashMap<String,Object> newGlobals = new HashMap<String,Object>();
		HashMap<String,File> newApps = new HashMap<String,File>();
		File[] listApps = (File[])null;
		FileInputStream fis = null;
		Element elemRoot = null;
		try{
			listApps = HadoopUtils.listFiles(Wap.getWapAppsFolder());
			if(listApps != null && listApps.length > 0){
				for(File app:listApps){
					fis = null;
					elemRoot = null;
					if(app != null && app.isDirectory()){
						// A directory without a readable global.xml leaves elemRoot null, and
						// checkApp decides whether such an app is kept.
						File fileGlobal = HadoopUtils.getFile(app.getAbsolutePath()+File.separatorChar+Wap.CONSTANT_GLOBAL_NAME);
						if(fileGlobal != null && fileGlobal.exists() && fileGlobal.isFile()){
							fis = new FileInputStream(fileGlobal);
							Document docGlobal = XmlHelper.openXmlDocument(fis);
							if(docGlobal != null && docGlobal.getRootElement() != null){
								// createCopy detaches the root element from its document.
								elemRoot = docGlobal.getRootElement().createCopy();
							}
							fis.close();
							fis = null;
						}
						//检查是否是标准App
						if(WapUtil.checkApp(app, elemRoot)){
							//保存APP信息
							newApps.put(app.getName(), app);
							newGlobals.put(app.getName(), elemRoot.clone());
						}
					}
					app = null;
				}
			}
		}catch(IOException e){
			// An IOException stops the scan, yet the apps collected so far still replace the cache
			// and the timestamp is reset, so the rest wait for the next reload.
			e.printStackTrace();
		} finally {
			listApps = (File[])null;
			elemRoot = null;
			if(fis != null)
			{
				try{
					fis.close();
				}
				catch(IOException e){	}
				fis = null;
			}
		}
		// The new maps are built apart and assigned only at the end, so readers never see a
		// half-filled map.
		Globals = newGlobals;
		Apps = newApps;
		timeStack = System.currentTimeMillis();
	}
	
	public static HashMap<String,File> getAppList(){
		initWapApps();
		// A shallow copy is returned: callers may change the map without touching the cache, but
		// they share the File objects.
		return (HashMap<String,File>)Apps.clone();
	}
	
	public static File getApp(String appid){
		initWapApps();
		// Both maps are filled together in initWapApps, so an id found in one is normally found in
		// the other.
		if(StringUtils.isNotEmpty(appid) && Globals.containsKey(appid) && Apps.containsKey(appid)){
			return getAppList().get(appid);
		}
		return null;
	}
	
	public static HashMap<String,Object> getGlobalList(){
		initWapApps();
		return (HashMap<String,Object>)Globals.clone();
	}
	
	public static Element getGlobal(String appid){
		initWapApps();
		if(StringUtils.isNotEmpty(appid) && Globals.containsKey(appid) && Apps.containsKey(appid)){
			return (Element)getGlobalList().get(appid);
		}
		return null;
	}
	
	public static Element getGlobal(File app)
	{initWapApps();
		if(app != null)
			return getGlobal(app.getName());
		else
			return null;
	}
	
	/**
	 * 是否包含APP信息
	 * @param appid
	 * @return
	 */
	public static boolean containsApp(String appid){
		initWapApps();
		if(StringUtils.isNotEmpty(appid) && Apps.containsKey(appid) && Globals.containsKey(appid)){
			return true;
		}
		return false;
	}
	
	public static boolean containsApp(File app){
		initWapApps();
		if(app != null){
			return containsApp(app.getName());
		}
		return false;
	}
	
	/**
	 * HashMap order is unspecified, so which app comes first can change between reloads.
	 */
	public static File getFirstApp(){
		initWapApps();
		if(Apps.size() <= 0){
			return null;
		}
		Iterator<Map.Entry<String, File>> iterator = Apps.entrySet().iterator();  
	    while (iterator.hasNext()) {  
	    	Map.Entry<String, File> entry = iterator.next();  
	    	if(entry != null && StringUtils.isNotEmpty(entry.getKey()) && containsApp(entry.getKey()) && entry.getValue() != null){
	    		return entry.getValue();
	    	}
	    }
		return null;
	}
	public static int getAppCount(){
		initWapApps();
		return Apps.size();
	}
	
}
