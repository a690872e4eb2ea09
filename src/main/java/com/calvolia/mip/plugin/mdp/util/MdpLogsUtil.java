package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpLogs;
import com.calvolia.mip.plugin.mdp.service.impl.MdpLogsServiceImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.lang.StringUtils;

/**
 * @description 日志工具类
 */
public class MdpLogsUtil {
	// 获取日志Service信息
	private static MdpLogsServiceImpl mdpLogsServiceImpl = (MdpLogsServiceImpl) ServerConfig.beanFacotry
			.getBean("mdpLogsServiceImpl");

	// 状态未知
	public static final int STATUS_UNKNOWN = -1;
	
	// 自动跳转
	public static final String NOTE_REDIRECT = "自动跳转";
	
	// 强制跳转
	public static final String NOTE_FORCE_REDIRECT = "强制跳转";

	// 状态码异常
	public static final String NOTE_STATUS_ERROR = "状态码异常";

	// 数据源不匹配
	public static final String NOTE_SOURCE_NOTMATCH = "数据源不匹配";

	// 校验不通过
	public static final String NOTE_NOT_VALIDATE = "校验失败";

	// 连接失败
	public static final String NOTE_CONN_ERROR = "连接失败";

	// 拒绝接入
	public static final String NOTE_DENY = "拒绝访问";
	
	// 监听器
	private static final List<LogListener> listeners = new ArrayList<LogListener>();
	
	/**
	 * Listeners run in the order they are added, and a listener added twice runs twice.
	 */
	public static void addLogListener(LogListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes only the first occurrence of an equal listener.
	 */
	public static void removeLogListener(LogListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * 记录日志
	 * 
	 * @param userid
	 *            用户ID
	 * @param appid
	 *            应用ID
	 * @param username
	 *            用户名
	 * @param branchid
	 *            企业ID
	 * @param enterpriseCode
	 *            企业代码
	 * @param branchName
	 *            企业名称
	 * @param method
	 *            方法(get/post)
	 * @param requestUrl
	 *            请求URL
	 * @param charset
	 *            字符编码
	 * @param fileCache
	 *            关联文件
	 * @param responseTimeCount
	 *            响应时间
	 * @param responseStatus
	 *            页面状态
	 * @param datetime
	 *            访问时间
	 * @param note
	 *            备注
	 * @param isSuc
	 *            是否成功
	 */
	public static void Log(String userid, String appid, String username,
			String branchid, String enterpriseCode, String branchName,
			int method, String requestUrl, String charset, String fileCache,
			double responseTimeCount, int responseStatus, Calendar datetime,
			String note, int isSuc) {
		// 判断是否符合基本情况
		if (StringUtils.isNotEmpty(userid)
				&& StringUtils.isNotEmpty(requestUrl)) {
			// Nothing is recorded unless both userid and requestUrl are non-empty.
			MdpLogs mdpLogs = new MdpLogs();
			// 用户ID
			mdpLogs.setUserid(userid);
			// GET/POST
			mdpLogs.setMethod(method);
			// 关联资源
			mdpLogs.setSrcFile(fileCache);
			// 应用ID
			mdpLogs.setAppid(appid);
			// 企业ID
			mdpLogs.setEnterpriseid(branchid);
			// 部门名称
			mdpLogs.setBranchname(branchName);
			// 企业代码
			mdpLogs.setEnterprisecode(enterpriseCode);
			// 用户名称
			mdpLogs.setUsername(username);
			try {
				// 获取默认编码
				if (StringUtils.isEmpty(charset)) {
					// A null or empty charset falls back to UTF-8 for the path encoding.
					charset = "utf-8";
				}
				// URL编码
				mdpLogs.setUrl(URIUtil.encodePath(requestUrl,
						charset));
			} catch (URIException e1) {
				// 不进行编码
				mdpLogs.setUrl(requestUrl);
				// The log is still written with the raw URL when encoding fails.
				e1.printStackTrace();
			}
			// 响应时间
			mdpLogs.setResponsetime(responseTimeCount);
			// 状态码
			mdpLogs.setStatusCode(responseStatus);
			// 记录时间
			mdpLogs.setVdatetime(Calendar.getInstance());
			// 备注
			mdpLogs.setNote(note);
			// 是否成功
			mdpLogs.setIssuc(isSuc);
			// 是否已进行处理
			mdpLogs.setIshandle(MdpLogs.ISHANDLE_FALSE);
			// 是否成功发送邮件
			mdpLogs.setIssendmail(MdpLogs.ISSENDMAIL_FALSE);
			try {
				mdpLogsServiceImpl.writeLog(mdpLogs);
				// Listeners are notified only after writeLog succeeds. An exception in one
				// listener skips the rest and is only printed.
				if (listeners != null && listeners.size() > 0) {
					for (LogListener listener : listeners) {
						if (listener != null) {
							listener.execute(mdpLogs);
						}
					}
				}
			} catch (DaoException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 是否为错误状态码
	 */
	public static boolean isErrorStatus(int statusCode) {
		// Any status whose decimal form begins with 4 or 5 counts, e.g. 404 or 503. STATUS_UNKNOWN
		// (-1) does not.
		if (String.valueOf(statusCode).startsWith("4") // 400错误
				|| String.valueOf(statusCode).startsWith("5")) { // 500错误
			return true;
		}
		return false;
	}
	
	/**
	 * 计算当前页面的完好状态百分值 
	 * @return String 百分比
	 */
	public static String getPageSuccessdScale(int totalData ,int succeedData) {
		// The result is truncated, not rounded: 2 of 3 gives 66 and 666 % 10 = 6, so "66.6%". 0 of
		// 0 gives "100.0%", and succeedData above totalData gives "0.0%".
		if ( totalData > 0 &&  totalData > succeedData ) {
			// 保留一位小数
			return new StringBuilder(String.valueOf(String.valueOf(succeedData * 100 / totalData ))).append(".")
				   .append(String.valueOf(succeedData * 1000 / totalData % 10)).append("%").toString();
		} else if ( totalData == succeedData ) {
			return "100.0%";
		} else {
			return "0.0%";
		}
	}
}
