package com.calvolia.mip.plugin.mdp.bs.html;

import org.dom4j.Document;

/**
 * <p>
 * HTML转为XML文档
 * <p>
 * <p>
 * 缺省HTML对象，纠正
 * </p>
 */
public interface IHtmlToXmlHandler {

	/**
	 * 处理html＝>xml
	 * 
	 * @param html
	 * @param charset
	 */
	public Document Transfer(String html, String charset);

	/**
	 * 获取解析方式名称
	 * 
	 */
	public String getTransferName();
}
