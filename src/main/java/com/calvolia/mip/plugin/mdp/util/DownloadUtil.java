/*
 * Downloads a resource over HTTP with commons-httpclient and stores it in a temporary directory,
 * returning a DownloadContent that records the content type, a numeric file type, the directory
 * and the chosen file name. The public downloadContent overloads each fill in defaults and
 * delegate down to the twenty-one-argument version. That version builds a GET or POST request from
 * a TransferConfig, attaches matching cookies from the caller's domain-keyed map, runs it on the
 * shared BsSpider connection manager, and follows 301/302/303/307 answers by calling itself again
 * as a plain GET. On success it derives a file name from Content-Disposition, the URL or an
 * explicit suffix, makes it unique with getUncreateFile, and writes the body, unpacking gzip or
 * deflate, through HadoopUtils.save. POSTs with the iweboffice encoding instead frame the request
 * body, skip a framed header in the response, then save and unzip the rest.
 */
package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdp.activex.iWebOfficeActiveX;
import com.calvolia.mip.plugin.mdp.bs.BsSpider;
import com.calvolia.mip.plugin.mdp.bs.TransferConfig;
import com.calvolia.mip.plugin.mdp.config.MdpConfiguration;
import com.calvolia.mip.plugin.mdp.socket.KeyAndValue;
import com.calvolia.mip.protocol.dps.FiletypeDetector;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.DownloadContent;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 
 * 下载资源文件的工具类
 */
@SuppressWarnings("deprecation")
public class DownloadUtil
{
    /**
     * Shared log4j logger; most diagnostics go to debug level, while the debug switch in
     * GlobalConfiguration also prints proxy and cookie traces to standard output.
     */
    private static Logger log = Logger.getLogger(DownloadUtil.class);
    
    public static DownloadContent downloadContent(String appid, String userid, String username, String branchid, String enterpriseCode, String branchName,
            String url, String tmplocation) throws Exception{
        // Shortest form: passes null for cookies, referer, HttpState and configuration path, so no
        // stored cookies are sent, no Referer header is added and the client keeps its own state.
        return downloadContent(appid, userid, username, branchid, enterpriseCode, branchName, url, tmplocation, null, null, null, null );
    }
    
    /**
     * 以GET方式下载文件，编码取自数据源配置
     * 
     * @param url String，文件地址
     * @param tmplocation String，文件本地存储路径
     * @return DownloadContent，下载结果
     */
     public static DownloadContent downloadContent(String appid, String userid, String username, String branchid,String enterpriseCode, String branchName, String url,
                                      String tmplocation, HashMap<String, List<Cookie>> cookie, String referer, HttpState state,String currentMdpConfigPath) throws Exception
     {
         // Passes a null charset; the full method then replaces an empty charset with the encoding
         // that TransferConfig reports for the URL.
         return downloadContent(appid, userid, username, branchid, enterpriseCode, branchName, url, null, tmplocation, cookie, referer, state, currentMdpConfigPath);
     }
     
     /**
      * 以GET方式下载文件 - 指定编码
      * 
      * @param url String，文件地址
      * @param charset String，流的编码
      * @param tmplocation String，文件本地存储路径
      * @return DownloadContent，下载结果
      */
     public static DownloadContent downloadContent(String appid, String userid, String username, String branchid, String enterpriseCode, String branchName,
                                      String url, String charset, String tmplocation, HashMap<String, List<Cookie>> cookie, String referer, HttpState state,String currentMdpConfigPath) throws Exception
     {
         // Forces a GET with an empty body, the default form encoding www, no key and a skip of 0;
         // the GET branch does not use the body or the encoding when building its request.
         return downloadContent(appid, userid, username, branchid, enterpriseCode, branchName, url, charset, "GET", "", "www", null, 0, tmplocation, cookie, referer, state, currentMdpConfigPath, null);
     }
     
     /**
      * 如果为自动跳转，则不发送Post数据 下载文件 并返回文件的本地存储位置 - 指定编码，POST数据自动Encode
      */
     public static DownloadContent downloadContent(String appid, String userid, String username, String branchid, String enterpriseCode, String branchName,
                                      String url, String charset, String method, String postData, String tmplocation, HashMap<String, List<Cookie>> cookie, String referer, HttpState state,String currentMdpConfigPath) throws Exception
     {
         // Fills in form encoding www, no iWebOffice key, skip 0, no forced suffix, no proxy host
         // and proxy port -1; a POST made through here sends postData as name/value pairs.
         return downloadContent(appid, userid, username, branchid, enterpriseCode, branchName, url, charset, method, postData, "www", null, 0, tmplocation, cookie, referer, state, currentMdpConfigPath, null, null, -1);
     }
     
     /**
      * 如果为自动跳转，则不发送Post数据 下载文件 并返回文件的本地存储位置 - 指定编码，POST数据自动Encode
      * @param enctype 有效值：www（默认）、dwr、xml、string、iweboffice、multipart
      * @param base64key 只有在enctype为iweboffice时才有效，表示iWebOffice的加密key
      * @param filetype  指定文件后缀
      */
     public static DownloadContent downloadContent(String appid, String userid, String username, String branchid, String enterpriseCode, String branchName,
                                      String url, String charset, String method, String postData, String enctype, String base64key, int skip, String tmplocation, 
                                      HashMap<String, List<Cookie>> cookie, String referer, HttpState state,String currentMdpConfigPath,String filetype) throws Exception
     {   
         // Adds the last two defaults: a null proxy host, which skips proxy setup entirely, and
         // port -1.
         return downloadContent(appid, userid, username, branchid, enterpriseCode, branchName, url, charset, method, postData, enctype,base64key,skip,tmplocation, cookie, referer, state, currentMdpConfigPath,filetype,null,-1);
     }

