/*
 * Holds the element currently being parsed together with an optional data source. The one-argument
 * constructor leaves the data source null, and both values can be replaced later through the
 * setters.
 */
package com.calvolia.mip.mkey.transfer;

import org.dom4j.Element;

public class ParseInput
{
	private Element currentElement;
	private DataSource dataSource;

	public ParseInput(Element currentElement) {
		this(currentElement,null);
	}
	public ParseInput(Element currentElement,DataSource dataSource) {
		super();
		this.currentElement = currentElement;
		this.dataSource = dataSource;
	}
	
	public Element getCurrentElement() {
		return currentElement;
	}
	public void setCurrentElement(Element currentElement) {
		this.currentElement = currentElement;
	}
	public DataSource getDataSource() {
		return dataSource;
	}
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	
}
