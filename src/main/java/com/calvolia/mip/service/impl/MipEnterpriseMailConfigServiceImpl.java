/*
 * Thin service over mipEnterpriseMailConfigManager for mail configuration records: lookups by
 * primary key, branch id and enterprise id, paged and unpaged searches, and single or batch
 * deletes. Several methods reject a null or empty key with StringUtils.isEmpty and throw a
 * message-less IllegalArgumentException before delegating. Update, the searches,
 * findMipEnterpriseMailConfigById and the batch delete pass their arguments on unchecked. Nothing
 * is cached; every call goes to the manager.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseMailConfig;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.exception.ObjectNotFoundException;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MipEnterpriseMailConfigServiceImpl extends BaseService {

  /**
   * 根据给定的Id从数据库中选中记录，返回Pojo对象，
   * @param id
   * @throws IllegalArgumentException 主键为空
   */
  public MipEnterpriseMailConfig findMipEnterpriseMailConfigByID(String id) {
    // A null or empty id throws before the manager is called, so getByPk only ever sees a
    // non-empty key.
    if (StringUtils.isEmpty(id)) throw new IllegalArgumentException();
    return mipEnterpriseMailConfigManager.getByPk(id);
  }
    
  /**
   * 根据给定的BranchID从数据库中选中记录，返回Pojo对象（branchid为全零字符串(00000000000000000000000000000000)时查询企业配置）
   * @param branchid
   * @param enterpriseid
   * @throws IllegalArgumentException branchid为空
   */
  public MipEnterpriseMailConfig findMipEnterpriseMailConfigByBranchID(String branchid ,String enterpriseid) throws DaoException {
    // Only branchid is checked; enterpriseid is passed on as given, null included.
    if (StringUtils.isEmpty(branchid)) throw new IllegalArgumentException();
    return mipEnterpriseMailConfigManager.findMipEnterpriseMailConfigByBranchID(branchid,enterpriseid);
  }
  
	/**
	 * 查询企业级的发现邮箱配置
	 * 
	 * @param enterpriseid
	 * @return MipEnterpriseMailConfig
	 * @throws DaoException
	 */
	public MipEnterpriseMailConfig findMipEnterpriseMailConfig(String enterpriseid) throws DaoException {
		// This is the same manager call as findMipEnterpriseMailConfigByBranchID but with a fixed
		// branch id, so there is no argument to check.
		return mipEnterpriseMailConfigManager.findMipEnterpriseMailConfigByBranchID("00000000000000000000000000000000" ,enterpriseid);
	}

  /**
   * 根据给定的ID从数据库中删除相应记录
   * @param id
   * @throws IllegalArgumentException  主键为空
   */
    public void deleteMipEnterpriseMailConfigByID(String id) {
        if(StringUtils.isEmpty(id)) throw new IllegalArgumentException();
        this.mipEnterpriseMailConfigManager.deleteMipEnterpriseMailConfigByID(id);
    }
  
  /**
   * 根据给定的MipEnterpriseMailConfig对象从数据库中删除相应记录
   * @param mipEnterpriseMailConfig
   */
  public void deleteMipEnterpriseMailConfig(MipEnterpriseMailConfig mipEnterpriseMailConfig) {
		// A DaoException is printed and swallowed rather than rethrown, so the caller cannot tell
		// whether the delete happened. A null argument is silently ignored.
		try {
			if (mipEnterpriseMailConfig != null) {
				mipEnterpriseMailConfigManager.delete(mipEnterpriseMailConfig);
			}
		} catch (DaoException e) {
			e.printStackTrace();
		}
  }
  
  /**
   * 根据给定的branchid从数据库中删除相应记录
   * @param branchid
   * @throws IllegalArgumentException  branchid为空
   */
    public void deleteMipEnterpriseMailConfigByBranchID(String branchid) throws DaoException {
        if(StringUtils.isEmpty(branchid)) throw new IllegalArgumentException();
        this.mipEnterpriseMailConfigManager.deleteMipEnterpriseMailConfigByBranchID(branchid);
    }

  /**
   * 保存修改后的实例到数据库。
   * @throws DaoException 
   * @throws ObjectNotFoundException 找不到相应的记录。
     */
    public void updateMipEnterpriseMailConfig(MipEnterpriseMailConfig mipEnterpriseMailConfig)  throws ObjectNotFoundException,DaoException{
    // The object goes straight to the manager's merge with no null or key check.
    this.mipEnterpriseMailConfigManager.merge(mipEnterpriseMailConfig);
  }
  
  /**
   * 保存对对象MipEnterpriseMailConfig新创建的实例到数据库中。
   * @throws IllegalArgumentException  branchid为空 
     */
    public void createMipEnterpriseMailConfig(MipEnterpriseMailConfig mipEnterpriseMailConfig) throws DaoException {
        // Only the branch id is validated before create; the other fields are stored as given.
        if(StringUtils.isEmpty(mipEnterpriseMailConfig.getBranchid())) throw new IllegalArgumentException();
        mipEnterpriseMailConfigManager.create(mipEnterpriseMailConfig);
    }  
  
  /**
   * 查找所有类型为mail的系统设置信息
   * @throws DaoException
   */
  public HqlPage getGenerallyMailConfig(String keyword,String search_type,String branchid,String enterpriseid,int pageid)throws DaoException{
    // The manager's result is cast to HqlPage; pageid selects the page within the filtered
    // results.
    return (HqlPage) mipEnterpriseMailConfigManager.getGenerallyMailConfig(keyword,search_type,branchid,enterpriseid,pageid);
  }
  
  
  /**
   * 查找所有类型为mail的系统设置信息(不带分页)
   * @throws DaoException
   */
  public List<MipEnterpriseMailConfig> getGenerallyMailConfigNopages(String keyword,String search_type,String branchid,String enterpriseid)throws DaoException{
    return mipEnterpriseMailConfigManager.getGenerallyMailConfigNopages(keyword,search_type,branchid,enterpriseid);
  }
  
  /**
   * Unlike findMipEnterpriseMailConfigByID, no emptiness check is made on id.
   */
  public MipEnterpriseMailConfig findMipEnterpriseMailConfigById(String id) {
    return this.mipEnterpriseMailConfigManager.getByPk(id);
  }
  
  public void deleteMailconfigs(String[] mailconfigIds) throws DaoException {
      // Each id is looked up and deleted in turn. A DaoException on one id stops the loop there,
      // so ids after it are not processed.
      for (int i = 0; i < mailconfigIds.length; i++) {
          MipEnterpriseMailConfig mipEnterpriseMailConfig =this.mipEnterpriseMailConfigManager.getByPk(mailconfigIds[i]);
          this.mipEnterpriseMailConfigManager.delete(mipEnterpriseMailConfig);
      }
  }
	
	/**
	 * 根据branchid,enterpriseid查询出邮箱配置，无结果时返回null
	 * 
	 * @param branchid 机构号
	 * @param enterpriseid 企业号
	 * @throws DaoException
	 */
	public List<MipEnterpriseMailConfig> findAllMipEnterpriseMailConfig(String branchid, String enterpriseid) throws DaoException {
		List<MipEnterpriseMailConfig> list = mipEnterpriseMailConfigManager.findAllMipEnterpriseMailConfig(branchid, enterpriseid);
		// An empty result is turned into null, so callers only need to test for null.
		if (list != null && list.size()>0){
			return list;
		}
		return null;
	}
  
}
