/*
 * Hibernate entity for mip_whitelistconfig holding the mode switch that tells how the numbers in
 * MipWhiteAndBlackList are applied.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 白名单的启用方式：0 只允许名单内号码，1 拒绝名单内号码；没有记录时不限制。
 */
@Entity
@Table(name="mip_whitelistconfig")
public class MipWhiteListConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * This int defaults to 0, so a config object whose value is never set means "allow only listed
	 * numbers", not "no restriction". Only the absence of a row lifts the limit.
	 */
	private int config;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getConfig() {
		return config;
	}

	public void setConfig(int config) {
		this.config = config;
	}
}
