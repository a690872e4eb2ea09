/*
 * Reads, creates, merges and deletes upload file records through an injected MipUploadFileManager,
 * and on delete also removes the file on disk.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.datamanager.MipUploadFileManager;
import com.calvolia.mip.dataaccess.vo.MipUploadFile;
import com.calvolia.mip.service.BaseService;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MipUploadFileServiceImpl extends BaseService {

	@Autowired
	private MipUploadFileManager mipUpdateFileManager;

	/**
	 * 根据itemid查找上传文件
	 * 
	 * @param itemid
	 * @return
	 * @throws DaoException
	 */
	public MipUploadFile getByItemid(String itemid) throws DaoException {
		return this.mipUpdateFileManager.findByItemid(itemid);
	}

	public void createUploadFile(MipUploadFile file) throws DaoException {
		this.mipUpdateFileManager.create(file);
	}
	
	public void mergeUploadFile(MipUploadFile file)throws DaoException {
		this.mipUpdateFileManager.merge(file);
	}

	public void clearCache() throws DaoException {
	}

	/**
	 * 删除磁盘上的文件及其记录
	 * 
	 * @param file
	 * @throws DaoException
	 */
	public void delete(MipUploadFile file) throws DaoException {
		// The disk file at filepath is removed before the record; File.delete signals failure only
		// by returning false, which is not checked, so the record is deleted either way.
		new File(file.getFilepath()).delete();
		this.mipUpdateFileManager.delete(file);
	}
}
