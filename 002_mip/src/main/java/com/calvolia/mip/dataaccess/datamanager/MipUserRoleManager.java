/*
 * Reads and deletes the user-to-role link rows held in MipUserRole. Deletes run as bulk HQL
 * statements inside a HibernateTemplate callback and return the affected row count, an int boxed
 * in Object. Lookups go through the inherited find with positional parameters and return its list.
 * Links can be deleted by id, by user, or by a user and role pair; no method here removes links by
 * role alone.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipUserRole;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * Title: 用户角色关系管理DAO类.
 * Description: 主要处理mip_user_role表的增删改查业务.
 */
public class MipUserRoleManager extends BaseHibernateDao<MipUserRole>{

	/**
	 * 根据ID删除mip_user_role中的关系.
	 * 
	 * @param id 关键字，UUID类型
	 * @return 返回影响的行数
	 */
	public Object deleteMipUserRoleByID(final String id){
		// The anonymous callback reads the final parameter id. executeUpdate yields 0 when no row
		// matches.
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session sess) throws HibernateException, SQLException  {
				return sess.createQuery("delete from MipUserRole userRole where userRole.id=:id").setString("id", id).executeUpdate();
    		}	 	
	 	});
	}
	
	/**
	 * 根据用户ID、角色ID删除mip_user_role中的关系.
	 * 
	 * @param userID 用户ID
	 * @param roleID 角色ID
	 * @return 返回影响的行数
	 */
	public Object deleteMipUserRoleByUserIDAndRoleID(final String userID,final String roleID){
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session sess) throws HibernateException, SQLException  {
				// Removes every row for the pair, so duplicate links for the same user and role
				// are all deleted. Bulk HQL does not refresh MipUserRole objects already loaded in
				// the session.
				return sess.createQuery("delete from MipUserRole userRole where userRole.userid=:userid and userRole.roleid=:roleid").setString("userid", userID)
				.setString("roleid",roleID).executeUpdate();
    		}	 	
	 	});
	}
	
	/**
	 * 根据用户ID删除mip_user_role中的关系.
	 * 
	 * @param userid 用户ID
	 * @return 返回影响的行数
	 */
	public Object deleteMipUserRoleByUserID(final String userid){
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session sess) throws HibernateException, SQLException  {
				return sess.createQuery("delete from MipUserRole userRole where userRole.userid=:userid").setString("userid", userid).executeUpdate();
    		}	 	
	 	});
	}
	
	/**
	 * 根据用户ID查询MipUserRole.
	 * @param userID 用户ID
	 * @return 返回List值
	 * @throws DaoException
	 */
	public List findUserRoleByUserID(String userID) throws DaoException{
		return this.find("from MipUserRole userRole where userRole.userid=?",userID);
	}
	
	/**
	 * 根据角色ID查询MipUserRole，只包含MipAdminUser中存在的用户.
	 * @param roleID 角色ID
	 * @return 返回List值
	 * @throws DaoException
	 */
	public List findUserRoleByRoleID(String roleID) throws DaoException{
		// The subquery drops links whose userid has no MipAdminUser row. A role whose only links
		// point at other users returns an empty list.
		return this.find("from MipUserRole userRole where userRole.roleid=? and userRole.userid IN (select user.id from MipAdminUser user)",roleID);
	}
	
	/**
	 * 根据用户ID和角色ID查询MipUserRole.
	 * @param userID 用户ID
	 * @param roleID 角色ID
	 * @return 返回List值
	 * @throws DaoException
	 */
	public List findUserRoleByUserIDAndRoleID(String userID,String roleID) throws DaoException{
		// Array order must match the placeholders: userID binds the first ? and roleID the second.
		return this.find("from MipUserRole userRole where userRole.userid=? and userRole.roleid=?",new Object[]{userID,roleID});
	}
}
