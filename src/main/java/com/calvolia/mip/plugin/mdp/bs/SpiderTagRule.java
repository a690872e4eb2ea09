/*
 * Holds the start and end tags of a spider rule of type "tag"; the constructor fixes that type in
 * SpiderRule, and both tags are plain properties filled through the setters.
 */
package com.calvolia.mip.plugin.mdp.bs;

/**
 * 按起止标签截取内容的规则(type="tag")：从 startTag 到 endTag(含两端，不区分大小写)。
 */
public class SpiderTagRule extends SpiderRule {

	private static final long serialVersionUID = 1L;

	private String startTag;

	private String endTag;

	public SpiderTagRule() {
		super("tag");
	}

	public String getStartTag() {
		return startTag;
	}

	public void setStartTag(String startTag) {
		this.startTag = startTag;
	}

	public String getEndTag() {
		return endTag;
	}

	public void setEndTag(String endTag) {
		this.endTag = endTag;
	}
}
