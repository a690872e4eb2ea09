/*
 * Converts an HTML page from a data source into a new dom4j document rooted at msc, with a
 * head/title and a body. Transfer builds that skeleton and copies the trimmed source title. It
 * sends each direct body child element to the parser HtmlParserImpl.mapTags holds for its
 * lower-cased name, copies text without tabs, then appends a hidden dh_documentId input. The
 * fields hold the document under construction, so updateFormAction must follow Transfer.
 */
package com.calvolia.mip.mkey.transfer;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class MSC3Transfer extends Transfer {

	Document document;
	Element elemMsc; // msc元素
	Element elemHead;
	Element elemTitle;

	// 记录日志
	private static Logger log = Logger.getLogger(MSC3Transfer.class);

	public MSC3Transfer(DataSource dataSource) {
		super(dataSource);
	}

	@Override
	public Document Transfer() {
		// Each call starts a new document and repoints the fields, so updateFormAction no longer
		// reaches any document returned earlier.
		document = DocumentHelper.createDocument();
		elemMsc = document.addElement("msc");
		elemHead = elemMsc.addElement("head");
		elemTitle = elemHead.addElement("title");

		// 判断当前数据源的类型
		if (dataSource instanceof HTMLDataSource) {
			Document docSource = (Document) dataSource.getData();
			if (docSource != null) {
				processHTML(docSource.getRootElement());
				// 加入documentid的输入元素
				Element elmeBody = elemMsc.element("body");
				// processHTML always ends in processBody adding a body, so the id input lands
				// after all converted content.
				if (elmeBody != null) {
			        Element inputElem = elmeBody.addElement("input");
			        inputElem.addAttribute("type","hidden").addAttribute("name","dh_documentId")
			        .addAttribute("value",((HTMLDataSource)this.dataSource).getDocumentId());
				}
			}
		} else if (dataSource instanceof WMLDataSource) {

		}

		return document;
	}
	
	/**
	 * 更新表单的Action属性
	 * @param action
	 */
	public void updateFormAction(String action){
		// Throws NullPointerException if Transfer has not run yet, since elemMsc is only set
		// there.
		elemMsc.addAttribute("action", action);
	}

	/**
	 * 处理html
	 * 
	 * @param srcElemHtml
	 */
	@SuppressWarnings("unchecked")
	private void processHTML(Element srcElemHtml) {
		log.debug(srcElemHtml.asXML());
		// 解析title
		Element srcElemTitle = (Element) srcElemHtml
				.selectSingleNode("head/title");
		if (srcElemTitle != null) {
			elemTitle.setText(srcElemTitle.getTextTrim());
		}

		// 获取body元素
		Element srcElemBody = srcElemHtml.element("body");
		// Without a body, the html root's own children are walked instead, which is why
		// processBody skips head elements.
		if (srcElemBody != null) {
			// 解析body
			processBody(srcElemBody);
		} else {
			// 解析body
			processBody(srcElemHtml);
		}
	}

	/**
	 * 处理body
	 * 
	 * @param srcElemBody
	 */
	@SuppressWarnings("unchecked")
	private void processBody(Element srcElemBody) {

		Element elemBody = elemMsc.addElement("body");

		// 遍历子节点
		Iterator iter = srcElemBody.nodeIterator();
		while (iter.hasNext()) {
			Node node = (Node) iter.next();
			// 判断元素类型
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// 元素类型
				String nodeName = node.getName();
				if (nodeName.equalsIgnoreCase("head")) {
				    //过滤head
					continue;
				}
				// Tags with no registered parser are dropped along with everything inside them.
				IParser parser = HtmlParserImpl.mapTags.get(nodeName
						.toLowerCase());
				if (parser != null && node != null) {
					parser.parse(elemBody, new ParseInput(
							(Element) node, dataSource));
				}
			} else if (node.getNodeType() == Node.TEXT_NODE) {
				// 文本内容，添加到body中
				if (StringUtils.isNotEmpty(node.getText())) {
				    // Whitespace-only text such as a line break is kept, since isNotEmpty only
				    // rejects null or empty strings.
				    elemBody.addText(node.getText().replace("\t", ""));
				}
			} else {
				// 除开元素和文本节点，其他类型的全部抛弃
				log.debug("忽略Node:" + node.asXML());
			}
		}

	}

}
