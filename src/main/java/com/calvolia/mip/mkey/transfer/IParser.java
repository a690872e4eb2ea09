/*
 * Contract for handlers that receive a dom4j element together with a ParseInput.
 */
package com.calvolia.mip.mkey.transfer;

import org.dom4j.Element;

/**
 * 跳转页面的分析处理器
 */
public interface IParser {

    public void parse(Element elem,ParseInput input);

}
