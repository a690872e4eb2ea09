/*
 * Base class for data fetchers. Each subclass implements Transfer and builds its result in objXml,
 * which starts as an empty dom4j document and is released by disponse. Static helpers check
 * request methods and supported charset names, and getServerMsg wraps a message in an msc
 * servermsg XML fragment in one of two formats.
 */
package com.calvolia.mip.plugin.mdp;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.util.Constants;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * <p>Title: Spider</p>
 * <p>Description: 蜘蛛爬行</p>
 */

public abstract class Spider {

    public final static String DEFAULT_CHARSET="default";
    //字符集
    public final static String GB2312="gb2312";
    public final static String UTF8="utf-8";
    public final static String BIG5="big5";
    public final static String ISO8859_1="iso-8859-1";
    public final static String GB18030="gb18030";
    public final static String GBK="gbk";
    public final static String METHOD_GET="GET";
    public final static String METHOD_DEFAULT="DEFAULT";
    public final static String METHOD_POST="POST";
    public final static String TARGET_SELF="_self";
    public final static String TARGET_BLANK="_blank";

    public Document objXml = DocumentHelper.createDocument(); // 返回的XML文档

    public Spider() {
    }

    public static boolean isGetMethod(String strMethod) {
        // A missing method counts as GET. DEFAULT_CHARSET and METHOD_DEFAULT differ only in case,
        // so both default and DEFAULT pass, while POST gives false.
        if( StringUtils.isEmpty(strMethod) ) return true;
        if( strMethod.equalsIgnoreCase(DEFAULT_CHARSET) || strMethod.equalsIgnoreCase(METHOD_GET) )
            return true;
        else
            return false;
    }

    public abstract Object Transfer();

    protected String getServerMsg(String msgTxt, String sns) {
		// sns must not be null. Only the MSC3 output type gets the show='true' form, and any other
		// value gets the isshow/nextaction form. Both forms escape the text for attribute use.
		if (sns.equals(Constants.OUTPUT_TYPE_MSC3)) {
			return "<msc type='servermsg'><msg show='true'>" +
				XmlHelper.escapeAttributeEntities(msgTxt) + "</msg></msc>";
		} else {
			return "<msc type='servermsg' isactionsucces='1' userservertime='2009-01-06 11:24:37'><msg isshow='1' nextaction=''>" +
				XmlHelper.escapeAttributeEntities(msgTxt) + "</msg></msc>";
		}
	}

    protected void disponse() {
        objXml = null;
    }

    /**
     * This field is static, so one value is shared by all Spider subclasses. It starts as null.
     */
    protected static Document xmlMdpConfig=null;



    //Mdp的字符集定义
    public static final HashMap<String,String> mapEncoding=new HashMap<String,String>();
    static {
        mapEncoding.put(GB2312,GB2312);
        mapEncoding.put(UTF8,UTF8);
        mapEncoding.put(BIG5,BIG5);
        mapEncoding.put(ISO8859_1,ISO8859_1);
        mapEncoding.put(GBK,GBK);
        mapEncoding.put(GB18030,GB18030);
    }
    //判断是否是支持的字符集
    public static boolean isInstanceOf(String arg){
        // The lookup is exact and case-sensitive: utf-8 passes, but UTF-8 and default do not.
        if( StringUtils.isNotEmpty(arg) ){
            if( mapEncoding.containsKey(arg) ) return true;
        }
        return false;
    }
    
    public static Document transferByResponseTemplate(Document meta,String templateFilename,long xslCacheTime,String sCharset, Document msc) {
		return msc;
	}

}
