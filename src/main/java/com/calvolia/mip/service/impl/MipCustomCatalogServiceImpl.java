/*
 * Maintains a tree of custom catalogs and the relation rows that grant users or branches access to
 * them. Each catalog has a parent id and an integer orders value that sets its place among its
 * siblings. Storage goes through manager fields this class does not declare:
 * mipCustomCatalogManager, mipCustomSysuserManager, mipRelationCustomCatalogManager and
 * mipSysuserManager. A new catalog is numbered after its siblings, and moving it up or down swaps
 * orders with one neighbour. A user's visible root catalogs are the union of user grants, branch
 * grants and catalogs linked to the user.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.CustomStringUtils;
import com.calvolia.mip.dataaccess.vo.MipCustomCatalog;
import com.calvolia.mip.dataaccess.vo.MipCustomSysuser;
import com.calvolia.mip.dataaccess.vo.MipRelationCustomCatalog;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.service.exception.BranchHasChildBranchException;
import com.calvolia.mip.service.exception.BranchHasUserException;
import com.calvolia.mip.ui.MipUi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

public class MipCustomCatalogServiceImpl extends BaseService {


	/**
	 * Only an empty id is rejected, and a null id fails with NullPointerException on length(). A
	 * DaoException from the lookup is swallowed, so false means either no catalog with that id or
	 * a failed lookup.
	 */
	public boolean IsCustomCatalogIdExist(String id){
		// assertion 
		if (id.length() == 0){
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_1"));
		}
		List listCatalog;
		try {
			listCatalog = mipCustomCatalogManager.findMipCustomCatalogsByID(id);
			if (listCatalog != null && listCatalog.size() > 0){
				return true;	
			}
			return false;
		} catch (DaoException e) {
			return false;
		}
		
	}

	public void createCustomCatalog(MipCustomCatalog mipCustomCatalog)
			throws DaoException, IllegalArgumentException{
		// assertion
		if (mipCustomCatalog == null){
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_2"));
		}
		if (mipCustomCatalog.getId() == null || mipCustomCatalog.getId().equals(""))
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_3"));
		List MipContactCatalogListInSameParent = null;
		// Only an empty parent id takes the root-level query; any other value, null included, goes
		// to the by-parent query.
		if (mipCustomCatalog.getParentid() != null && mipCustomCatalog.getParentid().equals(""))
			MipContactCatalogListInSameParent = mipCustomCatalogManager.findMaxValueOfOrdersWhenParentIDisNull();
		else
			MipContactCatalogListInSameParent = mipCustomCatalogManager.findMaxValueOfOrdersByParentID(mipCustomCatalog.getParentid());
		// The query's first row is the largest orders among the siblings, so orders becomes that
		// plus one: a maximum of 7 gives 8. With no rows or a null first value, orders falls back
		// to 10.
		if (MipContactCatalogListInSameParent.size() > 0 && MipContactCatalogListInSameParent.get(0) != null)
			mipCustomCatalog.setOrders(((Integer)MipContactCatalogListInSameParent.get(0)).intValue() + 1);
		else
			//做一些容错处理
			mipCustomCatalog.setOrders(10);
		
		// Any failure from create is printed and then passed on to the caller.
		try{
			mipCustomCatalogManager.create(mipCustomCatalog);
		}catch(Throwable ex){
			ex.printStackTrace();
			throw ex;
		}
		
	}
	
	/**
	 * An empty id returns null instead of throwing, and the callers below turn that null into
	 * IllegalArgumentException; a null id throws NullPointerException.
	 */
	public MipCustomCatalog findCustomCatalogByID(String id) throws DaoException{
		if (id.length() == 0){
			return null;
		}
		return mipCustomCatalogManager.getByPk(id);
	}

	public void deleteCustomCatalog(String ID) throws DaoException, BranchHasUserException, IllegalArgumentException, BranchHasChildBranchException {
		// Checks run in this order: the catalog must exist, then have no child catalogs, then have
		// no linked users. Relation rows in MipRelationCustomCatalog are not removed here.
		MipCustomCatalog mipCustomCatalog = findCustomCatalogByID(ID);
		if (mipCustomCatalog == null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_4"));
		
//		有下属分支则报错
		List list = findCustomCatalogListByParentID(mipCustomCatalog.getId());
		if (list != null && list.size() > 0)
			throw new BranchHasChildBranchException();
		
//			判断是否有用户 有则报错  无则直接删除
		list = mipCustomSysuserManager.findMipCustomSysuserListByCustomCatalogID(mipCustomCatalog.getId());
		if (list != null && list.size() > 0){
			throw new BranchHasUserException();
		}else
			mipCustomCatalogManager.delete(mipCustomCatalog);
	}

	/**
	 * Unlike deleteCustomCatalog, this removes every user link of each catalog the user can see
	 * and then the catalog itself. It does not check for child catalogs, and null entries in the
	 * list are skipped.
	 */
	public void clearCustomCatalogByUserId(String userid) throws DaoException,
			BranchHasUserException, IllegalArgumentException, BranchHasChildBranchException {
		
//		 获得用户关联的联系人目录
		List list = findMipCustomCatalogListByUserID(userid);
		if (list != null && list.size() > 0){
			for (int i = 0; i < list.size(); i++){
				MipCustomCatalog cat = (MipCustomCatalog)list.get(i);
				if (cat == null)
					continue;
				List userlist = mipCustomSysuserManager.findMipCustomSysuserListByCustomCatalogID(cat.getId());
				if (userlist != null && userlist.size() > 0){
					for (int j = 0; j < userlist.size(); j++){
						MipCustomSysuser user = (MipCustomSysuser)userlist.get(j);
						mipCustomSysuserManager.delete(user);
					}
				}
				// The catalog is deleted only after all of its user links in this loop have been
				// deleted.
				mipCustomCatalogManager.delete(cat);
			}
		}else
			return;
	}

	public void updateCustomCatalog(MipCustomCatalog mipCustomCatalog)
			throws DaoException, IllegalArgumentException {
		if (mipCustomCatalog == null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_5"));
		// merge writes the given state whether or not the object is attached to the current
		// session.
		mipCustomCatalogManager.merge(mipCustomCatalog);
	}

	/**
	 * Expects a non-null parent id, where an empty string marks a root catalog; a null parent id
	 * throws NullPointerException on equals.
	 */
	public void upSortCustomCatalogByID(String ID) throws DaoException {
		MipCustomCatalog mipCustomCatalog = findCustomCatalogByID(ID);
		if (mipCustomCatalog == null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_6"));
		List MipCustomCatalogListInSameParent = null;
		if (mipCustomCatalog.getParentid().equals(""))
			MipCustomCatalogListInSameParent = mipCustomCatalogManager.findMipCustomCatalogsByLessThanOrdersWhenParentIDIsNullOrderByOrders(new Integer(mipCustomCatalog.getOrders()));
		else
			MipCustomCatalogListInSameParent = mipCustomCatalogManager.findMipCustomCatalogsByParentIDAndLessThanOrdersOrderByOrders(mipCustomCatalog.getParentid(), new Integer(mipCustomCatalog.getOrders()));
		// 交换orders值
		if (MipCustomCatalogListInSameParent.size() > 0 && MipCustomCatalogListInSameParent.get(0) != null){
			// The first row of the smaller-orders query is swapped with the catalog. For example,
			// a catalog with orders 5 and a first row with orders 4 end up as 4 and 5; with no
			// smaller sibling nothing changes.
			MipCustomCatalog cUp2 = (MipCustomCatalog)MipCustomCatalogListInSameParent.get(0);
			int orders = mipCustomCatalog.getOrders();
			mipCustomCatalog.setOrders(cUp2.getOrders());
			cUp2.setOrders(orders);
			// Both rows are saved so the two swapped values are stored together.
			updateCustomCatalog(mipCustomCatalog);
			updateCustomCatalog(cUp2);
		}
	}

	/**
	 * Mirror of upSortCustomCatalogByID using the greater-orders query. A catalog with orders 5
	 * and a first returned sibling with orders 6 end up as 6 and 5.
	 */
	public void downSortCustomCatalogByID(String ID) throws DaoException {
		MipCustomCatalog MipCustomCatalog = findCustomCatalogByID(ID);
		if (MipCustomCatalog == null)
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_7"));
		List MipCustomCatalogListInSameParent = null;
		if (MipCustomCatalog.getParentid().equals(""))
			MipCustomCatalogListInSameParent = mipCustomCatalogManager.findMipCustomCatalogsByMoreThanOrdersWhenParentIDIsNullOrderByOrders(new Integer(MipCustomCatalog.getOrders()));
		else
			MipCustomCatalogListInSameParent = mipCustomCatalogManager.findMipCustomCatalogsByParentIDAndMoreThanOrdersOrderByOrders(MipCustomCatalog.getParentid(), new Integer(MipCustomCatalog.getOrders()));
		// 交换orders值
		if (MipCustomCatalogListInSameParent.size() > 0 && MipCustomCatalogListInSameParent.get(0) != null){
			MipCustomCatalog cUp2 = (MipCustomCatalog)MipCustomCatalogListInSameParent.get(0);
			int orders = MipCustomCatalog.getOrders();
			MipCustomCatalog.setOrders(cUp2.getOrders());
			cUp2.setOrders(orders);
			updateCustomCatalog(MipCustomCatalog);
			updateCustomCatalog(cUp2);
		}
	}

	/**
	 * Returns catalogs with no parent, with no user filtering.
	 */
	public List findRootCustomCatalogs() throws DaoException {
		return mipCustomCatalogManager.findMipCustomCatalogsWhenParentIDIsNullOrderByOrders();
	}

	public List findCustomCatalogListByParentID(String catalogId) throws DaoException {
		return mipCustomCatalogManager.findMipCustomCatalogsByParentID(catalogId);
	}


	/**
	 * The same root query, narrowed by the manager to the given user.
	 */
	public List findRootCustomCatalogs(String userid) throws DaoException {
		
		return mipCustomCatalogManager.findMipCustomCatalogsWhenParentIDIsNullOrderByOrders(userid);
	}

	public List findCustomCatalogListByParentID(String catalogId, String userid)
			throws DaoException {
		
		return mipCustomCatalogManager.findMipCustomCatalogsByParentID(catalogId,userid);
	}
	
	/**
	 * Loads every catalog with an HQL query that applies no filter and no ordering.
	 */
	public List findAllCustomCatalogList() throws DaoException{
		return mipCustomCatalogManager.find(" from MipCustomCatalog");
	}

	public void createRelationCustomCatalog(
			MipRelationCustomCatalog mipRelationCustomCatalog)
			throws DaoException {
		
		// Only oid and customcatalogid must be non-empty; the relation's own id is not checked
		// before create.
		if (CustomStringUtils.isEmptyWhenAnyOneInArray(new String[]{mipRelationCustomCatalog.getOid(), mipRelationCustomCatalog.getCustomcatalogid()}))
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_8"));
		mipRelationCustomCatalogManager.create(mipRelationCustomCatalog);
	}

	public void updateRelationCustomCatalog(
			MipRelationCustomCatalog mipRelationCustomCatalog)
			throws DaoException {
		
		// Updating also requires the relation id, since merge needs it to find the existing row.
		if (CustomStringUtils.isEmptyWhenAnyOneInArray(new String[]{mipRelationCustomCatalog.getId(), mipRelationCustomCatalog.getOid(), mipRelationCustomCatalog.getCustomcatalogid()}))
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_9"));
		mipRelationCustomCatalogManager.merge(mipRelationCustomCatalog);
	}

	/**
	 * A blank userid throws. A userid equal to the fixed constant returns every catalog, roots and
	 * children, without consulting any grants.
	 */
	public List findMipCustomCatalogListByUserID(String userid) throws DaoException{
		if (StringUtils.isEmpty(userid))
			throw new IllegalArgumentException();
		if (userid.equals("00000000000000000000000000000000"))
			return mipCustomCatalogManager.findAllMipCustomCatalogs();
		else{
			
			// The map works as a set with equal keys and values, so an id granted by more than one
			// source appears only once.
			Map<String, String> maplist=new HashMap<String, String>();
			List userCanSeeList = findRelationCustomCatalogListByUserID(userid);
			for(Iterator iter = userCanSeeList.iterator();iter.hasNext();){
				MipRelationCustomCatalog element = (MipRelationCustomCatalog)iter.next();
				maplist.put(element.getCustomcatalogid(), element.getCustomcatalogid());
			}
			
			// Branch grants are added only when the user exists and has a non-blank branch id.
			MipSysuser user =mipSysuserManager.getByPk(userid);
			if(null!=user&&!StringUtils.isBlank(user.getBranchid()))
			{
				List branchCanSeeList= findRelationCustomCatalogListByBranchID(user.getBranchid());
				for(Iterator iter = branchCanSeeList.iterator();iter.hasNext();){
					MipRelationCustomCatalog element = (MipRelationCustomCatalog)iter.next();
					maplist.put(element.getCustomcatalogid(), element.getCustomcatalogid());
				}
			}

			// Catalogs the manager links directly to the user are merged into the same set by
			// their own id.
			List mipCustomCatalogList=mipCustomCatalogManager.findMipCustomCatalogsByUserID(userid);
			for(Iterator iter = mipCustomCatalogList.iterator();iter.hasNext();){
				MipCustomCatalog element = (MipCustomCatalog)iter.next();
				maplist.put(element.getId(), element.getId());
			}
			
			List<MipCustomCatalog> returnList=new ArrayList<MipCustomCatalog>();
			// HashMap iteration order is unspecified, so the returned list is not sorted by
			// orders.
			Collection c=maplist.values();
			Iterator iter2 = c.iterator();
			for(; iter2.hasNext();){
				String mipCustomCatalogID=(String)iter2.next();
				MipCustomCatalog mipCustomCatalog=mipCustomCatalogManager.getByPk(mipCustomCatalogID);
				// Ids with no stored catalog are dropped, and only catalogs whose parent id is
				// null or empty count as roots.
				if(null!=mipCustomCatalog&&StringUtils.isEmpty(mipCustomCatalog.getParentid()))
					returnList.add(mipCustomCatalog);
			}
			return returnList;
		}
		
	}

	public List findRelationCustomCatalogListByUserID(String userid)
			throws DaoException {
		if (StringUtils.isEmpty(userid))
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_10"));
		// User grants are relation rows with otype 1.
		return mipRelationCustomCatalogManager.findMipRelationCustomCatalogListByOidAndOType(userid, 1);
	}

	public List findRelationCustomCatalogListByBranchID(String branchid)
			throws DaoException {
		if (StringUtils.isEmpty(branchid))
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_11"));
		// Branch grants are relation rows with otype 0, and use the same lookup as user grants.
		return mipRelationCustomCatalogManager.findMipRelationCustomCatalogListByOidAndOType(branchid, 0);
	}

	public List findRelationCustomCatalogListByCustomCatalogID(
			String customCatalogID) throws DaoException {
		if (StringUtils.isEmpty(customCatalogID))
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_12"));
		// Returns every relation row for the catalog, whatever its otype.
		return mipRelationCustomCatalogManager.findRelationCustomCatalogListByCustomCatalogID(customCatalogID);
	}

	public void deleteRelationCustomCatalogListByCustomCatalogID(
			final String customCatalogID) throws DaoException {
		if (StringUtils.isEmpty(customCatalogID))
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_13"));
		// Runs one bulk HQL delete inside a HibernateTemplate callback, so the rows are not loaded
		// into the session first. The affected-row count is returned from the callback but not
		// used here.
		mipRelationCustomCatalogManager.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session session)
				throws HibernateException, SQLException {
				return session.createQuery("delete from MipRelationCustomCatalog mrcc where mrcc.customcatalogid=:customcatalogid")
				.setString("customcatalogid", customCatalogID).executeUpdate();
			}
		});
	}

	public void deleteRelationCustomCatalogListByOidAndCustomCatalogIDAndOtype(
			final String oid, final String customCatalogID)
			throws DaoException {
		// Only customCatalogID is checked, and oid is bound as given. The query filters on catalog
		// id and oid alone, so matching rows of any otype are deleted.
		if (StringUtils.isEmpty(customCatalogID))
			throw new IllegalArgumentException(MipUi.get("miplib_MipCustomCatalogServiceImpl_14"));
		mipRelationCustomCatalogManager.getHibernateTemplate().execute(new HibernateCallback(){
			public Object doInHibernate(Session session)
				throws HibernateException, SQLException {
				return session.createQuery("delete from MipRelationCustomCatalog mrcc where mrcc.customcatalogid=:customcatalogid and mrcc.oid=:oid")
				.setString("customcatalogid", customCatalogID).setString("oid", oid).executeUpdate();
			}
		});
	}
	
}
