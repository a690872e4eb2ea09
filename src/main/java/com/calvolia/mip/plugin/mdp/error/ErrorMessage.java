/*
 * Holds the plugin's error codes as eight-digit string constants grouped by their first five
 * digits: 00201 for input parameters, 00202 for configuration templates and 00203 for data
 * fetching, with the last three digits numbering the entries within each group.
 */
package com.calvolia.mip.plugin.mdp.error;

/**
 * 错误码定义类
 * 
 */
public class ErrorMessage {
	/**
	 * 输入参数异常
	 */
	public final static String MDP_ActionIsEmpty = "00201001";
	public final static String MDP_UrlIsEmpty = "00201002";
	public final static String MDP_NoDhmiInterface = "00201003";
	public final static String MDP_MultiDhmiInterface = "00201004";
	/**
	 * 配置文件异常
	 */
	public final static String MDP_StringToXmlError = "00202001";
	/**
	 * Template codes come in pairs: 002 and 004 refer to the request template, 003 and 005 to the
	 * response template.
	 */
	public final static String MDP_InvalidXsltOfRequestTemplate = "00202002";
	public final static String MDP_InvalidXsltOfResponseTemplate = "00202003";
	public final static String MDP_ParseRequestTemplateError = "00202004";
	public final static String MDP_ParseResponseTemplateError = "00202005";
	/**
	 * 爬取数据异常
	 */
	public final static String MDP_BsSpiderError = "00203001";
	public final static String MDP_InvalidBsSource = "00203002";
	public final static String MDP_InvalidDbSource = "00203003";
	public final static String MDP_RequestBsSourceError = "00203004";
	public final static String MDP_RequestDbSourceError = "00203005";
	public final static String MDP_DealFrameError = "00203006";
	public final static String MDP_ExtentionErrorOfJava = "00203007";
	public final static String MDP_ExtentionErrorOfJavascript = "00203008";
	public final static String MDP_HtmlToXhtmlError = "00203009";
	public final static String MDP_PreXhtmlToMscError = "00203010";
}
