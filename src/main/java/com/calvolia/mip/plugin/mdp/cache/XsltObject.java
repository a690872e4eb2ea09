/*
 * Wraps one XSLT file as a compiled Templates, together with a lifetime in milliseconds and its
 * creation time, which XsltCache reads to decide expiry. Compilation happens in the constructor:
 * the file is loaded through HadoopUtils when both the cloud and Hadoop flags are set, and from
 * the plain path otherwise. Timeouts are given in minutes and converted by setTimeOut.
 */
package com.calvolia.mip.plugin.mdp.cache;

import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class XsltObject implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * In minutes; becomes 3,600,000 ms after setTimeOut.
	 */
	public static final long default_xslCacheTime = 60;
	
	public static final long XSLT_NOCACHE = 0;
	public static final long XSLT_CACHE = -1;
	
	private String filepath;
	private Templates template;
	private long timeout;
	private long createtime;
	
	public static XsltObject newInstance(String filePath,long timeout){
		return new XsltObject(filePath,setTimeOut(timeout));
	}
	
	public static XsltObject newInstance(String filePath){
		return new XsltObject(filePath,setTimeOut(default_xslCacheTime));
	}
	
	private XsltObject(String filePath,long timeout){
		setTemplate(filePath);
		this.filepath = filePath;
		this.timeout = timeout;
		// Creation time starts the expiry clock that XsltCache.isExpired compares against timeout.
		this.createtime = System.currentTimeMillis();
	}
	
	private XsltObject(String filePath){
		setTemplate(filePath);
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
	public void setTimeout(long timeout) {
		this.timeout = setTimeOut(timeout);
	}
	public long getCreatetime() {
		return createtime;
	}
	public String getFilepath(){
		return filepath;
	}
	public String getKey(){
		return filepath;
	}
	public void setFilepath(String filePath){
		// Only compiles when no template exists yet, so changing the path of an already compiled
		// object keeps the old stylesheet.
		if(template == null)
			setTemplate(filePath);
		this.filepath = filePath;
	}
	
	/**
	 * If the file can't be fetched or compiled, the exception is printed and template stays null.
	 */
	private void setTemplate(String filePath){
		if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {
			System.out.println("");
			File f = null;
			try {
				f = HadoopUtils.getFile(filePath);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			TransformerFactory factory = TransformerFactory.newInstance();
			try {
				this.template = factory.newTemplates(new StreamSource(f));
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			}
		} else {
			TransformerFactory factory = TransformerFactory.newInstance();
			try {
				this.template = factory.newTemplates(new StreamSource(filePath));
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static long setTimeOut(long time) {
		// The sentinels -1 and 0 pass through unchanged; any other value is minutes turned into
		// milliseconds, e.g. 60 becomes 60*60*1000 = 3,600,000.
		if(time != XSLT_CACHE && time != XSLT_NOCACHE) {
			time *= 60L;
			time *= 1000L;
		}
		return time;
	}
}
