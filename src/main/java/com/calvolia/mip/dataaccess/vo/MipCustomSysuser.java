/*
 * Maps a contact entry of a custom directory to mip_customsysuser. Each entry holds a name and
 * mobile number filed under catalogid, plus a sort position and a creation time, all exposed
 * through annotated getter/setter pairs.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 自定义目录中的联系人，orders 为目录内排序号。
 */
@Entity
@Table(name="mip_customsysuser")
public class MipCustomSysuser implements Serializable {

	/**
	 * The fixed serial version keeps serialized entries compatible across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * catalogid is a bare string column, so Hibernate neither checks that the directory exists nor
	 * removes its entries when it goes.
	 */
	private String catalogid;
	private String username;
	private String mobile;
	private int orders;
	/**
	 * Filled in by the caller; no insert hook sets it.
	 */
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

	public String getCatalogid() {
		return catalogid;
	}

	public void setCatalogid(String catalogid) {
		this.catalogid = catalogid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Maps to column orders_, so HQL sorts on orders and native SQL on orders_; the primitive
	 * defaults to 0, so new entries tie unless a position is set.
	 */
	@Column(name = "orders_")
	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	public Calendar getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Calendar createtime) {
		this.createtime = createtime;
	}
}
