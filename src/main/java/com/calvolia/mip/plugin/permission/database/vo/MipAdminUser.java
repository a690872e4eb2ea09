/*
 * JPA entity stored in table mip_adminuser. Because the mapping annotations sit on getId,
 * Hibernate uses property access and reads and writes every column through these getters and
 * setters.
 */
package com.calvolia.mip.plugin.permission.database.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 权限管理员：manager 为登录名，username 为显示名，password 为 MD5 后的 Base64。
 */
@Entity
@Table(name="mip_adminuser")
public class MipAdminUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String manager;
	private String username;
	private String password;

	/**
	 * Hibernate's "uuid" strategy fills id with a 32-character hex string when the entity is first
	 * saved.
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
