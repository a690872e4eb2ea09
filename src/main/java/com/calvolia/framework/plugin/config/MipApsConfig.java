/*
 * XStream maps the apsconfig element here; its child onlinetype says which push channels the
 * plugin uses.
 */
package com.calvolia.framework.plugin.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A plugin's push (APS) settings.
 */
@XStreamAlias("apsconfig")
public class MipApsConfig {

	private MipOnlineType onlinetype;

	public MipOnlineType getOnlinetype() {
		return onlinetype;
	}
}
