/*
 * Tests role management in the live application: a user is linked to a role, and then permissions
 * on plugin categories are added to that role. The test checks which categories the user can see,
 * role lookup by a function string, and the refusal to delete a role that still has members. Every
 * name is made unique per run, and the user is deleted at the end.
 */
package com.calvolia.mip.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipRole;
import com.calvolia.mip.dataaccess.vo.MipRolePermission;
import com.calvolia.mip.dataaccess.vo.MipUserRole;
import com.calvolia.mip.service.exception.UserAlreadyExistException;
import com.calvolia.mip.start.WebappStart;

/**
 * Roles and their permissions give a user privacy rows, and the plugins registered from plugin.xml
 * (contact, count, role, upgrade) decide through IPlugin.enable which of their categories the user sees.
 */
public class PermissionTest {

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void aRoleGivesItsMembersThePluginsItsPermissionsEnable() throws Exception {
		PermissionServiceImpl permissions = (PermissionServiceImpl) ServerConfig.beanFacotry.getBean("permissionServiceImpl");
		// The nanoTime suffix in base 36 makes the enterprise, and so the role name scope, new on
		// each run.
		String ent = "p" + Long.toString(System.nanoTime(), 36);
		MipSysuserServiceImpl users = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		// the role's members are users of the program
		String user = UsersTest.user(users, ent, "136" + ent.hashCode()).getId();
		MipRole role = new MipRole();
		role.setRolename("Sales");
		role.setEnterpriseid(ent);
		// Creating the role assigns its id, which the link and the permissions below refer to.
		permissions.createRole(role);
		MipRole again = new MipRole();
		again.setRolename("Sales");
		again.setEnterpriseid(ent);
		try {
			// A second role with the same name in the same enterprise is refused.
			permissions.createRole(again);
			fail("a second role Sales");
		} catch (IllegalArgumentException expected) {
		}
		MipUserRole link = new MipUserRole();
		link.setUserid(user);
		link.setRoleid(role.getId());
		link.setBranchid(ent);
		permissions.createUserRole(link);
		// permissions added later reach the members already in the role
		permission(permissions, role, "mipcontact", 1);
		// mipcount and miprole both get privacy 0, yet only mipcount shows up below, so the
		// outcome depends on the category as well as the value.
		permission(permissions, role, "mipcount", 0);
		permission(permissions, role, "miprole", 0);
		permission(permissions, role, "mipupgrade", 2);
		// ids() sorts the category ids, so the check does not depend on the order the service
		// returns them in.
		assertEquals("[mipcontact, mipcount, mipupgrade]", ids(permissions.findMipCategoryListWhenUserCanSee(user)).toString());
		// The "category,privacy;" string finds the role holding mipcontact at privacy 1; asking
		// for privacy 2 finds nothing.
		assertEquals(1, permissions.searchRoleByFunction("mipcontact,1;", ent).size());
		assertTrue(permissions.searchRoleByFunction("mipcontact,2", ent).isEmpty());

		try {
			// A role that still has members cannot be deleted.
			permissions.deleteRoleByID(role.getId());
			fail("a role with members");
		} catch (UserAlreadyExistException expected) {
		}
		permissions.deleteUserRoleByUserIDAndRoleID(user, role.getId());
		// Without the role link, the user sees no categories.
		assertTrue(permissions.findMipCategoryListWhenUserCanSee(user).isEmpty());
		// Deleting the role returns its name.
		assertEquals("Sales", permissions.deleteRoleByID(role.getId()));
		users.deleteMipSysuser(user);
	}

	static void permission(PermissionServiceImpl permissions, MipRole role, String category, int privacy) throws Exception {
		MipRolePermission p = new MipRolePermission();
		p.setRoleid(role.getId());
		p.setCategoryid(category);
		p.setPrivacy(privacy);
		permissions.createRolePermission(p);
	}

	/**
	 * Returns the sorted ids of the given categories, each of which is cast to MipCategory.
	 */
	static List<String> ids(List<?> categories) {
		List<String> ids = new ArrayList<String>();
		for (Object c : categories)
			ids.add(((MipCategory) c).getId());
		java.util.Collections.sort(ids);
		return ids;
	}
}
