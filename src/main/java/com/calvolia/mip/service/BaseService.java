/*
 * Gathers the data-access managers and two section service objects that the platform's service
 * classes share, so a concrete subclass inherits ready references instead of looking each one up.
 * Each reference is a protected field filled through its own public setter by whatever builds the
 * service, and until that setter runs the field stays null. Most fields also have a getter, but
 * several are set-only and can be read only from subclass code. The only behaviour beyond the
 * accessors is logTracer, a hook that records nothing here.
 */
package com.calvolia.mip.service;

import com.calvolia.mip.dataaccess.datamanager.EmaLicenseLogManager;
import com.calvolia.mip.dataaccess.datamanager.MipAdminMailconfigManager;
import com.calvolia.mip.dataaccess.datamanager.MipAppPeriodManager;
import com.calvolia.mip.dataaccess.datamanager.MipBranchManager;
import com.calvolia.mip.dataaccess.datamanager.MipConfigManager;
import com.calvolia.mip.dataaccess.datamanager.MipCustomCatalogManager;
import com.calvolia.mip.dataaccess.datamanager.MipCustomSysuserManager;
import com.calvolia.mip.dataaccess.datamanager.MipEnterpriseAdminManager;
import com.calvolia.mip.dataaccess.datamanager.MipEnterpriseConfigManager;
import com.calvolia.mip.dataaccess.datamanager.MipEnterpriseMailConfigManager;
import com.calvolia.mip.dataaccess.datamanager.MipGroupContactManager;
import com.calvolia.mip.dataaccess.datamanager.MipGroupManager;
import com.calvolia.mip.dataaccess.datamanager.MipGroupUserManager;
import com.calvolia.mip.dataaccess.datamanager.MipKeyFilterManager;
import com.calvolia.mip.dataaccess.datamanager.MipLogsManager;
import com.calvolia.mip.dataaccess.datamanager.MipMapDataManager;
import com.calvolia.mip.dataaccess.datamanager.MipMmsDataManager;
import com.calvolia.mip.dataaccess.datamanager.MipMobileTypeManager;
import com.calvolia.mip.dataaccess.datamanager.MipMsgManager;
import com.calvolia.mip.dataaccess.datamanager.MipPacketManager;
import com.calvolia.mip.dataaccess.datamanager.MipPersonalGroupManager;
import com.calvolia.mip.dataaccess.datamanager.MipPersonalUserExtendManager;
import com.calvolia.mip.dataaccess.datamanager.MipPersonalUserManager;
import com.calvolia.mip.dataaccess.datamanager.MipPluginAppManager;
import com.calvolia.mip.dataaccess.datamanager.MipRelationCustomCatalogManager;
import com.calvolia.mip.dataaccess.datamanager.MipRoleManager;
import com.calvolia.mip.dataaccess.datamanager.MipRolePermissionManager;
import com.calvolia.mip.dataaccess.datamanager.MipRouterManager;
import com.calvolia.mip.dataaccess.datamanager.MipSmsDataManager;
import com.calvolia.mip.dataaccess.datamanager.MipSysLogManager;
import com.calvolia.mip.dataaccess.datamanager.MipSysuserExtendManager;
import com.calvolia.mip.dataaccess.datamanager.MipSysuserExtentionManager;
import com.calvolia.mip.dataaccess.datamanager.MipSysuserManager;
import com.calvolia.mip.dataaccess.datamanager.MipUserCtrlManager;
import com.calvolia.mip.dataaccess.datamanager.MipUserLoginManager;
import com.calvolia.mip.dataaccess.datamanager.MipUserOfAppManager;
import com.calvolia.mip.dataaccess.datamanager.MipUserPrivacyManager;
import com.calvolia.mip.dataaccess.datamanager.MipUserRoleManager;
import com.calvolia.mip.dataaccess.datamanager.MipUserStatisticsManager;
import com.calvolia.mip.dataaccess.datamanager.MipVisitLogManager;
import com.calvolia.mip.dataaccess.datamanager.MipWapPushUrlManager;
import com.calvolia.mip.dataaccess.datamanager.MipWhiteAndBlackListManager;
import com.calvolia.mip.dataaccess.datamanager.MipWhiteListConfigManager;
import com.calvolia.mip.plugin.sections.service.impl.MipAppSectionsServiceImpl;
import com.calvolia.mip.plugin.sections.service.impl.MipSectionsServiceImpl;

