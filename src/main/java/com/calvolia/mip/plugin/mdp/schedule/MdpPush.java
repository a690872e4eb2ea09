/*
 * Holds one mdp:push entry: its requests, enterprise code, appid and loopTime, which the job
 * compares with the measured seconds per user.
 */
package com.calvolia.mip.plugin.mdp.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含多个业务的数据源监控的基类
 * 
 */
public class MdpPush {
	private List<Web> listWeb;
	private String enterpriseCode;
	private int loopTime;
	private String appid;

	/**
	 * The defaults keep each field non-null; a loopTime of -1 means none was set, so the job keeps
	 * the configured users per thread.
	 */
	public MdpPush() {
		this.listWeb = new ArrayList<Web>();
		this.enterpriseCode = "";
		this.loopTime = -1;
		this.appid = "";
	}

	public List<Web> getListWeb() {
		return listWeb;
	}

	public void setListWeb(List<Web> listWeb) {
		this.listWeb = listWeb;
	}

	public String getEnterpriseCode() {
		return enterpriseCode;
	}

	public void setEnterpriseCode(String enterpriseCode) {
		this.enterpriseCode = enterpriseCode;
	}

	public int getLoopTime() {
		return loopTime;
	}

	public void setLoopTime(int loopTime) {
		this.loopTime = loopTime;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

}
