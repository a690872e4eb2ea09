/*
 * Holds configuration state: a parsed configuration document, request and response template names,
 * an XSL cache time and the last error message. isInRequestPolicy checks a request source against
 * the authorization rules in docConfig and writes errorMsg when it refuses the source.
 * getDocumentFile loads an XML file from disk or through HadoopUtils, and decrypts it first when a
 * key comes from the path.
 */
package com.calvolia.mip.plugin.mdp;

import com.calvolia.framework.util.AESUtils;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * <p>Title: Config</p>
 * <p>Description: 配置信息</p>
 */

public class Config implements Cloneable,Serializable {
    
	private static final long serialVersionUID = 1L;
	static Logger log = Logger.getLogger(Config.class);
	
	protected Document docConfig;//配置文件
    /**
     * Starts empty. isInRequestPolicy overwrites it through setErrorMsg when it refuses a source.
     */
    protected String errorMsg = "";//错误信息
    protected String responseTemplate;
	protected String requestTemplate;
    
    /**
     * 判断请求是否被授权。
     * @param source 请求的来源。
     * @return 是否被授权，true表示被授权。
     */
    protected boolean isInRequestPolicy(String source) {
    	Element elemAuthorization = null;
    	if (docConfig != null) {
    		// 如果authorization包含allow，则判断指定allow的值是否包含source。
    		// 如果authorization包含deny，则判断指定deny的值是否包含source。
    		// 如果authorization中拒绝所有符合条件的（deny source='*'），则需要再考虑允许：
    		// 如果allow source='*'，则允许，否则不允许。
    		String sourceLiteral = toXPathLiteral(source);
    		elemAuthorization = (Element)docConfig.selectSingleNode("/mdp:configuration/mdp:authorization/mdp:allow[contains(" + sourceLiteral + ",@source)]");
    		if (elemAuthorization == null) {
    			elemAuthorization = (Element)docConfig.selectSingleNode("/mdp:configuration/mdp:authorization/mdp:deny[contains(" + sourceLiteral + ",@source)]");
    			if (elemAuthorization != null) {//拒绝
    				log.error(LocaleUtils.mdp_Resources_24 + "：" + "00203002");
                    this.setErrorMsg(LocaleUtils.mdp_Resources_9 + "：" + source);
                    return false;
    			}
    			// Here '*' is matched literally, while the contains tests above treat it as a
    			// plain character. A deny-all refuses unless allow source='*' also exists.
    			elemAuthorization = (Element)docConfig.selectSingleNode("/mdp:configuration/mdp:authorization/mdp:deny[@source='*']");
    			if (elemAuthorization != null) {
    				elemAuthorization = (Element)docConfig.selectSingleNode("/mdp:configuration/mdp:authorization/mdp:allow[@source='*']");
    				if (elemAuthorization == null) {//拒绝全部且不允许全部，因此不允许
    					log.error(LocaleUtils.mdp_Resources_24 + "：" + "00203002");
                        this.setErrorMsg(LocaleUtils.mdp_Resources_9 + "：" + source);
                        return false;
    				}
    			}
    		}
    	}
        // Also reached when docConfig is null.
        return true;
    }
    
    /**
     * XPath 1.0 literals have no escapes. This uses double quotes if the text has none, else
     * single quotes, else concat() with '"' pieces, so a"b'c gives concat("a",'"',"b'c"). A null
     * value becomes the text null.
     */
    private static String toXPathLiteral(String value) {
    	String text = String.valueOf(value);
    	if (text.indexOf('"') < 0) {
    		return "\"" + text + "\"";
    	}
    	if (text.indexOf('\'') < 0) {
    		return "'" + text + "'";
    	}
    	// The -1 limit keeps empty pieces, so leading or trailing double quotes survive.
    	String[] parts = text.split("\"", -1);
    	StringBuilder sb = new StringBuilder("concat(");
    	for (int i = 0; i < parts.length; i++) {
    		if (i > 0) {
    			sb.append(",'\"',");
    		}
    		sb.append('"').append(parts[i]).append('"');
    	}
    	sb.append(")");
    	return sb.toString();
    }
    
    public static final Document getDocumentFile(String filePath,String fileName) 
	{
		File file=null;
		// If HadoopUtils.getFile throws, the error is printed and file stays null.
		if(HadoopUtils.isHadoop){
			try {
				file = HadoopUtils.getFile(filePath+File.separatorChar+fileName);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}else
			file = new File(filePath+File.separatorChar+fileName);


		Document doc;
		InputStream is=null;
		// An empty key reads the file as plain XML, and any other key passes it through
		// AESUtils.decrypt first.
		String key = StringUtils.subStringAfter(filePath,0);
		if( StringUtils.isEmpty(key) ) {
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			try {
				is = AESUtils.decrypt(new FileInputStream(file),key);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		doc = XmlHelper.openXmlDocument(is);
		if( is != null ) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return doc;
	}
    
    /**
     * 得到错误信息
     *
     * @return String 错误信息
     */
    public String getErrorMsg(){
        return errorMsg;
    }
    /**
     * 设置错误信息
     *
     * @param error 错误信息
     */
    public void setErrorMsg(String error){
        errorMsg = error;
    }
    
    /**
     * Object.clone makes a shallow copy, so the clone shares docConfig with the original. Since
     * the class is Cloneable, the null return is not reached.
     */
    public Object clone(){
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    protected long xslCacheTime=60l;
    public long getXslCacheTime() {
    	return xslCacheTime;
    }
    public void setXslCacheTime(long xslCacheTime) {
    	this.xslCacheTime = xslCacheTime;
    }
    
    public String getResponseTemplate() {
        return responseTemplate;
    }
    public void setResponseTemplate(String responseTemplate) {
        this.responseTemplate = responseTemplate;
    }
    public String getRequestTemplate() {
        return requestTemplate;
    }
    public void setRequestTemplate(String requestTemplate) {
        this.requestTemplate = requestTemplate;
    }
    
}
