/*
 * Two strings read by XStream from the socketprefix element: prefix selects the commands, and
 * dispatcher names the class that serves them.
 */
package com.calvolia.framework.plugin.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A socket command prefix (the part after '@' in "action@prefix") and the CommandNode class
 * that the QRY router hands such commands to.
 */
@XStreamAlias("socketprefix")
public class MipSocketPrefix {

	private String prefix;

	private String dispatcher;

	public String getPrefix() {
		return prefix;
	}

	public String getDispatcher() {
		return dispatcher;
	}
}
