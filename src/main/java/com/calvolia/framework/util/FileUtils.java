/*
 * Static pass-throughs to Apache commons-io FileUtils plus one dom4j reader, so callers import a
 * single class; each method keeps the library's behavior and exceptions.
 */
package com.calvolia.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * 文件工具，文件操作由 commons-io 完成
 */
public class FileUtils {

	public static FileInputStream openInputStream(File file) throws IOException {
		return org.apache.commons.io.FileUtils.openInputStream(file);
	}

	/**
	 * 打开文件写入，不存在的上级目录会被创建
	 */
	public static FileOutputStream openOutputStream(File file) throws IOException {
		return org.apache.commons.io.FileUtils.openOutputStream(file);
	}

	public static byte[] readFileToByteArray(File file) throws IOException {
		// Reads the whole file into memory at once.
		return org.apache.commons.io.FileUtils.readFileToByteArray(file);
	}

	public static String readFileToString(File file, String encoding) throws IOException {
		return org.apache.commons.io.FileUtils.readFileToString(file, encoding);
	}

	public static void writeByteArrayToFile(File file, byte[] data) throws IOException {
		org.apache.commons.io.FileUtils.writeByteArrayToFile(file, data);
	}

	/**
	 * 按系统默认编码写入
	 */
	public static void writeStringToFile(File file, String data) throws IOException {
		// Uses the JVM's default charset, so the same text can produce different bytes on
		// different hosts; readFileToString, by contrast, takes its encoding from the caller.
		org.apache.commons.io.FileUtils.writeStringToFile(file, data, Charset.defaultCharset());
	}

	public static void copyFile(File srcFile, File destFile) throws IOException {
		// commons-io copyFile overwrites an existing destination and creates the destination's
		// parent directory if needed.
		org.apache.commons.io.FileUtils.copyFile(srcFile, destFile);
	}

	/**
	 * 把srcDir下的全部内容复制到destDir（合并，不先清空destDir）
	 */
	public static void copyDirectory(File srcDir, File destDir) throws IOException {
		org.apache.commons.io.FileUtils.copyDirectory(srcDir, destDir);
	}

	/**
	 * 删除目录及其全部内容，目录不存在时什么也不做
	 */
	public static void deleteDirectory(File directory) throws IOException {
		org.apache.commons.io.FileUtils.deleteDirectory(directory);
	}

	/**
	 * 读取XML文件为dom4j文档
	 */
	public static Document readXmlFile(File file) throws DocumentException {
		// A new SAXReader with dom4j's default settings is used per call; parse errors surface as
		// DocumentException.
		return new SAXReader().read(file);
	}
}
