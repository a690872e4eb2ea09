/*
 * Manages the terminal record (imei and imsi) linked to a user through the inherited
 * mipSysuserExtentionManager. Lookups by id, user, imsi or imei return one record or null, and
 * most reject empty keys with an IllegalArgumentException carrying a MipUi message. Writes come as
 * create, update, merge and upsert; saveorupdateMipSysuserExtention and
 * delMipSysuserExtentionByUserId first load the record by userid and then act on it. The imsi and
 * imei queries that exclude a userid tell whether another user already holds the same identifier.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipSysuserExtention;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.exception.InvalidUsernamePasswordException;
import com.calvolia.mip.service.exception.UserAlreadyExistException;
import com.calvolia.mip.ui.MipUi;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 用户终端扩展信息（imei、imsi）服务
 * 
 */
public class MipSysuserExtentionServiceImpl extends BaseService {
	public static final Logger log = Logger
			.getLogger(MipSysuserExtentionServiceImpl.class);

	/**
	 * 根据主键查找mipSysuserExtention信息
	 * 
	 * @param id
	 *            主键
	 * @return MipSysuserExtention
	 * @throws DaoException,IllegalArgumentException
	 */
	public MipSysuserExtention findMipSysuserExtentionByID(String id)
			throws DaoException, IllegalArgumentException {
		// 参数不能为空
		if (StringUtils.isEmpty(id)) {
			// An empty or null id is rejected before any database access.
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipSysuserExtentionServiceImpl_1"));
		}
		return mipSysuserExtentionManager.getByPk(id);
	}

	/**
	 * 根据userid查找mipSysuserExtention信息
	 * 
	 * @param userid
	 *            userid
	 * @return MipSysuserExtention
	 * @throws DaoException,IllegalArgumentException
	 */
	public MipSysuserExtention findMipSysuserExtentionByUserId(String userid)
			throws DaoException, IllegalArgumentException {
		// 参数不能为空
		if (StringUtils.isEmpty(userid)) {
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipSysuserExtentionServiceImpl_1"));
		}
		// Null means the user has no terminal record.
		return (MipSysuserExtention) mipSysuserExtentionManager
				.findMipSysuserExtentionByUserId(userid);
	}

	/**
	 * 根据userid删除MipSysUserExtention
	 * 
	 * @param userid
	 *            ：用户id
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void delMipSysuserExtentionByUserId(String userid)
			throws DaoException, IllegalArgumentException {
		// Going through the lookup means an empty userid throws IllegalArgumentException; a user
		// with no record is left as is.
		MipSysuserExtention userExt = this
				.findMipSysuserExtentionByUserId(userid);
		if (userExt != null) {
			mipSysuserExtentionManager.delete(userExt);
		}
	}

	/**
	 * 向表mip_sys_user_extention中插入一条记录
	 * 
	 * @param mipSysuserExtention
	 * @throws DaoException
	 * @throws UserAlreadyExistException
	 * @throws IllegalArgumentException
	 */
	public void createMipSysuserExtention(MipSysuserExtention mipSysuserExtention)
			throws DaoException, UserAlreadyExistException,
			IllegalArgumentException {
		if (mipSysuserExtention == null) {
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipSysuserExtentionServiceImpl_2"));
		}
		// Only an empty userid is rejected here; imei and imsi are not checked.
		if (mipSysuserExtention.getUserid().equals("")) {
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipSysuserExtentionServiceImpl_3"));
		}

		mipSysuserExtentionManager.create(mipSysuserExtention);
	}

	/**
	 * 向表mip_sys_user_extention中插入一条记录
	 * 
	 * @param imei
	 * @param imsi
	 * @param userid
	 * @throws DaoException
	 * @throws UserAlreadyExistException
	 * @throws IllegalArgumentException
	 */
	public void createMipSysuserExtention(String imei, String imsi, String userid)
			throws DaoException, UserAlreadyExistException,
			IllegalArgumentException {

		// 构造MipSysuserExtention对象
		MipSysuserExtention userExt = new MipSysuserExtention();
		// Parameter order here is imei, imsi, userid, whereas saveorupdateMipSysuserExtention
		// takes userid, imsi, imei.
		userExt.setImei(imei);
		userExt.setImsi(imsi);
		userExt.setUserid(userid);
		// Delegates so the same null and empty-userid checks apply.
		this.createMipSysuserExtention(userExt);
	}

