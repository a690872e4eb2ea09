/*
 * Registers the plugin's scheduled work when it is constructed. It publishes the install directory
 * as the mkey.installdir system property and schedules AlarmNotifyJob at the minute interval from
 * MdpConfiguration. Depending on the server mode, it then either hands data-source monitoring to
 * the BS plugin or schedules its own monitoring job every minute. The remaining IPlugin methods do
 * nothing or return null, and enable accepts every command.
 */
package com.calvolia.mip.plugin.mdp;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.schedule.DataSourceMonitorJob;
import com.calvolia.mip.plugin.mdp.alarm.AlarmNotifyJob;
import com.calvolia.mip.plugin.mdp.config.MdpConfiguration;
import com.calvolia.mip.plugin.mdpx.bs.schedule.BSPushThread;
import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.scheduling.JobRunner;
import com.calvolia.mip.socket.ClientInfo;

import org.dom4j.Document;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

public class MipMdpPlugin implements IPlugin{
	public MipMdpPlugin(){
		System.setProperty("mkey.installdir", ServerConfig.installdir);

		// 报警触发器
		int alarmNotifyRepeatInterval = MdpConfiguration.getConfiguration().getAlarmNotifyRepeatInterval();
		// Both triggers share the group mdp and are told apart by name.
		Trigger trigger=TriggerUtils.makeMinutelyTrigger( alarmNotifyRepeatInterval );
		trigger.setName("mdp alarm trigger");
		trigger.setGroup("mdp");
		JobRunner.addJob( new AlarmNotifyJob(), trigger );

		// V2版使用BS插件来监控，而V1版直接采用MDP本身的监控；若采用BS插件监控就不需要启动后面部分的定时任务
		if("v2".equalsIgnoreCase(ServerConfig.serverMode)) {
			DataSourceMonitorJob.addPlugin(new BSPushThread().getClass(), "BS数据源插件");
		}else{
			System.out.println("Start mdp job...");
			trigger=TriggerUtils.makeMinutelyTrigger( 1 );
			trigger.setName("mdp data source trigger");
			trigger.setGroup("mdp");
			JobRunner.addJob( new com.calvolia.mip.plugin.mdp.schedule.DataSourceMonitorJob(), trigger );
		}
	}

	public boolean enable(int cmd) {
		return true;
	}

	@Override
	public Document userLoginByClient(String string) {
		return null;
	}

	@Override
	public Document userLoginByWeb(String string) {
		return null;
	}

	@Override
	public void deleteMipSysuser(String mipSysuserKey) {

	}

	@Override
	public void deleteMipBranch(String mipBranchKey) {

	}

	@Override
	public void respAps(String sClient) {

	}

	@Override
	public void respGps(ClientInfo clientinfo) {

	}

	@Override
	public void startjob() {
	}

	@Override
	public void endjob() {
	}
}
