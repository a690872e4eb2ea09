/*
 * Reads, counts, deletes and bulk-clears MipSysuser records through Hibernate on top of the
 * generic DAO base class. Most methods build one HQL string with positional ? placeholders and
 * pass the values to the inherited find or pagedQuery, in the same order as the placeholders.
 * Single-record lookups take the first element of the result list, which is the lowest orders
 * value when the query sorts, and return null when nothing matches. Count methods parse the first
 * row of a count(*) query. Two bulk writes run as HibernateTemplate callbacks with executeUpdate.
 * The static ServerConfig.UseTruename flag decides in several searches whether truename or
 * username is matched.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.dao.Page;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.ui.MipUi;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * Binding the base DAO to MipSysuser is what lets getByPk, find, pagedQuery and
 * getHibernateTemplate work on this entity; the methods keep no instance state between calls.
 */
public class MipSysuserManager extends BaseHibernateDao<MipSysuser> {
	public static final Logger log = Logger.getLogger(MipSysuserManager.class);

	// 根据用户名和密码查找用户集合
	public List findMipSysusersByUsernameAndPassword(final String username,
			final String password) throws DaoException {
		// Both values are compared exactly and there is no iscontact filter, so rows with either
		// iscontact value can come back, sorted by orders ascending.
		return find("from MipSysuser as MipSysuser "
				+ "where MipSysuser.username=? and MipSysuser.password=? "
				+ "order by MipSysuser.orders", new Object[] { username,
				password });
	}

	// 根据用户名和密码查找用户集合
	public List findMipSysusersByUsernameAndPasswordAndEnterpriseID(
			final String username, final String password, String enterpriseID)
			throws DaoException {
		// Unlike the previous lookup, only iscontact=1 rows of one enterprise qualify; the array
		// order username, password, enterpriseID follows the placeholders.
		return find("from MipSysuser as MipSysuser "
				+ "where MipSysuser.iscontact=1 and MipSysuser.username=? and MipSysuser.password=? "
				+ "and MipSysuser.enterpriseid=? " + "order by MipSysuser.orders",
				new Object[] { username, password, enterpriseID });
	}

	public List findMaxOrdersByBranchID(String branchID) throws DaoException {
		// An aggregate query returns a one-element list, and SQL max over no rows yields null, so
		// for a branch without users that single element is null and callers must check it before
		// using it as a number.
		return find("select max(MipSysuser.orders) from MipSysuser as MipSysuser "
				+ "where MipSysuser.branchid = ?", branchID);
	}

	// 根据姓名查询用户集合
	public List findMipSysuserByLikeUserName(String userName)
			throws DaoException {
		// Both branches return only iscontact=0 rows; the term is wrapped in % on both sides, so
		// "li" matches any value containing "li", and a null userName becomes the pattern "%null%"
		// because StringBuilder appends the text null.
		if (ServerConfig.UseTruename)
			return find("from MipSysuser as MipSysuser where MipSysuser.truename like ? and iscontact =0 order by MipSysuser.orders"
					, new StringBuilder("%").append(userName).append("%")
					.toString());
		else
			return find("from MipSysuser as MipSysuser where MipSysuser.username like ? and iscontact =0 order by MipSysuser.orders"
					, new StringBuilder("%").append(userName).append("%")
					.toString());
	}

	// 根据姓名,企业id查询用户查询用户集合
	public List findMipSysuserByLikeUserNameAndEnterpriseID(String userName,
			String enterpriseid) throws DaoException {
		// The column is chosen by the same flag, and the array puts the pattern first and
		// enterpriseid second to match the placeholders.
		if (ServerConfig.UseTruename)
			return find("from MipSysuser as MipSysuser where MipSysuser.truename like ? and MipSysuser.enterpriseid=? and iscontact =0 order by MipSysuser.orders"
					, new Object[] {
							new StringBuilder("%").append(userName).append("%")
									.toString(), enterpriseid });
		else
			return find("from MipSysuser as MipSysuser where MipSysuser.username like ? and MipSysuser.enterpriseid=? and iscontact =0 order by MipSysuser.orders"
					, new Object[] {
							new StringBuilder("%").append(userName).append("%")
									.toString(), enterpriseid });
	}

	public List findByUsernameAndEnterpriseId(String userName,
			String enterpriseid) throws DaoException {
		// An exact username match within one enterprise with no iscontact filter; the next method
		// is the same query limited to iscontact=1.
		return find("from MipSysuser as MipSysuser where MipSysuser.username = ? and MipSysuser.enterpriseid=? order by MipSysuser.orders"
				, new Object[] { userName, enterpriseid });
	}

