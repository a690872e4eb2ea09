/*
 * Holds two locale texts, looked up once when the class is first loaded and then kept in public
 * static fields for the pages to read.
 */
package com.calvolia.mip.ui;

/*
 * Texts shared with the web pages' JSPs (change-password texts).
 * Each field's name is its key in the locale file that MipUi reads.
 */
public class MipWebJSPUi {

	public static String mipweb_user_changepass_3 = MipUi.get("mipweb_user_changepass_3");
	public static String mipweb_user_changepass_4 = MipUi.get("mipweb_user_changepass_4");
}
