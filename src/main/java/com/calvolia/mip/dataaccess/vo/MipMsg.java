/*
 * Holds one message record in the mip_message table, the common shape for every kind listed in the
 * MSG_TYPE constants. It keeps sender, receiver, body, a validity time, an expiry time and
 * separate delete flags. Property access applies because @Id is on getId, so each getter/setter
 * pair maps a column, and the two @Lob getters keep content and mscContent as large objects.
 * msgtype selects the kind and defaults to 8, MSG_TYPE_PUSH; the class stores whatever value is
 * set without checking it against the constants.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.GenericGenerator;

/**
 * 消息记录<br/>
 * 手机客户端、警情、Alt等各类消息的统一格式
 */
@Entity
@Table(name = "mip_message")
public class MipMsg implements Serializable {
	private static final long serialVersionUID = 8954110224117341512L;

	// id
	private String id = "";
	// 来源
	private String msgfrom = "";
	// 目的地
	private String msgto = "";

	// 是否已查看
	private boolean isread;
	// 是否需要回执
	private boolean isreceipt;
	// 是否需要提醒
	private boolean isremind;

	// 生效时间
	private Calendar vdatetime = Calendar.getInstance();

	// 来源方逻辑删除
	private boolean from_del;
	// 目的方逻辑删除
	private boolean to_del;
	// 逻辑删除
	private boolean logical_del;

	// 过期时间
	private Calendar completetime;

	// 消息主体部分的格式。
	// 如GPI等于gps格式（示例{state：{gps： ｛ ，}}），UTF8等于普通文本文件。
	private String contenttype = "";

	// 主体 内容
	private String content = "";

	// 主体 内容
	private String mscContent = "";
	
	/**
	 * Both enterprise fields have no initial value and read null until set, whereas msgfrom,
	 * msgto, contenttype and both content fields start as empty strings.
	 */
	private String enterpriseid;
	private String enterprisename;
	// 用户对象
	private String username;
	//wap链接部分
	private String wapurl;
	//pushtype
	private String pushtype;
	//消息引用部分
	private String relationId;
	//短信平台对应的appid
	private String appid;
	/**
	 * 消息类型
	 * 1:PDA客户端
	 * 2:ALT
	 * 3:POL
	 * 4:短信
	 * 5:彩信
	 * 6:wap
	 * 7:email
	 * 8:push
	 */
	private int msgtype = 8;
	//推送类型
	public final static int MSG_PUSHTYPE_CONTENTPUSH = 16; //内容push
	/**
	 * The push subtype codes are ints, but the pushtype field is a String, so storing one requires
	 * turning it into text, for example 16 into "16".
	 */
	public final static int MSG_PUSHTYPE_COMMANDPUSH = 17; //指令push
	//消息类型
	public final static int MSG_TYPE_CLIENT = 1;
	/**
	 * The message type codes run from 1 to 8 with no gaps, matching the list in the msgtype
	 * Javadoc, and a new MipMsg starts at 8.
	 */
	public final static int MSG_TYPE_ALT = 2;
	public final static int MSG_TYPE_POL= 3;
	public final static int MSG_TYPE_SMS= 4; //短信
	public final static int MSG_TYPE_MMS= 5; //彩信
	public final static int MSG_TYPE_WAP= 6;
	public final static int MSG_TYPE_MAIL= 7; //邮件
	public final static int MSG_TYPE_PUSH = 8;
	
	

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	/**
	 * from_del, to_del and logical_del are stored independently, and none is derived from the
	 * others, so each must be set on its own.
	 */
	public boolean getFrom_del() {
		return from_del;
	}

	public void setFrom_del(boolean from_del) {
		this.from_del = from_del;
	}

	@Id()
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * isread, isreceipt and isremind are primitive booleans, so a new message starts unread,
	 * without a receipt request and without a reminder, and the entity never writes null to these
	 * columns.
	 */
	public boolean getIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public boolean getIsreceipt() {
		return isreceipt;
	}

	public void setIsreceipt(boolean isreceipt) {
		this.isreceipt = isreceipt;
	}

	public boolean getIsremind() {
		return isremind;
	}

	public void setIsremind(boolean isremind) {
		this.isremind = isremind;
	}

	public String getMsgfrom() {
		return msgfrom;
	}

	public void setMsgfrom(String msgfrom) {
		this.msgfrom = msgfrom;
	}

	public String getMsgto() {
		return msgto;
	}

	public void setMsgto(String msgto) {
		this.msgto = msgto;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public boolean getTo_del() {
		return to_del;
	}

	public void setTo_del(boolean to_del) {
		this.to_del = to_del;
	}

	/**
	 * The validity time defaults to the moment the object is built through Calendar.getInstance(),
	 * so a message is valid from creation unless another time is set. completetime has no default
	 * and stays null until set.
	 */
	public Calendar getVdatetime() {
		return vdatetime;
	}

	public void setVdatetime(Calendar vdatetime) {
		this.vdatetime = vdatetime;
	}

	/**
	 * Large object read eagerly with the row, so long bodies are not limited to a normal column
	 * length; the column may hold null.
	 */
	@Lob()
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "content", nullable = true)
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Calendar getCompletetime() {
		return completetime;
	}

	public void setCompletetime(Calendar completetime) {
		this.completetime = completetime;
	}

	
	/**
	 * StringUtils.isEmpty treats null and "" alike, so this getter returns "" when contenttype is
	 * null. Under property access Hibernate reads values through the getters when saving, so a
	 * null contenttype is written as an empty string.
	 */
	public String getContenttype() {
		if(StringUtils.isEmpty(contenttype))
			return "";
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public String getWapurl() {
		return wapurl;
	}

	public void setWapurl(String wapurl) {
		this.wapurl = wapurl;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getPushtype() {
		return pushtype;
	}

	public void setPushtype(String pushtype) {
		this.pushtype = pushtype;
	}

	/**
	 * This flag uses the is prefix while the other two delete flags use get; both forms are valid
	 * bean getters for a primitive boolean.
	 */
	public boolean isLogical_del() {
		return logical_del;
	}

	public void setLogical_del(boolean logical_del) {
		this.logical_del = logical_del;
	}
	
	public String getEnterprisename() {
		return enterprisename;
	}
	public void setEnterprisename(String enterprisename) {
		this.enterprisename = enterprisename;
	}
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * mscContent is a second large text column beside content; the two are set separately, and
	 * nothing here copies one into the other.
	 */
	@Lob()
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "mscContent", nullable = true)
	public String getMscContent() {
		return mscContent;
	}

	public void setMscContent(String mscContent) {
		this.mscContent = mscContent;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
