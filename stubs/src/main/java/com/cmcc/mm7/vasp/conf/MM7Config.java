/*
 * Stand-in for com.cmcc.mm7.vasp.conf.MM7Config of China Mobile's MM7 VASP SDK (not published in
 * any registry): the settings of an MM7 sender or receiver. The stand-in acts on the login, the
 * largest message size, the charset and the listen address; the MMSC address, log, SSL, timeout,
 * resend and ConnConfig settings are kept as given (the MMSC is played on this machine).
 */
package com.cmcc.mm7.vasp.conf;

import java.util.ArrayList;
import java.util.List;

public class MM7Config {

	private int authenticationMode;

	private String userName;

	private String password;

	private int maxMsgSize;

	private String logPath;

	private int logLevel;

	private String charSet;

	private String mmscURL;

	private List<String> mmscIP = new ArrayList<String>();

	private boolean useSSL;

	private String listenIP;

	private int listenPort;

	private int backLog;

	private int timeOut;

	private int reSendCount;

	private int logNum;

	private int logInterval;

	private int logSize;

	private String mmscId;

	private String connConfigName;

	public void setAuthenticationMode(int authenticationMode) {
		this.authenticationMode = authenticationMode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Largest submit in bytes; 0 for no limit. */
	public int getMaxMsgSize() {
		return maxMsgSize;
	}

	public void setMaxMsgSize(int maxMsgSize) {
		this.maxMsgSize = maxMsgSize;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public String getCharSet() {
		return charSet;
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	public void setMMSCURL(String mmscURL) {
		this.mmscURL = mmscURL;
	}

	public void setMMSCIP(List<String> mmscIP) {
		this.mmscIP = mmscIP;
	}

	public void addMMSCIP(String ip) {
		mmscIP.add(ip);
	}

	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

	public String getListenIP() {
		return listenIP;
	}

	public void setListenIP(String listenIP) {
		this.listenIP = listenIP;
	}

	public int getListenPort() {
		return listenPort;
	}

	public void setListenPort(int listenPort) {
		this.listenPort = listenPort;
	}

	public int getBackLog() {
		return backLog;
	}

	public void setBackLog(int backLog) {
		this.backLog = backLog;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setReSendCount(int reSendCount) {
		this.reSendCount = reSendCount;
	}

	public void setLogNum(int logNum) {
		this.logNum = logNum;
	}

	public void setLogInterval(int logInterval) {
		this.logInterval = logInterval;
	}

	public void setLogSize(int logSize) {
		this.logSize = logSize;
	}

	public void setMmscId(String mmscId) {
		this.mmscId = mmscId;
	}

	public void setConnConfigName(String connConfigName) {
		this.connConfigName = connConfigName;
	}
}
