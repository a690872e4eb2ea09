/*
 * Stores and resolves per-plugin push settings, each a map from a user online status to a push
 * type string. Rules are kept per enterprise and per user. Saving an enterprise rule for the first
 * time seeds every plugin in ServerConfig.MipPlugiApsConfigMap with
 * Constants.UserDefaultAspConfig. getUserPushType picks which rule applies, and
 * getRuleMapFromMipUserPushRule turns it into a map for one plugin, filling gaps with defaults
 * that the plugin's channels allow.
 */
package com.calvolia.mip.service.push;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.plugin.config.MipApsConfig;
import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.datamanager.MipUserPushRuleManager;
import com.calvolia.mip.dataaccess.vo.MipUserPushRule;
import com.calvolia.mip.dataaccess.vo.UserOnlineStatus;
import com.calvolia.mip.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class MipUserPushRuleServiceImpl {
	MipUserPushRuleManager mipUserPushRuleManager;
	public MipUserPushRuleManager getMipUserPushRuleManager() {
		return mipUserPushRuleManager;
	}
	public void setMipUserPushRuleManager(
			MipUserPushRuleManager mipUserPushRuleManager) {
		this.mipUserPushRuleManager = mipUserPushRuleManager;
	}
	public void savePushRuleByPluginidAndEnterpriseid(String pluginid,String enterpriseid,Map<UserOnlineStatus,String> map) throws DaoException{
		MipUserPushRule rule= this.mipUserPushRuleManager.getPushRuleByEnterpriseid(enterpriseid);
		// On a new rule the plugin defaults are written first, so the supplied map for pluginid
		// then replaces the default entry for that plugin.
		if(rule==null){
			rule=new MipUserPushRule();
			rule.setEnterpriseid(enterpriseid);
			for(MipCategory cat:ServerConfig.MipPlugiApsConfigMap.values()){
				rule.addPluginRushRuleMap(cat.getId(), Constants.UserDefaultAspConfig);
			}
			rule.addPluginRushRuleMap(pluginid, map);
		}else{
			rule.addPluginRushRuleMap(pluginid, map);
		}
		
		this.mipUserPushRuleManager.merge(rule);

	}
	public String getUserPushType(String userid,String pluginid,String enterpriseid,UserOnlineStatus userOnlineStatus) throws DaoException{
		MipUserPushRule rule=null;
		MipUserPushRule erule=this.mipUserPushRuleManager.getPushRuleByEnterpriseid(enterpriseid);
		// A mandatory enterprise rule overrides the user's own rule; otherwise the user rule wins,
		// and the enterprise rule is used only when the user has none.
		if(erule!=null&&erule.isMandatory()){//系统配置是强制的
			
			rule=erule;
		}else{
			rule= this.mipUserPushRuleManager.getPushRuleByUserid(userid);//先取用户自己的规则设置，用户管理员自己没有设置就取企业的
		}
		if(rule==null){
			rule=this.mipUserPushRuleManager.getPushRuleByEnterpriseid(enterpriseid);
		}
		
		Map<UserOnlineStatus,String> map=	getRuleMapFromMipUserPushRule(rule,pluginid);
		// "no-push" is returned when the plugin is not configured (null map) or no entry exists
		// for this status, which includes statuses skipped by the channel filter.
		if(map!=null&&map.get(userOnlineStatus)!=null){
			return map.get(userOnlineStatus);
			}else{
				return "no-push";//如果既没有例外也没有默认配置
			}	
	}
	
	public boolean getForce(String enterpriseid)throws DaoException{
		 MipUserPushRule rule=this.mipUserPushRuleManager.getPushRuleByEnterpriseid(enterpriseid);
		if(rule==null){
			return false;
		}
		return rule.isMandatory();
	}
	public void saveForce(String enterpriseid,boolean force)throws DaoException{
		 MipUserPushRule rule=this.mipUserPushRuleManager.getPushRuleByEnterpriseid(enterpriseid);
			if(rule==null){
				rule=new MipUserPushRule();
				rule.setEnterpriseid(enterpriseid);
				for(MipCategory cat:ServerConfig.MipPlugiApsConfigMap.values()){
					rule.addPluginRushRuleMap(cat.getId(), Constants.UserDefaultAspConfig);
				}
				
			}
		// The mandatory flag is the only change made to an existing rule; a new rule first gets
		// the same per-plugin defaults as in savePushRuleByPluginidAndEnterpriseid.
		rule.setMandatory(force);
		this.mipUserPushRuleManager.merge(rule);
	}
	public Map<UserOnlineStatus,String> getPushRuleByPluginidAndEnterpriseid(String pluginid,String enterpriseid) throws DaoException{
		MipUserPushRule rule= this.mipUserPushRuleManager.getPushRuleByEnterpriseid(enterpriseid);
		return getRuleMapFromMipUserPushRule(rule,pluginid);
	}
	private Map<UserOnlineStatus,String> getRuleMapFromMipUserPushRule(MipUserPushRule rule,String pluginid){
		Map<UserOnlineStatus,String> umap=null;
		if(rule!=null){
		 umap=rule.getPushRule().getPluginPushRule(pluginid);
		}
		
		 if(umap==null){
			 umap=new HashMap<UserOnlineStatus,String>();
		 }
		 
		 //get the ApsConfig and change the umap

		 MipCategory cat=ServerConfig.MipPlugiApsConfigMap.get(pluginid);
		 // A plugin missing from the config map, or one without an ApsConfig, yields null even
		 // when a stored rule has entries for it.
		 if(cat!=null&&cat.getApsConfig()!=null){
		 MipApsConfig aps=cat.getApsConfig();
		
		 for(UserOnlineStatus us:Constants.UserDefaultAspConfig.keySet()){
			
			// A default is withheld for any status that uses a channel (client, web or wap) the
			// plugin marks 0. For example, with web set to 0, every status whose web field is true
			// gets no default. Stored entries are never overwritten.
			if( (aps.getOnlinetype().getClient()==0&&us.client)||(aps.getOnlinetype().getWeb()==0&&us.web)||(aps.getOnlinetype().getWap()==0&&us.wap)
					
					){
				
				}else{
					if (umap.get(us)==null){
						 umap.put(us,Constants.UserDefaultAspConfig.get(us));
						 }
						} 
		 }
		 return umap;}else{
			 return null;
		 }
		 
	}
	
}
