/*
 * Serves every WAP browser request for the plugin: doGet hands over to doPost, which may first
 * redirect to get a session id, then builds or reuses the session's ClientInfo and can log in
 * automatically from cookie entries named after the appid. Actions ending in "@wap" are answered
 * here, as dom4j Documents sent through OutUtil or as raw image and CSS bytes. All other actions,
 * including "login", copy the request parameters into a DataPackage; multipart values go to a temp
 * file and are referenced by "offset:length". executeCommandNode then resolves the appid, requires
 * a login for commands other than USR and runs MscCommandNode. The session attributes
 * "clientInfo", "appid" and "wapVersion" carry state from one request to the next.
 */
package com.calvolia.mip.plugin.wap.web;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.wap.WapConstants;
import com.calvolia.mip.plugin.wap.WapDateTimeUtil;
import com.calvolia.mip.plugin.wap.WapError;
import com.calvolia.mip.plugin.wap.WapImageViewUtil;
import com.calvolia.mip.plugin.wap.WapScriptUtil;
import com.calvolia.mip.plugin.wap.WapTreeUtil;
import com.calvolia.mip.plugin.wap.WapUtil;
import com.calvolia.mip.plugin.wap.config.WapConfiguration;
import com.calvolia.mip.plugin.wap.config.WapLog;
import com.calvolia.mip.plugin.wap.object.WapObject;
import com.calvolia.mip.plugin.wap.service.impl.MipDeviceServiceImpl;
import com.calvolia.mip.plugin.wap.util.LocaleUtils;
import com.calvolia.mip.plugin.wap.util.OutUtil;
import com.calvolia.mip.plugin.wap.util.WapUtils;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.WapHttpNetworkHandle;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.FileEntity;
import com.calvolia.mip.socket.interpreter.MscCommandNode;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.util.Constants;
import com.calvolia.wireless.sms.util.TypeConvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.cindy.session.nio.SocketChannelSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;

/**
 * Has no instance fields beyond serialVersionUID, so all per-user state lives in the HttpSession
 * and in the ClientInfo stored there.
 */
public class WapHttpInteface extends HttpServlet {
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * 初始化
	 */
    public void init() throws ServletException {
        super.init();
    }

    /**
     * 终止化
     */
    public void destroy() {
        super.destroy();
    }

    /**
     * GET请求接受方法，此处转发到POST方法中统一处理
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET requests follow the same path as POST, so query-string actions are dispatched
        // exactly like form posts.
        doPost(request, response);
    }

    /**
     * 校验请求是否带有session id，没有则重定向到编码后的地址
     * @param request
     * @param response
     * @return
     */
    public boolean validateCookie(HttpServletRequest request,HttpServletResponse response) {
        // Returns true only when the request already names a session id; with a null response it
        // returns false and sends nothing.
        boolean isValidate = Boolean.FALSE;
        if (response != null) {
                // On a first visit the browser has sent no session id, so the client is redirected
                // to the same URL, passed through encodeURL so the servlet container can add the
                // session id for clients without cookies.
                if (request.getRequestedSessionId() == null) {

                    // 请求中没有session id
                    String encodeUrl = "";
                    // Keeps the query string so the redirected request repeats the same action and
                    // parameters.
                    if (request.getQueryString() != null) {
                        encodeUrl = response.encodeURL(request.getRequestURI()+ "?"+ request.getQueryString());
                    }else{
                        encodeUrl = response.encodeURL(request.getRequestURI());
                    }
                    try {
                        // Once the redirect is sent the method returns false and doPost stops, so
                        // no page body is written after the redirect.
                        response.sendRedirect(encodeUrl);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }     
                }else{
                    isValidate = true;
                }
        }
        return isValidate;
    }
	/**
	 * POST请求拦截方法
	 */
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        //记录开始时间
        long startTime = System.currentTimeMillis();
        
        
        // When the config switch is on, a request without a session id ends here after the
        // redirect from validateCookie.
        if (WapConfiguration.getWapConfig().isEnableCookieValidate() && !validateCookie(request,response)) {
            WapLog.log("Cookie Not Validate!", WapLog.LOG_INFO, Boolean.TRUE);
            return;
        }
        //得到SESSION
        HttpSession session = request.getSession();
        WapLog.log(">>>>>>>>>>>>>>RemoteAddr:" + request.getRemoteAddr(),WapLog.LOG_INFO, Boolean.TRUE);
        if (session != null) {
            WapLog.log(">>>>>>>>>>>>>>SESSIONID:" + session.getId(),WapLog.LOG_INFO, Boolean.TRUE);
        }

        if (WapLog.isDebug()) {
            printRequestLog(request);
        }
        
        // The WAP version is resolved first because getClientInfo and every later
        // getRequestParameter call take it to read parameters.
        String _wapVersion = WapUtil.getWapVersion(request, session);
        ClientInfo _client = getClientInfo(request,_wapVersion);
        
        // The cookie mark is the appid held by the ClientInfo; when there is none, the
        // "BrowserCookieMark" session value that getClientInfo stored on an earlier request is
        // used instead.
        if (StringUtils.isNotEmpty(_client.getAppid())) {
            WapUtil.saveToCookie(request, response, _client.getAppid());
        }else {
        	WapUtil.saveToCookie(request, response, (String)session.getAttribute("BrowserCookieMark"));
        }

        String action = WapUtil.getRequestParameter(request, "action",_wapVersion);
        String appid = WapUtil.getRequestParameter(request, "appid",_wapVersion);
        request.getParameter("username");
        request.getParameter("password");
        String logout = request.getParameter("logout");
        DataPackage dpInput = new DataPackage();

        //通过Cookie自动登录，拦截Cookie进行判断
        //请求的参数Cookie中的键值对
        String  username_key="",chkrnd_key="",password_key ="" ;      //用户名,密码,验证码的CookieKey
        String username_value="";    //用户名
        String password_value="";    //密码

        // The cookie key names depend on the appid: appid "LK" gives "LK_U", "LK_P" and
        // "LK_Chkrnd". Without an appid the keys stay empty, so no cookie values are picked up
        // below.
        if(StringUtils.isNotEmpty(appid)){  //1.如果请求的参数中appid不为空,就new上用户名和密码和验证码的key
            username_key = appid+"_U";  //用户名的CookieKey
            chkrnd_key = appid+"_Chkrnd"; //验证码的CookieKey
            password_key = appid+"_P"; //密码的CookieKey
        }

