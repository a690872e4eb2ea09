/*
 * A java-type rule that only stores a class name and a method name as strings. The constructor
 * fixes the type to java, and nothing here resolves or checks those names.
 */
package com.calvolia.mip.plugin.mdp.bs;

/**
 * 用java类处理内容的规则(type="java")：调用 className 的静态方法 method(String 内容, String url)，
 * 返回值作为新的内容。
 */
public class SpiderJavaRule extends SpiderRule {

	private static final long serialVersionUID = 1L;

	private String className;

	private String method;

	public SpiderJavaRule() {
		super("java");
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
