/*
 * Wraps one HTTP response. At construction the body is decoded from gzip or deflate according to
 * the content-encoding header and buffered fully in memory, so it can be read repeatedly as bytes,
 * string, stream or dom4j Document. Headers are a list of name/value pairs looked up
 * case-insensitively, while content type and charset come from the headers and the TransferConfig.
 * getContentAsDownload hands the response to an IDownloadProvider, which reads status, headers,
 * request config and stream back from it.
 */
package com.calvolia.mip.plugin.mdpx.bs;

import com.calvolia.mip.plugin.mdpx.util.NameValuePair;
import com.calvolia.mip.util.DownloadContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 响应包装类
 */

public class HttpWebResponse implements IResponse{
	private static final long serialVersionUID = -5232099400669778546L;
	private static Logger log = Logger.getLogger(HttpWebResponse.class);
	/**
	 * 调用参数设置
	 */
	private TransferConfig _transferConfig;	
	/**
	 * Stays -1 for responses built from a byte array, so they fail the status 200 check in
	 * DownloadProviderImpl.
	 */
	private int _statusCode = -1;	
	private String _statusMessage = "";
	private List<NameValuePair> _responseHeaders;	
	/** 包装后的输入流，content-encoding为gzip，deflate时被处理 */
	private InputStream _stream;	
	/** 是否是xml类型，根据content-type判断 */
	private boolean _isXmlContent = false;
	private long _loadTime;
	/** 内容 */
	private byte[] body;
	/**
	 * 构造函数
	 * @param stream 原始输入流
	 * @param responseHeaders 响应Header信息
	 * @param statusCode 响应状态码
	 * @param statusMessage 响应状态信息
	 * @param loadTime 
	 * @param transferConfig 请求参数设置
	 */
	public HttpWebResponse(InputStream stream,List<NameValuePair> responseHeaders,int statusCode,String statusMessage,long loadTime,TransferConfig transferConfig){
		this._responseHeaders = responseHeaders;
		this._transferConfig = transferConfig;
		this._statusCode = statusCode;
		this._statusMessage = statusMessage;
		this._loadTime = loadTime;
		// Must follow the header assignment, since readStream looks up content-encoding.
		this._stream = readStream(stream);
	}
	/**
	 * Has no status and an empty header list, so getContentType falls back to its default.
	 */
	public HttpWebResponse(byte[] data,TransferConfig transferConfig){
		this._transferConfig = transferConfig;
		this._stream = new ByteArrayInputStream(data);
		this.body = data;
		this._responseHeaders = new ArrayList<NameValuePair>();
	}
	/**
	 * 响应流处理
	 * @param stream
	 * @return
	 */
	private InputStream readStream(InputStream stream){
		if(stream == null) return null;
		// 获取内容编码
		String contentEncoding = getResponseHeader("content-encoding");
		// Substring match, case-sensitive, so "x-gzip" also takes the gzip branch.
		if(contentEncoding!=null && org.apache.commons.lang.StringUtils.contains(contentEncoding, "gzip")){// 1、gzip类型
			try {
				// If the gzip header cannot be read, the raw stream is buffered undecoded.
				stream = new GZIPInputStream(stream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(contentEncoding!=null && org.apache.commons.lang.StringUtils.contains(contentEncoding, "deflate")){// 2、deflate类型
			stream = new InflaterInputStream(stream);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try{
				IOUtils.copy(stream, out);
			}catch(EOFException e){
				e.printStackTrace();
			}
			this.body = out.toByteArray(); 
			// A ByteArrayInputStream supports reset, which getContentAsStream relies on to rewind
			// for each caller.
			stream = new ByteArrayInputStream(body);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}
	
	/**
	 * Matches trimmed header names ignoring case and returns the first hit. It returns "" when the
	 * header is absent or no headers exist.
	 */
	public String getResponseHeader(String name){
		if(_responseHeaders == null ){
			return "";
		}
		String value = "";
		for(NameValuePair header : _responseHeaders){
			String headerName = header.getName().trim();
			if(headerName.equalsIgnoreCase(name)){
				value = header.getValue();
				break;
			}
		}
		return value;
	}
	
	/**
	 * The buffered body is returned when present; otherwise the stream is drained once.
	 */
	public byte[] getContentAsBytes() {
		if(body != null){
			return body;
		}
		if(_stream==null) return null;
		try {
			return IOUtils.toByteArray(_stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Document getContentAsDocument(){
		String contentType = this.getContentType();	
		if(contentType == null) return null;
		Document doc = null;
			SAXReader saxReader = new SAXReader(false);
			// Any external entity or DTD resolves to empty input, so nothing referenced by the
			// document is fetched.
			saxReader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId)throws SAXException, IOException {
					return new InputSource(new ByteArrayInputStream("".getBytes()));
				}
			});
			try{
				doc = saxReader.read(body != null ? new ByteArrayInputStream(body) : _stream);
			} catch (DocumentException e) {
				e.printStackTrace();
			}			
			saxReader = null;
		return doc;
	}
	
	/**
	 * Keys must match the whole lowercased content type; isXmlContent() below uses substring
	 * matching instead.
	 */
	public static final HashMap<String,Boolean> mapXmlContentType=new HashMap<String,Boolean>();
	static{
		mapXmlContentType.put("text/xml",true);
		mapXmlContentType.put("application/vnd.dh-msc",true);
		mapXmlContentType.put("application/vnd.wap.xhtml+xml",true);
		mapXmlContentType.put("text/vnd.wap.wml",true);
	}
	public boolean isXmlContent(String contentType)
	{
		// The flag is sticky: once any call sets it, later calls return true for any argument.
		if(contentType!=null&&mapXmlContentType.containsKey(contentType.toLowerCase()))_isXmlContent = true;
		return _isXmlContent;
	}
	
	/**
	 * 保存到下载文件
	 */
	public DownloadContent getContentAsDownload(IDownloadProvider downloadProvider) {
		return downloadProvider.download(this);
	}
	
	
	public boolean isXmlContent() {
		String contentType = this.getContentType();
		if(contentType == null) return this._isXmlContent;
		// Parameters are already stripped by getContentType, and matching ignores case.
		if(org.apache.commons.lang.StringUtils.containsIgnoreCase(contentType,"text/xml")||
				org.apache.commons.lang.StringUtils.containsIgnoreCase(contentType, "application/vnd.dh-msc")||
				org.apache.commons.lang.StringUtils.containsIgnoreCase(contentType, "application/vnd.wap.xhtml+xml")||
				org.apache.commons.lang.StringUtils.containsIgnoreCase(contentType, "text/vnd.wap.wml")
		)_isXmlContent = true;
		return this._isXmlContent;
	}

	public InputStream getContentAsStream() {
		try {
			// Rewinds to the start, because a ByteArrayInputStream's default mark is position 0.
			_stream.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return _stream;
	}

	public String getContentAsString() {
		return getContentAsString(getContentCharset());
	} 

	/**
	 * Falls back to the platform charset when the encoding name is not supported.
	 */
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
	
	/**
	 * 文本文件编码格式
	 */
	public String getContentCharset(){		
		return _transferConfig.getResponseEncoding();
	}
	/**
	 * 获取文件类型
	 */
	public String getContentType(){
		// Example: "text/html; charset=utf-8" gives "text/html". A missing header gives
		// "application/x-download", so this never returns null or an empty string.
		String contentType = getResponseHeader("Content-Type");
		if(org.apache.commons.lang.StringUtils.isEmpty(contentType))contentType = "application/x-download";
		//判断如果contentType中包含了编码等信息，对contentType进行处理
		if(contentType.indexOf(";")>-1)contentType = contentType.substring(0,contentType.indexOf(";"));
		return contentType;
	}
	public long getLoadTime() {
		return _loadTime;
	}
	public TransferConfig getRequestConfig() {
		return _transferConfig;
	}
	public int getStatusCode() {
		return _statusCode;
	}
	public String getStatusMessage() {
		return _statusMessage;
	}
	public TransferConfig getTransferConfig() {
		return _transferConfig;
	}
	public void setTransferConfig(TransferConfig config) {
		this._transferConfig = config;
	}
	public List<NameValuePair> getResponseHeaders() {
		return _responseHeaders;
	}
	public void setResponseHeaders(List<NameValuePair> headers) {
		this._responseHeaders = headers;
	}
}
