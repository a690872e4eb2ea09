/*
 * Looks up push rules at two levels, the enterprise default and an individual user's own rule, and
 * each method returns the first matching row or null.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipUserPushRule;

import java.util.List;

/**
 * 推送规则。企业的规则只填enterpriseid，用户自己的规则填userid。
 */
public class MipUserPushRuleManager extends BaseHibernateDao<MipUserPushRule> {
	/**
	 * 取企业的推送规则（没有userid的那条），没有时返回null
	 */
	public MipUserPushRule getPushRuleByEnterpriseid(String enterpriseid) throws DaoException {
		// The userid is null condition keeps user-specific rows of the same enterprise out, so
		// only the enterprise-wide rule can be returned.
		List<MipUserPushRule> list = find("from MipUserPushRule as rule where rule.enterpriseid=? and rule.userid is null", enterpriseid);
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 取用户自己的推送规则，没有时返回null
	 */
	public MipUserPushRule getPushRuleByUserid(String userid) throws DaoException {
		// No enterprise filter is applied: a user's rule is found by userid alone, and rows with a
		// null userid can never match here.
		List<MipUserPushRule> list = find("from MipUserPushRule as rule where rule.userid=?", userid);
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}
}
