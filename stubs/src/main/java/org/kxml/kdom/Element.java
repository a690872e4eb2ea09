/*
 * Stand-in for org.kxml.kdom.Element of kXML 1 (not served by Maven Central): an element of the tree
 * that org.kxml.kdom.Document builds. As in kXML, its children are Strings (text) and Elements, in
 * document order. Only the members the code calls.
 */
package org.kxml.kdom;

import java.util.ArrayList;
import java.util.List;

public class Element {

	private final List<Object> children = new ArrayList<Object>();

	Element(org.w3c.dom.Element dom) {
		for (org.w3c.dom.Node n = dom.getFirstChild(); n != null; n = n.getNextSibling()) {
			switch (n.getNodeType()) {
			case org.w3c.dom.Node.ELEMENT_NODE:
				children.add(new Element((org.w3c.dom.Element) n));
				break;
			case org.w3c.dom.Node.TEXT_NODE:
			case org.w3c.dom.Node.CDATA_SECTION_NODE:
				children.add(n.getNodeValue());
				break;
			default:
				// comments and processing instructions are not kept
				break;
			}
		}
	}

	/** the number of child nodes (text and elements) */
	public int getChildCount() {
		return children.size();
	}

	/** the child at index: a String for text, an Element for an element */
	public Object getChild(int index) {
		return children.get(index);
	}
}
