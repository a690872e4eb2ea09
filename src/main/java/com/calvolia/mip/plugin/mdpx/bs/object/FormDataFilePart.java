/*
 * Describes how one file field of a multipart form is sent: how its file name is written, and its
 * content type, charset and transfer encoding. The stored content type is used only when the part
 * was built as user-defined; otherwise the type is looked up by the file name's extension in a
 * static table filled once when the class loads, falling back to application/octet-stream. A
 * separate static check confirms that an upload path lies inside the configured upload directory.
 * Instances are plain mutable settings and clone shallowly.
 */
package com.calvolia.mip.plugin.mdpx.bs.object;

import com.calvolia.mip.plugin.mdpx.util.Constant;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * the configuration of a file field in form data
 * 
 */
public class FormDataFilePart implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 上传文件是否是用户自己配置的
	 */
	private boolean userdefined = false;

	/**
	 * 文件路径分隔符
	 */
	public static final String separatorChar = "/";

	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_FILENAMETYPE = "filenameType";
	public static final String ATTRIBUTE_CONTENTTYPE = "contentType";
	public static final String ATTRIBUTE_CHARSET = "charset";
	public static final String ATTRIBUTE_TRANSFERENCODING = "transferEncoding"; 

	public enum FilenameType {
		absolute, // use the absolute path of the inputfile (without the web
					// root)
		relative, // use the relative path of the inputfile
		windows, // same as absolute but change the windows file separator ( \ )
					// to prevent encoding problems
	};
	
	public FormDataFilePart() {
	}
	
	/**
	 * 用户指定的上传
	 * @param isUserDefinedConfig
	 */
	public FormDataFilePart(boolean isUserDefinedConfig) {
		// The argument is not read: any call to this constructor sets userdefined to true, while
		// the no-argument constructor leaves it false.
		this.userdefined = true;
	}

	/**
	 * 验证上传文件所在的路径是否: 其所在路径包含指定的目录
	 * @param MdpUploadPath 请求参数中的上传文件路径
	 * @return 是否通过验证
	 */
	public static boolean validateFile(String MdpUploadPath){
		if(StringUtils.isNotEmpty(MdpUploadPath)) {
			String installDir = Constant.getMdpUploadPath();
			if(StringUtils.isNotEmpty(installDir)) {
				// Both paths get the same normalisation: backslashes become "/", then each
				// non-overlapping "//" becomes "/", so "a///b" still ends as "a//b" before
				// canonicalisation resolves the rest.
				installDir = installDir.replace("\\", separatorChar).replace(separatorChar + separatorChar, separatorChar);
				MdpUploadPath = MdpUploadPath.replace("\\", separatorChar).replace(separatorChar + separatorChar, separatorChar);
				try {
					// getCanonicalPath resolves ".." and redundant parts, so "/data/up/../etc" is
					// compared as "/data/etc" and fails the prefix test.
					String base = new File(installDir).getCanonicalPath();
					String target = new File(MdpUploadPath).getCanonicalPath();
					if (target.equals(base)) {
						return true;
					}
					// Appending the separator makes the match stop at a directory boundary: with
					// base "/data/up", "/data/up/a.txt" passes but "/data/upload/a.txt" does not.
					String prefix = base.endsWith(File.separator) ? base : base + File.separator;
					return target.startsWith(prefix);
				} catch (IOException ex) {
					// A path that cannot be resolved counts as outside the directory.
					return false;
				}
			}
		}
		// Empty input or an empty configured upload path both reject.
		return false;
	}

	public static final FilenameType Default_FilenameType = FilenameType.absolute;

	private FilenameType filenameType = Default_FilenameType;

	private String contentType = null;

	private String charset = null;

	private String transferEncoding = null;

	// ----------------------------------------------------------------
	public static final String default_ContentType = "application/octet-stream"; // "unknow file type"

	private static HashMap contentTypeMap = null;
	
	static {		
		if (contentTypeMap == null)
			contentTypeMap = new HashMap();
		contentTypeMap.put("doc", "application/msword");
		contentTypeMap.put("ppt", "application/vnd.ms-powerpoint");
		contentTypeMap.put("xls", "application/vnd.ms-excel");
		contentTypeMap.put("txt", "text/plain");
		contentTypeMap.put("xml", "text/xml");
		contentTypeMap.put("html", "text/html");
		contentTypeMap.put("docx", "application/msword");
		contentTypeMap.put("pptx", "application/vnd.ms-powerpoint");
		contentTypeMap.put("xlsx", "application/vnd.ms-excel");
		contentTypeMap.put("png", "image/png");
		contentTypeMap.put("gif", "image/gif");
		contentTypeMap.put("jpg", "image/jpeg");
		contentTypeMap.put("jpeg", "image/jpeg");
		contentTypeMap.put("bmp", "application/x-bmp");
		contentTypeMap.put("pdf", "application/pdf");
		contentTypeMap.put("zip", "application/zip");
		contentTypeMap.put("js", "application/x-javascript");
		contentTypeMap.put("swf", "application/x-shockwave-flash");
		contentTypeMap.put("mp2", "audio/mp2");
		contentTypeMap.put("mp3", "audio/mp3");
		contentTypeMap.put("mp4", "video/mpeg4");
		contentTypeMap.put("rtf", "text/rtf");
		contentTypeMap.put("rm", "application/vnd.rn-realmedia");
		// This second put for "rm" replaces the first, so "rm" maps to the realmedia-vbr type.
		contentTypeMap.put("rm", "application/vnd.rn-realmedia-vbr");
		contentTypeMap.put("wav", "audio/x-wav");
		contentTypeMap.put("tif", "image/tiff");
		contentTypeMap.put("tiff", "image/tiff");
		contentTypeMap.put("avi", "video/avi");
		contentTypeMap.put("rpm", "audio/x-pn-realaudio-plugin");
		contentTypeMap.put("mpeg", "video/mpeg");
		contentTypeMap.put("mpe", "video/mpeg");
		contentTypeMap.put("mpg", "video/mpeg");
	}

	public FilenameType getFilenameType() {
		if (this.filenameType == null)
			return Default_FilenameType;
		return filenameType;
	}

	public void setFilenameType(FilenameType filenameType) {
		this.filenameType = filenameType;
	}

	// null - for default value ( as a filed), "" - filed with no value,
	// "xxxxx" - a content type
	public String getContentType(String fileName) {
		// Only a user-defined part returns its stored value, with null and "" passed through as
		// they are; a part that is not user-defined ignores setContentType and derives the type
		// from fileName.
		if (isUserDefinedConfig()) {
			if (contentType == null) {
				return null;
			} else if (!contentType.equals("")) {
				return this.contentType;
			} else if (contentType.equals("")) {
				return "";
			}
		}
		return transferContentType(fileName);
	}
	
	/**
	 * 是否由用户配置的文件上传数据请求
	 * <br>true: 由用户自己填写，而非系统自动配置的
	 * @return
	 */
	public boolean isUserDefinedConfig(){
		return this.userdefined;
	}

	/**
	 * get Content Type
	 * 
	 * @param filename
	 * @return
	 */
	public static String transferContentType(String filename) {
		try {

			if (!StringUtils.isNotEmpty(filename) || filename.indexOf(".") <= -1)
				return default_ContentType;

			// Keys are lower-case and the lookup is case-sensitive, so "a.pdf" gives
			// application/pdf, but "A.PDF", "name." or "archive.tar.gz" (extension "gz") all fall
			// back to application/octet-stream.
			filename = filename.substring(filename.lastIndexOf(".") + 1);
			if (!StringUtils.isNotEmpty(filename) || contentTypeMap == null
					|| !contentTypeMap.containsKey(filename))
				return default_ContentType;
			return (String) contentTypeMap.get(filename);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return default_ContentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getTransferEncoding() {
		return transferEncoding;
	}

	public void setTransferEncoding(String transferEncoding) {
		this.transferEncoding = transferEncoding;
	}

	public Object clone() {
		try {
			// Object.clone copies fields one by one; the fields are strings, an enum and a
			// boolean, so the copy shares nothing mutable. Because the class implements Cloneable,
			// the null return is not reached.
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
