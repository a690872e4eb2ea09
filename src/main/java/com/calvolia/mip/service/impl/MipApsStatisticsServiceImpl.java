/*
 * Counts SMS and MMS records per enterprise, splitting each by whether stateFlag is 2, and returns
 * them as MipApsStatistics rows in an HqlPage. Four count queries are built once per call. They
 * run either for one enterprise or for each branch in a page of MipBranch rows, optionally limited
 * to a send-time range. count gives the same four totals across all enterprises with no range.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.datamanager.MipClientAppManager;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.vo.MipApsStatistics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MipApsStatisticsServiceImpl extends BaseService {

	private MipClientAppManager mipClientAppManager;

	public void setMipClientAppManager(MipClientAppManager mipClientAppManager) {
		this.mipClientAppManager = mipClientAppManager;
	}

	public HqlPage selectMipSmsMmsByEnterpriseId(String enterpriseid,
			Calendar ymdform, Calendar ymdto, int pageid, int pagesize)
			throws DaoException {
		HqlPage page = null;
		String hql1 = "";
		String hql2 = "";
		String hql3 = "";
		String hql4 = "";
		long smsMtCount = 0;
		long smsMoCount = 0;
		long mmsMtCount = 0;
		long mmsMocount = 0;
		// The unfiltered queries are used only when both bounds are null. If just one bound is
		// given, the ranged queries still run, with null passed for the missing bound; the range
		// includes ymdform and excludes ymdto.
		if (ymdform == null && ymdto == null) {
			hql1 = "select count(*) from MipSmsData  smsData where smsData.enterpriseid=? "
					+ "and smsData.stateFlag=2";
			hql2 = "select count(*) from MipSmsData  smsData where  smsData.enterpriseid=? "
					+ "and smsData.stateFlag<>2";
			hql3 = "select count(*) from MipMmsData  mmsdata where mmsdata.enterpriseid=? "
					+ "and  mmsdata.stateFlag=2";
			hql4 = "select count(*) from MipMmsData  mmsdata where mmsdata.enterpriseid=? "
					+ "and mmsdata.stateFlag<>2";
		} else {
			hql1 = "select count(*) from MipSmsData  smsData where smsData.enterpriseid=? "
					+ "and smsData.stateFlag=2 and smsData.sendTime>=? and smsData.sendTime<?";
			hql2 = "select count(*) from MipSmsData  smsData where smsData.enterpriseid=? "
					+ "and smsData.stateFlag!=2 and smsData.sendTime>=? and smsData.sendTime<?";
			hql3 = "select count(*) from MipMmsData  mmsdata where mmsdata.enterpriseid=? "
					+ "and  mmsdata.stateFlag=2 and mmsdata.sendTime>=? and mmsdata.sendTime<?";
			hql4 = "select count(*) from MipMmsData  mmsdata where mmsdata.enterpriseid=? "
					+ "and  mmsdata.stateFlag!=2 and mmsdata.sendTime>=? and mmsdata.sendTime<?";
		}

		// An empty enterpriseid means all branches: each MipBranch's id is used as the enterprise
		// id for the counts.
		if (StringUtils.isEmpty(enterpriseid)) {
			page = mipBranchManager.pagedQuery("from MipBranch",
					pageid, pagesize);
			List<MipBranch> mipBranchList = (List<MipBranch>) page.getResult();
			List<MipApsStatistics> mipSmsMmsStatisticsList = new ArrayList<MipApsStatistics>();
			// Each branch costs four count queries, so a page of 20 branches runs 80 queries.
			for (int i = 0; i < mipBranchList.size(); i++) {
				MipApsStatistics mipSmsMmsStatistics = new MipApsStatistics();
				MipBranch mipBranch = mipBranchList.get(i);

				if (ymdform == null && ymdto == null) {
					// Records with stateFlag 2 are counted into the Mt fields and all others into
					// the Mo fields; each count query returns a single Long in its first row.
					smsMtCount = (Long) mipSmsDataManager.find(hql1,
							mipBranch.getId()).get(0);
					smsMoCount = (Long) mipSmsDataManager.find(hql2,
							mipBranch.getId()).get(0);
					mmsMtCount = (Long) mipMmsDataManager.find(hql3,
							mipBranch.getId()).get(0);
					mmsMocount = (Long) mipMmsDataManager.find(hql4,
							mipBranch.getId()).get(0);
				} else {
					smsMtCount = (Long) mipSmsDataManager.find(hql1,
							new Object[] { mipBranch.getId(), ymdform, ymdto })
							.get(0);
					smsMoCount = (Long) mipSmsDataManager.find(hql2,
							new Object[] { mipBranch.getId(), ymdform, ymdto })
							.get(0);
					mmsMtCount = (Long) mipMmsDataManager.find(hql3,
							new Object[] { mipBranch.getId(), ymdform, ymdto })
							.get(0);
					mmsMocount = (Long) mipMmsDataManager.find(hql4,
							new Object[] { mipBranch.getId(), ymdform, ymdto })
							.get(0);

				}
				mipSmsMmsStatistics.setEnterpriseid(mipBranch.getId());
				mipSmsMmsStatistics.setEnterprisename(mipBranch.getBranchname());
				mipSmsMmsStatistics.setSmsMtCount(smsMtCount);
				mipSmsMmsStatistics.setSmsMoCount(smsMoCount);
				mipSmsMmsStatistics.setMmsMtCount(mmsMtCount);
				mipSmsMmsStatistics.setMmsMocount(mmsMocount);

				mipSmsMmsStatisticsList.add(mipSmsMmsStatistics);
			}

			// The page is rebuilt with the branch page's start, size and total but with statistics
			// rows in place of branches, so paging still follows the branch list.
			page = new HqlPage(page.getStart(), page.getSize(), page
					.getTotalSize(), pagesize, mipSmsMmsStatisticsList);

			return page;
		}
		List<MipApsStatistics> mipSmsMmsStatisticsList = new ArrayList<MipApsStatistics>();
		MipApsStatistics mipSmsMmsStatistics = new MipApsStatistics();
		// A single enterprise is looked up by primary key only for its id and name; its counts use
		// enterpriseid directly.
		MipBranch mipBranch = mipBranchManager.getByPk(enterpriseid);

		if (ymdform == null && ymdto == null) {
			smsMtCount = (Long) mipSmsDataManager.find(hql1, enterpriseid)
					.get(0);
			smsMoCount = (Long) mipSmsDataManager.find(hql2, enterpriseid)
					.get(0);
			mmsMtCount = (Long) mipMmsDataManager.find(hql3, enterpriseid)
					.get(0);
			mmsMocount = (Long) mipMmsDataManager.find(hql4, enterpriseid)
					.get(0);
		} else {
			smsMtCount = (Long) mipSmsDataManager.find(hql1,
					new Object[] { enterpriseid, ymdform, ymdto }).get(0);
			smsMoCount = (Long) mipSmsDataManager.find(hql2,
					new Object[] { enterpriseid, ymdform, ymdto }).get(0);
			mmsMtCount = (Long) mipMmsDataManager.find(hql3,
					new Object[] { enterpriseid, ymdform, ymdto }).get(0);
			mmsMocount = (Long) mipMmsDataManager.find(hql4,
					new Object[] { enterpriseid, ymdform, ymdto }).get(0);
		}
		mipSmsMmsStatistics.setEnterpriseid(mipBranch.getId());
		mipSmsMmsStatistics.setEnterprisename(mipBranch.getBranchname());
		mipSmsMmsStatistics.setSmsMtCount(smsMtCount);
		mipSmsMmsStatistics.setSmsMoCount(smsMoCount);
		mipSmsMmsStatistics.setMmsMtCount(mmsMtCount);
		mipSmsMmsStatistics.setMmsMocount(mmsMocount);
		mipSmsMmsStatisticsList.add(mipSmsMmsStatistics);
		// The single-enterprise result is wrapped in a page whose first three values are fixed to
		// 1.
		page = new HqlPage(1, 1, 1, pagesize, mipSmsMmsStatisticsList);

		return page;
	}

	/**
	 * Totals over every enterprise with no date range, using the same stateFlag split as the paged
	 * query.
	 */
	public MipApsStatistics count() {
		MipApsStatistics mipSmsMmsStatistics = new MipApsStatistics();
		String hql1 = "";
		String hql2 = "";
		String hql3 = "";
		String hql4 = "";
		hql1 = "select count(*) from MipSmsData  smsData where smsData.stateFlag=2";
		hql2 = "select count(*) from MipSmsData  smsData where smsData.stateFlag<>2";
		hql3 = "select count(*) from MipMmsData  mmsdata where mmsdata.stateFlag=2";
		hql4 = "select count(*) from MipMmsData  mmsdata where mmsdata.stateFlag<>2";

		mipSmsMmsStatistics.setSmsMtCount((Long) mipSmsDataManager.find(hql1)
				.get(0));
		mipSmsMmsStatistics.setSmsMoCount((Long) mipSmsDataManager.find(hql2)
				.get(0));
		mipSmsMmsStatistics.setMmsMtCount((Long) mipMmsDataManager.find(hql3)
				.get(0));
		mipSmsMmsStatistics.setMmsMocount((Long) mipMmsDataManager.find(hql4)
				.get(0));

		return mipSmsMmsStatistics;
	}
}
