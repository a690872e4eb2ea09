/*
 * Hibernate entity for mip_wapconfig that stores an IWAPBaseConfig as XML in the config column.
 * getWapConfig deserializes it lazily on first access. setWapConfig serializes it and copies
 * operators and enterpriseid into their own columns, so those columns can be read without parsing
 * the XML.
 */
package com.calvolia.mip.dataaccess.vo;

import com.calvolia.mip.config.wireless.IWAPBaseConfig;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name="mip_wapconfig")
public class MipWapConfig {

	private String id;
	private String config;
	private IWAPBaseConfig wapConfig;
	private String enterpriseid;
	private int operators;
	
	/**
	 * One XStream shared by all instances. No aliases are registered for it here.
	 */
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
	public String getConfig() {
		return config;
	}
	public void setConfig(String config) {
		this.config = config;
	}
	@Transient
	public IWAPBaseConfig getWapConfig() {
		// Deserializes only once. After that the cached object is returned even if setConfig
		// replaces the text.
		if(wapConfig==null&&StringUtils.isNotEmpty(config)){
			wapConfig = (IWAPBaseConfig) xstream.fromXML(config);
		}
		return wapConfig;
	}
	@Transient
	public void setWapConfig(IWAPBaseConfig wapConfig) {
		// The argument must be non-null, since its getters are called. Copying operators and
		// enterpriseid here keeps those columns in step with the XML.
		config = xstream.toXML(wapConfig);
		operators = wapConfig.getOperators();
		this.wapConfig = wapConfig;
		enterpriseid=wapConfig.getEnterpriseid();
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
