/*
 * Manages roles, the permissions attached to roles, the links between users and roles, and
 * per-user privacy rows that each hold an integer bit set for one user, branch and category. All
 * storage goes through manager objects inherited from BaseService. Linking a user to a role folds
 * each of the role's category bits into the user's privacy row through
 * PermissionHelper.mergePermission. Removing a link deletes all of the user's privacy rows and
 * rebuilds them from the links that remain. Role permission changes reach users by unlinking and
 * relinking every holder, and the query helpers test single bits with
 * PermissionHelper.getPermissionBit.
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
import com.calvolia.mip.ui.MipLibUi;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Declares no fields of its own; every method works through the inherited role, user-role,
 * role-permission, user-privacy, user and branch managers.
 */
public class PermissionServiceImpl extends BaseService{

	
	/**
	 * Rejects null, then rejects a name already used by a role in the same enterprise; the name is
	 * matched exactly as given, without trimming.
	 */
	public void createRole(MipRole role)throws DaoException, IllegalArgumentException{
		if(role==null){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_1);
		}
		String rolename = role.getRolename();
		//用户组名不能重复
		List<MipRole> oldrole= mipRoleManager.find("from MipRole where rolename =? and enterpriseid =?", 
				new String[]{rolename,role.getEnterpriseid()});
		if(oldrole!=null&&!oldrole.isEmpty()){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_2);
		}
		mipRoleManager.create(role);
	}
	
	/**
	 * For each permission of the role, the user's privacy row for (user, branch, category) gets
	 * the role's bits merged in, or a new row holding just those bits is created; the link itself
	 * is saved last.
	 */
	public void createUserRole(MipUserRole userRole)throws DaoException,RoleNotExistException, RolePermissionNotExistException{
		if(userRole==null){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_3);
		}
		
		// findRoleByID throws IllegalArgumentException for an empty role id before the
		// RoleNotExistException check is reached.
		MipRole mipRole = this.findRoleByID(userRole.getRoleid());
		if(mipRole==null){
			throw new RoleNotExistException(MipLibUi.miplib_PermissionServiceImpl_4);
		}
		// A role with no permissions still produces the link, with no privacy change.
		List rolePermissionList = this.mipRolePermissionManager.findRolePermissionByRoleID(mipRole.getId());
		if(rolePermissionList!=null&&!rolePermissionList.isEmpty()){
			Iterator rolePermissionIter = rolePermissionList.iterator();
			while(rolePermissionIter.hasNext()){
				MipRolePermission mipRolePermission = (MipRolePermission)rolePermissionIter.next();
				MipUserPrivacy mipUserPrivacy = this.
						findUserPrivacyByUserIDAndBranchIDAndCategoryID(userRole.getUserid(),userRole.getBranchid(),mipRolePermission.getCategoryid());
				if(mipUserPrivacy!=null){
					int privacy = PermissionHelper.mergePermission(mipUserPrivacy.getPrivacy(), new Integer(mipRolePermission.getPrivacy()));
					mipUserPrivacy.setPrivacy(privacy);
					mipUserPrivacyManager.merge(mipUserPrivacy);
				}else{
					mipUserPrivacy = new MipUserPrivacy();
					mipUserPrivacy.setBranchid(userRole.getBranchid());
					mipUserPrivacy.setCategoryid(mipRolePermission.getCategoryid());
					mipUserPrivacy.setPrivacy(new Integer(mipRolePermission.getPrivacy()));
					mipUserPrivacy.setUserid(userRole.getUserid());
					mipUserPrivacyManager.create(mipUserPrivacy);
				}
			}
		}
		mipUserRoleManager.create(userRole);
	}
	
	/**
	 * Stores the row as given, with no merge and no duplicate check; when several rows share user,
	 * branch and category, findUserPrivacyByUserIDAndBranchIDAndCategoryID uses only the first one
	 * returned.
	 */
	public void createUserPrivacy(MipUserPrivacy userPrivacy)throws DaoException, IllegalArgumentException {
		if(userPrivacy==null){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_5);
		}
		mipUserPrivacyManager.create(userPrivacy);
	}
	/**
	 * @param rolePermission
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 * @throws RoleNotExistException
	 * @throws RolePermissionNotExistException
	 */
	public void createRolePermission(MipRolePermission rolePermission)throws DaoException, IllegalArgumentException,RoleNotExistException, RolePermissionNotExistException{
		if(rolePermission==null){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_6);
		}
		// Saved before the relinking below, so each createUserRole call already sees the new
		// permission.
		mipRolePermissionManager.create(rolePermission);

		// Each current link of the role is deleted by id and recreated with the same user, branch
		// and role. deleteUserRoleByID leaves privacy rows alone, so the recreate merges every
		// permission of the role again, the new one included; a role with three members gives
		// three delete-and-create pairs.
		List list = this.findUserRoleByRoleID(rolePermission.getRoleid());
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			MipUserRole userRole = (MipUserRole)iter.next();
			deleteUserRoleByID(userRole.getId());
			MipUserRole newUserRole = new MipUserRole();
			newUserRole.setBranchid(userRole.getBranchid());
			newUserRole.setRoleid(userRole.getRoleid());
			newUserRole.setUserid(userRole.getUserid());
			createUserRole(newUserRole);
		}
	}
	
	/**
	 * @param role
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 */
	public void updateRole(MipRole role)throws DaoException, IllegalArgumentException{
		if(role==null){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_7);
		}
		// The role's own id is excluded, so saving a role under its unchanged name passes; the
		// name is trimmed first, so a null name throws NullPointerException.
		List rolelist = mipRoleManager.find("from MipRole where rolename=? and id != ? and enterpriseid =?", 
				new Object[]{role.getRolename().trim(),role.getId(),role.getEnterpriseid()});
		if(rolelist != null && !rolelist.isEmpty()){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_8);
		}
		mipRoleManager.update(role);
	}
	
	/**
	 * Updates the link only; privacy rows are not recalculated here.
	 */
	public void updateUserRole(MipUserRole userRole)throws DaoException{
		if(userRole==null){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_9);
		}
		mipUserRoleManager.update(userRole);
	}
	
	/**
	 * @param rolePermission
	 * @throws DaoException
	 * @throws IllegalArgumentException
	 * @throws RoleNotExistException
	 * @throws RolePermissionNotExistException
	 */
	public void updateRolePermission(MipRolePermission rolePermission)throws DaoException, IllegalArgumentException, RoleNotExistException, RolePermissionNotExistException{
		if(rolePermission==null){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_9);
		}
		mipRolePermissionManager.update(rolePermission);
		
		// Every member is first unlinked through deleteUserRoleByUserIDAndRoleID, which rebuilds the
		// member's privacy from the remaining roles, and then each link is made again so the updated
		// permission is combined in through mergePermission.
		List list = this.findUserRoleByRoleID(rolePermission.getRoleid());
		// Each holder is unlinked in a first pass, which leaves that user's privacy built from the
		// other roles alone.
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			MipUserRole userRole = (MipUserRole)iter.next();
			deleteUserRoleByUserIDAndRoleID(userRole.getUserid(), userRole.getRoleid());
		}
		// The list read before the deletions is reused, so the second pass relinks exactly the
		// users who held the role.
		iter = list.iterator();
		while(iter.hasNext()){
			MipUserRole userRole = (MipUserRole)iter.next();
			MipUserRole newUserRole = new MipUserRole();
			newUserRole.setBranchid(userRole.getBranchid());
			newUserRole.setRoleid(userRole.getRoleid());
			newUserRole.setUserid(userRole.getUserid());
			this.createUserRole(newUserRole);
		}
	}
	
	/**
	 * Writes the given bits directly; they survive later createUserRole merges but are lost when
	 * deleteUserRoleByUserIDAndRoleID rebuilds the user's rows.
	 */
	public void updateUserPrivacy(MipUserPrivacy userPrivacy)throws DaoException, IllegalArgumentException {
		if(userPrivacy==null){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_9);
		}
		mipUserPrivacyManager.update(userPrivacy);
	}
	
	/**
	 * Takes a comma-separated id list and returns the deleted roles' names joined by commas. For
	 * "3,7" naming roles A and B, both pass the checks and "A,B" is returned. Any id with linked
	 * users, no stored role, or the protected name throws UserAlreadyExistException.
	 */
	public String deleteRoleByID(String id) throws DaoException, IllegalArgumentException,
			UserAlreadyExistException {
		String rolename = "";
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_10);
		}
		String [] ids = id.split(",");
		if(ids!=null&&ids.length>0){
			for(int i=0;i<ids.length;i++){
				if(ids[i]!=null){
					List userRoleList = mipUserRoleManager.findUserRoleByRoleID(ids[i]);
					if(userRoleList!=null&&!userRoleList.isEmpty()){
						throw new UserAlreadyExistException(MipLibUi.miplib_PermissionServiceImpl_11);
					}else{
						MipRole role = mipRoleManager.getByPk(ids[i]);
						if(role==null){
							throw new UserAlreadyExistException(MipLibUi.miplib_PermissionServiceImpl_12);
						}
						// The trimmed name is compared with a fixed text constant; a role with
						// that name is never deleted here.
						if(role.getRolename().trim().equals(MipLibUi.miplib_PermissionServiceImpl_13)){
							throw new UserAlreadyExistException(MipLibUi.miplib_PermissionServiceImpl_14);
						}else{
							rolename += role.getRolename() +",";
						}
						mipRoleManager.delete(role);
					}
				}
			}
		}
		// Drops the trailing comma left by the loop, so "A,B," becomes "A,B"; when nothing was
		// appended the empty string is returned.
		if(rolename.endsWith(",")){
			rolename = rolename.substring(0, rolename.length()-1);
		}
		return rolename;
	}
	
	/**
	 * Single-role form of the checks above. A role passed with a blank name is reloaded by id, so
	 * the protected-name test uses the stored name.
	 */
	public void deleteRoleByID(MipRole mipRole)throws DaoException, IllegalArgumentException, UserAlreadyExistException{
		if(mipRole!=null){
			List userRoleList = mipUserRoleManager.findUserRoleByRoleID(mipRole.getId());
			if(userRoleList!=null&&!userRoleList.isEmpty()){
				throw new UserAlreadyExistException(MipLibUi.miplib_PermissionServiceImpl_15);
			}else{
				if(StringUtils.isBlank(mipRole.getRolename())){
					mipRole = mipRoleManager.getByPk(mipRole.getId());
				}
				if(mipRole.getRolename().trim().equals(MipLibUi.miplib_PermissionServiceImpl_16)){
					throw new UserAlreadyExistException(MipLibUi.miplib_PermissionServiceImpl_17);
				}
				mipRoleManager.delete(mipRole);
			}
		}else{
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_18);
		}
	}
	
	/**
	 * Deletes only the link; privacy rows keep any bits the role granted, unlike
	 * deleteUserRoleByUserIDAndRoleID, which rebuilds them.
	 */
	public void deleteUserRoleByID(String id) throws IllegalArgumentException, DaoException ,RoleNotExistException, RolePermissionNotExistException{
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_19);
		}
		
		MipUserRole userRole = this.findUserRoleByID(id);
		// An id with no stored link skips the role check and still goes to the delete call.
		if(userRole!=null){
			MipRole mipRole = this.findRoleByID(userRole.getRoleid());
			if(mipRole==null){
				throw new RoleNotExistException(MipLibUi.miplib_PermissionServiceImpl_20);
			}
		}
		mipUserRoleManager.deleteMipUserRoleByID(id);
	}
	
	public void deleteUserRoleByUserIDAndRoleID(String userID,String roleID)throws DaoException, RoleNotExistException, RolePermissionNotExistException{
		if(StringUtils.isEmpty(userID)||StringUtils.isEmpty(roleID)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_21);
		}
		// Every privacy row of the user, in all branches and categories, is removed before the
		// rebuild, including rows written directly by createUserPrivacy or updateUserPrivacy.
		mipUserPrivacyManager.deleteUserPrivacyByUserID(userID);
		// The link is deleted before the user's links are re-read, so the removed role takes no
		// part in the rebuild.
		mipUserRoleManager.deleteMipUserRoleByUserIDAndRoleID(userID,roleID);
		
		// Rebuilds from each remaining link. Example: a user holds R1 and R2 and R2 is removed;
		// all rows go, then R1's permissions recreate rows carrying R1's bits only.
		List userRoleList = mipUserRoleManager.findUserRoleByUserID(userID);
		Iterator userRoleListIter = userRoleList.iterator();
		while(userRoleListIter.hasNext()){
			MipUserRole mipUserRole = (MipUserRole)userRoleListIter.next();
			
			List rolePermissionList = mipRolePermissionManager.
										findRolePermissionByRoleID(mipUserRole.getRoleid());
			if(rolePermissionList!=null){
				rolePermissionList.isEmpty();
			}
			Iterator rolePermissionIter = rolePermissionList.iterator();
			while(rolePermissionIter.hasNext()){
				MipRolePermission mipRolePermission = (MipRolePermission)rolePermissionIter.next();
				// When two remaining roles share a category in the same branch, the first creates
				// the row and the second merges into it.
				MipUserPrivacy mipUserPrivacy = this.findUserPrivacyByUserIDAndBranchIDAndCategoryID(mipUserRole.getUserid(),
												mipUserRole.getBranchid(),mipRolePermission.getCategoryid());
				if(mipUserPrivacy!=null){
					int privacy = PermissionHelper.mergePermission(mipUserPrivacy.getPrivacy(), mipRolePermission.getPrivacy());
					mipUserPrivacy.setPrivacy(privacy);
					mipUserPrivacyManager.merge(mipUserPrivacy);
				}else{
					mipUserPrivacy = new MipUserPrivacy();
					mipUserPrivacy.setBranchid(mipUserRole.getBranchid());
					mipUserPrivacy.setCategoryid(mipRolePermission.getCategoryid());
					mipUserPrivacy.setPrivacy(new Integer(mipRolePermission.getPrivacy()));
					mipUserPrivacy.setUserid(mipUserRole.getUserid());
					mipUserPrivacyManager.create(mipUserPrivacy);
				}
			}
		}
	}
	
	/**
	 * Removes all of the user's links but leaves privacy rows; deleteUserPrivacyByUserID clears
	 * those separately.
	 */
	public void deleteUserRoleByUserID(String userid){
		if(StringUtils.isEmpty(userid)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_22);
		}
		mipUserRoleManager.deleteMipUserRoleByUserID(userid);
	}
	
	/**
	 * Removes the permission row only; users' privacy rows keep the bits it granted.
	 */
	public void deleteRolePermissionByID(String id) throws DaoException, IllegalArgumentException{
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_22);
		}
		mipRolePermissionManager.deleteMipRolePermissionByID(id);
	}
	
	public void deleteUserPrivacyByID(String id){
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_22);
		}
		mipUserPrivacyManager.deleteUserPrivacyByID(id);
	}
	
	public void deleteUserPrivacyByUserID(String userid){
		if(StringUtils.isEmpty(userid)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_22);
		}
		mipUserPrivacyManager.deleteUserPrivacyByUserID(userid);
	}
	
	/**
	 * Removes the matching permission rows only, with no change to users' privacy rows.
	 */
	public void deleteRolePermissionByRoleIDAndPrivacy(String roleID,int privacy)throws DaoException, IllegalArgumentException{
		if(StringUtils.isEmpty(roleID)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_22);
		}
		mipRolePermissionManager.deleteRolePermissionByRoleIDAndPrivacy(roleID, privacy);
	}
	
	/**
	 * For each permission of the role and each user linked to it, the role's bits are taken out of
	 * the user's privacy row with removePermission; then all the role's permission rows are
	 * deleted in one call.
	 */
	public void deleteAllRolePermissionByRoleID(String roleID)throws DaoException, IllegalArgumentException, RolePermissionNotExistException{
		if(StringUtils.isEmpty(roleID)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_22);
		}
		
		List rolePermissionList = this.mipRolePermissionManager.findRolePermissionByRoleID(roleID);
		// Nothing is done when the role has no permissions.
		if(rolePermissionList==null||rolePermissionList.isEmpty()){
		}else{
			Iterator rolePermissionIter = rolePermissionList.iterator();
			while(rolePermissionIter.hasNext()){
				MipRolePermission mipRolePermission = (MipRolePermission)rolePermissionIter.next();
				// The links are fetched again for each permission, so P permissions and U members
				// give P queries and up to P×U privacy writes.
				List userRoleList = this.mipUserRoleManager.findUserRoleByRoleID(roleID);
				Iterator userRoleIter = userRoleList.iterator();
				while(userRoleIter.hasNext()){
					MipUserRole userRole = (MipUserRole)userRoleIter.next();
					MipUserPrivacy mipUserPrivacy = this.findUserPrivacyByUserIDAndBranchIDAndCategoryID(
															userRole.getUserid(),userRole.getBranchid(),mipRolePermission.getCategoryid());
					if(mipUserPrivacy!=null){
						// Bits are removed from the row directly, without consulting the user's
						// other roles.
						int privacy = PermissionHelper.removePermission(mipUserPrivacy.getPrivacy(), new Integer(mipRolePermission.getPrivacy()));
						mipUserPrivacy.setPrivacy(privacy);
						mipUserPrivacyManager.merge(mipUserPrivacy);
					}else{
						mipUserPrivacy = new MipUserPrivacy();
						mipUserPrivacy.setBranchid(userRole.getBranchid());
						mipUserPrivacy.setCategoryid(mipRolePermission.getCategoryid());
						// A user with no row for the category gets one whose value is
						// removePermission applied to zero.
						mipUserPrivacy.setPrivacy(PermissionHelper.removePermission(0, new Integer(mipRolePermission.getPrivacy())));
						mipUserPrivacy.setUserid(userRole.getUserid());
						mipUserPrivacyManager.create(mipUserPrivacy);
					}
				}
			}
			mipRolePermissionManager.deleteRolePermissionByRoleID(roleID);
		}
	}
	
	/**
	 * The four finders below reject an empty id and return whatever getByPk yields for it.
	 */
	public MipRole findRoleByID(String id) throws DaoException, IllegalArgumentException{
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_22);
		}
		return mipRoleManager.getByPk(id);
	}
	
	public MipUserRole findUserRoleByID(String id){
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_22);
		}
		return mipUserRoleManager.getByPk(id);
	}
	
	public MipRolePermission findRolePermissionByID(String id)throws DaoException, IllegalArgumentException{
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_22);
		}
		return mipRolePermissionManager.getByPk(id);
	}
	
	public MipUserPrivacy findUserPrivacyByID(String id){
		if(StringUtils.isEmpty(id)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_22);
		}
		return mipUserPrivacyManager.getByPk(id);
	}
	
	/**
	 * A blank enterprise id returns roles of every enterprise; either way the list is ordered by
	 * id descending.
	 */
	public List findAllRoleList(String enterpriseid)throws DaoException, IllegalArgumentException {
		if(StringUtils.isBlank(enterpriseid)){
			return mipRoleManager.find("from MipRole order by id desc");
		}else{
			return mipRoleManager.find("from MipRole where enterpriseid=? order by id desc",enterpriseid);
		}
	}
	
	/**
	 * Pass-through queries with no argument checks of their own.
	 */
	public List findUserRoleByUserID(String userID)throws DaoException{
		return mipUserRoleManager.findUserRoleByUserID(userID);
	}
	
	public List findUserRoleByUserIDAndRoleID(String userID,String roleID)throws DaoException{
		return mipUserRoleManager.findUserRoleByUserIDAndRoleID(userID, roleID);
	}
	
	public List findUserRoleByRoleID(String roleID)throws DaoException{
		return mipUserRoleManager.findUserRoleByRoleID(roleID);
	}
	
	public List findRoleListByUserIDIn(String userid)throws DaoException,IllegalArgumentException {
		return mipRoleManager.findRoleListByUserIDIn(userid);
	}
	
	public List findUserPrivacyListByUserID(String userID)throws DaoException{
		return mipUserPrivacyManager.findUserPrivacyListByUserID(userID);
	}

	public List findRoleListByUserIDNotIn(String userid,String enterpriseid)throws DaoException, IllegalArgumentException {
		return mipRoleManager.findRoleListByUserIDNotIn(userid,enterpriseid);
	}
	
	public List findRolePermissionByRoleID(String roleID)throws DaoException{
		return mipRolePermissionManager.findRolePermissionByRoleID(roleID);
	}
	
	public List findRolePermissionByRoleIDAndPrivacy(String roleID,int privacy)throws DaoException{
		return mipRolePermissionManager.findRolePermissionByRoleIDAndPrivacy(roleID, privacy);
	}
	
	public MipRolePermission findRolePermissionByRoleIDAndCategoryID(String roleID,String categoryID)throws DaoException{
		return mipRolePermissionManager.findRolePermissionByRoleIDAndCategoryID(roleID, categoryID);
	}
	
	/**
	 * Only lengths are checked, so a null argument throws NullPointerException rather than
	 * IllegalArgumentException. Returns the first matching row, or null when there is none.
	 */
	public MipUserPrivacy findUserPrivacyByUserIDAndBranchIDAndCategoryID(String userid,
			String branchid, String categoryid)throws DaoException, IllegalArgumentException {
		if(userid.length()==0||branchid.length()==0||categoryid.length()==0){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_22);
		}
		List list = mipUserPrivacyManager.findUserPrivacyByUserIDAndBranchIDAndCategoryID(userid, branchid, categoryid);
		if(list!=null&&list.size()>0){
			return (MipUserPrivacy)list.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Same length-only check as above; returns rows for the category across all of the user's
	 * branches.
	 */
	public List findUserPrivacyByUserIDAndCategoryID(String userid,String categoryid)throws DaoException, IllegalArgumentException{
		if(userid.length()==0||categoryid.length()==0){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_22);
		}
		return mipUserPrivacyManager.findUserPrivacyByUserIDAndCategoryID(userid, categoryid);
	}
	
	/**
	 * Returns the base and plugin categories the user may see. Categories with no plugin class
	 * name are skipped. For the others the class is instantiated by reflection on each call, and
	 * the category is added once if any of the user's rows in it, in any branch, passes the
	 * plugin's enable test.
	 */
	public List findMipCategoryListWhenUserCanSee(String userID) throws IllegalArgumentException, DaoException, InstantiationException, IllegalAccessException, ClassNotFoundException{
		List baseCategoryList = ServerConfig.MipBaseCategoryList;//Basic function modules
		List pluginCategoryList = ServerConfig.MipPluginCategoryList;//Additional functional modules
		List returnList = new ArrayList();//返回列表
		
		List allList = new ArrayList();
		// The configured lists are copied into a new list, so the ServerConfig lists are not
		// changed.
		allList.addAll(baseCategoryList);
		allList.addAll(pluginCategoryList);
		
		Iterator categoryIter = allList.iterator();
		while(categoryIter.hasNext()){
			MipCategory mipCategory = (MipCategory)categoryIter.next();
			if(StringUtils.isEmpty(mipCategory.getIplugin())){
				continue;
			}else{
				// Reflection failures propagate through the declared exceptions.
				IPlugin iplugin = (IPlugin)Class.forName(mipCategory.getIplugin()).newInstance();
				List mipUserPrivacyList = mipUserPrivacyManager.findUserPrivacyByUserIDAndCategoryID(userID, mipCategory.getId());
				Iterator userPrivacyIter = mipUserPrivacyList.iterator();
				while(userPrivacyIter.hasNext()){
					MipUserPrivacy mipUserPrivacy = (MipUserPrivacy)userPrivacyIter.next();
					if(iplugin.enable(mipUserPrivacy.getPrivacy())){
						returnList.add(mipCategory);
						// The break keeps a category from being added once per qualifying row; a
						// user with rows in two branches where only the second is enabled still
						// yields one entry.
						break;
					}
				}
			}
		}
		return returnList;
	}
	/**
	 * 用户是否拥有内部邮箱
	 * @param userid
	 * @return
	 */
	public boolean isUserCanUseMailAndBranchIsEnable(String userid){
		// When DhServerNameUtils.isMKEY is true, every user passes without any lookup.
		if(DhServerNameUtils.isMKEY){
			return true;
		}
		MipSysuser mipsysuser = mipSysuserManager.getByPk(userid);
		if(mipsysuser==null){
			return false;
		}
		// The branch is looked up by the user's enterprise id; a missing or disabled branch yields
		// false.
		MipBranch mipBranch = this.mipBranchManager.getByPk(mipsysuser.getEnterpriseid());
		if(mipBranch==null||!mipBranch.getEnable()){
			return false;
		}
		
		List tempList;
		try {
			// Reads rows for category "mipmail" in that branch; lookup errors yield false rather
			// than propagating.
			tempList = mipUserPrivacyManager.findUserPrivacyByUserIDAndBranchIDAndCategoryID
				(userid, mipBranch.getId(), "mipmail");
		} catch (IllegalArgumentException e) {
			return false;
		} catch (DaoException e) {
			return false;
		}
		if(tempList!=null&&tempList.size()>0){
			MipUserPrivacy mipUserPrivacy = (MipUserPrivacy)tempList.get(0);
			int privacy = mipUserPrivacy.getPrivacy();
			// Only the first row's bit 1 decides the result.
			if(PermissionHelper.getPermissionBit(privacy, 1)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	/**
	 * 是否允许管理手机备份
	 * @param userid
	 * @return
	 */
	public boolean isUserCanManagerEnterpriseMobileDisk(String userid){
		// Returns bit 1 of the first row for category "mipmobiledisk", in any branch; an empty id,
		// lookup errors or no row give false.
		if(StringUtils.isEmpty(userid)){
			return false;
		}
		List tempList;
		try {
			tempList = mipUserPrivacyManager.findUserPrivacyByUserIDAndCategoryID(userid,"mipmobiledisk");
		} catch (IllegalArgumentException e) {
			return false;
		} catch (DaoException e) {
			return false;
		}
		if(tempList!=null&&tempList.size()>0){
			MipUserPrivacy mipUserPrivacy = (MipUserPrivacy)tempList.get(0);
			int privacy = mipUserPrivacy.getPrivacy();
			return PermissionHelper.getPermissionBit(privacy, 1);
		}else{
			return false;
		}
	}
	/**
	 * 是否允许手机备份
	 * @param userid
	 * @return
	 */
	public boolean isUserCanManagerTzMobileDisk(String userid){
		// Same test as the method above, for category "miptzmobiledisk".
		if(StringUtils.isEmpty(userid)){
			return false;
		}
		List tempList;
		try {
			tempList = mipUserPrivacyManager.findUserPrivacyByUserIDAndCategoryID(userid,"miptzmobiledisk");
		} catch (IllegalArgumentException e) {
			return false;
		} catch (DaoException e) {
			return false;
		}
		if(tempList!=null&&tempList.size()>0){
			MipUserPrivacy mipUserPrivacy = (MipUserPrivacy)tempList.get(0);
			int privacy = mipUserPrivacy.getPrivacy();
			return PermissionHelper.getPermissionBit(privacy, 1);
		}else{
			return false;
		}
	}

	public List findRoleByRolename(String rolename,String enterpriseid)
			throws DaoException {
		// Rejects an empty name; the enterprise id is passed on unchecked.
		if(StringUtils.isEmpty(rolename)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_23);
		}
		return mipRoleManager.findRoleByRolename(rolename,enterpriseid);
	}

	public List findRoleByComment(String comment,String enterpriseid) throws DaoException {
		// Rejects empty text; the enterprise id is passed on unchecked.
		if(StringUtils.isEmpty(comment)){
			throw new IllegalArgumentException(MipLibUi.miplib_PermissionServiceImpl_24);
		}
		return mipRoleManager.findRoleByComment(comment,enterpriseid);
	}

	public List<MipRole> searchRoleByFunction(String permissions,
			String enterpriseid) throws IllegalArgumentException, DaoException {
		// The filter is a semicolon-separated list of "category,bit" pairs. For "a,1;b,3" a role
		// is returned when its permission for a has bit 1 set or its permission for b has bit 3
		// set.
		String[] arrPermission = permissions.split(";");
		List list = mipRoleManager.find("from MipRole where enterpriseid=?",enterpriseid);
		List<MipRole> listResult = new ArrayList<MipRole>();
		for(int i = 0 ; i < list.size(); i++){
			MipRole role = (MipRole)list.get(i);
			for(int j = 0; j < arrPermission.length; j++){
				// Empty entries, such as the one after a trailing semicolon, are skipped.
				if(arrPermission[j].equals("")){
					continue;
				}
				String [] arrTmp = arrPermission[j].split(",");
				String categoryid = arrTmp[0];
				// An entry without a comma throws ArrayIndexOutOfBoundsException, and a
				// non-numeric bit throws NumberFormatException.
				int privacy = Integer.parseInt(arrTmp[1]);
				// Makes one lookup per role per entry.
				MipRolePermission rolePermission = findRolePermissionByRoleIDAndCategoryID(role.getId(),categoryid);
				if(rolePermission != null 
						&& PermissionHelper.getPermissionBit(rolePermission.getPrivacy(), privacy)){
					// The contains check keeps a role that matches several entries in the result
					// only once.
					if(!listResult.contains(role))
						listResult.add(role);
				}
			}
		}
		return listResult;
	}
	/**
	 * //得到初始用户组
	 * @param enterpriseid
	 * @return
	 * @throws DaoException
	 */
	public MipRole findCommonMipRoleByEnterpriseid(String enterpriseid) throws DaoException{
		// Delegates to the role manager unchanged.
		return mipRoleManager.findCommonMipRoleByEnterpriseid(enterpriseid);
	}
	/**
	 * 根据部门id删除用户组
	 * @param enterpriseid
	 */
	public void deleteByEnterpriseid(String enterpriseid){
		// Permission rows are removed first. Roles are then removed by passing
		// deletePropertyEquals a MipRole with only the enterprise id set. Links and privacy rows
		// are not touched here.
		mipRolePermissionManager.deleteByEnterpriseid(enterpriseid);
		MipRole role = new MipRole();
		role.setEnterpriseid(enterpriseid);
		mipRoleManager.deletePropertyEquals(role);

	}
}
