package com.calvolia.framework.plugin.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * UI entry of a plugin. Only its alias is registered; no field of MipCategory holds one.
 */
@XStreamAlias("ui")
public class MipUI {
}
