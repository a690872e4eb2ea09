/*
 * A plain holder that XStream fills by reflection, so most fields have no setter; the setters that
 * exist serve categories built in code. Nested objects and arrays come from child elements, read
 * through the aliases of MipPluginVo, MipPermission, MipSocketPrefix and MipApsConfig. Any field
 * left out of the XML stays null.
 */
package com.calvolia.framework.plugin.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One plugin (category), read by XStream from the plugin's plugin.xml; the role categories of
 * userrole.xml are built into the same class by hand. Each field is a child element of
 * &lt;category&gt; under the field's own name.
 */
@XStreamAlias("category")
public class MipCategory {

	private String id;

	private String categoryname;

	private String comment;

	/** Class name of the plugin's IPlugin implementation. */
	private String iplugin;

	/** Class name queued in ServerConfig.initClass, unless it is the iplugin class itself. */
	private String initClassName;

	/** The plugin's entity classes. */
	private MipPluginVo[] vos;

	/** Handler mappings, each "urlpattern=beanId". */
	private String[] servletsmapping;

	/** Socket command prefix and the CommandNode class that serves it. */
	private MipSocketPrefix socketprefix;

	/**
	 * Read by XStream under the field name, or written in code through setMipPermission.
	 */
	private MipPermission[] permissions;

	/** Push (APS) settings; only plugins that have one are put in ServerConfig.MipPlugiApsConfigMap. */
	private MipApsConfig apsConfig;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public String getComment() {
		return comment;
	}

	public String getIplugin() {
		return iplugin;
	}

	public String getInitClassName() {
		return initClassName;
	}

	public MipPluginVo[] getVos() {
		return vos;
	}

	public String[] getServletsmapping() {
		return servletsmapping;
	}

	public MipSocketPrefix getSocketprefix() {
		return socketprefix;
	}

	public MipPermission[] getPermissions() {
		return permissions;
	}

	/**
	 * Stores the array passed in; the bean property this setter forms is named mipPermission, not
	 * permissions.
	 */
	public void setMipPermission(MipPermission[] permissions) {
		this.permissions = permissions;
	}

	public MipApsConfig getApsConfig() {
		return apsConfig;
	}
}
