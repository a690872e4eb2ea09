/*
 * Opens a password-authenticated SFTP session with JSch and moves files over it, relative to the
 * remote login directory. connectServer must run first: it fills session, channel and channelSftp
 * and sets root to the remote working directory. downFile, upLoadFile and fileList put root in
 * front of their dir argument. destory tears all three down and clears them.
 */
package com.calvolia.mip.plugin.mdp.util;

import com.calvolia.mip.mkey.util.FileUtil;
import com.calvolia.mip.util.HadoopUtils;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SFTP extends FTPBase {

	private static final long serialVersionUID = 1L;
	Logger log = Logger.getLogger(SFTP.class);

	public final UserInfo defaultUserInfo = new DefaultUserInfo();

	private Session session = null;
	private Channel channel = null;
	private ChannelSftp channelSftp = null;

	public static final int DEFAULT_PORT = 22;

	public SFTP(String userName, String password, String ip, int port, String encoding) {
		super(userName, password, ip, port, encoding);
	}

	/**
	 * Answers every prompt with null or false, so login rests only on the password given to the
	 * session and any yes/no question is declined.
	 */
	private static class DefaultUserInfo implements UserInfo, UIKeyboardInteractive {

		public String getPassphrase() {
			return null;
		}

		public String getPassword() {
			return null;
		}

		public boolean promptPassphrase(String message) {
			return false;
		}

		public boolean promptPassword(String message) {
			return false;
		}

		public boolean promptYesNo(String message) {
			return false;
		}

		public void showMessage(String message) {
		}

		public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
			return null;
		}
	}

	@Override
	public boolean connectServer() throws JSchException {
		JSch jsch = new JSch(); // 创建JSch对象
		session = jsch.getSession(userName, ip, port); // 根据用户名，主机ip，端口获取一个Session对象
		jsch = null;
		session.setPassword(password); // 设置密码
		session.setUserInfo(defaultUserInfo);

		log.debug("connect to : sftp://" + ip + ":" + port + " ...");
		Properties config = new Properties();
		config.put("StrictHostKeyChecking", "no");
		session.setConfig(config);
		session.connect(); // 通过Session建立链接
		log.debug("connect success ...");

		channel = session.openChannel("sftp"); // 打开SFTP通道
		channel.connect(); // 建立SFTP通道的连接
		channelSftp = (ChannelSftp) channel;

		// If reading the working directory fails, root keeps its earlier value and the method
		// still returns true.
		if (channelSftp != null) {
			try {
				root = channelSftp.pwd();
			} catch (SftpException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * 下载文件
	 * 
	 * @param localPath
	 *            本地保存地址
	 * @param fileName
	 *            文件名
	 * @throws IOException
	 * @throws SftpException
	 */
	public void downFile(String dir, String fileName, String localPath) throws SftpException, IOException {
		// This is plain concatenation: root /home/u with dir /in gives /home/u/in.
		dir = root + dir;
		FTPUtil.preDownload(localPath);

		channelSftp.setFilenameEncoding(encoding);
		channelSftp.cd(dir);
		InputStream in = null;
		in = channelSftp.get(fileName);
		FileOutputStream fos = new FileOutputStream(localPath + File.separator + fileName);
		// Copies in 16 KB chunks to localPath joined with fileName, overwriting any file already
		// there.
		byte[] buffer = new byte[16384];
		int size = 0;
		while ((size = in.read(buffer)) != -1) {
			fos.write(buffer, 0, size);
		}
		fos.flush();
		fos.close();
		in.close();

		// When HadoopUtils.isHadoop is set, the freshly written local file is also handed to
		// FileUtil.uploadFileToHadoop.
		if (HadoopUtils.isHadoop) {
			FileUtil.uploadFileToHadoop(localPath + File.separator + fileName, true, true);
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param in
	 *            本地上传文件流
	 * @param fileName
	 *            文件名
	 * @throws IOException
	 * @throws SftpException
	 */
	public void upLoadFile(String dir, String fileName, FileInputStream in) throws SftpException, IOException {
		dir = root + dir;
		channelSftp.setFilenameEncoding(encoding);
		channelSftp.cd(dir);
		OutputStream out = null;
		// put returns a stream that writes the remote file fileName in the directory just entered.
		out = channelSftp.put(fileName);
		byte[] buffer = new byte[16384];
		int size = 0;
		while ((size = in.read(buffer)) != -1) {
			out.write(buffer, 0, size);
		}
		// The caller's input stream is closed here, so callers must not reuse it.
		in.close();
		out.flush();
		out.close();
	}

	/**
	 * 列出ftp中文件信息列表
	 * 
	 * @param dir
	 * @return
	 * @throws SftpException
	 */
	public Vector<ChannelSftp.LsEntry> fileList(String dir) throws SftpException {
		dir = root + dir;
		// Lists root plus dir; entries come back as JSch LsEntry objects.
		channelSftp.setFilenameEncoding(encoding);
		return channelSftp.ls(dir);
	}

	/**
	 * 关闭连接
	 */
	@Override
	public void destory() {
		super.destory();
		if (session != null) {
			session.disconnect();
		}
		if (channelSftp != null) {
			channelSftp.quit();
			channelSftp.exit();
		}
		if (channel != null) {
			channel.disconnect();
		}

		// Clearing the fields makes a second destory skip these steps, and connectServer must run
		// again before any transfer.
		session = null;
		channel = null;
		channelSftp = null;
	}
}