import java.util.Map;

/**
 * Declared abstract with no abstract methods, so it cannot be created directly and exists only to
 * be extended. The superclass has the same simple name as this class, which is why it is written
 * fully qualified: importing it would clash with this declaration.
 */
public abstract class BaseService extends com.calvolia.framework.service.BaseService {
    
    /**
     * 应用基本信息
     */
    protected MipPluginAppManager  mipPluginAppManager;
    
    /**
     * 基本配置管理类
     */
    protected MipConfigManager   mipConfigManager;
    /**
     * 通讯录管理类
     */
    protected MipCustomCatalogManager  mipCustomCatalogManager;
    
    /**
     * 常用联系人管理类
     */
    protected MipCustomSysuserManager mipCustomSysuserManager;
    /**
     * 管理员和企业配置管理类 
     */
    protected MipEnterpriseConfigManager  mipEnterpriseConfigManager;
    /**
     * 机构管理类
     */
    protected MipBranchManager     mipBranchManager;
    /**
     * 角色管理类
     */
    protected MipRoleManager    mipRoleManager;
    
    /**
     * 权限管理类 
     */
    protected MipRolePermissionManager   mipRolePermissionManager;
    /**
     * 用户管理类
     */
    protected MipSysuserManager      mipSysuserManager;
    /**
     * 个人信息管理类
     */
    protected MipUserPrivacyManager   mipUserPrivacyManager;
    /**
     * 用户管理员角色关系
     */
    protected MipUserRoleManager     mipUserRoleManager;
    
    /**
     * 手机类型管理
     */
    protected MipMobileTypeManager mipMobileTypeManager;

    /**
     * 通讯录在一级通讯录里的关系表
     */
    protected MipRelationCustomCatalogManager  mipRelationCustomCatalogManager;
    /**
     * 短信管理类
     */
    protected MipMsgManager    mipMsgManager;
    /**
     * 日志管理类
     */
    protected MipLogsManager    mipLogsManager;
    /**
     * 系统日志管理类
     */
    protected MipSysLogManager   mipSysLogManager;
    /**
     * 短信统计管理类
     */
    protected MipSmsDataManager   mipSmsDataManager;
    /**
     * 彩信统计管理类
     */
    protected MipMmsDataManager  mipMmsDataManager;
    /**
     * 黑白名单管理类
     */
    protected MipWhiteAndBlackListManager mipWhiteAndBlackListManager;
    /**
     * 关键字对黑白名单的配置
     */
    protected MipWhiteListConfigManager  mipWhiteListConfigManager;
    /**
     * 关键字管理类
     */
    protected MipKeyFilterManager   mipKeyFilterManager;
    
    /**
     * 用户访问记录
     */
    protected MipVisitLogManager    mipVisitLogManager;
    
    /**
     * 微推地址管理类
     */
    protected MipWapPushUrlManager mipWapPushUrlManager;
    /**
     * 群
     */
    protected MipGroupManager mipGroupManager;
    
    /**
     * 群用户
     */
    protected MipGroupUserManager  mipGroupUserManager;
    
    /**
     * 通讯录
     */
    protected MipGroupContactManager  mipGroupContactManager;
    /**
     * 个人群管理类
     */
    protected MipPersonalGroupManager mipPersonalGroupManager;
    
    /**
     * 个人群用户管理
     */
    protected MipPersonalUserManager  mipPersonalUserManager;
    
    /**
     * Extended user data manager; a distinct type from MipSysuserExtentionManager declared below,
     * so the two are injected and used separately and must not be swapped.
     */
    protected MipSysuserExtendManager mipSysuserExtendManager;
	
    /**
     * Readable through its getter as well as settable, unlike several of the undocumented fields
     * that follow.
     */
    protected MipPersonalUserExtendManager mipPersonalUserExtendManager;

    /**
     * Exposed through both a getter and a setter, so code outside the subclass hierarchy can read
     * it too.
     */
    protected MipUserCtrlManager mipUserCtrlManager;
    
