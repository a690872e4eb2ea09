/*
 * Describes one HTTP request used as a data source: its URL, method (GET by default), encoding
 * label, parameters, and optionally another HttpSource it depends on. The static helper fills the
 * parameters from a dom4j configuration element.
 */
package com.calvolia.mip.plugin.mdpx.bs.object;

import com.calvolia.mip.mkey.schedule.object.DataSource;
import com.calvolia.mip.plugin.mdpx.util.NameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

/**
 * a xml configuration for  an HttpSource object
 *
 */
public class HttpSource extends DataSource {

	private static final long serialVersionUID = 1L;
	
   
    private String url = "";
    
    /**
     * The default empty list is immutable, so adding to what getParameters returns fails until
     * setParameters supplies a modifiable list.
     */
    private List<NameValuePair> parameters = Collections.emptyList(); 
    
    private String method = "GET";
    
    private String encoding = "default";
    
    private HttpSource dependRequest;
    
    /** 获取依赖的请求，如果没有，返回null */
	public HttpSource getDenpendentRequest() {
		return dependRequest;
	}

	public void setDenpendentRequest(HttpSource denpendentRequest) {
		this.dependRequest = denpendentRequest;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<NameValuePair> getParameters() {
		return parameters;
	}

	public void setParameters(List<NameValuePair> parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * set the Parameters from the "param" children of the "params" element,
	 * or else from its text like :param1=value1&param2=value2&...
	 * @param httpSource
	 * @param elem
	 */
	public static void convertStringToNameValuePairs(HttpSource httpSource, Element elem) {
		Element elemParams = elem.element("params");
		
		// Without a params element the source keeps its current parameters.
		if(elemParams != null) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			List<Element> listElem = elemParams.elements("param");
			// Param children take precedence; the element's text is read only when there are none.
			if(listElem != null && listElem.size() > 0) {
				for (Element elemParame : listElem) {
					String name = elemParame.attributeValue("name");
					String value = elemParame.attributeValue("value");
					// A missing name becomes ""; a missing value stays null.
					if(name == null) name = "";
					NameValuePair pair = new NameValuePair(name, value);
					parameters.add(pair);
				}
			} else {
				String params = elemParams.getText();
				if(StringUtils.isNotEmpty(params)) {
					parameters = NameValuePair.toNameValuePairList(params);
				}
			}
			// When params exists but has neither children nor text, this replaces any earlier
			// parameters with an empty list.
			httpSource.setParameters(parameters);
		}
	}
}
