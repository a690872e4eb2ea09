/*
 * Keeps a registry of HTML-to-XML converters keyed by the name each one reports, filled once at
 * class load with a JTidy and a NekoHTML handler. Transfer looks up a converter by name and falls
 * back to the "JTIDY" entry. codeHref then takes a parsed document and an XPath, and adds a
 * URL-encoded (UTF-8) copy of each matched attribute or text value beside the original. Before any
 * node is selected, validateXpath must accept the path. The document is changed in place and the
 * same object is returned.
 */
package com.calvolia.mip.plugin.mdp.bs.html;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * <p>
 * HTML转XML工厂
 * <p>
 * <p>
 * 按xPath对相应属性及内容值进行编码
 * </p>
 */
public class HtmlToXmlFactory {

	/**
	 * Written only in the static block and read by Transfer, so concurrent callers share one
	 * registry.
	 */
	private static ConcurrentHashMap<String, IHtmlToXmlHandler> mapHtmlToXmlProvider = new ConcurrentHashMap<String, IHtmlToXmlHandler>();

	static {
		JTidyHandler jtidy = new JTidyHandler();
		// The key comes from getTransferName, so the handlers register as "JTIDY" and "NEKOHTML".
		mapHtmlToXmlProvider.put(jtidy.getTransferName(), jtidy);
		NekoHtmlHandler neko = new NekoHtmlHandler();
		mapHtmlToXmlProvider.put(neko.getTransferName(), neko);
	}

	public static Document Transfer(String providerName, String html, String charset) {
		// providerName must not be null, because ConcurrentHashMap.get throws NullPointerException
		// on a null key; any unknown name falls back below.
		IHtmlToXmlHandler provider = mapHtmlToXmlProvider.get(providerName);
		if (provider == null)
			provider = mapHtmlToXmlProvider.get("JTIDY");
		// May return null, since both handlers return null when they catch a parse or encoding
		// exception.
		return provider.Transfer(html, charset);
	}

	/**
	 * 对 url或src进行编码（utf-8）
	 * 
	 * @param docMeta xhtml Document对象
	 * @param encodeXpath 编码def路径
	 * @return
	 */
	public static Document codeHref(Document docMeta, String encodeXpath) {
		if (docMeta != null) {
			Element elemRoot = docMeta.getRootElement();
			if (elemRoot != null && validateXpath(encodeXpath)) {
				// The path is evaluated relative to the root element; it can match attributes,
				// text nodes or elements, and each kind is handled differently below.
				List<Node> list = elemRoot.selectNodes(encodeXpath);
				URLCodec codec = new URLCodec();
				if (list != null && list.size() > 0) {
					for (Node node : list) {
						if (node != null) {
							if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
								try {
									Attribute attribute = (Attribute) node;
									if (attribute.getParent() != null) {
										// Adds an attribute named after the original plus
										// "Encode". For example, src="/img/a b.png" gains
										// srcEncode="%2Fimg%2Fa+b.png", because URLCodec escapes
										// '/' and turns spaces into '+'.
										attribute.getParent().addAttribute(attribute.getName() + "Encode",
												codec.encode(attribute.getValue(), "utf-8"));
									} else {
										elemRoot.addAttribute(attribute.getName() + "Encode",
												codec.encode(attribute.getValue(), "utf-8"));

									}
								} catch (UnsupportedEncodingException e) {
									// An encoding failure skips only this node; the loop goes on
									// with the rest.
									e.printStackTrace();
								}
							} else if (node.getNodeType() == Node.TEXT_NODE) {
								try {
									String text = node.getText();
									if (node.getParent() != null) {
										// A matched text node gets a new textEncode child appended
										// to its parent element, so repeated runs add repeated
										// textEncode elements.
										node.getParent().addElement("textEncode").setText(codec.encode(text, "utf-8"));
									} else {
										elemRoot.addElement("textEncode").setText(codec.encode(text, "utf-8"));
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else if (node.getNodeType() == Node.ELEMENT_NODE) {
								try {
									Element elemTag = (Element) node;
									// dom4j getText returns only this element's own text, not its
									// descendants' text, so nested markup is not included in the
									// encoded value.
									elemTag.addElement("textEncode").setText(codec.encode(elemTag.getText(), "utf-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}

					}
				}
			}
		}
		return docMeta;
	}

	/**
	 * 验证 xpath路径
	 * 
	 * @param xPath
	 * @return true 验证通过 false 验证不通过
	 */
	public static boolean validateXpath(String xPath) {

		if (StringUtils.isNotEmpty(xPath)) {
			if (xPath.startsWith("//*") || xPath.startsWith("/*")) {
				return false;
			}
			return true;
		}
		return false;

	}
}
