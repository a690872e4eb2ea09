/*
 * Holds one DHMI connection entry: portal, workflow and MDP server addresses that start at
 * localhost defaults, an appid, and a flag for automatically creating MSC2-to-MSC3 bridge users.
 * An entry counts as complete only once it has a non-empty id, which is what callers test before
 * storing or returning it.
 */
package com.calvolia.mip.plugin.mdpdhmi.config;

import org.apache.commons.lang.StringUtils;

/**
 * DHMI服务器地址
 * 
 */
public class DHMIConfiguration {
	
	/**
	 * mdp同步数据到mip是否开启 MSC2toMSC3自动生成桥接人员
	 */
	public final static boolean DHMI_MSC2toMSC3_ENABLE = true;
	public final static boolean DHMI_MSC2toMSC3_DISABLE = false;

	/**
	 * DHMI门户服务器默认访问地址 pturl
	 */
	public final static String DEFAULT_PTURL = "http://localhost:81/dhmi";
	/**
	 * DHMI单点登录服务器默认访问地址 ssourl
	 */
	public final static String DEFAULT_SSOURL = "http://localhost:81/dhmi";

	/**
	 * DHMI流程服务器默认访问地址 workflowurl
	 */
	public final static String DEFAULT_WORKFLOWURL = "http://localhost:81/dhmi";

	/**
	 * dhmi mdp数据访问服务默认地址
	 */
	public final static String DEFAULT_MDPURL = "http://localhost:8080/";

	/**
	 * A null or empty id is ignored, so the field stays null and isFull returns false until setId
	 * supplies a value.
	 */
	public DHMIConfiguration(String id) {
		if(StringUtils.isNotEmpty(id)){
			this.id = id;
		}
	}

	private String id;

	/**
	 * dhmi 门户，流程，门户默认全部地址
	 */
	private String appServerURL = DEFAULT_PTURL;

	
	/**
	 * dhmi 门户，流程，门户默认全部地址
	 */
	private String workflowServerURL = DEFAULT_WORKFLOWURL;

	/**
	 * dhmi平台mdp名称（部门名称或者分公司名称）
	 */
	private String appid;
	
	/**
	 * dhmi mdp数据访问服务地址
	 */
	private String mdpServerURL = "http://localhost:8080/";
	
	/**
	 * mdp 订阅mip msc2 多从信息 启用
	 */
	private boolean enableMsc2to3 = DHMI_MSC2toMSC3_DISABLE;

	

	public String getAppServerURL() {
		return appServerURL;
	}

	public void setAppServerURL(String serverURL) {
		this.appServerURL = serverURL;
	}

	public String getWorkflowServerURL() {
		return workflowServerURL;
	}

	public void setWorkflowServerURL(String serverURL) {
		this.workflowServerURL = serverURL;
	}


	public String getMdpServerURL() {
		return mdpServerURL;
	}

	public void setMdpServerURL(String serverURL) {
		this.mdpServerURL = serverURL;
	}

	

	public boolean isEnableMsc2to3() {
		return enableMsc2to3;
	}

	/**
	 * Only a case-insensitive "true" turns the flag on, so "TRUE" enables it while null, empty or
	 * "yes" all disable it.
	 */
	public void setEnableMsc2to3(String isMsc2to3Enable) {
		if(StringUtils.isNotEmpty(isMsc2to3Enable)&&"true".equalsIgnoreCase(isMsc2to3Enable)){
			this.enableMsc2to3 = DHMI_MSC2toMSC3_ENABLE;
		}else{
			this.enableMsc2to3 = DHMI_MSC2toMSC3_DISABLE;
		}
	}

	public String getId() {
		return id;
	}

	/**
	 * Unlike the constructor, stores null or empty as given, which makes isFull return false.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
	
	/**
	 * Only the id is checked; the URLs always hold at least their defaults and appid may stay
	 * null.
	 */
	public boolean isFull() {
		if(StringUtils.isNotEmpty(id)){
			return true;
		}
		return false;
	}

}
