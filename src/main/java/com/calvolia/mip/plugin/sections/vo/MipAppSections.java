/*
 * JPA entity for table mip_appsections that ties one application to one section through two plain
 * string ids.
 */
package com.calvolia.mip.plugin.sections.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 应用占用的号段。
 */
@Entity
@Table(name="mip_appsections")
public class MipAppSections implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * appid and sectionsid are bare string columns with no mapped relation, so nothing here checks
	 * that either id exists.
	 */
	private String appid;
	private String sectionsid;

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

	public String getSectionsid() {
		return sectionsid;
	}

	public void setSectionsid(String sectionsid) {
		this.sectionsid = sectionsid;
	}
}
