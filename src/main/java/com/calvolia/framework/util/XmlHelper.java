/*
 * Loads dom4j documents from streams or files through two private read methods that log any
 * failure and return null, so callers check for null instead of catching. The namespace variant
 * sets the prefix map on a DocumentFactory so XPath on the document can use those prefixes. It
 * also escapes text for attribute values.
 */
package com.calvolia.framework.util;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.io.SAXReader;

/**
 * dom4j 文档读取与转义
 */
public class XmlHelper {
	private static Logger log = Logger.getLogger(XmlHelper.class);

	/**
	 * 从流读取XML文档，失败返回null（流由调用者关闭）
	 */
	public static Document openXmlDocument(InputStream in) {
		return read(new SAXReader(), in);
	}

	/**
	 * 从流读取XML文档，xmlMap为XPath使用的名字空间前缀到URI的映射，如 mdp -> http://mdp.d-heaven.com
	 */
	public static Document openXmlDocument(InputStream in, Map xmlMap) {
		DocumentFactory factory = new DocumentFactory();
		factory.setXPathNamespaceURIs(xmlMap);
		return read(new SAXReader(factory), in);
	}

	/**
	 * 读取目录path下的文件fileName，失败返回null
	 */
	public static Document openXmlDocument(String path, String fileName) {
		// new File(path, fileName) joins the two parts with the platform separator.
		return read(new SAXReader(), new File(path, fileName));
	}

	/**
	 * 同openXmlDocument(path, fileName)，但不校验也不加载外部DTD
	 */
	public static Document openXmlDocumentNoValidate(String path, String fileName) {
		SAXReader reader = new SAXReader();
		// Turning validation off alone does not stop the parser from fetching an external DTD; the
		// Xerces feature below does. A parser that lacks the feature throws, which is logged at
		// debug level, and the read goes on.
		reader.setValidation(false);
		try {
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			log.debug("", e);
		}
		return read(reader, new File(path, fileName));
	}

	/**
	 * 转义属性值中的 &amp; &lt; &gt; &quot; &apos;
	 */
	public static String escapeAttributeEntities(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			// Every & is escaped, including those of existing entities, so &lt; becomes &amp;lt;;
			// text must not be escaped twice.
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static Document read(SAXReader reader, InputStream in) {
		// A null stream returns null without logging.
		if (in == null) {
			return null;
		}
		try {
			return reader.read(in);
		} catch (Exception e) {
			log.error("XML文档读取失败", e);
			return null;
		}
	}

	private static Document read(SAXReader reader, File file) {
		// A missing path or a directory is logged and returns null before the parser runs.
		if (!file.isFile()) {
			log.error("XML文件不存在: " + file.getPath());
			return null;
		}
		try {
			return reader.read(file);
		} catch (Exception e) {
			log.error("XML文件读取失败: " + file.getPath(), e);
			return null;
		}
	}
}
