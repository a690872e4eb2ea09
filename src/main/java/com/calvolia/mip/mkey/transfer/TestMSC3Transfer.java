/*
 * Smoke tests for MSC3Transfer: each builds an HTMLDataSource, runs Transfer and prints the
 * resulting XML for inspection. The early tests pass an inline HTML string, the later ones a dom4j
 * Document read from a fixed absolute Windows path. No test asserts anything, so a test fails only
 * when an exception escapes.
 */
package com.calvolia.mip.mkey.transfer;

import com.calvolia.framework.util.XmlHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.dom4j.Document;
import org.junit.Test;

public class TestMSC3Transfer {
    
	/**
	 * Mixes body text with two anchors: one whose href is a javascript call, and one with a target
	 * attribute holding nested font and img elements and trailing text.
	 */
	@Test
	public void testTransferA(){
	    String html="<html><head><title>biaoti </title></head><body>哈哈哈哈<a href=\"javascript:submit();\">带js链接</a>链接开始了<a href='http://www.baidu.com' target='_demo'>hahah<font>文字</font><img src='http://www.sohu.com/logo.jpg'/>bbb</a></body></html>";
		MSC3Transfer transfer = new MSC3Transfer(new HTMLDataSource(html));
		Document doc = transfer.Transfer();
		System.out.println(doc.asXML());
	}
	
	/**
	 * A single img whose size is given only through an inline style, plus alt text.
	 */
	@Test
	public void testTransferImg(){
	    String html="<html><head><title>biaoti </title></head><body><img src='http://www.baidu.com/logo.jpg' style='width: 200px;height:200px' alt='hahha'/></body></html>";
		MSC3Transfer transfer = new MSC3Transfer(new HTMLDataSource(html));
		Document doc = transfer.Transfer();
		System.out.println(doc.asXML());
	}
	
	/**
	 * Nested font elements, the inner one using a relative size of +3; the outer tag repeats its
	 * color attribute.
	 */
	@Test
	public void testTransferFont(){
	    String html="<html><head><title>biaoti </title></head><body><font size='23' color='red' color='red'>h<font size='+3' color='blue'>a</font>ha</font></body></html>";
		MSC3Transfer transfer = new MSC3Transfer(new HTMLDataSource(html));
		Document doc = transfer.Transfer();
		System.out.println(doc.asXML());
	}

	/**
	 * The same nested fonts as testTransferFont wrapped in u, so processBody consults only the u
	 * entry in HtmlParserImpl.mapTags and the fonts reach the output only through whatever that
	 * parser does with its children.
	 */
	@Test
	public void testTransferU(){
	    String html="<html><head><title>biaoti </title></head><body><u><font size='23' color='red' color='red'>h<font size='+3' color='blue'>a</font>ha</font></u></body></html>";
		MSC3Transfer transfer = new MSC3Transfer(new HTMLDataSource(html));
		Document doc = transfer.Transfer();
		System.out.println(doc.asXML());
	}

	/**
	 * An i element hidden by an inline display:none style and a u element carrying
	 * visible='false', two different ways of marking content as hidden.
	 */
	@Test
	public void testTransferI(){
	    String html="<html><head><title>biaoti </title></head><body><i style='display:none;'><font>haha</font></i><u visible='false'><font size='23' color='red' color='red'>h<font size='+3' color='blue'>a</font>ha</font></u></body></html>";
		MSC3Transfer transfer = new MSC3Transfer(new HTMLDataSource(html));
		Document doc = transfer.Transfer();
		System.out.println(doc.asXML());
	}
	

	/**
	 * An li placed straight in the body with no list around it, followed by the u and font mix.
	 */
	@Test
	public void testTransferLi(){
	    String html="<html><head><title>biaoti </title></head><body><li><font>haha</font></li><u><font size='23' color='red' color='red'>h<font size='+3' color='blue'>a</font>ha</font></u></body></html>";
		MSC3Transfer transfer = new MSC3Transfer(new HTMLDataSource(html));
		Document doc = transfer.Transfer();
		System.out.println(doc.asXML());
	}

	/**
	 * Divs with varied background forms: six-digit and three-digit hex, a named colour, an image
	 * url and background-color, plus a misspelled, mixed-case display key, and one div styled only
	 * through a class.
	 */
	@Test
	public void testTransferDiv(){
	    // The \r\n pieces between divs become text nodes that processBody keeps, since they are
	    // not empty.
	    String html="<html><head><title>biaoti </title></head><body>\r\n<div style='display:yes;background:#ff0000;'>1111</div>\r\n<div style='background:#ff0000;dispalY:dd;'>11111111</div>\r\n"+
				"<div style='display:yes;background-color:#ff0000;'>2222</div>\r\n<div style='display:yes;background:url(img/img.jpg);'>3333</div>\r\n" +
				"<div style='display:yes;background:red;'>4444</div>\r\n<div style='display:yes;background:#0ff;'>555</div>\r\n<div class='divCss'>666666</div>"+
				"</body></html>";
	    HTMLDataSource dataSource = new HTMLDataSource(html);
	    // The stylesheet supplies the divCss rule used by the last div; it is set before Transfer
	    // runs.
	    dataSource.setStyleCss(".divCss{font-color:Red;background: url(img/aa.jgp) repeat-x;}");
		MSC3Transfer transfer = new MSC3Transfer(dataSource);
		Document doc = transfer.Transfer();
		System.out.println(doc.asXML());
	}

