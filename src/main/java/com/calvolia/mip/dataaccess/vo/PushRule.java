/*
 * Maps each plugin id to a table from a UserOnlineStatus to a push type string. Lookups return
 * null when either level has no entry.
 */
package com.calvolia.mip.dataaccess.vo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.HashMap;
import java.util.Map;

@XStreamAlias("pushRule")
public class PushRule {
	
	private Map<String,Map<UserOnlineStatus,String>> map;
	/**
	 * Returns null if no rules exist for the plugin, or if that plugin has no entry for this exact
	 * status combination.
	 */
	public String getPushType(String pluginid, UserOnlineStatus userOnlineStatus){
		if (this.map == null || this.map.get(pluginid) == null) {
			return null;
		}else{
			return this.map.get(pluginid).get(userOnlineStatus);
		}
	}
	public Map<UserOnlineStatus,String> getPluginPushRule(String pluginid){
		if (this.map == null || this.map.get(pluginid) == null) {
			return null;
		}else{
			return this.map.get(pluginid);
		}
	}
	
	/**
	 * The inner map is lazily created and replaces any earlier rules for the same plugin id.
	 */
	public void addPluginPushRule(String pluginid, Map<UserOnlineStatus,String> map){
		if (this.map == null) {
			this.map = new HashMap<String,Map<UserOnlineStatus,String>>();
		}
		this.map.put(pluginid, map);
	}
}
