/*
 * Handles role administration for the admin pages: it lists, shows, creates, renames and deletes
 * roles, links users to a role under a branch, and grants permissions to a role per category. Each
 * method reads the caller's user, username and enterpriseid attributes from the HttpSession. It
 * then calls the permission, admin-user and branch services inherited from PermessionBaseAction.
 * Every change writes an audit line through MipSysLogServiceImpl.WriteLog, built from MipWebUi
 * message constants. Methods that change data return the string "1" on success and a message
 * string otherwise, while the list methods return a dom4j Document for the page to render.
 * UpdateRolePermission rewrites a role's category rows and then re-merges the user privacy rows of
 * every user who holds that role.
 */
package com.calvolia.mip.web;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.framework.plugin.config.MipPermission;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipRole;
import com.calvolia.mip.dataaccess.vo.MipRolePermission;
import com.calvolia.mip.dataaccess.vo.MipUserPrivacy;
import com.calvolia.mip.dataaccess.vo.MipUserRole;
import com.calvolia.mip.plugin.permission.InitPermission;
import com.calvolia.mip.plugin.permission.database.vo.MipAdminUser;
import com.calvolia.mip.service.exception.RoleNotExistException;
import com.calvolia.mip.service.exception.RolePermissionNotExistException;
import com.calvolia.mip.service.exception.UserAlreadyExistException;
import com.calvolia.mip.service.impl.MipSysLogServiceImpl;
import com.calvolia.mip.ui.MipWebUi;
import com.calvolia.mip.util.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 角色Action
 * 
 */
