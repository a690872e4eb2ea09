/*
 * Hibernate entity for mip_uploadfile tracking one resumable client upload: where the file lives,
 * how many bytes have arrived, whether it is finished and when data last came in. A resumed upload
 * starts from the offset held in uploadbytes.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 客户端断点续传的文件：itemid 为文件标识，uploadbytes 为已收到的字节数，
 * uploadcomplete 在 MD5 校验通过后置为 true，cachetime 为缓存小时数。
 */
@Entity
@Table(name="mip_uploadfile")
public class MipUploadFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String itemid;
	private String uid;
	private String filename;
	private String filepath;
	/**
	 * 还没收到任何数据的文件从 0 字节开始续传。
	 */
	private String uploadbytes = "0";
	/**
	 * Stays false until the content has been verified, so a row that has received every byte can
	 * still be incomplete.
	 */
	private boolean uploadcomplete;
	private int cachetime;
	/**
	 * A Calendar that stays null until a caller records the time of an upload.
	 */
	private Calendar lastuploadtime;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	/**
	 * The count is returned as text, so callers must parse it to a number. For example, after
	 * 1048576 bytes have arrived the value is "1048576", and the next chunk starts at that offset.
	 */
	public String getUploadbytes() {
		return uploadbytes;
	}

	public void setUploadbytes(String uploadbytes) {
		this.uploadbytes = uploadbytes;
	}

	public boolean isUploadcomplete() {
		return uploadcomplete;
	}

	public void setUploadcomplete(boolean uploadcomplete) {
		this.uploadcomplete = uploadcomplete;
	}

	public int getCachetime() {
		return cachetime;
	}

	public void setCachetime(int cachetime) {
		this.cachetime = cachetime;
	}

	public Calendar getLastuploadtime() {
		return lastuploadtime;
	}

	public void setLastuploadtime(Calendar lastuploadtime) {
		this.lastuploadtime = lastuploadtime;
	}
}