	public List findByUsernameAndEnterpriseIdAndIsContact(String userName,
			String enterpriseid) throws DaoException {
		return find("from MipSysuser as MipSysuser where MipSysuser.username = ? and MipSysuser.enterpriseid=? and iscontact =1 order by MipSysuser.orders"
				, new Object[] { userName, enterpriseid });
	}

	// 根据sim,企业id查询用户集合
	public List findMipSysuserListByTelAndEnterpriseId(String tel,
			String enterpriseid) throws DaoException {
		// There is neither an order by nor an iscontact filter here, so row order is whatever the
		// database returns.
		return find("from MipSysuser as MipSysuser where MipSysuser.mobile = ? and MipSysuser.enterpriseid=?"
				, new Object[] { tel, enterpriseid });
	}

	// 根据身份证号码查找用户
	public MipSysuser findMipSysuserByIdno(String idno) throws DaoException,
			IllegalArgumentException {
		// StringUtils.isEmpty is true for null and "", so both throw IllegalArgumentException with
		// a message looked up through MipUi before any query runs; a whitespace-only idno still
		// reaches the query.
		if (StringUtils.isEmpty(idno))
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipSysuserManager_1"));

		List tempList = find(
				"from MipSysuser as MipSysuser "
						+ "where MipSysuser.idno =? order by MipSysuser.orders"
				, idno);
		// When several users share an idno, the one with the smallest orders value is returned;
		// null means no match.
		if (tempList != null && !tempList.isEmpty())
			return (MipSysuser) tempList.get(0);
		return null;
	}

	// 根据用户名查找用户集合
	public List findMipSysuserByUserName(String userName) throws DaoException {
		return find("from MipSysuser as MipSysuser "
				+ "where MipSysuser.iscontact=1 and MipSysuser.username=? "
				+ "order by MipSysuser.orders", userName);
	}

	// 根据SSOID查找用户集合
	public List findMipSysuserBySSOID(String ssoID) throws DaoException {
		return find("from MipSysuser as MipSysuser "
				+ "where MipSysuser.ssoid=? "
				+ "order by MipSysuser.orders", ssoID);
	}

	// 根据用户名和企业ID查找用户，取列表的第一个元素
	public MipSysuser findMipSysuserByUserNameAndEnterpriseID(String userName,
			String enterpriseID) throws DaoException {
		// The extra condition drops rows whose username is exactly one space; among several
		// matches the smallest orders value wins.
		List tempList = find(
				"from MipSysuser as MipSysuser "
						+ "where MipSysuser.username=? and MipSysuser.username !=' ' "
						+ "and MipSysuser.enterpriseid=? "
						+ "order by MipSysuser.orders", new String[] {
						userName, enterpriseID });
		if (tempList != null && !tempList.isEmpty())
			return (MipSysuser) tempList.get(0);
		return null;
	}

	// 根据电话号码和所属企业的ID查找用户
	public MipSysuser findMipSysuserByMobileAndEnterpriseID(String mobile,
			String enterpriseID) throws DaoException {
		// Only iscontact=0 rows match here, and the method at the other mobile-and-enterprise
		// lookup below runs the same query for iscontact=1.
		List tempList = find("from MipSysuser as MipSysuser "
				+ "where MipSysuser.mobile=? and MipSysuser.enterpriseid=? and iscontact = 0 "
				+ "order by MipSysuser.orders", new String[] { mobile,
				enterpriseID });
		if (tempList != null && !tempList.isEmpty())
			return (MipSysuser) tempList.get(0);
		return null;
	}
	
	//根据电话号码查找用户
	public MipSysuser findMipSysuserByMobile(String mobile) throws DaoException {
		// No enterprise filter is applied, so the same mobile may match iscontact=1 users in
		// several enterprises, and the first by orders is returned.
		List tempList = find("from MipSysuser as MipSysuser where MipSysuser.mobile=? and iscontact = 1 " +
							 "order by MipSysuser.orders", new String[] { mobile });
		if (tempList != null && !tempList.isEmpty())
			return (MipSysuser) tempList.get(0);
		return null;
	}

	// 根据 branchid 获得员工集合
	public List findMipSysuserListGroupID(String branchID) throws DaoException,
			IllegalArgumentException {

		// This and the next method differ only in the iscontact value, 0 here and 1 there.
		return find(
				"from MipSysuser as MipSysuser "
						+ "where MipSysuser.branchid = ? and MipSysuser.iscontact=0 "
						+ "order by MipSysuser.orders", branchID);
	}

