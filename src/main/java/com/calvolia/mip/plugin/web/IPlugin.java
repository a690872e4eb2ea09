/*
 * Hooks the server calls on a plugin: whether it is enabled for a code type, deletion and login
 * events, job bracketing, and handing over APS XML and GPS client data.
 */
package com.calvolia.mip.plugin.web;

import com.calvolia.mip.socket.ClientInfo;

import org.dom4j.Document;

public interface IPlugin {
	public boolean enable(int codeType);
	public void deleteMipSysuser(String userId);
	public void deleteMipBranch(String branchId);
	
	/**
	 * Both login calls take the request as an XML string and answer with a dom4j Document.
	 */
	public Document userLoginByClient(String xml);	
	public Document userLoginByWeb(String xml);
	
	
	/*
	 * 开始一个新操作
	 */
	public void startjob();
	/*
	 * 结束一个操作
	 */
	public void endjob();
	/*
	 * aps处理
	 */
	public void respAps(String xmlstr);
	
	/*
	 * gps轨迹处理
	 */
	public void respGps(ClientInfo client);
}
