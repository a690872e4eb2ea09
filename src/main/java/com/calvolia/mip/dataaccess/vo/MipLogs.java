/*
 * Maps a log entry to mip_logs with a type, a level and a timestamp. No message text is mapped, so
 * only those three values are persisted besides the id.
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
 * 系统日志，按类型（logtype）和级别（logrank）查询。
 */
@Entity
@Table(name="mip_logs")
public class MipLogs implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Both codes are bare ints whose meanings are not defined in this class; an unset value reads
	 * as 0.
	 */
	private int logtype;
	private int logrank;
	/**
	 * A Calendar holds both date and time of day; the caller supplies it when the entry is
	 * created.
	 */
	private Calendar vdatetime;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLogtype() {
		return logtype;
	}

	public void setLogtype(int logtype) {
		this.logtype = logtype;
	}

	public int getLogrank() {
		return logrank;
	}

	public void setLogrank(int logrank) {
		this.logrank = logrank;
	}

	public Calendar getVdatetime() {
		return vdatetime;
	}

	public void setVdatetime(Calendar vdatetime) {
		this.vdatetime = vdatetime;
	}
}
