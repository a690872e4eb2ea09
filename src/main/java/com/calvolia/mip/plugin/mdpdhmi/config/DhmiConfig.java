/*
 * Loads the dhmi-config elements of mdp-config.xml into a map shared by all instances, keyed by
 * id, and looks entries up by id or by appid. The constructor runs init, which reloads the map
 * only in cloud mode, in debug mode or while the map is empty; otherwise a new instance reuses
 * what an earlier one loaded. Loading and both lookups lock the same map, so a reload cannot
 * interleave with a lookup.
 */
package com.calvolia.mip.plugin.mdpdhmi.config;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdp.Config;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdpx.util.UrlUtils;
import com.calvolia.mip.util.DhServerNameUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * DHMI配置
 */

public class DhmiConfig extends  Config {
	static Logger log = Logger.getLogger(DhmiConfig.class);
	private static final long serialVersionUID = 1L;
	/**
	 * A null or empty path makes a reload fall back to the mdp folder under the install directory.
	 */
	public DhmiConfig(String configPath){
		mdpPath = configPath;
		init();
	}
	String mdpPath = null;
	String configPath = null;
	
	private void init(){
		synchronized(mapConfig){
		if(DhServerNameUtils.isCloud || GlobalConfiguration.getConfiguration().isDebug() || mapConfig.size() <=0 ){
			// The map is cleared before the file is read, so a missing file or root leaves it
			// empty and the next instance tries again.
			mapConfig.clear();
			if (StringUtils.isEmpty(mdpPath)) {
				mdpPath = ServerConfig.installdir+File.separatorChar+"mdp";	//MDP 安装配置文件目录
			}
			// For example an mdpPath of /opt/app/mdp reads /opt/app/mdp/config/mdp-config.xml.
			configPath = mdpPath+File.separatorChar+"config";
			docConfig = getDocumentFile(configPath,"mdp-config.xml");
			if(docConfig == null || docConfig.getRootElement() == null){
				return;
			}
			if (!DhServerNameUtils.isCloud && (StringUtils.isEmpty(configPath) || docConfig == null)) {
				log.error(LocaleUtils.mdp_Resources_40);
				this.setErrorMsg(LocaleUtils.mdp_Resources_40);
				return;
			}
			
			List<Element> listConfig = docConfig.getRootElement().elements("dhmi-config");
			
			if(listConfig == null || listConfig.size() <=0 ){
				return ;
			}
			String id = "";
			for (Element elemConfig : listConfig) {
				id = ""; 
				// Elements without an id attribute are skipped.
				if(elemConfig == null || StringUtils.isEmpty(id=elemConfig.attributeValue("id")))
					continue;
				
				DHMIConfiguration config = new DHMIConfiguration(id);
				String source = elemConfig.attributeValue("source");
				
				if(StringUtils.isNotEmpty(source)){
					if(UrlUtils.isHttpUrl(source)){
						config.setAppServerURL(source);
					}else{
						config.setAppServerURL("http://"+source);;
					}
				}
				String localSource = elemConfig.attributeValue("localSource");
				if(StringUtils.isNotEmpty(localSource)){
					if(UrlUtils.isHttpUrl(localSource)){
						config.setMdpServerURL(localSource);
					}else{
						config.setMdpServerURL("http://" + localSource);
					}
				}
				

				config.setAppid(elemConfig.attributeValue("appid"));
				// A missing autoMsc2toMsc3 attribute leaves bridging off.
				config.setEnableMsc2to3(elemConfig.attributeValue("autoMsc2toMsc3"));
				synchronized(mapConfig){
					if(config.isFull()){
						// A later element with the same id replaces the earlier one.
						mapConfig.put(id, config);
					}
					config = null;
				}
			}
			
		}
		}
	}
	
	/**
	 * Static, so every instance shares it for the life of the class; HashMap gives no iteration
	 * order.
	 */
	private static final HashMap<String,DHMIConfiguration> mapConfig = new HashMap<String,DHMIConfiguration>();
	
	/**
	 * Returns the first complete entry in the map's order; if both appids are non-empty and
	 * differ, it breaks out and returns null instead of trying later entries, and an empty appid
	 * accepts whichever complete entry comes first.
	 */
	public synchronized DHMIConfiguration getDefaultConfiguration(String appid){
		synchronized(mapConfig){
		for (Map.Entry<String, DHMIConfiguration> entry : mapConfig.entrySet()) {
			if(entry != null && entry.getValue() != null){
				DHMIConfiguration config = entry.getValue();
				
				if(config.isFull()){
					if (StringUtils.isNotEmpty(appid) && StringUtils.isNotEmpty(config.getAppid()) && !appid.equals(config.getAppid())){
						break;
					}
					return config;	//暂时 一个不用区分门户，返回第一个
				}
			}
		}
		}
		
		return null;
	}
	
	/**
	 * The entry for id is returned only if its appid is empty or equals the requested one; an
	 * entry with appid "sales" asked for with "hr" or with null gives null.
	 */
	public synchronized DHMIConfiguration getConfiguration(String id,String appid) {
		synchronized(mapConfig){
		if(StringUtils.isNotEmpty(id) && mapConfig != null && mapConfig.containsKey(id)){
			DHMIConfiguration config = mapConfig.get(id);
			if(config !=null && config.isFull()){
				if (StringUtils.isNotEmpty(config.getAppid()) && config.getAppid().equals(appid)) {
					return config;
				}else if(StringUtils.isEmpty(config.getAppid())){
					return config;
				}
			}
		}
		}
		return null;
	}


}
