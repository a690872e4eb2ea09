package com.calvolia.framework.plugin.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Push type of a plugin's APS settings. Only its alias is registered; no field of the
 * configuration holds one.
 */
@XStreamAlias("pushtype")
public class MipPushType {
}