	// 根据 branchid 获得员工集合
	public List findMipSysuserListByBranchID(String branchID)
			throws DaoException, IllegalArgumentException {

		return find(
				"from MipSysuser as MipSysuser "
						+ "where MipSysuser.branchid = ? and MipSysuser.iscontact=1 "
						+ "order by MipSysuser.orders", branchID);
	}

	// 根据branchid及企业id获得用户集合
	public List findMipSysuserListByBranchIDAndEnterpriseID(String branchID,
			String enterpriseid) throws DaoException, IllegalArgumentException {

		// No iscontact filter, so both kinds of rows in the branch come back.
		return find("from MipSysuser as MipSysuser "
				+ "where MipSysuser.branchid=? and MipSysuser.enterpriseid=? "
				+ "order by MipSysuser.orders", new Object[] { branchID,
				enterpriseid });
	}

	// 根据SSOID不为空及企业id获得用户集合
	public List findMipSysuserListByEnterpriseIDWhenSSOIDIsNotNull(
			String enterpriseid) throws DaoException, IllegalArgumentException {

		// The HQL null test only excludes null, so an ssoid holding an empty string still
		// qualifies.
		return find("from MipSysuser as MipSysuser "
				+ "where MipSysuser.enterpriseid=? and MipSysuser.ssoid is not null "
				+ "order by MipSysuser.orders", enterpriseid);
	}
	
	// 根据企业id获得用户集合
	public List findMipSysuserListByEnterpriseID(String enterpriseid)
			throws DaoException, IllegalArgumentException {

		return find("from MipSysuser as MipSysuser "
				+ "where MipSysuser.enterpriseid=? " + "order by MipSysuser.orders"
				, enterpriseid);
	}
	
	// 排除联系人，根据企业id获得用户集合
	public List findGroupUsersByEnterpriseID(String enterpriseid)
			throws DaoException, IllegalArgumentException {

		// Limits the enterprise's users to iscontact=0.
		return find("from MipSysuser as MipSysuser "
				+ "where MipSysuser.enterpriseid=? and MipSysuser.iscontact=0 " + "order by MipSysuser.orders"
				, enterpriseid);
	}
	
	// 根据企业id,ismipuser = 1 查询用户集合，注意该语句查询出来的数据只有
	// MipSysuser，并没有关联查询出 MipBranch ,使用时要注意
	public List findMipSysuserListByEnterpriseIDAndItisMipUser(
			String enterpriseid) throws DaoException, IllegalArgumentException {

		// Boolean.TRUE is bound as a parameter rather than written as a literal, so Hibernate
		// converts it through the property's mapped type.
		return find("from MipSysuser as MipSysuser "
				+ "where MipSysuser.enterpriseid=? and MipSysuser.ismipuser=? "
				+ "order by MipSysuser.orders", new Object[] { enterpriseid,
				Boolean.TRUE });
	}

	// 查询企业在最近一小时新增的用户
	public List findCreatedMipSysuserListByEnterpriseidInLastHour(String enterpriseid)
			throws DaoException {
		// The cutoff is one hour back, cut to the start of that hour: at 14:37:52 the add gives
		// 13:37:52 and zeroing minutes and seconds gives 13:00:00, with milliseconds left as they
		// were, so the window spans between one and two hours.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, -1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		// The comparison is strict and the Calendar is bound directly as a timestamp parameter;
		// there is no ordering.
		return find(
				"from MipSysuser as MipSysuser "
						+ "where MipSysuser.enterpriseid=? and MipSysuser.createtime > ? "
				, new Object[] { enterpriseid, calendar });
	}

	// 查询企业在最近一小时修改的用户
	public List findModifiedMipSysuserListByEnterpriseidInLastHour(String enterpriseid)
			throws DaoException {
		// The cutoff is computed the same way as in the created-users query, so the two queries
		// share the same boundary.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, -1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		// The same cutoff is bound twice: modifytime must be after it and createtime before it, so
		// a user created inside the window appears only in the created-users query, not here.
		return find(
				"from MipSysuser as MipSysuser "
						+ "where MipSysuser.enterpriseid=? and MipSysuser.modifytime > ? and MipSysuser.createtime< ? "
				, new Object[] { enterpriseid,calendar,calendar });
	}

