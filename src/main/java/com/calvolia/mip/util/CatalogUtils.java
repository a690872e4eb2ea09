/*
 * Keeps a group-and-user tree as XML in the static catalogXml. initCatalog builds the tree from
 * the group and group-user services, and the other mutators patch it. Each patch reparses
 * catalogXml, finds TreeNode elements by XPath on their value or userid attribute, edits them, and
 * writes the whole document back into catalogXml. The patches therefore expect initCatalog to have
 * filled the string first. Group nodes and user nodes are both TreeNode elements. Only user nodes
 * carry mobile, userid and enable, and user nodes follow nested group nodes inside their parent.
 */
package com.calvolia.mip.util;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipGroup;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipGroupServiceImpl;
import com.calvolia.mip.service.impl.MipGroupUserServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.ui.MipUi;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 用于初始化目录，并在目录改动时重新生成树状目录结构。
 */
public class CatalogUtils {

	private static Logger log = Logger.getLogger(CatalogUtils.class);

	/**
	 * Empty until initCatalog runs; delUser and delBranch do nothing while it is empty.
	 */
	public static String catalogXml = "";

	/**
	 * All four services are looked up in ServerConfig.beanFacotry during class initialization, so
	 * that factory must exist before CatalogUtils is first touched.
	 */
	static MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry
			.getBean("mipBranchServiceImpl");
	static MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
			.getBean("mipSysuserServiceImpl");
	static MipGroupServiceImpl mipGroupServiceImpl = (MipGroupServiceImpl) ServerConfig.beanFacotry
			.getBean("mipGroupServiceImpl");
	static MipGroupUserServiceImpl mipGroupUserServiceImpl = (MipGroupUserServiceImpl) ServerConfig.beanFacotry
			.getBean("mipGroupUserServiceImpl");

	public static void initCatalog() {

		log.debug(MipUi.get("miplib_CatalogUtils_1"));
		Document document = DocumentHelper.createDocument();

		Element rootElem = document.addElement("root");

		try {
			List<MipGroup> list = mipGroupServiceImpl.getRootGroups();
			for (MipGroup branch : list) {
				// Each root group's id is passed as the enterprise id together with an empty group
				// id. The root group itself gets no TreeNode, only the groups that getAllGroup
				// returns for it.
				getCatalogForXml("", branch.getId(), rootElem);
			}
		} catch (DaoException e) {
			// The elements added before the failure are still serialized below, so catalogXml can
			// hold a partial tree.
			log.warn(MipUi.get("miplib_CatalogUtils_2"), e);
		}

		// Only the root element is serialized here, while the later patches write back
		// document.asXML().
		catalogXml = rootElem.asXML();
		log.debug(catalogXml);
		log.debug(MipUi.get("miplib_CatalogUtils_3"));
	}

	/**
	 * Appends one TreeNode per child group under listElem. It recurses into a child that has
	 * subgroups before adding that child's users, and returns the same listElem it was given.
	 * enterpriseid stays fixed through the whole recursion.
	 */
	public static Element getCatalogForXml(String groupid,
			String enterpriseid, Element listElem) throws DaoException {
		List<MipGroup> listChildCatalog = null;

		listChildCatalog = mipGroupServiceImpl.getAllGroup(groupid,
				enterpriseid);
		if (listChildCatalog == null || listChildCatalog.isEmpty())
			return listElem;
		for (int i = 0; i < listChildCatalog.size(); i++) {
			Element nodeElem = listElem.addElement("TreeNode");
			MipGroup branch = listChildCatalog.get(i);
			nodeElem.addAttribute("value", branch.getId() + "");
			nodeElem.addAttribute(
					"text",
					MipUi.get("miplib_CatalogUtils_4") + branch.getGroupname());
			nodeElem.addAttribute("checkbox", "true");
			nodeElem.addAttribute("checked", "false");

			// 查询有无子目录，有则递归显示
			List listCat = mipGroupServiceImpl.getAllGroup(branch.getId(),
					enterpriseid);
			if (listCat != null && listCat.size() > 0) {
				// The recursive call queries getAllGroup again for the same group id.
				getCatalogForXml(branch.getId(), enterpriseid, nodeElem);
			}

			// 目录下所有用户
			List listUser = mipGroupUserServiceImpl.findUserListByGroupId(branch
					.getId());
			if (listUser != null && listUser.size() > 0) {
				for (int j = 0; j < listUser.size(); j++) {
					MipSysuser user = (MipSysuser) listUser.get(j);
					log.debug(MipUi.get("miplib_CatalogUtils_5")
							+ user.getTruename());
					// A user whose id equals this constant string gets no node.
					if (!user.getId().equals(
							"00000000000000000000000000000000")) {
						Element userElem = nodeElem.addElement("TreeNode");
						userElem.addAttribute("value", user.getId() + "");
						userElem.addAttribute(
								"text",
								MipUi.get("miplib_CatalogUtils_6")
										+ (ServerConfig.UseTruename ? user
												.getTruename() : user
												.getUsername()));
						userElem.addAttribute("checkbox", "true");
						userElem.addAttribute("checked", "false");
						userElem.addAttribute("mobile", user.getMobile());
						userElem.addAttribute("userid", user.getId());
						userElem.addAttribute("enable", user.isEnable() + "");
					}

				}
			}
		}
		return listElem;
	}

