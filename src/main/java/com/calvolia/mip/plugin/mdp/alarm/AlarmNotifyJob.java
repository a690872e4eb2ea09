/*
 * Quartz job, run on a repeat interval, that turns failed MDP request logs not yet reported into
 * one alert mail per enterprise. It marks the mailed logs so they are not reported twice.
 */
package com.calvolia.mip.plugin.mdp.alarm;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpLogs;
import com.calvolia.mip.plugin.mdp.service.impl.MdpLogsServiceImpl;
import com.calvolia.mip.util.DhAdminNotifyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * MDP 告警通知：每 mdp.alarmNotify.repeatInterval 分钟执行一次。取出所有未成功(issuc=0)且未发送通知
 * (issendmail=0)的请求日志，按企业分组，给每个企业的管理员发一封告警邮件；发送成功的日志标记为已发送，
 * 发送失败的留待下次再发。
 */
public class AlarmNotifyJob extends QuartzJobBean {
	private static Logger log = Logger.getLogger(AlarmNotifyJob.class);

	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		// The service is looked up by bean name on every run, so this name must match the
		// service's bean definition.
		MdpLogsServiceImpl mdpLogsServiceImpl = (MdpLogsServiceImpl) ServerConfig.beanFacotry
				.getBean("mdpLogsServiceImpl");
		List<MdpLogs> logs = null;
		try {
			// If the query fails, the run ends without sending mail, and the same logs stay unsent
			// for the next run to pick up.
			logs = mdpLogsServiceImpl.getNotSendMailLogs(null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (logs == null || logs.size() == 0)
			return;

		// 按企业分组，保持查询的时间顺序(新的在前)
		Map<String, List<MdpLogs>> mapLogs = new LinkedHashMap<String, List<MdpLogs>>();
		// A null enterpriseid forms its own group, because LinkedHashMap accepts a null key, and
		// that null is then passed to sendmail.
		for (MdpLogs mdpLog : logs) {
			List<MdpLogs> list = mapLogs.get(mdpLog.getEnterpriseid());
			if (list == null) {
				list = new ArrayList<MdpLogs>();
				mapLogs.put(mdpLog.getEnterpriseid(), list);
			}
			list.add(mdpLog);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Map.Entry<String, List<MdpLogs>> entry : mapLogs.entrySet()) {
			List<MdpLogs> list = entry.getValue();
			// The subject counts the logs in the group; for example, three failures for one
			// enterprise give "MDP告警通知：3条请求异常".
			String subject = "MDP告警通知：" + list.size() + "条请求异常";
			StringBuffer content = new StringBuffer();
			content.append("以下MDP请求处理失败：\r\n");
			for (MdpLogs mdpLog : list) {
				content.append(mdpLog.getVdatetime() != null ? sdf.format(mdpLog.getVdatetime().getTime()) : "")
						.append("  用户：").append(mdpLog.getUsername())
						.append("  状态码：").append(mdpLog.getStatusCode())
						.append("  备注：").append(mdpLog.getNote())
						.append("  地址：").append(mdpLog.getUrl())
						.append("\r\n");
			}
			// Logs are marked only after a successful send. If marking then throws, the mail has
			// already gone out but the logs stay unsent, so they are mailed again on the next run.
			if (DhAdminNotifyUtils.sendmail(subject, content.toString(), entry.getKey())) {
				try {
					int count = mdpLogsServiceImpl.markIsSendMail(list);
					log.info("MDP告警邮件已发送，企业：" + entry.getKey() + "，日志数：" + count);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				log.info("MDP告警邮件发送失败，企业：" + entry.getKey() + "，下次重发");
			}
		}
	}
}
