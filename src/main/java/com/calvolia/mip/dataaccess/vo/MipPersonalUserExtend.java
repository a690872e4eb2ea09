/*
 * Maps one user's personal address-book extension settings to mip_personaluserextend, storing them
 * as a single serialized text value next to the userid.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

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
 * 个人通讯录扩展字段的名称：userextend 存放 UserExtend 的 XStream XML，每个用户一条。
 */
@Entity
@Table(name="mip_personaluserextend")
public class MipPersonalUserExtend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * The mapping does not enforce one row per user; the lookup in MipPersonalUserExtendManager
	 * simply takes the first row found.
	 */
	private String userid;
	private String userextend;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * A nullable large text column read eagerly. The stored XML names the serialized class's
	 * fields, so renaming those fields leaves existing rows unreadable unless an alias maps the
	 * old names.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "userextend", nullable = true)
	public String getUserextend() {
		return userextend;
	}

	public void setUserextend(String userextend) {
		this.userextend = userextend;
	}
}
