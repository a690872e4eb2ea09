/*
 * A mutable bean with a single user field: setUser replaces the value, getUser returns it as
 * stored, and it stays null until set.
 */
package com.calvolia.mip.adapter.sso.activesession;

/**
 * A logged-in user's session as ActiveSession registers it under its SSO session id: the MIP user
 * it belongs to.
 */
public class MipSession {

	/** MIP用户ID，ActiveSession以此映射到会话ID */
	private String user;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
