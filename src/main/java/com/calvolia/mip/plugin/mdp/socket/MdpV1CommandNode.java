/*
 * Handles one MDP socket command per instance: execute first loads client data from the session,
 * then picks the per-app or default mdp configuration folder, then dispatches on the action text
 * before '@' to one handler method. Most handlers build a DataPackageOut that carries the
 * request's transaction id and command type, do their work (page fetching through BsSpider, single
 * sign-on, database transfer, FTP/SFTP listing, download and upload, remote file viewing, or
 * extension-user records), and answer with a form, a server message or raw XML bytes. State that
 * must outlive one command lives in the ClientInfo attribute map: cookies under bscookie, the
 * HttpState under State, plus referer, proxy, UserDefined and the cached MSC document. Later
 * commands from the same client read these values back, so the order in which a client sends
 * commands changes what each one sees. InitParameter must run before anything reads ci, and
 * execute guarantees this by calling it first.
 */
package com.calvolia.mip.plugin.mdp.socket;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.bs.BsSpider;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.util.DhServerNameUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import net.sf.cindy.Session;
import org.apache.commons.lang.StringUtil;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdp.bs.Request;
import com.calvolia.mip.plugin.mdp.util.Constant;
import com.calvolia.mip.plugin.mdp.util.CookieUtil;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
import com.calvolia.mip.plugin.mdp.util.URLEscape;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsgFactory;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;
import com.calvolia.mip.util.TransferUtil;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserOfApp;
import com.calvolia.mip.plugin.mdp.schedule.Web;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.impl.MipUserOfAppServiceImpl;
import com.calvolia.mip.socket.crypto.AESCrypto;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import org.dom4j.CDATA;
import org.dom4j.Node;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;
import com.calvolia.mip.plugin.mdp.service.impl.MdpExtentionServiceImpl;
import com.calvolia.mip.plugin.mdp.util.MscUtil;
import com.calvolia.mip.service.impl.MipEnterpriseConfigServiceImpl;
import org.dom4j.Attribute;
import com.calvolia.mip.plugin.mdp.config.MdpConfiguration;
import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.plugin.mdp.util.MdpUtil;
import com.calvolia.mip.plugin.mdp.util.XmlUtil;
import com.calvolia.mip.socket.interpreter.FileEntity;
import com.calvolia.mip.socket.interpreter.PEObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.util.ImageHelper;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import javax.xml.transform.TransformerException;
import org.springframework.beans.BeansException;
import com.calvolia.mip.plugin.mdp.db.DbSpider;
import com.calvolia.mip.plugin.mdp.util.DownloadUtil;
import com.calvolia.mip.protocol.dps.FiletypeDetector;
import com.calvolia.mip.socket.interpreter.DPSCommandNode;
import com.calvolia.mip.util.DownloadContent;
import com.calvolia.mip.plugin.mdp.bs.TransferConfig;
import com.calvolia.mip.plugin.mdp.util.FTP;
import com.calvolia.mip.plugin.mdp.util.FTPUtil;
import com.calvolia.mip.plugin.mdp.util.SFTP;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import java.net.URLEncoder;
import java.util.Vector;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.net.ftp.FTPFile;
import com.calvolia.mip.mkey.util.FileUtil;



/*
 * Command dispatch for the MDP socket node: sets up the configuration path and log file,
 * reads client parameters, and routes each incoming action to its handler.
 */
public class MdpV1CommandNode extends CommandNode {
    // 日志对象
    private static Logger log = Logger.getLogger(MdpV1CommandNode.class);
    // 客户端信息
    /**
     * 客户端对象
     * 记录客户端信息
     */
    private ClientInfo ci = null;
    //是否使用了XSL数据模板
    /**
     * 是否启用请求模版
     * 是否使用模版内容
     */
    private boolean isUseRequestTemplate = false;
    /**
     * MdpRequestPackage对象
     * 使用MDP版本1请求数据包
     */
    private MdpRequestPackage mdpPack;
    //保存客户端IMSI号和IMEI号
    /**
     * 记录用户当前的imsi和imei
     */
    private String imsi = "";
    private String imei = "";
    /**
     * 是否启用调试
     */
    private static boolean debug = false;
    public static final String MDPPRIVATEKEY = "com.calvolia.mdp.";

    // 当前的MDP下自定义配置路径
    /**
     * 当前配置路径
     * 请求的网站配置都放在此路径下
     */
    private String currentMdpConfigPath = "mdp";
    /**
     * 日志文件名称
     * 数据日志文件名
     */
    private String logFileName = "";
    /**
     * An instance field, so each command node formats log-file dates with its own
     * SimpleDateFormat; that class keeps mutable state and is not meant to be shared between
     * threads.
     */
    public SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
    // 当前访问的DataProvider appid
    /**
     * 应用ID
     * 记录当前请求来自哪个终端
     */
    private String appid = "";

    /**
     * Only hands dp, handle and session to CommandNode. ci, imsi, imei, appid and the config path
     * keep their defaults until execute calls InitParameter.
     */
    public MdpV1CommandNode(DataPackage dp, INetworkHandle handle, Session session) {
        super(dp, handle, session);
    }

