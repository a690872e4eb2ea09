/*
 * Stores one SMS channel configuration row in mip_smsconfig. The ISMSBaseConfig object is kept as
 * XML text in config, and its operators and enterprise id are copied into their own columns.
 * setSmsConfig serializes the object and copies both values; getSmsConfig rebuilds the object from
 * the XML on first use and caches it. A single static XStream using a DOM driver serves every
 * instance.
 */
package com.calvolia.mip.dataaccess.vo;

import com.calvolia.mip.config.wireless.ISMSBaseConfig;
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
 * 短信配置，用于数据库matedata的存储单元。
 * 包含ID,运营商以及发短信指定的配置文件。
 * 其中含有多个短信通道，每个短信通道作为该配置文件的一部分。
 * @param id 数据库id，供hibernate使用。	
 * @param operators 所属运营商
 * @param config 存储该运营商短信通道配置信息，使用Xstream进行xml序列化，DomDrive引擎
 * @param smsConfig 数据不需要存储，用于程序调用。
 *
 */
@Entity
@Table(name="mip_smsconfig")
public class MipSmsConfig {
    private String id;
    private String config;
    private ISMSBaseConfig smsConfig;
    private String enterpriseid;
    private int operators;
    private static XStream xstream  = new XStream(new DomDriver());
    
    @Id()
	@GeneratedValue(generator="system-uuid")
	@GenericGenerator(name="system-uuid", strategy = "uuid")
	public String getId() { 
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	@Lob()
    @Basic(fetch=FetchType.EAGER)
    @Column(name="config", nullable=true)
	public String getConfig() {
		return config;
	}
	public void setConfig(String config){
		this.config = config;
	}
    @Transient
	public ISMSBaseConfig getSmsConfig() {
		if(smsConfig== null && StringUtils.isNotEmpty(config))
			smsConfig = (ISMSBaseConfig)xstream.fromXML(config);
		return smsConfig;
	}
	@Transient
	public void setSmsConfig(ISMSBaseConfig smsConfig) {
		// The XML is written first, then operators is read from the argument, so a null argument
		// throws NullPointerException at getOperators after config has already been overwritten.
		config = xstream.toXML(smsConfig);
		operators = smsConfig.getOperators();
		this.smsConfig = smsConfig;
		this.enterpriseid = smsConfig.getEnterpriseid();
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
