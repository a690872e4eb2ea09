/*
 * JPA entity for table mip_sections with a Hibernate uuid key and property access through the
 * getters. startnum and endnum are kept as strings, and nothing here checks them against each
 * other or against sectionstype; any range or length check is left to the code that uses them.
 */
package com.calvolia.mip.plugin.sections.vo;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 号段：sectionstype 为号段类型（号码长度），startnum 至 endnum 为号段范围。
 */
@Entity
@Table(name="mip_sections")
public class MipSections implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private int sectionstype;
	private String startnum;
	private String endnum;
	private Calendar createtime;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSectionstype() {
		return sectionstype;
	}

	public void setSectionstype(int sectionstype) {
		this.sectionstype = sectionstype;
	}

	public String getStartnum() {
		return startnum;
	}

	public void setStartnum(String startnum) {
		this.startnum = startnum;
	}

	public String getEndnum() {
		return endnum;
	}

	public void setEndnum(String endnum) {
		this.endnum = endnum;
	}

	public Calendar getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Calendar createtime) {
		this.createtime = createtime;
	}
}
