/*
 * Schedules UserStatisticsJobRunner as job deviceJob1 in group massnmp with trigger deviceTrigger,
 * firing daily at 03:00:00 by the cron fields seconds, minutes and hours; errors are only printed.
 */
package com.calvolia.mip.scheduling;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 
 * 用户类统计
 * 
 */
public class UserStatisticsJob {

	public void startUserStatisticsJob() {
		// 执行定时任务
		SchedulerFactory schedFact = new StdSchedulerFactory();
		try {
			Scheduler sched = schedFact.getScheduler();
			// The scheduler is started before the job is added; the trigger's start time is now,
			// so the first firing is the next 03:00:00.
			sched.start();
			JobDetail deviceJobDetail = new JobDetail("deviceJob1", "massnmp", UserStatisticsJobRunner.class);
			// 设备每一天统计一次
			CronTrigger deviceTrigger = new CronTrigger();
			deviceTrigger.setCronExpression("00 00 03 * * ?"); // 定时策略表达式
			deviceTrigger.setStartTime(new Date());
			deviceTrigger.setName("deviceTrigger");
			sched.scheduleJob(deviceJobDetail, deviceTrigger);
		} catch (SchedulerException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
