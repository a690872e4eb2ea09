/*
 * Manages customer user records through the inherited mipCustomSysuserManager: existence checks,
 * create and update with validation, deletion, reordering, lookups and paged listings. Each user
 * has a catalogid and an integer orders value. Create places a user after the highest orders in
 * its catalog, and the up and down sort methods swap orders with the nearest neighbour in the same
 * catalog. Almost every query sorts by orders. Mobile numbers are kept unique: create rejects a
 * mobile that is already stored, and update rejects one held by a different id. Validation
 * failures raise IllegalArgumentException with text from MipUi, and persistence errors surface as
 * DaoException.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipCustomSysuser;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.exception.InvalidUsernamePasswordException;
import com.calvolia.mip.service.exception.UserAlreadyExistException;
import com.calvolia.mip.ui.MipUi;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipCustomSysuserServiceImpl extends BaseService {

	/**
	 * 判断指定ID的客户用户是否存在
	 * @param ID
	 * @return boolean
	 */
	public boolean isCustomSysuserIDExist(String ID){
		// An empty ID is rejected before querying; any other value goes straight into the id
		// equality query.
		if (ID.length() == 0)
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_1"));
		List listUser;
	    try {
	      listUser = mipCustomSysuserManager.find("from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.id = ?", ID);
	      // Any matching row means the id exists; a null or empty result means it does not.
	      if ((listUser == null) || (listUser.size() <= 0))
	        return false;
	      return true;
	    } catch (DaoException e) {
		}
		// Reached only when the query throws DaoException, which is swallowed here, so the caller
		// sees false exactly as for a missing id.
		return false;
	}
  

	/**
	 * 新建客户用户
	 * @param mipCustomSysuser
	 * @param isSendSmsNotice
	 * @throws DaoException
	 * @throws UserAlreadyExistException
	 * @throws IllegalArgumentException
	 */
	public void createMipCustomSysuser(MipCustomSysuser mipCustomSysuser, boolean isSendSmsNotice) throws DaoException, UserAlreadyExistException, IllegalArgumentException {
	    // Checks run in this order: object present, catalogid not the empty string, mobile not
	    // null or empty. The first failure throws and nothing is saved.
	    if (mipCustomSysuser == null)
	      throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_2"));
	    else if (mipCustomSysuser.getCatalogid().equals(""))
	      throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_3"));
	    else if ((mipCustomSysuser.getMobile() == null) || (mipCustomSysuser.getMobile().length() == 0))
	      throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_4"));
	    // The duplicate mobile check covers every stored user in every catalog; a hit aborts with
	    // UserAlreadyExistException before any field is changed.
	    if (mipCustomSysuserManager.loadByKey("mobile", mipCustomSysuser.getMobile()) != null)
	      throw new UserAlreadyExistException(MipUi.get("miplib_MipCustomSysuserServiceImpl_5"));
	    // The creation time is stamped here and overwrites whatever the caller set.
	    Calendar createTime = Calendar.getInstance();
	    createTime.setTime(new Date());
	    mipCustomSysuser.setCreatetime(createTime);

	    // The new user goes after the last one in its catalog: with existing orders 10, 11 and 15
	    // the max is 15, so the new user gets 16.
	    List list = mipCustomSysuserManager.find("select max(MipCustomSysuser.orders) from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.catalogid = ?", mipCustomSysuser.getCatalogid());
	    if ((list.size() > 0) && (list.get(0) != null))
	      mipCustomSysuser.setOrders(((Integer)list.get(0)).intValue() + 1);
	    else {
	      // An empty catalog makes max() return a single null row, so the first user in a catalog
	      // starts at 10.
	      mipCustomSysuser.setOrders(10);
	    }
	    
	    // The passed object itself is persisted, so the caller sees the createtime and orders set
	    // above.
	    mipCustomSysuserManager.create(mipCustomSysuser);
	}


	/**
	 * 更新客户用户
	 * @param mipCustomSysuser
	 * @throws DaoException
	 * @throws UserAlreadyExistException
	 * @throws IllegalArgumentException
	 * @throws InvalidUsernamePasswordException
	 */
	public void updateMipCustomSysuser(MipCustomSysuser mipCustomSysuser) throws DaoException, UserAlreadyExistException, IllegalArgumentException, InvalidUsernamePasswordException {
		mipCustomSysuserManager.evict(mipCustomSysuser);
		// Same field checks as create. The object must also carry a non-empty id, because the
		// mobile check below throws IllegalArgumentException for an empty one.
		if (mipCustomSysuser == null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_6"));
		else if (mipCustomSysuser.getCatalogid().equals(""))
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_7"));
		else if ((mipCustomSysuser.getMobile() == null) || (mipCustomSysuser.getMobile().length() == 0)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_8"));
		}
	    // Only another user holding the same mobile counts as a conflict; keeping one's own mobile
	    // passes because the query excludes this id.
	    if (isMipCustomSysuserMobileExist(mipCustomSysuser.getMobile(), mipCustomSysuser.getId())) {
	      throw new UserAlreadyExistException(MipUi.get("miplib_MipCustomSysuserServiceImpl_9"));
	    }
	    mipCustomSysuserManager.update(mipCustomSysuser);
	}

	
	/**
	 * 直接更新客户用户
	 * @param mipCustomSysuser
	 * @throws DaoException
	 */
	public void updateMipCustomSysuserDirect(MipCustomSysuser mipCustomSysuser) throws DaoException {
		// Unlike updateMipCustomSysuser, nothing is validated here and mobile uniqueness is not
		// checked.
		mipCustomSysuserManager.update(mipCustomSysuser);
	}
	
	
	/**
	 * 根据ID删除客户用户
	 * @param ID
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void deleteMipCustomSysuserByID(String ID) throws DaoException, IllegalArgumentException {
		MipCustomSysuser mipCustomSysuser = mipCustomSysuserManager.getByPk(ID);
		// An unknown id is ignored without raising an error.
		if (mipCustomSysuser != null)
			mipCustomSysuserManager.delete(mipCustomSysuser);
	}


	/**
	 * 向上排序客户用户
	 * @param ID
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void upSortMipCustomSysuserByID(String ID) throws DaoException, IllegalArgumentException {
		MipCustomSysuser mipCustomSysuser = mipCustomSysuserManager.getByPk(ID);
		if (mipCustomSysuser != null) {
			List listMipCustomSysuser;
			// Fetches users in the same catalog with smaller orders, highest first, so element 0
			// is the immediate predecessor.
			listMipCustomSysuser = mipCustomSysuserManager.find("from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.catalogid = ? and MipCustomSysuser.orders < ? order by MipCustomSysuser.orders desc", new Object[] { mipCustomSysuser.getCatalogid(), new Integer(mipCustomSysuser.getOrders()) });
			// If the user is already first in its catalog, the list is empty and nothing changes.
			if ((listMipCustomSysuser.size() > 0) && (listMipCustomSysuser.get(0) != null)) {
				MipCustomSysuser mipCUstomSysuser2 = (MipCustomSysuser)listMipCustomSysuser.get(0);
				// The two users swap orders and both rows are written: with orders 10, 12 and 15,
				// moving up the 15 gives it 12 and gives the former 12 the value 15.
				int orders = mipCustomSysuser.getOrders();
				mipCustomSysuser.setOrders(mipCUstomSysuser2.getOrders());
				mipCUstomSysuser2.setOrders(orders);
				mipCustomSysuserManager.update(mipCustomSysuser);
				mipCustomSysuserManager.update(mipCUstomSysuser2);
			}
		} else {
			// Unlike delete, an unknown id here is an error.
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_10"));
		}
	}

	
	/**
	 * 向下排序客户用户
	 * @param ID
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void downSortMipCustomSysuserByID(String ID) throws DaoException, IllegalArgumentException {
		MipCustomSysuser mipCustomSysuser = mipCustomSysuserManager.getByPk(ID);
		if (mipCustomSysuser != null) {
			List listMipCustomSysuser;
			// Mirror of the up move: larger orders in ascending order, so element 0 is the
			// immediate successor, and the last user in a catalog stays put.
			listMipCustomSysuser = mipCustomSysuserManager.find("from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.catalogid = ? and MipCustomSysuser.orders > ? order by MipCustomSysuser.orders", new Object[] { mipCustomSysuser.getCatalogid(), new Integer(mipCustomSysuser.getOrders()) });
			if ((listMipCustomSysuser.size() > 0) && (listMipCustomSysuser.get(0) != null)) {
				MipCustomSysuser MipCustomSysuser2 = (MipCustomSysuser)listMipCustomSysuser.get(0);
				int orders = mipCustomSysuser.getOrders();
				mipCustomSysuser.setOrders(MipCustomSysuser2.getOrders());
				MipCustomSysuser2.setOrders(orders);
				mipCustomSysuserManager.update(mipCustomSysuser);
				mipCustomSysuserManager.update(MipCustomSysuser2);
			}
		} else {
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_11"));
		}
	}


	/**
	 * 根据用户名模糊查找客户用户列表
	 * @param userName
	 * @return List
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findMipCustomSysuserListByLikeUserName(String userName) throws DaoException, IllegalArgumentException {
		// A null or empty name is rejected. Otherwise the name is wrapped in % to match anywhere
		// in username, and any % or _ it contains also act as LIKE wildcards.
		if (StringUtils.isEmpty(userName)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_12"));
		}
		return mipCustomSysuserManager.find("from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.username like ? order by MipCustomSysuser.orders", "%" + userName + "%");
	}
	
	
	/**
	 * 根据客户目录查找客户用户列表.
	 * @param customCatalogID
	 * @return List
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findMipCustomSysuserListByCustomCatalogID(String customCatalogID) throws DaoException, IllegalArgumentException {
		// Delegates entirely to the manager; no argument check is done here.
		return mipCustomSysuserManager.findMipCustomSysuserListByCustomCatalogID(customCatalogID);
	}
	
	
	/**
	 * 根据手机号模糊查询客户用户列表
	 * @param mobile
	 * @return List
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findMipCustomSysuserListByLikeMobile(String mobile) throws DaoException, IllegalArgumentException {
		// Same substring match as the username search, applied to mobile.
		if (StringUtils.isEmpty(mobile)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_13"));
		}
		return mipCustomSysuserManager.find("from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.mobile like ? order by MipCustomSysuser.orders", "%" + mobile + "%");
	}

	
	/**
	 * 根据用户登录名查找客户用户.
	 * @param userName
	 * @return MipCustomSysuser
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public MipCustomSysuser findMipCustomSysuserListByUserName(String userName) throws DaoException, IllegalArgumentException {
		// Exact username match: if several users share the name, the one with the lowest orders is
		// returned, and null is returned when none match.
		List listMipCustomSysuser = mipCustomSysuserManager.find("from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.username = ? order by MipCustomSysuser.orders", userName);
		if ((listMipCustomSysuser.size() > 0) && (listMipCustomSysuser.get(0) != null)) {
			return (MipCustomSysuser)listMipCustomSysuser.get(0);
		}
		return null;
	}

	
	/**
	 * 根据ID查找客户用户信息.
	 * @param ID
	 * @return MipCustomSysuser
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public MipCustomSysuser findMipCustomSysuserByID(String ID) throws DaoException, IllegalArgumentException {
		return mipCustomSysuserManager.getByPk(ID);
	}

	
	/**
	 * 根据客户目录ID查找客户用户分页对象.
	 * @param mipCustomCatalogID
	 * @param PageNum
	 * @param PageSize
	 */
	public HqlPage findMipCustomSysuserHqlPageByMipCustomCatalogID(String mipCustomCatalogID, int PageNum, int PageSize) throws DaoException {
		// Out-of-range paging input is clamped rather than rejected: page 0 becomes 1, size 0
		// becomes 10 and size 200 becomes 50.
		if (PageNum < 1)
			PageNum = 1;
		if (PageSize < 1)
			PageSize = 10;
		if (PageSize > 50)
			PageSize = 50;
		// The id <> literal leaves one fixed record out of the result; the catalog id is bound as
		// a string parameter.
		return mipCustomSysuserManager.pagedQuery("from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.catalogid = ? and MipCustomSysuser.id <> '00000000000000000000000000000000' order by MipCustomSysuser.orders", new Object[] { mipCustomCatalogID }, new Type[] { Hibernate.STRING }, PageNum, PageSize);
	}

	
	/**
	 * 根据客户目录ID查找客户用户列表.
	 * @param mipCustomCatalogID
	 * @return List
	 * @throws DaoException
	 */
	public List findMipCustomSysuserListByMipCustomCatalogID(String mipCustomCatalogID) throws DaoException {
		// Same filter and ordering as the paged variant, but every match is returned without
		// paging.
		return mipCustomSysuserManager.find("from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.catalogid = ? and MipCustomSysuser.id <> '00000000000000000000000000000000' order by MipCustomSysuser.orders", new Object[] { mipCustomCatalogID });
	}

	
	/**
	 * 查找所有客户用户分页对象.
	 * @param PageNum
	 * @param PageSize
	 * @return HqlPage
	 * @throws DaoException
	 */
	public HqlPage findAllMipCustomSysuserHqlPage(int PageNum, int PageSize) throws DaoException {
		// Same clamping as the catalog page: pages start at 1, size defaults to 10 and is capped
		// at 50.
		if (PageNum < 1)
			PageNum = 1;
		if (PageSize < 1)
			PageSize = 10;
		if (PageSize > 50)
			PageSize = 50;
		return mipCustomSysuserManager.pagedQuery("from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.id <> '00000000000000000000000000000000' order by MipCustomSysuser.orders", PageNum, PageSize);
	}


	/**
	 * 判断指定的用户登录名除了userid以外是否存在
	 * @param username
	 * @param userid
	 * @return boolean
	 * @throws InvalidUsernamePasswordException
	 * @throws IllegalArgumentException
	 * @throws DaoException
	 */
	public boolean isMipCustomSysuserUserNameExistExceptID(String username, String userid) throws InvalidUsernamePasswordException, IllegalArgumentException, DaoException {
		// Both arguments are required. The query looks for this username on any row other than
		// userid, so a user editing its own record does not clash with itself.
		if (StringUtils.isEmpty(username)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_14"));
		}
		if (StringUtils.isEmpty(userid)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_15"));
		}
		List listUser = mipCustomSysuserManager.find("from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.username = ? and MipCustomSysuser.id <> ? order by MipCustomSysuser.orders", new Object[] { username, userid });
		if ((listUser != null) && (listUser.size() > 0)) {
			return true;
		}
		return false;
	}

	
	/**
	 * 判断指定的手机号除了userid以外是否存在
	 * @param mobile
	 * @param userid
	 * @return boolean
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 * @throws InvalidUsernamePasswordException
	 */
	public boolean isMipCustomSysuserMobileExist(String mobile, String userid) throws InvalidUsernamePasswordException, IllegalArgumentException, DaoException {
		// Used by updateMipCustomSysuser. Both values must be non-empty, and a true result means
		// another user already holds this mobile.
		if (StringUtils.isEmpty(mobile)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_16"));
		}
		if (StringUtils.isEmpty(userid)) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomSysuserServiceImpl_17"));
		}
		List listUser = mipCustomSysuserManager.find("from MipCustomSysuser as MipCustomSysuser where MipCustomSysuser.mobile = ? and MipCustomSysuser.id <> ? order by MipCustomSysuser.orders", new Object[] { mobile, userid });
		if ((listUser != null) && (listUser.size() > 0)) {
			return true;
		}
		return false;
	}
}
