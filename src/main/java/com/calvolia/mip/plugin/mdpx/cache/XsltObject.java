/*
 * Wraps one stylesheet file, its compiled Templates and a cache lifetime. Construction compiles
 * the file at once, fetching it from Hadoop in cloud mode and decrypting it with AES when a key
 * can be taken from the path, then records the creation time. Timeouts given in minutes are stored
 * as milliseconds, except the two sentinel values that XsltCache checks.
 */
package com.calvolia.mip.plugin.mdpx.cache;

import com.calvolia.framework.util.AESUtils;
import com.calvolia.mip.plugin.mdpx.xsltc.MKeyURIResolver;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;

public class XsltObject implements Serializable{
	private static final long serialVersionUID = 1L;
	TransformerFactory factory;
	/**
	 * In minutes; stored as 3,600,000 ms after conversion.
	 */
	public static final long default_xslCacheTime = 60; //分钟
	public static final long XSLT_NOCACHE = 0;
	/**
	 * Sentinels kept unconverted: XSLT_CACHE never expires in XsltCache, while XSLT_NOCACHE makes
	 * an entry expire on its first read.
	 */
	public static final long XSLT_CACHE = -1;
	private String filepath;
	private Templates template;
	private long timeout;
	private long createtime;
	
	public static XsltObject newInstance(String filePath,long _timeout){
		return new XsltObject(filePath,setTimeOut(_timeout));
	}
	public static XsltObject newInstance(String filePath){
		return new XsltObject(filePath,setTimeOut(default_xslCacheTime));
	}
	
	/**
	 * The template is compiled before createtime is set, so a slow compile does not use up the
	 * lifetime.
	 */
	private XsltObject(String filePath,long _timeout){
		super();
		this.setTemplate(filePath);
		this.filepath = filePath;
		this.timeout = _timeout;
		this.createtime = System.currentTimeMillis();
	}
	private XsltObject(String filePath){
		super();
		this.setTemplate(filePath);
		this.filepath = filePath;
		this.timeout = setTimeOut(default_xslCacheTime);
		this.createtime = System.currentTimeMillis();
	}
	
	public Templates getTemplate() {
		return template;
	}
	public void setTemplate(Templates template) {
		this.template = template;
	}
	public long getTimeout() {
		return timeout;
	}
	/**
	 * 
	 * @param timeout 单位为分钟
	 */
	public void setTimeout(long timeout) {
		this.timeout = setTimeOut(timeout);
	}
	public long getCreatetime() {
		return createtime;
	}
	public String getFilepath() {
		return filepath;
	}
	
	public String getKey(){
		return this.filepath;
	}
	/**
	 * Compiles only when no template exists yet; changing the path of an already compiled object
	 * keeps the old template.
	 */
	public void setFilepath(String filePath) {
		if(this.template == null){
			this.setTemplate(filePath);
		}
		this.filepath = filePath;
	}
	
	private void setTemplate(String filePath){
		InputStream stream = null;
		File file = new File(filePath);
		// In cloud Hadoop mode the file comes from Hadoop; if that throws, the local File for the
		// path is used instead.
		if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop){
			System.out.println("");
			try {
				file = HadoopUtils.getFile(filePath);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		factory = TransformerFactory.newInstance();
		// An empty key means a plain file read; otherwise the stream is decrypted with that key.
		String key = StringUtils.subStringAfter(filePath, 0);
		if(StringUtils.isEmpty(key)){
			try {
				stream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			factory.setURIResolver(new MKeyURIResolver());
			try {
				stream = AESUtils.decrypt(new FileInputStream(file), key);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		factory.setURIResolver(new MKeyURIResolver());
		// If the file could not be opened, the template keeps its previous value (null for a new
		// object) and no error reaches the caller.
		if(stream == null){
			return ;
		}
		try {
			StreamSource streamSource = new StreamSource(stream);
			String url = file.getPath();
			// Spaces in the path are replaced with a marker token before it becomes the source's
			// system id.
			url = url.replace(" ", "__dh_kongge__");
			streamSource.setSystemId(url);
			// On a compile error the stack trace is printed and template keeps its previous value.
			this.template = factory.newTemplates(streamSource);
			if(stream!=null){
				stream.close();
			}
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * Converts minutes to milliseconds, e.g. 60 gives 60*60*1000 = 3,600,000, but passes -1 and 0
	 * through so their sentinel meanings survive.
	 */
	private static long setTimeOut(long time){
		if(time == XsltObject.XSLT_CACHE || time == XsltObject.XSLT_NOCACHE){
			return time;
		}else{
			return time*60*1000;
		}
	}
}
