/*
 * Resolves an enterprise code to a branch id, uses that id to fetch the enterprise's LDAP URL from
 * the shared server config, then binds to LDAP with the caller's credentials. It either only
 * checks that the bind works or reads directory data as a dom4j Document. Each method creates,
 * opens and closes (in finally) its own LdapConnector, so nothing is kept between calls.
 */
package com.calvolia.mip.ldap.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.ldap.LdapConnector;
import com.calvolia.mip.ldap.LdapException;
import com.calvolia.mip.service.BaseService;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;

import org.dom4j.Document;

public class LdapServiceImpl extends BaseService{

	/**
	 * @param enterpriseCode	企业代码 
	 * 			username		域帐号
	 * 			password		域密码
	 * @return true 		验证成功
	 * 		   false 	    验证失败
	 * @throws DaoException
	 * @throws LdapException
	 */
	public boolean verifyUser(String enterpriseCode, String username, String password) throws DaoException, LdapException {
		// The branch id keys ServerConfig.MipEnterpriseConfigHashMap, and that entry's SSO URL is
		// the LDAP address used for the bind.
		String enterpriseid = mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterpriseCode).getId();
		String ldapUrl = ServerConfig.MipEnterpriseConfigHashMap.get(enterpriseid).getSsourl();
		
		// Null or empty passwords are refused before connecting, because an LDAP simple bind with
		// no password may be accepted as an anonymous login.
		if (password == null || password.length() == 0) {
			return false;
		}
		LdapConnector ldapConnector = new LdapConnector(ldapUrl, username, password);
		try {
			// Opening the connection is the whole check; no directory entry is read.
			ldapConnector.openConnection();
			return true;
		} catch (AuthenticationException e) {
			// 认证失败时返回false
		} catch (NamingException e) {
			// Only a rejected bind maps to false; any other naming failure is rethrown, so callers
			// can tell an outage from wrong credentials.
			throw new LdapException(e);
		} finally {
			ldapConnector.closeConnection();
		}
		// Reached only when the AuthenticationException catch falls through.
		return false;
	}
	
	/**
	 * @param enterpriseCode	企业代码 
	 * 			username		域帐号
	 * 			password		域密码
	 * @return Document
	 * @throws DaoException
	 */
	public Document getCatalogTree(String enterpriseCode, String username, String password) throws DaoException {
		String enterpriseid = mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterpriseCode).getId();
		String ldapUrl = ServerConfig.MipEnterpriseConfigHashMap.get(enterpriseid).getSsourl();
		
		LdapConnector ldapConnector = new LdapConnector(ldapUrl, username, password);
		try {
			ldapConnector.openConnection();
			// The tree is always read from the fixed base "O=zghx", whatever the enterprise;
			// rejected credentials and directory errors both give null.
			return ldapConnector.getUserContactTree("O=zghx");
		} catch (AuthenticationException e) {
			return null;
		} catch (NamingException e) {
			return null;
		} finally {
			ldapConnector.closeConnection();
		}
	}
	
	/**
	 * @param enterpriseCode	企业代码 
	 * 			username		域帐号
	 * 			password		域密码
	 * 			deptDn			部门的DN
	 * @return Document
	 * @throws DaoException
	 */
	public Document getUsersInDept(String enterpriseCode, String username, String password, String deptDn) throws DaoException {
		String enterpriseid = mipBranchManager.findMipBranchsByEnterpriseCodeOrderByOrders(enterpriseCode).getId();
		String ldapUrl = ServerConfig.MipEnterpriseConfigHashMap.get(enterpriseid).getSsourl();
		
		LdapConnector ldapConnector = new LdapConnector(ldapUrl, username, password);
		try {
			ldapConnector.openConnection();
			// deptDn is passed unchanged as the search base; any naming failure gives null.
			return ldapConnector.getUserInDn(deptDn);
		} catch (AuthenticationException e) {
			return null;
		} catch (NamingException e) {
			return null;
		} finally {
			ldapConnector.closeConnection();
		}
	}
}
