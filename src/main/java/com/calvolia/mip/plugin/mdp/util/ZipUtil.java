/*
 * Extracts a zip archive into a directory and returns the path of the first file written. Entries
 * whose canonical path falls outside the target directory are skipped, directories are created as
 * they appear, and files are copied in 16 KB chunks.
 */
package com.calvolia.mip.plugin.mdp.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * zip解压
 */
public class ZipUtil {

	static Logger log = Logger.getLogger(ZipUtil.class);

	/**
	 * 把zip文件中的文件解压到目录dir下(保持压缩包内的相对路径)。
	 * 
	 * @param dir 解压目录
	 * @param zipFileName zip文件全路径
	 * @return 解压出的第一个文件的全路径；文件不是zip(如未压缩的文档)或解压失败时返回空串
	 */
	public static String UnZip(String dir, String zipFileName) {
		String firstFile = "";
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipFileName);
			// Canonical paths resolve .. and symbolic links, so the prefix test compares real
			// locations. For example, dir /data/out with entry ../a.txt gives /data/a.txt, which
			// lacks the /data/out/ prefix and is skipped.
			String base = new File(dir).getCanonicalPath();
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				String targetPath = target.getCanonicalPath();
				// 压缩包内的路径不能跳出解压目录
				if (!targetPath.startsWith(base + File.separator)) {
					log.warn("跳过解压目录之外的文件：" + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created because an archive may list a file before, or
				// without, its directory entry.
				if (target.getParentFile() != null && !target.getParentFile().exists()) {
					target.getParentFile().mkdirs();
				}
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[16384];
					int size;
					while ((size = in.read(buffer)) != -1) {
						out.write(buffer, 0, size);
					}
				} finally {
					out.close();
					in.close();
				}
				// Only the first regular file is recorded, so an archive that holds only
				// directories returns an empty string.
				if (firstFile.length() == 0) {
					firstFile = targetPath;
				}
			}
		} catch (ZipException e) {
			// 不是zip文件
			log.debug("不是zip文件：" + zipFileName);
			return "";
		} catch (IOException e) {
			log.error("解压失败：" + zipFileName + " " + e.getMessage());
			return "";
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return firstFile;
	}
}
