/*
 * Records license login sessions. createEmaLicenseLog stores a new log with state 0, marking an
 * open session. updateLogoutTime later takes the newest log for a uid and username, sets its
 * logout time and moves it to state 1. getListWhenNotUpload then returns those closed logs.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.EmaLicenseLog;
import com.calvolia.mip.service.BaseService;

import java.util.Calendar;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

/**
 * EmaLicenseLog service for EmaLicenseLog table
 * 
 * 
 */
public class EmaLicenseLogServiceImpl 
	extends BaseService 
		{

	public void createEmaLicenseLog(EmaLicenseLog emaLicenseLog) {
		// A null log is ignored, and a DaoException is only printed, so callers never learn that
		// the insert failed.
		if(emaLicenseLog != null) {
			try {
				emaLicenseLog.setState(0);
				emaLicenseLogManager.create(emaLicenseLog);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void updateLogoutTime(String uid,String username) throws DaoException {
		// Page 1 with page size 1 returns only the newest log for this uid and username, ordered
		// by loginTime.
		HqlPage hqlPage =  emaLicenseLogManager.pagedQuery("from EmaLicenseLog where uid=? and username=? order by loginTime desc", 
					new String[]{uid ,username },new Type[]{Hibernate.STRING ,Hibernate.STRING }, 1, 1);
		if(hqlPage.getResult() != null && hqlPage.getTotalSize() > 0 ) {
			List list = (List)hqlPage.getResult();
			if(list != null && list.size() > 0 ) {
				EmaLicenseLog emaLicenseLog = (EmaLicenseLog)list.get(0);
				// Only a log still in state 0 is closed, so a repeated logout does not overwrite
				// the first logout time.
				if(emaLicenseLog != null && emaLicenseLog.getState() == 0) {
					emaLicenseLog.setLogoutTime(Calendar.getInstance());
					emaLicenseLog.setState(1);
					emaLicenseLogManager.merge(emaLicenseLog);
				}
			}
			
		}
	}
	public void updateLogoutTime(EmaLicenseLog emaLicenseLog) throws DaoException {
		// Merges the given log as it is, without changing its state or logout time.
		emaLicenseLogManager.merge(emaLicenseLog);
	}
	
	/**
	 * 查询 state=1 的日志（第一页，最多 500 条）
	 */
	public HqlPage getListWhenNotUpload() {
		return emaLicenseLogManager.pagedQuery("from EmaLicenseLog where state=1",1,500);
	}
}
