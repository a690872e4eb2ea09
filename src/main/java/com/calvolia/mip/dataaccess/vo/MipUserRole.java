/*
 * Hibernate entity for mip_user_role, the link between a user and a role. The same user and role
 * can appear once for each branch in which the role applies.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户与角色的关联，branchid 为该角色在其中生效的分支机构。
 */
@Entity
@Table(name="mip_user_role")
public class MipUserRole implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userid;
	private String roleid;
	/**
	 * The branch is stored on the link and not on MipRole, so a single role definition can be
	 * granted in several branches.
	 */
	private String branchid;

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

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getBranchid() {
		return branchid;
	}

	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}
}
