/*
 * Decides whether a dom4j MSC document follows the older MSC layout or MSC3, and converts older
 * documents to MSC3 with an XSLT stylesheet. getMscVersion reads the type attribute of the first
 * msc element and, per type, looks for markers such as a show or isshow attribute, a script
 * element, a title attribute, certain tags, or a fullscreen attribute. Any path not matched falls
 * back to OUTPUT_TYPE_MSC. TransferMsc2ToMsc3 locates fixmsc.xsl under ServerConfig.WWWROOT or on
 * the classpath and applies it through Dom4jXsltTransferXml.
 */
package com.calvolia.mip.util;

import com.calvolia.mip.config.ServerConfig;

import java.io.File;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.junit.Test;

public class TransferUtil {

	/**
	 * 获取Servlet返回MSC版本
	 * 
	 * @param doc
	 *            参数，Servlet返回的MSC XML
	 * @return String MSC 或 MSC3
	 */
	public static String getMscVersion(Document doc) {
		Element rl = doc.getRootElement();
		return getMscVersion(rl);
	}

	public static String getMscVersion(Element doc) {
		if (doc == null) { return Constants.OUTPUT_TYPE_MSC; }
		Element elemMsc = null, elemServerMsg = null, elemItem = null;
		String rootName = null, rootType = null, title = null, msgContent = null;
		// select返回MSC版本
		elemMsc = (Element) doc.selectSingleNode("//msc");
		// Because //msc is an absolute XPath, the search covers the whole document that owns the
		// element, not just its subtree, and takes the first msc in document order.
		if (elemMsc != null) {
			rootName = elemMsc.getName();// msc
			if (StringUtils.isNotEmpty(rootName)) {
				// 检查是否标准MSC格式
				if (!rootName.equals("msc")) { return Constants.OUTPUT_TYPE_MSC; }
				// 获取MSCType
				rootType = elemMsc.attributeValue("type");
				if (!StringUtils.isNotEmpty(rootType)) { return Constants.OUTPUT_TYPE_MSC; }
				// grid and list map to MSC; fileset, treenode and table map to MSC3.
				if (rootType.equals("grid") || rootType.equals("list")) {
					return Constants.OUTPUT_TYPE_MSC;
				} else if (rootType.equals("fileset") || rootType.equals("treenode") || rootType.equals("table")) {
					return Constants.OUTPUT_TYPE_MSC3;
				} else if (rootType.equals("servermsg") || rootType.equals("returnmsg")) {
					// An isshow attribute on the first msg marks MSC; otherwise a show attribute
					// or an msc/script element marks MSC3. For example, <msc type="servermsg"><msg
					// show="1"/></msc> gives MSC3. With no msg element, control falls through to
					// the final MSC return.
					elemServerMsg = (Element) elemMsc.selectSingleNode("//msg");
					if (elemServerMsg != null) {
						msgContent = elemServerMsg.attributeValue("isshow");
						if (msgContent == null) { // MSC3
							msgContent = elemServerMsg.attributeValue("show");
							if (msgContent != null) {
								return Constants.OUTPUT_TYPE_MSC3;
							} else {
								elemServerMsg = (Element) elemMsc.selectSingleNode("//msc/script");
								if (elemServerMsg != null) { // MSC3
									return Constants.OUTPUT_TYPE_MSC3;
								}
								return Constants.OUTPUT_TYPE_MSC;
							}
						} else {
							return Constants.OUTPUT_TYPE_MSC;
						}
					}
				} else if (rootType.equals("form")) {
					// A form that has a title is MSC. Without one, the first MSC3 marker found
					// clears blnIsMSC2, and an MSC2 marker then sets it again, so a form holding
					// both span and object is MSC. A form with no markers also stays MSC.
					title = elemMsc.attributeValue("title");
					if (null == title) {
						int i = 0;
						boolean blnIsMSC2 = true;
						String[] arrValidateMSC3 = new String[] { "//span", "//u", "//i", "//strong", "//grid", "//listbox", "//listitem", "//foot/item", "//head/title", "//body//fileset/fileitem", "//tree",
								"//treeitem" };
						String[] arrValidateMSC2 = new String[] { "//object", "//foot/input" };
						for (i = 0; i < arrValidateMSC3.length; i++) {
							elemItem = (Element) elemMsc.selectSingleNode(arrValidateMSC3[i]);
							if (elemItem != null) {
								blnIsMSC2 = false;
								break;
							}
						}
						if (!blnIsMSC2) {
							for (i = 0; i < arrValidateMSC2.length; i++) {
								elemItem = (Element) elemMsc.selectSingleNode(arrValidateMSC2[i]);
								if (elemItem != null) {
									blnIsMSC2 = true;
									break;
								}
							}
						}
						if (blnIsMSC2) { return Constants.OUTPUT_TYPE_MSC; }
						return Constants.OUTPUT_TYPE_MSC3;
					} else {
						return Constants.OUTPUT_TYPE_MSC;
					}
				} else if(rootType.equals("imageview")){
					// A fullscreen attribute on any msc element means MSC; otherwise imageview is
					// MSC3.
					elemServerMsg = (Element) elemMsc.selectSingleNode("//msc[@fullscreen]");
					if (elemServerMsg != null) {
						return Constants.OUTPUT_TYPE_MSC;
					}else{
						return Constants.OUTPUT_TYPE_MSC3;
					}
				} else {
					return Constants.OUTPUT_TYPE_MSC;
				}
			}
		}
		return Constants.OUTPUT_TYPE_MSC;
	}

