package com.calvolia.mip.plugin.mdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Trigger;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.schedule.DataSourceMonitorJob;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpLogs;
import com.calvolia.mip.plugin.mdp.service.impl.MdpLogsServiceImpl;
import com.calvolia.mip.plugin.mdp.socket.MdpCommandNode;
import com.calvolia.mip.plugin.mdp.util.LogListener;
import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.plugin.mdpx.bs.schedule.BSPushThread;
import com.calvolia.mip.scheduling.JobRunner;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.util.InterfaceUtils;

/** The MDP plugin from the start: plugin.xml, its entities, its jobs, the BS push monitor, the logs. */
public class MdpPluginStartTest {

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void pluginXmlRegistersThePluginItsSocketPrefixAndItsEntities() {
		assertNotNull(ServerConfig.getPluginById("mipmdp"));
		assertTrue(ServerConfig.hasMdpPlugin);
		assertTrue(InterfaceUtils.getIPlugins("mipmdp") instanceof MipMdpPlugin);
		assertEquals(MdpCommandNode.class, ServerConfig.MipPluginSocketDispatch.get("mdp"));
		assertTrue(ServerConfig.MipPluginVoList.contains(MdpLogs.class));
		assertTrue(ServerConfig.MipPluginServletMapping.contains("/mdp.do=mdpInterface"));
	}

	@Test
	public void theAlarmJobIsScheduledAndInV2TheBsMonitorPlugsIntoTheMkeyPushMonitor() throws Exception {
		Trigger alarm = JobRunner.sched.getTrigger("mdp alarm trigger", "mdp");
		assertNotNull(alarm);
		assertTrue(alarm.getJobName().endsWith("AlarmNotifyJob"));
		assertEquals("v2", ServerConfig.serverMode);
		Field f = DataSourceMonitorJob.class.getDeclaredField("mapPlugin");
		f.setAccessible(true);
		assertTrue(((HashMap<?, ?>) f.get(null)).get(BSPushThread.class.getName()) instanceof BSPushThread);
		// v1's own monitor job is not started in v2
		assertEquals(null, JobRunner.sched.getTrigger("mdp data source trigger", "mdp"));
	}

	@Test
	public void aRequestLogIsWrittenToTheDatabaseAndHandedToTheListeners() throws Exception {
		final MdpLogs[] seen = new MdpLogs[1];
		LogListener listener = new LogListener() {
			public void execute(MdpLogs log) {
				seen[0] = log;
			}
		};
		MdpLogsUtil.addLogListener(listener);
		try {
			String url = "http://127.0.0.1/m10-" + System.nanoTime();
			MdpLogsUtil.Log("00000000000000000000000000000u01", "mipdemo", "demo", "00000000000000000000000000000e01",
					"demo", "Demo", 0, url, null, null, 12.5, 404, null, "状态码异常", 0);
			assertNotNull(seen[0]);
			MdpLogsServiceImpl service = (MdpLogsServiceImpl) ServerConfig.beanFacotry.getBean("mdpLogsServiceImpl");
			MdpLogs stored = service.getMdpLogsById(seen[0].getId());
			assertEquals(url, stored.getUrl());
			assertEquals(404, stored.getStatusCode());
			// the alarm job's query finds it among the failed logs not yet mailed
			List<MdpLogs> notSent = service.getNotSendMailLogs("00000000000000000000000000000e01", "mipdemo");
			boolean found = false;
			for (MdpLogs l : notSent)
				found |= l.getId().equals(stored.getId());
			assertTrue(found);
			// no user or no url: nothing is written
			seen[0] = null;
			MdpLogsUtil.Log("", "mipdemo", "demo", null, null, null, 0, url, null, null, 1, 200, null, null, 1);
			assertEquals(null, seen[0]);
		} finally {
			MdpLogsUtil.removeLogListener(listener);
		}
	}
}
