/*
 * Starts the program and one local DhmiServer shared by all the DHMI tests, and points the
 * plugin's default DHMI configuration at that server's port. The configuration is changed in
 * memory, not in the file, so the file's values are kept in public fields for the tests to check.
 */
package com.calvolia.mip.plugin.mdpdhmi;

import com.calvolia.dhmi.DhmiServer;
import com.calvolia.mip.plugin.mdpdhmi.config.DHMIConfiguration;
import com.calvolia.mip.plugin.mdpdhmi.config.DhmiConfig;
import com.calvolia.mip.start.WebappStart;

/**
 * The program started (WebappStart) and the DHMI stand-in on a free port of this machine. The shipped
 * <dhmi-config> entry names the stand-in's usual port 81, and the workflow address is the code's fixed
 * http://localhost:81/dhmi; the configuration loaded from mdp-config.xml is pointed at the free port instead.
 */
public final class DhmiTestServer {

	/**
	 * Null until the first start(). The synchronized null check makes every later call, from any
	 * test class, return this same server.
	 */
	private static DhmiServer server;
	/** the shipped entry as read from mdp-config.xml, before it is pointed at the test's port */
	public static String shippedSource, shippedWorkflow, shippedLocalSource, shippedId;

	public static synchronized DhmiServer start() throws Exception {
		if (server != null)
			return server;
		WebappStart.start();
		// Port 0 lets the system pick a free port, which getPort() reads back below.
		server = new DhmiServer(0);
		DHMIConfiguration config = new DhmiConfig(null).getDefaultConfiguration("");
		// Read before the setters below change the configuration in place, and only on the first
		// call, so these fields always hold the file's values.
		shippedId = config.getId();
		shippedSource = config.getAppServerURL();
		shippedWorkflow = config.getWorkflowServerURL();
		// The local source URL is recorded but left pointing where the file says.
		shippedLocalSource = config.getMdpServerURL();
		config.setAppServerURL("http://127.0.0.1:" + server.getPort() + "/dhmi");
		config.setWorkflowServerURL("http://127.0.0.1:" + server.getPort() + "/dhmi");
		return server;
	}
}