    /**
     * Set-only: no getter exists, so only subclasses read it, and it stays null in any instance
     * whose setter was never called.
     */
    protected EmaLicenseLogManager  emaLicenseLogManager;
    
    /**
     * Set-only like emaLicenseLogManager; its setter is the first method in the class and no
     * getter is provided.
     */
    protected MipSysuserExtentionManager mipSysuserExtentionManager;
    
    /**
     * Set-only; subclass code must handle it being null when nothing injected it.
     */
    protected MipEnterpriseAdminManager mipEnterpriseAdminManager;
    
    /**
     * Set-only, with the same null-until-injected rule as the other set-only fields.
     */
    protected MipMapDataManager mipMapDataManager;
    
    /**
     * Has both a getter and a setter, so other services can reach the same instance through this
     * object.
     */
    protected MipPacketManager mipPacketManager;
    
    /**
     * Typed as the concrete implementation class rather than an interface, so whatever injects it
     * must supply that exact class or a subclass of it.
     */
    protected MipSectionsServiceImpl mipSectionsServiceImpl;
    
    /**
     * Also a concrete implementation type, with the same injection rule as mipSectionsServiceImpl
     * above.
     */
    protected MipAppSectionsServiceImpl mipAppSectionsServiceImpl;
    /**
     * 获取用户登录manager
     */
    protected MipUserLoginManager mipUserLoginManager;
    /**
     * 统计用户的收发信息量的manager
     */
    protected  MipUserStatisticsManager mipUserStatisticsManager;
    
    /**
     * 系统邮箱管理
     */
    protected MipAdminMailconfigManager  mipAdminMailconfigManager;
    /**
     * 企业邮箱管理
     */
    protected MipEnterpriseMailConfigManager mipEnterpriseMailConfigManager;
    
    /**
     * 路由管理类
     */
    protected MipRouterManager mipRouterManager;
    
    /**
     * 服务号的关注用户
     */
    protected MipUserOfAppManager mipUserOfAppManager;
    
    /**
     * Wired through setMipAppPeriodManager at the end of the class and readable through its
     * getter, like the documented fields.
     */
    protected MipAppPeriodManager mipAppPeriodManager;
    
	/**
	 * Only accessor for this field; no getter follows, so outside code cannot read back what was
	 * set.
	 */
	public void setMipSysuserExtentionManager(
			MipSysuserExtentionManager mipSysuserExtentionManager) {
		this.mipSysuserExtentionManager = mipSysuserExtentionManager;
	}

	/**
	 * Returns the reference last injected, or null if the setter has not run yet.
	 */
	public MipPersonalGroupManager getMipPersonalGroupManager() {
        return mipPersonalGroupManager;
    }

    public void setMipPersonalGroupManager(
            MipPersonalGroupManager mipPersonalGroupManager) {
        this.mipPersonalGroupManager = mipPersonalGroupManager;
    }

    public MipPersonalUserManager getMipPersonalUserManager() {
        return mipPersonalUserManager;
    }

    public void setMipPersonalUserManager(
            MipPersonalUserManager mipPersonalUserManager) {
        this.mipPersonalUserManager = mipPersonalUserManager;
    }

    public MipVisitLogManager getMipVisitLogManager() {
        return mipVisitLogManager;
    }

    /**
     * The parameter name differs from the field, but the property this setter defines is named
     * from the method, mipVisitLogManager, so injection by property name still lands on this
     * field.
     */
    public void setMipVisitLogManager(MipVisitLogManager adcVisitLogManager) {
        this.mipVisitLogManager = adcVisitLogManager;
    }

    /**
     * Its setter sits further down, after the sms data accessors; both address the same field and
     * the order has no effect.
     */
    public MipMsgManager getMipMsgManager() {
        return mipMsgManager;
    }

    public MipSmsDataManager getMipSmsDataManager() {
        return mipSmsDataManager;
    }

    /**
     * Calling it again simply replaces the reference, and later calls on this service use the new
     * manager.
     */
    public void setMipSmsDataManager(MipSmsDataManager mipSmsDataManager) {
        this.mipSmsDataManager = mipSmsDataManager;
    }

    /**
     * Pairs with getMipMsgManager above; kept apart from it only by placement.
     */
    public void setMipMsgManager(MipMsgManager mipMsgManager) {
        this.mipMsgManager = mipMsgManager;
    }

