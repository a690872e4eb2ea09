/*
 * Hibernate entity for mip_user_pushrule that keeps one user's push rule both as XML text in the
 * rule column and as a cached PushRule object. getPushRule deserializes the text lazily on first
 * access, and setPushRule serializes an object back into rule. The two plugin-map methods build or
 * load the object first; the adding method then writes it back so the column matches. All
 * instances share one XStream, configured once in the static block.
 */
package com.calvolia.mip.dataaccess.vo;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.Serializable;
import java.util.Map;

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

@Entity
@Table(name = "mip_user_pushrule")
public class MipUserPushRule implements Serializable{
	
	private static final long serialVersionUID = 8954110224117341512L;
	
	public static final String IP_PUSH= "ip-push"; //设备标识推送方式
	public static final String SMS_PUSH = "sms-push"; //短信推送方式
	public static final String MAIL_PUSH = "mail-push"; //邮件接收方式
	public static final String EMN_PUSH = "emn-push"; //邮件通知接收方式
	public static final String WEB_PUSH = "web-push"; //返回到Portal即时通信
	public static final String MMS_PUSH = "mms-push"; //彩信推送方式
	public static final String WAP_PUSH = "wap-push";
	public static final String NO_PUSH = "no-push";

	/**
	 * Shared by all instances. The static block below registers the annotation-defined aliases for
	 * PushRule and UserOnlineStatus before any XML conversion runs.
	 */
	private static XStream xstream = new XStream(new DomDriver());
	private String id = "";
	private String userid;
	private String enterpriseid;
	private String rule;
	
	/**
	 * Cached object form of rule, not a column. It is null until built, deserialized or set.
	 */
	private PushRule pushRule;	
	
	private boolean mandatory;//是否必须接收的信息
	
	static{
		Annotations.configureAliases(xstream, 
				new Class[] { PushRule.class,
						UserOnlineStatus.class});
	}
	
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		 return id;
	}
	
	@Transient
	public PushRule getPushRule(){
		// Deserializes only once. After that the cached object is returned, even if setRule later
		// replaces the text.
		if(pushRule==null&&StringUtils.isNotEmpty(rule)){
			pushRule = (PushRule) xstream.fromXML(rule);
		}
		return pushRule;
	}
	
	@Transient
	public void setPushRule(PushRule pushRule){
		// Serializing before caching keeps rule and pushRule in step. Only this method updates the
		// column text from the object.
		rule = xstream.toXML(pushRule);
		this.pushRule = pushRule;
	}
	
	/**
	 * 把类XML结构的string转成Map，
	 * @param pluginid:插件的处理类id或者系统ID (PushRule.PushRule_Plugin);
	 * @return 返回类中符合pluginid的插件规则Map，
	 */
	@Transient
	public Map<UserOnlineStatus,String> getPluginPushRuleMap(String pluginid){
		// Three cases. With no cache and empty text, an empty PushRule is created but not written
		// to rule. With stored text, getPushRule fills the cache. Otherwise the existing cache is
		// used.
		if(pushRule==null&&StringUtils.isEmpty(rule)){
			pushRule = new PushRule();
		}else if(pushRule==null){
			getPushRule();
		}
		return pushRule.getPluginPushRule(pluginid);
	}

	/**
	 * 在类 中添加或修改符合pluginid的插件规则
	 * @param pluginid:插件的处理类id或者系统ID (PushRule.PushRule_Plugin);
	 * @param map: 在线状态 和规则mapping
	 */
	@Transient
	public void addPluginRushRuleMap(String pluginid,Map<UserOnlineStatus,String> map){
		if(pushRule==null&&StringUtils.isEmpty(rule)){
			pushRule = new PushRule();
		}else if(pushRule==null){
			getPushRule();
		}
		pushRule.addPluginPushRule(pluginid,map);
		// Re-serializing after the change is what carries the new plugin rule into the rule
		// column. Without it, only the in-memory object would change.
		setPushRule(pushRule);
	}
	
	
	
	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}
	
	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "rule_", nullable = true)
	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}
	
	public boolean isMandatory(){
		return mandatory;
	}
	public void setMandatory(boolean mandatory){
		this.mandatory = mandatory;
	}
}
