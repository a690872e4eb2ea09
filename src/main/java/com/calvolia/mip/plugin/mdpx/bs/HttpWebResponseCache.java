/*
 * Serves a response body from an already open stream with no headers: status is 0, and content
 * type and status message are null, so DownloadProviderImpl never saves it. Each read calls reset
 * first, so the stream must support reset and is re-read from its mark every time.
 */
package com.calvolia.mip.plugin.mdpx.bs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;

public class HttpWebResponseCache implements IResponse {
	private static final long serialVersionUID = 2276125367690832186L;
	private static Logger log = Logger.getLogger(HttpWebResponseCache.class);
	InputStream stream;
	TransferConfig transferConfig;
	String charset = "UTF-8";
	
	public HttpWebResponseCache(InputStream stream,TransferConfig transferConfig,String charset){
		this.stream = stream;
		this.transferConfig = transferConfig;
		// An empty charset argument falls back to the TransferConfig encoding.
		if(StringUtils.isNotEmpty(charset))this.charset = charset;else this.charset= transferConfig.getEncoding();
	}
	public byte[] getContentAsBytes() {
		if(stream == null) return null;
		try {
			stream.reset();
			return IOUtils.toByteArray(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Always null; this response offers no XML parsing.
	 */
	public Document getContentAsDocument() {
		return null;
	}

	public InputStream getContentAsStream() {
		try {
			stream.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}

	public String getContentAsString() {
		return getContentAsString(getContentCharset());
	} 

	public String getContentAsString(String encoding) {
		byte[] body = getContentAsBytes();
		
		if (body != null) {
			try {
				return new String(body, encoding);
			} catch (UnsupportedEncodingException e) {
				// 如果编码处理不支持，则只用默认编码方式
				log.warn("不支持的编码，使用默认编码");
				return new String(body);
			}
		} else {
			return null;
		}
	}
	
	public String getContentCharset() {
		return charset;
	}

	public String getContentType() {
		return null;
	}

	public long getLoadTime() {
		return 0;
	}

	public TransferConfig getRequestConfig() {
		return this.transferConfig;
	}

	public int getStatusCode() {
		return 0;
	}

	public String getStatusMessage() {
		
		return null;
	}

}
