/*
 * Spring multi-action base class whose constructor installs a ParameterMethodNameResolver, so the
 * request parameter action selects a handler method of the subclass, with index as the fallback.
 * Handlers write responses themselves; outPrint serializes a dom4j document.
 */
package com.calvolia.framework.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.springframework.web.servlet.mvc.multiaction.ParameterMethodNameResolver;

/**
 * 控制器基类. A request runs the handler method named by its parameter "action"
 * (xxx.do?action=syncFile runs syncFile(request, response)); without it, index(request, response).
 */
public class BaseActionController extends MultiActionController {

	protected Logger log = Logger.getLogger(getClass());

	public BaseActionController() {
		ParameterMethodNameResolver resolver = new ParameterMethodNameResolver();
		resolver.setParamName("action");
		resolver.setDefaultMethodName("index");
		setMethodNameResolver(resolver);
	}

	/**
	 * The action run when the request names none; a controller with a default page overrides it.
	 */
	public void index(HttpServletRequest request, HttpServletResponse response) {
	}

	/**
	 * 输出xml, as UTF-8 text.
	 */
	public void outPrint(Document doc, HttpServletResponse response) throws IOException {
		// The encoding must be set before getWriter, because the writer takes the encoding in
		// effect when it is obtained.
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();
		// println adds a line break after the XML; the writer is neither flushed nor closed here,
		// and the container completes the response.
		out.println(doc.asXML());
	}
}
