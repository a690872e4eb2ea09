/*
 * Runs the server's whole start-up in init and its shut-down in destroy, and the order is fixed.
 * The Spring context is stored before any bean is fetched, serverConfig is built before the plugin
 * and init-class lists are walked, and the gateways and socket server come up before the jobs are
 * scheduled. A failing plugin or init class is logged and start-up goes on. Any other runtime
 * failure leaves init and stops the servlet. On shut-down, destroy stops the Quartz scheduler
 * before ending the server.
 */
package com.calvolia.mip.web;

import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.mip.aps.scheduling.PollDisconnectJob;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.scheduling.ALTPushJob;
import com.calvolia.mip.scheduling.JobRunner;
import com.calvolia.mip.scheduling.RemoveCertOfSSLJob;
import com.calvolia.mip.scheduling.UserStatisticsJob;
import com.calvolia.mip.service.impl.CommunicationAbilityServiceImpl;
import com.calvolia.mip.ui.MipWebMoreUi;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.InterfaceUtils;
import com.calvolia.mip.wireless.filter.CommunicationFilter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Start of the server, loaded on start-up after Spring's ContextLoaderListener (which itself runs
 * after ServiceContextPluginLoadListener has read the plugin.xml files). It hands the Spring
 * context to ServerConfig.beanFacotry, builds ServerConfig (the settings of the database), makes
 * each plugin's IPlugin and registers it under its category id, runs the plugins' init classes,
 * starts the socket server, and starts JobRunner with the Quartz jobs PollDisconnectJob and
 * ALTPushJob (and the certificate and user statistics jobs where they are on). ServerConfig and the socket server are lazy beans, so nothing that looks beans up
 * through ServerConfig.beanFacotry runs before it is set here.
 */
public class InitiaServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private Logger log = Logger.getLogger(InitiaServlet.class);

	/**
	 * The scheduled jobs of the server and their timers: every minute each.
	 */
	private JobRunner jobRunner = new JobRunner();

	@Override
	public void init() throws ServletException {
		// getRequiredWebApplicationContext throws IllegalStateException when no root context was
		// loaded, so the servlet fails at once rather than running without Spring.
		ServerConfig.beanFacotry = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
		// the web application's folder, under which the code reads schema/ and writes tmp/
		ServerConfig.WWWROOT = getServletContext().getRealPath("/");

		// ServerConfig reads mip_config, the enterprise configs and the user count when it is built
		ServerConfig.beanFacotry.getBean("serverConfig");

		// One IPlugin per plugin that names one, under its category id. A plugin whose class
		// cannot be made is logged and left out; the others are still registered.
		for (MipCategory cat : ServerConfig.MipPluginCategoryList) {
			// isEmpty covers both a null and an empty class name, so plugins that name no IPlugin
			// are skipped without an error.
			if (StringUtils.isEmpty(cat.getIplugin()))
				continue;
			try {
				// newInstance needs a public no-argument constructor. Throwable rather than
				// Exception is caught, so even an Error while loading or linking the class leaves
				// the other plugins registering.
				IPlugin iplugin = (IPlugin) Class.forName(cat.getIplugin()).newInstance();
				InterfaceUtils.setIPlugins(cat.getId(), iplugin);
			} catch (Throwable e) {
				log.error("Mip System Plugin " + cat.getCategoryname() + ": " + cat.getIplugin() + " not started.", e);
			}
		}
		// The init classes do their work in their constructors.
		for (String initClassName : ServerConfig.initClass) {
			try {
				// The instance is discarded; only its constructor's side effects matter, and a
				// failure is logged without stopping the remaining classes.
				Class.forName(initClassName).newInstance();
			} catch (Throwable e) {
				log.error("Init class " + initClassName + " not run.", e);
			}
		}

		// The filter that keeps the SMS/MMS stores up to date, then the gateways of the saved
		// configuration (CommunicationAbilityServiceImpl's start hooks) and the APNs connection.
		CommunicationAbilityServiceImpl.addFilter(new CommunicationFilter());
		// Each hook is called in turn, after the filter is added, so messages from gateways
		// started here pass through that filter.
		CommunicationAbilityServiceImpl.initStartSmsServer();
		CommunicationAbilityServiceImpl.initStartMmsServer();
		CommunicationAbilityServiceImpl.initStartWapServer();
		CommunicationAbilityServiceImpl.initStartApnsServer();

		// The socket server listens as soon as it is built.
		ServerConfig.beanFacotry.getBean("mipMainSocketServerLoader");
		// Runs only after the loader bean has been fetched above.
		ServerConfig.startServer();

		// makeMinutelyTrigger(1) fires every minute, repeating without end. Each trigger gets its
		// own name because Quartz identifies a trigger by name and group, and both share
		// jobrunner_group.
		Trigger pollTrigger = TriggerUtils.makeMinutelyTrigger(1);
		pollTrigger.setName("PollDisconnectJob_trigger");
		pollTrigger.setGroup("jobrunner_group");
		JobRunner.addJob(new PollDisconnectJob(), pollTrigger);
		Trigger altTrigger = TriggerUtils.makeMinutelyTrigger(1);
		altTrigger.setName("ALTPushJob_trigger");
		altTrigger.setGroup("jobrunner_group");
		JobRunner.addJob(new ALTPushJob(), altTrigger);
		// Both jobs are registered through the static addJob before this instance is started.
		jobRunner.start();
		// Removing expired SSL certificates needs the SSL plugin's interface.
		if (InterfaceUtils.getMipSSLInterface() != null)
			new RemoveCertOfSSLJob().startRemoveCertJob();
		// the daily user statistics, when user_statistics.properties turns them on
		if (Constants.userstatistics)
			new UserStatisticsJob().startUserStatisticsJob();

		log.info(MipWebMoreUi.mipadd_InitiaServlet_1);
	}

	@Override
	public void destroy() {
		try {
			// The null check lets destroy run even when no scheduler exists.
			if (JobRunner.sched != null)
				JobRunner.sched.shutdown();
		} catch (SchedulerException e) {
			// A failed scheduler shutdown is only logged, so endServer and the servlet's own
			// destroy still run.
			log.warn("", e);
		}
		ServerConfig.endServer();
		super.destroy();
	}
}