	// 根据用户名、机型名页查询用户集合
	public List findMipSysuserListByUserNameAndMoibileType(String userName,
			String mobileType) throws DaoException {
		// An empty or null mobileType drops the mobiletypeid condition; the same pattern is bound
		// twice because it is tried against both truename and username, whatever UseTruename says.
		if (StringUtils.isEmpty(mobileType))
			return find("from MipSysuser as MipSysuser "
					+ "where MipSysuser.truename like ? or  MipSysuser.username like ? "
					+ "order by MipSysuser.orders", new Object[] {
					new StringBuilder("%").append(userName).append("%")
							.toString(),
					new StringBuilder("%").append(userName).append("%")
							.toString() });
		else
			return find(
					"from MipSysuser as MipSysuser "
							+ "where (MipSysuser.truename like ? or  MipSysuser.username like ?) and MipSysuser.mobiletypeid=? "
							+ "order by MipSysuser.orders", new Object[] {
							new StringBuilder("%").append(userName).append("%")
									.toString(),
							new StringBuilder("%").append(userName).append("%")
									.toString(), mobileType });
	}

	// 根据用户名、机型名及企业id查询用户集合
	public List findMipSysuserListByUserNameAndMoibileType(String enterpriseId,
			String userName, String mobileType) throws DaoException {
		// This overload takes enterpriseId first and binds it first; the parentheses keep the
		// enterprise filter applying to both name alternatives.
		if (StringUtils.isEmpty(mobileType))
			return find(
					"from MipSysuser as MipSysuser "
							+ "where MipSysuser.enterpriseid=? and (MipSysuser.truename like ? or  MipSysuser.username like ?) "
							+ "order by MipSysuser.orders", new Object[] {
							enterpriseId,
							new StringBuilder("%").append(userName)
									.append("%").toString(),
							new StringBuilder("%").append(userName)
									.append("%").toString() });
		else
			return find(
					"from MipSysuser as MipSysuser "
							+ "where MipSysuser.enterpriseid=? and (MipSysuser.truename like ? or  MipSysuser.username like ?) and MipSysuser.mobiletypeid=? "
							+ "order by MipSysuser.orders", new Object[] {
							enterpriseId,
							new StringBuilder("%").append(userName)
									.append("%").toString(),
							new StringBuilder("%").append(userName)
									.append("%").toString(), mobileType });
	}

	// 根据用户名、机型名及所属企业查询用户集合
	public List findMipSysuserListByUserNameAndMoibileTypeAndEnterpriseID(
			String userName, String mobileType, String enterpriseid)
			throws DaoException {
		// Same conditions as the overload above, but enterpriseid sits last in both the HQL and
		// the array.
		if (StringUtils.isEmpty(mobileType))
			return find(
					"from MipSysuser as MipSysuser "
							+ "where ( MipSysuser.truename like ? or  MipSysuser.username like ? ) and MipSysuser.enterpriseid=? "
							+ "order by MipSysuser.orders", new Object[] {
							new StringBuilder("%").append(userName)
									.append("%").toString(),
							new StringBuilder("%").append(userName)
									.append("%").toString(), enterpriseid });
		else
			return find(
					"from MipSysuser as MipSysuser "
							+ "where (MipSysuser.truename like ? or  MipSysuser.username like ?) and MipSysuser.mobiletypeid=? and MipSysuser.enterpriseid=? "
							+ "order by MipSysuser.orders", new Object[] {
							new StringBuilder("%").append(userName)
									.append("%").toString(),
							new StringBuilder("%").append(userName)
									.append("%").toString(), mobileType,
							enterpriseid });
	}

	// 根据用户名、机型名及所属企业查询用户集合
	public Page findMipSysuserHqlPageByUserNameAndMoibileTypeAndEnterpriseID(
			String userName, String mobileType, String enterpriseid,
			int pageNum, int pageSize) throws DaoException {
		// pagedQuery takes one Hibernate type per placeholder in placeholder order; the column
		// spliced into the HQL is one of two fixed literals chosen by UseTruename, unlike the list
		// searches above that match both names.
		if (StringUtils.isEmpty(mobileType))
			return pagedQuery(
					"from MipSysuser as MipSysuser where MipSysuser."
							+ (ServerConfig.UseTruename ? "truename"
									: "username")
							+ " like ? and MipSysuser.enterpriseid=? order by MipSysuser.orders"
					, new Object[] {
							new StringBuilder("%").append(userName)
									.append("%").toString(), enterpriseid },
					new Type[] { Hibernate.STRING, Hibernate.STRING }, pageNum,
					pageSize);
		else
			return pagedQuery(
					"from MipSysuser as MipSysuser "
							+ "where MipSysuser."
							+ (ServerConfig.UseTruename ? "truename"
									: "username")
							+ " like ? and MipSysuser.mobiletypeid=? and MipSysuser.enterpriseid=? "
							+ "order by MipSysuser.orders", new Object[] {
							new StringBuilder("%").append(userName)
									.append("%").toString(), mobileType,
							enterpriseid }, new Type[] { Hibernate.STRING,
							Hibernate.STRING, Hibernate.STRING }, pageNum,
					pageSize);
	}

