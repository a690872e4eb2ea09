/*
 * Plain mutable holder for one statistics row. The four counters start at 0, so an enterprise with
 * no records of a kind reports zero rather than null. Nothing here computes or checks the counts:
 * they hold whatever the service sets.
 */
package com.calvolia.mip.service.vo;

/**
 * One row of the SMS/MMS statistics of MipApsStatisticsServiceImpl: an enterprise and its counts of
 * sent (stateFlag 2) and other SMS and MMS records.
 */
public class MipApsStatistics {
	/** 企业ID */
	private String enterpriseid;
	/** 企业名称 */
	private String enterprisename;
	/** 短信下行数（stateFlag=2） */
	private long smsMtCount;
	/** 短信其他数（stateFlag<>2） */
	private long smsMoCount;
	/** 彩信下行数（stateFlag=2） */
	private long mmsMtCount;
	/** 彩信其他数（stateFlag<>2） */
	private long mmsMocount;

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getEnterprisename() {
		return enterprisename;
	}

	public void setEnterprisename(String enterprisename) {
		this.enterprisename = enterprisename;
	}

	public long getSmsMtCount() {
		return smsMtCount;
	}

	public void setSmsMtCount(long smsMtCount) {
		this.smsMtCount = smsMtCount;
	}

	public long getSmsMoCount() {
		return smsMoCount;
	}

	public void setSmsMoCount(long smsMoCount) {
		this.smsMoCount = smsMoCount;
	}

	public long getMmsMtCount() {
		return mmsMtCount;
	}

	public void setMmsMtCount(long mmsMtCount) {
		this.mmsMtCount = mmsMtCount;
	}

	/**
	 * The getter and setter keep the field's lower-case "count" spelling, so the bean property
	 * name is mmsMocount, unlike the other three counters.
	 */
	public long getMmsMocount() {
		return mmsMocount;
	}

	public void setMmsMocount(long mmsMocount) {
		this.mmsMocount = mmsMocount;
	}
}
