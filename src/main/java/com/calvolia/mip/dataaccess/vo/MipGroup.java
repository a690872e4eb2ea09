/*
 * Maps user groups to mip_group. Each row carries its name, parent, owning enterprise, attached
 * branch, sibling position and optional description, and the tree is formed only by matching
 * parentid strings.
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
 * 用户组，以 parentid 相连成树（parentid 为空的是根），orderid 为同级排序号。
 * branchid 指向以该组为根的分支机构。
 */
@Entity
@Table(name="mip_group")
public class MipGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String groupname;
	/**
	 * Stored as plain text, so Hibernate does not load the parent or check that it exists or
	 * belongs to the same enterpriseid.
	 */
	private String parentid;
	private String enterpriseid;
	/**
	 * Only a string link to the branch, so deleting either the group or the branch leaves the
	 * other row untouched.
	 */
	private String branchid;
	/**
	 * Sibling position; a primitive, so groups saved without one all sort as 0.
	 */
	private int orderid;
	private String description;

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

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getBranchid() {
		return branchid;
	}

	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	/**
	 * The description is a nullable large text column fetched with the row rather than on first
	 * access.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "description", nullable = true)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
