/*
 * Checks the LDAP service bean against a live directory. The class setup starts the program and
 * makes sure a branch with enterprise code zghx exists with an ldap config holding the directory
 * URL, then fetches the service bean. The tests bind as directory users to check passwords, read
 * the department tree and list the users of one department. Every call passes the enterprise code
 * that the setup configured.
 */
package com.calvolia.mip.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.dom4j.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.ldap.service.impl.LdapServiceImpl;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipEnterpriseConfigServiceImpl;
import com.calvolia.mip.start.WebappStart;

/**
 * LdapServiceImpl from the running context against the directory of src/test/ldap (slapd on this
 * machine, at the URL of the system property mip.ldap.url), set as the ssourl of an enterprise "zghx".
 */
public class LdapServiceTest {

	/**
	 * Alice's DN serves as the bind identity in every call and is also a member of the Sales unit
	 * whose users are listed.
	 */
	static final String ALICE = "cn=alice,ou=Sales,o=zghx";
	static LdapServiceImpl ldap;

	@BeforeClass
	public static void start() throws Exception {
		// The program must be started before any bean is read from ServerConfig.beanFacotry below.
		WebappStart.start();
		MipBranchServiceImpl branches = (MipBranchServiceImpl) ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
		MipEnterpriseConfigServiceImpl configs = (MipEnterpriseConfigServiceImpl) ServerConfig.beanFacotry.getBean("mipEnterpriseConfigServiceImpl");
		// An existing zghx branch is reused so repeated runs do not add duplicates; a new one is
		// created only when the lookup finds none, and it must be stored before the config lookup
		// because that is keyed by zghx.getId().
		MipBranch zghx = branches.findMipBranchsByEnterpriseCodeOrderByOrders("zghx");
		if (zghx == null) {
			zghx = new MipBranch();
			zghx.setBranchname("ZGHX");
			zghx.setEnterprisecode("zghx");
			zghx.setLogincode("zghx");
			zghx.setEnable(true);
			branches.createBranch(zghx);
		}
		// An existing config is left as it is, so a URL stored by an earlier run takes precedence
		// over the mip.ldap.url property on later runs.
		MipEnterpriseConfig config = configs.findMipEnterpriseConfigByBranchID(zghx.getId());
		if (config == null) {
			config = new MipEnterpriseConfig();
			config.setBranchid(zghx.getId());
			config.setSsotype("ldap");
			// Falls back to a local port when the system property is not set.
			config.setSsourl(System.getProperty("mip.ldap.url", "ldap://127.0.0.1:3389"));
			configs.createMipEnterpriseConfig(config);
		}
		ldap = (LdapServiceImpl) ServerConfig.beanFacotry.getBean("ldapServiceImpl");
	}

	@Test
	public void aUserIsVerifiedByBindingWithHisOwnDnAndPassword() throws Exception {
		// Each good pair is a DN with its own password; the last line pairs Alice's DN with Bob's
		// password, which must be refused.
		assertTrue(ldap.verifyUser("zghx", ALICE, "alice123"));
		assertTrue(ldap.verifyUser("zghx", "cn=bob,ou=Sales,o=zghx", "bob123"));
		assertFalse(ldap.verifyUser("zghx", ALICE, "bob123"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theDepartmentTreeAndItsUsersComeFromTheDirectory() throws Exception {
		// The first child of the returned document's root is the organisation node; its href
		// carries the DN URL-encoded, so "o=zghx" appears as o%3Dzghx.
		Element org = (Element) ldap.getCatalogTree("zghx", ALICE, "alice123").getRootElement().elements().get(0);
		assertEquals("zghx", org.attributeValue("caption"));
		assertEquals("?action=contactuserldap&department=o%3Dzghx", org.attributeValue("href"));
		List<Element> units = org.elements();
		assertEquals(2, units.size());
		// The two units may come back in either order, so Sales is picked by its caption, not its
		// position.
		Element sales = "Sales".equals(units.get(0).attributeValue("caption")) ? units.get(0) : units.get(1);
		assertEquals("East", ((Element) sales.elements().get(0)).attributeValue("caption"));

		// The department is named by its full DN. Sales holds exactly two users, and Alice is
		// again found by name because the order is not fixed.
		List<Element> users = ldap.getUsersInDept("zghx", ALICE, "alice123", "ou=Sales,o=zghx").getRootElement().elements();
		assertEquals(2, users.size());
		Element alice = "Alice Wang".equals(users.get(0).attributeValue("name")) ? users.get(0) : users.get(1);
		assertEquals("13800000001", alice.attributeValue("mobilephone"));
		assertEquals("010-5550001", alice.attributeValue("workphone"));
		assertEquals("alice@zghx.example", alice.attributeValue("mail"));
		// a wrong password gives no tree
		assertNull(ldap.getCatalogTree("zghx", ALICE, "wrong"));
	}
}
