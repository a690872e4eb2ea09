/*
 * Builds one user's contact directory as dom4j XML, using the branch and user services. Branches
 * form a tree keyed by parent id. getContactCatelogTree and getFullContactCatelogTree both walk
 * that tree recursively from the user's enterprise id: the first produces nested item elements
 * that link to each branch's contacts, and the second produces a multiselect object tree that
 * lists branches and their users. getUserInCatelog lists one branch's users with their contact
 * attributes. Both services come from the bean factory in the constructor, so the factory must be
 * ready before an instance is created.
 */
package com.calvolia.mip.adapter.sso.contact;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.ui.MipUi;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * MIP标准的通讯录接口实现,MIP标准通讯录提供的功能包括:
 * 1.列出通讯录全部分类.
 * 2.列出分类下联系人.
 */
public class MipContactImp extends AbstractContact {

    private static Logger log = Logger.getLogger(MipContactImp.class);
	private MipBranchServiceImpl mipBranchServiceImpl = null;
	private MipSysuserServiceImpl mipSysuserServiceImpl = null;

	/**
	 * Session user; its enterprise id is the root branch of every tree built here.
	 */
	private MipSysuser user = null;

    /**
     * 构造函数
     * @param user
     */
   public MipContactImp(MipSysuser user) {
       super(user);

		// Lookups are by bean name and cast to the concrete service classes, so a differently
		// typed bean fails here with a ClassCastException.
		mipBranchServiceImpl = (MipBranchServiceImpl) ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
		mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");

	   this.user = user;
   }

   /**
    * 获取分类列表
    * @return
    */
   @Override
   public Document getContactCatelogTree() {
       Document doc = null;
       try{
    		// The enterprise id doubles as the id of the top branch.
    		MipBranch rootBranch = mipBranchServiceImpl.findMipBranchByID(user.getEnterpriseid());
    		Document catelogDoc = getBranchDocument(rootBranch);
    		if (catelogDoc!= null )
     	   doc = catelogDoc;

       }catch(Exception e){
           log.warn("",e);
       }
       return doc;
   }

   /**
    * 获取分类下的联系人
    * @param BranchId
    * @return
    */
   @Override
   public Document getUserInCatelog(String BranchId) {
		Document doc = null;
		try {
			doc = DocumentHelper.parseText("<item/>");
		} catch (DocumentException e) {
           log.warn("",e);
		}
		try {
			Element rootEle = doc.getRootElement();
			List lists = mipSysuserServiceImpl.findMipSysuserListByBranchID(BranchId);
			// The branch is looked up once, so every entry gets the same department name.
			MipBranch branch = mipBranchServiceImpl.findMipBranchByID(BranchId);

			Iterator iterator = lists.iterator();

			String EnterpriseName = "";
			boolean getEnt = true;

			while (iterator.hasNext()) {
				// This local shadows the field user, so the enterprise lookup below uses the
				// listed user's enterprise, not the session user's.
				MipSysuser user = (MipSysuser) iterator.next();

				Element userEle = rootEle.addElement("item");

				// Null fields are replaced on the user object itself, so the attribute gets an
				// empty string instead.
				if (user.getTruename() == null)
					user.setTruename("");
				userEle.addAttribute("name", user.getTruename());

				if (user.getEmail() == null)
					user.setEmail("");
				userEle.addAttribute("mail", user.getEmail());

				userEle.addAttribute("workphone", user.getCompanytel());

				if (user.getHometel() == null)
					user.setHometel("");
				userEle.addAttribute("homephone", user.getHometel());

				if (user.getMobile() == null)
					user.setMobile("");
				userEle.addAttribute("mobilephone", user.getMobile());

				String BranchName = "";
				if (branch != null)
					BranchName = branch.getBranchname();

				userEle.addAttribute("department", BranchName);

				userEle.addAttribute("id", user.getId());

				// The enterprise name is fetched only for the first user and reused for the rest,
				// so all entries share that unit.
				if (getEnt) {
					getEnt = false;
					MipBranch rootBranch = mipBranchServiceImpl
							.findMipBranchByID(user.getEnterpriseid());
					if (rootBranch != null)
						EnterpriseName = rootBranch.getBranchname();
				}
				userEle.addAttribute("unit", EnterpriseName);
			}
			// With no users the result is a bare item element; an exception part way returns the
			// entries added so far.
			return doc;
		} catch (Exception e) {
		}
		return doc;
   }

