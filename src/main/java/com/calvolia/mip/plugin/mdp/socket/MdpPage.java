/*
 * Holds a page's URL hash code together with two optional string tables: hidden fields and URLs
 * found in the page. Identity comes only from the URL hash, so pages can be matched by URL
 * whatever their tables hold.
 */
package com.calvolia.mip.plugin.mdp.socket;

import java.util.Hashtable;

class MdpPage {

	/**
	 * This is the only field used by equals and hashCode. It may be null, and two null hashes
	 * compare equal.
	 */
	Integer urlHashCode;

	Hashtable<String, String> hiddenFields;
	
	Hashtable<String, String> urlMapInPage;
	
	public MdpPage(Integer urlHashCode) {
		this.urlHashCode = urlHashCode;
	}

	public MdpPage(Integer urlHashCode, Hashtable<String, String> hiddenFields) {
		this.urlHashCode = urlHashCode;
		this.hiddenFields = hiddenFields;
	}

	public MdpPage(Integer urlHashCode, Hashtable<String, String> hiddenFields,
			Hashtable<String, String> urlMapInPage) {
		this.urlHashCode = urlHashCode;
		this.hiddenFields = hiddenFields;
		this.urlMapInPage = urlMapInPage;
	}

	public Hashtable<String, String> getHiddenFields() {
		return hiddenFields;
	}

	public Integer getUrlHashCode() {
		return urlHashCode;
	}

	@Override
	public int hashCode() {
		// Integer.hashCode is the value itself, so a urlHashCode of 7 gives 31 * 1 + 7 = 38, and
		// null gives 31.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result
				+ ((urlHashCode == null) ? 0 : urlHashCode.hashCode());
		return result;
	}

	/**
	 * hiddenFields and urlMapInPage are ignored here. Two pages with the same URL hash but
	 * different tables count as the same key in a set or map.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final MdpPage other = (MdpPage) obj;
		if (urlHashCode == null) {
			if (other.urlHashCode != null)
				return false;
		} else if (!urlHashCode.equals(other.urlHashCode))
			return false;
		return true;
	}

	public void setHiddenFields(Hashtable<String, String> hiddenFields) {
		this.hiddenFields = hiddenFields;
	}

	public Hashtable<String, String> getUrlMapInPage() {
		return urlMapInPage;
	}

	public void setUrlMapInPage(Hashtable<String, String> urlMapInPage) {
		this.urlMapInPage = urlMapInPage;
	}

}
