/*
 * Reads the server mode from the classpath resource mkeybase.properties when the plugin is
 * constructed and, in v2 mode, schedules DataSourceMonitorJob through JobRunner. The mode is
 * written to the shared static ServerConfig.serverMode, so construction must happen before other
 * code reads it. The remaining plugin callbacks do nothing, and enable, userLoginByClient and
 * userLoginByWeb return false or null.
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
import org.dom4j.Document;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

public class MipMKeyBasePlugin implements IPlugin {
	public MipMKeyBasePlugin() {
		InputStream in = null;
		Properties props = new Properties();
		// If the resource cannot be read, the IOException is swallowed and ServerConfig.serverMode
		// keeps whatever value it already had.
		try {
			in = new BufferedInputStream(MipMKeyBasePlugin.class
					.getClassLoader().getResourceAsStream("mkeybase.properties"));
			props.load(in);
			String mode = props.getProperty("mkeybase.mode");
			// Only a value equal to v1, ignoring case, selects v1; a missing, empty or other value
			// selects v2.
			if (StringUtils.isNotEmpty(mode) && "v1".equalsIgnoreCase(mode)) {
				ServerConfig.serverMode = "v1";
			} else {
				ServerConfig.serverMode = "v2";
			}
			props.clear();
			props = null;

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
			in = null;
		}
		System.out.println("MKey Server Mode :" + ServerConfig.serverMode);
		if ("v2".equalsIgnoreCase(ServerConfig.serverMode)) {
			System.out.println("Start MKeyBase job...");
			// makeMinutelyTrigger(1) repeats every minute, so the monitor job fires once per
			// minute after it is added.
			Trigger pushTrigger = TriggerUtils.makeMinutelyTrigger(1);
			pushTrigger.setName("mkeybase data source trigger");
			pushTrigger.setGroup("mkeybase");
			JobRunner.addJob(new DataSourceMonitorJob(), pushTrigger);
		}
	}

	public void deleteMipBranch(String branchid) {

	}

	public void deleteMipSysuser(String uid) {

	}

	public boolean enable(int permission) {
		return false;
	}

	public void endjob() {

	}

	public void respAps(String msgId) {

	}

	public void respGps(ClientInfo paramClientInfo) {

	}

	public void startjob() {

	}

	public Document userLoginByClient(String uid) {
		return null;
	}

	public Document userLoginByWeb(String uid) {
		return null;
	}

}
