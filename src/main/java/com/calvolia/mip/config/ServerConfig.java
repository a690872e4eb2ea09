/*
 * Holds process-wide server settings in static fields that the rest of the program reads directly.
 * Constructing an instance stores three services and runs serverInit. serverInit overlays
 * baseconfig.properties on the defaults, then loads the database record, derives directories,
 * parses the XML-stored socket, data-push and MMS settings with XStream, and initialises
 * DpsConfig. It then caches per-branch enterprise configs and reads the release version and user
 * count. Each construction rewrites the statics, so the last instance wins. startServer and
 * endServer drive the static DServer and record the outcome in hasServer.
 */
package com.calvolia.mip.config;

import com.cmcc.mm7.vasp.conf.MM7Config;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.framework.util.SystemUtils;
import com.calvolia.mip.config.wireless.ISMSBaseConfig;
import com.calvolia.mip.config.wireless.MMSConfig;
import com.calvolia.mip.dataaccess.vo.MipConfig;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.plugin.web.IMailSend;
import com.calvolia.mip.protocol.dps.config.DpsConfig;
import com.calvolia.mip.service.SynSystemInterface;
import com.calvolia.mip.service.impl.MipConfigServiceImpl;
import com.calvolia.mip.service.impl.MipEnterpriseConfigServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.push.ServerPush;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.BeanFactory;

/**
 * 系统主配置
 * 
 */
public class ServerConfig
{
    /**
     * Stays 0 until startServer runs; it then becomes 1 if a DServer was set and started, or 2 if
     * server was null.
     */
    public static int hasServer = 0;

    public static String SIGN_FOLDER = "dc";
    public static String SIGN_REQ_FILE = "certreq";
    public static String SIGN_RSP_FILE = "certrsp";

    public static final String MDP_SIGN_REQUEST_FILE = "mdp.csr";
    public static final String MDP_SIGN_RESPONSE_FILE = "mdp.rsp";
    protected MipConfigServiceImpl mipConfigServiceImpl;
    protected MipEnterpriseConfigServiceImpl mipEnterpriseConfigServiceImpl;
    protected MipSysuserServiceImpl mipSysuserServiceImpl;
    public static HashMap<String,String> loginmap = new HashMap<String,String>();
    public static BeanFactory beanFacotry;
    
    public static String CLIENTPERMISSION = "";
    
    public static long USER_PERMIT_COUNT = 0;
    
    public static SynSystemInterface synSystemInterface;
    
    public static boolean hasMdp = false;
    
    public static boolean hasMdpPlugin = false;

    public static boolean hasEmaPlugin = false;

    public static boolean hasMinioaPlugin = false;
    
    public static boolean hasMobileDiskPlugin = false;
    
    public static boolean hasTcCorePlugin = false;
    //是否有邮件插件
    public static boolean hasMailPlugin = false;
    
    public static boolean hasPermission = false;
    //服务器端调用到Client端
    public static ServerPush serverPush = null;
    
    public static IMailSend mailsend = null;
	//mysql的root密码
    public static String MYSQLPWD = "";
	
	//Mark for EMA Server Mode
	public static final String SERVER_MODE_V1 = "v1";
    public static final String SERVER_MODE_V2 = "v2";
    
    /**
     * Starts as v2; serverInit switches it to v1 only when the mode property equals v1 ignoring
     * case, and never switches it back.
     */
    public static String serverMode = SERVER_MODE_V2;

    /**
     * EMA服务器ID
     */
    public static String SERVER_ID;
    /**
     * EMA服务器ip地址
     */
    public static String SERVER_IP="";
    
    
    public static final String TRUE_PUSHEMAL_SEVERRETURN = "+OK";
    public static final String FALSE_PUSHEMAIL_SEVERRETURN = "-ERR";
    public static final String FALSE_MSC_SEVERRETURN = "ERR";
    
