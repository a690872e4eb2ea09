/*
 * Holds settings for the SMGP type: server address and port, login name and password, two service
 * ids, sp id and charge term id. Both constructors set type to SMGP, the platform name to the
 * literal SMGP3.0 and operators to RouterFactory.CTCC.
 */
package com.calvolia.mip.config.wireless;

import com.calvolia.mip.wireless.router.RouterFactory;

public class SMS_SMGP extends ISMSBaseConfig{
	private String InfoXServerAddr;
	private String InfoXServerPort;
	private String loginName;
	private String loginPasswd;
	private String ServiceId;
	private String Mserviceid;
	private String SPID;
	private String ChargeTermID;
	/**
	 * Copies each argument into its field, then sets type, platform name and operators after them,
	 * so those three never come from the caller. Unlike SMS_SGIP, it takes no corp id or node
	 * number and has no listen port.
	 */
	public SMS_SMGP(String infoXServerAddr, String infoXServerPort, String loginName,
	String loginPasswd, String serviceId, String mserviceid,String spid,String chargeTermID,int retryCount,String baseNum,boolean canExtends) {
		super();
		InfoXServerAddr = infoXServerAddr;
		InfoXServerPort = infoXServerPort;
		this.loginName = loginName;
		this.loginPasswd = loginPasswd;
		ServiceId = serviceId;
		Mserviceid = mserviceid;
		this.SPID = spid;
		this.ChargeTermID = chargeTermID;
		this.retryCount = retryCount;
		this.baseNumber = baseNum;
		this.canExtends = canExtends;
		this.type = ISMSBaseConfig.SMGP;
		this.setPlatformName("SMGP3.0");
		this.operators = RouterFactory.CTCC;
	}
	/**
	 * Leaves all connection fields null and retryCount at the base default of 2, to be filled
	 * later through the setters.
	 */
	public SMS_SMGP() {
		super();
		this.setPlatformName("SMGP3.0");
		this.type = ISMSBaseConfig.SMGP;
		this.operators = RouterFactory.CTCC;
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

}
