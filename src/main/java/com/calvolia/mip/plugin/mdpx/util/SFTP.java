package com.calvolia.mip.plugin.mdpx.util;

import com.calvolia.mip.mkey.util.FileUtil;
import com.calvolia.mip.plugin.mdp.util.FTPUtil;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.HadoopUtils;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SFTP extends FTPBase {
	private static final long serialVersionUID = 1L;
	Logger log = org.apache.log4j.Logger.getLogger(SFTP.class);
	public final UserInfo defaultUserInfo = new DefaultUserInfo();
	/**
	 * These three are null until connectServer succeeds and again after destory; the transfer and
	 * listing methods dereference channelSftp without a check, so they need a prior connectServer.
	 */
	private Session session = null;  
    private Channel channel = null;  
    private ChannelSftp channelSftp = null;  

    public static final int DEFAULT_PORT = 22;
    public static final String DEFAULT_PATTERN = "sftp://(([^:]+):([^@]+)@)?([^:^/]+)(:([\\d]+))?(.*)";

	public SFTP(String userName, String password, String ip, int port,
			String encoding) {
		super(userName, password, ip, port, encoding);
	}
	
	public SFTP(){
	}
	
	/**
	 * Non-interactive user info: declines every prompt.
	 */
	private static class DefaultUserInfo implements UserInfo, UIKeyboardInteractive {

		@Override
		public String getPassphrase() {
			return null;
		}

		@Override
		public String getPassword() {
			return null;
		}

		@Override
		public boolean promptPassphrase(String message) {
			return false;
		}

		@Override
		public boolean promptPassword(String message) {
			return false;
		}

		@Override
		public boolean promptYesNo(String message) {
			return false;
		}

		@Override
		public void showMessage(String message) {
		}

		@Override
		public String[] promptKeyboardInteractive(String destination, String name, String instruction,
				String[] prompt, boolean[] echo) {
			return null;
		}
		
	}
	
	@Override
	public boolean connectServer() throws JSchException {		
	    JSch jsch = new JSch();  
        // The session is configured fully (password, user info, config) before connect is called,
        // because these settings are read during the handshake.
        session = jsch.getSession(userName, ip, port);  
        jsch = null;
        session.setPassword(password);
        session.setUserInfo(defaultUserInfo);
        log.debug("connect to : sftp://" + ip + ":" + port + " ...");
        Properties config = new Properties();
        // With strict host key checking off, a host missing from the known-hosts list does not
        // stop connect, and promptYesNo in DefaultUserInfo is never needed to accept its key.
        config.put("StrictHostKeyChecking", "no");
        session.setConfig(config);
        session.connect();
        log.debug("connect success ...");
        
        // The sftp channel can only be opened on a session that is already connected.
        channel = session.openChannel("sftp");  
        channel.connect();  
        channelSftp = (ChannelSftp) channel;  
        if(channelSftp != null){
        	try {
				// root becomes the remote directory the login starts in, such as "/home/u"; if pwd
				// fails, the trace is printed, root keeps its previous value and the method still
				// returns true.
				root = channelSftp.pwd();
			} catch (SftpException e) {
				e.printStackTrace();
			}
        	return true;
        }else{
        	return false;
        }
	}

	@Override
	public boolean downFile(String dir, String fileName, String localPath) throws SftpException, IOException {
		// Plain concatenation, so dir must begin with a separator: root "/home/u" plus "/logs"
		// gives "/home/u/logs", while "logs" would give "/home/ulogs".
		dir = root + dir;
		FTPUtil.preDownload(localPath);
		// The encoding is set on every call, before cd and get, so non-ASCII remote names are
		// converted with this connection's encoding.
		channelSftp.setFilenameEncoding(encoding);
    	channelSftp.cd(dir);
    	InputStream in = null;
		in = channelSftp.get(fileName);
		// The local file keeps the remote name and is overwritten if it already exists.
		FileOutputStream fos = new FileOutputStream( localPath + File.separator + fileName);
		byte[] buffer = new byte[16384];
		int size = 0;
		// Copies in 16 KB chunks until read returns -1 at end of stream; only size bytes of the
		// last chunk are written.
		while((size = in.read(buffer)) != -1){
			fos.write(buffer, 0, size);
		}
		fos.flush();
		fos.close();
		in.close();
		// The mirror to Hadoop runs only after the local copy is flushed and closed, so it sees
		// the complete file.
		if(HadoopUtils.isHadoop) FileUtil.uploadFileToHadoop(localPath + File.separator + fileName, true, true);
		return true;
	}
	
	@Override
	public boolean upFile(String dir, String fileName, InputStream in) throws SftpException, IOException {
		// Same root-plus-dir rule as downFile; put then creates or replaces fileName inside that
		// directory.
		dir = root + dir;
		channelSftp.setFilenameEncoding(encoding);
    	channelSftp.cd(dir);
    	OutputStream out = null;
		out = channelSftp.put(fileName);
		byte[] buffer = new byte[16384];
		int size = 0;
		while((size = in.read(buffer)) != -1){
			out.write(buffer, 0, size);
		}
		// The caller's stream is closed here, so callers must not reuse it after the upload.
		in.close();
		out.flush();
		out.close();
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Vector<ChannelSftp.LsEntry> listFiles(String dir) throws SftpException {
		// A lone "/" or "\" means the login directory itself, so it maps to "" and lists "/home/u"
		// rather than "/home/u/" or "/home/u\".
		if("/".equals(dir) || "\\".equals(dir)) dir="";
		dir=root+dir;
		channelSftp.setFilenameEncoding(encoding);
		return channelSftp.ls(dir);
	}
	
	@Override
	public void destory() {
		super.destory();
		// super.destory runs first, then each handle is released only if it was set, so calling
		// this before connectServer or twice does nothing more.
		if(session != null){
			session.disconnect();
		}
		if(channelSftp!= null ){
			channelSftp.quit();
			channelSftp.exit();
		}
		if(channel != null){
			channel.disconnect();
		}
		// Clearing the fields lets a later connectServer start from a fresh session and channel.
		session = null;
		channel = null;
		channelSftp = null;
	}

	@Override
	public String getPattern() {
		return DEFAULT_PATTERN;
	}

	@Override
	public int getDefaultPort() {
		return DEFAULT_PORT;
	}

	/**
	 * Escapes text that is inserted as XML character data.
	 */
	private static String escapeXmlText(String text) {
		if(text == null) return null;
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again: "a<b&c" becomes "a&lt;b&amp;c". A null path comes back null and is then
		// appended as the text "null".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public Document getListDocument(String outputType, String path) throws DocumentException {
		// Links carry the path passed through codePath, while the visible titles show the raw
		// path.
		String codePath = codePath(path);
		Document doc = null;
		// MSC3 output gets a form with an empty fileset for listFilesToXml to fill; any other type
		// gets a list page whose body receives the items.
		if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
			doc = DocumentHelper.parseText("<msc type=\"form\"><head><title></title></head><body><fileset enableadd='false' enabledel='false'></fileset></body><foot><item type=\"button\" caption='上传文件'></item></foot></msc>");
			if(doc != null){
				Element elemRoot = doc.getRootElement();
				elemRoot.element("head").element("title").setText(new StringBuilder("sftp://").append(ip).append(":").append(port).append(path).toString());
				elemRoot.element("foot").element("item").addAttribute("href", new StringBuilder("?action=loadftpupload@mdp&url=sftp://").append(userName).append(":").append(password).append("@").append(ip).append(":").append(port).append(codePath).append("&encoding=").append(encoding).toString());
			}
		}else{
			doc = DocumentHelper.parseText("<msc type=\"list\" line=\"2\"><head><object name='tb' type='toolbar'><input type='button' name='btnUpload' caption='上传文件'/></object></head><body></body></msc>");
			if(doc != null){
				Element elemRoot = doc.getRootElement();
				elemRoot.addAttribute("title", new StringBuilder("sftp://").append(ip).append(":").append(port).append(path).toString());
				elemRoot.addAttribute("statusbar_caption", new StringBuilder("sftp://").append(ip).append(":").append(port).append(path).toString());
				elemRoot.element("head").element("object").element("input").addAttribute("href", new StringBuilder("?action=loadftpupload@mdp&url=sftp://").append(userName).append(":").append(password).append("@").append(ip).append(":").append(port).append(codePath).append("&encoding=").append(encoding).toString());
			}
		}
		return doc;
	}
	

	@Override
	public Document getUploadDocument(String outputType, String path) throws DocumentException {
		String codePath = codePath(path);
		Document doc = null;
		if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
			// The path is spliced into the markup before parsing, so it is escaped to keep
			// parseText from failing on characters such as "<" or "&".
			doc = DocumentHelper.parseText(new StringBuilder("<msc type='form'><head><title>上传文件</title></head><body><strong><font align=\"center\" size=\"xl\" color=\"#FF0000\">文件上传</font></strong><hr /><font color=\"#999999\">选择上传文件: </font><br /><font color=\"#999999\">(支持同时上传多个文件)</font><fileset name='files'></fileset><br /><font color=\"#999999\">上传路径: </font><br /><font color=\"#999999\">").append(escapeXmlText(path)).append("</font></body><foot><item type='submit' caption='提交' name='btnOK' align='primary'/><item type='button' name='btnback' caption='返回列表'/></foot></msc>").toString());
			if(doc != null){
				Element elemRoot = doc.getRootElement();
				elemRoot.addAttribute("action", new StringBuilder("?action=ftpupload@mdp&url=sftp://").append(userName).append(":").append(password).append("@").append(ip).append(":").append(port).append(codePath).append("&encoding=").append(encoding).append("&path=").append(codePath).toString());
				// The XPath searches the whole document; the back button's link reopens the file
				// list for the same path.
				Element elemBack = (Element)elemRoot.selectSingleNode("//item[@name = 'btnback']");
				if(elemBack != null) elemBack.addAttribute("href", new StringBuilder("?action=getftpfilelist@mdp&url=sftp://").append(userName).append(":").append(password).append("@").append(ip).append(":").append(port).append(codePath).append("&encoding=").append(encoding).toString());
			}
		}else{
			doc = DocumentHelper.parseText(new StringBuilder("<msc type='form'><body><font bold=\"true\" align=\"center\" size=\"large\" color=\"#FF0000\">文件上传</font><hr /><font color=\"#999999\">选择上传文件: </font><br /><font color=\"#999999\">(支持同时上传多个文件)</font><fileset name='files' eu='true'></fileset><br /><font color=\"#999999\">上传路径: </font><br /><font color=\"#999999\">").append(escapeXmlText(path)).append("</font></body><foot><input type='submit' caption='提交' name='btnOK' align='primary'/></foot></msc>").toString());
			if(doc != null){
				Element elemRoot = doc.getRootElement();
				elemRoot.addAttribute("action", new StringBuilder("?action=ftpupload@mdp&url=sftp://").append(userName).append(":").append(password).append("@").append(ip).append(":").append(port).append(codePath).append("&encoding=").append(encoding).append("&path=").append(codePath).toString());
				elemRoot.addAttribute("statusbar_caption", new StringBuilder("ftp://").append(ip).append(":").append(port).append(path).toString());
			}
		}
		return doc;
	}

	@Override
	public Document listFilesToXml(Document docReturn, String outputType, String path) throws Exception {
		Element elemFileSet = null;
		Vector<ChannelSftp.LsEntry> fs = listFiles(path);
		if(fs != null && fs.size() > 0){
			String icon = "unknow";
			String fileName = "";
			SftpATTRS sa = null;
			Date date = null;
			Element fileitem = null;
			Element item = null;
			
			for (ChannelSftp.LsEntry entry : fs) {
				sa = entry.getAttrs();
				// getMTime is in seconds and an int; multiplying by 1000L keeps the product in
				// long, since 1,700,000,000 seconds times 1000 is far above the int maximum of
				// 2,147,483,647.
				date=new Date(sa.getMTime() * 1000L);
				fileName = entry.getFilename();
				icon = getFileType(fileName);
				
				// A directory always gets the folder icon, overriding whatever getFileType
				// returned for its name.
				if(sa.isDir()){
					icon = "folde_close";
				}

				if(outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)){
					elemFileSet = (Element) docReturn.getRootElement().selectSingleNode("//fileset");
					// Without a fileset the method stops at once, returning the document with only
					// the entries added so far.
					if(elemFileSet == null) return docReturn;
					
					fileitem = elemFileSet.addElement("fileitem");
					if(icon.startsWith("folde")){
						fileitem.addAttribute("filetype","directory");
						fileitem.addAttribute("caption", fileName);
						fileitem.addAttribute("enable_download", "false");
						fileitem.addAttribute("enable_preview", "false");
						item = fileitem.addElement("ContextMenu").addElement("item");
						item.addAttribute("target", "_self");
						item.addAttribute("caption","进入");
						// The child path joins path and fileName with the local platform's
						// separator character before codePath, and the link asks for a new file
						// list at that path.
						item.addAttribute("href", "?action=getftpfilelist@mdp&url=sftp://"+ userName + ":" + password+ "@"+ ip + ":" + port + codePath(path + File.separatorChar +fileName) + "&encoding=" + encoding);
						item.addAttribute("target", "_self");
					}else{
						fileitem.addAttribute("caption", fileName);
						fileitem.addAttribute("filetype",  icon);
						fileitem.addAttribute("href", "?action=viewftpfile@mdp&url=sftp://" + userName + ":" + password + "@" + ip + ":" + port + codePath(path + File.separatorChar +fileName) + "&encoding=" + encoding);
					}
				}else{
					// In list output each entry becomes an item in body, with the formatted
					// modification time as its second caption.
					elemFileSet = docReturn.getRootElement().element("body");
					if(icon.startsWith("folde")){
						elemFileSet.addElement("item").addAttribute("caption", entry.getFilename())
								.addAttribute("sndcaption", "" + sdf.format(date))
								.addAttribute("icon", icon+".png")
								.addAttribute("href", "?action=getftpfilelist@mdp&url=sftp://"+ userName + ":" + password+ "@"+ ip + ":" + port + codePath(path + File.separatorChar +fileName) + "&encoding=" + encoding)
								.addAttribute("target", "_self");
					}else{
						elemFileSet.addElement("item").addAttribute("caption", entry.getFilename()+" ("+ sa.getSize() +"k)")
								.addAttribute("sndcaption", "" + sdf.format(date))
								.addAttribute("icon", icon+".png")
								.addAttribute("href", "?action=viewftpfile@mdp&url=sftp://"+ userName + ":" + password+ "@"+ ip + ":" + port + codePath(path + File.separatorChar +fileName) + "&encoding=" + encoding+"&do=download");
					}
				}
			}
			return docReturn;
		}
		return docReturn;
	}

}
