/*
 * Drives the permission console through the DWR calls its pages make, against the program started
 * once for the class. Each test uses fresh mock sessions and checks the reply text. The tests
 * cover the super administrator's password file, the enterprise administrator's login, a role's
 * create, permission, change and delete calls, and administrators linked to a role along with a
 * client user whose privacy follows the role. Names built from the current time keep rows from
 * earlier runs from clashing, and find pulls ids out of the list replies with regular expressions.
 */
package com.calvolia.mip.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipRolePermission;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserPrivacy;
import com.calvolia.mip.dataaccess.vo.MipUserRole;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.impl.PermissionServiceImpl;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.ui.MipLibUi;
import com.calvolia.mip.ui.MipWebUi;
import com.calvolia.mip.util.Constants;

/**
 * The permission console as its pages use it, through DWR calls to the started program: the super
 * administrator's login and password (installdir/secure.xml), roles and their permissions (the categories
 * InitPermission read at the start), administrators given a role, whose login lands on the first page of
 * ctcclogin.xml that the role lets them see.
 */
public class PermissionConsoleTest {

	/**
	 * Passed where the remote method takes a parameter that DWR fills itself.
	 */
	private static final boolean NO = false;

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	private static Object[] login(String user, String password) {
		// Super administrators log in with an empty enterprise code and type 0.
		return login("", 0, user, password);
	}

	private static Object[] login(String enterprisecode, int type, String user, String password) {
		// The remote method takes the enterprise code first, then user and password; the remaining
		// fixed values match the ones in DwrCall.enterpriseAdmin.
		return new Object[] { enterprisecode, user, password, "", type, 0, 1, NO, NO, NO };
	}