public class RoleAction extends PermessionBaseAction {
	private Catalog catalog;
	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}	
	
	/**
	 * 获取所有角色列表
	 * @return
	 */
	public Document GetRoleList(HttpSession sbuser) {
		// Used only as trace context for logTracer; it stays empty because this method takes no
		// request parameters.
		HashMap<String, String> param = new HashMap();

		// The document is built before the lookup, so a DAO or argument failure still returns a
		// well-formed root with a rolelist element, holding any roles appended before the
		// exception.
		Document objXmlDocument = DocumentHelper.createDocument();
		Element objXmlElementRoot = objXmlDocument.addElement("root");
		Element objXmlElementRoleList = objXmlElementRoot.addElement("rolelist");
		try {	
			// Roles are scoped to the caller's enterprise through the enterpriseid session
			// attribute, which must be present; unlike the other methods, there is no session
			// guard before it.
			List listRole = permissionServiceImpl.findAllRoleList(sbuser.getAttribute("enterpriseid").toString());
		    for (int i = 0; i < listRole.size(); i++) {
		    	// The service returns a raw List, so each element is cast to MipRole; an element
		    	// of any other type would raise ClassCastException.
		    	MipRole role = (MipRole) listRole.get(i);
		    	Element ele = objXmlElementRoleList.addElement("role");
		    	ele.addAttribute("id" , role.getId());
		    	ele.addAttribute("comment", role.getComment());
		    	ele.addAttribute("rolename", role.getRolename());
		    }
		    return objXmlDocument;	
		}catch (IllegalArgumentException iax) {
			logTracer("/sysadmin/admin_role.jsp", "Role.LoadRoleModify()", param, false, iax);
		}catch (DaoException gax) {
			logTracer("/sysadmin/admin_role.jsp", "Role.LoadRoleModify()", param, false, gax);
		}
		return objXmlDocument;
	}
	
	/**
	 * 获取角色信息
	 * @param id
	 * @return
	 */
	public HashMap<String, Object> RoleShow(String id, HttpSession sbuser) {
		// The session guard is outside the try, so a missing or empty user attribute reaches the
		// caller as an exception, while every later failure yields an empty map.
		if (sbuser == null || sbuser.getAttribute("user") == null
				|| StringUtils.isEmpty(sbuser.getAttribute("user").toString()))
			throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_1);
		
		HashMap<String, String> param = new HashMap();
		param.put("roleid", id);
		HashMap<String, Object> resultParam = new HashMap<String, Object>();

		Document objXmlDoc = DocumentHelper.createDocument();
		Element objXmlElementRootNode = objXmlDoc.addElement("root");
		Element objXmlElementRole = objXmlElementRootNode.addElement("role");

		try {
			// A missing role is raised as IllegalArgumentException so it goes through the same
			// catch as argument errors; the method then returns the empty map instead of
			// propagating.
			MipRole role = permissionServiceImpl.findRoleByID(id);
			if (role == null) {
				throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_2);
			}
			
			if (role != null) {
				// The map holds exactly two keys, comment and rolename: an existing role id gives
				// {comment=…, rolename=…}, and an unknown id gives {}.
				resultParam.put("comment", role.getComment() );
				resultParam.put("rolename", role.getRolename() );
			}
			logTracer("/sysadmin/admin_role.jsp", "Role.RoleShow()", param,
					true, null);
		} catch (IllegalArgumentException iax) {
			logTracer("/sysadmin/admin_role.jsp", "Role.RoleShow()", param,
					false, iax);
		} catch (DaoException gax) {
			logTracer("/sysadmin/admin_role.jsp", "Admin.RoleShow()", param,
					false, gax);
		}
		// Callers must read an empty map as either not found or failed, since both cases return
		// it.
		return resultParam;
	}

	/**
	 * 创建角色
	 * @param rolename 角色名称
	 * @param comment 角色描述
	 * @param sbuser
	 * @return
	 */
	public String RoleCreate(String rolename, String comment,HttpSession sbuser) {
		// Here the guard returns a message instead of throwing, so the caller can recognise
		// success only by comparing the result with "1".
		if (sbuser == null || sbuser.getAttribute("user") == null
				|| StringUtils.isEmpty(sbuser.getAttribute("user").toString()))
			return MipWebUi.mipweb_RoleAction_3;
		
		HashMap<String, String> param = new HashMap();
		param.put("comment", comment);
		param.put("rolename", rolename);

		Document objXmlDocument = DocumentHelper.createDocument();
		Element objXmlElementRoot = objXmlDocument.addElement("root");
		objXmlElementRoot.addElement("return").addText("false");
		objXmlElementRoot.addElement("msg").addText("");
		try {

			// The new role is bound to the caller's enterprise through the enterpriseid session
			// attribute, so GetRoleList for that enterprise will include it; no id is set here.
			MipRole role =new MipRole();
			role.setComment(comment);
			role.setRolename(rolename);
			role.setEnterpriseid(sbuser.getAttribute("enterpriseid").toString());

			permissionServiceImpl.createRole(role);
			// The audit entry is written only after createRole returns, so a failed insert never
			// logs a success line.
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_4 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_5 + rolename + MipWebUi.mipweb_RoleAction_6,
							(String) sbuser.getAttribute("enterpriseid"));
			logTracer("/sysadmin/admin_role.jsp", "Role.RoleShow()", param,
					true, null);
			return "1";
		} catch (IllegalArgumentException iax) {
			logTracer("/sysadmin/admin_role.jsp", "Role.RoleShow()", param,
					false, iax);

			// Failure audit lines reuse the success prefix with a different MipWebUi suffix, so
			// log readers can tell the outcomes apart.
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_4 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_5 + rolename
							+ MipWebUi.mipweb_RoleAction_7,
							(String) sbuser.getAttribute("enterpriseid"));
			// Argument failures return the exception's own message, while the DAO branch below
			// returns a fixed MipWebUi message.
			return iax.getMessage();
		} catch (DaoException gax) {
			logTracer("/sysadmin/admin_role.jsp", "Admin.RoleShow()", param,
					false, gax);

			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_4 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_5 + rolename
							+ MipWebUi.mipweb_RoleAction_8,
							(String) sbuser.getAttribute("enterpriseid"));
			return MipWebUi.mipweb_RoleAction_9;

		}
	}
	
	/**
	 * 修改角色
	 * @param roleid 角色id
	 * @param rolename 角色名称
	 * @param comment 描述
	 * @param sbuser
	 * @return
	 */
	public String RoleModify(String roleid, String rolename, String comment,HttpSession sbuser) {
		
		// As in RoleCreate, a missing or empty user attribute returns a message rather than
		// throwing.
		if (sbuser == null || sbuser.getAttribute("user") == null
				|| StringUtils.isEmpty(sbuser.getAttribute("user").toString()))

			return MipWebUi.mipweb_RoleAction_10;


		HashMap<String, String> param = new HashMap();
		param.put("roleid", roleid);
		param.put("comment", comment);
		param.put("rolename", rolename);
		Document objXmlDocument = DocumentHelper.createDocument();
		Element objXmlElementRoot = objXmlDocument.addElement("root");
		objXmlElementRoot.addElement("return").addText("false");
		objXmlElementRoot.addElement("msg").addText("");
		try {
			// The stored row is loaded and changed in place, so fields other than comment and
			// rolename, such as enterpriseid, keep their stored values through updateRole.
			MipRole role = permissionServiceImpl.findRoleByID(roleid);
			if (role == null) {
				throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_11);
			}
			if (role != null) {
				// The refusal compares the stored role name, trimmed, with the fixed name
				// MipWebUi.mipweb_RoleAction_12; that role can be neither renamed nor re-described
				// here.
				if (role.getRolename().trim().equals(MipWebUi.mipweb_RoleAction_12)) {
					// The refusal is traced as a failure and audited before its message is
					// returned, so both logs separate it from a successful change.
					logTracer("/sysadmin/admin_role.jsp", "Role.RoleModify()",
							param, false, null);
					MipSysLogServiceImpl
							.WriteLog(1,
									1,
									MipWebUi.mipweb_RoleAction_13 + sbuser.getAttribute("username")
											+ MipWebUi.mipweb_RoleAction_14 + rolename
											+ MipWebUi.mipweb_RoleAction_15,
											(String) sbuser.getAttribute("enterpriseid"));
					return MipWebUi.mipweb_RoleAction_16;
				} else {
					
					role.setComment(comment);
					role.setRolename(rolename);
					// The trace and audit entries follow the update, so they record success only
					// after updateRole returned without an exception.
					permissionServiceImpl.updateRole(role);
					logTracer("/sysadmin/admin_role.jsp", "Role.RoleModify()",
							param, true, null);
					MipSysLogServiceImpl.WriteLog(1,
							1,
							MipWebUi.mipweb_RoleAction_17 + sbuser.getAttribute("username")
									+ MipWebUi.mipweb_RoleAction_18 + rolename + MipWebUi.mipweb_RoleAction_19,
									(String) sbuser.getAttribute("enterpriseid"));
					return "1";
				}
			}
		} catch (IllegalArgumentException iax) {
			logTracer("/sysadmin/admin_role.jsp", "Role.RoleModify()", param,
					false, iax);
			// This audit text appends the exception message, unlike the DAO branch below, which
			// records only a fixed suffix.
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_17 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_18 + rolename + MipWebUi.mipweb_RoleAction_20
							+ iax.getMessage(),
							(String) sbuser.getAttribute("enterpriseid"));
			return iax.getMessage();
		} catch (DaoException gax) {
			logTracer("/sysadmin/admin_role.jsp", "Admin.RoleModify()", param,
					false, gax);
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_17 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_18 + rolename + MipWebUi.mipweb_RoleAction_21,
							(String) sbuser.getAttribute("enterpriseid"));
			return MipWebUi.mipweb_RoleAction_22;
		}
		return "1";
	}


	/**
	 * 删除角色
	 * @param roleid
	 * @return
	 */
	public String RoleDelete(String roleid, HttpSession sbuser) throws Exception{
		// The guard returns a message instead of throwing, matching RoleCreate and RoleModify.
		if (sbuser == null || sbuser.getAttribute("user") == null
				|| StringUtils.isEmpty(sbuser.getAttribute("user").toString()))


			return MipWebUi.mipweb_RoleAction_23;
		
		HashMap<String, String> param = new HashMap();
		param.put("roleid", roleid);

		Document objXmlDocument = DocumentHelper.createDocument();
		Element objXmlElementRoot = objXmlDocument.addElement("root");
		objXmlElementRoot.addElement("return").addText("false");
		objXmlElementRoot.addElement("msg").addText("");
		// rolename and role are declared outside the try so the catch blocks can build their audit
		// text from them.
		String rolename = "";
		MipRole role = null;
		try {

			role = permissionServiceImpl.findRoleByID(roleid);
			// When the role is not found, this check is skipped and deleteRoleByID is still
			// called, leaving it to the service to handle an unknown id.
			if (role != null) {
				// The role whose trimmed stored name equals MipWebUi.mipweb_RoleAction_24 is never
				// deleted; the refusal is audited and a message is returned.
				if (role.getRolename().trim().equals(MipWebUi.mipweb_RoleAction_24)) {
					MipSysLogServiceImpl
							.WriteLog(1,
									1,
									MipWebUi.mipweb_RoleAction_28 + sbuser.getAttribute("username")
											+ MipWebUi.mipweb_RoleAction_29
											+ role.getRolename()
											+ MipWebUi.mipweb_RoleAction_30
											+ MipWebUi.mipweb_RoleAction_32,
											(String) sbuser.getAttribute("enterpriseid"));
					return MipWebUi.mipweb_RoleAction_25;
				}
			}
			// The string returned by deleteRoleByID is kept as rolename and written into the
			// success audit line.
			rolename = permissionServiceImpl.deleteRoleByID(roleid);
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_28 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_29 + rolename + MipWebUi.mipweb_RoleAction_31,
							(String) sbuser.getAttribute("enterpriseid"));
		} catch (IllegalArgumentException iax) {
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_28 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_29 + role.getRolename()
							+ MipWebUi.mipweb_RoleAction_30 + iax.getMessage(),
							(String) sbuser.getAttribute("enterpriseid"));
			return MipWebUi.mipweb_RoleAction_26;
		} catch (DaoException gax) {
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_28 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_29 + role.getRolename()
							+ MipWebUi.mipweb_RoleAction_30 + gax.getMessage(),
							(String) sbuser.getAttribute("enterpriseid"));
			return MipWebUi.mipweb_RoleAction_27;
		} catch (UserAlreadyExistException uax) {
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_28 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_29 + role.getRolename()
							+ MipWebUi.mipweb_RoleAction_30 + uax.getMessage(),
							(String) sbuser.getAttribute("enterpriseid"));
			return uax.getMessage();
		}
		// Reached only after a successful delete, since the protected-role branch and every catch
		// return earlier.
		return "1";
	}
	
	/**
	 * 为用户分配角色
	 * @param roleid
	 * @param strId 逗号分隔的用户id
	 * @param catalogid
	 * @param sbuser
	 * @return
	 */
	public String JoinUser(String roleid,String strId, String catalogid,HttpSession sbuser) {
		// The guard returns a message rather than throwing.
		if (sbuser == null || sbuser.getAttribute("user") == null
				|| StringUtils.isEmpty(sbuser.getAttribute("user").toString()))
			return MipWebUi.mipweb_RoleAction_33;
		
		HashMap<String, String> param = new HashMap();
		param.put("roleid", roleid);
		param.put("catalogid", catalogid);
		Document objXmlDocument = DocumentHelper.createDocument();
		Element objXmlElementRoot = objXmlDocument.addElement("root");
		objXmlElementRoot.addElement("return").addText("false");
		objXmlElementRoot.addElement("msg").addText("");
		
		// Keys and values are the same id, so the table only removes duplicates; iterating
		// values() follows hash order, not the order in strId.
		Hashtable<String, String> hashUserId = new Hashtable<String, String>();
				
		String CatalogIdAndUserId = strId;
		// strId must not be null; an empty string skips parsing and falls through to the
		// empty-result message below.
		if (!CatalogIdAndUserId.equals("")) {
			String[] arrCatalogIdAndUserId = CatalogIdAndUserId.split(",");

			// Example: with "5,7,5,abc", where 5 and 7 are existing admin user ids, the table ends
			// up holding 5 and 7, so two links are made; abc is dropped because the existence
			// check is false.
			for (int i = 0; i < arrCatalogIdAndUserId.length; i++) {
				boolean isUserId = false;
				try {
					// Lookup exceptions are swallowed and treated as "not a user", so an id that
					// errors is skipped rather than aborting the batch.
					isUserId = mipAdminUserServiceImpl.isMipAdminUserIDExist(arrCatalogIdAndUserId[i]);
				} catch (IllegalArgumentException iax) {
				} catch (DaoException gax) {
				}
				if (isUserId) {
					try {
						hashUserId.put(arrCatalogIdAndUserId[i],
								arrCatalogIdAndUserId[i]);
					} catch (Exception exp) {

					}
				}
			}
		}
		
		// If no token passed validation, nothing is written and a message is returned instead of
		// "1".
		if (hashUserId.size() == 0) {
			return MipWebUi.mipweb_RoleAction_34;
		}
		
		// These hold the last names loaded and start empty, so a failure on the first user writes
		// empty names into its audit line.
		String username = "";
		String rolename = "";
		String userid = "";
		Iterator it = hashUserId.values().iterator();
		while (it.hasNext()) {
			userid = it.next().toString();
			try {

				// Each link records the role, the user, and catalogid as the branch id.
				MipUserRole userRole =new MipUserRole();
				userRole.setRoleid(roleid);				
				userRole.setUserid(userid);
				userRole.setBranchid(catalogid);
				
				// The link is created before the user and role are read back for the audit text,
				// so a failure after this call returns a message even though the link already
				// exists.
				permissionServiceImpl.createUserRole(userRole);
				// The user record is read only to put the user name into the audit line.
				MipAdminUser user = mipAdminUserServiceImpl.getMipAdminUserById(userid);
				username = user.getUsername();
				
				MipRole role = permissionServiceImpl.findRoleByID(roleid);
				if(role==null){
					throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_35);
				}
				rolename = role.getRolename();
				MipSysLogServiceImpl.WriteLog(1,
						1,
						MipWebUi.mipweb_RoleAction_36 + sbuser.getAttribute("username")
								+ MipWebUi.mipweb_RoleAction_37 + username
								+ MipWebUi.mipweb_RoleAction_38 + rolename + MipWebUi.mipweb_RoleAction_39,
								(String) sbuser.getAttribute("enterpriseid"));
			} catch (IllegalArgumentException iax) {
				MipSysLogServiceImpl.WriteLog(1,
						1,
						MipWebUi.mipweb_RoleAction_36 + sbuser.getAttribute("username")
								+ MipWebUi.mipweb_RoleAction_37 + username
								+ MipWebUi.mipweb_RoleAction_38 + rolename
								+ MipWebUi.mipweb_RoleAction_40,
								(String) sbuser.getAttribute("enterpriseid"));
				// The loop stops at the first failure and returns its message; links created for
				// ids processed earlier are kept.
				return iax.getMessage();
			} 
			catch (DaoException gax) {
				MipSysLogServiceImpl.WriteLog(1,
						1,
						MipWebUi.mipweb_RoleAction_36 + sbuser.getAttribute("username")
								+ MipWebUi.mipweb_RoleAction_37 + username
								+ MipWebUi.mipweb_RoleAction_38 + rolename
								+ MipWebUi.mipweb_RoleAction_41,
								(String) sbuser.getAttribute("enterpriseid"));
				return MipWebUi.mipweb_RoleAction_44;
			} 
			catch (RoleNotExistException uax) {
				MipSysLogServiceImpl.WriteLog(1,
						1,
						MipWebUi.mipweb_RoleAction_36 + sbuser.getAttribute("username")
								+ MipWebUi.mipweb_RoleAction_37 + username
								+ MipWebUi.mipweb_RoleAction_38 + rolename
								+ MipWebUi.mipweb_RoleAction_42,
								(String) sbuser.getAttribute("enterpriseid"));
				return MipWebUi.mipweb_RoleAction_45;
			} 
			catch (RolePermissionNotExistException uax) {
				MipSysLogServiceImpl.WriteLog(1,
						1,
						MipWebUi.mipweb_RoleAction_36 + sbuser.getAttribute("username")
								+ MipWebUi.mipweb_RoleAction_37 + username
								+ MipWebUi.mipweb_RoleAction_38 + rolename
								+ MipWebUi.mipweb_RoleAction_43,
								(String) sbuser.getAttribute("enterpriseid"));
				return MipWebUi.mipweb_RoleAction_46;
			} 
		}
		// "1" is returned only when every validated id was linked without a caught exception.
		return "1";
	}
	
	/**
	 * 获取角色或者用户列表（已分配）
	 * @param roleid
	 * @param pageid
	 * @param sbuser
	 * @return
	 */
	public Document GetRoleJoinUserList(String roleid,int pageid,HttpSession sbuser) {
		// This guard throws instead of returning a message, because the method's result is a
		// Document.
		if (sbuser == null || sbuser.getAttribute("user") == null
				|| StringUtils.isEmpty(sbuser.getAttribute("user").toString()))
			throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_47);
		// enterpriseid must be present in the session; it restricts the listed users to the
		// caller's enterprise.
		String enterpriseid=sbuser.getAttribute("enterpriseid").toString();
		HashMap<String, String> param = new HashMap();
		param.put("roleid", roleid);

		Document objXmlDocument = DocumentHelper.createDocument();
		Element objXmlElementRoot = objXmlDocument.addElement("root");

		Element objXmlElementUserList = objXmlElementRoot
				.addElement("userlist");
		try {
			// Pages are fixed at 15 users each, filtered by role and by the caller's enterprise.
			HqlPage userHqlpage = mipAdminUserServiceImpl.findMipAdminUserWhenroleIDInMipAdminUserRole(
					roleid,enterpriseid, pageid, 15);
			// Page totals are written before any user rows, so the pager renders even for an empty
			// result.
			Element objElementPageNumberList = objXmlElementRoot
					.addElement("pagenumlist")
					.addAttribute("totalpage",
							userHqlpage.getTotalPageCount() + "")
					.addAttribute("totalsize",
							userHqlpage.getTotalSize() + "")
					.addAttribute("currentpage",
							userHqlpage.getCurrentPageNo() + "");

			// Builds a window of up to seven page links around pageid, using a half-width of 3.
			// With 20 total pages, pageid 2 gives 1..7 because 2-3 is below 1. Pageid 19 gives
			// 16..20 because 19+3 exceeds 20, and pageid 10 gives 7..13. With only 5 total pages,
			// all of 1..5 are listed.
			int showPageCount = 7;
			int startPage = 1;
			int endPage = 1;
			if (userHqlpage.getTotalPageCount() <= showPageCount) {
				startPage = 1;
				endPage = userHqlpage.getTotalPageCount();
			} else if ((pageid - (showPageCount / 2)) < 1) {
				startPage = 1;
				endPage = showPageCount;
			} else if ((pageid + (showPageCount / 2)) > userHqlpage
					.getTotalPageCount()) {
				startPage = pageid - (showPageCount / 2);
				endPage = userHqlpage.getTotalPageCount();
			} else {
				startPage = pageid - (showPageCount / 2);
				endPage = pageid + (showPageCount / 2);
			}

			// The link equal to pageid is flagged iscurrentpage=true so the page can highlight it.
			for (int i = startPage; i <= endPage; i++) {
				if (pageid == i) {
					objElementPageNumberList.addElement("pagenum")
							.addAttribute("page", i + "").addAttribute(
									"iscurrentpage", "true");
				} else {
					objElementPageNumberList.addElement("pagenum")
							.addAttribute("page", i + "").addAttribute(
									"iscurrentpage", "false");
				}
			}
			// User rows are emitted only when the total size is positive.
			if (userHqlpage != null && userHqlpage.getTotalSize() > 0) {
				List listUser = (List) userHqlpage.getResult();
				for (int i = 0; i < listUser.size(); i++) {
					MipAdminUser user = (MipAdminUser) listUser.get(i);
					Element ele = objXmlElementUserList.addElement("user");
					ele.addAttribute("id", user.getId() + "");
					ele.addAttribute("manager", user.getManager());
					ele.addAttribute("username", user.getUsername());
					// Only the first user-role row for this user and role chooses the branch, so a
					// user linked under several branches shows a single catalogname.
					List list = permissionServiceImpl.findUserRoleByUserIDAndRoleID(user.getId(), roleid);
					if (list.size() > 0) {
						MipUserRole userRole = new MipUserRole();
						userRole = (MipUserRole) list.get(0);
						MipBranch cat = new MipBranch();
						cat = mipBranchServiceImpl
								.findMipBranchByID(userRole
										.getBranchid());
						// catalogname is left out when the branch lookup returns null.
						if (cat != null) {
							ele.addAttribute("catalogname", cat.getBranchname());
						}
					}
				}
			}
			logTracer("/sysadmin/admin_user.jsp", "User.GetUserList()",
					param, true, null);
			// Success and DAO failure return the same document; after a failure it holds whatever
			// was appended before the exception.
			return objXmlDocument;
		} catch (DaoException uax) {
			logTracer("/sysadmin/admin_user.jsp", "User.GetUserList()",
					param, false, uax);
		}
		return objXmlDocument;
	}
	
	/**
	 * 解除角色和用户的关系
	 * @param roleid
	 * @param userid
	 * @param sbuser
	 * @return
	 * @throws DaoException
	 */
	public String UnJoinUser(String roleid,String userid,HttpSession sbuser) throws DaoException {
		// The guard throws; DaoException is not caught in this method and reaches the caller
		// through the throws clause.
		if (sbuser == null || sbuser.getAttribute("user") == null
				|| StringUtils.isEmpty(sbuser.getAttribute("user").toString()))
			throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_49);
		
		HashMap<String, String> param = new HashMap();
		param.put("roleid", roleid);
		param.put("userid", userid);
		Document objXmlDocument = DocumentHelper.createDocument();
		Element objXmlElementRoot = objXmlDocument.addElement("root");
		objXmlElementRoot.addElement("return").addText("false");
		objXmlElementRoot.addElement("msg").addText("");
		String username = "";
		String rolename = "";
		try {
			// The link is removed first, and the role and user are read afterwards only to compose
			// the audit text; a missing role therefore returns a message after the unlink has
			// already taken effect.
			permissionServiceImpl.deleteUserRoleByUserIDAndRoleID(userid, roleid);
			MipRole role = permissionServiceImpl.findRoleByID(roleid);
			if(role==null){
				throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_50);
			}
			rolename = role.getRolename();
			MipAdminUser user = mipAdminUserServiceImpl.getMipAdminUserById(userid);
			username = user.getUsername();

			logTracer("/sysadmin/admin_role.jsp", "Role.UnJoinRole()", param,
					true, null);
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_51 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_52 + username
							+ MipWebUi.mipweb_RoleAction_53 + rolename
							+ MipWebUi.mipweb_RoleAction_54,
							(String) sbuser.getAttribute("enterpriseid"));
			// Success returns "1"; the role-exception branches below return the exception's own
			// message.
			return "1";

		} catch (IllegalArgumentException iax) {
			logTracer("/sysadmin/admin_role.jsp", "Role.UnJoinRole()", param,
					false, iax);
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_51 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_52 + username
							+ MipWebUi.mipweb_RoleAction_53 + rolename
							+ MipWebUi.mipweb_RoleAction_55,
							(String) sbuser.getAttribute("enterpriseid"));
			return iax.getMessage();
		} catch (RoleNotExistException uax) {
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_51 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_52 + username
							+ MipWebUi.mipweb_RoleAction_53 + rolename
							+ MipWebUi.mipweb_RoleAction_56,
							(String) sbuser.getAttribute("enterpriseid"));
			return uax.getMessage();
		} catch (RolePermissionNotExistException uax) {
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_51 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_52 + username
							+ MipWebUi.mipweb_RoleAction_53 + rolename
							+ MipWebUi.mipweb_RoleAction_57,
							(String) sbuser.getAttribute("enterpriseid"));
			return uax.getMessage();
		}
	}
	/**
	 * 批量解除角色和用户的关系
	 * @param roleid
	 * @param ids
	 * @param sbuser
	 * @return
	 * @throws DaoException
	 */
	public String UnJoinGroupUser(String roleid,String[] ids,HttpSession sbuser) throws DaoException {
		if (sbuser == null || sbuser.getAttribute("user") == null
				|| StringUtils.isEmpty(sbuser.getAttribute("user").toString()))
			throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_58);
		// A blank roleid and a null or empty id array are both rejected before any deletion.
		if(!StringUtils.isNotBlank(roleid) || ids == null || ids.length <= 0){
			throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_67);
		}
		// Each id goes through the same steps as UnJoinUser. The first failing id stops the loop
		// and returns its message; ids before it stay unlinked and ids after it are not processed.
		for(int i = 0; i < ids.length; i++){
			String userid = ids[i];
			
			HashMap<String, String> param = new HashMap();
			param.put("roleid", roleid);
			param.put("userid", userid);
			Document objXmlDocument = DocumentHelper.createDocument();
			Element objXmlElementRoot = objXmlDocument.addElement("root");
			objXmlElementRoot.addElement("return").addText("false");
			objXmlElementRoot.addElement("msg").addText("");
			String username = "";
			String rolename = "";
			try {
				permissionServiceImpl.deleteUserRoleByUserIDAndRoleID(userid, roleid);
				MipRole role = permissionServiceImpl.findRoleByID(roleid);
				if(role==null){
					throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_59);
				}
				rolename = role.getRolename();
				MipAdminUser user = mipAdminUserServiceImpl.getMipAdminUserById(userid);
				username = user.getUsername();

				logTracer("/sysadmin/admin_role.jsp", "Role.UnJoinRole()", param,
						true, null);
				MipSysLogServiceImpl.WriteLog(1,
						1,
						MipWebUi.mipweb_RoleAction_60 + sbuser.getAttribute("username")
								+ MipWebUi.mipweb_RoleAction_61 + username
								+ MipWebUi.mipweb_RoleAction_62 + rolename
								+ MipWebUi.mipweb_RoleAction_63,
								(String) sbuser.getAttribute("enterpriseid"));
			} catch (IllegalArgumentException iax) {
				logTracer("/sysadmin/admin_role.jsp", "Role.UnJoinRole()", param,
						false, iax);
				MipSysLogServiceImpl.WriteLog(1,
						1,
						MipWebUi.mipweb_RoleAction_60 + sbuser.getAttribute("username")
								+ MipWebUi.mipweb_RoleAction_61 + username
								+ MipWebUi.mipweb_RoleAction_62 + rolename
								+ MipWebUi.mipweb_RoleAction_64,
								(String) sbuser.getAttribute("enterpriseid"));
				return iax.getMessage();
			} catch (RoleNotExistException uax) {
				MipSysLogServiceImpl.WriteLog(1,
						1,
						MipWebUi.mipweb_RoleAction_60 + sbuser.getAttribute("username")
								+ MipWebUi.mipweb_RoleAction_61 + username
								+ MipWebUi.mipweb_RoleAction_62 + rolename
								+ MipWebUi.mipweb_RoleAction_65,
								(String) sbuser.getAttribute("enterpriseid"));
				return uax.getMessage();
			} catch (RolePermissionNotExistException uax) {
				MipSysLogServiceImpl.WriteLog(1,
						1,
						MipWebUi.mipweb_RoleAction_60 + sbuser.getAttribute("username")
								+ MipWebUi.mipweb_RoleAction_61 + username
								+ MipWebUi.mipweb_RoleAction_62 + rolename
								+ MipWebUi.mipweb_RoleAction_66,
								(String) sbuser.getAttribute("enterpriseid"));
				return uax.getMessage();
			}
		}
		// "1" means every id in the array was processed without a caught exception.
		return "1";
	}

	
	/**
	 * 为角色分配权限
	 * @param roleid
	 * @param permissionid
	 * @param sbuser
	 * @return
	 */
	public String JoinPermission(String roleid, String permissionid, HttpSession sbuser) {
		// The guard throws instead of returning a message.
		if (sbuser == null || sbuser.getAttribute("user") == null
				|| StringUtils.isEmpty(sbuser.getAttribute("user").toString()))
			throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_68);
		HashMap<String, String> param = new HashMap();
		param.put("roleid", roleid);
		param.put("permissionid", permissionid);

		Document objXmlDocument = DocumentHelper.createDocument();
		Element objXmlElementRoot = objXmlDocument.addElement("root");
		objXmlElementRoot.addElement("return").addText("false");
		objXmlElementRoot.addElement("msg").addText("");

		try {
			// The permission id is parsed as an integer and stored whole as the row's privacy
			// value, tied to roleid.
			MipRolePermission rolePermission =new MipRolePermission();
			rolePermission.setRoleid(roleid);
			// A non-numeric permissionid raises NumberFormatException, which is a subclass of
			// IllegalArgumentException, so it ends in the first catch with a fixed message.
			rolePermission.setPrivacy(Integer.parseInt(permissionid));

			permissionServiceImpl.createRolePermission(rolePermission);
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_69 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_70 + permissionid
							+ MipWebUi.mipweb_RoleAction_71,
							(String) sbuser.getAttribute("enterpriseid"));
			return "1";
		} catch (IllegalArgumentException iax) {
			logTracer("/sysadmin/admin_role.jsp", "Role.JoinRole()", param,
					false, iax);
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_69 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_70 + permissionid
							+ MipWebUi.mipweb_RoleAction_72,
							(String) sbuser.getAttribute("enterpriseid"));
			return MipWebUi.mipweb_RoleAction_73;
		} catch (DaoException gax) {
			logTracer("/sysadmin/admin_role.jsp", "Admin.JoinRole()", param,
					false, gax);
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_69 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_70 + permissionid
							+ MipWebUi.mipweb_RoleAction_74,
							(String) sbuser.getAttribute("enterpriseid"));
			return MipWebUi.mipweb_RoleAction_75;
		} catch (RoleNotExistException uax) {
			Node userNode = objXmlDocument.selectSingleNode("/root/msg");
			userNode.setText(uax.getMessage());

			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_69 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_70 + permissionid
							+ MipWebUi.mipweb_RoleAction_76,
							(String) sbuser.getAttribute("enterpriseid"));
			// Both role exceptions return the same message constant; their audit lines differ only
			// by suffix.
			return MipWebUi.mipweb_RoleAction_77;
		} 
		catch (RolePermissionNotExistException uax) {
			Node userNode = objXmlDocument.selectSingleNode("/root/msg");
			userNode.setText(uax.getMessage());

			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_69 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_70 + permissionid
							+ MipWebUi.mipweb_RoleAction_78,
							(String) sbuser.getAttribute("enterpriseid"));
			return MipWebUi.mipweb_RoleAction_77;
		} 
	}
	
	/**
	 * 解除角色和权限的关系
	 * @param roleid
	 * @param permissionid
	 * @param sbuser
	 * @return
	 */
	public String UnJoinPermission(String roleid, String permissionid,	HttpSession sbuser) {
		// The guard throws instead of returning a message.
		if (sbuser == null || sbuser.getAttribute("user") == null
				|| StringUtils.isEmpty(sbuser.getAttribute("user").toString()))

			throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_79);
		HashMap<String, String> param = new HashMap();
		param.put("roleid", roleid);
		param.put("permissionid", permissionid);

		Document objXmlDocument = DocumentHelper.createDocument();
		Element objXmlElementRoot = objXmlDocument.addElement("root");
		objXmlElementRoot.addElement("return").addText("false");
		objXmlElementRoot.addElement("msg").addText("");
		String rolename = "";

		try {
			// The role is resolved before the delete, so a missing role stops the call without
			// touching any permission row.
			MipRole role = permissionServiceImpl.findRoleByID(roleid);
			if(role==null){
				throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_80);
			}
			rolename = role.getRolename();
			// permissionid must parse as an int; a bad value is caught as
			// IllegalArgumentException, and because the parse runs before the delete, nothing is
			// removed.
			permissionServiceImpl.deleteRolePermissionByRoleIDAndPrivacy(roleid, Integer.parseInt(permissionid));
			logTracer("/sysadmin/admin_role.jsp", "Role.UnJoinRole()", param,
					true, null);
			objXmlDocument.selectSingleNode("/root/return").setText("true");
			objXmlDocument.selectSingleNode("/root/msg").setText(MipWebUi.mipweb_RoleAction_81);
			
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_82 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_83 + rolename
							+ MipWebUi.mipweb_RoleAction_84,
							(String) sbuser.getAttribute("enterpriseid"));
			// Success is reported only after the delete and the trace entry have both completed.
			return "1";

		} catch (IllegalArgumentException iax) {
			logTracer("/sysadmin/admin_role.jsp", "Role.UnJoinRole()", param,
					false, iax);
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_82 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_83 + rolename
							+ MipWebUi.mipweb_RoleAction_85,
							(String) sbuser.getAttribute("enterpriseid"));
			return MipWebUi.mipweb_RoleAction_86;
		} catch (DaoException gax) {
			logTracer("/sysadmin/admin_role.jsp", "Admin.UnJoinRole()", param,
					false, gax);
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_82 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_83 + rolename
							+ MipWebUi.mipweb_RoleAction_87,
							(String) sbuser.getAttribute("enterpriseid"));
			return MipWebUi.mipweb_RoleAction_88;
		}
	}
	
	/**
	 * 获取角色已分配的权限列表
	 * @param roleid
	 * @param sbuser
	 * @return
	 */
	public Document GetRoleJoinPermissionList(String roleid, HttpSession sbuser) {
		// The guard throws because the method returns a Document.
		if (sbuser == null || sbuser.getAttribute("user") == null
				|| StringUtils.isEmpty(sbuser.getAttribute("user").toString()))
			throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_89);
		// Categories come from the plugin list in InitPermission rather than from the database, so
		// every known permission is always listed and only the enabled flag depends on the role.
		ArrayList<MipCategory> pluginlist = InitPermission.MipPlugiRoleCategoryList;
		Document objXmlDocument = DocumentHelper.createDocument();
		Element objXmlElementRoot = objXmlDocument.addElement("root");
		for (int i = 0; i < pluginlist.size(); i++) {
			MipCategory cat = pluginlist.get(i);
			// The mipmdp category is skipped entirely unless ServerConfig.hasMdp is set.
			if (cat.getId().equals("mipmdp")) {
				if (!ServerConfig.hasMdp) {
					continue;
				}
			}
			// Each category becomes a category element holding one permission child per defined
			// permission.
			Element objXmlElementCategory = objXmlElementRoot.addElement("category");
			objXmlElementCategory.addAttribute("id", cat.getId());
			objXmlElementCategory.addAttribute("categoryname", cat.getCategoryname());
			objXmlElementCategory.addAttribute("comment", cat.getComment());
			MipRolePermission rolePermission = null ;

			// A DAO failure is treated like a missing row: rolePermission stays null, so every
			// permission in the category shows as disabled.
			try{
				rolePermission = permissionServiceImpl.findRolePermissionByRoleIDAndCategoryID(roleid, cat.getId());
			}catch(DaoException e){
				
			}			

			// Null slots in the permission array are skipped.
			MipPermission[] arrPermission = cat.getPermissions();
			for (int j = 0; j < arrPermission.length; j++) {
				MipPermission permission = arrPermission[j];
				if (permission != null) {
					Element objXmlElementCategoryPermission = objXmlElementCategory.addElement("permission");
					logger.debug(cat.getId() + "," + permission.getId());					
					// The id attribute joins the category id and the permission id with a comma.
					objXmlElementCategoryPermission.addAttribute("id", cat.getId() + "," + permission.getId());
					objXmlElementCategoryPermission.addAttribute("permissionname", permission.getPermissionname());
					// privacy exposes the permission's bit value as text.
					objXmlElementCategoryPermission.addAttribute("privacy", permission.getPrivacybit() + "");
					if (rolePermission != null) {
						// enabled is true when PermissionHelper.getPermissionBit reports this
						// permission's privacy bit as set in the role's stored privacy value for
						// the category.
						if (PermissionHelper.getPermissionBit(rolePermission.getPrivacy(), permission.getPrivacybit())) {
							objXmlElementCategoryPermission.addAttribute("enabled", "true");
						} else {
							objXmlElementCategoryPermission.addAttribute("enabled", "false");
						}
					} else {
						objXmlElementCategoryPermission.addAttribute("enabled", "false");
					}
				}			
			}			
		}
		System.out.println(objXmlDocument.asXML());
		return objXmlDocument;
	}

	/**
	 * 为角色分配权限
	 * @param roleid
	 * @param permissions
	 * @param sbuser
	 * @return
	 */
	public String UpdateRolePermission(String roleid,String permissions, HttpSession sbuser) {
	
		// The guard throws instead of returning a message.
		if (sbuser == null || sbuser.getAttribute("user") == null
				|| StringUtils.isEmpty(sbuser.getAttribute("user").toString())){
			throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_90);
		}
		Document objXmlDocument = DocumentHelper.createDocument();
		Element objXmlElementRoot = objXmlDocument.addElement("root");
		objXmlElementRoot.addElement("return").addText("false");
		objXmlElementRoot.addElement("msg").addText("");

