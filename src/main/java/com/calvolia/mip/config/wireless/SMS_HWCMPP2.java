/*
 * ISMSBaseConfig subclass for the CMPP2 type, holding a server address and port, sp id, password
 * and service id. Both constructors set the platform name from MipUi, type to CMPP2 and operators
 * to RouterFactory.CMCC. The full constructor also stores the connection fields, retry count, base
 * number and canExtends.
 */
package com.calvolia.mip.config.wireless;

import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.wireless.router.RouterFactory;

public class SMS_HWCMPP2 extends ISMSBaseConfig {
	/**
	 * The port is kept as a string, and nothing here parses or checks it.
	 */
	private String InfoXServerAddr;
	private String InfoXServerPort;
	private String ServiceId;
	private String SPId;
	private String SPPasswd;
	
	public SMS_HWCMPP2(String infoXServerAddr, String infoXServerPort, String spId, String spPasswd,
	String serviceId, int retryCount,String baseNum,boolean canExtends) {
		super();
		this.setPlatformName(MipUi.get("miplib_SMS_HWCMPP2_1"));
		InfoXServerAddr = infoXServerAddr;
		InfoXServerPort = infoXServerPort;
		this.SPPasswd = spPasswd;
		this.ServiceId = serviceId;
		this.retryCount = retryCount;
		this.SPId = spId;
		this.baseNumber = baseNum;
		this.canExtends =canExtends;
		this.type = ISMSBaseConfig.CMPP2;
		this.operators = RouterFactory.CMCC;
	}
	/**
	 * Leaves the connection fields null and retryCount at the base default of 2, to be filled
	 * later through the setters.
	 */
	public SMS_HWCMPP2() {
		super();
		this.setPlatformName(MipUi.get("miplib_SMS_HWCMPP2_1"));
		this.type = ISMSBaseConfig.CMPP2;
		this.operators = RouterFactory.CMCC;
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
	public String getSPId() {
		return SPId;
	}
	public void setSPId(String id) {
		SPId = id;
	}
	public String getSPPasswd() {
		return SPPasswd;
	}
	public void setSPPasswd(String passwd) {
		SPPasswd = passwd;
	}
}
