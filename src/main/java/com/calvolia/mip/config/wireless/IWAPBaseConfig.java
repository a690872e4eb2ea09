/*
 * Concrete settings holder for an enable flag, a retry count, a canExtends flag, an operator code,
 * a base number and an enterprise id, each behind a plain getter and setter. It has no type field,
 * and nothing here assigns operators, so it stays 0 until setOperators is called.
 */
package com.calvolia.mip.config.wireless;

public class IWAPBaseConfig {
	protected  boolean enable = false;
	/**
	 * Starts at 2 retries, disabled, and with canExtends false.
	 */
	protected int retryCount = 2;
	protected  boolean canExtends;
	protected int operators;
	protected String baseNumber;
	
	private String enterpriseid;
	
	public String getEnterpriseid() {
		return enterpriseid;
	}
	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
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
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public boolean isCanExtends() {
		return canExtends;
	}
	public void setCanExtends(boolean canExtends) {
		this.canExtends = canExtends;
	}
}
