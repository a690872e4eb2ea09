/*
 * Wraps a JNDI LDAP context to read users and organisational branches and turn them into dom4j
 * item documents or LdapUserinfo objects. openConnection must run first, because every query uses
 * the context it creates. getUserContactTree builds a nested tree through the recursive
 * getBranchDocument. getUserInDn lists the users one level under a department DN. getUserinfoByDN
 * looks up a single user by CN.
 */
package com.calvolia.mip.ldap;

import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.HttpHelper;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class LdapConnector {
	private String userDN = "";
	private String ldapUrl = "";
	private String password = "";
	/**
	 * Stays null until openConnection succeeds; any query made before then throws a
	 * NullPointerException from the ctx call.
	 */
	private LdapContext ctx = null;

	public LdapConnector(String ldapUrl, String userDN, String password) {
		this.ldapUrl = ldapUrl;
		this.userDN = userDN;
		this.password = password;
	}

	/**
	 * Returns a root item with one child item per entry one level under deptDN. On a naming error,
	 * the items built so far are kept.
	 */
	public Document getUserInDn(String deptDN) {
		Document doc = null;
		try {
			doc = DocumentHelper.parseText("<item/>");
		} catch (DocumentException e1) {
		}
		SearchControls sc = new SearchControls();
		// One-level scope returns only the direct children of deptDN, not deeper entries.
		sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		try {
			NamingEnumeration results = ctx
					.search(deptDN, "(CN=*)", sc);

			// Attribute names are the ones requested for each entry; any that are absent leave
			// their field as an empty string.
			String[] attsString = new String[6];
			attsString[0] = "telephonenumber";
			attsString[1] = "mobile";
			attsString[2] = "department";
			attsString[3] = "companyname";
			attsString[4] = "SN";
			attsString[5] = "mail";
			while (results != null && results.hasMore()) {
				SearchResult entry = (SearchResult) results.next();
				Attributes attrs = ctx.getAttributes(entry
						.getNameInNamespace(), attsString);

				String workphone = "";
				String mobile = "";
				String homephone = "";
				String department = "";
				String fullName = "";
				String mail = "";

				if (attrs.get("telephonenumber") != null
						&& attrs.get("telephonenumber").get() != null)
					workphone = (String) attrs.get("telephonenumber").get();
				if (attrs.get("mobile") != null)
					if (attrs.get("mobile").get() != null)
						mobile = (String) attrs.get("mobile").get();
					else
						mobile = "";

				if (attrs.get("department") != null
						&& attrs.get("department").get() != null)
					department = (String) attrs.get("department").get();

				if (attrs.get("SN") != null && attrs.get("SN").get() != null)
					fullName = (String) attrs.get("SN").get();

				if (attrs.get("mail") != null && attrs.get("mail").get() != null)
					mail = (String) attrs.get("mail").get();

				Element userEle = doc.getRootElement().addElement("item");
				userEle.addAttribute("name", fullName);
				userEle.addAttribute("mail", mail);
				userEle.addAttribute("mobilephone", mobile);
				userEle.addAttribute("workphone", workphone);
				// No home phone attribute is read, so homephone is always empty.
				userEle.addAttribute("homephone", homephone);
				userEle.addAttribute("department", department);
				userEle.addAttribute("unit", ""); // 未在LDAP中提供
			}
		} catch (NamingException e) {
			e.printStackTrace();
		}
		
		return doc;
	}

	/**
	 * An empty baseDN defaults to "O=*". The value is wrapped in parentheses with a trailing "*",
	 * so "OU=Sales" becomes the prefix filter "(OU=Sales*)".
	 */
	public Document getUserContactTree(String baseDN) {
		if (StringUtils.isEmpty(baseDN))
			baseDN = "O=*";
		
		Document doc = null;
		try {
			doc = DocumentHelper.parseText("<item/>");
			doc.getRootElement().addAttribute("caption", MipUi.get("miplib_LdapConnector_1"));

			// Searches one level under the context's own base, given by an empty DN.
			Document catelogDoc = getBranchDocument("", "(" + baseDN + "*)");

			if (catelogDoc != null) {
				// Children are copied because a dom4j element can belong to only one parent.
				for (int i = 0; i < catelogDoc.getRootElement().elements()
						.size(); i++) {
					Element childElement = (Element) catelogDoc
							.getRootElement().elements().get(i);

					doc.getRootElement().add(childElement.createCopy());
				}
				return doc;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return doc;
	}

	/**
	 * Recursive: each entry found becomes an item, and its sub-branches come from a further
	 * one-level search with the filter "OU=*", which ends when a level has no OU entries.
	 */
	private Document getBranchDocument(String dn, String filter) {
		Document doc = null;
		try {
			doc = DocumentHelper.parseText("<item/>");
			Element rootEle = doc.getRootElement();
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);

			NamingEnumeration results = null;
			try {
				results = ctx.search(dn, filter, sc);
				while (results != null && results.hasMore()) {
					SearchResult entry = (SearchResult) results.next();
					Element subElement = DocumentHelper
							.createElement("item");
					// The caption is the text after the first "=" of the relative name, so
					// "OU=Sales" gives "Sales".
					subElement.addAttribute("caption", entry.getName().split(
							"=")[1]);
					// The full DN is URL-encoded as UTF-8 so that it can be carried in the query
					// string.
					subElement.addAttribute("href", "?action=contactuserldap&department="
							+ HttpHelper.encode(entry.getNameInNamespace(),
									"utf-8"));
					
					Document childDoc = getBranchDocument(entry
							.getNameInNamespace(), "OU=*");

					if (childDoc != null) {
						if (childDoc.getRootElement().elements().size() > 0) {
							for (int i = 0; i < childDoc.getRootElement()
									.elements().size(); i++) {
								Element childElement = (Element) childDoc
										.getRootElement().elements().get(i);

								subElement.add(childElement.createCopy());

							}
						}
					}

					// On a naming error the loop stops, and the items added so far are still
					// returned.
					rootEle.add(subElement.createCopy());
				}
			} catch (NamingException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Uses simple bind with the stored DN and password; JNDI throws AuthenticationException when
	 * the credentials are rejected.
	 */
	public void openConnection() throws AuthenticationException,
			NamingException {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, ldapUrl);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, userDN);
		env.put(Context.SECURITY_CREDENTIALS, password);

		ctx = new InitialLdapContext(env, null);		
	}

	/**
	 * Close errors are ignored, and ctx keeps its reference afterwards.
	 */
	public void closeConnection() {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
				}
			}
	}
	
	/**
	 * Only the first match is used. Returns null when nothing matches or a naming error occurs.
	 */
	public LdapUserinfo getUserinfoByDN(String username){
		SearchControls sc = new SearchControls();
		sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		NamingEnumeration results = null;
		
		try{
			// the user name is passed as a filter argument so that it gets escaped
			results = ctx.search( "", "(CN={0})", new Object[] { username }, sc);
					
			String[] attsString = new String[6];
			attsString[0] = "telephonenumber";
			attsString[1] = "mobile";
			attsString[2] = "department";
			attsString[3] = "companyname";
			attsString[4] = "SN";
			attsString[5] = "mail";
			// The returned username is the value passed in, while userDN comes from the entry that
			// was found.
			if(results != null && results.hasMore()) {
				SearchResult entry = (SearchResult) results.next();
				Attributes attrs = ctx.getAttributes(entry
						.getNameInNamespace(), attsString);	

				String workphone = "";
				String mobile = "";
				String homephone = "";
				String department = "";
				String fullName = "";
				String mail = "";

				if (attrs.get("telephonenumber") != null && attrs.get("telephonenumber").get() != null)
					workphone = (String) attrs.get("telephonenumber").get();
				if (attrs.get("mobile") != null)
					if (attrs.get("mobile").get() != null)
						mobile = (String) attrs.get("mobile").get();
					else
						mobile = "";

				if (attrs.get("department") != null
						&& attrs.get("department").get() != null)
					department = (String) attrs.get("department").get();

				if (attrs.get("SN") != null && attrs.get("SN").get() != null)
					fullName = (String) attrs.get("SN").get();

				if (attrs.get("mail") != null && attrs.get("mail").get() != null)
					mail = (String) attrs.get("mail").get();

				LdapUserinfo user = new LdapUserinfo();
				user.setDepartment(department);
				user.setFullName(fullName);
				user.setHomephone(homephone);
				user.setWorkphone(workphone);
				user.setMail(mail);
				user.setMobile(mobile);
				user.setUserDN(entry.getNameInNamespace());
				user.setUsername(username);
				return user;	
			}
		} catch(NamingException e){
			e.printStackTrace();
		}
		return null;
	}
	
	public String getLdapUrl() {
		return ldapUrl;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getUserDN() {
		return userDN;
	}
}
