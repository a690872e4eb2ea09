/*
 * Serves the same contact queries from an LDAP directory, passing the client's enterprise code,
 * user name and password to the LDAP service on each call. Failures print a stack trace and yield
 * null; the full tree is not built and is always null.
 */
package com.calvolia.mip.adapter.sso.contact;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.ldap.service.impl.LdapServiceImpl;
import com.calvolia.mip.socket.ClientInfo;

import org.dom4j.Document;

public class MipLdapContactImp extends AbstractContact {
	private ClientInfo ci = null;
	private LdapServiceImpl ldapServiceImpl = null;

	public MipLdapContactImp(ClientInfo ci) {
		this.ci = ci;

		ldapServiceImpl = (LdapServiceImpl) ServerConfig.beanFacotry
				.getBean("ldapServiceImpl");
	}

	@Override
	public Document getContactCatelogTree() {
		Document doc = null;
		try{
			doc = ldapServiceImpl.getCatalogTree(ci.getEnterpriseCode(),ci.getUsername(),ci.getPassword());
		}catch(Exception e){
			e.printStackTrace();
		}
		return doc;
	}

	@Override
	public Document getUserInCatelog(String CatelogId) {
		Document doc = null;
		try{
			// CatelogId is passed on as the department whose users are listed.
			doc = ldapServiceImpl.getUsersInDept(ci.getEnterpriseCode(),ci.getUsername(),ci.getPassword(),CatelogId);
		}catch(Exception e){
			e.printStackTrace();
		}
		return doc;
	}

	@Override
	public Document getFullContactCatelogTree(String catalogid) {
		return null;
	}

}