    public MipRelationCustomCatalogManager getMipRelationCustomCatalogManager() {
        return mipRelationCustomCatalogManager;
    }

    public void setMipRelationCustomCatalogManager(
            MipRelationCustomCatalogManager mipRelationCustomCatalogManager) {
        this.mipRelationCustomCatalogManager = mipRelationCustomCatalogManager;
    }

    public MipMobileTypeManager getMipMobileTypeManager() {
        return mipMobileTypeManager;
    }

    public void setMipMobileTypeManager(MipMobileTypeManager mipMobileTypeManager) {
        this.mipMobileTypeManager = mipMobileTypeManager;
    }

    public MipConfigManager getMipConfigManager() {
        return mipConfigManager;
    }

    /**
     * Passing null is accepted and clears the field, after which subclass code that uses it throws
     * NullPointerException.
     */
    public void setMipConfigManager(MipConfigManager mipConfigManager) {
        this.mipConfigManager = mipConfigManager;
    }

    public MipCustomCatalogManager getMipCustomCatalogManager() {
        return mipCustomCatalogManager;
    }

    public void setMipCustomCatalogManager(
            MipCustomCatalogManager mipCustomCatalogManager) {
        this.mipCustomCatalogManager = mipCustomCatalogManager;
    }

    public MipCustomSysuserManager getMipCustomSysuserManager() {
        return mipCustomSysuserManager;
    }

    public void setMipCustomSysuserManager(
            MipCustomSysuserManager mipCustomSysuserManager) {
        this.mipCustomSysuserManager = mipCustomSysuserManager;
    }

    public MipEnterpriseConfigManager getMipEnterpriseConfigManager() {
        return mipEnterpriseConfigManager;
    }

    public void setMipEnterpriseConfigManager(
            MipEnterpriseConfigManager mipEnterpriseConfigManager) {
        this.mipEnterpriseConfigManager = mipEnterpriseConfigManager;
    }

    public MipBranchManager getMipBranchManager() {
        return mipBranchManager;
    }

    public void setMipBranchManager(MipBranchManager mipBranchManager) {
        this.mipBranchManager = mipBranchManager;
    }

    public MipRoleManager getMipRoleManager() {
        return mipRoleManager;
    }

    public void setMipRoleManager(MipRoleManager mipRoleManager) {
        this.mipRoleManager = mipRoleManager;
    }

    public MipRolePermissionManager getMipRolePermissionManager() {
        return mipRolePermissionManager;
    }

    public void setMipRolePermissionManager(
            MipRolePermissionManager mipRolePermissionManager) {
        this.mipRolePermissionManager = mipRolePermissionManager;
    }

    public MipSysuserManager getMipSysuserManager() {
        return mipSysuserManager;
    }

    /**
     * Stores the reference as given, with no null check or copy, so caller and service share the
     * same manager instance.
     */
    public void setMipSysuserManager(MipSysuserManager mipSysuserManager) {
        this.mipSysuserManager = mipSysuserManager;
    }

    public MipUserPrivacyManager getMipUserPrivacyManager() {
        return mipUserPrivacyManager;
    }

    public void setMipUserPrivacyManager(
            MipUserPrivacyManager mipUserPrivacyManager) {
        this.mipUserPrivacyManager = mipUserPrivacyManager;
    }

    public MipUserRoleManager getMipUserRoleManager() {
        return mipUserRoleManager;
    }

    /**
     * Same plain assignment as the other setters: the last call wins.
     */
    public void setMipUserRoleManager(MipUserRoleManager mipUserRoleManager) {
        this.mipUserRoleManager = mipUserRoleManager;
    }

    public MipLogsManager getMipLogsManager() {
        return mipLogsManager;
    }

    public void setMipLogsManager(MipLogsManager mipLogsManager) {
        this.mipLogsManager = mipLogsManager;
    }

    public MipSysLogManager getMipSysLogManager() {
        return mipSysLogManager;
    }

    public void setMipSysLogManager(MipSysLogManager mipSysLogManager) {
        this.mipSysLogManager = mipSysLogManager;
    }

    public MipMmsDataManager getMipMmsDataManager() {
        return mipMmsDataManager;
    }

