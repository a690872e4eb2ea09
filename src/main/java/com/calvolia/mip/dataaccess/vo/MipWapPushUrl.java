/*
 * Hibernate entity for mip_wappushurl. The generated uuid id is what a push message carries, and
 * looking up that id gives back the stored target address.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;
import java.util.Date;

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
 * WAP Push 消息指向的地址，推送时保存，用户点开时按 id 跳转。
 */
@Entity
@Table(name="mip_wappushurl")
public class MipWapPushUrl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String url;
	/**
	 * A java.util.Date for the row's time. Nothing in this class sets it, so it is null unless the
	 * code that saves the row fills it in.
	 */
	private Date vdatetime;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * An eagerly fetched LOB, so the address is not limited to the length of an ordinary string
	 * column.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "url", nullable = true)
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getVdatetime() {
		return vdatetime;
	}

	public void setVdatetime(Date vdatetime) {
		this.vdatetime = vdatetime;
	}
}
