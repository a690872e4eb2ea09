/*
 * Manages the role permission rows of MipRolePermission, each tying a roleid to a categoryid at a
 * numeric privacy level. Deletions run as bulk HQL inside HibernateTemplate callbacks and return
 * the affected count boxed as Object, while lookups use the inherited find. Permissions can be
 * cleared at four widths: one row by id, one role at one privacy level, a whole role, or every
 * role of an enterprise. The enterprise case is resolved through MipRole's enterpriseid.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipRolePermission;

import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * Title: 角色权限管理DAO类.
 * Description: 主要处理mip_role_permission表的增删改查业务.
 */
public class MipRolePermissionManager extends BaseHibernateDao<MipRolePermission>{

	/**
	 * 根据权限ID删除mip_role_permission中的关系.
	 * 
	 * @param id 关键字，UUID类型
	 * @return 返回影响的行数
	 */
	public Object deleteMipRolePermissionByID(final String id){
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session sess) throws HibernateException, SQLException  {
				return sess.createQuery("delete from MipRolePermission rolePermission where rolePermission.id=:id").setString("id", id).executeUpdate();
    		}	 	
	 	});
	}
	
	/**
	 * 删除角色及不同权限的权限列表
	 * 
	 * @param roleID 角色ID
	 * @param privacy 权限等级
	 * @return 返回受影响的行数
	 */
	public Object deleteRolePermissionByRoleIDAndPrivacy(final String roleID,final int privacy){
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session sess) throws HibernateException, SQLException  {
				// privacy is bound as its decimal text, so level 2 is sent as "2".
				// findRolePermissionByRoleIDAndPrivacy binds the same field as an Integer instead.
				return sess.createQuery("delete from MipRolePermission rolePermission where rolePermission.roleid=:roleid and rolePermission.privacy=:privacy")
					.setString("roleid", roleID).setString("privacy", new Integer(privacy).toString()).executeUpdate();
    		}	 	
	 	});
	}
	
	/**
	 * 根据角色ID删除mip_role_permission中的关系.
	 * 
	 * @param roleID 关键字，UUID类型
	 * @return 返回影响的行数
	 */
	public Object deleteRolePermissionByRoleID(final String roleID) throws DaoException,IllegalArgumentException{
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session sess) throws HibernateException, SQLException  {
				// Clears all permissions of the role whatever their privacy, which covers what
				// deleteRolePermissionByRoleIDAndPrivacy does for every level at once.
				return sess.createQuery("delete from MipRolePermission rolePermission where rolePermission.roleid=:roleid").setString("roleid", roleID).executeUpdate();
    		}	 	
	 	});
	}
	
	/**
	 * 根据角色ID查询所有权限的关系表.
	 * @param roleID 角色ID
	 * @return 返回List值
	 * @throws DaoException
	 */
	public List findRolePermissionByRoleID(String roleID) throws DaoException{
		return this.find(" from MipRolePermission rolePermission where rolePermission.roleid=?", roleID);
	}
	
	/**
	 * 根据角色ID和权限等级查询所有权限列表.
	 * @param roleID 角色ID
	 * @param privacy 权限等级
	 * @return 返回List值
	 * @throws DaoException
	 */
	public List findRolePermissionByRoleIDAndPrivacy(String roleID,int privacy) throws DaoException{
		// privacy is autoboxed to Integer in the parameter array and placed after roleID to match
		// placeholder order.
		return this.find(" from MipRolePermission rolePermission where rolePermission.roleid=? and rolePermission.privacy=?",new Object[]{roleID,privacy});
	}
	
	/**
	 * 根据角色ID和功能ID查询mip_role_permission值
	 * @param roleID 角色ID
	 * @param categoryID 功能ID
	 * @return 查找到的mip_role_permission值，如果没有则返回null
	 * @throws DaoException
	 */
	public MipRolePermission findRolePermissionByRoleIDAndCategoryID(String roleID,String categoryID) throws DaoException{
		// Only the first matching row is returned when several share the same role and category.
		// If there is no match, the result is null.
		List templist=this.find(" from MipRolePermission rolePermission where rolePermission.roleid=? and rolePermission.categoryid=?",new Object[]{roleID,categoryID});
		if(templist!=null&&!templist.isEmpty()){
			return (MipRolePermission)templist.get(0);
		}
		return null;
	}
	
	/**
	 * 根据企业id删除该企业所有角色的权限
	 * @param enterpriseid 企业ID
	 * @return 返回影响的行数
	 */
	public Object deleteByEnterpriseid(final String enterpriseid) {
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session sess) throws HibernateException, SQLException  {
				// The subquery selects every MipRole of the enterprise, so all their permission
				// rows are deleted while the roles themselves stay. Positional parameter 0 is the
				// enterpriseid.
				return sess.createQuery("delete from MipRolePermission mipRolePermission where mipRolePermission.roleid in (select mipRole.id from MipRole mipRole where mipRole.enterpriseid=?) ")
						.setString(0, enterpriseid).executeUpdate();
    		}	 	
	 	});
	}
}
