/*
 * Turns loose HTML text into a dom4j Document by one of two parsers. The NekoHTML path builds a
 * fresh parser per call, parses the string as characters, drops the DOCTYPE and copies the W3C DOM
 * into dom4j. The JTidy path encodes the string to bytes and parses them with one static Tidy,
 * which is set up once in the static block and locked for each call. Either path prints failures
 * and returns null.
 */
package com.calvolia.mip.mkey.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.cyberneko.html.filters.Writer;
import org.cyberneko.html.parsers.DOMParser;
import org.dom4j.Document;
import org.dom4j.io.DOMReader;
import org.junit.Test;
import org.w3c.dom.DocumentType;
import org.w3c.tidy.Configuration;
import org.w3c.tidy.Report;
import org.w3c.tidy.TagTable;
import org.w3c.tidy.Tidy;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * 转换html为标准的xhtml工具类
 */
public class TransferHtmlUtil {

	/**
	 * Shared by all callers. Only the fixed options are set here; the per-call encodings are set
	 * under synchronized (tidy) in the JTidy method.
	 */
	private static Tidy tidy = new Tidy() ;
	
	static {
		tidy.setErrfile(null);
		tidy.setTidyMark(false);
		
		//重复属性修复
		tidy.setRepeatedAttributes(1);
		
		tidy.setEscapeCdata(false);
		//强制输出
		tidy.setForceOutput(true);
		//将html转为xml输出
		tidy.setXmlOut(true);
	}
	
	/**
	 * Only the JTidy path uses it, to warn when Tidy returns no DOM.
	 */
	private static Logger log = Logger.getLogger(TransferHtmlUtil.class) ;
	/**
	 * 
	 * @param html					要转换的HTML字符串
	 * @return Document				转换出来的dom4j格式的xhtml
	 * @Description					调用NEKO HTML用于转换HTML成xhtml格式。默认utf-8编码
	 */
	public static Document TransferHtmlToXmlByNEKO(String html) {
		return TransferHtmlToXmlByNEKO(html, null) ;
	}
	/**
	 * 
	 * @param html					要转换的HTML字符串
	 * @param charset				输出过滤器使用的编码
	 * @return Document				转换出来的dom4j格式的xhtml
	 * @Description					调用NEKO HTML用于转换HTML成xhtml格式。
	 */
	public static Document TransferHtmlToXmlByNEKO(String html, String charset) {
		// charset only sets the encoding of the Writer filter's output. html is read as
		// characters, so it is never decoded with charset. Null or "" selects utf-8.
		if(StringUtils.isEmpty(charset)){
			charset = "utf-8" ;
		}
		// A new parser is built for each call, so this path needs no lock.
		DOMParser domParser = new DOMParser();
		Document doc = null ;
		try {
			// NekoHTML 1.9.22 builds an HTML DOM by default, which upper-cases element names
			// whatever names/elems says; a plain DOM keeps the lower case set below.
			domParser.setProperty(
					"http://apache.org/xml/properties/dom/document-class-name", "org.apache.xerces.dom.DocumentImpl");
			// Names are folded to lower case, so <DIV CLASS=x> reaches dom4j as div with attribute
			// class.
			domParser.setProperty(
					"http://cyberneko.org/html/properties/names/elems", "lower");
			domParser.setProperty(
					"http://cyberneko.org/html/properties/names/attrs", "lower");
			domParser.setProperty(
					"http://cyberneko.org/html/properties/default-encoding",
					"UTF-8");
			domParser.setFeature("http://xml.org/sax/features/namespaces", false);
			// Balancing adds missing end tags and parent elements, so "<p>a" comes out under html
			// and body.
			domParser.setFeature(
					"http://cyberneko.org/html/features/balance-tags", true);
			domParser
					.setFeature(
							"http://cyberneko.org/html/features/scanner/script/strip-comment-delims",
							false);

			ByteArrayOutputStream byteOs = new ByteArrayOutputStream() ;
			// The Writer runs as a filter during the parse and writes markup into byteOs. An
			// unknown charset throws here, and the method then returns null.
			Writer writer = new org.cyberneko.html.filters.Writer(byteOs,
					charset);
			XMLDocumentFilter[] domFilter = { writer };
			domParser.setProperty("http://cyberneko.org/html/properties/filters",
					domFilter);

			InputSource inputsource = new InputSource(
					new StringReader(html));

			domParser.parse(inputsource);

			org.w3c.dom.Document document = domParser.getDocument();

			// Any DOCTYPE node is removed before the copy, so the dom4j Document has no doctype.
			DocumentType documentType = document.getDoctype();
			if (documentType != null) {
				document.removeChild(documentType);
			}

			DOMReader domreader = new DOMReader();
			// doc stays null if any earlier step threw.
			doc = domreader.read(document);
			
		} catch (SAXNotRecognizedException e) {
			e.printStackTrace() ;
		} catch (SAXNotSupportedException e) {
			e.printStackTrace() ;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace() ;
		} catch (SAXException e) {
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace() ;
		}
		return doc ;
	}
	/**
	 * 
	 * @param html					要转换的HTML字符串
	 * @return Document				转换出来的dom4j格式的xhtml
	 * @Description					调用JTIDY用于转换HTML成xhtml格式。默认utf-8编码
	 */
	public static Document TransferHtmlToXmlByJTidy(String html) {
		return TransferHtmlToXmlByJTidy(html, null) ;
	}
	/**
	 * 
	 * @param inCharset				要转换的HTML字符串的编码
	 * @param html					要转换的HTML字符串
	 * @return Document				转换出来的dom4j格式的xhtml
	 * @Description					调用JTIDY用于转换HTML成xhtml格式。
	 */
	public static Document TransferHtmlToXmlByJTidy(String html, String inCharset) {
		return TransferHtmlToXmlByJTidy(html, inCharset, null) ;
	}
	
