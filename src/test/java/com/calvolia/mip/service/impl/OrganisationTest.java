/*
 * Checks the organisation services through beans looked up in the web application that start()
 * runs once for the class: enterprise and branch trees, enterprise groups with their members and
 * the CatalogUtils XML tree built from them, an owner's personal contact groups, and a user's
 * custom catalogs. Each test makes fresh codes or owner keys with unique() and builds its objects
 * through a small helper that calls the service's create method. It then checks the refusals
 * (duplicates, deleting a node that still has children or users) and the deletes that take
 * dependent data with them. The helpers' callers read ids and orders back from the objects after
 * creating them, so the create calls fill these in.
 */
package com.calvolia.mip.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.calvolia.mip.start.WebappStart.bean;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipCustomCatalog;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.dataaccess.vo.MipGroup;
import com.calvolia.mip.dataaccess.vo.MipPersonalGroup;
import com.calvolia.mip.dataaccess.vo.MipPersonalUser;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.exception.BranchHasChildBranchException;
import com.calvolia.mip.service.exception.GroupHasUserException;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.util.CatalogUtils;

/** Branches/enterprises, groups, personal contacts, custom catalogs and the CatalogUtils tree, from the running context. */
public class OrganisationTest {

	/**
	 * Id of the user the group test adds to a group and then looks for in the catalog tree by its
	 * userid attribute; the running context must already know a user under this value.
	 */
	static final String DEMO_USER = "00000000000000000000000000000u01";

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	/**
	 * Appends System.nanoTime() in base 36 to the prefix, so a value differs between runs, and
	 * between calls as long as the clock has moved; a nanoTime of 1000 is "rs" in base 36 (27·36 +
	 * 28), giving "ers" for prefix "e".
	 */
	static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	@Test
	public void anEnterpriseTreeIsBuiltAndDeletedWithItsData() throws Exception {
		MipBranchServiceImpl branches = bean("mipBranchServiceImpl");
		MipBranch ent = new MipBranch();
		ent.setBranchname("Ent");
		// A fresh enterprise code for every run, so creating the enterprise never meets one left
		// by an earlier run.
		ent.setEnterprisecode(unique("e"));
		ent.setEnable(true);
		branches.createBranch(ent);
		MipBranch a = branch(branches, ent, "Sales");
		MipBranch b = branch(branches, ent, "Support");
		try {
			// The same name under the same parent is refused with IllegalArgumentException.
			branch(branches, ent, "Sales");
			fail("a second Sales under one parent");
		} catch (IllegalArgumentException expected) {
		}
		// Siblings get consecutive orders in creation order: Support, made right after Sales,
		// holds Sales's orders plus one.
		assertEquals(a.getOrders() + 1, b.getOrders());
		// The root's child elements of the catalog tree are the enterprise's branches in orders
		// sequence, each naming its branch in the caption attribute.
		List<Element> items = branches.GetCatalogTree(ent.getId()).getRootElement().elements();
		assertEquals("Sales", items.get(0).attributeValue("caption"));
		assertEquals("Support", items.get(1).attributeValue("caption"));

		try {
			// An enterprise that still has branches is refused with BranchHasChildBranchException;
			// its branches are removed one by one below before it can go.
			branches.deleteEnterpriseByID(ent.getId());
			fail("an enterprise with branches");
		} catch (BranchHasChildBranchException expected) {
		}
		// every registered plugin is asked to drop its data of the branch, then the branch goes
		branches.deleteMipBranchByID(a.getId());
		branches.deleteMipBranchByID(b.getId());
		assertNull(branches.findMipBranchByID(a.getId()));

		// A config is attached to the now empty enterprise so that the final delete can be seen to
		// take the enterprise config with it.
		MipEnterpriseConfigServiceImpl configs = bean("mipEnterpriseConfigServiceImpl");
		MipEnterpriseConfig config = new MipEnterpriseConfig();
		config.setBranchid(ent.getId());
		config.setSsotype("mip");
		configs.createMipEnterpriseConfig(config);
		branches.deleteEnterpriseByID(ent.getId());
		assertNull(branches.findMipBranchByID(ent.getId()));
		assertNull(configs.findMipEnterpriseConfigByBranchID(ent.getId()));
	}

