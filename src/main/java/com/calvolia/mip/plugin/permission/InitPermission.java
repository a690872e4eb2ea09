/*
 * Builds permission categories from the classpath resource userrole.xml. Each permissions element
 * becomes a MipCategory holding an array of MipPermission objects built from its permission
 * children. Every category is appended to a shared static list each time an instance is
 * constructed.
 */
package com.calvolia.mip.plugin.permission;

import com.calvolia.framework.plugin.config.MipCategory;
import com.calvolia.framework.plugin.config.MipPermission;
import com.calvolia.framework.util.XmlHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class InitPermission
{
	/**
	 * Shared by all instances and filled only by the constructor; constructing twice appends every
	 * category again, giving duplicates.
	 */
	public static final ArrayList<MipCategory> MipPlugiRoleCategoryList = new ArrayList<MipCategory>();

	public InitPermission()
	{
		InputStream in = InitPermission.class.getClassLoader().getResourceAsStream("userrole.xml");
		Document permissiondoc = DocumentHelper.createDocument();
		permissiondoc = XmlHelper.openXmlDocument(in);
		List<Element> permissionslist = permissiondoc.selectNodes("//permissions");
		for (int i = 0; i < permissionslist.size(); i++)
		{
			Element permissions = permissionslist.get(i);
			MipCategory cat = new MipCategory();
			cat.setCategoryname(permissions.attributeValue("permissionsname"));
			cat.setId(permissions.attributeValue("id"));
			List<Element> permissionlist = permissions.elements("permission");
			MipPermission[] mpns = new MipPermission[permissionlist.size()];
			for (int j = 0; j < permissionlist.size(); j++)
			{
				Element mpnElem = permissionlist.get(j);
				MipPermission mpn = new MipPermission();
				mpn.setId(mpnElem.attributeValue("id"));
				mpn.setPermissionname(mpnElem.attributeValue("permissionname"));
				// A missing or non-numeric privacybit makes Integer.parseInt throw
				// NumberFormatException, and categories added before it stay in the list.
				mpn.setPrivacybit(Integer.parseInt(mpnElem.attributeValue("privacybit")));
				mpns[j] = mpn;
			}
			cat.setMipPermission(mpns);
			MipPlugiRoleCategoryList.add(cat);
		}
	}
}
