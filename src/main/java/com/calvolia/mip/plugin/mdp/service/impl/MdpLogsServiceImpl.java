/*
 * Service over MdpLogsManager for MdpLogs entries, covering paged searches, writing new entries,
 * and marking entries as mailed or handled. The search methods normalize page arguments the same
 * way, turning a non-positive page into 1 and a non-positive size into 15, then forward to the
 * matching manager query. Flag updates change the loaded entity in memory, stamp a time string,
 * and persist it through update. The manager must be set through the setter before any call.
 */
package com.calvolia.mip.plugin.mdp.service.impl;

import com.calvolia.framework.dao.CriteriaPage;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.plugin.mdp.dataaccess.manager.MdpLogsManager;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpLogs;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MdpLogsServiceImpl{

	MdpLogsManager mdpLogsManager;
	public MdpLogsManager getMdpLogsManager() {
		return mdpLogsManager;
	}

	public void setMdpLogsManager(MdpLogsManager mdpLogsManager) {
		this.mdpLogsManager = mdpLogsManager;
	}

	
	
	/**
	 * Passes the criterion list and paging through unchanged; unlike the other searches, no page
	 * defaults are applied here.
	 */
	public CriteriaPage getMdpLogsList(final List list,final int pageid,final int pagesize ) {
		
		return this.mdpLogsManager.getMdpLogsList(list,pageid,pagesize);
	}
	public HqlPage getLogsList(String enterpriseid,int pageId, int pageSize) throws Exception {
		if(pageId<=0)pageId=1;
		if(pageSize<=0)pageSize=15;
		return this.mdpLogsManager.getLogsList(enterpriseid,pageId, pageSize);
	}
	/**
	 * 获取没有发送的邮件的日志列表
	 * @param enterpriseid 企业ID
	 * @param appid 应用ID
	 * @return mdpLogs列表
	 * @throws Exception
	 */
	public List<MdpLogs> getNotSendMailLogs(String enterpriseid,String appid) throws Exception {
		return this.mdpLogsManager.getNotSendMailLogs(enterpriseid,appid);
	}
	/**
	 * 标志日志列表已发送邮件
	 * @param logs 日志列表
	 * @return 本次标志的日志数
	 * @throws DaoException
	 */
	public int markIsSendMail(List<MdpLogs> logs) throws DaoException {
		// Counts only entries that were actually changed, skipping null elements and entries
		// already marked. For example, a list of three holding one null and one already-mailed
		// entry returns 1, and null or empty input returns 0.
		int count=0;
		if(logs!=null&&logs.size()>0){
			for(MdpLogs mdpLog : logs){
				if(mdpLog!=null){
					count+=markIsSendMail(mdpLog);
				}
			}
			return count;
		}else{			
			return count;
		}
	}
	public int markIsSendMail(MdpLogs mdpLog) throws DaoException {
		// Only an entry whose flag equals ISSENDMAIL_FALSE is changed, so repeated calls do not
		// restamp the send time.
		if (mdpLog != null && mdpLog.getIssendmail() == MdpLogs.ISSENDMAIL_FALSE) {
			mdpLog.setIssendmail(MdpLogs.ISSENDMAIL_TRUE);
			// The time is stored as the text of Date.toString, in the JVM's default time zone and
			// format, rather than as a sortable timestamp.
			mdpLog.setSendmailtime(new Date().toString());
			this.update(mdpLog);
			return 1;
		}
		return 0;
	}
	public void writeLog(MdpLogs mdpLogs)throws DaoException {
		// Alias for create; both insert a new entry through the manager.
		create(mdpLogs);
	}

	public void create(MdpLogs mdpLogs) throws DaoException {
		mdpLogsManager.create(mdpLogs);
	}

	public void update(MdpLogs mdpLogs) throws DaoException {
		this.mdpLogsManager.update(mdpLogs);
	}
	
	//仅标志状态为已处理
	public void markIsHandle(String[] ids)throws DaoException{
		// Each id is looked up and updated in its own update call, and empty ids or ids with no
		// matching entry are skipped silently. An exception stops the loop after earlier ids have
		// already been passed to update.
		if(ids!=null&&ids.length>0){
			MdpLogs log = null;
			for(String id : ids){
				if(StringUtils.isNotEmpty(id)){
					log = mdpLogsManager.getByPk(id);
					if(log!=null){
						// Unlike markIsSendMail, the flag is set even when the entry is already
						// handled, so the handle time is overwritten on every call.
						log.setIshandle(MdpLogs.ISHANDLE_TRUE);
						log.setHandletime(new Date().toString());
						this.update(log);
					}
				}
				log = null;
			}
		}
	}
	
	//根据id获取
	public MdpLogs getMdpLogsById(String id) {
		// A null or empty id returns null without running a query.
		if (StringUtils.isNotEmpty(id)) {
			return this.mdpLogsManager.getByPk(id);
		}
		return null;
	}
	public HqlPage getLogsListByUsernameAndUrlAndTime(String enterpriseid, String searchUser, String responseUrl, Calendar startDate, Calendar endDate, int pageId, int pageSize) throws Exception {
		if(pageId<=0)pageId=1;
		if(pageSize<=0)pageSize=15;
		return this.mdpLogsManager.getLogsListByUsernameAndUrlAndTime(enterpriseid,searchUser,responseUrl,startDate,endDate,pageId, pageSize);
	}
	public HqlPage getLogsListByUsernameAndUrl(String enterpriseid, String searchUser, String responseUrl, int pageId, int pageSize) throws Exception {
		if(pageId<=0)pageId=1;
		if(pageSize<=0)pageSize=15;
		return this.mdpLogsManager.getLogsListByUsernameAndUrl(enterpriseid,searchUser,responseUrl,pageId, pageSize);
	}
	
	public HqlPage getLogsListByUsername(String enterpriseid,String appid,int statuCode, String searchUser, int pageId, int pageSize) throws Exception {
		if(pageId<=0)pageId=1;
		if(pageSize<=0)pageSize=15;
		return this.mdpLogsManager.getLogsListByUsername(enterpriseid,searchUser,pageId, pageSize);
	}
	
	public HqlPage getLogsListByUsernameAndTime(String enterpriseid,String appid,int statuCode,String searchUser, Calendar startDate, Calendar endDate, int pageId, int pageSize) throws Exception {
		if(pageId<=0)pageId=1;
		if(pageSize<=0)pageSize=15;
		return this.mdpLogsManager.getLogsListByUsernameAndTime(enterpriseid,searchUser,startDate,endDate,pageId, pageSize);
	}
	
	public HqlPage getLogsListByUrlAndTime(String enterpriseid,String appid,int statuCode,String responseUrl, Calendar startDate, Calendar endDate, int pageId, int pageSize) throws Exception {
		if(pageId<=0)pageId=1;
		if(pageSize<=0)pageSize=15;
		return this.mdpLogsManager.getLogsListByUrlAndTime(enterpriseid,responseUrl,startDate,endDate,pageId, pageSize);
	}
	public HqlPage getLogsListByUrl(String enterpriseid, String responseUrl, int pageId, int pageSize) throws Exception {
		if(pageId<=0)pageId=1;
		if(pageSize<=0)pageSize=15;
		return this.mdpLogsManager.getLogsListByUrl(enterpriseid,responseUrl,pageId, pageSize);
	}public HqlPage getLogsListByTime(String enterpriseid, Calendar startDate, Calendar endDate, int pageId, int pageSize) throws Exception {
		if(pageId<=0)pageId=1;
		if(pageSize<=0)pageSize=15;
		return this.mdpLogsManager.getLogsListByTime(enterpriseid,startDate,endDate,pageId, pageSize);
	}
	/**
	 * ExTime is passed through unchanged; its format and what gets removed are decided by the
	 * manager.
	 */
	public void dropData(String ExTime)throws Exception {
		this.mdpLogsManager.dropData(ExTime);
	}

}
