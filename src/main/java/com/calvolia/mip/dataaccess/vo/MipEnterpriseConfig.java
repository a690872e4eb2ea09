/*
 * Stores one enterprise's configuration in mip_enterpriseconfig: branch id, SSO switch, type and
 * URL, disk-size defaults, link and SSL modes, and two XML text columns. wgconfig and chkconfig
 * are persisted as raw XML. getWgconfigExt/setWgconfigExt and getCheckConfig/setCheckConfig
 * convert them to and from WgConfigExt and CheckConfig with XStream. The typed getters are
 * @Transient, so only the XML strings reach the table, and the typed objects are rebuilt on each
 * read rather than held in fields.
 */
package com.calvolia.mip.dataaccess.vo;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.axis.utils.StringUtils;
import org.hibernate.annotations.GenericGenerator;

/**
 * 企业配置表
 */
@Entity
@Table(name="mip_enterpriseconfig")
public class MipEnterpriseConfig implements Serializable{
	
	/**
	 * String codes named as SSO types. Nothing in this class checks ssotype against them, so any
	 * string can be stored.
	 */
	public static final String SSOTYPE_DHMI = "dhmi";	
	public static final String SSOTYPE_SI = "si";
	public static final String SSOTYPE_SIHUAWEI = "sihw";
	public static final String SSOTYPE_SIMSFT = "simsft";
	public static final String SSOTYPE_LDAP = "ldap";
	
	
	public static final String SSOTYPE_BS="bs";
	public static final String SSOTYPE_EMA="ema";
	
	
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String branchid;
	private String wgconfig;
	
	private String password; //网格精灵默认密码
	private boolean enablesso;		
	private String ssotype;
	private String ssourl;
	/**
	 * Default sizes kept by a new instance unless set: 50 for the branch and 20 per person.
	 */
	private int branchdisksize=50;
	private int persondisksize=20;
	private String chkconfig;
	
	/**
	 * linkmode and sslmode start as empty strings, not null.
	 */
	private String linkmode="";//链接方式
	
	private String sslmode="";//安全模式

	
	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	
	public String getBranchid() {
		return branchid;
	}
	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}
	
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "wgconfig", nullable = true)	
	public String getWgconfig() {
		return wgconfig;
	}
	public void setWgconfig(String wgconfig) {
		this.wgconfig = wgconfig;
	}
	
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public boolean isEnablesso() {
		return enablesso;
	}
	public void setEnablesso(boolean enablesso) {
		this.enablesso = enablesso;
	}
	public String getSsotype() {
		return ssotype;
	}
	public void setSsotype(String ssotype) {
		this.ssotype = ssotype;
	}
	public String getSsourl() {
		return ssourl;
	}
	public void setSsourl(String ssourl) {
		this.ssourl = ssourl;
	}
	
	/**
	 * Each call builds a new XStream with the WgConfigExt aliases and parses wgconfig afresh; null
	 * or empty text yields a default WgConfigExt. Edits to the returned object are not kept unless
	 * it is passed back to setWgconfigExt.
	 */
	@Transient
	public WgConfigExt getWgconfigExt() {
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream,  new Class[] { WgConfigExt.class });  
		if (StringUtils.isEmpty(wgconfig)) return new WgConfigExt();
		return (WgConfigExt)xstream.fromXML(wgconfig);
	}
	/**
	 * Overwrites wgconfig with the XML of the given object, using the same aliases so
	 * getWgconfigExt can read it back.
	 */
	public void setWgconfigExt(WgConfigExt wgconfigExt) {
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, new Class[] { WgConfigExt.class });
		this.wgconfig=xstream.toXML(wgconfigExt);
	}
	public int getBranchdisksize() {
		return branchdisksize;
	}
	public void setBranchdisksize(int branchdisksize) {
		this.branchdisksize = branchdisksize;
	}
	public int getPersondisksize() {
		return persondisksize;
	}
	public void setPersondisksize(int persondisksize) {
		this.persondisksize = persondisksize;
	}
	
	/**
	 * Same round trip as getWgconfigExt but for chkconfig; here the null and empty-string cases
	 * are tested directly before parsing, and both return a default CheckConfig.
	 */
	@Transient
	public CheckConfig getCheckConfig(){
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, new Class[]{CheckConfig.class});
		if(chkconfig!=null&&!chkconfig.equals("")){
			return (CheckConfig)xstream.fromXML(chkconfig);
	
		}else{
			return new CheckConfig();
		}
	}
	/**
	 * Replaces chkconfig entirely with the XML of checkConfig, written with the CheckConfig
	 * aliases that getCheckConfig expects.
	 */
	public void setCheckConfig(CheckConfig checkConfig){
		XStream xstream = new XStream(new DomDriver());
		Annotations.configureAliases(xstream, new Class[]{CheckConfig.class});
		this.chkconfig=xstream.toXML(checkConfig);
	}
			
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "chkconfig", nullable = true)
	public String getChkconfig() {
		return chkconfig;
	}
	public void setChkconfig(String chkconfig) {
		this.chkconfig = chkconfig;
	}
	public String getLinkmode() {
		return linkmode;
	}
	public void setLinkmode(String linkmode) {
		this.linkmode = linkmode;
	}
	public String getSslmode() {
		return sslmode;
	}
	public void setSslmode(String sslmode) {
		this.sslmode = sslmode;
	}
	
}