	/**
	 * Six input types, one each of text, hidden, password, button, radio and checkbox. The script
	 * sits in head, which processHTML reads only for its title, so it is never walked.
	 */
	@Test
	public void testTransferInput(){
	    String html="<html><head><title>biaoti </title><script>alert('ok');</script></head><body>\r\n<input type='text' name='usernmae' value='demo'/>\r\n"+
				"<input type='hidden' name='usernmae1' value='demo'/>\r\n<input type='password' name='usernmae2' value='demo'/>\r\n" +
				"<input type='button' name='btn' value='demo'/>\r\n<input type='radio' name='usernmae4' value='demo'/>\r\n"+
				"<input type='checkbox' name='usernmae5' value='demo'/>\r\n"+
				"</body></html>";
	    HTMLDataSource dataSource = new HTMLDataSource(html);
	    // No element in this page uses divCss, so this stylesheet has no class to apply.
	    dataSource.setStyleCss(".divCss{font-color:Red;background: url(img/aa.jgp) repeat-x;}");
		MSC3Transfer transfer = new MSC3Transfer(dataSource);
		Document doc = transfer.Transfer();
		System.out.println(doc.asXML());
	}

	/**
	 * A textarea with a rows value ending in a semicolon and unquoted disabled and readonly
	 * values.
	 */
	@Test
	public void testTransferTextarea(){
	    String html="<html><head><title>biaoti </title><script>alert('ok');</script></head><body>\r\n<textarea  rows=\"100;\" name=\"acxas\" disabled=disabled readonly=readonly >cascasda</textarea></body></html>";
	    HTMLDataSource dataSource = new HTMLDataSource(html);
		MSC3Transfer transfer = new MSC3Transfer(dataSource);
		Document doc = transfer.Transfer();
		System.out.println(doc.asXML());
	}

	/**
	 * A select marked multiple, disabled, visible='false' and display:none, whose two options are
	 * both selected and one of which has an onclick.
	 */
	@Test
	public void testTransferSelect(){
	    String html="<html><head><title>biaoti </title><script>alert('ok');</script></head><body>\r\n<select id='xxx' multiple='true' disabled='disabled' visible='false' " +
	    		"style='width:50px;display:none'>" +
	    		"<option selected='true' value='xxxx'>阿卡删掉就懒啦</option>"+
	    		"<option selected='true' onclick='http://www.baidu.com' value='xxxx'>acascas</option>"+
	    		"</select></body></html>";
	    HTMLDataSource dataSource = new HTMLDataSource(html);
		MSC3Transfer transfer = new MSC3Transfer(dataSource);
		Document doc = transfer.Transfer();
		System.out.println(doc.asXML());
	}
	
	/**
	 * A frame placed inside the body rather than in a frameset.
	 */
	@Test
	public void testTransferFrame(){
	    String html="<html><head><title>biaoti </title></head><body>\r\n<frame src='a.jsp'></frame>" +
	    		 "</body></html>";
	    HTMLDataSource dataSource = new HTMLDataSource(html);
		MSC3Transfer transfer = new MSC3Transfer(dataSource);
		Document doc = transfer.Transfer();
		System.out.println(doc.asXML());
	}
	
	/**
	 * Reads a prepared XML document from a fixed absolute Windows path with
	 * XmlHelper.openXmlDocument and passes the Document straight to HTMLDataSource instead of an
	 * HTML string.
	 */
	@Test
	public void testTransferTable(){
	    try {
            Document doc = XmlHelper.openXmlDocument(new FileInputStream(
                    new File("D:\\test\\table.xml")));
            HTMLDataSource dataSource = new HTMLDataSource(doc);
    		MSC3Transfer transfer = new MSC3Transfer(dataSource);
    		Document docx = transfer.Transfer();
    		// Prints the converted msc document, not the source document held in doc.
    		System.out.println(docx.asXML());
        } catch (FileNotFoundException e) {
            // A missing file only prints the stack trace, so the test passes without converting
            // anything.
            e.printStackTrace();
        }
	}
	
