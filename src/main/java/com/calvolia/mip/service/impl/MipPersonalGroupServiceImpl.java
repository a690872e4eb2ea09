/*
 * Handles a user's personal groups and the contacts filed under them. Deleting a group is refused
 * while it still holds contacts of that user. getGroupUsers builds a dom4j tree for a picker. The
 * root holds one TreeNode per group, and each group holds one TreeNode per contact that has a
 * mobile number. Contacts looked up with an empty group id are then added straight under the root.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipPersonalGroup;
import com.calvolia.mip.dataaccess.vo.MipPersonalUser;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipPersonalGroupServiceImpl extends BaseService {

	public List<MipPersonalGroup> getAllGroupList(String userid)
			throws DaoException {
		return mipPersonalGroupManager.getAllGroupList(userid);
	}

	public HqlPage getAllGroupListBypageid(String userid, int pageid)
			throws DaoException {
		return mipPersonalGroupManager.getAllGroupListBypageid(userid, pageid);
	}

	public void createGroup(MipPersonalGroup pgroup) throws DaoException {
		mipPersonalGroupManager.create(pgroup);
	}

	public MipPersonalGroup findGroupById(String groupid) {
		return mipPersonalGroupManager.getByPk(groupid);
	}

	public void modGroup(MipPersonalGroup mpg) throws DaoException {
		mipPersonalGroupManager.merge(mpg);
	}

	public void deleteGroupById(MipPersonalGroup pgroup, String userid)
			throws DaoException {
		// This check must come first, because the next call reads pgroup.getId().
		if (pgroup == null) {
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipPersonalGroupServiceImpl_1"));
		}
		// These are the contacts this user has in the group; any of them blocks the delete.
		List list = mipPersonalUserManager.findUserListByGroupidandUserid(pgroup
				.getId(), userid);
		if (list != null && !list.isEmpty()) {
			throw new IllegalArgumentException(
					MipUi.get("miplib_MipPersonalGroupServiceImpl_2"));
		}
		mipPersonalGroupManager.delete(pgroup);
	}

	public MipPersonalGroup findGroupByName(String groupname, String userid)
			throws DaoException {
		return mipPersonalGroupManager.findGroupByName(groupname, userid);
	}

	public HqlPage getOtherGroup(String groupid, String uid,
			int pageid) {
		// Only uid filters this query, which runs through the user manager's pagedQuery at 10
		// groups per page.
		return mipPersonalUserManager.pagedQuery(
				"from MipPersonalGroup where userid = ?",
				new Object[] { uid },
				new Type[] { Hibernate.STRING }, pageid, 10);
	}

	/**
	 * 返回个人归属列表
	 */
	public Document getGroupUsers(String userid) throws DaoException {
		Document document = DocumentHelper.createDocument();

		Element rootElem = document.addElement("root");

		// The root's name attribute is a localized label.
		rootElem.addAttribute("name", MipUi.get("miplib_MipPersonalGroupServiceImpl_3"));
		List<MipPersonalGroup> group = this.getAllGroupList(userid);
		for (MipPersonalGroup g : group) {
			// Groups that are null or have a blank id are skipped, so every group node has a
			// usable value.
			if (g != null && StringUtils.isNotBlank(g.getId())) {
				Element groupElem = (Element) rootElem.addElement("TreeNode");
				// The value attribute carries the group id, and "" turns it into a string.
				groupElem.addAttribute("value", g.getId() + "");
				groupElem.addAttribute("text", MipUi.get("miplib_MipPersonalGroupServiceImpl_4") + g.getGroupname());
				groupElem.addAttribute("checkbox", "true");
				groupElem.addAttribute("checked", "false");
				List<MipPersonalUser> list = this.mipPersonalUserManager
						.findUserListByGroupidandUserid(g.getId(), userid);
				for (MipPersonalUser user : list) {
					// Contacts with a blank mobile are left out of the tree, because each contact
					// node's mobile attribute is the number to send to.
					if (user != null
							&& StringUtils.isNotBlank(user.getMobile())) {

						Element userElem = (Element) groupElem
								.addElement("TreeNode");
						userElem.addAttribute("value", user.getId() + "");
						userElem.addAttribute("text", MipUi.get("miplib_MipPersonalGroupServiceImpl_5") + user.getTruename());
						userElem.addAttribute("checkbox", "true");
						userElem.addAttribute("checked", "false");
						userElem.addAttribute("mobile", user.getMobile());
						userElem.addAttribute("userid", user.getId());
						userElem.addAttribute("enable", "true");

					}
				}
			}

		}
		// With an empty group id, this lookup returns the contacts placed after all the groups,
		// directly under the root.
		List<MipPersonalUser> rootlist = this.mipPersonalUserManager
				.findUserListByGroupidandUserid("", userid);

		if (rootlist == null || rootlist.isEmpty()) {

			// An empty or null result still returns the document, which already holds the group
			// nodes.
			return document;
		}

		for (MipPersonalUser user : rootlist) {
			if (user != null && StringUtils.isNotBlank(user.getMobile())) {
				Element userElem = (Element) rootElem.addElement("TreeNode");
				userElem.addAttribute("value", user.getId() + "");
				userElem.addAttribute("text", MipUi.get("miplib_MipPersonalGroupServiceImpl_6") + user.getTruename());
				userElem.addAttribute("checkbox", "true");
				userElem.addAttribute("checked", "false");
				userElem.addAttribute("mobile", user.getMobile());
				userElem.addAttribute("userid", user.getId());
				userElem.addAttribute("enable", "true");
			}

		}
		return document;
	}

	public MipPersonalGroup getGroupByUidGroupname(String userid,
			String groupname) throws DaoException {
		// Code point 12288 (U+3000, the full-width ideographic space) becomes an ASCII space so
		// that trim removes it, since trim only strips chars up to U+0020. A name padded with
		// full-width spaces then matches the stored name.
		groupname = groupname.replace((char) 12288, ' ').trim();
		return mipPersonalGroupManager.findGroupByName(groupname, userid);
	}

}
