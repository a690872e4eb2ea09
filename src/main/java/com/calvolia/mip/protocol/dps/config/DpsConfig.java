/*
 * Holds the preview engine's settings in static fields that every caller reads through the static
 * getters; there is no instance, so a value set here is seen by every later conversion.
 */
package com.calvolia.mip.protocol.dps.config;

/**
 * Settings of the document preview engine, set once at server start by ServerConfig.serverInit.
 */
public class DpsConfig {

	private static String installdir = "";

	// true in server mode v1: previews are made the old way
	private static boolean old = false;

	// margin cut from the pages of a PDF turned into JPG; "" cuts nothing
	private static String pdfcutmargin = "";

	// scale of preview images against the client's screen
	private static double magnification = 1.0;

	// width and height swapped for landscape pages
	private static boolean exchangeWH = false;

	// local Word files are opened as PDF instead of as they are
	private static boolean localDocToPdf = false;

	/**
	 * Sets only installdir and old; the other settings keep the values they are declared with,
	 * such as pdfcutmargin "" and magnification 1.0.
	 */
	public static void init(String installdir, boolean old) {
		DpsConfig.installdir = installdir;
		DpsConfig.old = old;
	}

	public static String getInstalldir() {
		return installdir;
	}

	public static boolean isOld() {
		return old;
	}

	public static String getPdfcutmargin() {
		return pdfcutmargin;
	}

	public static double getMagnification() {
		return magnification;
	}

	public static boolean isExchangeWH() {
		return exchangeWH;
	}

	public static boolean isLocalDocToPdf() {
		return localDocToPdf;
	}
}
