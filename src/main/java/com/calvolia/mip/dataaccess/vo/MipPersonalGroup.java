/*
 * Maps a group in a user's personal address book to mip_personalgroup, a name owned by a userid.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户个人通讯录中的分组。
 */
@Entity
@Table(name="mip_personalgroup")
public class MipPersonalGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String groupname;
	/**
	 * Groups are owned per user through this string, and groupname has no uniqueness rule, so one
	 * user may hold two groups with the same name.
	 */
	private String userid;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
