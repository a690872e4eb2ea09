/*
 * Runs two kinds of scheduled work. A java.util.Timer polls the IJob entries in jobList every 30
 * seconds, and startJob schedules the Quartz jobs registered through addJob on the static
 * Scheduler. Because startJob reads jobMap once, addJob must be called before it.
 */
package com.calvolia.mip.scheduling;

import com.calvolia.mip.scheduling.job.IJob;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class JobRunner{
	
	private static int cycle = 0;
	
	public static synchronized boolean isRunning() {
		// Returns true for eight calls, then false once while resetting, so the pattern repeats
		// every nine calls.
		if (cycle < 8) {
			cycle++;
			return true;
		} else {
			cycle = 0;
			return false;
		}
		
	}
	
	public static Scheduler sched = null;
	
	private Timer jobRunnerTiemr = new Timer();
	public static List<IJob> jobList = new ArrayList<IJob>();
	public static Map<Job,Trigger> jobMap = new HashMap<Job, Trigger>();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * The first timer run comes 30 seconds after start; the Quartz jobs are scheduled at once.
	 */
	public void start(){
		//启动定时任务
		jobRunnerTiemr.schedule(new JobTimerTask(), 30000, 30000);
		
		startJob();
	}
	
	// 手动启动jobMap中设置好了的JOB
	public static void startJob() {
		Iterator<Job> it = jobMap.keySet().iterator();
		try {
			sched = new StdSchedulerFactory().getScheduler();
			while(it.hasNext()) {
				Job job = it.next();
				try {
					// Two jobs of the same class get the same JobDetail name, so the second fails
					// to schedule and the error is only printed. The full class name keeps apart
					// classes of the same simple name (mkey's and mdp's DataSourceMonitorJob).
					JobDetail jobDetail = new JobDetail(job.getClass().getName(), "jobrunner_group", job.getClass());
					// Missing trigger names and groups are filled in, so the trigger of a MyJob
					// becomes MyJob_trigger in jobrunner_group.
					if(StringUtils.isBlank(jobMap.get(job).getName())){
						jobMap.get(job).setName(job.getClass().getSimpleName()+"_trigger");
					}
					if(StringUtils.isBlank(jobMap.get(job).getGroup())){
						jobMap.get(job).setGroup("jobrunner_group");
					}
					sched.scheduleJob(jobDetail, jobMap.get(job));
				} catch (SchedulerException e) {
					e.printStackTrace();
				}
			}
			// The scheduler starts even when some jobs failed to schedule.
			sched.start();
		} catch (SchedulerException e1) {
			e1.printStackTrace();
		}
		
		
	}
	
	// 用于给quartz手动添加多个job
	public static void addJob(Job job, Trigger trigger) {
		jobMap.put(job,trigger);
	}
	
	
	
	/**
	 * 每30秒执行一次的任务器
	 */
	public class JobTimerTask extends TimerTask{

		@Override
		public void run() {
			//执行定时任务
			Calendar thisTime = Calendar.getInstance();
			Calendar nextSecond = Calendar.getInstance();
			thisTime.set(Calendar.MILLISECOND, 0);
			nextSecond.set(Calendar.MILLISECOND, 0);
			// Each job gets a window from this run's time, cut to whole seconds, to 90 seconds
			// later. A run at 10:00:00.456 passes 10:00:00.000 and 10:01:30.000, so the windows of
			// runs 30 seconds apart overlap by 60 seconds.
			nextSecond.add(Calendar.SECOND, 90);
			for(IJob job:jobList){
				job.execute(thisTime, nextSecond);
			}
		}
		
	}
}
