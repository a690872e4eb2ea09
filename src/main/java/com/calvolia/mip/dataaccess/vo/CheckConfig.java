/*
 * Carries the device check switches: the IMEI and IMSI checks start off, forced checking starts on
 * and auto-binding starts off. The setters setForceCheck and setAutoBanding give bean properties
 * named forceCheck and autoBanding.
 */
package com.calvolia.mip.dataaccess.vo;

public class CheckConfig {
	/*校验imei开关*/
	private boolean imei;
	/*校验imsi开关*/
	private boolean imsi;
	/*是否强制检查*/
	private boolean isForceCheck = true;//默认为true
	/*是否自动绑定*/
	private boolean isAutoBanding = false;//默认为false
	
	public boolean isImei() {
		return imei;
	}
	public void setImei(boolean imei) {
		this.imei = imei;
	}
	public boolean isImsi() {
		return imsi;
	}
	public void setImsi(boolean imsi) {
		this.imsi = imsi;
	}
	public boolean isForceCheck() {
		return isForceCheck;
	}
	public void setForceCheck(boolean isForceCheck) {
		this.isForceCheck = isForceCheck;
	}
	public boolean isAutoBanding() {
		return isAutoBanding;
	}
	public void setAutoBanding(boolean isAutoBanding) {
		this.isAutoBanding = isAutoBanding;
	}
	
}
