package com.calvolia.mip.config.wireless;

/**
 * Settings start disabled, with empty strings and port 0, until the setters run. Only enable is
 * protected, so subclasses can reach it directly.
 */
public class USSDConfig{
protected boolean enable = false;
private String ussdcip="";
private int ussdcport=0;
private String systemid="";
private String password="";
/**
 * Empty by default, never null, unless a setter is handed null.
 */
private String serviceCode="";
    /**
	 * @return the enable
	 */
	public boolean isEnable() {
		return enable;
	}

	/**
	 * @param enable the enable to set
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
/**
	 * @return the serviceCode
	 */
	public String getServiceCode() {
		return serviceCode;
	}

	/**
	 * @param serviceCode the serviceCode to set
	 */
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	/**
     * @return Returns the spid.
     */
    
	public String getSystemid() {
		return this.systemid;
	}

	/**
	 * @param spid
	 *            The spid to set.
	 */
	public void setSystemid(String spid) {
		this.systemid = spid;
	}

	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * @param sppassword
	 *            The sppassword to set.
	 */
	public void setPassword(String sppassword) {
		this.password = sppassword;
	}

	/**
	 * @return the ussdcip
	 */
	public String getUssdcip() {
		return ussdcip;
	}

	/**
	 * @param ussdcip the ussdcip to set
	 */
	public void setUssdcip(String ussdcip) {
		this.ussdcip = ussdcip;
	}

	/**
	 * @return the ussdcport
	 */
	public int getUssdcport() {
		return ussdcport;
	}

	/**
	 * @param ussdcport the ussdcport to set
	 */
	public void setUssdcport(int ussdcport) {
		this.ussdcport = ussdcport;
	}
}