	/**
	 * 将MSC2.0 的配置转换为MSC3.0的配置 条件：传入的Document 必须是MSC2.0的配置
	 * 
	 * @return Document 转换后的MSC3.0对象
	 * @throws Exception 转换失败会抛出Exception
	 */
	public static Document TransferMsc2ToMsc3(Document docInput) throws Exception {

		Document docReturn = null;
		try {
			String xslt = null;
			String path = ServerConfig.WWWROOT;
			if (!StringUtils.isEmpty(path)) {
				// Trailing separators are stripped so that the appended separator is not doubled;
				// "/srv/www//" becomes "/srv/www/WEB-INF/classes/fixmsc.xsl" on Unix.
				while (path.endsWith("/") || path.endsWith("\\")) { // 消除无用的/，、
					path = path.substring(0, path.length() - 1);
				}
				path += File.separatorChar + "WEB-INF" + File.separatorChar + "classes" + File.separatorChar + "fixmsc.xsl";
			} else {
				// With no web root, the stylesheet is read by URL from beside Constants on the classpath.
				path = Constants.class.getResource("fixmsc.xsl").toExternalForm();
				xslt = path;
			}
			File tmpFile = new File(path);
			// xslt is set only in the classpath branch, where the path is a URL and needs no file
			// check.
			if (xslt != null) {
				docReturn = Dom4jXsltTransferXml(docInput, xslt);
			} else if (tmpFile.exists()) {
				docReturn = Dom4jXsltTransferXml(docInput, tmpFile.getAbsolutePath());
			} else {
				// When the stylesheet file is missing, the input document is returned unconverted.
				docReturn = docInput.getDocument();
			}
		} catch (TransformerException e) {
		}
		// A TransformerException is swallowed above and leaves docReturn null, so the caller sees
		// this generic Exception instead.
		if (docReturn == null) {
			throw new Exception("转换MSC3失败");
		} else {
			return docReturn;
		}
	}

	// 这里提供个简单XML转换，用的文ＸＳＬＴ
	// 这里针对Dom４ｊ的API包
	private static Document Dom4jXsltTransferXml(Document docInput, String xslt) throws TransformerException {
		Document objXmlOutput = null;
		// DocumentSource and DocumentResult pass dom4j trees to and from JAXP directly; a new
		// factory and Transformer are built on every call.
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer(new StreamSource(xslt));
		DocumentSource source = new DocumentSource(docInput);
		DocumentResult result = new DocumentResult();

		transformer.transform(source, result);
		objXmlOutput = result.getDocument();
		return objXmlOutput;
	}
	/**
	 * The parsed msc has no type attribute, so getMscVersion returns MSC at the type check.
	 */
	@Test
	public void testGetMscVersion(){
		try {
			org.dom4j.Document doc = DocumentHelper.parseText("<msc><title>hahah</title><body>dddddddddddd</body></msc>");
			System.out.println(TransferUtil.getMscVersion(doc));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * This converts a titled form and prints the result; any failure is only printed.
	 */
	@Test
	public void testGetMscTransfer(){
		try {
			org.dom4j.Document doc = DocumentHelper.parseText("<msc title='haha'><body>ddd</body></msc>");
			System.out.println(TransferUtil.TransferMsc2ToMsc3(doc).asXML());
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
