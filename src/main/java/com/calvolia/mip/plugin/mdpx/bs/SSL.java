/*
 * Holds the settings for an SSL connection as a mutable bean: how clients authenticate, where the
 * key store and trust store live with their passwords and store types, the protocol name and the
 * port. Every field starts with a default, so a new instance reports authentication "single",
 * protocol "SSL", port 443, PKCS12 for both stores, and empty locations and passwords. The setters
 * store whatever they receive without checking it.
 */
package com.calvolia.mip.plugin.mdpx.bs;

public class SSL {

	//认证方式
	private String authType = "single";

	//CA证书
	private String keystoreUrl = "";

	//CA证书访问密码
	private String keystorePass = "";

	//服务器验证
	private String truststoreUrl = "";

	//服务器验证访问密码
	private String truststorePass = "";

	//SSL协议
	private String sslProtocol = "SSL";

	//SSL端口号
	private int sslPort = 443;

	// 证书类型
	private String keystoreType = "PKCS12";

	// 服务证书类型
	private String truststoreType = "PKCS12";


	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getKeystorePass() {
		return keystorePass;
	}

	public void setKeystorePass(String keystorePass) {
		this.keystorePass = keystorePass;
	}

	public String getKeystoreUrl() {
		return keystoreUrl;
	}

	public void setKeystoreUrl(String keystoreUrl) {
		this.keystoreUrl = keystoreUrl;
	}

	public String getSslProtocol() {
		return sslProtocol;
	}

	public void setSslProtocol(String sslProtocol) {
		this.sslProtocol = sslProtocol;
	}

	public String getTruststorePass() {
		return truststorePass;
	}

	public void setTruststorePass(String truststorePass) {
		this.truststorePass = truststorePass;
	}

	public String getTruststoreUrl() {
		return truststoreUrl;
	}

	public void setTruststoreUrl(String truststoreUrl) {
		this.truststoreUrl = truststoreUrl;
	}

	public int getSslPort() {
		return sslPort;
	}

	/**
	 * Accepts any int; no check against the valid port range is made here.
	 */
	public void setSslPort(int sslPort) {
		this.sslPort = sslPort;
	}

	public String getKeystoreType() {
		return keystoreType;
	}

	public void setKeystoreType(String keystoreType) {
		this.keystoreType = keystoreType;
	}

	public String getTruststoreType() {
		return truststoreType;
	}

	public void setTruststoreType(String truststoreType) {
		this.truststoreType = truststoreType;
	}
}
