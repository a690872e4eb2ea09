/*
 * Plain data holder for the attributes of one LDAP directory entry. Every field is an independent
 * string that stays null until it is set.
 */
package com.calvolia.mip.ldap;

/**
 * An LDAP user entry as LdapConnector.getUserinfoByDN reads it: names, DN and contact attributes.
 */
public class LdapUserinfo {
	/** 登录名（CN） */
	private String username;
	/** 条目的完整DN */
	private String userDN;
	/** 姓名（SN） */
	private String fullName;
	/** 部门 */
	private String department;
	/** 办公电话（telephonenumber） */
	private String workphone;
	/** 家庭电话 */
	private String homephone;
	/** 手机 */
	private String mobile;
	/** 邮箱 */
	private String mail;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * The full distinguished name identifies a single entry in the directory, whereas a CN such as
	 * username can repeat under different branches.
	 */
	public String getUserDN() {
		return userDN;
	}

	public void setUserDN(String userDN) {
		this.userDN = userDN;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getWorkphone() {
		return workphone;
	}

	public void setWorkphone(String workphone) {
		this.workphone = workphone;
	}

	public String getHomephone() {
		return homephone;
	}

	public void setHomephone(String homephone) {
		this.homephone = homephone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
}
