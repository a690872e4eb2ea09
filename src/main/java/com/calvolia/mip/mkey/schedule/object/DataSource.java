/*
 * Serializable description of one data source watched by push monitoring. Every field starts as
 * the empty string, so getters return "" rather than null unless a setter is given null.
 */
package com.calvolia.mip.mkey.schedule.object;

import java.io.Serializable;

/**
 * 推送监控的一个数据源(如 mdp-config.xml 中 mdp:push 下的一个 mdp:request)：
 * 标识、名称、所属应用、所属客户系统(sysid)，以及决定何时轮询的循环表达式。
 */
public class DataSource implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = "";

	private String name = "";

	private String appid = "";

	private String sysid = "";

	/**
	 * Stored without parsing, and this class never checks its syntax, so a malformed expression
	 * only shows up where it is evaluated.
	 */
	private String loopExpression = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getSysid() {
		return sysid;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public String getLoopExpression() {
		return loopExpression;
	}

	public void setLoopExpression(String loopExpression) {
		this.loopExpression = loopExpression;
	}
}