    public void setMipMmsDataManager(MipMmsDataManager mipMmsDataManager) {
        this.mipMmsDataManager = mipMmsDataManager;
    }

    public MipWhiteAndBlackListManager getMipWhiteAndBlackListManager() {
        return mipWhiteAndBlackListManager;
    }

    /**
     * The parameter is spelled mipWhiteAndBlankListManager, yet the property comes from the method
     * name, so it still sets mipWhiteAndBlackListManager.
     */
    public void setMipWhiteAndBlackListManager(
            MipWhiteAndBlackListManager mipWhiteAndBlankListManager) {
        this.mipWhiteAndBlackListManager = mipWhiteAndBlankListManager;
    }

    public MipWhiteListConfigManager getMipWhiteListConfigManager() {
        return mipWhiteListConfigManager;
    }

    public void setMipWhiteListConfigManager(
            MipWhiteListConfigManager mipWhiteListConfigManager) {
        this.mipWhiteListConfigManager = mipWhiteListConfigManager;
    }

    public MipKeyFilterManager getMipKeyFilterManager() {
        return mipKeyFilterManager;
    }

    public void setMipKeyFilterManager(MipKeyFilterManager mipKeyFilterManager) {
        this.mipKeyFilterManager = mipKeyFilterManager;
    }

    public MipWapPushUrlManager getMipWapPushUrlManager() {
        return mipWapPushUrlManager;
    }

    /**
     * Like the other setters this does no validation; whatever instance is passed becomes the one
     * every later call uses.
     */
    public void setMipWapPushUrlManager(MipWapPushUrlManager mipWapPushUrlManager) {
        this.mipWapPushUrlManager = mipWapPushUrlManager;
    }
    
    /**
     * No getter exists for this field, so it is visible only to subclasses.
     */
    public void setMipGroupManager(MipGroupManager mipGroupManager) {
        this.mipGroupManager = mipGroupManager;
    }

    /**
     * Set-only as well, matching setMipGroupManager just above.
     */
    public void setMipGroupUserManager(MipGroupUserManager mipGroupUserManager) {
        this.mipGroupUserManager = mipGroupUserManager;
    }

	/**
	 * Getter for a field declared without a doc comment; returns null until its setter runs.
	 */
	public MipSysuserExtendManager getMipSysuserExtendManager() {
		return mipSysuserExtendManager;
	}

	public void setMipSysuserExtendManager(
			MipSysuserExtendManager mipSysuserExtendManager) {
		this.mipSysuserExtendManager = mipSysuserExtendManager;
	}

	public MipPersonalUserExtendManager getMipPersonalUserExtendManager() {
		return mipPersonalUserExtendManager;
	}

	public void setMipPersonalUserExtendManager(
			MipPersonalUserExtendManager mipPersonalUserExtendManager) {
		this.mipPersonalUserExtendManager = mipPersonalUserExtendManager;
	}

	public MipUserCtrlManager getMipUserCtrlManager() {
		return mipUserCtrlManager;
	}

	public void setMipUserCtrlManager(MipUserCtrlManager mipUserCtrlManager) {
		this.mipUserCtrlManager = mipUserCtrlManager;
	}

	/**
	 * Only accessor for emaLicenseLogManager; reads happen in subclass code.
	 */
	public void setEmaLicenseLogManager(EmaLicenseLogManager emaLicenseLogManager) {
		this.emaLicenseLogManager = emaLicenseLogManager;
	}

	/**
	 * Only accessor for mipEnterpriseAdminManager; no getter exposes it.
	 */
	public void setMipEnterpriseAdminManager(
			MipEnterpriseAdminManager mipEnterpriseAdminManager) {
		this.mipEnterpriseAdminManager = mipEnterpriseAdminManager;
	}

	/**
	 * Only accessor for mipMapDataManager; its value is readable only from subclasses.
	 */
	public void setMipMapDataManager(MipMapDataManager mipMapDataManager) {
		this.mipMapDataManager = mipMapDataManager;
	}

	/**
	 * Getter placed well after the field's declaration; returns the same shared instance the
	 * setter stored.
	 */
	public MipGroupContactManager getMipGroupContactManager() {
		return mipGroupContactManager;
	}

