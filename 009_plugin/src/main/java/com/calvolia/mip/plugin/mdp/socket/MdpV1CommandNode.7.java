package com.calvolia.mip.plugin.mdp.socket;
import com.calvolia.mip.plugin.mdp.bs.TransferConfig;
import com.calvolia.mip.plugin.mdp.config.MdpConfiguration;
import com.calvolia.mip.plugin.mdp.util.FTP;
import com.calvolia.mip.plugin.mdp.util.FTPUtil;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.plugin.mdp.util.SFTP;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.plugin.mdp.util.URIUtil;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.HttpHelper;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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

public class MdpV1CommandNode extends CommandNode {

	private static Logger log = Logger.getLogger(MdpV1CommandNode.class);
	private ClientInfo ci = null;
	
	private String currentMdpConfigPath = "mdp";
	private String appid = "";

	private static String xmlEscape(String value) {
		return StringEscapeUtils.escapeXml(value);
	}

	
	/**
	 * 获取FTP/SFTP服务器指定目录的文件列表
	 */
	public void getftpfilelist() {

		double executeTime = 0;
		int statusCode = -1;
		String note = "";
		int isSuc = 1;

		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		String hostIp = "";
		String username = "";
		String password = "";
		String url = dp.getContentString("url");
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
			if (port != null) {
				hostPort = Integer.parseInt(port);
			}
			
			String path = SpiderUtil.getContentByRegex(url, pattern, 7);
			path = FTPUtil.handlePath(path);

			xml = "";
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
				elemfs.addAttribute("enableadd", "false");
				elemfs.addAttribute("enabledel", "false");

				long dtStart = System.currentTimeMillis();

				FTP ftp = new FTP(username, password, hostIp, hostPort,
						encoding, passiveMode);
				FTPFile[] fs = null;
				try {
					if (!ftp.connectServer()) {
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
						fs = ftp.listRemoteFiles(path);
						ftp.closeConnect();
					}
				} catch (IOException e) {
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
							String encodedPath = org.apache.commons.httpclient.util.URIUtil.encodePath(path);
												
							elemItem.addAttribute("href", "?action=viewftpfile@mdp&url=ftp://" + username + ":"
											+ password + "@" + hostIp + ":" + hostPort + encodedPath + "/"
											+  org.apache.commons.httpclient.util.URIUtil.encodePath(ff.getName()));
						}
					}
				}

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
				doc =(Document)DocumentHelper.parseText(xml);
			} catch (DocumentException e) {
				e.printStackTrace();
			}

			if (doc == null || doc.getRootElement() == null) {
				ResponseServerMsg(dpo, LocaleUtils.mdp_Resources_92);
				return;
			} else {
				long dtStart = System.currentTimeMillis();
				SFTP sftp = new SFTP(username, password, hostIp, hostPort, encoding);
				try{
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
								date = new Date(
										sa.getMtimeString());
								fileName = entry.getFilename();
								icon = sftp.getFileType(fileName);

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

}
