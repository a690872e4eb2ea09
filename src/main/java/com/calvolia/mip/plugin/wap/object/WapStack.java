/*
 * Holds one history entry: an XML document and an optional URL, with isFull recording that content
 * has been set. Until an argument constructor or a put method sets it, both getters return null.
 */
package com.calvolia.mip.plugin.wap.object;

import java.io.Serializable;

import org.dom4j.Document;

public class WapStack implements Cloneable, Serializable {
	private static final long serialVersionUID = 5450507802229269726L;
	
	public WapStack() {
	}

	public WapStack(Document _xml) {
		xml = _xml;
		isFull = true;
	}
	public WapStack(Document _xml,String _url) {
		xml = _xml;
		url = _url;
		isFull = true;
	}
	public String getUrl() {
		if (isFull){
			return url;
		}
		return null;
	}

	public Document getXml() {
		if (isFull){
			return xml;
		}
		return null;
	}

	public boolean isFull() {
		return isFull;
	}
	
	public void putXml(Document _xml){
		xml = _xml;
		isFull = true;
	}
	public void putUrl(String _url){
		url = _url;
		isFull = true;
	}
	/**
	 * super.clone is a shallow copy, so the clone shares the same Document and url with the
	 * original. Because the class implements Cloneable, the catch branch is not reached.
	 */
	@Override
	public Object clone(){
		try {
			return super.clone();
		}
		catch(CloneNotSupportedException e){
			e.printStackTrace();
			return null;
		}
	}
	public static final int stackLength = 10;
	private Document xml;
	private String url;
	
	private boolean isFull;
	
}
