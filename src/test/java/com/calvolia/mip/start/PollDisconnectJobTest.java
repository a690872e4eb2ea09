/*
 * Runs the poll-disconnect job by hand against the started web app and checks which idle poll
 * users it drops and how it lowers the "isclient" count in the map data. Each test seeds users
 * last seen three minutes ago next to users seen now, pauses the job's scheduled trigger so only
 * the direct call runs, and resumes it in a finally block. The first test works on the static
 * MSC3HttpInteface.sessionMap. The second switches on the static cloud and memcached flags for its
 * run, seeds the cache's "activeusers" list, and restores the flags and the list's earlier value
 * afterwards.
 */
package com.calvolia.mip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.mip.aps.scheduling.PollDisconnectJob;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.scheduling.JobRunner;
import com.calvolia.mip.service.impl.MemcachedServiceImpl;
import com.calvolia.mip.service.impl.MipMapDataServiceImpl;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.web.MSC3HttpInteface;

/** The scheduled PollDisconnectJob drops the poll users idle over two minutes and lowers "isclient". */
public class PollDisconnectJobTest {

	/**
	 * Runs once before all tests so that ServerConfig.beanFacotry and JobRunner.sched exist when
	 * the tests read them.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void pollUsersIdleOverTwoMinutesAreDropped() throws Exception {
		MipMapDataServiceImpl mapData = (MipMapDataServiceImpl) ServerConfig.beanFacotry.getBean("mipMapDataServiceImpl");
		// Clearing first leaves only the two seeded users for the job to judge.
		MSC3HttpInteface.sessionMap.clear();
		Calendar idle = Calendar.getInstance();
		idle.add(Calendar.MINUTE, -3);
		MSC3HttpInteface.sessionMap.put("s4-idle-user", idle);
		MSC3HttpInteface.sessionMap.put("s4-active-user", Calendar.getInstance());
		// Trace: the count starts at 2 and one user is idle, so the job should leave "1".
		mapData.updateMipMapData("isclient", "2");

		// the scheduled runs wait while the test calls the job itself
		JobRunner.sched.pauseTrigger("PollDisconnectJob_trigger", "jobrunner_group");
		// The finally block resumes the trigger even if the job throws, so the running app keeps
		// its schedule.
		try {
			new PollDisconnectJob().execute(null);
		} finally {
			JobRunner.sched.resumeTrigger("PollDisconnectJob_trigger", "jobrunner_group");
		}

		assertFalse(MSC3HttpInteface.sessionMap.containsKey("s4-idle-user"));
		assertTrue(MSC3HttpInteface.sessionMap.containsKey("s4-active-user"));
		assertEquals("1", mapData.showMipMapDataValueByKey("isclient"));
		// The map is static and shared, so the test empties it again to leave nothing behind for
		// later tests.
		MSC3HttpInteface.sessionMap.clear();
	}

	/** The cloud edition with memcached: a user dropped once is counted once, whatever later passes find. */
	@Test
	public void aCloudPollUserIdleOverTwoMinutesIsDroppedOnce() throws Exception {
		MipMapDataServiceImpl mapData = (MipMapDataServiceImpl) ServerConfig.beanFacotry.getBean("mipMapDataServiceImpl");
		MemcachedServiceImpl cache = MSC3HttpInteface.getMemCachedService();
		// Keeps the cache's earlier list so the end of the test can put it back.
		Object active = cache.get("activeusers");
		Calendar idle = Calendar.getInstance();
		idle.add(Calendar.MINUTE, -3);
		// two polls of the user, as MSC3HttpInteface.updateLastActiveTime lists them
		cache.add("activeusers", new ArrayList<String>(Arrays.asList("s4-cloud-user", "s4-cloud-user")));
		cache.add("s4-cloud-user", idle);
		// Trace: 3 minus one drop gives the expected "2", although the user is listed twice and
		// the job runs twice.
		mapData.updateMipMapData("isclient", "3");
		// These static flags send the job down its cloud and memcached path, and the finally block
		// resets them for the other tests.
		DhServerNameUtils.isCloud = true;
		MSC3HttpInteface.isUseMemcachedb = true;
		JobRunner.sched.pauseTrigger("PollDisconnectJob_trigger", "jobrunner_group");
		try {
			new PollDisconnectJob().execute(null);
			new PollDisconnectJob().execute(null);
		} finally {
			DhServerNameUtils.isCloud = false;
			MSC3HttpInteface.isUseMemcachedb = false;
			JobRunner.sched.resumeTrigger("PollDisconnectJob_trigger", "jobrunner_group");
		}
		assertFalse(((List<?>) cache.get("activeusers")).contains("s4-cloud-user"));
		assertEquals("2", mapData.showMipMapDataValueByKey("isclient"));
		// Puts back the list that was there before, or deletes the key if there was none.
		if (active != null)
			cache.add("activeusers", active);
		else
			cache.delete("activeusers");
	}
}
