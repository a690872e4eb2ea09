/*
 * Stand-in for com.calvolia.wireless.sms.SMSServerConfig of the carriers' SMS gateway client
 * library: the login and address of one SMS gateway, made by the connections'
 * getSMSServerConfig(...).
 */
package com.calvolia.wireless.sms;

public class SMSServerConfig {

	private String username;

	private String password;

	private String host;

	private int port;

	/** The service number; the gateway stand-in does not act on it. */
	private String baseNumber;

	/** SGIP only: the node number of this service provider. */
	private int nodeNum;

	/** SGIP only: the port the gateway delivers to; the stand-in delivers in-process. */
	private int listenPort;

	public SMSServerConfig(String username, String password, String host, int port, String baseNumber,
			int nodeNum, int listenPort) {
		this.username = username;
		this.password = password;
		this.host = host;
		this.port = port;
		this.baseNumber = baseNumber;
		this.nodeNum = nodeNum;
		this.listenPort = listenPort;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public int getNodeNum() {
		return nodeNum;
	}
}
