/*
 * Prepares the WAP directory under the install directory when the plugin is constructed, copying
 * it from the classpath resource wap-base. When no wap directory exists yet (or a plain file has
 * that name), the whole base is copied. An existing wap directory is kept, and only when WAP debug
 * logging is on is its res/def subtree deleted and copied again from the base. In cloud mode with
 * Hadoop enabled, whatever was copied is then uploaded through FileUtil.uploadFileToHadoop. The
 * other interface methods return fixed results or do nothing.
 */
package com.calvolia.mip.plugin.wap;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.util.FileUtil;
import com.calvolia.mip.plugin.wap.config.WapConfiguration;
import com.calvolia.mip.plugin.wap.config.WapLog;
import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;

public class MipWapPlugin implements IPlugin{

	/**
	 * 插件入口(初始化WAP目录)
	 */
	public MipWapPlugin(){
		// Every step depends on installdir; when it is null or empty nothing is created and only a
		// debug line is logged.
		String installdir = ServerConfig.installdir;
		if(StringUtils.isNotEmpty(installdir)){
			FileUtil.mkdirs(installdir, false);
			File fileWap = new File(installdir + File.separatorChar + Wap.FOLDER_WAP);
			// FileUtils.toFile gives a File only for file: URLs, so a wap-base packed inside a jar
			// yields null and initialisation stops at the next check.
			URL url = MipWapPlugin.class.getClassLoader().getResource("wap-base"); 
			if(url == null || StringUtils.isEmpty(url.getFile())){
				WapLog.debug("初始化Wap失败,原因:未找到WapBase!");
				return;
			}
			File fileBase = FileUtils.toFile(url);
			if(fileBase == null || !fileBase.exists()){
				WapLog.debug("初始化Wap失败,原因:WapBase不存在!");
				return;
			}
			// An existing wap directory is never overwritten as a whole, which keeps what is
			// already installed there; the debug flag is the only trigger for refreshing the
			// default resources.
			if(fileWap != null && fileWap.exists() && fileWap.isDirectory()){
				WapLog.debug("跳过Wap初始化!");
				if(WapConfiguration.getWapConfig().getLogDebug()){
					File fileDefault = new File(fileBase.getAbsolutePath() + File.separatorChar + Wap.FOLDER_RES + File.separatorChar + Wap.FOLDER_DEFAULTFOLDER);
					if(fileDefault != null && fileDefault.exists() && fileDefault.isDirectory()){
						File fileOld = new File(fileWap.getAbsolutePath() + File.separatorChar + Wap.FOLDER_RES + File.separatorChar + Wap.FOLDER_DEFAULTFOLDER);
						try {
							if(fileOld != null && fileOld.exists()){
								// The old def folder is removed first so files no longer in the
								// base do not linger; if the delete fails it is logged and the
								// copy still runs over what remains.
								FileUtils.forceDelete(fileOld);
								fileOld = new File(fileWap.getAbsolutePath() + File.separatorChar + Wap.FOLDER_RES + File.separatorChar + Wap.FOLDER_DEFAULTFOLDER);
							}
						} catch (Exception e) {
							e.printStackTrace();
							WapLog.debug("删除WapDefault失败,原因:" + e.getMessage() + "!");
						}
						try {
							com.calvolia.framework.util.FileUtils.copyDirectory(fileDefault, fileOld);
							WapLog.debug("同步WapDefault!");
							fileDefault = null;
							if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop){
								fileOld = new File(fileWap.getAbsolutePath() + File.separatorChar + Wap.FOLDER_RES + File.separatorChar + Wap.FOLDER_DEFAULTFOLDER);
								if(fileOld != null && fileOld.exists() && fileOld.isDirectory()){
									FileUtil.uploadFileToHadoop(fileOld.getAbsolutePath(), false, true);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							WapLog.debug("同步WapDefault失败,原因:" + e.getMessage() + "!");
						}
					}
				}
			}else{
				// A plain file named wap would block creating the directory, so it is removed
				// before the copy; a failed delete is only printed, and the copy then reports its
				// own error.
				if(fileWap != null && fileWap.exists() && fileWap.isFile()){
					try {
						FileUtils.forceDelete(fileWap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				fileWap = new File(installdir + File.separatorChar + Wap.FOLDER_WAP);
				try {
					com.calvolia.framework.util.FileUtils.copyDirectory(fileBase, fileWap);
					if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop){
						fileWap = new File(installdir + File.separatorChar + Wap.FOLDER_WAP);
						if(fileWap != null && fileWap.exists() && fileWap.isDirectory()){
							FileUtil.uploadFileToHadoop(fileWap.getAbsolutePath(), false, true);
						}
					}
					WapLog.debug("初始化Wap成功!");
				} catch (IOException e) {
					e.printStackTrace();
					WapLog.debug("初始化Wap失败,原因:" + e.getMessage() + "!");
				}
				fileBase = null;
				url = null;
			}
			fileWap = null;
		}else{
			WapLog.debug("初始化Wap失败,原因:安装目录未初始化!");
		}
		installdir = null;
	}

	@Override
	public boolean enable(int status) {
		// Only a positive status enables the plugin; zero and negative values return false.
		if(status>0){
		    return true;	
		}
		return false;
	}

	@Override
	public void endjob() {	}

	@Override
	public void startjob() { }
	
	public void deleteClientApp(String appid) {	}

	@Override
	public void deleteMipBranch(String branchid) { }

	@Override
	public void deleteMipSysuser(String userid) {	}
    
	@Override
	public Document userLoginByClient(String userinfo) {	return null; }


	
	@Override
	public Document userLoginByWeb(String userinfo) {
		return null;
	}
	
	@Override
	public void respAps(String msgId) {

	}

	@Override
	public void respGps(ClientInfo clientInfo) {

	}
	
}
