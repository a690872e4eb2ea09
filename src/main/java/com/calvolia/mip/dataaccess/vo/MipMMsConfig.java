/*
 * Keeps one MMS gateway configuration in mip_mmsconfig as XML text, plus the operators value and
 * enterprise id copied out of it into separate columns. setMmsConfig serialises an IMMSBaseConfig
 * into config and copies those two values. getMmsConfig parses config back on first use and keeps
 * the object in a field that is not persisted. One static XStream serves every instance.
 */
package com.calvolia.mip.dataaccess.vo;

import com.calvolia.mip.config.wireless.IMMSBaseConfig;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.GenericGenerator;

/**
* 系统存储MMS网关配置的表
*/
@Entity
@Table(name = "mip_mmsconfig")
public class MipMMsConfig {
    private String id;
    private String config;//XML格式
    private int operators;
    private String enterpriseid;

    private IMMSBaseConfig mmsConfig;
    private static XStream xstream = new XStream(new DomDriver());

    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Lob
    @Basic(fetch = FetchType.EAGER)
    @Column(name = "config", nullable = true)
    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    // 首次访问时从XML配置解析
    @Transient
    public IMMSBaseConfig getMmsConfig() {
        // Parses only while the cached object is null and config has text. Once filled, later
        // calls return the same object without rereading config. With no config text the result is
        // null.
        if (mmsConfig == null && StringUtils.isNotEmpty(config)) {
            mmsConfig = (IMMSBaseConfig) xstream.fromXML(config);
        }
        return mmsConfig;
    }

    @Transient
    public void setMmsConfig(IMMSBaseConfig smsConfig) {
        // smsConfig must not be null, because its getters are read right after serialising.
        // operators and enterpriseid are copied here so the columns match the XML just written.
        config = xstream.toXML(smsConfig);
        operators = smsConfig.getOperators();
        mmsConfig = smsConfig;
        enterpriseid = smsConfig.getEnterpriseid();
    }

    public int getOperators() {
        return operators;
    }

    public void setOperators(int operators) {
        this.operators = operators;
    }

    public String getEnterpriseid() {
        return enterpriseid;
    }

    public void setEnterpriseid(String enterpriseid) {
        this.enterpriseid = enterpriseid;
    }

}