	/**
	 * Creates a direct child of an enterprise: parent and enterprise id are both the parent's id,
	 * so this helper builds one level only; callers read b's id and orders after createBranch.
	 */
	static MipBranch branch(MipBranchServiceImpl branches, MipBranch parent, String name) throws Exception {
		MipBranch b = new MipBranch();
		b.setBranchname(name);
		b.setParentid(parent.getId());
		b.setEnterpriseid(parent.getId());
		b.setEnable(true);
		branches.createBranch(b);
		return b;
	}

	@Test
	public void groupsHoldUsersAndTheCatalogTreeFollowsThem() throws Exception {
		MipGroupServiceImpl groups = bean("mipGroupServiceImpl");
		MipGroupUserServiceImpl members = bean("mipGroupUserServiceImpl");
		String ent = unique("g");
		// Team and the duplicate below are children of this group, which the service later refuses
		// to delete as a root group.
		MipGroup root = group(groups, ent, "", "All");
		MipGroup team = group(groups, ent, root.getId(), "Team");
		try {
			group(groups, ent, root.getId(), "Team");
			fail("a second Team under one parent");
		} catch (IllegalArgumentException expected) {
		}
		// The same user is added twice and the member list still counts one, so a repeated add
		// makes no second membership.
		members.addUser(team.getId(), DEMO_USER);
		members.addUser(team.getId(), DEMO_USER);
		assertEquals(1, members.getUserListByGroup(team.getId()).size());
		try {
			// A group with members is refused with GroupHasUserException and a root group with
			// IllegalAccessException, so the member is taken out before Team is deleted at the
			// end.
			groups.delete(team.getId());
			fail("a group with users");
		} catch (GroupHasUserException expected) {
		}
		try {
			groups.delete(root.getId());
			fail("a root group");
		} catch (IllegalAccessException expected) {
		}

		// CatalogUtils keeps the tree as XML text in its static catalogXml; after initCatalog the
		// group goes in as a branch node and the user under it, and the text is parsed afresh for
		// each check.
		CatalogUtils.initCatalog();
		CatalogUtils.createBranch(team);
		MipSysuser demo = (MipSysuser) ((MipSysuserServiceImpl) bean("mipSysuserServiceImpl")).existUserByUserName(DEMO_USER);
		CatalogUtils.createUser(demo);
		Document tree = DocumentHelper.parseText(CatalogUtils.catalogXml);
		// The group's TreeNode is found by its value attribute, equal to the group id, and its
		// first child element is the user's node carrying the userid attribute.
		Element node = (Element) tree.selectSingleNode("//TreeNode[@value='" + team.getId() + "']");
		assertEquals(DEMO_USER, ((Element) node.elements().get(0)).attributeValue("userid"));
		CatalogUtils.delUser(demo);
		// After delUser the group node has no TreeNode child left.
		assertNull(DocumentHelper.parseText(CatalogUtils.catalogXml).selectSingleNode("//TreeNode[@value='" + team.getId() + "']/TreeNode"));
		// a disabled user leaves the tree of enabled users, from under its group
		CatalogUtils.createUser(demo);
		CatalogUtils.disableUser(demo);
		CatalogUtils.getCatalogEnable();
		// The lookup result is only asserted at the very end, so the member and group are removed
		// before a failing assertion could stop the test.
		Object disabled = DocumentHelper.parseText(CatalogUtils.catalogXml).selectSingleNode("//TreeNode[@userid='" + DEMO_USER + "']");

		// The membership goes first, because the group delete is refused while users remain.
		members.deleteGroupuser(DEMO_USER, team.getId());
		groups.delete(team.getId());
		assertTrue(groups.getGroupListByParentid(root.getId()).isEmpty());
		assertNull(disabled);
	}

	/**
	 * The given key serves as both the enterprise id and the branch id of the group.
	 */
	static MipGroup group(MipGroupServiceImpl groups, String ent, String parent, String name) throws Exception {
		MipGroup g = new MipGroup();
		g.setGroupname(name);
		g.setParentid(parent);
		g.setEnterpriseid(ent);
		g.setBranchid(ent);
		groups.create(g);
		return g;
	}

