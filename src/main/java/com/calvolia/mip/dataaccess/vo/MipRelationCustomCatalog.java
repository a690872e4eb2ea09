/*
 * Hibernate entity for mip_relationcustomcatalog in which each row makes one custom catalog
 * visible to one user or one branch, with otype telling how to read oid. Property access applies
 * because the id mapping is on its getter.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 自定义目录的可见关系：oid 为用户 id（otype 1）或分支机构 id（otype 0）。
 */
@Entity
@Table(name="mip_relationcustomcatalog")
public class MipRelationCustomCatalog implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String oid;
	/**
	 * This is an int that defaults to 0, so a relation whose type is never set reads as a branch
	 * relation, not a user one.
	 */
	private int otype;
	private String customcatalogid;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public int getOtype() {
		return otype;
	}

	public void setOtype(int otype) {
		this.otype = otype;
	}

	public String getCustomcatalogid() {
		return customcatalogid;
	}

	public void setCustomcatalogid(String customcatalogid) {
		this.customcatalogid = customcatalogid;
	}
}
