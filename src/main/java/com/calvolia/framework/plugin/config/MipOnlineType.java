/*
 * Three int flags read by XStream from child elements of onlinetype, one per channel. An element
 * left out keeps the int default 0, which marks that channel unused.
 */
package com.calvolia.framework.plugin.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The channels a plugin pushes over: 0 marks a channel unused, so a user online status that
 * uses it gets no default push rule for the plugin.
 */
@XStreamAlias("onlinetype")
public class MipOnlineType {

	private int client;

	private int web;

	private int wap;

	public int getClient() {
		return client;
	}

	public int getWeb() {
		return web;
	}

	public int getWap() {
		return wap;
	}
}
