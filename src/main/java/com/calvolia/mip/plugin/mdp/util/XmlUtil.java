/*
 * Runs XSLT on dom4j documents in three ways: with compiled templates shared through XsltCache and
 * keyed by the stylesheet string, with a fresh JAXP factory, or with an external Xalan process
 * that exchanges files. It also parses strings into dom4j documents.
 */
package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdp.cache.XsltCache;
import com.calvolia.mip.plugin.mdp.cache.XsltObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * XML操作类
 * 
 */
public class XmlUtil {
	/**
	 * 使用XSLT转换xml，调试模式或timeout为0时不使用缓存
	 * 
	 * @param docInput
	 * @param xslt
	 *            样式
	 * @param timeout
	 * @return
	 * @throws TransformerException
	 */
	public static Document Dom4jXsltTransferXml(Document docInput, String xslt, long timeout) throws TransformerException {
		Document objXmlOutput = null;
		boolean debug = GlobalConfiguration.getConfiguration().isDebug();

		XsltObject xslObj = null;
		// A new template is compiled in debug mode, on a cache miss, or when timeout is 0, and it
		// is cached only when neither debug nor timeout 0 applies. For example, with debug off and
		// timeout 60 the first call compiles and caches and the second call hits the cache.
		if (debug || !XsltCache.containsKey(xslt) || timeout == 0) {
			xslObj = XsltObject.newInstance(xslt, timeout);
			if (xslObj != null && !debug && timeout != 0) {
				XsltCache.put(xslObj);
			}
		} else {
			// The entry can vanish between containsKey and get, so a null result compiles and
			// caches again.
			xslObj = XsltCache.get(xslt);
			if (xslObj == null) {
				xslObj = XsltObject.newInstance(xslt, timeout);
				XsltCache.put(xslObj);
			}
		}

		// A new Transformer is made per call because the compiled template can be shared but a
		// JAXP Transformer is not thread safe.
		Transformer transformer = xslObj.getTemplate().newTransformer();
		// 输入数据
		DocumentSource source = new DocumentSource(docInput);
		DocumentResult result = new DocumentResult();

		// 执行转换
		transformer.transform(source, result);
		objXmlOutput = result.getDocument();
		transformer = null;
		debug = false;
		source = null;
		result = null;
		xslObj = null;
		return objXmlOutput;
	}

	/**
	 * 默认使用缓存，timeout为60
	 * 
	 * @param docInput
	 * @param xslt
	 * @return
	 * @throws TransformerException
	 */
	public static Document Dom4jXsltTransferXml(Document docInput, String xslt) throws TransformerException {
		// Same as the three-argument form with timeout 60, so the template is cached unless debug
		// is on.
		return Dom4jXsltTransferXml(docInput, xslt, 60);
	}

	/**
	 * 使用默认TransformerFactory转换，不使用缓存
	 * 
	 * @param docInput
	 * @param xslt
	 * @return
	 * @throws TransformerException
	 */
	public static Document IntelXsltTransferXml(Document docInput, String xslt) throws TransformerException {
		Document objXmlOutput = null;

		// 建立转换工厂
		TransformerFactory factory = TransformerFactory.newInstance();
		// 建立转换操作者
		Transformer transformer = factory.newTransformer(new javax.xml.transform.stream.StreamSource(xslt));
		// 输入数据
		DocumentSource source = new DocumentSource(docInput);
		DocumentResult result = new DocumentResult();
		// 执行转换
		transformer.transform(source, result);
		objXmlOutput = result.getDocument();

		return objXmlOutput;
	}

	/**
	 * Xalan Transforms，不需要缓存
	 * 
	 * @param docInput
	 * @param xslt
	 * @return
	 * @throws TransformerException
	 */
	public static Document XalanXsltTransferXml(Document docInput, String xslt) throws TransformerException {
		Document docOut = null;
		try {
			// The input is written as UTF-8 to a temp file in the web root's wap folder. The
			// external command XalanTransformerCallback then runs with that file, the stylesheet
			// and an output path in installdir named from a random number.
			File tmpOutFile = File.createTempFile("xalan-temp-", ".xml", new File(ServerConfig.WWWROOT + File.separatorChar + "wap"));
			OutputStream out = new FileOutputStream(tmpOutFile);
			out.write(docInput.asXML().getBytes("utf-8"));
			out.close();
			Random rnd = new Random();
			String tmpName = "xalan" + rnd.nextDouble() + ".xml";
			String[] command = { "XalanTransformerCallback", tmpOutFile.getAbsolutePath(), xslt, ServerConfig.installdir + File.separatorChar + tmpName };
			Process p = Runtime.getRuntime().exec(command);
			// waitFor blocks until the process ends; the exit code is not checked, so the result
			// depends only on whether the output file can be opened.
			p.waitFor();
			p.destroy();
			tmpOutFile.delete();
			docOut = XmlHelper.openXmlDocument(ServerConfig.installdir, tmpName);

			File file = new File(ServerConfig.installdir + File.separatorChar + tmpName);
			file.delete();
		} catch (IOException e) {
			// On an IO or interrupt error the method returns null.
			System.err.println("IO error: " + e);
		} catch (InterruptedException e1) {
			System.err.println("Exception: " + e1.getMessage());
		}
		return docOut;
	}

	/**
	 * 字符串转换为xml
	 * 
	 * @param xml
	 * @return
	 */
	public static Document TransferStringToXml(String xml) {
		// Uses UTF-8 as the charset.
		return TransferStringToXml(xml, "utf-8");
	}

	/**
	 * 字符串转换为xml
	 * 
	 * @param xml
	 * @param charset
	 * @return
	 */
	public static Document TransferStringToXml(String xml, String charset) {
		SAXReader saxReader = new SAXReader();
		// 不解析外部实体
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// If the parser does not support one of these features, the error is printed and
			// parsing still goes ahead.
			e.printStackTrace();
		}
		Document doc = null;
		try {
			// The string is encoded with charset and parsed as bytes, so any encoding declaration
			// in the XML should match charset; an unsupported charset or malformed XML gives null.
			doc = saxReader.read(new ByteArrayInputStream(xml.getBytes(charset)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}
}
