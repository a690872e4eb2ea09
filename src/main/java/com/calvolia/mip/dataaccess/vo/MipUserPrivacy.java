/*
 * Hibernate entity for mip_user_privacy holding one computed permission value for each user,
 * branch and function. The rows are merged from role permissions, so a change to a user's roles
 * leaves them out of date until they are recomputed.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户在某分支机构、某功能（categoryid）上的权限位，由其角色的权限合并而来。
 */
@Entity
@Table(name="mip_user_privacy")
public class MipUserPrivacy implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userid;
	private String branchid;
	private String categoryid;
	/**
	 * A set of permission bits packed in an int; a value of 0 has no bits set and so grants
	 * nothing for this branch and function.
	 */
	private int privacy;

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

	public String getBranchid() {
		return branchid;
	}

	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public int getPrivacy() {
		return privacy;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}
}
