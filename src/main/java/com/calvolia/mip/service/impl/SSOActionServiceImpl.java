/*
 * Keeps local user records in step with an external single sign-on service, manages the accounts
 * that service creates, edits and removes, and decides whether a mobile number may log in this
 * month. Every remote call takes one path: getSSOSendTemplateXML builds an msc request with a
 * numbered header, the caller adds elements under data, and requestURI posts it and parses the
 * reply. The caller treats respheader/respno of "0" as success and otherwise throws SSOException
 * carrying respmsg. The enterprise code becomes an enterprise id through the branch manager, and
 * that id selects the SSO URL from ServerConfig's per-enterprise map, unless ssoVerifyUser is
 * given a client app with its own URL. The find*SSOUserList and merge methods compare the remote
 * [username, userid] list from ssoReqUserList with local users that carry an ssoid.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.CustomStringUtils;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.LoginConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipClientApp;
import com.calvolia.mip.dataaccess.vo.MipMobileType;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserRole;
import com.calvolia.mip.dataaccess.vo.SSOVerifyUserStruct;
import com.calvolia.mip.service.BJEDCheckUserInterface;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.SSOActionService;
import com.calvolia.mip.service.exception.BranchNotExistException;
import com.calvolia.mip.service.exception.InvalidUsernamePasswordException;
import com.calvolia.mip.service.exception.RoleNotExistException;
import com.calvolia.mip.service.exception.RolePermissionNotExistException;
import com.calvolia.mip.service.exception.SSOException;
import com.calvolia.mip.service.exception.UserAlreadyExistException;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.HttpHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Relies on the mipSysuserManager, mipBranchManager, mipMobileTypeManager and mipRoleManager
 * fields inherited from BaseService; other services are fetched by bean name from
 * ServerConfig.beanFacotry at call time.
 */
public class SSOActionServiceImpl extends BaseService implements SSOActionService {
    /**
     * 日志记录
     */
    protected static Logger log = Logger.getLogger(SSOActionServiceImpl.class);

    /**
     * Injected through the setter below; ssoCreateAccount looks up its own permissionServiceImpl
     * bean by name instead of reading this field.
     */
    protected PermissionServiceImpl permissionServiceImpl;


    public void setPermissionServiceImpl(PermissionServiceImpl permissionServiceImpl) {
        this.permissionServiceImpl = permissionServiceImpl;
    }


    /**
     * Shared by all instances; getSSOSendTemplateXML writes the current value into each request
     * header and then increments it, so the first request carries 1, the next 2, and so on for the
     * life of the class.
     */
    private static int transactionid = 1;

    /**
     * 判断SSO用户是否为移动用户.
     * 
     * @param ssoid
     * @return
     * @throws DaoException
     */
    public boolean isSSOReqUserHasMobileAccount(String ssoid) throws DaoException {
        // Only the first row with this ssoid is consulted; with no match the method throws
        // NullPointerException rather than returning false, so callers must handle that case.
        List tempList = this.mipSysuserManager.find(" from MipSysuser mipSysuser where mipSysuser.ssoid=?", ssoid);
        if (tempList != null && !tempList.isEmpty()) {
            MipSysuser mipSysuser = (MipSysuser) tempList.get(0);
            return mipSysuser.isIsmipuser();
        } else {
            throw new NullPointerException();
        }
    }


    public MipSysuser ssoCreateAccount(String username, String userid, String mobile, String usertype, String mobilemanufacturer, String mobiletype, String passwd, String idtype, String idno, String companytel, String truename, String city, String hometel, String enterprisecode) throws UserAlreadyExistException, NoSuchAlgorithmException, UnsupportedEncodingException, DaoException, RoleNotExistException, RolePermissionNotExistException, BranchNotExistException {

        // First gate: rejects the call with IllegalArgumentException if the helper reports any of
        // the six core fields as empty; password, identity and contact fields may be empty.
        if (CustomStringUtils.isEmptyWhenAnyOneInArray(new String[] { username, userid, mobile, usertype, mobilemanufacturer, mobiletype })) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_1"));
        }

        MipSysuser pMipSysuser = new MipSysuser();

        if (StringUtils.isEmpty(enterprisecode)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_2"));
        }

        if (StringUtils.isEmpty(username)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_3"));
        }

        // Username uniqueness here is checked across all users, not only this enterprise.
        if (this.mipSysuserManager.loadByKey("username", username) != null) {
            throw new UserAlreadyExistException(MipUi.get("miplib_SSOActionServiceImpl_4"));
        }

        if (StringUtils.isEmpty(mobile)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_5"));
        }

        // Like the username check above, a mobile number already stored for any user blocks
        // creation, and both checks run before the enterprise is resolved.
        if (this.mipSysuserManager.loadByKey("mobile", mobile) != null) {
            throw new UserAlreadyExistException(MipUi.get("miplib_SSOActionServiceImpl_6"));
        }

        pMipSysuser.setUsername(username);
        pMipSysuser.setSsoid(userid);
        pMipSysuser.setMobile(mobile);
        pMipSysuser.setUsertype(usertype);
        pMipSysuser.setEnable(true);
        pMipSysuser.setIsmipuser(true);

