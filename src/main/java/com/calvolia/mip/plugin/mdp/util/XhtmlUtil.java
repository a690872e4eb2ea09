/*
 * Appends a hidden element as the last child of the first form under /html/body, or of /html/body
 * itself when no form exists; with neither, the document is left unchanged.
 */
package com.calvolia.mip.plugin.mdp.util;

import org.dom4j.Document;
import org.dom4j.Element;

public class XhtmlUtil {
	/**
	 * xhtml的hidden标签名
	 */
	static final public String XHTML_INPUT_TYPE_HIDDEN = "hidden";
	
	/**
	 * 处理Xhtml文档
	 * 
	 * @param doc
	 * @param hiddenElement
	 */
    public static void appendElementInXhtml(Document doc,Element hiddenElement) {
		//查找html/body/form表单
		Element xhtmlFormElement = (Element) doc.selectSingleNode("/html/body/form");
		if(xhtmlFormElement!=null){
			xhtmlFormElement.add(hiddenElement);
			return;
		}
		
		//查找html/body节点对象
		Element mscRootElement = (Element) doc.selectSingleNode("/html/body");
		if (mscRootElement != null) {
			mscRootElement.add(hiddenElement);
		}	
	}

}
