package com.calvolia.mip.plugin.mdp.socket;

import com.calvolia.mip.plugin.mdp.bs.TransferConfig;
import com.calvolia.mip.plugin.mdp.config.MdpConfiguration;
import com.calvolia.mip.plugin.mdp.util.Constant;
import com.calvolia.mip.plugin.mdp.util.FTP;
import com.calvolia.mip.plugin.mdp.util.FTPUtil;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.plugin.mdp.util.SFTP;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.PEObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.util.Constants;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

@SuppressWarnings("unchecked")
public class MdpV1CommandNode extends CommandNode{
	private static Logger log = Logger.getLogger(MdpV1CommandNode.class);
	private ClientInfo ci = null;
	private String currentMdpConfigPath = "mdp";
	private String appid = "";

	public void ftpupload(){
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
			
			String path = dp.getContentString("path");
			path = FTPUtil.handlePath(path);
	
			try {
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
					xml = "<msc type='form'><head><title>ftp://" + xHost + xPath + "</title></head><body><fileset></fileset></body><foot><item type='button' href='?action=loadftpupload@mdp&amp;mode="+xMode+"&amp;url=ftp://"+xUser+":"+xPass+"@"+xHost+":"+hostPort+"' name='btnUpload' caption='上传文件'/></foot></msc>";
				}
				
				Document doc = DocumentHelper.parseText(xml);
				
				long dtStart = System.currentTimeMillis();
				FTP ftp = new FTP(username, password, hostIp, hostPort, encoding, passiveMode);
				
				try{
					ftp.connectServer();
					List<PEObject> list = dp.getContentPE(tmpPath, "files");
					for(int j=0;j<list.size();j++){
						PEObject p = list.get(j);
						File file = p.getFile();
						try {
							FileInputStream in = new FileInputStream(file);
							ftp.upFile(path, file.getName(), in);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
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
				}
				
				if(isSuc == 1){
					statusCode = 0;
				}else{
					statusCode = -1;
				}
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
			
			List<PEObject> list = dp.getContentPE(tmpPath, "files");
			long dtStart = System.currentTimeMillis();
			SFTP sftp = new SFTP(username,password,hostIp,hostPort,encoding);
			PEObject p;
			File file;
			
			try {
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
				handle.SocketSend(session,dps);				
			}else{
				ResponseServerMsg(dpo,LocaleUtils.mdp_Resources_92);
			}
			
		}else { 
			dpo.setCommandType(dp.getCommandType());
			ResponseServerMsg(dpo,LocaleUtils.mdp_Resources_93);
			return;
		}
	}

}
