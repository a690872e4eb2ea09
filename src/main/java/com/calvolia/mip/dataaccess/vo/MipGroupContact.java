/*
 * Maps group membership in a personal address book to mip_groupcontact. There is one row per
 * contact placed in a group, so a contact in two groups has two rows.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 个人通讯录分组与其中联系人（MipPersonalUser）的关联，userid 为通讯录所属用户。
 */
@Entity
@Table(name="mip_groupcontact")
public class MipGroupContact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String groupid;
	/**
	 * groupid and contactid are unmapped string references, so deleting a group or contact does
	 * not remove these link rows through Hibernate.
	 */
	private String contactid;
	/**
	 * The owning user is repeated on each link, so one user's links can be selected or deleted
	 * without joining the group table.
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

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