	public List findMipSysuserByLikeMobile(String mobile) throws DaoException {
		// Contains-match on mobile across all enterprises, limited to iscontact=0.
		return find("from MipSysuser as MipSysuser where MipSysuser.mobile like ?  and iscontact =0 order by MipSysuser.orders"
				, new StringBuilder("%").append(mobile).append("%").toString());
	}

	public List findMipSysuserByLikeMobileAndEnterpriseID(String mobile,
			String enterpriseid) throws DaoException {
		// No iscontact filter here, unlike the previous method.
		return find("from MipSysuser as MipSysuser where MipSysuser.mobile like ? and MipSysuser.enterpriseid=? order by MipSysuser.orders"
				, new Object[] {
						new StringBuilder("%").append(mobile).append("%")
								.toString(), enterpriseid });
	}
	
	public MipSysuser findSysUserbyTel(String tel,String enterpriseid) throws DaoException {
		// Limited to iscontact=1 with no order by, so with several matches the first row is
		// whichever the database returns first.
		List<MipSysuser> list =  find("from MipSysuser as MipSysuser where MipSysuser.iscontact=1 "
		 					  + " and MipSysuser.mobile = ? "
		 					  + " and MipSysuser.enterpriseid =?"
		 					, new String[]{ tel, enterpriseid });
		if(list != null && !list.isEmpty())
			return list.get(0);
		return null;
	}
	
	public MipSysuser findContactBytel(String id,String tel,String enterpriseid) throws DaoException {
		// Looks for a different iscontact=0 record in the same enterprise with the same mobile by
		// excluding the given id; passing a record's own id and mobile returns null unless a
		// second record shares that number.
		List<MipSysuser> list =  find("from MipSysuser as contact where contact.iscontact = 0 "
				 					  + "and contact.id <> ? "
									  + "and contact.mobile = ? "
									  + "and contact.enterpriseid =?"
				 					, new String[]{ id, tel, enterpriseid });
		if(list != null && !list.isEmpty())
			return list.get(0);
		return null;
	}
	
	public List findMipsysuserlistbyMobileAndMobileType(String mobile,
			String mobileType) throws DaoException {
		// Without a mobileType only the contains-match on mobile applies, across all enterprises.
		if (StringUtils.isEmpty(mobileType))
			return find("from MipSysuser as MipSysuser where MipSysuser.mobile like ? order by MipSysuser.orders"
					, new Object[] { new StringBuilder("%").append(mobile)
							.append("%").toString() });
		else
			return find(
					"from MipSysuser as MipSysuser where MipSysuser.mobile like ? and MipSysuser.mobiletypeid=? order by MipSysuser.orders"
					, new Object[] {
							new StringBuilder("%").append(mobile).append("%")
									.toString(), mobileType });
	}

	public List findMipsysuserlistbyMobileAndMobileType(String enterpriseId,
			String mobile, String mobileType) throws DaoException {
		// Same two cases as the overload above, with enterpriseId bound first.
		if (StringUtils.isEmpty(mobileType))
			return find(
					"from MipSysuser as MipSysuser where MipSysuser.enterpriseid=? and MipSysuser.mobile like ? order by MipSysuser.orders"
					, new Object[] {
							enterpriseId,
							new StringBuilder("%").append(mobile).append("%")
									.toString() });
		else
			return find(
					"from MipSysuser as MipSysuser where MipSysuser.enterpriseid=? and MipSysuser.mobile like ? and MipSysuser.mobiletypeid=? order by MipSysuser.orders"
					, new Object[] {
							enterpriseId,
							new StringBuilder("%").append(mobile).append("%")
									.toString(), mobileType });
	}

