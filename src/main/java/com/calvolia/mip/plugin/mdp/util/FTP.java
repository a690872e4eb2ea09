package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.OutputStream;

/**
 * <br>
 * Name : FTP <br>
 * Description : ftp文件服务器操作<br>
 * 
 */
public class FTP extends FTPBase {
	
	private static final long serialVersionUID = 1L;

	private FTPClient ftpClient = null;
	
	private FTPClient ftpClientSecond = null;
		
	/**
	 * 是否进行被动模式<br>
	 */
	private boolean passiveMode = false;

	public static final int DEFAULT_PORT = 21;

	/**
	 * <br>
	 * Name : contructor <br>
	 * Description : 构造函数<br>
	 * 
	 * @param userName
	 *            用户名<br>
	 * @param password
	 *            密码<br>
	 * @param ip
	 *            ip地址<br>
	 */
	public FTP(String userName, String password, String ip, int port, String encoding, boolean passiveMode) {
		super(userName, password, ip, port, encoding);
		this.passiveMode = passiveMode;
	}

	/**
	 * 连接服务器<br>
	 * @return
	 * @throws SocketException
	 * @throws IOException
	 */
	@Override
	public boolean connectServer() throws SocketException, IOException {
		boolean flag = true;
		// The client is kept only after a successful connect; later calls skip the connect and return true.
		if (ftpClient == null) {
			ftpClient = new FTPClient();
			ftpClient.setControlEncoding(encoding);
			if (passiveMode) {
				// 进行被动模式
				System.out.println("Enter Passive Mode...");
				ftpClient.enterLocalPassiveMode();
			}
			try {
				ftpClient.connect(ip, port);
				ftpClient.login(userName, password);
			} catch (IOException e) {
				ftpClient = null;
				throw e;
			}
			System.out.println("Connected to " + ip);
			System.out.print(ftpClient.getReplyString());
			int reply = ftpClient.getReplyCode();
			// 2 * 60 * 1000 = 120000 ms, two minutes per data read.
			ftpClient.setDataTimeout(2 * 60 * 1000);// 设置超时
			// The reply code read here is the one left by login, so a rejected login also returns
			// false.
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				ftpClient = null;
				System.err.println("FTP server refused connection.");
				flag = false;
			}
			// A separate short connection only reads the server's starting directory into root; if
			// it fails, root stays "" and paths are used as given.
			try {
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
	 * 递归遍历出目录下的所有文件<br>
	 * @param path 路径<br>
	 * @return
	 * @throws IOException
	 */
	public FTPFile[] listRemoteAllFiles(String path) throws IOException {
		FTPFile[] fs = (FTPFile[]) null;
		// Passive mode is set again before each listing, transfer or command instead of relying on
		// the setting made at connect.
		if (passiveMode) {
			// 进行被动模式
			System.out.println("Enter Passive Mode...");
			ftpClient.enterLocalPassiveMode();
		}
		// Replaces each "/\" pair with a single "\".
		ftpClient.changeWorkingDirectory(path.replace("/\\", "\\"));
		fs = ftpClient.listFiles();
		// Recursion changes the working directory; afterwards it is left in the last directory
		// visited, and only this level's listing is returned.
		for (FTPFile ff : fs) {
			disFile(ff, path);
		}
		return fs;
	}

	/**
	 * 变更目录，同时显示下级所有目录和文件<br>
	 * @param path 路径<br>
	 * @return
	 * @throws IOException
	 */
	public FTPFile[] listRemoteFiles(String path) throws IOException {
		// Server paths are relative to root, the directory reported when connectServer ran.
		path = root + path;
		FTPFile[] fs = (FTPFile[]) null;
		if (passiveMode) {
			// 进行被动模式
			System.out.println("Enter Passive Mode...");
			ftpClient.enterLocalPassiveMode();
		}
		ftpClient.changeWorkingDirectory(path.replace("/\\", "\\"));
		fs = ftpClient.listFiles();
		// sort throws on an empty array, so it is called only for a non-empty listing.
		if (fs.length > 0) {
			sort(fs);
		}
		return fs;
	}

	/**
	 * Moves directories ahead of files by swapping; order within each group is not kept.
	 */
	public void sort(FTPFile[] fs) {
		if (fs == null || fs.length < 1) {
			throw new IllegalArgumentException();
		}
		FTPFile temp = fs[0];
		for (int i = 0; i < fs.length - 1; i++) {
			for (int j = i + 1; j < fs.length; j++) {
				if (!(fs[i].isDirectory()) && fs[j].isDirectory()) {
					temp = fs[i];
					fs[i] = fs[j];
					fs[j] = temp;
				}
			}
		}
	}

	/**
	 * <br>
	 * Name : disFile <br>
	 * Description : 输出FTP文件<br>
	 * 
	 * @param ff
	 *            被输出的文件
	 * @param path
	 *            绝对路径 <br>
	 * @throws IOException
	 *             <br>
	 */
	public void disFile(FTPFile ff, String path) throws IOException {

		// "." and ".." are skipped, or the recursion would never end.
		if (ff.isDirectory() && !ff.getName().equals(".")
				&& !ff.getName().equals("..")) {
			// Joined with the local platform separator, not "/".
			String filePath = path + File.separator + ff.getName();
			// 如果需要递归查询，则使用
			listRemoteAllFiles(filePath);
		} else if (!ff.getName().equals(".")) {
			ff.getName().equals("..");
		}
	}

	/**
	 * <br>
	 * Name : closeConnect <br>
	 * Description : 关闭FTP连接<br>
	 * 
	 * @throws IOException
	 *             <br>
	 */
	public void closeConnect() throws IOException {
		System.out.println("关闭ftp服务器");
		if (ftpClient != null) {
			ftpClient.logout();
			ftpClient.disconnect();
		}
	}

	@Override
	public void destory() {
		// Credentials are cleared first; the logout below uses only the already open connection.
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
	 * <br>
	 * Name : downFile <br>
	 * Description : 从FTP下载一个文件<br>
	 * 
	 * @param fileName
	 *            服务器端的文件名 <br>
	 * @param localPath
	 *            下载后的文件路径 <br>
	 */
	public void downFile(String remotePath, String fileName, String localPath) {
		remotePath = root + remotePath;
		// 准备本地目录，若该路径是文件，则删除该文件
		FTPUtil.preDownload(localPath);
		try {
			if (remotePath != null) {
				if (passiveMode) {
					// 进行被动模式
					System.out.println("Enter Passive Mode...");
					ftpClient.enterLocalPassiveMode();
				}
				ftpClient.changeWorkingDirectory(remotePath.replace("/\\", "\\"));
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				File localFile = resolveLocalFile(localPath, fileName);
				FileOutputStream is = new FileOutputStream(localFile);
				boolean downStatus = ftpClient.retrieveFile(fileName, is);
				is.flush();
				is.close();
				if (!downStatus) {
					localFile.delete();
					throw new IOException(ftpClient.getReplyString());
				}
				// Runs only after the stream is closed, so the Hadoop copy sees the complete
				// download.
				if(HadoopUtils.isHadoop){
					HadoopUtils.localPathToHadoopPath(localPath + File.separator + fileName);					
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成本地文件，并确认其位于本地目录之下<br>
	 * @param localPath 本地目录
	 * @param fileName 文件名
	 * @return 本地文件
	 * @throws IOException 文件不在本地目录之下时
	 */
	private static File resolveLocalFile(String localPath, String fileName) throws IOException {
		// Canonical paths resolve "..", "." and links, so a fileName such as "../x" under
		// "/data/out" becomes "/data/x" and fails the prefix test below.
		String basePath = new File(localPath + File.separator).getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/out2" from passing as being under
		// "/data/out".
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File localFile = new File(localPath + File.separator + fileName);
		String targetPath = localFile.getCanonicalPath();
		// Equal length means fileName resolved to the base directory itself (for example "" or
		// "."), which is also rejected.
		if (!targetPath.startsWith(basePath) || targetPath.length() == basePath.length()) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return localFile;
	}

	/**
	 * <br>
	 * Name : upFile <br>
	 * Description : 上传文件<br>
	 * 
	 * @param path
	 *            ftp上的资源路径 <br>
	 * @param filename
	 *            待上传的文件名 <br>
	 * @param localFilePath
	 *            待上传文件的绝对路径 <br>
	 */
	public void upFile(String path, String filename, String localFilePath) throws IOException {
		try {
			File f = null;
			if (HadoopUtils.isHadoop) {
				f = HadoopUtils.getFile(localFilePath);
			} else {
				f = new File(localFilePath);
			}
			FileInputStream in = new FileInputStream(f);
			upFile(path, filename, in);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * <br>
	 * 上传文件流，路径前加FTP服务器根目录<br>
	 * @param path 被上传的路径 <br>
	 * @param filename 上传到服务器上的文件名 <br>
	 * @param in 输入流 <br>
	 * @throws IOException
	 */
	public void upFile(String path, String filename, FileInputStream in) throws IOException {
		path = root + path;
		if (passiveMode) {
			// 进行被动模式
			System.out.println("Enter Passive Mode...");
			ftpClient.enterLocalPassiveMode();
		}
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		ftpClient.changeWorkingDirectory(path);
		// storeFile returns false on a refused transfer; that case falls back to the second client
		// with the same stream.
		boolean upStatus = ftpClient.storeFile(filename, in);
		//上传失败时使用第二种方式进行文件上传<br>
		if (!upStatus) {
			try {
				upFileSecond(path, filename, in);
			} catch (Exception e) {
				e.printStackTrace();
				in.close();
				throw new IOException(e);
			}
		}
		in.close();
	}
	
	/**
	 * 使用第二种方式进行文件上传<br>
	 * @param path 上传路径
	 * @param filename 文件名
	 * @param in 输入流
	 * @throws Exception
	 */
	public void upFileSecond(String path, String filename, FileInputStream in) throws Exception {
		try {
			if (connectServerSecond(ip, port, userName, password)) {
				// An empty path leaves the upload in the login directory.
				if (path.length() != 0) {
					if (!ftpClientSecond.changeWorkingDirectory(path)) throw new IOException(ftpClientSecond.getReplyString());
				}
				if (!ftpClientSecond.setFileType(FTPClient.BINARY_FILE_TYPE)) throw new IOException(ftpClientSecond.getReplyString());
				OutputStream os = ftpClientSecond.storeFileStream(filename);
				byte[] bytes = new byte[1024];
				int readBye;
				while ((readBye = in.read(bytes)) != -1) {
					os.write(bytes, 0, readBye);
				}
				in.close();
				os.close();
				ftpClientSecond.logout();
				ftpClientSecond.disconnect();
			} else {
				throw new IOException("FTP connection failed.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * 连接服务器<br>
	 * @return
	 * @throws Exception
	 */
	public boolean connectServerSecond(String ip, int port, String user, String pwd) throws Exception {
		// Returns false rather than throwing; each call replaces ftpClientSecond with a new
		// client.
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
	 * 向ftp服务器发送指令<br>
	 * @param command
	 * @return 服务器应答码，出错时为-1
	 */
	public int SendCommand(String command) {
		try {
			if (passiveMode) {
				// 进行被动模式
				System.out.println("Enter Passive Mode...");
				ftpClient.enterLocalPassiveMode();
			}
			// Returns the server's reply code, or -1 when the command could not be sent.
			return ftpClient.sendCommand(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
