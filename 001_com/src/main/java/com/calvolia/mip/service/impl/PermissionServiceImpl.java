/*
 * Manages roles, their per-category permissions, the links that give roles to users in a branch,
 * and the per-user privacy rows derived from those links, all through the DAO managers inherited
 * from BaseService. A user's privacy row for a branch and category is kept as the combination of
 * the permissions of every role linked to that user. Linking a user to a role merges that role's
 * permissions into the user's rows. Unlinking wipes and rebuilds the rows from the user's
 * remaining roles. Permission changes to a role are pushed to its holders by unlinking and
 * relinking them. Read-only checks test single bits of those rows.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipRole;
import com.calvolia.mip.dataaccess.vo.MipRolePermission;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserPrivacy;
import com.calvolia.mip.dataaccess.vo.MipUserRole;
import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.exception.RoleNotExistException;
import com.calvolia.mip.service.exception.RolePermissionNotExistException;
import com.calvolia.mip.service.exception.UserAlreadyExistException;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PermissionServiceImpl extends BaseService {
	/**
	 * Rejects a second role with the same name in the same enterprise; the name is compared
	 * exactly as given, untrimmed, unlike updateRole.
	 */
	public void createRole(MipRole role) throws DaoException, IllegalArgumentException {
		if ( role == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_1"));
		} 
		
		String rolename = role.getRolename();
		List<MipRole> oldrole = mipRoleManager.find(
				"from MipRole where rolename =? and enterpriseid =?", new String[]{rolename, role.getEnterpriseid()});
		
		if (oldrole != null && !oldrole.isEmpty()) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_2"));
		}
		mipRoleManager.create(role);
	
	}
	
	/**
	 * Applies the role's permissions to the user before the link is stored. For every permission,
	 * the user's row for (user, branch, category) is combined with it via
	 * PermissionHelper.mergePermission, or a new row holding just that permission is created.
	 * Example: a role with permissions for categories X and Y, and a user who already has a row
	 * for X only, leads to X being merged and Y created.
	 */
	public void createUserRole(MipUserRole userRole) throws DaoException, RoleNotExistException, RolePermissionNotExistException {
		if ( userRole == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_3"));
		} 
		// findRoleByID throws IllegalArgumentException for an empty role id before the existence
		// check runs.
		MipRole mipRole = findRoleByID(userRole.getRoleid());
		if (mipRole == null) {
			throw new RoleNotExistException(MipUi.get("miplib_PermissionServiceImpl_4"));
		}
		List rolePermissionList = mipRolePermissionManager.findRolePermissionByRoleID(mipRole.getId());
		if (rolePermissionList != null && !rolePermissionList.isEmpty()) {
			Iterator rolePermissionIter = rolePermissionList.iterator();
			while (rolePermissionIter.hasNext()) {
				MipRolePermission mipRolePermission = (MipRolePermission) rolePermissionIter.next();
				MipUserPrivacy mipUserPrivacy = findUserPrivacyByUserIDAndBranchIDAndCategoryID(
						userRole.getUserid(), userRole.getBranchid(), mipRolePermission.getCategoryid());
				if (mipUserPrivacy != null) {
					int privacy = PermissionHelper.mergePermission(mipUserPrivacy.getPrivacy(), mipRolePermission.getPrivacy());
					mipUserPrivacy.setPrivacy(privacy);
					mipUserPrivacyManager.merge(mipUserPrivacy);
				} else {
					mipUserPrivacy = new MipUserPrivacy();
					mipUserPrivacy.setBranchid(userRole.getBranchid());
					mipUserPrivacy.setCategoryid(mipRolePermission.getCategoryid());
					mipUserPrivacy.setPrivacy(mipRolePermission.getPrivacy());
					mipUserPrivacy.setUserid(userRole.getUserid());
					mipUserPrivacyManager.create(mipUserPrivacy);
				}
			}
		}
		mipUserRoleManager.create(userRole);
	}

	public void createUserPrivacy(MipUserPrivacy userPrivacy) throws DaoException, IllegalArgumentException {
		if ( userPrivacy == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_5"));
		} 
		mipUserPrivacyManager.create(userPrivacy);
	}
	
	/**
	 * The permission is stored first so that the relinking below picks it up. Each holder is
	 * unlinked with deleteUserRoleByID, which removes only the link and leaves privacy rows as
	 * they are. Each holder is then relinked through createUserRole, which merges the role's
	 * current permissions, now including the new one, into the holder's existing rows.
	 */
	public void createRolePermission(MipRolePermission rolePermission) throws DaoException, IllegalArgumentException, RoleNotExistException, RolePermissionNotExistException {
		if ( rolePermission == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_6"));
		} 
		mipRolePermissionManager.create(rolePermission);
		
		// The holders are read once; the loop deletes and recreates links while walking this
		// already-fetched list.
		List list = findUserRoleByRoleID(rolePermission.getRoleid());
		Iterator iter = list.iterator();
		MipUserRole userRole;
		MipUserRole newUserRole;
		while(iter.hasNext()){
			userRole =(MipUserRole) iter.next();
			deleteUserRoleByID(userRole.getId());
			// A fresh MipUserRole is built rather than reusing the old object, so the new link
			// carries only branch, role and user, with the old id not copied.
			newUserRole = new MipUserRole();
			newUserRole.setBranchid(userRole.getBranchid());
			newUserRole.setRoleid(userRole.getRoleid());
			newUserRole.setUserid(userRole.getUserid());
			createUserRole(newUserRole);
		}
	}
	
	public void updateRole(MipRole role) throws DaoException, IllegalArgumentException {
		if ( role == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_7"));
		} 
		
		
		// Excludes the role's own id, so a role can be saved with its unchanged name while still
		// clashing with other roles of the enterprise. The name is trimmed for the comparison, but
		// the role is stored as passed.
		List rolelist = mipRoleManager.find(
				"from MipRole where rolename=? and id != ? and enterpriseid =?",
				new Object[]{role.getRolename().trim(), role.getId(), role.getEnterpriseid()});
		if (rolelist != null && !rolelist.isEmpty()) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_8"));
		}
		mipRoleManager.update(role);
	}
	
	public void updateUserRole(MipUserRole userRole) throws DaoException {
		if ( userRole == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_9"));
		} 
		mipUserRoleManager.update(userRole);
	}
	
	public void updateRolePermission(MipRolePermission rolePermission) throws DaoException, IllegalArgumentException, RoleNotExistException, RolePermissionNotExistException {
		if ( rolePermission == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_9"));
		} 
		// Each holder's privacy is first rebuilt from its other roles, then the role is linked again.
		mipRolePermissionManager.update(rolePermission);	
	
		// Holders are captured before any link is removed, because the deletions below would make
		// this query return nothing.
		List list = findUserRoleByRoleID(rolePermission.getRoleid());
		Iterator iter = list.iterator();
		MipUserRole userRole;
		MipUserRole newUserRole;
		// All holders are unlinked before any are relinked. Each deleteUserRoleByUserIDAndRoleID
		// call wipes the user's privacy and rebuilds it from the roles the user still has, so no
		// rebuild sees this role. If a user holds the role in two branches, the pair is deleted
		// and rebuilt twice, which gives the same result.
		while(iter.hasNext()){
			userRole =(MipUserRole) iter.next();
			deleteUserRoleByUserIDAndRoleID(userRole.getUserid(), userRole.getRoleid());
		}
		// Relinking through createUserRole merges the updated permission values back in, once per
		// captured link and branch.
		iter = list.iterator();
		while(iter.hasNext()){
			userRole =(MipUserRole) iter.next();
			newUserRole = new MipUserRole();
			newUserRole.setBranchid(userRole.getBranchid());
			newUserRole.setRoleid(userRole.getRoleid());
			newUserRole.setUserid(userRole.getUserid());
			createUserRole(newUserRole);
		}
	}
	
	public void updateUserPrivacy(MipUserPrivacy userPrivacy) throws DaoException, IllegalArgumentException {
		if ( userPrivacy == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_9"));
		} 
		mipUserPrivacyManager.update(userPrivacy);
	}
	
	/**
	 * Accepts a comma-separated id list and returns the deleted role names joined by commas. Each
	 * id must have no user links, must exist, and must not carry the reserved name from
	 * miplib_PermissionServiceImpl_13. Roles are deleted one by one inside the loop, so an
	 * exception on a later id comes after earlier ids were already passed to delete.
	 */
	public String deleteRoleByID(String id) throws DaoException,
			IllegalArgumentException, UserAlreadyExistException {
		String rolename = "";
		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_10"));
		}
		String[] ids = id.split(",");
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] != null) {
					List userRoleList = mipUserRoleManager.findUserRoleByRoleID(ids[i]);
					if (userRoleList != null && !userRoleList.isEmpty()) {
						throw new UserAlreadyExistException(MipUi.get("miplib_PermissionServiceImpl_11"));
					}
					MipRole role = (MipRole) mipRoleManager.getByPk(ids[i]);
					if(role == null) {
						throw new UserAlreadyExistException(MipUi.get("miplib_PermissionServiceImpl_12"));
					}
					if (role.getRolename().trim().equals(MipUi.get("miplib_PermissionServiceImpl_13"))) {
						throw new UserAlreadyExistException(MipUi.get("miplib_PermissionServiceImpl_14"));	
					}
					// Example: deleting roles named A then B builds "A,B," here, and the trailing
					// comma is cut below to give "A,B".
					rolename += role.getRolename() + ",";
					mipRoleManager.delete(role);
				}
			}
		}
		if (rolename.endsWith(",")) {
			rolename = rolename.substring(0, rolename.length() - 1);
		}
		return rolename;	
	}

	/**
	 * A role whose name is blank is reloaded by id, so callers may pass an object holding only the
	 * id. The linked-users check uses that id before the reload.
	 */
	public void deleteRoleByID(MipRole mipRole) throws DaoException, IllegalArgumentException, UserAlreadyExistException {
		if (mipRole != null) {
			List userRoleList = mipUserRoleManager.findUserRoleByRoleID(mipRole.getId());
			if (userRoleList != null && !userRoleList.isEmpty()) {
				throw new UserAlreadyExistException(MipUi.get("miplib_PermissionServiceImpl_15"));
			}
			if(StringUtils.isBlank(mipRole.getRolename())){
				mipRole = (MipRole) mipRoleManager.getByPk(mipRole.getId());
			}
			if (mipRole.getRolename().trim().equals(MipUi.get("miplib_PermissionServiceImpl_16"))) {
				throw new UserAlreadyExistException(MipUi.get("miplib_PermissionServiceImpl_17"));	
			}
			mipRoleManager.delete(mipRole);
			return;
		} else {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_18"));
		}
	}

	/**
	 * Only checks that a found link still points to an existing role. The link is deleted even
	 * when no link was found, and the user's privacy rows are not recalculated.
	 */
	public void deleteUserRoleByID(String id) throws IllegalArgumentException, DaoException, RoleNotExistException, RolePermissionNotExistException {
		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_19"));
		}
		MipUserRole userRole=findUserRoleByID(id);
		if(userRole!=null){
			MipRole mipRole = findRoleByID(userRole.getRoleid());
			
			if (mipRole == null) {
				throw new RoleNotExistException(MipUi.get("miplib_PermissionServiceImpl_20"));
			}	
		}
		mipUserRoleManager.deleteMipUserRoleByID(id);
	}
	/**
	 * Recomputes the user's privacy from scratch. Every privacy row of the user is deleted across
	 * all branches. Then the given link is removed. Then the permissions of every remaining link
	 * are merged back in, using that link's branch.
	 */
	public void deleteUserRoleByUserIDAndRoleID(String userID, String roleID)
			throws DaoException, RoleNotExistException, RolePermissionNotExistException {
		if (StringUtils.isEmpty(userID) || StringUtils.isEmpty(roleID)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_21"));
		}
		
		// Privacy is cleared before the remaining links are read, so rows that came only from the
		// removed role disappear, and shared categories are rebuilt by the loop below.
		mipUserPrivacyManager.deleteUserPrivacyByUserID(userID);

		mipUserRoleManager.deleteMipUserRoleByUserIDAndRoleID(userID, roleID);
		
		List userRoleList = mipUserRoleManager.findUserRoleByUserID(userID);
		Iterator userRoleListIter = userRoleList.iterator();
		MipUserRole mipUserRole;
		
		while(userRoleListIter.hasNext()){
			mipUserRole =(MipUserRole) userRoleListIter.next();
			
			List rolePermissionList = mipRolePermissionManager.findRolePermissionByRoleID(mipUserRole.getRoleid());
			if (rolePermissionList != null && !rolePermissionList.isEmpty()) {
			}
			Iterator rolePermissionIter = rolePermissionList.iterator();
			while (rolePermissionIter.hasNext()) {
				MipRolePermission mipRolePermission = (MipRolePermission) rolePermissionIter.next();
				// Rows created earlier in this same loop are found here, so two remaining roles
				// touching the same branch and category end up merged into one row.
				MipUserPrivacy mipUserPrivacy = findUserPrivacyByUserIDAndBranchIDAndCategoryID(
						mipUserRole.getUserid(), mipUserRole.getBranchid(), mipRolePermission.getCategoryid());
				if (mipUserPrivacy != null) {
					int privacy = PermissionHelper.mergePermission(mipUserPrivacy.getPrivacy(), mipRolePermission.getPrivacy());
					mipUserPrivacy.setPrivacy(privacy);
					mipUserPrivacyManager.merge(mipUserPrivacy);
				} else {
					mipUserPrivacy = new MipUserPrivacy();
					mipUserPrivacy.setBranchid(mipUserRole.getBranchid());
					mipUserPrivacy.setCategoryid(mipRolePermission.getCategoryid());
					mipUserPrivacy.setPrivacy(mipRolePermission.getPrivacy());
					mipUserPrivacy.setUserid(mipUserRole.getUserid());
					mipUserPrivacyManager.create(mipUserPrivacy);
				}
			}
		}
	}
	
	/**
	 * Removes the links only; the user's privacy rows are kept.
	 */
	public void deleteUserRoleByUserID(String userid) {
		if (StringUtils.isEmpty(userid)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_22"));
		}
		mipUserRoleManager.deleteMipUserRoleByUserID(userid);	
	}
	
	/**
	 * Removes the permission row alone; holders' privacy rows are not adjusted.
	 */
	public void deleteRolePermissionByID(String id) throws DaoException, IllegalArgumentException {
		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_22"));
		}
		
		mipRolePermissionManager.deleteMipRolePermissionByID(id);
	}
	
	public void deleteUserPrivacyByID(String id) {
		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_22"));
		}
		mipUserPrivacyManager.deleteUserPrivacyByID(id);
	}
	
	public void deleteUserPrivacyByUserID(String userid) {
		if (StringUtils.isEmpty(userid)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_22"));
		}
		mipUserPrivacyManager.deleteUserPrivacyByUserID(userid);
	}

	public void deleteRolePermissionByRoleIDAndPrivacy(String roleID, int privacy) throws DaoException, IllegalArgumentException{
		if (StringUtils.isEmpty(roleID)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_22"));
		}
		mipRolePermissionManager.deleteRolePermissionByRoleIDAndPrivacy(roleID, privacy);
	}

	/**
	 * Takes each permission of the role back out of every holder's privacy through
	 * PermissionHelper.removePermission, then deletes all of the role's permissions. Nothing
	 * changes when the role has no permissions.
	 */
	public void deleteAllRolePermissionByRoleID(String roleID) throws DaoException, IllegalArgumentException, RolePermissionNotExistException {
		if (StringUtils.isEmpty(roleID)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_22"));
		}
		
		List rolePermissionList = mipRolePermissionManager.findRolePermissionByRoleID(roleID);
		if (rolePermissionList != null && !rolePermissionList.isEmpty()) {
			Iterator rolePermissionIter = rolePermissionList.iterator();
			MipRolePermission mipRolePermission;
			while (rolePermissionIter.hasNext()) {
				mipRolePermission = (MipRolePermission) rolePermissionIter.next();
				
				// The holder list is re-queried once per permission, so N permissions and M
				// holders cost N queries plus N*M privacy lookups.
				List userRoleList=mipUserRoleManager.findUserRoleByRoleID(roleID);
				Iterator userRoleIter=userRoleList.iterator();
				MipUserRole userRole;
				while(userRoleIter.hasNext()){
				userRole=	(MipUserRole) userRoleIter.next();
				MipUserPrivacy mipUserPrivacy = findUserPrivacyByUserIDAndBranchIDAndCategoryID(
						userRole.getUserid(), userRole.getBranchid(), mipRolePermission.getCategoryid());
					if (mipUserPrivacy != null) {
						int privacy = PermissionHelper.removePermission(mipUserPrivacy.getPrivacy(), mipRolePermission.getPrivacy());
						mipUserPrivacy.setPrivacy(privacy);
						
						mipUserPrivacyManager.merge(mipUserPrivacy);
					} else {
						mipUserPrivacy = new MipUserPrivacy();
						mipUserPrivacy.setBranchid(userRole.getBranchid());
						mipUserPrivacy.setCategoryid(mipRolePermission.getCategoryid());
						mipUserPrivacy.setPrivacy(PermissionHelper.removePermission(0, mipRolePermission.getPrivacy()));
						mipUserPrivacy.setUserid(userRole.getUserid());
						mipUserPrivacyManager.create(mipUserPrivacy);
					}
				}
				
				
				
				
			}
			// Deletion comes after the loop because the loop reads the permissions being removed.
			mipRolePermissionManager.deleteRolePermissionByRoleID(roleID);
		}	
	}
	
	public MipRole findRoleByID(String id) throws DaoException,
			IllegalArgumentException {
		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_22"));
		}
		return (MipRole) mipRoleManager.getByPk(id);
	}
	
	public MipUserRole findUserRoleByID(String id){
		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_22"));
		}
		return (MipUserRole)mipUserRoleManager.getByPk(id);
	}
	
	public MipRolePermission findRolePermissionByID(String id) throws DaoException,
			IllegalArgumentException {
		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_22"));
		}
		return (MipRolePermission)mipRolePermissionManager.getByPk(id);
	}
	
	public MipUserPrivacy findUserPrivacyByID(String id) {
		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_22"));
		}
		return (MipUserPrivacy)mipUserPrivacyManager.getByPk(id);
	}
	
	/**
	 * A blank enterprise id returns roles of every enterprise. Both branches sort by descending
	 * id.
	 */
	public List findAllRoleList(String enterpriseid) throws DaoException, IllegalArgumentException {
		if (StringUtils.isBlank(enterpriseid)) {
			return mipRoleManager.find("from MipRole order by id desc");

		} else {
			return mipRoleManager.find("from MipRole where enterpriseid=? order by id desc", enterpriseid);
		}
	}
	public List findUserRoleByUserID(String userid) throws DaoException {
		return mipUserRoleManager.findUserRoleByUserID(userid);
	}
	
	public List findUserRoleByUserIDAndRoleID(String userid, String roleid) throws DaoException {
		return mipUserRoleManager.findUserRoleByUserIDAndRoleID(userid, roleid);
	}
	
	public List findUserRoleByRoleID(String roleid) throws DaoException{
		return mipUserRoleManager.findUserRoleByRoleID(roleid);
	}
	
	public List findRoleListByUserIDIn(String userid) throws DaoException, IllegalArgumentException {
		return mipRoleManager.findRoleListByUserIDIn(userid);
	}
    
	public List findUserPrivacyListByUserID(String userID) throws DaoException {
		return mipUserPrivacyManager.findUserPrivacyListByUserID(userID);
	}
	
	public List findRoleListByUserIDNotIn(String userid, String enterpriseid) throws DaoException, IllegalArgumentException {
		return mipRoleManager.findRoleListByUserIDNotIn(userid, enterpriseid);
	}
	
	public List findRolePermissionByRoleID(String roleid) throws DaoException{
		return 	mipRolePermissionManager.findRolePermissionByRoleID(roleid);
	}
	
	public List findRolePermissionByRoleIDAndPrivacy(String roleid,int privacy) throws DaoException{
		return 	mipRolePermissionManager.findRolePermissionByRoleIDAndPrivacy(roleid,privacy);
	}
	
	public MipRolePermission findRolePermissionByRoleIDAndCategoryID(String roleID, String categoryID) throws DaoException {
		return mipRolePermissionManager.findRolePermissionByRoleIDAndCategoryID(roleID, categoryID);
	}
	
	/**
	 * Empty strings are rejected. When several rows match the user, branch and category, only the
	 * first returned is used, and null means no row.
	 */
	public MipUserPrivacy findUserPrivacyByUserIDAndBranchIDAndCategoryID(String userid, String branchid, String categoryid) throws DaoException,
	IllegalArgumentException {

		if (userid.length() == 0 || branchid.length() == 0 || categoryid.length() == 0) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_22"));
		}
	
		List list = mipUserPrivacyManager.findUserPrivacyByUserIDAndBranchIDAndCategoryID(userid, branchid, categoryid);
		if (list != null && list.size() > 0) {
			MipUserPrivacy userPermission = (MipUserPrivacy) list.get(0);
			return userPermission;
		}
		return null;
	}	
	
	/**
	 * Unlike the branch-specific lookup, this returns every matching row, one per branch the user
	 * has.
	 */
	public List findUserPrivacyByUserIDAndCategoryID(String userid, String categoryid) throws DaoException, IllegalArgumentException {

		if (userid.length() == 0 || categoryid.length() == 0) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_22"));
		}
	
		List list = mipUserPrivacyManager.findUserPrivacyByUserIDAndCategoryID(userid, categoryid);
		return list;
	}	
	
	/**
	 * Walks base categories first, then plugin categories, and keeps that order in the result.
	 * Categories without a plugin class name are skipped.
	 */
	public List findMipCategoryListWhenUserCanSee(String userID) throws IllegalArgumentException, DaoException, InstantiationException, IllegalAccessException, ClassNotFoundException {

		List<MipCategory> baseCategoryList = ServerConfig.MipBaseCategoryList;
		List<MipCategory> pluginCategoryList = ServerConfig.MipPluginCategoryList;    

		List<MipCategory> returnList = new ArrayList<MipCategory>();
		List<MipCategory> allList = new ArrayList<MipCategory>();
		allList.addAll(baseCategoryList);
		allList.addAll(pluginCategoryList);
		MipCategory mipCategory;
		Iterator categoryIter = allList.iterator();
		while(categoryIter.hasNext()){
			mipCategory = (MipCategory) categoryIter.next();
	        if(!StringUtils.isEmpty(mipCategory.getIplugin())) {
	        	// The plugin class is loaded and instantiated through its no-argument constructor
	        	// on every call, once per category.
	        	IPlugin iplugin = (IPlugin) Class.forName(mipCategory.getIplugin()).newInstance();
	        	List mipUserPrivacyList = mipUserPrivacyManager.findUserPrivacyByUserIDAndCategoryID(userID, mipCategory.getId());
	        	MipUserPrivacy mipUserPrivacy;
	        	Iterator userPrivacyIter = mipUserPrivacyList.iterator();
	        	// A category is visible when any of the user's rows for it, in any branch, passes
	        	// the plugin's enable test. The break stops it from being added once per branch.
	        	while(userPrivacyIter.hasNext()) {
	        		mipUserPrivacy = (MipUserPrivacy) userPrivacyIter.next();
	        	    if(iplugin.enable(mipUserPrivacy.getPrivacy())) {
	        	    		returnList.add(mipCategory);
	        			break;
	        	    }
	        	} 
	        }	
		}
		
    	return returnList;
    }
    
	/**
	 * When DhServerNameUtils.isMKEY is set, it returns true without any lookup. Otherwise the user
	 * must exist, and the branch is looked up by the user's enterprise id and must be enabled. The
	 * user's first row for that branch and category "mipmail" must then have bit 1 set per
	 * PermissionHelper.getPermissionBit. Lookup failures give false rather than an exception.
	 */
	public boolean isUserCanUseMailAndBranchIsEnable(String userid){
		if(DhServerNameUtils.isMKEY){
			return true;
		}else{
			MipSysuser mipsysuser = (MipSysuser)mipSysuserManager.getByPk(userid);
			if(mipsysuser == null) return false;
			MipBranch mipBranch = (MipBranch)mipBranchManager.getByPk(mipsysuser.getEnterpriseid());
			if(mipBranch == null || !mipBranch.getEnable()){
				return false;
			}else{
				List tempList = null;
				try {
					tempList = mipUserPrivacyManager.findUserPrivacyByUserIDAndBranchIDAndCategoryID(userid, mipBranch.getId(), "mipmail");
				} catch (IllegalArgumentException e) {
					return false;
				} catch (DaoException e) {
					return false;
				}
				if(tempList != null && tempList.size() > 0){
					MipUserPrivacy mipUserPrivacy = (MipUserPrivacy)tempList.get(0);
					int privacy = mipUserPrivacy.getPrivacy();
					if(PermissionHelper.getPermissionBit(privacy, 1)){
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}
		}
	}

	/**
	 * Uses the first row for category "mipmobiledisk" in whichever branch it comes from, and tests
	 * bit 1. An empty id, no row or a lookup failure gives false.
	 */
	public boolean isUserCanManagerEnterpriseMobileDisk(String userid){
		if(StringUtils.isEmpty(userid)){
			return false;
		}
		List tempList = null;
		try {
			tempList = mipUserPrivacyManager.findUserPrivacyByUserIDAndCategoryID(userid, "mipmobiledisk");
		} catch (IllegalArgumentException e) {
			return false;
		} catch (DaoException e) {
			return false;
		}
		if(tempList != null && tempList.size() > 0){
			MipUserPrivacy mipUserPrivacy = (MipUserPrivacy)tempList.get(0);
			int privacy = mipUserPrivacy.getPrivacy();
			return PermissionHelper.getPermissionBit(privacy, 1);
		}else{
			return false;
		}
	}
	
	/**
	 * Same check as the enterprise disk method, against category "miptzmobiledisk".
	 */
	public boolean isUserCanManagerTzMobileDisk(String userid){
		if(StringUtils.isEmpty(userid)){
			return false;
		} 
		List tempList = null;
		try {
			tempList = mipUserPrivacyManager.findUserPrivacyByUserIDAndCategoryID(userid, "miptzmobiledisk");
		} catch (IllegalArgumentException e) {
			return false;
		} catch (DaoException e) {
			return false;
		}
		if(tempList != null && tempList.size() > 0){
			MipUserPrivacy mipUserPrivacy = (MipUserPrivacy)tempList.get(0);
			int privacy = mipUserPrivacy.getPrivacy();
			return PermissionHelper.getPermissionBit(privacy, 1);
		}else{
			return false;
		}
	}
	
	public List findRoleByRolename(String rolename, String enterpriseid) throws DaoException {
		if (StringUtils.isEmpty(rolename)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_23"));
		}
		return mipRoleManager.findRoleByRolename(rolename, enterpriseid);
	}
	
	public List findRoleByComment(String comment, String enterpriseid) throws DaoException {
		if (StringUtils.isEmpty(comment)) {
			throw new IllegalArgumentException(MipUi.get("miplib_PermissionServiceImpl_24"));
		}
		return mipRoleManager.findRoleByComment(comment, enterpriseid);
	}
	
	/**
	 * The permissions string is a semicolon-separated list of "categoryid,bit" pairs, such as
	 * "c1,1;c2,3", and empty segments are skipped. A role is returned when any pair matches one of
	 * its permissions, so the pairs are ORed. A segment without a comma or with a non-numeric bit
	 * throws.
	 */
	public List<MipRole> searchRoleByFunction(String permissions, String enterpriseid) throws IllegalArgumentException, DaoException {
		String[] arrPermission = permissions.split(";");
		List list = mipRoleManager.find("from MipRole where enterpriseid=?", enterpriseid);
		List<MipRole> listResult = new ArrayList<MipRole>();
		for(int i=0; i<list.size(); i++) {
			MipRole role = (MipRole) list.get(i);
			for(int j=0; j<arrPermission.length; j++) {
				if(!arrPermission[j].equals("")) {
					String[] arrTmp = arrPermission[j].split(",");
					String categoryid = arrTmp[0];
					int privacy = Integer.parseInt(arrTmp[1]);
					// One permission lookup runs per role per pair, so R roles and P pairs cost
					// R*P queries.
					MipRolePermission rolePermission = findRolePermissionByRoleIDAndCategoryID(role.getId(), categoryid);
					if(rolePermission != null && PermissionHelper.getPermissionBit(rolePermission.getPrivacy(), privacy)) {
						// The contains check stops a role that matches several pairs from being
						// added more than once; it relies on MipRole equality.
						if(!listResult.contains(role)) {
							listResult.add(role);
						}
					}
				}
			}
		}
		return listResult;
	}
	
	public MipRole findCommonMipRoleByEnterpriseid(String enterpriseid) throws DaoException {
		return mipRoleManager.findCommonMipRoleByEnterpriseid(enterpriseid);
	}
	
	/**
	 * Permissions of the enterprise are deleted before its roles. Roles are deleted by a template
	 * whose only set property is the enterprise id, so every role of that enterprise matches. User
	 * links and privacy rows are not touched.
	 */
	public void deleteByEnterpriseid(String enterpriseid) {
		mipRolePermissionManager.deleteByEnterpriseid(enterpriseid);
		MipRole role = new MipRole();
		role.setEnterpriseid(enterpriseid);
		mipRoleManager.deletePropertyEquals(role);
	}
}
