/*
 * Maps an enterprise administrator's login to mip_enterprise_admin, linking a username and stored
 * password to an enterpriseid.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 企业管理员账号，每个企业一个，password 为 MD5 后的 Base64。
 */
@Entity
@Table(name="mip_enterprise_admin")
public class MipEnterpriseAdmin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Nothing in the mapping makes enterpriseid unique, so the one-admin-per-enterprise rule holds
	 * only as far as the code writing these rows keeps it.
	 */
	private String enterpriseid;
	private String username;
	/**
	 * Holds the digest text exactly as given, so checking a login means applying the same digest
	 * and encoding to the entered password before comparing.
	 */
	private String password;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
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