//		解析权限，格式为 分类id,权限位;分类id,权限位
		if(permissions.endsWith(";")){
			permissions = permissions.substring(0,permissions.length()-1);
		}
		String [] pid = permissions.split(";");
		String rolename = "";
		try {
			// All of the role's permission rows are deleted before the new set is written, so the
			// call replaces the role's grants rather than adding to them; a failure later in the
			// try leaves only the rows written so far.
			permissionServiceImpl.deleteAllRolePermissionByRoleID(roleid);
			MipRole role = permissionServiceImpl.findRoleByID(roleid);
			if(role==null){
				throw new IllegalArgumentException(MipWebUi.mipweb_RoleAction_91);
			}
			rolename = role.getRolename();
//			将权限赋予此角色
			for (int i = 0; i < pid.length; i++) {
				
				String[] tmpArray = pid[i].split(",");
				// Entries without a comma are skipped silently.
				if (tmpArray.length < 2) {
					continue;
				}
				// Because every row was deleted above, any row found here was created by an
				// earlier pair in this same call. For "cat1,2;cat1,8", the first pair creates the
				// cat1 row and the second sets its other bit, so one row carries both.
				MipRolePermission rolePermission = permissionServiceImpl.findRolePermissionByRoleIDAndCategoryID(roleid, tmpArray[0]);
				if (rolePermission != null) {
					// A non-numeric bit raises NumberFormatException, which the outer catch
					// handles as IllegalArgumentException.
					rolePermission.setPrivacy(PermissionHelper.setPermissionBit(rolePermission.getPrivacy(), Integer.parseInt(tmpArray[1]), true));
					try {
						// Role exceptions from this update are swallowed so the remaining pairs
						// are still applied.
						permissionServiceImpl.updateRolePermission(rolePermission);
					} catch (RoleNotExistException ex) {
					} catch (RolePermissionNotExistException ex) {
					}
				} else {
					rolePermission = new MipRolePermission();
					// A new row starts from 0 with only this bit set, tied to the role and the
					// category id.
					rolePermission.setPrivacy(PermissionHelper.setPermissionBit(0,Integer.parseInt(tmpArray[1]), true));
					rolePermission.setRoleid(roleid);
					rolePermission.setCategoryid(tmpArray[0]);
					permissionServiceImpl.createRolePermission(rolePermission);
				}				
			}
//			查找所有拥有此角色的用户角色记录
			List userRoleList = permissionServiceImpl.findUserRoleByRoleID(roleid);
//			遍历这些用户角色记录
			for(int i = 0; i < userRoleList.size(); i++){
				MipUserRole userRole = (MipUserRole)userRoleList.get(i);
				
				String currentUserId = userRole.getUserid(); 
//				找到此用户的所有角色权限表,处理此用户角色表中包含的权限,并更新用户权限表
				List currentUserRoleList = permissionServiceImpl.findUserRoleByUserID(currentUserId);
//				遍历找到此用户中的所有角色
				for(int j=0; j < currentUserRoleList.size(); j++){
					
					MipUserRole currentUserRole = (MipUserRole)currentUserRoleList.get(j);
					String currnetRoleId = currentUserRole.getRoleid();
					// A role with no permission rows contributes nothing, and any existing privacy
					// row for that user is left as it is.
					List rolePermissionList = permissionServiceImpl.findRolePermissionByRoleID(currnetRoleId);
					
//					如果角色有业务范畴的权限，则合并到用户的业务范畴权限中
					if (rolePermissionList != null && rolePermissionList.size() > 0) {
						MipRolePermission mipRolePermission = null;
						MipUserPrivacy mipUserPrivacy = null;
						Iterator rolePermissionIter = rolePermissionList.iterator();
						while (rolePermissionIter.hasNext()) {
							mipRolePermission = (MipRolePermission) rolePermissionIter.next();
							// The user privacy row is keyed by user, branch and category: an
							// existing row is combined with the role's value through
							// PermissionHelper.mergePermission, otherwise a new row copies the
							// role's value.
							mipUserPrivacy = permissionServiceImpl.findUserPrivacyByUserIDAndBranchIDAndCategoryID(
									currentUserRole.getUserid(), currentUserRole.getBranchid(),
									mipRolePermission.getCategoryid());
							if (mipUserPrivacy != null) {
								int privacy = PermissionHelper.mergePermission(mipUserPrivacy.getPrivacy(),
										new Integer(mipRolePermission.getPrivacy()));
								mipUserPrivacy.setPrivacy(privacy);
								permissionServiceImpl.updateUserPrivacy(mipUserPrivacy);
							} else {
								mipUserPrivacy =new MipUserPrivacy();
								mipUserPrivacy.setBranchid(currentUserRole.getBranchid());
								mipUserPrivacy.setCategoryid(mipRolePermission.getCategoryid());
								mipUserPrivacy.setPrivacy(new Integer(mipRolePermission.getPrivacy()));
								mipUserPrivacy.setUserid(currentUserRole.getUserid());
								permissionServiceImpl.createUserPrivacy(mipUserPrivacy);
							}
						}
					}
				}
			}
			// The success audit line is written only after every user's privacy rows have been
			// processed.
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_92 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_93 + rolename + MipWebUi.mipweb_RoleAction_94,
							(String) sbuser.getAttribute("enterpriseid"));
			return "1";
		} catch (IllegalArgumentException iax) {
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_92 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_93+ rolename 
							+ MipWebUi.mipweb_RoleAction_95,
							(String) sbuser.getAttribute("enterpriseid"));
			// Each failure type returns its own message; only RolePermissionNotExistException
			// returns the exception's text.
			return MipWebUi.mipweb_RoleAction_99;
		} catch (DaoException gax) {
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_92 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_93+ rolename 
							+ MipWebUi.mipweb_RoleAction_96,
							(String) sbuser.getAttribute("enterpriseid"));
			return MipWebUi.mipweb_RoleAction_100;
		} catch (RoleNotExistException rolex) {
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_92 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_93+ rolename 
							+ MipWebUi.mipweb_RoleAction_97,
							(String) sbuser.getAttribute("enterpriseid"));
			return MipWebUi.mipweb_RoleAction_101;
		} catch (RolePermissionNotExistException rolex) {
			MipSysLogServiceImpl.WriteLog(1,
					1,
					MipWebUi.mipweb_RoleAction_92 + sbuser.getAttribute("username")
							+ MipWebUi.mipweb_RoleAction_93+ rolename 
							+ MipWebUi.mipweb_RoleAction_98,
							(String) sbuser.getAttribute("enterpriseid"));
			return rolex.getMessage();
		}
	}

}
