package com.calvolia.mip.plugin.mdp.socket;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.mkey.util.FileUtil;
import com.calvolia.mip.plugin.mdp.bs.TransferConfig;
import com.calvolia.mip.plugin.mdp.config.MdpConfiguration;
import com.calvolia.mip.plugin.mdp.util.FTP;
import com.calvolia.mip.plugin.mdp.util.FTPUtil;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.plugin.mdp.util.SFTP;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.protocol.dps.FiletypeDetector;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DPSCommandNode;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.DownloadContent;
import com.calvolia.mip.util.HadoopUtils;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MdpV1CommandNode extends CommandNode {

	private static Logger log = Logger.getLogger(MdpV1CommandNode.class);
	
	private ClientInfo ci = null;
	
	private String currentMdpConfigPath = "mdp";
	private String appid = "";
	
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
					FileUtil.uploadFileToHadoop(tmpLocation + filename, true,true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			ftp = null;
			
			String timeCount = String.valueOf((System.currentTimeMillis() - dtStart) / 1000)
					+ "." + String.valueOf((System.currentTimeMillis() - dtStart) % 1000);	
			executeTime = Double.parseDouble(timeCount); // 执行时间
			
			statusCode = 0;
			if(MdpConfiguration.getConfiguration().isLogdebug())
				MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(), ci.getBranchname(), 0, urlNoUsernameAndPassword, tc.getEncoding(), "", executeTime, statusCode, Calendar.getInstance(), note, isSuc);
			
			DownloadContent dc = new DownloadContent();
			
			//contenttype
			String contentType = "";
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
			
			
			String timeCount = String.valueOf((System.currentTimeMillis() - dtStart) / 1000)
					+ "." + String.valueOf((System.currentTimeMillis() - dtStart) % 1000);	
			executeTime = Double.parseDouble(timeCount); // 执行时间
			
			statusCode = 0;
			if(MdpConfiguration.getConfiguration().isLogdebug())
				MdpLogsUtil.Log(ci.getUid(), appid, ci.getUsername(), ci.getBranchid(), ci.getEnterpriseCode(), ci.getBranchname(), 0, urlNoUsernameAndPassword, tc.getEncoding(), "", executeTime, statusCode, Calendar.getInstance(), note, isSuc);
			
			DownloadContent dc = new DownloadContent();
			
			//contenttype
			String contentType = "";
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
	
	
	
}
