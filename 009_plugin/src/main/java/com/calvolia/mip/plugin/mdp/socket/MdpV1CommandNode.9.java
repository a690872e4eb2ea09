package com.calvolia.mip.plugin.mdp.socket;

import com.calvolia.mip.plugin.mdp.bs.TransferConfig;
import com.calvolia.mip.plugin.mdp.util.FTPUtil;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import com.calvolia.mip.util.Constants;
import java.io.UnsupportedEncodingException;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

public class MdpV1CommandNode extends CommandNode {

	private static Logger log = Logger.getLogger(MdpV1CommandNode.class);

	private ClientInfo ci = null;
	
	private String currentMdpConfigPath = "mdp";

	/**
	 * Replaces the five XML special characters so that values can go inside the single-quoted
	 * attributes and element text of the templates below. Null input returns null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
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
		DataPackageOut dpo = new DataPackageOut(dp.getTrId(), ci);
		// 得到ftp服务器的ip，用户名和密码
		String hostIp = "";
		String username = "";
		String password = "";
		String url = dp.getContentString("url");
		String urlNoUsernameAndPassword = url;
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

	

}
