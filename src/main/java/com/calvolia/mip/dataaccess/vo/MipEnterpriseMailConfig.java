/*
 * Describes one mail server setup in mip_enterprisemailconfig: POP3 and SMTP hosts and ports, mail
 * domain, style, server type, configuration name, creation time, branch and enterprise ids, and an
 * enable flag. It has no logic beyond accessors. String fields start as empty strings, while the
 * two ports and createtime start as null.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "mip_enterprisemailconfig")
public class MipEnterpriseMailConfig implements Serializable {

	private static final long serialVersionUID = 972345801327131086L;
	//id
	private String id="";
	//POP3服务器地址	
	private String pop3server="";	
	//POP3端口
	private Integer pop3port;	
	//SMTP地址
	private String smtpserver="";	
	//SMTP端口
	private Integer smtpport;	
	//mail邮件样式
	private String emailstyle="";	
	//机构ID
	private String branchid="";	
	//是否启用默认邮件,
	private boolean enable = false;
	//用户邮箱域
	private String maildomain="";
	//邮箱配置名称
	private String mailconfigname="";
	//邮箱创建时间
	private Date createtime;	
	//邮箱服务器类型
	private String mailserver="";
	//企业id
	private String enterpriseid="";
	
	
	public String getMaildomain() {
		return maildomain;
	}
	public void setMaildomain(String maindomain) {
		this.maildomain = maindomain;
	}
	/**
	 * enable starts false, so a new configuration stays off until it is set explicitly.
	 */
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	/**
	 * Hibernate's "uuid" generator supplies a 32-character hex key on save; before that the field
	 * holds an empty string.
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
	public String getBranchid() {
		return branchid;
	}
	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}
	public String getEmailstyle() {
		return emailstyle;
	}
	public void setEmailstyle(String emailstyle) {
		this.emailstyle = emailstyle;
	}
	/**
	 * Integer rather than int, so an unset port reads as null instead of 0; callers that unbox it
	 * must check for null first.
	 */
	public Integer getPop3port() {
		return pop3port;
	}
	public void setPop3port(Integer pop3port) {
		this.pop3port = pop3port;
	}
	public String getPop3server() {
		return pop3server;
	}
	public void setPop3server(String pop3server) {
		this.pop3server = pop3server;
	}
	public Integer getSmtpport() {
		return smtpport;
	}
	public void setSmtpport(Integer smtpport) {
		this.smtpport = smtpport;
	}
	public String getSmtpserver() {
		return smtpserver;
	}
	public void setSmtpserver(String smtpserver) {
		this.smtpserver = smtpserver;
	}
	public String getMailconfigname() {
		return mailconfigname;
	}
	public void setMailconfigname(String mailconfigname) {
		this.mailconfigname = mailconfigname;
	}
	/**
	 * createtime is not filled automatically; it stays null until setCreatetime is called.
	 */
	public Date getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	public String getMailserver() {
		return mailserver;
	}
	public void setMailserver(String mailserver) {
		this.mailserver = mailserver;
	}
	public String getEnterpriseid() {
		return enterpriseid;
	}
	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}
}
