/*
 * Carries a single-sign-on check result, the user id plus an optional dom4j parameter list node,
 * from the verifier to its callers.
 */
package com.calvolia.mip.dataaccess.vo;

import org.dom4j.Element;

/**
 * 单点登录验证的结果：userid 为认证服务器返回的用户标识（失败时为 "-1"），
 * paramlistElement 为应答中的 /msc/data/paramlist 节点，没有时为 null。
 */
public class SSOVerifyUserStruct {

	private String userid;

	/**
	 * Callers must check this for null before reading any child elements.
	 */
	private Element paramlistElement;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Element getParamlistElement() {
		return paramlistElement;
	}

	public void setParamlistElement(Element paramlistElement) {
		this.paramlistElement = paramlistElement;
	}
}
