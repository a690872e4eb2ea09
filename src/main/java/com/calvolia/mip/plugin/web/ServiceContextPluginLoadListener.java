/*
 * At web application start-up, looks in each subdirectory of the web root for a plugin.xml and
 * reads it into a MipCategory with XStream. What the file declares is recorded in static
 * ServerConfig collections and flags: categories, the APS map, init classes, entity classes,
 * servlet mappings and socket dispatchers. Role permissions are then read from userrole.xml.
 * AnnotationSessionFactoryBeanExt and SimpleUrlHandlerMappingExt read these collections later, so
 * they see only plugins loaded before Spring configures them.
 */
package com.calvolia.mip.plugin.web;

import com.calvolia.framework.plugin.config.MipApsConfig;
import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.framework.plugin.config.MipOnlineType;
import com.calvolia.framework.plugin.config.MipPermission;
import com.calvolia.framework.plugin.config.MipPluginVo;
import com.calvolia.framework.plugin.config.MipPushType;
import com.calvolia.framework.plugin.config.MipSocketPrefix;
import com.calvolia.framework.plugin.config.MipUI;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ServiceContextPluginLoadListener implements ServletContextListener {

	public Logger log = Logger.getLogger(this.getClass());
	
	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}
	

	@Override
	public void contextInitialized(ServletContextEvent event) {
		String webapproots = event.getServletContext().getRealPath("/");
		String webinfdir = webapproots+"/WEB-INF"+File.separatorChar;
		File oweninfdir = new File(webinfdir);
		if(oweninfdir!=null && oweninfdir.exists()){
			FilenameFilter filter = new BaseXmlFileter();
			File[] fs = oweninfdir.listFiles(filter);
			for(int i=0; i<fs.length; i++){
				XStream xstream = new XStream(new DomDriver()); 
				Annotations.configureAliases(xstream, MipCategory.class);
				Annotations.configureAliases(xstream, MipPermission.class);
				Annotations.configureAliases(xstream, MipUI.class);
				Annotations.configureAliases(xstream, MipSocketPrefix.class);
				Annotations.configureAliases(xstream, MipPluginVo.class);
			}
		}
		File directory = new File(webapproots);
		if(directory !=null && directory.exists()){
			File[] fs = directory.listFiles();
			for(int i=0; i<fs.length; i++){
				File currentPlugin = fs[i];
				// Plain files in the web root are skipped, and so are directories without a
				// plugin.xml.
				if(currentPlugin==null || !currentPlugin.isDirectory()) continue;
				// Each plugin gets a new XStream whose aliases come from the annotations of these
				// classes, so the element names in plugin.xml map to MipCategory and its nested
				// types.
				XStream xstream = new XStream(new DomDriver());			
				Annotations.configureAliases(xstream, MipCategory.class);
				Annotations.configureAliases(xstream, MipPermission.class);
				Annotations.configureAliases(xstream, MipUI.class);
				Annotations.configureAliases(xstream, MipSocketPrefix.class);
				Annotations.configureAliases(xstream, MipPluginVo.class);
				Annotations.configureAliases(xstream, MipApsConfig.class, MipOnlineType.class, MipPushType.class);
				File pluginXml = new File(currentPlugin.getPath()+File.separatorChar+"plugin.xml");
				if(!pluginXml.exists()) continue;
				try {
					// Only FileNotFoundException is caught around this block. Any other exception
					// raised while reading or casting leaves contextInitialized and ends the scan
					// of the remaining directories.
					MipCategory cat = (MipCategory) xstream.fromXML(new FileInputStream(pluginXml));
					ServerConfig.MipPluginCategoryList.add(cat);
					// Categories that carry an APS config are also indexed by their id.
					if(cat.getApsConfig()!=null){
						ServerConfig.MipPlugiApsConfigMap.put(cat.getId(),cat);
					}
					// Known plugin ids switch on global feature flags; any other id is only
					// recorded in the lists.
					if(cat.getId().equals("mipema")){
						ServerConfig.hasEmaPlugin=true;
					}else if(cat.getId().equals("mipminioa")){
						ServerConfig.hasMinioaPlugin=true;
					}else if(cat.getId().equals("mip-tc-core")){
						ServerConfig.hasTcCorePlugin=true;
					}else if(cat.getId().equals("mipmail")){
						ServerConfig.hasMailPlugin=true;
					}else if(cat.getId().equals("mipmdp")){
						ServerConfig.hasMdpPlugin=true;
					}else if(cat.getId().equals("mipmobiledisk")){
						ServerConfig.hasMobileDiskPlugin=true;
					}else if(cat.getId().equals("mippermission")){
						ServerConfig.hasPermission=true;
					}
					// The init class name is recorded only when it is non-empty and differs from
					// the category's iplugin value.
					if(!StringUtils.isEmpty(cat.getInitClassName())
						&& !cat.getInitClassName().equals(cat.getIplugin())){
						ServerConfig.initClass.add(cat.getInitClassName());
					}
					
					MipPluginVo[] vos = cat.getVos();
					// Each VO value is a class name. Classes that fail to load are printed and
					// skipped; the rest feed the Hibernate class list built by
					// AnnotationSessionFactoryBeanExt.
					for(int j=0;j<vos.length;j++){
						try {
							ServerConfig.MipPluginVoList.add(Class.forName(vos[j].getValue()));
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					// Mapping strings are stored as given; SimpleUrlHandlerMappingExt later splits
					// each one on = and drops those that do not fit.
					String[] servlets = cat.getServletsmapping();
					if(servlets!=null){
						for(int j=0;j<servlets.length;j++){
							ServerConfig.MipPluginServletMapping.add(servlets[j]);
						}
					}
					if(cat.getSocketprefix()!=null){				
						// The generic cast is erased, so nothing here checks that the dispatcher
						// is a CommandNode. Any Throwable from loading only logs the category name
						// and leaves the prefix unregistered.
						try {
							@SuppressWarnings("unchecked")
							Class<CommandNode> cmdNode = (Class<CommandNode>) Class.forName(cat.getSocketprefix().getDispatcher());
							ServerConfig.MipPluginSocketDispatch.put(cat.getSocketprefix().getPrefix(), cmdNode);
						} catch (ClassNotFoundException e) {
							log.info(cat.getCategoryname());
							e.printStackTrace();
						} catch (Throwable e ){
							log.info(cat.getCategoryname());
							e.printStackTrace();
						}
					}
					log.info("Mip System Plugin "+cat.getCategoryname()+" loaded.");
				} catch (FileNotFoundException e) {
				}
			}
		}
		// When userrole.xml is absent from the classpath, no role categories are added.
		InputStream in = ServiceContextPluginLoadListener.class.getClassLoader().getResourceAsStream("userrole.xml");
		if(in!=null){
			Document permissiondoc = DocumentHelper.createDocument();
			permissiondoc = XmlHelper.openXmlDocument(in);
			// //permissions matches permissions elements at any depth. Each one becomes a role
			// MipCategory, whose MipPermission array holds its direct permission children in
			// document order.
			List<Element> permissionslist = permissiondoc.selectNodes("//permissions");
			for(int i=0;i<permissionslist.size();i++){
				Element permissions = permissionslist.get(i);
				 MipCategory cat = new MipCategory();
				 cat.setCategoryname(permissions.attributeValue("permissionsname"));
				 cat.setId(permissions.attributeValue("id"));
				 List<Element> permissionlist = permissions.elements("permission");
				 MipPermission[] mpns = new MipPermission[permissionlist.size()];
				 for(int j=0;j<permissionlist.size();j++){
					 Element mpnElem=  permissionlist.get(j);
					 MipPermission mpn = new MipPermission();
					 mpn.setId(mpnElem.attributeValue("id"));
					 mpn.setPermissionname(mpnElem.attributeValue("permissionname"));
					 // privacybit must be an integer string, for example 4 gives 4. A missing or
					 // non-numeric attribute throws NumberFormatException out of start-up.
					 mpn.setPrivacybit(Integer.parseInt(mpnElem.attributeValue("privacybit")));					
					 mpns[j] =mpn;
				 }
				 cat.setMipPermission(mpns);
				 ServerConfig.MipPlugiRoleCategoryList.add(cat);
			}
		}
		
	}
	
	
	class BaseXmlFileter implements FilenameFilter{

		@Override
		public boolean accept(File dir, String name) {
			// Accepts names such as base-config.xml and rejects mybase.xml or base.txt.
			if(name.endsWith(".xml") && name.startsWith("base")){
				return true;
			}
			return false;
		}
		
	}

}
