/*
 * Serves the authorization section of mdp-config.xml, read from WEB-INF/classes under the server
 * web root, as an XML response.
 */
package com.calvolia.mip.plugin.mdp.web;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.framework.web.BaseActionController;
import com.calvolia.mip.config.ServerConfig;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Config extends BaseActionController {
	public void LoadAuthorization(HttpServletRequest request,
			HttpServletResponse response) {
		Document docConfig = XmlHelper
				.openXmlDocument(ServerConfig.WWWROOT + File.separatorChar
						+ "WEB-INF" + File.separatorChar + "classes"
						+ File.separatorChar, "mdp-config.xml");

		// Only the first mdp:authorization element is used; it is re-parsed into a standalone
		// document so that it becomes the root, and an empty <root/> document is sent when no such
		// element exists.
		Element elemAuthor = (Element) docConfig
				.selectSingleNode("//mdp:authorization");

		Document doc = null;
		try {
			if (elemAuthor != null) { // 取出指定的authorization节点
				doc = DocumentHelper.parseText(elemAuthor.asXML());
			} else {
				doc = DocumentHelper.parseText("<root/>");
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		try {
			this.outPrint(doc, response);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