	public Page findMipsysuserHqlPageByMobileAndMobileType(String mobile,
			String mobileType, int pageNum, int pageSize) throws DaoException {
		if (StringUtils.isEmpty(mobileType)) {
			// One placeholder, so one value and one STRING type.
			return pagedQuery(
					"from MipSysuser as MipSysuser where MipSysuser.mobile like ? order by MipSysuser.orders"
					, new Object[] { new StringBuilder("%").append(mobile)
							.append("%").toString() },
					new Type[] { Hibernate.STRING }, pageNum, pageSize);
		} else {
			// Two placeholders, two values and two types, in the same order.
			return pagedQuery(
					"from MipSysuser as MipSysuser where MipSysuser.mobile like ? and MipSysuser.mobiletypeid=? order by MipSysuser.orders"
					, new Object[] {
							new StringBuilder("%").append(mobile).append("%")
									.toString(), mobileType }, new Type[] {
							Hibernate.STRING, Hibernate.STRING }, pageNum,
					pageSize);
		}
	}

	public List findMipsysuserlistbyMobileAndMobileTypeAndEnterpriseID(
			String mobile, String mobileType, String enterpriseid)
			throws DaoException {
		// Same as the list search by mobile and type, but enterpriseid is bound last in both
		// branches.
		if (StringUtils.isEmpty(mobileType))
			return find("from MipSysuser as MipSysuser where MipSysuser.mobile like ? and MipSysuser.enterpriseid=? order by MipSysuser.orders"
					, new Object[] { new StringBuilder("%").append(mobile)
							.append("%").toString(), enterpriseid });
		else
			return find(
					"from MipSysuser as MipSysuser where MipSysuser.mobile like ? and MipSysuser.mobiletypeid=? and MipSysuser.enterpriseid=? order by MipSysuser.orders"
					, new Object[] {
							new StringBuilder("%").append(mobile).append("%")
									.toString(), mobileType, enterpriseid });
	}

	public boolean isUserExist(String userId) {

		// The result depends only on whether getByPk returns an object for this key.
		MipSysuser mipUser = getByPk(userId);
		if (mipUser != null) {
			return true;
		}
		return false;
	}

