/*
 * Deletes and looks up MipUserRole links between users and roles, with generic persistence
 * inherited from BaseHibernateDao. The delete methods run bulk HQL deletes inside a
 * HibernateTemplate callback and return the row count boxed in an Object. The finders pass
 * positional parameters to the inherited find. Bulk HQL deletes go straight to the database, so
 * MipUserRole objects already loaded in a session are not updated by them.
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

public class MipUserRoleManager extends BaseHibernateDao<MipUserRole>{
	/**
	 * 根据ID删除用户角色信息
	 * @param id 用户角色ID
	 * @return 删除的记录数
	 */
	public Object deleteMipUserRoleByID(final String id){
		// executeUpdate returns an int, so the result is an Integer wrapped as Object, which is 0
		// when no row has this id.
		return getHibernateTemplate().execute(new HibernateCallback() {

			public Object doInHibernate(Session session)   
					throws HibernateException, SQLException {   
				String hqlDelete = "delete from MipUserRole userRole where userRole.id=:id"; 

				return session.createQuery(hqlDelete).setString("id", id).executeUpdate();   
			}   

		});
	}
	
	/**
	 * 根据用户ID和角色ID删除用户角色信息
	 * @param userID 用户ID
	 * @param roleID 角色ID
	 * @return 删除的记录数
	 */
	public Object deleteMipUserRoleByUserIDAndRoleID(final String userID,final String roleID){
		return getHibernateTemplate().execute(new HibernateCallback() {

			public Object doInHibernate(Session session)   
					throws HibernateException, SQLException {   
				String hqlDelete = "delete from MipUserRole userRole where userRole.userid=:userid and userRole.roleid=:roleid";   
				// Both conditions must hold, so only this one user-role pairing is removed and the
				// user's other roles stay.
				return session.createQuery(hqlDelete).setString("userid", userID).setString("roleid", roleID).executeUpdate();   
			}   

		});
	}
	
	/**
	 * Removes every role link of the user, so a user with three roles gives a count of 3.
	 */
	public Object deleteMipUserRoleByUserID(final String userid) {
		return getHibernateTemplate().execute(new HibernateCallback() {

			public Object doInHibernate(Session session) throws HibernateException, SQLException {   
				String hqlDelete = "delete from MipUserRole userRole where userRole.userid=:userid";   

				return session.createQuery(hqlDelete).setString("userid", userid).executeUpdate();   
			}   

		});
	}
	
	
	/**
	 * Unlike findUserRoleByRoleID, this does not check that the user still exists.
	 */
	public List findUserRoleByUserID(String userID) throws DaoException {
		return this.find("from MipUserRole userRole where userRole.userid=?", userID);
	}
	
	public List findUserRoleByRoleID(String roleID) throws DaoException {
		// Only links whose userid matches an existing MipSysuser or MipAdminUser id are returned. Links
		// left behind by removed users are skipped.
		return this.find("from MipUserRole userRole where userRole.roleid=? and (userRole.userid IN (select u.id from MipSysuser u) or userRole.userid IN (select a.id from MipAdminUser a))", roleID);
	}
	
	/**
	 * The Object array binds in order: userID to the first ?, roleID to the second.
	 */
	public List findUserRoleByUserIDAndRoleID(String userID,String roleID) throws DaoException {
		return this.find("from MipUserRole userRole where userRole.userid=? and userRole.roleid=?", new Object[]{userID,roleID});
	}
}
