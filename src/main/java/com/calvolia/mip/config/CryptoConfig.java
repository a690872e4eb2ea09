/*
 * Plain holder for a server version string, a partner id and a maximum user count, read and
 * written through getters and setters.
 */
package com.calvolia.mip.config;

public class CryptoConfig {
	/**
	 * 版本号
	 */
	private String server_version;
	
	private String partnerid;
	
	/**
	 * 最大用户数
	 */
	private int userlimit;
	
	public String getServer_version() {
		return server_version;
	}
	
	public void setServer_version(String server_version) {
		this.server_version = server_version;
	}
	
	public String getPartnerid() {
		return partnerid;
	}
	
	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}
	
	/**
	 * @return the userlimit
	 */
	public int getUserlimit() {
		return userlimit;
	}

	/**
	 * @param userlimit the userlimit to set
	 */
	public void setUserlimit(int userlimit) {
		this.userlimit = userlimit;
	}
}
