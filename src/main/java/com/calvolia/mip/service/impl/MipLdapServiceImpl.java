/*
 * Passes LDAP configuration lookups and writes to an injected MipLdapManager. Reads return the
 * manager's results unchanged, while writes turn its checked DaoException into a RuntimeException
 * so callers need not declare it.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.datamanager.MipLdapManager;
import com.calvolia.mip.dataaccess.vo.MipLdap;
import com.calvolia.mip.service.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MipLdapServiceImpl extends BaseService {
	/**
	 * Spring injects this manager, and every method here delegates to it.
	 */
	@Autowired
	private MipLdapManager mipLdapManager;

	/**
	 * Overloads differ by filter: this page spans all rows, the next narrows the page to one
	 * enterprise id, and the third returns an unpaged list for an enterprise code.
	 */
	public HqlPage findLdaps(int pageNo, int pageSize) {
		return mipLdapManager.findLdaps(pageNo, pageSize);
	}

	public HqlPage findLdaps(String enterpriseid, int pageNo, int pageSize) {
		return mipLdapManager.findLdaps(enterpriseid, pageNo, pageSize);
	}

	public List<MipLdap> findLdaps(String enterprisecode) throws DaoException {
		return mipLdapManager.findLdaps(enterprisecode);
	}

	/**
	 * The answer comes straight from the manager's check on the url and enterprise id pair.
	 */
	public boolean isExsitLdap(String url, String enterpriseid)
			throws DaoException {
		return mipLdapManager.isExsitLdap(url, enterpriseid);
	}

	/**
	 * Create, merge and delete rethrow DaoException as an unchecked exception, so callers see the failure.
	 */
	public void createLdaps(MipLdap entity) {
		try {
			this.mipLdapManager.create(entity);
		} catch (DaoException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void mergeldaps(MipLdap entity) {
		try {
			this.mipLdapManager.merge(entity);
		} catch (DaoException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Declares no DaoException, so callers get the row or whatever the manager returns for an
	 * unknown id.
	 */
	public MipLdap getMipLdap(String id) {
		return this.mipLdapManager.getByPk(id);
	}

	/**
	 * A missing id is a no-op; failures in both the lookup and the delete are rethrown unchecked.
	 */
	public void deleteMipLdap(String id) {
		try {
			MipLdap entity = getMipLdap(id);
			if (entity != null)
				this.mipLdapManager.delete(entity);
		} catch (DaoException ex) {
			throw new RuntimeException(ex);
		}
	}
}
