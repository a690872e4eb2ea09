/*
 * Handles one upgrade-protocol request per instance. The constructor passes the incoming data
 * package, network handle and session to the parent class, and execute reads the package's
 * "action" value and routes it to one handler. Handlers either stream a file from the install
 * directory's sus or cert folders, or send an XML message whose embedded script makes the client
 * issue a follow-up action, such as update@sus or download@sus, that comes back through execute.
 * Each reply is a DataPackageOut built with the request's transaction id and sent through the
 * shared handle and session. The download handlers fall back to attributes stored on the
 * ClientInfo for fields missing from the request.
 */
package com.calvolia.mip.plugin.sus.socket;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.FileUtils;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuserExtention;
import com.calvolia.mip.plugin.sus.service.MipMTypeServiceImpl;
import com.calvolia.mip.plugin.sus.ui.MipSusUi;
import com.calvolia.mip.plugin.sus.web.SUSUpload;
import com.calvolia.mip.service.impl.MipSysuserExtentionServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.mscobject.MSC3FormMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSC3ServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.socket.interpreter.mscobject.MSCXmlMsg;
import com.calvolia.mip.ui.MipWebMoreUi;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import net.sf.cindy.Session;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * @ClassName:SusCommandNode
 * @Description:升级协议处理器
 */
public class SusCommandNode extends CommandNode{
	//终端参数配置服务类
	MipMTypeServiceImpl mipMTypeServiceImpl = (MipMTypeServiceImpl)ServerConfig.beanFacotry.getBean("mipMTypeServiceImpl");
	
	/**
	 * 
	 *Description:处理升级协议
	 *Param:@param dp  数据包
	 *Param:@param handle  网络句柄
	 *Param:@param session 会话句柄
	 */
	public SusCommandNode(DataPackage dp, INetworkHandle handle, Session session) {
		super(dp, handle, session);
	}

	/**
	 * Prepares a request value for a single-quoted JavaScript string inside an XML CDATA section.
	 * escapeJavaScript escapes quotes, backslashes and control characters, and the replace breaks
	 * up any "]]>" so the value cannot close the CDATA early; for example a]]>b becomes a]]\>b.
	 * Null becomes the empty string, so the concatenated script never contains the text "null".
	 */
	private static String jsValue(String value) {
		if (value == null) {
			return "";
		}
		return StringEscapeUtils.escapeJavaScript(value).replace("]]>", "]]\\>");
	}

