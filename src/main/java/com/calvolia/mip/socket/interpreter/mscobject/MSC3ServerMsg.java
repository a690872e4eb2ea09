/*
 * Produces the MSC3 variant of the server message. The constructor swaps the inherited action
 * names for client script calls. toXML rebuilds doc from the inherited message state plus this
 * class's id, catalog, priority and button style. out calls toXML before serializing, so every out
 * reflects the current fields. Extract documents are appended last as copies of their root
 * elements.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MSC3ServerMsg extends MSCServerMsg {
	Logger log = Logger.getLogger(MSC3ServerMsg.class);
	/**
	 * Allowed values for buttonStyle, written verbatim to the buttonstyle attribute of msg.
	 */
	public static final String OK = "OK";
	public static final String OKCancel = "OKCancel";
	public static final String AbortRetryIgnore = "AbortRetryIgnore";
	public static final String YesNoCancel = "YesNoCancel";
	public static final String YesNo = "YesNo";
	public static final String RetryCancel = "RetryCancel";

	private boolean show = true;
	private String priority = "high";
	private String style = "information";
	/**
	 * Written as the requestresult element; toXML forces it to 0 when the action succeeded,
	 * otherwise the stored value (1 unless set) is emitted.
	 */
	private int requestresult = 1;
	
	private String buttonStyle = MSC3ServerMsg.OK;
	
	private String catalog = null;
	private String id;
	
	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * ACTION_STOP is not reassigned and keeps the inherited value "stop".
	 */
	public MSC3ServerMsg() {
		ACTION_GOLOGIN = "application.gologin();";
		ACTION_GOHOME = "application.gohome();";
		ACTION_REFRESH = "location.refresh();";
		ACTION_CLOSEME = "application.getActiveWindow().close();";
		ACTION_EXIT = "application.quit();";
		ACTION_UPDATE = "update();";
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	@Override
	public void in(String pContent) {
	}

	@Override
	public byte[] out() {
		toXML();
		if (doc !=null) {
			try {
				// Serializes doc twice, once for the debug log and once for the returned bytes.
				log.debug("==========MSCObject::out============"+doc.asXML());
				return doc.asXML().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}
	
	public void toXML() {
		try {
			doc = DocumentHelper.parseText("<msc/>");
			Element root = doc.getRootElement();
			root.addAttribute("type", "servermsg");
			if (_isactionsucces) {
				root.addAttribute("isactionsucces", "1");
			} else {
				root.addAttribute("isactionsucces", "0");
			}
			
			root.addAttribute("userservertime", sf.format(Calendar.getInstance().getTime()));
			if (!StringUtils.isEmpty(_value)) {
				root.addAttribute("value", _value);
			}
			// id and catalog attributes appear only when non-empty, so null and "" both omit them.
			if(StringUtils.isNotEmpty(this.id)){
				root.addAttribute("id", this.id);
			}
			if(StringUtils.isNotEmpty(this.catalog)){
				root.addAttribute("catalog", this.catalog);
			}
			Element msgEle = root.addElement("msg");
			if (_show_msg) {
				msgEle.addAttribute("show", "true");
			} else {
				msgEle.addAttribute("show", "false");
			}
			msgEle.addAttribute("buttonstyle", this.buttonStyle);
			Element elemScript = root.addElement("script");
			// The next action goes into a CDATA section rather than an attribute, so script text
			// with quotes or angle brackets is kept literally.
			elemScript.addCDATA(_next_action);
			
			// Example: a successful action yields <requestresult>0</requestresult> and
			// isactionsucces="1"; a failed one keeps requestresult at its current value.
			if (_isactionsucces) {
				requestresult = 0;
			}
			
			Element elrequestresult = root.addElement("requestresult");
			elrequestresult.setText(String.valueOf(requestresult));
			
			root.addAttribute("priority", priority);
			if (_msg != null) {
				msgEle.setText(_msg);
			}
			for(int i = 0; i < this.extractDocuments.size(); i++) {
				if (extractDocuments != null) {
					doc.getRootElement().add(extractDocuments.get(i).getRootElement().createCopy());
				}
			}
		} catch (Exception e) {
			// Any failure is only printed; doc then keeps its earlier value or a partly built
			// tree, and out serializes whatever it holds.
			e.printStackTrace();
		}
	}


	public int getRequestresult() {
		return requestresult;
	}

	public void setRequestresult(int requestresult) {
		this.requestresult = requestresult;
	}

	public String getButtonStyle() {
		return buttonStyle;
	}

	public void setButtonStyle(String buttonStyle) {
		this.buttonStyle = buttonStyle;
	}
}