	/**
	 * 
	 * @param inCharset				要转换的HTML字符串的编码
	 * @param outCharset				生成后的xhtml编码
	 * @param html					要转换的HTML字符串
	 * @return Document				转换出来的dom4j格式的xhtml
	 * @Description					调用JTIDY用于转换HTML成xhtml格式。
	 */
	public static Document TransferHtmlToXmlByJTidy(String html, String inCharset, String outCharset) {
		// Both encodings fall back to utf-8 when null or empty. inCharset is used twice: once to
		// turn html into bytes and once to tell Tidy how to decode them.
		if(StringUtils.isEmpty(inCharset)){
			inCharset = "utf-8" ;
		}

		if(StringUtils.isEmpty(outCharset)){
			outCharset = "utf-8" ;
		}
		
		try {
			InputStream src = new ByteArrayInputStream(html.getBytes(inCharset)) ;
			org.w3c.dom.Document docOut ;
			// The encodings live on the shared Tidy instance, so they must be set and used under
			// one lock. Otherwise another thread could change them in the middle of a parse.
			synchronized (tidy) {
				tidy.setInputEncoding(inCharset);
				tidy.setOutputEncoding(outCharset);
			
				docOut = tidy.parseDOM(src, null) ;
			}

			src.close() ;
			src = null ;

			// A null DOM is logged and returned as null, the same result as an encoding or I/O
			// failure below.
			if(docOut != null) {
				DOMReader xmlReader = new DOMReader() ;
				Document document = xmlReader.read(docOut);
				return document ;
			}else{
				log.warn("JTIDY转换HTML失败") ;
				return null ;
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 

		return null ;
	}
	/**
	 * 测试JTIDY转换是否靠谱
	 */
	@Test
	public void testTransferHtmlToXmlByJTidy() {
		// The paragraph is left unclosed so that Tidy has to close it. gb2312 is used for both
		// input and output.
		String html = "<html><body><p> 哈哈哈哈</body></html>" ;
		Document document = TransferHtmlToXmlByJTidy(html, "gb2312", "gb2312") ;
		System.out.println(document.asXML()) ;
	}
}
