/*
 * Spring service that reads and writes MipLdapReflect records through an autowired
 * MipLdapReflectManager, either one record by primary key or all records of an ldap_id.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.dataaccess.datamanager.MipLdapReflectManager;
import com.calvolia.mip.dataaccess.vo.MipLdapReflect;
import com.calvolia.mip.service.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MipLdapReflectServiceImpl extends BaseService {
	@Autowired
	private MipLdapReflectManager mipLdapReflectManager;

	/**
	 * Returns the records stored under the given ldap_id, as the manager finds them.
	 */
	public List<MipLdapReflect> findMipLdapReflects(String ldap_id)
			throws DaoException {
		return mipLdapReflectManager.findMipLdapReflects(ldap_id);
	}

	/**
	 * Removes every record stored under the given ldap_id in one manager call.
	 */
	public void deleteAll(String ldap_id) {
		this.mipLdapReflectManager.deleteAll(ldap_id);
	}

	/**
	 * DaoException is caught and rethrown as a RuntimeException here and in merge and delete below.
	 * These methods return normally only when the write succeeded.
	 */
	public void createMipLdapReflect(MipLdapReflect entity) {
		try {
			this.mipLdapReflectManager.create(entity);
		} catch (DaoException e) {
			throw new RuntimeException(e);
		}
	}

	public void mergeMipLdapReflect(MipLdapReflect entity) {
		try {
			this.mipLdapReflectManager.merge(entity);
		} catch (DaoException e) {
			throw new RuntimeException(e);
		}
	}

	public MipLdapReflect getMipLdapReflect(String id) {
		return this.mipLdapReflectManager.getByPk(id);
	}

	/**
	 * Looks the record up by primary key first, so an unknown id deletes nothing and throws
	 * nothing.
	 */
	public void deleleMipLdapReflect(String id) {
		MipLdapReflect entity = getMipLdapReflect(id);
		if (entity != null)
			try {
				this.mipLdapReflectManager.delete(entity);
			} catch (DaoException e) {
				throw new RuntimeException(e);
			}
	}
}
