/*
 * Holds localized message text in public static String fields and fills them once, while the class
 * initializes. The static block reads debug.properties from the class path and uses its
 * localLanguage value to pick one of three locale files, or to keep debug.properties itself as the
 * message table. It then copies each message key into the field of the same name. Each value is
 * turned from the ISO 8859-1 chars that Properties.load produces back into bytes and decoded as
 * UTF-8, so the files are expected to hold raw UTF-8 text. The class declares no methods: callers
 * read the fields, and the first read triggers the whole load.
 */
package com.calvolia.mip.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/*
 * Localized message strings, loaded from the locale properties file that the
 * "localLanguage" setting in debug.properties selects.
 */
public class MipLibUi {
    /**
     * Every field here is public, static and writable, and holds "" until the static block
     * replaces it. The JVM runs that block once per class loader, on the first read of any field,
     * so the first caller pays for reading the properties files. Each field's name is also its
     * property key; renaming one without renaming the key in every locale file breaks
     * initialization.
     */
    public static String miplib_MipContactImp_1 = "";
    /**
     * None of these fields is final, so none is a compile-time constant. Each read goes to the
     * field at run time, and callers see the text the static block stored rather than a value
     * copied into their own class when they were compiled.
     */
    public static String miplib_MipContactImp_2 = "";
    /**
     * The three MipContactImp keys are the first ones the static block looks up. A locale file
     * missing any of them fails before any other field receives its text.
     */
    public static String miplib_MipContactImp_3 = "";

    public static String miplib_ContactImplFactory_1 = "";

    public static String miplib_MipUserStatisticsServiceImpl_1 = "";

    /**
     * The SMS_ fields from here to SMS_ISAG_1 are six one-key groups. The static block reads them
     * back to back, in the same order as they are declared here.
     */
    public static String miplib_SMS_BMCCQxt_1 = "";

    public static String miplib_SMS_XXJ_JX_1 = "";

    public static String miplib_SMS_DHWG_1 = "";

    public static String miplib_SMS_HWCMPP2_1 = "";

    public static String miplib_SMS_HWCMPP3_1 = "";

    public static String miplib_SMS_ISAG_1 = "";

    /**
     * Two keys, _1 and _2. Suffix numbering restarts at 1 in every group, so the same suffix in
     * different groups names unrelated keys.
     */
    public static String miplib_ServerConfig_1 = "";
    public static String miplib_ServerConfig_2 = "";

    public static String miplib_MipRoleManager_1 = "";

    public static String miplib_MipSysuserExtentionManager_1 = "";

    public static String miplib_MipSysuserManager_1 = "";

    public static String miplib_MipGroupContactManager_1 = "";
    public static String miplib_MipGroupContactManager_2 = "";

    public static String miplib_MipSysuser_1 = "";

    public static String miplib_LdapConnector_1 = "";

    /**
     * Nine fields. Like every field declared before MipDebugServiceImpl_2, each is set to "" only
     * by its own declaration before the file value arrives.
     */
    public static String miplib_CommunicationAbilityServiceImpl_1 = "";
    public static String miplib_CommunicationAbilityServiceImpl_2 = "";
    public static String miplib_CommunicationAbilityServiceImpl_3 = "";
    public static String miplib_CommunicationAbilityServiceImpl_4 = "";
    public static String miplib_CommunicationAbilityServiceImpl_5 = "";
    public static String miplib_CommunicationAbilityServiceImpl_6 = "";
    public static String miplib_CommunicationAbilityServiceImpl_7 = "";
    public static String miplib_CommunicationAbilityServiceImpl_8 = "";
    public static String miplib_CommunicationAbilityServiceImpl_9 = "";

    /**
     * Fifteen fields with suffixes running without gaps from _1 to _15. Each one needs a key of
     * exactly that spelling in the selected file.
     */
    public static String miplib_MipBranchServiceImpl_1 = "";
    public static String miplib_MipBranchServiceImpl_2 = "";
    public static String miplib_MipBranchServiceImpl_3 = "";
    public static String miplib_MipBranchServiceImpl_4 = "";
    public static String miplib_MipBranchServiceImpl_5 = "";
    public static String miplib_MipBranchServiceImpl_6 = "";
    public static String miplib_MipBranchServiceImpl_7 = "";
    public static String miplib_MipBranchServiceImpl_8 = "";
    public static String miplib_MipBranchServiceImpl_9 = "";
    public static String miplib_MipBranchServiceImpl_10 = "";
    public static String miplib_MipBranchServiceImpl_11 = "";
    public static String miplib_MipBranchServiceImpl_12 = "";
    public static String miplib_MipBranchServiceImpl_13 = "";
    public static String miplib_MipBranchServiceImpl_14 = "";
    public static String miplib_MipBranchServiceImpl_15 = "";

    public static String miplib_MipConfigServiceImpl_1 = "";

    /**
     * These are declared between MipConfigServiceImpl and MipCustomCatalogServiceImpl, but they
     * are looked up near the end of the static block, right after the MipClientAppServiceImpl
     * group.
     */
    public static String miplib_MipUserOfAppServiceImpl_1 = "";
    public static String miplib_MipUserOfAppServiceImpl_2 = "";
    public static String miplib_MipUserOfAppServiceImpl_3 = "";
    public static String miplib_MipUserOfAppServiceImpl_4 = "";

    public static String miplib_MipCustomCatalogServiceImpl_1 = "";
    public static String miplib_MipCustomCatalogServiceImpl_2 = "";
    public static String miplib_MipCustomCatalogServiceImpl_3 = "";
    public static String miplib_MipCustomCatalogServiceImpl_4 = "";
    public static String miplib_MipCustomCatalogServiceImpl_5 = "";
    public static String miplib_MipCustomCatalogServiceImpl_6 = "";
    public static String miplib_MipCustomCatalogServiceImpl_7 = "";
    public static String miplib_MipCustomCatalogServiceImpl_8 = "";
    public static String miplib_MipCustomCatalogServiceImpl_9 = "";
    public static String miplib_MipCustomCatalogServiceImpl_10 = "";
    public static String miplib_MipCustomCatalogServiceImpl_11 = "";
    public static String miplib_MipCustomCatalogServiceImpl_12 = "";
    public static String miplib_MipCustomCatalogServiceImpl_13 = "";
    public static String miplib_MipCustomCatalogServiceImpl_14 = "";

    public static String miplib_MipCustomSysuserServiceImpl_1 = "";
    public static String miplib_MipCustomSysuserServiceImpl_2 = "";
    public static String miplib_MipCustomSysuserServiceImpl_3 = "";
    public static String miplib_MipCustomSysuserServiceImpl_4 = "";
    public static String miplib_MipCustomSysuserServiceImpl_5 = "";
    public static String miplib_MipCustomSysuserServiceImpl_6 = "";
    public static String miplib_MipCustomSysuserServiceImpl_7 = "";
    public static String miplib_MipCustomSysuserServiceImpl_8 = "";
    public static String miplib_MipCustomSysuserServiceImpl_9 = "";
    public static String miplib_MipCustomSysuserServiceImpl_10 = "";
    public static String miplib_MipCustomSysuserServiceImpl_11 = "";
    public static String miplib_MipCustomSysuserServiceImpl_12 = "";
    public static String miplib_MipCustomSysuserServiceImpl_13 = "";
    public static String miplib_MipCustomSysuserServiceImpl_14 = "";
    public static String miplib_MipCustomSysuserServiceImpl_15 = "";
    public static String miplib_MipCustomSysuserServiceImpl_16 = "";
    public static String miplib_MipCustomSysuserServiceImpl_17 = "";

