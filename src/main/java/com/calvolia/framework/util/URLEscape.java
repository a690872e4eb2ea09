package com.calvolia.framework.util;

/**
 * URL中 &amp; ? = + 及其%编码的替换与还原: the framework's name for plugin.mdp.util.URLEscape, whose
 * URLEncode/URLDecode it hands on.
 */
public class URLEscape extends com.calvolia.mip.plugin.mdp.util.URLEscape {
}
