/*
 * Base for outgoing message objects that wrap a dom4j Document: subclasses fill doc, then outXml
 * returns it as text and out as UTF-8 bytes, both null while doc is unset.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;

public abstract class MSCObject {
	Logger log = Logger.getLogger(MSCObject.class);
	
	protected Document doc = null;
	public abstract void in(String pContent);
	public String outXml() {
		if(doc!=null){
			return doc.asXML();
		}else{
			return null;
		}
	}
	
	public Document getXML() {
		return doc;
	}
	
	public byte[] out() {
		if (doc !=null) {
			try {
				return doc.asXML().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
}
