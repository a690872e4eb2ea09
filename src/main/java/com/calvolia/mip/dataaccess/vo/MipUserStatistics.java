/*
 * Hibernate entity for mip_user_statistics. Each row is a statistics record tagged with an
 * enterprise, an app id and a statistics time. Apart from the id and those tags, all fields but
 * one are counts or ratios held as strings, so callers must parse them. monthuserlogincount is an
 * Integer. The class only stores values and computes nothing.
 */
package com.calvolia.mip.dataaccess.vo;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "mip_user_statistics")
public class MipUserStatistics {

	/** 统计对象的主键ID */
	private String id;

	/** 用户统计的企业 */
	private String enterpriseid;

	/** CODEME当月注册用户数 */
	private String monthregisterusers;

	/** CODEME当月活跃用户数 */
	private String monthlivelyusers;

	/** CODEME当月注册用户中使用用户占比率 */
	private String monthprobability;

	/** CODEME每天用户数占比率 */
	private String dayprobabilityusers;

	/** CODEME当月用户登入操作次数 */
	private String monthuserslogintimes;

	/** CODEME每天用户登入操作次数 */
	private String dayuserslogintimes;

	/** CODEME当月每天用户数最大的一天 */
	private String dayofmonthusersmastlogin;

	/** CODEME当月每天用户数最大的一天的用户数 */
	private String dayofmonthusersmastlogintimes;

	/** CODEME当月每天的用户数 */
	private String dayofmonthusers;

	/** 统计的平台业务类型 */
	private String appid;

	/** 统计的时间 */
	private String statisticstime;

	/** 1月有登陆过PC端的用户个数 */
	private Integer monthuserlogincount;

	/**
	 * The id has no initializer and stays null until the uuid generator assigns a 32-character
	 * string on first save.
	 */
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
	 * Stored as text rather than a number. Parsing, and handling of null or non-numeric values, is
	 * left to callers.
	 */
	public String getMonthregisterusers() {
		return monthregisterusers;
	}

	public void setMonthregisterusers(String monthregisterusers) {
		this.monthregisterusers = monthregisterusers;
	}

	public String getMonthlivelyusers() {
		return monthlivelyusers;
	}

	public void setMonthlivelyusers(String monthlivelyusers) {
		this.monthlivelyusers = monthlivelyusers;
	}

	public String getMonthprobability() {
		return monthprobability;
	}

	public void setMonthprobability(String monthprobability) {
		this.monthprobability = monthprobability;
	}

	public String getDayprobabilityusers() {
		return dayprobabilityusers;
	}

	public void setDayprobabilityusers(String dayprobabilityusers) {
		this.dayprobabilityusers = dayprobabilityusers;
	}

	public String getMonthuserslogintimes() {
		return monthuserslogintimes;
	}

	public void setMonthuserslogintimes(String monthuserslogintimes) {
		this.monthuserslogintimes = monthuserslogintimes;
	}

	/**
	 * Like the other ratio and count fields, this is an opaque string. This class sets no format
	 * for it.
	 */
	public String getDayuserslogintimes() {

		return dayuserslogintimes;
	}

	public void setDayuserslogintimes(String dayuserslogintimes) {
		this.dayuserslogintimes = dayuserslogintimes;
	}

	public String getDayofmonthusersmastlogin() {
		return dayofmonthusersmastlogin;
	}

	public void setDayofmonthusersmastlogin(String dayofmonthusersmastlogin) {
		this.dayofmonthusersmastlogin = dayofmonthusersmastlogin;
	}

	public String getDayofmonthusersmastlogintimes() {
		return dayofmonthusersmastlogintimes;
	}

	public void setDayofmonthusersmastlogintimes(
			String dayofmonthusersmastlogintimes) {
		this.dayofmonthusersmastlogintimes = dayofmonthusersmastlogintimes;
	}

	/**
	 * Declared a large object with eager fetch, so a long per-day value is loaded together with
	 * the row.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "dayofmonthusers", nullable = true)
	public String getDayofmonthusers() {
		return dayofmonthusers;
	}

	public void setDayofmonthusers(String dayofmonthusers) {
		this.dayofmonthusers = dayofmonthusers;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * The time is kept as a string. No date parsing or format check happens here.
	 */
	public String getStatisticstime() {
		return statisticstime;
	}

	public void setStatisticstime(String statisticstime) {
		this.statisticstime = statisticstime;
	}
	/**
	 * An Integer rather than an int, so it can be null when no count was recorded; unboxing it
	 * without a check would throw.
	 */
	public Integer getMonthuserlogincount() {
		return monthuserlogincount;
	}
	public void setMonthuserlogincount(Integer monthuserlogincount) {
		this.monthuserlogincount = monthuserlogincount;
	}
}
