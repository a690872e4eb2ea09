/*
 * Plain holder for the five custom field labels. It has no setters, so its values arrive only
 * through XStream setting the fields directly when the XML is read.
 */
package com.calvolia.mip.dataaccess.vo;

/**
 * 企业（或个人通讯录）自定义扩展字段 C1 至 C5 的名称，空的名称表示该字段不用。
 * 以 XStream XML 的形式存在 MipSysUserExtend 和 MipPersonalUserExtend 的 userextend 中。
 */
public class UserExtend {

	private String c1;

	private String c2;

	private String c3;

	private String c4;

	private String c5;

	public String getC1() {
		return c1;
	}

	public String getC2() {
		return c2;
	}

	public String getC3() {
		return c3;
	}

	public String getC4() {
		return c4;
	}

	public String getC5() {
		return c5;
	}
}
