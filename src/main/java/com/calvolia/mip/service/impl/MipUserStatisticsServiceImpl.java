/*
 * Finds, creates and merges login statistics records per enterprise through the
 * mipUserStatisticsManager inherited from BaseService. Reads match on enterprise, statistics time
 * and, optionally, app; writes require an enterprise id.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipUserStatistics;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 功能描述：用户登录信息 MipUserStatisticsServiceImpl
 */
public class MipUserStatisticsServiceImpl extends BaseService
{

	/**
	 * 功能描述：根据企业id，appid，时间统计登录总数量及在线
	 * 
	 * @param enterpriseid
	 * @param appid
	 * @param statisticstime
	 * @return MipUserStatistics
	 * @throws DaoException
	 */
	public MipUserStatistics findMipUserStatisticsByEnterpriseidAndAppidAndStatisticstime(String enterpriseid, String appid, String statisticstime) throws DaoException
	{
		MipUserStatistics mipUserStatistics = null;
		List list = null;
		// A blank appid (null, empty or whitespace) drops the app condition, so a record for any
		// app of that enterprise and time may be returned.
		if (StringUtils.isBlank(appid))
		{
			list = mipUserStatisticsManager.find("from MipUserStatistics where enterpriseid=?  and statisticstime=?", new Object[] { enterpriseid, statisticstime });
		} else
		{
			list = mipUserStatisticsManager.find("from MipUserStatistics where enterpriseid=? and appid=? and statisticstime=?", new Object[] { enterpriseid, appid,
					statisticstime });
		}
		// Returns only the first match, or null when there is none.
		if (list != null && !list.isEmpty())
		{
			mipUserStatistics = (MipUserStatistics) list.get(0);
		}
		return mipUserStatistics;
	}

	public void createMipUserStatistics(MipUserStatistics mus) throws DaoException
	{
		// A null argument is silently ignored; a missing enterprise id raises
		// IllegalArgumentException before anything is written.
		if (mus != null)
		{
			if (StringUtils.isEmpty(mus.getEnterpriseid()))
			{
				throw (new IllegalArgumentException(MipUi.get("miplib_MipUserStatisticsServiceImpl_1")));
			}
			super.mipUserStatisticsManager.create(mus);
		}
	}

	public void updateMipUserStatistics(MipUserStatistics mus) throws DaoException
	{
		// Runs the same checks as createMipUserStatistics, then passes the record to merge instead
		// of create.
		if (mus != null)
		{
			if (StringUtils.isEmpty(mus.getEnterpriseid()))
			{
				throw (new IllegalArgumentException(MipUi.get("miplib_MipUserStatisticsServiceImpl_1")));
			}
			super.mipUserStatisticsManager.merge(mus);
		}
	}

}
