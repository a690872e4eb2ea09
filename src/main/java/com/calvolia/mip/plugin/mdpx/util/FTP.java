/*
 * Wraps an Apache Commons Net FTPClient to list, download and upload files on one server. It uses
 * connection settings, root, sdf and codePath inherited from FTPBase. connectServer must run
 * first, because the other operations call ftpClient directly and need it non-null. Paths given to
 * listFiles, downFile and upFile are prefixed with root, which connectServer reads from the server
 * through a short-lived second login. The same second client also serves as a fallback uploader.
 * The rest of the class builds msc form documents: a file list whose entries link back to list,
 * view and upload actions, and an upload form whose action repeats the connection data.
 */
package com.calvolia.mip.plugin.mdpx.util;

import com.calvolia.mip.plugin.mdp.util.FTPUtil;
import com.calvolia.mip.util.Constants;
import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.io.OutputStream;

/**
 * ftp基本操作,读，写
 */
public class FTP extends FTPBase {

	/**
	 * 版本序列号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ftp客户端
	 */
	private FTPClient ftpClient = null;

	/**
	 * ftp第二客户端，用于执行上传操作
	 */
	private FTPClient ftpClientSecond = null;

	/**
	 * 是否是被动模式
	 */
	private boolean passiveMode = false;

	/**
	 * 默认端口
	 */
	public static final int DEFAULT_PORT = 21;

	
	/**
	 * 默认地址样式
	 */
	public static final String DEFAULT_PATTERN = "ftp://(([^:]+):([^@]+)@)?([^:^/]+)(:([\\d]+))?(.*)";

	/**
	 * 无参构造方法
	 */
	public FTP() {
		super();
	}

	/**
	 * 有参数构造方法
	 * 
	 * @param userName
	 * @param password
	 * @param ip
	 * @param port
	 * @param encoding
	 */
	public FTP(String userName, String password, String ip, int port,
			String encoding) {
		super(userName, password, ip, port, encoding);
	}

