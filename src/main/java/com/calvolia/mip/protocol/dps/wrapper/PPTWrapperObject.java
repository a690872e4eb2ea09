/*
 * Builds, at construction, an MSC page with one img per page, each src a viewppm query whose
 * pdfpath and url values are encoded by HttpHelper.mscEncode.
 */
package com.calvolia.mip.protocol.dps.wrapper;

import org.dom4j.Document;
import org.dom4j.Element;

import com.calvolia.mip.util.HttpHelper;

/**
 * A paged document (presentation or PDF) shown as one image per page. Each img asks for its page
 * with action viewppm, which renders that page of the PDF at pdfpath.
 */
public class PPTWrapperObject extends SFPWrapperObject {

	private Document documentPPtStruct;

	public PPTWrapperObject(String pdfPath, String name, int pageCount) {
		documentPPtStruct = DocWrapperObject.createPage();
		Element body = documentPPtStruct.getRootElement().element("body");
		// Pages are numbered from 1, as pageToJPG expects; a pageCount of 0 leaves the body empty,
		// and br goes only between images.
		for (int i = 1; i <= pageCount; i++) {
			if (i > 1)
				body.addElement("br");
			body.addElement("img").addAttribute("src", "?action=viewppm&pdfpath=" + HttpHelper.mscEncode(pdfPath)
					+ "&url=" + HttpHelper.mscEncode(name) + "&page=" + i);
		}
	}

	public Document getDocumentPPtStruct() {
		return documentPPtStruct;
	}
}
