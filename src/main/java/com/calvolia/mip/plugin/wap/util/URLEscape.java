/*
 * Encodes URLs so that query delimiters survive as plain tokens: URLEncode swaps &, ?, =, + and
 * their percent-escaped forms for underscore tokens before percent-encoding, and URLDecode swaps
 * them back.
 */
package com.calvolia.mip.plugin.wap.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;


public class URLEscape {
    public static String URLEncode(String url) {
        return URLEncode(url, "utf-8");
    }
    
    /**
     * For example a?b=c becomes a__w__b__d__c, which URLEncoder leaves unchanged; a null url
     * throws, and an unsupported charset returns the tokenized text unencoded.
     */
    public static String URLEncode(String url, String charset) {
        url = url.replace("&", "__a__");
        url = url.replace("?", "__w__");
        url = url.replace("=", "__d__");
        url = url.replace("+", "__j__");
        
        
        // Escaped delimiters get their own tokens, so a literal %26 comes back as %26 rather than
        // &; both hex cases are accepted, but decoding always yields lowercase %3f and %3d.
        url = url.replace("%26", "_aaa_");
        url = url.replace("%3f", "_www_");
        url = url.replace("%3d", "_ddd_");
        
        url = url.replace("%3F", "_www_");
        url = url.replace("%3D", "_ddd_");
        
        
        try {
            url = URLEncoder.encode(url, charset);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
         
        return url;
    }
     
    public static String URLDecode(String url) {
        return URLDecode(url,"utf-8");
    }
    /**
     * Only swaps tokens back and does no percent-decoding, so anything URLEncoder escaped stays
     * escaped unless it was decoded before this call.
     */
    public static String URLDecode(String url, String charset) {
        url = url.replace("__a__", "&");
        url = url.replace("__w__", "?");
        url = url.replace("__d__", "=");
        url = url.replace("__j__", "+");
        
        url = url.replace("_aaa_", "%26");
        url = url.replace("_www_", "%3f");
        url = url.replace("_ddd_", "%3d");
        
        return url;
    }
}