        // The enterprise code resolves to a branch whose id serves as both enterpriseid and
        // branchid, so the new user sits directly under the enterprise branch; a missing branch
        // throws BranchNotExistException before anything is written.
        MipBranch mipBranch = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode);
        if (mipBranch == null) {
            throw new BranchNotExistException();
        }
        String enterpriseid = mipBranch.getId();
        pMipSysuser.setBranchid(enterpriseid);
        pMipSysuser.setEnterpriseid(enterpriseid);

        // The lookup key joins manufacturer and type with a hyphen, so manufacturer "abc" and type
        // "100" search for "abc-100" within this enterprise; when nothing matches, a fixed default
        // mobile type id is stored instead.
        MipMobileType mipMobileType = this.mipMobileTypeManager.findMipMobileTypeByMobileType(mobilemanufacturer + "-" + mobiletype, enterpriseid);
        if (mipMobileType == null) {
            // 设置默认值
            pMipSysuser.setMobiletypeid("00000000000000000000000000000001");
        } else {
            pMipSysuser.setMobiletypeid(mipMobileType.getId());
        }
        pMipSysuser.setPassword(passwd);
        pMipSysuser.setIdtype(idtype);
        pMipSysuser.setIdno(idno);
        pMipSysuser.setCompanytel(companytel);
        pMipSysuser.setTruename(truename);
        pMipSysuser.setCity(city);
        pMipSysuser.setHometel(hometel);

        // The same Calendar is used for creation and last-activity time, so a new account starts
        // with equal values.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        pMipSysuser.setCreatetime(now);
        pMipSysuser.setLastactivitytime(now);
        pMipSysuser.setIswork(true);

        // 设置用户在此部门下的排序
        List maxMipSysuserOrders = this.mipSysuserManager.findMaxOrdersByBranchID(pMipSysuser.getBranchid());
        // A new user goes after the branch's current last user: a maximum of 25 yields 26, while
        // an empty result or a null maximum starts the order at 10.
        if (maxMipSysuserOrders.size() > 0 && maxMipSysuserOrders.get(0) != null) {
            pMipSysuser.setOrders(((Integer) maxMipSysuserOrders.get(0)).intValue() + 1);
        } else {
            pMipSysuser.setOrders(10);
        }

        // Enterprise-scoped duplicate checks run after the global ones; any hit from the mobile
        // query or the username query in this enterprise throws UserAlreadyExistException without
        // a message.
        List tList = this.mipSysuserManager.findMipSysuserByLikeMobileAndEnterpriseID(mobile, enterpriseid);
        if (tList != null && tList.size() > 0) {
            throw new UserAlreadyExistException();
        }
        MipSysuser tTemp = this.mipSysuserManager.findMipSysuserByUserNameAndEnterpriseID(username, enterpriseid);
        if (tTemp != null) {
            throw new UserAlreadyExistException();
        }

        // The user must be created first, because the role link below needs the id assigned on
        // create.
        this.mipSysuserManager.create(pMipSysuser);

        MipUserRole userRole = new MipUserRole();
        // Every new account gets the enterprise's common role, scoped to the enterprise branch;
        // the role lookup's result is dereferenced directly, so the enterprise must have one.
        userRole.setRoleid(this.mipRoleManager.findCommonMipRoleByEnterpriseid(enterpriseid).getId());
        userRole.setUserid(pMipSysuser.getId());
        userRole.setBranchid(enterpriseid);
        // Fetched by bean name at call time rather than taken from the injected field.
        PermissionServiceImpl permissionServiceImpl = (PermissionServiceImpl) ServerConfig.beanFacotry.getBean("permissionServiceImpl");
        permissionServiceImpl.createUserRole(userRole);
        return pMipSysuser;
    }


    /**
     * 修改帐号.
     * 
     * @param mobiletype
     * @throws UserAlreadyExistException
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     * @throws DaoException
     * @throws IllegalArgumentException
     * @throws InvalidUsernamePasswordException
     */
    public MipSysuser ssoModifyAccount(String username, String userid, String mobile, String mobilemanufacturer, String mobiletype, String passwd, String idtype, String idno, String companytel, String truename, String city, String hometel, String enterprisecode) throws UserAlreadyExistException, NoSuchAlgorithmException, UnsupportedEncodingException, DaoException, IllegalArgumentException, InvalidUsernamePasswordException {

        // The enterprise is resolved and the user located by username within it before any
        // argument is validated, so an unknown enterprise code fails here on the null branch
        // rather than at the checks below.
        String enterpriseid = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode).getId();

        MipSysuser pMipSysuser = this.mipSysuserManager.findMipSysuserByUserNameAndEnterpriseID(username, enterpriseid);

        // A user not found in this enterprise yields NullPointerException; this method never
        // creates an account.
        if (pMipSysuser == null) {
            throw new NullPointerException();
        }

        if (StringUtils.isEmpty(enterpriseid)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_7"));
        }

        if (StringUtils.isEmpty(username)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_8"));
        }

        if (StringUtils.isEmpty(mobile)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_9"));
        }

        if (StringUtils.isEmpty(passwd)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_10"));
        }

        // Every editable field is overwritten, with null or empty values too for the optional
        // ones; the mobiletype argument is stored as the mobile type id as given, with no lookup
        // as in ssoCreateAccount.
        pMipSysuser.setUsername(username);
        pMipSysuser.setSsoid(userid);
        pMipSysuser.setMobile(mobile);
        pMipSysuser.setPassword(passwd);
        pMipSysuser.setEnterpriseid(enterpriseid);
        pMipSysuser.setBranchid(enterpriseid);
        pMipSysuser.setMobiletypeid(mobiletype);
        pMipSysuser.setIdtype(idtype);
        pMipSysuser.setIdno(idno);
        pMipSysuser.setCompanytel(companytel);
        pMipSysuser.setTruename(truename);
        pMipSysuser.setCity(city);
        pMipSysuser.setHometel(hometel);

        // Only the last-activity time moves; creation time, order, role and the enable flags keep
        // their stored values.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        pMipSysuser.setLastactivitytime(now);

        this.mipSysuserManager.update(pMipSysuser);

        return pMipSysuser;
    }


    /**
     * 删除用户帐号.
     * 
     * @param ssoid
     * @throws DaoException
     */
    public void ssoDeleteAccount(String ssoid) throws DaoException {
        // Only the first user with this ssoid is removed; an unknown ssoid does nothing.
        List tempList = this.mipSysuserManager.find(" from MipSysuser mipsysuser where mipsysuser.ssoid=?", new String[] { ssoid });
        if (tempList != null && !tempList.isEmpty()) {
            MipSysuser mipSysuser = (MipSysuser) tempList.get(0);
            if (mipSysuser.isIsonline()) {// 用户当前在线，先切断这个帐号
                mipSysuser.setIsonline(false);
            }
            // The update writes the cleared online flag before delete runs; it is issued even when
            // the user was already offline.
            this.mipSysuserManager.update(mipSysuser);

            this.mipSysuserManager.delete(mipSysuser);
        }
    }


    public boolean isMipSysuserMobileExist(String mobile, String userID) throws InvalidUsernamePasswordException, IllegalArgumentException, DaoException {
        if (StringUtils.isEmpty(mobile)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_11"));
        }
        if (StringUtils.isEmpty(userID)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_12"));
        }

        // Searches all enterprises for the mobile, excluding the record whose id is userID, so a
        // user who keeps their own number gets false.
        List listUser = this.mipSysuserManager.find("from MipSysuser as MipSysuser where MipSysuser.mobile = ? and MipSysuser.id <> ?", new Object[] { mobile, userID });
        if (listUser != null && listUser.size() > 0) {
            return true;
        } else {
            return false;
        }
    }


    public SSOVerifyUserStruct ssoVerifyUser(String username, String password, String enterprisecode, String serviceid, String ver) throws DocumentException, HttpException, IOException, SSOException, DaoException {
        // Convenience form: empty sysid, no extra parameters and no appid, so the request goes to
        // the enterprise's configured SSO URL.
        return ssoVerifyUser(username, password, enterprisecode, serviceid, ver, "", null, null);
    }


    public SSOVerifyUserStruct ssoVerifyUser(String username, String password, String enterprisecode, String serviceid, String ver, String sysid, HashMap<String, Object> hmParams, String appid) throws DocumentException, HttpException, IOException, SSOException, DaoException {
        MipClientAppServiceImpl mipClientAppServiceImpl = null;
        MipClientApp mipClientApp = null;
        // With an appid, the client app record is loaded up front, and its ssourl replaces the
        // enterprise URL below.
        if (StringUtils.isNotBlank(appid)) {
            mipClientAppServiceImpl = (MipClientAppServiceImpl) ServerConfig.beanFacotry.getBean("mipClientAppServiceImpl");
            mipClientApp = mipClientAppServiceImpl.getMipClientAppByAppid(appid);
        }

        Document sendDocument = getSSOSendTemplateXML(enterprisecode, serviceid, ver, "ssoVerifyUser", sysid);
        SSOVerifyUserStruct svu = new SSOVerifyUserStruct();

        Element data = (Element) sendDocument.selectSingleNode("/msc/data");

        // The username and passwd elements are added first but filled only after the extra
        // parameters, so they lead the data element.
        Element usernameEle = DocumentHelper.createElement("username");
        Element passwordEle = DocumentHelper.createElement("passwd");
        data.add(usernameEle);
        data.add(passwordEle);

        if (hmParams != null) {
            for (String key : hmParams.keySet()) {
                // Caller parameters become extra data children named after their keys; keys
                // "username" and "password" are skipped, so the credential elements come only from
                // the arguments.
                if (!key.equals("username") && !key.equals("password")) {
                    String value = "";
                    Object obj = hmParams.get(key);
                    // For a list value each element overwrites value, so only the last element is
                    // sent; byte arrays are read as UTF-8 and passed through HttpHelper.decode,
                    // and other objects use toString.
                    if (obj instanceof List) {
                        List<Object> listO = (List<Object>) hmParams.get(key);
                        for (Object o : listO) {
                            if (o instanceof byte[]) {
                                byte[] bs = (byte[]) o;
                                value = new String(bs, "utf-8");
                                value = HttpHelper.decode(value);
                            } else if (o instanceof String) {
                                value = o.toString();
                            } else {
                                value = o.toString();
                            }
                        }
                    } else if (obj instanceof byte[]) {
                        // A bare byte array is read as UTF-8 without the HttpHelper.decode step
                        // that list elements get.
                        value = new String((byte[]) obj, "utf-8");
                    } else {
                        // A null map value throws NullPointerException here.
                        value = obj.toString();
                    }
                    // Each extra parameter and its value are written to the debug log.
                    log.debug(key + "=" + value);
                    Element elemKey = data.addElement(key);
                    elemKey.setText(value);
                }
            }
        }
        sendDocument.selectSingleNode("/msc/data/username").setText(username);
        sendDocument.selectSingleNode("/msc/data/passwd").setText(password);
        // Resolved even when an appid is given; an unknown enterprise code throws
        // NullPointerException here on the null branch.
        String enterpriseid = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode).getId();

        Document tempxml = null;
        if (StringUtils.isNotBlank(appid)) {
            tempxml = requestURI(sendDocument, mipClientApp.getSsourl());
        } else {
            // The enterprise id must be a key in ServerConfig.MipEnterpriseConfigHashMap; a
            // missing entry fails on the null config.
            tempxml = requestURI(sendDocument, ServerConfig.MipEnterpriseConfigHashMap.get(enterpriseid).getSsourl());
        }

        String respno = "";
        // requestURI returns null when the HTTP exchange throws, and that case is reported below
        // as an SSOException; a parsed reply lacking respheader/respno fails on the null node
        // instead.
        if (tempxml != null) {
            respno = tempxml.selectSingleNode("/msc/respheader/respno").getText();

            if (!respno.equals("0")) {
                throw new SSOException(tempxml.selectSingleNode("/msc/respheader/respmsg").getText());
            }

            // userid is required in a successful reply; the optional status element can override
            // it.
            String userid = tempxml.selectSingleNode("/msc/data/userid").getText();
            Node statusNode = tempxml.selectSingleNode("/msc/data/status");
            if (statusNode != null) {
                try {
                    // A status of 0 keeps the SSO userid, while any other number, such as 2, or
                    // text that is not a number turns the userid into "-1"; a reply without status
                    // keeps the userid as sent.
                    int statusInt = Integer.parseInt(statusNode.getText().trim());
                    if (statusInt != 0) {
                        userid = "-1";
                    }
                } catch (NumberFormatException e) {
                    userid = "-1";
                }
            }
            // The paramlist element is handed back as is, or null when the reply has none.
            Element paramlistElement = (Element) tempxml.selectSingleNode("/msc/data/paramlist");
            svu.setParamlistElement(paramlistElement);
            svu.setUserid(userid);
            return svu;
        } else {
            throw new SSOException(MipUi.get("miplib_SSOActionServiceImpl_13"));
        }
    }


    public MipSysuser ssoReqUserinfoByUsername(String username, String enterprisecode, String serviceid, String password, String ver) throws DocumentException, HttpException, IOException, SSOException, DaoException {
        // Unlike ssoVerifyUser, this always uses the enterprise URL and an empty sysid.
        Document sendDocument = getSSOSendTemplateXML(enterprisecode, serviceid, ver, "ssoReqUserinfoByUsername");

        String enterpriseid = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode).getId();

        Element data = (Element) sendDocument.selectSingleNode("/msc/data");

        Element usernameEle = DocumentHelper.createElement("username");
        Element passwordEle = DocumentHelper.createElement("passwd");
        data.add(usernameEle);
        data.add(passwordEle);

        sendDocument.selectSingleNode("/msc/data/username").setText(username);
        sendDocument.selectSingleNode("/msc/data/passwd").setText(password);

        Document tempxml = requestURI(sendDocument, ServerConfig.MipEnterpriseConfigHashMap.get(enterpriseid).getSsourl());

        String respno = tempxml.selectSingleNode("/msc/respheader/respno").getText();

        if (!respno.equals("0")) {
            throw new SSOException(tempxml.selectSingleNode("/msc/respheader/respmsg").getText());
        }

        // The reply only refreshes an existing local record found by username in this enterprise;
        // with no such record the method returns null even though SSO accepted the request.
        MipSysuser mipSysuser = this.mipSysuserManager.findMipSysuserByUserNameAndEnterpriseID(username, enterpriseid);
        if (mipSysuser != null) {
            // username and userid must be in the reply; the other fields are copied only when
            // present, so absent ones keep their stored values.
            mipSysuser.setUsername(tempxml.selectSingleNode("/msc/data/username").getText());
            mipSysuser.setSsoid(tempxml.selectSingleNode("/msc/data/userid").getText());
            if (tempxml.selectSingleNode("/msc/data/idtype") != null) {
                mipSysuser.setIdtype(tempxml.selectSingleNode("/msc/data/idtype").getText());
            }
            if (tempxml.selectSingleNode("/msc/data/idno") != null) {
                mipSysuser.setIdno(tempxml.selectSingleNode("/msc/data/idno").getText());
            }
            if (tempxml.selectSingleNode("/msc/data/companytel") != null) {
                mipSysuser.setCompanytel(tempxml.selectSingleNode("/msc/data/companytel").getText());
            }
            if (tempxml.selectSingleNode("/msc/data/truename") != null) {
                mipSysuser.setTruename(tempxml.selectSingleNode("/msc/data/truename").getText());
            }
            if (tempxml.selectSingleNode("/msc/data/city") != null) {
                mipSysuser.setCity(tempxml.selectSingleNode("/msc/data/city").getText());
            }
            if (tempxml.selectSingleNode("/msc/data/mobile") != null) {
                mipSysuser.setMobile(tempxml.selectSingleNode("/msc/data/mobile").getText());
            }
            if (tempxml.selectSingleNode("/msc/data/hometel") != null) {
                mipSysuser.setHometel(tempxml.selectSingleNode("/msc/data/hometel").getText());
            }
            // usertype is always set to CLIENT; nothing here saves the record, so callers decide
            // what to persist.
            mipSysuser.setUsertype("CLIENT");

            return mipSysuser;
        } else {
            return null;
        }
    }


    public MipSysuser contactsReqUserinfoByUserid(String userid, String enterprisecode, String serviceid, String ver) throws DocumentException, HttpException, IOException, SSOException, DaoException {
        Document sendDocument = getSSOSendTemplateXML(enterprisecode, serviceid, ver, "contactsReqUserinfoByUserid");

        String enterpriseid = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode).getId();

        Element data = (Element) sendDocument.selectSingleNode("/msc/data");

        Element useridEle = DocumentHelper.createElement("userid");
        data.add(useridEle);

        sendDocument.selectSingleNode("/msc/data/userid").setText(userid);

        Document tempxml = requestURI(sendDocument, ServerConfig.MipEnterpriseConfigHashMap.get(enterpriseid).getSsourl());

        String respno = tempxml.selectSingleNode("/msc/respheader/respno").getText();

        if (!respno.equals("0")) {
            throw new SSOException(tempxml.selectSingleNode("/msc/respheader/respmsg").getText());
        }

        // The local record is located with the username and enterprise id taken from the reply's
        // respheader, not from the arguments; every field read below must be present, and a
        // missing local record fails on the first setter.
        MipSysuser mipSysuser = this.mipSysuserManager.findMipSysuserByUserNameAndEnterpriseID(tempxml.selectSingleNode("/msc/respheader/username").getText(), tempxml.selectSingleNode("/msc/respheader/enterpriseid").getText());

        mipSysuser.setEnterpriseid(tempxml.selectSingleNode("/msc/respheader/enterpriseid").getText());
        mipSysuser.setUsername(tempxml.selectSingleNode("/msc/data/username").getText());
        // The SSO dept value becomes the branch id.
        mipSysuser.setBranchid(tempxml.selectSingleNode("/msc/data/dept").getText());
        mipSysuser.setSsoid(tempxml.selectSingleNode("/msc/data/userid").getText());
        mipSysuser.setIdtype(tempxml.selectSingleNode("/msc/data/idtype").getText());
        mipSysuser.setIdno(tempxml.selectSingleNode("/msc/data/idno").getText());
        mipSysuser.setCompanytel(tempxml.selectSingleNode("/msc/data/companytel").getText());
        mipSysuser.setTruename(tempxml.selectSingleNode("/msc/data/truename").getText());
        mipSysuser.setCity(tempxml.selectSingleNode("/msc/data/city").getText());
        mipSysuser.setMobile(tempxml.selectSingleNode("/msc/data/mobile").getText());
        mipSysuser.setHometel(tempxml.selectSingleNode("/msc/data/hometel").getText());

        return mipSysuser;
    }


    public MipSysuser ssoReqUserinfoByUserid(String userid, String enterprisecode, String serviceid, String ver) throws DocumentException, HttpException, IOException, SSOException, DaoException {
        Document sendDocument = getSSOSendTemplateXML(enterprisecode, serviceid, ver, "ssoReqUserinfoByUserid");

        String enterpriseid = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode).getId();

        Element data = (Element) sendDocument.selectSingleNode("/msc/data");

        Element useridEle = DocumentHelper.createElement("userid");
        data.add(useridEle);

        sendDocument.selectSingleNode("/msc/data/userid").setText(userid);

        Document tempxml = requestURI(sendDocument, ServerConfig.MipEnterpriseConfigHashMap.get(enterpriseid).getSsourl());
        String respno = tempxml.selectSingleNode("/msc/respheader/respno").getText();

        if (!respno.equals("0")) {
            throw new SSOException(tempxml.selectSingleNode("/msc/respheader/respmsg").getText());
        } else {
            // Builds a new, unsaved MipSysuser purely from the reply, with no database lookup;
            // every listed element, including dept as branch id, must be present.
            MipSysuser mipSysuser = new MipSysuser();
            mipSysuser.setEnterpriseid(tempxml.selectSingleNode("/msc/respheader/enterpriseid").getText());
            mipSysuser.setUsername(tempxml.selectSingleNode("/msc/data/username").getText());
            mipSysuser.setBranchid(tempxml.selectSingleNode("/msc/data/dept").getText());
            mipSysuser.setSsoid(tempxml.selectSingleNode("/msc/data/userid").getText());
            mipSysuser.setIdtype(tempxml.selectSingleNode("/msc/data/idtype").getText());
            mipSysuser.setIdno(tempxml.selectSingleNode("/msc/data/idno").getText());
            mipSysuser.setCompanytel(tempxml.selectSingleNode("/msc/data/companytel").getText());
            mipSysuser.setTruename(tempxml.selectSingleNode("/msc/data/truename").getText());
            mipSysuser.setCity(tempxml.selectSingleNode("/msc/data/city").getText());
            mipSysuser.setMobile(tempxml.selectSingleNode("/msc/data/mobile").getText());
            mipSysuser.setHometel(tempxml.selectSingleNode("/msc/data/hometel").getText());
            return mipSysuser;
        }
    }


    /**
     * 将SSO系统全部用户与本地库比较,将重叠的数据合并(有些信息以SSO为准,有些信息以本地库为准).
     * 
     * @param enterprisecode
     * @param serviceid
     * @param ver
     * @throws DocumentException
     * @throws HttpException
     * @throws IOException
     * @throws SSOException
     * @throws DaoException
     */
    public void mergeUsersWithSSOAndDB(String enterprisecode, String serviceid, String ver) throws DocumentException, HttpException, IOException, SSOException, DaoException {
        // One HTTP request fetches the full SSO list; only local users of this enterprise that
        // have an ssoid are compared against it.
        List ssoList = ssoReqUserList(enterprisecode, serviceid, ver);
        String enterpriseid = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode).getId();
        List localList = this.mipSysuserManager.findMipSysuserListByEnterpriseIDWhenSSOIDIsNotNull(enterpriseid);
        Iterator iter = localList.iterator();
        while (iter.hasNext()) {
            MipSysuser mipSysuser = (MipSysuser) iter.next();
            MipSysuser ssoUser = null;
            for (Iterator iterator = ssoList.iterator(); iterator.hasNext();) {
                String[] info = (String[]) iterator.next();
                // A local user matches when both username and ssoid equal an SSO pair; each match
                // costs a further HTTP request through ssoReqUserinfoByUsername with an empty
                // password, and if several pairs match, the last reply wins.
                if (info[0].equals(mipSysuser.getUsername()) && info[1].equals(mipSysuser.getSsoid())) {
                    // 基本信息从SSO获取
                    ssoUser = ssoReqUserinfoByUsername(info[0], enterprisecode, serviceid, "", ver);
                }
            }
            if (ssoUser != null) {
                // ssoReqUserinfoByUsername leaves branchid as stored on the record it looked up,
                // so this copies that local value rather than one from SSO.
                mipSysuser.setBranchid(ssoUser.getBranchid());

                // 地址信息
                mipSysuser.setCity(ssoUser.getCity());
                mipSysuser.setIdtype(ssoUser.getIdtype());
                mipSysuser.setIdno(ssoUser.getIdno());
                mipSysuser.setCompanytel(ssoUser.getCompanytel());
                mipSysuser.setTruename(ssoUser.getTruename());
                mipSysuser.setMobile(ssoUser.getMobile());
                mipSysuser.setHometel(ssoUser.getHometel());
                // Only matched users whose lookup returned a record are merged; local users with
                // no SSO match are not changed.
                this.mipSysuserManager.merge(mipSysuser);
            }
        }
    }


    /**
     * 得到所有需要更新的用户.
     * 
     * @param enterprisecode
     * @param serviceid
     * @param ver
     * @return
     * @throws DocumentException
     * @throws HttpException
     * @throws IOException
     * @throws SSOException
     * @throws DaoException
     */
    public List<String[]> findUpdateSSOUserList(String enterprisecode, String serviceid, String ver) throws DocumentException, HttpException, IOException, SSOException, DaoException {
        List<String[]> ssoList = ssoReqUserList(enterprisecode, serviceid, ver);
        String enterpriseid = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode).getId();
        List localList = this.mipSysuserManager.findMipSysuserListByEnterpriseIDWhenSSOIDIsNotNull(enterpriseid);
        List<String[]> returnList = new ArrayList<String[]>();
        Iterator iter = localList.iterator();
        while (iter.hasNext()) {
            MipSysuser mipSysuser = (MipSysuser) iter.next();
            for (Iterator iterator = ssoList.iterator(); iterator.hasNext();) {
                String[] info = (String[]) iterator.next();
                // Returns the SSO pair itself for each local match, using the same
                // username-and-ssoid rule as the merge; a pair that appears twice in the SSO list
                // is returned twice.
                if (info[0].equals(mipSysuser.getUsername()) && info[1].equals(mipSysuser.getSsoid())) {
                    returnList.add(info);
                }
            }
        }
        return returnList;
    }


    /**
     * 得到所有需要删除的用户.
     * 
     * @param enterprisecode
     * @param serviceid
     * @param ver
     * @return
     * @throws DocumentException
     * @throws HttpException
     * @throws IOException
     * @throws SSOException
     * @throws DaoException
     */
    public List<String[]> findDeleteSSOUserList(String enterprisecode, String serviceid, String ver) throws DocumentException, HttpException, IOException, SSOException, DaoException {
        List ssoList = ssoReqUserList(enterprisecode, serviceid, ver);
        List<String[]> returnList = new ArrayList<String[]>();
        String enterpriseid = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode).getId();
        List localList = this.mipSysuserManager.findMipSysuserListByEnterpriseIDWhenSSOIDIsNotNull(enterpriseid);
        Iterator iter = localList.iterator();
        while (iter.hasNext()) {
            MipSysuser mipSysuser = (MipSysuser) iter.next();
            // bbb records whether any SSO pair matches this local user; users with no match are
            // returned as [username, ssoid] built from the local record.
            boolean bbb = false;
            for (Iterator iterator = ssoList.iterator(); iterator.hasNext();) {
                String[] info = (String[]) iterator.next();
                if (info[0].equals(mipSysuser.getUsername()) && info[1].equals(mipSysuser.getSsoid())) {
                    bbb = true;
                }
            }
            if (!bbb) {
                returnList.add(new String[] { mipSysuser.getUsername(), mipSysuser.getSsoid() });
            }
        }
        return returnList;
    }


    /**
     * 得到所有新增用户.
     * 
     * @param enterprisecode
     * @param serviceid
     * @param ver
     * @return
     * @throws DocumentException
     * @throws HttpException
     * @throws IOException
     * @throws SSOException
     * @throws DaoException
     */
    public List<String[]> findNewSSOUserList(String enterprisecode, String serviceid, String ver) throws DocumentException, HttpException, IOException, SSOException, DaoException {
        List tempList = ssoReqUserList(enterprisecode, serviceid, ver);
        List<String[]> returnList = new ArrayList<String[]>();
        String username = "";
        String enterpriseid = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode).getId();
        // Matching here is by username within the enterprise only, so an SSO pair whose username
        // exists locally under a different ssoid is not reported as new.
        for (Iterator iter = tempList.iterator(); iter.hasNext();) {
            String[] info = (String[]) iter.next();
            username = info[0];
            MipSysuser mipsysuser = this.mipSysuserManager.findMipSysuserByUserNameAndEnterpriseID(username, enterpriseid);
            if (mipsysuser == null) {
                returnList.add(info);
            }
        }
        return returnList;
    }


    public List<String[]> ssoReqUserList(String enterprisecode, String serviceid, String ver) throws DocumentException, HttpException, IOException, SSOException, DaoException {
        // Reuses the ssoReqUserinfoByUserid action but strips the data element entirely, so the
        // request carries only the header.
        Document sendDocument = getSSOSendTemplateXML(enterprisecode, serviceid, ver, "ssoReqUserinfoByUserid");

        Element data = (Element) sendDocument.selectSingleNode("/msc/data");

        sendDocument.getRootElement().remove(data);

        String enterpriseid = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode).getId();

        Document tempxml = requestURI(sendDocument, ServerConfig.MipEnterpriseConfigHashMap.get(enterpriseid).getSsourl());

        String respno = tempxml.selectSingleNode("/msc/respheader/respno").getText();

        if (!respno.equals("0")) {
            throw new SSOException(tempxml.selectSingleNode("/msc/respheader/respmsg").getText());
        } else {
            List<String[]> returnList = new ArrayList<String[]>();
            Element receiveData = (Element) tempxml.selectSingleNode("/msc/data");
            // Every child of the reply's data element must contain username and userid children;
            // each becomes a two-element array in reply order, so a child with username "u1" and
            // userid "42" yields ["u1", "42"].
            Iterator userinfoIter = receiveData.elementIterator();
            while (userinfoIter.hasNext()) {
                Element element = (Element) userinfoIter.next();
                String[] info = new String[2];
                String username = element.element("username").getText();
                info[0] = username;
                String ssoid = element.element("userid").getText();
                info[1] = ssoid;
                returnList.add(info);
            }

            return returnList;
        }
    }


    public Document getSSOSendTemplateXML(String enterprisecode, String serviceid, String ver, String action) throws DocumentException {
        // Four-argument form; sends an empty sysid.
        return getSSOSendTemplateXML(enterprisecode, serviceid, ver, action, "");
    }


    public Document getSSOSendTemplateXML(String enterprisecode, String serviceid, String ver, String action, String sysid) throws DocumentException {
        // The msc root carries type 'SSO' and an empty data element, which callers fill or, in
        // ssoReqUserList, remove.
        String docstr = "<msc type='SSO'>" + "<reqheader><sysid/><enterpriseid></enterpriseid><serviceid></serviceid><ver></ver><transactionid></transactionid><action></action><reqtime></reqtime></reqheader><data>" + "</data></msc>";
        Document sendDocument = DocumentHelper.parseText(docstr);

        // The header's enterpriseid carries the enterprise code as given, not the resolved
        // database id.
        sendDocument.selectSingleNode("/msc/reqheader/enterpriseid").setText(enterprisecode);
        sendDocument.selectSingleNode("/msc/reqheader/sysid").setText(sysid);
        // serviceid固定使用OA
        sendDocument.selectSingleNode("/msc/reqheader/serviceid").setText("OA");
        sendDocument.selectSingleNode("/msc/reqheader/ver").setText(ver);

        // Post-increment: the header gets the current counter value, then the shared counter moves
        // up by one.
        sendDocument.selectSingleNode("/msc/reqheader/transactionid").setText(Integer.toString(transactionid++));

        sendDocument.selectSingleNode("/msc/reqheader/action").setText(action);

        Date date = new Date();
        // reqtime is a 24-hour year-month-day timestamp in the JVM's default time zone.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sendDocument.selectSingleNode("/msc/reqheader/reqtime").setText(sf.format(date));
        return sendDocument;
    }


    /**
     * Static, so it uses no instance state; posts the document's XML as the body with UTF-8
     * content and element charsets and a text/xml content type.
     */
    public static Document requestURI(Document objDOM, String url) throws IOException, IllegalArgumentException {
        try {
            HttpClient httpClient = new HttpClient();

            // 创建一个post的请求的实例
            PostMethod postHC = new PostMethod(url);
            // 设置请求编码
            postHC.getParams().setContentCharset("utf-8");
            postHC.getParams().setHttpElementCharset("utf-8");
            postHC.setRequestHeader("Content-Type", "text/xml");
            // 将XML数据加入到请求消息中
            postHC.setRequestBody(objDOM.asXML());

            // 返回的Document
            Document returnDoc = null;

            try {
                // The HTTP status is only logged; the body is parsed whatever the status code.
                int status = httpClient.executeMethod(postHC);
                log.debug("DHMI SSO Response StatusCode:" + status);
                returnDoc = XmlHelper.openXmlDocument(postHC.getResponseBodyAsStream());
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Releases the connection on every path out of the inner try.
                postHC.releaseConnection();
                postHC = null;
                httpClient = null;
            }
            return returnDoc;
        } catch (Exception e) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_14"));
        }
    }


    /**
     * 查询指定手机号码本月是否有登录记录,没有则由BJED接口判断.
     * 
     * @param mobile
     * @param logincode
     * @param enterprisecode
     * @param subscode
     * @return 本月有登录记录或接口返回"1"时为true
     * @throws DaoException
     */
    public boolean queryRestCount(String mobile, String loginTime, String logincode, String enterprisecode, String subscode) throws DaoException {
        boolean b = false;

        List list = null;

        // loginTime is not validated; it is only passed on to the BJED check.
        if (StringUtils.isEmpty(mobile)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_15"));
        }
        if (StringUtils.isEmpty(logincode)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_16"));
        }
        if (StringUtils.isEmpty(enterprisecode)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_17"));
        }
        if (StringUtils.isEmpty(subscode)) {
            throw new IllegalArgumentException(MipUi.get("miplib_SSOActionServiceImpl_18"));
        }

        // Calendar.MONTH is zero-based, hence the +1; the month is not zero-padded, so the third
        // month gives strings such as year-3-01 00:00:01 and year-3-31 23:59:59, which the pattern
        // still parses.
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH) + 1;
        String year = String.valueOf(y);
        String month = String.valueOf(m);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar fromtime = Calendar.getInstance();
        Calendar totime = Calendar.getInstance();
        try {
            fromtime.setTime(sdf.parse(year + "-" + month + "-01 00:00:01"));
            totime.setTime(sdf.parse(year + "-" + month + "-31 23:59:59"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String appid = "";
        String userid = "";
        String enterpriseID = "";
        // The enterprise must resolve to a branch before the client app and user lookups run;
        // otherwise appid and userid stay empty and the local login check is skipped.
        MipBranch mipBranch = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode);
        MipClientApp mca = null;
        mipBranch = this.mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterprisecode);
        MipClientAppServiceImpl mipClientAppServiceImpl = (MipClientAppServiceImpl) ServerConfig.beanFacotry.getBean("mipClientAppServiceImpl");
        if (mipBranch != null) {
            enterpriseID = mipBranch.getId();
            // The subscription code selects the client app within the enterprise, and that app's
            // id is the appid used for the login query.
            mca = mipClientAppServiceImpl.findMipClientAppBySubscode(mipBranch.getId(), subscode);
        }
        if (mca != null) {
            appid = mca.getId();
        }
        if (StringUtils.isNotBlank(enterpriseID)) {
            // userid comes from a contact user with this mobile in the enterprise.
            MipSysuser mipSysuser = this.mipSysuserManager.findMipSysuserByMobileAndEnterpriseIDANDIscontact(mobile, enterpriseID);
            if (mipSysuser != null) {
                userid = mipSysuser.getId();
            }
        }

        // The login history is queried only when both the app and the user were found, over the
        // month window built above.
        if (StringUtils.isNotBlank(appid) && StringUtils.isNotBlank(userid)) {
            MipUserLoginServiceImpl mipUserLoginServiceImpl = (MipUserLoginServiceImpl) ServerConfig.beanFacotry.getBean("mipUserLoginServiceImpl");
            list = mipUserLoginServiceImpl.findUserLoginListByLogintime(appid, userid, fromtime, totime);
        }

        // Any login record this month answers true without calling the external check.
        if (list != null && !list.isEmpty() && list.size() > 0) {
            b = true;
        } else {
            // Otherwise the BJEDCheckUserInterface from LoginConfig decides: only a result of
            // exactly "1" gives true, and any other value, blank or null included, gives false and
            // is logged at debug.
            BJEDCheckUserInterface bJEDCheckUserInterface = LoginConfig.getBJEDCheckUserInterface();
            String result = bJEDCheckUserInterface.queryRestCount(mobile, loginTime, logincode, enterprisecode, subscode);
            if (StringUtils.isNotBlank(result)) {
                if (result.equals("1")) {
                    b = true;
                } else {
                    b = false;
                    log.debug(result);
                }
            } else {
                b = false;
                log.debug(result);
            }
        }
        return b;
    }
}
