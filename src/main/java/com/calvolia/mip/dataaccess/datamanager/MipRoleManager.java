/*
 * Queries and deletes MipRole rows, optionally limited to one enterprise. Lookups by user pair
 * MipRole with a subquery on MipUserRole's roleid to split roles into those a user holds and those
 * not yet assigned. Name and comment searches use substring LIKE matching. When enterpriseid is
 * blank (null, empty or whitespace under StringUtils.isBlank), the enterprise condition is left
 * out and all enterprises are searched. Several finders turn an empty result into null, so callers
 * must check for null rather than for an empty list.
 */
package com.calvolia.mip.dataaccess.datamanager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipRole;
import com.calvolia.mip.ui.MipLibUi;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * Title: 角色管理DAO类.
 * Description: 对应表mip_role的DAO类，主要处理角色表的增删改查业务.
 */
public class MipRoleManager extends BaseHibernateDao<MipRole>{

	/**
	 * 根据ID删除表mip_role中的角色信息.
	 * 
	 * @param id 关键字，UUID类型
	 * @return 返回删除的行数
	 */
	public Object deleteMipRoleByID(final String id){
		return this.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session sess) throws HibernateException, SQLException  {
				// Only the role row is removed. MipUserRole and MipRolePermission rows that carry
				// this roleid stay until they are deleted through their own managers, for example
				// deleteRolePermissionByRoleID.
				return sess.createQuery("delete from MipRole mipRole where mipRole.id=?").setString(0, id).executeUpdate();
    		}	 	
	 	});
	}
	
	/**
	 * 根据用户ID查询没有拥有的角色
	 * @param userid 用户ID
	 * @param enterpriseid 所属企业ID，为空时不按企业过滤
	 * @return 返回List.
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findRoleListByUserIDNotIn(String userid,String enterpriseid)
			throws DaoException, IllegalArgumentException {
		// Both branches order by id descending, the same order findRoleListByUserIDIn uses.
		if(StringUtils.isBlank(enterpriseid)){
			return find(
					"from MipRole as MipRole where MipRole.id not in ( select MipUserRole.roleid from MipUserRole as MipUserRole where MipUserRole.userid = ? ) order by MipRole.id desc",
					userid);
		}else{
			// enterpriseid comes first in the array because its placeholder comes before the
			// subquery's userid placeholder.
			return find(
					"from MipRole as MipRole where MipRole.enterpriseid=? and MipRole.id not in ( select MipUserRole.roleid from MipUserRole as MipUserRole where MipUserRole.userid = ? ) order by MipRole.id desc",
					new String[]{enterpriseid,userid});
		}
		
	}
	
	/**
	 * 根据用户ID查询已经拥有的角色
	 * @param userid 用户ID
	 * @return 返回List
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public List findRoleListByUserIDIn(String userid)
			throws DaoException, IllegalArgumentException {
		return find(
				"from MipRole as MipRole where MipRole.id in ( select MipUserRole.roleid from MipUserRole as MipUserRole where MipUserRole.userid = ? ) order by MipRole.id desc",
				userid);
	}

	/**
	 * 根据角色名称及所属企业查询Role
	 * @param rolename 角色名称
	 * @param enterpriseid 所属企业ID
	 * @return 返回List值，没有结果时返回null
	 * @throws DaoException
	 */
	@SuppressWarnings("unchecked")
	public List findRoleByRolename(String rolename,String enterpriseid) throws DaoException{
		List list=null;
		if(StringUtils.isBlank(enterpriseid)){
			// Wrapping the name in % makes a substring match: rolename adm becomes %adm%, which
			// matches both admin and sysadm.
			list = this.find("from MipRole where rolename like ? ", new String[]{"%"+rolename+"%"});
		}else{
			list = this.find("from MipRole where rolename like ? and enterpriseid=?", new String[]{"%"+rolename+"%",enterpriseid});
		}
		if(list!=null&&list.size()>0){
			return list;
		}else{
			return null;
		}
	}
	
	/**
	 * 根据角色描述及所属企业查询Role
	 * @param comment 角色描述
	 * @param enterpriseid 所属企业ID
	 * @return 返回List值，没有结果时返回null
	 * @throws DaoException
	 */
	public List findRoleByComment(String comment,String enterpriseid) throws DaoException{
		List list=null;
		if(StringUtils.isBlank(enterpriseid)){
			list = this.find("from MipRole where comment like ? ", new String[]{"%"+comment+"%"});
		}else{
			list = this.find("from MipRole where comment like ? and enterpriseid=?", new String[]{"%"+comment+"%",enterpriseid});
		}
		if(list!=null&&list.size()>0){
			return list;
		}else{
			return null;
		}
	}
	
	public MipRole findCommonMipRoleByEnterpriseid(String enterpriseid) throws DaoException{
		// Looks for the role in this enterprise whose rolename equals
		// MipLibUi.miplib_MipRoleManager_1. If several match, only the first in list order is
		// returned; if none match, the result is null.
		List<MipRole> roleList=this.find(" from MipRole where enterpriseid=? and rolename = ?", new String[]{enterpriseid,MipLibUi.miplib_MipRoleManager_1});
		if(roleList!=null&&!roleList.isEmpty()){
			return roleList.get(0);
		}
		return null;
	}
	
	public List<MipRole> findAllMipRole(){
		// No enterprise filter or ordering is applied. An empty table yields null, not an empty
		// list.
		List<MipRole> mipRoleList = this.find("from MipRole");
		if(mipRoleList != null && !mipRoleList.isEmpty()){
			return mipRoleList;
		}
		return null;
	}
	
}
