/*
 * Hibernate entity for mip_whiteandblacklist with one row per listed mobile number.
 * MipWhiteListConfig decides whether the listed numbers are allowed or refused.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 白名单中的手机号码。
 */
@Entity
@Table(name="mip_whiteandblacklist")
public class MipWhiteAndBlackList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Stored as text, so matching only works if every writer stores numbers in the same form.
	 */
	private String mobile;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
