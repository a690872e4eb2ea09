/*
 * Hibernate entity for the mip_device_ua table, pairing a generated uuid key with a short and a
 * full user-agent string. MipDeviceManager matches incoming user agents against gw_ua_long only,
 * then reaches MipDevice through device_ua_id.
 */
package com.calvolia.mip.plugin.wap.dataaccess.vo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * @description<br/>
 * User-Agent信息表
 */
@Entity
@Table(name="mip_device_ua")
public class MipDeviceUa
{
    //主键 uuid
	private String device_ua_id = "";
	//用户代理（简短型）
    private String gw_ua_short = "";
    //用户代理（详细型）
    private String gw_ua_long = "";

    /**
     * Annotations on the getter give property access, so the getter names define the mapped
     * columns; the uuid generator creates the key for new rows.
     */
    @Id
	@GeneratedValue(generator = "system-uuid")  
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
	/**
     * @return device_ua_id
     */
	public String getDevice_ua_id() {
		return device_ua_id;
	}
	/**
     * @param device_ua_id
     */
	public void setDevice_ua_id(String device_ua_id) {
		this.device_ua_id = device_ua_id;
	}
	/**
     * @return gw_ua_short
     */
	public String getGw_ua_short() {
		return gw_ua_short;
	}
	/**
     * @param gw_ua_short
     */
	public void setGw_ua_short(String gw_ua_short) {
		this.gw_ua_short = gw_ua_short;
	}
	/**
     * @return gw_ua_long
     */
	public String getGw_ua_long() {
		return gw_ua_long;
	}
	/**
     * @param gw_ua_long
     */
	public void setGw_ua_long(String gw_ua_long) {
		this.gw_ua_long = gw_ua_long;
	}
}
