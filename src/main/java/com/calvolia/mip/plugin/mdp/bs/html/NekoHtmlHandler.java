/*
 * Converts an HTML string into a dom4j Document with NekoHTML, building a new DOMParser on every
 * call so no parser state is shared between threads. The parser lowercases element and attribute
 * names, balances tags, turns off namespace processing and leaves script comment delimiters in
 * place. A Writer filter is placed in its pipeline, set to write UTF-8 into an in-memory buffer.
 * After parsing, any doctype node is removed and the W3C DOM is copied into dom4j. Every checked
 * exception is printed, and the method then returns null.
 */
package com.calvolia.mip.plugin.mdp.bs.html;

import com.calvolia.mip.mkey.config.GlobalConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.cyberneko.html.filters.Writer;
import org.cyberneko.html.parsers.DOMParser;
import org.dom4j.Document;
import org.dom4j.io.DOMReader;
import org.w3c.dom.DocumentType;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NekoHtmlHandler implements IHtmlToXmlHandler {

    static Logger log = Logger.getLogger(NekoHtmlHandler.class);
    public static final String NAME = "NEKOHTML";

    public Document Transfer(String html, String charset) {
	if (GlobalConfiguration.getConfiguration().isDebug())
	    log.debug("NEKOHTML方式解析HTML...");
	DOMParser domParser = new DOMParser();
	Document doc = null;
	try {
	    // Lowercased names let case-sensitive XPath such as //a/@href match tags written as <A
	    // HREF>.
	    domParser.setProperty("http://cyberneko.org/html/properties/names/elems", "lower");
	    domParser.setProperty("http://cyberneko.org/html/properties/names/attrs", "lower");
	    domParser.setProperty("http://cyberneko.org/html/properties/default-encoding", "UTF-8");
	    domParser.setFeature("http://xml.org/sax/features/namespaces", false);
	    // Balancing inserts missing end tags and required parent elements, so the DOM is well
	    // formed for DOMReader.
	    domParser.setFeature("http://cyberneko.org/html/features/balance-tags", true);
	    // Keeps <!-- and --> inside script bodies instead of stripping them from the script text.
	    domParser.setFeature("http://cyberneko.org/html/features/scanner/script/strip-comment-delims", false);
	    ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
	    Writer writer = new Writer(byteOs, "UTF-8");
	    XMLDocumentFilter[] domFilter = { writer };
	    domParser.setProperty("http://cyberneko.org/html/properties/filters", domFilter);
	    // The HTML is passed as characters through a StringReader, so no byte decoding happens
	    // here.
	    InputSource inputsource = new InputSource(new StringReader(html));
	    domParser.parse(inputsource);
	    org.w3c.dom.Document document = domParser.getDocument();
	    DocumentType documentType = document.getDoctype();
	    if (documentType != null) {
		// Removing the doctype means the dom4j copy carries no DOCTYPE declaration.
		document.removeChild(documentType);
	    }

	    DOMReader domreader = new DOMReader();
	    doc = domreader.read(document);
	} catch (SAXNotRecognizedException e) {

	    e.printStackTrace();
	} catch (SAXNotSupportedException e) {

	    e.printStackTrace();
	} catch (UnsupportedEncodingException e) {

	    e.printStackTrace();
	} catch (SAXException e) {

	    e.printStackTrace();
	} catch (IOException e) {

	    e.printStackTrace();
	}
	return doc;
    }

    public String getTransferName() {
	return NAME;
    }
}
