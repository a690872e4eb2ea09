/*
 * Maps between encoding names and integer codes. getEncodingCode turns a charset name into one of
 * the constants, and getCharset turns a constant back into a lowercase charset name.
 */
package com.calvolia.mip.plugin.mdp;

import org.apache.commons.lang.StringUtils;

/**
 *
 * <p>Title: Encoding</p>
 *
 * <p>Description: 目标数据源编码</p>
 *
 */
public class Encoding {

    public static int NONE=-1;//未知编码
    public static int GB2312=1;
    public static int UTF8=2;
    public static int BIG5=3;
    public static int ISO8859_1=4;
    public static int GB18030=5;
    public static int GBK=6;


    public Encoding() {

    }
    /**
     * 得到编码的常量值
     * @param strEncoding String
     * @return int
     */
    public static int getEncodingCode(String strEncoding){
        // Null or empty input gives -1, the NONE value.
        if( StringUtils.isEmpty(strEncoding) ) return -1;
        // The tests are case-insensitive substring checks run in this order. So UTF-8 gives UTF8,
        // x-gbk gives GBK, and a name that matches none, such as windows-1252, gives -1.
        if( strEncoding.toLowerCase().indexOf("utf")>-1 ){
            return UTF8;
        }else if( strEncoding.toLowerCase().indexOf("big")>-1 ){
            return BIG5;
        }else if( strEncoding.toLowerCase().indexOf("gb2312")>-1 ){
            return GB2312;
        }else if( strEncoding.toLowerCase().indexOf("gb18030")>-1 ){
            return GB18030;
        }else if( strEncoding.toLowerCase().indexOf("gbk")>-1 ){
            return GBK;
        }else if( strEncoding.toLowerCase().indexOf("iso")>-1 ){
            return ISO8859_1;
        }
        return -1;
    }
    
    /**
     * 根据编码常量得到对应的字符集
     * @param encoding int 编码的常量
     * @return String
     */
    public static String getCharset(int encoding){
        // Any code not listed, including NONE, falls back to utf-8.
        if( encoding == GB2312 ) return "gb2312";
        else if( encoding == UTF8 ) return "utf-8";
        else if( encoding == BIG5 ) return "big5";
        else if( encoding == ISO8859_1 ) return "iso-8859-1";
        else if( encoding == GB18030 ) return "gb18030";
        else if( encoding == GBK ) return "gbk";
        return "utf-8";
    }
}
