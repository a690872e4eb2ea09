/*
 * Builds push messages for the client. Type 16 sends a prepared document given through
 * setInnerPushContent unchanged. Any other push type rebuilds doc on each out as a servermsg,
 * whose layout depends on the output type chosen at construction. The message text comes from
 * pushwapcontent unless _msg is set, and extract documents are appended as root copies unless the
 * isMKEY flag is set.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MSCPushObject extends MSCObject {
	
	private String ContentType = "application/vnd.dh-msc";
	
	/**
	 * Used only in the non-MSC3 layout, where it becomes isactionsucces="1" or "0".
	 */
	private boolean _isactionsucces = true;
	private boolean _show_msg = false;
	private String _next_action = "";
	private String Resphref = "";
	/**
	 * Only the value 16 is tested in out; it selects the prebuilt-document path.
	 */
	private int pushtype = 17;
	private int msgtype = 8;
	private String pushwapurl = "";
	private String pushwapcontent = "";
	private String _msg=null;
	
	private final static String _type = "servermsg";
	
	private String appid; //应用ID
	
	private String msc3_next_action = "";
	
	private String pluginid = "";
	private String id = "";

	/**
	 * Compared case-insensitively with "MSC3" in out; any other value selects the older attribute
	 * layout.
	 */
	private String outputType = Constants.OUTPUT_TYPE_MSC;
	
	private String buttonStyle = MSC3ServerMsg.OK;
	
	private ArrayList<Document> extractDocuments = new ArrayList<Document>();
	
	/**
	 * Formats the userservertime attribute as year-month-day and 24-hour time to the second.
	 */
	final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public MSCPushObject(int pushtype, int msgtype, String pushwapurl, String pushwapcontent) {
		this(pushtype, msgtype, pushwapurl, pushwapcontent, Constants.OUTPUT_TYPE_MSC);
	}
	
	/**
	 * A null or empty outputType keeps the default from Constants instead of overwriting it.
	 */
	public MSCPushObject(int pushtype, int msgtype, String pushwapurl, String pushwapcontent, String outputType) {
		
		this.pushtype = pushtype;
		this.pushwapcontent = pushwapcontent;
		this.pushwapurl = pushwapurl;
		this.msgtype = msgtype;
		if (StringUtils.isNotEmpty(outputType)) {
			this.outputType = outputType;
		}
	}
	
	public byte[] out() {
		if (pushtype == 16) {
			// For type 16 doc must have been set through setInnerPushContent, otherwise a warning
			// is logged and null returned.
			if (doc == null) {
				log.warn("pushObject is null");
				return null;
			} else {
				try {
					return doc.asXML().getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			}
		} else {

		try {
			// Replaces doc, so a document given through setInnerPushContent is discarded whenever
			// the push type is not 16.
			doc = DocumentHelper.parseText("<msc />");
			Element root = doc.getRootElement();
			// The id attribute is always written; it is empty unless setId was called.
			root.addAttribute("id", this.id);
			root.addAttribute("type", _type);
			
			root.addAttribute("userservertime", sf.format(Calendar.getInstance().getTime()));
			Element msgEle = root.addElement("msg");
			msgEle.setText(pushwapcontent);
			
			// MSC3 layout: priority high, a buttonstyle and a show flag on msg, and the next
			// action as CDATA in a script element. Example: _show_msg false gives show="false".
			if(this.outputType.equalsIgnoreCase("MSC3")) {
				root.addAttribute("priority", "high");
				msgEle.addAttribute("buttonstyle", this.buttonStyle);
				if (_show_msg) {
					msgEle.addAttribute("show", "true");
				} else {
					msgEle.addAttribute("show", "false");
				}
				Element elemScript = root.addElement("script");
				elemScript.addCDATA(_next_action);
			} else {
				// Older layout: the same state is written as 1/0 flags and the next action as an
				// attribute of msg.
				if (_isactionsucces) {
					root.addAttribute("isactionsucces", "1");
				} else {
					root.addAttribute("isactionsucces", "0");
				}
				if (_show_msg) {
					msgEle.addAttribute("isshow", "1");
				} else {
					msgEle.addAttribute("isshow", "0");
				}
				msgEle.addAttribute("nextaction", _next_action);
			}
			

			
			// A non-null _msg replaces the text taken from pushwapcontent.
			if (_msg != null) {
				msgEle.setText(_msg);
			}
			
			if (!DhServerNameUtils.isMKEY) {
				for(int i = 0; i < this.extractDocuments.size(); i++) {
					if (extractDocuments != null) {
						doc.getRootElement().add(extractDocuments.get(i).getRootElement().createCopy());
					}
				}
			}
			
			
		} catch (Exception e) {
			// On failure the stack trace is printed and whatever doc holds is still serialized
			// below.
			e.printStackTrace();
		}
		
		return super.out();
		}
	}
	
	public void setInnerPushContent(Document doc) {
		this.doc = doc;
	}

	@Override
	public void in(String pContent) {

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

	public String getContentType() {
		return ContentType;
	}

	public void setContentType(String contentType) {
		ContentType = contentType;
	}

	public String getResphref() {
		return Resphref;
	}

	public void setResphref(String resphref) {
		Resphref = resphref;
	}

	public int getPushtype() {
		return pushtype;
	}

	public void setPushtype(int pushtype) {
		this.pushtype = pushtype;
	}

	public String getPushwapcontent() {
		return pushwapcontent;
	}

	public String getPushwapurl() {
		return pushwapurl;
	}
	
	public String get_msg() {
		return _msg;
	}

	public void set_msg(String _msg) {
		this._msg = _msg;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public int getMsgtype() {
		return msgtype;
	}


	public String getButtonStyle() {
		return buttonStyle;
	}

	public void setButtonStyle(String buttonStyle) {
		this.buttonStyle = buttonStyle;
	}

	public ArrayList<Document> getExtractDocuments() {
		return extractDocuments;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getMsc3_next_action() {
		return msc3_next_action;
	}

	public void setMsc3_next_action(String msc3_next_action) {
		this.msc3_next_action = msc3_next_action;
	}

	public String getPluginid() {
		return pluginid;
	}

	public void setPluginid(String pluginid) {
		this.pluginid = pluginid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	
}
