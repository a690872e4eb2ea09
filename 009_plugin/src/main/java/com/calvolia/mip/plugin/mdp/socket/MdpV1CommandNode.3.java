package com.calvolia.mip.plugin.mdp.socket;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserOfApp;
import com.calvolia.mip.plugin.mdp.bs.BsSpider;
import com.calvolia.mip.plugin.mdp.schedule.Web;
import com.calvolia.mip.plugin.mdp.util.CookieUtil;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.impl.MipUserOfAppServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.util.HttpHelper;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.httpclient.HttpState;
import org.apache.commons.lang.StringUtils;
import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class MdpV1CommandNode extends CommandNode {
    private ClientInfo ci = null;
    private boolean isUseRequestTemplate = false;
    private String currentMdpConfigPath = "mdp";
    private String logFileName = "";
    private String appid = "";

    // Converts table elements into "|..|" flow text, and encloses the result in a
    // <![CDATA[...]]> block.
    @SuppressWarnings({ "deprecation", "unchecked" })
    private Document HandleTableForMsc(Document doc) {
        List list = doc.selectNodes("//*[name()='table']");

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {

                Element elementTable = DocumentHelper.createElement("table");
                Element element = (Element) list.get(i);

                List listTr = element.selectNodes("tr|th");
                for (int j = 0; j < listTr.size(); j++) {
                    elementTable.addText("|");

                    Element elementTd = (Element) listTr.get(j);
                    List listTd = elementTd.selectNodes("td|th");
                    for (int k = 0; k < listTd.size(); k++) {
                        Element ele = (Element) listTd.get(k);
                        Document docTmp;
                        try {
                            docTmp = DocumentHelper.parseText(ele.asXML());
                            Element eleTmp = DocumentHelper.createElement("td");
                            CopyChildNodes(docTmp.getRootElement(), eleTmp);

                            elementTable.appendContent(eleTmp);
                            elementTable.addText("|");
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                    }
                    elementTable.addText("\n");
                }
                String content = doc.asXML();
                CDATA data = DocumentHelper.createCDATA(elementTable.getText().replaceAll("\n", "\r\n"));
                elementTable.setText("");
                elementTable.add(data);

                content = content.replace(element.asXML(), elementTable.asXML());

                try {
                    doc = DocumentHelper.parseText(content);
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
        }
        list = null;
        return doc;
    }

    // Table conversion for MSC clients: removes the root "title" attribute, skips empty
    // cells, replaces each table in place and wraps text-only tables in a CDATA block.
    @SuppressWarnings({ "unchecked" })
    private Document HandleTableForMsc3(Document doc) {
        if (doc.getRootElement() != null && doc.getRootElement().attribute("title") != null) {
            doc.getRootElement().remove(doc.getRootElement().attribute("title"));
        }
        List list = doc.selectNodes("//*[name()='table']");
        if (list == null || list.size() <= 0) {
            return doc;
        }

        for (int i = 0; i < list.size(); i++) {

            Element element = (Element) list.get(i);
            if (element != null && !element.isTextOnly()) {
                Element elementTable = DocumentHelper.createElement("table");
                List listTr = element.selectNodes("tr|th");
                elementTable.addText("\n");
                for (int j = 0; j < listTr.size(); j++) {
                    elementTable.addText("|");

                    Element elementTd = (Element) listTr.get(j);
                    List listTd = elementTd.selectNodes("td|th");
                    for (int k = 0; k < listTd.size(); k++) {
                        Element ele = (Element) listTd.get(k);
                        Document docTmp;
                        try {
                            docTmp = DocumentHelper.parseText(ele.asXML());
                            Element eleTmp = DocumentHelper.createElement("td");
                            CopyChildNodes(docTmp.getRootElement(), eleTmp);
                            // Note: the flow text of an empty cell is omitted from the table body.
                            if (!eleTmp.getText().equals("")) {
                                elementTable.appendContent(eleTmp);
                            }
                            elementTable.addText("|");
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                    }
                    elementTable.addText("\n");
                }
                CDATA data = DocumentHelper.createCDATA(elementTable.getText().replaceAll("\n", "\r\n"));
                elementTable.setText("");
                elementTable.add(data);
                if (element.getParent() != null) {
                    Element elemParent = element.getParent();
                    elemParent.remove(element);
                    elemParent.add(elementTable.createCopy());
                }
            } else {
                element.getText();
                CDATA data = DocumentHelper.createCDATA(element.getText().replaceAll("\n", "\r\n"));
                element.setText("");
                element.add(data);
            }
        }
        return doc;
    }

    private void CopyChildNodes(Element element, Element elemReturn) {
        @SuppressWarnings("unchecked")
        Iterator iter = element.nodeIterator();
        if (!iter.hasNext()) {
            return;
        }
        while (iter.hasNext()) {
            Node node = (Node) iter.next();

            // Skip whitespace-only text nodes; set meaningful text as the element's text;
            // copy element nodes as-is.
            if (node.getName() == null && node.getText().trim().equals("")) {
                continue;
            } else if (node.getName() == null) {
                elemReturn.setText(node.getText());
            } else {
                elemReturn.add(((Element) node).createCopy());
            }
        }
    }

    /**
     * Logs the current MIP user in to the business system (BS) described by the MDP
     * configuration for the requested sysid and enterpriseCode, using the MIP account
     * and its decrypted password, and then, if a url is given, requests it with the
     * given method, params and encoding.
     */
    public void BSSSO() {

        DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
        dpo.setCommandType(dp.getCommandType());

        try {
            // Cookies kept from the earlier login.
            HashMap<String, List<org.apache.commons.httpclient.Cookie>> cookies = (HashMap<String, List<org.apache.commons.httpclient.Cookie>>) ci
                    .getAttributes().get("bscookie");
            if (cookies == null) {
                cookies = new HashMap<String, List<org.apache.commons.httpclient.Cookie>>();
            }
            String cacheContent = "";
            if (ci.getAttributes().get("CacheContent") != null)
                cacheContent = ci.getAttributes().get("CacheContent").toString();
            String method = "GET";// parameters of the request passed in by the user
            String params = "";
            String charset = "default";

            HttpState state = null;
            if (ci.getAttributes().get("State") != null) {
                state = (HttpState) ci.getAttributes().get("State");
            }

            String userid = ci.getUid();

            String sysid = dp.getContentString("sysid");
            String enterpriseCode = dp.getContentString("enterpriseCode");

            String url = dp.getContentString("url");
            if (dp.getContentString("method") != null) {
                method = dp.getContentString("method");
            }
            if (dp.getContentString("params") != null) {
                params = HttpHelper.decode(dp.getContentString("params"));
            }
            if (dp.getContentString("encoding") != null) {
                charset = dp.getContentString("encoding");
            }

            MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
                    .getBean("mipSysuserServiceImpl");
            MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(userid);
            if (user != null) {
                Web web = SpiderUtil.getMdpRequest(ci.getAppid(), sysid, enterpriseCode, currentMdpConfigPath);
                if (web == null) {
                    ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_81);
                    return;
                }
                String password = user.getPassword();

                try {
                    password = new String(AESCrypto.decrypt("com.calvolia.mdp.".getBytes(),
                            Base64Helper.base64Decode(password)), "utf-8").trim();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                @SuppressWarnings("unchecked")
                HashMap<String, Object> hmParams = (HashMap<String, Object>) ci.getAttributes().get("LOGINDPCONTENT");
                hmParams.put("username", user.getUsername());
                hmParams.put("password", password);

                web.setParams(SpiderUtil.ReplaceLoginParameter(web.getParams(), hmParams));
                web.setUrl(SpiderUtil.ReplaceLoginParameter(web.getUrl(), hmParams));
                String postData = web.getParams();
                String temp[] = postData.split("&");
                StringBuffer sb = new StringBuffer();
                String domain = URIUtil.getDomainFormUrl(web.getUrl());
                for (int i = 0; i < temp.length; i++) {
                    if (temp[i] == null || temp[i].equals("")) {
                        continue;
                    }

                    String key = "";
                    String value = "";

                    if (temp[i].indexOf("=") > -1) {
                        key = temp[i].substring(0, temp[i].indexOf("="));
                        value = temp[i].substring(temp[i].indexOf("=") + 1);
                    } else {
                        key = "dh_nokey_" + i;
                        value = temp[i];
                    }

                    // Keys starting with "dh_cookie_" are treated as cookies:
                    // the "dh_cookie_" prefix is stripped and the pair is stored
                    // as a cookie for the current target domain.
                    if (key.startsWith("dh_cookie_")) {
                        cookies = CookieUtil.AddUserDefinedCookie(domain,
                                key.replaceFirst("dh_cookie_", "") + "=" + value, cookies);
                    } else {
                        sb.append(key + "=" + value + "&");
                    }
                }

                postData = sb.toString();
                if (postData.endsWith("&")) {
                    postData = postData.substring(0, postData.length() - 1);
                }
                String ENCODE = web.getEncoding();
                BsSpider helper = new BsSpider(web.getUrl(), postData, web.getMethod(), ENCODE, cookies, state, null,
                        currentMdpConfigPath);

                Element elemUserDefined = null;
                if (ci.getAttributes().get("UserDefined") != null)
                    elemUserDefined = (Element) ci.getAttributes().get("UserDefined");

                helper = SetInitValue(helper, outputType, isUseRequestTemplate, logFileName, elemUserDefined, user.getId(), appid);

                Document doc = helper.Transfer();
                SaveSpiderAttributeToCI(helper);
                HashMap<String, List<org.apache.commons.httpclient.Cookie>> cookie = (HashMap<String, List<org.apache.commons.httpclient.Cookie>>) helper
                        .getCookie();
                elemUserDefined = helper.getUserDefinedParams();
                boolean isMultiPage = helper.isMutiPage();
                helper.destory();
                helper = null;
                web = null;

                // Handle the redirect case: if the login returns a message page instead of a
                // logged-in page, follow its redirect and check the login again.
                String type = doc.getRootElement().attributeValue("type");
                boolean islogin = false;
                islogin = SpiderUtil.isLogin(doc.getRootElement());

                String MSG = "";
                if (type != null && (type.equals("returnmsg") || type.equals("servermsg")) && !islogin) {
                    doc = SpiderUtil.HandleRedirect(doc.getRootElement(), ENCODE, cookie, userid, outputType,
                            elemUserDefined, currentMdpConfigPath);
                    if (doc != null && doc.getRootElement() != null) {
                        islogin = SpiderUtil.isLogin(doc.getRootElement());
                        if (!islogin) {
                            MSG = LocaleUtils.mdp_Resources_82;
                        }
                    } else {
                        MSG = LocaleUtils.mdp_Resources_83;
                    }
                } else if (!islogin) {
                    MSG = LocaleUtils.mdp_Resources_84;
                }
                if (StringUtils.isNotEmpty(MSG)) {
                    ResponseServerMsg(dpo, MSG);
                    return;
                }

                ci.getAttributes().put("bscookie", cookie);
                ci.getAttributes().put("UserDefined", elemUserDefined);

                if (ServerConfig.cacheUserCI.containsKey(ci.getUid()))
                    ServerConfig.cacheUserCI.remove(ci.getUid());
                ServerConfig.cacheUserCI.put(ci.getUid(), ci);

                // Once the login succeeds, request the URL address given by the caller.
                if (StringUtils.isNotEmpty(url)) {
                    try {
                        helper = new BsSpider(url, params, method, charset, cookie, state, null, currentMdpConfigPath);
                        if (ci.getAttributes().get("UserDefined") != null)
                            elemUserDefined = (Element) ci.getAttributes().get("UserDefined");

                        helper = SetInitValue(helper, outputType, isUseRequestTemplate, logFileName, elemUserDefined, userid, appid);
                        doc = helper.Transfer();
                        cookie = (HashMap<String, List<org.apache.commons.httpclient.Cookie>>) helper.getCookie();
                        SaveSpiderAttributeToCI(helper);
                        helper.destory();
                        helper = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ResponseMsc(dpo, doc, isMultiPage);

            } else {
                ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_85);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in to the business system with the client-system account bound to the
     * current user for the requested appid (taken from the session when the request
     * has none) and sysid, and then, if a url is given, requests it with the given
     * method, params and encoding.
     */
    public void SSO() {

        DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
        dpo.setCommandType(dp.getCommandType());

        // Cookies kept from the earlier login.
        HashMap<String, List<org.apache.commons.httpclient.Cookie>> cookies = (HashMap<String, List<org.apache.commons.httpclient.Cookie>>) ci
                .getAttributes().get("bscookie");
        if (cookies == null) {
            cookies = new HashMap<String, List<org.apache.commons.httpclient.Cookie>>();
        }
        HttpState state = null;
        String method = "GET";
        String params = "";
        String charset = "default";
        if (ci.getAttributes().get("State") != null) {
            state = (HttpState) ci.getAttributes().get("State");
        }

        String url = dp.getContentString("url");
        if (dp.getContentString("method") != null) {
            method = dp.getContentString("method");
        }
        if (dp.getContentString("params") != null) {
            params = HttpHelper.decode(dp.getContentString("params"));
        }
        if (dp.getContentString("encoding") != null) {
            charset = dp.getContentString("encoding");
        }

        String userid = ci.getUid();
        String appid = dp.getContentString("appid");
        String sysid = dp.getContentString("sysid");

        if (StringUtils.isEmpty(appid)) {
            appid = ci.getAppid();
        }

        Web web = SpiderUtil.getMdpRequest(appid, sysid, ci.getEnterpriseCode(), currentMdpConfigPath);
        if (web == null) {
            ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_81);
            return;
        }

        if (StringUtils.isEmpty(appid) && StringUtils.isNotEmpty(web.getAppid())) {
            appid = web.getAppid();
        }

        MipUserOfApp userOfApp = null;

        MipUserOfAppServiceImpl mipUserOfAppServiceImpl = (MipUserOfAppServiceImpl) ServerConfig.beanFacotry
                .getBean("mipUserOfAppServiceImpl");

        try {
            if (StringUtils.isNotEmpty(appid)) {
                userOfApp = mipUserOfAppServiceImpl.findMipUserOfAppByAppidAndUserid(userid, appid);
            }
            else {
                List<MipUserOfApp> list = mipUserOfAppServiceImpl.findMipUserOfAppByUserid(userid);
                if (list != null && list.size() > 0) {
                    userOfApp = list.get(0);
                }
            }
        } catch (DaoException e) {
            e.printStackTrace();
        }

        if (userOfApp == null || StringUtils.isEmpty(userOfApp.getAppusername())) {
            ResponseServerMsg(dpo, "未找到客户系统账号!");
            return;
        }

        @SuppressWarnings("unchecked")
        HashMap<String, Object> hmParams = (HashMap<String, Object>) ci.getAttributes().get("LOGINDPCONTENT");
        if (hmParams == null)
            hmParams = new HashMap<String, Object>();
        hmParams.put("username", userOfApp.getAppusername());
        String password = "";

        if (StringUtils.isNotEmpty(ci.getBranchid()))
            password = DecryptPassword(userOfApp.getApppassword(), ci.getBranchid());
        else {
            MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
                    .getBean("mipSysuserServiceImpl");
            MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(ci.getUid());
            if (user != null) {
                password = DecryptPassword(userOfApp.getApppassword(), user.getEnterpriseid());
            }
        }
        hmParams.put("password", password);
        web.setParams(SpiderUtil.ReplaceLoginParameter(web.getParams(), hmParams));
        web.setUrl(SpiderUtil.ReplaceLoginParameter(web.getUrl(), hmParams));
        String postData = web.getParams();
        String temp[] = postData.split("&");
        StringBuffer sb = new StringBuffer();
        String domain = URIUtil.getDomainFormUrl(web.getUrl());
        for (int i = 0; i < temp.length; i++) {
            if (temp[i] == null || temp[i].equals("")) {
                continue;
            }
            String key = "";
            String value = "";
            if (temp[i].indexOf("=") > -1) {
                key = temp[i].substring(0, temp[i].indexOf("="));
                value = temp[i].substring(temp[i].indexOf("=") + 1);
            } else {
                key = "dh_nokey_" + i;
                value = temp[i];
            }
            // Keys starting with "dh_cookie_" are treated as cookies:
            // the "dh_cookie_" prefix is stripped and the pair is stored
            // as a cookie for the current target domain.
            if (key.startsWith("dh_cookie_")) {
                cookies = CookieUtil.AddUserDefinedCookie(domain,
                        key.replaceFirst("dh_cookie_", "") + "=" + value, cookies);
            } else {
                sb.append(key + "=" + value + "&");
            }
        }

        postData = sb.toString();
        if (postData.endsWith("&")) {
            postData = postData.substring(0, postData.length() - 1);
        }
        String ENCODE = web.getEncoding();
        BsSpider helper = new BsSpider(web.getUrl(), postData, web.getMethod(), ENCODE, cookies, state, null,
                currentMdpConfigPath);

        Element elemUserDefined = null;
        if (ci.getAttributes().get("UserDefined") != null)
            elemUserDefined = (Element) ci.getAttributes().get("UserDefined");

        helper = SetInitValue(helper, outputType, isUseRequestTemplate, logFileName, elemUserDefined, userid, appid);

        Document doc = helper.Transfer();
        SaveSpiderAttributeToCI(helper);
        boolean isMultiPage = helper.isMutiPage();
        HashMap<String, List<org.apache.commons.httpclient.Cookie>> cookie = (HashMap<String, List<org.apache.commons.httpclient.Cookie>>) helper
                .getCookie();
        elemUserDefined = helper.getUserDefinedParams();
        helper.destory();
        helper = null;
        web = null;
        // Determine whether the login succeeded.
        String type = "form";
        Element elemRoot = doc.getRootElement();
        if (elemRoot != null && elemRoot.attributeValue("type") != null)
            type = elemRoot.attributeValue("type");

        boolean islogin = false;
        islogin = SpiderUtil.isLogin(elemRoot);

        String MSG = "";
        if (!islogin && type != null && (type.equals("returnmsg") || type.equals("servermsg"))) {
            doc = SpiderUtil.HandleRedirect(doc.getRootElement(), ENCODE, cookie, userid, outputType, elemUserDefined,
                    currentMdpConfigPath);
            if (doc != null && doc.getRootElement() != null) {
                islogin = SpiderUtil.isLogin(doc.getRootElement());
                if (!islogin) {
                    MSG = LocaleUtils.mdp_Resources_82;
                }
            } else {
                MSG = LocaleUtils.mdp_Resources_83;
            }
        } else if (!islogin) {
            MSG = LocaleUtils.mdp_Resources_84;
        }
        if (StringUtils.isNotEmpty(MSG)) {
            ResponseServerMsg(dpo, MSG);
            return;
        }

        ci.getAttributes().put("bscookie", cookie);
        ci.getAttributes().put("UserDefined", elemUserDefined);
        ci.setUsername(userOfApp.getAppusername());
        ci.setPassword(password);

        // Once the login succeeds, request the URL address given by the caller.
        if (StringUtils.isNotEmpty(url)) {
            try {
                helper = new BsSpider(url, params, method, charset, cookie, state, null, currentMdpConfigPath);
                if (ci.getAttributes().get("UserDefined") != null)
                    elemUserDefined = (Element) ci.getAttributes().get("UserDefined");

                helper = SetInitValue(helper, outputType, isUseRequestTemplate, logFileName, elemUserDefined, userid, appid);
                doc = helper.Transfer();
                cookie = (HashMap<String, List<org.apache.commons.httpclient.Cookie>>) helper.getCookie();
                SaveSpiderAttributeToCI(helper);
                helper.destory();
                helper = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ResponseMsc(dpo, doc, isMultiPage);
    }

}
