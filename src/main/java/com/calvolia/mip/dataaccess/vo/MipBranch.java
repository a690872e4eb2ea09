/*
 * Maps the enterprise and branch hierarchy to mip_branch as one flat row per node. The tree exists
 * only through the parentid string, which Hibernate does not resolve, so walking it takes separate
 * lookups by parentid. Each node also carries its enterprise's id and code, a group id, login code
 * and SSO id, an enable flag, an int flag and two timestamps. All of these are mapped through the
 * getters.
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
 * 企业及其分支机构（部门）。parentid 为空的记录是企业本身，其下的部门以 parentid 相连成树，
 * orders 为同级排序号。
 */
@Entity
@Table(name="mip_branch")
public class MipBranch implements Serializable {

	/**
	 * The serial version is fixed, so serialized nodes survive recompiles that keep fields
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String branchname;
	private String shortname;
	/**
	 * A string link only: Hibernate does not load the parent, check that it exists, or keep it
	 * within the same enterpriseid.
	 */
	private String parentid;
	private int orders;
	private boolean enable;
	private String enterprisecode;
	/**
	 * enterprisecode and enterpriseid are stored on every node, so all branches of one enterprise
	 * can be selected by a single column without walking parentid.
	 */
	private String enterpriseid;
	private String groupid;
	private String logincode;
	private String ssoid;
	private String comment;
	/**
	 * An int flag that this class does not interpret; a new instance starts at 0.
	 */
	private int isict;
	/**
	 * createtime and modifytime are set by whoever saves the row; nothing here stamps them on
	 * insert or update.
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

	public String getBranchname() {
		return branchname;
	}

	public void setBranchname(String branchname) {
		this.branchname = branchname;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	/**
	 * Mapped to column orders_, so HQL keeps using the property name orders while native SQL must
	 * say orders_; as a primitive, an unset value sorts as 0.
	 */
	@Column(name = "orders_")
	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	/**
	 * A boolean getter named getEnable rather than isEnable still defines the mapped property
	 * enable, because property access reads the get-prefixed accessor.
	 */
	public boolean getEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getEnterprisecode() {
		return enterprisecode;
	}

	public void setEnterprisecode(String enterprisecode) {
		this.enterprisecode = enterprisecode;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getLogincode() {
		return logincode;
	}

	public void setLogincode(String logincode) {
		this.logincode = logincode;
	}

	public String getSsoid() {
		return ssoid;
	}

	public void setSsoid(String ssoid) {
		this.ssoid = ssoid;
	}

	/**
	 * A large text column fetched together with the row, so comment stays readable after the
	 * Hibernate session closes; it maps to comment_ and may be NULL.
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

	public int getIsict() {
		return isict;
	}

	public void setIsict(int isict) {
		this.isict = isict;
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
