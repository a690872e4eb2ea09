/*
 * Validates dom4j documents against a DTD by writing them out as UTF-8 text and re-parsing that
 * text with a validating SAXReader whose problems are collected in an XMLErrorHandler. It also
 * maps a message type string to an XSD file name and compiles XSD files into Schema objects.
 * ValidateXmlWithDTD builds the entity resolver and the reader, then passes both to the private
 * Validate, which runs the parse and decides the result. The schema helpers share no state with
 * the DTD path.
 */
package com.calvolia.mip.plugin.mdp.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.util.XMLErrorHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlValidate {

	/**
	 * Empty input and any unrecognized type both fall back to MSC_form.xsd, and "returnmsg" and
	 * "servermsg" share one schema; the matching is case-sensitive.
	 */
	public static String getSchemaByMscType(String mscType) {

		if (StringUtils.isEmpty(mscType)) {
			return "MSC_form.xsd";
		}

		if (mscType.equals("list")) {
			return "MSC_list.xsd";
		} else if (mscType.equals("grid")) {
			return "MSC_grid.xsd";
		} else if (mscType.equals("returnmsg") || mscType.equals("servermsg")) {
			return "MSC_servermsg.xsd";
		} else if (mscType.equals("login")) {
			return "MSC_login.xsd";
		} else {
			return "MSC_form.xsd";
		}
	}

	/**
	 * Returns null when the file is missing or is not a valid W3C XML Schema, because every
	 * exception is only printed, so callers must check for null.
	 */
	public static Schema loadSchema(String schemaFilePath) {
		Schema schema = null;
		try {
			// 需要检查的格式，xml的schema
			String schemaLang = "http://www.w3.org/2001/XMLSchema";
			// 成功返回xml的工厂
			SchemaFactory factory = SchemaFactory.newInstance(schemaLang);
			// 制定xsd模板格式
			schema = factory.newSchema(new File(schemaFilePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return schema;
	}

	/**
	 * 验证消息是否符合DTD格式
	 * 
	 * @param objXml
	 * @param validationFile
	 *            DTD格式文件
	 * @return
	 */
	public boolean ValidateXmlWithDTD(Document objXml, final String validationFile) {

		// 验证模板
		EntityResolver resolver = new EntityResolver() {
			// Ignores publicId and systemId and opens validationFile for every entity the parser
			// requests, so any DOCTYPE reference resolves to that one file; returning null when
			// the file is missing lets the parser resolve the systemId itself.
			public InputSource resolveEntity(String publicId, String systemId) {
				InputStream is = null;
				try {
					is = new FileInputStream(validationFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				}
				InputSource ins = new InputSource(is);
				ins.setPublicId(publicId);
				ins.setSystemId(systemId);
				return ins;
			}
		};

		// true turns on DTD validation; the resolver is consulted when the serialized document
		// refers to an external entity such as a DOCTYPE system id.
		SAXReader reader = new SAXReader(true);
		reader.setEntityResolver(resolver);

		boolean flag = Validate(objXml, reader);

		return flag;
	}

	/**
	 * 验证报文是否符合指定的格式
	 * 
	 * @param objXml
	 *            待验证的xml文档
	 * @param reader
	 *            验证对象
	 * @return
	 */
	private boolean Validate(Document objXml, SAXReader reader) {
		// The handler records each reported problem as a child element instead of stopping the
		// parse, which is what the checks after the parse read.
		XMLErrorHandler errorHandle = new XMLErrorHandler();
		reader.setErrorHandler(errorHandle);

		InputStream is = null;
		try {

			is = new ByteArrayInputStream(objXml.asXML().getBytes("utf-8"));
			InputStreamReader in = new InputStreamReader(is, "utf-8");
			reader.read(in);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (DocumentException e) {
			e.printStackTrace();
			return false;
		}

		String msg = "MSC格式错误，详细错误：\r\n";
		msg += "\r\n输出MSC：\r\n" + objXml.asXML() + "\r\n";
		msg += "\r\n详细错误：";
		Element err = errorHandle.getErrors();
		if (err != null) {
			List list = err.selectNodes("error");
			// Only children named error are printed to standard output, while the return value
			// below depends on any content the handler recorded.
			for (int i = 0; i < list.size(); i++) {
				Node node = (Node) list.get(i);
				msg += "\r\n" + node.getText();
				System.out.println(node.getText());
			}
		}

		if (msg != null) {
			if (msg.length() > 10000) {
				msg = msg.substring(0, 10000);
			}
		}
		// Returns false if the handler holds anything at all, and true only when its element is
		// empty.
		if (errorHandle.getErrors().hasContent()) {
			return false;
		} else {
			return true;
		}
	}

}
