/*
 * Only string constants naming SMS provider types. TYPE_ISAG equals ISMSBaseConfig.ISAG; the other
 * values differ from its type codes.
 */
package com.calvolia.mip.config.wireless;

public class SMSConfigProvider {
	public static final String TYPE_HWCMPP2 = "HWCMPP2";
	public static final String TYPE_HWCMPP3 = "HWCMPP3";
	public static final String TYPE_BMCCQXT = "BMCC_QXT";
	public static final String TYPE_DHWG = "DHWG";
	public static final String TYPE_ISAG="ISAG";
}
