/*
 * Keeps the rows that link users to groups, each with an orderid that fixes the user's place in
 * the group's listing. It adds and removes memberships, answers membership questions and lists or
 * pages a group's users sorted by orderid. upuser and downuser first call needOrderAgain, and when
 * orderids repeat they renumber the group with orderagain. They then swap the user's orderid with
 * the neighbouring row's. Data access goes through manager fields inherited from BaseService, and
 * sibling services are fetched by name from ServerConfig.beanFacotry.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipGroup;
import com.calvolia.mip.dataaccess.vo.MipGroupUser;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipGroupUserServiceImpl extends BaseService {

	/**
	 * userId may hold several comma-separated ids. Ids already in the group are skipped. Each new
	 * row gets the group's current highest orderid plus one, or 0 when the group has no rows yet.
	 */
	public void addUser(String groupId, String userId) throws DaoException {
		// Both arguments must be non-empty, otherwise an IllegalArgumentException with no message
		// is thrown.
		if ((StringUtils.isEmpty(userId)) || (StringUtils.isEmpty(groupId)))
			throw new IllegalArgumentException();
		String[] uids = userId.split(",");
		for (int i = 0; i < uids.length; ++i) {
			if (this.mipGroupUserManager.getMipGroupUser(groupId, uids[i]) == null) {
				MipGroupUser mipGroupUser = new MipGroupUser();
				mipGroupUser.setGroupid(groupId);
				mipGroupUser.setUserid(uids[i]);
				// The highest row is looked up again for every id, so each new member is placed
				// after whatever the group holds at that moment.
				MipGroupUser mgu = findlastUser(groupId);
				if (mgu != null)
					mipGroupUser.setOrderid(mgu.getOrderid() + 1);
				else mipGroupUser.setOrderid(0);
				this.mipGroupUserManager.create(mipGroupUser);
			}
		}
	}

	public Boolean isThisUserInAnyGroup(String id) throws DaoException {
		if (StringUtils.isEmpty(id))
			throw new IllegalArgumentException(MipUi
					.get("miplib_MipGroupUserServiceImpl_1"));
		java.util.List list = this.mipGroupUserManager.isThisUserInAnyGroup(id);
		// Returns true only when the manager returns at least one row for this user.
		return ((list != null) && (!list.isEmpty())) ? true : false;
	}

	public void deleteUser(String groupId, String userId)
			throws DaoException {
		if ((StringUtils.isEmpty(userId)) || (StringUtils.isEmpty(groupId)))
			throw new IllegalArgumentException();
		// Removes this group's membership for each comma-separated id.
		String[] uids = userId.split(",");
		for (int i = 0; i < uids.length; ++i) {
			MipGroupUser mipGroupUser = this.mipGroupUserManager
					.getMipGroupUser(groupId, uids[i]);
			this.mipGroupUserManager.delete(mipGroupUser);
		}
	}

	@SuppressWarnings("unchecked")
	public java.util.List getUserListByGroup(String groupId)
			throws DaoException {
		if (StringUtils.isEmpty(groupId))
			throw new IllegalArgumentException();
		return this.mipGroupUserManager.getUserListByGroup(groupId);
	}

	public Boolean isThisGroupHasThisUser(String groupid, String userid)
			throws DaoException {
		// Rejects the call only when both ids are empty, because the test joins them with &&.
		if ((StringUtils.isEmpty(userid)) && (StringUtils.isEmpty(groupid)))
			throw new IllegalArgumentException(MipUi.get("miplib_MipGroupUserServiceImpl_1"));
		MipGroupUser g = this.mipGroupUserManager.getMipGroupUser(groupid,
				userid);
		// A row counts as membership only when it exists and carries a non-empty userid.
		return ((g != null) && (!StringUtils.isEmpty(g.getUserid()))) ? true : false;
	}

	public java.util.List findGroupListByUserid(String userid)
			throws DaoException {
		if ((StringUtils.isEmpty(userid)) && (StringUtils.isEmpty(userid)))
			throw new IllegalArgumentException(MipUi
					.get("miplib_MipGroupUserServiceImpl_1"));
		java.util.List list = this.mipGroupUserManager
				.findGroupListByUserid(userid);
		// Returns null rather than an empty list when the user belongs to no group, so callers
		// must check for null.
		if ((list != null) && (list.size() > 0)) {
			return list;
		}
		return null;
	}

	/**
	 * Pages through the group's users whose iscontact is 0, in orderid order, binding groupid as a
	 * string parameter.
	 */
	public HqlPage findUserByGroupId(String groupid, int pageid, int pagesize) 
	{
		return (HqlPage) this.mipSysuserManager
				.pagedQuery(
						"select user from MipSysuser user ,MipGroupUser groupuser where user.iscontact=0 and  groupuser.groupid = ? and user.id = groupuser.userid order by groupuser.orderid",
						new Object[] { groupid }, new Type[] { Hibernate.STRING },
						pageid, pagesize);
	}

	/**
	 * Same join, filter and order as findUserByGroupId, but returns every matching user at once.
	 */
	public java.util.List<MipSysuser> findUserListByGroupId(String groupid) throws DaoException {
		return this.mipSysuserManager
				.find("select user from MipSysuser as user ,MipGroupUser as groupuser where user.iscontact=0 and  groupuser.groupid = ? and user.id = groupuser.userid order by groupuser.orderid",
						groupid);
	}

	/**
	 * Reports whether orderids need renumbering by comparing distinct orderids with the row count.
	 * For example, four rows with orderids 0,1,1,2 give 3 < 4, so it returns true. Four distinct
	 * orderids give 4 == 4, so it returns false.
	 */
	public boolean needOrderAgain(String gourpid) throws DaoException {
		int ordercount = 0;
		int usercount = 0;

		/** order 统计 */
		List list = this.mipGroupUserManager.find(
				"select count(DISTINCT orderid) from MipGroupUser where groupid =?",
				gourpid);
		if ((list != null) && (!list.isEmpty()) && (list.get(0) != null))
			ordercount = Integer.parseInt(list.get(0).toString());
		/** user 统计 */
		List userlist = this.mipGroupUserManager
				.find("select count(*) from MipGroupUser where groupid =?",
						gourpid);
		if ((userlist != null) && (!userlist.isEmpty()))
			usercount = Integer.parseInt(userlist.get(0).toString());
		if (ordercount < usercount)
			return true;
		if (ordercount == usercount)
			return false;
		return true;
	}

	/**
	 * Moves a user one place up in the group. With no group given, it falls back to the first root
	 * group from MipGroupServiceImpl. Nothing moves when userid is blank or the user has no row in
	 * the group.
	 */
	public void upuser(String userid, String gourpid) throws DaoException,
			IllegalArgumentException {
		if (StringUtils.isBlank(gourpid)) {
			MipGroupServiceImpl mipGroupServiceImpl = (MipGroupServiceImpl) ServerConfig.beanFacotry.getBean("mipGroupServiceImpl");
			List<MipGroup> rglist = mipGroupServiceImpl.getRootGroups();
			if (rglist != null && !rglist.isEmpty()) {
				gourpid = rglist.get(0).getId();
			}
		}
		// Renumbering first makes orderids distinct, so the user's orderid picks out exactly one
		// row.
		if (needOrderAgain(gourpid)) {
			orderagain(gourpid);
		}

		if (StringUtils.isNotBlank(userid)) {
			// find up user
			MipGroupUser mgu = this.findGroupUserByUseridandGroupid(userid,
					gourpid);
			MipGroupUser firstmgu = this.findfirstUser(gourpid);
			if (mgu != null) {
				if (mgu.getOrderid() == firstmgu.getOrderid()) {
					mgu = this.findGroupUserByUseridandGroupid(userid, gourpid);
				}
				// A user already in first place, or holding orderid 0, cannot move up, and the
				// else branch throws.
				if ((mgu.getOrderid() != firstmgu.getOrderid())
						&& (mgu.getOrderid() != 0)) {
					int order = mgu.getOrderid();
					java.util.List<MipGroupUser> list = findMipGroupuserListByUserIDAndGroupID(gourpid);
					if (list != null && list.size() > 0)
					{
						// The list is sorted by orderid, so the matching row's index is at least 1
						// when its orderid differs from the first row's, and i - 1 is the row just
						// above it.
						for (int i = 0; i < list.size(); i++) {
							MipGroupUser mipGroupUser = (MipGroupUser) list
									.get(i);
							if (order == mipGroupUser.getOrderid()) {
								MipGroupUser mipgu = (MipGroupUser) list
										.get(i - 1);
								// Swaps the two orderids. For example, with A=0, B=1, C=2, moving
								// C up gives C=1 and B=2.
								mgu.setOrderid(mipgu.getOrderid());
								mipgu.setOrderid(order);
								updateGroupUser(mgu);
								updateGroupUser(mipgu);
								break;
							}
						}
					}
				} 
				else {
					throw new IllegalArgumentException(MipUi.get("miplib_MipGroupUserServiceImpl_2"));
				}
			}
		}
	}

	/**
	 * Filters by group id only and returns all of the group's rows sorted by orderid.
	 */
	public java.util.List<MipGroupUser> findMipGroupuserListByUserIDAndGroupID(String gourpid) throws DaoException {
		List<MipGroupUser> list = this.mipGroupManager
				.find("from MipGroupUser where groupid=? order by orderid",
						new Object[] { gourpid });
		return list;
	}

	/**
	 * Mirror of upuser: moves a user one place down by swapping orderids with the next row. The
	 * user already in last place gets an IllegalArgumentException.
	 */
	public void downuser(String userid, String gourpid) throws DaoException,
			IllegalArgumentException {
		if (StringUtils.isBlank(gourpid)) {
			MipGroupServiceImpl mipGroupServiceImpl = (MipGroupServiceImpl) ServerConfig.beanFacotry.getBean("mipGroupServiceImpl");
			List<MipGroup> rglist = mipGroupServiceImpl.getRootGroups();
			if (rglist != null && !rglist.isEmpty()) {
				gourpid = rglist.get(0).getId();
			}
		}
		if (needOrderAgain(gourpid)) {
			orderagain(gourpid);
		}

		{
			// find down user;
			MipGroupUser mgu = findGroupUserByUseridandGroupid(userid, gourpid);
			MipGroupUser lastmgu = findlastUser(gourpid);
			if (mgu != null) {
				if (mgu.getOrderid() == lastmgu.getOrderid()) {
					mgu = this.findGroupUserByUseridandGroupid(userid, gourpid);
				}
				// Only a user whose orderid differs from the highest one can move down, so i + 1
				// stays within the list.
				if (mgu.getOrderid() != lastmgu.getOrderid()) {
					int order = mgu.getOrderid();
					java.util.List<MipGroupUser> list = findMipGroupuserListByUserIDAndGroupID(gourpid);
					
					
					if (list != null && list.size() > 0)
					{
						for (int i = 0; i < list.size(); i++) {
							MipGroupUser mipGroupUser = (MipGroupUser) list
									.get(i);
							if (order == mipGroupUser.getOrderid()) {
								MipGroupUser mipgu = (MipGroupUser) list
										.get(i + 1);
								mgu.setOrderid(mipgu.getOrderid());
								mipgu.setOrderid(order);
								updateGroupUser(mgu);
								updateGroupUser(mipgu);
								break;
							}
						}
					}
				} else {
					throw new IllegalArgumentException(MipUi.get("miplib_MipGroupUserServiceImpl_3"));
				}
			}
		}
	}

	/**
	 * Renumbers the group's rows 0..n-1 in their current orderid order and merges each row. For
	 * example, orderids 0,1,1,2 become 0,1,2,3, and tied rows keep the order the query returned.
	 */
	public void orderagain(String gourpid) throws DaoException,
			IllegalArgumentException {
		List<MipGroupUser> list = findAllMipGroupUser(gourpid);
		for (int i = 0; i < list.size(); ++i) {
			MipGroupUser m = (MipGroupUser) list.get(i);
			m.setOrderid(i);
			updateGroupUser(m);
		}
	}

	public java.util.List<MipGroupUser> findAllMipGroupUser(String groupid) throws DaoException {
		java.util.List<MipGroupUser> list = this.mipGroupUserManager.find(
				"from MipGroupUser where groupid =? order by orderid", groupid);
		return list;
	}

	/**
	 * Returns the row with the highest orderid, or null when the group has no rows.
	 */
	public MipGroupUser findlastUser(String gourpid) throws DaoException {
		List<MipGroupUser> list = this.mipGroupUserManager.find(
				"from MipGroupUser where groupid = ? order by orderid desc",
				gourpid);
		if ((list != null) && (!list.isEmpty())) {
			return (MipGroupUser) list.get(0);
		}
		return null;
	}

	/**
	 * Returns the row with the lowest orderid, or null when the group has no rows.
	 */
	public MipGroupUser findfirstUser(String gourpid) throws DaoException {
		List<MipGroupUser> list = this.mipGroupUserManager.find(
				"from MipGroupUser where groupid = ? order by orderid ",
				gourpid);
		if ((list != null) && (!list.isEmpty())) {
			return (MipGroupUser) list.get(0);
		}
		return null;
	}

	public void updateGroupUser(MipGroupUser mgu) throws DaoException {
		this.mipGroupUserManager.merge(mgu);
	}

	public MipGroupUser findGroupUserByUseridandGroupid(String userid,
			String gourpid) throws DaoException {
		List<MipGroupUser> list = this.mipGroupUserManager.find(
				"from MipGroupUser where userid =? and groupid=?", new Object[] {
						userid, gourpid });
		if ((list != null) && (!list.isEmpty())) {
			return (MipGroupUser) list.get(0);
		}
		return null;
	}

	/**
	 * The order argument is boxed to Integer so it can be passed in the Object[] of query
	 * parameters.
	 */
	public MipGroupUser findGroupUserByorderandGroupid(int order,
			String gourpid) throws DaoException {
		java.util.List<MipGroupUser> list = this.mipGroupUserManager
				.find("from MipGroupUser where orderid =? and groupid=?",
						new Object[] { Integer.valueOf(order), gourpid });
		if ((list != null) && (!list.isEmpty())) {
			return (MipGroupUser) list.get(0);
		}
		return null;
	}

	/**
	 * A type ending in "1" moves the user from oldgroupid to groupId. A type ending in "2" adds
	 * the user to groupId and keeps the old membership. Any other type writes nothing.
	 */
	public void opGroupUsers(String userId, String groupId, String type,
			String oldgroupid) throws DaoException {
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		mipSysuserServiceImpl.findMipSysuserByID(userId);

		MipGroupUser exsitmg = null;
		// With an old group given, the call fails if the user already belongs to the target group.
		if (StringUtils.isNotBlank(oldgroupid)) {
			exsitmg = mipGroupUserManager.getMipGroupUser(groupId, userId);
			if (exsitmg != null) {
				throw new IllegalArgumentException(MipUi.get("miplib_MipGroupUserServiceImpl_4"));
			}
		}

		if (type.endsWith("1")) {
			MipGroupUser mg = null;
			if (StringUtils.isNotBlank(oldgroupid))
				mg = mipGroupUserManager.getMipGroupUser(oldgroupid, userId);
			// The same-group check runs before the delete, so a request naming the same group
			// removes nothing.
			if (StringUtils.equals(oldgroupid, groupId))
				throw new IllegalArgumentException(MipUi.get("miplib_MipGroupUserServiceImpl_4"));
			if (mg != null)
				mipGroupUserManager.delete(mg);
		}
		if ((type.endsWith("2")) || (type.endsWith("1"))) {
			if (StringUtils.equals(oldgroupid, groupId)) {
				throw new IllegalArgumentException(MipUi.get("miplib_MipGroupUserServiceImpl_4"));
			}
			MipGroupUser mgu = new MipGroupUser();
			mgu.setGroupid(groupId);
			mgu.setUserid(userId);
			// The new row goes after the group's highest orderid. An empty group yields max 0, so
			// its first row gets orderid 1, whereas addUser would give 0.
			int maxOrderid = getMaxOrderidByGroupId(groupId);
			maxOrderid++;
			mgu.setOrderid(maxOrderid);
			mipGroupUserManager.create(mgu);
		}
	}

	private int getMaxOrderidByGroupId(String groupId) throws DaoException {
		List list = this.mipGroupUserManager
				.find("SELECT max(orderid) FROM MipGroupUser WHERE groupid=?",
						new Object[] { groupId });
		int maxOrderid = 0;
		// max() returns a single row holding null when the group has no rows, which is read as 0.
		if ((list != null) && (!list.isEmpty()) && (list.get(0) != null))
			maxOrderid = Integer.parseInt(list.get(0).toString());
		return maxOrderid;
	}

	public void createGroupUser(MipGroupUser mgu) throws DaoException {
		mipGroupUserManager.create(mgu);
	}

	/**
	 * Removes the user's membership in this group if present. Returns true when the user is then
	 * left in no group at all.
	 */
	public boolean deleteGroupuser(String userid, String groupid)
			throws DaoException {
		MipGroupUser mg = this.mipGroupUserManager.getMipGroupUser(groupid,
				userid);
		if (mg != null) {
			mipGroupUserManager.delete(mg);
		}
		List list = mipGroupUserManager.findGroupListByUserid(userid);
		if ((list != null) && (!list.isEmpty())) {
			return false;
		}
		return true;
	}

	/**
	 * Removes every membership of the user. Returns true only when at least one row was found, and
	 * false for a blank id or a user with no rows.
	 */
	public boolean deleteUser(String userid) throws DaoException {
		boolean b = false;
		if (StringUtils.isNotBlank(userid)) {
			List list = this.mipGroupUserManager.find("from MipGroupUser where userid=?", new Object[] { userid });
			if ((list != null) && (!list.isEmpty())) {
				for (int i = 0; i < list.size(); ++i) {
					MipGroupUser mgu = (MipGroupUser) list.get(i);
					if (mgu != null) {
						mipGroupUserManager.delete(mgu);
					}
				}
				b = true;
				return b;
			}
			return b;
		}
		return b;
	}
}
