/*
 * Converts the page served by MSCTransferTest into an MSC3 document with MSC3Transfer and checks
 * the structure of the result. The first test borrows that class's static serve, fetch and stop
 * around a single fetch. The second builds its source from a page first run through
 * TransferHtmlUtil, with the URL, a style rule text and a document id as the other arguments.
 */
package com.calvolia.mip.mkey.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Test;

import com.calvolia.mip.mkey.util.TransferHtmlUtil;

/** The same served page (MSCTransferTest's) converted to MSC3 by MSC3Transfer and HtmlParserImpl. */
public class MSC3TransferTest {

	@Test
	public void aPageBecomesAnMsc3DocumentWithTitleBodyAndItsDocumentId() throws Exception {
		// MSCTransferTest's @BeforeClass does not run for this class, so its server is started
		// here and stopped in the finally block once the page has been fetched.
		MSCTransferTest.serve();
		Document msc;
		try {
			// The fourth argument, doc-1, is the document id that must come back in script links
			// and in the final input.
			msc = new MSC3Transfer(new HTMLDataSource(MSCTransferTest.fetch(), "utf-8", MSCTransferTest.base, "doc-1")).Transfer();
		} finally {
			MSCTransferTest.stop();
		}
		Element root = msc.getRootElement();
		assertEquals("Tasks", root.selectSingleNode("head/title").getText());
		Element body = root.element("body");
		List<?> links = body.selectNodes("a");
		// Unlike the MSC conversion, the script link stays an a element here, so there are three
		// links; the second one's relative href is resolved against the page URL.
		assertEquals(3, links.size());
		assertTrue(((Element) links.get(1)).attributeValue("href").endsWith("/app/view.do?id=2"));
		// a script link runs the script on the server, naming the document
		assertEquals("?action=bs-script@mdp&script=void(0)&dh_documentId=doc-1", ((Element) links.get(2)).attributeValue("href"));
		// a hidden div stays, hidden
		assertEquals("hidden text", body.selectSingleNode("span[@visible='false']").getText());
		// a submit button names itself by its XPath in the page
		assertEquals("dh_operate_xpath", ((Element) body.selectSingleNode("input[@type='submit']")).attributeValue("name"));
		// The select keeps its options with their values.
		assertNotNull(body.selectSingleNode("select[@name='s']/option[@value='2']"));
		// the document id input comes last
		Element last = (Element) body.elements().get(body.elements().size() - 1);
		assertEquals("dh_documentId", last.attributeValue("name"));
		assertEquals("doc-1", last.attributeValue("value"));
	}

	@Test
	public void fontSizeWordsStyleRulesAndScriptArgumentsAreConverted() {
		String page = "<html><head><title>Styles</title></head><body><font size='medium'>plain</font>"
				+ "<font class='warn'>late</font><a href='#' onclick=\"go('a=1&amp;b=2')\">Go</a></body></html>";
		Document msc = new MSC3Transfer(new HTMLDataSource(TransferHtmlUtil.TransferHtmlToXmlByNEKO(page, "utf-8"),
				"http://127.0.0.1/app/list.do", ".warn{color:#ff0000}", "doc-2")).Transfer();
		Element body = msc.getRootElement().element("body");
		// A font with the size word medium still yields a font element holding its text.
		assertEquals("plain", body.selectSingleNode("font[1]").getText());
		// the colour of a class rule
		assertEquals("#ff0000", ((Element) body.selectSingleNode("font[2]")).attributeValue("color"));
		// the script's own & and = stay inside its parameter
		assertEquals("?action=bs-script@mdp&script=go('a%3d1%26b%3d2')&dh_documentId=doc-2", ((Element) body.selectSingleNode("a")).attributeValue("href"));
	}
}
