/*
 * File operations that choose a backend per call. When isFtp is set from ftp.properties at class
 * load, calls go through commons-vfs; otherwise they go to HadoopUtils. VFS calls take local-style
 * paths and turn them into remote URLs with localPathToFtpPath, which prepends the configured
 * protocol, credentials and server. A single static file-system manager and option set, built in
 * the second static block, is shared by all VFS calls. The instance methods use VFS without
 * checking isFtp. isFile, listFiles and createAndGetOutputStream always work on java.io.File.
 */
package com.calvolia.mip.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.cache.DefaultFilesCache;
import org.apache.commons.vfs.impl.DefaultFileSystemManager;
import org.apache.commons.vfs.provider.ftp.FtpFileProvider;
import org.apache.commons.vfs.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs.provider.local.DefaultLocalFileProvider;
import org.apache.commons.vfs.provider.sftp.SftpFileProvider;
import org.apache.commons.vfs.provider.sftp.SftpFileSystemConfigBuilder;

/**
 * ftp文件处理工具类<br>
 * 支持上传、下载<br>
 * 特性<br>
 * 1、FTP使用的配置文件为类路径下的ftp.properties<br>
 *                       --- enable-------ftp或本地文件<br>
 *                       --- protocol------ftp协议
 *                       --- username------ftp用户名
 *                       --- password------ftp密码
 *                       --- server--------ftp地址
 */
public class FtpUtils {
	public static final String PROTOCOL_LOCAL_FILE = "file://";
	/**
	 * Stays "" only if loading fails before assignment. A key missing from a loaded file gives
	 * null instead.
	 */
	public static String protocol = "";
	public static String username = "";
	public static String password = "";
	public static String server = "";
	/**
	 * Static, so each constructor call replaces the value for all instances.
	 */
	public static String start = null;
	/**
	 * true sends the static methods through commons-vfs; false sends them to HadoopUtils.
	 */
	public static boolean isFtp = false;
	static {
		//读取ftp配置
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = new BufferedInputStream(FtpUtils.class.getClassLoader().getResourceAsStream("ftp.properties"));
			p.load(in);
			// parseBoolean is true only for "true" in any case. A missing key gives false, so the
			// Hadoop branch is the default.
			isFtp =Boolean.parseBoolean(p.getProperty("enable"));
			protocol = p.getProperty("protocol");
			username = p.getProperty("username");
			password = p.getProperty("password");
			server = p.getProperty("server");
		}catch(FileNotFoundException e) {
		
		} catch (IOException e) {
	
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}
	

	private static DefaultFileSystemManager fsManager = new DefaultFileSystemManager();
	private static FileSystemOptions opts = new FileSystemOptions();
	static {
		SftpFileProvider sftp = new SftpFileProvider();
		FtpFileProvider ftp = new FtpFileProvider();
		DefaultLocalFileProvider lf = new DefaultLocalFileProvider();
		try {
			fsManager.addProvider("sftp", sftp);
			fsManager.addProvider("file", lf);
			fsManager.addProvider("ftp", ftp);

			fsManager.setFilesCache(new DefaultFilesCache());
			fsManager.init();

			// No setControlEncoding(opts, "UTF-8") here: commons-vfs 1.0 has none, so FTP names go in commons-net's default ISO-8859-1.
			// With "yes", an sftp host must already be known or the connection is refused.
			SftpFileSystemConfigBuilder.getInstance().setStrictHostKeyChecking(opts, "yes");
		} catch (FileSystemException e) {
			// The exception is only printed, and class loading goes on with whatever set-up
			// finished.
			e.printStackTrace();
		}
	}

	public FtpUtils(String protocol, String username, String password, String server, String path) {
		start = new StringBuffer(protocol).append(username).append(":").append(password).append("@").append(server)
				.append("/").append(path).toString();
	}

	/** 复制文件 */
	public static boolean copy(String src, String des) throws IOException {
		if(isFtp){
		// The destination is resolved first and filled from src. The result reports whether des
		// exists afterwards.
		FileObject fileObj = fsManager.resolveFile(localPathToFtpPath(des), opts);
		fileObj.copyFrom(fsManager.resolveFile(localPathToFtpPath(src), opts), Selectors.SELECT_ALL);
		return fileObj.exists();
		}else{
			return HadoopUtils.copy(src,des);
		}
	}
	
