/*
 * Static helpers for the WAP plugin's servlet layer: they resolve per-app resource paths with
 * fallback to default folders, load app XML pages such as the login, home and app list, and route
 * a request to one of these pages. The goIndex, goHome and goLogin methods read and reset session
 * attributes ("appid", "appfolder", "clientInfo", "wapVersion", "expires") and then call getLogin,
 * getHome or getAppList. The session-clearing methods are chained, so a broader clear always
 * includes the narrower ones. The cookie helpers keep app-prefixed key=value entries in one
 * URL-encoded WAP_SESSION cookie.
 */
package com.calvolia.mip.plugin.wap;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.plugin.wap.config.WapConfiguration;
import com.calvolia.mip.plugin.wap.config.WapLog;
import com.calvolia.mip.plugin.wap.object.MscType;
import com.calvolia.mip.plugin.wap.object.WapObject;
import com.calvolia.mip.plugin.wap.object.WapServerMsg;
import com.calvolia.mip.plugin.wap.util.OutUtil;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class WapUtil {
    /**
     * 获取目录内所有单点登录应用
     * <p>Title: getAppList
     * <p>Description:
     * @param returnDoc
     * @return  Document
     */
    public static Document getAppList(Document returnDoc) {
        // The document passed in is ignored; a fresh one with an empty "apps" root is built and
        // returned even when no apps are installed.
        returnDoc = DocumentHelper.createDocument(DocumentHelper
                .createElement("apps"));
        Element elemRoot = returnDoc.getRootElement();
        Element elemGlobal = null;
        String appid = null;
        File app = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        HashMap<String, File> apps = WapAppUtil.getAppList();
        // An app is listed only when its global element's appid matches the folder name. For
        // example, a folder "oa" whose global element has appid "oa" and no icon yields an app
        // element with icon "res:plugins.png" and the folder's last-modified date in yyyy.MM.dd
        // form.
        if (null != apps && apps.size() > 0) {
            for (String key : apps.keySet()) {
                app = apps.get(key);
                appid = app.getName();
                elemGlobal = WapAppUtil.getGlobal(appid);
                if (null != elemGlobal) {
                    Element elemIcon = elemGlobal.element("icon");
                    String icon = "res:plugins.png";
                    if (null != elemIcon && StringUtils.isNotEmpty(elemIcon.attributeValue("appicon"))) {
                        icon = elemIcon.attributeValue("appicon");
                    }
                    if (appid.equals(elemGlobal.attributeValue("appid"))) {
                        elemRoot.addElement("app").addAttribute("appid", appid)
                        .addAttribute("icon", icon)
                        .addAttribute("appName",
                                elemGlobal.attributeValue("appname"))
                                .addAttribute("date",
                                        sdf.format(new Date(app.lastModified())))
                                        .addAttribute("appver",
                                                elemGlobal.attributeValue("appver"));
                    }
                }
                app = null;
                appid = null;
                elemGlobal = null;
            }
            apps = null;
            appid = null;
            elemGlobal = null;
            elemRoot = null;
        }
        return returnDoc;
    }

    /**
     * <p>Title: getFormatXslt
     * <p>Description: 获取指定版本的WAPXSLT文件，若APP无该版本XSLT则使用默认XSLT
     * @param appid
     * @param xsltName
     * @return  String
     */
    public static String getFormatXslt(String appid, String xsltName) {
        // Pure delegation: the named XSLT is taken from the app's xslt folder when present,
        // otherwise from the default XSLT folder.
        return getWapXsltFolder(appid, xsltName);
    }

    /**
     * 得到APP对应的images文件夹内所需图片的全路径（不存在则返回默认的plugins包内的WAP图片）
     * <p>Title: getWapImagesFolder
     * <p>Description:
     * @param appid APPID
     * @param fileName 图片文件名
     * @return  String 图片全路径
     */
    public static String getWapImagesFolder(String appid, String fileName) {
        // Candidate path is resFolder + appid + "/images/" + fileName. When either argument is
        // empty, the file is missing, or the existence check throws, the default images folder +
        // fileName is returned instead.
        if (StringUtils.isNotEmpty(appid) && StringUtils.isNotEmpty(fileName)) {
            try {
                if (HadoopUtils.exists(Wap.getWapResFolder() + appid
                        + File.separatorChar + "images"
                        + File.separatorChar + fileName)) {
                    return Wap.getWapResFolder() + appid + File.separatorChar
                    + "images" + File.separatorChar + fileName;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Wap.getWapDefaultImagesFolder() + fileName;
    }

    /**
     * 得到APP对应的xml文件夹内所需文件的全路径（不存在则返回默认的plugins包内的WAP XML文件）
     * <p>Title: getWapSysFolder
     * <p>Description:
     * @param appid APPID
     * @param fileName 文件名
     * @return  String
     */
    public static String getWapSysFolder(String appid, String fileName) {
        // Same lookup as the images variant, using the app's "xml" subfolder and the default
        // system folder as fallback.
        if (StringUtils.isNotEmpty(appid) && StringUtils.isNotEmpty(fileName)) {
            try {
                if (HadoopUtils.exists(Wap.getWapResFolder() + appid
                        + File.separatorChar + "xml" + File.separatorChar
                        + fileName)) {
                    return Wap.getWapResFolder() + appid + File.separatorChar
                    + "xml" + File.separatorChar + fileName;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Wap.getWapDefaultSystemFolder() + fileName;
    }

    /**
     * 得到APP对应的xslt文件夹内所需文件的全路径（不存在则返回默认的plugins包内的WAP XSLT文件）
     * <p>Title: getWapXsltFolder
     * <p>Description:
     * @param appid APPID
     * @param fileName 文件名
     * @return  String
     */
    public static String getWapXsltFolder(String appid, String fileName) {
        // Same lookup using the app's "xslt" subfolder. getCss and getFormatXslt rely on this, and
        // getCss recovers the chosen folder by cutting fileName's length off the end of the
        // returned path.
        if (StringUtils.isNotEmpty(appid) && StringUtils.isNotEmpty(fileName)) {
            try {
                if (HadoopUtils.exists(Wap.getWapResFolder() + appid
                        + File.separatorChar + "xslt" + File.separatorChar
                        + fileName)) {
                    return Wap.getWapResFolder() + appid + File.separatorChar
                    + "xslt" + File.separatorChar + fileName;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Wap.getWapDefaultXsltFolder() + fileName;
    }

    /**
     * 判断APP内是否启用自定义登录
     * <p>Title: hasLogin
     * <p>Description:
     * @param appid
     * @return  boolean
     */
    public static boolean hasLogin(String appid) {
        // Custom login counts as enabled when the app is known and its global element has a login
        // child with a non-null href; an empty href still returns true here, and getLogin filters
        // that case out.
        if (StringUtils.isNotEmpty(appid) && WapAppUtil.containsApp(appid)) {
            Element elemGlobal = WapAppUtil.getGlobal(appid);
            if (null != elemGlobal
                    && null != elemGlobal.element("login")
                    && null != elemGlobal.element("login").attributeValue(
                    "href")) {
                elemGlobal = null;
                return true;
            }
            elemGlobal = null;
        }
        return false;
    }

    /**
     * 判断APP是否需本地启动首页
     * <p>Title: isLocalHome
     * <p>Description:
     * @param appid
     * @return  boolean
     */
    public static boolean isLocalHome(String appid){
        // Always true, so every branch in this class that calls it takes the local-home path.
        return true;
    }

    /**
     * 得到APP移动登录页面的XML内容
     * <p>Title: getLogin
     * <p>Description:
     * @param appid
     * @param returnDoc
     * @param username
     * @param password
     * @return  Document
     */
    public static Document getLogin(String appid, Document returnDoc, String username, String password) {
        // Returns null when the app has no custom login; callers then keep whatever document they
        // had.
        if (StringUtils.isNotEmpty(appid) && hasLogin(appid)) {
            File app = WapAppUtil.getApp(appid);
            Element elemGlobal = WapAppUtil.getGlobal(appid);
            // checkWap always returns null, so the caller's document is replaced by null here and
            // the result depends only on loading the login file.
            returnDoc = checkWap(app, returnDoc);
            if (null != returnDoc) {
                return returnDoc;
            }
            if (null != elemGlobal && null != app) {
                String loginName = null;
                if (null != elemGlobal.element("login")
                        && null != elemGlobal.element("login").attributeValue(
                        "href")) {
                    loginName = elemGlobal.element("login").attributeValue(
                    "href");
                    if (StringUtils.isNotEmpty(loginName)) {
                        try {
                            // The login file path is the app folder + href. If loading throws,
                            // returnDoc stays null and null is returned.
                            returnDoc = getFileToXml(app.getAbsolutePath()
                                    + File.separatorChar + loginName, returnDoc);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != returnDoc) {
                        returnDoc.getRootElement().addAttribute("isLogin",
                        "true");
                        // Root flags for the page: isLogin is always set, userNeedRnd only when
                        // the root's identifyCode is "true" in any case. Username is added only if
                        // non-empty, but password is added whenever non-null, including "".
                        if ("true".equalsIgnoreCase(returnDoc.getRootElement()
                                .attributeValue("identifyCode"))) {
                            returnDoc.getRootElement().addAttribute(
                            "userNeedRnd", "true");
                        }
                        if (StringUtils.isNotEmpty(username)) {
                            returnDoc.getRootElement().addAttribute("username",
                            username);
                        }
                        if (null != password) {
                            returnDoc.getRootElement().addAttribute("password",
                            password);
                        }
                    }
                }
                loginName = null;
            }
            app = null;
            elemGlobal = null;
        } else {
            return null;
        }
        return returnDoc;
    }

    /**
     * 获取XML并返回Document
     * <p>Title: getFileToXml
     * <p>Description:
     * @param filePath
     * @return
     * @throws IOException  Document
     */
    public static Document getFileToXml(String filePath, Document docReturn) throws IOException {
        // An empty path leaves docReturn as passed. Otherwise the file is obtained through
        // HadoopUtils and parsed with XmlHelper, and any IOException reaches the caller.
        if (StringUtils.isNotEmpty(filePath)) {
            File file =  getHadoopFile(filePath);
            FileInputStream fis = new FileInputStream(file);
            docReturn = XmlHelper.openXmlDocument(fis);
            fis.close();
            fis = null;
            file = null;
        }
        return docReturn;
    }

    /**
     * <p>Title: getHadoopFile
     * <p>Description: 通过HadoopUtils获取文件
     * @param filePath
     * @return
     * @throws IOException  File
     */
    public static File getHadoopFile(String filePath) throws IOException{
        // Thin wrapper so every file read in this class goes through HadoopUtils.getFile.
        return HadoopUtils.getFile(filePath);
    }

    /**
     * 获取默认首页XML内容
     * <p>Title: getHome
     * <p>Description:
     * @param appid
     * @param docReturn
     * @return  Document
     */
    public static Document getHome(String appid, Document docReturn) {
        // Returns null when appid is empty or not a known app; isLocalHome never blocks here.
        if (StringUtils.isNotEmpty(appid) && isLocalHome(appid)
                && WapAppUtil.containsApp(appid)) {
            File app = WapAppUtil.getApp(appid);
            Element elemGlobal = WapAppUtil.getGlobal(appid);
            if (null != elemGlobal && null != app) {
                String homeName = null;
                if (null != elemGlobal.element("home")
                        && null != elemGlobal.element("home").attributeValue(
                        "href")) {
                    homeName = elemGlobal.element("home").attributeValue(
                    "href");
                    if (StringUtils.isNotEmpty(homeName)) {
                        try {
                            // On a load failure the passed docReturn is kept, and a non-null one
                            // is still marked isHome="true" below.
                            docReturn = getFileToXml(app.getAbsolutePath()
                                    + File.separatorChar + homeName, docReturn);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != docReturn) {
                        docReturn.getRootElement().addAttribute("isHome",
                        "true");
                    }
                }
                homeName = null;
            }
            app = null;
            elemGlobal = null;
        } else {
            return null;
        }
        return docReturn;
    }

    /**
     * 获取固定名称XML内容
     * <p>Title: getXml
     * <p>Description:
     * @param fileName
     * @param appid
     * @param docReturn
     * @return  Document
     */
    public static Document getXml(String fileName, String appid, Document docReturn){
        // fileName is appended to the app folder without the isInsideFolder check that the image
        // and CSS readers use. An unknown or empty appid yields the WAP_GETXML_ERROR document
        // rather than null.
        if (StringUtils.isNotEmpty(appid) && isLocalHome(appid)
                && WapAppUtil.containsApp(appid)) {
            File app = WapAppUtil.getApp(appid);
            try {
                docReturn = getFileToXml(app.getAbsolutePath()
                        + File.separatorChar + fileName, docReturn);
            } catch (IOException e) {
                e.printStackTrace();
            }
            app = null;
        } else {
            return WapObject.getErrorDocument(WapError.WAP_GETXML_ERROR, docReturn);
        }
        return docReturn;
    }

    /**
     * 获取平台需要使用的WAP版本
     * <p>Title: getWapVersion
     * <p>Description:
     * @param req
     * @param _session
     * @return  String
     */
    public static String getWapVersion(HttpServletRequest req,
            HttpSession _session) {
        // Priority order: the "wap" request parameter, then the session's "wapVersion", then the
        // Accept header. "WAP11" or "Wap20" are normalised to lower case, and any other non-empty
        // value is returned unchanged.
        String _ver = getRequestParameter(req, "wap");
        if (StringUtils.isNotEmpty(_ver)) {
            if (_ver.equalsIgnoreCase("wap11")) {
                return "wap11";
            } else if (_ver.equalsIgnoreCase("wap20")) {
                return "wap20";
            } else {
                return _ver;
            }
        }
        if (null != _session.getAttribute("wapVersion")) {
            return (String) _session
            .getAttribute("wapVersion");
        }
        String accept = req.getHeader("accept");
        if (StringUtils.isNotEmpty(accept)
                && !accept.toLowerCase().contains("xhtml")
                && !accept.contains("*/*")) {
            return "wap11";
        }
        return "wap20";
    }

    /**
     * 移动端进行登录前的移动端版本确认(当前不做校验,始终返回null)
     * <p>Title: checkWap
     * <p>Description:
     * @param app
     * @param returnDoc
     * @return  Document
     */
    public static Document checkWap(File app, Document returnDoc) {
        // Performs no version check; getLogin treats a null result as "continue with the login
        // page".
        return null;
    }

    /**
     * 移动平台首页(判断APP是否使用自定义登录,如启用则进入自定义登录,否则进入本地首页)
     * <p>Title: goIndex
     * <p>Description:
     * @param request
     * @param _session
     * @param docReturn
     * @return  Document
     */
    public static Document goIndex(HttpServletRequest request,
            HttpSession _session, Document docReturn) {
        // The session appid is read before cleanUpSession removes it, so it can still serve as the
        // fallback when the request has no appid parameter.
        Object sessionAppid = _session.getAttribute("appid");
        _session = cleanUpSession(_session);
        String appid = "";
        StringBuffer appfolder = new StringBuffer();
        appfolder.append("/");
        appid = getRequestParameter(request, "appid");
        if (StringUtils.isEmpty(appid)) {
            appid = ""; //如果没有传递appid ,由后续代码读取session中的appid
        }
        if (StringUtils.isEmpty(appid)
                && null != sessionAppid) {
            appid = (String) sessionAppid;
        }
        _session.setAttribute("appid", appid);
        File app = null;
        if (StringUtils.isNotEmpty(appid)) {
            app = WapAppUtil.getApp(appid);
        }
        // Runs at most twice when the single-app fallback finds a directory: first for the
        // requested app, then for the only installed app when not in cloud mode. On success
        // appfolder becomes "/wap/apps/<appid>/" and both session attributes are set.
        while (true) {
            if (null != app && app.exists() && app.isDirectory()) {
                appid = app.getName();
                appfolder.append("wap").append("/").append("apps").append("/")
                .append(appid).append("/");
                _session.setAttribute("appid", appid);
                _session.setAttribute("appfolder",
                        appfolder.toString());
                break;
            }
            // 非云环境下只存在一个应用时,使用该应用
            if (WapAppUtil.getAppCount() != 1 || DhServerNameUtils.isCloud) {
                break;
            }
            app = WapAppUtil.getFirstApp();
        }
        // A found app goes to its custom login page with empty credentials, else to its home page.
        // The error branch cannot run while isLocalHome always returns true.
        if (null != app && app.exists() && app.isDirectory()) {
            appid = app.getName();
            if (WapUtil.hasLogin(appid)) {
                docReturn = WapUtil.getLogin(appid, docReturn, "", "");
            } else {
                if (WapUtil.isLocalHome(appid)) {
                    docReturn = WapUtil.getHome(appid, docReturn);
                } else {
                    _session.removeAttribute("clientInfo");
                    docReturn = WapObject.getErrorDocument("无对应的业务系统，请重新输入!",
                            docReturn);
                }
            }
        } else {
            // No usable app: the client info is dropped and the app list is shown. hasApp is
            // "false" when an appid parameter was given (the requested app was not found) and
            // "true" when none was given.
            _session.removeAttribute("clientInfo");
            docReturn = WapUtil.getAppList(docReturn);
            String paramAppid = WapUtil.getRequestParameter(request, "appid");
            if (null != docReturn) {
                docReturn.getRootElement().addAttribute("isCloud", String.valueOf(DhServerNameUtils.isCloud));
                if (!StringUtils.isEmpty(paramAppid)) {
                    docReturn.getRootElement().addAttribute("hasApp", String.valueOf(false));
                } else {
                    docReturn.getRootElement().addAttribute("hasApp", String.valueOf(true));
                }
            }
        }
        app = null;
        return docReturn;
    }

    /**
     * 移动平台登录后的页面(判断用户是否登录,并直接返回此用户可使用的应用的首页,如果用户未登录则返回登录页面)
     * <p>Title: goHome
     * <p>Description:
     * @param request
     * @param _session
     * @param docReturn
     * @return  Document
     */
    public static Document goHome(HttpServletRequest request,
            HttpSession _session, Document docReturn) {
        // The appid comes from the session, falling back to the one stored in ClientInfo. When
        // both are empty, docReturn is returned untouched.
        ClientInfo ci = (ClientInfo) _session
        .getAttribute("clientInfo");
        String appid = (String) _session
        .getAttribute("appid");
        if (StringUtils.isEmpty(appid) && null != ci) {
            appid = ci.getAppid();
        }
        if (StringUtils.isNotEmpty(appid)) {
            // Only a logged-in ClientInfo reaches the home page; everyone else gets the login page
            // with empty credentials, which is null for apps without custom login.
            if (WapUtil.isLocalHome(appid) && null != ci && ci.isLogin()) {
                docReturn = WapUtil.getHome(appid, docReturn);
            } else {
                docReturn = WapUtil.getLogin(appid, docReturn, "", "");
            }
        }
        ci = null;
        appid = null;
        return docReturn;
    }

    /**
     * 移动平台通用登录入口
     * <p>Title: goLogin
     * <p>Description:
     * @param request
     * @param _session
     * @param docReturn
     * @param username
     * @param password
     * @return  Document
     */
    public static Document goLogin(HttpServletRequest request, HttpSession _session, Document docReturn, String username, String password) {
        // Only the login-related attributes are cleared here; appid and appfolder survive, so the
        // app chosen in goIndex is reused.
        _session = clearLoginState(_session);
        String appid = (String) _session.getAttribute("appid");
        if (StringUtils.isNotEmpty(appid)) {
            if (WapUtil.hasLogin(appid)) {
                // The submitted credentials are echoed into the login page so the form can be
                // refilled.
                docReturn = WapUtil.getLogin(appid, docReturn, username, password);
            } else {
                if (WapUtil.isLocalHome(appid)) {
                    docReturn = goHome(request, _session, docReturn);
                }
            }
        }
        return docReturn;
    }

    /**
     * Reads img relative to the app folder under getWapAppsFolder, not the res folder used by the
     * path resolvers above. Returns null for empty arguments, unknown apps, names resolving
     * outside the app folder, read errors, or paths that are not regular files.
     */
    public static File getImg(String appid, String img) {
        if (StringUtils.isNotEmpty(img) && StringUtils.isNotEmpty(appid)
                && WapAppUtil.containsApp(appid)
                && isInsideFolder(Wap.getWapAppsFolder() + appid + File.separatorChar, img)) {
            File file = null;
            try {
                file = getHadoopFile(Wap.getWapAppsFolder() + appid
                        + File.separatorChar + img);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != file && file.exists() && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Images are looked up in the app's images folder with fallback to the default images folder.
     * The containment check uses whichever folder was chosen, recovered as the path minus res's
     * length.
     */
    public static File getRes(String appid, String res) {
        if (StringUtils.isNotEmpty(res)) {
            String path = WapUtil.getWapImagesFolder(appid, res);
            if (!isInsideFolder(path.substring(0, path.length() - res.length()), res)) {
                return null;
            }
            File file = null;
            try {
                file = getHadoopFile(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != file && file.exists() && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Same flow as getRes, but the file is resolved through the xslt folders.
     */
    public static File getCss(String appid, String css) {
        if (StringUtils.isNotEmpty(css)) {
            String path = WapUtil.getWapXsltFolder(appid, css);
            if (!isInsideFolder(path.substring(0, path.length() - css.length()), css)) {
                return null;
            }
            File file = null;
            try {
                file = getHadoopFile(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != file && file.exists() && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Both paths are canonicalised, which resolves ".." and symlinks. With folder "/res/a/", name
     * "../b/x.png" gives "/res/b/x.png", which does not start with "/res/a/" and so returns false.
     * Appending the separator keeps "/res/ab/..." from passing as inside "/res/a". Any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder + name).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Loads a system XML from the app's xml folder or the default one; on an IOException the
     * passed document is returned unchanged.
     */
    public static Document getSystemXml(String appid, String fileName,
            Document returnDoc) {
        try {
            returnDoc = getFileToXml(getWapSysFolder(appid, fileName),
                    returnDoc);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnDoc;
    }

    public static Document changeWapVersion(HttpServletRequest request,
            HttpSession _session, Document returnDoc) {
        // The chosen version is stored in the session so later getWapVersion calls without a "wap"
        // parameter return it. The home or login page is then rebuilt, and a null result becomes
        // the WAP_GETXML_ERROR document.
        String _ver = getWapVersion(request, _session);
        if (null == _ver) {
            _ver = "wap20";
        }
        _session.setAttribute("wapVersion", _ver);
        returnDoc = goHome(request, _session, returnDoc);
        if (null == returnDoc) {
            return WapObject.getErrorDocument(WapError.WAP_GETXML_ERROR,
                    returnDoc);
        }
        return returnDoc;
    }

    /**
     * Full reset used when entering the platform: clears app selection, errorCount and wap_rnd,
     * then everything clearLoginState removes. A null session returns null.
     */
    public static HttpSession cleanUpSession(HttpSession _session) {
        if (null == _session) {
            return null;
        }
        // 删除相关session属性
        _session.removeAttribute("appid");
        _session.removeAttribute("appfolder");
        _session.removeAttribute("errorCount");
        _session.removeAttribute("wap_rnd");
        _session = clearLoginState(_session);
        return _session;
    }

    /**
     * Clears navigation state ("wapStack", "imageView", "TREE") and the expiry flag, but keeps
     * appid and appfolder.
     */
    public static HttpSession clearLoginState(HttpSession _session) {
        if (null == _session) {
            return null;
        }
        _session.removeAttribute("wapStack");
        _session.removeAttribute("imageView");
        _session.removeAttribute("TREE");
        // 删除末登陆迁移记录
        _session.removeAttribute("nologin");
        _session = clearExpiresState(_session);
        return _session;
    }

    /**
     * Removing "expires" is what makes isLogOut return false again after a forced logout.
     */
    public static HttpSession clearExpiresState(HttpSession _session) {
        if (null == _session) {
            return null;
        }
        _session.removeAttribute("expires");
        return _session;
    }

    public static boolean logOut(HttpServletRequest req,
            HttpServletResponse res, HttpSession _session) {
        // On an expired session the fixed "logged in elsewhere" servermsg is written to the
        // response. changeWapVersion runs for its session side effect only; its document is
        // discarded. Returns true so the caller stops normal processing.
        if (WapUtil.isLogOut(req, res, _session)) {
            WapLog.debug("用户重复登录,踢回登录界面!");
            Document docOutput = getLogOut(null);
            changeWapVersion(req, _session, null);
            WapObject obj = new WapObject();
            obj.putVersion(getWapVersion(req, _session));
            if (null != docOutput) {
                obj.putWapContent(docOutput);
                OutUtil.outWap(obj, req, res, _session);
            }
            return true;
        }
        return false;
    }

    public static boolean isLogOut(HttpServletRequest req,
            HttpServletResponse res, HttpSession _session) {
        // The "expires" attribute must hold a Boolean, because it is cast and unboxed. Absent or
        // false means the session is still valid.
        if (null != _session.getAttribute("expires")) {
            boolean isExpires = (Boolean) _session
            .getAttribute("expires");
            if (isExpires) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>Title: isNeedLogin
     * <p>Description: 根据业务规则判断private clickElement所对应的APP是否需要登录
     * @param key
     * @return  boolean
     */
    public static boolean isNeedLogin(String key) {
        // Empty keys and the four entry keys ("index@wap", "gologin@wap", "login", "script@wap",
        // matched case-insensitively) return true; every other key returns false.
        boolean isNeedLogin = true;
        if (StringUtils.isEmpty(key)) {
            isNeedLogin = true;
        } else if (key.equalsIgnoreCase("index@wap")
                || key.equalsIgnoreCase("gologin@wap")
                || key.equalsIgnoreCase("login")
                || key.equalsIgnoreCase("script@wap")) {
            isNeedLogin = true;
        } else {
            isNeedLogin = false;
        }
        return isNeedLogin;
    }

    /**
     * isNeedHandle：判断当前页面是否需要处理.
     * @param docMsc
     * @param obj
     * @return
     */
    public static boolean isNeedHandle(Document docMsc, WapObject obj) {
        // Only Form pages with an onload attribute on /msc/body, and ServerMsg pages accepted by
        // WapScriptUtil.isNeedHandle, return true. The obj parameter is only reassigned locally,
        // so the caller's reference is not changed.
        if (null == docMsc) {
            return false;
        }
        boolean returnStatus = false;
        MscType type = getMscType(docMsc.getRootElement(), null);
        if (type == MscType.Form || type == MscType.ServerMsg) {
            if (type == MscType.ServerMsg) {
                obj = new WapServerMsg(docMsc);
                if (WapScriptUtil.isNeedHandle((WapServerMsg) obj)) {
                    returnStatus = true;
                } else {
                    returnStatus = false;
                }
            } else if (type == MscType.Form) {
                Element elemBody = (Element) docMsc.getRootElement()
                .selectSingleNode("/msc/body");
                if (null != elemBody
                        && null != elemBody.attributeValue("onload")) {
                    returnStatus = true;
                } else {
                    returnStatus = false;
                }
            }
        } else {
            returnStatus = false;
        }
        type = null;
        docMsc = null;
        obj = null;
        return returnStatus;
    }

    /**
     * The strType argument is overwritten from the element's "type" attribute. Matching is
     * case-sensitive, so "ServerMsg", a missing type or an unknown type all yield Form.
     */
    public static MscType getMscType(Element elemMsc, String strType) {
        strType = elemMsc.attributeValue("type");
        if (StringUtils.isNotEmpty(strType)) {
            if (strType.equals("servermsg")) {
                return MscType.ServerMsg;
            } else if (strType.equals("imageview")) {
                return MscType.ImageView;
            } else if (strType.equals("table")) {
                return MscType.Table;
            } else if (strType.equals("treenode")) {
                return MscType.TreeNode;
            }
        }
        return MscType.Form;
    }

    /**
     * -#判断app确实存在,且存在appid属性信息,且与目录名称一致
     * <p>Title: checkApp
     * <p>Description:
     * @param app
     * @param elemGlobal
     * @return  boolean
     */
    protected static boolean checkApp(File app, Element elemGlobal) {
        // Valid only when app is a directory, the global element is named "msc", and its appid
        // attribute equals the directory name. For example, folder "oa" with <msc appid="OA">
        // fails.
        if (null != app && app.isDirectory() && null != elemGlobal) {
            if (elemGlobal.getName().equals("msc")) {
                String appid = elemGlobal.attributeValue("appid");
                if (StringUtils.isNotEmpty(appid) && appid.equals(app.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Document getLogOut(Document docIn) {
        // Fixed servermsg page that shows the message and runs application.gologin(); if parsing
        // throws, docIn is returned as passed.
        String msg = "<msc type='servermsg'><msg show='true'>该账号已在其它地方登录,请重新登录</msg><script>application.gologin();</script></msc>";
        try {
            docIn = DocumentHelper.parseText(msg);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return docIn;
    }

    /**
     * <p>Title: getRequestParameter
     * <p>Description: 判断wap版本是不是wap11，如果是就调用getRequestParameter(req, k)方法
     * @param req
     * @param k
     * @param _wapVersion
     * @return  String
     */
    public static String getRequestParameter(HttpServletRequest req, String k, String _wapVersion) {
        // Only wap11 clients use the suffix-stripping lookup. Other versions use getParameter
        // directly, which can return null, while a null request returns "".
        if (null != req) {
            if (null != _wapVersion && "wap11".equals(_wapVersion)) {
                return getRequestParameter(req, k);
            } else {
                return req.getParameter(k);
            }
        }
        return "";
    }

    /**
     * <p>Title: getRequestParameter
     * <p>Description:
     * @param req
     * @param k
     * @return  String
     */
    public static String getRequestParameter(HttpServletRequest req, String k) {
        if (null != req) {
            // Each parameter name is compared after its trailing cache suffix is removed, and the
            // values are then read under the stripped name. The first value is returned, or ""
            // when nothing matches.
            Enumeration<String> e = req.getParameterNames();
            while (e.hasMoreElements()) {
                String pName = e.nextElement().toString();
                pName = handleCacheRandom(pName);
                if (StringUtils.isNotEmpty(pName) && pName.equals(k)) {
                    String[] strArr = req.getParameterValues(pName);
                    if (null != strArr && strArr.length > 0) {
                        return strArr[0];
                    }
                }
            }
            return "";
        }
        return "";
    }

    /**
     * <p>Title: getRandom
     * <p>Description:
     * @param r
     * @param range
     * @return  int
     */
    public static int getRandom(Random r, long range) {
        String str = "";
        // range is narrowed to int and must be positive for nextInt. Results below 10 get two
        // random digits appended, so 7 becomes 700–799. Results 10–99 get one, so 45 becomes
        // 450–459. Larger results are returned unchanged, and 0 becomes 0–99.
        int iRandom = r.nextInt((int) range);
        if (iRandom < 10) {
            str = String.valueOf(iRandom) + String.valueOf(r.nextInt(10))
            + String.valueOf(r.nextInt(10));
        } else if (iRandom < 100) {
            str = String.valueOf(iRandom) + String.valueOf(r.nextInt(10));
        } else {
            str = String.valueOf(iRandom);
        }
        return Integer.parseInt(str);
    }

    /**
     * 缓存随机数
     */
    public static Pattern patternUnicode = Pattern.compile("(__\\d{3})",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
    /**
     * Strips a trailing "__" plus three digits, e.g. "appid__123" becomes "appid". Matches that
     * are not at the end are skipped, so "a__123b__456" becomes "a__123b", while "x__1234" is
     * unchanged because the match "__123" is not at the end.
     */
    public static String handleCacheRandom(String k) {
        String returnString = k;
        Matcher m = patternUnicode.matcher(returnString);
        while (m.find()) {
            if (returnString.endsWith(m.group(0))) {
                returnString = returnString.substring(0,
                        returnString.lastIndexOf(m.group(0)));
                break;
            }
        }
        m = null;
        return returnString;
    }

    /**
     * 是否保存Cookie
     * <p>Title: isSaveWapCookie
     * <p>Description:
     * @param request
     * @return  Cookie
     */
    public static Cookie isSaveWapCookie(HttpServletRequest request) {
        // Returns the first cookie named WAP_SESSION (any case) with a non-empty value, or null
        // when there is none.
        Cookie[] cookies = request.getCookies();
        if (null != cookies && cookies.length > 0) {
            for (Cookie cookie : cookies) {
                if (null != cookie
                        && "WAP_SESSION".equalsIgnoreCase(cookie.getName())
                        && StringUtils.isNotEmpty(cookie.getValue())) {
                    return cookie;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * 是否更新Cookie
     * <p>Title: isChangeWapCookie
     * <p>Description:
     * @param request
     * @param appid
     * @param key
     * @return  Cookie
     */
    public static Cookie isChangeWapCookie(HttpServletRequest request,
            String appid, String key) {
        // The cookie value is URL-decoded as UTF-8 and split on ";", the entries are filtered by
        // key, and the remainder is re-encoded onto the same Cookie instance that is returned.
        Cookie cookie = isSaveWapCookie(request);
        StringBuffer sb = new StringBuffer();
        if (null != cookie) {
            try {
                String[] allValue = URLDecoder.decode(cookie.getValue(), "utf-8").split(";");
                if (null != allValue && allValue.length > 0) {
                    for (String value : allValue) {
                        if (null != value) {
                            if (key.equalsIgnoreCase("systemLogout")) {
                                if (value.startsWith(appid)) {
                                    sb.append("");
                                }
                            } else if (key.equalsIgnoreCase("systemLogin")) {
                                if (value.startsWith(appid + "_U=")
                                        || value.startsWith(appid + "_P=")
                                        || value.startsWith(appid + "_Chkrnd=")) {
                                    sb.append("");
                                }
                            } else {
                                // Generic keys drop only the entry for this app and key. For appid
                                // "oa" and key "U", "oa_U=a;oa_P=b;" becomes "oa_P=b;".
                                if (value.startsWith(appid + "_" + key)) {
                                    sb.append("");
                                } else {
                                    sb.append(value + ";");
                                }
                            }
                        }
                    }
                }
                String content = sb.toString();
                content = URLEncoder.encode(content, "utf-8");
                cookie.setValue(content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return cookie;
    }

    /**
     * 设置保存Cookie时长
     * <p>Title: saveWapCookie
     * <p>Description:
     * @param response
     * @param cookie void
     */
    public static void saveWapCookie(HttpServletResponse response, Cookie cookie) {
        if(null != cookie) {
            // The configured value is multiplied by 30 days in seconds. "2" gives 5184000 and an
            // empty value gives 2592000, i.e. 30 days. Non-numeric values throw
            // NumberFormatException, and values above 828 overflow int.
            String wapSession =WapConfiguration.getWapConfig().get_wapsession();
            int maxAge = 0;
            if(StringUtils.isNotEmpty(wapSession)) {
                maxAge = Integer.valueOf(wapSession)*30*24*3600;
            } else {
                maxAge = 2592000;
            }
            cookie.setMaxAge(maxAge);
            response.addCookie(cookie);
        }
    }

    /**
     * <p>Title: saveToCookie
     * <p>Description: 保存需要存入浏览器的cookie值(进入平台时负责加载)
     * @param request
     * @param response
     * @param appid  void
     */
    public static void saveToCookie(HttpServletRequest request, HttpServletResponse response, String appid) {
        String value = "";
        StringBuffer sb = new StringBuffer();
        Cookie cookie = isSaveWapCookie(request);
        if (null != request) {
            // For a parameter "dh_savetocookie_U" the key becomes "U" (text after the last
            // underscore), and the entry "oa_U=alice;" is built for appid "oa".
            Enumeration<String> e = request.getParameterNames();
            while (e.hasMoreElements()) {
                String key = e.nextElement().toString();
                if (StringUtils.isNotEmpty(key) && key.startsWith("dh_savetocookie_") || key.startsWith("AutoLogin")) {
                    String[] strArr = request.getParameterValues(key);
                    if(key.lastIndexOf("_") > -1) {
                        key = key.substring(key.lastIndexOf("_") + 1);
                    }
                    if (null != strArr && strArr.length > 0) {
                        value = appid + "_" + key + "=" + strArr[0] + ";";
                        if (null != cookie) {
                            // The old entry for this key is removed from the existing cookie
                            // first, so re-saving a key replaces it rather than duplicating it.
                            cookie = WapUtil.isChangeWapCookie(request, appid, key);
                        }
                        sb.append(value);
                    }
                }
            }
        }
        if (StringUtils.isNotEmpty(sb.toString())) {
            String content = sb.toString();
            try {
                content = URLEncoder.encode(content, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The encoded new entries are appended to the already-encoded existing value, or a new
            // WAP_SESSION cookie is created. A null cookie makes saveWapCookie do nothing.
            if (null != cookie) {
                cookie.setValue(cookie.getValue() + content);
            }else{
                cookie = new Cookie("WAP_SESSION", content);
            }
        }
        saveWapCookie(response, cookie);
    }


    /**
     * <p>Title: getBrowserCookie
     * <p>Description: 获取浏览器中的cookie信息，并放入session中
     * @param request
     * @param ci  void
     */
    public static void getBrowserCookie(HttpServletRequest request, ClientInfo ci) {
        String value = "";
        Cookie[] cookies = request.getCookies();
        // getSession() creates a session when none exists. If several WAP_SESSION cookies are
        // present, the loop keeps the last decodable one.
        HttpSession session = request.getSession();
        if (null != cookies && cookies.length > 0) {
            for (Cookie cookie : cookies) {
                if (null != cookie && "WAP_SESSION".equalsIgnoreCase(cookie.getName())
                        && StringUtils.isNotEmpty(cookie.getValue())) {
                    try {
                        value = URLDecoder.decode(cookie.getValue(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // ci is touched only when a value was found, and it must then be non-null. The decoded
        // value is stored under "BrowserCookie", and ci is saved as the session's clientInfo.
        if(StringUtils.isNotEmpty(value)) {
            ci.getAttributes().put("BrowserCookie", value);
            session.setAttribute("clientInfo", ci);
        }
    }



}