   /**
    * 生成BranchDocument
    * @param branch
 * @return
    */
   private Document getBranchDocument(MipBranch branch)
   {
		Document doc = null;
		try {
			// If branch is null, the next line throws after doc exists, so the caller gets a bare
			// item element rather than null; a child that fails the same way is still attached as
			// a bare item.
			doc = DocumentHelper.parseText("<item/>");
			Element rootEle = doc.getRootElement();
			rootEle.addAttribute("caption", branch.getBranchname());
			// Each node links to the contact-user action with its own branch id, the id
			// getUserInCatelog takes.
			rootEle.addAttribute("href", "?action=contactuser&department="
					+ branch.getId());
			List branchList = mipBranchServiceImpl
					.findBranchListByParentID(branch.getId());

			Iterator iterator = branchList.iterator();
			while (iterator.hasNext()) {
				MipBranch childBranch = (MipBranch) iterator.next();
				// Depth-first: each child's subtree is fully built before it is appended, in list
				// order.
				Document childDoc = getBranchDocument(childBranch);
				if (childDoc != null)
					doc.getRootElement().add(childDoc.getRootElement());
			}
			return doc;
		} catch (Exception e) {
			log.warn("", e);
		}
		return doc;
   }

   @Override
   public Document getFullContactCatelogTree(String catalogid) {

       Document doc = null;
       try {
           doc = DocumentHelper.parseText("<object/>");
           Element rootElem = doc.getRootElement();
           rootElem.addAttribute("type", "multiselect");
           rootElem.addAttribute("style", "formtree");
           rootElem.addAttribute("name", "contacttree");
           // Caption text comes from the localized string table.
           rootElem.addAttribute("caption", MipUi.get("miplib_MipContactImp_1"));
           rootElem.addAttribute("writeable", "false");

           // Returns the root element just created; the recursion then starts at the session
           // user's enterprise id with both filters off.
           Element objElement = (Element) doc.selectSingleNode("/object");

           // 开始递归查找所有List
           getFullContactCatelogTree_Next(user.getEnterpriseid(), objElement, false, false, user.getId()); // 递归开始

       }catch(Exception e){
           log.warn("",e);
       }
       return doc;
   }

   /**
    * 递归生成通讯录列表Document
    * @param catalogid
    * @param listElem
    * @param onlyBizUser
    * @param killmyself
    * @param currentUserId
    * @return
    * @throws DaoException
    */
   private Element getFullContactCatelogTree_Next(String catalogid,
           Element listElem, boolean onlyBizUser, boolean killmyself,
           String currentUserId) throws DaoException {


		// An empty catalog id switches to the top-level branches instead of the children of a
		// parent.
		List listChildCatalog = mipBranchServiceImpl.findBranchListByParentID(catalogid);
		if(catalogid.length()==0)
			listChildCatalog = mipBranchServiceImpl.findRootBranchs();

       for (int i = 0; i < listChildCatalog.size(); i++) {
           Element nodeElem = listElem.addElement("item");
           MipBranch cat = (MipBranch) listChildCatalog.get(i);
           // Caption is a localized prefix followed by the branch name.
           nodeElem.addAttribute("caption", MipUi.get("miplib_MipContactImp_2")+cat.getBranchname());

           // Sub-branch items are added under the node before its users, so each node lists child
           // branches first.
           List listCat = mipBranchServiceImpl.findBranchListByParentID(cat.getId()); // 判断该分组下是否有子分组
           if (listCat != null && listCat.size() > 0) { // 如果存在子分级,继续递归
        	   getFullContactCatelogTree_Next(cat.getId(), nodeElem,
                       onlyBizUser, killmyself, currentUserId);
           }
           // 开始查找该分级下的用户
           List listUser = mipSysuserServiceImpl.findMipSysuserListByBranchID(cat.getId());
           if (listUser != null && listUser.size() > 0) {
               for (int j = 0; j < listUser.size(); j++) {
                   // This local shadows the field user. Skipped are the user whose id equals the
                   // literal below, the current user when killmyself is set, and non-MIP users
                   // when onlyBizUser is set.
                   MipSysuser user = (MipSysuser) listUser.get(j);

                   // 过滤匿名用户/自己
                   if (user.getId().equals(
                           "00000000000000000000000000000000")
	                       || (currentUserId.equals(user.getId()) && killmyself))
                       continue;
                   // 过滤非Mip用户(在用户属性参数为只选择Mip用户及通讯录分类参数为只选择Mip用户的情况下过滤非Mip用户)
                   if (!user.isIsmipuser() && onlyBizUser) {
                       continue;
                   }

                   Element userElem = nodeElem.addElement("item");
                   // ServerConfig.UseTruename picks the display name: the real name when true, the
                   // login name otherwise.
                   userElem.addAttribute("caption", MipUi.get("miplib_MipContactImp_3")
                           + (ServerConfig.UseTruename ? user.getTruename() : user.getUsername()));

               }
           }
       }
       // Returns the same element passed in, now holding the added items.
       return listElem;
   }

}
