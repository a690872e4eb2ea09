/*
 * Builds the base form message. out assembles an msc root with type, statusbar_caption and title
 * attributes, optional action, target, paging and fullscreen attributes, and copies of the header,
 * body and foot elements. It stores the result in doc and serializes it through the inherited out.
 * Callers set fields through the setters and then call out; each call rebuilds doc from scratch.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MSCFormMsg extends MSCObject {
	/**
	 * Value of the root type attribute; defaults to "form" and can be changed via set_type.
	 */
	protected String _type = "form";
	protected String action;
	/**
	 * Defaults to empty strings so both attributes are always written, even when never set.
	 */
	protected String statusbar_caption = "";
	protected String title = "";
	/**
	 * Zero means unset: line, maxpage and pageid are emitted only when nonzero.
	 */
	protected int line = 0;
	protected int maxpage = 0;
	protected int pageid =0;
	/**
	 * Header, body and foot elements are inserted as copies, so the caller's elements stay
	 * attached to their own documents.
	 */
	protected Element header;
	protected Element body;
	protected Element foot;
	protected String target;
	protected String fullscreen;
	
	/**
	 * Stored here but only written by the MSC3 subclass.
	 */
	protected String onSubmit;
	protected String cache;
	protected String id;
	protected String showHead;
	protected String showFoot; 
	
	public String getCache() {
		return cache;
	}

	public void setCache(String cache) {
		this.cache = cache;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShowHead() {
		return showHead;
	}

	public void setShowHead(String showHead) {
		this.showHead = showHead;
	}

	public String getShowFoot() {
		return showFoot;
	}

	public void setShowFoot(String showFoot) {
		this.showFoot = showFoot;
	}

	public String getOnSubmit() {
		return onSubmit;
	}

	public void setOnSubmit(String onSubmit) {
		this.onSubmit = onSubmit;
	}

	@Override
	public void in(String pContent) {
		
	}
	
	public byte[] out() {
		try {
			Document docForm = DocumentHelper.parseText("<msc/>");
			docForm.getRootElement().addAttribute("type", this._type);
			docForm.getRootElement().addAttribute("statusbar_caption", this.statusbar_caption);
			docForm.getRootElement().addAttribute("title", this.title);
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
			if(this.line!=0)
				docForm.getRootElement().addAttribute("line", this.line+"");
			if(this.maxpage!=0)
				docForm.getRootElement().addAttribute("maxpage", this.maxpage+"");
			if (this.fullscreen!=null && this.fullscreen.equals("true"))
				docForm.getRootElement().addAttribute("fullscreen", "true");
			if(this.pageid!=0)
				docForm.getRootElement().addAttribute("pageid", this.pageid+"");

			// Assigning doc before delegating is what makes outXml and getXML return this form
			// afterwards.
			doc = docForm;
			return super.out();
		} catch (DocumentException e) {
			return null;
		}
	}

	
	public Element getBody() {
		return body;
	}

	public void setBody(Element body) {
		this.body = body;
	}

	
	public Element getHeader() {
		return header;
	}

	public void setHeader(Element header) {
		this.header = header;
	}

	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	
	public String getStatusbar_caption() {
		return statusbar_caption;
	}

	public void setStatusbar_caption(String statusbar_caption) {
		this.statusbar_caption = statusbar_caption;
	}

	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _type) {
		this._type = _type;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public int getMaxpage() {
		return maxpage;
	}

	public void setMaxpage(int maxpage) {
		this.maxpage = maxpage;
	}

	
	public int getPageid() {
		return pageid;
	}

	public void setPageid(int pageid) {
		this.pageid = pageid;
	}

	
	public Element getFoot() {
		return foot;
	}

	public void setFoot(Element foot) {
		this.foot = foot;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(String fullscreen) {
		this.fullscreen = fullscreen;
	}
	
	
}
