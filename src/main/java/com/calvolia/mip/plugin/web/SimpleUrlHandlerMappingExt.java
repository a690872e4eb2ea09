/*
 * Adds the plugin mapping strings of the form url=bean to the configured properties before Spring
 * applies them; a plugin URL replaces a configured one with the same key.
 */
package com.calvolia.mip.plugin.web;

import com.calvolia.mip.config.ServerConfig;

import java.util.Properties;

import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;

public class SimpleUrlHandlerMappingExt extends SimpleUrlHandlerMapping {
	@Override
	public void setMappings(Properties mappings) {
		for(int i=0;i<ServerConfig.MipPluginServletMapping.size();i++){
			String mappng = ServerConfig.MipPluginServletMapping.get(i);
			String[] mappngsplit = mappng.split("=");
			// Only strings with one = and text on both sides are used: /a.do=ctrl passes, while
			// a=b=c, =ctrl and /a.do= are skipped.
			if(mappngsplit==null || mappngsplit.length!=2 ||
					mappngsplit[0].length()<=0 || mappngsplit[1].length()<=0	){
				continue;	
			}
			mappings.setProperty(mappngsplit[0], mappngsplit[1]);
		}
		super.setMappings(mappings);
	}
}