	@Test
	public void personalContactsKeepOneMobilePerOwner() throws Exception {
		MipPersonalGroupServiceImpl pgroups = bean("mipPersonalGroupServiceImpl");
		MipPersonalUserServiceImpl contacts = bean("mipPersonalUserServiceImpl");
		String owner = unique("o");
		MipPersonalGroup friends = new MipPersonalGroup();
		friends.setGroupname("Friends");
		friends.setUserid(owner);
		pgroups.createGroup(friends);
		// Mobiles are made from the owner's hash code so they differ from other owners' contacts;
		// Ann has a mobile and an e-mail, Ben only a mobile.
		contacts.createPersonalUser(contact(owner, friends, "Ann", "139" + owner.hashCode(), "ann@example.com"));
		contacts.createPersonalUser(contact(owner, friends, "Ben", "138" + owner.hashCode(), null));
		assertEquals(2, contacts.findUserListByGroupidandUserid(friends.getId(), owner).size());
		// A contact with neither mobile nor e-mail is accepted, so a missing mobile does not count
		// as a duplicate.
		contacts.createPersonalUser(contact(owner, friends, "Dan", null, null));
		assertEquals(3, contacts.findUserListByGroupidandUserid(friends.getId(), owner).size());
		try {
			// Ann's mobile under the same owner is refused.
			contacts.createPersonalUser(contact(owner, friends, "Ann2", "139" + owner.hashCode(), null));
			fail("a second contact with Ann's mobile");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// A fresh mobile with a malformed e-mail is refused, so the failure comes from the
			// e-mail alone.
			contacts.createPersonalUser(contact(owner, friends, "Cid", "137" + owner.hashCode(), "not-a-mail"));
			fail("a bad e-mail");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// The group still holds three contacts, so deleting it is refused.
			pgroups.deleteGroupById(friends, owner);
			fail("a group with contacts");
		} catch (IllegalArgumentException expected) {
		}
	}

	static MipPersonalUser contact(String owner, MipPersonalGroup group, String name, String mobile, String mail) {
		MipPersonalUser u = new MipPersonalUser();
		u.setUserid(owner);
		u.setGroupid(group.getId());
		u.setTruename(name);
		u.setMobile(mobile);
		u.setEmail(mail);
		return u;
	}

	@Test
	public void customCatalogsAreOrderedAndClearedWithTheirOwner() throws Exception {
		MipCustomCatalogServiceImpl catalogs = bean("mipCustomCatalogServiceImpl");
		String owner = unique("c");
		// The helper gives each catalog its own id before create, and the two children name top's
		// id as their parent.
		MipCustomCatalog top = catalog(catalogs, owner, "", "Top");
		MipCustomCatalog first = catalog(catalogs, owner, top.getId(), "One");
		MipCustomCatalog second = catalog(catalogs, owner, top.getId(), "Two");
		// As with branches, the second child gets the first child's orders plus one.
		assertEquals(first.getOrders() + 1, second.getOrders());
		try {
			// A catalog with children is refused with the branch exception type.
			catalogs.deleteCustomCatalog(top.getId());
			fail("a catalog with children");
		} catch (BranchHasChildBranchException expected) {
		}
		// Three catalogs exist for this owner, yet the list is expected to hold one, so it does
		// not return the whole tree.
		List<?> mine = catalogs.findMipCustomCatalogListByUserID(owner);
		assertEquals(1, mine.size());
		// Clearing by owner removes even the top catalog whose children blocked the single delete.
		catalogs.clearCustomCatalogByUserId(owner);
		assertFalse(catalogs.IsCustomCatalogIdExist(top.getId()));
	}

	/**
	 * Sets the id itself with unique("k") before createCustomCatalog, unlike the branch and group
	 * helpers.
	 */
	static MipCustomCatalog catalog(MipCustomCatalogServiceImpl catalogs, String owner, String parent, String name) throws Exception {
		MipCustomCatalog c = new MipCustomCatalog();
		c.setId(unique("k"));
		c.setCatalogname(name);
		c.setParentid(parent);
		c.setUserid(owner);
		catalogs.createCustomCatalog(c);
		return c;
	}
}
