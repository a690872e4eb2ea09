/*
 * JPA entity on table mdp_extention that links a platform user (userid, enterpriseid) to an
 * account in one business system identified by sysid. It stores the account name, the stored
 * password value and a mobile number. The mapping annotations sit on the getters, so Hibernate
 * reads and writes the entity through its properties.
 */
package com.calvolia.mip.plugin.mdp.dataaccess.vo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 用户在 MDP 业务系统（sysid）中的账号 oauser 与加密后的密码 oapwd。
 */
@Entity
@Table(name="mdp_extention")
public class MdpExtention {

	private String id;
	private String userid;
	private String enterpriseid;
	private String sysid;
	private String oauser;
	private String oapwd;
	private String mobile;

	/**
	 * Hibernate generates the id with its uuid strategy when the entity is saved, so new instances
	 * leave it unset.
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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getSysid() {
		return sysid;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public String getOauser() {
		return oauser;
	}

	public void setOauser(String oauser) {
		this.oauser = oauser;
	}

	public String getOapwd() {
		return oapwd;
	}

	public void setOapwd(String oapwd) {
		this.oapwd = oapwd;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
