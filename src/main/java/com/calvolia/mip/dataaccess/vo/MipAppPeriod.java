/*
 * Maps one application's usage period to mip_appperiod, pairing an appid with the stored period
 * text.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 应用的使用期限，period 为 Base64 编码的 yyyy-MM-dd 日期。
 */
@Entity
@Table(name="mip_appperiod")
public class MipAppPeriod implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * A bare string reference to the application with no foreign-key mapping.
	 */
	private String appid;
	/**
	 * This class stores and returns the encoded text unchanged; it performs no decoding and no
	 * date check.
	 */
	private String period;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}
}