	public void setMipGroupContactManager(
			MipGroupContactManager mipGroupContactManager) {
		this.mipGroupContactManager = mipGroupContactManager;
	}

	public MipPacketManager getMipPacketManager() {
		return mipPacketManager;
	}

	public void setMipPacketManager(MipPacketManager mipPacketManager) {
		this.mipPacketManager = mipPacketManager;
	}

	/**
	 * Every argument is ignored and nothing is returned or thrown, so calling it has no effect
	 * here. Because the method is public and not final, a subclass can override it to keep a real
	 * trace of a page, method name, parameters, outcome and exception.
	 */
	public void logTracer(String pageInfo, String MethodName, 
			Map<String, String> parameterMap, boolean returnValue, Throwable ex) {
		// 默认不做任何记录
	}

	/**
	 * Returns the concrete section service object, not an interface, so callers get that class's
	 * full public surface.
	 */
	public MipSectionsServiceImpl getMipSectionsServiceImpl() {
		return mipSectionsServiceImpl;
	}

	public void setMipSectionsServiceImpl(
			MipSectionsServiceImpl mipSectionsServiceImpl) {
		this.mipSectionsServiceImpl = mipSectionsServiceImpl;
	}

	/**
	 * Returns the concrete app section service object, or null when it was never injected.
	 */
	public MipAppSectionsServiceImpl getMipAppSectionsServiceImpl() {
		return mipAppSectionsServiceImpl;
	}

	public void setMipAppSectionsServiceImpl(
			MipAppSectionsServiceImpl mipAppSectionsServiceImpl) {
		this.mipAppSectionsServiceImpl = mipAppSectionsServiceImpl;
	}

	/**
	 * Returns the login manager shared by this service; null until setMipUserLoginManager runs.
	 */
	public MipUserLoginManager getMipUserLoginManager() {
		return mipUserLoginManager;
	}

	public void setMipUserLoginManager(MipUserLoginManager mipUserLoginManager) {
		this.mipUserLoginManager = mipUserLoginManager;
	}

	public MipUserStatisticsManager getMipUserStatisticsManager() {
		return mipUserStatisticsManager;
	}

	public void setMipUserStatisticsManager(
			MipUserStatisticsManager mipUserStatisticsManager) {
		this.mipUserStatisticsManager = mipUserStatisticsManager;
	}

	/**
	 * Returns the system mail configuration manager as injected, without any lookup or fallback.
	 */
	public MipAdminMailconfigManager getMipAdminMailconfigManager() {
		return mipAdminMailconfigManager;
	}

	public void setMipAdminMailconfigManager(
			MipAdminMailconfigManager mipAdminMailconfigManager) {
		this.mipAdminMailconfigManager = mipAdminMailconfigManager;
	}

	public MipEnterpriseMailConfigManager getMipEnterpriseMailConfigManager() {
		return mipEnterpriseMailConfigManager;
	}

	public void setMipEnterpriseMailConfigManager(
			MipEnterpriseMailConfigManager mipEnterpriseMailConfigManager) {
		this.mipEnterpriseMailConfigManager = mipEnterpriseMailConfigManager;
	}

	/**
	 * Set-only: this field has no getter, so it is read only from subclasses.
	 */
	public void setMipPluginAppManager(MipPluginAppManager mipPluginAppManager) {
		this.mipPluginAppManager = mipPluginAppManager;
	}

	/**
	 * Set-only, like setMipPluginAppManager just above.
	 */
	public void setMipRouterManager(MipRouterManager mipRouterManager) {
		this.mipRouterManager = mipRouterManager;
	}

	/**
	 * Set-only; the last of the fields with no getter.
	 */
	public void setMipUserOfAppManager(MipUserOfAppManager mipUserOfAppManager) {
		this.mipUserOfAppManager = mipUserOfAppManager;
	}

	public MipAppPeriodManager getMipAppPeriodManager() {
		return mipAppPeriodManager;
	}

	/**
	 * Last setter in the class; like the rest it only stores the reference and performs no other
	 * work.
	 */
	public void setMipAppPeriodManager(MipAppPeriodManager mipAppPeriodManager) {
		this.mipAppPeriodManager = mipAppPeriodManager;
	}
	
}