        boolean flag = Boolean.FALSE; //2.定义验证码标志
        Cookie cookie=WapUtil.isSaveWapCookie(request); //3.是否可以存储Cookie
        if (cookie!= null) {    //4.如果Cookie不为null
            String value = cookie.getValue();
            try {
                // If decoding fails, the raw cookie value is used unchanged.
                value = URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The decoded cookie holds ';'-separated "key=value" entries. For example,
            // "LK_U=alice;LK_P=p1" with appid LK gives username_value "alice" and password_value
            // "p1".
            String[]allValue =value.split(";");
            if(StringUtils.isNotEmpty(value)){//5.如果字符串不为空
                //6.判断cookie值里有没有验证码的cookie名如：LK_Chkrnd，如果有，就把验证码标志设置为true
                if(StringUtils.isNotEmpty(chkrnd_key)&& value.contains(chkrnd_key)){
                    flag = true;
                }
                if(allValue!=null&&allValue.length>0){    //7.整理Cookie值
                    for(String perValue : allValue){
                        if(StringUtils.isNotEmpty(username_key)&&perValue.startsWith(username_key)) {   //7.1 如果是用户名的CookieKey
                            username_value = perValue.substring(perValue.indexOf("=")+1); //用户名的CookieValue赋值取出
                        }
                        if(StringUtils.isNotEmpty(password_key)&&perValue.startsWith(password_key)){  //7.2 如果是密码的CookieKey
                            password_value = perValue.substring(perValue.indexOf("=")+1);  //找到密码的值
                        }
                    }
                }
            }
        }

        //8.如果验证码标志为TRUE
        if(flag){
            // Auto-login runs only when the marker is present and a username was found, and when
            // either no action is given and no logout is requested, or any action other than
            // "login" is given. WapUtil.goLogin is called with the cookie credentials and the
            // request ends here.
            if ((((StringUtils.isEmpty(action)&&(StringUtils.isEmpty(logout)||logout.equalsIgnoreCase("false")))||(StringUtils.isNotEmpty(action)&&!action.equalsIgnoreCase("login")))&&StringUtils.isNotEmpty(username_value)) && (password_value!=null)) {
                //10.把APPID相等
                session.setAttribute("appid", appid);
                //11. 按Cookie中的用户名密码自动登录
                Document docReturn = WapUtil.goLogin(request, session, null, username_value, password_value);
                WapObject obj = new WapObject();
                obj.putVersion(_wapVersion);
                // If goLogin returns null, nothing is written, but the request still ends.
                if (docReturn != null) {
                    obj.putWapContent(docReturn);
                    OutUtil.outWap(obj, request, response, session);
                }
                return;
            }
        }else{//13.如果不为TRUE 判断是否符合指定的要求
            try {
                // Without the marker, cookie credentials are used only for a plain request that
                // has an appid, no action and no logout. They are packed as a USR/login command,
                // and action becomes "login" so that the login branch and executeCommandNode below
                // send it.
                if ((StringUtils.isNotEmpty(appid)&&StringUtils.isEmpty(action))&& (StringUtils.isEmpty(logout)||logout.equalsIgnoreCase("false")) && StringUtils.isNotEmpty(username_value) && (password_value!=null)) {
                    session.setAttribute("appid", appid);
                    DataPackage.PutContent(dpInput.getContent(), "_MSC_CMD_",
                            "USR".getBytes("utf-8"));
                    DataPackage.PutContent(dpInput.getContent(), "action",
                            "login".getBytes("utf-8"));
                    DataPackage.PutContent(dpInput.getContent(), "phonemodel",
                            "wap".getBytes("utf-8"));
                    DataPackage.PutContent(dpInput.getContent(), "logintype",
                            "wap".getBytes("utf-8"));
                    DataPackage.PutContent(dpInput.getContent(), "username",
                            username_value.getBytes("utf-8"));
                    DataPackage.PutContent(dpInput.getContent(), "password",
                            password_value.getBytes("utf-8"));
                    DataPackage.PutContent(dpInput.getContent(), "appid",
                            appid.getBytes("utf-8"));
                    action = "login";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (StringUtils.isEmpty(action)) {
            //默认请求
            action = "index@wap";
        }
        // Stored so that later requests keep the same WAP version.
        if(_wapVersion != null) {
            session.setAttribute("wapVersion", _wapVersion);
        }
        //是否允许客户端操作的检查
        if (! Constants.isClientOperatingAllowed) {
            WapObject obj = new WapObject();
            obj.putVersion(_wapVersion);
			Document docReturn = WapObject.getErrorDocument(
					LocaleUtils.mdp_Resources_52,null);
			if(docReturn != null){
			obj.putWapContent(docReturn);
			OutUtil.outWap(obj, request, response,session);
			}
			return;
        }
        
        // Actions that need a login have expired state cleared; for the others, logOut may
        // complete the response itself, and a true result ends the request.
        if (WapUtil.isNeedLogin(action)) {
        	WapUtil.clearExpiresState(session);
        } else {
        	if (WapUtil.logOut(request, response, session)) {
        		return;
        	}
        }
        
        // "@wap" actions are answered locally without a command node. The ClientInfo is put in the
        // session first so handlers such as getImg can read it.
        if(action.endsWith("@wap")) {
            session.setAttribute("clientInfo", _client);
            Document docOut=null;
            if (action.equalsIgnoreCase("index@wap")) {
                docOut=index(_client, request, response,null);
            }else if(action.equalsIgnoreCase("gologin@wap")) {
                docOut=goLogin(_client, request, response,null);
            }else if(action.equalsIgnoreCase("gohome@wap")){
                docOut=goHome(_client, request, response,null);
            }else if(action.equalsIgnoreCase("getxml@wap")){
                docOut=getXml(_client, request, response,null);    
            }else if(action.equalsIgnoreCase("script@wap")){
                docOut=executeScript(_client, request, response,null);
            }else if(action.equalsIgnoreCase("viewimage@wap")){
                docOut=viewImage(_client, request, response,null);
            }else if(action.equalsIgnoreCase("changever@wap")){
                docOut=changeWapVersion(_client, request, response,null);
            }else if(action.equalsIgnoreCase("getimg@wap")){
                // Image and skin requests write raw bytes to the response, so they return before
                // any Document is wrapped and sent.
                getImg(request, response);
                return;
            }else if(action.equalsIgnoreCase("getskin@wap")){
                getCss(request,response);   
                return;
            }
            // An unknown "@wap" action leaves docOut null, so the response gets no body.
            WapObject obj = new WapObject();
            obj.putVersion(_wapVersion);
            if (docOut != null) {
            	obj.putWapContent(docOut);
            	OutUtil.outWap(obj, request, response,session);
            }
            return;
        }else if ("login".equalsIgnoreCase(action)) {
            //用于新登陆
             WapUtil.clearLoginState(session);
            // A new login always starts unauthenticated: stored login state is cleared and the
            // client flag is reset before the credentials go through the command path.
            if (_client.isLogin()) {
                 _client.setLogin(false);
            }
            
            String userCheck = WapUtil.getRequestParameter(request,"userdefined_chkrnd",_wapVersion);
            // A "userdefined_chkrnd=true" parameter marks the session, per appid, as using a
            // custom verification code.
            if (StringUtils.isNotEmpty(userCheck) && "true".equals(userCheck) && StringUtils.isNotEmpty(appid)) {
                    session.setAttribute("chkrnd_" + appid,"true");
            }
            String needCheck = WapUtil.getRequestParameter(request, "chkrnd",_wapVersion);
            // The code check applies when the request asks for it with chkrnd=true or when the
            // session already holds an expected "wap_rnd" value.
            if ((StringUtils.isNotEmpty(needCheck) && "true".equals(needCheck)) || session.getAttribute("wap_rnd") != null) {
                WapObject obj = new WapObject();
                obj.putVersion(_wapVersion);
                // The comparison happens only if "wap_rnd" is in the session; with chkrnd=true but
                // no stored value, the login goes on unchecked.
                if (session.getAttribute("wap_rnd") != null) {
                    String rnd = WapUtil.getRequestParameter(request, "rnd",_wapVersion);
                    if (StringUtils.isEmpty(rnd)) {
                        WapLog.debug(WapError.WAP_RND_NULL);
                        Document docOut = null;
                        docOut = WapObject.getErrorDocument(WapError.WAP_RND_NULL,null);
                        if (docOut != null) {
                            obj.putWapContent(docOut);
                            OutUtil.outWap(obj, request, response,session);
                        }
                        return;
                    } else {
                    	// A non-empty rnd that differs from the stored session value produces the
                    	// WAP_RND_ERROR page and ends the request.
                    	if (!session.getAttribute("wap_rnd").toString().equals(rnd)
                    			&& !"UNIVERSAL_0000".equals(rnd)) {
                    		 WapLog.debug(WapError.WAP_RND_NULL);
                             Document docOut = null;
                             docOut = WapObject.getErrorDocument(WapError.WAP_RND_ERROR,null);
                             if (docOut != null) {
                                 obj.putWapContent(docOut);
                                 OutUtil.outWap(obj, request, response,session);
                             }
                             return;
                    	}
                    }
                }
            }
        }

        // Reached for the "login" action and for every action that does not end in "@wap"; dpInput
        // may already hold the USR command built from the cookie above.
        processParameters(request, dpInput,_client);

        // Copies the browser cookie data into the ClientInfo before the command runs, so the
        // command node sees it.
        WapUtil.getBrowserCookie(request, _client);
        
        executeCommandNode(request, response, dpInput, _client);
        
        //释放资源
        dpInput.dispose();
        dpInput = null;
        _client.dispose();
        _client = null;

        // Prints the elapsed milliseconds for the whole request to standard output.
        System.out.println("程序总执行时间::::::::"+(System.currentTimeMillis()-startTime));
    }
    
    /**
     * 得到客户端信息
     * @param request
     * @return
     */
    public ClientInfo getClientInfo(HttpServletRequest request,String _version) {
		javax.servlet.http.HttpSession session = request.getSession();
      	// A ClientInfo already in the session is reused; screen size and remote address are
      	// computed only when a new one is created.
      	ClientInfo _client = (ClientInfo) session.getAttribute("clientInfo");
      	//支持移动端设备宽度的自动适应兼容
      	System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>CI是空吗？"+_client);
	  	String size="";
	  	// The device lookup by User-Agent runs on each request when enabled, but its result is
	  	// used only when a new ClientInfo is built below.
	  	if(WapConfiguration.getWapConfig().isAdapteMobileType()){//配置文件配置了支持移动设备宽度的支持才开始获取参数，避免出错
	  		MipDeviceServiceImpl mdi = (MipDeviceServiceImpl) ServerConfig.beanFacotry.getBean("mipDeviceServiceImpl");
		  	String userAgent = request.getHeader("User-Agent");
		  	if (StringUtils.isNotEmpty(userAgent))
			try {
				// 根据User-Agent获取屏幕尺寸
				size = mdi.getScreensize(userAgent);
			} catch (Exception e) {
				e.printStackTrace();
			}
	  	}
      	if (_client == null) {
      		_client = new ClientInfo();
	        // Screen size sources in order: device lookup, then the "UA-pixels" header, then the
	        // "screensize" request parameter.
	        if ("".equals(size) || StringUtils.isEmpty(size)) { 
	        	// 从请求头中获取设备宽度
	        	size = request.getHeader("UA-pixels");	
	        }
	        if ("".equals(size) || StringUtils.isEmpty(size)) {
	            size = WapUtil.getRequestParameter(request, "screensize",_version);
	        }
	        float screenHeight = WapConstants.WAP_SCREEN_HEIGHT, screenWidth = WapConstants.WAP_SCREEN_WIDTH;
	        if (size != null && !"".equals(size)) {
	            // Either x or X may separate width and height. For example, "176x208" becomes
	            // "176*208", giving width 176 and height 208; "x220" gives an empty first part, so
	            // width falls back to 240 with height 220.
	            size = size.replace("x", "*").replace("X", "*");
	            String[] arr_size = size.split("\\*");
	            // split drops trailing empty strings, so "240*" yields one element, and the
	            // WapConstants defaults stay in place.
	            if (arr_size.length == 2) {
	              if (arr_size[0] == null || "".equals(arr_size[0])) {
	                arr_size[0] = "240";
	              }
	              if (arr_size[1] == null || "".equals(arr_size[1])) {
	                arr_size[1] = "320";
	              }
	              screenWidth = Float.parseFloat(arr_size[0]);
	              screenHeight = Float.parseFloat(arr_size[1]);
	              arr_size = null;
	            }
	        }
	        if (WapLog.isDebug()) {
	          WapLog.debug("Screen Size : " + screenWidth +"*" + screenHeight);
	        }
	      
	        _client.getAttributes().put("screenWidth", Float.valueOf(screenWidth));
	
	        _client.getAttributes()
	              .put("screenHeight",Float.valueOf(screenHeight));
	      
	        // The remote address always uses port 80; only the IP comes from the request.
	        _client.setRemoteAddress(new InetSocketAddress(WapUtils
	              .getIpAddr(request), 80));
      }
      
      // An appid parameter is applied on every request, not just when the ClientInfo is created,
      // and it also updates the session's cookie mark and appid.
      String appid = request.getParameter("appid");
      if (StringUtils.isNotEmpty(appid)) {
    	  _client.setAppid(appid);
          request.getSession().setAttribute("BrowserCookieMark", appid);
          request.getSession().setAttribute("appid", appid);
          
          System.out.println(">>>>>>>>>>>>>>>>>>>>APPID添加到CI中！APPID："+_client.getAppid());
      }
      
      // Username and password are overwritten only by non-empty parameters, so earlier values
      // survive requests that leave them out.
      String username = request.getParameter("username");
      if (StringUtils.isNotEmpty(username)) {
          _client.setUsername(username);
      }
      
      String password = request.getParameter("password");
      if (StringUtils.isNotEmpty(password)) {
    	  _client.setPassword(password);
      }
      
      // "nologin=true" marks a client that is not logged in as logged in, and records this in the
      // session; executeCommandNode then treats the client as authenticated.
      if (!_client.isLogin()) {
    	  //非登录操作
    	  String nologin = request.getParameter("nologin");
    	  if (StringUtils.isNotEmpty(nologin) && "true".equalsIgnoreCase(nologin)) {
    		  _client.setLogin(true);
    		  if (request.getSession() != null) {
        		  request.getSession().setAttribute("nologin", true);
        	  }
    	  }
      }
      
      return _client;
	}
    
    /**
     * 日志中隐藏密码参数的值
     * @param key
     * @param value
     * @return
     */
    private String maskForLog(String key, String value) {
        // Only the key "password", in any letter case, is masked; every other key's value is
        // returned unchanged.
        if (key != null && key.equalsIgnoreCase("password")) {
            return "******";
        }
        return value;
    }
    
    /**
     * 打印WAP日志记录
     * 
     * @param request
     */
    public void printRequestLog(HttpServletRequest request) {
        StringBuffer sb = new StringBuffer();
        Map m = request.getParameterMap();
        Iterator it = m.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry key = (Map.Entry) it.next();
            // Only the first value of each parameter is logged, with password values masked.
            sb.append(key.getKey() + "=" + maskForLog(String.valueOf(key.getKey()), ((String[]) key.getValue())[0])
                    + " |&| ");
        }
        String userAgent = request.getHeader("user-agent");
        WapLog.log("WAP Client User-Agent: " + userAgent, WapLog.LOG_INFO,
                Boolean.TRUE);
        WapLog.log("WAP Client Request: " + sb.toString(), WapLog.LOG_INFO,
                Boolean.TRUE);
    }
    
    /**
     * 处理HTTP请求中传入的所有参数缓存到DATAPACKAGE
     * 
     * @param request
     * @param dpInput
     * @param _client
     */
    public void processParameters(HttpServletRequest request,
            DataPackage dpInput, ClientInfo _client) {
        // 判断是否有文件上传
        boolean isMultipart = ServletFileUpload.isMultipartContent(request);

        // For ordinary requests, each parameter value is stored in the DataPackage as UTF-8 bytes
        // under its name, after handleCacheRandom has adjusted the name.
        if (!isMultipart) {
            @SuppressWarnings("unchecked")
            Enumeration<String> e = request.getParameterNames();
            String pName;
            String[] strArr;
            while (e.hasMoreElements()) {
                try {
                    pName = e.nextElement().toString();
                    strArr = request.getParameterValues(pName);
                    //cache=no&key=momo
                   pName= WapUtil.handleCacheRandom(pName);
                    
                    // 下面逻辑mframet参数处理super panallel 返回值
                    if (pName.startsWith("MSCTREE_")) {
                        //super panallel 选择协议的处理,pName格式：MSCTREE_nodeid，nodeid:参数节点名称
                        pName = pName.replace("MSCTREE_", "");
                        // Values are joined with ';' and split again, so a single value that holds
                        // ';' turns into several: ["a;b","c"] becomes [a, b, c] before the tree
                        // selection is resolved.
                        String pValue = StringUtils.join(strArr, ';');
                        String[] arrValue = pValue.split(";");
                        String treeValue = WapTreeUtil.processTreeSelectedValue(pName, arrValue, request);

                        DataPackage.PutContent(dpInput.getContent(), pName,
                                treeValue.getBytes("utf-8"));
                        // The tree value is stored once under the bare node name, and the generic
                        // loop below is skipped for this parameter.
                        continue;
                    } else if (pName.startsWith("MSCDATE_")) {
                        //DATE参数处理， 如果是date 控件，处理 MSCDATE_参数名
                        //如果包含_符号，取_前面的作为模式
                        pName = pName.substring(pName.indexOf("MSCDATE_")
                                + "MSCDATE_".length());
                        String mode = "date";
                        // The text after "MSCDATE_" may start with a mode and '_'. For example,
                        // "MSCDATE_datetime_start" gives mode "datetime" and name "start", while
                        // "MSCDATE_birth" keeps mode "date" and name "birth".
                        if (pName.indexOf("_") > 0) {
                            mode = pName.substring(0, pName.indexOf("_"));
                            pName =pName.substring(pName.indexOf("_") + 1);
                            if (StringUtils.isEmpty(mode)) {
                                mode = "date";
                            }
                        }
                        int i = 0;
                        for(String value:strArr){
                            value = WapDateTimeUtil.getValidateDateByCalendar(mode, value);
                            // Each normalized date overwrites its slot in the value array, so the
                            // loop below stores the converted values.
                            strArr[i] = value;
                            i++;
                        }
                    }
                    // Each value of a repeated parameter is stored by its own PutContent call
                    // under the same name.
                    for (String str : strArr) {
                        WapLog.log("HTTP key : " + pName + " value:"
                                + maskForLog(pName, str), WapLog.LOG_DEBUG, Boolean.FALSE);
                        DataPackage.PutContent(dpInput.getContent(), pName, str
                                .getBytes("utf-8"));
                    }
                } catch (IOException e1) {
                }
            }
        } else {
            // 解释HTTP中的PART
            DiskFileItemFactory factory = new DiskFileItemFactory();
            // Multipart bodies are parsed with commons-fileupload, with UTF-8 used for part
            // headers so non-ASCII field and file names decode correctly.
            ServletFileUpload upload = new ServletFileUpload(factory);
            // httpClient中传送中文乱码 修改如下：
            upload.setHeaderEncoding("UTF-8");
           
            try {
                // The temp file is named "<random int>.dpb" under installdir/tmp; the int can be
                // negative, for example "-12345.dpb".
                SecureRandom secrandom = SecureRandom.getInstance("SHA1PRNG");
                int randomInt = secrandom.nextInt();
                String fosFileName = ServerConfig.installdir+ File.separatorChar + "tmp" + File.separatorChar+ randomInt + ".dpb";
                // Store type 1 and the position tell readers of the DataPackage that values live
                // in this file; the content map holds only "offset:length" references.
                dpInput.setStorePositon(fosFileName);
                dpInput.setStoreType(1);
                File fosFile = new File(fosFileName);
               
                // Opened in append mode, so offsets count from wherever this stream starts
                // writing.
                FileOutputStream fos = new FileOutputStream(fosFile, true);
               
                // offsize is the running count of bytes written to the file, which is the offset
                // where the next value begins.
                int offsize = 0;
                List<FileItem> items;
                try {
                    items = upload.parseRequest(request);
                    for (FileItem f : items) {
                        if (f.isFormField()) {
                            String pName = f.getFieldName();
                            pName= WapUtil.handleCacheRandom(pName);
                            String value = f.getString("UTF-8");
                            if (pName.startsWith("MSCDATE_")) {
                                pName = pName.substring(pName
                                        .indexOf("MSCDATE_")
                                        + "MSCDATE_".length());
                                String mode = "date";
                                if (pName.indexOf("_") > 0) {
                                    mode = pName.substring(0, pName.indexOf("_"));
                                    pName = pName.substring(pName.indexOf("_") + 1);
                                    if (StringUtils.isEmpty(mode)) {
                                        mode = "date";
                                    }
                                }
                                value = WapDateTimeUtil.getValidateDateByCalendar(mode, value);
                            }
                            WapLog.debug("HTTP key : " + pName+ " value:" + maskForLog(pName, value));
                            byte[] valueBytes = value.getBytes("utf-8");
                            // A form field is stored as "offset:byteLength". For example, the
                            // first field "abc" is recorded as "0:3", and offsize becomes 3.
                            DataPackage.PutContent(dpInput.getContent(), pName,(offsize + ":" + valueBytes.length));
                            offsize = offsize + valueBytes.length;
                            fos.write(valueBytes);
                        } else {
                            String pName = f.getFieldName();
                            pName= WapUtil.handleCacheRandom(pName);
                            WapLog.debug("HTTP uploadfile key: " + pName+ " filename: " + f.getName() + " filesize: "+ f.getSize());
                            //pName,name,filesize
                            //pName:name,filesize
                           //每个文件的内容是数据包中的如下内容
                            // (2BYTE)文件名长度
                            // (文件名长度)文件名
                            // (2byte)保留字段不写
                            // (4byte)文件长度
                            // (文件长度)文件内容
                            
                            int pelength =(int) (8+(f.getName().getBytes("utf-8").length)+f.getSize());
                            
                            // Each file record is 2 bytes of name length, the name, 2 reserved
                            // bytes, 4 bytes of content length, then the content, so its size is 8
                            // + name bytes + file size. For example, "a.jpg" with 100 bytes of
                            // content gives 113.
                            List<Object> list = (List<Object>) dpInput.getContent().get(pName);
                            
                            // If the name already holds an "offset:length" string from a form
                            // field, the FileEntity keeps that offset and adds the record size.
                            // For example, "0:3" plus 113 becomes "0:116".
                            if (list != null && list.get(0) instanceof String) {
                                String fieldNameContent = (String) list.get(0);
                                int offset = Integer.parseInt(fieldNameContent.substring(0, fieldNameContent.indexOf(":")));
                                int length = Integer.parseInt(fieldNameContent.substring(fieldNameContent.indexOf(":") + 1));
                                FileEntity fe = new FileEntity();
                                fe.setValue(offset + ":"+ (length + pelength));
                                DataPackage.PutContent(dpInput.getContent(), pName, fe);
                            } else {
                                FileEntity fe = new FileEntity();
                                fe.setValue(offsize + ":" + pelength);
                                DataPackage.PutContent(dpInput.getContent(), pName, fe);
                            }
                            // Advanced by the full record size, matching the bytes written by the
                            // five writes below.
                            offsize += pelength;
                            //计算文件名长度
                            
                            int filenamelength=(f.getName().getBytes("utf-8").length);
                            //写入文件名长度
                            fos.write(TypeConvert.int2byte2(filenamelength));
                           //写入文件名
                            fos.write(f.getName().getBytes("utf-8"));
                              //写入保留字段
                            fos.write(new byte[2]);
                            // The file size is cast to int both here and in the record size above.
                            int filelength=(int)f.getSize();
                            //写入文件长度
                            fos.write(TypeConvert.int2byte(filelength));
                            //写入文件内容
                            fos.write(f.get());
                        }
                    }
                      // append query param
                    queryString: {
                        // Query-string parameters of a multipart request are appended after the
                        // form parts, continuing from the current offsize.
                        String queryParams = request.getQueryString();
                        if (queryParams != null) {
                            processParametersForDisk(queryParams, dpInput, offsize, fos);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    WapLog.warn("", e);
                } catch (IOException e) {
                    WapLog.warn("", e);
                } catch (FileUploadException e) {
                    WapLog.warn("", e);
                }
                // The stream is flushed and closed after the parse errors have been caught and
                // logged above.
                fos.flush();
                fos.close();
            } catch (NoSuchAlgorithmException e) {
            } catch (FileNotFoundException e) {
                WapLog.error(WapError.wap_Interface_error, e);
            } catch (IOException e) {
                WapLog.error(WapError.wap_Interface_error, e);
            } 
        }
    }
    
    /**
     * 从PARAMETER中解析
     * 
     * @param parameters
     * @param dpInput
     */
    public void processParameters(String parameters, DataPackage dpInput) {
        // Parameters without '=' are skipped; each is split at the first '=' and is not
        // URL-decoded. For example, "a=1&b&c=x=y" gives a="1" and c="x=y".
        String[] arrParams = parameters.split("&");
        for (String param : arrParams) {
            if (param.indexOf("=") != -1) {
                String key = param.substring(0, param.indexOf("="));
                String value = param.substring(param.indexOf("=") + 1);
                WapLog.log("HTTP key : " + key + " value:" + maskForLog(key, value),
                        WapLog.LOG_DEBUG, Boolean.FALSE);
                try {
                    DataPackage.PutContent(dpInput.getContent(), key, value
                            .getBytes("utf-8"));
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 从PARAMETER中解析
     * 
     * @param parameters
     * @param dpInput
     */
    public void processParametersForDisk(String parameters,DataPackage dpInput,int offsize,FileOutputStream fos) {
        // Same splitting as processParameters, but each value is written to the temp file and
        // recorded as "offset:length".
        String[] arrParams = parameters.split("&");
        for (String param : arrParams) {
            if (param.indexOf("=") != -1) {
                String key = param.substring(0, param.indexOf("="));
                String value = param.substring(param.indexOf("=") + 1);
                WapLog.log("HTTP key : " + key + " value:" + maskForLog(key, value),
                        WapLog.LOG_DEBUG, Boolean.FALSE);
                // The length is the value's char count. For example, with offsize 10, "k=ab" is
                // recorded as "10:2". The updated offsize stays local, so the caller's counter
                // does not change.
                DataPackage.PutContent(dpInput.getContent(), key, offsize + ":"+ value.length());
                offsize += value.length();
                try {
                    fos.write(value.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 执行命令节点
     * @param request
     * @param response
     * @param dpInput
     * @param _client
     */
    public void executeCommandNode(HttpServletRequest request,HttpServletResponse response,DataPackage dpInput,ClientInfo _client) {
		// The command code decides the rest of the flow: empty means an illegal request, USR means
		// login, and anything else requires an authenticated client.
		String _msc_cmd_ = dpInput.getContentString("_MSC_CMD_");

		HttpSession session = request.getSession();
		
		/*
		 * 建立一个HTTP NetworkHandle，用于Output等相关消息接受处理
		 */
		WapHttpNetworkHandle wapHttpNetworkHandle = new WapHttpNetworkHandle();
		
		//如果HTTP中含有appid时替换session的appid APPID可以由request来
		String appid = null;
		// An appid in the request overrides the session's; otherwise the session appid fills in a
		// ClientInfo that has none.
		appid = request.getParameter("appid");
		if (StringUtils.isNotEmpty(appid)) {
		    System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>request中也存在APPID，那就覆盖掉session里的了，APPID："+appid);
			_client.setAppid(appid);
			session.setAttribute("appid", appid);
		}else if (session != null) {
			appid = (String)session.getAttribute("appid");
			if (StringUtils.isNotEmpty(appid)
					&& StringUtils.isEmpty(_client.getAppid())) {
			    System.out.println(">>>>>>>>>>>>>>>>>>>>executeCommandNode--Session中的APPID要放到CI里了，APPID："+appid);
				_client.setAppid(appid);
			}
		}
		
		// Without any appid no command can run, so the user is sent back to the application index
		// page.
		if (StringUtils.isEmpty(appid)) {
			WapLog.debug("需要回到应用界面,因为缺少APPID!");
			WapObject obj = new WapObject();
			obj.putVersion(WapUtil.getWapVersion(request, session));
			Document docReturn = null;
			docReturn = WapUtil.goIndex(request, session,null);
			if (docReturn != null) {
				obj.putWapContent(docReturn);
				OutUtil.outWap(obj, request, response,session);
			}
			return;
		}
		
		boolean userAuthed = Boolean.FALSE;
		
		if (_client.isLogin()) {
			userAuthed = Boolean.TRUE;
		}
		
		if (userAuthed && StringUtils.isNotEmpty(request.getParameter("nologin")) 
				&& "true".equalsIgnoreCase(request.getParameter("nologin"))) {
			//自定义属性，用于后续操作处理使用
			session.setAttribute("clientInfo", _client);
		}
		
		// Commands other than USR need a logged-in client; anonymous clients are sent to the login
		// page with empty credentials.
		if (StringUtils.isNotEmpty(_msc_cmd_) && !_msc_cmd_.equals("USR") && !userAuthed) {
			WapLog.debug("需要重新登录!");
			WapObject obj = new WapObject();
			obj.putVersion(WapUtil.getWapVersion(request, session));
			Document docReturn = null;
			docReturn = WapUtil.goLogin(request, session,null,
					"", "");
			if (docReturn != null) {
				obj.putWapContent(docReturn);
				OutUtil.outWap(obj, request, response,session);
			}
			return;
		}

		// A request with no command gets an illegal-request reply through the network handle,
		// marked unsuccessful.
		if (StringUtils.isEmpty(_msc_cmd_)) {
			SocketChannelSession cindySession = new SocketChannelSession();
			cindySession.setAttribute("clientInfo", _client);
			cindySession.setAttribute("httpResponse", response);
			sendMessage(wapHttpNetworkHandle, dpInput, _client, cindySession, WapError.wap_Request_Illegal,false);
			return;
		} else if (_msc_cmd_.equals("USR")) {
			if (_client == null) {
				_client = new ClientInfo();
			}
			session.setAttribute("clientInfo", _client);
			// USR is command type 2 and QRY is type 3; ALT and any other code leave the
			// DataPackage's command type unchanged.
			dpInput.setCommandType(2);
		}else if (_msc_cmd_.equals("QRY")) {
			dpInput.setCommandType(3);
		} else if (_msc_cmd_.equals("ALT")) {

		}
		// The socket session carries the ClientInfo, response and request, so the network handle
		// can write the command's output to this HTTP response.
		SocketChannelSession cindySession = new SocketChannelSession();
		cindySession.setAttribute("clientInfo", _client);
		
		try {
			cindySession.setAttribute("httpResponse",response);
      		cindySession.setAttribute("httpRequest",request);
			MscCommandNode mscCommandNode = new MscCommandNode(dpInput,wapHttpNetworkHandle, cindySession);
			mscCommandNode.execute();
		} catch (Throwable ex) {
			WapLog.error(WapError.wap_DataError, ex);
			sendMessage(wapHttpNetworkHandle, dpInput, _client, cindySession, ex.getMessage());
		}
		// The ClientInfo is stored again so changes made during the command, such as login state,
		// persist in the session.
		session.setAttribute("clientInfo", _client);
	}
    
    /**
     * 向客户端发送信息接口，自定义返回参数 默认true
     * @param handle
     * @param dpInput
     * @param _client
     * @param cindySession
     * @param errorMsg  next_action默认为""
     */
	public void sendMessage(INetworkHandle handle,DataPackage dpInput,ClientInfo _client,SocketChannelSession cindySession,String errorMsg) {
		// Defaults to a successful, shown message with no next action.
		sendMessage(handle,dpInput,_client,cindySession,errorMsg,true);
	}
   
    /**
     * 向客户端发送信息接口,自定义返回参数,默认true
     * @param handle
     * @param dpInput
     * @param _client
     * @param cindySession
     * @param errorMsg  next_action默认为""
     */
    public void sendMessage(INetworkHandle handle,DataPackage dpInput,ClientInfo _client,SocketChannelSession cindySession,String errorMsg,boolean isActionSucess) {
        // Defaults isShow to true.
        sendMessage(handle,dpInput,_client,cindySession,errorMsg,isActionSucess,true);
    }

    /**
     * 向客户端发送信息接口,自定义返回参数,next_action默认为""
     * @param handle
     * @param dpInput
     * @param _client
     * @param cindySession
     * @param errorMsg
     */
    public void sendMessage(INetworkHandle handle,DataPackage dpInput,ClientInfo _client,SocketChannelSession cindySession,String errorMsg,boolean isActionSucess,boolean isShow) {
    	// Defaults the next action to the empty string.
    	sendMessage(handle,dpInput,_client,cindySession,errorMsg,isActionSucess,isShow,"");
    }

    /**
     * 向客户端发送信息接口,自定义返回参数
     * @param handle
     * @param dpInput
     * @param _client
     * @param cindySession
     * @param errorMsg
     * @param isActionSucess
     * @param nextaction
     */
    public void sendMessage(INetworkHandle handle,DataPackage dpInput,ClientInfo _client,SocketChannelSession cindySession,String errorMsg,boolean isActionSucess,boolean isShow,String nextaction) {
        // Builds an MSC3 server message and sends it with the input's transaction id and command
        // type, so the reply matches the request it answers.
        MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg("MSC3");
        returnMsg.set_isactionsucces(isActionSucess);
        returnMsg.set_next_action(nextaction);
        returnMsg.set_show_msg(isShow);
        returnMsg.set_msg(errorMsg);
        DataPackageOut dpo = new DataPackageOut(returnMsg, dpInput.getTrId(),_client);
        dpo.setCommandType(dpInput.getCommandType());
        handle.SocketSend(cindySession, dpo);
    }

    /**
     * 应用程序栏目级查询
     * @param ci
     * @param request
     * @param response
     * @return
     */
    public Document index(ClientInfo ci,HttpServletRequest request,HttpServletResponse response,Document docReturn) {
         HttpSession session = request.getSession();
        
        String appid = "";
        
        if (session != null) {
            // A session appid is copied into the ClientInfo only when the ClientInfo has none.
            appid = (String)session.getAttribute("appid");
            if (StringUtils.isNotEmpty(appid)
                    && StringUtils.isEmpty(ci.getAppid())) {
                System.out.print(">>>>>>>>>>>>>>>>>>>>>>>>>>>Session中的APPID要放到CI里了，APPID："+appid);
                ci.setAppid(appid);
            }
       }
      
       // When the session has an appid, the ClientInfo's appid is used from here on, even if the
       // two differ.
       if (StringUtils.isNotEmpty(appid)) {
             appid = ci.getAppid();
        }
        String logout = WapUtil.getRequestParameter(request, "logout");
        // On logout the saved WAP cookie, if any, is rewritten with the "systemLogout" marker, and
        // the cached browser cookie is dropped from the ClientInfo.
        if ("true".equalsIgnoreCase(logout)) {
	            Cookie cookie=WapUtil.isSaveWapCookie(request);
	            if (cookie!= null) {
	                cookie = WapUtil.isChangeWapCookie(request, appid, "systemLogout");
	                if (cookie != null) {
	                    WapUtil.saveWapCookie(response, cookie);
	                }
	            }
	            ci.getAttributes().remove("BrowserCookie");
	            session.setAttribute("clientInfo", ci);
        }
       
        
        docReturn = WapUtil.goIndex(request,session,docReturn);
        session = null;
        return docReturn;
    }
   
    /**
     * 读取XML
     * @param ci
     * @param request
     * @param response
     * @return
     */
    public Document getXml(ClientInfo ci,HttpServletRequest request,HttpServletResponse response,Document docReturn) {
        HttpSession session = request.getSession();
        String appid = (String)session.getAttribute("appid");
       
        String xml = WapUtil.getRequestParameter(request, "xml");
        if (StringUtils.isNotEmpty(xml)) {
            // A case-insensitive "res:" prefix selects a system XML resource. For example,
            // "RES:menu.xml" looks up "menu.xml" through getSystemXml.
            if (xml.toLowerCase().startsWith("res:")) {
                xml = xml.substring("res:".length());
               
                docReturn =WapUtil.getSystemXml(appid, xml, docReturn);
            }else {
                docReturn=WapUtil.getXml(xml, appid,docReturn);
            }
        }
        session = null;
        // A missing xml parameter or a failed load both produce the WAP_GETXML_ERROR page.
        if (docReturn == null) {
        	return WapObject.getErrorDocument(WapError.WAP_GETXML_ERROR,docReturn);
        }
        return docReturn;
    }
    
    /**
     * 读取图片
     * @param request
     * @param response
     */
    public void getImg(HttpServletRequest request,HttpServletResponse response) {
        HttpSession session = request.getSession();
        
        ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
        // The appid is taken from the request parameter first, then the session, then the
        // session's ClientInfo.
        String appid = WapUtil.getRequestParameter(request, "appid");
        if (StringUtils.isEmpty(appid)) {
        	appid = (String)session.getAttribute("appid");
        }
        if (StringUtils.isEmpty(appid)) {
            appid = ci.getAppid();
        }
        String img = WapUtil.getRequestParameter(request, "img");
        File fileImg = null;
        if (StringUtils.isNotEmpty(img)) {
            // "res:" selects a shared resource file; otherwise the image is looked up among the
            // app's images.
            if (img.toLowerCase().startsWith("res:")) {
                img = img.substring("res:".length());
                fileImg = WapUtil.getRes(appid, img);
            }else {
                fileImg= WapUtil.getImg(appid, img);
            }
        }
        // Only an existing file is streamed; otherwise the response gets no body.
        if (fileImg != null && fileImg.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(fileImg);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
       
            fileImg = null;
            // The content type comes from the image name with any "res:" prefix already removed.
            outputStream(fis, response,getContentTypeByFileName(img));
        }
    }
    
    
    
    
    /**
     * 读取CSS
     * @param request
     * @param response
     */
    public void getCss(HttpServletRequest request,HttpServletResponse response) {
        HttpSession session = request.getSession();
        
        String appid = (String)session.getAttribute("appid");
        String css = WapUtil.getRequestParameter(request, "skin");
        
        // The skin file is resolved with the session appid only.
        File fileCss = WapUtil.getCss(appid, css);
        
        FileInputStream fis = null;
        try {
            // If the file cannot be opened, fis stays null and outputStream sets only the headers.
            fis = new FileInputStream(fileCss);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
       
        fileCss = null;
        outputStream(fis, response,"text/css");
    }
    
    
    /**
     * 文件写入response
     * @param is
     * @param response
     * @param contentType
     */
    private void outputStream(InputStream is,HttpServletResponse response,String contentType) {
        // Headers are set before any bytes are written, so they apply even when the stream is
        // null.
        response.setCharacterEncoding("utf-8");
        response.setContentType(contentType);
        if (is != null) {
            try {
               byte[] bytes = new byte[1024];
               int len = -1;
               // Copies in 1024-byte chunks until read returns -1 at end of stream.
               while ((len = is.read(bytes))> -1) {
                   response.getOutputStream().write(bytes,0,len);
               }
               is.close();
               is = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 根据文件名后缀返回ContentType,默认返回"application/octet-stream;charset=utf-8"
     * @param fileName
     * @return
     */
    private String getContentTypeByFileName(String fileName){
        // Matching is case-insensitive on the name's ending, without a dot. For example,
        // "LOGO.PNG" gives image/png, and any unlisted suffix falls back to octet-stream.
        if(fileName.toLowerCase().endsWith("jpg")){
            return "image/jpeg";
        }else if(fileName.toLowerCase().endsWith("gif")){
            return "image/gif";
        }else if(fileName.toLowerCase().endsWith("png")){
            return "image/png";
        }else if(fileName.toLowerCase().endsWith("bmp")){
            return "image/bmp;charset=utf-8";
        }else{
            return "application/octet-stream;charset=utf-8";
        }
    }
    /**
     * 登陆窗口
     * @param ci
     * @param request
     * @param response
     * @return
     */
    public Document goLogin(ClientInfo ci,HttpServletRequest request, HttpServletResponse response,Document docReturn) {
         HttpSession session = request.getSession();
        
        // Shows the login page with empty username and password fields.
        docReturn = WapUtil.goLogin(request,session,docReturn,"","");
        session = null;
        return docReturn;
    }
   
    /**
     * 默认首页
     * @param ci
     * @param request
     * @param response
     * @return
     */
    public  Document goHome(ClientInfo ci,HttpServletRequest request, HttpServletResponse response,Document docReturn) {
         HttpSession session = request.getSession();
        
        // Builds the application's home page from the current session state.
        docReturn = WapUtil.goHome(request,session,docReturn);
        session = null;
        return docReturn;
    }
    
    /**
     * 执行脚本action:script@wap
     * @param ci
     * @param request
     * @param response
     * @return
     */
    public  Document executeScript(ClientInfo ci,HttpServletRequest request, HttpServletResponse response,Document docReturn) {
         HttpSession session = request.getSession();
        
        // The script step works on the request, response and session, and returns the page to
        // render.
        docReturn = WapScriptUtil.executeScript(request,response,session,docReturn);
        session = null;
        return docReturn;
    }
    
    /**
     * 预览当前的图片action:viewimage@wap
     * @param ci
     * @param request
     * @param response
     * @return
     */
    public  Document viewImage(ClientInfo ci,HttpServletRequest request, HttpServletResponse response,Document docReturn) {
         HttpSession session = request.getSession();
        // The image-view Document kept in the session is the starting page that viewImage updates.
        docReturn = (Document) session.getAttribute("imageView");
        docReturn = WapImageViewUtil.viewImage(request,response,session,docReturn);
        session = null;
        return docReturn;
    }
    
    /**
     * 改变2版,3版的访问
     * @param ci
     * @param request
     * @param response
     * @return
     */
    public  Document changeWapVersion(ClientInfo ci,HttpServletRequest request, HttpServletResponse response,Document docReturn) {
         HttpSession session = request.getSession();
        
        // The version switch is applied through the session, and the resulting page is returned.
        docReturn = WapUtil.changeWapVersion(request,session,docReturn);
        session = null;
        return docReturn;
    }
    
    
    
    
}