    /**
     * The services are stored before serverInit because it uses all three; a failure there, such
     * as bad socket XML, propagates out of the constructor.
     */
    public ServerConfig(MipConfigServiceImpl mipConfigServiceImpl, MipEnterpriseConfigServiceImpl mipEnterpriseConfigServiceImpl, MipSysuserServiceImpl mipSysuserServiceImpl)
    {
        this.mipConfigServiceImpl = mipConfigServiceImpl;
        this.mipEnterpriseConfigServiceImpl = mipEnterpriseConfigServiceImpl;
        this.mipSysuserServiceImpl = mipSysuserServiceImpl;
        serverInit();
    }

    public static String ALL_PAGE_TITLE = MipUi.get("miplib_ServerConfig_1");// 软件名称
    public static String TECHNICAL_SUPPORT = MipUi.get("miplib_ServerConfig_2");// 技术支持
    public static String SYSTEM_NAME = "EMA";
    
    public static boolean EnableMutiEnterprise = false;
    
    public static boolean EnableCreateUser = true;
    
    public static boolean UseTruename = false;
    
    public static String installdir = "";//部署主目录
    
    public static String serverip = "";//服务器IP
    
    public static String serverport = "80";//服务器Port
    
    public static String WWWROOT = "";//http服务访问路径前缀
    
    public static String uploadfiledir = "";//文件上传的地址
    
    public static AdminMailconfig adminMailconfig = null;
    
    public static String ServerIDVersion = "MKEY 3G.CONFIG.1.0.3_BUILD_01_090911";
    
    public static String PARTNERID = "";
    
    public static long UserCount = 0;
    
    public static DServer server = null;
    
    /**
     * Maps branch id to enterprise config; serverInit replaces it with a fresh map each time,
     * which stays empty if the DAO query fails.
     */
    public static ConcurrentHashMap<String,MipEnterpriseConfig> MipEnterpriseConfigHashMap;

	/**
	 * 类初始化标记。
	 */
    public static final ArrayList<String> initClass = new ArrayList<String>();
    //单用户登录
	public static HashMap<String, ClientInfo> cacheUserCI = new HashMap<String, ClientInfo>();
    /**
     * EMA基础分类对象
     */
    public static final ArrayList<MipCategory> MipBaseCategoryList = new ArrayList<MipCategory>();

    /**
     * 插件对象，动态加入
     */
    public static final ArrayList<MipCategory> MipPluginCategoryList = new ArrayList<MipCategory>();

    /**
     * 插件角色对象, 动态加入
     */
    public static final ArrayList<MipCategory> MipPlugiRoleCategoryList = new ArrayList<MipCategory>();

    /**
     * 所有APS配置，动态加入
     */
    public static final Map<String, MipCategory> MipPlugiApsConfigMap = new HashMap<String, MipCategory>();

    /**
     * 插件VO对象, 动态加入
     */
    public static final ArrayList<Class> MipPluginVoList = new ArrayList<Class>();

    /**
     * 所有插件Servlet路径，动态加入
     */
    public static final ArrayList<String> MipPluginServletMapping = new ArrayList<String>();
    
    /**	
     * Socket命令解析
     */
    public static final HashMap<String,Class<CommandNode>> MipPluginSocketDispatch = new HashMap<String,Class<CommandNode>>();
    
    /**
     * Socket配置文件(服务端)
     */
    public static SocketConfig socketConfig;
    
    /**
     * DataPush配置文件
     */
    public static DpConfig dpConfig;
    
    /**
     * SMS配置文件
     */
    public static ISMSBaseConfig smsConfig;
    
    /**
     * MMS配置文件
     */
    public static MMSConfig mmsConfig;
    
    /**
     * MM7配置文件
     **/
    public static MM7Config mm7Config;
    
