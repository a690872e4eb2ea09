package com.calvolia.mip.plugin.mdp.extention;

/**
 * 向模板插件输入参数字段
 * 
 */
public class DataPackageField {
	// cookies
	public final static String FIELD_COOKIES = "COOKIES";
	// 用户id
	public final static String FIELD_USERID = "USERID";
	// 用户名
	public final static String FIELD_USERNAME = "USERNAME";
	// 转换配置
	public final static String FIELD_TC = "TRANSFERCONFIG";
	// 业务配置
	public final static String FIELD_BSCONFIG = "BSCONFIG";
	// 数据包
	public final static String FIELD_DATAPACKAGE = "DATAPACKAGE";
}
