/*
 * Loads output-type definitions once, when the class is initialised, from outType.xml on the
 * classpath, and keeps them in a map keyed by type for getWapOutput to look up. If the file cannot
 * be loaded, the error is printed and the map stays empty, so every lookup returns null.
 */
package com.calvolia.mip.plugin.wap;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.plugin.wap.object.WapOutput;

import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class WapOutputUtil {
	
	private static Document docOutput = null;
	
	public static final String NAME = "outType.xml";
    
    private static HashMap<String, WapOutput> outputMap = new HashMap<String, WapOutput>();
	
    // 初始化，加载输出类型配置
	static {
		
		try {

            docOutput = XmlHelper.openXmlDocument(WapOutputUtil.class.getClassLoader().getResourceAsStream(NAME));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        initOutputMap();
	}
	
	private static void initOutputMap() {
		
        if (docOutput != null) {

            List<Element> listOut = docOutput.getRootElement().elements("out");
            if (listOut != null && listOut.size() > 0) {

            	WapOutput outPut = null;
                for (Element elemOut : listOut) {

                    if (elemOut == null) continue;

                    outPut = null;

                    outPut = new WapOutput(elemOut);
                    // Only entries whose isFill is true are kept; when two out elements share a
                    // type, the later one replaces the earlier.
                    if (outPut != null && outPut.isFill()) {

                        outputMap.put(outPut.getType(), outPut);
                    }
                }
            }
        }
	}
	
	public static WapOutput getWapOutput(String type) {
		
        if (outputMap != null && outputMap.containsKey(type)) {

            return  outputMap.get(type);
        }

        return  null;
	}
}
