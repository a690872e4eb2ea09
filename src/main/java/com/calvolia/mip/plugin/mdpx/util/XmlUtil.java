/*
 * XSLT transformation of dom4j documents in three ways, plus string parsing. One way uses
 * stylesheets compiled through XsltObject and kept in XsltCache, another compiles the stylesheet
 * on every call with the JVM's default TransformerFactory, and the third runs the external
 * XalanTransformerCallback program over temporary files. TransferStringToXml parses text with
 * external entities and external DTD loading turned off and returns null when parsing fails.
 */
package com.calvolia.mip.plugin.mdpx.util;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdpx.cache.XsltCache;
import com.calvolia.mip.plugin.mdpx.cache.XsltObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;
import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * 类说明：XML工具
 */
public class XmlUtil {
	/**
	 * 采用DOM4J提供的Java端的XSLT转换方式，用默认超时(60)运行。
	 * @param docInput 输入的XML文档Document
	 * @param xslt XSL样式表文件的路径
	 * @return 转换后的文档Document
	 */
	public static Document Dom4jXsltTransferXml(org.dom4j.Document docInput,
			String xslt) throws TransformerException {
		// Passes a timeout of 60 to the cached variant.
		return Dom4jXsltTransferXml(docInput,xslt,60);
	}
	
