/*
 * Declares static entry points for sending a WAP message, optionally with a button link and an
 * msc3 flag, and for converting msc or msc3 documents; every body is empty, so each call leaves
 * the request and response unchanged.
 */
package com.calvolia.mip.plugin.wap.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;

public class ParserUtil {
    public static void sendWapMessage(HttpServletRequest request, HttpServletResponse response, String errorMsg) {
    }
    
    public static void sendWapMessage(HttpServletRequest request, HttpServletResponse response, String errorMsg, String btnHref) {
    }
    
    public static void sendWapMessage(HttpServletRequest request, HttpServletResponse response, String errorMsg, String btnHref, boolean isMsc3) {
    }
    
    public static void parserMscToWap(Document objXml, HttpServletRequest request, HttpServletResponse response) {
    }
    
    public static void parserMsc3ToWap(Document objXml, HttpServletRequest request, HttpServletResponse response) {
    }
    
}
