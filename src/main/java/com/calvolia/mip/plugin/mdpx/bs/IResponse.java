package com.calvolia.mip.plugin.mdpx.bs;

import java.io.InputStream;
import java.io.Serializable;

import org.dom4j.Document;

/**
 * 请求响应接口
 *
 */
public interface IResponse extends Serializable {	
	/**
	 * 获取请求设置
	 * @return
	 */
	public TransferConfig getRequestConfig();	
	/**
	 * 响应状态码
	 * @return
	 */
	public int getStatusCode();	
	/**
	 * Returns the response status message.
	 * @return
	 */
	public String getStatusMessage();		
	/**
	 * 获取请求内容类型
	 * @return
	 */
	public String getContentType();	
	/**
	 * 获取内容的字符集
	 * @return
	 */
	public String getContentCharset();	
	/**
	 * 返回字符类型的内容
	 * @return
	 */
	public String getContentAsString();	
	/**
	 * 以指定的字符串集返回字符类型的数据
	 * @param encoding
	 * @return
	 */
	public String getContentAsString(String encoding);	
	/**
	 * 附件以InputStream返回
	 * @return
	 */
	public InputStream getContentAsStream();	
	/**
	 * 对XML类型的响应返回为DOM文件类型，需要上次进行解析
	 * @return
	 */
	public Document getContentAsDocument();
	/**
	 * 以字节数组类型的数据返回响应内容
	 * @return
	 */
	public byte[] getContentAsBytes();	
	
	/**
	 * 获取请求时间
	 * @return
	 */
	public long getLoadTime();
	
}
