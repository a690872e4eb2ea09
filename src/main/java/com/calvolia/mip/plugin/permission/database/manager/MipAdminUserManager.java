/*
 * Provides Hibernate data access for MipAdminUser records through BaseHibernateDao. Role
 * membership is tested with subqueries on MipUserRole, and the role-based list queries return
 * pages of 20 rows.
 */
package com.calvolia.mip.plugin.permission.database.manager;

import com.calvolia.framework.dao.BaseHibernateDao;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.plugin.permission.database.vo.MipAdminUser;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;
import org.springframework.stereotype.Service;

@Service
public class MipAdminUserManager extends BaseHibernateDao<MipAdminUser> {
	/**
	 * 不在该权限组下的权限管理员信息，roleid 为空时返回全部
	 * @param pageid
	 * @param roleid
	 * @return
	 */
	public HqlPage getAllMipAdminUser(int pageid, String roleid) {
		// A non-blank roleid selects admins with no MipUserRole row for that role; a null, empty
		// or whitespace roleid falls to the next branch and pages every admin.
		if (StringUtils.isNotBlank(roleid)) {
			return pagedQuery("from MipAdminUser where id not in(select userid from MipUserRole where roleid  = ?)",new Object[] { roleid }, new Type[] { Hibernate.STRING }, pageid, 20);
		}else if(StringUtils.isBlank(roleid)){
			return pagedQuery("from MipAdminUser", pageid, 20);
		}
		return null;
	}
	/**
	 * 返回所有在该权限组下的权限管理员
	 * @param pageid
	 * @param roleid
	 * @return
	 */
	public HqlPage getAllAddAfter(int pageid, String roleid) {
		// Selects the inverse of getAllMipAdminUser: admins that do have a MipUserRole row for
		// roleid, with no fallback for a blank roleid.
		return pagedQuery("from MipAdminUser where id  in(select userid from MipUserRole where roleid = ?)",new Object[] { roleid }, new Type[] { Hibernate.STRING }, pageid,
				20);
	}
	/**
	 * 添加权限管理员
	 * @param mipAdminUser
	 * @throws DaoException
	 */
	public void addMipAdminUser(MipAdminUser mipAdminUser) throws DaoException {
		merge(mipAdminUser);
	}
	/**
	 * 删除权限管理员
	 * @param mipAdminUser
	 * @throws DaoException
	 */
	public void deleteMipAdminUser(MipAdminUser mipAdminUser) throws DaoException {
		delete(mipAdminUser);
	}
	/**
	 * 更新权限管理员
	 * @param mipAdminUser
	 * @throws DaoException
	 */
	public void updateMipAdminUser(MipAdminUser mipAdminUser) throws DaoException {
		update(mipAdminUser);
	}
	
	public List<MipAdminUser> checkLoginNameAndPwd(String username,String password) throws DaoException{
		// password must already be encoded; MipAdminUserServiceImpl.checkLoginNameAndPwd passes
		// the output of its encodePassword, so the match is against the stored encoded value.
		return find("from MipAdminUser where manager = ? and password = ?",new Object[]{username,password});
	}
	public List<MipAdminUser> checkManager(String username) throws DaoException{
		// Matches on the login name held in manager; MipAdminUserAction uses it to reject a
		// duplicate login name before adding an admin.
		return find("from MipAdminUser where manager = ? ", username);
	}
}
