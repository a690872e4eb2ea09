/*
 * Quartz job that reads mdp:push entries from mdp-config.xml files into a static task list. For
 * each push it then looks up the enterprise branch and its bound users, and starts
 * DataSourceMonitorTask threads over batches of those users. The task list is rebuilt only on runs
 * chosen by the static run counter, debug mode and cloud mode; later runs reuse it. When a push
 * sets loopTime, one user is first run synchronously to measure the time per user, and
 * prepareThread uses that figure to size the batches through shared instance fields.
 */
package com.calvolia.mip.plugin.mdp.schedule;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipUserOfApp;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.mkey.schedule.object.DataSourceMonitorAccount;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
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
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * @Description: MappingDataProcess
 * 
 */
public class DataSourceMonitorJob extends QuartzJobBean {
	/**
	 * Counts runs across all instances and wraps to 0 after passing 9999; a value of 0, or in
	 * cloud mode a multiple of 10, triggers a reload of listTask.
	 */
	public static int count = 0;
	/**
	 * Replaced on each reload and read by every run until the next one;
	 * loadMdpDataSourceMonitorTask appends to it, so it must be assigned before that call.
	 */
	public static List<MdpPush> listTask;
	private static Logger log = Logger.getLogger(DataSourceMonitorJob.class);
	/**
	 * Cap on threads per push when loopTime is set; prepareThread raises the users per thread to
	 * stay within it.
	 */
	private static int defaultMaxThreadCount = 20;

	/**
	 * Thread count computed by prepareThread for the current push and reported in its log line.
	 */
	int pollThreadCount = 0;
	/**
	 * Seconds per user taken from getPerUserLoopTime for pushes with loopTime > 0; the last
	 * measured value is kept across pushes and runs.
	 */
	int loopTimePerUser = 10;
	/**
	 * Users per thread: reset from GlobalConfiguration each run, recomputed by prepareThread for
	 * pushes with loopTime, and read by the batching loop.
	 */
	int defaultMaxUserPerThread = 20;

	// 数据源访问映射表
	public static volatile ConcurrentHashMap<String, Integer> monitor = new ConcurrentHashMap<String, Integer>();

	/**
	 * Fetched from the bean factory on the first run that finds it null.
	 */
	protected MipBranchServiceImpl mipBranchServiceImpl;

	/**
	 * Looked up during class initialisation, so ServerConfig.beanFacotry must already be set up
	 * when the class loads.
	 */
	private static MipUserOfAppServiceImpl mipUserOfAppServiceImpl = (MipUserOfAppServiceImpl) ServerConfig.beanFacotry
			.getBean("mipUserOfAppServiceImpl");

