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

/*
 * Command dispatch for the MDP socket node: sets up the configuration path and log file,
 * reads client parameters, and routes each incoming action to its handler.
 */
public class MdpV1CommandNode extends CommandNode {
    private static Logger log = Logger.getLogger(MdpV1CommandNode.class);
    private ClientInfo ci = null;
    private boolean isUseRequestTemplate = false;
    private MdpRequestPackage mdpPack;
    //保存客户端IMSI号和IMEI号
    private String imsi = "";
    private String imei = "";
    private static boolean debug = false;
    public static final String MDPPRIVATEKEY = "com.calvolia.mdp.";

    private String currentMdpConfigPath = "mdp";
    private String logFileName = "";
    public SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
    private String appid = "";

    public MdpV1CommandNode(DataPackage dp, INetworkHandle handle, Session session) {
        super(dp, handle, session);
    }

    @Override
    public void execute() {
        InitParameter();
        if (DhServerNameUtils.isCloud) {

            // The request's appid takes priority over the one stored for the client. Only the
            // client-appid branch seeds a missing directory from mdp-base.
            if (StringUtils.isNotEmpty(dp.getContentString("appid")) && isInEcDir(dp.getContentString("appid"))) {
                currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "ec" + File.separatorChar + dp.getContentString("appid") + File.separatorChar + "mdp";
            } else {
                if (StringUtils.isNotEmpty(ci.getAppid()) && isInEcDir(ci.getAppid())) {
                    currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "ec" + File.separatorChar + ci.getAppid() + File.separatorChar + "mdp";
                    // A missing per-app mdp directory is copied from mdp-base. Copy failures are
                    // only printed, and the path is still used afterwards.
                    File fileMdp = new File(currentMdpConfigPath);
                    if (!fileMdp.exists()) {
                        File fileBase = new File(ServerConfig.WWWROOT + File.separatorChar + "mdp" + File.separatorChar + "mdp-base");
                        if (fileBase.exists()) {
                            try {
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
                    currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "mdp";
                }


            }
            // This gives one log file per day, named with the "yyyy-MM-dd" pattern. It is set only
            // on the cloud platform; otherwise logFileName stays empty.
            logFileName = currentMdpConfigPath + File.separatorChar + "logs" + File.separatorChar + "MKey3G_LOG_" + sdfDate.format(new Date()) + ".log";
        } else {
            currentMdpConfigPath = ServerConfig.installdir + File.separatorChar + "mdp";
        }
        String action = dp.getContentString("action");
        // The action must contain "@". The method name is the part before the first one, and
        // without it substring throws. Dispatch below ignores case.
        String method = action.substring(0, action.indexOf("@"));
        //简单的模式处理，防止非法命令
        if (!DhServerNameUtils.isCloud && !(StringUtil.startsWith(action, "http"))) {

            // Off the cloud platform, any action not starting with "http" gets a direct reply and
            // no handler runs.
            DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
            dpo.setCommandType(dp.getCommandType());

            ResponseServerMsg(dpo, StringUtils.subStringBefore(action, action.length()));

            return;
        }
        //转发请求
        if (method.toLowerCase().equals("bs-transfer")) {
            BsTransfer();
        } else if (method.toLowerCase().equals("dhmisso") || method.toLowerCase().equals("bssso")
                || method.toLowerCase().equals("sso")) {
            SSO();
        } else if (method.toLowerCase().equals("todo")) {
            this.Todo();
        } else if (method.toLowerCase().equals("db-transfer")) {
            DbTransfer();
        }
        //从缓存中取内容
        else if (method.toLowerCase().equals("getcontentbycache")) {
            getContentByCache();
        } else if (method.toLowerCase().equals("viewfileremote")) {
            this.viewfileremote();
        } else if (method.toLowerCase().equals("viewimageremote")) {
            this.viewimageremote();
        } else if (method.equalsIgnoreCase("sendfile")) {
            sendfile();
        } //ftp下载
        else if (method.toLowerCase().equals("viewftpfile")) {
            viewftpfile();
        } //ftp显示目录列表
        else if (method.toLowerCase().equals("getftpfilelist")) {
            getftpfilelist();
        }

        //ftp上传
        else if (method.toLowerCase().equals("loadftpupload")) {
            loadftpupload();
        } else if (method.toLowerCase().equals("ftpupload")) {
            ftpupload();
        } else if (!DhServerNameUtils.isCloud && method.toLowerCase().equals("javaext")) {
            JavaExt();
        }
        //云平台获得扩展员工
        else if (method.equalsIgnoreCase("getextusers")) {
            getUserExtList();
        } else if (method.equalsIgnoreCase("getextuser")) {
            getUserExt();
        } else if (method.equalsIgnoreCase("delextusers")) {
            removeExtUsers();
        } else if (method.equalsIgnoreCase("loadextusercreate")) {
            showUserExtCreate();
        } else if (method.equalsIgnoreCase("updateextuser")) {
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
        File ecDir = new File(ServerConfig.installdir + File.separatorChar + "ec");
        try {
            // The trailing separator keeps a sibling such as "ec2" from passing the prefix test.
            // It also rejects an appid that resolves to "ec" itself.
            String base = ecDir.getCanonicalPath() + File.separator;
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

        ci.getAttributes().put("bscookie", spider.getCookie());
        ci.getAttributes().put("CacheContent", spider.getContent());
        ci.getAttributes().put("referer", spider.getReferer());
        ci.getAttributes().put("State", spider.getState());
        ci.getAttributes().put("UserDefined", spider.getUserDefinedParams());
    }


}
