/*
 * A regex-type rule that stores a pattern and an optional template as strings. The constructor
 * fixes the type to regex, and nothing here compiles the pattern.
 */
package com.calvolia.mip.plugin.mdp.bs;

/**
 * 按正则表达式截取内容的规则(type="regex")。add模式下可带模板(template)，
 * 用 $1、$2 等引用匹配组重组每段截取结果。
 */
public class SpiderRegexRule extends SpiderRule {

	private static final long serialVersionUID = 1L;

	private String regex;

	private String template;

	public SpiderRegexRule() {
		super("regex");
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
}
