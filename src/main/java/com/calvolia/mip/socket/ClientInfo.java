/*
 * Holds the per-client state as plain fields with getters and setters, plus a loosely typed
 * attributes map for anything else. The login flag starts false and the password retry counter
 * starts at 0, and both stay so until server code changes them. Serialization writes the
 * attributes map too, so every value stored in it must itself be Serializable or writing the
 * object fails. The remote address and Calendar fields are both serializable types.
 */
package com.calvolia.mip.socket;

import java.io.Serializable;
import java.net.SocketAddress;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * What the server knows of one connected client: set up when the socket session starts (or per
 * HTTP session for MSC3/WAP), filled in by the USR login, and carried in the session attribute
 * "clientInfo". Free-form values (aeskey, outputType, imei, screen size, dh_header, ...) go in the
 * attributes map. Serializable so the cloud mode can keep it in memcached.
 */
public class ClientInfo implements Serializable {

	/**
	 * Kept fixed so a stored serialized copy is still read after recompiling. If fields are added
	 * without changing it, old copies load with those fields at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/** failed password attempts on this connection; USRCommandNode drops the client after 3 */
	public int passwordretryCount = 0;

	/**
	 * Raw and unsynchronized, and handed out directly by getAttributes, so callers write into this
	 * very map. Threads that share one ClientInfo must coordinate their own access.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap attributes = new HashMap();

	private String uid;
	private String username;
	private String password;
	private String truename;
	private String ssoid;
	private String appid;
	private String branchid;
	private String branchname;
	private String enterpriseCode;
	private String mobileType;
	private String loginType;
	private Calendar loginTime;
	private boolean login = false;
	private SocketAddress remoteAddress;

	/** while set, the decoder keeps collecting bytes until they end with stringSocketWaitFor */
	private boolean socketNeedWaitFor = false;
	private String stringSocketWaitFor;

	@SuppressWarnings("rawtypes")
	public HashMap getAttributes() {
		return attributes;
	}

	/**
	 * The HTTP request headers recorded under the "dh_header" attribute, or null before they
	 * have been recorded.
	 */
	@SuppressWarnings("rawtypes")
	public Map getDHHeader() {
		// The cast throws ClassCastException if something other than a Map was stored under that
		// key.
		return (Map) attributes.get("dh_header");
	}

	/**
	 * Called when the connection or request that used this client ends. The WAP servlet keeps
	 * the same ClientInfo in its HTTP session after calling this, so the login state and the
	 * attributes are kept; there is nothing else held to release.
	 */
	public void dispose() {
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getSsoid() {
		return ssoid;
	}

	public void setSsoid(String ssoid) {
		this.ssoid = ssoid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getBranchid() {
		return branchid;
	}

	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}

	public String getBranchname() {
		return branchname;
	}

	public void setBranchname(String branchname) {
		this.branchname = branchname;
	}

	public String getEnterpriseCode() {
		return enterpriseCode;
	}

	public void setEnterpriseCode(String enterpriseCode) {
		this.enterpriseCode = enterpriseCode;
	}

	public String getMobileType() {
		return mobileType;
	}

	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setLoginTime(Calendar loginTime) {
		this.loginTime = loginTime;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public SocketAddress getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(SocketAddress remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public boolean isSocketNeedWaitFor() {
		return socketNeedWaitFor;
	}

	public String getStringSocketWaitFor() {
		return stringSocketWaitFor;
	}

}
