/*
 * Exercises the user, enterprise-admin and user-cap services against the application's database,
 * which is started once for the class. Users are created under one fixed enterprise id, with a
 * per-run tag in their names and mobile numbers, because rows persist between runs. The user
 * helper is shared with SsoAndPasswordTest and returns the same object it saved, so callers can
 * use its id. The cap test relies on there being no licence, so every cap check returns its "over"
 * message.
 */
package com.calvolia.mip.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static com.calvolia.mip.start.WebappStart.bean;

import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.mip.dataaccess.vo.MipCustomCatalog;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseAdmin;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.exception.IllegalOldPasswordException;
import com.calvolia.mip.service.exception.UserAlreadyExistException;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.ui.MipUi;

/** User CRUD, passwords, freeze and counts; enterprise admins; the user caps (no licence: every cap is 0). */
public class UsersTest {

	/**
	 * The enterprise and the branch under which the helper creates every user.
	 */
	static final String ENTERPRISE = "00000000000000000000000000000e01";

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void usersAreCreatedCountedFrozenAndDeletedWithTheirPluginData() throws Exception {
		MipSysuserServiceImpl users = bean("mipSysuserServiceImpl");
		// A base-36 nanoTime tag keeps the names unique across runs.
		String tag = Long.toString(System.nanoTime(), 36);
		// The count is taken first, so the check below holds however many users already exist in
		// the enterprise.
		int before = users.countMipSysuserByEnterpriseid(ENTERPRISE);
		MipSysuser ann = user(users, "ann" + tag, "1390" + tag.hashCode());
		user(users, "ben" + tag, "1380" + tag.hashCode());
		assertEquals(before + 2, users.countMipSysuserByEnterpriseid(ENTERPRISE));
		try {
			// A second user with the same name but a different mobile number must be refused, so
			// the refusal comes from the name.
			user(users, "ann" + tag, "1370" + tag.hashCode());
			fail("a second user ann");
		} catch (UserAlreadyExistException expected) {
		}

		// The two-argument form sets the password without checking. The three-argument form below
		// requires the current password.
		users.resetPassword(ann.getId(), "first-pass");
		users.resetPassword(ann.getId(), "first-pass", "second-pass");
		try {
			// After the change, "first-pass" is no longer the current password, so it is rejected
			// as the old password.
			users.resetPassword(ann.getId(), "first-pass", "third-pass");
			fail("the old password is no longer first-pass");
		} catch (IllegalOldPasswordException expected) {
		}

		// Reloaded so the freeze works on the stored state. existUserByUserName is called here
		// with the user's id.
		ann = users.existUserByUserName(ann.getId());
		ann.setEnable(false);
		users.freezeMipSysuser(ann);
		assertFalse(users.existUserByUserName(ann.getId()).isEnable());

		// deleting a user asks every plugin to drop its data: contactext clears the user's own catalogs
		MipCustomCatalogServiceImpl catalogs = bean("mipCustomCatalogServiceImpl");
		MipCustomCatalog mine = new MipCustomCatalog();
		mine.setId("cc" + tag);
		mine.setCatalogname("Mine");
		mine.setParentid("");
		mine.setUserid(ann.getId());
		catalogs.createCustomCatalog(mine);
		// Deleting the user also removes the catalog created above, so both checks after this call
		// look at the effects of one delete.
		users.deleteMipSysuser(ann.getId());
		// The lookup returns null once the user is gone.
		assertNull(users.existUserByUserName(ann.getId()));
		assertFalse(catalogs.IsCustomCatalogIdExist(mine.getId()));
	}

	static MipSysuser user(MipSysuserServiceImpl users, String name, String mobile) throws Exception {
		// Fills the fields these tests rely on. The true name is the user name in capitals, and
		// the password is "pw-" followed by the name.
		MipSysuser u = new MipSysuser();
		u.setUsername(name);
		u.setTruename(name.toUpperCase());
		u.setPassword("pw-" + name);
		u.setMobile(mobile);
		u.setEnterpriseid(ENTERPRISE);
		u.setBranchid(ENTERPRISE);
		u.setEnable(true);
		u.setIsmipuser(true);
		users.createMipSysuser(u, false);
		return u;
	}

	@Test
	public void anEnterpriseHasOneAdminWhoLogsInWithHisPassword() throws Exception {
		MipEnterpriseAdminServiceImpl admins = bean("mipEnterpriseAdminServiceImpl");
		String eid = "ea" + Long.toString(System.nanoTime(), 36);
		// The first admin of a fresh enterprise id, made unique per run.
		admins.createMipEnterpriseAdmin(admin(eid, "boss", "boss-pw"));
		try {
			// A second admin for the same enterprise is refused with IllegalArgumentException,
			// whatever its name.
			admins.createMipEnterpriseAdmin(admin(eid, "boss2", "x"));
			fail("a second admin of one enterprise");
		} catch (IllegalArgumentException expected) {
		}
		// login returns the admin on a matching password and null on a wrong one.
		assertNotNull(admins.login("boss", "boss-pw", eid));
		assertNull(admins.login("boss", "wrong", eid));
	}

	static MipEnterpriseAdmin admin(String eid, String name, String password) {
		MipEnterpriseAdmin a = new MipEnterpriseAdmin();
		a.setEnterpriseid(eid);
		a.setUsername(name);
		a.setPassword(password);
		return a;
	}

	@Test
	public void withoutALicenceEveryProductCapIsReached() throws Exception {
		MipUserCtrlServiceImpl caps = bean("mipUserCtrlServiceImpl");
		// Each product code gets its own UI message, and that message is what isuserctrlover
		// returns when the cap is reached.
		assertEquals(MipUi.get("miplib_MipUserCtrlServiceImpl_3"), caps.isuserctrlover("3"));
		assertEquals(MipUi.get("miplib_MipUserCtrlServiceImpl_1"), caps.isuserctrlover("1"));
	}
}
