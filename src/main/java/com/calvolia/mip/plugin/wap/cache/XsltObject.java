/*
 * Wraps a compiled XSLT Templates object with the stylesheet path that keys it and the timing data
 * the cache uses for expiry. Construction compiles the stylesheet from the path at once through a
 * new TransformerFactory and stamps the creation time. Timeouts are passed in minutes and stored
 * in milliseconds. If compilation fails, the error is printed and the template stays null.
 */
package com.calvolia.mip.plugin.wap.cache;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * xslt 对象引擎,使用目的是缓存translets和它的处理消耗
 */
public class XsltObject {

	/**
	 * Replaced by a new factory on every compile.
	 */
	TransformerFactory factory;

	/** xslt默认缓存时间 **/
	public static final long default_xslCacheTime = 60;
	/** 不缓存 **/
	public static final long XSLT_NOCACHE = 0l;
	/** 永久缓存 **/
	public static final long XSLT_CACHE = -1l;
	/** xslt文件路径 **/
	private String filepath;
	/** Translets的线程安全集 **/
	private Templates template;
	/** 缓存超时 **/
	private long timeout;
	/** 创建毫秒数 **/
	private long createtime;

	/**
	 * 新建Xslt对象
	 *
	 * @param filePath
	 *            路径
	 * @param _timeout
	 *            过期时间
	 * @return XsltObject
	 */
	public static XsltObject newInstance(String filePath, long _timeout) {
		// _timeout is in minutes and is converted before being stored.
		return new XsltObject(filePath, setTimeOut(_timeout));
	}

	/**
	 * 根据路径新建Xslt对象
	 *
	 * @param filePath
	 * @return
	 */
	public static XsltObject newInstance(String filePath) {
		return new XsltObject(filePath, setTimeOut(default_xslCacheTime));
	}

	/**
	 * 新建Xslt对象
	 *
	 * @param filePath
	 * @param _timeout
	 */
	private XsltObject(String filePath, long _timeout) {
		setTemplate(filePath);
		this.filepath = filePath;
		this.timeout = _timeout;
		this.createtime = System.currentTimeMillis();
	}

	/**
	 * 新建Xslt对象
	 *
	 * @param filePath
	 */
	private XsltObject(String filePath) {
		setTemplate(filePath);
		this.filepath = filePath;
		this.timeout = setTimeOut(default_xslCacheTime);
		this.createtime = System.currentTimeMillis();
	}

	public Templates getTemplate() {
		return this.template;
	}

	/**
	 * Swaps only the compiled template; the path and timing stay as they were.
	 */
	public void setTemplate(Templates template) {
		this.template = template;
	}

	public long getTimeout() {
		return this.timeout;
	}

	/**
	 * Also takes minutes: setTimeout(5) stores 300,000, and getTimeout then returns milliseconds.
	 */
	public void setTimeout(long timeout) {
		this.timeout = setTimeOut(timeout);
	}

	public long getCreatetime() {
		return this.createtime;
	}

	public String getFilepath() {
		return this.filepath;
	}

	/**
	 * The key is the file path, so two objects built from the same path share one cache slot.
	 */
	public String getKey() {
		return this.filepath;
	}

	public void setFilepath(String filePath) {
		// Compiles only when no template exists yet. Otherwise the old template is kept while the
		// path changes.
		if (this.template == null)
			setTemplate(filePath);
		this.filepath = filePath;
	}

	private void setTemplate(String filePath) {
		this.factory = TransformerFactory.newInstance();
		try {
			// StreamSource(String) treats the path as a system id, so it must be a URI or a path
			// the XSLT processor can resolve.
			this.template = this.factory
					.newTemplates(new StreamSource(filePath));
		} catch (TransformerConfigurationException configure) {
			configure.printStackTrace();
		}
	}

	/**
	 * 把时间转换为毫秒数
	 *
	 * @param time
	 *            单位: 分钟
	 * @return long
	 */
	private static long setTimeOut(long time) {
		// Minutes to milliseconds: 2 becomes 2 * 60 * 1000 = 120,000.
		return time * 60l * 1000l;
	}

}
