/*
 * Parses an incoming servermsg XML document into a message-box description and rebuilds it as an
 * outgoing servermsg element. The description covers priority, visibility, icon style, button set,
 * text, an optional script and a request result. The constructor runs three steps in a fixed
 * order: initServerMsg reads the inherited wapContent when the inherited isFull flag is set,
 * setMsgTitle replaces the default title with the application's appname, and transferToXml builds
 * outPutXml from those fields. Output is built only for shown, high-priority messages, and
 * getServerMsgXml hands out clones of it. The static converters map between the enums and the
 * strings used in the XML.
 */
package com.calvolia.mip.plugin.wap.object;

import com.calvolia.mip.plugin.wap.WapAppUtil;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class WapServerMsg extends WapObject {
	
	//人机交互消息样式（消息框样式）
	public enum ServerMsgStyle {
		error,		//错误：此消息框包含一个由红圆圈及白色X 组成的符号
		question,	//询问：此消息框包含一个由蓝圆圈及白色问号组成的符号
		information,//信息：此消息框包含一个由蓝圆圈及白色i 组成的符号
		warning,	//警告：此消息框包含一个由黄三角形及黑色惊叹号组成的符号
		none
	}
	
	//人机交互消息按钮样式（消息框按钮样式）
	public enum ButtonStyle {
		OK,						//“确定”按钮
		OK_Cancel,				//“确定”及“取消”按钮
		Abort_Retry_Ignore,		//“中止”、“重试”及“忽略”按钮
		Yes_No_Cancel,			//“是”、“否”及“取消”按钮
		Yes_No,					//“是”及“否”按钮
		Retry_Cancel			//“重试”及“取消”按钮
	}
	private static final long serialVersionUID = 8551311193553930855L;
	
	/**
	 * initServerMsg only ever sets this to PRIORITY_LOW, so it holds "high" or "low".
	 */
	private String priority = PRIORITY_DEFAULT;
	private boolean show = SHOW_DEFAULT;
	private ServerMsgStyle msgStyle = MSGSTYLE_DEFAULT;
	private ButtonStyle btnStyle = BTNSTYLE_DEFAULT;
	private WapScript script = null;
	/**
	 * initServerMsg only ever sets this to REQUESTRESULT_NO, so it holds 0 or -1.
	 */
	private int requstresult = REQUESTRESULT_DEFAULT;
	private String msgTitle = TITLE_DEFAULT;
	/**
	 * Starts empty rather than null, and is replaced only by non-empty msg text, so getMessage
	 * never returns null.
	 */
	private String msgContent ="";

	public WapServerMsg(Document servermsg){
		this(servermsg,null);
	}
	/**
	 * The order matters: transferToXml reads the fields filled by initServerMsg and the title set
	 * by setMsgTitle, so calling it earlier would emit only defaults.
	 */
	public WapServerMsg(Document servermsg, String appid){
		super(servermsg,appid);
		initServerMsg();
		setMsgTitle(appid);
		transferToXml();
	}
	
	/**
	 * Stays null until transferToXml passes all three checks; a later call to transferToXml
	 * rebuilds it from the current fields.
	 */
	private Document outPutXml;

	/**
	 * @功能：生成输出XML
	 * 如果满足三个条件，则生成xml，否则不生成
	 * 1.可以生成
	 * 2.show属性为true
	 * 3.priority属性为high
	 * */
	public void transferToXml(){
		if (!isFull){
			return;
		}
		if (!show){
			return;
		}
		if (!"high".equals(priority)){
			return;
		}
		outPutXml = DocumentHelper.createDocument(
                DocumentHelper.createElement("servermsg"));
		Element elemRoot = outPutXml.getRootElement();
		// show is always true at this point, because the false case returned earlier. For example,
		// msgStyle warning and btnStyle Yes_No give icon="warning.png" and button="Yes_No".
		elemRoot.addAttribute("show", String.valueOf(show))
				.addAttribute("icon", getIcon(msgStyle))
				.addAttribute("button", getButton(btnStyle))
				.addAttribute("title", msgTitle)
				.setText(msgContent);
		// The action attribute is added only when the input had a script child.
		if (script != null){
			elemRoot.addAttribute("action", script.getWapScriptAsString(new StringBuffer()));
		}
	}
	/**
	 * @return 当isFull为真时，返回servermsg内容的拷贝
	 * */
	public Document getServerMsgXml(){
		if (isFull && outPutXml != null){
			return (Document)outPutXml.clone();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Every enum value has its own branch, so the default information.png is reached only for a
	 * null style.
	 */
	public static String getIcon(ServerMsgStyle style){
		if (style != null){
			if (style.equals(ServerMsgStyle.error)){
				return ServerMsgStyle.error.toString()+".png";
			}
			else if (style.equals(ServerMsgStyle.information)){
				return ServerMsgStyle.information.toString()+".png";
			}
			else if (style.equals(ServerMsgStyle.none)){
				return ServerMsgStyle.none.toString()+".png";
			}
			else if (style.equals(ServerMsgStyle.question)){
				return ServerMsgStyle.question.toString()+".png";
			}
			else if (style.equals(ServerMsgStyle.warning)){
				return ServerMsgStyle.warning.toString()+".png";
			}
		}
		return MSGSTYLE_DEFAULT.toString()+".png";
	}
	
	/**
	 * All six values are matched, so only null falls back to "OK".
	 */
	public static String getButton(ButtonStyle style){
		if (style != null){
			if (style.equals(ButtonStyle.OK)){
				return ButtonStyle.OK.toString();
			}
			else if (style.equals(ButtonStyle.OK_Cancel)){
				return ButtonStyle.OK_Cancel.toString();
			}
			else if (style.equals(ButtonStyle.Yes_No)){
				return ButtonStyle.Yes_No.toString();
			}
			else if (style.equals(ButtonStyle.Yes_No_Cancel)){
				return ButtonStyle.Yes_No_Cancel.toString();
			}
			else if (style.equals(ButtonStyle.Retry_Cancel)){
				return ButtonStyle.Retry_Cancel.toString();
			}
			else if (style.equals(ButtonStyle.Abort_Retry_Ignore)){
				return ButtonStyle.Abort_Retry_Ignore.toString();
			}
		}
		return BTNSTYLE_DEFAULT.toString();
	}
	
	/**
	 * A null or empty appid, a missing global element or an empty appname each leave msgTitle at
	 * TITLE_DEFAULT.
	 */
	public void setMsgTitle(String appid){
		if (StringUtils.isNotEmpty(appid)){
			Element elemGlobal = WapAppUtil.getGlobal(appid);
			if (elemGlobal != null){
				String appName = elemGlobal.attributeValue("appname");
				if (StringUtils.isNotEmpty(appName)){
					this.msgTitle = appName;
				}
				appName = null;
			}
			elemGlobal = null;
		}
	}
	
/**
 * 
 * @功能 判断是否可接受
 * 参数合法
 * */
	private void initServerMsg(){
		if (!isFull){
			return;
		}
		Document doc = wapContent;
		Element elemRoot = doc.getRootElement().createCopy();
		Element elem = null;
		String value = null;
		
		if (elemRoot == null){
			return;
		}
		elem = elemRoot.createCopy();
		if (elem == null){
			return;
		}
		value = elem.attributeValue("type");
		if (StringUtils.isEmpty(value) || !thisName.equals(value)){
			//当type不为servermsg时，不接收
			return;
		}
		
		//下面获取servermsg的属性，并判断属性值是否合法
		value = elem.attributeValue("priority");
		// Only the exact string "low" lowers the priority; any other value keeps "high".
		if (StringUtils.isNotEmpty(value) && PRIORITY_LOW.equals(value)){
			priority = PRIORITY_LOW;
		}
		elem = elemRoot.element("msg");
		if (elem != null){
			value = elem.attributeValue("show");
			try {
				// Only the exact text "false" (String.valueOf(false)) hides the message; "FALSE"
				// or "0" keep it shown.
				if (StringUtils.isNotEmpty(value) && String.valueOf(SHOW_FALSE).equals(value)){
					show = SHOW_FALSE;
				}
			}
			catch (Exception e) {
			}
			value = elem.attributeValue("style");
			msgStyle = getServerMsgStyle(value);
			value = elem.attributeValue("buttonstyle");
			
			btnStyle= getButtonStyle(value);
			value = elem.getText();
			if (StringUtils.isNotEmpty(value)){
				msgContent = value;
			}
		}
		
		elem = elemRoot.element("script");
		if (elem != null){
			script = new WapScript(elem.createCopy());
		}
		elem = elemRoot.element("requstresult");
	
		if (elem != null){
			value = elem.getText();
			if (StringUtils.isNotEmpty(value)){
				try {
					// Any integer other than 0 marks failure; "1" gives -1, while unparsable text
					// such as "abc" is swallowed and leaves the result at 0.
					int parsed = Integer.parseInt(value); 
					//说明请求失败
					if (parsed != REQUESTRESULT_YES){
						this.requstresult = REQUESTRESULT_NO;
					}
				}
				catch (Exception e) {
				}
			}
		}
		value = null;
		elem = null;
		doc = null;
		elemRoot = null;
	}
	
	/**
	 * The match is case-sensitive: "Error" yields information. "information" has no branch but
	 * gets the same value through the default.
	 */
	public static ServerMsgStyle getServerMsgStyle(String strMsg){
		if (StringUtils.isNotEmpty(strMsg)){
			
			if (ServerMsgStyle.error.toString().equals(strMsg)){
				return ServerMsgStyle.error;
			}
			else if (ServerMsgStyle.question.toString().equals(strMsg)){
				return ServerMsgStyle.question;
			}
			else if (ServerMsgStyle.warning.toString().equals(strMsg)){
				return ServerMsgStyle.warning;
			}
			else if (ServerMsgStyle.none.toString().equals(strMsg)){
				return ServerMsgStyle.none;
			}
		}
		return MSGSTYLE_DEFAULT;
	}

	/**
	 * For example, "yesno" gives Yes_No, while "Yes_No" matches nothing and gives OK.
	 */
	public static ButtonStyle getButtonStyle(String strMsg){
		if (StringUtils.isNotEmpty(strMsg)){
			if ("OK".equalsIgnoreCase(strMsg)){
				return ButtonStyle.OK;
			}
			else if ("OKCancel".equalsIgnoreCase(strMsg)){
				return ButtonStyle.OK_Cancel;
			}
			else if ("AbortRetryIgnore".equalsIgnoreCase(strMsg)){
				return ButtonStyle.Abort_Retry_Ignore;
			}
			else if ("YesNoCancel".equalsIgnoreCase(strMsg)){
				return ButtonStyle.Yes_No_Cancel;
			}
			else if ("YesNo".equalsIgnoreCase(strMsg)){
				return ButtonStyle.Yes_No;
			}
			else if ("RetryCancel".equalsIgnoreCase(strMsg)){
				return ButtonStyle.Retry_Cancel;
			}
		}
		return BTNSTYLE_DEFAULT;
	}
	
	public static final boolean SHOW_TRUE = true;
	public static final boolean SHOW_FALSE = false;
	public static final boolean SHOW_DEFAULT = SHOW_TRUE;
	
	public static final String PRIORITY_HIGH = "high";
	public static final String PRIORITY_LOW = "low";
	public static final String PRIORITY_DEFAULT = PRIORITY_HIGH;
	
	public static final int 	REQUESTRESULT_YES = 0;
	public static final int		REQUESTRESULT_NO = -1;
	public static final int 	REQUESTRESULT_DEFAULT = REQUESTRESULT_YES;
	
	public static final ServerMsgStyle MSGSTYLE_DEFAULT = ServerMsgStyle.information;
	public static final ButtonStyle	   BTNSTYLE_DEFAULT = ButtonStyle.OK;
	
	/**
	 * This is both the required type attribute value on input and the root element name on output.
	 */
	public static final String thisName = "servermsg";
	
	public static final String TITLE_DEFAULT = "MKey 3G";
	
	public String getPriority() {
		if (StringUtils.isEmpty(priority)){
			return PRIORITY_HIGH;
		}
		else {
			return priority;
		}
	}
	public boolean isShow() {
		return show;
	}
	public ServerMsgStyle getServerMsgStyle() {
		if (msgStyle == null){
			return MSGSTYLE_DEFAULT;
		}
		else {
			return msgStyle;
		}
	}
	public ButtonStyle getButtonStyle() {
		if (btnStyle == null){
			return BTNSTYLE_DEFAULT;
		}
		else {
			return btnStyle;
		}
	}
	/**
	 * Returns true only when requstresult is still REQUESTRESULT_YES (0).
	 */
	public boolean isRequestSuc() {
		if (this.requstresult != REQUESTRESULT_YES){
			return false;
		}
		else {
			return true;
		}
	}
	public String getMessage() {
		return msgContent;
	}
	public String getTitle() {
		if (StringUtils.isEmpty(msgTitle)){
			return TITLE_DEFAULT;
		}
		else {
			return msgTitle;
		}
	}
	/**
	 * Exposes the script only when the script reports itself full; otherwise it returns null.
	 */
	public WapScript getWapScript() {
		if (script != null && script.isFull()){
			return script;
		}
		else {
			return null;
		}
	}
	
}
