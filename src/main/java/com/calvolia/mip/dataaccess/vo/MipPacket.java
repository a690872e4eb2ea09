/*
 * Maps an uploaded client install package to mip_packet. Each row records the owning enterprise, a
 * display name, the target device model and the stored file name.
 */
package com.calvolia.mip.dataaccess.vo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 企业上传的客户端安装包，文件存于 installdir/packet/ 下的 sourcetruename，
 * mobiletype 为适用的机型。
 */
@Entity
@Table(name="mip_packet")
public class MipPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String enterpriseid;
	private String packetname;
	/**
	 * mobiletype is text naming the device model, not a mapped link to a MipMobileType row.
	 */
	private String mobiletype;
	/**
	 * Only the stored file name is persisted, and nothing in this class touches the file, so
	 * deleting a row leaves the file it names in place.
	 */
	private String sourcetruename;

	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getPacketname() {
		return packetname;
	}

	public void setPacketname(String packetname) {
		this.packetname = packetname;
	}

	public String getMobiletype() {
		return mobiletype;
	}

	public void setMobiletype(String mobiletype) {
		this.mobiletype = mobiletype;
	}

	public String getSourcetruename() {
		return sourcetruename;
	}

	public void setSourcetruename(String sourcetruename) {
		this.sourcetruename = sourcetruename;
	}
}