	/**
	 * 获取文件对象
	 */
	public static File getFile(String filePath)throws IOException {
		if(isFtp){
			// The same path is both the source and the local target, so the returned File points
			// at the downloaded copy.
			toLocal(filePath,filePath,false);
		}else{
			HadoopUtils.getFile(filePath); 
		}
		return new File(filePath);
	}

	/** 下载文件到本地 */
	public  void  downloadFile(String serverFile, String locaFile) throws IOException{
		fsManager.resolveFile(new StringBuilder(PROTOCOL_LOCAL_FILE).append(locaFile).toString(), opts).copyFrom(
				fsManager.resolveFile(serverFile, opts), Selectors.SELECT_ALL);
	}
	/** 获取文件大小 */
	public static long getFileLength(String filePath)throws IOException{
		if(isFtp){
			FileObject fileObj = fsManager.resolveFile(localPathToFtpPath(filePath), opts);
			return fileObj.getContent().getSize();
		}else{
			return HadoopUtils.getFileLength(filePath);
		}
	}

	/** 创建目录 */
	public static void mkdirs(String filepath)throws IOException {
		if(isFtp){
			fsManager.resolveFile(localPathToFtpPath(filepath), opts).createFolder();
		}else{
			HadoopUtils.mkdirs(filepath);
		}
	}
	/** 保存流 */
	public static void save(InputStream in,String filepath)throws IOException{
		if(isFtp){
			OutputStream out = null;
			try {
				// The caller's input stream is closed here along with the output, and close errors
				// are ignored, so the caller must not reuse it.
				FileObject fileObj = fsManager.resolveFile(localPathToFtpPath(filepath), opts);
				out = fileObj.getContent().getOutputStream();
				 IOUtils.copy(in, out);
			}finally{
				 if (in != null) {
					 try {
						 in.close();
					}catch (Exception e){}
				 }
				 if (out != null) {
					 try {out.close();}catch (Exception e){}
				 }
			}
		}else{
			HadoopUtils.save(in, filepath);
		}
	}
	
	/** 上传文件到服务器附属文件夹 **/
	public void uploadFile(String locaFile, String serverFile) throws IOException{
		
			// The local side is resolved without opts; only the remote side gets them.
			fsManager.resolveFile(localPathToFtpPath(serverFile), opts).copyFrom(fsManager.resolveFile(PROTOCOL_LOCAL_FILE + locaFile),
					Selectors.SELECT_ALL);

	}
	/** 移动文件 */
	public void move(String src, String des) throws IOException {
		// Uses the VFS moveTo, just as rename does.
		fsManager.resolveFile(localPathToFtpPath(src), opts).moveTo(fsManager.resolveFile(localPathToFtpPath(des), opts));
	}
	/** 重命名 */
	public void rename(String src, String des) throws IOException {
		fsManager.resolveFile(localPathToFtpPath(src), opts).moveTo(fsManager.resolveFile(localPathToFtpPath(des), opts));
	}
	/** 判断文件是否存在 */
	public static boolean exists(String filePath)throws IOException {
		if(isFtp){
			return fsManager.resolveFile(localPathToFtpPath(filePath), opts).exists();
		}else{
			return HadoopUtils.exists(filePath);
		}
	}
	/** 删除文件 */
	public static boolean delete(String filePath)throws IOException {
		if(isFtp){
			// delete(selector) returns how many files were removed. SELECT_ALL also takes the
			// contents of a folder, and any count above zero means success.
			int result = fsManager.resolveFile(localPathToFtpPath(filePath), opts).delete(Selectors.SELECT_ALL);
			if(result!=0){
				return true;
			}else{
				return false;
			}
		}else{
			return HadoopUtils.delete(filePath);
		}
	}
	/** 判断文件还是文件夹 */
	public static boolean isFile(String filePath)throws IOException {
		// Always checks the local disk, whatever isFtp is.
		File file = new File(filePath);
		return file.isFile();
	}
	/** 获取输入流 **/
	public static DataInputStream getInputStream(String filePath)throws IOException {
		if(isFtp){
			FileObject file = fsManager.resolveFile(localPathToFtpPath(filePath), opts);
			return new DataInputStream(file.getContent().getInputStream());
		}else{
			return HadoopUtils.getInputStream(filePath);
		}
	}
	/**
	 * 将本地路径转换为ftp路径
	 * @param localpath 本地路径
	 * @return ftp路径
	 */
	public static String localPathToFtpPath(String localpath) {
		String ftpPath = null;
		File localF = new File(localpath);
		// Both branches work on the absolute path. An input ending in "/" loses that slash, while
		// any other input gains a trailing separator. A relative path resolves against the working
		// directory.
		if (localpath.endsWith("/")) {
			localpath = localF.getAbsolutePath();
		} else {
			localpath = new StringBuilder(localF.getAbsolutePath()).append(File.separator).toString();
		}
		localpath = localpath.replace("\\", "/");

		ftpPath = localpath;
		// Everything up to and including the first colon is dropped, which removes a Windows drive
		// letter.
		if (localpath.indexOf(":") >= 0) {
			ftpPath = localpath.substring(localpath.indexOf(":") + 1);
		}
		if (ftpPath.startsWith("/")) {
			ftpPath = ftpPath.substring(1);
		}
		ftpPath = new StringBuffer(protocol).append(username).append(":").append(password).append("@").append(server).append("/")
				.append(ftpPath).toString();
		return ftpPath;
	}
	
