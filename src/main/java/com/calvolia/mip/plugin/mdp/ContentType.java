/*
 * Defines MIME type strings for HTML, plain text and JPEG content as public static fields.
 */
package com.calvolia.mip.plugin.mdp;

/**
 * <p>Title: ContentType</p>
 * <p>Description: 内容类型</p>
 */

public class ContentType {
    public static String HTML="text/html";
    public static String TXT="text/plain";
    public static String IMAGE="image/jpeg";
}
