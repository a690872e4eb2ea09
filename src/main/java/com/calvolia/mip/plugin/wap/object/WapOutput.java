/*
 * Reads a response element from a task configuration into string fields: a required type
 * attribute, three docType attributes, the contentType, responseEncoding and formatXslt texts, and
 * key/value headers. The constructor runs init once and stores its result in isFill. isFill is
 * true only when the element is non-null and its type attribute is non-empty. Child elements that
 * are missing leave the empty-string defaults in place, and the setters allow later overrides.
 */
package com.calvolia.mip.plugin.wap.object;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

/**
 * 用于解析 taskname.xml 文件的 response 节点
 */
public class WapOutput
{
	public WapOutput(Element elemOut)
	{
		if(elemOut!=null)
		{
			this.elemOut=elemOut;

			// With a null element init never runs and isFill keeps its false default, so callers
			// should check isFill before relying on the fields.
			this.isFill=this.init();
		}
	}
	
	private boolean init()
	{
		if(this.elemOut!=null)
		{
			// When the attribute is absent, dom4j's attributeValue returns null, so type is left
			// null rather than the empty default, and init stops before reading any child element.
			this.type=this.elemOut.attributeValue("type");
			if(StringUtils.isEmpty(this.type))
				return false;
			
			Element elemTmp=this.elemOut.element("docType");
			if(elemTmp!=null)
			{
				this.docTypeKey=elemTmp.attributeValue("type");
				this.docTypeDesc=elemTmp.attributeValue("desc");
				this.docTypeDtd=elemTmp.attributeValue("dtd");
			}
			elemTmp=null;
			
			elemTmp=this.elemOut.element("contentType");
			if(elemTmp!=null)
				this.contentType=elemTmp.getTextTrim();
			elemTmp=null;

			elemTmp=this.elemOut.element("responseEncoding");
			if(elemTmp!=null)
				this.responseEncoding=elemTmp.getTextTrim();
			elemTmp=null;
			
			elemTmp=this.elemOut.element("formatXslt");
			if(elemTmp!=null)
				this.formatXslt=elemTmp.getTextTrim();
			elemTmp=null;
			
			elemTmp=this.elemOut.element("responseHeaders");
			if(elemTmp!=null)
			{
				// Headers are read last, so the early return below skips no other field.
				List<Element> listHeader=elemTmp.elements("header");
				if(listHeader==null||listHeader.size()<=0)
					return true;
				for(Element elemHeader:listHeader)
				{
					// Only header children with a non-empty key are stored, and a missing value
					// becomes "". A repeated key keeps the last value because HashMap.put
					// overwrites.
					if(elemHeader!=null&&StringUtils.isNotEmpty(elemHeader.attributeValue("key")))
						this.headers.put(elemHeader.attributeValue("key"), (elemHeader.attributeValue("value")==null?"":elemHeader.attributeValue("value")));
				}
				return true;
			}
			else
				return true;
		}
		else
			return false;
	}
	
	private boolean isFill=false;

	private Element elemOut=null;
	
	//输出支持类型 msc xhtml-wap20
	private String type="";
	
	private String docTypeKey="";
	private String docTypeDesc="";
	private String docTypeDtd="";
	
	private String contentType="";
	
	private String formatXslt="";
	
	/**
	 * getHeaders returns this same map, so changes a caller makes to it are seen by every other
	 * holder of this object.
	 */
	HashMap<String,String> headers=new HashMap<String,String>();
	
	private String responseEncoding="";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDocTypeKey() {
		return docTypeKey;
	}

	public void setDocTypeKey(String docTypeKey) {
		this.docTypeKey = docTypeKey;
	}

	public String getDocTypeDesc() {
		return docTypeDesc;
	}

	public void setDocTypeDesc(String docTypeDesc) {
		this.docTypeDesc = docTypeDesc;
	}

	public String getDocTypeDtd() {
		return docTypeDtd;
	}

	public void setDocTypeDtd(String docTypeDtd) {
		this.docTypeDtd = docTypeDtd;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public String getResponseEncoding() {
		return responseEncoding;
	}

	public void setResponseEncoding(String responseEncoding) {
		this.responseEncoding = responseEncoding;
	}

	public boolean isFill() {
		return isFill;
	}

	public String getFormatXslt() {
		return formatXslt;
	}

	public void setFormatXslt(String formatXslt) {
		this.formatXslt = formatXslt;
	}
}
