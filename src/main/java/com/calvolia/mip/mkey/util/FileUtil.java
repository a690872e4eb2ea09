/*
 * Maps file names to content types, tests whether a content type or FTP-style URL points at a
 * file, walks and copies local directory trees, picks file names that do not clash and prepares
 * directories. All methods are static and keep no state; getChildFiles and copyDirectory recurse
 * into subdirectories, and copyDirectory calls copyFile for each file it meets.
 */
package com.calvolia.mip.mkey.util;

import com.calvolia.mip.util.HadoopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

/**
 * 文件 相关工具
 *
 */
public class FileUtil {

	/**
	 * 根据文件名称 获取 文件类型
	 * @param filename
	 * @return
	 */
	public static String getContentType(String filename){
		// Matching is by substring on the lowercased name, and the first hit in this order wins,
		// so "Report.XLS.txt" gives application/vnd.ms-excel and "a.docx" gives
		// application/msword; anything unlisted falls back to application/octet-stream.
		filename = filename.toLowerCase();
		String contentType = "";
		if(filename.contains(".doc"))
			contentType = "application/msword";
		else if(filename.contains(".ppt"))
			contentType = "application/vnd.ms-powerpoint";
		else if(filename.contains(".xls"))
			contentType = "application/vnd.ms-excel";
		else if(filename.contains(".jpg"))
			contentType = "image/jpg";
		else if(filename.contains(".gif"))
			contentType = "image/gif";
		else if(filename.contains(".png"))
			contentType = "image/png";
		else if(filename.contains(".htm"))
			contentType = "text/htm";
		else if(filename.contains(".txt"))
			contentType = "text/plain";
		else
			contentType = "application/octet-stream";

		return contentType;
	}

	/**
	 * 根据 文件类型 判断是否是 文件
	 * @param contentType
	 * @return
	 */
	public static boolean IsFileByCheckContentType(String contentType){
		// Any type containing "image" counts, while "text/htm", which getContentType returns for
		// .htm names, yields false.
		contentType = contentType.toLowerCase();
		if(contentType.contains("application/msword") ||
				contentType.contains("application/vnd.ms-powerpoint") ||
				contentType.contains("application/vnd.ms-excel") ||
				contentType.contains("image") ||
				contentType.contains("text/plain") ||
				contentType.contains("application/octet-stream"))
			return true;
		return false;
	}

	/**
	 * 判断这个 ftp地址 是否是指向一个具体文件的 地址
	 * @param url
	 * @return
	 */
	public static boolean IsFileByCheckFtpUrl(String url){
		if(url.endsWith("/"))
			return false;
		url = url.replaceAll("(ftp|sftp|scp|tftp)://", "");	// 去掉协议
		if(url.indexOf("/")>-1){
			String filename = url.substring(url.lastIndexOf("/"));
			if(filename.indexOf(".")>-1){
				return true;
			}
		}
		return false;
	}

	/**
	 * 取目录及其子目录中 所有 文件
	 * @param dir
	 * @param arrFiles
	 * @param ext 文件后缀
	 */
	public static void getChildFiles(File dir, List<File> arrFiles, String ext){
		// Appends to the caller's list: this directory's files in sorted order, filtered by a
		// case-insensitive suffix unless ext is null, then each subdirectory from the last in
		// sorted order to the first, so files under b come before those under a.
		File[] files = dir.listFiles();
		//文件排序，否则文件会出现乱序的情况
		Arrays.sort(files);
		//循环处理当前目录下的所有文件
		for(int i=0; i < files.length; i++){
			File f = files[i];
			//如果是文件则将文件放入arrFiles
			if(f.isFile() && (ext==null || f.getName().toLowerCase().endsWith(ext.toLowerCase()))){
				arrFiles.add(files[i]);
			}
		}
		//处理子目录
		for(int i=files.length - 1;i >= 0;i--){
			File f = files[i];
			if(f.isDirectory()){
				getChildFiles(f, arrFiles, ext);
			}
		}
	}

