/*
 * Maps one custom field to an LDAP attribute in mip_ldap_reflect. It holds the field's name, type
 * and precision, a function name, nullability, the LDAP attribute name, a default value and an
 * ldap_id. Every string starts empty and nullable starts true; the class only holds and exposes
 * these values.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name="mip_ldap_reflect")
public class MipLdapReflect  implements Serializable {
	
	private String id="";   //主键id
	private String ldap_id="";      //标记id
	private String field_name="";   //自定义字段名称
	private String field_type="";   //自定义字段类型
	private String method="";       //自定义函数
	private String field_precision="";//自定义精度
	private boolean nullable = true;//是否为null
	private String ldap_field_name="";//ldap中的字段名称
	private String ldap_field_value="";//默认值
	
	/**
	 * The "uuid" generator fills id on save. Getter names containing underscores yield property
	 * names such as ldap_field_name, which by default become the column names as written.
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
	public String getLdap_id() {
		return ldap_id;
	}
	public void setLdap_id(String ldap_id) {
		this.ldap_id = ldap_id;
	}
	public String getField_name() {
		return field_name;
	}
	public void setField_name(String field_name) {
		this.field_name = field_name;
	}
	public String getField_type() {
		return field_type;
	}
	public void setField_type(String field_type) {
		this.field_type = field_type;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getField_precision() {
		return field_precision;
	}
	public void setField_precision(String field_precision) {
		this.field_precision = field_precision;
	}
	public boolean isNullable() {
		return nullable;
	}
	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}
	public String getLdap_field_name() {
		return ldap_field_name;
	}
	/**
	 * Assigns the field without this, which works because the parameter name differs from the
	 * field name; the same holds in setLdap_field_value.
	 */
	public void setLdap_field_name(String ldapField_name) {
		ldap_field_name = ldapField_name;
	}
	public String getLdap_field_value() {
		return ldap_field_value;
	}
	public void setLdap_field_value(String ldapField_value) {
		ldap_field_value = ldapField_value;
	}
	
}
