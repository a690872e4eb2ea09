/*
 * Checks that after WebappStart.start() every piece the web.xml start sets up is in place. This
 * covers plugins read from plugin.xml files with their socket dispatch classes, the ServerConfig
 * static fields and the Spring beans, a listening socket acceptor, and the two Quartz triggers.
 * The tests read only static state, apart from one connect, so they can run in any order.
 */
package com.calvolia.mip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Trigger;

import com.calvolia.mip.aps.scheduling.PollDisconnectJob;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mipcontact.MipContactPlugin;
import com.calvolia.mip.scheduling.ALTPushJob;
import com.calvolia.mip.scheduling.JobRunner;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.socket.interpreter.ContactCommandNode;
import com.calvolia.mip.util.InterfaceUtils;

/** The start from web.xml: plugin.xml files, Spring context, ServerConfig, plugins, socket server, jobs. */
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void pluginXmlFilesAreLoadedAndTheirPluginsRegistered() {
		assertNotNull(ServerConfig.getPluginById("mipcontact"));
		assertNotNull(ServerConfig.getPluginById("mipupgrade"));
		assertTrue(InterfaceUtils.getIPlugins("mipcontact") instanceof MipContactPlugin);
		// The plugin id maps to the command-node class that handles that plugin's socket commands.
		assertEquals(ContactCommandNode.class, ServerConfig.MipPluginSocketDispatch.get("mipcontact"));
		// userrole.xml
		assertTrue(ServerConfig.MipPlugiRoleCategoryList.size() > 0);
	}

	@Test
	public void serverConfigComesFromTheDatabaseAndTheBeansAreThere() {
		assertNotNull(ServerConfig.beanFacotry);
		assertNotNull(ServerConfig.socketConfig);
		// The path is relative, and SocketSessionTest builds each user's tmp folder under it.
		assertEquals("opt/mkey", ServerConfig.installdir);
		assertTrue(ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl") instanceof MipSysuserServiceImpl);
		// Every id is used as its own assertion message, so a failure names the bean that is
		// missing.
		for (String id : new String[] { "serverPushServiceImpl", "mipMapDataServiceImpl", "mipBranchServiceImpl",
				"mipUserLoginServiceImpl", "permissionServiceImpl", "emaLicenseLogServiceImpl", "mipClientAppManager",
				"communicationAbilityServiceImpl", "ussdSenderDelegator", "ldapServiceImpl" })
			assertNotNull(id, ServerConfig.beanFacotry.getBean(id));
	}

	@Test
	public void theSocketServerListensOnTheConfiguredPort() throws Exception {
		MipMainSocketServerLoader loader = (MipMainSocketServerLoader) ServerConfig.beanFacotry.getBean("mipMainSocketServerLoader");
		assertTrue(MipMainSocketServerLoader.mscAcceptor.isStarted());
		assertNotNull(loader);
		// The constructor throws if nothing is listening, so a successful connect is the check.
		Socket socket = new Socket("127.0.0.1", ServerConfig.socketConfig.getMipserverport());
		socket.close();
	}

	@Test
	public void theQuartzJobsAreScheduledAndRunning() throws Exception {
		assertTrue(JobRunner.sched.isStarted());
		// Triggers are found by name and group, and each job is named by its job class's fully
		// qualified name.
		Trigger poll = JobRunner.sched.getTrigger("PollDisconnectJob_trigger", "jobrunner_group");
		Trigger alt = JobRunner.sched.getTrigger("ALTPushJob_trigger", "jobrunner_group");
		assertNotNull(poll);
		assertNotNull(alt);
		assertEquals(PollDisconnectJob.class.getName(), poll.getJobName());
		assertEquals(ALTPushJob.class.getName(), alt.getJobName());
	}
}
