package com.calvolia.mip.plugin.wap.object;

/**
 * processPluginRequest 中传递给 plugin 的 jpConfigFile 参数 <br/>
 *    xml 结构 如下:  <br/>
 *  <global>  <br/>
 *       <parameter name="xxx">xxx</paramter>   <br/>
 *   </global>  <br/>
 *   @description <br/>
 *     XML解析 <br/>
 *     xml 可移除  <br/>
 */
public class GlobalXml
{
     public static final String appver = "appver";
     public static final String appname = "appname";
     public static final String customername = "customername";
     public static final String partnerid = "partnerid";
     public static final String partnername = "partnername";
}
