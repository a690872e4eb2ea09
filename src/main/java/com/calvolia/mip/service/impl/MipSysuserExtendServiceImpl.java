/*
 * Keeps one user extension record per enterprise id, inserting a new record or copying the new
 * userextend value onto the existing one.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipSysUserExtend;
import com.calvolia.mip.service.BaseService;

/**
 * 企业用户扩展信息服务
 * 
 */
public class MipSysuserExtendServiceImpl extends BaseService {
	/**
	 * 创建用户登陆扩展信息。(已有用户覆盖UserExtend，没有则增加)
	 * 
	 * 
	 * @param msue
	 *            扩展信息
	 * 
	 * @throws DaoException
	 */
	public void createUserExtend(MipSysUserExtend msue) throws DaoException {
		MipSysUserExtend msue1 = this.getUserExtendByEnterpriseid(msue
				.getEnterpriseid());
		if (msue1 == null) {
			mipSysuserExtendManager.create(msue);
		}
		else {
			// Only userextend is copied from msue; its other fields are ignored when a record
			// exists, and the loaded record is merged back.
			msue1.setUserextend(msue.getUserextend());
			mipSysuserExtendManager.merge(msue1);
		}
	}

	/**
	 * 根据企业编号查询扩展信息
	 * 
	 * @param enterpriseid
	 *            企业编号
	 * @return UserExtend
	 * @throws DaoException
	 */
	public MipSysUserExtend getUserExtendByEnterpriseid(String enterpriseid)
			throws DaoException {
		return mipSysuserExtendManager.getUserExtendByEnterpriseid(enterpriseid);
	}

}
