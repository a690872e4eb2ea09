/*
 * Maps an enterprise's LDAP server address to mip_ldap, one url string tied to an enterpriseid.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 企业的 LDAP 服务器地址。
 */
@Entity
@Table(name="mip_ldap")
public class MipLdap implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Stored as the raw text given to setUrl; this class does no parsing or validation of the
	 * address.
	 */
	private String url;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}
}
