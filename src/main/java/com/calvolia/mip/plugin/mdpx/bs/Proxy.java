/*
 * Immutable proxy description. The host, port and optional account are fixed by the constructor
 * and exposed only through getters, and the object is Serializable so it can be kept with other
 * session data.
 */
package com.calvolia.mip.plugin.mdpx.bs;

import java.io.Serializable;

/**
 * 访问客户系统时使用的代理服务器，取自 mdp-config.xml 中 bs-config 的
 * proxyIp、proxyPort、proxyUsername、proxyPassword 属性。
 */
public class Proxy implements Serializable {

	private static final long serialVersionUID = 1L;

	private String proxyHost;

	/**
	 * Stored as an int with no range check, so 0 or a negative value is kept exactly as passed in.
	 */
	private int proxyPort;

	private String username;

	private String password;

	public Proxy(String proxyHost, int proxyPort, String username, String password) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.username = username;
		this.password = password;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
