/*
 * Maps one routing rule in mip_router: a regular expression for phone numbers, the operator code
 * it leads to, and whether the match is fuzzy or exact, scoped by an enterprise id. The accessors
 * only store values; the pattern is never compiled or applied here.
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

/**
 * MDN 正则表达、对应运营商、消息优先级、消息类型<br/>
 * 运营商以MDN为标准
 * 
 */
@Entity
@Table(name = "mip_router")
public class MipRouter implements Serializable {

	private static final long serialVersionUID = -3790875574227516787L;

	// 中国移动
	public static final int CMCC = 0;
	// 中国电信
	public static final int CTCC = 1;
	// 中国联通
	public static final int UNICOM = 2;

	// 模糊匹配
	public static final int FUZZY = 0;
	// 精确匹配
	public static final int EXACT = 1;

	// id
	private String id;

	// 运营商
	private int operator;

	// 模糊匹配/精确匹配
	private int type;

	// MDN正则表达式
	private String regular;
	
	private String enterpriseid;

	/**
	 * The id stays null until Hibernate's uuid strategy assigns it when the rule is first saved.
	 */
	@Id()
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * operator and type are primitive ints that default to 0, which is CMCC and FUZZY, so a rule
	 * saved without setting them becomes a fuzzy rule for CMCC.
	 */
	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	/**
	 * The pattern is kept as a large object so long expressions fit, and the column may be null.
	 */
	@Lob()
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "regular", nullable = true)
	public String getRegular() {
		return regular;
	}

	public void setRegular(String regular) {
		this.regular = regular;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