    /**
     * 根据Id获取插件
     */
    public static MipCategory getPluginById(String pluginid)
    {
        // Scans the plugin list in order and returns the first category whose id equals pluginid,
        // or null if none does; each registered category needs a non-null id for the equals call.
        List<MipCategory> list = MipPluginCategoryList;
        for (int i = 0; i < list.size(); i++)
        {
            MipCategory cat = list.get(i);
            if (cat.getId().equals(pluginid))
                return cat;
        }
        return null;
    }

    
    public void serverInit()
    {
        Properties props = new Properties();
        InputStream in = null;
        // Any failure while loading baseconfig.properties, including a missing resource, is
        // swallowed and the compiled-in defaults stay.
        try
        {
            in = new BufferedInputStream(Constants.class.getClassLoader().getResourceAsStream("baseconfig.properties"));
            props.load(in);
            try
            {
                // Properties.load reads bytes as ISO-8859-1, so re-encoding with that charset and
                // decoding as UTF-8 recovers text the file holds in UTF-8; a missing key keeps the
                // MipUi default.
                String p = props.getProperty("ALL_PAGE_TITLE");
                if (p != null)
                    ALL_PAGE_TITLE = new String(p.getBytes("iso-8859-1"), "utf-8");
                p = props.getProperty("TECHNICAL_SUPPORT");
                if (p != null)
                    TECHNICAL_SUPPORT = new String(p.getBytes("iso-8859-1"), "utf-8");
                p = props.getProperty("SYSTEM_NAME");
                if (p != null)
                    SYSTEM_NAME = new String(p.getBytes("iso-8859-1"), "utf-8");

                // Unlike the title keys, an empty serverport value is ignored, so the port stays
                // 80.
                p = props.getProperty("serverport");
                if (!StringUtils.isEmpty(p))
                    serverport = p;
                String mode = props.getProperty("mode");
                if(StringUtils.isNotEmpty(mode) && mode.equalsIgnoreCase(SERVER_MODE_V1))
                    serverMode = SERVER_MODE_V1;
                // id and ip are taken only when non-blank, so SERVER_ID stays null and SERVER_IP
                // stays empty otherwise.
                if(StringUtils.isNotBlank(props.getProperty("id")))
                  SERVER_ID = props.getProperty("id");
                if(StringUtils.isNotBlank(props.getProperty("ip")))
                    SERVER_IP = props.getProperty("ip");
            }
            catch (UnsupportedEncodingException e)
            {
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            // Closing is quiet; a close error does not affect the values already read.
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
            }
        }
        
    	// Database settings are read after the properties file; config is used without a null
    	// check, so getInstance must return a record.
    	MipConfig config = mipConfigServiceImpl.getInstance();
    	EnableMutiEnterprise = config.isEnablemultienterprise();
    	EnableCreateUser = config.isEnablecreateuser();
    	PARTNERID = config.getPartnerid();
    	UseTruename = config.isUsetruename();
    	serverip = config.getServerip();
    	installdir = config.getInstalldir();;
    	// On Windows an empty value becomes "d:/opt/mkey/", and a path without a drive gets "d:"
    	// before its first slash, e.g. "/opt/mkey/" gives "d:/opt/mkey/".
    	if(SystemUtils.isWindowsSystem())
    	{
    		if(StringUtils.isEmpty(installdir))
    			installdir = "d:/opt/mkey/";
    		else if(installdir.indexOf(":")<0)
    			installdir = "d:" + installdir.substring(installdir.indexOf("/"));
    	}
    	// The separators are appended even when installdir already ends with one, e.g.
    	// "/opt/mkey/" gives "/opt/mkey//uploadfile/".
    	uploadfiledir = installdir+File.separatorChar+"uploadfile"+File.separatorChar;
    	
    	//create the tmp directory for downloading
    	File tdir = new File(installdir+File.separatorChar+"tmp"+File.separatorChar);
    	// mkdirs also creates any missing parents of the tmp directory.
    	if(!tdir.exists())
    		tdir.mkdirs();
    	
    	XStream xstream = new XStream(new DomDriver());
        // The aliases from these classes' annotations must be registered before fromXML, so that
        // root elements such as socket map to their classes.
        Annotations.configureAliases(xstream, new Class[] { SocketConfig.class, DpConfig.class, AdminMailconfig.class });

        // Socket XML is parsed unconditionally and a parse error escapes serverInit, while the
        // data-push XML is parsed only when present.
        socketConfig = (SocketConfig) xstream.fromXML(config.getSocketconfig());
        if(config.getDpconfig() != null)
        	dpConfig = (DpConfig)xstream.fromXML(config.getDpconfig());
        
        if(!StringUtils.isEmpty(config.getMmsConfig())){
        	try{
        		mmsConfig = (MMSConfig)xstream.fromXML(config.getMmsConfig());
        	}catch(RuntimeException ex){
        		config.setMmsConfig("");
        		try {
        			mipConfigServiceImpl.updateMipConfig(config);
        		} catch (DaoException e) {
        			e.printStackTrace();
        		}
        	}
        	
        	// Copies the MMS credentials, URL, timeout and resend count into an MM7Config; the
        	// MMSC IP list is reset so it holds only the one configured address.
        	if(mmsConfig != null){
        		mm7Config = new MM7Config();
        		mm7Config.setUserName(mmsConfig.getUsername());
        		mm7Config.setPassword(mmsConfig.getPassword());
        		mm7Config.setMMSCURL(mmsConfig.getMmscUrl());
        		mm7Config.setMMSCIP(new ArrayList<String>());
        		mm7Config.addMMSCIP(mmsConfig.getMmscIp());
        		mm7Config.setTimeOut(mmsConfig.getTimeout());
        		mm7Config.setReSendCount(mmsConfig.getReSendCount());
        	}
        }
        
        // Runs after installdir has its Windows adjustment and serverMode is settled, passing true
        // only in v1 mode.
        DpsConfig.init(installdir,serverMode.equals(SERVER_MODE_V1));

    	MipEnterpriseConfigHashMap = new ConcurrentHashMap<String, MipEnterpriseConfig>();
    	
    	try
		{
			List<MipEnterpriseConfig> list = mipEnterpriseConfigServiceImpl.findAllMipEnterpriseConfigList();
			if(list != null && list.size() > 0)
			{
				for(int i = 0; i < list.size(); i++)
				{
					MipEnterpriseConfig meconfig = list.get(i);
					// If two records share a branch id, the later one in the list wins.
					MipEnterpriseConfigHashMap.put(meconfig.getBranchid(), meconfig);
				}
			}
		}
		catch (DaoException e)
		{
		}
    	props = new Properties();
        in = null;
    	// The version from release.properties replaces ServerIDVersion only when non-blank; an I/O
    	// failure keeps the built-in value.
    	try
    	{
	    	InputStream is = MipMainSocketServerLoader.class.getClassLoader().getResourceAsStream("release.properties");
			in = new BufferedInputStream(is);
	    	props.load(in);
	    	in.close();
	    	String emaversion = props.getProperty("version");
	    	if(StringUtils.isNotBlank(emaversion))
	    		ServerIDVersion = emaversion;
    	}
    	catch (FileNotFoundException e)
        {
    	}
        catch (IOException e)
        {
        }
    	
    	UserCount = mipSysuserServiceImpl.getUserPart();
    	StringUtils.isNullEmpty(new String[] { installdir, ServerIDVersion, PARTNERID, DhServerNameUtils.isMKEY ? "mkey":"ema", DhServerNameUtils.isCloud ? "true":"false" });
    }
    
    /**
     * start the server
     */
    public static void startServer(){
        // Without a server the call only records 2 in hasServer.
        if(server!=null){
            server.startServer();
            hasServer = 1;
        }else{
            hasServer = 2;
        }
    }
    
    /**
     * end the server
     */
    public static void endServer(){
        // Does nothing when no server has been set.
        if(server!=null){
            server.endServer();
        }
    }
}