	/**
	 * Same flow as testTransferTable, reading fieldset.xml.
	 */
	@Test
	public void testTransferFieldSet(){
	    try {
            Document doc = XmlHelper.openXmlDocument(new FileInputStream(
                    new File("D:\\test\\fieldset.xml")));
            HTMLDataSource dataSource = new HTMLDataSource(doc);
            MSC3Transfer transfer = new MSC3Transfer(dataSource);
            Document docx = transfer.Transfer();
            System.out.println(docx.asXML());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Same flow as testTransferTable, reading uldlol.xml.
	 */
	@Test
    public void testTransferUlDlOl(){
        try {
            Document doc = XmlHelper.openXmlDocument(new FileInputStream(
                    new File("D:\\test\\uldlol.xml")));
            HTMLDataSource dataSource = new HTMLDataSource(doc);
            MSC3Transfer transfer = new MSC3Transfer(dataSource);
            Document docx = transfer.Transfer();
            System.out.println(docx.asXML());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Same flow as testTransferTable, reading blockquote.xml.
	 */
	@Test
    public void testTransferBlockquote(){
        try {
            Document doc = XmlHelper.openXmlDocument(new FileInputStream(
                    new File("D:\\test\\blockquote.xml")));
            HTMLDataSource dataSource = new HTMLDataSource(doc);
            MSC3Transfer transfer = new MSC3Transfer(dataSource);
            Document docx = transfer.Transfer();
            System.out.println(docx.asXML());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Same flow, reading form.xml; the msc root gets no action attribute here, as updateFormAction
	 * is not called.
	 */
	@Test
    public void testTransferForm(){
        try {
            Document doc = XmlHelper.openXmlDocument(new FileInputStream(
                    new File("D:\\test\\form.xml")));
            HTMLDataSource dataSource = new HTMLDataSource(doc);
            MSC3Transfer transfer = new MSC3Transfer(dataSource);
            Document docx = transfer.Transfer();
            System.out.println(docx.asXML());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Same flow as testTransferTable, reading center.xml.
	 */
	@Test
    public void testTransferCenter(){
        try {
            Document doc = XmlHelper.openXmlDocument(new FileInputStream(
                    new File("D:\\test\\center.xml")));
            HTMLDataSource dataSource = new HTMLDataSource(doc);
            MSC3Transfer transfer = new MSC3Transfer(dataSource);
            Document docx = transfer.Transfer();
            System.out.println(docx.asXML());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Same flow as testTransferTable, reading bigsmallem.xml.
	 */
	@Test
    public void testTransferBigSmallEm(){
        try {
            Document doc = XmlHelper.openXmlDocument(new FileInputStream(
                    new File("D:\\test\\bigsmallem.xml")));
            HTMLDataSource dataSource = new HTMLDataSource(doc);
            MSC3Transfer transfer = new MSC3Transfer(dataSource);
            Document docx = transfer.Transfer();
            System.out.println(docx.asXML());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Same flow as testTransferTable, reading subsup.xml.
	 */
	@Test
    public void testTransferSubSup(){
        try {
            Document doc = XmlHelper.openXmlDocument(new FileInputStream(
                    new File("D:\\test\\subsup.xml")));
            HTMLDataSource dataSource = new HTMLDataSource(doc);
            MSC3Transfer transfer = new MSC3Transfer(dataSource);
            Document docx = transfer.Transfer();
            System.out.println(docx.asXML());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Same flow as testTransferTable, reading dirxmp.xml.
	 */
	@Test
    public void testTransferDirXmp(){
        try {
            Document doc = XmlHelper.openXmlDocument(new FileInputStream(
                    new File("D:\\test\\dirxmp.xml")));
            HTMLDataSource dataSource = new HTMLDataSource(doc);
            MSC3Transfer transfer = new MSC3Transfer(dataSource);
            Document docx = transfer.Transfer();
            System.out.println(docx.asXML());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Same flow as testTransferTable, reading address.xml.
	 */
	@Test
    public void testTransferAddress(){
        try {
            Document doc = XmlHelper.openXmlDocument(new FileInputStream(
                    new File("D:\\test\\address.xml")));
            HTMLDataSource dataSource = new HTMLDataSource(doc);
            MSC3Transfer transfer = new MSC3Transfer(dataSource);
            Document docx = transfer.Transfer();
            System.out.println(docx.asXML());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Same flow as testTransferTable, reading isindex.xml.
	 */
	@Test
    public void testTransferIsIndex(){
        try {
            Document doc = XmlHelper.openXmlDocument(new FileInputStream(
                    new File("D:\\test\\isindex.xml")));
            HTMLDataSource dataSource = new HTMLDataSource(doc);
            MSC3Transfer transfer = new MSC3Transfer(dataSource);
            Document docx = transfer.Transfer();
            System.out.println(docx.asXML());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Same flow as testTransferTable, reading q.xml.
	 */
	@Test
    public void testTransferQ(){
        try {
            Document doc = XmlHelper.openXmlDocument(new FileInputStream(
                    new File("D:\\test\\q.xml")));
            HTMLDataSource dataSource = new HTMLDataSource(doc);
            MSC3Transfer transfer = new MSC3Transfer(dataSource);
            Document docx = transfer.Transfer();
            System.out.println(docx.asXML());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
	
}
