/*
 * Plugin that, when a system user is deleted, fetches the custom catalog service from
 * ServerConfig's bean factory and clears that user's custom contact catalog tree. It is enabled by
 * permission bit 1, as the contact plugin is. The other callbacks do nothing or return null.
 */
package com.calvolia.mip.plugin.mipcontactext;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.web.IPlugin;
import com.calvolia.mip.service.exception.BranchHasChildBranchException;
import com.calvolia.mip.service.exception.BranchHasUserException;
import com.calvolia.mip.service.impl.MipCustomCatalogServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.util.PermissionHelper;

import org.dom4j.Document;

/**
 * 联系人扩展功能插件
 * 删除用户时清除该用户的联系人客户化目录树
 */
public class MipContactEXTPlugin implements IPlugin {

	public boolean enable(int permission) {
		return PermissionHelper.getPermissionBit(permission, 1);
	}

	public void deleteMipBranch(String branchid) {
		
	}

	public void deleteMipSysuser(String uid) {
		// The bean is looked up on every call rather than held in a field.
		MipCustomCatalogServiceImpl mipCustomCatalogServiceImpl = (MipCustomCatalogServiceImpl) ServerConfig.beanFacotry.getBean("mipCustomCatalogServiceImpl");
		
		// Every listed failure is only printed, including a branch that still holds users or child
		// branches, so none of them reaches the caller.
		try {
			mipCustomCatalogServiceImpl.clearCustomCatalogByUserId(uid);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		} catch (BranchHasUserException e) {
			e.printStackTrace();
		} catch (BranchHasChildBranchException e) {
			e.printStackTrace();
		}
	}

	public Document userLoginByClient(String uid) {
		return null;
	}

	public Document userLoginByWeb(String uid) {
		return null;
	}

	public void startjob() {
		
	}

	public void endjob() {
		
	}

	public void respAps(String msgId) {
		
	}

	public void respGps(ClientInfo paramClientInfo) {
		
	}

}
