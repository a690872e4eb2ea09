/*
 * Provides web-facing operations on permission administrators; each method fetches
 * MipAdminUserServiceImpl by bean name from ServerConfig.beanFacotry and delegates to it. The two
 * list methods turn a page of admins into an XML document: a root element holding a list of
 * adminuser elements, plus a pagenumlist of at most seven page links around the requested page.
 * Adding an admin rejects a duplicate login name and stores the password encoded. Linking an admin
 * to a role creates a MipUserRole through the inherited permission service.
 */
package com.calvolia.mip.plugin.permission.web;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipRole;
import com.calvolia.mip.dataaccess.vo.MipUserRole;
import com.calvolia.mip.plugin.permission.database.vo.MipAdminUser;
import com.calvolia.mip.plugin.permission.service.impl.MipAdminUserServiceImpl;
import com.calvolia.mip.service.exception.RoleNotExistException;
import com.calvolia.mip.service.exception.RolePermissionNotExistException;
import com.calvolia.mip.service.impl.PermissionServiceImpl;
import com.calvolia.mip.web.PermessionBaseAction;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.Base64;

public class MipAdminUserAction extends PermessionBaseAction {
	/**
	 * 获取不在该权限组下的权限管理员，roleid 为空时返回全部
	 * @param pageid
	 * @param roleid
	 * @return
	 */
	public Document getAllMipAdminUser(int pageid, String roleid)
	{
		Document document = DocumentHelper.createDocument();
		Element rootElem = document.addElement("root");
		Element rootlist = rootElem.addElement("list");
		HqlPage page = null;
		// The service is looked up by name on every call; the same lookup appears in each method
		// below.
		MipAdminUserServiceImpl mipAdminUserServiceImpl = (MipAdminUserServiceImpl) ServerConfig.beanFacotry.getBean("mipAdminUserServiceImpl");
		page = mipAdminUserServiceImpl.getAllMipAdminUser(pageid, roleid);
		if(page==null){
			new IllegalArgumentException("请确认您的获取数据库的方法是否正确！");
		}
		// Page totals are written before the window is computed, so pagenumlist exists even when
		// the page has no rows.
		Element objElementPageNumberList = rootElem.addElement("pagenumlist").addAttribute("totalpage", page.getTotalPageCount() + "").addAttribute("totalsize", page.getTotalSize() + "").addAttribute("currentpage",
				page.getCurrentPageNo() + "");
		// The half-width is 7 / 2 = 3 by integer division, so a full window spans the current page
		// plus three pages on each side.
		int showPageCount = 7; // 指定当前界面获取页数数目
		int startPage = 1;
		int endPage = 1;
		// With few pages every page is listed: for 4 pages the window is 1 to 4, and for 0 pages
		// the loop below writes no pagenum.
		if (page.getTotalPageCount() <= showPageCount) {
			startPage = 1;
			endPage = page.getTotalPageCount();
		} else {
			// Near the start the window is pinned to 1..7: with 10 pages and pageid 2, 2 - 3 < 1
			// gives pages 1 to 7.
			if ((pageid - showPageCount / 2) < 1) {
				startPage = 1;
				endPage = showPageCount;
			} else if ((pageid + showPageCount / 2) > page.getTotalPageCount()) {
				// Near the end the window stops at the last page and may list fewer than seven:
				// with 10 pages and pageid 9 it is 6 to 10. A pageid past the last page, such as
				// 20 of 10, gives start 17 above end 10, so no pagenum is written.
				startPage = pageid - showPageCount / 2;
				endPage = page.getTotalPageCount();
			} else {
				// Otherwise the window is centred: with 10 pages and pageid 5 it runs from 2 to 8.
				startPage = pageid - showPageCount / 2;
				endPage = pageid + showPageCount / 2;
			}
		}

		for (int i = startPage; i <= endPage; i++) {

			// iscurrentpage is true only for the entry equal to the requested pageid, not for the
			// page number reported by the HqlPage.
			if (pageid == i) {
				objElementPageNumberList.addElement("pagenum").addAttribute("page", i + "").addAttribute("iscurrentpage", "true");
			} else {
				objElementPageNumberList.addElement("pagenum").addAttribute("page", i + "").addAttribute("iscurrentpage", "false");
			}

		}
		if (page != null && page.getTotalSize() > 0) {
			List<MipAdminUser> adminUserList = (List<MipAdminUser>) page.getResult();
			for (MipAdminUser user : adminUserList) {
				Element userElement = rootlist.addElement("adminuser");
				userElement.addAttribute("adminid", user.getId());
				userElement.addAttribute("manager", user.getManager());
				// The password attribute is always written empty, so the stored encoded password
				// is not copied into the XML.
				userElement.addAttribute("password", "");
				userElement.addAttribute("username", user.getUsername());
			}
		}
		log.debug(document.asXML());
		return document;
	}
	/**
	 * 添加权限管理员
	 * @param manager
	 * @param password
	 * @param username
	 * @throws DaoException
	 */
	public void addMipAdminUser(String manager,String password,String username ) throws DaoException
	{
		MipAdminUserServiceImpl mipAdminUserServiceImpl = (MipAdminUserServiceImpl) ServerConfig.beanFacotry.getBean("mipAdminUserServiceImpl");
		List<MipAdminUser> adminList = mipAdminUserServiceImpl.checkManager(manager);
		// Any existing admin with the same manager login name rejects the add with
		// IllegalArgumentException before anything is written.
		if(adminList !=null && adminList.size()>0){
			throw new IllegalArgumentException("登陆名称重复，请确认！");
		}else{
			MipAdminUser user = new MipAdminUser();
			user.setManager(manager);
			// Encoded the same way as MipAdminUserServiceImpl.encodePassword, so the service's
			// login and password-change checks match this stored value.
			user.setPassword(encodePassword(password));
			user.setUsername(username);
			mipAdminUserServiceImpl.addMipAdminUser(user);
		}
	}
	/**
	 * Uses the same algorithm as the service's encodePassword: Base64 of the MD5 digest of the
	 * UTF-8 bytes, 24 characters for any input.
	 */
	public String encodePassword(String password) {
		try {
			MessageDigest md5C = MessageDigest.getInstance("MD5");
			Base64.Encoder base64 = Base64.getEncoder();
			password = base64.encodeToString(md5C.digest(password.getBytes("utf-8")));
		} catch (NoSuchAlgorithmException e) {
			
		} catch (UnsupportedEncodingException e) {
		
		}
		return password;
	}
	/**
	 * 删除权限管理员
	 * @param adminid
	 * @throws DaoException
	 */
	public void deleteMipAdminUser(String adminid) throws DaoException
	{
		MipAdminUserServiceImpl mipAdminUserServiceImpl = (MipAdminUserServiceImpl) ServerConfig.beanFacotry.getBean("mipAdminUserServiceImpl");
		mipAdminUserServiceImpl.deleteMipAdminUser(adminid);
	}
	/**
	 * 修改权限管理员
	 * @param adminid
	 * @param manager
	 * @param username
	 * @throws DaoException
	 */
	public void updateMipAdminUser(String adminid, String manager,String username) throws DaoException
	{
		MipAdminUserServiceImpl mipAdminUserServiceImpl = (MipAdminUserServiceImpl) ServerConfig.beanFacotry.getBean("mipAdminUserServiceImpl");
		mipAdminUserServiceImpl.updateMipAdminUser(adminid, manager,username);
		}
	/**
	 * 根据用户ID查询用户信息
	 * @param adminid
	 * @return
	 */
	public MipAdminUser getMipAdminUserById(String adminid)
	{
		MipAdminUser user =null;
		MipAdminUserServiceImpl mipAdminUserServiceImpl = (MipAdminUserServiceImpl) ServerConfig.beanFacotry.getBean("mipAdminUserServiceImpl");
		user = mipAdminUserServiceImpl.getMipAdminUserById(adminid);
		
		return user;
	}
	/**
	 * 将权限管理员跟权限组关联
	 * @param adminid
	 * @param roleid
	 * @throws DaoException
	 * @throws RoleNotExistException
	 * @throws RolePermissionNotExistException
	 */
	public void addMipAdminUserAddMipRoleLink(String adminid,String roleid) throws DaoException,RoleNotExistException,RolePermissionNotExistException
	{
		MipAdminUserServiceImpl mipAdminUserServiceImpl = (MipAdminUserServiceImpl) ServerConfig.beanFacotry.getBean("mipAdminUserServiceImpl");
		new PermissionServiceImpl();
		MipAdminUser mipAdminUser = this.mipAdminUserServiceImpl.getMipAdminUserById(adminid);
		MipRole mipRole = this.permissionServiceImpl.findRoleByID(roleid);
		// A missing role is rejected before any MipUserRole is built.
		if(mipRole ==null){
			throw new IllegalArgumentException("数据库中没有数据，请确认！");
		}
			MipUserRole mipUserRole = new MipUserRole();
			// If no admin has this id, mipAdminUser is null and getId() throws
			// NullPointerException before any link is created.
			mipUserRole.setUserid(mipAdminUser.getId());
			mipUserRole.setRoleid(mipRole.getId());
			// Links made here always carry branchid -1, which is the value
			// findMipAdminUserWhenroleIDInMipAdminUserRole must be given to find them.
			mipUserRole.setBranchid("-1");
			this.permissionServiceImpl.createUserRole(mipUserRole);
	}
	/**
	 * 返回所有在该权限组下的权限管理员
	 * @param pageid
	 * @param roleid
	 * @return
	 */
	public Document showListAddAfter_MipAdminUser(int pageid, String roleid)
	{
		Document document = DocumentHelper.createDocument();
		Element rootElem = document.addElement("root");
		Element rootlist = rootElem.addElement("list");
		HqlPage page = null;
		MipAdminUserServiceImpl mipAdminUserServiceImpl = (MipAdminUserServiceImpl) ServerConfig.beanFacotry.getBean("mipAdminUserServiceImpl");
		// Builds the same XML and paging window as getAllMipAdminUser, but lists admins that
		// already have a MipUserRole link to roleid.
		page = mipAdminUserServiceImpl.getAllAddAfter(pageid, roleid);
		Element objElementPageNumberList = rootElem.addElement("pagenumlist").addAttribute("totalpage", page.getTotalPageCount() + "").addAttribute("totalsize", page.getTotalSize() + "").addAttribute("currentpage",
				page.getCurrentPageNo() + "");
		int showPageCount = 7; // 指定当前界面获取页数数目
		int startPage = 1;
		int endPage = 1;
		if (page.getTotalPageCount() <= showPageCount) {
			startPage = 1;
			endPage = page.getTotalPageCount();
		} else {
			if ((pageid - showPageCount / 2) < 1) {
				startPage = 1;
				endPage = showPageCount;
			} else if ((pageid + showPageCount / 2) > page.getTotalPageCount()) {
				startPage = pageid - showPageCount / 2;
				endPage = page.getTotalPageCount();
			} else {
				startPage = pageid - showPageCount / 2;
				endPage = pageid + showPageCount / 2;
			}
		}

		for (int i = startPage; i <= endPage; i++) {

			if (pageid == i) {
				objElementPageNumberList.addElement("pagenum").addAttribute("page", i + "").addAttribute("iscurrentpage", "true");
			} else {
				objElementPageNumberList.addElement("pagenum").addAttribute("page", i + "").addAttribute("iscurrentpage", "false");
			}

		}
		if (page != null && page.getTotalSize() > 0) {
			List<MipAdminUser> adminUserList = (List<MipAdminUser>) page.getResult();
			for (MipAdminUser user : adminUserList) {
				Element userElement = rootlist.addElement("adminuser");
				userElement.addAttribute("adminid", user.getId());
				userElement.addAttribute("manager", user.getManager());
				userElement.addAttribute("password", "");
				userElement.addAttribute("username", user.getUsername());
			}
		}
		log.debug(document.asXML());
		return document;
	}
	/**
	 * 重置用户密码
	 * @param adminid
	 * @throws DaoException
	 */
	public  void resetPassword(String adminid) throws DaoException{
		MipAdminUserServiceImpl mipAdminUserServiceImpl = (MipAdminUserServiceImpl) ServerConfig.beanFacotry.getBean("mipAdminUserServiceImpl");
		// An unknown adminid leaves every password unchanged, since the service only updates when
		// the admin is found.
		mipAdminUserServiceImpl.resetPassword(adminid);
		
	}
}
