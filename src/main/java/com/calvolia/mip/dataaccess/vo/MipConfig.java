/*
 * Holds the single row shape of mip_config as a JPA entity: a generated string key, project name
 * and version, a client version, feature flags, an install directory, server addresses and a set
 * of configuration texts (updater, socket, SMS, MMS, data push, admin mail, LBS, USSD, WAP, gegw)
 * kept as opaque strings. @Id sits on getId, so JPA uses property access for the whole class.
 * Every getter/setter pair here therefore becomes a column unless marked otherwise, named after
 * the property. Nothing in the class parses, validates or links the config strings; callers read
 * and write each one whole.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "mip_config")
public class MipConfig implements Serializable {

    private static final long serialVersionUID = -2916898690883351024L;

    private String id;

    private String name;
    //项目名称
    private String projectname;
    //项目版本
    private String projectversion;
    //升级配置信息
    private String updaterconfig;
    //链接配置信息
    private String socketconfig;
    //短信配置信息
    private String smsconfig;
    // 客户端版本号
    private String clientversion;

    public String getMmsConfig() {
        return mmsConfig;
    }

    public void setMmsConfig(String mmsConfig) {
        this.mmsConfig = mmsConfig;
    }

    private String mmsConfig;

    //是否启用多企业版
    private boolean enablemultienterprise;
    //是否启用自行注册
    private boolean enablecreateuser;
    //启用真名制
    private boolean usetruename;
    //程序目录
    private String installdir;
    //数据推送信息
    private String dpconfig;
    //管理邮件信息
    private String adminmailconfig;
    //服务器IP,多个用;区分
    private String serverip;
    //定位配置信息
    private String lbsconfig;
    private String ussdconfig;
    private String wapconfig;
    
    private String gegwConfig;

    public String getClientversion() {
        return clientversion;
    }

    public void setClientversion(String clientversion) {
        this.clientversion = clientversion;
    }

    @Lob
    @Basic(fetch = FetchType.EAGER)
    @Column(name = "smsconfig", nullable = true)
    public String getSmsconfig() {
        return smsconfig;
    }

    public void setSmsconfig(String smsconfig) {
        this.smsconfig = smsconfig;
    }

    /**
     * Hibernate's "uuid" strategy fills id with a 32-character hex string when the entity is saved
     * without one.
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public String getProjectversion() {
        return projectversion;
    }

    public void setProjectversion(String projectversion) {
        this.projectversion = projectversion;
    }


    public String getUpdaterconfig() {
        return updaterconfig;
    }

    public void setUpdaterconfig(String updaterconfig) {
        this.updaterconfig = updaterconfig;
    }

    @Lob
    @Basic(fetch = FetchType.EAGER)
    @Column(name = "socketconfig", nullable = true)
    public String getSocketconfig() {
        return socketconfig;
    }

    public void setSocketconfig(String socketconfig) {
        this.socketconfig = socketconfig;
    }

    /**
     * enablemultienterprise, enablecreateuser and usetruename are primitive booleans, so they read
     * false on a new instance until set.
     */
    public boolean isEnablemultienterprise() {
        return enablemultienterprise;
    }

    public void setEnablemultienterprise(boolean enablemultienterprise) {
        this.enablemultienterprise = enablemultienterprise;
    }

    public String getInstalldir() {
        return installdir;
    }

    public void setInstalldir(String installdir) {
        this.installdir = installdir;
    }

    @Lob
    @Basic(fetch = FetchType.EAGER)
    @Column(name = "dpconfig", nullable = true)
    public String getDpconfig() {
        return dpconfig;
    }

    public void setDpconfig(String dpconfig) {
        this.dpconfig = dpconfig;
    }

    @Lob
    @Basic(fetch = FetchType.EAGER)
    @Column(name = "adminmailconfig", nullable = true)
    public String getAdminmailconfig() {
        return adminmailconfig;
    }

    public void setAdminmailconfig(String adminmailconfig) {
        this.adminmailconfig = adminmailconfig;
    }

    public boolean isEnablecreateuser() {
        return enablecreateuser;
    }

    public void setEnablecreateuser(boolean enablecreateuser) {
        this.enablecreateuser = enablecreateuser;
    }

    public boolean isUsetruename() {
        return usetruename;
    }

    public void setUsetruename(boolean usetruename) {
        this.usetruename = usetruename;
    }

    /**
     * Returns the stored text as is; splitting a value that holds several addresses is left to
     * callers.
     */
    public String getServerip() {
        return serverip;
    }

    public void setServerip(String serverip) {
        this.serverip = serverip;
    }

    @Lob
    @Basic(fetch = FetchType.EAGER)
    @Column(name = "lbsconfig", nullable = true)
    public String getLbsconfig() {
        return lbsconfig;
    }

    public void setLbsconfig(String lbsconfig) {
        this.lbsconfig = lbsconfig;
    }
    @Lob
    @Basic(fetch = FetchType.EAGER)
    @Column(name = "ussdconfig", nullable = true)
	public String getUssdconfig() {
		return ussdconfig;
	}

	public void setUssdconfig(String ussdconfig) {
		this.ussdconfig = ussdconfig;
	}

	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "wapconfig", nullable = true)
	public String getWapconfig() {
		return wapconfig;
	}

	public void setWapconfig(String wapconfig) {
		this.wapconfig = wapconfig;
	}
	/**
	 * The column name is given explicitly and keeps the property's mixed case, gegwConfig.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "gegwConfig", nullable = true)
	public String getGegwConfig() {
		return gegwConfig;
	}

	public void setGegwConfig(String gegwConfig) {
		this.gegwConfig = gegwConfig;
	}

    /**
     * Starts as an empty string, so a new instance returns "" rather than null until setPartnerid
     * is called. It has no annotation and maps as a plain column.
     */
    private String partnerid = "";// 合作伙伴标识

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }
}
