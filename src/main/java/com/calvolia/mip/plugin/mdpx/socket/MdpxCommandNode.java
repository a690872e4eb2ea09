/*
 * Handles one MDP socket command for a connected client and sends the reply back over the same
 * session. execute reads the ClientInfo stored on the session, chooses the MDP configuration
 * folder, takes the part of the action before "@" as a method name and dispatches to a handler.
 * The handlers cover remote page transfer (BsTransfer), single sign-on, cached paging, FTP
 * listing, download and upload, reflective Java extensions, per-user extension accounts rendered
 * through XSLT, and page snapshots. The remote paths build a request package (BeforeBsTransfer),
 * fetch through BsSpider, copy cookies, credentials and HttpState back into the ClientInfo
 * attribute map so the next command in the session reuses them, then turn the resulting MSC
 * document into a form, binary or file reply. The fields ci, dpo, appid and currentMdpConfigPath
 * are filled only by execute, so any handler called without it first will run without them.
 */
package com.calvolia.mip.plugin.mdpx.socket;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.AESUtils;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.framework.util.FileUtils;
import com.calvolia.framework.util.SystemUtils;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserOfApp;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.mkey.util.FileUtil;
import com.calvolia.mip.plugin.mdp.config.MdpConfiguration;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;
import com.calvolia.mip.plugin.mdp.service.impl.MdpExtentionServiceImpl;
import com.calvolia.mip.plugin.mdp.util.DateUtils;
import com.calvolia.mip.plugin.mdp.util.FTPUtil;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.plugin.mdp.util.MscUtil;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
import com.calvolia.mip.plugin.mdpx.bs.BsSpider;
import com.calvolia.mip.plugin.mdpx.bs.DefaultCredentialsProvider;
import com.calvolia.mip.plugin.mdpx.bs.DownloadProviderImpl;
import com.calvolia.mip.plugin.mdpx.bs.HttpWebResponseCache;
import com.calvolia.mip.plugin.mdpx.bs.Request;
import com.calvolia.mip.plugin.mdpx.bs.TransferConfig;
import com.calvolia.mip.plugin.mdpx.bs.object.HttpSource;
import com.calvolia.mip.plugin.mdpx.util.Constant;
import com.calvolia.mip.plugin.mdpx.util.CookieUtil;
import com.calvolia.mip.plugin.mdpx.util.FTP;
import com.calvolia.mip.plugin.mdpx.util.FTPBase;
import com.calvolia.mip.plugin.mdpx.util.MdpUtil;
import com.calvolia.mip.plugin.mdpx.util.NameValuePair;
import com.calvolia.mip.plugin.mdpx.util.SpiderUtil;
import com.calvolia.mip.plugin.mdpx.util.UrlUtils;
import com.calvolia.mip.plugin.mdpx.util.XmlUtil;
import com.calvolia.mip.protocol.dps.FiletypeDetector;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.impl.MipUserOfAppServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DPSCommandNode;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.FileEntity;
import com.calvolia.mip.socket.interpreter.PEObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsgFactory;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.DownloadContent;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;
import com.calvolia.mip.util.ImageHelper;
import com.calvolia.mip.util.TransferUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import net.sf.cindy.Session;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtil;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.springframework.beans.BeansException;

/**
 * Command node created per incoming DataPackage; execute is the entry point and must run before
 * any public handler because it fills ci, dpo, appid and currentMdpConfigPath from the session and
 * request.
 */
public class MdpxCommandNode extends CommandNode {
    private static Logger log = Logger.getLogger(MdpxCommandNode.class);
    /**
     * Client state taken from the session attribute "clientInfo" in execute; its attribute map is
     * the shared per-session store (keys such as bscookie, HTTPSTATE, CREDENTIALSPROVIDER,
     * UserDefined, referer, downloadurl2) that every handler reads and writes.
     */
    private ClientInfo ci = null;
	/**
	 * Set to true by FormatDataPackage when the request names a template; SetInitValue forwards it
	 * to each BsSpider built afterwards.
	 */
	private boolean isUseRequestTemplate = false;
	/**
	 * Request description built by BeforeBsTransfer from the data package, optionally reshaped by
	 * a request template; BsTransfer and SnapShot read url, method, encoding, parameters, MSC text
	 * and chained requests from it.
	 */
	private MdpRequestPackage mdpPack;	
	/**
	 * Root of the MDP configuration used for ui, template, temp and logs subfolders; execute
	 * replaces the default with a path under ServerConfig.installdir before any handler uses it.
	 */
	public String currentMdpConfigPath = "mdp";
	/**
	 * Daily log file path handed to every spider; only the cloud branch of execute sets it, so
	 * outside cloud mode spiders receive an empty name.
	 */
	private String logFileName="";
	/**
	 * One formatter per node instance, used only to stamp the daily log file name in yyyy-MM-dd
	 * form.
	 */
	public SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * App id copied from the ClientInfo attribute "appid" when present; stays empty otherwise and
     * is passed to spiders and MDP log entries.
     */
    private String appid="";
    /**
     * Reply package created in execute with the request's transaction id and command type; the
     * local-file path of BsTransfer and sendMscDocument send form replies through it, while most
     * other replies build their own package.
     */
    DataPackageOut dpo;
    private static Object objLock = new Object();
    private XPath xpath = XPathFactory.newInstance().newXPath();
    
