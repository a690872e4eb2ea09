/*
 * Mutable pair of a parameter name and its value, both set at construction and changeable through
 * the setters.
 */
package com.calvolia.mip.plugin.mdp.socket;

/**
 * 一个请求参数(键和值)。键为空串时表示不带键的参数，提交时只发送值。
 */
public class KeyAndValue {

	private String key;

	private String value;

	public KeyAndValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
