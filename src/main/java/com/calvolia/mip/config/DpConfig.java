/*
 * Settings for document conversion: the host and port of an OpenOffice service and the number of
 * characters per page.
 */
package com.calvolia.mip.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream maps an element named dpconfig onto this class by field name.
 */
@XStreamAlias("dpconfig")
public class DpConfig {
	private String openofficeip;
	private int openofficeport;//openoffice的端口
	private int pagecharcount;//每页的字数

	public String getOpenofficeip() {
		return openofficeip;
	}
	public void setOpenofficeip(String openofficeip) {
		this.openofficeip = openofficeip;
	}
	public int getOpenofficeport() {
		return openofficeport;
	}
	public void setOpenofficeport(int openofficeport) {
		this.openofficeport = openofficeport;
	}
	public int getPagecharcount() {
		return pagecharcount;
	}
	public void setPagecharcount(int pagecharcount) {
		this.pagecharcount = pagecharcount;
	}
}
