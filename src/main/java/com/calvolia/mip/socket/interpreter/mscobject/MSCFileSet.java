/*
 * Serializes a fileset element as its own document: each out builds a fresh doc rooted at a copy
 * of the element, so setFileset must precede out.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MSCFileSet extends MSCObject {
	private Element fileset;
	@Override
	public void in(String pContent) {
		
	}
	
	public byte[] out() {
		doc = DocumentHelper.createDocument();
		doc.setRootElement(fileset.createCopy());
		return super.out();
	}

	
	public Element getFileset() {
		return fileset;
	}

	public void setFileset(Element fileset) {
		this.fileset = fileset;
	}

	
}