    /**
     * Does the real work: checks the request against TransferConfig, builds a configured
     * HttpClient, then takes the POST branch when method upper-cases to POST and the GET branch
     * otherwise. Both branches share redirect handling, file-name derivation and saving; they
     * differ in headers, body building, the treatment of unhandled statuses and, for POST only,
     * the iweboffice framing. Failures are rethrown as new exceptions with a fixed message after
     * the request's connection is aborted and released.
     */
    public static DownloadContent downloadContent(String appid, String userid, String username, String branchid, String enterpriseCode, String branchName,
                                                  String postUrl, String charset, String method, String postData, String enctype, String base64key, int skip,
                                                  String tmplocation, HashMap<String, List<Cookie>> cookies, String referer, HttpState state, String currentMdpConfigPath,
                                                  String _filetype, String proxyIp, int proxyPort)
            throws Exception {
        // These four values feed MdpLogsUtil.Log: executeTime in seconds, statusCode stays -1
        // until a response arrives, note holds the reason text and isSuc drops from 1 to 0 on an
        // error status or exception.
        double executeTime = 0.0D;
        int statusCode = -1;
        String note = "";
        int isSuc = 1;
        // dc is what the caller receives; it comes back empty when the configuration check fails,
        // and in the GET branch also when the server answers with an unhandled status and a
        // Content-Length other than 0.
        DownloadContent dc = new DownloadContent();
        // TransferConfig is built from the URL, body, method, charset and configuration path, and
        // supplies the fallback encoding, an error message, URL-encoding flags, redirect and
        // authentication flags, cookie policy, User-Agent and extra headers used below.
        TransferConfig _tc = new TransferConfig(postUrl, postData, method, charset, currentMdpConfigPath);

        // The empty or null charset is replaced before anything reads it, because client
        // parameters, URI parsing, multipart parts and the error-body reader all take this value.
        if (StringUtils.isEmpty(charset))
            charset = _tc.getEncoding();

        // A non-empty error message from TransferConfig ends the call before any request is made:
        // the mismatch is logged when log debugging is on and an empty DownloadContent is
        // returned.
        if (StringUtils.isNotEmpty(_tc.getErrorMsg())) {
            if (GlobalConfiguration.getConfiguration().isDebug())
                log.debug(_tc.getErrorMsg());
            if (MdpConfiguration.getConfiguration().isLogdebug()) {
                // The log flag is 1 for post and 0 otherwise, and the entry carries executeTime 0
                // and statusCode -1 because nothing was sent.
                MdpLogsUtil.Log(userid, appid, username, branchid, enterpriseCode, branchName, method.equalsIgnoreCase("post") ? 1 : 0,
                        _tc.getUrl(), charset, "", executeTime, statusCode, Calendar.getInstance(), "数据源不匹配", 0);
            }
            return dc;
        }
        // The client is built on BsSpider's shared connection manager, so each way out of the
        // branches below aborts and releases the method to give its connection back to that
        // manager.
        HttpClient httpClient = new HttpClient(BsSpider.connectionManager);
        // The same charset is applied to content, headers, HTTP elements and URIs, so bodies,
        // header values and query strings are all encoded with it.
        httpClient.getParams().setParameter("http.protocol.content-charset", charset);
        httpClient.getParams().setContentCharset(charset);
        httpClient.getParams().setHttpElementCharset(charset);
        httpClient.getParams().setUriCharset(charset);

        // A proxy is set only for a non-null, non-empty host; proxyPort is used as given, so the
        // -1 default only matters when a host is also supplied.
        if (proxyIp != null && !proxyIp.equals("")) {
            if (GlobalConfiguration.getConfiguration().isDebug()) {
                System.out.println("proxy:" + proxyIp + " " + proxyPort);
            }
            httpClient.getHostConfiguration().setProxy(proxyIp, proxyPort);

            // Empty username and password credentials are registered for the proxy host and port;
            // the null realm in AuthScope makes them apply to any realm.
            Credentials defaultcreds = new UsernamePasswordCredentials("", "");
            httpClient.getState().setProxyCredentials(new AuthScope(proxyIp, proxyPort, null), defaultcreds);
        }
        if (GlobalConfiguration.getConfiguration().isDebug())
            log.debug(LocaleUtils.mdp_Resources_109 + "：" + postUrl);
        // The comparison upper-cases the method name, so post and Post also match; any other
        // value, including an empty string, takes the GET branch.
        if (method.toUpperCase().equals("POST")) {
            if (GlobalConfiguration.getConfiguration().isDebug())
                log.debug(LocaleUtils.mdp_Resources_110);
            // The PostMethod starts without a URI; which of the two ways below sets it depends on
            // TransferConfig's isEncodeUrl flag.
            PostMethod postHC = new PostMethod();
            try {
                URI reqUri = null;
                // With isEncodeUrl the raw URL is parsed with the charset; otherwise URIUtil.toURI
                // builds it, encoding parameters when TransferConfig asks for it, and its escaped
                // query is set explicitly with setQueryString when non-empty.
                if (_tc.isEncodeUrl())
                    try {
                        postHC.setURI(new URI(postUrl, charset));
                    } catch (URIException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                else {
                    reqUri = URIUtil.toURI(postUrl, charset, _tc.isEncodeParameter());
                    String query = "";
                    try {
                        query = reqUri.getEscapedQuery();
                        postHC.setURI(reqUri);
                    } catch (URIException e) {
                        e.printStackTrace();
                    }
                    if (StringUtils.isNotEmpty(query))
                        postHC.setQueryString(query);
                }
                // A caller-supplied HttpState replaces the client's own state here, before cookies
                // are added below, so those cookies go into the caller's state object and stay
                // there after the call.
                if (state != null) {
                    httpClient.setState(state);
                }

                // Authentication, redirect following and cookie policy come from TransferConfig; a
                // redirect the client does not follow itself reaches the manual 3xx handling
                // further down.
                postHC.setDoAuthentication(_tc.isDoAuthentication());
                postHC.setFollowRedirects(_tc.isFollowRedirects());
                postHC.getParams().setHttpElementCharset(charset);
                postHC.getParams().setCookiePolicy(_tc.getCookiePolicy());
                // When requested, all cookies are sent in one Cookie header instead of one header
                // per cookie.
                if (_tc.isSingleCookieHeader()) {
                    postHC.getParams().setParameter("http.protocol.single-cookie-header", new Boolean(true));
                }
                // Fixed browser-like headers are set first; headers from TransferConfig are
                // applied afterwards with setRequestHeader, so a configured header with the same
                // name replaces these defaults.
                postHC.setRequestHeader("Accept", "*/*");
                if (referer != null) {
                    postHC.setRequestHeader("Referer", referer);
                }
                postHC.setRequestHeader("User-Agent", _tc.getUa());
                postHC.setRequestHeader("Accept-Language", "zh-CN");
                postHC.setRequestHeader("UA-CPU", "x86");
                postHC.setRequestHeader("Connection", "Keep-Alive");

                postHC.setRequestHeader("Pragma", "no-cache");
                postHC.setRequestHeader("Cache-Control", "no-cache");

                HashMap<String, String> httpHeader = _tc.getHttpHeader();
                if (httpHeader != null) {
                    Set<String> keys = httpHeader.keySet();
                    for (String key : keys) {
                        postHC.setRequestHeader(key, httpHeader.get(key));
                    }
                }
                if (GlobalConfiguration.getConfiguration().isDebug())
                    System.out.print("Cookie:");
                // Cookies are looked up by the request host and each is added to the client state
                // only if CookieUtil.ValidateCookie accepts it for the request URI; a URIException
                // stops adding cookies but the request still goes ahead.
                if (cookies != null) {
                    try {
                        List<Cookie> currCookies = CookieUtil.getCookiesByDomain(postHC.getURI().getHost(), cookies);
                        if (currCookies != null) {
                            for (Cookie cookie : currCookies) {
                                if (CookieUtil.ValidateCookie(cookie, postHC.getURI())) {
                                    httpClient.getState().addCookie(cookie);
                                    if (GlobalConfiguration.getConfiguration().isDebug()) {
                                        System.out.print(cookie.getName() + "=" + cookie.getValue() + ";");
                                    }
                                }
                            }
                        }
                    } catch (URIException e) {
                        e.printStackTrace();
                    }
                }

                if (GlobalConfiguration.getConfiguration().isDebug())
                    System.out.println("");
                // postData is parsed as ampersand-separated key=value pairs; for example
                // a=1&b=&c&= yields a with value 1 and b with an empty value, while c is skipped
                // for having no = and the lone = is skipped as well.
                if ((postData != null) && (!postData.equals(""))) {
                    List<KeyAndValue> argv = new ArrayList<KeyAndValue>();
                    String[] arrParams = postData.split("&");
                    int j = 0;
                    for (int i = 0; i < arrParams.length; ++i) {
                        if ((arrParams[i] == null) || (arrParams[i].equals("")) || (arrParams[i].indexOf("=") <= -1) || (arrParams[i].equals("="))) {
                            continue;
                        }
                        // Splitting at the first = keeps later = characters in the value, so x=a=b
                        // gives key x and value a=b.
                        String k = arrParams[i].substring(0, arrParams[i].indexOf("="));
                        String v = arrParams[i].substring(arrParams[i].indexOf("=") + 1);

                        // Non-empty values are URL-decoded; then in both key and value %26 becomes
                        // & and %2526 becomes %26, so a%26b turns into a&b. The key itself is not
                        // URL-decoded. Fields whose upper-cased key contains VIEWSTATE,
                        // EVENTVALIDATION, EVENTTARGET or EVENTARGUMENT also have every space in
                        // the decoded value turned into +.
                        if (StringUtils.isNotEmpty(v)) {
                            String value=URLEscape.URLDecode(v);
                            k=k.replace("%26","&");
                            k=k.replace("%2526","%26");
                            value=value.replace("%26","&");
                            value=value.replace("%2526","%26");
                            if ((k.toUpperCase().indexOf("VIEWSTATE") > -1) || (k.toUpperCase().indexOf("EVENTVALIDATION") > -1) || (k.toUpperCase().indexOf("EVENTTARGET") > -1) || (k.toUpperCase().indexOf("EVENTARGUMENT") > -1)) {
                                value = value.replace(" ", "+");
                                
                            }
                            argv.add(new KeyAndValue(k, value));
                            j++;
                        } else {
                            argv.add(new KeyAndValue(k, ""));
                            j++;
                        }
                    }
                    // Any enctype other than empty or www replaces the pair list: dwr sends the
                    // raw postData with each & turned into CRLF, xml and string send postData
                    // unchanged, and an unrecognised value sets no body at all.
                    if (!StringUtils.isEmpty(enctype) && !enctype.equals("www")) {
                        if (enctype.equals("dwr")) {
                            log.info(LocaleUtils.mdp_Resources_112);
                            log.debug(postData.replace("&", "\r\n"));
                            postHC.setRequestBody(postData.replace("&", "\r\n"));
                        } else if ((enctype.equals("xml")) || (enctype.equals("string"))) {
                            log.info(LocaleUtils.mdp_Resources_113);
                            log.debug(postData);
                            postHC.setRequestBody(postData);
                        }else if(enctype.equalsIgnoreCase("iweboffice")){
                            // Every space in the key becomes + before the key is handed to
                            // iWebOfficeActiveX, which then encodes each parameter value.
                            base64key=base64key.replace(" ", "+");
                            String[] arrParam = postData.split("&");
                            StringBuffer sb = new StringBuffer();
                            iWebOfficeActiveX iweboffice = new iWebOfficeActiveX(base64key);
                             // Each parameter with an = becomes its key, =, and the encoded value,
                             // while one without = is copied as is; every parameter is followed by
                             // &, which is then rewritten to CRLF, so the text ends with a line
                             // break. For instance FILENAME=a.doc&OPTION=LOAD gives FILENAME= with
                             // encoded a.doc, CRLF, OPTION= with encoded LOAD, CRLF.
                             for(String param:arrParam){
                                 if(param.indexOf("=")>-1){
                                     String key = param.substring(0,param.indexOf("="));
                                     String value = param.substring(param.indexOf("=")+1);
                                     sb.append(key);
                                     sb.append("=");
                                     sb.append(iweboffice.encode(value));
                                 }else{
                                     sb.append(param);
                                 }
                                 sb.append("&");
                             }
                             String params = sb.toString();
                             params = params.replace("&", "\r\n");
                             // The framed body starts with four SpiderUtil.FormatHead fields: the
                             // literal DBSTEP V3.0, the character length of the parameter text
                             // measured before the header is prepended, and two zeros.
                             String headString = SpiderUtil.FormatHead("DBSTEP V3.0")+
                                                 SpiderUtil.FormatHead(params.length()+"")+
                                                 SpiderUtil.FormatHead("0")+
                                                 SpiderUtil.FormatHead("0");
                             params = headString+params;
                             log.debug(params);
                             postHC.setRequestBody(params);
                        } else if (enctype.equals("multipart")) {
                            // Multipart encoding walks the raw arrParams again with the same rule
                            // for skipping empty, =-less or bare = entries, and builds one Part
                            // per field or per listed file.
                            log.info(LocaleUtils.mdp_Resources_114);
                            ArrayList<Part> arrParts = new ArrayList<Part>();
                            for (int i = 0; i < arrParams.length; ++i) {
                                if ((arrParams[i] == null) || (arrParams[i].equals("")) || (arrParams[i].indexOf("=") <= -1) || (arrParams[i].equals("="))) {                                    
                                    continue;
                                }
                                String k = arrParams[i].substring(0, arrParams[i].indexOf("="));
                                String v = arrParams[i].substring(arrParams[i].indexOf("=") + 1);
                                // Keys starting with dh_fileset_ carry files: the rest of the key
                                // is the form field name and the value lists paths separated by |,
                                // so dh_fileset_attach=/tmp/a.doc|/tmp/b.doc adds two file parts
                                // both named attach.
                                if (k.startsWith("dh_fileset_")) {
                                    String[] pathArray = v.split("\\|");
                                    String file = k.substring(k.indexOf("dh_fileset_") + "dh_fileset_".length());
                                    for (String path : pathArray) {
                                        File targetFile;
                                        // In cloud mode with Hadoop enabled the path is resolved
                                        // through HadoopUtils.getFile; otherwise it is read as a
                                        // local path.
                                        if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {
                                            targetFile = HadoopUtils.getFile(path);
                                        } else {
                                            targetFile = new File(path);
                                        }

                                        // An existing file is attached with its absolute path as
                                        // the part's file name; for a missing path a part is still
                                        // added under the field name, using that name as file name
                                        // and passing a null File.
                                        if (targetFile.exists()) {
                                            try {
                                                FilePart p = new FilePart(file, targetFile.getAbsolutePath(), targetFile);
                                                p.setName(file);
                                                p.setCharSet(charset);
                                                arrParts.add(p);
                                                log.debug(LocaleUtils.mdp_Resources_115+" : " + file + " = " + targetFile.getAbsolutePath());
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                FilePart p = new FilePart(file, file, null);
                                                p.setName(file);
                                                p.setCharSet(charset);
                                                arrParts.add(p);
                                                log.debug(LocaleUtils.mdp_Resources_116+" : " + file + " = ");
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else if (!v.equals("")) {
                                    // Non-file values are URL-decoded, get the same space-to-+
                                    // rule for the VIEWSTATE-style keys, and then have %26 turned
                                    // into & and the lowercase form %3d turned into =; the
                                    // uppercase form %3D is not matched.
                                    String value=URLEscape.URLDecode(v);  
                                    if ((k.toUpperCase().indexOf("VIEWSTATE") > -1) || (k.toUpperCase().indexOf("EVENTVALIDATION") > -1) || (k.toUpperCase().indexOf("EVENTTARGET") > -1) || (k.toUpperCase().indexOf("EVENTARGUMENT") > -1)) {
                                        value = value.replace(" ", "+");                                        
                                    } 
                                    value = value.replace("%26", "&");
                                    value = value.replace("%3d", "=");                                    
                                    
                                    log.debug(k + '=' + value);
                                    // Transfer encoding and content type are cleared on each text
                                    // part, so those two part headers are left out and only name,
                                    // charset and value describe the field.
                                    StringPart p = new StringPart(k, value);
                                    p.setCharSet(charset);
                                    p.setTransferEncoding(null);
                                    p.setContentType(null);
                                    arrParts.add(p);
                                } else {
                                    log.debug(k + '=' + v);
                                    StringPart p = new StringPart(k, "");
                                    p.setCharSet(charset);
                                    p.setTransferEncoding(null);
                                    p.setContentType(null);
                                    arrParts.add(p);
                                }
                            }
                            // Post data
                            Part[] parts = new Part[arrParts.size()];
                            arrParts.toArray(parts);
                            // The parts are wrapped in a MultipartRequestEntity built with the
                            // method's parameters, which gives the request its multipart
                            // Content-Type with boundary.
                            postHC.setRequestEntity(new MultipartRequestEntity(parts, postHC.getParams()));
                        }
                    } else if (argv != null) {
                        NameValuePair[] nameValuePair = new NameValuePair[argv.size()];
                        int i = 0;
                        log.debug(LocaleUtils.mdp_Resources_111);
                        for (KeyAndValue kv : argv) {
                            log.debug(kv.getKey() + "=" + kv.getValue());
                            nameValuePair[i] = new NameValuePair(kv.getKey().toString(), kv.getValue().toString());

                            i++;
                        }
                        postHC.setRequestBody(nameValuePair);
                    }
                }
                long dtStart = System.currentTimeMillis();
                statusCode = httpClient.executeMethod(postHC);

                // Elapsed time is measured around executeMethod only and built as whole seconds, a
                // dot and zero-padded milliseconds: 2345 ms gives 2.345 and 45 ms gives 0.045.
                String timeCount = String.valueOf((System.currentTimeMillis() - dtStart) / 1000L) + "." + String.format("%03d", (System.currentTimeMillis() - dtStart) % 1000L);
                executeTime = Double.parseDouble(timeCount);
                // A map is created when none was passed so response cookies can be collected and
                // handed to a redirect call; a map created here is not visible to the caller.
                if (cookies == null) {
                    cookies = new HashMap<String, List<Cookie>>();
                }
                MdpUtil.HandleResponseCookie(postHC, cookies);

                log.debug("statusCode ： " + statusCode);

                // MdpLogsUtil.isErrorStatus only marks the outcome for logging; it does not stop
                // the response from being processed.
                if (MdpLogsUtil.isErrorStatus(statusCode)) {
                    note = "状态码异常";
                    isSuc = 0;
                }

                // Redirect statuses are followed by hand: the Location value is optionally
                // decoded, passed through SpiderUtil.TransferUrl with TransferConfig's URL, and
                // requested again by a recursive call as GET with empty body and www encoding,
                // keeping skip, cookies, referer, state, suffix and proxy. The current method is
                // aborted and released first so its connection is free for the next request.
                if ((statusCode == 302) || (statusCode == 301) || (statusCode == 303) || (statusCode == 307)) {
                    Header locationHeader = postHC.getResponseHeader("location");
                    String redirectUrl = locationHeader.getValue();
                    if (_tc.isDecodeRedirectUrl()) {
                        redirectUrl = HttpHelper.decode(redirectUrl);
                    }
                    redirectUrl = SpiderUtil.TransferUrl(redirectUrl, _tc.getUrl(), false);
                    postHC.abort();
                    postHC.releaseConnection();
                    postHC = null;
                    if (MdpConfiguration.getConfiguration().isLogdebug()) {
                        MdpLogsUtil.Log(userid, appid, username, branchid, enterpriseCode, branchName, _tc.getPostMethod().equalsIgnoreCase("post") ? 1 : 0, postUrl, charset, "", executeTime, statusCode, Calendar.getInstance(), "自动跳转", 1);
                    }
                    return downloadContent(appid, userid, username, branchid, enterpriseCode, branchName, redirectUrl, charset, "GET", "", "www", null, skip, tmplocation, cookies, referer, state, currentMdpConfigPath, _filetype, proxyIp, proxyPort);
                }if ((statusCode == 200) || (statusCode == 201) || (statusCode == 202) || (statusCode == 203) || (statusCode == 206)) {
                } else {
                    // A status that is neither a handled redirect nor 200, 201, 202, 203 or 206
                    // has its body read in the request charset and logged, then fails with one
                    // message for an explicit Content-Length of 0 and another otherwise; the outer
                    // catch turns either into the generic POST failure.
                    InputStreamReader isr = new InputStreamReader(postHC.getResponseBodyAsStream(), charset);
                    BufferedReader br = new BufferedReader(isr);
                    StringBuffer sb = new StringBuffer();
                    String tempbf;
                    
                    while ((tempbf = br.readLine()) != null) {
                        sb.append(tempbf);
                    }
                    isr.close();
                    log.debug(sb.toString());
                    if ((postHC.getResponseHeader("Content-Length") != null) && (postHC.getResponseHeader("Content-Length").getValue().equals("0")))
                        throw new IOException(LocaleUtils.mdp_Resources_121);
                    else
                        throw new IOException(LocaleUtils.mdp_Resources_122);
                }

                // The Content-Type header is trimmed and lower-cased so the substring checks
                // further down match regardless of case; a missing header leaves an empty string
                // that matches none of them.
                String ContentType = "";
                if (postHC.getResponseHeader("Content-Type") != null) {
                    ContentType = postHC.getResponseHeader("Content-Type").getValue().trim();
                }
                log.debug("******************************************************* ContentType ： " + ContentType);

                ContentType = ContentType.toLowerCase();

                // A Content-Disposition value is cut after filename= when that text appears past
                // the start, or after the first = otherwise; a value with no = past the start
                // fails the download. For filename=a.txt the text starts at index 0, so the
                // first-= rule applies and gives a.txt.
                String filename = null;
                if (postHC.getResponseHeader("Content-Disposition") != null) {
                    filename = postHC.getResponseHeader("Content-Disposition").getValue();
                    log.debug("******************************************************* Content-Disposition ： " + filename);

                    filename = filename.trim();
                    filename = filename.trim();

                    if (filename.indexOf("=") > 0) {
                        if (filename.toLowerCase().indexOf("filename=") > 0) {
                            filename = filename.substring(filename.indexOf("filename=") + "filename=".length());
                            // A quoted name followed by a semicolon is unwrapped by replaceAll, so
                            // "r.pdf"; size=10 becomes r.pdf size=10; without the semicolon
                            // nothing matches and the quotes are stripped a few steps later
                            // instead.
                            if (StringUtils.isNotEmpty(filename) && (filename.startsWith("\""))) {
                                filename = filename.replaceAll("\"([^\"]+)\";", "$1");
                            }
                        } else if (filename.indexOf("=") > 0) {
                            filename = filename.substring(filename.indexOf("=") + 1);
                        } else {
                            throw new IOException(LocaleUtils.mdp_Resources_123);
                        }
                    } else {
                        throw new IOException(LocaleUtils.mdp_Resources_123);
                    }
                    log.debug("******************************************************* filename ： " + filename);
                }
                if ((filename == null) || (filename.equals(""))) {
                    if (postUrl.lastIndexOf("/") >= 0) {
                        filename = postUrl.substring(postUrl.lastIndexOf("/") + 1);
                        if (filename.indexOf("?") >= 0) {
                            filename = filename.substring(0, filename.indexOf("?"));
                        }
                        filename = StringHelper.replace(filename, "?", "");
                        filename = StringHelper.replace(filename, "\\", "");
                        filename = StringHelper.replace(filename, "/", "");
                        filename = StringHelper.replace(filename, ":", "");
                        filename = StringHelper.replace(filename, "*", "");
                        filename = StringHelper.replace(filename, "\"", "");
                        filename = StringHelper.replace(filename, "<", "");
                        filename = StringHelper.replace(filename, ">", "");
                        filename = StringHelper.replace(filename, "|", "");
                        filename = StringHelper.replace(filename, "&", "");
                    } else {
                        filename = "untitled";
                    }
                }
                // One leading and one trailing quote are removed, then parentheses, spaces, %20
                // and remaining quotes are dropped and each % is escaped as %25, so my file
                // (1).pdf becomes myfile1.pdf and a%41.doc becomes a%2541.doc.
                if (filename.startsWith("\"")) {
                    filename = filename.substring(1);
                }
                if (filename.endsWith("\"")) {
                    filename = filename.substring(0, filename.length() - 1);
                }
                filename = filename.replace("(", "");
                filename = filename.replace(")", "");
                filename = filename.replace(" ", "");
                filename = filename.replace("%20", "");
                filename = filename.replace("%", "%25");
                filename = filename.replace("\"", "");
                // toBaseName then strips any directory part the name still contains, so ../x.doc
                // reduces to x.doc.
                filename = toBaseName(filename);

                // For iweboffice the name is replaced by the FILENAME parameter of postData, read
                // up to the next &, so FILENAME=a.doc&... yields a.doc; this value replaces the
                // name built above.
                if (enctype.equalsIgnoreCase("iweboffice")) {
                    filename = SpiderUtil.getContentByRegex(postData, "FILENAME=([^&]+)&", 1);
                }

                // A given _filetype overrides the extension logic: .pdf (one leading dot) is
                // appended, turning report.doc into report.doc.pdf; pdf (no dot) replaces the base
                // name but keeps the old extension, giving pdf.doc, or becomes the whole name when
                // there was none; other dotted forms such as a.pdf or ..pdf replace the name
                // entirely. The type is then detected from the result.
                int filetype = FiletypeDetector.FILETYPE_SFP_UNKNOWN;
                if (StringUtils.isNotEmpty(_filetype)) {
                    if ((!_filetype.startsWith(".")) || (_filetype.indexOf(".") != _filetype.lastIndexOf("."))) {
                        if (!_filetype.contains(".")) {
                            if (filename.indexOf(".") > 0) {
                                filename = filename.substring(filename.lastIndexOf("."));
                                filename = _filetype + filename;
                            } else {
                                filename = _filetype;
                            }
                        } else
                            filename = _filetype;                        
                    }else{
                    	 filename +=  _filetype;
                    }
                    filetype = FiletypeDetector.getGneralFileType(filename);
                    log.debug("reset filename :" + filename);
                } else {
                    // Without _filetype the type is detected from the name; only if that gives
                    // FILETYPE_SFP_UNKNOWN is an extension appended from Content-Type together
                    // with a fixed code from 1 to 4, with jpg chosen for any image type other than
                    // gif or png. For example report served as text/plain becomes report.txt with
                    // code 1.
                    filetype = FiletypeDetector.getGneralFileType(filename);
                    if (filetype == FiletypeDetector.FILETYPE_SFP_UNKNOWN) {
                        if(ContentType.indexOf("application/msword")>=0){
                            filename += ".doc";
                            filetype = 1;
                        }else if(ContentType.indexOf("application/vnd.ms-powerpoint")>=0){
                            filename += ".ppt";
                            filetype = 2;
                        }else if(ContentType.indexOf("application/vnd.ms-excel")>=0){
                            filename += ".xls";
                            filetype = 3;
                        }else if(ContentType.indexOf("image/")>=0){
                            if (ContentType.indexOf("jpg") >= 0 || ContentType.indexOf("jpeg") >= 0) {
                                filename += ".jpg";
                            } else if (ContentType.indexOf("gif") >= 0){
                                filename += ".gif";
                            } else if (ContentType.indexOf("png") >= 0){
                                filename += ".png";
                            }else{
                                filename += ".jpg";
                            }
                            filetype = 4;
                        }else if(ContentType.indexOf("text/html")>=0){
                            filename += ".htm";
                            filetype = 1;
                        }else if(ContentType.indexOf("text/plain")>=0){
                            filename += ".txt";
                            filetype = 1;
                        }else {
                            filetype = FiletypeDetector.FILETYPE_SFP_UNKNOWN;
                        }
                    }
                }
                // 开始下载
                InputStream in = postHC.getResponseBodyAsStream();

                // iweboffice responses are framed: the first read of up to 64 bytes is taken as a
                // header, and of three whitespace-delimited numbers in it the first two give a
                // body length and an error length. Those plus skip are skipped from the remaining
                // stream, so 120 and 0 with skip 16 skip 136 bytes. If the first read returns
                // nothing the header stays empty and the generic save below runs instead.
                if (enctype.equals("iweboffice")) {
                    try {
                        String headString = "";
                        byte[] buffer = new byte[64];
                        int size = 0;
                        if ((size = in.read(buffer)) != -1) {
                            headString = new String(buffer);
                        }
                        if (!headString.equals("")) {
                            String pattern = "[\\s]+(\\d+)[\\s]+(\\d+)[\\s]+(\\d+)[\\s]+";
                            String strBodyLength = SpiderUtil.getContentByRegex(headString, pattern, 1);
                            String strErrorLength = SpiderUtil.getContentByRegex(headString, pattern, 2);
                            int bodyLenght = 0;
                            int errorLength = 0;
                            if (StringUtils.isNumeric(strBodyLength)) {
                                bodyLenght = Integer.parseInt(strBodyLength);
                            }
                            if (StringUtils.isNumeric(strErrorLength)) {
                                errorLength = Integer.parseInt(strErrorLength);
                            }

                            // The loop copes with skip returning 0 by reading one byte instead,
                            // and stops early at end of stream rather than failing.
                            int skipLength = bodyLenght + errorLength + skip;
                            long remaining = skipLength;
                            while (remaining > 0) {
                                long skipped = in.skip(remaining);
                                if (skipped <= 0) {
                                    if (in.read() == -1) {
                                        break;
                                    }
                                    skipped = 1;
                                }
                                remaining -= skipped;
                            }

                            // The output name is made unique here with getUncreateFile, which
                            // checks the local file system, before any byte is written.
                            File outputFile = new File(tmplocation + File.separatorChar + filename);
                            if (outputFile.exists()) {
                                filename = getUncreateFile(filename, tmplocation);
                            }

                            outputFile = new File(tmplocation + File.separatorChar + filename);

                            // 文件无法打开写入时，改用时间加随机数生成的文件名
                            FileOutputStream fos = null;
                            // If the file cannot be opened, a new name is built from a
                            // yyyyMMddHHmmss timestamp, a random int and the old name from its
                            // first dot on, so x.doc ends in .doc; a name without any dot makes
                            // substring throw here.
                            try {
                                fos = new FileOutputStream(outputFile);
                            } catch (Exception ex) {
                                Random r = new Random();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                filename = sdf.format(new Date()) + r.nextInt() + filename.substring(filename.indexOf("."));
                                outputFile = new File(tmplocation + File.separatorChar + filename);
                                fos = new FileOutputStream(outputFile);
                            }

                            log.debug("******************************************************* filename ： " + filename);
                            // The rest of the body is copied in 16 KB blocks, then the streams are
                            // closed and the method aborted and released before unzipping, since
                            // the response is no longer needed.
                            buffer = new byte[16384];
                            size = 0;
                            while ((size = in.read(buffer)) != -1) {
                                fos.write(buffer, 0, size);
                            }
                            fos.flush();
                            fos.close();
                            in.close();
                            postHC.abort();
                            postHC.releaseConnection();

                            log.debug("tmplocation:" + tmplocation);
                            log.debug("filename:" + filename);
                            // ZipUtil.UnZip receives the directory and the saved file; when it
                            // returns a non-empty path, that file is copied back over the saved
                            // file, which is reopened and truncated for writing.
                            String unzipFilename = ZipUtil.UnZip(tmplocation, tmplocation + File.separatorChar + filename);
                            log.debug("unzipFilename:" + unzipFilename);
                            if (StringUtils.isNotEmpty(unzipFilename)) {
                                InputStream stream = new FileInputStream(unzipFilename);
                                fos = new FileOutputStream(outputFile);

                                // The first 16 bytes of the unzipped file are read up front; they
                                // are dropped when the first two are the characters D and I,
                                // written back otherwise, and the rest follows in 16 KB blocks.
                                buffer = new byte[16];
                                stream.read(buffer);
                                byte byteFst = buffer[0];
                                byte byteSnd = buffer[1];
                                if (byteFst == 'D' && byteSnd == 'I') {
                                    log.debug("skip 16 byte");
                                } else {
                                    fos.write(buffer, 0, 16);
                                }
                                buffer = new byte[16384];
                                size = 0;
                                while ((size = stream.read(buffer)) != -1) {
                                    fos.write(buffer, 0, size);
                                }
                                fos.flush();
                                fos.close();
                                stream.close();
                            }

                            // This branch fills dc, logs and calls the Hadoop path hook itself,
                            // then returns, so the generic save and the release after the try are
                            // not reached for a framed iweboffice response.
                            dc.setContenttype(ContentType);
                            dc.setFiletype(filetype);
                            dc.setLocation(tmplocation);
                            dc.setFilename(filename);

                            if (MdpConfiguration.getConfiguration().isLogdebug()) {
                                MdpLogsUtil.Log(userid, appid, username, branchid, enterpriseCode, branchName, _tc.getPostMethod().equalsIgnoreCase("post") ? 1 : 0, postUrl, charset, "", executeTime, statusCode, Calendar.getInstance(), note, 1);
                            }
                            String filepath = dc.getLocation() + dc.getFilename();
                            if (HadoopUtils.isHadoop) {
                                HadoopUtils.localPathToHadoopPath(filepath);
                            }

                            return dc;
                        }
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                        throw ex;
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }

                }

                // Name collisions are checked through HadoopUtils.exists, and getUncreateFile then
                // picks a name with a bracketed counter, so a taken a.doc becomes a[1].doc.
                if (HadoopUtils.exists(tmplocation + File.separatorChar + filename)) {
                    filename = getUncreateFile(filename, tmplocation);
                }
                log.debug("******************************************************* filename ： " + filename);
                String acceptEncoding = "";
                if (postHC.getResponseHeader("Content-Encoding") != null) {
                    acceptEncoding = postHC.getResponseHeader("Content-Encoding").getValue();
                }
                // Content-Encoding decides how the body is unpacked: gzip wraps it in
                // GZIPInputStream, deflate in an InflaterInputStream whose Inflater has nowrap set
                // and so reads raw deflate data without a zlib header, and anything else is saved
                // as received. Each stream goes to HadoopUtils.save with tmplocation, the
                // separator and filename as target.
                if ((acceptEncoding != null) && (acceptEncoding.toLowerCase().indexOf("gzip") > -1)) {
                    log.debug(LocaleUtils.mdp_Resources_117);
                    GZIPInputStream gzin = null;
                    gzin = new GZIPInputStream(in);

                    HadoopUtils.save(gzin, tmplocation + File.separatorChar + filename);

                    in.close();
                    log.debug(LocaleUtils.mdp_Resources_118);
                } else if ((acceptEncoding != null) && (acceptEncoding.toLowerCase().indexOf("deflate") > -1)) {
                    log.debug(LocaleUtils.mdp_Resources_119);
                    InflaterInputStream gzin = null;
                    try {
                        Inflater inflater = new Inflater(true);
                        gzin = new InflaterInputStream(postHC.getResponseBodyAsStream(), inflater);

                        HadoopUtils.save(gzin, tmplocation + File.separatorChar + filename);

                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    log.debug(LocaleUtils.mdp_Resources_120);

                } else {
                	HadoopUtils.save(in, tmplocation + File.separatorChar + filename);
                }
                // Only after the body has been saved are the content type, detected type,
                // directory and final name recorded in dc.
                dc.setContenttype(ContentType);
                dc.setFiletype(filetype);
                dc.setLocation(tmplocation);
                dc.setFilename(filename);
            } catch (Exception e) {
                note = e.getMessage();
                isSuc = 0;
                e.printStackTrace();
                if (postHC != null) {
                    postHC.abort();
                    postHC.releaseConnection();
                }
                throw new IOException("POST文件下载异常");
            }
            // On success the method is released here, the call is logged with its note and success
            // flag when log debugging is on, and in Hadoop mode dc's location followed by its
            // filename is passed to HadoopUtils.localPathToHadoopPath.
            postHC.abort();
            postHC.releaseConnection();
            postHC = null;
            if (MdpConfiguration.getConfiguration().isLogdebug()) {
                MdpLogsUtil.Log(userid, appid, username, branchid, enterpriseCode, branchName, _tc.getPostMethod().equalsIgnoreCase("post") ? 1 : 0, postUrl, charset, "", executeTime, statusCode, Calendar.getInstance(), note, isSuc);
            }
            String filepath = dc.getLocation() + dc.getFilename();
            if (HadoopUtils.isHadoop) {
                HadoopUtils.localPathToHadoopPath(filepath);
            }
            return dc;
        } else {
            // The GET branch builds its URI the same two ways as POST but keeps it in reqUri,
            // because the Host header below is taken from it.
            GetMethod getHC = new GetMethod();
            try {
                URI reqUri = null;

                if (_tc.isEncodeUrl()) {
                    try {
                        reqUri = new URI(postUrl, charset);
                        getHC.setURI(reqUri);
                    } catch (URIException e) {
                        e.printStackTrace();
                    }
                } else {
                    reqUri = URIUtil.toURI(postUrl, charset, _tc.isEncodeParameter());
                    String query = "";
                    try {
                        query = reqUri.getEscapedQuery();
                        getHC.setURI(reqUri);
                    } catch (URIException e) {
                        e.printStackTrace();
                    }
                    if (StringUtils.isNotEmpty(query))
                        getHC.setQueryString(query);
                }

                if (state != null) {
                    httpClient.setState(state);
                }
                getHC.setDoAuthentication(_tc.isDoAuthentication());
                getHC.setFollowRedirects(_tc.isFollowRedirects());
                getHC.getParams().setHttpElementCharset(charset);
                getHC.getParams().setCookiePolicy(_tc.getCookiePolicy());
                if (_tc.isSingleCookieHeader()) {
                    getHC.getParams().setParameter("http.protocol.single-cookie-header", new Boolean(true));
                }

                // GET sends a long browser-style Accept list, a form Content-Type and an explicit
                // Host from reqUri; the Referer and TransferConfig headers are set afterwards and
                // replace any header with the same name.
                getHC.setRequestHeader("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-ms-application, application/x-ms-xbap, application/vnd.ms-xpsdocument, application/xaml+xml, application/x-silverlight-2-b2, application/x-silverlight, */*");
                getHC.setRequestHeader("Accept-Language", "zh-cn");
                getHC.setRequestHeader("UA-CPU", "x86");
                getHC.setRequestHeader("Connection", "Keep-Alive");
                getHC.setRequestHeader("Cache-Control", "no-cache");
                getHC.setRequestHeader("User-Agent", _tc.getUa());
                getHC.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
                getHC.setRequestHeader("Host", reqUri.getHost());
                if (referer != null) {
                    getHC.setRequestHeader("Referer", referer);
                }

                HashMap<String, String> httpHeader = _tc.getHttpHeader();

                if (httpHeader != null) {
                    Set<String> keys = httpHeader.keySet();
                    for (String key : keys) {
                        getHC.setRequestHeader(key, httpHeader.get(key));
                    }

                }

                if (GlobalConfiguration.getConfiguration().isDebug())
                    System.out.print("Cookie:");
                // Cookies are matched to the request host and validated exactly as for POST, with
                // an extra check that the list is not empty.
                if (cookies != null) {
                    try {

                        List<Cookie> currCookies = CookieUtil.getCookiesByDomain(getHC.getURI().getHost(), cookies);
                        if ((currCookies != null) && (currCookies.size() > 0)) {
                            for (Cookie cookie : currCookies) {
                                if (CookieUtil.ValidateCookie(cookie, getHC.getURI())) {
                                    httpClient.getState().addCookie(cookie);
                                    if (GlobalConfiguration.getConfiguration().isDebug()) {
                                        System.out.print(cookie.getName() + "=" + cookie.getValue() + ";");
                                    }
                                }
                            }
                        }
                    } catch (URIException e) {
                        e.printStackTrace();
                    }
                }

                if (GlobalConfiguration.getConfiguration().isDebug())
                	System.out.println("");
                
                // Timing, cookie capture, error-status marking and redirect following repeat the
                // POST branch step for step.
                long dtStart = System.currentTimeMillis();
                statusCode = httpClient.executeMethod(getHC);

                String timeCount = String.valueOf((System.currentTimeMillis() - dtStart) / 1000L) + "." + String.format("%03d", (System.currentTimeMillis() - dtStart) % 1000L);
                executeTime = Double.parseDouble(timeCount);
                if (cookies == null) {
                    cookies = new HashMap<String, List<Cookie>>();
                }
                MdpUtil.HandleResponseCookie(getHC, cookies);
                if (MdpLogsUtil.isErrorStatus(statusCode)) {
                    note = "状态码异常";
                    isSuc = 0;
                }

                if ((statusCode == 302) || (statusCode == 301) || (statusCode == 303) || (statusCode == 307)) {
                    Header locationHeader = getHC.getResponseHeader("location");
                    String redirectUrl = locationHeader.getValue();
                    if (_tc.isDecodeRedirectUrl()) {
                        redirectUrl = HttpHelper.decode(redirectUrl);
                    }
                    redirectUrl = SpiderUtil.TransferUrl(redirectUrl, _tc.getUrl(), false);
                    getHC.abort();
                    getHC.releaseConnection();
                    getHC = null;
                    if (MdpConfiguration.getConfiguration().isLogdebug()) {
                        MdpLogsUtil.Log(userid, appid, username, branchid, enterpriseCode, branchName, _tc.getPostMethod().equalsIgnoreCase("post") ? 1 : 0, postUrl, charset, "", executeTime, statusCode, Calendar.getInstance(), "自动跳转", 1);
                    }
                    return downloadContent(appid, userid, username, branchid, enterpriseCode, branchName, redirectUrl, charset, "GET", "", "www", null, skip, tmplocation, cookies, referer, state, currentMdpConfigPath, _filetype, proxyIp, proxyPort);
                }if ((statusCode == 200) || (statusCode == 201) || (statusCode == 202) || (statusCode == 203) || (statusCode == 206)) {
                    // On a success status the file name and file type are derived as in the POST
                    // branch, except that there is no iweboffice override here.
                    String ContentType = "";
                    if (getHC.getResponseHeader("Content-Type") != null) {
                        ContentType = getHC.getResponseHeader("Content-Type").getValue().trim();
                    }
                    log.debug("******************************************************* ContentType ： " + ContentType);

                    ContentType = ContentType.toLowerCase();

                    String filename = null;
                    if (getHC.getResponseHeader("Content-Disposition") != null) {
                        filename = getHC.getResponseHeader("Content-Disposition").getValue();
                        log.debug("******************************************************* filename ： " + filename);

                        filename = filename.trim();

                        if (filename.indexOf("=") > 0) {
                            if (filename.toLowerCase().indexOf("filename=") > 0) {
                                filename = filename.substring(filename.indexOf("filename=") + "filename=".length());
                                if (StringUtils.isNotEmpty(filename) && (filename.startsWith("\""))) {
                                    filename = filename.replaceAll("\"([^\"]+)\";", "$1");
                                }
                            } else if (filename.indexOf("=") > 0) {
                                filename = filename.substring(filename.indexOf("=") + 1);
                            } else {
                                throw new IOException(LocaleUtils.mdp_Resources_123);
                            }
                        } else {
                            throw new IOException(LocaleUtils.mdp_Resources_123);
                        }
                        log.debug("******************************************************* filename ： " + filename);
                    }
                    if ((filename == null) || (filename.equals(""))) {
                        if (postUrl.lastIndexOf("/") >= 0) {
                            filename = postUrl.substring(postUrl.lastIndexOf("/") + 1);
                            if (filename.indexOf("?") >= 0) {
                                filename = filename.substring(0, filename.indexOf("?"));
                            }
                            filename = StringHelper.replace(filename, "?", "");
                            filename = StringHelper.replace(filename, "\\", "");
                            filename = StringHelper.replace(filename, "/", "");
                            filename = StringHelper.replace(filename, ":", "");
                            filename = StringHelper.replace(filename, "*", "");
                            filename = StringHelper.replace(filename, "\"", "");
                            filename = StringHelper.replace(filename, "<", "");
                            filename = StringHelper.replace(filename, ">", "");
                            filename = StringHelper.replace(filename, "|", "");
                            filename = StringHelper.replace(filename, "&", "");
                        } else {
                            filename = "untitled";
                        }
                    }
                    if (filename.startsWith("\"")) {
                        filename = filename.substring(1);
                    }
                    if (filename.endsWith("\"")) {
                        filename = filename.substring(0, filename.length() - 1);
                    }
                    filename = filename.replace("(", "");
                    filename = filename.replace(")", "");
                    filename = filename.replace(" ", "");
                    filename = filename.replace("%20", "");
                    filename = filename.replace("%", "%25");
                    filename = filename.replace("\"", "");
                    filename = toBaseName(filename);

                    int filetype = FiletypeDetector.FILETYPE_SFP_UNKNOWN;
                    if (StringUtils.isNotEmpty(_filetype)) {
                        if ((!_filetype.startsWith(".")) || (_filetype.indexOf(".") != _filetype.lastIndexOf("."))) {
                            if (!_filetype.contains(".")) {
                                if (filename.indexOf(".") > 0) {
                                    filename = filename.substring(filename.lastIndexOf("."));
                                    filename = _filetype + filename;
                                } else {
                                    filename = _filetype;
                                }
                            } else
                                filename = _filetype;
                        } else {
                            filename += _filetype;
                        }
                        filetype = FiletypeDetector.getGneralFileType(filename);
                        log.debug("reset filename :" + filename);
                    } else {
                        filetype = FiletypeDetector.getGneralFileType(filename);
                        if (filetype == FiletypeDetector.FILETYPE_SFP_UNKNOWN) {
                            if (ContentType.indexOf("application/msword") >= 0) {
                                filename += ".doc";
                                filetype = 1;
                            } else if (ContentType.indexOf("application/vnd.ms-powerpoint") >= 0) {
                                filename += ".ppt";
                                filetype = 2;
                            } else if (ContentType.indexOf("application/vnd.ms-excel") >= 0) {
                                filename += ".xls";
                                filetype = 3;
                            } else if (ContentType.indexOf("image/") >= 0) {
                                if (ContentType.indexOf("jpg") >= 0 || ContentType.indexOf("jpeg") >= 0) {
                                    filename += ".jpg";
                                } else if (ContentType.indexOf("gif") >= 0) {
                                    filename += ".gif";
                                } else if (ContentType.indexOf("png") >= 0) {
                                    filename += ".png";
                                } else {
                                    filename += ".jpg";
                                }
                                filetype = 4;
                            } else if (ContentType.indexOf("text/html") >= 0) {
                                filename += ".htm";
                                filetype = 1;
                            } else if (ContentType.indexOf("text/plain") >= 0) {
                                filename += ".txt";
                                filetype = 1;
                            } else {
                                filetype = FiletypeDetector.FILETYPE_SFP_UNKNOWN;
                            }
                        }
                    }
                    // 开始下载
                    InputStream in = getHC.getResponseBodyAsStream();
                    // The GET body goes through the same collision check and Content-Encoding
                    // handling as POST; the abort and release after the try end the response.
                    if (HadoopUtils.exists(tmplocation + File.separatorChar + filename)) {
                        filename = getUncreateFile(filename, tmplocation);
                    }
                    log.debug("******************************************************* filename ： " + filename);
                    String acceptEncoding = "";
                    if (getHC.getResponseHeader("Content-Encoding") != null) {
                        acceptEncoding = getHC.getResponseHeader("Content-Encoding").getValue();
                    }
                    if ((acceptEncoding != null) && (acceptEncoding.toLowerCase().indexOf("gzip") > -1)) {
                        log.debug(LocaleUtils.mdp_Resources_117);
                        GZIPInputStream gzin = null;
                        gzin = new GZIPInputStream(in);

                        HadoopUtils.save(gzin, tmplocation + File.separatorChar + filename);

                        log.debug(LocaleUtils.mdp_Resources_118);
                    } else if ((acceptEncoding != null) && (acceptEncoding.toLowerCase().indexOf("deflate") > -1)) {
                        log.debug(LocaleUtils.mdp_Resources_119);
                        InflaterInputStream gzin = null;
                        try {
                            Inflater inflater = new Inflater(true);
                            gzin = new InflaterInputStream(getHC.getResponseBodyAsStream(), inflater);

                            HadoopUtils.save(gzin, tmplocation + File.separatorChar + filename);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        log.debug(LocaleUtils.mdp_Resources_120);

                    } else {
                    	
                    	HadoopUtils.save(in, tmplocation + File.separatorChar + filename);
                    	
                    }
                    dc.setContenttype(ContentType);
                    dc.setFiletype(filetype);
                    dc.setLocation(tmplocation);
                    dc.setFilename(filename);
                } else {
                    // For other statuses the body is read and discarded, and only an explicit
                    // Content-Length of 0 raises an error; any other such response falls through
                    // and the method returns dc with no fields set.
                    InputStreamReader isr = new InputStreamReader(getHC.getResponseBodyAsStream(), charset);
                    BufferedReader br = new BufferedReader(isr);
                    StringBuffer sb = new StringBuffer();
                    String tempbf;
                    while ((tempbf = br.readLine()) != null) {
                        sb.append(tempbf);
                    }
                    isr.close();
                    if ((getHC.getResponseHeader("Content-Length") != null) && (getHC.getResponseHeader("Content-Length").getValue().equals("0")))
                        throw new IOException(LocaleUtils.mdp_Resources_121);
                }
            } catch (IOException e) {
                // IOExceptions, including the zero-length case, become a new IOException with a
                // fixed GET message and other exceptions a plain Exception with the same message;
                // in both cases the method is aborted and released first and note keeps the
                // original text.
                note = e.getMessage();
                isSuc = 0;
                e.printStackTrace();
                if (getHC != null) {
                    getHC.abort();
                    getHC.releaseConnection();
                }
                getHC = null;
                throw new IOException("GET文件下载异常");
            } catch (Exception e) {
                note = e.getMessage();
                isSuc = 0;
                e.printStackTrace();
                if (getHC != null) {
                    getHC.abort();
                    getHC.releaseConnection();
                }
                getHC = null;
                throw new Exception("GET文件下载异常");
            }
            // The normal path releases the connection, logs the outcome when log debugging is on
            // and, in Hadoop mode, passes dc's location followed by its filename to the Hadoop
            // path hook before returning dc.
            getHC.abort();
            getHC.releaseConnection();
            getHC = null;
            if (MdpConfiguration.getConfiguration().isLogdebug()) {
                MdpLogsUtil.Log(userid, appid, username, branchid, enterpriseCode, branchName, _tc.getPostMethod().equalsIgnoreCase("post") ? 1 : 0, postUrl, charset, "", executeTime, statusCode, Calendar.getInstance(), note, isSuc);
            }
            String filepath = dc.getLocation() + dc.getFilename();
            if (HadoopUtils.isHadoop) {
                HadoopUtils.localPathToHadoopPath(filepath);
            }
            return dc;
        }
    }
     
     /**
      * 获取不重复文件名
      * 
      * @param filename String，文件名
      * @param path String，路径
      * @return String，不重复文件名，失败放回空字符串""
      */
      private static String toBaseName(String name)
      {
          // Everything up to the last slash or backslash is dropped, so both dir/a.doc and
          // dir\a.doc reduce to a.doc, while a name ending in a separator becomes empty.
          int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
          if (idx >= 0) {
              name = name.substring(idx + 1);
          }
          // Empty, . and .. are replaced by untitled, so the result is neither empty nor a
          // reference to the directory itself or its parent.
          if (name.equals("") || name.equals(".") || name.equals("..")) {
              name = "untitled";
          }
          return name;
      }

      /**
       * Returns a name not present in path by putting a bracketed counter, starting at 1, before
       * the last dot: a.b.doc becomes a.b[1].doc, or a.b[2].doc when that exists. A name without a
       * dot gets the counter at the end, as readme[1], and a leading-dot name like .cfg becomes
       * [1].cfg. A null or empty name or path returns an empty string. Existence is checked with
       * java.io.File.
       */
      public static String getUncreateFile(String filename, String path)
      {
          if ((filename == null) || (filename.equals("")) || (path == null) || (path.equals(""))) {
              return "";
          }
          if (filename.indexOf(".") >= 0) {
              String filemainname = filename.substring(0, filename.lastIndexOf("."));
              String fileextname = filename.substring(filename.lastIndexOf(".") + 1);
              int i = 0;
              File oF = null;
              do {
                  i++;
                  // The loop ends only at the first unused index, so with [1] to [3] already
                  // present it returns [4].
                  oF = new File(path + File.separatorChar + filemainname + "[" + i + "]." + fileextname);
              } while (oF.exists());
              return filemainname + "[" + i + "]." + fileextname;
          }
          int i = 0;
          File oF = null;
          do {
              i++;
              oF = new File(path + File.separatorChar + filename + "[" + i + "]");
          } while (oF.exists());
          return filename + "[" + i + "]";
      }   
     
}
