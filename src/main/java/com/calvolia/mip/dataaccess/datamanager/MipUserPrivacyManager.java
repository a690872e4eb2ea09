package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipUserPrivacy;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * Title: 用户特殊权限管理DAO类.
 * Description: 主要处理mip_user_privacy表的增删改查业务.
 */
public class MipUserPrivacyManager extends BaseHibernateDao<MipUserPrivacy>{

	/**
	 * 根据特殊权限ID删除mip_user_privacy中的记录.
	 * 
	 * @param id 关键字，UUID类型
	 * @return 返回影响的行数
	 */
	public Object deleteUserPrivacyByID(final String id){
		// Bulk delete by key. The affected row count is returned, 0 when no row matches.
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session sess) throws HibernateException, SQLException  {
				return sess.createQuery("delete from MipUserPrivacy userPrivacy where userPrivacy.id=:id").setString("id", id).executeUpdate();
    		}	 	
	 	});
	}
	
	/**
	 * 根据用户ID删除mip_user_privacy中的记录.
	 * 
	 * @param userid 用户ID
	 * @return 返回影响的行数
	 */
	public Object deleteUserPrivacyByUserID(final String userid){
		// Removes all special permissions of the user across every branch and category.
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session sess) throws HibernateException, SQLException  {
				return sess.createQuery("delete from MipUserPrivacy userPrivacy where userPrivacy.userid=:userid").setString("userid", userid).executeUpdate();
    		}	 	
	 	});
	}
	
	/**
	 * 根据用户ID、企业ID和功能ID查询mip_user_privacy表.
	 * 
	 * @param userid 用户ID
	 * @param branchid 企事业单位ID
	 * @param categoryid 功能ID
	 * @return 返回值List类型
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findUserPrivacyByUserIDAndBranchIDAndCategoryID(String userid,String branchid,String categoryid) throws DaoException,IllegalArgumentException{
		// All three conditions must match. A null argument compares as SQL NULL and so matches no
		// row.
		return this.find(" from MipUserPrivacy userPrivacy where userPrivacy.userid=? and userPrivacy.branchid=? and userPrivacy.categoryid=?",new String[]{userid,branchid,categoryid});
	}
	
	/**
	 * 根据用户ID、功能ID查询mip_user_privacy表.
	 * 
	 * @param userid 用户ID
	 * @param categoryid 功能ID
	 * @return 返回值List类型
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findUserPrivacyByUserIDAndCategoryID(String userid,String categoryid) throws DaoException,IllegalArgumentException{
		// branchid is not filtered, so rows from several branches can come back for one user and
		// category.
		return this.find(" from MipUserPrivacy userPrivacy where userPrivacy.userid=? and userPrivacy.categoryid=?",new String[]{userid,categoryid});
	}
	
	/**
	 * 根据用户ID查询mip_user_privacy表.
	 * 
	 * @param userID 用户ID
	 * @return 返回查询的List
	 * @throws DaoException
	 */
	public List findUserPrivacyListByUserID(String userID) throws DaoException{
		return this.find(" from MipUserPrivacy userPrivacy where userPrivacy.userid=?",userID);
	}
	
	/**
	 * 根据功能ID查询mip_user_privacy表.
	 * 
	 * @param categoryid 功能ID
	 * @return 返回查询的List
	 * @throws DaoException
	 */
	public List findUserPrivacyListByCategoryID(String categoryid) throws DaoException{
		// Returns the rows of all users holding this category.
		return this.find(" from MipUserPrivacy userPrivacy where userPrivacy.categoryid=?",categoryid);
	}
}
