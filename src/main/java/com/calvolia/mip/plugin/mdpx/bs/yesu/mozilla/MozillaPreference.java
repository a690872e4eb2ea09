/*
 * Names browser engine preference keys as string constants covering network, proxy, rendering,
 * language, security and privacy settings, with trailing comments noting the type or meaning of
 * some values.
 */
package com.calvolia.mip.plugin.mdpx.bs.yesu.mozilla;

public class MozillaPreference
{
	/**
	 * Each value is the literal preference key and the field name is only the label callers use,
	 * so the two can differ in wording and sense.
	 */
	public static String BROWSE_WITH_CARET = "accessibility.browsewithcaret"; // boolean
																				// 默认以普通模式工作，而不是光标模式
	public static String NETWORK_CACHE_SIZE = "browser.cache.disk.capacity"; // int
																				// （缓存大小，以kb为单位）
	public static String RENDERING_USE_OWN_COLORS = "browser.display.use_document_colors"; // 默认显示颜色，而不是页面定义的数值
	public static String RENDERING_USE_OWN_FONTS = "browser.display.use_document_fonts";
	/**
	 * The key is a disable flag, so its value has the opposite sense of the word allow in the
	 * field name.
	 */
	public static String SECURITY_ALLOW_POPUPS = "dom.disable_open_during_load"; // 弹出窗口
	/**
	 * This key is also a disable flag, opposite in sense to the allow in the field name.
	 */
	public static String SECURITY_ALLOW_WINDOW_STATUS_CHANGE = "dom.disable_window_status_change"; // 允许页面脚本修改app的状态条
	public static String DISPLAY_SMOOTHSCROLL = "general.smoothScroll"; // 平滑滚动页面
	public static String IMAGE_ANIMATION_MODE = "image.animation_mode";
	public static String RENDERING_LANGUAGE = "intl.accept_languages";
	public static String LANGUAGE_DEFAULT_ENCODING = "intl.charset.default";
	public static String LANGUAGE_AUTODETECT_ENCODING = "intl.charset.detector";
	/**
	 * These two security keys are enable flags, unlike the disable keys above.
	 */
	public static String SECURITY_JAVA_ENABLED = "security.enable_java";
	public static String SECURITY_JAVASCRIPT_ENABLED = "javascript.enabled";
	public static String NETWORK_PROXY_AUTO_URL = "network.proxy.autoconfig_url";
	public static String NETWORK_HTTP_PROXY = "network.proxy.http";
	/**
	 * Each proxy host key pairs with a _port key for the same protocol.
	 */
	public static String NETWORK_HTTP_PROXY_PORT = "network.proxy.http_port";
	public static String NETWORK_FTP_PROXY = "network.proxy.ftp";
	public static String NETWORK_FTP_PROXY_PORT = "network.proxy.ftp_port";
	public static String NETWORK_SSL_PROXY = "network.proxy.ssl";
	public static String NETWORK_SSL_PROXY_PORT = "network.proxy.ssl_port";
	public static String NETWORK_SOCKS_PROXY = "network.proxy.socks";
	public static String NETWORK_SOCKS_PROXY_PORT = "network.proxy.socks_port";
	public static String NETWORK_PROXY_IGNORE_HOSTS = "network.proxy.no_proxies_on";
	public static String NETWORK_PROXY_MODE = "network.proxy.type"; // 0:no
																	// proxy;
																	// 1:manual;
																	// 2:proxy
																	// auto
																	// config
	public static String SECURITY_COOKIES_ACCEPT = "network.cookie.cookieBehavior";
	public static String PRIVACY_REMEMBER_PASSWORDS = "signon.rememberSignons";

}
