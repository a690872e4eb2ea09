/*
 * An abstract base for the settings that every rule type shares. Each subclass passes its fixed
 * type string to the protected constructor, and there is no setter for type. The field
 * initializers give the defaults: mode is add, replacement and escape are empty strings, and the
 * rest are null. Child rules form a tree through spiderRule, which is kept by reference.
 */
package com.calvolia.mip.plugin.mdp.bs;

import java.io.Serializable;
import java.util.List;

/**
 * bs-page 下一条 bs-rule 规则的公共部分。规则按类型(type)分为 tag、regex、java、javascript、import，
 * 按模式(mode)分为 add(截取匹配的内容，缺省)、remove(删除匹配的内容)、replace(替换匹配的内容)。
 * 一条规则可以带子规则，子规则作用在父规则处理后的内容上。
 */
public abstract class SpiderRule implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String MODE_ADD = "add";

	private String id;

	private String type;

	/**
	 * The initializer and setMode both turn a missing value into add, so mode is never null.
	 */
	private String mode = MODE_ADD;

	private String caption;

	/**
	 * setReplacement maps null to an empty string, so this field is never null.
	 */
	private String replacement = "";

	/**
	 * Unlike mode and replacement, setEscape stores null as given.
	 */
	private String escape = "";

	private String parenturl;

	private List<SpiderRule> spiderRule;

	protected SpiderRule(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 规则类型，由规则类决定：tag、regex、java、javascript、import
	 */
	public String getType() {
		return type;
	}

	public String getMode() {
		return mode;
	}

	/**
	 * 未配置mode(null)时为add
	 */
	public void setMode(String mode) {
		this.mode = mode == null ? MODE_ADD : mode;
	}

	/**
	 * 标题，add模式下加在截取结果之前：【标题】
	 */
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * replace模式的替换内容，未配置时为空串
	 */
	public String getReplacement() {
		return replacement;
	}

	public void setReplacement(String replacement) {
		this.replacement = replacement == null ? "" : replacement;
	}

	/**
	 * 截取结果的转义：encode(转义html)、decode(反转义html)，空串为不处理
	 */
	public String getEscape() {
		return escape;
	}

	public void setEscape(String escape) {
		this.escape = escape;
	}

	/**
	 * 所属节点(bs-page或父规则)的url属性
	 */
	public String getParenturl() {
		return parenturl;
	}

	public void setParenturl(String parenturl) {
		this.parenturl = parenturl;
	}

	/**
	 * 子规则，没有时为null
	 */
	public List<SpiderRule> getSpiderRule() {
		return spiderRule;
	}

	public void setSpiderRule(List<SpiderRule> spiderRule) {
		// The list is stored as given and not copied, so it is shared with the caller.
		this.spiderRule = spiderRule;
	}
}
