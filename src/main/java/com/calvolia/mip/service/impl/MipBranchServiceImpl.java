/*
 * Manages the branch tree stored as MipBranch records, using the manager objects inherited from
 * BaseService for all persistence. One group of methods builds dom4j XML trees of nested item
 * elements, where each element is either a branch or a user. The top-level method writes the root
 * and its own users, and a recursive _Next helper adds child branches depth-first. Create, reorder
 * and modify keep a per-parent orders number: new branches get the sibling maximum plus one, and
 * moves swap orders with a neighbour. Deletes first refuse branches that still have children or
 * users, then notify plugin classes named in ServerConfig's category lists before removing rows.
 * The rest are lookups and paged HQL queries over MipBranch.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.dataaccess.vo.MipGroup;
import com.calvolia.mip.dataaccess.vo.MipKeyFilter;
import com.calvolia.mip.dataaccess.vo.MipSysUserExtend;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserPrivacy;
import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.exception.BranchHasChildBranchException;
import com.calvolia.mip.service.exception.BranchHasUserException;
import com.calvolia.mip.service.exception.MipGroupNotExistException;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.ui.MipWebUi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

/**
 * <p>
 * Title: 文件夹Service实现类
 * </p>
 * <p>
 * Description: 文件夹Service实现类
 * </p>
 */
public class MipBranchServiceImpl extends BaseService {

	public static Logger log = Logger.getLogger(MipBranchServiceImpl.class);


