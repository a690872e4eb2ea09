/*
 * Carries a document set through setSuperDoc into which a contacts document's root is copied;
 * setSuperDoc must come first, since setContactsDoc only appends when doc already exists.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

import org.dom4j.Document;

public class MSCContactsMsg extends MSCObject {
	private Document contactsDoc=null;
	@Override
	public byte[] out() {
		
		return super.out();
	}
	
	public void setSuperDoc(Document doc){
		this.doc = doc;
	}

	@Override
	public void in(String pContent) {
		
		
	}
	

	public Document getContactsDoc() {
		return contactsDoc;
	}

	
	public void setContactsDoc(Document contactsDoc) {
		this.contactsDoc = contactsDoc;
		if(doc!=null){
			doc.getRootElement().add(contactsDoc.getRootElement().createCopy());
		}
	}


}
