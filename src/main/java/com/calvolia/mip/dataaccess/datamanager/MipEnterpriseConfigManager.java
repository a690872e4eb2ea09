/*
 * Reads and deletes MipEnterpriseConfig rows, which are keyed by branchid. The enterprise ID
 * arguments here are matched against that same branchid column. Single-row lookups return the
 * first match, or fall back to null or an empty string.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

public class MipEnterpriseConfigManager extends BaseHibernateDao<MipEnterpriseConfig>{
	@SuppressWarnings("unchecked")
	public MipEnterpriseConfig findMipEnterpriseConfigByBranchid(String branchid)throws DaoException{
		String hql=" from MipEnterpriseConfig mipEnterpriseConfig where mipEnterpriseConfig.branchid=?";
		List tempList=find(hql,branchid);
		if(tempList.size()<=0)
			return null;
		else
			return (MipEnterpriseConfig)tempList.get(0);
		
	}
	
	//获取个人和群组空间大小
	@SuppressWarnings("unchecked")
	public List getMDSize(String enterpriseId) throws DaoException{
		// A two-column projection yields a List of Object[] rows, with person disk size at index 0
		// and branch disk size at index 1.
		String hql = "select persondisksize,branchdisksize from MipEnterpriseConfig where branchid=?";
		return find(hql,enterpriseId);
	}
	/**
	 * 获取第三方登录类型
	 * 注意该方法必须在系统中只有一个组织的情况下才能使用。
	 * @return SSO类型
	 */
	@SuppressWarnings("unchecked")
	public String getMipEnterpriseLoginType(){
		 
		// Loads every config row and uses only the first, with no where clause or ordering, so the
		// result depends on which row the database returns first.
		List<MipEnterpriseConfig> list = find("from MipEnterpriseConfig as MipEnterpriseConfig");
		MipEnterpriseConfig me=null;
	     if(list!=null&&!list.isEmpty()){
	    	 me = list.get(0);
	    	 // An empty string comes back both when there are no rows and when SSO is disabled on
	    	 // the first row, so callers should read blank as no SSO.
	    	 if(me!=null&&me.isEnablesso()){
	    		 return me.getSsotype();
	    	 }else{
	    		 return "";
	    	 }
	     }else{
	    	 return "";
	     }
	}
	
    /**
     * The enterpriseid argument is bound to the branchid column. The Integer row count from
     * executeUpdate is returned.
     */
    public Object deleteByEnterpriseid(final String enterpriseid) {
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				String hql = "delete from MipEnterpriseConfig mipEnterpriseConfig where mipEnterpriseConfig.branchid=?";
				return session.createQuery(hql).setString(0,enterpriseid).executeUpdate();
			}
		});
	}	
	
}
