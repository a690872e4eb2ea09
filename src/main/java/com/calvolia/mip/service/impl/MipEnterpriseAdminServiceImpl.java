/*
 * Handles enterprise administrator accounts through the inherited mipEnterpriseAdminManager:
 * creation, update, lookup, login and deletion. Each enterprise may have at most one admin, which
 * is found by enterprise id. Create, update and login all apply the same password transform, MD5
 * over the UTF-8 bytes and then Base64. A stored value and a login attempt therefore compare equal
 * only when the plain passwords match.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseAdmin;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang.StringUtils;
import org.hibernate.StaleStateException;

import java.util.Base64;

/**
 * service层只提供和业务相关的数据操作。
 *
 */
public class MipEnterpriseAdminServiceImpl extends BaseService{

	/**
	 * 需要对象中的username，password，enterpriseid，对于同一个单位，只能创建一个管理员。
	 * @param admin
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void createMipEnterpriseAdmin(MipEnterpriseAdmin admin) throws DaoException, IllegalArgumentException{
		// Username, password and enterpriseid must all be non-blank; whitespace-only values count
		// as blank.
		if(admin==null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_1"));
		if(StringUtils.isBlank(admin.getUsername()))
			throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_2"));
		if(StringUtils.isBlank(admin.getPassword()))
			throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_3"));
		if(StringUtils.isBlank(admin.getEnterpriseid()))
			throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_4"));
		// One admin per enterprise: an existing record for this enterprise id makes creation fail
		// with IllegalArgumentException.
		MipEnterpriseAdmin adminOld=this.mipEnterpriseAdminManager.findByEnterpriseid(admin.getEnterpriseid());
		if(adminOld==null){
			try {
	            MessageDigest md5C=MessageDigest.getInstance("MD5");
	    		Base64.Encoder base64 = Base64.getEncoder();
	    		// The password field is replaced in place by the encoded hash; MD5 yields 16
	    		// bytes, which Base64 turns into a 24-character string.
	    		admin.setPassword(base64.encodeToString(md5C.digest(admin.getPassword().getBytes("utf-8"))));		
	        } catch (NoSuchAlgorithmException e) {
	        		e.printStackTrace();
	        } catch (UnsupportedEncodingException e) {
	        		e.printStackTrace();
	        }
			this.mipEnterpriseAdminManager.create(admin);
			return;
		}else throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_5"));
	}
	
	/**
	 * 只会更新username，password。
	 * @param admin：根据id属性查询（id必须填写）
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void updateMipEnterpriseAdmin(MipEnterpriseAdmin admin) throws DaoException, IllegalArgumentException{
		// Both id and username are required. The stored record is loaded, and only its username
		// and password are changed; other fields of the passed object are ignored.
		if(admin==null || StringUtils.isBlank(admin.getId()))throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_6"));
		if(StringUtils.isBlank(admin.getUsername()))throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_7"));
		MipEnterpriseAdmin old=null;
		if(!StringUtils.isBlank(admin.getId()))old=this.mipEnterpriseAdminManager.getByPk(admin.getId());
		else {
			if(StringUtils.isBlank(admin.getEnterpriseid()))
				throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_8"));
			old=this.mipEnterpriseAdminManager.findByEnterpriseid(admin.getEnterpriseid());
		}
		// A missing record is reported as an argument error instead of being skipped.
		if(old==null)throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_9"));
		old.setUsername(admin.getUsername());
		// A blank password leaves the stored hash untouched, so a username-only change keeps the
		// old password.
		if(!StringUtils.isBlank(admin.getPassword())){
			try {
	            MessageDigest md5C=MessageDigest.getInstance("MD5");
	    		Base64.Encoder base64 = Base64.getEncoder();
	    		old.setPassword(base64.encodeToString(md5C.digest(admin.getPassword().getBytes("utf-8"))));
	        } catch (NoSuchAlgorithmException e) {
	        		e.printStackTrace();
	        } catch (UnsupportedEncodingException e) {
	        		e.printStackTrace();
	        }
		}
		this.mipEnterpriseAdminManager.update(old);
	}
	
	/**
	 * 查找一个数据
	 * @param eid:企业id属性
	 * @return企业管理员
	 * @throws DaoException
	 */
	public MipEnterpriseAdmin findMipEnterpriseAdminByEnterpriseid(String eid) throws DaoException{
		return this.mipEnterpriseAdminManager.findByEnterpriseid(eid);
	}
	
	public MipEnterpriseAdmin findMipEnterpriseAdmin(String id) throws DaoException{
		return this.mipEnterpriseAdminManager.getByPk(id);
	}
	
	/**
	 * 企业管理员登陆。
	 * @param username：用户名
	 * @param password：用户密码
	 * @param eid：单位ID
	 * @return MipEnterpriseAdmin
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public MipEnterpriseAdmin login(String username, String password, String eid) throws DaoException, IllegalArgumentException{
		if(StringUtils.isBlank(username))
			throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_10"));
		if(StringUtils.isBlank(password))
			throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_11"));
		if(StringUtils.isBlank(eid))
			throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_12"));
		MipEnterpriseAdmin admin=this.mipEnterpriseAdminManager.findByEnterpriseid(eid);
		// An unknown enterprise raises IllegalArgumentException, whereas a wrong username or
		// password returns null.
		if(admin==null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_13"));
		try {
            MessageDigest md5C=MessageDigest.getInstance("MD5");
    		Base64.Encoder base64 = Base64.getEncoder();
    		// The candidate password is encoded exactly as at creation so it can be compared with
    		// the stored string.
    		password = base64.encodeToString(md5C.digest(password.getBytes("utf-8")));
        } catch (NoSuchAlgorithmException e) {
        		e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
        		e.printStackTrace();
        }
		if(admin.getUsername().equals(username) && admin.getPassword().equals(password))
			return admin;
		else return null;
	}
	
	public void deleteMipEnterpriseAdmin(MipEnterpriseAdmin admin) throws DaoException{
		try{
			this.mipEnterpriseAdminManager.delete(admin);
		}catch(StaleStateException e){
			throw new IllegalArgumentException(MipUi.get("miplib_MipEnterpriseAdminServiceImpl_14"));
		}
	}
	public void deleteMipEnterpriseAdminByEid(String eid) throws DaoException{
		// A probe object with only enterpriseid set is passed, so that single property supplies
		// the delete criteria.
		MipEnterpriseAdmin admin=new MipEnterpriseAdmin();
		admin.setEnterpriseid(eid);
		this.mipEnterpriseAdminManager.deletePropertyEquals(admin);
	}
	
	public void updateCurrentTimeForEnterpriseAdmin(MipEnterpriseAdmin mipEnterpriseAdmin) throws DaoException{
		// Writes the admin as given, with no checks and no password encoding, so any password it
		// holds must already be encoded for login to match.
		this.mipEnterpriseAdminManager.update(mipEnterpriseAdmin);
	}
	
}
