/*
 * Renders a WapObject's XML document to the HTTP response. outWap takes appfolder, appid and
 * nologin from the session, resolves msc documents through WapResolveUtil, adds those values as
 * root attributes, transforms the result with the version's XSLT, and hands it to out, which
 * applies the configured encoding, headers and doctype. outWap also changes the navigation stack
 * kept in the session: a home page clears it, and a form opened with target _blank is pushed onto
 * it. OutPrintWAP20 and OutPrintWAP11 write a document with fixed XHTML Mobile or WML settings
 * instead of a WapOutput configuration.
 */
package com.calvolia.mip.plugin.wap.util;

import com.calvolia.mip.plugin.wap.WapAppUtil;
import com.calvolia.mip.plugin.wap.WapOutputUtil;
import com.calvolia.mip.plugin.wap.WapResolveUtil;
import com.calvolia.mip.plugin.wap.WapStackUtil;
import com.calvolia.mip.plugin.wap.WapUtil;
import com.calvolia.mip.plugin.wap.config.WapLog;
import com.calvolia.mip.plugin.wap.object.MscType;
import com.calvolia.mip.plugin.wap.object.WapObject;
import com.calvolia.mip.plugin.wap.object.WapOutput;
import com.calvolia.mip.plugin.wap.object.WapStack;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class OutUtil {
    public static void outMessage(HttpServletRequest request, HttpServletResponse response, HttpSession session) {
    }
    
    public static void outWap(WapObject obj, HttpServletRequest request, HttpServletResponse response, HttpSession session) {
        Document doc = obj.getWapContent();
        String _ver = obj.getVersion();
        String appfolder = null;
        String appid = null;
        
        if (session != null && session.getAttribute("appfolder") != null) {
            appfolder = (String) session.getAttribute("appfolder");
        }
        // Backslashes become forward slashes, so a session value such as a\b reaches the document
        // as a/b.
        if (StringUtils.isNotEmpty(appfolder)) {
            appfolder = appfolder.replace("\\", "/");
        }
        
        if (session != null && session.getAttribute("appid") != null) {
            appid = (String) session.getAttribute("appid");
        }
        // An appid that WapAppUtil does not report is treated like no appid, so obj and the root
        // attribute never carry an unregistered id, and getFormatXslt receives null.
        if (StringUtils.isEmpty(appid) || !WapAppUtil.containsApp(appid)) {
            appid = null;
        }
        obj.putAppid(appid);
        
        String target = request.getParameter("target");
        
        // Only the exact value _blank marks the page for the stack; the push happens after the
        // transform, and only for msc form pages.
        if (StringUtils.isNotEmpty(target) && "_blank".equals(target)) {
            obj.needStack();
        }
        
        // The copy is taken before resolution, so a pushed stack entry holds the unresolved source
        // rather than the resolved page.
        Document docBak = (Document) doc.clone();
        
        // Only msc roots are resolved; resolve is given obj rather than doc, so a clone is placed
        // on obj first, and doc is replaced by the resolved result.
        if (doc != null && doc.getRootElement() != null && doc.getRootElement().getName().equals("msc")) {
            obj.putWapContent((Document) doc.clone());
            doc = WapResolveUtil.resolve(obj, request, response, session, null, null, true);
        }
        
        doc = WapResolveUtil.handleChineseInHref(doc);
        
        if ("wap11".equals(_ver)) {
            doc = WapResolveUtil.addRandomNumToParams(doc);
        }
        // If any of the steps above yields null, nothing is written to the response.
        if (doc == null) return;
        
        String nologin = "false";
        if (session != null && session.getAttribute("nologin") != null) {
            nologin = session.getAttribute("nologin").toString();
        }
        // nologin is reduced to exactly true or false: a session value of TRUE gives true, while
        // yes, an empty string or no value gives false.
        if (StringUtils.isNotEmpty(nologin) && "true".equalsIgnoreCase(nologin)) {
            nologin = "true";
        } else {
            nologin = "false";
        }
        
        // The attributes are added before the transform so they travel into it; appfolder and
        // appid are added only when non-empty, and nologin is always added.
        Element elemRoot = doc.getRootElement();
        if (StringUtils.isNotEmpty(appfolder))
            elemRoot.addAttribute("appfolder", appfolder);
        if (StringUtils.isNotEmpty(appid))
            elemRoot.addAttribute("appid", appid);
        elemRoot.addAttribute("nologin", nologin);
        
        if (WapLog.isDebug()) {
            WapLog.debug(doc.asXML());
        }
        
        // fall back to the wap20 output when the requested version is not configured
        WapOutput outObj = WapOutputUtil.getWapOutput(_ver);
        if (outObj == null || !outObj.isFill()) {
            outObj = WapOutputUtil.getWapOutput("wap20");
        }
        
        Document docOut = null;
        try {
            // The stylesheet path is derived from the appid and the chosen output's format XSLT;
            // if the transform throws, docOut stays null and the stack handling still runs, but
            // nothing is written.
            String xslPath = WapUtil.getFormatXslt(appid, outObj.getFormatXslt());
            docOut = XmlUtil.Dom4jXsltTransferXml(doc, xslPath, 10L);
            
        } catch (TransformerException ex) {
            ex.printStackTrace();
        }
        
        if (WapLog.isDebug() && docOut != null) {
            WapLog.debug(docOut.asXML());
        }
        
        docOut = WapResolveUtil.handleWapUrl(docOut, response);
        
        // A resolved page whose root has isHome="true" empties the session stack.
        if (doc != null && doc.getRootElement().attributeValue("isHome") != null && "true".equals(doc.getRootElement().attributeValue("isHome"))) {
            WapStackUtil.clearStack(session);
        }
        
        // The root name and form type are checked on the resolved doc, but docBak is what gets
        // pushed; non-form pages are never stacked, even with target _blank.
        if (obj.isNeedStack() && doc.getRootElement().getName().equalsIgnoreCase("msc")) {
            if (WapUtil.getMscType(doc.getRootElement(), null) == MscType.Form) {
                Stack<WapStack> stack = WapStackUtil.addToTop(session, null, docBak, "");
                WapStackUtil.addStackToSession(session, stack);
                stack = null;
            }
        }
        
        try {
            // A null docOut leaves the response untouched; write failures are printed and not
            // rethrown.
            if (docOut != null) {
                out(docOut, outObj, response);
            }
        } catch (DocumentException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes only when doc and response are both non-null and outObj is filled, and otherwise
     * returns or logs an error. The encoding is set before getWriter, because the writer's charset
     * is fixed at that point, and also on the format so the XML declaration matches. Configured
     * headers are applied after text/html, so a Content-Type entry replaces it; entries with empty
     * keys are skipped.
     */
    public static void out(Document doc, WapOutput outObj, HttpServletResponse response) throws IOException, DocumentException {
        if (doc != null && response != null) {
            if (outObj != null && outObj.isFill()) {
                OutputFormat format = OutputFormat.createCompactFormat();
                
                String encoding = outObj.getResponseEncoding();
                if (StringUtils.isNotEmpty(encoding)) {
                    response.setCharacterEncoding(encoding);
                    format.setEncoding(encoding);
                }
                
                response.setContentType("text/html");
                
                HashMap<String, String> headers = outObj.getHeaders();
                if (headers != null && headers.size() > 0) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        if (entry != null && !StringUtils.isEmpty(entry.getKey())) {
                            response.setHeader(entry.getKey(), entry.getValue());
                        }
                    }
                }
                
                PrintWriter out = response.getWriter();
                XMLWriter writer = new XMLWriter(out, format);
                
                // The doctype is added to the passed document itself, and only when a doctype key
                // is configured.
                if (StringUtils.isNotEmpty(outObj.getDocTypeKey())) {
                    doc.addDocType(outObj.getDocTypeKey(), outObj.getDocTypeDesc(), outObj.getDocTypeDtd());
                }
                
                writer.write(doc);
                writer.flush();
                // Closing the XMLWriter also closes the response writer, so nothing more can be
                // written to this response.
                writer.close();
            } else {
                WapLog.error("未定义的输出类型:");
            }
        }
    }
    
    /**
     * Fixed XHTML Mobile variant of out, with UTF-8, text/html, no-cache and the XHTML Mobile 1.0
     * doctype, independent of WapOutput; the encoding is again set before getWriter.
     */
    public static void OutPrintWAP20(Document doc, HttpServletResponse response) throws IOException, DocumentException {
        response.setCharacterEncoding("utf-8");
        
        response.setContentType("text/html");
        
        response.setHeader("Cache-Control", "no-cache, must-revalidate");
        PrintWriter out = response.getWriter();
        
        OutputFormat format = OutputFormat.createCompactFormat();
        format.setEncoding("utf-8");
        
        XMLWriter writer = new XMLWriter(out, format);
        doc.addDocType("html", "-//WAPFORUM//DTD XHTML Mobile 1.0//EN", "http://www.wapforum.org/DTD/xhtml-mobile10.dtd");
        writer.write(doc);
        writer.flush();
        writer.close();
        
    }
    
    public static void OutPrintWAP11(Document doc, HttpServletResponse response) throws IOException, DocumentException {
        response.setCharacterEncoding("utf-8");
        
        response.setContentType("text/vnd.wap.wml;charset=utf-8");
        
        response.addHeader("Pragma", "no-cache");
        
        response.addHeader("Cache-Control", "no-cache, must-revalidate");
        
        PrintWriter out = response.getWriter();
        OutputFormat format = OutputFormat.createCompactFormat();
        format.setEncoding("utf-8");
        
        XMLWriter writer = new XMLWriter(out, format);
        
        doc.addDocType("wml", "-//WAPFORUM//DTD WML 1.1//EN", "http://www.wapforum.org/DTD/wml_1.1.xml");
        writer.write(doc);
        writer.flush();
        writer.close();
    }
}
