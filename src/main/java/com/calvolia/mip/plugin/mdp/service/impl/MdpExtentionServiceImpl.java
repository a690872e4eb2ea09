/*
 * Service layer over MdpExtentionManager for MdpExtention records. Its methods forward to the
 * injected manager and add paging defaults and first-match selection for user lookups. Some
 * methods also convert DaoException into return codes or null.
 */
package com.calvolia.mip.plugin.mdp.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.plugin.mdp.dataaccess.manager.MdpExtentionManager;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MdpExtentionServiceImpl {
	private static final Logger log = Logger.getLogger(MdpExtentionServiceImpl.class);
	/**
	 * Set through setMdpExtentionManager; every method dereferences it, so any call before
	 * injection throws NullPointerException.
	 */
	MdpExtentionManager mdpExtentionManager;
	
	
	public void setMdpExtentionManager(MdpExtentionManager mdpExtentionManager) {
		this.mdpExtentionManager = mdpExtentionManager;
	}

	/**
	 * Delegates to the manager's update, and a DaoException reaches the caller.
	 */
	public void SaveOrUpdate(MdpExtention me) throws DaoException{
		
			this.mdpExtentionManager.update(me);
		
	}
	public List<MdpExtention> getMdpExtentionListByEnterpriseId(String enterpriseid){
		try {
			return this.mdpExtentionManager.getMdpExtentionListByEnterpriseId(enterpriseid);
		} catch (DaoException e) {
			log.error("MdpExtentionServiceImpl::getMdpExtentionListOfOa()出现异常",e);
			return null;
		}
	}
	
	public HqlPage getMdpExtentionListOfOa(String enterpriseid, int PageNum,int PageSize)throws DaoException{
		// Clamps paging: a page below 1 becomes 1, a size below 1 becomes 10, and a size above 50
		// becomes 50; e.g. (0, 200) queries page 1 with 50 rows.
		if(PageNum<1)PageNum=1;
		if(PageSize<1)PageSize=10;
		if(PageSize>50)PageSize=50;
		// enterpriseid binds the positional ? as a Hibernate string. The cast through Object
		// compiles whatever type pagedQuery declares, and it fails with ClassCastException at
		// runtime if the result is not an HqlPage.
		return (HqlPage) (Object) this.mdpExtentionManager.pagedQuery("from MdpExtention as MdpExtention where MdpExtention.enterpriseid=? ", new Object[] {  enterpriseid },new Type[]{Hibernate.STRING},PageNum,PageSize);
	}
	
	public long getMdpExtentionCount(String enterpriseid)throws DaoException{
		return this.mdpExtentionManager.getMdpExtentionCount(enterpriseid);
	}
	
	public MdpExtention getMdpExtentionByUserId(String userid)throws DaoException{
		return getMdpExtentionByUserId(userid,null);
	} 
	
	public MdpExtention getMdpExtentionByUserId(String userid,String sysid) throws DaoException {
		List<MdpExtention> list=mdpExtentionManager.getMdpExtentionByUserId(userid, sysid);
		// Only the first match is returned when a user has several, and null is returned for a
		// null or empty list.
		if(list!=null&&list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	
	
	public List<MdpExtention> getMdpExtentionListByUserId(String userid) throws DaoException {
		return mdpExtentionManager.getMdpExtentionByUserId(userid, null);
	}
	
	public MdpExtention getMdpExtentionByUserIdAndEnterpriseId(String userid,String enterpriseid)throws DaoException{
		return mdpExtentionManager.getMdpExtentionByUserIdAndEnterpriseId(userid, enterpriseid);
	}
	
	public int createMdpExtention(MdpExtention ext) {
		try {
			mdpExtentionManager.create(ext);
		} catch (DaoException e) {
			log.error("MdpExtentionServiceImpl::createMdpExtention()出现异常",e);
			return -1;
		} 
		return 0;
	}
	
	public MdpExtention getMdpExtentionByPk(String id) {
		return mdpExtentionManager.getByPk(id);
	}
	
	public int removeMdpExtByPk(String id) {
		try {
			mdpExtentionManager.delete(getMdpExtentionByPk(id));
		} catch (DaoException e) {
			log.error("MdpExtentionServiceImpl::removeMdpExtByPk()出现异常",e);
			return -1;
		}
		return 0;
	}
	
	public int updateMdpExtention(MdpExtention ext) {
		try {
			mdpExtentionManager.update(ext);
		} catch (DaoException e) {
			log.error("MdpExtentionServiceImpl::updateMdpExtention()出现异常",e);
			return -1;
		}
		return 0;
	}
	public List<MdpExtention> getAllMdpExtentionList(){
		return mdpExtentionManager.getAllMdpExtentionList();
	}
	
	public boolean deleteByUserId(String userid) {
		try {
			mdpExtentionManager.deleteByUserId(userid);
		} catch (DaoException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public HqlPage getMdpExtentionList(String enterpriseid,int pageId, int pageSize) {
		// Unlike getMdpExtentionListOfOa, a non-positive size defaults to 15 and no upper limit
		// applies.
		if(pageId<=0)pageId=1;
		if(pageSize<=0)pageSize=15;
		return mdpExtentionManager.getMdpExtentionList(enterpriseid, pageId, pageSize);
	}
	
	/**
	 * 根据用户id和系统id，获取该用户分配的账号
	 * @param userid
	 * @param sysid
	 * @return
	 */
	public MdpExtention getUserMdpExtentionByUseridAndSysId(String userid,String sysid){
		MdpExtention ext=null;
		try {
			// isEmpty treats null and the empty string alike, so both fall back to the lookup with
			// a null sysid.
			if(StringUtils.isEmpty(sysid)){
				
				ext=getMdpExtentionByUserId(userid);
			}else{
				
				ext=getMdpExtentionByUserId(userid, sysid);
			}
		} catch (DaoException e) {
			// The exception is printed and swallowed, leaving ext null, so a failure looks the
			// same as finding no account.
			e.printStackTrace();
		}
		return ext;
	}
	
 
}
