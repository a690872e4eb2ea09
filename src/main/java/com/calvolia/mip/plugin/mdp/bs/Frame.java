/*
 * Holds one frame's settings as plain mutable fields, plus a list of dom4j elements that is kept
 * by reference. The class can be serialized and shallow-copied through clone.
 */
package com.calvolia.mip.plugin.mdp.bs;

import java.io.Serializable;
import java.util.List;

import org.dom4j.Element;

/**
 * bs-page 下 bs-frame 节点的配置：框架页地址、从主页面取地址的正则、框架页编码，
 * 以及 mdp:regex 子节点(按正则从主页面取值替换地址中的 $名称)。
 */
public class Frame implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	private String regex;

	private String encoding;

	private List<Element> listRegex;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public List<Element> getListRegex() {
		return listRegex;
	}

	/**
	 * The caller's list is stored as given and not copied, so later changes to that list show
	 * through getListRegex.
	 */
	public void setListRegex(List<Element> listRegex) {
		this.listRegex = listRegex;
	}

	/**
	 * 浅复制，复制品与原对象共用 listRegex
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// The class implements Cloneable, so super.clone does not throw here and this null return
		// is never reached.
		return null;
	}
}
