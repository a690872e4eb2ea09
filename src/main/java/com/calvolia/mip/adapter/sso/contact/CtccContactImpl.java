/*
 * Builds dom4j documents for a contact directory from group, user, branch and user-extension
 * services fetched as beans in the constructor. The inner tree starts at an enterprise's root
 * group and recursively nests each group's child groups as item elements. The outer tree comes
 * whole from the personal-user service for the user given at construction. getUserInCatelog lists
 * a group's members with contact attributes plus optional self elements labelled from the
 * enterprise's XStream-stored extension settings, and the tree and user-list methods catch
 * exceptions instead of throwing them.
 */
package com.calvolia.mip.adapter.sso.contact;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipGroup;
import com.calvolia.mip.dataaccess.vo.MipSysUserExtend;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.UserExtend;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipGroupServiceImpl;
import com.calvolia.mip.service.impl.MipGroupUserServiceImpl;
import com.calvolia.mip.service.impl.MipPersonalUserServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserExtendServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.thoughtworks.xstream.XStream;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CtccContactImpl extends AbstractContact {

	private static Logger log = Logger.getLogger(MipContactImp.class);

	private MipBranchServiceImpl mipBranchServiceImpl = null;

	private MipSysuserServiceImpl mipSysuserServiceImpl = null;

	private MipPersonalUserServiceImpl mipPersonalUserServiceImpl = null;
	
    private MipSysuserExtendServiceImpl mipSysuserExtendServiceImpl = null;
	
    private MipGroupServiceImpl mipGroupServiceImpl = null;
    
    private MipGroupUserServiceImpl mipGroupUserServiceImpl = null;
    
    /**
     * One XStream instance shared by all instances and used only to read stored UserExtend XML in
     * getUserInCatelog.
     */
    private static XStream xstream = new XStream();

    static {
        // Installs XStream's default security, which restricts deserialization to permitted types;
        // the next line adds UserExtend, so stored XML naming any other non-default type fails to
        // deserialize.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypes(new Class[] { UserExtend.class });
    }
    
    /**
     * The logged-in user whose id getOuterContactCatelogTree passes to the personal-user service.
     */
    private MipSysuser user = null;
	
	/**
	 * Each bean is cast to its concrete service class, so a bean of another type under one of
	 * these names makes construction throw ClassCastException.
	 */
	public CtccContactImpl(MipSysuser user) {
		super(user);
		mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry
				.getBean("mipBranchServiceImpl");
		mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
				.getBean("mipSysuserServiceImpl");
		mipPersonalUserServiceImpl= (MipPersonalUserServiceImpl) ServerConfig.beanFacotry.getBean("mipPersonalUserServiceImpl");
		mipSysuserExtendServiceImpl= (MipSysuserExtendServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserExtendServiceImpl");
		mipGroupServiceImpl= (MipGroupServiceImpl) ServerConfig.beanFacotry.getBean("mipGroupServiceImpl");
		mipGroupUserServiceImpl= (MipGroupUserServiceImpl) ServerConfig.beanFacotry.getBean("mipGroupUserServiceImpl");
		this.user = user;
	}
	
	@Override
	public Document getContactCatelogTree() {
		return null;
	}
	
	/**
	 * Returns the internal contact catalog tree.
	 */
	public Document getInnerContactCatelogTree(String enterpString) {
		// A lookup failure is logged and null returned; a missing root group does not give null,
		// because getBranchDocument has already parsed an empty item before group.getGroupname()
		// fails, and it returns that attribute-less item.
		Document doc = null;
		try {
			MipGroup rootGroup = mipGroupServiceImpl.getGroupListByBranchid(enterpString);
			
			Document catelogDoc = getBranchDocument(rootGroup);
			if (catelogDoc != null) {
				doc = catelogDoc;
			}
		} catch (Exception e) {
			log.warn("", e);
		}
		return doc;
	}

	/**
	 * Returns the external contact catalog tree.
	 */
	public Document getOuterContactCatelogTree() {
		Document doc = null;
		try {
			doc=mipPersonalUserServiceImpl.findAllPersonalUser(user.getId());
		} catch (Exception e) {
			log.warn("", e);
		}
		return doc;
	}
	/**
	 * Turns a group into an item element with caption and href attributes, then recurses into each
	 * child group; parent links must form a tree, because a cycle would recurse without end.
	 */
	private Document getBranchDocument(MipGroup group) {
		Document doc = null;
		try {
			doc = DocumentHelper.parseText("<item></item>");
			Element rootEle = doc.getRootElement();
			rootEle.addAttribute("caption", group.getGroupname());
			// For a group with id g1 the link becomes ?action=contactctccuser&department=g1.
			rootEle.addAttribute("href", "?action=contactctccuser&department="
					+ group.getId());
			List grouplist = mipGroupServiceImpl.getGroupListByParentid(group.getId());
			for (Iterator iterator = grouplist.iterator(); iterator.hasNext();) {
				MipGroup childGroup = (MipGroup) iterator.next();
				Document childDoc = getBranchDocument(childGroup);
				if (childDoc != null) {
					doc.getRootElement().add(childDoc.getRootElement());
				}
			}
			return doc;
		} catch (Exception e) {
			log.warn("", e);
			// Returns whatever had been built before the failure, so a child that throws leaves
			// the children already appended in place and drops the rest.
			return doc;
		}
	}

	@Override
	public Document getFullContactCatelogTree(String catalogid) {
		return null;
	}
	
	@Override
	/**
	 * Returns the users of the given group.
	 */
	public Document getUserInCatelog(String BranchId) {
		// The literal always parses, so doc is non-null here; if it ever were null, the
		// NullPointerException below would be swallowed and null returned.
		Document doc = null;
		try {
			doc = DocumentHelper.parseText("<item/>");
		} catch (DocumentException e) {
			log.warn("", e);
		}
		try {

			Element rootEle = doc.getRootElement();
			// The member list and the group are each fetched once per call, not once per user.
			List lists=mipGroupUserServiceImpl.findUserListByGroupId(BranchId);
			MipGroup gourp=mipGroupServiceImpl.getMipGroupById(BranchId);
			String EnterpriseName = "";
			boolean getEnt = true;
			for (Iterator iterator = lists.iterator(); iterator.hasNext();) {
				// This local shadows the field of the same name, so the loop reads each member and
				// never the logged-in user.
				MipSysuser user = (MipSysuser) iterator.next();
				Element userEle = rootEle.addElement("item");
				// Nulls are replaced with empty strings on the user object itself, so the returned
				// entities are changed as a side effect; companytel is passed on without this
				// substitution.
				if(user.getTruename()==null)
					user.setTruename("");
				userEle.addAttribute("name", user.getTruename());
				if(user.getEmail()==null)
					user.setEmail("");
				userEle.addAttribute("mail", user.getEmail());
				userEle.addAttribute("workphone", user.getCompanytel());
				if(user.getHometel()==null)
					user.setHometel("");
				userEle.addAttribute("homephone", user.getHometel());
				if(user.getMobile()==null)
					user.setMobile("");
				userEle.addAttribute("mobilephone", user.getMobile());
				String BranchName = "";
				// Every member gets the same department name, which is empty when no group matches
				// BranchId.
				if (gourp != null)
					BranchName = gourp.getGroupname();
				userEle.addAttribute("department", BranchName);
				userEle.addAttribute("id", user.getId());
				// the enterprise name is looked up once, from the first user
				if (getEnt) {
					getEnt = false;
					MipBranch rootBranch = mipBranchServiceImpl
							.findMipBranchByID(user.getEnterpriseid());
					if (rootBranch != null)
						EnterpriseName = rootBranch.getBranchname();
				}
				userEle.addAttribute("unit", EnterpriseName);
				
				
				// The extension settings are fetched again for every member, even when members
				// share an enterprise.
				MipSysUserExtend mpue = mipSysuserExtendServiceImpl
						.getUserExtendByEnterpriseid(user.getEnterpriseid());
				
				if (mpue != null) {
					
					// If the stored XML is not a permitted type, or mpue holds no XML, the
					// exception is caught by the outer handler and the remaining members are
					// skipped.
					UserExtend ue = (UserExtend)xstream.fromXML(mpue.getUserextend());
					
					
					// Each non-empty label Cn adds one self element pairing it with the member's
					// Cn value; a label Title with a member value Manager gives self name Title
					// and value Manager.
					if (!StringUtils.isEmpty(ue.getC1())) {
	                    Element selfElem = userEle.addElement("self");

	                    selfElem.addAttribute("name", ue.getC1());
	                    selfElem
	                            .addAttribute("value", user.getC1());
					}

					if (!StringUtils.isEmpty(ue.getC2())) {
	                    Element selfElem = userEle.addElement("self");

	                    selfElem.addAttribute("name", ue.getC2());
	                    selfElem
	                            .addAttribute("value", user.getC2());
					}

					if (!StringUtils.isEmpty(ue.getC3())) {
	                    Element selfElem = userEle.addElement("self");

	                    selfElem.addAttribute("name", ue.getC3());
	                    selfElem
	                            .addAttribute("value", user.getC3());
					}

					if (!StringUtils.isEmpty(ue.getC4())) {
	                    Element selfElem = userEle.addElement("self");

	                    selfElem.addAttribute("name", ue.getC4());
	                    selfElem
	                            .addAttribute("value", user.getC4());
					}

					if (!StringUtils.isEmpty(ue.getC5())) {
	                    Element selfElem = userEle.addElement("self");

	                    selfElem.addAttribute("name", ue.getC5());
	                    selfElem
	                            .addAttribute("value", user.getC5());
					}
					
					
				}

			}

		} catch (Exception ex) {

		}
		// After a swallowed failure this is the partial document holding the members processed up
		// to that point.
		return doc;


	}
	
	

}
