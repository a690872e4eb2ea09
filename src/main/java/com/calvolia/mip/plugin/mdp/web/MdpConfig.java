/*
 * Builds an XML listing of adapter configuration files for an enterprise administrator.
 * getMdpConfigList checks the session, normalizes and vets the requested path, then does one of
 * two things. At the cloud root it lists the enterprise's client apps as folders. Otherwise it
 * reads the matching directory under ServerConfig.installdir, from HadoopUtils or the local disk.
 * In cloud mode the first path segment is an app id that validateApp must match against the
 * enterprise's apps first. Entries are sorted newest first and written under root/list with paths
 * relative to the install directory.
 */
package com.calvolia.mip.plugin.mdp.web;

import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.mkey.web.Services;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.service.impl.MipClientAppServiceImpl;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MdpConfig extends Services{
    
    /**
     * Set through the setter below and used only for the cloud root listing; validateApp looks up
     * its own instance from the bean factory.
     */
    protected MipClientAppServiceImpl mipClientAppServiceImpl;
    
    public void setMipClientAppServiceImpl(MipClientAppServiceImpl mipClientAppServiceImpl) {
        this.mipClientAppServiceImpl = mipClientAppServiceImpl;
    }

    /**
     * Orders files newest first: a positive difference means f1 is newer, so f1 sorts earlier.
     * Only the sign of the long difference is used, so it is never narrowed to an int.
     */
    static class CompratorByLastModified implements Comparator<File> {
        public int compare(File f1, File f2) {
            long diff = f1.lastModified() - f2.lastModified();
            if (diff > 0L)
                return -1;
            if (diff == 0L)
                return 0;
            else {
                return 1;
            }
        }
        public boolean equals(Object obj){
            return true;
        }
    }
    
    public Document getMdpConfigList(String path, HttpSession session) throws Exception{
        if(!this.isEnterpriseAdmin(session))
            throw new Exception("没有权限查看适配文件");
        
        // Backslashes become slashes before the '..' check, so "a\..\b" is split and rejected the
        // same way as "a/../b".
        path = path.replace("\\", "/");
        for(String seg : path.split("/")){
            if(seg.equals(".."))
                throw new Exception("路径不合法");
        }
        // Computed before a trailing slash is added: "/mdp/sub" gives "/mdp", while "/mdp/sub/"
        // gives "/mdp/sub".
        String parentPath = "";
        if(!(path.equals("/") || path.equals("")))
            parentPath = path.substring(0, path.lastIndexOf("/"));
        
        if(!path.endsWith("/"))
            path = path + "/";
        String enterpriseid = (String)session.getAttribute("enterpriseid");
        
        Document docReturn= DocumentHelper.createDocument();
        Element elemRoot = docReturn.addElement("root");
        Element elemList = elemRoot.addElement("list");
        elemList.addAttribute("path", path);
        // The listing root and "/mdp/" get no parentPath, so the client has nothing to navigate up
        // to from there.
        if(!(path.equals("/") || path.equals("/mdp/")))
            elemList.addAttribute("parentPath", parentPath);
        
        if(StringUtils.isEmpty(path) || path.equals("/")){
            // At the cloud root, up to 100 of the enterprise's apps are shown as directories whose
            // path is "/" plus the app id, and nothing is read from disk.
            if(DhServerNameUtils.isCloud){
                HqlPage page = mipClientAppServiceImpl.getClientAppListPage(enterpriseid, 1, 100);
                if(page!=null && page.getResult()!=null 
                        && page.getTotalSize() > 0){
                    List<MipClientApp> list = (List<MipClientApp>)page.getResult();
                    if(list != null && list.size() > 0){
                        for(MipClientApp app : list){
                            if(app == null)
                                continue;
                            Element elem = elemList.addElement("dir");
                            elem.addAttribute("name", app.getAppname());
                            elem.addAttribute("path", "/"+app.getAppid());
                        }
                    }
                }
                return docReturn;
            }else{
                // Outside cloud mode the root maps to the "mdp" folder under the install
                // directory.
                path = "/mdp";
            }
        }
        
        // check appid
        if(DhServerNameUtils.isCloud){
            // The regex captures the first segment, so "/app1/sub/" yields "app1"; a request is
            // refused unless that id belongs to the session's enterprise.
            String appid = SpiderUtil.getContentByRegex(path, "/([^/]+)/", 1);
            boolean validate = this.validateApp(appid, enterpriseid);
            if(!validate)
                throw new Exception("没有权限查看"+appid+"应用的适配文件");
        }
        
        
        String currentMdpConfigPath = "";
        if(DhServerNameUtils.isCloud)
            currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "ec" + File.separatorChar + path;
        else
            currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + path;
        
        File[] files = null;
        if(HadoopUtils.isHadoop)
            files = HadoopUtils.listFiles(currentMdpConfigPath);
        else
            files = new File(currentMdpConfigPath).listFiles();
        
        // sort 
        
        
        
        File f = null;
        // A missing, unreadable or empty directory all end here with an error element beside the
        // still-empty list.
        if(files == null || files.length <= 0){
            docReturn.getRootElement().addElement("error").setText("文件不存在..");
            System.out.println(docReturn.asXML());
            return docReturn;
        }
            
        
        Arrays.sort(files, new CompratorByLastModified());

        // Indices 0 through 100 are written, so a large directory shows only its newest entries.
        for(int i = 0; i < files.length && i <= 100; i++){
            f = files[i];
            
            // 全路径
            String filePath = f.getPath();
            filePath = filePath.replace("\\", "/");
            // Paths become relative with a leading slash: with installdir "/opt/mip", cloud
            // "/opt/mip/ec/app1/a.xml" becomes "/app1/a.xml", and local "/opt/mip/mdp/a.xml"
            // becomes "/mdp/a.xml".
            if(DhServerNameUtils.isCloud)
                filePath = filePath.substring(filePath.indexOf("/ec/")+3);
            else
                filePath = filePath.substring(ServerConfig.installdir.length());
            
            
            if(f.isFile()){
                Element elem = elemList.addElement("file");
                elem.addAttribute("name", f.getName());
                elem.addAttribute("path", filePath);
                // size
                
                if(f.length() <= 1024){
                    elem.addAttribute("size", "1KB");
                }
                else
                    elem.addAttribute("size", f.length()/1024 + "KB");
                    
                // date
                elem.addAttribute("lastModifyDate", new Date(f.lastModified()).toLocaleString());
            }else if(f.isDirectory()){
                Element elem = elemList.addElement("dir");
                elem.addAttribute("name", f.getName());
                elem.addAttribute("path", filePath);
                // date
                elem.addAttribute("lastModifyDate", new Date(f.lastModified()).toLocaleString());
            }
        }
        System.out.println(docReturn.asXML());
        return docReturn;
    }
    
    /**
     * Returns true only in cloud mode when appid equals, ignoring case, the id of one of the first
     * 100 apps listed for the enterprise; outside cloud mode it always returns false.
     */
    private boolean validateApp(String appid, String enterpriseid){
        boolean validateAppid = Boolean.FALSE;
        if(DhServerNameUtils.isCloud){

            MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl) ServerConfig.beanFacotry
                    .getBean("mipClientAppServiceImpl");
            
            HqlPage page = mipClientAppServiceImpl.getClientAppListPage(enterpriseid, 1,100);
            if(page!=null && page.getResult()!=null 
                    && page.getTotalSize() > 0){
                List<MipClientApp> list = (List<MipClientApp>)page.getResult();
                if(list != null && list.size() > 0){
                    for(MipClientApp app : list){
                        if(app.getAppid().equalsIgnoreCase(appid)){
                            validateAppid = true;
                            break;
                        }
                    }
                }
            }
        }
        return validateAppid;
    }
}
