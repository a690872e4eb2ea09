/*
 * Abstract base for remote file clients: the factory picks an FTP or SFTP subclass from the URL
 * scheme, and this class holds the login details, encoding, root and last server message they
 * share. Subclasses do the connecting, listing, transfer and XML building. Callers supply
 * credentials through the constructor or init before connectServer, and destory clears them
 * afterwards.
 */
package com.calvolia.mip.plugin.mdpx.util;

import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;

public abstract class FTPBase implements Cloneable, Serializable {

	/**
	 * 版本序列号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 工厂方法
	 * 
	 * @param url
	 *            以ftp://或sftp://开头的地址
	 * @return
	 */
	public static FTPBase newInstance(String url) {
		if(StringUtils.isEmpty(url)) 
			return null;
		if (url.startsWith("ftp://")) {
			return new FTP();
		} else if (url.startsWith("sftp://")) {
			return new SFTP();
		} 

		return null;
	}

	/**
	 * The logger category is SFTP for every subclass, so FTP instances also log under that name.
	 */
	Logger log = Logger.getLogger(SFTP.class);

	/**
	 * 登入ftp服务器用户名
	 */
	protected String userName;

	/**
	 * 登入ftp服务器密码
	 */
	protected String password;

	/**
	 * 登入ftp服务器IP
	 */
	protected String ip;

	/**
	 * 登入ftp服务器的端口号
	 */
	protected int port;

	/**
	 * 编码
	 */
	protected String encoding = "utf-8";
	
	/**
	 * 基础时间样式转换
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 登录ftp服务器的根目录
	 */
	protected String root = "";
	
	/**
	 * 服务端返回的消息
	 */
	protected String returnMsg = "";

	/**
	 * 分割远程机器的文件
	 */
	public static final String separatorChar = "/";

	public FTPBase() {
	}

	public FTPBase(String userName, String password, String ip, int port,
			String encoding) {
		super();
		this.userName = userName;
		this.password = password;
		this.ip = ip;
		this.port = port;
		this.encoding = encoding;
	}

	public void init(String userName, String password, String ip, int port,
			String encoding) {
		this.userName = userName;
		this.password = password;
		this.ip = ip;
		this.port = port;
		this.encoding = encoding;
	}

	public abstract String getPattern();
	
	public abstract int getDefaultPort();
	
	/**
	 * 连接服务器
	 * 
	 * @return
	 */
	public abstract boolean connectServer() throws Exception;

	/**
	 * 查看ftp某个目录下的文件
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public abstract Object listFiles(String path) throws Exception;

	/**
	 * 下载文件
	 * 
	 * @param remotePath
	 *            : 远程服务器的目录
	 * @param fileName
	 *            : 需要下载的文件名
	 * @param localPath
	 *            : 本地目录，本地服务器的目录
	 * @throws Exception
	 */
	public abstract boolean downFile(String remotePath, String fileName,
			String localPath) throws Exception;

	/**
	 * 上传文件
	 * 
	 * @param path
	 * @param filename
	 * @param in
	 */
	public abstract boolean upFile(String path, String filename, InputStream in)
			throws Exception;

	
	/**
	 * 获取列表xml
	 * @param outputType
	 * @param path
	 * @return
	 * @throws DocumentException
	 */
	public abstract Document getListDocument(String outputType, String path) throws DocumentException;
	/**
	 * get上传xml
	 * @param outputType
	 * @param path
	 * @return
	 * @throws DocumentException
	 */
	public abstract Document getUploadDocument(String outputType, String path) throws DocumentException;
	
	public abstract Document listFilesToXml(Document docReturn, String outputType, String path) throws Exception;
	
	/**
	 * 拷贝实例
	 */
	public Object clone() {
		try {
			// Object.clone makes a field-by-field copy, so the clone has the same credentials,
			// encoding and root as the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// Reached only if CloneNotSupportedException is thrown, which Object.clone does not do
			// here because this class implements Cloneable.
			return null;
		}
	}

	
	public String getReturnMsg() {
		return returnMsg;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

	/**
	 * url中&,等编码替换
	 * @param path
	 * @return
	 */
	public String codePath(String path) {
		if(path != null) {
			// Only "&" and "=" are replaced, for example "a&b=c" becomes "a%26b%3dc".
			path = path.replace("&", "%26").replace("=","%3d");
		}
		return path;
	}
	
	/**
	 * 处理资源
	 */
	public void destory() {
		// Port, root and returnMsg are left unchanged, while encoding goes back to its default.
		userName = null;
		password = null;
		ip = null;
		encoding = "utf-8";
		log.debug("destory...");
	}
	
	/**
	 * 获取文件类型
	 * @param fileName
	 * @return
	 */
	public String getFileType(String fileName) {
		// Worked cases: "report.tar.gz" gives "gz" from the last dot, "notes." gives "unknow",
		// ".bashrc" gives "bashrc", and "README" or ".." gives "folde_close".
		if (fileName == null || "".equals(fileName)) {
			return "unknow";
		} else if (fileName.equals(".") || fileName.equals("..")) {
			return "folde_close";
		} else if (fileName.contains(".")) {
			String filetype = null;
			// Always true here, since the branch is entered only when the name contains a dot.
			if (fileName.indexOf(".") > -1) {
				filetype = fileName.substring(fileName.lastIndexOf(".") + 1);
			}
			if (filetype == null || "".equals(filetype)) {
				return "unknow";
			} else {
				return filetype;
			}
		} else {
			return "folde_close";
		}
	}
}
