/*
 * Builds the base server message. out calls toXML, which rebuilds doc from the current flags,
 * message text, next action and optional value, then appends copies of each extract document's
 * root, and hands it to the inherited serializer. Callers set the fields, often through the
 * factory's getInstance, and add to the list returned by getExtractDocuments before calling out.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MSCServerMsg extends MSCObject {
	/**
	 * Fixed value of the root type attribute.
	 */
	protected final static String _type = "servermsg";
	protected boolean _isactionsucces = false;
	protected String _msg=null;
	protected boolean _show_msg = false;
	protected String _next_action = "";
	protected String _value = "";
	
	protected ArrayList<Document> extractDocuments = new ArrayList<Document>();
	
	/**
	 * Instance fields rather than constants, so the MSC3 subclass constructor can replace them
	 * with script calls.
	 */
	public String ACTION_GOLOGIN = "gologin";
	public String ACTION_GOHOME = "gohome";
	public String ACTION_REFRESH = "refresh";
	public String ACTION_CLOSEME = "closeme";
	public String ACTION_STOP = "stop";
	public String ACTION_EXIT = "exit";
	public String ACTION_UPDATE = "update";
	
	/**
	 * One formatter per instance, producing the userservertime attribute.
	 */
	final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void in(String pContent) {

	}

	@Override
	public byte[] out() {
		toXML();
		return super.out();
	}
	
	public void toXML() {
		try {
			doc = DocumentHelper.parseText("<msc/>");
			Element root = doc.getRootElement();
			root.addAttribute("type", _type);
			if (_isactionsucces) {
				root.addAttribute("isactionsucces", "1");
			} else {
				root.addAttribute("isactionsucces", "0");
			}
			root.addAttribute("userservertime", sf.format(Calendar.getInstance().getTime()));
			// value is written only when non-empty; null and "" both omit it.
			if (!StringUtils.isEmpty(_value)) {
				root.addAttribute("value", _value);
			}
			Element msgEle = root.addElement("msg");
			if (_show_msg) {
				msgEle.addAttribute("isshow", "1");
			} else {
				msgEle.addAttribute("isshow", "0");
			}
			// nextaction is always written, as "" by default.
			msgEle.addAttribute("nextaction", _next_action);
			if (_msg != null) {
				msgEle.setText(_msg);
			}
			// Each extract document contributes a copy of its root element, placed after msg in
			// list order.
			for(int i = 0; i < this.extractDocuments.size(); i++) {
				if (extractDocuments != null) {
					doc.getRootElement().add(extractDocuments.get(i).getRootElement().createCopy());
				}
			}
		} catch (Exception e) {
			// Errors are only printed; doc may then be partly built.
			e.printStackTrace();
		}
	}

	public boolean get_isactionsucces() {
		return _isactionsucces;
	}

	public void set_isactionsucces(boolean _isactionsucces) {
		this._isactionsucces = _isactionsucces;
	}

	public String get_msg() {
		return _msg;
	}

	public void set_msg(String _msg) {
		this._msg = _msg;
	}

	public String get_next_action() {
		return _next_action;
	}

	public void set_next_action(String _next_action) {
		this._next_action = _next_action;
	}

	public boolean is_show_msg() {
		return _show_msg;
	}

	public void set_show_msg(boolean _show_msg) {
		this._show_msg = _show_msg;
	}

	public ArrayList<Document> getExtractDocuments() {
		return extractDocuments;
	}

	public String get_value() {
		return _value;
	}

	public void set_value(String _value) {
		this._value = _value;
	}

}