	/**
	 * Returns a single branch, not a list. createBranch calls the same manager method to reject a
	 * second branch with an existing enterprise code.
	 */
	public MipBranch findMipBranchsByEnterpriseCodeOrderByOrders(String enterprisecode) throws DaoException
	{
		return mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode);
	}
	
	/**
	 * The argument, though named enterprisecode, is handed unchanged to the manager's
	 * by-enterprise-id lookup.
	 */
	public MipBranch findMipBranchsByEnterpriseId(String enterprisecode) throws DaoException
	{
		return mipBranchManager.findMipBranchsByEnterpriseId(enterprisecode);
	}
	
	public MipBranch findMipBranchsByLoginCodeOrderByOrders(
			String loginCode ) throws DaoException {
		return mipBranchManager.findMipBranchsByLoginCodeOrderByOrders(loginCode);
	}

	/**
	 * 获取通讯录Xml
	 * @param catalogid
	 * @return
	 */
	public Document GetCatalogTree(String catalogid){
		// The document is returned both on success and after a DaoException. In the error case,
		// any elements already added stay in it.
		Document document = DocumentHelper.createDocument();
		Element rootElem= document.addElement("item");
		try {
			
    		
    		// findMipBranchByID gives null for a null or empty id, and the root item then gets no
    		// caption or value. An empty id still lists the top-level branches below it.
    		MipBranch cat = findMipBranchByID(catalogid);
			if(cat != null){
				rootElem.addAttribute("caption",cat.getBranchname()).addAttribute("value",cat.getId());
			}
			
			// Child branch items are appended before this catalog's own users, so in the XML the
			// sub-branches precede the direct members.
			rootElem= GetCatalogTree_Next(catalogid,rootElem);
			List listUser = mipSysuserManager.findMipSysuserListByBranchID(catalogid);
			if(listUser!=null && listUser.size()>0){
    			for(int j=0;j<listUser.size();j++){
    				MipSysuser user= (MipSysuser)listUser.get(j);
    				
    				// Users named admin (compared in lower case), the user with the fixed id in
    				// this condition, and users whose ismipuser flag is false are left out. The
    				// same filter is repeated at every level of the tree.
    				if(user.getUsername().toLowerCase().equals("admin") 
    						|| user.getId().equals("00000000000000000000000000000000") 
    						|| !user.isIsmipuser()){
    					continue;
    				}
    				
    				Element userElem= rootElem.addElement("item");
    				userElem.addAttribute("value",user.getId()+"");
    				// The global ServerConfig.UseTruename flag picks whether the caption is the
    				// real name or the login name.
    				userElem.addAttribute("caption",ServerConfig.UseTruename?user.getTruename():user.getUsername());
    			}
    			return document;
			}
		} catch (DaoException e) {
		}
		return document;
	}
	
	/**
	 * Adds one item per child branch of catalogid to listElem and returns that same element. Each
	 * branch item receives its nested sub-branches first, then its users. Example: under A are B
	 * (which has child C) and D. A gets B{C{C's users}, B's users} followed by D{D's users}.
	 */
	public Element GetCatalogTree_Next(String catalogid, Element listElem) throws DaoException
	{ 
		List listChildCatalog = findBranchListByParentID(catalogid);
		// For an empty id, findBranchListByParentID already returned the root list, so this
		// reassignment runs the same root query again.
		if(catalogid.length()==0)
		{
			listChildCatalog = findRootBranchs();
		}
		
		for(int i = 0; i<listChildCatalog.size(); i++)
		{
			Element nodeElem= listElem.addElement("item"); 
			MipBranch cat = (MipBranch)listChildCatalog.get(i);
			nodeElem.addAttribute("caption",cat.getBranchname() );
			nodeElem.addAttribute("value",cat.getId()+"");
			
			// This query only decides whether to recurse, so a leaf branch costs one extra lookup.
			// The recursive call fetches the children again itself.
			List listCat = findBranchListByParentID(cat.getId());
			if(listCat != null && listCat.size()> 0)
			{
				GetCatalogTree_Next(cat.getId(),nodeElem);
			}
			
			// Users are attached to the branch item just built, not to listElem, so each user
			// appears under its own branch.
			List listUser = mipSysuserManager.findMipSysuserListByBranchID(cat.getId());
			if(listUser!=null && listUser.size()>0){
    			for(int j=0;j<listUser.size();j++){
    				MipSysuser user= (MipSysuser)listUser.get(j);
    				
    				if(user.getUsername().toLowerCase().equals("admin") 
    						|| user.getId().equals("00000000000000000000000000000000") 
    						||  !user.isIsmipuser()){
    					continue;
    				}
    				
    				Element userElem= nodeElem.addElement("item");
    				userElem.addAttribute("value",user.getId()+"");
    				userElem.addAttribute("caption",ServerConfig.UseTruename?user.getTruename():user.getUsername());
    			}
    			
			}
		}
		
		return listElem;
	}
	
	
	/**
	 * 获取点对点别录
	 * @param catalogid
	 * @param userid
	 * @return
	 */
	public Document GetCatalogTree(String catalogid, String userid){
		// Same as the one-argument tree, except userid is removed from the user lists. Because
		// trim() is called on it, userid must not be null.
		Document document = DocumentHelper.createDocument();
		Element rootElem= document.addElement("item");
		try {
			
    		
    		MipBranch cat = findMipBranchByID(catalogid);
			if(cat != null){
				rootElem.addAttribute("caption",cat.getBranchname()).addAttribute("value",cat.getId());
			}
			
			// The three-argument helper is used so the same user is also excluded at every deeper
			// level, not just the root.
			rootElem= GetCatalogTree_Next(catalogid,rootElem,userid);
			
			List listUser = mipSysuserManager.findMipSysuserListByBranchID(catalogid);
			if(listUser!=null && listUser.size()>0){
    			for(int j=0;j<listUser.size();j++){
    				MipSysuser user= (MipSysuser)listUser.get(j);
    				
    				if(user.getUsername().toLowerCase().equals("admin") 
    						|| user.getId().equals("00000000000000000000000000000000") 
    						|| !user.isIsmipuser()
    						|| user.getId().trim().equals(userid.trim()))
    				{
    					continue;
    				}
    				
    				Element userElem= rootElem.addElement("item");
    				userElem.addAttribute("value",user.getId()+"");
    				userElem.addAttribute("caption",ServerConfig.UseTruename?user.getTruename():user.getUsername());
    			}
    			return document;
			}
		} catch (DaoException e) {
		}
		return document;
	}
	
	/**
	 * Recursive twin of the two-argument helper. It carries userid through every recursive call,
	 * so that user is filtered out of each branch's member list.
	 */
	public Element GetCatalogTree_Next(String catalogid, Element listElem, String userid) throws DaoException
	{ 
		List listChildCatalog = findBranchListByParentID(catalogid);
		if(catalogid.length()==0)
		{
			listChildCatalog = findRootBranchs();
		}
		
		for(int i = 0; i<listChildCatalog.size(); i++)
		{
			Element nodeElem= listElem.addElement("item"); 
			MipBranch cat = (MipBranch)listChildCatalog.get(i);
			nodeElem.addAttribute("caption",cat.getBranchname() );
			nodeElem.addAttribute("value",cat.getId()+"");
			
			List listCat = findBranchListByParentID(cat.getId());
			if(listCat != null && listCat.size()> 0)
			{
				GetCatalogTree_Next(cat.getId(),nodeElem,userid);
			}
			
			List listUser = mipSysuserManager.findMipSysuserListByBranchID(cat.getId());
			if(listUser!=null && listUser.size()>0){
    			for(int j=0;j<listUser.size();j++){
    				MipSysuser user= (MipSysuser)listUser.get(j);
    				// The self-exclusion is tested before the admin and flag filter. Either test
    				// alone skips the user, so the order does not change the output.
    				if(user.getId().trim().equals(userid.trim()))
    				{
    					continue;
    				}
    				
    				if(user.getUsername().toLowerCase().equals("admin") 
    						|| user.getId().equals("00000000000000000000000000000000") 
    						|| !user.isIsmipuser()){
    					continue;
    				}
    				
    				Element userElem= nodeElem.addElement("item");
    				userElem.addAttribute("value",user.getId()+"");
    				userElem.addAttribute("caption",ServerConfig.UseTruename?user.getTruename():user.getUsername());
    			}
    			
			}
		}
		
		return listElem;
	}
	
	
	/**
	 * 获取点对点别录
	 * @param catalogid
	 * @param userid
	 * @return
	 */
	public Document GetCatalogTreeForClient(String catalogid, String userid){
		// Builds the root and its direct users exactly like GetCatalogTree(catalogid, userid).
		// Only the first level of child branches is produced by the ForClient helper.
		Document document = DocumentHelper.createDocument();
		Element rootElem= document.addElement("item");
		try {
			
    		
    		MipBranch cat = findMipBranchByID(catalogid);
			if(cat != null){
				rootElem.addAttribute("caption",cat.getBranchname()).addAttribute("value",cat.getId());
			}
			
			rootElem= GetCatalogTreeForClient_Next(catalogid,rootElem,userid);
			
			List listUser = mipSysuserManager.findMipSysuserListByBranchID(catalogid);
			if(listUser!=null && listUser.size()>0){
    			for(int j=0;j<listUser.size();j++){
    				MipSysuser user= (MipSysuser)listUser.get(j);
    				
    				if(user.getUsername().toLowerCase().equals("admin") 
    						|| user.getId().equals("00000000000000000000000000000000") 
    						|| !user.isIsmipuser()
    						|| user.getId().trim().equals(userid.trim()))
    				{
    					continue;
    				}
    				
    				Element userElem= rootElem.addElement("item");
    				userElem.addAttribute("value",user.getId()+"");
    				userElem.addAttribute("caption",ServerConfig.UseTruename?user.getTruename():user.getUsername());
    			}
    			return document;
			}
		} catch (DaoException e) {
		}
		return document;
	}
	
	/**
	 * Builds only the branches directly under catalogid. Their descendants come from the
	 * three-argument GetCatalogTree_Next, so any logic specific to this helper applies only to the
	 * first level.
	 */
	public Element GetCatalogTreeForClient_Next(String catalogid, Element listElem, String userid) throws DaoException
	{ 
		List listChildCatalog = findBranchListByParentID(catalogid);
		if(catalogid.length()==0)
		{
			listChildCatalog = findRootBranchs();
		}
		
		for(int i = 0; i<listChildCatalog.size(); i++)
		{
			Element nodeElem= listElem.addElement("item"); 
			MipBranch cat = (MipBranch)listChildCatalog.get(i);
			nodeElem.addAttribute("caption",cat.getBranchname() );
			nodeElem.addAttribute("value",cat.getId()+"");
			
			List listCat = findBranchListByParentID(cat.getId());
			if(listCat != null && listCat.size()> 0)
			{
				// Recursion hands off to GetCatalogTree_Next with userid, so deeper levels use
				// that method's filtering and ordering.
				GetCatalogTree_Next(cat.getId(),nodeElem,userid);
			}
			
			List listUser = mipSysuserManager.findMipSysuserListByBranchID(cat.getId());
			if(listUser!=null && listUser.size()>0){
    			for(int j=0;j<listUser.size();j++){
    				MipSysuser user= (MipSysuser)listUser.get(j);
    				if(user.getId().trim().equals(userid.trim()))
    				{
    					continue;
    				}
    				
    				if(user.getUsername().toLowerCase().equals("admin") 
    						|| user.getId().equals("00000000000000000000000000000000") 
    						|| !user.isIsmipuser()){
    					continue;
    				}
    				
    				Element userElem= nodeElem.addElement("item");
    				userElem.addAttribute("value",user.getId()+"");
    				userElem.addAttribute("caption",ServerConfig.UseTruename?user.getTruename():user.getUsername());
    			}
    			
			}
			
			boolean display = true;
			if(listCat != null && listCat.size()>0 ){
				display =  true;
			}
			if(listUser!=null && listUser.size()>0){
				display =  true;
			}

			if(!display){
				nodeElem.getParent().remove(nodeElem);
			}
			
		}
		
		return listElem;
	}
	
	
	
	
	
	/**
	 * 根据用户id,检查用户是否是企业管理员
	 * @param userid
	 * @return true/false
	 * @throws IllegalArgumentException
	 * @throws DaoException
	 */
	public boolean CheckUserIsEnterpriseAdmin(String userid) throws IllegalArgumentException, DaoException {
		// Returns true when the user exists and holds at least one mipcontact privacy record whose
		// branch is a root, meaning its parentid is null or empty. A missing user, a null list or
		// an empty list all yield false.
		MipSysuser user = mipSysuserManager.getByPk(userid);
		if(user!=null){
			List list = mipUserPrivacyManager.findUserPrivacyByUserIDAndCategoryID(userid,"mipcontact");
			if(list!=null){
				int i=0;
				for(i=0;i<list.size();i++){
					MipUserPrivacy userPrivacy = (MipUserPrivacy) list.get(i);
					// Each privacy record is resolved to its branch, and the loop returns on the
					// first root branch it finds.
					MipBranch cat = this.findMipBranchByID(userPrivacy.getBranchid());
					if(cat.getParentid()==null || cat.getParentid().equals("")){
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}
	
	
	/**
	 * 创建文件夹
	 * 
	 * @param mipBranch
	 * @throws DaoException 
	 * @throws IllegalArgumentException 
	 */
	public void createBranch(MipBranch mipBranch) throws DaoException, IllegalArgumentException 
	{
		// A null branch is rejected before any lookup, with a localized message taken from MipUi.
		if (mipBranch == null) {
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipBranchServiceImpl_1"));
		}
		
		// Create and modify times are set only when an enterprise code is present. The code must
		// also not already belong to another branch, checked through the same query as
		// findMipBranchsByEnterpriseCodeOrderByOrders.
		if(!StringUtils.isEmpty(mipBranch.getEnterprisecode()))
		{
			Calendar calendar = Calendar.getInstance();

			mipBranch.setCreatetime(calendar);
			mipBranch.setModifytime(calendar);

			MipBranch branch = mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(mipBranch.getEnterprisecode());
			if(branch!=null)
			{
				throw new IllegalArgumentException(MipUi.get("miplib_MipBranchServiceImpl_2"));
			}
		}
		
		//检查同一目录下是否有同名的文件夹
		
		List mipBranchListInSameParent;
		// The manager returns a list whose first element is the highest orders value among the
		// siblings as an Integer. That element can be null when no sibling has a value, and the
		// next check treats that case as no siblings.
		if(mipBranch.getParentid()!=null && !mipBranch.getParentid().equals(""))// 如果创建的是二级目录或者更深的目录
			mipBranchListInSameParent = mipBranchManager.findMaxValueOfOrdersByParentID(mipBranch.getParentid()); 
		else // 如果创建的是第一级目录
			mipBranchListInSameParent =  mipBranchManager.findMaxValueOfOrdersWhenParentIDisNull();
		
		// Siblings exist: reject a duplicate name, then place the branch after the current
		// maximum. Example: sibling orders 10, 11 and 14 give the new branch 15. With no siblings,
		// the else branch starts the sequence at 10.
		if(mipBranchListInSameParent.size()>0 && mipBranchListInSameParent.get(0)!=null){
			
			List list = mipBranchManager.findMipBranchsByParentIDOrderByOrders(mipBranch.getParentid());
			
			Iterator iter = list.iterator();
			MipBranch otherBranch = null;
			while(iter.hasNext())
			{
				otherBranch = (MipBranch)iter.next();
				// Names are compared with equals, so the match is exact and case-sensitive. If
				// either name is null the comparison is skipped.
				if(otherBranch != null && mipBranch != null 
						&& mipBranch.getBranchname()!= null 
						&& otherBranch.getBranchname() != null 
						&& mipBranch.getBranchname().equals(otherBranch.getBranchname()))
				{
					throw new IllegalArgumentException(MipUi.get("miplib_MipBranchServiceImpl_3"));
				}
			}
			mipBranch.setOrders(((Integer)mipBranchListInSameParent.get(0)).intValue()+1);
			mipBranchManager.create(mipBranch);
		}else{
			mipBranch.setOrders(10);
			mipBranchManager.create(mipBranch);
		}
	}
	
	/**
	 * 查询文件夹
	 * 
	 * @param id
	 * @return
	 * @throws DaoException 
	 */
	public MipBranch findMipBranchByID(String id) throws DaoException 
	{
		// A null or empty id short-circuits to null without querying. The tree builders and
		// reorder methods rely on this.
		if(id==null || id.equals("")){
			return null;
		}
		return mipBranchManager.getByPk(id);
	}
	
	
	/**
	 * 删除文件夹
	 * 
	 */
	public void deleteMipBranchByID(String id) throws DaoException, BranchHasUserException, 
													IllegalArgumentException, BranchHasChildBranchException, IllegalAccessException 
	{
		MipGroupServiceImpl mipGroupServiceImpl = (MipGroupServiceImpl)ServerConfig.beanFacotry.getBean("mipGroupServiceImpl");
		// The checks run in order: the branch exists, it has no child branches, it has no users.
		// Only then are plugins notified and the row deleted, so a refused delete leaves
		// everything untouched.
		MipBranch mipBranch = mipBranchManager.getByPk(id);
		if(mipBranch==null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipBranchServiceImpl_5"));
		List list = findBranchListByParentID(mipBranch.getId());
		if (list != null && list.size() > 0)
			throw new BranchHasChildBranchException();

		list = mipSysuserManager.findMipSysuserListByBranchID(mipBranch.getId());
		
		if (list != null && list.size() > 0) {
			throw new BranchHasUserException();
		}
		
		// A new instance of each plugin class is created from its configured class name, base
		// categories first and then plugin categories. Each instance gets deleteMipBranch(id)
		// before the branch row goes. Classes that cannot be loaded or instantiated are skipped
		// and the loop continues.
		for(MipCategory cat : ServerConfig.MipBaseCategoryList){
			try {
				IPlugin iplugin = (IPlugin)Class.forName(cat.getIplugin()).newInstance();
				iplugin.deleteMipBranch(id);
			}catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			} catch (ClassNotFoundException e) {
			}
		}
		
		for(MipCategory cat : ServerConfig.MipPluginCategoryList){
			try {
					IPlugin iplugin = (IPlugin)Class.forName(cat.getIplugin()).newInstance();
					iplugin.deleteMipBranch(id);
			}catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			} catch (ClassNotFoundException e) {
			}
		}
		mipBranchManager.delete(mipBranch);
	}
	
	/**
	 * 删除企业树
	 * 
	 */
	public void deleteEnterpriseByID(String id) throws DaoException, BranchHasUserException, 
													IllegalArgumentException, BranchHasChildBranchException, IllegalAccessException 
	{
		// Same existence, child and user guards as deleteMipBranchByID. It additionally removes
		// the enterprise's configuration, groups, admins, mobile types, permissions, key filters
		// and user extensions before deleting the branch row.
		MipGroupServiceImpl mipGroupServiceImpl = (MipGroupServiceImpl)ServerConfig.beanFacotry.getBean("mipGroupServiceImpl");
		MipBranch mipBranch = mipBranchManager.getByPk(id);
		if(mipBranch==null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipBranchServiceImpl_6"));
		
		List list = findBranchListByParentID(mipBranch.getId());
		if (list != null && list.size() > 0)
			throw new BranchHasChildBranchException();

		list = mipSysuserManager.findMipSysuserListByBranchID(mipBranch.getId());
		
		if (list != null && list.size() > 0) {
			throw new BranchHasUserException();
		}
		
		// At most one group may remain for the enterprise. Example: two groups raise the error,
		// while one group passes and is removed later by the group delete below.
		list = mipGroupManager.getGroupListByEnterpriseid(mipBranch.getId());
		if (list != null && !list.isEmpty()&&list.size()>1) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipBranchServiceImpl_7"));
		}
		
		// Unlike deleteMipBranchByID, IllegalAccessException from newInstance is not caught here.
		// It leaves through the method's throws clause before any dependent data is removed.
		for(MipCategory cat : ServerConfig.MipBaseCategoryList){
			try {
				IPlugin iplugin = (IPlugin)Class.forName(cat.getIplugin()).newInstance();
				iplugin.deleteMipBranch(id);
			}catch (InstantiationException e) {
			} catch (ClassNotFoundException e) {
			}
		}
		
		for(MipCategory cat : ServerConfig.MipPluginCategoryList){
			try {
					IPlugin iplugin = (IPlugin)Class.forName(cat.getIplugin()).newInstance();
					iplugin.deleteMipBranch(id);
			}catch (InstantiationException e) {
			} catch (ClassNotFoundException e) {
			}
		}
		
		
		
		// 删除mip_enterpriseconfig数据
		String hql_mipenterpriseconfig = "FROM MipEnterpriseConfig WHERE branchid=?";
		// Only the first matching MipEnterpriseConfig row is deleted, even if the query returns
		// more than one.
		List mclist = mipEnterpriseConfigManager.find(hql_mipenterpriseconfig, id);
		if (mclist != null && !mclist.isEmpty()) {
			MipEnterpriseConfig config = (MipEnterpriseConfig) mclist.get(0);
			mipEnterpriseConfigManager.delete(config);
		}
		
		// 删除mip_group数据
		MipGroup group = new MipGroup();
		// A new MipGroup carrying the branch id as enterpriseid is passed to deletePropertyEquals.
		// The key filter and user-extension deletes below use the same pattern.
		group.setEnterpriseid(id);
		mipGroupManager.deletePropertyEquals(group);
		
		// 删除mip_enterprise_admin数据
		mipEnterpriseAdminManager.deleteByEnterpriseid(id);
		
		// 删除机型数据
		mipMobileTypeManager.deleteByEnterpriseid(id);
		
		// 删除应用权限的数据
		PermissionServiceImpl permissionServiceImpl = (PermissionServiceImpl)ServerConfig.beanFacotry.getBean("permissionServiceImpl");
		// Permission cleanup goes through the permissionServiceImpl bean fetched from
		// ServerConfig's bean factory rather than through a manager on this class.
		permissionServiceImpl.deleteByEnterpriseid(id);
		
		// 删除key_filter 的数据
		MipKeyFilter key = new MipKeyFilter();
		key.setEnterpriseid(id);
		mipKeyFilterManager.deletePropertyEquals(key);
		
		// 删除mip_sysuser_extend 的数据
		MipSysUserExtend extend = new MipSysUserExtend();
		extend.setEnterpriseid(id);
		mipSysuserExtendManager.deletePropertyEquals(extend);
		
		// The branch row is deleted last, after every record keyed by its id has been handled.
		mipBranchManager.delete(mipBranch);
	}
	
	
	
	
	/**
	 * 删除文件夹
	 * 
	 */
	public void deleteMipBranchBySSOID(String ssoid) throws DaoException, BranchHasUserException, 
													IllegalArgumentException, BranchHasChildBranchException 
	{
		// Looks up the branch by SSO id and applies the same child and user guards as the other
		// deletes. No plugins are notified and no dependent enterprise data is removed.
		MipBranch mipBranch = mipBranchManager.findMipBranchBySSOID(ssoid);
		if(mipBranch==null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipBranchServiceImpl_9"));
		
		List list = findBranchListByParentID(mipBranch.getId());
		if (list != null && list.size() > 0)
			throw new BranchHasChildBranchException();

		list = mipSysuserManager.findMipSysuserListByBranchID(mipBranch.getId());
		
		if (list != null && list.size() > 0) {
			throw new BranchHasUserException();
		}
		
		mipBranchManager.delete(mipBranch);
	}
	
	
	/**
	 * 修改文件夹
	 * 
	 * @param mipBranch
	 * @throws DaoException 
	 * @throws IllegalArgumentException 
	 * @throws MipGroupNotExistException 
	 * @throws IllegalAccessException
	 */
	public void modifyBranch(MipBranch mipBranch) throws DaoException, IllegalArgumentException, MipGroupNotExistException, IllegalAccessException 
	{
		MipGroupServiceImpl mipGroupServiceImpl = (MipGroupServiceImpl)ServerConfig.beanFacotry.getBean("mipGroupServiceImpl");
		if(mipBranch==null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipBranchServiceImpl_10"));
			
		MipGroup mipGroup = null;
		// Group sync runs only when the branch names a group and the group service returns it. The
		// group's name and description are then copied from the branch's name and comment.
		if(StringUtils.isNotEmpty(mipBranch.getGroupid()))
		{
			mipGroup = mipGroupServiceImpl.getMipGroupById(mipBranch.getGroupid());
			if(mipGroup!= null)
			{
				mipGroup.setGroupname(mipBranch.getBranchname());
				mipGroup.setDescription(mipBranch.getComment());
				if(StringUtils.isEmpty(mipGroup.getId())){
					throw new IllegalArgumentException();
				}
				// The group is reloaded by primary key, and the loaded copy is the one updated and
				// merged. A missing row raises MipGroupNotExistException.
				MipGroup oldmg=mipGroupManager.getByPk(mipGroup.getId());
				if (oldmg == null) {
					throw new MipGroupNotExistException();
				}else{
					if (StringUtils.isEmpty(mipGroup.getGroupname())) {
						throw new IllegalArgumentException(MipUi.get("miplib_MipBranchServiceImpl_11"));
					}else if(mipGroupManager.isGroupnameExist(mipGroup.getId(), mipGroup.getGroupname(),mipGroup.getParentid())){
						throw new IllegalAccessException(MipUi.get("miplib_MipBranchServiceImpl_12"));
					}
					oldmg.setGroupname(mipGroup.getGroupname());
					oldmg.setDescription(mipGroup.getDescription());
					mipGroupManager.merge(oldmg);
				}
			}
		}
		
		// Every successful modify stamps a new modify time and merges the branch, whether or not
		// it has a group.
		Calendar calendar = Calendar.getInstance();
		mipBranch.setModifytime(calendar);
		mipBranchManager.merge(mipBranch);
	}
	
	/**
	 * 设置企业树的启用禁用状态 
	 * @throws DaoException 
	 */
	public void enOrDisableEnterprise(String eid, boolean enable) throws DaoException
	{
		// An unknown id raises the unchecked IllegalArgumentException. The flag is saved with
		// update rather than merge.
		MipBranch mipBranch = mipBranchManager.getByPk(eid);
		if(mipBranch == null)
		{
			throw new IllegalArgumentException(MipUi.get("miplib_MipBranchServiceImpl_10"));
		}
		
		mipBranch.setEnable(enable);
		
		mipBranchManager.update(mipBranch);
		
	}
	
	/**
	 * 根据企业树id查询树信息，并判断该树是否可用
	 * 可用返回true
	 * 不可用返回false
	 * @param enterpriseid
	 * @return
	 */
	public boolean checkIsEnableForEnterprise(String enterpriseid)
	{
		boolean b = false;
		try {
			// Returns the branch's enable flag. A DaoException is printed and gives false, while a
			// missing branch throws IllegalArgumentException out of the method.
			MipBranch mipBranch = findMipBranchByID(enterpriseid);
			if(mipBranch == null)
			{
				throw new IllegalArgumentException(MipWebUi.mipweb_MipEnterpriseAction_1);
			}
			b = mipBranch.getEnable();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return b;
	}
		
	/**
	 * 文件夹上升
	 * 
	 * @param mipBranchID
	 * @throws IllegalAccessException 
	 * @throws MipGroupNotExistException 
	 * @throws IllegalArgumentException 
	 * @throws DaoException 
	 * @throws IllegalArgumentException 
	 * @throws MipGroupNotExistException 
	 * @throws IllegalAccessException
	 */
	public void upSortMipBranchByID(String mipBranchID) throws DaoException, IllegalArgumentException, MipGroupNotExistException, IllegalAccessException
	{
		MipBranch mipBranch = findMipBranchByID(mipBranchID); 
		if (mipBranch == null) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipBranchServiceImpl_13"));
		}
	
		List mipBranchListInSameParent;
		// The manager lists siblings whose orders are below this branch's value. The first element
		// of that list becomes the swap partner. With no such sibling the method does nothing.
		if(mipBranch.getParentid()!=null && !mipBranch.getParentid().equals(""))// 如果创建的是二级目录或者更深的目录
			mipBranchListInSameParent = mipBranchManager.findMipBranchsByParentIDAndLessThanOrdersOrderByOrders(mipBranch.getParentid(),mipBranch.getOrders()); 
		else // 如果创建的是第一级目录
			mipBranchListInSameParent =  mipBranchManager.findMipBranchsByLessThanOrdersWhenParentIDIsNullOrderByOrders(mipBranch.getOrders());
		
		if(mipBranchListInSameParent.size()>0 && mipBranchListInSameParent.get(0)!=null)
		{
			// 得到要交换的模块
			MipBranch cUp2 = (MipBranch) mipBranchListInSameParent.get(0);
				
			// The two orders values are swapped. Example: a branch at 12 and its partner at 11 end
			// up at 11 and 12. Each is saved through modifyBranch, which also syncs its group, so
			// a group error on the second call leaves the first already merged.
			int orders = mipBranch.getOrders(); 			
			mipBranch.setOrders(cUp2.getOrders());
			cUp2.setOrders(orders); 
			modifyBranch(mipBranch);
			modifyBranch(cUp2);
		}
	}
		
	/**
	 * 文件夹下降
	 * 
	 * @param MipBranch1
	 * @throws IllegalAccessException 
	 * @throws MipGroupNotExistException 
	 * @throws IllegalArgumentException 
	 * @throws DaoException 
	 * @throws IllegalArgumentException 
	 * @throws MipGroupNotExistException 
	 * @throws IllegalAccessException
	 */
		
		public void downSortMipBranchByID(String MipBranch1) throws DaoException, IllegalArgumentException, MipGroupNotExistException, IllegalAccessException
		{
			MipBranch mipBranch = findMipBranchByID(MipBranch1); 
			if (mipBranch == null) {
				throw new IllegalArgumentException(MipUi.get("miplib_MipBranchServiceImpl_14"));
			}	
			List mipBranchListInSameParent;
			// Mirror of upSortMipBranchByID: it picks the first sibling whose orders are greater
			// than this branch's value and swaps with it through the same two modifyBranch calls.
			if(mipBranch.getParentid()!=null && !mipBranch.getParentid().equals(""))// 如果创建的是二级目录或者更深的目录
				mipBranchListInSameParent = mipBranchManager.findMipBranchsByParentIDAndMoreThanOrdersOrderByOrders(mipBranch.getParentid(),new Integer(mipBranch.getOrders())); 
			else // 如果创建的是第一级目录
				mipBranchListInSameParent =  mipBranchManager.findMipBranchsByMoreThanOrdersWhenParentIDIsNullOrderByOrders(mipBranch.getOrders());
			
			if(mipBranchListInSameParent.size()>0 && mipBranchListInSameParent.get(0)!=null)
			{
				// 得到要交换的模块
				MipBranch cUp2 = (MipBranch) mipBranchListInSameParent.get(0);
					
				int orders = mipBranch.getOrders(); 			
				mipBranch.setOrders(cUp2.getOrders());
				cUp2.setOrders(orders); 
				modifyBranch(mipBranch);
				modifyBranch(cUp2);
			}
		}

	/**
	 * 取得根结点列表
	 * @return
	 * @throws DaoException
	 */
	public List findRootBranchs() throws DaoException
	{
		return mipBranchManager.getRootBranchList();
	}

	/**
	 * 取得第一个根结点的企业Code，没有根结点时返回空串
	 * @return
	 */
	public String getEnterpriseCode()
	{
		// Returns the enterprise code of the first root branch returned by the manager, or an
		// empty string when there are no roots.
		List list = mipBranchManager.getRootBranchList();
		if(list!=null && !list.isEmpty()){
			MipBranch mb = (MipBranch)list.get(0);
			if(mb!=null){
				return mb.getEnterprisecode();
			}
		}
		return "";
	}
 	
	/**
	 * 取得指定父结点的子的列表
	 * @return
	 * @throws DaoException
	 */
	public List findBranchListByParentID(String branchID) throws DaoException
	{
		// A null or empty parent id means the top level, and the root branches are returned. The
		// tree builders and name lookups depend on this.
		if (StringUtils.isEmpty(branchID)) {
			return findRootBranchs();
		} else {
			return mipBranchManager.findMipBranchsByParentIDOrderByOrders(branchID);
		}
	}
	/**
	 * 取得指定父结点的子的列表
	 * @return
	 * @throws DaoException
	 */
	public List findGroupListByParentID(String branchID) throws DaoException
	{
		// Uses the same empty-id fallback to root branches. Otherwise it runs the manager's group
		// query for the given parent.
		if (StringUtils.isEmpty(branchID)) {
			return findRootBranchs();
		} else {
			return mipBranchManager.findMipGroupsByParentIDOrderByOrders(branchID);
		}
	}
	public MipBranch findMipBranchBySSOID(String ssoid) throws DaoException
	{
		return mipBranchManager.findMipBranchBySSOID(ssoid);
	}

	
	/**
	 * 根据上级文件夹ID和文件夹名称查找该文件夹，若存在返回此文件夹对象，
	 * 否则返回null
	 * 
	 * @param branchname
	 * @return
	 * @throws DaoException 
	 */
	public MipBranch findMipBranchByBranchname(String enterpriseid,String branchname) throws DaoException 
	{
				// The first argument is passed on as the parent id, so the name is searched only
				// among that branch's direct children.
				return findMipBranchByBranchnameandParentid(enterpriseid,branchname);	
	}
	/**
	 * 根据文件夹名称模糊查询文件夹
	 * 
	 * @param branchname
	 * @return
	 * @throws DaoException 
	 */
	public HqlPage searchBranchByName(String enterpriseId,String branchName, int pageid) 
	{
		// The query is about MipBranch but runs through mipSysuserManager's pagedQuery. The name
		// is wrapped in % on both sides for a substring match, and the page size is fixed at 10.
		return mipSysuserManager.pagedQuery("from MipBranch as mipBranch " +
				"where mipBranch.branchname like ? and enterpriseid=?", 
				new Object[]{"%" + branchName + "%",enterpriseId }, new Type[] {
						Hibernate.STRING, Hibernate.STRING }, pageid, 10);
	}
	
	/**
	 * Builds one placeholder per id plus a final enterprise id parameter. Example: "a,b,c" with
	 * enterprise e gives "?,?,?" and parameters [a,b,c,e].
	 */
	public List<MipBranch> findBranchsByIds(String ids, String enterpriseid) throws DaoException {
		String str = "";
		String[] idsArray = ids.split(",");
		// 每个id一个参数占位符，最后一个参数为企业id
		Object[] params = new Object[idsArray.length + 1];
		for(int i = 0; i < idsArray.length; i++){
			str = str + "?";
			params[i] = idsArray[i];
			if(i != idsArray.length-1){
				str = str + ",";
			}
		}
		params[idsArray.length] = enterpriseid;
		// When the list is exactly the enterprise id, that single branch is fetched by id alone,
		// without the enterprise filter.
		if (ids.equals(enterpriseid)) {
			return mipBranchManager.find("from MipBranch as mipBranch where mipBranch.id=?", ids);
		}
		return mipBranchManager.find("from MipBranch as mipBranch where mipBranch.id in ( "+str+" ) and enterpriseid=?", params);
	}
	/**
	 * 根据文件夹名称和上级文件夹ID查找文件夹，如果存在返回此文件夹对象，
	 * 不存在返回null
	 * 
	 * @param branchname
	 * @return
	 * @throws DaoException 
	 */
	public MipBranch findMipBranchByBranchnameandParentid(String parentid,String branchname) throws DaoException{
		// Scans the children of parentid and returns the first one whose name equals branchname
		// exactly. It returns null when nothing matches or there are no children. A null or empty
		// parentid searches the root branches.
		List<MipBranch> list=findBranchListByParentID(parentid);
		MipBranch branch=null;
		if(list!=null&&!list.isEmpty()){
			for(MipBranch m:list){
				boolean it=m.getBranchname().equals(branchname);
				if(it){
					branch=m;
					break;
				}
			}
		
		}else{
			return	null;
		}
		return branch;	
	}


	/**
	 * 根据用户ID查询用户所属文件夹
	 * 
	 * @param userID
	 * @return
	 * @throws DaoException 
	 * @throws IllegalArgumentException 
	 */
	public MipBranch findMipBranchByUserID(String userID) throws DaoException, IllegalArgumentException 
	{
		// The user is loaded first, and its branchid is then used as the primary key of the branch
		// to return.
		if(userID==null || userID.length()==0)
			throw new IllegalArgumentException(MipUi.get("miplib_MipBranchServiceImpl_15"));
		
		return mipBranchManager.getByPk(mipSysuserManager.getByPk(userID).getBranchid());
	}
	
	
	/**
	 * 查找最近一个小时创建的文件夹（包括分公司）
	 */
	public List findCreatedMipbranchByEnterpriseidInLastHour() throws DaoException
	{
		return mipBranchManager.findCreatedMipBranchsByEnterpriseidInLastHour();
	}
	
	/**
	 * 查找最近一个小时修改的文件夹（不能添加人员）
	 */
	public List findModifiedMipbranchByEnterpriseidInLastHour() throws DaoException
	{
		return mipBranchManager.findModifiedMipBranchsByEnterpriseidInLastHour();
	}
	
	/**
	 * 根据页数获取根节点的列表
	 */
	public HqlPage getRootBranchListPage(int pageNo,int pageSize){
		return this.mipBranchManager.getRootBranchListPage(pageNo, pageSize);
	}
	
	/**
	 * 根据企业名称和企业树id查询企业树信息
	 * @param id
	 * @param ename
	 * @param enterpriseid
	 * @param parentid
	 * @return
	 * @throws DaoException 
	 */
	public List findBranchByName(String id,String ename,String enterpriseid,String parentid) throws DaoException{
		return this.mipBranchManager.findBranchByName(id, ename, enterpriseid, parentid);
	}
	
	/**
	 * 根据企业名称得到企业树信息
	 * @param ename
	 * @return
	 * @throws DaoException 
	 */
	public MipBranch findBranchByEnterpriseName(String ename) throws DaoException{
		// Returns the first element of the findAllByLike match on branchname, or null when nothing
		// matches.
		List<MipBranch> list=this.mipBranchManager.findAllByLike("branchname", ename, MipBranch.class);
		if(list!=null&&!list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * 根据企业名称模糊查询所有的企业信息
	 * @param ename
	 * @return
	 * @throws DaoException
	 */
	public List<MipBranch> findByEnterpriseName(String ename) throws DaoException
	{
		return this.mipBranchManager.findAllByLike("branchname", ename, MipBranch.class);
	}
	
	/**
	 * 根据企业名称分页获取企业树的列表
	 */
	public HqlPage findAllByEnterpriseName(String ename,int pageNo,int pageSize) throws DaoException{
		return this.mipBranchManager.findAllByEnterpriseName(ename, pageNo, pageSize);
	}
	
	/**
	 * 根据企业名称,以及企业id,来得到一个企业
	 * 
	 * @param id		企业ID
	 * @param ename		企业名称
	 * @throws DaoException 
	 */
	public MipBranch findBranchByEnterpriseByNameAndId(String id,String ename) throws DaoException{
		// Finds another branch with the same name whose parentid equals the empty string,
		// excluding the given id. A root stored with a null parentid does not match this
		// condition.
		List<MipBranch> list=this.mipBranchManager.find("from MipBranch as mipBranch " +
				"where mipBranch.id != ? and mipBranch.branchname = ? and mipBranch.parentid = ''",
				new Object[]{id,ename});
		if(list!=null&&!list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}	
	}
	
	/**
	 * 查询所有与企业名称相似的名字
	 */
	public List<String> searchEnterpriseName(String enterpriseByName) throws DaoException {
		return this.mipBranchManager.findEnterpriseNamelikeBranchname(enterpriseByName);
	}
	
	/**
	 * 根据企业logincode,以及企业id,来得到一个企业信息
	 * 
	 * @param id			企业ID
	 * @param logincode		企业logincode
	 * @throws DaoException
	 */
	public MipBranch findBranchByEnterpriseByLogincodeAndId(String id,String logincode) throws DaoException{
		// Returns a different branch that already uses this logincode, excluding the given id, or
		// null when none does.
		List<MipBranch> list=this.mipBranchManager.find("from MipBranch as mipBranch " +
				"where mipBranch.id != ? and mipBranch.logincode = ?",
				new Object[]{id,logincode});
		if(list!=null&&!list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}	
	}
	
	/**
	 * 根据LoginId得到该节点信息
	 */
	public List findBranchBylogincode(String logincode) throws DaoException{
		return this.mipBranchManager.findBranchBylogincode(logincode);
	}
	
	/**
	 * 根据登入code得到该企业的信息
	 * @throws DaoException 
	 */
	public MipBranch findBranchByIdAndlogincode(String id,String logincode) throws DaoException{
		// Runs the same query as findBranchByEnterpriseByLogincodeAndId and returns the first
		// match or null.
		List<MipBranch> list=this.mipBranchManager.find("from MipBranch as mipbranch where mipbranch.id != ? and mipbranch.logincode = ?",new Object[]{id,logincode});
		if(!list.isEmpty()&&list!=null){
			return list.get(0);
		}else{
			return null;
		}
	}
	/**
	 * 分页得到树节点
	 */
	public HqlPage findMipBranchsByParentIDOrderByOrdersPage(int type,String parentID,int pageNo,int pageSize)throws DaoException {
		return mipBranchManager.findMipBranchsByParentIDOrderByOrdersPage(type,parentID, pageNo, pageSize);
	}

	
	
	/**
	 * 根据分组id查询其直接子分组
	 * branchid 分组id, 如若分组id不传或者为-1,则返回第一个根节点
	 * enterpriseid  企业id
	 */
	public List<MipBranch> getAllGroup(String branchid,String enterpriseid) throws DaoException {
		List<MipBranch> list=new ArrayList<MipBranch>();
		// An empty id or "-1" returns a list holding only the first root branch by orders, or an
		// empty list when there are none. Any other id returns its direct children in no specified
		// order.
		if(StringUtils.isEmpty(branchid)||branchid.equals("-1")){
			List<MipBranch> temp=this.mipBranchManager.find("from MipBranch as MipBranch where MipBranch.parentid is null or MipBranch.parentid='' order by MipBranch.orders");
			MipBranch branch=(temp==null||temp.isEmpty())?null:temp.get(0);
			if(branch!=null){
				list.add(branch);
			}
		}else{
			list=this.mipBranchManager.find("from MipBranch where parentid = ?",branchid);
		}
		return list;
	}
	
	
	/**
	 * 通过企业树id，得到企业树信息
	 * @param id
	 * @return
	 */
	public MipBranch findBranchByEnterpriseById(String id) throws DaoException{
		// Looks up by id through an HQL query and returns the single match or null.
		List<MipBranch> list=this.mipBranchManager.find("from MipBranch as mipBranch where mipBranch.id = ?",id);
		if(list!=null&&!list.isEmpty()){
			return list.get(0);
		}else{
			return null;
		}	
	}
	/**
	 * 根据企业id和登录code查询企业树，出错时返回null
	 * @param enterpriseid
	 * @param logincode
	 * @return
	 */
	public List<MipBranch> findBranchByEnterpriseidAndLogincode(String enterpriseid, String logincode) {
		try
		{
			// A DaoException is printed and null is returned, so callers must tell null (error)
			// apart from an empty list (no match).
			return this.mipBranchManager.findBranchByEnterpriseidAndLogincode(enterpriseid, logincode);
		}
		catch(DaoException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 分页查询时间段内新开户的企业
	 * @param starttime
	 * @param endtime
	 * @param pageid
	 * @param pagesize
	 * @return
	 * @throws DaoException
	 */
	public HqlPage getNewEnterpriseByTime(Calendar starttime, Calendar endtime, int pageid, int pagesize) throws DaoException
	{
		return this.mipBranchManager.getNewEnterpriseByTime(starttime, endtime, pageid, pagesize);
	}

	/**
	 * 统计时间段内新开户的企业数
	 * @param starttime
	 * @param endtime
	 * @param isnum
	 * @return
	 * @throws DaoException
	 */
	public long getTotleOfNewEnterpriseByTime(Calendar starttime, Calendar endtime, int isnum) throws DaoException
	{
		return this.mipBranchManager.getTotleOfNewEnterpriseByTime(starttime, endtime, isnum);
	}
	
	/**
	 * 查询开户时间小于endtime的企业
	 * @param starttime
	 * @param endtime
	 * @return
	 * @throws DaoException
	 */
	public List getTotleOfNewEnterpriseByEndTime(Calendar starttime, Calendar endtime) throws DaoException
	{
		return this.mipBranchManager.getTotleOfNewEnterpriseByEndTime(starttime, endtime);
	}
	
	public MipBranch getEntByEntcode(String entcode)throws DaoException{
		return this.mipBranchManager.findLastMipBranchByEnterpriseCode(entcode);
	}

	public HqlPage getIctClients(int pageid, int pagesize) {
		// Pages through every branch whose isict column equals 1.
		return mipBranchManager.pagedQuery("from MipBranch where isict = 1", pageid, pagesize);
	}

	public HqlPage findEntPageByEntcodeAndEntnameAndAppid(String entcode, String entname, String appname, int pageid,
			int pagesize) {
		
		// Each filter is a substring match. A branch qualifies only if at least one MipClientApp
		// row for its id has a matching appname. Example: an empty entcode becomes "%%" and
		// accepts any non-null code.
		return mipBranchManager.pagedQuery("from MipBranch where enterprisecode like ? and branchname  like? and id in (select enterpriseid from MipClientApp where appname like ?)", new Object[]{"%" + entcode + "%","%" + entname + "%","%" + appname + "%" },new Type[] {Hibernate.STRING, Hibernate.STRING,Hibernate.STRING }, pageid, pagesize);
	
	}
	
	public List<MipBranch> findEntPageByEntcodeAndEntnameAndAppidForNoPage(String entcode, String entname,
			String appname) {
		
			List<MipBranch> list=null;
			try {
				// Same filters without paging. On a DaoException the stack trace is printed and
				// null is returned.
				list = (List)mipBranchManager.find("from MipBranch where enterprisecode like ? and branchname  like? and id in (select enterpriseid from MipClientApp where appname like ?)", 
						new Object[]{"%" + entcode + "%","%" + entname + "%","%" + appname + "%" });
			} catch (DaoException e) {
				
				e.printStackTrace();
			}
		return list;
	}

	
}