	/**
	 * Returns true only when the canonical path of file starts with the canonical path of base
	 * followed by the separator. Canonical paths resolve ".." segments before the comparison. Any
	 * IOException while resolving counts as outside. The base directory itself is not counted as
	 * inside itself.
	 */
	private static boolean isInside(File base, File file) {
		try {
			// The trailing separator stops a sibling directory from matching by prefix: with base
			// /opt/sus, the file /opt/sus2/a.xml does not start with "/opt/sus/", so it is
			// rejected.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 
	 *Description:重写执行升级协议业务方法
	 *Param:
	 *Return:void 
	 */
	public void execute() {
		// An empty or missing action ends the request without sending any reply.
		String action = dp.getContentString("action");
		// ClientInfo comes from the session attribute "clientInfo"; handlers later use it for the
		// user id and for fallback attribute values.
		ClientInfo ci = (ClientInfo) session.getAttribute("clientInfo");
		if (StringUtils.isEmpty(action)) {
			return;
		}
		// "update" and "getAppList" are matched exactly and case-sensitively, with no plugin
		// suffix.
		if(action.equals("update")){
			update(ci);
		}else if(action.equals("getAppList")){
			getAppList(ci);
		}else{
			// Any other action has the form name@plugin. The part before "@" is compared in lower
			// case, so "Download@sus" and "download@sus" both reach downLoad. A prefix that
			// matches no branch ends the request silently.
			String pluginaction = action.substring(0,action.indexOf("@"));
			if(pluginaction.toLowerCase().equals("update")){
				susDownLoad(ci);
			}else if(pluginaction.toLowerCase().equals("download")){
				downLoad(ci);
			} else if(pluginaction.toLowerCase().equals("updatefornologin")){
				updateForNoLogin(ci);
			}else if(pluginaction.toLowerCase().equals("downloadcert")){//下载个人证书
				String uid = ci.getUid();
				// Personal certificates are kept per user under installdir/cert/<uid>/.
				File dir = new File(ServerConfig.installdir + "/cert/"+uid+"/");
				downloadCert(ci, dir);
			}else if(pluginaction.toLowerCase().equals("downloadcacert")){//下载服务器证书
				// Server certificates sit in the single shared directory installdir/cert/ca/.
				File dir = new File(ServerConfig.installdir + "/cert/ca/");
				downloadCert(ci, dir);
			}else if(pluginaction.toLowerCase().equals("updatecert")){//更新个人证书
				certUpdate(ci);
			}else if(pluginaction.toLowerCase().equals("updatecacert")){//更新服务器证书
				caCertUpdate(ci);
			}else if(pluginaction.toLowerCase().equals("getcertpass")){//获取证书密码
				getCertpass(ci);
			}
		}
	}

	/**
	 * 
	 * @param ci 
	 * Description: 证书更新
	 */
	private void certUpdate(ClientInfo ci) {
		// Does not send the certificate itself. It sends a sus_update message whose updateURL
		// points to downloadcert@sus, and the client's next request then reaches downloadCert with
		// the user's directory.
		log.info("开始更新个人证书");
		String xml = "";
		//下发二进制数据包
		xml = "<msc type='sus_update' state='0' updateURL='?action=downloadcert@sus'></msc>";
		sendBinary(xml, ci);
	}
	
	/**
	 * 
	 * @param ci 
	 * Description:获取证书密码
	 */
	public void getCertpass(ClientInfo ci) {
		log.info("获取证书密码");
		// Looks up the user's extension record by uid and returns its certpass, with null turned
		// into the empty string, as the value attribute of a ca_pwd element.
		String uid = ci.getUid();
		MipSysuserExtentionServiceImpl mipSysuserExtentionServiceImpl = (MipSysuserExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserExtentionServiceImpl");
		try {
			MipSysuserExtention sysext = mipSysuserExtentionServiceImpl.findMipSysuserExtentionByUserId(uid);
			String certpass = "";
			certpass = sysext.getCertpass();
			if (certpass == null) {
				certpass = "";
			}
			// The password is set on a parsed template through dom4j rather than pasted into the
			// string. The serializer therefore escapes it, so a password containing a quote or an
			// ampersand still yields well-formed XML.
			String certpassxml = "<msc type=\"ca_pwd\" value=\"\"></msc>";
			Document doc = null;
			try {
				doc = DocumentHelper.parseText(certpassxml);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			// "//msc" selects the template's root element, which carries the value attribute.
			Element rootElement = (Element) doc.selectSingleNode("//msc");// 获取根元素
			Attribute certAt = rootElement.attribute("value");
			certAt.setValue(certpass);
			
			// The reply reuses the request's transaction id so the client can match it to its
			// request.
			DataPackageOut dpo = new DataPackageOut(dp.getTrId(),ci);
			MSCXmlMsg msg = new MSCXmlMsg();
			msg.setDoc(doc);
			dpo.setMscObject(msg);
			log.debug(doc.asXML());
			handle.SocketSend(session, dpo);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 
	 * @param ci 
	 * Description: 服务器证书更新
	 */
	private void caCertUpdate(ClientInfo ci) {
		// Uses the same two-step flow as certUpdate, but the follow-up action is
		// downloadcacert@sus, which reads the shared installdir/cert/ca directory.
		log.info("开始更新服务器证书");
		String xml = "";
		//下发二进制数据包
		xml = "<msc type='sus_update' state='0' updateURL='?action=downloadcacert@sus'></msc>";
		sendBinary(xml, ci);
	}
	
	/**
	 * 
	 * @param ci 
	 * Description: 证书下载，如没有证书则返回客户端
	 * @param dir 
	 */
	public void downloadCert(ClientInfo ci,File dir) {
		// Sends each regular file found directly in dir as its own package, with one SocketSend
		// per file, all on the same dpo. Store type 1 with a store position refers to the file by
		// path instead of loading its content here. Subdirectories are never sent; their regular
		// files are deleted instead.
		log.info("开始下载证书");
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		// A missing directory produces the "no certificate" server message and no file transfer.
		if(!dir.exists()){
			log.info("证书不存在");
			String xml = "";
			xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high'><msg show='true' buttonstyle='ok'>"+MipSusUi.miplib_SusCommandNode_6+"</msg></msc>";
			sendBinary(xml, ci);
			return;
		} 
		
		// flag records whether at least one file was sent; if none was, the client receives the
		// same message as for a missing directory.
		boolean flag = false;
		File[] certs = dir.listFiles();
		// File.listFiles gives no guaranteed order, so when there are several files the send order
		// can vary.
		for (int i = 0; i < certs.length; i++) {
			if (certs[i].isFile()) {
				flag = true;
				log.debug("正在下载证书...........");
				String filename = certs[i].getName();
				log.debug("证书文件名为---------"+filename);
				// The headers are written again on each pass. Because dpo is shared, a later
				// file's Content-Disposition replaces the earlier file's value.
				dpo.setCommandType(dp.getCommandType());
				dpo.header.put("Content-Type", "application/octet-stream");
				dpo.setStoreType(1);
				try {
					// URIUtil.encodePath percent-encodes characters that are not allowed in a
					// path, so "my cert.p12" becomes "my%20cert.p12". If encoding fails, the raw
					// name is used.
					dpo.header.put("Content-Disposition", "Attachment;filename="
							+ URIUtil.encodePath(filename));
				} catch (URIException e) {
					dpo.header.put("Content-Disposition", "Attachment;filename="
							+ filename);
					e.printStackTrace();
				}
				// The store position is the directory's absolute path plus "/" plus the file name.
				String downurl = dir.getAbsolutePath();
				dpo.setStorePositon(downurl+"/"+filename);
				handle.SocketSend(session, dpo);
			}
			//删除子目录中的旧证书文件，最多尝试10次
			if(certs[i].isDirectory()){
				// Only non-directory children of the subdirectory are deleted; nested directories
				// are left in place.
				File[] oldcerts = certs[i].listFiles();
				if(oldcerts!=null&&oldcerts.length>0){
					for (int j = 0; j < oldcerts.length; j++) {
						if(!oldcerts[j].isDirectory()){
							int count=0;
							boolean result =false;
							// count++ < 10 compares the old value, so attempts run while count is
							// 0 through 9: at most ten tries, stopping at the first successful
							// delete. System.gc() runs before every attempt.
							while(!result&&(count++ <10)){
								System.gc();
								result = oldcerts[j].delete();
							}
						}
					}
				}
			}
		}
		// This point is reached when the directory exists but holds no regular file, for example
		// when it holds only subdirectories.
		if (!flag) {
			log.info("证书不存在");
			sendBinary("<msc type=\"servermsg\"><msg show=\"true\">"+MipSusUi.miplib_SusCommandNode_6+"</msg></msc>", ci);
			return;
		}
	}
	
	
	/**
	 * 
	 * @param ci 
	 * Description: 免登录升级方法
	 */
	private void updateForNoLogin(ClientInfo ci) {
		// Reads device fields only from the request; only domain falls back to the ClientInfo
		// attribute. The service method judgmentPromotionFornologin returns a comma-separated
		// string. An empty string means no package applies; otherwise field 2 is the package file
		// name and field 3 the update mode.
		log.info("免登录升级开始哟..........");
		// dpo carries only the "no package" reply. The normal path sends a separate package, dps.
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		String mscver = "";
		String appid = "";
		String appver = "";
		String phonemodel = "";
		String imei = "";
		String module = "";
		String screensize = "";
		String username = "";
		String password = "";
		String imsi = "";
		String domain = "";
		// The request's domain wins; otherwise the session attribute is used; otherwise it stays
		// empty. It is lower-cased before the lookup and in the script.
		if(!StringUtils.isEmpty(dp.getContentString("domain"))){
			domain = dp.getContentString("domain");
		}
		else {
			if(ci.getAttributes().get("domain")!=null){
				domain = ci.getAttributes().get("domain").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("mscver"))){
			mscver = dp.getContentString("mscver");
		}
		if(!StringUtils.isEmpty(dp.getContentString("appver"))){
			appver = dp.getContentString("appver");
		}
		if(!StringUtils.isEmpty(dp.getContentString("phonemodel"))){
			phonemodel = dp.getContentString("phonemodel");
		}
		if(!StringUtils.isEmpty(dp.getContentString("screensize"))){
			screensize = dp.getContentString("screensize");
		}
		if(!StringUtils.isEmpty(dp.getContentString("appid"))){
			appid = dp.getContentString("appid");
		}
		if(!StringUtils.isEmpty(dp.getContentString("IMEI"))){
			imei = dp.getContentString("IMEI");
		}
		if(!StringUtils.isEmpty(dp.getContentString("username"))){
			username = dp.getContentString("username");
		}
		if(!StringUtils.isEmpty(dp.getContentString("password"))){
			password = dp.getContentString("password");
		}
		if(!StringUtils.isEmpty(dp.getContentString("IMSI"))){
			imsi = dp.getContentString("IMSI");
		}
		String filename = "";
		try {
			// The domain is lower-cased here, so "Acme" and "acme" select the same configuration.
			filename = mipMTypeServiceImpl.judgmentPromotionFornologin(mscver, appid, appver, phonemodel, module, screensize,domain.toLowerCase());
			MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
			// An empty result is answered with a server message built by the factory for
			// outputType, marked unsuccessful and shown to the user.
			if (filename.equals("")) {
				returnMsg.set_next_action("");
				returnMsg.set_isactionsucces(false);
				returnMsg.set_show_msg(true); 
				returnMsg.set_msg(MipSusUi.miplib_SusCommandNode_1);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo);
				return;
			}
			String mscfilename = filename;
			String[] newsus= mscfilename.split(",");
			String filname = "";
			String ynupdata = "";
			// The result needs at least four fields. With "x,y,app.zip,0", filname is app.zip and
			// ynupdata is 0. With fewer fields an ArrayIndexOutOfBoundsException reaches the outer
			// catch, which only prints it, so no reply is sent.
			filname = newsus[2];
			ynupdata = newsus[3];
			MSCBinaryObject bins = new MSCBinaryObject();
			try {
				String xml = "";
				// The package must exist under installdir/sus. If it does not, a plain message
				// with requestresult 0 is sent instead of the install script.
				File f = new File(ServerConfig.installdir + "/sus/" + filname);
				if(!f.exists()){
					xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high'><msg show='true' buttonstyle='ok'>"+MipWebMoreUi.mipadd_USRCommandNode_4+"</msg><requestresult>0</requestresult></msc>";
				}else{
					// Mode 0 uses an ok button and mode 1 a yesno button. Both embed a
					// getInstallPackage call for download@sus with the client's fields, each
					// passed through jsValue, plus nologin=true. Any other mode leaves xml empty,
					// and an empty binary is still sent.
					if (ynupdata.equals("0")) {
						xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='false' buttonstyle='ok'>"
								+ MipSusUi.miplib_SusCommandNode_2
								+ "</msg><script><![CDATA[getInstallPackage('?action=download@sus&mscver="
								+ jsValue(mscver)
								+ "&appver="
								+ jsValue(appver)
								+ "&phonemodel="
								+ jsValue(phonemodel)
								+ "&screensize="
								+ jsValue(screensize)
								+ "&appid="
								+ jsValue(appid)
								+ "&relogin=false&imei="
								+ jsValue(imei)
								+ "&imsi="
								+ jsValue(imsi)
								+ "&domain="
								+ jsValue(domain.toLowerCase())
								+ "&nologin=true');]]></script><requestresult>0</requestresult></msc>";
					} else if(ynupdata.equals("1")) {
						xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='false' buttonstyle='yesno'>"
								+ MipSusUi.miplib_SusCommandNode_2
								+ "</msg><script><![CDATA[getInstallPackage('?action=download@sus&mscver="
								+ jsValue(mscver)
								+ "&appver="
								+ jsValue(appver)
								+ "&phonemodel="
								+ jsValue(phonemodel)
								+ "&screensize="
								+ jsValue(screensize)
								+ "&appid="
								+ jsValue(appid)
								+ "&relogin=false&imei="
								+ jsValue(imei)
								+ "&imsi="
								+ jsValue(imsi)
								+ "&domain="
								+ jsValue(domain.toLowerCase())
								+ "&nologin=true');]]></script><requestresult>0</requestresult></msc>";
					}
				}
				// The XML goes out as UTF-8 bytes inside an MSCBinaryObject, not as a parsed
				// message.
				bins.setBinary(xml.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			//下发二进制数据包
			DataPackageOut dps = new DataPackageOut(dp.getTrId(), ci);
			// This reply also carries the request's transaction id and command type.
			dps.setCommandType(dp.getCommandType());
			dps.setMscObject(bins);
			handle.SocketSend(session, dps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes each field from the request and falls back to the ClientInfo attribute with the same
	 * key. SUSUpload.judgmentFileName then selects the package for the lower-cased domain, and the
	 * matching file under installdir/sus is streamed by path.
	 */
	private void downLoad(ClientInfo ci) { 
		log.info("下载升级包开始哟..............");
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(),ci);
		String mscver = "";
		String appid = "";
		String appver = "";
		String phonemodel = "";
		String imei = "";
		String module = "";
		String screensize = "";
		String username = "";
		String password = "";
		String imsi = "";
		String domain = "";
		if(!StringUtils.isEmpty(dp.getContentString("mscver"))){
			mscver = dp.getContentString("mscver");
		}else {
			if(ci.getAttributes().get("mscver")!=null){
				mscver = ci.getAttributes().get("mscver").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("appver"))){
			appver = dp.getContentString("appver");
		}else {
			if(ci.getAttributes().get("appver")!=null){
				appver = ci.getAttributes().get("appver").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("phonemodel"))){
			phonemodel = dp.getContentString("phonemodel");
		}else {
			if(ci.getAttributes().get("phonemodel")!=null){
				phonemodel = ci.getAttributes().get("phonemodel").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("screensize"))){
			screensize = dp.getContentString("screensize");
		}else {
			if(ci.getAttributes().get("screensize")!=null){
				screensize = ci.getAttributes().get("screensize").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("appid"))){
			appid = dp.getContentString("appid");
		}else {
			if(ci.getAttributes().get("appid")!=null){
				appid = ci.getAttributes().get("appid").toString();
			}else if(!StringUtils.isEmpty(dp.getContentString("appname"))){
				appid = dp.getContentString("appname");
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("IMEI"))){
			imei = dp.getContentString("IMEI");
		}else {
			if(ci.getAttributes().get("IMEI")!=null){
				imei = ci.getAttributes().get("IMEI").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("username"))){
			username = dp.getContentString("username");
		}else {
			if(ci.getAttributes().get("username")!=null){
				username = ci.getAttributes().get("username").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("password"))){
			password = dp.getContentString("password");
		}else {
			if(ci.getAttributes().get("password")!=null){
				password = ci.getAttributes().get("password").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("IMSI"))){
			imsi = dp.getContentString("IMSI");
		}else {
			if (ci.getAttributes().get("IMSI") != null) {
				imsi = ci.getAttributes().get("IMSI").toString();
			}
		}
		
		if(!StringUtils.isEmpty(dp.getContentString("domain"))){
			domain = dp.getContentString("domain");
		}else {
			if(ci.getAttributes().get("domain")!=null){
				domain = ci.getAttributes().get("domain").toString();
			}
		}
		
		String filename = "";
		try {
			// A DocumentException from the lookup is reported to the client as a message holding
			// the exception's text.
			filename = SUSUpload.judgmentFileName(mscver, appid, appver, phonemodel, module, screensize, domain.toLowerCase());
			log.debug("检查的文件名为--------->:"+filename);
		} catch (DocumentException e1) {
			sendBinary("<msc type=\"servermsg\"><msg show=\"true\">"+e1.getMessage()+"</msg></msc>", ci);
			return;
		}
			String mscfilename = filename;
			// Field 2 of the comma-separated result is the file name. With fewer than three
			// fields, such as "a,b", filname stays empty and the no-package message is sent.
			String[] newsus= mscfilename.split(",");
			String filname = "";
			if(newsus.length> 2){
				filname = newsus[2];
			}
			// An empty result is checked after the split; this is possible because "".split(",")
			// returns one empty element and does not throw.
			if (filename.equals("")) {
				log.info("升级包不存在............");
				sendBinary("<msc type=\"servermsg\"><msg show=\"true\">"+MipSusUi.miplib_SusCommandNode_1+"</msg></msc>", ci);
				return;
			}
			if(StringUtils.isEmpty(filname)){
				log.info("升级包不存在............");
				sendBinary("<msc type=\"servermsg\"><msg show=\"true\">"+MipSusUi.miplib_SusCommandNode_1+"</msg></msc>", ci);
				return;
			}
			//文件判断处理
			String downurl=ServerConfig.installdir + "/sus/";
			File f = new File(downurl+filname);
			// Only an existing regular file is sent. A directory or a missing path gets the
			// no-package message.
			if(f.exists()&&f.isFile()){
				try {
					log.debug("正在下载...........");
					log.debug("文件名为---------"+filname);
					dpo.setCommandType(dp.getCommandType());
					dpo.header.put("Content-Type", "application/octet-stream");
					dpo.setStoreType(1);
					try {
						// Same encoding as in downloadCert: unsafe path characters are
						// percent-encoded, with the raw name used if encoding fails.
						dpo.header.put("Content-Disposition", "Attachment;filename="+ URIUtil.encodePath(filname));
					} catch (URIException e) {
						dpo.header.put("Content-Disposition", "Attachment;filename="+ filname);
						e.printStackTrace();
					}
					dpo.setStorePositon(downurl + filname);
					handle.SocketSend(session, dpo);
				} catch (Exception e) {
					log.info("升级包不存在............");
					sendBinary("<msc type=\"servermsg\"><msg show=\"true\">"+MipSusUi.miplib_SusCommandNode_1+"</msg></msc>", ci);
					return;
				}
			}else{
				log.info("系统资源文件不存在...............");
				sendBinary("<msc type=\"servermsg\"><msg show=\"true\">"+MipSusUi.miplib_SusCommandNode_1+"</msg></msc>", ci);
				return;
			}
	}
	
	
	/**
	 * Follows the same steps as downLoad, but collects no domain and selects the package with
	 * SUSUpload.judgmentAll. An "update@sus" action reaches this method, which is the follow-up
	 * that the script built by update requests.
	 */
	public void susDownLoad(ClientInfo ci) { 
		log.info("下载升级包开始哟..............");
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(),ci);
		String mscver = "";
		String appid = "";
		String appver = "";
		String phonemodel = "";
		String imei = "";
		String module = "";
		String screensize = "";
		String username = "";
		String password = "";
		String imsi = "";
		if(!StringUtils.isEmpty(dp.getContentString("mscver"))){
			mscver = dp.getContentString("mscver");
		}else {
			if(ci.getAttributes().get("mscver")!=null){
				mscver = ci.getAttributes().get("mscver").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("appver"))){
			appver = dp.getContentString("appver");
		}else {
			if(ci.getAttributes().get("appver")!=null){
				appver = ci.getAttributes().get("appver").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("phonemodel"))){
			phonemodel = dp.getContentString("phonemodel");
		}else {
			if(ci.getAttributes().get("phonemodel")!=null){
				phonemodel = ci.getAttributes().get("phonemodel").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("screensize"))){
			screensize = dp.getContentString("screensize");
		}else {
			if(ci.getAttributes().get("screensize")!=null){
				screensize = ci.getAttributes().get("screensize").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("appid"))){
			appid = dp.getContentString("appid");
		}else {
			if(ci.getAttributes().get("appid")!=null){
				appid = ci.getAttributes().get("appid").toString();
			}else if(!StringUtils.isEmpty(dp.getContentString("appname"))){
				appid = dp.getContentString("appname");
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("IMEI"))){
			imei = dp.getContentString("IMEI");
		}else {
			if(ci.getAttributes().get("IMEI")!=null){
				imei = ci.getAttributes().get("IMEI").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("username"))){
			username = dp.getContentString("username");
		}else {
			if(ci.getAttributes().get("username")!=null){
				username = ci.getAttributes().get("username").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("password"))){
			password = dp.getContentString("password");
		}else {
			if(ci.getAttributes().get("password")!=null){
				password = ci.getAttributes().get("password").toString();
			}
		}
		if(!StringUtils.isEmpty(dp.getContentString("IMSI"))){
			imsi = dp.getContentString("IMSI");
		}else {
			if (ci.getAttributes().get("IMSI") != null) {
				imsi = ci.getAttributes()
						.get("IMSI").toString(); 
			}
		}
		String filename = "";
		try {
			// The lookup is not domain-specific, unlike the one in downLoad.
			filename = SUSUpload.judgmentAll(mscver, appid, appver, phonemodel, module, screensize);
		} catch (DocumentException e1) {
			sendBinary("<msc type=\"servermsg\"><msg show=\"true\">"+e1.getMessage()+"</msg></msc>", ci);
			return;
		}
			String mscfilename = filename;
			String[] newsus= mscfilename.split(",");
			String filname = "";
			// Fewer than three fields leave filname empty, which leads to the no-package message
			// below.
			if(newsus.length> 2){
				filname = newsus[2];
			}
			if (filename.equals("")) {
				log.info("升级包不存在............");
				sendBinary("<msc type=\"servermsg\"><msg show=\"true\">"+MipSusUi.miplib_SusCommandNode_1+"</msg></msc>", ci);
				return;
			}
			if(StringUtils.isEmpty(filname)){
				log.info("升级包不存在............");
				sendBinary("<msc type=\"servermsg\"><msg show=\"true\">"+MipSusUi.miplib_SusCommandNode_1+"</msg></msc>", ci);
				return;
			}
			//文件判断处理
			String downurl=ServerConfig.installdir + "/sus/";
			File f = new File(downurl+filname);
			// The file is resolved under installdir/sus the same way as in downLoad.
			if(f.exists()&&f.isFile()){
				try {
					dpo.setCommandType(dp.getCommandType());
					dpo.header.put("Content-Type", "application/octet-stream");
					dpo.setStoreType(1);
					try {
						dpo.header.put("Content-Disposition", "Attachment;filename="+ URIUtil.encodePath(filname));
					} catch (URIException e) {
						dpo.header.put("Content-Disposition", "Attachment;filename="+ filname);
						e.printStackTrace();
					}
					dpo.setStorePositon(downurl + filname);
					handle.SocketSend(session, dpo);
				} catch (Exception e) {
					log.info("升级包不存在............");
					sendBinary("<msc type=\"servermsg\"><msg show=\"true\">"+MipSusUi.miplib_SusCommandNode_1+"</msg></msc>", ci);
					return;
				}
			}else{
				log.info("升级包不存在...............");
				sendBinary("<msc type=\"servermsg\"><msg show=\"true\">"+MipSusUi.miplib_SusCommandNode_1+"</msg></msc>", ci);
				return;
			}
	}
	
	
	/**
	 * Reads fields only from the request, with no session fallback. judgmentPromotion returns a
	 * comma-separated result in which field 2 is the file name, field 3 the mode and field 4 a
	 * flag that chooses the script form. The script asks the client to request update@sus, which
	 * execute routes to susDownLoad.
	 */
	public void update(ClientInfo ci) { 
		log.info("免登录升级开始哟..........");
		String mscver = "";
		String appid = "";
		String appver = "";
		String phonemodel = "";
		String imei = "";
		String module = "";
		String screensize = "";
		String username = "";
		String password = "";
		String imsi = "";
		
		if(!StringUtils.isEmpty(dp.getContentString("mscver"))){
			mscver = dp.getContentString("mscver");
		}
		if(!StringUtils.isEmpty(dp.getContentString("appver"))){
			appver = dp.getContentString("appver");
		}
		if(!StringUtils.isEmpty(dp.getContentString("phonemodel"))){
			phonemodel = dp.getContentString("phonemodel");
		}
		if(!StringUtils.isEmpty(dp.getContentString("screensize"))){
			screensize = dp.getContentString("screensize");
		}
		if(!StringUtils.isEmpty(dp.getContentString("appid"))){
			appid = dp.getContentString("appid");
		}
		if(!StringUtils.isEmpty(dp.getContentString("IMEI"))){
			imei = dp.getContentString("IMEI");
		}
		if(!StringUtils.isEmpty(dp.getContentString("username"))){
			username = dp.getContentString("username");
		}
		if(!StringUtils.isEmpty(dp.getContentString("password"))){
			password = dp.getContentString("password");
		}
		if(!StringUtils.isEmpty(dp.getContentString("IMSI"))){
			imsi = dp.getContentString("IMSI");
		}
		
		String filename = "";
		try {
			filename = mipMTypeServiceImpl.judgmentPromotion(mscver, appid, appver, phonemodel, module, screensize);
			// An empty result means no package applies; the client receives the no-package
			// message.
			if (filename.equals("")) {
				sendBinary("<msc type=\"servermsg\"><msg show=\"true\">"+MipSusUi.miplib_SusCommandNode_1+"</msg></msc>", ci);
				return;
			}
			String[] newsus= filename.split(",");
			String filname = "";
			String ynupdata = "";
			String old = "";
			// At least five fields are required. With "x,y,app.zip,1,true", the file is app.zip,
			// the mode is 1 and old is true. A shorter result throws, and the outer catch only
			// prints the exception.
			filname = newsus[2];
			ynupdata = newsus[3];
			old = newsus[4];
			try {
				String xml = "";
				File f = new File(ServerConfig.installdir + "/sus/" + filname);
				if(!f.exists()){
					xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high'><msg show='true' buttonstyle='ok'>"+MipWebMoreUi.mipadd_USRCommandNode_4+"</msg><requestresult>0</requestresult></msc>";
				}else{
					if (ynupdata.equals("0")) {
						// When old is "true", the script calls alert or confirm directly;
						// otherwise it calls them on application.getActiveWindow().
						if (old.equals("true")) {
							xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='false' buttonstyle='ok'>"
									+ MipSusUi.miplib_SusCommandNode_2
									+ "</msg><script><![CDATA[alert('发现新应用');getInstallPackage('?action=update@sus&mscver="
									+ jsValue(mscver)
									+ "&appver="
									+ jsValue(appver)
									+ "&phonemodel="
									+ jsValue(phonemodel)
									+ "&screensize="
									+ jsValue(screensize)
									+ "&appid="
									+ jsValue(appid)
									+ "&relogin=false&imei="
									+ jsValue(imei)
									+ "&imsi="
									+ jsValue(imsi)
									+ "&nologin=true');]]></script><requestresult>0</requestresult></msc>";
						} else {
							xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='false' buttonstyle='ok'>"
									+ MipSusUi.miplib_SusCommandNode_2
									+ "</msg><script><![CDATA[application.getActiveWindow().alert('发现新应用');getInstallPackage('?action=update@sus&mscver="
									+ jsValue(mscver)
									+ "&appver="
									+ jsValue(appver)
									+ "&phonemodel="
									+ jsValue(phonemodel)
									+ "&screensize="
									+ jsValue(screensize)
									+ "&appid="
									+ jsValue(appid)
									+ "&relogin=false&imei="
									+ jsValue(imei)
									+ "&imsi="
									+ jsValue(imsi)
									+ "&nologin=true');]]></script><requestresult>0</requestresult></msc>";
						}
					} else if (ynupdata.equals("1")) {
						// Mode 1 asks for confirmation. If the user declines, the script calls
						// application.gohome() instead of fetching the package.
						if (old.equals("true")) {
							xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='false' buttonstyle='yesno'>"
									+ MipSusUi.miplib_SusCommandNode_2
									+ "</msg><script><![CDATA[var bool = confirm('发现新应用');if (bool){getInstallPackage('?action=update@sus&mscver="
									+ jsValue(mscver)
									+ "&appver="
									+ jsValue(appver)
									+ "&phonemodel="
									+ jsValue(phonemodel)
									+ "&screensize="
									+ jsValue(screensize)
									+ "&appid="
									+ jsValue(appid)
									+ "&relogin=false&imei="
									+ jsValue(imei)
									+ "&imsi="
									+ jsValue(imsi)
									+ "&nologin=true');}else{application.gohome();}]]></script><requestresult>0</requestresult></msc>";
						} else {
							xml = "<msc type='servermsg' userservertime='2010-01-05 12:59:34'  priority='high' ><msg show='false' buttonstyle='yesno'>"
									+ MipSusUi.miplib_SusCommandNode_2
									+ "</msg><script><![CDATA[var bool = application.getActiveWindow().confirm('发现新应用');if (bool){getInstallPackage('?action=update@sus&mscver="
									+ jsValue(mscver)
									+ "&appver="
									+ jsValue(appver)
									+ "&phonemodel="
									+ jsValue(phonemodel)
									+ "&screensize="
									+ jsValue(screensize)
									+ "&appid="
									+ jsValue(appid)
									+ "&relogin=false&imei="
									+ jsValue(imei)
									+ "&imsi="
									+ jsValue(imsi)
									+ "&nologin=true');}else{application.gohome();}]]></script><requestresult>0</requestresult></msc>";
						}
					}
				}
				// If the mode is neither 0 nor 1, xml is still empty at this point and is sent as
				// it is.
				sendBinary(xml, ci);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得升级列表
	 */
	public void getAppList(ClientInfo ci) {
		// Returns the applications configured for a domain as a one-page form. The list comes from
		// installdir/sus/<domain>.xml, with the domain lower-cased.
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		dpo.setCommandType(dp.getCommandType());
		DocumentHelper.createDocument();
		Element bodyElem = DocumentHelper.createElement("body");
		MSC3ServerMsg returnMsg = new MSC3ServerMsg();
		// Without a domain, a success message is returned in place of a list.
		String domain = dp.getContentString("domain");
		if (StringUtils.isEmpty(domain)) {
			//应用列表功能
			returnMsg.set_isactionsucces(true);
			returnMsg.set_msg(MipSusUi.miplib_SusCommandNode_3);
			returnMsg.set_show_msg(true);
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo); 
			return;
		}
		String downUrl = ServerConfig.installdir + "/sus/";
		// The file name is built from the client-supplied domain. The isInside check runs before
		// the existence checks, so a domain such as "../x" resolves outside sus and takes the
		// not-found branch.
		File file = new File(downUrl,domain.toLowerCase() + ".xml");
		if(isInside(new File(downUrl), file) && file.exists() && file.isFile()) {
			Document docstring = null;
			try {
				// A read failure is only printed; docstring stays null and the client gets the
				// "not opened" message.
				docstring = FileUtils.readXmlFile(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(docstring == null) {
				log.info(downUrl + domain.toLowerCase() + ".xml" + "配置文件不存在或者不是文件");
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg(MipSusUi.miplib_SusCommandNode_4);
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo); 
				return;
			}
			Document document = null;
			try {
				// Serializing the read document and parsing the text again yields a separate
				// Document. A parse failure leads to the fixed-text message below.
				document = DocumentHelper.parseText(docstring.asXML());
			} catch (DocumentException e1) {
				e1.printStackTrace();
			}
			if(document == null) {
				log.info(downUrl + domain.toLowerCase() + ".xml" + "配置文件不存在或者不是文件!");
				//应用列表功能
				returnMsg.set_isactionsucces(true);
				returnMsg.set_msg("您所查询的域尚未开通业务,请与贵单位的客户经理联系!");
				returnMsg.set_show_msg(true);
				dpo.setMscObject(returnMsg);
				handle.SocketSend(session, dpo); 
				return;
			}
			@SuppressWarnings("unused")
			String newscreensize = "";
			// The XPath collects model elements at any depth under models under mscsus.
			List<Element> elemlist =document.selectNodes("//mscsus//models//model");
			if (elemlist != null && !elemlist.isEmpty()) {
				for(int i = 0;i<elemlist.size();i++) {
					Element elem =elemlist.get(i);
					
					// Each model becomes a span. Its appmemo comes from the model's comment
					// attribute, and its url leads to updateForNoLogin@sus. For domain "Acme" the
					// url is action=updateForNoLogin@sus&domain=acme, and execute lower-cases the
					// prefix to updatefornologin when it comes back.
					bodyElem.addElement("span").addAttribute("appid", elem.attributeValue("appid")).addAttribute("appname",elem.attributeValue("appname")).addAttribute("appmemo",elem.attributeValue("comment")).addAttribute("url", "action=updateForNoLogin@sus&domain=" + domain.toLowerCase());
				}
				
			}
			log.debug(bodyElem.asXML());
			// Everything is sent as a single page (pageid 1, maxpage 1). If no model is found, the
			// form is still sent with an empty body.
			MSC3FormMsg form = new MSC3FormMsg();
			form.setTitle(MipSusUi.miplib_SusCommandNode_5);
			form.setPageid(1);
			form.setMaxpage(1);
			form.setBody(bodyElem);
			dpo.setMscObject(form);
			handle.SocketSend(session, dpo);
		} else {
			// A missing file, a path that is not a regular file, and a path outside sus all end
			// here with the same message.
			log.info(downUrl + domain.toLowerCase() + ".xml" + "文件不存在或者不是文件");
			returnMsg.set_isactionsucces(true);
			returnMsg.set_msg(MipSusUi.miplib_SusCommandNode_4);
			returnMsg.set_show_msg(true);
			dpo.setMscObject(returnMsg);
			handle.SocketSend(session, dpo); 
			return;
		}
	}
}