	/**
	 * 加载之前配置的数据源监控任务
	 * 
	 * @param configStream
	 *            配置文件输入流
	 * @param appid
	 *            应用id，为空时不按应用过滤
	 */
	@SuppressWarnings("unchecked")
	private static void loadMdpDataSourceMonitorTask(InputStream configStream, String appid) {
		// When no document is returned, nothing is added to listTask.
		Document docTc = XmlHelper.openXmlDocument(configStream);

		if (docTc != null) {
			List<Node> listPush = docTc.selectNodes("//mdp:push");
			for (Node nodePush : listPush) {
				Element elemPush = (Element) nodePush;
				if (elemPush != null) {
					String enterpriseCode = elemPush.attributeValue("enterpriseCode");
					String loopTime = elemPush.attributeValue("loopTime");

					String attAppid = elemPush.attributeValue("appid");
					// The appid filter applies only when both the caller's appid and the element's
					// attribute are non-empty, so a push without an appid attribute is accepted
					// for every app; non-cloud mode passes null and keeps every push.
					if (StringUtils.isEmpty(appid)||StringUtils.isEmpty(attAppid)) {
						
					} else {
						// With both values non-empty, this skips each push whose appid differs
						// from the caller's.
						if (!(StringUtils.isNotEmpty(attAppid) && StringUtils.isNotEmpty(appid) && appid.equals(attAppid))) {
							continue;
						}
					}
					MdpPush push = new MdpPush();
					push.setAppid(attAppid);
					push.setEnterpriseCode(enterpriseCode);
					try {
						// A missing or non-numeric loopTime becomes -1, which later skips the
						// per-user timing and keeps the configured users per thread.
						push.setLoopTime(Integer.parseInt(loopTime));
					} catch (Exception e1) {
						push.setLoopTime(-1);
					}
					List<Node> list = elemPush.selectNodes("mdp:request");

					List<Web> listWeb = new ArrayList<Web>();
					for (Node node : list) {
						Element elem = (Element) node;
						Web web = new Web();
						web.setId(elem.attributeValue("id"));
						web.setSysid(elem.attributeValue("sysid"));
						web.setName(elem.attributeValue("name"));
						web.setAppid(attAppid);
						// Requests without an mdp:url child are dropped; params, method and
						// encoding default to empty strings.
						if (node.selectSingleNode("mdp:url") != null) {
							String url = node.selectSingleNode("mdp:url").getText();
							web.setUrl(url);
							web.setParams(node.selectSingleNode("mdp:params") != null ? node
									.selectSingleNode("mdp:params").getText() : "");
							web.setMethod(node.selectSingleNode("mdp:method") != null ? node
									.selectSingleNode("mdp:method").getText() : "");
							web.setEncoding(node.selectSingleNode("mdp:encoding") != null ? node
									.selectSingleNode("mdp:encoding").getText() : "");
							web.setLoopExpression(elem.attributeValue("loopExpression"));
							// 查询是否存在依赖
							String ref = elem.attributeValue("dependRequest");
							if (StringUtils.isEmpty(ref)) {
								ref = elem.attributeValue("denpendentRequest");
							}
							if (StringUtils.isNotEmpty(ref)) {
								// The dependency is searched by id across the whole document, so
								// it may belong to another push; only one level is resolved, and
								// the child gets no loopExpression.
								Element elemDenpendent = (Element) docTc
										.selectSingleNode("//mdp:request[@id='" + ref + "']");
								if (elemDenpendent != null) {
									Web webChild = new Web();
									webChild.setId(elemDenpendent.attributeValue("id"));
									webChild.setSysid(elemDenpendent.attributeValue("sysid"));
									webChild.setName(elemDenpendent.attributeValue("name"));

									webChild.setUrl(elemDenpendent.selectSingleNode("mdp:url") != null ? elemDenpendent
											.selectSingleNode("mdp:url").getText()
											: "");
									webChild.setParams(elemDenpendent.selectSingleNode("mdp:params") != null ? elemDenpendent
											.selectSingleNode("mdp:params").getText()
											: "");
									webChild.setMethod(elemDenpendent.selectSingleNode("mdp:method") != null ? elemDenpendent
											.selectSingleNode("mdp:method").getText()
											: "");
									webChild.setEncoding(elemDenpendent.selectSingleNode("mdp:encoding") != null ? elemDenpendent
											.selectSingleNode("mdp:encoding").getText()
											: "");
									webChild.setAppid(attAppid);
									web.setDenpendentRequest(webChild);
								}
							}
							listWeb.add(web);
						}
					}
					// With no usable requests the push keeps the empty list from its constructor,
					// so getListWeb stays non-null and the run loop skips the push.
					if (listWeb.size() > 0)
						push.setListWeb(listWeb);
					listTask.add(push);
				}
			}
		}
	}

	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		log.info(LocaleUtils.mdp_Resources_47 + "...");

		if (!(StringUtils.endsWith("", "/", 6)))
			return;

		if (mipBranchServiceImpl == null)
			mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry
					.getBean("mipBranchServiceImpl");

