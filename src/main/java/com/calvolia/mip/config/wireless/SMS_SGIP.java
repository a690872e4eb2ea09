/*
 * Holds settings for the SGIP type: server address and port, login name and password, two service
 * ids, sp id, charge term id, corp id, node number and a listen port. Both constructors set the
 * platform name to the literal SGIP, type to SGIP and operators to RouterFactory.UNIOM. The full
 * constructor also copies each connection argument, retry count, base number and canExtends.
 */
package com.calvolia.mip.config.wireless;

import com.calvolia.mip.wireless.router.RouterFactory;

public class SMS_SGIP extends ISMSBaseConfig{
	private String InfoXServerAddr;
	private String InfoXServerPort;
	private String loginName;
	private String loginPasswd;
	private String ServiceId;
	private String Mserviceid;
	private String SPID;
	private String ChargeTermID;
	private String CorpId;
	/**
	 * Held as a long, but the full constructor takes an int and widens it, while setNodeNum
	 * accepts a long. Values beyond the int range can therefore only come in through the setter.
	 */
	private long nodeNum;
	/**
	 * Defaults to "18801". No constructor argument sets it, so only setListenport changes it.
	 */
	private String listenport="18801";
	public SMS_SGIP(String infoXServerAddr, String infoXServerPort, String loginName,
	String loginPasswd, String serviceId, String mserviceid,String spid,String chargeTermID,String corpId,int nodeNum,int retryCount,String baseNum,boolean canExtends) {
		super();
		InfoXServerAddr = infoXServerAddr;
		InfoXServerPort = infoXServerPort;
		this.loginName = loginName;
		this.loginPasswd = loginPasswd;
		ServiceId = serviceId;
		Mserviceid = mserviceid;
		this.SPID = spid;
		this.ChargeTermID = chargeTermID;
		this.CorpId = corpId;
		this.nodeNum = nodeNum;
		this.retryCount = retryCount;
		this.baseNumber = baseNum;
		this.canExtends = canExtends;
		this.setPlatformName("SGIP");
		this.type = ISMSBaseConfig.SGIP;
		this.operators = RouterFactory.UNIOM;
	}
	/**
	 * Leaves the connection fields null and nodeNum at 0, with retryCount at the base default of
	 * 2.
	 */
	public SMS_SGIP() {
		super();
		this.setPlatformName("SGIP");
		this.type = ISMSBaseConfig.SGIP;
		this.operators = RouterFactory.UNIOM;
	}
	public String getInfoXServerAddr() {
		return InfoXServerAddr;
	}
	public void setInfoXServerAddr(String infoXServerAddr) {
		InfoXServerAddr = infoXServerAddr;
	}
	public String getInfoXServerPort() {
		return InfoXServerPort;
	}
	public void setInfoXServerPort(String infoXServerPort) {
		InfoXServerPort = infoXServerPort;
	}
	public String getServiceId() {
		return ServiceId;
	}
	public void setServiceId(String serviceId) {
		ServiceId = serviceId;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String id) {
		loginName = id;
	}
	public String getLoginPasswd() {
		return loginPasswd;
	}
	public void setLoginPasswd(String passwd) {
		loginPasswd = passwd;
	}
	public String getMserviceid() {
		return Mserviceid;
	}
	public void setMserviceid(String mserviceid) {
		Mserviceid = mserviceid;
	}
	public String getSPID() {
		return SPID;
	}
	public void setSPID(String spid) {
		SPID = spid;
	}
	public String getChargeTermID() {
		return ChargeTermID;
	}
	public void setChargeTermID(String chargeTermID) {
		ChargeTermID = chargeTermID;
	}
	public String getCorpId() {
		return CorpId;
	}
	public void setCorpId(String corpId) {
		CorpId = corpId;
	}
	public long getNodeNum() {
		return nodeNum;
	}
	public void setNodeNum(long nodeNum) {
		this.nodeNum = nodeNum;
	}
	public String getListenport() {
		return listenport;
	}
	public void setListenport(String listenport) {
		this.listenport = listenport;
	}
}
