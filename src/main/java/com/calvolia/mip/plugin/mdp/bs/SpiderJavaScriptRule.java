/*
 * A javascript-type rule that stores a script path and a function name as plain strings. The
 * constructor fixes the type to javascript, and nothing here loads or checks the script.
 */
package com.calvolia.mip.plugin.mdp.bs;

/**
 * 用javascript处理内容的规则(type="javascript")：执行mdp配置目录下 js/filePath 脚本中的函数
 * method(内容, url)，返回值作为新的内容。
 */
public class SpiderJavaScriptRule extends SpiderRule {

	private static final long serialVersionUID = 1L;

	private String filePath;

	private String method;

	public SpiderJavaScriptRule() {
		super("javascript");
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
