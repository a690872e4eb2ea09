/*
 * Stand-in for org.kxml.kdom.Document of kXML 1 (not served by Maven Central): a document tree read
 * from an org.kxml.parser.XmlParser. Only the members the code calls.
 */
package org.kxml.kdom;

import java.io.IOException;

import org.kxml.parser.XmlParser;

public class Document {

	private Element root;

	public Document() {
	}

	/** reads the whole input of the parser into this document */
	public void parse(XmlParser parser) throws IOException {
		root = new Element(parser.read().getDocumentElement());
	}

	/** the root element, or null before parse */
	public Element getRootElement() {
		return root;
	}
}
