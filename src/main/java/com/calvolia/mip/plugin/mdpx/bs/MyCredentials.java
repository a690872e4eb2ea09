/*
 * Immutable holder for one HTTP authentication account. The constructor sets all four values once,
 * and the getters only read them back. The username and password are kept exactly as given,
 * placeholders included, because nothing in this class substitutes them. The class is Serializable
 * so the account can be stored alongside other serializable session objects.
 */
package com.calvolia.mip.plugin.mdpx.bs;

import java.io.Serializable;

/**
 * 客户系统的HTTP认证(windows认证)账户，取自 bs-page 下的 mdp:auth 节点：
 * authPolicy(BASIC、DIGEST、NTLM)、username、password、domain。
 * 用户名和密码中可含 {username}、{password}，发送前换成当前用户的账户。
 */
public class MyCredentials implements Serializable {

	private static final long serialVersionUID = 1L;

	private String authPolicy;

	private String username;

	private String password;

	private String domain;

	/**
	 * No value is checked here, so nulls and empty strings are stored and returned unchanged.
	 */
	public MyCredentials(String authPolicy, String username, String password, String domain) {
		this.authPolicy = authPolicy;
		this.username = username;
		this.password = password;
		this.domain = domain;
	}

	/**
	 * 认证方式：BASIC、DIGEST 或 NTLM
	 */
	public String getAuthPolicy() {
		return authPolicy;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * windows域，NTLM认证时使用
	 */
	public String getDomain() {
		return domain;
	}
}
