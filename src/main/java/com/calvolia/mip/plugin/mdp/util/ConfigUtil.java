/*
 * Exposes the MDP and global configuration objects as static fields, each fetched once when the
 * class first loads.
 */
package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdp.config.MdpConfiguration;

public class ConfigUtil {
	public static MdpConfiguration mdpConfiguration = MdpConfiguration.getConfiguration();
	public static GlobalConfiguration globalConfiguration = GlobalConfiguration.getConfiguration();
}
