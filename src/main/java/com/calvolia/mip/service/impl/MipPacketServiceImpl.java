/*
 * Manages packet records that belong to an enterprise, working through the inherited
 * mipPacketManager. Creating a packet fails when the same enterprise already has a packet with
 * that name. Each deletion also removes the packet's stored file, found under the install
 * directory's packet folder by the record's source true name. Listing returns 20 records per page.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipPacket;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;

import java.io.File;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipPacketServiceImpl extends BaseService {

	public void createMP(MipPacket mp) throws DaoException {
		// Only the duplicate check uses the trimmed name, and the record is saved as given, so " a
		// " is checked as "a".
		if (this.isThisMpExist(mp.getPacketname().trim(), mp.getEnterpriseid())) {
			throw new IllegalArgumentException(MipUi.get("miplib_MipPacketServiceImpl_1"));
		}
		mipPacketManager.create(mp);
	}

	public HqlPage getMpList(int pageid, String enterpriseid) {
		return mipPacketManager.pagedQuery(
				"from MipPacket as mp where mp.enterpriseid = ?",
				new String[] { enterpriseid },
				new Type[] { Hibernate.STRING }, pageid, 20);
	}

	public void delMp(String m_ids) throws DaoException {
		// m_ids is a comma-separated id list: "7,9" deletes record 7 and then record 9. An unknown
		// id throws, and by then the ids before it have already been handled by this loop.
		String[] ids = m_ids.split(",");
		if (ids != null && ids.length >= 0) {
			for (int i = 0; i < ids.length; i++) {
				MipPacket mp = mipPacketManager.getByPk(ids[i]);
				if (mp == null) {
					throw new IllegalArgumentException(
							MipUi.get("miplib_MipPacketServiceImpl_2"));
				}
				String filename = mp.getSourcetruename();
				// The file is removed before the record, and a missing file doesn't stop the
				// record from being deleted.
				File file = new File(ServerConfig.installdir + "/packet/" + filename);
				if (file.exists()) {
					file.delete();
				}
				mipPacketManager.delete(mp);
			}
		}
	}

	/**
	 * The name and enterprise id must both match exactly; any hit counts as existing.
	 */
	public boolean isThisMpExist(String packetname, String enterpriseid)
			throws DaoException {
		List<MipPacket> list = (List<MipPacket>) mipPacketManager
				.find(
						"from MipPacket where packetname =? and enterpriseid =?",
						new String[] { packetname, enterpriseid });
		if (list == null || list.isEmpty()) {
			return false;
		}
		return true;
	}

	public MipPacket getMpbyId(String id) {
		return mipPacketManager.getByPk(id);

	}

	public List getPacketByMobileidAndEnterpriseid(String mobileid, String id)
			throws DaoException {
		return this.mipPacketManager.getPacketByMobileidAndEnterpriseid(
				mobileid, id);
	}

	public List<MipPacket> getMPList() throws DaoException {
		return this.mipPacketManager.loadAll();
	}

	public void deleteByEnterpriseid(String enterpriseid) throws DaoException {
		// Only the ids are selected here, and then each record is loaded by primary key so that
		// its file name can be read before it is deleted.
		List<String> ids = mipPacketManager.find(
				"select mp.id from MipPacket as mp where mp.enterpriseid = ?",
				(Object) enterpriseid);
		if (ids != null && !ids.isEmpty()) {
			for (int i = 0; i < ids.size(); i++) {
				MipPacket mp = mipPacketManager.getByPk(ids.get(i));
				if (mp == null) {
					throw new IllegalArgumentException(
							MipUi.get("miplib_MipPacketServiceImpl_3"));
				}
				String filename = mp.getSourcetruename();
				File file = new File(ServerConfig.installdir + "/packet/" + filename);
				if (file.exists()) {
					file.delete();
				}
				mipPacketManager.delete(mp);
			}
		}
	}

}
