/*
 * Stores an app name, branch name, password and URL on top of the ISMSBaseConfig fields.
 */
package com.calvolia.mip.config.wireless;

import com.calvolia.mip.ui.MipUi;

public class SMS_DHWG extends ISMSBaseConfig{

    private String appname;
    private String branchname;
    private String passwd;
    private String dhwgurl;

    /**
     * Only the platform name is filled, from the MipUi text for key miplib_SMS_DHWG_1. type and id
     * stay null and operators stays 0 until set, and retryCount keeps its base default of 2.
     */
    public SMS_DHWG(){
    	super();
    	this.setPlatformName(MipUi.get("miplib_SMS_DHWG_1"));
    }
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public String getBranchname() {
		return branchname;
	}
	public void setBranchname(String branchname) {
		this.branchname = branchname;
	}
	public String getDhwgurl() {
		return dhwgurl;
	}
	public void setDhwgurl(String dhwgurl) {
		this.dhwgurl = dhwgurl;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
    

}