	/**
	 * 直接更新入一条记录
	 * 
	 * @param mipSysuserExtention
	 * @throws DaoException
	 * @throws UserAlreadyExistException
	 * @throws IllegalArgumentException
	 * @throws InvalidUsernamePasswordException
	 */
	public void updateMipSysuserExtention(MipSysuserExtention mipSysuserExtention)
			throws DaoException, UserAlreadyExistException,
			IllegalArgumentException, InvalidUsernamePasswordException {
		if (mipSysuserExtention == null) {
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipSysuserExtentionServiceImpl_4"));
		}
		// Same checks as create, with their own messages; no existing record is looked up first.
		if (mipSysuserExtention.getUserid().equals("")) {
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipSysuserExtentionServiceImpl_5"));
		}

		mipSysuserExtentionManager.update(mipSysuserExtention);
	}

	/**
	 * 直接merge更入一条记录
	 * 
	 * @param mipSysuserExtention
	 * @throws DaoException
	 * @throws UserAlreadyExistException
	 * @throws IllegalArgumentException
	 * @throws InvalidUsernamePasswordException
	 */
	public void mergeMipSysuserExtention(MipSysuserExtention mipSysuserExtention)
			throws DaoException, UserAlreadyExistException,
			IllegalArgumentException, InvalidUsernamePasswordException {
		// No argument checks here, unlike create and update.
		mipSysuserExtentionManager.merge(mipSysuserExtention);
	}

	/**
	 * Upsert by userid: an existing record gets the new imei and imsi and is merged, otherwise a
	 * new one is created; an empty userid throws from the lookup.
	 */
	public void saveorupdateMipSysuserExtention(String userid, String imsi,
			String imei) throws DaoException {
		MipSysuserExtention mse = findMipSysuserExtentionByUserId(userid);
		if (mse != null) {
			mse.setImei(imei);
			mse.setImsi(imsi);
			mipSysuserExtentionManager.merge(mse);
		}
		else {
			MipSysuserExtention msue = new MipSysuserExtention();
			msue.setUserid(userid);
			msue.setImei(imei);
			msue.setImsi(imsi);
			mipSysuserExtentionManager.create(msue);
		}
	}

	/**
	 * 根据imsi查找mipSysuserExtention信息
	 * 
	 * @param imsi
	 * @return MipSysuserExtention
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public MipSysuserExtention findMipSysuserExtentionByImsi(String imsi)
			throws DaoException, IllegalArgumentException {
		// 参数不能为空
		if (StringUtils.isEmpty(imsi)) {
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipSysuserExtentionServiceImpl_6"));
		}
		// When several records share the imsi the first one returned is used; a null or empty list
		// gives null.
		List<MipSysuserExtention> list = mipSysuserExtentionManager.find(
				"from MipSysuserExtention where imsi = ?", imsi);
		if (list != null && list.size() != 0) {
			return list.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * 根据imsi查找其他用户（userid不同）的mipSysuserExtention信息
	 * 
	 * @param imsi
	 * @param userid
	 * @return MipSysuserExtention
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public MipSysuserExtention findMipSysuserExtentionByImsiAndUserid(
			String imsi, String userid) throws DaoException,
			IllegalArgumentException {

		// No emptiness check; the userid != ? condition excludes the given user, so a non-null
		// result means a different user holds this imsi.
		List<MipSysuserExtention> list = mipSysuserExtentionManager.find(
				"from MipSysuserExtention where imsi = ? and userid !=?",
				new String[] { imsi, userid });
		if (list != null && list.size() != 0) {
			return list.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * 根据imei查找其他用户（userid不同）的mipSysuserExtention信息
	 * 
	 * @param imei
	 * @param userid
	 * @return MipSysuserExtention
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public MipSysuserExtention findMipSysuserExtentionByImeiAndUserid(
			String imei, String userid) throws DaoException,
			IllegalArgumentException {

		// Same as the imsi form, but matching on imei.
		List<MipSysuserExtention> list = mipSysuserExtentionManager.find(
				"from MipSysuserExtention where imei = ? and userid !=?",
				new String[] { imei, userid });
		if (list != null && list.size() != 0) {
			return list.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * 根据imei查找mipSysuserExtention信息
	 * 
	 * @param imei
	 * @return MipSysuserExtention
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public MipSysuserExtention findMipSysuserExtentionByImei(String imei)
			throws DaoException, IllegalArgumentException {
		// 参数不能为空
		if (StringUtils.isEmpty(imei)) {
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipSysuserExtentionServiceImpl_7"));
		}
		// When several records share the imei the first one returned is used.
		List<MipSysuserExtention> list = mipSysuserExtentionManager.find(
				"from MipSysuserExtention where imei = ?", imei);
		if (list != null && list.size() != 0) {
			return list.get(0);
		}
		else {
			return null;
		}
	}

}
