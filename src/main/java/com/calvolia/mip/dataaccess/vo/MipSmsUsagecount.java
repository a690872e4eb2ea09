/*
 * Hibernate entity for mip_smsusagecount keeping a running SMS total for each application on each
 * day. countmonth is stored as its own string column beside countdate, so queries can group by
 * month directly.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 应用每天的短信发送条数，每个 appid 与 countdate 一条。
 */
@Entity
@Table(name="mip_smsusagecount")
public class MipSmsUsagecount implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String appid;
	/**
	 * Dates are plain strings, so comparisons and the one-row-per-day rule depend on every writer
	 * using the same format.
	 */
	private String countdate;
	private String countmonth;
	/**
	 * Starts at 0 and grows as messages are counted; writers add to the existing row for an appid
	 * and countdate instead of inserting a second one.
	 */
	private int smscount;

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

	public String getCountdate() {
		return countdate;
	}

	public void setCountdate(String countdate) {
		this.countdate = countdate;
	}

	public String getCountmonth() {
		return countmonth;
	}

	public void setCountmonth(String countmonth) {
		this.countmonth = countmonth;
	}

	public int getSmscount() {
		return smscount;
	}

	public void setSmscount(int smscount) {
		this.smscount = smscount;
	}
}
