/*
 * Maps one user-in-group membership to mip_groupuser, a link table keyed by its own uuid rather
 * than by the group and user pair.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户组与组内用户的关联，orderid 为组内排序号。
 */
@Entity
@Table(name="mip_groupuser")
public class MipGroupUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String groupid;
	/**
	 * Nothing in the mapping stops the same groupid and userid pair from being stored twice.
	 */
	private String userid;
	/**
	 * Position within the group; the primitive defaults to 0, so members saved without it tie.
	 */
	private int orderid;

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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}
}