	/**
	 * Removes every element whose enable attribute is false from catalogXml for good, so a later
	 * enableUser cannot find those nodes again.
	 */
	public static void getCatalogEnable() {
		try {
			Document document = DocumentHelper.parseText(catalogXml);

			List<Element> list =  document.selectNodes("//*[@enable='false']");
			for(int i = 0 ; i <list.size();i++){
				Element userElem =  list.get(i);
				userElem.getParent().remove(userElem);
			}
			catalogXml = document.asXML();
			
		} catch (DocumentException e) {
			e.printStackTrace();
		}

	}
	
	
	public static void createUser(MipSysuser mipSysuser) {
		try {
			Document document = DocumentHelper.parseText(catalogXml);

			// The group ids come back as list items, and each item is concatenated into the XPath
			// below. A match therefore depends on the item's string form being the group id.
			List list = mipGroupUserServiceImpl.findGroupListByUserid(mipSysuser.getId());
			if (list == null || list.isEmpty())
				return;
			for (int i = 0; i < list.size(); i++) {
				Element branchElem = (Element) document
						.selectSingleNode("//*[@value='" + list.get(i) + "']");
				// A user in several groups gets one node under each group, which is why the other
				// user methods search by userid and act on every match.
				Element userElem = branchElem.addElement("TreeNode");
				userElem.addAttribute("value", mipSysuser.getId() + "");
				userElem.addAttribute("text", MipUi.get("miplib_CatalogUtils_7")
						+ (ServerConfig.UseTruename ? mipSysuser.getTruename()
								: mipSysuser.getUsername()));
				userElem.addAttribute("checkbox", "true");
				userElem.addAttribute("checked", "false");
				userElem.addAttribute("mobile", mipSysuser.getMobile());
				userElem.addAttribute("userid", mipSysuser.getId());
				userElem.addAttribute("enable", mipSysuser.isEnable() + "");
				// Re-serialized on every iteration; the string after the last iteration holds all
				// added nodes.
				catalogXml = document.asXML();
			}

		} catch (DocumentException e) {
			log.warn("", e);
		}catch(DaoException e){
			e.printStackTrace();
		}

	}

