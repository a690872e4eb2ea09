/*
 * Holds one system log entry in mip_syslog: a type code, a level code, a text time, content, a
 * Calendar creation date, an enterprise id and an uploaded flag. JPA property access applies
 * through the annotated getId, so each getter/setter pair maps a column. The class keeps values
 * exactly as given and checks no code against the LOG_TYPE or LOG_LEVER constants.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Mip系统日志记录<br/>
 * 分为操作日志、运行日志、用户日志、安全日志<br/>
 * 运行日志包括用户上线、用户下线、接入应用、告警日志等<br/>
 */
@Entity
@Table(name = "mip_syslog")
public class MipSysLog implements Serializable {

	private static final long serialVersionUID = -5183269508936491303L;

	// 操作日志
	public static final int LOG_TYPE_OPERATOR = 1;
	// 运行日志
	public static final int LOG_TYPE_RUN = 2;
	// 用户日志
	public static final int LOG_TYPE_USER = 3;
	// 安全日志
	public static final int LOG_TYPE_SECURITY = 4;

	// 信息
	public static final int LOG_LEVER_INFO = 1;
	// 调试（开发人员用）
	public static final int LOG_LEVER_DEBUG = 2;
	// 错误（开发人员用）
	public static final int LOG_LEVER_ERROR = 3;

	// 主键（uuid）
	private String id;

	// 日志类型(运行日志、操作日志等)
	private int logtype;

	// 日志级别
	private int loglever;

	// 日志时间
	private String logtime;

	// 日志内容（存储格式待定）
	private String logcontent;

	// 创建时间
	private Calendar createDate;
	
	/**
	 * A new entry starts not uploaded; only setUploaded changes the flag.
	 */
	private boolean uploaded = false;
	
	private String enterpriseid;

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.uploaded = isUploaded;
	}

	@Id()
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * logtype and loglever are primitive ints that default to 0, which is outside the constants
	 * (types 1 to 4, levels 1 to 3), so an entry saved without setting them carries 0.
	 */
	public int getLoglever() {
		return loglever;
	}

	public void setLoglever(int loglever) {
		this.loglever = loglever;
	}

	/**
	 * logtime is free text while createDate is a Calendar. They are set separately and neither is
	 * derived from the other, so logtime has whatever format the caller writes.
	 */
	public String getLogtime() {
		return logtime;
	}

	public void setLogtime(String logtime) {
		this.logtime = logtime;
	}

	public int getLogtype() {
		return logtype;
	}

	public void setLogtype(int logtype) {
		this.logtype = logtype;
	}

	public String getLogcontent() {
		return logcontent;
	}

	public void setLogcontent(String logcontent) {
		this.logcontent = logcontent;
	}

	public Calendar getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Calendar createDate) {
		this.createDate = createDate;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

}
