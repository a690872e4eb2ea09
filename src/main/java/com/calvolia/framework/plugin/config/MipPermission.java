/*
 * Filled by XStream from a permission element or built in code through the setters. privacybit is
 * stored as given, with no check that two permissions of one category use different bits.
 */
package com.calvolia.framework.plugin.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One permission of a category: privacybit is the bit it takes in a role's or user's privacy
 * value (see PermissionHelper.getPermissionBit).
 */
@XStreamAlias("permission")
public class MipPermission {

	private String id;

	private String permissionname;

	private int privacybit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPermissionname() {
		return permissionname;
	}

	public void setPermissionname(String permissionname) {
		this.permissionname = permissionname;
	}

	public int getPrivacybit() {
		return privacybit;
	}

	public void setPrivacybit(int privacybit) {
		this.privacybit = privacybit;
	}
}
