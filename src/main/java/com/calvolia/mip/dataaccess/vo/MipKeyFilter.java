/*
 * Maps an enterprise's keyword-filter list to mip_key_filter as a single text value per row, keyed
 * by enterpriseid.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 企业的关键字过滤设置，keyword 为以逗号分隔的关键字。
 */
@Entity
@Table(name="mip_key_filter")
public class MipKeyFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String enterpriseid;
	/**
	 * The keywords are held as one joined string, so adding or removing a single keyword means
	 * rewriting and saving the whole value.
	 */
	private String keyword;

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

	/**
	 * A nullable large text column fetched eagerly, so the list length is not bound by an ordinary
	 * varchar limit.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "keyword", nullable = true)
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
