/*
 * Stand-in for com.calvolia.wireless.ussd.USSDCConfig of the carriers' gateway client library: the
 * login and address of a USSD center (USSDC).
 */
package com.calvolia.wireless.ussd;

public class USSDCConfig {

	private String systemId;

	private String password;

	private String ip;

	private int port;

	public USSDCConfig(String systemId, String password, String ip, int port) {
		this.systemId = systemId;
		this.password = password;
		this.ip = ip;
		this.port = port;
	}

	public String getSystemId() {
		return systemId;
	}

	public String getPassword() {
		return password;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
