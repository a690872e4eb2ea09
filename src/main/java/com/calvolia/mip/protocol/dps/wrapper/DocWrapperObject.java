/*
 * Wraps a dom4j MSC page together with its page count, either given ready-made or built by cutting
 * plain text into fixed-size chunks. createPage is the shared empty skeleton that the other
 * wrappers fill in.
 */
package com.calvolia.mip.protocol.dps.wrapper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * One page of a document as an MSC page (msc/head/title, msc/body), and the number of pages.
 */
public class DocWrapperObject extends SFPWrapperObject {

	private Document doc;
	private int maxPage;

	public DocWrapperObject(Document doc, int maxPage) {
		this.doc = doc;
		this.maxPage = maxPage;
	}

	/**
	 * Cuts the text into pages of pageChars characters and keeps page (1 = first; past the end
	 * gives the last page). Line breaks become br elements.
	 */
	public DocWrapperObject(String text, int page, int pageChars) {
		// Ceiling division with a floor of 1: 2500 characters at 1000 per page give 3 pages, and
		// empty text still gives one empty page.
		maxPage = Math.max(1, (text.length() + pageChars - 1) / pageChars);
		page = Math.max(1, Math.min(page, maxPage));
		String pageText = text.substring((page - 1) * pageChars, Math.min(text.length(), page * pageChars));
		doc = createPage();
		Element body = doc.getRootElement().element("body");
		// The limit -1 keeps trailing empty strings, so a final newline still yields a last br;
		// the pattern handles both CRLF and LF line ends.
		String[] lines = pageText.split("\r?\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0)
				body.addElement("br");
			body.addText(lines[i]);
		}
	}

	/**
	 * An empty page: msc type show with a title attribute, head/title and body.
	 */
	public static Document createPage() {
		Document doc = DocumentHelper.createDocument();
		Element msc = doc.addElement("msc").addAttribute("type", "show").addAttribute("title", "");
		msc.addElement("head").addElement("title");
		msc.addElement("body");
		return doc;
	}

	public Document getDoc() {
		return doc;
	}

	public int getMaxPage() {
		return maxPage;
	}
}
