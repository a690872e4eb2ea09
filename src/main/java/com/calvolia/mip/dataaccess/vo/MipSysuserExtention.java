/*
 * Hibernate entity for mip_sys_user_extention holding one user's handset binding and push
 * credentials, tied back to the user by userid. Getter/setter pairs map by property name, so
 * renaming a pair also renames its column.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户终端的扩展信息：绑定的 IMEI、IMSI，推送用的设备 token 和证书密码。
 */
@Entity
@Table(name="mip_sys_user_extention")
public class MipSysuserExtention implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Holds the owning user's id. No unique constraint is declared here, so keeping one row per
	 * user is left to the code that writes these rows.
	 */
	private String userid;
	private String imei;
	private String imsi;
	private String token;
	private String certpass;
	/**
	 * certpass and certpassold are independent columns, and a setter on one never touches the
	 * other, so a caller that moves a value across must set both.
	 */
	private String certpassold;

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

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCertpass() {
		return certpass;
	}

	public void setCertpass(String certpass) {
		this.certpass = certpass;
	}

	public String getCertpassold() {
		return certpassold;
	}

	public void setCertpassold(String certpassold) {
		this.certpassold = certpassold;
	}
}
