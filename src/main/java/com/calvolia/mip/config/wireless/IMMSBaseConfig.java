/*
 * Abstract base holding the fields that MMSConfig and MMS_ISAG share: type, operator code, enable
 * and canExtends flags, base number and enterprise id, each behind a plain getter and setter. The
 * subclass constructors put MM7 or ISAG into type.
 */
package com.calvolia.mip.config.wireless;

public abstract class IMMSBaseConfig {
	public static final String MM7 = "MM7";
	public static final String ISAG = "ISAG";
	protected String type;
	protected int operators;
	/**
	 * A new instance starts disabled and with canExtends true, whereas ISMSBaseConfig starts
	 * canExtends false.
	 */
	protected  boolean enable = false;
	protected  boolean canExtends = true;
	protected String baseNumber;
	
	private String enterpriseid;
	
	public String getEnterpriseid() {
		return enterpriseid;
	}
	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	public int getOperators() {
		return operators;
	}
	public void setOperators(int operators) {
		this.operators = operators;
	}
	public String getBaseNumber() {
		return baseNumber;
	}
	public void setBaseNumber(String baseNumber) {
		this.baseNumber = baseNumber;
	}
}
