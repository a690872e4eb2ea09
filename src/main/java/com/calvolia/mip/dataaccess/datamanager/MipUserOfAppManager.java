/*
 * Maintains the rows that bind users to third-party application accounts. It offers a bulk delete
 * of every binding a user has and a count of bindings on one application.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipUserOfApp;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * 用户的第三方业务系统账号。appid可能存的是应用的id、appid或serialnumber。
 */
public class MipUserOfAppManager extends BaseHibernateDao<MipUserOfApp> {

	/**
	 * 删除用户的全部第三方账号
	 * @param userid 用户ID
	 * @return 删除的记录数
	 */
	public Object delMipUserOfAppByUid(final String userid) {
		// HibernateTemplate.execute supplies the template-managed Session to the callback. The
		// Integer row count from executeUpdate comes back typed as Object.
		return getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				// A bulk HQL delete runs directly in the database without loading entities, so
				// MipUserOfApp instances already held in the session are not updated or evicted by
				// it.
				return session.createQuery("delete from MipUserOfApp as MipUserOfApp where MipUserOfApp.userid=:userid")
						.setString("userid", userid).executeUpdate();
			}
		});
	}

	/**
	 * 统计绑定在某应用上的账号数，应用以它的三种标识之一匹配
	 */
	public long getUserCountOfClientApp(String id, String appid, String serialnumber) throws DaoException {
		// The three identifiers are ORed against the same appid column, so a row matching any one
		// of them counts once; a null argument makes its own comparison never true.
		List list = find("select count(*) from MipUserOfApp where appid = ? or appid = ? or appid = ?", new Object[] { id, appid, serialnumber });
		if (list != null && !list.isEmpty() && list.get(0) != null) {
			// Going through toString and parseLong accepts whatever numeric type the count arrives
			// as; an empty or null result falls through to 0.
			return Long.parseLong(list.get(0).toString());
		}
		return 0;
	}
}
