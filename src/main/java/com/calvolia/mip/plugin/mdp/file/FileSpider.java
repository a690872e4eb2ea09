/*
 * A Spider subclass whose Transfer override returns null rather than building a Document.
 */
package com.calvolia.mip.plugin.mdp.file;

import com.calvolia.mip.plugin.mdp.Spider;

import org.dom4j.Document;

/**
 * Xml产生器。适用于本地为xml文件资源的情况。
 * 
 * @see Document
 */
public class FileSpider extends Spider {
	@Override
	public Document Transfer() {
		return null;
	}
}
