/*
 * Holds process-wide service references in static fields: the user service (a MipUserServiceImpl
 * until replaced), the SSL interface (null until set) and plugins keyed by id. The setters and
 * getters just write and read these fields. The plugin map is a plain HashMap returned directly,
 * so changes made through getAllIPlugins affect the registry.
 */
package com.calvolia.mip.util;

import com.calvolia.mip.plugin.service.MipSSLInterface;
import com.calvolia.mip.plugin.service.MipUserInterface;
import com.calvolia.mip.plugin.service.impl.MipUserServiceImpl;
import com.calvolia.mip.plugin.web.IPlugin;

import java.util.HashMap;
import java.util.Map;

public class InterfaceUtils {
    private static MipUserInterface mipUserService = new MipUserServiceImpl();
    private static MipSSLInterface mipSSLInterface;
    private static Map<String, IPlugin> iPlugins = new HashMap<String, IPlugin>();

    private InterfaceUtils() {
    }

    public static void setMipUserService(MipUserInterface userService) {
        mipUserService = userService;
    }

    public static MipUserInterface getMipUserService() {
        return mipUserService;
    }

    public static MipSSLInterface getMipSSLInterface() {
        return mipSSLInterface;
    }

    public static void setMipSSLInterface(MipSSLInterface mipSSLInterface) {
        InterfaceUtils.mipSSLInterface = mipSSLInterface;
    }

    /**
     * Returns null for an id that was never registered.
     */
    public static IPlugin getIPlugins(String pluginId) {
        return iPlugins.get(pluginId);
    }

    public static Map<String, IPlugin> getAllIPlugins() {
        return iPlugins;
    }

    /**
     * A second registration under the same id replaces the first.
     */
    public static void setIPlugins(String pluginId, IPlugin plugin) {
        iPlugins.put(pluginId, plugin);
    }
}
