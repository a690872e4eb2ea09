/*
 * Quartz job that, on each run, loads data-source monitoring tasks from mdp-config.xml files and
 * hands each task's bound users to a plugin engine in batches. Plugins registered through
 * addPlugin each turn a parsed configuration into PushObject tasks, which are cached in the static
 * listTask and rebuilt only on some runs, as decided by the static run counter count. For every
 * cached task the job resolves the enterprise branch and bound users, optionally has the plugin
 * time one sample account, sizes batches in prepareThread and calls the plugin's startTask once
 * per batch. A plugin must be added before a reload for its tasks to be loaded.
 */
package com.calvolia.mip.mkey.schedule;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.util.AESUtils;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipUserOfApp;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.mkey.schedule.object.DataSourceMonitorAccount;
import com.calvolia.mip.mkey.schedule.object.PushObject;
import com.calvolia.mip.mkey.util.LocaleUtils;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipClientAppServiceImpl;
import com.calvolia.mip.service.impl.MipUserOfAppServiceImpl;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class DataSourceMonitorJob extends QuartzJobBean {
	/**
	 * Run counter shared by all instances; it selects reload runs, is passed to startTask and to
	 * the key lookup, and wraps from 10000 back to 0.
	 */
	public static int count = 0;
	/**
	 * Tasks built at the last reload; runs that do not reload reuse this list as it is.
	 */
	public static List<PushObject> listTask;
	private static Logger log = Logger.getLogger(DataSourceMonitorJob.class);
	/**
	 * Upper bound on batches per task when prepareThread sizes batches from a loop time.
	 */
	private static int defaultMaxThreadCount = 20;
	public static final int DEFAULT_USERLOOPTIME = 10;
	/**
	 * Set by prepareThread and only written to the log.
	 */
	int pollThreadCount = 0;

	/**
	 * Per-user time that a task's loop time is divided by; reset to 10 for each task and replaced
	 * by testTask's result when the task has a loop time.
	 */
	int userLoopTime = DEFAULT_USERLOOPTIME;
	/**
	 * Users per startTask batch; set from GlobalConfiguration each run and possibly changed by
	 * prepareThread per task, so a task without a loop time uses whatever value the previous task
	 * left.
	 */
	int defaultMaxUserPerThread = 20;
	public static volatile ConcurrentHashMap<String, Integer> monitor = new ConcurrentHashMap<String, Integer>();
	protected MipBranchServiceImpl mipBranchServiceImpl;
	/**
	 * Looked up in the static initializer, so ServerConfig.beanFacotry must already hold its beans
	 * when this class is first initialized.
	 */
	private static MipUserOfAppServiceImpl mipUserOfAppServiceImpl = (MipUserOfAppServiceImpl) ServerConfig.beanFacotry
			.getBean("mipUserOfAppServiceImpl");
	/**
	 * Registered plugin engines keyed by class name; registering the same class again replaces the
	 * earlier instance.
	 */
	private static HashMap<String, PushThread> mapPlugin = new HashMap<String, PushThread>();

	/**
	 * Instantiates objClass through its no-argument constructor and registers it; instantiation
	 * failures are only printed, and a class that is not a PushThread throws ClassCastException to
	 * the caller.
	 */
	public static void addPlugin(Class objClass, String description) {
		if (mapPlugin == null) {
			mapPlugin = new HashMap<String, PushThread>();
		}
		if (objClass != null) {
			if (StringUtils.isNotEmpty(description)) {
				log.info("Init Monitor :" + description);
			}

			try {
				mapPlugin.put(objClass.getName(),
						(PushThread) objClass.newInstance());
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Parses one configuration stream and appends every task each registered plugin derives from
	 * it to listTask; appid is null for the single shared configuration.
	 */
	private static void loadMdpDataSourceMonitorTask(InputStream configStream,
			String appid) {
		if (configStream == null) {
			return;
		}
		Document docConfig = XmlHelper.openXmlDocument(configStream);
		if (docConfig == null) {
			log.debug("配置文件不存在!");
			return;
		}
		if (mapPlugin == null || mapPlugin.size() <= 0) {
			log.debug("无任务可装载!");
			return;
		}
		List<PushObject> list = null;
		for (Map.Entry<String, PushThread> entry : mapPlugin.entrySet()) {
			list = null;
			PushThread thread = entry.getValue();
			if (entry != null && thread != null) {
				log.debug("插件数据源监控模块加载:"
						+ thread.getClass().getSimpleName());

				try {

					if (thread == null) {
						continue;
					}
					// Each plugin receives its own clone of the document, so changes one plugin
					// makes while parsing do not reach the next.
					list = thread.getPushObjectList(Document.class
							.cast(docConfig.clone()), appid);
					if (list != null && list.size() > 0) {
						if (listTask == null) {
							listTask = new ArrayList<PushObject>();
						}
						for (PushObject obj : list) {
							listTask.add((PushObject) obj.clone());
						}
						list = null;
					}

				} catch (Exception ex) {
					log.error("插件实现错误,跳过!");
					ex.printStackTrace();
					// An exception from any plugin ends loading of this configuration, so plugins
					// iterated after it add no tasks from this stream.
					return;
				}
			}
		}

	}

	@Override
	protected void executeInternal(JobExecutionContext context)
			throws JobExecutionException {
		log
				.info((new StringBuilder())
						.append(LocaleUtils.mkeybase_Resources_1).append("...")
						.toString());
		// Unless this check returns true, the run ends here before count is incremented, so no
		// task is loaded or started.
		if (!StringUtils.endsWith("", "/", 6)) {
			return;
		}
		// Resolved on first use because this instance field has no initializer.
		if (mipBranchServiceImpl == null) {
			mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry
					.getBean("mipBranchServiceImpl");
		}

		// Tasks are reloaded when debug is on, when count is 0 (first run and after each wrap), or
		// on a cloud server whenever count is a multiple of 10; e.g. on cloud, count 0, 10 and 20
		// reload while count 7 reuses the cached list.
		if (GlobalConfiguration.getConfiguration().isDebug()
				|| (!GlobalConfiguration.getConfiguration().isDebug()
						&& count == 0 || DhServerNameUtils.isCloud
						&& (count % 10) == 0)) {

			// Replacing the list discards every previously loaded task before the configurations
			// are read again.
			listTask = new ArrayList<PushObject>();
			log.info("载入数据源监控任务...");
			// On a cloud server each root branch's client apps have their own file under
			// installdir/ec/<appid>/mdp/config; otherwise one shared file under
			// installdir/mdp/config is read with no appid.
			if (DhServerNameUtils.isCloud) {

				List<MipBranch> list = null;
				try {
					list = mipBranchServiceImpl.findRootBranchs();
				} catch (DaoException e1) {
					e1.printStackTrace();
				}
				if (list != null && list.size() > 0) {
					for (MipBranch branch : list) {
						if (branch == null) {
							continue;
						}
						MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl) ServerConfig.beanFacotry
								.getBean("mipClientAppServiceImpl");

						// Only the page requested with arguments 1 and 100 is read, and it is used
						// only when its result is an ArrayList.
						HqlPage page = mipClientAppServiceImpl
								.getClientAppListPage(branch.getId(), 1, 100);
						if (page != null && page.getResult() != null
								&& page.getResult() instanceof ArrayList) {
							List<MipClientApp> listApp = (ArrayList<MipClientApp>) page
									.getResult();

							for (MipClientApp app : listApp) {
								log
										.debug((new StringBuilder())
												.append("load mdp config : ")
												.append(ServerConfig.installdir)
												.append(File.separatorChar)
												.append("ec")
												.append(File.separatorChar)
												.append(app.getAppid())
												.append(File.separatorChar)
												.append("mdp")
												.append(File.separatorChar)
												.append("config")
												.append(File.separatorChar)
												.append("mdp-config.xml")
												.toString());
								File mdpConfigFile = null;
								// With Hadoop enabled the file comes from HadoopUtils; a failure
								// leaves it null and the exists check then skips this app.
								if (HadoopUtils.isHadoop) {
									try {

										mdpConfigFile = HadoopUtils
												.getFile((new StringBuilder())
														.append(
																ServerConfig.installdir)
														.append(
																File.separatorChar)
														.append("ec")
														.append(
																File.separatorChar)
														.append(
																app.getAppid())
														.append(
																File.separatorChar)
														.append("mdp")
														.append(
																File.separatorChar)
														.append("config")
														.append(
																File.separatorChar)
														.append(
																"mdp-config.xml")
														.toString());
									} catch (IOException e) {
										e.printStackTrace();
									}
								} else {
									mdpConfigFile = new File(
											(new StringBuilder())
													.append(
															ServerConfig.installdir)
													.append(
															File.separatorChar)
													.append("ec").append(
															File.separatorChar)
													.append(app.getAppid())
													.append(
															File.separatorChar)
													.append("mdp").append(
															File.separatorChar)
													.append("config").append(
															File.separatorChar)
													.append("mdp-config.xml")
													.toString());
								}
								if (mdpConfigFile != null
										&& mdpConfigFile.exists()) {

									try {

										InputStream stream = null;
										// The key source is built from the shared
										// installdir/mdp/config path and count, not this app's
										// path; an empty result reads the file as plain XML,
										// otherwise the result is the key used to decrypt the file
										// stream.
										String str = StringUtils
												.subStringAfter(
														(new StringBuilder())
																.append(
																		ServerConfig.installdir)
																.append(
																		File.separatorChar)
																.append("mdp")
																.append(
																		File.separatorChar)
																.append(
																		"config")
																.append(
																		File.separatorChar)
																.append(
																		"mdp-config.xml")
																.toString(),
														count);

										if (StringUtils.isEmpty(str)) {
											try {
												stream = new FileInputStream(
														mdpConfigFile);
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}
										} else {
											try {
												stream = AESUtils
														.decrypt(
																new FileInputStream(
																		mdpConfigFile),
																str);
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}
										}
										// Tasks from this file carry the app's id, which later
										// limits the users fetched for them.
										loadMdpDataSourceMonitorTask(stream, app
												.getAppid());

										stream.close();
										stream = null;
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {

										e.printStackTrace();
									}
								}
								mdpConfigFile = null;
							}
						}
					}
				}

			} else {
				log
						.debug((new StringBuilder())
								.append("load mdp config : ").append(
										ServerConfig.installdir).append(
										File.separatorChar).append("mdp").append(
										File.separatorChar).append("config")
								.append(File.separatorChar).append(
										"mdp-config.xml").toString());
				File mdpConfigFile = null;
				if (HadoopUtils.isHadoop) {
					try {
						mdpConfigFile = HadoopUtils
								.getFile((new StringBuilder())
										.append(ServerConfig.installdir)
										.append(File.separatorChar).append(
												"mdp").append(File.separatorChar)
										.append("config").append(
												File.separatorChar).append(
												"mdp-config.xml").toString());
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					mdpConfigFile = new File((new StringBuilder())
							.append(ServerConfig.installdir).append(
									File.separatorChar).append("mdp").append(
									File.separatorChar).append("config").append(
									File.separatorChar).append("mdp-config.xml")
							.toString());

				}
				if (mdpConfigFile != null && mdpConfigFile.exists()) {

					try {

						InputStream stream = null;
						// Same rule as for apps: an empty result reads plain XML, otherwise it is
						// the decryption key.
						String str = StringUtils.subStringAfter((new StringBuilder())
								.append(ServerConfig.installdir).append(
										File.separatorChar).append("mdp").append(
										File.separatorChar).append("config")
								.append(File.separatorChar).append(
										"mdp-config.xml")
								.toString(), count);
						if (StringUtils.isEmpty(str)) {
							stream = new FileInputStream(mdpConfigFile);
						} else {
							stream = AESUtils.decrypt((new FileInputStream(
									mdpConfigFile)), str);
						}
						loadMdpDataSourceMonitorTask(stream, null);
						stream.close();
						stream = null;
					} catch (FileNotFoundException e) {

						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mdpConfigFile = null;
			}

			log
					.debug((new StringBuilder())
							.append(LocaleUtils.mkeybase_Resources_2).append(
									"：").append(listTask.size()).toString());

		}
		// Incremented after any reload; when it reaches 10000 it is reset to 0, so the following
		// run reloads the tasks.
		count++;
		log.info((new StringBuilder()).append("MKey ").append(
				String.format(LocaleUtils.mkeybase_Resources_3, count))
				.toString());
		if (count > 9999)
			count = 0;

		// Each run starts from the configured users-per-thread value before any task adjusts it.
		defaultMaxUserPerThread = GlobalConfiguration.getConfiguration()
				.getDataSourceMonitorMaxUserPerThread();

		// One timestamp is taken per run and shared by every batch of every task.
		Calendar cal = Calendar.getInstance();
		PushThread thread = null;
		for (PushObject push : listTask) {

			// Reset so one task's tested time does not carry into the next task.
			userLoopTime = DEFAULT_USERLOOPTIME;
			if (GlobalConfiguration.getConfiguration().isDebug()) {
				log
						.debug((new StringBuilder())
								.append(LocaleUtils.mkeybase_Resources_4)
								.append(":").append(push.getEnterpriseCode())
								.toString());
			}
			if (push.getDataSource() == null || push.getDataSource().size() <= 0) {
				continue;
			}
			thread = push.getPushThread();
			if (thread == null) {
				log.error("没有找到插件解析引擎!");
				continue;
			}

			MipBranch branch = null;
			try {
				// Tasks whose enterprise code has no branch, or whose lookup fails, are skipped.
				branch = mipBranchServiceImpl
						.findMipBranchsByEnterpriseCodeOrderByOrders(push
								.getEnterpriseCode());
				if (branch == null) {
					continue;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (DaoException e) {
				e.printStackTrace();
			}
			if (branch == null) {
				continue;
			}
			List<MipUserOfApp> list = null;
			try {
				// A task with an appid covers only users bound to that app on this server;
				// otherwise every bound user on this server.
				if (StringUtils.isNotEmpty(push.getAppid())) {
					list = mipUserOfAppServiceImpl
							.findBindMipUserOfAppByAppidByCurrentServer(push
									.getAppid(), ServerConfig.SERVER_ID);
				} else {
					list = mipUserOfAppServiceImpl
							.getAllBindMipUserOfAppByCurrentServer(ServerConfig.SERVER_ID);
				}
			} catch (DaoException e1) {
				e1.printStackTrace();
			}

			// Drops null entries and users without an app username, so only accounts with a login
			// name are batched.
			list = userFilter(list, null);
			if (list == null || list.size() <= 0) {
				continue;
			}
			int totalUsers = list.size();
			// With a loop time, the plugin tests the first user's account once and returns the
			// per-user time that prepareThread uses to size batches.
			if (push.getLoopTime() > 0) {

				MipUserOfApp userOfApp = (MipUserOfApp) list.get(0);

				DataSourceMonitorAccount account = new DataSourceMonitorAccount(
						1);
				account.setId(userOfApp.getId());
				account.setUserid(userOfApp.getUserid());
				account.setUsername(userOfApp.getAppusername());
				account.setPassword(userOfApp.getApppassword());

				account.setSysusername(userOfApp.getUsername());

				account.setEnterpriseCode(push.getEnterpriseCode());
				account.setEnterpriseId(branch.getId());

				account.setAppid(userOfApp.getAppid());

				userLoopTime = thread.testTask(account, push);
				account = null;
				userOfApp = null;

			}
			prepareThread(push, totalUsers);
			log.debug(String.format(LocaleUtils.mkeybase_Resources_5, count,
					push.getEnterpriseCode(), totalUsers,
					defaultMaxUserPerThread, pollThreadCount));

			int threadCount = 0;
			int nowThread = 1;
			int loopCount = 0;
			List<DataSourceMonitorAccount> accountList = new ArrayList<DataSourceMonitorAccount>();
			DataSourceMonitorAccount account = null;
			// Users are split in list order into batches of defaultMaxUserPerThread; a batch is
			// sent when full or at the last user, and nowThread numbers batches from 1, e.g. 50
			// users at 6 per batch give eight batches of 6 and a ninth of 2.
			for (MipUserOfApp user : list) {
				account = null;

				loopCount++;

				// A fresh list is started after each send, so a batch already handed to startTask
				// is not added to afterwards.
				if (threadCount == 0) {
					accountList = new ArrayList<DataSourceMonitorAccount>();
				}
				account = new DataSourceMonitorAccount(0);

				account.setId(user.getId());
				account.setUserid(user.getUserid());

				account.setUsername(user.getAppusername());

				account.setPassword(user.getApppassword());

				account.setEnterpriseCode(push.getEnterpriseCode());

				account.setEnterpriseId(branch.getId());

				account.setAppid(user.getAppid());

				account.setSysusername(user.getUsername());

				accountList.add(account);
				threadCount++;

				if (threadCount >= defaultMaxUserPerThread
						|| loopCount >= list.size()) {
					thread.startTask(accountList, push, cal, count, nowThread);

					nowThread++;

					threadCount = 0;

				}
			}

		}
		log.debug(String.format(LocaleUtils.mkeybase_Resources_6, (count)));

	}

	/**
	 * With a loop time, users per batch is loopTime divided by the tested per-user time, kept
	 * between 1 and totalUsers, and the batch count is capped at defaultMaxThreadCount by
	 * enlarging batches; e.g. loopTime 60 and userLoopTime 10 give 6 per batch, 50 users need
	 * ceil(50/6)=9 batches, while 200 users would need 34, so the count becomes 20 and batches
	 * grow to ceil(200/20)=10.
	 */
	private void prepareThread(PushObject push, int totalUsers) {
		if (push.getLoopTime() > 0) {
			defaultMaxUserPerThread = push.getLoopTime() / userLoopTime;
			if (defaultMaxUserPerThread < 1) {
				defaultMaxUserPerThread = 1;
			} else if (defaultMaxUserPerThread > totalUsers) {
				defaultMaxUserPerThread = totalUsers;

			}

			pollThreadCount = (int) Math.ceil(((double) totalUsers)
					/ defaultMaxUserPerThread);

			if (pollThreadCount > defaultMaxThreadCount) {

				pollThreadCount = defaultMaxThreadCount;
				defaultMaxUserPerThread = (int) Math.ceil(((double) totalUsers)
						/ pollThreadCount);

			}

		} else {
			// Without a loop time the current batch size is kept and only the batch count is
			// computed.
			pollThreadCount = (int) Math.ceil(((double) totalUsers)
					/ defaultMaxUserPerThread);

		}
	}

	/**
	 * Returns a new list, never null, holding the non-null entries of oldList that have an app
	 * username; the incoming newList is not read.
	 */
	private static List<MipUserOfApp> userFilter(List<MipUserOfApp> oldList,
			List<MipUserOfApp> newList) {

		newList = new ArrayList<MipUserOfApp>();
		if (oldList != null && oldList.size() > 0) {
			for (MipUserOfApp app : oldList) {
				if (app == null
						|| StringUtils.isEmpty(app.getAppusername())) {
					continue;
				}

				newList.add(app);
			}
		}

		if (GlobalConfiguration.getConfiguration().isDebug()) {
			log.debug("此次共加载" + newList.size() + "个用户!");
		}
		return newList;
	}

}
