/*
 * Counts sent SMS per app and day and checks the counts against the app's daily and monthly
 * limits. addcount keeps one row per appid and countdate, tagging it with countmonth so the
 * monthly check can sum the day rows. Both checks read limits from the MipClientApp returned by
 * mipClientAppServiceImpl, where -1 means no limit. Both manager fields must be set through their
 * setters before use.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.datamanager.MipSmsUsagecountManager;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipSmsUsagecount;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 用户短信发送计量表
 */
@Service
public class MipSmsUsagecountServiceImpl 
{
	private MipSmsUsagecountManager mipSmsUsagecountManager;
	private MipClientAppServiceImpl mipClientAppServiceImpl;
	
	/**
	 * 短信发送的时候计数
	 * @param appid 企业ID
	 * @param countdate 计费日期
	 * @param countmonth 计费月份
	 * @throws DaoException 
	 */
	@SuppressWarnings("unchecked")
	public void addcount(String appid, String countdate, String countmonth) throws DaoException
	{
		
		// Only the first matching row is incremented; when none exists a new row starts at 1 and
		// records the month used by isoverbymoth.
		List<MipSmsUsagecount> list = mipSmsUsagecountManager.find("from MipSmsUsagecount where appid=? and countdate=?",new String[]{appid,countdate});
		
		if(list!=null && !list.isEmpty())
		{			
			MipSmsUsagecount msuc = (MipSmsUsagecount)list.get(0);
			msuc.setSmscount(msuc.getSmscount()+1);
			mipSmsUsagecountManager.merge(msuc);
			
		}
		else
		{
			MipSmsUsagecount msuc = new MipSmsUsagecount();
			msuc.setAppid(appid);
			msuc.setSmscount(1);
			msuc.setCountdate(countdate);
			msuc.setCountmonth(countmonth);
			mipSmsUsagecountManager.create(msuc);	
		}
	}
	
	/**
	 * 检查该appid指定的天是否超过发送限制数
	 * @throws DaoException 
	 */
	@SuppressWarnings("unchecked")
	public boolean isoverbyday(String appid, String countdate) throws DaoException
	{
		List<MipSmsUsagecount> list = mipSmsUsagecountManager.find("from MipSmsUsagecount where appid=? and countdate=?",new String[]{appid,countdate});
		MipClientApp mca = mipClientAppServiceImpl.findMipClientAppById(appid);
		
		// A limit of -1 means unlimited for this app.
		int smsbyday = mca.getSmsbyday();
		
		if(list!=null && !list.isEmpty())
		{			
			MipSmsUsagecount msuc = (MipSmsUsagecount)list.get(0);
			
			if(smsbyday == -1)
			{
				return false;
			}
			// Reaching the limit counts as over: with a limit of 100, a count of 99 returns false
			// and a count of 100 returns true.
			if(smsbyday > msuc.getSmscount())
			{
				return false;
			}
			else
			{
				return true;
			}
			
		}
		else
		{
			// With no row for the day, only a limit of 0 reports over; -1, positive limits and
			// other negatives return false.
			if(smsbyday == -1)
			{
				return false;
			}
			else if(smsbyday > 0)
			{
				return false;
			}
			else if(smsbyday == 0)
			{
				return true;
			}
			else
			{
				return false;
			}
			
		}
	}
	
	/**
	 * 判断该appid指定的月是否超过发送限制数
	 * @throws DaoException 
	 */
	@SuppressWarnings("unchecked")
	public boolean isoverbymoth(String appid, String countmonth) throws DaoException
	{
		// The month's count is the sum of its daily counts (null when the month has no row).
		List list = mipSmsUsagecountManager.find("select sum(smscount) from MipSmsUsagecount where appid=? and countmonth=?",new String[]{appid,countmonth});
		MipClientApp mca = mipClientAppServiceImpl.findMipClientAppById(appid);
		
		// A limit of -1 disables the monthly check.
		int smslimit = mca.getSmslimit();
		int moncount = 0;
		if(list!=null && !list.isEmpty())
		{			
			if(list.get(0)!=null)
			{
				// The sum arrives as an object and is parsed through its text form; it stays 0
				// when the month has no rows.
				moncount = Integer.parseInt(list.get(0).toString());
			}
		}
		
		if(smslimit == -1)
		{
			return false;
		}
		
		// Reaching the limit counts as over: with a limit of 3000, a month total of 3000 returns
		// true and 2999 returns false.
		if(smslimit > moncount)
		{
			return false;
		}
		else
		{
			return true;
		}
		
		
	}

	public MipSmsUsagecountManager getMipSmsUsagecountManager() {
		return mipSmsUsagecountManager;
	}

	public void setMipSmsUsagecountManager(
			MipSmsUsagecountManager mipSmsUsagecountManager) {
		this.mipSmsUsagecountManager = mipSmsUsagecountManager;
	}

	public MipClientAppServiceImpl getMipClientAppServiceImpl() {
		return mipClientAppServiceImpl;
	}

	public void setMipClientAppServiceImpl(
			MipClientAppServiceImpl mipClientAppServiceImpl) {
		this.mipClientAppServiceImpl = mipClientAppServiceImpl;
	}
	
	
}
