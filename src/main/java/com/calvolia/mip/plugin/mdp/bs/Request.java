/*
 * A mutable holder for one request's URL, method, encoding and parameters. The string fields start
 * as empty strings and the parameter list starts empty, so the getters return null only after a
 * setter has been given null.
 */
package com.calvolia.mip.plugin.mdp.bs;

import com.calvolia.mip.plugin.mdp.socket.KeyAndValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次连续请求中的一个请求：地址、提交方式、编码和参数。
 * 由请求模板生成的文档里的每个tc或request节点对应一个。
 */
public class Request {

	private String url = "";

	private String method = "";

	private String encoding = "";

	/**
	 * 参数列表，调用方直接往里添加和删除
	 */
	private List<KeyAndValue> params = new ArrayList<KeyAndValue>();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public List<KeyAndValue> getParams() {
		return params;
	}
}
