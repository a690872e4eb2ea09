/*
 * Seeds the static MSC3HttpInteface.sessionMap, which maps poll users to their last-activity
 * Calendar, with one stale entry and one current entry, and sets the map data "isclient" to "2".
 * It then runs PollDisconnectJob once by hand and checks that only the stale user is dropped and
 * that "isclient" falls to "1". The map is static and shared with the running webapp, so it is
 * cleared before and after.
 */
package com.calvolia.mip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.mip.aps.scheduling.PollDisconnectJob;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.scheduling.JobRunner;
import com.calvolia.mip.service.impl.MipMapDataServiceImpl;
import com.calvolia.mip.web.MSC3HttpInteface;

/** The scheduled PollDisconnectJob drops the poll users idle over two minutes and lowers "isclient". */
public class PollDisconnectJobTest {

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void pollUsersIdleOverTwoMinutesAreDropped() throws Exception {
		MipMapDataServiceImpl mapData = (MipMapDataServiceImpl) ServerConfig.beanFacotry.getBean("mipMapDataServiceImpl");
		MSC3HttpInteface.sessionMap.clear();
		Calendar idle = Calendar.getInstance();
		// Three minutes back is past the two-minute limit, while the entry stamped now stays
		// inside it.
		idle.add(Calendar.MINUTE, -3);
		MSC3HttpInteface.sessionMap.put("s4-idle-user", idle);
		MSC3HttpInteface.sessionMap.put("s4-active-user", Calendar.getInstance());
		// With two users counted and one dropped, the expected value is "1".
		mapData.updateMipMapData("isclient", "2");

		// the scheduled runs wait while the test calls the job itself
		JobRunner.sched.pauseTrigger("PollDisconnectJob_trigger", "jobrunner_group");
		try {
			// The job is passed no JobExecutionContext, so this call works only as long as execute
			// never reads it.
			new PollDisconnectJob().execute(null);
		} finally {
			JobRunner.sched.resumeTrigger("PollDisconnectJob_trigger", "jobrunner_group");
		}

		assertFalse(MSC3HttpInteface.sessionMap.containsKey("s4-idle-user"));
		assertTrue(MSC3HttpInteface.sessionMap.containsKey("s4-active-user"));
		assertEquals("1", mapData.showMipMapDataValueByKey("isclient"));
		MSC3HttpInteface.sessionMap.clear();
	}
}
