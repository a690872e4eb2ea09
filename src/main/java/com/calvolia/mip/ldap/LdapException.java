/*
 * Checked exception that wraps another exception as its cause.
 */
package com.calvolia.mip.ldap;

public class LdapException extends Exception {
	private static final long serialVersionUID = 895608877820407553L;

	public LdapException(Exception e) {
		super(e);
	}
}
