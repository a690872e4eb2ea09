/*
 * Supplies XML documents and save results for a DHMI configuration screen, gating each method on
 * admin checks inherited from Services. Enterprise admins list the apps of the enterpriseid held
 * in their session, and they read or write the per-app DhmiConfig. Platform admins list root
 * branches and the apps of a chosen enterprise. Services are fetched from
 * ServerConfig.beanFacotry, and the config service is cached in a static field by init(), which
 * saveOrUpdate and getDhmiConfig call before using it. The list methods return a root with an
 * empty list, not null, when the caller lacks the role.
 */
package com.calvolia.mip.plugin.mdpdhmi.web;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.mkey.web.Services;
import com.calvolia.mip.plugin.mdpdhmi.dataaccess.vo.DhmiConfig;
import com.calvolia.mip.plugin.mdpdhmi.service.impl.DhmiConfigServiceImpl;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipClientAppServiceImpl;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DHMIConfigAction extends Services {
	
	/**
	 * Shared by all instances and set lazily by init(); it stays null until saveOrUpdate or
	 * getDhmiConfig has run once.
	 */
	private static DhmiConfigServiceImpl dhmiConfigServiceImpl = null;
	
	private void init(){
		// The null check makes every later call reuse the first bean lookup.
		if (dhmiConfigServiceImpl == null) {
			dhmiConfigServiceImpl = (DhmiConfigServiceImpl)ServerConfig.beanFacotry.getBean("dhmiConfigServiceImpl");
		}
	}
	
	/**
	 * 获取应用列表
	 * @param session
	 * @return
	 * @throws DaoException 
	 */
	public Document getAppList(HttpSession session) throws DaoException {
		Document doc = DocumentHelper.createDocument();
		Element elemRoot = doc.addElement("root");
		// The type attribute tells the caller which list the document holds;
		// getAppListByEnterpriseId emits the same apps shape.
		elemRoot.addAttribute("type", "apps");
		Element elemList = elemRoot.addElement("list");
		
		if (isEnterpriseAdmin(session)) {
			// Apps are scoped to the enterprise stored in the session, never to a request value.
			String enterpriseid = session.getAttribute("enterpriseid").toString();
			if (StringUtils.isNotEmpty(enterpriseid)) {
				MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl)ServerConfig.beanFacotry.getBean("mipClientAppServiceImpl");
				List <MipClientApp> list = new ArrayList <MipClientApp>();
				list = mipClientAppServiceImpl.getMipClientAppListByEnterpriseid(enterpriseid);
				// A null or empty result leaves the list element without children.
				if (list != null && list.size() >0 ) {
					for (MipClientApp app: list) {
						Element elemApp = elemList.addElement("app");
						elemApp.addAttribute("appname", app.getAppname());
						elemApp.addAttribute("appid", app.getAppid());				
					}				
				}			
			}		
		}
		return (doc);
	}
	
	/**
	 * 获取企业列表
	 * @param session
	 * @return
	 * @throws DaoException 
	 */
	public Document getEnterpriseList(HttpSession session) throws DaoException {
		
		int adminType = getAdminType(session);
		Document doc = DocumentHelper.createDocument();
		Element elemRoot = doc.addElement("root");
		elemRoot.addAttribute("type", "branches");
		Element elemList = elemRoot.addElement("list");
		
		// Only platform admins get branches; each branch element carries the branch id and name.
		if (isPlatformAdmin(adminType)) {
			MipBranchServiceImpl mipBranchServiceImpl = (MipBranchServiceImpl)ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
			List <MipBranch> list = mipBranchServiceImpl.findRootBranchs();
			if (list != null && list.size() >0) {
				for (MipBranch branch: list) {
					Element elemBranch = elemList.addElement("branch");
					elemBranch.addAttribute("id", branch.getId());
					elemBranch.addAttribute("name", branch.getBranchname());
				}				
			}
		}
		// The built XML is also echoed to standard output before being returned.
		System.out.println(doc.asXML());
		return (doc);
	}
	
	/**
	 * 
	 * @param enterpriseid
	 * @param session
	 * @return
	 * @throws DaoException 
	 */
	public Document getAppListByEnterpriseId(String enterpriseid, HttpSession session) throws DaoException {
		
		int adminType = getAdminType(session);
		Document doc = DocumentHelper.createDocument();
		Element elemRoot = doc.addElement("root");
		elemRoot.addAttribute("type", "apps");
		Element elemList = elemRoot.addElement("list");
		
		// Unlike getAppList, the enterprise comes from the argument, so a platform admin can list
		// the apps of any enterprise id it passes.
		if (isPlatformAdmin(adminType)) {
			if (StringUtils.isNotEmpty(enterpriseid)) {
				if (StringUtils.isNotEmpty(enterpriseid)) {
					MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl)ServerConfig.beanFacotry.getBean("mipClientAppServiceImpl");
					List <MipClientApp> list = new ArrayList <MipClientApp>();
					list = mipClientAppServiceImpl.getMipClientAppListByEnterpriseid(enterpriseid);
					if (list != null && list.size() >0 ) {
						for (MipClientApp app: list) {
							Element elemApp = elemList.addElement("app");
							elemApp.addAttribute("appname", app.getAppname());
							elemApp.addAttribute("appid", app.getAppid());				
						}				
					}	
				}
			}	

		}
		System.out.println(doc.asXML());
		return (doc);
	}	
	
	/**
	 * 
	 * @param appid
	 * @param mdpServerUrl
	 * @param appServerURL
	 * @param workflowServerURL
	 * @param isAutoMSC3
	 * @param session
	 * @return
	 */
	public String saveOrUpdate(String appid, String mdpServerUrl, String appServerURL, String workflowServerURL,boolean isAutoMSC3,HttpSession session) throws IllegalArgumentException {
		// Returns null for non-admins. Returns "0" for admins who are not enterprise admins, who
		// do not own appid, or whose save fails. Returns "1" after a successful create or update.
		if (!isAdmin(session)) {
				return null;
		}
		
		init();
		if(isEnterpriseAdmin(session)){
			String enterpriseid = session.getAttribute("enterpriseid").toString();
			// appid must appear among the session enterprise's apps; if the app lookup throws,
			// owned stays false and the call returns "0".
			boolean owned = false;
			try {
				MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl)ServerConfig.beanFacotry.getBean("mipClientAppServiceImpl");
				List <MipClientApp> apps = mipClientAppServiceImpl.getMipClientAppListByEnterpriseid(enterpriseid);
				if (apps != null) {
					for (MipClientApp app: apps) {
						if (app.getAppid() != null && app.getAppid().equals(appid)) {
							owned = true;
							break;
						}
					}
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
			if (!owned) {
				return "0";
			}
			DhmiConfig config = null;			
			try {
				// A lookup failure is only printed and leaves config null, which routes to the
				// create branch below.
				config = dhmiConfigServiceImpl.getConfigByAppid(appid);
			} catch (DaoException e) {
				e.printStackTrace();
			}
			// Null URLs are stored as empty strings, so these three fields are never saved as
			// null.
			if (mdpServerUrl == null ) {
				mdpServerUrl = "";
			}
			if (appServerURL == null ) {
				appServerURL = "";
			}
			if (workflowServerURL == null) {
				workflowServerURL = "";
			}
			
			try {
				// An existing record is overwritten in place, including its enterpriseid; the flag
				// is stored as 1 for true and 0 for false.
				if (config != null ) {
					config.setEnterpriseid(enterpriseid);
					config.setMdpurl(mdpServerUrl);
					config.setPturl(appServerURL);
					config.setWorkflowurl(workflowServerURL);
					if(isAutoMSC3){
						config.setIsautomsc3(1);
					}else{
						config.setIsautomsc3(0);
					}
					dhmiConfigServiceImpl.update(config);
				} else {
					// Only new records get appid set; the update path keeps the stored one.
					config = new DhmiConfig();
					config.setEnterpriseid(enterpriseid);						
					config.setAppid(appid);
					config.setMdpurl(mdpServerUrl);
					config.setPturl(appServerURL);
					config.setWorkflowurl(workflowServerURL);
					if(isAutoMSC3){
						config.setIsautomsc3(1);
					}else{
						config.setIsautomsc3(0);
					}
					dhmiConfigServiceImpl.create(config);
				}
			} catch (DaoException e) {
				e.printStackTrace();
				return "0";
			}
			return "1";
		}
		return "0";	
	}
	
	/**
	 * 
	 * @param appid
	 * @param session
	 * @param request
	 * @return
	 */
	public Document getDhmiConfig(String appid, HttpSession session,HttpServletRequest request) {
		
		// Non-admins get null; admins who are not enterprise admins get a bare root with no
		// dhmiconfig child.
		if (!isAdmin(session)) {
			return null;
		}
		
		init();		
		Document doc = DocumentHelper.createDocument();
		Element elemRoot = doc.addElement("root");
		
		if(isEnterpriseAdmin(session)){
			
			DhmiConfig config = null;	
			try {
				config = dhmiConfigServiceImpl.getConfigByAppid(appid);
			} catch (DaoException e) {
				e.printStackTrace();
			}
			Element elemConfig = elemRoot.addElement("dhmiconfig");
			// When no record exists or the lookup threw, fixed localhost defaults are returned
			// with enableMsc2to3 false, and nothing is saved.
			if (config !=null) {
				elemConfig.addAttribute("appid", appid);
				elemConfig.addAttribute("mdpServerURL", config.getMdpurl());
				elemConfig.addAttribute("appServerURL", config.getPturl());
				elemConfig.addAttribute("workflowServerURL", config.getWorkflowurl());
				// Only a stored 1 reads back as true, matching the 1/0 written by saveOrUpdate.
				elemConfig.addAttribute("enableMsc2to3", config.getIsautomsc3() == 1?"true":"false");
			} else {
				elemConfig.addAttribute("appid", appid);
				elemConfig.addAttribute("mdpServerURL", "http://localhost:8080/");
				elemConfig.addAttribute("appServerURL", "http://localhost:81/dhmi");
				elemConfig.addAttribute("workflowServerURL", "http://localhost:81/dhmi");
				elemConfig.addAttribute("enableMsc2to3", "false");
			}
		}		
		return (doc);
	}
}
