/*
 * Moves an element into an MSC page and splits the MSC body's markup into pages by character
 * count. appendElementInMscDoc puts a hidden element first under /msc/body, or under /msc when
 * there is no body. getContentByPage cuts the body's serialized XML into one slice, moving cut
 * points back to element starts where it can. It then appends paging links, reparses the slice and
 * swaps it in for the old body.
 */
package com.calvolia.mip.plugin.mdp.util;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class MscUtil {
	/**
	 * msc的hidden标签名
	 */
	static final public String MSC_INPUT_TYPE_HIDDEN = "hidden";

	/**
	 * 处理msc文档
	 * @param doc
	 * @param hiddenElement
	 */
	public static void appendElementInMscDoc(Document doc, Element hiddenElement) {
    	//查找<msc><body>节点
		Element mscRootElement = (Element) doc.selectSingleNode("/msc/body");
		//查找<msc>节点
		if (mscRootElement == null) {
			mscRootElement = (Element) doc.selectSingleNode("/msc");
		}
		
		if (mscRootElement != null) {
			List content =mscRootElement.content();
			
			if(content == null || content.size() == 0){
				mscRootElement.add(hiddenElement);
			}else{
				// Index 0 puts the hidden element ahead of all existing children, text included;
				// if neither path matched, the document is left unchanged.
				content.add(0, hiddenElement);
				mscRootElement.setContent(content);
			}
		}
	}
	
	/**
	 * 剪切msc/body/* 指定分页大小
	 * 
	 * @param pageid
	 * @param pageLength
	 * @param doc
	 * @return Document
	 */
	public static Document getContentByPage(int pageid, int pageLength, Document doc) {
		try {
			// Reparsing gives a copy, so the caller's document is not edited; if reparsing fails,
			// the exception is dropped and the passed document itself is changed.
			doc = DocumentHelper.parseText(doc.asXML());
		} catch (DocumentException e) {
		}
		Element elemBody = (Element) doc.selectSingleNode("/msc/body");
		if (elemBody == null) {
			elemBody = doc.getRootElement();
		}

		// These are character offsets into the body markup, e.g. pageid 2 and pageLength 1000 give
		// 1000 to 2000; pageLength must be above zero because it later divides bodyLength.
		int startIndex = (pageid - 1) * pageLength;
		int endIndex = pageid * pageLength;
		String body = elemBody.asXML();
		body = body.replaceAll("<msc([^>]*)>", "");
		body = body.replace("</msc>", "");
		body = body.replaceAll("<body([^>]*)>", "");
		body = body.replace("</body>", "");

		int index = 0;
		boolean isEnd = false;
		// Adds up the children's XML lengths to find which child each offset falls in; only
		// element and text nodes advance index.
		Iterator iter = elemBody.content().iterator();
		if (iter.hasNext()) {			
			while (iter.hasNext()) {
				Node node = (Node) iter.next();

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					// A start that falls inside an element moves back to that element's first
					// character, and only once.
					if (startIndex >= index && startIndex < index + node.asXML().length() && !isEnd) {
						startIndex = index;
						isEnd = true;
					}
					// An end inside an element moves back to its start, so the element lands whole
					// on the next page; an end inside text stays put and may cut the text.
					if (endIndex >= index && endIndex < index + node.asXML().length()) {
						endIndex = index;
						break;
					} else {
						index += node.asXML().length();
					}

				} else {
					if (node.getNodeType() == Node.TEXT_NODE) {
						if (endIndex >= index && endIndex < index + node.asXML().length()) {
							break;
						} else {
							index += node.asXML().length();
						}
					}
				}
			}
		}
		
		int bodyLength = body.length();
		if (endIndex < body.length()) {
			if (startIndex < endIndex) {
				body = body.substring(startIndex, endIndex);
			} else {
				// When start is not before end, the page falls back to the first pageLength
				// characters.
				body = body.substring(0, pageLength);
			}
		} else {
			body = body.substring(startIndex);
		}


		int maxpage = 1;
		// ---------增加分页---------
		if (bodyLength % pageLength > 0) {
			maxpage = bodyLength / pageLength + 1;
		} else {
			maxpage = bodyLength / pageLength;
		}

		if (maxpage > 1) {// -------------启用分页模式 begin-----------------
			body += "<br/>";
			// The first page gets next and last links, the final page gets first and previous, and
			// any other page gets all four.
			if (pageid <= 1) {
				body += "<a href='?action=cache@mdp&amp;pageid=2&amp;pagesize=" + pageLength + "' target='_self'>下一页</a>";
				body += "<a href='?action=cache@mdp&amp;pageid=" + maxpage + "&amp;pagesize=" + pageLength + "' target='_self'>尾页</a>";
			} else if (pageid >= maxpage) {
				body += "<a href='?action=cache@mdp&amp;pageid=1&amp;pagesize=" + pageLength + "' target='_self'>首页</a>";
				body += "<a href='?action=cache@mdp&amp;pageid=" + (maxpage - 1) + "&amp;pagesize=" + pageLength + "' target='_self'>上一页</a>";
			} else {
				body += "<a href='?action=cache@mdp&amp;pageid=1&amp;pagesize=" + pageLength + "' target='_self'>首页</a>";
				body += "<a href='?action=cache@mdp&amp;pageid=" + (pageid - 1) + "&amp;pagesize=" + pageLength + "' target='_self'>上一页</a>";
				body += "<a href='?action=cache@mdp&amp;pageid=" + (pageid + 1) + "&amp;pagesize=" + pageLength + "' target='_self'>下一页</a>";
				body += "<a href='?action=cache@mdp&amp;pageid=" + maxpage + "&amp;pagesize=" + pageLength + "' target='_self'>尾页</a>";
			}
			body += " [" + pageid + "/" + maxpage + "]";
		}// -------------启用分页模式 end-----------------
	
			
		Document docReturn = null;
		try {
			// Wrapping the slice in msc/body lets it parse as one document; a slice that is not
			// well-formed returns the document unpaged.
			docReturn = DocumentHelper.parseText("<msc><body>" + body + "</body></msc>");
		} catch (DocumentException e) {
			e.printStackTrace();
			return doc;
		}
	
		Element elemNewBody = DocumentHelper.createElement("body");
		elemNewBody.appendContent(docReturn.getRootElement());
		
		if (elemBody.getParent() == null || elemBody == null) {
			List list = elemBody.content();
			for(int i = list.size() - 1; i >= 0; i--){
				Node node = (Node) list.get(i);
				if(node != null){
					node.getParent().remove(node);
				}
			}
		} else {
			elemBody.getParent().remove(elemBody);
		}
		
		// The new body goes last under the root, after the old body has been removed, or after its
		// children have been removed when the body was the root.
		doc.getRootElement().appendContent(elemNewBody);
		return doc;
	}

}
