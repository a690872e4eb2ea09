/*
 * Schedules RemoveCertOfSSLRunner on a Quartz scheduler to run once a day; setup errors are only
 * printed.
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
 * 删除SSL证书定时任务
 */
public class RemoveCertOfSSLJob{
	
	public void startRemoveCertJob(){
		//执行定时任务
		SchedulerFactory schedFact = new StdSchedulerFactory();		
		try {
			Scheduler sched = schedFact.getScheduler();
			sched.start();
			// 定义一个Job，指定任务类型和任务描述等信息
			JobDetail jobdetail = new JobDetail("removesslcert","ssl",RemoveCertOfSSLRunner.class);
			//每天执行一次
			CronTrigger devicetrigger = new CronTrigger();
			// The fields are seconds, minutes, hours, day of month, month and day of week, so 00
			// 00 03 * * ? fires at 03:00:00 every day.
			devicetrigger.setCronExpression("00 00 03 * * ?");
			devicetrigger.setStartTime(new Date());
			devicetrigger.setName("devicetrigger");
			sched.scheduleJob(jobdetail, devicetrigger);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (SchedulerException e) {
			e.printStackTrace();
		}	
					
	}
}