	public static void updateUser(MipSysuser mipSysuser) {
		try {
			Document document = DocumentHelper.parseText(catalogXml);

			List<Element> list = document.selectNodes("//*[@userid='"
					+ mipSysuser.getId() + "']");

			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					Element userElem = list.get(i);
					// Only text, mobile and enable are rewritten; value and userid keep the id.
					userElem.attribute("text").setValue(
							MipUi.get("miplib_CatalogUtils_8")
									+ (ServerConfig.UseTruename ? mipSysuser
											.getTruename() : mipSysuser
											.getUsername()));
					userElem.attribute("mobile").setValue(mipSysuser.getMobile());
					userElem.attribute("enable").setValue(
							mipSysuser.isEnable() + "");
				}
			}
			// Written back even when no node matched.
			catalogXml = document.asXML();

		} catch (DocumentException e) {
			log.warn("", e);
		}
	}

	public static void createBranch(MipGroup branch) {
		try {
			Document document = DocumentHelper.parseText(catalogXml);
			log.debug(MipUi.get("miplib_CatalogUtils_9") + catalogXml);
			Element branchElem = (Element) document
					.selectSingleNode("//*[@value='" + branch.getParentid()
							+ "']");
			// A null here means no node has the parent's id, for example a root group, which
			// initCatalog leaves out. The new group is then placed at the top level.
			if (branchElem != null) {
				Element childbranchElem = branchElem
						.addElement("TreeNode");
				log.debug(MipUi.get("miplib_CatalogUtils_10") + branch.getGroupname());
				childbranchElem.addAttribute("value", branch.getId() + "");
				childbranchElem.addAttribute("text",
						MipUi.get("miplib_CatalogUtils_11") + branch.getGroupname());
				childbranchElem.addAttribute("checkbox", "true");
				childbranchElem.addAttribute("checked", "false");
				catalogXml = document.asXML();
			} else {
				Element childbranchElem = document.getRootElement()
						.addElement("TreeNode");
				log.debug(MipUi.get("miplib_CatalogUtils_12") + branch.getGroupname());
				childbranchElem.addAttribute("value", branch.getId() + "");
				childbranchElem.addAttribute("text",
						MipUi.get("miplib_CatalogUtils_13") + branch.getGroupname());
				childbranchElem.addAttribute("checkbox", "true");
				childbranchElem.addAttribute("checked", "false");
				catalogXml = document.asXML();
			}

		} catch (DocumentException e) {
			log.warn("", e);
		}
	}

	public static void updateBranch(MipGroup branch) {
		try {
			Document document = DocumentHelper.parseText(catalogXml);
			Element branchElem = (Element) document
					.selectSingleNode("//*[@value='" + branch.getId() + "']");
			System.out.println(branchElem.asXML());
			// Only the label changes; the node's position and children stay as they are.
			branchElem.attribute("text").setValue(
					MipUi.get("miplib_CatalogUtils_14") + branch.getGroupname());
			catalogXml = document.asXML();

		} catch (DocumentException e) {
			log.warn("", e);

		}
	}

	public static void delUser(MipSysuser mipSysuser) {
		if (StringUtils.isNotEmpty(catalogXml)) {
			try {
				Document document = DocumentHelper.parseText(catalogXml);

				List<Element> list = document.selectNodes("//*[@userid='"
						+ mipSysuser.getId() + "']");

				if (list != null && !list.isEmpty()) {
					for (int i = 0; i < list.size(); i++) {
						Element userElem = list.get(i);
						Element branchElem = userElem.getParent();
						// Each match is detached from its own parent, so every group copy of the
						// user is removed.
						branchElem.remove(userElem);
					}
				}
				
				catalogXml = document.asXML();

			} catch (DocumentException e) {
				log.warn("", e);
			}
		}

	}

	public static void delBranch(MipGroup branch) {
		if (StringUtils.isNotEmpty(catalogXml)) {
			try {
				Document document = DocumentHelper.parseText(catalogXml);
				Element branchElem = (Element) document
						.selectSingleNode("//*[@value='" + branch.getId()
								+ "']");
				Element parentElem = (Element) document
						.selectSingleNode("//*[@value='" + branch.getParentid()
								+ "']");
				if (parentElem != null) {
					// Removing the group node also drops its whole subtree, including nested
					// groups and their user nodes. When the parent id has no node, as with a group
					// created at top level, the group is removed from the root element instead.
					parentElem.remove(branchElem);
				} else {
					document.getRootElement().remove(branchElem);
				}
				catalogXml = document.asXML();

			} catch (DocumentException e) {
				log.warn("", e);
			}
		}
	}

	public static void enableUser(MipSysuser mipSysuser) {
		try {
			Document document = DocumentHelper.parseText(catalogXml);

			List<Element> list = document.selectNodes("//*[@userid='"
					+ mipSysuser.getId() + "']");

			// Every node of the user, one per group, gets the same flag.
			for (Element userElem : list) {
				userElem.attribute("enable").setValue("true");
			}
			
			catalogXml = document.asXML();

		} catch (DocumentException e) {
			log.warn("", e);
		}
	}

	public static void disableUser(MipSysuser mipSysuser) {
		try {
			Document document = DocumentHelper.parseText(catalogXml);

			List<Element> list = document.selectNodes("//*[@userid='"
					+ mipSysuser.getId() + "']");

			for (Element userElem : list) {
				userElem.attribute("enable").setValue("false");
			}
			
			catalogXml = document.asXML();

		} catch (DocumentException e) {
			log.warn("", e);
		}
	}

	public static void changeCatalog(String userid, String tocatagoryid,
			String fromcatagory) {
		try {
			Document document = DocumentHelper.parseText(catalogXml);
			Element frombranchElem = (Element) document
					.selectSingleNode("//*[@value='" + fromcatagory + "']");
			Element userElem = (Element) frombranchElem
					.selectSingleNode("*[@userid='" + userid + "']");
			Element branchElem = (Element) document
					.selectSingleNode("//*[@value='" + tocatagoryid + "']");
			frombranchElem.remove(userElem);
			// The detached node keeps all its attributes and is appended last among the target's
			// children.
			branchElem.add(userElem);
			catalogXml = document.asXML();
		} catch (DocumentException e) {
			log.warn("", e);
		}
	}

	/**
	 * Delegates to the user service without touching the tree.
	 */
	public static long getTotalOfActiveUser() throws DaoException {

		return mipSysuserServiceImpl.getTotalOfActiveUser();

	}
	
	
	public static long getTotalOfClientUser() throws DaoException {

		return	mipSysuserServiceImpl.getTotalOfClientUser();
	}

}
