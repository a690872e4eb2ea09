/*
 * Checks the MKey base plugin on the started program: it is registered, it sets the server mode to
 * v2 and it schedules a Quartz trigger for DataSourceMonitorJob. One test fires that job and waits
 * on a job listener while a log4j appender collects its messages, to show that the run ends after
 * its first log line without loading tasks or counting. The other tests reach the job's private
 * loader and batching methods by reflection, and call DataSourceMonitorTask directly for loop
 * expressions and password decryption. listTask is static and shared, so every test that sets it
 * puts it back to null.
 */
package com.calvolia.mip.mkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.Trigger;

import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.schedule.DataSourceMonitorJob;
import com.calvolia.mip.mkey.schedule.DataSourceMonitorTask;
import com.calvolia.mip.mkey.schedule.object.PushObject;
import com.calvolia.mip.plugin.mdpx.bs.schedule.BSPushThread;
import com.calvolia.mip.scheduling.JobRunner;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.util.InterfaceUtils;

/**
 * The MKey base plugin started from its plugin.xml, and the data source push monitor job it
 * schedules. The job stops at the licence check; its work behind the check is tried from there.
 */
public class MKeyBasePluginTest {

	@BeforeClass
	public static void start() throws Exception {
		// Starts the program, which loads the plugins and the scheduler that the first test
		// inspects.
		WebappStart.start();
	}

