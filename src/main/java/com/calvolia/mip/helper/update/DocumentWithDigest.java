/*
 * Pairs a dom4j document with the digest computed while building it.
 */
package com.calvolia.mip.helper.update;

import org.dom4j.Document;

public class DocumentWithDigest {

	public Document doc;
	public String digest;
}
