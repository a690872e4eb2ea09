package com.calvolia.mip.plugin.mdp.util;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * <br>
 * Name : FTPBase <br>
 * Description : 访问资源服务器抽象类<br>
 * 
 */
public abstract class FTPBase implements Cloneable, Serializable {//NOPMD

	private static final long serialVersionUID = 1L;

	Logger log = Logger.getLogger(SFTP.class);

	/**
	 * ftp用户名<br>
	 */
	protected String userName;
	/**
	 * ftp用户密码<br>
	 */
	protected String password;
	/**
	 * ftpIP地址<br>
	 */
	protected String ip;
	
	/**
	 * 端口号<br>
	 */
	protected int port;

	/**
	 * ftp编码<br>
	 */
	protected String encoding = "utf-8";

	/**
	 * 根目录<br>
	 */
	protected String root = "";
	
	/**
	 * 返回给前端的消息<br>
	 */
	protected String returnMsg = "";

	/**
	 * 文件路径分隔符<br>
	 */
	public static final String separatorChar = "/";

	//---------------------------------------------------- constructors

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
	public FTPBase(String userName, String password, String ip, int port, String encoding) {
		this.userName = userName;
		this.password = password;
		this.ip = ip;
		this.port = port;
		this.encoding = encoding;
	}
	
	//---------------------------------------------------- abstract methods

	public abstract boolean connectServer() throws Exception;

	//---------------------------------------------------- methods

	@Override
	public Object clone() {
		// Object.clone copies fields shallowly, so a clone shares the same connection objects as
		// the original.
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * <br>
	 * Name : getReturnMsg <br>
	 * Description : 返回处理过程中的消息<br>
	 * @return <br>
	 */
	public String getReturnMsg() {
		return returnMsg;
	}

	/**
	 * <br>
	 * Name : setReturnMsg <br>
	 * Description : 设置日志消息<br>
	 * @param returnMsg <br>
	 */
	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

	/** destory <br>
	 * Description : 资源释放<br>
	 */
	public void destory() {
		// root and port are kept; encoding goes back to the default.
		this.userName = null;
		this.password = null;
		this.ip = null;
		this.encoding = "utf-8";
		log.debug("destory...");
	}

	/**
	 * <br>
	 * Name : getFileType <br>
	 * Description : 获取服务器上文件类型<br>
	 * 
	 * @param fileName
	 *            文件名称，只有名称，无路径 <br>
	 * @return String <br>
	 */
	public String getFileType(String fileName) {
		// Only the text after the last dot counts: "a.tar.gz" gives "gz", "a." gives "unknow".
		String iconType = "";
		if (fileName == null || "".equals(fileName)) {
			iconType = "unknow";
		} else {
			// Names without a dot, like "." and "..", are treated as folders.
			if (fileName.equals(".") || fileName.equals("..")) {
				iconType = "folde_close";
			} else if (!fileName.contains(".")) {
				iconType = "folde_close";
			} else {
				String filetype = null;
				if (fileName.indexOf(".") > -1) {
					filetype = fileName.substring(fileName.lastIndexOf(".") + 1);
				}
				if (filetype == null || "".equals(filetype)) {
					iconType = "unknow";
				} else {
					iconType = filetype;
				}
			}
		}
		return iconType;
	}

}
