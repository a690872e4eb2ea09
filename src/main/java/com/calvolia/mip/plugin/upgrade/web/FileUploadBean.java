/*
 * Holds only the uploaded file's MultipartFile reference, which stays null until binding sets it.
 */
package com.calvolia.mip.plugin.upgrade.web;

import org.springframework.web.multipart.MultipartFile;

/**
 * Command object of UpgradeImportUploadController: the uploaded upgrade package, bound by Spring
 * from the multipart field "file".
 */
public class FileUploadBean {

	/** 上传的升级文件 */
	private MultipartFile file;

	public MultipartFile getFile() {
		return file;
	}

	public void setFile(MultipartFile file) {
		this.file = file;
	}
}