    public static String miplib_MipDebugServiceImpl_1 = "";
    public static String miplib_MipDebugServiceImpl_2 = "";
    public static String miplib_MipDebugServiceImpl_3 = "";
    public static String miplib_MipDebugServiceImpl_4 = "";
    /**
     * From this group on, each field is set to "" by its declaration and again by the reset list,
     * and then the lookup gives it its file text.
     */
    public static String miplib_MipEnterpriseAdminServiceImpl_1 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_2 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_3 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_4 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_5 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_6 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_7 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_8 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_9 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_10 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_11 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_12 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_13 = "";
    public static String miplib_MipEnterpriseAdminServiceImpl_14 = "";
    public static String miplib_MipEnterpriseConfigServiceImpl_1 = "";
    public static String miplib_MipEnterpriseConfigServiceImpl_2 = "";
    public static String miplib_MipEnterpriseConfigServiceImpl_3 = "";
    public static String miplib_MipEnterpriseConfigServiceImpl_4 = "";
    public static String miplib_MipEnterpriseConfigServiceImpl_5 = "";
    public static String miplib_MipEnterpriseConfigServiceImpl_6 = "";
    public static String miplib_MipEnterpriseConfigServiceImpl_7 = "";
    public static String miplib_MipGroupContactServiceImpl_1 = "";
    public static String miplib_MipGroupContactServiceImpl_2 = "";
    public static String miplib_MipGroupContactServiceImpl_3 = "";
    public static String miplib_MipGroupServiceImpl_1 = "";
    public static String miplib_MipGroupServiceImpl_2 = "";
    public static String miplib_MipGroupServiceImpl_3 = "";
    public static String miplib_MipGroupServiceImpl_4 = "";
    public static String miplib_MipGroupServiceImpl_5 = "";
    public static String miplib_MipGroupServiceImpl_6 = "";
    public static String miplib_MipGroupServiceImpl_7 = "";
    public static String miplib_MipGroupServiceImpl_8 = "";
    public static String miplib_MipGroupServiceImpl_9 = "";
    public static String miplib_MipGroupServiceImpl_10 = "";
    public static String miplib_MipGroupUserServiceImpl_1 = "";
    public static String miplib_MipGroupUserServiceImpl_2 = "";
    public static String miplib_MipGroupUserServiceImpl_3 = "";
    public static String miplib_MipGroupUserServiceImpl_4 = "";
    public static String miplib_MipKeyFilterServiceImpl_1 = "";
    public static String miplib_MipKeyFilterServiceImpl_2 = "";
    public static String miplib_MipMmsDataServiceImpl_1 = "";
    public static String miplib_MipMobileTypeServiceImpl_1 = "";
    public static String miplib_MipMobileTypeServiceImpl_2 = "";
    public static String miplib_MipMobileTypeServiceImpl_3 = "";
    public static String miplib_MipMobileTypeServiceImpl_4 = "";
    public static String miplib_MipMobileTypeServiceImpl_5 = "";
    public static String miplib_MipMobileTypeServiceImpl_6 = "";
    public static String miplib_MipMobileTypeServiceImpl_7 = "";
    public static String miplib_MipMobileTypeServiceImpl_8 = "";
    public static String miplib_MipMobileTypeServiceImpl_9 = "";
    public static String miplib_MipMobileTypeServiceImpl_10 = "";
    public static String miplib_MipMobileTypeServiceImpl_11 = "";
    public static String miplib_MipMobileTypeServiceImpl_12 = "";
    public static String miplib_MipMobileTypeServiceImpl_13 = "";
    public static String miplib_MipMobileTypeServiceImpl_14 = "";
    public static String miplib_MipMobileTypeServiceImpl_15 = "";
    public static String miplib_MipMobileTypeServiceImpl_16 = "";
    public static String miplib_MipMsgServiceImpl_1 = "";
    public static String miplib_MipMsgServiceImpl_2 = "";
    public static String miplib_MipMsgServiceImpl_3 = "";
    public static String miplib_MipMsgServiceImpl_4 = "";
    public static String miplib_MipMsgServiceImpl_5 = "";
    public static String miplib_MipMsgServiceImpl_6 = "";
    public static String miplib_MipMsgServiceImpl_7 = "";
    public static String miplib_MipPacketServiceImpl_1 = "";
    public static String miplib_MipPacketServiceImpl_2 = "";
    public static String miplib_MipPacketServiceImpl_3 = "";
    public static String miplib_MipPersonalGroupServiceImpl_1 = "";
    public static String miplib_MipPersonalGroupServiceImpl_2 = "";
    public static String miplib_MipPersonalGroupServiceImpl_3 = "";
    public static String miplib_MipPersonalGroupServiceImpl_4 = "";
    public static String miplib_MipPersonalGroupServiceImpl_5 = "";
    public static String miplib_MipPersonalGroupServiceImpl_6 = "";
    public static String miplib_MipPersonalUserServiceImpl_1 = "";
    public static String miplib_MipPersonalUserServiceImpl_2 = "";
    public static String miplib_MipPersonalUserServiceImpl_3 = "";
    public static String miplib_MipPersonalUserServiceImpl_4 = "";
    public static String miplib_MipPersonalUserServiceImpl_5 = "";
    public static String miplib_MipPersonalUserServiceImpl_6 = "";
    public static String miplib_MipPersonalUserServiceImpl_7 = "";
    public static String miplib_MipPersonalUserServiceImpl_8 = "";
    public static String miplib_MipPersonalUserServiceImpl_9 = "";
    public static String miplib_MipPersonalUserServiceImpl_10 = "";
    public static String miplib_MipPersonalUserServiceImpl_11 = "";
    public static String miplib_MipPersonalUserServiceImpl_12 = "";
    public static String miplib_MipPersonalUserServiceImpl_13 = "";
    public static String miplib_MipPersonalUserServiceImpl_14 = "";
    public static String miplib_MipPersonalUserServiceImpl_15 = "";
    public static String miplib_MipPersonalUserServiceImpl_16 = "";
    public static String miplib_MipPersonalUserServiceImpl_17 = "";
    public static String miplib_MipPersonalUserServiceImpl_18 = "";
    public static String miplib_MipPersonalUserServiceImpl_19 = "";
    public static String miplib_MipPersonalUserServiceImpl_20 = "";
    public static String miplib_MipPersonalUserServiceImpl_21 = "";
    public static String miplib_MipPersonalUserServiceImpl_22 = "";
    public static String miplib_MipSysuserExtentionServiceImpl_1 = "";
    public static String miplib_MipSysuserExtentionServiceImpl_2 = "";
    public static String miplib_MipSysuserExtentionServiceImpl_3 = "";
    public static String miplib_MipSysuserExtentionServiceImpl_4 = "";
    public static String miplib_MipSysuserExtentionServiceImpl_5 = "";
    public static String miplib_MipSysuserExtentionServiceImpl_6 = "";
    public static String miplib_MipSysuserExtentionServiceImpl_7 = "";
    /**
     * The largest group, with 144 fields from _1 to _144. Suffixes past 99 are plain decimal, so
     * the key for the last field is miplib_MipSysuserServiceImpl_144, with no padding.
     */
    public static String miplib_MipSysuserServiceImpl_1 = "";
    public static String miplib_MipSysuserServiceImpl_2 = "";
    public static String miplib_MipSysuserServiceImpl_3 = "";
    public static String miplib_MipSysuserServiceImpl_4 = "";
    public static String miplib_MipSysuserServiceImpl_5 = "";
    public static String miplib_MipSysuserServiceImpl_6 = "";
    public static String miplib_MipSysuserServiceImpl_7 = "";
    public static String miplib_MipSysuserServiceImpl_8 = "";
    public static String miplib_MipSysuserServiceImpl_9 = "";
    public static String miplib_MipSysuserServiceImpl_10 = "";
    public static String miplib_MipSysuserServiceImpl_11 = "";
    public static String miplib_MipSysuserServiceImpl_12 = "";
    public static String miplib_MipSysuserServiceImpl_13 = "";
    public static String miplib_MipSysuserServiceImpl_14 = "";
    public static String miplib_MipSysuserServiceImpl_15 = "";
    public static String miplib_MipSysuserServiceImpl_16 = "";
    public static String miplib_MipSysuserServiceImpl_17 = "";
    public static String miplib_MipSysuserServiceImpl_18 = "";
    public static String miplib_MipSysuserServiceImpl_19 = "";
    public static String miplib_MipSysuserServiceImpl_20 = "";
    public static String miplib_MipSysuserServiceImpl_21 = "";
    public static String miplib_MipSysuserServiceImpl_22 = "";
    public static String miplib_MipSysuserServiceImpl_23 = "";
    public static String miplib_MipSysuserServiceImpl_24 = "";
    public static String miplib_MipSysuserServiceImpl_25 = "";
    public static String miplib_MipSysuserServiceImpl_26 = "";
    public static String miplib_MipSysuserServiceImpl_27 = "";
    public static String miplib_MipSysuserServiceImpl_28 = "";
    public static String miplib_MipSysuserServiceImpl_29 = "";
    public static String miplib_MipSysuserServiceImpl_30 = "";
    public static String miplib_MipSysuserServiceImpl_31 = "";
    public static String miplib_MipSysuserServiceImpl_32 = "";
    public static String miplib_MipSysuserServiceImpl_33 = "";
    public static String miplib_MipSysuserServiceImpl_34 = "";
    public static String miplib_MipSysuserServiceImpl_35 = "";
    public static String miplib_MipSysuserServiceImpl_36 = "";
    public static String miplib_MipSysuserServiceImpl_37 = "";
    public static String miplib_MipSysuserServiceImpl_38 = "";
    public static String miplib_MipSysuserServiceImpl_39 = "";
    public static String miplib_MipSysuserServiceImpl_40 = "";
    public static String miplib_MipSysuserServiceImpl_41 = "";
    public static String miplib_MipSysuserServiceImpl_42 = "";
    public static String miplib_MipSysuserServiceImpl_43 = "";
    public static String miplib_MipSysuserServiceImpl_44 = "";
    public static String miplib_MipSysuserServiceImpl_45 = "";
    public static String miplib_MipSysuserServiceImpl_46 = "";
    public static String miplib_MipSysuserServiceImpl_47 = "";
    public static String miplib_MipSysuserServiceImpl_48 = "";
    public static String miplib_MipSysuserServiceImpl_49 = "";
    public static String miplib_MipSysuserServiceImpl_50 = "";
    public static String miplib_MipSysuserServiceImpl_51 = "";
    public static String miplib_MipSysuserServiceImpl_52 = "";
    public static String miplib_MipSysuserServiceImpl_53 = "";
    public static String miplib_MipSysuserServiceImpl_54 = "";
    public static String miplib_MipSysuserServiceImpl_55 = "";
    public static String miplib_MipSysuserServiceImpl_56 = "";
    public static String miplib_MipSysuserServiceImpl_57 = "";
    public static String miplib_MipSysuserServiceImpl_58 = "";
    public static String miplib_MipSysuserServiceImpl_59 = "";
    public static String miplib_MipSysuserServiceImpl_60 = "";
    public static String miplib_MipSysuserServiceImpl_61 = "";
    public static String miplib_MipSysuserServiceImpl_62 = "";
    public static String miplib_MipSysuserServiceImpl_63 = "";
    public static String miplib_MipSysuserServiceImpl_64 = "";
    public static String miplib_MipSysuserServiceImpl_65 = "";
    public static String miplib_MipSysuserServiceImpl_66 = "";
    public static String miplib_MipSysuserServiceImpl_67 = "";
    public static String miplib_MipSysuserServiceImpl_68 = "";
    public static String miplib_MipSysuserServiceImpl_69 = "";
    public static String miplib_MipSysuserServiceImpl_70 = "";
    public static String miplib_MipSysuserServiceImpl_71 = "";
    public static String miplib_MipSysuserServiceImpl_72 = "";
    public static String miplib_MipSysuserServiceImpl_73 = "";
    public static String miplib_MipSysuserServiceImpl_74 = "";
    public static String miplib_MipSysuserServiceImpl_75 = "";
    public static String miplib_MipSysuserServiceImpl_76 = "";
    public static String miplib_MipSysuserServiceImpl_77 = "";
    public static String miplib_MipSysuserServiceImpl_78 = "";
    public static String miplib_MipSysuserServiceImpl_79 = "";
    public static String miplib_MipSysuserServiceImpl_80 = "";
    public static String miplib_MipSysuserServiceImpl_81 = "";
    public static String miplib_MipSysuserServiceImpl_82 = "";
    public static String miplib_MipSysuserServiceImpl_83 = "";
    public static String miplib_MipSysuserServiceImpl_84 = "";
    public static String miplib_MipSysuserServiceImpl_85 = "";
    public static String miplib_MipSysuserServiceImpl_86 = "";
    public static String miplib_MipSysuserServiceImpl_87 = "";
    public static String miplib_MipSysuserServiceImpl_88 = "";
    public static String miplib_MipSysuserServiceImpl_89 = "";
    public static String miplib_MipSysuserServiceImpl_90 = "";
    public static String miplib_MipSysuserServiceImpl_91 = "";
    public static String miplib_MipSysuserServiceImpl_92 = "";
    public static String miplib_MipSysuserServiceImpl_93 = "";
    public static String miplib_MipSysuserServiceImpl_94 = "";
    public static String miplib_MipSysuserServiceImpl_95 = "";
    public static String miplib_MipSysuserServiceImpl_96 = "";
    public static String miplib_MipSysuserServiceImpl_97 = "";
    public static String miplib_MipSysuserServiceImpl_98 = "";
    public static String miplib_MipSysuserServiceImpl_99 = "";
    public static String miplib_MipSysuserServiceImpl_100 = "";
    public static String miplib_MipSysuserServiceImpl_101 = "";
    public static String miplib_MipSysuserServiceImpl_102 = "";
    public static String miplib_MipSysuserServiceImpl_103 = "";
    public static String miplib_MipSysuserServiceImpl_104 = "";
    public static String miplib_MipSysuserServiceImpl_105 = "";
    public static String miplib_MipSysuserServiceImpl_106 = "";
    public static String miplib_MipSysuserServiceImpl_107 = "";
    public static String miplib_MipSysuserServiceImpl_108 = "";
    public static String miplib_MipSysuserServiceImpl_109 = "";
    public static String miplib_MipSysuserServiceImpl_110 = "";
    public static String miplib_MipSysuserServiceImpl_111 = "";
    public static String miplib_MipSysuserServiceImpl_112 = "";
    public static String miplib_MipSysuserServiceImpl_113 = "";
    public static String miplib_MipSysuserServiceImpl_114 = "";
    public static String miplib_MipSysuserServiceImpl_115 = "";
    public static String miplib_MipSysuserServiceImpl_116 = "";
    public static String miplib_MipSysuserServiceImpl_117 = "";
    public static String miplib_MipSysuserServiceImpl_118 = "";
    public static String miplib_MipSysuserServiceImpl_119 = "";
    public static String miplib_MipSysuserServiceImpl_120 = "";
    public static String miplib_MipSysuserServiceImpl_121 = "";
    public static String miplib_MipSysuserServiceImpl_122 = "";
    public static String miplib_MipSysuserServiceImpl_123 = "";
    public static String miplib_MipSysuserServiceImpl_124 = "";
    public static String miplib_MipSysuserServiceImpl_125 = "";
    public static String miplib_MipSysuserServiceImpl_126 = "";
    public static String miplib_MipSysuserServiceImpl_127 = "";
    public static String miplib_MipSysuserServiceImpl_128 = "";
    public static String miplib_MipSysuserServiceImpl_129 = "";
    public static String miplib_MipSysuserServiceImpl_130 = "";
    public static String miplib_MipSysuserServiceImpl_131 = "";
    public static String miplib_MipSysuserServiceImpl_132 = "";
    public static String miplib_MipSysuserServiceImpl_133 = "";
    public static String miplib_MipSysuserServiceImpl_134 = "";
    public static String miplib_MipSysuserServiceImpl_135 = "";
    public static String miplib_MipSysuserServiceImpl_136 = "";
    public static String miplib_MipSysuserServiceImpl_137 = "";
    public static String miplib_MipSysuserServiceImpl_138 = "";
    public static String miplib_MipSysuserServiceImpl_139 = "";
    public static String miplib_MipSysuserServiceImpl_140 = "";
    public static String miplib_MipSysuserServiceImpl_141 = "";
    public static String miplib_MipSysuserServiceImpl_142 = "";
    public static String miplib_MipSysuserServiceImpl_143 = "";
    public static String miplib_MipSysuserServiceImpl_144 = "";
    public static String miplib_MipUserCtrlServiceImpl_1 = "";
    public static String miplib_MipUserCtrlServiceImpl_2 = "";
    public static String miplib_MipUserCtrlServiceImpl_3 = "";
    public static String miplib_MipUserCtrlServiceImpl_4 = "";
    public static String miplib_MipUserCtrlServiceImpl_5 = "";
    public static String miplib_MipUserCtrlServiceImpl_6 = "";
    public static String miplib_MipUserCtrlServiceImpl_7 = "";
    public static String miplib_MipUserCtrlServiceImpl_8 = "";
    public static String miplib_MipUserCtrlServiceImpl_9 = "";
    public static String miplib_MipUserCtrlServiceImpl_10 = "";
    public static String miplib_MipUserCtrlServiceImpl_11 = "";
    public static String miplib_MipUserCtrlServiceImpl_12 = "";
    public static String miplib_MipUserCtrlServiceImpl_13 = "";
    public static String miplib_MipUserCtrlServiceImpl_14 = "";
    public static String miplib_MipUserCtrlServiceImpl_15 = "";
    public static String miplib_MipUserCtrlServiceImpl_16 = "";
    public static String miplib_MipUserCtrlServiceImpl_17 = "";
    public static String miplib_MipUserCtrlServiceImpl_18 = "";
    public static String miplib_MipWapPushUrlServiceImpl_1 = "";
    public static String miplib_MipWapPushUrlServiceImpl_2 = "";
    public static String miplib_PermissionServiceImpl_1 = "";
    public static String miplib_PermissionServiceImpl_2 = "";
    public static String miplib_PermissionServiceImpl_3 = "";
    public static String miplib_PermissionServiceImpl_4 = "";
    public static String miplib_PermissionServiceImpl_5 = "";
    public static String miplib_PermissionServiceImpl_6 = "";
    public static String miplib_PermissionServiceImpl_7 = "";
    public static String miplib_PermissionServiceImpl_8 = "";
    public static String miplib_PermissionServiceImpl_9 = "";
    public static String miplib_PermissionServiceImpl_10 = "";
    public static String miplib_PermissionServiceImpl_11 = "";
    public static String miplib_PermissionServiceImpl_12 = "";
    public static String miplib_PermissionServiceImpl_13 = "";
    public static String miplib_PermissionServiceImpl_14 = "";
    public static String miplib_PermissionServiceImpl_15 = "";
    public static String miplib_PermissionServiceImpl_16 = "";
    public static String miplib_PermissionServiceImpl_17 = "";
    public static String miplib_PermissionServiceImpl_18 = "";
    public static String miplib_PermissionServiceImpl_19 = "";
    public static String miplib_PermissionServiceImpl_20 = "";
    public static String miplib_PermissionServiceImpl_21 = "";
    public static String miplib_PermissionServiceImpl_22 = "";
    public static String miplib_PermissionServiceImpl_23 = "";
    public static String miplib_PermissionServiceImpl_24 = "";
    public static String miplib_SSOActionServiceImpl_1 = "";
    public static String miplib_SSOActionServiceImpl_2 = "";
    public static String miplib_SSOActionServiceImpl_3 = "";
    public static String miplib_SSOActionServiceImpl_4 = "";
    public static String miplib_SSOActionServiceImpl_5 = "";
    public static String miplib_SSOActionServiceImpl_6 = "";
    public static String miplib_SSOActionServiceImpl_7 = "";
    public static String miplib_SSOActionServiceImpl_8 = "";
    public static String miplib_SSOActionServiceImpl_9 = "";
    public static String miplib_SSOActionServiceImpl_10 = "";
    public static String miplib_SSOActionServiceImpl_11 = "";
    public static String miplib_SSOActionServiceImpl_12 = "";
    public static String miplib_SSOActionServiceImpl_13 = "";
    public static String miplib_SSOActionServiceImpl_14 = "";
    public static String miplib_SSOActionServiceImpl_15 = "";
    public static String miplib_SSOActionServiceImpl_16 = "";
    public static String miplib_SSOActionServiceImpl_17 = "";
    public static String miplib_SSOActionServiceImpl_18 = "";
    public static String miplib_ServerPushServiceImpl_1 = "";
    public static String miplib_ServerPushServiceImpl_2 = "";
    public static String miplib_ServerPushServiceImpl_3 = "";
    public static String miplib_ServerPushServiceImpl_4 = "";
    public static String miplib_ServerPushServiceImpl_5 = "";
    public static String miplib_ServerPushServiceImpl_6 = "";
    public static String miplib_ServerPushServiceImpl_7 = "";
    public static String miplib_ServerPushServiceImpl_8 = "";
    public static String miplib_ServerPushServiceImpl_9 = "";
    public static String miplib_ServerPushServiceImpl_10 = "";
    public static String miplib_ServerPushServiceImpl_11 = "";
    public static String miplib_ServerPushServiceImpl_12 = "";
    public static String miplib_ServerPushServiceImpl_13 = "";
    public static String miplib_ServerPushServiceImpl_14 = "";
    public static String miplib_ServerPushServiceImpl_15 = "";
    public static String miplib_ServerPushServiceImpl_16 = "";
    public static String miplib_ServerPushServiceImpl_17 = "";
    public static String miplib_ServerPushServiceImpl_18 = "";
    public static String miplib_ServerPushServiceImpl_19 = "";
    public static String miplib_ServerPushServiceImpl_20 = "";
    public static String miplib_ServerPushServiceImpl_21 = "";
    public static String miplib_ServerPushServiceImpl_22 = "";
    public static String miplib_ServerPushServiceImpl_23 = "";
    public static String miplib_ServerPushServiceImpl_24 = "";
    public static String miplib_ServerPushServiceImpl_25 = "";
    public static String miplib_ServerPushServiceImpl_26 = "";
    public static String miplib_ServerPushServiceImpl_27 = "";
    public static String miplib_ServerPushServiceImpl_28 = "";
    public static String miplib_ServerPushServiceImpl_29 = "";
    public static String miplib_ServerPushServiceImpl_30 = "";
    public static String miplib_ServerPushServiceImpl_31 = "";
    public static String miplib_ServerPushServiceImpl_32 = "";
    public static String miplib_ServerPushServiceImpl_33 = "";
    public static String miplib_ServerPushServiceImpl_34 = "";
    public static String miplib_ServerPushServiceImpl_35 = "";
    public static String miplib_ServerPushServiceImpl_36 = "";
    public static String miplib_ServerPushServiceImpl_37 = "";
    public static String miplib_ServerPushServiceImpl_38 = "";
    public static String miplib_ServerPushServiceImpl_39 = "";
    public static String miplib_ServerPushServiceImpl_40 = "";
    public static String miplib_ServerPushServiceImpl_41 = "";
    public static String miplib_ServerPushServiceImpl_42 = "";
    public static String miplib_ServerPushServiceImpl_43 = "";
    public static String miplib_ServerPushServiceImpl_44 = "";
    public static String miplib_ServerPushServiceImpl_45 = "";
    public static String miplib_ServerPushServiceImpl_46 = "";
    public static String miplib_APSSMSReceiver_1 = "";
    public static String miplib_APSSMSReceiver_2 = "";
    public static String miplib_APSSMSReceiver_3 = "";
    public static String miplib_APSSMSReceiver_4 = "";
    public static String miplib_WorkModelCommandNode_1 = "";
    public static String miplib_WorkModelCommandNode_2 = "";
    public static String miplib_WorkModelCommandNode_3 = "";
    public static String miplib_WorkModelCommandNode_4 = "";
    public static String miplib_WorkModelCommandNode_5 = "";
    public static String miplib_WorkModelCommandNode_6 = "";
    public static String miplib_WorkModelCommandNode_7 = "";
    public static String miplib_WorkModelCommandNode_8 = "";
    public static String miplib_WorkModelCommandNode_9 = "";
    public static String miplib_WorkModelCommandNode_10 = "";
    public static String miplib_WorkModelCommandNode_11 = "";
    public static String miplib_WorkModelCommandNode_12 = "";
    public static String miplib_WorkModelCommandNode_13 = "";
    public static String miplib_WorkModelCommandNode_14 = "";
    public static String miplib_USRCommandNode_1 = "";
    public static String miplib_USRCommandNode_2 = "";
    public static String miplib_USRCommandNode_3 = "";
    public static String miplib_USRCommandNode_4 = "";
    public static String miplib_USRCommandNode_5 = "";
    public static String miplib_USRCommandNode_6 = "";
    public static String miplib_USRCommandNode_7 = "";
    public static String miplib_USRCommandNode_8 = "";
    public static String miplib_USRCommandNode_9 = "";
    public static String miplib_USRCommandNode_10 = "";
    public static String miplib_USRCommandNode_11 = "";
    public static String miplib_USRCommandNode_12 = "";
    public static String miplib_USRCommandNode_13 = "";
    public static String miplib_USRCommandNode_14 = "";
    public static String miplib_USRCommandNode_15 = "";
    public static String miplib_USRCommandNode_16 = "";
    public static String miplib_USRCommandNode_17 = "";
    public static String miplib_USRCommandNode_18 = "";
    public static String miplib_USRCommandNode_19 = "";
    public static String miplib_USRCommandNode_20 = "";
    public static String miplib_USRCommandNode_21 = "";
    public static String miplib_USRCommandNode_22 = "";
    public static String miplib_USRCommandNode_23 = "";
    public static String miplib_USRCommandNode_24 = "";
    public static String miplib_USRCommandNode_25 = "";
    public static String miplib_USRCommandNode_26 = "";
    public static String miplib_USRCommandNode_27 = "";
    public static String miplib_USRCommandNode_28 = "";
    public static String miplib_USRCommandNode_29 = "";
    public static String miplib_USRCommandNode_30 = "";
    public static String miplib_USRCommandNode_31 = "";
    public static String miplib_USRCommandNode_32 = "";
    public static String miplib_USRCommandNode_33 = "";
    public static String miplib_USRCommandNode_34 = "";
    public static String miplib_USRCommandNode_35 = "";
    public static String miplib_USRCommandNode_36 = "";
    public static String miplib_USRCommandNode_37 = "";
    public static String miplib_USRCommandNode_38 = "";
    public static String miplib_USRCommandNode_39 = "";
    public static String miplib_USRCommandNode_40 = "";
    public static String miplib_USRCommandNode_41 = "";
    public static String miplib_USRCommandNode_42 = "";
    public static String miplib_USRCommandNode_43 = "";
    public static String miplib_USRCommandNode_44 = "";
    public static String miplib_USRCommandNode_45 = "";
    public static String miplib_USRCommandNode_46 = "";
    public static String miplib_USRCommandNode_47 = "";
    public static String miplib_USRCommandNode_48 = "";
    public static String miplib_USRCommandNode_49 = "";
    public static String miplib_UpdatePWCommandNode_1 = "";
    public static String miplib_UpdatePWCommandNode_2 = "";
    public static String miplib_UpdatePWCommandNode_3 = "";
    public static String miplib_UpdatePWCommandNode_4 = "";
    public static String miplib_UpdatePWCommandNode_5 = "";
    public static String miplib_UpdatePWCommandNode_6 = "";
    public static String miplib_UpdatePWCommandNode_7 = "";
    public static String miplib_UpdatePWCommandNode_8 = "";
    public static String miplib_UpdatePWCommandNode_9 = "";
    public static String miplib_UpdatePWCommandNode_10 = "";
    public static String miplib_UpdatePWCommandNode_11 = "";
    public static String miplib_UpdatePWCommandNode_12 = "";
    public static String miplib_UpdatePWCommandNode_13 = "";
    public static String miplib_UpdatePWCommandNode_14 = "";
    public static String miplib_SearchContactCommandNode_1 = "";
    public static String miplib_SearchContactCommandNode_2 = "";
    public static String miplib_SearchContactCommandNode_3 = "";
    public static String miplib_SearchContactCommandNode_4 = "";
    public static String miplib_SearchContactCommandNode_5 = "";
    public static String miplib_SearchContactCommandNode_6 = "";
    public static String miplib_SearchContactCommandNode_7 = "";
    public static String miplib_SearchContactCommandNode_8 = "";
    public static String miplib_SearchContactCommandNode_9 = "";
    public static String miplib_SearchContactCommandNode_10 = "";
    public static String miplib_SearchContactCommandNode_11 = "";
    public static String miplib_SearchContactCommandNode_12 = "";
    public static String miplib_SearchContactCommandNode_13 = "";
    public static String miplib_SearchContactCommandNode_14 = "";
    public static String miplib_SearchContactCommandNode_15 = "";
    public static String miplib_SearchContactCommandNode_16 = "";
    public static String miplib_SearchContactCommandNode_17 = "";
    public static String miplib_SearchContactCommandNode_18 = "";
    public static String miplib_SearchContactCommandNode_19 = "";
    public static String miplib_SearchContactCommandNode_20 = "";
    public static String miplib_SearchContactCommandNode_21 = "";
    public static String miplib_SearchContactCommandNode_22 = "";
    public static String miplib_SearchContactCommandNode_23 = "";
    public static String miplib_SearchContactCommandNode_24 = "";
    public static String miplib_SearchContactCommandNode_25 = "";
    public static String miplib_SearchContactCommandNode_26 = "";
    public static String miplib_SearchContactCommandNode_27 = "";
    public static String miplib_SearchContactCommandNode_28 = "";
    public static String miplib_SearchContactCommandNode_29 = "";
    public static String miplib_SearchContactCommandNode_30 = "";
    public static String miplib_SearchContactCommandNode_31 = "";
    public static String miplib_SearchContactCommandNode_32 = "";
    public static String miplib_SearchContactCommandNode_33 = "";
    public static String miplib_SearchContactCommandNode_34 = "";
    public static String miplib_SearchContactCommandNode_35 = "";
    public static String miplib_SearchContactCommandNode_36 = "";
    public static String miplib_SearchContactCommandNode_37 = "";
    public static String miplib_SearchContactCommandNode_38 = "";
    public static String miplib_SearchContactCommandNode_39 = "";
    public static String miplib_SearchContactCommandNode_40 = "";
    public static String miplib_SearchContactCommandNode_41 = "";
    public static String miplib_SearchContactCommandNode_42 = "";
    public static String miplib_SearchContactCommandNode_43 = "";
    public static String miplib_SearchContactCommandNode_44 = "";
    public static String miplib_SearchContactCommandNode_45 = "";
    public static String miplib_SearchContactCommandNode_46 = "";
    public static String miplib_SearchContactCommandNode_47 = "";
    public static String miplib_SearchContactCommandNode_48 = "";
    public static String miplib_SearchContactCommandNode_49 = "";
    public static String miplib_QRYCommandNode_1 = "";
    public static String miplib_QRYCommandNode_2 = "";
    public static String miplib_QRYCommandNode_3 = "";
    public static String miplib_QRYCommandNode_4 = "";
    public static String miplib_QRYCommandNode_5 = "";
    public static String miplib_QRYCommandNode_6 = "";
    public static String miplib_QRYCommandNode_7 = "";
    public static String miplib_QRYCommandNode_8 = "";
    public static String miplib_QRYCommandNode_9 = "";
    public static String miplib_QRYCommandNode_10 = "";
    public static String miplib_QRYCommandNode_11 = "";
    public static String miplib_PGPCommandNode_1 = "";
    public static String miplib_PGPCommandNode_2 = "";
    public static String miplib_PGPCommandNode_3 = "";
    public static String miplib_DPSCommandNode_1 = "";
    public static String miplib_DPSCommandNode_2 = "";
    public static String miplib_DPSCommandNode_3 = "";
    public static String miplib_DPSCommandNode_4 = "";
    public static String miplib_DPSCommandNode_5 = "";
    public static String miplib_DPSCommandNode_6 = "";
    public static String miplib_DPSCommandNode_7 = "";
    public static String miplib_DPSCommandNode_8 = "";
    public static String miplib_DPSCommandNode_9 = "";
    public static String miplib_DPSCommandNode_10 = "";
    public static String miplib_DPSCommandNode_11 = "";
    public static String miplib_DPSCommandNode_12 = "";
    public static String miplib_DPSCommandNode_13 = "";
    public static String miplib_DPSCommandNode_14 = "";
    public static String miplib_DPSCommandNode_15 = "";
    public static String miplib_DPSCommandNode_16 = "";
    public static String miplib_DPSCommandNode_17 = "";
    public static String miplib_DPSCommandNode_18 = "";
    public static String miplib_DPSCommandNode_19 = "";
    public static String miplib_DPSCommandNode_20 = "";
    public static String miplib_DPSCommandNode_21 = "";
    /**
     * Sixty-six fields, the second largest group after MipSysuserServiceImpl. Every one of the
     * sixty-six keys is looked up, so none can be left out of a locale file.
     */
    public static String miplib_ContactCommandNode_1 = "";
    public static String miplib_ContactCommandNode_2 = "";
    public static String miplib_ContactCommandNode_3 = "";
    public static String miplib_ContactCommandNode_4 = "";
    public static String miplib_ContactCommandNode_5 = "";
    public static String miplib_ContactCommandNode_6 = "";
    public static String miplib_ContactCommandNode_7 = "";
    public static String miplib_ContactCommandNode_8 = "";
    public static String miplib_ContactCommandNode_9 = "";
    public static String miplib_ContactCommandNode_10 = "";
    public static String miplib_ContactCommandNode_11 = "";
    public static String miplib_ContactCommandNode_12 = "";
    public static String miplib_ContactCommandNode_13 = "";
    public static String miplib_ContactCommandNode_14 = "";
    public static String miplib_ContactCommandNode_15 = "";
    public static String miplib_ContactCommandNode_16 = "";
    public static String miplib_ContactCommandNode_17 = "";
    public static String miplib_ContactCommandNode_18 = "";
    public static String miplib_ContactCommandNode_19 = "";
    public static String miplib_ContactCommandNode_20 = "";
    public static String miplib_ContactCommandNode_21 = "";
    public static String miplib_ContactCommandNode_22 = "";
    public static String miplib_ContactCommandNode_23 = "";
    public static String miplib_ContactCommandNode_24 = "";
    public static String miplib_ContactCommandNode_25 = "";
    public static String miplib_ContactCommandNode_26 = "";
    public static String miplib_ContactCommandNode_27 = "";
    public static String miplib_ContactCommandNode_28 = "";
    public static String miplib_ContactCommandNode_29 = "";
    public static String miplib_ContactCommandNode_30 = "";
    public static String miplib_ContactCommandNode_31 = "";
    public static String miplib_ContactCommandNode_32 = "";
    public static String miplib_ContactCommandNode_33 = "";
    public static String miplib_ContactCommandNode_34 = "";
    public static String miplib_ContactCommandNode_35 = "";
    public static String miplib_ContactCommandNode_36 = "";
    public static String miplib_ContactCommandNode_37 = "";
    public static String miplib_ContactCommandNode_38 = "";
    public static String miplib_ContactCommandNode_39 = "";
    public static String miplib_ContactCommandNode_40 = "";
    public static String miplib_ContactCommandNode_41 = "";
    public static String miplib_ContactCommandNode_42 = "";
    public static String miplib_ContactCommandNode_43 = "";
    public static String miplib_ContactCommandNode_44 = "";
    public static String miplib_ContactCommandNode_45 = "";
    public static String miplib_ContactCommandNode_46 = "";
    public static String miplib_ContactCommandNode_47 = "";
    public static String miplib_ContactCommandNode_48 = "";
    public static String miplib_ContactCommandNode_49 = "";
    public static String miplib_ContactCommandNode_50 = "";
    public static String miplib_ContactCommandNode_51 = "";
    public static String miplib_ContactCommandNode_52 = "";
    public static String miplib_ContactCommandNode_53 = "";
    public static String miplib_ContactCommandNode_54 = "";
    public static String miplib_ContactCommandNode_55 = "";
    public static String miplib_ContactCommandNode_56 = "";
    public static String miplib_ContactCommandNode_57 = "";
    public static String miplib_ContactCommandNode_58 = "";
    public static String miplib_ContactCommandNode_59 = "";
    public static String miplib_ContactCommandNode_60 = "";
    public static String miplib_ContactCommandNode_61 = "";
    public static String miplib_ContactCommandNode_62 = "";
    public static String miplib_ContactCommandNode_63 = "";
    public static String miplib_ContactCommandNode_64 = "";
    public static String miplib_ContactCommandNode_65 = "";
    public static String miplib_ContactCommandNode_66 = "";
    public static String miplib_CatalogUtils_1 = "";
    public static String miplib_CatalogUtils_2 = "";
    public static String miplib_CatalogUtils_3 = "";
    public static String miplib_CatalogUtils_4 = "";
    public static String miplib_CatalogUtils_5 = "";
    public static String miplib_CatalogUtils_6 = "";
    public static String miplib_CatalogUtils_7 = "";
    public static String miplib_CatalogUtils_8 = "";
    public static String miplib_CatalogUtils_9 = "";
    public static String miplib_CatalogUtils_10 = "";
    public static String miplib_CatalogUtils_11 = "";
    public static String miplib_CatalogUtils_12 = "";
    public static String miplib_CatalogUtils_13 = "";
    public static String miplib_CatalogUtils_14 = "";
    public static String miplib_HttpHelper_1 = "";
    public static String miplib_HttpHelper_2 = "";
    public static String miplib_HttpHelper_3 = "";
    public static String miplib_HttpHelper_4 = "";
    public static String miplib_HttpHelper_5 = "";
    public static String miplib_HttpHelper_6 = "";
    public static String miplib_HttpHelper_7 = "";
    public static String miplib_HttpHelper_8 = "";
    public static String miplib_HttpHelper_9 = "";
    public static String miplib_HttpHelper_10 = "";
    public static String miplib_MMSSenderDelegator_1 = "";
    public static String miplib_MMSSenderDelegator_2 = "";
    public static String miplib_MMSSenderDelegator_3 = "";
    public static String miplib_MMSSenderDelegator_4 = "";
    public static String miplib_MMSSenderDelegator_5 = "";
    public static String miplib_MMSSenderDelegator_6 = "";
    public static String miplib_MMSSenderDelegator_7 = "";
    public static String miplib_MMSSenderDelegator_8 = "";
    public static String miplib_MipMmsService_1 = "";
    public static String miplib_MipMmsService_2 = "";
    public static String miplib_MipMmsService_3 = "";
    public static String miplib_MipMmsService_4 = "";
    /**
     * The DHMMS prefix here and the Dh prefix of DhMailUtils below use different capitals.
     * Property keys are case-sensitive, so each locale file must copy each spelling exactly.
     */
    public static String miplib_DHMMSUtil_1 = "";
    public static String miplib_DHMMSUtil_2 = "";
    public static String miplib_DHMMSUtil_3 = "";
    public static String miplib_DHMMSUtil_4 = "";
    public static String miplib_DHMMSUtil_5 = "";
    public static String miplib_DHMMSUtil_6 = "";
    public static String miplib_DHMMSUtil_7 = "";
    public static String miplib_DHMMSUtil_8 = "";
    public static String miplib_DHMMSUtil_9 = "";
    public static String miplib_DHMMSUtil_10 = "";
    public static String miplib_DHMMSUtil_11 = "";
    public static String miplib_DHMMSUtil_12 = "";
    public static String miplib_DHMMSUtil_13 = "";
    public static String miplib_DHMMSUtil_14 = "";
    public static String miplib_DHMMSUtil_15 = "";
    public static String miplib_DHMMSUtil_16 = "";
    public static String miplib_DHMMSUtil_17 = "";
    public static String miplib_DHMMSUtil_18 = "";
    public static String miplib_DhMailUtils_1 = "";
    public static String miplib_DhMailUtils_2 = "";
    public static String miplib_DhMailUtils_3 = "";
    public static String miplib_DhMailUtils_4 = "";
    public static String miplib_DhMailUtils_5 = "";
    public static String miplib_DhMailUtils_6 = "";
    public static String miplib_DhMailUtils_7 = "";
    public static String miplib_DHMMSReceiver_1 = "";
    public static String miplib_SMSSenderDelegator_1 = "";
    public static String miplib_SMSSenderDelegator_2 = "";
    public static String miplib_WapPushRequestor_1 = "";
    public static String miplib_WapPushRequestor_2 = "";
    public static String miplib_WapPushRequestor_3 = "";
    public static String miplib_WapPushRequestor_4 = "";
    public static String miplib_WapPushRequestor_5 = "";
    public static String miplib_WapPushRequestor_6 = "";
    public static String miplib_MipRouterServiceImpl_1 = "";
    public static String miplib_MipRouterServiceImpl_2 = "";
    public static String miplib_MipRouterServiceImpl_3 = "";
    public static String miplib_MipRouterServiceImpl_4 = "";
    /**
     * This is the only group whose suffixes carry a leading zero, _01 to _04. The field names and
     * the lookup keys both keep it.
     */
    public static String miplib_MipClientAppServiceImpl_01 = "";
    public static String miplib_MipClientAppServiceImpl_02 = "";
    public static String miplib_MipClientAppServiceImpl_03 = "";
    public static String miplib_MipClientAppServiceImpl_04 = "";
    public static String miplib_BindUserCommandNode_1 = "";
    public static String miplib_BindUserCommandNode_2 = "";
    public static String miplib_BindUserCommandNode_3 = "";
    public static String miplib_BindUserCommandNode_4 = "";
    public static String miplib_BindUserCommandNode_5 = "";
    public static String miplib_BindUserCommandNode_6 = "";
    public static String miplib_BindUserCommandNode_7 = "";
    public static String miplib_BindUserCommandNode_8 = "";
    public static String miplib_BindUserCommandNode_9 = "";
    public static String miplib_BindUserCommandNode_10 = "";
    public static String miplib_BindPhoneCommandNode_1 = "";
    public static String miplib_BindPhoneCommandNode_2 = "";
    public static String miplib_BindPhoneCommandNode_3 = "";
    public static String miplib_BindPhoneCommandNode_4 = "";
    public static String miplib_BindPhoneCommandNode_5 = "";
    public static String miplib_BindPhoneCommandNode_6 = "";
    public static String miplib_BindPhoneCommandNode_7 = "";
    public static String miplib_BindPhoneCommandNode_8 = "";
    public static String miplib_BindPhoneCommandNode_9 = "";
    public static String miplib_CTCCRouteWorker_1 = "";
    public static String miplib_CTCCRouteWorker_2 = "";
    public static String miplib_CTCCRouteWorker_3 = "";
    public static String miplib_CTCCRouteWorker_4 = "";
    public static String miplib_MipPeriodServiceImpl_1 = "";
    public static String miplib_MipPeriodServiceImpl_2 = "";
    public static String miplib_MipPeriodServiceImpl_3 = "";
    public static String miplib_MipPeriodServiceImpl_4 = "";
    public static String miplib_MipPeriodServiceImpl_5 = "";
    public static String miplib_MipPeriodServiceImpl_6 = "";
    public static String miplib_MipAppConfigServiceImpl_1 = "";

