/*
 * Converts an HTML string into a dom4j Document through one Tidy instance, set up once at class
 * load and shared by all callers. The HTML is turned into bytes in a usable charset, parsed by
 * Tidy into a W3C DOM, and copied into dom4j with DOMReader. Since the encodings are set on the
 * shared Tidy before each parse, the set-and-parse steps run under a lock on that instance. If
 * Tidy yields no DOM, a small placeholder page built from localized strings is returned and an
 * error is logged. Encoding or I/O exceptions leave the result null.
 */
package com.calvolia.mip.plugin.mdp.bs.html;

import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdp.Spider;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.DOMReader;
import org.junit.Test;
import org.w3c.tidy.Configuration;
import org.w3c.tidy.Report;
import org.w3c.tidy.TagTable;
import org.w3c.tidy.Tidy;

public class JTidyHandler implements IHtmlToXmlHandler {

    private static Report report;

    private static Configuration configuration;

    private static TagTable tt;

    /**
     * Shared across threads; every call that mutates or uses it must hold its monitor, as Transfer
     * does.
     */
    private static Tidy tidy;

    /**
     * Also the fallback key HtmlToXmlFactory uses for unknown provider names.
     */
    public static final String NAME = "JTIDY";

    static Logger log = Logger.getLogger(JTidyHandler.class);
    static {
	log.debug("init JTIDY...");
	tidy = new Tidy();
	tidy.setErrfile(null);
	tidy.setTidyMark(false);
	tidy.setRepeatedAttributes(1);
	tidy.setEscapeCdata(false);
	// Makes Tidy emit a document even when the input has errors, so badly broken HTML still yields
	// a DOM in most cases.
	tidy.setForceOutput(true);
	tidy.setXmlOut(true);
    }

    public Document Transfer(String html, String charset) {
	if (GlobalConfiguration.getConfiguration().isDebug())
	    log.debug("JTIDY方式解析HTML...");
	Document docXhtml = null;
	try {
	    // A charset that Spider.isInstanceOf rejects is replaced by utf-8, so getBytes below does
	    // not fail on an unknown name.
	    if (!Spider.isInstanceOf(charset))
		charset = "utf-8";
	    // The same charset is passed to Tidy as input encoding, so the bytes are decoded exactly
	    // as they were encoded.
	    InputStream src = new ByteArrayInputStream(html.getBytes(charset));
	    org.w3c.dom.Document docOut;
	    // Without this lock, another thread could change the input encoding between
	    // setInputEncoding and parseDOM and corrupt the decoding.
	    synchronized (tidy) {
		tidy.setInputEncoding(charset);
		tidy.setOutputEncoding("utf-8");
		docOut = tidy.parseDOM(src, null);
	    }
	    src.close();
	    src = null;
	    if (docOut != null) {
		DOMReader xmlReader = new DOMReader();
		docXhtml = xmlReader.read(docOut);

	    } else {
		// The fallback keeps callers from getting null when Tidy produces nothing; only the
		// exception paths return null.
		docXhtml = SpiderUtil.ConvertStringToXml("<html><head><title>" + LocaleUtils.mdp_Resources_26
			+ "</title></head><body>" + "<p>" + LocaleUtils.mdp_Resources_27 + "</p></body></html>");
		JTidyHandler.log.error(LocaleUtils.mdp_Resources_24 + "：" + "00203009");
	    }
	} catch (UnsupportedEncodingException e) {

	    e.printStackTrace();
	} catch (IOException e) {

	    e.printStackTrace();
	}
	return docXhtml;
    }

    public String getTransferName() {
	return NAME;
    }

    /**
     * 测试方法
     */
    @Test
    public void testJTidyTransfer() {
	String html = "<html><head><title>dd</title><style type=\"text/css\"></style></head><body><p>&nbsp;</p><p>&nbsp;</p><p>&nbsp;</p><p>&nbsp;</p><p>hahahah</body></html>";
	String charset = "utf-8";
	JTidyHandler handler = new JTidyHandler();
	// The last paragraph in the sample is left unclosed to show that Tidy repairs it in the XML
	// output.
	org.dom4j.Document doc = handler.Transfer(html, "utf-8");
	System.out.println("DOC:" + doc.asXML());

    }
}
