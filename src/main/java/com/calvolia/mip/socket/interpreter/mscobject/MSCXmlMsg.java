/*
 * Wraps an XML document handed in through setDoc; in ignores raw text.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

import org.dom4j.Document;

/**
 * 处理客户端的提交的是一段纯粹Xml内容
 * 
 */
public class MSCXmlMsg extends MSCObject {
	public void setDoc(Document doc) {
		this.doc = doc;
	}

	@Override
	public void in(String msgContent) {
	}
}
