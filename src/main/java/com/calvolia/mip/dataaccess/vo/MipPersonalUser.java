/*
 * Maps an external contact in a user's personal address book to mip_personaluser. The contact
 * carries fixed fields (name, phones, email, city, a free-text note), five generic extension slots
 * and two timestamps. It is owned by userid and may name a group directly through groupid. Every
 * property is persisted through its annotated getter/setter pair, so new accessors become columns
 * unless marked transient.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;
import java.util.Calendar;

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
 * 用户个人通讯录中的外部联系人，c1 至 c5 为扩展字段的值（名称见 MipPersonalUserExtend）。
 */
@Entity
@Table(name="mip_personaluser")
public class MipPersonalUser implements Serializable {

	/**
	 * The fixed serial version keeps serialized contacts compatible across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * The owner is a bare string, so deleting a user does not remove that user's contacts through
	 * Hibernate.
	 */
	private String userid;
	/**
	 * groupid keeps one group on the contact row itself, separate from the link rows in
	 * MipGroupContact; this class does not keep the two in step.
	 */
	private String groupid;
	private String truename;
	private String mobile;
	private String email;
	private String city;
	private String comment;
	private String companytel;
	private String hometel;
	/**
	 * The slots carry no names of their own; their meaning comes only from the owner's extension
	 * settings, so renumbering them would detach stored values from their labels.
	 */
	private String c1;
	private String c2;
	private String c3;
	private String c4;
	private String c5;
	/**
	 * createtime and modifytime are supplied by the caller; nothing here stamps them.
	 */
	private Calendar createtime;
	private Calendar modifytime;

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

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * The note is a nullable large text column fetched with the row and mapped to comment_, while
	 * HQL still calls it comment.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "comment_", nullable = true)
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCompanytel() {
		return companytel;
	}

	public void setCompanytel(String companytel) {
		this.companytel = companytel;
	}

	public String getHometel() {
		return hometel;
	}

	public void setHometel(String hometel) {
		this.hometel = hometel;
	}

	public String getC1() {
		return c1;
	}

	public void setC1(String c1) {
		this.c1 = c1;
	}

	public String getC2() {
		return c2;
	}

	public void setC2(String c2) {
		this.c2 = c2;
	}

	public String getC3() {
		return c3;
	}

	public void setC3(String c3) {
		this.c3 = c3;
	}

	public String getC4() {
		return c4;
	}

	public void setC4(String c4) {
		this.c4 = c4;
	}

	public String getC5() {
		return c5;
	}

	public void setC5(String c5) {
		this.c5 = c5;
	}

	public Calendar getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Calendar createtime) {
		this.createtime = createtime;
	}

	public Calendar getModifytime() {
		return modifytime;
	}

	public void setModifytime(Calendar modifytime) {
		this.modifytime = modifytime;
	}
}
