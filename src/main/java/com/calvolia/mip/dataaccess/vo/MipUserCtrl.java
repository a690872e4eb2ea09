/*
 * Hibernate entity for mip_userctrl recording which product types a user has, with one row per
 * user and type, so counting rows by usertype gives the number of users for each product. The
 * USER_TYPE constants are the only usertype values this class defines.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户开通的产品类型（usertype），每种类型一条，用于按类型统计用户数。
 */
@Entity
@Table(name="mip_userctrl")
public class MipUserCtrl implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 产品类型。登录时按 "1","2","3","4","5","99" 依次检查限额，
	 * 与下面的类型一一对应。
	 */
	public static final int USER_TYPE_OA = 1; // OA协同指挥系统
	public static final int USER_TYPE_MAIL = 2; // 邮件子产品
	public static final int USER_TYPE_BASE = 3; // 基本版
	public static final int USER_TYPE_TOGETHER = 4; // 协同版
	public static final int USER_TYPE_INTEGRATION = 5; // 一体化版
	public static final int USER_TYPE_OTHER = 99; // 其他模块

	private String id;
	private String userid;
	/**
	 * Stored as an int, while the login limit check walks the types as the strings "1" to "99", so
	 * the two must stay in step. A new product type needs both a constant here and an entry in
	 * that sequence.
	 */
	private int usertype;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}
}
