/*
 * Maps an enterprise's cap on application count to mip_appconfig as a single row keyed by
 * enterpriseid, with every column exposed through annotated accessors.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 企业可建应用数的上限。
 */
@Entity
@Table(name="mip_appconfig")
public class MipAppConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String enterpriseid;
	/**
	 * Integer rather than int, so a row may hold no limit at all; callers must check for null
	 * before unboxing or comparing.
	 */
	private Integer appidcount;

	/**
	 * Hibernate generates the uuid-strategy hex id on save.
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

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public Integer getAppidcount() {
		return appidcount;
	}

	public void setAppidcount(Integer appidcount) {
		this.appidcount = appidcount;
	}
}
