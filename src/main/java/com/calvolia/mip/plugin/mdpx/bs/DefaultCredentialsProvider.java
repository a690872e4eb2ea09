/*
 * Empty Serializable type with no fields of its own, so a serialized instance carries only its
 * type. The fixed serialVersionUID keeps instances written by Java serialization readable after a
 * recompile.
 */
package com.calvolia.mip.plugin.mdpx.bs;

import java.io.Serializable;

/**
 * 一个用户访问客户系统时的认证提供者。BsSpider 持有它，命令节点把它存入
 * ClientInfo 的 CREDENTIALSPROVIDER 属性，DHMIServlet 用 XStream 序列化后随请求往返，
 * 从而在同一用户的多次请求之间传递。认证信息本身由 BsSpider 写入按主机保存的 HttpState。
 */
public class DefaultCredentialsProvider implements Serializable {

	private static final long serialVersionUID = 1L;

}
