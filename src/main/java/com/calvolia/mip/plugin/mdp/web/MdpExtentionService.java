/*
 * Serves admin-only web calls that list, read, create, update and delete MdpExtention records, and
 * returns the results as dom4j XML documents or integer codes. Each public method first checks
 * isAdmin on the session and returns null or -1 if it fails. It then calls init, which fetches
 * three service beans into static fields shared by all instances. Records are enriched with user
 * real names and branch names looked up per row. Enterprise admins are confined to their session's
 * "enterpriseid": the list is filtered by it, and isOtherEnterprise blocks reads, updates and
 * deletes of other enterprises' records.
 */
package com.calvolia.mip.plugin.mdp.web;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.mkey.web.Services;
import com.calvolia.mip.mkey.web.util.WebUtil;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;
import com.calvolia.mip.plugin.mdp.service.impl.MdpExtentionServiceImpl;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MdpExtentionService extends Services {

	/**
	 * Static service reference that stays null until init runs, then is shared across instances
	 * and requests.
	 */
	private static MdpExtentionServiceImpl mdpExtentionServiceImpl = null;

	private static MipSysuserServiceImpl mipSysuserServiceImpl = null;

	private static MipBranchServiceImpl mipBranchServiceImpl = null;

	/**
	 * Fetches each bean from ServerConfig's factory only while its field is still null, so later
	 * calls reuse the first lookup. Every public method calls this right after the admin check,
	 * before any service field is used.
	 */
	private void init(){
		if(mdpExtentionServiceImpl == null){
			mdpExtentionServiceImpl = (MdpExtentionServiceImpl)ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
		}
		if(mipSysuserServiceImpl == null){
			mipSysuserServiceImpl = (MipSysuserServiceImpl)ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		}
		if(mipBranchServiceImpl == null){
			mipBranchServiceImpl = (MipBranchServiceImpl)ServerConfig.beanFacotry.getBean("mipBranchServiceImpl");
		}
	}

	public Document loadExtList(String strPageId,HttpSession session)
	throws IOException,DocumentException,DaoException{
		if(!this.isAdmin(session)){
			return null;
		}

		this.init();


		// The defaults are page 1 with 15 rows. An empty, non-numeric or below-1 strPageId falls
		// back to page 1, so "abc" and "-3" both give page 1.
		int pageid = 1;
		int pagesize = 15;

		if(StringUtils.isNotEmpty(strPageId)){
			try{
				pageid = Integer.parseInt(strPageId);
			}catch(Exception e){
				pageid = 1;
			}
		}

		if(pageid<=0){
			pageid = 1;
		}
		if(pagesize<=0){
			pagesize = 15;
		}

		//只显示自己企业用户
		String enterpriseid = session.getAttribute("enterpriseid").toString();

		// Fetches one page of records for the session's "enterpriseid". That attribute must be
		// present, since toString is called on it.
		HqlPage page = mdpExtentionServiceImpl.getMdpExtentionList(enterpriseid,pageid,pagesize);

		Document returnDoc = DocumentHelper.createDocument(DocumentHelper.createElement("root"));
		Element elemRoot = returnDoc.getRootElement();

		if(page!=null && page.getTotalSize()>0){
			int pageCount = page.getTotalPageCount();
			int logsCount = page.getTotalSize();

			// WebUtil.perPage fills the first and last page numbers to show as links. The pages
			// element is added only when both are positive and in order, and the current page is
			// marked cur="true". For example, a range of 1..5 with pageid 3 yields five page
			// elements, with the third one flagged.
			int[] perPage = new int [2];
			perPage = WebUtil.perPage(pageid,pageCount,perPage);

			if(perPage[0]>0 && (perPage[1]>0)&(perPage[0] <= perPage[1])){

				Element elemPage = elemRoot.addElement("pages");

				for (int i = perPage[0]; i <= perPage[1]; i++) {
					if (i == pageid) {
						elemPage.addElement("page").addAttribute("page",String.valueOf(i)).addAttribute("cur", "true");
					} else {
						elemPage.addElement("page").addAttribute("page",String.valueOf(i));
					}
				}
				elemPage = null;
			}

			// Paging attributes are written only when at least one record exists, so an empty
			// result returns a bare root element.
			elemRoot.addAttribute("pageCount", String.valueOf(pageCount)).addAttribute("logsCount", String.valueOf(logsCount)).addAttribute("pageId", String.valueOf(pageid)).addAttribute("pageSize", String.valueOf(pagesize));

			List<MdpExtention> extList = (List)page.getResult();

			Element elemExts = elemRoot.addElement("exts");
			Element elemExt = null;

			MipSysuser user = null;
			String strUserName = null;

			String strBranchName = null;
			MipBranch branch = null;
			// Null entries are skipped. Each row costs two lookups: the user by userid and the
			// branch by the record's enterpriseid. A missing user or branch is shown with a fixed
			// placeholder name, and the row is still kept.
			for(MdpExtention ext:extList){
				if(ext!=null){

					user = this.mipSysuserServiceImpl.findMipSysuserByID(ext.getUserid());
					if(user==null){
						strUserName = "不存在";
					}else{
						strUserName = user.getTruename();
					}

					branch = this.mipBranchServiceImpl.findMipBranchByID(ext.getEnterpriseid());
					if(branch==null){
						strBranchName = "不存在";
					}else{
						strBranchName = branch.getBranchname();
					}
					elemExt = elemExts.addElement("ext");
					elemExt.addAttribute("id",ext.getId()).addAttribute("userid",ext.getUserid()).addAttribute("username",strUserName).addAttribute("enterpriseName",strBranchName).addAttribute("sysid",ext.getSysid()).addAttribute("oauser",ext.getOauser()).addAttribute("mobile",ext.getMobile());
				}
				elemExt = null;
				ext = null;
			}
		}

		debug(returnDoc.asXML());
		return returnDoc;


	}


	/**
	 * The tmp argument is not read. Enterprise admins get only their own branch, while other
	 * admins get every root branch; each becomes a branch element with id, shortname and
	 * branchname. A DaoException on the single-branch lookup is printed and leaves the root empty.
	 */
	public Document getEnterpriseList(String tmp,HttpSession session)
	throws DaoException, DocumentException, IOException {

		if(!this.isAdmin(session)){
			return null;
		}

		this.init();

		Document returnDoc = DocumentHelper.createDocument(DocumentHelper.createElement("root"));

		Element elemRoot = returnDoc.getRootElement();

		if(isEnterpriseAdmin(session)){
			//只列出本企业的信息
			String enterpriseid = session.getAttribute("enterpriseid").toString();

			try {
				MipBranch branch = this.mipBranchServiceImpl.findMipBranchByID(enterpriseid);

				if(branch!=null){

					Element elemBranch = elemRoot.addElement("branch");
					elemBranch.addAttribute("id",branch.getId());
					elemBranch.addAttribute("shortname",branch.getShortname());
					elemBranch.addAttribute("branchname",branch.getBranchname());
				}

			} catch (DaoException e) {
				e.printStackTrace();
			}

		}else{//不是网点管理员，则列出全部的数据
			List<MipBranch> listBranch = this.mipBranchServiceImpl.findRootBranchs();
			if(listBranch!=null && listBranch.size()>0){

				Element elemBranch = null;
				for(MipBranch branch:listBranch){
					elemBranch = elemRoot.addElement("branch");
					elemBranch.addAttribute("id",branch.getId());
					elemBranch.addAttribute("shortname",branch.getShortname());
					elemBranch.addAttribute("branchname",branch.getBranchname());

					branch = null;
					elemBranch = null;

				}
			}
		}

		debug(returnDoc.asXML());
		return returnDoc;
	}

	/**
	 * Returns -1 when the caller is not an admin or when type is neither "create" nor "update"
	 * (compared case-insensitively). Otherwise it returns the service's result. The password is
	 * Base64-encoded before it is stored, and getMdpExt decodes it back.
	 */
	public int updateMdpExt(String type,String id,String enterpriseid, String userid,String oaSysid,String oaUser,String oaPass,String mobile,HttpSession session)
	throws IOException, DaoException {
		if(!this.isAdmin(session)){
			return -1;
		}

		this.init();

		if(type.equalsIgnoreCase("create")){
			MdpExtention ext = new MdpExtention();
			ext.setEnterpriseid(enterpriseid);
			ext.setSysid(oaSysid);
			String pass = Base64Encrypt(oaPass);
			ext.setOapwd(pass);
			ext.setOauser(oaUser);
			ext.setUserid(userid);
			ext.setMobile(mobile);
			return this.mdpExtentionServiceImpl.createMdpExtention(ext);
		}else if(type.equalsIgnoreCase("update")){
			// On update, the record is loaded by id and rejected with -1 if it belongs to another
			// enterprise. Enterprise, OA user, mobile and password change only when non-empty.
			// Sysid is always overwritten, and userid changes only when a user with that id
			// exists.
			MdpExtention ext = this.mdpExtentionServiceImpl.getMdpExtentionByPk(id);
			if(this.isOtherEnterprise(ext, session)){
				return -1;
			}

			if(StringUtils.isNotEmpty(enterpriseid)){
				ext.setEnterpriseid(enterpriseid);
			}
			if(StringUtils.isNotEmpty(oaUser)){
				ext.setOauser(oaUser);
			}


			if(StringUtils.isNotEmpty(mobile)){
				ext.setMobile(mobile);
			}
			String pass = Base64Encrypt(oaPass);

			if(StringUtils.isNotEmpty(pass)){
				ext.setOapwd(pass);
			}

			ext.setSysid(oaSysid);

			MipSysuser user = this.mipSysuserServiceImpl.findMipSysuserByID(userid);

			if(user!=null){
				ext.setUserid(user.getId());
			}
			user = null;
			pass = null;
			return this.mdpExtentionServiceImpl.updateMdpExtention(ext);

		}
		return -1;
	}

	/**
	 * A failed lookup returns -1. A missing record passes the enterprise check, and the removal is
	 * still attempted with its result returned as is.
	 */
	public int delMdpExt(String extid,HttpSession session)
	throws IOException, DocumentException {
		if(!this.isAdmin(session)){
			return -1;
		}

		this.init();

		MdpExtention ext = null;
		try{
			ext = this.mdpExtentionServiceImpl.getMdpExtentionByPk(extid);
		}catch(Exception e){
			return -1;
		}
		if(ext!=null && this.isOtherEnterprise(ext, session)){
			return -1;
		}

		return this.mdpExtentionServiceImpl.removeMdpExtByPk(extid);

	}

	/**
	 * Builds an ext element that holds a copy of getEnterpriseList's root, so the caller receives
	 * the branch choices along with the record. It returns null for another enterprise's record,
	 * and an unknown id yields only the branch list. A missing user or branch keeps the stored id
	 * and shows a placeholder name. The password is decoded from Base64 for display.
	 */
	public Document getMdpExt(String extId,HttpSession session)
	throws IOException, DocumentException, DaoException {

		if(!this.isAdmin(session)){
			return null;
		}

		this.init();

		Document returnDoc = DocumentHelper.createDocument(DocumentHelper.createElement("ext"));

		Element elemRoot = returnDoc.getRootElement();

		// Runs getEnterpriseList before the record is fetched, so the branch list is built even
		// when the id is unknown.
		elemRoot.add(this.getEnterpriseList("", session).getRootElement().createCopy());


		MdpExtention ext = this.mdpExtentionServiceImpl.getMdpExtentionByPk(extId);
		if(ext!=null && this.isOtherEnterprise(ext, session)){
			return null;
		}
		if(ext!=null){
			MipSysuser user = this.mipSysuserServiceImpl.findMipSysuserByID(ext.getUserid());
			String pass = Base64Decrypt(ext.getOapwd());

			MipBranch branch = this.mipBranchServiceImpl.findMipBranchByID(ext.getEnterpriseid());

			elemRoot.addAttribute("id",ext.getId()).addAttribute("sysid",branch==null?ext.getEnterpriseid():branch.getId()).addAttribute("sysName",branch==null?"不存在":branch.getBranchname()).addAttribute("userid",user==null?ext.getUserid():user.getId()).addAttribute("userName",user==null?"不存在":user.getTruename()).addAttribute("oaSysid",ext.getSysid()).addAttribute("oaUser",ext.getOauser()).addAttribute("oaPass",pass).addAttribute("mobile",ext.getMobile());

			user = null;
			pass = null;
		}
		ext = null;

		elemRoot = null;

		return returnDoc;
	}

	/**
	 * Only enterprise admins are restricted, so for anyone else this returns false. For an
	 * enterprise admin it returns true when the record's enterpriseid differs from the session's;
	 * for example, session "A" and record "B" give true. ext must not be null here.
	 */
	private boolean isOtherEnterprise(MdpExtention ext, HttpSession session){
		if(!isEnterpriseAdmin(session)){
			return false;
		}
		return !session.getAttribute("enterpriseid").toString().equals(ext.getEnterpriseid());
	}
}
