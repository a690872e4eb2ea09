/*
 * Web service stub whose global-config lookup always returns no document.
 */
package com.calvolia.mip.plugin.mdp.web;

import com.calvolia.mip.mkey.web.Services;

import org.dom4j.Document;

public class GlobalConfigAction  extends Services{
	
	public Document getGlobalConfig(){
		return null;
		 
	}
	

	
}
