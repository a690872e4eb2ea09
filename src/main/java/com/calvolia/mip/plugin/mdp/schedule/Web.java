/*
 * Describes one configured web request: its URL, a parameter template, the method, the encoding
 * and an optional request that must run first. The string fields start empty rather than null, so
 * readers can compare them without null checks. MdpSSOServiceImpl reads url and params and fills
 * login placeholders into them.
 */
package com.calvolia.mip.plugin.mdp.schedule;

import com.calvolia.mip.mkey.schedule.object.DataSource;

/**
 * v1推送监控和单点登录使用的一个web请求(mdp-config.xml 中的 mdp:request)：
 * 地址、参数串(如 "user={username}&pwd={password}")、提交方式、编码，
 * 以及需要先执行的依赖请求(denpendentRequest，如登录)。
 */
public class Web extends DataSource {

	private static final long serialVersionUID = 1L;

	private String url = "";

	private String params = "";

	private String method = "";

	private String encoding = "";

	private Web denpendentRequest;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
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

	/**
	 * 依赖的请求，没有时为null
	 */
	public Web getDenpendentRequest() {
		return denpendentRequest;
	}

	public void setDenpendentRequest(Web denpendentRequest) {
		this.denpendentRequest = denpendentRequest;
	}
}
