/*
 * Maps a device model registered by an enterprise to mip_mobiletype. Each row records the model
 * name, screen dimensions and User-Agent text, all exposed through annotated getter/setter pairs.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 企业登记的手机机型：型号名称、屏幕宽高和 User-Agent。
 */
@Entity
@Table(name="mip_mobiletype")
public class MipMobileType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String mobiletype;
	private String enterpriseid;
	/**
	 * The User-Agent text is kept exactly as given; this class does no matching or normalisation
	 * on it.
	 */
	private String ua;
	/**
	 * width and height are primitive ints, so an unknown screen size reads as 0, and a NULL column
	 * cannot be loaded into them.
	 */
	private int width;
	private int height;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobiletype() {
		return mobiletype;
	}

	public void setMobiletype(String mobiletype) {
		this.mobiletype = mobiletype;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