	private static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// Fails with the pattern and the whole text when nothing matches; otherwise returns group
		// 1 of the first match.
		assertTrue(regex + " in " + text, m.find());
		return m.group(1);
	}

	private static MockHttpSession superAdmin() throws Exception {
		MockHttpSession admin = new MockHttpSession(WebappStart.start());
		// Needs the super administrator to still have the password "password"; the password test
		// deletes secure.xml in finally to bring that back.
		assertTrue(DwrCall.call(admin, "AdminUserLogin", "login", login("admin", "password")).contains("[true,\"\"]"));
		return admin;
	}

	private static String newRole(MockHttpSession admin, String rolename) throws Exception {
		// Every create, modify and delete call in these tests counts a reply containing "1" as
		// success.
		assertTrue(DwrCall.call(admin, "RoleAction", "RoleCreate", rolename, "test role", NO).contains("\"1\""));
		// Takes the id attribute of the element whose rolename attribute matches; the name goes
		// into the regex unquoted, which works for the time-based names used here.
		return find("id=\"(\\w+)\"[^>]*rolename=\"" + rolename + "\"", DwrCall.call(admin, "RoleAction", "GetRoleList", NO));
	}

	/** Without secure.xml the super administrators have the password "password"; their change is stored there. */
	@Test
	public void superAdministratorLoginAndPassword() throws Exception {
		// installdir is the program's own setting, so this is the real file the program reads.
		File secure = new File(ServerConfig.installdir, "secure.xml");
		// Deleting it first makes the program fall back to the default password, whatever an
		// earlier run stored.
		secure.delete();
		try {
			MockHttpSession admin = new MockHttpSession(WebappStart.start());
			String reply = DwrCall.call(admin, "AdminUserLogin", "login", login("admin", "wrong"));
			// A wrong password is refused with mipweb_User2_102, and the attempt creates
			// secure.xml, as the next line checks.
			assertTrue(reply, reply.contains("[false,\"" + MipWebUi.mipweb_User2_102 + "\"]"));
			assertTrue(secure.exists());
			reply = DwrCall.call(admin, "AdminUserLogin", "login", login("admin", "password"));
			assertTrue(reply, reply.contains("[true,\"\"]"));

			// A wrong old password is refused with mipweb_User2_8 and leaves the password
			// unchanged; the next call depends on that.
			reply = DwrCall.call(admin, "AdminUserLogin", "ChangePassword", "bad", "secret", NO);
			assertTrue(reply, reply.contains(MipWebUi.mipweb_User2_8));
			assertTrue(DwrCall.call(admin, "AdminUserLogin", "ChangePassword", "password", "secret", NO).contains("\"1\""));
			// After the change the old password fails and the new one works.
			assertTrue(DwrCall.call(admin, "AdminUserLogin", "login", login("admin", "password")).contains("[false,"));
			assertTrue(DwrCall.call(admin, "AdminUserLogin", "login", login("admin", "secret")).contains("[true,"));
		} finally {
			// Removed again so that other tests and later runs find the default password.
			secure.delete();
		}
	}

	/** The enterprise administrator logs in with the enterprise code at the page Constants.adminLoginUrl names. */
	@Test
	public void enterpriseAdministratorLogin() throws Exception {
		// The page named by Constants.adminLoginUrl must exist under the webapp directory.
		assertTrue(new File(WebappStart.WEBAPP, Constants.adminLoginUrl).isFile());
		// Enterprise code "demo" with type 1; a wrong password gets the same mipweb_User2_102
		// reply as for the super administrator.
		String reply = DwrCall.call(new MockHttpSession(WebappStart.start()), "AdminUserLogin", "login", login("demo", 1, "demoadmin", "wrong"));
		assertTrue(reply, reply.contains("[false,\"" + MipWebUi.mipweb_User2_102 + "\"]"));
		// ChangePassword takes the session for the enterprise's administrator
		reply = DwrCall.call(DwrCall.enterpriseAdmin(), "AdminUserLogin", "ChangePassword", "bad", "x", NO);
		// The enterprise administrator's wrong old password is refused with mipweb_User2_12, not
		// the super administrator's mipweb_User2_8.
		assertTrue(reply, reply.contains(MipWebUi.mipweb_User2_12));
	}

	/** A role, its permissions as the role page shows and sets them, its change and removal. */
	@Test
	public void rolesAndTheirPermissions() throws Exception {
		// A session that never logged in gets mipweb_RoleAction_3 and no role is created.
		String reply = DwrCall.call(new MockHttpSession(WebappStart.start()), "RoleAction", "RoleCreate", "r", "c", NO);
		assertTrue(reply, reply.contains(MipWebUi.mipweb_RoleAction_3));
		MockHttpSession admin = superAdmin();
		// A time-based name keeps the role unique across runs, and newRole finds its id by that
		// name.
		String rolename = "role" + System.currentTimeMillis();
		String roleid = newRole(admin, rolename);
		// The permission string is category,bit pairs each ended by ';', here bit 1 of mipcontact
		// and bit 1 of mipwap.
		reply = DwrCall.call(admin, "RoleAction", "UpdateRolePermission", roleid, "mipcontact,1;mipwap,1;", NO);
		assertTrue(reply, reply.contains("\"1\""));
		reply = DwrCall.call(admin, "RoleAction", "GetRoleJoinPermissionList", roleid, NO);
		// GetRoleJoinPermissionList lists every known permission and marks enabled true only for
		// those that were set, so mipmail,1 shows false.
		assertTrue(reply, reply.contains("id=\"mipcontact,1\" permissionname=\"Use and manage contacts\" privacy=\"1\" enabled=\"true\""));
		assertTrue(reply, reply.contains("id=\"mipwap,1\" permissionname=\"Use WAP access\" privacy=\"1\" enabled=\"true\""));
		assertTrue(reply, reply.contains("id=\"mipmail,1\" permissionname=\"Use mail\" privacy=\"1\" enabled=\"false\""));

		// RoleModify renames the role and changes its comment; RoleShow then reports both as
		// rolename:"..." and comment:"...".
		assertTrue(DwrCall.call(admin, "RoleAction", "RoleModify", roleid, rolename + "x", "changed", NO).contains("\"1\""));
		reply = DwrCall.call(admin, "RoleAction", "RoleShow", roleid, NO);
		assertTrue(reply, reply.contains("rolename:\"" + rolename + "x\"") && reply.contains("comment:\"changed\""));
		assertTrue(DwrCall.call(admin, "RoleAction", "RoleDelete", roleid, NO).contains("\"1\""));
		// After RoleDelete the name no longer appears in the list.
		assertFalse(DwrCall.call(admin, "RoleAction", "GetRoleList", NO).contains(rolename));
	}

	/**
	 * Administrators, one given a role with a client user; the role's permission reaches both, each login lands
	 * where its permissions let it, or nowhere; the role is not deleted while it has members.
	 */
	@Test
	public void administratorsTheirRolesAndLogins() throws Exception {
		MockHttpSession admin = superAdmin();
		String roleid = newRole(admin, "role" + System.currentTimeMillis());

		// Both names come from nearly the same clock reading; the prefixes a and b keep them
		// apart.
		String m1 = "a" + System.currentTimeMillis(), m2 = "b" + System.currentTimeMillis();
		DwrCall.call(admin, "MipAdminUserAction", "addMipAdminUser", m1, "pw1", "Manager One");
		DwrCall.call(admin, "MipAdminUserAction", "addMipAdminUser", m2, "pw2", "Manager Two");
		// Adding m1 a second time must be refused with the program's repeated-name message.
		String reply = DwrCall.call(admin, "MipAdminUserAction", "addMipAdminUser", m1, "pw3", "Again");
		assertTrue(reply, reply.contains("登陆名称重复，请确认！"));
		// Before any link, both new administrators appear in this listing for the role, and their
		// adminid attributes are read from it.
		String list = DwrCall.call(admin, "MipAdminUserAction", "getAllMipAdminUser", 1, roleid);
		String id1 = find("adminid=\"(\\w+)\" manager=\"" + m1 + "\"", list);
		String id2 = find("adminid=\"(\\w+)\" manager=\"" + m2 + "\"", list);
		// Links administrator m1 to the role; m2 is left without one.
		DwrCall.call(admin, "MipAdminUserAction", "addMipAdminUserAddMipRoleLink", id1, roleid);
		MipSysuserServiceImpl users = WebappStart.bean("mipSysuserServiceImpl");
		// A client user named like m1 in the seeded enterprise, given the role directly through
		// the service beans instead of DWR.
		MipSysuser client = new MipSysuser();
		client.setUsername(m1);
		client.setTruename(m1);
		// The mobile is built from m1's hash code, so it changes from run to run.
		client.setMobile("139" + m1.hashCode());
		client.setEnterpriseid("00000000000000000000000000000e01");
		users.createMipSysuser(client, false);
		MipUserRole link = new MipUserRole();
		// The id is read after createMipSysuser; the link uses it, with the user's enterprise as
		// branch.
		link.setUserid(client.getId());
		link.setRoleid(roleid);
		link.setBranchid(client.getEnterpriseid());
		PermissionServiceImpl permissions = WebappStart.bean("permissionServiceImpl");
		permissions.createUserRole(link);
		DwrCall.call(admin, "RoleAction", "UpdateRolePermission", roleid, "mipcontact,1;", NO);
		// Setting the role's permission after the link must also reach the member, so the user's
		// mipcontact privacy becomes 1.
		assertEquals(1, ((MipUserPrivacy) permissions.findUserPrivacyByUserIDAndCategoryID(client.getId(), "mipcontact").get(0)).getPrivacy());
		reply = DwrCall.call(admin, "MipAdminUserAction", "showListAddAfter_MipAdminUser", 1, roleid);
		// showListAddAfter shows the role's administrators: m1 and not m2, and m1 has also left
		// the other listing.
		assertTrue(reply, reply.contains(m1) && !reply.contains(m2));
		assertFalse(DwrCall.call(admin, "MipAdminUserAction", "getAllMipAdminUser", 1, roleid).contains(m1));

		MockHttpSession manager = new MockHttpSession(WebappStart.start());
		reply = DwrCall.call(manager, "AdminUserLogin", "login", login(m1, "pw1"));
		// m1's login lands on the console page with mipcontact as its category, the one category
		// the role grants.
		assertTrue(reply, reply.contains("[true,\"/permission/index.html?category=mipcontact\"]"));
		assertTrue(new File(WebappStart.WEBAPP, "permission/index.html").exists());
		reply = DwrCall.call(new MockHttpSession(WebappStart.start()), "AdminUserLogin", "login", login(m2, "pw2"));
		// m2 has the right credentials but no role, so the login is refused with the program's
		// no-page-access message.
		assertTrue(reply, reply.contains("[false,\"该管理员没有任何页面访问权限，请确认！\"]"));
		reply = DwrCall.call(new MockHttpSession(WebappStart.start()), "AdminUserLogin", "login", login(m2, "pw1"));
		// A wrong password for m2 gets the program's wrong-credentials message instead, so the two
		// refusals can be told apart.
		assertTrue(reply, reply.contains("[false,\"用户名或密码错误！\"]"));

		// The manager session is logged in as m1; a wrong old password gets mipweb_User2_23.
		reply = DwrCall.call(manager, "AdminUserLogin", "ChangePassword", "bad", "pw9", NO);
		assertTrue(reply, reply.contains(MipWebUi.mipweb_User2_23));
		assertTrue(DwrCall.call(manager, "AdminUserLogin", "ChangePassword", "pw1", "pw9", NO).contains("\"1\""));
		assertTrue(DwrCall.call(manager, "AdminUserLogin", "login", login(m1, "pw9")).contains("[true,"));
		// resetPassword gives m1 the password 123456, as the login on the next line shows through
		// the same manager session.
		DwrCall.call(admin, "MipAdminUserAction", "resetPassword", id1);
		assertTrue(DwrCall.call(manager, "AdminUserLogin", "login", login(m1, "123456")).contains("[true,"));

		// a bit taken from the role's permission is taken from its members, and so are all when the list is cleared
		DwrCall.call(admin, "RoleAction", "UpdateRolePermission", roleid, "mipcontact,1;mipcontact,2;", NO);
		// Bits 1 and 2 of mipcontact add up to privacy 3 for the member.
		assertEquals(3, ((MipUserPrivacy) permissions.findUserPrivacyByUserIDAndCategoryID(client.getId(), "mipcontact").get(0)).getPrivacy());
		MipRolePermission contact = permissions.findRolePermissionByRoleIDAndCategoryID(roleid, "mipcontact");
		contact.setPrivacy(1);
		// A change made through the service bean instead of DWR also reaches the member; dropping
		// bit 2 takes the member from 3 to 1.
		permissions.updateRolePermission(contact);
		assertEquals(1, ((MipUserPrivacy) permissions.findUserPrivacyByUserIDAndCategoryID(client.getId(), "mipcontact").get(0)).getPrivacy());
		// An empty list clears the role's permissions; the member's mipcontact privacy falls to 0
		// while its row stays readable.
		reply = DwrCall.call(admin, "RoleAction", "UpdateRolePermission", roleid, "", NO);
		assertTrue(reply, reply.contains("\"1\""));
		assertEquals(0, ((MipUserPrivacy) permissions.findUserPrivacyByUserIDAndCategoryID(client.getId(), "mipcontact").get(0)).getPrivacy());

		// With the client user deleted, RoleDelete is still refused with
		// miplib_PermissionServiceImpl_11 because m1 is still linked to the role.
		users.deleteMipSysuser(client.getId());
		reply = DwrCall.call(admin, "RoleAction", "RoleDelete", roleid, NO);
		assertTrue(reply, reply.contains(MipLibUi.miplib_PermissionServiceImpl_11));
		DwrCall.call(admin, "MipAdminUserAction", "deleteMipAdminUser", id1);
		DwrCall.call(admin, "MipAdminUserAction", "deleteMipAdminUser", id2);
		// With an empty role id the listing covers all administrators, and m1 is gone from it.
		assertFalse(DwrCall.call(admin, "MipAdminUserAction", "getAllMipAdminUser", 1, "").contains(m1));
		// With no members left, the role can be deleted.
		assertTrue(DwrCall.call(admin, "RoleAction", "RoleDelete", roleid, NO).contains("\"1\""));
	}
}
