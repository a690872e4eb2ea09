/*
 * Builds the MSC3 form message as UTF-8 XML bytes from the fields inherited from the base form
 * message; unlike the base out it leaves doc untouched, so outXml and getXML do not reflect what
 * out returns.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

import java.io.UnsupportedEncodingException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

public class MSC3FormMsg extends MSCFormMsg {
	
	public byte[] out() {
		try {
			// Root is always msc with a type attribute; title, statusbar_caption, line, maxpage
			// and pageid are not written in this format, while onSubmit, cache, id, showHead and
			// showFoot are.
			Document docForm = DocumentHelper.parseText("<msc/>");
			docForm.getRootElement().addAttribute("type", _type);
			if (this.action != null)
				docForm.getRootElement().addAttribute("action", this.action);
			if (this.target != null)
				docForm.getRootElement().addAttribute("target", this.target);
			if (this.header != null)
				docForm.getRootElement().add(this.header.createCopy());
			if (this.body != null)
				docForm.getRootElement().add(this.body.createCopy());
			if (this.foot != null)
				docForm.getRootElement().add(this.foot.createCopy());
			
			if (this.onSubmit != null)
				docForm.getRootElement().addAttribute("onSubmit", this.onSubmit);
			
			if (this.cache != null) {
				docForm.getRootElement().addAttribute("cache", this.cache);
			}
			if (this.id != null) {
				docForm.getRootElement().addAttribute("id", this.id);
			}
			if (this.showHead != null) {
				docForm.getRootElement().addAttribute("showHead", this.showHead);
			}
			if (this.showFoot != null) {
				docForm.getRootElement().addAttribute("showFoot", this.showFoot);
			}
			// Exact, case-sensitive match: "true" adds fullscreen="true", while "TRUE" or "false"
			// add nothing.
			if (this.fullscreen != null && this.fullscreen.equals("true")) {
				docForm.getRootElement().addAttribute("fullscreen", "true");
			}
			
			try {
				return docForm.asXML().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			
		} catch (DocumentException e) {
			return null;
		}
	}

}
