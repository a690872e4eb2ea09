/*
 * Persists key/value rows in mip_map_data; each row has a generated id, a mapKey, a value and a
 * maxValue, all strings that start empty. The public constants are key names and fixed values for
 * settings such as QOS, network mapping, VPDN, load balancing, MMSC flow control, server state,
 * LBS, sending abilities, gateway URLs, EMA business types and login types. Nothing in this class
 * ties a row's mapKey to those constants or checks its value.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * key与值的映射表
 * 如短信设置
 */
@Entity
@Table(name = "mip_map_data")
public class MipMapData implements Serializable {
	
	/**
	 * 是否启用服务QOS配置
	 */
	public static final String MASCONFIG_QOS_IP = "QOSIP";
	public static final String MASCONFIG_ENABLE_LINK_QOS = "LINKQOS";
	/**
	 *用户配置的网络映射地址
	 */
	public static final String CONFIG_MAP_ADDR = "MAP_ADDR";
	/**
	 *是否启用网络映射地址  0:否 1:是
	 */
	public static final String CONFIG_ENABLE_MAP = "ENABLE_MAP";
	
	/**
	 * 网络控制VPDN参数
	 */
	public static final String NET_CONFIG_VPDN_ENABLE = "vpdn_enable";
	
	/**
	 * MAS服务
	 */
	public static final String SERVERCODE="servercode";
	
	/**
	 * 网络控制VPDN参数 值
	 */
	public static final String NET_CONFIG_VPDN_ADDR = "vpdn_addr";
	/**
	 * 是否启用负载均衡
	 */
	public static final String NET_CONFIG_LS_ENABLE = "ls_enable";
	/**
	 * 负载均衡启用数量
	 */
	public static final String NET_CONFIG_LS_COUNT = "ls_count";
	/**
	 * MMSC是否启用流控
	 */
	public static final String STREAM_CONTROL_ENABLE = "streamctrl_enable";
	/**
	 * MMSC流控值
	 */
	public static final String MMSSTREAM_VALUE = "mmsstream_value";
	
	/**服务器初始化标志*/
	public static final String SERVER_STATE="server_state";
	
	/**未初始化*/
	public static final int SERVER_STATE_UNINIT = 0;
	
	/**已初始化*/
	public static final int SERVER_STATE_INIT = 1;
	
	/**
	 * 是否启用服务定位配置
	 */
	public static final String MASCONFIG_CONFIG_LBS = "LBSCONFIG";
	
	/**
	 * LBSXML节点完整
	 */
	public static final  String MASCONFIG_LBS_XML_RIGHT="RIGHT";
	
	/**
	 * LBSXML节点错误
	 */
	public static final  String MASCONFIG_LBS_XML_ERROR="ERROR";
	
	/**
	 * 短信发送能力
	 */
	public static final String SMS_ABILITY = "smsability";
	
	/**
	 * 彩信发送能力
	 */
	public static final String MMS_ABILITY = "mmsability";
	/**
	 * WAP
	 */
	public static final String WAP_ABILITY = "wapability";
	/**
	 * 客户端
	 */
	public static final String CLIENT_ABILITY = "clientability";
	/**
	 * Push E-mail
	 */
	public static final String PUSHEMAIL_ABILITY = "pushemailability";
	
	/**
	 * ISAG网关URL
	 */
	public static final String ISAG_URL = "ISAG";
	
	/**
	 * ISMG网关URL
	 */
	public static final String ISMG_URL = "ISMG";
	
	/**
	 * Each EMA business type constant's value is identical to its own name.
	 */
	public static final String EMA_BUSINESS_TYPE_OA = "EMA_BUSINESS_TYPE_OA";
	public static final String EMA_BUSINESS_TYPE_MAIL = "EMA_BUSINESS_TYPE_MAIL";
	public static final String EMA_BUSINESS_TYPE_BASE = "EMA_BUSINESS_TYPE_BASE";
	public static final String EMA_BUSINESS_TYPE_COOPERATE = "EMA_BUSINESS_TYPE_COOPERATE";
	public static final String EMA_BUSINESS_TYPE_INTEGRATE = "EMA_BUSINESS_TYPE_INTEGRATE";
	public static final String EMA_BUSINESS_TYPE_OTHER = "EMA_BUSINESS_TYPE_OTHER";
	
	/**
	 * BS单位管理员帐号添加类型
	 */
	public static final String BS_ADDUSER_TYPE = "bs_adduser_type";
	
	/**
	 * 内网短信供应商短信模板加签名
	 */
	public static final String SMS_SIGNED_NAME="SIGNEDNAME";
	
	/**
	 * 推送消息存储时效
	 */
	public static final String PUSHEXPIRATIONTIME = "PUSHEXPIRATIONTIME";
	
	/**
	 * EMA使用的NeedThreeBindKeyType
	 */
	public static final String NEED_THREEBIND_KEY="ema_need_threebind_key";


	/**
	 * 系统部署方式： true 为外网    false 为内网
	 */
	public static final String SERVER_LINKMODE="server_linkmode";
	
	/**
	 * 是否允许客户端操作
	 */
	public static final String ALLOW_CLIENT_OPERATING = "ALLOW_CLIENT_OPERATING";
	
	/**
	 * 周期配置：默认周期
	 */
	public static final String DEFPERIOD = "defPeriod";
	
	
	/**
	 * Only the key strings for a period user name and password are defined here; this class stores
	 * no credentials itself.
	 */
	public static final String PERIODUSERNAME_KEY = "periodUsername";
	public static final String PERIODPASSWORD_KEY = "periodPassword";
	
	/**
	 * Login-type strings; this class does not use them itself.
	 */
	public static final String LOGINTYPE_WAP = "iswap";
	public static final String LOGINTYPE_CLIENT = "isclient";
	
	/**
	 *服务器IP，用于预约下载资源使用
	 */
	public static final String SERVER_IP = "SERVER_IP";
	
	private static final long serialVersionUID = -1891009240089788757L;
	
	//主键id
	private String id="";
	//key值
	private String mapKey="";
	//值
	private String value="";
	//msm限制值
	private String maxValue="";
	
	/**
	 * The "uuid" generator supplies the key on save; before that the field holds an empty string.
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
	/**
	 * mapKey holds the setting name. Under property access its column is named after the property,
	 * mapKey, by default.
	 */
	public String getMapKey() {
		return mapKey;
	}
	public void setMapKey(String key) {
		mapKey = key;
	}
	/**
	 * value is kept as text, so a number stored here, such as a count, must be parsed by the
	 * caller.
	 */
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * Backticks make Hibernate quote the column name in generated SQL, so maxValue is passed as an
	 * identifier and not read as a keyword in databases that reserve that word.
	 */
	@Column(name = "`maxValue`")
	public String getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(String max) {
		maxValue = max;
	}
	
	
	
}
