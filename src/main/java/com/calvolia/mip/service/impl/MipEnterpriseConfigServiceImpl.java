/*
 * Manages enterprise configuration records through mipEnterpriseConfigManager, inherited from
 * BaseService. Create, update and delete keep the shared ServerConfig.MipEnterpriseConfigHashMap,
 * keyed by branch id, in step with the database. Lookups go straight to the manager and never read
 * that map. The four-argument update picks a record: the first record when no enterprise id is
 * given, otherwise the one found by branch id. It may trigger a password conversion on the user
 * service, sets the SSO fields, and then saves through the single-object update so the map is
 * refreshed too.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.Constants;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MipEnterpriseConfigServiceImpl extends BaseService {

	/**
	 * 创建新的对象MipEnterpriseConfig 同时更新缓存数据
	 * 
	 * @param mipEnterpriseConfig
	 */

	public void createMipEnterpriseConfig(
			MipEnterpriseConfig mipEnterpriseConfig) throws DaoException,
			IllegalArgumentException {
		if (mipEnterpriseConfig == null)
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipEnterpriseConfigServiceImpl_1"));
		// Only the empty string is rejected here, because branchid becomes the map key below.
		if (mipEnterpriseConfig.getBranchid().equals(""))
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipEnterpriseConfigServiceImpl_2"));
		mipEnterpriseConfigManager.create(mipEnterpriseConfig);
		// The map is written after the manager's create, so a DaoException from create leaves the
		// map as it was.
		ServerConfig.MipEnterpriseConfigHashMap.put(mipEnterpriseConfig
				.getBranchid(), mipEnterpriseConfig);

	}

	/**
	 * 更新数据库中的对象MipEnterpriseConfig的记录 同时更新缓存数据
	 * 
	 * @param mipEnterpriseConfig
	 * @throws IllegalArgumentException 对象为空或branchid为空
	 */

	public void updateMipEnterpriseConfig(MipEnterpriseConfig mipEnterpriseConfig)
			throws DaoException, IllegalArgumentException {
		if (mipEnterpriseConfig == null)
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipEnterpriseConfigServiceImpl_3"));
		if (mipEnterpriseConfig.getBranchid().equals(""))
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipEnterpriseConfigServiceImpl_4"));
		mipEnterpriseConfigManager.update(mipEnterpriseConfig);
    // The entry for this branch id is dropped and then re-added, so the map ends up holding the
    // object just passed in rather than any earlier instance.
    ServerConfig.MipEnterpriseConfigHashMap.remove(mipEnterpriseConfig.getBranchid());
		ServerConfig.MipEnterpriseConfigHashMap.put(mipEnterpriseConfig
				.getBranchid(), mipEnterpriseConfig);
	}

	/**
	 * 数据库中根据传入的ID删除数据 同时更新缓存数据
	 * 
	 * @param ID
	 * @throws IllegalArgumentException 主键为空或记录不存在
	 */

	public void deleteMipEnterpriseConfig(String ID) throws DaoException,
			IllegalArgumentException {
		if (ID.length() == 0)
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipEnterpriseConfigServiceImpl_5"));
		MipEnterpriseConfig mipEnterpriseConfig = new MipEnterpriseConfig();
		// The instance made on the previous line is replaced by the getByPk result. A missing
		// record comes back as null and is reported below instead of being handed to delete.
		mipEnterpriseConfig = (MipEnterpriseConfig) mipEnterpriseConfigManager
				.getByPk(ID);
		if (mipEnterpriseConfig == null)
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipEnterpriseConfigServiceImpl_6"));
		mipEnterpriseConfigManager.delete(mipEnterpriseConfig);
		// The entry is removed by the stored record's branch id rather than by ID, since the map
		// is keyed by branch id.
		ServerConfig.MipEnterpriseConfigHashMap.remove(mipEnterpriseConfig.getBranchid());
	}

	/**
	 * 数据库中根据传入的branchID删除数据
	 * 
	 * @param branchID
	 * @throws IllegalArgumentException branchID为空
	 */
	public void deleteMipEnterpriseConfigByBranchID(String branchID)
			throws DaoException, IllegalArgumentException {
		if (StringUtils.isEmpty(branchID))
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipEnterpriseConfigServiceImpl_7"));
		List list = mipEnterpriseConfigManager
				.find(
						"from MipEnterpriseConfig as MipEnterpriseConfig where MipEnterpriseConfig.branchid = ? ",
						branchID);
		// Only the first match is deleted, and no exception is thrown when nothing matches, unlike
		// deleteMipEnterpriseConfig.
		if (list.size() > 0 && list.get(0) != null) {
			MipEnterpriseConfig mipEnterpriseConfig = (MipEnterpriseConfig) list
					.get(0);
			mipEnterpriseConfigManager.delete(mipEnterpriseConfig);
			ServerConfig.MipEnterpriseConfigHashMap.remove(mipEnterpriseConfig.getBranchid());
		}
	}

	/**
	 * 根据给定的ID从数据库中选中记录，返回Pojo对象，
	 * 
	 * @param ID
	 * @throws IllegalArgumentException 主键为空
	 */

	public MipEnterpriseConfig findMipEnterpriseConfigByID(String ID)
			throws DaoException, IllegalArgumentException {
		if (StringUtils.isEmpty(ID))
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipEnterpriseConfigServiceImpl_7"));
		MipEnterpriseConfig mipEnterpriseConfig = new MipEnterpriseConfig();
		mipEnterpriseConfig = (MipEnterpriseConfig) mipEnterpriseConfigManager
				.getByPk(ID);
		// Returns the getByPk result unchanged; deleteMipEnterpriseConfig treats that same call as
		// possibly yielding null.
		return mipEnterpriseConfig;
	}

	/**
	 * 根据给定的branchID从数据库中选中记录，返回Pojo对象，
	 * 
	 * @param branchID
	 * @throws IllegalArgumentException branchID为空
	 */
	public MipEnterpriseConfig findMipEnterpriseConfigByBranchID(String branchID)
			throws DaoException, IllegalArgumentException {
		if (StringUtils.isEmpty(branchID))
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipEnterpriseConfigServiceImpl_7"));
		List list = mipEnterpriseConfigManager
				.find(
						"from MipEnterpriseConfig as MipEnterpriseConfig where MipEnterpriseConfig.branchid = ? ",
						branchID);
		// Returns the first matching row, or null when the query finds none.
		if (list.size() > 0 && list.get(0) != null) {
			MipEnterpriseConfig mipEnterpriseConfig = (MipEnterpriseConfig) list
					.get(0);
			return mipEnterpriseConfig;
		}

		return null;
	}

	/**
	 * 从数据库中选中所有对象MipEnterpriseConfig，返回Pojo对象 以ArrayList格式返回
	 */

	public List findAllMipEnterpriseConfigList() throws DaoException {
		return mipEnterpriseConfigManager
				.find("from MipEnterpriseConfig as MipEnterpriseConfig");
	}

	/**
	 * Treats the first stored record as the enterprise configuration and returns null when the
	 * table is empty, so callers must handle null.
	 */
	public MipEnterpriseConfig getMipEnterpriseConfig() throws DaoException {
		List list = findAllMipEnterpriseConfigList();
		if (list == null || list.isEmpty())
			return null;
		return (MipEnterpriseConfig) list.get(0);
	}

	public List getMDSize(String enterpriseId) throws DaoException {
		return mipEnterpriseConfigManager.getMDSize(enterpriseId);
	}

	/**
	 * Any enablesso other than "1" disables SSO. The ssotype value is only applied for "bs" or
	 * "dhmi".
	 */
	public void updateMipEnterpriseConfig(String enablesso, String ssotype,
			String ssourl, String enterpriseid) throws DaoException {
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		MipEnterpriseConfig me = null;
		// A blank enterprise id falls back to the first record in the table. When the table is
		// empty, the method returns without doing anything.
		if (StringUtils.isBlank(enterpriseid)) {
			List<MipEnterpriseConfig> list = this.findAllMipEnterpriseConfigList();
			if (list == null || list.isEmpty())
				return;
			me = list.get(0);
		} else {
			me = this.findMipEnterpriseConfigByBranchID(enterpriseid);
		}
		
		if (me != null) {
			String oldssotype = me.getSsotype();

			// The old type must be read before the setters below overwrite it. For example, with a
			// stored type of "bs" and a new ssotype of "dhmi", or with enablesso "0", every user
			// password is converted by updateAllUserpswbase642MD5 before the record changes.
			if ("bs".equals(oldssotype)) {
				if (ssotype.equals("dhmi") || enablesso.equals("0")) {
					mipSysuserServiceImpl.updateAllUserpswbase642MD5();
				} 
			}
			
			if (enablesso.equals("1")) {
				me.setEnablesso(true);
				// When enabled with an ssotype other than "bs" or "dhmi", only the enable flag
				// changes and the stored type and URL are kept.
				if (ssotype.equals("bs")) {
					me.setSsotype("bs");
					me.setSsourl("com.calvolia.mip.plugin.mdp.service.impl.MdpSSOServiceImpl.MdpSSO");
				} else if (ssotype.equals("dhmi")) {
					me.setSsotype("dhmi");
					// A non-blank ssourl overwrites the static Constants.DHMI_SSOURL, which is
					// shared by the whole process. A blank ssourl keeps the current value, and
					// that value is then stored on the record.
					if(!StringUtils.isBlank(ssourl))
						Constants.DHMI_SSOURL = ssourl;
					me.setSsourl(Constants.DHMI_SSOURL);
				}
			} else {
				me.setEnablesso(false);
			}
			// Saving goes through the single-object update so that the database and the map change
			// together.
			this.updateMipEnterpriseConfig(me);
		}
	}
	/**
	 * Delegates directly to the manager with no argument and no cache involvement.
	 */
	public String getMipEnterpriseLoginType() {
		return mipEnterpriseConfigManager.getMipEnterpriseLoginType();
	}
}
