/*
 * Hibernate entity for mip_webpush holding one background message sent to a user, with its sender,
 * recipient, type, body, read state and times. Readers find unread messages by msgto and isremind,
 * and use msgtype to split them into the four categories.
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

import org.hibernate.annotations.GenericGenerator;

/**
 * 发给用户的后台通信消息，isremind 为 false 的是未读消息。
 */
@Entity
@Table(name="mip_webpush")
public class MipWebPush implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 消息类型（msgtype），MipWebPushServiceImpl.findMipWebPush 按此分为四类。
	 */
	public static final int MSG_TYPE_OA = 0;
	public static final int MSG_TYPE_Calendar = 1;
	public static final int MSG_TYPE_SMS = 2;
	public static final int MSG_TYPE_MMS = 3;

	private String id;
	private String msgto;
	private String msgfrom;
	/**
	 * Defaults to 0, which is MSG_TYPE_OA, so a message whose type is never set is filed with the
	 * OA messages.
	 */
	private int msgtype;
	private String msgcontent;
	/**
	 * A new object starts as false and so counts as unread; setting it to true is what marks the
	 * message as read.
	 */
	private boolean isremind;
	private Calendar remindtime;
	private Calendar createtime;
	private String messagebelongto;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgto() {
		return msgto;
	}

	public void setMsgto(String msgto) {
		this.msgto = msgto;
	}

	public String getMsgfrom() {
		return msgfrom;
	}

	public void setMsgfrom(String msgfrom) {
		this.msgfrom = msgfrom;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	/**
	 * The message body is an eagerly loaded LOB, so a body of any length loads together with the
	 * row.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "msgcontent", nullable = true)
	public String getMsgcontent() {
		return msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}

	/**
	 * The JavaBean property taken from isIsremind is named isremind, and that name is the mapped
	 * column, so renaming this accessor pair renames the column.
	 */
	public boolean isIsremind() {
		return isremind;
	}

	public void setIsremind(boolean isremind) {
		this.isremind = isremind;
	}

	public Calendar getRemindtime() {
		return remindtime;
	}

	public void setRemindtime(Calendar remindtime) {
		this.remindtime = remindtime;
	}

	public Calendar getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Calendar createtime) {
		this.createtime = createtime;
	}

	public String getMessagebelongto() {
		return messagebelongto;
	}

	public void setMessagebelongto(String messagebelongto) {
		this.messagebelongto = messagebelongto;
	}
}