	/**
	 * 连接ftp
	 * 
	 * @return
	 * @throws SocketException
	 * @throws IOException
	 */
	public boolean connectServer() throws SocketException, IOException {
		// Once a client exists, later calls skip everything and return true without reconnecting.
		boolean flag = true;
		if (ftpClient == null) {
			ftpClient = new FTPClient();
			ftpClient.setControlEncoding(encoding);
			int reply;
			if(passiveMode) {
				System.out.println("Enter Passive Mode...");
				ftpClient.enterLocalPassiveMode();
			}
			try {
				ftpClient.connect(ip, port);
				ftpClient.login(userName, password);
			} catch (IOException e) {
				// Clearing the field lets a later call start over with a new client instead of
				// reusing one whose connect or login threw.
				ftpClient = null;
				throw e;
			}
			System.out.println("Connected to " + ip);
			System.out.print(ftpClient.getReplyString());
			reply = ftpClient.getReplyCode();
			// The data timeout is in milliseconds, so transfers wait up to two minutes for data.
			ftpClient.setDataTimeout(120000);
			// A non-positive reply nulls the client and returns false, but the root probe below
			// still runs.
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				ftpClient = null;
				System.err.println("FTP server refused connection.");
				flag = false;
			}
			try {
				// The separate login only reads its working directory into root. A null answer
				// keeps the previous root via Objects.toString, and any error is printed and
				// ignored.
				if (connectServerSecond(ip, port, userName, password)) {
					root = java.util.Objects.toString(ftpClientSecond.printWorkingDirectory(), root);
					ftpClientSecond.logout();
					ftpClientSecond.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 遍历所有文件
	 * 
	 * @param path
	 *            父级路径
	 * @return 根级下的所有文件
	 * @throws IOException
	 */
	public FTPFile[] listRemoteAllFiles(String path) throws IOException {
		// Unlike listFiles, the path is used without the root prefix. The recursion through
		// disFile moves the shared client's working directory, so after return it points at the
		// last directory visited. Only the top-level array is returned.
		FTPFile[] fs = (FTPFile[]) null;
		if(passiveMode) {
			System.out.println("Enter Passive Mode...");
			ftpClient.enterLocalPassiveMode();
		}
		// Every "/\" pair becomes a single backslash before the directory change.
		ftpClient.changeWorkingDirectory(path.replace("/\\", "\\"));
		fs = ftpClient.listFiles();
		for (FTPFile ff : fs) {
			disFile(ff, path);
		}
		return fs;
	}

	/**
	 * 遍历ftp下指定路径文件
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public FTPFile[] listFiles(String path) throws IOException {
		// Example: root "/home/u" and path "/docs" give "/home/u/docs".
		path = root + path;
		FTPFile[] fs = (FTPFile[]) null;
		if(passiveMode) {
			System.out.println("Enter Passive Mode...");
			ftpClient.enterLocalPassiveMode();
		}
		ftpClient.changeWorkingDirectory(path.replace("/\\", "\\"));
		fs = ftpClient.listFiles();
		sort(fs);

		return fs;
	}

	/**
	 * 排序文件，目录
	 * 
	 * @param fs
	 */
	public void sort(FTPFile[] fs) {
		// For each position i, any later directory is swapped in while fs[i] is a file, so all
		// directories end up before all files. Order within each group can change. Example: [f1,
		// d1, d2] becomes [d1, f1, d2] at i=0, then [d1, d2, f1] at i=1.
		FTPFile temp;
		if (fs == null || fs.length < 1)
			return;
		temp = fs[0];
		for (int i = 0; i < fs.length - 1; i++) {
			for (int j = i + 1; j < fs.length; j++) {
				if (!fs[i].isDirectory() && fs[j].isDirectory()) {
					// 目录,则排在前面.
					temp = fs[i];
					fs[i] = fs[j];
					fs[j] = temp;
				}
			}
		}
	}

	/**
	 * Recurses into real subdirectories only; "." and ".." are skipped so the walk does not loop,
	 * and plain files need no work.
	 */
	public void disFile(FTPFile file, String path) throws IOException {
		if (file.isDirectory() && !file.getName().equals(".")
				&& !file.getName().equals("..")) {
			listRemoteAllFiles(path + File.separator + file.getName());
		} else {
			if (file.getName().equals(".")) {
				return;
			} else if (file.getName().equals("..")) {
				return;
			}
		}
	}

	/**
	 * 断开客户端连接
	 */
	public void destory() {
		// ftpClient stays non-null here, so a later connectServer call will not build a new
		// connection.
		super.destory();
		System.out.println("关闭ftp服务器");
		if (ftpClient != null) {
			try {
				ftpClient.logout();
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param remotePath
	 *            : 远程服务器的目录
	 * @param fileName
	 *            : 需要下载的文件名
	 * @param localPath
	 *            : 本地目录，本地服务器的目录
	 * @throws IOException
	 */
	public boolean downFile(String remotePath, String fileName, String localPath) throws IOException {
		// "/" maps to "" so the result is just root rather than root followed by "/".
		if ("/".equals(remotePath)) {
			remotePath = "";
		}
		remotePath = root + remotePath;
		FTPUtil.preDownload(localPath);
		// String concatenation never yields null, so this branch always runs.
		if (remotePath != null) {
			if(passiveMode) {
				System.out.println("Enter Passive Mode...");
				ftpClient.enterLocalPassiveMode();
			}
			ftpClient.changeWorkingDirectory(remotePath.replace("/\\", "\\"));
			ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
			// resolveLocalFile throws before FileOutputStream creates anything when the name leads
			// outside localPath.
			File localFile = resolveLocalFile(localPath, fileName);
			FileOutputStream is = new FileOutputStream(localFile);
			boolean retrieved = ftpClient.retrieveFile(fileName, is);
			is.flush();
			is.close();
			// A failed retrieve removes the empty or partial local file and returns false; no
			// Hadoop copy is made.
			if (!retrieved) {
				localFile.delete();
				return false;
			}
			if (HadoopUtils.isHadoop) {
				HadoopUtils.localPathToHadoopPath(localPath + File.separator + fileName);
			}
		}
		return true;
	}

	/**
	 * 解析本地文件，确保其位于本地目录之内
	 * 
	 * @param localPath
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	private static File resolveLocalFile(String localPath, String fileName) throws IOException {
		// Example: localPath "/tmp/d" and fileName "../x" resolve to "/tmp/x", which lacks the
		// "/tmp/d/" prefix and so throws.
		String basePath = new File(localPath + File.separator).getCanonicalPath();
		File localFile = new File(localPath + File.separator + fileName);
		String targetPath = localFile.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.startsWith(prefix)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return localFile;
	}

	/**
	 * 上传文件
	 * 
	 * @param path
	 *            上传到ftp服务器哪个路径下
	 * @param filename
	 *            上传到服务器的文件名
	 * @param localFilePath
	 *            本地源文件路径
	 */
	public boolean upFile(String path, String filename, String localFilePath) {
		try {
			File f = null;
			// With Hadoop configured, the source file comes from HadoopUtils; otherwise it is the
			// plain local path.
			if (HadoopUtils.isHadoop) {
				f = HadoopUtils.getFile(localFilePath);
			} else {
				f = new File(localFilePath);
			}
			FileInputStream in = new FileInputStream(f);
			// The stream is closed by the overload below on normal return; any exception here is
			// printed and reported as false.
			return upFile(path, filename, in);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param path
	 *            上传到ftp服务器哪个路径下
	 * @param filename
	 *            上传到服务器的文件名
	 * @param in
	 *            输入流
	 */
	public boolean upFile(String path, String filename, InputStream in)
			throws IOException {
		// The root prefix is added here, so the path handed to upFileSecond already includes it.
		path = root + path;
		if(passiveMode) {
			System.out.println("Enter Passive Mode...");
			ftpClient.enterLocalPassiveMode();
		}
		ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
		ftpClient.changeWorkingDirectory(path);
		boolean upStatus = ftpClient.storeFile(filename, in);
		// A failed store passes the same stream to upFileSecond, whose errors are only printed.
		// The value returned is still that of the first attempt.
		if (!upStatus) {
			try {
				upFileSecond(path, filename, in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		in.close();
		in = null;
		return upStatus;
	}

	/**
	 * 使用第二客户端上传文件，在storeFile失败时作为备用方式
	 * 
	 * @param path
	 * @param filename
	 * @param in
	 * @throws Exception
	 */
	public void upFileSecond(String path, String filename, InputStream in)
			throws Exception {
		try {
			// Every retry opens a fresh second connection. An empty path leaves it in the login
			// directory.
			if (connectServerSecond(ip, port, userName, password)) {
				if (path.length() != 0) {
					// The server reply becomes the exception message; the catch below only prints
					// it.
					if (!ftpClientSecond.changeWorkingDirectory(path)) throw new IOException(ftpClientSecond.getReplyString());
				}
				if (!ftpClientSecond.setFileType(FTPClient.BINARY_FILE_TYPE)) throw new IOException(ftpClientSecond.getReplyString());
				// 用发送文件流形式
				OutputStream os = ftpClientSecond.storeFileStream(filename);
				byte[] bytes = new byte[1024];
				int readBye = -1;
				while ((readBye = in.read(bytes)) != -1) {
					os.write(bytes, 0, readBye);
				}
				in.close();
				os.close();
				ftpClientSecond.logout();
				ftpClientSecond.disconnect();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 新的连接
	 * 
	 * @param ip
	 * @param port
	 * @param user
	 * @param pwd
	 * @throws Exception
	 */
	public boolean connectServerSecond(String ip, int port, String user,
			String pwd) throws Exception {
		// Each call replaces ftpClientSecond. It uses the JVM file.encoding instead of the
		// configured encoding and always switches to passive mode. Any failure, including a
		// refused login, returns false.
		boolean isSuccess = false;
		try {
			ftpClientSecond = new FTPClient();
			ftpClientSecond.setControlEncoding(System.getProperty("file.encoding"));
			ftpClientSecond.connect(ip, port);
			if (!ftpClientSecond.login(user, pwd)) throw new IOException(ftpClientSecond.getReplyString());
			ftpClientSecond.enterLocalPassiveMode();
			isSuccess = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 发送ftp命令
	 */
	public int SendCommand(String command) {
		// Returns the server's reply code, or -1 when the command could not be sent.
		try {
			if(passiveMode) {
				System.out.println("Enter Passive Mode...");
				ftpClient.enterLocalPassiveMode();
			}
			return ftpClient.sendCommand(command);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public String getPattern() {
		// In the pattern, group 2 is the user, 3 the password, 4 the host (no ':', '^' or '/'), 6
		// the port digits and 7 the rest as path.
		return DEFAULT_PATTERN;
	}

	@Override
	public int getDefaultPort() {
		return DEFAULT_PORT;
	}

	@Override
	public Document getListDocument(String outputType, String path)
			throws DocumentException {
		Document doc = null;
		String codePath = codePath(path);
		// MSC3 output gets a form with a footer upload button; any other type gets a full-screen
		// form with a toolbar button.
		if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
			doc = DocumentHelper
					.parseText("<msc type='form'><head><title></title></head><body><fileset enableadd='false' enabledel='false'></fileset></body><foot><item type='button' name='btnUpload' caption='上传文件'/></foot></msc>");
			if (doc != null) {
				Element elemRoot = doc.getRootElement();
				// The title shows the raw path, while the upload link uses the codePath form of
				// it.
				elemRoot.element("head").element("title").setText(
						"ftp://" + ip + ":" + port + path);
				elemRoot.element("foot").element("item").addAttribute(
						"href",
						"?action=loadftpupload@mdp&url=ftp://" + userName + ":"
								+ password + "@" + ip + ":" + port + codePath);
			}
		} else {
			doc = DocumentHelper
					.parseText("<msc type='form' fullscreen=\"true\"><head><object name='tb' type='toolbar'><input type='button' name='btnUpload' caption='上传文件'/></object></head><body fullbody='true'><fileset id='list'></fileset></body></msc>");
			if (doc != null) {
				Element elemRoot = doc.getRootElement();
				elemRoot
						.addAttribute("title", "ftp://" + ip + ":" + port
								+ path);
				elemRoot.addAttribute("statusbar_caption", "ftp://" + ip + ":"
						+ port + path);
				elemRoot
						.element("head")
						.element("object")
						.element("input")
						.addAttribute(
								"href",
								"?action=loadftpupload@mdp&url=ftp://"
										+ userName + ":" + password + "@" + ip
										+ ":" + port + codePath);
			}
		}
		return doc;
	}

	@Override
	public Document getUploadDocument(String outputType, String path)
			throws DocumentException {
		Document doc = null;
		String codePath = codePath(path);
		if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
			// Only the displayed path is passed through escapeXml before parsing, since it is
			// spliced into the markup text.
			doc = DocumentHelper
					.parseText("<msc type='form'><head><title>上传文件</title></head><body><strong><font align=\"center\" size=\"xl\" color=\"#FF0000\">文件上传</font></strong><hr /><font color=\"#999999\">选择上传文件: </font><br /><font color=\"#999999\">(支持同时上传多个文件)</font><fileset name='files'></fileset><br /><font color=\"#999999\">上传路径: </font><br /><font color=\"#999999\">"
							+ StringEscapeUtils.escapeXml(path)
							+ "</font></body><foot><item type='submit' caption='提交' name='btnOK' align='primary'/><item type='button' name='btnback' caption='返回列表'/></foot></msc>");
			if (doc != null) {
				Element elemRoot = doc.getRootElement();
				String mode = passiveMode ? "passive" : "port";
				elemRoot
						.addAttribute(
								"action",
								"?action=ftpupload@mdp&mode= " + mode + "&url=ftp://"
										+ userName + ":" + password + "@" + ip
										+ ":" + port + codePath + "&encoding="
										+ encoding + "&path=" + codePath);
				Element elemBack = (Element) elemRoot
						.selectSingleNode("//item[@name = 'btnback']");
				if (elemBack != null) {
					elemBack.addAttribute("href",
							"?action=getftpfilelist@mdp&amp;url=ftp://"
									+ userName + ":" + password + "@" + ip
									+ ":" + port + codePath);
				}
			}
		} else {
			doc = DocumentHelper
					.parseText("<msc type='form' title='上传文件'><body>请选择上传目录<br/><select name='path' caption=''><option value='/' selected='true'>/</option></select><fileset caption='选择上传文件' name='files' eu='true'></fileset>(支持同时上传多个文件)</body><foot><input type='submit' caption='提交' name='btnOK' align='primary'/></foot></msc>");
			if (doc != null) {
				Element elemRoot = doc.getRootElement();
				String mode = passiveMode ? "passive" : "port";
				elemRoot
						.addAttribute(
								"action",
								"?action=ftpupload@mdp&mode= " + mode
										+ "&url=ftp://" + userName + ":"
										+ password + "@" + ip + ":" + port
										+ codePath + "&encoding=" + encoding
										+ "&path=" + codePath);
				elemRoot.addAttribute("statusbar_caption", "ftp://" + ip + ":"
						+ port + path);
			}
		}
		return doc;
	}

	public boolean isPassiveMode() {
		return passiveMode;
	}

	public void setPassiveMode(boolean passiveMode) {
		this.passiveMode = passiveMode;
	}

	@Override
	public Document listFilesToXml(Document docReturn, String outputType,
			String path) throws Exception {
		// The first fileset anywhere in the document receives the entries; without one the
		// document comes back unchanged.
		Element elemFileSet = (Element) docReturn.getRootElement()
				.selectSingleNode("//fileset");
		if (elemFileSet == null) {
			return docReturn;
		}
		// Entries come from listFiles, so the root prefix applies and directories come first.
		FTPFile[] fs = listFiles(path);
		if (fs == null || fs.length == 0) {
			return docReturn;
		} else {
			Element elemItem = null;
			String ext = "";
			String fileName = "";
			String encodeFileName = "";
			for (FTPFile ff : fs) {
				elemItem = null;
				ext = "";
				fileName = "";
				fileName = ff.getName();
				// Only files with a dot get an extension, taken after the last dot: "a.tar.gz"
				// gives "gz".
				if (ff.isFile() && fileName.indexOf(".") > -1) {
					ext = fileName.substring(fileName.lastIndexOf(".") + 1);
				}
				encodeFileName = fileName;
				encodeFileName = URIUtil.encodePath(fileName, "utf-8");
				encodeFileName = encodeFileName.replace("&", "%26").replace("=",
						"%3d");

				// In MSC3 output each directory gets a context menu item: "." shows refresh, ".."
				// back and any other name enter. All three link to a sub-listing of path + "/" +
				// name.
				if (outputType.equalsIgnoreCase(Constants.OUTPUT_TYPE_MSC3)) {
					elemItem = elemFileSet.addElement("fileitem");
					if (ff.isDirectory()) {
						elemItem.addAttribute("filetype", "directory")
								.addAttribute("caption", fileName)
								.addAttribute("enable_download", "false")
								.addAttribute("enable_preview", "false");
						Element item = elemItem.addElement("ContextMenu")
								.addElement("item");
						if (".".equals(fileName)) {
							item.addAttribute("target", "_self").addAttribute(
									"caption", "刷新");
						} else {
							if ("..".equals(fileName)) {
								item.addAttribute("target", "_self")
										.addAttribute("caption", "返回");
							} else {
								item.addAttribute("target", "_self")
										.addAttribute("caption", "进入");
							}
						}
						item.addAttribute(
								"href",
								"?action=getftpfilelist@mdp&url=ftp://"
										+ userName + ":" + password + "@" + ip
										+ ":" + port
										+ codePath(path + "/" + ff.getName())
										+ "&dl=sub");
					} else {
						elemItem.addAttribute("caption", fileName)
								.addAttribute("filetype", ext);
						elemItem
								.addAttribute(
										"href",
										"?action=viewftpfile@mdp&url=ftp://"
												+ userName + ":" + password
												+ "@" + ip + ":" + port
												+ codePath(path + "/"
														+ ff.getName()));
					}

				} else {
					// Other output types get a flat item with the name and a last-modified time
					// formatted by sdf. Directories link to a sub-listing, and files also carry
					// their size and a view link.
					elemItem = elemFileSet.addElement("item");
					elemItem.addAttribute("text", ff.getName()).addAttribute(
							"lm", sdf.format(ff.getTimestamp().getTime()));
					if (ff.isDirectory()) {
						elemItem
								.addAttribute("ft", "directory")
								.addAttribute(
										"href",
										"?action=getftpfilelist@mdp&url=ftp://"
												+ userName + ":" + password
												+ "@" + ip + ":" + port
												+ codePath(path + "/"
														+ ff.getName())
												+ "&dl=sub");
					} else {
						elemItem.addAttribute("ft", ext)
								.addAttribute("size", ff.getSize() + "")
								.addAttribute(
										"href",
										"?action=viewftpfile@mdp&url=ftp://"
												+ userName + ":" + password
												+ "@" + ip + ":" + port
												+ codePath(path + "/"
														+ ff.getName()));
					}
				}
			}
		}
		// The same document that was passed in is returned, with entries added in place.
		return docReturn;
	}

}
