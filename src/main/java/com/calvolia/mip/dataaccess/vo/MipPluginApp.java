/*
 * Hibernate entity for table mip_pluginapp that pairs one enterprise application code with one
 * plugin name, scoped by enterpriseid. The mapping annotations sit on getters, so Hibernate uses
 * property access and every getter/setter pair becomes a column.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 企业应用（appcode）与插件的对应。
 */
@Entity
@Table(name="mip_pluginapp")
public class MipPluginApp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String appcode;
	private String pluginname;
	private String enterpriseid;

	/**
	 * Hibernate's uuid strategy assigns a 32-character hex id when the row is first saved, so code
	 * building a new row leaves id unset.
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

	public String getAppcode() {
		return appcode;
	}

	public void setAppcode(String appcode) {
		this.appcode = appcode;
	}

	public String getPluginname() {
		return pluginname;
	}

	public void setPluginname(String pluginname) {
		this.pluginname = pluginname;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}
}
