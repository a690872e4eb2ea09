/*
 * Reads MSC XML from a file, turns it into WAP markup through XSLT and writes the result to a
 * servlet response as compact UTF-8. A typical flow is: GetXml loads and normalizes the file,
 * GetMSCXmlType reads the root type attribute, ParseXmlByXsltForMSC applies a stylesheet, and one
 * OutPrint method serializes the result. OutPrintWAP11 writes WML 1.1, OutPrintWAP20 writes XHTML
 * Mobile, OutPrintString wraps a single message, and OutPrint writes raw XML. All methods are
 * static and share no state.
 */
package com.calvolia.mip.plugin.wap.web;

import com.calvolia.mip.plugin.wap.util.LocaleUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class WapParser {
	/**
	 * 设定某文件为xml文档
	 * 
	 * @param filename
	 * @return
	 */
	public static Document GetXml(String filename) {
		Document objXml = null;
		SAXReader xmlReader = new SAXReader();

		try {
			objXml = xmlReader.read(new File(filename));

			String type = objXml.getRootElement().attributeValue("type");
			String strObjXml = objXml.asXML();
			// Rewrites every opening tag that starts with "<msc" and has more text before ">" so
			// that it keeps only the type attribute. For example, <msc type='a' appfolder='x'>
			// becomes <msc type='a'>. If the root has no type attribute, the string concatenation
			// inserts type='null'.
			strObjXml = strObjXml.replaceAll("<msc[^>]+>", "<msc type='" + type
					+ "'>");
			// The rewritten text is parsed again so that the returned document reflects the regex
			// change.
			objXml = DocumentHelper.parseText(strObjXml);
		} catch (Exception ex) {
			// Any failure is only printed. The method then returns null if reading failed, or the
			// document as first read if a later step failed.
			System.out.println(ex.getMessage());
		}
		return objXml;
	}

	/**
	 * 获取xml的输出方式
	 * 
	 * @param objXml
	 * @return
	 */
	public static String GetMSCXmlType(Document objXml) {
		String stylesheet = "";
		// Requires the root element to be msc. Otherwise objNode is null and the next line throws.
		Node objNode = objXml.selectSingleNode("/msc");

		// An absent type attribute yields an empty string, not null.
		stylesheet = objNode.valueOf("@type");

		return stylesheet;
	}

	/**
	 * 格式化dom4j生成的xml,使转化为sax标准
	 * 
	 * @param objXml
	 * @param stylesheet
	 * @return
	 * @throws TransformerException
	 */
	public static Document ParseXmlByXsltForMSC(Document objXml,
			String stylesheet) throws TransformerException {
		Document objXmlOutput = null;

		TransformerFactory tFac = TransformerFactory.newInstance();// 生成转换器工长

		// The stylesheet argument is used as a system id, meaning a path or URI. A new Transformer
		// is compiled on every call.
		Transformer t = tFac.newTransformer(new StreamSource(stylesheet));// 设定Xslt样式

		DocumentSource source = new DocumentSource(objXml);

		DocumentResult result = new DocumentResult();
		t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
		t.transform(source, result);

		// The result is a dom4j tree, not bytes, so callers choose the output encoding when they
		// write it.
		objXmlOutput = result.getDocument();

		return objXmlOutput;
	}

	/**
	 * wap1.0输出
	 * 
	 * @param doc
	 * @param response
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static void OutPrintWAP11(Document doc, HttpServletResponse response)
			throws IOException, DocumentException {
		String xml = doc.asXML();
		// 出去空行
		xml = xml.replaceAll("<br/>([\\s]*)<br/>([\\s]*)<br/>([\\s]*)<br/>",
				"<br/>");
		// The passes run from longest run to shortest. For five consecutive <br/>, the four-pass
		// leaves two and the two-pass leaves one, so longer runs shrink step by step.
		xml = xml.replaceAll("<br/>([\\s]*)<br/>([\\s]*)<br/>", "<br/>");
		xml = xml.replaceAll("<br/>([\\s]*)<br/>", "<br/>");
		// The edited string must still be well-formed, or parseText throws DocumentException to
		// the caller.
		doc = DocumentHelper.parseText(xml);
		// 防缓存
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/vnd.wap.wml;charset=utf-8");
		response.addHeader("Pragma", "no-cache");
		response.addHeader("Cache-Control", "no-cache, must-revalidate");

		PrintWriter out = response.getWriter();
		// Compact format drops indentation whitespace between elements.
		OutputFormat format = OutputFormat.createCompactFormat();// 紧凑格式
		format.setEncoding("utf-8");
		XMLWriter writer = new XMLWriter(out, format);
		// The doctype is added after re-parsing, because parseText would have produced a document
		// without it.
		doc.addDocType("wml", "-//WAPFORUM//DTD WML 1.1//EN",
				"http://www.wapforum.org/DTD/wml_1.1.xml");

		System.out.println("===================Wml代码=================================================================");
		// Size is reported in whole KB by integer division of bytes in the platform charset. For
		// example, 3000 bytes shows as 2KB.
		System.out.println("Page Size :" + (doc.asXML().getBytes().length/1024) + "KB");
		System.out.println(doc.asXML());
		System.out.println("==========================================================================================");

		writer.write(doc);
		writer.flush();
		// Closing the XMLWriter closes the response writer, so nothing more can be written to this
		// response.
		writer.close();
	}

	/**
	 * 输出一条消息
	 * 
	 * @param appfolder 应用标识
	 * @param msg 错误信息
	 * @param stylesheet 样式标识
	 * @param response
	 * @throws IOException
	 * @throws TransformerException
	 * @throws DocumentException
	 */
	public static void OutPrintString(String appfolder, String msg,
			String stylesheet, HttpServletResponse response)
			throws IOException, TransformerException, DocumentException {
		Document objXmlReturn, objXmlMsg;

		objXmlMsg = DocumentHelper.createDocument();

		Element element = objXmlMsg.addElement("msc");
		element.addAttribute("appfolder", appfolder);
		element.addAttribute("title", LocaleUtils.mdp_Resources_16);
		// Builds the minimal msc document, with appfolder, title and a msg child, that the
		// stylesheet is expected to render.
		element.addElement("msg").setText(msg);

		objXmlReturn = WapParser.ParseXmlByXsltForMSC(objXmlMsg, stylesheet);

		// 防缓存
		response.setCharacterEncoding("utf-8");
		// The charset comes from the preceding setCharacterEncoding call, because this content
		// type names none.
		response.setContentType("text/vnd.wap.wml");
		response.setHeader("Cache-Control", "no-cache, must-revalidate");

		PrintWriter out = response.getWriter();
		OutputFormat format = OutputFormat.createCompactFormat();// 紧凑格式
		format.setEncoding("utf-8");
		XMLWriter writer = new XMLWriter(out, format);
		objXmlReturn.addDocType("wml", "-//WAPFORUM//DTD WML 1.1//EN",
				"http://www.wapforum.org/DTD/wml_1.1.xml");
		// Unlike OutPrintWAP11, no <br/> collapsing and no console dump are done here.
		writer.write(objXmlReturn);
		writer.flush();
		writer.close();
	}

	/**
	 * wap2.0输出
	 * 
	 * @param doc
	 * @param response
	 * @throws IOException
	 * @throws DocumentException
	 */
	public static void OutPrintWAP20(Document doc, HttpServletResponse response)
			throws IOException, DocumentException {
		// Same <br/> run collapsing as OutPrintWAP11.
		String xml = doc.asXML();
		// 出去空行
		xml = xml.replaceAll("<br/>([\\s]*)<br/>([\\s]*)<br/>([\\s]*)<br/>",
				"<br/>");
		xml = xml.replaceAll("<br/>([\\s]*)<br/>([\\s]*)<br/>", "<br/>");
		xml = xml.replaceAll("<br/>([\\s]*)<br/>", "<br/>");
		doc = DocumentHelper.parseText(xml);
		// 防缓存
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/vnd.wap.xhtml+xml");
		response.setHeader("Cache-Control", "no-cache, must-revalidate");

		PrintWriter out = response.getWriter();
		OutputFormat format = OutputFormat.createCompactFormat();// 紧凑格式
		format.setEncoding("utf-8");
		XMLWriter writer = new XMLWriter(out, format);

		// The XHTML Mobile doctype names html as the root element, so the transformed document
		// must have an html root.
		doc.addDocType("html", "-//WAPFORUM//DTD XHTML Mobile 1.0//EN",
				"http://www.wapforum.org/DTD/xhtml-mobile10.dtd");
		writer.write(doc);
		writer.flush();
		writer.close();
	}

	/**
	 * 直接输出xml文档
	 * 
	 * @param doc
	 * @param response
	 * @throws IOException
	 */
	public static void OutPrint(Document doc, HttpServletResponse response)
			throws IOException {
		// No content type and no doctype are set. The writer is flushed but not closed, so the
		// caller can still write or close the response.
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();
		OutputFormat format = OutputFormat.createCompactFormat();// 紧凑格式
		format.setEncoding("utf-8");
		XMLWriter writer = new XMLWriter(out, format);
		writer.write(doc);
		writer.flush();
	}
}
