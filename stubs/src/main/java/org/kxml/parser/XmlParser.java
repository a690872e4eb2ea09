/*
 * Stand-in for org.kxml.parser.XmlParser of kXML 1 (Enhydra's small XML parser, not served by Maven
 * Central): the parser that org.kxml.kdom.Document.parse reads its tree from. The parsing is done by the
 * JDK's XML parser (text and CDATA coalesced, entities resolved; line ends come normalised to "\n" as
 * XML prescribes). Only the members the code calls, and read(), which Document.parse uses.
 */
package org.kxml.parser;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class XmlParser {

	private final Reader reader;

	public XmlParser(Reader reader) {
		this.reader = reader;
	}

	/** parses the whole input into a DOM; any parse error is an IOException, as in kXML */
	public org.w3c.dom.Document read() throws IOException {
		// Parses the whole input into a DOM document here, unlike kXML 1, whose read() returns the
		// next ParseEvent of a pull parse.
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setCoalescing(true);
			f.setExpandEntityReferences(true);
			return f.newDocumentBuilder().parse(new InputSource(reader));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
