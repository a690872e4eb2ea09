/*
 * Chooses and builds the AbstractContact implementation for an integer type code. The MIP and LDAP
 * types are constructed directly, the SSO type is loaded by reflection from a plugin class that
 * takes the ClientInfo, and any other code yields null.
 */
package com.calvolia.mip.adapter.sso.contact;

import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.exception.ObjectNotFoundException;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.ui.MipUi;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

/**
 * Creates the contact implementation for the configured type.
 */

public class ContactImplFactory {
	private static Logger log = Logger.getLogger(ContactImplFactory.class);
	public static final int IMPLTYPE_MIP = 0;

	public static final int IMPLTYPE_DHMI_SSO = 1;

	public static final int IMPLTYPE_DHMI_LDAP = 3;

	public static final int IMPLTYPE_DHMI_ABOARD = 2;

	/**
	 * Creates the contact implementation.
	 */
	public static AbstractContact generateContactImpl(MipSysuser user, int Type,
			ClientInfo ci) {
		// Code 0 builds from the user, code 1 and code 3 from ci, and code 2 or any unknown value
		// returns null, so callers must handle a null result.
		switch (Type) {
		case IMPLTYPE_MIP:
			return new MipContactImp(user);
		case IMPLTYPE_DHMI_SSO: {
			AbstractContact contactimp = null;
			try {
				// plugin implementation, loaded by reflection
				Class<?> cls = Class
						.forName("com.calvolia.mip.plugin.dc.adapter.DcContactImp");
				// Needs a constructor taking exactly one ClientInfo; if the class or that
				// constructor is absent, or construction fails, the exception is caught and
				// contactimp stays null.
				contactimp = (AbstractContact) cls.getDeclaredConstructor(
						ClientInfo.class).newInstance(ci);
				if (contactimp == null)
					throw new ObjectNotFoundException(MipUi
							.get("miplib_ContactImplFactory_1"));
			} catch (IllegalArgumentException | SecurityException
					| InstantiationException | IllegalAccessException e) {

			} catch (InvocationTargetException e1) {
				// Only exceptions thrown inside the plugin constructor are logged; the other
				// failures in this block are dropped without a log entry.
				log.warn("", e1);

			} catch (NoSuchMethodException | ClassNotFoundException
					| ObjectNotFoundException e) {

			}
			// Null whenever loading or construction failed.
			return contactimp;
		}
		case IMPLTYPE_DHMI_ABOARD:
			return null;
		case IMPLTYPE_DHMI_LDAP:
			return new MipLdapContactImp(ci);
		default:
			return null;
		}
	}
}
