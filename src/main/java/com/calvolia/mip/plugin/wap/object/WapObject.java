/*
 * Carries a dom4j MSC document together with its app id, url, version, root type and a stack flag.
 * The two-argument constructor and every putWapContent overload store the document, derive the
 * root type through WapUtil.getMscType with Form as fallback, and mark the object full. Until it
 * is full, getAppid, getUrl and getObjectType return null. getErrorDocument builds a separate
 * <error> document that holds a message.
 */
package com.calvolia.mip.plugin.wap.object;

import com.calvolia.mip.plugin.wap.WapUtil;
import com.calvolia.mip.plugin.wap.util.XmlUtil;

import java.io.Serializable;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

/**
 * @description<br/>
 * 复合wap显示对象,包含MSC wap xml、应用id、请求地址、返回control类、接口调用方法类型、请求入栈标识。<br/>
 * 目前，main返回的对象为xml、plugin中返回的对象为txt。
 */
public class WapObject implements Cloneable, Serializable
{
    private static final long serialVersionUID = 3919681026257228489L;

    /** unique errorMsg DOM */
    private static final Document errDoc = DocumentHelper.createDocument(DocumentHelper
            .createElement("error"));

    /**请求是否完成标识*/
    protected boolean isFull = false;
    
    /**MSC wap xml document*/
    protected Document wapContent;
    
    /**MSC wap 的版本  如 WAP20 , WAP12*/
    protected String version = "wap20";
    
    /**应用id*/
    protected String appid;
    
    /**url请求的url*/
    protected String url;
    
    /**wap root 的类型，目前为Form,ServerMsg*/
    protected MscType type;
    
    /**将对应MSC action放入会话栈的标识，目前暂时生成的都为true*/
    protected boolean needStack;

    /** default constructor */
    public WapObject()
    {
    }

    /** constructor with document param only **/
    public WapObject(Document _wapContent)
    {
        // Delegates with a null app id, so content, type and isFull are set exactly as in the
        // two-argument form.
        this(_wapContent, null);
    }

    /** constructor with document and app param **/
    public WapObject(Document _wapContent, String _appid)
    {
        // The document must be non-null, because putObjectType reads its root element right after
        // it is stored.
        wapContent = _wapContent;
        appid = _appid;
        putObjectType();
        isFull = true;
    }

    /**
     * generate a clone object
     * @return WapObject of clone
     */
    @Override
    public Object clone()
    {
        try
        {
            // Object.clone makes a shallow copy, so the clone shares the same Document and DOM
            // edits show in both objects.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public Document getWapContent()
    {
        return wapContent;
    }

    /** 放入wap内容 */
    public void putWapContent(Document _wapContent)
    {
        wapContent = _wapContent;
        putObjectType();
        isFull = true;
    }

    /** 放入wap内容 */
    public void putWapContent(String _wapContent)
    {
        try
        {
            // On a parse failure the exception is only printed, and the earlier document, type and
            // isFull stay as they were.
            wapContent = DocumentHelper.parseText(_wapContent);
            putObjectType();
            isFull = true;
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }
    }

    /** 放入wap内容 */
    public void putWapContent(byte[] _wapContent)
    {
        wapContent = XmlUtil.TransferStringToXml(_wapContent);
        putObjectType();
        isFull = true;
    }

    private void putObjectType()
    {
        // A null result from WapUtil.getMscType falls back to Form, so once content has been put,
        // type is never null.
        type = WapUtil.getMscType(wapContent.getRootElement(), null);
        if (type == null)
        {
            type = MscType.Form;
        }
    }

    public String getVersion()
    {
        return version;
    }

    /** 放入版本 */
    public void putVersion(String _version)
    {
        this.version = _version;
    }

    public boolean isFull()
    {
        return isFull;
    }

    /** 放入应用id */
    public void putAppid(String _appid)
    {
        this.appid = _appid;
    }

    public String getAppid()
    {
        // Returns null until content has been put, even if putAppid was called first.
        if (!isFull)
        {
            return null;
        }
        return appid;
    }

    public String getUrl()
    {
        if (isFull)
        {
            return this.url;
        }
        return null;
    }

    public void setUrl(String _url)
    {
        this.url = _url;
    }

    public MscType getObjectType()
    {
        if (isFull && type != null)
        {
            return type;
        }
        else if (isFull && type == null)
        {
            return MscType.Form;
        }
        return null;
    }
    
    public boolean isNeedStack()
    {
        return needStack;
    }
    
    /**置needStack标识*/
    public void needStack()
    {
        this.needStack = true;
    }
    
    /** generate a errorMsg Document */
    public static Document getErrorDocument(String error, Document docReturn)
    {
        try
        {
            // The static template is serialized and parsed again so that each call gets its own
            // copy and the template is never changed. The passed docReturn is overwritten and is
            // used only when that parse fails.
            docReturn = DocumentHelper.parseText(errDoc.asXML());
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }
        if (docReturn != null)
            docReturn.getRootElement().setText(error);
        return docReturn;
    }
}
