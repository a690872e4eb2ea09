/*
 * Holds the settings for a file part in a multipart form POST: filename style, content type,
 * charset and transfer encoding. It also has two static helpers. validateFile checks that a path
 * lies under the configured upload directory. transferContentType maps a file extension to a MIME
 * type using a table filled at class load, and uses application/octet-stream when no entry
 * matches. getContentType returns the explicitly set type only for instances made with the boolean
 * constructor; for all others it uses the extension lookup.
 */
package com.calvolia.mip.plugin.mdp.bs.object;

import com.calvolia.mip.plugin.mdp.util.Constant;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 表单文件POST项
 */
public class FormDataFilePart implements Cloneable, Serializable {

    private final static long serialVersionUID = 1L;

    public static enum FilenameType {
	absolute, relative, windows
    };

    private boolean userdefined = false;
    public static final String separatorChar = "/";
    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_FILENAMETYPE = "filenameType";
    public static final String ATTRIBUTE_CONTENTTYPE = "contentType";
    public static final String ATTRIBUTE_CHARSET = "charset";
    public static final String ATTRIBUTE_TRANSFERENCODING = "transferEncoding";

    public FormDataFilePart() {
	super();
    }

    public FormDataFilePart(boolean isUserDefinedConfig) {
	super();
	// Instances built through this constructor are user-defined, which makes getContentType return
	// the stored contentType as is.
	this.userdefined = true;
    }

    /**
     * 验证传入的文件是否在指定路径内
     * 
     * @param fullPath 文件全路径名
     * @return true 验证通过 false 验证未通过
     */
    public static boolean validateFile(String fullPath) {
	if (StringUtils.isNotEmpty(fullPath)) {
	    String installDir = Constant.getMdpUploadPath();
	    if (StringUtils.isNotEmpty(installDir)) {
		// Both paths are normalized the same way: backslashes become '/', then each
		// non-overlapping "//" becomes "/". Three slashes therefore still leave "//".
		installDir = installDir.replace("\\", "/");
		installDir = installDir.replace("//", "/");
		fullPath = fullPath.replace("\\", "/");
		fullPath = fullPath.replace("//", "/");
		// 路径中含有上级目录时不允许跳出指定路径
		if (fullPath.startsWith(installDir) && !("/" + fullPath + "/").contains("/../"))
		    return true;
	    }
	}
	return false;
    }

    public static final FilenameType Default_FilenameType = FilenameType.absolute;
    private FilenameType filenameType = Default_FilenameType;
    private String contentType = null;
    private String charset = null;
    private String transferEncoding = null;
    public static final String default_ContentType = "application/octet-stream";
    private static HashMap<String, String> contentTypeMap = null;

    public FilenameType getFilenameType() {
	// A null set through the setter reads back as absolute.
	return filenameType == null ? Default_FilenameType : filenameType;
    }

    public void setFilenameType(FilenameType filenameType) {
	this.filenameType = filenameType;
    }

    public String getContentType(String fileName) {
	// For user-defined parts, a null or empty contentType is returned unchanged and no extension
	// lookup happens.
	if (isUserDefinedConfig()) {
	    if (contentType == null) {
		return null;
	    } else if (!"".equals(contentType)) {
		return contentType;
	    } else if ("".equals(contentType)) {
		return "";
	    }
	}
	return transferContentType(fileName);
    }

    /**
     * 是否用户自定义文档类型
     * 
     * @return
     */
    public boolean isUserDefinedConfig() {
	return userdefined;
    }

    /**
     * 获取给定文件类型，转换Content_Type
     * 
     * @param fileName 文件名称
     * @return
     */
    public static String transferContentType(String fileName) {
	try {
	    if (StringUtils.isNotEmpty(fileName) && fileName.indexOf(".") > -1) {
		// Only the text after the last dot is used, so "report.final.PDF" gives "PDF". Keys are
		// lowercase, so that name falls back to the default; "archive." gives an empty extension
		// and also gets the default.
		fileName = fileName.substring(fileName.lastIndexOf(".") + 1);
		if (StringUtils.isNotEmpty(fileName) && (contentTypeMap != null && contentTypeMap.containsKey(fileName))) {
		    return contentTypeMap.get(fileName);
		}
	    }
	} catch (Exception e) {
	    // Any exception is printed and the default type is returned, so this method never returns
	    // null.
	    e.printStackTrace();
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
	    // super.clone copies the fields shallowly; all fields are Strings, an enum and a boolean,
	    // so the clone and the original change independently.
	    return (FormDataFilePart) super.clone();
	} catch (CloneNotSupportedException e) {
	    e.printStackTrace();
	}
	return null;
    }

    static {
	if (contentTypeMap == null) {
	    contentTypeMap = new HashMap<String, String>();
	}
	// MS office 系列文件
	contentTypeMap.put("doc", "application/msword");// doc字符类型
	contentTypeMap.put("ppt", "application/vnd.ms-powerpoint");// 字符类型
	contentTypeMap.put("xls", "application/vnd.ms-excel");// 字符类型
	contentTypeMap.put("txt", "text/plain");// 字符类型
	contentTypeMap.put("xml", "text/xml");// 字符类型
	contentTypeMap.put("html", "text/html");// text
	// The newer Office extensions map to the same types as the older formats.
	contentTypeMap.put("docx", "application/msword");// doc字符类型
	contentTypeMap.put("pptx", "application/vnd.ms-powerpoint");// 字符类型
	contentTypeMap.put("xlsx", "application/vnd.ms-excel");// 字符类型
	// 图片
	contentTypeMap.put("png", "image/png");// png图片
	contentTypeMap.put("gif", "image/gif");// gif图片
	contentTypeMap.put("jpg", "image/jpeg");// jpg图片
	contentTypeMap.put("jpeg", "image/jpeg");// jpeg图片
	contentTypeMap.put("bmp", "application/x-bmp");// bmp图片
	contentTypeMap.put("pdf", "application/pdf");// pdf
	// 压缩文件
	contentTypeMap.put("zip", "application/zip");// zip文件
	// js,swf
	contentTypeMap.put("js", "application/x-javascript");// js 脚本文件
	contentTypeMap.put("swf", "application/x-shockwave-flash");// swf
	contentTypeMap.put("mp2", "audio/mp2");// 声音mp2
	contentTypeMap.put("mp3", "audio/mp3");// 声音mp3
	contentTypeMap.put("mp4", "video/mpeg4");// 影像mp4
	contentTypeMap.put("rtf", "text/rtf");// rtf文件
	contentTypeMap.put("rm", "application/vnd.rn-realmedia");// rm文件
	// A second put for the same key replaces the first, so "rm" resolves to
	// application/vnd.rn-realmedia-vbr.
	contentTypeMap.put("rm", "application/vnd.rn-realmedia-vbr");// rm文件
	contentTypeMap.put("wav", "audio/x-wav");// 声音
	contentTypeMap.put("tif", "image/tiff");// tiff图片
	contentTypeMap.put("tiff", "image/tiff");// tiff图片
	contentTypeMap.put("avi", "video/avi");// avi视频
	contentTypeMap.put("rpm", "audio/x-pn-realaudio-plugin");// rpm音乐
	contentTypeMap.put("mpeg", "video/mpeg");// mpeg电影
	contentTypeMap.put("mpe", "video/mpeg");// mpe电影
	contentTypeMap.put("mpg", "video/mpeg");// mpg电影
    }
}