	/**
	 * 采用DOM4J提供的Java端的XSLT转换方式运行。 例如：docInput = DocumentHelper.parseText(content);
	 * docResult=Dom4jXsltTransferXml(docInput,xslt);
	 * 
	 * @param docInput 输入的XML文档Document
	 * @param xslt XSL样式表文件的路径
	 * @param timeout 超时
	 * @return 转换后的文档Document
	 */
	public static Document Dom4jXsltTransferXml(org.dom4j.Document docInput,
			String xslt,long timeout) throws TransformerException {

		// 处理后的XMLDocument
		org.dom4j.Document objXmlOutput = null;
		
		XsltObject xslObj;

		// 如果设置了调试 或 xsl缓存中无指定XSL 或 模板缓存时间设置为0，从文件中获取XSL
		boolean debug = GlobalConfiguration.getConfiguration().isDebug();
		// Debug mode or a timeout of 0 always builds a new stylesheet object and never caches it.
		// Otherwise the cache is filled on its first use.
		if (debug || !XsltCache.containsKey(xslt) || timeout == 0) {
			xslObj = XsltObject.newInstance(xslt,timeout);

			// 将模板放入缓存
			if (xslObj != null && !debug && timeout != 0) {
				XsltCache.put(xslObj);
			}
		} else {
			// 否则，从缓存中取XSL
			xslObj = XsltCache.get(xslt);

			// The cache can still return null after containsKey succeeded, and in that case the
			// stylesheet is rebuilt and stored again.
			if (xslObj == null) {
				xslObj = XsltObject.newInstance(xslt,timeout);
				// 将模板放入缓存
				XsltCache.put(xslObj);
			}
		} 
		
		// A new Transformer is created for every call from the shared compiled template, because
		// JAXP Transformers must not be used by two threads at once while Templates may be.
		Transformer transformer = xslObj.getTemplate().newTransformer();
		DocumentSource source = new DocumentSource(docInput);
		DocumentResult result = new DocumentResult();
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
	 * 采用JVM默认的TransformerFactory解析XSLT。
	 * 
	 * @param docInput 输入的XML文档Document
	 * @param xslt XSL样式表文件的路径
	 * @return 转换后的文档Document
	 */
	public static org.dom4j.Document IntelXsltTransferXml(
			org.dom4j.Document docInput, String xslt)
			throws TransformerException {
		org.dom4j.Document objXmlOutput = null;
		TransformerFactory factory = TransformerFactory.newInstance();
		// The path is used as a StreamSource system ID and compiled again on every call, and
		// nothing is cached.
		Transformer transformer = factory
				.newTransformer(new StreamSource(xslt));
		DocumentSource source = new DocumentSource(docInput);
		DocumentResult result = new DocumentResult();
		transformer.transform(source, result);
		objXmlOutput = result.getDocument();

		return objXmlOutput;
	}

	/**
	 * 
	 * 通过外部程序XalanTransformerCallback进行XSLT转换。
	 * 
	 * @param docInput 输入的XML文档Document
	 * @param xslt XSL样式表文件的路径
	 * @return 转换后的文档Document
	 */
	public static org.dom4j.Document XalanXsltTransferXml(org.dom4j.Document docInput, String xslt) 
		throws TransformerException {
		org.dom4j.Document docOut= null;

		try {
			//Create temp file, deleted after the transformation
			File tmpOutFile = File.createTempFile("xalan-temp-", ".xml");
			// Write to temp file
			OutputStream out = new FileOutputStream(tmpOutFile);    
			// The input is written as UTF-8 bytes into a temporary file for the external program
			// to read.
			out.write(docInput.asXML().getBytes("utf-8"));
			out.close();

			Random rnd = new Random();
			// A random name under installdir keeps concurrent calls from writing to the same
			// output file.
			String tmpName = "xalan" + rnd.nextDouble() + ".xml"; 
			
			// The program receives the input file, the stylesheet path and the output file path as
			// its three arguments.
			String[] command = {"XalanTransformerCallback", tmpOutFile.getAbsolutePath(), xslt, ServerConfig.installdir + File.separatorChar + tmpName};
			ProcessBuilder pb = new ProcessBuilder(command);
			// Merging stderr into stdout means draining one stream is enough to keep the process
			// from blocking on a full pipe before waitFor returns.
			pb.redirectErrorStream(true);
			Process p = pb.start();
			InputStream pin = p.getInputStream();
			byte[] buf = new byte[4096];
			while (pin.read(buf) != -1) {
			}
			pin.close();
			int exitCode = p.waitFor();
			p.destroy();

			//Delete temp files
			tmpOutFile.delete();

			//Read result file into docOut 
			if (exitCode == 0 && new File(ServerConfig.installdir + File.separatorChar + tmpName).exists()) {
				docOut = XmlHelper.openXmlDocument(ServerConfig.installdir, tmpName);
			}

			// The output file is deleted once it has been read.
			File file = new File(ServerConfig.installdir + File.separatorChar + tmpName);
			file.delete();
		}catch(IOException e) {
			// IO or interrupt failures are printed, and the method returns null.
			System.err.println("IO error: " + e);
		}catch(InterruptedException e) {
			System.err.println("Exception: " + e.getMessage());
		}

		return docOut;
	}
	
	/**
	 * 将XML字符串读取为Document，默认以UTF-8方式读取字符串
	 * @param xml xml字符串
	 * @return 读取后的文档Document
	 */
	public static Document TransferStringToXml(String xml){
		return TransferStringToXml(xml, "utf-8");
	}
	
	/**
	 * 将XML字符串按指定字符集读取为Document
	 * @param xml xml字符串
	 * @param charset 字符集
	 * @return 读取后的文档Document
	 */
	public static Document TransferStringToXml(String xml, String charset){
		// 使用SAXReader来读取XML文档  
		SAXReader saxReader = new SAXReader();  
		// 不解析外部实体
		try {
			// If the parser does not support a feature, the exception is printed and parsing still
			// goes ahead.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
        Document doc=null;
		try {
			// The parser decodes the bytes itself from the XML declaration (UTF-8 if none), so
			// charset should match the declared encoding. Any read failure is printed and null is
			// returned.
			doc = saxReader.read(new ByteArrayInputStream(xml.getBytes(charset)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	/**
	 * Prints the configured TransformerFactory property, then runs the cached transform on a small
	 * document with a fixed stylesheet path.
	 */
	@Test
	public void testXslt(){
		System.out.println(System.getProperty("javax.xml.transform.TransformerFactory"));
		try {
			Document doc = DocumentHelper.parseText("<msc><url>http://www.baidu.com</url></msc>");
			System.out.println("Before:" + doc.asXML());
			Document docResult = Dom4jXsltTransferXml(doc, "c:\\a.xsl");
			System.out.println("After:" + docResult.asXML());
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
	
}
