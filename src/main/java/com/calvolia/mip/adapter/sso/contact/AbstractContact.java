package com.calvolia.mip.adapter.sso.contact;

import com.calvolia.mip.dataaccess.vo.MipSysuser;

import org.dom4j.Document;

/**
 * Base class for contact directory sources. Both constructors ignore their arguments, so a
 * subclass must keep the user itself if it needs it.
 */
public abstract class AbstractContact {

	public AbstractContact(MipSysuser user) {
	}

	public AbstractContact() {
	}

	/**
	 * Returns the contact catalog tree.
	 */
	public abstract Document getContactCatelogTree();

	/**
	 * Returns the users in the given department.
	 */
	public abstract Document getUserInCatelog(String DepartmentId);

	/**
	 * Returns the full contact catalog tree.
	 */

	public abstract Document getFullContactCatelogTree(String catalogid);

}