    @Override
    public void execute() {
        // Must come first: ci is null until this runs, and the cloud branch below, as well as
        // every handler, dereferences it.
        InitParameter();
        // On the cloud platform the config folder depends on an appid and the per-day log file is
        // set. Off the cloud platform the shared installdir/mdp folder is always used and
        // logFileName stays empty.
        if (DhServerNameUtils.isCloud) {

            // The request's appid takes priority over the one stored for the client. Only the
            // client-appid branch seeds a missing directory from mdp-base.
            if (StringUtils.isNotEmpty(dp.getContentString("appid")) && isInEcDir(dp.getContentString("appid"))) {
                // The request's appid is placed into the path only after isInEcDir has confirmed
                // that installdir/ec/<appid> resolves inside the ec directory. Unlike the
                // client-appid branch just below, this branch makes no mdp-base copy.
                currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "ec" + File.separatorChar + dp.getContentString("appid") + File.separatorChar + "mdp";
            } else {
                // Reached when the request carries no appid, or carries one that isInEcDir
                // rejects. The appid stored in ClientInfo is then checked with the same
                // containment test.
                if (StringUtils.isNotEmpty(ci.getAppid()) && isInEcDir(ci.getAppid())) {
                    currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "ec" + File.separatorChar + ci.getAppid() + File.separatorChar + "mdp";
                    // A missing per-app mdp directory is copied from mdp-base. Copy failures are
                    // only printed, and the path is still used afterwards.
                    File fileMdp = new File(currentMdpConfigPath);
                    if (!fileMdp.exists()) {
                        File fileBase = new File(ServerConfig.WWWROOT + File.separatorChar + "mdp" + File.separatorChar + "mdp-base");
                        if (fileBase.exists()) {
                            try {
                                // The whole mdp-base tree becomes the starting configuration for
                                // this app, so a new app begins with the same templates and ui
                                // files as the base.
                                FileUtils.copyDirectory(fileBase, fileMdp);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        fileBase = null;
                    }
                    fileMdp = null;
                } else {
                    log.debug("云平台时，APPID不存在，读取默认配置");
                    // Neither appid is usable, so the shared installdir/mdp configuration serves
                    // this cloud request.
                    currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "mdp";
                }


            }
            // This gives one log file per day, named with the "yyyy-MM-dd" pattern. It is set only
            // on the cloud platform; otherwise logFileName stays empty.
            logFileName = currentMdpConfigPath + File.separatorChar + "logs" + File.separatorChar + "MKey3G_LOG_" + sdfDate.format(new Date()) + ".log";
        } else {
            // Same folder as the cloud fallback, but no log file name is built, so logging paths
            // that read logFileName get an empty string.
            currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "mdp";
        }
        // action is read without a null check, so a request with no action fails when
        // action.indexOf runs. For "bs-transfer@mdp" the derived method is "bs-transfer".
        String action = dp.getContentString("action");
        // The action must contain "@". The method name is the part before the first one, and
        // without it substring throws. Dispatch below ignores case.
        String method = action.substring(0, action.indexOf("@"));
        //简单的模式处理，防止非法命令
        if (!DhServerNameUtils.isCloud && !(StringUtil.startsWith(action, "http"))) {

            // Off the cloud platform, any action not starting with "http" gets a direct reply and
            // no handler runs.
            DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
            // The reply keeps the request's command type, so the client can match it to the
            // command it sent.
            dpo.setCommandType(dp.getCommandType());

            // The message text is whatever StringUtils.subStringBefore returns for the action and
            // its full length. The handler dispatch below is skipped.
            ResponseServerMsg(dpo, StringUtils.subStringBefore(action, action.length()));

            return;
        }
        //转发请求
        if (method.toLowerCase().equals("bs-transfer")) {
            // Fetches a remote page or reads a local MSC file, converts it, and answers with a
            // form, raw XML or a server message.
            BsTransfer();
        } else if (method.toLowerCase().equals("dhmisso") || method.toLowerCase().equals("bssso")
                || method.toLowerCase().equals("sso")) {
            // dhmisso, bssso and sso are three names for the same handler. It logs in with the
            // account bound to the user for an app and then, if a url is given, fetches it.
            SSO();
        } else if (method.toLowerCase().equals("todo")) {
            this.Todo();
        } else if (method.toLowerCase().equals("db-transfer")) {
            // Builds an MSC form from a database query described by mdpid, tableName and where.
            DbTransfer();
        }
        //从缓存中取内容
        else if (method.toLowerCase().equals("getcontentbycache")) {
            // Serves another page of the MSC document that BsTransfer cached under CacheMSC.
            getContentByCache();
        } else if (method.toLowerCase().equals("viewfileremote")) {
            // Downloads a remote file to a per-user temp folder and then shows it, streams it as
            // an attachment or opens it locally.
            this.viewfileremote();
        } else if (method.toLowerCase().equals("viewimageremote")) {
            this.viewimageremote();
        } else if (method.equalsIgnoreCase("sendfile")) {
            sendfile();
        } //ftp下载
        else if (method.toLowerCase().equals("viewftpfile")) {
            // Each ftp/sftp handler below reads its server, credentials and path from the url
            // parameter. Each one checks that url against the configured data sources before
            // connecting.
            viewftpfile();
        } //ftp显示目录列表
        else if (method.toLowerCase().equals("getftpfilelist")) {
            getftpfilelist();
        }

        //ftp上传
        else if (method.toLowerCase().equals("loadftpupload")) {
            // loadftpupload only returns the upload form. ftpupload, dispatched just below,
            // receives the files the form submits.
            loadftpupload();
        } else if (method.toLowerCase().equals("ftpupload")) {
            ftpupload();
        } else if (!DhServerNameUtils.isCloud && method.toLowerCase().equals("javaext")) {
            JavaExt();
        }
        //云平台获得扩展员工
        else if (method.equalsIgnoreCase("getextusers")) {
            // The ext-user handlers read and write MDP extension records owned by the current uid.
            // Each handler checks that the uid owns a record before showing, changing or deleting
            // it.
            getUserExtList();
        } else if (method.equalsIgnoreCase("getextuser")) {
            getUserExt();
        } else if (method.equalsIgnoreCase("delextusers")) {
            removeExtUsers();
        } else if (method.equalsIgnoreCase("loadextusercreate")) {
            showUserExtCreate();
        } else if (method.equalsIgnoreCase("updateextuser")) {
            // Any other method name falls to the last branch, which only logs an error code and
            // sends nothing to the client.
            updateUserExt();
        } else {
            //其他的将写日志
            log.error(LocaleUtils.mdp_Resources_24 + "：" + "00201001");
        }
    }

    /**
     * <p>Function: InitParameter</p>
     * <p>Description: 初始化参数</p>
     */
    private void InitParameter() {
        // The session must hold a "clientInfo" attribute, since it is dereferenced right away.
        // imsi, imei and appid keep their defaults when the attribute is absent.
        ci = (ClientInfo) session.getAttribute("clientInfo");
        //获得客户端的IMSI号和IMEI号
        if (ci.getAttributes().get("imsi") != null) {
            // toString is used, so imsi and imei accept any attribute type. appid, below, is cast
            // and must already be a String.
            imsi = ci.getAttributes().get("imsi").toString();
        }
        if (ci.getAttributes().get("imei") != null) {
            imei = ci.getAttributes().get("imei").toString();
        }
        if (ci.getAttributes().get("appid") != null) {
            // The appid attribute must be a String, or this cast throws.
            this.appid = (String) ci.getAttributes().get("appid");
        }
    }

    /**
     * Accepts an appid only if it resolves to a path strictly inside the "ec" directory. Canonical
     * paths collapse ".." and links, so "../x" is rejected, and any IOException also counts as
     * outside.
     */
    private static boolean isInEcDir(String appid) {
        // Built from installdir as given, so a relative installdir resolves against the working
        // directory when it is canonicalised.
        File ecDir = new File(ServerConfig.installdir + File.separatorChar + "ec");
        try {
            // The trailing separator keeps a sibling such as "ec2" from passing the prefix test.
            // It also rejects an appid that resolves to "ec" itself.
            String base = ecDir.getCanonicalPath() + File.separator;
            // Example: appid "a1" gives <ec>/a1, which starts with "<ec>/" and passes. "../mdp"
            // resolves to <installdir>/mdp and fails.
            String target = new File(ecDir, appid).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * This overwrites the client's earlier values under these keys, so the spider's state lives on
     * in the session's ClientInfo.
     */
    private void SaveSpiderAttributeToCI(BsSpider spider) {

        // Unlike the store block in BsTransfer, this writes no proxy value, so a proxy saved by an
        // earlier transfer stays in ci.
        ci.getAttributes().put("bscookie", spider.getCookie());
        ci.getAttributes().put("CacheContent", spider.getContent());
        ci.getAttributes().put("referer", spider.getReferer());
        ci.getAttributes().put("State", spider.getState());
        ci.getAttributes().put("UserDefined", spider.getUserDefinedParams());
    }


/**
	* 处理bs-transfer命令：根据请求中的msc内容、本地文件或远程url生成并发送响应。
	*/
	/**
	 * 桌面版和云版执行抓取
	 */
	public void BsTransfer(){
		// 1.初始化socket包
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		// ResponseServerMsg, ResponseMsc and the form path below all reply with this package. The
		// binary and fileset paths send their own.
		dpo.setCommandType(dp.getCommandType());

		// 2.抓取前通用处理
		BeforeBsTransfer();
		
		// 3.本地文件路径
		String localurl = StringUtils.EMPTY;
		// This is a null check only. An empty localurl passes and stays empty, and the later
		// isEmpty tests then treat it the same as no local file.
		if (dp.getContentString("localurl") != null) {
			localurl = dp.getContentString("localurl");
			if (!DhServerNameUtils.isCloud) {
				BsSpider.pos = StringUtil.indexOf(localurl, "http", BsSpider.pos);
				if (BsSpider.pos == -1) { // localurl中未找到http
					ResponseServerMsg(dpo, StringUtils.subStringBefore(localurl, BsSpider.pos));
					return;
				}
			}
		}
				
		// 如果既没有传来url也没有file 则直接返回msc内容
		if (StringUtils.isEmpty(mdpPack.getUrl()) && StringUtils.isEmpty(localurl)) {
			// The msc fragment comes from the /mdp/msc node of the template-formatted request XML.
			// Only MdpRequestPackage.getInstance(dp, Document) sets it, so without a request
			// template this is always empty.
			String xmlMsc = mdpPack.getMsc();
			if (StringUtils.isEmpty(xmlMsc)) {
				// Code 00201002 is written only to the log. The client receives the generic text
				// mdp_Resources_78.
				String msg = LocaleUtils.mdp_Resources_24 + "\uff1a" + "00201002";
				log.error(msg);
				ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_78);
				return;
			}

			Document doc = null;
			try {
				// A parse failure only prints the stack trace and leaves doc null.
				doc = DocumentHelper.parseText(xmlMsc);
			} catch (DocumentException e) {
				e.printStackTrace();
			}

			// 只有是mdp2.0客户端且开启自动转化功能，且模板要求是mdp2.0格式的客户端才自动进行转化。
			if (GlobalConfiguration.getConfiguration().isEnableMscAutoTransferMsc3()
					&& outputType.equals(Constants.OUTPUT_TYPE_MSC3)
					&& TransferUtil.getMscVersion(doc).equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)) {
				// Conversion runs only when the global switch is on, the client asked for MSC3
				// output, and the document declares the older MSC version. A failed conversion
				// keeps the unconverted document.
				try {
					doc = TransferUtil.TransferMsc2ToMsc3(doc);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// 处理Table类型
			if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
				// Tables are flattened into text rows before the reply. MSC3 clients use
				// HandleTableForMsc3, and every other output type uses HandleTableForMsc.
				doc = HandleTableForMsc3(doc);
			} else {
				doc = HandleTableForMsc(doc);
			}

			// isMultiPage is false here, so ResponseMsc never cuts this fragment into pages,
			// whatever its length.
			ResponseMsc(dpo, doc, false);
			return;
		}

		String url = mdpPack.getUrl();

		/**
		 * 1.url的前后空格去掉
		 * 2.url没有协议头时自动加上http
		 */
		if (StringUtils.isNotEmpty(url)) {
			// The url is trimmed and HTTP-decoded before the scheme test, so a value that arrived
			// encoded is checked in its readable form.
			url = url.trim();
			url = HttpHelper.decode(url);
		}

		if (StringUtils.isNotEmpty(url) &&
				!url.toLowerCase().startsWith("http://")
				&& !url.toLowerCase().startsWith("https://")) {
			url = "http://" + url;
		}

		// The test looks for "get" anywhere in the url. This also covers getencode(...) and
		// getdecode(...), which are handled by the two loops after the first.
		if (url != null && url.indexOf("get") > -1) {
			// For each match, group 1 is taken as a request key, and the text get(<key>) is
			// replaced by that request value, or by an empty string when the request has none.
			// Example: with id=7 in the request, "a.jsp?id=get(id)" becomes "a.jsp?id=7".
			Matcher matcher = Constant.patternGet.matcher(url);
			while (matcher.find()) {
				if (matcher.groupCount() >= 1) {
					String replacement = "";
					if (dp.getContentString(matcher.group(1)) != null) {
						replacement = dp.getContentString(matcher.group(1));
					}
					url = url.replaceAll("get\\(" + matcher.group(1) + "\\)", replacement);
				}
			}

			matcher = Constant.patternGetEncode.matcher(url);
			while (matcher.find()) {
				if (matcher.groupCount() >= 1) {
					// The group may be "key" or "key,charset", and the charset defaults to utf-8.
					// Example: getencode(q,gbk) is replaced by the request's q value URL-encoded
					// as GBK.
					String keyword = matcher.group(1);
					String charset = "utf-8";
					if (keyword.indexOf(",") > -1) {
						charset = keyword.substring(keyword.indexOf(",") + 1);
						keyword = keyword.substring(0, keyword.indexOf(","));
					}
					url = url.replaceAll("getencode\\(" + matcher.group(1) + "\\)",
							HttpHelper.encode(dp.getContentString(keyword), charset));
				}
			}

			matcher = Constant.patternGetDecode.matcher(url);
			while (matcher.find()) {
				if (matcher.groupCount() >= 1) {
					// This mirrors the getencode loop, but the request value is URL-decoded with
					// the given charset before it replaces getdecode(...).
					String keyword = matcher.group(1);
					String charset = "utf-8";
					if (keyword.indexOf(",") > -1) {
						charset = keyword.substring(keyword.indexOf(",") + 1);
						keyword = keyword.substring(0, keyword.indexOf(","));
					}
					url = url.replaceAll("getdecode\\(" + matcher.group(1) + "\\)",
							HttpHelper.decode(dp.getContentString(keyword), charset));
				}
			}
		}

		// No url is left after substitution but a local file name is set, so the MSC document is
		// read from the ui folder of the current config path instead of being fetched.
		if (StringUtils.isEmpty(url)
				&& StringUtils.isNotEmpty(localurl)) {
			// 2.获取本地xml
			// 桌面版不允许访问xml以外的文件

			if (!DhServerNameUtils.isCloud && !StringUtil.endsWith(localurl, ".xml")) {
				ResponseServerMsg(dpo, StringUtils.subStringBefore(localurl, BsSpider.pos));
				return;
			}

			// This runs before any file access. A name that resolves outside <config>/ui, such as
			// ../x.xml, is answered with mdp_Resources_79 and the name.
			if (!isInUiFolder(localurl)) {
				ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_79 + ":" + localurl);
				return;
			}

			File file = null;

			// With Hadoop configured, the ui file is fetched through HadoopUtils.getFile. An
			// IOException there is only printed and leaves file null.
			if (HadoopUtils.isHadoop) {
				try {
					file = HadoopUtils.getFile(currentMdpConfigPath + File.separatorChar
							+ "ui" + File.separatorChar + localurl);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				file = new File(currentMdpConfigPath + File.separatorChar
						+ "ui" + File.separatorChar + localurl);
			}

			Document doc = null;
			try {
				// Only FileNotFoundException is caught here. If openXmlDocument returns null, the
				// check just below handles it.
				doc = XmlHelper.openXmlDocument(new FileInputStream(file));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				doc = null;
			}

			if (doc == null) {
				ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_79 + ":" + localurl);
				return;
			}

			// 只有是mdp2.0客户端且开启自动转化功能，且模板要求是mdp2.0格式的客户端才自动进行转化。
			if (GlobalConfiguration.getConfiguration().isEnableMscAutoTransferMsc3()
					&& outputType.equals(Constants.OUTPUT_TYPE_MSC3)
					&& TransferUtil.getMscVersion(doc).equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)) {
				try {
					doc = TransferUtil.TransferMsc2ToMsc3(doc);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// An msc element at the document root is used when present. Otherwise whatever the
			// root element is, such as fileset or treenode, is used.
			Element rootElem = (Element) doc.selectSingleNode("/msc");
			if (rootElem == null) {
				rootElem = doc.getRootElement();
			}
			String type = rootElem.attributeValue("type");
			String elemRootName = rootElem.getName();

			// Grid, servermsg and returnmsg documents are sent before the table step, so their
			// tables reach the client unflattened.
			if ((type != null && type.equals("grid"))) {
				processGrid(rootElem);
				return;
			}

			if (type != null &&
					(type.equals("servermsg") || type.equals("returnmsg"))) {
				processServerMsg(rootElem);
				return;
			}

			// These roots are sent as raw UTF-8 XML. The treenode test depends on the output type:
			// an MSC3 client matches on the type attribute, and an MSC client matches on the root
			// element's name.
			if (elemRootName.equals("fileset")
					|| elemRootName.equals("item")
					|| ("treenode".equals(type) && outputType.equals(Constants.OUTPUT_TYPE_MSC3))
					|| (elemRootName.equals("treenode") && outputType.equals(Constants.OUTPUT_TYPE_MSC))) {
				try {
					sendBinary(doc.asXML().getBytes("utf-8"), ci);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return;
			}

			// 处理Table类型
			if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
				// Only documents that reach this point are flattened: grids, server messages and
				// binary roots have already returned above.
				doc = HandleTableForMsc3(doc);
			} else {
				doc = HandleTableForMsc(doc);
			}

			// For MSC3, a root typed table is sent raw. HandleTableForMsc3 edits doc in place, and
			// rootElem still belongs to that same tree, so the flattened tables are what gets
			// sent.
			if ("table".equals(type) &&
					outputType.equals(Constants.OUTPUT_TYPE_MSC3)) {
				processTable(rootElem);
				return;
			}

			// Every remaining document becomes a form message, built by the factory for the
			// client's output type.
			MSCFormMsg form = MSCFormMsgFactory.CreateMSCFormMsg(outputType);
			form.set_type(type);

			String action = rootElem.attributeValue("action");
			if (action != null) {
				// An action starting with "?" is already a client command and is kept. Any other
				// action is wrapped as a bs-transfer url with "=" written as %3d; for example
				// "a.jsp?x=1" becomes "?action=bs-transfer@mdp&url=a.jsp?x%3d1". A bare '&' is
				// left unchanged here.
				if (action.startsWith("?")) {
					form.setAction(action);
				} else {
					form.setAction("?action=bs-transfer@mdp&url="
							+ action.replace("&amp;", "%26").replace("=", "%3d"));
				}
			}

			if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)) {
				form.setTitle(doc.getRootElement().attributeValue("title"));

				String maxpage = rootElem.attributeValue("maxpage");
				if (StringUtils.isNotEmpty(maxpage)) {
					// A non-numeric maxpage, pageid or line makes Integer.parseInt throw
					// NumberFormatException, which propagates out of BsTransfer.
					form.setMaxpage(Integer.parseInt(maxpage));
				}

				String pageid = rootElem.attributeValue("pageid");
				if (StringUtils.isNotEmpty(pageid)) {
					form.setPageid(Integer.parseInt(pageid));
				}

				String line = rootElem.attributeValue("line");
				if (StringUtils.isNotEmpty(line)) {
					form.setLine(Integer.parseInt(line));
				}

				String statusbar_caption = rootElem.attributeValue("statusbar_caption");
				if (StringUtils.isNotEmpty(statusbar_caption)) {
					form.setStatusbar_caption(statusbar_caption);
				}

				String fullscreen = rootElem.attributeValue("fullscreen");
				if (StringUtils.isNotEmpty(fullscreen)
						&& "true".equals(fullscreen)) {
					form.setFullscreen("true");
				}
			} else if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
				// The MSC3 attributes onSubmit, cache, id, showHead and showFoot are each copied
				// only when present and non-empty.
				String tmp = rootElem.attributeValue("onSubmit");
				if (StringUtils.isNotEmpty(tmp)) {
					form.setOnSubmit(tmp);
				}
				tmp = null;

				tmp = rootElem.attributeValue("cache");
				if (StringUtils.isNotEmpty(tmp)) {
					form.setCache(tmp);
				}
				tmp = null;

				tmp = rootElem.attributeValue("id");
				if (StringUtils.isNotEmpty(tmp)) {
					form.setId(tmp);
				}
				tmp = null;

				tmp = rootElem.attributeValue("showHead");
				if (StringUtils.isNotEmpty(tmp)) {
					form.setShowHead(tmp);
				}
				tmp = null;

				tmp = rootElem.attributeValue("showFoot");
				if (StringUtils.isNotEmpty(tmp)) {
					form.setShowFoot(tmp);
				}
				tmp = null;
			}
			
			// Each of head, body and foot may be null when the document lacks that element, and
			// the form receives exactly what selectSingleNode returned.
			form.setHeader((Element) doc.selectSingleNode("/msc/head"));
			form.setBody((Element) doc.selectSingleNode("/msc/body"));
			form.setFoot((Element) doc.selectSingleNode("/msc/foot"));

			// Only "_blank" passes through, and every other target, including an empty one,
			// becomes "_self". ResponseMsc, by contrast, passes any non-empty target.
			String target = rootElem.attributeValue("target");
			if (StringUtils.isNotEmpty(target)
					&& "_blank".equals(target)) {
				form.setTarget("_blank");
			} else {
				form.setTarget("_self");
			}

			dpo.setMscObject(form);

			// This path sends directly instead of through ResponseMsc, so there is no paging, no
			// body copy and no escaping of '&' in the action.
			handle.SocketSend(session, dpo);

			return;
		} else {
			// mdpPack.getMethod falls back first to a "method" post parameter and then to method=
			// in the url. The result is upper-cased, and an empty result becomes "DEFAULT".
			String postMethod = mdpPack.getMethod();
			if (StringUtils.isNotEmpty(postMethod)) {
				postMethod = postMethod.toUpperCase();
			} else {
				postMethod = "DEFAULT";
			}

			String strEncoding = mdpPack.getEncoding();
			// "default" is passed as the encoding when neither the request nor the template set
			// one.
			String encoding = "default";
			if (StringUtils.isNotEmpty(strEncoding)) {
				encoding = strEncoding;
			}

			// 收集当前请求的cookie
			HashMap<String, List<Cookie>> cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");

			// The post body is rebuilt from mdpPack's parameters as "&key=value" pairs with each
			// value URL-encoded. The first pair keeps its leading '&'.
			StringBuffer sbpd = new StringBuffer();
			// 获得domain 用于写用户自定义的cookie (cookieDomain,actionurl,target,encoding,method,enctype)
			String domain = URIUtil.getDomainFormUrl(mdpPack.getUrl());
			Iterator iter = mdpPack.getPostData().iterator();
			while (iter.hasNext()) {
				KeyAndValue kv = (KeyAndValue) iter.next();
				String key = kv.getKey().toString();
				// Command and control keys are left out of the posted form data. For example, url,
				// action and method sent by the client never reach the target server as form
				// fields.
				if (key.equals("serveraction")
						|| key.equals("action")
						|| key.equals("url")
						|| key.equals("appid")
						|| key.equals("target")
						|| key.equals("encoding")
						|| key.equals("method")
						|| key.equals("key")
						|| key.equals("enctype")
						|| key.equals("calvoliaRequestTemplate")
						|| key.equals("dh_xslt_cacheTime")
						|| key.equals("localurl")
						|| key.equals("bs-transfer@mdp")
						|| key.equals("_MSC_CMD_")
						|| key.equals("calvoliaRequestTemplate")
						|| key.equals("dh_xslt_cacheTime")) {
					// 命令参数不作为提交数据
				} else if(key.startsWith("dh_cookie_")) {
					// A dh_cookie_ key becomes a cookie for the url's domain instead of a form
					// field. For example, dh_cookie_sid=abc adds the cookie sid=abc.
					cookies = CookieUtil.AddUserDefinedCookie(domain, key.replaceFirst("dh_cookie_", StringUtils.EMPTY)
							+ "=" + kv.getValue().toString(), cookies);
					mdpPack.getPostData().remove(iter);
				} else {
					String value = kv.getValue().toString();
					value = URLEscape.URLEncode(value);

					// A dh_nokey_ value is posted without a key, so dh_nokey_1=abc adds "&abc". A
					// parameter with an empty key adds "&=value".
					if (key.startsWith("dh_nokey_")) {
						sbpd.append("&" + value);
					} else if (StringUtils.isEmpty(key)) {
						sbpd.append("&=" + value);
					} else {
						sbpd.append("&" + key + "=" + value);
					}
				}

			}

			String postData = sbpd.toString();

			// 正则对url和postData验证和动态获取
			url = SpiderUtil.replaceUrlByRegex(url);
			postData = SpiderUtil.replacePostDataByRegex(postData);

			BsSpider helper = null;
			try {
				// 从Socket连接的用户中得到referer,state,cookies参数传入到BsSpider中
				String referer = StringUtils.EMPTY;
				// referer and State come from the previous transfer stored in ci. When they are
				// missing, the spider starts with an empty referer and a null HTTP state.
				if (ci.getAttributes().get("referer") != null) {
					referer = ci.getAttributes().get("referer").toString();
				}

				HttpState state = null;
				if (ci.getAttributes().get("State") != null) {
					state = (HttpState) ci.getAttributes().get("State");
				}

				// =================【多任务抓取】====================
				// 一次发多个请求：把前面的请求作为一个独立的预请求
				List<Request> list = mdpPack.getListRequest();

				// Multi-request mode is set only when the template XML had more than one tc or
				// request node. Those earlier nodes run first, in document order, and the last
				// node becomes the main request below.
				if (mdpPack.isMultiRequest() && (list != null) && (list.size() > 0)) {
					for (Request req : list) {
						String _url = StringUtils.EMPTY;
						String _postData = StringUtils.EMPTY;
						String _method = StringUtils.EMPTY;
						String _encoding = "default";

						// A pre-request without a url is skipped entirely, and it leaves ci
						// unchanged.
						if (StringUtils.isEmpty(req.getUrl())) {
							continue;
						}

						_url = req.getUrl().trim();
						// 获得domain 用于写用户自定义的cookie (cookieDomain, actionurl, target, encoding, method, enctype)
						domain = URIUtil.getDomainFormUrl(_url);

						// Each pre-request uses its own method and encoding. An empty method
						// becomes "DEFAULT", and an empty encoding stays "default".
						if (StringUtils.isNotEmpty(req.getMethod())) {
							_method = req.getMethod().toUpperCase();
						} else {
							_method = "DEFAULT";
						}

						if (StringUtils.isNotEmpty(req.getEncoding())) {
							_encoding = req.getEncoding();
						}

						// 收集当前请求的cookie
						cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");

						// The filtering matches the main request, but a dh_nokey_ value is
						// appended without a leading '&', and an empty key gets no special case.
						StringBuffer _sb = new StringBuffer();
						Iterator iter1 = req.getParams().iterator();
						while (iter1.hasNext()) {
							KeyAndValue kv = (KeyAndValue) iter1.next();
							String key = kv.getKey().toString();

							if (key.equals("serveraction")
									|| key.equals("action")
									|| key.equals("url")
									|| key.equals("appid")
									|| key.equals("target")
									|| key.equals("encoding")
									|| key.equals("method")
									|| key.equals("key")
									|| key.equals("enctype")
									|| key.equals("calvoliaRequestTemplate")
									|| key.equals("dh_xslt_cacheTime")
									|| key.equals("localurl")
									|| key.equals("bs-transfer@mdp")
									|| key.equals("_MSC_CMD_")
									|| key.equals("calvoliaRequestTemplate")
									|| key.equals("dh_xslt_cacheTime")) {
								// 命令参数不作为提交数据
							} else if(key.startsWith("dh_cookie_")) {
								cookies = CookieUtil.AddUserDefinedCookie(domain, key.replaceFirst("dh_cookie_", StringUtils.EMPTY)
										+ "=" + kv.getValue().toString(), cookies);
								req.getParams().remove(iter1);
							} else {
								String value = kv.getValue().toString();								
								value = URLEscape.URLEncode(value);
								if (key.startsWith("dh_nokey_")) {
									_sb.append(value);
								} else {
									_sb.append("&" + key + "=" + value);
								}
							}
						}
						_postData = _sb.toString();
						// url和post数据正则匹配
						_url = SpiderUtil.replaceUrlByRegex(_url);
						_postData = SpiderUtil.replacePostDataByRegex(_postData);

						// At the top of each loop the cookies are read back from ci, where the
						// previous pre-request stored them, so a login made by an earlier request
						// carries into the later ones and into the main request.
						helper = new BsSpider(_url, _postData, _method, _encoding, cookies, state, referer,
								currentMdpConfigPath);

						Element elemUserDefined = null;
						if (ci.getAttributes().get("UserDefined") != null) {
							elemUserDefined = (Element) ci.getAttributes().get("UserDefined");
						}

						// 初始化参数
						helper = SetInitValue(helper, outputType, isUseRequestTemplate, logFileName, elemUserDefined, ci.getUid(), appid); // 初始化BsSpider类参数
						helper.Transfer(); // 抓取操作

						// Each pre-request's results are written to ci at once, so the next
						// pre-request and the main request start from the state this one left.
						Element UserDefinedParams = helper.getUserDefinedParams();
						ci.getAttributes().put("UserDefined", UserDefinedParams);

						// 重置参数
						ci.getAttributes().put("bscookie", helper.getCookie());
						ci.getAttributes().put("CacheContent", helper.getContent());
						ci.getAttributes().put("proxy", helper.getProxy());
						ci.getAttributes().put("referer",helper.getReferer());
						ci.getAttributes().put("State", helper.getState());

						// The spider is released after each pre-request. helper is then reassigned
						// to a new spider for the main request.
						helper.destory();
						helper = null;
					}
				}
				// =================【多任务抓取】====================

				helper = new BsSpider(url, postData, postMethod, encoding, cookies, state, referer,
						currentMdpConfigPath);
				
				Element elemUserDefined = null;
				if (ci.getAttributes().get("UserDefined") != null) {
					elemUserDefined = (Element) ci.getAttributes().get("UserDefined");
				}

				// 初始化参数
				helper = SetInitValue(helper, outputType, isUseRequestTemplate, logFileName, elemUserDefined, ci.getUid(), appid); // 初始化BsSpider类参数

				// Transfer performs the fetch and returns the result already converted to an MSC
				// document.
				Document doc = helper.Transfer();

				// 给ci添加用户自定义节点
				elemUserDefined = helper.getUserDefinedParams();
				ci.getAttributes().put("UserDefined", elemUserDefined);

				// 缓存当前用户的ci
				if (ServerConfig.cacheUserCI.containsKey(ci.getUid())) {
					ServerConfig.cacheUserCI.remove(ci.getUid());
				}
				ServerConfig.cacheUserCI.put(ci.getUid(), ci);

				// debug is a static field, so this value is shared by every command node in the
				// process.
				debug = helper.getDebug();
				// 保持Cookie、Referer、State、Proxy的值 Map<String,Object>
				ci.getAttributes().put("bscookie", helper.getCookie());
				ci.getAttributes().put("CacheContent", helper.getContent());
				ci.getAttributes().put("proxy", helper.getProxy());
				ci.getAttributes().put("referer", helper.getReferer());
				// CacheMSC, stored next, is this same Document object. For MSC3 clients the
				// in-place table and parameter edits below also change the cached copy.
				// HandleTableForMsc returns a freshly parsed document and leaves the cached copy
				// as it is.
				ci.getAttributes().put("State", helper.getState());

				// 保存最原始的MSC-XML
				ci.getAttributes().put("CacheMSC", doc);

				// 考虑文件下载：当doc是fileset或treenode时，
				// 同真正抓取下来的doc一样也需要缓存ci对象
				String elemRootName = StringUtils.EMPTY;
				String type = StringUtils.EMPTY;

				Element elemRoot = doc.getRootElement();
				if (elemRoot != null) {
					elemRootName = elemRoot.getName();
					type = elemRoot.attributeValue("type");
					if (type == null) {
						type = StringUtils.EMPTY;
					}
				}

				// Here the treenode test does not depend on the output type, unlike the local-file
				// path. Any fileset, item or treenode root, or any root typed treenode, is sent
				// raw.
				if ((elemRootName.equals("fileset"))
						|| (elemRootName.equals("item"))
						|| (type.equals("treenode"))
						|| (elemRootName.equals("treenode"))) {
					MSCBinaryObject bins = new MSCBinaryObject();
					bins.setBinary(doc.asXML().getBytes("utf-8"));

					DataPackageOut dps = new DataPackageOut(dp.getTrId(), ci);
					dps.setCommandType(dp.getCommandType());
					dps.setMscObject(bins);

					handle.SocketSend(session, dps);

					return;
				}

				// This is read before destory, because the spider is released on the next lines.
				boolean isMultiPage = helper.isMutiPage();

				// 当前文件明确不用的时候显示的设置为null
				helper.destory();
				helper = null;

				// 处理Table类型
				if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
					doc = HandleTableForMsc3(doc);
				} else {
					doc = HandleTableForMsc(doc);
				}

				// 处理冲突参数
				HandleConflictParams(doc);

				// 返回Document
				ResponseMsc(dpo, doc, isMultiPage);

				return;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including one thrown by a pre-request, ends in a single server
				// message: the exception's message when it has one, otherwise mdp_Resources_80.
				// Code 00203001 and the stack trace go to the log.
				String msg = LocaleUtils.mdp_Resources_24 + "\uff1a" + "00203001";
				log.error(msg, e);

				msg = LocaleUtils.mdp_Resources_80;
				if (e.getMessage() != null
						&& !e.getMessage().equals(StringUtils.EMPTY)) {
					msg = e.getMessage();
				}
				ResponseServerMsg(dpo, msg);

				return;
			}
		}
	}

	/**
	 * 判断相对路径是否位于当前配置路径的ui目录之内
	 * @param relativePath
	 * @return
	 */
	private boolean isInUiFolder(String relativePath) {
		try {
			// Example: with config /c, "pages/a.xml" resolves to /c/ui/pages/a.xml and passes,
			// while "../x.xml" resolves to /c/x.xml and fails. The trailing separator also keeps
			// /c/ui2 from matching.
			String base = new File(currentMdpConfigPath + File.separatorChar + "ui").getCanonicalPath();
			String target = new File(currentMdpConfigPath + File.separatorChar
					+ "ui" + File.separatorChar + relativePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 
	 * 初始化BsSpider一些参数
	 * @param _spider
	 * @param _outputType
	 * @param _isUseRequestTemplate
	 * @param _logFileName
	 * @param _elemUserDefined
	 * @param _userid
	 * @param _appid
	 * @return
	 */
	private BsSpider SetInitValue(BsSpider _spider, String _outputType
					,boolean _isUseRequestTemplate, String _logFileName, Element _elemUserDefined
					,String _userid, String _appid) {
		// Copies the per-request settings and the logged-in user's identity from ci into the
		// spider. The spider also gets a shallow clone of ci's attribute map, so keys it adds or
		// removes do not touch ci, though the values themselves are the same objects.
		_spider.setOutputType(_outputType); // 输出格式
		_spider.setUserRequestTemplate(_isUseRequestTemplate); // 启用请求模板
		_spider.setLogFileName(_logFileName); // 记录日志

		// _elemUserDefined是从缓存中拿的。
		if (_elemUserDefined != null) {
			_spider.setUserDefinedParams(_elemUserDefined);
	    }

		// The enterprise, branch and name fields come from ci even when _userid differs from ci's
		// uid, as it does for BSSSO.
		_spider.setEnterpriseCode(ci.getEnterpriseCode());
		_spider.setUserid(_userid);
		_spider.setBranchId(ci.getBranchid());
		_spider.setBranchName(ci.getBranchname());
		_spider.setUserTrueName(ci.getTruename());
		_spider.setAppid(_appid);

		// 用户名和密码
		_spider.setUsername(ci.getUsername());
		_spider.setPassword(ci.getPassword());
		// 拷贝ci属性
		_spider.setMapCI((HashMap<String, Object>)ci.getAttributes().clone());

		return _spider;
	}


    // Converts table elements into "|..|" flow text, and encloses the result in a
    // <![CDATA[...]]> block.
    @SuppressWarnings({ "deprecation", "unchecked" })
    private Document HandleTableForMsc(Document doc) {
        // name()='table' selects elements named exactly table at any depth. The list is taken
        // once, before any table is replaced.
        List list = doc.selectNodes("//*[name()='table']");

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {

                // A new, detached table collects the flattened rows. It replaces the original only
                // through the text swap further down.
                Element elementTable = DocumentHelper.createElement("table");
                Element element = (Element) list.get(i);

                // Only tr and th children of the table are walked. Rows nested inside thead or
                // tbody are not visited.
                List listTr = element.selectNodes("tr|th");
                for (int j = 0; j < listTr.size(); j++) {
                    // Each row starts with '|', and each cell is followed by '|', so a row with
                    // cells A and B yields "|A|B|" followed by a newline.
                    elementTable.addText("|");

                    Element elementTd = (Element) listTr.get(j);
                    List listTd = elementTd.selectNodes("td|th");
                    for (int k = 0; k < listTd.size(); k++) {
                        Element ele = (Element) listTd.get(k);
                        Document docTmp;
                        try {
                            // Each cell is reparsed from its own XML to get a detached copy whose
                            // child nodes can be moved into the new td.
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
                // getText returns only the table's direct text, so markup copied in from cells is
                // dropped, and newlines become CRLF. Example: two rows of A,B and C,D give
                // "|A|B|\r\n|C|D|\r\n" inside the CDATA.
                CDATA data = DocumentHelper.createCDATA(elementTable.getText().replaceAll("\n", "\r\n"));
                elementTable.setText("");
                elementTable.add(data);

                // The swap works on text: the table's serialised XML is searched for in the
                // serialised document. If two tables serialise identically, String.replace swaps
                // both of them at once.
                content = content.replace(element.asXML(), elementTable.asXML());

                try {
                    // Reparsing yields a new Document. The remaining elements in list still belong
                    // to the old tree, but their asXML text is what gets searched for in the
                    // updated content.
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
        // The MSC3 path drops the root's title attribute before any table is touched.
        if (doc.getRootElement() != null && doc.getRootElement().attribute("title") != null) {
            doc.getRootElement().remove(doc.getRootElement().attribute("title"));
        }
        List list = doc.selectNodes("//*[name()='table']");
        if (list == null || list.size() <= 0) {
            return doc;
        }

        for (int i = 0; i < list.size(); i++) {

            Element element = (Element) list.get(i);
            // A table with no child elements is kept, and only its text is wrapped in CDATA. Any
            // other table is rebuilt row by row.
            if (element != null && !element.isTextOnly()) {
                Element elementTable = DocumentHelper.createElement("table");
                List listTr = element.selectNodes("tr|th");
                // Unlike the MSC version, the flattened text starts with a newline, so its first
                // row begins on a fresh line.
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
                // The rebuilt table is inserted at the old table's index in its parent's content
                // list, so sibling order is kept. A table with no parent, which can only be the
                // document root, is left unchanged.
                if (element.getParent() != null) {
                    Element elemParent = element.getParent();
                    List parentContent = elemParent.content();
                    int index = parentContent.indexOf(element);
                    elemParent.remove(element);
                    parentContent.add(index, elementTable.createCopy());
                }
            } else {
                element.getText();
                // The text-only table keeps its element. Its text is swapped for a CDATA section
                // with newlines turned into CRLF.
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

            // Skip whitespace-only text nodes; add meaningful text to the element's text;
            // copy element nodes as-is.
            if (node.getName() == null && node.getText().trim().equals("")) {
                continue;
            } else if (node.getName() == null) {
                // An unnamed node is treated as text, and its text is appended to the target cell
                // as is.
                elemReturn.addText(node.getText());
            } else {
                // A named node is cast to Element and deep-copied, so the source tree keeps its
                // own nodes.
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

        // Every reply in this method, success or error, uses this one package.
        DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
        dpo.setCommandType(dp.getCommandType());

        try {
            // Cookies kept from the earlier login.
            HashMap<String, List<org.apache.commons.httpclient.Cookie>> cookies = (HashMap<String, List<org.apache.commons.httpclient.Cookie>>) ci
                    .getAttributes().get("bscookie");
            // A client without earlier cookies starts with an empty map, which CookieUtil then
            // fills for the login domain.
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

            // sysid and enterpriseCode pick which business-system login definition the mdp config
            // returns.
            String sysid = dp.getContentString("sysid");
            String enterpriseCode = dp.getContentString("enterpriseCode");

            String url = dp.getContentString("url");
            if (dp.getContentString("method") != null) {
                method = dp.getContentString("method");
            }
            if (dp.getContentString("params") != null) {
                // params is HTTP-decoded once here and is only used for the follow-up request
                // after login.
                params = HttpHelper.decode(dp.getContentString("params"));
            }
            if (dp.getContentString("encoding") != null) {
                charset = dp.getContentString("encoding");
            }

            MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
                    .getBean("mipSysuserServiceImpl");
            // The login uses the MIP user found by the session uid. If no such user exists, the
            // client gets mdp_Resources_85.
            MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(userid);
            if (user != null) {
                // The login definition comes from the mdp config for the client's appid, the
                // requested sysid and the request's enterpriseCode. A missing definition is
                // answered with mdp_Resources_81.
                Web web = SpiderUtil.getMdpRequest(ci.getAppid(), sysid, enterpriseCode, currentMdpConfigPath);
                if (web == null) {
                    ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_81);
                    return;
                }
                // The stored password is Base64 text of AES-encrypted bytes. Any decryption
                // failure only prints the trace and leaves the stored, still-encoded value in
                // password.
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

                // Placeholders in the login params and url are filled from hmParams, which now
                // holds the MIP username and the decrypted password.
                web.setParams(SpiderUtil.ReplaceLoginParameter(web.getParams(), hmParams));
                web.setUrl(SpiderUtil.ReplaceLoginParameter(web.getUrl(), hmParams));
                String postData = web.getParams();
                // Example: "u=a&dh_cookie_lang=en&flag" posts "u=a&dh_nokey_2=flag" and adds the
                // cookie lang=en. A piece with no '=' gets a dh_nokey_ key built from its index in
                // the split.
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

                // Each kept pair was followed by '&', so only the final one is trimmed off.
                postData = sb.toString();
                if (postData.endsWith("&")) {
                    postData = postData.substring(0, postData.length() - 1);
                }
                String ENCODE = web.getEncoding();
                // The login request is sent with a null referer, whatever referer earlier
                // transfers stored in ci.
                BsSpider helper = new BsSpider(web.getUrl(), postData, web.getMethod(), ENCODE, cookies, state, null,
                        currentMdpConfigPath);

                Element elemUserDefined = null;
                if (ci.getAttributes().get("UserDefined") != null)
                    elemUserDefined = (Element) ci.getAttributes().get("UserDefined");

                helper = SetInitValue(helper, outputType, isUseRequestTemplate, logFileName, elemUserDefined, user.getId(), appid);

                Document doc = helper.Transfer();
                // ci is updated before the login result is checked. A failed login therefore still
                // replaces bscookie, CacheContent, referer, State and UserDefined.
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
                // A returnmsg or servermsg page that is not a logged-in page is taken as a
                // redirect, and SpiderUtil.HandleRedirect follows it with the login cookies.
                islogin = SpiderUtil.isLogin(doc.getRootElement());

                String MSG = "";
                if (type != null && (type.equals("returnmsg") || type.equals("servermsg")) && !islogin) {
                    doc = SpiderUtil.HandleRedirect(doc.getRootElement(), ENCODE, cookie, userid, outputType,
                            elemUserDefined, currentMdpConfigPath);
                    if (doc != null && doc.getRootElement() != null) {
                        islogin = SpiderUtil.isLogin(doc.getRootElement());
                        if (!islogin) {
                            // mdp_Resources_82 means the redirect was followed but the login still
                            // failed. mdp_Resources_83 means the redirect gave no document.
                            // mdp_Resources_84 means there was no redirect and no login.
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

                // This is the cookie map the login spider returned. It overwrites what
                // SaveSpiderAttributeToCI stored only if the two are different objects.
                ci.getAttributes().put("bscookie", cookie);
                ci.getAttributes().put("UserDefined", elemUserDefined);

                if (ServerConfig.cacheUserCI.containsKey(ci.getUid()))
                    ServerConfig.cacheUserCI.remove(ci.getUid());
                ServerConfig.cacheUserCI.put(ci.getUid(), ci);

                // Once the login succeeds, request the URL address given by the caller.
                if (StringUtils.isNotEmpty(url)) {
                    try {
                        // The follow-up request uses the request's own method, params and charset
                        // with the login cookies. A failure here is only printed, and the login
                        // result document is sent instead.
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
                // isMultiPage comes from the login spider, not the follow-up spider, so the
                // follow-up page is paged only if the login page was.
                ResponseMsc(dpo, doc, isMultiPage);

            } else {
                ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_85);
            }

        } catch (Exception e) {
            // An exception escaping the outer try is only printed, and the client gets no reply.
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
        // An appid in the request takes priority. Otherwise the session's appid is used, and after
        // that the one in the login definition.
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

        // This is reached only when neither the request nor ci had an appid. The login
        // definition's appid then selects the bound account.
        if (StringUtils.isEmpty(appid) && StringUtils.isNotEmpty(web.getAppid())) {
            appid = web.getAppid();
        }

        MipUserOfApp userOfApp = null;

        MipUserOfAppServiceImpl mipUserOfAppServiceImpl = (MipUserOfAppServiceImpl) ServerConfig.beanFacotry
                .getBean("mipUserOfAppServiceImpl");

        try {
            if (StringUtils.isNotEmpty(appid)) {
                // The service takes the user id first and the appid second.
                userOfApp = mipUserOfAppServiceImpl.findMipUserOfAppByAppidAndUserid(userid, appid);
            }
            else {
                // Without any appid, the first account bound to the user is used, in the order the
                // service returns them.
                List<MipUserOfApp> list = mipUserOfAppServiceImpl.findMipUserOfAppByUserid(userid);
                if (list != null && list.size() > 0) {
                    userOfApp = list.get(0);
                }
            }
        } catch (DaoException e) {
            e.printStackTrace();
        }

        // A missing binding, or one without a user name, ends the request before any network call.
        if (userOfApp == null || StringUtils.isEmpty(userOfApp.getAppusername())) {
            ResponseServerMsg(dpo, "未找到客户系统账号!");
            return;
        }

        @SuppressWarnings("unchecked")
        HashMap<String, Object> hmParams = (HashMap<String, Object>) ci.getAttributes().get("LOGINDPCONTENT");
        // A new map created here is filled but is not stored back into ci.
        if (hmParams == null)
            hmParams = new HashMap<String, Object>();
        hmParams.put("username", userOfApp.getAppusername());
        String password = "";

        // The bound account's password is decrypted with the branch id as key when ci has one,
        // otherwise with the user's enterprise id. The two-argument DecryptPassword keeps at most
        // the first 16 characters of the key and returns the input unchanged when the key is
        // empty.
        if (StringUtils.isNotEmpty(ci.getBranchid()))
            password = DecryptPassword(userOfApp.getApppassword(), ci.getBranchid());
        else {
            MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
                    .getBean("mipSysuserServiceImpl");
            MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(ci.getUid());
            if (user != null) {
                // If no MIP user is found, password stays empty and the login is attempted with
                // it.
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

        // Only a successful login stores the new cookies and sets ci's username and password to
        // the client-system account. Later SetInitValue calls then pass that account to every
        // spider.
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
        // isMultiPage is the login page's flag, as in BSSSO, even when a follow-up page was
        // fetched.
        ResponseMsc(dpo, doc, isMultiPage);
    }


/**
	* MDP命令处理类：
	* 处理MDP版本1命令
	* */		
	public void Todo(){
		// Every reply in this method, whether from login or the follow-up fetch, uses this one
		// package.
		DataPackageOut dpo = new DataPackageOut(this.dp.getTrId(),this.ci);
		dpo.setCommandType(this.dp.getCommandType());
		try{
			 
			 HashMap<String,java.util.List<Cookie>> cookies = (HashMap<String,java.util.List<Cookie>>)this.ci.getAttributes().get("bscookie");
			 if(cookies==null){
				 cookies = new HashMap<String,java.util.List<Cookie>>();
			 }
			 String cacheContent = "";
			 if(this.ci.getAttributes().get("CacheContent")!=null){
				 cacheContent = this.ci.getAttributes().get("CacheContent").toString();
			 }
			 HttpState state = null;
			 if(this.ci.getAttributes().get("State")!=null){
				 state = (HttpState)this.ci.getAttributes().get("State");
			 }
			 
			 String userid = this.ci.getUid();
			 String sysid = dp.getContentString("sysid");
			 String enterpriseCode = dp.getContentString("enterpriseCode");
			 
			 MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
			 MipEnterpriseConfigServiceImpl mipEnterpriseConfigServiceImpl = (MipEnterpriseConfigServiceImpl)ServerConfig.beanFacotry.getBean("mipEnterpriseConfigServiceImpl");
			 MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl)ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
			 
			 // "bs" is kept when the user or the enterprise config is missing. The login then uses
			 // the MIP account's own credentials.
			 String ssotype = "bs";
			 MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(userid);
			 if(user!=null){
				 MipEnterpriseConfig mec = mipEnterpriseConfigServiceImpl.findMipEnterpriseConfigByBranchID(user.getEnterpriseid());
				 if(mec!=null){
					 ssotype = mec.getSsotype();
				 }
			 }

			 String username = "";
			 String password = "";
			 // For "dhmi", credentials come from the user's MDP extension for the requested sysid,
			 // or from any extension of the user when sysid is empty. Every other type uses the
			 // MIP account's username and stored password.
			 if(ssotype.toLowerCase().equals("dhmi")){
				 MdpExtention ext = null ;
				 if(StringUtils.isEmpty(sysid)){
					 ext = mdpExtentionServiceImpl.getMdpExtentionByUserId(userid);
				 }else{
					 ext = mdpExtentionServiceImpl.getMdpExtentionByUserId(userid,sysid);
				 }
				 if(ext!=null){
					 username = ext.getOauser();
					 password = ext.getOapwd();
				 }
				 
			 }else{
				 username = user.getUsername();
				 password = user.getPassword();
			 }
			 
			 try {
				// Both credential sources hold Base64 text of AES-encrypted bytes under the same
				// fixed key string. On any failure the still-encoded value is kept.
				password = new String(AESCrypto.decrypt("PLACEHOLDER_KEY_".getBytes(), Base64Helper.base64Decode(password)),"utf-8").trim();
			 } 
			 catch (InvalidKeyException e) {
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
			
			 
			 // An empty username, for example when no extension was found, is answered with
			 // mdp_Resources_85, and nothing is fetched.
			 if(!username.equals("")){
				
				 // A "user#sysid" value splits at the first '#'. For example, "u1#s2" logs in as
				 // u1 and overrides sysid with s2.
				 if(username.indexOf("#")>-1){
					 sysid = username.substring(username.indexOf("#")+1);
					 username = username.substring(0,username.indexOf("#"));
				 }
					
					Web web = SpiderUtil.getMdpRequest(this.ci.getAppid(),sysid,enterpriseCode, currentMdpConfigPath);
					if (web == null) {
						ResponseServerMsg(dpo,LocaleUtils.mdp_Resources_81);
						return;
					}
					// 替换参数中用户名密码
					web.setParams(SpiderUtil.ReplaceLoginParameter(web.getParams(), username, password, this.imsi, this.imei));
					web.setUrl(SpiderUtil.ReplaceLoginParameter(web.getUrl(), username, password, this.imsi, this.imei));
					
					String postData = web.getParams();
					String[] temp = postData.split("&");
					StringBuffer sb = new StringBuffer();

					String domain = URIUtil.getDomainFormUrl(web.getUrl());
					for (int i = 0; i < temp.length; i++) {
						if (temp[i] == null || temp[i].equals(""))
							continue;
						String key = "";
						String value = "";
						if (temp[i].indexOf("=") > -1) {
							key = temp[i].substring(0, temp[i].indexOf("="));
							value = temp[i].substring(temp[i].indexOf("=") + 1);
						} else {
							key = "dh_nokey_" + i;
							value = temp[i];
						}
						if (key.startsWith("dh_cookie_")) {
							cookies = CookieUtil.AddUserDefinedCookie(domain,
									key.replaceFirst("dh_cookie_", "") + "="
											+ value, cookies);
						} else {
							sb.append(key + "=" + value + "&");
						}
					}

					postData = sb.toString();
					if (postData.endsWith("&")) {
						postData = postData.substring(0, postData.length() - 1);
					}
					String ENCODE = web.getEncoding();
					BsSpider helper = new BsSpider(web.getUrl(), postData,
							web.getMethod(), ENCODE, cookies, state,
							null,currentMdpConfigPath);

					
					Element elemUserDefined = null;
					if(this.ci.getAttributes().get("UserDefined")!=null){
						elemUserDefined = (Element)this.ci.getAttributes().get("UserDefined");
					}
					helper = SetInitValue(helper, this.outputType, this.isUseRequestTemplate,this.logFileName,
							elemUserDefined,userid,appid);
					
					
					Document doc = helper.Transfer();
					this.SaveSpiderAttributeToCI(helper);
					cookies = (HashMap<String,java.util.List<Cookie>>)helper.getCookie();
					elemUserDefined = helper.getUserDefinedParams();
					
					// Here a failed redirect and a missing redirect document both give
					// mdp_Resources_82, unlike SSO, which uses a separate message for each case.
					String type = doc.getRootElement().attributeValue("type");
					boolean islogin = false;
					
					 islogin = SpiderUtil.isLogin(doc.getRootElement());
					
					String MSG = "";
					if (type != null
							&& (type.equals("returnmsg") || type
									.equals("servermsg")) && !islogin) {
						doc = SpiderUtil.HandleRedirect(doc.getRootElement(),
								ENCODE, cookies, userid,
								this.outputType, elemUserDefined,currentMdpConfigPath);
						if (doc == null || doc.getRootElement() == null) {
							MSG = LocaleUtils.mdp_Resources_82;
						} else {
							islogin = SpiderUtil.isLogin(doc.getRootElement());
							if (!islogin) {
								MSG = LocaleUtils.mdp_Resources_82;
							}
						}
					} else if(!islogin){
						MSG = LocaleUtils.mdp_Resources_82;
					}
					if(StringUtils.isNotEmpty(MSG)){
						ResponseServerMsg(dpo,MSG);
						return;
					}
					// Only UserDefined is written back after login. The cookies go on to the
					// second request through the local variable.
					this.ci.getAttributes().put("UserDefined", elemUserDefined);
					
					
					// The second request takes method, encoding, url and params from the request
					// itself, with url and params HTTP-decoded, plus the cookies returned by the
					// login.
					String postMethod = this.dp.getContentString("method");
					if(StringUtils.isNotEmpty(postMethod)){
						postMethod = postMethod.toUpperCase();
					}else{
						postMethod = "DEFAULT";
					}
					
					String strEncoding = this.dp.getContentString("encoding");
					String url = this.dp.getContentString("url");
					String params = this.dp.getContentString("params");
					if(url!=null){
						url = HttpHelper.decode(url);
					}
					if(params!=null){
						params = HttpHelper.decode(params);
					}
					// strEncoding is passed as it is, null included, while SSO and BSSSO fall back
					// to "default".
					helper = new BsSpider(url,	params, postMethod, strEncoding, cookies,state,null,currentMdpConfigPath);
					helper = SetInitValue(helper, this.outputType, this.isUseRequestTemplate,this.logFileName,
							elemUserDefined,userid,appid);
					
					doc = helper.Transfer();
					boolean isMultiPage = helper.isMutiPage();
					
					this.SaveSpiderAttributeToCI(helper);
					helper.destory();
					helper = null;
					web = null;
					ResponseMsc(dpo,doc,isMultiPage);
	                return;
			 }else{
				 ResponseServerMsg(dpo,LocaleUtils.mdp_Resources_85);
				return;
			 }
		}catch(Exception ex){
			// Any exception ends the command without a reply to the client.
			ex.printStackTrace();
            return;
		}
	}
	
	/**
	 * 生产元素或XML类型的返回数据
	 * @param xml
	 * */
	private void ResponseMsc(DataPackageOut dpo,String xml){
		// A parse failure leaves doc null before it is handed to the Document overload.
		Document doc = null;
		try{
			doc = DocumentHelper.parseText(xml);
		} catch (DocumentException e) {
            e.printStackTrace();
		}
		this.ResponseMsc(dpo, doc,false);
	}
	
	/**
	 * 生产元素或XML类型的返回数据
	 * @param doc
	 * */
	@SuppressWarnings("unchecked")
	private void ResponseMsc(DataPackageOut dpo,Document doc,boolean isMultiPage){
		// Writes the full document to standard output on every call.
		System.out.println(doc.asXML());
		// The same root choice as in BsTransfer: an msc root when present, otherwise the
		// document's own root element.
		Element elemRoot = (Element)doc.selectSingleNode("/msc");
		if(elemRoot==null){
			elemRoot = doc.getRootElement();
		}
		
		String type = elemRoot.attributeValue("type");
		String action = elemRoot.attributeValue("action");

		// Server messages, grids, tables and image views are each sent as raw XML, in that order
		// of tests, so none of them is wrapped in a form.
		if(type!=null && (type.equals("servermsg") || type.equals("returnmsg"))){
			this.processServerMsg(elemRoot);
			return;
		}
		
		if(type!=null && type.equals("grid")){
			this.processGrid(elemRoot);
			return;
		}
		if(type!=null && type.equals("table")){
			this.processTable(elemRoot);
			return;
		}
		if(type!=null && type.equals("imageview")){
			this.processImageView(elemRoot);
			return;
		}
		
		// Everything else becomes a form message, built by the factory for the client's output
		// type.
		MSCFormMsg form = MSCFormMsgFactory.CreateMSCFormMsg(this.outputType);
		
		Element elemHeader = (Element)doc.selectSingleNode("/msc/head");
		if(elemHeader!=null){
			form.setHeader(elemHeader);
		}
		Element elemFoot = (Element)doc.selectSingleNode("/msc/foot");
		if(elemFoot!=null){
			form.setFoot(elemFoot);
		}

		
		// Without /msc/body, the root element itself serves as the body, after its head and foot
		// children are removed from it.
		Element bodyElem = (Element)doc.selectSingleNode("/msc/body");
		if(bodyElem==null){
			bodyElem = doc.getRootElement();
			List list = doc.getRootElement().elements();
			for(int i = 0; i<list.size(); i++){
				Element elem = (Element)list.get(i);
				if(elem.getName().equalsIgnoreCase("foot")){
					elem.getParent().remove(elem);
				}
				if(elem.getName().equalsIgnoreCase("head")){
					elem.getParent().remove(elem);
				}
			}
		}
		
		if(isMultiPage){
			// Paging applies only to multi-page results. The page length is 2000 characters of
			// body XML unless pagesize is positive; a longer body is replaced by page 1 from
			// MscUtil.getContentByPage. Example: a 5000-character body with no pagesize sends only
			// page 1.
			int pageLength = 2000;
			if(this.dp.getContentInt("pagesize")>0){
				pageLength = this.dp.getContentInt("pagesize");
			}
			if(bodyElem!=null && bodyElem.asXML().length()>pageLength){
				Document docReturn = MscUtil.getContentByPage(1, pageLength, doc);
				bodyElem = (Element)docReturn.selectSingleNode("/msc/body");
			}
		}
		
		// The form gets a fresh body element that copies bodyElem's attributes and, through
		// appendContent, copies of its children, so the form's body is detached from doc.
		Element elemBody = DocumentHelper.createElement("body");
		List<Attribute> listAtt = bodyElem.selectNodes("attribute::*");
		if(listAtt!=null){
			for(Attribute att : listAtt){
				if(att==null) continue;
				elemBody.addAttribute(att.getName(), att.getValue());
			}
		}
		listAtt = null;
		elemBody.appendContent(bodyElem);
		form.setBody(elemBody);
		form.set_type(type);
		if(action!=null){
			if(action.startsWith("?")){
				form.setAction(action);
			}else{
				// Escapes '&' and '=' so the target fits in the url parameter, then restores
				// method= and &method= so the method stays a separate parameter. Example:
				// "a.jsp?x=1&method=post" becomes
				// "?action=bs-transfer@mdp&url=a.jsp?x%3d1&method=post".
				action = action.replace("&amp;","%26").replace("&","%26").replace("=","%3d").replace("method%3d","method=").replace("%26method=", "&method=").replace("encoding%3d","encoding=");
				form.setAction("?action=bs-transfer@mdp&url="+ action);
			}
		}
		
		// MSC forms always get a title: the root's title when present, otherwise mdp_Resources_26.
		if(this.outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC)){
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
			String title = elemRoot.attributeValue("title");
			if(StringUtils.isNotEmpty(title)){
				form.setTitle(title);
			}else{
				form.setTitle(LocaleUtils.mdp_Resources_26);
			}
		}else if(this.outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
			String tmp = elemRoot.attributeValue("onSubmit");
			if(StringUtils.isNotEmpty(tmp)){
				form.setOnSubmit(tmp);
			}
			tmp = null;
			tmp = elemRoot.attributeValue("cache");
			if(StringUtils.isNotEmpty(tmp)){
				form.setCache(tmp);
			}
			tmp = null;
			tmp = elemRoot.attributeValue("id");
			if(StringUtils.isNotEmpty(tmp)){
				form.setId(tmp);
			}
			tmp = null;
			tmp = elemRoot.attributeValue("showHead");
			if(StringUtils.isNotEmpty(tmp)){
				form.setShowHead(tmp);
			}
			tmp = null;
			tmp = elemRoot.attributeValue("showFoot");
			if(StringUtils.isNotEmpty(tmp)){
				form.setShowFoot(tmp);
			}
			tmp = null;
		}
		
		String target = elemRoot.attributeValue("target");
		// Any non-empty target passes through unchanged, and an empty one becomes "_self".
		if(StringUtils.isNotEmpty(target)){
			form.setTarget(target);
		}else{
			form.setTarget("_self");
		}

		// 设置全屏
		String fullscreen = elemRoot.attributeValue("fullscreen");
		// Full screen is set only for the exact text "true"; any other value leaves the form's
		// default.
		if(StringUtils.isNotEmpty(fullscreen) && "true".equals(fullscreen)){
			form.setFullscreen("true");
		}
		fullscreen = null;
		dpo.setMscObject(form);
		handle.SocketSend(session, dpo);
        return;
	}

	
	private void processServerMsg(Element elemRoot){
		// "//msg" searches the whole document that elemRoot belongs to, not only its subtree, and
		// the first msg found is the one rewritten.
		Element elemMsg = (Element)elemRoot.selectSingleNode("//msg");
		if(elemMsg!=null){
			String nextaction = elemMsg.attributeValue("nextaction");
			if(nextaction!=null && nextaction.indexOf("redirect")>-1){
				String url = SpiderUtil.getContentByRegex(nextaction,"redirect\\(([^\\)]+)\\)",1);
				if(url!=null && !url.equals("")){
					if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")){
						url = url.replace("&", "%26");
						url = url.replace("=", "%3d");
						nextaction = SpiderUtil.replaceByRegex("redirect\\(([^\\)]+)\\)","redirect\\(\\?action=bs-transfer@mdp&url="+url+"\\)",nextaction);
						elemMsg.addAttribute("nextaction",nextaction);
					}else if(url.toLowerCase().startsWith("ftp://")){
						url = url.replace("&", "%26");
						url = url.replace("=", "%3d");
						nextaction = SpiderUtil.replaceByRegex("redirect\\(([^\\)]+)\\)","redirect\\(\\?action=getftpfilelist@mdp&url="+url+"\\)",nextaction);
						elemMsg.addAttribute("nextaction",nextaction);
					}
				}
			}
		}
		try {
			// The whole root, with the rewritten nextaction, is sent as UTF-8 bytes, whether or
			// not a msg element was found.
			this.sendBinary(elemRoot.asXML().getBytes("utf-8"), this.ci);
		    } catch (UnsupportedEncodingException e) {
	         e.printStackTrace();
		}
	}
	
	private void processGrid(Element elemRoot){
		// "/msc/body" is an absolute path, so it is looked up from the document root even when
		// elemRoot is not msc. Without a body, the whole root element is sent.
		Element elemBody = (Element)elemRoot.selectSingleNode("/msc/body");
		if(elemBody==null){
			elemBody = elemRoot;
		}
		
		try {
			this.sendBinary(elemBody.asXML().getBytes("utf-8"), this.ci);
		    } catch (UnsupportedEncodingException e) {
	         e.printStackTrace();
		}
	}
	
	private void processTable(Element elemRoot){
		try {
			// Tables are sent exactly as given, with no form wrapper and no paging.
			this.sendBinary(elemRoot.asXML().getBytes("utf-8"), this.ci);
		    } catch (UnsupportedEncodingException e) {
	         e.printStackTrace();
		}
	}
	
	private void processImageView(Element elemRoot){
		try {
			// Image views are likewise sent as their raw XML.
			this.sendBinary(elemRoot.asXML().getBytes("utf-8"), this.ci);
		    } catch (UnsupportedEncodingException e) {
	         e.printStackTrace();
		}
	}
	
	private void BeforeBsTransfer(){
		// Sets mdpPack, which the rest of BsTransfer reads, so it has to run before any use of
		// mdpPack.
		this.mdpPack = FormatDataPackage();
	}

	/**
	 * 格式化数据包
	 * 
	 * @return
	 */
	private MdpRequestPackage FormatDataPackage()  {
		try {
			// The template name picks how the request XML is reformatted: an .xsl file under
			// <config>/template, an http(s) url passed to SpiderUtil.doPostByHttp, or a class
			// invoked by reflection. When no template is named, or the result is null, the plain
			// data package is used.
			String requestTemplate = getRequestTemplate();
			
			//判断是否使用XSL数据转换模板
			if (StringUtils.isNotEmpty(requestTemplate)) {
				// The flag is set as soon as a template is named, even if formatting later falls
				// back, and SetInitValue passes it to every BsSpider built afterwards.
				isUseRequestTemplate = true;
				log.debug(LocaleUtils.mdp_Resources_69 + "：" + requestTemplate);
				//转换成xml接口
				Document dataEntryXml = FormatDataPackageToXml();
				if (dataEntryXml != null) {
					//WEB数据接口
					Document docFormated = null;
					//XSL方式
					if (requestTemplate.toLowerCase().endsWith(".xsl")) {
						String paramFormatXsltFullPath = currentMdpConfigPath + File.separatorChar + "template" + File.separatorChar + requestTemplate;
						// Any parse failure, including a missing dh_xslt_cacheTime, gives 60.
						// Example: "300" gives 300, and "abc" gives 60.
						long cacheTime = 60L;
						try {
							cacheTime = Long.parseLong(dp.getContentString("dh_xslt_cacheTime"));
						} catch (Exception ex) {
							cacheTime = 60L;
						}
						// A template name that resolves outside <config>/template, such as
						// ../x.xsl, is skipped. docFormated then stays null, which leads to the
						// plain package.
						if (isInsideFolder(currentMdpConfigPath + File.separatorChar + "template", requestTemplate)) {
							docFormated = XmlUtil.Dom4jXsltTransferXml(dataEntryXml, paramFormatXsltFullPath, cacheTime);
						}
					}
					//SPIDER获取方式
					else if (requestTemplate.toLowerCase().startsWith("http://")
							|| requestTemplate.toLowerCase().startsWith("https://")) {
						log.debug(LocaleUtils.mdp_Resources_70);
						// The remote service's reply document becomes the formatted request. A
						// null reply leads to the plain package as well.
						docFormated = SpiderUtil.doPostByHttp(requestTemplate, dataEntryXml);
					}
					//KJAVA扩展获取方式
					else if (requestTemplate.toLowerCase().startsWith("com.calvolia.mdp.extention.")
							&& StringUtil.equals(requestTemplate,"java")) {
						log.debug(LocaleUtils.mdp_Resources_71);
						try {
							HashMap<String, Object> dataPackage = new HashMap<String, Object>();
							dataPackage.put("USERID", ci.getUid());
							dataPackage.put("USERNAME", ci.getUsername());
							dataPackage.put("COOKIES", ci.getAttributes().get("bscookie"));

							// The class needs a public no-argument constructor and a public
							// Transfer(Document, HashMap) method that returns a Document. It
							// receives the request XML together with USERID, USERNAME and COOKIES.
							Class templateClass = Class.forName(requestTemplate);  
							Object requestHandler = templateClass.getDeclaredConstructor().newInstance();
							Method transferMethod = templateClass.getMethod("Transfer", new Class[]{Document.class, HashMap.class});
							Object result = transferMethod.invoke(requestHandler, new Object[]{dataEntryXml, dataPackage});
							// Each listed reflection failure is only printed. docFormated stays
							// null, and the plain package is used.
							docFormated = (Document)result;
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
					//格式化后的web接口为空, 则返回原来的接口
					if (docFormated == null) {
						// In debug mode the request XML is saved as a temp file and may be logged.
						// The log's url field here is always empty.
						String srcFile = "";
						String logUrl = "";
						if (GlobalConfiguration.getConfiguration().isDebug()) {
							srcFile = MdpUtil.createTempFile(dataEntryXml.asXML(), "metadata-request-", ".xml", currentMdpConfigPath + File.separatorChar +"temp") + ";";
							if(MdpConfiguration.getConfiguration().isLogdebug()) {
								 MdpLogsUtil.Log(ci.getUid(),appid,ci.getUsername(),ci.getBranchid(),ci.getEnterpriseCode(),ci.getBranchname(),1,dp.getContentString("url"),logUrl,srcFile,0.0,0,Calendar.getInstance(),"",1);
							 }
						}
						// No usable formatted XML exists, so the package is built straight from
						// the data package, without the template.
						return MdpRequestPackage.getInstance(dp, ci);
					} else {
						// 处理各级自定义数据
						Element elemetUserDefined = null;
						//如果配置文件中配置了userdefined列表情况下, 只会取一个userdefined元素
						if (docFormated.selectSingleNode("//userdefined") != null) {
							List<Element> listUserDefined = docFormated.selectNodes("//userdefined");
							if (listUserDefined != null && listUserDefined.size() > 1) {
								elemetUserDefined = DocumentHelper.createElement("userdefined");
								for (Element elemUserDefined : listUserDefined) {
									if (elemUserDefined != null) {
										elemetUserDefined.add(elemUserDefined.createCopy());
										//删除原有节点
										if (elemUserDefined.getParent() != null) {
											elemUserDefined.getParent().remove(elemUserDefined);
										}
									}
								}
							} else {
								elemetUserDefined = (Element)docFormated.selectSingleNode("//userdefined");
								//删除原有节点
								if (elemetUserDefined != null) {
									elemetUserDefined.getParent().remove(elemetUserDefined);
								}
							}
						}
						// UserDefined is overwritten even with null when the formatted XML has
						// none, which clears any value an earlier transfer stored.
						ci.getAttributes().put("UserDefined", elemetUserDefined);
					
						//输出调试信息
						String srcFile = "";
						if (GlobalConfiguration.getConfiguration().isDebug()) {
							srcFile = MdpUtil.createTempFile(dataEntryXml.asXML(), "metadata-request-", ".xml", currentMdpConfigPath + File.separatorChar +"temp") + ";";
							// The debug record keeps both the raw request XML and the formatted
							// one, joined with ';'.
							srcFile += MdpUtil.createTempFile(docFormated.asXML(), "mdp-request-", ".xml", currentMdpConfigPath + File.separatorChar +"temp") + ";";
							if(MdpConfiguration.getConfiguration().isLogdebug()) {
								 MdpLogsUtil.Log(ci.getUid(),appid,ci.getUsername(),ci.getBranchid(),ci.getEnterpriseCode(),ci.getBranchname(),1,dp.getContentString("url"),"",srcFile,0.0,0,Calendar.getInstance(),"",1);
							 }
						}
						// The request package is read from the formatted XML's tc or request nodes
						// instead of the raw data package.
						return MdpRequestPackage.getInstance(dp, docFormated);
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
		// Reached after a parse or transform error, when no template is named, or when
		// FormatDataPackageToXml returns null.
		return MdpRequestPackage.getInstance(dp, ci);
	}

	/**
	 * 获取数据模板
	 * @return
	 */
	private String getRequestTemplate() {
		String requestTemplate = dp.getContentString("calvoliaRequestTemplate");

		// 非云端只允许XSL模板
		if(!DhServerNameUtils.isCloud && !StringUtil.endsWith(requestTemplate,".xsl")){
			requestTemplate = "";
			log.error(StringUtils.subStringBefore(requestTemplate,0));
		}

		return requestTemplate;
	}
	
	/**
	 * 格式化DataPackage数据成为Xml接口
	 * @return
	 */
	private Document FormatDataPackageToXml() throws DocumentException {
		//取出用户自定义输入
		String xml = "<request/>";
		// A cached UserDefined element seeds the request XML. It is wrapped in <request> when it
		// has no invoker attribute, or when the template name appears in its semicolon-separated
		// invoker list. Example: invoker "a.xsl;b.xsl" with template b.xsl matches "b.xsl;" in
		// "a.xsl;b.xsl;".
		if (ci.getAttributes().get("UserDefined") != null) {
			Element elemUserDefined = (Element)ci.getAttributes().get("UserDefined");
			String invoker = elemUserDefined.attributeValue("invoker");
			if (StringUtils.isNotEmpty(invoker)) {
				String requestTemplate = getRequestTemplate();
				invoker += ";";
				if (invoker.indexOf(requestTemplate + ";") > -1) {
					xml = "<request>" + elemUserDefined.asXML() + "</request>";
				}
			} else {
				xml = "<request>" + elemUserDefined.asXML() + "</request>";
			}
		}
		Document doc = DocumentHelper.parseText(xml);
		Element root = doc.getRootElement();
		HashMap<String, List<Object>> content = dp.getContent();
		if (content != null) {
			Set<String> keys = content.keySet();
			if (keys != null && keys.size() > 0) {
				if (root != null) {
					// An existing params child of the root is reused; otherwise a new params
					// element is added for the request values.
					Node paramsNode = root.selectSingleNode("params");
					if (paramsNode == null) {
						paramsNode = root.addElement("params");
					}
					for (String key : keys) {
						List<Object> list_v = content.get(key);
						// i counts the values under one key, so each dp accessor reads the entry
						// that matches the current value.
						int i = 0;
						for (Object o : list_v) {
							String value = "";
							// 输出文件内容
							if (key.startsWith("dh_fileset_")) {
								// Unlike appendDpParams, each file value gets its own millis-named
								// folder. The folder is created before it is known whether any
								// file arrives.
								String path = Constant.getMdpUploadPath() + File.separatorChar + "bsupload" + File.separatorChar + System.currentTimeMillis();
								File filePath = new File(path);
								if (!filePath.exists()) {
									filePath.mkdirs();
								}
								List list = null;
								try {
									list = dp.getContentPE(path, key, i);
								} catch (Exception ex) {
									list = null;
								}
								value = "";
								if (list != null) {
									for (int j = 0; j < list.size(); j++) {
										PEObject p = (PEObject) list.get(j);
										// 文件类型
										if (p.getPetype() == 1) {
											value += p.getFile().getPath() + "|";
										} else if (p.getPetype() == 2) {
											value += p.getFile().getPath() + "|";
										}
									}
								} else {
									if (StringUtils.isNotEmpty(dp.getContentString(key, true, i))) {
										value += dp.getContentString(key, true, i) + "|";
									}
								}
								if (value.endsWith("|")) {
									value = value.substring(0, value.length() - 1);
								}
								// The joined paths are URL-encoded. For example, paths a/x.jpg and
								// a/y.jpg become the encoded form of "a/x.jpg|a/y.jpg".
								value = URLEscape.URLEncode(value);
							} else if (key.startsWith("dh_sign_")) {
								// 处理签字内容
								String path = Constant.getMdpUploadPath() + File.separatorChar + "bsupload" + File.separatorChar + System.currentTimeMillis();
								File filePath = new File(path);
								if (!filePath.exists()) {
									filePath.mkdirs();
								}
								if (dp.getContentBytes(key, i) != null&&dp.getContentBytes(key, i).length>0
										&& isInsideFolder(filePath, new File(path + File.separatorChar + key.replace("dh_sign_", "") + ".jpg"))) {
									String name = key.replace("dh_sign_", "") + ".jpg";
									String filename = path + File.separatorChar + name;
									File file = new File(filename);
									if (file.exists()) {
										file.delete();
									}
									FileOutputStream fos = null;
									byte[] signByte=null;
									try {											
										signByte = ImageHelper.getImage(dp.getContentBytes(key, i));
									} catch (Exception e) {
										e.printStackTrace();
									}									
									try {
										fos = new FileOutputStream(filename, true);
										fos.write(signByte);
										fos.flush();
										// value becomes the file path only after the bytes are
										// written. If writing fails, the param keeps an empty
										// value.
										value = filename;
										if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {
											HadoopUtils.save(new ByteArrayInputStream(signByte), filename);
										}								
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										try {
											fos.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								if (o instanceof FileEntity) {
									String path = Constant.getMdpUploadPath() + File.separatorChar + "bsupload" + File.separatorChar + System.currentTimeMillis();
									File filePath = new File(path);
									if (!filePath.exists()) {
										filePath.mkdirs();
									}
									List list = null;
									try {
										list = dp.getContentPE(path, key, i);
									} catch (Exception ex) {
										list = null;
									}
									value = "";
									if (list != null) {
										for (int j = 0; j < list.size(); j++) {
											PEObject p = (PEObject) list.get(j);
											// 文件类型
											if (p.getPetype() == 1) {
												value += p.getFile().getPath() + "|";
											} else if (p.getPetype() == 2) {
												value += p.getFile().getPath() + "|";
											}
										}
									} else {
										if (StringUtils.isNotEmpty(dp.getContentString(key, true, i))) {
											value += dp.getContentString(key, true, i) + "|";
										}
									}
									if (value.endsWith("|")) {
										value = value.substring(0, value.length() - 1);
									}
									value = URLEscape.URLEncode(value);
								} else {
									// Plain values are URL-decoded, while file values are
									// URL-encoded, matching appendDpParams.
									value = com.calvolia.framework.util.URLEscape.URLDecode(dp.getContentString(key, false, i));
								}
							}
							// A value under an empty key is not written, but i still advances.
							if (!key.equals("")) {
								String paramKey = key;
								if (paramKey.startsWith("dh_name_")) {
									paramKey = paramKey.replace("dh_name_", "");
									paramKey = paramKey.substring(0, paramKey.lastIndexOf("_"));
								}
								KeyAndValue kv = new KeyAndValue(paramKey, value);
								if (o instanceof FileEntity && !paramKey.startsWith("dh_fileset_") && !paramKey.startsWith("dh_sign_")) {
									String newkey = "dh_fileset_" + paramKey;
									kv.setKey(newkey);
								}
								// Each value becomes a <param key=.. value=../> element under
								// params. A dh_name_ key loses its prefix and its last '_' suffix,
								// so dh_name_dept_2 is written as dept.
								Element dataEntryEle = ((Element) paramsNode).addElement("param");
								dataEntryEle.addAttribute("key", paramKey);
								dataEntryEle.addAttribute("value", value);
							}
							i++;
						}
					}
				}
			}
		}
		
		//追加客户端登录数据
		Element elemClientData = root.addElement("clientData");
		// clientData follows the params, so a template can read userid, truename, appid and
		// username. MdpUtil then adds entries from a shallow clone of ci's attributes.
		elemClientData.addElement("data").addAttribute("key", "userid").addAttribute("value", ci.getUid());
		elemClientData.addElement("data").addAttribute("key", "truename").addAttribute("value", ci.getTruename());
		elemClientData.addElement("data").addAttribute("key", "appid").addAttribute("value", ci.getAppid());
		elemClientData.addElement("data").addAttribute("key", "username").addAttribute("value", ci.getUsername());
		MdpUtil.copyDataFromClientInfo(elemClientData, (HashMap)ci.getAttributes().clone());
		return doc;
	}
	
	/**
	 * Both paths are canonicalised, and the folder gets a trailing separator. Example: folder /u/1
	 * with file /u/1/../x.jpg gives /u/x.jpg and fails, and /u/10/x is not taken to be inside
	 * /u/1.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// 处理冲突参数
	private void HandleConflictParams(Document doc) {
		// Renames form inputs and selects whose name matches a command parameter by prefixing
		// dh_param_. For example, name='url' becomes name='dh_param_url', so the field no longer
		// matches the keys BsTransfer leaves out of post data.
		StringBuffer sbXPath = new StringBuffer();
		sbXPath.append("@name='action' ");
		sbXPath.append("or @name='url' ");
		sbXPath.append("or @name='appid' ");
		sbXPath.append("or @name='encoding' ");
		sbXPath.append("or @name='enctype' ");
		sbXPath.append("or @name='key' ");
		sbXPath.append("or @name='localurl' ");
		sbXPath.append("or @name='target' ");
		sbXPath.append("or @name='method'");
		sbXPath.append("or @name='serveraction'");
		sbXPath.append("or @name='_MSC_CMD_'");
		List<Element> conflictParamList = new ArrayList<Element>();

		List<Element> inputParams = doc.selectNodes("//*[(name() = 'input' or name() = 'select') and (" + sbXPath.toString() + ")]");
		if (inputParams != null) {
			conflictParamList.addAll(inputParams);
		}
		inputParams = null;
		sbXPath = null;

		for (Element ele : conflictParamList) {
			Attribute att = ele.attribute("name");
			if (att == null) {
				att = ele.attribute("id");
			}
			if (att == null) {
				continue;
			}
			// The rename happens in place in doc, which ResponseMsc then sends. For MSC3 clients
			// this is also the object cached under CacheMSC.
			att.setValue("dh_param_" + att.getValue());
		}
	}

	/**
	 * 自定义数据返回到前端
	 * 
	 * @param msg
	 */
	private void ResponseServerMsg(DataPackageOut dpo, String msg) {			
		//自定义返回到前端信息
		MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
		// The message is always marked as a success and shown to the user, even for error texts;
		// callers choose only the text.
		returnMsg.set_isactionsucces(true);
		returnMsg.set_msg(msg);
		returnMsg.set_show_msg(true);
		dpo.setMscObject(returnMsg);
		handle.SocketSend(session,dpo);
	}


/**
	* MDP1.0写法解析
	*/	
	/**
	 * 查看远程链接或者远程文件
	 */
	public void viewfileremote() {

		// ClientInfo is read again from the session into a local variable that hides the field.
		// Both come from the same "clientInfo" attribute.
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");

		// 远程网络硬盘url;表示服务端的文件地址
		String url = dp.getContentString("url");
		// 来访url
		String referer = dp.getContentString("referer");
		
		String nextdo = dp.getContentString("do");

		// Defaults are utf-8, GET, an empty post body, enctype "www", no key, no filename and no
		// skipped lines. Each is overridden only by a non-empty request value.
		String encoding = "utf-8";
		if (StringUtils.isNotEmpty(dp.getContentString("encoding"))) {
			encoding = dp.getContentString("encoding");
		}
		String method = "GET";
		if (StringUtils.isNotEmpty(dp.getContentString("method"))) {
			method = dp.getContentString("method");
		}
		String postData = "";
		if (StringUtils.isNotEmpty(dp.getContentString("postData"))) {
			postData = dp.getContentString("postData");
		}
		String enctype = "www";
		if (StringUtils.isNotEmpty(dp.getContentString("enctype"))) {
			enctype = dp.getContentString("enctype");
		}
		String key = "";
		if (StringUtils.isNotEmpty(dp.getContentString("key"))) {
			key = dp.getContentString("key");
		}
		String filetype = "";
		if (StringUtils.isNotEmpty(dp.getContentString("filename"))) {
			filetype = dp.getContentString("filename");
		}
		//跳过解析行数
		int skip = 0;
		if (StringUtils.isNumeric(dp.getContentString("skip"))) {
			skip = Integer.parseInt(dp.getContentString("skip"));
		}
		
		
		//url和postData解码
		url = URLEscape.URLDecode(url);
		// url and postData are URL-decoded once here, before they are used as the cache key and
		// the download request.
		postData = URLEscape.URLDecode(postData);
		
		// 缓存目录
		String tmpPath = ServerConfig.installdir + File.separatorChar + "tmp"
				+ File.separatorChar + ci.getUid() + File.separatorChar + "d" + File.separatorChar;
		File tmpFile = new File(tmpPath);
		if(!tmpFile.exists()){ tmpFile.mkdirs();}
		
		//获取下载的url
		HashMap<String, DownloadContent> downloadurl = null;
		// 按url缓存已下载的内容
		if (!ci.getAttributes().containsKey("downloadurlx")) {
			downloadurl = new HashMap<String, DownloadContent>();
			ci.getAttributes().put("downloadurlx", downloadurl);
		} else {
			downloadurl = (HashMap<String, DownloadContent>) ci.getAttributes()
					.get("downloadurlx");
		}

		String location = "";
		String filename = "";

		if (downloadurl.containsKey(url)) {
			DownloadContent dc = downloadurl.get(url);
			location = dc.getLocation();
			filename = dc.getFilename();
		} else {
			try {
				
				HttpState state = null;
				if (ci.getAttributes().get("State") != null) {
					state = (HttpState) ci.getAttributes().get("State");
				}
				
				DownloadContent dc=null;
				
				String proxy="";
				if (ci.getAttributes().get("proxy") != null) {
					proxy=ci.getAttributes().get("proxy").toString();
				}
				
				HashMap<String, List<Cookie>> cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");
				if(cookies==null)
				cookies = new HashMap<String, List<Cookie>>();
				
				// BsTransfer stores proxy as "host:port", which is split at the first ':'.
				// Example: "h:8080" gives host h and port 8080.
				if(!proxy.equals("")){
					String proxyIp=proxy.substring(0, proxy.indexOf(":"));
					int proxyPort=Integer.parseInt(proxy.substring(proxy.indexOf(":")+1));
					dc=DownloadUtil.downloadContent(appid,ci.getUid(), ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), url,encoding,method,postData,enctype,key,skip,tmpPath,cookies,referer,state,currentMdpConfigPath,filetype,proxyIp,proxyPort) ;
				}else{
					dc=DownloadUtil.downloadContent(appid,ci.getUid(), ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), url,encoding,method,postData,enctype,key,skip,tmpPath,cookies,referer,state,currentMdpConfigPath,filetype) ;
				}
	
				if (!method.equalsIgnoreCase("POST")) {
					downloadurl.put(url, dc);
				}
				location = dc.getLocation();
				filename = dc.getFilename();
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike ResponseServerMsg, this failure reply is marked as not successful and
				// carries the exception's message.
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true);
				returnMsg.set_msg(e.getMessage());
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
		}

		File storeFile = null;
		// With Hadoop configured, the file is fetched through HadoopUtils.getFile. An IOException
		// leaves storeFile null, and nothing is sent.
		if(HadoopUtils.isHadoop){
			try {
				storeFile = HadoopUtils.getFile(location + filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			storeFile = new File(location + filename);
		}
		// An empty "do" shows the file through viewSFP, using the client's screen width and the
		// file's general type. "download" streams it as an attachment, "open" calls viewLocalSFP,
		// and any other value sends nothing.
		if (storeFile != null && storeFile.exists() && storeFile.isFile()) {
			if (StringUtils.isEmpty(nextdo)) {// 打开
				DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
				sfp.viewSFP(storeFile.getParentFile().getAbsolutePath(),
						storeFile.getName(),storeFile.getName(), (int) Constants.getScreenWidth(ci,
								ci.getLoginType()), FiletypeDetector
								.getGneralFileType(filename));
			} else if (nextdo.equals("download")) {// 客户端下载
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				dpo.header.put("Content-Type", "application/octet-stream");
				dpo.setStoreType(1);
				// The name is URL-encoded as UTF-8 so that non-ASCII names survive in the header.
				dpo.header.put("Content-Disposition","Attachment;filename="+ HttpHelper.encode(filename, "utf-8"));
				// The package refers to the stored file through its path and store type 1, so it
				// is the handle that sends the bytes.
				dpo.setStorePositon(location + filename);
				handle.SocketSend(session, dpo);
			} else if (nextdo.equals("open")) {// 打开
				DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
				sfp.viewLocalSFP(storeFile);
			}

		}
	}
	
	
	/**
	 * 判断相对安装目录的路径是否仍位于安装目录内
	 */
	private static boolean isUnderInstallDir(String relative) {
		// Unlike the other containment checks, installdir itself counts as inside, and relative is
		// appended without a separator, so callers pass it with a leading separator. Example:
		// "/ec/a.png" stays inside, while "/../x" resolves above installdir and fails.
		try {
			String base = new File(ServerConfig.installdir).getCanonicalPath();
			String target = new File(ServerConfig.installdir + relative).getCanonicalPath();
			// A base that already ends in a separator, such as a filesystem root, is not given a
			// second one.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 查看远程图片
	 */
	public void viewimageremote() {
		
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
		
		// 远程网络硬盘url;表示服务端的文件地址
		String url = dp.getContentString("url");
		
		// The url is HTTP-decoded here and URL-decoded again a few lines below.
		if(!StringUtils.isEmpty(url)) {
			url = HttpHelper.decode(url);
		}
		
		String localurl=dp.getContentString("localurl");
		
		
		
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		
		String encoding = "utf-8";
		if (StringUtils.isNotEmpty(dp.getContentString("encoding"))) {
			encoding = dp.getContentString("encoding");
		}
		
		String referer = dp.getContentString("referer");
		
		String method = "GET";
		if (StringUtils.isNotEmpty(dp.getContentString("method"))) {
			method = dp.getContentString("method");
		}
		String postData = "";
		if (StringUtils.isNotEmpty(dp.getContentString("postData"))) {
			postData = dp.getContentString("postData");
		}
		String enctype = "www";
		if (StringUtils.isNotEmpty(dp.getContentString("enctype"))) {
			enctype = dp.getContentString("enctype");
		}
		String key = "";
		if (StringUtils.isNotEmpty(dp.getContentString("key"))) {
			key = dp.getContentString("key");
		}
		String filetype = "";
		if (StringUtils.isNotEmpty(dp.getContentString("filename"))) {
			filetype = dp.getContentString("filename");
		}
		int skip = 0;
		if (StringUtils.isNumeric(dp.getContentString("skip"))) {
			skip = Integer.parseInt(dp.getContentString("skip"));
		}
		
	
		//url和postData解码
		url = URLEscape.URLDecode(url);
		postData = URLEscape.URLDecode(postData);
		
		// 缓存目录
		String tmpPath = ServerConfig.installdir + File.separatorChar + "tmp"
				+ File.separatorChar + ci.getUid() + File.separatorChar;
		File tmpFile = new File(tmpPath);
		if(!tmpFile.exists()){ tmpFile.mkdirs();}
		
		String location = "";
		String filename = "";

		DownloadContent dc = null;

		if (StringUtils.isNotEmpty(url)) {
			
				try {
					
					HttpState state = null;
					if (ci.getAttributes().get("State") != null) {
						state = (HttpState) ci.getAttributes().get("State");
					}
					
					String proxy="";
					if (ci.getAttributes().get("proxy") != null) {
						proxy=ci.getAttributes().get("proxy").toString();
					}
					
					HashMap<String, List<Cookie>> cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");
					if(cookies==null)
					cookies = new HashMap<String, List<Cookie>>();
					
					if(!proxy.equals("")){
						String proxyIp=proxy.substring(0, proxy.indexOf(":"));
						int proxyPort=Integer.parseInt(proxy.substring(proxy.indexOf(":")+1));
						dc=DownloadUtil.downloadContent(appid,ci.getUid(), ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), url,encoding,method,postData,enctype,key,skip,tmpPath,cookies,referer,state,currentMdpConfigPath,filetype,proxyIp,proxyPort) ;
					}else{
						dc=DownloadUtil.downloadContent(appid,ci.getUid(), ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), url,encoding,method,postData,enctype,key,skip,tmpPath,cookies,referer,state,currentMdpConfigPath,filetype) ;
					}
					// cookies is never null at this point, so the map, possibly newly created
					// above, is always written back to bscookie.
					if(cookies != null) {
						ci.getAttributes().put("bscookie", cookies);
					}

					location = dc.getLocation();
					filename = dc.getFilename();
					location = dc.getLocation();
					filename = dc.getFilename();
				} catch (Exception e) {
					e.printStackTrace();
					// A download failure is answered with the fixed text mdp_Resources_89, not
					// with the exception's message.
					ResponseServerMsg(dpo,LocaleUtils.mdp_Resources_89);
					return;
				}
		} else if (StringUtils.isNotEmpty(localurl)) {
			dc = new DownloadContent();
			File file=null;
			// localurl is relative to installdir and must stay inside it, so "/../x" is refused
			// before any file lookup.
			if (!isUnderInstallDir(localurl)) {
				ResponseServerMsg(dpo,"文件不存在"+localurl);
				return;
			}
			try {
				// This path always goes through HadoopUtils.getFile, whether or not Hadoop is
				// configured, unlike viewfileremote.
				file=HadoopUtils.getFile(ServerConfig.installdir+localurl);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(file==null || !file.exists()){
				ResponseServerMsg(dpo,"文件不存在"+localurl);
				return;
			}
				DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
				// A local image is shown with a fixed width of 200 and a type value of 4, not the
				// screen-width and file-type lookups viewfileremote uses.
				sfp.viewSFP(file.getParentFile().getAbsolutePath(),
						file.getName(),file.getName(), 200, 4);
			
		} else {
			// Neither url nor localurl was given, so the request is refused before any file
			// access.
			ResponseServerMsg(dpo,"文件地址不能为空");
			return;
		}
		File storeFile = null;
		try {
			storeFile = HadoopUtils.getFile(location + filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The downloaded file is shown with the same fixed width and type as the local case above.
		if (storeFile != null && storeFile.exists() && storeFile.isFile()) {
			DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
			sfp.viewSFP(storeFile.getParentFile().getAbsolutePath(),
					storeFile.getName(),storeFile.getName(), 200, 4);
		}
	}
	
	/**
	 * Downloads the url as viewfileremote does, but without the per-url cache, and then answers
	 * with a servermsg whose script opens the mail composer with the file attached.
	 */
	public void sendfile() {

		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");

		// 远程网络硬盘url;表示服务端的文件地址
		String url = dp.getContentString("url");
		// 来访url
		String referer = dp.getContentString("referer");
		
		String nextdo = dp.getContentString("do");

		String encoding = "utf-8";
		if (StringUtils.isNotEmpty(dp.getContentString("encoding"))) {
			encoding = dp.getContentString("encoding");
		}
		String method = "GET";
		if (StringUtils.isNotEmpty(dp.getContentString("method"))) {
			method = dp.getContentString("method");
		}
		String postData = "";
		if (StringUtils.isNotEmpty(dp.getContentString("postData"))) {
			postData = dp.getContentString("postData");
		}
		String enctype = "www";
		if (StringUtils.isNotEmpty(dp.getContentString("enctype"))) {
			enctype = dp.getContentString("enctype");
		}
		String key = "";
		if (StringUtils.isNotEmpty(dp.getContentString("key"))) {
			key = dp.getContentString("key");
		}
		String filetype = "";
		if (StringUtils.isNotEmpty(dp.getContentString("filename"))) {
			filetype = dp.getContentString("filename");
		}
		int skip = 0;
		if (StringUtils.isNumeric(dp.getContentString("skip"))) {
			skip = Integer.parseInt(dp.getContentString("skip"));
		}
		
		//url和postData解码
		url = URLEscape.URLDecode(url);
		postData = URLEscape.URLDecode(postData);
		
		// 缓存目录
		String tmpPath = ServerConfig.installdir + File.separatorChar + "tmp"
				+ File.separatorChar + ci.getUid() + File.separatorChar + "d" + File.separatorChar;
		File tmpFile = new File(tmpPath);
		if(!tmpFile.exists()){ tmpFile.mkdirs();}
		String location = "";
		String filename = "";

		File storeFile = null;
		try {
				
				HttpState state = null;
				if (ci.getAttributes().get("State") != null) {
					state = (HttpState) ci.getAttributes().get("State");
				}
				
				DownloadContent dc=null;
				
				String proxy="";
				if (ci.getAttributes().get("proxy") != null) {
					proxy=ci.getAttributes().get("proxy").toString();
				}
				
				HashMap<String, List<Cookie>> cookies = (HashMap<String, List<Cookie>>) ci.getAttributes().get("bscookie");
				if(cookies==null)
				cookies = new HashMap<String, List<Cookie>>();
				
				if(!proxy.equals("")){
					String proxyIp=proxy.substring(0, proxy.indexOf(":"));
					int proxyPort=Integer.parseInt(proxy.substring(proxy.indexOf(":")+1));
					dc=DownloadUtil.downloadContent(appid,ci.getUid(), ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), url,encoding,method,postData,enctype,key,skip,tmpPath,cookies,referer,state,currentMdpConfigPath,filetype,proxyIp,proxyPort) ;
				}else{
					dc=DownloadUtil.downloadContent(appid,ci.getUid(), ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(),ci.getBranchname(), url,encoding,method,postData,enctype,key,skip,tmpPath,cookies,referer,state,currentMdpConfigPath,filetype) ;
				}
	
				location = dc.getLocation();
				filename = dc.getFilename();
			} catch (Exception e) {
				e.printStackTrace();
				DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
				dpo.setCommandType(dp.getCommandType());
				MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true);
				returnMsg.set_msg(e.getMessage());
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}

		try {
			storeFile = HadoopUtils.getFile(location + filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (storeFile != null && storeFile.exists() && storeFile.isFile()) {
			// An empty "do" is handled the same as "mail". "other" is accepted but sends nothing.
			if (StringUtils.isEmpty(nextdo) || nextdo.equals("mail")) {// 打开邮件
				String to = "";
				if (dp.getContentString("to") != null) {
					to = dp.getContentString("to");
				}
				String cc = "";
				if (dp.getContentString("cc") != null) {
					cc = dp.getContentString("cc");
				}
				String bcc = "";
				if (dp.getContentString("bcc") != null) {
					bcc = dp.getContentString("bcc");
				}
				String subject = "";
				if (dp.getContentString("subject") != null) {
					subject = dp.getContentString("subject");
				}
				String content = "";
				if (dp.getContentString("content") != null) {
					content = dp.getContentString("content");
				}
				// Priority defaults to 3 and is replaced only by a numeric value. needReceipt and
				// issend become 1 only for "1" or "true".
				int priority = 3;
				if (dp.getContentString("priority") != null
						&& StringUtils.isNumeric(dp.getContentString("priority"))) {
					priority = Integer.parseInt(dp.getContentString("priority"));
				}
				int needReceipt = 0;
				if (dp.getContentString("needReceipt") != null
						&& (dp.getContentString("needReceipt").equals("1") || dp
								.getContentString("needReceipt").equals("true"))) {
					needReceipt = 1;
				}
				int issend=0;
				if (dp.getContentString("issend") != null
						&& (dp
								.getContentString("issend").equals("1") || dp
								.getContentString("issend").equals("true"))) {
					issend = 1;
				}
				
				try {
					Document doc = DocumentHelper.parseText("<msc type=\"servermsg\" priority=\"true\"><msg show=\"false\"/><script></script></msc>");
					Element elemScript = (Element) doc
					.selectSingleNode("//script");
					if(elemScript!=null){
						String filePath=storeFile.getAbsolutePath();
						String fileName=storeFile.getName();
						filePath=filePath.replace(fileName,"");
						filePath=filePath.substring(filePath.indexOf(File.separatorChar+"tmp"));
						filePath=filePath.replace("\\", "\\\\");
						// The recipient, subject and content values are JavaScript-escaped before
						// they are placed inside the single-quoted showWindow argument.
						elemScript.addCDATA("application.getActiveWindow().showWindow('?action=sendmail@mail&to="+StringEscapeUtils.escapeJavaScript(to)+"&cc="+StringEscapeUtils.escapeJavaScript(cc)+"&bcc="+StringEscapeUtils.escapeJavaScript(bcc)+"&subject="+StringEscapeUtils.escapeJavaScript(subject)+"&content="+StringEscapeUtils.escapeJavaScript(content)+"&priority="+priority+"&needReceipt="+needReceipt+"&filepath="+filePath+"&filename="+fileName+"&issend="+issend+"');");
					}
					sendBinary(doc.asXML().getBytes(), ci);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}else if (nextdo.equals("other")) {//其它操作

			}
		}
	}
	
	
	
	public void getContentByCache() {
		// 构造数据包对象
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());

		// Defaults are page 1 and 2000 characters per page. Each is replaced only by a positive
		// request value.
		int pageid = 1;
		if (dp.getContentInt("pageid") > 0)
			pageid = dp.getContentInt("pageid");
		int pageLength = 2000;
		if (dp.getContentInt("pagesize") > 0)
			pageLength = dp.getContentInt("pagesize");

		Document doc = null;
		// Without a document cached under CacheMSC, the method returns without sending anything.
		if (ci.getAttributes().get("CacheMSC") != null)
			doc = (Document) ci.getAttributes().get("CacheMSC");
		if (doc != null) {
			// getContentByPage cuts the requested page from the cached document. The form's body
			// is taken from that page, while its type, action and title come from the full cached
			// document.
			Document docReturn = MscUtil.getContentByPage(pageid, pageLength, doc);

			Element elemBody = (Element) docReturn.selectSingleNode("/msc/body");

			MSCFormMsg form = MSCFormMsgFactory.CreateMSCFormMsg(outputType);
			String type = "form";
			if (doc.getRootElement().attributeValue("type") != null)
				type = doc.getRootElement().attributeValue("type");

			form.set_type(type);
			// An action starting with "?" is kept. Any other action is appended unescaped to a
			// bs-transfer url, unlike ResponseMsc, which escapes '&' and '='.
			if (doc.getRootElement().attributeValue("action") != null
					&& doc.getRootElement().attributeValue("action").startsWith("?"))
				form.setAction(doc.getRootElement().attributeValue("action"));
			else
				form.setAction("?action=bs-transfer@mdp&url="
						+ doc.getRootElement().attributeValue("action"));

			if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC))
				form.setTitle(doc.getRootElement().attributeValue("title"));
			form.setBody(elemBody);

			dpo.setMscObject(form);
			// 发送数据包
			handle.SocketSend(session, dpo);

		}
		return;
	}

	/**
	 * 数据库中转
	 */
	public void DbTransfer() {
		// 构造数据包对象
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		try {

			// mdpid, tableName and where are passed unchanged to DbSpider, which builds the MSC
			// document.
			String mdpid = dp.getContentString("mdpid");
			String tableName = dp.getContentString("tableName");
			String where = dp.getContentString("where");

			// 获取数据库采集器生成的MSC文档

			Document doc = null;

			DbSpider spider =new DbSpider(mdpid,tableName,where);
			doc = spider.Transfer();

			Element elemBody = (Element) doc.selectSingleNode("/msc/body");

			MSCFormMsg form = MSCFormMsgFactory.CreateMSCFormMsg(outputType);
			String type = "form";
			if (doc.getRootElement().attributeValue("type") != null)
				type = doc.getRootElement().attributeValue("type");

			form.set_type(type);
			if (doc.getRootElement().attributeValue("action") != null
					&& doc.getRootElement().attributeValue("action").startsWith("?"))
				form.setAction(doc.getRootElement().attributeValue("action"));
			else
				form.setAction("?action=bs-transfer@mdp&url="
						+ doc.getRootElement().attributeValue("action"));

			if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC))
				form.setTitle(doc.getRootElement().attributeValue("title"));
			form.setBody(elemBody);

			dpo.setMscObject(form);
			// 发送数据包
			handle.SocketSend(session, dpo);


		} catch (Exception e) {

			// Any failure is logged with mdp_Resources_90, and its message is sent to the client
			// as a server message.
			log.error(LocaleUtils.mdp_Resources_90, e);
			ResponseServerMsg(dpo, e.getMessage());

		}

	}


	/**
	 * Used for the values placed into the list and form templates below. Commons Lang escapes the
	 * XML special characters, so credentials and paths cannot break the markup.
	 */
	private static String xmlEscape(String value) {
		return StringEscapeUtils.escapeXml(value);
	}

	
	/**
	 * 获取FTP/SFTP服务器指定目录的文件列表
	 */
	public void getftpfilelist() {

		// executeTime, statusCode, note and isSuc only feed the optional MdpLogsUtil record. They
		// are updated as the connection and listing steps run.
		double executeTime = 0;
		int statusCode = -1;
		String note = "";
		int isSuc = 1;

		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		String hostIp = "";
		String username = "";
		String password = "";
		String url = dp.getContentString("url");
		// When this check fails, the method returns without sending any reply.
		if(!StringUtils.endsWith(url, "/", 1)){
			return;
		}
		SimpleDateFormat sdf = null;
		
		// 去掉url中的用户名和密码后再匹配数据源
		String urlNoUsernameAndPassword = url;
		if(urlNoUsernameAndPassword.indexOf("@") > -1){
			String urlBefore = urlNoUsernameAndPassword.substring(0, urlNoUsernameAndPassword.indexOf("//") + 2);
			String urlAfter = urlNoUsernameAndPassword.substring(urlNoUsernameAndPassword.indexOf("@") + 1);
			urlNoUsernameAndPassword = urlBefore + urlAfter;
		}
		// TransferConfig looks up the configured data source for the stripped url. A non-empty
		// error message means no match, and the client gets mdp_Resources_41 through sendBinary.
		TransferConfig tc = new TransferConfig(urlNoUsernameAndPassword, "",
				"", "", currentMdpConfigPath);
		if (StringUtils.isNotEmpty(tc.getErrorMsg())) {
			log.debug(LocaleUtils.mdp_Resources_40 + ": "
					+ urlNoUsernameAndPassword);
			sendBinary(LocaleUtils.mdp_Resources_41, ci);
			if (MdpConfiguration.getConfiguration().isLogdebug()) {

				MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(),
						ci.getBranchid(), ci.getEnterpriseCode(),
						ci.getBranchname(), 0, url, tc.getEncoding(), "",
						executeTime, statusCode, Calendar.getInstance(),
						"数据源不匹配", 0);
			}
			return;
		}
		String encoding = tc.getEncoding();
		
		// An encoding sent with the request overrides the one from the data source configuration.
		if (StringUtils.isNotEmpty(dp.getContentString("encoding"))) {
			encoding = dp.getContentString("encoding");
		}

		String xml = "";
		if (url.startsWith("ftp://")) {
			String pattern = "ftp://(([^:]+):([^@]+)@)?([^:^/]+)(:([\\d]+))?(.*)";
			String dl = dp.getContentString("dl");
			String mode ="port";
			if (StringUtils.isNotEmpty(dp.getContentString("mode"))) {
				mode = dp.getContentString("mode");
			}
			boolean passiveMode = false;
			if(mode.toLowerCase().equals("passive") ){
				passiveMode = true;
			}
			
			username = SpiderUtil.getContentByRegex(url, pattern, 2);
			password = SpiderUtil.getContentByRegex(url, pattern, 3);
			hostIp = SpiderUtil.getContentByRegex(url, pattern, 4);
			String port = SpiderUtil.getContentByRegex(url, pattern, 6);
			int hostPort = 21;
			// Without a port in the url, the FTP default of 21 is kept.
			if (port != null) {
				hostPort = Integer.parseInt(port);
			}
			
			String path = SpiderUtil.getContentByRegex(url, pattern, 7);
			path = FTPUtil.handlePath(path);

			xml = "";
			// MSC3 gets a form with a fileset in its body and an upload button in its foot. For
			// MSC, dl=sub gives a bare fileset root for a sub-listing, and otherwise a full-screen
			// form with a toolbar.
			if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
				xml = "<msc type='form'><head><title>ftp://"+ xmlEscape(hostIp) + xmlEscape(path) + "</title></head><body><fileset></fileset></body><foot>" +
					"<item type='button' href='?action=loadftpupload@mdp&amp;url=ftp://" + xmlEscape(username) + ":" + xmlEscape(password) + "@"+ xmlEscape(hostIp) +":"+hostPort+ xmlEscape(path) + "' " +						     
					"name='btnUpload' caption='上传文件'/></foot></msc>";
			} else{
				if(dl != null && dl.equals("sub"))
					xml = "<fileset id='list'></fileset>";
				else
					xml = "<msc type='form' title='ftp://" + xmlEscape(hostIp) + xmlEscape(path) + "' statusbar_caption='ftp://" + xmlEscape(hostIp) + xmlEscape(path) + "' fullscreen=\"true\"><head><object name='tb' type='toolbar'><input type='button' " +						     
					"href='?action=loadftpupload@mdp&amp;url=ftp://" + xmlEscape(username) + ":" + xmlEscape(password) + "@"+ xmlEscape(hostIp) +":"+hostPort+ "' name='btnUpload' caption='上传文件'/>" +
					"</object></head><body fullbody='true'><fileset id='list'></fileset></body></msc>";
			}

			Document doc;
			try {
				Element elemfs = null;
				doc = DocumentHelper.parseText(xml);
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
					elemfs = (Element) doc.selectSingleNode("//fileset");
				} else{
					elemfs = (Element) doc.selectSingleNode("//fileset");	
				}
				// The listing is read-only on the client: adding and deleting entries in the
				// fileset are turned off.
				elemfs.addAttribute("enableadd", "false");
				elemfs.addAttribute("enabledel", "false");

				long dtStart = System.currentTimeMillis();

				FTP ftp = new FTP(username, password, hostIp, hostPort,
						encoding, passiveMode);
				FTPFile[] fs = null;
				try {
					// A failed connect is answered with mdp_Resources_91 in a fresh package. The
					// elapsed time and "连接失败" go to the log when debug logging is on.
					if (!ftp.connectServer()) {
						// The elapsed time is built as "seconds.millis" text: 2345 ms gives
						// "2.345", and 2005 ms gives "2.5", because the remainder is not
						// zero-padded.
						String timeCount = String.valueOf((System.currentTimeMillis() - dtStart)/1000)+"."+String.valueOf((System.currentTimeMillis() - dtStart)%1000);
				    	executeTime = Double.parseDouble(timeCount);
					    dpo = new DataPackageOut(dp.getTrId(), ci);
					    ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_91);
					    if (MdpConfiguration.getConfiguration().isLogdebug()) {
							MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(),
									ci.getBranchid(), ci.getEnterpriseCode(),
								    ci.getBranchname(), 0, url, tc.getEncoding(),
								    "", executeTime, statusCode, Calendar.getInstance(),
								   "连接失败", 0);
						}
					       return;
				   	} else {
						// The listing is read and the connection is closed before any XML is
						// built, so the file list below works on data already in memory.
						fs = ftp.listRemoteFiles(path);
						ftp.closeConnect();
					}
				} catch (IOException e) {
					// An IOException sets isSuc to 0 and keeps its message as the note. The
					// listing then has no entries.
					note = e.getMessage();
					isSuc = 0;
					e.printStackTrace();
				}
				if(isSuc ==1){
					statusCode = 0;
				}else{
					statusCode = -1;
				}
				ftp = null;
				String timeCount = String.valueOf((System.currentTimeMillis() - dtStart)/1000)+"."+String.valueOf((System.currentTimeMillis() - dtStart)%1000);
		    	executeTime = Double.parseDouble(timeCount);
				
				if (MdpConfiguration.getConfiguration().isLogdebug()) {
						MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(),
								ci.getBranchid(), ci.getEnterpriseCode(),
							    ci.getBranchname(), 0, url, tc.getEncoding(),
							    "", executeTime, statusCode, Calendar.getInstance(),
							    note, isSuc);
				}
				String ext = "";
				String filename = "";
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// A null listing becomes an empty array, so the loop simply adds no entries.
				if (fs == null) {
					fs = new FTPFile[0];
				}
				// In MSC3 each entry becomes a fileitem. Directories get a context menu, where "."
				// means refresh, ".." means back and any other name means enter.
				for (FTPFile ff : fs) {
					if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){							
						Element elemItem = elemfs.addElement("fileitem");
						
						if(ff.isDirectory()){
							elemItem.addAttribute("filetype", "directory");
							elemItem.addAttribute("caption", ff.getName());	
							elemItem.addAttribute("enable_download", "false");
							elemItem.addAttribute("enable_preview", "false");
							Element contextmenu = elemItem.addElement("ContextMenu");
							Element item = contextmenu.addElement("item");
							if(".".equals(ff.getName())){
								item.addAttribute("target", "_self");
								item.addAttribute("caption", "刷新");
								
							} else if("..".equals(ff.getName())){
								item.addAttribute("target", "_self");
								item.addAttribute("caption", "返回");
							} else{
								item.addAttribute("target", "_self");
								item.addAttribute("caption", "进入");
							}
							try {
								// The directory link carries the raw credentials and the encoded
								// path and name. If encoding fails, the raw path is used instead.
								item.addAttribute("href", "?action=getftpfilelist@mdp&url=ftp://"
										+ username
										+ ":" + password
										+ "@" + hostIp + ":" + hostPort
										+ HttpHelper.encode(path + "/" +ff.getName(), "utf-8") 
										+ "&dl=sub");
							} catch (Exception e) {
								item.addAttribute("href",
										"?action=getftpfilelist@mdp&url=ftp://"
										+ username
										+ ":"
										+ password
										+ "@"
										+ hostIp
										+ ":"
										+ hostPort
										+ path
										+ "/"
										+ ff.getName()
										+ "&dl=sub");
								e.printStackTrace();
							}
						} else{
							filename =  ff.getName();
							if(filename.indexOf(".")>-1){
								// The extension is the text after the last dot, so "a.tar.gz"
								// gives "gz".
								ext = filename.substring(filename.lastIndexOf(".") + 1);
							}
							elemItem.addAttribute("caption", filename);	
							elemItem.addAttribute("filetype", ext);
							try{
								elemItem.addAttribute("href",
										"?action=viewftpfile@mdp&url=ftp://"
										+ username
										+ ":"
										+ password
										+ "@"
										+ hostIp
										+ ":"
										+ hostPort
										+ URLEncoder.encode(path + "/"
												+ ff.getName(), "utf-8"));
								
							} catch(UnsupportedEncodingException e){
								elemItem.addAttribute("href",
										"?action=viewftpfile@mdp&url=ftp://"
										+ username
										+ ":"
										+ password
										+ "@"
										+ hostIp
										+ ":"
										+ hostPort
										+ path + "/" + ff.getName());
								e.printStackTrace();
							}
						}
					} else{
						
						Element elemItem = elemfs.addElement("item");
						elemItem.addAttribute("text", ff.getName());
						// MSC items carry their last-modified time in the yyyy-MM-dd HH:mm:ss
						// format.
						elemItem.addAttribute("lm", sdf.format(ff.getTimestamp()
								.getTime()));
						if (ff.isDirectory()) {
							elemItem.addAttribute("ft", "directory");
							elemItem.addAttribute("href",
									"?action=getftpfilelist@mdp&url=ftp://"
											+ username
											+ ":"
											+ password
											+ "@"
											+ hostIp
											+ ":"
											+ hostPort
											+ path
											+ "/"
											+ org.apache.commons.httpclient.util.URIUtil.encodePath(ff
													.getName()) + "&dl=sub");
						} else {
							filename =  ff.getName();
							if(filename.indexOf(".")>-1){
								ext = filename.substring(filename.lastIndexOf(".") + 1);
							}
							elemItem.addAttribute("ft", ext);
							
							elemItem.addAttribute("size", (ff.getSize()) + "");
							// In MSC file links the path and the name are each encoded with
							// encodePath, while the credentials and host stay raw.
							String encodedPath = org.apache.commons.httpclient.util.URIUtil.encodePath(path);
												
							elemItem.addAttribute("href", "?action=viewftpfile@mdp&url=ftp://" + username + ":"
											+ password + "@" + hostIp + ":" + hostPort + encodedPath + "/"
											+  org.apache.commons.httpclient.util.URIUtil.encodePath(ff.getName()));
						}
					}
				}

				// The root is fileset only for the MSC dl=sub listing, which is sent raw. Every
				// other result goes through ResponseMsc.
				if (doc.getRootElement().getName().equals("fileset")) {
					MSCBinaryObject bins = new MSCBinaryObject();
					try {
						bins.setBinary(doc.asXML().getBytes("utf-8"));
					} catch (UnsupportedEncodingException e) {

					}
					dpo.setCommandType(dp.getCommandType());
					dpo.setMscObject(bins);
					handle.SocketSend(session, dpo);
				} else {
					dpo.setCommandType(dp.getCommandType());
					ResponseMsc(dpo, doc, false);
				}
			} catch (DocumentException e) {
				e.printStackTrace();
			} catch (URIException e) {
				e.printStackTrace();
			}


		} else if (url.startsWith("sftp://")){
			// Without a port in the url, the SFTP default of 22 is used.
			int hostPort = 22;
			String pattern = "sftp://(([^:]+):([^@]+)@)?([^:^/]+)(:([\\d]+))?(.*)";

			username = SpiderUtil.getContentByRegex(url, pattern, 2);
			password = SpiderUtil.getContentByRegex(url, pattern, 3);
			hostIp = SpiderUtil.getContentByRegex(url, pattern, 4);
			String port = SpiderUtil.getContentByRegex(url, pattern, 6);
			if (port != null) {
				hostPort = Integer.parseInt(port);
			}

			String path = SpiderUtil.getContentByRegex(url, pattern, 7);
			path = FTPUtil.handlePath(path);
			if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
				xml = "<msc type=\"form\">"
					+ "<head>"
					+ "<title>sftp://" + xmlEscape(hostIp) + xmlEscape(path) + "</title>"
					+ "</head>"
					+ "<body>"
					+ "</body>"
					+ "<foot>"
					+ "<item type=\"button\" " +						     
								"href='?action=loadftpupload@mdp&amp;url=sftp://" + xmlEscape(username) + ":" + xmlEscape(password) + "@" + xmlEscape(hostIp) + ":" + hostPort + xmlEscape(path) + "&amp;encoding=" + xmlEscape(encoding) + "' "  +
								" caption='上传文件'>"
					+ "</item>"
					+ "</foot>"
					+ "</msc>";
			} else {
			xml = "<msc type=\"list\" line=\"2\" title='sftp://" + xmlEscape(hostIp) + xmlEscape(path) + "' statusbar_caption='sftp://" + xmlEscape(hostIp) + xmlEscape(path) + "'>"
					+ "<head>"
					+ "<object name='tb' type='toolbar'><input type='button' " +						     
							"href='?action=loadftpupload@mdp&amp;url=sftp://" + xmlEscape(username) + ":" + xmlEscape(password) + "@" + xmlEscape(hostIp) + ":" + hostPort + xmlEscape(path) + "&amp;encoding=" + xmlEscape(encoding) + "' " +
							"name='btnUpload' caption='上传文件'/>"
					+ "</object>"
					+ "</head>"
					+ "<body>"
					+ "</body>"
					+ "</msc>";
			}
			Document doc = null;
			try {
				doc =DocumentHelper.parseText(xml);
			} catch (DocumentException e) {
				e.printStackTrace();
			}

			// A template that fails to parse is answered with mdp_Resources_92 before any
			// connection is made.
			if (doc == null || doc.getRootElement() == null) {
				ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_92);
				return;
			} else {
				long dtStart = System.currentTimeMillis();
				SFTP sftp = new SFTP(username, password, hostIp, hostPort, encoding);
				try{
					// When connectServer returns false, the body stays empty and the empty listing
					// is still sent, with no error recorded.
					if (sftp.connectServer()) {
						Vector<ChannelSftp.LsEntry> vector =null;
						vector = sftp.fileList(path);


						if (vector != null && vector.size() > 0) {
							Element elemBody = (Element) doc
									.selectSingleNode("//body");
							Element fileset = null;
							if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
								fileset = elemBody.addElement("fileset");
								fileset.addAttribute("enableadd", "false");
								fileset.addAttribute("enabledel", "false");
							}
							String icon = "unknow";
							String fileName = "";
							SftpATTRS sa = null;
							sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = null;
							Element fileitem = null;
							Element contextmenu = null;
							Element item = null;
							for (ChannelSftp.LsEntry entry : vector) {
								sa = entry.getAttrs();
								// The modification time string is parsed with the deprecated
								// Date(String) constructor.
								date = new Date(
										sa.getMtimeString());
								fileName = entry.getFilename();
								icon = sftp.getFileType(fileName);

								// Directories get the icon "folde_close", and that is how the
								// prefix test on "folde" tells them apart below.
								if (sa.isDir())
									icon = "folde_close";
								if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){			
									fileitem = fileset.addElement("fileitem");
									if(icon.startsWith("folde")){
										fileitem.addAttribute("filetype", "directory");
										fileitem.addAttribute("caption", fileName);
										fileitem.addAttribute("enable_download", "false");
										fileitem.addAttribute("enable_preview", "false");
										contextmenu = fileitem.addElement("ContextMenu");
										item = contextmenu.addElement("item");														
										item.addAttribute("target", "_self");
										item.addAttribute("caption", "进入");
										// Directory links lead back to getftpfilelist, and file
										// links lead to viewftpfile, each with the encoding
										// attached.
										item.addAttribute("href",
												"?action=getftpfilelist@mdp&url=sftp://"
														+ username + ":" + password + "@" + hostIp + ":" + hostPort + path
														+ File.separatorChar + fileName
														+ "&encoding=" + encoding);	
										item.addAttribute("target", "_self");
									} else{
										fileitem.addAttribute("caption", fileName);		
										fileitem.addAttribute("filetype", icon);
										fileitem.addAttribute("href",
												"?action=viewftpfile@mdp&url=sftp://"
														+ username + ":" + password + "@" + hostIp + ":" + hostPort + path
														+ File.separatorChar + fileName
														+ "&encoding=" + encoding);
									}
								} else{
									try {
										if (icon.startsWith("folde"))
										{												elemBody
												.addElement("item")
												.addAttribute("caption",
														entry.getFilename())
												.addAttribute(
														"sndcaption",
														sdf.format(date)
																+ "")
												.addAttribute("icon",
														icon + ".png")
												.addAttribute(
														"href",
														"?action=getftpfilelist@mdp&url=sftp://"
																+ username
																+ ":"
																+ password
																+ "@"
																+ hostIp
																+ ":"
																+ hostPort
																+ org.apache.commons.httpclient.util.URIUtil.encodePath(path)
																+ File.separatorChar
                                                                + org.apache.commons.httpclient.util.URIUtil.encodePath(fileName)
																+ "&encoding="
																+ encoding).addAttribute("target","_self");
										} else{
											elemBody
											.addElement("item")
											.addAttribute("caption",
													entry.getFilename() + " (" + sa.getSize() + "k)")
											.addAttribute(
													"sndcaption",
													sdf.format(date)
															+ "")
											.addAttribute("icon",
													icon + ".png")
											.addAttribute(
													"href",												
													"?action=viewftpfile@mdp&url=sftp://"
															+ username
															+ ":"
															+ password
															+ "@"
															+ hostIp
															+ ":"
															+ hostPort
															+org.apache.commons.httpclient.util.URIUtil.encodePath(path)
															+ File.separatorChar
															+ org.apache.commons.httpclient.util.URIUtil.encodePath(fileName)
															+ "&encoding="
															+ encoding + "&do=download");
										}
									} catch (URIException e) {

										e.printStackTrace();
									}
								}
							}
						}
					}
				}catch(Exception e){
					note = e.getMessage();
					isSuc = 0;
					e.printStackTrace();
					String timeCount = String.valueOf((System.currentTimeMillis() - dtStart)/1000) +"."+String.valueOf((System.currentTimeMillis() - dtStart)%1000);
			    	executeTime = Double.parseDouble(timeCount);
					if (MdpConfiguration.getConfiguration().isLogdebug()) {
							MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(),
									ci.getBranchid(), ci.getEnterpriseCode(),
								    ci.getBranchname(), 0, url, tc.getEncoding(),
								    "", executeTime, statusCode, Calendar.getInstance(),
								    note, isSuc);
					}

				    // After an exception the result is logged and the method returns without
				    // sending a reply.
				    return;
				}
				sftp.destory();
				sftp = null;	
				String timeCount = String.valueOf((System.currentTimeMillis() - dtStart)/1000) +"."+String.valueOf((System.currentTimeMillis() - dtStart)%1000);
		    	executeTime = Double.parseDouble(timeCount);
		    	if(isSuc ==1){
					statusCode = 0;
				}else{
					statusCode = -1;
				}
				if (MdpConfiguration.getConfiguration().isLogdebug()) {
						MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(),
								ci.getBranchid(), ci.getEnterpriseCode(),
							    ci.getBranchname(), 0, url, tc.getEncoding(),
							    "", executeTime, statusCode, Calendar.getInstance(),
							    note, isSuc);
				}

				// The listing is sent as raw UTF-8 XML, whichever output type was requested.
				MSCBinaryObject bins = new MSCBinaryObject();
				try {
					bins.setBinary(doc.asXML().getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {

				}

				DataPackageOut dps = new DataPackageOut(dp.getTrId(), ci);
				dps.setCommandType(dp.getCommandType());
				dps.setMscObject(bins);
				handle.SocketSend(session, dps);

			}
		} else {
			dpo.setCommandType(dp.getCommandType());
			ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_93);

		}

	}

	
	/*
	 * Fetches a file from an FTP or SFTP address into a temporary folder and then
	 * either shows it or sends it to the client as a download.
	 */
	public void viewftpfile() {
		double executeTime = 0; //执行时间
		int statusCode = -1; //状态码，0表示成功
		String note = ""; //备注或失败信息
		int isSuc = 1; //是否成功 0不成功 1成功
		
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		
		String hostIp = "";
		String username = "";
		String password = "";
		
		String url = dp.getContentString("url");
		String nextdo = dp.getContentString("do");
		
		// The same credential stripping as getftpfilelist, so the data-source match and the logs
		// never see the user name or password.
		String urlNoUsernameAndPassword = url;
		if (urlNoUsernameAndPassword.indexOf("@") > -1) {
			String urlBefore = urlNoUsernameAndPassword.substring(0, urlNoUsernameAndPassword.indexOf("//") + 2);
			String urlAfter = urlNoUsernameAndPassword.substring(urlNoUsernameAndPassword.indexOf("@") + 1);
			urlNoUsernameAndPassword = urlBefore+urlAfter;
		}
		
		TransferConfig tc = new TransferConfig(urlNoUsernameAndPassword,"","","",currentMdpConfigPath);
		// An error message here means the URL matched no configured data source, which is logged
		// as "数据源不匹配".
		if(StringUtils.isNotEmpty(tc.getErrorMsg())) {
			log.debug(LocaleUtils.mdp_Resources_40+": "+urlNoUsernameAndPassword);
			ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_40+": "+urlNoUsernameAndPassword);
			if(MdpConfiguration.getConfiguration().isLogdebug())
				MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(), ci.getBranchname(), 0, urlNoUsernameAndPassword, tc.getEncoding(), "", executeTime, statusCode, Calendar.getInstance(), "数据源不匹配", 0);
			return;
		}
		String encoding = tc.getEncoding();
		// An encoding sent with the request overrides the one from the data source configuration.
		if(StringUtils.isNotEmpty(dp.getContentString("encoding")))
			encoding = dp.getContentString("encoding");
		//模式
		String mode = "port";
		if(StringUtils.isNotEmpty(dp.getContentString("mode"))) {
			mode = dp.getContentString("mode");
		}
		// Any mode other than "passive", in any letter case, leaves active (port) mode.
		boolean passiveMode = false;
		if(mode.toLowerCase().equals("passive"))
			passiveMode = true;
		
		// Each user gets their own temp folder, installdir/tmp/<uid>/d/. The trailing separator
		// lets location + filename be joined directly.
		String tmpLocation = ServerConfig.installdir+File.separatorChar+"tmp"+File.separatorChar+ci.getUid()+File.separatorChar+"d"+File.separatorChar; 
		
		
		// This check runs after the data-source match, so a rejected url may already have been
		// logged. The method then returns without a reply.
		if (!StringUtils.endsWith(url, "/", 1)) {
			return;
		}
		
		
		if(url.startsWith("ftp://")) {
			int hostPort = 21;
			String location = "";
			String filename = "";
			
			log.debug("connect to ftp server...");
			
			String pattern = "ftp://(([^:]+):([^@]+)@)?([^:^/]+)(:([\\d]+))?(.*)";
			username = SpiderUtil.getContentByRegex(url, pattern, 2);
			password = SpiderUtil.getContentByRegex(url, pattern, 3);
			// Uses the same regex groups as the listing: 2 is the user, 3 the password, 4 the
			// host, 6 the port and 7 the path.
			hostIp = SpiderUtil.getContentByRegex(url, pattern, 4);
			String port = SpiderUtil.getContentByRegex(url, pattern, 6);
			if(port != null)
				hostPort = Integer.parseInt(port);
			
			String path = SpiderUtil.getContentByRegex(url, pattern, 7);
			path = FTPUtil.handlePath(path);
			
			String remotePath = "";
			// For FTP the remote folder drops the last slash, so "/dir/a.txt" gives "/dir" and the
			// file name "a.txt".
			remotePath = path.substring(0,path.lastIndexOf("/")); //ftp userpath
			
			remotePath = remotePath.replace("\\", "/");
			// The file name is the text after the last '/'. It is also the local file name inside
			// the temp folder.
			filename = path.substring(path.lastIndexOf("/")+1);
			
			// A file name that resolves outside the user's temp folder, such as "..", is refused
			// before any connection is made.
			if(!isInsideFolder(tmpLocation, filename)) {
				dpo.setCommandType(dp.getCommandType());
				ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_94);
				return;
			}
			
			
			long dtStart = System.currentTimeMillis(); // 开始时间
			FTP ftp = new FTP(username,password,hostIp,hostPort,encoding,passiveMode);
			try {
				// The result of connectServer is not checked. Download errors surface only as an
				// IOException, which is recorded in note and isSuc.
				ftp.connectServer();
				ftp.downFile(remotePath, filename, tmpLocation);
				ftp.closeConnect();
			} catch (IOException e) {
				note = e.getMessage();
				isSuc = 0;
				e.printStackTrace();
			}
			//导出到hadoop
			if(HadoopUtils.isHadoop) {
				try {
					// With Hadoop configured, the downloaded file is copied to Hadoop storage so
					// that the getFile lookup below can find it.
					FileUtil.uploadFileToHadoop(tmpLocation + filename, true,true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			ftp = null;
			
			String timeCount = String.valueOf((System.currentTimeMillis() - dtStart) / 1000)
					+ "." + String.valueOf((System.currentTimeMillis() - dtStart) % 1000);	
			executeTime = Double.parseDouble(timeCount); // 执行时间
			
			// statusCode is set to 0 even after an IOException. isSuc keeps the failure and goes
			// to the log beside it.
			statusCode = 0;
			if(MdpConfiguration.getConfiguration().isLogdebug())
				MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(), ci.getBranchname(), 0, urlNoUsernameAndPassword, tc.getEncoding(), "", executeTime, statusCode, Calendar.getInstance(), note, isSuc);
			
			DownloadContent dc = new DownloadContent();
			
			//contenttype
			String contentType = "";
			// The content type is derived from the file name alone.
			contentType = FileUtil.getContentType(filename); 
			dc.setContenttype(contentType);
			dc.setFiletype(8);
			dc.setLocation(tmpLocation);
			dc.setFilename(filename);
			location = tmpLocation;
			
			File storeFile= null;
			try {
				// The stored file is always looked up through HadoopUtils.getFile, with or without
				// Hadoop.
				storeFile = HadoopUtils.getFile(location+filename);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Anything but an existing regular file ends the request with mdp_Resources_94.
			if(storeFile == null || !storeFile.exists() || !storeFile.isFile()) {
				dpo.setCommandType(dp.getCommandType());
				ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_94);
				return;
			}
			
			// An empty "do" shows the file through viewSFP. "download" streams it as an
			// attachment. Any other value sends no reply at all.
			if(StringUtils.isEmpty(nextdo)) {
				DPSCommandNode sfp = new DPSCommandNode(dp,handle,session);
				sfp.viewSFP(storeFile.getParentFile().getAbsolutePath(), storeFile.getName(), storeFile.getName(),
						(int)Constants.getScreenWidth(ci, ci.getLoginType()), FiletypeDetector.getGneralFileType(filename));
			}
			else if(nextdo.equals("download")) {
				dpo.setCommandType(dp.getCommandType());
				dpo.header.put("Content-Type", "application/octet-stream");
				dpo.setStoreType(1);
				try {
					// The name is URL-encoded as UTF-8 so that non-ASCII names survive in the
					// header. UTF-8 is always supported, so the raw-name fallback is not expected
					// to run.
					dpo.header.put("Content-Disposition","Attachment;filename="+URLEncoder.encode(filename,"utf-8"));
				} catch (UnsupportedEncodingException e) {
					dpo.header.put("Content-Disposition","Attachment;filename="+filename);
					e.printStackTrace();
				}
				
				dpo.setStorePositon(location+filename);
				handle.SocketSend(session, dpo);
				
			}
		}
		else if(url.startsWith("sftp://")) {
			int hostPort = 22;
			String location = "";
			String filename = "";
			
			log.debug("connect to sftp server...");
			
			String pattern = "sftp://(([^:]+):([^@]+)@)?([^:^/]+)(:([\\d]+))?(.*)";
			username = SpiderUtil.getContentByRegex(url, pattern, 2);
			password = SpiderUtil.getContentByRegex(url, pattern, 3);
			hostIp = SpiderUtil.getContentByRegex(url, pattern, 4);
			String port = SpiderUtil.getContentByRegex(url, pattern, 6);
			
			if(port != null)
				hostPort = Integer.parseInt(port);
			String path = SpiderUtil.getContentByRegex(url, pattern, 7);
			path = FTPUtil.handlePath(path);
			
			String remotePath = "";
			// Unlike the FTP branch, the SFTP remote folder keeps its trailing slash: "/dir/a.txt"
			// gives "/dir/".
			remotePath = path.substring(0,path.lastIndexOf("/")+"/".length()); //sftp userpath
			// For "/dir/a.txt" this gives "a.txt", the same as the FTP branch.
			filename = path.substring(path.lastIndexOf("/")+"/".length());
			
			if(!isInsideFolder(tmpLocation, filename)) {
				dpo.setCommandType(dp.getCommandType());
				ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_94);
				return;
			}
			
			
			long dtStart = System.currentTimeMillis(); // 开始时间
			SFTP sftp = new SFTP(username,password,hostIp,hostPort,encoding);
			try {
				// If connectServer returns false, nothing is downloaded and no exception is
				// thrown. The missing file is then caught by the file check below.
				if(sftp.connectServer()) {
					// downFile writes into tmpLocation under the checked file name.
					sftp.downFile(remotePath, filename, tmpLocation);
					sftp.destory();
				}
				sftp = null;
			} catch (Exception e) {
				note = e.getMessage();
				isSuc = 0;
				e.printStackTrace();
				
				String timeCount = String.valueOf((System.currentTimeMillis() - dtStart) / 1000)
						+ "." + String.valueOf((System.currentTimeMillis() - dtStart) % 1000);	
				executeTime = Double.parseDouble(timeCount); // 执行时间 
				
				if(MdpConfiguration.getConfiguration().isLogdebug())
					MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(), ci.getBranchname(), 0, urlNoUsernameAndPassword, tc.getEncoding(), "", executeTime, statusCode, Calendar.getInstance(), note, isSuc);
			
			}
			
			
			//导出到hadoop
			if(HadoopUtils.isHadoop) {
				try {
					FileUtil.uploadFileToHadoop(tmpLocation + filename, true,true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
			
			
			// This timing and log entry also run after the failure branch above, so a failed SFTP
			// download is logged twice.
			String timeCount = String.valueOf((System.currentTimeMillis() - dtStart) / 1000)
					+ "." + String.valueOf((System.currentTimeMillis() - dtStart) % 1000);	
			executeTime = Double.parseDouble(timeCount); // 执行时间
			
			statusCode = 0;
			if(MdpConfiguration.getConfiguration().isLogdebug())
				MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(), ci.getBranchname(), 0, urlNoUsernameAndPassword, tc.getEncoding(), "", executeTime, statusCode, Calendar.getInstance(), note, isSuc);
			
			DownloadContent dc = new DownloadContent();
			
			//contenttype
			String contentType = "";
			// As in the FTP branch, the content type comes from the file name alone.
			contentType = FileUtil.getContentType(filename); 
			dc.setContenttype(contentType);
			dc.setFiletype(8);
			dc.setLocation(tmpLocation);
			dc.setFilename(filename);
			location = tmpLocation;
			
			File storeFile= null;
			try {
				storeFile = HadoopUtils.getFile(location+filename);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// Anything but an existing regular file ends the request with mdp_Resources_94.
			if(storeFile == null || !storeFile.exists() || !storeFile.isFile()) {
				dpo.setCommandType(dp.getCommandType());
				ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_94);
				return;
			}
			
			if(StringUtils.isEmpty(nextdo)) {
				DPSCommandNode sfp = new DPSCommandNode(dp,handle,session);
				sfp.viewSFP(storeFile.getParentFile().getAbsolutePath(), storeFile.getName(), storeFile.getName(),
						(int)Constants.getScreenWidth(ci, ci.getLoginType()), FiletypeDetector.getGneralFileType(filename));
			}
			else if(nextdo.equals("download")) {
				dpo.setCommandType(dp.getCommandType());
				dpo.header.put("Content-Type", "application/octet-stream");
				dpo.setStoreType(1);
				try {
					// The name is URL-encoded as UTF-8, matching the FTP branch.
					dpo.header.put("Content-Disposition","Attachment;filename="+URLEncoder.encode(filename,"utf-8"));
				} catch (UnsupportedEncodingException e) {
					dpo.header.put("Content-Disposition","Attachment;filename="+filename);
					e.printStackTrace();
				}
				
				dpo.setStorePositon(location+filename);
				handle.SocketSend(session, dpo);
			}
		}
		else {
			dpo.setCommandType(dp.getCommandType());
			ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_93);
			return;
		}
	}
	
	/**
	 * Canonical paths resolve ".." and links before the comparison. Appending the separator keeps
	 * "/tmp/d" from matching a sibling such as "/tmp/dx". A name that resolves to the folder
	 * itself, or any IOException, counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}


	/**
	 * Replaces the five XML special characters so that values can go inside the single-quoted
	 * attributes and element text of the templates below. Null input returns null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The builder starts at the input length; each escape only makes it grow.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 装载ftp上传页
	 */
	public void loadftpupload() {
		// Returns the upload form only. The files themselves are sent later by the client to
		// ftpupload.
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		// 得到ftp服务器的ip，用户名和密码
		String hostIp = "";
		String username = "";
		String password = "";
		String url = dp.getContentString("url");
		String urlNoUsernameAndPassword = url;
		// Credentials are stripped before the data-source match, in the same way as the other FTP
		// handlers.
		if (urlNoUsernameAndPassword.indexOf("@") > -1) {
			String urlBefore = urlNoUsernameAndPassword.substring(0,	urlNoUsernameAndPassword.indexOf("//") + 2);
			String urlAfter = urlNoUsernameAndPassword.substring(urlNoUsernameAndPassword.indexOf("@") + 1);
			urlNoUsernameAndPassword = urlBefore + urlAfter;
		}
		TransferConfig tc = new TransferConfig(urlNoUsernameAndPassword, "", "","",this.currentMdpConfigPath);
		// A non-empty error message means no transfer config matched the URL, so the client gets
		// only a message and no form.
		if (StringUtils.isNotEmpty(tc.getErrorMsg())) {
			log.debug(LocaleUtils.mdp_Resources_40+ ": " + urlNoUsernameAndPassword);
			sendBinary(LocaleUtils.mdp_Resources_41,ci);
			return;
		}
		// 编码方式
		String encoding = tc.getEncoding();
		// An encoding sent with the request overrides the configured one.
		if (StringUtils.isNotEmpty(dp.getContentString("encoding"))) {
			encoding = dp.getContentString("encoding");
		}
		// 模式：ftp的主动模式和被动模式
		String mode = "port";
		if (StringUtils.isNotEmpty(dp.getContentString("mode"))) {
			mode = dp.getContentString("mode");
		}
		boolean passiveMode = false;
		if (mode.toLowerCase().equals("passive")) {
			passiveMode = true;
		}
		// When this check fails, the method returns without sending any reply.
		if (!StringUtils.endsWith(url, "/", 1)) {
			return;
		}
		// 是ftp协议
		if (url.startsWith("ftp://")) {
			// Without a port in the url, the FTP default of 21 is used.
			int hostPort = 21;
			String pattern = "ftp://(([^:]+):([^@]+)@)?([^:^/]+)(:([\\d]+))?(.*)";
			username = SpiderUtil.getContentByRegex(url, pattern, 2);
			password = SpiderUtil.getContentByRegex(url, pattern, 3);
			hostIp = SpiderUtil.getContentByRegex(url, pattern, 4);
			// 得到端口号
			String port = SpiderUtil.getContentByRegex(url, pattern, 6);
			if (port != null) {
				hostPort = Integer.parseInt(port);
			}
			// 得到路径
			String path = SpiderUtil.getContentByRegex(url, pattern, 7);
			path = FTPUtil.handlePath(path);
			// Escaping happens after the regex has run on the raw URL, and before every value is
			// concatenated into markup. Mode and encoding come from the request, so they are
			// escaped too.
			username = escapeXml(username);
			password = escapeXml(password);
			hostIp = escapeXml(hostIp);
			path = escapeXml(path);
			mode = escapeXml(mode);
			encoding = escapeXml(encoding);
			//根据msc输出类型进行输出
			try {
				String xml = "";
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3))
				{
					// The query separators are written as "&amp;" so the string parses as XML. The
					// parser turns them back into "&" in the action value.
					xml = "<msc type='form' action='?action=ftpupload@mdp&amp;mode=" + mode + "&amp;url=ftp://"
							+ username + ":" + password + "@" + hostIp + ":"
							+ hostPort + path + "&amp;encoding=" + encoding +"&amp;path="+ path +"'>" +
							"<head><title>上传文件</title></head>" +
							"<body><strong><font align=\"center\" size=\"xl\" color=\"#FF0000\">文件上传</font></strong><hr />" +
							"<font color=\"#999999\">选择上传文件: </font><br />" +
							"<font color=\"#999999\">(支持同时上传多个文件)</font><fileset name='files'></fileset><br />" +
							"<font color=\"#999999\">上传路径: </font><br />" +
							"<font color=\"#999999\">" + path + "</font>" +
							"</body>" +
							"<foot><item type='submit' caption='提交' name='btnOK' align='primary'/>" +
							"<item type='button' href='?action=getftpfilelist@mdp&amp;url=ftp://"+username+":"+password+"@"+hostIp+":"+hostPort+path+"' name='btnback' caption='返回列表'/></foot>" +
							"</msc>";
				}else{
					// The MSC form offers only "/" in its path select, and its action carries no
					// path, so ftpupload gets its path from that select.
					xml = "<msc type='form' action='?action=ftpupload@mdp&amp;mode=" + mode + "&amp;url=ftp://"
							+ username + ":" + password + "@" + hostIp + ":"
							+ hostPort + "' title='上传文件' statusbar_caption='ftp://"+ hostIp + path +"'>" +
							"<body>请选择上传目录<br/><select name='path' caption=''><option value='/' selected='true'>/</option></select>" +
							"<fileset caption='选择上传文件' name='files' eu='true'></fileset>" +
							"(支持同时上传多个文件)" +
							"</body>" +
							"<foot><input type='submit' caption='提交' name='btnOK' align='primary'/></foot>" +
							"</msc>";
				}
				// Parsing checks that the assembled form is well-formed. On DocumentException the
				// trace is only printed, and the client gets no reply.
				Document doc = DocumentHelper.parseText(xml);
				// Both templates have an msc root, so the parsed form is answered through
				// ResponseMsc.
				if(doc.getRootElement().getName().equals("fileset")){
					MSCBinaryObject bins = new MSCBinaryObject();
					try {
						// Java always supports UTF-8, so this catch is never reached.
						bins.setBinary(doc.asXML().getBytes("utf-8"));
					} catch (UnsupportedEncodingException e) {
						
					}
					DataPackageOut dps = new DataPackageOut(dp.getTrId(), ci);
					dps.setCommandType(dp.getCommandType());
					dps.setMscObject(bins);
					handle.SocketSend(session, dps);
				}else{
					dpo.setCommandType(dp.getCommandType());
					this.ResponseMsc(dpo, doc, false);
				}
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		} else if (url.startsWith("sftp://")) {
			//实现sftp的上传页
			int hostPort = 22;
			// Same group layout as the ftp pattern, but the default port is 22. Mode is not put
			// into sftp forms, so it is not escaped here.
			String pattern = "sftp://(([^:]+):([^@]+)@)?([^:^/]+)(:([\\d]+))?(.*)";
			username = SpiderUtil.getContentByRegex(url, pattern, 2);
			password = SpiderUtil.getContentByRegex(url, pattern, 3);
			hostIp = SpiderUtil.getContentByRegex(url, pattern, 4);
			// 得到端口号
			String port = SpiderUtil.getContentByRegex(url, pattern, 6);
			if (port != null) {
				hostPort = Integer.parseInt(port);
			}
			// 得到路径
			String path = SpiderUtil.getContentByRegex(url, pattern, 7);
			path = FTPUtil.handlePath(path);
			username = escapeXml(username);
			password = escapeXml(password);
			hostIp = escapeXml(hostIp);
			path = escapeXml(path);
			encoding = escapeXml(encoding);

			String xml = "";
			if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3))
			{
				xml = "<msc type='form' action='?action=ftpupload@mdp&amp;url=sftp://"
						+ username + ":" + password + "@" + hostIp + ":"
						+ hostPort + path + "&amp;encoding=" + encoding +"&amp;path="+ path +"'>" +
						"<head><title>上传文件</title></head>" +
						"<body><strong><font align=\"center\" size=\"xl\" color=\"#FF0000\">文件上传</font></strong><hr />" +
						"<font color=\"#999999\">选择上传文件: </font><br />" +
						"<font color=\"#999999\">(支持同时上传多个文件)</font><fileset name='files'></fileset><br />" +
						"<font color=\"#999999\">上传路径: </font><br />" +
						"<font color=\"#999999\">" + path + "</font>" +
						"</body>" +
						"<foot><item type='submit' caption='提交' name='btnOK' align='primary'/>" +
						"<item type='button' href='?action=getftpfilelist@mdp&amp;url=sftp://"+username+":"+password+"@"+hostIp+":"+hostPort+path+"&amp;encoding="+encoding+"' name='btnback' caption='返回列表'/></foot>" +
						"</msc>";
			}else{
				// The MSC form carries the path in its action and shows it in the body, as the
				// MSC3 form does.
				xml = "<msc type='form' action='?action=ftpupload@mdp&amp;url=sftp://"+ username
						+ ":" + password + "@" + hostIp + ":"
						+ hostPort + path + "&amp;encoding=" + encoding +"&amp;path="+ path +"' title='上传文件' statusbar_caption='ftp://"+ hostIp + path +"'>" +
						"<body><font bold=\"true\" align=\"center\" size=\"large\" color=\"#FF0000\">文件上传</font><hr />" +
						"<font color=\"#999999\">选择上传文件: </font><br />" +
						"<font color=\"#999999\">(支持同时上传多个文件)</font><fileset name='files' eu='true'></fileset><br />" +
						"<font color=\"#999999\">上传路径: </font><br />" +
						"<font color=\"#999999\">" + path + "</font>" +
						"</body>" +
						"<foot><input type='submit' caption='提交' name='btnOK' align='primary'/></foot>" +
						"</msc>";
			}
			// Unlike the ftp branch, this XML is sent as raw UTF-8 bytes without being parsed, so
			// malformed markup is not caught here.
			MSCBinaryObject bins = new MSCBinaryObject();
			try {
				// The form is sent as raw UTF-8 bytes, whatever the output type.
				bins.setBinary(xml.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				
			}
			dpo.setCommandType(dp.getCommandType());
			dpo.setMscObject(bins);
			handle.SocketSend(session, dpo);
		}else{
			dpo.setCommandType(dp.getCommandType());
			this.ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_93);
			return;
		}	
	}


@SuppressWarnings("unchecked")
	public void ftpupload(){
		// These values only feed the optional MdpLogsUtil record for the upload.
		double executeTime = 0D;
		int statusCode = -1;
		String note = "";
		int isSuc = 1;
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(),ci);
		
		// 去除ftp url参数中的用户名及密码
		String hostIp = "";
		String username = "";
		String password = "";
		
		String url = dp.getContentString("url");
		String urlNoUsernameAndPassword = url;
		if(urlNoUsernameAndPassword.indexOf("@") > -1){
			String urlBefore = urlNoUsernameAndPassword.substring(0, urlNoUsernameAndPassword.indexOf("//")+2);
			String urlAfter = urlNoUsernameAndPassword.substring(urlNoUsernameAndPassword.indexOf("@")+1);
			urlNoUsernameAndPassword = urlBefore + urlAfter;
		}
		
		// 判断用户是否有数据源访问权限
		TransferConfig tc = new TransferConfig(urlNoUsernameAndPassword, "", "", "", currentMdpConfigPath);
		if (StringUtils.isNotEmpty(tc.getErrorMsg())) {
			log.debug(LocaleUtils.mdp_Resources_40 + ": " + urlNoUsernameAndPassword);
			sendBinary(LocaleUtils.mdp_Resources_41, ci);
			if(MdpConfiguration.getConfiguration().isLogdebug()){
				MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(), ci.getBranchname(), 0, urlNoUsernameAndPassword, tc.getEncoding(), "", executeTime, statusCode, Calendar.getInstance(), "数据源不匹配", 0);
			}
			return;
		}

		String encoding = tc.getEncoding();
		if(StringUtils.isNotEmpty(dp.getContentString("encoding"))){
			encoding = dp.getContentString("encoding");
		}
		
		String mode = "port";
		if(StringUtils.isNotEmpty(dp.getContentString("mode"))){
			mode = dp.getContentString("mode");
		}
		boolean passiveMode = false;
		if(mode.toLowerCase().equals("passive")){
			passiveMode = true;
		}
		
		if (!StringUtils.endsWith(url, "/", 1)) {
			return;
		}
		// Each call gets its own folder under ftpupload, named by the current millis. getContentPE
		// is given it as the location for the uploaded files.
		String tmpPath = Constant.getMdpUploadPath()
		+ File.separatorChar + "ftpupload"+File.separatorChar+System.currentTimeMillis();
		
		if (url.startsWith("ftp://")) {
			int hostPort = 21;
			
			String pattern = "ftp://(([^:]+):([^@]+)@)?([^:^/]+)(:([\\d]+))?(.*)";
			username = SpiderUtil.getContentByRegex(url, pattern, 2);
			password = SpiderUtil.getContentByRegex(url, pattern, 3);
			hostIp = SpiderUtil.getContentByRegex(url, pattern, 4);
			String port = SpiderUtil.getContentByRegex(url, pattern, 6);
			if(port != null){
				hostPort = Integer.parseInt(port);
			}
			
			// The target path comes from the request's path field, not from the url. The SFTP
			// branch below turns a missing path into "/" first.
			String path = dp.getContentString("path");
			path = FTPUtil.handlePath(path);
	
			try {
				// The escaped copies are used only inside the hand-written template. The hrefs
				// added later with addAttribute use raw values, which dom4j escapes when it
				// serialises the attributes.
				String xHost = StringEscapeUtils.escapeXml(hostIp);
				String xPath = StringEscapeUtils.escapeXml(path);
				String xMode = StringEscapeUtils.escapeXml(mode);
				String xUser = StringEscapeUtils.escapeXml(username);
				String xPass = StringEscapeUtils.escapeXml(password);
				String xml = "<msc type='form' title='ftp://" + xHost + xPath + "' statusbar_caption='ftp://" + xHost + xPath + "'><head>"
						+"<object name='tb' type='toolbar'>"
						+"<input type='button' href='?action=loadftpupload@mdp&amp;mode="+xMode+"&amp;url=ftp://"+xUser+":"+xPass+"@"+xHost+":"+hostPort+"' name='btnUpload' caption='上传文件'/></object>"
						+"</head>"
						+"<body fullbody='true'><fileset id='list'></fileset></body></msc>";
				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
					// For MSC3 the template is swapped for a form with a fileset body and an
					// upload button in the foot.
					xml = "<msc type='form'><head><title>ftp://" + xHost + xPath + "</title></head><body><fileset></fileset></body><foot><item type='button' href='?action=loadftpupload@mdp&amp;mode="+xMode+"&amp;url=ftp://"+xUser+":"+xPass+"@"+xHost+":"+hostPort+"' name='btnUpload' caption='上传文件'/></foot></msc>";
				}
				
				Document doc = DocumentHelper.parseText(xml);
				
				long dtStart = System.currentTimeMillis();
				FTP ftp = new FTP(username, password, hostIp, hostPort, encoding, passiveMode);
				
				try{
					// The result of connectServer is not checked. A failed connection surfaces
					// later as an IOException from the upload or listing.
					ftp.connectServer();
					List<PEObject> list = dp.getContentPE(tmpPath, "files");
					for(int j=0;j<list.size();j++){
						PEObject p = list.get(j);
						File file = p.getFile();
						try {
							FileInputStream in = new FileInputStream(file);
							// Each file goes to the target path under its local name, so uploading
							// a file that is already there sends it again under the same name.
							ftp.upFile(path, file.getName(), in);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					// The listing is read after the uploads, so the reply shows the files just
					// sent.
					FTPFile[] fs = ftp.listRemoteFiles(path);
					Element elemfs = null;
	
					if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
						elemfs = (Element) doc.selectSingleNode("//fileset");
					} else {
						elemfs = (Element) doc.selectSingleNode("//fileset");
					}
	
					elemfs.addAttribute("enableadd", "false");
					elemfs.addAttribute("enabledel", "false");
	
					String ext = "";
					String filename = "";

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					for(FTPFile ff : fs){
						// The "." entry is skipped, so the upload reply has no refresh entry,
						// unlike getftpfilelist.
						if (ff.getName().equals(".")){
							continue;
						}
	
						if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
							Element elemItem = elemfs.addElement("fileitem");
							if(ff.isDirectory()){
								elemItem.addAttribute("filetype", "directory");
								elemItem.addAttribute("caption", ff.getName());
								
								elemItem.addAttribute("enable_download", "false");
								elemItem.addAttribute("enable_preview", "false");
	
								Element contextmenu = elemItem.addElement("ContextMenu");
								Element item = contextmenu.addElement("item");
								item.addAttribute("target", "_self");
								item.addAttribute("caption", "进入");
								item.addAttribute("href", "?action=getftpfilelist@mdp&url=ftp://"+username+":"+password+"@"+hostIp+":"+hostPort+path+"/"+ff.getName() + "&dl=sub");
							}else{
								filename = ff.getName();
								if(filename.indexOf(".") > -1){
									ext = filename.substring(filename.lastIndexOf(".")+1);
								}
								elemItem.addAttribute("caption", filename);
								elemItem.addAttribute("filetype", ext);
								elemItem.addAttribute("href", "?action=viewftpfile@mdp&url=ftp://"+username+":"+password+"@"+hostIp+":"+hostPort+path+"/"+ff.getName());
								// MSC3 file entries open in a new window.
								elemItem.addAttribute("target", "_blank");
							}
						}else{
							Element elemItem = elemfs.addElement("item");
							elemItem.addAttribute("text", ff.getName());
							elemItem.addAttribute("lm", sdf.format(ff.getTimestamp().getTime()));
							if(ff.isDirectory()){
								elemItem.addAttribute("ft", "directory");
								elemItem.addAttribute("href", "?action=getftpfilelist@mdp&url=ftp://"+username+":"+password+"@"+hostIp+":"+hostPort+path+"/"+org.apache.commons.httpclient.util.URIUtil.encodePath(ff.getName()) + "&dl=sub");
							}else{
								filename = ff.getName();
								if(filename.indexOf(".") > -1){
									ext = filename.substring(filename.lastIndexOf(".")+1);
								}
								elemItem.addAttribute("ft", ext);
								elemItem.addAttribute("size", ff.getSize()+"");
								
								elemItem.addAttribute("href", "?action=viewftpfile@mdp&url=ftp://"+username+":"+password+"@"+hostIp+":"+hostPort+path+"/"+org.apache.commons.httpclient.util.URIUtil.encodePath(ff.getName()));
							}
						}
					}
				}catch(IOException e){
					note = e.getMessage();
					isSuc = 0;
					e.printStackTrace();
				} finally {
					try {
						// The connection is closed in finally, so it is released even when an
						// upload or the listing fails.
						ftp.closeConnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(isSuc == 1){
					statusCode = 0;
				}else{
					statusCode = -1;
				}
				// The elapsed time covers the connection, the uploads and the listing together.
				String timeCount = String.valueOf((System.currentTimeMillis() - dtStart)/1000) + "." + String.valueOf((System.currentTimeMillis() - dtStart)%1000);
				executeTime = Double.parseDouble(timeCount);
				
				if(MdpConfiguration.getConfiguration().isLogdebug()){
					MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(), ci.getBranchname(), 0, urlNoUsernameAndPassword, tc.getEncoding(), "", executeTime, statusCode, Calendar.getInstance(), note, isSuc);
				}

				if(doc.getRootElement().getName().equals("fileset")){
					MSCBinaryObject bins = new MSCBinaryObject();
					try {
						bins.setBinary(doc.asXML().getBytes("utf-8"));
					} catch (UnsupportedEncodingException e) {
					}
					DataPackageOut dps = new DataPackageOut(dp.getTrId(),ci);
					dps.setCommandType(dp.getCommandType());
					dps.setMscObject(bins);
					handle.SocketSend(session,dps);				
				} else {
					dpo.setCommandType(dp.getCommandType());
					ResponseMsc(dpo,doc,false);
				}

			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}else if (url.startsWith("sftp://")) {
			int hostPort = 22;
			
			String pattern = "sftp://(([^:]+):([^@]+)@)?([^:^/]+)(:([\\d]+))?(.*)";
			username = SpiderUtil.getContentByRegex(url, pattern, 2);
			password = SpiderUtil.getContentByRegex(url, pattern, 3);
			hostIp = SpiderUtil.getContentByRegex(url, pattern, 4);
			String port = SpiderUtil.getContentByRegex(url, pattern, 6);
			if(port != null){
				hostPort = Integer.parseInt(port);
			}
			
			String path = dp.getContentString("path");
			if (path == null) {
				path = "/";
			}
			path = FTPUtil.handlePath(path);
			
			// The uploaded parts are read into tmpPath before the SFTP connection is opened.
			List<PEObject> list = dp.getContentPE(tmpPath, "files");
			long dtStart = System.currentTimeMillis();
			SFTP sftp = new SFTP(username,password,hostIp,hostPort,encoding);
			PEObject p;
			File file;
			
			try {
				// When connectServer returns false, nothing is uploaded and no error is recorded,
				// and the listing below is still attempted.
				if(sftp.connectServer()){
					for(int j=0;j<list.size();j++){
						p = list.get(j);
						file = p.getFile();
						try {
							FileInputStream in = new FileInputStream(file);
							sftp.upLoadFile(path, file.getName(), in);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				note = e.getMessage();
				isSuc = 0;
				e.printStackTrace();
				
				String timeCount = String.valueOf((System.currentTimeMillis() - dtStart)/1000) + "." + String.valueOf((System.currentTimeMillis() - dtStart)%1000);
				executeTime = Double.parseDouble(timeCount);
				
				if(MdpConfiguration.getConfiguration().isLogdebug()){
					MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(), ci.getBranchname(), 0, urlNoUsernameAndPassword, tc.getEncoding(), "", executeTime, statusCode, Calendar.getInstance(), note, isSuc);
				}
			}
			
			// The upload connection is closed here. The listing below opens a second connection of
			// its own.
			sftp.destory();
			String xml = "";
			String xHost = StringEscapeUtils.escapeXml(hostIp);
			String xPath = StringEscapeUtils.escapeXml(path);
			String xUser = StringEscapeUtils.escapeXml(username);
			String xPass = StringEscapeUtils.escapeXml(password);
			String xEncoding = StringEscapeUtils.escapeXml(encoding);
			if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
				xml = "<msc type=\"form\"><head><title>sftp://"+xHost+xPath+"</title></head><body></body>"
					+ "<foot><item type=\"button\" href='?action=loadftpupload@mdp&amp;url=sftp://"+xUser+":"+xPass+"@"+xHost+":"+hostPort+""+xPath+"&amp;encoding="+xEncoding+"'  caption='上传文件'></item></foot></msc>";
			}else{
				xml = "<msc type=\"list\" line=\"2\" title='sftp://"+xHost+xPath+"' statusbar_caption='sftp://"+xHost+xPath+"'><head>" 
					+ "<object name='tb' type='toolbar'>"
					+ "<input type='button' href='?action=loadftpupload@mdp&amp;url=sftp://"+xUser+":"+xPass+"@"+xHost+":"+hostPort+""+xPath+"&amp;encoding="+xEncoding+"' name='btnUpload' caption='上传文件'/></object>"
					+ "</head>"
					+ "<body></body></msc>";
			}
			Document doc = null;
			try {
				doc = DocumentHelper.parseText(xml);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			
			if (doc != null && doc.getRootElement()!=null) {
				// dtStart is reset, so the second log entry times only the listing.
				dtStart = System.currentTimeMillis();
				sftp = new SFTP(username,password,hostIp,hostPort,encoding);
				try{
					if(sftp.connectServer()){
						Vector<ChannelSftp.LsEntry> vector = null;
						vector = sftp.fileList(path);
						if(vector!=null && vector.size()>0){
							Element elemBody = (Element) doc.selectSingleNode("//body");
							Element fileset = null;
							if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
								fileset = elemBody.addElement("fileset");
								fileset.addAttribute("enableadd", "false");
								fileset.addAttribute("enabledel", "false");
							}
							
							String icon = "unknow";
							String fileName = "";
							SftpATTRS sa = null;
							
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = null;
							
							Element fileitem = null;
							Element contextmenu = null;
							Element item = null;
							
							Iterator<ChannelSftp.LsEntry> ite = vector.iterator();
							while(ite.hasNext()){
								ChannelSftp.LsEntry entry = ite.next();
								sa = entry.getAttrs();
								date = new Date(sa.getMtimeString());
								fileName = entry.getFilename();
								
								icon = sftp.getFileType(fileName);
								if(sa.isDir()){
									icon = "folde_close";
								}
								
								if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
									fileitem = fileset.addElement("fileitem");
									if(icon.startsWith("folde")){
										fileitem.addAttribute("filetype", "directory");
										fileitem.addAttribute("caption", fileName);
										
										fileitem.addAttribute("enable_download", "false");
										fileitem.addAttribute("enable_preview", "false");

										contextmenu = fileitem.addElement("ContextMenu");
										item = contextmenu.addElement("item");
										item.addAttribute("target", "_self");
										item.addAttribute("caption", "进入");
										// Directory links lead back to getftpfilelist with the
										// same credentials and encoding, so the client can walk
										// down the tree.
										item.addAttribute("href", "?action=getftpfilelist@mdp&url=sftp://"+username+":"+password+"@"+hostIp+":"+hostPort+path+File.separatorChar+fileName+"&encoding="+encoding).addAttribute("target", "_self");
									}else{
										fileitem.addAttribute("caption", fileName);
										fileitem.addAttribute("filetype", icon);
										fileitem.addAttribute("href", "?action=viewftpfile@mdp&url=sftp://"+username+":"+password+"@"+hostIp+":"+hostPort+path+File.separatorChar+fileName+"&encoding="+encoding);
									}
								}else{
									try {
										if(icon.startsWith("folde")){
											elemBody.addElement("item").addAttribute("caption", entry.getFilename())
												.addAttribute("sndcaption", sdf.format(date)+"")
												.addAttribute("icon", icon+".png")
												.addAttribute("href", "?action=getftpfilelist@mdp&url=sftp://"+username+":"+password+"@"+hostIp+":"+hostPort+org.apache.commons.httpclient.util.URIUtil.encodePath(path)+File.separatorChar+org.apache.commons.httpclient.util.URIUtil.encodePath(fileName)+"&encoding="+encoding).addAttribute("target", "_self");
										}else{
											elemBody.addElement("item").addAttribute("caption", entry.getFilename()+" ("+sa.getSize()+"k)")
												.addAttribute("sndcaption", sdf.format(date)+"")
												.addAttribute("icon", icon+".png")
												.addAttribute("href", "?action=viewftpfile@mdp&url=sftp://"+username+":"+password+"@"+hostIp+":"+hostPort+org.apache.commons.httpclient.util.URIUtil.encodePath(path)+File.separatorChar+org.apache.commons.httpclient.util.URIUtil.encodePath(fileName)+"&encoding="+encoding+"&do=download");
										}
									} catch (URIException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}catch(Exception e){
					note = e.getMessage();
					isSuc = 0;
					e.printStackTrace();
					String timeCount = String.valueOf((System.currentTimeMillis() - dtStart)/1000) + "." + String.valueOf((System.currentTimeMillis() - dtStart)%1000);
					executeTime = Double.parseDouble(timeCount);
					if(MdpConfiguration.getConfiguration().isLogdebug()){
						MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(), ci.getBranchname(), 0, urlNoUsernameAndPassword, tc.getEncoding(), "", executeTime, statusCode, Calendar.getInstance(), note, isSuc);
					}
				}

				sftp.destory();
				sftp = null;
				
				String timeCount = String.valueOf((System.currentTimeMillis() - dtStart)/1000) + "." + String.valueOf((System.currentTimeMillis() - dtStart)%1000);
				executeTime = Double.parseDouble(timeCount);
				if(isSuc == 1){
					statusCode = 0;
				}else{
					statusCode = -1;
				}
				if(MdpConfiguration.getConfiguration().isLogdebug()){
					MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(), ci.getBranchname(), 0, urlNoUsernameAndPassword, tc.getEncoding(), "", executeTime, statusCode, Calendar.getInstance(), note, isSuc);
				}
				
				MSCBinaryObject bins = new MSCBinaryObject();
				try {
					bins.setBinary(doc.asXML().getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
				}
				DataPackageOut dps = new DataPackageOut(dp.getTrId(),ci);
				dps.setCommandType(dp.getCommandType());
				dps.setMscObject(bins);
				// The listing is sent as raw UTF-8 XML, whatever the output type.
				handle.SocketSend(session,dps);				
			}else{
				// A template that fails to parse is answered with mdp_Resources_92, after the
				// upload has already run.
				ResponseServerMsg(dpo,LocaleUtils.mdp_Resources_92);
			}
			
		}else { 
			dpo.setCommandType(dp.getCommandType());
			ResponseServerMsg(dpo,LocaleUtils.mdp_Resources_93);
			return;
		}
	}


	public void JavaExt()
	{
		BsSpider.pos = StringUtil.indexOf("", "http", BsSpider.pos);
		if (BsSpider.pos == -1)
			return;

		String className = "";
		String method = "";
		if (StringUtils.isNotEmpty(dp.getContentString("className")))
			className = dp.getContentString("className");

		if (StringUtils.isNotEmpty(dp.getContentString("method")))
			method = dp.getContentString("method");

		log.debug("调用java扩展...");

		Document doc = null;
		Method m = null;
		Vector<String> v = null;
		if (StringUtils.isNotEmpty(className) && StringUtils.isNotEmpty(method))
		{
			v = new Vector<String>();
			// Collects p1, p2 and so on until the first missing one. For example, with p1=a, p2=b
			// and no p3, the method is looked up with two String parameters.
			for (int i = 0; ; i++)
				if (null == dp.getContentString("p" + String.valueOf(i + 1)))
					break;
				else
					v.add(dp.getContentString("p" + String.valueOf(i + 1)));

			Class[] arrType = new Class[v.size()];
			Object[] arrParams = new String[v.size()];
			for (int i = 0; i < v.size(); i++)
			{
				arrType[i] = String.class;
				arrParams[i] = v.get(i).toString();
			}

			try
			{
				//使用反射调用
				Class c = Class.forName(className);
				// getMethod finds only public methods, including inherited ones, whose parameters
				// are all exactly String.
				m = c.getMethod(method, arrType);

				// The target passed to invoke is the Class object, which Method.invoke ignores
				// only for static methods, so the named method must be static.
				doc = (Document) m.invoke(c, arrParams);
				c = null;
			}
			catch (Exception ex)
			{
				try
				{
					// Any reflection or invocation failure is answered with a fixed servermsg
					// asking the caller to check the parameters.
					doc = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>调用java扩展失败,请检查传入的参数</msg></msc>");
				}
				catch (DocumentException e1)
				{
				}
				ex.printStackTrace();
			}

			arrType = null;
			arrParams = null;
			try
			{
				// Reparsing the text checks that the result is well-formed XML. A null result also
				// lands in the catch, because asXML fails on it.
				doc = DocumentHelper.parseText(doc.asXML());
			}
			catch (Exception et)
			{
				try
				{
					doc = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>返回的XML数据格式不正确</msg></msc>");
				}
				catch (DocumentException e)
				{
					e.printStackTrace();
				}
			}

			// Only a document whose root is msc is sent. Any other root is replaced by a format
			// error message.
			if (null == doc || doc.getRootElement() == null || !doc.getRootElement().getName().equals("msc"))
				try
				{
					doc = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>返回的MSC数据格式不正确</msg></msc>");
				}
				catch (DocumentException e)
				{
					e.printStackTrace();
				}
		}
		else
			try
			{
				doc = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>没有指定调用的类名或方法名!</msg></msc>");
			}
			catch (DocumentException e)
			{
				e.printStackTrace();
			}

		MSCBinaryObject bins = new MSCBinaryObject();
		try
		{
			// The result is sent as raw UTF-8 XML bytes in a new package with the request's
			// command type.
			bins.setBinary(doc.asXML().getBytes("utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		DataPackageOut dps = new DataPackageOut(dp.getTrId(), ci);
		dps.setCommandType(dp.getCommandType());
		dps.setMscObject(bins);
		handle.SocketSend(session, dps);

		m = null;
		v = null;
		className = null;
		method = null;
		doc = null;
	}

	//mdp_userext_list.xsl
	private void getUserExtList()
	{
		//获取MDP配置的oa用户列表
		String userId = ci.getUid();

		//构建扩展文档
		Document docExtention = DocumentHelper.createDocument(DocumentHelper.createElement("exts"));
		Element elemRoot = docExtention.getRootElement();
		// The XSL reads outputType from the root to choose between MSC and MSC3 markup.
		elemRoot.addAttribute("outputType", this.outputType);

		//xml样式处理
		String xslt = ServerConfig.WWWROOT;
		StringBuffer sb = new StringBuffer();
		// Trailing separators are stripped from WWWROOT before xslt/mdp_userext_list.xsl is
		// appended.
		sb.append(handlePath(ServerConfig.WWWROOT)).append(File.separatorChar).append("xslt").append(File.separatorChar).append("mdp_userext_list.xsl");

		if (StringUtils.isNotEmpty(userId))
		{
			MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");

			List<MdpExtention> listExtention = null;
			try
			{
				listExtention = mdpExtentionServiceImpl.getMdpExtentionListByUserId(userId);
			}
			catch (DaoException e)
			{
				e.printStackTrace();
			}
			mdpExtentionServiceImpl = null;

			if (listExtention != null && listExtention.size() > 0)
			{
				// count holds the number of records the service returned, including any null
				// entries, which are skipped below.
				elemRoot.addAttribute("count", String.valueOf(listExtention.size()));
				Element elemExtention = null;
				for (MdpExtention extention : listExtention)
				{
					if (extention != null)
					{
						elemExtention = elemRoot.addElement("ext");
						elemExtention.addAttribute("id", extention.getId());
						elemExtention.addAttribute("sysid", extention.getSysid());
						elemExtention.addAttribute("username", extention.getOauser());
						// A null mobile is written as an empty attribute, so the XSL always finds
						// the attribute.
						elemExtention.addAttribute("mobile", extention.getMobile() != null ? extention.getMobile() : "");
					}
					elemExtention = null;
					extention = null;
				}
			}
			else
				elemRoot.addAttribute("count", "0");
			listExtention = null;
		}

		Document docReturn = null;
		try
		{
			// The transform is cached for 60 seconds. If it fails, an empty msc document is sent
			// instead.
			docReturn = XmlUtil.Dom4jXsltTransferXml(docExtention, sb.toString(), 60L);
		}
		catch (TransformerException e)
		{
			docReturn = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
			e.printStackTrace();
		}

		//向客户端发送二进制数据
		try
		{
			this.sendBinary(docReturn.asXML().getBytes("utf-8"), ci);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	private void getUserExt()
	{
		// 获取当前用户的单个扩展
		String userId = ci.getUid();
		// extId is the primary key of the record to show.
		String id = dp.getContentString("extId");

		MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
		MdpExtention extention = mdpExtentionServiceImpl.getMdpExtentionByPk(id);

		// A missing record, or one owned by another user, produces no reply at all.
		if (extention != null && extention.getUserid().equals(userId))
		{
			//构建扩展文档
			Document docExtention = DocumentHelper.createDocument(DocumentHelper.createElement("exts"));
			Element elemRoot = docExtention.getRootElement();
			elemRoot.addAttribute("outputType", this.outputType);

			//xml样式处理
			String xslt = ServerConfig.WWWROOT;
			StringBuffer sb = new StringBuffer();
			sb.append(handlePath(ServerConfig.WWWROOT)).append(File.separatorChar).append("xslt").append(File.separatorChar).append("mdp_userext_show.xsl");

			elemRoot.addElement("id").setText(id);
			elemRoot.addElement("oaSysid").setText(extention.getSysid());
			elemRoot.addElement("oaUser").setText(extention.getOauser());
			elemRoot.addElement("mobile").setText(extention.getMobile() != null ? extention.getMobile() : "");

			Document docReturn = null;
			try
			{
				docReturn = XmlUtil.Dom4jXsltTransferXml(docExtention, sb.toString(), 60L);
			}
			catch (TransformerException e)
			{
				docReturn = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
				e.printStackTrace();
			}

			//向客户端发送二进制数据
			try
			{
				this.sendBinary(docReturn.asXML().getBytes("utf-8"), ci);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void removeExtUsers()
	{
		// 删除扩展用户
		String userId = ci.getUid();

		HashMap<String, List<Object>> paramsMap = dp.getContent();
		// All values under the ids key are tried, so one request can delete several records.
		List<Object> listParam = paramsMap.get("ids");

		//通过参数列表删除掉所有选中的oa用户信息
		if (listParam != null && listParam.size() > 0)
		{
			int index = 0;
			MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
			MdpExtention extention = null;
			String id = null;

			for (Object obj : listParam)
			{
				// index advances only for String or byte[] entries, and getContentString reads the
				// value at that index.
				if ((obj instanceof String) || (obj instanceof byte[]))
				{
					id = null;
					id = dp.getContentString("ids", false, index);
					if (StringUtils.isNotEmpty(id))
					{
						extention = null;
						extention = mdpExtentionServiceImpl.getMdpExtentionByPk(id);

						// A record is deleted only when it belongs to the current uid. Other ids
						// are skipped without a message.
						if (extention != null && extention.getUserid().equals(userId))
							mdpExtentionServiceImpl.removeMdpExtByPk(id);
					}
					index++;
				}
			}
			mdpExtentionServiceImpl = null;
			extention = null;
		}
		listParam = null;
		paramsMap = null;

		//删除后 生成OA列表
		userId = null;

		// The reply is always the refreshed list, so the client sees what remains after the
		// deletes.
		this.getUserExtList();
	}

	private void showUserExtCreate()
	{
		// 弹出创建扩展界面
		String userId = ci.getUid();
		String id = dp.getContentString("extId");

		MdpExtention extention = null;
		if (StringUtils.isNotEmpty(id))
		{
			MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
			extention = mdpExtentionServiceImpl.getMdpExtentionByPk(id);
			// A record owned by another user is treated as absent, so the create form is shown
			// instead.
			if (extention == null || !extention.getUserid().equals(userId))
				extention = null;
			mdpExtentionServiceImpl = null;
		}

		showUserExtCreate(extention);
		extention = null;
	}

	private void showUserExtCreate(MdpExtention extention)
	{
		ci.getUid();
		ci.getEnterpriseCode();

		String id = "";
		String oaSysid = "";
		String oaUser = "";
		String oaPass = "";
		String mobile = "";
		String pass = "";
		boolean isCreate = false;

		//修改信息
		if (extention != null)
		{
			id = extention.getId();
			oaSysid = extention.getSysid();
			oaUser = extention.getOauser();
			mobile = extention.getMobile();
			pass = extention.getOapwd();
		}
		else
			// 创建信息
			isCreate = true;

		//构建扩展文档
		Document docExtention = DocumentHelper.createDocument(DocumentHelper.createElement("exts"));
		Element elemRoot = docExtention.getRootElement();
		elemRoot.addAttribute("outputType", this.outputType);
		// isCreate tells the XSL whether to show an empty create form or an edit form.
		elemRoot.addAttribute("isCreate", String.valueOf(isCreate));

		//xml样式处理
		String xslt = ServerConfig.WWWROOT;
		StringBuffer sb = new StringBuffer();
		sb.append(handlePath(ServerConfig.WWWROOT)).append(File.separatorChar).append("xslt").append(File.separatorChar).append("mdp_userext_showcreate.xsl");

		if (!isCreate)
		{
			elemRoot.addElement("id").setText(id);
			elemRoot.addElement("oaSysid").setText(oaSysid);
			elemRoot.addElement("oaUser").setText(oaUser);
			elemRoot.addElement("mobile").setText(mobile != null ? mobile : "");
			// The stored password is decrypted so that the edit form can show it. If decryption
			// fails, the stored text is shown.
			elemRoot.addElement("pass").setText(DecryptPassword(pass));
		}

		Document docReturn = null;
		try
		{
			docReturn = XmlUtil.Dom4jXsltTransferXml(docExtention, sb.toString(), 60L);
		}
		catch (TransformerException e)
		{
			docReturn = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
			e.printStackTrace();
		}

		//向客户端发送二进制数据
		try
		{
			this.sendBinary(docReturn.asXML().getBytes("utf-8"), ci);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	private void updateUserExt()
	{
		// 更新或创建扩展
		String userId = ci.getUid();

		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(userId);

		String enterpriseid = user.getEnterpriseid();

		String oaSysid = dp.getContentString("oaSysid");
		String oaUser = dp.getContentString("oaUser");
		String mobile = dp.getContentString("mobile");
		String oaPass = dp.getContentString("oaPass");
		MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
		MdpExtention extention = null;

		// With an extId, an existing record owned by the current uid is updated. Only the
		// non-empty fields overwrite stored values, and the password is encrypted first.
		if (StringUtils.isNotEmpty(dp.getContentString("extId")))
		{
			String id = dp.getContentString("extId");

			//更新OA用户
			extention = mdpExtentionServiceImpl.getMdpExtentionByPk(id);
			if (extention != null && extention.getUserid().equals(userId))
			{
				if (StringUtils.isNotEmpty(enterpriseid))
					extention.setEnterpriseid(enterpriseid);
				if (StringUtils.isNotEmpty(oaUser))
					extention.setOauser(oaUser);
				if (StringUtils.isNotEmpty(mobile))
					extention.setMobile(mobile);
				if (StringUtils.isNotEmpty(oaPass))
					extention.setOapwd(EncryptPassword(oaPass));
				if (StringUtils.isNotEmpty(oaSysid))
					extention.setSysid(oaSysid);
				mdpExtentionServiceImpl.updateMdpExtention(extention);
			}
			id = null;
		}
		else if (StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(oaSysid) && StringUtils.isNotEmpty(oaUser) && StringUtils.isNotEmpty(oaPass))
		{
			extention = new MdpExtention();
			oaPass = EncryptPassword(oaPass);
			extention.setOapwd(oaPass != null ? oaPass : "123456");
			extention.setUserid(userId);
			extention.setSysid(oaSysid);
			extention.setEnterpriseid(enterpriseid);
			extention.setOauser(oaUser);
			extention.setMobile(mobile != null ? mobile : "");
			mdpExtentionServiceImpl.createMdpExtention(extention);
		}

		userId = null;
		oaSysid = null;
		oaUser = null;
		mobile = null;
		mdpExtentionServiceImpl = null;
		extention = null;

		//生成OA列表
		this.getUserExtList();
	}

	public static String EncryptPassword(String content)
	{
		try
		{
			// Returns the Base64 text of the AES-encrypted bytes, or null when encryption throws.
			return Base64Helper.base64Encode(AESCrypto.encrypt("PLACEHOLDER_KEY_".getBytes(), content.getBytes()));
		}
		catch (InvalidKeyException e1)
		{
			e1.printStackTrace();
		}
		catch (NoSuchAlgorithmException e1)
		{
			e1.printStackTrace();
		}
		catch (NoSuchPaddingException e1)
		{
			e1.printStackTrace();
		}
		catch (IllegalBlockSizeException e1)
		{
			e1.printStackTrace();
		}
		catch (BadPaddingException e1)
		{
			e1.printStackTrace();
		}
		return null;
	}

	public static String DecryptPassword(String password)
	{
		try
		{
			// Decrypts with the same fixed key string used by EncryptPassword and trims the
			// result. On any failure, the input comes back unchanged.
			password = new String(AESCrypto.decrypt("PLACEHOLDER_KEY_".getBytes(), Base64Helper.base64Decode(password)), "utf-8").trim();
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		}
		catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return password;
	}

	public static String DecryptPassword(String password, String enterpriseid)
	{
		// With no key, the value is returned as it is.
		if (StringUtils.isEmpty(enterpriseid))
			return password;

		// AES 密钥最多取前16字节
		if (enterpriseid.length() > 16)
			enterpriseid = enterpriseid.substring(0, 16);
		try
		{
			// Example: a 20-character enterprise id is cut to its first 16 characters before it is
			// used as the AES key.
			password = new String(AESCrypto.decrypt(enterpriseid.getBytes(), Base64Helper.base64Decode(password)), "utf-8").trim();
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		}
		catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return password;
	}

	private String handlePath(String path)
	{
		// Removes every trailing '/' or '\', so "/www//" becomes "/www" and the caller can add
		// exactly one separator.
		while (path.endsWith("/") || path.endsWith("\\"))
			path = path.substring(0, path.length() - 1);
		return path;
	}
}