    static {
        // These fields are set to "" before any file is read, like the declared fields above. The
        // assignments can rely on that because field initializers and this block run in textual
        // order. A field that the lookups below never reach keeps "" rather than null.
        miplib_MipDebugServiceImpl_2 = "";
        miplib_MipDebugServiceImpl_3 = "";
        miplib_MipDebugServiceImpl_4 = "";
        miplib_MipEnterpriseAdminServiceImpl_1 = "";
        miplib_MipEnterpriseAdminServiceImpl_2 = "";
        miplib_MipEnterpriseAdminServiceImpl_3 = "";
        miplib_MipEnterpriseAdminServiceImpl_4 = "";
        miplib_MipEnterpriseAdminServiceImpl_5 = "";
        miplib_MipEnterpriseAdminServiceImpl_6 = "";
        miplib_MipEnterpriseAdminServiceImpl_7 = "";
        miplib_MipEnterpriseAdminServiceImpl_8 = "";
        miplib_MipEnterpriseAdminServiceImpl_9 = "";
        miplib_MipEnterpriseAdminServiceImpl_10 = "";
        miplib_MipEnterpriseAdminServiceImpl_11 = "";
        miplib_MipEnterpriseAdminServiceImpl_12 = "";
        miplib_MipEnterpriseAdminServiceImpl_13 = "";
        miplib_MipEnterpriseAdminServiceImpl_14 = "";
        miplib_MipEnterpriseConfigServiceImpl_1 = "";
        miplib_MipEnterpriseConfigServiceImpl_2 = "";
        miplib_MipEnterpriseConfigServiceImpl_3 = "";
        miplib_MipEnterpriseConfigServiceImpl_4 = "";
        miplib_MipEnterpriseConfigServiceImpl_5 = "";
        miplib_MipEnterpriseConfigServiceImpl_6 = "";
        miplib_MipEnterpriseConfigServiceImpl_7 = "";
        miplib_MipGroupContactServiceImpl_1 = "";
        miplib_MipGroupContactServiceImpl_2 = "";
        miplib_MipGroupContactServiceImpl_3 = "";
        miplib_MipGroupServiceImpl_1 = "";
        miplib_MipGroupServiceImpl_2 = "";
        miplib_MipGroupServiceImpl_3 = "";
        miplib_MipGroupServiceImpl_4 = "";
        miplib_MipGroupServiceImpl_5 = "";
        miplib_MipGroupServiceImpl_6 = "";
        miplib_MipGroupServiceImpl_7 = "";
        miplib_MipGroupServiceImpl_8 = "";
        miplib_MipGroupServiceImpl_9 = "";
        miplib_MipGroupServiceImpl_10 = "";
        miplib_MipGroupUserServiceImpl_1 = "";
        miplib_MipGroupUserServiceImpl_2 = "";
        miplib_MipGroupUserServiceImpl_3 = "";
        miplib_MipGroupUserServiceImpl_4 = "";
        miplib_MipKeyFilterServiceImpl_1 = "";
        miplib_MipKeyFilterServiceImpl_2 = "";
        miplib_MipMmsDataServiceImpl_1 = "";
        miplib_MipMobileTypeServiceImpl_1 = "";
        miplib_MipMobileTypeServiceImpl_2 = "";
        miplib_MipMobileTypeServiceImpl_3 = "";
        miplib_MipMobileTypeServiceImpl_4 = "";
        miplib_MipMobileTypeServiceImpl_5 = "";
        miplib_MipMobileTypeServiceImpl_6 = "";
        miplib_MipMobileTypeServiceImpl_7 = "";
        miplib_MipMobileTypeServiceImpl_8 = "";
        miplib_MipMobileTypeServiceImpl_9 = "";
        miplib_MipMobileTypeServiceImpl_10 = "";
        miplib_MipMobileTypeServiceImpl_11 = "";
        miplib_MipMobileTypeServiceImpl_12 = "";
        miplib_MipMobileTypeServiceImpl_13 = "";
        miplib_MipMobileTypeServiceImpl_14 = "";
        miplib_MipMobileTypeServiceImpl_15 = "";
        miplib_MipMobileTypeServiceImpl_16 = "";
        miplib_MipMsgServiceImpl_1 = "";
        miplib_MipMsgServiceImpl_2 = "";
        miplib_MipMsgServiceImpl_3 = "";
        miplib_MipMsgServiceImpl_4 = "";
        miplib_MipMsgServiceImpl_5 = "";
        miplib_MipMsgServiceImpl_6 = "";
        miplib_MipMsgServiceImpl_7 = "";
        miplib_MipPacketServiceImpl_1 = "";
        miplib_MipPacketServiceImpl_2 = "";
        miplib_MipPacketServiceImpl_3 = "";
        miplib_MipPersonalGroupServiceImpl_1 = "";
        miplib_MipPersonalGroupServiceImpl_2 = "";
        miplib_MipPersonalGroupServiceImpl_3 = "";
        miplib_MipPersonalGroupServiceImpl_4 = "";
        miplib_MipPersonalGroupServiceImpl_5 = "";
        miplib_MipPersonalGroupServiceImpl_6 = "";
        miplib_MipPersonalUserServiceImpl_1 = "";
        miplib_MipPersonalUserServiceImpl_2 = "";
        miplib_MipPersonalUserServiceImpl_3 = "";
        miplib_MipPersonalUserServiceImpl_4 = "";
        miplib_MipPersonalUserServiceImpl_5 = "";
        miplib_MipPersonalUserServiceImpl_6 = "";
        miplib_MipPersonalUserServiceImpl_7 = "";
        miplib_MipPersonalUserServiceImpl_8 = "";
        miplib_MipPersonalUserServiceImpl_9 = "";
        miplib_MipPersonalUserServiceImpl_10 = "";
        miplib_MipPersonalUserServiceImpl_11 = "";
        miplib_MipPersonalUserServiceImpl_12 = "";
        miplib_MipPersonalUserServiceImpl_13 = "";
        miplib_MipPersonalUserServiceImpl_14 = "";
        miplib_MipPersonalUserServiceImpl_15 = "";
        miplib_MipPersonalUserServiceImpl_16 = "";
        miplib_MipPersonalUserServiceImpl_17 = "";
        miplib_MipPersonalUserServiceImpl_18 = "";
        miplib_MipPersonalUserServiceImpl_19 = "";
        miplib_MipPersonalUserServiceImpl_20 = "";
        miplib_MipPersonalUserServiceImpl_21 = "";
        miplib_MipPersonalUserServiceImpl_22 = "";
        miplib_MipSysuserExtentionServiceImpl_1 = "";
        miplib_MipSysuserExtentionServiceImpl_2 = "";
        miplib_MipSysuserExtentionServiceImpl_3 = "";
        miplib_MipSysuserExtentionServiceImpl_4 = "";
        miplib_MipSysuserExtentionServiceImpl_5 = "";
        miplib_MipSysuserExtentionServiceImpl_6 = "";
        miplib_MipSysuserExtentionServiceImpl_7 = "";
        miplib_MipSysuserServiceImpl_1 = "";
        miplib_MipSysuserServiceImpl_2 = "";
        miplib_MipSysuserServiceImpl_3 = "";
        miplib_MipSysuserServiceImpl_4 = "";
        miplib_MipSysuserServiceImpl_5 = "";
        miplib_MipSysuserServiceImpl_6 = "";
        miplib_MipSysuserServiceImpl_7 = "";
        miplib_MipSysuserServiceImpl_8 = "";
        miplib_MipSysuserServiceImpl_9 = "";
        miplib_MipSysuserServiceImpl_10 = "";
        miplib_MipSysuserServiceImpl_11 = "";
        miplib_MipSysuserServiceImpl_12 = "";
        miplib_MipSysuserServiceImpl_13 = "";
        miplib_MipSysuserServiceImpl_14 = "";
        miplib_MipSysuserServiceImpl_15 = "";
        miplib_MipSysuserServiceImpl_16 = "";
        miplib_MipSysuserServiceImpl_17 = "";
        miplib_MipSysuserServiceImpl_18 = "";
        miplib_MipSysuserServiceImpl_19 = "";
        miplib_MipSysuserServiceImpl_20 = "";
        miplib_MipSysuserServiceImpl_21 = "";
        miplib_MipSysuserServiceImpl_22 = "";
        miplib_MipSysuserServiceImpl_23 = "";
        miplib_MipSysuserServiceImpl_24 = "";
        miplib_MipSysuserServiceImpl_25 = "";
        miplib_MipSysuserServiceImpl_26 = "";
        miplib_MipSysuserServiceImpl_27 = "";
        miplib_MipSysuserServiceImpl_28 = "";
        miplib_MipSysuserServiceImpl_29 = "";
        miplib_MipSysuserServiceImpl_30 = "";
        miplib_MipSysuserServiceImpl_31 = "";
        miplib_MipSysuserServiceImpl_32 = "";
        miplib_MipSysuserServiceImpl_33 = "";
        miplib_MipSysuserServiceImpl_34 = "";
        miplib_MipSysuserServiceImpl_35 = "";
        miplib_MipSysuserServiceImpl_36 = "";
        miplib_MipSysuserServiceImpl_37 = "";
        miplib_MipSysuserServiceImpl_38 = "";
        miplib_MipSysuserServiceImpl_39 = "";
        miplib_MipSysuserServiceImpl_40 = "";
        miplib_MipSysuserServiceImpl_41 = "";
        miplib_MipSysuserServiceImpl_42 = "";
        miplib_MipSysuserServiceImpl_43 = "";
        miplib_MipSysuserServiceImpl_44 = "";
        miplib_MipSysuserServiceImpl_45 = "";
        miplib_MipSysuserServiceImpl_46 = "";
        miplib_MipSysuserServiceImpl_47 = "";
        miplib_MipSysuserServiceImpl_48 = "";
        miplib_MipSysuserServiceImpl_49 = "";
        miplib_MipSysuserServiceImpl_50 = "";
        miplib_MipSysuserServiceImpl_51 = "";
        miplib_MipSysuserServiceImpl_52 = "";
        miplib_MipSysuserServiceImpl_53 = "";
        miplib_MipSysuserServiceImpl_54 = "";
        miplib_MipSysuserServiceImpl_55 = "";
        miplib_MipSysuserServiceImpl_56 = "";
        miplib_MipSysuserServiceImpl_57 = "";
        miplib_MipSysuserServiceImpl_58 = "";
        miplib_MipSysuserServiceImpl_59 = "";
        miplib_MipSysuserServiceImpl_60 = "";
        miplib_MipSysuserServiceImpl_61 = "";
        miplib_MipSysuserServiceImpl_62 = "";
        miplib_MipSysuserServiceImpl_63 = "";
        miplib_MipSysuserServiceImpl_64 = "";
        miplib_MipSysuserServiceImpl_65 = "";
        miplib_MipSysuserServiceImpl_66 = "";
        miplib_MipSysuserServiceImpl_67 = "";
        miplib_MipSysuserServiceImpl_68 = "";
        miplib_MipSysuserServiceImpl_69 = "";
        miplib_MipSysuserServiceImpl_70 = "";
        miplib_MipSysuserServiceImpl_71 = "";
        miplib_MipSysuserServiceImpl_72 = "";
        miplib_MipSysuserServiceImpl_73 = "";
        miplib_MipSysuserServiceImpl_74 = "";
        miplib_MipSysuserServiceImpl_75 = "";
        miplib_MipSysuserServiceImpl_76 = "";
        miplib_MipSysuserServiceImpl_77 = "";
        miplib_MipSysuserServiceImpl_78 = "";
        miplib_MipSysuserServiceImpl_79 = "";
        miplib_MipSysuserServiceImpl_80 = "";
        miplib_MipSysuserServiceImpl_81 = "";
        miplib_MipSysuserServiceImpl_82 = "";
        miplib_MipSysuserServiceImpl_83 = "";
        miplib_MipSysuserServiceImpl_84 = "";
        miplib_MipSysuserServiceImpl_85 = "";
        miplib_MipSysuserServiceImpl_86 = "";
        miplib_MipSysuserServiceImpl_87 = "";
        miplib_MipSysuserServiceImpl_88 = "";
        miplib_MipSysuserServiceImpl_89 = "";
        miplib_MipSysuserServiceImpl_90 = "";
        miplib_MipSysuserServiceImpl_91 = "";
        miplib_MipSysuserServiceImpl_92 = "";
        miplib_MipSysuserServiceImpl_93 = "";
        miplib_MipSysuserServiceImpl_94 = "";
        miplib_MipSysuserServiceImpl_95 = "";
        miplib_MipSysuserServiceImpl_96 = "";
        miplib_MipSysuserServiceImpl_97 = "";
        miplib_MipSysuserServiceImpl_98 = "";
        miplib_MipSysuserServiceImpl_99 = "";
        miplib_MipSysuserServiceImpl_100 = "";
        miplib_MipSysuserServiceImpl_101 = "";
        miplib_MipSysuserServiceImpl_102 = "";
        miplib_MipSysuserServiceImpl_103 = "";
        miplib_MipSysuserServiceImpl_104 = "";
        miplib_MipSysuserServiceImpl_105 = "";
        miplib_MipSysuserServiceImpl_106 = "";
        miplib_MipSysuserServiceImpl_107 = "";
        miplib_MipSysuserServiceImpl_108 = "";
        miplib_MipSysuserServiceImpl_109 = "";
        miplib_MipSysuserServiceImpl_110 = "";
        miplib_MipSysuserServiceImpl_111 = "";
        miplib_MipSysuserServiceImpl_112 = "";
        miplib_MipSysuserServiceImpl_113 = "";
        miplib_MipSysuserServiceImpl_114 = "";
        miplib_MipSysuserServiceImpl_115 = "";
        miplib_MipSysuserServiceImpl_116 = "";
        miplib_MipSysuserServiceImpl_117 = "";
        miplib_MipSysuserServiceImpl_118 = "";
        miplib_MipSysuserServiceImpl_119 = "";
        miplib_MipSysuserServiceImpl_120 = "";
        miplib_MipSysuserServiceImpl_121 = "";
        miplib_MipSysuserServiceImpl_122 = "";
        miplib_MipSysuserServiceImpl_123 = "";
        miplib_MipSysuserServiceImpl_124 = "";
        miplib_MipSysuserServiceImpl_125 = "";
        miplib_MipSysuserServiceImpl_126 = "";
        miplib_MipSysuserServiceImpl_127 = "";
        miplib_MipSysuserServiceImpl_128 = "";
        miplib_MipSysuserServiceImpl_129 = "";
        miplib_MipSysuserServiceImpl_130 = "";
        miplib_MipSysuserServiceImpl_131 = "";
        miplib_MipSysuserServiceImpl_132 = "";
        miplib_MipSysuserServiceImpl_133 = "";
        miplib_MipSysuserServiceImpl_134 = "";
        miplib_MipSysuserServiceImpl_135 = "";
        miplib_MipSysuserServiceImpl_136 = "";
        miplib_MipSysuserServiceImpl_137 = "";
        miplib_MipSysuserServiceImpl_138 = "";
        miplib_MipSysuserServiceImpl_139 = "";
        miplib_MipSysuserServiceImpl_140 = "";
        miplib_MipSysuserServiceImpl_141 = "";
        miplib_MipSysuserServiceImpl_142 = "";
        miplib_MipSysuserServiceImpl_143 = "";
        miplib_MipSysuserServiceImpl_144 = "";
        miplib_MipUserCtrlServiceImpl_1 = "";
        miplib_MipUserCtrlServiceImpl_2 = "";
        miplib_MipUserCtrlServiceImpl_3 = "";
        miplib_MipUserCtrlServiceImpl_4 = "";
        miplib_MipUserCtrlServiceImpl_5 = "";
        miplib_MipUserCtrlServiceImpl_6 = "";
        miplib_MipUserCtrlServiceImpl_7 = "";
        miplib_MipUserCtrlServiceImpl_8 = "";
        miplib_MipUserCtrlServiceImpl_9 = "";
        miplib_MipUserCtrlServiceImpl_10 = "";
        miplib_MipUserCtrlServiceImpl_11 = "";
        miplib_MipUserCtrlServiceImpl_12 = "";
        miplib_MipUserCtrlServiceImpl_13 = "";
        miplib_MipUserCtrlServiceImpl_14 = "";
        miplib_MipUserCtrlServiceImpl_15 = "";
        miplib_MipUserCtrlServiceImpl_16 = "";
        miplib_MipUserCtrlServiceImpl_17 = "";
        miplib_MipUserCtrlServiceImpl_18 = "";
        miplib_MipWapPushUrlServiceImpl_1 = "";
        miplib_MipWapPushUrlServiceImpl_2 = "";
        miplib_PermissionServiceImpl_1 = "";
        miplib_PermissionServiceImpl_2 = "";
        miplib_PermissionServiceImpl_3 = "";
        miplib_PermissionServiceImpl_4 = "";
        miplib_PermissionServiceImpl_5 = "";
        miplib_PermissionServiceImpl_6 = "";
        miplib_PermissionServiceImpl_7 = "";
        miplib_PermissionServiceImpl_8 = "";
        miplib_PermissionServiceImpl_9 = "";
        miplib_PermissionServiceImpl_10 = "";
        miplib_PermissionServiceImpl_11 = "";
        miplib_PermissionServiceImpl_12 = "";
        miplib_PermissionServiceImpl_13 = "";
        miplib_PermissionServiceImpl_14 = "";
        miplib_PermissionServiceImpl_15 = "";
        miplib_PermissionServiceImpl_16 = "";
        miplib_PermissionServiceImpl_17 = "";
        miplib_PermissionServiceImpl_18 = "";
        miplib_PermissionServiceImpl_19 = "";
        miplib_PermissionServiceImpl_20 = "";
        miplib_PermissionServiceImpl_21 = "";
        miplib_PermissionServiceImpl_22 = "";
        miplib_PermissionServiceImpl_23 = "";
        miplib_PermissionServiceImpl_24 = "";
        miplib_SSOActionServiceImpl_1 = "";
        miplib_SSOActionServiceImpl_2 = "";
        miplib_SSOActionServiceImpl_3 = "";
        miplib_SSOActionServiceImpl_4 = "";
        miplib_SSOActionServiceImpl_5 = "";
        miplib_SSOActionServiceImpl_6 = "";
        miplib_SSOActionServiceImpl_7 = "";
        miplib_SSOActionServiceImpl_8 = "";
        miplib_SSOActionServiceImpl_9 = "";
        miplib_SSOActionServiceImpl_10 = "";
        miplib_SSOActionServiceImpl_11 = "";
        miplib_SSOActionServiceImpl_12 = "";
        miplib_SSOActionServiceImpl_13 = "";
        miplib_SSOActionServiceImpl_14 = "";
        miplib_SSOActionServiceImpl_15 = "";
        miplib_SSOActionServiceImpl_16 = "";
        miplib_SSOActionServiceImpl_17 = "";
        miplib_SSOActionServiceImpl_18 = "";
        miplib_ServerPushServiceImpl_1 = "";
        miplib_ServerPushServiceImpl_2 = "";
        miplib_ServerPushServiceImpl_3 = "";
        miplib_ServerPushServiceImpl_4 = "";
        miplib_ServerPushServiceImpl_5 = "";
        miplib_ServerPushServiceImpl_6 = "";
        miplib_ServerPushServiceImpl_7 = "";
        miplib_ServerPushServiceImpl_8 = "";
        miplib_ServerPushServiceImpl_9 = "";
        miplib_ServerPushServiceImpl_10 = "";
        miplib_ServerPushServiceImpl_11 = "";
        miplib_ServerPushServiceImpl_12 = "";
        miplib_ServerPushServiceImpl_13 = "";
        miplib_ServerPushServiceImpl_14 = "";
        miplib_ServerPushServiceImpl_15 = "";
        miplib_ServerPushServiceImpl_16 = "";
        miplib_ServerPushServiceImpl_17 = "";
        miplib_ServerPushServiceImpl_18 = "";
        miplib_ServerPushServiceImpl_19 = "";
        miplib_ServerPushServiceImpl_20 = "";
        miplib_ServerPushServiceImpl_21 = "";
        miplib_ServerPushServiceImpl_22 = "";
        miplib_ServerPushServiceImpl_23 = "";
        miplib_ServerPushServiceImpl_24 = "";
        miplib_ServerPushServiceImpl_25 = "";
        miplib_ServerPushServiceImpl_26 = "";
        miplib_ServerPushServiceImpl_27 = "";
        miplib_ServerPushServiceImpl_28 = "";
        miplib_ServerPushServiceImpl_29 = "";
        miplib_ServerPushServiceImpl_30 = "";
        miplib_ServerPushServiceImpl_31 = "";
        miplib_ServerPushServiceImpl_32 = "";
        miplib_ServerPushServiceImpl_33 = "";
        miplib_ServerPushServiceImpl_34 = "";
        miplib_ServerPushServiceImpl_35 = "";
        miplib_ServerPushServiceImpl_36 = "";
        miplib_ServerPushServiceImpl_37 = "";
        miplib_ServerPushServiceImpl_38 = "";
        miplib_ServerPushServiceImpl_39 = "";
        miplib_ServerPushServiceImpl_40 = "";
        miplib_ServerPushServiceImpl_41 = "";
        miplib_ServerPushServiceImpl_42 = "";
        miplib_ServerPushServiceImpl_43 = "";
        miplib_ServerPushServiceImpl_44 = "";
        miplib_ServerPushServiceImpl_45 = "";
        miplib_ServerPushServiceImpl_46 = "";
        miplib_APSSMSReceiver_1 = "";
        miplib_APSSMSReceiver_2 = "";
        miplib_APSSMSReceiver_3 = "";
        miplib_APSSMSReceiver_4 = "";
        miplib_WorkModelCommandNode_1 = "";
        miplib_WorkModelCommandNode_2 = "";
        miplib_WorkModelCommandNode_3 = "";
        miplib_WorkModelCommandNode_4 = "";
        miplib_WorkModelCommandNode_5 = "";
        miplib_WorkModelCommandNode_6 = "";
        miplib_WorkModelCommandNode_7 = "";
        miplib_WorkModelCommandNode_8 = "";
        miplib_WorkModelCommandNode_9 = "";
        miplib_WorkModelCommandNode_10 = "";
        miplib_WorkModelCommandNode_11 = "";
        miplib_WorkModelCommandNode_12 = "";
        miplib_WorkModelCommandNode_13 = "";
        miplib_WorkModelCommandNode_14 = "";
        miplib_USRCommandNode_1 = "";
        miplib_USRCommandNode_2 = "";
        miplib_USRCommandNode_3 = "";
        miplib_USRCommandNode_4 = "";
        miplib_USRCommandNode_5 = "";
        miplib_USRCommandNode_6 = "";
        miplib_USRCommandNode_7 = "";
        miplib_USRCommandNode_8 = "";
        miplib_USRCommandNode_9 = "";
        miplib_USRCommandNode_10 = "";
        miplib_USRCommandNode_11 = "";
        miplib_USRCommandNode_12 = "";
        miplib_USRCommandNode_13 = "";
        miplib_USRCommandNode_14 = "";
        miplib_USRCommandNode_15 = "";
        miplib_USRCommandNode_16 = "";
        miplib_USRCommandNode_17 = "";
        miplib_USRCommandNode_18 = "";
        miplib_USRCommandNode_19 = "";
        miplib_USRCommandNode_20 = "";
        miplib_USRCommandNode_21 = "";
        miplib_USRCommandNode_22 = "";
        miplib_USRCommandNode_23 = "";
        miplib_USRCommandNode_24 = "";
        miplib_USRCommandNode_25 = "";
        miplib_USRCommandNode_26 = "";
        miplib_USRCommandNode_27 = "";
        miplib_USRCommandNode_28 = "";
        miplib_USRCommandNode_29 = "";
        miplib_USRCommandNode_30 = "";
        miplib_USRCommandNode_31 = "";
        miplib_USRCommandNode_32 = "";
        miplib_USRCommandNode_33 = "";
        miplib_USRCommandNode_34 = "";
        miplib_USRCommandNode_35 = "";
        miplib_USRCommandNode_36 = "";
        miplib_USRCommandNode_37 = "";
        miplib_USRCommandNode_38 = "";
        miplib_USRCommandNode_39 = "";
        miplib_USRCommandNode_40 = "";
        miplib_USRCommandNode_41 = "";
        miplib_USRCommandNode_42 = "";
        miplib_USRCommandNode_43 = "";
        miplib_USRCommandNode_44 = "";
        miplib_USRCommandNode_45 = "";
        miplib_USRCommandNode_46 = "";
        miplib_USRCommandNode_47 = "";
        miplib_USRCommandNode_48 = "";
        miplib_USRCommandNode_49 = "";
        miplib_UpdatePWCommandNode_1 = "";
        miplib_UpdatePWCommandNode_2 = "";
        miplib_UpdatePWCommandNode_3 = "";
        miplib_UpdatePWCommandNode_4 = "";
        miplib_UpdatePWCommandNode_5 = "";
        miplib_UpdatePWCommandNode_6 = "";
        miplib_UpdatePWCommandNode_7 = "";
        miplib_UpdatePWCommandNode_8 = "";
        miplib_UpdatePWCommandNode_9 = "";
        miplib_UpdatePWCommandNode_10 = "";
        miplib_UpdatePWCommandNode_11 = "";
        miplib_UpdatePWCommandNode_12 = "";
        miplib_UpdatePWCommandNode_13 = "";
        miplib_UpdatePWCommandNode_14 = "";
        miplib_SearchContactCommandNode_1 = "";
        miplib_SearchContactCommandNode_2 = "";
        miplib_SearchContactCommandNode_3 = "";
        miplib_SearchContactCommandNode_4 = "";
        miplib_SearchContactCommandNode_5 = "";
        miplib_SearchContactCommandNode_6 = "";
        miplib_SearchContactCommandNode_7 = "";
        miplib_SearchContactCommandNode_8 = "";
        miplib_SearchContactCommandNode_9 = "";
        miplib_SearchContactCommandNode_10 = "";
        miplib_SearchContactCommandNode_11 = "";
        miplib_SearchContactCommandNode_12 = "";
        miplib_SearchContactCommandNode_13 = "";
        miplib_SearchContactCommandNode_14 = "";
        miplib_SearchContactCommandNode_15 = "";
        miplib_SearchContactCommandNode_16 = "";
        miplib_SearchContactCommandNode_17 = "";
        miplib_SearchContactCommandNode_18 = "";
        miplib_SearchContactCommandNode_19 = "";
        miplib_SearchContactCommandNode_20 = "";
        miplib_SearchContactCommandNode_21 = "";
        miplib_SearchContactCommandNode_22 = "";
        miplib_SearchContactCommandNode_23 = "";
        miplib_SearchContactCommandNode_24 = "";
        miplib_SearchContactCommandNode_25 = "";
        miplib_SearchContactCommandNode_26 = "";
        miplib_SearchContactCommandNode_27 = "";
        miplib_SearchContactCommandNode_28 = "";
        miplib_SearchContactCommandNode_29 = "";
        miplib_SearchContactCommandNode_30 = "";
        miplib_SearchContactCommandNode_31 = "";
        miplib_SearchContactCommandNode_32 = "";
        miplib_SearchContactCommandNode_33 = "";
        miplib_SearchContactCommandNode_34 = "";
        miplib_SearchContactCommandNode_35 = "";
        miplib_SearchContactCommandNode_36 = "";
        miplib_SearchContactCommandNode_37 = "";
        miplib_SearchContactCommandNode_38 = "";
        miplib_SearchContactCommandNode_39 = "";
        miplib_SearchContactCommandNode_40 = "";
        miplib_SearchContactCommandNode_41 = "";
        miplib_SearchContactCommandNode_42 = "";
        miplib_SearchContactCommandNode_43 = "";
        miplib_SearchContactCommandNode_44 = "";
        miplib_SearchContactCommandNode_45 = "";
        miplib_SearchContactCommandNode_46 = "";
        miplib_SearchContactCommandNode_47 = "";
        miplib_SearchContactCommandNode_48 = "";
        miplib_SearchContactCommandNode_49 = "";
        miplib_QRYCommandNode_1 = "";
        miplib_QRYCommandNode_2 = "";
        miplib_QRYCommandNode_3 = "";
        miplib_QRYCommandNode_4 = "";
        miplib_QRYCommandNode_5 = "";
        miplib_QRYCommandNode_6 = "";
        miplib_QRYCommandNode_7 = "";
        miplib_QRYCommandNode_8 = "";
        miplib_QRYCommandNode_9 = "";
        miplib_QRYCommandNode_10 = "";
        miplib_QRYCommandNode_11 = "";
        miplib_PGPCommandNode_1 = "";
        miplib_PGPCommandNode_2 = "";
        miplib_PGPCommandNode_3 = "";
        miplib_DPSCommandNode_1 = "";
        miplib_DPSCommandNode_2 = "";
        miplib_DPSCommandNode_3 = "";
        miplib_DPSCommandNode_4 = "";
        miplib_DPSCommandNode_5 = "";
        miplib_DPSCommandNode_6 = "";
        miplib_DPSCommandNode_7 = "";
        miplib_DPSCommandNode_8 = "";
        miplib_DPSCommandNode_9 = "";
        miplib_DPSCommandNode_10 = "";
        miplib_DPSCommandNode_11 = "";
        miplib_DPSCommandNode_12 = "";
        miplib_DPSCommandNode_13 = "";
        miplib_DPSCommandNode_14 = "";
        miplib_DPSCommandNode_15 = "";
        miplib_DPSCommandNode_16 = "";
        miplib_DPSCommandNode_17 = "";
        miplib_DPSCommandNode_18 = "";
        miplib_DPSCommandNode_19 = "";
        miplib_DPSCommandNode_20 = "";
        miplib_DPSCommandNode_21 = "";
        miplib_ContactCommandNode_1 = "";
        miplib_ContactCommandNode_2 = "";
        miplib_ContactCommandNode_3 = "";
        miplib_ContactCommandNode_4 = "";
        miplib_ContactCommandNode_5 = "";
        miplib_ContactCommandNode_6 = "";
        miplib_ContactCommandNode_7 = "";
        miplib_ContactCommandNode_8 = "";
        miplib_ContactCommandNode_9 = "";
        miplib_ContactCommandNode_10 = "";
        miplib_ContactCommandNode_11 = "";
        miplib_ContactCommandNode_12 = "";
        miplib_ContactCommandNode_13 = "";
        miplib_ContactCommandNode_14 = "";
        miplib_ContactCommandNode_15 = "";
        miplib_ContactCommandNode_16 = "";
        miplib_ContactCommandNode_17 = "";
        miplib_ContactCommandNode_18 = "";
        miplib_ContactCommandNode_19 = "";
        miplib_ContactCommandNode_20 = "";
        miplib_ContactCommandNode_21 = "";
        miplib_ContactCommandNode_22 = "";
        miplib_ContactCommandNode_23 = "";
        miplib_ContactCommandNode_24 = "";
        miplib_ContactCommandNode_25 = "";
        miplib_ContactCommandNode_26 = "";
        miplib_ContactCommandNode_27 = "";
        miplib_ContactCommandNode_28 = "";
        miplib_ContactCommandNode_29 = "";
        miplib_ContactCommandNode_30 = "";
        miplib_ContactCommandNode_31 = "";
        miplib_ContactCommandNode_32 = "";
        miplib_ContactCommandNode_33 = "";
        miplib_ContactCommandNode_34 = "";
        miplib_ContactCommandNode_35 = "";
        miplib_ContactCommandNode_36 = "";
        miplib_ContactCommandNode_37 = "";
        miplib_ContactCommandNode_38 = "";
        miplib_ContactCommandNode_39 = "";
        miplib_ContactCommandNode_40 = "";
        miplib_ContactCommandNode_41 = "";
        miplib_ContactCommandNode_42 = "";
        miplib_ContactCommandNode_43 = "";
        miplib_ContactCommandNode_44 = "";
        miplib_ContactCommandNode_45 = "";
        miplib_ContactCommandNode_46 = "";
        miplib_ContactCommandNode_47 = "";
        miplib_ContactCommandNode_48 = "";
        miplib_ContactCommandNode_49 = "";
        miplib_ContactCommandNode_50 = "";
        miplib_ContactCommandNode_51 = "";
        miplib_ContactCommandNode_52 = "";
        miplib_ContactCommandNode_53 = "";
        miplib_ContactCommandNode_54 = "";
        miplib_ContactCommandNode_55 = "";
        miplib_ContactCommandNode_56 = "";
        miplib_ContactCommandNode_57 = "";
        miplib_ContactCommandNode_58 = "";
        miplib_ContactCommandNode_59 = "";
        miplib_ContactCommandNode_60 = "";
        miplib_ContactCommandNode_61 = "";
        miplib_ContactCommandNode_62 = "";
        miplib_ContactCommandNode_63 = "";
        miplib_ContactCommandNode_64 = "";
        miplib_ContactCommandNode_65 = "";
        miplib_ContactCommandNode_66 = "";
        miplib_CatalogUtils_1 = "";
        miplib_CatalogUtils_2 = "";
        miplib_CatalogUtils_3 = "";
        miplib_CatalogUtils_4 = "";
        miplib_CatalogUtils_5 = "";
        miplib_CatalogUtils_6 = "";
        miplib_CatalogUtils_7 = "";
        miplib_CatalogUtils_8 = "";
        miplib_CatalogUtils_9 = "";
        miplib_CatalogUtils_10 = "";
        miplib_CatalogUtils_11 = "";
        miplib_CatalogUtils_12 = "";
        miplib_CatalogUtils_13 = "";
        miplib_CatalogUtils_14 = "";
        miplib_HttpHelper_1 = "";
        miplib_HttpHelper_2 = "";
        miplib_HttpHelper_3 = "";
        miplib_HttpHelper_4 = "";
        miplib_HttpHelper_5 = "";
        miplib_HttpHelper_6 = "";
        miplib_HttpHelper_7 = "";
        miplib_HttpHelper_8 = "";
        miplib_HttpHelper_9 = "";
        miplib_HttpHelper_10 = "";
        miplib_MMSSenderDelegator_1 = "";
        miplib_MMSSenderDelegator_2 = "";
        miplib_MMSSenderDelegator_3 = "";
        miplib_MMSSenderDelegator_4 = "";
        miplib_MMSSenderDelegator_5 = "";
        miplib_MMSSenderDelegator_6 = "";
        miplib_MMSSenderDelegator_7 = "";
        miplib_MMSSenderDelegator_8 = "";
        miplib_MipMmsService_1 = "";
        miplib_MipMmsService_2 = "";
        miplib_MipMmsService_3 = "";
        miplib_MipMmsService_4 = "";
        miplib_DHMMSUtil_1 = "";
        miplib_DHMMSUtil_2 = "";
        miplib_DHMMSUtil_3 = "";
        miplib_DHMMSUtil_4 = "";
        miplib_DHMMSUtil_5 = "";
        miplib_DHMMSUtil_6 = "";
        miplib_DHMMSUtil_7 = "";
        miplib_DHMMSUtil_8 = "";
        miplib_DHMMSUtil_9 = "";
        miplib_DHMMSUtil_10 = "";
        miplib_DHMMSUtil_11 = "";
        miplib_DHMMSUtil_12 = "";
        miplib_DHMMSUtil_13 = "";
        miplib_DHMMSUtil_14 = "";
        miplib_DHMMSUtil_15 = "";
        miplib_DHMMSUtil_16 = "";
        miplib_DHMMSUtil_17 = "";
        miplib_DHMMSUtil_18 = "";
        miplib_DhMailUtils_1 = "";
        miplib_DhMailUtils_2 = "";
        miplib_DhMailUtils_3 = "";
        miplib_DhMailUtils_4 = "";
        miplib_DhMailUtils_5 = "";
        miplib_DhMailUtils_6 = "";
        miplib_DhMailUtils_7 = "";
        miplib_DHMMSReceiver_1 = "";
        miplib_SMSSenderDelegator_1 = "";
        miplib_SMSSenderDelegator_2 = "";
        miplib_WapPushRequestor_1 = "";
        miplib_WapPushRequestor_2 = "";
        miplib_WapPushRequestor_3 = "";
        miplib_WapPushRequestor_4 = "";
        miplib_WapPushRequestor_5 = "";
        miplib_WapPushRequestor_6 = "";
        miplib_MipRouterServiceImpl_1 = "";
        miplib_MipRouterServiceImpl_2 = "";
        miplib_MipRouterServiceImpl_3 = "";
        miplib_MipRouterServiceImpl_4 = "";
        miplib_MipClientAppServiceImpl_01 = "";
        miplib_MipClientAppServiceImpl_02 = "";
        miplib_MipClientAppServiceImpl_03 = "";
        miplib_MipClientAppServiceImpl_04 = "";
        miplib_BindUserCommandNode_1 = "";
        miplib_BindUserCommandNode_2 = "";
        miplib_BindUserCommandNode_3 = "";
        miplib_BindUserCommandNode_4 = "";
        miplib_BindUserCommandNode_5 = "";
        miplib_BindUserCommandNode_6 = "";
        miplib_BindUserCommandNode_7 = "";
        miplib_BindUserCommandNode_8 = "";
        miplib_BindUserCommandNode_9 = "";
        miplib_BindUserCommandNode_10 = "";
        miplib_BindPhoneCommandNode_1 = "";
        miplib_BindPhoneCommandNode_2 = "";
        miplib_BindPhoneCommandNode_3 = "";
        miplib_BindPhoneCommandNode_4 = "";
        miplib_BindPhoneCommandNode_5 = "";
        miplib_BindPhoneCommandNode_6 = "";
        miplib_BindPhoneCommandNode_7 = "";
        miplib_BindPhoneCommandNode_8 = "";
        miplib_BindPhoneCommandNode_9 = "";
        miplib_CTCCRouteWorker_1 = "";
        miplib_CTCCRouteWorker_2 = "";
        miplib_CTCCRouteWorker_3 = "";
        miplib_CTCCRouteWorker_4 = "";
        miplib_MipPeriodServiceImpl_1 = "";
        miplib_MipPeriodServiceImpl_2 = "";
        miplib_MipPeriodServiceImpl_3 = "";
        miplib_MipPeriodServiceImpl_4 = "";
        miplib_MipPeriodServiceImpl_5 = "";
        miplib_MipPeriodServiceImpl_6 = "";
        // This is the last field the reset covers and also the last field declared, so the reset
        // list ends where the declarations end.
        miplib_MipAppConfigServiceImpl_1 = "";
        // One stream variable is reused for both files, so each stream must be closed before the
        // variable is reassigned.
        InputStream inputStream = null;
        // Class-loader resource names take no leading slash and resolve from the class path root.
        // If debug.properties is missing, this stream is null and load(null) throws
        // NullPointerException. The IOException handler does not catch that, so class
        // initialization fails.
        inputStream = MipLibUi.class.getClassLoader().getResourceAsStream("debug.properties");
        // p is declared outside the try so that the lookups in the second try can read whichever
        // table the first try left in it.
        Properties p = new Properties();
        // One handler covers the debug.properties read, the locale read and both closes. A failure
        // in any of them skips the rest of this try, so a failed debug.properties read also skips
        // choosing a locale file.
        try {
            // Properties.load leaves the stream open when it returns, which is why each stream
            // gets its own close call.
            p.load(inputStream);
            // Closed now because the next step reassigns inputStream to the locale file.
            inputStream.close();
            // localLanguage has to be read before p is replaced; once a locale file is chosen, p
            // no longer holds debug.properties settings.
            String lang = p.getProperty("localLanguage");
            // StringUtils.equals accepts null, so an absent localLanguage key matches no branch.
            // Any value other than "0", "1" or "2", including an absent key, leaves p holding
            // debug.properties itself, and every message key below is then looked up in that file.
            if (StringUtils.equals(lang, "0")) {
                // The missing-file rule for debug.properties applies here too: if this resource is
                // not on the class path, load receives null and class initialization fails.
                inputStream = MipLibUi.class.getClassLoader().getResourceAsStream("Locale_zh_CN.properties");
                // A fresh Properties keeps debug.properties entries out of the message lookups. A
                // key missing from the locale file therefore fails below instead of being read
                // from debug.properties.
                p = new Properties();
                // The loaded table replaces p entirely. A localLanguage key in the locale file has
                // no effect, because lang was read before this point. As an example of the text
                // path, the UTF-8 bytes E4 B8 AD load here as the three chars U+00E4 U+00B8
                // U+00AD, and the conversion below rebuilds U+4E2D.
                p.load(inputStream);
            } else if (StringUtils.equals(lang, "1")) {
                // The same missing-file rule applies to this file.
                inputStream = MipLibUi.class.getClassLoader().getResourceAsStream("Locale_US.properties");
                // Only one branch runs, so a single initialization reads at most two files:
                // debug.properties and at most one locale file.
                p = new Properties();
                // Whatever text this file holds goes through the same byte conversion below, so
                // any non-ASCII text in it must also be stored as UTF-8.
                p.load(inputStream);
            } else if (StringUtils.equals(lang, "2")) {
                // The same missing-file rule applies to this file.
                inputStream = MipLibUi.class.getClassLoader().getResourceAsStream("Locale_Thai.properties");
                // localLanguage must be exactly "2". Properties.load keeps trailing spaces, so a
                // line localLanguage=2 followed by a space holds "2 " and selects no file.
                p = new Properties();
                // For example, a Thai character stored as the UTF-8 bytes E0 B8 81 loads as U+00E0
                // U+00B8 U+0081, and the conversion below turns it back into U+0E01.
                p.load(inputStream);
            }
            // This closes whichever stream was loaded last. When no branch matched, that is the
            // debug.properties stream already closed above, and the Closeable contract gives a
            // second close no effect.
            inputStream.close();
        } catch (IOException e) {
            // A read failure is only printed. The lookups below still run against whatever p holds
            // at that point, which may be a partly loaded table, so any key it lacks fails at
            // getBytes.
            e.printStackTrace();
        }
        // Nothing reads the stream past this point; only p is used.
        inputStream = null;

        // Only UnsupportedEncodingException is caught here. If it were thrown, the assignments
        // after the throwing one would be skipped and those fields would keep their earlier "".
        // Fields assigned before it would keep their file text.
        try {
            // Properties.load(InputStream) reads the file as ISO 8859-1, one char per byte, so a
            // UTF-8 file arrives with each multibyte character split into several chars. Encoding
            // the string back to ISO 8859-1 recovers the file's original bytes, and decoding those
            // bytes as UTF-8 rebuilds the text. For example, the UTF-8 bytes 0xC3 0xA9 load as the
            // two chars U+00C3 U+00A9; getBytes returns 0xC3 0xA9, and the decode yields the
            // single char U+00E9. ASCII text comes through unchanged. Every lookup below uses this
            // same pair of conversions.
            miplib_MipContactImp_1 = (new String(p.getProperty("miplib_MipContactImp_1").getBytes("ISO8859-1"),
                    "utf-8"));
            // If a key such as this one is absent, getProperty returns null and calling getBytes
            // on it throws NullPointerException. That exception is not caught, so it leaves the
            // static block. The JVM wraps it in ExceptionInInitializerError for the first caller,
            // and every later use of the class in that class loader throws NoClassDefFoundError.
            miplib_MipContactImp_2 = (new String(p.getProperty("miplib_MipContactImp_2").getBytes("ISO8859-1"),
                    "utf-8"));
            // Lookups run one by one in this order and stop at the first missing key. When several
            // keys are missing, only the earliest in this list shows up in the failure, and each
            // later one surfaces only after the earlier ones are added.
            miplib_MipContactImp_3 = (new String(p.getProperty("miplib_MipContactImp_3").getBytes("ISO8859-1"),
                    "utf-8"));

            // A key present with an empty value, as in a line holding only the key and an equals
            // sign, returns "" rather than null. The conversion turns it into "" without error.
            miplib_ContactImplFactory_1 = (new String(p.getProperty("miplib_ContactImplFactory_1").getBytes(
                    "ISO8859-1"), "utf-8"));

            // Properties.load drops the whitespace between the separator and the value but keeps
            // any trailing whitespace. A message ending in a space therefore keeps that space in
            // the field.
            miplib_MipUserStatisticsServiceImpl_1 = (new String(p.getProperty(
                    "miplib_MipUserStatisticsServiceImpl_1").getBytes("ISO8859-1"), "utf-8"));

            miplib_SMS_BMCCQxt_1 = (new String(p.getProperty("miplib_SMS_BMCCQxt_1").getBytes("ISO8859-1"),
                    "utf-8"));

            // A locale file saved with a UTF-8 byte order mark starts with the bytes EF BB BF,
            // which Properties.load reads as the chars U+00EF U+00BB U+00BF. The loader does not
            // treat them as whitespace, so they become part of the first key in the file, and that
            // key can no longer be found under its plain name.
            miplib_SMS_XXJ_JX_1 = (new String(p.getProperty("miplib_SMS_XXJ_JX_1").getBytes("ISO8859-1"),
                    "utf-8"));

            // A file saved in a single-byte encoding instead of UTF-8 gives byte runs that are not
            // valid UTF-8. The String constructor used here leaves the result for such bytes
            // unspecified, so the field will not match the file text.
            miplib_SMS_DHWG_1 = (new String(p.getProperty("miplib_SMS_DHWG_1").getBytes("ISO8859-1"), "utf-8"));

            // If a key appears twice in the selected file, the later line wins. Each entry is put
            // into the same hash table, and the second put replaces the first.
            miplib_SMS_HWCMPP2_1 = (new String(p.getProperty("miplib_SMS_HWCMPP2_1").getBytes("ISO8859-1"),
                    "utf-8"));

            // Properties.load turns escapes such as \n and \t into newline and tab chars before
            // this conversion runs. Being ASCII, they pass through getBytes and the UTF-8 decode
            // unchanged.
            miplib_SMS_HWCMPP3_1 = (new String(p.getProperty("miplib_SMS_HWCMPP3_1").getBytes("ISO8859-1"),
                    "utf-8"));

            // A value may span several lines in the file: a backslash at the end of a line joins
            // the next line to it. The whitespace at the start of the continued line is dropped,
            // all before the conversion runs.
            miplib_SMS_ISAG_1 = (new String(p.getProperty("miplib_SMS_ISAG_1").getBytes("ISO8859-1"), "utf-8"));

            // Only the first unescaped '=', ':' or whitespace after the key separates key from
            // value, so these two values may contain '=' or ':' freely.
            miplib_ServerConfig_1 = (new String(p.getProperty("miplib_ServerConfig_1").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_ServerConfig_2 = (new String(p.getProperty("miplib_ServerConfig_2").getBytes("ISO8859-1"),
                    "utf-8"));

            // Key lookup is exact and case-sensitive. A locale file that spells this key with
            // different capitals leaves getProperty returning null.
            miplib_MipRoleManager_1 = (new String(p.getProperty("miplib_MipRoleManager_1").getBytes("ISO8859-1"),
                    "utf-8"));

            // Properties.load treats a line whose first non-blank char is '#' or '!' as a comment.
            // A key commented out in the locale file therefore counts as missing here.
            miplib_MipSysuserExtentionManager_1 = (new String(p.getProperty(
                    "miplib_MipSysuserExtentionManager_1").getBytes("ISO8859-1"), "utf-8"));

            // p was created with no default table, so getProperty looks only at entries loaded
            // from the chosen file and returns null for anything else.
            miplib_MipSysuserManager_1 = (new String(p.getProperty("miplib_MipSysuserManager_1").getBytes(
                    "ISO8859-1"), "utf-8"));

            // Each assignment builds a new String from a new byte array. This work runs once per
            // class loader, during initialization, and later reads of the field do not repeat it.
            miplib_MipGroupContactManager_1 = (new String(p.getProperty("miplib_MipGroupContactManager_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipGroupContactManager_2 = (new String(p.getProperty("miplib_MipGroupContactManager_2")
                    .getBytes("ISO8859-1"), "utf-8"));

            // Plain ASCII text is the same byte sequence in ISO 8859-1 and in UTF-8. A value such
            // as Error comes out of the conversion identical to what getProperty returned.
            miplib_MipSysuser_1 = (new String(p.getProperty("miplib_MipSysuser_1").getBytes("ISO8859-1"),
                    "utf-8"));

            // In ISO 8859-1, each byte value from 0x00 to 0xFF maps to exactly one char from
            // U+0000 to U+00FF and back. getBytes therefore restores exactly the bytes the file
            // held, and only the UTF-8 decode can change the text.
            miplib_LdapConnector_1 = (new String(p.getProperty("miplib_LdapConnector_1").getBytes("ISO8859-1"),
                    "utf-8"));

            // All nine keys, _1 to _9, must be present in the selected file.
            miplib_CommunicationAbilityServiceImpl_1 = (new String(p.getProperty(
                    "miplib_CommunicationAbilityServiceImpl_1").getBytes("ISO8859-1"), "utf-8"));
            miplib_CommunicationAbilityServiceImpl_2 = (new String(p.getProperty(
                    "miplib_CommunicationAbilityServiceImpl_2").getBytes("ISO8859-1"), "utf-8"));
            miplib_CommunicationAbilityServiceImpl_3 = (new String(p.getProperty(
                    "miplib_CommunicationAbilityServiceImpl_3").getBytes("ISO8859-1"), "utf-8"));
            miplib_CommunicationAbilityServiceImpl_4 = (new String(p.getProperty(
                    "miplib_CommunicationAbilityServiceImpl_4").getBytes("ISO8859-1"), "utf-8"));
            miplib_CommunicationAbilityServiceImpl_5 = (new String(p.getProperty(
                    "miplib_CommunicationAbilityServiceImpl_5").getBytes("ISO8859-1"), "utf-8"));
            miplib_CommunicationAbilityServiceImpl_6 = (new String(p.getProperty(
                    "miplib_CommunicationAbilityServiceImpl_6").getBytes("ISO8859-1"), "utf-8"));
            miplib_CommunicationAbilityServiceImpl_7 = (new String(p.getProperty(
                    "miplib_CommunicationAbilityServiceImpl_7").getBytes("ISO8859-1"), "utf-8"));
            miplib_CommunicationAbilityServiceImpl_8 = (new String(p.getProperty(
                    "miplib_CommunicationAbilityServiceImpl_8").getBytes("ISO8859-1"), "utf-8"));
            miplib_CommunicationAbilityServiceImpl_9 = (new String(p.getProperty(
                    "miplib_CommunicationAbilityServiceImpl_9").getBytes("ISO8859-1"), "utf-8"));

            // All fifteen keys, _1 to _15, must be present in the selected file.
            miplib_MipBranchServiceImpl_1 = (new String(p.getProperty("miplib_MipBranchServiceImpl_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_2 = (new String(p.getProperty("miplib_MipBranchServiceImpl_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_3 = (new String(p.getProperty("miplib_MipBranchServiceImpl_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_4 = (new String(p.getProperty("miplib_MipBranchServiceImpl_4").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_5 = (new String(p.getProperty("miplib_MipBranchServiceImpl_5").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_6 = (new String(p.getProperty("miplib_MipBranchServiceImpl_6").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_7 = (new String(p.getProperty("miplib_MipBranchServiceImpl_7").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_8 = (new String(p.getProperty("miplib_MipBranchServiceImpl_8").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_9 = (new String(p.getProperty("miplib_MipBranchServiceImpl_9").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_10 = (new String(p.getProperty("miplib_MipBranchServiceImpl_10").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_11 = (new String(p.getProperty("miplib_MipBranchServiceImpl_11").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_12 = (new String(p.getProperty("miplib_MipBranchServiceImpl_12").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_13 = (new String(p.getProperty("miplib_MipBranchServiceImpl_13").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_14 = (new String(p.getProperty("miplib_MipBranchServiceImpl_14").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipBranchServiceImpl_15 = (new String(p.getProperty("miplib_MipBranchServiceImpl_15").getBytes(
                    "ISO8859-1"), "utf-8"));

            // Single key, read between the MipBranchServiceImpl and MipCustomCatalogServiceImpl
            // groups. The MipUserOfAppServiceImpl fields declared next to it are looked up much
            // later.
            miplib_MipConfigServiceImpl_1 = (new String(p.getProperty("miplib_MipConfigServiceImpl_1").getBytes(
                    "ISO8859-1"), "utf-8"));

            // All fourteen keys, _1 to _14, must be present in the selected file.
            miplib_MipCustomCatalogServiceImpl_1 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_1").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_2 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_2").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_3 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_3").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_4 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_4").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_5 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_5").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_6 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_6").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_7 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_7").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_8 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_8").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_9 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_9").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_10 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_10").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_11 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_11").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_12 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_12").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_13 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_13").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomCatalogServiceImpl_14 = (new String(p.getProperty(
                    "miplib_MipCustomCatalogServiceImpl_14").getBytes("ISO8859-1"), "utf-8"));

            // All seventeen keys, _1 to _17, must be present in the selected file.
            miplib_MipCustomSysuserServiceImpl_1 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_1").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_2 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_2").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_3 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_3").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_4 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_4").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_5 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_5").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_6 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_6").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_7 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_7").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_8 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_8").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_9 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_9").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_10 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_10").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_11 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_11").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_12 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_12").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_13 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_13").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_14 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_14").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_15 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_15").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_16 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_16").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipCustomSysuserServiceImpl_17 = (new String(p.getProperty(
                    "miplib_MipCustomSysuserServiceImpl_17").getBytes("ISO8859-1"), "utf-8"));

            // _1 starts as "" from its declaration and _2 to _4 from the reset at the top of the
            // static block. All four are read here in the same way.
            miplib_MipDebugServiceImpl_1 = (new String(p.getProperty("miplib_MipDebugServiceImpl_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipDebugServiceImpl_2 = (new String(p.getProperty("miplib_MipDebugServiceImpl_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipDebugServiceImpl_3 = (new String(p.getProperty("miplib_MipDebugServiceImpl_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipDebugServiceImpl_4 = (new String(p.getProperty("miplib_MipDebugServiceImpl_4").getBytes(
                    "ISO8859-1"), "utf-8"));

            // All fourteen keys, _1 to _14, must be present in the selected file.
            miplib_MipEnterpriseAdminServiceImpl_1 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_1").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_2 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_2").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_3 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_3").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_4 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_4").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_5 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_5").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_6 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_6").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_7 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_7").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_8 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_8").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_9 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_9").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_10 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_10").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_11 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_11").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_12 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_12").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_13 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_13").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseAdminServiceImpl_14 = (new String(p.getProperty(
                    "miplib_MipEnterpriseAdminServiceImpl_14").getBytes("ISO8859-1"), "utf-8"));

            // Seven keys, _1 to _7, each needed in the selected file. The order of keys inside the
            // file does not matter, because Properties stores them in a hash table and each lookup
            // is by name.
            miplib_MipEnterpriseConfigServiceImpl_1 = (new String(p.getProperty(
                    "miplib_MipEnterpriseConfigServiceImpl_1").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseConfigServiceImpl_2 = (new String(p.getProperty(
                    "miplib_MipEnterpriseConfigServiceImpl_2").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseConfigServiceImpl_3 = (new String(p.getProperty(
                    "miplib_MipEnterpriseConfigServiceImpl_3").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseConfigServiceImpl_4 = (new String(p.getProperty(
                    "miplib_MipEnterpriseConfigServiceImpl_4").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseConfigServiceImpl_5 = (new String(p.getProperty(
                    "miplib_MipEnterpriseConfigServiceImpl_5").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseConfigServiceImpl_6 = (new String(p.getProperty(
                    "miplib_MipEnterpriseConfigServiceImpl_6").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipEnterpriseConfigServiceImpl_7 = (new String(p.getProperty(
                    "miplib_MipEnterpriseConfigServiceImpl_7").getBytes("ISO8859-1"), "utf-8"));

            // Three keys, _1 to _3. The MipGroupContactManager keys read earlier are a separate
            // set, so each group needs its own entries.
            miplib_MipGroupContactServiceImpl_1 = (new String(p.getProperty("miplib_MipGroupContactServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipGroupContactServiceImpl_2 = (new String(p.getProperty("miplib_MipGroupContactServiceImpl_2")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipGroupContactServiceImpl_3 = (new String(p.getProperty("miplib_MipGroupContactServiceImpl_3")
                    .getBytes("ISO8859-1"), "utf-8"));

            // Ten keys, _1 to _10. The _10 key has a two-digit suffix, but _1 to _9 carry no
            // padding.
            miplib_MipGroupServiceImpl_1 = (new String(p.getProperty("miplib_MipGroupServiceImpl_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipGroupServiceImpl_2 = (new String(p.getProperty("miplib_MipGroupServiceImpl_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipGroupServiceImpl_3 = (new String(p.getProperty("miplib_MipGroupServiceImpl_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipGroupServiceImpl_4 = (new String(p.getProperty("miplib_MipGroupServiceImpl_4").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipGroupServiceImpl_5 = (new String(p.getProperty("miplib_MipGroupServiceImpl_5").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipGroupServiceImpl_6 = (new String(p.getProperty("miplib_MipGroupServiceImpl_6").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipGroupServiceImpl_7 = (new String(p.getProperty("miplib_MipGroupServiceImpl_7").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipGroupServiceImpl_8 = (new String(p.getProperty("miplib_MipGroupServiceImpl_8").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipGroupServiceImpl_9 = (new String(p.getProperty("miplib_MipGroupServiceImpl_9").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipGroupServiceImpl_10 = (new String(p.getProperty("miplib_MipGroupServiceImpl_10").getBytes(
                    "ISO8859-1"), "utf-8"));

            // Four keys, _1 to _4. Each must exist in whichever of the four possible tables p
            // holds: debug.properties or one of the three locale files.
            miplib_MipGroupUserServiceImpl_1 = (new String(p.getProperty("miplib_MipGroupUserServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipGroupUserServiceImpl_2 = (new String(p.getProperty("miplib_MipGroupUserServiceImpl_2")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipGroupUserServiceImpl_3 = (new String(p.getProperty("miplib_MipGroupUserServiceImpl_3")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipGroupUserServiceImpl_4 = (new String(p.getProperty("miplib_MipGroupUserServiceImpl_4")
                    .getBytes("ISO8859-1"), "utf-8"));

            // Two keys, _1 and _2. As with every lookup here, a missing key throws before the
            // assignment, so the field never holds null.
            miplib_MipKeyFilterServiceImpl_1 = (new String(p.getProperty("miplib_MipKeyFilterServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipKeyFilterServiceImpl_2 = (new String(p.getProperty("miplib_MipKeyFilterServiceImpl_2")
                    .getBytes("ISO8859-1"), "utf-8"));

            // Single key. Its field is assigned once here, and nothing else in this class writes
            // it again.
            miplib_MipMmsDataServiceImpl_1 = (new String(p.getProperty("miplib_MipMmsDataServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));

            // All sixteen keys, _1 to _16, must be present in the selected file.
            miplib_MipMobileTypeServiceImpl_1 = (new String(p.getProperty("miplib_MipMobileTypeServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_2 = (new String(p.getProperty("miplib_MipMobileTypeServiceImpl_2")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_3 = (new String(p.getProperty("miplib_MipMobileTypeServiceImpl_3")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_4 = (new String(p.getProperty("miplib_MipMobileTypeServiceImpl_4")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_5 = (new String(p.getProperty("miplib_MipMobileTypeServiceImpl_5")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_6 = (new String(p.getProperty("miplib_MipMobileTypeServiceImpl_6")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_7 = (new String(p.getProperty("miplib_MipMobileTypeServiceImpl_7")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_8 = (new String(p.getProperty("miplib_MipMobileTypeServiceImpl_8")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_9 = (new String(p.getProperty("miplib_MipMobileTypeServiceImpl_9")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_10 = (new String(p.getProperty(
                    "miplib_MipMobileTypeServiceImpl_10").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_11 = (new String(p.getProperty(
                    "miplib_MipMobileTypeServiceImpl_11").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_12 = (new String(p.getProperty(
                    "miplib_MipMobileTypeServiceImpl_12").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_13 = (new String(p.getProperty(
                    "miplib_MipMobileTypeServiceImpl_13").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_14 = (new String(p.getProperty(
                    "miplib_MipMobileTypeServiceImpl_14").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_15 = (new String(p.getProperty(
                    "miplib_MipMobileTypeServiceImpl_15").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipMobileTypeServiceImpl_16 = (new String(p.getProperty(
                    "miplib_MipMobileTypeServiceImpl_16").getBytes("ISO8859-1"), "utf-8"));

            // Seven keys, _1 to _7, read in suffix order. A gap such as a missing _4 is reported
            // at _4 even if _5 to _7 exist.
            miplib_MipMsgServiceImpl_1 = (new String(p.getProperty("miplib_MipMsgServiceImpl_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipMsgServiceImpl_2 = (new String(p.getProperty("miplib_MipMsgServiceImpl_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipMsgServiceImpl_3 = (new String(p.getProperty("miplib_MipMsgServiceImpl_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipMsgServiceImpl_4 = (new String(p.getProperty("miplib_MipMsgServiceImpl_4").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipMsgServiceImpl_5 = (new String(p.getProperty("miplib_MipMsgServiceImpl_5").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipMsgServiceImpl_6 = (new String(p.getProperty("miplib_MipMsgServiceImpl_6").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipMsgServiceImpl_7 = (new String(p.getProperty("miplib_MipMsgServiceImpl_7").getBytes(
                    "ISO8859-1"), "utf-8"));

            // Three keys, _1 to _3, read in suffix order like every group here.
            miplib_MipPacketServiceImpl_1 = (new String(p.getProperty("miplib_MipPacketServiceImpl_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipPacketServiceImpl_2 = (new String(p.getProperty("miplib_MipPacketServiceImpl_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipPacketServiceImpl_3 = (new String(p.getProperty("miplib_MipPacketServiceImpl_3").getBytes(
                    "ISO8859-1"), "utf-8"));

            // Six keys, _1 to _6. The MipPersonalUserServiceImpl keys that follow are a separate
            // set even though the prefixes share their start.
            miplib_MipPersonalGroupServiceImpl_1 = (new String(p.getProperty(
                    "miplib_MipPersonalGroupServiceImpl_1").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalGroupServiceImpl_2 = (new String(p.getProperty(
                    "miplib_MipPersonalGroupServiceImpl_2").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalGroupServiceImpl_3 = (new String(p.getProperty(
                    "miplib_MipPersonalGroupServiceImpl_3").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalGroupServiceImpl_4 = (new String(p.getProperty(
                    "miplib_MipPersonalGroupServiceImpl_4").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalGroupServiceImpl_5 = (new String(p.getProperty(
                    "miplib_MipPersonalGroupServiceImpl_5").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalGroupServiceImpl_6 = (new String(p.getProperty(
                    "miplib_MipPersonalGroupServiceImpl_6").getBytes("ISO8859-1"), "utf-8"));

            // All twenty-two keys, _1 to _22, must be present in the selected file.
            miplib_MipPersonalUserServiceImpl_1 = (new String(p.getProperty("miplib_MipPersonalUserServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_2 = (new String(p.getProperty("miplib_MipPersonalUserServiceImpl_2")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_3 = (new String(p.getProperty("miplib_MipPersonalUserServiceImpl_3")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_4 = (new String(p.getProperty("miplib_MipPersonalUserServiceImpl_4")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_5 = (new String(p.getProperty("miplib_MipPersonalUserServiceImpl_5")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_6 = (new String(p.getProperty("miplib_MipPersonalUserServiceImpl_6")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_7 = (new String(p.getProperty("miplib_MipPersonalUserServiceImpl_7")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_8 = (new String(p.getProperty("miplib_MipPersonalUserServiceImpl_8")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_9 = (new String(p.getProperty("miplib_MipPersonalUserServiceImpl_9")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_10 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_10").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_11 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_11").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_12 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_12").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_13 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_13").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_14 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_14").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_15 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_15").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_16 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_16").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_17 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_17").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_18 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_18").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_19 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_19").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_20 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_20").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_21 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_21").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPersonalUserServiceImpl_22 = (new String(p.getProperty(
                    "miplib_MipPersonalUserServiceImpl_22").getBytes("ISO8859-1"), "utf-8"));

            // Seven keys, _1 to _7. The key text is used literally, so each locale file must spell
            // the prefix exactly as written here.
            miplib_MipSysuserExtentionServiceImpl_1 = (new String(p.getProperty(
                    "miplib_MipSysuserExtentionServiceImpl_1").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserExtentionServiceImpl_2 = (new String(p.getProperty(
                    "miplib_MipSysuserExtentionServiceImpl_2").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserExtentionServiceImpl_3 = (new String(p.getProperty(
                    "miplib_MipSysuserExtentionServiceImpl_3").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserExtentionServiceImpl_4 = (new String(p.getProperty(
                    "miplib_MipSysuserExtentionServiceImpl_4").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserExtentionServiceImpl_5 = (new String(p.getProperty(
                    "miplib_MipSysuserExtentionServiceImpl_5").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserExtentionServiceImpl_6 = (new String(p.getProperty(
                    "miplib_MipSysuserExtentionServiceImpl_6").getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserExtentionServiceImpl_7 = (new String(p.getProperty(
                    "miplib_MipSysuserExtentionServiceImpl_7").getBytes("ISO8859-1"), "utf-8"));

            // All 144 keys, _1 to _144, must be present in the selected file. Adding a message
            // here needs a new key in each locale file and a matching field.
            miplib_MipSysuserServiceImpl_1 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_2 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_2")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_3 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_3")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_4 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_4")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_5 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_5")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_6 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_6")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_7 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_7")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_8 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_8")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_9 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_9")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_10 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_10")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_11 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_11")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_12 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_12")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_13 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_13")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_14 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_14")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_15 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_15")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_16 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_16")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_17 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_17")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_18 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_18")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_19 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_19")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_20 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_20")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_21 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_21")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_22 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_22")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_23 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_23")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_24 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_24")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_25 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_25")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_26 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_26")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_27 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_27")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_28 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_28")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_29 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_29")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_30 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_30")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_31 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_31")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_32 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_32")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_33 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_33")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_34 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_34")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_35 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_35")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_36 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_36")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_37 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_37")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_38 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_38")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_39 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_39")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_40 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_40")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_41 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_41")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_42 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_42")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_43 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_43")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_44 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_44")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_45 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_45")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_46 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_46")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_47 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_47")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_48 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_48")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_49 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_49")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_50 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_50")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_51 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_51")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_52 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_52")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_53 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_53")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_54 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_54")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_55 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_55")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_56 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_56")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_57 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_57")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_58 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_58")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_59 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_59")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_60 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_60")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_61 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_61")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_62 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_62")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_63 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_63")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_64 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_64")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_65 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_65")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_66 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_66")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_67 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_67")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_68 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_68")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_69 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_69")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_70 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_70")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_71 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_71")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_72 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_72")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_73 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_73")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_74 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_74")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_75 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_75")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_76 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_76")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_77 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_77")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_78 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_78")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_79 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_79")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_80 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_80")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_81 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_81")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_82 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_82")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_83 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_83")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_84 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_84")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_85 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_85")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_86 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_86")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_87 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_87")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_88 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_88")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_89 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_89")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_90 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_90")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_91 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_91")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_92 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_92")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_93 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_93")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_94 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_94")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_95 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_95")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_96 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_96")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_97 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_97")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_98 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_98")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_99 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_99")
                    .getBytes("ISO8859-1"), "utf-8"));
            // Three-digit suffixes start here and run to _144. The key is the field name exactly,
            // with no padding or change of separator.
            miplib_MipSysuserServiceImpl_100 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_100")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_101 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_101")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_102 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_102")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_103 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_103")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_104 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_104")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_105 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_105")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_106 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_106")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_107 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_107")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_108 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_108")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_109 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_109")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_110 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_110")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_111 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_111")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_112 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_112")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_113 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_113")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_114 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_114")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_115 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_115")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_116 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_116")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_117 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_117")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_118 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_118")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_119 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_119")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_120 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_120")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_121 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_121")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_122 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_122")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_123 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_123")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_124 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_124")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_125 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_125")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_126 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_126")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_127 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_127")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_128 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_128")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_129 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_129")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_130 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_130")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_131 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_131")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_132 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_132")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_133 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_133")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_134 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_134")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_135 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_135")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_136 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_136")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_137 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_137")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_138 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_138")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_139 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_139")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_140 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_140")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_141 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_141")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_142 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_142")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_143 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_143")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipSysuserServiceImpl_144 = (new String(p.getProperty("miplib_MipSysuserServiceImpl_144")
                    .getBytes("ISO8859-1"), "utf-8"));

            // All eighteen keys, _1 to _18, must be present in the selected file.
            miplib_MipUserCtrlServiceImpl_1 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_2 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_2")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_3 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_3")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_4 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_4")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_5 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_5")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_6 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_6")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_7 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_7")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_8 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_8")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_9 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_9")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_10 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_10")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_11 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_11")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_12 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_12")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_13 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_13")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_14 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_14")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_15 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_15")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_16 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_16")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_17 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_17")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserCtrlServiceImpl_18 = (new String(p.getProperty("miplib_MipUserCtrlServiceImpl_18")
                    .getBytes("ISO8859-1"), "utf-8"));

            // Two keys, _1 and _2, each needed in the selected file.
            miplib_MipWapPushUrlServiceImpl_1 = (new String(p.getProperty("miplib_MipWapPushUrlServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipWapPushUrlServiceImpl_2 = (new String(p.getProperty("miplib_MipWapPushUrlServiceImpl_2")
                    .getBytes("ISO8859-1"), "utf-8"));

            // All twenty-four keys, _1 to _24, must be present in the selected file.
            miplib_PermissionServiceImpl_1 = (new String(p.getProperty("miplib_PermissionServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_2 = (new String(p.getProperty("miplib_PermissionServiceImpl_2")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_3 = (new String(p.getProperty("miplib_PermissionServiceImpl_3")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_4 = (new String(p.getProperty("miplib_PermissionServiceImpl_4")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_5 = (new String(p.getProperty("miplib_PermissionServiceImpl_5")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_6 = (new String(p.getProperty("miplib_PermissionServiceImpl_6")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_7 = (new String(p.getProperty("miplib_PermissionServiceImpl_7")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_8 = (new String(p.getProperty("miplib_PermissionServiceImpl_8")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_9 = (new String(p.getProperty("miplib_PermissionServiceImpl_9")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_10 = (new String(p.getProperty("miplib_PermissionServiceImpl_10")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_11 = (new String(p.getProperty("miplib_PermissionServiceImpl_11")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_12 = (new String(p.getProperty("miplib_PermissionServiceImpl_12")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_13 = (new String(p.getProperty("miplib_PermissionServiceImpl_13")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_14 = (new String(p.getProperty("miplib_PermissionServiceImpl_14")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_15 = (new String(p.getProperty("miplib_PermissionServiceImpl_15")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_16 = (new String(p.getProperty("miplib_PermissionServiceImpl_16")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_17 = (new String(p.getProperty("miplib_PermissionServiceImpl_17")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_18 = (new String(p.getProperty("miplib_PermissionServiceImpl_18")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_19 = (new String(p.getProperty("miplib_PermissionServiceImpl_19")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_20 = (new String(p.getProperty("miplib_PermissionServiceImpl_20")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_21 = (new String(p.getProperty("miplib_PermissionServiceImpl_21")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_22 = (new String(p.getProperty("miplib_PermissionServiceImpl_22")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_23 = (new String(p.getProperty("miplib_PermissionServiceImpl_23")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_PermissionServiceImpl_24 = (new String(p.getProperty("miplib_PermissionServiceImpl_24")
                    .getBytes("ISO8859-1"), "utf-8"));

            // All eighteen keys, _1 to _18, must be present in the selected file.
            miplib_SSOActionServiceImpl_1 = (new String(p.getProperty("miplib_SSOActionServiceImpl_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_2 = (new String(p.getProperty("miplib_SSOActionServiceImpl_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_3 = (new String(p.getProperty("miplib_SSOActionServiceImpl_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_4 = (new String(p.getProperty("miplib_SSOActionServiceImpl_4").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_5 = (new String(p.getProperty("miplib_SSOActionServiceImpl_5").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_6 = (new String(p.getProperty("miplib_SSOActionServiceImpl_6").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_7 = (new String(p.getProperty("miplib_SSOActionServiceImpl_7").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_8 = (new String(p.getProperty("miplib_SSOActionServiceImpl_8").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_9 = (new String(p.getProperty("miplib_SSOActionServiceImpl_9").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_10 = (new String(p.getProperty("miplib_SSOActionServiceImpl_10")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_11 = (new String(p.getProperty("miplib_SSOActionServiceImpl_11")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_12 = (new String(p.getProperty("miplib_SSOActionServiceImpl_12")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_13 = (new String(p.getProperty("miplib_SSOActionServiceImpl_13")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_14 = (new String(p.getProperty("miplib_SSOActionServiceImpl_14")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_15 = (new String(p.getProperty("miplib_SSOActionServiceImpl_15")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_16 = (new String(p.getProperty("miplib_SSOActionServiceImpl_16")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_17 = (new String(p.getProperty("miplib_SSOActionServiceImpl_17")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SSOActionServiceImpl_18 = (new String(p.getProperty("miplib_SSOActionServiceImpl_18")
                    .getBytes("ISO8859-1"), "utf-8"));

            // The line break differs from the other groups, but the lookup and conversion are the
            // same.
            miplib_ServerPushServiceImpl_1 = (new String(p
                    .getProperty("miplib_ServerPushServiceImpl_1").getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_2 = (new String(p
                    .getProperty("miplib_ServerPushServiceImpl_2").getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_3 = (new String(p
                    .getProperty("miplib_ServerPushServiceImpl_3").getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_4 = (new String(p
                    .getProperty("miplib_ServerPushServiceImpl_4").getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_5 = (new String(p
                    .getProperty("miplib_ServerPushServiceImpl_5").getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_6 = (new String(p
                    .getProperty("miplib_ServerPushServiceImpl_6").getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_7 = (new String(p
                    .getProperty("miplib_ServerPushServiceImpl_7").getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_8 = (new String(p
                    .getProperty("miplib_ServerPushServiceImpl_8").getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_9 = (new String(p
                    .getProperty("miplib_ServerPushServiceImpl_9").getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_10 = (new String(p.getProperty("miplib_ServerPushServiceImpl_10")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_11 = (new String(p.getProperty("miplib_ServerPushServiceImpl_11")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_12 = (new String(p.getProperty("miplib_ServerPushServiceImpl_12")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_13 = (new String(p.getProperty("miplib_ServerPushServiceImpl_13")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_14 = (new String(p.getProperty("miplib_ServerPushServiceImpl_14")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_15 = (new String(p.getProperty("miplib_ServerPushServiceImpl_15")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_16 = (new String(p.getProperty("miplib_ServerPushServiceImpl_16")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_17 = (new String(p.getProperty("miplib_ServerPushServiceImpl_17")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_18 = (new String(p.getProperty("miplib_ServerPushServiceImpl_18")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_19 = (new String(p.getProperty("miplib_ServerPushServiceImpl_19")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_20 = (new String(p.getProperty("miplib_ServerPushServiceImpl_20")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_21 = (new String(p.getProperty("miplib_ServerPushServiceImpl_21")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_22 = (new String(p.getProperty("miplib_ServerPushServiceImpl_22")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_23 = (new String(p.getProperty("miplib_ServerPushServiceImpl_23")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_24 = (new String(p.getProperty("miplib_ServerPushServiceImpl_24")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_25 = (new String(p.getProperty("miplib_ServerPushServiceImpl_25")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_26 = (new String(p.getProperty("miplib_ServerPushServiceImpl_26")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_27 = (new String(p.getProperty("miplib_ServerPushServiceImpl_27")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_28 = (new String(p.getProperty("miplib_ServerPushServiceImpl_28")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_29 = (new String(p.getProperty("miplib_ServerPushServiceImpl_29")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_30 = (new String(p.getProperty("miplib_ServerPushServiceImpl_30")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_31 = (new String(p.getProperty("miplib_ServerPushServiceImpl_31")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_32 = (new String(p.getProperty("miplib_ServerPushServiceImpl_32")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_33 = (new String(p.getProperty("miplib_ServerPushServiceImpl_33")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_34 = (new String(p.getProperty("miplib_ServerPushServiceImpl_34")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_35 = (new String(p.getProperty("miplib_ServerPushServiceImpl_35")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_36 = (new String(p.getProperty("miplib_ServerPushServiceImpl_36")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_37 = (new String(p.getProperty("miplib_ServerPushServiceImpl_37")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_38 = (new String(p.getProperty("miplib_ServerPushServiceImpl_38")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_39 = (new String(p.getProperty("miplib_ServerPushServiceImpl_39")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_40 = (new String(p.getProperty("miplib_ServerPushServiceImpl_40")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_41 = (new String(p.getProperty("miplib_ServerPushServiceImpl_41")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_42 = (new String(p.getProperty("miplib_ServerPushServiceImpl_42")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_43 = (new String(p.getProperty("miplib_ServerPushServiceImpl_43")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_44 = (new String(p.getProperty("miplib_ServerPushServiceImpl_44")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_45 = (new String(p.getProperty("miplib_ServerPushServiceImpl_45")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_ServerPushServiceImpl_46 = (new String(p.getProperty("miplib_ServerPushServiceImpl_46")
                    .getBytes("ISO8859-1"), "utf-8"));

            // Four keys, _1 to _4. The group is read between the ServerPushServiceImpl and
            // WorkModelCommandNode lookups, matching the declaration order.
            miplib_APSSMSReceiver_1 = (new String(p.getProperty("miplib_APSSMSReceiver_1").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_APSSMSReceiver_2 = (new String(p.getProperty("miplib_APSSMSReceiver_2").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_APSSMSReceiver_3 = (new String(p.getProperty("miplib_APSSMSReceiver_3").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_APSSMSReceiver_4 = (new String(p.getProperty("miplib_APSSMSReceiver_4").getBytes("ISO8859-1"),
                    "utf-8"));

            // All fourteen keys, _1 to _14, must be present in the selected file.
            miplib_WorkModelCommandNode_1 = (new String(p.getProperty("miplib_WorkModelCommandNode_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_2 = (new String(p.getProperty("miplib_WorkModelCommandNode_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_3 = (new String(p.getProperty("miplib_WorkModelCommandNode_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_4 = (new String(p.getProperty("miplib_WorkModelCommandNode_4").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_5 = (new String(p.getProperty("miplib_WorkModelCommandNode_5").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_6 = (new String(p.getProperty("miplib_WorkModelCommandNode_6").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_7 = (new String(p.getProperty("miplib_WorkModelCommandNode_7").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_8 = (new String(p.getProperty("miplib_WorkModelCommandNode_8").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_9 = (new String(p.getProperty("miplib_WorkModelCommandNode_9").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_10 = (new String(p.getProperty("miplib_WorkModelCommandNode_10")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_11 = (new String(p.getProperty("miplib_WorkModelCommandNode_11")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_12 = (new String(p.getProperty("miplib_WorkModelCommandNode_12")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_13 = (new String(p.getProperty("miplib_WorkModelCommandNode_13")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_WorkModelCommandNode_14 = (new String(p.getProperty("miplib_WorkModelCommandNode_14")
                    .getBytes("ISO8859-1"), "utf-8"));

            // All forty-nine keys, _1 to _49, must be present in the selected file.
            miplib_USRCommandNode_1 = (new String(p.getProperty("miplib_USRCommandNode_1").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_2 = (new String(p.getProperty("miplib_USRCommandNode_2").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_3 = (new String(p.getProperty("miplib_USRCommandNode_3").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_4 = (new String(p.getProperty("miplib_USRCommandNode_4").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_5 = (new String(p.getProperty("miplib_USRCommandNode_5").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_6 = (new String(p.getProperty("miplib_USRCommandNode_6").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_7 = (new String(p.getProperty("miplib_USRCommandNode_7").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_8 = (new String(p.getProperty("miplib_USRCommandNode_8").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_9 = (new String(p.getProperty("miplib_USRCommandNode_9").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_10 = (new String(p.getProperty("miplib_USRCommandNode_10").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_11 = (new String(p.getProperty("miplib_USRCommandNode_11").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_12 = (new String(p.getProperty("miplib_USRCommandNode_12").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_13 = (new String(p.getProperty("miplib_USRCommandNode_13").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_14 = (new String(p.getProperty("miplib_USRCommandNode_14").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_15 = (new String(p.getProperty("miplib_USRCommandNode_15").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_16 = (new String(p.getProperty("miplib_USRCommandNode_16").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_17 = (new String(p.getProperty("miplib_USRCommandNode_17").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_18 = (new String(p.getProperty("miplib_USRCommandNode_18").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_19 = (new String(p.getProperty("miplib_USRCommandNode_19").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_20 = (new String(p.getProperty("miplib_USRCommandNode_20").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_21 = (new String(p.getProperty("miplib_USRCommandNode_21").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_22 = (new String(p.getProperty("miplib_USRCommandNode_22").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_23 = (new String(p.getProperty("miplib_USRCommandNode_23").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_24 = (new String(p.getProperty("miplib_USRCommandNode_24").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_25 = (new String(p.getProperty("miplib_USRCommandNode_25").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_26 = (new String(p.getProperty("miplib_USRCommandNode_26").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_27 = (new String(p.getProperty("miplib_USRCommandNode_27").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_28 = (new String(p.getProperty("miplib_USRCommandNode_28").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_29 = (new String(p.getProperty("miplib_USRCommandNode_29").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_30 = (new String(p.getProperty("miplib_USRCommandNode_30").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_31 = (new String(p.getProperty("miplib_USRCommandNode_31").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_32 = (new String(p.getProperty("miplib_USRCommandNode_32").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_33 = (new String(p.getProperty("miplib_USRCommandNode_33").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_34 = (new String(p.getProperty("miplib_USRCommandNode_34").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_35 = (new String(p.getProperty("miplib_USRCommandNode_35").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_36 = (new String(p.getProperty("miplib_USRCommandNode_36").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_37 = (new String(p.getProperty("miplib_USRCommandNode_37").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_38 = (new String(p.getProperty("miplib_USRCommandNode_38").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_39 = (new String(p.getProperty("miplib_USRCommandNode_39").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_40 = (new String(p.getProperty("miplib_USRCommandNode_40").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_41 = (new String(p.getProperty("miplib_USRCommandNode_41").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_42 = (new String(p.getProperty("miplib_USRCommandNode_42").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_43 = (new String(p.getProperty("miplib_USRCommandNode_43").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_44 = (new String(p.getProperty("miplib_USRCommandNode_44").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_45 = (new String(p.getProperty("miplib_USRCommandNode_45").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_46 = (new String(p.getProperty("miplib_USRCommandNode_46").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_47 = (new String(p.getProperty("miplib_USRCommandNode_47").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_48 = (new String(p.getProperty("miplib_USRCommandNode_48").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_USRCommandNode_49 = (new String(p.getProperty("miplib_USRCommandNode_49").getBytes("ISO8859-1"),
                    "utf-8"));

            // Fourteen keys, _1 to _14, each needed in the selected file.
            miplib_UpdatePWCommandNode_1 = (new String(p.getProperty("miplib_UpdatePWCommandNode_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_2 = (new String(p.getProperty("miplib_UpdatePWCommandNode_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_3 = (new String(p.getProperty("miplib_UpdatePWCommandNode_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_4 = (new String(p.getProperty("miplib_UpdatePWCommandNode_4").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_5 = (new String(p.getProperty("miplib_UpdatePWCommandNode_5").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_6 = (new String(p.getProperty("miplib_UpdatePWCommandNode_6").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_7 = (new String(p.getProperty("miplib_UpdatePWCommandNode_7").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_8 = (new String(p.getProperty("miplib_UpdatePWCommandNode_8").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_9 = (new String(p.getProperty("miplib_UpdatePWCommandNode_9").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_10 = (new String(p.getProperty("miplib_UpdatePWCommandNode_10").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_11 = (new String(p.getProperty("miplib_UpdatePWCommandNode_11").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_12 = (new String(p.getProperty("miplib_UpdatePWCommandNode_12").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_13 = (new String(p.getProperty("miplib_UpdatePWCommandNode_13").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_UpdatePWCommandNode_14 = (new String(p.getProperty("miplib_UpdatePWCommandNode_14").getBytes(
                    "ISO8859-1"), "utf-8"));

            // All forty-nine keys, _1 to _49, must be present in the selected file.
            miplib_SearchContactCommandNode_1 = (new String(p.getProperty("miplib_SearchContactCommandNode_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_2 = (new String(p.getProperty("miplib_SearchContactCommandNode_2")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_3 = (new String(p.getProperty("miplib_SearchContactCommandNode_3")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_4 = (new String(p.getProperty("miplib_SearchContactCommandNode_4")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_5 = (new String(p.getProperty("miplib_SearchContactCommandNode_5")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_6 = (new String(p.getProperty("miplib_SearchContactCommandNode_6")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_7 = (new String(p.getProperty("miplib_SearchContactCommandNode_7")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_8 = (new String(p.getProperty("miplib_SearchContactCommandNode_8")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_9 = (new String(p.getProperty("miplib_SearchContactCommandNode_9")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_10 = (new String(p.getProperty("miplib_SearchContactCommandNode_10")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_11 = (new String(p.getProperty("miplib_SearchContactCommandNode_11")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_12 = (new String(p.getProperty("miplib_SearchContactCommandNode_12")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_13 = (new String(p.getProperty("miplib_SearchContactCommandNode_13")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_14 = (new String(p.getProperty("miplib_SearchContactCommandNode_14")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_15 = (new String(p.getProperty("miplib_SearchContactCommandNode_15")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_16 = (new String(p.getProperty("miplib_SearchContactCommandNode_16")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_17 = (new String(p.getProperty("miplib_SearchContactCommandNode_17")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_18 = (new String(p.getProperty("miplib_SearchContactCommandNode_18")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_19 = (new String(p.getProperty("miplib_SearchContactCommandNode_19")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_20 = (new String(p.getProperty("miplib_SearchContactCommandNode_20")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_21 = (new String(p.getProperty("miplib_SearchContactCommandNode_21")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_22 = (new String(p.getProperty("miplib_SearchContactCommandNode_22")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_23 = (new String(p.getProperty("miplib_SearchContactCommandNode_23")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_24 = (new String(p.getProperty("miplib_SearchContactCommandNode_24")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_25 = (new String(p.getProperty("miplib_SearchContactCommandNode_25")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_26 = (new String(p.getProperty("miplib_SearchContactCommandNode_26")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_27 = (new String(p.getProperty("miplib_SearchContactCommandNode_27")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_28 = (new String(p.getProperty("miplib_SearchContactCommandNode_28")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_29 = (new String(p.getProperty("miplib_SearchContactCommandNode_29")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_30 = (new String(p.getProperty("miplib_SearchContactCommandNode_30")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_31 = (new String(p.getProperty("miplib_SearchContactCommandNode_31")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_32 = (new String(p.getProperty("miplib_SearchContactCommandNode_32")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_33 = (new String(p.getProperty("miplib_SearchContactCommandNode_33")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_34 = (new String(p.getProperty("miplib_SearchContactCommandNode_34")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_35 = (new String(p.getProperty("miplib_SearchContactCommandNode_35")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_36 = (new String(p.getProperty("miplib_SearchContactCommandNode_36")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_37 = (new String(p.getProperty("miplib_SearchContactCommandNode_37")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_38 = (new String(p.getProperty("miplib_SearchContactCommandNode_38")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_39 = (new String(p.getProperty("miplib_SearchContactCommandNode_39")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_40 = (new String(p.getProperty("miplib_SearchContactCommandNode_40")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_41 = (new String(p.getProperty("miplib_SearchContactCommandNode_41")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_42 = (new String(p.getProperty("miplib_SearchContactCommandNode_42")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_43 = (new String(p.getProperty("miplib_SearchContactCommandNode_43")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_44 = (new String(p.getProperty("miplib_SearchContactCommandNode_44")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_45 = (new String(p.getProperty("miplib_SearchContactCommandNode_45")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_46 = (new String(p.getProperty("miplib_SearchContactCommandNode_46")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_47 = (new String(p.getProperty("miplib_SearchContactCommandNode_47")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_48 = (new String(p.getProperty("miplib_SearchContactCommandNode_48")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_SearchContactCommandNode_49 = (new String(p.getProperty("miplib_SearchContactCommandNode_49")
                    .getBytes("ISO8859-1"), "utf-8"));

            // Eleven keys, _1 to _11, each needed in the selected file.
            miplib_QRYCommandNode_1 = (new String(p.getProperty("miplib_QRYCommandNode_1").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_QRYCommandNode_2 = (new String(p.getProperty("miplib_QRYCommandNode_2").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_QRYCommandNode_3 = (new String(p.getProperty("miplib_QRYCommandNode_3").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_QRYCommandNode_4 = (new String(p.getProperty("miplib_QRYCommandNode_4").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_QRYCommandNode_5 = (new String(p.getProperty("miplib_QRYCommandNode_5").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_QRYCommandNode_6 = (new String(p.getProperty("miplib_QRYCommandNode_6").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_QRYCommandNode_7 = (new String(p.getProperty("miplib_QRYCommandNode_7").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_QRYCommandNode_8 = (new String(p.getProperty("miplib_QRYCommandNode_8").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_QRYCommandNode_9 = (new String(p.getProperty("miplib_QRYCommandNode_9").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_QRYCommandNode_10 = (new String(p.getProperty("miplib_QRYCommandNode_10").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_QRYCommandNode_11 = (new String(p.getProperty("miplib_QRYCommandNode_11").getBytes("ISO8859-1"),
                    "utf-8"));

            // Three keys, _1 to _3, each needed in the selected file.
            miplib_PGPCommandNode_1 = (new String(p.getProperty("miplib_PGPCommandNode_1").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_PGPCommandNode_2 = (new String(p.getProperty("miplib_PGPCommandNode_2").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_PGPCommandNode_3 = (new String(p.getProperty("miplib_PGPCommandNode_3").getBytes("ISO8859-1"),
                    "utf-8"));

            // All twenty-one keys, _1 to _21, must be present in the selected file.
            miplib_DPSCommandNode_1 = (new String(p.getProperty("miplib_DPSCommandNode_1").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_2 = (new String(p.getProperty("miplib_DPSCommandNode_2").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_3 = (new String(p.getProperty("miplib_DPSCommandNode_3").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_4 = (new String(p.getProperty("miplib_DPSCommandNode_4").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_5 = (new String(p.getProperty("miplib_DPSCommandNode_5").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_6 = (new String(p.getProperty("miplib_DPSCommandNode_6").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_7 = (new String(p.getProperty("miplib_DPSCommandNode_7").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_8 = (new String(p.getProperty("miplib_DPSCommandNode_8").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_9 = (new String(p.getProperty("miplib_DPSCommandNode_9").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_10 = (new String(p.getProperty("miplib_DPSCommandNode_10").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_11 = (new String(p.getProperty("miplib_DPSCommandNode_11").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_12 = (new String(p.getProperty("miplib_DPSCommandNode_12").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_13 = (new String(p.getProperty("miplib_DPSCommandNode_13").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_14 = (new String(p.getProperty("miplib_DPSCommandNode_14").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_15 = (new String(p.getProperty("miplib_DPSCommandNode_15").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_16 = (new String(p.getProperty("miplib_DPSCommandNode_16").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_17 = (new String(p.getProperty("miplib_DPSCommandNode_17").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_18 = (new String(p.getProperty("miplib_DPSCommandNode_18").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_19 = (new String(p.getProperty("miplib_DPSCommandNode_19").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_20 = (new String(p.getProperty("miplib_DPSCommandNode_20").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DPSCommandNode_21 = (new String(p.getProperty("miplib_DPSCommandNode_21").getBytes("ISO8859-1"),
                    "utf-8"));

            // All sixty-six keys, _1 to _66, must be present in the selected file.
            miplib_ContactCommandNode_1 = (new String(p.getProperty("miplib_ContactCommandNode_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_2 = (new String(p.getProperty("miplib_ContactCommandNode_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_3 = (new String(p.getProperty("miplib_ContactCommandNode_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_4 = (new String(p.getProperty("miplib_ContactCommandNode_4").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_5 = (new String(p.getProperty("miplib_ContactCommandNode_5").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_6 = (new String(p.getProperty("miplib_ContactCommandNode_6").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_7 = (new String(p.getProperty("miplib_ContactCommandNode_7").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_8 = (new String(p.getProperty("miplib_ContactCommandNode_8").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_9 = (new String(p.getProperty("miplib_ContactCommandNode_9").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_10 = (new String(p.getProperty("miplib_ContactCommandNode_10").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_11 = (new String(p.getProperty("miplib_ContactCommandNode_11").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_12 = (new String(p.getProperty("miplib_ContactCommandNode_12").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_13 = (new String(p.getProperty("miplib_ContactCommandNode_13").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_14 = (new String(p.getProperty("miplib_ContactCommandNode_14").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_15 = (new String(p.getProperty("miplib_ContactCommandNode_15").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_16 = (new String(p.getProperty("miplib_ContactCommandNode_16").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_17 = (new String(p.getProperty("miplib_ContactCommandNode_17").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_18 = (new String(p.getProperty("miplib_ContactCommandNode_18").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_19 = (new String(p.getProperty("miplib_ContactCommandNode_19").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_20 = (new String(p.getProperty("miplib_ContactCommandNode_20").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_21 = (new String(p.getProperty("miplib_ContactCommandNode_21").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_22 = (new String(p.getProperty("miplib_ContactCommandNode_22").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_23 = (new String(p.getProperty("miplib_ContactCommandNode_23").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_24 = (new String(p.getProperty("miplib_ContactCommandNode_24").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_25 = (new String(p.getProperty("miplib_ContactCommandNode_25").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_26 = (new String(p.getProperty("miplib_ContactCommandNode_26").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_27 = (new String(p.getProperty("miplib_ContactCommandNode_27").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_28 = (new String(p.getProperty("miplib_ContactCommandNode_28").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_29 = (new String(p.getProperty("miplib_ContactCommandNode_29").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_30 = (new String(p.getProperty("miplib_ContactCommandNode_30").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_31 = (new String(p.getProperty("miplib_ContactCommandNode_31").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_32 = (new String(p.getProperty("miplib_ContactCommandNode_32").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_33 = (new String(p.getProperty("miplib_ContactCommandNode_33").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_34 = (new String(p.getProperty("miplib_ContactCommandNode_34").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_35 = (new String(p.getProperty("miplib_ContactCommandNode_35").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_36 = (new String(p.getProperty("miplib_ContactCommandNode_36").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_37 = (new String(p.getProperty("miplib_ContactCommandNode_37").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_38 = (new String(p.getProperty("miplib_ContactCommandNode_38").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_39 = (new String(p.getProperty("miplib_ContactCommandNode_39").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_40 = (new String(p.getProperty("miplib_ContactCommandNode_40").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_41 = (new String(p.getProperty("miplib_ContactCommandNode_41").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_42 = (new String(p.getProperty("miplib_ContactCommandNode_42").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_43 = (new String(p.getProperty("miplib_ContactCommandNode_43").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_44 = (new String(p.getProperty("miplib_ContactCommandNode_44").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_45 = (new String(p.getProperty("miplib_ContactCommandNode_45").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_46 = (new String(p.getProperty("miplib_ContactCommandNode_46").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_47 = (new String(p.getProperty("miplib_ContactCommandNode_47").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_48 = (new String(p.getProperty("miplib_ContactCommandNode_48").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_49 = (new String(p.getProperty("miplib_ContactCommandNode_49").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_50 = (new String(p.getProperty("miplib_ContactCommandNode_50").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_51 = (new String(p.getProperty("miplib_ContactCommandNode_51").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_52 = (new String(p.getProperty("miplib_ContactCommandNode_52").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_53 = (new String(p.getProperty("miplib_ContactCommandNode_53").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_54 = (new String(p.getProperty("miplib_ContactCommandNode_54").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_55 = (new String(p.getProperty("miplib_ContactCommandNode_55").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_56 = (new String(p.getProperty("miplib_ContactCommandNode_56").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_57 = (new String(p.getProperty("miplib_ContactCommandNode_57").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_58 = (new String(p.getProperty("miplib_ContactCommandNode_58").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_59 = (new String(p.getProperty("miplib_ContactCommandNode_59").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_60 = (new String(p.getProperty("miplib_ContactCommandNode_60").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_61 = (new String(p.getProperty("miplib_ContactCommandNode_61").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_62 = (new String(p.getProperty("miplib_ContactCommandNode_62").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_63 = (new String(p.getProperty("miplib_ContactCommandNode_63").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_64 = (new String(p.getProperty("miplib_ContactCommandNode_64").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_65 = (new String(p.getProperty("miplib_ContactCommandNode_65").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_ContactCommandNode_66 = (new String(p.getProperty("miplib_ContactCommandNode_66").getBytes(
                    "ISO8859-1"), "utf-8"));

            // Fourteen keys, _1 to _14, each needed in the selected file.
            miplib_CatalogUtils_1 = (new String(p.getProperty("miplib_CatalogUtils_1").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_2 = (new String(p.getProperty("miplib_CatalogUtils_2").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_3 = (new String(p.getProperty("miplib_CatalogUtils_3").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_4 = (new String(p.getProperty("miplib_CatalogUtils_4").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_5 = (new String(p.getProperty("miplib_CatalogUtils_5").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_6 = (new String(p.getProperty("miplib_CatalogUtils_6").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_7 = (new String(p.getProperty("miplib_CatalogUtils_7").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_8 = (new String(p.getProperty("miplib_CatalogUtils_8").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_9 = (new String(p.getProperty("miplib_CatalogUtils_9").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_10 = (new String(p.getProperty("miplib_CatalogUtils_10").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_11 = (new String(p.getProperty("miplib_CatalogUtils_11").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_12 = (new String(p.getProperty("miplib_CatalogUtils_12").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_13 = (new String(p.getProperty("miplib_CatalogUtils_13").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_CatalogUtils_14 = (new String(p.getProperty("miplib_CatalogUtils_14").getBytes("ISO8859-1"),
                    "utf-8"));

            // Ten keys, _1 to _10, each needed in the selected file.
            miplib_HttpHelper_1 = (new String(p.getProperty("miplib_HttpHelper_1").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_HttpHelper_2 = (new String(p.getProperty("miplib_HttpHelper_2").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_HttpHelper_3 = (new String(p.getProperty("miplib_HttpHelper_3").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_HttpHelper_4 = (new String(p.getProperty("miplib_HttpHelper_4").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_HttpHelper_5 = (new String(p.getProperty("miplib_HttpHelper_5").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_HttpHelper_6 = (new String(p.getProperty("miplib_HttpHelper_6").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_HttpHelper_7 = (new String(p.getProperty("miplib_HttpHelper_7").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_HttpHelper_8 = (new String(p.getProperty("miplib_HttpHelper_8").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_HttpHelper_9 = (new String(p.getProperty("miplib_HttpHelper_9").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_HttpHelper_10 = (new String(p.getProperty("miplib_HttpHelper_10").getBytes("ISO8859-1"),
                    "utf-8"));

            // Eight keys, _1 to _8, each needed in the selected file.
            miplib_MMSSenderDelegator_1 = (new String(p.getProperty("miplib_MMSSenderDelegator_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MMSSenderDelegator_2 = (new String(p.getProperty("miplib_MMSSenderDelegator_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MMSSenderDelegator_3 = (new String(p.getProperty("miplib_MMSSenderDelegator_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MMSSenderDelegator_4 = (new String(p.getProperty("miplib_MMSSenderDelegator_4").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MMSSenderDelegator_5 = (new String(p.getProperty("miplib_MMSSenderDelegator_5").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MMSSenderDelegator_6 = (new String(p.getProperty("miplib_MMSSenderDelegator_6").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MMSSenderDelegator_7 = (new String(p.getProperty("miplib_MMSSenderDelegator_7").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MMSSenderDelegator_8 = (new String(p.getProperty("miplib_MMSSenderDelegator_8").getBytes(
                    "ISO8859-1"), "utf-8"));

            // Four keys, _1 to _4, each needed in the selected file.
            miplib_MipMmsService_1 = (new String(p.getProperty("miplib_MipMmsService_1").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_MipMmsService_2 = (new String(p.getProperty("miplib_MipMmsService_2").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_MipMmsService_3 = (new String(p.getProperty("miplib_MipMmsService_3").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_MipMmsService_4 = (new String(p.getProperty("miplib_MipMmsService_4").getBytes("ISO8859-1"),
                    "utf-8"));

            // The same conversion is written here on one line.
            miplib_DHMMSUtil_1 = (new String(p.getProperty("miplib_DHMMSUtil_1").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_2 = (new String(p.getProperty("miplib_DHMMSUtil_2").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_3 = (new String(p.getProperty("miplib_DHMMSUtil_3").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_4 = (new String(p.getProperty("miplib_DHMMSUtil_4").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_5 = (new String(p.getProperty("miplib_DHMMSUtil_5").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_6 = (new String(p.getProperty("miplib_DHMMSUtil_6").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_7 = (new String(p.getProperty("miplib_DHMMSUtil_7").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_8 = (new String(p.getProperty("miplib_DHMMSUtil_8").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_9 = (new String(p.getProperty("miplib_DHMMSUtil_9").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_10 = (new String(p.getProperty("miplib_DHMMSUtil_10").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_11 = (new String(p.getProperty("miplib_DHMMSUtil_11").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_12 = (new String(p.getProperty("miplib_DHMMSUtil_12").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_13 = (new String(p.getProperty("miplib_DHMMSUtil_13").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_14 = (new String(p.getProperty("miplib_DHMMSUtil_14").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_15 = (new String(p.getProperty("miplib_DHMMSUtil_15").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_16 = (new String(p.getProperty("miplib_DHMMSUtil_16").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_17 = (new String(p.getProperty("miplib_DHMMSUtil_17").getBytes("ISO8859-1"), "utf-8"));
            miplib_DHMMSUtil_18 = (new String(p.getProperty("miplib_DHMMSUtil_18").getBytes("ISO8859-1"), "utf-8"));

            // Seven keys, _1 to _7, each needed in the selected file under the exact DhMailUtils
            // spelling.
            miplib_DhMailUtils_1 = (new String(p.getProperty("miplib_DhMailUtils_1").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DhMailUtils_2 = (new String(p.getProperty("miplib_DhMailUtils_2").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DhMailUtils_3 = (new String(p.getProperty("miplib_DhMailUtils_3").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DhMailUtils_4 = (new String(p.getProperty("miplib_DhMailUtils_4").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DhMailUtils_5 = (new String(p.getProperty("miplib_DhMailUtils_5").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DhMailUtils_6 = (new String(p.getProperty("miplib_DhMailUtils_6").getBytes("ISO8859-1"),
                    "utf-8"));
            miplib_DhMailUtils_7 = (new String(p.getProperty("miplib_DhMailUtils_7").getBytes("ISO8859-1"),
                    "utf-8"));

            // Single key, needed in the selected file.
            miplib_DHMMSReceiver_1 = (new String(p.getProperty("miplib_DHMMSReceiver_1").getBytes("ISO8859-1"),
                    "utf-8"));

            // Two keys, _1 and _2, each needed in the selected file.
            miplib_SMSSenderDelegator_1 = (new String(p.getProperty("miplib_SMSSenderDelegator_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_SMSSenderDelegator_2 = (new String(p.getProperty("miplib_SMSSenderDelegator_2").getBytes(
                    "ISO8859-1"), "utf-8"));

            // Six keys, _1 to _6, each needed in the selected file.
            miplib_WapPushRequestor_1 = (new String(p.getProperty("miplib_WapPushRequestor_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WapPushRequestor_2 = (new String(p.getProperty("miplib_WapPushRequestor_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WapPushRequestor_3 = (new String(p.getProperty("miplib_WapPushRequestor_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WapPushRequestor_4 = (new String(p.getProperty("miplib_WapPushRequestor_4").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WapPushRequestor_5 = (new String(p.getProperty("miplib_WapPushRequestor_5").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_WapPushRequestor_6 = (new String(p.getProperty("miplib_WapPushRequestor_6").getBytes(
                    "ISO8859-1"), "utf-8"));

            // Four keys, _1 to _4, each needed in the selected file.
            miplib_MipRouterServiceImpl_1 = (new String(p.getProperty("miplib_MipRouterServiceImpl_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipRouterServiceImpl_2 = (new String(p.getProperty("miplib_MipRouterServiceImpl_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipRouterServiceImpl_3 = (new String(p.getProperty("miplib_MipRouterServiceImpl_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_MipRouterServiceImpl_4 = (new String(p.getProperty("miplib_MipRouterServiceImpl_4").getBytes(
                    "ISO8859-1"), "utf-8"));

            // These keys use a two-digit suffix, _01 to _04, and each locale file must spell them
            // the same way; a key written as _1 would not match.
            miplib_MipClientAppServiceImpl_01 = (new String(p.getProperty("miplib_MipClientAppServiceImpl_01")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipClientAppServiceImpl_02 = (new String(p.getProperty("miplib_MipClientAppServiceImpl_02")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipClientAppServiceImpl_03 = (new String(p.getProperty("miplib_MipClientAppServiceImpl_03")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipClientAppServiceImpl_04 = (new String(p.getProperty("miplib_MipClientAppServiceImpl_04")
                    .getBytes("ISO8859-1"), "utf-8"));

            // These fields are declared near the top but filled here. Position does not matter,
            // because each assignment depends only on p.
            miplib_MipUserOfAppServiceImpl_1 = (new String(p.getProperty("miplib_MipUserOfAppServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserOfAppServiceImpl_2 = (new String(p.getProperty("miplib_MipUserOfAppServiceImpl_2")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserOfAppServiceImpl_3 = (new String(p.getProperty("miplib_MipUserOfAppServiceImpl_3")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipUserOfAppServiceImpl_4 = (new String(p.getProperty("miplib_MipUserOfAppServiceImpl_4")
                    .getBytes("ISO8859-1"), "utf-8"));

            // Ten keys, _1 to _10, each needed in the selected file.
            miplib_BindUserCommandNode_1 = (new String(p.getProperty("miplib_BindUserCommandNode_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindUserCommandNode_2 = (new String(p.getProperty("miplib_BindUserCommandNode_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindUserCommandNode_3 = (new String(p.getProperty("miplib_BindUserCommandNode_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindUserCommandNode_4 = (new String(p.getProperty("miplib_BindUserCommandNode_4").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindUserCommandNode_5 = (new String(p.getProperty("miplib_BindUserCommandNode_5").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindUserCommandNode_6 = (new String(p.getProperty("miplib_BindUserCommandNode_6").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindUserCommandNode_7 = (new String(p.getProperty("miplib_BindUserCommandNode_7").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindUserCommandNode_8 = (new String(p.getProperty("miplib_BindUserCommandNode_8").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindUserCommandNode_9 = (new String(p.getProperty("miplib_BindUserCommandNode_9").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindUserCommandNode_10 = (new String(p.getProperty("miplib_BindUserCommandNode_10").getBytes(
                    "ISO8859-1"), "utf-8"));

            // Nine keys, _1 to _9, each needed in the selected file.
            miplib_BindPhoneCommandNode_1 = (new String(p.getProperty("miplib_BindPhoneCommandNode_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindPhoneCommandNode_2 = (new String(p.getProperty("miplib_BindPhoneCommandNode_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindPhoneCommandNode_3 = (new String(p.getProperty("miplib_BindPhoneCommandNode_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindPhoneCommandNode_4 = (new String(p.getProperty("miplib_BindPhoneCommandNode_4").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindPhoneCommandNode_5 = (new String(p.getProperty("miplib_BindPhoneCommandNode_5").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindPhoneCommandNode_6 = (new String(p.getProperty("miplib_BindPhoneCommandNode_6").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindPhoneCommandNode_7 = (new String(p.getProperty("miplib_BindPhoneCommandNode_7").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindPhoneCommandNode_8 = (new String(p.getProperty("miplib_BindPhoneCommandNode_8").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_BindPhoneCommandNode_9 = (new String(p.getProperty("miplib_BindPhoneCommandNode_9").getBytes(
                    "ISO8859-1"), "utf-8"));

            // Four keys, _1 to _4, each needed in the selected file.
            miplib_CTCCRouteWorker_1 = (new String(p.getProperty("miplib_CTCCRouteWorker_1").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_CTCCRouteWorker_2 = (new String(p.getProperty("miplib_CTCCRouteWorker_2").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_CTCCRouteWorker_3 = (new String(p.getProperty("miplib_CTCCRouteWorker_3").getBytes(
                    "ISO8859-1"), "utf-8"));
            miplib_CTCCRouteWorker_4 = (new String(p.getProperty("miplib_CTCCRouteWorker_4").getBytes(
                    "ISO8859-1"), "utf-8"));

            // This is filled before the MipPeriodServiceImpl group, although the reset above lists
            // it after them; the assignments do not depend on each other, so their order is free.
            miplib_MipAppConfigServiceImpl_1 = (new String(p.getProperty("miplib_MipAppConfigServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));

            // Six keys, _1 to _6, and the last lookups in the block. Under the JVM's class
            // initialization rules, another thread that reads a field while this block is still
            // running waits until it finishes, so it does not see the partly filled fields.
            miplib_MipPeriodServiceImpl_1 = (new String(p.getProperty("miplib_MipPeriodServiceImpl_1")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPeriodServiceImpl_2 = (new String(p.getProperty("miplib_MipPeriodServiceImpl_2")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPeriodServiceImpl_3 = (new String(p.getProperty("miplib_MipPeriodServiceImpl_3")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPeriodServiceImpl_4 = (new String(p.getProperty("miplib_MipPeriodServiceImpl_4")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPeriodServiceImpl_5 = (new String(p.getProperty("miplib_MipPeriodServiceImpl_5")
                    .getBytes("ISO8859-1"), "utf-8"));
            miplib_MipPeriodServiceImpl_6 = (new String(p.getProperty("miplib_MipPeriodServiceImpl_6")
                    .getBytes("ISO8859-1"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
    }
}