	/**
	 *
	 * 复制单个文件
	 *
	 * @param srcFile
	 *            String 原文件路径 如：c:/a.txt
	 *
	 * @param destFile
	 *            String 复制后路径 如：f:/a.txt
	 *
	 */
	static public void copyFile(String srcFile, String destFile) throws FileNotFoundException, IOException{
		FileInputStream fis = new FileInputStream(srcFile);
		FileOutputStream fos = new FileOutputStream(destFile);
		FileChannel fcin = fis.getChannel();
		FileChannel fcout = fos.getChannel();
		// Copies the whole source from position 0 into the destination, which FileOutputStream has
		// truncated on opening.
		fcin.transferTo(0, fcin.size(), fcout);
		  // 关闭文件流
		fcin.close();
		fcout.close();
		fis.close();
		fos.close();
	}

	/**
	 *
	 * 复制整个目录的内容
	 *
	 * @param srcDirectory
	 *            String 原目录路径 如：c:/a
	 *
	 * @param destDirectory
	 *            String 复制后路径 如：f:/b
	 *
	 */
	static public void copyDirectory(String srcDirectory, String destDirectory) throws FileNotFoundException, IOException {
		File srcDir = new File(srcDirectory);
		File[] fileList = srcDir.listFiles();
		// Each file goes into destDirectory, created on demand, and each subdirectory gets a
		// matching directory before recursion, so an empty top-level source creates nothing.
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isFile()) {
			// 复制文件
				File descDir = new File(destDirectory);
				// 目标文件夹
				if (!descDir.exists()) {
					descDir.mkdirs();
					descDir = null;
				}
				//调用文件拷贝的方法
				copyFile(srcDirectory + File.separatorChar + fileList[i].getName(), destDirectory + File.separatorChar + fileList[i].getName());

			} else {
				// 如果是一个目录
				// 准备复制的目标文件夹
				File subDir = new File(destDirectory + File.separatorChar + fileList[i].getName());
				//如果目标目录不存在
				if(!subDir.exists()){
					subDir.mkdirs();
				}
				//递归文件夹
				copyDirectory(srcDirectory + File.separatorChar + fileList[i].getName(),	destDirectory + File.separatorChar + fileList[i].getName());
			}
		}
	}

	/**
	 * 获取指定目录下不会因重命名而覆盖现有文件的 文件名称
	 * @param filename
	 * @param path
	 * @return
	 */
	static public String getUncreateFile(String filename, String path){
		if(filename==null || filename.equals("") || path==null || path.equals(""))
			return "";

		// Numbering starts at 1, so the bare name is never returned: with "a[1].txt" present,
		// "a.txt" gives "a[2].txt". The split is at the last dot, so "x.tar.gz" becomes
		// "x.tar[1].gz", and only the name comes back, without the path.
		if (filename.indexOf(".")>=0)
		{
			String filemainname=filename.substring(0, filename.lastIndexOf("."));
			String fileextname=filename.substring(filename.lastIndexOf(".")+1);
			int i=0;
			File oF=null;
			do
			{
				i++;
				oF=new File(path + File.separatorChar +filemainname+"["+i+"]."+fileextname);
			}
			while(oF.exists());
			return filemainname+"["+i+"]."+fileextname;
		}
		else
		{
			int i=0;
			File oF=null;
			do
			{
				i++;
				oF=new File(path + File.separatorChar +filename+"["+i+"]");
			}
			while(oF.exists());
			return filename+"["+i+"]";
		}
	}

	/**
	 * 创建path路径,如果path是已存在的文件，则删除
	 */
	static public boolean mkdirs(String path){
		return mkdirs(path, true);
	}

	/**
	 * 创建path路径,如果path是已存在的文件，根据forceDel 来决定删除或不创建
	 * @param path
	 * @param forceDel	如果路径已存在，是否强制删除它
	 * @return
	 */
	static public boolean mkdirs(String path, boolean forceDel){
		boolean success = true;

		File pathFile = new File(path);
		// success turns false only when path is an existing regular file and forceDel is false; an
		// existing directory is left alone and yields true.
		if(pathFile == null || !pathFile.exists()){
			pathFile.mkdirs();
		}
		else if (pathFile != null && pathFile.exists() && pathFile.isFile()) {
			if(forceDel){
				pathFile.delete();
				pathFile.mkdirs();
			}
			else{
				success = false;
			}
		}
		pathFile = null;
		return success;
	}


	public static void uploadFileToHadoop(String filePath, boolean delsrc, boolean override) throws IOException {
		// With override set, any existing entry at filePath is deleted before localToHadoop runs.
		if(override && HadoopUtils.exists(filePath)){
			HadoopUtils.delete(filePath);
		}
		HadoopUtils.localToHadoop(filePath, delsrc, override);
	}

}
