/*
 * Abstract base for the SMS settings classes that follow. It holds the fields they all inherit,
 * plus the type codes SGIP, CMPP2, CMPP3, ISAG and SMGP that subclass constructors put into type.
 * Most subclass constructors also fill operators from a RouterFactory constant and set
 * platformName. The setters store values as given and do no checks.
 */
package com.calvolia.mip.config.wireless;

public abstract class ISMSBaseConfig {
	public static final String SGIP = "SGIP";
	public static final String CMPP2 = "CMPP2";
	public static final String CMPP3 = "CMPP3";
	public static final String ISAG = "ISAG";
	public static final String SMGP = "SMGP";
	protected String id;
	protected String baseNumber;
	protected String platformName;
	/**
	 * An instance made through a no-argument subclass constructor keeps this value of 2. The full
	 * constructors overwrite it with the caller's count.
	 */
	protected int retryCount = 2;
	protected boolean enable = false;
	/**
	 * Starts false, unlike IMMSBaseConfig, where canExtends starts true.
	 */
	protected boolean canExtends;
	protected String type;
	protected int operators;
	
	private String enterpriseid;
	
	public String getEnterpriseid() {
		return enterpriseid;
	}
	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}
	public String getPlatformName() {
		return platformName;
	}
	public String getBaseNumber() {
		return baseNumber;
	}
	public void setBaseNumber(String baseNumber) {
		this.baseNumber = baseNumber;
	}
	public void setPlatformName(String PlatformName) {
		this.platformName = PlatformName;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public boolean isCanExtends() {
		return canExtends;
	}
	public void setCanExtends(boolean canExtends) {
		this.canExtends = canExtends;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getOperators() {
		return operators;
	}
	public void setOperators(int operators) {
		this.operators = operators;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
