/*
 * Static, stateless helpers: handlePath normalises a path to single forward slashes,
 * handleFolderPath builds on it to step into a child or up to a parent directory, preDownload
 * readies a local directory before a download, and getFileType maps a file name to an icon
 * category.
 */
package com.calvolia.mip.plugin.mdp.util;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class FTPUtil {
	
	/**
	 * <br>
	 * Name :  handlePath
	 * Description : 处理路径中的\\,//
	 * @param path
	 * @return
	 */
	public static String handlePath(String path) {
		if (StringUtils.isEmpty(path)) {
			path = "/";
		}
		//解决window上的\\;
		while (path.contains("\\")) {
			path = path.replace("\\", "/");// NOPMD
		}
		//解决路径重复
		while (path.contains("//")) {
			// The loop is needed because one pass can leave doubles: "///" becomes "//" after the
			// first pass and "/" after the second.
			path = path.replace("//", "/");
		}
		return path;
	}
	
	/**
	 * <br>
	 * Name : handleFolderPath
	 * Description : 处理目录跳转,确保路径正确<br>
	 * @param path 目录路径<br>
	 * 	         例如:/VS/docs<br>
	 * @param fileName <br>
	 *            目录、文件名称, 如./..等<br>
	 * @return String
	 */
	public static String handleFolderPath(String path, String fileName) {
		if (StringUtils.isEmpty(path)) {
			path = "/";
		}
		path = handlePath(path);
		// A trailing slash is guaranteed so a name can be appended directly and ".." can trim one
		// segment.
		if (!path.endsWith("/")) {
			path += "/";
		}
		if (StringUtils.isEmpty(fileName) || ".".equals(fileName) ) {
			return path;
		}
		// Example: "/VS/docs/" with ".." drops the trailing slash to "/VS/docs", then cuts after
		// the last slash to "/VS/"; the root "/" stays unchanged.
		if ("..".equals(fileName)) {
			if (!path.equals("/")) {
				if (path.endsWith("/")){
					path = path.substring(0, path.lastIndexOf("/"));
				}
				if (path.contains("/")){
					path = path.substring(0, path.lastIndexOf("/") + 1);
				}
			}
		} else {
			// A child name gets no trailing slash: "/VS/" plus "docs" gives "/VS/docs".
			path += fileName;
		}
		return path;
	}
	
	/**
	 * <br>
	 * Name : preDownload <br>
	 * Description : 下载文件前处理,若该路径是文件，则删除该文件并生成文件夹
	 * @param location <br>
	 *            本地保存地址 <br>
	 */
	public static void preDownload(String location) {
		if (StringUtils.isNotEmpty(location)) {
			File f = new File(location);
			// An existing directory is left untouched; an existing file is deleted and replaced by
			// a directory; a missing path is created with its parents.
			if (f != null && f.exists()) {
				if (f != null && f.exists() && f.isFile()) {
					f.delete();
					//生成文件夹<br>
					f.mkdirs();
				}
			} else {
				f.mkdirs();
			}
			f = null;
		}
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
	public static String getFileType(String fileName) {
		String iconType = "";
		if (fileName == null || "".equals(fileName)) {
			iconType = "unknow";
		} else {
			if (fileName.equals(".") || fileName.equals("..")) {
				iconType = "folde_close";
			} else if (!fileName.contains(".")) {
				// Names without any dot are treated as folders.
				iconType = "folde_close";
			} else {
				String tmp = "";
				// Only the text after the last dot counts: "a.tar.gz" gives "gz", so "rar";
				// "name." gives an empty extension, so "unknow".
				tmp = fileName.substring(fileName.lastIndexOf(".") + 1);
				if (tmp == null || "".equals(tmp)) {
					iconType = "unknow";
				} else {
					if (tmp.equals("jpg") || tmp.equals("gif")
							|| tmp.equals("jpeg") || tmp.equals("tif")
							|| tmp.equals("tiff") || tmp.equals("bmp")
							|| tmp.equals("png") || tmp.equals("ico")) {
						iconType = "pic";
					} else if (tmp.equals("xml") || tmp.equals("htm")
							|| tmp.equals("html") || tmp.equals("xsl")) {
						iconType = "html";
					} else if (tmp.startsWith("doc")
							|| tmp.equals("rtf")) {
						iconType = "doc";
					} else if (tmp.startsWith("ppt")) {
						iconType = "ppt";
					} else if (tmp.startsWith("pdf")
							|| tmp.startsWith("pps")) {
						iconType = "pdf";
					} else if (tmp.startsWith("xls")) {
						iconType = "xls";
					} else if (tmp.equals("rar") || tmp.equals("zip")
							|| tmp.equals("jar") || tmp.equals("war")
							|| tmp.equals("tar") || tmp.equals("gz")) {
						iconType = "rar";
					} else if (tmp.equals("txt") || tmp.equals("log")
							|| tmp.equals("sql") || tmp.equals("des")
							|| tmp.equals("vcf") || tmp.equals("csv")
							|| tmp.equals("sh") || tmp.equals("rpm")
							|| tmp.equals("conf") || tmp.equals("properties")
							|| tmp.equals("csv")) {
						iconType = "txt";
					} else {
						iconType = "unknow";
					}
				}
			}
		}
		return iconType;
	}

}
