/*
 * Reads mkeybase.properties from the classpath when the plugin is constructed and records the
 * server mode in the shared ServerConfig.serverMode. In mode "v2" it also registers a
 * DataSourceMonitorJob with JobRunner to fire every minute. The IPlugin callbacks do nothing and
 * the login methods return null, so the plugin's only effect comes from the constructor.
 */
package com.calvolia.mip.mkey;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.schedule.DataSourceMonitorJob;
import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.scheduling.JobRunner;
import com.calvolia.mip.socket.ClientInfo;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

public class MipMKeyBasePlugin implements IPlugin{
	Logger log = Logger.getLogger(MipMKeyBasePlugin.class);

	public MipMKeyBasePlugin(){
		InputStream in = null;
		Properties p = new Properties();
		try{
			in = new BufferedInputStream(MipMKeyBasePlugin.class.getClassLoader().getResourceAsStream("mkeybase.properties"));
			p.load(in);
			String mode = p.getProperty("mkeybase.mode");
			// Only the value "v1", in any letter case, selects v1. A missing, empty or other value
			// selects v2. If loading throws an IOException, neither assignment runs and serverMode
			// keeps its prior value.
			if(StringUtils.isNotEmpty(mode) && "v1".equalsIgnoreCase(mode)) ServerConfig.serverMode = "v1";
			else ServerConfig.serverMode = "v2";
			p.clear();
			p = null;
		}catch(FileNotFoundException e){
		}catch(IOException e){
		}finally{
			try{
				in.close();
			}catch(IOException e){
			}
			in = null;
		}
		
		log.info("MKey Server Mode :" + ServerConfig.serverMode);
		
		if("v2".equalsIgnoreCase(ServerConfig.serverMode)){
			log.info("Start MKeyBase job...");
			// makeMinutelyTrigger(1) gives a trigger that repeats every minute. The job is
			// registered once per construction of this plugin, under the name and group set below.
			Trigger dataSourceTrigger = TriggerUtils.makeMinutelyTrigger(1);
			dataSourceTrigger.setName("mkeybase data source trigger");
			dataSourceTrigger.setGroup("mkeybase");
			JobRunner.addJob(new DataSourceMonitorJob(), dataSourceTrigger);
		} 
	}
	
	@Override
	public void endjob() {
		
	}

	@Override
	public boolean enable(int permission) {
		// Reports the plugin as disabled whatever permission is passed.
		return false;
	}

	@Override
	public void startjob() {
		
	}
	
	@Override
	public void deleteMipBranch(String branchid) {
		
	}

	@Override
	public void deleteMipSysuser(String uid) {
		
	}

	@Override
	public Document userLoginByClient(String msg) {
		return null;
	}

	@Override
	public Document userLoginByWeb(String msg) {
		return null;
	}

	@Override
	public void respAps(String msg) {
		
	}

	@Override
	public void respGps(ClientInfo serviceXMLDoc) {
		
	}

	@Override
	public void deleteClientApp(String appid) {
		
	}
}
