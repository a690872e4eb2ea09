/*
 * Settings holder on top of IMMSBaseConfig with the type fixed at MM7 by the constructor. It adds
 * credentials, the MMSC URL and IP, timeout and resend count, VAS ids, service code, sender
 * address, charging party and a listen port. Every value is filled after construction through
 * setters, and nothing here checks ranges or formats.
 */
package com.calvolia.mip.config.wireless;

public class MMSConfig extends IMMSBaseConfig{
	private String username;
	private String password;
	private String mmscUrl;
	private String mmscIp;
	private int timeout;
	private int reSendCount;
	private String vasid;
	private String vaspid;
	private String serviceCode;
	private String senderAddress;
	/**
	 * chargedParty starts at 0 and chargedPartyId at the empty string rather than null, so
	 * getChargedPartyId returns a non-null value even if its setter is never called.
	 */
	private int  chargedParty=0;
	private String  chargedPartyId="";
	/**
	 * Kept as a string, so any numeric port check is left to the code that reads it.
	 */
	private String listenport;
	
	
	/**
	 * super() applies IMMSBaseConfig's defaults first (disabled, canExtends true) before type is
	 * set to MM7. A later setType call can still replace it.
	 */
	public MMSConfig() {
		super();
		this.type = IMMSBaseConfig.MM7;
	}
	public String getListenport() {
		return listenport;
	}
	public void setListenport(String listenport) {
		this.listenport = listenport;
	}
	public String getMmscIp() {
		return mmscIp;
	}
	public void setMmscIp(String mmscIp) {
		this.mmscIp = mmscIp;
	}
	public String getMmscUrl() {
		return mmscUrl;
	}
	public void setMmscUrl(String mmscUrl) {
		this.mmscUrl = mmscUrl;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getReSendCount() {
		return reSendCount;
	}
	public void setReSendCount(int reSendCount) {
		this.reSendCount = reSendCount;
	}
	public String getSenderAddress() {
		return senderAddress;
	}
	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}
	public String getServiceCode() {
		return serviceCode;
	}
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getVasid() {
		return vasid;
	}
	public void setVasid(String vasid) {
		this.vasid = vasid;
	}
	public String getVaspid() {
		return vaspid;
	}
	public void setVaspid(String vaspid) {
		this.vaspid = vaspid;
	}
	public int getChargedParty() {
		return chargedParty;
	}
	public void setChargedParty(int chargedParty) {
		this.chargedParty = chargedParty;
	}
	public String getChargedPartyId() {
		return chargedPartyId;
	}
	public void setChargedPartyId(String chargePartyId) {
		this.chargedPartyId = chargePartyId;
	}

}