	/**
	 * Gets each entry's absolute path and its bare name.
	 */
	public static interface FileSearchFilter{
		public boolean accept(String path,String name);
	}
	/**
	 * 将远程ftp磁盘文件拷贝到本地磁盘-----不支持远程文件是否存在
	 * 如果进行服务器文件回收可以用delete方法
	 * @param src 远程文件地址
	 * @param localpath 本地文件保存地址
	 * @param delsrc 是否删除远程路径的文件
	 * @throws IOException
	 */
	public static void toLocal(String src, String localpath, boolean delsrc) throws IOException {
		if(isFtp){
			// localpath is passed to resolveFile as given, not converted.
			FileObject fileObj = fsManager.resolveFile(localpath, opts);
			fileObj.copyFrom(fsManager.resolveFile(localPathToFtpPath(src), opts), Selectors.SELECT_ALL);
			if (delsrc) {
				// The remote file is deleted only after the copy returns without throwing.
				fsManager.resolveFile(localPathToFtpPath(src), opts).delete();
			}
		}else{
			HadoopUtils.hadoopToLocal(src, localpath, delsrc);
		}
	}
	/**
	 * 创建本地文件并获取输出流-----不支持文件追加
	 * 此方法仅用于本地二进制文件生成
	 * @param filePath 文件路径
	 */
	public static DataOutputStream createAndGetOutputStream(String filePath)throws IOException {
		File f = new File(filePath);
		// Parent folders are created only when the file is absent. false makes the stream
		// overwrite, not append.
		if (!f.exists() && f.getParentFile() != null)
			f.getParentFile().mkdirs();
		return new DataOutputStream(new FileOutputStream(filePath, false));
	}
	
	/**
	 * 列出文件夹中的所有文件
	 * @param filePath 文件夹地址
	 * @return 文件列表
	 */
	public static File[] listFiles(String filePath)throws IOException {
		// java.io.File.listFiles returns null when the path is not a folder or cannot be read.
		return new File(filePath).listFiles();
	}
	
	/**
	 * 列出文件夹中符合过滤条件的文件或文件夹
	 * 不支持ftp协议
	 * @param searchPath 文件搜索地址
	 * @return 文件列表
	 */
	public static File[] listFiles(String searchPath,final FileSearchFilter filter,final boolean isFile)throws IOException {
		return new File(searchPath).listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				// An entry is kept only when the filter accepts it and its isFile() matches the
				// flag. So false selects the entries that are not regular files, such as folders.
				if(filter.accept(pathname.getAbsolutePath(), pathname.getName())&&pathname.isFile()==isFile){
					return true;
				}else{
					return false;
				}
			}
		});
	}
	
}
