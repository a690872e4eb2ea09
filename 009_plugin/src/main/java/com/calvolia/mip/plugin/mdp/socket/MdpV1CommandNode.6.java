package com.calvolia.mip.plugin.mdp.socket;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.db.DbSpider;
import com.calvolia.mip.plugin.mdp.util.DownloadUtil;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.MscUtil;
import com.calvolia.mip.plugin.mdp.util.URLEscape;
import com.calvolia.mip.protocol.dps.FiletypeDetector;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DPSCommandNode;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCFormMsgFactory;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DownloadContent;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.HttpHelper;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * MDP1.0写法解析
 */
public class MdpV1CommandNode extends CommandNode {
	private static Logger log = Logger.getLogger(MdpV1CommandNode.class);

	private ClientInfo ci = null;

	// 当前的MDP下自定义配置路径
	private String currentMdpConfigPath = "mdp";

	// 当前访问的DataProvider appid
	private String appid = "";
	
	/**
	 * 查看远程链接或者远程文件
	 */
	public void viewfileremote() {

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
		//跳过解析行数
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
			DownloadContent dc = (DownloadContent) downloadurl.get(url);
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
		if(HadoopUtils.isHadoop){
			try {
				storeFile = HadoopUtils.getFile(location + filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			storeFile = new File(location + filename);
		}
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
				dpo.header.put("Content-Disposition","Attachment;filename="+ HttpHelper.encode(filename, "utf-8"));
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
		try {
			String base = new File(ServerConfig.installdir).getCanonicalPath();
			String target = new File(ServerConfig.installdir + relative).getCanonicalPath();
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
					if(cookies != null) {
						ci.getAttributes().put("bscookie", cookies);
					}

					location = dc.getLocation();
					filename = dc.getFilename();
					location = dc.getLocation();
					filename = dc.getFilename();
				} catch (Exception e) {
					e.printStackTrace();
					ResponseServerMsg(dpo,LocaleUtils.mdp_Resources_89);
					return;
				}
		} else if (StringUtils.isNotEmpty(localurl)) {
			dc = new DownloadContent();
			File file=null;
			if (!isUnderInstallDir(localurl)) {
				ResponseServerMsg(dpo,"文件不存在"+localurl);
				return;
			}
			try {
				file=HadoopUtils.getFile(ServerConfig.installdir+localurl);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(file==null || !file.exists()){
				ResponseServerMsg(dpo,"文件不存在"+localurl);
				return;
			}
				DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
				sfp.viewSFP(file.getParentFile().getAbsolutePath(),
						file.getName(),file.getName(), 200, 4);
			
		} else {
			ResponseServerMsg(dpo,"文件地址不能为空");
			return;
		}
		File storeFile = null;
		try {
			storeFile = HadoopUtils.getFile(location + filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (storeFile != null && storeFile.exists() && storeFile.isFile()) {
			DPSCommandNode sfp = new DPSCommandNode(dp, handle, session);
			sfp.viewSFP(storeFile.getParentFile().getAbsolutePath(),
					storeFile.getName(),storeFile.getName(), 200, 4);
		}
	}
	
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
						elemScript.addCDATA("application.getActiveWindow().showWindow('?action=sendmail@mail&to="+to+"&cc="+cc+"&bcc="+bcc+"&subject="+subject+"&content="+content+"&priority="+priority+"&needReceipt="+needReceipt+"&filepath="+filePath+"&filename="+fileName+"&issend="+issend+"');");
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

		int pageid = 1;
		if (dp.getContentInt("pageid") > 0)
			pageid = dp.getContentInt("pageid");
		int pageLength = 2000;
		if (dp.getContentInt("pagesize") > 0)
			pageLength = dp.getContentInt("pagesize");

		Document doc = null;
		if (ci.getAttributes().get("CacheMSC") != null)
			doc = (Document) ci.getAttributes().get("CacheMSC");
		if (doc != null) {
			Document docReturn = MscUtil.getContentByPage(pageid, pageLength, doc);

			Element elemBody = (Element) docReturn.selectSingleNode("/msc/body");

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

			log.error(LocaleUtils.mdp_Resources_90, e);
			ResponseServerMsg(dpo, e.getMessage());

		}

	}

}
