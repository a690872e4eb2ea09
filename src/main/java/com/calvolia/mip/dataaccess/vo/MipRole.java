/*
 * Hibernate entity for mip_role holding a role's name, a free-text comment and the owning
 * enterprise. MipUserRole rows refer to a role by its id, and this entity holds no link back to
 * users.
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
 * 角色。每个企业有一个普通用户角色，其名称为 miplib_MipRoleManager_1 的文字。
 */
@Entity
@Table(name="mip_role")
public class MipRole implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 普通用户角色的固定 id，用于不按企业查找角色就直接给新用户授权的地方；
	 * 库中须有以此为 id 的角色记录。
	 */
	public static final String CommonUserRoleId = "00000000000000000000000000000001";

	private String id;
	private String rolename;
	private String comment;
	private String enterpriseid;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	/**
	 * The comment is a LOB loaded eagerly with the rest of the row. Its column is comment_, not
	 * comment, which matters in any native SQL that names columns.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "comment_", nullable = true)
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}
}
