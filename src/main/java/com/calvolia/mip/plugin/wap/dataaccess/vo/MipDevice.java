/*
 * Hibernate entity for the mip_device table that keeps one device's attributes as strings, each
 * with a plain getter and setter. A row is tied to a MipDeviceUa row through device_ua_id, which
 * MipDeviceManager joins on to read screensize. Every field starts as an empty string rather than
 * null, so a new instance returns "" from each getter until its setter is called.
 */
package com.calvolia.mip.plugin.wap.dataaccess.vo;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * @description<br/>
 * 移动终端信息表
 */
@Entity
@Table(name="mip_device")
public class MipDevice 
{
	//主键 uuid
    private String device_id = "";
    //终端屏幕分辨率
    private String screensize = "";
    //系统版本
    private String os_detail = "";
    //型号
    private String type_name = "";
    //名称
    private String official_name = "";
    //重量
    private String weight = "";
    //外部存储
    private String extmemory = "";
    //内存
    private String innermomery = "";
    /**
     * The network, carner, blueteeth and player values are free text like the other fields; no
     * code shown here reads or checks them.
     */
    private String network = "";
    private String carner = "";
    private String blueteeth = "";
    private String player = "";
    //html版本
    private String htmlversion = "";
    //wap版本
    private String wapversion = "";
    //mip_device_ua表主键
    private String device_ua_id = "";
	
    @Id
	@GeneratedValue(generator = "system-uuid")  
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
	/**
     * @return device_id
     */
	public String getDevice_id() {
		return device_id;
	}
	/**
     * @param device_id
     */
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	/**
     * @return screensize
     */
	public String getScreensize() {
		// MipDeviceManager.getScreensize returns this value directly, so a device saved without a
		// screen size yields an empty string to its callers.
		return screensize;
	}
	/**
     * @param screenSize
     */
	public void setScreensize(String screenSize) {
		this.screensize = screenSize;
	}
	/**
     * @return os_detail
     */
	public String getOs_detail() {
		return os_detail;
	}
	/**
     * @param os_detail
     */
	public void setOs_detail(String os_detail) {
		this.os_detail = os_detail;
	}
	/**
     * @return type_name
     */
	public String getType_name() {
		return type_name;
	}
	/**
     * @param type_name
     */
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	/**
     * @return official_name
     */
	public String getOfficial_name() {
		return official_name;
	}
	/**
     * @param official_name
     */
	public void setOfficial_name(String official_name) {
		this.official_name = official_name;
	}
	/**
     * @return weight
     */
	public String getWeight() {
		return weight;
	}
	/**
     * @param weight
     */
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
     * @return extmemory
     */
	public String getExtmemory() {
		return extmemory;
	}
	/**
     * @param extmemory
     */
	public void setExtmemory(String extmemory) {
		this.extmemory = extmemory;
	}
	/**
     * @return innermomery
     */
	public String getInnermomery() {
		return innermomery;
	}
	/**
     * @param innermomery
     */
	public void setInnermomery(String innermomery) {
		this.innermomery = innermomery;
	}
	/**
     * @return network
     */
	public String getNetwork() {
		return network;
	}
	/**
     * @param network
     */
	public void setNetwork(String network) {
		this.network = network;
	}
	/**
     * @return carner
     */
	public String getCarner() {
		return carner;
	}
	/**
     * @param carner
     */
	public void setCarner(String carner) {
		this.carner = carner;
	}
	/**
     * @return blueteeth
     */
	public String getBlueteeth() {
		return blueteeth;
	}
	/**
     * @param blueteeth
     */
	public void setBlueteeth(String blueteeth) {
		this.blueteeth = blueteeth;
	}
	/**
     * @return player
     */
	public String getPlayer() {
		return player;
	}
	/**
     * @param player
     */
	public void setPlayer(String player) {
		this.player = player;
	}
	/**
     * @return htmlversion
     */
	public String getHtmlversion() {
		return htmlversion;
	}
	/**
     * @param htmlversion
     */
	public void setHtmlversion(String htmlversion) {
		this.htmlversion = htmlversion;
	}
	/**
     * @return wapversion
     */
	public String getWapversion() {
		return wapversion;
	}
	/**
     * @param wapversion
     */
	public void setWapversion(String wapversion) {
		this.wapversion = wapversion;
	}
	/**
     * @return device_ua_id
     */
	public String getDevice_ua_id() {
		// Holds the primary key of a MipDeviceUa row. The manager's query joins on exact equality
		// of these two values, so a device whose value has no matching user-agent row is never
		// found by user agent.
		return device_ua_id;
	}
	/**
     * @param device_ua_id
     */
	public void setDevice_ua_id(String device_ua_id) {
		this.device_ua_id = device_ua_id;
	}
}
