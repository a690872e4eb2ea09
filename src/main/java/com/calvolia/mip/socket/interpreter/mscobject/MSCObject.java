package com.calvolia.mip.socket.interpreter.mscobject;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;

/**
 * <pre>
 * 功能描述：mip中间标准对象对象
 * 流程控制：
 *     被控制者：MSCObject
 * 接口关系：
 *     将该类方法与接口所处各流程的方法相整合，并进行统一调用的一个过度层
 * </pre>
 */
public abstract class MSCObject {
    Logger log = Logger.getLogger(MSCObject.class);

    protected Document doc = null;

    /**
     * <pre>
     * 功能描述：MIP中间标准对象的构建方法 
     * 使用说明：
     * &#64;param content mip中间标准xml文件或xml格式字符串，Tlv或map通过 格式转换后获得
     * </pre>
     */
    public abstract void in(String content);

    /**
     * <pre>
     * 功能描述：mip中间标准对象的构建方法，将xml形式的字符串或文档对象构建为mip中间标准对象
     * 使用说明：
     * &#64;param docMsc xml形式的文档对象，xml文档字符串可通过下列方式转换，doc = DocumentHelper.parseText(xmlstring);
     * &#64;see DocumentHelper#parseText(String)
     * </pre>
     */
    public void setXml(Document docMsc) {
        // Keeps the caller's document itself rather than a copy, so later changes to it show up in
        // outXml() and out().
        this.doc = docMsc;
    }

    /**
     * <pre>
     * 功能描述：获取mip中间标准结构的xml字符串
     * 使用说明： 返回类型 xml形式的字符串
     * &#64;return
     * </pre>
     */
    public String outXml() {
        // Returns null rather than failing when no document has been set yet.
        if (doc != null) {
            return doc.asXML();
        } else {
            return null;
        }
    }

    /**
     * <pre>
     * 功能描述：获取mip中间标准结构的文档对象
     * 使用说明： 返回类型 xml文档对象
     * 
     * &#64;return
     * </pre>
     */
    public Document getXML() {
        // Hands out the same document this object holds, so changes made through it change this
        // object's output.
        return doc;
    }

    /**
     * <pre>
     * 功能描述：获取mip中间标准结构的xml字符串
     * 使用说明： 返回类型字节数组（UTF-8编码）
     * 
     * &#64;return
     * </pre>
     */
    public byte[] out() {
        if (doc != null) {
            try {
                // The bytes are always UTF-8, even if the document's XML declaration names another
                // encoding.
                return doc.asXML().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }

}