	@Test
	public void thePluginSetsTheModeAndSchedulesTheMonitorWhichStopsAtTheLicenceCheck() throws Exception {
		assertNotNull(ServerConfig.getPluginById("mkeybase"));
		assertTrue(InterfaceUtils.getIPlugins("mkeybase") instanceof MipMKeyBasePlugin);
		assertEquals("v2", ServerConfig.serverMode);
		// The trigger is looked up by the name and group the plugin registers it under; a null
		// here means the monitor was never scheduled.
		Trigger trigger = JobRunner.sched.getTrigger("mkeybase data source trigger", "mkeybase");
		assertNotNull(trigger);
		assertEquals(DataSourceMonitorJob.class,
				JobRunner.sched.getJobDetail(trigger.getJobName(), trigger.getJobGroup()).getJobClass());

		// run it now and wait for its end
		final CountDownLatch done = new CountDownLatch(1);
		// Collects rendered messages in the order they are logged. The appender is attached to the
		// job class's logger only for this run and is removed in the finally block, so later tests
		// log nothing into it.
		final List<String> logged = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				logged.add(e.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger(DataSourceMonitorJob.class).addAppender(appender);
		// This global listener counts the latch down when any DataSourceMonitorJob run ends,
		// whether or not it threw; runs of other jobs are ignored. The name k1 returned here is
		// the key removeGlobalJobListener uses below.
		JobListener listener = new JobListener() {
			public String getName() {
				return "k1";
			}
			public void jobToBeExecuted(JobExecutionContext c) {
			}
			public void jobExecutionVetoed(JobExecutionContext c) {
			}
			public void jobWasExecuted(JobExecutionContext c, JobExecutionException e) {
				if (c.getJobDetail().getJobClass() == DataSourceMonitorJob.class)
					done.countDown();
			}
		};
		JobRunner.sched.addGlobalJobListener(listener);
		try {
			// triggerJob fires the job on a scheduler thread, so the test waits up to 20 seconds
			// on the latch; a false result from await means the run did not end in time.
			JobRunner.sched.triggerJob(trigger.getJobName(), trigger.getJobGroup());
			assertTrue(done.await(20, TimeUnit.SECONDS));
		} finally {
			JobRunner.sched.removeGlobalJobListener("k1");
			Logger.getLogger(DataSourceMonitorJob.class).removeAppender(appender);
		}
		// it announced itself and was refused: no task was loaded and the run was not counted
		assertEquals("Data source monitor job running...", logged.get(0));
		// Exactly one message means the job logged nothing after announcing itself.
		assertEquals(1, logged.size());
		// A null list and a zero count show that nothing after the check ran.
		assertNull(DataSourceMonitorJob.listTask);
		assertEquals(0, DataSourceMonitorJob.count);
	}

	/**
	 * The first push has a numeric loop time and three requests, one of them without a url. The
	 * second has a loop time that is not a number and no requests. Between them they cover every
	 * case the assertions below check.
	 */
	private static final String CONFIG = "<mdp:config xmlns:mdp='http://www.calvolia.com/mdp'>"
			+ "<mdp:push enterpriseCode='demo' loopTime='60' appid='mipdemo'>"
			+ "<mdp:request id='r1' name='todo' loopExpression='0 0/20 * * ? *|1-5'><mdp:url>http://127.0.0.1/todo</mdp:url></mdp:request>"
			+ "<mdp:request id='r2' name='mail' dependRequest='r1'><mdp:url>http://127.0.0.1/mail</mdp:url><mdp:method>post</mdp:method></mdp:request>"
			+ "<mdp:request id='r3' name='no url'/></mdp:push>"
			+ "<mdp:push enterpriseCode='other' loopTime='soon'/>"
			+ "</mdp:config>";

	@SuppressWarnings("unchecked")
	@Test
	public void behindTheCheckMdpConfigBecomesOneTaskPerPushForTheRegisteredPushThreads() throws Exception {
		// what 009's MipMdpPlugin does in v2
		DataSourceMonitorJob.addPlugin(BSPushThread.class, "BS");
		// The loader is private and static, so it is called by reflection with a null target and a
		// null second argument. The addPlugin call above registers BSPushThread under the name BS,
		// and that is the thread type the loaded push gets.
		Method load = DataSourceMonitorJob.class.getDeclaredMethod("loadMdpDataSourceMonitorTask", InputStream.class, String.class);
		load.setAccessible(true);
		// The list starts empty rather than null, and the loaded tasks are read from it. The
		// finally block restores null, the state the first test asserts.
		DataSourceMonitorJob.listTask = new ArrayList<PushObject>();
		try {
			load.invoke(null, new ByteArrayInputStream(CONFIG.getBytes("utf-8")), null);
			List<PushObject> tasks = DataSourceMonitorJob.listTask;
			// The two tasks come back in document order, demo first.
			assertEquals(2, tasks.size());
			assertEquals("demo", tasks.get(0).getEnterpriseCode());
			assertEquals(60, tasks.get(0).getLoopTime());
			assertEquals("mipdemo", tasks.get(0).getAppid());
			// the request without a url is left out
			assertEquals(2, tasks.get(0).getDataSource().size());
			assertEquals("0 0/20 * * ? *|1-5", tasks.get(0).getDataSource().get(0).getLoopExpression());
			assertTrue(tasks.get(0).getPushThread() instanceof BSPushThread);
			// a loop time that is no number counts as none; a push without requests has no source
			assertEquals(PushObject.DEFAULT_LOOPTIME, tasks.get(1).getLoopTime());
			assertEquals(0, tasks.get(1).getDataSource().size());

			// a config that is no XML loads nothing
			DataSourceMonitorJob.listTask = new ArrayList<PushObject>();
			// Input that is cut off mid-tag does not parse, and the list is left empty.
			load.invoke(null, new ByteArrayInputStream("<mdp:config".getBytes("utf-8")), null);
			assertEquals(0, DataSourceMonitorJob.listTask.size());
		} finally {
			DataSourceMonitorJob.listTask = null;
		}
	}

	@Test
	public void behindTheCheckUsersAreBatchedByLoopTimeWithAtMostTwentyThreads() throws Exception {
		// prepareThread stores its results in the private fields defaultMaxUserPerThread and
		// pollThreadCount, which the field helper reads back after each call.
		DataSourceMonitorJob job = new DataSourceMonitorJob();
		Method prepare = DataSourceMonitorJob.class.getDeclaredMethod("prepareThread", PushObject.class, int.class);
		prepare.setAccessible(true);
		// An empty anonymous subclass is used to get an instance of PushObject.
		PushObject push = new PushObject() {
		};
		push.setLoopTime(60);
		// userLoopTime 10 (the default): 60 / 10 = 6 users a thread
		prepare.invoke(job, push, 45);
		assertEquals(6, field(job, "defaultMaxUserPerThread"));
		// 45 users at 6 per thread need 45 / 6 = 7.5 threads, rounded up to 8.
		assertEquals(8, field(job, "pollThreadCount"));
		// 200 users would need 34 threads: capped at 20 threads of 10 users
		prepare.invoke(job, push, 200);
		assertEquals(10, field(job, "defaultMaxUserPerThread"));
		assertEquals(20, field(job, "pollThreadCount"));
		// without a loop time the configured batch size stands
		push.setLoopTime(PushObject.DEFAULT_LOOPTIME);
		// The batch size is set by hand because, with no loop time, prepareThread keeps whatever
		// value the field already holds.
		setField(job, "defaultMaxUserPerThread", 20);
		prepare.invoke(job, push, 45);
		assertEquals(20, field(job, "defaultMaxUserPerThread"));
		// 45 users at 20 per thread need 2.25 threads, rounded up to 3.
		assertEquals(3, field(job, "pollThreadCount"));
	}

	@Test
	public void theLoopExpressionOfASourceDecidesWhenItIsPolled() {
		// An expression is a cron text, optionally followed by "|" and a day-of-week list in which
		// 1-5 covers Monday to Friday and 7 is Sunday. The reference time is 10:40 on a Monday.
		DataSourceMonitorTask task = new DataSourceMonitorTask();
		Calendar monday1040 = Calendar.getInstance();
		monday1040.set(2024, Calendar.JUNE, 3, 10, 40, 0);
		Calendar sunday1040 = (Calendar) monday1040.clone();
		// Moving the day of month to 9 gives the Sunday of the same week at the same time.
		sunday1040.set(Calendar.DAY_OF_MONTH, 9);
		assertTrue(task.checkWebLoopExpression("0 0/20 * * ? *|1-5", monday1040));
		assertFalse(task.checkWebLoopExpression("0 0/20 * * ? *|1-5", sunday1040));
		assertTrue(task.checkWebLoopExpression("0 0/20 * * ? *|7", sunday1040));
		// Minute 40 matches 0/20 (0, 20, 40) but not 0/15 (0, 15, 30, 45). Hour 10 is in the list
		// 9,10,16 but not in 1,16, and an empty expression matches nothing.
		assertFalse(task.checkWebLoopExpression("0 0/15 * * ? *", monday1040));
		assertTrue(task.checkWebLoopExpression("0 40 9,10,16 * * ?", monday1040));
		assertFalse(task.checkWebLoopExpression("0 40 1,16 * * ?", monday1040));
		assertFalse(task.checkWebLoopExpression("", monday1040));
	}

	@Test
	public void anAccountPasswordIsDecryptedWithTheEnterpriseKey() throws Exception {
		String enterpriseId = "00000000000000000000000000000e01";
		// The AES key is the first 16 characters of the enterprise id. DescriptPassword must take
		// the same slice of the id it is given to get the text back.
		String cipher = Base64Helper.base64Encode(AESCrypto.encrypt(enterpriseId.substring(0, 16).getBytes(), "secret1".getBytes("utf-8")));
		DataSourceMonitorTask task = new DataSourceMonitorTask();
		assertEquals("secret1", task.DescriptPassword(cipher, enterpriseId));
		// another enterprise's key does not give the password
		assertFalse("secret1".equals(task.DescriptPassword(cipher, "11111111111111111111111111111e02")));
		// text that is no cipher block, or no enterprise, leaves the stored text as it was
		assertEquals("abc=", task.DescriptPassword("abc=", enterpriseId));
		assertEquals(cipher, task.DescriptPassword(cipher, ""));
	}

	/**
	 * Reflection helpers for DataSourceMonitorJob's private int fields; they look names up on that
	 * class only, so they cannot read fields of other classes.
	 */
	private static int field(Object o, String name) throws Exception {
		Field f = DataSourceMonitorJob.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	private static void setField(Object o, String name, int value) throws Exception {
		Field f = DataSourceMonitorJob.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(o, value);
	}
}
