/*
 * Converts XML between text, bytes, files and dom4j Documents, and applies XSLT stylesheets.
 * Dom4jXsltTransferXml takes a compiled stylesheet from XsltCache keyed by the xslt string, or
 * builds one with XsltObject.newInstance, then runs a Transformer from its template into a new
 * Document. String and byte parsing share newSafeReader, which turns off external entities and
 * external DTD loading; parse failures are printed and return null instead of throwing.
 */
package com.calvolia.mip.plugin.wap.util;

import com.calvolia.mip.plugin.wap.cache.XsltCache;
import com.calvolia.mip.plugin.wap.cache.XsltObject;
import com.calvolia.mip.plugin.wap.config.WapConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * <p>
 * Title: Xml解析工具
 * </p>
 */

public class XmlUtil {
	public XmlUtil() {
	}

	/**
	 * Dom4jXsltTransferXml：使用dom4j引擎按xslt转换xml
	 * 
	 * @param docInput
	 *            Document
	 * @param xslt
	 *            String
	 * @param timeout
	 *            long
	 * @return Document
	 */
	public static Document Dom4jXsltTransferXml(Document docInput, String xslt, long timeout)
			throws javax.xml.transform.TransformerException {
		// A null or empty xslt returns the input Document itself, untransformed.
		if (StringUtils.isNotEmpty(xslt)) {
			// 创建Trandformer-主要从xsl创建
			Document objXmlOutput = null;
			XsltObject xslObj = null;
			Transformer transformer = null;
			DocumentSource source = null;
			DocumentResult result = null;
			boolean debug = WapConfiguration.getWapConfig().getLogDebug();
			// With debug logging on, the cache is neither read nor filled, so each call rebuilds
			// the stylesheet; a timeout of 0 also keeps a new object out of the cache.
			if (!debug && XsltCache.containsKey(xslt)) {
				// 存在则从缓存中获取
				xslObj = XsltCache.get(xslt);
				// A cached entry with timeout 0 is replaced in the cache by a fresh one, but this
				// call still transforms with the entry already fetched.
				if (xslObj.getTimeout() == 0) {
					XsltCache.removeCache(xslt);
					XsltCache.put(XsltObject.newInstance(xslt, timeout));
				}
			} else {
				xslObj = XsltObject.newInstance(xslt, timeout);
				if (xslObj != null && !debug && timeout != 0) {
					XsltCache.put(xslObj);
				}
			}
			// 创建Transformer
			transformer = xslObj.getTemplate().newTransformer();
			// 创建XML源到XSL转换
			source = new DocumentSource(docInput);

			// 手工创建dom4j Document
			result = new DocumentResult();
			// 执行转换
			transformer.transform(source, result);
			objXmlOutput = result.getDocument();
			transformer = null;
			debug = false;
			source = null;
			result = null;
			xslObj = null;

			return objXmlOutput;
		} else {
			return (docInput);
		}
	}

	public static void get(HttpServletRequest request,
			HttpServletResponse response) {

	}

	public static Document TransferStringToXml(String xml) {

		// Defaults the charset to UTF-8.
		return TransferStringToXml(xml, "utf-8");
	}

	/**
	 * TransferStringToXml：把字符串转换成XML；
	 * 
	 * @param xml
	 *            String
	 * @return Document
	 */
	public static Document TransferStringToXml(String xml, String charset) {
		SAXReader saxReader = newSafeReader();
		Document doc = null;
		try {
			// The string is encoded with charset and the parser then detects the encoding from the
			// XML declaration or defaults to UTF-8, so the two must agree for non-ASCII text to
			// survive.
			doc = saxReader.read(new ByteArrayInputStream(xml
					.getBytes(charset)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}

	public static Document TransferStringToXml(byte[] byteXml) {
		SAXReader saxReader = newSafeReader();
		Document doc = null;
		try {
			doc = saxReader.read(new ByteArrayInputStream(byteXml));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}

	// 禁止解析外部实体和外部DTD
	private static SAXReader newSafeReader() {
		SAXReader saxReader = new SAXReader();
		try {
			// If the parser rejects a feature, the SAXException is printed and the reader is still
			// returned with the settings applied so far.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return saxReader;
	}

	/**
	 * ReadXMl：使用dom4j读取xml；
	 * 
	 * @param filename
	 *            String
	 * @return Document
	 */
	public static Document ReadXmlFormFile(String filename) {

		Document objXml = null;

		// This method uses a plain SAXReader with its default entity settings; any exception
		// prints its message and returns null.
		SAXReader xmlReader = new SAXReader();
		try {
			objXml = xmlReader.read(new File(filename));
	
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return (objXml);
	}

}
