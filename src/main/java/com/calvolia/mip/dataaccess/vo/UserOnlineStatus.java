/*
 * Value object for a user's online state on three channels (client, wap and web), with value-based
 * equality so it can serve as a map key such as in PushRule.
 */
package com.calvolia.mip.dataaccess.vo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("userOnlineStatus")
public class UserOnlineStatus {
	
	/**
	 * The fields are public as well as having setters; changing one after the object is used as a
	 * hash key changes its hash, and lookups then miss it.
	 */
	public boolean client;
	public boolean wap;
	public boolean web;
	
	public boolean isClient() {
		return client;
	}
	public void setClient(boolean client) {
		this.client = client;
	}
	public boolean isWap() {
		return wap;
	}
	public void setWap(boolean wap) {
		this.wap = wap;
	}
	public boolean isWeb() {
		return web;
	}
	public void setWeb(boolean web) {
		this.web = web;
	}
	public UserOnlineStatus(boolean client, boolean wap, boolean web) {
		super();
		this.client = client;
		this.wap = wap;
		this.web = web;
	}

	/**
	 * Uses 1231 and 1237 for true and false, the same values Boolean.hashCode gives; for example
	 * all three true gives 31+1231=1262, then 40353, then 1252174.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = 31 * result + (this.client ? 1231 : 1237);
		result = 31 * result + (this.wap ? 1231 : 1237);
		result = 31 * result + (this.web ? 1231 : 1237);
		return result;
	}

	/**
	 * Two instances are equal only when all three flags match and both are of exactly this class,
	 * so subclasses never equal it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserOnlineStatus other = (UserOnlineStatus) obj;
		if (this.client != other.client)
			return false;
		if (this.wap != other.wap)
			return false;
		if (this.web != other.web)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Joins the three flags with no separator, so (true, false, true) becomes "truefalsetrue".
		return new StringBuilder(String.valueOf(this.client)).append(this.wap).append(this.web).toString();
	}
	
	
}