    /**
     * MDP加密私钥
     */
    public static final String MDP_PWD_PRIVATE_KEY = "PLACEHOLDER_KEY_";
	/**
	 * Only stores the package, network handle and session through the base class; no request data
	 * is read until execute.
	 */
	public MdpxCommandNode(DataPackage dp, INetworkHandle handle,Session session) {
		super(dp, handle,session);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute() {
		
		// Debug trace only when the global configuration has debug enabled.
		if (GlobalConfiguration.getConfiguration().isDebug()) {
			MdpxCommandNode.log.debug("mdpx execute...");
		}
		// The session must already carry the ClientInfo of a logged-in client; the steps below
		// dereference it without a null check.
		ci = (ClientInfo) session.getAttribute("clientInfo");


        System.out.println("CI是空吗？"+"是空吗？"+ci);

        // The app id is optional; without the attribute the field keeps its empty default.
        if(ci.getAttributes().get("appid")!=null)
        {
            this.appid=(String) ci.getAttributes().get("appid");
        }

        // The shared reply carries the same transaction id and command type as the request so the
        // client can match the answer to its call.
        dpo=new DataPackageOut(dp.getTrId(),ci);
        this.dpo.setCommandType(dp.getCommandType());
        //当前 MDP 模块路径
    	if(DhServerNameUtils.isCloud){

    		// In cloud mode an app id sent with the request selects installdir/ec/<appid>/mdp, but
    		// only when that path resolves inside installdir/ec; for example "a1" gives
    		// installdir/ec/a1/mdp, while a value whose canonical path leaves the ec folder skips
    		// this branch and falls back to the client's own app id.
    		if(StringUtils.isNotEmpty(dp.getContentString("appid"))
    				&& isWithinFolder(new File(ServerConfig.installdir+File.separatorChar+"ec"),
    						new File(ServerConfig.installdir+File.separatorChar+"ec"+File.separatorChar+dp.getContentString("appid")+File.separatorChar+"mdp"))){
    			this.currentMdpConfigPath=ServerConfig.installdir+File.separatorChar+"ec"+File.separatorChar+
    			             dp.getContentString("appid")+File.separatorChar+"mdp";

    		}
    		else if(StringUtils.isNotEmpty(ci.getAppid())){
    			// Second choice in cloud mode: the app id bound to the client session, giving
    			// installdir/ec/<client appid>/mdp.
    			this.currentMdpConfigPath=ServerConfig.installdir+File.separatorChar+"ec"+File.separatorChar+ci.getAppid()+File.separatorChar+"mdp";
    			
    			// 原来mdp目录不存在时，直接复制mdp-base目录
    			File fileMdp=new File(currentMdpConfigPath);

    			// The first request for an app with no mdp folder seeds it by copying the mdp-base
    			// folder from WWWROOT; copy errors are only printed, so the folder can still be
    			// missing afterwards.
    			if(!fileMdp.exists()){
    				
    				File fileBase=new File(ServerConfig.WWWROOT+File.separatorChar+"mdp"+File.separatorChar+"mdp-base");
    				if(fileBase.exists()){
    					try {
    						FileUtils.copyDirectory(fileBase, fileMdp);
    					} catch (FileNotFoundException e) {
    						e.printStackTrace();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
    				}
    				fileBase=null;
    			}
    			fileMdp=null;
    			
    		}else{
    			//云平台时，APPID不存在，读取默认配置
    			log.debug("云平台时，APPID不存在，读取默认配置");
    			// Without any app id the cloud server falls back to the shared installdir/mdp
    			// configuration.
    			this.currentMdpConfigPath=ServerConfig.installdir+File.separatorChar+"mdp";
    		}
        	// Log file for the day, for example <config>/logs/MKey3G_LOG_<yyyy-MM-dd>.log, handed
        	// to each spider through SetInitValue.
        	this.logFileName=this.currentMdpConfigPath + File.separatorChar + "logs"+ File.separatorChar + "MKey3G_LOG_" +  sdfDate.format(new Date()) + ".log";
    	}else{
    		// Outside cloud mode every request uses the single installdir/mdp configuration.
    		this.currentMdpConfigPath=ServerConfig.installdir+File.separatorChar+"mdp";
    	}

		// The action has the form "method@module", for example "bs-transfer@mdp" yields
		// "bs-transfer"; an action without "@" makes substring throw
		// StringIndexOutOfBoundsException, and a missing action throws NullPointerException before
		// any reply is sent.
		String action = dp.getContentString("action");
		String method =action.substring(0, action.indexOf("@"));
		
		if (!DhServerNameUtils.isCloud&&!StringUtil.startsWith(action, "http")){
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
			dpo.setCommandType(dp.getCommandType());
			sendServerMsg(StringUtils.subStringBefore(action, action.length()));
			return;
	     }
		
		// Method names are compared case-insensitively; "bs-transfer" and "get" both run the
		// generic remote transfer.
		if (method.toLowerCase().equals("bs-transfer") || method.toLowerCase().equals("get")){//中转BS服务，转换成MSC
			BsTransfer();
		}
		else if (method.toLowerCase().equals("dhmisso")|| method.toLowerCase().equals("bssso")|| method.toLowerCase().equals("sso") || method.toLowerCase().equals("todo")){//BS单点登录整合
			SSO();
		}
		else if(method.toLowerCase().equals("getcontentbycache"))//从缓存中读取MSC返回给客户端
		{
			// Serves another page of an MSC document kept in the session by earlier requests.
			getContentByCache();
		}
		else if(method.toLowerCase().equals("viewfileremote")){//单文件模式通过mdp下载附件文件的方式
			// Remote file viewing reuses BsTransfer; setting "do" to viewfile when the client sent
			// none makes BsTransfer take its download-and-preview branch.
			if(StringUtils.isEmpty(dp.getContentString("do"))){
			    DataPackage.PutContent(dp.getContent(),"do","viewfile".getBytes());
				
			}
			BsTransfer();
		}
		else if(method.toLowerCase().equals("viewimageremote")){
			// Same as the file case, but the default action is viewimage.
			if(StringUtils.isEmpty(dp.getContentString("do"))){
			    DataPackage.PutContent(dp.getContent(),"do","viewimage".getBytes());
			}
			BsTransfer();
		}
		//通过mdp发送附件文件
		else if (method.equalsIgnoreCase("sendfile")){
			// Forces the sendfile branch of BsTransfer, which saves the response and opens a mail
			// window with it attached.
			if(StringUtils.isEmpty(dp.getContentString("do"))){
			    DataPackage.PutContent(dp.getContent(),"do","sendfile".getBytes());
				
			}
			BsTransfer();
		}
		//查看FTP服务器上的文件
		else if (method.toLowerCase().equals("viewftpfile")){
			// The FTP handlers parse credentials, host, port and path from the url parameter
			// themselves and do not use mdpPack.
			viewftpfile();
		}
		
		//获取FTP服务器上的文件列表
		else if (method.toLowerCase().equals("getftpfilelist")){
			getftpfilelist();
		}
		else if (method.toLowerCase().equals("loadftpupload")){
			loadftpupload();
		}
		else if (method.toLowerCase().equals("ftpupload")){
			ftpupload();
		}
		else if (!DhServerNameUtils.isCloud && method.toLowerCase().equals("javaext")){//Java扩展
			JavaExt();
		}		
		else if (method.equalsIgnoreCase("getextusers"))	{
			// The next five methods manage the current user's extension accounts, each reply
			// rendered through an XSLT under WWWROOT/xslt.
			getUserExtList();
		}
		else if (method.equalsIgnoreCase("getextuser"))	{
			getUserExt();
		}
		else if (method.equalsIgnoreCase("delextusers"))	{
			removeExtUsers();
		}		
		else if (method.equalsIgnoreCase("loadextusercreate"))	{
			showUserExtCreate();
		}
		else if (method.equalsIgnoreCase("updateextuser"))	{
			updateUserExt();
		}else if (method.equalsIgnoreCase("snapshot"))	{
			SnapShot();
		}
		else{
			// An unknown method is only logged with its error code; the client receives no reply.
			log.error(LocaleUtils.mdp_Resources_24 + "：" + "00201001");
		}
	}
	
	
	
	/**
	 * Copies the spider's session-level results into the ClientInfo attributes so the next request
	 * in the same session reuses them. Cookies, referer and HttpState are kept from the previous
	 * call when the spider returns null, while UserDefined and CREDENTIALSPROVIDER are always
	 * overwritten, even with null.
	 */
	public  void cacheSpiderDataToUserSession(BsSpider spider)
	{
		//单次HTTP请求的Cookie
		if(spider.getCookie()!=null)
		    ci.getAttributes().put("bscookie",spider.getCookie());
		
		//用户自定义参数	
		ci.getAttributes().put("UserDefined",spider.getUserDefinedParams());
		//认证集
		ci.getAttributes().put("CREDENTIALSPROVIDER",spider.getCredentialsProvider());
		//单次HTTP请求的referer
		if(spider.getReferer()!=null)
		    ci.getAttributes().put("referer",spider.getReferer());
		
		if(spider.getHttpState()!=null)
		    ci.getAttributes().put("HTTPSTATE",spider.getHttpState());
		
		//缓存页面的HTTP响应
		if(spider.isScriptEnabled()==true && spider.getContentType().equalsIgnoreCase("text/html") && spider.getResponseStatusCode()==200)
		{
			String documentId=spider.getDocumentId();
			if(StringUtils.isNotEmpty(documentId))
			{
				// Responses are kept per document id in one HashMap stored under
				// WEBZEROHTTPWEBRESPONSE; when a map already exists that same instance is updated,
				// so the cache grows across requests in the session.
				HashMap<String,HttpWebResponseCache> cacheHttpWebResponse=new HashMap<String,HttpWebResponseCache>();
				if(ci.getAttributes().get("WEBZEROHTTPWEBRESPONSE")!=null)//获取以前缓存的响应
				{
					cacheHttpWebResponse=(HashMap<String,HttpWebResponseCache>)ci.getAttributes().get("WEBZEROHTTPWEBRESPONSE");
				}
				// The snapshot wraps the response stream, transfer configuration and charset so
				// the page can be served again without a new HTTP call.
				HttpWebResponseCache httpWebResponseCache=new HttpWebResponseCache(spider.getHttpWebResponse().getContentAsStream(),spider.getHttpWebResponse().getTransferConfig(),spider.getHttpWebResponse().getContentCharset());
				// Both branches store the new response under the same key; only the log text
				// differs, and the newest response replaces any earlier one for that id.
				if(cacheHttpWebResponse.containsKey(documentId))
				{
					log.debug("update HttpWebResponse ..."+documentId);
					cacheHttpWebResponse.put(documentId,httpWebResponseCache);
				}
				else
				{
					log.debug("insert HttpWebResponse ..."+documentId);
					cacheHttpWebResponse.put(documentId,httpWebResponseCache);
				}
				ci.getAttributes().put("WEBZEROHTTPWEBRESPONSE",cacheHttpWebResponse);
				log.debug("cacheHttpWebResponse.size:"+cacheHttpWebResponse.size());
			}
			else
			{
				log.debug("documentId is NULL!");
			}
		}
	}
	
	/**
	 * Main transfer path with three sources, checked in order: MSC text embedded in the request
	 * package, a local UI XML file named by localurl, or a remote page fetched by BsSpider.
	 * BeforeBsTransfer must run first because every branch reads mdpPack. Remote results are
	 * either saved and served as files, mailed, sent as raw binary XML, or turned into an MSC
	 * form; any exception in the remote part is reported to the client as a server message.
	 */
	@SuppressWarnings("unchecked")
	public void BsTransfer() {

        BeforeBsTransfer();

        String localurl="";
	    // localurl names an XML file below the configuration's ui folder and is used only when the
	    // package carries no remote url.
	    if(dp.getContentString("localurl")!=null){
	        localurl = dp.getContentString("localurl");
	    
	        if(!DhServerNameUtils.isCloud){
	           	BsSpider.pos=StringUtil.indexOf(localurl, "http", BsSpider.pos);
	        	if(BsSpider.pos==-1){
	        		sendServerMsg(StringUtils.subStringBefore(localurl,BsSpider.pos));
	        		return;
	        	}
	        }
	    }
        
		// With neither a remote url nor a local file, the package's own MSC text is the answer;
		// when that is empty too the client gets a resource message and the request ends.
		if (StringUtils.isEmpty(mdpPack.getUrl()) && StringUtils.isEmpty(localurl)) {
			//处理直接使用MSC作为返回数据情况
	    	String xmlMsc=mdpPack.getMsc();
	    	if(StringUtils.isEmpty(xmlMsc)){
	    		log.error(LocaleUtils.mdp_Resources_24 + "：" + "00201002");
	    		sendServerMsg(LocaleUtils.mdp_Resources_78);
		        return;
	    	}
	    	Document doc = null;
	    	try {
				// A parse failure is only printed, leaving doc null for the steps below.
				doc = DocumentHelper.parseText(xmlMsc);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
	    	// When the global auto-upgrade switch is on, the client expects MSC3 and the document
	    	// reports the older MSC version, it is converted first; conversion errors are printed
	    	// and the original document kept.
	    	if(GlobalConfiguration.getConfiguration().isEnableMscAutoTransferMsc3() && outputType.equals(Constants.OUTPUT_TYPE_MSC3)
	    			&& TransferUtil.getMscVersion(doc).equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
	    		try{
	    			doc=TransferUtil.TransferMsc2ToMsc3(doc);
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    	}
	    	// Table elements are rewritten into delimited text in the form the client's output
	    	// type expects before the document is routed by sendMscDocument.
	    	if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
				doc = HandleTableForMsc3(doc);
			}
			else{
				doc = HandleTableForMsc(doc);
			}
	    	sendMscDocument(doc,false);
	    	return;
	    }
		
		String url=mdpPack.getUrl();

		if(StringUtils.isNotEmpty(url))
		     url = url.trim();
		if (StringUtils.isNotEmpty(url) && !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
			url = "http://" + url;
		}

        // Local file branch: taken only when no remote url is set.
        if (StringUtils.isEmpty(url) && StringUtils.isNotEmpty(localurl))
        {
        	if(!DhServerNameUtils.isCloud && !StringUtil.endsWith(localurl, ".xml")){
        		sendServerMsg(StringUtils.subStringBefore(localurl,BsSpider.pos));
        		return;
        	}
        	
        	// The requested file must resolve inside <config>/ui; a localurl such as
        	// "../../other.xml" whose canonical path leaves that folder is answered with an
        	// open-failure message and nothing is read.
        	File uiFolder=new File(currentMdpConfigPath+File.separatorChar+"ui");
        	if(!isWithinFolder(uiFolder,new File(currentMdpConfigPath+File.separatorChar+"ui"+File.separatorChar+localurl))){
        		sendServerMsg("打开文件失败:"+localurl);
        		return;
        	}

        	File file=null;

        	InputStream stream =null;

        	// The helper's result decides how the file is read: an empty result opens it as plain
        	// XML, anything else passes the stream through AESUtils.decrypt with that value.
        	String str = StringUtils.subStringAfter(currentMdpConfigPath+File.separatorChar+"ui"+File.separatorChar+localurl,0);

        	// With Hadoop storage the file is obtained through HadoopUtils; read errors leave file
        	// null and the open below then fails.
        	if(HadoopUtils.isHadoop){        	
        		try {

        			file=HadoopUtils.getFile(currentMdpConfigPath+File.separatorChar+"ui"+File.separatorChar+localurl);
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}else{
        		file=new File(currentMdpConfigPath+File.separatorChar+"ui"+File.separatorChar+localurl);
        	}
        	
        	if(StringUtils.isEmpty(str)){
        		try {
    				stream = new FileInputStream(file);
    			} catch (FileNotFoundException e1) {
    				e1.printStackTrace();
    			}
        	}else{
        		try {
    				stream = AESUtils.decrypt(new FileInputStream(file),str);
    			} catch (FileNotFoundException e1) {
    				e1.printStackTrace();
    			}
        	}
        	
			// The stream is closed right after parsing; an unreadable or invalid file yields a
			// null document and an open-failure message.
			Document doc = XmlHelper.openXmlDocument(stream);
			if(stream !=null){
			try {
			    stream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			} 
			}
			if (doc == null) {
				sendServerMsg("打开文件失败:"+localurl);
				return;
			}
	    	if(GlobalConfiguration.getConfiguration().isEnableMscAutoTransferMsc3() && outputType.equals(Constants.OUTPUT_TYPE_MSC3)
	    			&& TransferUtil.getMscVersion(doc).equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
	    		try{
	    			doc=TransferUtil.TransferMsc2ToMsc3(doc);
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    	}
			// A document whose root is not msc is still accepted; its own root element supplies
			// the type attribute.
			Element rootElem = (Element)doc.selectSingleNode("/msc");
			
			//适应根节点不是msc的情况
			if(rootElem==null) rootElem = doc.getRootElement();
	        String type = rootElem.attributeValue("type");
	        String elemRootName = rootElem.getName();
	        
	        // Routing by root: grid and servermsg/returnmsg types go to their binary senders,
	        // fileset/item roots and tree nodes go out as raw XML, and everything else is first
	        // table-flattened and then sent as a table or a form.
	        if (type!=null && type.equals("grid")) {
				this.processGrid(rootElem);
				return;

	        } else if (type!=null && (type.equals("servermsg") || type.equals("returnmsg"))) {
				this.processServerMsg(rootElem);
				return;

			} else if (elemRootName.equals("fileset") || elemRootName.equals("item") ||
					("treenode".equals(type) && outputType.equals(Constants.OUTPUT_TYPE_MSC3))  ||
					(elemRootName.equals("treenode") && outputType.equals(Constants.OUTPUT_TYPE_MSC))) {
					// The tree-node test depends on output type: MSC3 clients need
					// type="treenode", MSC clients need an element named treenode; the XML is sent
					// as UTF-8 bytes without further changes.
					try{
						this.sendBinary(doc.asXML().getBytes("utf-8"), ci);
					}catch(UnsupportedEncodingException e){
						e.printStackTrace();
					}
					return;
			} 
			else { //仅处理非以上类型的表格数据
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
					doc = HandleTableForMsc3(doc);
				}
				else{
					doc = HandleTableForMsc(doc);
				}
			}

			// MSC3 tables are sent as the flattened root element instead of being wrapped in a
			// form.
			if ("table".equals(type) && outputType.equals(Constants.OUTPUT_TYPE_MSC3)) {
				this.processTable(rootElem);
				return;
			}
			// Remaining documents become a form message of the client's output type, built from
			// the root attributes and the head, body and foot children.
			MSCFormMsg form=MSCFormMsgFactory.CreateMSCFormMsg(outputType);
			        form.set_type(type);
				String action = rootElem.attributeValue("action");
				// An action starting with "?" is already a local command; any other value is
				// wrapped as a bs-transfer url with "&amp;" and "=" escaped, for example
				// "a.jsp?x=1&amp;y=2" becomes "?action=bs-transfer@mdp&url=a.jsp?x%3d1%26y%3d2".
				if (action != null) {
					if(action.startsWith("?")){
						form.setAction(action);
					}else{
						form.setAction("?action=bs-transfer@mdp&url=" + action.replace("&amp;", "%26").replace("=", "%3d"));
					}
				}
				//判断是否为MSC格式
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
					form.setTitle(doc.getRootElement().attributeValue("title"));
					String maxpage = rootElem.attributeValue("maxpage");
					if(StringUtils.isNotEmpty(maxpage)){
							form.setMaxpage(Integer.parseInt(maxpage));
					}
					String pageid = rootElem.attributeValue("pageid");
					if(StringUtils.isNotEmpty(pageid)){
						form.setPageid(Integer.parseInt(pageid));
					}
					String line = rootElem.attributeValue("line");
					if(StringUtils.isNotEmpty(line)){
						form.setLine(Integer.parseInt(line));
					}
					String statusbar_caption = rootElem.attributeValue("statusbar_caption");
					if(StringUtils.isNotEmpty(statusbar_caption)){
						form.setStatusbar_caption(statusbar_caption);
					}
					String fullscreen = rootElem.attributeValue("fullscreen");
					if(StringUtils.isNotEmpty(fullscreen)){
						// Fullscreen is enabled only by the exact value "true"; any other value
						// leaves the form's default.
						if("true".equals(fullscreen))
						{
							form.setFullscreen("true");
						}
					}
				}else if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
					String tmp=rootElem.attributeValue("onSubmit");
					if(StringUtils.isNotEmpty(tmp)){
						form.setOnSubmit(tmp);
					}
					tmp=null;
					tmp=rootElem.attributeValue("cache");
					if(StringUtils.isNotEmpty(tmp)){
						form.setCache(tmp);
					}
					tmp=null;
					tmp=rootElem.attributeValue("id");
					if(StringUtils.isNotEmpty(tmp)){
						form.setId(tmp);
					}
					tmp=null;
					tmp=rootElem.attributeValue("showHead");
					if(StringUtils.isNotEmpty(tmp)){
						form.setShowHead(tmp);
					}
					tmp=null;
					tmp=rootElem.attributeValue("showFoot");
					if(StringUtils.isNotEmpty(tmp)){
						form.setShowFoot(tmp);
					}
					tmp=null;
				}
				// The three parts come from fixed paths under /msc, so a document with another
				// root name gets null head, body and foot here.
				form.setHeader((Element)doc.selectSingleNode("/msc/head"));
				form.setBody((Element)doc.selectSingleNode("/msc/body"));
				form.setFoot((Element)doc.selectSingleNode("/msc/foot"));
				// Only "_blank" is kept; every other value, or none, opens in the current window
				// ("_self").
				String target = rootElem.attributeValue("target");
				if(StringUtils.isNotEmpty(target)){
					if("_blank".equals(target))
					{
						form.setTarget("_blank");
					}else{
						form.setTarget("_self");
					}
				}else{
					form.setTarget("_self");
				}
				// The form goes out through the shared reply package created in execute.
				dpo.setMscObject(form);
				handle.SocketSend(session, dpo);

			return;
        }

        
		// Remote branch: the method is upper-cased and falls back to "DEFAULT", the encoding to
		// "default", leaving the final choice to BsSpider.
		String postMethod = mdpPack.getMethod();

		// 提交方式
		if (StringUtils.isNotEmpty(postMethod)) {
			postMethod = postMethod.toUpperCase();
		} else {
			postMethod = "DEFAULT";
		}

		// 编码
		String strEncoding=mdpPack.getEncoding();
		String encoding="default";
		if (StringUtils.isNotEmpty(strEncoding)) {
			encoding=strEncoding;
		} 

		// Cookies kept from earlier requests in this session; null on the first remote call.
		HashMap<String, List<Cookie>> cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");
		
		String domain=URIUtil.getDomainFormUrl(mdpPack.getUrl());
		//移除自定义的COOKIE参数
		List<NameValuePair> requestParameters=processRequestParameters(mdpPack.getRequestParameters(),cookies,domain);

		url=SpiderUtil.replaceUrlByRegex(url);
		
		//解决冲突参数
		requestParameters=SpiderUtil.RevertConfilictParameter(requestParameters);
		
		try
		{
			// Referer, credentials and HttpState saved by cacheSpiderDataToUserSession on an
			// earlier call continue the same browsing session on the backend.
			String referer="";
			if(ci.getAttributes().get("referer")!=null)
				referer=ci.getAttributes().get("referer").toString();

			DefaultCredentialsProvider credentialsProvider=null;
			if(ci.getAttributes().get("CREDENTIALSPROVIDER")!=null)
				credentialsProvider=(DefaultCredentialsProvider) ci.getAttributes().get("CREDENTIALSPROVIDER");
		    
			 HashMap<String,HttpState> httpState=null;
			 if(ci.getAttributes().get("HTTPSTATE")!=null)
				 httpState=(HashMap<String,HttpState>) ci.getAttributes().get("HTTPSTATE");
			 
				BsSpider spider =null;
			//处理连续发送请求
			List<Request> list=mdpPack.getListRequest();
			String _url="";
			String _method="";
			String _encoding="default";
			List<NameValuePair> _requestParameters=null;
	    	// Chained requests run in list order before the main one, each with a fresh copy of
	    	// session cookies and the HttpState left by the previous step, so a login page can be
	    	// visited before the target page; their responses are discarded, and entries without a
	    	// url are skipped.
	    	if(mdpPack.isMultiRequest()==true && list!=null && list.size()>0){
	    		for(Request req:list){
					 _url="";
					 _method="";
					 _encoding="default";
	    			if(StringUtils.isEmpty(req.getUrl())){
	    				continue;
	    			}
	    			_url=req.getUrl().trim();
	    			domain=URIUtil.getDomainFormUrl(_url);
	    			if(StringUtils.isNotEmpty(req.getMethod()))
	    			     _method=req.getMethod().toUpperCase();
	    			else
	    				 _method="DEFAULT";
	    			
	    			if(StringUtils.isNotEmpty(req.getEncoding()))
	    				_encoding=req.getEncoding();
	    			
	    			cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");
	    			_requestParameters=processRequestParameters(req.getRequestParameters(),cookies,domain);

	    			_url=SpiderUtil.replaceUrlByRegex(_url);
	    			_requestParameters=SpiderUtil.RevertConfilictParameter(_requestParameters);
	    			spider = new BsSpider(_url, _requestParameters, _method,_encoding,cookies,credentialsProvider,httpState,referer,currentMdpConfigPath);
	        		Element elemUserDefined=null;
		    		if(ci.getAttributes().get("UserDefined")!=null)
		    		    elemUserDefined=(Element) ci.getAttributes().get("UserDefined");
		    		//初始化SPIDER需要的参数
		    		spider=SetInitValue(spider);		    		
		    		spider.Transfer();
		    		cacheSpiderDataToUserSession(spider);
		    		httpState=spider.getHttpState();
		    		spider.destory();
		    		spider=null;
	    			
	    		}
	    		
	    	}

	    	// The "do" value chooses what happens to the response: preview, download, open, mail,
	    	// or the default MSC rendering.
	    	String nextdo="";//动作
	    	if(dp.getContentString("do")!=null)
	    		nextdo=dp.getContentString("do");
	    	
	    	//生成下载地址
        	HashMap<String,DownloadContent> downloadurl = null;	
        	
    		 // Downloaded files are remembered per session in a map keyed by url, created on first
    		 // use and stored under downloadurl2.
    		 if(!ci.getAttributes().containsKey("downloadurl2")){
    			 downloadurl=new HashMap<String,DownloadContent>();
    			 ci.getAttributes().put("downloadurl2",downloadurl);
    		}
    		else{
    			downloadurl=(HashMap<String,DownloadContent>)ci.getAttributes().get("downloadurl2");
    		}
    		
        	if(nextdo.equalsIgnoreCase("viewfile") ||
        		nextdo.equalsIgnoreCase("viewimage") ||
        		nextdo.equalsIgnoreCase("open") ||
        		nextdo.equalsIgnoreCase("download")){

        	}
	    	// Main request, using the session state possibly updated by the chained requests.
	    	spider = new BsSpider(url, requestParameters, postMethod,encoding,cookies,credentialsProvider,httpState,referer,currentMdpConfigPath);
    		Element elemUserDefined=null;
    		if(ci.getAttributes().get("UserDefined")!=null)
    		    elemUserDefined=(Element) ci.getAttributes().get("UserDefined");
    		//初始化SPIDER需要的参数
    		spider=SetInitValue(spider);
    		Document doc=spider.Transfer();
    		cacheSpiderDataToUserSession(spider);
    		
    		// Registers this ClientInfo in the server-wide cacheUserCI map under the user id,
    		// replacing any earlier entry for that user.
    		if(ServerConfig.cacheUserCI.containsKey(ci.getUid())){
    			ServerConfig.cacheUserCI.remove(ci.getUid());
    		}
    		ServerConfig.cacheUserCI.put(ci.getUid(),ci);
    		
    		//查看文件/图片/打开文件
        	
        	if(nextdo.equalsIgnoreCase("viewfile") ||
        		nextdo.equalsIgnoreCase("viewimage") ||
        		nextdo.equalsIgnoreCase("open") ||
        		nextdo.equalsIgnoreCase("download") ||
        		spider.getTransferConfig().getEnctype().equalsIgnoreCase("iweboffice") ||
    			spider.isDownloadContent()){ 


        			// Each user gets a private download folder installdir/tmp/<uid>/d/, created on
        			// demand.
        			String tmplocation=ServerConfig.installdir+File.separatorChar+"tmp"+File.separatorChar+ci.getUid()+File.separatorChar+"d"+File.separatorChar;
                    File tmpFile = new File(tmplocation);
                    if(!tmpFile.exists()){//判断是否存在，不存在则建立目录
                    	tmpFile.mkdirs();  
                    }
                	

                	// The spider writes the response body into the download folder and returns
                	// where it stored it.
                	DownloadContent dc=spider.getContentAsDownload(new DownloadProviderImpl(dp,tmplocation));
                	
                	//非POST方式才缓存下载内容
                	if(postMethod.equalsIgnoreCase("POST")==false && dc!=null)
                		downloadurl.put(url,dc);
                	
                	
                	// Sends the stored file as a preview, an attachment or an opened document,
                	// depending on nextdo.
                	processDocumentationContent(dc,nextdo);
        		return;
    		}
    		//发送文件
    		else if (nextdo.equalsIgnoreCase("sendfile")) { //传递文件，直接从服务器设置的本地地址中获取文件信息。
    		
			
			// Same per-user download folder as the view branch.
			String tmplocation=ServerConfig.installdir+File.separatorChar+"tmp"+File.separatorChar+ci.getUid()+File.separatorChar+"d"+File.separatorChar;
            File tmpFile = new File(tmplocation);
            if(!tmpFile.exists()){//判断是否存在，不存在则建立目录
            	tmpFile.mkdirs();  
            }
        	
        	DownloadContent dc=spider.getContentAsDownload(new DownloadProviderImpl(dp,tmplocation));
        	String location = dc.getLocation();	
    		String filename = dc.getFilename();	
			File storeFile=null;
			try {
				storeFile = HadoopUtils.getFile(location+filename);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (storeFile!=null&&storeFile.exists() && storeFile.isFile()) {
				// The reply is a hidden server message whose script opens the sendmail@mail
				// command with the file attached. Free-text fields are escaped for JavaScript,
				// priority defaults to 3 and is replaced only by a numeric value, and needReceipt
				// and issend become 1 only for "1" or "true".
				if(nextdo.equalsIgnoreCase("sendfile") || nextdo.equals("mail")){//邮件方式发送
					String to = "";				//收件人
					if (dp.getContentString("to") != null)
						to = dp.getContentString("to");
					String cc = "";				//抄送
					if (dp.getContentString("cc") != null)
						cc = dp.getContentString("cc");
					String bcc = "";			//密送
					if (dp.getContentString("bcc") != null)
						bcc = dp.getContentString("bcc");
					String subject = "";		//主题
					if (dp.getContentString("subject") != null)
						subject = dp.getContentString("subject");
					String content = "";		//内容
					if (dp.getContentString("content") != null)
						content = dp.getContentString("content");
					int priority = 3;			//优先级
					if (dp.getContentString("priority") != null
							&& StringUtils.isNumeric(dp.getContentString("priority")))
						priority = Integer.parseInt(dp.getContentString("priority"));
					int needReceipt = 0;		//是否需要阅读回执
					if (dp.getContentString("needReceipt") != null
							&& (dp.getContentString("needReceipt").equals("1") || dp.getContentString("needReceipt").equals("true")))
						needReceipt = 1;
					int issend =0;		//是否立即发送
					if (dp.getContentString("issend") != null
							&& (dp.getContentString("issend").equals("1") || dp.getContentString("issend").equals("true")))
						issend = 1;
					try {
						Document docMail = DocumentHelper.parseText("<msc type=\"servermsg\" priority=\"true\"><msg show=\"false\"/><script></script></msc>");
						Element elemScript = (Element)docMail.selectSingleNode("//script");
						if(elemScript!=null){
							// The attachment path is reduced to the part starting at the tmp
							// folder, for example /opt/srv/tmp/u1/d/a.doc becomes /tmp/u1/d/ with
							// the name a.doc, and backslashes are doubled so the path survives
							// inside the script string.
							String filePath = storeFile.getAbsolutePath();	//附件相对路径
							String fileName = storeFile.getName();	//附件名称
							filePath = filePath.replace(fileName, "");
							filePath = filePath.substring(filePath.indexOf(File.separatorChar+"tmp"));
							filePath = filePath.replace("\\", "\\\\");
							elemScript.addCDATA("application.getActiveWindow().showWindow('?action=sendmail@mail&to=" + StringEscapeUtils.escapeJavaScript(to) +
									"&cc=" + StringEscapeUtils.escapeJavaScript(cc) + 	"&bcc=" + StringEscapeUtils.escapeJavaScript(bcc) +	"&subject=" + StringEscapeUtils.escapeJavaScript(subject) +	"&content=" + StringEscapeUtils.escapeJavaScript(content) +
									"&priority=" + priority +"&needReceipt=" + needReceipt +"&filepath=" + filePath +
									"&filename=" + fileName +"&issend=" + issend +"');");
						}
						sendBinary(docMail.asXML().getBytes(), ci);
					} catch (DocumentException e) {
						e.printStackTrace();
					}
				}else if(nextdo.equals("other")){//发送给指定的其他人员
				}
			}
    	}
    		else{
    			// Default rendering of the fetched document.
    			String elemRootName="";
    			String type="";
    			Element elemRoot= doc.getRootElement();
    			if(elemRoot!=null){
    			    elemRootName=elemRoot.getName();
    			    type=elemRoot.attributeValue("type");
    			    if(type==null) type="";
    			}
    			// 二进制输出MSC，不做MSC2和MSC3的变换
    			if (elemRootName.equals("fileset") || elemRootName.equals("item") ||
    					type.equals("treenode")   ||
    					(elemRootName.equals("treenode")  )
    					   ){
    				MSCBinaryObject bins = new MSCBinaryObject();
    				bins.setBinary(doc.asXML().getBytes("utf-8"));
    				DataPackageOut dps=new DataPackageOut(dp.getTrId(),ci);
    				dps.setCommandType(dp.getCommandType());
    				dps.setMscObject(bins);
    				handle.SocketSend(session, dps);
    				return;
    			}
    			
    			// The multi-page flag is read before destory releases the spider.
    			boolean isMultiPage=spider.isMutiPage();
    			spider.destory();
    			spider=null;
    			
    			if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
    				doc = HandleTableForMsc3(doc);
    			}
    			else{
    				doc = HandleTableForMsc(doc);
    			}
    			
    			//控件名称替换，以备URI参数冲突
    			HandleConflictParams(doc);
    			sendMscDocument(doc,isMultiPage);
    		}
    	} catch (Exception e) {
			e.printStackTrace();
			log.error(LocaleUtils.mdp_Resources_24 + "：" + "00203001", e);
			
			String msg = LocaleUtils.mdp_Resources_80;
			if (e.getMessage() != null && !e.getMessage().equals(""))
				msg = e.getMessage();
			sendServerMsg(msg);
		}
	}
	
	/**
	 * 处理附件内容，文档类型，调用DPS协议
	 * 
	 * @param dc
	 *            附件对象
	 * @param nextdo
	 *            后续动作，如预览、查看文件、下载
	 */
	public void processDocumentationContent(DownloadContent dc,String nextdo){
		// Serves a file the spider saved: a null content object is ignored, and nothing is sent
		// when the stored file is missing.
		if(dc==null)  return ;
		
		String location = dc.getLocation();
		String filename = dc.getFilename();
		File storeFile=null;
	    // Stored files may live in Hadoop storage or on the local disk, depending on the server
	    // setting.
	    if(HadoopUtils.isHadoop){
	    	try {
	    		storeFile=HadoopUtils.getFile(location+filename);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	    }else{
            storeFile = new File(location+filename);
	    }
		if (storeFile!=null&&storeFile.exists() && storeFile.isFile()) {
			// An empty action, viewfile or viewimage hands the file to the DPS preview with the
			// client's screen width and a general file type detected from the name.
			if(StringUtils.isEmpty(nextdo)  || 
					nextdo.equalsIgnoreCase("viewfile") ||
					nextdo.equalsIgnoreCase("viewimage")	)
			{			

				DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
				sfp.viewSFP(storeFile.getParentFile().getAbsolutePath(), storeFile.getName(), storeFile.getName(), (int)Constants.getScreenWidth(ci,ci.getLoginType()), FiletypeDetector.getGneralFileType(filename));
			}
			else if (nextdo.equals("download")) {
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);

				dpo.setCommandType(dp.getCommandType());

				// "download" streams the stored file as application/octet-stream; setStoreType(1)
				// together with the store position tells the sender to read the body from that
				// path.
				dpo.header.put("Content-Type", "application/octet-stream");	// 二进制流文件
				dpo.setStoreType(1);
				try {
					// The file name bytes in the platform charset are reinterpreted as ISO-8859-1
					// for the header.
					dpo.header.put("Content-Disposition", "Attachment;filename=" + new String(filename.getBytes(),"ISO-8859-1"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				dpo.setStorePositon(location+filename);
				handle.SocketSend(session, dpo);								
			} else if (nextdo.equals("open")) {
				// "open" passes the file itself to the DPS node instead of a preview.
				DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
				sfp.viewLocalSFP(storeFile);
			}
		}

	}
		
	
	/**
	 * Copies per-request settings and the caller's identity onto a spider and returns the same
	 * instance. When the ClientInfo has no uid the remote address is used as the user id, and the
	 * attribute map is passed as a shallow HashMap clone so the spider sees the current session
	 * values without replacing the map itself.
	 */
	@SuppressWarnings("unchecked")
	public BsSpider SetInitValue(BsSpider _spider){
		
		
		_spider.setOutputType(outputType);
		_spider.setUserRequestTemplate(isUseRequestTemplate);
    	_spider.setLogFileName(logFileName);
		Element elemUserDefined=null;
		if(ci.getAttributes().get("UserDefined")!=null)
		    elemUserDefined=(Element) ci.getAttributes().get("UserDefined");
		if(elemUserDefined!=null)
			 _spider.setUserDefinedParams(elemUserDefined);
		
		_spider.setEnterpriseCode(ci.getEnterpriseCode());
		
		if(ci.getUid()!=null){
			_spider.setUserid(ci.getUid());
		}else{
			_spider.setUserid(ci.getRemoteAddress().toString());
		}
		
		_spider.setBranchId(ci.getBranchid());
		_spider.setBranchName(ci.getBranchname());
		
		_spider.setUserTrueName(ci.getTruename());
		_spider.setAppid(this.appid);
		_spider.setUsername(ci.getUsername());
		_spider.setPassword(ci.getPassword());
		_spider.setMapCI((HashMap<String, Object>)ci.getAttributes().clone());
		
		return _spider;
			
	}

	/**
	 * Turns every table element into a table holding copies of its cells followed by a CDATA
	 * section of row delimiters. Each replacement is done on the serialized document and reparsed,
	 * so doc becomes a new object per table, and identical tables are all replaced at once by
	 * String.replace.
	 */
	@SuppressWarnings("unchecked")
	public Document HandleTableForMsc(Document doc) {
	
		List<Element> list = (List<Element>) doc.selectNodes("//*[name()='table']");
		//查找table的元素
		if(list!=null && list.size()>0){
			for(int i=0; i<list.size(); i++){
				Element elementTable = DocumentHelper.createElement("table");
				Element element = list.get(i);
				// Rows are the tr and th children; a th directly under the table is treated as a
				// row and then searched for td/th cells.
				List<Element> listTr = (List<Element>)element.selectNodes("tr|th");
				
				for(int j=0;j<listTr.size();j++){
					elementTable.addText("|");
					Element elementTd = listTr.get(j);
					List<Element> listTd =(List<Element>)elementTd.selectNodes("td|th");
					for(int k=0;k<listTd.size();k++){
						Element ele = listTd.get(k);
						Document docTmp;
						try {
							// Each cell is reparsed on its own so its children can be copied into
							// a bare td without the original attributes.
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
				// Element.getText in dom4j reads only direct text, i.e. the delimiters: one row
				// with two cells gives "|||\n", stored as the CDATA "|||\r\n" after the two cells.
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
		list=null;
        return doc;
	}
	

	@SuppressWarnings("unchecked")
	public Document HandleTableForMsc3(Document doc) {
		
		if(doc.getRootElement()!=null && doc.getRootElement().attribute("title")!=null){
			doc.getRootElement().remove(doc.getRootElement().attribute("title"));
		}	
		
		List<Element> list = (List<Element>) doc.selectNodes("//*[name()='table']");
		//查找table的元素
		if(list!=null && list.size()>0){
			for(int i=0; i<list.size(); i++){
				Element element = list.get(i);
				if(element!=null && !element.isTextOnly()){
					
					Element elementTable = DocumentHelper.createElement("table");
					List<Element> listTr = (List<Element>)element.selectNodes("tr|th");
					elementTable.addText("\n");
					for(int j=0;j<listTr.size();j++){
						elementTable.addText("|");
						Element elementTd = listTr.get(j);
						List<Element> listTd =(List<Element>)elementTd.selectNodes("td|th");
						for(int k=0;k<listTd.size();k++){
							Element ele = listTd.get(k);
							Document docTmp;
							try {
								docTmp = DocumentHelper.parseText(ele.asXML());
									Element eleTmp = DocumentHelper.createElement("td");
									CopyChildNodes(docTmp.getRootElement(), eleTmp);
									if(!eleTmp.getText().equals("")){	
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
					
					
					// The rebuilt table is added as the last child of the former parent, so it
					// moves after any siblings that followed it; a table without a parent is left
					// as it was.
					if(element.getParent()!=null){
						Element elemParent=element.getParent();
						elemParent.remove(element);
						elemParent.add(elementTable.createCopy());
					}
				}
				else {
										
					element.getText();
                    
                    // A table holding only text keeps that text, moved into CDATA with line ends
                    // changed to CRLF.
                    CDATA data = DocumentHelper.createCDATA(element.getText().replaceAll("\n", "\r\n"));
				    
					element.setText("");
					element.add(data);
				}
			}
		}
        return doc;
	}
	
	/**
	 * Copies the children of one element into another: whitespace-only text is dropped, other
	 * unnamed nodes are added as text and named nodes are added as deep copies.
	 */
	private void CopyChildNodes(Element element,Element elemReturn){
		
		Iterator iter = element.nodeIterator();
		
		if (!iter.hasNext()){
			return;
		}
		
		while (iter.hasNext()){
			Node node = (Node) iter.next();
			if (node.getName() == null && node.getText().trim().equals("")){
				continue;
			}
			if (node.getName() == null){
				elemReturn.addText(node.getText());
			}else{
				elemReturn.add(((Element)node).createCopy());
			}
			
		}
		
		return;
	}
	
	/**
	 * Single sign-on into a backend system for the current user. It loads the login request
	 * configured for the app and system id, fills the user's mapped account name and decrypted
	 * password into its url and parameters, sends it, and checks the result with
	 * SpiderUtil.isLogin, following one server-message redirect if needed. On success the cookies,
	 * user-defined data and backend account are stored in the session, and an optional target url
	 * is fetched with the new cookies and rendered.
	 */
	@SuppressWarnings("unchecked")
	public void SSO(){
		

		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());

		// A fresh cookie map is needed here because user-defined cookies from the login
		// configuration are added to it below.
		HashMap<String, List<Cookie>> cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");
		
		if(cookies==null){
			cookies=new HashMap<String, List<Cookie>>();
		}
		
		String method = "GET";
		String params="";
		String charset="default";
		
		DefaultCredentialsProvider credentialsProvider=null;
		if(ci.getAttributes().get("CREDENTIALSPROVIDER")!=null)
			credentialsProvider=(DefaultCredentialsProvider) ci.getAttributes().get("CREDENTIALSPROVIDER");
	    
		 HashMap<String,HttpState> httpState=null;
		 if(ci.getAttributes().get("HTTPSTATE")!=null)
			 httpState=(HashMap<String,HttpState>)ci.getAttributes().get("HTTPSTATE");
	    
	    
		// The optional url, method, params and encoding describe the page to open after login;
		// params are decoded by HttpHelper first.
		String url=dp.getContentString("url");
		if (dp.getContentString("method") != null)
			method = dp.getContentString("method");
		if (dp.getContentString("params") != null)
			params = HttpHelper.decode(dp.getContentString("params"));
		if (dp.getContentString("encoding") != null)
			charset =  dp.getContentString("encoding");
		
		
	    String userid = ci.getUid(); 
	    String appid=dp.getContentString("appid");
	    String sysid=dp.getContentString("sysid");
	    
  		// The app id comes from the request, then from the client session, and finally from the
  		// login configuration when both are empty.
  		if(StringUtils.isEmpty(appid)){
  			appid=ci.getAppid();
  		}
	    
			HttpSource httpSource=SpiderUtil.getMdpRequest(appid,sysid,ci.getEnterpriseCode(),currentMdpConfigPath);

			// Without a login configuration for the app and system the user gets a localized
			// message and no request is sent.
			if(httpSource == null){
				sendServerMsg(LocaleUtils.mdp_Resources_81);
				return;
			}
			
			if(StringUtils.isEmpty(appid) && StringUtils.isNotEmpty(httpSource.getAppid())){
				appid=httpSource.getAppid();
			}
	    
		MipUserOfApp  userOfApp = null;
		
		MipUserOfAppServiceImpl mipUserOfAppServiceImpl =(MipUserOfAppServiceImpl)ServerConfig.beanFacotry.getBean("mipUserOfAppServiceImpl");
		
		try {
			// With an app id the exact user-to-app mapping is used; without one the user's first
			// mapping is taken.
			if (StringUtils.isNotEmpty(appid)) {
				userOfApp = mipUserOfAppServiceImpl.findMipUserOfAppByAppidAndUserid(userid, appid);
			} else {
				List<MipUserOfApp> list = mipUserOfAppServiceImpl.findMipUserOfAppByUserid(userid);
				if (list != null && list.size() > 0) {
					userOfApp = list.get(0);
				}
			}
		} catch (DaoException e1) {
			e1.printStackTrace();
		}
		
		// A mapping without a backend user name stops the flow with "account not found".
		if(userOfApp==null || StringUtils.isEmpty(userOfApp.getAppusername())){
			sendServerMsg("未找到客户系统账号!");
			return;
		}
		
		// The login values extend the map stored at login under LOGINDPCONTENT; when that map
		// exists, username and password are written into the session's map itself.
		HashMap<String,Object> hmParams= (HashMap<String,Object>) ci.getAttributes().get("LOGINDPCONTENT");
		
		if(hmParams==null){
			hmParams=new HashMap<String,Object>();
		}
		
		hmParams.put("username",userOfApp.getAppusername());
		
		String password ="";
		// The stored password is decrypted with the branch id as key when the client has one,
		// otherwise with the user's enterprise id; without a key the stored value is used as it
		// is.
		if(StringUtils.isNotEmpty(ci.getBranchid())){
			password =DecryptPassword(userOfApp.getApppassword(),ci.getBranchid());
		}else{
			MipSysuserServiceImpl mipSysuserServiceImpl=(MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
			MipSysuser user=mipSysuserServiceImpl.findMipSysuserByID(ci.getUid());
			if(user!= null){
				password = DecryptPassword(userOfApp.getApppassword(),user.getEnterpriseid());
			}
		}
		
		hmParams.put("password",password);
		
		// The cookie domain is taken from the configured url before the login values are
		// substituted into it.
		String domain=URIUtil.getDomainFormUrl(httpSource.getUrl());
		httpSource.setUrl(SpiderUtil.ReplaceLoginParameter(httpSource.getUrl(),hmParams));
		
		List<NameValuePair> parameters = httpSource.getParameters();
		
		parameters=SpiderUtil.ReplaceLoginParameter(parameters,hmParams);
		
		parameters=CookieUtil.processUserDefinedCookies(parameters,domain,cookies);
		
		String ENCODE=httpSource.getEncoding();

		BsSpider spider = new BsSpider(httpSource.getUrl(), parameters, httpSource.getMethod(), ENCODE,cookies,credentialsProvider,httpState,null,currentMdpConfigPath);

		Element elemUserDefined=null;
		if(ci.getAttributes().get("UserDefined")!=null)
			elemUserDefined=(Element) ci.getAttributes().get("UserDefined");
		//初始化SPIDER需要的参数
		spider=SetInitValue(spider);
		Document doc = spider.Transfer();
		cacheSpiderDataToUserSession(spider);
	     
	    // Cookies, HttpState and user-defined data from the login response are kept for the
	    // follow-up request.
	    httpState=spider.getHttpState();
		boolean isMultiPage=spider.isMutiPage();
		HashMap<String, List<Cookie>> cookie = (HashMap<String, List<Cookie>>) spider.getCookie();
		elemUserDefined=spider.getUserDefinedParams();
		spider.destory();
		spider=null;
		httpSource=null;
	    
		// A response root without a type attribute counts as a form.
		String type = "form";
		Element elemRoot = doc.getRootElement();
		if (elemRoot != null) {
			if (elemRoot.attributeValue("type") != null)
				type = elemRoot.attributeValue("type");
		}

		boolean islogin = false;		
		islogin = SpiderUtil.isLogin(elemRoot);
		String MSG="";
		// A servermsg/returnmsg that is not yet recognized as logged in is treated as a redirect
		// and followed once; the login fails with a message when the redirect yields nothing or
		// still does not look logged in, and any other response that is not logged in fails
		// directly.
		if (!islogin && type != null && (type.equals("returnmsg") || type.equals("servermsg"))) {
			doc = SpiderUtil.HandleRedirect(doc.getRootElement(), ENCODE, cookie,httpState,userid,outputType,elemUserDefined,currentMdpConfigPath);
			if(doc!=null && doc.getRootElement()!=null) {
				islogin = SpiderUtil.isLogin(doc.getRootElement());
				if (!islogin)
					MSG = LocaleUtils.mdp_Resources_82;
			}
			else
				MSG = LocaleUtils.mdp_Resources_83;
		}
		else if(!islogin)
		{
			MSG = LocaleUtils.mdp_Resources_84;
		}
		if(StringUtils.isNotEmpty(MSG)){
			sendServerMsg(MSG);
			return;
		}
		
		// Only a successful login replaces the session cookies and switches the ClientInfo to the
		// backend account name and decrypted password.
		ci.getAttributes().put("bscookie",cookie);
		ci.getAttributes().put("UserDefined",elemUserDefined);
		ci.setUsername(userOfApp.getAppusername());
		ci.setPassword(password);

		// A failure fetching the target page is only printed; the login response is then what the
		// client receives.
		if(StringUtils.isNotEmpty(url)){
			try {
				spider = new BsSpider(url,NameValuePair.toNameValuePairList(params),method,charset,cookie,credentialsProvider,httpState,null,currentMdpConfigPath);
	    		
	    		//初始化SPIDER需要的参数
	    		spider=SetInitValue(spider);
	    		
				doc=spider.Transfer();
				cookie=(HashMap<String, List<Cookie>>) spider.getCookie();
				cacheSpiderDataToUserSession(spider);
				spider.destory();
				spider = null;
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		sendMscDocument(doc,isMultiPage);

		}

	private void sendMscString(String xml){
		Document doc = null;
		try {
			doc = DocumentHelper.parseText(xml);
		} catch (DocumentException e) {
			e.printStackTrace();
		}		
		sendMscDocument(doc,false);
	}

	/**
	 * Final renderer for MSC documents. servermsg/returnmsg, grid, table and imageview roots go
	 * out as binary XML through their own senders; everything else becomes a form whose body, head
	 * and foot come from /msc, with paging, action rewriting and per-format attributes applied.
	 */
	@SuppressWarnings("unchecked")
	public void sendMscDocument(Document doc,boolean isMultiPage) {
		if (GlobalConfiguration.getConfiguration().isDebug()) {
			log.debug("OUT:" + doc.asXML());
		}
		Element elemRoot =(Element) doc.selectSingleNode("/msc");
		if(elemRoot==null) elemRoot = doc.getRootElement();
		String type = elemRoot.attributeValue("type");
		String action = elemRoot.attributeValue("action");
		
		if (type!=null && (type.equals("servermsg") || type.equals("returnmsg"))) {
			processServerMsg(elemRoot);
			return;
		}
		//grid二进制流输出
		else if (type!=null && type.equals("grid")) {
			processGrid(elemRoot);
			return;
			
	    }
		//table二进制流输出
		else if (type!=null && type.equals("table")) {
			processTable(elemRoot);
			return;			
	    }
		//imageview二进制流输出
		else if (type!=null && type.equals("imageview")) {
			processImageView(elemRoot);
			return;						
		}
		
		
		MSCFormMsg form = MSCFormMsgFactory.CreateMSCFormMsg(outputType);
		
				Element elemHeader = (Element) doc.selectSingleNode("/msc/head");
			
				if (elemHeader!=null){
					form.setHeader(elemHeader);
				}
				
				
				Element elemFoot=(Element) doc.selectSingleNode("/msc/foot");
				if (elemFoot!=null){
					form.setFoot(elemFoot);
				}
				
				
			Element bodyElem = (Element) doc.selectSingleNode("/msc/body");
			// Without /msc/body the whole root serves as body, after its head and foot children
			// are detached so they are not sent twice.
			if(bodyElem==null) {
				bodyElem=doc.getRootElement();
				
				//移除掉 head和foot 部分
				List list=doc.getRootElement().elements();
				for(int i=0;i<list.size();i++){
					Element elem=(Element)list.get(i);
					if(elem.getName().equalsIgnoreCase("foot")){
						elem.getParent().remove(elem);
				       
					}
					if(elem.getName().equalsIgnoreCase("head")){
						elem.getParent().remove(elem);
				       
					}
				    
				}
			}
			// For multi-page results the body is cut to a page of at most pageLength characters of
			// XML: 2000 by default, or the request's pagesize when above 0. A 5000-character body
			// with no pagesize therefore sends page 1 of 2000 characters.
			if(isMultiPage){
				int pageLength=2000;	//每页返回数据的最大字节数
				if(this.dp.getContentInt("pagesize")>0){
					pageLength=this.dp.getContentInt("pagesize");
				}				
				if(bodyElem!= null && bodyElem.asXML().length()>pageLength){
					Document docReturn = MscUtil.getContentByPage(1,pageLength,doc);
					bodyElem =(Element) docReturn.selectSingleNode("/msc/body");
				}
			}

			// A new body element receives the original body's attributes and content, so the form
			// gets a body element even when the source was the root.
			Element elemBody=DocumentHelper.createElement("body");
			List<Attribute> listAtt=bodyElem.selectNodes("attribute::*");
			
			if(listAtt!=null){
				for(Attribute att:listAtt){
					if(att==null) continue;
					elemBody.addAttribute(att.getName(), att.getValue());
				}
			}
			listAtt=null;
			
			elemBody.appendContent(bodyElem);
			form.setBody(elemBody);
				
			form.set_type(type);
			// Non-local actions are escaped in full and then the method and encoding parameters
			// are restored as separate parameters: "save.do?id=5&method=post" becomes
			// "?action=bs-transfer@mdp&url=save.do?id%3d5&method=post".
			if (action != null) {
				if(action.startsWith("?")){
					form.setAction(action);
				}else{
					action=action.replace("&amp;", "%26").replace("&", "%26").replace("=", "%3d").replace("method%3d", "method=").replace("%26method=", "&method=").replace("encoding%3d", "encoding=");
					form.setAction("?action=bs-transfer@mdp&url=" + action);
				}
			}
			//判断是否为MSC格式
			if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
				String maxpage = elemRoot.attributeValue("maxpage");
				if(StringUtils.isNotEmpty(maxpage)){
						form.setMaxpage(Integer.parseInt(maxpage));
				}
				String pageid = elemRoot.attributeValue("pageid");
				if(StringUtils.isNotEmpty(pageid)){
					form.setPageid(Integer.parseInt(pageid));
				}
				String line = elemRoot.attributeValue("line");
				if(StringUtils.isNotEmpty(line)){
					form.setLine(Integer.parseInt(line));
				}
				String statusbar_caption = elemRoot.attributeValue("statusbar_caption");
				if(StringUtils.isNotEmpty(statusbar_caption)){
					form.setStatusbar_caption(statusbar_caption);
				}
				// MSC forms without a title get a localized default title.
				String title = elemRoot.attributeValue("title");
				if(StringUtils.isNotEmpty(title)){
					form.setTitle(title);
				}else{
					form.setTitle(LocaleUtils.mdp_Resources_26);
				}
			}else if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
				String tmp=elemRoot.attributeValue("onSubmit");
				if(StringUtils.isNotEmpty(tmp)){
					form.setOnSubmit(tmp);
				}
				tmp=null;
				tmp=elemRoot.attributeValue("cache");
				if(StringUtils.isNotEmpty(tmp)){
					form.setCache(tmp);
				}
				tmp=null;
				tmp=elemRoot.attributeValue("id");
				if(StringUtils.isNotEmpty(tmp)){
					form.setId(tmp);
				}
				tmp=null;
				tmp=elemRoot.attributeValue("showHead");
				if(StringUtils.isNotEmpty(tmp)){
					form.setShowHead(tmp);
				}
				tmp=null;
				tmp=elemRoot.attributeValue("showFoot");
				if(StringUtils.isNotEmpty(tmp)){
					form.setShowFoot(tmp);
				}
				tmp=null;
				
			}
			// Any target value is kept as sent; without one the form opens in the current window.
			String target = elemRoot.attributeValue("target");
			if(StringUtils.isNotEmpty(target)){
				form.setTarget(target);
			}
			else{
					form.setTarget("_self");
			}
			String fullscreen = elemRoot.attributeValue("fullscreen");
			if(StringUtils.isNotEmpty(fullscreen)){
				if("true".equals(fullscreen))
				{
					form.setFullscreen("true");
				}
			}
			fullscreen=null;
			dpo.setMscObject(form);
			handle.SocketSend(session, dpo);
			
			return;
	}

	private void processServerMsg(Element elemRoot){
		// "//msg" searches the whole document, so the first msg anywhere is used.
		Element elemMsg = (Element)elemRoot.selectSingleNode("//msg");
		if (elemMsg != null) {
			String nextaction = elemMsg.attributeValue("nextaction");
			if(nextaction!=null && nextaction.indexOf("redirect")>-1){
				String url = SpiderUtil.getContentByRegex(nextaction, "redirect\\(([^\\)]+)\\)",1);
				if(url!=null && !url.equals(""))
				{
					if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")){
						url = url.replace("&", "%26");
						url = url.replace("=", "%3d");
						nextaction = SpiderUtil.replaceByRegex("redirect\\(([^\\)]+)\\)","redirect\\(\\?action=bs-transfer@mdp&url="+url+"\\)", nextaction);
						elemMsg.addAttribute("nextaction", nextaction);
					}else if(url.toLowerCase().startsWith("ftp://")){
						url =  url.replace("&", "%26");
						url = url.replace("=", "%3d");
						nextaction = SpiderUtil.replaceByRegex("redirect\\(([^\\)]+)\\)","redirect\\(\\?action=getftpfilelist@mdp&url="+url+"\\)", nextaction);
						elemMsg.addAttribute("nextaction", nextaction);
					}
				}
			}
		}
		
		try {
			this.sendBinary(elemRoot.asXML().getBytes("utf-8"), ci);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Grid data is sent as the /msc/body element when present, otherwise as the root itself.
	 */
	private void processGrid(Element elemRoot){
		Element elemBody = (Element) elemRoot.selectSingleNode("/msc/body");
		if(elemBody==null) elemBody =elemRoot;
		try {
			this.sendBinary(elemBody.asXML().getBytes("utf-8"), ci);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tables and image views are sent as the complete root element in UTF-8.
	 */
	private void processTable(Element elemRoot){
		try {
			this.sendBinary(elemRoot.asXML().getBytes("utf-8"), ci);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	
	private void processImageView(Element elemRoot){
		try {
			this.sendBinary(elemRoot.asXML().getBytes("utf-8"), ci);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Must run before anything reads mdpPack; BsTransfer and SnapShot call it first.
	 */
	private void BeforeBsTransfer() {
		mdpPack =FormatDataPackage();
	}

		/**
		 * 实现dataEntry中的数据动态到xml并进行格式化后处理
		 */
		@SuppressWarnings("unchecked")
		private MdpRequestPackage FormatDataPackage() {
			try {
				String requestTemplate = getRequestTemplate();
				if (StringUtils.isNotEmpty(requestTemplate)) {				
					isUseRequestTemplate = true;
					log.debug(LocaleUtils.mdp_Resources_69 + "：" + requestTemplate);
					Document dataEntryXml = FormatDataPackageToXml();
					if (dataEntryXml != null) {
						Document docFormated = null;
						// 使用XSLT
						if (requestTemplate.toLowerCase().endsWith(
								".xsl")) {
							
							// The XSLT must resolve inside <config>/template; a name that leaves
							// that folder leaves docFormated null, which falls back to the plain
							// package.
							String paramFormatXsltFullPath = currentMdpConfigPath + File.separatorChar + "template"
									+ File.separatorChar + requestTemplate;
							// The stylesheet cache time defaults to 60 and is replaced by
							// dh_xslt_cacheTime only when that parses as a long.
							long cacheTime = 60L;
							try {
								cacheTime = Long.parseLong(dp.getContentString("dh_xslt_cacheTime"));
							} catch (Exception ex) {
								cacheTime = 60L;
							}
							if (isWithinFolder(new File(currentMdpConfigPath + File.separatorChar + "template"),
									new File(paramFormatXsltFullPath))) {
								docFormated = XmlUtil.Dom4jXsltTransferXml(
										dataEntryXml, paramFormatXsltFullPath,
										cacheTime);
							}
						} else if (requestTemplate.toLowerCase().startsWith(
								"http://") || requestTemplate.toLowerCase().startsWith("https://")) {
							log.debug(LocaleUtils.mdp_Resources_70);
							// The parameter XML is posted to the template url and the returned
							// document is used as the reshaped request.
							docFormated = SpiderUtil.doPostByHttp(requestTemplate,dataEntryXml);
							
						}

						else if (requestTemplate.toLowerCase().startsWith(
								"com.calvolia.mdp.extention.")) {
							if (StringUtil.equals(requestTemplate, "java")) {
								log.debug(LocaleUtils.mdp_Resources_71);
								try {
									HashMap<String,Object> dataPackage=new HashMap<String,Object>();
									dataPackage.put("USERID", ci.getUid());
									dataPackage.put("USERNAME", ci.getUsername());
									dataPackage.put("COOKIES",ci.getAttributes().get("bscookie"));
								 
									Class c = Class.forName(requestTemplate);
									
								    Object o3 = c.getDeclaredConstructor().newInstance();
									Method m = c.getMethod(
											"Transfer", new Class[] { Document.class, HashMap.class});
									Object obj = m.invoke(o3,
											new Object[] { dataEntryXml, dataPackage });
									docFormated = (Document) obj;
									log.debug(LocaleUtils.mdp_Resources_72 + ":" + docFormated.asXML());
								} catch (BeansException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								} catch (ClassNotFoundException e) {										
									e.printStackTrace();
								} catch (InstantiationException e) {										
									e.printStackTrace();
								}
							}
						}
						// Without a reshaped document the raw request is used; in debug mode the
						// parameter XML is first written to a temp file and logged.
						if (docFormated == null) {
	
							if (GlobalConfiguration.getConfiguration().isDebug()) {		
								String srcFile=MdpUtil.createTempFile(dataEntryXml.asXML(),
										"metadata-request-", ".xml",currentMdpConfigPath+File.separatorChar+"temp")+ ";";
								
								if(MdpConfiguration.getConfiguration().isLogdebug())
								{
								    MdpLogsUtil.Log(ci.getUid(),appid,ci.getUsername(),ci.getBranchid(),ci.getEnterpriseCode(),ci.getBranchname(),1,dp.getContentString("url"),"",srcFile,0.0,0,Calendar.getInstance(),"",1);
								}
							}
							return MdpRequestPackage
									.getInstance(dp,ci);
						} else {
							
							Element elemetUserDefined=null;
							// More than one userdefined element is merged under a single new
							// userdefined element, and the originals are detached from the
							// document; a single one is detached as it is.
							if(docFormated.selectSingleNode("//userdefined")!=null){
								List<Element> listUserDefined=(List<Element>)docFormated.selectNodes("//userdefined");
								if(listUserDefined!=null && listUserDefined.size()>1){
									elemetUserDefined=DocumentHelper.createElement("userdefined");
									for(Element elemUserDefined:listUserDefined){
										if(elemUserDefined!=null){
											elemetUserDefined.add(elemUserDefined.createCopy());
											if(elemUserDefined.getParent()!=null){
												elemUserDefined.getParent().remove(elemUserDefined);
											}
										}
									}
								}else{
							        elemetUserDefined=(Element)docFormated.selectSingleNode("//userdefined");
									if(elemetUserDefined!=null) elemetUserDefined.getParent().remove(elemetUserDefined);
								}
							}
							
							// The session value is replaced even when none was found, so a
							// template response without userdefined clears the previous one.
							ci.getAttributes().put("UserDefined",elemetUserDefined);
							
							String srcFile="";
							// In debug mode both the parameter XML and the reshaped request are
							// kept as temp files, and their paths are joined with ";" for the MDP
							// log.
							if (GlobalConfiguration.getConfiguration().isDebug()) {
								
								srcFile=MdpUtil.createTempFile(dataEntryXml.asXML(),
										"metadata-request-", ".xml",currentMdpConfigPath+File.separatorChar+"temp")+ ";";
								srcFile += MdpUtil.createTempFile(docFormated.asXML(),
										"mdp-request-", ".xml",currentMdpConfigPath+File.separatorChar+"temp")+ ";";
								if(MdpConfiguration.getConfiguration().isLogdebug())
								{
								    MdpLogsUtil.Log(ci.getUid(),appid,ci.getUsername(),ci.getBranchid(),ci.getEnterpriseCode(),ci.getBranchname(),1,dp.getContentString("url"),"",srcFile,0.0,0,Calendar.getInstance(),"",1);
								}
								
							}
							
							return MdpRequestPackage
									.getInstance(dp,docFormated);
						}
					}
				}
			} catch (DocumentException e) {
				e.printStackTrace();
				log.warn(LocaleUtils.mdp_Resources_24 + "：" + "00202004");
			} catch (TransformerException e) {
				e.printStackTrace();
				log.warn(LocaleUtils.mdp_Resources_24 + "：" + "00202004");
				}
			return MdpRequestPackage.getInstance(dp,ci);
		}

		/**
		 * 获取后台请求模板
		 * 
		 * @return 后台请求模板文件名
		 */
		private String getRequestTemplate() {
			
			String requestTemplate = dp.getContentString("calvoliaRequestTemplate");
			//处理非法模板 
			if(!DhServerNameUtils.isCloud && !StringUtil.endsWith(requestTemplate,".xsl")){
				requestTemplate="";
				log.error(StringUtils.subStringBefore(requestTemplate,0));
			}
			
			return requestTemplate;
		}

		/**
		 * 把参数列表格式化为xml
		 * 
		 * @return Document
		 * @throws DocumentException
		 */
		@SuppressWarnings("unchecked")
		private Document FormatDataPackageToXml() throws DocumentException {
			String xml = "<request/>";
			// The userdefined element is included when it has no invoker attribute, or when its
			// ";"-separated invoker list contains the current template name; "a.xsl;b.xsl" plus
			// ";" contains "b.xsl;".
			if(ci.getAttributes().get("UserDefined")!=null){
				Element elemUserDefined= (Element)ci.getAttributes().get("UserDefined");
				
				String invoker=elemUserDefined.attributeValue("invoker");
				if(StringUtils.isNotEmpty(invoker)){
					String requestTemplate = getRequestTemplate();
					invoker=invoker+";";
				    if(invoker.indexOf(requestTemplate+";")>-1){		
				        xml = "<request>"+elemUserDefined.asXML()+"</request>";
				    }
				}else{
					xml = "<request>"+elemUserDefined.asXML()+"</request>";
				}
			}
			Document doc = DocumentHelper.parseText(xml);
			Element root = doc.getRootElement();
			HashMap<String, List<Object>> content=dp.getContent();
			if (content != null) {
				Set<String> keys = content.keySet();
				if (keys != null && keys.size() > 0) {
					if (root != null) {
						// An existing params element, for example one inside userdefined, is
						// reused; otherwise one is created.
						Node paramsNode = root.selectSingleNode("params");
						if (paramsNode == null) {
							paramsNode = root.addElement("params");
						}
						//对于多个具有相同key值的字段进行遍历
						for (String key : keys) {
							List<Object> list_v = content.get(key);
							// i is the position of the value within its key, used to read the
							// matching file, string or byte value.
							int i=0;
							for(Object o:list_v){
								String value="";
								// Uploaded file sets are saved into a new bsupload/<millis> folder
								// and the value becomes their paths joined by "|", for example
								// "p1|p2"; only part types 1 and 2 are listed. When no parts can
								// be read, the raw string is used instead, and the trailing "|" is
								// removed in both cases.
								if(key.startsWith("dh_fileset_")){
									String path=Constant.getMdpUploadPath()+File.separatorChar+"bsupload"+File.separatorChar+System.currentTimeMillis();
									File filePath = new File(path);
									if (!filePath.exists()){
										filePath.mkdirs();
									}
									List list=null;
									try{
										list=dp.getContentPE(path,key,i);
									}catch(Exception ex){
										list=null;
									}
									
									value="";
									if(list !=null ){
										
										for(int j=0;j<list.size();j++){
										    PEObject p=(PEObject)list.get(j);
										    //document
									        if(p.getPetype()==1){
				        				        	value=value+p.getFile().getPath()+"|";
									        }//picture
									        else if(p.getPetype()==2){
				        				        	value=value+p.getFile().getPath()+"|";
									        }
								    	}											
									}else if(StringUtils.isNotEmpty(dp.getContentString(key, false, i))){
										value=value+dp.getContentString(key, false, i)+"|";
									}
									if(value.endsWith("|")) value=value.substring(0, value.length()-1);
									
								}else if(key.startsWith("dh_sign_")){
									 // Signature fields carry image bytes: they are converted by
									 // ImageHelper and written as <key without dh_sign_>.jpg in a
									 // new bsupload folder, and the value becomes that file's
									 // path. In cloud mode with Hadoop the same bytes are also
									 // saved there. Without bytes the value stays empty.
									 String path=Constant.getMdpUploadPath()+File.separatorChar+"bsupload"+File.separatorChar+System.currentTimeMillis();
								     File filePath = new File(path);
								     if (!filePath.exists()){
									     filePath.mkdirs();
								     }
								     
								     //获取到签名图片文件
								     if(dp.getContentBytes(key,i)!=null && dp.getContentBytes(key,i).length>0){
								         String name=key.replace("dh_sign_","")+".jpg";
									     String filename = path+File.separatorChar+name;
									     File file=new File(filename);
									     if(file.exists()) file.delete();
									     FileOutputStream fos=null;
									     byte[] signByte=null;
									     try {									    	 
									    	 signByte=ImageHelper.getImage(dp.getContentBytes(key,i));
									     } catch (Exception ex) {
							
									    	 ex.printStackTrace();
									     }
									     try {
									    	 fos=new FileOutputStream(filename, true);  
			                    
									    	 fos.write(signByte);  
									    	 fos.flush();
										     value=filename;
										     if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop){
										    	 HadoopUtils.save(new ByteArrayInputStream(signByte),filename);
										     }
									     } catch (Exception e) {
										 e.printStackTrace();
									     }finally{
										     try {
											     fos.close();
										     } catch (IOException e) {
											     e.printStackTrace();
										     }
									     }
								     }
								}
								//附件类型判定
			    	            else if (o instanceof FileEntity){
							    	String path=Constant.getMdpUploadPath()+File.separatorChar+"bsupload"+File.separatorChar+System.currentTimeMillis();
							    	File filePath = new File(path);
							        if (!filePath.exists()){
							    	    filePath.mkdirs();
							        }
								    List list=null;
								    try{
									    list=dp.getContentPE(path,key,i);
								    }catch(Exception ex){
									    list=null;
								    }
							     
								    value="";
								     if(list !=null ){
			        		
			        		
									   for(int j=0;j<list.size();j++){
									       PEObject p=(PEObject)list.get(j);
									       //document
								           if(p.getPetype()==1){
			        				        	value=value+p.getFile().getPath()+"|";
								           }//picture
								           else if(p.getPetype()==2){
			        				        	value=value+p.getFile().getPath()+"|";
								           }
								       }
								    }else if(StringUtils.isNotEmpty(dp.getContentString(key, false, i))){
								    	value=value+dp.getContentString(key, false, i)+"|";
								    }
								    
								    if(value.endsWith("|")) value=value.substring(0, value.length()-1);
			    	            
				    	        }else{
								    // Ordinary fields use the string value at position i.
								    value = dp.getContentString(key,false,i);
								}
								// Values with an empty key are skipped, but i still advances.
								if (!key.equals("")) {	
									//防止增加dh_name_abc_0_1这样的节点
									if(key.startsWith("dh_name_")){
										key=key.replace("dh_name_","");
								        key=key.substring(0, key.lastIndexOf("_"));
									}
									
									// Only the text after the last "_" is kept:
									// "dh_savetocookie_sid" becomes "sid", and
									// "dh_savetocookie_user_id" becomes "id".
									if(key.startsWith("dh_savetocookie_")){
										key=key.substring(key.lastIndexOf("_")+1);
									}
									
									Element dataEntryEle = ((Element) paramsNode)
											.addElement("param");
                                    dataEntryEle.addAttribute("key", key);
                                    dataEntryEle.addAttribute("value", value);
								}
								i++;
							}
						}
					}
				}

			}
			
			// Identity values are always appended, whether or not any request parameters were
			// present.
			Element elemClientData=root.addElement("clientData");
			elemClientData.addElement("data").addAttribute("key","userid").addAttribute("value",ci.getUid());
			elemClientData.addElement("data").addAttribute("key","truename").addAttribute("value",ci.getTruename());
			elemClientData.addElement("data").addAttribute("key","appid").addAttribute("value",ci.getAppid());
			elemClientData.addElement("data").addAttribute("key","username").addAttribute("value",ci.getUsername());
		    
			MdpUtil.copyDataFromClientInfo(elemClientData,(HashMap<String, Object>)ci.getAttributes().clone());
			
			return doc;
		}


		
		/**
		 * Prefixes "dh_param_" to the name of each input or select whose name equals a parameter
		 * the MDP command itself uses, so a field named "url" is submitted as "dh_param_url" and
		 * cannot overwrite the command's own url when the form is posted back.
		 */
		@SuppressWarnings("unchecked")
		public void HandleConflictParams(Document doc){

			//解决冲突参数
			StringBuffer sbXPath=new StringBuffer();
			sbXPath.append("@name='action' ");
			sbXPath.append("or @name='url' ");
			sbXPath.append("or @name='appid' ");
			sbXPath.append("or @name='encoding' ");
			sbXPath.append("or @name='enctype' ");
			sbXPath.append("or @name='key' ");
			sbXPath.append("or @name='localurl' ");
			sbXPath.append("or @name='target' ");
			sbXPath.append("or @name='method'");
			//解决Action动作冲突(WEB)
			sbXPath.append("or @name='serveraction'");
			//解决Action动作冲突(WAP)
			sbXPath.append("or @name='_MSC_CMD_'");

			List<Element> conflictParamList = new ArrayList<Element>();
			List<Element> inputParams = doc.selectNodes("//*[(name() = 'input' or name() = 'select') and (" + sbXPath.toString() + ")]");
			if(inputParams!= null){
				conflictParamList.addAll(inputParams);
			}
			inputParams=null;
			sbXPath =null;
			for(Element ele : conflictParamList){		
				Attribute att = ele.attribute("name");
				if(null == att){
					att = ele.attribute("id");
				}
				if(null == att){
					continue;
				}
				att.setValue("dh_param_" + att.getValue());	
			}
			
			
			
		}
	
	/**
	 * Visible server message; most error paths in this node use it.
	 */
	public final void sendServerMsg(String msg) {
		sendServerMsg(msg,true);
	}
	
	/**
	 * The message is always flagged as a successful action, whatever it reports; isShow only
	 * controls whether the client displays it. A new package is used, not the shared one from
	 * execute.
	 */
	public void sendServerMsg(String msg, boolean isShow){
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());

		MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
        returnMsg.set_isactionsucces(true);
        returnMsg.set_msg(msg);
        returnMsg.set_show_msg(isShow);
        dpo.setMscObject(returnMsg);
        handle.SocketSend(session, dpo);
	}
	
	
	/**
	 * 从缓存中MSC返回给客户端
	 */
	public void getContentByCache()
	{
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		
		int pageid = 1;
		if(this.dp.getContentInt("pageid")>0){
		     pageid = this.dp.getContentInt("pageid");
		}
		
		int pageLength=2000;	//每页返回数据的最大字节数
		if(this.dp.getContentInt("pagesize")>0){
			pageLength=this.dp.getContentInt("pagesize");
		}				
	
		Document doc=null;
		if(ci.getAttributes().get("CacheMSC")!=null)
			doc=(Document)ci.getAttributes().get("CacheMSC");
		
		if(doc!=null){
			Document docReturn = MscUtil.getContentByPage(pageid,pageLength,doc);
		    Element elemBody =(Element) docReturn.selectSingleNode("/msc/body");
		    
		    //重新封装MSC
			MSCFormMsg form = MSCFormMsgFactory.CreateMSCFormMsg(outputType);
	        
	        String type="form";
	        if(doc.getRootElement().attributeValue("type")!=null)
	            type=doc.getRootElement().attributeValue("type");
	        
	        form.set_type(type);
			
	        // Unlike sendMscDocument, a non-local action is appended here without escaping.
	        if(doc.getRootElement().attributeValue("action")!=null && doc.getRootElement().attributeValue("action").startsWith("?")){
				form.setAction(doc.getRootElement().attributeValue("action"));
			}else{
				form.setAction("?action=bs-transfer@mdp&url=" + doc.getRootElement().attributeValue("action"));
			}
	        if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC))
	            form.setTitle(doc.getRootElement().attributeValue("title"));
	        
		    form.setBody(elemBody);
		    dpo.setMscObject(form);
		    handle.SocketSend(session, dpo);
		}
        return;
	}
	
	/**
	 * Lists an FTP or similar directory given as a url. The url is checked through TransferConfig,
	 * user, password, host, port and path are taken from the groups of the pattern of the FTPBase
	 * chosen for the url, and the server's listing is sent as XML. The outcome is written to the
	 * MDP log when log debugging is on.
	 */
	public void getftpfilelist(){
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);		
		double executeTime = 0;							//执行时长
		int statusCode = -1;							//MDP状态码
		String note = "";								//备注
		int isSuc = 1;													//是否成功
		String hostIp = "";
		int hostPort;
		String username="";
		String password="";
		String url = dp.getContentString("url");
		//当FTP为选中文件时，直接返回不连接服务器
		if(!StringUtils.endsWith(url, "/", 1)) return ;
		// 检查url是否合法
		TransferConfig tc = new TransferConfig(url,null,"","",currentMdpConfigPath);
		if(StringUtils.isNotEmpty(tc.getErrorMsg())){
			log.debug(LocaleUtils.mdp_Resources_40 + ": "+ url);
			sendBinary(LocaleUtils.mdp_Resources_40, ci);
			if(MdpConfiguration.getConfiguration().isLogdebug())
			{
				MdpLogsUtil.Log(ci.getUid(),appid,ci.getUsername(),ci.getBranchid(),ci.getEnterpriseCode(),ci.getBranchname(), 0, url, tc.getEncoding(), "", executeTime, statusCode, Calendar.getInstance(),"数据源不匹配",0);									
			}
			return;
		}
		
		// The configured encoding applies unless the request sends its own.
		String encoding = tc.getEncoding();							//编码方式
		if(StringUtils.isNotEmpty(dp.getContentString("encoding"))){
			encoding = dp.getContentString("encoding");
		}
		tc = null;	
		long dtStart = System.currentTimeMillis();			//起始时间
		
		FTPBase ftpBase = FTPBase.newInstance(url);
		String pattern = ftpBase.getPattern();
		username = SpiderUtil.getContentByRegex(url, pattern, 2);
		password = SpiderUtil.getContentByRegex(url, pattern, 3);
		hostIp= SpiderUtil.getContentByRegex(url, pattern, 4);
		// A missing or non-numeric port falls back to the protocol's default port.
		try {
			hostPort = Integer.parseInt(SpiderUtil.getContentByRegex(url,pattern, 6));
		} catch (Exception e) {
			e.printStackTrace();
			hostPort = ftpBase.getDefaultPort();
		}
		String path = SpiderUtil.getContentByRegex(url, pattern, 7);
		path = FTPUtil.handlePath(path);
		ftpBase.init(username, password, hostIp, hostPort, encoding);
		try {
			if (ftpBase.connectServer()) {
				Document docReturn = ftpBase.getListDocument(this.outputType, path);
				// For plain FTP, mode "passive" (case ignored) switches to passive mode and
				// anything else uses port mode; an MSC request with dl=sub gets a fresh fileset
				// root with id "list" instead of the default list document.
				if(ftpBase instanceof FTP){
					String dl = this.dp.getContentString("dl");
					String mode="port";
					
					if(StringUtils.isNotEmpty(dp.getContentString("mode"))){
						mode=dp.getContentString("mode");
					}
					
					boolean passiveMode=false;
					
					if(mode.toLowerCase().equals("passive")){
						passiveMode=true;
					}
					
					((FTP)ftpBase).setPassiveMode(passiveMode);
					
					if(this.outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC) && dl!=null && dl.equals("sub")){
						docReturn = DocumentHelper.createDocument(DocumentHelper.createElement("fileset"));
						docReturn.getRootElement().addAttribute("id", "list");
					}
				}
				docReturn = ftpBase.listFilesToXml(docReturn,this.outputType,path);
				ftpBase.destory();
				ftpBase = null;
				// statusCode 0 marks success in the MDP log; it stays -1 when listing fails.
				statusCode = 0;
				executeTime = DateUtils.getDateCount(dtStart);
				sendBinary(docReturn.asXML(), ci);
			} 
			else{
				executeTime = DateUtils.getDateCount(dtStart);
				sendServerMsg("FTP服务器连接失败!");
				if(MdpConfiguration.getConfiguration().isLogdebug()){
					MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), 0, url, encoding, "", executeTime, statusCode, Calendar.getInstance(),"连接失败", 0);
				}
				return;
			}
		} catch (Exception e) {
			note = e.getMessage();
			isSuc = 0;
			e.printStackTrace();
		}
		if(MdpConfiguration.getConfiguration().isLogdebug()){
			MdpLogsUtil.Log(ci.getUid(), ci.getAppid(), ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), 0, url, encoding, "", executeTime, statusCode, Calendar.getInstance(),note, isSuc);						
		}
	}
	
	
	//查看FTP服务器上的文件
	public void viewftpfile() {
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);		
		double executeTime = 0;							//执行时长
		int statusCode = -1;							//MDP状态码
		String note = "";								//备注
		int isSuc = 1;													//是否成功
		String hostIp = "";
		int hostPort;
		String username="";
		String password="";
		String url = dp.getContentString("url");
		String nextdo = dp.getContentString("do");
		if(!StringUtils.endsWith(url, "/", 1)){ return ;}
		
		// 检查url是否合法
		TransferConfig tc = new TransferConfig(url,null,"","",currentMdpConfigPath);
		if(StringUtils.isNotEmpty(tc.getErrorMsg())){
			log.debug(LocaleUtils.mdp_Resources_40 + ": "+ url);
			sendServerMsg(LocaleUtils.mdp_Resources_40);
			if(MdpConfiguration.getConfiguration().isLogdebug())
			{
				MdpLogsUtil.Log(ci.getUid(),appid,ci.getUsername(),ci.getBranchid(),ci.getEnterpriseCode(),ci.getBranchname(),0,url,tc.getEncoding(),"",executeTime,statusCode,Calendar.getInstance(),"数据源不匹配",0);								
			}
			return;
		}		
		String encoding = tc.getEncoding();							//编码方式
		if(StringUtils.isNotEmpty(dp.getContentString("encoding"))){
			encoding = dp.getContentString("encoding");
		}
		tc = null;	
		long dtStart = System.currentTimeMillis();			//起始时间
		String tmpLocation=ServerConfig.installdir+File.separatorChar+"tmp"+File.separatorChar+ci.getUid()+File.separatorChar+"d"+File.separatorChar;
		
		FTPBase ftpBase = FTPBase.newInstance(url);
		String pattern = ftpBase.getPattern();
		username = SpiderUtil.getContentByRegex(url, pattern, 2);
		password = SpiderUtil.getContentByRegex(url, pattern, 3);
		hostIp =  SpiderUtil.getContentByRegex(url, pattern, 4);
		try {
			hostPort = Integer.parseInt(SpiderUtil.getContentByRegex(url, pattern, 6));
		} catch (Exception e) {
			e.printStackTrace();
			hostPort = ftpBase.getDefaultPort();
		}
		String path = SpiderUtil.getContentByRegex(url, pattern, 7);
		path = FTPUtil.handlePath(path);
		ftpBase.init(username, password, hostIp, hostPort, encoding);
		if(ftpBase instanceof FTP){
			String mode="port";
			if(StringUtils.isNotEmpty(dp.getContentString("mode"))){
				mode=dp.getContentString("mode");
			}
			
			boolean passiveMode=false;
			
			if(mode.toLowerCase().equals("passive")){
				passiveMode=true;
			}
			
			((FTP)ftpBase).setPassiveMode(passiveMode);
		}
		try {
			if(ftpBase.connectServer()){
				String remotePath = "";
				String fileName = "";
				
				// The path is split at its last "/": "/docs/a.pdf" gives the folder "/docs" and
				// the file name "a.pdf".
				remotePath=path.substring(0, path.lastIndexOf("/"));
				
				remotePath=FTPUtil.handlePath(remotePath);
				fileName=path.substring(path.lastIndexOf("/")+"/".length());
				// A failed transfer is only noted for the log; the file check below decides what
				// the client sees.
				if(!ftpBase.downFile(remotePath, fileName, tmpLocation)){
					note="FTP下载失败";
					isSuc = 0;
				}
				ftpBase.destory();
				ftpBase=null;
				if(DhServerNameUtils.isCloud && HadoopUtils.isHadoop ){
					FileUtil.uploadFileToHadoop(tmpLocation+fileName , true, true);
				}
				
				executeTime = DateUtils.getDateCount(dtStart);
				statusCode = 0;
				
				DownloadContent dc =new DownloadContent();
				String contentType="";

				contentType=FileUtil.getContentType(fileName);

				dc.setContenttype(contentType);
				dc.setFiletype(8);
				dc.setLocation(tmpLocation);
				dc.setFilename(fileName);
				File storeFile = HadoopUtils.getFile(tmpLocation + fileName);
				if(storeFile!=null && storeFile.exists() && storeFile.isFile()){
					// Without a "do" value the file is previewed through DPS; "download" streams
					// it as an attachment and "open" hands it to the DPS node.
					if(StringUtils.isEmpty(nextdo)){
						DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
						sfp.viewSFP(storeFile.getParentFile().getAbsolutePath(), storeFile.getName(), storeFile.getName(), (int)Constants.getScreenWidth(ci,ci.getLoginType()),FiletypeDetector.getGneralFileType(fileName));
					}else{
						if (nextdo.equalsIgnoreCase("download")) {
							dpo.setCommandType(dp.getCommandType());
							dpo.header.put("Content-Type", "application/octet-stream");	//二进制流文件
							dpo.setStoreType(1);
							try{
								// The attachment name is URL-encoded as UTF-8, with the raw name
								// used when that encoding is unavailable.
								dpo.header.put("Content-Disposition", "Attachment;filename=" + URLEncoder.encode(fileName, "utf-8"));					
							}catch(UnsupportedEncodingException e){
								dpo.header.put("Content-Disposition", "Attachment;filename=" + fileName);
								e.printStackTrace();
							}
							dpo.setStorePositon(tmpLocation + fileName);
							handle.SocketSend(session, dpo);							
						} else if (nextdo.equalsIgnoreCase("open")) {
							DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
							sfp.viewLocalSFP(storeFile);
						}
					}
					
				}else{
					// A missing download is reported with a localized message and logged as a
					// failure.
					note="文件不存在或不是文件!";
					isSuc=0;
					dpo.setCommandType(dp.getCommandType());
					sendServerMsg(LocaleUtils.mdp_Resources_94);
				}
			}
			else{
				executeTime = DateUtils.getDateCount(dtStart);
				sendServerMsg("FTP服务器连接失败!");
				if(MdpConfiguration.getConfiguration().isLogdebug()){
					MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), 0, url, encoding, "", executeTime, statusCode, Calendar.getInstance(),"连接失败", 0);
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			note = e.getMessage();
			isSuc = 0;
		}
		if(MdpConfiguration.getConfiguration().isLogdebug()){
			MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), 0, url, encoding, "", executeTime, statusCode, Calendar.getInstance(),note, isSuc);						
		}
	}	
	
	/**
	 * Returns the upload form for an FTP folder; it only parses the url and builds the form, so no
	 * connection is made here. Errors are printed and nothing is sent.
	 */
	public void loadftpupload() {
		String hostIp = "";
		String username = "";
		String password = "";
		String url = dp.getContentString("url");
		if(!StringUtils.endsWith(url, "/", 1)){ return ;}

		// 检查url是否合法
		TransferConfig tc = new TransferConfig(url, null, "", "",currentMdpConfigPath);
		if (StringUtils.isNotEmpty(tc.getErrorMsg())) {
			log.debug(LocaleUtils.mdp_Resources_40 + ": " + url);
			sendBinary(LocaleUtils.mdp_Resources_40, ci);
			if (MdpConfiguration.getConfiguration().isLogdebug()) {
				MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), 0, url, tc.getEncoding(), "", 0.0, -1, Calendar.getInstance(), "数据源不匹配", 0);
			}
			return;
		}

		String encoding = tc.getEncoding(); // 编码方式
		if (StringUtils.isNotEmpty(dp.getContentString("encoding"))) {
			encoding = dp.getContentString("encoding");
		}
		tc = null;

		try {
			FTPBase ftpBase = FTPBase.newInstance(url);
			String pattern = ftpBase.getPattern();
			username = SpiderUtil.getContentByRegex(url, pattern, 2);
			password = SpiderUtil.getContentByRegex(url, pattern, 3);
			hostIp = SpiderUtil.getContentByRegex(url, pattern, 4);
			int hostPort;
			try {
				hostPort = Integer.parseInt(SpiderUtil.getContentByRegex(url,pattern, 6));
			} catch (Exception e) {
				e.printStackTrace();
				hostPort = ftpBase.getDefaultPort();
			}
			String path = SpiderUtil.getContentByRegex(url, pattern, 7);
			path = FTPUtil.handlePath(path);
			ftpBase.init(username, password, hostIp, hostPort, encoding);
			Document docReturn=null;
			if(ftpBase instanceof FTP){
				String mode="port";
				if(StringUtils.isNotEmpty(dp.getContentString("mode"))){
					mode=dp.getContentString("mode");
				}
				
				boolean passiveMode=false;
				
				if(mode.toLowerCase().equals("passive")){
					passiveMode=true;
				}
				
				((FTP)ftpBase).setPassiveMode(passiveMode);
			}
			docReturn = ftpBase.getUploadDocument(this.outputType, path);						
			sendBinary(docReturn.asXML(), ci);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the files posted as "files" to the FTP folder in the url and answers with the
	 * refreshed folder listing.
	 */
	public void ftpupload() {
	DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);		
	double executeTime = 0;							//执行时长
	int statusCode = -1;							//MDP状态码
	String note = "";								//备注
	int isSuc = 1;													//是否成功
	String hostIp = "";
	String username="";
	String password="";
	String url = dp.getContentString("url");
	//当FTP为选中文件时，直接返回不连接服务器
	if(!StringUtils.endsWith(url, "/", 1)) return ;
	// 检查url是否合法
	TransferConfig tc = new TransferConfig(url,null,"","",currentMdpConfigPath);
	if(StringUtils.isNotEmpty(tc.getErrorMsg())){
		log.debug(LocaleUtils.mdp_Resources_40 + ": "+ url);
		sendBinary(LocaleUtils.mdp_Resources_40, ci);
		if(MdpConfiguration.getConfiguration().isLogdebug())
		{
			MdpLogsUtil.Log(ci.getUid(),appid,ci.getUsername(),ci.getBranchid(),ci.getEnterpriseCode(),ci.getBranchname(),0,url,tc.getEncoding(),"",executeTime,statusCode,Calendar.getInstance(),"数据源不匹配",0);								
		}
		return;
	}
	
	String encoding = tc.getEncoding();							//编码方式
	if(StringUtils.isNotEmpty(dp.getContentString("encoding"))){
		encoding = dp.getContentString("encoding");
	}
	tc = null;	
	long dtStart = System.currentTimeMillis();			//起始时间
	try{
		FTPBase ftpBase = FTPBase.newInstance(url);
		String pattern = ftpBase.getPattern();
		username = SpiderUtil.getContentByRegex(url, pattern, 2);
		password = SpiderUtil.getContentByRegex(url, pattern, 3);
		hostIp = SpiderUtil.getContentByRegex(url, pattern, 4);
		int hostPort;
		try {
			hostPort = Integer.parseInt(SpiderUtil.getContentByRegex(url,pattern, 6));
		} catch (Exception e) {
			e.printStackTrace();
			hostPort = ftpBase.getDefaultPort();
		}
		String path = SpiderUtil.getContentByRegex(url, pattern, 7);
		path = FTPUtil.handlePath(path);
		ftpBase.init(username, password, hostIp, hostPort, encoding);
		if(ftpBase instanceof FTP){
			String mode="port";
			if(StringUtils.isNotEmpty(dp.getContentString("mode"))){
				mode=dp.getContentString("mode");
			}
			
			boolean passiveMode=false;
			
			if(mode.toLowerCase().equals("passive")){
				passiveMode=true;
			}
			
			((FTP)ftpBase).setPassiveMode(passiveMode);
		}
		// Posted files are first saved to a new ftpupload/<millis> folder under the MDP upload
		// path.
		String tmpPath=Constant.getMdpUploadPath()+File.separatorChar+"ftpupload"+File.separatorChar+System.currentTimeMillis();

		if(!ftpBase.connectServer()){
			executeTime = DateUtils.getDateCount(dtStart);
			sendServerMsg("FTP服务器连接失败!");
			if(MdpConfiguration.getConfiguration().isLogdebug()){
				MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), 0, url, encoding, "", executeTime, statusCode, Calendar.getInstance(),"连接失败", 0);						
			}
			return;
		}
		List list =dp.getContentPE(tmpPath, "files");
		// Each file keeps its local name on the server; a file that cannot be opened is skipped
		// and the others are still uploaded.
		for(int j=0;j<list.size();j++){
			PEObject p=(PEObject)list.get(j);
			File file=p.getFile();
			try {
				FileInputStream in  =new FileInputStream(file);
				ftpBase.upFile(path,file.getName(), in);
				if(in!=null){
					in.close();
					in=null;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The listing is built after all uploads, so the client sees the new files.
		Document docReturn = ftpBase.getListDocument(this.outputType, path);
		if(ftpBase instanceof FTP){
			String dl = this.dp.getContentString("dl");
			if(this.outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC) && dl!=null && dl.equals("sub")){
				docReturn = DocumentHelper.createDocument(DocumentHelper.createElement("fileset"));
				docReturn.getRootElement().addAttribute("id", "list");
			}
		}
		docReturn = ftpBase.listFilesToXml(docReturn,this.outputType,path);
		ftpBase.destory();
		ftpBase = null;
		statusCode = 0;
		executeTime = DateUtils.getDateCount(dtStart);
		sendBinary(docReturn.asXML(), ci);
	} catch (Exception e) {
		e.printStackTrace();
		note = e.getMessage();
		isSuc = 0;
		executeTime = DateUtils.getDateCount(dtStart);
	}
	if(MdpConfiguration.getConfiguration().isLogdebug()){
		MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), 0, url, encoding, "", executeTime, statusCode, Calendar.getInstance(),note, isSuc);						
	}
	}
	
	
	//Java扩展
	public void JavaExt() {
		
		BsSpider.pos=StringUtil.indexOf("", "http", BsSpider.pos);
		if(BsSpider.pos==-1)
		{
			return;
		}
		
		String className = "";
		String method = "";
		if(StringUtils.isNotEmpty(dp.getContentString("className"))){
			className = dp.getContentString("className");
		}
		if(StringUtils.isNotEmpty(dp.getContentString("method"))){
			method = dp.getContentString("method");
		}
		log.debug("调用java扩展...");
		Document doc=null;
		Method m = null;
		Vector<String> v = null;
		if (StringUtils.isNotEmpty(className) && StringUtils.isNotEmpty(method)) {
			v = new Vector<String>();
			int i = 0;
			// Arguments are read from p1, p2 and so on until the first missing number; with p1, p2
			// and p4 only two arguments are passed.
			while (true) {
				i++;
				if (dp.getContentString("p" + String.valueOf(i)) != null) {
					v.add(dp.getContentString("p" + String.valueOf(i)));
					continue;
				}
				break;
			}
			// The method is looked up with String for every parameter, so only methods whose
			// parameters are all Strings can be matched.
			Class[] arrType = new Class[v.size()];
			Object[] arrParams = new String[v.size()];
			for (int j = 0; j < v.size(); j++) {
				arrType[j] = String.class;
				arrParams[j] = v.get(j);
			}
			try {
				Class c = Class.forName(className);
				m = c.getMethod(method, arrType);
				// The Class object is passed as the receiver, which reflection accepts only for
				// static methods.
				doc = (Document)m.invoke(c, arrParams);
				c=null;
			} catch (Exception ex) {
				try {
					doc = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>调用java扩展失败,请检查传入的参数</msg></msc>");
				} catch (DocumentException e) {
				}
				ex.printStackTrace();
			}
			arrType=null;
			arrParams=null;
			try {
				// The result is serialized and parsed again so a document that cannot be
				// serialized, or a null result, becomes an error message.
				doc = DocumentHelper.parseText(doc.asXML());
			} catch (Exception e1) {
				try {
					doc = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>返回的XML数据格式不正确</msg></msc>");
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}
			// Anything whose root is not msc is replaced by a format error message.
			if (doc == null || doc.getRootElement() == null || !doc.getRootElement().getName().equals("msc")) {
				try {
					doc = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>返回的MSC数据格式不正确</msg></msc>");
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}
			
		}
		else{
			try {
				doc = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>没有指定调用的类名或方法名!</msg></msc>");
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
		MSCBinaryObject bins = new MSCBinaryObject();
		try {
			bins.setBinary(doc.asXML().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		DataPackageOut dps=new DataPackageOut(dp.getTrId(),ci);
		dps.setCommandType(dp.getCommandType());
		dps.setMscObject(bins);
		handle.SocketSend(session, dps);
		
		m = null;
		v = null;
		className = null;
		method = null;
		doc = null;
		return;
	}
	

	/**
	 * 获取MDP扩展用户列表
	 */
	private void getUserExtList(){
		String userId = ci.getUid();
		Document docExtention = DocumentHelper.createDocument(DocumentHelper.createElement("exts"));
		Element elemRoot = docExtention.getRootElement();
		elemRoot.addAttribute("outputType", this.outputType);
		
		//应用层
		String xslt = ServerConfig.WWWROOT;
		StringBuffer sb = new StringBuffer();
        // Trailing separators are removed from WWWROOT so the stylesheet path does not contain a
        // doubled separator.
        sb.append(handlePath(ServerConfig.WWWROOT));
        sb.append(File.separatorChar).append("xslt").append(File.separatorChar).append("mdp_userext_list.xsl");
		
		if(StringUtils.isNotEmpty(userId)){
			// 读取用户MDP扩展列表
			MdpExtentionServiceImpl mdpExtentionServiceImpl = 
				(MdpExtentionServiceImpl)ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
			List<MdpExtention> listExtention = null;
			try{
				listExtention = mdpExtentionServiceImpl.getMdpExtentionListByUserId(userId);
			}catch(DaoException e){
				e.printStackTrace();
			}
			
			mdpExtentionServiceImpl = null;
			
			if(listExtention != null && listExtention.size()>0){
				elemRoot.addAttribute("count", String.valueOf(listExtention.size()));
				Element elemExtention = null; 
				for(MdpExtention extention : listExtention){
					if(extention != null){
						elemExtention = elemRoot.addElement("ext");
						elemExtention.addAttribute("id", extention.getId());
						elemExtention.addAttribute("sysid", extention.getSysid());
						elemExtention.addAttribute("username", extention.getOauser());
						elemExtention.addAttribute("mobile", extention.getMobile()!=null?extention.getMobile():"");
					}
					
					elemExtention = null;
					extention = null;
				}
			}else{
			    elemRoot.addAttribute("count", "0");
			}
			
			listExtention = null;
		}
		
		Document docReturn = null;
		try {
			docReturn = XmlUtil.Dom4jXsltTransferXml(docExtention,sb.toString(),60L);
		} catch (TransformerException e1) {
			docReturn = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
			e1.printStackTrace();
		}
		
		try {
			this.sendBinary(docReturn.asXML().getBytes("utf-8"), ci);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取MDP扩展用户
	 */
	private void getUserExt(){
		String userId = ci.getUid();
		String id = dp.getContentString("extId");
		// 读取用户MDP扩展
		MdpExtentionServiceImpl mdpExtentionServiceImpl = 
			(MdpExtentionServiceImpl)ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
		MdpExtention extention = mdpExtentionServiceImpl.getMdpExtentionByPk(id);
		
		if(extention != null && extention.getUserid().equals(userId)){
			Document docExtention = DocumentHelper.createDocument(DocumentHelper.createElement("exts"));
			Element elemRoot = docExtention.getRootElement();
			elemRoot.addAttribute("outputType", this.outputType);
			//应用层
			String xslt = ServerConfig.WWWROOT;
			StringBuffer sb = new StringBuffer();
			sb.append(handlePath(ServerConfig.WWWROOT));
			sb.append(File.separatorChar).append("xslt").append(File.separatorChar).append("mdp_userext_show.xsl");
			
			
			elemRoot.addElement("id").setText(id);
			elemRoot.addElement("oaSysid").setText(extention.getSysid());
			elemRoot.addElement("oaUser").setText(extention.getOauser());
			elemRoot.addElement("mobile").setText(extention.getMobile()!=null?extention.getMobile():"");
			
			Document docReturn = null;
			try {
				docReturn = XmlUtil.Dom4jXsltTransferXml(docExtention,sb.toString(),60L);
			} catch (TransformerException e) {
				docReturn = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
				e.printStackTrace();
			}			
			try {
				this.sendBinary(docReturn.asXML().getBytes("utf-8"), ci);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除MDP扩展用户
	 */
	private void removeExtUsers(){
		String userId = ci.getUid();
		
		HashMap<String, List<Object>> paramsMap = this.dp.getContent();
		List<Object> listParam = paramsMap.get("ids");
		
		if(listParam!=null && listParam.size()>0){
			int index = 0;
			// 读取用户MDP扩展列表
			MdpExtentionServiceImpl mdpExtentionServiceImpl = 
				(MdpExtentionServiceImpl)ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
			MdpExtention extention = null;
			String id = null;
			for(Object obj : listParam){
				// index counts only string and byte entries, so it matches the position
				// getContentString reads for those values.
				if((obj instanceof String) || (obj instanceof byte[])){
					id = null;
					id = this.dp.getContentString("ids",false,index);				
					if(StringUtils.isNotEmpty(id)){
						extention = null;
						extention = mdpExtentionServiceImpl.getMdpExtentionByPk(id);
						if(extention!=null && extention.getUserid().equals(userId)){
							mdpExtentionServiceImpl.removeMdpExtByPk(id);
						}
					}
					index++;
				}
			}
			
			mdpExtentionServiceImpl = null;
			extention = null;
		}
		
		listParam = null;
		paramsMap = null;
		userId = null;
		
		this.getUserExtList();
	}
	
	/**
	 * Loads the account named by extId for editing; an account owned by someone else is ignored
	 * and the create form is shown instead.
	 */
	private void showUserExtCreate(){
		String userId = ci.getUid();
		String id = this.dp.getContentString("extId");
		
		MdpExtention extention = null;
		if(StringUtils.isNotEmpty(id)){
			// 读取用户MDP扩展
			MdpExtentionServiceImpl mdpExtentionServiceImpl = 
				(MdpExtentionServiceImpl)ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
			extention = mdpExtentionServiceImpl.getMdpExtentionByPk(id);
			
			if(extention!= null && extention.getUserid().equals(userId) == false){
				extention = null;
			}
			
			mdpExtentionServiceImpl = null;					
		}
		
		this.showUserExtCreate(extention);

		extention=null;
	}
	
	/**
	 * 呈现MDP扩展用户输入界面
	 * @param extention
	 */
	private void showUserExtCreate(MdpExtention extention){
		ci.getUid();
		ci.getEnterpriseCode();
		
		String id = "";
		String oaSysid = "";
		String oaUser = "";
		String oaPass = "";
		String mobile = "";
		String pass = "";
		boolean isCreate = false;
		
		if(extention != null){
			id = extention.getId();
			oaSysid = extention.getSysid();
			oaUser = extention.getOauser();
			mobile = extention.getMobile(); 
			pass = extention.getOapwd();
		}else{
			isCreate = true;
		}
		
		Document docExtention = DocumentHelper.createDocument(DocumentHelper.createElement("exts"));
		Element elemRoot = docExtention.getRootElement();
		elemRoot.addAttribute("outputType", this.outputType);
		elemRoot.addAttribute("isCreate", String.valueOf(isCreate));
		
		//应用层
		String xslt = ServerConfig.WWWROOT;
		StringBuffer sb = new StringBuffer();
		sb.append(handlePath(ServerConfig.WWWROOT));
		sb.append(File.separatorChar).append("xslt").append(File.separatorChar).append("mdp_userext_showcreate.xsl");
		
		if(!isCreate){			
			elemRoot.addElement("id").setText(id);
			elemRoot.addElement("oaSysid").setText(oaSysid);
			elemRoot.addElement("oaUser").setText(oaUser);
			elemRoot.addElement("mobile").setText(mobile!=null?mobile:"");
			
			elemRoot.addElement("pass").setText(DecryptPassword(pass));
		}
		
		Document docReturn = null;
		try {
			docReturn = XmlUtil.Dom4jXsltTransferXml(docExtention,sb.toString(),60L);
		} catch (TransformerException e) {
			docReturn = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
			e.printStackTrace();
		}	
		try {
			this.sendBinary(docReturn.asXML().getBytes("utf-8"), ci);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 新增或更新MDP扩展用户
	 */
	private void updateUserExt(){
		String userId = ci.getUid(); 
		MipSysuserServiceImpl mipSysuserServiceImpl = 
			(MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		MipSysuser user=mipSysuserServiceImpl.findMipSysuserByID(userId);
		String enterpriseid=user.getEnterpriseid();
		
		
		String oaSysid = this.dp.getContentString("oaSysid");
		String oaUser = this.dp.getContentString("oaUser");
		String mobile = this.dp.getContentString("mobile");
		String oaPass = this.dp.getContentString("oaPass");
	
		// 读取用户MDP扩展列表
		MdpExtentionServiceImpl mdpExtentionServiceImpl = 
			(MdpExtentionServiceImpl)ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
		
		MdpExtention extention = null;
		if(StringUtils.isNotEmpty(this.dp.getContentString("extId"))){
			String id = this.dp.getContentString("extId");
			extention = mdpExtentionServiceImpl.getMdpExtentionByPk(id);
			// Only the owner can update, and only non-empty fields replace stored values; a new
			// password is stored encrypted.
			if(extention!=null && extention.getUserid().equals(userId)){
				if(StringUtils.isNotEmpty(enterpriseid)){
					extention.setEnterpriseid(enterpriseid);
				}
				if(StringUtils.isNotEmpty(oaUser)){
					extention.setOauser(oaUser);
				}
				if(StringUtils.isNotEmpty(mobile)){
					extention.setMobile(mobile);
				}
				if(StringUtils.isNotEmpty(oaPass)){
					extention.setOapwd(EncryptPassword(oaPass));
				}
				if(StringUtils.isNotEmpty(oaSysid)){
					extention.setSysid(oaSysid);
				}
				mdpExtentionServiceImpl.updateMdpExtention(extention);
			}
			
			id = null;
		}else{
			// Creating an account requires the user id, system id, account name and password.
			if(StringUtils.isNotEmpty(userId) &&
					StringUtils.isNotEmpty(oaSysid) &&
					StringUtils.isNotEmpty(oaUser) && 
					StringUtils.isNotEmpty(oaPass)){
				extention = new MdpExtention();
				oaPass = EncryptPassword(oaPass);
				extention.setOapwd(oaPass!=null?oaPass:"123456");
				extention.setUserid(userId);
				extention.setSysid(oaSysid);
				extention.setEnterpriseid(enterpriseid);
				extention.setOauser(oaUser);
				extention.setMobile(mobile!=null?mobile:"");
				mdpExtentionServiceImpl.createMdpExtention(extention);
			}
		}
		
		userId = null;
		oaSysid = null;
		oaUser = null;
		mobile = null;
		
		mdpExtentionServiceImpl = null;
		extention = null;
		this.getUserExtList();		
	}
	
	@SuppressWarnings("unchecked")
	public void SnapShot(){
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		
		BeforeBsTransfer();

	    
		if (StringUtils.isEmpty(mdpPack.getUrl())) {
			//处理直接使用MSC作为返回数据情况
	    	String xmlMsc=mdpPack.getMsc();
	    	if(StringUtils.isEmpty(xmlMsc)){
	    		log.error(LocaleUtils.mdp_Resources_24 + "：" + "00201002");
	    		sendServerMsg(LocaleUtils.mdp_Resources_78);
		        return;
	    	}
	    	Document doc = null;
	    	try {
				doc = DocumentHelper.parseText(xmlMsc);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
	    	if(GlobalConfiguration.getConfiguration().isEnableMscAutoTransferMsc3() && outputType.equals(Constants.OUTPUT_TYPE_MSC3)
	    			&& TransferUtil.getMscVersion(doc).equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
	    		try{
	    			doc=TransferUtil.TransferMsc2ToMsc3(doc);
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    	}
	    	if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
				doc = HandleTableForMsc3(doc);
			}
			else{
				doc = HandleTableForMsc(doc);
			}	    		
	    	sendMscDocument(doc,false);
	    	return;
	    }
		
		String url=mdpPack.getUrl();

		if(StringUtils.isNotEmpty(url)){
		     url = url.trim();
			 // Unlike BsTransfer, the url is also decoded by HttpHelper before use.
			 url = HttpHelper.decode(url);
		}
		
		if (StringUtils.isNotEmpty(url) && !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
			url = "http://" + url;
		}
		
		String postMethod = mdpPack.getMethod();

		// 提交方式
		if (StringUtils.isNotEmpty(postMethod)) {
			postMethod = postMethod.toUpperCase();
		} else {
			postMethod = "DEFAULT";
		}

		// 编码
		String strEncoding=mdpPack.getEncoding();
		String encoding="default";
		if (StringUtils.isNotEmpty(strEncoding)) {
			encoding=strEncoding;
		} 

		
		HashMap<String, List<Cookie>> cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");
		
		String domain=URIUtil.getDomainFormUrl(mdpPack.getUrl());
		List<NameValuePair> requestParameters=processRequestParameters(mdpPack.getRequestParameters(),cookies,domain);

		url=SpiderUtil.replaceUrlByRegex(url);
		
		//解决冲突参数
		requestParameters=SpiderUtil.RevertConfilictParameter(requestParameters);
		
		String referer="";
		if(ci.getAttributes().get("referer")!=null)
			referer=ci.getAttributes().get("referer").toString();

		DefaultCredentialsProvider credentialsProvider=null;
		if(ci.getAttributes().get("CREDENTIALSPROVIDER")!=null)
			credentialsProvider=(DefaultCredentialsProvider) ci.getAttributes().get("CREDENTIALSPROVIDER");
	    
		 HashMap<String,HttpState> httpState=null;
		 if(ci.getAttributes().get("HTTPSTATE")!=null)
			 httpState=(HashMap<String,HttpState>) ci.getAttributes().get("HTTPSTATE");
		 BsSpider spider =null;
		//处理连续发送请求
		List<Request> list=mdpPack.getListRequest();
		String _url="";
		String _method="";
		String _encoding="default";
		List<NameValuePair> _requestParameters=null;
    	if(mdpPack.isMultiRequest()==true && list!=null && list.size()>0){
    		for(Request req:list){
				 _url="";
				 _method="";
				 _encoding="default";
    			if(StringUtils.isEmpty(req.getUrl())){
    				continue;
    			}
    	
    			_url=req.getUrl().trim();
    			domain=URIUtil.getDomainFormUrl(_url);
    			if(StringUtils.isNotEmpty(req.getMethod()))
    			     _method=req.getMethod().toUpperCase();
    			else
    				 _method="DEFAULT";
    			
    			if(StringUtils.isNotEmpty(req.getEncoding()))
    				_encoding=req.getEncoding();
    			
    			cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");
    			_requestParameters=processRequestParameters(req.getRequestParameters(),cookies,domain);

    			_url=SpiderUtil.replaceUrlByRegex(_url);
    			_requestParameters=SpiderUtil.RevertConfilictParameter(_requestParameters);
    			
    			spider = new BsSpider(_url, _requestParameters, _method,_encoding,cookies,credentialsProvider,httpState,referer,currentMdpConfigPath);
        		//初始化SPIDER需要的参数
        		spider=SetInitValue(spider);
        		spider.Transfer();
        		cacheSpiderDataToUserSession(spider);
        		httpState=spider.getHttpState();
        		spider.destory();
        		spider=null;
    			
    		}
    		
    	}

    	spider = new BsSpider(url, requestParameters, postMethod,encoding,cookies,credentialsProvider,httpState,referer,currentMdpConfigPath);
		//初始化SPIDER需要的参数
		spider=SetInitValue(spider);

		if(ServerConfig.cacheUserCI.containsKey(ci.getUid())){
			ServerConfig.cacheUserCI.remove(ci.getUid());
		}
		ServerConfig.cacheUserCI.put(ci.getUid(),ci);
		
		Document doc=spider.Transfer();
		cacheSpiderDataToUserSession(spider);
		
		String type=doc.getRootElement().attributeValue("type");
		//重定向处理
		if("servermsg".equalsIgnoreCase(type) || "returnmsg".equalsIgnoreCase(type)){
			String script="";
			Element elemScript=(Element)doc.selectSingleNode("//script[1]");
			if(elemScript!=null){
				 script=elemScript.getTextTrim();
			}
			if(script.startsWith("application.getActiveWindow().location.href")){
				log.debug("snapshot redirect ...");
				List<NameValuePair> parameters =new ArrayList<NameValuePair>();
				script=SpiderUtil.getContentByRegex(script, "location\\.href\\s*=\\s*[\"|'](.*)[\"|']",1);
				
				if(script!= null){
					if(script.startsWith("?action=bs-transfer@mdp")){
				         script = script.substring(script.indexOf("url="));
				         String[] params = script.split("&");
					     for (String p : params){
							if (p.startsWith("url=")){
								url = p.substring(4).replace("%26", "&").replace("%3d", "=").replace("%25", "%");
							}
							else if (p.startsWith("method="))							
								postMethod = p.substring(7);
							else if (p.startsWith("encoding="))
								encoding = p.substring(9);
							else
							{			
								String k="",v="";
								if(p.indexOf("=")>-1){
									k=p.substring(0, p.indexOf("="));
									v=p.substring(p.indexOf("=")+1);
								}else{
									v=p;
								}
							    parameters.add(new NameValuePair(k,v));
							}
						 }
					}else if(script.startsWith("http")){
						url=script;
						postMethod="GET";
					}
			    }

		        spider = new BsSpider(url, parameters, postMethod,encoding,cookies,credentialsProvider,httpState,referer,currentMdpConfigPath);
			    //初始化SPIDER需要的参数
			    spider=SetInitValue(spider);
	           
				spider.Transfer();
				if(ServerConfig.cacheUserCI.containsKey(ci.getUid())){
		    		ServerConfig.cacheUserCI.remove(ci.getUid());
				}
				ServerConfig.cacheUserCI.put(ci.getUid(),ci);
				cacheSpiderDataToUserSession(spider);
				
			}
		}
		

		httpState=spider.getHttpState();

		//内容进一步处理
		encoding = spider.getTransferConfig().getEncoding();
		String content = spider.getContentAsString();
		//将相对路径转换为绝对路径
		String regex = "(href|src)=(\"|')?(?!http://)([^\"'\\s>]+)(\"|')?";
				
		String baseUrl=url;			
		Pattern pattern=Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);						
		Matcher matcher = pattern.matcher(content);

	
		while(matcher.find()){
			if(matcher.groupCount()>2){
				String tag = matcher.group(0);					
				String value = matcher.group(3);
			    String absoluteUrl="";
				if(value.startsWith("?")){
				   if(baseUrl.indexOf("?")>-1)
					    absoluteUrl=baseUrl.substring(0,baseUrl.indexOf("?"))+value; 
				   else
					   absoluteUrl=baseUrl+value; 
				}else{
				   absoluteUrl = SpiderUtil.TransferUrl(value, baseUrl);
				}
				try{
					// Each match is rewritten with double quotes; a url containing "$" or "\"
					// makes replaceAll throw, and such tags are left as they were.
					String replacement=tag.replaceAll(regex, "$1=\"" + absoluteUrl +"\"");
					content = content.replace(tag, replacement);
				}catch(Exception e){
					
				}
			}
		}
		//处理iframe
		regex = "<(frame|iframe)([^>]+)>";	
		Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);						
		matcher = p.matcher(content);	
		while(matcher.find()){
			if(matcher.groupCount()>1){
				String frameTag = matcher.group(0);	
				String regexHref = "(src)=(\"|')?([^\"'\\s>]+)(\"|')?";
				String href=SpiderUtil.getContentByRegex(frameTag, regexHref,3);
				if(StringUtils.isEmpty(href)) continue;
				spider =new BsSpider(href, null , "GET",encoding,cookies,credentialsProvider,httpState,referer,currentMdpConfigPath);
				spider.Transfer();
				String frameContent = spider.getContentAsString();		
				if(StringUtils.isEmpty(frameContent)) continue;
				httpState=spider.getHttpState();
			
				//处理iframe的跟踪代码，将相对跟踪转换为绝对路径
				regex = "(href|src)=(\"|')?(?!http://)([^\"'\\s>]+)(\"|')?";
				frameContent = frameContent.replaceAll(regex,"$1=\"" + baseUrl + "$3\"");								
						
				String filepath = MdpUtil.createTempFile(frameContent, "html-snapshot-", ".htm",encoding, currentMdpConfigPath+File.separatorChar+"temp",true);
				// quoteReplacement keeps backslashes in Windows temp paths from being read as
				// escapes.
				content = content.replace(frameTag, frameTag.replaceAll(regexHref, Matcher.quoteReplacement("src=\"" + filepath + "\"")));
			}
		}
		cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        // Images are downloaded into a folder named after the current day under <config>/temp.
        String tmplocation=currentMdpConfigPath+File.separatorChar+"temp"+File.separatorChar+sdf.format(new Date())+File.separatorChar;

		//处理图片
		regex = "<(img|IMG|Img)([^>]+)>";	
		p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);						
		matcher = p.matcher(content);	
		// Each image source is fetched and its src is replaced by the downloaded file name; any
		// download failure ends the snapshot with an error message marked as unsuccessful.
		while(matcher.find()){
			if(matcher.groupCount()>1){
				String frameTag = matcher.group(0);	
				String regexHref = "src=(\"|')?([^\"'\\s>]+)(\"|')?";
				String href=SpiderUtil.getContentByRegex(frameTag, regexHref,2);
				if(StringUtils.isEmpty(href)) continue;
				
				try {
					BsSpider bsSpider =new BsSpider(href, null , "GET",encoding,cookies,credentialsProvider,httpState,referer,currentMdpConfigPath);
					bsSpider.Transfer();
					httpState=spider.getHttpState();

					DownloadContent dc=bsSpider.getContentAsDownload(new DownloadProviderImpl(dp,tmplocation));

				    if(dc!=null){
				    	log.debug("下载图片:"+dc.getLocation()+File.separatorChar+dc.getFilename());
				    	content=content.replace(frameTag,frameTag.replaceAll(regexHref, "src=\"" + dc.getFilename() + "\""));
				    }

				} catch (Exception e) {
					e.printStackTrace();
					dpo.setCommandType(dp.getCommandType());
					MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
					returnMsg.set_isactionsucces(false);
					returnMsg.set_show_msg(true);
			        returnMsg.set_msg(e.getMessage());
			        dpo.setMscObject(returnMsg);
			        handle.SocketSend(session, dpo);
					 
				     return ;

				}		
				

			}
		}
		
		
		// The page is written with the page's encoding; the helper's returned path is appended to
		// <config>/temp, and on Windows slashes become backslashes.
		String htmlPath = MdpUtil.createTempFile(content, "html-snapshot-", ".htm",encoding, currentMdpConfigPath+File.separatorChar+"temp",true);
		
		htmlPath = currentMdpConfigPath+File.separatorChar + "temp" + htmlPath;
		if(SystemUtils.isWindowsSystem())htmlPath=htmlPath.replace("/", "\\");
		
		// The image is named after the page title, or a default name, with whitespace, "/", "\"
		// and ":" replaced: "Q3 report/final" becomes "Q3_report_final.png".
		String imgName= SpiderUtil.getContentByRegex(content,"<title>([^<]+)</title>",1); 
		if(StringUtils.isEmpty(imgName))
			imgName="网页图片";
		imgName=imgName.trim().replaceAll("[\\s/\\\\:]", "_")+".png";

		// Only session cookies valid for the page's host and url are passed, as "name=value;"
		// pairs with whitespace removed.
		StringBuffer sbCookies = new StringBuffer();
		// 获取本次请求的cookies
        URL safeUrl = UrlUtils.toUrlSafe(url);
        List<Cookie> currCookies = CookieUtil.getCookiesByDomain(safeUrl.getHost(), cookies);
        
        if(currCookies != null){
			for (Cookie cookie : currCookies) {
				if(CookieUtil.ValidateCookie(cookie, safeUrl)){
					sbCookies.append((cookie.getName() + "=" + cookie.getValue()).replaceAll("\\s", ""));
					sbCookies.append(";");
				}
			}
		}

		// 拼接截图命令
		String snapshotCmd = MdpConfiguration.getConfiguration().getSnapshotCmd();
		snapshotCmd=snapshotCmd.replace("{HtmlPath}", htmlPath);
		snapshotCmd=snapshotCmd.replace("{Cookies}", sbCookies.toString());
		if (snapshotCmd.contains("{mdp.snapshot.saveto}")) {
			String savePath = MdpConfiguration.getConfiguration().getSnapshotSaveTo();
			snapshotCmd=snapshotCmd.replace("{mdp.snapshot.saveto}", savePath);
			snapshotCmd += File.separatorChar + imgName;
			
			File saveFile = new File(savePath);
			if (!saveFile.exists()) {
				saveFile.mkdirs();
			}
		}
		
		try{
			// The call blocks until the external command exits; a failure to start it is only
			// logged at debug level.
			Process pp = java.lang.Runtime.getRuntime().exec(snapshotCmd);
			pp.waitFor();
			pp.destroy();
		}catch(IOException ex){
			log.debug(ex.getMessage());
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// A timestamp plus a random number gives each stored snapshot a unique name.
		String newImgName = System.currentTimeMillis() + "_" + Math.random() + ".png";
		//截图文件
		String imgPath = MdpConfiguration.getConfiguration().getSnapshotSaveTo() + File.separatorChar + imgName;
		//转存到截图目录
		String newImgPath = ServerConfig.installdir + File.separatorChar + "tmp" + File.separatorChar +
						    ci.getUid() + File.separatorChar + "snapshot" + File.separatorChar + newImgName;
		File srcFile = new File(imgPath);
		// The command is considered successful only if the expected PNG exists in the save folder;
		// it is moved to the user's snapshot folder and previewed with file type 4.
		if (srcFile.exists()) {
			File storeFile = new File(newImgPath);
			try {
				storeFile.getParentFile().mkdirs();
				FileUtils.copyFile(srcFile, storeFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// 删除截图
			srcFile.delete();
			
			log.debug("截图保存地址:"+ storeFile.getAbsolutePath());
			
			//生成截图成功，呈现到客户端
			if (storeFile!=null&& storeFile.exists() && storeFile.isFile()) {
				DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
				sfp.viewSFP(storeFile.getParentFile().getAbsolutePath(), storeFile.getName(), storeFile.getName(), (int)Constants.getScreenWidth(ci,ci.getLoginType()),4);
			}
		} else {
			sendServerMsg("截图失败");
		}
		
	}	
	
	/**
	 * Names of the command's own request parameters; processRequestParameters drops them so they
	 * are never forwarded to the backend. Only the keys are used.
	 */
	public static HashMap<String,String> mapLocalKey=new HashMap<String,String>();
	static {
		mapLocalKey.put("serveraction","serveraction");
		mapLocalKey.put("action","action");
		mapLocalKey.put("url","url");
		mapLocalKey.put("appid","appid");
		mapLocalKey.put("target","target");
		mapLocalKey.put("encoding","encoding");
		mapLocalKey.put("method","method");
		mapLocalKey.put("do","do");
		mapLocalKey.put("dh_image_view","dh_image_view");
		mapLocalKey.put("calvoliaRequestTemplate","calvoliaRequestTemplate");
		mapLocalKey.put("dh_xslt_cacheTime","dh_xslt_cacheTime");
		mapLocalKey.put("localurl","localurl");
		mapLocalKey.put("bs-transfer@mdp","bs-transfer@mdp");
		mapLocalKey.put("_MSC_CMD_","_MSC_CMD_");
		mapLocalKey.put("nologin","nologin");
		mapLocalKey.put("filename","filename");	
	}
	
	/**
	 * 处理请求参数
	 * 加入参数解冲突逻辑
	 */
	private static List<NameValuePair> processRequestParameters(
			List<NameValuePair> requestParameters,HashMap<String, List<Cookie>> cookies,String domain) {

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		int i=0;
		String key="";
		String value="";
		System.currentTimeMillis();
		for (NameValuePair pair : requestParameters) {
			i++;
			key=pair.getName();
		    if(mapLocalKey.containsKey(key)) continue;
		    
			value = pair.getValue();
			if (key.startsWith("dh_cookie_")){
                   
                   cookies=CookieUtil.AddUserDefinedCookie(domain,key.replaceFirst("dh_cookie_","")+"="+value,cookies);
                   continue;
            }
			if (key.startsWith("dh_nokey_")){
				pair.setName("");
			}
			
			log.debug("KEY:"+key+" = "+value);
			parameters.add(pair);
			
		}
		return parameters;
	}

	/**
	 * MDP加密密码
	 * @param content 待加密的内容
	 * @return
	 */
	public static String EncryptPassword(String content){
		try {
			return Base64Helper.base64Encode(AESCrypto.encrypt(MdpxCommandNode.MDP_PWD_PRIVATE_KEY.getBytes(),content.getBytes()));
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
		} catch (IllegalBlockSizeException e1) {
			e1.printStackTrace();
		} catch (BadPaddingException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * MDP解密密码字符串
	 * @param password
	 * @return
	 */
	public static String DecryptPassword(String password) {
		try {
			password = new String ( AESCrypto.decrypt(MdpxCommandNode.MDP_PWD_PRIVATE_KEY.getBytes(), Base64Helper.base64Decode( password )),"utf-8").trim();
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
		return password;
	}
	
	/**
	 * Decrypts with the enterprise or branch id as key, cut to its first 16 characters, so a
	 * 20-character id uses characters 1 to 16. An empty id returns the input unchanged, as does
	 * any decryption failure.
	 */
	public static String DecryptPassword(String password,String enterpriseid) {
		if(StringUtils.isEmpty(enterpriseid)){
			return password;
		}
		if(enterpriseid.length()>16){ //密钥长度为16
			enterpriseid= enterpriseid.substring(0,16);
		}

		try {
			password = new String ( AESCrypto.decrypt(enterpriseid.getBytes(), Base64Helper.base64Decode( password )),"utf-8").trim();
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
		return password;
	}	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * separator suffix keeps a sibling such as /a/ui2 from counting as inside /a/ui, and an
	 * IOException counts as outside.
	 */
	private static boolean isWithinFolder(File base, File target){
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Removes every trailing "/" or "\": "/www//" becomes "/www", and "/" becomes an empty string.
	 */
	private String handlePath(String path){
	        //去除结尾处的"\"或"/"
	        while(path.endsWith("/") || path.endsWith("\\")){
	            path = path.substring(0,path.length()-1);
	        }	
	        return path;
	    }
	public String getOutputType() {
		return outputType;
	}

	public DataPackage getDp() {
		return this.dp;
	}
	
}
