/*
 * SMS settings for the ISAG type, built only through its full constructor. It stores the address,
 * sp id, password, fa, fa_num, product id, retry count, base number and canExtends, sets the
 * platform name from MipUi, type to ISAG and operators to RouterFactory.CTCC. Order and unorder
 * numbers, sendall, the active-sms flag, brewid and appid keep their defaults until setters change
 * them.
 */
package com.calvolia.mip.config.wireless;

import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.wireless.router.RouterFactory;

public class SMS_ISAG extends ISMSBaseConfig {
	private String isag_address = "";
	private String isag_spid = "";
	private String password = "";
	/**
	 * String fields default to empty rather than null, and fa defaults to "0". The constructor
	 * overwrites address, spid, password, fa and pro_id with its arguments, so a null argument
	 * replaces the empty default.
	 */
	private String fa = "0";
	private String pro_id = "";
	private String order_num = "";
	private String unorder_num = "";
	private boolean isag_sendall;
	private String fa_num;// 号码通
	/**
	 * Starts false, and only setActiveSms changes it.
	 */
	private boolean isActiveSms = false;
	private String brewid = "";
	private String appid = "";
	/**
	 * There is no no-argument constructor, so code that needs an instance must supply every
	 * argument. isag_productid is stored in pro_id.
	 */
	public SMS_ISAG( String isag_address, String isag_spid, String password, String fa, String fa_num, String isag_productid,int retryCount,String baseNum,boolean canExtends) {
		super();
		this.setPlatformName(MipUi.get("miplib_SMS_ISAG_1"));
		this.isag_address = isag_address;
		this.isag_spid = isag_spid;
		this.password = password;
		this.fa = fa;
		this.fa_num = fa_num;
		this.pro_id = isag_productid;
		this.retryCount = retryCount;
		this.baseNumber = baseNum;
		this.canExtends = canExtends;
		this.type = ISMSBaseConfig.ISAG;
		this.operators = RouterFactory.CTCC;
	}
	public boolean isActiveSms() {
		return isActiveSms;
	}
	public void setActiveSms(boolean isActiveSms) {
		this.isActiveSms = isActiveSms;
	}
	public String getBrewid() {
		return brewid;
	}
	public void setBrewid(String brewid) {
		this.brewid = brewid;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getFa() {
		return fa;
	}
	public void setFa(String fa) {
		this.fa = fa;
	}
	public boolean isIsag_sendall() {
		return isag_sendall;
	}
	public void setIsag_sendall(boolean isag_sendall) {
		this.isag_sendall = isag_sendall;
	}
	public String getFa_num() {
		return fa_num;
	}
	public void setFa_num(String fa_num) {
		this.fa_num = fa_num;
	}
	public String getIsag_address() {
		return isag_address;
	}
	public void setIsag_address(String isag_address) {
		this.isag_address = isag_address;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPro_id() {
		return pro_id;
	}
	public void setPro_id(String pro_id) {
		this.pro_id = pro_id;
	}
	public String getOrder_num() {
		return order_num;
	}
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
	public String getUnorder_num() {
		return unorder_num;
	}
	public void setUnorder_num(String unorder_num) {
		this.unorder_num = unorder_num;
	}
	public String getIsag_spid() {
		return isag_spid;
	}
	public void setIsag_spid(String isag_spid) {
		this.isag_spid = isag_spid;
	}
	
}
