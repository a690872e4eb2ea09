/*
 * Provides the service layer for permission administrators, delegating paging and persistence to
 * MipAdminUserManager. Passwords are stored and compared as Base64 of an MD5 digest. Deleting an
 * admin also removes that admin's MipUserRole links. Password checks only work if every writer
 * encodes the same way, so encodePassword here must match the copy in MipAdminUserAction.
 */
package com.calvolia.mip.plugin.permission.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipUserRole;
import com.calvolia.mip.plugin.permission.database.manager.MipAdminUserManager;
import com.calvolia.mip.plugin.permission.database.vo.MipAdminUser;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipLibUi;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.Base64;

@Service
public class MipAdminUserServiceImpl extends BaseService {
	@Autowired
	private MipAdminUserManager mipAdminUserManager;
	/**
	 * 获取不在该权限组下的权限管理员，roleid 为空时返回全部
	 * @param pageid
	 * @param roleid
	 * @return
	 */
	public HqlPage getAllMipAdminUser(int pageid, String roleid){
		return mipAdminUserManager.getAllMipAdminUser(pageid, roleid);
	}
	/**
	 * 添加权限管理员
	 * @param mipAdminUser
	 * @throws DaoException
	 */
	public void addMipAdminUser(MipAdminUser mipAdminUser) throws DaoException{
		MipAdminUserManager sysUserManager = mipAdminUserManager;
		sysUserManager.addMipAdminUser(mipAdminUser);
	}
	/**
	 * 删除权限管理员
	 * @param adminid
	 * @throws DaoException
	 */
	public void deleteMipAdminUser(String adminid) throws DaoException {
		// The admin row is deleted first and its role links afterwards; both are looked up by the
		// same adminid, so the links are still found after the admin is gone.
		MipAdminUser mipAdminUser = mipAdminUserManager.getByPk(adminid);
		mipAdminUserManager.deleteMipAdminUser(mipAdminUser);
		//删除在权限管理表中的关联关系
		List<MipUserRole> listRole = mipUserRoleManager.find("from MipUserRole where userid =? ", new Object[]{adminid});
		// Each matching link is deleted one at a time; an admin with no links skips the loop.
		if(listRole !=null && listRole.size()>0){
			for(MipUserRole role : listRole)
				mipUserRoleManager.delete(role);
		}
	}
	/**
	 * 修改权限管理员
	 * @param adminid
	 * @param manager
	 * @param username
	 * @throws DaoException
	 */
	public void updateMipAdminUser(String adminid, String manager,String username) throws DaoException {
		// If getByPk finds no row, admin is null and setManager throws NullPointerException; the
		// password is never touched by this method.
		MipAdminUser admin = mipAdminUserManager.getByPk(adminid);
		admin.setManager(manager);
		admin.setUsername(username);
		mipAdminUserManager.updateMipAdminUser(admin);
		
	}
	/**
	 * 根据用户ID查询
	 * @param adminid
	 * @return
	 */
	public MipAdminUser getMipAdminUserById(String adminid){
		return mipAdminUserManager.getByPk(adminid);
	}
	/**
	 * 判断用户是否存在
	 */
	public boolean isMipAdminUserIDExist(String userID) throws IllegalArgumentException, DaoException {
		// Null, empty or whitespace ids are rejected before any query runs.
		if (StringUtils.isBlank(userID)) {
			throw new IllegalArgumentException(MipLibUi.miplib_MipSysuserServiceImpl_111);
		}
		List listUser = mipAdminUserManager.find("from MipAdminUser as MipAdminUser where MipAdminUser.id = ?", userID);
		if (listUser != null && listUser.size() > 0)
			return true;
		return false;
	}
	
	public HqlPage findMipAdminUserWhenroleIDInMipAdminUserRole(String roleID, String branchid, int pageid, int pagesize) throws DaoException, IllegalArgumentException {
		// Unlike the manager's queries, this one also filters on branchid and orders by manager,
		// with the page size chosen by the caller; links made by MipAdminUserAction carry branchid
		// -1.
		return mipAdminUserManager.pagedQuery("from MipAdminUser as MipAdminUser where MipAdminUser.id in " + "(select MipUserRole.userid from " + "MipUserRole as MipUserRole where "
				+ "MipUserRole.roleid = ? and MipUserRole.branchid = ?) order by MipAdminUser.manager", new Object[] { roleID, branchid }, new Type[] { Hibernate.STRING,
				Hibernate.STRING }, pageid, pagesize);
	}
	/**
	 * 重置密码
	 * @param adminid
	 * @throws DaoException
	 */
	public void resetPassword(String adminid) throws DaoException {
		MipAdminUser mipAdminUser = getMipAdminUserById(adminid);
		if(mipAdminUser !=null){
			// The stored value is the encoded form of a fixed default, so later logins compare
			// encodePassword(input) against it like any other password.
			mipAdminUser.setPassword(encodePassword("123456"));
			mipAdminUserManager.update(mipAdminUser);
		}else{
			log.debug("没有这个权限管理员,请确认！！");
			new IllegalArgumentException("没有这个权限管理员,请确认！！");
		}
	}
	
	public HqlPage getAllAddAfter(int pageid, String roleid) {
		return mipAdminUserManager.getAllAddAfter(pageid, roleid);
	}
	/**
	 * 判断当前登录用户再次账号和密码是否正确
	 * @param username
	 * @param password
	 * @return
	 * @throws DaoException
	 */
	public MipAdminUser checkLoginNameAndPwd(String username,String password) throws DaoException {
		MipAdminUser user = null;
		// The plain password is encoded here so the query compares encoded values; with several
		// matches only the first is returned, and with none the result is null.
		List<MipAdminUser> listAdmin = mipAdminUserManager.checkLoginNameAndPwd(username, encodePassword(password));
		if(listAdmin !=null && listAdmin.size()>0){
			user = listAdmin.get(0);
		}
		return user;
	}
	public String encodePassword(String password) {
		try {
			MessageDigest md5C = MessageDigest.getInstance("MD5");
			Base64.Encoder base64 = Base64.getEncoder();
			// MD5 gives a 16-byte digest, which Base64 turns into a 24-character string ending in
			// ==, whatever the length of the input.
			password = base64.encodeToString(md5C.digest(password.getBytes("utf-8")));
		} catch (NoSuchAlgorithmException e) {
			
		} catch (UnsupportedEncodingException e) {
		
		}
		return password;
	}
	public List<MipAdminUser> checkManager(String name) throws DaoException {
		return mipAdminUserManager.checkManager(name);
	}
	/**
	 * 根据用户ID修改用户密码
	 * @param userid
	 * @param oldPwd
	 * @param newPwd
	 * @throws DaoException
	 */
	public void resetPassword(String userid,String oldPwd,String newPwd) throws DaoException {
		MipAdminUser user = mipAdminUserManager.getByPk(userid);
		if(user !=null){
			// The old password is checked by encoding it and comparing with the stored encoded
			// value; on a mismatch nothing is written and IllegalArgumentException is thrown.
			if(user.getPassword().equals(encodePassword(oldPwd))){
				user.setPassword(encodePassword(newPwd));
				mipAdminUserManager.update(user);
			}else
				throw new IllegalArgumentException("旧密码输入的不正确，请确认！！");
		}else
			throw new IllegalArgumentException("当前用户不存在，请确认！！");
	}

	
}
