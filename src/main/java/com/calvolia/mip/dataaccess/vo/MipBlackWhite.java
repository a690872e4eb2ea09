package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 黑白名单
 */
@Entity
@Table(name = "mip_white_black")
public class MipBlackWhite implements Serializable {
	
	/**
	 * Needed because the class is Serializable. Change it only if older serialized forms must be
	 * rejected.
	 */
	private static final long serialVersionUID = 1L;
	
	// 黑白名单ID主键ID
	private String id;
	// 用户移动号码
	private String mobile;
	// 黑白名单类型(0:黑名单,1:白名单)
	private int type;
	// 创建日期
	private Calendar createdata;
	//企业ID
	private String enterpriseid;
	//短信校验类型（0: 文本校验, 1: word必须带敏感词才能通过）
	private int checktype = 0;
	private Calendar effdata;
	// 黑白名单按业务代码区分
	private String status = "1";
	// 编码
	private String bizCodeSign;
	// 服务器任务Code码
	private String serverCode;
	// 是否删除 1:已删除 0:未删除
	private String isdel = "0";
	// 审批中是否删除( 1 业务审批删除 )
	private String approvedisdel;
	//0黑名单 1 白名单
	public static int TYPE_WHITE = 1;
	/**
	 * These match the type field: 0 for black list, 1 for white list.
	 */
	public static int TYPE_BLACK = 0;
	//黑白名单上报字段
	public static String REPORT = "1";
	/**
	 * String flags "1" and "0" used for the report field.
	 */
	public static String UNREPORT = "0";
	// 黑白名单 业务代码
	public static String OFFICE_VERSION = "1";// 办公版
	public static String MAIL_VERSION = "2";// 邮件版
	public static String BASIC_VERSION = "3";// 基础版
	public static String COORDINATE_COMMUVERSION = "4";// 协同通信版
	public static String INTEGRATION_VERSION = "5";// 综合版
	/**
	 * Business codes "1" to "6". status defaults to "1", the OFFICE_VERSION code.
	 */
	public static String OTHER_VERSION = "6";// 其他
	// 审批中黑白名单是否删除
	public static String ISDEL = "1";
	/**
	 * These match isdel ("1" deleted, "0" not), and "1" in approvedisdel. A new record starts at
	 * isdel "0".
	 */
	public static String NOTDEL = "0";
	
	/**
	 * 返回 审批中是否删除
	 */
	public String getApprovedisdel() {
		return approvedisdel;
	}

	/**
	 * 设置 审批中是否删除(1 业务审批删除)
	 */
	public void setApprovedisdel(String approvedisdel) {
		this.approvedisdel = approvedisdel;
	}

	/**
	 * 是否删除 1:已删除 0:-未删除
	 */
	public String getIsdel() {
		return isdel;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	/**
	 * 返回 黑白名单按业务代码区分
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * 设置 黑白名单按业务代码区分
	 */
	public void setStatus(String status) {
		this.status = status;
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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * @return type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	public Calendar getCreatedata() {
		return createdata;
	}

	public void setCreatedata(Calendar createdata) {
		this.createdata = createdata;
	}

	/**
	 * @return the enterpriseid
	 */
	public String getEnterpriseid() {
		return enterpriseid;
	}

	/**
	 * @param enterpriseid the enterpriseid to set
	 */
	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	/**
	 * @return the checktype
	 */
	public int getChecktype() {
		return checktype;
	}

	/**
	 * @param checkType the checktype to set
	 */
	public void setChecktype(int checkType) {
		// Defaults to 0, the text check. 1 requires a sensitive word to pass.
		this.checktype = checkType;
	}
	/**
	 * @return the effdata
	 */
	public Calendar getEffdata() {
		return effdata;
	}
	/**
	 * @param effData the effdata to set
	 */
	public void setEffdata(Calendar effData) {
		this.effdata = effData;
	}

	/**
	 * 返回 编码
	 */
	public String getBizCodeSign() {
		return bizCodeSign;
	}

	public void setBizCodeSign(String bizCodeSign) {
		this.bizCodeSign = bizCodeSign;
	}

	/**
	 * 返回 服务器任务Code码
	 */
	public String getServerCode() {
		return serverCode;
	}

	public void setServerCode(String serverCode) {
		this.serverCode = serverCode;
	}
	
	 
}