	public String[] getAllUid() {
		// Loads every id in the table and copies it into an array; an empty table gives null, not
		// an empty array.
		List list = find("select id from MipSysuser");
		if (null != list && !list.isEmpty()) {
			String[] uids = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				uids[i] = (String) list.get(i);
			}
			return uids;
		}
		return null;
	}

	public String[] getAllUserMobile() {
		// Same shape as getAllUid, but the array holds mobile values, and a user without a mobile
		// contributes a null entry.
		List list = find("select mobile from MipSysuser");
		if (null != list && !list.isEmpty()) {
			String[] uids = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				uids[i] = (String) list.get(i);
			}
			return uids;
		}
		return null;
	}

	// 获取系统管理员用户数
	public long getTotalOfUser() {
		// count(*) yields one row; parsing its toString works whether Hibernate returns an Integer
		// or a Long, and only ismipuser=1 rows are counted.
		List list = find("select count(*) from MipSysuser where ismipuser = 1");
		if (null != list && !list.isEmpty()) {
			return Long.parseLong(list.get(0).toString());
		}
		return 0;
	}

	public long getTotalOfUserByEnterpriseId(String enterpriseId)
			throws DaoException {
		// The same count limited to one enterprise; the fallback 0 only applies if the list is
		// null or empty.
		List list = find(
				"select count(*) from MipSysuser where ismipuser = 1 and enterpriseid =?"
				, new Object[] { enterpriseId });
		if (null != list && !list.isEmpty()) {
			return Long.parseLong(list.get(0).toString());
		}
		return 0;
	}

	public long getTotalOfNewUserByEnterpriseIdAndTime(String enterpriseId,
			Calendar starttime, Calendar endtime) throws DaoException {
		List list = null;
		// A null enterpriseId switches to a count over all enterprises; the interval is half-open,
		// so a user created exactly at endtime falls into the next interval.
		if (enterpriseId != null) {
			list = find(
					"select count(*) from MipSysuser where ismipuser = 1 and enterpriseid =? and createtime >=? and createtime <?"
					, new Object[] { enterpriseId, starttime, endtime });
		} else {
			list = find(
					"select count(*) from MipSysuser where ismipuser = 1 and createtime >=? and createtime <?"
					, new Object[] { starttime, endtime });
		}
		if (null != list && !list.isEmpty()) {
			return Long.parseLong(list.get(0).toString());
		}
		return 0;
	}

	// 获取管理员活动用户数
	public long getTotalOfActiveUser() {
		// Counts rows with enable=1 across all enterprises, with no ismipuser filter.
		List list = find("select count(*) from MipSysuser where enable=1");
		if (null != list && !list.isEmpty()) {
			return Long.parseLong(list.get(0).toString());
		}
		return 0;
	}

	// 删除源系统管理员用户
	public Object deleteMipSysuserByUserNameAndEnterpriseID(
			final String username, final String enterpriseid) {
		// Runs a bulk HQL delete inside a HibernateTemplate callback; executeUpdate works directly
		// in the database and returns the deleted row count, which comes back boxed as the Object
		// result, and entities already loaded in a session are not updated by it.
		return getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				Object o = session
						.createQuery(
								"delete from MipSysuser mipSysuser where mipSysuser.username=:username and mipSysuser.enterpriseid=:enterpriseid")
						.setString("username", username).setString(
								"enterpriseid", enterpriseid).executeUpdate();
				return o;
			}
		});
	}

	// 根据角色ID查询拥有该角色的用户
	public List findMipSysuserListByRoleID(String roleid) throws DaoException,
			IllegalArgumentException {
		// The subquery collects userid values from MipUserRole rows with this roleid, and each
		// matching user appears once because the outer query filters MipSysuser by IN.
		return find(
				"from MipSysuser as MipSysuser "
						+ "where MipSysuser.id IN("
						+ " select MipUserRole.userid from MipUserRole as MipUserRole"
						+ " where MipUserRole.roleid = ? " + ") "
						+ "order by MipSysuser.orders", roleid);
	}

	// 根据企业id,角色ID查询拥有该角色的用户
	public List findMipSysuserListByRoleID(String roleid, String enterpriseid)
			throws DaoException, IllegalArgumentException {
		// Same role subquery, with the enterprise condition added after it; the array order
		// roleid, enterpriseid follows the placeholders.
		return find(
				"from MipSysuser as MipSysuser "
						+ "where MipSysuser.id IN("
						+ " select MipUserRole.userid from MipUserRole as MipUserRole"
						+ " where MipUserRole.roleid = ? " + ") "
						+ "and MipSysuser.enterpriseid = ? "
						+ "order by MipSysuser.orders", new Object[] { roleid,
						enterpriseid });
	}

	// 根据手机号结尾部分模糊查询用户
	public MipSysuser getMipSysUserByMobileLeftLike(String mobile)
			throws DaoException {
		// Only a leading % is added, so the given digits must end the stored mobile: "5678"
		// matches "13912345678"; there is no order by, so which of several matches comes first is
		// not fixed.
		List list = find("from MipSysuser as MipSysuser where MipSysuser.mobile like ?"
				, new StringBuilder("%").append(mobile).toString());
		if (list != null && !list.isEmpty()) {
			return (MipSysuser) list.get(0);
		}
		return null;
	}

	// 根据用户id，取用户姓名
	public String findUserTruenameByUserId(String userid) throws DaoException {
		// A single-column projection, so null is returned both when no user has this id and when
		// that user's truename is null.
		List list = find(
				"select user.truename from MipSysuser as user where user.id=?"
				, new Object[] { userid });
		if (null != list && list.size() > 0) {
			return (String) list.get(0);
		}
		return null;
	}

	// 根据enterpriseid和用户名模糊查询
	public HqlPage findUserByTruename(String enterpriseid, String truename,
			int pageid) {
		// The page size is fixed at 20 and sorting is by truename descending; the BOOLEAN type
		// lines up with Boolean.TRUE for ismipuser.
		return (HqlPage) this
				.pagedQuery(
						"from MipSysuser where enterpriseid =? and ismipuser =? and iscontact = 1 and truename like? order by truename desc"
						, new Object[] {
								enterpriseid,
								Boolean.TRUE,
								new StringBuilder("%").append(truename)
										.append("%").toString() },
						new Type[] { Hibernate.STRING, Hibernate.BOOLEAN,
								Hibernate.STRING }, pageid, 20);
	}

	public void deleteUserExtends(String c1, String c2, String c3, String c4,
			String c5) {
		// Builds one bulk update with no where clause, so it touches every MipSysuser row, and a
		// column is set to '' only when its argument is blank (null, empty or whitespace only).
		String hql = "update MipSysuser as c set";
		int ecount = 0;
		if (StringUtils.isBlank(c1)) {
			ecount++;
			hql += "  c.c1='' , ";
		}
		if (StringUtils.isBlank(c2)) {
			ecount++;
			hql += "  c.c2='' , ";
		}

		if (StringUtils.isBlank(c3)) {
			ecount++;
			hql += "  c.c3='' , ";
		}

		if (StringUtils.isBlank(c4)) {
			ecount++;
			hql += "  c.c4='' , ";
		}

		if (StringUtils.isBlank(c5)) {
			ecount++;
			hql += "  c.c5='' , ";
		}
		// With no blank argument there is nothing to set, so no query runs.
		if (ecount == 0)
			return;
		// Cuts off the trailing separator: with only c1 blank the text ends in "c.c1='' , ", the
		// last comma sits one place after a space, and cutting at last-1 leaves "update MipSysuser
		// as c set  c.c1=''"; with several blanks the inner commas stay as separators.
		int last = hql.lastIndexOf(",");
		hql = hql.substring(0, last - 1);
		// The anonymous callback below can only read a final local, so the built string is copied
		// into one.
		final String updateHql = hql;

		getHibernateTemplate().execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				return session.createQuery(updateHql).executeUpdate();
			}
		});
	}

	public HqlPage getUserByEnterpriseId(String enterpriseid, int pageid,
			int pagesize) {
		// Like the truename search but without a name filter, sorted by truename ascending, with
		// the page size chosen by the caller.
		return (HqlPage) this
				.pagedQuery(
						"from MipSysuser where enterpriseid =? and ismipuser =? and iscontact = 1 order by truename asc"
						, new Object[] { enterpriseid, Boolean.TRUE },
						new Type[] { Hibernate.STRING, Hibernate.BOOLEAN },
						pageid, pagesize);
	}

	// 根据userid获取于该用户相关的企业id
	public MipSysuser getEnterpriseIdByUserId(String userid) throws Exception {
		// Returns the whole entity found by id, not just its enterprise id, or null when no row
		// matches.
		List<MipSysuser> userList = find(
				"from MipSysuser as MipSysuser where MipSysuser.id =? ", userid);
		if (userList != null && userList.size() > 0)
			return userList.get(0);
		return null;
	}

	public MipSysuser findMipSysuserBySSOIDAndEnterpriseid(String ssoid,
			String enterpriseid) throws DaoException {
		// Among several users with this ssoid in one enterprise, the smallest orders value wins.
		List<MipSysuser> list = find(
				"from MipSysuser as MipSysuser "
						+ "where MipSysuser.ssoid=? and MipSysuser.enterpriseid=? "
						+ "order by MipSysuser.orders", new Object[] { ssoid,
						enterpriseid });
		if (list != null && !list.isEmpty())
			return list.get(0);
		return null;
	}

	public MipSysuser findMipSysuserByMobileAndEnterpriseIDANDIscontact(String mobile,
			String enterpriseID) throws DaoException {
		// Same query as the iscontact=0 mobile lookup above, but for iscontact=1 rows.
		List tempList = find("from MipSysuser as MipSysuser "
				+ "where MipSysuser.mobile=? and MipSysuser.enterpriseid=? and iscontact = 1 "
				+ "order by MipSysuser.orders", new String[] { mobile,
				enterpriseID });
		if (tempList != null && !tempList.isEmpty())
			return (MipSysuser) tempList.get(0);
		return null;
	}

	// 根据userid获取用户客户端版本号
	public String findMipSysuserMSCByUid(String uid) throws DaoException {
		// Concatenating with "" turns a null mscVersion into the string "null", so null is
		// returned only when no user has this id.
		List list = find(
				"select user.mscVersion from MipSysuser  user where user.id=? "
				, uid);
		if (list != null && !list.isEmpty()) {
			return list.get(0) + "";
		}
		return null;
	}

	public MipSysuser findSysUserByTime(String userid, Calendar starttime,
			Calendar endtime) throws DaoException {
		// Both time bounds are inclusive here, unlike the enterprise variant below.
		List userList = find(
				"select user from MipSysuser user where user.createtime>=? and user.createtime<=? and user.id=?"
				, new Object[] { starttime, endtime, userid });
		if (userList != null && userList.size() > 0) {
			return (MipSysuser) userList.get(0);
		}
		return null;
	}
	
	public List<MipSysuser> findSysUserIsMipSSLAndNotDelCert(){
		// An empty result is returned as null rather than an empty list.
		List<MipSysuser> userlist = find("select user from MipSysuser user where user.ismipssluser=1 and isdelcert=0");
		if (userlist != null && userlist.size() > 0) {
			return userlist;
		}
		return null;
	}

	public List findSysUserByTime(Calendar starttime,
			Calendar endtime, String enterpriseid) throws DaoException {
		// Both time bounds are strict here, so users created exactly at starttime or endtime are
		// left out; no match gives null.
		List userList = find(
				"select user from MipSysuser user where user.createtime>? and user.createtime<? and user.enterpriseid=?"
				, new Object[] { starttime, endtime, enterpriseid });
		if (userList != null && userList.size() > 0) {
			return userList;
		}
		return null;
	}
}
