/*
 * Wraps an HTML page as a dom4j Document together with a base URL, CSS text and a document id.
 * Constructors taking a string parse the HTML into XML through TransferHtmlUtil, constructors
 * taking a Document use it as given, and the Element constructor wraps a copy in a new html/body
 * document. Shorter constructors chain to longer ones and fill in a charset of "utf-8", an empty
 * base URL and empty CSS, and a random UUID as the id. getData hands the resulting Document to
 * callers.
 */
package com.calvolia.mip.mkey.transfer;

import com.calvolia.mip.mkey.util.TransferHtmlUtil;

import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * HTML文档的输入源
 */
public class HTMLDataSource extends DataSource {
    private String baseUrl = "";
    private String styleCss = "";
    private Document document;
    private String documentId;

    public HTMLDataSource(String html) {
        this(html, "utf-8");
    }

    public HTMLDataSource(String html, String charset) {
        this(html, charset, "");
    }

    /**
     * Each call without an explicit id draws a new random UUID, so two sources built from the same
     * HTML get different ids.
     */
    public HTMLDataSource(String html, String charset, String baseUrl) {
        this(html, charset, baseUrl, UUID.randomUUID().toString());
    }

    /**
     * The string path never sets styleCss, so it keeps its empty default.
     */
    public HTMLDataSource(String html, String charset, String baseUrl, String documentId) {
        document = TransferHtmlUtil.TransferHtmlToXmlByNEKO(html, charset);
        this.baseUrl = baseUrl;
        this.documentId = documentId;
    }

    public HTMLDataSource(Document document) {
        this(document, "");
    }

    public HTMLDataSource(Document document, String baseUrl) {
        this(document, baseUrl, "");
    }

    public HTMLDataSource(Document document, String baseUrl, String styleCss) {
        this(document, baseUrl, styleCss, UUID.randomUUID().toString());
    }

    public HTMLDataSource(Document document, String baseUrl, String styleCss, String documentId) {
        this.document = document;
        this.baseUrl = baseUrl;
        this.styleCss = styleCss;
        this.documentId = documentId;
    }

    /**
     * 根据一个元素建立一个带有特定<html><body>...</body></html>的html文档
     *
     * @param element
     */
    public HTMLDataSource(Element element) {
        // This constructor leaves baseUrl and styleCss at "" and documentId null, unlike the
        // chained constructors that assign a UUID.
        document = DocumentHelper.createDocument();
        Element elemBody = document.addElement("html").addElement("body");
        // createCopy makes a detached deep copy, so the caller's element stays in its own tree and
        // later edits to either one do not reach the other.
        elemBody.appendContent(element.createCopy());
    }

    @Override
    public Document getData() {
        return document;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getStyleCss() {
        return styleCss;
    }

    public void setStyleCss(String styleCss) {
        this.styleCss = styleCss;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

}
