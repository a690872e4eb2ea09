package com.calvolia.mip.plugin.mdp.extention;

import java.util.HashMap;

import org.dom4j.Document;

/**
 * 模板接口
 * 
 */
public interface ITemplate {
	/**
	 * 
	 * @param srcDoc
	 *            原document
	 * @param hm
	 *            输入参数
	 * @return 转换后的Document
	 */
	Document Transfer(final Document srcDoc, HashMap<String, Object> hm);
}
