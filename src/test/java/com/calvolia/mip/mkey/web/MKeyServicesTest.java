/*
 * Exercises the static admin checks of Services on the started program, using the mock session
 * that DwrCall.enterpriseAdmin() returns, and the Base64 encrypt and decrypt pair on an empty
 * anonymous subclass.
 */
package com.calvolia.mip.mkey.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.web.DwrCall;

/** The admin helper Services that 009's and 010's DWR actions extend, on the started program. */
public class MKeyServicesTest {

	private static final String DEMO_ENTERPRISE = "00000000000000000000000000000e01";

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void anEnterpriseAdminMayUseOnlyTheAppsOfItsEnterprise() throws Exception {
		MockHttpSession session = DwrCall.enterpriseAdmin();
		// Type 1 is the type that isEnterpriseAdmin accepts, and it is passed to validateApp
		// below.
		int type = Services.getAdminType(session);
		assertEquals(1, type);
		assertTrue(Services.isEnterpriseAdmin(session));
		assertTrue(Services.validateApp("mipdemo", DEMO_ENTERPRISE, type));
		// App ids match without regard to case.
		assertTrue(Services.validateApp("MIPDEMO", DEMO_ENTERPRISE, type));
		assertFalse(Services.validateApp("otherapp", DEMO_ENTERPRISE, type));
		// The app is refused when the enterprise id is not the one the app belongs to.
		assertFalse(Services.validateApp("mipdemo", "00000000000000000000000000000e99", type));
		// other admins see every app
		assertTrue(Services.validateApp("otherapp", DEMO_ENTERPRISE, 3));
	}

	@Test
	public void aSessionWithoutOrWithABadLoginPortIsTypeZero() {
		// A null session, a session without loginport, and a loginport value of "admin" all give
		// type 0.
		assertEquals(0, Services.getAdminType(null));
		MockHttpSession session = new MockHttpSession();
		assertEquals(0, Services.getAdminType(session));
		session.setAttribute("loginport", "admin");
		assertEquals(0, Services.getAdminType(session));
	}

	@Test
	public void aStoredPasswordIsEncryptedAndDecryptedBack() {
		// An empty anonymous subclass is used to get an instance on which the instance methods can
		// be called.
		Services services = new Services() {
		};
		String cipher = services.Base64Encrypt("oa-pass-1");
		assertNotNull(cipher);
		// The cipher text must not contain the plain password.
		assertFalse(cipher.contains("oa-pass"));
		assertEquals("oa-pass-1", services.Base64Decrypt(cipher));
		// text that is no Base64 cipher (no '=' padding) is not decrypted
		assertNull(services.Base64Decrypt("oa-pass-1"));
	}
}