		// Reloads when debug is on, on a run with count 0 (including the run after the wrap past
		// 9999), or in cloud mode every tenth run; in cloud non-debug mode, runs with count 0, 10
		// and 20 reload.
		if (GlobalConfiguration.getConfiguration().isDebug()
				|| (!GlobalConfiguration.getConfiguration().isDebug() && count == 0)
				|| (DhServerNameUtils.isCloud && (count % 10 == 0))) {
			// load
			listTask = new ArrayList<MdpPush>();
			log.info("载入数据源监控任务...");

			// Cloud mode reads one config per client app of each root branch, at
			// installdir/ec/<appid>/mdp/config/mdp-config.xml, filtered by that appid; only the
			// first page of 100 apps per branch is read.
			if (DhServerNameUtils.isCloud) {
				List<MipBranch> list = null;
				try {
					list = mipBranchServiceImpl.findRootBranchs();
				} catch (DaoException e1) {
					e1.printStackTrace();
				}
				if (list != null && list.size() > 0) {
					for (MipBranch branch : list) {
						if (branch == null)
							continue;
						MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl) ServerConfig.beanFacotry
								.getBean("mipClientAppServiceImpl");
						HqlPage page = mipClientAppServiceImpl.getClientAppListPage(branch.getId(),
								1, 100);
						if (page != null && page.getResult() != null
								&& page.getResult() instanceof ArrayList) {
							List<MipClientApp> listApp = (List<MipClientApp>) page.getResult();
							for (MipClientApp app : listApp) {
								log.debug("load mdp config : " + ServerConfig.installdir
										+ File.separatorChar + "ec" + File.separatorChar
										+ app.getAppid() + File.separatorChar + "mdp"
										+ File.separatorChar + "config" + File.separatorChar
										+ "mdp-config.xml");

								File mdpConfigFile = null;
								// If HadoopUtils.getFile fails, the file stays null and that app
								// is skipped.
								if (HadoopUtils.isHadoop) {
									try {
										mdpConfigFile = HadoopUtils.getFile(ServerConfig.installdir
												+ File.separatorChar
												+ "ec"
												+ File.separatorChar
												+ app.getAppid()
												+ File.separatorChar
												+ "mdp"
												+ File.separatorChar
												+ "config"
												+ File.separatorChar
												+ "mdp-config.xml");
									} catch (IOException e) {
										e.printStackTrace();
									}
								} else
									mdpConfigFile = new File(ServerConfig.installdir
											+ File.separatorChar + "ec" + File.separatorChar
											+ app.getAppid() + File.separatorChar + "mdp"
											+ File.separatorChar + "config" + File.separatorChar
											+ "mdp-config.xml");

								if (mdpConfigFile != null && mdpConfigFile.exists()) {
									try {
										InputStream stream = new FileInputStream(mdpConfigFile);
										loadMdpDataSourceMonitorTask(stream, app.getAppid());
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
				// Non-cloud mode reads a single installdir/mdp/config/mdp-config.xml with no appid
				// filter.
				log.debug("load mdp config : " + ServerConfig.installdir + File.separatorChar
						+ "mdp" + File.separatorChar + "config" + File.separatorChar
						+ "mdp-config.xml");

				File mdpConfigFile = new File(ServerConfig.installdir + File.separatorChar + "mdp"
						+ File.separatorChar + "config" + File.separatorChar + "mdp-config.xml");
				if (mdpConfigFile.exists()) {
					try {
						InputStream stream = new FileInputStream(mdpConfigFile);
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
			log.debug(LocaleUtils.mdp_Resources_46 + "：" + listTask.size());
		}

		// Incremented after the reload check, so the first run sees 0; reaching 10000 resets it to
		// 0, which forces a reload on the next run.
		count++;
		log.info(String.format(LocaleUtils.mdp_Resources_49, count));
		if (count > 9999)
			count = 0;

		// Reset on each run because prepareThread overwrites this field per push.
		defaultMaxUserPerThread = GlobalConfiguration.getConfiguration()
				.getDataSourceMonitorMaxUserPerThread();

		// One timestamp is taken for the whole run and passed to every thread started below.
		Calendar cal = Calendar.getInstance();

		// 解析每个监控对象，并启动采集线程
		for (MdpPush push : listTask) {
			if (GlobalConfiguration.getConfiguration().isDebug()) {
				log.debug(LocaleUtils.mdp_Resources_48 + ":" + push.getEnterpriseCode());
			}

			List<Web> listWeb = push.getListWeb();

			// Pushes without requests start no threads.
			if (listWeb.size() < 1)
				continue;

			// get enterpriseCode
			MipBranch branch = null;
			try {

				// A missing branch or a lookup exception skips the push; the second null check
				// covers the exception paths.
				branch = mipBranchServiceImpl
						.findMipBranchsByEnterpriseCodeOrderByOrders(push.getEnterpriseCode());
				if (branch == null)
					continue;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (DaoException e) {
				e.printStackTrace();
			}
			if (branch == null)
				continue;

			String key = branch.getId();
			// 加载
			List<MipUserOfApp> list = null;
			try {
				// A push with an appid monitors only the users bound to that app; otherwise all
				// bound users are monitored.
				if (StringUtils.isNotEmpty(push.getAppid()))
					list = mipUserOfAppServiceImpl.findBindMipUserOfAppByAppid(push.getAppid());
				else
					list = mipUserOfAppServiceImpl.getAllBindMipUserOfApp();
			} catch (DaoException e1) {
				e1.printStackTrace();
			}
			
			// 过滤list,只保留包含appusername的user
			list = userFilter(list, null);

			if (list == null || list.size() <= 0)
				continue;

			int totalUsers = list.size();

			// For a positive loopTime, the first user is run once on this thread to time one user,
			// which blocks the job for that long.
			if (push.getLoopTime() > 0) {
				// 取第一个对象
				MipUserOfApp userOfApp = list.get(0);
				DataSourceMonitorAccount account = new DataSourceMonitorAccount(1);

				account.setId(userOfApp.getId());
				account.setUserid(userOfApp.getUserid());
				account.setUsername(userOfApp.getAppusername());
				account.setPassword(userOfApp.getApppassword());
				account.setSysusername(userOfApp.getUsername());
				account.setEnterpriseCode(push.getEnterpriseCode());
				account.setEnterpriseId(branch.getId());
				account.setAppid(userOfApp.getAppid());

				// For example, a 3.9 s test run gives 3 + 2 = 5 seconds per user.
				loopTimePerUser = (int) getPerUserLoopTime(account, push);
			}

			// 设置线程参数
			prepareThread(push, listWeb, branch, totalUsers);

			int threadCount = 0;
			int nowThread = 1;
			int loopCount = 0;

			// Users are grouped into batches of defaultMaxUserPerThread, and a thread starts when
			// a batch fills or the last user is reached; for example, 45 users at 20 per thread
			// start threads 1, 2 and 3 with 20, 20 and 5 accounts.
			ArrayList<DataSourceMonitorAccount> accountList = new ArrayList<DataSourceMonitorAccount>();

			// 开启线程
			DataSourceMonitorAccount account = null;

			for (MipUserOfApp user : list) {
				account = null;

				loopCount++;
				// A new list is created after each thread is started, so each thread keeps its own
				// batch.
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

				// Keep filling the batch until it is full or this is the last user.
				if ((threadCount < defaultMaxUserPerThread) && (loopCount < list.size()))
					continue;

				DataSourceMonitorTask thread = new DataSourceMonitorTask(accountList, push, cal,
						count, nowThread);
				thread.start();
				nowThread++;
				threadCount = 0;
			}
		}

		log.debug(String.format(LocaleUtils.mdp_Resources_50, count));
	}

	/**
	 * 准备线程资源
	 * 
	 * @param push
	 * @param listWeb
	 * @param org
	 * @param totalUsers
	 */
	private void prepareThread(MdpPush push, List<Web> listWeb, MipBranch org, int totalUsers) {
		// For example, loopTime 60 with 5 s per user gives 12 users per thread, and 30 users need
		// ceil(30/12) = 3 threads; with 500 users, 42 threads exceed the cap of 20, so 20 threads
		// are used with ceil(500/20) = 25 users each.
		if (push.getLoopTime() > 0) {
			defaultMaxUserPerThread = push.getLoopTime() / loopTimePerUser;
			// 最小为1，计算为非规则线程
			if (defaultMaxUserPerThread < 1) {
				// Kept at least 1 when one user takes longer than loopTime, and at most
				// totalUsers.
				defaultMaxUserPerThread = 1;
			} else if (defaultMaxUserPerThread > totalUsers) {
				defaultMaxUserPerThread = totalUsers;
			}
			// 跟据毎个用户采集时间，计算线程数量
			pollThreadCount = (int) Math.ceil(totalUsers * 1.0 / defaultMaxUserPerThread);

			// 如果计算出来的线程大于最大线程数，则重新计算每个用户的最大线程数
			if (pollThreadCount > defaultMaxThreadCount) {
				pollThreadCount = defaultMaxThreadCount;
				defaultMaxUserPerThread = (int) Math.ceil(totalUsers * 1.0 / pollThreadCount);
			}
		} else {
			// Without loopTime, the configured users per thread is kept and only the thread count
			// is derived.
			pollThreadCount = (int) Math.ceil(totalUsers * 1.0 / defaultMaxUserPerThread);
		}
		log.debug(String.format(LocaleUtils.mdp_Resources_51, count, push.getEnterpriseCode(),
				totalUsers, defaultMaxUserPerThread, pollThreadCount));
	}

	/**
	 * 取得毎个用户的平均采集时间
	 * 
	 * @param user
	 * @param push
	 * @return 采集时间(s)，另加2秒
	 */
	private static long getPerUserLoopTime(DataSourceMonitorAccount user, MdpPush push) {

		// Measures the wall-clock time of one LoopUserDataSourceMonitor call on the calling
		// thread.
		long startTime = System.currentTimeMillis();
		
		DataSourceMonitorTask testTask = new DataSourceMonitorTask(push);
		
		user.setStatus(1);
		// 对用户循环
		testTask.LoopUserDataSourceMonitor(user);
		
		long endTime = System.currentTimeMillis();
		
		// Integer division truncates to whole seconds before the 2-second margin is added.
		long loopTime = (endTime-startTime)/1000;
		
		loopTime += 2;
		
		return loopTime;
	}

	/**
	 * 过滤无产品的用户,只保留包含appusername的user
	 * 
	 * @param oldList
	 * @param newList
	 * @return
	 */
	private static List<MipUserOfApp> userFilter(List<MipUserOfApp> oldList,
			List<MipUserOfApp> newList) {
		// The newList argument is ignored; a fresh list is always built and returned, so null or
		// empty input gives an empty list.
		newList = new ArrayList<MipUserOfApp>();

		if (oldList != null && oldList.size() > 0) {
			for (MipUserOfApp app : oldList) {
				if (app != null && StringUtils.isNotEmpty(app.getAppusername()))// 判断用户账号是否为空
				{
					newList.add(app);
				}
			}
		}
		if (GlobalConfiguration.getConfiguration().isDebug()) {
			log.debug("此次共加载" + newList.size() + "个用户!");
		}
		return newList;
	}

}
